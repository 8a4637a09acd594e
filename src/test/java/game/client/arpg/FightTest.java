/*
 * Drives combat on a shared game through JUnit tests that run in name order, so each test starts
 * from the state the one before it left. newGame starts the game once, waits for loading, presses
 * key 16 until the opening script is no longer busy, and removes actors 3 and 5 so only actors 2
 * and 4 take part. The helpers place, run and idle move actors, advance real time with a key held,
 * and wait for the hero to settle. Hero, orange and the World statics are shared by every test.
 */
package game.client.arpg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import dp.client.GameDriver;
import dp.client.arpg.browerPanel.BrowerNotice;
import dp.client.arpg.role.PlayerRole;
import dp.client.arpg.role.SkillEffect;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

// Loot, the combo, the slot skills and the item bar, on stage 1 of a new game.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class FightTest {
    static GameScreen screen;
    static PlayerRole hero;
    static Actor orange;

    @BeforeClass
    public static void newGame() throws Exception {
        screen = (GameScreen) GameDriver.newGame();
        // Waits at most 400 × 5 ms = 2 s for the stage to finish loading and for the player to
        // exist.
        for (int i = 0; i < 400 && (screen.loading || World.player == null); i++) {
            Thread.sleep(5);
        }
        // The i < 2 term forces at least two presses even when no script is busy; at most 50
        // presses are made.
        for (int i = 0; i < 50 && (Combat.isBusy() || i < 2); i++) {
            GameDriver.press(16);
            GameDriver.tick();
        }
        hero = World.player;
        orange = actor(4);
        // the other red monster and the archer stay out of these fights
        World.removeActor(actor(3));
        World.removeActor(actor(5));
    }

    static Actor actor(int id) {
        for (int i = 0; i < World.actors.size(); i++) {
            if (((Actor) World.actors.elementAt(i)).id == id) {
                return (Actor) World.actors.elementAt(i);
            }
        }
        return null;
    }

    /**
     * Unlinks before moving and links after, so World never holds the actor under its old cell;
     * the cleared queue and state 0 make it start idle, and facing becomes 1 only for direction 2.
     */
    static void place(Actor a, int col, int row, int dir) {
        World.unlink(a);
        a.setPosition((byte) col, (byte) row);
        a.queueA.clear();
        a.state = 0;
        a.action = dir;
        a.facing = (byte) (dir == 2 ? 1 : 0);
        World.link(a);
    }

    // Real-time ticks, each with a key: attacks and fades are timed in milliseconds.
    static void run(int ticks, int key) throws Exception {
        for (int i = 0; i < ticks; i++) {
            // Each tick sleeps 20 ms before the key press, so run(2, 0) spans about 40 ms of game
            // time.
            Thread.sleep(20);
            GameDriver.press(key);
        }
    }

    static void idle() throws Exception {
        // Gives the hero up to 400 ticks, about 8 s, to return to state 0; the assert then fails
        // the test instead of letting a busy hero leak into the next one.
        for (int i = 0; i < 400 && hero.state != 0; i++) {
            run(1, 0);
        }
        assertEquals(0, hero.state);
    }

    static FloatingText lastText(Actor a) {
        // lastElement throws on an empty Vector, so callers only use this after an action that
        // should have added a text.
        return (FloatingText) a.texts.lastElement();
    }

    @Test
    public void a_aKilledMonsterFadesIntoDiamondsThatTheHeroPicksUp() throws Exception {
        Actor red = actor(2);
        // Repeats blows of damage value 2 until hp reaches 0 or below, whatever the monster's
        // starting hp.
        while (red.hp > 0) {
            red.takeHit(hero, (byte) 2, null, false, false, false);
        }
        assertEquals("a plain last blow: the death fade", 5, red.state);
        int col = red.col;
        int row = red.row;
        // Waits up to 100 ticks, about 2 s, for actor 2 to leave the list once its fade ends.
        for (int i = 0; i < 100 && actor(2) != null; i++) {
            run(1, 0);
        }
        assertEquals(2, World.drops.size());
        for (int i = 0; i < 2; i++) {
            Actor d = (Actor) World.drops.elementAt(i);
            assertTrue("at or beside the corpse", Math.abs(d.col - col) <= 1 && Math.abs(d.row - row) <= 1);
        }
        Actor diamond = (Actor) World.drops.elementAt(0);
        // Places the hero one column left of the first diamond so two ticks of movement reach it.
        place(hero, diamond.col - 1, diamond.row, 3);
        run(2, 0);
        assertEquals(1, World.drops.size());
        assertTrue("the first diamond: achievement 1", World.achievements[0] != -1);
        // 11 is one for the diamond plus ten from the achievement it unlocks.
        assertEquals("the diamond and the achievement's ten", 11, World.points[1]);
        assertEquals("11", TextResources.defaultFlag);
        assertTrue(BrowerNotice.hasMessages());
        assertEquals(7, lastText(hero).kind);
    }

    @Test
    public void b_fireStrikesAFourStepComboThatHurtsTheMonstersInItsHitBox() throws Exception {
        place(hero, 10, 18, 3);
        hero.changeAction(3);
        place(orange, 12, 18, 2);
        // Evasion is zeroed so the combo's hits land on the orange monster.
        orange.evasion = 0;
        int maxCombo = 0;
        boolean numbers = false;
        boolean fourth = false;
        boolean counter = false;
        // Fire (key 16) is held tick by tick for up to 150 ticks, stopping once comboCount has
        // reached 4.
        for (int i = 0; i < 150 && maxCombo < 4; i++) {
            run(1, 16);
            maxCombo = Math.max(maxCombo, hero.comboCount);
            // The flags are OR-ed across ticks because texts, frame 14 and the combo counter may
            // each be visible for only a short time.
            numbers |= !orange.texts.isEmpty();
            fourth |= hero.animation == hero.frames[14];
            counter |= GameScreen.comboShown;
        }
        assertTrue(fourth && numbers);
        assertTrue("the combo counter shows from the second hit", counter);
        assertTrue(orange.hp < orange.maxHp);
        assertTrue(World.target == orange && orange.name != null);
        assertTrue(GameScreen.comboCount >= 3);
        // Leaves the hero in state 0 so the next test's key presses are accepted.
        idle();
    }

    @Test
    public void c_slotSkillsCostSpAndCoolDownTheSweepLeadsToSlotThreeTheChargeCosts25() throws Exception {
        place(hero, 10, 10, 3);
        hero.sp = hero.getMaxMp();
        GameDriver.press(80);
        assertEquals(0, hero.attackType);
        // Key 80's skill costs 10 SP; after key 83 the total drop is 30, so that skill costs 20.
        assertEquals(hero.getMaxMp() - 10, hero.sp);
        assertEquals(GameScreen.stateCooling, screen.skillStates[0]);
        boolean released = false;
        // Waits for the skill to finish, watching for a SkillEffect at the head of World.effects
        // at any point along the way.
        for (int i = 0; i < 200 && hero.state != 0; i++) {
            run(1, 0);
            released |= !World.effects.isEmpty() && World.effects.elementAt(0) instanceof SkillEffect;
        }
        assertTrue(released);
        GameDriver.press(83);
        assertEquals(2, hero.attackType);
        assertEquals(hero.getMaxMp() - 30, hero.sp);
        idle();
        GameDriver.press(83);
        assertEquals("slot 2 cools for 3 s", 0, hero.state);
        // With 5 SP the key-81 skill cannot be paid: the hero stays in state 0 and shows text kind
        // 8.
        hero.sp = 5;
        GameDriver.press(81);
        assertEquals(0, hero.state);
        assertEquals(8, lastText(hero).kind);
        hero.sp = hero.getMaxMp();
        GameDriver.press(84);
        assertTrue(GameScreen.sweeping);
        // The sweep advances over ticks; up to 20 ticks are allowed before attackType must be 3.
        for (int i = 0; i < 20 && hero.attackType != 3; i++) {
            GameDriver.tick();
        }
        assertEquals(3, hero.attackType);
        idle();
        hero.sp = 30;
        GameDriver.press(85);
        // 30 − 25 = 5 SP left, and state 3 marks the charge.
        assertEquals(5, hero.sp);
        assertEquals(3, hero.state);
        idle();
    }

    @Test
    public void d_theItemBarUsesPotionsAndOneSummonedHelperThatFightsAndLeaves() throws Exception {
        place(hero, 6, 10, 3);
        hero.sp = hero.getMaxMp();
        // The time of the key-80 skill is taken so the pixel check below runs while that skill is
        // still cooling.
        long skillUsed = System.currentTimeMillis();
        GameDriver.press(80);
        idle();
        // Key 87 switches the panel to mode 1, where the same keys use items instead of skills.
        GameDriver.press(87);
        assertEquals(1, GameScreen.panelMode);
        World.items[7] = 1;
        World.items[9] = 2;
        // the counts are drawn below the bar's clip; the camera puts a sand floor under them
        World.cameraY = 200;
        Image shot = Image.createImage(240, 320);
        screen.drawPanel(shot.getGraphics());
        int[] rgb = new int[1];
        // Reads one pixel of slot 0's count digit from the 240 × 320 off-screen drawing.
        shot.getRGB(rgb, 0, 1, 46, 48, 1, 1);
        assertEquals("the x of slot 0's count", 0xc0c0c0, rgb[0] & 0xffffff);
        shot.getRGB(rgb, 0, 1, 40, 30, 1, 1);
        assertTrue("within skill slot 0's 3 s", System.currentTimeMillis() - skillUsed < 2500);
        assertEquals("slot 0 does not cool with skill slot 0", 0x80a0ff, rgb[0] & 0xffffff);
        // Key 80 now uses item 7: hp goes from 100 to 300, the count drops from 1 to 0 and the
        // shared item cooldown starts.
        hero.hp = 100;
        GameDriver.press(80);
        assertEquals(300, hero.hp);
        assertEquals(0, World.items[7]);
        assertTrue(World.itemCooldown > 0);
        for (int i = 0; i < 100 && World.itemCooldown > 0; i++) {
            GameDriver.tick();
        }
        int before = World.actors.size();
        // Key 83 uses item 9 and adds one actor of kind 4, taking the count from 2 to 1.
        GameDriver.press(83);
        assertEquals(before + 1, World.actors.size());
        Actor helper = (Actor) World.actors.lastElement();
        assertEquals(4, helper.kind);
        assertEquals(1, World.items[9]);
        for (int i = 0; i < 100 && World.itemCooldown > 0; i++) {
            GameDriver.tick();
        }
        BrowerNotice.clearMessages();
        // A second summon while the helper lives is refused with a notice, and the count stays at
        // 1.
        GameDriver.press(83);
        assertTrue("tips[2]", BrowerNotice.hasMessages());
        assertEquals(1, World.items[9]);
        // Falls back to the kept orange reference when no actor currently has id 4.
        Actor monster = actor(4) != null ? actor(4) : orange;
        place(monster, 10, 10, 2);
        monster.hp = monster.maxHp;
        for (int i = 0; i < 300 && monster.hp == monster.maxHp; i++) {
            run(1, 0);
        }
        assertTrue("the helper fights", monster.hp < monster.maxHp);
        // One attack left makes the helper leave after its next strike; the loop waits up to 150
        // ticks for it to go.
        helper.attacksLeft = 1;
        for (int i = 0; i < 150 && World.actors.contains(helper); i++) {
            run(1, 0);
        }
        assertFalse(World.actors.contains(helper));
        assertTrue(Spawner.helper == null);
    }
}
