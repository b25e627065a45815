/*
 * Models one placed level object and draws it each frame from its sprite ids, position, facing and
 * mode. paint is the per-frame step: it counts down hitTimer and altTimer and clears a flash that
 * has no touch. In mode 0 it then draws a fixed sub-sprite; in mode 1 it draws either the
 * animation or the alternate frame. Sprite 24 in mode 1 also moves itself back and forth over a
 * rail. updateTouch sets the touched flag and overlay that the mode 1 draw adds, and hit brings
 * the main animation back for 20 paints.
 */
import javax.microedition.lcdui.Graphics;

public final class GameObject {
    private int spriteId;
    private int altSprite;
    /**
     * Overlay drawn while touched: 168 facing right, 169 facing left; it keeps its last value
     * while untouched.
     */
    private int touchSprite = 0;
    private boolean flashed = false;
    private boolean touched = false;
    /**
     * Counted down by one per paint until it reaches zero; callers set it.
     */
    public int hitTimer = 0;

    private int posX;
    private int posY;
    /**
     * The construction y; setPosition leaves it alone, so getStartY still returns it.
     */
    private int baseY = 0;

    private int variant;
    /**
     * 0 draws a sub-sprite, 1 the animation path; any other value draws nothing.
     */
    private int mode = 0;

    /**
     * In mode 1 picks the animation over the alternate frame; starts false when altSprite is set.
     */
    private boolean showMain = true;

    private boolean facingLeft;

    /**
     * Next x for the patrolling sprite 24, starting at 60.
     */
    private int patrolX = 60;
    private int patrolDir = 1;

    /**
     * Paints left before the alternate frame returns in mode 1.
     */
    private int altTimer = 0;

    private int speed = 2;

    public final int getSpeed() {
        return speed;
    }

    public final void hit() {
        this.showMain = true;
        // In mode 1 the animation then shows for 20 paints before altSprite takes over again.
        this.altTimer = 20;
    }

    public final boolean isTouched() {
        return touched;
    }

    public final boolean isFlashed() {
        return flashed;
    }

    public final void flash() {
        // paint clears the flag at once unless the object is touched.
        this.flashed = true;
    }

    public final void updateTouch(int cameraX, int cameraY, int touchY) {
        // Facing right only needs cameraX - touchY below posX + 50, facing left above posX - 50;
        // cameraY must lie strictly between posY - 20 and posY + 100. With posX 100, posY 200,
        // cameraX - touchY 140 and cameraY 250, a right-facing object is touched.
        this.touched = (!facingLeft && cameraX - touchY < this.posX + 50 && cameraY < this.posY + 100 && cameraY > this.posY - 20)
                || (facingLeft && cameraX - touchY > this.posX - 50 && cameraY < this.posY + 100 && cameraY > this.posY - 20);

        if (this.touched) {
            if (!facingLeft) {
                this.touchSprite = 168;
            }
            if (facingLeft) {
                this.touchSprite = 169;
            }
        }
    }

    public final int getId() {
        return this.spriteId;
    }

    public final void setId(int spriteId) {
        this.spriteId = spriteId;
    }

    public final boolean isFlipped() {
        return this.facingLeft;
    }

    public final boolean isVisible() {
        return this.variant != 0;
    }

    public final int getType() {
        return this.variant;
    }

    public GameObject(int spriteId, int posX, int posY, int variant, int mode, int altSprite, boolean facingLeft) {
        this.spriteId = spriteId;
        this.posX = posX;
        this.posY = posY;
        this.baseY = posY;
        this.variant = variant;
        this.mode = mode;
        this.altSprite = altSprite;
        // An object with an alternate sprite starts on it; hit switches to the main view.
        if (this.altSprite != 0) {
            this.showMain = false;
        }
        this.facingLeft = facingLeft;
    }

    public final int getX() {
        return this.posX;
    }

    public final int getY() {
        return this.posY;
    }

    public final int getStartY() {
        return this.baseY;
    }

    public final void setPosition(int x, int y) {
        this.posX = x;
        this.posY = y;
    }

