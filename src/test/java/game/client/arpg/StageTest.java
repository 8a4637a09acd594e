/*
 * Starts one new game from the title and checks loading, walking, path finding, monsters and death
 * in test-name order, every test reusing the same screen and World statics. Helpers hold a key,
 * end any running script, advance real time and kill the hero. y_ and z_ run last because they
 * replace or end the game: y_ reloads a save after death, and z_ deletes the save and returns to
 * the title.
 */
package game.client.arpg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import dp.client.GameDriver;
import dp.client.arpg.role.PlayerRole;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

// A new game from the title, the stage, walking, monsters, loot, death.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StageTest {
    static GameScreen screen;

    @BeforeClass
    public static void newGame() throws Exception {
        screen = (GameScreen) GameDriver.newGame();
    }

    static PlayerRole hero() {
        return World.player;
    }

    @Test
    public void a_newGameShowsTheLoadingScreenThenTheStage() throws Exception {
        boolean seen = false;
        // Polls for up to 400 × 2 ms so the brief loading state is caught while it lasts.
        for (int i = 0; i < 400 && !seen; i++) {
            seen = screen.loading;
            Thread.sleep(2);
        }
        assertTrue("the loading screen showed", seen);
        GameDriver.paint();
        for (int i = 0; i < 400 && screen.loading; i++) {
            Thread.sleep(5);
        }
        assertFalse(screen.loading);
        assertNull(GameMap.loader);
        GameDriver.tick();
        assertEquals(6, hero().col);
        assertEquals(6, hero().row);
        // World.tiles is indexed by row first, then column.
        assertTrue(World.tiles[6][6] == hero());
        assertEquals(105, World.hpBarWidth);
        assertEquals(10, GameMap.width);
    }

    // Holds a key (a MIDP game action) over the ticks, then releases it.
    static void hold(int action, int ticks) {
        GameDriver.keyDown(action);
        GameDriver.ticks(ticks);
        GameDriver.keyUp(action);
    }

    static void endScript() {
        // Presses fire until the script is no longer busy, up to 50 times, so arrow keys reach the
        // hero.
        for (int i = 0; i < 50 && Combat.isBusy(); i++) {
            GameDriver.press(16);
            GameDriver.tick();
        }
    }

    @Test
    public void b_arrowsWalkCellByCellWallsAndActorsBlockTheCameraFollows() throws Exception {
        endScript();
        GameDriver.press(1);
        // Three ticks of UP move the hero exactly one row, from 6 to 5.
        hold(Canvas.UP, 3);
        assertEquals(5, hero().row);
        hold(Canvas.RIGHT, 30);
        assertEquals("the villager at (9, 5) blocks", 8, hero().col);
        GameDriver.keyDown(Canvas.LEFT);
        GameDriver.ticks(6);
        // FIRE is tapped while LEFT is still held; the 40 real-time ticks that follow check that
        // walking resumes and runs to the wall.
        hold(Canvas.FIRE, 1);
        run(40);
        GameDriver.keyUp(Canvas.LEFT);
        assertEquals("FIRE let go, the held arrow walks on to the wall left of column 2", 2, hero().col);
        assertEquals(0, World.cameraY);
        // Steps down one press at a time, up to 60 presses, until row 16.
        for (int i = 0; i < 60 && hero().row < 16; i++) {
            GameDriver.press(2);
        }
        assertEquals(16, hero().row);
        // From here the camera keeps the hero's pixel y 160 below its top.
        assertEquals(hero().py - 160, World.cameraY);
    }

    @Test
    public void c_findPathGoesAroundWallsAndActors() {
        // Returns a Vector of byte[] {col, row} cells; the 5 entries here step around the
        // villager.
        Vector around = GameMap.findPath(8, 5, 10, 5, true);
        assertEquals("around the villager at (9, 5)", 5, around.size());
        Vector path = GameMap.findPath(12, 14, 12, 20, true);
        // Element 0 is the start cell itself.
        byte[] last = (byte[]) path.elementAt(0);
        assertEquals(12, last[0]);
        assertEquals(14, last[1]);
        for (int i = 1; i < path.size(); i++) {
            byte[] c = (byte[]) path.elementAt(i);
            assertEquals(1, Math.abs(c[0] - last[0]) + Math.abs(c[1] - last[1]));
            // walkable is at half resolution: cell (12, 14) is checked at walkable[7][6].
            assertTrue(GameMap.walkable[c[1] >> 1][c[0] >> 1] >= 0 && World.tiles[c[1]][c[0]] == null);
            assertTrue("the wall of rows 16-17 is passed in its gap", c[1] < 16 || c[1] > 17 || c[0] <= 7);
            last = c;
        }
        assertEquals(12, last[0]);
        assertEquals(20, last[1]);
        // An unreachable target and an occupied target, the villager's cell, both give an empty
        // path.
        assertEquals(0, GameMap.findPath(6, 14, 10, 16, true).size());
        assertEquals(0, GameMap.findPath(8, 4, 9, 5, true).size());
    }

    static Actor actor(int id) {
        for (int i = 0; i < World.actors.size(); i++) {
            if (((Actor) World.actors.elementAt(i)).id == id) {
                return (Actor) World.actors.elementAt(i);
            }
        }
        return null;
    }

    // Real-time ticks: attacks and fades are timed in milliseconds.
    static void run(int ticks) throws Exception {
        for (int i = 0; i < ticks; i++) {
            Thread.sleep(15);
            GameDriver.tick();
        }
    }

    @Test
    public void e_monstersComeStrikeShootAndRespawnAfterDeath() throws Exception {
        endScript();
        Actor red = actor(2);
        // type 43 holds a strike's last frame for an effect that these strikes do not build
        red.type = actor(3).type = 43;
        // The starting Manhattan distance is kept only for the failure message.
        int start = Math.abs(red.col - hero().col) + Math.abs(red.row - hero().row);
        // Runs up to 200 ticks of about 15 ms for a monster to reach and strike the hero.
        for (int i = 0; i < 200 && hero().hp == hero().getMaxHp(); i++) {
            run(1);
        }
        assertTrue("struck", hero().hp < hero().getMaxHp());
        // Whichever red monster is within one row of the hero is taken as the one that came.
        Actor near = Math.abs(red.row - hero().row) <= 1 ? red : actor(3);
        assertTrue("came from " + start, Math.abs(near.col - hero().col) <= 4 && Math.abs(near.row - hero().row) <= 1);
        World.unlink(hero());
        // (12, 31) puts the hero where the archer's shot can be seen as an entry in World.effects.
        hero().setPosition((byte) 12, (byte) 31);
        World.link(hero());
        for (int i = 0; i < 100 && World.effects.isEmpty(); i++) {
            run(1);
        }
        assertFalse("the archer shot", World.effects.isEmpty());
        Actor orange = actor(4);
        while (orange.hp > 0) {
            orange.takeHit(hero(), (byte) 2, null, false, false, false);
        }
        // First waits for the killed monster to leave the list, then waits up to 300 ticks for a
        // new actor with id 4 at its spawn cell (12, 18).
        for (int i = 0; i < 150 && actor(4) == orange; i++) {
            run(1);
        }
        for (int i = 0; i < 300 && actor(4) == null; i++) {
            run(1);
        }
        assertTrue(actor(4) != orange && actor(4).col == 12 && actor(4).row == 18 && actor(4).hp > 0);
        assertEquals(1, actor(4).respawnLimit);
    }

    // The hero at 0 HP goes down; 500 ms later it leaves the world and the death box opens.
    static void die() throws Exception {
        hero().hp = 0;
        hero().state = 24;
        hero().deathTime = System.currentTimeMillis();
        // Up to 40 ticks of 20 ms, about 800 ms, covers the 500 ms before the death box opens.
        for (int i = 0; i < 40 && GameDriver.top() == screen; i++) {
            Thread.sleep(20);
            GameDriver.tick();
        }
        assertTrue(GameDriver.top() == World.deathBox);
        // The hero's cell is cleared once it has left the world.
        assertNull(World.tiles[hero().row][hero().col]);
        GameDriver.press(16);
    }

    @Test
    public void y_deathReloadsTheLastSave() throws Exception {
        // Saving first means death has a save to reload; fallen is kept to show the reloaded hero
        // is a new object at the same cell.
        World.saveGame(0);
        PlayerRole fallen = hero();
        die();
        for (int i = 0; i < 400 && screen.loading; i++) {
            Thread.sleep(5);
        }
        assertTrue(GameDriver.base() == screen && GameDriver.top() == screen);
        assertTrue(hero() != fallen && hero().hp > 0);
        assertEquals(fallen.col, hero().col);
        assertEquals(fallen.row, hero().row);
        assertTrue(World.tiles[hero().row][hero().col] == hero());
    }

    @Test
    public void z_deathWithoutASaveGoesBackToTheTitle() throws Exception {
        // With the save deleted, the same death ends at the title screen instead of reloading.
        World.deleteSave(0);
        die();
        assertTrue(GameDriver.base() instanceof TitleScreen);
    }
}
