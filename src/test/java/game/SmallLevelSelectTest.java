/*
 * Runs every inherited LevelSelectJob test against the Handset.SMALL version.
 */
package game;

public class SmallLevelSelectTest extends LevelSelectJob {

    public SmallLevelSelectTest() {
        super(Handset.SMALL);
    }
}
