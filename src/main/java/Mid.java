import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * A second entry point that opens on LevelState and forwards lifecycle calls to
 * LevelState.instance.
 */
public class Mid extends MIDlet {

   public static Mid instance;

   public Mid() {
      instance = this;
      Display.getDisplay(this).setCurrent(new LevelState());
   }

   protected void startApp() {
      LevelState.instance.showNotify();
   }

   protected void pauseApp() {
      LevelState.instance.hideNotify();
   }

   protected void destroyApp(boolean unconditional) {
      notifyDestroyed();
   }
}
