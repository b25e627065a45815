/*
 * Draws bitmap text from a glyph atlas and serves encoded text entries from page resources.
 * loadFont reads per-glyph atlas positions and widths plus the character map, and loadPages reads
 * each page's offset table and byte data. currentPage chooses which page drawEntry, wrapEntry and
 * drawMenu read. Text is one byte per glyph, with -1 for a space and -2 for a line break, as
 * encodeText produces. drawRun aligns a run, then draws it glyph by glyph while narrowing the
 * clip, and both loaders must run before any lookup or drawing.
 */
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class FontRenderer
{
    /**
     * Atlas from which each glyph is cut out by clipping.
     */
    private static Image glyphImage;
    /**
     * Per-glyph top-left corner in the atlas, read as unsigned 0-255.
     */
    private static byte[] glyphOffsetX;
    private static byte[] glyphOffsetY;
    private static byte[] glyphWidths;
    private static byte lineHeight;
    private static byte defaultGlyphWidth;
    private static byte letterSpacing;
    /**
     * Characters in glyph-code order, where each '\n' starts the next code.
     */
    private static String charMap;
    /**
     * pageData[p] holds page p's text; entry i spans pageOffsets[p][i] up to pageOffsets[p][i +
     * 1].
     */
    private static byte[][] pageData;
    private static short[][] pageOffsets;
    /**
     * Shift per alignment mode: mode 0 gives no offset, mode 1 half the size, mode 2 the full
     * size.
     */
    private static int[] alignShifts = { 31, 1, 0 };
    public static int currentPage = 0;

    /**
     * Reads name.def, then name.map, then the png; a failure prints the trace and skips the
     * remaining steps, leaving their fields unchanged.
     */
    public static final void loadFont(String fileName) {
        try {
            final DataInputStream in = openResource(fileName + ".def");
            // The glyph count sizes all three per-glyph tables, which follow one after another
            // in the stream.
            final int count = in.readUnsignedByte();
            glyphOffsetX = readBytes(in, count);
            glyphOffsetY = readBytes(in, count);
            glyphWidths = readBytes(in, count);
            lineHeight = in.readByte();
            defaultGlyphWidth = in.readByte();
            letterSpacing = in.readByte();
            // The stored spacing is replaced by 0, so glyphs sit edge to edge and measureRun adds
            // nothing between them.
            letterSpacing = 0;
            in.close();
            loadCharMap(fileName + ".map");
            glyphImage = Image.createImage("/-/" + fileName + ".png");
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
    private static final void loadCharMap(final String name) {
        final DataInputStream stream = openResource(name);
        charMap = "";
        try {
            stream.skip(2L);
            boolean reading = true;
            // little-endian UTF-16 characters until the end of the stream
            while (reading) {
                try {
                    // Any read failure, normally the end of the stream, ends the loop; an odd
                    // trailing byte is dropped.
                    final int code = (stream.readByte() & 0xFF) + ((stream.readByte() & 0xFF) << 8);
                    charMap = charMap + (char) code;
                }
                catch (Exception ex) {
                    reading = false;
                }
            }
            try {
                stream.close();
            }
            catch (Exception ignored) {}
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
    private static DataInputStream openResource(final String name) {
        return new DataInputStream(Mid.instance.getClass().getResourceAsStream("/-/" + name));
    }

    private static byte[] readBytes(final DataInputStream stream, final int count) throws IOException {
        final byte[] bytes = new byte[count];
        stream.readFully(bytes);
        return bytes;
    }

    /**
     * Big-endian signed 16-bit values; pageOffset masks them back to 0-65535.
     */
    private static short[] readShorts(final DataInputStream stream, final int count) throws IOException {
        final short[] values = new short[count];
        for (int i = 0; i < count; ++i) {
            values[i] = stream.readShort();
        }
        return values;
    }

    public static final void drawEntry(final Graphics graphics, final int id, final int x, final int y, final int anchor) {
        // -1 stands for no text and draws nothing.
        if (id == -1) return;
        final byte[] entry = getEntry(id, currentPage);
        drawRun(graphics, entry, 0, entry.length, x, y, anchor);
    }
    
    /**
     * Draws bytes from start up to, but not including, end. The clip is always reset to the full screen
     * afterwards, because drawGlyph narrows it for each glyph.
     */
    private static void drawRun(final Graphics graphics, final byte[] text, int start, final int end, int x, int y, final int anchor) {
        try {
            if ((anchor & 0x3) != 0x0) {
                // Horizontal alignment needs the width of the whole run; vertical alignment uses
                // lineHeight.
                x += alignOffset(anchor & 0x3, measureRun(text, start, end));
            }
            if (anchor >>> 2 != 0) {
                y += alignOffset(anchor >>> 2, lineHeight);
            }
            while (start < end) {
                // Masking turns the space code -1 into 255 and the break code -2 into 254; with
                // fewer glyphs than that, these draw nothing and advance by defaultGlyphWidth.
                x += letterSpacing + drawGlyph(graphics, text[start] & 0xFF, x, y, 0);
                ++start;
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        graphics.setClip(0, 0, LevelState.screenWidth, LevelState.screenHeight);
    }
    
    public static final void loadPages(final String name) {
        int pageCount = 0;
        // The page count comes from how many "t0", "t1", ... resources exist, whatever prefix name
        // is later used to open them.
        while (LevelState.resourceExists("/-/t" + pageCount)) {
            ++pageCount;
        }
        pageOffsets = new short[pageCount][];
        pageData = new byte[pageCount][];
        for (int i = 0; i < pageCount; ++i) {
            try {
                final DataInputStream stream = openResource(name + i);
                // Page layout: an unsigned count, that many shorts, an unsigned byte length, then
                // that many bytes. A page that fails to load stays null.
                pageOffsets[i] = readShorts(stream, stream.readUnsignedShort());
                pageData[i] = readBytes(stream, stream.readUnsignedShort());
                stream.close();
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    public static final int drawGlyph(final Graphics graphics, final int glyph, final int x, final int y, final int anchor) {
        final int glyphWidth = glyphWidth(glyph);
        // Codes past the table draw nothing but still advance by the default width.
        if (glyph < glyphWidths.length) {
            final int height = lineHeight;
            final int clipX = x + alignOffset(anchor & 0x3, glyphWidth);
            final int clipY = y + alignOffset(anchor >>> 2, height);
            graphics.setClip(clipX, clipY, glyphWidth, height);
            // The atlas is positioned so the glyph's source rectangle lands inside the clip.
            graphics.drawImage(glyphImage, clipX - (glyphOffsetX[glyph] & 0xFF), clipY - (glyphOffsetY[glyph] & 0xFF), Graphics.TOP | Graphics.LEFT);
        }
        return glyphWidth;
    }
    
    /**
     * The mask lets signed bytes from text arrays index the table.
     */
    private static int glyphWidth(final int glyph) {
        final int index = glyph & 0xFF;
        if (index >= glyphWidths.length) {
            return defaultGlyphWidth;
        }
        return glyphWidths[index];
    }
    
    /**
     * Example: widths 5, 6 and 4 with spacing 1 give 5+1+6+1+4+1-1 = 17, since spacing falls only
     * between glyphs; an empty range gives 0.
     */
    private static int measureRun(final byte[] text, final int start, final int end) {
        int width = 0;
        if (start < end) {
            final int spacing = letterSpacing;
            for (int i = start; i < end; ++i) {
                width += glyphWidth(text[i]) + spacing;
            }
            width -= spacing;
        }
        return width;
    }

    /**
     * The low two anchor bits give the horizontal mode and the higher bits the vertical mode; with
     * size 40, modes 0, 1 and 2 give 0, -20 and -40.
     */
    private static int alignOffset(final int mode, final int size) {
        return -(size >>> alignShifts[mode]);
    }

    /**
     * Entry index is taken from the given page. The values -2 and -3 build a label, an option switch
     * and its state text. Values of -10 and below select entry 0 of page (-index-10). Any other negative value
     * yields the single byte -1.
     */
    public static final byte[] getEntry(final int index, final int page) {
        byte[] entry;
        if (index >= 0) {
            entry = copyRange(pageData[page], pageOffset(index, page), entryLength(index, page));
        }
        else {
            entry = new byte[] { -1 };
        }
        // Non-negative indices reach default and keep the plain entry.
        switch (index) {
            case -3: {
                // Label 12, a space code, then entry 15 when secondOptionOn is set, or 16 when it
                // is not.
                entry = joinWithSeparator(copyRange(pageData[page], pageOffset(12, page), entryLength(12, page)), getEntry(GameTuning.secondOptionOn ? 15 : 16, page), (byte)(-1));
                break;
            }
            case -2: {
                // Label 11, a space code, then entry 15 or 16 depending on soundOn.
                entry = joinWithSeparator(copyRange(pageData[page], pageOffset(11, page), entryLength(11, page)), getEntry(GameTuning.soundOn ? 15 : 16, page), (byte)(-1));
                break;
            }
            default: {
                if (index <= -10) {
                    final int languagePage = -index - 10;
                    // -10 reads page 0, -11 reads page 1, and so on, whatever the page argument
                    // is.
                    entry = copyRange(pageData[languagePage], pageOffset(0, languagePage), entryLength(0, languagePage));
                    break;
                }
                break;
            }
        }
        return entry;
    }
    
    private static int pageOffset(final int index, final int page) {
        return pageOffsets[page][index] & 0xFFFF;
    }
    
    private static int entryLength(final int index, final int page) {
        // Needs index + 1 in the table, so a page's last offset only marks where its final entry
        // ends.
        return pageOffset(index + 1, page) - pageOffset(index, page);
    }
    
    private static byte[] copyRange(final byte[] source, final int offset, final int length) {
        final byte[] result = new byte[length];
        System.arraycopy(source, offset, result, 0, result.length);
        return result;
    }

    public static final byte[] joinWithSeparator(final byte[] first, final byte[] second, final byte separator) {
        // Example: lengths 3 and 2 give a 6-byte result with the separator at index 3.
        final byte[] result = new byte[first.length + second.length + 1];
        System.arraycopy(first, 0, result, 0, first.length);
        result[first.length] = separator;
        System.arraycopy(second, 0, result, first.length + 1, second.length);
        return result;
    }

    public static short[] wrapEntry(final int index, final int maxWidth) {
        return wrapLines(pageData[currentPage], pageOffsets[currentPage][index], pageOffsets[currentPage][index + 1], maxWidth);
    }
    
    /**
     * Returns line start offsets followed by a final end offset. On a -1 (space), once the run
     * since the line start reaches the width, a line is emitted and the next line starts after the
     * previous space. A -2 always ends a line. The 100-slot buffer caps the number of lines, the
     * last line then running to the end, and null is returned for no data or zero width.
     */
    public static short[] wrapLines(final byte[] text, int start, final int end, final int maxWidth) {
        // The scroll offset is reset even when null is returned.
        LevelState.textScrollOffset = 0;
        if (text == null || maxWidth == 0) return null;
        final int[] breaks = new int[100];
        int lineStart = start;
        int lastSpace = start;
        int count = 0;
        int pos = start;
        // Each pass adds at most two entries and the last line two more.
        for (; pos < end && count + 4 <= breaks.length; ++pos) {
            if (text[pos] == -2) {
                if (measureRun(text, lineStart, pos) >= maxWidth) {
                    breaks[count++] = lineStart;
                    breaks[count++] = lastSpace + 1;
                }
                else {
                    breaks[count++] = lineStart;
                }
                lastSpace = pos + 1;
                lineStart = pos + 1;
            }
            else if (text[pos] == -1) {
                // Example: with every glyph and space 5 wide, maxWidth 20 and "aa bb cc", the
                // space at 5 measures 25 from 0, so 0 is emitted and the line restarts at 3. At
                // the end, 3 to 8 measures 25 again, which emits 3 and 6 and gives {0, 3, 6, 8};
                // each line ends where the next starts, keeping its trailing space.
                if (measureRun(text, lineStart, pos) >= maxWidth) {
                    breaks[count++] = lineStart;
                    lineStart = lastSpace + 1;
                }
                lastSpace = pos;
            }
        }
        if (measureRun(text, lineStart, pos) >= maxWidth) {
            breaks[count++] = lineStart;
            breaks[count++] = lastSpace + 1;
        }
        else {
            breaks[count++] = lineStart;
        }
        final short[] lines = new short[count + 1];
        // A byte counter is enough because count stays below 100.
        for (byte i = 0; i < count; ++i) {
            lines[i] = (short)breaks[i];
        }
        lines[count] = (short)end;
        return lines;
    }

    public static int drawMenu(final Graphics graphics, final short[] offs, final int scrollPos, final int[] limits, final int unused) {
        // The last argument is ignored; drawMenuItems turns anchor 5 into 1.
        return drawMenuItems(graphics, pageData[currentPage], offs, scrollPos, limits, 5);
    }

    public static int drawMenuItems(final Graphics graphics, final byte[] data, final short[] offs, int scrollPos, final int[] limits, int align) {
        if (offs == null || data == null) return scrollPos;
        // limits is the box as left, top, right, bottom, and visLines is the number of whole lines
        // that fit in it.
        int visLines = (limits[3] - limits[1]) / lineHeight;
        final int boxSpare = limits[3] - limits[1] - Math.min(visLines, offs.length - 1) * lineHeight;
        // Example: a box 100 high with lineHeight 12 fits 8 lines; with 5 lines the spare is 40,
        // so the block starts 20 below the top.
        final int topOffsets = boxSpare / 2;
        // Each call while a key is held moves one line; scrolling down stops once the last line is
        // in view, since offs holds one more offset than there are lines.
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
                    // Any other align becomes 1: centred horizontally on the box, top-anchored,
                    // with the block centred vertically; modes 0 and 2 align left and right from
                    // the box top.
                    align = 1;
                }
                drawRun(graphics, data, offs[i], offs[i + 1], x, y, align);
            }
        }
        // The caller keeps this value and passes it back on the next call.
        return scrollPos;
    }
    
    public static final byte[] encodeText(final String text) {
        final byte[] bytes = new byte[text.length()];
        int code = 0;
        try {
            for (int i = 0; i < text.length(); ++i) {
                code = 0;
                if (text.charAt(i) == ' ') {
                    bytes[i] = -1;
                }
                else if (text.charAt(i) == '\n') {
                    bytes[i] = -2;
                }
                else if (text.charAt(i) == '\r') {
                    bytes[i] = -1;
                }
                else {
                    // The code is the number of '\n' before the match; with map "ab\ncd", 'a'
                    // gives 0 and 'd' gives 1. Unknown characters become -1, and with an empty
                    // charMap the byte stays 0.
                    for (int j = 0; j < charMap.length(); ++j) {
                        if (charMap.charAt(j) == '\n') {
                            ++code;
                        }
                        if (charMap.charAt(j) == text.charAt(i)) {
                            bytes[i] = (byte)code;
                            break;
                        }
                        bytes[i] = -1;
                    }
                }
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        return bytes;
    }
    
    public static int pageCount() {
        // Valid only after loadPages; this count includes pages that failed to load.
        return pageOffsets.length;
    }
}
