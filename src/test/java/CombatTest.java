/*
 * Exercises firing, bullets, pickups and enemies on level 0 through the canvas. Tests place the
 * player and actors by setting fields inside Phone.run, wait for frames with Phone.sleep, and then
 * check ammo, score, life and effects. Timers such as takenTime are rewound by the configured
 * intervals instead of being waited out.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

// Weapons, pickups, guards, turrets, damage and lives in the first level.
public class CombatTest {

    /**
     * Shared across the tests; each one calls Phone.play to start a fresh level 0.
     */
    static GameCanvas canvas;

    @BeforeClass
    public static void start() {
        canvas = Phone.start();
    }

    /**
     * True when any live effect has the given kind: 0 for the player's shots, 1 for the turret's
     * and 2 for a guard's, as the tests use them.
     */
    static boolean shotOfKind(int kind) {
        for (int i = 0; i < canvas.state.effectCount; i++) {
            if (((Monster) canvas.state.effects.elementAt(i)).kind == kind) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void fireSpendsAmmoOncePerCooldownAndCyclesToAWeaponWithAmmo() {
        final Player2 p = Phone.play(0, 0);
        Phone.click(53);
        // The pistol starts with 30 rounds, so one shot leaves 29.
        assertEquals(29, p.ammo[0]);
        assertTrue(shotOfKind(0));
        Phone.click(53); // within the pistol's cooldown
        assertEquals(29, p.ammo[0]);
        Phone.sleep(GameConfig.cooldowns[0] + 50);
        // Joystick fire, -5, is handled as key 5.
        Phone.click(-5);
        assertEquals(28, p.ammo[0]);
        Phone.run(() -> {
            p.ammo[0] = 0;
            p.ammo[2] = 3;
        });
        Phone.sleep(GameConfig.cooldowns[0] + 50);
        int shots = canvas.state.effectCount;
        // fire returns early on an empty weapon, so no effect is added.
        Phone.click(53); // an empty weapon doesn't fire
        assertEquals(shots, canvas.state.effectCount);
        // Key 0 cycles weapons, and weapon 2 is the one given ammo.
        Phone.click(48);
        assertEquals(2, p.weapon);
    }

    @Test
    public void bulletSpeedSettingMakesBulletsFlyFaster() {
        final Player2 p = Phone.play(0, 0);
        final Image image = Image.createImage(GameCanvas.screenWidth, GameCanvas.screenHeight);
        final int[] flown = new int[3];
        // Only speeds 0 and 2 are measured, since mode steps by 2; the wait before each shot lets
        // the pistol's cooldown pass.
        for (int mode = 0; mode < 3; mode += 2) {
            final int speed = mode;
            Phone.sleep(GameConfig.cooldowns[0] + 50);
            Phone.run(() -> {
                canvas.bulletSpeed = (byte) speed;
                p.direction = 0;
                // Calling keyPressed and paint directly fires and then runs exactly one frame of
                // play on a spare image.
                canvas.keyPressed(53);
                canvas.paint(image.getGraphics());
                Monster bullet = (Monster) canvas.state.effects.lastElement();
                // Direction 0 sends the bullet up, so the distance is startY minus pixelY.
                flown[speed] = bullet.startY - bullet.pixelY;
            });
        }
        // The extra 20 pixels over two extra steps means each step moves a bullet 10 pixels.
        assertEquals(10, flown[0]);
        assertEquals(30, flown[2]);
    }

    @Test
    public void pickupsAreCappedAndComeBack() {
        final Player2 p = Phone.play(0, 0);
        final MapSprite rifleAmmo = canvas.level.actors[2];
        // 25 rounds plus a pickup go past the cap, so the result is the cap from ammoTable.
        Phone.run(() -> p.ammo[1] = 25);
        Phone.put(p, rifleAmmo.originX + 10, rifleAmmo.originY + 10, 4);
        Phone.sleep(300);
        assertEquals(GameConfig.ammoTable[0][1], p.ammo[1]);
        assertTrue(rifleAmmo.taken);
        assertEquals(2, p.score);
        final MapSprite armour = canvas.level.actors[8];
        Phone.put(p, armour.originX + 10, armour.originY + 10, 4);
        Phone.sleep(300);
        assertEquals(25, p.shield);
        final MapSprite pistolAmmo = canvas.level.actors[1];
        Phone.put(p, pistolAmmo.originX + 10, pistolAmmo.originY + 10, 4);
        Phone.sleep(300);
        assertTrue(pistolAmmo.taken);
        // The player is moved away so the pickup is not taken again the moment it comes back.
        Phone.put(p, 9 * 16, 16 * 16, 4);
        // Rewinding takenTime by one spawn interval makes the return due at the next frame.
        Phone.run(() -> pistolAmmo.takenTime -= GameConfig.spawnIntervals[0]);
        Phone.sleep(300);
        assertFalse(pistolAmmo.taken); // back
        assertTrue(armour.taken); // on this difficulty only pistol ammo comes back
    }

    @Test
    public void guardShootsAPlayerInSightFallsAndStandsUpOnlyOnVeteran() {
        final Player2 p = Phone.play(0, 0);
        final MapSprite guard = canvas.level.actors[10];
        Phone.run(() -> {
            // With the guard at x 100, y 120 and the player at x 112, y 170, the player is below,
            // so the guard turns to face 4 and fires.
            guard.originX = 100;
            guard.originY = 120;
            // Health 1 lets one pistol shot bring the guard down.
            guard.health = 1;
            p.posX = 112;
            p.posY = 170;
            p.direction = 0;
        });
        Phone.sleep(500);
        assertEquals(1, guard.attackState); // turned to the player and firing
        assertEquals(4, guard.facing);
        assertTrue(p.life < 38);
        Phone.click(53);
        Phone.sleep(250);
        assertEquals(0, guard.health);
        assertEquals(103, p.score);
        // On difficulty 0 the guard stays down even after its respawn delay; on difficulty 2 it
        // comes back with full health.
        Phone.run(() -> guard.takenTime -= GameConfig.guardRespawnDelays[0] + 1);
        Phone.sleep(250);
        assertEquals(0, guard.health);
        Phone.play(0, 2);
        final MapSprite veteran = canvas.level.actors[10];
        Phone.run(() -> {
            veteran.health = 0;
            veteran.takenTime -= GameConfig.guardRespawnDelays[2] + 1;
        });
        Phone.sleep(250);
        assertEquals(GameConfig.guardHealth[2], veteran.health);
    }

    @Test
    public void guardDoesNotSeeThroughAWall() {
        final Player2 p = Phone.play(0, 0);
        final MapSprite guard = canvas.level.actors[10];
        Phone.run(() -> {
            guard.originX = 64;
            // Row 11 spans pixels 176 to 191, between the guard at 200 and the player at 160, so
            // the guard has no line of sight.
            guard.originY = 200; // below the wall of row 11
            p.posX = 76;
            p.posY = 160;
        });
        Phone.sleep(250);
        assertEquals(0, guard.attackState);
        assertFalse(shotOfKind(2));
    }

    @Test
    public void turretFiresTakesHitsAndExplodes() {
        final Player2 p = Phone.play(0, 0);
        Phone.run(() -> {
            // Invulnerability keeps the turret's shots from lowering life, which is checked as 38
            // at the end.
            p.invulnerable = true;
            p.lastToggleTime = System.currentTimeMillis();
            p.ammo[2] = 6;
            p.weapon = 2;
        });
        Phone.put(p, 13 * 16 + 8, 9 * 16 + 8, 2);
        Phone.sleep(300);
        assertTrue(shotOfKind(1));
        Phone.click(53);
        Phone.sleep(GameConfig.cooldowns[2] + 50);
        // A hit on the turret is worth 5; the next hit scores 5 more, and destroying it scores 60.
        assertEquals(5, p.score);
        Phone.click(53);
        Phone.sleep(250);
        assertEquals(5 + 5 + 60, p.score);
        assertEquals(38, p.life);
    }

    @Test
    public void damageWithAndWithoutArmourThenLivesThenGameOver() {
        final Player2 p = Phone.play(0, 0);
        Phone.run(() -> p.takeDamage(12));
        // Without armour the full 12 is lost: 38 - 12 = 26.
        assertEquals(26, p.life);
        Phone.run(() -> {
            p.shield = 25;
            p.takeDamage(12);
        });
        // With 25 armour, the same 12 costs 3 life and 3 armour.
        assertEquals(23, p.life);
        assertEquals(22, p.shield);
        Phone.run(() -> {
            p.lives = 1;
            p.shield = 0;
            p.takeDamage(38);
        });
        // With one life left, a fatal hit starts dying; after MESSAGE_DELAY, respawn spends that
        // life and restores life 38 with invulnerability.
        assertTrue(p.dying);
        Phone.sleep(Constants.MESSAGE_DELAY + 500);
        assertFalse(p.dying);
        assertEquals(0, p.lives);
        assertEquals(38, p.life);
        assertTrue(p.invulnerable);
        Phone.run(() -> {
            p.invulnerable = false;
            p.takeDamage(38);
        });
        Phone.sleep(Constants.MESSAGE_DELAY + 500);
        // A second death with no lives left makes respawn fail, and play switches to mode 5.
        assertEquals(5, canvas.mode); // Конец игры
    }
}
