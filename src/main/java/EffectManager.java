/*
 * Holds the shared sprites, the player and a list of active Monster objects that are stepped and
 * drawn each frame. loadImages has to run before release, because release reads
 * bulletSprites.length. createPlayer reads the current level's start tile through
 * Midlet.instance.canvas. addEffect appends to the list that paintEffects walks, and paintEffects
 * drops each entry once it reports expired.
 */
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class EffectManager implements Constants
{

    /**
     * Holds Monster instances only. addEffect and paintEffects keep effectCount equal to
     * effects.size(), and paintEffects uses it as its loop bound.
     */
    public Vector effects;
    public int effectCount;
    public Player2 player;
    public int screenWidth;
    public int screenHeight;
    public AnimatedSprite playerSprite;
    public AnimatedSprite deadPlayerSprite;
    public AnimatedSprite tempIcon;
    public AnimatedSprite bulletSprites[];
    public AnimatedSprite fireSprite;
    public AnimatedSprite sparkSprite;
    public AnimatedSprite explosionSprite;
    public Random random;

    public EffectManager()
    {
        effects = new Vector();
        effectCount = 0;
        random = new Random();
        // Copied once at construction, so later changes to GameCanvas's sizes don't reach this
        // object.
        screenWidth = GameCanvas.screenWidth;
        screenHeight = GameCanvas.screenHeight;
    }

    public void createPlayer()
    {
        // startTile is the level's own array, so the shifts below change it in place. Tile
        // coordinates become pixels as tile*16 + 16, so tile (3, 5) gives (64, 96).
        int spawn[] = getLevel().startTile;
        spawn[0] <<= 4;
        spawn[1] <<= 4;
        spawn[0] += 16;
        spawn[1] += 16;
        player = new Player2(this,
                spawn[0], spawn[1], (byte) 4);
        player.lives = 4;
        System.gc();
    }

    public void release()
    {
        playerSprite = null;
        tempIcon = null;
        for (int j = 0; j < bulletSprites.length; j++)
            bulletSprites[j] = null;
        bulletSprites = null;
        fireSprite = null;
        sparkSprite = null;
        effects.removeAllElements();
        System.gc();
    }

    /**
     * Each sheet's frame width is its image width divided by its frame count. Bullet sheets use
     * GameConfig.bulletCounts, fire and spark use 2 and explosion uses 4. Any exception returns
     * early and leaves the later sprites null.
     */
    public void loadImages()
    {
        try
        {
            Image tempImage = null;
            tempImage = Midlet.instance.loadImage(3);
            playerSprite = new AnimatedSprite(tempImage, 25, 30);
            tempImage = Midlet.instance.loadImage(37);
            deadPlayerSprite = new AnimatedSprite(tempImage, 25, 30);
            tempImage = null;
            System.gc();
            bulletSprites = new AnimatedSprite[3];
            for (int j = 0; j < 3; j++)
            {
                tempImage = Midlet.instance.loadImage(7 + j);
                bulletSprites[j] = new AnimatedSprite(tempImage,
                        tempImage.getWidth() / GameConfig.bulletCounts[j], tempImage.getHeight());
            }

            tempImage = Midlet.instance.loadImage(10);
            fireSprite = new AnimatedSprite(tempImage, tempImage.getWidth() >> 1, tempImage.getHeight());
            tempImage = null;

            tempImage = Midlet.instance.loadImage(11);
            sparkSprite = new AnimatedSprite(tempImage, tempImage.getWidth() >> 1, tempImage.getHeight());
            tempImage = null;
            tempImage = Midlet.instance.loadImage(40);
            explosionSprite = new AnimatedSprite(tempImage, tempImage.getWidth() >> 2, tempImage.getHeight());

            System.gc();
        } catch (Exception exception)
        {
            return;
        }
    }

    public void addEffect(byte kind, byte direction, int x, int y, byte type, byte variant)
    {
        // addEffect's kind becomes Monster's sixth argument and its type becomes the second, so
        // keep this mapping when changing either signature.
        Monster bullet = new Monster(this, type, direction, x, y, kind, variant);
        effects.addElement(bullet);
        effectCount++;
    }

    /**
     * Each effect steps and then draws itself. Removing index j shifts later elements down, so j--
     * revisits the same index and no element is skipped. An exception from one effect is swallowed
     * so the rest still run, but that effect stays in the list.
     */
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

    private TileMap getLevel()
    {
        return Midlet.instance.canvas.level;
    }

    private GameCanvas getGame()
    {
        return Midlet.instance.canvas;
    }

    /**
     * Gives package-level static access to the private level and canvas lookups.
     */
    static TileMap levelOf(EffectManager manager)
    {
        return manager.getLevel();
    }

    static GameCanvas gameOf(EffectManager manager)
    {
        return manager.getGame();
    }
}
