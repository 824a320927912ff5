package game;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/**
 * Job 12 of each version: sound, hints and the newest level, saved on the way back to the menu,
 * are read back by a new start of the MIDlet.
 */
public abstract class ProgressJob extends Job {

    protected ProgressJob(Handset handset) {
        super(handset);
    }

    @Test
    public void unlockedLevelAndSettingsSurviveARestart() throws Exception {
        Canvas menu = handset.menu(-7);
        handset.slide(menu, -4, -4);
        Phone.press(-5);
        handset.slide(menu, -3, -3);
        Phone.press(-5);
        Object puzzle = Phone.current();
        handset.setNewest(3);
        // with progress: startScreens[1]
        Phone.press(-7);
        assertSame(menu, Phone.current());
        assertEquals(1, handset.screen(menu));
        handset.slide(menu, -3, -3);
        Phone.press(-5);

        handset.forget();
        Canvas again = handset.restart(menu);
        assertArrayEquals(new int[] { 0, 1 }, handset.settings());
        Phone.press(-6, -5);
        Phone.waitFor(() -> Phone.current() != again);
        assertNotSame(puzzle, Phone.current());
        assertEquals(3, handset.newest());
    }
}
