/*
 * Runs the starred-level picture and replay job against the 176x220 version.
 */
package app.game;

import game.Handset;
import game.CompletedLevelJob;

public class LargeCompletedLevelTest extends CompletedLevelJob {

    public LargeCompletedLevelTest() {
        super(Handset.LARGE);
    }
}
