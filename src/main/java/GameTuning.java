/**
 * Per-level tuning of the shooter, one array per setting indexed by LevelState.level, plus the
 * sound option. Speeds are in pixels per second and durations in milliseconds.
 */
public final class GameTuning {
    public static boolean soundOn = true;
    // FontRenderer.getEntry(-3) shows it; no menu item switches it.
    public static boolean secondOptionOn = false;

    /**
     * Every array needs an entry for each level value; finishLevel wraps level by the length of
     * killQuota, so no array may be shorter than that.
     */
    public static int[] heroSpeeds = {90, 100, 110};
    public static int[] speedX = {30, 36, 42};
    public static int[] speedY = {8, 10, 12};
    public static int[] rocketSpeed = {200, 220, 240};
    public static int[] fireballSpeed = {260, 280, 300};
    public static int[] projectileSpeeds = {110, 130, 150};
    public static int[] fireSignSpeed = {90, 100, 110};
    public static int[] fallSpeed = {60, 70, 80};

    // Enemies holds at most 9 enemies.
    public static int[] maxActiveEnemies = {3, 4, 5};
    public static int[] killQuota = {10, 14, 18};
    /**
     * Index 0 is the first level, and later entries never make a level easier.
     */
    public static int[] deathDuration = {800, 800, 800};

    public static int[] zombieDamage = {10, 12, 14};
    public static int[] dogDamage = {15, 17, 19};
    public static int[] acidDamage = {25, 28, 30};
    public static int[] projectileDamage = {10, 12, 14};
    public static int[] fireDamage = {10, 10, 10};

    public static int[] zombieScore = {100, 120, 140};
    public static int[] dogScore = {150, 170, 190};
    public static int[] acidScore = {200, 220, 240};
    public static int[] fireSignScore = {50, 60, 70};

    public static int[] bossMaxHealth = {100, 150, 200};
    /**
     * Shorter at higher levels: 3000, then 2700, then 2400 ms.
     */
    public static int[] bossShootDuration = {3000, 2700, 2400};
    public static int[] bossShotsPerVolley = {3, 4, 5};
}
