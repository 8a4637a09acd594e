package game.client.arpg;

import dp.client.arpg.browerPanel.AchievementPanel;
import dp.client.arpg.browerPanel.BrowerNotice;

// Achievements and quest progress.
public final class Progress {
    // an achievement was unlocked without its notice; Combat.showMessage gives it later
    static boolean unannounced;

    // Unlocks achievement id (1-based) once and pays its diamonds once.
    public static void unlock(byte id, boolean notify) {
        if (World.achievements[id - 1] != -1) {
            return;
        }
        World.achievements[id - 1] = 1;
        pay(AchievementPanel.rewardCounts[id - 1]);
        if (notify) {
            BrowerNotice.addMessage(TextResources.achievementCompletedText);
        } else {
            unannounced = true;
        }
    }

    // A new game (World.resetState has locked the achievements): diamonds and sRanks stage ranks S to begin with.
    public static void setStart(byte diamonds, byte sRanks) {
        World.points[1] = diamonds;
        World.points[2] = sRanks;
        unannounced = false;
        restore(false);
    }

    public static void restore(boolean loaded) {
        TextResources.defaultFlag = String.valueOf(World.points[1]);
    }

    // The quest box was confirmed: the talk's reward is paid.
    public static void claimReward() {
        pay(Combat.reward);
        Combat.reward = 0;
        BrowerNotice.addMessage(TextResources.questCompletedText);
    }

    private static void pay(int diamonds) {
        World.points[1] += diamonds;
        TextResources.defaultFlag = String.valueOf(World.points[1]);
    }
}
