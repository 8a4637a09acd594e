package dp.client.arpg.role;

import dp.client.Animation;
import game.client.arpg.Actor;
import game.client.arpg.Skill;
import game.client.arpg.World;

import javax.microedition.lcdui.Graphics;

/*
 * An attack effect that an actor prepares and releases into the world at a set frame. The hero's
 * (no target) hits monsters in its frames' hit boxes; a monster's flies at speed px per tick in
 * its direction for range cells, looping its animation, and ends when it hits its target.
 */
public final class Equipment extends Effect {
    public int lastFrame;
    public long startTime;
    int x;
    int y;
    Actor owner;
    Actor target;
    Skill skill;
    boolean heavy;
    boolean critical;
    int frameMs;
    int dir;
    int speed;
    int range;
    int travelled;
    // the hit cell; -1: the cell under (x, y)
    int col = -1;
    int row;
    // following the owner at this offset
    boolean following;
    int dx;
    int dy;
    // hit frames left; -1 no limit, 0 none
    int hits = -1;
    // the owner holds its last frame until this effect ends (slot skill 3)
    boolean holding;
    // ms from the release; -1 until the animation ends
    int duration = -1;

    public Equipment(int x, int y, int layer, Actor owner, Actor target, Animation anim, boolean flip, int frameMs, int dir,
            Skill skill, boolean heavy, boolean b, boolean critical, boolean d) {
        this(x, y, layer, owner, target, anim, flip, 0, 0, frameMs, dir, skill, heavy, b, critical);
    }

    public Equipment(int x, int y, int layer, Actor owner, Actor target, Animation anim, boolean flip, int speed, int cells, int frameMs,
            int dir, Skill skill, boolean heavy, boolean b, boolean critical) {
        animation = flip ? Animation.split(anim, 2) : anim;
        this.x = x;
        this.y = y;
        this.owner = owner;
        this.target = target;
        this.skill = skill;
        this.heavy = heavy;
        this.critical = critical;
        this.frameMs = frameMs;
        this.dir = dir;
        this.speed = speed;
        range = cells * 12;
    }

    public void setCell(int row, int col) {
        this.row = row;
        this.col = col;
    }

    public void setOffset(int dx, int dy) {
        following = true;
        this.dx = dx;
        this.dy = dy;
    }

    public void setHits(boolean on, int n) {
        hits = on ? n : 0;
    }

    public void setDuration(boolean on, int ms) {
        holding = on;
        duration = ms;
    }

    public boolean update() {
        long now = System.currentTimeMillis();
        if (startTime == 0) {
            startTime = now;
        }
        if (following) {
            x = owner.px + dx;
            y = owner.py + dy;
        }
        x += speed * (dir == 2 ? -1 : dir == 3 ? 1 : 0);
        y += speed * (dir == 0 ? -1 : dir == 1 ? 1 : 0);
        travelled += speed;
        step(frameMs);
        if (speed > 0 && frame >= animation.frameCount) {
            frame = 0;
        }
        if (frame >= animation.frameCount || duration > 0 && now - startTime >= duration || speed > 0 && travelled > range) {
            if (holding) {
                owner.frame++;
            }
            return true;
        }
        int c = col < 0 || following || speed > 0 ? cell(x) : col;
        int r = col < 0 || following || speed > 0 ? cell(y + 6) : row;
        if (target != null) {
            byte[] box = animation.hitBoxes[frame];
            int[] area = cover(box, c, r);
            return (box[0] != 0 || box[1] != 0 || box[2] != 0 || box[3] != 0)
                    && target.col >= area[0] && target.col <= area[1] && target.row >= area[2] && target.row <= area[3]
                    && target.takeHit(owner, World.getDirectionTo(target, owner), skill, heavy, false, critical);
        }
        if (hits != 0) {
            int before = hitFrame;
            hitArea(owner, c, r, skill, heavy, false, critical);
            if (hits > 0 && hitFrame != before) {
                hits--;
            }
        }
        return false;
    }

    public void draw(Graphics g) {
        animation.drawFrame((byte) frame, x, y - World.cameraY, g);
    }

    // The direction 0-3 from (x, y) toward (targetX, targetY); the larger distance decides.
    public static int chooseAction(int x, int y, int targetX, int targetY) {
        if (Math.abs(targetX - x) >= Math.abs(targetY - y)) {
            return targetX < x ? 2 : 3;
        }
        return targetY < y ? 0 : 1;
    }
}
