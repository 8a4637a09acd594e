/*
 * A thread calls tick and then paints synchronously, aiming at about one pass per 60 ms. The
 * platform's key callbacks map raw codes to internal codes: directions 1/2/4/8, FIRE 16, soft keys
 * 25 and 64, and 80-87 for number keys. They store these in static fields that tick reads and
 * clears. Screens form a base plus a Vector of dialogs whose last element receives input. paint
 * draws the base, then each dialog in order, then the soft-key icons. Loaded images are cached by
 * path.
 */
package dp.client;

import dp.client.util.PngBuilder;
import game.client.arpg.GameImages;
import game.client.arpg.World;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

// The canvas: the tick loop, the screen stack, the soft-key bar and the drawing helpers.
public final class Game extends Canvas implements Runnable {
    /**
     * Set by the constructor; requestRepaint does nothing while it is null.
     */
    public static Game instance;
    public static int fontHeight;
    static Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
    static Hashtable images = new Hashtable();
    /**
     * Written by the key callbacks and read by tick: heldKey repeats each tick on the stage,
     * pressedKey acts once, and softKey holds 25 (left) or 64 (right).
     */
    static int heldKey;
    static int pressedKey;
    static int softKey;

    public MIDlet midlet;
    Screen base;
    /**
     * The base that setCurrent replaced, kept until releaseScreen calls its release.
     */
    Screen outgoing;
    /**
     * The dialog stack, with the top at the end.
     */
    Vector dialogs = new Vector();
    boolean softKeysHidden;
    boolean running;

    public Game(MIDlet midlet) {
        instance = this;
        this.midlet = midlet;
        setFullScreenMode(true);
        fontHeight = font.getHeight();
        World.screenWidth = getWidth();
        World.screenHeight = getHeight();
    }

    void start() {
        running = true;
        new Thread(this).start();
    }

    /**
     * If a pass takes 25 ms, the loop sleeps 35 ms; if it takes 70 ms, it sleeps 1 ms, so it still
     * yields. Clearing running ends the loop after the current pass.
     */
    public void run() {
        while (running) {
            long start = System.currentTimeMillis();
            tick();
            repaintNow();
            long spent = System.currentTimeMillis() - start;
            World.sleep(spent < 60 ? 60 - spent : 1);
        }
    }

    // One tick: soft keys go to the top screen's listener, FIRE on a pushed screen to its onSelect,
    // every other key code to its onKey.
    // A press acts once; a held key repeats only in the stage, a full-screen base with nothing pushed.
    void tick() {
        Screen top = topScreen();
        if (top == null) {
            return;
        }
        // Each input field is read and zeroed here, so a press reaches only one tick.
        int soft = softKey;
        softKey = 0;
        // For example, with no press and LEFT held (4): on a full-screen base with no dialog, code
        // is 4 on every tick; on a dialog it is 0.
        int code = pressedKey != 0 ? pressedKey : top == base && top.fullScreen ? heldKey : 0;
        pressedKey = 0;
        CommandListener listener = listenerOf(top);
        if (soft != 0 && listener != null) {
            // The left soft key (25) goes to handleDialogClosed and the right one (64) to
            // handleClose. Without a listener, the soft key has already been zeroed, so it is
            // dropped.
            if (soft == 25) {
                listener.handleDialogClosed(top);
            } else {
                listener.handleClose(top);
            }
            return;
        }
        // On the base, FIRE goes to onKey instead. Keys are cleared before onSelect, so a held key
        // cannot act on whatever screen onSelect brings up.
        if (code == 16 && top != base && listener != null) {
            clearKeys();
            listener.onSelect(top);
            return;
        }
        // This is also called with 0 when no key is down, so the top screen gets onKey on every
        // tick.
        top.onKey(code);
    }

    // A screen that is its own listener (TitleScreen, GameScreen) gets its own soft keys.
    static CommandListener listenerOf(Screen s) {
        // A listener that was set explicitly takes precedence over the screen itself.
        return s.listener != null ? s.listener : s instanceof CommandListener ? (CommandListener) s : null;
    }

    Screen topScreen() {
        // Null only when there is no base and no dialog.
        return dialogs.isEmpty() ? base : (Screen) dialogs.lastElement();
    }

