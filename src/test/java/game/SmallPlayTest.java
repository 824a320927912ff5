package game;

import static org.junit.Assert.*;

import javax.microedition.media.Player;

import org.junit.Test;

import bg.engine.ScreenCanvas;
import bg.match.GameData;
import bg.match.MatchScreen;

public class SmallPlayTest {

    @Test
    public void boardDropsInAfterTheTimerFillsAndASwapMakingARunClearsIt() throws Exception {
        MatchScreen match = (MatchScreen) Handset.SMALL.levelSelect(-6);
        Phone.press(-5);
        assertEquals(2, Puzzle.state(match));
        assertTrue("the timer bar fills first, on an empty board", Phone.onUi(() ->
                Puzzle.time(match) < GameData.levelTimes[0] && Puzzle.gems(match)[3][4] == 0));
        Phone.waitFor(() -> Puzzle.settled(match));
        assertTrue(Puzzle.time(match) > GameData.levelTimes[0] - 5000);
        assertFalse(Puzzle.hasRun(Puzzle.gems(match)));

        // Row 3 reads 1 4 4 2 4 1 3 5 from column 1: swapping the cursor's 2 with the 4 on its
        // right makes 4 4 4.
        Puzzle.colourBoard(match);
        Phone.onUi(() -> Puzzle.gems(match)[3][2] = Puzzle.gems(match)[3][3] = 4);
        Phone.press(-5, -4, -5);
        Phone.waitFor(() -> Puzzle.settled(match));
        byte[][] type = Puzzle.types(match);
        assertArrayEquals(new byte[] { 2, 2, 2 }, new byte[] { type[3][2], type[3][3], type[3][4] });
        assertFalse(Puzzle.hasRun(Puzzle.gems(match)));
        assertNotEquals("sound is off", Player.STARTED,
                ((Player[]) Phone.get(ScreenCanvas.class, "players"))[2].getState());

        // level 1 has no cells in row 0, so the cursor stops in row 1
        Phone.press(-1, -1, -1);
        assertEquals(1, Phone.get(match, "cursorRow"));
        assertEquals(5, Phone.get(match, "cursorCol"));
    }
}
