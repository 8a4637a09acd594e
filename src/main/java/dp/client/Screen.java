/*
 * The base of everything Game shows: position, size, soft-key ids and an optional listener. Game
 * calls init when the screen becomes the base, onKey on every tick while it is on top, drawPanel
 * on every paint, onPointer on taps, and release after it has been replaced. The static helpers
 * paint a solid background or a framed box built from nine pieces.
 */
package dp.client;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public abstract class Screen {
    public int left;
    public int top;
    public int width;
    public int height;
    /**
     * -1 hides that soft key's icon in Game.paint.
     */
    public byte leftSoftKey = -1;
    public byte rightSoftKey = -1;
    public CommandListener listener;
    /**
     * On the base screen this turns on held-key repeat and the tap-to-keypad grid.
     */
    boolean fullScreen;

    public abstract void init();

    public abstract void onKey(int keyCode);

    public abstract void drawPanel(Graphics g);

    public abstract void release();

    public abstract boolean onPointer(int x, int y);

    public void setSoftKeys(byte left, byte right) {
        leftSoftKey = left;
        rightSoftKey = right;
    }

    public void setSize(int w, int h) {
        width = w;
        height = h;
    }

    public void setPosition(int x, int y) {
        left = x;
        top = y;
    }

    public int getHeight() {
        return height;
    }

    public void setFullScreen(boolean on) {
        fullScreen = on;
    }

    /**
     * Passing false does nothing.
     */
    public void setRedraw(boolean on) {
        if (on) {
            Game.requestRepaint();
        }
    }

    /**
     * Leaves the clip set to this rectangle for the drawing that follows.
     */
    public static void fillBackground(Graphics g, int x, int y, int w, int h) {
        g.setClip(x, y, w, h);
        g.setColor(0x101828);
        g.fillRect(x, y, w, h);
    }

    // nine pieces: corners, edges and centre, each frameW x frameH
    public static void drawBox(Graphics g, Image[] frames, int x, int y, int w, int h, int frameW, int frameH) {
        if (frames == null || frames.length < 9) {
            return;
        }
        g.setClip(x, y, w, h);
        for (int py = y + frameH; py < y + h - frameH; py += frameH) {
            for (int px = x + frameW; px < x + w - frameW; px += frameW) {
                // 20 is TOP | LEFT.
                g.drawImage(frames[4], px, py, 20);
            }
            g.drawImage(frames[3], x, py, 20);
            g.drawImage(frames[5], x + w - frameW, py, 20);
        }
        for (int px = x + frameW; px < x + w - frameW; px += frameW) {
            g.drawImage(frames[1], px, y, 20);
            g.drawImage(frames[7], px, y + h - frameH, 20);
        }
        // The corners are drawn last, so they cover the ends of the edges.
        g.drawImage(frames[0], x, y, 20);
        g.drawImage(frames[2], x + w - frameW, y, 20);
        g.drawImage(frames[6], x, y + h - frameH, 20);
        g.drawImage(frames[8], x + w - frameW, y + h - frameH, 20);
    }
}
