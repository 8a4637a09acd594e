package game.client.arpg;

// The script and event engine: loads /map/<stage>.i, queues events per actor, freezes AI while busy.
public final class Combat {
    public static boolean loading;
    public static byte mode;
    public static byte state;

    public static void loadScript(String path) {
        loading = false;
    }

    public static void setMode(byte m) {
        mode = m;
    }

    public static void setState(byte s) {
        state = s;
    }

    public static boolean isBusy() {
        return false;
    }

    public static boolean isWaiting() {
        return false;
    }

    public static boolean isPending(String key) {
        return false;
    }

    public static void clearPending(String key) {
    }

    public static void begin() {
    }

    public static void next() {
    }

    public static void showMessage(String text) {
    }
}
