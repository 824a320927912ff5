package game;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/**
 * Job 3 of each version: keys follow the /m.d transition table, sideways moves slide, and each
 * screen draws its layout.
 */
public abstract class MenuJob extends Job {

    protected MenuJob(Handset handset) {
        super(handset);
    }

    @Test
    public void keysFollowTheTransitionTableAndScreensDrawTheirLayout() throws Exception {
        Canvas screen = handset.menu(-6);
        // /t.p background, title and sliding entry from /m.p
        assertArrayEquals(new int[] { 0x286E3C, 0xE6B428, 0xE6B428 },
                Phone.colours(screen, 2, 120, 20, 10, 40, 50));

        Phone.press(-4);
        assertEquals(1, handset.screen(screen));
        assertTrue(handset.sliding(screen));
        assertEquals(0, handset.slideDirection(screen));
        handset.slide(screen);
        Phone.press(-3);
        assertEquals(0, handset.screen(screen));
        assertEquals(1, handset.slideDirection(screen));
        handset.slide(screen);

        Phone.press(-1, -2);
        assertEquals(0, handset.screen(screen));
        assertFalse(handset.sliding(screen));

        handset.slide(screen, -3, -3);
        Phone.press(-5);
        assertEquals(5, handset.screen(screen));
        // palette colour 0, whose blue byte is above 127, behind the first glyph of the help text,
        // from the font sheet
        assertArrayEquals(new int[] { 0x2040A0, handset.fontColour() }, Phone.colours(screen, 2, 120, 9, 21));
        Phone.press(-7);
        assertEquals(3, handset.screen(screen));
    }
}
