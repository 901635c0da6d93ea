/*
 * Draws animations cut from one image. setSequence picks a sequence and resets its counters,
 * nextFrame advances it by the durations once per call, and paint draws the current entry's frame
 * through paintFrame. The tables are indexed directly, so an index outside them throws.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * An image sheet cut into rectangles {x, y, w, h}. A frame is a list of parts {rect, dx, dy,
 * transform}, each drawn at its offset from the sprite's position. A sequence is a list of
 * entries {frame, duration, ...}, where duration counts calls to nextFrame.
 */
public final class Sprite {
  public Image image;
  public short[][] rects;
  public short[][][] frames;
  public short[][][] sequences;
  /** The sequence playing, the position in it and the calls spent on that position. */
  public int sequence, frame, ticks;
  /** 0 loops the sequence, 1 plays it once and then sets finished. */
  public int mode;
  public boolean finished;

  public Sprite(Image image, short[][] rects, short[][][] frames, short[][][] sequences) {
    this.image = image;
    this.rects = rects;
    this.frames = frames;
    this.sequences = sequences;
  }

  public void setSequence(int sequence, int frame, int mode) {
    this.sequence = sequence;
    this.frame = frame;
    this.mode = mode;
    // ticks restarts at 0 so the starting entry lasts its full duration.
    ticks = 0;
    finished = false;
  }

  /**
   * Moves on once the current entry has lasted its duration. At the end a looping sequence starts
   * over; a sequence played once stays on its last entry and is finished.
   */
  public void nextFrame() {
    // Example: duration 3 moves on at the third call; a duration of 0 or 1 moves on every call.
    if (finished || ++ticks < sequences[sequence][frame][1]) {
      return;
    }
    ticks = 0;
    // A sequence played once does not advance past its last entry; finished then stops all further
    // calls.
    if (frame < sequences[sequence].length - 1) {
      frame++;
    } else if (mode == 0) {
      frame = 0;
    } else {
      finished = true;
    }
  }

  public void paint(Graphics graphics, int x, int y) {
    paintFrame(graphics, sequences[sequence][frame][0], x, y, 0);
  }

  /**
   * Draws every part of a frame; anchor is the MIDP anchor of each part at its offset, 0 being
   * its top left corner.
   */
  public void paintFrame(Graphics graphics, int frame, int x, int y, int anchor) {
    for (int i = 0; i < frames[frame].length; i++) {
      short[] part = frames[frame][i];
      short[] rect = rects[part[0]];
      graphics.drawRegion(image, rect[0], rect[1], rect[2], rect[3], part[3], x + part[1],
          y + part[2], anchor);
    }
  }
}
