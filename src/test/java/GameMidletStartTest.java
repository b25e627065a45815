/*
 * Follows a first start through one running MIDlet. The methods run in name order because each
 * continues from the screen and menu row the previous one left. The setup sends the canvas to the
 * background during a logo and records every screen shown until the language list. The tests then
 * answer the language and sound questions, walk the menu and its screens, and check the options
 * record. Two tests check the text wrapper and the byte reader alone.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import java.util.HashSet;
import java.util.Set;

import javax.microedition.rms.RecordStore;
import javax.sound.midi.MidiSystem;
import javax.sound.midi.Sequence;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Program 1 from a first start: logos, loader, language, sound, the menu and its screens. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GameMidletStartTest {
    static final int UP = -1, DOWN = -2, FIRE = 53, LEFT_SOFT = -6, RIGHT_SOFT = -7;
    /**
     * Filled by noteScreensUntil and read by the first test and the options test.
     */
    static final Set<Integer> screensSeen = new HashSet<Integer>();

    @BeforeClass
    public static void start() {
        Emulator.start("GameMidlet");
        // Sent to the background while a logo shows, it goes on loading all the same.
        assertTrue(Emulator.waitFor(5000, () -> MenuCanvas.currentScreen == 5));
        MenuCanvas.canvas.hideNotify();
        // The logos stay three seconds each; note every screen on the way to the language list.
        assertTrue(noteScreensUntil(10, 15000));
    }

    static boolean noteScreensUntil(int screen, long millis) {
        // waitFor polls about every 20 ms, and each poll records the screen showing at that
        // moment.
        return Emulator.waitFor(millis, () -> {
            screensSeen.add(MenuCanvas.currentScreen);
            return MenuCanvas.currentScreen == screen;
        });
    }

    static void moveTo(int row) {
        // Presses down until the cursor reaches the row, relying on the wrap to reach any row.
        while (MenuCanvas.cursor != row) {
            Emulator.press(MenuCanvas.canvas, DOWN);
        }
    }

    static boolean[] savedOptions() throws Exception {
        RecordStore store = RecordStore.openRecordStore("qlines.save.opt", false);
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
        store.closeRecordStore();
        // Layout: boolean sound, boolean vibration, byte language; the third value is true when
        // the language byte is 0.
        return new boolean[]{in.readBoolean(), in.readBoolean(), in.readByte() == 0};
    }

    @Test
    public void a_firstStartShowsLogosLoaderLanguageAndSoundQuestionThenTheMenu() throws Exception {
        assertTrue(screensSeen.contains(5));
        // Screen 5 is a logo and screen 4 the loader.
        assertTrue(screensSeen.contains(4));
        Emulator.press(MenuCanvas.canvas, FIRE);
        assertEquals(3, MenuCanvas.currentScreen);
        assertEquals(0, TextManager.language);
        Emulator.press(MenuCanvas.canvas, FIRE);
        // Starting the music holds the canvas for half a second.
        assertTrue(Emulator.waitFor(2000, () -> MenuCanvas.currentScreen == 0));
        assertTrue(Options.soundOn);
        // The music it starts: a MIDI sequence with notes in it.
        Sequence song = MidiSystem.getSequence(getClass().getResourceAsStream("/0.mid"));
        // The track must contain more than 8 events.
        assertTrue(song.getTracks()[0].size() > 8);
    }

    @Test
    public void b_upAndDownMoveTheSelectionAndWrap() {
        assertEquals(0, MenuCanvas.cursor);
        Emulator.press(MenuCanvas.canvas, UP);
        // Up from the first row wraps to row 4, so the menu has five rows.
        assertEquals("wraps to Exit", 4, MenuCanvas.cursor);
        Emulator.press(MenuCanvas.canvas, DOWN);
        assertEquals(0, MenuCanvas.cursor);
        Emulator.press(MenuCanvas.canvas, DOWN);
        assertEquals(1, MenuCanvas.cursor);
    }

    @Test
    public void c_optionsToggleSoundAndLanguageAreSavedAndReadOnTheNextStart() throws Exception {
        moveTo(1);
        Emulator.press(MenuCanvas.canvas, LEFT_SOFT);
        assertEquals(6, MenuCanvas.currentScreen);
        Emulator.press(MenuCanvas.canvas, FIRE);
        assertFalse(Options.soundOn);
        // Turning sound off saves the options at once.
        assertArrayEquals(new boolean[]{false, Options.vibrationEnabled, true}, savedOptions());
        Emulator.press(MenuCanvas.canvas, DOWN);
        Emulator.press(MenuCanvas.canvas, FIRE);
        assertEquals(10, MenuCanvas.currentScreen);
        Emulator.press(MenuCanvas.canvas, FIRE);
        assertEquals(0, MenuCanvas.currentScreen);

        // The loader of a later start reads the saved options and goes straight to the menu.
        Options.soundOn = true;
        screensSeen.clear();
        // Restarting the loader with a saved record must skip the language list 10 and the sound
        // question 3.
        MenuCanvas.setScreen(4);
        assertTrue(noteScreensUntil(0, 3000));
        assertFalse(Options.soundOn);
        assertFalse(screensSeen.contains(10) || screensSeen.contains(3));
    }

    @Test
    public void d_helpAndAboutScrollTheirTextAndGoBack() {
        moveTo(2);
        Emulator.press(MenuCanvas.canvas, FIRE);
        assertEquals(2, MenuCanvas.currentScreen);
        assertEquals(0, MenuCanvas.textScroll);
        Emulator.press(MenuCanvas.canvas, UP);
        assertEquals("no scrolling above the top", 0, MenuCanvas.textScroll);
        // A two-second hold scrolls all the way to the bottom.
        Emulator.hold(MenuCanvas.canvas, DOWN, 2000);
        int bottom = MenuCanvas.textScroll;
        assertTrue(bottom > 0);
        Emulator.hold(MenuCanvas.canvas, DOWN, 500);
        assertEquals("stops once the last line shows", bottom, MenuCanvas.textScroll);
        Emulator.press(MenuCanvas.canvas, UP);
        assertTrue(MenuCanvas.textScroll < bottom);
        Emulator.press(MenuCanvas.canvas, RIGHT_SOFT);
        assertEquals(0, MenuCanvas.currentScreen);

        moveTo(3);
        Emulator.press(MenuCanvas.canvas, FIRE);
        assertEquals(1, MenuCanvas.currentScreen);
        Emulator.press(MenuCanvas.canvas, RIGHT_SOFT);
        assertEquals(0, MenuCanvas.currentScreen);
    }

    @Test
    public void e_wrapLinesBreaksAtSpacesWithinTheWidthAndAtNewLines() {
        byte[] text = TextManager.toBytes("one two three four five six seven eight nine ten\nend");
        short[] lines = TextManager.wrapLines(text, 0, text.length, 100);
        // The table holds each line's start offset and ends with the text's length.
        assertEquals(text.length, lines[lines.length - 1]);
        assertTrue(lines.length > 3);
        for (int i = 1; i < lines.length - 1; i++) {
            // Each line starts after a space or a line break.
            assertTrue(text[lines[i] - 1] == -1 || text[lines[i] - 1] == -2);
        }
        // "end" is three bytes, so the last line starts at length - 3.
        assertEquals("the line break starts the last line", text.length - 3, lines[lines.length - 2]);

        // More lines than the wrap holds: the last one runs to the end.
        text = new byte[150];
        // 150 bytes of -2 give more breaks than the wrap's table holds, yet its last entry is
        // still the length.
        java.util.Arrays.fill(text, (byte) -2);
        lines = TextManager.wrapLines(text, 0, text.length, 100);
        assertEquals(text.length, lines[lines.length - 1]);
    }

    @Test
    public void e2_tablesAreReadWholeFromAStreamThatGivesOneByteARead() throws Exception {
        InputStream trickle = new ByteArrayInputStream(new byte[]{1, 2, 3, 4}) {
            // Each read hands over at most one byte, so readBytes must loop until it has all
            // three.
            public synchronized int read(byte[] bytes, int offset, int length) {
                return super.read(bytes, offset, Math.min(length, 1));
            }
        };
        DataInputStream in = new DataInputStream(trickle);
        assertArrayEquals(new byte[]{1, 2, 3}, Utils.readBytes(in, 3));
        // The fourth byte is left unread.
        assertEquals(4, in.readByte());
    }

    @Test
    public void f_exitAsksAndYesEndsTheMidlet() {
        moveTo(4);
        Emulator.press(MenuCanvas.canvas, FIRE);
        // Exit asks first on screen 7, and fire answers yes.
        assertEquals(7, MenuCanvas.currentScreen);
        Emulator.press(MenuCanvas.canvas, FIRE);
        assertTrue(Emulator.destroyed(GameMidlet.instance));
    }
}
