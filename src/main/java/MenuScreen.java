/*
 * Drives the front-end and in-game menus as a state machine: onKey changes state and cursor, and
 * render draws whatever state is current. Each state indexes a row of menuItems, a list of text
 * ids that drawItems prints bottom-up and right-aligned. Some rows are rewritten at run time to
 * show the chosen level, option, sound or speed setting. savedCursor and returnState form a
 * one-level back stack that restoreState pops, and any nested entry overwrites it. render sets
 * wrapSelection for the current state, so it must run after a state change before moveUp or
 * moveDown wrap correctly.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class MenuScreen
    implements Constants
{

    /**
     * Row of the highlighted item. In state 7 it is instead the scroll position of the text pager.
     */
    public int cursor;
    public int savedCursor;
    public byte returnState;
    public byte state;
    public int scrollOffset;
    private boolean wrapSelection;
    private int width;
    private int height;
    private int visibleRows;
    public int lineHeight;
    private boolean blink;
    private long lastBlinkTime;
    public Image background;
    public Image sceneImage;
    private int sceneX;
    private int sceneY;
    private int sceneStep;
    private long lastSceneTime;
    /**
     * One row per state, each entry a text id passed to getText. Row 1 entry 0, row 5 entry 0 and
     * row 3 entries 1 and 2 are overwritten while the menu runs.
     */
    private byte menuItems[][] = {
        {72, 0, 37, 92, 3, 4}, {43, 101, 5}, {5}, {77, 39, 53, 5}, {4, 9, 37, 89, 7}, {74}, {79, 80}
    };
    private byte levelIndex;
    private byte optionIndex;

    /**
     * Needs Midlet.instance.canvas to exist already, because layout reads its font and loadImages
     * goes through Midlet.instance.
     */
    public MenuScreen()
    {
        cursor = 0;
        savedCursor = 0;
        returnState = 0;
        state = 0;
        blink = true;
        lastBlinkTime = 0L;
        background = null;
        sceneImage = null;
        sceneX = 0;
        sceneY = 0;
        sceneStep = 0;
        lastSceneTime = 0L;
        levelIndex = 0;
        optionIndex = 0;
        wrapSelection = true;
        layout();
        loadImages();
    }

    public void layout()
    {
        width = GameCanvas.screenWidth;
        height = GameCanvas.screenHeight;
        lineHeight = getGame().font.getHeight();
        // Whole text lines that fit the screen. For example, a height of 208 and a font height of
        // 16 give 13 rows.
        visibleRows = height / lineHeight;
    }

    private String lookupText(int i)
    {
        return getGame().getText(i);
    }

    /**
     * loadImage returns null on failure instead of throwing, so background and sceneImage may stay
     * null. Every drawing path checks for that.
     */
    public void loadImages()
    {
        try
        {
            background = Midlet.instance.loadImage(2);
            sceneImage = Midlet.instance.loadImage(1);
            computeScenePosition();
        }
        catch (Exception exception) { }
    }

    /**
     * Places the scene image just above the top edge, centred horizontally, so drawScene can drop
     * it into view.
     */
    public void computeScenePosition()
    {
        if (sceneImage != null)
        {
            sceneX = width >> 1;
            sceneY = -sceneImage.getHeight();
            sceneStep = 0;
        }
    }

    /**
     * After this call render just paints black behind the items until loadImages is called again.
     */
    public void releaseImages()
    {
        background = null;
        sceneImage = null;
        System.gc();
    }

    public void onKey(int key, int j)
    {
        // Every non-zero key plays the same sound, unless that sound is already playing.
        if (key != 0 && getGame().sound.getPlayingIndex() != 6)
        {
            getGame().sound.play(6);
        }
        // In the score table either soft key only goes back. The key is zeroed so the switch below
        // does not act a second time on the restored state.
        if (state == 8 && (key == KEY_SOFT_LEFT || key == KEY_SOFT_RIGHT))
        {
            restoreState();
            key = 0;
        }
        switch (key)
        {
        case KEY_SOFT_RIGHT:
            if (state == 0)
            {
                Midlet.exitGame();
                return;
            }
            // From the pause menu the right soft key resumes play by clearing the canvas's menu.
            if (state == 4)
            {
                getGame().mode = 0;
                getGame().menu = null;
                getGame().exitRequested = false;
                return;
            }
            restoreState();
            break;

        case KEY_SOFT_LEFT:
        case Canvas.KEY_NUM5:
            switch (state)
            {
            case 0:
                switch (cursor)
                {
                // Row 0 is hidden and unreachable unless a saved game exists. The saved level is
                // started, saveManager.loadData runs and the view is centred on the player, all
                // before play mode 0 is set.
                case 0:
                    getGame().startLevel(getGame().saveManager.levelIndex);
                    getGame().mode = 2;
                    getGame().saveManager.loadData();
                    getGame().level.centerOn(getGame().state.player.posX, getGame().state.player.posY);
                    getGame().initLevel();
                    getGame().showLevelText = false;
                    getGame().mode = 0;
                    return;

                case 1:
                    // Level select opens on the first level, and its label is reset to match
                    // levelIndex 0.
                    state = 1;
                    savedCursor = cursor;
                    returnState = 0;
                    levelIndex = 0;
                    menuItems[state][0] = 43;
                    return;

                case 2:
                    // state is set before syncSoundOption because that method writes into the row
                    // of the current state. Cursor 3 lands on the back item.
                    state = 3;
                    savedCursor = cursor;
                    cursor = 3;
                    syncSoundOption();
                    returnState = 0;
                    return;

                case 3:
                    state = 8;
                    savedCursor = cursor;
                    cursor = 0;
                    returnState = 0;
                    return;

                case 4:
                    state = 7;
                    savedCursor = cursor;
                    cursor = 0;
                    returnState = 0;
                    // The pager shows text ids starting at 10.
                    scrollOffset = 10;
                    return;

                case 5:
                    Midlet.exitGame();
                    return;
                }
                return;

            case 1:
                switch (cursor)
                {
                default:
                    return;

                case 0:
                    return;

                case 1:
                    // Levels above maxLevel stay locked. drawItems greys this row and render shows
                    // a notice for them.
                    if (levelIndex <= getGame().maxLevel)
                    {
                        GameCanvas.instance.saveManager.saveData();
                        cursor = 0;
                        state = 5;
                        // Backing out of state 5 returns to the main menu on its top visible row:
                        // row 1 when no saved game hides row 0.
                        savedCursor = getGame().hasSavedGame ? 0 : 1;
                        returnState = 0;
                    }
                    return;

                case 2:
                    restoreState();
                    return;
                }

            case 5:
                // levelIndex and optionIndex were set with the left and right keys in states 1 and
                // 5.
                getGame().startLevel(levelIndex, optionIndex);
                return;

            case 6:
                switch (cursor)
                {
                default:
                    return;

                case 0:
                    // The confirmation resets progress and saves it, then falls through so both
                    // answers go back to the stored state.
                    getGame().maxLevel = 0;
                    getGame().saveManager.loadFromGame();
                    getGame().saveManager.saveData();
                    // fall through

                case 1:
                    restoreState();
                    break;
                }
                return;

            case 4:
                switch (cursor)
                {
                case 0:
                    getGame().hasSavedGame = true;
                    getGame().saveManager.loadFromGame();
                    getGame().saveManager.saveAll();
                    Midlet.exitGame();
                    return;

                case 1:
                    getGame().hasSavedGame = true;
                    getGame().saveManager.loadFromGame();
                    getGame().saveManager.saveAll();
                    // Clearing loaded tells the options screen that no level is running, which
                    // changes where its reset confirmation returns.
                    getGame().level.loaded = false;
                    state = 0;
                    cursor = 0;
                    computeScenePosition();
                    return;

                case 2:
                    state = 3;
                    savedCursor = cursor;
                    cursor = 3;
                    syncSoundOption();
                    returnState = 4;
                    return;

                case 3:
                    // When no map is available the row does nothing, and render shows text 98
                    // while it is highlighted.
                    if (getGame().hasMap)
                    {
                        getGame().mode = 10;
                    }
                    return;

                case 4:
                    // Resuming play drops the menu images and clears the canvas's menu and request
                    // flags.
                    releaseImages();
                    getGame().menu = null;
                    getGame().menuRequested = false;
                    getGame().exitRequested = false;
                    getGame().mode = 0;
                    break;
                }
                return;

            case 3:
                switch (cursor)
                {
                default:
                    return;

                case 3:
                    break;

                case 1:
                    // The label follows the new setting, id 39 when sound is on and 40 when off.
                    // saveManager.loadFromGame is called, but no save call follows here.
                    getGame().toggleSound();
                    menuItems[state][cursor] = getGame().soundOn ? (byte)39 : (byte)40;
                    getGame().saveManager.loadFromGame();
                    return;

                case 2:
                    // Cycles 0, 1, 2, 0, and the label id follows as 53, 54 or 55.
                    getGame().bulletSpeed = (byte)((getGame().bulletSpeed + 1) % 3);
                    menuItems[state][cursor] = (byte)(53 + getGame().bulletSpeed);
                    getGame().saveManager.loadFromGame();
                    return;

                case 0:
                    // Opens the reset confirmation on row 1, the row that returns without
                    // resetting. Its return target is the pause menu if a level is loaded and the
                    // main menu otherwise.
                    cursor = 1;
                    state = 6;
                    if (getGame().level.loaded)
                    {
                        savedCursor = 2;
                        returnState = 4;
                    } else
                    {
                        savedCursor = 3;
                        returnState = 0;
                    }
                    return;
                }
                // Row 3, the back item, drops through to here.
                restoreState();
                return;
            }
            return;

        case Canvas.KEY_NUM2:
            if (state != 8)
            {
                moveUp();
            }
            break;

        case Canvas.KEY_NUM4:
            if (state == 1 && cursor == 0)
            {
                // The level picker is clamped to 0 to 6, the seven levels shown as "(n/7)". The
                // label id is 43 plus the index.
                if (levelIndex > 0)
                {
                    levelIndex--;
                    menuItems[state][cursor] = (byte)(43 + levelIndex);
                }
            } else
            if (state == 5 && optionIndex > 0)
            {
                // The option picker is clamped to 0 to 2, and the label id is 74 plus the index.
                optionIndex--;
                menuItems[state][0] = (byte)(74 + optionIndex);
            }
            break;

        case Canvas.KEY_NUM6:
            if (state == 1 && cursor == 0)
            {
                if (levelIndex < 6)
                {
                    levelIndex++;
                    menuItems[state][cursor] = (byte)(43 + levelIndex);
                }
            } else
            if (state == 5 && optionIndex < 2)
            {
                optionIndex++;
                menuItems[state][0] = (byte)(74 + optionIndex);
            }
            break;

        case Canvas.KEY_NUM8:
            if (state != 8)
            {
                moveDown();
            }
            break;
        }
    }

    /**
     * Callers must set state to the options state first, since both writes go to the current
     * state's row.
     */
    private void syncSoundOption()
    {
        menuItems[state][1] = getGame().soundOn ? (byte)39 : (byte)40;
        menuItems[state][2] = (byte)(53 + getGame().bulletSpeed);
    }

    public void render(Graphics g)
    {
        long now = System.currentTimeMillis();
        // Blinking advances only when render runs, at most one toggle per 100 ms.
        if (now - lastBlinkTime >= 100L)
        {
            lastBlinkTime = now;
            blink = !blink;
        }
        if (state == 8)
        {
            wrapSelection = false;
            drawFrame(g);
            GameCanvas.instance.saveManager.drawScoreTable(g);
            drawTitle(g, lookupText(92));
            int fontHeight = g.getFont().getHeight();
            int bottomMargin = 4;
            int rightMargin = 8;
            drawPanel(g, 2, (height - fontHeight) - bottomMargin, width - 4, fontHeight + 2);
            int colour = blink ? 0x5588cc : 0xffffff;
            getGame().drawOutlinedText(g, lookupText(5), width - rightMargin, (height - fontHeight) - bottomMargin + 1, Graphics.RIGHT | Graphics.TOP, colour);
        } else
        if (state == 7)
        {
            wrapSelection = false;
            drawScroller(g);
        } else
        {
            wrapSelection = true;
            drawItems(g);
            int rowHeight = lineHeight + 2;
            int itemCount = menuItems[state].length;
            // Uses the same formula as top in drawItems, so the arrows line up with row 0. For
            // example, a height of 208, 2 items and a row height of 18 give 208 - 36 - 4 = 168.
            int itemsTop = (height - itemCount * rowHeight) - 4;
            if (state == 4)
            {
                // The title is drawn after drawItems, which has already cleared the screen.
                drawTitle(g, lookupText(6));
                // itemCount - 2 is the map row of the pause menu.
                if (cursor == itemCount - 2 && !getGame().hasMap)
                {
                    getGame().drawOutlinedText(g, getGame().getText(98), 5, height - rowHeight, Graphics.LEFT | Graphics.TOP, 0xffffff);
                }
            } else
            if (state == 0)
            {
                drawScene(g);
            } else
            if (state == 3)
            {
                drawTitle(g, lookupText(37));
            } else
            if (state == 1)
            {
                if (levelIndex > 0)
                {
                    getGame().drawOutlinedText(g, "<", 2, itemsTop, Graphics.LEFT | Graphics.TOP, 0xffff00);
                }
                if (levelIndex < 6)
                {
                    getGame().drawOutlinedText(g, ">", width - 2, itemsTop, Graphics.RIGHT | Graphics.TOP, 0xffff00);
                }
                drawTitle(g, lookupText(35) + " (" + (levelIndex + 1) + "/7)");
                if (levelIndex > getGame().maxLevel)
                {
                    getGame().drawOutlinedText(g, lookupText(60), width >> 1, (itemsTop - rowHeight) - 1, Graphics.HCENTER | Graphics.TOP, 0xffff00);
                }
            } else
            if (state == 5)
            {
                if (optionIndex > 0)
                {
                    getGame().drawOutlinedText(g, "<", 2, itemsTop, Graphics.LEFT | Graphics.TOP, 0xffff00);
                }
                if (optionIndex < 2)
                {
                    getGame().drawOutlinedText(g, ">", width - 2, itemsTop, Graphics.RIGHT | Graphics.TOP, 0xffff00);
                }
                drawTitle(g, lookupText(73));
            } else
            if (state == 6)
            {
                // Wrapped lines are centred vertically. For example, 3 lines with a row height of
                // 18 on a 208-high screen start at 104 - 27 = 77.
                String lines[] = GameCanvas.wrapText(lookupText(78), width - 10, getGame().font);
                for (int line = 0; line < lines.length; line++)
                {
                    getGame().drawOutlinedText(g, lines[line], width >> 1, (height >> 1) - (lines.length * rowHeight >> 1) + line * rowHeight, Graphics.HCENTER | Graphics.TOP, 0xffff00);
                }

            }
        }
    }

    private void drawTitle(Graphics g, String title)
    {
        int rowHeight = lineHeight + 2;
        g.setColor(COLOR_DARK);
        g.fillRect(2, 1, width - 4, rowHeight + 2);
        g.setColor(COLOR_LIGHT);
        g.drawRect(2, 1, width - 5, rowHeight + 1);
        getGame().drawOutlinedText(g, title, width >> 1, 3, Graphics.HCENTER | Graphics.TOP, 0xffffff);
    }

    /**
     * Each 50 ms tick adds one more to the step, so the image accelerates downwards until it is
     * clamped at y = 2. A 40-pixel image goes -39, -37, -34, -30, -25, -19, -12, -4, then 5, which
     * is clamped to 2.
     */
    private void drawScene(Graphics g)
    {
        long now = System.currentTimeMillis();
        if (now - lastSceneTime >= 50L)
        {
            lastSceneTime = now;
            if (sceneY < 2)
            {
                sceneStep++;
                sceneY += sceneStep;
                if (sceneY >= 2)
                {
                    sceneY = 2;
                }
            }
        }
        if (sceneImage != null)
        {
            // The clip is reset so the image is not cut by any clip left from earlier drawing.
            g.setClip(0, 0, width, height);
            g.drawImage(sceneImage, sceneX, sceneY, Graphics.HCENTER | Graphics.TOP);
        }
    }

    public void drawItems(Graphics g)
    {
        int rowHeight = lineHeight;
        int rightMargin = 8;
        int bottomMargin = 4;
        rowHeight += 2;
        g.setColor(0);
        g.fillRect(0, 0, width, height);
        if (background != null)
        {
            g.drawImage(background, 0, height - background.getHeight(), 0);
        }
        g.setFont(getGame().font);
        // Items are stacked from the bottom: the last row ends bottomMargin pixels above the
        // screen edge.
        int top = (height - menuItems[state].length * rowHeight) - bottomMargin;
        int textX = width - rightMargin;
        drawPanel(g, 1, (top + cursor * rowHeight) - 1, width - 2, rowHeight);
        int first = 0;
        if (!getGame().hasSavedGame && state == 0)
        {
            first = 1;
        }
        for (int row = first; row < menuItems[state].length; row++)
        {
            int colour;
            // The greyed locked row takes priority over the blink highlight.
            if (levelIndex > getGame().maxLevel && state == 1 && row == 1)
            {
                colour = 0x888888;
            } else
            if (row == cursor && blink)
            {
                colour = 0x5588cc;
            } else
            {
                colour = 0xffffff;
            }
            getGame().drawOutlinedText(g, lookupText(menuItems[state][row]), textX, top + row * rowHeight, Graphics.RIGHT | Graphics.TOP, colour);
        }

    }

    /**
     * The outline uses w - 1 and h - 1 so it falls inside the filled area.
     */
    public static void drawPanel(Graphics g, int x, int y, int w, int h)
    {
        g.setColor(COLOR_DARK);
        g.fillRect(x, y, w, h);
        g.setColor(COLOR_LIGHT);
        g.drawRect(x, y, w - 1, h - 1);
    }

    public void restoreState()
    {
        // Only one level is stored. A state entered from a nested state returns to whatever that
        // state last set, not further back.
        state = returnState;
        cursor = savedCursor;
        if (state == 0)
        {
            computeScenePosition();
        }
    }

    public void moveUp()
    {
        try
        {
            int first = 0;
            if (!getGame().hasSavedGame && state == 0)
            {
                first = 1;
            }
            if (cursor > first)
            {
                cursor--;
            } else
            {
                // The pager sets wrapSelection to false, so there the cursor simply stops at 0.
                if (wrapSelection)
                {
                    cursor = menuItems[state].length - 1;
                }
                return;
            }
        }
        catch (Exception exception) { }
    }

    public void moveDown()
    {
        try
        {
            int last;
            if (state == 7)
            {
                // The pager cursor scrolls through 25 lines. For example, with 13 visible rows it
                // stops at 12.
                last = 25 - visibleRows;
            } else
            {
                last = menuItems[state].length - 1;
            }
            if (cursor < last)
            {
                cursor++;
            } else
            {
                if (wrapSelection)
                {
                    // Wrapping on the main menu skips the hidden row 0 when no saved game exists.
                    cursor = !getGame().hasSavedGame && state == 0 ? 1 : 0;
                }
                return;
            }
        }
        catch (Exception exception) { }
    }

    private void drawFrame(Graphics g)
    {
        g.setColor(COLOR_DARK);
        g.fillRect(0, 0, width, height);
        g.setColor(COLOR_LIGHT);
        g.drawRect(1, 1, width - 3, height - 3);
    }

    public void drawScroller(Graphics g)
    {
        drawFrame(g);
        g.setColor(COLOR_LIGHT);
        g.drawRect(1, 1, width - 2, height - 2);
        int barHeight = height - 2;
        int maxCursor = 25 - visibleRows;
        int thumbHeight = 10;
        int thumbY = 0;
        // The guard avoids dividing by zero when every line already fits. For example, a height of
        // 208 gives a bar of 206 and, with maxCursor 12, cursor 6 gives a thumb offset of 6 * 195
        // / 12 = 97.
        if (maxCursor > 0)
        {
            thumbY = cursor * (barHeight - thumbHeight - 1) / maxCursor;
        }
        g.fillRect(width - 8, 1, 5, barHeight);
        g.setColor(0xffff00);
        g.fillRect(width - 7, 2 + thumbY, 3, thumbHeight);
        for (int row = 0; row < visibleRows; row++)
        {
            // Text id is offset plus row plus scroll position. For example, offset 10, cursor 2
            // and row 0 show text 12.
            String line = lookupText(scrollOffset + row + cursor);
            g.setColor(0xffffff);
            g.drawString(line, 8, 2 + row * lineHeight, Graphics.LEFT | Graphics.TOP);
        }

    }

    public GameCanvas getGame()
    {
        return Midlet.instance.canvas;
    }
}
