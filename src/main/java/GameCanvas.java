/*
 * Runs every screen of the game on one canvas: keyPressed and paint both switch on mode, so the
 * same key or repaint means play, menu navigation, ending the game, name entry or map browsing
 * depending on it. A level is set up by startLevel, which rebuilds the tile map, effect manager
 * and player, and then by initLevel, which resets the overlays and the cached HUD values. In mode
 * 0 each paint calls play, which advances one frame of logic before drawing. Key events set
 * held-direction flags and act at once on single presses such as fire, weapon cycling and the
 * soft-key menu. saveState and loadState share one byte layout, and the record is kept as raw
 * bytes while no level is loaded.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Implements Constants so its delays and HUD bar positions can be used unqualified.
 */
public class GameCanvas extends Canvas implements Constants {

    /**
     * Assigned in the constructor, so it refers to the most recently constructed canvas.
     */
    public static GameCanvas instance;
    /**
     * Read once in the constructor, after full-screen mode is set; all layout in this class uses
     * these two fields instead of asking the canvas again.
     */
    public static int screenWidth;
    public static int screenHeight;
    public static String lastAnswer = "";

    // Joystick codes -1..-5 (up, down, left, right, fire) as the keypad keys 2, 8, 4, 6, 5
    private static final int[] JOYSTICK = {KEY_NUM2, KEY_NUM8, KEY_NUM4, KEY_NUM6, KEY_NUM5};

    public Font font;
    public int mode; // 0 playing, 1 menu, 2 loading, 4 splash, 5 game over, 6 won, 7 name entry, 10 map
    public SaveManager saveManager;
    public SoundPlayer sound;
    public EffectManager state;
    public TileMap level;
    public MenuScreen menu;
    /**
     * Stored as a byte and written first in the saved-game record.
     */
    public byte difficulty;
    /**
     * Number of passes play makes over the kind-0 effects each frame, with one step call per
     * bullet per pass, so 0 leaves bullets unstepped and 2 steps each one twice.
     */
    public byte bulletSpeed;
    /**
     * Highest level index reached; nextLevel only ever raises it.
     */
    public int maxLevel;
    /**
     * Levels 0 to 5 end at the exit tile, and level 6 ends only when its three CPUs are destroyed.
     */
    public int levelIndex;
    public boolean soundOn;
    public int scale;
    /**
     * When false, showMenu starts the cursor on row 1.
     */
    public boolean hasSavedGame;
    /**
     * While true, paint returns before drawing anything, so the game logic in play stops as well.
     */
    public boolean paused;
    /**
     * Set from the soft key that opened the in-game menu; one is true and the other false.
     */
    public boolean exitRequested;
    public boolean menuRequested;
    public boolean hasMap;
    /**
     * While true, play skips all game logic and only draws; only the fire key clears it.
     */
    public boolean showLevelText;
    /**
     * Shown until MESSAGE_DELAY has passed since statusTime.
     */
    public String statusText;
    /**
     * While overlayVisible or flashing is set, player input and camera following wait until
     * HINT_DELAY has passed since the matching start time.
     */
    public boolean overlayVisible;
    public long overlayStart;
    public boolean flashing;
    public long flashStart;
    public boolean upPressed, downPressed, leftPressed, rightPressed, strafeLeftPressed, strafeRightPressed;
    public AnimatedSprite sprite;
    public Image background;
    public Image hudLeft;
    public Image hudRight;

    private Image splash;
    private long splashStart;
    private long statusTime;
    private long lastFire;
    /**
     * Cached HUD values that are drawn as they are: they change only through the three update
     * methods, not when the player's fields change.
     */
    private int hudLife, hudAmmo, hudArmour;
    /**
     * Indexed by the player's weapon and loaded from images 26 to 29.
     */
    private Image[] weaponIcons = new Image[4];
    private MiniMapPanel miniMap;
    private byte[] savedGame; // the saved game's record while no level is loaded

