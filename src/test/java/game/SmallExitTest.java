/*
 * Runs every inherited ExitJob test against the Handset.SMALL version.
 */
package game;

public class SmallExitTest extends ExitJob {

    public SmallExitTest() {
        super(Handset.SMALL);
    }
}
