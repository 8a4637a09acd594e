package game.client.arpg;

// Achievements and quest progress.
public final class Progress {
    public static void unlock(byte id, boolean notify) {
    }

    public static void setStart(byte a, byte b) {
    }

    public static void restore(boolean loaded) {
    }

    public static void claimReward() {
    }
}
