/*
 * Paints a level's wall grid once, in the constructor, into an immutable image tiled with paper,
 * then draws it centred below the top with three soft buttons and an optional icon legend. Cells
 * are indexed [column][row] and map to 16 world pixels each, so toScreenX and toScreenY scale
 * world coordinates into the panel. Actors, the exit and single icons are drawn from the same
 * 5-by-5 icon sheet. That sheet stays null if it fails to load, and then no icon is drawn.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class MiniMapPanel
    implements Constants
{
    private Image mapImage;
    public int panelWidth;
    public int panelHeight;
    public int worldWidth;
    public int worldHeight;
    public int originX;
    public int originY;
    public boolean showLabels;
    public String labels[];
    public byte labelCount;
    SoftButton okButton;
    SoftButton topButton;
    SoftButton cancelButton;
    private AnimatedSprite iconSheet;

    public MiniMapPanel(boolean cells[][], int width, int height, int k, int l, boolean labelsEnabled)
    {
        mapImage = null;
        labelCount = 0;
        try
        {
            iconSheet = new AnimatedSprite(Midlet.instance.loadImage(38), 5, 5);
        }
        catch (Exception exception) { }
        panelWidth = width;
        panelHeight = height;
        showLabels = labelsEnabled;
        int cols = cells.length;
        int rows = cells[0].length;
        // Integer cell size. For example, a width of 120 with 40 columns gives 3, and any leftover
        // pixels show plain paper.
        int cellWidth = width / cols;
        int cellHeight = height / rows;
        worldWidth = cols << 4;
        worldHeight = rows << 4;
        // Centres the panel horizontally, 10 pixels from the top.
        originX = (GameCanvas.screenWidth >> 1) - (width >> 1);
        originY = 10;
        Image image = Image.createImage(width, height);
        Graphics g = image.getGraphics();
        Image paper = null;
        try
        {
            paper = Midlet.instance.loadImage(36);
        }
        catch (Exception exception1) { }
        int paperWidth = paper.getWidth();
        int paperHeight = paper.getHeight();
        int paperX = 0;
        int paperY = 0;
        // Tile the paper background over the whole map image.
        do
        {
            g.drawImage(paper, paperX, paperY, Graphics.LEFT | Graphics.TOP);
            paperX += paperWidth;
            if (paperX >= width)
            {
                paperX = 0;
                paperY += paperHeight;
            }
        } while (paperX < width && paperY < height);
        for (int row = 0; row < rows; row++)
        {
            int y = row * cellHeight;
            for (int col = 0; col < cols; col++)
            {
                int x = col * cellWidth;
                boolean wall = cells[col][row];
                int colour = 0;
                int exit[] = GameCanvas.instance.level.exitTile;
                boolean isExitCell;
                if (exit[0] == col && exit[1] == row)
                {
                    isExitCell = true;
                } else
                {
                    isExitCell = false;
                }
                int fill = 1;
                // Gate cells get green, blue or red by kind 0, 1 or 2, and any other kind is
                // painted black. Open cells and the exit cell are left unfilled so the paper
                // shows. Remaining walls are filled black.
                if (GameCanvas.instance.level.isGateBottom(col, row))
                {
                    byte markType;
                    if ((markType = GameCanvas.instance.level.kindAt(col, row)) >= 0 && markType <= 2)
                    {
                        colour = new int[] {
                            0xbb00, 187, 0xbb0000
                        }[markType];
                    }
                    fill = 1;
                } else
                if (!wall || isExitCell)
                {
                    colour = 0x856000;
                    fill = 0;
                }
                if (fill != 0)
                {
                    g.setColor(colour);
                    g.fillRect(x, y, cellWidth, cellHeight);
                }
            }

        }

        // Image.createImage on a mutable image returns an immutable copy, so the drawing buffer
        // can be dropped.
        mapImage = Image.createImage(image);
        image = null;
        g = null;
        topButton = new SoftButton(GameCanvas.instance.getText(5), SoftButton.ALIGN_RIGHT, SoftButton.ALIGN_BOTTOM);
        // The label is text 87 when the legend is enabled and 88 otherwise.
        okButton = new SoftButton(GameCanvas.instance.getText(labelsEnabled ? 87 : 88), (byte)0, SoftButton.ALIGN_BOTTOM);
        cancelButton = new SoftButton(GameCanvas.instance.getText(89), SoftButton.ALIGN_CENTER, SoftButton.ALIGN_TOP);
    }

    public int toScreenX(int x)
    {
        // Multiplies before dividing to keep precision. For example, a panel 120 wide over a world
        // 640 wide maps x = 320 to 60 + originX.
        return (x * panelWidth) / worldWidth + originX;
    }

    public int toScreenY(int y)
    {
        return (y * panelHeight) / worldHeight + originY;
    }

    public void render(Graphics graphics)
    {
        if (mapImage != null)
        {
            graphics.setColor(0);
            graphics.drawRect(originX - 1, originY - 1, panelWidth + 1, panelHeight + 1);
            graphics.drawRect(0, 0, (panelWidth + originX + originX) - 1, panelHeight + originY);
            graphics.drawImage(mapImage, originX, originY, Graphics.LEFT | Graphics.TOP);
            drawLabels(graphics);
            topButton.draw(graphics);
            okButton.draw(graphics);
            cancelButton.draw(graphics);
        }
    }

    public void drawLabels(Graphics graphics)
    {
        if (showLabels)
        {
            int top = originY + panelHeight + 2;
            int lineHeight = GameCanvas.instance.font.getHeight();
            for (int index = 0; index < labelCount; index++)
            {
                int y = top + index * lineHeight;
                graphics.setColor(0xffff00);
                graphics.drawString(labels[index], originX + 15, y, Graphics.LEFT | Graphics.TOP);
                if (index == 0)
                {
                    // Icons sit at y - 1; drawIcon then adds 5. The exit icon is drawn 3 pixels
                    // higher than the others.
                    drawIndexedIcon(graphics, 0, originX + 3, (y + 4) - 5);
                } else
                if (index == 1)
                {
                    drawAmmoIcon(graphics, originX + 3, (y + 4) - 5);
                } else
                if (index == 2)
                {
                    drawEnemyIcon(graphics, originX + 3, (y + 4) - 5);
                } else
                if (index == 3)
                {
                    drawExitIcon(graphics, originX + 3, (y + 1) - 5);
                }
                // The full-screen clip is restored after each legend line.
                graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
            }

        }
    }

    public void addLabel(String s)
    {
        // Grows the array by exactly one each call. While labelCount is 0 the copy loop never
        // reads the null labels.
        String newLabels[] = new String[labelCount + 1];
        for (int i = 0; i < labelCount; i++)
        {
            newLabels[i] = labels[i];
            labels[i] = null;
        }

        newLabels[labelCount] = s;
        labels = null;
        labels = newLabels;
        labelCount++;
    }

    public void clearLabels()
    {
        labels = null;
        labelCount = 0;
    }

    public void drawIndexedIcon(Graphics graphics, int icon, int x, int y)
    {
        drawIcon(graphics, icon, x, y);
    }

    public void drawAmmoIcon(Graphics graphics, int x, int y)
    {
        drawIcon(graphics, 5, x, y);
    }

    public void drawEnemyIcon(Graphics graphics, int x, int y)
    {
        drawIcon(graphics, 4, x, y);
    }

    public void drawExitIcon(Graphics graphics, int x, int y)
    {
        drawIcon(graphics, 6, x, y);
    }

    private void drawIcon(Graphics graphics, int icon, int x, int y)
    {
        if (iconSheet != null)
        {
            // Selects column icon in row 0 of the sheet. The 5-pixel shift down matches the 5
            // subtracted by the legend callers.
            iconSheet.setFrameCell(icon, 0);
            iconSheet.setPosition(x, y + 5);
            iconSheet.paint(graphics);
        }
    }

    public void drawActors(Graphics graphics, MapSprite sprites[])
    {
        for (int i = 0; i < sprites.length; i++)
        {
            MapSprite sprite;
            int x;
            int y;
            byte type = (sprite = sprites[i]).type;
            x = toScreenX(sprite.originX);
            y = toScreenY(sprite.originY);
            // Guards are drawn only while alive; every other sprite is drawn until it is taken.
            if (type == GUARD)
            {
                if (sprite.health > 0)
                {
                    drawEnemyIcon(graphics, x, y);
                }
            } else
            if (!sprite.taken)
            {
                drawAmmoIcon(graphics, x, y);
            }
        }

    }

    public void drawIconAt(Graphics graphics, int x, int y, int icon)
    {
        drawIndexedIcon(graphics, icon, toScreenX(x), toScreenY(y));
    }

    public void drawIconAtTile(Graphics graphics, int tileX, int tileY)
    {
        // Tile coordinates are shifted left by 4, times 16, into world pixels before scaling.
        drawExitIcon(graphics, toScreenX(tileX << 4), toScreenY(tileY << 4));
    }
}
