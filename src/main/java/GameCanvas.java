/*
 * Runs one frame of gameplay on top of the menu canvas. It keeps the music looping, builds a
 * GameLevel when screen 17 is entered, renders it and feeds held keys into the player Actor.
 * Levels whose LevelData.modes entry is 0 or 1 also get enemy strikes, jumping, camera scrolling
 * that follows the player's velocity, and collision checks. Other modes only get sideways pushes
 * and hazard checks. The level must already be built by the screen-17 path, startLevel or restart
 * before paintGame runs.
 */
import javax.microedition.lcdui.Graphics;

public final class GameCanvas extends MenuCanvas {
    private GameLevel level;

    public GameCanvas() {
        this.level = null;
        markStageReady(1);
        SoundManager.loadTracks();
    }

    public final void paintGame(Graphics g) {
        // Replays song 0 once 29 seconds have passed since lastMusicStart, as the menu does, so the
        // music goes on looping during play too.
        if (System.currentTimeMillis() - lastMusicStart > 29000) {
            if (Options.soundOn) {
                SoundManager.playTrack(0);
            }
            lastMusicStart = System.currentTimeMillis();
        }

        if (currentScreen == 17) {
            GameLevel.setTheme(stage + 1);
        }

        // menuSelection 0 acts as a one-shot flag: setting it to 1 keeps the level from being
        // rebuilt on the next frame.
        if (currentScreen == 17 && menuSelection == 0) {
            menuSelection = 1;
            this.level = null;
            this.level = new GameLevel(0);
        }

        this.level.render(g);
        if (LevelData.modes[GameLevel.levelIndex] == 0 || LevelData.modes[GameLevel.levelIndex] == 1) {
            // Refreshed every frame so Actor's right-wall check follows the level's current padded
            // width.
            this.level.player.setRightLimit(this.level.getOffsetX(), this.level.getOffsetY(), this.level.getPaddedWidth());
            if (keysHeld[KEY_RIGHT]) {
                this.level.player.pushRight();
            }

            if (keysHeld[KEY_LEFT]) {
                this.level.player.pushLeft();
            }

            if (keysHeld[KEY_BACK]) {
                setScreen(0);
            }

            for (int i = 0; i < this.level.getMaxItems(); ++i) {
                // Both branches call the same flash, one for airborne enemies and one for
                // grounded ones. Any visible enemy in state -1 is struck while fire is held.
                if (keysHeld[KEY_FIRE] && this.level.items[i] != null && this.level.items[i].getType() == -1
                        && this.level.items[i].isVisible() && this.level.items[i].isFlashed()) {
                    this.level.items[i].flash();
                }

                if (keysHeld[KEY_FIRE] && this.level.items[i] != null && this.level.items[i].getType() == -1
                        && this.level.items[i].isVisible() && !this.level.items[i].isFlashed()) {
                    this.level.items[i].flash();
                }
            }

            if (keysHeld[KEY_FIRE] && this.level.isOnGround()) {
                this.level.requestJump();
            }

            // scroll horizontally while the player pushes against the screen edge
            if (this.level.player.getVelocityX() > 0) {
                // The offset moves opposite to the player's velocity. Going right, this happens
                // only while the level still reaches more than 3 pixels past the right screen
                // edge; going left, only while the offset is below -3.
                if (this.level.getPaddedWidth() + this.level.getOffsetX() - 3 > MenuCanvas.screenWidth) {
                    this.level.setOffsetX(this.level.getOffsetX() - this.level.player.getVelocityX());
                }
            } else if (this.level.player.getVelocityX() < 0 && this.level.getOffsetX() < -3) {
                this.level.setOffsetX(this.level.getOffsetX() - this.level.player.getVelocityX());
            }

            // Rising raises offsetY up to the board height. Falling lowers it while offsetY is
            // above 1 and the player's height, -y, is still below the board height minus half the
            // screen.
            if (this.level.player.getVelocityY() > 0) {
                if (this.level.getOffsetY() < this.level.getBoardHeight()) {
                    this.level.setOffsetY(this.level.getOffsetY() + this.level.player.getVelocityY());
                }
            } else if (this.level.player.getVelocityY() < 0 && this.level.getOffsetY() > 1
                    && -1 * this.level.player.getY() < this.level.getBoardHeight() - MenuCanvas.screenHeight / 2) {
                this.level.setOffsetY(this.level.getOffsetY() + this.level.player.getVelocityY());
            }

            this.level.checkPlayerCollisions();
            // Returning here skips the handling for other level modes below.
            return;
        }

        if (keysHeld[KEY_RIGHT]) {
            this.level.player.pushRight();
        }

        if (keysHeld[KEY_LEFT]) {
            this.level.player.pushLeft();
        }

        this.level.checkHazardHits();
        if (keysHeld[KEY_BACK]) {
            setScreen(0);
        }

    }

    /**
     * Scores are reset and the level rebuilt only on stage 1, and not while currentScreen is 14.
     * Every other case just marks the game active.
     */
    public final void restart() {
        gameActive = true;
        if (stage == 1) {
            if (currentScreen != 14) {
                GameLevel.score = 0;
                GameLevel.totalScore = 0;
                this.level = null;
                this.level = new GameLevel(0);
            }
        }
    }

    public final void startLevel() {
        this.level = new GameLevel(0);
    }
}
