package app.game;

import static org.junit.Assert.*;

import org.junit.Test;

import bg.puzzle.PuzzleCanvas;
import bg.puzzle.SettingsStore;
import game.Handset;
import game.Phone;
import game.Puzzle;

public class LargeTimeOutTest {

    @Test
    public void runningOutOfTimeReturnsToLevelSelectAfterAPauseWithoutResume() throws Exception {
        PuzzleCanvas puzzle = (PuzzleCanvas) Handset.LARGE.play(-7);
        Puzzle.setTime(puzzle, 200);
        Phone.waitFor(() -> Puzzle.state(puzzle) == 5);
        long start = System.currentTimeMillis();
        Phone.waitFor(() -> Puzzle.state(puzzle) == 1);
        assertTrue(System.currentTimeMillis() - start >= SettingsStore.startDelay - 300);
        assertEquals(false, Phone.get(puzzle, "levelSelected"));

        Phone.press(-5);
        assertTrue("the level starts over", Puzzle.time(puzzle) < SettingsStore.levelTimes[0] / 2);
    }
}
