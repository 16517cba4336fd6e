/*
 * Keeps game options, an eight-entry high-score table and, while a game is saved, the canvas's
 * game state in record 1 of the record store "specialwarriorsms". loadData reads the fields in
 * exactly the order saveData writes them. A failed read falls back to resetDefaults, which
 * rewrites the store. loadFromGame and saveToGame copy options between this object and the shared
 * GameCanvas. The static score arrays stay in descending order: handleKey commits a typed name
 * through findScoreSlot and insertScore, saves, and returns to the menu.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

final class SaveManager implements Constants {

    public static SaveManager instance;
    public int scale;
    public boolean soundEnabled;
    public int maxLevel;
    public byte bulletSpeed;
    public boolean hasSavedGame;
    public byte levelIndex;
    public boolean soundOn;
    /**
     * Shared name editor; the constructor gives it the clear key, a 250 ms blink and a
     * six-character limit. Its starting text "Player" already has six characters, so a different
     * key inserts nothing until Clear removes one.
     */
    public static TextEntry nameEditor = new TextEntry("Player");
    /**
     * Length of all three score arrays, and the row count used to index DEFAULT_NAMES in
     * resetDefaults.
     */
    public static byte SCORE_COUNT = 8;
    private static final String[] DEFAULT_NAMES = {"Ari", "Bruno", "Cora", "Dex", "Elin", "Finn", "QRS", "Gale"};
    /**
     * Parallel arrays: row i holds one entry's name, score and 1-based level, highest score first.
     */
    public static String[] scoreNames = new String[SCORE_COUNT];
    public static int[] scoreValues = new int[SCORE_COUNT];
    public static byte[] scoreLevels = new byte[SCORE_COUNT];

    public SaveManager() {
        instance = this;
        nameEditor.setClearKeyCode(KEY_CLEAR);
        nameEditor.setBlinkDelay(250L);
        nameEditor.setMaxLength(6);
        // loadData runs after the editor is set up. When a saved game exists it calls
        // Midlet.instance.canvas, so any exception from that call ends in the general catch and
        // the defaults are used.
        this.loadData();
    }

    public final void loadData() {
        RecordStore store = null;
        boolean loaded = false;
        try {
            // Passing false makes a missing store throw RecordStoreNotFoundException instead of
            // creating one, which leaves loaded false.
            store = RecordStore.openRecordStore("specialwarriorsms", false);
            byte[] data = store.getRecord(1);
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(data, 0, data.length));
            // The read order must match saveData field for field; one mismatch shifts every later
            // read.
            this.scale = in.readInt();
            this.soundEnabled = in.readBoolean();
            this.maxLevel = in.readInt();
            this.bulletSpeed = in.readByte();
            this.levelIndex = in.readByte();
            this.hasSavedGame = in.readBoolean();
            this.soundOn = in.readBoolean();
            for (int i = 0; i < SCORE_COUNT; ++i) {
                scoreNames[i] = in.readUTF();
                scoreValues[i] = in.readInt();
                scoreLevels[i] = in.readByte();
            }
            // The canvas reads its trailing data only when this flag says saveData wrote it.
            if (this.hasSavedGame) {
                Midlet.instance.canvas.loadState(in);
            }
            in.close();
            loaded = true;
        } catch (RecordStoreNotFoundException ex) {
            // no saved data
        } catch (Exception ex) {
        } finally {
            if (store != null) {
                try {
                    store.closeRecordStore();
                } catch (Exception ex) {}
            }
        }
        // Any exception, including a missing store or a truncated record, leaves loaded false, so
        // the defaults replace whatever was partly read and are written back.
        if (!loaded) {
            this.resetDefaults();
        }
    }

    /**
     * Restores default options and a preset score table, then saves, so the next launch finds a
     * record.
     */
    public final void resetDefaults() {
        this.scale = 1;
        this.soundEnabled = true;
        this.maxLevel = 0;
        this.levelIndex = 0;
        this.bulletSpeed = 1;
        this.hasSavedGame = false;
        this.soundOn = true;

        for (int i = 0; i < SCORE_COUNT; ++i) {
            scoreNames[i] = DEFAULT_NAMES[i];
            // Scores fall by 1024 per row: row 0 gets (8 - 0 + 1) << 10 = 9216 and row 7 gets 2 <<
            // 10 = 2048, so the table starts sorted.
            scoreValues[i] = ((SCORE_COUNT - i) + 1) << 10;
            // Levels run from 7 down to 1; row 7 would give 0 and is raised to 1.
            int lvl = 7 - i;
            if (lvl <= 0) {
                lvl = 1;
            }
            scoreLevels[i] = (byte) lvl;
        }

        this.saveData();
    }

    public final void saveData() {
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore("specialwarriorsms", true);
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(buffer);
            out.writeInt(this.scale);
            out.writeBoolean(this.soundEnabled);
            out.writeInt(this.maxLevel);
            out.writeByte(this.bulletSpeed);
            out.writeByte(this.levelIndex);
            out.writeBoolean(this.hasSavedGame);
            out.writeBoolean(this.soundOn);
            for (int i = 0; i < SCORE_COUNT; ++i) {
                out.writeUTF(scoreNames[i]);
                out.writeInt(scoreValues[i]);
                out.writeByte(scoreLevels[i]);
            }
            // Game state is appended only while a game is saved, matching the conditional read in
            // loadData.
            if (this.hasSavedGame) {
                Midlet.instance.canvas.saveState(out);
            }
            out.flush();
            out.close();
            byte[] data = buffer.toByteArray();
            // Record 1 is overwritten when it exists; otherwise addRecord creates the store's
            // first record, which loadData reads as ID 1.
            if (store.getNumRecords() >= 1) {
                store.setRecord(1, data, 0, data.length);
            } else {
                store.addRecord(data, 0, data.length);
            }
            store.closeRecordStore();
        } catch (Exception ex) {
            // Failures are only printed, and the store is still closed.
            ex.printStackTrace();
            if (store != null) {
                try {
                    store.closeRecordStore();
                } catch (Exception ignore) {}
            }
        }
    }

    /**
     * Pulls the current options from the canvas; scale and soundEnabled are not copied and keep
     * their present values.
     */
    public void loadFromGame() {
        GameCanvas game = Midlet.instance.canvas;
        this.maxLevel = game.maxLevel;
        this.bulletSpeed = game.bulletSpeed;
        this.hasSavedGame = game.hasSavedGame;
        this.levelIndex = (byte) game.levelIndex;
        this.soundOn = game.soundOn;
    }

    /**
     * Pushes options back to the canvas, including scale, which loadFromGame does not read.
     */
    public void saveToGame() {
        GameCanvas game = Midlet.instance.canvas;
        game.maxLevel = this.maxLevel;
        game.bulletSpeed = this.bulletSpeed;
        game.hasSavedGame = this.hasSavedGame;
        game.levelIndex = this.levelIndex;
        game.soundOn = this.soundOn;
        game.scale = this.scale;
    }

    public void saveAll() {
        this.saveToGame();
        this.saveData();
    }

    private GameCanvas getGame() {
        return GameCanvas.instance;
    }

    /**
     * Returns the first row whose score is less than or equal to the new one, so a tie lands above
     * the existing entry. With the default table a score of 8192 returns row 1, and a score below
     * every row returns -1.
     */
    public byte findScoreSlot(int score) {
        for (int i = 0; i < SCORE_COUNT; ++i) {
            if (score < scoreValues[i]) {
                continue;
            }
            return (byte) i;
        }
        return -1;
    }

    /**
     * Moves rows position through SCORE_COUNT - 2 down one place, which drops the last row, then
     * writes the new entry at position.
     */
    public void insertScore(int position, String name, int score, byte level) {
        int i = SCORE_COUNT - 1;
        while (i > position) {
            scoreNames[i] = scoreNames[i - 1];
            scoreValues[i] = scoreValues[i - 1];
            scoreLevels[i] = scoreLevels[i - 1];
            --i;
        }
        scoreNames[position] = name;
        scoreValues[position] = score;
        scoreLevels[position] = level;
    }

    /**
     * Either soft key ends name entry: the score is inserted and saved, and control passes to the
     * menu. The arrow keys move the editor's caret, and every other key goes to its multi-tap
     * input.
     */
    public void handleKey(int key) {
        if (key == KEY_SOFT_LEFT || key == KEY_SOFT_RIGHT) {
            String name = nameEditor.getText();
            int newScore = this.getGame().state.player.score;
            int slot = this.findScoreSlot(newScore);
            // levelIndex counts from zero, so the stored level is one higher.
            this.insertScore(slot, name, newScore, (byte) (this.getGame().levelIndex + 1));
            this.saveData();
            this.getGame().statusText = " ";
            // serviceRepaints waits for a paint in mode 2 before showMenu runs; the menu fields
            // are then set before switching to mode 1.
            this.getGame().mode = 2;
            this.getGame().repaint();
            this.getGame().serviceRepaints();
            this.getGame().showMenu();
            this.getGame().menu.state = 8;
            this.getGame().menu.savedCursor = 1;
            this.getGame().menu.cursor = 1;
            this.getGame().menu.returnState = 0;
            this.getGame().mode = 1;
        } else if (key == KEY_LEFT) {
            nameEditor.moveLeft();
        } else if (key == KEY_RIGHT) {
            nameEditor.moveRight();
        } else {
            nameEditor.handleKey(key);
        }
    }

    /**
     * Draws a one-row box centred vertically and nearly as wide as the screen. On a 176-pixel
     * screen it starts at x = 3 and is 176 - 2 * 3 = 170 wide; the text sits 4 pixels in and the
     * case hint near the right edge.
     */
    public void drawNameEditor(Graphics g) {
        int rowHeight = g.getFont().getHeight() + 4;
        int paddingX = 2 + 1;
        int paddingY = rowHeight / 2;
        int width = GameCanvas.screenWidth - 2 * paddingX;
        int startX = paddingX;
        int startY = GameCanvas.screenHeight / 2 - paddingY;
        g.setColor(COLOR_DARK);
        g.fillRect(startX, startY, width, rowHeight);
        g.setColor(COLOR_LIGHT);
        g.drawRect(startX, startY, width - 1, rowHeight - 1);
        if (nameEditor != null) {
            nameEditor.drawText(g, startX + 4, startY + 2, Graphics.LEFT, 16777215, 16776960);
            nameEditor.drawModeHint(g, startX + width - 10, startY + 2, Graphics.HCENTER | Graphics.TOP, 16776960);
        }
    }

    /**
     * Draws the header at y = rowHeight and the eight rows from y = 2 * rowHeight. After a 2-pixel
     * margin, columns start at 10%, 40% and 70% of the width: on a 176-pixel screen colX1 = 19,
     * colX2 = 71 and colX3 = 123.
     */
    public void drawScoreTable(Graphics g) {
        int row;
        int rowHeight = g.getFont().getHeight() + 5;
        int startX = 2;
        int startY = rowHeight << 1;
        int screenWidth = GameCanvas.screenWidth;
        int[] colWidthPct = {10, 30, 30, 30};
        int colX1 = startX + (screenWidth * colWidthPct[0]) / 100;
        int colX2 = colX1 + (screenWidth * colWidthPct[1]) / 100;
        int colX3 = colX2 + (screenWidth * colWidthPct[2]) / 100;
        int colTextColor = COLOR_LIGHT;
        this.getGame().drawOutlinedText(g, this.getGame().getText(94), colX1, rowHeight, Graphics.LEFT | Graphics.TOP, colTextColor);
        this.getGame().drawOutlinedText(g, this.getGame().getText(91), colX2, rowHeight, Graphics.LEFT | Graphics.TOP, colTextColor);
        this.getGame().drawOutlinedText(g, this.getGame().getText(95), colX3, rowHeight, Graphics.LEFT | Graphics.TOP, colTextColor);
        for (row = 0; row < SCORE_COUNT; ++row) {
            int rowY = startY + row * rowHeight;
            this.getGame().drawOutlinedText(g, "" + (row + 1), startX, rowY, Graphics.LEFT | Graphics.TOP, 16777215);
            this.getGame().drawOutlinedText(g, scoreNames[row], colX1, rowY, Graphics.LEFT | Graphics.TOP, 16777215);
            this.getGame().drawOutlinedText(g, "" + scoreValues[row], colX2, rowY, Graphics.LEFT | Graphics.TOP, 16777215);
            // The level is right-aligned at colX3 plus 30% of the width minus 28, for example 123
            // + 52 - 3 - 25 = 147 on a 176-pixel screen.
            int levelX = colX3 + (screenWidth * colWidthPct[3]) / 100 - 3;
            int alignRightX = levelX - 25;
            this.getGame().drawOutlinedText(g, "" + scoreLevels[row], alignRightX, rowY, Graphics.RIGHT | Graphics.TOP, 16777215);
        }
    }
}
