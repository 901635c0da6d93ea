/*
 * Drives the real game without a window. startMidlet launches it in MicroEmulator as a 240 by 320
 * device, stops its thread and keeps the Game. Each frame call then presses a key and paints once
 * into an off-screen image. until repeats frames until a condition holds, newGame starts play from
 * the select screen, and pixel reads back the drawn image. All tests share the one Game and its
 * statics, so each one begins with newGame or sets the fields it relies on.
 */
import static org.junit.Assert.*;

import java.util.function.BooleanSupplier;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Starts SaltosExtremosMidlet in MicroEmulator without a window, stops its frame loop and plays
 * frame by frame: keys go to the canvas, then it paints one frame.
 */
public class GameTest {
  static final int ANY = Canvas.KEY_NUM1, RUN = Canvas.KEY_NUM5, SHORT = Canvas.KEY_NUM6,
      LONG = Canvas.KEY_NUM4, UP = Canvas.KEY_NUM2, DOWN = Canvas.KEY_NUM8, MENU = -6, BACK = -7;
  /** Jumper states. */
  static final int STAND = 0, RUNNING = 1, JUMP_A = 2, JUMP_B = 3, CRASH = 4, FALL = 5,
      RESPAWN = 6;
  static Game game;
  static Image screen;

  @BeforeClass
  public static void startMidlet() throws Exception {
    org.microemu.app.Headless.main(new String[] { "--appclassloader", "system", "--device",
        "org/microemu/device/resizable/device.xml", "--resizableDevice", "240", "320",
        "SaltosExtremosMidlet" });
    // Waits up to 100 × 50 ms = 5 s for startApp to create the game.
    for (int i = 0; i < 100 && SaltosExtremosMidlet.myGame == null; i++) {
      Thread.sleep(50);
    }
    game = SaltosExtremosMidlet.myGame;
    game.stop();
    // Gives the stopped loop time to leave its last frame, so after this only the tests paint.
    Thread.sleep(300);
    screen = Image.createImage(240, 320);
  }

  static void frame(int key) {
    if (key != 0) {
      // The key goes in before paint, and paint clears it, so the key counts in this frame only.
      game.keyPressed(key);
    }
    game.paint(screen.getGraphics());
  }

  /** Plays frames, pressing key in each when it is not 0, until done holds. */
  static void until(BooleanSupplier done, int key) throws InterruptedException {
    // The 1 ms sleep lets currentTimeMillis advance between frames, so the game's timed waits can
    // expire before the ten-second limit.
    long end = System.currentTimeMillis() + 10000;
    while (!done.getAsBoolean()) {
      assertTrue("timed out", System.currentTimeMillis() < end);
      frame(key);
      Thread.sleep(1);
    }
  }

  /** From the jumper select, a new game with the demo skipped: level 0, standing at x 3. */
  static void newGame() {
    // drawGame draws image 8, which the victory test leaves released, so it is loaded again before
    // the select screen paints.
    Game.loadImage(8);
    Game.setScene(Game.SELECT);
    // MENU sets bit 17, one of the select keys, so this frame starts the game; BACK then skips the
    // demo.
    frame(MENU);
    frame(BACK);
    frame(0);
  }

  static int pixel(int x, int y) {
    int[] rgb = new int[1];
    screen.getRGB(rgb, 0, 1, x, y, 1, 1);
    // Alpha is masked off so colours compare as 0xRRGGBB.
    return rgb[0] & 0xFFFFFF;
  }

  @Test
  public void jumperSelectStartsANewGameWithTheChosenJumperInTheDemo() {
    newGame();
    Game.setScene(Game.SELECT);
    Game.selectedSlot = -1;
    Game.startSlot = 3;
    // KEY_NUM6 moves from slot 3 to (3 + 1) % 4 = 0, RIGHT moves to 1, and KEY_NUM4 moves back to
    // 0.
    frame(Canvas.KEY_NUM6);
    frame(game.getKeyCode(Canvas.RIGHT));
    frame(Canvas.KEY_NUM4);
    assertEquals(0, Game.selectedSlot);
    frame(game.getKeyCode(Canvas.FIRE));
    assertEquals(Game.PLAY, Game.scene);
    assertEquals(7, Stage.state);
    assertEquals(0, Game.startSlot);
    assertEquals(0, Game.playerSlot);
    assertEquals(0, Stage.player.playerType);
    assertEquals(10, Game.lives);
    assertNotNull(Game.images[4]);
    assertNotNull(Game.images[116]);
  }

