package dp.client.arpg.role;

import dp.client.Animation;

// An animation an actor puts into the world: the common type of Equipment and SkillEffect.
public abstract class Effect {
    public Animation animation;
    public int frame;
}
