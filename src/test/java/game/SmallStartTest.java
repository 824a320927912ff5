package game;

import static org.junit.Assert.*;

import org.junit.Test;

public class SmallStartTest {

    @Test
    public void startShowsSplashThenOpeningScreen() throws Exception {
        GameScreen screen = (GameScreen) Phone.start("game.gameMIDlet");
        assertEquals(true, Phone.get(screen, "introActive"));
        long start = System.currentTimeMillis();
        Phone.waitFor(() -> !(Boolean) Phone.get(screen, "introActive"));
        long shown = System.currentTimeMillis() - start;
        assertTrue("splash stayed " + shown + " ms", shown > 2000 && shown < 5000);
        assertEquals(6, Phone.get(screen, "currentScreen"));
    }
}
