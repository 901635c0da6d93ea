/*
 * Runs the game's screen and its shared services. The MIDlet builds one Game, and its thread
 * repaints about every 50 ms. Each paint draws the scene named by scene and hands play to
 * Stage.render. Between frames keyPressed ORs bits into keys, and paint clears them at its end, so
 * each press counts in exactly one frame. Images load lazily into images by id and stay until they
 * are released. The high-score table lives in static arrays that loadScores and saveScores keep in
 * a record store, and the scenes, Stage and the name entry all read and write these statics.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.util.Vector;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * The full-screen canvas. It holds the game's shared state and services (images, texts, keys,
 * the timer and the high-score table) and runs the frame loop, which draws the current scene.
 */
public final class Game extends Canvas implements Runnable {
  /** Scenes; play hands each frame to Stage.render. */
  public static final int PLAY = 0, HELP = 13, EXIT = 15, SELECT = 21, HIGH_SCORES = 22;
  /** Image ids of the jumper portraits and of the menu cursor. */
  private static final int PORTRAITS = 1, CURSOR = 2;
  /**
   * Target frame length in milliseconds, so at most 20 frames a second; run sleeps for whatever is
   * left of it.
   */
  private static final int FRAME_TIME = 50;
  /** Game actions UP, DOWN, LEFT, RIGHT and FIRE take key bits 12 to 16. */
  private static final int[] actions = { UP, DOWN, LEFT, RIGHT, FIRE };

  /**
   * selectedSlot -1 means the select screen's highlight has not moved yet; frame counts up once
   * per paint.
   */
  public static int level, score, lives, startSlot, selectedSlot = -1, frame, scene = SELECT;
  public static byte playerSlot;
  /**
   * Indexed by image id, so ids run 0 to 116; a null entry is an image that is not loaded or has
   * been released.
   */
  public static Image[] images = new Image[117];
  /** Line n of /texts.txt is text n. */
  public static String[] texts;
  public static Sprite cursor;
  private static Sprite portraits;
  /** Bits of the keys pressed this frame. */
  public static int keys;
  /** A key was pressed and nothing has taken it yet. */
  public static boolean keyPending;
  /**
   * Time from currentTimeMillis after which timerExpired may report true.
   */
  private static long deadline;
  /**
   * Six rows kept in step by index across the three arrays; saveScores writes all six and
   * loadScores reads them back.
   */
  public static int[] highScores = { 60, 50, 40, 30, 20, 10 };
  public static int[] highScoreLevels = { 1, 1, 1, 1, 1, 1 };
  public static String[] highScoreNames = { "AAA", "AAA", "AAA", "AAA", "AAA", "AAA" };

  public Music screens = new Music();
  private final SaltosExtremosMidlet midlet;
  private Thread thread;
  /** The high-score name being entered and the letter the player is on. */
  private final char[] name = { 'A', 'A', 'A' };
  private int namePos;

  public Game(SaltosExtremosMidlet midlet) {
    this.midlet = midlet;
    setFullScreenMode(true);
    // Texts load first because every scene draws from them; the backdrop and the two sheets come
    // next, since each Sprite keeps the Image it is given.
    texts = readLines("/texts.txt");
    loadImage(8);
    loadImage(PORTRAITS);
    loadImage(CURSOR);
    portraits = new Sprite(images[PORTRAITS], FontTables.portraitRects, FontTables.portraitFrames,
        FontTables.portraitSequences);
    cursor = new Sprite(images[CURSOR], FontTables.cursorRects, FontTables.cursorFrames,
        FontTables.cursorSequences);
    loadScores();
  }

  private static String[] readLines(String resource) {
    try {
      InputStream in = Game.class.getResourceAsStream(resource);
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      // Copies byte by byte because the length is unknown; a missing resource gives a null stream,
      // whose read throws and ends as a RuntimeException naming the resource.
      for (int b; (b = in.read()) >= 0;) {
        bytes.write(b);
      }
      in.close();
      String all = new String(bytes.toByteArray(), "UTF-8");
      Vector lines = new Vector();
      int start = 0;
      // Splits on '\n' only; the text after the last newline always becomes the final line, so n
      // newlines give n + 1 texts.
      for (int end; (end = all.indexOf('\n', start)) >= 0; start = end + 1) {
        lines.addElement(all.substring(start, end));
      }
      lines.addElement(all.substring(start));
      String[] result = new String[lines.size()];
      lines.copyInto(result);
      return result;
    } catch (Exception e) {
      throw new RuntimeException(resource + ": " + e);
    }
  }

