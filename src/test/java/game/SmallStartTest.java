/*
 * Runs every inherited StartJob test against the Handset.SMALL version.
 */
package game;

public class SmallStartTest extends StartJob {

    public SmallStartTest() {
        super(Handset.SMALL);
    }
}