    protected void paint(Graphics g) {
        if (base != null) {
            base.drawPanel(g);
        }
        for (int i = 0; i < dialogs.size(); i++) {
            ((Screen) dialogs.elementAt(i)).drawPanel(g);
        }
        Screen top = topScreen();
        // Panels such as fillBackground and drawBox leave a narrower clip, so it is reset to the
        // whole canvas before the icons are drawn.
        g.setClip(0, 0, getWidth(), getHeight());
        if (top != null && !softKeysHidden) {
            // A soft-key id of -1 hides its icon, and nothing is drawn until the icon images are
            // loaded.
            if (top.leftSoftKey != -1 && GameImages.ok != null) {
                g.drawImage(GameImages.ok, 2, getHeight() - 2, Graphics.BOTTOM | Graphics.LEFT);
            }
            if (top.rightSoftKey != -1 && GameImages.cancel != null) {
                g.drawImage(GameImages.cancel, getWidth() - 2, getHeight() - 2, Graphics.BOTTOM | Graphics.RIGHT);
            }
        }
    }

    /**
     * Soft keys go only to softKey and never touch heldKey.
     */
    protected void keyPressed(int keyCode) {
        int code = mapKey(keyCode);
        if (code == 25 || code == 64) {
            softKey = code;
        } else {
            pressedKey = code;
            // Only arrows (1-8) or an unmapped 0 can replace a held key; while LEFT is held,
            // pressing FIRE (16) leaves heldKey at 4.
            if (heldKey == 0 || code < 16) {
                // a held arrow keeps walking under FIRE and the number keys
                heldKey = code;
            }
        }
    }

    protected void keyReleased(int keyCode) {
        // Releasing any key other than the held one leaves the repeat running.
        if (mapKey(keyCode) == heldKey) {
            heldKey = 0;
        }
    }

    /**
     * A tap on a dialog that has a listener goes to forwardPointer. Otherwise the top screen's
     * onPointer gets it first, and on a full-screen screen an unhandled tap becomes a keypad key.
     */
    protected void pointerPressed(int x, int y) {
        Screen top = topScreen();
        if (top == null) {
            return;
        }
        if (top != base && listenerOf(top) != null) {
            listenerOf(top).forwardPointer(top, x, y);
        } else if (!top.onPointer(x, y) && top.fullScreen) {
            // the 3x4 grid "1 2 3 / 4 5 6 / 7 8 9 / * 0 #" of the help text
            int[] codes = {80, 1, 81, 4, 16, 8, 83, 2, 84, 86, 85, 87};
            // On a 240x320 canvas, a tap at (200, 100) gives row 100*4/320 = 1 and column
            // 200*3/240 = 2, so index 5, which is 8 (RIGHT).
            pressedKey = codes[y * 4 / getHeight() * 3 + x * 3 / getWidth()];
        }
    }

    /**
     * Keys 2, 4, 5, 6 and 8 are not listed, so they pass through to getGameAction. A code that
     * getGameAction rejects maps to 0.
     */
    int mapKey(int keyCode) {
        switch (keyCode) {
            case KEY_NUM1: return 80;
            case KEY_NUM3: return 81;
            case KEY_NUM7: return 83;
            case KEY_NUM9: return 84;
            case KEY_NUM0: return 85;
            case KEY_STAR: return 86;
            case KEY_POUND: return 87;
            // These raw codes are the ones handled as the left (25) and right (64) soft keys.
            case -6: case -21: return 25;
            case -7: case -22: return 64;
        }
        int action = 0;
        try {
            action = getGameAction(keyCode);
        } catch (Exception e) {
            return 0;
        }
        switch (action) {
            case UP: return 1;
            case DOWN: return 2;
            case LEFT: return 4;
            case RIGHT: return 8;
            case FIRE: return 16;
        }
        return 0;
    }

    /**
     * Keys are cleared so the press that opened the dialog does not also act on it.
     */
    public void showDialog(Screen s, boolean flag) {
        dialogs.addElement(s);
        clearKeys();
        requestRepaint();
    }

    /**
     * On an empty stack, only the keys are cleared.
     */
    public void closeDialog(boolean flag) {
        if (!dialogs.isEmpty()) {
            dialogs.removeElementAt(dialogs.size() - 1);
        }
        clearKeys();
        requestRepaint();
    }

    public void closeAll() {
        dialogs.removeAllElements();
        clearKeys();
    }

    /**
     * Dialogs are left in place. init runs before the repaint request, and the old base waits in
     * outgoing for releaseScreen.
     */
    public void setCurrent(Screen s) {
        outgoing = base;
        base = s;
        softKeysHidden = false;
        clearKeys();
        s.init();
        requestRepaint();
    }

