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
        int i1 = cells.length;
        int j1 = cells[0].length;
        int k1 = width / i1;
        int l1 = height / j1;
        worldWidth = i1 << 4;
        worldHeight = j1 << 4;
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
        int i2 = paper.getWidth();
        int j2 = paper.getHeight();
        int k2 = 0;
        int l2 = 0;
        // Tile the paper background over the whole map image.
        do
        {
            g.drawImage(paper, k2, l2, Graphics.LEFT | Graphics.TOP);
            k2 += i2;
            if (k2 >= width)
            {
                k2 = 0;
                l2 += j2;
            }
        } while (k2 < width && l2 < height);
        for (int j3 = 0; j3 < j1; j3++)
        {
            int l3 = j3 * l1;
            for (int j4 = 0; j4 < i1; j4++)
            {
                int l4 = j4 * k1;
                boolean cellFlag = cells[j4][j3];
                int i5 = 0;
                int spawn[] = GameCanvas.instance.level.spawnY;
                boolean isSpawnCell;
                if (spawn[0] == j4 && spawn[1] == j3)
                {
                    isSpawnCell = true;
                } else
                {
                    isSpawnCell = false;
                }
                int k5 = 1;
                if (GameCanvas.instance.level.isBlock(j4, j3))
                {
                    byte markType;
                    if ((markType = GameCanvas.instance.level.kindAt(j4, j3)) >= 0 && markType <= 2)
                    {
                        i5 = new int[] {
                            0xbb00, 187, 0xbb0000
                        }[markType];
                    }
                    k5 = 1;
                } else
                if (!cellFlag || isSpawnCell)
                {
                    i5 = 0x856000;
                    k5 = 0;
                }
                if (k5 != 0)
                {
                    g.setColor(i5);
                    g.fillRect(l4, l3, k1, l1);
                }
            }

        }

        mapImage = Image.createImage(image);
        image = null;
        g = null;
        topButton = new SoftButton(GameCanvas.instance.getText(5), SoftButton.ALIGN_RIGHT, SoftButton.ALIGN_BOTTOM);
        okButton = new SoftButton(GameCanvas.instance.getText(labelsEnabled ? 87 : 88), (byte)0, SoftButton.ALIGN_BOTTOM);
        cancelButton = new SoftButton(GameCanvas.instance.getText(89), SoftButton.ALIGN_CENTER, SoftButton.ALIGN_TOP);
    }

    public int toScreenX(int i)
    {
        return (i * panelWidth) / worldWidth + originX;
    }

    public int toScreenY(int i)
    {
        return (i * panelHeight) / worldHeight + originY;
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
            int i = originY + panelHeight + 2;
            int j = GameCanvas.instance.font.getHeight();
            for (int k = 0; k < labelCount; k++)
            {
                int l = i + k * j;
                graphics.setColor(0xffff00);
                graphics.drawString(labels[k], originX + 15, l, Graphics.LEFT | Graphics.TOP);
                if (k == 0)
                {
                    drawIcon0(graphics, 0, originX + 3, (l + 4) - 5);
                } else
                if (k == 1)
                {
                    drawIcon5(graphics, originX + 3, (l + 4) - 5);
                } else
                if (k == 2)
                {
                    drawIcon4(graphics, originX + 3, (l + 4) - 5);
                } else
                if (k == 3)
                {
                    drawIcon6(graphics, originX + 3, (l + 1) - 5);
                }
                graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
            }

        }
    }

    public void addLabel(String s)
    {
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

    public void drawIcon0(Graphics graphics, int i, int j, int k)
    {
        drawIcon(graphics, i, j, k);
    }

    public void drawIcon5(Graphics graphics, int i, int j)
    {
        drawIcon(graphics, 5, i, j);
    }

    public void drawIcon4(Graphics graphics, int i, int j)
    {
        drawIcon(graphics, 4, i, j);
    }

    public void drawIcon6(Graphics graphics, int i, int j)
    {
        drawIcon(graphics, 6, i, j);
    }

    private void drawIcon(Graphics graphics, int i, int j, int k)
    {
        if (iconSheet != null)
        {
            iconSheet.setFrameCell(i, 0);
            iconSheet.setPosition2(j, k + 5);
            iconSheet.paint(graphics);
        }
    }

    public void drawActors(Graphics graphics, MapSprite sprites[])
    {
        for (int i = 0; i < sprites.length; i++)
        {
            MapSprite sprite;
            int j;
            int k;
            byte type = (sprite = sprites[i]).type;
            j = toScreenX(sprite.originX);
            k = toScreenY(sprite.originY);
            if (type == GUARD)
            {
                if (sprite.health > 0)
                {
                    drawIcon4(graphics, j, k);
                }
            } else
            if (!sprite.inPursuit)
            {
                drawIcon5(graphics, j, k);
            }
        }

    }

    public void drawIconAtCell(Graphics graphics, int i, int j, int k)
    {
        drawIcon0(graphics, k, toScreenX(i), toScreenY(j));
    }

    public void drawIconAtTile(Graphics graphics, int i, int j)
    {
        drawIcon6(graphics, toScreenX(i << 4), toScreenY(j << 4));
    }
}
