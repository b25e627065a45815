import javax.microedition.lcdui.Graphics;

/**
 * Screen that drives one level per frame: paint both renders and applies input, so game logic runs
 * at the repaint rate.
 */
public final class GameCanvas extends BaseCanvas {
    private Level level;

    public GameCanvas() {
        this.level = null;
        setScreen(-1);
        SaveData.load();
    }

    public final void paint(Graphics g) {
        // Autosave at most once every 29 seconds of wall time. The timestamp resets even when
        // saving is switched off, so the check does not fire again on every frame.
        if (System.currentTimeMillis() - lastTick > 29000) {
            if (Options.compactIcons) {
                SaveData.save(0);
            }
            lastTick = System.currentTimeMillis();
        }

        // Stage loading runs on every frame while screen 17 is shown, not just once.
        if (currentScreen == 17) {
            Level.loadStage(stage + 1);
        }

        // menuSelection serves as a one-shot latch here, so the level is rebuilt only on the first
        // frame of screen 17.
        if (currentScreen == 17 && menuSelection == 0) {
            menuSelection = 1;
            this.level = null;
            this.level = new Level(0);
        }

        this.level.render(g);
        // Modes 0 and 1 scroll the camera to follow the player. Every other mode only moves the
        // player and lets the level update itself.
        if (Settings.modes[Level.currentMode] == 0 || Settings.modes[Level.currentMode] == 1) {
            this.level.player.setFloorY(this.level.getScrollX(), this.level.getScrollY(), this.level.getFloorY());
            if (keyDown[KEY_RIGHT]) {
                this.level.player.moveRight();
            }

            if (keyDown[KEY_LEFT]) {
                this.level.player.moveLeft();
            }

            if (keyDown[KEY_MENU]) {
                changeScreen(0);
            }

            for (int i = 0; i < this.level.getEnemyCount(); ++i) {
                // Both branches call the same strike, one for airborne enemies and one for
                // grounded ones. Any visible enemy in state -1 is struck while fire is held.
                if (keyDown[KEY_FIRE] && this.level.enemies[i] != null && this.level.enemies[i].getState() == -1
                        && this.level.enemies[i].isVisible() && this.level.enemies[i].isAirborne()) {
                    this.level.enemies[i].strike();
                }

                if (keyDown[KEY_FIRE] && this.level.enemies[i] != null && this.level.enemies[i].getState() == -1
                        && this.level.enemies[i].isVisible() && !this.level.enemies[i].isAirborne()) {
                    this.level.enemies[i].strike();
                }
            }

            if (keyDown[KEY_FIRE] && this.level.canFire()) {
                this.level.fire();
            }

            // scroll horizontally while the player pushes against the screen edge
            if (this.level.player.getVelocityX() > 0) {
                // Scroll opposite to the player's speed, and only while the right edge of the
                // world is still past the screen edge.
                if (this.level.getFloorY() + this.level.getScrollX() - 3 > BaseCanvas.screenWidth) {
                    this.level.setScrollX(this.level.getScrollX() - this.level.player.getVelocityX());
                }
            } else if (this.level.player.getVelocityX() < 0 && this.level.getScrollX() < -3) {
                this.level.setScrollX(this.level.getScrollX() - this.level.player.getVelocityX());
            }

            if (this.level.player.getVelocityY() > 0) {
                if (this.level.getScrollY() < this.level.getMaxScrollY()) {
                    this.level.setScrollY(this.level.getScrollY() + this.level.player.getVelocityY());
                }
            } else if (this.level.player.getVelocityY() < 0 && this.level.getScrollY() > 1
                    && -1 * this.level.player.getY() < this.level.getMaxScrollY() - BaseCanvas.screenHeight / 2) {
                this.level.setScrollY(this.level.getScrollY() + this.level.player.getVelocityY());
            }

            this.level.updateCamera();
            return;
        }

        if (keyDown[KEY_RIGHT]) {
            this.level.player.moveRight();
        }

        if (keyDown[KEY_LEFT]) {
            this.level.player.moveLeft();
        }

        this.level.update();
        if (keyDown[KEY_MENU]) {
            changeScreen(0);
        }

    }

    public final void restart() {
        dirty = true;
        if (stage == 1) {
            // A restart is ignored outside stage 1 and while screen 14 is showing. Counters are
            // cleared before the new level is built.
            if (currentScreen != 14) {
                Level.coinsCollected = 0;
                Level.deathCount = 0;
                this.level = null;
                this.level = new Level(0);
            }
        }
    }

    public final void startLevel() {
        this.level = new Level(0);
    }
}
