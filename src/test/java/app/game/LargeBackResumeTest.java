package app.game;

import static org.junit.Assert.*;

import org.junit.Test;

import bg.puzzle.PuzzleCanvas;
import bg.puzzle.SettingsStore;
import game.Handset;
import game.Phone;
import game.Puzzle;

public class LargeBackResumeTest {

    @Test
    public void backLeavesTheLevelResumableSoftKeyRestartsItAndLevelSelectBackReturnsToTheMenu()
            throws Exception {
        PuzzleCanvas puzzle = (PuzzleCanvas) Handset.LARGE.play(-6);
        byte[][] board = Phone.onUi(() -> {
            byte[][] copy = new byte[7][];
            for (int r = 0; r < 7; r++) {
                copy[r] = Puzzle.gems(puzzle)[r].clone();
            }
            return copy;
        });
        Phone.press(-7);
        assertEquals(1, Puzzle.state(puzzle));
        assertEquals(true, Phone.get(puzzle, "levelSelected"));
        Phone.press(-5);
        assertEquals(2, Puzzle.state(puzzle));
        assertArrayEquals(board, Puzzle.gems(puzzle));
        assertTrue(Puzzle.time(puzzle) > SettingsStore.levelTimes[0] / 2);

        Phone.press(-7, -7);
        assertEquals(2, Puzzle.state(puzzle));
        assertEquals(false, Phone.get(puzzle, "levelSelected"));
        assertTrue("restarted", Puzzle.time(puzzle) < SettingsStore.levelTimes[0] / 2);

        Phone.press(-7, -4, -7);
        GameScreen menu = (GameScreen) Phone.current();
        assertEquals(0, Phone.get(menu, "screen"));
        Phone.press(-5);
        assertSame(puzzle, Phone.current());
    }
}
