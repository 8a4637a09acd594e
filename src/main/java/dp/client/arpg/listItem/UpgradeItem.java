/*
 * A ListItem with one name line and a bar filled in proportion to progress/maxProgress. The
 * description box and button image are drawn only when the row is selected. They go at the
 * absolute positions given to setDescription and setButton, not relative to the row.
 */
package dp.client.arpg.listItem;

import dp.client.Game;
import dp.client.gui.TextBox;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// An upgrade row: a name and a progress bar; the selected row also shows its description and button.
public final class UpgradeItem extends ListItem {
    /**
     * With a bar 100 px wide, progress 3 of 4 fills 75 px; a maxProgress of 0 leaves the bar empty
     * instead of dividing by zero.
     */
    public int progress;
    public int maxProgress;
    TextBox description;
    Image button;
    int buttonX;
    int buttonY;

    public UpgradeItem(String name, int progress, int maxProgress) {
        super(new String[] {name}, -1);
        setProgress(progress, maxProgress);
    }

    public int getHeight() {
        return Game.fontHeight * 2 + 8;
    }

    public void setName(String name) {
        lines[0] = name;
    }

    public void setProgress(int progress, int max) {
        this.progress = progress;
        maxProgress = max;
    }

    public void setDescription(int x, int y, int w, int h, String text) {
        // The box is 4 px narrower and 50 px shorter than the area given, and each call replaces
        // the previous box.
        description = new TextBox(x, y, w - 4, h - 50);
        description.setText(text);
    }

    public void setButton(Image img, int x, int y) {
        button = img;
        buttonX = x;
        buttonY = y;
    }

    public void draw(Graphics g, int x, int y, int w, boolean selected) {
        g.setColor(selected ? 0xffff00 : 0xffffff);
        g.drawString(lines[0], x + 4, y + 4, 20);
        int barW = w - 12;
        g.setColor(0x404040);
        g.fillRect(x + 4, y + 6 + Game.fontHeight, barW, Game.fontHeight - 6);
        g.setColor(0xf89404);
        g.fillRect(x + 4, y + 6 + Game.fontHeight, maxProgress > 0 ? barW * progress / maxProgress : 0, Game.fontHeight - 6);
        if (selected) {
            if (description != null) {
                description.drawPanel(g);
            }
            if (button != null) {
                // The clip runs from the canvas origin to the button's bottom-right corner, so the
                // whole button shows whatever clip the row or the description left.
                g.setClip(0, 0, buttonX + button.getWidth(), buttonY + button.getHeight());
                g.drawImage(button, buttonX, buttonY, 20);
            }
        }
    }
}