    public GameCanvas() {
        instance = this;
        Midlet.instance.canvas = this;
        // Full-screen mode is set before the size is read, so the stored size matches the drawing
        // area.
        setFullScreenMode(true);
        screenWidth = getWidth();
        screenHeight = getHeight();
        font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
        sound = new SoundPlayer(this);
        hudLeft = loadImage(24);
        hudRight = loadImage(25);
        for (int i = 0; i < 4; i++) {
            weaponIcons[i] = loadImage(26 + i);
        }
        // The map starts empty; saveState and loadState use its loaded flag to tell whether a
        // level is in play.
        level = new TileMap();
    }

    public Image loadImage(int i) {
        return Midlet.instance.loadImage(i);
    }

    public void loadSprite() {
        background = loadImage(4);
        sprite = new AnimatedSprite(background, 16, 16);
    }

    /**
     * Records the start time; paint in mode 4 moves on to the menu once SPLASH_DELAY has passed
     * since this call.
     */
    public void loadSplash(int i) {
        splash = loadImage(i);
        splashStart = System.currentTimeMillis();
    }

    public String getText(int i) {
        return UiStrings.getText(UiStrings.menuIndex, i);
    }

    public void showMenu() {
        // A new MenuScreen is built each time, so no menu state survives from an earlier visit.
        menu = new MenuScreen();
        if (!hasSavedGame) {
            menu.cursor = 1; // the hidden "Продолжить" row can't be chosen
        }
        mode = 1;
    }

    /**
     * Turning sound off stops playback; turning it on starts nothing until the next play call.
     */
    public void toggleSound() {
        soundOn = !soundOn;
        if (!soundOn) {
            sound.stop();
        }
    }

    /**
     * Mode 2 is set and painted at once through serviceRepaints, so the loading text is on screen
     * before the load; this is why the method must not run from inside paint.
     */
    public void startLevel(int index, int difficulty) {
        this.difficulty = (byte) difficulty;
        mode = 2;
        repaint();
        serviceRepaints();
        startLevel(index);
        initLevel();
        mode = 0;
    }

    /**
     * Leaves mode at 2 and the level text unset; callers finish with initLevel and set mode 0
     * themselves. The player is created before the camera is centred on its position, and the key
     * stays hidden until play reveals it.
     */
    public void startLevel(int index) {
        mode = 2;
        menu = null;
        levelIndex = index;
        hasMap = false;
        level.loadLevel(index);
        state = new EffectManager();
        state.loadImages();
        state.createPlayer();
        level.hideKey();
        level.centerOn(state.player.posX, state.player.posY);
    }

    /**
     * Needs the player made by startLevel, since the three HUD caches are read from it.
     */
    public void initLevel() {
        showLevelText = true;
        overlayVisible = false;
        flashing = false;
        statusText = null;
        updateHealthBar();
        updateAmmoBar();
        updateArmourBar(state.player.shield);
    }

    /**
     * With a level loaded, the record is rebuilt as the difficulty byte, the map flag, then the
     * map's and the player's own data, in the order loadState reads them. Without a level, the
     * bytes kept from the last load or save are written unchanged, and nothing is written if there
     * are none.
     */
    public void saveState(DataOutputStream out) throws IOException {
        if (level.loaded) {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            DataOutputStream data = new DataOutputStream(buffer);
            data.writeByte(difficulty);
            data.writeBoolean(hasMap);
            level.saveState(data);
            state.player.save(data);
            savedGame = buffer.toByteArray();
        }
        if (savedGame != null) {
            out.write(savedGame);
        }
    }

    public void loadState(DataInputStream in) throws IOException {
        // With no level loaded there is nothing to receive the data, so every byte the stream
        // reports available is kept for saveState to write back.
        if (!level.loaded) {
            savedGame = new byte[in.available()];
            in.readFully(savedGame);
            return;
        }
        difficulty = in.readByte();
        hasMap = in.readBoolean();
        level.loadState(in);
        state.player.load(in);
        state.player.dying = state.player.state == 2; // saved during its death
    }

    public void updateHealthBar() {
        hudLife = state.player.life;
    }

    public void updateAmmoBar() {
        hudAmmo = state.player.ammo[state.player.weapon];
    }

    public void updateArmourBar(int value) {
        hudArmour = value;
    }

