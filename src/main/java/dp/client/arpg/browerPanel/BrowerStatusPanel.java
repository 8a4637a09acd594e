/*
 * Renders the character status tab. The constructor loads the panel's images, refreshInfoLines
 * formats the player's current stats into six strings, and drawPanel lays those strings out beside
 * icons around an animated player sprite. The strings are cached, so code that changes the
 * player's stats must call refreshInfoLines again before the panel shows the change. release drops
 * the images and strings, so drawing after it would dereference null.
 */
package dp.client.arpg.browerPanel;

import dp.client.Game;
import dp.client.Screen;
import game.client.arpg.GameImages;
import game.client.arpg.World;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BrowerStatusPanel extends Screen {
    /**
     * Six display strings, indexed 0 to 5: HP, MP, defense, attack, then the two equipment levels
     * written as level/5.
     */
    String[] infoLines;
    int panelX, panelY;
    Image titleImage;
    Image[] iconImages;
    byte frameIndex = 0;
    long lastFrameTime;
    
    public BrowerStatusPanel() {        
        if (titleImage == null) {
            titleImage = Game.loadImage("/ui_10.bin");
        }
        if (iconImages == null) {
            iconImages = Game.loadFrames("/ui_11.bin", 25, 13);
        }
        if (infoLines == null) {
            infoLines = new String[6];
        }
        if (GameImages.num2 == null) {
            GameImages.num2 = Game.loadImage("/num_2.bin");
        }
    }
    
    public final void init() {
        refreshInfoLines();
    }
    
    /**
     * Formats each stat with a StringBuffer: HP 120 of 200 gives "120/200", and equipment level 3
     * gives "3/5". The upgrade panel calls this after a level-up.
     */
    public final void refreshInfoLines() {
        infoLines[0] = null;
        int curHP = World.player.getHp();
        infoLines[0] =  new StringBuffer().append(curHP).append("/").append(World.player.getMaxHp()).toString();
        
        infoLines[1] = null;
        int curMP = World.player.getMp();
        infoLines[1] = new StringBuffer().append(curMP).append("/").append(World.player.getMaxMp()).toString();
        
        infoLines[2] = null;
        int curDEF = World.player.getDefense();
        infoLines[2] = new StringBuffer().append("").append(curDEF).toString();
        
        infoLines[3] = null;
        int curATK = World.player.getAttack();
        infoLines[3] = new StringBuffer().append("").append(curATK).toString();
        
        infoLines[4] = null;
        byte killLevel = World.player.equipLevels[0];
        infoLines[4] = new StringBuffer().append(killLevel).append("/").append(5).toString();
        
        infoLines[5] = null;
        byte defLevel = World.player.equipLevels[1];
        infoLines[5] = new StringBuffer().append(defLevel).append("/").append(5).toString();
    }

    public final void onKey(int key) {
    }

    public final void drawPanel(Graphics g) {
        
        // Top block: the title is right-aligned 15 pixels in from the panel's right edge, then the
        // HP and MP rows follow 15 pixels apart, each icon 96 pixels left of its right-aligned
        // number.
        panelX = left + width - 15;   
        panelY = top + 10;
        
        g.drawImage(titleImage, panelX , panelY, Graphics.TOP | Graphics.RIGHT);
        panelY += 22;
        g.drawImage(iconImages[0], panelX - 96, panelY, Graphics.TOP | Graphics.LEFT);
        World.drawNumber(infoLines[0], GameImages.num2, panelX, panelY + 3, 7, 10, Graphics.TOP | Graphics.RIGHT, g);
        panelY += 15;
        g.drawImage(iconImages[1], panelX - 96, panelY, Graphics.TOP | Graphics.LEFT);
        World.drawNumber(infoLines[1], GameImages.num2, panelX, panelY + 3, 7, 10, Graphics.TOP | Graphics.RIGHT, g);
        
        panelX = left + 15;
        panelY = top + 60 + 19;
        World.player.frames[0].drawFrame(frameIndex, panelX + 15, panelY, g);
        // Advances the sprite one frame per interval of more than 220 ms and wraps to 0 at
        // frameCount, so the pace depends on drawPanel being called often.
        if (isIntervalElapsed(220L)) {
            frameIndex = (byte)(++frameIndex == World.player.frames[0].frameCount ? 0 : frameIndex);
        }
        
        panelY += 10;
        final int _x = panelX;
        final int _y = panelY;
        final int frameW = width - 30;
        final int frameH = height - (_y - top) - 10;
        Screen.drawBox(g, GameImages.listItemFrames, _x, _y, frameW, frameH, GameImages.listItemWidth, GameImages.listItemHeight);
        
        
        // Resets the clip to the whole panel before the stat rows, whatever clip drawBox left.
        g.setClip(left, top, width, height);
        
        // Centres the four 18-pixel stat rows (72 pixels in total) in the box: with frameH 100,
        // the first row starts 14 pixels below the box's top.
        panelY += (frameH - 72) >> 1;
        for (int i = 0; i < 4; i++) {
        	g.drawImage(iconImages[i + 2], _x + 20, panelY, Graphics.TOP | Graphics.LEFT);
        	World.drawNumber(infoLines[i + 2], GameImages.num2, left + width - 40, panelY + 3, 7, 10, Graphics.TOP | Graphics.RIGHT, g);
        	panelY += 18;
        }
    }

    public final void release() {
        titleImage = null;
        if (iconImages != null) {
            for (int i = 0, len = iconImages.length; i < len; i++) {
                iconImages[i] = null;
            }
            iconImages = null;
        }
        if (infoLines != null) {
            for (int i = 0, len = infoLines.length; i < len; i++) {
                infoLines[i] = null;
            }
            infoLines = null;
        }
    }

    public final boolean onPointer(int x, int y) { return false; }
    
    /**
     * Returns true and restarts the timer only when strictly more than interval ms have passed
     * since the last true result; lastFrameTime starts at 0, so the first call returns true.
     */
    private boolean isIntervalElapsed(long interval) {
        long l = System.currentTimeMillis();
        if (l - lastFrameTime > interval) {
            lastFrameTime = l;
            return true;
        }
        return false;
    }
}
