import javax.microedition.lcdui.Graphics;

public final class Rockets {
    public static int count = 0;
    public static long[] spawnTimes = new long[40];
    private static int[] xPositions = new int[40];

    public static void render(Graphics g) {
        int index = 0;

        while (index < count) {
            // Height above the ground grows linearly with age: rocketSpeed is pixels per second,
            // so at 200 px/s a rocket 500 ms old sits 100 px above its launch height.
            int y = Game.groundY - Hero.walkFrames[0].getHeight()
                    - (int)(LevelConfig.rocketSpeed[Game.levelIndex] * (System.currentTimeMillis() - spawnTimes[index]) / 1000L);

            for (int j = 0; j < Enemies.enemyCount; j++) {
                // Types 55, 56 and 57 are skipped, so an enemy already switched to 55 or 56 by a
                // hit cannot absorb a second rocket.
                if (Enemies.enemyType[j] != 55 && Enemies.enemyType[j] != 56 &&
                    Enemies.enemyType[j] != 57 && Enemies.enemyY[j] < Enemies.groundLimit &&
                    xPositions[index] > Enemies.enemyX[j] - (Enemies.enemyImages[0].getWidth() >> 1) &&
                    xPositions[index] < Enemies.enemyX[j] + (Enemies.enemyImages[0].getWidth() >> 1) &&
                    y > Enemies.enemyY[j] - Enemies.enemyImages[0].getHeight() &&
                    y < Enemies.enemyY[j] - (Enemies.enemyImages[0].getHeight() >> 1)) {

                    // Kind 1 ends the game at once and scores nothing; the hit position and time
                    // are stored before endGame runs.
                    if (Enemies.enemyKind[j] == 1) {
                        BigExplosion.hitX = Enemies.enemyX[j];
                        BigExplosion.hitY = Enemies.enemyY[j];
                        BigExplosion.hitTime = System.currentTimeMillis();
                        Enemies.endGame();
                    } else {
                        if (Enemies.enemyType[j] == 49) {
                            Enemies.hitTimes[j] = System.currentTimeMillis();
                            Enemies.enemyType[j] = 55;
                        } else if (Enemies.enemyType[j] == 50) {
                            Enemies.hitTimes[j] = System.currentTimeMillis();
                            Enemies.enemyType[j] = 56;
                        }

                        if (Enemies.enemyKind[j] == 0) {
                            // Score scales with how low the enemy is: at enemyY equal to half of
                            // groundLimit, half of enemyScore is awarded (integer division
                            // truncates).
                            FireSigns.score += LevelConfig.enemyScore[Game.levelIndex] * Enemies.enemyY[j] / Enemies.groundLimit;
                        } else if (Enemies.enemyKind[j] == 2) {
                            FireSigns.score += LevelConfig.bonusScore[Game.levelIndex] * Enemies.enemyY[j] / Enemies.groundLimit;
                        }
                    }

                    // After removal the next rocket has shifted into this index, and the break
                    // leaves the enemy loop; the target and ceiling checks below still run on that
                    // slot.
                    remove(index);
                    break;
                }
            }

            // The target only counts as hit when the phase matches the level's phaseTarget, using
            // a hitbox 60% of the image width.
            if (xPositions[index] > Enemies.targetX - (Enemies.targetImages[0].getWidth() * 3 / 10) &&
                xPositions[index] < Enemies.targetX + (Enemies.targetImages[0].getWidth() * 3 / 10) &&
                y > Enemies.targetY - Enemies.targetImages[0].getHeight() &&
                y < Enemies.targetY - (Enemies.targetImages[0].getHeight() >> 1) &&
                Enemies.phase == LevelConfig.phaseTarget[Game.levelIndex]) {

                Enemies.health -= LevelConfig.damage[Game.levelIndex];
                // State 55 is set only once, so later hits below zero health do not reset
                // stateTime.
                if (Enemies.health <= 0 && Enemies.state != 55 && Enemies.state != 56) {
                    Enemies.stateTime = System.currentTimeMillis();
                    Enemies.state = 55;
                }

                remove(index);
                // Returning skips every rocket after this one for the rest of this frame.
                return;
            }

            // Rockets reaching the top of the screen are dropped instead of drawn.
            if (y <= 0) {
                remove(index);
            } else {
                int radius = BulletAssets.bullets[0].getWidth() >> 1;
                int height = BulletAssets.bullets[0].getHeight() >> 1;
                g.setClip(xPositions[index] - radius, y - height,
                    BulletAssets.bullets[0].getWidth(),
                    BulletAssets.bullets[0].getHeight());
                g.drawImage(BulletAssets.bullets[0], xPositions[index], y, 3);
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