    protected void keyPressed(int key) {
        // Modes 2 and 4 ignore keys. In the menu the joystick codes become keypad codes first, so
        // both kinds of key act the same.
        switch (mode) {
            case 0:
                playKey(key, true);
                break;
            case 1:
                if (key <= -1 && key >= -5) {
                    key = JOYSTICK[-1 - key];
                }
                menu.onKey(key, 0);
                break;
            case 5:
            case 6:
                endGame();
                break;
            case 7:
                saveManager.handleKey(key);
                break;
            case 10:
                if (key == KEY_SOFT_LEFT) {
                    // Rebuilding the panel with the flag flipped toggles its legend.
                    openMap(!miniMap.showLabels);
                } else if (key == KEY_SOFT_RIGHT) {
                    miniMap = null;
                    menu = null;
                    mode = 0;
                }
                break;
        }
    }

    /**
     * Runs in every mode, so a direction released while a menu is open still clears its held flag.
     */
    protected void keyReleased(int key) {
        playKey(key, false);
    }

    private void playKey(int key, boolean down) {
        // Joystick codes map through JOYSTICK: -1 becomes JOYSTICK[0], KEY_NUM2, and -5 becomes
        // KEY_NUM5, so joystick fire is handled as key 5.
        if (key <= -1 && key >= -5) {
            key = JOYSTICK[-1 - key];
        }
        switch (key) {
            case KEY_NUM2: upPressed = down; break;
            case KEY_NUM8: downPressed = down; break;
            case KEY_NUM4: leftPressed = down; break;
            case KEY_NUM6: rightPressed = down; break;
            case KEY_NUM1: strafeLeftPressed = down; break;
            case KEY_NUM3: strafeRightPressed = down; break;
        }
        // A release only clears held flags; the actions below are for presses only.
        if (!down) {
            return;
        }
        // The soft keys open the menu straight in state 4 with cursor 4, recording which of the
        // two keys was used.
        if (key == KEY_SOFT_LEFT || key == KEY_SOFT_RIGHT) {
            menuRequested = key == KEY_SOFT_LEFT;
            exitRequested = key == KEY_SOFT_RIGHT;
            showMenu();
            menu.state = 4;
            menu.cursor = 4;
        } else if (showLevelText) {
            // While the level text is up, fire only dismisses it and any other key leaves it
            // shown, so the first fire press never shoots.
            showLevelText = key != KEY_NUM5;
        } else if (key == KEY_NUM5) {
            fire();
        } else if (key == KEY_NUM0) {
            state.player.cycleWeapon();
        }
    }

    private void fire() {
        Player2 p = state.player;
        long now = System.currentTimeMillis();
        // The cooldown is that of the current weapon, measured from the last shot of any weapon,
        // since lastFire is shared by all of them. A dying player or an empty weapon never fires.
        if (p.dying || p.ammo[p.weapon] <= 0 || now - lastFire < GameConfig.cooldowns[p.weapon]) {
            return;
        }
        lastFire = now;
        // Kind 0 is the kind play steps as bullets each frame; the shot starts at the player's
        // position and direction.
        state.addEffect((byte) 0, p.direction, p.posX, p.posY, p.weapon, (byte) 0);
        p.useAmmo();
        p.effectPending = true;
        // The sound index is the weapon index.
        sound.play(p.weapon);
    }

