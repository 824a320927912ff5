/*
 * Runs every inherited LevelClearedJob test against the Handset.SMALL version.
 */
package game;

public class SmallLevelClearedTest extends LevelClearedJob {

    public SmallLevelClearedTest() {
        super(Handset.SMALL);
    }
}
