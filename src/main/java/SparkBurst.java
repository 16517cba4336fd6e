/*
 * Plays a short explosion at count random points near a position, one after another, reusing the
 * canvas's explosion sprite. The constructor fixes the offsets. Each draw call paints one frame
 * and advances, and active turns false after count * 4 calls.
 */
import javax.microedition.lcdui.Graphics;

public class SparkBurst {

    AnimatedSprite drawer;
    private int[] offsetX;
    private int[] offsetY;
    private byte frame;
    private byte index;
    public boolean active;
    private byte count;
    private byte range;
    private final TileMap owner;

    /**
     * Each offset falls between 0 and range - 1 on both axes; range must be positive, since % by
     * zero throws.
     */
    public SparkBurst(TileMap owner, byte count, byte range) {
        this.owner = owner;
        this.count = count;
        this.range = range;
        this.drawer = owner.getCanvas().state.explosionSprite;
        this.offsetX = new int[count];
        this.offsetY = new int[count];
        for (int i = 0; i < count; ++i) {
            this.offsetX[i] = Math.abs(owner.random.nextInt()) % range;
            this.offsetY[i] = Math.abs(owner.random.nextInt()) % range;
        }
        this.frame = 0;
        this.index = 0;
        this.active = true;
    }

    public void draw(Graphics g, int x, int y) {
        if (this.active) {
            this.drawer.setFrameCell(this.frame, 0);
            this.drawer.setPosition(x + this.offsetX[this.index], y + this.offsetY[this.index]);
            this.drawer.paint(g);
            ++this.frame;
            // Each spark shows for four frames before moving to the next offset
            if (this.frame == 4) {
                ++this.index;
                this.frame = 0;
                if (this.index == this.count) {
                    this.active = false;
                }
                // Sound 4 starts after each finished spark unless it is already playing, so quick
                // sparks do not restart it.
                if (this.owner.getCanvas().sound.getPlayingIndex() != 4) {
                    this.owner.getCanvas().sound.play(4);
                }
            }
        }
    }
}
