import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Up to 100 fireballs in parallel arrays kept packed in slots 0 to fireballCount-1. Nothing checks
 * that limit when spawning.
 */
public final class FireballManager {

    private static Image fireImage;
    public static int fireballCount;
    private static int[] frameIndex;    // anim frame offset
    public static long[] startTimes;
    private static int[] startX;
    private static int[] startY;
    private static int[] targetX;
    private static int[] targetY;
    private static int[] durations;

    static {
        FireballManager.frameIndex = new int[100];
        FireballManager.startTimes = new long[100];
        FireballManager.startX = new int[100];
        FireballManager.startY = new int[100];
        FireballManager.targetX = new int[100];
        FireballManager.targetY = new int[100];
        FireballManager.durations = new int[100];
    } 

    public static void updateAndDrawFireballs(final Graphics g) {
        fireballs:
        for (int i = 0; i < FireballManager.fireballCount; ++i) {
            // Linear interpolation from start toward target. Elapsed milliseconds times speed over
            // the distance, divided by 1000, is the covered fraction, so the speed is in pixels
            // per second. For example, a distance of 200 at speed 100 travels half way after 1 s.
            final int x = (int)((FireballManager.targetX[i] - FireballManager.startX[i]) * GameTuning.fireballSpeed[LevelState.level] * (System.currentTimeMillis() - FireballManager.startTimes[i]) / FireballManager.durations[i] / 1000L) + FireballManager.startX[i];
            final int y = (int)((FireballManager.targetY[i] - FireballManager.startY[i]) * GameTuning.fireballSpeed[LevelState.level] * (System.currentTimeMillis() - FireballManager.startTimes[i]) / FireballManager.durations[i] / 1000L) + FireballManager.startY[i];
            // Below the boss threshold, the normal enemies are tested. Otherwise only the boss box
            // is tested.
            if (Enemies.killCount < GameTuning.killQuota[LevelState.level]) {
                for (int j = 0; j < Enemies.activeCount; ++j) {
                    // The hit box is the enemy sprite widened by a quarter of the fire image.
                    // Enemies already in states 55 to 57, or at or below baseY, are not hit.
                    if (x > Enemies.xPositions[j] - Enemies.walkLeftFrames[0].getWidth() / 2 - FireballManager.fireImage.getWidth() / 4 && x < Enemies.xPositions[j] + Enemies.walkLeftFrames[0].getWidth() / 2 + FireballManager.fireImage.getWidth() / 4 && y > Enemies.yPositions[j] - Enemies.walkLeftFrames[0].getHeight() + FireballManager.fireImage.getHeight() / 4 && y < Enemies.yPositions[j] + FireballManager.fireImage.getHeight() / 4 && Enemies.yPositions[j] < Enemies.groundY && Enemies.states[j] != 55 && Enemies.states[j] != 56 && Enemies.states[j] != 57) {
                        if (Enemies.kinds[j] == 1) {
                            AcidBlast.x = Enemies.xPositions[j];
                            AcidBlast.y = Enemies.yPositions[j];
                            AcidBlast.startTime = System.currentTimeMillis();
                            Enemies.awardScore();
                        }
                        else {
                            Enemies.stateTimes[j] = System.currentTimeMillis();
                            if (Enemies.states[j] == 49 || Enemies.states[j] == 51) {
                                Enemies.states[j] = 55;
                            }
                            else if (Enemies.states[j] == 50 || Enemies.states[j] == 58) {
                                Enemies.states[j] = 56;
                            }
                            if (Enemies.kinds[j] == 0) {
                                // The score scales with depth: full value at baseY, less for
                                // enemies higher up.
                                FireSigns.score += GameTuning.zombieScore[LevelState.level] * Enemies.yPositions[j] / Enemies.groundY;
                            }
                            else if (Enemies.kinds[j] == 2) {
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
            else if (x > Enemies.bossX - Enemies.walkLeftFrames[0].getWidth() / 2 - FireballManager.fireImage.getWidth() / 4 && x < Enemies.bossX + Enemies.walkLeftFrames[0].getWidth() / 2 + FireballManager.fireImage.getWidth() / 4 && y > Enemies.bossY - Enemies.walkLeftFrames[0].getHeight() + FireballManager.fireImage.getHeight() / 4 && y < Enemies.bossY - Enemies.walkLeftFrames[0].getHeight() / 2 + FireballManager.fireImage.getHeight() / 4) {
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
            // The clip is half the image's height on both sides, one cell of a 2x2 sprite sheet,
            // centred on (x, y).
            g.setClip(x - (FireballManager.fireImage.getWidth() >> 2), y - (FireballManager.fireImage.getHeight() >> 2), FireballManager.fireImage.getHeight() >> 1, FireballManager.fireImage.getHeight() >> 1);
            // Frames 0-3 pick the column (frame/2) and row (frame%2) in the 2x2 sheet. Anchor 3 is
            // HCENTER|VCENTER.
            g.drawImage(FireballManager.fireImage, x + (FireballManager.fireImage.getWidth() >> 2) - FireballManager.frameIndex[i] / 2 * (FireballManager.fireImage.getWidth() >> 1), y + (FireballManager.fireImage.getWidth() >> 2) - FireballManager.frameIndex[i] % 2 * (FireballManager.fireImage.getWidth() >> 1), 3);
        }
    }

    public static void spawnFireball(final int n, final int n2, final int n3, final int n4) {
        ++FireballManager.fireballCount;
        FireballManager.targetX[FireballManager.fireballCount - 1] = n3;
        // Every fireball flies toward y = 0, which is where it is removed.
        FireballManager.targetY[FireballManager.fireballCount - 1] = 0;
        FireballManager.startX[FireballManager.fireballCount - 1] = n;
        FireballManager.startY[FireballManager.fireballCount - 1] = n2;
        FireballManager.startTimes[FireballManager.fireballCount - 1] = System.currentTimeMillis();
        final int[] durations = FireballManager.durations;
        final int n5 = FireballManager.fireballCount - 1;

        // Squared distance in int, so spans above about 46000 px overflow.
        final int n6 = (FireballManager.targetX[FireballManager.fireballCount - 1] - FireballManager.startX[FireballManager.fireballCount - 1]) * (FireballManager.targetX[FireballManager.fireballCount - 1] - FireballManager.startX[FireballManager.fireballCount - 1]) + (FireballManager.targetY[FireballManager.fireballCount - 1] - FireballManager.startY[FireballManager.fireballCount - 1]) * (FireballManager.targetY[FireballManager.fireballCount - 1] - FireballManager.startY[FireballManager.fireballCount - 1]);
        // integer square root of the squared distance (Newton's method)
        int n7 = 1;
        // Stops once successive estimates differ by under 2, so the result may be off by one. A
        // zero distance gives a duration of 0 and a divide by zero on update.
        while (n7 > 0) {
            final int n8 = (n7 + n6 / n7) / 2;
            final int abs = Math.abs(n8 - n7);
            n7 = n8;
            if (abs < 2) {
                break;
            }
        }
        durations[n5] = n7;
        FireballManager.frameIndex[FireballManager.fireballCount - 1] = Enemies.randomInt(4);
    }

    /**
     * Shifts later entries down to keep the arrays packed. The order of the slots is kept.
     */
    private static void removeFireball(final int n) {
        for (int i = n; i < FireballManager.fireballCount - 1; ++i) {
            FireballManager.targetX[i] = FireballManager.targetX[i + 1];
            FireballManager.startX[i] = FireballManager.startX[i + 1];
            FireballManager.targetY[i] = FireballManager.targetY[i + 1];
            FireballManager.startY[i] = FireballManager.startY[i + 1];
            FireballManager.durations[i] = FireballManager.durations[i + 1];
            FireballManager.startTimes[i] = FireballManager.startTimes[i + 1];
            FireballManager.frameIndex[i] = FireballManager.frameIndex[i + 1];
        }
        --FireballManager.fireballCount;
    }

    public static void loadFireImage() {
        try {
            FireballManager.fireImage = Image.createImage("/-/fire.png");
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    } 
}
