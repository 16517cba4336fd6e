import javax.microedition.lcdui.Graphics;

/**
 * A monster inside the world. Each monster has a type, a direction and the position (in pixels)
 * where it was launched.
 */
class Monster {
	/**
	 * Position fields are pixels; the >> 4 used throughout turns them into 16-px tile coordinates.
	 */
	public byte type;
	public byte direction;
	public boolean alive;
	public boolean collided;
	public int startX;
	public int startY;
	public SparkBurst sprite;
	public int pixelX;
	public int pixelY;
	public int prevX;
	public int prevY;
	public int targetX;
	public int targetY;
	public int probeX;
	public int probeY;
	public boolean expired;
	int screenX;
	int screenY;
	public byte kind;
	public byte variant;
	public byte spriteIndex;
	private byte frameIndex;
	private byte stepCount;
	private byte animPhase;
	private byte walkSteps;
	private final EffectManager game;

	/** Creates a monster with the specified type and direction at the given position (px, py). */
	public Monster(EffectManager game, byte type, byte direction, int x, int y, byte kind, byte variant) {
		this.game = game;
		this.spriteIndex = 0;
		this.sprite = null;
		this.kind = kind;
		this.type = type;
		this.variant = variant;

		switch (type) {
		case 0:
			this.spriteIndex = 0;
			break;
		case 1:
			this.spriteIndex = 0;
			break;
		case 2:
			this.spriteIndex = 1;
			// Only type 2 gets a burst. After a collision the burst is drawn instead of the impact
			// frames, and the monster expires when the burst stops.
			this.sprite = GameCanvas.instance.level.newBurst((byte) 2, (byte) 16);
			break;
		case 3:
			this.spriteIndex = 2;
			break;
		}

		this.direction = direction;
		this.alive = true;
		this.collided = false;

		this.startX = this.pixelX = x;
		this.startY = this.pixelY = y;
		this.expired = false;
		this.frameIndex = 0;
		this.stepCount = 0;
		this.walkSteps = 0;
		this.animPhase = 0;

		// nextInt() % 2 can be -1, so Math.abs keeps the starting frame at 0 or 1.
		if (type == 3) {
			// start on one of the first two frames at random
			this.frameIndex = (byte) Math.abs(game.random.nextInt() % 2);
		}

		this.pickTarget();
	}

	/** Given the launch position and direction, determine the potential targetX,targetY.
			The target may be changed later if collisions occur. */
	public void pickTarget() {
		this.probeX = this.startX;
		this.probeY = this.startY;

		// walk along the direction until a wall or a block below level 3 is reached
		do {
			// The loop only ends on a blocking tile, so the offset for the direction must never be
			// (0, 0).
			this.probeY += GameConfig.dirOffsets[this.direction][1];
			this.probeX += GameConfig.dirOffsets[this.direction][0];
		} while (!EffectManager.levelOf(this.game).isWall(this.probeX >> 4, this.probeY >> 4) &&
				(!EffectManager.levelOf(this.game).isGateBottom(this.probeX >> 4, this.probeY >> 4) ||
					EffectManager.levelOf(this.game).gateFrame(this.probeX >> 4, this.probeY >> 4) >= 3));

		this.targetX = this.probeX;
		this.targetY = this.probeY;
	}

	/** Compute the screen position of the target point. */
	private void updateScreenPos() {
		this.screenX = this.targetX + EffectManager.levelOf(this.game).offsetX - EffectManager.levelOf(this.game).scrollX
				+ GameConfig.poseOffsets[this.kind][this.direction][0];
		this.screenY = this.targetY + EffectManager.levelOf(this.game).offsetY - EffectManager.levelOf(this.game).scrollY
				+ GameConfig.poseOffsets[this.kind][this.direction][1] + TileMap.mapOffsetY;
	}

