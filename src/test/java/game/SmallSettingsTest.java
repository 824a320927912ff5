package game;

import static org.junit.Assert.*;

import org.junit.Test;

public class SmallSettingsTest {

    @Test
    public void transitionsFortyAndEightyFlipAndSaveTheSettings() throws Exception {
        GameScreen screen = (GameScreen) Handset.SMALL.menu(-6);
        Handset.SMALL.slide(screen, -4);
        Phone.press(-5);
        assertEquals(0, GameScreen.settings[0]);
        assertArrayEquals(new byte[] { 0, 0 }, Phone.record(1));

        Handset.SMALL.slide(screen, -4);
        Phone.press(-5);
        assertEquals(1, GameScreen.settings[1]);
        assertArrayEquals(new byte[] { 0, 1 }, Phone.record(1));
        assertEquals(2, Phone.get(screen, "currentScreen"));
    }
}
