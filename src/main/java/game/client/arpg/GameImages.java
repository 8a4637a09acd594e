/*
 * Keeps the images and sizes used by the client's drawing code in static fields. Class
 * initialisation sets the frame sizes and loads the common menu images. loadGameImages loads the
 * in-play images and derives digit sizes from them, but only while loadPending is set.
 * loadTitleImages and releaseTitleImages load and drop the title-screen set as a pair.
 * FloatingText reads the digit sizes and images filled here, so loadGameImages has to complete
 * before any of those popups is built or drawn.
 */
package game.client.arpg;

import dp.client.Game;
import javax.microedition.lcdui.Image;

public final class GameImages
{
    static Image miss;
    static Image uplevel;
    static Image injure;
    static Image critical;
    static Image hp;
    static Image mp;
    static Image criticalWord;
    static Image hit;
    /**
     * Digit sizes for the number strips, computed in loadGameImages. They stay 0 until then.
     */
    static int injureDigitWidth;
    static int injureDigitHeight;
    static int hpDigitWidth;
    static int hpDigitHeight;
    static Image[] ui13Frames;
    static Image[] ui14Frames;
    /**
     * Must be true before loadGameImages will do anything. It returns to false only at the end of
     * a completed load.
     */
    static boolean loadPending;
    public static Image ui2;
    public static Image ok;
    public static Image cancel;
    public static Image[] ui1Frames;
    public static Image ui5;
    public static Image ui6Top;
    public static Image ui6Bottom;
    public static Image ui7;
    public static Image ui8;
    public static Image ui9;
    public static Image numStone;
    public static Image[] outsideFrames;
    public static Image[] listItemFrames;
    public static Image[] roleNameFrames;
    public static int outsideWidth;
    public static int outsideHeight;
    public static int listItemWidth;
    public static int listItemHeight;
    public static int roleNameWidth;
    public static int roleNameHeight;
    public static Image itemIcon;
    public static Image num2;
    public static Image[] itemFrames;
    public static Image[] screenInjureFrames;
    public static Image criticalEffect;
    public static Image criticalEffectFrame2;
    public static Image criticalEffectFrame1;
    public static Image criticalEffectFrame3;
    public static Image num00;
    public static Image num0;
    public static Image hitWhite;
    public static Image numFrame;
    public static Image keyNum;
    public static Image noMp;
    static Image title;
    static Image[] leftRightFrames;
    static Image titleOverlay;
    static Image selector;
    
    static {
        // These six sizes are the width and height passed to loadFrames below, so they must stay
        // in step with those three sheets.
        GameImages.outsideWidth = 43;
        GameImages.outsideHeight = 41;
        GameImages.listItemWidth = 18;
        GameImages.listItemHeight = 18;
        GameImages.roleNameWidth = 16;
        GameImages.roleNameHeight = 9;
        // Runs once, when the class is first used, so these images exist before any method here is
        // called.
        GameImages.ok = Game.loadImage("/ok.bin");
        GameImages.cancel = Game.loadImage("/cancel.bin");
        Game.loadFrames("/system.bin", 36, 17);
        GameImages.outsideFrames = Game.loadFrames("/outside.bin", GameImages.outsideWidth, GameImages.outsideHeight);
        GameImages.listItemFrames = Game.loadFrames("/list_item.bin", GameImages.listItemWidth, GameImages.listItemHeight);
        GameImages.roleNameFrames = Game.loadFrames("/role_name.bin", GameImages.roleNameWidth, GameImages.roleNameHeight);
        GameImages.ui1Frames = Game.loadFrames("/ui_1.bin", 9, 9);
    }
    
