/*
 * Plays levels in the emulator to check that the pause menu freezes and resumes the game, when the
 * map screen may open, and what a saved game restores. Each test starts a level with Phone.play on
 * the one shared canvas, moves through menus by key clicks, and reads the result either from the
 * canvas or from a new SaveManager, which loads what was stored as the next start would. The last
 * test by name ends the MIDlet.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

// The pause menu, the map screen and the saved game; leaving the MIDlet comes last.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SaveGameTest {

    static GameCanvas canvas;

    @BeforeClass
    public static void start() {
        canvas = Phone.start();
    }

    @Test
    public void a_pauseHoldsThePlayUntilContinued() {
        // Actor 11's originX, compared across the pause, shows whether the level's actors move
        // while paused.
        final Player2 p = Phone.play(0, 0);
        MapSprite guard = canvas.level.actors[11];
        // Key 50 stays held through the pause, so after Продолжить the player keeps walking up,
        // posY falling, without a new press.
        Phone.press(50);
        Phone.click(-6);
        assertEquals(1, canvas.mode);
        assertEquals(4, canvas.menu.state);
        // Both positions must be unchanged after half a second of pause.
        int y = p.posY, guardX = guard.originX;
        Phone.sleep(500);
        assertEquals(y, p.posY);
        assertEquals(guardX, guard.originX);
        Phone.click(53); // Продолжить
        assertEquals(0, canvas.mode);
        Phone.sleep(250);
        assertTrue(p.posY < y); // still walking where it stopped
        Phone.release(50);
        // Key -7 opens the pause menu here as -6 did above; two steps up reach its settings row.
        Phone.click(-7, 50, 50, 53); // the pause menu's settings
        assertEquals(3, canvas.menu.state);
        Phone.click(53); // Назад
        assertEquals(4, canvas.menu.state);
        // From the pause menu, -7 returns straight to play, mode 0.
        Phone.click(-7);
        assertEquals(0, canvas.mode);
    }

    @Test
    public void b_mapOnlyOnceItsItemIsTaken() {
        final Player2 p = Phone.play(0, 0);
        Phone.click(-6, 50, 53); // Карта: Не доступна
        // Without the map item, choosing Карта leaves the game in mode 1, the menu, instead of
        // opening mode 10.
        assertEquals(1, canvas.mode);
        Phone.click(-7);
        MapSprite map = canvas.level.actors[0];
        // Standing the player 10 pixels inside actor 0 lets the next frames pick the map up, which
        // opens mode 10 and sets hasMap.
        Phone.put(p, map.originX + 10, map.originY + 10, 4);
        Phone.sleep(300);
        assertEquals(10, canvas.mode);
        assertTrue(canvas.hasMap);
        assertEquals(0, Phone.pixel(Phone.screen(), 160, 46)); // the legend's smaller map
        // Key -6 switches the map screen's view and -7 closes it back to play.
        Phone.click(-6);
        assertEquals(0xdcc896, Phone.pixel(Phone.screen(), 160, 46)); // paper
        Phone.click(-7);
        assertEquals(0, canvas.mode);
        // With hasMap set, the pause menu's Карта row now opens mode 10.
        Phone.click(-6, 50, 53);
        assertEquals(10, canvas.mode);
        Phone.click(-7);
        // Passes as long as construction throws nothing.
        new MiniMapPanel(new boolean[18][9], 90, 90, 0, 0, false); // a map wider than high
    }

    @Test
    public void c_mainMenuSavesTheGameAndContinueResumesIt() {
        final Player2 p = Phone.play(1, 0);
        final TileMap level = canvas.level;
        // The changes run on the event thread between two frames, so no frame sees them half
        // applied.
        Phone.run(() -> {
            p.posX = 200;
            p.posY = 150;
            p.score = 321;
            p.lives = 2;
            p.ammo[1] = 7;
            level.actors[10].health = 0;
            level.activateItem((byte) 18);
        });
        // Waits out the hint delay plus 250 ms before the gate at 8, 6 is checked.
        Phone.sleep(Constants.HINT_DELAY + 250);
        assertFalse(level.isGateClosed(8, 6));
        // Leaving through the pause menu to the main menu saves the game, so hasSavedGame turns
        // true.
        Phone.click(-6, 50, 50, 50, 53); // Главное меню
        assertEquals(0, canvas.menu.state);
        assertTrue(canvas.hasSavedGame);
        Phone.run(() -> { // what the next start does
            // A new SaveManager reads what was stored, and saveToGame applies it to the canvas
            // before the menu is shown again.
            canvas.saveManager = new SaveManager();
            canvas.saveManager.saveToGame();
            canvas.showMenu();
        });
        assertEquals(0, canvas.menu.cursor); // Продолжить
        Phone.click(53);
        assertEquals(0, canvas.mode);
        assertEquals(1, canvas.levelIndex);
        Player2 resumed = canvas.state.player;
        assertEquals(200, resumed.posX);
        assertEquals(150, resumed.posY);
        assertEquals(321, resumed.score);
        assertEquals(2, resumed.lives);
        assertEquals(7, resumed.ammo[1]);
        // The killed actor stays dead, and of the two gates only the one the item opened stays
        // open.
        assertEquals(0, canvas.level.actors[10].health);
        assertFalse(canvas.level.isGateClosed(8, 6)); // the gate stays open
        assertTrue(canvas.level.isGateClosed(8, 11));
    }

    @Test
    public void c2_aGameSavedDuringADeathResumesThatDeath() {
        final Player2 p = Phone.play(0, 0);
        // Puts the player into dying before the game is saved and resumed.
        Phone.run(() -> p.takeDamage(100));
        Phone.click(-6, 50, 50, 50, 53, 53); // Главное меню, Продолжить
        Player2 resumed = canvas.state.player;
        assertTrue(resumed.dying);
        // After the message delay the death finishes, and lives 3 with life 38 are what it leaves.
        Phone.sleep(Constants.MESSAGE_DELAY + 500);
        assertEquals(3, resumed.lives); // the life is lost as it would have been
        assertEquals(38, resumed.life);
    }

    @Test
    public void d_phonePausingTheMidletSavesTheGame() {
        Phone.play(3, 0);
        // With both flags cleared, the check below passes only if pauseApp itself writes the save.
        canvas.hasSavedGame = false;
        canvas.saveManager.hasSavedGame = false;
        Phone.run(() -> Midlet.instance.pauseApp());
        SaveManager saved = new SaveManager();
        assertTrue(saved.hasSavedGame);
        assertEquals(3, saved.levelIndex);
    }

    @Test
    public void d2_aFailedSaveKeepsTheSavedScores() {
        Phone.play(0, 0);
        // A score name is stored first; the save below then fails partway, and reading storage
        // again must still find the name.
        SaveManager.scoreNames[0] = "Keep";
        canvas.saveManager.saveData();
        canvas.hasSavedGame = true;
        canvas.saveManager.loadFromGame();
        Phone.run(() -> { // between two frames
            EffectManager state = canvas.state;
            // The failure is caused on the event thread between frames, and the state is put back
            // before the next frame.
            canvas.state = null; // the game's state fails to write
            canvas.saveManager.saveData();
            canvas.state = state;
        });
        // A new SaveManager reloads scoreNames from storage, so the name must come back from what
        // the failed save left.
        new SaveManager();
        assertEquals("Keep", SaveManager.scoreNames[0]);
    }

    @Test
    public void e_exitFromThePauseMenuSavesAndEnds() {
        Phone.play(4, 0);
        Midlet midlet = Midlet.instance;
        // Key -6 opens the pause menu, and four steps up land on Выход.
        Phone.press(-6);
        Phone.press(50);
        Phone.press(50);
        Phone.press(50);
        Phone.press(50);
        Phone.press(53); // Выход
        assertTrue(Midlet.destroyed);
        Midlet.instance = midlet; // as the next start, which reads the saved game through its canvas
        SaveManager saved = new SaveManager();
        assertTrue(saved.hasSavedGame);
        assertEquals(4, saved.levelIndex);
    }
}
