package game.client.arpg;

// The summon slot of the helper (Monster2): one helper at a time.
public final class Spawner {
    public static void release(byte slot) {
    }
}
