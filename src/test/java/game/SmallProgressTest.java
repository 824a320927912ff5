/*
 * Runs every inherited ProgressJob test against the Handset.SMALL version.
 */
package game;

public class SmallProgressTest extends ProgressJob {

    public SmallProgressTest() {
        super(Handset.SMALL);
    }
}