	/** Prepare the monster for painting. Moves and does collision detection. */
	public void step(Graphics graphics) {
		// The screen point follows the target, not the current pixel position. It is refreshed
		// again below whenever a hit moves the target onto the monster.
		this.updateScreenPos();

		if (!this.collided) {
			this.prevX = this.pixelX;
			this.prevY = this.pixelY;

			// advance by twice the direction step
			this.pixelX += GameConfig.dirOffsets[this.direction][0] << 1;
			this.pixelY += GameConfig.dirOffsets[this.direction][1] << 1;

			// Type 3 moves five uncollided steps and is marked expired on the sixth.
			if (this.type == 3) {
				// type 3 expires after a few steps
				if (this.walkSteps < 5) {
					this.walkSteps++;
				} else {
					this.expired = true;
				}
			}

			// The target is reset to the probed wall each step, so only a hit in this step pulls
			// it to the current position.
			this.targetX = this.probeX;
			this.targetY = this.probeY;

			switch (this.kind) {
			case 0:
				// stops at tiles, enemies and objects, and scores for what it hit
				byte power = GameConfig.weaponDamage[this.type];
				byte offset = Constants.spriteOffsets[this.spriteIndex];
				int dx = GameConfig.poseOffsets[this.kind][this.direction][0] + offset;
				int dy = GameConfig.poseOffsets[this.kind][this.direction][1] + offset;

				// All three hit tests run before any result is checked, so one shot can damage a
				// trap, a guard and a CPU at once. In dx + pixelX >> 4 the sum is shifted, giving
				// the tile under the hit point.
				boolean hitTile = EffectManager.levelOf(this.game).hitTrap(dx + this.pixelX >> 4, dy + this.pixelY >> 4, power);
				boolean hitEnemy = EffectManager.levelOf(this.game).hitGuard(dx + this.pixelX, dy + this.pixelY, power);
				boolean hitObject = EffectManager.levelOf(this.game).hitCpu(dx + this.pixelX, dy + this.pixelY, power, this.type);
				if (hitTile || hitEnemy || hitObject) {
					this.targetX = this.pixelX;
					this.targetY = this.pixelY;

					this.collided = true;
					this.updateScreenPos();

					// Only one award is paid per impact, in the order tile 5, enemy 3, object 10,
					// even when several were hit.
					if (hitTile) {
						game.player.score += 5;
					} else if (hitEnemy) {
						game.player.score += 3;
					} else if (hitObject) {
						game.player.score += 10;
					}
				}
				break;

			case 1:
			case 2:
				// hurts the player on contact
				if (!game.player.dying) {
					byte poseX = GameConfig.poseOffsets[this.kind][this.direction][0];
					byte poseY = GameConfig.poseOffsets[this.kind][this.direction][1];

					// The contact box is within AIM_TOLERANCE of the player on x, and runs from
					// ATTACK_DEPTH above posY down to posY on y, measured at the posed point.
					if (this.pixelX + poseX >= game.player.posX - Constants.AIM_TOLERANCE && this.pixelX + poseX <= game.player.posX + Constants.AIM_TOLERANCE
							&& this.pixelY + poseY >= game.player.posY - Constants.ATTACK_DEPTH && this.pixelY + poseY <= game.player.posY) {
						game.player.takeDamage(GameConfig.weaponDamage[this.type]);
						EffectManager.gameOf(this.game).updateHealthBar();

						this.targetX = this.pixelX;
						this.targetY = this.pixelY;
					}
				}
				break;
			}

			// A projectile has arrived when it is within twice the step plus 5 px of the target on
			// both axes: an offset of (3, 0) allows 11 px on x and 5 px on y. A player hit above
			// puts the target on the monster, so this also ends the flight.
			if (Math.abs(this.pixelX - this.targetX) < Math.abs(GameConfig.dirOffsets[this.direction][0] << 1) + 5 &&
				Math.abs(this.pixelY - this.targetY) < Math.abs(GameConfig.dirOffsets[this.direction][1] << 1) + 5) {
				this.collided = true;
				this.updateScreenPos();
			}
		}
	}

