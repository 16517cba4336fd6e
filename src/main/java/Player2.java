/*
 * Holds one player's state: pixel position, tile, facing, life, lives, score, ammo for four
 * weapons, shield, grenades and three collected flags with times. onInput moves posX/posY from the
 * pressed keys, but only along axes that the blocked flags leave open. updateCurrentTile derives
 * the tile from the position, recomputes those flags, applies any item found there and refreshes
 * the screen position and animation. render paints the sprite and then repaints nearby wall tiles
 * over it, with a corner marker when the player stands behind a wall. takeDamage and respawn drive
 * death and the blinking invulnerable period, and save and load use one shared field order.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;

class Player2 {
   /**
    * Position in world pixels; tiles are 16 px, so the tile is the position shifted right by 4.
    */
   int posX;
   int posY;
   int prevX;
   int prevY;
   /**
    * Set only by updateCurrentTile; updateBlocked and drawWalls read these, so they reflect the
    * position at the last update.
    */
   int tileX;
   int tileY;
   /**
    * Direction 0 to 7; for 5 to 7 (and below 0) the sprite is mirrored and frame is 8 minus
    * direction, so direction 6 draws frame 2 flipped.
    */
   byte direction;
   byte frame;
   /**
    * Recomputed by updateBlocked; onInput refuses movement toward a blocked side.
    */
   boolean blockedRight;
   boolean blockedLeft;
   boolean blockedUp;
   boolean blockedDown;
   /**
    * Full health is 38; respawn restores it and health pickups clamp to it.
    */
   int life;
   /**
    * Starts at 4; respawn(true) reports game over once this drops below zero.
    */
   byte lives;
   int score;
   /**
    * One count per weapon index 0 to 3; pickups add ammoTable[1][i] and clamp to ammoTable[0][i].
    */
   public int[] ammo;
   byte weapon;
   /**
    * Column of the sprite sheet; cycles 0 to 7 while walking, 0 when idle or dying.
    */
   byte walkFrame;
   byte deathFrame;
   public long deathTime;
   boolean mirrored;
   public int screenX;
   public int screenY;
   /**
    * 3 is idle, 0 is walking and 2 is dying, as set by updateAnimation and takeDamage.
    */
   public byte state;
   public boolean dying;
   /**
    * Written by drawWalls and read by drawTargetMarker in the same render call.
    */
   private boolean behindWall;
   /**
    * The fire sprite is drawn for a single render and then this is cleared.
    */
   public boolean effectPending;
   public int grenades;
   public int speedBoost;
   public long timerStart;
   public long timerEnd;
   /**
    * Flags for items 7, 8 and 9, stored at index item minus 7.
    */
   public boolean[] collected;
   public long[] collectedTimes;
   /**
    * Set to 25 by item 10; while above zero, takeDamage cuts damage to a quarter.
    */
   public int shield;
   public long lastMoveTime;
   /**
    * Start of the current three-second invulnerability window, set in respawn.
    */
   public long lastToggleTime;
   public boolean invulnerable;
   /**
    * Flips every render while invulnerable to make the sprite blink; forced true otherwise.
    */
   public boolean visible;
   private final EffectManager game;

   /**
    * Starts idle with 4 lives, full life, weapon 0 loaded and no items; frame is left at its
    * default until respawn or input sets it.
    */
   public Player2(EffectManager game, int posX, int posY, byte direction) {
      this.game = game;
      this.score = 0;
      this.deathTime = 0L;
      this.mirrored = false;
      this.state = 3;
      this.dying = false;
      this.effectPending = false;
      this.grenades = 0;
      this.speedBoost = 0;
      this.timerStart = 0L;
      this.timerEnd = 0L;
      this.collected = new boolean[3];
      this.collectedTimes = new long[3];
      this.shield = 0;
      this.lastMoveTime = 0L;
      this.lastToggleTime = 0L;
      this.invulnerable = false;
      this.visible = false;
      this.posX = posX;
      this.posY = posY;
      this.direction = direction;
      this.lives = 4;
      this.mirrored = direction < 0 || direction > 4;
      this.deathFrame = 0;
      this.walkFrame = 0;
      this.blockedDown = false;
      this.blockedUp = false;
      this.blockedLeft = false;
      this.blockedRight = false;
      this.life = 38;
      this.weapon = 0;
      this.ammo = new int[4];
      this.resetAmmo();

      for(int slot = 0; slot < 3; ++slot) {
         this.collected[slot] = false;
         this.collectedTimes[slot] = 0L;
      }

      System.gc();
   }

   /**
    * Only weapon 0 starts with ammo, filled to its capacity from ammoTable[0][0].
    */
   public void resetAmmo() {
      this.ammo[0] = GameConfig.ammoTable[0][0];
      this.ammo[1] = 0;
      this.ammo[2] = 0;
      this.ammo[3] = 0;
   }

   /**
    * Must read fields in exactly the order save writes them; life, grenades, speedBoost, shield
    * and ammo are single bytes, so only values in the byte range come back unchanged. Any failure
    * is rethrown unchecked through sneakyThrow.
    */
   public void load(DataInputStream stream) {
      try {
         this.posX = stream.readInt();
         this.posY = stream.readInt();
         this.prevX = stream.readInt();
         this.prevY = stream.readInt();
         this.tileX = stream.readInt();
         this.tileY = stream.readInt();
         this.direction = stream.readByte();
         this.frame = stream.readByte();
         this.life = stream.readByte();
         this.lives = stream.readByte();
         this.score = stream.readInt();
         this.weapon = stream.readByte();
         this.walkFrame = stream.readByte();
         this.state = stream.readByte();
         this.grenades = stream.readByte();
         this.speedBoost = stream.readByte();
         this.shield = stream.readByte();

         for(int slot = 0; slot < 4; ++slot) {
            this.ammo[slot] = stream.readByte();
         }

         for(int slot = 0; slot < 3; ++slot) {
            this.collected[slot] = stream.readBoolean();
            this.collectedTimes[slot] = stream.readLong();
         }
      } catch (Throwable thrown) {
         throw sneakyThrow(thrown);
      }
   }

   /**
    * Mirror of load: any field added here must be read at the same position there.
    */
   public void save(DataOutputStream stream) {
      try {
         stream.writeInt(this.posX);
         stream.writeInt(this.posY);
         stream.writeInt(this.prevX);
         stream.writeInt(this.prevY);
         stream.writeInt(this.tileX);
         stream.writeInt(this.tileY);
         stream.writeByte(this.direction);
         stream.writeByte(this.frame);
         stream.writeByte(this.life);
         stream.writeByte(this.lives);
         stream.writeInt(this.score);
         stream.writeByte(this.weapon);
         stream.writeByte(this.walkFrame);
         stream.writeByte(this.state);
         stream.writeByte(this.grenades);
         stream.writeByte(this.speedBoost);
         stream.writeByte(this.shield);

         for(int slot = 0; slot < 4; ++slot) {
            stream.writeByte(this.ammo[slot]);
         }

         for(int slot = 0; slot < 3; ++slot) {
            stream.writeBoolean(this.collected[slot]);
            stream.writeLong(this.collectedTimes[slot]);
         }
      } catch (Throwable thrown) {
         throw sneakyThrow(thrown);
      }
   }

   /**
    * With loseLife, lives is decremented first; going from 0 to -1 returns false and nothing else
    * is reset. Otherwise the player is healed to 38, made idle, re-centred in the view, and given
    * a three-second blinking invulnerability that render ends.
    */
   public boolean respawn(boolean loseLife) {
      if (loseLife) {
         --this.lives;
         if (this.lives < 0) {
            return false;
         }
      }

      this.deathFrame = 0;
      this.walkFrame = 0;
      this.life = 38;
      this.state = 3;
      this.dying = false;
      this.mirrored = this.direction < 0 || this.direction > 4;
      // Recomputed here because direction may have changed since the frame was last set; direction
      // 7 gives frame 1 mirrored.
      this.frame = this.mirrored ? (byte)(8 - this.direction) : this.direction;
      this.updateScreenPosition();
      EffectManager.levelOf(this.game).centerOn(this.posX, this.posY);
      EffectManager.gameOf(this.game).updateHealthBar();
      this.invulnerable = true;
      this.lastToggleTime = System.currentTimeMillis();
      return true;
   }

   /**
    * Places the player at the level start; the addition binds before the shift, so a start tile of
    * (3, 5) gives position (64, 96).
    */
   public void resetToSpawn() {
      this.respawn(false);
      this.posX = EffectManager.levelOf(this.game).startTile[0] + 1 << 4;
      this.posY = EffectManager.levelOf(this.game).startTile[1] + 1 << 4;
      this.direction = 4;
      // Facing down, so frame 8 - 4 is 4, the same as the direction.
      this.frame = (byte)(8 - this.direction);
      this.updateScreenPosition();
      EffectManager.levelOf(this.game).centerOn(this.posX, this.posY);

      for(int slot = 0; slot < 3; ++slot) {
         this.collected[slot] = false;
         this.collectedTimes[slot] = 0L;
      }

   }

   /**
    * Spends one round of the current weapon, never going below zero, and refreshes the ammo bar.
    */
   public void useAmmo() {
      this.ammo[this.weapon]--;
      if (this.ammo[this.weapon] <= 0) {
         this.ammo[this.weapon] = 0;
      }

      EffectManager.gameOf(this.game).updateAmmoBar();
   }

   /**
    * Ignored while dying, and in mode 0 also while the overlay is visible. With a shield, damage
    * 10 becomes 2 and shield 25 drops to 23; life then loses 2 unless invulnerable.
    * Invulnerability spares life but still wears the shield.
    */
   public void takeDamage(int damage) {
      if (!this.dying) {
         boolean vulnerable = true;
         if (GameCanvas.instance.mode == 0) {
            vulnerable = !GameCanvas.instance.overlayVisible;
         }

         if (vulnerable) {
            // while the shield lasts it wears down and the damage is cut to a quarter
            if (this.shield > 0) {
               damage >>= 2;
               this.shield -= damage;
               if (this.shield < 0) {
                  this.shield = 0;
               }

               // The armour bar is refreshed only when this object is the game's main player.
               if (this.equals(game.player)) {
                  EffectManager.gameOf(this.game).updateArmourBar(this.shield);
               }
            }

            if (!this.invulnerable) {
               this.life -= damage;
            }

            // Life is clamped at zero; the death sound, state 2 and timestamp are set only on the
            // first lethal hit, since state 2 then blocks a repeat.
            if (this.life <= 0) {
               this.life = 0;
               if (this.state != 2) {
                  if (EffectManager.gameOf(this.game).sound.getPlayingIndex() != 7) {
                     EffectManager.gameOf(this.game).sound.play(7);
                  }

                  this.state = 2;
                  this.deathFrame = 0;
                  this.deathTime = System.currentTimeMillis();
                  this.dying = true;
               }
            }
         }
      }

   }

   /**
    * Picks the dead sprite while dying and mirrors it for left-facing directions. During
    * invulnerability, visible flips each call, so the sprite shows every other frame until 3000 ms
    * pass.
    */
   public void render(Graphics graphics) {
      AnimatedSprite sprite;
      if (this.dying) {
         sprite = game.deadPlayerSprite;
      } else {
         sprite = game.playerSprite;
      }

      if (this.mirrored) {
         sprite.setTransform(AnimatedSprite.TRANS_MIRROR);
      } else {
         sprite.setTransform(0);
      }

      this.updateScreenPosition();
      if (this.invulnerable) {
         // blink for three seconds after respawning
         this.visible = !this.visible;
         long now;
         if ((now = System.currentTimeMillis()) - this.lastToggleTime >= 3000L) {
            this.lastToggleTime = now;
            this.invulnerable = false;
         }
      } else {
         this.visible = true;
      }

      // Order matters: drawWalls must follow the sprite to cover it and must precede
      // drawTargetMarker, which reads behindWall set by drawWalls.
      if (this.isOnScreen() && this.visible) {
         sprite.setFrameCell(this.frame, this.walkFrame);
         sprite.paint(graphics);
         this.drawEffect(graphics);
         this.drawWalls(graphics);
         this.drawTargetMarker(graphics);
      }

      graphics.setColor(16711680);
   }

   /**
    * The fire sprite is placed at a per-direction offset from the player, using cell direction % 2
    * and the direction's transform; screenY lacks mapOffsetY, so it is added here.
    */
   public void drawEffect(Graphics graphics) {
      if (this.effectPending) {
         AnimatedSprite arrow = game.fireSprite;
         int x = this.screenX + GameConfig.dirTargets[this.direction][0];
         int y = this.screenY + GameConfig.dirTargets[this.direction][1] + TileMap.mapOffsetY;
         arrow.setFrameCell(this.direction % 2, 0);
         arrow.setTransform(GameConfig.directionTransforms[this.direction]);
         arrow.setPosition(x, y);
         arrow.paint(graphics);
         this.effectPending = false;
      }

   }

   /**
    * Draws four green corner brackets, 2 px long, around the box from screenX+2 to screenX+21 and
    * from screenY to screenY+27, shifted by mapOffsetY.
    */
   public void drawTargetMarker(Graphics graphics) {
      if (this.behindWall) {
         int size = 2;
         int left = this.screenX + 2;
         int right = this.screenX + 25 - 4;
         int top = this.screenY + TileMap.mapOffsetY;
         int bottom = this.screenY + 30 - 3 + TileMap.mapOffsetY;
         graphics.setColor(65280);
         graphics.drawLine(left, top, left + size, top);
         graphics.drawLine(left, top, left, top + size);
         graphics.drawLine(right, top, right - size, top);
         graphics.drawLine(right, top, right, top + size);
         graphics.drawLine(left, bottom, left + size, bottom);
         graphics.drawLine(left, bottom - size, left, bottom);
         graphics.drawLine(right - size, bottom, right, bottom);
         graphics.drawLine(right, bottom - size, right, bottom);
      }

   }

   // redraws the wall tiles in front of the player so they cover the sprite
   public void drawWalls(Graphics graphics) {
      // Reset each call so the marker only shows when the player's own column is redrawn this
      // frame.
      this.behindWall = false;
      boolean onBlock = false;

      for(int col = this.tileX - 1; col <= this.tileX + 1; ++col) {
         // Checks the player's column and its two neighbours, skipping columns outside 0 to
         // mapWidth-2.
         if (col >= 0 && col < EffectManager.levelOf(this.game).mapWidth - 1) {
            int depth = 0;
            int limit = 2;
            byte level;
            // Columns whose tile below the player has gate frame 2 or 3 are never redrawn.
            if ((level = EffectManager.levelOf(this.game).gateFrame(col, this.tileY + 1)) != 3 && level != 2) {
               if (!EffectManager.levelOf(this.game).isGateBottom(col, this.tileY + 1)) {
                  // Searches up to three rows down for a wall at tileY+depth+1 or a gate bottom
                  // one row further; depth is where the scan stopped, or 3 if nothing was found.
                  for(depth = 0; depth <= limit; ++depth) {
                     onBlock = EffectManager.levelOf(this.game).isGateBottom(col, this.tileY + depth + 2);
                     if (EffectManager.levelOf(this.game).isWall(col, this.tileY + depth + 1) || onBlock) {
                        break;
                     }
                  }
               } else {
                  // A gate bottom directly below keeps depth at 0 and raises the limit, so that
                  // column is always redrawn.
                  ++limit;
               }

               // A wall directly below (depth 0) gives height 2 and redraws rows tileY-1 to
               // tileY+1; on a gate bottom the height shrinks further by the gate frame plus one.
               if (depth < limit) {
                  int height = 2 - depth;
                  if (onBlock) {
                     height -= level + 1;
                  }

                  EffectManager.levelOf(this.game).drawTileRegion(graphics, col, this.tileY - height + 1, 1, height + 1);
                  if (col == this.tileX) {
                     this.behindWall = true;
                  }
               }
            }
         }
      }

   }

   /**
    * Each side counts as blocked at the map edge (tile index 1 or less, or the last row or
    * column). Otherwise it is blocked by a wall in the neighbouring tile, by a wall one tile
    * further diagonally when the position is in the matching half of its tile, or by an occupied
    * tile. Up and down also treat a closed gate as blocking.
    */
   public void updateBlocked() {
      if (this.tileX > 1) {
         this.blockedLeft = EffectManager.levelOf(this.game).isWall(this.tileX - 1, this.tileY) || EffectManager.levelOf(this.game).isWall(this.tileX - 1, this.tileY + 1) && this.posY % 16 > 8 || EffectManager.levelOf(this.game).isWall(this.tileX - 1, this.tileY) && this.posX % 16 < 8;
         if (!this.blockedLeft) {
            this.blockedLeft = EffectManager.levelOf(this.game).isOccupied(this.tileX - 1, this.tileY);
         }
      } else {
         this.blockedLeft = true;
      }

      if (this.tileX < EffectManager.levelOf(this.game).mapWidth - 1) {
         this.blockedRight = EffectManager.levelOf(this.game).isWall(this.tileX + 1, this.tileY) || EffectManager.levelOf(this.game).isWall(this.tileX + 1, this.tileY + 1) && this.posY % 16 > 8;
         if (!this.blockedRight) {
            this.blockedRight = EffectManager.levelOf(this.game).isOccupied(this.tileX + 1, this.tileY);
         }
      } else {
         this.blockedRight = true;
      }

      if (this.tileY > 1) {
         this.blockedUp = EffectManager.levelOf(this.game).isWall(this.tileX, this.tileY - 1) || EffectManager.levelOf(this.game).isWall(this.tileX - 1, this.tileY - 1) && this.posX % 16 < 8;
         if (!this.blockedUp) {
            this.blockedUp = EffectManager.levelOf(this.game).isGateClosed(this.tileX, this.tileY - 1);
         }

         if (!this.blockedUp) {
            this.blockedUp = EffectManager.levelOf(this.game).isOccupied(this.tileX, this.tileY - 1);
         }
      } else {
         this.blockedUp = true;
      }

      if (this.tileY < EffectManager.levelOf(this.game).mapHeight - 1) {
         this.blockedDown = EffectManager.levelOf(this.game).isWall(this.tileX, this.tileY + 1) || EffectManager.levelOf(this.game).isWall(this.tileX - 1, this.tileY + 1) && this.posX % 16 < 8;
         if (!this.blockedDown) {
            this.blockedDown = EffectManager.levelOf(this.game).isGateClosed(this.tileX, this.tileY + 1);
         }

         if (!this.blockedDown) {
            this.blockedDown = EffectManager.levelOf(this.game).isOccupied(this.tileX, this.tileY + 1);
         }
      } else {
         this.blockedDown = true;
      }

   }

   /**
    * All four bounds are inclusive.
    */
   public boolean inRect(int x, int y, int left, int top, int right, int bottom) {
      return x >= left && x <= right && y >= top && y <= bottom;
   }

   /**
    * Turns the held keys into a facing and a pixel move. Diagonals override single keys, so left
    * and down give direction 5, mirrored, frame 3.
    */
   public void onInput() {
      boolean left = EffectManager.gameOf(this.game).leftPressed;
      boolean right = EffectManager.gameOf(this.game).rightPressed;
      boolean up = EffectManager.gameOf(this.game).upPressed;
      boolean down = EffectManager.gameOf(this.game).downPressed;
      boolean strafeLeft = EffectManager.gameOf(this.game).strafeLeftPressed;
      boolean strafeRight = EffectManager.gameOf(this.game).strafeRightPressed;
      // directions run clockwise from 0 (up) to 7
      if (right) {
         this.direction = 2;
      } else if (left) {
         this.direction = 6;
      }

      if (down) {
         this.direction = 4;
      } else if (up) {
         this.direction = 0;
      }

      if (right && up) {
         this.direction = 1;
      } else if (right && down) {
         this.direction = 3;
      } else if (left && up) {
         this.direction = 7;
      } else if (left && down) {
         this.direction = 5;
      }

      this.mirrored = this.direction < 0 || this.direction > 4;
      this.frame = this.direction;
      if (this.mirrored) {
         this.frame = (byte)(8 - this.direction);
      }

      this.prevX = this.posX;
      this.prevY = this.posY;
      // With exactly one strafe key held, the move direction is looked up in strafeDirections
      // while the facing stays unchanged.
      byte moveDirection = this.direction;
      if (strafeLeft && !strafeRight) {
         moveDirection = GameConfig.strafeDirections[0][moveDirection];
      } else if (strafeRight && !strafeLeft) {
         moveDirection = GameConfig.strafeDirections[1][moveDirection];
      }

      // The strafe direction adds its key flags, so strafing moves the player even with no arrow
      // key held.
      if (strafeRight || strafeLeft) {
         switch(moveDirection) {
         case 0:
            up = true;
            break;
         case 1:
            up = true;
            right = true;
            break;
         case 2:
            right = true;
            break;
         case 3:
            down = true;
            right = true;
            break;
         case 4:
            down = true;
            break;
         case 5:
            down = true;
            left = true;
            break;
         case 6:
            left = true;
            break;
         case 7:
            up = true;
            left = true;
         }
      }

      if (!this.dying) {
         boolean moveX = false;
         boolean moveY = false;
         // An axis moves only when one of its two opposing keys is held and that side is not
         // blocked; holding both cancels the axis.
         if (right && !this.blockedRight && !left || left && !this.blockedLeft && !right) {
            moveX = true;
         }

         if (up && !this.blockedUp && !down || down && !this.blockedDown && !up) {
            moveY = true;
         }

         if (moveX) {
            int step = GameConfig.dirOffsets[moveDirection][0];
            // A boost scales the step by 1.5: a step of 4 doubles to 8 and loses a quarter, giving
            // 6.
            if (this.speedBoost > 0) {
               int doubled = step << 1;
               step = doubled - (doubled >> 2);
            }

            // Positive steps are capped at 15 so that one move never crosses a whole 16 px tile.
            if (step >= 16) {
               step = 15;
            }

            this.posX += step;
         }

         if (moveY) {
            int step = GameConfig.dirOffsets[moveDirection][1];
            if (this.speedBoost > 0) {
               int doubled = step << 1;
               step = doubled - (doubled >> 2);
            }

            if (step >= 16) {
               step = 15;
            }

            this.posY += step;
         }
      }

   }

   /**
    * While dying, the death frame goes from 0 to 1 after 200 ms and then stays there, unmirrored.
    * Otherwise no keys means idle with walkFrame 0, and any key means walking, with walkFrame
    * advancing once per WALK_FRAME_DELAY ms and wrapping after 7.
    */
   public void updateAnimation() {
      long now;
      if (this.state == 2) {
         if (this.deathFrame == 0) {
            if ((now = System.currentTimeMillis()) - this.deathTime >= 200L) {
               this.deathTime = now;
               this.deathFrame = 1;
            }
         }

         this.frame = this.deathFrame;
         this.walkFrame = 0;
         this.mirrored = false;
      } else {
         boolean left = EffectManager.gameOf(this.game).leftPressed;
         boolean right = EffectManager.gameOf(this.game).rightPressed;
         boolean up = EffectManager.gameOf(this.game).upPressed;
         boolean down = EffectManager.gameOf(this.game).downPressed;
         boolean strafeLeft = EffectManager.gameOf(this.game).strafeLeftPressed;
         boolean strafeRight = EffectManager.gameOf(this.game).strafeRightPressed;
         if (!left && !right && !up && !down && !strafeRight && !strafeLeft) {
            this.state = 3;
            this.walkFrame = 0;
         } else {
            this.state = 0;
            if ((now = System.currentTimeMillis()) - this.lastMoveTime >= Constants.WALK_FRAME_DELAY) {
               this.lastMoveTime = now;
               this.walkFrame = (byte)((this.walkFrame + 1) % 8);
            }
         }
      }

   }

   /**
    * True when any part of the sprite box overlaps the screen; the normal player sprite's size is
    * used even while dying.
    */
   public boolean isOnScreen() {
      if (this.screenX > -game.playerSprite.getImageWidth() && this.screenX < game.screenWidth && this.screenY > -game.playerSprite.getImageHeight() && this.screenY < game.screenHeight) {
         return true;
      } else {
         return false;
      }
   }

   /**
    * Item -1 means nothing was found; any other value scores 2 and plays sound 5, even one with no
    * case below.
    */
   private void collectItem(int item, int extra) {
      if (item != -1) {
         this.score += 2;
         EffectManager.gameOf(this.game).sound.play(5);
      }

      switch(item) {
      case 0:
         // The map item switches the game to mode 10 and records that the map is owned.
         EffectManager.gameOf(this.game).mode = 10;
         EffectManager.gameOf(this.game).hasMap = true;
         break;
      case 1:
         // Items 1 to 4 refill weapons 0 to 3, each clamped to its capacity.
         this.ammo[0] += GameConfig.ammoTable[1][0];
         if (this.ammo[0] >= GameConfig.ammoTable[0][0]) {
            this.ammo[0] = GameConfig.ammoTable[0][0];
         }

         EffectManager.gameOf(this.game).updateAmmoBar();
         break;
      case 2:
         this.ammo[1] += GameConfig.ammoTable[1][1];
         if (this.ammo[1] >= GameConfig.ammoTable[0][1]) {
            this.ammo[1] = GameConfig.ammoTable[0][1];
         }

         EffectManager.gameOf(this.game).updateAmmoBar();
         break;
      case 3:
         this.ammo[2] += GameConfig.ammoTable[1][2];
         if (this.ammo[2] >= GameConfig.ammoTable[0][2]) {
            this.ammo[2] = GameConfig.ammoTable[0][2];
         }

         EffectManager.gameOf(this.game).updateAmmoBar();
         break;
      case 4:
         this.ammo[3] += GameConfig.ammoTable[1][3];
         if (this.ammo[3] >= GameConfig.ammoTable[0][3]) {
            this.ammo[3] = GameConfig.ammoTable[0][3];
         }

         EffectManager.gameOf(this.game).updateAmmoBar();
         break;
      case 5:
         // Health adds 19 capped at 38, so 30 becomes 38, and scores 5 on top of the 2 above.
         this.life += 19;
         if (this.life > 38) {
            this.life = 38;
         }

         EffectManager.gameOf(this.game).updateHealthBar();
         this.score += 5;
         break;
      case 6:
         // Grenades are capped at 4; extra pickups still score.
         if (this.grenades < 4) {
            ++this.grenades;
         }
         break;
      case 7:
      case 8:
      case 9:
         this.collected[item - 7] = true;
         break;
      case 10:
         this.shield = 25;
         EffectManager.gameOf(this.game).updateArmourBar(this.shield);
         break;
      case 16:
      case 17:
      case 18:
         // For items 16 to 18 the overlay is shown, with its start time recorded, only when the
         // level accepts the item; otherwise it is hidden.
         if (GameCanvas.instance.level.activateItem((byte)item)) {
            GameCanvas.instance.overlayVisible = true;
            GameCanvas.instance.overlayStart = System.currentTimeMillis();
         } else {
            GameCanvas.instance.overlayVisible = false;
         }
      }

   }

   /**
    * The tile must be updated before updateBlocked, which reads it; the pickup is applied before
    * the screen position and animation are refreshed.
    */
   public void updateCurrentTile() {
      this.tileX = this.posX >> 4;
      this.tileY = this.posY >> 4;
      this.updateBlocked();
      int[] pickup = EffectManager.levelOf(this.game).findActorAt(this.posX, this.posY);
      this.collectItem(pickup[0], pickup[1]);
      this.updateScreenPosition();
      this.updateAnimation();
   }

   /**
    * Places the sprite box 12 px left of and 26 px above the world position, in view coordinates.
    * screenX and screenY leave out mapOffsetY, which is added only to the sprite and by other
    * drawing code.
    */
   public void updateScreenPosition() {
      AnimatedSprite sprite;
      if (!this.dying) {
         sprite = game.playerSprite;
      } else {
         sprite = game.deadPlayerSprite;
      }

      this.screenX = this.posX + EffectManager.levelOf(this.game).offsetX - EffectManager.levelOf(this.game).scrollX - 12;
      this.screenY = this.posY + EffectManager.levelOf(this.game).offsetY - EffectManager.levelOf(this.game).scrollY - 30 + 4;
      sprite.setPosition(this.screenX, this.screenY + TileMap.mapOffsetY);
   }

   // moves to the next weapon that still has ammo
   public void cycleWeapon() {
      // Tries at most four weapons, wrapping from 3 to 0; if none has ammo, the fourth try lands
      // back on the starting weapon. From weapon 1 with ammo only in weapon 0, it checks 2, then
      // 3, then stops at 0.
      byte tries = 0;

      while(tries < 4) {
         ++tries;
         ++this.weapon;
         if (this.weapon == 4) {
            this.weapon = 0;
         }

         if (this.ammo[this.weapon] != 0) {
            break;
         }
      }

      EffectManager.gameOf(this.game).updateAmmoBar();
   }

   // rethrows a checked exception without declaring it
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      // The cast to the erased type T is unchecked, so the original exception, checked or not,
      // propagates unchanged; the return type only lets callers write throw.
      throw (T) thrown;
   }

}
