/*
 * Builds a labelled button sized to its text and places it against a screen edge or at the centre,
 * using the canvas font and screen size. The position is computed once in the constructor, so the
 * screen size must be known before construction. draw then paints a bordered box with the label
 * centred.
 */
import javax.microedition.lcdui.Graphics;

public class SoftButton {

    public static byte sharedFlag = 0;
    public static final byte ALIGN_RIGHT = 1;
    public static final byte ALIGN_CENTER = 2;
    public static final byte ALIGN_TOP = 3;
    public static final byte ALIGN_BOTTOM = 4;

    public byte verticalAlign; // 2: center, 3: top, 4: bottom
    public byte horizontalAlign; // 0: left, 1: right, 2: center
    public String text;
    public int x;
    public int y;
    public int width;
    public int height;

    /**
     * The text gets 4 pixels of padding across and 2 down. An alignment value that matches no case
     * leaves that coordinate at 0. The right and bottom positions leave a 1-pixel gap because
     * draw's edge lines reach x + width and y + height.
     */
    public SoftButton(String text, byte horizontal, byte vertical) {
        this.verticalAlign = vertical;
        this.horizontalAlign = horizontal;
        this.text = text;
        this.width = GameCanvas.instance.font.stringWidth(text) + 4;
        this.height = GameCanvas.instance.font.getHeight() + 2;
        switch (horizontal) {
            case 0:
                this.x = 0;
                break;
            case ALIGN_RIGHT:
                this.x = GameCanvas.screenWidth - this.width - 1;
                break;
            case ALIGN_CENTER:
                this.x = (GameCanvas.screenWidth >> 1) - (this.width >> 1);
        }

        switch (vertical) {
            case ALIGN_CENTER: this.y = (GameCanvas.screenHeight >> 1) - (this.height >> 1);
                break;
            case ALIGN_TOP:
                this.y = 0;
                break;
            case ALIGN_BOTTOM:
                this.y = GameCanvas.screenHeight - this.height - 1;
                break;
        }
    }

    public void draw(Graphics g) {
        // Two outline colours frame the fill: one on the top and left edges, another on the bottom
        // and right edges.
        g.setColor(12548352);
        g.fillRect(this.x, this.y, this.width, this.height);
        g.setColor(15772160);
        g.drawLine(this.x, this.y, this.x + this.width, this.y);
        g.drawLine(this.x, this.y, this.x, this.y + this.height - 1);
        g.setColor(7686656);
        g.drawLine(this.x, this.y + this.height, this.x + this.width, this.y + this.height);
        g.drawLine(this.x + this.width, this.y + 1, this.x + this.width, this.y + this.height);
        g.setColor(16777215);
        // The label is centred on the box and placed 2 pixels below its top.
        g.drawString( this.text, this.x + (this.width >> 1), this.y + 2, Graphics.HCENTER | Graphics.TOP);
    }
}
