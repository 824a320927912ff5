package game;

import static org.junit.Assert.*;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class SmallExitTest {

    @Test
    public void transitionSixtySixEndsTheMidlet() throws Exception {
        GameScreen screen = (GameScreen) Handset.SMALL.menu(-6);
        Handset.SMALL.slide(screen, -3);
        assertTrue(MIDletBridge.getCurrentMIDlet() instanceof gameMIDlet);
        Phone.press(-5);
        Phone.waitFor(() -> !(MIDletBridge.getCurrentMIDlet() instanceof gameMIDlet));
    }
}
