package game;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/**
 * Job 8 of each version: clearing level 1 wipes to its picture, unlocks level 2, and back returns
 * to the level select on it.
 */
public abstract class LevelClearedJob extends Job {

    protected LevelClearedJob(Handset handset) {
        super(handset);
    }

    @Test
    public void clearingTheLastCellShowsThePictureAndUnlocksTheNextLevel() throws Exception {
        Canvas puzzle = handset.play(-6);
        Puzzle.clear(puzzle);
        assertEquals(2, handset.newest());
        Phone.waitFor(() -> Puzzle.effects(puzzle) == 0);
        // the picture of level 1, /1.p, and the back button from /c.p
        int[] back = handset.backButton();
        assertArrayEquals(new int[] { 0x488423, 0xFA78C8 }, Phone.colours(puzzle, 60, 60, back[0], back[1]));

        Phone.press(-7);
        assertEquals(1, Puzzle.state(puzzle));
        assertEquals(2, Phone.get(puzzle, "selectedLevel"));
    }
}
