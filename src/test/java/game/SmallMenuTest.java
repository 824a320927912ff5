/*
 * Runs every inherited MenuJob test against the Handset.SMALL version.
 */
package game;

public class SmallMenuTest extends MenuJob {

    public SmallMenuTest() {
        super(Handset.SMALL);
    }
}
