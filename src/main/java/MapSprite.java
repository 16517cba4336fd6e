/*
 * Holds one map object read from a stream: a pickup item, a lever (types 16 to 18), a CPU (type
 * 15) or a guard (GUARD_1 to GUARD_3, stored as GUARD with patrol waypoints). Each frame, draw
 * recomputes the screen position from the level's offset and scroll and hands off to a painter for
 * that type. Guards run think, which either aims and fires through the world's effect manager or
 * walks the waypoint loop. The taken and takenTime fields are shared by tryPickUp, updateRespawn
 * and reviveGuard to time pickups and respawns. The level and world are reached through
 * Midlet.instance.canvas, so the canvas must exist before these calls.
 */
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

public class MapSprite implements Constants {
    public byte type;
    int originX, originY, width, height;

    /**
     * screenX and screenY are recomputed by draw and updateScreenPos; screenWidth and screenHeight
     * are copied once from GameCanvas when the object is built.
     */
    int screenX, screenY, screenWidth, screenHeight;
    public boolean taken = false;
    /**
     * takenTime starts at construction, so the first respawn or revival delay counts from load
     * time.
     */
    public long takenTime = System.currentTimeMillis();
    /**
     * animStep bobs between 1 and 10 in steps of animDirection; see animate.
     */
    public int animStep = 3;
    public int animDirection = -1;
    public byte facing = 0;
    /**
     * Waypoints are kept only for guards; every other type leaves these arrays null.
     */
    private int[] pathX, pathY;
    private byte pathLength = 0;
    public byte pathIndex = 0;
    public byte attackState = 0;
    /**
     * When true, the next patrol tick recomputes the step vector toward the current waypoint.
     */
    public boolean pathStepPending = true;
    public boolean movedX = false, movedY = false;
    public int stepDx = 0, stepDy = 0;
    private long attackStartTime = 0;
    private long attackTime = 0;
    public int health = 100;
    public SparkBurst overlay;
    private byte frame = 0;
    public byte attackIndex = 0;
    public byte idleFrame = 0;
    public long idleTime = 0L;
    private long walkFrameTime = 0L;
    public boolean locked = false;

    public MapSprite(DataInputStream in) {
        this.screenWidth = GameCanvas.screenWidth;
        this.screenHeight = GameCanvas.screenHeight;

        // A truncated or malformed stream is swallowed here, so any fields not yet read keep their
        // defaults.
        try {
            this.load(in);
        } catch (Exception e) {
        }

    }

    public void load(DataInputStream in) throws IOException {
        // Buffers hold at most MAX_WAYPOINTS points; a larger count throws, and the constructor
        // swallows it.
        int[] xs = new int[MAX_WAYPOINTS];
        int[] ys = new int[MAX_WAYPOINTS];
        this.originX = in.readInt();
        this.originY = in.readInt();
        this.width = in.readShort();
        this.height = in.readShort();

        byte count = in.readByte();
        for(int i = 0; i < count; ++i) {
            xs[i] = in.readInt();
            ys[i] = in.readInt();
        }

        this.type = in.readByte();
        // The three guard types become one GUARD type, and the offset from GUARD_1 is kept in
        // attackIndex to pick the cooldown and the effect fired in think.
        if (this.type >= GUARD_1 && this.type <= GUARD_3) {
            this.attackIndex = (byte)(this.type - GUARD_1);
            this.type = GUARD;
            this.facing = 0;
            this.pathX = xs;
            this.pathY = ys;
            this.pathLength = count;
            this.attackState = 0;
            this.pathIndex = 0;
            // Guard and CPU health both depend on the canvas difficulty at load time.
            this.health = GameConfig.guardHealth[Midlet.instance.canvas.difficulty];
        } else if (this.type == 15) {
            this.health = GameConfig.cpuHealth[Midlet.instance.canvas.difficulty];
        }
    }

    public boolean isLever() {
        if (this.type >= 16 && this.type <= 18) {
            return true;
        } else
        	return false;
    }

    public boolean hitTest(int px, int py) {
        // Bounds are inclusive on all sides, so an object at originX 0 with width 16 matches px 0
        // through 16.
        if (px >= this.originX && px <= this.originX + this.width && py >= this.originY && py <= this.originY + this.height) {
            return true;
        }
        else
            return false;

    }

    public boolean isVisible() {
        // Because && binds tighter than ||, any lever that is not locked counts as visible,
        // whatever its position or taken state.
        if (this.screenX + this.width > 0 && this.screenX < this.screenWidth && this.screenY + this.height > 0 && this.screenY < this.screenHeight && !this.taken || this.isLever() && !this.locked) {
            return true;
        } else
                return false;

    }

