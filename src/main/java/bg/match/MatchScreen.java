/*
 * Runs a timed match-three board of 7 rows by 10 columns and a 12-level select menu. paintContent
 * does one frame of work per call and keyPressed routes input. gameState decides the work: 1 is
 * level select, 2 is play, 3 wipes to the level picture after a clear, 4 shows the picture of a
 * beaten level and 5 holds the board after time runs out; 7 is set only briefly inside the
 * time-fill effect. Falls, swaps, clears and the wipe go into the shared static effects table,
 * which updateEffects advances each frame. When every entry has finished, updateEffects calls
 * resolveMatches and then dropGems, so a swap leads to clears, settling, refills and cascades
 * until the board is still. A level ends once no normal or double cell is left, each having had a
 * gem cleared from it.
 */
package bg.match;

import game.GameScreen;
import game.gameMIDlet;
import bg.engine.FrameTimer;
import bg.engine.ScreenCanvas;

import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class MatchScreen
  extends ScreenCanvas
{
  private GameScreen screen = null;
  private gameMIDlet midlet = null;
  private FrameTimer timer;
  Random random;
  boolean soundOn = false;
  boolean hintsOn = false;
  /**
   * True after leaving play with back; level select then lets select resume that level and back
   * restart it.
   */
  private boolean levelResumable = false;
  private boolean busy = false;
  /**
   * Forces paintGame to redraw the background and grid; paintGrid clears it, so when no effect
   * runs only the overlay is redrawn each frame.
   */
  private boolean repaintNeeded = true;
  private static final byte ICON_BLANK = 0;
  private static final byte ICON_SPARK = 1;
  private static final byte ICON_STAR = 2;
  private static final byte ICON_BOMB = 3;
  private static final byte ICON_GEM_A = 4;
  private static final byte ICON_GEM_B = 5;
  private static final byte ICON_LOCK = 7;
  private static final byte ANIM_IDLE = 0;
  private static final byte ANIM_HIT = 1;
  private static final byte ANIM_SWAP = 2;
  private static final byte ANIM_FALL = 3;
  private static final byte ANIM_CLEAR = 4;
  private static final byte ANIM_BONUS = 5;
  private static final byte STATE_BLANK = 0;
  private static final byte STATE_ONE = 1;
  private static final byte STATE_TWO = 2;
  private static final byte STATE_THREE = 3;
  private static final byte STATE_FOUR = 4;
  private static final byte STATE_FIVE = 5;
  private static Image gridImage = null;
  private static Image cursorImage = null;
  private static Image spriteImage = null;
  private static Image levelImage = null;
  private static Image transitionImage = null;
  private byte[] levelData;
  /**
   * Level being played or last played, 1-based; selectedLevel is the menu highlight, kept within 1
   * to 12.
   */
  private int level;
  private int selectedLevel;
  /**
   * Set by resolveMatches to 1 per cleared gem and 2 per double cell hit; read only to decide
   * whether the match sound plays.
   */
  private int matchCount;
  private byte gameState = 0;
  private int cursorCol = 0;
  private int cursorRow = 0;
  private int page = 1;
  /**
   * 0 means no gem is picked; 1 means a gem at selCol/selRow is picked and the next select tries
   * to swap it with the cursor cell.
   */
  private int selectStage = 0;
  private int selCol = 0;
  private int selRow = 0;
  private int swapCol = 0;
  private int swapRow = 0;
  /**
   * Pixel origins of the cells, filled by initPositions: x = 4 + 12*col and y = 20 + 12*row.
   */
  private static short[] columnX = new short[10];
  private static short[] rowY = new short[7];
  private static final byte DIR_UP = 0;
  private static final byte DIR_DOWN = 1;
  private static final byte DIR_LEFT = 2;
  private static final byte DIR_RIGHT = 3;
  /**
   * Per-cell kind: 0 is no cell (not drawn, and the cursor can't enter it), 1 is normal, 3 is
   * double, and 2 is a cell whose gem has been cleared.
   */
  private byte[][] gridType = new byte[7][10];
  // low 3 bits: gem colour, +8: double cell, +16: still animating
  private byte[][] gridState = new byte[7][10];
  /**
   * 1 where checkMatchAt found the cell in a line of three; resolveMatches resets it for doubles
   * and the fade effect resets it otherwise.
   */
  private byte[][] marked = new byte[7][10];
  private boolean levelCleared;
  private boolean paused;
  private int frameCount;
  private long lastTime;
  /**
   * Milliseconds left in the state 5 pause, counted down against lastTime.
   */
  private long remainingTime;
  private static final int MAX_EFFECTS = 140;
  /**
   * Entries are not reused one by one; the count returns to 0 only when every entry has finished
   * or when a level starts.
   */
  private static short effectCount = 0;
  // each entry: [0] = effect kind (0 = finished), the rest are its arguments
  private static short[][] effects = new short[MAX_EFFECTS][10];
  /**
   * Index into GameData.animSpeeds; it rises by one per updateEffects call up to 4, so falls speed
   * up, and resets to 0 when all effects finish.
   */
  private byte animFrame = 0;
  /**
   * Source rectangle in gridImage for each level's menu tile, 50 by 50 at x = level*50; for
   * example level 3 (index 2) starts at x 150.
   */
  private short[][] levelRects;
  
  /**
   * Pairs of key code and action: 1 left, 2 right, 3 up, 4 down, 5 select, 6 back.
   */
  public static final int[][] KEY_MAP = { { KEY_NUM4, 1 }, { KEY_NUM6, 2 }, { KEY_NUM2, 3 }, { KEY_NUM8, 4 }, { KEY_LEFT, 1 }, { KEY_RIGHT, 2 }, { KEY_UP, 3 }, { KEY_DOWN, 4 }, { KEY_NUM5, 5 }, { KEY_FIRE, 5 }, { KEY_SOFT_LEFT, 5 }, { KEY_SOFT_RIGHT, 6 } };
  
  /**
   * A settings value of 0 means on, for both sound and hints. saveData[0] sets the unlocked count,
   * and the starting level is capped at 12 because the count can reach 13. The screen opens on
   * level select with only the grid and cursor images loaded.
   */
  public MatchScreen(gameMIDlet m, GameScreen s, byte[] saveData)
  {
    this.screen = s;
    this.midlet = m;
    this.paused = false;
    this.soundOn = (GameScreen.settings[0] == 0);
    this.hintsOn = (GameScreen.settings[1] == 0);
    
    // Five sound players with ids 1 to 5, played through playSound.
    loadPlayer(1, "/1.s", "audio/midi");
    loadPlayer(2, "/2.s", "audio/midi");
    loadPlayer(3, "/3.s", "audio/midi");
    loadPlayer(4, "/4.s", "audio/midi");
    loadPlayer(5, "/5.s", "audio/midi");
    
    this.random = new Random(System.currentTimeMillis());
    initPositions();
    this.levelRects = new short[12][];
    for (int i = 0; i < 12; i++) {
      this.levelRects[i] = new short[] { (short)((i + 1) * 50), 0, 50, 50 };
    }
    if (saveData != null) {
      GameData.unlockedLevels = saveData[0];
    }
    this.page = 1;
    this.cursorCol = 0;
    this.cursorRow = 0;
    loadImages(0);
    loadImages(1);
    this.level = GameData.unlockedLevels;
    if (this.level > 12) {
      this.level = 12;
    }
    this.selectedLevel = this.level;
    this.selectStage = 0;
    this.selCol = 0;
    this.selRow = 0;
    this.swapCol = 0;
    this.swapRow = 0;
    this.gameState = 1;
    this.timer = new FrameTimer(this, 100);
    this.timer.start();
  }
  
  /**
   * Fills the shared position tables in 12-pixel steps: rows at 20, 32, ... 92 and columns at 4,
   * 16, ... 112.
   */
  private void initPositions()
  {
    int y = 20;
    for (int r = 0; r < 7; r++)
    {
      rowY[r] = ((short)y);
      y += 12;
    }
    int x = 4;
    for (int c = 0; c < 10; c++)
    {
      columnX[c] = ((short)x);
      x += 12;
    }
  }
  
  /**
   * Each call handles one set: 0 drops the grid, sprite and level pictures and runs the collector,
   * 1 loads the level-select sprites, 2 the game sprites, and 3 composes the level picture.
   * Callers pass 0 before loading another set, so only one of these images is held at a time.
   * cursorImage is kept once loaded. Any exception is swallowed and leaves that image null.
   */
  private void loadImages(int state)
  {
    try
    {
      if (cursorImage == null) {
        cursorImage = Image.createImage("/c.p");
      }
      switch (state)
      {
      case 0: 
        gridImage = null;
        spriteImage = null;
        levelImage = null;
        
        System.gc();
        return;
      case 1: 
        gridImage = Image.createImage("/g.p");
        return;
      case 2: 
        spriteImage = Image.createImage("/s.p");
        return;
      case 3: 
        // The picture is composed in a mutable 128 by 128 image: the base frame, then the image
        // for this level number, then hint markers and the back button.
        levelImage = Image.createImage(128, 128);
        
        Graphics g = levelImage.getGraphics();
        g.drawImage(Image.createImage("/l.p"), 0, 0, 0);
        System.gc();
        Image picture = Image.createImage("/" + Integer.toString(level) + ".p");
        g.drawImage(picture, 0, 0, 0);
        picture = null;
        
        System.gc();
        // With hints on, each of the level's two anchor pairs draws a marker; a negative x skips
        // that marker.
        if (hintsOn)
        {
          short[] markers = GameData.levelAnchors[(level - 1)];
          if (markers[0] >= 0) {
            drawSprite(g, cursorImage, markers[0], markers[1], GameData.selectFrame);
          }
          if (markers[2] >= 0) {
            drawSprite(g, cursorImage, markers[2], markers[3], GameData.selectFrame);
          }
        }
        drawSprite(g, cursorImage, 114, 116, GameData.backButtonFrame);
        return;
      }
    }
    catch (Exception localException) {}
  }
  
  /**
   * Ids 1 to 5 start the matching player, but only when sound is on; other ids do nothing.
   */
  private void playSound(int id)
  {
    if (!soundOn) {
      return;
    }
    if (id == 1) {
      controlPlayer(1, true);
    } else if (id == 2) {
      controlPlayer(2, true);
    } else if (id == 3) {
      controlPlayer(3, true);
    } else if (id == 4) {
      controlPlayer(4, true);
    } else if (id == 5) {
      controlPlayer(5, true);
    }
  }
  
  /**
   * Pauses, stops the timer, drops images and stores the unlocked count as a one-byte save before
   * showing the GameScreen. restart gets false only when the player is on level select with just
   * level 1 unlocked.
   */
  private void saveAndExit(boolean fromMenu)
  {
    this.paused = true;
    this.timer.stop();
    this.timer.pause();
    loadImages(0);
    byte[] save = new byte[1];
    save[0] = GameData.unlockedLevels;
    
    this.screen.setSavedData(save);
    
    if ((this.gameState == 1) && (GameData.unlockedLevels == 1)) {
      this.screen.restart(false);
    } else {
      this.screen.restart(true);
    }
    this.midlet.showScreen(this.screen);
  }
  
  /**
   * Re-reads both settings and reloads the images for the current state; in play it also makes the
   * level non-resumable and forces a full redraw before the timer starts and resumes.
   */
  public void resume()
  {
    loadImages(0);
    this.soundOn = (GameScreen.settings[0] == 0);
    this.hintsOn = (GameScreen.settings[1] == 0);
    this.selectedLevel = this.level;
    if (this.gameState == 1) {
      loadImages(1);
    } else {
      this.levelResumable = false;
      loadImages(2);
      this.repaintNeeded = true;
    }
    this.timer.start();
    this.timer.resume();
    this.paused = false;
  }
  
  private void quitToMenu()
  {
    this.timer.stop();
    loadImages(0);
    this.screen.setSavedData(null);
    this.screen.restart(false);
    this.midlet.showScreen(this.screen);
  }
  
  /**
   * Unpacks 70 cells, row by row, from nibbles packed two per byte with the even column in the
   * high nibble. For example, row 1 column 3 is cell 13, which is the low nibble of byte 6. Nibble
   * 0 gives no cell, 1 a normal cell, 2 a double cell, and 3 a normal cell where the cursor
   * starts. gridState and marked are zeroed, so the board stays empty until dropGems fills it.
   */
  private void loadLevel(byte idx)
  {
    this.levelData = GameData.levels[idx];
    
    int i = 0;
    while (i < 7)
    {
      int j = 0;
      while (j < 10)
      {
        this.marked[i][j] = 0;
        this.gridState[i][j] = 0;
        // two cells per byte, high nibble first
        int data = levelData[(i * 10 + j >> 1)];
        if ((j & 0x1) == 0) {
          data = (data & 0xF0) >> 4;
        } else {
          data &= 0xF;
        }
        switch (data)
        {
        case 0: 
          this.gridType[i][j] = 0;
          break;
        case 1: 
          this.gridType[i][j] = 1;
          break;
        case 2: 
          this.gridType[i][j] = 3;
          break;
        case 3: 
          this.gridType[i][j] = 1;
          this.cursorCol = j;
          this.cursorRow = i;
        }
        j++;
      }
      i++;
    }
  }
  
  private int abs(int x)
  {
    if (x < 0) {
      x = -x;
    }
    return x;
  }
  
  private int sign(int x)
  {
    int s = 0;
    if (x > 0) {
      s = 1;
    } else if (x < 0) {
      s = -1;
    }
    return s;
  }
  
  /**
   * Kind 1 entry, where [1] steps through GameData.effectStep. Like every queue method, it
   * silently drops the entry once MAX_EFFECTS are in use.
   */
  private void queueDelay()
  {
    if (effectCount >= MAX_EFFECTS) {
      return;
    }
    effects[effectCount][0] = 1;
    effects[effectCount][1] = 0;
    effectCount += 1;
  }
  
  /**
   * Kind 2: [1] is the gem state to draw and [4] is the current y moving down to the target y in
   * [5]. Callers pass the row before the column, and updateEffects reads [2] as the row and [3] as
   * the column.
   */
  private void queueMove(byte iconType, int col, int row, int fromY, int toY)
  {
    if (effectCount >= MAX_EFFECTS) {
      return;
    }
    effects[effectCount][0] = 2;
    effects[effectCount][1] = ((short)iconType);
    effects[effectCount][2] = ((short)col);
    effects[effectCount][3] = ((short)row);
    effects[effectCount][4] = ((short)fromY);
    effects[effectCount][5] = ((short)toY);
    effectCount += 1;
  }
  
  /**
   * Kind 3: [1] and [2] hold the two gem states and [3] and [4] the direction, one of them 0. [5]
   * is the shared row for a sideways swap or the shared column for a vertical one, and [6] and [7]
   * are the two positions along it. [8] is 1 to play the swap back, and [9] is the progress from 0
   * to 12 pixels.
   */
  private void queueSwap(byte type1, byte type2, int dx, int dy, int col, int row1, int row2, int state)
  {
    if (effectCount >= MAX_EFFECTS) {
      return;
    }
    effects[effectCount][0] = 3;
    effects[effectCount][1] = ((short)type1);
    effects[effectCount][2] = ((short)type2);
    effects[effectCount][3] = ((short)dx);
    effects[effectCount][4] = ((short)dy);
    effects[effectCount][5] = ((short)col);
    effects[effectCount][6] = ((short)row1);
    effects[effectCount][7] = ((short)row2);
    effects[effectCount][8] = ((short)state);
    effects[effectCount][9] = 0;
    effectCount += 1;
  }
  
  /**
   * Kind 4: [1] is the gem state, [2] the row, [3] the column and [4] the frame, 0 or 1.
   */
  private void queueFade(byte iconType, int row, int col)
  {
    if (effectCount >= MAX_EFFECTS) {
      return;
    }
    effects[effectCount][0] = 4;
    effects[effectCount][1] = ((short)iconType);
    effects[effectCount][2] = ((short)row);
    effects[effectCount][3] = ((short)col);
    effects[effectCount][4] = 0;
    effectCount += 1;
  }
  
  /**
   * Kind 5: [1] counts wipe frames from transitionImage to levelImage.
   */
  private void queueWipe()
  {
    if (effectCount >= MAX_EFFECTS) {
      return;
    }
    effects[effectCount][0] = 5;
    effects[effectCount][1] = 0;
    effectCount += 1;
  }
  
  /**
   * Only the colour bits are compared, so the double and animating flags don't stop a match; an
   * empty cell reads 0.
   */
  private byte cellType(int col, int row)
  {
    return (byte)(gridState[row][col] & 0x7);
  }
  
  /**
   * True if the cell lies in any of the six lines of three through it: centred across or down, or
   * reaching two cells left, right, up or down. It screens starting gems and tests a swap before
   * it is animated.
   */
  private boolean hasMatchAt(int col, int row)
  {
    if ((col - 1 >= 0) && (col + 1 < 10) && (cellType(col - 1, row) == cellType(col, row)) && (cellType(col, row) == cellType(col + 1, row))) {
      return true;
    }
    if ((row - 1 >= 0) && (row + 1 < 7) && (cellType(col, row - 1) == cellType(col, row)) && (cellType(col, row) == cellType(col, row + 1))) {
      return true;
    }
    if ((col - 2 >= 0) && (cellType(col - 2, row) == cellType(col, row)) && (cellType(col - 1, row) == cellType(col, row))) {
      return true;
    }
    if ((col + 2 < 10) && (cellType(col, row) == cellType(col + 1, row)) && (cellType(col, row) == cellType(col + 2, row))) {
      return true;
    }
    if ((row - 2 >= 0) && (cellType(col, row - 2) == cellType(col, row)) && (cellType(col, row - 1) == cellType(col, row))) {
      return true;
    }
    if ((row + 2 < 7) && (cellType(col, row) == cellType(col, row + 1)) && (cellType(col, row) == cellType(col, row + 2))) {
      return true;
    }
    return false;
  }
  
  /**
   * Gives each empty cell (gridType not 0, state 0) a random colour from 1 to 5, plus 8 on double
   * cells, plus the 16 animating flag, and queues its fall. In a refill the lowest gap of a column
   * starts at y -12 and each gap above starts 12 higher, so three gaps start at -12, -24 and -36.
   * In state 7 each gem starts at minus twice the y of the mirrored row, so row 6 starts at -40
   * and row 0 at -184. Returns whether any cell was filled.
   */
  private boolean dropGems(boolean findMatches)
  {
    boolean moved = false;
    int[] offset = new int[10];
    
    int col = 0;
    while (col < 10)
    {
      if (gameState != 7) {
        offset[col] = -12;
      }
      int row = 6;
      while (row >= 0)
      {
        if ((gridType[row][col] != 0) && (gridState[row][col] == 0))
        {
          moved = true;
          // At level start the board is empty and filling runs bottom-up, so rerolling until
          // hasMatchAt fails keeps the new gem out of any line with gems already placed.
          if (findMatches)
          {
            int type;
            do
            {
              type = 1 + abs(random.nextInt()) % 5;
              if (gridType[row][col] == 3) {
                gridState[row][col] = ((byte)(type + 8 + 16));
              } else {
                gridState[row][col] = ((byte)(type + 16));
              }
            } while (hasMatchAt(col, row));
          }
          else
          {
            int type = 1 + abs(random.nextInt()) % 5;
            if (gridType[row][col] == 3) {
              gridState[row][col] = ((byte)(type + 8 + 16));
            } else {
              gridState[row][col] = ((byte)(type + 16));
            }
          }
          if (gameState == 7) {
            offset[col] = (-rowY[(6 - row)] * 2);
          }
          // The fall keeps the double bit but not the animating flag, which the move effect clears
          // from the cell when it lands.
          queueMove((byte)(gridState[row][col] - 16), row, col, offset[col], rowY[row]);
          if (gameState != 7) {
            offset[col] -= 12;
          }
        }
        row--;
      }
      col++;
    }
    return moved;
  }
  
  /**
   * Sets marked on the three given cells and returns true when their types pass the test.
   */
  private boolean markMatch(int c1, int r1, int c2, int r2, int c3, int r3)
  {
    if ((gridType[r1][c1] >= 0) && (gridType[r2][c2] >= 0) && (gridType[r3][c3] >= 0))
    {
      marked[r1][c1] = 1;
      marked[r2][c2] = 1;
      marked[r3][c3] = 1;
      return true;
    }
    return false;
  }
  
  /**
   * Checks the same six lines as hasMatchAt but does not stop at the first, so every cell of every
   * line through this cell is marked, including both arms of crossing lines.
   */
  private boolean checkMatchAt(int col, int row)
  {
    boolean found = false;
    if ((col - 1 >= 0) && (col + 1 < 10) && (cellType(col - 1, row) == cellType(col, row)) && (cellType(col, row) == cellType(col + 1, row)) && (markMatch(col - 1, row, col, row, col + 1, row))) {
      found = true;
    }
    if ((row - 1 >= 0) && (row + 1 < 7) && (cellType(col, row - 1) == cellType(col, row)) && (cellType(col, row) == cellType(col, row + 1)) && (markMatch(col, row - 1, col, row, col, row + 1))) {
      found = true;
    }
    if ((col - 2 >= 0) && (cellType(col - 2, row) == cellType(col, row)) && (cellType(col - 1, row) == cellType(col, row)) && (markMatch(col - 2, row, col - 1, row, col, row))) {
      found = true;
    }
    if ((col + 2 < 10) && (cellType(col, row) == cellType(col + 1, row)) && (cellType(col, row) == cellType(col + 2, row)) && (markMatch(col + 2, row, col + 1, row, col, row))) {
      found = true;
    }
    if ((row - 2 >= 0) && (cellType(col, row - 2) == cellType(col, row)) && (cellType(col, row - 1) == cellType(col, row)) && (markMatch(col, row - 2, col, row - 1, col, row))) {
      found = true;
    }
    if ((row + 2 < 7) && (cellType(col, row) == cellType(col, row + 1)) && (cellType(col, row) == cellType(col, row + 2)) && (markMatch(col, row + 2, col, row + 1, col, row))) {
      found = true;
    }
    return found;
  }
  
  /**
   * Finds the lowest empty cell of a column and packs every gem above it down onto it, stopping at
   * the first hole (gridType 0). Each moved gem gets the animating flag and a queued fall.
   * Example: row 6 empty, rows 5 and 4 holding gems, row 3 a hole; row 5 falls to 6, row 4 falls
   * to 5, and row 4 is left for dropGems.
   */
  private void settleColumn(int col)
  {
    int firstEmpty = -1;
    int row = 6;
    while (row >= 0)
    {
      if ((gridType[row][col] != 0) && (gridState[row][col] == 0))
      {
        firstEmpty = row;
        break;
      }
      row--;
    }
    if (firstEmpty < 0) {
      return;
    }
    int dest = firstEmpty;
    row = firstEmpty - 1;
    while ((row >= 0) && (gridType[row][col] != 0))
    {
      if (gridState[row][col] > 0)
      {
        queueMove(gridState[row][col], dest, col, rowY[row], rowY[dest]);
        gridState[dest][col] = ((byte)(gridState[row][col] + 16));
        gridState[row][col] = 0;
        dest--;
      }
      row--;
    }
  }
  
  /**
   * Runs when all effects have finished. The first pass marks lines of three and notes whether any
   * type-1 or double cell remains; if none remains, the level is cleared. The second pass turns
   * each marked double into a normal cell without a fade and queues a fade for every other marked
   * gem. Columns settle only when no fade was queued, because fades empty their cells as they
   * play; the call after the fades does the settling.
   */
  private void resolveMatches()
  {
    boolean checkedLevel = false;
    this.matchCount = 0;
    
    int row = 0;
    while (row < 7)
    {
      int col = 0;
      while (col < 10)
      {
        // The level counts as cleared once no type-1 or double cell is left.
        if ((gridType[row][col] == 1) || (gridType[row][col] == 3)) {
          checkedLevel = true;
        }
        if ((gridType[row][col] != 0) && (gridState[row][col] > 0)) {
          checkMatchAt(col, row);
        }
        col++;
      }
      row++;
    }
    if (!checkedLevel) {
      levelCleared = true;
    }
    int gemsToClear = 0;
    int col = 0;
    while (col < 10)
    {
      row = 0;
      while (row < 7)
      {
        if (marked[row][col] == 1) {
          if (gridType[row][col] == 3)
          {
            gridType[row][col] = 1;
            // A double cell takes two matches: the first only removes the 8 bit and leaves the gem
            // in place.
            gridState[row][col] = ((byte)(gridState[row][col] - 8));
            this.matchCount += 2;
            marked[row][col] = 0;
          }
          else
          {
            queueFade(gridState[row][col], row, col);
            gemsToClear++;
            this.matchCount += 1;
          }
        }
        row++;
      }
      col++;
    }
    if (this.matchCount > 0) {
      playSound(2);
    }
    if (gemsToClear == 0)
    {
      col = 0;
      while (col < 10)
      {
        settleColumn(col);
        col++;
      }
      return;
    }
  }
  
  /**
   * Draws the four tiles of the page holding selectedLevel. page = ((selectedLevel-1) & 12) >> 2,
   * plus 1, so levels 1-4 are page 1, 5-8 page 2 and 9-12 page 3; for level 7, 6 & 12 = 4, >> 2
   * gives 1, so page 2. Tiles sit at 12 + 54*col and 12 + 54*row. Locked levels show the lock, and
   * levels below the unlocked count show a star.
   */
  private void paintLevelSelect(Graphics g)
  {
    g.drawImage(GameScreen.splashImage, 0, 0, 0);
    
    this.page = ((this.selectedLevel - 1 & 0xC) >> 2);
    this.page += 1;
    
    int row = 0;
    while (row < 2)
    {
      int col = 0;
      while (col < 2)
      {
        int x = 12 + col * 50 + col * 4;
        int y = 12 + row * 50 + row * 4;
        int level = (this.page - 1) * 4 + (row * 2 + col) + 1;
        if (level > GameData.unlockedLevels)
        {
          drawSprite(g, gridImage, x, y, GameData.lockedFrame);
        }
        else
        {
          drawSprite(g, gridImage, x, y, this.levelRects[(level - 1)]);
          if (GameData.unlockedLevels - level > 0) {
            drawSprite(g, gridImage, x + 35, y + 37, GameData.starFrame);
          }
        }
        if ((level == this.level) && (this.levelResumable)) {
          drawSprite(g, gridImage, x + 6, y + 21, GameData.selectedFrame);
        }
        col++;
      }
      row++;
    }
    // The low two bits of selectedLevel-1 give its column and row on the page; level 7 gives 6,
    // which is column 0, row 1.
    int tile = this.selectedLevel - 1;
    int drawX = tile & 0x1;
    int drawY = (tile & 0x2) >> 1;
    drawSprite(g, gridImage, 12 + drawX * 50 + drawX * 4, 12 + drawY * 50 + drawY * 4, GameData.cursorFrame);
    // A resumable highlighted level shows the two arrow markers in place of the back button.
    if ((this.selectedLevel == this.level) && (this.levelResumable))
    {
      drawSprite(g, cursorImage, 1, 117, GameData.arrowFrameLeft);
      drawSprite(g, cursorImage, 110, 117, GameData.arrowFrameRight);
    }
    else
    {
      drawSprite(g, cursorImage, 114, 116, GameData.backButtonFrame);
    }
    // The page arrows cycle through three frames by frameCount.
    if (this.page > 1) {
      drawSprite(g, gridImage, 60, 1, GameData.upArrowFrames[(this.frameCount % 3)]);
    }
    if (this.page < 3) {
      drawSprite(g, gridImage, 60, 121, GameData.downArrowFrames[(this.frameCount % 3)]);
    }
  }
  
  /**
   * The fill width is time left divided by time per pixel, where time per pixel is the level time
   * over the full width. For example, a level time of 60000 and a width of 120 give 500 per pixel,
   * so 30000 left draws 60 pixels. Below zero time only the background is drawn.
   */
  private void paintProgress(Graphics g)
  {
    g.setColor(0);
    g.setClip(4, 108, 126, 114);
    g.drawRect(4, 108, 121, 5);
    
    drawSprite(g, spriteImage, 5, 109, GameData.progressBackground);
    if (this.timer.getTimeLeft() >= 0)
    {
      short width = (short)(this.timer.getTimeLeft() / (GameData.levelTimes[(this.level - 1)] / GameData.progressFill[2]));
      short[] fill = { GameData.progressFill[0], GameData.progressFill[1], width, GameData.progressFill[3] };
      drawSprite(g, spriteImage, 5, 109, fill);
    }
  }
  
  /**
   * Only settled gems (state 1 to 15) get a gem frame; empty and animating cells get the plain
   * cell frame, and the running effect draws the moving gem over it.
   */
  private void paintGrid(Graphics g)
  {
    int r = 0;
    while (r < 7)
    {
      int c = 0;
      while (c < 10)
      {
        if (gridType[r][c] != 0) {
          if ((gridState[r][c] > 0) && (gridState[r][c] < 16)) {
            drawSprite(g, spriteImage, columnX[c], rowY[r], GameData.gemFrames[gridType[r][c]][gridState[r][c]]);
          } else {
            drawSprite(g, spriteImage, columnX[c], rowY[r], GameData.idleGemFrames[gridType[r][c]]);
          }
        }
        c++;
      }
      r++;
    }
    this.repaintNeeded = false;
  }
  
  /**
   * Reveals newImage over oldImage in strips 128/segments tall, each starting one frame after the
   * strip above and growing one pixel per frame. Strip j shows min(frame-1-j, strip height) rows;
   * with 8 strips of 16 at frame 5, strip 0 shows 4 rows and strip 3 shows 1. Once frame passes
   * strip height plus segments (24 for 8 strips), it draws newImage whole and returns false;
   * before that it returns true.
   */
  public boolean wipeTransition(Graphics g, Image oldImage, Image newImage, int frame, int segments)
  {
    int seg = 128 / segments;
    if (frame > seg + segments)
    {
      g.drawImage(newImage, 0, 0, 0);
      return false;
    }
    g.drawImage(oldImage, 0, 0, 0);
    int[] sizes = new int[segments];
    
    int i = 0;
    while (i < frame)
    {
      int max = i;
      if (max > segments) {
        max = segments;
      }
      int j = 0;
      while (j < max)
      {
        sizes[j] += 1;
        if (sizes[j] > seg) {
          sizes[j] = seg;
        }
        j++;
      }
      i++;
    }
    i = 0;
    while (i < segments)
    {
      if (sizes[i] != 0)
      {
        short[] tile = { 0, (short)(i * seg), 128, (short)sizes[i] };
        drawSprite(g, newImage, 0, i * seg, tile);
      }
      i++;
    }
    return true;
  }
  
  /**
   * Advances and draws every active entry once. Only when all have finished does it reset the
   * table, call resolveMatches and, if that queued nothing, call dropGems to refill empty cells.
   * Entries queued during the loop run in the same call because the loop re-reads effectCount.
   */
  private void updateEffects(Graphics g)
  {
    if (effectCount == 0) {
      return;
    }
    boolean done = true;
    int i = 0;
    while (i < effectCount)
    {
      if (effects[i][0] != 0)
      {
        done = false;
        short[] p = effects[i];
        switch (p[0])
        {
        case 1: 
          // Fills the time bar in growing effectStep amounts. When full, it sets state 7 so
          // dropGems uses staggered start heights and no-match colours, fills the board, sets the
          // exact level time, resumes the timer and returns to state 2.
          this.timer.setTimeLeft(this.timer.getTimeLeft() + GameData.levelTimes[(this.level - 1)] / 120 * GameData.effectStep[p[1]]);
          
          p[1] = ((short)(p[1] + 1));
          if (p[1] > 9) {
            p[1] = 9;
          }
          if (this.timer.getTimeLeft() >= GameData.levelTimes[(this.level - 1)])
          {
            p[0] = 0;
            this.gameState = 7;
            dropGems(true);
            this.timer.setTimeLeft(GameData.levelTimes[(this.level - 1)]);
            this.timer.resume();
            this.gameState = 2;
          }
          break;
        case 2: 
          // On reaching its target the fall clears the cell's animating flag so paintGrid draws
          // the gem again; while still above y -12 it draws nothing.
          p[4] = ((short)(p[4] + GameData.animSpeeds[this.animFrame]));
          if (p[4] >= p[5])
          {
            p[0] = 0;
            p[4] = p[5];
            gridState[p[2]][p[3]] = ((byte)(gridState[p[2]][p[3]] - 16));
          }
          if (p[4] > -12) {
            drawSprite(g, spriteImage, columnX[p[3]], p[4], GameData.gemFrames[0][p[1]]);
          }
          break;
        case 3: 
          // Both gems slide 3 pixels per frame, 12 in all. A bounce swap then swaps its two
          // sprites and restarts from 0 so each gem slides back; only the pass with [8] at 0 ends
          // and clears both cells' animating flags.
          p[9] = ((short)(p[9] + 3));
          if (p[9] >= 12)
          {
            p[9] = 12;
            if (p[8] > 0)
            {
              playSound(1);
              p[8] = 0;
              short tmp = p[1];
              p[1] = p[2];
              p[2] = tmp;
              p[9] = 0;
            }
            else
            {
              p[0] = 0;
              if (p[4] == 0)
              {
                gridState[p[5]][p[6]] = ((byte)(gridState[p[5]][p[6]] - 16));
                gridState[p[5]][p[7]] = ((byte)(gridState[p[5]][p[7]] - 16));
              }
              else
              {
                gridState[p[6]][p[5]] = ((byte)(gridState[p[6]][p[5]] - 16));
                gridState[p[7]][p[5]] = ((byte)(gridState[p[7]][p[5]] - 16));
              }
            }
          }
          if (p[4] == 0)
          {
            drawSprite(g, spriteImage, columnX[p[6]] + p[9] * p[3], rowY[p[5]], GameData.gemFrames[0][p[1]]);
            drawSprite(g, spriteImage, columnX[p[7]] - p[9] * p[3], rowY[p[5]], GameData.gemFrames[0][p[2]]);
          }
          else
          {
            drawSprite(g, spriteImage, columnX[p[5]], rowY[p[6]] + p[9] * p[4], GameData.gemFrames[0][p[1]]);
            drawSprite(g, spriteImage, columnX[p[5]], rowY[p[7]] - p[9] * p[4], GameData.gemFrames[0][p[2]]);
          }
          break;
        case 4: 
          // The first frame draws the gem under the first clear frame and empties the cell, making
          // it type 2 so it no longer keeps the level open; the second frame shows the second
          // clear frame.
          if (p[4] == 0)
          {
            drawSprite(g, spriteImage, columnX[p[3]], rowY[p[2]], GameData.gemFrames[0][p[1]]);
            drawSprite(g, spriteImage, columnX[p[3]], rowY[p[2]], GameData.clearFrames[0]);
            gridType[p[2]][p[3]] = 2;
            gridState[p[2]][p[3]] = 0;
            marked[p[2]][p[3]] = 0;
          }
          else
          {
            drawSprite(g, spriteImage, columnX[p[3]], rowY[p[2]], GameData.clearFrames[1]);
          }
          p[4] = ((short)(p[4] + 1));
          if (p[4] > 1) {
            p[0] = 0;
          }
          break;
        case 5: 
          // One wipe frame per call; the snapshot is dropped once the wipe ends.
          boolean done2 = !wipeTransition(g, transitionImage, levelImage, p[1]++, 8);
          if (done2)
          {
            p[0] = 0;
            transitionImage = null;
          }
          break;
        }
      }
      i++;
    }
    if (this.animFrame < 4) {
      this.animFrame = ((byte)(this.animFrame + 1));
    }
    if (done)
    {
      effectCount = 0;
      this.animFrame = 0;
      
      resolveMatches();
      if (effectCount == 0) {
        dropGems(false);
      }
    }
  }
  
  /**
   * Background, grid and effects are redrawn only when repaintNeeded is set or effects are
   * running; the progress bar, selection marker, cursor and back button are drawn every frame on
   * top.
   */
  private void paintGame(Graphics g)
  {
    if ((this.repaintNeeded) || (effectCount != 0))
    {
      g.drawImage(GameScreen.splashImage, 0, 0, 0);
      paintGrid(g);
      updateEffects(g);
    }
    paintProgress(g);
    if (this.selectStage > 0) {
      drawSprite(g, spriteImage, columnX[this.selCol], rowY[this.selRow], GameData.selectFrames[(2 - this.frameCount % 3)]);
    }
    drawSprite(g, spriteImage, columnX[this.cursorCol], rowY[this.cursorRow], GameData.cursorFrames[(this.frameCount % 3)]);
    drawSprite(g, cursorImage, 114, 116, GameData.backButtonFrame);
  }
  
  private void paintState(Graphics g)
  {
    if (this.gameState == 1) {
      paintLevelSelect(g);
    } else if (this.gameState == 2)
    {
      paintGame(g);
      // Within the last 12000 of time left, the warning sound plays every tenth frame.
      if ((this.timer.getTimeLeft() > 0) && (this.timer.getTimeLeft() <= 12000) && (this.frameCount % 10 == 0)) {
        playSound(5);
      }
      // Waits with keys blocked until effects end, then snapshots the board, unlocks the next
      // level if this was the highest unlocked one, and wipes to the level picture.
      if (this.levelCleared)
      {
        this.busy = true;
        if (effectCount != 0) {
          return;
        }
        this.busy = false;
        
        playSound(3);
        this.repaintNeeded = true;
        transitionImage = Image.createImage(128, 128);
        // The snapshot has to come before loadImages(0), which drops the sprite image it draws
        // from.
        paintGame(transitionImage.getGraphics());
        if (GameData.unlockedLevels <= 12) {
          if (this.level == GameData.unlockedLevels)
          {
            GameData.unlockedLevels += 1;
            byte[] save = new byte[1];
            save[0] = GameData.unlockedLevels;
            this.screen.setSavedData(save);
          }
        }
        loadImages(0);
        loadImages(3);
        
        queueWipe();
        this.gameState = 3;
      }
      else if (this.timer.getTimeLeft() < 0)
      {
        // Time ran out: state 5 keeps the board for GameData.timeOutPause before going back to
        // level select.
        this.gameState = 5;
        playSound(4);
        this.remainingTime = GameData.timeOutPause;
        this.lastTime = System.currentTimeMillis();
      }
    }
    else if (this.gameState == 3)
    {
      // Plays the wipe with keys blocked, then shows the finished picture.
      this.busy = true;
      updateEffects(g);
      if (effectCount != 0) {
        return;
      }
      this.busy = false;
      
      g.drawImage(levelImage, 0, 0, 0);
      drawSprite(g, cursorImage, 114, 116, GameData.backButtonFrame);
    }
    else if (this.gameState == 4)
    {
      g.drawImage(levelImage, 0, 0, 0);
      drawSprite(g, cursorImage, 1, 117, GameData.arrowFrameRight);
      drawSprite(g, cursorImage, 114, 116, GameData.backButtonFrame);
    }
    else if (this.gameState == 5)
    {
      // With sound on, the board stays visible and keys stay blocked until remainingTime is used
      // up; with sound off it goes straight back to level select.
      if (soundOn)
      {
        this.busy = true;
        this.repaintNeeded = true;
        paintGame(g);
        drawSprite(g, cursorImage, 114, 116, GameData.backButtonFrame);
        this.remainingTime -= abs((int)(System.currentTimeMillis() - this.lastTime));
        if (this.remainingTime >= 0L)
        {
          this.lastTime = System.currentTimeMillis();
          return;
        }
        this.busy = false;
      }
      this.timer.pause();
      loadImages(0);
      loadImages(1);
      // After a timeout the level cannot be resumed.
      this.levelResumable = false;
      this.gameState = 1;
    }
  }
  
  public void paintContent(Graphics g)
  {
    if (this.paused) {
      return;
    }
    // keyPressed drops keys while busy, which each paint clears and a state waiting on its effects
    // sets again. Exceptions are swallowed and frameCount still advances.
    this.busy = false;
    try
    {
      paintState(g);
    }
    catch (Exception localException) {}
    this.frameCount += 1;
  }
  
  /**
   * Starts the level held in the level field from scratch, with the time at 0. The queued delay
   * fills the time bar and then the board, so gems appear only after that effect finishes.
   */
  private void startLevel()
  {
    this.timer.stop();
    loadImages(0);
    loadImages(2);
    this.levelResumable = false;
    this.repaintNeeded = true;
    this.levelCleared = false;
    this.frameCount = 1;
    this.selectStage = 0;
    effectCount = 0;
    
    loadLevel((byte)(this.level - 1));
    this.gameState = 2;
    this.timer.setTimeLeft(0);
    queueDelay();
    this.timer.start();
  }
  
  /**
   * Handles the select key in every state: on level select it resumes, shows a beaten level's
   * picture or starts the level; state 4 starts the level; in play it picks and swaps gems; other
   * states ignore it.
   */
  private void selectGem()
  {
    if (this.gameState == 1)
    {
      if (this.selectedLevel > GameData.unlockedLevels) {
        return;
      }
      // levelResumable means a game was left with back; select resumes it.
      if ((this.selectedLevel == this.level) && (this.levelResumable))
      {
        this.timer.stop();
        this.gameState = 2;
        resume();
        return;
      }
      this.level = this.selectedLevel;
      // Levels below the unlocked count are beaten, so their picture (state 4) comes before a
      // replay.
      if (GameData.unlockedLevels - this.selectedLevel > 0)
      {
        this.levelResumable = false;
        this.timer.stop();
        loadImages(0);
        loadImages(3);
        this.gameState = 4;
        this.timer.start();
        return;
      }
      startLevel();
      return;
    }
    if (this.gameState == 4)
    {
      startLevel();
      return;
    }
    if (this.gameState != 2) {
      return;
    }
    if (this.selectStage == 0)
    {
      // Only a settled gem on a type 1 or 2 cell can be picked; holes and double cells can't.
      if ((gridType[this.cursorRow][this.cursorCol] == 0) || (gridType[this.cursorRow][this.cursorCol] == 3) || (gridState[this.cursorRow][this.cursorCol] == 0)) {
        return;
      }
      this.selCol = this.cursorCol;
      this.selRow = this.cursorRow;
      this.selectStage = 1;
      this.repaintNeeded = true;
    }
    else if (this.selectStage == 1)
    {
      if ((gridType[this.cursorRow][this.cursorCol] == 0) || (gridType[this.cursorRow][this.cursorCol] == 3) || (gridState[this.cursorRow][this.cursorCol] == 0))
      {
        this.selectStage = 0;
        this.repaintNeeded = true;
        return;
      }
      // A target not exactly one step up, down, left or right, the same cell, or any running
      // effect moves the pick to the cursor instead of swapping.
      if ((abs(this.cursorCol - this.selCol) > 1) || (abs(this.cursorRow - this.selRow) > 1) || ((abs(this.cursorCol - this.selCol) == 1) && (abs(this.cursorRow - this.selRow) == 1)) || ((this.cursorCol == this.selCol) && (this.cursorRow == this.selRow)) || (effectCount > 0))
      {
        this.selCol = this.cursorCol;
        this.selRow = this.cursorRow;
        this.selectStage = 1;
        this.repaintNeeded = true;
        return;
      }
      this.selectStage = 0;
      this.swapCol = this.cursorCol;
      this.swapRow = this.cursorRow;
      
      int dirX = sign(this.swapCol - this.selCol);
      int dirY = sign(this.swapRow - this.selRow);
      byte tmp = gridState[this.selRow][this.selCol];
      byte tmp2 = gridState[this.swapRow][this.swapCol];
      
      gridState[this.selRow][this.selCol] = tmp2;
      gridState[this.swapRow][this.swapCol] = tmp;
      // The states are swapped first so hasMatchAt sees the result; on a match the swap is kept
      // and animated once.
      if ((hasMatchAt(this.selCol, this.selRow)) || (hasMatchAt(this.swapCol, this.swapRow)))
      {
        gridState[this.selRow][this.selCol] = ((byte)(gridState[this.selRow][this.selCol] + 16));
        gridState[this.swapRow][this.swapCol] = ((byte)(gridState[this.swapRow][this.swapCol] + 16));
        if (dirY == 0) {
          queueSwap(tmp, tmp2, dirX, dirY, this.selRow, this.selCol, this.swapCol, 0);
        } else {
          queueSwap(tmp, tmp2, dirX, dirY, this.selCol, this.selRow, this.swapRow, 0);
        }
      }
      else
      {
        // no match: put the gems back and play the swap there and back
        gridState[this.selRow][this.selCol] = tmp;
        gridState[this.swapRow][this.swapCol] = tmp2;
        gridState[this.selRow][this.selCol] = ((byte)(gridState[this.selRow][this.selCol] + 16));
        gridState[this.swapRow][this.swapCol] = ((byte)(gridState[this.swapRow][this.swapCol] + 16));
        if (dirY == 0) {
          queueSwap(tmp, tmp2, dirX, dirY, this.selRow, this.selCol, this.swapCol, 1);
        } else {
          queueSwap(tmp, tmp2, dirX, dirY, this.selCol, this.selRow, this.swapRow, 1);
        }
      }
    }
  }
  
  /**
   * Level select keys: left and right step one level, up and down two (one row of the 2 by 2
   * page), then the value is clamped to 1 to 12. From 4, down gives 6 on page 2; from 12, right
   * stays at 12. Back restarts a resumable level and otherwise leaves the screen.
   */
  private void handleAction(int action)
  {
    switch (action)
    {
    case 1: 
      this.selectedLevel -= 1;
      break;
    case 2: 
      this.selectedLevel += 1;
      break;
    case 3: 
      this.selectedLevel -= 2;
      break;
    case 4: 
      this.selectedLevel += 2;
      break;
    case 5: 
      selectGem();
      return;
    case 6: 
      if ((this.selectedLevel == this.level) && (this.levelResumable)) {
        startLevel();
      } else {
        saveAndExit(true);
      }
      return;
    }
    if (this.selectedLevel < 1) {
      this.selectedLevel = 1;
    }
    if (this.selectedLevel > 12) {
      this.selectedLevel = 12;
    }
  }
  
  /**
   * Handles keys in every state other than 1 and 2. Back returns to level select except while the
   * wipe runs; after a clear, the menu points at the newly unlocked level, capped at 12.
   */
  private void handleMenuAction(int action)
  {
    if (action == 5) {
      selectGem();
    } else if (action == 6) {
      if ((this.gameState == 3) && (effectCount != 0)) {
        return;
      }
      this.timer.stop();
      loadImages(0);
      loadImages(1);
      if ((this.gameState == 3) && (this.levelCleared) && (GameData.unlockedLevels <= 12))
      {
        this.level = GameData.unlockedLevels;
        if (this.level > 12) {
          this.level = 12;
        }
      }
      this.selectedLevel = this.level;
      this.gameState = 1;
      this.timer.start();
    }
  }
  
  /**
   * The cursor moves only onto cells whose gridType is not 0, so holes block it. Back pauses the
   * timer and returns to level select with the level resumable; selectGem later continues it
   * through resume().
   */
  private void moveCursor(int action)
  {
    switch (action)
    {
    case 1: 
      if ((this.cursorCol - 1 >= 0) && (gridType[this.cursorRow][(this.cursorCol - 1)] != 0))
      {
        this.cursorCol -= 1;
        this.repaintNeeded = true;
      }
      break;
    case 2: 
      if ((this.cursorCol + 1 < 10) && (gridType[this.cursorRow][(this.cursorCol + 1)] != 0))
      {
        this.cursorCol += 1;
        this.repaintNeeded = true;
      }
      break;
    case 3: 
      if ((this.cursorRow - 1 >= 0) && (gridType[(this.cursorRow - 1)][this.cursorCol] != 0))
      {
        this.cursorRow -= 1;
        this.repaintNeeded = true;
      }
      break;
    case 4: 
      if ((this.cursorRow + 1 < 7) && (gridType[(this.cursorRow + 1)][this.cursorCol] != 0))
      {
        this.cursorRow += 1;
        this.repaintNeeded = true;
      }
      break;
    case 5: 
      selectGem();
      return;
    case 6: 
      this.timer.stop();
      this.timer.pause();
      loadImages(0);
      loadImages(1);
      this.levelResumable = true;
      this.gameState = 1;
      this.timer.start();
      return;
    }
  }
  
  /**
   * The key code is mapped through the first matching KEY_MAP pair, and unmapped keys do nothing;
   * level select, play and all other states each have their own handler.
   */
  public void keyPressed(int keyCode)
  {
    if (this.busy) {
      return;
    }
    int action = 0;
    int i = 0;
    while (i < KEY_MAP.length)
    {
      if (KEY_MAP[i][0] == keyCode)
      {
        action = KEY_MAP[i][1];
        break;
      }
      i++;
    }
    if (action == 0) {
      return;
    }
    if (this.gameState == 1) {
      handleAction(action);
    } else if (this.gameState == 2) {
      moveCursor(action);
    } else {
      handleMenuAction(action);
    }
  }
}
