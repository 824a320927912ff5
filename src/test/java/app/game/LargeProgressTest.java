/*
 * Runs the shared ProgressJob checks against the 176x220 version of the game.
 */
package app.game;

import game.Handset;
import game.ProgressJob;

public class LargeProgressTest extends ProgressJob {

    public LargeProgressTest() {
        super(Handset.LARGE);
    }
}
