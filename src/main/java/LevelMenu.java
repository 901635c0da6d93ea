/*
 * Runs a scrollable vertical menu of labels taken from Game.texts by index, with all its state
 * held in static fields. setup must be called first: it sizes a window of at most visibleCount
 * rows, centers it vertically and resets the state to START. The caller then calls update once per
 * frame. The first call only switches to RUNNING; later calls paint the game backdrop and the
 * list, then move or confirm the selection from held keys. After a confirm, update returns true on
 * each call until setup runs again.
 */
import javax.microedition.lcdui.Graphics;

public final class LevelMenu {
  /* states */
  private static final int START = 0,
                           RUNNING = 1,
                           EXIT_SELECT = 2,
                           EXIT_BACK = 3;
  public static int state;
  /**
   * If the menu is exiting.
   */
  public static boolean exiting = false;
  public static int margin = 10;
  /**
   * Rows are 1.5 times the height of font 0, so a 12-pixel font gives 18-pixel rows.
   */
  public static final int
      rowHeight = Painter.fontHeights[0] + (Painter.fontHeights[0] >> 1);
  public static int cursorX, totalHeight, scrollY, baseY, scrollRange,
                    visibleRows;
  public static int[] levels;
  public static boolean moved, scrollable;
  public static int selected, lockedIndex,
                    visibleCount = 6, firstVisible, lastVisible;


  /**
   * Sets the list of levels and initializes the menu.
   *
   * @param levels indices of the level labels.
   * @param offset initially selected entry.
   * @param locked label shown above the list, or -1 for none.
   */
  public static void setup(int[] levels, int offset, int locked) {
    LevelMenu.levels = levels;
    selected = offset;
    // Scrolling applies only when the list is longer than visibleCount; 10 levels give 6 visible
    // rows and a scrollRange of 4.
    scrollable = visibleCount < LevelMenu.levels.length;
    visibleRows = visibleCount < LevelMenu.levels.length ? visibleCount :
        LevelMenu.levels.length;
    firstVisible = 0;
    lastVisible = visibleRows - 1;
    totalHeight = visibleRows * rowHeight
        + (margin << 1);
    lockedIndex = locked;
    // Centers the list: a 320-pixel screen with six 18-pixel rows gives totalHeight 128 and
    // scrollY 160 - 64 + 10 = 106.
    scrollY = (GameLayout.screenHeight >> 1) -
        (totalHeight >> 1) + margin;
    baseY = scrollY;
    scrollRange = visibleCount < LevelMenu.levels.length ?
        LevelMenu.levels.length - visibleCount : 0;
    // The shift applies after the addition, so an 80-pixel label gives cursorX 45, the distance of
    // each cursor frame from centerX.
    cursorX = Painter.stringWidth(Game.texts[LevelMenu.levels[selected]])
        + 10 >> 1;
    exiting = false;
    state = START;
  }

  /**
   * Advances the drawing of the level menu.
   *
   * @param graphics graphics object.
   * @return if the selection is finished.
   */
  public static boolean update(Graphics graphics) {
    switch (state) {
      case START:
        /* go to active state */
        state = RUNNING;
        break;
      case RUNNING:
        if (moved) {
          moved = false;
        }
        drawBackdrop(graphics);
        drawList(graphics);
        if (Game.keyHeld(8448)) {
          // Down wraps from the last entry to the first and resets the window. Otherwise, moving
          // past lastVisible slides the window and scrollY by one row.
          selected = selected < levels.length - 1 ? selected + 1 : 0;
          if (scrollable) {
            if (selected == 0) {
              firstVisible = 0;
              lastVisible = visibleRows - 1;
              scrollY = baseY;
            } else if (selected > lastVisible) {
              lastVisible = selected;
              firstVisible = lastVisible - visibleRows + 1;
              scrollY -= rowHeight;
            }
          }
          cursorX = Painter.stringWidth(Game.texts[levels[selected]])
              + 10 >> 1;
          moved = true;
        } else if (Game.keyHeld(4100)) {
          selected = selected > 0 ? selected  - 1 : levels.length - 1;
          if (scrollable) {
            // Up from the first entry wraps to the last and shows the final rows, with scrollY
            // moved scrollRange rows up: 72 pixels for 4 rows of 18.
            if (selected == levels.length - 1) {
              lastVisible = levels.length - 1;
              firstVisible = lastVisible - visibleRows + 1;
              scrollY = baseY - scrollRange * rowHeight;
            } else if (selected < firstVisible) {
              firstVisible = selected;
              lastVisible = firstVisible + visibleRows - 1;
              scrollY += rowHeight;
            }
          }
          cursorX = Painter.stringWidth(Game.texts[levels[selected]])
              + 10 >> 1;
          moved = true;
        } else if (Game.keyHeld(196640)) {
          state = EXIT_SELECT;
        }
        if (Game.keyPending) {
          Game.keyPending = false;
        }
        break;
      case EXIT_SELECT:
      case EXIT_BACK:
        // EXIT_SELECT reports true; EXIT_BACK only sets exiting and returns false.
        if (state == EXIT_SELECT) {
          return true;
        }
        exiting = true;
        break;
    }
    return false;
  }

  private static void drawBackdrop(Graphics graphics) {
    Game.drawGame(graphics);
  }

  private static void drawList(Graphics graphics) {
    if (lockedIndex != -1 && levels.length <= 4) {
      Painter.setFont(1);
      Painter.drawTextBox(graphics, Game.texts[lockedIndex], 5, 0,
          GameLayout.screenWidth - 10, scrollY, 1);
    }
    int rowY = scrollY;
    for (int i = firstVisible; i <= lastVisible; i++) {
      Painter.setFont(i == selected ? 1 : 0);
      // Rows are placed by the absolute index i, so scrolled rows land in place only because
      // scrollY moved up by one rowHeight for each hidden row.
      Painter.drawText(graphics, Game.texts[levels[i]], GameLayout.centerX,
          rowY + rowHeight * i, 3);
      if (i == selected) {
        Game.cursor.paintFrame(graphics, 0, GameLayout.centerX + cursorX,
            rowY + rowHeight * i, 0);
        Game.cursor.paintFrame(graphics, 1, GameLayout.centerX - cursorX,
            rowY + rowHeight * i, 0);
      }
    }
  }
}
