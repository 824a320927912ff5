/*
 * Runs every inherited BackResumeJob test against the Handset.SMALL version.
 */
package game;

public class SmallBackResumeTest extends BackResumeJob {

    public SmallBackResumeTest() {
        super(Handset.SMALL);
    }
}
