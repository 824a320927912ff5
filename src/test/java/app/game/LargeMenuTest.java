/*
 * Runs the menu transition and layout job against the 176x220 version.
 */
package app.game;

import game.Handset;
import game.MenuJob;

public class LargeMenuTest extends MenuJob {

    public LargeMenuTest() {
        super(Handset.LARGE);
    }
}
