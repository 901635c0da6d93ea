import javax.microedition.lcdui.Graphics;

/**
 * Handles the jumping behavior of a single character.
 */
public final class Jumper {
  /**
   * These four tables are indexed by player type, so playerType must be 0 to 3.
   */
  public static int[] sheetImageIds = {4, 5, 6, 7};
  public static short[][][] sheetRects = { FontTables.jumperRectsC, FontTables.jumperRectsD, FontTables.jumperRectsE, FontTables.jumperRectsF };
  public static short[][][][] sheetFrames = { FontTables.jumperFramesC, FontTables.jumperFramesD, FontTables.jumperFramesE, FontTables.jumperFramesF };
  public static short[][][][] sheetSequences = { FontTables.jumperSequencesC, FontTables.jumperSequencesD, FontTables.jumperSequencesE, FontTables.jumperSequencesF };
  public Sprite sprite;
  public int state, playerType;
  public int x, y, baseY;


  /**
   * Constructor that loads the images if needed and places the character at
   * the start of the stage.
   *
   * @param playerType Player as specified in canvas.
   * @param stage stage the character starts on.
   */
  public Jumper(int playerType, int stage) {
    this.playerType = playerType;
    // A sheet is loaded only when absent, so jumpers of the same type share it.
    if (Game.images[sheetImageIds[playerType]] == null) {
      Game.loadImage(sheetImageIds[playerType]);
    }
    sprite = new Sprite(Game.images[sheetImageIds[playerType]],
        sheetRects[playerType], sheetFrames[playerType], sheetSequences[playerType]);
    sprite.setSequence(0, 0, 0);
    x = 3;
    // Each group of four stages stacks four lanes; on a 320-pixel screen they run at 78, 158, 238
    // and 318.
    int lane = stage % 4;
    y = (lane == 0 ? GameLayout.quarterHeight
        : lane == 1 ? GameLayout.centerY
        : lane == 2 ? GameLayout.screenHeight - GameLayout.quarterHeight
        : GameLayout.screenHeight) - 2;
    baseY = y;
    state = 0;
  }

  /**
   * Releases all resources.
   */
  public final void release() {
    sprite = null;
    Game.releaseImage(sheetImageIds[playerType]);
  }

  /**
   * Puts the character back at the start of the current stage.
   *
   * @param standStill true to stand still at the start, false to keep running.
   */
  public final void respawn(boolean standStill) {
    // true stands at x 3 waiting for input; false starts at x -3 already running, as used when
    // moving on to the next lane.
    x = standStill ? 3 : -3;
    int lane = Game.level % 4;
    y = (lane == 0 ? GameLayout.quarterHeight
        : lane == 1 ? GameLayout.centerY
        : lane == 2 ? GameLayout.screenHeight - GameLayout.quarterHeight
        : GameLayout.screenHeight) - 2;
    baseY = y;
    if (standStill) {
      state = 0;
      // In state 7 the jumper returns after a 3-second pause, and the third demo run calls
      // setState(0).
      if (Stage.state != 7) {
        SaltosExtremosMidlet.myGame.screens.show(1, true);
      } else {
        Game.setTimer(3000);
        Game.clearTimer();
        if (++Stage.demoRuns >= 3) {
          Stage.setState(0);
        }
      }
    } else {
      state = 1;
    }
  }

  /**
   * Each completed stage earns one life plus the sum of that stage's levelPoints row.
   */
  private static void addScore() {
    Game.lives++;
    for (int i = 0; i < Stage.levelPoints[Game.level].length; i++) {
      Game.score += Stage.levelPoints[Game.level][i];
    }
  }

  private void nextStage() {
    if (Stage.state != 7) {
      addScore();
      // Lanes 0 to 2 of a group run straight on into the next lane; the fourth ends the group.
      if (Game.level % 4 < 3) {
        Game.level++;
        respawn(false);
        return;
      }
      // Stages run 0 to 39, so finishing stage 39 calls setState(3).
      if (Game.level < 39) {
        Stage.setState(1);
        return;
      }
      /* victory */
      Stage.setState(3);
      return;
    }
    /* respawn */
    respawn(true);
  }

  /** States. */
  private static final int
      STAND = 0,
      RUN = 1,
      JUMP_A = 2,
      JUMP_B = 3,
      CRASH = 4,
      FALL = 5,
      RESPAWN = 6;

