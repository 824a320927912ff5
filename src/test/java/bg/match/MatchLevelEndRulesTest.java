/*
 * Checks two level endings on one puzzle screen that is opened once for the class: clearing an
 * already won level unlocks nothing, and a time-out with sound off returns to the level select
 * well inside the time-out pause.
 */
package bg.match;

import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

import game.Handset;
import game.Phone;
import game.Puzzle;

/**
 * How a level ends in the 128x128 version, with sound off and three levels unlocked. Each test
 * starts and ends on the level select.
 */
public class MatchLevelEndRulesTest {

    private static MatchScreen match;

    @BeforeClass
    public static void openLevelSelect() throws Exception {
        // Set before the MIDlet starts, so the level select opens with level 3 as the newest.
        GameData.unlockedLevels = 3;
        match = (MatchScreen) Handset.SMALL.levelSelect(-6);
    }

    @Test
    public void clearingAnOlderLevelUnlocksNothing() throws Exception {
        // Two lefts from level 3 reach level 1, which is already won, so select shows its picture
        // (state 4) instead of playing it.
        Phone.press(-3, -3, -5);
        assertEquals(4, Puzzle.state(match));
        Puzzle.choose(match);
        Puzzle.clear(match);
        assertEquals(3, GameData.unlockedLevels);
        Phone.waitFor(() -> Puzzle.effects(match) == 0);
        Phone.press(-7);
        assertEquals(3, Phone.get(match, "selectedLevel"));
    }

    @Test
    public void withSoundOffTimeOutReturnsAtOnce() throws Exception {
        Puzzle.choose(match);
        Puzzle.setTime(match, 100);
        Phone.waitFor(() -> Puzzle.state(match) != 2);
        long start = System.currentTimeMillis();
        Phone.waitFor(() -> Puzzle.state(match) == 1);
        // The bound is half the pause, so a return that waited out the full pause fails.
        assertTrue(System.currentTimeMillis() - start < GameData.timeOutPause / 2);
    }
}