  /** Loads image id from /id.png unless it is loaded; a negative id means no image. */
  public static void loadImage(int id) {
    // A loaded id is kept, so repeated calls cost nothing; example: id 8 reads /8.png once.
    if (id < 0 || images[id] != null) {
      return;
    }
    try {
      images[id] = Image.createImage("/" + id + ".png");
    } catch (Exception e) {
      throw new RuntimeException(id + ".png: " + e);
    }
  }

  public static void releaseImage(int id) {
    if (id >= 0) {
      // Only drops the reference; drawing this id before the next loadImage finds null.
      images[id] = null;
    }
  }

  /** True when a key pressed this frame has a bit in mask. */
  public static boolean keyHeld(int mask) {
    return (keys & mask) != 0;
  }

  /** True when a key is pending and the time set by setTimer has passed. */
  public static boolean timerExpired() {
    // keyPending lasts only from keyPressed to the end of that frame's paint, so this is true only
    // in a frame with a fresh key after the deadline.
    return keyPending && System.currentTimeMillis() >= deadline;
  }

  public static void setTimer(int millis) {
    deadline = System.currentTimeMillis() + millis;
  }

  /** Drops the pending key. */
  public static void clearTimer() {
    keyPending = false;
  }

  public static void setScene(int newScene) {
    scene = newScene;
  }

  /** Image 8 fills the screen as the backdrop of menus and messages. */
  public static void drawGame(Graphics graphics) {
    // The screen is filled black first, so any area image 8 does not cover stays black.
    graphics.setColor(0);
    graphics.fillRect(0, 0, GameLayout.screenWidth, GameLayout.screenHeight);
    graphics.drawImage(images[8], GameLayout.centerX, GameLayout.centerY, Graphics.HCENTER
        | Graphics.VCENTER);
  }

  /** Soft key labels: texts[left] bottom left and texts[right] bottom right, -1 for none. */
  public static void drawOverlay(Graphics graphics, int left, int right) {
    // Labels always use font 0 and leave it set for the caller.
    Painter.setFont(0);
    if (left >= 0) {
      Painter.drawText(graphics, texts[left], 2, GameLayout.screenHeight - 2, Graphics.BOTTOM
          | Graphics.LEFT);
    }
    if (right >= 0) {
      Painter.drawText(graphics, texts[right], GameLayout.screenWidth - 2,
          GameLayout.screenHeight - 2, Graphics.BOTTOM | Graphics.RIGHT);
    }
  }

  void start() {
    // A running thread is kept, so calling start twice never makes two loops.
    if (thread == null) {
      thread = new Thread(this);
      thread.start();
    }
  }

  void stop() {
    // The loop checks this field each frame, so it ends after the frame in progress; nothing is
    // interrupted.
    thread = null;
  }

  public void run() {
    while (thread == Thread.currentThread()) {
      long started = System.currentTimeMillis();
      repaint();
      // Waits for paint to finish, so the frame time includes drawing.
      serviceRepaints();
      // Example: a 30 ms frame sleeps 20 ms, and a 60 ms frame still sleeps 1 ms.
      long rest = FRAME_TIME - (System.currentTimeMillis() - started);
      try {
        Thread.sleep(rest > 0 ? rest : 1);
      } catch (InterruptedException e) {
        return;
      }
    }
  }

