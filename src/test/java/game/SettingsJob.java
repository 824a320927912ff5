/*
 * Opens the menu with key -6, then twice slides with -4 and selects with -5. After each selection
 * it checks that one setting has flipped and that record 1 holds both setting bytes.
 */
package game;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/**
 * Job 4 of each version: transitions 40 and 80 flip sound and hints and save them in record 1.
 */
public abstract class SettingsJob extends Job {

    protected SettingsJob(Handset handset) {
        super(handset);
    }

    @Test
    public void transitionsFortyAndEightyFlipAndSaveTheSettings() throws Exception {
        Canvas screen = handset.menu(-6);
        handset.slide(screen, -4);
        Phone.press(-5);
        assertEquals(0, handset.settings()[0]);
        assertArrayEquals(new byte[] { 0, 0 }, Phone.record(1));

        // Record 1 keeps byte 0 at 0 from the first flip while byte 1 becomes 1, so each save
        // writes both settings together.
        handset.slide(screen, -4);
        Phone.press(-5);
        assertEquals(1, handset.settings()[1]);
        assertArrayEquals(new byte[] { 0, 1 }, Phone.record(1));
        assertEquals(2, handset.screen(screen));
    }
}
