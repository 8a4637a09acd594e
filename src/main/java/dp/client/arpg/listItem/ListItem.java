package dp.client.arpg.listItem;

import dp.client.Game;
import game.client.arpg.TextResources;

import javax.microedition.lcdui.Graphics;

// A row of a list: one or more lines of text, such as a save summary; null lines is an empty slot.
public class ListItem {
    public String[] lines;

    public ListItem(String[] lines, int index) {
        this.lines = lines;
    }

    public void setLines(String[] lines) {
        this.lines = lines;
    }

    public int getHeight() {
        return (lines == null ? 1 : lines.length) * Game.fontHeight + 8;
    }

    public void onKey(int keyCode) {
    }

    public void draw(Graphics g, int x, int y, int w, boolean selected) {
        g.setColor(selected ? 0xffff00 : 0xffffff);
        if (lines == null) {
            g.drawString(TextResources.noSaveDataText, x + 4, y + 4, 20);
            return;
        }
        for (int i = 0; i < lines.length; i++) {
            g.drawString(lines[i], x + 4, y + 4 + i * Game.fontHeight, 20);
        }
    }

    public void release() {
        lines = null;
    }
}
