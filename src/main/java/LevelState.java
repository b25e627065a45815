/*
 * Runs every screen of the shooter on one full-screen canvas. The constructor records the screen
 * size, loads each asset group, and starts a thread that repaints about every 30 ms. paint draws
 * whatever gameState names, and key events change gameState, move the hero or move the menu
 * cursor. State is held in public static fields that the game's classes share, so order matters:
 * the size is set before assets load, and level is loaded before clearLevel reads it for the
 * boss's health. Progress is kept as a single record in the "mid.save" record store.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;

/**
 * The shooter's canvas: its menu, the help page, the level in play, and the game over and level
 * won screens. A thread repaints it steadily, and each frame of play runs the game's classes.
 */
public class LevelState extends Canvas implements Runnable {
    /**
     * paint and keyPressed test MENU, PLAY, HELP and OVER by name, so WON, like any other value,
     * falls to their last branches.
     */
    public static final int MENU = 0;
    public static final int PLAY = 1;
    public static final int HELP = 2;
    public static final int OVER = 3;
    public static final int WON = 63;
    /**
     * Only record 1 of this store is used; it holds level, score and play seconds.
     */
    private static final String STORE = "mid.save";
    // Text entries of the menu rows: Play, Sound on/off, Help, Exit.
    private static final int[] menuEntries = {1, -2, 2, 3};
    /**
     * Text entry that select wraps into helpLines each time the help page opens.
     */
    private static final int HELP_TEXT = 4;
    /**
     * Milliseconds for which the acid disc stays on screen after AcidBlast.startTime.
     */
    private static final int BLAST_TIME = 400;

    public static LevelState instance;
    public static int screenWidth;
    public static int screenHeight;
    public static int groundY;
    public static int fieldWidth;
    /**
     * Index into the GameTuning arrays; finishLevel keeps it between 0 and killQuota.length - 1,
     * and loadProgress takes it from the save.
     */
    public static int level;
    public static int gameState = MENU;
    public static long levelStartTime;
    /**
     * Shown in whole seconds on the won screen, e.g. 45300 shows 45.
     */
    public static long levelTime;
    public static long totalPlaySeconds;
    // Held keys: index 0 is up, downKey is down.
    public static boolean[] keyStates = new boolean[2];
    /**
     * The index of the down flag in keyStates; paint clears both flags each help frame.
     */
    public static int downKey = 1;
    /**
     * The help page's scroll position: drawMenu returns the new value each frame, and the next
     * frame passes it back in.
     */
    public static int textScrollOffset;
    /**
     * The highlighted menu row, 0 to menuEntries.length - 1, wrapped in both directions by
     * keyPressed.
     */
    public static int cursor;
    private static short[] helpLines;

    public LevelState() {
        instance = this;
        // Switched to full screen before getWidth and getHeight are read, so the recorded size
        // covers the whole display.
        setFullScreenMode(true);
        // Enemies and Hero read the screen size in their static fields, so it is set first.
        screenWidth = getWidth();
        screenHeight = getHeight();
        groundY = screenHeight;
        fieldWidth = screenWidth;
        Hero.loadFrames();
        Enemies.loadImages();
        BulletAssets.loadBullets();
        FireballManager.loadFireImage();
        ProjectileManager.loadImage();
        FireSigns.loadImage();
        Explosions.loadImages();
        Medkit.loadImage();
        FontRenderer.loadFont("f");
        FontRenderer.loadPages("t");
        // The player is created before loadAll fills it.
        new MusicPlayer();
        MusicPlayer.loadAll();
        // Started last, so the repaint loop begins only after everything above has loaded.
        new Thread(this).start();
    }

