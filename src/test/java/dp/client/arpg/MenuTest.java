/*
 * Drives the in-game tabbed menu from end to end on one new game, which is started once for the
 * whole class. The tests run in name order and share its static World and player state, and each
 * one closes the menu before the next starts. The helpers open a tab through the game screen's
 * soft key, read private panel fields by reflection, and compare the text of the message box on
 * top. Later tests depend on earlier ones: the weapon level raised in the upgrade test is still
 * expected after the final save and load.
 */
package dp.client.arpg;

import static dp.client.GameDriver.field;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import dp.client.Game;
import dp.client.GameDriver;
import dp.client.Screen;
import dp.client.arpg.role.PlayerRole;
import dp.client.arpg.tabbedPanel.TabbedPanel;
import dp.client.gui.ListDialog;
import dp.client.gui.TextDialog;
import game.client.arpg.Combat;
import game.client.arpg.GameMap;
import game.client.arpg.GameScreen;
import game.client.arpg.TextResources;
import game.client.arpg.TitleScreen;
import game.client.arpg.World;

import java.util.Vector;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

// The in-game menu, from a new game started on the title screen.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuTest {
    /**
     * Runs once, so every test below works on this same game and stage.
     */
    @BeforeClass
    public static void newGame() throws Exception {
        GameDriver.newGame();
        waitForStage();
    }

    static void waitForStage() throws Exception {
        // Ticks with short sleeps until the base screen is a GameScreen and Combat has finished
        // loading, for at most 100 rounds of about 20 ms; the assert then fails if no GameScreen
        // arrived.
        for (int i = 0; i < 100 && (!(GameDriver.base() instanceof GameScreen) || Combat.loading); i++) {
            GameDriver.tick();
            Thread.sleep(20);
        }
        assertTrue(GameDriver.base() instanceof GameScreen);
        // the loading thread still draws its screen for a moment: no paint of ours meets its end
        for (int i = 0; i < 100 && GameDriver.field(GameDriver.base(), "tipLines") != null; i++) {
            Thread.sleep(20);
        }
    }

    // Left soft key on the game screen (after any opening script), then RIGHT to the tab.
    static TabbedPanel openTab(int tab) {
        // Closing every overlay first lets openTab start from the bare game screen, whatever the
        // previous test left open.
        Game.instance.closeAll();
        GameDriver.ticks(3);
        // Fire is pressed, up to 200 times, while Combat reports busy, so that an opening script
        // cannot swallow the soft key.
        for (int i = 0; i < 200 && Combat.isBusy(); i++) {
            GameDriver.press(16);
        }
        // Soft key 25 opens the menu, so the top screen is then the TabbedPanel.
        GameDriver.softKey(25);
        TabbedPanel menu = (TabbedPanel) GameDriver.top();
        for (int i = 0; i < tab; i++) {
            GameDriver.press(8);
        }
        return menu;
    }

    static Screen tab(TabbedPanel menu) throws Exception {
        // Reads the private tabs array at the private current index, so the result is the panel
        // the TabbedPanel is showing now.
        return ((Screen[]) field(menu, "tabs"))[((Integer) field(menu, "current")).intValue()];
    }

    // The message box on top shows the text (its wrapped lines, compared without spaces).
    static void assertBox(String text) throws Exception {
        Vector lines = (Vector) field(GameDriver.top(), "lines");
        StringBuffer b = new StringBuffer();
        for (int i = 0; i < lines.size(); i++) {
            b.append(lines.elementAt(i));
        }
        // Wrapping splits the text at its own points and may add or drop spaces, so both sides are
        // compared with all whitespace removed.
        assertEquals(text.replaceAll("\\s", ""), b.toString().replaceAll("\\s", ""));
    }

    static void fire(int times) {
        for (int i = 0; i < times; i++) {
            GameDriver.press(16);
        }
    }

    @Test
    public void a_openCloseAndTabs() throws Exception {
        TabbedPanel menu = openTab(0);
        assertSame(menu, GameScreen.instance.tabPanel);
        assertSame(menu.statusPanel, tab(menu));
        // One step left from the first tab is expected to land on BrowserPanel, and two steps
        // right from there on BrowerUpgradePanel, so the tab row wraps both ways.
        GameDriver.press(4);
        assertEquals("BrowserPanel", tab(menu).getClass().getSimpleName());
        GameDriver.press(8);
        GameDriver.press(8);
        assertEquals("BrowerUpgradePanel", tab(menu).getClass().getSimpleName());
        // A touch near the top edge at x 170 selects the achievements tab directly.
        GameDriver.pointer(170, 2);
        assertEquals("AchievementPanel", tab(menu).getClass().getSimpleName());
        // Soft key 64 backs out of the menu and leaves the base screen on top.
        GameDriver.softKey(64);
        assertSame(GameDriver.base(), GameDriver.top());
    }

    @Test
    public void b_statusTab() throws Exception {
        PlayerRole p = World.player;
        // Taking 7 off the maximum makes the hp line differ from a full max/max reading.
        p.hp = p.getMaxHp() - 7;
        String[] lines = (String[]) field(openTab(0).statusPanel, "infoLines");
        assertEquals(p.getHp() + "/" + p.getMaxHp(), lines[0]);
        assertEquals(p.getMp() + "/" + p.getMaxMp(), lines[1]);
        assertEquals("" + p.getDefense(), lines[2]);
        assertEquals("" + p.getAttack(), lines[3]);
        assertEquals(p.equipLevels[0] + "/5", lines[4]);
        assertEquals(p.equipLevels[1] + "/5", lines[5]);
        Object first = field(GameScreen.instance.tabPanel.statusPanel, "frameIndex");
        Thread.sleep(250);
        GameDriver.tick();
        // After 250 ms and one tick, the frame index should have moved only if the first frame set
        // has more than one frame.
        assertEquals(p.frames[0].frameCount > 1, !first.equals(field(GameScreen.instance.tabPanel.statusPanel, "frameIndex")));
        GameDriver.softKey(64);
    }

    @Test
    public void c_upgradeTab() throws Exception {
        PlayerRole p = World.player;
        TabbedPanel menu = openTab(1);
        // The test starts two short of the weapon cost with 5 diamonds. Two fires spend one
        // diamond (5 becomes 4, and progress goes from cost-2 to cost-1), and the next fire
        // reaches the cost.
        p.equipProgress[0] = PlayerRole.weaponUpgradeCosts[0] - 2;
        World.points[1] = 5;
        fire(2);
        assertEquals(4, World.points[1]);
        assertEquals(PlayerRole.weaponUpgradeCosts[0] - 1, p.equipProgress[0]);
        fire(1);
        assertEquals("" + World.points[1], TextResources.defaultFlag);
        // Reaching the cost raises the weapon to level 2, resets its progress, lifts maxHp to
        // maxHpTable[1], sets achievement 6, puts the sword_1 image in frame slot 1 and refreshes
        // the status line to 2/5.
        assertEquals(2, p.equipLevels[0]);
        assertEquals(0, p.equipProgress[0]);
        assertEquals(PlayerRole.maxHpTable[1], p.maxHp);
        assertTrue(World.achievements[6] != -1);
        assertSame(Game.loadImage("/sprite/sword_1.bin"), p.frames[0].images[1]);
        assertEquals("2/5", ((String[]) field(menu.statusPanel, "infoLines"))[4]);
        assertBox(TextResources.weaponUpgradeMessages[0]);
        fire(1);
        // Closing the message opens a ListDialog, which 64 dismisses before the selection moves on
        // to the skill row.
        assertTrue(GameDriver.top() instanceof ListDialog);
        GameDriver.softKey(64);
        GameDriver.press(2);
        p.skillProgress[0] = PlayerRole.skillUpgradeCosts[0] - 1;
        fire(2);
        assertEquals(2, p.skillLevels[0]);
        assertEquals(41, p.skillSlots[0]);
        assertBox(TextResources.skillLevelMessages[0]);
        fire(1);
        World.points[1] = 0;
        // With no diamonds left, fire shows the diamond hint instead, and skill progress stays at
        // 0.
        fire(1);
        assertBox(TextResources.diamondHint);
        assertEquals(0, p.skillProgress[0]);
        fire(1);
        GameDriver.softKey(64);
        GameDriver.softKey(64);
    }

    // Drawing `drawer` shows the hero's, the elite and the boss room icons in the rooms of `grid`.
    static void assertRooms(Screen drawer, Screen grid) throws Exception {
        Image img = Image.createImage(240, 320);
        drawer.drawPanel(img.getGraphics());
        // Each room is a 24-pixel cell, sampled 12 pixels right of and 8 pixels below its corner.
        // For example, room 5 with 4 columns is read at originX+36, originY+32.
        int x0 = ((Integer) field(grid, "originX")).intValue() + 12;
        int y0 = ((Integer) field(grid, "originY")).intValue() + 8;
        int[] rgb = new int[1];
        int[] rooms = {World.stateValues[100], GameMap.eliteRoomIndex, GameMap.bossRoomIndex};
        int[] colours = {0xe0c020, 0xe07020, 0xd02020};
        for (int i = 0; i < 3; i++) {
            img.getRGB(rgb, 0, 1, x0 + rooms[i] % GameMap.columns * 24, y0 + rooms[i] / GameMap.columns * 24, 1, 1);
            // getRGB gives ARGB values, so the alpha byte is masked off before the comparison.
            assertEquals(colours[i], rgb[0] & 0xffffff);
        }
    }

    @Test
    public void d_mapTabAndMapView() throws Exception {
        Screen grid = tab(openTab(2));
        assertRooms(grid, grid);
        GameDriver.softKey(64);
        GameDriver.press(87);
        GameDriver.press(84);
        // After these two key codes, the game screen itself draws the map through its browsePanel,
        // and the same room icons are checked there.
        assertRooms(GameDriver.base(), (Screen) field(GameDriver.base(), "browsePanel"));
        GameDriver.softKey(25);
        assertSame(GameDriver.base(), GameDriver.top());
        // Soft key 25 leaves that view: no overlay remains, and browsing is false.
        assertEquals(Boolean.FALSE, field(GameDriver.base(), "browsing"));
        GameDriver.press(87);
    }

    @Test
    public void e_achievementsTab() throws Exception {
        // Marking achievement 2 as done should add the suffix to row 2 only, while row 0 keeps the
        // plain gem name.
        World.achievements[2] = 1;
        Screen panel = tab(openTab(3));
        Vector rows = (Vector) field(field(panel, "list"), "rows");
        assertEquals(16, rows.size());
        assertEquals(TextResources.gemNames[0], rows.elementAt(0));
        assertEquals(TextResources.gemNames[2] + "(完成)", rows.elementAt(2));
        // Two steps move the selection to row 2, whose title and reward texts must then fill the
        // two boxes.
        GameDriver.press(2);
        GameDriver.press(2);
        assertEquals(((String[]) field(panel, "titles"))[2], field(field(panel, "titleBox"), "text"));
        assertEquals(((String[]) field(panel, "rewardTexts"))[2], field(field(panel, "rewardBox"), "text"));
        GameDriver.softKey(64);
    }

    @Test
    public void f_systemTab() throws Exception {
        openTab(4);
        for (int i = 0; i < 4; i++) {
            GameDriver.press(2);
        }
        // Nine diamonds are saved here, so the later load can be checked to bring back 9 rather
        // than the 50 set just before it.
        int diamonds = World.points[1] = 9;
        fire(2);
        assertBox(TextResources.saveCompleteText);
        // Saving into the same slot again asks about overwriting before it confirms.
        fire(3);
        assertBox(TextResources.overwritePrompt);
        fire(1);
        assertBox(TextResources.saveCompleteText);
        fire(1);
        for (int i = 0; i < 4; i++) {
            GameDriver.press(1);
        }
        fire(1);
        GameDriver.press(2);
        fire(1);
        // The next slot holds no save, so choosing it only shows a message.
        assertBox(TextResources.noRecordMessage);
        fire(1);
        GameDriver.press(1);
        World.points[1] = 50;
        fire(1);
        assertSame(GameDriver.base(), GameDriver.top());
        // The load replaced the 50 with the saved 9 and restarted stage 1, so the stage has to be
        // awaited again.
        assertEquals(diamonds, World.points[1]);
        assertEquals(1, World.stage);
        waitForStage();

        openTab(4);
        fire(1);
        GameDriver.press(86);
        fire(1);
        // After this sequence, save slot 0 must be empty.
        assertNull(World.loadSaveSummaries()[0]);
        GameDriver.softKey(64);
        GameDriver.press(2);
        fire(1);
        int volume = World.getVolume();
        // The volume is moved away from its upper bound of 5: for example, 3 becomes 4 and 5
        // becomes 4.
        GameDriver.press(volume < 5 ? 8 : 4);
        GameDriver.softKey(64);
        int expected = volume < 5 ? volume + 1 : volume - 1;
        assertEquals(expected, World.getVolume());
        // Closing the dialog is expected to store the volume as the first byte of record 1 in the
        // setting store.
        assertEquals(expected, RecordStore.openRecordStore("setting", false).getRecord(1)[0]);
        GameDriver.press(2);
        fire(1);
        assertTrue(GameDriver.top() instanceof TextDialog);
        GameDriver.softKey(64);
        assertTrue(GameDriver.top() instanceof TabbedPanel);
        GameDriver.softKey(64);
    }

    @Test
    public void g_savedGameLoadsFromTheTitle() throws Exception {
        PlayerRole p = World.player;
        // Distinct values are set and saved to a slot, then cleared after the return to the title,
        // so that only the load can bring them back.
        p.equipLevels[1] = 3;
        p.skillLevels[2] = 4;
        p.skillSlots[2] = 53;
        World.points[1] = 42;
        World.achievements[4] = 1;
        int col = p.col;
        int row = p.row;
        openTab(4);
        for (int i = 0; i < 4; i++) {
            GameDriver.press(2);
        }
        fire(1);
        GameDriver.press(2);
        GameDriver.press(2);
        fire(1);
        fire(1);
        GameDriver.press(1);
        fire(1);
        assertBox(TextResources.returnToMenuPrompt);
        fire(1);
        GameDriver.tick();
        assertTrue(GameDriver.base() instanceof TitleScreen);
        // Returning to the title drops the player entirely.
        assertNull(World.player);
        World.points[1] = 0;
        World.achievements[4] = -1;
        World.stage = 0;
        GameDriver.press(2);
        fire(1);
        GameDriver.press(2);
        GameDriver.press(2);
        fire(1);
        waitForStage();
        p = World.player;
        assertEquals(1, World.stage);
        assertEquals(col, p.col);
        assertEquals(row, p.row);
        assertEquals(3, p.equipLevels[1]);
        // With the second equip at level 3, the reloaded maxSp is expected to come from
        // maxSpTable[2].
        assertEquals(PlayerRole.maxSpTable[2], p.maxSp);
        assertEquals(4, p.skillLevels[2]);
        assertEquals(53, p.skillSlots[2]);
        assertEquals(42, World.points[1]);
        assertEquals(1, World.achievements[4]);
        // Weapon level 2 was set by c_upgradeTab and has to survive the save and the load.
        assertEquals(2, p.equipLevels[0]);
    }
}
