/*
 * Wraps its text to the width less two margins, and re-wraps on every resize, so lines always fit
 * the current width. firstLine is the scroll offset. Keys 1 and 2 move it one line, and key 0 in
 * mode 1 steps it on a timer. A tap scrolls up in the upper half and down in the lower half.
 */
package dp.client.gui;

import dp.client.Game;
import dp.client.Screen;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

// Wrapped text that scrolls with UP/DOWN; mode 1 draws a box and scrolls by itself after the delay.
public final class TextBox extends Screen {
    Vector lines = new Vector();
    String text;
    int margin = 4;
    int firstLine;
    byte mode;
    int delay;
    /**
     * Time of the last timed step, or of the last setText or start.
     */
    long lastScroll;

    public TextBox(int x, int y, int w, int h) {
        setPosition(x, y);
        setSize(w, h);
    }

    public void setText(String text) {
        setText(text, margin);
    }

    public void setText(String text, int margin) {
        this.text = text;
        this.margin = margin;
        firstLine = 0;
        lastScroll = System.currentTimeMillis();
        lines.removeAllElements();
        // At width 0 nothing is wrapped yet; setSize later calls setText again.
        if (width > 0) {
            Game.wrapText(lines, text, width - margin * 2);
        }
    }

    public void setSize(int w, int h) {
        super.setSize(w, h);
        if (text != null) {
            setText(text, margin);
        }
    }

    public void setMode(byte mode) {
        this.mode = mode;
    }

    public void setDelay(int ms) {
        delay = ms;
    }

    public void start() {
        lastScroll = System.currentTimeMillis();
    }

    int visibleLines() {
        // E.g. height 100, margin 4, font height 12 give 92/12 = 7 lines.
        return (height - margin * 2) / Game.fontHeight;
    }

    public void init() {
    }

    public void onKey(int keyCode) {
        // last is 0 or less when the text fits, so neither DOWN nor the timer scrolls.
        int last = lines.size() - visibleLines();
        if (keyCode == 1 && firstLine > 0) {
            firstLine--;
        } else if (keyCode == 2 && firstLine < last) {
            firstLine++;
        } else if (keyCode == 0 && mode == 1 && last > 0
                && System.currentTimeMillis() - lastScroll >= (firstLine == 0 || firstLine == last ? delay : 500)) {
            // The timer waits delay at the first and last position and 500 ms otherwise, then
            // wraps from last to 0; e.g. 10 lines with 7 visible pause at 0 and 3.
            firstLine = firstLine >= last ? 0 : firstLine + 1;
            lastScroll = System.currentTimeMillis();
        }
    }

    public void drawPanel(Graphics g) {
        g.setClip(left, top, width, height);
        if (mode == 1) {
            g.setColor(0x202838);
            g.fillRect(left, top, width, height);
            g.setColor(0x8090a0);
            g.drawRect(left, top, width - 1, height - 1);
        }
        g.setColor(0xffffff);
        int y = top + margin;
        for (int i = firstLine; i < lines.size() && y < top + height; i++) {
            // Anchor 20 is TOP|LEFT.
            g.drawString((String) lines.elementAt(i), left + margin, y, 20);
            y += Game.fontHeight;
        }
    }

    public void release() {
        lines = null;
        text = null;
    }

    public boolean onPointer(int x, int y) {
        // Any tap scrolls one line; x plays no part.
        onKey(y < top + (height >> 1) ? 1 : 2);
        return false;
    }
}
