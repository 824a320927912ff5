package bg.puzzle;

import app.game.GameScreen;
import app.game.gameMIDlet;
import bg.game.FrameTimer;
import bg.game.GameCanvas;

import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class PuzzleCanvas extends GameCanvas
{
    private GameScreen screen = null;
    private gameMIDlet midlet = null; // the midlet driving this canvas
    private FrameTimer timer; // animation loop timer
    Random random; // RNG for new cell colors
    boolean soundEnabled = false; // sound toggle
    boolean hintsEnabled = false; // draws the icons on the level picture

    private boolean levelResumable = false; // true while a started level can be resumed
    private boolean busy = false; // blocks key input while true
    private boolean redrawNeeded = true; // true when the board needs repainting

    // --- Cell kinds ---
    // 0=no cell, 1=cell still to clear, 2=cleared cell, 3=cell that needs two matches
    private static final byte kindEmpty = 0, kindSingle = 1, kindCleared = 2;
    private static final byte kindDouble = 3, kindFour = 4, kindFive = 5;
    private static final byte kindSeven = 7;

    // --- Tile colors ---
    private static final byte tileBlank = 0, tileOne = 1, tileTwo = 2, tileThree = 3;
    private static final byte tileFour = 4;
    private static final byte tileFive = 5;

    // --- Match mask ---
    // Marks which cells belong to a detected match (3+ in a line)
    private static final byte markNone = 0; // not in a match
    private static final byte markMatched = 1; // cell is part of a match
    private static final byte markTwo = 2;
    private static final byte markThree = 3;
    private static final byte markFour = 4;
    private static final byte markFive = 5;

    // --- Shared UI images ---
    private static Image levelButtonImage = null; // g.p - level cards, arrows, selector
    private static Image hudImage = null; // c.p - soft key graphics
    private static Image boardImage = null; // s.p - cells, effects, timer bar
    private static Image levelMapImage = null; // composed level picture
    private static Image transitionImage = null; // board snapshot for the wipe animation

    // --- Current level data ---
    private byte[] levelData; // packed level map, two cells per byte
    private int currentLevel;
    private int selectedLevel;
    private int matchCount;

    // ======================== GAME STATE ========================

    // 1=level select, 2=playing, 3=level won, 4=level picture, 5=time up, 7=initial fill
    private byte phase = 0;
    private int cursorCol = 0;
    private int cursorRow = 0;
    private int dragState = 0; // 0=none, 1=first cell selected
    private int page = 1; // level select page (1-3)
    private int dragFromCol = 0;
    private int dragFromRow = 0;
    private int dragToCol = 0;
    private int dragToRow = 0;

    // Pixel coordinates of each grid column (x) and row (y)
    private static short[] columnX = new short[10];
    private static short[] rowY = new short[7];

    private static final byte bannerNone = 0, bannerOne = 1, bannerTwo = 2, bannerThree = 3;

    // ======================== 2D ARRAYS ========================

    private byte[][] cellKind = new byte[7][10]; // cell type per position
    /**
     * Low 3 bits hold the color (0 means no color: empty, cleared or waiting for a refill). +8
     * marks a cell that needs two matches, and +16 marks a cell whose drawing belongs to a running
     * effect. paintBoard skips any value of 16 or more, so every +16 must be taken off by the fall
     * or swap effect when it ends. The largest value, 5+8+16 = 29, fits a byte.
     */
    private byte[][] cellState = new byte[7][10]; // low 3 bits=color, +8=needs two matches, +16=animating
    private byte[][] matchMask = new byte[7][10];
    private boolean levelComplete; // true when no cells are left to clear
    private boolean paused;
    private int frameCount;
    private long lastTickTime; // start of the current time-up pause step
    private long timeRemaining; // remaining time-up pause

    // ======================== EFFECTS ========================

    private static final int maxEffects = 140; // max concurrent effect records
    private static short effectCount; // current effect count
    // effect records: [type, fields...]
    // 0=finished, 1=timer fill, 2=drop-in animation, 3=swap cells animation,
    // 4=cell removal, 5=level transition wipe
    private static short[][] effects = new short[maxEffects][10];
    private byte animStep = 0; // index into the drop-in speed table
    private short[][] buttonRects; // x,y,width,height for level cards

    // KEY MAPPING TABLE
    // Maps raw keypad key codes to game actions.
    // Format: { rawKeyCode, action }
    // Action values: 1=LEFT,2=RIGHT,3=UP,4=DOWN,5=SELECT,6=soft key
    public static final int[][] keyMap = new int[][]{
        {KEY_NUM4, 1}, {KEY_NUM6, 2}, {KEY_NUM2, 3}, {KEY_NUM8, 4},
        {KEY_LEFT, 1}, {KEY_RIGHT, 2}, {KEY_UP, 3}, {KEY_DOWN, 4}, {KEY_NUM5, 5},
        {KEY_FIRE, 5}, {KEY_SOFT_LEFT, 5}, {KEY_SOFT_RIGHT, 6},
    };

    public PuzzleCanvas(gameMIDlet midlet, GameScreen screen, byte[] saveBytes)
    {
        this.screen = screen;
        this.midlet = midlet;
        paused = false;
        // A toggle value of 0 means on.
        soundEnabled = GameScreen.toggles[0] == 0;
        hintsEnabled = GameScreen.toggles[1] == 0;
        random = new Random(System.currentTimeMillis());
        initCoordinates();
        buttonRects = new short[12][];
        // Level n+1's card is the 50x50 square at x = (n+1)*50 on the sheet; level 1 starts at x
        // 50.
        for (int n = 0; n < 12; ++n)
            buttonRects[n] = new short[]{(short) ((n + 1) * 50), 0, 50, 50};
        if (saveBytes != null)
        {
            // Only the first save byte is read; it holds savedLevel.
            SettingsStore.savedLevel = saveBytes[0];
        }
        page = 1;
        cursorCol = 0;
        cursorRow = 0;
        loadImages(0);
        loadImages(1);
        currentLevel = SettingsStore.savedLevel;
        // savedLevel reaches 13 once level 12 is won, so the level shown is capped at 12.
        if (currentLevel > 12)
            currentLevel = 12;
        selectedLevel = currentLevel;
        dragState = 0;
        dragFromCol = 0;
        dragFromRow = 0;
        dragToCol = 0;
        dragToRow = 0;
        phase = 1;
        // Player ids match playTrack: 1 swap bounce, 2 match, 3 win, 4 time up, 5 low-time
        // warning.
        loadPlayer(2, "/2.s", "audio/midi");
        loadPlayer(3, "/3.s", "audio/midi");
        loadPlayer(4, "/4.s", "audio/midi");
        loadPlayer(5, "/5.s", "audio/midi");
        loadPlayer(1, "/1.s", "audio/midi");
        timer = new FrameTimer(this, 100);
        timer.start();
    }

    /**
     * Cells are 16 px apart: columns at x 8..152, rows at y 54..150.
     */
    private void initCoordinates()
    {
        int posY = 54;
        for (int j = 0; j < 7; j++)
        {
            rowY[j] = (short) posY;
            posY += 16;
        }
        int posX = 8;
        for (int i = 0; i < 10; i++)
        {
            columnX[i] = (short) posX;
            posX += 16;
        }
    }

    /**
     * Stage 0 frees all but hudImage, which is loaded once and kept. Stage 1 loads the menu sheet,
     * 2 the board sheet, and 3 composes the level picture. A failed load is swallowed, leaving
     * that image null.
     */
    private void loadImages(final int stage)
    {
        try
        {
            if (hudImage == null)
                hudImage = Image.createImage("/c.p");
            switch (stage)
            {
                case 0:
                    boardImage = null;
                    levelButtonImage = null;
                    levelMapImage = null;
                    System.gc();
                    break;
                case 1:
                    levelButtonImage = Image.createImage("/g.p");
                    break;
                case 2:
                    boardImage = Image.createImage("/s.p");
                    break;
                case 3:
                {
                    // Each source image is dropped and gc is called before the next one is loaded.
                    levelMapImage = Image.createImage(132, 176);
                    Graphics mapG = levelMapImage.getGraphics();
                    Image bg = Image.createImage("/l.p");
                    mapG.drawImage(bg, 0, 0, 0);
                    bg = null;
                    System.gc();
                    final String levelStr = Integer.toString(currentLevel);
                    bg = Image.createImage("/" + levelStr + ".p");
                    mapG.drawImage(bg, 0, 0, 0);
                    bg = null;
                    System.gc();
                    if (hintsEnabled)
                    {
                        final short[] mapIcons = SettingsStore.mapIconPositions[currentLevel - 1];
                        // A negative x means the level has no such icon.
                        if (mapIcons[0] >= 0)
                            GameCanvas.drawFrame(mapG, hudImage, mapIcons[0], mapIcons[1], SettingsStore.mapIconFrame);
                        if (mapIcons[2] >= 0)
                            GameCanvas.drawFrame(mapG, hudImage, mapIcons[2], mapIcons[3], SettingsStore.mapIconFrame);
                    }
                    GameCanvas.drawFrame(mapG, hudImage, 162, 208, SettingsStore.backButtonFrame);
                    break;
                }
                default:
                    break;
            }
        }
        catch (Exception ex) {}
    }

    private void playTrack(final int trackId)
    {
        // Silent when sound is off; ids outside 1..5 are ignored.
        if (!soundEnabled)
            return;
        if (trackId == 1)
            controlPlayer(1, true);
        else if (trackId == 2)
            controlPlayer(2, true);
        else if (trackId == 3)
            controlPlayer(3, true);
        else if (trackId == 4)
            controlPlayer(4, true);
        else if (trackId == 5)
            controlPlayer(5, true);
    }

    private void exitLevel(boolean hardExit)
    {
        paused = true;
        // stop timers
        timer.stop();
        timer.pause();
        // free level resources
        loadImages(0);
        // save new progress
        final byte[] saveBytes = new byte[1];
        // The save holds just the savedLevel progress byte. startGame gets false only when leaving
        // from the level menu with no level completed.
        saveBytes[0] = SettingsStore.savedLevel;
        screen.setSaveData(saveBytes);
        if (this.phase == 1 && SettingsStore.savedLevel == 1)
            screen.startGame(false);
        else
            screen.startGame(true);
        midlet.showScreen(screen);
    }

    /**
     * Re-reads the sound and hint toggles. In play, the level is no longer marked resumable.
     */
    public void resume()
    {
        loadImages(0);
        soundEnabled = (GameScreen.toggles[0] == 0);
        hintsEnabled = (GameScreen.toggles[1] == 0);
        selectedLevel = currentLevel;
        if (phase == 1)
        {
            loadImages(1);
        }
        else
        {
            levelResumable = false;
            loadImages(2);
            redrawNeeded = true;
        }
        timer.start();
        timer.resume();
        paused = false;
    }

    private void abandonLevel()
    {
        timer.stop();
        loadImages(0); // free level-specific images
        // Leaves with the save data cleared.
        screen.setSaveData(null);
        screen.startGame(false);
        midlet.showScreen(screen);
    }

    /**
     * Maps pack two cells per byte, row-major. A cell's index is row*10+col, its byte is half of
     * that, and an even column uses the high nibble. Example: row 1, col 3 is index 13, byte 6,
     * low nibble. A row takes 5 bytes, so a map needs 35.
     */
    private void loadLevel(final byte slot)
    {
        levelData = SettingsStore.levelMaps[slot];
        for (byte row = 0; row < 7; row++)
        {
            for (byte col = 0; col < 10; col++)
            {
                // Every cell starts colorless; colors come from spawnCells once the opening timer
                // fill completes.
                matchMask[row][col] = 0;
                cellState[row][col] = 0;
                final int byteIndex = (row * 10 + col) >> 1;
                int rawVal;
                if ((col & 1) == 0)
                {
                    // High nibble = even column
                    rawVal = (levelData[byteIndex] & 0xF0) >> 4;
                }
                else
                {
                    // Low nibble = odd column
                    rawVal = levelData[byteIndex] & 0xF;
                }
                // Values 0..3 set the kind; any other nibble leaves cellKind as it was before.
                // Value 3 also places the cursor. If several appear, the last in scan order wins;
                // with none, the cursor keeps its old position.
                switch (rawVal)
                {
                    case 0:
                        cellKind[row][col] = kindEmpty;
                        break;
                    case 1:
                        cellKind[row][col] = kindSingle;
                        break;
                    case 2:
                        cellKind[row][col] = kindDouble;
                        break;
                    case 3:
                        // normal cell that also holds the cursor start
                        cellKind[row][col] = kindSingle;
                        cursorCol = col;
                        cursorRow = row;
                        break;
                    default:
                        break;
                }
            }
        }
    }

    // ======================== MATH HELPERS ========================

    private int abs(final int x)
    { return (x < 0) ? -x : x; }

    private int sign(final int x) { return (x > 0) ? 1 : (x < 0) ? -1 : 0; }

    // ======================== EFFECTS ========================

    private void addDelayEffect()
    {
        // Once 140 records are in use, the new effect is dropped without notice.
        if (effectCount >= maxEffects)
            return;
        effects[effectCount][0] = 1; // timer fill
        effects[effectCount][1] = 0;
        effectCount++;
    }

    private void addFallEffect(final byte kind, final int targetY,
                               final int colX, final int startY, final int endY)
    {
        if (effectCount >= maxEffects)
            return;
        effects[effectCount][0] = 2;
        effects[effectCount][1] = (short) kind;
        effects[effectCount][2] = (short) targetY;
        effects[effectCount][3] = (short) colX;
        effects[effectCount][4] = (short) startY;
        effects[effectCount][5] = (short) endY;
        effectCount++;
    }

    private void addSwapEffect(final byte color1, final byte color2, final int dx, final int dy,
                               final int line, final int from, final int to, final int bounce)
    {
        if (effectCount >= maxEffects)
            return;
        effects[effectCount][0] = 3;
        effects[effectCount][1] = (short) color1;
        effects[effectCount][2] = (short) color2;
        effects[effectCount][3] = (short) dx;
        effects[effectCount][4] = (short) dy;
        effects[effectCount][5] = (short) line;
        effects[effectCount][6] = (short) from;
        effects[effectCount][7] = (short) to;
        effects[effectCount][8] = (short) bounce;
        effects[effectCount][9] = 0; // step counter
        effectCount++;
    }

    private void addMatchEffect(final byte color, final int row, final int col)
    {
        if (effectCount >= maxEffects)
            return;
        effects[effectCount][0] = 4;
        effects[effectCount][1] = (short) color;
        effects[effectCount][2] = (short) row;
        effects[effectCount][3] = (short) col;
        effects[effectCount][4] = 0; // step counter
        effectCount++;
    }

    private void addWipeEffect()
    {
        if (effectCount >= maxEffects)
            return;
        effects[effectCount][0] = 5;
        effects[effectCount][1] = 0; // step counter
        effectCount++;
    }

    // ======================== MATCH DETECTION ========================

    private byte cellColorAt(final int col, final int row)
    { return (byte) (cellState[row][col] & 0x7); }

    /**
     * True when the cell is in a run of three equal colors in any of the six placements that
     * contain it. A longer run always contains such a three. Colors compare by the low 3 bits, so
     * the +8 and +16 flags never block a match, and color 0 never equals a colored cell.
     */
    private boolean isPartOfRun(final int col, final int row)
    {
        // Horizontal run centered on the cell
        if (col - 1 >= 0 && col + 1 < 10
                && cellColorAt(col - 1, row) == cellColorAt(col, row)
                && cellColorAt(col, row) == cellColorAt(col + 1, row))
            return true;
        // Vertical run centered on the cell
        if (row - 1 >= 0 && row + 1 < 7
                && cellColorAt(col, row - 1) == cellColorAt(col, row)
                && cellColorAt(col, row) == cellColorAt(col, row + 1))
            return true;
        // Horizontal run ending at the cell
        if (col - 2 >= 0
                && cellColorAt(col - 2, row) == cellColorAt(col, row)
                && cellColorAt(col - 1, row) == cellColorAt(col, row))
            return true;
        // Horizontal run starting at the cell
        if (col + 2 < 10
                && cellColorAt(col, row) == cellColorAt(col + 1, row)
                && cellColorAt(col, row) == cellColorAt(col + 2, row))
            return true;
        // Vertical run ending at the cell
        if (row - 2 >= 0
                && cellColorAt(col, row - 2) == cellColorAt(col, row)
                && cellColorAt(col, row - 1) == cellColorAt(col, row))
            return true;
        // Vertical run starting at the cell
        if (row + 2 < 7
                && cellColorAt(col, row) == cellColorAt(col, row + 1)
                && cellColorAt(col, row) == cellColorAt(col, row + 2))
            return true;
        return false;
    }

    // ======================== REFILL ========================

    private boolean spawnCells(final boolean retryOnMatch)
    {
        // Gives a color to every board cell that has none, scanning each column bottom-up. With
        // retryOnMatch, each new color is re-rolled until the cell forms no run. Cells not yet
        // filled read as color 0 and cannot match, so only colored neighbours count. Returns
        // whether any cell was filled.
        boolean spawned = false;
        final int[] yOffset = new int[10]; // pixel Y entry offset per column
        for (int col = 0; col < 10; col++)
        {
            // During a refill, each column's new cells start above the board one pitch apart: the
            // lowest at -16, the next at -32, and so on, so they arrive in order.
            if (phase != 7)
                yOffset[col] = -16;
            for (int row = 6; row >= 0; row--)
            {
                if (cellKind[row][col] != kindEmpty && cellState[row][col] == 0)
                {
                    spawned = true;
                    if (retryOnMatch)
                    {
                        // Generate until the new cell is NOT part of a match
                        do
                        {
                            final int newColor = abs(random.nextInt()) % 5 + 1;
                            if (cellKind[row][col] == kindDouble)
                                cellState[row][col] = (byte) (newColor + 8 + 16);
                            else
                                cellState[row][col] = (byte) (newColor + 16);
                        }
                        while (isPartOfRun(col, row));
                    }
                    else
                    {
                        final int newColor = abs(random.nextInt()) % 5 + 1;
                        if (cellKind[row][col] == kindDouble)
                            cellState[row][col] = (byte) (newColor + 8 + 16);
                        else
                            cellState[row][col] = (byte) (newColor + 16);
                    }
                    // On the first fill the start height is twice the mirrored row position. Row 6
                    // starts at -rowY[0]*2 = -108 and row 0 at -rowY[6]*2 = -300, so lower cells
                    // land first.
                    if (phase == 7)
                        yOffset[col] = -rowY[6 - row] * 2;
                    // The effect gets the color without the +16. fx[2] and fx[3] are row and
                    // column indexes, not pixels, because the effect uses them to clear the flag
                    // and to look up columnX.
                    addFallEffect((byte) (cellState[row][col] - 16),
                            row, col, yOffset[col], rowY[row]);
                    if (phase != 7)
                        yOffset[col] -= 16;
                }
            }
        }
        return spawned;
    }

    // ======================== MATCH RESOLUTION ========================

    private boolean markTriple(final int col0, final int row0,
                               final int col1, final int row1,
                               final int col2, final int row2)
    {
        if (cellKind[row0][col0] < kindEmpty
                || cellKind[row1][col1] < kindEmpty
                || cellKind[row2][col2] < kindEmpty)
            return false;
        matchMask[row0][col0] = markMatched;
        matchMask[row1][col1] = markMatched;
        matchMask[row2][col2] = markMatched;
        return true;
    }

    /**
     * All six placements are tested without stopping at the first hit, so T and L shapes and 4- or
     * 5-long runs get every cell marked.
     */
    private boolean checkMatchAt(final int col, final int row)
    {
        boolean found = false;
        // Horizontal run centered on the cell
        if (col - 1 >= 0 && col + 1 < 10
                && cellColorAt(col - 1, row) == cellColorAt(col, row)
                && cellColorAt(col, row) == cellColorAt(col + 1, row)
                && markTriple(col - 1, row, col, row, col + 1, row))
            found = true;
        // Vertical run centered on the cell
        if (row - 1 >= 0 && row + 1 < 7
                && cellColorAt(col, row - 1) == cellColorAt(col, row)
                && cellColorAt(col, row) == cellColorAt(col, row + 1)
                && markTriple(col, row - 1, col, row, col, row + 1))
            found = true;
        // Horizontal run ending at the cell
        if (col - 2 >= 0
                && cellColorAt(col - 2, row) == cellColorAt(col, row)
                && cellColorAt(col - 1, row) == cellColorAt(col, row)
                && markTriple(col - 2, row, col - 1, row, col, row))
            found = true;
        // Horizontal run starting at the cell
        if (col + 2 < 10
                && cellColorAt(col, row) == cellColorAt(col + 1, row)
                && cellColorAt(col, row) == cellColorAt(col + 2, row)
                && markTriple(col + 2, row, col + 1, row, col, row))
            found = true;
        // Vertical run ending at the cell
        if (row - 2 >= 0
                && cellColorAt(col, row - 2) == cellColorAt(col, row)
                && cellColorAt(col, row - 1) == cellColorAt(col, row)
                && markTriple(col, row - 2, col, row - 1, col, row))
            found = true;
        // Vertical run starting at the cell
        if (row + 2 < 7
                && cellColorAt(col, row) == cellColorAt(col, row + 1)
                && cellColorAt(col, row) == cellColorAt(col, row + 2)
                && markTriple(col, row + 2, col, row + 1, col, row))
            found = true;
        return found;
    }

    /**
     * Moves the colored cells above the lowest colorless board cell down to close the gap, each
     * with a fall effect and +16. The shift stops at the first kindEmpty cell above. Example: with
     * a gap at row 5, a color at row 4, none at row 3 and a color at row 2, row 4 moves to 5 and
     * row 2 to 4, leaving rows 2 and 3 for the refill.
     */
    private void dropColumn(final int col)
    {
        // Find the lowest empty cell in this column
        int emptyRow = -1;
        for (int row = 6; row >= 0; row--)
        {
            if (cellKind[row][col] == kindEmpty || cellState[row][col] != 0)
                continue;
            emptyRow = row;
            break;
        }
        if (emptyRow < 0)
            return;

        // Shift everything above down into the empty slot
        int fillRow = emptyRow;
        for (int srcRow = emptyRow - 1; srcRow >= 0 && cellKind[srcRow][col] != kindEmpty; srcRow--)
        {
            if (cellState[srcRow][col] <= 0)
                continue;
            addFallEffect(cellState[srcRow][col],
                    fillRow, col, rowY[srcRow], rowY[fillRow]);
            cellState[fillRow][col] = (byte) (cellState[srcRow][col] + 16);
            cellState[srcRow][col] = 0;
            fillRow--;
        }
    }

    /**
     * Runs only when no effect is running. It marks every run on the board. Then double cells lose
     * their +8 and stay in place as normal cells, while normal cells get a removal effect. Columns
     * fall only when nothing was removed, because removal effects must clear the cells first.
     * levelComplete is set once no kindSingle or kindDouble cell is counted.
     */
    private void resolveMatches()
    {
        // Detect matches across the entire field
        int cellsToClear = 0;
        matchCount = 0;
        for (int row = 0; row < 7; row++)
        {
            for (int col = 0; col < 10; col++)
            {
                if (cellKind[row][col] == kindSingle || cellKind[row][col] == kindDouble)
                    cellsToClear++;
                if (cellKind[row][col] != kindEmpty && cellState[row][col] > 0)
                    checkMatchAt(col, row);
            }
        }

        // If no cells remain to be cleared, the level is complete
        if (cellsToClear == 0)
            levelComplete = true;

        // Process the match mask
        int removeCount = 0;
        for (int col = 0; col < 10; col++)
        {
            for (int row = 0; row < 7; row++)
            {
                if (matchMask[row][col] != markMatched)
                    continue;
                if (cellKind[row][col] == kindDouble)
                {
                    // Double cells: downgrade to a normal cell, award 2 points
                    cellKind[row][col] = kindSingle;
                    // Subtracting 8 clears the double flag and keeps the color. Its mark is
                    // cleared here, while removed cells keep markMatched until their removal effect
                    // clears it.
                    cellState[row][col] -= 8;
                    matchCount += 2;
                    matchMask[row][col] = markNone;
                }
                else
                {
                    // Normal cells: remove them, award 1 point each
                    addMatchEffect(cellState[row][col], row, col);
                    removeCount++;
                    matchCount++;
                }
            }
        }
        if (matchCount > 0)
            playTrack(2); // play match sound
        // If nothing was removed, let the cells fall into the gaps
        if (removeCount == 0)
        {
            for (int col = 0; col < 10; col++)
                dropColumn(col);
            return;
        }
    }

    // ======================== LEVEL SELECT SCREEN ========================

    private void paintLevelSelect(final Graphics g)
    {
        g.drawImage(GameScreen.menuBackground, 0, 0, 0);
        // Four cards per page, and the page is bits 2-3 of the 0-based level plus 1. Level 7:
        // offset 6 = 0110b, & 1100b = 0100b, >> 2 = 1, so page 2. Levels 1..12 give pages 1..3.
        page = ((selectedLevel - 1 & 0xc) >> 2) + 1;
        for (int row = 0; row < 2; row++)
        {
            for (int col = 0; col < 2; col++)
            {
                // Cards are 65 px with an 8 px gap, so x is 29 or 102 and y is 47 or 120.
                final int mapX = 29 + col * 65 + col * 8;
                final int mapY = 47 + row * 65 + row * 8;
                final int levelNum = (page - 1) * 4 + (row * 2 + col) + 1;
                // savedLevel is one past the highest completed level. Cards above it are locked,
                // and cards below it get the star.
                if (levelNum > SettingsStore.savedLevel)
                    GameCanvas.drawFrame(g, levelButtonImage, mapX, mapY, SettingsStore.lockedFrame);
                else
                {
                    GameCanvas.drawFrame(g, levelButtonImage, mapX, mapY, buttonRects[levelNum - 1]);
                    if (SettingsStore.savedLevel - levelNum > 0)
                        GameCanvas.drawFrame(g, levelButtonImage, mapX + 35, mapY + 37, SettingsStore.starFrame);
                }
                if (levelNum == currentLevel && levelResumable)
                    GameCanvas.drawFrame(g, levelButtonImage, mapX + 6, mapY + 21, SettingsStore.selectFrame);
            }
        }
        int selectedLevelOffset = selectedLevel - 1;
        // cardCol is the selected card's column (bit 0) and cardRow its row (bit 1) within the
        // page. Level 7 (offset 6) is column 0, row 1.
        int cardCol = selectedLevelOffset & 1;
        int cardRow = (selectedLevelOffset & 2) >> 1;
        GameCanvas.drawFrame(g, levelButtonImage, 29 + cardCol * 65 + cardCol * 8,
                47 + cardRow * 65 + cardRow * 8, SettingsStore.cursorFrame);
        if (selectedLevel == currentLevel && levelResumable)
        {
            GameCanvas.drawFrame(g, hudImage, 1, 209, SettingsStore.leftArrowFrame);
            GameCanvas.drawFrame(g, hudImage, 158, 209, SettingsStore.rightArrowFrame);
        }
        else
            GameCanvas.drawFrame(g, hudImage, 162, 208, SettingsStore.backButtonFrame);
        if (page > 1)
            GameCanvas.drawFrame(g, levelButtonImage, 85, 18, SettingsStore.prevArrowFrames[frameCount % 3]);
        if (page < 3)
            GameCanvas.drawFrame(g, levelButtonImage, 85, 196, SettingsStore.nextArrowFrames[frameCount % 3]);
    }

    // ======================== TIMER BAR ========================

    private void paintProgressBar(final Graphics g)
    {
        g.setColor(0);
        g.setClip(8, 190, 190, 196);
        g.drawRect(8, 190, 181, 5);
        GameCanvas.drawFrame(g, boardImage, 9, 191, SettingsStore.progressBackground);
        // The bar width is timeLeft / (levelTime / fullWidth), with progressFill[2] as the full
        // width. Example: a 90000 level time and a width of 180 give 500 per pixel, so 45000 left
        // draws 90 px. A negative value draws only the empty frame.
        if (timer.getTimeLeft() >= 0)
        {
            final short barWidth = (short) (timer.getTimeLeft()
                    / (SettingsStore.levelTimes[currentLevel - 1] / SettingsStore.progressFill[2]));
            final short[] barFrame = {SettingsStore.progressFill[0], SettingsStore.progressFill[1],
                    barWidth, SettingsStore.progressFill[3]};
            GameCanvas.drawFrame(g, boardImage, 9, 191, barFrame);
        }
    }

    // ======================== PLAY BOARD ========================

    private void paintBoard(final Graphics g)
    {
        // Values 1..15 are settled cells, drawn by kind and color including +8. Colorless cells
        // and cells at 16 or more are drawn by kind only; their effect draws the moving color on
        // top.
        for (int row = 0; row < 7; row++)
        {
            for (int col = 0; col < 10; col++)
            {
                if (cellKind[row][col] == kindEmpty)
                    continue;
                // Settled cells are drawn by color, others by kind only
                if (cellState[row][col] > 0 && cellState[row][col] < 16)
                {
                    GameCanvas.drawFrame(g, boardImage,
                            columnX[col], rowY[row],
                            SettingsStore.cellFrames[cellKind[row][col]][cellState[row][col]]);
                }
                else
                {
                    GameCanvas.drawFrame(g, boardImage,
                            columnX[col], rowY[row],
                            SettingsStore.kindFrames[cellKind[row][col]]);
                }
            }
        }
        redrawNeeded = false;
    }

    // ======================== TRANSITION BAR ========================

    public boolean paintBars(final Graphics g, final Image background,
                             final Image picture, final int step,
                             final int barCount)
    {
        // Reveals the level picture over the board snapshot in barCount bands, each 176/barCount
        // px tall; with 11 bands that is 16 px. Bar i gains 1 px per tick from tick i+1 up to the
        // band height. The last band (i=10) is full at step 27, and step 28 draws the plain
        // picture and returns false.
        final int bandHeight = 176 / barCount;
        if (step > bandHeight + barCount)
        {
            // Animation complete, show the final frame
            g.drawImage(picture, 23, 22, 0);
            return false;
        }
        // Draw each bar with incrementally growing source area
        g.drawImage(background, 0, 0, 0);
        final int[] bandHeights = new int[barCount];
        // Every tick is replayed from 0 on each call, so the band heights depend only on step and
        // need no stored state.
        for (int tick = 0; tick < step; tick++)
        {
            int activeBars = tick;
            if (activeBars > barCount)
                activeBars = barCount;
            for (int i = 0; i < activeBars; i++)
            {
                bandHeights[i]++;
                if (bandHeights[i] > bandHeight)
                    bandHeights[i] = bandHeight;
            }
        }
        for (int i = 0; i < barCount; i++)
        {
            // Skip bars still at 0 height (nothing to draw)
            if (bandHeights[i] == 0) continue;
            // Band i of the picture (y = i*16, 132 wide, bandHeights[i] tall) is drawn at
            // y = i*16+22, matching the picture's final place at (23, 22).
            final short[] barFrame = {0, (short) (i * bandHeight),
                    132, (short) bandHeights[i]};
            GameCanvas.drawFrame(g, picture, 23, i * bandHeight + 16 + 6,
                    barFrame);
        }
        return true;
    }

    // ======================== EFFECTS RUNNER ========================

    private void runEffects(final Graphics g)
    {
        if (effectCount == 0) return;

        boolean allFinished = true;

        // Iterate all effects, track if all are complete
        for (int i = 0; i < effectCount; i++)
        {
            // Slots are never compacted. A finished record only gets type 0, and effectCount
            // returns to 0 only when all are finished.
            if (effects[i][0] == 0) continue; // inactive slot

            allFinished = false; // something is still animating
            final short[] fx = effects[i];

            switch (fx[0])
            {
                // Counts the timer up from 0 to the level time, growing faster as fx[1] steps
                // through fillSteps. The index is capped at 9, so 10 entries are read.
                case 1:
                    // fill the timer, then fill the board
                    timer.setTimeLeft(timer.getTimeLeft()
                            + SettingsStore.levelTimes[currentLevel - 1] / 180 * SettingsStore.fillSteps[fx[1]]);
                    fx[1]++;
                    if (fx[1] > 9)
                        fx[1] = 9;
                    if (timer.getTimeLeft() < SettingsStore.levelTimes[currentLevel - 1])
                        break;
                    fx[0] = 0;
                    // phase 7 is set only around this call, so the first fill gets the tall
                    // staggered start heights, and the retry keeps the fresh board free of
                    // ready-made runs. The time left is then pinned to the exact level time because
                    // the last step may overshoot it.
                    phase = 7;
                    spawnCells(true);
                    timer.setTimeLeft(SettingsStore.levelTimes[currentLevel - 1]);
                    timer.resume();
                    phase = 2;
                    break;

                case 2:
                    // drop-in animation (cell falls from above)
                    fx[4] += SettingsStore.animSpeeds[animStep];
                    // animStep climbs by one per frame up to 4 and is reset only when every effect
                    // has finished, so a batch of falling cells starts slow and speeds up.
                    // animSpeeds must hold at least 5 entries. A cell stops exactly on its row
                    // position fx[5], and only then loses its +16.
                    if (fx[4] >= fx[5])
                    {
                        fx[0] = 0;
                        fx[4] = fx[5];
                        cellState[fx[2]][fx[3]] -= 16;
                    }
                    if (fx[4] > -16)
                        GameCanvas.drawFrame(g, boardImage, columnX[fx[3]], fx[4], SettingsStore.cellFrames[0][fx[1]]);
                    break;

                case 3:
                    // swap two cells (horizontal or vertical slide)
                    fx[9] += 3; // advance animation step
                    // The step moves 3 px per frame and is capped at one cell pitch, so each slide
                    // is drawn at offsets 3, 6, 9, 12, 15 and 16.
                    if (fx[9] >= 16)
                    {
                        fx[9] = 16;
                        // A bounce, from a swap that made no run, swaps the drawn colors and
                        // restarts the slide from 0, so each color slides back to where it came
                        // from. cellState already holds the original colors.
                        if (fx[8] > 0)
                        {
                            // first half done, swap colors and slide back
                            playTrack(1);
                            fx[8] = 0;
                            final short tmp = fx[1];
                            fx[1] = fx[2];
                            fx[2] = tmp;
                            fx[9] = 0;
                        }
                        else
                        {
                            // animation complete, clear state
                            fx[0] = 0;
                            // fx[4] is dy. When it is 0, fx[5] is the row and fx[6]/fx[7] are
                            // columns; otherwise fx[5] is the column and fx[6]/fx[7] are rows.
                            // Both cells lose the +16 set in trySwap only here.
                            if (fx[4] == 0)
                            { // horizontal
                                cellState[fx[5]][fx[6]] -= 16;
                                cellState[fx[5]][fx[7]] -= 16;
                            }
                            else
                            { // vertical
                                cellState[fx[6]][fx[5]] -= 16;
                                cellState[fx[7]][fx[5]] -= 16;
                            }
                        }
                    }
                    if (fx[4] == 0) // horizontal swap
                    {
                        GameCanvas.drawFrame(g, boardImage, columnX[fx[6]] + fx[9] * fx[3], rowY[fx[5]],
                                SettingsStore.cellFrames[0][fx[1]]);
                        GameCanvas.drawFrame(g, boardImage, columnX[fx[7]] - fx[9] * fx[3], rowY[fx[5]],
                                SettingsStore.cellFrames[0][fx[2]]);
                        break;
                    }
                    // vertical swap
                    GameCanvas.drawFrame(g, boardImage, columnX[fx[5]], rowY[fx[6]] + fx[9] * fx[4],
                            SettingsStore.cellFrames[0][fx[1]]);
                    GameCanvas.drawFrame(g, boardImage, columnX[fx[5]], rowY[fx[7]] - fx[9] * fx[4],
                            SettingsStore.cellFrames[0][fx[2]]);
                    break;

                // Two frames. On the first, the cell becomes kindCleared with no color and its mark
                // is dropped, so it is neither matched again nor counted as a cell still to clear.
                // The second frame only draws the second removal image.
                case 4:
                    // matched cell removal
                    if (fx[4] == 0)
                    {
                        GameCanvas.drawFrame(g, boardImage, columnX[fx[3]], rowY[fx[2]],
                                SettingsStore.cellFrames[0][fx[1]]);
                        GameCanvas.drawFrame(g, boardImage, columnX[fx[3]], rowY[fx[2]],
                                SettingsStore.clearFrames[0]);
                        cellKind[fx[2]][fx[3]] = kindCleared;
                        cellState[fx[2]][fx[3]] = 0;
                        matchMask[fx[2]][fx[3]] = markNone;
                    }
                    else
                        GameCanvas.drawFrame(g, boardImage, columnX[fx[3]], rowY[fx[2]],
                                SettingsStore.clearFrames[1]);
                    fx[4]++;
                    if (fx[4] > 1)
                        fx[0] = 0;
                    break;

                case 5:
                    if (!paintBars(g, transitionImage, levelMapImage, fx[1]++, 11))
                    {
                        fx[0] = 0;
                        transitionImage = null;
                    }
                    break;

                default:
                    break;
            }
        }
        // advance global animation step
        if (animStep < 4)
            animStep++;
        // When all effects are done, resolve matches and refill
        if (allFinished)
        {
            // An effect that ends in this frame still counted as running above, so a finished
            // batch is only resolved on the next frame. resolveMatches may start removal or fall
            // effects, and the board is refilled only when it starts none. The loop therefore goes
            // removal, fall, refill, resolve until a pass adds nothing; after that runEffects
            // returns at the top until a swap or level start adds an effect.
            effectCount = 0;
            animStep = 0;
            resolveMatches();
            if (effectCount == 0)
                spawnCells(false);
        }
    }

    // ======================== LEVEL PLAY SCREEN ========================

    private void paintGame(final Graphics g)
    {
        // Board and effects are repainted only when flagged or while effects run. The timer bar,
        // selection and cursor are drawn every frame.
        if (redrawNeeded || effectCount != 0)
        {
            g.drawImage(GameScreen.menuBackground, 0, 0, 0);
            paintBoard(g);
            runEffects(g);
        }
        // progress timer bar
        paintProgressBar(g);
        // highlight of the first selected cell
        if (dragState > 0)
        {
            GameCanvas.drawFrame(g, boardImage, columnX[dragFromCol], rowY[dragFromRow],
                    SettingsStore.dragFrames[2 - frameCount % 3]);
        }
        // cursor cell
        GameCanvas.drawFrame(g, boardImage, columnX[cursorCol], rowY[cursorRow],
                SettingsStore.cursorFrames[frameCount % 3]);
        GameCanvas.drawFrame(g, hudImage, 162, 208,
                SettingsStore.backButtonFrame);
    }

    private void paintState(final Graphics g)
    {
        // ======== STATE 1: Level Select Menu ========
        if (phase == 1)
            paintLevelSelect(g);
        // ======== STATE 2: Active Gameplay ========
        else if (phase == 2)
        {
            // The warning below sounds every 10th frame while the time left is above 0 and at most
            // 12000.
            paintGame(g);
            // Warning sound while little time is left
            if (timer.getTimeLeft() > 0 && timer.getTimeLeft() <= 12000 && frameCount % 10 == 0)
                playTrack(5);
            // Check if level completed
            if (levelComplete)
            {
                // Wait for all effects to finish before showing win
                busy = true;
                // The win screen waits until every effect, including cascades from the last match,
                // has finished.
                if (effectCount != 0)
                    return;
                busy = false;
                playTrack(3); // win sound
                redrawNeeded = true;
                // Capture board as transition animation source
                transitionImage = Image.createImage(176, 220);
                paintGame(transitionImage.getGraphics());
                // Unlock next level if this was the newest one
                if ((SettingsStore.savedLevel <= 12) && (currentLevel == SettingsStore.savedLevel))
                    SettingsStore.savedLevel++;
                // Free level resources, compose the level picture
                loadImages(0);
                // Stage 0 has just dropped the board and menu images, which makes room for the
                // 132x176 picture.
                loadImages(3);
                // Start the wipe animation
                addWipeEffect();
                phase = 3;
            }
            // Time ran out -> level failed
            else if (timer.getTimeLeft() < 0)
            {
                phase = 5;
                playTrack(4); // time-up sound
                timeRemaining = SettingsStore.timeOutPause;
                lastTickTime = System.currentTimeMillis();
            }
        }
        // ======== STATE 3: Level Completed (playing effects) ========
        else if (phase == 3)
        {
            busy = true;
            runEffects(g);
            if (effectCount != 0)
                return;
            busy = false;
            g.drawImage(levelMapImage, 23, 22, 0);
            GameCanvas.drawFrame(g, hudImage, 162, 208, SettingsStore.backButtonFrame);
        }
        // ======== STATE 4: Level picture ========
        else if (phase == 4)
        {
            g.drawImage(levelMapImage, 23, 22, 0);
            GameCanvas.drawFrame(g, hudImage, 1, 209, SettingsStore.rightArrowFrame);
            GameCanvas.drawFrame(g, hudImage, 162, 208, SettingsStore.backButtonFrame);
        }
        // ======== STATE 5: Time Out (level failed) ========
        else if (phase == 5)
        {
            // The time-up pause only runs with sound on; otherwise the menu returns on the first
            // time-up frame.
            if (soundEnabled)
            {
                busy = true;
                redrawNeeded = true;
                paintGame(g);
                GameCanvas.drawFrame(g, hudImage, 162, 208, SettingsStore.backButtonFrame);
                // Keep showing the board until the pause has run out
                timeRemaining -= abs((int) (System.currentTimeMillis() - lastTickTime));
                // Elapsed time is taken as an absolute value, so a clock stepping backwards still
                // counts down.
                if (timeRemaining >= 0L)
                {
                    lastTickTime = System.currentTimeMillis();
                    return;
                }
                busy = false;
            }
            // Return to level select
            timer.pause();
            loadImages(0);
            loadImages(1);
            // A failed level can no longer be resumed from the menu.
            levelResumable = false;
            phase = 1;
        }
    }

    // ====================== DRAW CONTENT ======================

    public void drawContent(final Graphics g)
    {
        if (paused)
            return;
        // keyPressed ignores keys while busy, which each paint clears and a state waiting on its
        // effects sets again.
        busy = false;
        try
        {
            // Painting exceptions are swallowed, so frameCount still advances and later frames
            // run.
            paintState(g);
        }
        catch (Exception ex)
        {
        }
        frameCount++;
    }

    // ======================== INPUT ========================

    private void startLevel()
    {
        // Restarts currentLevel from its map, in progress or not. The timer is stopped while
        // images are swapped. A time left of 0 lets the opening effect count the bar up from empty,
        // and resetting effectCount drops leftover effects.
        timer.stop();
        loadImages(0);
        loadImages(2);
        levelResumable = false;
        redrawNeeded = true;
        levelComplete = false;
        frameCount = 1;
        dragState = 0;
        effectCount = 0;
        // Maps are 0-based, levels 1-based.
        loadLevel((byte) (currentLevel - 1));
        phase = 2;
        timer.setTimeLeft(0);
        // Show opening animation
        addDelayEffect();
        timer.start();
    }

    private void trySwap()
    {
        // --- Level select state ---
        if (phase == 1)
        {
            if (selectedLevel > SettingsStore.savedLevel)
                return;
            if (selectedLevel == currentLevel && levelResumable)
            {
                // Re-selecting the already-loaded level: resume
                timer.stop();
                // phase is set before resume() so that it loads the board images rather than the
                // menu ones.
                phase = 2;
                resume();
                return;
            }
            // Select a new level
            currentLevel = selectedLevel;
            // A level below savedLevel is already completed, so its picture is shown first; SELECT
            // there plays it again.
            if (SettingsStore.savedLevel - selectedLevel > 0)
            {
                // Completed level: show its picture
                levelResumable = false;
                timer.stop();
                loadImages(0);
                loadImages(3);
                phase = 4;
                timer.start();
                return;
            }
            // Uncompleted level: start playing
            startLevel();
            return;
        }
        // --- Level picture state: start the level ---
        if (phase == 4)
        {
            startLevel();
            return;
        }
        // --- Gameplay state ---
        if (phase != 2)
            return;
        // First selection: mark source cell
        if (dragState == 0)
        {
            // Can't select empty cells, double cells or cells without a color
            if (cellKind[cursorRow][cursorCol] == kindEmpty
                    || cellKind[cursorRow][cursorCol] == kindDouble
                    || cellState[cursorRow][cursorCol] == 0)
                return;
            // Double and colorless cells cannot be picked, so a double cell is never moved by a
            // swap.
            dragFromCol = cursorCol;
            dragFromRow = cursorRow;
            dragState = 1; // now waiting for target
            redrawNeeded = true;
        }
        else if (dragState == 1)
        {
            // Second selection: validate and perform swap
            if (cellKind[cursorRow][cursorCol] == kindEmpty
                    || cellKind[cursorRow][cursorCol] == kindDouble
                    || cellState[cursorRow][cursorCol] == 0)
            {
                dragState = 0;
                redrawNeeded = true;
                return;
            }
            // Must be adjacent (not diagonal)
            if (abs(cursorCol - dragFromCol) > 1
                    || abs(cursorRow - dragFromRow) > 1
                    || (abs(cursorCol - dragFromCol) == 1 && abs(cursorRow - dragFromRow) == 1)
                    || (cursorCol == dragFromCol && cursorRow == dragFromRow)
                    || effectCount > 0)
            {
                // Invalid: restart selection at current position
                dragFromCol = cursorCol;
                dragFromRow = cursorRow;
                dragState = 1;
                redrawNeeded = true;
                return;
            }
            // Only orthogonal neighbours reach here, with no effect running, so dx and dy form one
            // unit step.
            dragState = 0;
            dragToCol = cursorCol;
            dragToRow = cursorRow;
            final int dx = sign(dragToCol - dragFromCol);
            final int dy = sign(dragToRow - dragFromRow);
            // Swap the colors of the two cells
            final byte color1 = cellState[dragFromRow][dragFromCol];
            // The swap is tried on the board itself and reverted when neither cell joins a run, so
            // a bounce leaves the original colors in place.
            final byte color2 = cellState[dragToRow][dragToCol];
            cellState[dragFromRow][dragFromCol] = color2;
            cellState[dragToRow][dragToCol] = color1;
            // Check if swap creates a match
            if (!isPartOfRun(dragFromCol, dragFromRow)
                    && !isPartOfRun(dragToCol, dragToRow))
            {
                // No match: swap back and play the slide-and-return animation
                cellState[dragFromRow][dragFromCol] = color1;
                cellState[dragToRow][dragToCol] = color2;
                // +16 hands both cells to the swap effect, which removes it when the slide ends.
                cellState[dragFromRow][dragFromCol] += 16;
                cellState[dragToRow][dragToCol] += 16;
                // For a horizontal swap the line is the row and from/to are columns; for a
                // vertical one the line is the column and from/to are rows, matching how
                // runEffects reads fx[5..7].
                if (dy == 0)
                    addSwapEffect(color1, color2, dx, dy,
                            dragFromRow, dragFromCol, dragToCol, 1);
                else
                    addSwapEffect(color1, color2, dx, dy,
                            dragFromCol, dragFromRow, dragToRow, 1);
            }
            else
            {
                // Valid match: play the swap animation
                cellState[dragFromRow][dragFromCol] += 16;
                cellState[dragToRow][dragToCol] += 16;
                if (dy == 0)
                    addSwapEffect(color1, color2, dx, dy,
                            dragFromRow, dragFromCol, dragToCol, 0);
                else
                    addSwapEffect(color1, color2, dx, dy,
                            dragFromCol, dragFromRow, dragToRow, 0);
            }
        }
    }

    // ======================== KEY HANDLING ========================

    private void handleMenuKey(final int action)
    {
        // Left/right move one card and up/down two, since a page has two cards per row. The result
        // is clamped to 1..12, and the page follows from selectedLevel when drawn.
        switch (action)
        {
            case 1:
                // LEFT: previous level
                selectedLevel--;
                break;
            case 2:
                // RIGHT: next level
                selectedLevel++;
                break;
            case 3:
                // UP: one row back
                selectedLevel -= 2;
                break;
            case 4:
                // DOWN: one row forward
                selectedLevel += 2;
                break;
            case 5:
                // SELECT: open level / confirm selection
                trySwap();
                return;
            case 6:
                // The soft key restarts the level left open from play, while SELECT resumes it.
                // Otherwise it leaves the game screen.
                if (selectedLevel == currentLevel && levelResumable)
                    startLevel();
                else
                    exitLevel(true);
                return;
            default:
                break;
        }
        // Clamp level selection to valid range
        if (selectedLevel < 1)
            selectedLevel = 1;
        if (selectedLevel > 12)
            selectedLevel = 12;
    }

    private void handleSelectKey(final int action)
    {
        if (action == 5)
            trySwap();
        else if (action == 6)
        {
            // Level-complete animation still running: eat input
            if (phase == 3 && effectCount != 0)
                return;
            // Leave to the level menu
            timer.stop();
            loadImages(0);
            loadImages(1);
            // After a win the cursor jumps to the newest unlocked level, capped at 12.
            if (phase == 3 && levelComplete && (SettingsStore.savedLevel <= 12))
            {
                currentLevel = SettingsStore.savedLevel;
                if (currentLevel > 12)
                    currentLevel = 12;
            }
            selectedLevel = currentLevel;
            phase = 1; // menu state
            timer.start();
        }
    }

    /**
     * The cursor only moves onto board cells, so it cannot cross a hole.
     */
    private void handleGameKey(final int action)
    {
        switch (action)
        {
            case 1:
                // LEFT: move cursor left
                if (cursorCol - 1 >= 0
                        && cellKind[cursorRow][cursorCol - 1] != kindEmpty)
                {
                    cursorCol--;
                    redrawNeeded = true;
                }
                break;
            case 2:
                // RIGHT: move cursor right
                if (cursorCol + 1 < 10
                        && cellKind[cursorRow][cursorCol + 1] != kindEmpty)
                {
                    cursorCol++;
                    redrawNeeded = true;
                }
                break;
            case 3:
                // UP: move cursor up
                if (cursorRow - 1 >= 0
                        && cellKind[cursorRow - 1][cursorCol] != kindEmpty)
                {
                    cursorRow--;
                    redrawNeeded = true;
                }
                break;
            case 4:
                // DOWN: move cursor down
                if (cursorRow + 1 < 7
                        && cellKind[cursorRow + 1][cursorCol] != kindEmpty)
                {
                    cursorRow++;
                    redrawNeeded = true;
                }
                break;
            case 5:
                // SELECT: swap/mark cells
                trySwap();
                return;
            case 6:
                // back to level select, level stays resumable
                timer.stop();
                timer.pause();
                loadImages(0);
                loadImages(1);
                levelResumable = true;
                phase = 1; // menu state
                timer.start();
                return;
            default:
                break;
        }
    }

    /**
     * Phase 1 keys go to the menu, phase 2 to play, and every other phase to handleSelectKey.
     */
    public void keyPressed(final int keyCode)
    {
        // Ignore any keys pressed while busy
        if (busy)
            return;
        // Map raw key code to logical action via keyMap lookup table
        int action = 0;
        // The first matching entry wins; codes not in keyMap give action 0 and are ignored.
        for (int i = 0; i < keyMap.length; ++i)
        {
            if (keyMap[i][0] == keyCode)
            {
                action = keyMap[i][1];
                break;
            }
        }
        if (action == 0)
            return;
        // Dispatch to state-specific key handler
        if (phase == 1)
            handleMenuKey(action);
        else if (phase == 2)
            handleGameKey(action);
        else
            handleSelectKey(action);
    }
}
