/**
 * <p> Defines coordinates for frequently used pieces of GUI.</p>
 */
public final class GameLayout {
  /** Screen width. */
  public static int screenWidth;
  /** Screen height. */
  public static int screenHeight;
  /** Center of the screen. */
  public static int centerX, centerY;
  /** 1/4 of the screen. */
  public static int quarterWidth, quarterHeight;
  /** Width of a cell. */
  public static final int cellWidth = FontTables.portraitRects[0][2];
  /** Height of a cell. */
  public static final int cellHeight = FontTables.portraitRects[0][3];
  /** Common coordinates for stages' layout. */
  public static int rowCount, topY, columnStep, rowStep;

  /**
   * Sets coordinates for the layout.
   */
  public static void initLayout() {
    // Every other value below is derived from these two dimensions. They are read once from
    // SaltosExtremosMidlet.myGame, so initLayout must run after that object is sized and before
    // any layout field is used.
    screenWidth = SaltosExtremosMidlet.myGame.getWidth();
    screenHeight = SaltosExtremosMidlet.myGame.getHeight();
    // Right shifts halve and round down: a 240 by 320 screen gives centerX 120 and centerY 160,
    // and an odd width of 241 also gives 120.
    centerX = screenWidth >> 1;
    centerY = screenHeight >> 1;
    // Shifting by two gives quarters, 60 and 80 for a 240 by 320 screen. Jumper uses quarterHeight
    // for the first lane's y and as the depth at which a fall stops.
    quarterWidth = screenWidth >> 2;
    quarterHeight = screenHeight >> 2;
    // Counts 15-pixel rows that fit after reserving two cellHeight. A 320-pixel height with
    // cellHeight 24 gives (320 - 48) / 15 = 18, capped to 6 below.
    rowCount = (screenHeight - (cellHeight << 1)) / 15;
    // Limits the rows to six; in the example above, 18 becomes 6.
    rowCount = rowCount > 6 ? 6 : rowCount;
    // Centers the rows on centerY: six rows span 75 pixels, so with centerY 160, topY is 160 - 37
    // = 123.
    topY = centerY - (((rowCount - 1) * 15) >> 1);
    // An eighth of the width by integer division: centerX 120 gives 15.
    columnStep = centerX / 4;
    // A twentieth of the height: quarterHeight 80 gives 16. Jumper's fall adds this to y on each
    // update until y is clamped at baseY + 80, which takes five steps.
    rowStep = quarterHeight / 5;
  }

  /** Coordinates of different jumping styles. */
  public static final byte[][][] landingArcs = {
    { { 4, -5 }, { -3, -9 }, { -3, -11 }, { -3, -13 }, { -2, -15 }, { 0, -16 } },
    { { 5, -10 }, { 6, -12 }, { -3, -11 }, { -3, -13 }, { -2, -15 }, { -2, -17 }, { -1, -19 }, { -1, -21 }, { 0, -23 }, { 5, -8 } },
    { { 8, -15 }, { 10, -17 }, { -2, -16 }, { -2, -18 }, { -1, -19 }, { -1, -21 }, { 0, -22 }, { 1, -24 }, { 2, -26 }, { 4, -28 }, { 7, -13 } },
    { { 11, -18 }, { 13, -19 }, { 15, -20 }, { 5, -29 }, { 6, -30 }, { 8, -31 }, { 10, -31 }, { 12, -32 } },
    { { 16, -20 }, { 18, -21 }, { 20, -21 }, { 22, -21 }, { 23, -20 }, { 14, -32 }, { 16, -32 }, { 18, -32 }, { 20, -32 }, { 22, -32 }, { 24, -32 } },
    { { 25, -20 }, { 26, -31 }, { 28, -31 }, { 30, -31 }, { 31, -30 } },
    { { 27, -19 }, { 29, -18 }, { 30, -17 }, { 33, -30 }, { 35, -29 }, { 36, -28 } },
    { { 31, -16 }, { 33, -14 }, { 38, -27 }, { 40, -25 }, { 42, -23 }, { 43, -21 }, { 43, -20 }, { 41, -24 }, { 40, -20 } },
    { { 34, -12 }, { 35, -10 }, { 35, -8 }, { 44, -19 }, { 44, -17 }, { 45, -15 }, { 45, -13 }, { 45, -11 }, { 42, -9 } },
    { { 46, -10 }, { 46, -8 }, { 36, -6 }, { 42, -5 } },
    { { 36, -4 }, { 36, -1 }, { 46, -6 }, { 46, -4 }, { 46, -1 }, { 42, -1 } } };

  /** Coordinates of different jumping styles. */
  public static final byte[][][] landingArcsAlt = { { { 4, -5 },
    { -2, -1 }, { -2, -3 }, { -2, -5 }, { -2, -7 }, { -2, -9 }, { -1, -11 }, { -1, -13 }, { 0, -15 }, { 0, -17 }, { 0, -17 }, { 4, -3 } },
    { { 4, -7 }, { 5, - 9},  {5,-11}, {5,-13}, {6,-15}, {6,-17}, {7,-19}, {1,-18}, {1,-20}, },
    { {8,-20}, {9,-22}, {10,-24}, {11,-25}, {2,-21}, {3,-23}, {4,-25}, {6,-27}, {7,-29},  },
    { {12,-26}, {14,-28}, {15,-29}, {7,-30}, {9,-32}, {10,-34}, {12,-36},   },
    { {16,-30}, {18,-31}, {20,-32}, {13,-37}, {15,-38}, {17,-40}, {19,-41},   },
    { {22,-33}, {24,-34}, {26,-34}, {28,-34}, {30,-34}, {32,-34}, {21,-42}, {23,-43}, {25,-43}, {27,-44}, {29,-44}, {31,-44}, {33,-44},   },
    { {33,-33}, {35,-32}, {37,-43}, {39,-42}, {41,-41}, {35,-43},   },
    { {37,-31}, {39,-30}, {41,-29}, {43,-40}, {45,-39}, {47,-37}, {44,-32},   },
    { {42,-28}, {44,-26}, {46,-24}, {48,-36}, {50,-35}, {51,-33}, {53,-31}, { 50, - 27 },  },
    { {47,-23}, {54,-30}, {55,-28}, {56,-26}, {57,-24}, {53,-22},   },
    { {48,-21}, {49,-19}, {50,-17}, {58,-23}, {58,-21}, {59,-19}, {54,-19},   },
    { {50,-15}, {51,-13}, {60,-17}, {60,-15}, {61,-13}, {57,-12},   },
    { {51,-11}, {51,-9}, {52,-7}, {61,-12}, {61,-10}, {57,-9},   },
    { {52,-6}, {52,-5}, {57,-5}, {62,-8},   },
    { {52,-3}, {52,-1}, {62,-6}, {62,-4}, {62,-1}, {58,-1},   },
  };

  /** Per-frame position offsets of the long jump. */
  public static final byte[][] arcOffsetsA = { { 0,0 }, { 3,-5 }, { 7, -15 }, { 11, -21 },
    { 14, -29 }, { 28, -35 }, { 38, -34 }, { 45, -30 }, { 51, -25 },
    { 53, -23 }, { 55, -19 }, { 57, -13 }, { 58, -8 }, { 57, -1 }, { 57, -1 } };


  /** Per-frame position offsets of the short jump. */
  public static final byte[][] arcOffsetsB = { { 0,0 }, { 2, -10 }, { 5, -16 }, { 10, -20 }, { 21, -21 }, { 28, -21 },
    { 33, -19 },  { 38, -15 }, { 41, -8 }, { 41, -1 }, { 41, -1 } };
}
