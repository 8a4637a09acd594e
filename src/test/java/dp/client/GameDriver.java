package dp.client;

import game.client.arpg.TitleScreen;

import javax.microedition.lcdui.Image;

import org.microemu.app.Headless;

// Test helper: runs the real MIDlet in MicroEmulator without a display, then steps its ticks by hand.
public final class GameDriver {
    public static Game start() throws Exception {
        if (Game.instance == null) {
            System.setProperty("java.awt.headless", "true");
            new Thread(new Runnable() {
                public void run() {
                    Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system",
                            "--resizableDevice", "240", "320", "dp.client.GameMIDlet"});
                }
            }).start();
            for (int i = 0; i < 200 && (Game.instance == null || !Game.instance.running); i++) {
                Thread.sleep(50);
            }
            Game.instance.running = false;
            Thread.sleep(300);
        }
        return Game.instance;
    }

    // Starts the MIDlet, leaves "press any key" and chooses the first title item, a new game.
    public static Screen newGame() throws Exception {
        start();
        press(2);
        press(16);
        for (int i = 0; i < 20 && base() instanceof TitleScreen; i++) {
            tick();
        }
        return base();
    }

    // One tick with a key pressed (0 for none), then a paint.
    public static void press(int code) {
        Game.pressedKey = code;
        tick();
    }

    // A real key event by MIDP game action, as MicroEmulator sends it; ticks run in between.
    public static void keyDown(int gameAction) {
        Game.instance.keyPressed(Game.instance.getKeyCode(gameAction));
    }

    public static void keyUp(int gameAction) {
        Game.instance.keyReleased(Game.instance.getKeyCode(gameAction));
    }

    public static void softKey(int code) {
        Game.softKey = code;
        tick();
    }

    public static void tick() {
        Game.instance.tick();
        paint();
    }

    public static void ticks(int n) {
        for (int i = 0; i < n; i++) {
            tick();
        }
    }

    public static void paint() {
        Game.instance.paint(Image.createImage(240, 320).getGraphics());
    }

    public static void pointer(int x, int y) {
        Game.instance.pointerPressed(x, y);
        tick();
    }

    // A private field of a framework object, for tests that read a screen's state.
    public static Object field(Object o, String name) throws Exception {
        java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    public static Screen top() {
        return Game.instance.topScreen();
    }

    public static Screen base() {
        return Game.instance.base;
    }
}
