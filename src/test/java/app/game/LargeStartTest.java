/*
 * Runs the shared StartJob checks against the 176x220 version of the game.
 */
package app.game;

import game.Handset;
import game.StartJob;

public class LargeStartTest extends StartJob {

    public LargeStartTest() {
        super(Handset.LARGE);
    }
}
