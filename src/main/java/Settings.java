/**
 * Global toggles; vibration turns itself off if the device refuses it.
 */
public final class Settings {
    public static boolean soundEnabled = false;

    public static boolean vibrationEnabled = true;
}
