package game;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

import bg.match.GameData;

/**
 * Job 9 of each version, with sound on: after the time-out pause the level select returns and
 * the level starts over.
 */
public abstract class TimeOutJob extends Job {

    protected TimeOutJob(Handset handset) {
        super(handset);
    }

    @Test
    public void runningOutOfTimeReturnsToLevelSelectAfterAPauseWithoutResume() throws Exception {
        Canvas puzzle = handset.play(-7);
        Puzzle.setTime(puzzle, 200);
        Phone.waitFor(() -> Puzzle.state(puzzle) == 5);
        long start = System.currentTimeMillis();
        Phone.waitFor(() -> Puzzle.state(puzzle) == 1);
        assertTrue(System.currentTimeMillis() - start >= GameData.timeOutPause - 300);
        assertEquals(false, Phone.get(puzzle, "levelResumable"));

        Phone.press(-5);
        assertTrue("the level starts over", Puzzle.time(puzzle) < GameData.levelTimes[0] / 2);
    }
}
