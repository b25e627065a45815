/*
 * Plays a run of the Mid MIDlet in the emulator: tests a to e start it, play a level in real time,
 * call the boss and end the game, each leaving the state the next one needs. The remaining tests
 * call Rockets.render, FireballManager.updateAndDrawFireballs and Medkit.drawDrop by hand with an
 * emulator Graphics while the menu shows, after filling the Enemies slot arrays through oneEnemy,
 * secondEnemy and rocketAt. NAME_ASCENDING compares names as strings and '2' sorts before '_', so
 * f2, f3 and f4 run before f_, and g runs last.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Graphics;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Program 2: its start, a level in play, the boss and the game over. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ShooterPlayTest {
    static final int LEFT = -3, RIGHT = -4, FIRE = 53;

    @BeforeClass
    public static void start() {
        Emulator.start("Mid");
        assertTrue(Emulator.waitFor(5000, () -> LevelState.instance != null && LevelState.instance.isShown()));
    }

    @Test
    public void a_startSetsTheFieldLoadsEverythingAndShowsTheMenu() {
        // Enemies walk at 9/10 of the screen height, for example 288 on a 320-pixel screen, and
        // stop 30 pixels short of the right edge.
        assertEquals(LevelState.screenHeight, LevelState.groundY);
        assertEquals(LevelState.screenWidth, LevelState.fieldWidth);
        assertEquals(LevelState.screenWidth - 30, Enemies.rightLimit);
        assertEquals(LevelState.screenHeight * 9 / 10, Enemies.groundY);
        for (int i = 0; i < 4; i++) {
            assertNotNull(Hero.walkFrames[i]);
            assertNotNull(Enemies.bossWalkFrames[i]);
        }
        assertNotNull(BulletAssets.bullets[1]);
        assertArrayEquals(FontRenderer.encodeText("Play"), FontRenderer.getEntry(1, 0));
        assertEquals(LevelState.MENU, LevelState.gameState);
        assertFalse(Emulator.destroyed(Mid.instance));
    }

    @Test
    public void b_playStartsARunInTheMiddleAndTheArrowsMoveTheHeroWithinTheField() {
        // Fire on the menu's first row starts play with the hero centred, a charge of 100 and a
        // level clock started within the last second.
        Emulator.press(LevelState.instance, FIRE);
        assertEquals(LevelState.PLAY, LevelState.gameState);
        assertEquals(LevelState.screenWidth / 2, Hero.posX);
        assertEquals(100, Hero.charge);
        assertTrue(System.currentTimeMillis() - LevelState.levelStartTime < 1000);

        // Holding LEFT 400 ms must move him more than 10 pixels, releasing must stop him, and 3 s
        // of RIGHT must leave him at the right limit or one pixel past it.
        Emulator.hold(LevelState.instance, LEFT, 400);
        int x = Hero.posX;
        assertTrue(x < LevelState.screenWidth / 2 - 10);
        Emulator.sleep(300);
        assertEquals("stops when let go", x, Hero.posX);
        Emulator.hold(LevelState.instance, RIGHT, 3000);
        assertTrue(Hero.posX >= Enemies.rightLimit && Hero.posX <= Enemies.rightLimit + 1);
    }

    @Test
    public void c_enemiesComeAndTheRocketsKillThemForScore() {
        // Waits up to 30 s of real play; the hero fires on his own, so rockets are in flight when
        // the first kill scores.
        assertTrue(Emulator.waitFor(30000, () -> Enemies.killCount > 0 && FireSigns.score > 0));
        assertTrue(Rockets.count > 0);
    }

    @Test
    public void d_afterTheQuotaTheBossWalksInShootsAndLosesHealth() {
        // Charge 1000 keeps the hero alive while the boss plays out; an empty field with kills at
        // the quota must bring the boss in within a second.
        Hero.charge = 1000;
        Enemies.bossState = 57;
        Enemies.activeCount = 0;
        Enemies.killCount = GameTuning.killQuota[LevelState.level];
        assertTrue(Emulator.waitFor(1000, () -> Enemies.bossActive));
        assertTrue("shoots", Emulator.waitFor(40000, () -> ProjectileManager.count > 0));
        // Aimed at the boss, as a player does, the rockets hit him.
        assertTrue("hit", Emulator.waitFor(20000, () -> {
            Hero.posX = Enemies.bossX;
            return Enemies.bossHealth < GameTuning.bossMaxHealth[LevelState.level];
        }));
    }

    @Test
    public void e_theGameIsOverWhenTheChargeRunsOut() {
        Hero.charge = 0;
        assertTrue(Emulator.waitFor(1000, () -> LevelState.gameState == LevelState.OVER));
        int score = FireSigns.score;
        // A score that stays unchanged over 300 ms shows the frames have stopped; any key on the
        // game-over screen returns to the menu.
        Emulator.sleep(300);
        assertEquals("the play stops", score, FireSigns.score);
        Emulator.press(LevelState.instance, LEFT);
        assertEquals(LevelState.MENU, LevelState.gameState);
    }

    // The rules below run the game's parts by hand while the menu shows.

    static void oneEnemy(int state, int x, int y) {
        Enemies.activeCount = 1;
        Enemies.states[0] = (short) state;
        Enemies.kinds[0] = 0;
        Enemies.xPositions[0] = x;
        Enemies.yPositions[0] = y;
    }

    /**
     * Only slot 1 is filled, so this belongs after oneEnemy, which sets slot 0.
     */
    static void secondEnemy(int state, int kind, int x, int y) {
        Enemies.activeCount = 2;
        Enemies.states[1] = (short) state;
        Enemies.kinds[1] = kind;
        Enemies.xPositions[1] = x;
        Enemies.yPositions[1] = y;
    }

    /** A rocket launched so that it is at height y now. */
    static void rocketAt(int x, int y) {
        Rockets.count = 0;
        Rockets.spawn(x);
        // A rocket starts at the top of the hero's frame and rises rocketSpeed pixels a second, so
        // back-dating its spawn by climbed / speed seconds puts it at y now; for example groundY
        // 320, a 32-pixel frame and y 76 give 212 pixels, or 1060 ms at 200 px/s.
        int climbed = LevelState.groundY - Hero.walkFrames[0].getHeight() - y;
        Rockets.spawnTimes[0] = System.currentTimeMillis() - climbed * 1000L / GameTuning.rocketSpeed[LevelState.level];
    }

    @Test
    public void f_aRocketKillsAWalkerAndScoresByItsHeight() {
        Graphics g = Emulator.graphics(LevelState.instance);
        Enemies.killCount = 0;
        oneEnemy(49, 80, 100);
        // 24 pixels above the enemy's y the rocket hits: the enemy goes to state 55, the rocket is
        // removed and the score grows by zombieScore scaled by height, for example 50 * 100 / 288
        // = 17 in integer division.
        rocketAt(80, 100 - 24);
        int score = FireSigns.score;
        Rockets.render(g);
        assertEquals(55, Enemies.states[0]);
        assertEquals(0, Rockets.count);
        assertEquals(GameTuning.zombieScore[LevelState.level] * 100 / Enemies.groundY, FireSigns.score - score);

        // An enemy already in state 55 is passed over, so the rocket stays in flight.
        oneEnemy(55, 80, 100);
        rocketAt(80, 100 - 24);
        Rockets.render(g);
        assertEquals("a dying enemy takes no rocket", 1, Rockets.count);

        oneEnemy(49, 80, 100);
        secondEnemy(49, 0, 160, 100);
        rocketAt(80, 100 - 24);
        // Given the first rocket's spawn time, the second sits at the same height over the other
        // walker, and both must hit in the same render.
        Rockets.spawn(160);
        Rockets.spawnTimes[1] = Rockets.spawnTimes[0];
        Rockets.render(g);
        assertEquals("two rockets, two kills in one frame", 55, Enemies.states[1]);
        assertEquals(0, Rockets.count);
    }

    @Test
    public void f2_aShotAcidZombieBlowsUpAndTakesTheOthersWithIt() {
        Graphics g = Emulator.graphics(LevelState.instance);
        oneEnemy(49, 80, 100);
        // Shooting the kind 1 enemy must start a blast at x 80 that also moves slot 1, kind 2 in
        // state 50, to state 56.
        Enemies.kinds[0] = 1;
        Enemies.activeCount = 2;
        Enemies.states[1] = 50;
        Enemies.kinds[1] = 2;
        Enemies.yPositions[1] = 60;
        rocketAt(80, 100 - 24);
        Rockets.render(g);
        assertEquals(80, AcidBlast.x);
        assertTrue(System.currentTimeMillis() - AcidBlast.startTime < 1000);
        assertEquals(55, Enemies.states[0]);
        assertEquals("the dog dies too", 56, Enemies.states[1]);

        oneEnemy(49, 80, 100);
        Enemies.kinds[0] = 1;
        // An enemy in state 57 caught by the blast may end in either 55 or 56.
        secondEnemy(57, 0, 80, 60);
        rocketAt(80, 100 - 24);
        Rockets.render(g);
        assertTrue("one still coming in dies too", Enemies.states[1] == 55 || Enemies.states[1] == 56);
    }

    @Test
    public void f4_aFireballThatHitsIsRemovedOnceAndOnlyItself() {
        Graphics g = Emulator.graphics(LevelState.instance);
        Enemies.killCount = 0;
        // Two walkers on one spot under one fireball; another fireball flies elsewhere.
        oneEnemy(49, 80, 100);
        secondEnemy(49, 0, 80, 100);
        // Only the fireball over the walkers may go, leaving a count of 1, and only slot 0 may die
        // while slot 1 stays in state 49.
        FireballManager.fireballCount = 0;
        FireballManager.spawnFireball(80, 90, 80, 0);
        FireballManager.spawnFireball(200, 250, 200, 0);
        FireballManager.updateAndDrawFireballs(g);
        assertEquals(1, FireballManager.fireballCount);
        assertEquals(55, Enemies.states[0]);
        assertEquals("one fireball, one kill", 49, Enemies.states[1]);

        // A hit on the boss at the top of the screen, where fireballs end.
        Enemies.killCount = GameTuning.killQuota[LevelState.level];
        // With kills at the quota the boss takes hits; a fireball takes half of fireDamage, for
        // example 100 - 30 / 2 = 85.
        Enemies.bossX = 80;
        Enemies.bossY = 20;
        Enemies.bossHealth = 100;
        FireballManager.fireballCount = 0;
        FireballManager.spawnFireball(80, 50, 80, 0);
        FireballManager.spawnFireball(200, 250, 200, 0);
        // Launched so long ago that it is 2 px above the screen now.
        FireballManager.startTimes[0] -= 52 * 1000L / GameTuning.fireballSpeed[LevelState.level];
        FireballManager.updateAndDrawFireballs(g);
        assertEquals(100 - GameTuning.fireDamage[LevelState.level] / 2, Enemies.bossHealth);
        assertEquals(1, FireballManager.fireballCount);
        FireballManager.fireballCount = 0;
    }

    @Test
    public void f3_aMedkitFallsAndTheHeroWhoCatchesItIsRecharged() {
        Graphics g = Emulator.graphics(LevelState.instance);
        // Charge 20 and an inactive drop with dropStart 0 make the first drawDrop start a new
        // fall.
        Hero.charge = 20;
        Medkit.active = false;
        Medkit.dropStart = 0;
        Medkit.drawDrop(g);
        assertTrue(Medkit.active);
        // Just above the ground now; the hero walks along under it.
        Medkit.dropStart = System.currentTimeMillis() - (LevelState.groundY - 10) * 1000L / GameTuning.fallSpeed[LevelState.level];
        // The hero moves 8 pixels a call across the screen until the kit is caught, which must
        // restore the charge to 100.
        for (Hero.posX = 0; Hero.posX < LevelState.screenWidth && Medkit.active; Hero.posX += 8) {
            Medkit.drawDrop(g);
        }
        assertEquals(100, Hero.charge);
    }

    @Test
    public void g_theBossLosesHealthOnlyInHisPhaseAndDiesAtZero() {
        Graphics g = Emulator.graphics(LevelState.instance);
        // A boss in state 50 with one fireDamage of health keeps it while kills are below the
        // quota; at the quota one rocket 30 pixels above him must bring it to exactly 0 and put
        // him in state 55.
        Enemies.activeCount = 0;
        Enemies.bossX = 80;
        Enemies.bossY = 120;
        Enemies.bossState = 50;
        Enemies.bossHealth = GameTuning.fireDamage[LevelState.level];
        Enemies.killCount = 0;
        rocketAt(80, 120 - 30);
        Rockets.render(g);
        assertEquals("before the quota", GameTuning.fireDamage[LevelState.level], Enemies.bossHealth);
        Enemies.killCount = GameTuning.killQuota[LevelState.level];
        rocketAt(80, 120 - 30);
        Rockets.render(g);
        assertEquals(0, Enemies.bossHealth);
        assertEquals(55, Enemies.bossState);
    }
}