    public void releaseScreen() {
        if (outgoing != null) {
            outgoing.release();
            outgoing = null;
        }
    }

    public void exit() {
        running = false;
        midlet.notifyDestroyed();
    }

    /**
     * Applies to the top screen, which is the newest dialog if one is open.
     */
    public void setSoftKeys(byte left, byte right) {
        softKeysHidden = false;
        Screen top = topScreen();
        if (top != null) {
            top.setSoftKeys(left, right);
        }
    }

    public void hideSoftKeys() {
        softKeysHidden = true;
    }

    /**
     * serviceRepaints blocks until paint returns, so the loop's tick and paint never overlap.
     */
    public void repaintNow() {
        repaint();
        serviceRepaints();
    }

    public static void requestRepaint() {
        if (instance != null) {
            instance.repaint();
        }
    }

    public static void clearKeys() {
        heldKey = 0;
        pressedKey = 0;
        softKey = 0;
    }

    // A packed image (see PngBuilder), cached by path; null when the resource is missing.
    public static Image loadImage(String path) {
        // Only successful loads are cached, so a failed path is tried again on the next call and
        // gives null again if it still fails.
        Image image = (Image) images.get(path);
        if (image != null) {
            return image;
        }
        try {
            InputStream in = World.openResource(path);
            if (in == null) {
                return null;
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            // The whole resource is read into memory; the loop stops when read returns -1 at the
            // end.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            in.close();
            byte[] png = PngBuilder.buildPng(out.toByteArray());
            image = Image.createImage(png, 0, png.length);
            images.put(path, image);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return image;
    }

    // Cuts a sheet into frameW x frameH frames, row by row.
    public static Image[] loadFrames(String path, int frameW, int frameH) {
        // A 48x32 sheet cut into 16x16 frames gives 3 columns and 2 rows; frame 4 comes from (16,
        // 16). Leftover edge pixels are dropped.
        Image sheet = loadImage(path);
        if (sheet == null) {
            return null;
        }
        int cols = sheet.getWidth() / frameW;
        int rows = sheet.getHeight() / frameH;
        Image[] frames = new Image[cols * rows];
        for (int i = 0; i < frames.length; i++) {
            frames[i] = Image.createImage(sheet, i % cols * frameW, i / cols * frameH, frameW, frameH, 0);
        }
        return frames;
    }

    public static int stringWidth(String s) {
        return font.stringWidth(s);
    }

    /**
     * The outline is the text drawn four times, shifted 1 px left, right, up and down, with the
     * fill drawn last on top.
     */
    public static void drawText(String s, int x, int y, int rgb, int outlineRgb, int anchor, Graphics g) {
        g.setFont(font);
        g.setColor(outlineRgb);
        g.drawString(s, x - 1, y, anchor);
        g.drawString(s, x + 1, y, anchor);
        g.drawString(s, x, y - 1, anchor);
        g.drawString(s, x, y + 1, anchor);
        g.setColor(rgb);
        g.drawString(s, x, y, anchor);
    }

    // Word-wraps text into lines no wider than maxWidth; '\n' starts a new line.
    public static void wrapText(Vector out, String text, int maxWidth) {
        int start = 0;
        int length = text.length();
        while (start < length) {
            int end = start;
            int lastSpace = -1;
            while (end < length && text.charAt(end) != '\n'
                    && font.substringWidth(text, start, end - start + 1) <= maxWidth) {
                if (text.charAt(end) == ' ') {
                    lastSpace = end;
                }
                end++;
            }
            if (end < length && text.charAt(end) != '\n' && lastSpace > start) {
                end = lastSpace;
            }
            // A character wider than maxWidth would stop end at start; it is forced onto its own
            // line so the loop always moves forward.
            if (end == start) {
                end++;
            }
            out.addElement(text.substring(start, end));
            start = end < length && (text.charAt(end) == '\n' || text.charAt(end) == ' ') ? end + 1 : end;
        }
    }

    /**
     * mirror forces TRANS_MIRROR (2) and ignores t, and a negative t becomes 0.
     */
    public static void drawFrame(Image img, int sx, int sy, int w, int h, int t, boolean mirror, int x, int y, Graphics g) {
        g.drawRegion(img, sx, sy, w, h, mirror ? 2 : t < 0 ? 0 : t, x, y, Graphics.TOP | Graphics.LEFT);
    }

    // The system font draws any text as it comes, so there is nothing to prepare.
    public static void cacheText(String s) {
    }
}
