/*
 * Writes every resource file the two programs load under src/main/resources, with program two's
 * files in its "-" folder: fonts, text pages, program one's sprite table and pictures, program
 * two's pictures and a MIDI tune. CHARS links the font to the texts: makeFont lays out the glyphs
 * in its order and encode turns each character into its index, so a text code names the glyph
 * drawn at that index. The sprite table and the picture sizes are both computed from subWidth,
 * subHeight, frameSub and imageOf, so each picture is at least as large as every sub-sprite
 * assigned to it. Each run overwrites the files.
 */
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

/**
 * Makes the resources of both MIDlets once, into src/main/resources: the bitmap font and the text
 * pages (in the font's glyph codes), the sprite table /ch, one-colour placeholder pictures and a
 * short MIDI tune. Run from the project's root: java tools/MakeResources.java
 */
public class MakeResources {
    static final String OUT = "src/main/resources/";
    /**
     * 77 glyphs with codes 0 to 76 (26 capitals, 26 small letters, 10 digits, 15 signs); every
     * code fits a signed byte and leaves -1 and -2 free.
     */
    static final String CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789.,!?'():/-^~+*%";

    /**
     * Indexed by text id; ids with no entry, such as 1, 17 and 25, stay empty so every later id
     * keeps its place in the page.
     */
    static final String[] PROGRAM1_TEXTS = new String[61];
    static {
        String[][] texts = {
            {"0", "English"}, {"2", "New game"}, {"3", "Options"}, {"4", "About"}, {"5", "Help"},
            {"6", "More games"}, {"7", "Exit"}, {"8", "Continue"}, {"9", "Menu"}, {"10", "Done"},
            {"11", "Sound"}, {"12", "Vibration"}, {"13", "Difficulty"}, {"14", "Language"}, {"15", "on"},
            {"16", "off"}, {"18", "Easy"}, {"19", "Normal"}, {"20", "Hard"}, {"21", "Yes"}, {"22", "No"},
            {"23", "Select"}, {"24", "Back"},
            {"26", "A jumping game. Bounce up the tower from level to level, pick up what lies on the way and reach each level's goal."},
            {"27", "Left and right move. Fire jumps when you stand on the ground, and the jump takes you up past the markers, which bounce you back. Pick up what lies on the way: each piece adds its points. Reach the score or the number of pieces shown at the top right to finish the level. A star piece gives a boost. Walls and spikes throw you back. In bonus levels catch what falls and take the last one to end the level. The right soft key opens the menu, where Continue goes on with the game."},
            {"28", "Play with sound?"}, {"33", "Mode"}, {"34", "Classic"}, {"35", "Arcade"},
            {"37", "All levels done!"}, {"38", "Level complete"}, {"41", "Level score:"}, {"42", "Total:"},
            {"43", "Bonus level: catch what falls, the last one ends it."}, {"44", "Next level:"},
            {"45", "Meadow"}, {"46", "Orchard"}, {"47", "Old wall"}, {"48", "Ivy"}, {"49", "Roofs"},
            {"50", "Bell tower"}, {"51", "Chimneys"}, {"52", "Attic"}, {"53", "Clouds"}, {"54", "Wind"},
            {"55", "Rain"}, {"56", "Storm"}, {"57", "Night"}, {"58", "Stars"}, {"59", "Moon"}, {"60", "Top"},
        };
        // Without this the ids absent from the table would be null, and encode would fail on them.
        for (int i = 0; i < PROGRAM1_TEXTS.length; i++) {
            PROGRAM1_TEXTS[i] = "";
        }
        for (String[] t : texts) {
            PROGRAM1_TEXTS[Integer.parseInt(t[0])] = t[1];
        }
    }

    /**
     * An entry's position is its id; the two empty strings keep Sound at 11 and off at 16.
     */
    static final String[] PROGRAM2_TEXTS = {
        "English", "Play", "Help", "Exit",
        "Zombies come from the sides and from above, dogs run twice as fast and acid zombies blow up when they reach the ground. Your hero shoots on his own: move him left and right with the arrows or 4 and 6 to aim. Touch a fire sign for a burst of fireballs. Catch the falling medkits to restore your charge, shown at the bottom. After enough kills the boss comes and shoots at you: destroy him to win the level. Your level and score are saved after each won level, and Play goes on from there. If your charge runs out the game is over.",
        "Game over", "Score", "Level complete", "Time", "", "", "Sound", "Vibration", "Press fire", "Back", "on", "off",
    };

    public static void main(String[] args) throws Exception {
        // mkdirs creates OUT and its "-" folder in one call.
        new File(OUT + "-").mkdirs();
        makeFont(OUT + "f");
        makeFont(OUT + "-/f");
        write(OUT + "t0", page(PROGRAM1_TEXTS));
        write(OUT + "-/t0", page(PROGRAM2_TEXTS));
        makeSprites();
        makeProgram2Images();
        write(OUT + "0.mid", midi());
    }

