package dp.client.arpg.role;

import dp.client.Animation;
import game.client.arpg.Actor;
import game.client.arpg.Skill;

// An attack effect that an actor prepares and releases into the world at a set frame.
public final class Equipment extends Effect {
    public int lastFrame;
    public long startTime;

    public Equipment(int x, int y, int layer, Actor owner, Actor target, Animation anim, boolean flip, int frameMs, int dir,
            Skill skill, boolean a, boolean b, boolean c, boolean d) {
        animation = anim;
    }

    public Equipment(int x, int y, int layer, Actor owner, Actor target, Animation anim, boolean flip, int p, int q, int frameMs,
            int dir, Skill skill, boolean a, boolean b, boolean c) {
        animation = anim;
    }

    public void setCell(int row, int col) {
    }

    public void setOffset(int dx, int dy) {
    }

    public void setHits(boolean on, int n) {
    }

    public void setDuration(boolean on, int ms) {
    }

    public static int chooseAction(int x, int y, int targetX, int targetY) {
        return 0;
    }
}
