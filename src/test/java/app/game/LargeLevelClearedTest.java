/*
 * Runs the level-cleared picture and unlock job against the 176x220 version.
 */
package app.game;

import game.Handset;
import game.LevelClearedJob;

public class LargeLevelClearedTest extends LevelClearedJob {

    public LargeLevelClearedTest() {
        super(Handset.LARGE);
    }
}