    static void write(String path, byte[] data) throws IOException {
        try (FileOutputStream out = new FileOutputStream(path)) {
            out.write(data);
        }
    }

    static void png(String path, int width, int height, int rgb) throws IOException {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(rgb));
        g.fillRect(0, 0, width, height);
        g.dispose();
        ImageIO.write(image, "png", new File(path));
    }

    /** .def: count, x, y and width of each glyph, line height, default width, spacing. */
    static void makeFont(String name) throws Exception {
        // Needs this font file at this exact path; the glyphs are drawn at 11 points.
        Font font = Font.createFont(Font.TRUETYPE_FONT, new File("/usr/share/fonts/truetype/dejavu/DejaVuSans.ttf")).deriveFont(11f);
        // This 1x1 image serves only to obtain FontMetrics for the font.
        BufferedImage probe = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB);
        FontMetrics metrics = probe.createGraphics().getFontMetrics(font);
        // Leading is left out, so the rows of the sheet sit directly on top of one another.
        int lineHeight = metrics.getAscent() + metrics.getDescent();
        int perRow = 16;
        // Every cell is as wide as the widest glyph plus one pixel, so glyphs never touch on the
        // sheet.
        int cell = 0;
        for (char c : CHARS.toCharArray()) {
            cell = Math.max(cell, metrics.charWidth(c) + 1);
        }
        // Rounds up: 77 glyphs at 16 a row need 5 rows.
        int rows = (CHARS.length() + perRow - 1) / perRow;
        BufferedImage sheet = new BufferedImage(perRow * cell, rows * lineHeight, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = sheet.createGraphics();
        // With antialiasing off, every glyph pixel is either opaque white or left transparent.
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
        g.setFont(font);
        g.setColor(Color.WHITE);
        int n = CHARS.length();
        byte[] xs = new byte[n];
        byte[] ys = new byte[n];
        byte[] widths = new byte[n];
        for (int i = 0; i < n; i++) {
            // Glyph i sits in column i % 16, row i / 16; glyph 17, 'R', lands at (cell,
            // lineHeight).
            int x = i % perRow * cell;
            int y = i / perRow * lineHeight;
            // drawString takes the baseline, so adding the ascent puts the glyph's top at y.
            g.drawString(String.valueOf(CHARS.charAt(i)), x, y + metrics.getAscent());
            // Each position and width keeps only its low 8 bits.
            xs[i] = (byte) x;
            ys[i] = (byte) y;
            widths[i] = (byte) (metrics.charWidth(CHARS.charAt(i)) + 1);
        }
        g.dispose();
        ImageIO.write(sheet, "png", new File(name + ".png"));
        ByteArrayOutputStream def = new ByteArrayOutputStream();
        // write(int) likewise keeps only the low byte of the count, the line height and the space
        // width.
        def.write(n);
        def.write(xs);
        def.write(ys);
        def.write(widths);
        def.write(lineHeight);
        def.write(metrics.charWidth(' ') + 1);
        def.write(0);
        write(name + ".def", def.toByteArray());
        // UTF-16LE with its byte order mark, one glyph a line.
        ByteArrayOutputStream map = new ByteArrayOutputStream();
        // 0xFF 0xFE is the little-endian byte order mark; each character then follows as its low
        // byte and then its high byte.
        map.write(0xFF);
        map.write(0xFE);
        // split("") yields one string per character, so the joined text reads "A\nB\n...%\n".
        for (char c : (String.join("\n", CHARS.split("")) + "\n").toCharArray()) {
            map.write(c & 255);
            map.write(c >> 8);
        }
        write(name + ".map", map.toByteArray());
    }

    /** Glyph codes as the games encode them: space -1, new line -2, else the glyph's line. */
    static byte[] encode(String text) {
        // Each character becomes its index in CHARS; for example "Go on" becomes 6, 40, -1, 40,
        // 39.
        byte[] bytes = new byte[text.length()];
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            int code = CHARS.indexOf(c);
            // A character outside CHARS, other than space or new line, stops the run instead of
            // writing a wrong code.
            if (c != ' ' && c != '\n' && code < 0) {
                throw new IllegalArgumentException("no glyph for " + c);
            }
            bytes[i] = (byte) (c == ' ' ? -1 : c == '\n' ? -2 : code);
        }
        return bytes;
    }

    /** A page: the count of offsets, the offsets (one more than entries), the byte count, the bytes. */
    static byte[] page(String[] entries) throws IOException {
        // Offsets are byte positions in the encoded text; {"Yes", "No"} gives a count of 3,
        // offsets 0, 3 and 5, a byte count of 5, then the 5 bytes.
        ByteArrayOutputStream text = new ByteArrayOutputStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        DataOutputStream data = new DataOutputStream(out);
        data.writeShort(entries.length + 1);
        for (String entry : entries) {
            data.writeShort(text.size());
            text.write(encode(entry));
        }
        // This end offset closes the last entry, and the same value is written again as the byte
        // count.
        data.writeShort(text.size());
        data.writeShort(text.size());
        data.write(text.toByteArray());
        return out.toByteArray();
    }

    /**
     * 18 unless the id is listed; for example 152 gives 37 and 153 gives 48.
     */
    static int subWidth(int id) {
        if (id == 1 || id == 2 || id == 3 || id == 4 || id >= 151 && id <= 156 && id != 153 && id != 154) return 37;
        if (id == 112 || id == 113 || id == 153 || id == 154) return 48;
        if (id == 66 || id == 67 || id >= 171 && id <= 174) return 140;
        if (id == 109 || id == 110) return 104;
        if (id == 23) return 40;
        if (id == 5) return 24;
        if (id == 6 || id == 7 || id == 8 || id == 9 || id == 24 || id == 170) return 30;
        if (id == 65 || id == 175) return 70;
        if (id == 176 || id == 177) return 46;
        return 18;
    }

    static int subHeight(int id) {
        // Heights follow the width groups first, so every id 37 or 48 wide is 70 high; order
        // matters for 175, which is 70 wide and so reaches the rule for 12, and for 170, which is
        // below 175 and gets 30.
        if (subWidth(id) == 37 || subWidth(id) == 48) return 70;
        if (subWidth(id) == 140 || subWidth(id) == 104) return 24;
        if (id == 23) return 8;
        if (id == 5) return 32;
        if (id == 6) return 4;
        if (id == 8 || id == 9) return 40;
        if (id == 65 || id >= 175) return 12;
        if (id == 7 || id == 24 || id == 170) return 30;
        return 18;
    }

    /** Frames an animation or a decor object shows: the player, his shadow, the boost ring, decor. */
    static int frameSub(int frame) {
        // For example frame 24 uses sub-sprite 8, frame 25 uses 5 and frame 45 uses 9.
        if (frame == 0 || frame == 1) return 6;
        if (frame == 15) return 7;
        if (frame >= 24 && frame <= 35 && frame != 25 && frame != 28 && frame != 32) return 8;
        if (frame < 40) return 5;
        return 9;
    }

    /** The picture a sub-sprite is cut from; the player (sub-sprite 5) has one of his own. */
    static int imageOf(int id) {
        // Ids repeat every 52 pictures, and any id that lands on 5, other than 5 itself, goes to
        // picture 4: 57 maps to 4 and 60 maps to 8.
        return id != 5 && id % 52 == 5 ? 4 : id % 52;
    }

    static void makeSprites() throws IOException {
        int subs = 178;
        int frames = 120;
        int anims = 40;
        int images = 52;
        int[] imageWidth = new int[images];
        int[] imageHeight = new int[images];
        // Whole pictures drawn by GameLevel: floor pieces and the theme 2 gate.
        int[][] whole = {{23, 40, 40}, {33, 46, 50}, {34, 65, 50}, {35, 70, 50}, {36, 56, 33}, {37, 65, 33}, {38, 70, 33}, {0, 60, 40}};
        for (int[] w : whole) {
            imageWidth[w[0]] = w[1];
            imageHeight[w[0]] = w[2];
        }
        for (int id = 0; id < subs; id++) {
            imageWidth[imageOf(id)] = Math.max(imageWidth[imageOf(id)], subWidth(id));
            imageHeight[imageOf(id)] = Math.max(imageHeight[imageOf(id)], subHeight(id));
        }
        for (int i = 0; i < images; i++) {
            // Picture 5 is white; each other picture steps the hue by 0.137 of the colour circle
            // at fixed saturation and brightness, so picture 2 sits at hue 0.274.
            png(OUT + i + ".png", imageWidth[i], imageHeight[i], i == 5 ? 0xFFFFFF : Color.HSBtoRGB(i * 0.137f % 1f, 0.55f, 0.85f));
        }
        png(OUT + "l0.png", 120, 60, 0x3A6EA5);
        png(OUT + "l1.png", 120, 60, 0xA53A3A);
        png(OUT + "splash.png", 240, 300, 0x2E4A62);

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        DataOutputStream data = new DataOutputStream(out);
        // Sub-sprite table: the count, then one column per field across all ids: picture, two
        // one-byte columns of 0, width and height.
        data.writeShort(subs);
        for (int id = 0; id < subs; id++) data.writeShort(imageOf(id));
        for (int id = 0; id < subs; id++) data.writeByte(0);
        for (int id = 0; id < subs; id++) data.writeByte(0);
        for (int id = 0; id < subs; id++) data.writeShort(subWidth(id));
        for (int id = 0; id < subs; id++) data.writeShort(subHeight(id));
        // One part a frame: frameStart holds frames + 1 range bounds.
        data.writeShort(frames + 1);
        for (int f = 0; f <= frames; f++) data.writeShort(f);
        data.writeShort(frames);
        for (int f = 0; f < frames; f++) data.writeShort(frameSub(f));
        // Sub-sprites 8 and 9 sit at their top-left corner; every other sub-sprite is centred on x
        // and rests on y, so frame 0, using sub-sprite 6 at 30 by 4, is offset by -15 and -4.
        for (int f = 0; f < frames; f++) data.writeShort(frameSub(f) == 8 || frameSub(f) == 9 ? 0 : -subWidth(frameSub(f)) / 2);
        for (int f = 0; f < frames; f++) data.writeShort(frameSub(f) == 8 || frameSub(f) == 9 ? 0 : -subHeight(frameSub(f)));
        // One frame an animation, entry kind 1 (a frame) in the top 3 bits.
        data.writeShort(anims + 1);
        for (int a = 0; a <= anims; a++) data.writeShort(a);
        data.writeShort(anims);
        // 1 << 13 | a equals 8192 + a, so animation 3 is written as 8195 and shows frame 3.
        for (int a = 0; a < anims; a++) data.writeShort(1 << 13 | a);
        write(OUT + "ch", out.toByteArray());
    }

    static void makeProgram2Images() throws IOException {
        String dir = OUT + "-/";
        // Four numbered frames, 1 to 4, for each name; the dead zombie frames get a colour of
        // their own.
        for (int i = 1; i <= 4; i++) {
            png(dir + "hero_walk_" + i + ".png", 24, 32, 0x3C8DDE);
            for (String s : new String[]{"zombie_walk_L_", "zombie_walk_R_", "zombie_shoot_L_", "zombie_shoot_R_", "zombie_dead_L_", "zombie_dead_"}) {
                png(dir + s + i + ".png", 24, 32, s.contains("dead") ? 0x5A6B4A : 0x6FA84A);
            }
            for (String s : new String[]{"zombie_acid_L_", "zombie_acid_", "zombie_acid_dead_L_", "zombie_acid_dead_"}) {
                png(dir + s + i + ".png", 24, 32, 0xB8E04A);
            }
            for (String s : new String[]{"boss_walk_", "boss_shoot_", "boss_dead_"}) {
                png(dir + s + i + ".png", 40, 48, 0x8A2E6A);
            }
            for (String s : new String[]{"dog_walk_", "dog_shoot_", "dog_die_"}) {
                png(dir + s + i + ".png", 28, 20, 0x8A5A2E);
            }
        }
        png(dir + "bullet1.png", 4, 8, 0xFFE060);
        png(dir + "bullet2.png", 4, 8, 0xFFB060);
        png(dir + "fire.png", 16, 16, 0xFF6A1A);
        png(dir + "bueee.png", 16, 16, 0xC03AE0);
        png(dir + "fire_sign.png", 16, 16, 0xFF3A1A);
        png(dir + "aptechka.png", 16, 16, 0xF0F0F0);
        for (int i = 1; i <= 5; i++) {
            png(dir + "shmyak" + i + ".png", 24, 24, 0x4A7A2A);
        }
    }

    /** A format 0 MIDI file: one track, a piano playing a short phrase. */
    static byte[] midi() throws IOException {
        ByteArrayOutputStream track = new ByteArrayOutputStream();
        // At delta 0, a program change on channel 1 to program 0, the General MIDI piano.
        track.write(new byte[]{0, (byte) 0xC0, 0});
        // Middle C (60) up through E and G to the C above, then back down to end on the G below.
        int[] notes = {60, 64, 67, 72, 67, 64, 60, 55};
        for (int note : notes) {
            // Each note is a note-on at velocity 96 with no delay, then a note-off 96 ticks later;
            // at 96 ticks a quarter note, each note lasts one beat.
            track.write(new byte[]{0, (byte) 0x90, (byte) note, 96, 96, (byte) 0x80, (byte) note, 0});
        }
        // The end-of-track meta event, which a track must end with.
        track.write(new byte[]{0, (byte) 0xFF, 0x2F, 0});
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        DataOutputStream data = new DataOutputStream(out);
        // Header chunk: length 6, format 0, one track, 96 ticks per quarter note.
        data.writeBytes("MThd");
        data.writeInt(6);
        data.writeShort(0);
        data.writeShort(1);
        data.writeShort(96);
        data.writeBytes("MTrk");
        // The chunk length must equal the exact byte count of the track data that follows.
        data.writeInt(track.size());
        data.write(track.toByteArray());
        return out.toByteArray();
    }
}
