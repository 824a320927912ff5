/*
 * Runs the shared SoundChoiceJob checks against the 176x220 version of the game.
 */
package app.game;

import game.Handset;
import game.SoundChoiceJob;

public class LargeSoundChoiceTest extends SoundChoiceJob {

    public LargeSoundChoiceTest() {
        super(Handset.LARGE);
    }
}
