package game;

import static org.junit.Assert.*;

import org.junit.Test;

import bg.match.GameData;
import bg.match.MatchScreen;

public class SmallLevelClearedTest {

    @Test
    public void clearingTheLastCellShowsThePictureAndUnlocksTheNextLevel() throws Exception {
        MatchScreen match = (MatchScreen) Handset.SMALL.play(-6);
        Puzzle.clear(match);
        assertEquals(2, GameData.unlockedLevels);
        assertEquals(2, Phone.record(1)[2]);
        Phone.waitFor(() -> Puzzle.effects(match) == 0);
        // the picture of level 1 under the back button from /c.p
        assertArrayEquals(new int[] { 0x488423, 0xFA78C8 }, Phone.colours(match, 60, 60, 120, 120));

        Phone.press(-7);
        assertEquals(1, Puzzle.state(match));
        assertEquals(2, Phone.get(match, "selectedLevel"));
    }
}
