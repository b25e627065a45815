/**
 * Global flags: sound starts off; vibration starts on until SoundManager.vibrate fails.
 */
public final class Options {
    public static boolean soundOn = false;

    public static boolean vibrationEnabled = true;
}