  @Test
  public void theDemoRunsThreeTimesOnKeysThenPlayBegins() throws Exception {
    newGame();
    Game.setScene(Game.SELECT);
    frame(RUN);
    frame(0);
    frame(ANY);
    assertEquals("the first key waits for three seconds", STAND, Stage.player.state);
    until(() -> Stage.player.state == RUNNING, ANY);
    until(() -> Stage.player.state == JUMP_A, 0);
    assertEquals(75, Stage.player.x);
    until(() -> Stage.player.state == JUMP_B, 0);
    until(() -> Stage.demoRuns == 1, 0);
    assertEquals("a clean run", STAND, Stage.player.state);
    until(() -> Stage.player.state == JUMP_A, ANY);
    assertEquals("the jump comes early", 53, Stage.player.x);
    until(() -> Stage.player.state >= CRASH, 0);
    until(() -> Stage.demoRuns == 2, ANY);
    until(() -> Stage.player.state >= CRASH, ANY);
    assertEquals("no jump at all", CRASH, Stage.player.state);
    until(() -> Stage.state == 0, ANY);
    assertEquals(10, Game.lives);
    frame(0);
    assertEquals(1, game.screens.track);
  }

  @Test
  public void theRightSoftKeySkipsTheDemo() {
    newGame();
    assertEquals(0, Stage.state);
    assertEquals(STAND, Stage.player.state);
    assertEquals(3, Stage.player.x);
  }

  @Test
  public void shortAndLongJumpsClearTheLaneForPointsAndALife() throws Exception {
    newGame();
    assertEquals(1, game.screens.track);
    assertEquals("menu icon", 0xFFFFFF, pixel(5, 310));
    frame(RUN);
    until(() -> Stage.player.x >= 73, 0);
    frame(SHORT);
    assertEquals(JUMP_A, Stage.player.state);
    until(() -> Stage.player.state == RUNNING, 0);
    assertEquals(116, Stage.player.x);
    until(() -> Stage.player.x >= 120, 0);
    frame(LONG);
    assertEquals(JUMP_B, Stage.player.state);
    until(() -> Game.level == 1, 0);
    assertEquals(RUNNING, Stage.player.state);
    assertEquals(-3, Stage.player.x);
    assertEquals(GameLayout.centerY - 2, Stage.player.y);
    assertEquals(5, Game.score);
    assertEquals(11, Game.lives);
    Painter.setFont(0);
    assertEquals("lives icon", 0xFF78A0, pixel(GameLayout.screenWidth - 6
        - Painter.stringWidth(" X 11"), 6));
  }

  @Test
  public void anObstacleCrashesTheJumperAndATryCostsALife() throws Exception {
    newGame();
    frame(RUN);
    until(() -> Stage.player.state != RUNNING, 0);
    assertEquals(CRASH, Stage.player.state);
    assertEquals(4, game.screens.track);
    until(() -> Stage.player.state == RESPAWN, 0);
    frame(ANY);
    assertEquals("a key waits for a second and a half", RESPAWN, Stage.player.state);
    until(() -> Stage.player.state == STAND, ANY);
    assertEquals(9, Game.lives);
    assertEquals(3, Stage.player.x);
    assertEquals(1, game.screens.track);
  }

  @Test
  public void aGapDropsTheJumperAQuarterScreen() throws Exception {
    newGame();
    frame(RUN);
    until(() -> Stage.player.x >= 73, 0);
    frame(SHORT);
    until(() -> Stage.player.state == RUNNING, 0);
    until(() -> Stage.player.state != RUNNING, 0);
    assertEquals(FALL, Stage.player.state);
    until(() -> Stage.player.state == RESPAWN, 0);
    assertEquals(Stage.player.baseY + GameLayout.quarterHeight, Stage.player.y);
  }

