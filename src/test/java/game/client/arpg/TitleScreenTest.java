/*
 * Drives the title screen through GameDriver inside the emulator and checks menu cycling,
 * settings, the about and help pages, loading and deleting save slots, starting a new game and
 * quitting. One TitleScreen is captured in startGame and kept in the static title field, and the
 * later tests replace it with fresh instances. The tests run in name order because each one relies
 * on the screen left by the one before.
 */
package game.client.arpg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import dp.client.Game;
import dp.client.GameDriver;
import dp.client.gui.Command;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.microemu.MIDletBridge;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Name order is required: for example, a_ dismisses the wait-for-key prompt, which choose assumes
 * is already gone.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TitleScreenTest {
    /**
     * Reassigned whenever a test installs a new TitleScreen, so choose and the assertions always
     * read the screen on top.
     */
    static TitleScreen title;

    @BeforeClass
    public static void startGame() throws Exception {
        GameDriver.start();
        title = (TitleScreen) GameDriver.base();
    }

    /**
     * Presses 8 at most seven times, once per menu item, until selectedIndex reaches item. It then
     * asserts the match and presses 16 on that item, so an unreachable item fails the assertion
     * instead of opening the wrong entry.
     */
    static void choose(int item) {
        for (int i = 0; i < 7 && title.selectedIndex != item; i++) {
            GameDriver.press(8);
        }
        assertEquals(item, title.selectedIndex);
        GameDriver.press(16);
    }

    @Test
    public void a_aKeyShowsTheMenuAndLeftRightCycleTheSevenItems() {
        assertTrue(TitleScreen.waitingForKey);
        GameDriver.press(2);
        assertFalse(TitleScreen.waitingForKey);
        int start = title.selectedIndex;
        for (int i = 0; i < TextResources.mainMenuItems.length; i++) {
            GameDriver.press(8);
        }
        assertEquals(start, title.selectedIndex);
        GameDriver.press(4);
        // One step back modulo seven, so a start of 0 expects 6.
        assertEquals((start + 6) % 7, title.selectedIndex);
        // The tap is expected to move the selection back to start.
        GameDriver.pointer(230, World.screenHeight - Game.fontHeight * 3 + 2);
        assertEquals(start, title.selectedIndex);
        GameDriver.keyDown(Canvas.RIGHT);
        // Holding the key over four ticks must still advance only one item.
        GameDriver.ticks(4);
        GameDriver.keyUp(Canvas.RIGHT);
        assertEquals("a held key moves one item", (start + 1) % 7, title.selectedIndex);
        // Steps back once so later tests begin from the original selection.
        GameDriver.press(4);
    }

    @Test
    public void b_settingsKeepTheVolumeOnClose() {
        choose(3);
        int volume = World.getVolume();
        // Either key is expected to change the volume; the choice depends on whether it is below
        // 5.
        GameDriver.press(volume < 5 ? 8 : 4);
        int changed = World.getVolume();
        assertTrue(changed != volume);
        GameDriver.softKey(64);
        assertSame(title, GameDriver.top());
        // getVolume must still give the changed value after the field is set to -1, so the close
        // kept it somewhere other than that field.
        World.volume = -1;
        assertEquals(changed, World.getVolume());
    }

    @Test
    public void c_aboutAndHelpScrollAndCloseWithTheRightSoftKey() throws Exception {
        for (int item = 4; item <= 5; item++) {
            choose(item);
            Object body = GameDriver.field(GameDriver.top(), "body");
            GameDriver.press(2);
            assertEquals(item == 5 ? 1 : 0, GameDriver.field(body, "firstLine"));
            GameDriver.softKey(64);
            assertSame(title, GameDriver.top());
        }
    }

    @Test
    public void d_anEmptySlotAnswersNoRecord() throws Exception {
        choose(1);
        Command load = (Command) GameDriver.top();
        GameDriver.press(16);
        Command box = (Command) GameDriver.top();
        assertTrue(box != load);
        // Only the first line is compared, as a prefix, because the message box may wrap the text
        // over several lines.
        assertTrue(TextResources.noRecordMessage.startsWith((String) ((java.util.Vector) GameDriver.field(box, "lines")).elementAt(0)));
        GameDriver.softKey(25);
        GameDriver.softKey(64);
        assertSame(title, GameDriver.top());
    }

    @Test
    public void e_newGameStartsTheGameScreen() {
        choose(0);
        GameDriver.tick();
        assertTrue(GameDriver.base() instanceof GameScreen);
        // A saveSlot of -1 marks a new game that has not been saved.
        assertEquals(-1, World.saveSlot);
    }

    @Test
    public void f_aSavedSlotCanBeDeletedAndLoaded() {
        World.saveGame(1);
        // A fresh screen is needed so it reads the slot just saved; the first press clears the
        // prompt and leaves item 1 selected.
        Game.instance.setCurrent(title = new TitleScreen());
        GameDriver.press(16);
        assertEquals(1, title.selectedIndex);
        choose(1);
        GameDriver.press(2);
        // Key 86 on a saved slot must open deleteCommand; soft key 25 then confirms the delete.
        GameDriver.press(86);
        assertNotNull(title.deleteCommand);
        assertSame(title.deleteCommand, GameDriver.top());
        GameDriver.softKey(25);
        assertNull(World.loadSaveSummaries()[1]);
        assertEquals(TextResources.noSaveDataText, title.saveItems[1].lines[0]);
        GameDriver.softKey(64);
        World.saveGame(2);
        Game.instance.setCurrent(title = new TitleScreen());
        GameDriver.press(16);
        choose(1);
        // The two presses move to slot 2, and loading it must set saveSlot to 2.
        GameDriver.press(2);
        GameDriver.press(2);
        GameDriver.press(16);
        GameDriver.tick();
        assertEquals(2, World.saveSlot);
        assertTrue(GameDriver.base() instanceof GameScreen);
    }

    @Test
    public void g_moreGamesAndExitShowTheLinkPageThenQuit() throws Exception {
        Game.instance.setCurrent(title = new TitleScreen());
        GameDriver.press(16);
        choose(2);
        // state is 2 on the link page, 1 on the exit prompt and 0 back on the menu.
        assertEquals(2, title.state);
        GameDriver.softKey(64);
        assertEquals(0, title.state);
        choose(6);
        assertEquals(1, title.state);
        GameDriver.softKey(64);
        assertEquals(0, title.state);
        GameDriver.softKey(25);
        GameDriver.softKey(25);
        assertEquals(2, title.state);
        Object midlet = Game.instance.midlet;
        GameDriver.softKey(25);
        // The pause lets the emulator replace the running MIDlet before the check.
        Thread.sleep(500);
        assertNotSame(midlet, MIDletBridge.getCurrentMIDlet());
    }
}
