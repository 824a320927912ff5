package game;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/**
 * Job 10 of each version: a starred level shows its picture, with the hint marker (anchor 20,30
 * of level 1) only while hints are on, and select plays it again.
 */
public abstract class CompletedLevelJob extends Job {

    protected CompletedLevelJob(Handset handset) {
        super(handset);
    }

    @Test
    public void aStarredLevelShowsItsPictureWithHintsWhenOnAndSelectPlaysIt() throws Exception {
        handset.setNewest(2);
        Canvas puzzle = handset.levelSelect(-6);
        Phone.press(-3, -5);
        assertEquals(4, Puzzle.state(puzzle));
        assertEquals(0xFA78C8, Phone.colours(handset.picture(), 22, 32)[0]);

        // hints off: back to the menu, flip them on screen 2, then the same level again
        Phone.press(-7, -7);
        Canvas menu = (Canvas) Phone.current();
        handset.slide(menu, -4);
        Phone.press(-5);
        handset.slide(menu, -3, -3);
        Phone.press(-5);
        assertSame(puzzle, Phone.current());
        Phone.press(-5);
        assertEquals(4, Puzzle.state(puzzle));
        assertEquals(0x488423, Phone.colours(handset.picture(), 22, 32)[0]);

        Phone.press(-5);
        assertEquals(2, Puzzle.state(puzzle));
        assertEquals(1, Puzzle.level(puzzle));
    }
}
