package app.game;

import static org.junit.Assert.*;

import org.junit.Test;

import game.Handset;
import game.Phone;

public class LargeSettingsTest {

    @Test
    public void transitionsFortyAndEightyFlipAndSaveTheSettings() throws Exception {
        GameScreen screen = (GameScreen) Handset.LARGE.menu(-6);
        Handset.LARGE.slide(screen, -4);
        Phone.press(-5);
        assertEquals(0, GameScreen.toggles[0]);
        assertArrayEquals(new byte[] { 0, 0 }, Phone.record(1));

        Handset.LARGE.slide(screen, -4);
        Phone.press(-5);
        assertEquals(1, GameScreen.toggles[1]);
        assertArrayEquals(new byte[] { 0, 1 }, Phone.record(1));
        assertEquals(2, Phone.get(screen, "screen"));
    }
}
