package game;

import static org.junit.Assert.*;

import org.junit.Test;

import bg.match.GameData;
import bg.match.MatchScreen;

public class SmallProgressTest {

    @Test
    public void unlockedLevelAndSettingsSurviveARestart() throws Exception {
        GameScreen menu = (GameScreen) Handset.SMALL.menu(-7);
        Handset.SMALL.slide(menu, -4, -4);
        Phone.press(-5);
        Handset.SMALL.slide(menu, -3, -3);
        Phone.press(-5);
        MatchScreen match = (MatchScreen) Phone.current();
        GameData.unlockedLevels = 3;
        Phone.press(-7);
        assertSame(menu, Phone.current());
        assertEquals(1, Phone.get(menu, "currentScreen"));
        Handset.SMALL.slide(menu, -3, -3);
        Phone.press(-5);

        // a new process starts with the classes' first values
        GameScreen.settings = new int[] { 1, 0 };
        GameData.unlockedLevels = 1;
        Phone.set(GameScreen.class, "savedData", null);
        GameScreen again = (GameScreen) Phone.restart(menu);
        assertArrayEquals(new int[] { 0, 1 }, GameScreen.settings);
        Phone.waitFor(() -> !(Boolean) Phone.get(again, "introActive"));
        Phone.press(-6, -5);
        Phone.waitFor(() -> Phone.current() instanceof MatchScreen);
        assertNotSame(match, Phone.current());
        assertEquals(3, GameData.unlockedLevels);
    }
}
