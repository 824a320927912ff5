package bg.puzzle;

import bg.match.GameData;

/**
 * Level tables and sprite frames of the 176x220 version. The level maps, times, speeds and the
 * time-out pause are the game's own, shared with the 128x128 version. A frame is {x, y, width,
 * height} in the sheet named beside it.
 */
public class SettingsStore
{
    /**
     * The newest unlocked level, 1 to 13; 13 once level 12 is won.
     */
    public static byte savedLevel = 1;
    public static byte[][] levelMaps = GameData.levels;
    /**
     * Milliseconds each level lasts; at least the bar's 180 px.
     */
    public static int[] levelTimes = GameData.levelTimes;
    public static int[] fillSteps = GameData.effectStep;
    public static int[] animSpeeds = GameData.animSpeeds;
    public static int timeOutPause = GameData.timeOutPause;

    // /s.p
    public static short[] progressBackground = {0, 80, 180, 4};
    public static short[] progressFill = {0, 84, 180, 4};
    /**
     * [kind][state]: row 0 for moving cells; states 1..5 are the colors, +8 a double cell.
     */
    public static short[][][] cellFrames = new short[4][14][];
    public static short[][] kindFrames = {{224, 0, 16, 16}, {224, 16, 16, 16}, {224, 32, 16, 16}, {224, 48, 16, 16}};
    public static short[][] clearFrames = {{240, 0, 16, 16}, {240, 16, 16, 16}};
    public static short[][] dragFrames = {{0, 64, 16, 16}, {16, 64, 16, 16}, {32, 64, 16, 16}};
    public static short[][] cursorFrames = {{48, 64, 16, 16}, {64, 64, 16, 16}, {80, 64, 16, 16}};

    // /g.p and /c.p: the same cards, marks and soft key graphics as the 128x128 version
    public static short[] lockedFrame = GameData.lockedFrame;
    public static short[] starFrame = GameData.starFrame;
    public static short[] selectFrame = GameData.selectedFrame;
    public static short[] cursorFrame = GameData.cursorFrame;
    public static short[][] prevArrowFrames = GameData.upArrowFrames;
    public static short[][] nextArrowFrames = GameData.downArrowFrames;
    public static short[] backButtonFrame = GameData.backButtonFrame;
    public static short[] leftArrowFrame = GameData.arrowFrameLeft;
    public static short[] rightArrowFrame = GameData.arrowFrameRight;
    public static short[] mapIconFrame = GameData.selectFrame;
    public static short[][] mapIconPositions = GameData.levelAnchors;

    static
    {
        for (int kind = 0; kind < 4; kind++)
            for (int state = 0; state < 14; state++)
                cellFrames[kind][state] = new short[]{(short) (state * 16), (short) (kind * 16), 16, 16};
    }
}
