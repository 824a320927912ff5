/*
 * Runs the locked-level and selection-range job against the 176x220 version.
 */
package app.game;

import game.Handset;
import game.LevelSelectJob;

public class LargeLevelSelectTest extends LevelSelectJob {

    public LargeLevelSelectTest() {
        super(Handset.LARGE);
    }
}
