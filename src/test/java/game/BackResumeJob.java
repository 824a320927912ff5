package game;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

import bg.match.GameData;

/**
 * Job 11 of each version: back in play leaves the level resumable, the soft key restarts it, and
 * back on the level select returns to the menu, from which the same puzzle screen resumes.
 */
public abstract class BackResumeJob extends Job {

    protected BackResumeJob(Handset handset) {
        super(handset);
    }

    @Test
    public void backLeavesTheLevelResumableSoftKeyRestartsItAndLevelSelectBackReturnsToTheMenu()
            throws Exception {
        Canvas puzzle = handset.play(-6);
        byte[][] board = Puzzle.gemsCopy(puzzle);
        Phone.press(-7);
        assertEquals(1, Puzzle.state(puzzle));
        assertEquals(true, Phone.get(puzzle, "levelResumable"));
        Phone.press(-5);
        assertEquals(2, Puzzle.state(puzzle));
        assertArrayEquals(board, Puzzle.gems(puzzle));
        assertTrue(Puzzle.time(puzzle) > GameData.levelTimes[0] / 2);

        Phone.press(-7, -7);
        assertEquals(2, Puzzle.state(puzzle));
        assertEquals(false, Phone.get(puzzle, "levelResumable"));
        assertTrue("restarted", Puzzle.time(puzzle) < GameData.levelTimes[0] / 2);

        // no progress yet: startScreens[0]
        Phone.press(-7, -4, -7);
        Canvas menu = (Canvas) Phone.current();
        assertEquals(0, handset.screen(menu));
        Phone.press(-5);
        assertSame(puzzle, Phone.current());
    }
}
