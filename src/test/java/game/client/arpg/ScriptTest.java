/*
 * Walks one shared new game through its scripts in test-name order: the stage 1 opening, the
 * villager's talk and quest, a save and reload, the trigger to stage 2, stage 2's opening effects,
 * a combo achievement, and the ending back to the title. Each test depends on where the one before
 * left the hero and the World statics, so renaming a test changes the order and breaks the chain.
 * notices reads BrowerNotice's messages Vector, and stepDownOnto walks the hero onto a trigger
 * cell.
 */
package game.client.arpg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import dp.client.GameDriver;
import dp.client.arpg.browerPanel.BrowerNotice;

import java.lang.reflect.Field;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

// Stage scripts, talks and quests, stage jumps, effects, achievements, rank and ending.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ScriptTest {
    static GameScreen screen;

    @BeforeClass
    public static void newGame() throws Exception {
        screen = (GameScreen) GameDriver.newGame();
    }

    static Vector notices() throws Exception {
        // GameDriver.field reads the field named "messages" from a fresh BrowerNotice, letting the
        // tests count and inspect the queued notices.
        return (Vector) GameDriver.field(new BrowerNotice(), "messages");
    }

    // Puts the hero one cell above (col, row), then walks it down onto the cell.
    static void stepDownOnto(int col, int row) {
        World.unlink(World.player);
        World.player.setPosition((byte) col, (byte) (row - 1));
        World.link(World.player);
        // The two presses of key 2 carry the hero from the cell above onto the target; the loop
        // then stops early once a dialog covers the screen.
        GameDriver.press(2);
        GameDriver.press(2);
        for (int i = 0; i < 10 && GameDriver.top() == screen; i++) {
            GameDriver.tick();
        }
    }

    @Test
    public void a_theOpeningShowsTheBannerAndTheTalkAndHoldsTheStageUntilFire() {
        GameDriver.tick();
        assertTrue(World.noticeShown);
        assertEquals("Màn 1: Làng nhỏ", World.noticeText);
        assertTrue(World.dialogOpen);
        assertTrue(Combat.isBusy());
        // Key 8 does not move the hero while the opening talk holds the stage; column 6 is the
        // start column.
        GameDriver.press(8);
        assertEquals(6, World.player.col);
        assertTrue(GameDriver.top() != screen);
        GameDriver.press(16);
        GameDriver.tick();
        assertFalse(World.dialogOpen);
        assertFalse(Combat.isBusy());
        assertSame(screen, GameDriver.top());
    }

    @Test
    public void b_fireNextToTheVillagerRunsHisTalkAndTheQuestPaysOnce() throws Exception {
        // Two presses of key 8 bring the hero beside the villager before fire opens the talk.
        GameDriver.press(8);
        GameDriver.press(8);
        GameDriver.ticks(3);
        GameDriver.press(16);
        GameDriver.ticks(2);
        assertTrue(World.dialogOpen);
        assertEquals("Dân làng", Combat.speaker);
        GameDriver.press(16);
        assertSame(World.questDialog, GameDriver.top());
        int diamonds = World.points[1];
        // Soft key 25 accepts the quest, which pays 5 diamonds, and defaultFlag follows the new
        // diamond count.
        GameDriver.softKey(25);
        assertEquals(diamonds + 5, World.points[1]);
        assertEquals(String.valueOf(diamonds + 5), TextResources.defaultFlag);
        assertEquals(TextResources.questCompletedText, notices().lastElement());
        GameDriver.ticks(10);
        GameDriver.press(16);
        GameDriver.ticks(2);
        assertFalse(World.dialogOpen);
        // a save keeps which events have run: after its load neither the opening nor the quest again
        World.saveGame(0);
        // noticeText is cleared so the assert after the reload proves the reload set it again.
        World.noticeText = null;
        screen.restartStage(0);
        // Waits at most 2 s for the restarted stage to load.
        for (int i = 0; i < 400 && screen.loading; i++) {
            Thread.sleep(5);
        }
        GameDriver.ticks(3);
        assertFalse(Combat.isBusy());
        assertEquals("the map name comes from the save", "Màn 1: Làng nhỏ", World.noticeText);
        GameDriver.press(16);
        GameDriver.ticks(2);
        assertFalse(World.dialogOpen);
        // The count is unchanged after the reload, so the quest has not paid a second time.
        assertEquals(diamonds + 5, World.points[1]);
    }

    @Test
    public void c_theTriggerShowsTheRankThenLoadsStageTwoAtTheJumpCell() throws Exception {
        // The cell at (10, 44) is stage 1's trigger; stepping onto it opens the rank box with rank
        // S and value 1.
        stepDownOnto(10, 44);
        assertSame(World.eventDialog, GameDriver.top());
        assertSame("S", World.eventType);
        assertEquals(1, World.eventValue);
        assertTrue("a clear without a hit", World.achievements[15] != -1);
        GameDriver.softKey(25);
        assertTrue(World.achievements[12] != -1);
        GameDriver.ticks(2);
        assertEquals(2, World.stage);
        boolean loadingSeen = false;
        // Loops until loading has been seen and has ended again, for at most 400 × 2 ms, so a load
        // that has not started yet is not taken as finished.
        for (int i = 0; i < 400 && (screen.loading || !loadingSeen); i++) {
            loadingSeen |= screen.loading;
            Thread.sleep(2);
        }
        assertTrue(loadingSeen);
        // (4, 4) is stage 2's jump cell.
        assertEquals(4, World.player.col);
        assertEquals(4, World.player.row);
    }

    @Test
    public void d_theStageTwoOpeningShowsStoryShakeFlashZoomPanAndPicture() {
        GameDriver.tick();
        assertTrue(World.storyOpen);
        assertEquals("Màn 2: Hang tối", World.noticeText);
        GameDriver.press(16);
        int camera = World.cameraY;
        boolean shake = false, flash = false, zoom = false;
        int pan = 0;
        // Ticks until the script shows its picture, at most 100 ticks; each effect is OR-ed in
        // because it lasts only some ticks.
        for (int i = 0; i < 100 && Combat.picture == null; i++) {
            GameDriver.tick();
            // A shake moves the camera by exactly 4 pixels; the pan is the largest downward offset
            // seen, which must reach 48.
            shake |= Math.abs(World.cameraY - camera) == 4;
            flash |= GameScreen.flashing;
            zoom |= World.overlayVisible && Combat.effect == Combat.ZOOM;
            pan = Math.max(pan, World.cameraY - camera);
        }
        assertTrue(shake && flash && zoom);
        assertEquals(48, pan);
        assertTrue(World.overlayVisible);
        GameDriver.press(16);
        GameDriver.tick();
        assertFalse(World.overlayVisible);
        // Closing the picture puts the camera back where the opening began.
        assertEquals(camera, World.cameraY);
        assertFalse(Combat.isBusy());
    }

    @Test
    public void e_aComboOfFiftyUnlocksItsAchievementOnceWithItsDiamondsAndNotice() throws Exception {
        int diamonds = World.points[1];
        // Fifty hits in a row reach a combo of 50, which unlocks achievement 9 and pays 10
        // diamonds.
        for (int i = 0; i < 50; i++) {
            World.onHit(World.player, false);
        }
        assertTrue(World.achievements[9] != -1);
        assertEquals(diamonds + 10, World.points[1]);
        assertEquals(TextResources.achievementCompletedText, notices().lastElement());
        int count = notices().size();
        // This call leaves the diamond count as it was.
        Progress.unlock((byte) 10, true);
        assertEquals(diamonds + 10, World.points[1]);
        // the upgrade panel's unlock gives its notice when a box of the game screen closes
        Progress.unlock((byte) 7, false);
        assertEquals(count, notices().size());
        assertEquals(diamonds + 20, World.points[1]);
        // Two identical messages add only one notice.
        Combat.showMessage(TextResources.achievementCompletedText);
        Combat.showMessage(TextResources.achievementCompletedText);
        assertEquals(count + 1, notices().size());
    }

    @Test
    public void f_finishingStageTwoShowsTheRankThenTheEndingThenTheTitle() throws Exception {
        // two S ranks in a row, then a clear after 200 s: rank A starts the run again
        World.points[2] = 2;
        // stageStart is private, so reflection sets it 200 s in the past to make the clear slow.
        Field start = Combat.class.getDeclaredField("stageStart");
        start.setAccessible(true);
        start.setLong(null, System.currentTimeMillis() - 200000);
        stepDownOnto(14, 28);
        assertTrue(World.storyOpen);
        GameDriver.press(16);
        GameDriver.tick();
        assertSame(World.eventDialog, GameDriver.top());
        assertSame("A", World.eventType);
        // Rank A resets the run of S ranks from 2 to 0.
        assertEquals(0, World.points[2]);
        GameDriver.softKey(25);
        GameDriver.tick();
        assertTrue(World.ending);
        GameDriver.softKey(25);
        assertSame(screen, GameDriver.top());
        // Ticks up to 1000 times for the ending to run out before soft key 25 returns to the
        // title.
        for (int i = 0; i < 1000 && !World.endingDone; i++) {
            GameDriver.tick();
        }
        assertTrue(World.endingDone);
        GameDriver.softKey(25);
        assertTrue(GameDriver.base() instanceof TitleScreen);
        assertFalse(World.ending);
    }
}
