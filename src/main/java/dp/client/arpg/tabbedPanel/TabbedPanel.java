package dp.client.arpg.tabbedPanel;

import dp.client.Screen;
import dp.client.arpg.browerPanel.BrowerStatusPanel;

import javax.microedition.lcdui.Graphics;

// The in-game menu: five tabs holding the status, upgrade, map, achievement and system panels.
public final class TabbedPanel extends Screen {
    public BrowerStatusPanel statusPanel;

    public TabbedPanel() {
    }

    public void init() {
    }

    public void onKey(int keyCode) {
    }

    public void drawPanel(Graphics g) {
    }

    public void release() {
    }

    public boolean onPointer(int x, int y) {
        return false;
    }
}
