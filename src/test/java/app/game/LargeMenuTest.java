package app.game;

import static org.junit.Assert.*;

import org.junit.Test;

import game.Handset;
import game.Phone;

public class LargeMenuTest {

    @Test
    public void keysFollowTheTransitionTableAndScreensDrawTheirLayout() throws Exception {
        GameScreen screen = (GameScreen) Handset.LARGE.menu(-6);
        // /t.p background, title and sliding entry from /m.p
        assertArrayEquals(new int[] { 0x286E3C, 0xE6B428, 0xE6B428 },
                Phone.colours(screen, 2, 200, 20, 10, 40, 50));

        Phone.press(-4);
        assertEquals(1, Phone.get(screen, "screen"));
        assertEquals(true, Phone.get(screen, "sliding"));
        assertEquals(0, Phone.get(screen, "slideDir"));
        Handset.LARGE.slide(screen);
        Phone.press(-3);
        assertEquals(0, Phone.get(screen, "screen"));
        assertEquals(1, Phone.get(screen, "slideDir"));
        Handset.LARGE.slide(screen);

        Phone.press(-1, -2);
        assertEquals(0, Phone.get(screen, "screen"));
        assertEquals(false, Phone.get(screen, "sliding"));

        Handset.LARGE.slide(screen, -3, -3);
        Phone.press(-5);
        assertEquals(5, Phone.get(screen, "screen"));
        // palette colour 0 behind the first glyph of the help text, drawn from /f1.p
        assertArrayEquals(new int[] { 0x102040, 0xF0F0C8 }, Phone.colours(screen, 2, 200, 9, 21));
        Phone.press(-7);
        assertEquals(3, Phone.get(screen, "screen"));
    }
}
