package game;

import static org.junit.Assert.*;

import org.junit.Test;

import bg.match.GameData;
import bg.match.MatchScreen;

public class SmallBackResumeTest {

    @Test
    public void backLeavesTheLevelResumableSoftKeyRestartsItAndLevelSelectBackReturnsToTheMenu()
            throws Exception {
        MatchScreen match = (MatchScreen) Handset.SMALL.play(-6);
        byte[][] board = Phone.onUi(() -> {
            byte[][] copy = new byte[7][];
            for (int r = 0; r < 7; r++) {
                copy[r] = Puzzle.gems(match)[r].clone();
            }
            return copy;
        });
        Phone.press(-7);
        assertEquals(1, Puzzle.state(match));
        assertEquals(true, Phone.get(match, "levelSelected"));
        Phone.press(-5);
        assertEquals(2, Puzzle.state(match));
        assertArrayEquals(board, Puzzle.gems(match));
        assertTrue(Puzzle.time(match) > GameData.levelTimes[0] / 2);

        Phone.press(-7, -7);
        assertEquals(2, Puzzle.state(match));
        assertEquals(false, Phone.get(match, "levelSelected"));
        assertTrue("restarted", Puzzle.time(match) < GameData.levelTimes[0] / 2);

        Phone.press(-7, -4, -7);
        GameScreen menu = (GameScreen) Phone.current();
        assertEquals(0, Phone.get(menu, "currentScreen"));
        Phone.press(-5);
        assertSame(match, Phone.current());
    }
}
