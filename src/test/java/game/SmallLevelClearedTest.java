package game;

import static org.junit.Assert.*;

import org.junit.Test;

import bg.match.GameData;
import bg.match.MatchScreen;

public class SmallLevelClearedTest {

    @Test
    public void clearingTheLastCellShowsThePictureAndUnlocksTheNextLevel() throws Exception {
        MatchScreen match = Small.play(-6);
        Phone.onUi(() -> {
            for (byte[] row : Small.grid(match, "gridType")) {
                for (int c = 0; c < row.length; c++) {
                    row[c] = row[c] == 1 ? 2 : row[c];
                }
            }
            return null;
        });
        Phone.press(-5, -4, -5);
        Phone.waitFor(() -> Small.state(match) == 3);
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
