import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class MenuScreen
    implements Constants
{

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
    private byte menuItems[][] = {
        {72, 0, 37, 92, 3, 4}, {43, 101, 5}, {5}, {77, 39, 53, 5}, {4, 9, 37, 89, 7}, {74}, {79, 80}
    };
    private byte levelIndex;
    private byte optionIndex;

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
        state = 0;
        layout();
        loadImages();
    }

    public void layout()
    {
        width = GameCanvas.screenWidth;
        height = GameCanvas.screenHeight;
        lineHeight = getGame().font.getHeight();
        visibleRows = height / lineHeight;
    }

    private String lookupText(int i)
    {
        return getGame().getText(i);
    }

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

    public void computeScenePosition()
    {
        if (sceneImage != null)
        {
            sceneX = width >> 1;
            sceneY = -sceneImage.getHeight();
            sceneStep = 0;
        }
    }

    public void releaseImages()
    {
        background = null;
        sceneImage = null;
        System.gc();
    }

    public void onKey(int i, int j)
    {
        if (i != 0 && getGame().sound.getPlayingIndex() != 6)
        {
            getGame().sound.play(6);
        }
        if (state == 8 && (i == KEY_SOFT_LEFT || i == KEY_SOFT_RIGHT))
        {
            restoreState();
            i = 0;
        }
        switch (i)
        {
        case KEY_SOFT_RIGHT:
            if (state == 0)
            {
                Midlet.exitGame();
                return;
            }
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
                case 0:
                    getGame().startLevel(getGame().inventory.rank);
                    getGame().mode = 2;
                    getGame().inventory.loadData();
                    getGame().level.centerOn(getGame().state.cursor.posX, getGame().state.cursor.posY);
                    getGame().initLevel();
                    getGame().showLevelText = false;
                    getGame().mode = 0;
                    return;

                case 1:
                    state = 1;
                    savedCursor = cursor;
                    returnState = 0;
                    levelIndex = 0;
                    menuItems[state][0] = 43;
                    return;

                case 2:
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
                    if (levelIndex <= getGame().maxLevel)
                    {
                        GameCanvas.instance.inventory.saveData();
                        cursor = 0;
                        state = 5;
                        savedCursor = getGame().skipInventory ? 0 : 1;
                        returnState = 0;
                    }
                    return;

                case 2:
                    restoreState();
                    return;
                }

            case 5:
                getGame().startLevel(levelIndex, optionIndex);
                return;

            case 6:
                switch (cursor)
                {
                default:
                    return;

                case 0:
                    getGame().maxLevel = 0;
                    getGame().inventory.loadFromGame();
                    getGame().inventory.saveData();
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
                    getGame().skipInventory = true;
                    getGame().inventory.loadFromGame();
                    getGame().inventory.saveAll();
                    Midlet.exitGame();
                    return;

                case 1:
                    getGame().skipInventory = true;
                    getGame().inventory.loadFromGame();
                    getGame().inventory.saveAll();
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
                    if (getGame().hintDone)
                    {
                        getGame().mode = 10;
                    }
                    return;

                case 4:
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
                    getGame().toggleSound();
                    menuItems[state][cursor] = getGame().soundOn ? (byte)39 : (byte)40;
                    getGame().inventory.loadFromGame();
                    return;

                case 2:
                    getGame().fireMode = (byte)((getGame().fireMode + 1) % 3);
                    menuItems[state][cursor] = (byte)(53 + getGame().fireMode);
                    getGame().inventory.loadFromGame();
                    return;

                case 0:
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
                if (levelIndex > 0)
                {
                    levelIndex--;
                    menuItems[state][cursor] = (byte)(43 + levelIndex);
                }
            } else
            if (state == 5 && optionIndex > 0)
            {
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

    private void syncSoundOption()
    {
        menuItems[state][1] = getGame().soundOn ? (byte)39 : (byte)40;
        menuItems[state][2] = (byte)(53 + getGame().fireMode);
    }

    public void render(Graphics g)
    {
        long l = System.currentTimeMillis();
        if (l - lastBlinkTime >= 100L)
        {
            lastBlinkTime = l;
            blink = !blink;
        }
        if (state == 8)
        {
            wrapSelection = false;
            drawFrame(g);
            GameCanvas.instance.inventory.drawScoreTable(g);
            drawTitle(g, lookupText(92));
            int i = g.getFont().getHeight();
            int j = 4;
            int k = 8;
            drawPanel(g, 2, (height - i) - j, width - 4, i + 2);
            int k1 = blink ? 0x5588cc : 0xffffff;
            getGame().drawOutlinedText(g, lookupText(5), width - k, (height - i) - j + 1, Graphics.RIGHT | Graphics.TOP, k1);
        } else
        if (state == 7)
        {
            wrapSelection = false;
            drawScroller(g);
        } else
        {
            wrapSelection = true;
            drawItems(g);
            int k2 = lineHeight + 2;
            int l2 = menuItems[state].length;
            int l1 = (height - l2 * k2) - 4;
            if (state == 4)
            {
                drawTitle(g, lookupText(6));
                if (cursor == l2 - 2 && !getGame().hintDone)
                {
                    getGame().drawOutlinedText(g, getGame().getText(98), 5, height - k2, Graphics.LEFT | Graphics.TOP, 0xffffff);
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
                    getGame().drawOutlinedText(g, "<", 2, l1, Graphics.LEFT | Graphics.TOP, 0xffff00);
                }
                if (levelIndex < 6)
                {
                    getGame().drawOutlinedText(g, ">", width - 2, l1, Graphics.RIGHT | Graphics.TOP, 0xffff00);
                }
                drawTitle(g, lookupText(35) + " (" + (levelIndex + 1) + "/7)");
                if (levelIndex > getGame().maxLevel)
                {
                    getGame().drawOutlinedText(g, lookupText(60), width >> 1, (l1 - k2) - 1, Graphics.HCENTER | Graphics.TOP, 0xffff00);
                }
            } else
            if (state == 5)
            {
                if (optionIndex > 0)
                {
                    getGame().drawOutlinedText(g, "<", 2, l1, Graphics.LEFT | Graphics.TOP, 0xffff00);
                }
                if (optionIndex < 2)
                {
                    getGame().drawOutlinedText(g, ">", width - 2, l1, Graphics.RIGHT | Graphics.TOP, 0xffff00);
                }
                drawTitle(g, lookupText(73));
            } else
            if (state == 6)
            {
                String lines[] = GameCanvas.wrapText(lookupText(78), width - 10, getGame().font);
                for (int i1 = 0; i1 < lines.length; i1++)
                {
                    getGame().drawOutlinedText(g, lines[i1], width >> 1, (height >> 1) - (lines.length * k2 >> 1) + i1 * k2, Graphics.HCENTER | Graphics.TOP, 0xffff00);
                }

            }
        }
    }

    private void drawTitle(Graphics g, String s)
    {
        int i = lineHeight + 2;
        g.setColor(COLOR_DARK);
        g.fillRect(2, 1, width - 4, i + 2);
        g.setColor(COLOR_LIGHT);
        g.drawRect(2, 1, width - 5, i + 1);
        getGame().drawOutlinedText(g, s, width >> 1, 3, Graphics.HCENTER | Graphics.TOP, 0xffffff);
    }

    private void drawScene(Graphics g)
    {
        long l = System.currentTimeMillis();
        if (l - lastSceneTime >= 50L)
        {
            lastSceneTime = l;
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
            g.setClip(0, 0, width, height);
            g.drawImage(sceneImage, sceneX, sceneY, Graphics.HCENTER | Graphics.TOP);
        }
    }

    public void drawItems(Graphics g)
    {
        int i = lineHeight;
        int j = 8;
        int k = 4;
        i += 2;
        g.setColor(0);
        g.fillRect(0, 0, width, height);
        if (background != null)
        {
            g.drawImage(background, 0, height - background.getHeight(), 0);
        }
        g.setFont(getGame().font);
        int l = (height - menuItems[state].length * i) - k;
        int i1 = width - j;
        drawPanel(g, 1, (l + cursor * i) - 1, width - 2, i);
        int j1 = 0;
        if (!getGame().skipInventory && state == 0)
        {
            j1 = 1;
        }
        for (int k1 = j1; k1 < menuItems[state].length; k1++)
        {
            int l1;
            if (levelIndex > getGame().maxLevel && state == 1 && k1 == 1)
            {
                l1 = 0x888888;
            } else
            if (k1 == cursor && blink)
            {
                l1 = 0x5588cc;
            } else
            {
                l1 = 0xffffff;
            }
            getGame().drawOutlinedText(g, lookupText(menuItems[state][k1]), i1, l + k1 * i, Graphics.RIGHT | Graphics.TOP, l1);
        }

    }

    public static void drawPanel(Graphics g, int i, int j, int k, int l)
    {
        g.setColor(COLOR_DARK);
        g.fillRect(i, j, k, l);
        g.setColor(COLOR_LIGHT);
        g.drawRect(i, j, k - 1, l - 1);
    }

    public void restoreState()
    {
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
            int i = 0;
            if (!getGame().skipInventory && state == 0)
            {
                i = 1;
            }
            if (cursor > i)
            {
                cursor--;
            } else
            {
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
            int i;
            if (state == 7)
            {
                i = 25 - visibleRows;
            } else
            {
                i = menuItems[state].length - 1;
            }
            if (cursor < i)
            {
                cursor++;
            } else
            {
                if (wrapSelection)
                {
                    cursor = !getGame().skipInventory && state == 0 ? 1 : 0;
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
        int i = height - 2;
        int j = 25 - visibleRows;
        int k = 10;
        int l = 0;
        if (j > 0)
        {
            l = cursor * (i - k - 1) / j;
        }
        g.fillRect(width - 8, 1, 5, i);
        g.setColor(0xffff00);
        g.fillRect(width - 7, 2 + l, 3, k);
        for (int i1 = 0; i1 < visibleRows; i1++)
        {
            String s = lookupText(scrollOffset + i1 + cursor);
            g.setColor(0xffffff);
            g.drawString(s, 8, 2 + i1 * lineHeight, Graphics.LEFT | Graphics.TOP);
        }

    }

    public GameCanvas getGame()
    {
        return Midlet.instance.canvas;
    }
}
