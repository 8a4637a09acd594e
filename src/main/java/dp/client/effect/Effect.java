/*
 * Moves one 2-pixel dot upward by its speed and sideways by its drift each update, and respawns it
 * at the bottom edge once it leaves the screen. Every dot shares one static colour table, built on
 * the first reset; releaseAll drops it and the next reset builds it again.
 */
package dp.client.effect;

import game.client.arpg.World;

import javax.microedition.lcdui.Graphics;

// One particle of the title screen: it rises from the bottom, drifting sideways, and starts again.
public final class Effect {
    static int[] colors;
    int x;
    int y;
    int speed;
    int drift;
    int color;

    public Effect() {
        reset();
        // The first height is random so the dots start scattered instead of all on the bottom
        // edge.
        y = Math.abs(World.random.nextInt()) % World.screenHeight;
    }

    void reset() {
        if (colors == null) {
            colors = new int[] {0xffffff, 0xffe080, 0x80c0ff};
        }
        x = Math.abs(World.random.nextInt()) % World.screenWidth;
        y = World.screenHeight;
        // 1 to 3 pixels per update.
        speed = 1 + Math.abs(World.random.nextInt()) % 3;
        // Java's remainder keeps the sign of the dividend, so drift is -1, 0 or 1.
        drift = World.random.nextInt() % 2;
        color = colors[Math.abs(World.random.nextInt()) % colors.length];
    }

    public void update() {
        y -= speed;
        x += drift;
        // Leaving the top or either side respawns the dot.
        if (y < 0 || x < 0 || x >= World.screenWidth) {
            reset();
        }
    }

    public void draw(Graphics g) {
        g.setClip(0, 0, World.screenWidth, World.screenHeight);
        g.setColor(color);
        g.fillRect(x, y, 2, 2);
    }

    public static void releaseAll() {
        colors = null;
    }
}
