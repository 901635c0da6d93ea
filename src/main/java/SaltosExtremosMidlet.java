/*
 * Builds the Game once, as the single instance shared through myGame, and ties its frame loop to
 * the MIDlet lifecycle: start on startApp, stop on pauseApp and destroyApp.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet: creates the game canvas once, shows it full screen and runs its frame loop.
 */
public final class SaltosExtremosMidlet extends MIDlet {
  public static Game myGame;

  protected void startApp() {
    // A resumed MIDlet keeps its game; start makes a new thread because stop cleared the old one.
    if (myGame == null) {
      myGame = new Game(this);
    }
    Display.getDisplay(this).setCurrent(myGame);
    myGame.start();
  }

  protected void pauseApp() {
    myGame.stop();
  }

  protected void destroyApp(boolean unconditional) {
    myGame.stop();
    myGame.screens.stop();
  }
}
