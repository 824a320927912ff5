/*
 * Runs the shared SettingsJob checks against the 176x220 version of the game.
 */
package app.game;

import game.Handset;
import game.SettingsJob;

public class LargeSettingsTest extends SettingsJob {

    public LargeSettingsTest() {
        super(Handset.LARGE);
    }
}
