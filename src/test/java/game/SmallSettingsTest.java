/*
 * Runs every inherited SettingsJob test against the Handset.SMALL version.
 */
package game;

public class SmallSettingsTest extends SettingsJob {

    public SmallSettingsTest() {
        super(Handset.SMALL);
    }
}
