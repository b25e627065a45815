/*
 * Keeps up to 100 fireballs in parallel static arrays and moves each one in a straight line from
 * its spawn point toward y = 0. The position is computed from elapsed time, not stepped frame by
 * frame. spawnFireball fills the next slot, and updateAndDrawFireballs runs once per frame to
 * place, hit-test and draw every active fireball. removeFireball keeps slots 0 to fireballCount -
 * 1 packed. Hits change shared state in Enemies, AcidBlast and FireSigns.score, and loadFireImage
 * must run before the first update because hit boxes and drawing read the image size.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class FireballManager {

    /**
     * Sprite sheet with four frames in a 2x2 grid; each draw shows one quarter of it through a
     * clip.
     */
    private static Image fireImage;
    public static int fireballCount;
    private static int[] frameIndex;    // anim frame offset
    /**
     * Spawn time from System.currentTimeMillis(); each position is derived from the time elapsed
     * since then.
     */
    public static long[] startTimes;
    private static int[] startX;
    private static int[] startY;
    private static int[] targetX;
    private static int[] targetY;
    /**
     * Integer length of the path, so speed times elapsed seconds divided by it gives the fraction
     * of the path covered.
     */
    private static int[] durations;

    static {
        frameIndex = new int[100];
        startTimes = new long[100];
        startX = new int[100];
        startY = new int[100];
        targetX = new int[100];
        targetY = new int[100];
        durations = new int[100];
    } 

    public static void updateAndDrawFireballs(final Graphics g) {
        fireballs:
        for (int i = 0; i < fireballCount; ++i) {
            final int x = (int)((targetX[i] - startX[i]) * GameTuning.fireballSpeed[LevelState.level] * (System.currentTimeMillis() - startTimes[i]) / durations[i] / 1000L) + startX[i];
            // Example: start (100, 200), target (100, 0), duration 200 and speed 100 give y = -200
            // * 100 * 1000 / 200 / 1000 + 200 = 100 after one second, and y = 0 after two.
            final int y = (int)((targetY[i] - startY[i]) * GameTuning.fireballSpeed[LevelState.level] * (System.currentTimeMillis() - startTimes[i]) / durations[i] / 1000L) + startY[i];
            // Regular enemies can be hit only until the level's kill quota is met; after that only
            // the boss is tested.
            if (Enemies.killCount < GameTuning.killQuota[LevelState.level]) {
                for (int j = 0; j < Enemies.activeCount; ++j) {
                    // The hit box is the enemy sprite widened by a quarter of the fire image.
                    // Enemies already in states 55 to 57, or at or below groundY, are not hit.
                    if (x > Enemies.xPositions[j] - Enemies.walkLeftFrames[0].getWidth() / 2 - fireImage.getWidth() / 4 && x < Enemies.xPositions[j] + Enemies.walkLeftFrames[0].getWidth() / 2 + fireImage.getWidth() / 4 && y > Enemies.yPositions[j] - Enemies.walkLeftFrames[0].getHeight() + fireImage.getHeight() / 4 && y < Enemies.yPositions[j] + fireImage.getHeight() / 4 && Enemies.yPositions[j] < Enemies.groundY && Enemies.states[j] != 55 && Enemies.states[j] != 56 && Enemies.states[j] != 57) {
                        // A kind 1 hit places the acid blast at that enemy and calls
                        // Enemies.killAll; this enemy gets no state change and gives no score.
                        if (Enemies.kinds[j] == 1) {
                            AcidBlast.x = Enemies.xPositions[j];
                            AcidBlast.y = Enemies.yPositions[j];
                            AcidBlast.startTime = System.currentTimeMillis();
                            Enemies.killAll();
                        }
                        else {
                            Enemies.stateTimes[j] = System.currentTimeMillis();
                            // States 49 and 51 become 55, and 50 and 58 become 56; any other state
                            // is kept, but its timer has already been restarted.
                            if (Enemies.states[j] == 49 || Enemies.states[j] == 51) {
                                Enemies.states[j] = 55;
                            }
                            else if (Enemies.states[j] == 50 || Enemies.states[j] == 58) {
                                Enemies.states[j] = 56;
                            }
                            if (Enemies.kinds[j] == 0) {
                                // The score scales with depth: full value at groundY, less for
                                // enemies higher up.
                                FireSigns.score += GameTuning.zombieScore[LevelState.level] * Enemies.yPositions[j] / Enemies.groundY;
                            }
                            else if (Enemies.kinds[j] == 2) {
                                // Example: a dogScore of 100 at y = 150 with groundY = 200 adds
                                // 100 * 150 / 200 = 75, with fractions dropped.
                                FireSigns.score += GameTuning.dogScore[LevelState.level] * Enemies.yPositions[j] / Enemies.groundY;
                            }
                        }
                        // Removing shifts the later slots down, so index i is taken again for the
                        // fireball that moved into it; the removed one hits nothing more.
                        removeFireball(i--);
                        continue fireballs;
                    }
                }
            }
            else if (x > Enemies.bossX - Enemies.walkLeftFrames[0].getWidth() / 2 - fireImage.getWidth() / 4 && x < Enemies.bossX + Enemies.walkLeftFrames[0].getWidth() / 2 + fireImage.getWidth() / 4 && y > Enemies.bossY - Enemies.walkLeftFrames[0].getHeight() + fireImage.getHeight() / 4 && y < Enemies.bossY - Enemies.walkLeftFrames[0].getHeight() / 2 + fireImage.getHeight() / 4) {
                // Each hit takes half of fireDamage, even after health has reached zero; the 55
                // and 56 checks make the dying state start only once.
                if ((Enemies.bossHealth -= GameTuning.fireDamage[LevelState.level] / 2) <= 0 && Enemies.bossState != 55 && Enemies.bossState != 56) {
                    Enemies.bossStateTime = System.currentTimeMillis();
                    Enemies.bossState = 55;
                }
                removeFireball(i--);
                continue;
            }
            if (y <= 0) {
                removeFireball(i--);
                continue;
            }
            // The clip is a square of half the image height centred on (x, y), so only one frame
            // shows.
            g.setClip(x - (fireImage.getWidth() >> 2), y - (fireImage.getHeight() >> 2), fireImage.getHeight() >> 1, fireImage.getHeight() >> 1);
            // Frames 0-3 pick the column (frame/2) and row (frame%2) in the 2x2 sheet.
            g.drawImage(fireImage, x + (fireImage.getWidth() >> 2) - frameIndex[i] / 2 * (fireImage.getWidth() >> 1), y + (fireImage.getWidth() >> 2) - frameIndex[i] % 2 * (fireImage.getWidth() >> 1), Graphics.HCENTER | Graphics.VCENTER);
        }
    }

    public static void spawnFireball(final int fromX, final int fromY, final int toX, final int toY) {
        ++fireballCount;
        targetX[fireballCount - 1] = toX;
        // Every fireball flies toward y = 0, whatever toY is, and is removed there.
        targetY[fireballCount - 1] = 0;
        startX[fireballCount - 1] = fromX;
        startY[fireballCount - 1] = fromY;
        startTimes[fireballCount - 1] = System.currentTimeMillis();

        final int squaredDistance = (targetX[fireballCount - 1] - startX[fireballCount - 1]) * (targetX[fireballCount - 1] - startX[fireballCount - 1]) + (targetY[fireballCount - 1] - startY[fireballCount - 1]) * (targetY[fireballCount - 1] - startY[fireballCount - 1]);
        // integer square root of the squared distance (Newton's method)
        int root = 1;
        // For 40000 the estimate runs 20000, 10001, 5002, 2504, 1259, 645, 353, 233, 202, 200, 200
        // and stops at 200.
        while (root > 0) {
            final int next = (root + squaredDistance / root) / 2;
            final int diff = Math.abs(next - root);
            root = next;
            if (diff < 2) {
                break;
            }
        }
        durations[fireballCount - 1] = root;
        // Nothing here advances this frame, so each fireball shows the same frame for its whole
        // flight.
        frameIndex[fireballCount - 1] = Enemies.randomInt(4);
    }

    /**
     * Shifts every later slot down one place, keeping their order.
     */
    private static void removeFireball(final int index) {
        for (int i = index; i < fireballCount - 1; ++i) {
            targetX[i] = targetX[i + 1];
            startX[i] = startX[i + 1];
            targetY[i] = targetY[i + 1];
            startY[i] = startY[i + 1];
            durations[i] = durations[i + 1];
            startTimes[i] = startTimes[i + 1];
            frameIndex[i] = frameIndex[i + 1];
        }
        --fireballCount;
    }

    public static void loadFireImage() {
        try {
            // On failure the trace is printed and fireImage keeps its previous value.
            fireImage = Image.createImage("/-/fire.png");
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    } 
}
