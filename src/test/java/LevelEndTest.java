/*
 * Checks what ends or unlocks things: levers and gates, the key that appears once every guard is
 * down, the exit to the next level, the three CPUs of level 6, game over and the score table.
 * Tests move the player with Phone.put and keys, wait for frames, and then read the map, the
 * canvas and SaveManager's static table. Saving goes through the real SaveManager, so building a
 * new one and reading its values shows what was stored.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

// Gates, keys and levers, leaving a level, the last level, the end of the game and the score table.
public class LevelEndTest {

    /**
     * Shared by all tests; each one starts its own level with Phone.play.
     */
    static GameCanvas canvas;

    @BeforeClass
    public static void start() {
        canvas = Phone.start();
    }

    @Test
    public void leverOpensItsGateWhileTheCameraShowsIt() {
        final Player2 p = Phone.play(0, 0);
        TileMap level = canvas.level;
        assertTrue(level.isGateClosed(8, 6)); // the upper gate, kind 1, is closed
        MapSprite lever = level.actors[9];
        // Standing on lever 9 starts the overlay, which centres the camera on its gate.
        Phone.put(p, lever.originX + 8, lever.originY + 8, 4);
        Phone.sleep(300);
        assertTrue(canvas.overlayVisible);
        // Gate column 8 starts at 128 pixels, so centring puts the map offset at half the screen
        // width minus 128.
        assertEquals(GameCanvas.screenWidth / 2 - 8 * 16, level.offsetX); // the gate in the middle
        int life = p.life;
        // Damage leaves life unchanged while the overlay is up.
        Phone.run(() -> p.takeDamage(10));
        assertEquals(life, p.life);
        Phone.sleep(Constants.HINT_DELAY);
        assertFalse(canvas.overlayVisible);
        // After HINT_DELAY the gate shows frame 3, open, and the camera is back on the player.
        assertEquals(3, level.gateFrame(8, 5)); // open
        assertFalse(level.isGateClosed(8, 6));
        assertTrue(p.screenX > 0 && p.screenX < GameCanvas.screenWidth); // the camera is back
    }

    @Test
    public void keyAppearsOnceEveryGuardIsDownAndOpensOnlyTheGateOfItsKind() {
        final Player2 p = Phone.play(0, 0);
        TileMap level = canvas.level;
        final MapSprite key = level.actors[level.keyActor];
        assertEquals(7, key.type);
        // Walking up stops at row 12 below the closed gate, and checkGate sets status text 97.
        Phone.hold(50, 1500);
        assertEquals(12, p.tileY);
        assertEquals(canvas.getText(97), canvas.statusText);
        // A key of kind 1 does not open this gate, which is of kind 0, the kind of the type 7 key.
        Phone.run(() -> p.collected[1] = true); // another kind's key
        Phone.hold(50, 500);
        assertEquals(12, p.tileY);
        // With one of the two guards dead the key stays hidden; the second death reveals it and
        // starts the flash.
        Phone.run(() -> level.actors[10].health = 0);
        Phone.sleep(250);
        assertTrue(key.taken);
        Phone.run(() -> level.actors[11].health = 0);
        Phone.sleep(250);
        assertFalse(key.taken);
        assertTrue(canvas.flashing);
        // The flash holds back player input, so the test waits it out before collecting the key.
        Phone.sleep(Constants.HINT_DELAY);
        Phone.put(p, key.originX + 10, key.originY + 10, 0);
        Phone.sleep(300);
        assertTrue(p.collected[0]);
        Phone.put(p, 9 * 16, 12 * 16 + 8, 0);
        Phone.hold(50, 1000);
        assertTrue(p.tileY < 11); // through the gate
    }

    @Test
    public void exitStartsTheNextLevelWithScoreAndLivesAndSavesItUnlocked() {
        final Player2 p = Phone.play(0, 0);
        Phone.run(() -> {
            canvas.maxLevel = 0;
            p.score = 500;
            p.lives = 2;
        });
        // 9 * 16 + 8 and 2 * 16 + 8 give the centre of exit tile (9, 2).
        Phone.put(p, 9 * 16 + 8, 2 * 16 + 8, 0);
        Phone.sleep(300);
        assertEquals(1, canvas.levelIndex);
        assertEquals(1, canvas.maxLevel);
        assertEquals(500, canvas.state.player.score);
        assertEquals(2, canvas.state.player.lives);
        assertTrue(canvas.showLevelText);
        // A new SaveManager reads the stored data, which shows that nextLevel saved the raised
        // maxLevel.
        assertEquals(1, new SaveManager().maxLevel);
        final Player2 last = Phone.play(6, 0);
        // Level 6 has no exit check, so standing on its exit tile changes neither the level nor
        // the mode.
        Phone.put(last, 9 * 16 + 8, 2 * 16 + 8, 0); // the last level's exit ends nothing
        Phone.sleep(300);
        assertEquals(6, canvas.levelIndex);
        assertEquals(0, canvas.mode);
    }

    @Test
    public void destroyingTheThreeCpusWinsAndALowScoreGoesToTheTable() {
        final Player2 p = Phone.play(6, 0);
        TileMap level = canvas.level;
        final MapSprite cpu = level.actors[level.cpuSlots[0]];
        // Health 10 left at 2 after one pistol shot shows a hit of 8, so the second hit destroys
        // the CPU.
        Phone.run(() -> cpu.health = 10);
        Phone.put(p, cpu.originX + 16, cpu.originY + 50, 0);
        Phone.click(53);
        Phone.sleep(250);
        assertEquals(2, cpu.health);
        assertEquals(10, p.score);
        Phone.sleep(GameConfig.cooldowns[0]);
        Phone.click(53);
        Phone.sleep(250);
        assertTrue(level.cpuDestroyed[0]); // exploding
        assertEquals(0, canvas.mode);
        Phone.run(() -> {
            level.actors[level.cpuSlots[1]].health = 0;
            level.actors[level.cpuSlots[2]].health = 0;
        });
        // Setting the other two CPUs to 0 health lets play see all three destroyed and switch to
        // mode 6.
        Phone.sleep(250);
        assertEquals(6, canvas.mode); // won: the base explodes
        // Paints the won screen once before the key press.
        Phone.screen();
        // Any key in mode 6 calls endGame; this low score is not in the table, so the menu opens
        // on the table in state 8.
        Phone.click(53);
        assertEquals(1, canvas.mode);
        assertEquals(8, canvas.menu.state);
    }

    @Test
    public void gameOverThenAHighScoreIsNamedAndEnteredInTheTable() {
        final Player2 p = Phone.play(2, 0);
        Phone.run(() -> {
            p.score = 5000;
            p.lives = 0;
            p.takeDamage(100);
        });
        // Lives 0 and a fatal hit end the game after MESSAGE_DELAY.
        Phone.sleep(Constants.MESSAGE_DELAY + 500);
        assertEquals(5, canvas.mode); // Конец игры
        // 5000 makes the table, so endGame opens the name editor.
        Phone.click(56);
        assertEquals(7, canvas.mode); // the name editor
        Phone.click(-8, -8, -8, -8, -8, -8, 53, 53, 53, 42, 54, 54); // capitals after clearing; * for small
        assertEquals("Ln", SaveManager.nameEditor.getText());
        Phone.click(50, 51, 52, 55, 55, 55, 55, 57); // full after cycling 7 to s: a new key is refused
        assertEquals("Lnadgs", SaveManager.nameEditor.getText());
        Phone.click(-8, -8, -8, -8, 55); // after a clear the same key starts a new letter
        assertEquals("Lnp", SaveManager.nameEditor.getText());
        Phone.click(-8);
        Phone.click(-6);
        assertEquals(8, canvas.menu.state);
        // The new entry takes slot 5 and moves the previous one down to slot 6; it is recorded
        // with level 3 for level index 2.
        assertEquals("Ln", SaveManager.scoreNames[5]);
        assertEquals(5000, SaveManager.scoreValues[5]);
        assertEquals(3, SaveManager.scoreLevels[5]);
        assertEquals("Finn", SaveManager.scoreNames[6]);
        new SaveManager(); // read back
        assertEquals("Ln", SaveManager.scoreNames[5]);
    }

    /**
     * The table has eight slots: a score equal to the top one gives slot 0, one equal to the
     * lowest gives 7, and one point less finds no slot.
     */
    @Test
    public void scoreSlotAtEachEndOfTheTable() {
        SaveManager table = canvas.saveManager;
        assertEquals(0, table.findScoreSlot(SaveManager.scoreValues[0]));
        assertEquals(7, table.findScoreSlot(SaveManager.scoreValues[7]));
        assertEquals(-1, table.findScoreSlot(SaveManager.scoreValues[7] - 1));
    }
}
