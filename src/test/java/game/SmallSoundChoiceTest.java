package game;

import static org.junit.Assert.*;

import javax.microedition.media.Player;

import org.junit.Test;

import bg.engine.ScreenCanvas;

public class SmallSoundChoiceTest {

    private static Player music() throws Exception {
        return ((Player[]) Phone.get(ScreenCanvas.class, "players"))[0];
    }

    @Test
    public void rightSoftKeyPlaysMusicAndLeftOneKeepsSilent() throws Exception {
        GameScreen screen = (GameScreen) Handset.SMALL.menu(-7);
        assertEquals(0, GameScreen.settings[0]);
        assertEquals(0, Phone.get(screen, "currentScreen"));
        assertEquals(Player.STARTED, music().getState());

        GameScreen again = (GameScreen) Phone.restart(screen);
        Phone.waitFor(() -> !(Boolean) Phone.get(again, "introActive"));
        Phone.press(-6);
        assertEquals(1, GameScreen.settings[0]);
        assertEquals(0, Phone.get(again, "currentScreen"));
        assertNotEquals(Player.STARTED, music().getState());
    }
}
