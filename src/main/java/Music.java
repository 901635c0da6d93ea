/*
 * Plays one MIDI resource at a time through MMAPI: show closes the current player before it makes
 * the next, and stop closes the player and forgets it.
 */
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * Music and sounds through MMAPI: track N is the resource /N.mid, 1 play, 2 level done or
 * victory, 3 game over, 4 crash. One track plays at a time.
 */
public final class Music {
  public Player player;
  public int track;

  public void show(int track, boolean loop) {
    stop();
    // track is set before the player is created, so it names the requested tune even when playing
    // fails.
    this.track = track;
    try {
      player = Manager.createPlayer(getClass().getResourceAsStream("/" + track + ".mid"),
          "audio/midi");
      player.setLoopCount(loop ? -1 : 1);
      player.start();
    } catch (Exception e) {
      // A phone that cannot play the tune goes on in silence.
      player = null;
    }
  }

  public void stop() {
    if (player != null) {
      player.close();
      player = null;
    }
  }
}
