/*
 * Runs every inherited CompletedLevelJob test against the Handset.SMALL version.
 */
package game;

public class SmallCompletedLevelTest extends CompletedLevelJob {

    public SmallCompletedLevelTest() {
        super(Handset.SMALL);
    }
}
