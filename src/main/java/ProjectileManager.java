/*
 * Keeps up to 100 enemy projectiles in parallel arrays, live in indexes 0 to count-1, and draws
 * them each frame. spawn records start, target and launch time and precomputes the straight-line
 * distance; drawProjectiles derives each position from elapsed time, tests it against the hero's
 * body, lowers Hero.charge on a hit and drops projectiles that hit or reach the screen bottom.
 * Removal shifts later entries down, keeping launch order. loadImage must run first because the
 * shared sprite is read without a null check.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ProjectileManager {

    /**
     * One image split into a 2x2 grid of cells; variants picks which cell a projectile shows.
     */
    private static Image sprite;

    public static int count;

    // wektory ruchu i właściwości
    private static int[] variants = new int[100];
    public static long[] launchTimes = new long[100];
    private static int[] startX = new int[100];
    private static int[] startY = new int[100];
    private static int[] targetX = new int[100];
    private static int[] targetY = new int[100];
    /**
     * Integer length of the start-to-target vector, used to turn speed in pixels per second into
     * motion on each axis.
     */
    private static int[] travelDistances = new int[100];

    // rysowanie pocisków wroga
    public static void drawProjectiles(Graphics g) {
        int travelX, travelY;
        for (int i = 0; i < count; i++) {
            // Position is interpolated along the start-target line and keeps going past the
            // target: start (0,0), target (30,40), distance 50, speed 100, after 500 ms gives
            // 30*100*500/50/1000 = 30 and likewise y = 40, the target itself.
            travelX = (int) (((targetX[i] - startX[i]) *
                    GameTuning.projectileSpeeds[LevelState.level] *
                    (System.currentTimeMillis() - launchTimes[i])) /
                    travelDistances[i] / 1000)
                    + startX[i];
            travelY = (int) (((targetY[i] - startY[i]) *
                    GameTuning.projectileSpeeds[LevelState.level] *
                    (System.currentTimeMillis() - launchTimes[i])) /
                    travelDistances[i] / 1000)
                    + startY[i];

            // kolizja z postacią
            if ((travelX > Hero.posX - (Hero.walkFrames[0].getWidth() / 6) &&
                    travelX < Hero.posX + (Hero.walkFrames[0].getWidth() / 6) &&
                    travelY > LevelState.screenHeight -
                            (Hero.walkFrames[0].getHeight()) - 3 &&
                    travelY < LevelState.screenHeight -
                            ((Hero.walkFrames[0].getHeight() << 1) / 3) - 3) ||
                    (travelX > Hero.posX - (Hero.walkFrames[0].getWidth() / 4) &&
                            travelX < Hero.posX + (Hero.walkFrames[0].getWidth() / 4) &&
                            travelY > LevelState.screenHeight -
                                    ((Hero.walkFrames[0].getHeight() << 1) / 3) - 3 &&
                            travelY < LevelState.screenHeight - 3)) {
                // The hit test uses two boxes from frame 0: a narrow one (width/6 each side) over
                // the upper third of the body and a wider one (width/4 each side) over the lower
                // two thirds, with the feet at screenHeight - 3; a hit costs the level's damage.
                Hero.charge -= GameTuning.projectileDamage[LevelState.level];
                // After removal the next projectile shifts into slot i, so i is taken again.
                removeAt(i--);
                continue;
            }
            // Projectiles that miss are discarded once they reach the bottom edge.
            if (travelY >= LevelState.screenHeight) {
                removeAt(i--);
                continue;
            }
            // The clip is a square half the sprite height wide, starting a quarter sprite size up
            // and left of the position, so only one grid cell shows.
            g.setClip(travelX - (sprite.getWidth() >> 2), travelY - (sprite.getHeight() >> 2), sprite.getHeight() >> 1, sprite.getHeight() >> 1);
            // The image is shifted half a sprite per cell: variants / 2 picks the column and
            // variants % 2 the row, e.g. variant 3 moves it half a width left and half up compared
            // with variant 0.
            g.drawImage(sprite, travelX + (sprite.getWidth() >> 2) - (variants[i] / 2) *
                    (sprite.getWidth() >> 1), travelY + (sprite.getWidth() >> 2) -
                    (variants[i] % 2) * (sprite.getWidth() >> 1),
                    Graphics.HCENTER | Graphics.VCENTER);
        }
    }

    // logika wystrzelenia pocisku
    // zapisuje pocisk i liczy dystans
    public static void spawn(int startX, int startY,
                             int targetX, int targetY) {
        // The new entry goes at the end, index count - 1 after the increment.
        count++;
        ProjectileManager.targetX[ count - 1 ] = targetX;
        ProjectileManager.targetY[ count - 1 ] = targetY;
        ProjectileManager.startX[ count - 1 ] = startX;
        ProjectileManager.startY[ count - 1 ] = startY;
        launchTimes[ count - 1 ] = System.currentTimeMillis();

        // pierwiastek dla dystansu
        int squaredDistance = (ProjectileManager.targetX[ count - 1 ] -
                ProjectileManager.startX[ count - 1 ]) *
                (ProjectileManager.targetX[ count - 1 ] -
                        ProjectileManager.startX[ count - 1 ]) +
                (ProjectileManager.targetY[ count - 1 ] -
                        ProjectileManager.startY[ count - 1 ]) *
                        (ProjectileManager.targetY[ count - 1 ] -
                                ProjectileManager.startY[ count - 1 ]);
        // Integer Newton iteration for the square root, stopping once successive guesses differ
        // by under 2; e.g. dx 3, dy 4 gives 25 and result 5. For 0 the guess becomes 0, so the
        // travel distance stored is 0.
        int root = 1;
        int next;
        while (root > 0) {
            next = (root + squaredDistance / root) / 2;
            int diff = Math.abs(next - root);
            root = next;
            if (diff < 2) break;
        }
        travelDistances[ count - 1 ] = root;
        // The cell is chosen once per projectile, so its look stays fixed while it flies.
        variants[ count - 1 ] = Enemies.randomInt(4);
    }

    // usuń pocisk z tablic
    private static void removeAt(int index) {
        // Shifts every later entry down one slot in all seven arrays together, so they stay
        // aligned and order is kept.
        for (int i = index; i < count - 1; i++) {
            targetX[ i ] = targetX[ i + 1 ];
            startX[ i ] = startX[ i + 1 ];
            targetY[ i ] = targetY[ i + 1 ];
            startY[ i ] = startY[ i + 1 ];
            travelDistances[ i ] = travelDistances[ i + 1 ];
            launchTimes[ i ] = launchTimes[ i + 1 ];
            variants[ i ] = variants[ i + 1 ];
        }
        count--;
    }

    // ładowanie sprite’ów
    public static void loadImage() {
        try {
            // A failed load prints the trace and leaves sprite null.
            sprite = Image.createImage("/-/bueee.png");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
