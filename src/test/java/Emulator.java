import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts a MIDlet of the suite in MicroEmulator's headless host, in this JVM, and drives it as a
 * player would: key presses on its canvas, waits for what it shows.
 */
final class Emulator {
    interface Condition {
        boolean holds();
    }

    static void start(final String midlet) {
        Thread host = new Thread(new Runnable() {
            public void run() {
                // The system class loader lets the game's static fields, such as
                // MenuCanvas.currentScreen, be the ones the tests read.
                Headless.main(new String[]{"--usesystemclassloader", midlet});
            }
        });
        // As a daemon, the host thread does not keep the JVM running after the tests end.
        host.setDaemon(true);
        host.start();
    }

    /** Waits up to the given time for the condition; tells whether it came. */
    static boolean waitFor(long millis, Condition condition) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            if (condition.holds()) {
                return true;
            }
            sleep(20);
        }
        // One last check after the deadline, so a condition that came true during the final sleep
        // still counts; a wait of zero or less checks once.
        return condition.holds();
    }

    static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // The interruption is rethrown unchecked so the test lambdas need no throws clause.
            throw new RuntimeException(e);
        }
    }

    /** Holds a key for a few frames, then lets it go. */
    static void press(Canvas canvas, int key) {
        hold(canvas, key, 120);
    }

    static void hold(Canvas canvas, int key, long millis) {
        // Any canvas that is not a MenuCanvas is cast to LevelState, so any other type throws
        // ClassCastException.
        if (canvas instanceof MenuCanvas) {
            ((MenuCanvas) canvas).keyPressed(key);
            sleep(millis);
            ((MenuCanvas) canvas).keyReleased(key);
        } else {
            ((LevelState) canvas).keyPressed(key);
            sleep(millis);
            ((LevelState) canvas).keyReleased(key);
        }
        // The pause after the release lets the game see the key go up before the next press.
        sleep(60);
    }

    /** An off-screen picture of the canvas's size to paint the game's parts on. */
    static Graphics graphics(Canvas canvas) {
        return Image.createImage(canvas.getWidth(), canvas.getHeight()).getGraphics();
    }

    static boolean destroyed(javax.microedition.midlet.MIDlet midlet) {
        // A missing MIDlet context is taken to mean the MIDlet has been destroyed.
        return MIDletBridge.getMIDletContext(midlet) == null;
    }
}
