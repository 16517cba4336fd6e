/*
 * Holds one level's tile grid, wall grid and actors, and loads them from the level resources. It
 * also saves and restores their run-time state, draws the map and steers the camera. loadLevel
 * reads the tiles and then the actors from one stream and the walls from a second one; the
 * constructor must already have built the five sprite sheets whose animation tracks the cells and
 * traps refer to. Each cell of tiles packs a sheet number in its low byte, a frame number in bits
 * 8 to 19 and a track index from bit 20 up. The map's screen position is offset minus scroll: pans
 * move offset, applyCameraFollow moves scroll after the hero, and clampScroll keeps the map on
 * screen.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.TiledLayer;

public class TileMap implements Constants {

    public Random random = new Random();
    // Map data
    private int[] tiles;
    /**
     * Indexed [x][y] and filled by loadPassable; isWall reads it and treats points outside it as
     * walls.
     */
    public boolean[][] walls;
    /**
     * Built once by the constructor. A cell whose low byte is n uses sheets[n - 1], and sheets[4]
     * holds the traps.
     */
    private SpriteSheet[] sheets;
    public int mapWidth, mapHeight;
    public static int viewWidth;
    public static int viewHeight;
    /**
     * The map's left and top edges sit on screen at offsetX - scrollX and offsetY - scrollY; pans
     * and centerOn move the offsets, camera follow moves the scroll values.
     */
    public int offsetX, offsetY; // Background scroll position
    public int scrollX, scrollY; // Follower scroll offset

    // Pixel dimensions of the map
    public int pixelWidth, pixelHeight;

    // Sprites
    public AnimatedSprite tileset;
    /**
     * Tiles that fit the view once the HUD and the margin rows are removed; set in loadLevel and
     * used by drawTiles for its window.
     */
    private int viewTilesW, viewTilesH;
    public AnimatedSprite itemSprite, guardSprite, cpuSprite, deadGuardSprite, leverSprite;

    /**
     * Read from the level file as a signed byte, so a level holds at most 127 actors.
     */
    public byte actorCount = 0;

    // Map elements
    public MapSprite[] actors;

    // Tiles of the player's start and of the exit
    public int[] startTile, exitTile;

    // Actor indices of the three CPUs and whether each has been destroyed
    public byte[] cpuSlots = new byte[3];
    /**
     * Reset by loadLevel and set by checkCpus once a CPU's overlay burst has been made.
     */
    public boolean[] cpuDestroyed = new boolean[3];

    // Screen margins
    public static int marginTilesX;
    public static int marginTilesY;
    /**
     * Vertical pixel shift added when drawing tiles; loadLevel sets it to 0.
     */
    public static int mapOffsetY;

    // Status flags
    public boolean loaded = false;

    // State
    public SparkBurst[] winBursts;

    // Guards and the key
    public byte guardCount = 0;
    /**
     * Set by hideKey; revealKey and centerOnKey use it.
     */
    public byte keyActor = 0;
    /**
     * Map pixel corner of the cell found by activateItem; centerOnTarget recentres on it.
     */
    public int targetX = 0;
    public int targetY = 0;
    public int[] pathX;
    public int[] pathY;
    /**
     * Static background built by loadTiles from the canvas background image; drawTiles paints it
     * under the animated cells.
     */
    private TiledLayer tiledLayer;

    /**
     * Sheets are built first, then the canvas loads the shared sprite that loadLevel later takes
     * as tileset. tiles, walls and actors stay null until loadLevel runs.
     */
    public TileMap() {
        // Load tile and item sprites

        createSheets();

        getCanvas().loadSprite();
    }

    /**
     * Level n is read from /lev(n+1).bin and /lev(n+1)_coll.bin, so index 0 uses /lev1.bin. An
     * exception while reading is only printed; the view setup below still runs and loaded still
     * becomes true.
     */
    public void loadLevel(int levelIndex) {

        String dataPath = "/lev" + (levelIndex + 1) + ".bin";
        String collisionPath = "/lev" + (levelIndex + 1) + "_coll.bin";

        try {

            DataInputStream tileStream = new DataInputStream(getClass().getResourceAsStream(dataPath));

            tileset = getCanvas().sprite;

            // Tiles must come before actors because both are read in this order from one stream,
            // and because loadPassable and findTileByCode need mapWidth and mapHeight.
            loadTiles(tileStream);

            System.gc();

            loadActors(tileStream);

            System.gc();

            tileStream.close();

            // Load passability information.


            DataInputStream collisionStream = new DataInputStream(
                    getClass().getResourceAsStream(collisionPath)
            );

            loadPassable(collisionStream);

            collisionStream.close();

            System.gc();

            // Define spawn point
            startTile = findTileByCode(127);
            exitTile = findTileByCode(126);

            initSheets(levelIndex);
            System.gc();

        } catch (Exception e) {
            System.out.println("Error while loading tilesmap = " + e.toString());
        }

        // Initialize rendering parameters.
        viewWidth = GameCanvas.screenWidth;
        viewHeight = GameCanvas.screenHeight;

        pixelWidth = mapWidth * 16;
        pixelHeight = mapHeight * 16;

        scrollX = 0;
        scrollY = 0;
        viewTilesW = viewWidth / 16;
        // Map rows are the screen minus the HUD height, in 16-pixel tiles, then minus one margin
        // row at the top and one at the bottom. On a 240x320 screen with a 40-pixel HUD:
        // viewTilesW = 15, viewTilesH = 280 >> 4 = 17, then 15 after the margins.
        viewTilesH = (viewHeight - getCanvas().hudLeft.getHeight()) >> 4;
        marginTilesX = 0;
        marginTilesY = 1;
        mapOffsetY = 0;
        viewTilesW -= marginTilesX << 1;
        viewTilesH -= marginTilesY << 1;
        cpuDestroyed[0] = cpuDestroyed[1] = cpuDestroyed[2] = false;
        loaded = true;
    }

    /**
     * Writes offsets, each actor's dynamic fields and the tracks of sheets 1 and 4 in exactly the
     * order loadState reads them, so a change here must be mirrored there. Track counts are not
     * written, so a save only loads back into the same level. IO errors leave as unchecked
     * exceptions through sneakyThrow.
     */
    public void saveState(DataOutputStream out) {
        try {
            out.writeInt(offsetX);
            out.writeInt(offsetY);
            out.writeByte(actorCount);
            for (int i = 0; i < actorCount; i++) {
                out.writeByte(actors[i].facing);
                out.writeInt(actors[i].health);
                out.writeBoolean(actors[i].taken);
                out.writeInt(actors[i].originX);
                out.writeInt(actors[i].originY);
                out.writeByte(actors[i].pathIndex);
                out.writeByte(actors[i].attackState);
                out.writeBoolean(actors[i].pathStepPending);
                out.writeBoolean(actors[i].movedX);
                out.writeBoolean(actors[i].movedY);
                out.writeInt(actors[i].stepDx);
                out.writeInt(actors[i].stepDy);
            }
            SpriteSheet sheet = sheets[1];
            for (int j = 0; j < sheet.tracks.length; j++) {
                AnimationTrack track = sheet.tracks[j];
                out.writeBoolean(track.started);
                out.writeByte(track.frameIndex);
            }
            SpriteSheet trapSheet = sheets[4];
            for (int j = 0; j < trapSheet.tracks.length; j++) {
                AnimationTrack track = trapSheet.tracks[j];
                out.writeInt(track.health);
                out.writeBoolean(track.enabled);
                out.writeByte(track.frameIndex);
            }
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * Needs loadLevel for the same level to have run first. It fills the existing actors and
     * tracks in place without allocating them, so a saved actorCount above actors.length throws.
     * Scroll is zeroed because only the offsets are saved.
     */
    public void loadState(DataInputStream in) {
        try {
            scrollY = 0;
            scrollX = 0;
            offsetX = in.readInt();
            offsetY = in.readInt();
            actorCount = in.readByte();
            for (int i = 0; i < actorCount; i++) {
                actors[i].facing = in.readByte();
                actors[i].health = in.readInt();
                actors[i].taken = in.readBoolean();
                actors[i].originX = in.readInt();
                actors[i].originY = in.readInt();
                actors[i].pathIndex = in.readByte();
                actors[i].attackState = in.readByte();
                actors[i].pathStepPending = in.readBoolean();
                actors[i].movedX = in.readBoolean();
                actors[i].movedY = in.readBoolean();
                actors[i].stepDx = in.readInt();
                actors[i].stepDy = in.readInt();
            }

            SpriteSheet sheet = sheets[1];
            for (int j = 0; j < sheet.tracks.length; j++) {
                AnimationTrack track = sheet.tracks[j];
                track.started = in.readBoolean();
                track.frameIndex = in.readByte();
            }

            SpriteSheet trapSheet = sheets[4];
            for (int j = 0; j < trapSheet.tracks.length; j++) {
                AnimationTrack track = trapSheet.tracks[j];
                track.health = in.readInt();
                track.enabled = in.readBoolean();
                track.frameIndex = in.readByte();
            }
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * Resets the tracks of all five sheets through initTracks; loadLevel calls it after the tiles,
     * actors and walls are read.
     */
    public void initSheets(int levelIndex) {
        for (int i = 0; i < 5; i++) {
            sheets[i].initTracks();
        }
    }

    public void createSheets() {
        sheets = new SpriteSheet[5];
        for (int i = 0; i < 5; i++) {

            // Sheet i is given code i + 1, matching the 1-based sheet number that lookups turn
            // back into sheets[tile - 1].
            sheets[i] = new SpriteSheet(this, GameConfig.sheetImages[i], GameConfig.sheetCodes[i], (byte) (i + 1), GameConfig.sheetModes[i]);
            System.gc();
        }
    }

    public void updateSheets() {
        for (int i = 0; i < 5; i++) {
            sheets[i].updateTracks();
        }
    }

    /**
     * Reads the cell one row above y. For a sheet-2 cell it returns its track's kind; otherwise it
     * returns -1. There is no catch, so an index outside the array throws.
     */
    public byte kindAt(int x, int y) {
        int info = tiles[x + (y - 1) * this.mapWidth];
        int tile = info & 0xff;
        // Bits 20 and up hold the cell's track index within its sheet.
        byte track = (byte) (info >> 20);
        if (tile == 2) {
            return sheets[tile - 1].tracks[track].kind;
        } else {
            return -1;
        }
    }

    /**
     * Accepts only ids 16 to 18. It scans the cells in row order and stops at the first sheet-2
     * cell whose track kind maps to id. That track is stopped and marked finished, and the camera
     * is centred on the cell.
     */
    public boolean activateItem(byte id) {
        if (id < 16 || id > 18) {
            return false;
        }

        for (int y = 0; y < this.mapHeight; y++) {
            for (int x = 0; x < this.mapWidth; x++) {
                int info = tiles[x + y * this.mapWidth];
                int tile = info & 0xff;

                if (tile != 2) {
                    continue;
                }

                byte track = (byte) (info >> 20);
                AnimationTrack tr = sheets[tile - 1].tracks[track];

                // Kind 0 maps to id 17, kind 1 to 18 and kind 2 to 16; any other kind throws.
                byte[] mapping = {17, 18, 16};
                byte itemId = mapping[tr.kind];

                if (itemId == id) {
                    tr.started = false;
                    tr.finished = true;
                    // Cell (5, 3) gives a target of (80, 48) in map pixels.
                    targetX = x * 16;
                    targetY = y * 16;
                    centerOnTarget();
                    return true;
                }
            }
        }

        return false;
    }

    public void centerOnTarget() {
        centerOn(targetX, targetY);
    }

    /**
     * Uses the cell above y, as kindAt does. A running sheet-2 track stops when flags[kind] is
     * true and keeps running otherwise. A track that is already stopped is marked finished.
     * Exceptions from an outside cell or a kind beyond flags are swallowed.
     */
    public void updateBlocking(int x, int y, boolean[] flags) {

        try {
            int info = tiles[x + (y - 1) * this.mapWidth];
            int tile = info & 0xff;
            byte track = (byte) (info >> 20);

            if (tile == 2) {
                AnimationTrack tr = sheets[tile - 1].tracks[track];
                if (tr.started) {
                    tr.started = !flags[tr.kind];
                } else {
                    tr.finished = true;
                }
            }
        } catch (Exception e) {
            // Out-of-range tiles are ignored.
        }
    }

    /**
     * Skips traps with no health. A trap whose range contains the point is marked finished, and
     * its lastTime is set to now plus the fire delay for the current difficulty. The line-of-sight
     * test then uses the canvas player's posX and posY, not the arguments.
     */
    public void checkTrapHits(int playerX, int playerY) {
        SpriteSheet trapSheet = sheets[4];
        for (int i = 0; i < trapSheet.tracks.length; i++) {
            AnimationTrack trap = trapSheet.tracks[i];
            if (trap.health <= 0) {
                continue;
            }

            boolean interacted = false;
            int frame = 0;
            long now = System.currentTimeMillis();

            // If the player is inside the trap's range, wake it.
            if (playerX >= trap.left && playerX <= trap.right
                    && playerY >= trap.top && playerY <= trap.bottom) {
                trap.finished = true;
                interacted = true;
                trap.lastTime = now + GameConfig.fireDelays[getCanvas().difficulty];

                // The frame picks a diagonal. In the upper part it is 1 right of tileX and 7 left
                // of it; in the lower part it is 3 right and 5 left, the diagonal codes of
                // applyCameraFollow's switch. playerY equal to tileY falls in the upper branch,
                // and outside both parts the frame stays 0.
                if (playerY >= trap.top && playerY <= trap.tileY) {
                    frame = playerX >= trap.tileX ? 1 : 7;
                } else if (playerY <= trap.bottom && playerY >= trap.tileY) {
                    frame = playerX >= trap.tileX ? 3 : 5;
                }
            }

            if (interacted) {
                // Convert trap tile coordinates to the pixel location where the effect spawns.
                int pixelX = ((trap.tileX + 1) << 4);
                int pixelY = ((trap.tileY + 1) << 4);
                Player2 player = this.getCanvas().state.player;
                boolean blocked = this.isLineBlocked(pixelX, pixelY, player.posX, player.posY);

                // elapsed holds the time of the trap's last effect. A cooldown value c allows one
                // effect only after more than 4c ms, and only when the wall grid leaves a clear
                // line to the player.
                if (!blocked && now - trap.elapsed > (GameConfig.cooldowns[1]) * 4) {
                    trap.elapsed = now;
                    // Spawn an effect at the trap.
                    this.getCanvas().state.addEffect(
                            (byte) 1, (byte) frame, pixelX, pixelY, (byte) 1, (byte) 0);
                }
            }
        }
    }

    /**
     * Draws each trap's active burst one tile left of and above its tile, converting map pixels to
     * screen with offset minus scroll as drawTiles does.
     */
    public void drawTraps(Graphics g) {
        SpriteSheet trapSheet = sheets[4];
        for (int i = 0; i < trapSheet.tracks.length; i++) {
            AnimationTrack trap = trapSheet.tracks[i];
            if (trap.burst != null && trap.burst.active) {
                int x = ((trap.tileX - 1) << 4) + offsetX - scrollX;
                int y = ((trap.tileY - 1) << 4) + offsetY - scrollY;
                trap.burst.draw(g, x, y);
            }
        }
    }

    /**
     * Only level index 6 has CPUs. The first time a CPU's health reaches zero it gets a burst
     * overlay, and cpuDestroyed stops later calls from replacing it.
     */
    public void checkCpus() {
        if (getCanvas().levelIndex != 6) {
            return;
        }

        for (int i = 0; i < 3; i++) {
            MapSprite cpu = actors[cpuSlots[i]];
            if (cpu.health <= 0 && !cpuDestroyed[i]) {
                cpu.overlay = newBurst((byte) 5, (byte) 32);
                cpuDestroyed[i] = true;
            }
        }
    }

    /**
     * Every actor except type 15, the CPUs, runs updateRespawn with one shared timestamp, unless
     * reviveGuard returns true for it.
     */
    public void thinkActors() {
        long now = System.currentTimeMillis();
        for (int i = 0; i < actorCount; i++) {
            MapSprite actor = actors[i];
            if (actor.type != 15 && !actor.reviveGuard()) {
                actor.updateRespawn(now);
            }
        }
    }

    /**
     * Advances only type 1 actors, each with a fresh time reading.
     */
    public void thinkAggressors() {
        for (int i = 0; i < actorCount; i++) {
            MapSprite actor = actors[i];
            if (actor.type == 1) {
                actor.updateRespawn(System.currentTimeMillis());
            }
        }
    }

    /**
     * Tests the point against each living CPU's box. The box runs from originX to half the sprite
     * image width to the right, and is centred vertically on originY. With origin (100, 200) and a
     * 64x40 image, it covers x 100..132 and y 180..220. The first CPU hit takes the damage, is
     * clamped at zero with a sound when it dies, and the method returns true.
     */
    public boolean hitCpu(int x, int y, byte damage, byte dummy) {
        if (getCanvas().levelIndex != 6) {
            return false;
        }

        for (int i = 0; i < 3; i++) {
            MapSprite cpu = actors[cpuSlots[i]];
            int cpuY = cpu.originY - (this.cpuSprite.getImageHeight() >> 1);
            int right = cpu.originX + (this.cpuSprite.getImageWidth() >> 1);
            int bottom = cpuY + this.cpuSprite.getImageHeight();

            if (x >= cpu.originX && x <= right && y >= cpuY && y <= bottom && cpu.health > 0) {
                cpu.health -= damage;
                if (cpu.health <= 0) {
                    getCanvas().sound.play(4);
                    cpu.health = 0;
                }
                return true;
            }
        }

        return false;
    }

    /**
     * Coordinates are tiles. A trap covers the 2x2 block from (tileX, tileY) to (tileX + 1, tileY
     * + 1) and can be hit only while showing the second-last image of sheet 4. The first match
     * takes the damage. At zero health the player scores 60, the trap gets the burst that
     * drawTraps shows, and a sound plays.
     */
    public boolean hitTrap(int x, int y, byte damage) {
        SpriteSheet trapSheet = sheets[4];

        for (int i = 0; i < trapSheet.tracks.length; i++) {
            AnimationTrack trap = trapSheet.tracks[i];
            if ((trap.tileX == x || trap.tileX == x - 1)
                    && (trap.tileY == y - 1 || trap.tileY == y)
                    && trap.frameIndex == GameConfig.sheetImages[4].length - 2) {
                trap.health -= damage;

                if (trap.health <= 0) {
                    getCanvas().state.player.score += 60;
                    trap.burst = this.newBurst((byte) 5, (byte) 32);
                    trap.health = 0;
                    getCanvas().sound.play(4);
                }
                return true;
            }
        }

        return false;
    }

    /**
     * Uses the same 2x2 footprint as hitTrap but ignores health and frame, so destroyed traps
     * still occupy their tiles.
     */
    public boolean isOccupied(int x, int y) {
        SpriteSheet trapSheet = sheets[4];
        for (int i = 0; i < trapSheet.tracks.length; i++) {
            AnimationTrack trap = trapSheet.tracks[i];
            if ((trap.tileX == x || trap.tileX == x - 1)
                    && (trap.tileY == y - 1 || trap.tileY == y)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Sets taken on every actor of type 7, 8 or 9 and remembers the last such index in keyActor.
     * If there is none, keyActor keeps its old value.
     */
    public void hideKey() {
        for (int i = 0; i < actors.length; i++) {
            byte type = actors[i].type;
            if (type == 8 || type == 9 || type == 7) {
                actors[i].taken = true;
                keyActor = (byte) i;
            }
        }
    }

    /**
     * Clears taken only for the remembered actor, starts the canvas flash timer and moves the
     * camera onto that actor.
     */
    public void revealKey() {
        actors[keyActor].taken = false;
        GameCanvas.instance.flashing = true;
        GameCanvas.instance.flashStart = System.currentTimeMillis();
        centerOnKey();
    }

    public void centerOnKey() {
        MapSprite actor = actors[keyActor];
        this.centerOn(actor.originX, actor.originY);
    }

    /**
     * The guard box is 25x30 pixels from its origin, the guard frame size set in loadActors. Only
     * the first living guard that contains the point is hurt. A kill scores 100, clamps health to
     * zero, resets idleFrame and sets takenTime and idleTime to the same instant.
     */
    public boolean hitGuard(int x, int y, byte damage) {
        for (int i = 0; i < actors.length; i++) {
            if (actors[i].type != GUARD) {
                continue;
            }

            MapSprite actor = actors[i];
            if (actor.health <= 0) {
                continue;
            }

            if (getCanvas().state.player.inRect(x, y, actor.originX, actor.originY,
                    actor.originX + 25, actor.originY + 30)) {
                actor.health -= damage;
                if (actor.health <= 0) {
                    getCanvas().state.player.score += 100;
                    actor.health = 0;
                    actor.idleFrame = 0;
                    actor.takenTime = System.currentTimeMillis();
                    actor.idleTime = actor.takenTime;
                }
                return true;
            }
        }

        return false;
    }

    /**
     * A gate bottom is a sheet-2 cell with a plain cell below it. The gate counts as closed while
     * its track runs and has not reached its last frame.
     */
    public boolean isGateClosed(int x, int y) {
        if (isGateBottom(x, y)) {
            int info = tiles[x + y * this.mapWidth];
            int tile = info & 0xff;
            byte track = (byte) (info >> 20);

            AnimationTrack tr = sheets[tile - 1].tracks[track];
            if (tr.started && tr.frameIndex < AnimationTrack.getFrameCount(tr) - 1) {
                return true;
            }
        }
        return false;
    }

    public byte gateFrame(int x, int y) {
        byte frame = -1;

        try {
            int info = tiles[x + y * this.mapWidth];
            int tile = info & 0xff;
            byte track = (byte) (info >> 20);

            // Equivalent to tile == 2. Other cells and points outside the grid give -1.
            if (tile - 1 == 1) {
                frame = (byte) sheets[tile - 1].tracks[track].frameIndex;
            }
        } catch (Exception e) {
        }

        return frame;
    }

    public boolean isGateBottom(int x, int y) {
        int current = 0;
        int terrain = 0;

        // Both reads finish before current and terrain are set. If the row below is outside the
        // array, both stay 0 and the answer is false.
        try {
            int tile1 = tiles[x + y * this.mapWidth];
            int tile2 = tiles[x + (y + 1) * this.mapWidth];
            current = tile1 & 0xff;
            terrain = tile2 & 0xff;
        } catch (Exception e) {
        }

        if (current == 2 && terrain == 0) {
            return true;
        }

        return false;
    }

    /**
     * Exposes the packed cell array itself, so writes through it change drawing and every lookup.
     */
    static int[] getTiles(TileMap map) {
        return map.tiles;
    }

    /**
     * Reads width and height as signed bytes, so each is at most 127, then one byte per cell in
     * row order.
     */
    public void loadTiles(DataInputStream in) {
        try {
            mapWidth = in.readByte();
            mapHeight = in.readByte();
            tiles = new int[mapWidth * mapHeight];

            // The old layer is released and collected before the new one is allocated, so the two
            // are not live at the same time.
            tiledLayer = null;
            System.gc();

            // Create a TiledLayer instance
            tiledLayer = new TiledLayer(mapWidth, mapHeight, getCanvas().background, 16, 16);

            for (int y = 0; y < mapHeight; y++) {
                for (int x = 0; x < mapWidth; x++) {
                    byte value = in.readByte();

                    // Store in tiles array
                    int linearIndex = x + y * mapWidth;
                    // A file byte v is stored as (v + 1) << 8. Byte 5 becomes 1536, whose low byte
                    // 0 marks a plain cell and whose upper bits give 6. The layer also gets v + 1,
                    // because TiledLayer treats index 0 as an empty cell.
                    tiles[linearIndex] = value;
                    tiles[linearIndex]++;
                    tiles[linearIndex] <<= 8;

                    tiledLayer.setCell(x, y, value + 1);
                }
            }

        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * walls is indexed [x][y] although the file is read row by row, and only the byte 1 marks a
     * wall. Must run after loadTiles, which sets the sizes.
     */
    public void loadPassable(DataInputStream in) throws IOException {
        walls = new boolean[mapWidth][mapHeight];
        for (int y = 0; y < mapHeight; y++) {
            for (int x = 0; x < mapWidth; x++) {
                walls[x][y] = in.readByte() == 1;
            }
        }
    }

    /**
     * Each MapSprite reads its own record from the stream. Type 15 actors fill cpuSlots in order,
     * so a fourth one throws. Guards are counted into guardCount.
     */
    public void loadActors(DataInputStream in) {
        try {
            actorCount = in.readByte();

            actors = new MapSprite[actorCount];
            byte j = 0;
            guardCount = 0;

            for (int i = 0; i < actorCount; i++) {
                actors[i] = new MapSprite(in);
                if (actors[i].type == 15) {
                    cpuSlots[j++] = (byte) i;
                } else if (actors[i].type == GUARD) {
                    guardCount++;
                }
            }

            // These frame sizes define hit boxes elsewhere: guards use 25x30, and CPU frames use
            // half the image width because the image holds two frames across.
            Image itemImg = getCanvas().loadImage(6);
            itemSprite = new AnimatedSprite(itemImg, 20, 20);

            Image guardImg = getCanvas().loadImage(20);
            guardSprite = new AnimatedSprite(guardImg, 25, 30);

            Image deadGuardImg = getCanvas().loadImage(39);
            deadGuardSprite = new AnimatedSprite(deadGuardImg, 25, 30);

            Image cpuImg = getCanvas().loadImage(21);
            cpuSprite = new AnimatedSprite(cpuImg, cpuImg.getWidth() >> 1, cpuImg.getHeight());

            Image leverImg = getCanvas().loadImage(41);
            leverSprite = new AnimatedSprite(leverImg, leverImg.getWidth(), leverImg.getHeight());

        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * A first, full-size pass collects the indices of visible actors in order; a second pass
     * copies them into an array of exact length.
     */
    public byte[] activeActorIndices() {
        byte[] active = new byte[actorCount];
        byte count = 0;

        for (byte i = 0; i < actorCount; i++) {
            if (actors[i].isVisible()) {
                active[count++] = i;
            }
        }

        byte[] result = new byte[count];
        for (byte i = 0; i < count; i++) {
            result[i] = active[i];
        }

        return result;
    }

    /**
     * Stops at the first actor whose tryPickUp does not return -1 and gives {that result, actor
     * index}. With no match the result is {-1, 0}.
     */
    public int[] findActorAt(int x, int y) {
        int[] result = new int[2];
        result[0] = -1;
        result[1] = 0;

        for (int i = 0; i < actorCount; i++) {
            result[0] = actors[i].tryPickUp(x, y);

            if (result[0] != -1) {
                result[1] = i;
                return result;
            }
        }

        return result;
    }

    /**
     * On difficulty 2, on level index 6 or when skipAggressors is set, thinkActors advances all
     * non-CPU actors; otherwise only type 1 actors advance. Then every actor refreshes its screen
     * position, visible ones animate, and visible guards think unless skipAggressors is set.
     */
    public void updateActors(boolean skipAggressors) {
        if (this.getCanvas().difficulty == 2 || this.getCanvas().levelIndex == 6 || skipAggressors) {
            this.thinkActors();
        } else {
            this.thinkAggressors();
        }

        for (int i = 0; i < actorCount; i++) {
            actors[i].updateScreenPos();
            if (actors[i].isVisible()) {
                actors[i].animate();
                if (!skipAggressors && actors[i].type == GUARD) {
                    actors[i].think();
                }
            }
        }
    }

    /**
     * Any point outside the wall grid counts as a wall, so isLineBlocked treats the map edge as
     * blocked.
     */
    public boolean isWall(int x, int y) {
        boolean result = true;
        try {
            result = walls[x][y];
        } catch (Exception e) {
        }
        return result;
    }

    public void drawTiles(Graphics g) {

        int x1 = this.offsetX - this.scrollX;
        int y1 = this.offsetY - this.scrollY;

        // x1 is the screen x of the map's left edge, so -(x1 >> 4) is the first visible column;
        // one extra column to the left catches partly visible tiles. With x1 = -40, x1 >> 4 is -3
        // and minX is 2.
        int minX = -(x1 >> 4) + marginTilesX - 1;
        int minY = -(y1 >> 4) + marginTilesY;
        // The window adds spare columns and rows and the margins to the view size, then is clamped
        // to the map.
        int maxX = viewTilesW + minX + 1 + marginTilesX;
        int maxY = viewTilesH + minY + 1 + marginTilesY;

        if (minX < 0) {
            minX = 0;
        }

        if (minY < 0) {
            minY = 0;
        }

        if (maxY > mapHeight) {
            maxY = mapHeight;
        }

        if (maxX > mapWidth) {
            maxX = mapWidth;
        }

        g.setClip(0, 0, viewWidth, viewHeight);

        try {
            this.tiledLayer.setPosition(x1, y1 + mapOffsetY);
        } catch (Exception e) {
            System.out.println("0000000");
            e.printStackTrace();
        }

        try {
            this.tiledLayer.paint(g);
        } catch (Exception e) {
            System.out.println("mapmidip2");
            e.printStackTrace();
        }

        // A failure is printed and ends the overlay pass for this frame; it does not reach the
        // caller.
        try {
            for (int y = minY; y < maxY; y++) {

                int offset = y * mapWidth;
                for (int x = minX; x < maxX; x++) {
                    int info = tiles[x + offset];
                    int tile = info & 0xff;

                    if (tile == 0) {
                        continue;
                    }

                    byte track = (byte) (info >> 20);
                    SpriteSheet sheet = sheets[tile - 1];
                    AnimationTrack tr = sheet.tracks[track];
                    // The track's frameIndex picks which sprite of the sheet to draw, and bits 8
                    // to 19, stored plus one, pick the frame inside it. Cell (3 << 20) | (5 << 8)
                    // | 2 uses sheets[1], track 3, frame 4.
                    AnimatedSprite frame = sheet.frames[tr.frameIndex];

                    if (frame == null) {
                        continue;
                    }

                    frame.setFrame(((info & 0xfff00) >> 8) - 1);
                    frame.setPosition((x << 4) + x1, (y << 4) + y1 + mapOffsetY);
                    frame.paint(g);
                }
            }
        } catch (Exception e) {
            System.out.println("map for loop error");
            e.printStackTrace();
        }

    }

    /**
     * Redraws a rectangle of cells, given in tiles and clamped to the map. Unlike drawTiles, it
     * draws plain cells itself from tileset with frame (info >> 8) - 1, the byte read from the
     * level file. It has no null-frame check and no catch.
     */
    public void drawTileRegion(Graphics g, int startX, int startY, int tilesWide, int tilesHigh) {
        g.setClip(0, 0, viewWidth, viewHeight);
        int baseX = this.offsetX - this.scrollX;
        int baseY = this.offsetY - this.scrollY;
        int endX = startX + tilesWide;
        int endY = startY + tilesHigh;

        if (startX < 0) {
            startX = 0;
        }

        if (startY < 0) {
            startY = 0;
        }

        if (endY > mapHeight) {
            endY = mapHeight;
        }

        if (endX > mapWidth) {
            endX = mapWidth;
        }

        for (int y = startY; y < endY; y++) {
            int offset = y * mapWidth;
            for (int x = startX; x < endX; x++) {
                int info = tiles[x + offset];
                int tile = info & 0xff;

                if (tile == 0) {
                    tileset.setFrame((info >> 8) - 1);
                    tileset.setPosition(x * 16 + baseX, y * 16 + baseY + mapOffsetY);
                    tileset.paint(g);
                } else {
                    byte track = (byte) (info >> 20);
                    SpriteSheet sheet = sheets[tile - 1];
                    AnimationTrack tr = sheet.tracks[track];
                    AnimatedSprite frame = sheet.frames[tr.frameIndex];
                    frame.setFrame(((info & 0xfff00) >> 8) - 1);
                    frame.setPosition((x << 4) + baseX, (y << 4) + baseY + mapOffsetY);
                    frame.paint(g);
                }
            }
        }
    }

    /**
     * Puts a map pixel at the view centre. With viewWidth 240 and targetX 400, offsetX becomes 120
     * - 400 = -280. Scroll is zeroed so the offset alone holds the position, and clampScroll then
     * pulls it inside the map.
     */
    public void centerOn(int targetX, int targetY) {
        this.offsetX = -(targetX - (viewWidth >> 1));
        this.offsetY = -(targetY - (viewHeight >> 1));
        this.scrollX = 0;
        this.scrollY = 0;
        clampScroll();
    }

    /**
     * Works on offset minus scroll but rewrites only offset. Horizontally, x1 stays between
     * -(pixelWidth - viewWidth + marginX) and marginX, so a 640-pixel map on a 240-pixel view
     * allows -400 to 0.
     */
    public void clampScroll() {
        int x1 = this.offsetX - this.scrollX;
        int y1 = this.offsetY - this.scrollY;
        int marginX = marginTilesX << 4;
        int marginY = marginTilesY << 4;

        if (x1 > marginX) {
            this.offsetX = marginX + this.scrollX;
        } else if (x1 < -(this.pixelWidth - viewWidth + marginX)) {
            this.offsetX = -(this.pixelWidth - viewWidth + marginX) + this.scrollX;
        }

        int hudTop = this.getCanvas().hudRight.getHeight();
        // If the map's top edge would sit at or below the right HUD's height, it is pinned there
        // and the bottom test is skipped.
        if (hudTop <= y1) {
            offsetY = scrollY + hudTop;
            return;
        }

        // The bottom limit also leaves room for the left HUD's height, less the top margin row.
        if (y1 < -(this.pixelHeight - viewHeight + this.getCanvas().hudLeft.getHeight()) + marginY) {
            offsetY = -(this.pixelHeight - viewHeight + this.getCanvas().hudLeft.getHeight()) + this.scrollY + marginY;
        }
    }

    /**
     * Scans row by row for the first cell whose bits 8 and up equal the code. With no match the
     * result is {0, 0}.
     */
    public int[] findTileByCode(int targetTile) {
        int[] result = new int[2];

        for (int y = 0; y < this.mapHeight; y++) {
            for (int x = 0; x < this.mapWidth; x++) {
                if (this.tiles[x + y * this.mapWidth] >> 8 == targetTile) {
                    result[0] = x;
                    result[1] = y;
                    return result;
                }
            }
        }

        return result;
    }

    public int countDeadGuards() {
        int collected = 0;
        for (int i = 0; i < actors.length; i++) {
            MapSprite actor = actors[i];

            if (actor.type == GUARD && actor.health <= 0) {
                collected++;
            }
        }
        return collected;
    }

    /**
     * When the hero's screen Y is at or above viewHeight - 80, scrollY drops by a quarter of the
     * gap. With viewHeight 320 and heroY 200, it drops by 10.
     */
    private void scrollUp(int heroY) {
        int cy = viewHeight - 50 - 30;

        if (cy >= heroY) {
            this.scrollY -= (cy - heroY) >> 2;
        }

    }

    /**
     * Past 50 pixels from the left, scrollX grows by a quarter of the excess, so heroX 90 adds 10.
     * A larger scrollX shifts the map left on screen, since the map is drawn at offsetX - scrollX.
     */
    private void scrollRight(int heroX) {
        int cx = 50;

        if (heroX > cx) {
            this.scrollX += (heroX - cx) >> 2;
        }

    }

    /**
     * Past 50 pixels from the top, scrollY grows by a quarter of the excess.
     */
    private void scrollDown(int heroY) {
        int cy = 50;

        if (heroY > cy) {
            this.scrollY += (heroY - cy) >> 2;
        }

    }

    /**
     * Left of viewWidth - 75, scrollX falls by a quarter of the gap.
     */
    private void scrollLeft(int heroX) {
        int cx = viewWidth - 50 - 25;

        if (cx >= heroX) {
            this.scrollX -= (cx - heroX) >> 2;
        }

    }

    /**
     * Codes 0, 2, 4 and 6 call one helper each; 1, 3, 5 and 7 call the two helpers of their
     * neighbouring codes; any other code changes nothing. clampScroll then corrects offset.
     */
    public void applyCameraFollow() {
        int heroX = heroScreenX();
        int heroY = heroScreenY();

        switch (heroDirection()) {
            case 0:
                scrollUp(heroY);
                break;
            case 1:
                scrollUp(heroY);
                scrollRight(heroX);
                break;
            case 2:
                scrollRight(heroX);
                break;
            case 3:
                scrollRight(heroX);
                scrollDown(heroY);
                break;
            case 4:
                scrollDown(heroY);
                break;
            case 5:
                scrollDown(heroY);
                scrollLeft(heroX);
                break;
            case 6:
                scrollLeft(heroX);
                break;
            case 7:
                scrollLeft(heroX);
                scrollUp(heroY);
                break;
            default:
                break;
        }
        clampScroll();
    }

    /**
     * Each pan shifts offset directly and then lets the camera follow and clamp, so a pan past the
     * map edge is undone.
     */
    public void panLeft(int amount) {
        this.offsetX -= amount;
        this.applyCameraFollow();

    }

    public void panRight(int amount) {
        this.offsetX += amount;
        this.applyCameraFollow();
    }

    public void panUp(int amount) {
        this.offsetY -= amount;
        this.applyCameraFollow();
    }

    public void panDown(int amount) {
        this.offsetY += amount;
        this.applyCameraFollow();
    }

    private int heroDirection() {
        return this.getCanvas().state.player.direction;
    }

    private int heroScreenX() {
        return this.getCanvas().state.player.screenX;
    }

    private int heroScreenY() {
        return this.getCanvas().state.player.screenY;
    }

    /**
     * Every canvas access in this class goes through the MIDlet's static instance, so it fails
     * until that canvas exists.
     */
    public GameCanvas getCanvas() {
        return Midlet.instance.canvas;
    }

    public SparkBurst newBurst(byte type, byte size) {
        return new SparkBurst(this, type, size);
    }

    /**
     * Fills a grid of 32-pixel cells over the view. A 240x320 view gives 7 columns by 10 rows, 70
     * bursts, and a strip narrower than 32 pixels gets none.
     */
    public void createBursts() {
        int cols, rows, threshold = 32;

        cols = viewWidth / threshold;
        rows = viewHeight / threshold;

        winBursts = new SparkBurst[cols * rows];

        for (int i = 0; i < winBursts.length; i++) {
            winBursts[i] = newBurst((byte) 18, (byte) threshold);
        }
    }

    /**
     * Recomputes the grid from the current view size. The size must match the one createBursts
     * used, or col + row * cols runs past winBursts.
     */
    public void drawBurstGrid(Graphics g) {
        int cols, rows, threshold = 32;

        cols = viewWidth / threshold;
        rows = viewHeight / threshold;

        for (int row = 0; row < rows; row++) {
            for (int col = 0; col < cols; col++) {
                winBursts[col + row * cols].draw(g, col * threshold, row * threshold);
            }
        }
    }

    /**
     * Walks from start toward target, recomputing the step each time. It returns true as soon as a
     * sample point lies in a wall tile or outside the map, and false once both axes are within 4
     * pixels of the target.
     */
    public boolean isLineBlocked(int startX, int startY, int targetX, int targetY) {
        int curX = startX;
        int curY = startY;

        while (true) {
            int dx = targetX - curX;
            int dy = targetY - curY;

            if (Math.abs(dx) < 4 && Math.abs(dy) < 4) {
                return false;
            }

            // dist is a quarter of isqrt's result, so each step covers about 4 pixels. For dx 40
            // and dy 0, if isqrt returns 40, dist is 10 and the step is (4, 0).
            long dist = Midlet.isqrt(dx * dx + dy * dy) >> 2;
            int stepX = (int) (dx / dist);
            int stepY = (int) (dy / dist);

            curX += stepX;
            curY += stepY;

            if (isWall(curX >> 4, curY >> 4)) {
                return true;
            }
        }
    }

    // Rethrows a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at run time, so the given throwable leaves unchanged and callers
        // need not declare it. The return type exists only so callers can write throw.
        throw (T) thrown;
    }

}
