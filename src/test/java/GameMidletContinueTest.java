/*
 * Checks that a second start picks up saved data. Once the menu exists and while the logos still
 * show, it writes the game and options records that an earlier run would leave. It then waits for
 * the menu and presses fire, expecting the level-finished screen with the saved level, score and
 * sound setting.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

/** Program 1 started again with a saved game and saved options. */
public class GameMidletContinueTest {
    static void record(String name, ByteArrayOutputStream bytes) throws Exception {
        RecordStore store = RecordStore.openRecordStore(name, true);
        // A new record in an empty store becomes record 1, which the game reads.
        store.addRecord(bytes.toByteArray(), 0, bytes.size());
        store.closeRecordStore();
    }

    @Test
    public void continueGoesOnFromTheSavedLevelWithTheSavedTotal() throws Exception {
        Emulator.start("GameMidlet");
        assertTrue(Emulator.waitFor(5000, () -> MenuCanvas.canvas != null));
        // What an earlier run saved, in the order the game writes it; the logos still show.
        ByteArrayOutputStream game = new ByteArrayOutputStream();
        // Both streams wrap the same unbuffered byte stream, so the bytes follow one another: int
        // 2 then int 12345.
        new DataOutputStream(game).writeInt(2);
        new DataOutputStream(game).writeInt(12345);
        record("qlines.save", game);
        ByteArrayOutputStream options = new ByteArrayOutputStream();
        // The first boolean is the sound setting, so sound comes back off.
        new DataOutputStream(options).writeBoolean(false);
        new DataOutputStream(options).writeBoolean(true);
        new DataOutputStream(options).writeByte(0);
        record("qlines.save.opt", options);

        assertTrue(Emulator.waitFor(2000, () -> MenuCanvas.currentScreen == 5));
        assertTrue(Emulator.waitFor(15000, () -> MenuCanvas.currentScreen == 0));
        assertFalse(Options.soundOn);
        Emulator.press(MenuCanvas.canvas, 53);
        // Continue (screen 9) loads the save; the level it finished shows at once.
        assertTrue(Emulator.waitFor(2000, () -> MenuCanvas.currentScreen == 14));
        assertEquals(2, MenuCanvas.savedLevel);
        // The saved level is 2, the one finished, while levelIndex is already the next one, 3.
        assertEquals(3, GameLevel.levelIndex);
        assertEquals(12345, GameLevel.totalScore);
        // Left soft goes on to screen 8 and keeps level 3.
        Emulator.press(MenuCanvas.canvas, -6);
        assertEquals(8, MenuCanvas.currentScreen);
        assertEquals(3, GameLevel.levelIndex);
    }
}
