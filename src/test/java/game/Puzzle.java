package game;

import javax.microedition.lcdui.Canvas;

import bg.match.MatchScreen;

/**
 * Reads and sets up the puzzle screen of either version: bg.match.MatchScreen (128x128) or
 * bg.puzzle.PuzzleCanvas (176x220), which keep the same state under other names.
 */
public final class Puzzle {

    private Puzzle() {
    }

    private static String name(Canvas puzzle, String small, String large) {
        return puzzle instanceof MatchScreen ? small : large;
    }

    /**
     * Chooses the selected level and waits until the board has dropped in and settled.
     */
    public static void choose(Canvas puzzle) throws Exception {
        Phone.press(-5);
        Phone.waitFor(() -> state(puzzle) == 2 && settled(puzzle));
    }

    /**
     * 1 level select, 2 playing, 3 cleared, 4 level picture, 5 time out.
     */
    public static int state(Canvas puzzle) throws Exception {
        return (Byte) Phone.get(puzzle, name(puzzle, "gameState", "phase"));
    }

    /**
     * The level being played or last chosen.
     */
    public static int level(Canvas puzzle) throws Exception {
        return (Integer) Phone.get(puzzle, name(puzzle, "level", "currentLevel"));
    }

    public static byte[][] types(Canvas puzzle) throws Exception {
        return (byte[][]) Phone.get(puzzle, name(puzzle, "gridType", "cellKind"));
    }

    public static byte[][] gems(Canvas puzzle) throws Exception {
        return (byte[][]) Phone.get(puzzle, name(puzzle, "gridState", "cellState"));
    }

    /**
     * A copy of the gems, taken between two paints.
     */
    public static byte[][] gemsCopy(Canvas puzzle) throws Exception {
        return Phone.onUi(() -> {
            byte[][] copy = new byte[7][];
            for (int r = 0; r < 7; r++) {
                copy[r] = gems(puzzle)[r].clone();
            }
            return copy;
        });
    }

    public static short effects(Canvas puzzle) throws Exception {
        return (Short) Phone.get(puzzle.getClass(), "effectCount");
    }

    public static int time(Canvas puzzle) throws Exception {
        return (Integer) Phone.call(Phone.get(puzzle, "timer"), "getTimeLeft");
    }

    public static void setTime(Canvas puzzle, int ms) throws Exception {
        Phone.call(Phone.get(puzzle, "timer"), "setTimeLeft", ms);
    }

    /**
     * No effect is running and every board cell holds a gem at rest.
     */
    public static boolean settled(Canvas puzzle) throws Exception {
        return Phone.onUi(() -> {
            if (effects(puzzle) != 0) {
                return false;
            }
            byte[][] type = types(puzzle);
            byte[][] gem = gems(puzzle);
            for (int r = 0; r < 7; r++) {
                for (int c = 0; c < 10; c++) {
                    if (type[r][c] != 0 && (gem[r][c] <= 0 || gem[r][c] >= 16)) {
                        return false;
                    }
                }
            }
            return true;
        });
    }

    /**
     * Colours the board with no run anywhere: colour 1 + (row + 2 col) % 5, +8 on double cells.
     */
    public static void colourBoard(Canvas puzzle) throws Exception {
        Phone.onUi(() -> {
            byte[][] type = types(puzzle);
            byte[][] gem = gems(puzzle);
            for (int r = 0; r < 7; r++) {
                for (int c = 0; c < 10; c++) {
                    if (type[r][c] != 0) {
                        gem[r][c] = (byte) (1 + (r + 2 * c) % 5 + (type[r][c] == 3 ? 8 : 0));
                    }
                }
            }
            Phone.set(puzzle, name(puzzle, "repaintNeeded", "redrawNeeded"), true);
            return null;
        });
    }

    /**
     * True when three gems of one colour stand in a row or column anywhere on the board.
     */
    public static boolean hasRun(byte[][] gem) {
        for (int r = 0; r < 7; r++) {
            for (int c = 0; c < 10; c++) {
                int colour = gem[r][c] & 7;
                if (colour != 0 && ((c < 8 && (gem[r][c + 1] & 7) == colour && (gem[r][c + 2] & 7) == colour)
                        || (r < 5 && (gem[r + 1][c] & 7) == colour && (gem[r + 2][c] & 7) == colour))) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * True once the board counts as having no cell left to clear.
     */
    public static boolean cleared(Canvas puzzle) throws Exception {
        return (Boolean) Phone.get(puzzle, name(puzzle, "levelCleared", "levelComplete"));
    }

    /**
     * Marks every cell to clear as cleared; double cells stay. Call it between two paints.
     */
    public static void clearCells(Canvas puzzle) throws Exception {
        for (byte[] row : types(puzzle)) {
            for (int c = 0; c < row.length; c++) {
                row[c] = row[c] == 1 ? 2 : row[c];
            }
        }
    }

    /**
     * Leaves three cells of row 3 to clear, gives them one colour and resolves the board, so that
     * the level is cleared once their run has faded and the board has refilled; the keys are
     * pressed while it refills.
     */
    public static void clear(Canvas puzzle, int... keysWhileRefilling) throws Exception {
        Phone.onUi(() -> {
            clearCells(puzzle);
            byte[][] gem = gems(puzzle);
            for (int c = 1; c <= 3; c++) {
                types(puzzle)[3][c] = 1;
                gem[3][c] = gem[3][1];
            }
            return Phone.call(puzzle, "resolveMatches");
        });
        Phone.waitFor(() -> cleared(puzzle));
        Phone.press(keysWhileRefilling);
        Phone.waitFor(() -> state(puzzle) == 3);
    }
}