    public void paint(Graphics g) {
        if (paused) {
            return;
        }
        g.setClip(0, 0, screenWidth, screenHeight);
        g.setFont(font);
        switch (mode) {
            case 0:
                play(g);
                break;
            case 1:
                menu.render(g);
                break;
            case 2:
                g.setColor(0);
                g.fillRect(0, 0, screenWidth, screenHeight);
                drawOutlinedText(g, getText(36), screenWidth >> 1, screenHeight >> 1, Graphics.HCENTER | Graphics.TOP, 0xffffff);
                break;
            case 4:
                g.setColor(0xffffff);
                g.fillRect(0, 0, screenWidth, screenHeight);
                if (splash != null) {
                    g.drawImage(splash, screenWidth >> 1, screenHeight >> 1, Graphics.HCENTER | Graphics.VCENTER);
                }
                // The switch to the menu happens inside paint, so the splash stays up until a
                // repaint arrives after the delay.
                if (System.currentTimeMillis() - splashStart > SPLASH_DELAY) {
                    splash = null;
                    showMenu();
                }
                break;
            case 5:
                g.setColor(0);
                g.fillRect(0, 0, screenWidth, screenHeight);
                drawOutlinedText(g, getText(59), screenWidth >> 1, (screenHeight >> 1) - font.getHeight(), Graphics.HCENTER | Graphics.TOP, 0xff0000);
                drawOutlinedText(g, getText(96), screenWidth >> 1, (screenHeight >> 1) + 4, Graphics.HCENTER | Graphics.TOP, 0xffffff);
                break;
            case 6:
                // The won screen draws the last level frame under the burst grid, with no game
                // logic running.
                drawLevel(g);
                level.drawBurstGrid(g);
                drawLines(g, getText(71), screenHeight >> 1);
                break;
            case 7:
                g.setColor(0);
                g.fillRect(0, 0, screenWidth, screenHeight);
                drawOutlinedText(g, getText(91) + ": " + state.player.score, screenWidth >> 1, screenHeight / 3, Graphics.HCENTER | Graphics.TOP, 0xffffff);
                saveManager.drawNameEditor(g);
                break;
            case 10:
                // Entering mode 10 builds the map panel on first paint, with its legend.
                if (miniMap == null) {
                    openMap(true);
                }
                g.setColor(0);
                g.fillRect(0, 0, screenWidth, screenHeight);
                miniMap.render(g);
                miniMap.drawActors(g, level.actors);
                miniMap.drawIconAtTile(g, level.exitTile[0], level.exitTile[1]);
                miniMap.drawIconAt(g, state.player.posX, state.player.posY, 0);
                break;
        }
    }

    // One frame of play: the player, the camera, the actors and animated tiles, then the rules of the level.
    private void play(Graphics g) {
        Player2 p = state.player;
        long now = System.currentTimeMillis();
        // While the level text is shown the frame is only drawn and nothing moves.
        if (!showLevelText) {
            if (overlayVisible || flashing) {
                // One timer serves both: the flash's start time when flashing, else the overlay's.
                // When it runs out, both are cleared and the camera returns to the player.
                if (now - (flashing ? flashStart : overlayStart) > HINT_DELAY) {
                    overlayVisible = false;
                    flashing = false;
                    level.centerOn(p.posX, p.posY);
                }
            } else {
                // Actors, animated tiles, traps and bullets below still update during an overlay;
                // only the player and the camera wait.
                p.updateCurrentTile();
                p.onInput();
                level.applyCameraFollow();
                // checkGate looks one row above its argument, so these two calls test the gates
                // directly above and directly below the player, in rows tileY - 1 and tileY + 1.
                checkGate(p, p.tileY);
                checkGate(p, p.tileY + 2);
            }
            level.updateActors(false);
            level.updateSheets();
            level.checkTrapHits(p.tileX, p.tileY);
            level.checkCpus();
            MapSprite key = level.actors[level.keyActor];
            // The key stays hidden (taken) until every guard is dead, and is not shown again once
            // its kind is collected; type 7 maps to collected[0].
            if (key.taken && !p.collected[key.type - 7] && level.countDeadGuards() == level.guardCount) {
                level.revealKey();
            }
            for (int n = 0; n < bulletSpeed; n++) {
                for (int i = 0; i < state.effectCount; i++) {
                    Monster bullet = (Monster) state.effects.elementAt(i);
                    if (bullet.kind == 0) {
                        bullet.step(g);
                    }
                }
            }
            if (p.dying) {
                // respawn is only tried once MESSAGE_DELAY has passed since the death. A false
                // result ends the game and unloads the level, so later saves keep the previous
                // record.
                if (now - p.deathTime > MESSAGE_DELAY && !p.respawn(true)) {
                    level.loaded = false;
                    mode = 5;
                }
            } else if (levelIndex < 6 && p.tileX == level.exitTile[0] && p.tileY == level.exitTile[1]) {
                // Returns at once, because state and level now belong to the next level, so
                // nothing is drawn in this frame.
                nextLevel(p);
                return;
            } else if (levelIndex == 6 && level.cpuDestroyed[0] && level.cpuDestroyed[1] && level.cpuDestroyed[2]) {
                // The level is unloaded and its burst effect is created for the mode 6 screen.
                level.loaded = false;
                level.createBursts();
                mode = 6;
            }
        }
        drawLevel(g);
        // Blinks in 100 ms steps: at now 1234, 1234 / 100 is 12, which is even, so the screen is
        // white; from 1300 on it is not.
        if (flashing && (now / 100) % 2 == 0) {
            g.setColor(0xffffff);
            g.fillRect(0, 0, screenWidth, screenHeight);
        }
        if (showLevelText) {
            // Each level has two texts, 43 + index and 61 + index, joined by two spaces; level 2
            // uses 45 and 63.
            drawLines(g, getText(43 + levelIndex) + "  " + getText(61 + levelIndex), screenHeight >> 2);
            drawOutlinedText(g, getText(93), screenWidth >> 1, screenHeight - hudLeft.getHeight() - font.getHeight() - 4, Graphics.HCENTER | Graphics.TOP, 0xffff00);
        } else if (overlayVisible) {
            drawLines(g, getText(68), screenHeight >> 2);
        } else if (statusText != null && now - statusTime < MESSAGE_DELAY) {
            drawLines(g, statusText, screenHeight >> 2);
        }
    }

