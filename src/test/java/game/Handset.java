package game;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

import org.microemu.MIDletBridge;

import bg.engine.ScreenCanvas;
import bg.game.GameCanvas;
import bg.match.GameData;
import bg.match.MatchScreen;
import bg.puzzle.PuzzleCanvas;
import bg.puzzle.SettingsStore;

/**
 * One version, started through its MIDlet: brings it to the screen a test needs and reads what
 * the two versions keep under other names.
 */
public final class Handset {

    /** The 128x128 version: game.GameScreen leading to bg.match.MatchScreen. */
    public static final Handset SMALL = new Handset(true);

    /** The 176x220 version: app.game.GameScreen leading to bg.puzzle.PuzzleCanvas. */
    public static final Handset LARGE = new Handset(false);

    private final boolean small;

    private final Class<?> menuClass;

    private Handset(boolean small) {
        this.small = small;
        this.menuClass = small ? GameScreen.class : app.game.GameScreen.class;
    }

    private String name(String smallName, String largeName) {
        return small ? smallName : largeName;
    }

    public static boolean introOver(Canvas screen) throws Exception {
        return screen instanceof GameScreen ? !(Boolean) Phone.get(screen, "introActive")
                : (Integer) Phone.get(screen, "mode") != 3;
    }

    public Canvas start() throws Exception {
        return Phone.start(name("game.gameMIDlet", "app.game.gameMIDlet"));
    }

    public Canvas opening() throws Exception {
        Canvas screen = start();
        Phone.waitFor(() -> introOver(screen));
        return screen;
    }

    /**
     * Starts the MIDlet again in the same emulator, which keeps its record stores, and waits for
     * the opening screen.
     */
    public Canvas restart(Canvas old) throws Exception {
        Canvas screen = Phone.restart(old);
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
    public void slide(Canvas menu, int... keys) throws Exception {
        Phone.waitFor(() -> !sliding(menu));
        for (int key : keys) {
            Phone.press(key);
            Phone.waitFor(() -> !sliding(menu));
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

    public boolean running() {
        return MIDletBridge.getCurrentMIDlet().getClass().getName().equals(name("game.gameMIDlet", "app.game.gameMIDlet"));
    }

    public int screen(Canvas menu) throws Exception {
        return (Integer) Phone.get(menu, name("currentScreen", "screen"));
    }

    public boolean sliding(Canvas menu) throws Exception {
        return (Boolean) Phone.get(menu, name("scrolling", "sliding"));
    }

    public int slideDirection(Canvas menu) throws Exception {
        return (Integer) Phone.get(menu, name("scrollDirection", "slideDir"));
    }

    /**
     * Sound (0 is on) and hints (0 is on), as the menu screen keeps them.
     */
    public int[] settings() throws Exception {
        return (int[]) Phone.get(menuClass, name("settings", "toggles"));
    }

    public int newest() {
        return small ? GameData.unlockedLevels : SettingsStore.savedLevel;
    }

    public void setNewest(int level) {
        if (small) {
            GameData.unlockedLevels = (byte) level;
        } else {
            SettingsStore.savedLevel = (byte) level;
        }
    }

    /**
     * Sets what a new process would start with: the classes' first values.
     */
    public void forget() throws Exception {
        Phone.set(menuClass, name("settings", "toggles"), new int[] { 1, 0 });
        Phone.set(menuClass, name("savedData", "saveData"), null);
        setNewest(1);
    }

    public Player player(int id) throws Exception {
        return ((Player[]) Phone.get(small ? ScreenCanvas.class : GameCanvas.class, "players"))[id];
    }

    /**
     * The colour of the font sheet, /f.p or /f1.p.
     */
    public int fontColour() {
        return small ? 0xFAFAFA : 0xF0F0C8;
    }

    /**
     * The level picture as the puzzle screen composed it.
     */
    public Image picture() throws Exception {
        return (Image) Phone.get(small ? MatchScreen.class : PuzzleCanvas.class, name("levelImage", "levelMapImage"));
    }

    /**
     * A point inside the back button on the level picture.
     */
    public int[] backButton() {
        return small ? new int[] { 120, 120 } : new int[] { 165, 212 };
    }
}
