package game;

import static org.junit.Assert.*;

import org.junit.Test;

import bg.match.GameData;
import bg.match.MatchScreen;

public class SmallTimeOutTest {

    @Test
    public void runningOutOfTimeReturnsToLevelSelectAfterAPauseWithoutResume() throws Exception {
        MatchScreen match = (MatchScreen) Handset.SMALL.play(-7);
        Puzzle.setTime(match, 200);
        Phone.waitFor(() -> Puzzle.state(match) == 5);
        long start = System.currentTimeMillis();
        Phone.waitFor(() -> Puzzle.state(match) == 1);
        assertTrue(System.currentTimeMillis() - start >= GameData.levelTime - 300);
        assertEquals(false, Phone.get(match, "levelSelected"));

        Phone.press(-5);
        assertTrue("the level starts over", Puzzle.time(match) < GameData.levelTimes[0] / 2);
    }
}