	/** Draw the burst of the monster. */
	private void drawSprite(Graphics graphics) {
		if (this.sprite != null) {
			this.sprite.draw(graphics, this.screenX - 16, this.screenY - 16);

			if (!this.sprite.active) {
				this.expired = true;
			}
		}
	}

	/** Draw the two impact frames; nothing is painted while hidden. */
	private void drawEffect(Graphics graphics, boolean hidden) {

		if (!hidden) {
			game.sparkSprite.setFrameCell(this.animPhase, 0);
			game.sparkSprite.setPosition(this.screenX, this.screenY);
			game.sparkSprite.paint(graphics);
		}

		// Two calls finish the effect: frame 0, then frame 1 and expiry. A hidden call still
		// advances, so a covered impact ends on time.
		if (this.animPhase == 0) {
			// first step of the impact
			this.animPhase++;
		} else {
			this.expired = true;
		}
	}

	/** Determine if a wall lies one or two rows below the given pixel position. */
	private boolean isBlockedBelow(int px, int py) {
		int col = px >> 4;
		int row = py >> 4;

		// A wall in either of the two rows below hides the projectile, and draw then skips
		// painting it.
		if (EffectManager.levelOf(this.game).isWall(col, row + 1) || EffectManager.levelOf(this.game).isWall(col, row + 2)) {
			return true;
		}

		return false;
	}

	/** Draws the monster. */
	public void draw(Graphics graphics) {
		int baseX = this.pixelX + EffectManager.levelOf(this.game).offsetX - EffectManager.levelOf(this.game).scrollX;
		int baseY = this.pixelY + EffectManager.levelOf(this.game).offsetY - EffectManager.levelOf(this.game).scrollY + TileMap.mapOffsetY;

		boolean blocked = false;

		switch (this.type) {
		case 0:
		case 1:
		case 2:
			blocked = this.isBlockedBelow(this.pixelX, this.pixelY);

			if (!this.collided) {
				if (!blocked) {
					AnimatedSprite f = game.bulletSprites[this.spriteIndex];
					int x = baseX + GameConfig.poseOffsets[this.kind][this.direction][0];
					int y = baseY + GameConfig.poseOffsets[this.kind][this.direction][1];
					// Only spriteIndex 1 is turned per direction, with direction % 2 picking the
					// cell, and the sprite offset is subtracted from its position.
					if (this.spriteIndex == 1) {
						f.setFrameCell(this.direction % 2, 0);
						f.setTransform(GameConfig.directionTransforms[this.direction]);
						byte offset = Constants.spriteOffsets[this.spriteIndex];
						x -= offset;
						y -= offset;
					} else {
						f.setFrameCell(0, 0);
					}
					f.setPosition(x, y);
					f.paint(graphics);
				}
			} else if (this.spriteIndex == 1) {
				drawSprite(graphics);
			} else {
				drawEffect(graphics, blocked);
			}
			break;

		case 3:
			blocked = this.isBlockedBelow(this.pixelX, this.pixelY);

			if (!blocked) {
				AnimatedSprite f = game.bulletSprites[this.spriteIndex];
				f.setFrameCell(this.frameIndex, 0);
				byte offset = Constants.spriteOffsets[this.spriteIndex];
				f.setPosition(
						baseX + GameConfig.poseOffsets[this.kind][this.direction][0] - offset,
						baseY + GameConfig.poseOffsets[this.kind][this.direction][1] - offset);
				f.paint(graphics);
			}

			if (this.collided) {
				if (this.stepCount < 8) {
					this.stepCount++;
					// After a collision the frames cycle 1, 3, 2, 1 and so on for eight draws,
					// then the monster expires.
					this.frameIndex = (byte) ((this.frameIndex + 1) % 3 + 1);
				} else {
					this.expired = true;
				}
			} else {
				// In flight the frame climbs to 2, then alternates between 1 and 2.
				if (this.frameIndex < 2) {
					this.frameIndex++;
				} else {
					this.frameIndex--;
				}
			}
			break;
		}
	}
}