    // A closed gate in the row above y: its key opens it, else the player is told to find the key.
    private void checkGate(Player2 p, int y) {
        // A negative kind means there is no gate here; otherwise the kind indexes the player's
        // collected keys.
        byte kind = level.kindAt(p.tileX, y);
        if (kind >= 0) {
            level.updateBlocking(p.tileX, y, p.collected);
            // The message is set again on every frame the player stands by a closed gate of a kind
            // not yet collected, which keeps its timer restarting.
            if (!p.collected[kind] && level.isGateClosed(p.tileX, y - 1)) {
                statusText = getText(97);
                statusTime = System.currentTimeMillis();
            }
        }
    }

    private void nextLevel(Player2 p) {
        startLevel(levelIndex + 1); // not startLevel(i, d): called from paint, its serviceRepaints would wait on this paint
        initLevel();
        mode = 0;
        // startLevel made a new player, so score and lives are copied from the old one.
        state.player.score = p.score;
        state.player.lives = p.lives;
        // maxLevel only grows, so replaying an earlier level never locks later ones.
        if (maxLevel < levelIndex) {
            maxLevel = levelIndex;
        }
        // Copies the progress into the save manager and writes it, which is how the unlocked level
        // outlasts a restart.
        saveManager.loadFromGame();
        saveManager.saveData();
    }

    // After the game is lost or won: the name editor for a score that makes the table, else the table.
    private void endGame() {
        // A negative slot means the score does not make the table, so the menu opens on the table
        // in state 8 and remembers the cursor; otherwise the name editor of mode 7 follows.
        if (saveManager.findScoreSlot(state.player.score) < 0) {
            showMenu();
            menu.state = 8;
            menu.savedCursor = menu.cursor;
        } else {
            mode = 7;
        }
    }

    private void openMap(boolean legend) {
        // The panel is square: on a 176-pixel screen with a 14-pixel font it is 156 pixels, or 156
        // - 56 = 100 with the legend, whose four labels 83 to 86 take the room.
        int size = screenWidth - 20;
        if (legend) {
            size -= 4 * font.getHeight();
        }
        miniMap = new MiniMapPanel(level.walls, size, size, 0, 0, legend);
        for (int i = 83; legend && i <= 86; i++) {
            miniMap.addLabel(getText(i));
        }
    }

    private void drawLevel(Graphics g) {
        // Drawn back to front: tiles, then active actors, traps, player and effects, with the HUD
        // last so nothing covers it.
        g.setColor(0);
        g.fillRect(0, 0, screenWidth, screenHeight);
        level.drawTiles(g);
        byte[] active = level.activeActorIndices();
        for (int i = 0; i < active.length; i++) {
            level.actors[active[i]].draw(g);
        }
        level.drawTraps(g);
        state.player.render(g);
        state.paintEffects(g);
        drawHud(g);
    }

