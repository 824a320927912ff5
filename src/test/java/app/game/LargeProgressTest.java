package app.game;

import static org.junit.Assert.*;

import org.junit.Test;

import bg.puzzle.PuzzleCanvas;
import bg.puzzle.SettingsStore;
import game.Handset;
import game.Phone;

public class LargeProgressTest {

    @Test
    public void unlockedLevelAndSettingsSurviveARestart() throws Exception {
        GameScreen menu = (GameScreen) Handset.LARGE.menu(-7);
        Handset.LARGE.slide(menu, -4, -4);
        Phone.press(-5);
        Handset.LARGE.slide(menu, -3, -3);
        Phone.press(-5);
        PuzzleCanvas puzzle = (PuzzleCanvas) Phone.current();
        SettingsStore.savedLevel = 3;
        Phone.press(-7);
        assertSame(menu, Phone.current());
        assertEquals(1, Phone.get(menu, "screen"));
        Handset.LARGE.slide(menu, -3, -3);
        Phone.press(-5);

        // a new process starts with the classes' first values
        GameScreen.toggles = new int[] { 1, 0 };
        SettingsStore.savedLevel = 1;
        Phone.set(GameScreen.class, "saveData", null);
        GameScreen again = (GameScreen) Phone.restart(menu);
        assertArrayEquals(new int[] { 0, 1 }, GameScreen.toggles);
        Phone.waitFor(() -> Handset.introOver(again));
        Phone.press(-6, -5);
        Phone.waitFor(() -> Phone.current() instanceof PuzzleCanvas);
        assertNotSame(puzzle, Phone.current());
        assertEquals(3, SettingsStore.savedLevel);
    }
}