    /**
     * Also advances the object's timers, so it must be called once per frame for hitTimer and
     * altTimer to count correctly.
     */
    public final void paint(Graphics graphics, int scrollX, int scrollY, int index) {
        if (this.hitTimer > 0) {
            this.hitTimer--;
        }

        int[] clipRect;

        // So a flash lasts only while the object stays touched.
        if (this.flashed && !this.touched) {
            this.flashed = false;
        }

        if (this.mode == 1) {
            if (this.altTimer > 0) this.altTimer--;

            // After hit, the main view stays up for 20 draws before switching back to the
            // alternate frame.
            if (this.altSprite != 0 && this.showMain && this.altTimer == 0) {
                this.showMain = false;
            }
        }

        if (this.mode == 0) {
            // Sprites 57 to 64 stand on base piece 65, and their x is pinned from scrollX, which
            // is then added again: scrollX 10 facing left sets posX 60 and draws at 70, 25 px
            // below posY.
            if (this.spriteId == 57 || this.spriteId == 58 || this.spriteId == 59 || this.spriteId == 60 || this.spriteId == 61 || this.spriteId == 62 || this.spriteId == 63 || this.spriteId == 64) {

                SpriteRenderer.drawSubSprite(graphics, 65, scrollX + 20, scrollY + this.posY, 20, clipRect = new int[]{0, 0, MenuCanvas.screenWidth, MenuCanvas.screenHeight}, false);

                this.posX = this.facingLeft ? scrollX + 50  : scrollX + 110;

                SpriteRenderer.drawSubSprite(graphics, this.spriteId, this.posX + scrollX, scrollY + this.posY + 25, 20, clipRect, false);

            } else {
                SpriteRenderer.drawSubSprite(graphics, this.spriteId, this.posX + scrollX, scrollY + this.posY, 20, clipRect = new int[]{0, 0, MenuCanvas.screenWidth, MenuCanvas.screenHeight}, false);
            }

        }

        if (this.mode == 1) {
            if (this.showMain) {


                if (this.spriteId == 24) {
                    // Bounces between x 60 and fieldWidth - 60, where fieldWidth is at least 176;
                    // on a 240 wide screen it turns back past 180.
                    if (this.posX < 60) {
                        this.patrolDir = 1;
                    }
                    int fieldWidth = MenuCanvas.screenWidth > 176 ? MenuCanvas.screenWidth : 176;
                    if (this.posX > fieldWidth - 60) {
                        this.patrolDir = -1;
                    }
                    if (this.patrolDir == 1) {
                        // The post-increment assigns the old value, so posX lags patrolX by one
                        // step.
                        this.posX = this.patrolX++;
                    } else {
                        this.posX = this.patrolX--;
                    }

                    clipRect = new int[]{0, 0, MenuCanvas.screenWidth, MenuCanvas.screenHeight};

                    // Level mode 0 draws a rail 12 px above: one piece 65 on narrow screens, else
                    // end pieces 176 and 175 with 177 tiles every 46 px. Width 240 gives 200 / 46
                    // = 4 tiles at x 20, 66, 112 and 158.
                    if (LevelData.modes[index] == 0) {
                        if (MenuCanvas.screenWidth <= 176) {
                            SpriteRenderer.drawSubSprite(graphics, 65, scrollX + 20, scrollY + this.posY - 12, 20, clipRect, false);
                        } else {
                            SpriteRenderer.drawSubSprite(graphics, 176, scrollX + 20, scrollY + this.posY - 12, 20, clipRect, false);
                            SpriteRenderer.drawSubSprite(graphics, 175, MenuCanvas.screenWidth - 20 - 70, scrollY + this.posY - 12, 20, clipRect, false);

                            int tileCount = (MenuCanvas.screenWidth - 20 - 20) / 46;

                            for (int v = 0; v < tileCount; ++v) {

                                SpriteRenderer.drawSubSprite(graphics, 177, 20 + v * 46, scrollY + this.posY - 12, 20, clipRect, false);

                            }
                        }
                    }

                    // Level mode 1 instead puts animations 30 and 31 at the left and right edges.
                    if (LevelData.modes[index] == 1) {
                        SpriteRenderer.drawAnim(graphics, 30, scrollX + 10, this.posY + scrollY, 0, false, clipRect);
                        SpriteRenderer.drawAnim(graphics, 31, MenuCanvas.screenWidth - 10, this.posY + scrollY, 0, false, clipRect);
                    }

                    SpriteRenderer.drawAnim(graphics,this.spriteId, this.posX + scrollX, this.posY + scrollY, 0, false, clipRect);

                } else {
                    SpriteRenderer.drawAnim(graphics, this.spriteId, this.posX + scrollX, this.posY + scrollY, 0, false, clipRect = new int[]{0, 0, MenuCanvas.screenWidth, MenuCanvas.screenHeight});
                }
            } else if (this.altSprite != 0) {
                // Without the main view, draws the altSprite frame; altSprite 0 leaves nothing
                // drawn.
                SpriteRenderer.drawFrame(graphics, this.altSprite, this.posX + scrollX, this.posY + scrollY, false, clipRect = new int[]{0, 0, MenuCanvas.screenWidth, MenuCanvas.screenHeight});
            }

            if (this.touched) {
                // Both facings share the offset of 15 px left and 4 px up; only touchSprite tells
                // them apart.
                if (!this.facingLeft) {
                    SpriteRenderer.drawSubSprite(graphics, this.touchSprite, this.posX + scrollX - 15, this.posY + scrollY - 4, 20, clipRect = new int[]{0, 0, MenuCanvas.screenWidth, MenuCanvas.screenHeight}, false);
                }
                if (this.facingLeft) {
                    SpriteRenderer.drawSubSprite(graphics, this.touchSprite, this.posX + scrollX - 15, this.posY + scrollY - 4, 20, clipRect = new int[]{0, 0, MenuCanvas.screenWidth, MenuCanvas.screenHeight}, false);
                }
            }
        }
    }
}
