/*
 * Draws one frame of a sprite-sheet image through a MIDP Sprite that splits the sheet into a grid
 * of equal frames. The constructors call init to build the Sprite and the grid size. Callers then
 * choose a frame with setFrame or setFrameCell, place it with setPosition and setOffset, and call
 * paint. paint turns the grid cell into the Sprite's linear frame index and draws it.
 */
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
    /**
     * These values match the MIDP Sprite transform constants of the same names, because transform
     * is passed unchanged to Sprite.setTransform.
     */
    public static final int TRANS_MIRROR = 2;
    public static final int TRANS_MIRROR_ROT180 = 1;
    public static final int TRANS_ROT270 = 6;
    public static final int TRANS_ROT180 = 3;
    public static final int TRANS_ROT90 = 5;

    public void setTransform(int transform)
    {
        this.transform = transform;
    }

    public void setPosition(int x, int y)
    {
        this.x = x;
        this.y = y;
    }

    public void setFrameCell(int col, int row)
    {
        frameCol = col;
        frameRow = row;
    }

    /**
     * Splits a linear index row by row. With 3 columns, index 7 gives column 7 % 3 = 1 and row 7 /
     * 3 = 2.
     */
    public void setFrame(int i)
    {
        frameCol = i % columns;
        frameRow = i / columns;
    }

    public void setOffset(int offsetX, int offsetY)
    {
        this.offsetX = offsetX;
        this.offsetY = offsetY;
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

    /**
     * Uses the whole image as a single frame, so columns and rows both become 1.
     */
    public AnimatedSprite(Image image)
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

        init(image, image.getWidth(), image.getHeight());
    }

    public AnimatedSprite(Image image, int width, int height)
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

        init(image, width, height);
    }

    /**
     * Sprite's constructor rejects frame sizes that don't divide the image evenly, so columns and
     * rows come out exact. For example, a 100x60 sheet with 25x30 frames gives 4 columns, 2 rows
     * and column offsets 0, 25, 50, 75.
     */
    protected void init(Image image, int frameWidth, int frameHeight)
    {
        imageWidth = image.getWidth();
        imageHeight = image.getHeight();
        this.image = image;
        sprite = new Sprite(image, frameWidth, frameHeight);
        columns = imageWidth / frameWidth;
        rows = imageHeight / frameHeight;
        this.frameWidth = frameWidth;
        this.frameHeight = frameHeight;

        columnOffsets = new int[columns];
        rowOffsets = new int[rows];
        for (int i = 0; i < columns; i++)
            columnOffsets[i] = (i * frameWidth);
        for (int j = 0; j < rows; j++)
            rowOffsets[j] = (j * frameHeight);
    }

    /**
     * Draws at (x - offsetX, y - offsetY), so the offset works as an anchor point inside the
     * frame. An out-of-grid cell or an invalid transform throws, and the empty catch skips drawing
     * for this call.
     */
    public void paint(Graphics g)
    {
        try
        {
            paintFrame(g, x - offsetX, y - offsetY, frameWidth, frameHeight, columnOffsets[frameCol], rowOffsets[frameRow]);
        } catch (Exception e)
        {
        }
    }

    private void paintFrame(Graphics g, int x, int y, int w, int h, int cx, int cy)
    {
        // The index is row-major: column 1, row 2 on a 3-column sheet gives 1 + 2*3 = 7, which is
        // the inverse of setFrame.
        sprite.setFrame(frameCol + frameRow * columns);
        sprite.setTransform(transform);
        sprite.setPosition(x, y);
        sprite.paint(g);
    }
}