  /** One frame: the current scene is drawn, then the frame counts and its key is dropped. */
  protected void paint(Graphics graphics) {
    // Layout is computed on the first paint, once the full-screen canvas has its size; screenWidth
    // 0 marks it as not done.
    if (GameLayout.screenWidth == 0) {
      GameLayout.initLayout();
    }
    switch (scene) {
      case SELECT:
        drawSelect(graphics);
        break;
      case HELP:
        drawGame(graphics);
        Painter.setFont(0);
        Painter.drawTextBox(graphics, texts[15], 10, 0, GameLayout.screenWidth - 20,
            GameLayout.screenHeight - 30, 1);
        backToMenu(graphics);
        break;
      case HIGH_SCORES:
        drawHighScores(graphics);
        backToMenu(graphics);
        break;
      case EXIT:
        // destroyApp stops this loop and the music before the MIDlet reports itself destroyed.
        midlet.destroyApp(true);
        midlet.notifyDestroyed();
        break;
      default:
        Stage.render(graphics);
    }
    // Keys are cleared only after the scene has read them, which limits each key to one frame.
    frame++;
    keys = 0;
    keyPending = false;
  }

  protected void keyPressed(int keyCode) {
    if (keyCode >= KEY_NUM0 && keyCode <= KEY_NUM9) {
      // Digit keys take bits 0 to 9; example: KEY_NUM4 sets 1 << 4 = 16.
      keys |= 1 << keyCode - KEY_NUM0;
    } else if (keyCode == KEY_STAR) {
      keys |= 1 << 10;
    } else if (keyCode == KEY_POUND) {
      keys |= 1 << 11;
    } else if (keyCode == -6) {
      keys |= 1 << 17;
    } else if (keyCode == -7) {
      keys |= 1 << 18;
    } else {
      // An unmapped key sets no bit but still marks a key pending.
      int action = getGameAction(keyCode);
      for (int i = 0; i < actions.length; i++) {
        if (action == actions[i]) {
          keys |= 1 << 12 + i;
        }
      }
    }
    keyPending = true;
  }

  /**
   * The jumper select: left and right move the highlight, which starts on startSlot while
   * selectedSlot is -1; select starts a new game with that jumper.
   */
  private static void drawSelect(Graphics graphics) {
    drawGame(graphics);
    // Example: startSlot 3 with selectedSlot -1 highlights slot 3; left gives (3 + 3) % 4 = 2 and
    // right gives (3 + 1) % 4 = 0.
    int slot = selectedSlot < 0 ? startSlot : selectedSlot;
    for (int i = 0; i < 4; i++) {
      // Portrait frames come in pairs, 2i plain and 2i + 1 highlighted; on a 240-pixel screen the
      // four portraits sit at x 48, 96, 144 and 192.
      portraits.paintFrame(graphics, 2 * i + (i == slot ? 1 : 0),
          (i + 1) * GameLayout.screenWidth / 5, GameLayout.centerY, 0);
    }
    Painter.setFont(1);
    Painter.drawTextBox(graphics, texts[17], 10, 0, GameLayout.screenWidth - 20,
        GameLayout.centerY - 40, 1);
    drawOverlay(graphics, 0, -1);
    // 16400 is bit 14 (LEFT) plus bit 4 (key 4); 32832 is bit 15 (RIGHT) plus bit 6; 196640 is
    // bits 17, 16 (FIRE) and 5.
    if (keyHeld(16400)) {
      selectedSlot = (slot + 3) % 4;
    } else if (keyHeld(32832)) {
      selectedSlot = (slot + 1) % 4;
    } else if (keyHeld(196640)) {
      startSlot = slot;
      // An earlier player is destroyed before Stage resets, so the new one replaces it.
      if (Stage.player != null) {
        Stage.destroyPlayer();
      }
      Stage.resetProgress();
      Stage.loadLevelAssets();
      loadImage(47);
      loadImage(115);
      loadImage(116);
      Stage.createPlayer();
      Stage.setState(7);
      // The scene switches last, so the next frame goes to Stage.render.
      scene = PLAY;
    }
  }

  /** Names, levels and scores in rowCount rows, 15 pixels apart from topY. */
  private static void drawHighScores(Graphics graphics) {
    drawGame(graphics);
    Painter.setFont(1);
    Painter.drawText(graphics, texts[38], GameLayout.centerX, GameLayout.topY - 30,
        Graphics.HCENTER | Graphics.VCENTER);
    Painter.setFont(0);
    for (int i = 0; i < GameLayout.rowCount; i++) {
      // The arrays hold six rows, so a rowCount above six would index past them.
      int y = GameLayout.topY + i * 15;
      Painter.drawText(graphics, highScoreNames[i], GameLayout.columnStep, y, Graphics.LEFT
          | Graphics.VCENTER);
      Painter.drawText(graphics, Integer.toString(highScoreLevels[i]), GameLayout.centerX
          + GameLayout.columnStep, y, Graphics.HCENTER | Graphics.VCENTER);
      Painter.drawText(graphics, Integer.toString(highScores[i]), GameLayout.screenWidth
          - GameLayout.columnStep, y, Graphics.RIGHT | Graphics.VCENTER);
    }
  }

