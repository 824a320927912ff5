/*
 * Runs every inherited TimeOutJob test against the Handset.SMALL version.
 */
package game;

public class SmallTimeOutTest extends TimeOutJob {

    public SmallTimeOutTest() {
        super(Handset.SMALL);
    }
}
