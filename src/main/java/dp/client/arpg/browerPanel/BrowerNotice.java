/*
 * Keeps a rolling on-screen message log in static vectors. addMessage wraps text to the screen
 * width and queues each line with the time it was added. drawMessages drops lines at least five
 * seconds old from the front and paints at most the newest four above the bottom of the screen.
 * messages and timestamps are parallel lists, so every add or remove touches both.
 */
package dp.client.arpg.browerPanel;

import dp.client.Game;
import game.client.arpg.World;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class BrowerNotice {
    static Vector messages = new Vector();
    static Vector timestamps = new Vector();
    static Vector wrappedLines = new Vector();
    
    public BrowerNotice() {
        String[] channelLabels = {"\u3010 h\u1ec7 th\u1ed1ng \u3011:", "\u3010 t\u01b0 t\u00e1n g\u1eabu \u3011:",
                "\u3010 c\u1ea3nh t\u01b0\u1ee3ng \u3011:", "\u3010 th\u1ebf gi\u1edbi \u3011:"};
        int[] channelColors = {16711680, 16776960, 65280, 255};
    }
    
    /**
     * wrappedLines is scratch space, cleared before and after, so each call appends only this
     * message's lines; a message that wraps into three lines adds three entries, each with its own
     * timestamp.
     */
    public static void addMessage(String message) {
        if (wrappedLines == null) {
            wrappedLines = new Vector();
        }
        else {
            wrappedLines.removeAllElements();
        }
        Game.wrapText(wrappedLines, message, World.screenWidth - 4);
        int count = wrappedLines.size();
        int i = 0;
        while (i < count) {
            messages.addElement(wrappedLines.elementAt(i));
            timestamps.addElement(new Long(System.currentTimeMillis()));
            i++;
        }
        wrappedLines.removeAllElements();
    }

    public static boolean hasMessages() {
        if (messages.size() > 0) {
            return true;
        }
        return false;
    }
    
    public static void drawMessages(Graphics g) {
        // isLK stays true only until the first unexpired line. Lines are appended in time order,
        // so expiry is checked only at the front, and removing at i without incrementing tests the
        // next oldest line.
        boolean isLK = true;
        int count = messages.size();
        int i = 0;
        while (i < count) {
            if (isLK) {
                final long curTime = System.currentTimeMillis();
                final long pastTime = ((Long) timestamps.elementAt(i))
                        .longValue();
                if (curTime - pastTime >= 5000L) {
                    messages.removeElementAt(i);
                    timestamps.removeElementAt(i);
                    count--;
                    continue;
                }
                isLK = false;
            }
            // i > count - 5 keeps the last four lines: with count 6, indexes 2 to 5 are drawn.
            if (i > count - 5) {
                drawMessage(g, i, count);
            }
            i++;
        }
    }

    private static void drawMessage(Graphics g, int x, int y) {
        
        String s = (String) messages.elementAt(x);
        // Rows count up from the newest line: index count-1 lands one row (fontHeight+2) above the
        // point 32 pixels over the bottom of the screen.
        y = World.screenHeight - (Game.fontHeight + 2) * (y - x) - 32;
        g.setClip(1, y, World.screenWidth, Game.fontHeight + 2);
        Game.drawText(s, 1, y, 0xffffff, 0, 20, g);
    }
    
    public static void clearMessages() {
        if (messages != null) {
            messages.removeAllElements();
        }
        if (timestamps != null) {
            timestamps.removeAllElements();
        }    
    }
}
