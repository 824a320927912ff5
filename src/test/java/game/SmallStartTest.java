package game;

import static org.junit.Assert.*;

import org.junit.Test;

public class SmallStartTest {

    @Test
    public void splashShowsForThreeSecondsThenOpeningScreen() throws Exception {
        GameScreen screen = (GameScreen) Handset.SMALL.start();
        long start = System.currentTimeMillis();
        assertEquals(0xC82828, Phone.colours(screen, 88, 110)[0]);
        Phone.waitFor(() -> !(Boolean) Phone.get(screen, "introActive"));
        long shown = System.currentTimeMillis() - start;
        assertTrue("splash stayed " + shown + " ms", shown > 2500 && shown < 4500);
        assertEquals(6, Phone.get(screen, "currentScreen"));
        // /st.p behind the title sprite from /m.p
        assertArrayEquals(new int[] { 0x1E3C78, 0xE6B428 }, Phone.colours(screen, 2, 120, 20, 10));
    }
}
