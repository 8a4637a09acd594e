/*
 * Reads a binary sprite-set file into Animation objects and stores them in a table under
 * "<set>_<key>". Each animation keeps a four-byte hit box and a list of eight-short parts per
 * frame, and drawFrame blits those parts with Graphics.drawRegion. All animations of one set share
 * a single images array. split builds a horizontally mirrored view that shares images and parts
 * but gets its own negated hit boxes, and copy shares every array. update moves currentFrame
 * forward on a timer.
 */
package dp.client;

import game.client.arpg.TextResources;
import game.client.arpg.World;

import java.io.DataInputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// A sprite animation of a set file /sprite/<set>.a: frames built from regions of the set's images.
public final class Animation {
    /**
     * The table load fills when its caller passes null, and the only one get reads and clearCache
     * empties.
     */
    public static Hashtable cache = new Hashtable();
    // the transform that mirrors each MIDP Sprite transform horizontally
    static final int[] mirrorOf = {2, 3, 0, 1, 5, 4, 7, 6};

    /**
     * Only update moves this; drawFrame takes its frame as an argument and does not read it.
     */
    public byte currentFrame;
    public int frameCount;
    public Image[] images;
    /**
     * Four signed bytes per frame: split negates and swaps the first two, which makes them the
     * horizontal extents, and keeps the last two as they are.
     */
    public byte[][] hitBoxes;
    // per frame: image, sx, sy, w, h, dx, dy, transform for each part
    short[][] parts;
    /**
     * When true, drawFrame reflects each part's x offset around the anchor and swaps its transform
     * through mirrorOf.
     */
    boolean mirrored;
    /**
     * This starts at 0, so the first update call advances at once because the clock is far past
     * frameMs.
     */
    long lastUpdate;

    /**
     * Expected layout: an image count byte, that many UTF names, an animation count byte, then per
     * animation a key byte, a frame count byte and, per frame, four hit-box bytes, a part count
     * byte and the parts. Any exception ends reading with a printed trace, and animations already
     * put stay in the table.
     */
    public static void load(String set, Hashtable into) {
        if (into == null) {
            into = cache;
        }
        try {
            DataInputStream in = new DataInputStream(World.openResource(TextResources.spriteFolder + set + TextResources.aExtension));
            Image[] images = new Image[in.readUnsignedByte()];
            for (int i = 0; i < images.length; i++) {
                images[i] = Game.loadImage(TextResources.spriteFolder + in.readUTF() + TextResources.binExtension);
            }
            for (int count = in.readUnsignedByte(), i = 0; i < count; i++) {
                Animation a = new Animation();
                int key = in.readUnsignedByte();
                a.images = images;
                a.frameCount = in.readUnsignedByte();
                a.hitBoxes = new byte[a.frameCount][4];
                a.parts = new short[a.frameCount][];
                for (int f = 0; f < a.frameCount; f++) {
                    in.readFully(a.hitBoxes[f]);
                    // Each part takes eight slots, so a frame with 3 parts gets a 24-short array.
                    short[] p = a.parts[f] = new short[in.readUnsignedByte() * 8];
                    for (int j = 0; j < p.length; j += 8) {
                        // The image index and the transform are unsigned bytes; the six values
                        // between them are signed shorts sx, sy, w, h, dx, dy, in that order.
                        p[j] = (short) in.readUnsignedByte();
                        for (int k = 1; k < 7; k++) {
                            p[j + k] = in.readShort();
                        }
                        p[j + 7] = (short) in.readUnsignedByte();
                    }
                }
                // With set "hero" and key 3 the entry is "hero_3"; loading the same set again
                // replaces the entries that have the same keys.
                into.put(set + "_" + key, a);
            }
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static Animation get(String key, boolean b) {
        return (Animation) cache.get(key);
    }

    // With transform 2: the mirror image, sharing the images and frame data.
    public static Animation split(Animation a, int transform) {
        if (a == null) {
            return null;
        }
        Animation m = copy(a);
        m.mirrored = !a.mirrored;
        m.hitBoxes = new byte[a.frameCount][];
        for (int f = 0; f < a.frameCount; f++) {
            byte[] h = a.hitBoxes[f];
            m.hitBoxes[f] = new byte[] {(byte) -h[1], (byte) -h[0], h[2], h[3]};
        }
        return m;
    }

    /**
     * The copy starts with currentFrame 0 and its own lastUpdate, so it keeps its own timer while
     * sharing all frame data; release on it clears only its own references.
     */
    public static Animation copy(Animation a) {
        if (a == null) {
            return null;
        }
        Animation c = new Animation();
        c.frameCount = a.frameCount;
        c.images = a.images;
        c.hitBoxes = a.hitBoxes;
        c.parts = a.parts;
        c.mirrored = a.mirrored;
        return c;
    }

    public static void clearCache(boolean all) {
        cache.clear();
    }

    /**
     * An out-of-range frame draws nothing, and parts whose image failed to load (null) are
     * skipped.
     */
    public void drawFrame(byte frame, int x, int y, Graphics g) {
        if (frame < 0 || frame >= frameCount) {
            return;
        }
        short[] p = parts[frame];
        for (int j = 0; j < p.length; j += 8) {
            Image img = images[p[j]];
            if (img == null) {
                continue;
            }
            int w = p[j + 3];
            // A part with dx 5 and w 20 normally covers x+5..x+25; mirrored, it starts at x-25 and
            // covers x-25..x-5.
            int dx = mirrored ? -p[j + 5] - w : p[j + 5];
            g.drawRegion(img, p[j + 1], p[j + 2], w, p[j + 4], mirrored ? mirrorOf[p[j + 7]] : p[j + 7],
                    x + dx, y + p[j + 6], Graphics.TOP | Graphics.LEFT);
        }
    }

    /**
     * Advances at most one frame per call however much time has passed, and wraps to 0 at
     * frameCount.
     */
    public void update(long frameMs) {
        long now = System.currentTimeMillis();
        if (now - lastUpdate >= frameMs) {
            lastUpdate = now;
            if (++currentFrame >= frameCount) {
                currentFrame = 0;
            }
        }
    }

    /**
     * Clears only this object's references; other copies that share the arrays keep theirs.
     */
    public void release() {
        images = null;
        hitBoxes = null;
        parts = null;
    }
}