  /**
   * Performs next step according to the current state.
   *
   */
  public final void update() {
    switch (state) {
      case STAND:
        if (Stage.state != 7) {
          if (Game.keyHeld(65568)) {
            state = RUN;
            return;
          }
        } else {
          if (Game.timerExpired()) {
            state = RUN;
            return;
          }
        }
        break;
      case RUN:
        // Running advances 2 pixels per update.
        x += 2;
        // After nextStage the checks below already see the respawned position.
        if (x > GameLayout.screenWidth + 3) {
          nextStage();
        }
        // Ground is checked before obstacles, so a gap wins over an obstacle at the same spot.
        if (!Stage.isPathClear(this)) {
          SaltosExtremosMidlet.myGame.screens.show(4, false);
          state = FALL;
          return;
        }
        if (Stage.hitsHitBox(this)) {
          SaltosExtremosMidlet.myGame.screens.show(4, false);
          state = CRASH;
          return;
        }
        if (Stage.state != 7) {
          if (Game.keyHeld(32832)) {
            state = JUMP_A;
            return;
          }
          if (Game.keyHeld(16400)) {
            state = JUMP_B;
            return;
          }
        } else if (Stage.demoRuns == 0) {
          // State 7 jumps on its own. Jump A fires between the midpoint of hitBoxes minus 20
          // and the range end; with hitBoxes {10, 50} and centerX 120 that is 130 < x < 170.
          if ((GameLayout.centerX + Stage.hitBoxes[Game.level][0]) +
            (GameLayout.centerX + Stage.hitBoxes[Game.level][1]
            - (GameLayout.centerX + Stage.hitBoxes[Game.level][0]) >> 1) - 20 < x &&
            x < GameLayout.centerX + Stage.hitBoxes[Game.level][1]) {
            state = JUMP_A;
          }
          // This is tested after jump A, so jump B wins where both ranges match. It applies only
          // while demoRuns is 0, and from demoRuns 2 on no jump fires.
          if ((GameLayout.centerX + Stage.blockedRanges[Game.level][0]) +
            (GameLayout.centerX + Stage.blockedRanges[Game.level][1]
            - (GameLayout.centerX + Stage.blockedRanges[Game.level][0]) >> 1) - 28 < x &&
            x < GameLayout.centerX + Stage.blockedRanges[Game.level][1]) {
            state = JUMP_B;
          }
        } else if (Stage.demoRuns == 1) {
          if ((GameLayout.centerX + Stage.hitBoxes[Game.level][0]) +
            (GameLayout.centerX + Stage.hitBoxes[Game.level][1]
            - (GameLayout.centerX + Stage.hitBoxes[Game.level][0]) >> 1) - 41 < x &&
            x < GameLayout.centerX + Stage.hitBoxes[Game.level][1]) {
            state = JUMP_A;
          }
        }
        break;
      case JUMP_A:
        // arcOffsetsB is indexed by sprite.frame, so this jump sequence must have no more frames
        // than its 11 rows.
        if (x + GameLayout.arcOffsetsB[sprite.frame][0] > GameLayout.screenWidth
            + 3) {
          nextStage();
        }
        if (Stage.hitsHitBox(this)) {
          SaltosExtremosMidlet.myGame.screens.show(4, false);
          state = CRASH;
          // The arc offset is folded into the position so the crash animation starts where the
          // arc had reached.
          x += GameLayout.arcOffsetsB[sprite.frame][0];
          y += GameLayout.arcOffsetsB[sprite.frame][1];
          return;
        }
        if (Stage.hitsPlatformBox(this)) {
          SaltosExtremosMidlet.myGame.screens.show(4, false);
          state = CRASH;
          x += GameLayout.arcOffsetsB[sprite.frame][0];
          y += GameLayout.arcOffsetsB[sprite.frame][1];
          return;
        }
        // On the second-to-last frame the landing point x + 41 is tested for ground, then x is
        // restored.
        if (sprite.frame == sprite.sequences[sprite.sequence].length - 2) {
          x += 41;
          if (!Stage.isPathClear(this)) {
            SaltosExtremosMidlet.myGame.screens.show(4, false);
            state = FALL;
            return;
          }
          x -= 41;
        }
        // 41 is the final x offset of arcOffsetsB, so running resumes at the landing point.
        if (sprite.finished) {
          x += 41;
          state = RUN;
          return;
        }
        break;
      case JUMP_B:
        // This jump follows the same pattern with arcOffsetsA (15 rows), whose final x offset is
        // 57.
        if (x + GameLayout.arcOffsetsA[sprite.frame][0] > GameLayout.screenWidth
            + 3) {
          nextStage();
        }
        if (Stage.hitsHitBox(this)) {
          SaltosExtremosMidlet.myGame.screens.show(4, false);
          state = CRASH;
          x += GameLayout.arcOffsetsA[sprite.frame][0];
          y += GameLayout.arcOffsetsA[sprite.frame][1];
          return;
        }
        if (Stage.hitsPlatformBox(this)) {
          state = CRASH;
          SaltosExtremosMidlet.myGame.screens.show(4, false);
          x += GameLayout.arcOffsetsA[sprite.frame][0];
          y += GameLayout.arcOffsetsA[sprite.frame][1];
          return;
        }
        if (sprite.frame == sprite.sequences[sprite.sequence].length - 2) {
          x += 57;
          if (!Stage.isPathClear(this)) {
            state = FALL;
            SaltosExtremosMidlet.myGame.screens.show(4, false);
            return;
          }
          x -= 57;
        }
        // Ground is tested again after committing the landing.
        if (sprite.finished) {
          x += 57;
          if (!Stage.isPathClear(this)) {
            state = FALL;
            SaltosExtremosMidlet.myGame.screens.show(4, false);
            return;
          }
          state = RUN;
          return;
        }
        break;
      case CRASH:
        // Waits for the animation to end, then pauses 1.5 seconds before the respawn prompt.
        if (sprite.finished) {
          Game.setTimer(1500);
          Game.clearTimer();
          state = RESPAWN;
          return;
        }
        break;
      case FALL:
        // Drops rowStep per update and clamps a quarter screen below the lane. The fall animation
        // only advances once clamped, so finished is reached only there.
        y += GameLayout.rowStep;
        if (y > baseY + GameLayout.quarterHeight) {
          y = baseY + GameLayout.quarterHeight;
          if (sprite.finished) {
            Game.setTimer(1500);
            Game.clearTimer();
            state = RESPAWN;
            return;
          }
        }
        break;
      case RESPAWN:
        if (Game.timerExpired()) {
          // Outside state 7 every retry costs a life; going below zero calls setState(2)
          // instead of respawning.
          if (Stage.state != 7 && --Game.lives < 0) {
            Stage.setState(2);
            return;
          }
          respawn(true);
        }
        break;
    }
  }

