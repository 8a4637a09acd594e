package game.client.arpg;

import dp.client.arpg.role.PlayerRole;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

// The current stage's map: minimap rooms, tile walkability, path finding, spawning and drawing.
public final class GameMap {
    public static byte[] tiles;
    public static int rows;
    public static int columns;
    public static int exitIndex;
    public static int entranceIndex;
    public static byte[][] walkable;
    public static int width;
    public static int height;
    public static Object loader;

    public static Vector findPath(int fromCol, int fromRow, int toCol, int toRow, boolean b) {
        return new Vector();
    }

    public static void setup(byte a, byte b, boolean c, byte d, byte e, byte f) {
    }

    public static void load(int stage, boolean boss) {
    }

    public static void spawnObjects() {
    }

    public static void placePlayer(PlayerRole p) {
    }

    public static void update() {
    }

    public static void draw(Graphics g) {
    }

    public static void clear() {
    }

    public static void release() {
    }
}
