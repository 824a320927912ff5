package game;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/**
 * Job 8 of each version: clearing level 1 wipes to its picture, unlocks level 2, and back returns
 * to the level select on it; back from a starred level's picture after that stays on that level.
 */
public abstract class LevelClearedJob extends Job {

    protected LevelClearedJob(Handset handset) {
        super(handset);
    }

    @Test
    public void clearingTheLastCellShowsThePictureAndUnlocksTheNextLevel() throws Exception {
        Canvas puzzle = handset.play(-6);
        // a double cell left to clear keeps the level in play
        assertFalse(Phone.onUi(() -> {
            Puzzle.clearCells(puzzle);
            Puzzle.types(puzzle)[3][3] = 3;
            Phone.call(puzzle, "resolveMatches");
            Puzzle.types(puzzle)[3][3] = 1;
            return Puzzle.cleared(puzzle);
        }));
        // back while the board refills after the last run is not taken
        Puzzle.clear(puzzle, -7);
        assertEquals(2, handset.newest());
        Phone.waitFor(() -> Puzzle.effects(puzzle) == 0);
        // the picture of level 1, /1.p, and the back button from /c.p
        int[] back = handset.backButton();
        assertArrayEquals(new int[] { 0x488423, 0xFA78C8 }, Phone.colours(puzzle, 60, 60, back[0], back[1]));

        Phone.press(-7);
        assertEquals(1, Puzzle.state(puzzle));
        assertEquals(2, Phone.get(puzzle, "selectedLevel"));

        // back from level 1's picture stays on level 1
        Phone.press(-3, -5);
        assertEquals(4, Puzzle.state(puzzle));
        Phone.press(-7);
        assertEquals(1, Phone.get(puzzle, "selectedLevel"));
    }
}
