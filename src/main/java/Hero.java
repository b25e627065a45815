/*
 * Draws the player character each frame and, in the same call, moves it, animates it and fires.
 * Movement is not added up step by step: drawHero derives posX from centerX, moveStartTime and the
 * level speed, so each walk starts from whatever those two hold. Firing depends on the recharge
 * window: once rechargeTime has passed since rechargeStartTime it launches rockets, otherwise
 * fireballs plus a vertical recharge gauge. drawChargeBar separately renders Hero.charge, which
 * ProjectileManager lowers on hits. loadFrames must run before drawing because walkFrames is read
 * without checks.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Hero {

    /**
     * Four walking frames; index 0 also serves as the standing pose and sizes the hit boxes in
     * ProjectileManager.
     */
    public static Image[] walkFrames; // tablica klatek postaci

    // czasy
    private static long lastFrameTime = 0;
    private static long lastAttackTime = 0;
    private static long lastUpdateTime = 0;
    public static long moveStartTime = 0;

    // pozycja i ruch
    public static int centerX = LevelState.screenWidth >> 1;
    public static boolean movingRight = false;
    public static boolean movingLeft = false;
    public static int posX;

    // ładowanie paska
    public static boolean charged = false;
    /**
     * Read by drawChargeBar as a percentage of the screen width; projectile hits subtract from it.
     */
    public static int charge;

    // chwilowe
    private static int recoverDelay;
    private static int frameDuration;

    // stan gry
    public static boolean ready = false;
    public static boolean paused = false;

    // czasy recharge
    public static long rechargeStartTime = 0;
    /**
     * Length in milliseconds of the fireball phase; rockets fire once this much time has passed
     * since rechargeStartTime.
     */
    public static int rechargeTime = 5000;

    // ładowanie klatek
    public static void loadFrames() {
        walkFrames = new Image[4];
        for (int i = 0; i < 4; i++) {
            try {
                walkFrames[i] =
                        Image.createImage("/-/hero_walk_" + (i + 1) + ".png");
            } catch (Exception e) {
                // A frame that fails to load leaves its slot null after the trace is printed.
                e.printStackTrace();
            }
        }
    }

    // rysowanie bohatera
    public static void drawHero(Graphics g) {

        recoverDelay = 2000;
        // frameDuration is one four-frame walk cycle: up to 250 ms frame 0, up to 500 frame 1, up
        // to 750 frame 2, up to 1000 frame 3; past that the cycle restarts from now and frameIndex
        // stays 0 for that call.
        frameDuration = 1000;
        int frameIndex = 0;

        // ruch w lewo
        if (movingLeft && !movingRight) {
            // Position is recomputed from centerX plus elapsed time since moveStartTime, not
            // accumulated; e.g. speed 40 after 500 ms gives centerX - 20, clamped to Enemies.leftLimit.
            if ((centerX - (int)((System.currentTimeMillis() -
                    moveStartTime) * GameTuning.heroSpeeds[LevelState
                    .level] / 1000)) >= Enemies.leftLimit) {
                posX = centerX - (int)((System.currentTimeMillis() -
                        moveStartTime) * GameTuning.heroSpeeds[LevelState
                        .level] / 1000);
            } else {
                posX = Enemies.leftLimit;
            }
        // ruch w prawo
        } else if (movingRight && !movingLeft) {
            if ((centerX + (int)((System.currentTimeMillis() -
                    moveStartTime) * GameTuning.heroSpeeds[LevelState
                    .level] / 1000)) <= Enemies.rightLimit) {
                posX = centerX + (int)((System.currentTimeMillis() -
                        moveStartTime) * GameTuning.heroSpeeds[LevelState
                        .level] / 1000);
            } else {
                posX = Enemies.rightLimit;
            }
        }

        // animacja klatek
        if ((System.currentTimeMillis() - lastFrameTime) <=
                (frameDuration >> 2)) {
            frameIndex = 0;
        } else if ((System.currentTimeMillis() - lastFrameTime) <=
                (frameDuration >> 1)) {
            frameIndex = 1;
        } else if ((System.currentTimeMillis() - lastFrameTime) <=
                (3 * (frameDuration >> 2))) {
            frameIndex = 2;
        } else if ((System.currentTimeMillis() - lastFrameTime) <=
                frameDuration) {
            frameIndex = 3;
        } else lastFrameTime = System.currentTimeMillis();

        // rysowanie klatki lub stójki
        g.setClip(0, 0,
                LevelState.screenWidth, LevelState.screenHeight);
        // Walking draws the current frame bottom-centred three pixels above groundY; the extra
        // one-pixel step is skipped within half a frame width of the screen edge.
        if (movingLeft && !movingRight) {
            if (posX > (walkFrames[frameIndex].getWidth() >> 1)) posX--;
            g.drawImage(walkFrames[frameIndex], posX,
                    (LevelState.groundY - 3), Graphics.HCENTER | Graphics.BOTTOM);
        } else if (movingRight && !movingLeft) {
            if (posX < LevelState.screenWidth -
                    (walkFrames[frameIndex].getWidth() >> 1)) posX++;
            g.drawImage(walkFrames[frameIndex], posX,
                    (LevelState.groundY - 3), Graphics.HCENTER | Graphics.BOTTOM);
        } else {
            // Standing always shows frame 0, whatever frameIndex was computed.
            g.drawImage(walkFrames[0], posX, (LevelState.groundY - 3),
                    Graphics.HCENTER | Graphics.BOTTOM);
        }

        // strzelanie
        if (System.currentTimeMillis() - rechargeStartTime >=
                rechargeTime && !paused) {
            // In the rocket phase a rocket goes out only after more than 250 ms (a quarter of
            // frameDuration), five pixels right of the hero centre.
            if (System.currentTimeMillis() - lastAttackTime >
                    (frameDuration >> 2)) {
                Rockets.spawn(posX + 5);
                lastAttackTime = System.currentTimeMillis();
            }
        } else {
            // During recharge fireballs go out more often, after more than 62 ms (1000 >> 4), from
            // the hero's top measured from the screen bottom, aimed straight up at (posX, 0).
            if (System.currentTimeMillis() - lastAttackTime >
                    (frameDuration >> 4)) {
                int ballY =
                        LevelState.screenHeight -
                                walkFrames[ frameIndex ].getHeight();
                FireballManager.spawnFireball(posX, ballY, posX, 0);
                lastAttackTime = System.currentTimeMillis();
            }

            // pasek ładowania
            g.setColor(0x000000);
            // Gauge frame: a 4-pixel black strip over the bottom quarter at the left edge, raised
            // 5 pixels.
            g.fillRect(1,
                    LevelState.screenHeight * 3 / 4 -
                            5, 4, LevelState.screenHeight / 4);
            g.setColor(0xFFBF00);
            // While paused the gauge is drawn full instead of being derived from elapsed time.
            if (paused) {
                g.fillRect(2, LevelState.screenHeight * 3 /
                        4 - 4, 2, LevelState.screenHeight / 4 - 2);
            } else {
                // The amber fill shrinks from the top as recharge advances: with screenHeight 320
                // the inner height is 78, so after 2500 of 5000 ms the top moves down 39 and the
                // height is 39.
                g.fillRect(2, LevelState.screenHeight * 3 / 4 - 4
                                + (int) (System.currentTimeMillis() -
                                rechargeStartTime) * (LevelState.screenHeight / 4 - 2) /
                                rechargeTime,
                        2, LevelState.screenHeight / 4 - 2
                                - (int) (System.currentTimeMillis() -
                                rechargeStartTime) * (LevelState.screenHeight / 4 - 2) /
                                rechargeTime);
            }
        }
    }

    // rysowanie paska ładowania
    public static void drawChargeBar(Graphics g) {

        // A charged state forces charge to 100, so the bar fills the width and is drawn amber
        // below.
        if (charged) charge = 100;
        // Clipping to the bottom three rows keeps the bar off the rest of the screen.
        g.setClip(0, LevelState.screenHeight - 3,
                LevelState.screenWidth,3);
        g.setColor(0x000000);
        g.fillRect(0, LevelState.screenHeight - 3,
                LevelState.screenWidth, 3);

        // Above 60 is green, 31 to 60 yellow, 30 or less red; e.g. charge 45 on a 240-pixel screen
        // gives a yellow bar 108 pixels wide.
        if (charge > 60) g.setColor(0x00FF00); // zielony
        else if (charge <= 60 && charge > 30)
            g.setColor(0xFFFF00); // żółty
        else g.setColor(0xFF0000); // czerwony
        if (charged) g.setColor(0xFFBF00); // bursztynowy
        g.fillRect(0, LevelState.screenHeight - 2,
                LevelState.screenWidth * charge / 100, 2);
    }
}
