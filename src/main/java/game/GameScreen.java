/*
 * Draws a sequence of screens described by the /m.d resource and moves between them on key
 * presses. The constructor restores persisted settings, loads images and parses the data, then
 * starts a FrameTimer. Each paintContent call draws the current layout (a background, then sprites
 * and text blocks) and advances any horizontal slide between previousScreen and nextScreen.
 * keyPressed combines the pressed key's column from keyBindings with the current screen's row in
 * transitions to change screen, flip a setting, exit, or hand over to a MatchScreen, which later
 * calls restart. Settings and saved data share record 1 through RecordStorage.
 */
package game;

import bg.engine.FrameTimer;
import bg.engine.ScreenCanvas;
import bg.match.MatchScreen;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameScreen extends ScreenCanvas {

    private gameMIDlet midlet = null;

    private MatchScreen matchScreen = null;

    private FrameTimer worker;

    /**
     * Per-frame scroll increments in pixels; keyPressed starts at index 2 and updateScroll
     * advances the index until it sticks at the last entry, so a slide speeds up from 8 to 32.
     */
    private static byte[] scrollSteps = { 2, 4, 8, 16, 32 };

    private boolean scrolling;

    private int scrollOffset;

    private int scrollDirection;

    private int scrollStepIndex;

    private int previousScreen;

    private int nextScreen;

    private boolean introActive;

    private long introStartTime;

    /**
     * Remaining intro time in milliseconds; drawScreen subtracts the time elapsed between frames
     * and ends the intro once this goes negative.
     */
    private long introDuration = 3000L;

    /**
     * Four bytes read from the data resource and passed to drawClippedImage; entry 2 is also the
     * distance a slide travels before it ends.
     */
    private static short[] spriteBounds;

    /**
     * Indexed by a text code to give that glyph's offset in the font or icon sheet, parallel to
     * glyphWidths, which gives the width drawn and advanced.
     */
    private static final int[] glyphOffsets = {
        0, 7, 14, 21, 28, 35, 42, 49, 56, 61, 68, 75, 82, 90, 97, 104, 
        111, 118, 125, 132, 139, 146, 153, 162, 169, 176, 
        183, 190, 197, 204, 210, 218, 225, 236, 243, 250, 
        257, 264, 272, 279, 285, 292, 299, 306, 313, 320, 
        327, 335, 341, 349, 358, 365, 373, 379, 384, 392, 
        399, 406, 410, 417, 424, 431, 438, 445, 452, 459, 
        466, 470, 473, 480, 487, 494, 497, 500, 504, 511, 
        517, 523, 530, 0
    };

    private static final byte[] glyphWidths = {
        6, 6, 6, 6, 6, 6, 6, 6, 4, 6, 6, 
        6, 7, 6, 6, 6, 6, 6, 6, 6, 6, 6, 
        8, 6, 6, 6, 6, 6, 6, 5, 7, 6, 10, 
        6, 6, 6, 6, 7, 6, 5, 6, 6, 6, 6, 
        6, 6, 6, 5, 7, 8, 6, 7, 5, 4, 7, 
        6, 6, 3, 6, 6, 6, 6, 6, 6, 6, 6, 
        3, 2, 6, 6, 4, 2, 2, 3, 6, 6, 6, 
        6, 3, 0
    };

    /**
     * Two persisted values, stored as the first two bytes of record 1; layout ids offset by 40 or
     * 80 add settings[0] or settings[1] to a sprite's frame, and keyPressed flips each between 0
     * and 1.
     */
    public static int[] settings = {
        1, 0
    };

    private static byte[] savedData = null;

    private static boolean hasSavedData = false;

    /**
     * Last non-zero mode passed to loadImages, reused by restart to reload the same sheets.
     */
    private int imageMode = 0;

    private static Image spriteSheet = null;

    private static Image backgroundImage = null;

    public static Image splashImage = null;

    private static Image fontSheet = null;

    private static Image iconSheet = null;

    int dataPos = 0;

    private int spriteFrameCount;

    private short[][] spriteFrames;

    private static int paletteSize;

    private static int[] palette;

    private int spriteCount;

    /**
     * Five values per sprite: base frame (100 added marks it as sliding), x, y, palette index or
     * 100 for none, and animation frame count.
     */
    private int[][] sprites;

    private int layoutCount;

    /**
     * Per screen: entry 0 is a palette index below 100 or otherwise selects a full-screen image;
     * the remaining entries are sprite or text-block ids drawn in order.
     */
    private int[][] layouts;

    private int reserved;

    /**
     * Per screen, seven target values indexed by the column from keyBindings.
     */
    private int[][] transitions;

    private int glyphCount;

    /**
     * Text strings: byte 0 is a palette index, byte 1 an x offset, then text codes.
     */
    private byte[][] glyphs;

    private int lineCount;

    /**
     * Text blocks: x, y and line spacing, then one index into glyphs per row.
     */
    private byte[][] lines;

    /**
     * Screens chosen by restart: entry 0 for a fresh start, entry 1 when resuming.
     */
    private int[] startScreens;

    private int currentScreen = 1;

    private boolean paused;

    private int frameCounter;

    private byte[] data;

    // Pairs of key code and the transition column it selects
    public static final int[][] keyBindings = {
        { KEY_NUM4, 2 }, { KEY_NUM6, 3 }, { KEY_NUM2, 0 }, { KEY_NUM8, 1 }, { KEY_LEFT, 2 }, 
        { KEY_RIGHT, 3 }, { KEY_UP, 0 }, { KEY_DOWN, 1 }, { KEY_NUM5, 4 }, { KEY_FIRE, 4 }, 
        { KEY_SOFT_LEFT, 4 }, { KEY_SOFT_RIGHT, 5 }
    };

    public GameScreen(gameMIDlet midlet) {
        this.midlet = midlet;
        paused = false;
        loadSettings();
        // Mode 3 sets introActive only if the splash image loads, so a failure falls through to
        // loading the main sheet below.
        loadImages(3);
        if (introActive) {
            introStartTime = System.currentTimeMillis();
        } else {
            loadImages(1);
        }
        loadData();
        loadPlayer(0, "/0.s", "audio/midi");
        // On screen 6, keyPressed accepts only the two soft keys, through handleCommandKey.
        currentScreen = 6;
        frameCounter = 0;
        scrolling = false;
        scrollOffset = 0;
        worker = new FrameTimer(this, 100);
        worker.start();
    }

    /**
     * Reads one byte as 0 to 255 and advances dataPos; every section of loadData relies on this
     * shared cursor, so sections must be read in file order.
     */
    private short readUnsignedByte() {
        return (short) (data[dataPos++] & 255);
    }

    private void loadData() {
        InputStream stream = null;
        try {
            stream = getClass().getResourceAsStream("/m.d");
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            // Copies the whole resource into memory one byte at a time before any parsing starts.
            for (int b = stream.read(); b != -1; b = stream.read()) {
                bytes.write(b);
            }
            data = bytes.toByteArray();
        } catch (Exception exception) {
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException ignored) {
                }
            }
        }
        dataPos = 0;

        startScreens = new int[2];
        startScreens[0] = readUnsignedByte();
        startScreens[1] = readUnsignedByte();

        spriteBounds = new short[4];
        spriteBounds[0] = readUnsignedByte();
        spriteBounds[1] = readUnsignedByte();
        spriteBounds[2] = readUnsignedByte();
        spriteBounds[3] = readUnsignedByte();

        spriteFrameCount = readUnsignedByte();
        spriteFrames = new short[spriteFrameCount][4];
        for (int i = 0; i < spriteFrameCount; i++) {
            for (int j = 0; j < 4; j++) {
                spriteFrames[i][j] = readUnsignedByte();
            }
        }

        // Colours are stored as three big-endian bytes
        paletteSize = readUnsignedByte();
        palette = new int[paletteSize];
        for (int i = 0; i < paletteSize; i++) {
            // Example: bytes 0x12, 0x34, 0x56 give 0x56 + 0x34*256 + 0x12*65536 = 0x123456.
            palette[i] = (data[dataPos + 2] & 255) + (data[dataPos + 1] & 255) * 256
                    + (data[dataPos] & 255) * 65536;
            dataPos += 3;
        }

        spriteCount = readUnsignedByte();
        sprites = new int[spriteCount][5];
        for (int i = 0; i < spriteCount; i++) {
            for (int j = 0; j < 5; j++) {
                sprites[i][j] = readUnsignedByte();
            }
        }

        layoutCount = readUnsignedByte();
        layouts = new int[layoutCount][];
        for (int i = 0; i < layoutCount; i++) {
            // The stored byte is one less than the entry count, so a byte of 0 still yields the
            // background entry at index 0.
            int size = readUnsignedByte() + 1;
            int[] items = new int[size];
            for (int j = 0; j < items.length; j++) {
                items[j] = readUnsignedByte();
            }
            layouts[i] = items;
        }

        // Transitions have one row per layout and are read after all layouts, so a screen index
        // addresses both tables.
        transitions = new int[layoutCount][7];
        for (int i = 0; i < layoutCount; i++) {
            for (int j = 0; j < 7; j++) {
                transitions[i][j] = readUnsignedByte();
            }
        }

        glyphCount = readUnsignedByte();
        glyphs = new byte[glyphCount][];
        for (int i = 0; i < glyphCount; i++) {
            // The length byte counts text codes only; two extra bytes hold the palette index and x
            // offset. Casting back to byte turns values over 127 negative.
            byte[] bytes = new byte[readUnsignedByte() + 2];
            for (int j = 0; j < bytes.length; j++) {
                bytes[j] = (byte) readUnsignedByte();
            }
            glyphs[i] = bytes;
        }

        lineCount = readUnsignedByte();
        lines = new byte[lineCount][];
        for (int i = 0; i < lineCount; i++) {
            // Three header bytes precede the glyph indices; drawLine masks the y byte with 255 to
            // undo the sign from the byte cast.
            byte[] bytes = new byte[readUnsignedByte() + 3];
            for (int j = 0; j < bytes.length; j++) {
                bytes[j] = (byte) readUnsignedByte();
            }
            lines[i] = bytes;
        }
    }

    /**
     * Mode 0 frees the sheets, 1 loads the main sheet, 2 adds the background, and 3 loads the
     * intro splash. imageMode keeps the last non-zero mode so restart can reload it. Load failures
     * are swallowed and leave the image null.
     */
    private void loadImages(int mode) {
        if (mode > 0) {
            imageMode = mode;
        }
        try {
            // The font and title sheets are loaded whenever absent, even in mode 0, so freeing
            // keeps them; after the intro nulls splashImage, the next call reloads it from /st.p.
            if (fontSheet == null) {
                fontSheet = Image.createImage("/f.p");
            }
            if (splashImage == null) {
                splashImage = Image.createImage("/st.p");
            }
            switch (mode) {
                case 0:
                    spriteSheet = null;
                    backgroundImage = null;
                    System.gc();
                    break;
                case 1:
                    spriteSheet = Image.createImage("/m.p");
                    break;
                case 2:
                    spriteSheet = Image.createImage("/m.p");
                    backgroundImage = Image.createImage("/t.p");
                    break;
                case 3:
                    // introActive is cleared first so it stays false if createImage throws, and is
                    // set only after the splash loads.
                    introActive = false;
                    splashImage = Image.createImage("/p.p");
                    introActive = true;
                    break;
                default:
                    break;
            }
        } catch (Exception ignored) {
        }
    }

    private void stopSound() {
    }

    /**
     * Draws the intro splash while it runs, then the screen's background, then each layout id in
     * order, so later ids paint over earlier ones.
     */
    private void drawScreen(Graphics g, int index) {
        int item;
        int id;
        int offset;
        if (introActive) {
            g.drawImage(splashImage, g.getClipWidth() >> 1, g.getClipHeight() >> 1,
                    Graphics.HCENTER | Graphics.VCENTER);
            // Each frame subtracts the time since the previous frame and restamps introStartTime,
            // so the 3000 ms lasts however many frames fit in it.
            introDuration -= System.currentTimeMillis() - introStartTime;
            if (introDuration >= 0L) {
                introStartTime = System.currentTimeMillis();
                return;
            }
            // Once negative, the intro ends for good: the splash and sheets are freed and the main
            // sheet loaded, then the same call goes on to draw the screen.
            introActive = false;
            splashImage = null;
            loadImages(0);
            loadImages(1);
        }

        if (layouts[index][0] < 100) {
            fillScreen(g, palette[layouts[index][0]]);
        } else {
            // Screens 6 to 13 use splashImage, which by now holds the /st.p image; other screens
            // use backgroundImage.
            if (currentScreen >= 6 && currentScreen <= 13) {
                g.drawImage(splashImage, 0, 0, 0);
            } else {
                g.drawImage(backgroundImage, 0, 0, 0);
            }
        }

        for (int i = 1; i < layouts[index].length; i++) {
            offset = 0;
            boolean show = true;
            boolean isLine = false;
            id = layouts[index][i];

            // Ids of 160 and up are text lines; 80 and 40 offsets pick a settings-dependent frame
            if (id >= 160) {
                id -= 160;
                isLine = true;
            } else if (id >= 80) {
                id -= 80;
                offset = settings[1];
            } else if (id >= 40) {
                id -= 40;
                offset = settings[0];
            }

            // Example: id 165 draws text block 5; id 85 draws sprite 5 with settings[1] added to
            // its frame; id 45 draws sprite 5 with settings[0] added.
            if (isLine) {
                drawLine(g, id);
            } else {
                int frame = sprites[id][0];
                // Sliding sprites are hidden here during a slide, because updateScroll draws them
                // at their moving positions instead.
                if (frame >= 100) {
                    frame -= 100;
                    if (scrolling) {
                        show = false;
                    }
                }
                if (show) {
                    if (sprites[id][4] > 1) {
                        // Animated sprites cycle through count consecutive frames by frameCounter;
                        // with count 3 and frameCounter 7 the frame is base + 1.
                        item = frame + frameCounter % sprites[id][4];
                        drawSpriteWithBackground(
                                g,
                                spriteSheet,
                                sprites[id][1],
                                sprites[id][2],
                                spriteFrames[item],
                                sprites[id][3] != 100 ? palette[sprites[id][3]] : -1);
                    } else {
                        drawSpriteWithBackground(
                                g,
                                spriteSheet,
                                sprites[id][1],
                                sprites[id][2],
                                spriteFrames[frame + offset],
                                sprites[id][3] != 100 ? palette[sprites[id][3]] : -1);
                    }
                }
            }
        }
    }

    /**
     * Draws only sprites whose frame carries the 100 mark, shifted by scrollOffset; side 0 is the
     * screen being left and side 1 the arriving one, placed spriteBounds[2] away on the opposite
     * side. Text blocks and unmarked sprites are skipped.
     */
    private void drawSprites(Graphics g, int side, int screen) {
        for (int i = 1; i < layouts[screen].length; i++) {
            int id = layouts[screen][i];
            int offset = 0;

            if (id < 160) {
                if (id >= 80) {
                    id -= 80;
                    offset = settings[1];
                } else if (id >= 40) {
                    id -= 40;
                    offset = settings[0];
                }
                int frame = sprites[id][0];
                if (frame >= 100) {
                    int drawFrame = frame - 100;
                    // Direction 0 moves both screens left: the old one goes to x - offset and the
                    // new one starts at x + width and slides in; direction 1 mirrors this.
                    if (scrollDirection == 0) {
                        if (side == 0) {
                            drawClippedImage(
                                    g,
                                    spriteBounds,
                                    spriteSheet,
                                    (sprites[id][1] & 255) - scrollOffset,
                                    sprites[id][2],
                                    spriteFrames[drawFrame + offset]);
                        } else {
                            drawClippedImage(
                                    g,
                                    spriteBounds,
                                    spriteSheet,
                                    (sprites[id][1] & 255) + spriteBounds[2] - scrollOffset,
                                    sprites[id][2],
                                    spriteFrames[drawFrame + offset]);
                        }
                    } else {
                        if (side == 0) {
                            drawClippedImage(
                                    g,
                                    spriteBounds,
                                    spriteSheet,
                                    (sprites[id][1] & 255) + scrollOffset,
                                    sprites[id][2],
                                    spriteFrames[drawFrame + offset]);
                        } else {
                            drawClippedImage(
                                    g,
                                    spriteBounds,
                                    spriteSheet,
                                    (sprites[id][1] & 255) - spriteBounds[2] + scrollOffset,
                                    sprites[id][2],
                                    spriteFrames[drawFrame + offset]);
                        }
                    }
                }
            }
        }
    }

    /**
     * Draws both screens before advancing the offset, so a slide's first frame is at offset 0.
     * Example with spriteBounds[2] = 128: frames drawn at 0, 8, 24, 56, 88, 120, then the offset
     * reaches 152 and the slide ends.
     */
    private void updateScroll(Graphics g) {
        if (!scrolling) {
            return;
        }
        drawSprites(g, 0, previousScreen);
        drawSprites(g, 1, nextScreen);
        scrollOffset += scrollSteps[scrollStepIndex];
        if (scrollStepIndex < scrollSteps.length - 1) {
            scrollStepIndex++;
        }
        if (scrollOffset > spriteBounds[2]) {
            scrolling = false;
            scrollOffset = 0;
        }
    }

    /**
     * Skips all drawing while paused, which keyPressed sets before handing the display to
     * MatchScreen; drawing exceptions are swallowed so frameCounter still advances.
     */
    public void paintContent(Graphics g) {
        if (paused) {
            return;
        }
        try {
            drawScreen(g, currentScreen);
            updateScroll(g);
        } catch (Exception ignored) {
        }
        frameCounter++;
    }

    /**
     * Stops the frame timer and frees the large sheets before showing MatchScreen; an existing
     * MatchScreen is resumed rather than rebuilt, so savedData is passed only when it is first
     * created.
     */
    private void openMenu() {
        worker.stop();
        loadImages(0);
        if (matchScreen != null) {
            matchScreen.resume();
        } else {
            matchScreen = new MatchScreen(midlet, this, savedData);
        }
        midlet.showScreen(matchScreen);
    }

    private void exitApp() {
        midlet.notifyDestroyed();
    }

    /**
     * Soft right sets settings[0] to 0 and soft left sets it to 1; both go to screen 0 with the
     * mode 2 sheets loaded and return true, while any other key returns false.
     */
    private boolean handleCommandKey(int key) {
        if (key == KEY_SOFT_RIGHT) {
            settings[0] = 0;
            stopSound();
            controlPlayer(0, true);
            currentScreen = 0;
            loadImages(0);
            loadImages(2);
            return true;
        }
        if (key == KEY_SOFT_LEFT) {
            settings[0] = 1;
            currentScreen = 0;
            loadImages(0);
            loadImages(2);
            return true;
        }
        return false;
    }

    /**
     * Keys are ignored during the intro and during a slide, so a slide always finishes before the
     * next transition.
     */
    public void keyPressed(int key) {
        if (introActive) {
            return;
        }
        if (scrolling) {
            return;
        }
        // Recorded before any change so updateScroll can slide the old screen out.
        previousScreen = currentScreen;
        if (currentScreen == 6) {
            handleCommandKey(key);
            return;
        }
        for (int i = 0; i < keyBindings.length; i++) {
            if (keyBindings[i][0] != key) {
                continue;
            }
            // Example: KEY_RIGHT maps to column 3, so the target is transitions[currentScreen][3];
            // a target of 100 leaves everything unchanged.
            int target = transitions[currentScreen][keyBindings[i][1]];
            if (target == 100) {
                break;
            }
            // Targets from 180 up pause drawing and set currentScreen to target - 180 before
            // handing over to MatchScreen.
            if (target >= 180) {
                paused = true;
                currentScreen = target - 180;
                openMenu();
                return;
            }
            switch (target) {
                case 66:
                    exitApp();
                    break;
                case 40:
                    // The setting toggles keep currentScreen, so a left or right column still
                    // starts a slide of the same screen.
                    settings[0] = 1 - settings[0];
                    if (settings[0] == 0) {
                        stopSound();
                        controlPlayer(0, true);
                    } else {
                        controlPlayer(0, false);
                    }
                    saveSettings();
                    break;
                case 80:
                    settings[1] = 1 - settings[1];
                    saveSettings();
                    break;
                default:
                    currentScreen = target;
            }
            nextScreen = currentScreen;
            scrollOffset = 0;
            // Only columns 2 and 3 start a slide; other columns switch screens at once.
            if (keyBindings[i][1] == 2) {
                scrollDirection = 1;
                scrollStepIndex = 2;
                scrolling = true;
            } else if (keyBindings[i][1] == 3) {
                scrollDirection = 0;
                scrollStepIndex = 2;
                scrolling = true;
            }
            break;
        }
    }

    /**
     * Lays out text codes from index 2 on, with text[1] added to x, and returns the number of rows
     * used; mode 0 draws from the font sheet, mode 2 from the icon sheet tinted with
     * palette[text[0]], and other modes draw the shadow cell and then the glyph.
     */
    public int drawText(Graphics g, byte[] text, int x, int y, int mode) {
        int height = 1;
        short[] src = { 0, 0, 7, 7 };
        short[] shadow = { 536, 0, 7, 7 };
        int width = 0;
        for (int i = 2; i < text.length; i++) {
            int totalWidth = 0;
            // Codes of 79 and up separate words; wrap when the next word does not fit
            if (text[i] >= 79) {
                int w;
                for (w = i + 1; w < text.length; w++) {
                    totalWidth += glyphWidths[text[w]];
                    if (text[w] == 79) {
                        break;
                    }
                }
                // The look-ahead sums the widths of the following codes up to and including the
                // next separator; with 100 pixels used and a 20 pixel word, 120 exceeds 115, so
                // the row breaks and y moves down 8.
                if (totalWidth + width > 115) {
                    width = 0;
                    y += 8;
                    height++;
                } else {
                    width += 3;
                }
            } else {
                // Only the sheet offset and width change per glyph; the shadow cell reuses the
                // same width.
                src[0] = (short) glyphOffsets[text[i]];
                src[2] = glyphWidths[text[i]];
                shadow[2] = glyphWidths[text[i]];
                if (mode == 0) {
                    drawSprite(g, fontSheet, x + width + text[1], y, src);
                } else {
                    if (mode == 2) {
                        drawSpriteWithBackground(
                                g,
                                iconSheet,
                                x + width + text[1],
                                y,
                                src,
                                palette[text[0]]);
                    } else {
                        drawSpriteWithBackground(
                                g,
                                iconSheet,
                                x + width + text[1],
                                y,
                                shadow,
                                -1);
                        drawSpriteWithBackground(
                                g,
                                iconSheet,
                                x + width + text[1],
                                y,
                                src,
                                -1);
                    }
                }
                // Advance is glyph width plus one; widths 6 then 4 put the second glyph at 7 and
                // leave width at 12.
                width += src[2] + 1;
            }
        }
        return height;
    }

    /**
     * Draws each referenced string on its own row, stepping y by info[2] however many rows
     * drawText wrapped into.
     */
    private void drawLine(Graphics g, int line) {
        byte[] info = lines[line];
        int yOffset = 0;
        for (int i = 3; i < info.length; i++) {
            drawText(
                    g,
                    glyphs[info[i]],
                    info[0],
                    (info[1] & 255) + yOffset,
                    0);
            yOffset += info[2];
        }
    }

    /**
     * Returns from MatchScreen: resume picks startScreens[1], otherwise startScreens[0]; the last
     * mode's sheets are reloaded because openMenu freed them, and the timer restarts.
     */
    public void restart(boolean resume) {
        paused = false;
        if (resume) {
            currentScreen = startScreens[1];
        } else {
            currentScreen = startScreens[0];
        }
        loadImages(imageMode);
        hasSavedData = resume;
        worker.start();
    }

    /**
     * Persists the data together with the current settings in record 1.
     */
    public void setSavedData(byte[] data) {
        savedData = data;
        saveSettings();
    }

    /**
     * Record 1 holds the settings in bytes 0 and 1 and saved data after them, restored only when
     * byte 2 is above 1. An empty record throws on bytes[0], which is caught, leaving the defaults
     * {1, 0}.
     */
    private void loadSettings() {
        try {
            RecordStorage storage = RecordStorage.getInstance();
            RecordStorage.openStore();
            String record = storage.readRecord(1);
            RecordStorage.closeStore();
            byte[] bytes = record.getBytes();
            settings[0] = bytes[0];
            settings[1] = bytes[1];
            if (bytes.length <= 2 || bytes[2] <= 1) {
                return;
            }
            hasSavedData = true;
            int j = 0;
            savedData = new byte[bytes.length - 2];
            for (int i = 2; i < bytes.length; i++) {
                savedData[j++] = bytes[i];
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Rebuilds record 1 as the two setting bytes followed by savedData, or just the two bytes when
     * none is held.
     */
    private void saveSettings() {
        int length = 0;
        if (savedData != null) {
            length = savedData.length;
        }
        byte[] bytes = new byte[2 + length];
        bytes[0] = (byte) settings[0];
        bytes[1] = (byte) settings[1];
        if (length != 0) {
            for (int i = 0; i < length; i++) {
                bytes[i + 2] = savedData[i];
            }
        }
        try {
            // getInstance creates record 1 on first use when the store is empty, so there is a
            // record to replace.
            RecordStorage storage = RecordStorage.getInstance();
            RecordStorage.openStore();
            storage.writeRecord(1, new String(bytes));
            RecordStorage.closeStore();
        } catch (Exception ignored) {
        }
    }
}
