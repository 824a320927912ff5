/*
 * Runs the level 1 play and swap job against the 176x220 version.
 */
package app.game;

import game.Handset;
import game.PlayJob;

public class LargePlayTest extends PlayJob {

    public LargePlayTest() {
        super(Handset.LARGE);
    }
}
