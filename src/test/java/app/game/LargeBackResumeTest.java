/*
 * Runs the back, resume and restart job against the 176x220 version.
 */
package app.game;

import game.Handset;
import game.BackResumeJob;

public class LargeBackResumeTest extends BackResumeJob {

    public LargeBackResumeTest() {
        super(Handset.LARGE);
    }
}
