package game;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/**
 * Job 1 of each version: the intro splash for about three seconds, then the opening screen.
 */
public abstract class StartJob extends Job {

    protected StartJob(Handset handset) {
        super(handset);
    }

    @Test
    public void splashShowsForThreeSecondsThenOpeningScreen() throws Exception {
        Canvas screen = handset.start();
        long start = System.currentTimeMillis();
        assertFalse(Handset.introOver(screen));
        Phone.waitFor(() -> Handset.introOver(screen));
        long shown = System.currentTimeMillis() - start;
        assertTrue("splash stayed " + shown + " ms", shown > 2500 && shown < 4500);
        assertEquals(6, handset.screen(screen));
        // /st.p behind the title sprite from /m.p
        assertArrayEquals(new int[] { 0x1E3C78, 0xE6B428 }, Phone.colours(screen, 2, 120, 20, 10));
    }
}