    public void run() {
        while (true) {
            repaint();
            try {
                // 30 ms between repaints is about 33 frames a second; an interrupt ends the loop
                // and with it the repainting.
                Thread.sleep(30L);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    protected void paint(Graphics g) {
        // The clip is widened to the full screen first, since the drawing helpers pass narrower
        // areas.
        g.setClip(0, 0, screenWidth, screenHeight);
        g.setColor(0x1E2A1E);
        g.fillRect(0, 0, screenWidth, screenHeight);
        if (gameState == PLAY) {
            playFrame(g);
        } else if (gameState == MENU) {
            // Rows are an eighth of the screen high and the block is centred vertically: on a
            // screen 320 high, rowHeight is 40 and the four rows start at top = (320 - 160) / 2 =
            // 80.
            int rowHeight = screenHeight / 8;
            int top = (screenHeight - rowHeight * menuEntries.length) / 2;
            for (int row = 0; row < menuEntries.length; row++) {
                g.setClip(0, 0, screenWidth, screenHeight);
                g.setColor(row == cursor ? 0x8C3A2A : 0x3A4A3A);
                // The box covers the middle eight tenths of the width and leaves 2 pixels free
                // above and below within its row.
                g.fillRect(screenWidth / 10, top + row * rowHeight + 2, screenWidth * 8 / 10, rowHeight - 4);
                FontRenderer.drawEntry(g, menuEntries[row], screenWidth / 2, top + row * rowHeight + rowHeight / 2, 5);
            }
        } else if (gameState == HELP) {
            // The text area stops 20 pixels short of the bottom, leaving room for entry 14 drawn
            // at the bottom right.
            textScrollOffset = FontRenderer.drawMenu(g, helpLines, textScrollOffset, new int[]{0, 0, screenWidth, screenHeight - 20}, 0);
            // One press scrolls one line.
            keyStates[0] = false;
            keyStates[downKey] = false;
            FontRenderer.drawEntry(g, 14, screenWidth - 2, screenHeight - 2, 10);
        } else {
            // OVER shows entry 5 and every other state shows entry 7; the score line follows 40
            // pixels lower, and entry 13 sits at three quarters of the height.
            drawLine(g, FontRenderer.getEntry(gameState == OVER ? 5 : 7, FontRenderer.currentPage), screenHeight / 4, 1);
            drawLine(g, withNumber(6, FireSigns.score), screenHeight / 4 + 40, 1);
            if (gameState == WON) {
                drawLine(g, withNumber(8, (int) (levelTime / 1000L)), screenHeight / 4 + 80, 1);
            }
            drawLine(g, FontRenderer.getEntry(13, FontRenderer.currentPage), screenHeight * 3 / 4, 1);
        }
    }

    private static void playFrame(Graphics g) {
        // The ground strip runs from Enemies.groundY to the bottom. The parts after it are drawn
        // back to front, so the hero and its charge bar cover the enemies and shots.
        g.setColor(0x2F4F2F);
        g.fillRect(0, Enemies.groundY, screenWidth, screenHeight - Enemies.groundY);
        Enemies.paint(g);
        Rockets.render(g);
        FireballManager.updateAndDrawFireballs(g);
        ProjectileManager.drawProjectiles(g);
        FireSigns.render(g);
        Explosions.render(g);
        Medkit.drawDrop(g);
        Hero.drawHero(g);
        Hero.drawChargeBar(g);
        // For BLAST_TIME ms the disc is drawn 60 pixels wide, centred on AcidBlast.x and 10 pixels
        // above AcidBlast.y, since its box spans y - 40 to y + 20.
        if (System.currentTimeMillis() - AcidBlast.startTime < BLAST_TIME) {
            g.setClip(0, 0, screenWidth, screenHeight);
            g.setColor(0x9CFF3A);
            g.fillArc(AcidBlast.x - 30, AcidBlast.y - 40, 60, 60, 0, 360);
        }
        drawLine(g, FontRenderer.encodeText(String.valueOf(FireSigns.score)), 0, 0);
        // A charge of zero or below ends play once this frame has been drawn.
        if (gameState == PLAY && Hero.charge <= 0) {
            gameState = OVER;
        }
    }

    private static byte[] withNumber(int entry, int value) {
        // The entry's text and the number's digits are joined with separator byte -1.
        return FontRenderer.joinWithSeparator(FontRenderer.getEntry(entry, FontRenderer.currentPage), FontRenderer.encodeText(String.valueOf(value)), (byte) -1);
    }

    /** One line of text in a band 40 pixels high: align 0 at its left, 1 centred in it. */
    private static void drawLine(Graphics g, byte[] text, int top, int align) {
        // The whole text is passed as one line, from 0 to its length, in a band 40 pixels high.
        FontRenderer.drawMenuItems(g, text, new short[]{0, (short) text.length}, 0, new int[]{0, top, screenWidth, top + 40}, align);
    }

    /**
     * The game action of a key: the digits 2, 4, 5, 6 and 8 as on a phone's keypad, else the
     * device's own mapping.
     */
    private int actionOf(int keyCode) {
        // indexOf(int) matches the key code as a character, so the keypad's digit codes map by
        // position. For example, code 53, the '5' key, gives index 2, which is FIRE.
        int digit = "24568".indexOf(keyCode);
        if (digit >= 0) {
            return new int[]{UP, LEFT, FIRE, RIGHT, DOWN}[digit];
        }
        try {
            // getGameAction throws IllegalArgumentException for codes the device does not know;
            // those return 0, which matches no action.
            return getGameAction(keyCode);
        } catch (IllegalArgumentException e) {
            return 0;
        }
    }

    protected void keyPressed(int keyCode) {
        int action = actionOf(keyCode);
        // Key code -6 also counts as fire, besides the FIRE action.
        boolean fire = action == FIRE || keyCode == -6;
        if (gameState == PLAY) {
            if (action == LEFT) {
                Hero.movingLeft = true;
            } else if (action == RIGHT) {
                Hero.movingRight = true;
            }
            // Hero recomputes posX from centerX and the time since moveStartTime.
            Hero.centerX = Hero.posX;
            // Any key during play rebases the hero's movement, fire included.
            Hero.moveStartTime = System.currentTimeMillis();
        } else if (gameState == MENU) {
            if (action == UP) {
                // Adding length - 1 steps back without going negative: from row 0, (0 + 3) % 4
                // gives row 3.
                cursor = (cursor + menuEntries.length - 1) % menuEntries.length;
            } else if (action == DOWN) {
                cursor = (cursor + 1) % menuEntries.length;
            } else if (fire) {
                select();
            }
        } else if (gameState == HELP) {
            if (action == UP) {
                keyStates[0] = true;
            } else if (action == DOWN) {
                keyStates[downKey] = true;
            } else if (fire || keyCode == -7) {
                gameState = MENU;
            }
        } else if (gameState == OVER) {
            // On the game over screen any key returns to the menu.
            gameState = MENU;
        } else if (fire) {
            // On the won screen, fire starts play at the current level. startLevel does not clear
            // the field; finishLevel does that.
            startLevel();
        }
    }

    protected void keyReleased(int keyCode) {
        int action = actionOf(keyCode);
        if (action == LEFT) {
            Hero.movingLeft = false;
        } else if (action == RIGHT) {
            Hero.movingRight = false;
        }
        // The rebase happens in every state, so the hero's position stays continuous after any
        // release.
        Hero.centerX = Hero.posX;
        Hero.moveStartTime = System.currentTimeMillis();
    }

    private static void select() {
        switch (cursor) {
            case 0:
                // loadProgress runs before clearLevel because clearLevel reads level for the
                // boss's health; Play therefore always goes on from the saved level.
                loadProgress();
                clearLevel();
                startLevel();
                break;
            case 1:
                GameTuning.soundOn = !GameTuning.soundOn;
                if (GameTuning.soundOn) {
                    MusicPlayer.requestPlay(0);
                } else {
                    MusicPlayer.stopPlayer();
                }
                break;
            case 2:
                // Wrapped 4 pixels narrower than the screen each time help opens.
                helpLines = FontRenderer.wrapEntry(HELP_TEXT, screenWidth - 4);
                gameState = HELP;
                break;
            default:
                // Any other row, here the fourth, ends the MIDlet.
                Mid.instance.destroyApp(true);
        }
    }

    private static void startLevel() {
        // The hero starts centred (>> 1 halves the width) and standing still.
        Hero.posX = screenWidth >> 1;
        Hero.centerX = Hero.posX;
        Hero.movingLeft = false;
        Hero.movingRight = false;
        // Full charge; playFrame ends the game once it falls to zero or below.
        Hero.charge = 100;
        levelStartTime = System.currentTimeMillis();
        gameState = PLAY;
    }

    private static void clearLevel() {
        Enemies.killCount = 0;
        Enemies.activeCount = 0;
        // Takes the boss's health for the current level, so level must already be set.
        Enemies.bossHealth = GameTuning.bossMaxHealth[level];
        Enemies.bossActive = false;
        // Setting each count to zero empties that group; the arrays behind the counts are left as
        // they are.
        Rockets.count = 0;
        FireballManager.fireballCount = 0;
        ProjectileManager.count = 0;
        FireSigns.count = 0;
        Explosions.count = 0;
        Medkit.active = false;
    }

    /**
     * Moves on to the next level, the first again after the last, with a cleared field.
     */
    public static void finishLevel() {
        // Wraps after the last tuned level: with three entries, level 2 goes back to 0.
        level = (level + 1) % GameTuning.killQuota.length;
        clearLevel();
    }

    public static void saveProgress() {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream output = new DataOutputStream(bytes);
            // Record layout: int level, int score, long play seconds, 16 bytes in all.
            output.writeInt(level);
            output.writeInt(FireSigns.score);
            output.writeLong(totalPlaySeconds);
            RecordStore store = RecordStore.openRecordStore(STORE, true);
            // The first save adds the record, which becomes record 1 of a new store; later saves
            // overwrite record 1.
            if (store.getNumRecords() == 0) {
                store.addRecord(bytes.toByteArray(), 0, bytes.size());
            } else {
                store.setRecord(1, bytes.toByteArray(), 0, bytes.size());
            }
            store.closeRecordStore();
        } catch (Exception e) {
            // Any failure is only printed, and that save is lost.
            e.printStackTrace();
        }
    }

    /**
     * Reads the level, score and play time that saveProgress stored; a first run starts from zero.
     */
    private static void loadProgress() {
        // Defaults are set first, so with no record, or if the store cannot be opened, play starts
        // at level 0 with score 0.
        level = 0;
        FireSigns.score = 0;
        totalPlaySeconds = 0L;
        try {
            // The create flag makes an empty store on a first run instead of failing.
            RecordStore store = RecordStore.openRecordStore(STORE, true);
            if (store.getNumRecords() > 0) {
                DataInputStream input = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
                // Fields are read in the order saveProgress writes them.
                level = input.readInt();
                FireSigns.score = input.readInt();
                totalPlaySeconds = input.readLong();
            }
            store.closeRecordStore();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static boolean resourceExists(String path) {
        // getResourceAsStream returns null for a missing resource.
        return LevelState.class.getResourceAsStream(path) != null;
    }

    protected void showNotify() {
        if (GameTuning.soundOn) {
            // Music restarts on return only when sound is on.
            MusicPlayer.requestPlay(0);
        }
    }

    /**
     * Going to the background stops the music and returns to the menu.
     */
    protected void hideNotify() {
        MusicPlayer.stopPlayer();
        // The level in progress is left as it is; Play reloads the save and clears the field
        // anyway.
        gameState = MENU;
    }
}
