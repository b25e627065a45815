/*
 * Holds one player sprite's position, velocities, animation state and boost lock, and advances
 * them once per frame. pushLeft and pushRight build horizontal speed through a push counter.
 * nextFrame pulls vertical velocity down toward a cap. paint then applies both velocities, bounces
 * off the side and bottom limits, picks an animation state from combo and vertical direction, and
 * draws it. setRightLimit should run before paint so the right-wall check uses the current width.
 * In screenMode 2, velocity motion is replaced by fixed two-pixel steps.
 */
import javax.microedition.lcdui.Graphics;

public final class Actor {
    /**
     * Animation id passed to SpriteRenderer.drawAnim. State 0 freezes the cooldown countdown,
     * gravity, the zero-speed skip and state selection.
     */
    private int state;
    private int x;
    private int y;
    public int maxSpeed;
    private int velocityY;
    private int velocityX;
    public int accelDelay;
    private boolean locked;
    /**
     * Counts pushes in a row: it grows with pushRight and shrinks with pushLeft, and its size is
     * compared with accelDelay.
     */
    private int accelCounter;
    private int rightLimit;
    private int combo;
    private int cooldown;
    private int screenMode;
    public int smallMaxSpeed;

    /**
     * Mode 2 also sets the lock, which stops paint from counting down cooldown or reselecting the
     * state.
     */
    public final void setMode(int mode) {
        this.screenMode = mode;
        if (this.screenMode == 2) {
            this.locked = true;
        }

    }

    public final boolean isBoosted() {
        return this.locked;
    }

    /**
     * Shortens the acceleration delay from the default 10 pushes to 3. States 4 and 8 map to 21,
     * states 5 and 9 map to 22, and every other state maps to 23.
     */
    public final void startBoost() {
        this.accelDelay = 3;
        this.locked = true;
        switch(this.state) {
            case 4:
            case 8:
                this.state = 21;
                break;
            case 5:
            case 9:
                this.state = 22;
                break;
            case 6:
            case 10:
                this.state = 23;
                break;
            default:
                this.state = 23;
        }

    }

    public final void stopBoost() {
        this.accelDelay = 10;
        this.locked = false;
    }

    public final int getInvincibility() {
        return this.cooldown;
    }

    /**
     * States 2 and 36 start a 20-call cooldown, counted down in paint. During it, paint keeps the
     * state set here instead of choosing one from combo.
     */
    public final void setAction(int newState) {
        if (newState == 2 || newState == 36) {
            this.cooldown = 20;
        }

        this.state = newState;
    }

    public final int getCombo() {
        return this.combo;
    }

    public final void setCombo(int newCombo) {
        this.combo = newCombo;
    }

    /**
     * Speed tiers follow MenuCanvas.screenWidth. A width of 352 or more gives maxSpeed 12 and
     * starting velocityX 5. A width of 176 or more uses smallMaxSpeed (10 here) with 4. Narrower
     * screens get 10 and 4.
     */
    public Actor(int type, int startX, int startY) {
        this.velocityY = 0;
        this.velocityX = this.maxSpeed;
        this.accelDelay = 5;
        this.locked = false;
        this.accelCounter = 0;
        this.combo = 0;
        this.cooldown = 0;
        this.screenMode = 1;
        this.smallMaxSpeed = 10;
        this.state = 3;
        this.x = startX;
        this.y = startY;
        if (MenuCanvas.screenWidth >= 352) {
            this.velocityY = 0;
            this.maxSpeed = 12;
            this.velocityX = 5;
        } else if (MenuCanvas.screenWidth >= 176) {
            this.velocityY = 0;
            this.maxSpeed = this.smallMaxSpeed;
            this.velocityX = 4;
        } else {
            this.velocityY = 0;
            this.maxSpeed = 10;
            this.velocityX = 4;
        }

    }

    public final int getState() {
        return this.state;
    }

    /**
     * Only rightLimit is kept; both offsets are ignored.
     */
    public final void setRightLimit(int offsetX, int offsetY, int rightLimit) {
        this.rightLimit = rightLimit;
    }

    public final void setVelocityY(int value) {
        this.velocityY = value;
    }

    public final void stopHorizontal() {
        this.velocityX = 0;
    }

    public final int getVelocityY() {
        return this.velocityY;
    }

    public final int getVelocityX() {
        return this.velocityX;
    }

    public final void setPosition(int newX, int newY) {
        this.x = newX;
        this.y = newY;
    }

    public final int getX() {
        return this.x;
    }

    public final int getY() {
        return this.y;
    }