    public void drawHealthBar(Graphics g, int px, int py, int maxValue, int w) {
        g.setColor(0);
        // The black background is one pixel wider on each side and 3 pixels tall, and the fill is
        // a single row inside it.
        g.fillRect(px - 1, py, w + 2, 3);
        int color;
        // The colour switches at half and at a quarter of maxValue. With maxValue 100 and health
        // 40, the first test fails (40 < 50) and the second passes (40 >= 25). The fill is then 40
        // * 20 / 100 = 8 pixels wide when w is 20.
        if (this.health >= maxValue >> 1) {
            color = 65280;
        } else if (this.health >= maxValue >> 2) {
            color = 16776960;
        } else {
            color = 16711680;
        }

        g.setColor(color);
        g.fillRect(px, py + 1, this.health * w / maxValue, 1);
    }

    private void drawLever(Graphics g) {
        AnimatedSprite sprite = GameCanvas.instance.level.leverSprite;
        // A taken lever is drawn mirrored, which is how its two states are told apart.
        if (this.taken) {
            sprite.setTransform(AnimatedSprite.TRANS_MIRROR);
        } else {
            sprite.setTransform(0);
        }

        sprite.setFrameCell(0, 0);
        sprite.setPosition(this.screenX, this.screenY);
        sprite.paint(g);
    }

    private void drawGuard(Graphics g) {
        AnimatedSprite guard;
        if (this.health == 0) {
            guard = this.getLevel().deadGuardSprite;
        } else {
            guard = this.getLevel().guardSprite;
        }
        // facing 0, 2 and 4 map to columns 0, 1 and 2. Facing 6 gives (6 >> 1) % 3 = 0, and the
        // branch below raises that to 1 and mirrors it, reusing the facing 2 column flipped.
        byte col = (byte)((facing >> 1) % 3);
        if (this.health == 0) {
            long now;
            // A dead guard switches to idleFrame 1 once 500 ms have passed since idleTime. Nothing
            // here sets it back, so the body stays on that column.
            if ((now = System.currentTimeMillis()) - idleTime >= 500L) {
                idleTime = now;
                idleFrame = 1;
            }
            col = idleFrame;
            this.frame = 0;
            guard.setTransform(0);
        } else if (facing == 6) {
            col++;
            guard.setTransform(AnimatedSprite.TRANS_MIRROR);
        } else {
            guard.setTransform(0);
        }
        // Any exception while painting is swallowed, so a bad frame cell skips both the guard and
        // its health bar.
        try {
            guard.setFrameCell(col, this.frame);
            guard.setPosition(this.screenX, this.screenY);
            guard.paint(g);
            drawHealthBar(g, this.screenX, this.screenY, GameConfig.guardHealth[this.getLevel().getCanvas().difficulty], GUARD_BAR_WIDTH);

        } catch (Exception e) {
        }
    }

    private void drawItem(Graphics g) {
        AnimatedSprite item = this.getLevel().itemSprite;
        // The item's column is its type. Row 1 is drawn at the base, and row 0 is drawn over it,
        // raised by animStep to make it bob.
        if (this.isVisible()) {
            item.setFrameCell(this.type, 1);
            item.setPosition(this.screenX, this.screenY);
            item.paint(g);
            item.setFrameCell(this.type, 0);
            item.setPosition(this.screenX, this.screenY - this.animStep);
            item.paint(g);
        }

    }

    private void drawCpu(Graphics g) {
        if (this.isVisible()) {
            AnimatedSprite sprite;
            (sprite = this.getLevel().cpuSprite).setFrameCell(this.health <= 0 ? 1 : 0, 0);
            // The sprite is lifted by half its image height. TileMap.mapOffsetY is then added on
            // top of screenY, which draw has already shifted by it.
            int yPos = this.screenY - (this.getLevel().cpuSprite.getImageHeight() >> 1);
            yPos += TileMap.mapOffsetY;
            sprite.setPosition(this.screenX, yPos);
            sprite.paint(g);
            drawHealthBar(g, this.screenX, yPos, GameConfig.cpuHealth[this.getLevel().getCanvas().difficulty], TURRET_BAR_WIDTH);

        }
    }

