package app.game;

import static org.junit.Assert.*;

import javax.microedition.media.Player;

import org.junit.Test;

import bg.game.GameCanvas;
import bg.puzzle.PuzzleCanvas;
import bg.puzzle.SettingsStore;
import game.Handset;
import game.Phone;
import game.Puzzle;

public class LargePlayTest {

    @Test
    public void boardDropsInAfterTheTimerFillsAndASwapMakingARunClearsIt() throws Exception {
        PuzzleCanvas puzzle = (PuzzleCanvas) Handset.LARGE.levelSelect(-6);
        Phone.press(-5);
        assertEquals(2, Puzzle.state(puzzle));
        assertTrue("the timer bar fills first, on an empty board", Phone.onUi(() ->
                Puzzle.time(puzzle) < SettingsStore.levelTimes[0] && Puzzle.gems(puzzle)[3][4] == 0));
        Phone.waitFor(() -> Puzzle.settled(puzzle));
        assertTrue(Puzzle.time(puzzle) > SettingsStore.levelTimes[0] - 5000);
        assertFalse(Puzzle.hasRun(Puzzle.gems(puzzle)));

        // Row 3 reads 1 4 4 2 4 1 3 5 from column 1: swapping the cursor's 2 with the 4 on its
        // right makes 4 4 4.
        Puzzle.colourBoard(puzzle);
        Phone.onUi(() -> Puzzle.gems(puzzle)[3][2] = Puzzle.gems(puzzle)[3][3] = 4);
        Phone.press(-5, -4, -5);
        Phone.waitFor(() -> Puzzle.settled(puzzle));
        byte[][] type = Puzzle.types(puzzle);
        assertArrayEquals(new byte[] { 2, 2, 2 }, new byte[] { type[3][2], type[3][3], type[3][4] });
        assertFalse(Puzzle.hasRun(Puzzle.gems(puzzle)));
        assertNotEquals("sound is off", Player.STARTED,
                ((Player[]) Phone.get(GameCanvas.class, "players"))[2].getState());

        // level 1 has no cells in row 0, so the cursor stops in row 1
        Phone.press(-1, -1, -1);
        assertEquals(1, Phone.get(puzzle, "cursorRow"));
        assertEquals(5, Phone.get(puzzle, "cursorCol"));
    }
}
