/*
 * Checks the campaign on the real canvas: each test sends key codes through Phone, lets frames
 * run, and then reads public fields of the canvas, its level and the player. Key codes are the
 * MIDP Canvas values: 50, 52, 54 and 56 for keys 2, 4, 6 and 8, 53 for 5, and 49 for 1.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

// The level select, the seven levels, walking in a level and the HUD.
public class CampaignTest {

    /**
     * One canvas serves the whole class, so each test starts its own level with Phone.play or
     * startLevel rather than relying on an earlier test's state.
     */
    static GameCanvas canvas;

    @BeforeClass
    public static void start() {
        canvas = Phone.start();
    }

    @Test
    public void levelSelectStartsAnUnlockedLevelAtTheChosenDifficulty() {
        Phone.run(canvas::showMenu);
        // With maxLevel 1, only the first two levels are open.
        canvas.maxLevel = 1;
        Phone.click(53); // Кампания
        assertEquals(1, canvas.menu.state);
        Phone.click(50, 54, 54, 56, 53); // the third level is closed
        assertEquals(1, canvas.menu.state);
        Phone.click(50, 52, 56, 53); // the second one opens the difficulty choice
        assertEquals(5, canvas.menu.state);
        // Here key 5 is the menu choice; after it the level starts at difficulty 1, whose guard
        // health actor 10 takes.
        Phone.click(54, 54, 52, 53); // Опытный
        assertEquals(0, canvas.mode);
        assertEquals(1, canvas.levelIndex);
        assertEquals(1, canvas.difficulty);
        assertEquals(GameConfig.guardHealth[1], canvas.level.actors[10].health);
        assertTrue(canvas.showLevelText);
        // The first fire press only dismisses the level text, through playKey.
        Phone.click(53);
        assertFalse(canvas.showLevelText);
    }

    @Test
    public void everyLevelLoadsWithItsStartExitAndActors() {
        for (int i = 0; i < 7; i++) {
            final int index = i;
            // startLevel(index) alone leaves mode at 2 and skips initLevel, so only the loaded
            // data is checked, not play.
            Phone.run(() -> canvas.startLevel(index));
            TileMap level = canvas.level;
            assertTrue(level.loaded);
            assertEquals(18, level.mapWidth);
            // 9 << 4 is 144, the left edge of tile column 9 at 16 pixels a tile.
            assertEquals(9 << 4, canvas.state.player.posX); // beside the start object, code 127
            assertEquals(9, level.exitTile[0]); // the exit, code 126
            assertEquals(2, level.exitTile[1]);
            assertEquals(2, level.guardCount);
            assertTrue(level.actors[level.keyActor].taken); // the key waits for the guards
            int cpus = 0;
            for (int a = 0; a < level.actorCount; a++) {
                cpus += level.actors[a].type == 15 ? 1 : 0;
            }
            // Actors of type 15 are the CPUs; only level 6 has them, three of them, the count play
            // waits for.
            assertEquals(index == 6 ? 3 : 0, cpus);
        }
    }

    @Test
    public void walkingInEightDirectionsStrafingAndWalls() {
        Player2 p = Phone.play(0, 0);
        int x = p.posX, y = p.posY;
        // Key 8 moves down, but a wall is in the way, so only the facing changes, to direction 4.
        Phone.hold(56, 300); // the wall below
        assertEquals(y, p.posY);
        assertEquals(4, p.direction);
        Phone.hold(54, 300);
        assertTrue(p.posX > x);
        assertEquals(2, p.direction);
        Phone.sleep(250);
        assertEquals(3, p.state); // standing again once the key is up
        x = p.posX;
        Phone.press(50);
        // Joystick -3 becomes key 4 through JOYSTICK, so with key 2 held the player walks up and
        // to the left.
        Phone.press(-3); // joystick left with 2: up and left
        Phone.sleep(300);
        assertEquals(0, p.state); // walking
        Phone.release(-3);
        Phone.release(50);
        assertEquals(7, p.direction);
        assertTrue(p.posX < x && p.posY < y);
        x = p.posX;
        y = p.posY;
        // Key 1 sets strafeLeftPressed, so the facing stays 7 while the position moves left and
        // down.
        Phone.hold(49, 300); // strafe: sideways, still facing up-left
        assertEquals(7, p.direction);
        assertTrue(p.posX < x && p.posY > y);
    }

    @Test
    public void gatesAndTurretsBlockAndTheCameraStaysOnTheMap() {
        Player2 p = Phone.play(0, 0);
        // Holding up for 1.5 s is enough to reach the gate; the player stops in row 12, below it.
        Phone.hold(50, 1500); // up the start's column to the closed gate
        assertEquals(12, p.tileY);
        // 13 * 16 + 8 is 216, the centre of tile column 13.
        Phone.put(p, 13 * 16 + 8, 9 * 16 + 8, 2); // left of the turret
        Phone.hold(54, 300);
        assertEquals(13, p.tileX);
        TileMap level = canvas.level;
        // This is the screen position of the map's top-left corner: the view must never pass the
        // map's left or right edge, and the map must cover the area between the two HUD images.
        int left = level.offsetX - level.scrollX;
        int top = level.offsetY - level.scrollY;
        assertTrue(left <= 0 && left >= GameCanvas.screenWidth - level.pixelWidth);
        assertTrue(top <= canvas.hudRight.getHeight());
        assertTrue(top + level.pixelHeight >= GameCanvas.screenHeight - canvas.hudLeft.getHeight());
        assertTrue(p.screenX > 0 && p.screenX < GameCanvas.screenWidth);
    }

    @Test
    public void hudShowsLifeArmourAndWeapon() {
        final Player2 p = Phone.play(0, 0);
        int bottom = GameCanvas.screenHeight - canvas.hudLeft.getHeight();
        Image screen = Phone.screen();
        assertEquals(0xff0000, Phone.pixel(screen, Constants.BAR_X + 30, Constants.BAR_Y + 4));
        assertEquals(0, Phone.pixel(screen, Constants.BAR_X + 1, Constants.BAR_Y + 11));
        // The colour at a point inside the icon shows which of the weaponIcons is drawn.
        assertEquals(0xc8c8c8, Phone.pixel(screen, 4, bottom + 3)); // weapon_1
        // The HUD caches change only through the update calls, so the test makes those calls after
        // the damage.
        Phone.run(() -> {
            p.takeDamage(19);
            canvas.updateHealthBar();
            canvas.updateArmourBar(25);
            p.ammo[1] = 5;
            p.cycleWeapon();
        });
        screen = Phone.screen();
        // After losing 19 of 38 life, the red bar is 19 pixels wide, so BAR_X + 30 is black; the
        // armour bar is 25 wide, so BAR_X + 1 turns blue.
        assertEquals(0, Phone.pixel(screen, Constants.BAR_X + 30, Constants.BAR_Y + 4));
        assertEquals(0x3388ff, Phone.pixel(screen, Constants.BAR_X + 1, Constants.BAR_Y + 11));
        assertEquals(0xb4b4dc, Phone.pixel(screen, 4, bottom + 3)); // weapon_2
    }
}
