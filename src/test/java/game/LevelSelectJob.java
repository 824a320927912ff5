/*
 * With level 3 as the newest, checks on the level select that a locked level stays unchosen and
 * that the selection stops at 1 and at 12, with the page following it.
 */
package game;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/**
 * Job 6 of each version: levels above the newest can't be chosen, and the selection steps and
 * pages within 1..12.
 */
public abstract class LevelSelectJob extends Job {

    protected LevelSelectJob(Handset handset) {
        super(handset);
    }

    @Test
    public void lockedLevelsCannotBeChosenAndTheSelectionStaysInOneToTwelve() throws Exception {
        handset.setNewest(3);
        Canvas puzzle = handset.levelSelect(-6);
        assertEquals(1, Puzzle.state(puzzle));
        // The selection opens on the newest unlocked level.
        assertEquals(3, Phone.get(puzzle, "selectedLevel"));

        // Right moves to locked level 4; select there leaves the screen in state 1.
        Phone.press(-4, -5);
        assertEquals(4, Phone.get(puzzle, "selectedLevel"));
        assertEquals(1, Puzzle.state(puzzle));

        // More downs than needed still end on 12, the top level.
        Phone.press(-2, -2, -2, -2, -2);
        assertEquals(12, Phone.get(puzzle, "selectedLevel"));
        // Paging may animate, so the page is polled instead of read at once.
        Phone.waitFor(() -> (Integer) Phone.get(puzzle, "page") == 3);
        Phone.press(-1, -1, -1, -1, -1, -1, -3);
        assertEquals(1, Phone.get(puzzle, "selectedLevel"));
        Phone.waitFor(() -> (Integer) Phone.get(puzzle, "page") == 1);
    }
}
