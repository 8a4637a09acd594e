package dp.client.arpg.role;

import dp.client.Animation;
import game.client.arpg.Actor;
import game.client.arpg.Skill;
import game.client.arpg.World;

import javax.microedition.lcdui.Graphics;

// An animation an actor puts into the world: the common type of Equipment and SkillEffect.
public abstract class Effect {
    public Animation animation;
    public int frame;
    // when the current frame began; 0 before the first update
    long frameTime;
    // the last frame whose hits ran
    int hitFrame = -1;

    // One tick; true when the effect is over, and World removes it.
    public abstract boolean update();

    // Draws it in world coordinates (screen y = y - World.cameraY).
    public abstract void draw(Graphics g);

    // Steps to the next frame once frameMs have passed since the current one began.
    void step(long frameMs) {
        long now = System.currentTimeMillis();
        if (frameTime == 0) {
            frameTime = now;
        } else if (now - frameTime >= frameMs) {
            frameTime = now;
            frame++;
        }
    }

    // The cells the frame's hit box covers from (col, row): {col1, col2, row1, row2}.
    static int[] cover(byte[] box, int col, int row) {
        return new int[] {col + (box[0] < 0 ? box[0] - 6 : box[0] + 6) / 12, col + (box[1] < 0 ? box[1] - 6 : box[1] + 6) / 12,
                row + (box[2] < 0 ? box[2] : box[2] + 12) / 12, row + (box[3] < 0 ? box[3] : box[3] + 12) / 12};
    }

    // The floor of a pixel coordinate over the 12-px cells.
    static int cell(int v) {
        return v >= 0 ? v / 12 : -((11 - v) / 12);
    }

    /*
     * The current frame's hits for the hero's side, once per frame: in each covered cell the first
     * actor past the owner, helpers and items takes the hit; the first landed hit of the frame
     * goes to World.onHit.
     */
    void hitArea(Actor owner, int col, int row, Skill skill, boolean heavy, boolean b, boolean critical) {
        byte[] box = animation.hitBoxes[frame];
        if (frame == hitFrame || box[0] == 0 && box[1] == 0 && box[2] == 0 && box[3] == 0) {
            return;
        }
        hitFrame = frame;
        int[] area = cover(box, col, row);
        boolean landed = false;
        for (int r = Math.max(area[2], 0); r <= area[3] && r < World.tiles.length; r++) {
            for (int k = Math.max(area[0], 0); k <= area[1] && k < World.tiles[r].length; k++) {
                Actor t = World.tiles[r][k];
                while (t != null && (t == owner || t.kind == 4 || t.kind == 5)) {
                    t = t.next;
                }
                if (t != null && t.takeHit(owner, World.getDirectionTo(t, owner), skill, heavy, b, critical) && !landed) {
                    World.onHit(t, false);
                    landed = true;
                }
            }
        }
    }
}
