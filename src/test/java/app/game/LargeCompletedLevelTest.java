package app.game;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Image;

import org.junit.Test;

import bg.puzzle.PuzzleCanvas;
import bg.puzzle.SettingsStore;
import game.Handset;
import game.Phone;
import game.Puzzle;

public class LargeCompletedLevelTest {

    private static int markerColour() throws Exception {
        return Phone.colours((Image) Phone.get(PuzzleCanvas.class, "levelMapImage"), 22, 32)[0];
    }

    @Test
    public void aStarredLevelShowsItsPictureWithHintsWhenOnAndSelectPlaysIt() throws Exception {
        SettingsStore.savedLevel = 2;
        PuzzleCanvas puzzle = (PuzzleCanvas) Handset.LARGE.levelSelect(-6);
        Phone.press(-3, -5);
        assertEquals(4, Puzzle.state(puzzle));
        assertEquals(0xFA78C8, markerColour());

        // hints off: back to the menu, flip them on screen 2, then the same level again
        Phone.press(-7, -7);
        GameScreen menu = (GameScreen) Phone.current();
        Handset.LARGE.slide(menu, -4);
        Phone.press(-5);
        Handset.LARGE.slide(menu, -3, -3);
        Phone.press(-5);
        assertSame(puzzle, Phone.current());
        Phone.press(-5);
        assertEquals(4, Puzzle.state(puzzle));
        assertEquals(0x488423, markerColour());

        Phone.press(-5);
        assertEquals(2, Puzzle.state(puzzle));
        assertEquals(1, Phone.get(puzzle, "currentLevel"));
    }
}
