import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

/**
 * Entry point that opens on the splash screen and forwards lifecycle calls to MenuCanvas.canvas.
 */
public class GameMidlet extends MIDlet {

    public static GameMidlet instance;

    public GameMidlet() {
        instance = this;
        Display.getDisplay(this).setCurrent(new GameCanvas());
    }

    protected void startApp() {
        // Depends on MenuCanvas.canvas having been set before startApp runs.
        MenuCanvas.canvas.showNotify();
    }

    protected void pauseApp() {
        MenuCanvas.canvas.hideNotify();
    }

    protected void destroyApp(boolean unconditional) throws MIDletStateChangeException {
        // Stops music before the MIDlet reports itself destroyed.
        SoundManager.stopPlayback();
        notifyDestroyed();
    }


}
