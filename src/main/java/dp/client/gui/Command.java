/*
 * Works in one of two modes. In text mode it is a box of wrapped text, with an OK/X choice when a
 * right soft key is given. In list mode it wraps a ListDialog and forwards keys, drawing and taps
 * to it. In text mode keys do nothing. A tap sets choice and tells the listener:
 * handleDialogClosed for OK, handleClose for X.
 */
package dp.client.gui;

import dp.client.Game;
import dp.client.Screen;
import game.client.arpg.World;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// A modal box (a message, or a yes/no question), or a wrapper that gives a list to a listener.
public final class Command extends Screen {
    ListDialog list;
    Vector lines;
    /**
     * 0 for OK, 1 for X; it stays 0 until a tap lands on the right half, so isConfirmed is true by
     * default.
     */
    int choice;

    public Command(String text, Image icon, byte leftKey, byte rightKey, byte style, int x, int y) {
        setSoftKeys(leftKey, rightKey);
        lines = new Vector();
        // Width is set first so the text wraps to it, with 6 pixels free on each side.
        setSize(World.screenWidth - 20, 0);
        Game.wrapText(lines, text, width - 12);
        // Adds 16 pixels of padding, plus one more row and 4 pixels for OK/X; e.g. 3 lines at font
        // height 12 with a right key give 36+16+16 = 68.
        setSize(width, lines.size() * Game.fontHeight + 16 + (rightKey != -1 ? Game.fontHeight + 4 : 0));
        // The shift binds looser than the minus, so this is (screenHeight - height)/2: centred
        // vertically, with 10-pixel side margins matching the width.
        setPosition(10, World.screenHeight - height >> 1);
    }

    public Command(ListDialog list) {
        this.list = list;
        // The wrapper takes the list's soft keys and bounds.
        setSoftKeys(list.leftSoftKey, list.rightSoftKey);
        setPosition(list.left, list.top);
        setSize(list.width, list.height);
    }

    public int getSelectedIndex() {
        return list != null ? list.getSelectedIndex() : choice;
    }

    public boolean isConfirmed() {
        return choice == 0;
    }

    public void init() {
    }

    public void onKey(int keyCode) {
        if (list != null) {
            // The list reports to this wrapper's current listener.
            list.listener = listener;
            list.onKey(keyCode);
        }
    }

    public void drawPanel(Graphics g) {
        if (list != null) {
            list.drawPanel(g);
            return;
        }
        g.setClip(left, top, width, height);
        g.setColor(0x202838);
        g.fillRect(left, top, width, height);
        g.setColor(0xc0c8d8);
        g.drawRect(left, top, width - 1, height - 1);
        g.setColor(0xffffff);
        int y = top + 8;
        for (int i = 0; i < lines.size(); i++) {
            // Anchor 17 is TOP|HCENTER, centring each line.
            g.drawString((String) lines.elementAt(i), left + (width >> 1), y, 17);
            y += Game.fontHeight;
        }
        // OK sits at a quarter of the width and X at three quarters; the chosen one is yellow.
        if (rightSoftKey != -1) {
            g.setColor(choice == 0 ? 0xffff00 : 0x808080);
            g.drawString("OK", left + (width >> 2), y + 4, 17);
            g.setColor(choice == 1 ? 0xffff00 : 0x808080);
            g.drawString("X", left + width - (width >> 2), y + 4, 17);
        }
    }

    public void release() {
        if (list != null) {
            list.release();
            list = null;
        }
        lines = null;
    }

    public boolean onPointer(int x, int y) {
        if (list != null) {
            // A hit on a row counts as the dialog closing.
            if (list.onPointer(x, y) && listener != null) {
                listener.handleDialogClosed(this);
            }
            return false;
        }
        if (x >= left && x < left + width && y >= top && y < top + height) {
            // A tap right of centre is X only when the box has a right key; otherwise any tap
            // inside is OK.
            choice = rightSoftKey != -1 && x > left + (width >> 1) ? 1 : 0;
            if (listener != null) {
                if (choice == 0) {
                    listener.handleDialogClosed(this);
                } else {
                    listener.handleClose(this);
                }
            }
        }
        return false;
    }
}
