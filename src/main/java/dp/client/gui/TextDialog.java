/*
 * Shows a page with a title on its first row and a TextBox under it; keys and taps go to the body.
 * setContent must run before any draw, key or tap.
 */
package dp.client.gui;

import dp.client.Game;
import dp.client.Screen;

import javax.microedition.lcdui.Graphics;

// A full-screen page with a title and a scrolling body (About, Help).
public final class TextDialog extends Screen {
    String title;
    TextBox body;

    public TextDialog(int x, int y, int w, int h) {
        setPosition(x, y);
        setSize(w, h);
    }

    public void setContent(String title, TextBox body) {
        this.title = title;
        this.body = body;
        // A body of zero width is fitted under the title, its height less two text rows and 10
        // pixels; a body already sized keeps its bounds.
        if (body.width == 0) {
            body.setPosition(left, top + Game.fontHeight + 6);
            // Resizing re-wraps any text the body already holds.
            body.setSize(width, height - Game.fontHeight * 2 - 10);
        }
    }

    public void init() {
    }

    public void onKey(int keyCode) {
        body.onKey(keyCode);
    }

    public void drawPanel(Graphics g) {
        fillBackground(g, left, top, width, height);
        Game.drawText(title, left + (width >> 1), top + 2, 0xffff00, 0, 17, g);
        body.drawPanel(g);
    }

    public void release() {
        if (body != null) {
            // The dialog owns its body and releases it.
            body.release();
            body = null;
        }
    }

    public boolean onPointer(int x, int y) {
        return body.onPointer(x, y);
    }
}
