/*
 * Runs the MIDlet lifecycle. startApp builds the single GameCanvas with its save manager and
 * sound, shows it, and starts the repaint thread once. pauseApp and exitGame save through the same
 * saveManager calls, and exitGame then ends the MIDlet. loadImage maps ids to
 * GameConfig.imagePaths, and isqrt supplies an integer square root.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public class Midlet extends MIDlet implements Constants
{

    RepaintThread gameThread;
    static Midlet instance;
    GameCanvas canvas;
    public static boolean destroyed = false;
    private static long startTime = System.currentTimeMillis();

    public Midlet()
    {
        gameThread = new RepaintThread(this);
        canvas = null;
        instance = this;
    }

    public void startApp()
    {
        // Later startApp calls only show the canvas again. gameThread.start runs once, and a
        // second start on the same Thread would throw.
        if (canvas == null)
        {
            canvas = new GameCanvas();
            canvas.saveManager = new SaveManager();
            canvas.saveManager.saveToGame();
            canvas.sound.onStopped();
            canvas.loadSplash(0);
            canvas.mode = 4;
            Display.getDisplay(this).setCurrent(canvas);
            gameThread.start();
        }
        else
        {
            Display.getDisplay(this).setCurrent(canvas);
        }
    }

    public void pauseApp()
    {
        // Saves only in mode 0, the mode the menu's resume item sets.
        if (instance.canvas.mode == 0)
        {
            instance.canvas.hasSavedGame = true;
            instance.canvas.saveManager.loadFromGame();
            instance.canvas.saveManager.saveAll();
        }
    }

    public void onDestroyRequest()
    {
    }

    public void destroyApp(boolean flag)
    {
    }

    public static void exitGame()
    {
        destroyed = true;
        instance.canvas.paused = true;
        instance.canvas.saveManager.loadFromGame();
        instance.canvas.saveManager.saveData();
        instance.destroyApp(true);
        instance.notifyDestroyed();
        // instance is cleared last because every earlier step goes through it.
        instance = null;
    }

    public Image loadImage(int i)
    {
        try
        {
            // Any failure, including a bad index, is caught, and the method returns null, so
            // callers must check.
            return Image.createImage(GameConfig.imagePaths[i]);
        }
        catch (Exception exception)
        {
            System.out.println("loadImage : " + exception + "--imageId = " + i);
        }
        return null;
    }

    // Integer square root by binary search.
    public static long isqrt(long value)
    {
        long low = 1L;
        // Upper bound of value/32 + 8, capped at 65535 so mid * mid cannot overflow a long. For
        // example, value 100 gives high 11; the search tries mids 6, 9, 10 and 11 and returns 10.
        long high = (value >> 5) + 8L;
        if (high > 65535L)
        {
            high = 65535L;
        }
        do
        {
            long mid = low + high >> 1;
            if (mid * mid > value)
            {
                high = mid - 1L;
            }
            else
            {
                low = mid + 1L;
            }
        }
        while (high >= low);
        // low ends one past the largest mid whose square is at most value. An input of 0 yields 0.
        return low - 1L;
    }

}
