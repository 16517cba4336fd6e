/*
 * Edits a short string with phone-keypad multi-tap input. Pressing a digit key again within a
 * second cycles the character at the caret, while a different key or a pause inserts a new
 * character. cursor is the index of the character just left of the caret, and currentChar caches
 * that character. handleKey maps key codes to keyTable rows, drawText paints the text, and the
 * caret blinks as a side effect of drawing.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class TextEntry {

    // Multi-tap characters for the keys 1-9 and #
    public char[][] keyTable = {
        {'-', '1'},
        {'a', 'b', 'c', '2'},
        {'d', 'e', 'f', '3'},
        {'g', 'h', 'i', '4'},
        {'j', 'k', 'l', '5'},
        {'m', 'n', 'o', '6'},
        {'p', 'q', 'r', 's', '7'},
        {'t', 'u', 'v', '8'},
        {'w', 'x', 'y', 'z', '9'},
        {'_'}
    };
    private int clearKeyCode = Constants.KEY_CLEAR;
    private long blinkDelay = 300L;
    private int maxLength = 10;
    private String text;
    /**
     * Runs from -1 (caret before the first character) to text.length() - 1.
     */
    private int cursor;
    private boolean cursorVisible;
    private long lastBlinkTime;
    private char currentChar;
    /**
     * Index in the current keyTable row that the next press of the same key writes.
     */
    private int pressCount;
    /**
     * Row of the last digit key pressed, or -1 when the next digit must insert a new character.
     */
    private int lastKey;
    private long lastKeyTime;
    private boolean upperCase;

    /**
     * A null argument, or the empty literal, becomes "_"; the caret starts after the last
     * character.
     */
    public TextEntry(String initialText) {
        this.text = initialText;
        if (this.text == null || this.text == "") {
            this.text = "_";
        }
        this.cursor = this.text.length() - 1;
        this.cursorVisible = true;
        this.lastBlinkTime = System.currentTimeMillis();
        this.updateChar();
        this.pressCount = 0;
        this.lastKey = -1;
        this.lastKeyTime = System.currentTimeMillis();
        this.upperCase = false;
    }

    public void setClearKeyCode(int keyCode) {
        this.clearKeyCode = keyCode;
    }

    public void setBlinkDelay(long delay) {
        this.blinkDelay = delay;
    }

    public void setMaxLength(int max) {
        this.maxLength = max;
    }

    /**
     * Always returns 0, and any key not listed is ignored. Clear deletes the character left of the
     * caret and turns on upper case once the caret reaches the start, so a retyped name begins
     * with a capital. Star toggles the case and pound types from the last keyTable row.
     */
    public int handleKey(int keyCode) {
        if (keyCode != 0) {
            if (keyCode == this.clearKeyCode) {
                this.deleteChar();
                this.upperCase = this.cursor < 0;
                this.lastKey = -1;
            } else {
                switch (keyCode) {
                    case Canvas.KEY_POUND:
                        this.pressKey(9);
                        break;
                    case Canvas.KEY_STAR:
                        this.upperCase = !this.upperCase;
                        break;
                    case Canvas.KEY_NUM1:
                        this.pressKey(0);
                        break;
                    case Canvas.KEY_NUM2:
                        this.pressKey(1);
                        break;
                    case Canvas.KEY_NUM3:
                        this.pressKey(2);
                        break;
                    case Canvas.KEY_NUM4:
                        this.pressKey(3);
                        break;
                    case Canvas.KEY_NUM5:
                        this.pressKey(4);
                        break;
                    case Canvas.KEY_NUM6:
                        this.pressKey(5);
                        break;
                    case Canvas.KEY_NUM7:
                        this.pressKey(6);
                        break;
                    case Canvas.KEY_NUM8:
                        this.pressKey(7);
                        break;
                    case Canvas.KEY_NUM9:
                        this.pressKey(8);
                }
            }
        }
        return 0;
    }

    /**
     * Only HCENTER and RIGHT shift the start; any other align draws from x. The caret sits after
     * the text up to and including index cursor, so cursor -1 puts it at the left edge. The blink
     * toggles only while this runs, so it can be no faster than repainting.
     */
    public void drawText(Graphics g, int x, int y, int align, int textColor, int blinkColor) {
        int totalWidth;
        Font font = g.getFont();
        int resultX = x;
        totalWidth = font.stringWidth(this.text);
        switch (align) {
            case Graphics.HCENTER:
                resultX -= totalWidth >> 1;
                break;
            case Graphics.RIGHT:
                resultX -= totalWidth;
        }
        g.setColor(textColor);
        g.drawString(this.text, resultX, y, Graphics.LEFT | Graphics.TOP);
        if (this.cursorVisible) {
            int cursorX = resultX + font.stringWidth(this.text.substring(0, this.cursor + 1));
            g.setColor(blinkColor);
            g.drawLine(cursorX, y - 1, cursorX, y - 1 + font.getHeight() + 1);
        }
        long currentTime = System.currentTimeMillis();
        if (currentTime - this.lastBlinkTime > this.blinkDelay) {
            this.lastBlinkTime = currentTime;
            this.cursorVisible = !this.cursorVisible;
        }
    }

    public void drawModeHint(Graphics g, int x, int y, int align, int color) {
        g.setColor(color);
        g.drawString(this.upperCase ? "ABC" : "abc", x, y, align);
    }

    /**
     * With cursor -1, charAt throws and the previous currentChar is kept.
     */
    private void updateChar() {
        try {
            this.currentChar = this.text.charAt(this.cursor);
            if (this.upperCase && this.currentChar >= 'a' && this.currentChar <= 'z') {
                this.currentChar = (char) (this.currentChar - 32);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Replaces the character at cursor, which must be a valid index; subtracting 32 turns an ASCII
     * lowercase letter into its capital.
     */
    private void writeChar() {
        char[] chars = this.text.toCharArray();
        if (this.upperCase && this.currentChar >= 'a' && this.currentChar <= 'z') {
            this.currentChar = (char) (this.currentChar - 32);
        }
        chars[this.cursor] = this.currentChar;
        this.text = new String(chars);
    }

    /**
     * Removes the character left of the caret and moves the caret back one. With cursor -1 or an
     * empty text an exception is thrown before text is assigned, so nothing changes.
     */
    private void deleteChar() {
        int i = 0;
        try {
            char[] newChars = new char[this.text.length() - 1];
            for (i = 0; i < this.cursor; i++) {
                newChars[i] = this.text.charAt(i);
            }
            for (i = this.cursor; i < newChars.length; i++) {
                newChars[i] = this.text.charAt(i + 1);
            }
            this.text = new String(newChars);
            this.cursor--;
            this.updateChar();
        } catch (Exception e) {
        }
    }

    /**
     * Builds a copy one character longer, with the current pressCount entry of the given row at
     * position; if that fails, text is left unchanged.
     */
    private void insertChar(int keyIndex, int position) {
        try {
            char[] newChars = new char[this.text.length() + 1];
            for (int i = 0; i < position; i++) {
                newChars[i] = this.text.charAt(i);
            }
            newChars[position] = this.keyTable[keyIndex][this.pressCount];
            if (this.upperCase && newChars[position] >= 'a' && newChars[position] <= 'z') {
                newChars[position] = (char) (newChars[position] - 32);
            }
            for (int i = position + 1; i < newChars.length; i++) {
                newChars[i] = this.text.charAt(i - 1);
            }
            this.text = new String(newChars);
            this.updateChar();
        } catch (Exception e) {
        }
    }

    // Repeated presses of the same key within a second cycle through its characters
    private void pressKey(int keyIndex) {
        // After more than a second, the same key starts a new character instead of cycling.
        if (System.currentTimeMillis() - this.lastKeyTime > 1000L) {
            this.lastKey = -1;
        }
        // At maxLength a new character is refused, but the last key can still cycle because
        // cycling does not lengthen the text.
        if (keyIndex != this.lastKey && this.text.length() >= this.maxLength) {
            return;
        }
        this.lastKeyTime = System.currentTimeMillis();
        if (keyIndex != this.lastKey && this.text.length() < this.maxLength) {
            this.pressCount = 0;
            this.insertChar(keyIndex, this.cursor + 1);
            this.cursor++;
        }
        // Example: key 2 pressed quickly four times inserts a, then replaces it with b, c and 2.
        // pressCount wraps to 0 after the 2, so a fifth press gives a again.
        this.currentChar = this.keyTable[keyIndex][this.pressCount];
        if (this.upperCase && this.currentChar >= 'a' && this.currentChar <= 'z') {
            this.currentChar = (char) (this.currentChar - 32);
        }
        this.pressCount++;
        if (this.pressCount > this.keyTable[keyIndex].length - 1) {
            this.pressCount = 0;
        }
        this.writeChar();
        this.lastKey = keyIndex;
    }

    public String getText() {
        return this.text;
    }

    /**
     * The caret can move left to -1, before the first character. Both moves clear lastKey so the
     * next digit inserts rather than cycles.
     */
    public void moveLeft() {
        if (this.cursor >= 0) {
            this.cursor--;
            this.updateChar();
        }
        this.lastKey = -1;
    }

    /**
     * Stops at the last character.
     */
    public void moveRight() {
        if (this.cursor < this.text.length() - 1) {
            this.cursor++;
            this.updateChar();
        }
        this.lastKey = -1;
    }
}
