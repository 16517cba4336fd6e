import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class AnimatedSprite implements Constants
{

    private Image image;
    private Sprite sprite;
    private int imageWidth;
    private int imageHeight;
    private int transform;
    private int columns;
    private int rows;
    private int frameWidth;
    private int frameHeight;
    private int columnOffsets[];
    private int rowOffsets[];
    private int frameCol;
    private int frameRow;
    private int x;
    private int y;
    private int offsetX;
    private int offsetY;
    public static int instanceCount = 0;
    public static final int TRANS_MIRROR = 2;
    public static final int TRANS_MIRROR_ROT180 = 1;
    public static final int TRANS_ROT270 = 6;
    public static final int TRANS_ROT180 = 3;
    public static final int TRANS_ROT90 = 5;

    public void setTransform(int a)
    {
        transform = a;
    }

    public void setPosition2(int a, int b)
    {
        x = a;
        y = b;
    }

    public void setFrameCell(int a, int b)
    {
        frameCol = a;
        frameRow = b;
    }

    public void setFrame(int i)
    {
        frameCol = i % columns;
        frameRow = i / columns;
    }

    public void setOffset(int a, int b)
    {
        offsetX = a;
        offsetY = b;
    }

    public int getX()
    {
        return x;
    }

    public int getY()
    {
        return y;
    }

    public int getImageHeight()
    {
        return imageHeight;
    }

    public int getImageWidth()
    {
        return imageWidth;
    }

    public AnimatedSprite(Image paramImage)
    {
        transform = 0;
        columns = 0;
        rows = 0;
        frameWidth = 0;
        frameHeight = 0;
        frameCol = 0;
        frameRow = 0;
        x = 0;
        y = 0;
        offsetX = 0;
        offsetY = 0;

        init(paramImage, paramImage.getWidth(), paramImage.getHeight());
    }

    public AnimatedSprite(Image paramImage, int paramInt1, int paramInt2)
    {
        transform = 0;
        columns = 0;
        rows = 0;
        frameWidth = 0;
        frameHeight = 0;
        frameCol = 0;
        frameRow = 0;
        x = 0;
        y = 0;
        offsetX = 0;
        offsetY = 0;

        init(paramImage, paramInt1, paramInt2);
    }

    protected void init(Image paramImage, int paramInt1, int paramInt2)
    {
        imageWidth = paramImage.getWidth();
        imageHeight = paramImage.getHeight();
        image = paramImage;
        sprite = new Sprite(paramImage, paramInt1, paramInt2);
        columns = imageWidth / paramInt1;
        rows = imageHeight / paramInt2;
        frameWidth = paramInt1;
        frameHeight = paramInt2;

        columnOffsets = new int[columns];
        rowOffsets = new int[rows];
        for (int i = 0; i < columns; i++)
            columnOffsets[i] = (i * paramInt1);
        for (int j = 0; j < rows; j++)
            rowOffsets[j] = (j * paramInt2);
    }

    public void paint(Graphics paramGraphics)
    {
        try
        {
            paintFrame(paramGraphics, x - offsetX, y - offsetY, frameWidth, frameHeight, columnOffsets[frameCol], rowOffsets[frameRow]);
        } catch (Exception localException)
        {
        }
    }

    private void paintFrame(Graphics paramGraphics, int x, int y, int w, int h, int cx, int cy)
    {
        sprite.setFrame(frameCol + frameRow * columns);
        sprite.setTransform(transform);
        sprite.setPosition(x, y);
        sprite.paint(paramGraphics);
    }
}
