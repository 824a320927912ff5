package app.game;

import static org.junit.Assert.*;

import org.junit.Test;

import bg.puzzle.PuzzleCanvas;
import bg.puzzle.SettingsStore;
import game.Handset;
import game.Phone;
import game.Puzzle;

public class LargeLevelSelectTest {

    @Test
    public void lockedLevelsCannotBeChosenAndTheSelectionStaysInOneToTwelve() throws Exception {
        SettingsStore.savedLevel = 3;
        PuzzleCanvas puzzle = (PuzzleCanvas) Handset.LARGE.levelSelect(-6);
        assertEquals(1, Puzzle.state(puzzle));
        assertEquals(3, Phone.get(puzzle, "selectedLevel"));

        Phone.press(-4, -5);
        assertEquals(4, Phone.get(puzzle, "selectedLevel"));
        assertEquals(1, Puzzle.state(puzzle));

        Phone.press(-2, -2, -2, -2, -2);
        assertEquals(12, Phone.get(puzzle, "selectedLevel"));
        Phone.waitFor(() -> (Integer) Phone.get(puzzle, "page") == 3);
        Phone.press(-1, -1, -1, -1, -1, -1, -3);
        assertEquals(1, Phone.get(puzzle, "selectedLevel"));
        Phone.waitFor(() -> (Integer) Phone.get(puzzle, "page") == 1);
    }
}
