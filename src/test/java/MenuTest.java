import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

// The start, the main menu and its screens, in the order a player meets them; the exit comes last.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuTest {

    static GameCanvas canvas;

    @BeforeClass
    public static void start() {
        canvas = Phone.start();
    }

    @Test
    public void a_splashThenMainMenu() {
        assertEquals(4, canvas.mode);
        assertEquals(0xc81e1e, Phone.pixel(Phone.screen(), GameCanvas.screenWidth / 2, GameCanvas.screenHeight / 2));
        // Waits out the splash delay with half a second of margin before the main menu is checked.
        Phone.sleep(Constants.SPLASH_DELAY + 500);
        assertEquals(1, canvas.mode);
        assertEquals(0, canvas.menu.state);
        assertEquals(1, canvas.menu.cursor); // Продолжить is hidden: no saved game
        assertNotNull(canvas.menu.background);
    }

    @Test
    public void b_highlightWrapsAroundAndSkipsTheHiddenRow() {
        // Key 50 moves the highlight up: from row 1, the first one shown, it wraps to the last
        // row, 5, and key 56 wraps it back down to 1.
        Phone.click(50);
        assertEquals(5, canvas.menu.cursor);
        Phone.click(56);
        assertEquals(1, canvas.menu.cursor);
        // Key -2 also moves down: 1, 2, 3.
        Phone.click(-2, -2);
        assertEquals(3, canvas.menu.cursor);
        canvas.hasSavedGame = true; // with a saved game Продолжить is the first row
        // With row 0 shown, four presses of -1 go 3, 2, 1, 0 and wrap to 5, so the wrap now passes
        // through row 0.
        Phone.click(-1, -1, -1, -1);
        assertEquals(5, canvas.menu.cursor);
        Phone.click(56);
        assertEquals(0, canvas.menu.cursor);
        canvas.hasSavedGame = false;
        // The steps of c_settings are counted from the row this last step leaves highlighted.
        Phone.click(56);
    }

    @Test
    public void c_settings() {
        Phone.click(56, 53); // Настройки
        assertEquals(3, canvas.menu.state);
        // Two steps up reach the sound row and -5 switches it; play must then start nothing while
        // sound is off.
        Phone.click(50, 50, -5); // the sound row
        assertFalse(canvas.soundOn);
        canvas.sound.play(5);
        assertEquals(-1, canvas.sound.getPlayingIndex());
        int speed = canvas.bulletSpeed;
        // With three values the setting wraps, so a speed of 2 becomes 0.
        Phone.click(56, 53); // bullet speed cycles through its three labels
        assertEquals((speed + 1) % 3, canvas.bulletSpeed);
        // Three more presses go once round all three values and end on the same one.
        Phone.click(53, 53, 53);
        assertEquals((speed + 1) % 3, canvas.bulletSpeed);
        // A nonzero maxLevel shows whether the saves were really deleted.
        canvas.maxLevel = 3;
        Phone.click(50, 50, 53); // Удалить сохранения
        assertEquals(6, canvas.menu.state);
        Phone.click(53); // Нет
        assertEquals(3, canvas.maxLevel);
        // Either answer returns to the main menu, state 0, not to settings.
        assertEquals(0, canvas.menu.state);
        Phone.click(50, 53, 50, 50, 50, 53, 50, 53); // again, Да
        assertEquals(0, canvas.maxLevel);
        assertEquals(0, canvas.menu.state);
    }

    @Test
    public void d_results() {
        // The cursor is then set directly to row 3, so the row opened does not depend on where the
        // clicks ended.
        Phone.click(56, 56, 56);
        canvas.menu.cursor = 3;
        Phone.click(53);
        assertEquals(8, canvas.menu.state);
        Image screen = Phone.screen();
        assertEquals(0x2b3c4d, Phone.pixel(screen, 88, GameCanvas.screenHeight - 35)); // the table's frame, not the menu
        // Key -6 closes the results and returns to the main menu.
        Phone.click(-6);
        assertEquals(0, canvas.menu.state);
    }

    @Test
    public void e_helpScrolls() {
        canvas.menu.cursor = 4;
        // Opening help resets the cursor to 0, and there it counts scroll steps, as the next
        // clicks show.
        Phone.click(53);
        assertEquals(7, canvas.menu.state);
        assertEquals(0, canvas.menu.cursor);
        Phone.click(56, 56);
        assertEquals(2, canvas.menu.cursor);
        Phone.click(50);
        assertEquals(1, canvas.menu.cursor);
        Phone.click(-7);
        assertEquals(0, canvas.menu.state);
    }

    @Test
    public void f_exitSavesTheSettings() {
        // Key -7 on the main menu ends the MIDlet.
        Phone.press(-7);
        assertTrue(Midlet.destroyed);
        SaveManager next = new SaveManager(); // as the next start reads them
        // The sound switched off and the saves deleted in c_settings must survive the restart.
        assertFalse(next.soundOn);
        assertEquals(canvas.bulletSpeed, next.bulletSpeed);
        assertEquals(0, next.maxLevel);
    }
}