    public void draw(Graphics g) {
        // Screen position is map position plus the level offset minus the scroll. updateScreenPos
        // repeats the same formula without drawing.
        this.screenX = this.originX + this.getLevel().offsetX - this.getLevel().scrollX;
        this.screenY = this.originY + this.getLevel().offsetY - this.getLevel().scrollY;
        this.screenY += TileMap.mapOffsetY;
        if (this.type == GUARD) {
            this.drawGuard(g);
            if (this.overlay != null) {
                this.overlay.draw(g, this.screenX, this.screenY);
            }
        } else if (this.type == 15) {
            this.drawCpu(g);
            if (this.overlay != null) {
                this.overlay.draw(g, this.screenX, this.screenY);
            }
        } else if (this.isLever()) {
            this.drawLever(g);
        } else {
            this.drawItem(g);
        }

    }

    private TileMap getLevel() {
        return Midlet.instance.canvas.level;
    }

    public int tryPickUp(int px, int py) {
        if (!this.taken && this.type != GUARD && this.type != 15) {
            // The pickup box grows the object by 16 pixels on the left and top. With width 16 and
            // height 16, it spans x from originX-16 to originX+32 (h = 48) and y from originY-16
            // to originY+24 (w = 40).
            int w = (this.height >> 1) + 32;
            int h = this.width + 32;
            int xPos = this.originX - 16;
            int yPos = this.originY - 16;
            if (px >= xPos && px <= xPos + h && py >= yPos && py <= yPos + w) {
                this.taken = true;
                this.takenTime = System.currentTimeMillis();
                // Returns the item type on a pickup and -1 otherwise; guards, the CPU and objects
                // already taken never match.
                return this.type;
            }
        }

        return -1;
    }

    public boolean reviveGuard() {
        long now = System.currentTimeMillis();
        byte diff = this.getLevel().getCanvas().difficulty;
        if (this.type == GUARD) {
            // A dead guard revives only once the difficulty's respawn delay has passed since
            // takenTime and at least one of the three CPUs is still standing. It then gets full
            // health for that difficulty.
            if (now - this.takenTime > GameConfig.guardRespawnDelays[diff] && this.health <= 0 && (!this.getLevel().cpuDestroyed[0] || !this.getLevel().cpuDestroyed[1] || !this.getLevel().cpuDestroyed[2])) {
                this.takenTime = now;
                this.taken = false;
                this.health = GameConfig.guardHealth[diff];
            }

            // Returns true for any guard, whether or not it was revived this call, and false for
            // every other type.
            return true;
        } else {
            return false;
        }
    }

    public boolean updateRespawn(long now) {
        // A taken object comes back after the difficulty's spawn interval unless it is locked. The
        // result is always true.
        if (this.taken && now - this.takenTime > GameConfig.spawnIntervals[this.getLevel().getCanvas().difficulty] && !this.locked) {
            this.takenTime = now;
            this.taken = false;
        }

        return true;
    }

    public void animate() {
        if (!this.taken) {
            // The direction flips on reaching 1 or 10. From the start values of 3 and -1 the steps
            // are 3, 2, 1, then 2, 3 and so on up to 10. Taken objects stop bobbing.
            if (this.animStep == 1 || this.animStep == 10) {
                this.animDirection = -this.animDirection;
            }

            this.animStep += this.animDirection;
        }

    }

    public void updateScreenPos() {
        this.screenX = this.originX + this.getLevel().offsetX - this.getLevel().scrollX;
        this.screenY = this.originY + this.getLevel().offsetY - this.getLevel().scrollY;
        this.screenY += TileMap.mapOffsetY;
    }

    public EffectManager getWorld() {
        return Midlet.instance.canvas.state;
    }

