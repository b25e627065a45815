/*
 * Runs the game's menu front end as a full-screen canvas: a thread started by the constructor
 * requests a repaint every 20 ms, and each paint advances whichever screen is current according to
 * its type in screenTable (-3 hands off to paintGame, -2 shows logos, -1 loads data, 0 is a
 * scrolling list, 2 is scrolling text). keyPressed and keyReleased set and clear flags in
 * keysHeld, which paint reads for list movement and handleFire, and handleFire moves on by calling
 * setScreen. setScreen copies a screen's title, labels, image, list or text into static fields
 * that drawScreen reads on the next paint. Options and progress are each kept as one record in
 * their own record store.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDletStateChangeException;
import javax.microedition.rms.RecordStore;

public class MenuCanvas extends Canvas implements Runnable {
    /**
     * Stays false until run has chosen the first screen, so paint draws nothing before screenTable
     * state is set up.
     */
    private boolean started;
    /**
     * One flag per KEY_ constant below, indexed by their values 0 to 6; set by keyPressed, cleared
     * by keyReleased, by the code that acts on a key, and all at once by setScreen.
     */
    public static boolean[] keysHeld = new boolean[7];
    public static int KEY_UP = 0;
    public static int KEY_DOWN = 1;
    public static int KEY_LEFT = 2;
    public static int KEY_RIGHT = 3;
    public static int KEY_FIRE = 4;
    private static int KEY_SOFT_LEFT = 5;
    public static int KEY_BACK = 6;
    /**
     * Milliseconds each logo image stays up on the type -2 screen.
     */
    private static long splashDelay = 3000L;
    private static long splashStart;
    protected static boolean gameActive = false;
    public static int menuSelection = 0;
    public static boolean saveLoaded = false;
    public static long lastMusicStart = 0L;
    public static int savedLevel = 0;
    public static MenuCanvas canvas;
    public static int screenWidth;
    public static int screenHeight;
    /**
     * Counts how many leading entries of konamiCode have been pressed in a row; any other key, or
     * a press after the full sequence, sets it back to 0.
     */
    private static short konamiProgress = 0;
    private static int[] konamiCode = new int[]{48, 48, 52, 56, 54, 49, 51};
    /**
     * Ring buffer of the last three key codes, written at keyHistoryIndex.
     */
    private int[] keyHistory = new int[]{0, 0, 0};
    private int keyHistoryIndex = 0;
    public static int currentScreen = 0;
    private static Image currentImage;
    // Per screen: type, title, left label, right label, image, back target, select target, text id, menu list
    private static short[][] screenTable = new short[][]{{0, 9, 23, 7, -1, 7, -1, -1, 0}, {2, 4, -1, 9, -1, 0, -1, 26}, {2, 5, -1, 9, -1, 0, -1, 27}, {2, 11, 21, 22, 0, 0, -1, 28}, {-1, -1, -1, -1, -1, -1, -1, -1}, {-2, -1, -1, -1, -1, -1, -1, -1}, {0, 3, 23, 10, -1, 0, -1, -1, 2}, {2, 7, 21, 22, -1, 0, -1, 7}, {-3, -1, -1, -1, -1, -1, -1}, {-3, 11, -1, -1, -1, -1, -1}, {0, 14, 23, -1, -1, -1, -1, -1, -1}, {0, 33, 23, 24, -1, 0, 0, -1, 3}, {0, 13, 23, 24, -1, 11, 11, -1, 4}, {-4, -1, -1, -1, -1, -1, -1}, {2, 38, 21, 22, -1, 0, -1, -1}, {2, 37, -1, 24, -1, 0, -1, 37}, {-3, 2, 23, 10, -1, 0, -1, -1, 1}};
    /**
     * Each row is a list of pairs: text id to draw, then the screen to open on fire; a type 0
     * screen picks its row by entry 8 of its screenTable row. Filled in by run.
     */
    private static int[][] menuTable = new int[0][];
    /**
     * Number of list rows drawn at once, at most itemCount.
     */
    private static int visibleRows = 0;
    private static int itemCount = 0;
    /**
     * Shared counter: the selected item on list screens, the logo number on the splash screen and
     * the step number on the loader screen.
     */
    public static int cursor = 0;
    /**
     * Index of the item shown in the first visible row; cursor stays between scrollOffset and
     * scrollOffset + visibleRows - 1.
     */
    private static int scrollOffset = 0;
    /**
     * Pairs of text id and target screen for the current list, so item i has text at 2i and target
     * at 2i + 1.
     */
    private static int[] menuItems;
    /**
     * Y of the first list row, computed in setScreen so the rows sit centred.
     */
    private static int listTop = 0;
    private static int titleText = 0;
    private static int leftLabel = 0;
    private static int rightLabel = 0;
    /**
     * Line breaks of textBytes from TextManager.wrapLines, handed to drawScrollText each paint.
     */
    private static short[] textLines;
    private static byte[] textBytes;
    /**
     * Scroll position of the text screen, replaced each paint by what drawScrollText returns.
     */
    public static int textScroll;
    /**
     * Pixel height of the title and label bars and of each list row, which is spaced barHeight + 3
     * apart.
     */
    private static int barHeight = 20;
    /**
     * Raises the number of startLevel steps the loader runs and the divisor of its progress bar.
     */
    protected static int stage = 0;

    /**
     * Empty here; the loader calls it through canvas.
     */
    public void startLevel() {
    }

    public void restart() {
    }

    /**
     * Stores this instance in canvas so the static methods can reach it, then starts the run loop
     * on a new thread.
     */
    public MenuCanvas() {
        canvas = this;
        setFullScreenMode(true);
        (new Thread(this)).start();
    }

    protected void paint(Graphics graphics) {
        // Replays song 0 once 29 seconds have passed since lastMusicStart was set, so the menu
        // music goes on looping.
        if (System.currentTimeMillis() - lastMusicStart > 29000L) {
            if (Options.soundOn) {
                SoundManager.playTrack(0);
            }

            lastMusicStart = System.currentTimeMillis();
        }

        try {
            // The run thread sets started only after its first setScreen, so earlier paints are
            // dropped.
            if (!this.started) {
                return;
            }

            // Type -3 screens only call paintGame and skip key handling and drawScreen, so
            // handleFire never runs while one is current.
            if (screenTable[currentScreen][0] == -3) {
                this.paintGame(graphics);
                return;
            }

            // Loader: cursor counts steps, one per paint, so the progress bar can be drawn between
            // steps.
            if (screenTable[currentScreen][0] == -1) {
                switch (cursor) {
                    case 0:
                        TextManager.loadFont("f");
                        ++cursor;
                        break;
                    case 1:
                        TextManager.loadTexts("t");
                        SpriteRenderer.loadData("ch");
                        ++cursor;
                        break;
                    default:
                        // cursor goes on counting past the font and text steps; once it passes
                        // stage + 1 the loader picks the first real screen.
                        if (cursor <= stage + 1) {
                            canvas.startLevel();
                            ++cursor;
                        } else if (recordExists("qlines.save.opt")) {
                            loadOptions();
                            if (!Options.soundOn) {
                                setScreen(0);
                            } else {
                                setScreen(3);
                            }
                        } else {
                            setScreen(10);
                        }
                }
            } else if (screenTable[currentScreen][0] == -2) {
                // Logos /l0.png and /l1.png each stay splashDelay ms; splashStart is 0 after
                // setScreen, so l0 loads on the first paint. Example: cursor 0 loads l0 and
                // becomes 1; 3 s later l1 loads and cursor is 2; 3 s after that screen 4 opens.
                if (cursor < 2 || System.currentTimeMillis() - splashStart <= splashDelay) {
                    // Screen size is read again each splash paint, so later layout uses the final
                    // canvas size.
                    screenWidth = canvas.getWidth();
                    screenHeight = canvas.getHeight();
                    long now = System.currentTimeMillis();
                    if (now - splashStart > splashDelay) {
                        currentImage = Image.createImage("/l" + cursor + ".png");
                        ++cursor;
                        splashStart = now;
                    }
                } else {
                    setScreen(4);
                }
            } else {
                if (screenTable[currentScreen][0] == 0) {
                    // keysHeld[KEY_UP] is set by 2 or key code 1, which moves the selection up; at
                    // the top it wraps to the last item and scrolls so that it is in view.
                    if (keysHeld[KEY_UP]) {
                        keysHeld[KEY_UP] = false;
                        if (cursor <= scrollOffset) {
                            if (scrollOffset > 0) {
                                --scrollOffset;
                                --cursor;
                            } else {
                                cursor = itemCount - 1;
                                scrollOffset = Math.max(itemCount - visibleRows, 0);
                            }
                        } else {
                            --cursor;
                        }
                    } else if (keysHeld[KEY_DOWN]) {
                        // Down moves within the visible rows, scrolls one row when on the last
                        // visible row, and wraps to the top at the end. Example: 5 items, 3 rows,
                        // scrollOffset 0, cursor 2: 2 is not below 2, scrollOffset 0 is below 2,
                        // so both become 1 and 3.
                        keysHeld[KEY_DOWN] = false;
                        if (cursor < visibleRows + scrollOffset - 1) {
                            if (cursor < itemCount - 1) {
                                ++cursor;
                            } else {
                                cursor = 0;
                            }
                        } else if (scrollOffset < itemCount - visibleRows) {
                            ++scrollOffset;
                            ++cursor;
                        } else {
                            cursor = 0;
                            scrollOffset = 0;
                        }
                    }
                }

                // Runs for every screen type not handled above, so list and text screens both
                // react to fire and back here.
                handleFire();
            }

            drawScreen(graphics);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Builds menuTable first, because setScreen and the loader read it; with MoreGamesOn the list
     * rows gain the pair 6, 18, whose target 18 is the screen number setScreen treats as opening
     * SiteURL.
     */
    public void run() {
        String moreGamesProperty = GameMidlet.instance.getAppProperty("MoreGamesOn");
        boolean moreGamesOn = moreGamesProperty != null && moreGamesProperty.equals("true");
        if (moreGamesOn) {
            menuTable = new int[][]{{2, 16, 3, 6, 5, 2, 4, 1, 6, 18, 7, 7}, {8, 9, 2, 16, 3, 6, 5, 2, 4, 1, 6, 18, 7, 7}, {-2, -1, 14, -1}, {34, 12, 35, 12}, {18, 8, 19, 8, 20, 8}};
        } else {
            menuTable = new int[][]{{2, 16, 3, 6, 5, 2, 4, 1, 7, 7}, {8, 9, 2, 16, 3, 6, 5, 2, 4, 1, 7, 7}, {-2, -1, 14, -1}, {34, 12, 35, 12}, {18, 8, 19, 8, 20, 8}};
        }

        try {
            // Short wait before reading the size, which full-screen mode may still change.
            Thread.sleep(100L);
        } catch (Exception e) {
        }

        screenWidth = this.getWidth();
        screenHeight = this.getHeight();
        setScreen(5);
        this.started = true;

        // Never ends; each pass advances SpriteRenderer.tick once and asks for a repaint.
        while(true) {
            ++SpriteRenderer.tick;
            this.repaint();

            try {
                Thread.sleep(20L);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Clears the flag keyPressed set, but fire clears only for 53 or -5, soft left only for -6 and
     * back only for -7, while keyPressed also accepts positive 5, 6 and 7.
     */
    protected void keyReleased(int keyCode) {
        if (keyCode != 54 && Math.abs(keyCode) != 4) {
            if (keyCode != 52 && Math.abs(keyCode) != 3) {
                if (keyCode != 50 && Math.abs(keyCode) != 1) {
                    if (keyCode != 56 && Math.abs(keyCode) != 2) {
                        if (keyCode == 53 || keyCode == -5) {
                            keysHeld[KEY_FIRE] = false;
                        } else if (keyCode == -6) {
                            keysHeld[KEY_SOFT_LEFT] = false;
                        } else if (keyCode == -7) {
                            keysHeld[KEY_BACK] = false;
                        }
                    } else {
                        keysHeld[KEY_DOWN] = false;
                    }
                } else {
                    keysHeld[KEY_UP] = false;
                }
            } else {
                keysHeld[KEY_LEFT] = false;
            }
        } else {
            keysHeld[KEY_RIGHT] = false;
        }

    }

    protected void keyPressed(int keyCode) {
        keyHistory[keyHistoryIndex] = keyCode;
        // Index cycles 0, 1, 2, 0, so the three slots hold the three latest codes in some order.
        keyHistoryIndex = keyHistoryIndex + 1 < 3 ? keyHistoryIndex + 1 : 0;
        // Three presses of 7 in a row set the level-done flag
        if (keyHistory[0] == 55 && keyHistory[1] == 55 && keyHistory[2] == 55) {
            GameLevel.levelDone = true;
        }

        // A wrong key resets to 0 without being tested as the first entry, so 48 48 48 leaves the
        // count at 0 after the third press.
        if (konamiProgress < konamiCode.length && keyCode == konamiCode[konamiProgress]) {
            ++konamiProgress;
        } else {
            konamiProgress = 0;
        }

        // Digit keys 6, 4, 2, 8 or codes of absolute value 4, 3, 1, 2 map to right, left, up,
        // down; Math.abs lets both signs of a small code match.
        if (keyCode != 54 && Math.abs(keyCode) != 4) {
            if (keyCode != 52 && Math.abs(keyCode) != 3) {
                if (keyCode != 50 && Math.abs(keyCode) != 1) {
                    if (keyCode != 56 && Math.abs(keyCode) != 2) {
                        // These digit keys and # set no flag.
                        if (keyCode != 57 && keyCode != 51 && keyCode != 49 && keyCode != 48 && keyCode != 35 && keyCode != 55) {
                            if (keyCode != 53 && Math.abs(keyCode) != 5) {
                                if (Math.abs(keyCode) == 6) {
                                    keysHeld[KEY_SOFT_LEFT] = true;
                                } else if (Math.abs(keyCode) == 7) {
                                    keysHeld[KEY_BACK] = true;
                                }
                            } else if (currentScreen != 14) {
                                keysHeld[KEY_FIRE] = true;
                            }
                        }
                    } else {
                        keysHeld[KEY_DOWN] = true;
                    }
                } else {
                    keysHeld[KEY_UP] = true;
                }
            } else {
                keysHeld[KEY_LEFT] = true;
            }
        } else {
            keysHeld[KEY_RIGHT] = true;
        }

    }

    /**
     * Order matters: keys are cleared, options are saved when leaving screen 6 or 10 while
     * currentScreen is still the old one, and currentScreen changes only at the end. -1 leaves the
     * screen as it is.
     */
    public static void setScreen(int screen) {
        // Screen 18 opens the site URL and closes the application
        if (screen == 18) {
            if (GameMidlet.instance.getAppProperty("SiteURL") != null) {
                try {
                    GameMidlet.instance.platformRequest(GameMidlet.instance.getAppProperty("SiteURL"));
                } catch (ConnectionNotFoundException e) {
                    e.printStackTrace();
                }
            }

            try {
                GameMidlet.instance.destroyApp(gameActive);
            } catch (MIDletStateChangeException e) {
                e.printStackTrace();
            }
        }

        // Clearing every flag keeps a key that opened this screen from acting on it too.
        for(int i = 0; i < keysHeld.length; ++i) {
            keysHeld[i] = false;
        }

        if (screen == 0) {
            menuSelection = 0;
        }

        if (currentScreen == 6 || currentScreen == 10) {
            saveOptions();
        }

        if (screen != -1) {
            short[] entry = screenTable[screen];
            short type = entry[0];
            // Screen 9 shows text 9 as its title instead of entry 1.
            if (screen == 9) {
                titleText = 9;
            } else {
                titleText = entry[1];
            }

            leftLabel = entry[2];
            rightLabel = entry[3];
            // The image file name is the number in entry 4, so an entry of 0 loads /0.png.
            if (entry[4] != -1) {
                try {
                    currentImage = Image.createImage("/" + entry[4] + ".png");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                currentImage = null;
            }

            switch (type) {
                case -3:
                    // Screens 8 and 16 restart play; any other type -3 screen loads the saved
                    // level and score first unless a game is already active.
                    if (screen == 8 || screen == 16) {
                        canvas.restart();
                        break;
                    }

                    // The saved game is loaded only when gameActive is false.
                    if (!gameActive) {
                        loadSaveState();
                    }
                    break;
                case -2:
                    cursor = 0;
                    splashStart = 0L;
                    break;
                // The loader starts at step 0 with the splash picture as its image.
                case -1:
                    cursor = 0;

                    try {
                        currentImage = Image.createImage("/splash.png");
                        break;
                    } catch (Exception e) {
                        e.printStackTrace();
                        break;
                    }
                case 0:
                    // The list starts below the title bar and below the screen's image when it has
                    // one.
                    listTop = barHeight;
                    if (currentImage != null) {
                        listTop += currentImage.getHeight();
                    }
                    cursor = 0;
                    scrollOffset = 0;

                    // With no menuTable row, the list holds one item per language, with both
                    // halves of each pair set to -10 minus the language index: 2 languages give
                    // -10, -10, -11, -11.
                    if (entry[8] == -1) {
                        menuItems = new int[TextManager.languageCount() << 1];

                        for(int i = 0; i < menuItems.length; ++i) {
                            menuItems[i] = -10 - (i / 2);
                        }
                    } else {
                        menuItems = menuTable[entry[8]];
                        // A saved game or gameActive switches the main menu to the next menuTable
                        // row, which starts with an extra pair ahead of the standard entries.
                        if ((recordExists("qlines.save") || gameActive) && screen == 0) {
                            menuItems = menuTable[entry[8] + 1];
                        }
                    }

                    // The list shows at most as many rows as fit between the bars, each row being
                    // barHeight plus 3 pixels. With a height of 320, barHeight 20 and listTop 20:
                    // (320 - 20 - 20) / 23 = 12 rows.
                    itemCount = menuItems.length / 2;
                    visibleRows = Math.min(itemCount, (screenHeight - barHeight - listTop) / (barHeight + 3));
                    // Centres the rows on the area from listTop to the bottom. With 320 height,
                    // listTop 20 and 5 rows: 160 + 10 - 115 / 2 = 113.
                    listTop = screenHeight / 2 + listTop / 2 - visibleRows * (barHeight + 3) / 2;
                    break;
                case 2:
                    // Type 2 text comes from entry 7 in the current language and is wrapped to the
                    // screen width at the end.
                    textBytes = TextManager.getText(entry[7], TextManager.language);
                    if (screen == 14) {
                        // Screen 14 adds text 41 with GameLevel.score and text 42 with totalScore,
                        // each piece joined with the separator value TextManager.append takes.
                        textBytes = TextManager.append(TextManager.append(TextManager.append(TextManager.append(textBytes, TextManager.getText(41, TextManager.language), (byte)-1), TextManager.toBytes(String.valueOf(GameLevel.score)), (byte)-1), TextManager.getText(42, TextManager.language), (byte)-2), TextManager.toBytes(String.valueOf(GameLevel.totalScore)), (byte)-1);
                        // The level after savedLevel is looked up, so LevelData.modes and nameIds
                        // need at least savedLevel + 2 entries.
                        if (LevelData.modes[savedLevel + 1] == 2 || LevelData.modes[savedLevel + 1] == 2) {
                            textBytes = TextManager.append(TextManager.append(textBytes, TextManager.toBytes(""), (byte)-2), TextManager.getText(43, TextManager.language), (byte)-2);
                        }

                        // The level number shown is savedLevel + 2, one above the index savedLevel
                        // + 1 whose name id is shown in brackets; the result is then written by
                        // saveProgress.
                        textBytes = TextManager.append(TextManager.append(TextManager.append(TextManager.append(TextManager.append(TextManager.append(TextManager.append(textBytes, TextManager.toBytes(""), (byte)-2), TextManager.getText(44, TextManager.language), (byte)-2), TextManager.toBytes(String.valueOf(savedLevel + 2)), (byte)-1), TextManager.toBytes("("), (byte)-2), TextManager.getText(LevelData.nameIds[savedLevel + 1], TextManager.language), (byte)-1), TextManager.toBytes(")"), (byte)-1), TextManager.getText(8, TextManager.language), (byte)-2);
                        saveProgress();
                    }

                    // Screen 15 adds the same score lines as screen 14, without saving.
                    if (screen == 15) {
                        textBytes = TextManager.append(TextManager.append(TextManager.append(TextManager.append(textBytes, TextManager.getText(41, TextManager.language), (byte)-2), TextManager.toBytes(String.valueOf(GameLevel.score)), (byte)-1), TextManager.getText(42, TextManager.language), (byte)-2), TextManager.toBytes(String.valueOf(GameLevel.totalScore)), (byte)-1);
                    }

                    textLines = TextManager.wrapLines(textBytes, 0, textBytes.length, screenWidth);
            }

            // Set last so drawScreen and handleFire see the new screen only once its fields are
            // ready.
            currentScreen = screen;
        }
    }

    /**
     * Draws the black background, the title bar when titleText is not -1, the bottom bar with any
     * labels and the image for types 0 and up, then the part for the screen type.
     */
    private static void drawScreen(Graphics graphics) {
        graphics.setClip(0, 0, screenWidth, screenHeight);
        graphics.setColor(0);
        graphics.fillRect(0, 0, screenWidth, screenHeight);
        int bar = barHeight;
        if (titleText != -1) {
            graphics.setClip(0, 0, screenWidth, bar);
            graphics.setColor(0x524E31);
            graphics.fillRect(0, 0, screenWidth, bar);
            graphics.setColor(0x524E31);
            graphics.drawRect(0, 0, screenWidth - 1, bar - 1);
            TextManager.drawText(graphics, titleText, screenWidth / 2, 0, 1);
        }
        int left = leftLabel;
        int right = rightLabel;
        graphics.setClip(0, screenHeight - bar, screenWidth, screenHeight);
        graphics.setColor(0);
        graphics.fillRect(0, screenHeight - bar, screenWidth, screenHeight);
        graphics.setColor(0);
        graphics.drawRect(0, screenHeight - bar, screenWidth - 1, screenHeight - 1);
        if (left != -1) {
            TextManager.drawText(graphics, left, 0, screenHeight, 8);
        }

        if (right != -1) {
            TextManager.drawText(graphics, right, screenWidth, screenHeight, 10);
        }
        // Types -2 and -1 draw their own image in their own case below.
        if (currentImage != null && screenTable[currentScreen][0] >= 0) {
            graphics.setClip(0, 0, screenWidth, screenHeight);
            graphics.drawImage(currentImage, screenWidth / 2, bar + 2, Graphics.TOP | Graphics.HCENTER);
        }

        switch (screenTable[currentScreen][0]) {
            case -2:
                graphics.setClip(0, 0, screenWidth, screenHeight);
                graphics.setColor(0xFFFFFF);
                graphics.fillRect(0, 0, screenWidth, screenHeight);
                graphics.drawImage(currentImage, screenWidth / 2, screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
                break;
            case -1:
                // The bar grows with the loader step: with stage 0 the divisor is 2, so cursor 1
                // fills half the width; with stage 1 cursor 3 fills it all.
                graphics.setColor(0xFFFFFF);
                graphics.setClip(0, 0, screenWidth, screenHeight);
                graphics.fillRect(0, screenHeight - barHeight, screenWidth, barHeight);
                graphics.drawImage(currentImage, 0, 0, Graphics.TOP | Graphics.LEFT);
                graphics.setColor(0x3D1616);
                // Loading progress bar
                graphics.fillRect(0, screenHeight - barHeight, screenWidth * cursor / (stage + 2), barHeight);
                break;
            case 0:
                if (currentScreen == 10) {
                    TextManager.drawBytes(graphics, TextManager.toBytes("^"), screenWidth / 2 - 5, 25, 0);
                }

                // Only rows scrollOffset to scrollOffset + visibleRows - 1 are drawn, so the
                // selected one is the row where row + scrollOffset equals cursor.
                for(int row = 0; row < visibleRows; ++row) {
                    int x = screenWidth / 20;
                    int y = listTop + row * (bar + 3);
                    boolean selected = row + scrollOffset == cursor;
                    int width = screenWidth * 9 / 10;
                    // Shift binds after addition, so the index is 2 * (row + scrollOffset), the
                    // text half of the pair.
                    int textId = menuItems[row + scrollOffset << 1];
                    graphics.setClip(x, y, width, bar);
                    graphics.setColor(selected ? 0xCDB175 : 0x524E31);
                    graphics.fillRect(x, y, width, bar);
                    graphics.setColor(selected ? 0xFFCCCC : 0x2B2818);
                    graphics.drawRect(x, y, width - 1, bar - 1);
                    TextManager.drawText(graphics, textId, x + width / 2, y + bar / 2, 5);
                }

                if (currentScreen == 10) {
                    TextManager.drawBytes(graphics, TextManager.toBytes("~"), screenWidth / 2 - 5, screenHeight - 25, 0);
                }
                break;
            case 2:
                // Text is clipped to the area between the two bars.
                textScroll = TextManager.drawScrollText(graphics, textBytes, textLines, textScroll, new int[]{0, bar, screenWidth, screenHeight - bar}, 5);
                // On screens under 176 pixels high, screen 14 draws the ^ and ~ marks above and
                // below its text.
                if (currentScreen == 14 && screenHeight < 176) {
                    TextManager.drawBytes(graphics, TextManager.toBytes("^"), screenWidth / 2 - 5, 20, 0);
                }

                if (currentScreen == 14 && screenHeight < 176) {
                    TextManager.drawBytes(graphics, TextManager.toBytes("~"), screenWidth / 2 - 5, screenHeight - 25, 0);
                }
        }

    }

    /**
     * Consumes the back, soft left and fire flags once per paint; back goes to screen column 5,
     * fire or soft left goes to the selected list pair's target or screen column 6, with screens
     * 3, 6, 7, 10 and 14 handled first.
     */
    private static void handleFire() {
        // On screen 3 back means sound off and on to the main menu; on others back opens the
        // screen's back target.
        if (keysHeld[KEY_BACK]) {
            if (currentScreen == 3) {
                Options.soundOn = false;
                SoundManager.stopPlayback();
                setScreen(0);
            } else {
                keysHeld[KEY_BACK] = false;
                setScreen(screenTable[currentScreen][5]);
            }
        } else if (keysHeld[KEY_SOFT_LEFT] || keysHeld[KEY_FIRE]) {
            keysHeld[KEY_FIRE] = false;
            keysHeld[KEY_SOFT_LEFT] = false;
            if (currentScreen == 3) {
                Options.soundOn = true;
                SoundManager.playTrack(0);
                lastMusicStart = System.currentTimeMillis();
                setScreen(0);
            } else if (currentScreen == 10) {
                System.out.println("item " + cursor);
                TextManager.language = cursor;
                if (recordExists("qlines.save.opt")) {
                    setScreen(0);
                } else {
                    setScreen(3);
                }
            } else if (currentScreen == 6) {
                if (cursor == 0) {
                    Options.soundOn = !Options.soundOn;
                    if (Options.soundOn) {
                        SoundManager.playTrack(0);
                        lastMusicStart = System.currentTimeMillis();
                    } else {
                        SoundManager.stopPlayback();
                    }
                } else {
                    setScreen(10);
                }

                saveOptions();
            } else if (currentScreen == 7) {
                try {
                    GameMidlet.instance.destroyApp(true);
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // After setScreen(8) currentScreen is 8, whose select target is -1 and type is -3,
                // so the setScreen below changes nothing.
                if (currentScreen == 14) {
                    setScreen(8);
                }
                int target = screenTable[currentScreen][6];
                if (screenTable[currentScreen][0] == 0) {
                    target = menuItems[(cursor << 1) + 1];
                }

                setScreen(target);
            }
        }
    }

    public void paintGame(Graphics graphics) {
    }

    /**
     * Sets stage to 1 whatever count is, which adds one startLevel step to the loader.
     */
    public static void markStageReady(int count) {
        stage = 1;
    }

    /**
     * Reads the two ints in the order saveProgress writes them; if openRecord returned null, the
     * first read throws and the catch leaves all values as they were.
     */
    private static void loadSaveState() {
        DataInputStream input = openRecord("qlines.save");

        try {
            savedLevel = input.readInt();
            saveLoaded = true;
            GameLevel.totalScore = input.readInt();
            input.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Record layout: savedLevel then GameLevel.totalScore, 8 bytes in all.
     */
    private static void saveProgress() {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream output = new DataOutputStream(bytes);

        // DataOutputStream passes each byte straight to the array stream, so writeRecord sees the
        // whole record before close.
        try {
            output.writeInt(savedLevel);
            output.writeInt(GameLevel.totalScore);
            writeRecord(bytes, "qlines.save");
            output.close();
            bytes.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Layout of three bytes: sound flag, vibration flag, language; the read order must match
     * saveOptions.
     */
    private static void loadOptions() {
        DataInputStream input = openRecord("qlines.save.opt");

        try {
            Options.soundOn = input.readBoolean();
            Options.vibrationEnabled = input.readBoolean();
            TextManager.language = input.readByte();
            input.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private static void saveOptions() {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream output = new DataOutputStream(bytes);

        try {
            output.writeBoolean(Options.soundOn);
            output.writeBoolean(Options.vibrationEnabled);
            output.writeByte(TextManager.language);
            writeRecord(bytes, "qlines.save.opt");
            output.close();
            bytes.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Copies record 1 into memory and closes the store before returning a stream over the copy;
     * any failure, such as a missing store, gives null.
     */
    private static final DataInputStream openRecord(String name) {
        try {
            RecordStore store = RecordStore.openRecordStore(name, false);
            byte[] record = store.getRecord(1);
            store.closeRecordStore();
            return new DataInputStream(new ByteArrayInputStream(record));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Opening without create succeeds only when the store exists; it is closed again right away.
     */
    private static boolean recordExists(String name) {
        try {
            RecordStore.openRecordStore(name, false).closeRecordStore();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Creates the store if needed and returns true once it is closed; any failure from opening,
     * adding or closing returns false.
     */
    private static boolean writeRecord(ByteArrayOutputStream data, String name) {
        boolean written = false;

        try {
            RecordStore store = RecordStore.openRecordStore(name, true);

            // A new store has no record 1 for setRecord to replace, so addRecord adds it; in a new
            // store the first added record gets id 1, which openRecord reads.
            try {
                store.setRecord(1, data.toByteArray(), 0, data.size());
            } catch (Exception e) {
                store.addRecord(data.toByteArray(), 0, data.size());
                e.printStackTrace();
            }

            store.closeRecordStore();
            written = true;
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return written;
        }
    }

    /**
     * True only when the midlet's class loader returns a stream for path; the stream is closed at
     * once.
     */
    public static boolean resourceExists(String path) {
        boolean exists = false;

        try {
            InputStream stream = GameMidlet.instance.getClass().getResourceAsStream(path);
            if (stream != null) {
                exists = true;
                stream.close();
            }
        } catch (Exception e) {
            exists = false;
        }

        return exists;
    }

    /**
     * Going to the background stops the sound and returns to the main menu, once the logos and the
     * loader are over.
     */
    protected void hideNotify() {
        super.hideNotify();
        SoundManager.stopPlayback();
        if (screenTable[currentScreen][0] != -2 && screenTable[currentScreen][0] != -1) {
            setScreen(0);
        }
    }

    /**
     * Restarts track 0 when sound is on; lastMusicStart is left as it was, so paint's 29 second
     * timer is not reset.
     */
    protected void showNotify() {
        if (Options.soundOn) {
            SoundManager.playTrack(0);
        }

    }
}
