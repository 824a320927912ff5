/*
 * Drives the board rules of the 128x128 screen directly. runAt and matchRowThree recolour the
 * board on the event thread and call the screen's private hasMatchAt and resolveMatches, while the
 * swap test uses key presses. All tests share one screen that is started once, so each test
 * recolours the board before it acts.
 */
package bg.match;

import static org.junit.Assert.*;

import javax.microedition.media.Player;

import org.junit.BeforeClass;
import org.junit.Test;

import bg.engine.ScreenCanvas;
import game.Handset;
import game.Phone;
import game.Puzzle;

/**
 * The board rules of the 128x128 version, on level 3 (a row of double cells) with sound on. Each
 * test colours the board itself: colour 1 + (row + 2 col) % 5, which has no run.
 */
public class MatchRulesTest {

    private static MatchScreen match;

    @BeforeClass
    public static void playLevelThree() throws Exception {
        GameData.unlockedLevels = 3;
        match = (MatchScreen) Handset.SMALL.play(-7);
    }

    private static byte[][] gems() throws Exception {
        return Puzzle.gems(match);
    }

    /**
     * Paints each listed row, column pair with colour 6, which the base colouring never uses, so
     * the painted cells are the only possible run; for example runAt(3, 4, 3, 3, 3, 4, 3, 5) makes
     * columns 3 to 5 of row 3 alike.
     */
    private static boolean runAt(int row, int col, int... cells) throws Exception {
        Puzzle.colourBoard(match);
        return Phone.onUi(() -> {
            for (int i = 0; i < cells.length; i += 2) {
                gems()[cells[i]][cells[i + 1]] = 6;
            }
            // hasMatchAt takes the column before the row.
            return (Boolean) Phone.call(match, "hasMatchAt", col, row);
        });
    }

    @Test
    public void aRunIsFoundWithTheCellInEachOfItsSixPlaces() throws Exception {
        assertTrue("middle of a row", runAt(3, 4, 3, 3, 3, 4, 3, 5));
        assertTrue("right end of a row", runAt(3, 9, 3, 7, 3, 8, 3, 9));
        assertTrue("left end of a row", runAt(3, 0, 3, 0, 3, 1, 3, 2));
        assertTrue("middle of a column", runAt(3, 4, 2, 4, 3, 4, 4, 4));
        assertTrue("bottom of a column", runAt(6, 4, 4, 4, 5, 4, 6, 4));
        assertTrue("top of a column", runAt(0, 4, 0, 4, 1, 4, 2, 4));
        assertFalse("two in a row", runAt(3, 4, 3, 4, 3, 5));
        // Column 3 keeps its base colour, 1 + (3 + 6) % 5 = 5, which splits the three cells.
        assertFalse("broken by a gap", runAt(3, 4, 3, 2, 3, 4, 3, 5));
    }

    private static void cursorAt(int row, int col) throws Exception {
        Phone.onUi(() -> {
            Phone.set(match, "cursorRow", row);
            Phone.set(match, "cursorCol", col);
            return null;
        });
    }

    /**
     * Colours cells 2, 3 and 4 of row 3 alike, keeping the double flag, and resolves the board.
     */
    private static void matchRowThree() throws Exception {
        Puzzle.colourBoard(match);
        Phone.onUi(() -> {
            byte[][] type = Puzzle.types(match);
            for (int c = 2; c <= 4; c++) {
                gems()[3][c] = (byte) (4 + (type[3][c] == 3 ? 8 : 0));
            }
            // Column 5's base colour is 1 + (3 + 10) % 5 = 4, which would make the run four long;
            // 13 is neither 4 nor 12. On the left, column 1's base colour 1 already ends the run.
            gems()[3][5] = 13;
            return Phone.call(match, "resolveMatches");
        });
    }

    @Test
    public void aDoubleCellIsNotPickedAndNeedsTwoMatches() throws Exception {
        Puzzle.colourBoard(match);
        cursorAt(3, 3);
        // Select on the double cell leaves selectStage at 0, so nothing is picked.
        Phone.press(-5);
        assertEquals(0, Phone.get(match, "selectStage"));

        byte[][] type = Puzzle.types(match);
        matchRowThree();
        // After one resolve, the cells in columns 2 and 3 are type 1 and keep colour 4, while
        // column 4 later ends as type 2, the type that a cleared run leaves in PlayJob.
        assertArrayEquals(new byte[] { 1, 1 }, new byte[] { type[3][2], type[3][3] });
        assertArrayEquals(new byte[] { 4, 4 }, new byte[] { gems()[3][2], gems()[3][3] });
        Phone.waitFor(() -> Puzzle.settled(match));
        assertEquals(2, type[3][4]);

        matchRowThree();
        Phone.waitFor(() -> Puzzle.settled(match));
        assertArrayEquals(new byte[] { 2, 2 }, new byte[] { type[3][2], type[3][3] });
    }

    @Test
    public void aSwapThatMakesNoRunSlidesBackWithItsSound() throws Exception {
        Puzzle.colourBoard(match);
        byte[][] before = Puzzle.gemsCopy(match);
        cursorAt(2, 4);
        Phone.press(-5, -4, -5);
        // Straight after the presses, the cell holds its old value plus 16; once the board
        // settles, the whole board equals the copy again.
        assertEquals(before[2][4] + 16, gems()[2][4]);
        Phone.waitFor(() -> Puzzle.settled(match));
        assertArrayEquals(before, gems());
        // Player 1 of ScreenCanvas, which starts here with sound on, is the sound of the failed
        // swap.
        assertEquals(Player.STARTED, ((Player[]) Phone.get(ScreenCanvas.class, "players"))[1].getState());
    }
}