    // loads the in-game images only while a load is pending, then clears the flag
    static void loadGameImages() {
        if (!GameImages.loadPending) {
            return;
        }
        GameImages.loadPending = true;
        GameImages.miss = Game.loadImage("/miss.bin");
        GameImages.uplevel = Game.loadImage("/uplevel.bin");
        GameImages.injure = Game.loadImage("/injure.bin");
        GameImages.critical = Game.loadImage("/critical.bin");
        GameImages.hp = Game.loadImage("/hp.bin");
        GameImages.mp = Game.loadImage("/mp.bin");
        GameImages.criticalWord = Game.loadImage("/critical_word.bin");
        // The injure strip holds ten equal digits across and the hp strip twelve. For example, a
        // 120-pixel-wide hp image gives 10-pixel digits. The critical and mp strips are drawn with
        // these same sizes.
        GameImages.injureDigitWidth = GameImages.injure.getWidth() / 10;
        GameImages.injureDigitHeight = GameImages.injure.getHeight();
        GameImages.hpDigitWidth = GameImages.hp.getWidth() / 12;
        GameImages.hpDigitHeight = GameImages.hp.getHeight();
        GameImages.ui13Frames = Game.loadFrames("/ui_13.bin", 107, 23);
        GameImages.ui14Frames = Game.loadFrames("/ui_14.bin", 22, 23);
        GameImages.hit = Game.loadImage("/hit.bin");
        GameImages.ui5 = Game.loadImage("/ui_5.bin");
        final Image ui6Sheet;
        // Splits one sheet into a 105x6 strip from the top and the 105x4 strip below it. The sheet
        // must be at least 105 by 10, or createImage throws IllegalArgumentException.
        GameImages.ui6Top = Image.createImage(ui6Sheet = Game.loadImage("/ui_6.bin"), 0, 0, 105, 6, 0);
        GameImages.ui6Bottom = Image.createImage(ui6Sheet, 0, 6, 105, 4, 0);
        GameImages.ui7 = Game.loadImage("/ui_7.bin");
        GameImages.ui8 = Game.loadImage("/ui_8.bin");
        GameImages.ui9 = Game.loadImage("/ui_9.bin");
        Game.loadImage("/ui_10.bin");
        GameImages.numStone = Game.loadImage("/num_stone.bin");
        GameImages.itemFrames = new Image[9];
        final String s = "/item";
        // Builds each path in the shared World.keyBuilder, cleared first. This gives /item0
        // through /item8, each followed by TextResources.binExtension.
        for (int length = GameImages.itemFrames.length, i = 0; i < length; ++i) {
            World.keyBuilder.setLength(0);
            World.keyBuilder.append(s).append(i).append(TextResources.binExtension);
            GameImages.itemFrames[i] = Game.loadImage(World.keyBuilder.toString());
        }
        Game.loadImage("/menu.bin");
        GameImages.screenInjureFrames = Game.loadFrames("/screen_injure.bin", 8, 8);
        GameImages.criticalEffect = Game.loadImage("/critical_effect.bin");
        // All three variants are derived from the one criticalEffect image loaded just above.
        GameImages.criticalEffectFrame2 = World.transformImage(GameImages.criticalEffect, 2);
        GameImages.criticalEffectFrame1 = World.transformImage(GameImages.criticalEffect, 1);
        GameImages.criticalEffectFrame3 = World.transformImage(GameImages.criticalEffect, 3);
        GameImages.num00 = Game.loadImage("/num_0_0.bin");
        GameImages.num0 = Game.loadImage("/num_0.bin");
        GameImages.hitWhite = Game.loadImage("/hit_white.bin");
        GameImages.numFrame = Game.loadImage("/numframe.bin");
        GameImages.keyNum = Game.loadImage("/keynum.bin");
        // An existing num2 is kept, so a repeated load does not replace it.
        if (GameImages.num2 == null) {
            GameImages.num2 = Game.loadImage("/num_2.bin");
        }
        GameImages.noMp = Game.loadImage("/no_mp.bin");
        // Cleared only here, so if any load above throws, loadPending stays true and a later call
        // starts again from the top.
        GameImages.loadPending = false;
        // Requests collection once the temporary ui_6 sheet and replaced images are no longer
        // referenced.
        System.gc();
    }
    
    /**
     * Has no guard flag, so each call reloads all three images.
     */
    static void loadTitleImages() {
        System.out.println("LoadTitleResource");
        GameImages.title = Game.loadImage("/title.bin");
        GameImages.leftRightFrames = Game.loadFrames("/leftright.bin", 12, 17);
        GameImages.selector = Game.loadImage("/selector.bin");
        System.gc();
    }
    
    static void releaseTitleImages() {
        GameImages.title = null;
        // The null check lets this run even when loadTitleImages never ran. Each frame is cleared
        // before the array itself is dropped.
        if (GameImages.leftRightFrames != null) {
            for (int length = GameImages.leftRightFrames.length, i = 0; i < length; ++i) {
                GameImages.leftRightFrames[i] = null;
            }
            GameImages.leftRightFrames = null;
        }
        GameImages.titleOverlay = null;
        GameImages.selector = null;
    }
}
