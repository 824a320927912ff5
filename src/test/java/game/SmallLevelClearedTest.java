package game;

import static org.junit.Assert.*;

import org.junit.Test;

import bg.match.GameData;
import bg.match.MatchScreen;

public class SmallLevelClearedTest {

    @Test
    public void clearingTheLastCellShowsThePictureAndUnlocksTheNextLevel() throws Exception {
        MatchScreen match = Small.play(-6);
        Small.clear(match);
        assertEquals(2, GameData.unlockedLevels);
        assertEquals(2, Phone.record(1)[2]);
        Phone.waitFor(() -> (Short) Phone.get(MatchScreen.class, "effectCount") == 0);
        // the picture of level 1 under the back button from /c.p
        assertArrayEquals(new int[] { 0x488423, 0xFA78C8 }, Phone.colours(match, 60, 60, 120, 120));

        Phone.press(-7);
        assertEquals(1, Small.state(match));
        assertEquals(2, Phone.get(match, "selectedLevel"));
    }
}
