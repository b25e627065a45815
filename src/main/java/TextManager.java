/*
 * Draws bitmap-font text and serves localized strings as byte arrays of glyph codes. loadFont must
 * run first: it reads per-glyph bearings and widths, then the character map (whose line count
 * comes from the width table), then the font image. loadTexts reads one page of offsets and bytes
 * per language, and getText slices entries from a page. wrapLines turns a byte string into line
 * start offsets, and drawScrollText draws a window of those lines through drawRange, which clips
 * each glyph out of the shared font image. Bytes -1 and -2 stand for space and newline throughout.
 */
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TextManager {
    private static Image fontImage;
    /**
     * bearingX and bearingY give each glyph's position inside fontImage. The length of widths sets
     * how many glyph codes exist.
     */
    private static byte[] bearingX;
    private static byte[] bearingY;
    private static byte[] widths;
    private static byte lineHeight;
    private static byte defaultWidth;
    private static byte letterSpacing;
    /**
     * Glyph lines separated by newlines; the line a character sits on is its glyph code.
     */
    private static String charMap;
    private static byte[][] pageBytes;
    private static short[][] pageOffsets;
    /**
     * Right shift per alignment mode. Shift 31 turns any non-negative size into 0, 1 halves it,
     * and 0 keeps it whole.
     */
    private static int[] shifts = new int[]{31, 1, 0};
    public static int language = 0;

    public static final void loadFont(String name) {
        try {
            DataInputStream stream;
            stream = openStream(name + ".def");
            int count = stream.readUnsignedByte();
            bearingX = readBytes(stream, count);
            bearingY = readBytes(stream, count);
            widths = readBytes(stream, count);
            lineHeight = stream.readByte();
            defaultWidth = stream.readByte();
            letterSpacing = stream.readByte();
            // The spacing read from the file is overridden, so glyphs are laid out touching.
            letterSpacing = 0;
            stream.close();
            // Must come after the .def read, since readCharMap stops after widths.length lines.
            readCharMap(name + ".map");
            fontImage = Image.createImage("/" + name + ".png");
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private static final void readCharMap(String name) {
        DataInputStream stream = openStream(name);
        charMap = "";

        try {
            // Skips a two-byte header before the text.
            stream.skip(2L);

            // little-endian UTF-16 text, one line per glyph
            for(int lines = 0; lines < widths.length; ) {
                int low = stream.read();
                // Low byte first, then high byte.
                char c = (char)((stream.read() & 255) << 8 | low & 255);
                if (c == '\n') {
                    ++lines;
                }

                charMap = charMap + c;
            }

            try {
                stream.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private static DataInputStream openStream(String name) {
        return new DataInputStream(GameMidlet.instance.getClass().getResourceAsStream("/" + name));
    }

    private static byte[] readBytes(DataInputStream stream, int count) throws IOException {
        byte[] bytes = new byte[count];
        stream.readFully(bytes);
        return bytes;
    }

    private static short[] readShorts(DataInputStream stream, int count) throws IOException {
        short[] values = new short[count];

        for(int i = 0; i < count; ++i) {
            values[i] = stream.readShort();
        }

        return values;
    }

    public static final void drawText(Graphics g, int id, int x, int y, int anchor) {
        // Id -1 draws nothing. The current language is used as the page index.
        if (id != -1) {
            drawBytes(g, getText(id, language), x, y, anchor);
        }
    }

    public static final void drawBytes(Graphics g, byte[] text, int x, int y, int anchor) {
        drawRange(g, text, 0, text.length, x, y, anchor);
    }

    private static void drawRange(Graphics g, byte[] text, int start, int end, int x, int y, int anchor) {
        try {
            // Bits 0-1 of anchor pick horizontal alignment and the higher bits pick vertical
            // alignment, both through alignOffset. For a 40-pixel text, mode 1 shifts x by -20 and
            // mode 2 shifts it by -40.
            if ((anchor & 3) != 0) {
                x += alignOffset(anchor & 3, measure(text, start, end));
            }

            if (anchor >>> 2 != 0) {
                y += alignOffset(anchor >>> 2, lineHeight);
            }

            for (int i = start; i < end; ++i) {
                int penX = x;
                byte spacing = letterSpacing;
                // Masking turns -1 and -2 into 255 and 254. Codes at or past the width table's
                // length advance by defaultWidth without drawing.
                int glyph = text[i] & 255;
                int glyphWidth = widthOf(glyph);
                // Codes past the table only advance the pen by defaultWidth.
                if (glyph < widths.length) {
                    byte height = lineHeight;
                    int clipX = x + alignOffset(0, glyphWidth);
                    int clipY = y + alignOffset(0, height);
                    // The clip exposes only this glyph's cell. The whole font image is drawn
                    // shifted back by the glyph's bearing, so that glyph lands at the pen.
                    g.setClip(clipX, clipY, glyphWidth, height);
                    g.drawImage(fontImage, clipX - (bearingX[glyph] & 255), clipY - (bearingY[glyph] & 255), Graphics.TOP | Graphics.LEFT);
                }

                x = penX + (spacing + glyphWidth);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The clip is restored to the full screen even when drawing threw.
        g.setClip(0, 0, MenuCanvas.screenWidth, MenuCanvas.screenHeight);
    }

    public static final void loadTexts(String name) {
        int count;
        // The page count is the number of consecutive resources /t0, /t1 and so on, whatever name
        // is passed. name only selects the files actually read.
        for(count = 0; MenuCanvas.resourceExists("/t" + count); ++count) {
        }

        pageOffsets = new short[count][];
        pageBytes = new byte[count][];

        for(int i = 0; i < count; ++i) {
            try {
                DataInputStream stream = openStream(name + i);
                // Each page holds an unsigned-short offset count and the offsets, then an
                // unsigned-short byte length and the text bytes.
                pageOffsets[i] = readShorts(stream, stream.readUnsignedShort());
                pageBytes[i] = readBytes(stream, stream.readUnsignedShort());
                stream.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    private static int widthOf(int glyph) {
        int index = glyph & 255;
        return index >= widths.length ? defaultWidth : widths[index];
    }

    /**
     * Sums glyph widths with spacing between glyphs, not after the last one: widths 5 and 6 with
     * spacing 1 give 12. An empty range gives 0.
     */
    private static int measure(byte[] text, int start, int end) {
        int width = 0;
        if (start < end) {
            byte spacing = letterSpacing;

            int i;
            for(i = start; i < end; ++i) {
                width += widthOf(text[i]) + spacing;
            }

            width -= spacing;
        }

        return width;
    }

    private static int alignOffset(int mode, int size) {
        return -(size >>> shifts[mode]);
    }

    /**
     * A non-negative index slices that entry from the page. A negative index first becomes a
     * single space byte. Then -2 and -3 build the sound or vibration label: entry 11 or 12, a
     * space, then entry 15 or 16 chosen by the current option. Indexes of -10 and below take entry
     * 0 of page -index-10, so -12 reads page 2. Other negatives stay a lone space.
     */
    public static final byte[] getText(int index, int pageIndex) {
        byte[] bytes;
        if (index < 0) {
            bytes = new byte[]{-1};
        } else {
            bytes = copyRange(pageBytes[pageIndex], offsetOf(index, pageIndex), lengthOf(index, pageIndex));
        }

        switch(index) {
            case -3:
                bytes = copyRange(pageBytes[pageIndex], offsetOf(12, pageIndex), lengthOf(12, pageIndex));
                index = Options.vibrationEnabled ? 15 : 16;
                bytes = append(bytes, getText(index, pageIndex), (byte)-1);
                break;
            case -2:
                bytes = copyRange(pageBytes[pageIndex], offsetOf(11, pageIndex), lengthOf(11, pageIndex));
                index = Options.soundOn ? 15 : 16;
                bytes = append(bytes, getText(index, pageIndex), (byte)-1);
                break;
            default:
                if (index <= -10) {
                    index = -index - 10;
                    bytes = copyRange(pageBytes[index], offsetOf(0, index), lengthOf(0, index));
                }
        }

        return bytes;
    }

    private static int offsetOf(int index, int pageIndex) {
        // Masking with 0xFFFF reads the stored short as unsigned, allowing offsets up to 65535.
        return pageOffsets[pageIndex][index] & 0xFFFF;
    }

    /**
     * An entry ends where the next begins, so a page with n entries needs n+1 offsets.
     */
    private static int lengthOf(int index, int pageIndex) {
        return offsetOf(index + 1, pageIndex) - offsetOf(index, pageIndex);
    }

    private static byte[] copyRange(byte[] source, int offset, int length) {
        byte[] result = new byte[length];
        System.arraycopy(source, offset, result, 0, result.length);
        return result;
    }

    public static final byte[] append(byte[] first, byte[] second, byte separator) {
        byte[] result = new byte[first.length + second.length + 1];
        System.arraycopy(first, 0, result, 0, first.length);
        result[first.length] = separator;
        System.arraycopy(second, 0, result, first.length + 1, second.length);
        return result;
    }

    /**
     * Returns the start offset of each line plus a final entry equal to length, so line i spans
     * lines[i] to lines[i+1]. Returns null when text is null or maxWidth is 0. Also resets
     * MenuCanvas.textScroll.
     */
    public static short[] wrapLines(byte[] text, int offset, int length, int maxWidth) {
        MenuCanvas.textScroll = 0;
        if (text != null && maxWidth != 0) {
            // Capacity is 100 entries; past that the last line runs to the end of the text.
            int[] breaks = new int[100];
            int lineStart = 0;
            int lastSpace = 0;
            int pos = 0;

            int count = 0;
            // Each pass adds at most two entries and the last line two more.
            for(; pos < length && count + 4 <= breaks.length; ++pos) {
                // At a newline, a line that is too wide is first split after its last space, then
                // a new line starts after the newline.
                if (text[pos] == -2) {
                    if (measure(text, lineStart, pos) >= maxWidth) {
                        breaks[count++] = lineStart;
                        breaks[count++] = lastSpace + 1;
                    } else {
                        breaks[count++] = lineStart;
                    }

                    lineStart = pos + 1;
                    lastSpace = pos + 1;
                } else if (text[pos] == -1) {
                    if (measure(text, lineStart, pos) >= maxWidth) {
                        breaks[count++] = lineStart;
                        lineStart = lastSpace + 1;
                    }

                    lastSpace = pos;
                }
            }

            // The remaining tail is handled like a newline at pos.
            if (measure(text, lineStart, pos) >= maxWidth) {
                breaks[count++] = lineStart;
                breaks[count++] = lastSpace + 1;
            } else {
                breaks[count++] = lineStart;
            }

            short[] lines = new short[count + 1];

            for(byte i = 0; i < count; ++i) {
                lines[i] = (short)breaks[i];
            }

            lines[count] = (short)length;
            return lines;
        } else {
            return null;
        }
    }

    /**
     * box holds left, top, right, bottom. Up and down keys move scroll one line per call, kept
     * between 0 and lines.length-1-visible, and the caller keeps the returned value. For example,
     * a 60-pixel box with 15-pixel lines shows 4 lines, and 10 lines allow scroll up to 6.
     */
    public static int drawScrollText(Graphics g, byte[] text, short[] lines, int scroll, int[] box, int align) {
        if (lines != null && text != null) {
            int visible = (box[3] - box[1]) / lineHeight;
            // top centers the shown lines vertically and is only used for centered text.
            int top = (box[3] - box[1] - Math.min(visible, lines.length - 1) * lineHeight) / 2;
            if (MenuCanvas.keysHeld[MenuCanvas.KEY_UP]) {
                if (scroll > 0) {
                    --scroll;
                }

                if (scroll < 0) {
                    scroll = 0;
                }
            } else if (MenuCanvas.keysHeld[MenuCanvas.KEY_DOWN] && lines.length > visible) {
                if (scroll < lines.length - 1 - visible) {
                    ++scroll;
                }

                if (visible > lines.length) {
                    scroll = 0;
                    visible = lines.length - 1 - visible;
                }
            }

            if (scroll < 0) {
                scroll = 0;
            }

            for(int line = scroll; line < scroll + visible; ++line) {
                if (line + 1 < lines.length) {
                    int x = (box[2] + box[0]) / 2;
                    int y = top + box[1] + lineHeight * (line - scroll);
                    // Align 0 draws left-aligned from box[0]+2 and align 2 draws right-aligned at
                    // box[2]-3. Any other value centers the text on the box and forces align to 1.
                    if (align == 0) {
                        x = box[0] + 2;
                        y = box[1] + lineHeight * (line - scroll);
                    } else if (align == 2) {
                        x = box[2] - 3;
                        y = box[1] + lineHeight * (line - scroll);
                    } else {
                        align = 1;
                    }

                    drawRange(g, text, lines[line], lines[line + 1], x, y, align);
                }
            }

            return scroll;
        } else {
            return scroll;
        }
    }

    public static final byte[] toBytes(String text) {
        // Characters absent from charMap become -1 and so draw as spaces. Codes above 127 wrap
        // negative in the byte and are recovered by the masking in drawRange.
        byte[] bytes = new byte[text.length()];

        try {
            for(int i = 0; i < text.length(); i++) {
                if(text.charAt(i) == ' ') {
                    // check if character is space
                    bytes[i] = -1;
                } else if(text.charAt(i) == '\n') {
                    // check if character is newline
                    bytes[i] = -2;
                } else if(text.charAt(i) == '\r') {
                    // and if its cr, quell it
                    bytes[i] = -1;
                } else {
                    byte code = 0;

                    for(int j = 0; j < charMap.length(); j++) {
                        // here it is the character map that we set earlier
                        if(charMap.charAt(j) == '\n') {
                            // each line of the map is the next glyph index
                            code++;
                        }

                        if(charMap.charAt(j) == text.charAt(i)) {
                            // the index of the matching line is the glyph code
                            bytes[i] = code;
                            break;
                        }

                        // until a match is found, draw a space
                        bytes[i] = -1;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return bytes;
    }

    public static int languageCount() {
        // drawText uses the language as the page index, so this is the number of languages loaded.
        return pageOffsets.length;
    }
}
