package dp.client.arpg.role;

import dp.client.Animation;
import game.client.arpg.Actor;

// The effect of slot skill 0, added to the world at frame 5.
public final class SkillEffect extends Effect {
    public SkillEffect(Actor owner, Animation anim, int col, int row, int frameMs, boolean a, boolean b, int n) {
        animation = anim;
    }
}
