/*
 * Moves signs, at most 40 slots in parallel arrays, along a timed up-then-down path and resolves
 * each one against the hero while drawing. spawn adds one only when Enemies.randomInt(15) returns
 * 0 and the hero's recharge time has passed. render removes a sign that overlaps the hero or sinks
 * below the ground. A harmful catch restarts Hero.rechargeStartTime, which blocks spawns again,
 * while any other catch adds to score. loadImage must run first.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class FireSigns {
    public static int count = 0;
    public static long[] spawnTimes = new long[40];

    private static int[] xPositions = new int[40];
    private static int[] yPositions = new int[40];
    private static boolean[] harmful = new boolean[40];

    public static int score;
    public static int pendingCount;
    private static Image fireSignImage;

    public static void render(Graphics g) {
        for (int index = 0; index < count; index++) {
            // rises for the first 300 ms, then falls
            int y;
            if (System.currentTimeMillis() - spawnTimes[index] <= 300L) {
                y = -(int)(GameTuning.fireSignSpeed[LevelState.level] * (System.currentTimeMillis() - spawnTimes[index]) / 1000L) + yPositions[index];
            } else {
                // Past 300 ms the offset is speed times elapsed seconds minus one second of
                // travel, so at 1000 ms the sign is back at its spawn y and then keeps falling.
                y = (int)(GameTuning.fireSignSpeed[LevelState.level] * (System.currentTimeMillis() - spawnTimes[index]) / 1000L) + yPositions[index] - GameTuning.fireSignSpeed[LevelState.level];
            }

            // Overlap test: x lies within half the hero width plus half the sign width of
            // Hero.posX, and y lies between 3 px above the hero's top and groundY plus the sign
            // height less 3 px.
            if (xPositions[index] > Hero.posX - Hero.walkFrames[0].getWidth() / 2 - fireSignImage.getWidth() / 2 &&
                xPositions[index] < Hero.posX + Hero.walkFrames[0].getWidth() / 2 + fireSignImage.getWidth() / 2 &&
                y > LevelState.groundY - Hero.walkFrames[0].getHeight() - 3 && y < LevelState.groundY - 3 + fireSignImage.getHeight()) {

                if (harmful[index]) {
                    Hero.rechargeStartTime = System.currentTimeMillis();
                } else {
                    score += GameTuning.fireSignScore[LevelState.level];
                }

                remove(index);
            } else if (y >= LevelState.groundY + fireSignImage.getHeight() - 3) {
                remove(index);
            } else {
                g.setClip(0, 0, LevelState.screenWidth, LevelState.groundY);
                g.drawImage(fireSignImage, xPositions[index], y, Graphics.HCENTER | Graphics.BOTTOM);
            }
        }
    }

    public static void loadImage() {
        try {
            fireSignImage = Image.createImage("/-/fire_sign.png");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void spawn(int x, int y) {
        int rand = Enemies.randomInt(15);

        if (rand == 0 && System.currentTimeMillis() - Hero.rechargeStartTime > Hero.rechargeTime) {
            count++;
            xPositions[count - 1] = x;

            // The two clamps keep the whole image on screen: with a 20 px wide image, an x of 3
            // becomes 10.
            if (xPositions[count - 1] < fireSignImage.getWidth() / 2) {
                xPositions[count - 1] = fireSignImage.getWidth() / 2;
            }

            if (xPositions[count - 1] > LevelState.screenWidth - fireSignImage.getWidth() / 2) {
                xPositions[count - 1] = LevelState.screenWidth - fireSignImage.getWidth() / 2;
            }

            yPositions[count - 1] = y;
            spawnTimes[count - 1] = System.currentTimeMillis();
            harmful[count - 1] = true;
        }
    }

    private static void remove(int index) {
        for (int i = index; i < count - 1; i++) {
            xPositions[i] = xPositions[i + 1];
            yPositions[i] = yPositions[i + 1];
            spawnTimes[i] = spawnTimes[i + 1];
            harmful[i] = harmful[i + 1];
        }

        count--;
    }
}
