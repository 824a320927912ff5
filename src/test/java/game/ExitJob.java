/*
 * Checks that one slide left from the sound-off menu, followed by select, stops the MIDlet.
 */
package game;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/**
 * Job 5 of each version: transition 66 ends the MIDlet.
 */
public abstract class ExitJob extends Job {

    protected ExitJob(Handset handset) {
        super(handset);
    }

    @Test
    public void transitionSixtySixEndsTheMidlet() throws Exception {
        Canvas screen = handset.menu(-6);
        handset.slide(screen, -3);
        assertTrue(handset.running());
        Phone.press(-5);
        // The MIDlet ends after the key has been handled, so this polls until running() is false.
        Phone.waitFor(() -> !handset.running());
    }
}
