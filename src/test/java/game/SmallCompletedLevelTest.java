package game;

import static org.junit.Assert.*;

import org.junit.Test;

import bg.match.GameData;
import bg.match.MatchScreen;

public class SmallCompletedLevelTest {

    private static int markerColour() throws Exception {
        return Phone.colours((javax.microedition.lcdui.Image) Phone.get(MatchScreen.class, "levelImage"), 22, 32)[0];
    }

    @Test
    public void aStarredLevelShowsItsPictureWithHintsWhenOnAndSelectPlaysIt() throws Exception {
        GameData.unlockedLevels = 2;
        MatchScreen match = (MatchScreen) Handset.SMALL.levelSelect(-6);
        Phone.press(-3, -5);
        assertEquals(4, Puzzle.state(match));
        assertEquals(0xFA78C8, markerColour());

        // hints off: back to the menu, flip them on screen 2, then the same level again
        Phone.press(-7, -7);
        GameScreen menu = (GameScreen) Phone.current();
        Handset.SMALL.slide(menu, -4);
        Phone.press(-5);
        Handset.SMALL.slide(menu, -3, -3);
        Phone.press(-5);
        assertSame(match, Phone.current());
        Phone.press(-5);
        assertEquals(4, Puzzle.state(match));
        assertEquals(0x488423, markerColour());

        Phone.press(-5);
        assertEquals(2, Puzzle.state(match));
        assertEquals(1, Phone.get(match, "level"));
    }
}
