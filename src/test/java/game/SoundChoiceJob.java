package game;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;
import javax.microedition.media.Player;

import org.junit.Test;

/**
 * Job 2 of each version: on the opening screen -7 turns sound on and plays /0.s, -6 turns it off.
 */
public abstract class SoundChoiceJob extends Job {

    protected SoundChoiceJob(Handset handset) {
        super(handset);
    }

    @Test
    public void rightSoftKeyPlaysMusicAndLeftOneKeepsSilent() throws Exception {
        Canvas screen = handset.menu(-7);
        assertEquals(0, handset.settings()[0]);
        assertEquals(0, handset.screen(screen));
        assertEquals(Player.STARTED, handset.player(0).getState());

        Canvas again = handset.restart(screen);
        Phone.press(-6);
        assertEquals(1, handset.settings()[0]);
        assertEquals(0, handset.screen(again));
        assertNotEquals(Player.STARTED, handset.player(0).getState());
    }
}
