package app.game;

import static org.junit.Assert.*;

import org.junit.Test;

import game.Handset;
import game.Phone;

public class LargeStartTest {

    @Test
    public void splashShowsForThreeSecondsThenOpeningScreen() throws Exception {
        GameScreen screen = (GameScreen) Handset.LARGE.start();
        long start = System.currentTimeMillis();
        assertEquals(3, Phone.get(screen, "mode"));
        Phone.waitFor(() -> Handset.introOver(screen));
        long shown = System.currentTimeMillis() - start;
        assertTrue("splash stayed " + shown + " ms", shown > 2500 && shown < 4500);
        assertEquals(6, Phone.get(screen, "screen"));
        // /st.p behind the title sprite from /m.p
        assertArrayEquals(new int[] { 0x1E3C78, 0xE6B428 }, Phone.colours(screen, 2, 200, 20, 10));
    }
}
