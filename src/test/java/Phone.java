import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;

import org.microemu.app.Headless;

// Starts the MIDlet in MicroEmulator without a window and hands keys to its canvas on the
// emulator's event thread, where the game also paints each frame.
class Phone {

    static GameCanvas canvas;

    static GameCanvas start() {
        Headless.main(new String[] {"--usesystemclassloader", "--quiet", "Midlet"});
        canvas = Midlet.instance.canvas;
        return canvas;
    }

    static void run(final Runnable task) {
        final Object done = new Object();
        // Holding the lock before callSerially keeps the task's notify from coming before wait;
        // the task blocks until wait lets the lock go.
        synchronized (done) {
            Display.getDisplay(Midlet.instance).callSerially(new Runnable() {
                public void run() {
                    task.run();
                    synchronized (done) {
                        done.notify();
                    }
                }
            });
            try {
                // After 10 s run returns even if the task never ran. A task that throws never
                // notifies, so it costs the full wait.
                done.wait(10000);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    static void press(final int key) {
        run(() -> canvas.keyPressed(key));
    }

    static void release(final int key) {
        run(() -> canvas.keyReleased(key));
    }

    static void click(int... keys) {
        for (int key : keys) {
            // Each key is pressed and released before the next, each on the event thread.
            press(key);
            release(key);
        }
    }

    static void hold(int key, long ms) {
        press(key);
        sleep(ms);
        release(key);
    }

    static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    // Starts a level as the difficulty menu does and leaves its intro.
    static Player2 play(final int level, final int difficulty) {
        run(() -> canvas.startLevel(level, difficulty));
        click(53);
        return canvas.state.player;
    }

    // Stands the player at a pixel position, facing one of the eight directions.
    static void put(final Player2 p, final int x, final int y, final int direction) {
        run(() -> {
            // All three fields are set in one task, so no frame sees half the new position.
            p.posX = x;
            p.posY = y;
            p.direction = (byte) direction;
        });
    }

    static int pixel(Image image, int x, int y) {
        int[] rgb = new int[1];
        image.getRGB(rgb, 0, 1, x, y, 1, 1);
        // The mask drops alpha, so colours compare as plain 0xRRGGBB.
        return rgb[0] & 0xffffff;
    }

    // The canvas painted once more into an image of the screen's size.
    static Image screen() {
        final Image image = Image.createImage(GameCanvas.screenWidth, GameCanvas.screenHeight);
        run(() -> canvas.paint(image.getGraphics()));
        return image;
    }
}
