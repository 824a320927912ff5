package game;

import static org.junit.Assert.*;

import org.junit.Test;

public class SmallMenuTest {

    @Test
    public void keysFollowTheTransitionTableAndScreensDrawTheirLayout() throws Exception {
        GameScreen screen = (GameScreen) Handset.SMALL.menu(-6);
        // /t.p background, title and sliding entry from /m.p
        assertArrayEquals(new int[] { 0x286E3C, 0xE6B428, 0xE6B428 },
                Phone.colours(screen, 2, 120, 20, 10, 40, 50));

        Phone.press(-4);
        assertEquals(1, Phone.get(screen, "currentScreen"));
        assertEquals(true, Phone.get(screen, "scrolling"));
        assertEquals(0, Phone.get(screen, "scrollDirection"));
        Handset.SMALL.slide(screen);
        Phone.press(-3);
        assertEquals(0, Phone.get(screen, "currentScreen"));
        assertEquals(1, Phone.get(screen, "scrollDirection"));
        Handset.SMALL.slide(screen);

        Phone.press(-1, -2);
        assertEquals(0, Phone.get(screen, "currentScreen"));
        assertEquals(false, Phone.get(screen, "scrolling"));

        Handset.SMALL.slide(screen, -3, -3);
        Phone.press(-5);
        assertEquals(5, Phone.get(screen, "currentScreen"));
        // palette colour 0 behind the first glyph of the help text, drawn from /f.p
        assertArrayEquals(new int[] { 0x102040, 0xFAFAFA }, Phone.colours(screen, 2, 120, 9, 21));
        Phone.press(-7);
        assertEquals(3, Phone.get(screen, "currentScreen"));
    }
}
