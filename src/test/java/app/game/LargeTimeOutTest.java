/*
 * Runs the shared TimeOutJob checks against the 176x220 version of the game.
 */
package app.game;

import game.Handset;
import game.TimeOutJob;

public class LargeTimeOutTest extends TimeOutJob {

    public LargeTimeOutTest() {
        super(Handset.LARGE);
    }
}
