package dp.client;

import game.client.arpg.TitleScreen;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

// The MIDlet that the phone (or MicroEmulator) starts: it creates the canvas and shows the title.
public final class GameMIDlet extends MIDlet {
    protected void startApp() {
        if (Game.instance == null) {
            new Game(this);
            Display.getDisplay(this).setCurrent(Game.instance);
            Game.instance.setCurrent(new TitleScreen());
            Game.instance.start();
        } else {
            Display.getDisplay(this).setCurrent(Game.instance);
        }
    }

    protected void pauseApp() {
        Game.clearKeys();
    }

    protected void destroyApp(boolean unconditional) {
        Game.instance.running = false;
        Game.instance = null;
    }
}
