/*
 * Runs the enemy side of a level: up to nine regular enemies held in parallel static arrays
 * indexed by slot, plus a single boss. paint is called once per frame to spawn at most one enemy,
 * advance and draw every live slot, and switch to the boss once the level's kill quota is met. All
 * motion and animation come from wall-clock time elapsed since each slot's (or the boss's) state
 * start, so speeds hold regardless of frame rate. loadImages must run before the first paint,
 * because paint reads the sprite arrays and lanePositions it builds. Hero, LevelState, GameTuning
 * and the effect classes are read or updated directly as shared static state.
 */
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Every member is static. Live enemies always occupy slots 0 to activeCount-1 with no gaps,
 * because removeEnemy shifts later slots down when one is removed.
 */
public final class Enemies {

    /**
     * Each sprite array holds four animation frames once loadImages has run and stays null before
     * that.
     */
    private static Image[] walkRightFrames;
    public static Image[] walkLeftFrames;
    private static Image[] shootRightFrames;
    private static Image[] shootLeftFrames;
    private static Image[] deadFrames;
    private static Image[] deadLeftFrames;
    private static Image[] acidLeftFrames;
    private static Image[] acidFrames;
    private static Image[] acidDeadFrames;
    private static Image[] acidDeadLeftFrames;
    private static Image[] dogWalkFrames;
    private static Image[] dogShootFrames;
    private static Image[] dogDieFrames;
    /**
     * Besides animation, the first boss walk frame's width and height size and place the boss
     * health bar.
     */
    public static Image[] bossWalkFrames;
    private static Image[] bossShootFrames;
    private static Image[] bossDeadFrames;

    /**
     * Counts the live slots. paint adds at most one per frame, and only removeEnemy lowers it.
     */
    public static short activeCount = 0;   // zombie count
    /**
     * paintEnemy acts on 49 and 50 (walking left and right, moving down toward groundY), 51 and 58
     * (attacking), 55 and 56 (dying) and 57 (entering from the lane). Slots from activeCount
     * upward hold stale values.
     */
    public static short[] states = new short[9];       // enemy AI state per slot
    /**
     * Positions and animation frames are computed from the time elapsed since this value, and in
     * this file every state change resets it along with originX and originY.
     */
    public static long[] stateTimes = new long[9];     // per-slot state timer (ms)
    /**
     * Lanes 0 and 1 enter from the left edge, lanes 3 and 4 from the right edge, and lane 2 drops
     * in from the top.
     */
    private static int[] lanes = new int[9];       // spawn lane per slot (0-4)
    public static int[] xPositions = new int[9];   // X position per slot
    public static int[] yPositions = new int[9];   // Y position per slot
    /**
     * A walking enemy's position is this origin plus or minus the distance covered since
     * stateTimes, so the origin has to be refreshed together with the timer or the enemy would
     * jump.
     */
    private static int[] originX = new int[9];     // state-entry X per slot
    private static int[] originY = new int[9];     // state-entry Y per slot
    /**
     * Regular enemies and the boss turn back on reaching this x, or rightLimit on the other side.
     */
    public static int leftLimit = 30;
    /**
     * Static initialisers read LevelState.screenWidth and screenHeight when this class is first
     * used, so those values must already be set by then.
     */
    public static int rightLimit = LevelState.screenWidth - 30;
    /**
     * Enemies in the top lane stop descending at this y and start walking.
     */
    private static int yLimit = 50;
    /**
     * The walking states stop moving down at this y, and all ground contact is decided there; on a
     * 320-pixel-high screen it is 288.
     */
    public static int groundY = LevelState.screenHeight * 9 / 10;
    /**
     * paint handles 48 (shooting), 49 and 50 (walking left and right), 55 (dying) and 57
     * (entering).
     */
    public static short bossState;
    /**
     * The boss state's start time; every boss transition in paint resets it.
     */
    public static long bossStateTime;
    private static int bossEntrySide;  // 0=left, 1=right
    public static int bossX;
    /**
     * The boss x at the start of the current walk. While walking, bossX is this value plus or
     * minus the distance covered.
     */
    private static int bossLastX;
    public static int bossY;

    /**
     * At spawn, a roll out of ten gives melee seven times in ten, dog twice and acid once.
     */
    public static int[] kinds = new int[9];  // 0=melee, 1=acid, 2=dog
    /**
     * The health bar scales this against GameTuning.bossMaxHealth for the current level.
     */
    public static int bossHealth = 100;
    /**
     * Stays false through the first frame of the boss phase, which places the boss and then sets
     * it.
     */
    public static boolean bossActive = false;

    /**
     * Shots fired so far in the current shooting state; it spaces shots across the volley and is
     * cleared when the volley ends.
     */
    private static int bossShotCount = 0;
    public static int[][] lanePositions; // [level % 3][lane]: lane position on screen
    /**
     * Rises by one each time a dying enemy's animation ends and its slot is removed. Reaching
     * GameTuning.killQuota for the level ends spawning and brings in the boss.
     */
    public static int killCount;
    public static int spawnTotal;

    /**
     * Seeded from the clock, so spawn lanes, enemy kinds and boss choices differ from run to run.
     */
    private static Random random = new Random(System.currentTimeMillis());

