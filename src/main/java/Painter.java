/*
 * Draws text in two system fonts chosen by a current-font index. Callers pick font 0 or 1 with
 * setFont, and stringWidth, drawText and drawTextBox all measure and draw in that font and its
 * colour, white or yellow. drawTextBox uses stringWidth to break its lines and drawText to draw
 * each of them.
 */
import java.util.Vector;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Draws text in the phone's system fonts: font 0 is plain, font 1 highlighted.
 */
public final class Painter {
  private static final Font[] fonts = {
      Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL),
      Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL) };
  private static final int[] colors = { 0xFFFFFF, 0xFFFF00 };
  public static final int[] fontHeights = { fonts[0].getHeight(), fonts[1].getHeight() };
  /** Pixels between two lines of text. */
  public static final int[] fontGaps = { 2, 2 };
  public static int currentFont;

  public static void setFont(int font) {
    currentFont = font;
  }

  public static int stringWidth(String text) {
    return fonts[currentFont].stringWidth(text);
  }

  /**
   * Draws one line with a MIDP anchor; VCENTER, which drawString refuses, centres the line's
   * height on y, so anchor 3 centres it both ways.
   */
  public static void drawText(Graphics graphics, String text, int x, int y, int anchor) {
    if ((anchor & Graphics.VCENTER) != 0) {
      // Example: with a 14-pixel font y moves up 7, and the VCENTER bit is swapped for TOP, which
      // drawString accepts.
      y -= fontHeights[currentFont] >> 1;
      anchor += Graphics.TOP - Graphics.VCENTER;
    }
    graphics.setFont(fonts[currentFont]);
    graphics.setColor(colors[currentFont]);
    graphics.drawString(text, x, y, anchor);
  }

  /**
   * Breaks the text into lines at spaces so each fits the width, centres every line and sets the
   * block on the bottom of the box; layout 1, the only one the game uses, is that bottom block.
   */
  public static void drawTextBox(Graphics graphics, String text, int x, int y, int width,
      int height, int layout) {
    Vector lines = new Vector();
    // Greedy wrap: a line starts with one word and takes each next word while the whole line still
    // fits, so a word wider than the box still gets a line of its own.
    for (int start = 0; start < text.length();) {
      int end = text.indexOf(' ', start);
      end = end < 0 ? text.length() : end;
      while (end < text.length()) {
        int next = text.indexOf(' ', end + 1);
        next = next < 0 ? text.length() : next;
        if (stringWidth(text.substring(start, next)) > width) {
          break;
        }
        end = next;
      }
      lines.addElement(text.substring(start, end));
      start = end + 1;
    }
    int step = fontHeights[currentFont] + fontGaps[currentFont];
    // The block ends at y + height; with more lines than fit, top goes above y.
    int top = y + height - lines.size() * step;
    for (int i = 0; i < lines.size(); i++) {
      drawText(graphics, (String) lines.elementAt(i), x + (width >> 1), top + i * step,
          Graphics.TOP | Graphics.HCENTER);
    }
  }
}
