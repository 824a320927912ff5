package game;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;
import javax.microedition.media.Player;

import org.junit.Test;

import bg.match.GameData;

/**
 * Job 7 of each version on level 1, with sound off. Both versions play the same level times
 * (bg.puzzle.SettingsStore takes them from bg.match.GameData).
 */
public abstract class PlayJob extends Job {

    protected PlayJob(Handset handset) {
        super(handset);
    }

    @Test
    public void boardDropsInAfterTheTimerFillsAndASwapMakingARunClearsIt() throws Exception {
        Canvas puzzle = handset.levelSelect(-6);
        Phone.press(-5);
        assertEquals(2, Puzzle.state(puzzle));
        assertTrue("the timer bar fills first, on an empty board", Phone.onUi(() ->
                Puzzle.time(puzzle) < GameData.levelTimes[0] && Puzzle.gems(puzzle)[3][4] == 0));
        Phone.waitFor(() -> Puzzle.settled(puzzle));
        assertTrue(Puzzle.time(puzzle) > GameData.levelTimes[0] - 5000);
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
        assertNotEquals("sound is off", Player.STARTED, handset.player(2).getState());

        // level 1 has no cells in row 0, so the cursor stops in row 1
        Phone.press(-1, -1, -1);
        assertEquals(1, Phone.get(puzzle, "cursorRow"));
        assertEquals(5, Phone.get(puzzle, "cursorCol"));
    }
}
