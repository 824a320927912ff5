package app.game;

import static org.junit.Assert.*;

import javax.microedition.media.Player;

import org.junit.Test;

import bg.game.GameCanvas;
import game.Handset;
import game.Phone;

public class LargeSoundChoiceTest {

    private static Player music() throws Exception {
        return ((Player[]) Phone.get(GameCanvas.class, "players"))[0];
    }

    @Test
    public void rightSoftKeyPlaysMusicAndLeftOneKeepsSilent() throws Exception {
        GameScreen screen = (GameScreen) Handset.LARGE.menu(-7);
        assertEquals(0, GameScreen.toggles[0]);
        assertEquals(0, Phone.get(screen, "screen"));
        assertEquals(Player.STARTED, music().getState());

        GameScreen again = (GameScreen) Phone.restart(screen);
        Phone.waitFor(() -> Handset.introOver(again));
        Phone.press(-6);
        assertEquals(1, GameScreen.toggles[0]);
        assertEquals(0, Phone.get(again, "screen"));
        assertNotEquals(Player.STARTED, music().getState());
    }
}
