import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Static bitmap font and paged text store. Glyph codes are bytes, -1 (0xFF) is a space and -2
 * (0xFE) a line break, and text entries are byte runs addressed by per-page offset tables.
 */
public final class FontRenderer
{
    private static Image glyphImage;
    private static byte[] glyphOffsetX;
    private static byte[] glyphOffsetY;
    private static byte[] glyphWidths;
    private static byte lineHeight;
    private static byte defaultGlyphWidth;
    private static byte letterSpacing;
    private static String charMap;
    private static byte[][] pageData;
    private static short[][] pageOffsets;
    /**
     * Indexed by a 2-bit alignment code: 0 shifts by 31, so the offset is 0 for any size below
     * 2^31; 1 gives -size/2 (centre); 2 gives -size (right or bottom). For a size of 40 that is 0,
     * -20 and -40.
     */
    private static int[] alignShifts = { 31, 1, 0 };
    public static int currentPage = 0;

    public static final void loadFont(String fileName) {
        try {
            final DataInputStream in = openResource(fileName + ".def");
            // The glyph count n sizes all three per-glyph tables, which follow one after another
            // in the stream.
            final int n = in.readUnsignedByte();
            glyphOffsetX = readBytes(in, n);
            glyphOffsetY = readBytes(in, n);
            glyphWidths = readBytes(in, n);
            lineHeight = in.readByte();
            defaultGlyphWidth = in.readByte();
            letterSpacing = in.readByte();
            // The spacing byte is still read so the stream stays aligned, but its value is
            // discarded.
            letterSpacing = 0;
            in.close();
            loadCharMap(fileName + ".map");
            glyphImage = Image.createImage("/-/" + fileName + ".png");
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
    private static final void loadCharMap(final String s) {
        final DataInputStream dataInputStream = openResource(s);
        charMap = "";
        try {
            // Skips the two-byte header before the character data.
            dataInputStream.skip(2L);
            boolean b = true;
            // little-endian UTF-16 characters until the end of the stream
            while (b) {
                try {
                    // Low byte first. The loop ends on the first read failure, normally end of
                    // stream, and an odd trailing byte is dropped.
                    final int n = (dataInputStream.readByte() & 0xFF) + ((dataInputStream.readByte() & 0xFF) << 8);
                    charMap = new StringBuffer().append(charMap).append((char) n).toString();
                }
                catch (Exception ex) {
                    b = false;
                }
            }
            try {
                dataInputStream.close();
            }
            catch (Exception ex2) {}
        }
        catch (Exception ex3) {
            ex3.printStackTrace();
        }
    }
    
    private static DataInputStream openResource(final String s) {
        return new DataInputStream(Mid.ins.getClass().getResourceAsStream(new StringBuffer().append("/-/").append(s).toString()));
    }

    private static byte[] readBytes(final DataInputStream dataInputStream, final int n) throws IOException {
        final byte[] array = new byte[n];
        dataInputStream.readFully(array);
        return array;
    }

    private static short[] readShorts(final DataInputStream dataInputStream, final int n) throws IOException {
        final short[] array = new short[n];
        for (int i = 0; i < n; ++i) {
            array[i] = dataInputStream.readShort();
        }
        return array;
    }

    /**
     * The -1 index draws nothing. Bits 0-1 of the last argument set horizontal alignment and the
     * higher bits set vertical alignment.
     */
    public static final void drawEntry(final Graphics graphics, final int n, final int n2, final int n3, final int n4) {
        if (n == -1) return;
        final byte[] entry = getEntry(n, currentPage);
        drawRun(graphics, entry, 0, entry.length, n2, n3, n4);
    }
    
    /**
     * Draws bytes from n up to, but not including, n2. The clip is always reset to the full screen
     * afterwards, because drawGlyph narrows it for each glyph.
     */
    private static void drawRun(final Graphics graphics, final byte[] array, int n, final int n2, int n3, int i, final int j) {
        try {
            if ((j & 0x3) != 0x0) {
                n3 += alignOffset(j & 0x3, measureRun(array, n, n2));
            }
            if (j >>> 2 != 0) {
                i += alignOffset(j >>> 2, lineHeight);
            }
            while (n < n2) {
                // Each glyph is drawn with alignment 0, because the run as a whole has already
                // been aligned above.
                n3 += letterSpacing + drawGlyph(graphics, array[n] & 0xFF, n3, i, 0);
                ++n;
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        graphics.setClip(0, 0, LevelState.screenWidth, LevelState.screenHeight);
    }
    
    public static final void loadPages(final String s) {
        int pageCount = 0;
        // The page count comes from how many "t0", "t1", ... resources exist, whatever prefix s is
        // later used to open them.
        while (LevelState.resourceExists(new StringBuffer().append("/-/t").append(pageCount).toString())) {
            ++pageCount;
        }
        pageOffsets = new short[pageCount][];
        pageData = new byte[pageCount][];
        for (int i = 0; i < pageCount; ++i) {
            try {
                final DataInputStream dataInputStream = openResource(new StringBuffer().append(s).append("").append(i).toString());
                // The count of 16-bit offsets comes first, then the offsets; after that comes a
                // 16-bit byte count, then the bytes.
                pageOffsets[i] = readShorts(dataInputStream, dataInputStream.readUnsignedShort());
                pageData[i] = readBytes(dataInputStream, dataInputStream.readUnsignedShort());
                dataInputStream.close();
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    public static final int drawGlyph(final Graphics graphics, final int n, final int n2, final int n3, final int n4) {
        final int glyphWidth = glyphWidth(n);
        // Codes past the table draw nothing but still advance by the default width.
        if (n < glyphWidths.length) {
            final int n5 = lineHeight;
            final int n6 = n2 + alignOffset(n4 & 0x3, glyphWidth);
            final int n7 = n3 + alignOffset(n4 >>> 2, n5);
            graphics.setClip(n6, n7, glyphWidth, n5);
            // The atlas is positioned so the glyph's source rectangle lands inside the clip;
            // anchor 20 is TOP|LEFT.
            graphics.drawImage(glyphImage, n6 - (glyphOffsetX[n] & 0xFF), n7 - (glyphOffsetY[n] & 0xFF), 20);
        }
        return glyphWidth;
    }
    
    private static int glyphWidth(final int n) {
        // Masking turns -1 and -2 into 255 and 254, so space and newline take the default width
        // unless the table is that long.
        final int n2 = n & 0xFF;
        if (n2 >= glyphWidths.length) {
            return defaultGlyphWidth;
        }
        return glyphWidths[n2];
    }
    
    private static int measureRun(final byte[] array, final int n, final int n2) {
        int n3 = 0;
        if (n < n2) {
            final int n4 = letterSpacing;
            for (int i = n; i < n2; ++i) {
                n3 += glyphWidth(array[i]) + n4;
            }
            // Spacing goes only between glyphs, so the last one is removed. For example, widths 5
            // and 6 with spacing 1 measure 12.
            n3 -= n4;
        }
        return n3;
    }

    private static int alignOffset(final int n, final int n2) {
        return -(n2 >>> alignShifts[n]);
    }

    /**
     * Index n is taken from page n2. The values -2 and -3 build a label, an option switch and its
     * state text. Values of -10 and below select entry 0 of page (-n-10). Any other negative value
     * yields the single byte -1.
     */
    public static final byte[] getEntry(final int n, final int n2) {
        byte[] entry;
        if (n >= 0) {
            entry = copyRange(pageData[n2], pageOffset(n, n2), entryLength(n, n2));
        }
        else {
            entry = new byte[] { -1 };
        }
        switch (n) {
            case -3: {
                // Entry 12, a space, then entry 15 or 16 depending on the flag. Entry 11 is built
                // the same way in the next case.
                entry = joinWithSeparator(copyRange(pageData[n2], pageOffset(12, n2), entryLength(12, n2)), getEntry(GameTuning.secondOptionOn ? 15 : 16, n2), (byte)(-1));
                break;
            }
            case -2: {
                entry = joinWithSeparator(copyRange(pageData[n2], pageOffset(11, n2), entryLength(11, n2)), getEntry(GameTuning.soundOn ? 15 : 16, n2), (byte)(-1));
                break;
            }
            default: {
                if (n <= -10) {
                    final int k = -n - 10;
                    entry = copyRange(pageData[k], pageOffset(0, k), entryLength(0, k));
                    break;
                }
                break;
            }
        }
        return entry;
    }
    
    private static int pageOffset(final int n, final int n2) {
        // Offsets are stored as signed shorts and read as unsigned, so an offset can be up to
        // 65535.
        return pageOffsets[n2][n] & 0xFFFF;
    }
    
    private static int entryLength(final int n, final int n2) {
        // Reads the next offset, so each page needs one more offset than it has entries.
        return pageOffset(n + 1, n2) - pageOffset(n, n2);
    }
    
    private static byte[] copyRange(final byte[] array, final int n, final int n2) {
        final byte[] array2 = new byte[n2];
        System.arraycopy(array, n, array2, 0, array2.length);
        return array2;
    }

    public static final byte[] joinWithSeparator(final byte[] array, final byte[] array2, final byte b) {
        final byte[] array3 = new byte[array.length + array2.length + 1];
        System.arraycopy(array, 0, array3, 0, array.length);
        array3[array.length] = b;
        System.arraycopy(array2, 0, array3, array.length + 1, array2.length);
        return array3;
    }

    /**
     * Passes raw signed shorts, so this path assumes page offsets below 32768.
     */
    public static short[] wrapEntry(final int n, final int n2) {
        return wrapLines(pageData[currentPage], pageOffsets[currentPage][n], pageOffsets[currentPage][n + 1], n2);
    }
    
    /**
     * Returns line start offsets followed by a final end offset n. On a -1 (space), once the run
     * since the line start reaches the width, a line is emitted and the next line starts after the
     * previous space. A -2 always ends a line. The 100-slot buffer caps the number of lines, the
     * last line then running to n, and null is returned for no data or zero width.
     */
    public static short[] wrapLines(final byte[] array, int numOffsets, final int n, final int n2) {
        LevelState.textScrollOffset = 0;
        if (array == null || n2 == 0) return null;
        final int[] array2 = new int[100];
        int lineStart = numOffsets;
        int offset = numOffsets;
        int num = 0;
        int j = numOffsets;
        // Each pass adds at most two entries and the last line two more.
        for (; j < n && num + 4 <= array2.length; ++j) {
            if (array[j] == -2) {
                if (measureRun(array, lineStart, j) >= n2) {
                    array2[num++] = lineStart;
                    array2[num++] = offset + 1;
                }
                else {
                    array2[num++] = lineStart;
                }
                offset = j + 1;
                lineStart = j + 1;
            }
            else if (array[j] == -1) {
                if (measureRun(array, lineStart, j) >= n2) {
                    array2[num++] = lineStart;
                    lineStart = offset + 1;
                }
                offset = j;
            }
        }
        if (measureRun(array, lineStart, j) >= n2) {
            array2[num++] = lineStart;
            array2[num++] = offset + 1;
        }
        else {
            array2[num++] = lineStart;
        }
        final short[] array3 = new short[num + 1];
        for (byte b = 0; b < num; ++b) {
            array3[b] = (short)array2[b];
        }
        array3[num] = (short)n;
        return array3;
    }

    /**
     * The last argument is ignored, and alignment 5 is horizontal and vertical centring.
     */
    public static int drawMenu(final Graphics graphics, final short[] offs, final int scrollPos, final int[] limits, final int unused) {
        return drawMenuItems(graphics, pageData[currentPage], offs, scrollPos, limits, 5);
    }

    public static int drawMenuItems(final Graphics graphics, final byte[] data, final short[] offs, int scrollPos, final int[] limits, int align) {
        if (offs == null || data == null) return scrollPos;
        // limits holds left, top, right and bottom. The spare height is split evenly above and
        // below the lines when the text is shorter than the box.
        int visLines = (limits[3] - limits[1]) / lineHeight;
        final int boxSpare = limits[3] - limits[1] - Math.min(visLines, offs.length - 1) * lineHeight;
        final int topOffsets = boxSpare / 2;
        if (LevelState.keyStates[0]) {
            if (scrollPos > 0) scrollPos--;
            if (scrollPos < 0) scrollPos = 0;
        }
        else if (LevelState.keyStates[LevelState.downKey] && offs.length > visLines) {
            if (scrollPos < offs.length - 1 - visLines) scrollPos++;
            if (visLines > offs.length) {scrollPos = 0; 
                             visLines = offs.length - 1 - visLines;
            }
        }
        if (scrollPos < 0)
        {
            scrollPos = 0;
        }
        // Entry i spans offs[i] to offs[i+1], so the last element only marks an end.
        for (int i = scrollPos; i < scrollPos + visLines; ++i) {
            if (i + 1 < offs.length) {
                int x = (limits[2] + limits[0]) / 2;
                int y = topOffsets + limits[1] + lineHeight * (i - scrollPos);
                if (align == 0) {
                    x = limits[0] + 2;
                    y = limits[1] + lineHeight * (i - scrollPos);
                }
                else if (align == 2) {
                    x = limits[2] - 3;
                    y = limits[1] + lineHeight * (i - scrollPos);
                }
                else {
                    // Any alignment other than 0 or 2 is forced to 1, which is horizontal centring
                    // only, using the centred top margin.
                    align = 1;
                }
                drawRun(graphics, data, offs[i], offs[i + 1], x, y, align);
            }
        }
        return scrollPos;
    }
    
    /**
     * Maps each character to the number of newlines before its first match in the char map, so
     * each map line is one glyph code. Space and \r become -1, \n becomes -2, and a character not
     * found stays -1.
     */
    public static final byte[] encodeText(final String s) {
        final byte[] array = new byte[s.length()];
        int n = 0;
        try {
            for (int i = 0; i < s.length(); ++i) {
                n = 0;
                if (s.charAt(i) == ' ') {
                    array[i] = -1;
                }
                else if (s.charAt(i) == '\n') {
                    array[i] = -2;
                }
                else if (s.charAt(i) == '\r') {
                    array[i] = -1;
                }
                else {
                    for (int j = 0; j < charMap.length(); ++j) {
                        if (charMap.charAt(j) == '\n') {
                            ++n;
                        }
                        if (charMap.charAt(j) == s.charAt(i)) {
                            array[i] = (byte)n;
                            break;
                        }
                        array[i] = -1;
                    }
                }
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        return array;
    }
    
    public static int pageCount() {
        return pageOffsets.length;
    }
}
