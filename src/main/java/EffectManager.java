import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class EffectManager implements Constants
{

    public Vector effects;
    public int effectCount;
    public Player2 cursor;
    public int gridWidth;
    public int gridHeight;
    public AnimatedSprite iconNormal;
    public AnimatedSprite iconActive;
    public AnimatedSprite tempIcon;
    public AnimatedSprite frames[];
    public AnimatedSprite leftArrow;
    public AnimatedSprite rightArrow;
    public AnimatedSprite badge;
    public Random random;

    public EffectManager()
    {
        effects = new Vector();
        effectCount = 0;
        random = new Random();
        gridWidth = GameCanvas.screenWidth;
        gridHeight = GameCanvas.screenHeight;
    }

    public void createCursor()
    {
        int spawn[] = getState().spawnX;
        spawn[0] <<= 4;
        spawn[1] <<= 4;
        spawn[0] += 16;
        spawn[1] += 16;
        cursor = new Player2(this,
                spawn[0], spawn[1], (byte) 4);
        cursor.lives = 4;
        System.gc();
    }

    public void release()
    {
        iconNormal = null;
        tempIcon = null;
        for (int j = 0; j < frames.length; j++)
            frames[j] = null;
        frames = null;
        leftArrow = null;
        rightArrow = null;
        effects.removeAllElements();
        System.gc();
    }

    public void loadImages()
    {
        try
        {
            Image tempImage = null;
            tempImage = Midlet.instance.loadImage(3);
            iconNormal = new AnimatedSprite(tempImage, 25, 30);
            tempImage = Midlet.instance.loadImage(37);
            iconActive = new AnimatedSprite(tempImage, 25, 30);
            tempImage = null;
            System.gc();
            frames = new AnimatedSprite[3];
            for (int j = 0; j < 3; j++)
            {
                tempImage = Midlet.instance.loadImage(7 + j);
                frames[j] = new AnimatedSprite(tempImage,
                        tempImage.getWidth() / GameConfig.bulletCounts[j], tempImage.getHeight());
            }

            tempImage = Midlet.instance.loadImage(10);
            leftArrow = new AnimatedSprite(tempImage, tempImage.getWidth() >> 1, tempImage.getHeight());
            tempImage = null;

            tempImage = Midlet.instance.loadImage(11);
            rightArrow = new AnimatedSprite(tempImage, tempImage.getWidth() >> 1, tempImage.getHeight());
            tempImage = null;
            tempImage = Midlet.instance.loadImage(40);
            badge = new AnimatedSprite(tempImage, tempImage.getWidth() >> 2, tempImage.getHeight());

            System.gc();
        } catch (Exception exception)
        {
            return;
        }
    }

    public void addEffect(byte kind, byte direction, int x, int y, byte type, byte variant)
    {
        Monster bullet = new Monster(this, type, direction, x, y, kind, variant);
        effects.addElement(bullet);
        effectCount++;
    }

    public void paintEffects(Graphics g)
    {
        for (int j = 0; j < effectCount; j++)
        {
            try
            {
                Monster bullet = (Monster) effects.elementAt(j);
                bullet.step(g);
                bullet.draw(g);
                if (bullet.expired)
                {
                    effects.removeElementAt(j);
                    effectCount--;
                    j--;
                }
            } catch (Exception e)
            {
            }
        }

    }

    private TileMap getState()
    {
        return Midlet.instance.canvas.level;
    }

    private GameCanvas getGame()
    {
        return Midlet.instance.canvas;
    }

    static TileMap stateOf(EffectManager manager)
    {
        return manager.getState();
    }

    static GameCanvas gameOf(EffectManager manager)
    {
        return manager.getGame();
    }
}
