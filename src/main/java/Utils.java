/*
 * Static helpers for reading bundled resources and for the anchor and clip arithmetic used when
 * drawing.
 */
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

public final class Utils {
    public static DataInputStream openResource(String name) {
        return new DataInputStream(GameMidlet.instance.getClass().getResourceAsStream("/" + name));
    }

    public static byte[] readBytes(DataInputStream stream, int count) throws IOException {
        byte[] bytes = new byte[count];
        stream.readFully(bytes);
        return bytes;
    }

    public static short[] readShorts(DataInputStream stream, int count) throws IOException {
        short[] values = new short[count];

        for(int i = 0; i < count; ++i) {
            values[i] = stream.readShort();
        }

        return values;
    }

    /**
     * Flag bits follow Graphics: HCENTER (1) shifts by half the size and RIGHT (8) by the whole
     * size, with HCENTER winning if both are set. A centered 30-pixel width gives -15.
     */
    public static int alignX(int size, int flags) {
        if ((flags & 1) == 1) {
            return -(size >>> 1);
        } else {
            return (flags & 8) == 8 ? -size : 0;
        }
    }

    /**
     * Same rule vertically, with VCENTER (2) and BOTTOM (32).
     */
    public static int alignY(int size, int flags) {
        if ((flags & 2) == 2) {
            return -(size >>> 1);
        } else {
            return (flags & 32) == 32 ? -size : 0;
        }
    }

    /**
     * rect holds left, top, right, bottom. The clip is set only when the right edge, capped at the
     * screen width, lies past the left edge clamped at 0, and likewise vertically. Otherwise the
     * current clip stays.
     */
    public static void setClip(Graphics g, int[] rect) {
        if (min(rect[2], MenuCanvas.screenWidth) > clampPositive(rect[0], 0) && min(rect[3], MenuCanvas.screenHeight) > clampPositive(rect[1], 0)) {
            g.setClip(rect[0], rect[1], rect[2] - rect[0], rect[3] - rect[1]);
        }

    }

    private static int min(int a, int b) {
        return a < b ? a : b;
    }

    /**
     * Returns value, or 0 if it is negative. The second argument is not used.
     */
    private static int clampPositive(int value, int unused) {
        return value > 0 ? value : 0;
    }

    /**
     * Reads an int's low byte as 0 to 255, so -1 gives 255.
     */
    public static short unsignedByte(int value) {
        return (short)(value & 255);
    }
}
