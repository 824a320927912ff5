package game;

import static org.junit.Assert.*;

import org.junit.Test;

import bg.engine.FrameTimer;
import bg.match.GameData;
import bg.match.MatchScreen;

public class SmallTimeOutTest {

    @Test
    public void runningOutOfTimeReturnsToLevelSelectAfterAPauseWithoutResume() throws Exception {
        MatchScreen match = Small.play(-7);
        ((FrameTimer) Phone.get(match, "timer")).setTimeLeft(200);
        Phone.waitFor(() -> Small.state(match) == 5);
        long start = System.currentTimeMillis();
        Phone.waitFor(() -> Small.state(match) == 1);
        assertTrue(System.currentTimeMillis() - start >= GameData.levelTime - 300);
        assertEquals(false, Phone.get(match, "levelSelected"));

        Phone.press(-5);
        assertTrue("the level starts over", Small.time(match) < GameData.levelTimes[0] / 2);
    }
}