    private void drawHud(Graphics g) {
        Player2 p = state.player;
        // The lower HUD image sits on the bottom edge, and the other is drawn at the top-left
        // corner.
        int y = screenHeight - hudLeft.getHeight();
        g.setClip(0, 0, screenWidth, screenHeight);
        g.drawImage(hudRight, 0, 0, Graphics.TOP | Graphics.LEFT);
        g.drawImage(hudLeft, 0, y, Graphics.TOP | Graphics.LEFT);
        drawOutlinedText(g, getText(90) + " " + p.lives, 2, BAR_Y + 2, Graphics.TOP | Graphics.LEFT, 0xffffff);
        g.setColor(0);
        // The black backdrop reaches one pixel past each end of BAR_WIDTH. The red life bar is
        // hudLife pixels wide and the blue armour bar hudArmour pixels, so a life of 38 reaches
        // BAR_X + 37, and a life of 19 leaves BAR_X + 30 black.
        g.fillRect(BAR_X - 1, BAR_Y + 2, BAR_WIDTH + 2, 14);
        g.setColor(0xff0000);
        g.fillRect(BAR_X, BAR_Y + 3, hudLife, 6);
        g.setColor(0x3388ff);
        g.fillRect(BAR_X, BAR_Y + 10, hudArmour, 5);
        g.drawImage(weaponIcons[p.weapon], 2, y + 1, Graphics.TOP | Graphics.LEFT);
        drawOutlinedText(g, "" + hudAmmo, 22, y + 2, Graphics.TOP | Graphics.LEFT, 0xffffff);
        drawOutlinedText(g, getText(91) + " " + p.score, screenWidth - 2, y + 2, Graphics.TOP | Graphics.RIGHT, 0xffffff);
    }

    private void drawLines(Graphics g, String text, int y) {
        // Text is wrapped 8 pixels inside each side; the panel starts 4 pixels above y and is 8
        // pixels taller than the lines.
        String[] lines = wrapText(text, screenWidth - 16, font);
        int h = font.getHeight();
        MenuScreen.drawPanel(g, 4, y - 4, screenWidth - 8, lines.length * h + 8);
        for (int i = 0; i < lines.length; i++) {
            drawOutlinedText(g, lines[i], screenWidth >> 1, y + i * h, Graphics.HCENTER | Graphics.TOP, 0xffffff);
        }
    }

    public void drawOutlinedText(Graphics g, String s, int x, int y, int anchor, int colour) {
        g.setFont(font);
        // Four black copies, one pixel left, right, up and down, outline the coloured string and
        // keep it readable on any background.
        g.setColor(0);
        g.drawString(s, x - 1, y, anchor);
        g.drawString(s, x + 1, y, anchor);
        g.drawString(s, x, y - 1, anchor);
        g.drawString(s, x, y + 1, anchor);
        g.setColor(colour);
        g.drawString(s, x, y, anchor);
    }

    // Splits the text at spaces into lines no wider than width.
    public static String[] wrapText(String text, int width, Font f) {
        // Works greedily: a word joins the line while the line, a space and the word fit. The
        // first word of a line is always taken, so a word wider than width gets a line of its own
        // and is never split.
        Vector lines = new Vector();
        String line = "";
        int start = 0;
        while (start < text.length()) {
            int end = text.indexOf(' ', start);
            if (end < 0) {
                end = text.length();
            }
            String word = text.substring(start, end);
            if (line.length() > 0 && f.stringWidth(line + " " + word) > width) {
                lines.addElement(line);
                line = word;
            } else {
                line = line.length() > 0 ? line + " " + word : word;
            }
            // Two spaces in a row yield an empty word, which adds an extra space to the line.
            start = end + 1;
        }
        // The last line is always added, so empty text gives one empty line. Example: "ab cd" with
        // room for only "ab" gives the lines "ab" and "cd".
        lines.addElement(line);
        String[] result = new String[lines.size()];
        lines.copyInto(result);
        return result;
    }
}
