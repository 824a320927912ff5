/*
 * Runs every inherited PlayJob test against the Handset.SMALL version.
 */
package game;

public class SmallPlayTest extends PlayJob {

    public SmallPlayTest() {
        super(Handset.SMALL);
    }
}