  @Test
  public void gapsObstaclesAndPlatformsAreFoundAtTheirEdges() {
    newGame();
    Jumper jumper = Stage.player;
    // level 0: the gap spans 138 to 158, the obstacle 89 to 97
    int[] clear = { 142, 154 }, blocked = { 143, 153 };
    for (int i = 0; i < 2; i++) {
      jumper.x = clear[i];
      assertTrue(Stage.isPathClear(jumper));
      jumper.x = blocked[i];
      assertFalse(Stage.isPathClear(jumper));
    }
    jumper.state = RUNNING;
    jumper.x = 86;
    assertFalse(Stage.hitsHitBox(jumper));
    jumper.x = 87;
    assertTrue(Stage.hitsHitBox(jumper));
    jumper.x = 99;
    assertTrue(Stage.hitsHitBox(jumper));
    jumper.state = STAND;
    assertFalse("standing never hits", Stage.hitsHitBox(jumper));
    assertFalse("no platforms on level 0", Stage.hitsPlatformBox(jumper));
    Game.level = 1;
    jumper.x = 148;
    assertTrue("no gaps on level 1", Stage.isPathClear(jumper));
    Game.level = 13;
    jumper.state = JUMP_A;
    jumper.sprite.frame = 4;
    jumper.x = 40;
    assertTrue(Stage.hitsPlatformBox(jumper));
    jumper.x = 60;
    assertFalse(Stage.hitsPlatformBox(jumper));
  }

  @Test
  public void lanesRunOnAndTheFourthEndsTheGroup() throws Exception {
    newGame();
    frame(RUN);
    Game.level = 2;
    // x 243 is past the right edge of the 240-pixel screen; one frame there moves the jumper to
    // the next lane.
    Stage.player.x = 243;
    frame(0);
    assertEquals(3, Game.level);
    assertEquals(RUNNING, Stage.player.state);
    assertEquals(GameLayout.screenHeight - 2, Stage.player.y);
    Stage.player.x = 243;
    frame(0);
    assertEquals(1, Stage.state);
    assertEquals(5 + 7, Game.score);
    assertEquals(12, Game.lives);
    frame(0);
    assertEquals(2, game.screens.track);
    assertNull(Game.images[22]);
    until(() -> Stage.state == 0, ANY);
    assertEquals(4, Game.level);
    assertNotNull(Game.images[23]);
    assertEquals(STAND, Stage.player.state);
    assertEquals(GameLayout.quarterHeight - 2, Stage.player.y);
  }

  @Test
  public void losingEveryLifeEndsTheGameAndALowScoreLeavesTheTable() throws Exception {
    newGame();
    Game.lives = 0;
    int[] scores = Game.highScores.clone();
    String[] names = Game.highScoreNames.clone();
    frame(RUN);
    until(() -> Stage.player.state == RESPAWN, 0);
    until(() -> Stage.state == 2, ANY);
    frame(0);
    assertEquals(3, game.screens.track);
    until(() -> Stage.state == 6, ANY);
    assertArrayEquals(scores, Game.highScores);
    assertArrayEquals(names, Game.highScoreNames);
    frame(RUN);
    assertEquals(Game.SELECT, Game.scene);
    assertEquals(-1, Game.selectedSlot);
  }

  @Test
  public void victoryAddsFivePointsALifeAndARankingScoreTakesANameThatIsKept()
      throws Exception {
    newGame();
    // The second score, 120, equals the score this run reaches, 35 + 60 + 25, so the test checks
    // where a tie lands.
    Game.highScores = new int[] { 150, 120, 100, 60, 50, 40 };
    frame(RUN);
    Game.level = 35;
    Stage.loadBackdrop();
    Stage.loadVisibleTiles();
    Stage.player.x = 243;
    frame(0);
    until(() -> Stage.state == 0, ANY);
    assertNull("the group screen freed image 8", Game.images[8]);
    frame(RUN);
    Game.level = 39;
    Game.lives = 4;
    Stage.player.x = 243;
    frame(0);
    assertEquals(3, Stage.state);
    frame(0);
    assertEquals(2, game.screens.track);
    until(() -> Stage.state == 5, ANY);
    assertEquals(35 + 60 + 5 * 5, Game.score);
    assertEquals("a tie goes above the older entry", 1, Stage.lastSlot);
    assertArrayEquals(new int[] { 150, 120, 120, 100, 60, 50 }, Game.highScores);
    // UP turns letter 0 from A to B, RIGHT moves on, DOWN turns letter 1 from A to Z, and each RUN
    // (key 5) moves on; the second RUN completes "BZA".
    frame(UP);
    frame(game.getKeyCode(Canvas.RIGHT));
    frame(DOWN);
    frame(RUN);
    assertEquals(5, Stage.state);
    frame(RUN);
    assertEquals(6, Stage.state);
    assertEquals("BZA", Game.highScoreNames[1]);
    // The arrays are blanked first, so the values checked below can only have come back from the
    // record store.
    Game.highScores = new int[6];
    Game.highScoreNames = new String[6];
    Game.loadScores();
    assertArrayEquals(new int[] { 150, 120, 120, 100, 60, 50 }, Game.highScores);
    assertEquals("BZA", Game.highScoreNames[1]);
    assertEquals(40, Game.highScoreLevels[1]);
  }

