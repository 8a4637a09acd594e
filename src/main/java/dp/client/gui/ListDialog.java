/*
 * Shows a list of rows, each either a ListItem, with its own height, drawing and keys, or a plain
 * string of one text row plus 8 pixels. selected and firstRow hold the selection and the scroll;
 * each key moves the selection and then scrolls to keep it visible. FIRE or a tap on a row sets
 * state to 1, which callers read through getState. On a save row, key 86 opens a delete question
 * through a Command box.
 */
package dp.client.gui;

import dp.client.Game;
import dp.client.Screen;
import dp.client.arpg.browerPanel.BrowserPanel;
import dp.client.arpg.listItem.ListItem;
import game.client.arpg.TextResources;
import game.client.arpg.TitleScreen;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

// A titled list of rows (style 0) or an option menu (style 1); UP and DOWN move the selection.
public final class ListDialog extends Screen {
    byte style;
    String title;
    Vector rows = new Vector();
    /**
     * -1 means no row is selected, as in an empty list.
     */
    int selected = -1;
    /**
     * Index of the first row drawn; rows above it are scrolled out.
     */
    int firstRow;
    boolean wrapAround;
    /**
     * 1 when the last key or tap activated a row, otherwise 0; each of them resets it first.
     */
    int state;

    public ListDialog(int x, int y, int w, int h, byte style) {
        setPosition(x, y);
        setSize(w, h);
        this.style = style;
    }

    public void setTitle(String t) {
        title = t;
    }

    public void setItems(ListItem[] items) {
        rows.removeAllElements();
        for (int i = 0; i < items.length; i++) {
            rows.addElement(items[i]);
        }
        // A new set of items always starts on its first row.
        selected = items.length > 0 ? 0 : -1;
    }

    public void setItem(ListItem row) {
        setItems(new ListItem[] {row});
    }

    public void setOptions(String[] labels) {
        rows.removeAllElements();
        for (int i = 0; i < labels.length; i++) {
            addItem(labels[i]);
        }
    }

    public void addItem(String text) {
        rows.addElement(text);
        // The first string added to a list with no selection becomes selected.
        if (selected < 0) {
            selected = 0;
        }
    }

    public void setWrapAround(boolean wrap) {
        wrapAround = wrap;
    }

    public int getSelectedIndex() {
        return selected;
    }

    public int getState() {
        return state;
    }

    int rowHeight(int i) {
        Object row = rows.elementAt(i);
        return row instanceof ListItem ? ((ListItem) row).getHeight() : Game.fontHeight + 8;
    }

    int rowsTop() {
        // A title takes one text row plus 8 pixels above the rows.
        return title != null ? top + Game.fontHeight + 8 : top;
    }

    public void init() {
    }

    public void onKey(int keyCode) {
        state = 0;
        int count = rows.size();
        if (keyCode == 1 && count > 0) {
            // UP on the first row wraps to the last only with wrapAround, e.g. 4 rows give 3;
            // otherwise it stays at 0.
            selected = selected > 0 ? selected - 1 : wrapAround ? count - 1 : 0;
        } else if (keyCode == 2 && count > 0) {
            // DOWN on the last row goes to 0 with wrapAround, otherwise it stays.
            selected = selected < count - 1 ? selected + 1 : wrapAround ? 0 : selected;
        } else if (keyCode == 16 && selected >= 0) {
            state = 1;
        } else if (keyCode == 86 && isSavedRow()) {
            askDelete();
        } else if (selected >= 0 && rows.elementAt(selected) instanceof ListItem) {
            ((ListItem) rows.elementAt(selected)).onKey(keyCode);
        }
        // The view scrolls up to a selection above it, then down one row at a time until the
        // selected row's bottom fits inside top+height.
        if (selected < firstRow) {
            firstRow = selected;
        }
        while (firstRow < selected && bottomOf(selected) > top + height) {
            firstRow++;
        }
    }

    int bottomOf(int last) {
        int y = rowsTop();
        // Sums row heights from firstRow to last, starting below the title.
        for (int i = firstRow; i <= last; i++) {
            y += rowHeight(i);
        }
        return y;
    }

    // The * key on a saved row of a save list asks whether to delete it.
    boolean isSavedRow() {
        // getClass demands a plain ListItem; a row of a subclass never counts as a save.
        if (selected < 0 || rows.elementAt(selected).getClass() != ListItem.class) {
            return false;
        }
        String[] lines = ((ListItem) rows.elementAt(selected)).lines;
        // The text is compared by reference, so a row is empty only if its first line is that same
        // String object.
        return lines != null && lines[0] != TextResources.noSaveDataText;
    }

    void askDelete() {
        // Left key 0 and right key 1 give an OK/X box that answers to the list's listener.
        Command box = new Command(TextResources.deleteRecordsPrompt, null, (byte) 0, (byte) 1, (byte) 0, 0, 0);
        box.listener = listener;
        // The box is kept on the listener so the answer can be matched; with any other listener
        // nothing is shown.
        if (listener instanceof TitleScreen) {
            ((TitleScreen) listener).deleteCommand = box;
        } else if (listener instanceof BrowserPanel) {
            ((BrowserPanel) listener).deleteDialog = box;
        } else {
            return;
        }
        Game.instance.showDialog(box, false);
    }

    public void drawPanel(Graphics g) {
        if (style == 0) {
            // Style 1 draws no background, leaving what lies behind visible.
            fillBackground(g, left, top, width, height);
        }
        if (title != null) {
            g.setClip(left, top, width, height);
            Game.drawText(title, left + (width >> 1), top + 4, 0xffff00, 0, 17, g);
        }
        int y = rowsTop();
        // Drawing stops at the bottom edge; the last row there is clipped by the min below.
        for (int i = firstRow; i < rows.size() && y < top + height; i++) {
            int h = rowHeight(i);
            g.setClip(left, y, width, Math.min(h, top + height - y));
            if (i == selected) {
                g.setColor(0x304870);
                g.fillRect(left + 2, y, width - 4, h - 2);
            }
            Object row = rows.elementAt(i);
            if (row instanceof ListItem) {
                ((ListItem) row).draw(g, left + 2, y, width - 4, i == selected);
            } else {
                g.setColor(i == selected ? 0xffff00 : 0xffffff);
                g.drawString((String) row, left + (width >> 1), y + 4, 17);
            }
            y += h;
        }
    }

    public void release() {
        // ListItem rows are released; strings are simply dropped.
        for (int i = 0; i < rows.size(); i++) {
            if (rows.elementAt(i) instanceof ListItem) {
                ((ListItem) rows.elementAt(i)).release();
            }
        }
        rows.removeAllElements();
    }

    // A tap on a row selects it and activates it.
    public boolean onPointer(int x, int y) {
        state = 0;
        // A tap outside the width changes nothing.
        if (x < left || x >= left + width) {
            return false;
        }
        int rowY = rowsTop();
        // Walks the same layout as drawPanel, from firstRow down.
        for (int i = firstRow; i < rows.size(); i++) {
            int h = rowHeight(i);
            if (y >= rowY && y < rowY + h) {
                selected = i;
                state = 1;
                return true;
            }
            rowY += h;
        }
        return false;
    }
}
