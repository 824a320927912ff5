/*
 * Runs the job that ends the MIDlet against the 176x220 version.
 */
package app.game;

import game.Handset;
import game.ExitJob;

public class LargeExitTest extends ExitJob {

    public LargeExitTest() {
        super(Handset.LARGE);
    }
}
