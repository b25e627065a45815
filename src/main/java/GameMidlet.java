import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * Entry point that opens on the splash screen and forwards lifecycle calls to MainCanvas.instance.
 */
public class GameMidlet extends MIDlet {

    public static GameMidlet instance;

    public GameMidlet() {
        instance = this;
        Display.getDisplay(this).setCurrent(new SplashScreen());
    }

    protected void startApp() {
        // Depends on MainCanvas.instance having been set before startApp runs.
        MainCanvas.instance.showNotify();
    }

    protected void pauseApp() {
        MainCanvas.instance.hideNotify();
    }

    protected void destroyApp(boolean unconditional) {
        // Stops music before the MIDlet reports itself destroyed.
        SoundManager.stopPlayback();
        notifyDestroyed();
    }


}