    public void think() {
        if (this.health > 0) {
            // attackState is cleared every tick, so a guard only stays in attack while it keeps
            // seeing an aligned player.
            this.attackState = 0;
            Player2 player;
            // The player must be alive, inside a square SIGHT_RANGE pixels around the guard's
            // origin, and visible along an unblocked line.
            if ((player = this.getWorld().player).life > 0 && player.inRect(player.posX, player.posY, this.originX - SIGHT_RANGE, this.originY - SIGHT_RANGE, this.originX + SIGHT_RANGE, this.originY + SIGHT_RANGE) && !this.getLevel().isLineBlocked(this.originX, this.originY, player.posX, player.posY)) {
                int row = player.tileX;
                int col = player.tileY;
                // Guard tiles are origin divided by 16. The player counts as in line when its tile
                // column equals the guard's or is one greater, or likewise for the rows.
                int oldCol = this.originX >> 4;
                int oldRow = this.originY >> 4;
                if (row == oldCol || row - 1 == oldCol || col == oldRow || col - 1 == oldRow) {
                    // The guard faces along the axis with the larger tile gap: 0 toward smaller y,
                    // 4 toward larger y, 6 toward smaller x and 2 toward larger x.
                    if (Math.abs(row - oldCol) < Math.abs(col - oldRow)) {
                        if (col < oldRow) {
                            this.facing = 0;
                        } else {
                            this.facing = 4;
                        }
                    } else if (row < oldCol) {
                        this.facing = 6;
                    } else {
                        this.facing = 2;
                    }
                    byte[] offsets;
                    byte offsetX = (offsets = GameConfig.poseOffsets[2][this.facing])[0];
                    byte offsetY = offsets[1];
                    boolean close = false;
                    // For facings 2 and 6, the offset y must lie from ATTACK_DEPTH above
                    // player.posY up to posY. For facings 0 and 4, the offset x must be within
                    // AIM_TOLERANCE of player.posX.
                    if (this.facing != 0 && this.facing != 4) {
                        if (this.facing == 2 || this.facing == 6) {
                            close = this.originY + offsetY >= player.posY - ATTACK_DEPTH && this.originY + offsetY <= player.posY;
                        }
                    } else {
                        close = this.originX + offsetX >= player.posX - AIM_TOLERANCE && this.originX + offsetX <= player.posX + AIM_TOLERANCE;
                    }

                    if (close) {
                        // This is stamped on every aiming tick, so patrol resumes only
                        // GUARD_ALERT_DELAY after the last tick the player was in the sights.
                        this.attackStartTime = System.currentTimeMillis();
                        this.attackState = 1;
                    }
                }
            }

            switch(this.attackState) {
                case 0:
                    if (System.currentTimeMillis() - this.attackStartTime >= GUARD_ALERT_DELAY) {
                        // The step vector is taken once per waypoint, and each tick moves a
                        // sixteenth of it. A 64-pixel gap becomes 4 pixels per tick, so about 16
                        // ticks.
                        if (this.pathStepPending) {
                            this.pathStepPending = false;
                            this.stepDx = this.pathX[this.pathIndex] - this.originX;
                            this.stepDy = this.pathY[this.pathIndex] - this.originY;
                        }

                        // An axis keeps moving while the distance still to go exceeds one step on
                        // that axis.
                        this.movedX = Math.abs(this.pathX[this.pathIndex] - this.originX) > Math.abs(this.stepDx >> 4);
                        this.movedY = Math.abs(this.pathY[this.pathIndex] - this.originY) > Math.abs(this.stepDy >> 4);
                        // Facing changes only for moves along a single axis; a diagonal step keeps
                        // the previous facing.
                        if (this.stepDy == 0) {
                            if (this.stepDx > 0) {
                                this.facing = 2;
                            } else if (this.stepDx < 0) {
                                this.facing = 6;
                            }
                        } else if (this.stepDx == 0) {
                            if (this.stepDy > 0) {
                                this.facing = 4;
                            } else if (this.stepDy < 0) {
                                this.facing = 0;
                            }
                        }

                        long now;
                        // The walk frame advances only while moving, at most once per
                        // WALK_FRAME_DELAY, wrapping at WALK_FRAME_COUNT.
                        if ((this.movedX || this.movedY) && (now = System.currentTimeMillis()) - this.walkFrameTime >= WALK_FRAME_DELAY) {
                            this.walkFrameTime = now;
                            this.frame = (byte)((this.frame + 1) % WALK_FRAME_COUNT);
                        }

                        if (this.movedX) {
                            this.originX += this.stepDx >> 4;
                        }

                        if (this.movedY) {
                            this.originY += this.stepDy >> 4;
                        }

                        // Once neither axis needs a step, the guard snaps exactly onto the
                        // waypoint, so rounding never drifts. It then targets the next waypoint,
                        // wrapping over pathLength, and flags a fresh step vector.
                        if (!this.movedX && !this.movedY) {
                            this.originX = this.pathX[this.pathIndex];
                            this.originY = this.pathY[this.pathIndex];
                            this.pathIndex = (byte)((this.pathIndex + 1) % this.pathLength);
                            this.pathStepPending = true;
                            return;
                        }
                    }
                    break;
                case 1:
                    {
                        // Frame 1 is the attack pose. A type 2 effect fires only when this guard's
                        // attackIndex cooldown has passed since attackTime, which is kept apart
                        // from attackStartTime.
                        this.frame = 1;
                        long now;
                        if ((now = System.currentTimeMillis()) - this.attackTime > GameConfig.cooldowns[this.attackIndex]) {
                            this.attackTime = now;
                            this.getWorld().addEffect((byte) 2, this.facing, this.originX, this.originY, this.attackIndex, (byte) 0);
                        }
                        break;
                    }
                default:
                    break;
            }

        }
    }
}
