package app.game;

import static org.junit.Assert.*;

import org.junit.Test;

import bg.puzzle.PuzzleCanvas;
import bg.puzzle.SettingsStore;
import game.Handset;
import game.Phone;
import game.Puzzle;

public class LargeLevelClearedTest {

    @Test
    public void clearingTheLastCellShowsThePictureAndUnlocksTheNextLevel() throws Exception {
        PuzzleCanvas puzzle = (PuzzleCanvas) Handset.LARGE.play(-6);
        Puzzle.clear(puzzle);
        assertEquals(2, SettingsStore.savedLevel);
        Phone.waitFor(() -> Puzzle.effects(puzzle) == 0);
        // the picture of level 1 at 23,22 and the back button from /c.p
        assertArrayEquals(new int[] { 0x488423, 0xFA78C8 }, Phone.colours(puzzle, 80, 100, 165, 212));

        Phone.press(-7);
        assertEquals(1, Puzzle.state(puzzle));
        assertEquals(2, Phone.get(puzzle, "selectedLevel"));
    }
}