    public final void paint(Graphics g, int offsetX, int offsetY, int limit) {
        // Cooldown only ticks while the actor is unlocked and in a nonzero state, so a boost
        // pauses it.
        if (this.state != 0 && !this.locked && this.cooldown > 0) {
            --this.cooldown;
        }

        // Zero vertical speed is stepped to -1, so the sign test below sees either rising or
        // falling.
        if (this.velocityY == 0 && this.state != 0) {
            --this.velocityY;
        }

        if (this.cooldown == 0 && this.state != 0 && !this.locked) {
            // Positive (rising) velocity picks state 4, 5 or 6, and falling picks 8, 9 or 10. The
            // choice follows the combo bands 0-1, 2-4 and 5 or more.
            if (this.velocityY > 0) {
                switch(this.combo) {
                    case 0:
                    case 1:
                        if (!this.locked) {
                            this.state = 4;
                        } else {
                            this.state = 21;
                        }
                        break;
                    case 2:
                    case 3:
                    case 4:
                        if (!this.locked) {
                            this.state = 5;
                        } else {
                            this.state = 22;
                        }
                        break;
                    case 5:
                    case 6:
                    case 7:
                        if (!this.locked) {
                            this.state = 6;
                        } else {
                            this.state = 23;
                        }
                        break;
                    default:
                        if (!this.locked) {
                            this.state = 6;
                        } else {
                            this.state = 6;
                        }
                }
            } else if (this.cooldown == 0) {
                switch(this.combo) {
                    case 0:
                    case 1:
                        if (!this.locked) {
                            this.state = 8;
                        } else {
                            this.state = 21;
                        }
                        break;
                    case 2:
                    case 3:
                    case 4:
                        if (!this.locked) {
                            this.state = 9;
                        } else {
                            this.state = 22;
                        }
                        break;
                    case 5:
                    case 6:
                    case 7:
                        if (!this.locked) {
                            this.state = 10;
                        } else {
                            this.state = 23;
                        }
                        break;
                    default:
                        this.state = 10;
                }
            }
        }

        // Subtracting velocityY lowers y while rising. Once |y| plus 45 reaches limit, velocity is
        // forced to -maxSpeed so y grows instead. For example, with limit 200, y -160 and maxSpeed
        // 10, 160+45 passes 200 and y becomes -150.
        if (Math.abs(this.y) + 45 < limit) {
            this.y -= this.velocityY;
        } else {
            this.velocityY = -this.maxSpeed;
            this.y -= this.velocityY;
        }

        if (this.screenMode != 2) {
            // The sprite keeps a 52-pixel margin (37 plus 15) from each wall. On contact, speed
            // drops to zero and x moves one pixel back inside. accelCounter also flips sign, so
            // the built-up count now favours the opposite direction.
            if (this.velocityX > 0) {
                if (this.x + 37 + 15 > this.rightLimit) {
                    this.velocityX = 0;
                    --this.x;
                    this.accelCounter = -1 * this.accelCounter;
                }
            } else if (this.x + this.velocityX - 15 - 37 < 0) {
                this.velocityX = 0;
                ++this.x;
                this.accelCounter = -1 * this.accelCounter;
            }
        }

        if (this.screenMode != 2) {
            this.x += this.velocityX;
        }

        SpriteRenderer.drawAnim(g, this.state, this.x + offsetX, this.y + offsetY, 0, false, new int[]{0, 0, MenuCanvas.screenWidth, MenuCanvas.screenHeight});
        // Boost states 21 to 23 get animation 15 drawn on top at the same spot.
        if (this.state == 21 || this.state == 22 || this.state == 23) {
            SpriteRenderer.drawAnim(g, 15, this.x + offsetX, this.y + offsetY, 0, false, new int[]{0, 0, MenuCanvas.screenWidth, MenuCanvas.screenHeight});
        }

    }

    /**
     * Gravity step. velocityY drops by one while it is at or above -maxSpeed, so it settles one
     * below the cap, e.g. -11 for maxSpeed 10.
     */
    public final void nextFrame() {
        if (this.velocityY >= -1 * this.maxSpeed && this.state != 0) {
            --this.velocityY;
        }

        if (this.velocityY == 0 && this.state != 0) {
            --this.velocityY;
        }

    }

    /**
     * Each call moves accelCounter one down. After more than accelDelay calls in a row (11 at the
     * default 10), velocityX drops by one and the counter resets. A locked actor loses one more
     * unit on every call. velocityX can end at most one below -maxSpeed. In mode 2, x instead
     * steps two pixels left while it is more than 38 pixels from the edge.
     */
    public final void pushLeft() {
        if (this.screenMode != 2) {
            --this.accelCounter;
            if (-this.accelCounter > this.accelDelay) {
                if (this.velocityX >= -1 * this.maxSpeed) {
                    --this.velocityX;
                    this.accelCounter = 0;
                }
            }

            if (this.velocityX >= -1 * this.maxSpeed) {
                if (this.locked) {
                    --this.velocityX;
                }
            }
        } else if (this.x - 37 - 1 > 0) {
            this.x -= 2;
        }

    }

    /**
     * Mirror of pushLeft. In mode 2 the right bound is MenuCanvas.screenWidth.
     */
    public final void pushRight() {
        if (this.screenMode != 2) {
            ++this.accelCounter;
            if (this.accelCounter > this.accelDelay) {
                if (this.velocityX <= this.maxSpeed) {
                    ++this.velocityX;
                    this.accelCounter = 0;
                }
            }
            if (this.velocityX <= this.maxSpeed) {
                if (this.locked) {
                    ++this.velocityX;
                }
            }
        } else if (this.x + 37 + 1 < MenuCanvas.screenWidth) {
            this.x += 2;
        }

    }
}
