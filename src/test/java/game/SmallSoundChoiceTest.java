/*
 * Runs every inherited SoundChoiceJob test against the Handset.SMALL version.
 */
package game;

public class SmallSoundChoiceTest extends SoundChoiceJob {

    public SmallSoundChoiceTest() {
        super(Handset.SMALL);
    }
}
