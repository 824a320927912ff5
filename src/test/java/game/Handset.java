package game;

import javax.microedition.lcdui.Canvas;

/**
 * Brings one version, started through its MIDlet, to the screen a test needs. The two versions'
 * menu screens keep the same state under other names.
 */
public final class Handset {

    /** The 128x128 version: game.GameScreen leading to bg.match.MatchScreen. */
    public static final Handset SMALL = new Handset("game.gameMIDlet", "scrolling");

    /** The 176x220 version: app.game.GameScreen leading to bg.puzzle.PuzzleCanvas. */
    public static final Handset LARGE = new Handset("app.game.gameMIDlet", "sliding");

    private final String midlet;

    private final String slidingField;

    private Handset(String midlet, String slidingField) {
        this.midlet = midlet;
        this.slidingField = slidingField;
    }

    public static boolean introOver(Canvas screen) throws Exception {
        return screen instanceof GameScreen ? !(Boolean) Phone.get(screen, "introActive")
                : (Integer) Phone.get(screen, "mode") != 3;
    }

    public Canvas start() throws Exception {
        return Phone.start(midlet);
    }

    public Canvas opening() throws Exception {
        Canvas screen = start();
        Phone.waitFor(() -> introOver(screen));
        return screen;
    }

    /**
     * The main menu, screen 0, with sound on (-7) or off (-6).
     */
    public Canvas menu(int soundKey) throws Exception {
        Canvas screen = opening();
        Phone.press(soundKey);
        return screen;
    }

    /**
     * Waits for a slide to end, then presses each key, waiting for the slide it starts.
     */
    public void slide(Canvas screen, int... keys) throws Exception {
        Phone.waitFor(() -> !(Boolean) Phone.get(screen, slidingField));
        for (int key : keys) {
            Phone.press(key);
            Phone.waitFor(() -> !(Boolean) Phone.get(screen, slidingField));
        }
    }

    /**
     * The puzzle screen on its level select, opened from the main menu.
     */
    public Canvas levelSelect(int soundKey) throws Exception {
        Canvas menu = menu(soundKey);
        Phone.press(-5);
        Phone.waitFor(() -> Phone.current() != menu);
        return (Canvas) Phone.current();
    }

    public Canvas play(int soundKey) throws Exception {
        Canvas puzzle = levelSelect(soundKey);
        Puzzle.choose(puzzle);
        return puzzle;
    }
}
