package game;

import static org.junit.Assert.*;

import org.junit.Test;

import bg.match.GameData;
import bg.match.MatchScreen;

public class SmallLevelSelectTest {

    @Test
    public void lockedLevelsCannotBeChosenAndTheSelectionStaysInOneToTwelve() throws Exception {
        GameData.unlockedLevels = 3;
        MatchScreen match = (MatchScreen) Handset.SMALL.levelSelect(-6);
        assertEquals(1, Puzzle.state(match));
        assertEquals(3, Phone.get(match, "selectedLevel"));

        Phone.press(-4, -5);
        assertEquals(4, Phone.get(match, "selectedLevel"));
        assertEquals(1, Puzzle.state(match));

        Phone.press(-2, -2, -2, -2, -2);
        assertEquals(12, Phone.get(match, "selectedLevel"));
        Phone.waitFor(() -> (Integer) Phone.get(match, "page") == 3);
        Phone.press(-1, -1, -1, -1, -1, -1, -3);
        assertEquals(1, Phone.get(match, "selectedLevel"));
        Phone.waitFor(() -> (Integer) Phone.get(match, "page") == 1);
    }
}
