package dp.client.arpg.role;

import dp.client.Animation;
import game.client.arpg.Actor;
import game.client.arpg.World;

import javax.microedition.lcdui.Graphics;

// The effect of slot skill 0, added to the world at frame 5: it plays on the hero's cell and its
// first n hit frames strike the monsters around.
public final class SkillEffect extends Effect {
    Actor owner;
    int col;
    int row;
    int frameMs;
    boolean heavy;
    int hits;

    public SkillEffect(Actor owner, Animation anim, int col, int row, int frameMs, boolean heavy, boolean b, int hits) {
        animation = anim;
        this.owner = owner;
        this.col = col;
        this.row = row;
        this.frameMs = frameMs;
        this.heavy = heavy;
        this.hits = hits;
    }

    public boolean update() {
        step(frameMs);
        if (frame >= animation.frameCount) {
            return true;
        }
        if (hits > 0) {
            int before = hitFrame;
            hitArea(owner, col, row, null, heavy, false, false);
            if (hitFrame != before) {
                hits--;
            }
        }
        return false;
    }

    public void draw(Graphics g) {
        animation.drawFrame((byte) frame, col * 12 + 6, row * 12 - World.cameraY, g);
    }
}