  @Test
  public void theMenuContinuesShowsHelpAndScoresAndGoesBack() {
    newGame();
    frame(MENU);
    frame(0);
    assertEquals(4, Stage.state);
    assertNull("the music stops", game.screens.player);
    frame(DOWN);
    frame(UP);
    frame(RUN);
    frame(0);
    assertEquals("continue", 0, Stage.state);
    frame(MENU);
    frame(0);
    frame(BACK);
    frame(0);
    assertEquals("back", 0, Stage.state);
    int[] scenes = { Game.HELP, Game.HIGH_SCORES };
    frame(MENU);
    for (int i = 0; i < 2; i++) {
      frame(0);
      for (int j = 0; j <= i; j++) {
        frame(DOWN);
      }
      frame(RUN);
      frame(0);
      assertEquals(scenes[i], Game.scene);
      frame(BACK);
      assertEquals(Game.PLAY, Game.scene);
      assertEquals(4, Stage.state);
    }
  }

  @Test
  public void exitInTheMenuEndsTheMidlet() {
    newGame();
    frame(MENU);
    frame(0);
    frame(UP);
    frame(RUN);
    frame(0);
    assertEquals(Game.EXIT, Game.scene);
    frame(0);
    // The exit frame ran destroyApp and notifyDestroyed, so the emulator no longer holds this
    // MIDlet.
    assertFalse(org.microemu.MIDletBridge.getCurrentMIDlet() instanceof SaltosExtremosMidlet);
  }

  @Test
  public void keysSetTheirBitForOneFrameAndTheTimerWaitsForAKey() {
    Game.setScene(Game.SELECT);
    int[] codes = { Canvas.KEY_NUM0, Canvas.KEY_NUM9, Canvas.KEY_STAR, Canvas.KEY_POUND,
        game.getKeyCode(Canvas.UP), game.getKeyCode(Canvas.DOWN), game.getKeyCode(Canvas.LEFT),
        game.getKeyCode(Canvas.RIGHT), game.getKeyCode(Canvas.FIRE), -6, -7 };
    int[] bits = { 0, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18 };
    for (int i = 0; i < codes.length; i++) {
      // keys is cleared each time, so the assertion sees only this key's bit.
      Game.keys = 0;
      game.keyPressed(codes[i]);
      assertEquals(1 << bits[i], Game.keys);
    }
    Game.setTimer(60000);
    assertFalse(Game.timerExpired());
    // The deadline is now, and the keyPressed calls above left a key pending, so the timer has
    // expired.
    Game.setTimer(0);
    assertTrue(Game.timerExpired());
    Game.clearTimer();
    assertFalse(Game.timerExpired());
    game.keyPressed(Canvas.KEY_NUM0);
    // paint clears keys and the pending flag, so the timer reports false even though its deadline
    // has passed.
    frame(0);
    assertEquals(0, Game.keys);
    assertFalse(Game.timerExpired());
  }

  @Test
  public void aSequencePlayedOnceStopsOnItsLastFrameAndALoopStartsOver() {
    Sprite sprite = new Sprite(null, FontTables.jumperRectsC, FontTables.jumperFramesC,
        FontTables.jumperSequencesC);
    sprite.setSequence(8, 0, 1);
    for (int i = 0; i < 5; i++) {
      sprite.nextFrame();
    }
    // Reaching entry 5 after five calls requires each entry to last one call; the sixth call then
    // finds entry 5 last and sets finished without moving.
    assertEquals(5, sprite.frame);
    assertFalse(sprite.finished);
    sprite.nextFrame();
    assertTrue(sprite.finished);
    assertEquals(5, sprite.frame);
    sprite.setSequence(1, 3, 0);
    sprite.nextFrame();
    // From entry 3, one call wraps to 0 in loop mode, so entry 3 is the last entry of sequence 1.
    assertEquals(0, sprite.frame);
    assertFalse(sprite.finished);
  }
}
