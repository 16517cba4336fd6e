/**
 * Repaints the midlet's canvas in an endless loop, sleeping whatever is left of a 62 ms period; a
 * slow repaint skips the sleep, and caught exceptions are printed and ignored.
 */
class RepaintThread extends Thread {
    private final Midlet midlet;

    RepaintThread(Midlet midlet) {
        this.midlet = midlet;
    }

    public void run() {
        while (true) {
            long now = System.currentTimeMillis();
            this.midlet.canvas.repaint();
            if ((now = 62L - (System.currentTimeMillis() - now)) > 0L) {
                try {
                    Thread.sleep(now);
                } catch (Exception e) {
                    System.out.println(e);
                }
            }
        }
    }
}
