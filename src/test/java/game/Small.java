package game;

import bg.match.MatchScreen;

/**
 * Brings the 128x128 version, started through game.gameMIDlet, to the screen a test needs.
 */
public final class Small {

    private Small() {
    }

    public static GameScreen opening() throws Exception {
        GameScreen screen = (GameScreen) Phone.start("game.gameMIDlet");
        Phone.waitFor(() -> !(Boolean) Phone.get(screen, "introActive"));
        return screen;
    }

    /**
     * The main menu, screen 0, with sound on (-7) or off (-6).
     */
    public static GameScreen menu(int soundKey) throws Exception {
        GameScreen screen = opening();
        Phone.press(soundKey);
        return screen;
    }

    /**
     * Waits for a slide to end, then presses each key, waiting for the slide it starts.
     */
    public static void slide(GameScreen screen, int... keys) throws Exception {
        Phone.waitFor(() -> !(Boolean) Phone.get(screen, "scrolling"));
        for (int key : keys) {
            Phone.press(key);
            Phone.waitFor(() -> !(Boolean) Phone.get(screen, "scrolling"));
        }
    }

    public static MatchScreen levelSelect(int soundKey) throws Exception {
        menu(soundKey);
        Phone.press(-5);
        Phone.waitFor(() -> Phone.current() instanceof MatchScreen);
        return (MatchScreen) Phone.current();
    }

    /**
     * Chooses the selected level and waits until the board has dropped in and settled.
     */
    public static void choose(MatchScreen match) throws Exception {
        Phone.press(-5);
        Phone.waitFor(() -> state(match) == 2 && settled(match));
    }

    public static MatchScreen play(int soundKey) throws Exception {
        MatchScreen match = levelSelect(soundKey);
        choose(match);
        return match;
    }

    public static int state(MatchScreen match) throws Exception {
        return (Byte) Phone.get(match, "gameState");
    }

    public static byte[][] grid(MatchScreen match, String name) throws Exception {
        return (byte[][]) Phone.get(match, name);
    }

    /**
     * No effect is running and every board cell holds a gem at rest.
     */
    public static boolean settled(MatchScreen match) throws Exception {
        return Phone.onUi(() -> {
            if ((Short) Phone.get(MatchScreen.class, "effectCount") != 0) {
                return false;
            }
            byte[][] type = grid(match, "gridType");
            byte[][] gem = grid(match, "gridState");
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
    public static void colourBoard(MatchScreen match) throws Exception {
        Phone.onUi(() -> {
            byte[][] type = grid(match, "gridType");
            byte[][] gem = grid(match, "gridState");
            for (int r = 0; r < 7; r++) {
                for (int c = 0; c < 10; c++) {
                    if (type[r][c] != 0) {
                        gem[r][c] = (byte) (1 + (r + 2 * c) % 5 + (type[r][c] == 3 ? 8 : 0));
                    }
                }
            }
            Phone.set(match, "repaintNeeded", true);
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
     * Leaves no cell to clear and swaps the cursor's gem with its right neighbour, so that the
     * level is cleared once the swap has played.
     */
    public static void clear(MatchScreen match) throws Exception {
        Phone.onUi(() -> {
            for (byte[] row : grid(match, "gridType")) {
                for (int c = 0; c < row.length; c++) {
                    row[c] = row[c] == 1 ? 2 : row[c];
                }
            }
            return null;
        });
        Phone.press(-5, -4, -5);
        Phone.waitFor(() -> state(match) == 3);
    }

    public static int time(MatchScreen match) throws Exception {
        return ((bg.engine.FrameTimer) Phone.get(match, "timer")).getTimeLeft();
    }
}
