/*
 * Draws a label, a five-cell bar and a hint on three text lines. Each LEFT (4) or RIGHT (8) press
 * that changes value, within 0..5, passes the new value to World.setVolume. Any other key, or a
 * press at either limit, returns before that call.
 */
package dp.client.arpg.listItem;

import dp.client.Game;
import game.client.arpg.TextResources;
import game.client.arpg.World;

import javax.microedition.lcdui.Graphics;

// The volume row: LEFT/RIGHT change the value, which World.setVolume applies at once.
public final class ItemList extends ListItem {
    /**
     * The number of lit cells; at value 3, the first three cells are green and the last two grey.
     */
    public int value;

    public ItemList(String label, int value) {
        super(new String[] {label}, -1);
        this.value = value;
    }

    /**
     * Three text lines (label, bar, hint) plus padding.
     */
    public int getHeight() {
        return Game.fontHeight * 3 + 12;
    }

    public void onKey(int keyCode) {
        if (keyCode == 4 && value > 0) {
            value--;
        } else if (keyCode == 8 && value < 5) {
            value++;
        } else {
            return;
        }
        World.setVolume((byte) value, true);
    }

    public void draw(Graphics g, int x, int y, int w, boolean selected) {
        g.setColor(0xffffff);
        g.drawString(lines[0], x + 4, y + 4, 20);
        for (int i = 0; i < 5; i++) {
            g.setColor(i < value ? 0x40c040 : 0x404040);
            g.fillRect(x + 4 + i * 14, y + 6 + Game.fontHeight, 12, Game.fontHeight - 4);
        }
        g.setColor(0xc0c0c0);
        g.drawString(TextResources.arrowKeysHint, x + 4, y + 8 + Game.fontHeight * 2, 20);
    }
}
