import javax.microedition.lcdui.Graphics;

public final class Rockets {
    public static int count = 0;
    public static long[] spawnTimes = new long[40];
    private static int[] xPositions = new int[40];

    public static void render(Graphics g) {
        int index = 0;

        rockets:
        while (index < count) {
            // Height above the ground grows linearly with age: rocketSpeed is pixels per second,
            // so at 200 px/s a rocket 500 ms old sits 100 px above its launch height.
            int y = LevelState.groundY - Hero.walkFrames[0].getHeight()
                    - (int)(GameTuning.rocketSpeed[LevelState.level] * (System.currentTimeMillis() - spawnTimes[index]) / 1000L);

            for (int j = 0; j < Enemies.activeCount; j++) {
                // Types 55, 56 and 57 are skipped, so an enemy already switched to 55 or 56 by a
                // hit cannot absorb a second rocket.
                if (Enemies.states[j] != 55 && Enemies.states[j] != 56 &&
                    Enemies.states[j] != 57 && Enemies.yPositions[j] < Enemies.groundY &&
                    xPositions[index] > Enemies.xPositions[j] - (Enemies.walkLeftFrames[0].getWidth() >> 1) &&
                    xPositions[index] < Enemies.xPositions[j] + (Enemies.walkLeftFrames[0].getWidth() >> 1) &&
                    y > Enemies.yPositions[j] - Enemies.walkLeftFrames[0].getHeight() &&
                    y < Enemies.yPositions[j] - (Enemies.walkLeftFrames[0].getHeight() >> 1)) {

                    // Kind 1 blows up: the blast position and time are stored before killAll ends
                    // every enemy on the field.
                    if (Enemies.kinds[j] == 1) {
                        AcidBlast.x = Enemies.xPositions[j];
                        AcidBlast.y = Enemies.yPositions[j];
                        AcidBlast.startTime = System.currentTimeMillis();
                        Enemies.killAll();
                    } else {
                        if (Enemies.states[j] == 49) {
                            Enemies.stateTimes[j] = System.currentTimeMillis();
                            Enemies.states[j] = 55;
                        } else if (Enemies.states[j] == 50) {
                            Enemies.stateTimes[j] = System.currentTimeMillis();
                            Enemies.states[j] = 56;
                        }

                        if (Enemies.kinds[j] == 0) {
                            // Score scales with how low the enemy is: at a y of half of groundY,
                            // half of zombieScore is awarded (integer division truncates).
                            FireSigns.score += GameTuning.zombieScore[LevelState.level] * Enemies.yPositions[j] / Enemies.groundY;
                        } else if (Enemies.kinds[j] == 2) {
                            FireSigns.score += GameTuning.dogScore[LevelState.level] * Enemies.yPositions[j] / Enemies.groundY;
                        }
                    }

                    // After removal the next rocket has shifted into this index, so the loop takes
                    // the same index again.
                    remove(index);
                    continue rockets;
                }
            }

            // The boss only counts as hit when killCount matches the level's killQuota, using a
            // hitbox 60% of the image width.
            if (xPositions[index] > Enemies.bossX - (Enemies.bossWalkFrames[0].getWidth() * 3 / 10) &&
                xPositions[index] < Enemies.bossX + (Enemies.bossWalkFrames[0].getWidth() * 3 / 10) &&
                y > Enemies.bossY - Enemies.bossWalkFrames[0].getHeight() &&
                y < Enemies.bossY - (Enemies.bossWalkFrames[0].getHeight() >> 1) &&
                Enemies.killCount == GameTuning.killQuota[LevelState.level]) {

                Enemies.bossHealth -= GameTuning.fireDamage[LevelState.level];
                // State 55 is set only once, so later hits below zero health do not reset
                // bossStateTime.
                if (Enemies.bossHealth <= 0 && Enemies.bossState != 55 && Enemies.bossState != 56) {
                    Enemies.bossStateTime = System.currentTimeMillis();
                    Enemies.bossState = 55;
                }

                remove(index);
                continue;
            }

            // Rockets reaching the top of the screen are dropped instead of drawn.
            if (y <= 0) {
                remove(index);
                continue;
            } else {
                int radius = BulletAssets.bullets[0].getWidth() >> 1;
                int height = BulletAssets.bullets[0].getHeight() >> 1;
                g.setClip(xPositions[index] - radius, y - height,
                    BulletAssets.bullets[0].getWidth(),
                    BulletAssets.bullets[0].getHeight());
                g.drawImage(BulletAssets.bullets[0], xPositions[index], y, Graphics.HCENTER | Graphics.VCENTER);
            }

            index++;
        }
    }

    public static void spawn(int x) {
        // No bound check: more than 40 live rockets overruns the arrays.
        count++;
        xPositions[count - 1] = x;
        spawnTimes[count - 1] = System.currentTimeMillis();
    }

    /**
     * Shifting keeps the live entries packed at 0..count-1 in spawn order.
     */
    private static void remove(int index) {
        for (int i = index; i < count - 1; i++) {
            xPositions[i] = xPositions[i + 1];
            spawnTimes[i] = spawnTimes[i + 1];
        }
        count--;
    }
}
