/*
 * Drives the Mid MIDlet's menu in the emulator, with the tests run in name order because each
 * starts where the one before left off: a leaves level 2 in play, b and c end on the menu, d wins
 * a level and returns to the menu, e exits. Every check reads static fields of LevelState,
 * FireSigns, Enemies and GameTuning. The record store "mid.save" is shared as well: a writes a
 * save and d reads back the one the game writes, both as an int level, an int score and a long
 * count of seconds.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Program 2's menu, sound, help, the level won and the progress saved and read back. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ShooterMenuTest {
    static final int UP = -1, DOWN = -2, FIRE = 53, RIGHT_SOFT = -7;

    /**
     * Runs once for the class and waits up to 5 seconds for the canvas to exist and be shown, so
     * no test presses a key into a null instance.
     */
    @BeforeClass
    public static void start() {
        Emulator.start("Mid");
        assertTrue(Emulator.waitFor(5000, () -> LevelState.instance != null && LevelState.instance.isShown()));
    }

    /**
     * DOWN wraps from row 3 to row 0, so any row from 0 to 3 is reached from wherever the cursor
     * is; a row outside that range would loop forever.
     */
    static void moveTo(int row) {
        while (LevelState.cursor != row) {
            Emulator.press(LevelState.instance, DOWN);
        }
    }

    @Test
    public void a_theMenuWrapsAndPlayGoesOnFromTheSavedLevel() throws Exception {
        // A 16-byte record holding level 2, score 500 and 30 seconds played, all three of which
        // Play is expected to restore.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeInt(2);
        out.writeInt(500);
        out.writeLong(30);
        RecordStore store = RecordStore.openRecordStore("mid.save", true);
        store.addRecord(bytes.toByteArray(), 0, bytes.size());
        store.closeRecordStore();

        // From Play, UP wraps to Exit and DOWN wraps back, so both ends of the menu are checked
        // with two presses.
        Emulator.press(LevelState.instance, UP);
        assertEquals("wraps to Exit", 3, LevelState.cursor);
        Emulator.press(LevelState.instance, DOWN);
        assertEquals(0, LevelState.cursor);
        Emulator.press(LevelState.instance, FIRE);
        assertEquals(LevelState.PLAY, LevelState.gameState);
        assertEquals(2, LevelState.level);
        assertEquals(500, FireSigns.score);
        assertEquals(GameTuning.bossMaxHealth[2], Enemies.bossHealth);
    }

    @Test
    public void b_goingToTheBackgroundReturnsToTheMenuWhereSoundToggles() {
        // hideNotify is what the platform calls when the canvas leaves the screen; a running game
        // must drop back to the menu.
        LevelState.instance.hideNotify();
        assertEquals(LevelState.MENU, LevelState.gameState);
        // Row 1 toggles sound: each fire flips soundOn and rewrites the text entry at (-2, 0) to
        // match.
        moveTo(1);
        assertTrue(GameTuning.soundOn);
        Emulator.press(LevelState.instance, FIRE);
        assertFalse(GameTuning.soundOn);
        assertArrayEquals(FontRenderer.encodeText("Sound off"), FontRenderer.getEntry(-2, 0));
        Emulator.press(LevelState.instance, FIRE);
        assertTrue(GameTuning.soundOn);
        assertArrayEquals(FontRenderer.encodeText("Sound on"), FontRenderer.getEntry(-2, 0));
    }

    @Test
    public void c_helpScrollsWithinItsTextAndGoesBack() {
        // Row 2 opens help. UP at offset 0 must stay at 0; pressing DOWN until the offset stops
        // changing finds its largest value, which must be above 0, and one UP then steps back by
        // exactly one.
        moveTo(2);
        Emulator.press(LevelState.instance, FIRE);
        assertEquals(LevelState.HELP, LevelState.gameState);
        Emulator.press(LevelState.instance, UP);
        assertEquals(0, LevelState.textScrollOffset);
        int last = -1;
        while (last != LevelState.textScrollOffset) {
            last = LevelState.textScrollOffset;
            Emulator.press(LevelState.instance, DOWN);
        }
        assertTrue(last > 0);
        Emulator.press(LevelState.instance, UP);
        assertEquals(last - 1, LevelState.textScrollOffset);
        Emulator.press(LevelState.instance, RIGHT_SOFT);
        assertEquals(LevelState.MENU, LevelState.gameState);

        // A text of more lines than the wrap holds is cut to what it holds.
        byte[] text = new byte[150];
        // -2 is the new-line code, so these 150 bytes would make 151 lines; the bounds array must
        // hold at most 101 entries and still end at the text's end, 150.
        java.util.Arrays.fill(text, (byte) -2);
        short[] lines = FontRenderer.wrapLines(text, 0, text.length, LevelState.screenWidth);
        assertTrue(lines.length <= 101);
        assertEquals(text.length, lines[lines.length - 1]);
    }

    @Test
    public void d_theBossDeathWinsTheLevelSavesAndTheNextLevelFollowsTheLast() throws Exception {
        moveTo(0);
        Emulator.press(LevelState.instance, FIRE);
        assertEquals(2, LevelState.level);
        // Charge 1000 keeps the hero alive; boss state 55 whose time is 1 ms past level 2's death
        // duration, an empty field and kills at the quota let the next frames finish the boss and
        // win the level.
        Hero.charge = 1000;
        Enemies.bossState = 55;
        Enemies.bossStateTime = System.currentTimeMillis() - GameTuning.deathDuration[2] - 1;
        Enemies.bossActive = true;
        Enemies.activeCount = 0;
        Enemies.killCount = GameTuning.killQuota[2];
        assertTrue(Emulator.waitFor(2000, () -> LevelState.gameState == LevelState.WON));
        // After level 2 the level goes back to 0, with the kill count, boss health and boss flag
        // reset for it.
        assertEquals("the first again", 0, LevelState.level);
        assertTrue(LevelState.levelTime > 0);
        assertEquals(0, Enemies.killCount);
        assertEquals(GameTuning.bossMaxHealth[0], Enemies.bossHealth);
        assertFalse(Enemies.bossActive);

        // Opened with create set to false, so the save must already exist; it must hold the next
        // level, 0, the current score and the total play seconds, at least the 30 written in test
        // a.
        RecordStore store = RecordStore.openRecordStore("mid.save", false);
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
        store.closeRecordStore();
        assertEquals(0, in.readInt());
        assertEquals(FireSigns.score, in.readInt());
        assertEquals(LevelState.totalPlaySeconds, in.readLong());
        assertTrue(LevelState.totalPlaySeconds >= 30);

        // Fire on the won screen starts level 0; hideNotify then leaves the menu showing for test
        // e.
        Emulator.press(LevelState.instance, FIRE);
        assertEquals(LevelState.PLAY, LevelState.gameState);
        assertEquals(0, LevelState.level);
        LevelState.instance.hideNotify();
    }

    @Test
    public void e_exitEndsTheMidlet() {
        moveTo(3);
        Emulator.press(LevelState.instance, FIRE);
        assertTrue(Emulator.destroyed(Mid.instance));
    }
}