  /**
   * Paints the sprite bound to the current state.
   *
   * @param graphics Graphics object.
   */
  public final void draw(Graphics graphics) {
    switch (state) {
      case STAND:
        if (sprite.sequence != 0) {
          sprite.setSequence(0, 0, 0);
        }
        sprite.nextFrame();
        sprite.paint(graphics, x, y);
        if (Stage.state != 7) {
          // The prompt blinks, shown on 5 of every 10 ticks along the bottom edge.
          if (Game.frame % 10 >= 5) {
            Painter.setFont(1);
            Painter.drawTextBox(graphics, Game.texts[33], 5, 0,
                GameLayout.screenWidth - 10, GameLayout.screenHeight,
                1);
          }
        }
        return;
      case RUN:
        if (sprite.sequence != 1) {
          sprite.setSequence(1, 0, 0);
        }
        // Running advances before painting, while the jump, crash and fall states paint first.
        sprite.nextFrame();
        break;
      case JUMP_A:
        if (sprite.sequence != 2) {
          sprite.setSequence(2, 0, 1);
        }
        sprite.paint(graphics, x, y);
        sprite.nextFrame();
        return;
      case JUMP_B:
        if (sprite.sequence != 6) {
          sprite.setSequence(6, 0, 1);
        }
        sprite.paint(graphics, x, y);
        sprite.nextFrame();
        return;
      case CRASH:
        if (sprite.sequence != 8) {
          sprite.setSequence(8, 0, 1);
        }
        sprite.paint(graphics, x, y);
        sprite.nextFrame();
        return;
      case FALL:
        if (sprite.sequence != 9) {
          sprite.setSequence(9, 0, 1);
        }
        // Fall frames only advance once the drop has reached its floor.
        if (y == baseY + GameLayout.quarterHeight) {
          sprite.nextFrame();
        }
        sprite.paint(graphics, x, y);
        return;
      case RESPAWN:
        // The last crash or fall frame stays on screen; once finished it is hidden on 3 of every
        // 6 ticks.
        if (sprite.finished) {
          if (Game.frame % 6 >= 3) { // flashing
            return;
          }
        } else {
          break;
        }
        break;
      default:
        return;
    }
    sprite.paint(graphics, x, y);
  }
}
