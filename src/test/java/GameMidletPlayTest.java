/*
 * Plays through one running MIDlet. The methods run in name order because each one continues from
 * the screen and level the previous one left. The tests up to g drive the game with key presses
 * and static fields. The tests from g2 on build their own GameLevel objects while the menu shows
 * and call its checks directly. Reflection reads the canvas's private level and the level's
 * private hazards.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.lang.reflect.Field;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Program 1's game: a new game, moving and jumping, the menu and Continue, levels and their end. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GameMidletPlayTest {
    /**
     * Key codes as the emulator delivers them: negative for directions and soft keys, 53 for the
     * '5' key.
     */
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = 53, LEFT_SOFT = -6, RIGHT_SOFT = -7;

    @BeforeClass
    public static void start() {
        Emulator.start("GameMidlet");
        // Language list 10: fire picks a language, and right soft answers the sound question with
        // no, reaching the menu.
        assertTrue(Emulator.waitFor(15000, () -> MenuCanvas.currentScreen == 10));
        Emulator.press(MenuCanvas.canvas, FIRE);
        Emulator.press(MenuCanvas.canvas, RIGHT_SOFT);
        assertEquals("no sound", 0, MenuCanvas.currentScreen);
    }

    static GameLevel level() throws Exception {
        Field field = GameCanvas.class.getDeclaredField("level");
        field.setAccessible(true);
        // MenuCanvas.canvas is the GameCanvas whose private level field holds the level in play.
        return (GameLevel) field.get(MenuCanvas.canvas);
    }

    static GameObject[] hazards(GameLevel level) throws Exception {
        Field field = GameLevel.class.getDeclaredField("hazards");
        field.setAccessible(true);
        return (GameObject[]) field.get(level);
    }

    static int[] savedGame() throws Exception {
        RecordStore store = RecordStore.openRecordStore("qlines.save", false);
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
        store.closeRecordStore();
        // Record 1 holds the finished level, then the total score.
        return new int[]{in.readInt(), in.readInt()};
    }

    static void toMenu() {
        Emulator.press(MenuCanvas.canvas, RIGHT_SOFT);
        assertEquals(0, MenuCanvas.currentScreen);
    }

    @Test
    public void a_newGameBuildsLevelOneWhereThePlayerMovesJumpsAndTheCameraFollows() throws Exception {
        // Non-zero values set first show that a new game resets them.
        GameLevel.totalScore = 999;
        GameLevel.levelIndex = 5;
        Emulator.press(MenuCanvas.canvas, FIRE);
        assertEquals(16, MenuCanvas.currentScreen);
        GameLevel level = level();
        assertEquals(0, GameLevel.levelIndex);
        assertEquals(0, GameLevel.totalScore);
        int markers = 0;
        for (GameObject item : level.items) {
            // Counts items of type -4; the new level must contain at least one.
            markers += item != null && item.getType() == -4 ? 1 : 0;
        }
        assertTrue(markers > 0);

        int x = level.player.getX();
        // The left hold is longer than the right one, so the move back is not cancelled out by the
        // move forward.
        Emulator.hold(MenuCanvas.canvas, RIGHT, 600);
        assertTrue(level.player.getX() > x);
        x = level.player.getX();
        Emulator.hold(MenuCanvas.canvas, LEFT, 900);
        assertTrue(level.player.getX() < x);

        // Far above the bounce on the ground; items picked up on the way slow the jump at once.
        int y = level.player.getY();
        Emulator.hold(MenuCanvas.canvas, FIRE, 300);
        // Screen y grows downward, so a jump makes y smaller.
        assertTrue("jumps", Emulator.waitFor(3000, () -> level.player.getY() < y - 50));
        assertTrue("the camera goes up with him", Emulator.waitFor(1000, () -> level.getOffsetY() > 0));
    }

    @Test
    public void b_theMenuKeyReturnsToTheMenuWhoseContinueResumesTheLevel() throws Exception {
        GameLevel playing = level();
        toMenu();
        // Leaving play for the menu keeps the game active.
        assertTrue(MenuCanvas.gameActive);
        Emulator.press(MenuCanvas.canvas, FIRE);
        assertEquals("Continue", 9, MenuCanvas.currentScreen);
        // Continue resumes the same GameLevel object instead of building a new one.
        assertSame(playing, level());
    }

    @Test
    public void c_levelGoalShowsTheScoresSavesAndGoesOnWithTheNextLevel() throws Exception {
        // Reaching level 1's score target ends the level on the next frame.
        GameLevel.score = LevelData.targets[0];
        assertTrue(Emulator.waitFor(2000, () -> MenuCanvas.currentScreen == 14));
        // savedLevel is the finished level, 0, while levelIndex has already moved on to 1.
        assertEquals(0, MenuCanvas.savedLevel);
        assertEquals(1, GameLevel.levelIndex);
        assertTrue(GameLevel.totalScore >= LevelData.targets[0]);
        assertEquals(0, savedGame()[0]);
        assertEquals(GameLevel.totalScore, savedGame()[1]);
        Emulator.press(MenuCanvas.canvas, LEFT_SOFT);
        assertEquals(8, MenuCanvas.currentScreen);
        assertEquals(1, GameLevel.levelIndex);
    }

    @Test
    public void d_aCountGoalEndsWithTheLastRequiredItem() throws Exception {
        GameLevel level = level();
        // Level 1 counts item 35, and five of them end it; each round moves the first such item 50
        // pixels above the player.
        int required = LevelData.requiredItems[1];
        for (int taken = 0; taken < LevelData.targets[1]; taken++) {
            for (GameObject item : level.items) {
                if (item != null && item.getId() == required) {
                    item.setPosition(level.player.getX(), level.player.getY() - 50);
                    break;
                }
            }
            // A pause lets a frame collect the item before the next one is moved.
            Emulator.sleep(100);
        }
        assertTrue(Emulator.waitFor(2000, () -> MenuCanvas.currentScreen == 14));
        assertEquals(1, MenuCanvas.savedLevel);
        Emulator.press(MenuCanvas.canvas, LEFT_SOFT);
    }

    @Test
    public void e_aFallingHazardLevelEndsOnTheHazardWithId23() throws Exception {
        GameLevel.levelIndex = 3;
        // Marking index 3 done moves play on to index 4, a level of mode 2.
        GameLevel.levelDone = true;
        assertTrue(Emulator.waitFor(2000, () -> MenuCanvas.currentScreen == 14));
        assertEquals(4, GameLevel.levelIndex);
        Emulator.press(MenuCanvas.canvas, LEFT_SOFT);
        GameLevel level = level();
        GameObject last = hazards(level)[5];
        assertEquals(23, last.getId());
        int score = GameLevel.score;
        // Moving the last hazard, id 23, to the player 30 pixels above the bottom ends the level.
        last.setPosition(level.player.getX(), GameCanvas.screenHeight - 30);
        assertTrue(Emulator.waitFor(2000, () -> MenuCanvas.currentScreen == 14));
        assertEquals(4, MenuCanvas.savedLevel);
        assertTrue("it scores too", GameLevel.totalScore > score);
        Emulator.press(MenuCanvas.canvas, LEFT_SOFT);
    }

    @Test
    public void f_afterTheLastLevelTheFinalScoreShowsAndNoGameIsInProgress() {
        // Finishing index 18 (levelCount - 2) leads to final score screen 15.
        GameLevel.levelIndex = LevelData.levelCount - 2;
        GameLevel.levelDone = true;
        assertTrue(Emulator.waitFor(2000, () -> MenuCanvas.currentScreen == 15));
        assertFalse(MenuCanvas.gameActive);
        Emulator.press(MenuCanvas.canvas, RIGHT_SOFT);
        assertEquals(0, MenuCanvas.currentScreen);
    }

    @Test
    public void g_newGameAgainStartsOverAtLevelOne() throws Exception {
        GameLevel before = level();
        Emulator.press(MenuCanvas.canvas, DOWN);
        Emulator.press(MenuCanvas.canvas, FIRE);
        assertEquals(16, MenuCanvas.currentScreen);
        // A new GameLevel is built, not the old one reused.
        assertNotSame(before, level());
        assertEquals(0, GameLevel.levelIndex);
        assertEquals(0, GameLevel.totalScore);
        toMenu();
    }

    // The rules below run on levels of their own while the menu shows, so the game does not move.

    @Test
    public void g2_itemAndHazardPointsAreLookedUpInTheTableOfTheLevelsMode() throws Exception {
        // Not attached to the canvas, so the level only changes when its methods are called here.
        GameLevel level = new GameLevel(0);
        // Level 1's mode takes the first id table, level 2's the other one.
        int[][] levelItemAndPoints = {{0, 52, 200}, {0, 36, 800}, {0, 18, 100}, {1, 18, 200}};
        for (int[] case_ : levelItemAndPoints) {
            GameLevel.levelIndex = case_[0];
            java.util.Arrays.fill(level.items, null);
            level.items[0] = new GameObject(case_[1], level.player.getX(), level.player.getY() - 50, 1, 0, 0, false);
            int score = GameLevel.score;
            level.checkPlayerCollisions();
            assertEquals("item " + case_[1], case_[2], GameLevel.score - score);
            // A collected item's slot is set to null, so it cannot score twice.
            assertEquals("collected once", null, level.items[0]);
        }

        // The falling pieces of a bonus level are in no table of its mode.
        GameLevel.levelIndex = 4;
        GameObject[] hazards = hazards(level);
        for (int i = 0; i < hazards.length; i++) {
            // Every slot is filled so that no hazard slot is null.
            hazards[i] = new GameObject(36, 0, 0, 2, 0, 0, false);
        }
        hazards[0].setPosition(level.player.getX(), GameCanvas.screenHeight - 30);
        int score = GameLevel.score;
        level.checkHazardHits();
        // Bonus level 4 scores with ItemData.points[0].
        assertEquals(ItemData.points[0], GameLevel.score - score);
        GameLevel.levelIndex = 0;
    }

    @Test
    public void h_itemTwentyOneBoostsAndAnObstacleThrowsThePlayerBack() {
        GameLevel level = new GameLevel(0);
        java.util.Arrays.fill(level.items, null);
        level.items[0] = new GameObject(21, level.player.getX(), level.player.getY() - 50, 1, 0, 0, false);
        level.checkPlayerCollisions();
        assertTrue(level.player.isBoosted());
        // Item 21 sets the vertical speed to half of maxSpeed.
        assertEquals(level.player.maxSpeed / 2, level.player.getVelocityY());

        level = new GameLevel(0);
        java.util.Arrays.fill(level.items, null);
        level.items[0] = new GameObject(24, level.player.getX(), level.player.getY() - 50, 0, 0, 0, false);
        level.player.setVelocityY(4);
        level.checkPlayerCollisions();
        // A type-0 item reverses the speed (4 becomes -4), starts a hitTimer of 20 and puts the
        // player into state 2.
        assertEquals("thrown back down", -4, level.player.getVelocityY());
        assertEquals(20, level.items[0].hitTimer);
        assertEquals(2, level.player.getState());
    }

    @Test
    public void i_theJumpStartsOnlyFromTheGround() {
        GameLevel level = new GameLevel(0);
        Graphics g = Emulator.graphics(MenuCanvas.canvas);
        level.requestJump();
        level.player.setPosition(level.player.getX(), GameCanvas.screenHeight / 2);
        level.player.setVelocityY(-1);
        level.render(g);
        // At half the screen height the player is in the air, so the jump waits.
        assertTrue("in the air", level.player.getVelocityY() < level.player.maxSpeed);
        level.player.setPosition(level.player.getX(), GameCanvas.screenHeight - 10);
        level.player.setVelocityY(-1);
        level.render(g);
        // Near the ground the pending jump starts at maxSpeed.
        assertEquals("on the ground", level.player.maxSpeed, level.player.getVelocityY());
        level.player.setPosition(level.player.getX(), GameCanvas.screenHeight - 10);
        level.player.setVelocityY(-1);
        level.render(g);
        // The request is used up, so landing again gives 1 and not maxSpeed.
        assertEquals("one jump a request", 1, level.player.getVelocityY());
    }

    @Test
    public void j_theCameraStopsAtTheTopOfTheBoard() throws Exception {
        GameLevel level = level();
        Graphics g = Emulator.graphics(MenuCanvas.canvas);
        // Starting just below the board's height, one frame of upward speed carries the offset
        // past it; a second frame must leave it unchanged.
        level.setOffsetY(level.getBoardHeight() - 1);
        level.player.setVelocityY(5);
        ((GameCanvas) MenuCanvas.canvas).paintGame(g);
        int top = level.getOffsetY();
        assertTrue(top >= level.getBoardHeight());
        level.player.setVelocityY(5);
        ((GameCanvas) MenuCanvas.canvas).paintGame(g);
        assertEquals(top, level.getOffsetY());
    }

    @Test
    public void k_aSubSpriteStoredTurnedAQuarterIsDrawn() throws Exception {
        Field field = SpriteRenderer.class.getDeclaredField("frameFlags");
        field.setAccessible(true);
        short[] flags = (short[]) field.get(null);
        // The stored entry is put back in finally, so later uses of the table see the original.
        short stored = flags[1];
        // Image 1 with transform 5, which sets the top bit of the packed short.
        flags[1] = (short) (5 << 13 | 1);
        Image image = Image.createImage(100, 100);
        try {
            SpriteRenderer.drawSubSprite(image.getGraphics(), 1, 10, 10, 20, null, false);
        } finally {
            flags[1] = stored;
        }
        int[] pixel = new int[1];
        image.getRGB(pixel, 0, 1, 20, 20, 1, 1);
        // A new mutable image starts white, so any non-white pixel at (20, 20) shows that the
        // sprite was drawn.
        assertTrue((pixel[0] & 0xFFFFFF) != 0xFFFFFF);
    }
}