  /** The right soft key leaves help or the high scores for the in-game menu. */
  private static void backToMenu(Graphics graphics) {
    drawOverlay(graphics, -1, 3);
    // 262144 is bit 18, which key code -7 sets.
    if (keyHeld(262144)) {
      Stage.setState(4);
      scene = PLAY;
    }
  }

  /**
   * Stage state 5: up and down change the letter, right or select moves on; after the last
   * letter the name goes to the new row of the table, the table is saved and the final screen
   * follows.
   */
  public void drawNameEntry(Graphics graphics) {
    // After a victory image 8 is gone: the last level-group screen released it.
    loadImage(8);
    drawGame(graphics);
    Painter.setFont(1);
    Painter.drawTextBox(graphics, texts[16], 10, 0, GameLayout.screenWidth - 20,
        GameLayout.centerY - 20, 1);
    for (int i = 0; i < name.length; i++) {
      Painter.setFont(i == namePos ? 1 : 0);
      // The letters sit one columnStep left of, on and right of centerX.
      Painter.drawText(graphics, String.valueOf(name[i]), GameLayout.centerX + (i - 1)
          * GameLayout.columnStep, GameLayout.centerY, Graphics.HCENTER | Graphics.VCENTER);
    }
    drawOverlay(graphics, 0, -1);
    // 4100 is bit 12 (UP) plus bit 2 and steps the letter forward, Z wrapping to A; 8448 is bit 13
    // (DOWN) plus bit 8 and steps it back, A wrapping to Z.
    if (keyHeld(4100)) {
      name[namePos] = name[namePos] == 'Z' ? 'A' : (char) (name[namePos] + 1);
    } else if (keyHeld(8448)) {
      name[namePos] = name[namePos] == 'A' ? 'Z' : (char) (name[namePos] - 1);
    } else if (keyHeld(32832 | 196640) && ++namePos == name.length) {
      highScoreNames[Stage.lastSlot] = new String(name);
      saveScores();
      namePos = 0;
      Stage.setState(6);
    }
  }

  /** Reads the table from the record store "scores"; without a record the defaults stay. */
  static void loadScores() {
    try {
      RecordStore store = RecordStore.openRecordStore("scores", true);
      if (store.getNumRecords() > 0) {
        // Only record 1 is read, in the order saveScores writes: name, level, score for each row.
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
        for (int i = 0; i < highScores.length; i++) {
          // A record cut short throws partway, leaving the rows read so far and the older values
          // after them.
          highScoreNames[i] = in.readUTF();
          highScoreLevels[i] = in.readInt();
          highScores[i] = in.readInt();
        }
      }
      store.closeRecordStore();
    } catch (Exception e) {
      // An unreadable table leaves the defaults.
    }
  }

  static void saveScores() {
    try {
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      DataOutputStream out = new DataOutputStream(bytes);
      for (int i = 0; i < highScores.length; i++) {
        out.writeUTF(highScoreNames[i]);
        out.writeInt(highScoreLevels[i]);
        out.writeInt(highScores[i]);
      }
      // Six rows of writeUTF name, writeInt level and writeInt score; loadScores depends on
      // exactly this order.
      byte[] record = bytes.toByteArray();
      RecordStore store = RecordStore.openRecordStore("scores", true);
      // The first addRecord in an empty store gets id 1, the id both methods use from then on.
      if (store.getNumRecords() == 0) {
        store.addRecord(record, 0, record.length);
      } else {
        store.setRecord(1, record, 0, record.length);
      }
      store.closeRecordStore();
    } catch (Exception e) {
      // A phone whose record store fails keeps the table until the game ends.
    }
  }
}
