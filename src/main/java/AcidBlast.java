/**
 * Where and when the last acid blast went off: an acid zombie that reached the ground or was shot.
 */
public final class AcidBlast {
    public static int x;
    public static int y;
    /**
     * Set together with x and y; LevelState draws the green blast circle for 400 ms after this
     * time.
     */
    public static long startTime;
}
