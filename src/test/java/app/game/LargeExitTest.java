package app.game;

import static org.junit.Assert.*;

import org.junit.Test;
import org.microemu.MIDletBridge;

import game.Handset;
import game.Phone;

public class LargeExitTest {

    @Test
    public void transitionSixtySixEndsTheMidlet() throws Exception {
        GameScreen screen = (GameScreen) Handset.LARGE.menu(-6);
        Handset.LARGE.slide(screen, -3);
        assertTrue(MIDletBridge.getCurrentMIDlet() instanceof gameMIDlet);
        Phone.press(-5);
        Phone.waitFor(() -> !(MIDletBridge.getCurrentMIDlet() instanceof gameMIDlet));
    }
}