    /**
     * Builds sixteen four-frame sprite arrays from resources numbered 1 to 4, then the per-level
     * lane table. It must run before paint.
     */
    public static void loadImages() {
        walkRightFrames = new Image[4];
        walkLeftFrames = new Image[4];
        shootRightFrames = new Image[4];
        shootLeftFrames = new Image[4];
        deadFrames = new Image[4];
        deadLeftFrames = new Image[4];
        acidLeftFrames = new Image[4];
        acidFrames = new Image[4];
        acidDeadFrames = new Image[4];
        acidDeadLeftFrames = new Image[4];
        dogWalkFrames = new Image[4];
        dogShootFrames = new Image[4];
        dogDieFrames = new Image[4];
        bossWalkFrames = new Image[4];
        bossShootFrames = new Image[4];
        bossDeadFrames = new Image[4];
        // All loads share one try, so one missing resource stops the loop: that frame and every
        // frame after it in loop order stay null. lanePositions is still built, because it comes
        // after the catch.
        try {
            short s = 0;
            while (s < 4) {
                walkLeftFrames[s] = Image.createImage("/-/zombie_walk_L_" + (s + 1) + ".png");
                walkRightFrames[s] = Image.createImage("/-/zombie_walk_R_" + (s + 1) + ".png");
                shootLeftFrames[s] = Image.createImage("/-/zombie_shoot_L_" + (s + 1) + ".png");
                shootRightFrames[s] = Image.createImage("/-/zombie_shoot_R_" + (s + 1) + ".png");
                deadLeftFrames[s] = Image.createImage("/-/zombie_dead_L_" + (s + 1) + ".png");
                deadFrames[s] = Image.createImage("/-/zombie_dead_" + (s + 1) + ".png");
                bossDeadFrames[s] = Image.createImage("/-/boss_dead_" + (s + 1) + ".png");
                bossWalkFrames[s] = Image.createImage("/-/boss_walk_" + (s + 1) + ".png");
                bossShootFrames[s] = Image.createImage("/-/boss_shoot_" + (s + 1) + ".png");
                dogWalkFrames[s] = Image.createImage("/-/dog_walk_" + (s + 1) + ".png");
                dogShootFrames[s] = Image.createImage("/-/dog_shoot_" + (s + 1) + ".png");
                dogDieFrames[s] = Image.createImage("/-/dog_die_" + (s + 1) + ".png");
                acidLeftFrames[s] = Image.createImage("/-/zombie_acid_L_" + (s + 1) + ".png");
                acidFrames[s] = Image.createImage("/-/zombie_acid_" + (s + 1) + ".png");
                acidDeadLeftFrames[s] = Image.createImage("/-/zombie_acid_dead_L_" + (s + 1) + ".png");
                acidDeadFrames[s] = Image.createImage("/-/zombie_acid_dead_" + (s + 1) + ".png");
                s++;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        int[][] pathPoints = new int[][]{
            new int[]{-20, 26, 120, 198, 260, -20, 47, 120, 195, 260, -20, 49, 93, 200, 260},
            new int[]{-20, 50, 108, 202, 260, -20, 63, 131, 204, 260, -20, 31, 116, 203, 260},
            new int[]{-20, 40, 118, 211, 260, -20, 40, 118, 211, 260, -20, 53, 123, 201, 260}
        };
        int[][] pathBreaks = new int[][]{
            new int[]{112, 181, 226},
            new int[]{108, 178, 246},
            new int[]{114, 190, 260}
        };
        // Each of the three rows is the same. Entries 0 and 4 give the y of the low side lanes
        // (5/8 of screen height), entries 1 and 3 the y of the high side lanes (5/16), and entry 2
        // the x of the top lane (half the width). On a 240 by 320 screen a row is 200, 100, 120,
        // 100, 200.
        lanePositions = new int[][]{
            new int[]{LevelState.screenHeight * 5 / 8, LevelState.screenHeight * 5 / 16, LevelState.screenWidth / 2, LevelState.screenHeight * 5 / 16, LevelState.screenHeight * 5 / 8},
            new int[]{LevelState.screenHeight * 5 / 8, LevelState.screenHeight * 5 / 16, LevelState.screenWidth / 2, LevelState.screenHeight * 5 / 16, LevelState.screenHeight * 5 / 8},
            new int[]{LevelState.screenHeight * 5 / 8, LevelState.screenHeight * 5 / 16, LevelState.screenWidth / 2, LevelState.screenHeight * 5 / 16, LevelState.screenHeight * 5 / 8}
        };
    }

    /**
     * Called once per frame. Until the kill quota is met it spawns, then moves and draws regular
     * enemies. Afterwards it finishes the remaining dying enemies and runs the boss state machine
     * with its health bar.
     */
    public static void paint(Graphics g) {
        // killCount only ever reaches the quota, never passes it, because spawning is capped so
        // that no more than quota enemies appear.
        if (killCount < GameTuning.killQuota[LevelState.level]) {
            // Removal lowers activeCount exactly when killCount rises, so within this file the sum
            // grows only on spawn and counts enemies spawned so far. With quota 20, 17 kills and 3
            // alive, the sum is 20 and nothing spawns. The per-slot arrays hold nine entries, so
            // maxActiveEnemies must not exceed 9.
            if (activeCount < GameTuning.maxActiveEnemies[LevelState.level] && activeCount + killCount < GameTuning.killQuota[LevelState.level]) {
                // Collect the lanes where no enemy is still entering the screen
                short freeCount = 0;
                // Only the first freeCount entries are filled with lane numbers. choice stays
                // below freeCount, so the filler value is never read.
                int[] freeLanes = new int[5];
                for (int index = 0; index < 5; index++) {
                    freeLanes[index] = 20;
                }
                for (int lane = 0; lane < 5; lane++) {
                    boolean free = true;
                    for (int other = 0; other < activeCount; other++) {
                        // A lane counts as busy only while some enemy in it is still entering
                        // (state 57), so two enemies never come in on the same lane at once. With
                        // enemies entering on lanes 1 and 3, the free lanes are 0, 2 and 4.
                        if (lanes[other] == lane && states[other] == 57) {
                            free = false;
                            break;
                        }
                    }
                    if (free) {
                        freeLanes[freeCount] = lane;
                        freeCount++;
                    }
                }
                // When all five lanes are busy nobody spawns this frame, and the check runs again
                // on the next one.
                if (freeCount != 0) {
                    int choice = randomInt(freeCount);
                    // The count is raised first, so activeCount-1 is the new slot from here on.
                    activeCount++;
                    lanes[activeCount - 1] = freeLanes[choice];
                    // Side-lane enemies start 24 pixels beyond the screen edge. Their y is taken
                    // from lanePositions in state 57, and a top-lane enemy's x is set there as
                    // well.
                    if (lanes[activeCount - 1] == 0 || lanes[activeCount - 1] == 1) {
                        xPositions[activeCount - 1] = -24;
                        originX[activeCount - 1] = -24;
                    } else if (lanes[activeCount - 1] == 3 || lanes[activeCount - 1] == 4) {
                        xPositions[activeCount - 1] = LevelState.screenWidth + 24;
                        originX[activeCount - 1] = LevelState.screenWidth + 24;
                    } else {
                        yPositions[activeCount - 1] = 0;
                        originY[activeCount - 1] = 0;
                    }
                    // Entering state with its timer set to now; paintEnemy measures the walk-in
                    // distance from this moment.
                    states[activeCount - 1] = 57;
                    stateTimes[activeCount - 1] = System.currentTimeMillis();
                    // 0 gives acid, 1 or 2 give dog, and 3 to 9 give melee.
                    int roll = randomInt(10);
                    if (roll == 0) {
                        kinds[activeCount - 1] = 1;
                    } else if (roll == 1 || roll == 2) {
                        kinds[activeCount - 1] = 2;
                    } else {
                        kinds[activeCount - 1] = 0;
                    }
                }
            }
            // paintEnemy returns true after it removes the slot. removeEnemy has then shifted the
            // next enemy into this index, so the index is stepped back to paint that enemy in the
            // same frame. With three enemies and slot 1 removed, the loop visits index 1 again,
            // which now holds the former slot 2.
            for (int slot = 0; slot < activeCount; slot++) {
                if (paintEnemy(g, slot)) {
                    slot--;
                }
            }
            // Arms the boss's entering state. The next frame takes the boss branch, where
            // bossActive is still false, so the boss is placed first.
            if (killCount == GameTuning.killQuota[LevelState.level]) {
                bossState = 57;
            }
        } else {
            // Enemies still in their death animation when the quota was met keep animating and get
            // removed here.
            if (activeCount > 0) {
                for (int slot = 0; slot < activeCount; slot++) {
                    if (paintEnemy(g, slot)) {
                        slot--;
                    }
                }
            }
            if (bossActive) {
                switch (bossState) {
                    // Shooting: the boss animates in place and fires spaced shots until
                    // bossShootDuration for the level runs out, then walks off in a random
                    // direction.
                    case 48:
                        g.setClip(0, 0, LevelState.screenWidth, LevelState.screenHeight);
                        if (System.currentTimeMillis() - bossStateTime < GameTuning.bossShootDuration[LevelState.level]) {
                            // Animation frames advance every 300 ms and cycle through the four
                            // frames, 1.2 s per loop.
                            int frame = (int) ((System.currentTimeMillis() - bossStateTime) / 300L) % 4;
                            g.drawImage(bossShootFrames[frame], bossX, bossY, Graphics.HCENTER | Graphics.BOTTOM);
                            // The k-th shot (k from 1) waits until elapsed time exceeds k times
                            // duration divided by bossShotsPerVolley, and at most one shot fires
                            // per frame. With a 3000 ms duration and 3 shots per volley, the first
                            // waits past 1000 ms and the second past 2000 ms.
                            if ((System.currentTimeMillis() - bossStateTime) * GameTuning.bossShotsPerVolley[LevelState.level] / (bossShotCount + 1) > GameTuning.bossShootDuration[LevelState.level]) {
                                // The shot starts at the boss's x, half the shooting sprite's
                                // height above its feet, and is passed the hero's x and the screen
                                // height.
                                ProjectileManager.spawn(bossX, bossY - (bossShootFrames[0].getHeight() / 2), Hero.posX, LevelState.screenHeight);
                                bossShotCount++;
                            }
                        } else {
                            // Starts a new walk from the current x. Clearing the count lets the
                            // next volley space its shots from zero again.
                            bossLastX = bossX;
                            bossShotCount = 0;
                            bossStateTime = System.currentTimeMillis();
                            g.drawImage(bossShootFrames[0], bossX, bossY, Graphics.HCENTER | Graphics.BOTTOM);
                            // After shooting, the boss walks right or left with equal chance and
                            // never shoots twice in a row.
                            int choice = randomInt(2);
                            if (choice == 0) {
                                bossState = 50;
                            } else if (choice == 1) {
                                bossState = 49;
                            }
                        }
                        break;
                    case 49: {
                        g.setClip(0, 0, LevelState.screenWidth, LevelState.screenHeight);
                        // speedX is taken as pixels per second. At 40, after 500 ms the boss has
                        // covered 20 pixels.
                        int distance = (int) ((System.currentTimeMillis() - bossStateTime) * GameTuning.speedX[LevelState.level] / 1000L);
                        // A left walk lasts at most 70 pixels before the boss picks its next
                        // state.
                        if (distance < 70) {
                            int frame = (int) ((System.currentTimeMillis() - bossStateTime) / 300L) % 4;
                            // The walk stops at leftLimit. With bossLastX 60 and leftLimit 30,
                            // distances up to 30 move the boss and 31 turns it around.
                            if (distance <= -leftLimit + bossLastX) {
                                bossX = bossLastX - distance;
                            } else {
                                // On reaching the limit the boss keeps its last x and restarts as
                                // a right walk from there, with a fresh timer.
                                bossLastX = bossX;
                                bossStateTime = System.currentTimeMillis();
                                g.drawImage(bossWalkFrames[frame], bossX, bossY, Graphics.HCENTER | Graphics.BOTTOM);
                                bossState = 50;
                            }
                            g.drawImage(bossWalkFrames[frame], bossX, bossY, Graphics.HCENTER | Graphics.BOTTOM);
                        } else {
                            bossLastX = bossX;
                            bossStateTime = System.currentTimeMillis();
                            g.drawImage(bossWalkFrames[0], bossX, bossY, Graphics.HCENTER | Graphics.BOTTOM);
                            // After a full walk, right and left each come one time in four, and
                            // shooting two times in four.
                            int choice = randomInt(4);
                            if (choice == 0) {
                                bossState = 50;
                            } else if (choice == 1) {
                                bossState = 49;
                            } else if (choice == 2 || choice == 3) {
                                bossState = 48;
                            }
                        }
                        break;
                    }
                    case 50: {
                        g.setClip(0, 0, LevelState.screenWidth, LevelState.screenHeight);
                        int distance = (int) ((System.currentTimeMillis() - bossStateTime) * GameTuning.speedX[LevelState.level] / 1000L);
                        // A right walk lasts up to a third of the screen width, so rightward moves
                        // are usually longer than the 70-pixel leftward ones.
                        if (distance < LevelState.screenWidth / 3) {
                            int frame = (int) ((System.currentTimeMillis() - bossStateTime) / 300L) % 4;
                            // Mirrors the left walk: the boss turns into a left walk once the
                            // distance would carry it past rightLimit.
                            if (distance <= rightLimit - bossLastX) {
                                bossX = bossLastX + distance;
                            } else {
                                bossLastX = bossX;
                                bossStateTime = System.currentTimeMillis();
                                g.drawImage(bossWalkFrames[frame], bossX, bossY, Graphics.HCENTER | Graphics.BOTTOM);
                                bossState = 49;
                            }
                            g.drawImage(bossWalkFrames[frame], bossX, bossY, Graphics.HCENTER | Graphics.BOTTOM);
                        } else {
                            bossLastX = bossX;
                            bossStateTime = System.currentTimeMillis();
                            g.drawImage(bossWalkFrames[0], bossX, bossY, Graphics.HCENTER | Graphics.BOTTOM);
                            int choice = randomInt(4);
                            if (choice == 0) {
                                bossState = 50;
                            } else if (choice == 1) {
                                bossState = 49;
                            } else if (choice == 2 || choice == 3) {
                                bossState = 48;
                            }
                        }
                        break;
                    }
                    // Dying: four frames play over GameTuning.deathDuration, then the level is
                    // ended.
                    case 55:
                        if (System.currentTimeMillis() - bossStateTime < GameTuning.deathDuration[LevelState.level]) {
                            // Subtraction binds tighter than the shift, so this is elapsed times
                            // four over the duration, giving frames 0 to 3. With 1000 ms, 600 ms
                            // elapsed gives index 2.
                            g.drawImage(bossDeadFrames[(int) ((System.currentTimeMillis() - bossStateTime << 2) / GameTuning.deathDuration[LevelState.level])], bossX, bossY, Graphics.HCENTER | Graphics.BOTTOM);
                        } else {
                            // Adds the level's whole seconds to the running total. bossActive is
                            // cleared before finishLevel and saveProgress run.
                            LevelState.gameState = 63;
                            LevelState.levelTime = System.currentTimeMillis() - LevelState.levelStartTime;
                            LevelState.totalPlaySeconds += LevelState.levelTime / 1000L;
                            bossActive = false;
                            LevelState.finishLevel();
                            LevelState.saveProgress();
                        }
                        break;
                    case 57:
                        // The entry walk starts from bossStateTime, which the setup frame set.
                        // Each inner break only leaves this inner switch.
                        switch (bossEntrySide) {
                            case 0:
                                if (bossX < leftLimit) {
                                    int frame = (int) ((System.currentTimeMillis() - bossStateTime) / 300L) % 4;
                                    // The x is rebuilt from elapsed time as distance minus 24, so
                                    // the setup x only matters for the first check. Once the boss
                                    // reaches leftLimit, it starts a right walk from there.
                                    bossX = (int) ((System.currentTimeMillis() - bossStateTime) * GameTuning.speedX[LevelState.level] / 1000L) - 24;
                                    g.drawImage(bossWalkFrames[frame], bossX, bossY, Graphics.HCENTER | Graphics.BOTTOM);
                                    break;
                                } else {
                                    g.drawImage(bossWalkFrames[0], bossX, bossY, Graphics.HCENTER | Graphics.BOTTOM);
                                    bossLastX = bossX;
                                    bossStateTime = System.currentTimeMillis();
                                    bossState = 50;
                                    break;
                                }
                            case 1:
                                if (bossX > rightLimit) {
                                    int frame = (int) ((System.currentTimeMillis() - bossStateTime) / 300L) % 4;
                                    // Mirror of the left entry: screenWidth plus 24 minus the
                                    // distance. Once at or inside rightLimit, the boss starts a
                                    // left walk.
                                    bossX = LevelState.screenWidth - (int) ((System.currentTimeMillis() - bossStateTime) * GameTuning.speedX[LevelState.level] / 1000L) + 24;
                                    g.drawImage(bossWalkFrames[frame], bossX, bossY, Graphics.HCENTER | Graphics.BOTTOM);
                                    break;
                                } else {
                                    g.drawImage(bossWalkFrames[0], bossX, bossY, Graphics.HCENTER | Graphics.BOTTOM);
                                    bossLastX = bossX;
                                    bossStateTime = System.currentTimeMillis();
                                    bossState = 49;
                                    break;
                                }
                        }
                        break;
                    default:
                        break;
                }
                // The health bar is drawn every boss frame in every state, on top of the boss
                // sprite.
                g.setClip(0, 0, LevelState.screenWidth, LevelState.screenHeight);
                g.setColor(0);
                // A black frame one pixel wider on each side and four pixels high, near the top of
                // the boss sprite. Its width shrinks with health: a 40-pixel sprite at 50 of 100
                // health gives a 22-pixel frame.
                g.fillRect(bossX - bossWalkFrames[0].getWidth() / 2 - 1, bossY - bossWalkFrames[0].getHeight() + 2, bossWalkFrames[0].getWidth() * bossHealth / GameTuning.bossMaxHealth[LevelState.level] + 2, 4);
                // The thresholds are integer percentages of bossMaxHealth. With a maximum of 100,
                // 61 is green, 60 to 31 yellow, and 30 or less red.
                if (bossHealth > 60 * GameTuning.bossMaxHealth[LevelState.level] / 100) {
                    g.setColor(0x00FF00);
                } else if (bossHealth <= 60 * GameTuning.bossMaxHealth[LevelState.level] / 100 && bossHealth > 30 * GameTuning.bossMaxHealth[LevelState.level] / 100) {
                    g.setColor(0xFFFF00);
                } else {
                    g.setColor(0xFF0000);
                }
                // The coloured fill sits one pixel inside the frame, is two pixels high, and is
                // sprite width times health over maximum wide, so 20 pixels in the example above.
                g.fillRect(bossX - bossWalkFrames[0].getWidth() / 2, bossY - bossWalkFrames[0].getHeight() + 3, bossWalkFrames[0].getWidth() * bossHealth / GameTuning.bossMaxHealth[LevelState.level], 2);
            } else {
                // This branch runs on the first frame of the boss phase. It picks a side and
                // starts the boss half its width past that edge; with the bottom-center anchor,
                // that puts its body just off screen.
                bossEntrySide = randomInt(2);
                if (bossEntrySide == 0) {
                    bossLastX = -bossWalkFrames[0].getWidth() / 2;
                    bossX = -bossWalkFrames[0].getWidth() / 2;
                    bossY = lanePositions[LevelState.level % 3][1];
                } else {
                    bossLastX = LevelState.screenWidth + bossWalkFrames[0].getWidth() / 2;
                    bossX = LevelState.screenWidth + bossWalkFrames[0].getWidth() / 2;
                    bossY = lanePositions[LevelState.level % 3][3];
                }
                bossStateTime = System.currentTimeMillis();
                bossActive = true;
            }
        }
    }


    /**
     * Advances one slot's state from its elapsed time, applies any state change, draws it, and
     * returns true only when the slot was removed at the end of a death animation. The caller
     * relies on that return to revisit the index.
     */
    private static boolean paintEnemy(Graphics g, int slot) {
        int frame = 0;
        boolean drawn = false;
        g.setClip(0, 0, LevelState.screenWidth, LevelState.screenHeight);
        // Every case either sets drawn or returns, so the fallback drawing below is only reached
        // for state values this switch does not handle.
        switch (states[slot]) {
            case 49: {
                g.setClip(0, 0, LevelState.screenWidth, LevelState.screenHeight);
                int dx;
                int dy;
                // Dogs double elapsed time before scaling, so they move twice as fast as other
                // kinds in both axes.
                if (kinds[slot] == 2) {
                    dx = (int) ((System.currentTimeMillis() - stateTimes[slot] << 1) * GameTuning.speedX[LevelState.level] / 1000L);
                    dy = (int) ((System.currentTimeMillis() - stateTimes[slot] << 1) * GameTuning.speedY[LevelState.level] / 1000L);
                } else {
                    dx = (int) ((System.currentTimeMillis() - stateTimes[slot]) * GameTuning.speedX[LevelState.level] / 1000L);
                    dy = (int) ((System.currentTimeMillis() - stateTimes[slot]) * GameTuning.speedY[LevelState.level] / 1000L);
                }
                // In this state the value is replaced just below by the time-based frame whenever
                // the walk is still under way.
                frame = BulletAssets.isqrt(dx * dx + dy * dy) / 10 % 4;
                // A walk segment covers 50 horizontal pixels before a new direction is picked. At
                // speedX 40 that takes 1250 ms, or 625 ms for a dog.
                if (dx < 50) {
                    frame = (int) ((System.currentTimeMillis() - stateTimes[slot]) / 300L) % 4;
                    // Moves left from the segment origin. If the distance would pass leftLimit,
                    // the enemy is held at the limit and turned right with a new timer and origin.
                    if (dx <= -leftLimit + originX[slot]) {
                        xPositions[slot] = originX[slot] - dx;
                    } else {
                        xPositions[slot] = leftLimit;
                        stateTimes[slot] = System.currentTimeMillis();
                        originX[slot] = xPositions[slot];
                        originY[slot] = yPositions[slot];
                        states[slot] = 50;
                    }
                    // y grows from the origin until groundY and is then held there. From then on,
                    // the branch below runs on each frame the enemy stays at the ground.
                    if (dy <= groundY - originY[slot]) {
                        yPositions[slot] = originY[slot] + dy;
                    } else {
                        yPositions[slot] = groundY;
                        // The blast takes this enemy's ground position and the current time as its
                        // start.
                        if (kinds[slot] == 1) {
                            AcidBlast.x = xPositions[slot];
                            AcidBlast.y = yPositions[slot];
                            AcidBlast.startTime = System.currentTimeMillis();
                            // killAll puts every non-dying enemy, this one included, into a
                            // dying state. The acid enemy therefore detonates once, clears the
                            // field and still damages the hero.
                            killAll();
                            Hero.charge -= GameTuning.acidDamage[LevelState.level];
                        } else if (xPositions[slot] >= Hero.posX - Hero.walkFrames[0].getWidth() / 2) {
                            if (xPositions[slot] < Hero.posX + Hero.walkFrames[0].getWidth() / 2) {
                                stateTimes[slot] = System.currentTimeMillis();
                                originX[slot] = xPositions[slot];
                                originY[slot] = yPositions[slot];
                                states[slot] = 51;
                                if (kinds[slot] == 0) {
                                    Hero.charge -= GameTuning.zombieDamage[LevelState.level];
                                } else if (kinds[slot] == 2) {
                                    Hero.charge -= GameTuning.dogDamage[LevelState.level];
                                }
                            }
                        } else {
                            // At the ground and left of the hero's band, the enemy turns right so
                            // that it heads back toward the hero.
                            stateTimes[slot] = System.currentTimeMillis();
                            originX[slot] = xPositions[slot];
                            originY[slot] = yPositions[slot];
                            states[slot] = 50;
                        }
                    }
                } else {
                    // After a full 50-pixel segment the next direction is random, and picking the
                    // same direction starts a fresh segment from the current spot.
                    originX[slot] = xPositions[slot];
                    originY[slot] = yPositions[slot];
                    int direction = randomInt(2);
                    stateTimes[slot] = System.currentTimeMillis();
                    if (direction == 0) {
                        states[slot] = 49;
                    } else {
                        states[slot] = 50;
                    }
                }
                // Acid enemies use acidFrames for leftward movement and acidLeftFrames for
                // rightward, the reverse of their names. Dogs use one set for both directions.
                if (kinds[slot] == 0) {
                    g.drawImage(walkLeftFrames[frame], xPositions[slot], yPositions[slot], Graphics.HCENTER | Graphics.BOTTOM);
                } else if (kinds[slot] == 1) {
                    g.drawImage(acidFrames[frame], xPositions[slot], yPositions[slot], Graphics.HCENTER | Graphics.BOTTOM);
                } else if (kinds[slot] == 2) {
                    g.drawImage(dogWalkFrames[frame], xPositions[slot], yPositions[slot], Graphics.HCENTER | Graphics.BOTTOM);
                }
                drawn = true;
                break;
            }
            // Mirror of the leftward walk. It turns at rightLimit, and the ground checks are
            // arranged for an enemy coming from the hero's left.
            case 50: {
                int dx;
                int dy;
                if (kinds[slot] == 2) {
                    dx = (int) ((System.currentTimeMillis() - stateTimes[slot] << 1) * GameTuning.speedX[LevelState.level] / 1000L);
                    dy = (int) ((System.currentTimeMillis() - stateTimes[slot] << 1) * GameTuning.speedY[LevelState.level] / 1000L);
                } else {
                    dx = (int) ((System.currentTimeMillis() - stateTimes[slot]) * GameTuning.speedX[LevelState.level] / 1000L);
                    dy = (int) ((System.currentTimeMillis() - stateTimes[slot]) * GameTuning.speedY[LevelState.level] / 1000L);
                }
                frame = BulletAssets.isqrt(dx * dx + dy * dy) / 10 % 4;
                if (dx < 50) {
                    // The path-length frame from above is kept here for the whole walk, so
                    // rightward frames advance with distance rather than with time.
                    if (dx <= rightLimit - originX[slot]) {
                        xPositions[slot] = originX[slot] + dx;
                    } else {
                        xPositions[slot] = rightLimit;
                        stateTimes[slot] = System.currentTimeMillis();
                        originX[slot] = xPositions[slot];
                        originY[slot] = yPositions[slot];
                        states[slot] = 49;
                    }
                    if (dy <= groundY - originY[slot]) {
                        yPositions[slot] = originY[slot] + dy;
                    } else {
                        yPositions[slot] = groundY;
                        // Acid detonates the same way in either direction: the blast, killAll,
                        // then acid damage to the hero's charge.
                        if (kinds[slot] == 1) {
                            AcidBlast.x = xPositions[slot];
                            AcidBlast.y = yPositions[slot];
                            AcidBlast.startTime = System.currentTimeMillis();
                            killAll();
                            Hero.charge -= GameTuning.acidDamage[LevelState.level];
                        } else if (xPositions[slot] > Hero.posX + Hero.walkFrames[0].getWidth() / 2) {
                            stateTimes[slot] = System.currentTimeMillis();
                            originX[slot] = xPositions[slot];
                            originY[slot] = yPositions[slot];
                            states[slot] = 49;
                        } else if (xPositions[slot] > Hero.posX - Hero.walkFrames[0].getWidth() / 2) {
                            stateTimes[slot] = System.currentTimeMillis();
                            originX[slot] = xPositions[slot];
                            originY[slot] = yPositions[slot];
                            states[slot] = 58;
                            if (kinds[slot] == 0) {
                                Hero.charge -= GameTuning.zombieDamage[LevelState.level];
                            } else if (kinds[slot] == 2) {
                                Hero.charge -= GameTuning.dogDamage[LevelState.level];
                            }
                        }
                    }
                } else {
                    originX[slot] = xPositions[slot];
                    originY[slot] = yPositions[slot];
                    int direction = randomInt(2);
                    stateTimes[slot] = System.currentTimeMillis();
                    if (direction == 0) {
                        states[slot] = 49;
                    } else {
                        states[slot] = 50;
                    }
                }
                if (kinds[slot] == 0) {
                    g.drawImage(walkRightFrames[frame], xPositions[slot], yPositions[slot], Graphics.HCENTER | Graphics.BOTTOM);
                } else if (kinds[slot] == 1) {
                    g.drawImage(acidLeftFrames[frame], xPositions[slot], yPositions[slot], Graphics.HCENTER | Graphics.BOTTOM);
                } else if (kinds[slot] == 2) {
                    g.drawImage(dogWalkFrames[frame], xPositions[slot], yPositions[slot], Graphics.HCENTER | Graphics.BOTTOM);
                }
                drawn = true;
                break;
            }
            // The attack plays four frames at 100 ms each. After 400 ms the enemy moves to dying
            // state 55, so an enemy that hits the hero also dies and counts as a kill. Acid
            // enemies never reach this state, since at the ground they detonate instead.
            case 51:
                frame = (int) ((System.currentTimeMillis() - stateTimes[slot]) / 100L) % 4;
                if (System.currentTimeMillis() - stateTimes[slot] >= 400L) {
                    stateTimes[slot] = System.currentTimeMillis();
                    states[slot] = 55;
                }
                if (kinds[slot] == 0) {
                    g.drawImage(shootLeftFrames[frame], xPositions[slot], yPositions[slot], Graphics.HCENTER | Graphics.BOTTOM);
                } else if (kinds[slot]== 2) {
                    g.drawImage(dogShootFrames[frame], xPositions[slot], yPositions[slot], Graphics.HCENTER | Graphics.BOTTOM);
                }
                drawn = true;
                break;
            // The death animation runs for GameTuning.deathDuration, after which the enemy leaves
            // an explosion and a fire sign and its slot is removed.
            case 55:
                if (System.currentTimeMillis() - stateTimes[slot] < GameTuning.deathDuration[LevelState.level]) {
                    if (kinds[slot]== 0) {
                        // Elapsed times four over the duration gives indices 0 to 3 while the
                        // animation runs. With 1000 ms and 300 ms elapsed, the index is 1.
                        g.drawImage(deadLeftFrames[(int) ((System.currentTimeMillis() - stateTimes[slot] << 2) / GameTuning.deathDuration[LevelState.level])], xPositions[slot], yPositions[slot], Graphics.HCENTER | Graphics.BOTTOM);
                    } else if (kinds[slot] == 1) {
                        g.drawImage(acidDeadLeftFrames[(int) ((System.currentTimeMillis() - stateTimes[slot] << 2) / GameTuning.deathDuration[LevelState.level])], xPositions[slot], yPositions[slot], Graphics.HCENTER | Graphics.BOTTOM);
                    } else if (kinds[slot] == 2) {
                        // Dogs show only frames 2 and 3: indices 0 and 1 map to 2, and 2 and 3 map
                        // to 3. At 750 of 1000 ms the index is 3, which gives frame 3.
                        g.drawImage(dogDieFrames[((int) ((System.currentTimeMillis() - stateTimes[slot] << 2) / GameTuning.deathDuration[LevelState.level])) / 2 + 2], xPositions[slot], yPositions[slot], Graphics.HCENTER | Graphics.BOTTOM);
                    }
                    drawn = true;
                    break;
                } else {
                    // Removal happens before the kill is counted, and returning true here skips
                    // the fallback drawing and tells paint to revisit this index.
                    Explosions.add(xPositions[slot], yPositions[slot]);
                    FireSigns.spawn(xPositions[slot], yPositions[slot]);
                    removeEnemy(slot);
                    killCount = killCount + 1;
                    return true;
                }
            // Same as state 55, with the right-facing death frames.
            case 56:
                if (System.currentTimeMillis() - stateTimes[slot] < GameTuning.deathDuration[LevelState.level]) {
                    if (kinds[slot] == 0) {
                        g.drawImage(deadFrames[(int) ((System.currentTimeMillis() - stateTimes[slot] << 2) / GameTuning.deathDuration[LevelState.level])], xPositions[slot], yPositions[slot], Graphics.HCENTER | Graphics.BOTTOM);
                    } else if (kinds[slot] == 1) {
                        g.drawImage(acidDeadFrames[(int) ((System.currentTimeMillis() - stateTimes[slot] << 2) / GameTuning.deathDuration[LevelState.level]) % 4], xPositions[slot], yPositions[slot], Graphics.HCENTER | Graphics.BOTTOM);
                    } else if (kinds[slot] == 2) {
                        g.drawImage(dogDieFrames[((int) ((System.currentTimeMillis() - stateTimes[slot] << 2) / GameTuning.deathDuration[LevelState.level])) / 2 + 2], xPositions[slot], yPositions[slot], Graphics.HCENTER | Graphics.BOTTOM);
                    }
                    drawn = true;
                    break;
                } else {
                    Explosions.add(xPositions[slot], yPositions[slot]);
                    FireSigns.spawn(xPositions[slot], yPositions[slot]);
                    removeEnemy(slot);
                    killCount++;
                    return true;
                }
            // Entering: side-lane enemies walk in level with their lane until they reach the near
            // limit and then start walking (state 50 from the left, 49 from the right). Top-lane
            // enemies drop to yLimit and then pick a direction at random.
            case 57: {
                int distance;
                if (lanes[slot] == 0 || lanes[slot] == 1) {
                    int stepLength;
                    if (kinds[slot] == 2) {
                        // For dogs the distance is doubled after the division, so it moves in
                        // two-pixel steps. At speedX 40, 510 ms gives 20 pixels, doubled to 40.
                        distance = (int) ((System.currentTimeMillis() - stateTimes[slot]) * GameTuning.speedX[LevelState.level] / 1000L) << 1;
                    } else {
                        distance = (int) ((System.currentTimeMillis() - stateTimes[slot]) * GameTuning.speedX[LevelState.level] / 1000L);
                    }
                    // Every kind yields 10, so the frame advances every ten pixels: with 20 pixels
                    // covered the frame is 2.
                    stepLength = kinds[slot] == 0 ? 10
                            : kinds[slot] == 1 ? 10 : 10;
                    frame = distance / stepLength % 4;
                    // Starting from -24, the enemy is at x -4 after 20 pixels.
                    xPositions[slot] = distance + originX[slot];
                    // y is set from the lane table only while the enemy is still outside
                    // leftLimit, so at the changeover it keeps the lane y from the frame before.
                    if (xPositions[slot] < leftLimit) {
                        yPositions[slot] = lanePositions[LevelState.level % 3][lanes[slot]];
                        if (kinds[slot] == 0) {
                            g.drawImage(walkRightFrames[frame], xPositions[slot], yPositions[slot], Graphics.HCENTER | Graphics.BOTTOM);
                        } else if (kinds[slot] == 1) {
                            g.drawImage(acidLeftFrames[frame], xPositions[slot], yPositions[slot], Graphics.HCENTER | Graphics.BOTTOM);
                        } else if (kinds[slot] == 2) {
                            g.drawImage(dogWalkFrames[frame], xPositions[slot], yPositions[slot], Graphics.HCENTER | Graphics.BOTTOM);
                        }
                    } else {
                        // Clamping x to leftLimit and taking it as the origin starts the rightward
                        // walk exactly at the limit.
                        xPositions[slot] = leftLimit;
                        originX[slot] = xPositions[slot];
                        originY[slot] = yPositions[slot];
                        stateTimes[slot] = System.currentTimeMillis();
                        states[slot] = 50;
                        if (kinds[slot] == 0) {
                            g.drawImage(walkRightFrames[frame], xPositions[slot], yPositions[slot], Graphics.HCENTER | Graphics.BOTTOM);
                        } else if (kinds[slot] == 1) {
                            g.drawImage(acidLeftFrames[frame], xPositions[slot], yPositions[slot], Graphics.HCENTER | Graphics.BOTTOM);
                        } else if (kinds[slot] == 2) {
                            g.drawImage(dogWalkFrames[frame], xPositions[slot], yPositions[slot], Graphics.HCENTER | Graphics.BOTTOM);
                        }
                    }
                    if (kinds[slot] == 0) {
                        g.drawImage(walkRightFrames[frame], xPositions[slot], yPositions[slot], Graphics.HCENTER | Graphics.BOTTOM);
                    } else if (kinds[slot] == 1) {
                        g.drawImage(acidLeftFrames[frame], xPositions[slot], yPositions[slot], Graphics.HCENTER | Graphics.BOTTOM);
                    } else if (kinds[slot] == 2) {
                        g.drawImage(dogWalkFrames[frame], xPositions[slot], yPositions[slot], Graphics.HCENTER | Graphics.BOTTOM);
                    }
                    drawn = true;
                    break;
                } else if (lanes[slot] == 3 || lanes[slot] == 4) {
                    int stepLength;
                    if (kinds[slot] == 2) {
                        distance = (int) ((System.currentTimeMillis() - stateTimes[slot]) * GameTuning.speedX[LevelState.level] / 1000L) << 1;
                    } else {
                        distance = (int) ((System.currentTimeMillis() - stateTimes[slot]) * GameTuning.speedX[LevelState.level] / 1000L);
                    }
                    stepLength = kinds[slot] == 0 ? 10
                            : kinds[slot] == 1 ? 10 : 10;
                    frame = distance / stepLength % 4;
                    // Right-lane enemies start at screenWidth plus 24 and move left by the
                    // distance covered.
                    xPositions[slot] = originX[slot] - distance;
                    if (xPositions[slot] > rightLimit) {
                        yPositions[slot] = lanePositions[LevelState.level % 3][lanes[slot]];
                        if (kinds[slot] == 0) {
                            g.drawImage(walkLeftFrames[frame], xPositions[slot], yPositions[slot], Graphics.HCENTER | Graphics.BOTTOM);
                        } else if (kinds[slot] == 1) {
                            g.drawImage(acidFrames[frame], xPositions[slot], yPositions[slot], Graphics.HCENTER | Graphics.BOTTOM);
                        } else if (kinds[slot] == 2) {
                            g.drawImage(dogWalkFrames[frame], xPositions[slot], yPositions[slot], Graphics.HCENTER | Graphics.BOTTOM);
                        }
                    } else {
                        // Clamped to rightLimit, the enemy then walks left from there.
                        xPositions[slot] = rightLimit;
                        originX[slot] = xPositions[slot];
                        originY[slot] = yPositions[slot];
                        stateTimes[slot] = System.currentTimeMillis();
                        states[slot] = 49;
                        if (kinds[slot] == 0) {
                            g.drawImage(walkLeftFrames[frame], xPositions[slot], yPositions[slot], Graphics.HCENTER | Graphics.BOTTOM);
                        } else if (kinds[slot] == 1) {
                            g.drawImage(acidFrames[frame], xPositions[slot], yPositions[slot], Graphics.HCENTER | Graphics.BOTTOM);
                        } else if (kinds[slot] == 2) {
                            g.drawImage(dogWalkFrames[frame], xPositions[slot], yPositions[slot], Graphics.HCENTER | Graphics.BOTTOM);
                        }
                    }
                    if (kinds[slot] == 0) {
                        g.drawImage(walkLeftFrames[frame], xPositions[slot], yPositions[slot], Graphics.HCENTER | Graphics.BOTTOM);
                    } else if (kinds[slot] == 1) {
                        g.drawImage(acidFrames[frame], xPositions[slot], yPositions[slot], Graphics.HCENTER | Graphics.BOTTOM);
                    } else if (kinds[slot] == 2) {
                        g.drawImage(dogWalkFrames[frame], xPositions[slot], yPositions[slot], Graphics.HCENTER | Graphics.BOTTOM);
                    }
                    drawn = true;
                    break;
                } else if (lanes[slot] == 2) {
                    // The top lane descends straight down at speedY at the fixed x stored in
                    // lanePositions index 2, until y reaches yLimit.
                    if (yPositions[slot] < yLimit) {
                        // y is the distance itself, measured from 0, and x is set to the lane
                        // table's x on every frame.
                        distance = (int) ((System.currentTimeMillis() - stateTimes[slot]) * GameTuning.speedY[LevelState.level] / 1000L);
                        frame = distance / 10 % 4;
                        xPositions[slot] = lanePositions[LevelState.level % 3][lanes[slot]];
                        yPositions[slot] = distance;
                        if (kinds[slot] == 0) {
                            g.drawImage(walkRightFrames[frame], xPositions[slot], yPositions[slot], Graphics.HCENTER | Graphics.BOTTOM);
                        } else if (kinds[slot] == 1) {
                            g.drawImage(acidLeftFrames[frame], xPositions[slot], yPositions[slot], Graphics.HCENTER | Graphics.BOTTOM);
                        } else if (kinds[slot] == 2) {
                            g.drawImage(dogWalkFrames[frame], xPositions[slot], yPositions[slot], Graphics.HCENTER | Graphics.BOTTOM);
                        }
                    } else {
                        // On reaching yLimit, the current position becomes the origin for the
                        // first walk, left or right with equal chance.
                        originX[slot] = xPositions[slot];
                        originY[slot] = yPositions[slot];
                        stateTimes[slot] = System.currentTimeMillis();
                        int direction = randomInt(2);
                        if (direction == 0) {
                            states[slot] = 49;
                        } else {
                            states[slot] = 50;
                        }
                        if (kinds[slot] == 0) {
                            g.drawImage(walkRightFrames[0], xPositions[slot], yPositions[slot], Graphics.HCENTER | Graphics.BOTTOM);
                        } else if (kinds[slot] == 1) {
                            g.drawImage(acidLeftFrames[0], xPositions[slot], yPositions[slot], Graphics.HCENTER | Graphics.BOTTOM);
                        } else if (kinds[slot] == 2) {
                            g.drawImage(dogWalkFrames[0], xPositions[slot], yPositions[slot], Graphics.HCENTER | Graphics.BOTTOM);
                        }
                    }
                    if (kinds[slot] == 0) {
                        g.drawImage(walkRightFrames[frame], xPositions[slot], yPositions[slot], Graphics.HCENTER | Graphics.BOTTOM);
                    } else if (kinds[slot] == 1) {
                        g.drawImage(acidLeftFrames[frame], xPositions[slot], yPositions[slot], Graphics.HCENTER | Graphics.BOTTOM);
                    } else if (kinds[slot] == 2) {
                        g.drawImage(dogWalkFrames[frame], xPositions[slot], yPositions[slot], Graphics.HCENTER | Graphics.BOTTOM);
                    }
                    drawn = true;
                    break;
                }
                break;
            }
            // The right-facing attack: four 100 ms frames and then dying state 56, mirroring state
            // 51.
            case 58:
                frame = (int) ((System.currentTimeMillis() - stateTimes[slot]) / 100L) % 4;
                if (System.currentTimeMillis() - stateTimes[slot] >= 400L) {
                    stateTimes[slot] = System.currentTimeMillis();
                    states[slot] = 56;
                }
                if (kinds[slot] == 0) {
                    g.drawImage(shootRightFrames[frame], xPositions[slot], yPositions[slot], Graphics.HCENTER | Graphics.BOTTOM);
                } else if (kinds[slot] == 2) {
                    g.drawImage(dogShootFrames[frame], xPositions[slot], yPositions[slot], Graphics.HCENTER | Graphics.BOTTOM);
                }
                drawn = true;
                break;
        }
        // Picks sprites by facing: 50, and 57 in lanes 0 to 2, face right; 49, and 57 in lanes 3
        // and 4, face left. These are the same sets the switch uses.
        if (!drawn) {
            if (states[slot] == 57 && (lanes[slot] == 0 || lanes[slot] == 1 || lanes[slot] == 2) || states[slot] == 50) {
                if (kinds[slot] == 0) {
                    g.drawImage(walkRightFrames[frame], xPositions[slot], yPositions[slot], Graphics.HCENTER | Graphics.BOTTOM);
                } else if (kinds[slot] == 1) {
                    g.drawImage(acidLeftFrames[frame], xPositions[slot], yPositions[slot], Graphics.HCENTER | Graphics.BOTTOM);
                } else if (kinds[slot] == 2) {
                    g.drawImage(dogWalkFrames[frame], xPositions[slot], yPositions[slot], Graphics.HCENTER | Graphics.BOTTOM);
                }
                drawn = true;
            } else if (states[slot] == 57 && (lanes[slot] == 3 || lanes[slot] == 4) || states[slot] == 49) {
                if (kinds[slot] == 0) {
                    g.drawImage(walkLeftFrames[frame], xPositions[slot], yPositions[slot], Graphics.HCENTER | Graphics.BOTTOM);
                } else if (kinds[slot] == 1) {
                    g.drawImage(acidFrames[frame], xPositions[slot], yPositions[slot], Graphics.HCENTER | Graphics.BOTTOM);
                } else if (kinds[slot] == 2) {
                    g.drawImage(dogWalkFrames[frame], xPositions[slot], yPositions[slot], Graphics.HCENTER | Graphics.BOTTOM);
                }
                drawn = true;
            } else if (states[slot] == 55) {
                if (kinds[slot] == 0) {
                    g.drawImage(deadLeftFrames[(int) ((System.currentTimeMillis() - stateTimes[slot] << 2) / GameTuning.deathDuration[LevelState.level]) % 4], xPositions[slot], yPositions[slot], Graphics.HCENTER | Graphics.BOTTOM);
                } else if (kinds[slot] == 1) {
                    g.drawImage(deadLeftFrames[(int) ((System.currentTimeMillis() - stateTimes[slot] << 2) / GameTuning.deathDuration[LevelState.level]) % 4], xPositions[slot], yPositions[slot], Graphics.HCENTER | Graphics.BOTTOM);
                } else if (kinds[slot] == 2) {
                    g.drawImage(dogDieFrames[(int) ((System.currentTimeMillis() - stateTimes[slot] << 2) / GameTuning.deathDuration[LevelState.level] / 2L + 2L) % 4], xPositions[slot], yPositions[slot], Graphics.HCENTER | Graphics.BOTTOM);
                }
                drawn = true;
            } else if (states[slot] == 56) {
                if (kinds[slot] == 0) {
                    g.drawImage(deadFrames[(int) ((System.currentTimeMillis() - stateTimes[slot] << 2) / GameTuning.deathDuration[LevelState.level]) % 4], xPositions[slot], yPositions[slot], Graphics.HCENTER | Graphics.BOTTOM);
                } else if (kinds[slot] == 1) {
                    g.drawImage(deadFrames[(int) ((System.currentTimeMillis() - stateTimes[slot] << 2) / GameTuning.deathDuration[LevelState.level]) % 4], xPositions[slot], yPositions[slot], Graphics.HCENTER | Graphics.BOTTOM);
                } else if (kinds[slot] == 2) {
                    g.drawImage(dogDieFrames[(int) ((System.currentTimeMillis() - stateTimes[slot] << 2) / GameTuning.deathDuration[LevelState.level] / 2L + 2L) % 4], xPositions[slot], yPositions[slot], Graphics.HCENTER | Graphics.BOTTOM);
                }
                drawn = true;
            } else if (states[slot] == 51) {
                if (kinds[slot] == 0) {
                    g.drawImage(shootLeftFrames[frame], xPositions[slot], yPositions[slot], Graphics.HCENTER | Graphics.BOTTOM);
                } else if (kinds[slot] == 2) {
                    g.drawImage(dogShootFrames[frame], xPositions[slot], yPositions[slot], Graphics.HCENTER | Graphics.BOTTOM);
                }
                drawn = true;
            } else if (states[slot] == 58) {
                if (kinds[slot] == 0) {
                    g.drawImage(shootRightFrames[frame], xPositions[slot], yPositions[slot], Graphics.HCENTER | Graphics.BOTTOM);
                } else if (kinds[slot] == 2) {
                    g.drawImage(dogShootFrames[frame], xPositions[slot], yPositions[slot], Graphics.HCENTER | Graphics.BOTTOM);
                }
                drawn = true;
            }
        }
        // Prints the slot's kind, state, elapsed time and lane to the console when nothing was
        // drawn for it.
        if (!drawn) {
            System.out.println("NOT PAINTED. kind = " + kinds[slot] + "; state = " + states[slot] + "time = " + (System.currentTimeMillis() - stateTimes[slot]) + " posiyion = " + lanes[slot]);
        }
        // Every path that keeps the slot ends here, so false tells paint to move on to the next
        // index.
        return false;
    }

    /**
     * Removes a slot by shifting every later slot down one index so live slots stay packed and in
     * order. Any new per-slot array has to be shifted here as well. With four enemies and slot 1
     * removed, slots 2 and 3 move to 1 and 2 and the count becomes 3.
     */
    private static void removeEnemy(int slot) {
        System.out.println("num = " + activeCount);
        System.out.println("dest " + slot);
        // Removing the last live slot needs no shifting; lowering the count is enough.
        if (slot != activeCount - 1) {
            int index = slot;
            while (index < activeCount - 1) {
                states[index] = states[index + 1];
                lanes[index] = lanes[index + 1];
                stateTimes[index] = stateTimes[index + 1];
                originX[index] = originX[index + 1];
                originY[index] = originY[index + 1];
                xPositions[index] = xPositions[index + 1];
                yPositions[index] = yPositions[index + 1];
                kinds[index] = kinds[index + 1];
                index++;
            }
        }
        // The freed last index keeps its old values until a spawn overwrites them.
        activeCount--;
    }

    /**
     * Puts every enemy that is not already dying into a death state with a fresh timer, adds an
     * explosion at each one, and awards score. killCount is not changed here; each kill is counted
     * when its death animation ends in paintEnemy.
     */
    public static void killAll() {
        for (int slot = 0; slot < activeCount; slot++) {
            // Skipping enemies already in 55 or 56 means a repeat call neither restarts their
            // animation nor scores them twice.
            if (states[slot] != 55 && states[slot] != 56) {
                stateTimes[slot] = System.currentTimeMillis();
                Explosions.add(xPositions[slot], yPositions[slot]);
                if (kinds[slot] == 0) {
                    // The score is scaled by how far down the enemy is, multiplied before dividing
                    // to keep integer precision. With a base of 100 at y 144 and groundY 288, it
                    // adds 50.
                    FireSigns.score += GameTuning.zombieScore[LevelState.level] * yPositions[slot] / groundY;
                } else if (kinds[slot] == 2) {
                    FireSigns.score += GameTuning.dogScore[LevelState.level] * yPositions[slot] / groundY;
                } else if (kinds[slot] == 1) {
                    FireSigns.score += GameTuning.acidScore[LevelState.level] * yPositions[slot] / groundY;
                }
                // Freezes the origin at the current spot, so the death animation plays where the
                // enemy stood.
                originX[slot] = xPositions[slot];
                originY[slot] = yPositions[slot];
                // Left-facing states (49, 51, and 57 from a right lane) die with 55, and
                // right-facing ones (50, 58, and 57 from the left or top lanes) with 56.
                if (states[slot] == 49 || states[slot] == 51 || states[slot] == 57 && (lanes[slot] == 3 || lanes[slot] == 4)) {
                    states[slot] = 55;
                } else if (states[slot] == 50 || states[slot] == 58 || states[slot] == 57) {
                    states[slot] = 56;
                }
            }
        }
    }

    /**
     * Returns a value from 0 to max-1. max must be positive, because zero makes the remainder
     * throw ArithmeticException.
     */
    public static int randomInt(int max) {
        // Masking to the low 15 bits makes the value non-negative before the remainder: nextInt
        // returning -5 masks to 32763, which gives 3 for max 10.
        return (random.nextInt() & 32767) % max;
    }
}
