/*
 * Shows a header row of five tabs above the area of the chosen panel. init builds the panels and a
 * listener, so it must run before any key, tap or draw. onKey and onPointer either change current
 * or pass the input on to the active panel. drawPanel paints the headers and then that panel,
 * clipped below them. After release, tabs is null until init runs again.
 */
package dp.client.arpg.tabbedPanel;

import dp.client.CommandListener;
import dp.client.Game;
import dp.client.Screen;
import dp.client.arpg.browerPanel.AchievementPanel;
import dp.client.arpg.browerPanel.BrowerStatusPanel;
import dp.client.arpg.browerPanel.BrowerUpgradePanel;
import dp.client.arpg.browerPanel.BrowserPanel;
import dp.client.arpg.browerPanel.GridPanel;
import game.client.arpg.TextResources;
import game.client.arpg.World;

import javax.microedition.lcdui.Graphics;

// The in-game menu: five tabs holding the status, upgrade, map, achievement and system panels.
public final class TabbedPanel extends Screen {
    public BrowerStatusPanel statusPanel;
    BrowerUpgradePanel upgradePanel;
    BrowserPanel systemPanel;
    Screen[] tabs;
    /**
     * Index into tabs of the shown panel, kept in 0..tabs.length-1 by onKey and onPointer.
     */
    int current;
    int headerHeight;

    public TabbedPanel() {
    }

    // Builds the five panels below the tab header; the soft keys and FIRE come back through the listener.
    public void init() {
        setPosition(0, 0);
        setSize(World.screenWidth, World.screenHeight);
        setSoftKeys((byte) 0, (byte) 1);
        // The header is one text row plus 8 pixels of padding; every panel starts just below it.
        headerHeight = Game.fontHeight + 8;
        statusPanel = new BrowerStatusPanel();
        upgradePanel = new BrowerUpgradePanel();
        systemPanel = new BrowserPanel();
        tabs = new Screen[] {statusPanel, upgradePanel, new GridPanel(), new AchievementPanel(), systemPanel};
        for (int i = 0; i < tabs.length; i++) {
            // Each panel gets the full width and the height left after the header and a further 20
            // pixels at the bottom.
            tabs[i].setSize(width, height - headerHeight - 20);
            tabs[i].setPosition(0, headerHeight);
            tabs[i].init();
        }
        // Dialog-closed and select both run activate; close shuts the dialog and releases every
        // tab; forwardPointer hands the tap to the screen and reports false.
        listener = new CommandListener() {
            public void handleDialogClosed(Screen s) {
                activate();
            }

            public void handleClose(Screen s) {
                Game.instance.closeDialog(false);
                release();
            }

            public void onSelect(Screen s) {
                activate();
            }

            public boolean forwardPointer(Screen s, int x, int y) {
                s.onPointer(x, y);
                return false;
            }
        };
    }

    // FIRE or the left soft key: the choice of the active tab, as a tap on its row would make it.
    void activate() {
        // The active tab gets key 16 first; the upgrade and system panels then also open their
        // menus.
        tabs[current].onKey(16);
        if (tabs[current] == upgradePanel) {
            upgradePanel.showUpgradeMenu();
        } else if (tabs[current] == systemPanel) {
            systemPanel.onMenuSelected();
        }
    }

    public void onKey(int keyCode) {
        if (keyCode == 4 || keyCode == 8) {
            // Key 4 adds tabs.length-1, a step back that never goes negative: with 5 tabs, current
            // 0 becomes (0+4)%5 = 4; key 8 from 4 gives 0.
            current = (current + (keyCode == 4 ? tabs.length - 1 : 1)) % tabs.length;
            return;
        }
        tabs[current].onKey(keyCode);
    }

    public void drawPanel(Graphics g) {
        fillBackground(g, left, top, width, height);
        // Integer division can leave a few pixels at the right unpainted, e.g. width 176 gives 35
        // per tab and 1 spare pixel.
        int w = width / tabs.length;
        for (int i = 0; i < tabs.length; i++) {
            // Clipping to the cell keeps a long label from spilling into the next tab.
            g.setClip(i * w, 0, w, headerHeight);
            g.setColor(i == current ? 0x304870 : 0x202838);
            g.fillRect(i * w + 1, 0, w - 2, headerHeight - 2);
            // Label i comes from categoryNames[i], so that array's order must match the order of
            // tabs.
            Game.drawText(TextResources.categoryNames[i], i * w + (w >> 1), 4,
                    i == current ? 0xffff00 : 0xc0c8d8, 0, Graphics.TOP | Graphics.HCENTER, g);
        }
        // The active panel draws only below the header.
        g.setClip(0, headerHeight, width, height - headerHeight);
        tabs[current].drawPanel(g);
    }

    public void release() {
        // The null check lets release run before init or more than once.
        if (tabs != null) {
            for (int i = 0; i < tabs.length; i++) {
                tabs[i].release();
                tabs[i] = null;
            }
            tabs = null;
        }
        statusPanel = null;
        upgradePanel = null;
        systemPanel = null;
    }

    // A tap on the header picks a tab; other taps go to the active tab.
    public boolean onPointer(int x, int y) {
        if (y < headerHeight) {
            // The tap's x is scaled to a tab index, e.g. width 176 and x 100 give 500/176 = 2; the
            // min keeps x at or past width on the last tab.
            current = Math.min(x * tabs.length / width, tabs.length - 1);
            return true;
        }
        // Panels sit at screen coordinates, so the tap goes on unchanged.
        return tabs[current].onPointer(x, y);
    }
}
