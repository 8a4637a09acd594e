package game.client.arpg;

import dp.client.Game;
import dp.client.arpg.role.Monster;
import dp.client.arpg.role.Monster2;
import dp.client.arpg.role.PlayerRole;
import dp.client.arpg.role.RoleActor;
import dp.client.arpg.role.RoleMonster;

import java.io.DataInputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// The current stage's map: minimap rooms, tile walkability, path finding, spawning and drawing.
public final class GameMap {
    public static byte[] tiles;
    public static int rows;
    public static int columns;
    public static int bossRoomIndex;
    public static int eliteRoomIndex;
    public static byte[][] walkable;
    public static int width;
    public static int height;
    public static Object loader;
    // the 24x24 tile graphics; per spawn {class, id, typeOrRecord, col, row, action, flags, group,
    // respawnMode, respawnLimit} and its name
    static Image[] tileFrames;
    static byte[][] spawns;
    static String[] spawnNames;

    // Breadth-first search over the actor grid: 4-way steps through walkable cells free of actors
    // (kinds 5 and 6 do not block). Returns {col, row} cells from the start to the goal.
    public static Vector findPath(int fromCol, int fromRow, int toCol, int toRow, boolean b) {
        Vector path = new Vector();
        int w = width << 1;
        int h = height << 1;
        if (walkable == null || fromCol < 0 || fromRow < 0 || fromCol >= w || fromRow >= h || !isFree(toCol, toRow)) {
            return path;
        }
        int[] from = new int[w * h];
        for (int i = 0; i < from.length; i++) {
            from[i] = -1;
        }
        int[] queue = new int[w * h];
        int head = 0;
        int tail = 0;
        int start = fromRow * w + fromCol;
        int goal = toRow * w + toCol;
        from[start] = start;
        queue[tail++] = start;
        while (head < tail && from[goal] == -1) {
            int cell = queue[head++];
            for (int dir = 0; dir < 4; dir++) {
                int col = cell % w + Actor.stepX[dir];
                int row = cell / w + Actor.stepY[dir];
                if (isFree(col, row) && from[row * w + col] == -1) {
                    from[row * w + col] = cell;
                    queue[tail++] = row * w + col;
                }
            }
        }
        if (from[goal] != -1) {
            for (int cell = goal; ; cell = from[cell]) {
                path.insertElementAt(new byte[] {(byte) (cell % w), (byte) (cell / w)}, 0);
                if (cell == start) {
                    break;
                }
            }
        }
        return path;
    }

    // A cell inside the grid, on a walkable tile, holding no actor but kinds 5 and 6.
    static boolean isFree(int col, int row) {
        if (col < 0 || row < 0 || col >= width << 1 || row >= height << 1 || walkable[row >> 1][col >> 1] < 0) {
            return false;
        }
        for (Actor a = World.tiles[row][col]; a != null; a = a.next) {
            if (a.kind != 5 && a.kind != 6) {
                return false;
            }
        }
        return true;
    }

    // New game: forget any earlier stage.
    public static void setup(byte a, byte b, boolean c, byte d, byte e, byte f) {
        clear();
        release();
    }

    // Reads /map/<stage>.dat; loader stays set until World.start has built the stage.
    public static void load(int stage, boolean boss) {
        loader = TextResources.mapFolder;
        try {
            DataInputStream in = new DataInputStream(World.openResource(TextResources.mapFolder + stage + TextResources.datExtension));
            width = in.readUnsignedByte();
            height = in.readUnsignedByte();
            walkable = new byte[height][width];
            for (int row = 0; row < height; row++) {
                in.readFully(walkable[row]);
            }
            tileFrames = Game.loadFrames("/" + in.readUTF() + TextResources.binExtension, 24, 24);
            rows = in.readUnsignedByte();
            columns = in.readUnsignedByte();
            tiles = new byte[rows * columns];
            in.readFully(tiles);
            bossRoomIndex = in.readUnsignedByte();
            eliteRoomIndex = in.readUnsignedByte();
            World.stateValues[100] = in.readByte();
            spawns = new byte[in.readUnsignedByte()][10];
            spawnNames = new String[spawns.length];
            for (int i = 0; i < spawns.length; i++) {
                in.readFully(spawns[i]);
                spawnNames[i] = in.readUTF();
            }
            in.close();
            World.tiles = new Actor[height << 1][width << 1];
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void spawnObjects() {
        RoleMonster.initCache();
        for (int i = 0; spawns != null && i < spawns.length; i++) {
            spawn(i, spawns[i][9]);
        }
    }

    // Puts spawn i into the world with the given respawn limit; an invisible RoleActor (a trigger)
    // joins the actor list only, so it blocks nobody.
    static Actor spawn(int i, int respawnLimit) {
        byte[] s = spawns[i];
        Actor a = null;
        try {
            boolean aggressive = (s[6] & 1) != 0;
            if (s[0] == 0) {
                a = new RoleActor(spawnNames[i], s[1] & 0xff, s[2], s[3], s[4], s[5], aggressive, s[7]);
            } else if (s[0] == 1) {
                a = new RoleMonster(s[1], RoleMonster.lookupRecord(s[2]), s[3], s[4], s[5], aggressive, s[7], s[8], spawnNames[i]);
            } else if (s[0] == 2) {
                a = new Monster(s[1], RoleMonster.lookupRecord(s[2]), s[3], s[4], s[5], aggressive, s[7], s[8], spawnNames[i]);
            } else {
                a = new Monster2(spawnNames[i], s[1], s[3], s[4], RoleMonster.lookupRecord(s[2]), aggressive);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        a.respawnLimit = respawnLimit;
        if (a.kind == 1 && a.type == -1) {
            World.actors.addElement(a);
        } else {
            World.addActor(a);
        }
        return a;
    }

    // Keeps the hero off blocked tiles: moves it to the nearest free cell when its own is taken.
    public static void placePlayer(PlayerRole p) {
        World.unlink(p);
        if (!isFree(p.col, p.row)) {
            int w = width << 1;
            int best = -1;
            for (int cell = 0; cell < w * (height << 1); cell++) {
                if (isFree(cell % w, cell / w) && (best == -1 || distance(p, cell % w, cell / w) < distance(p, best % w, best / w))) {
                    best = cell;
                }
            }
            if (best != -1) {
                p.setPosition((byte) (best % w), (byte) (best / w));
            }
        }
        p.prevCol = p.col;
        p.prevRow = p.row;
        World.link(p);
    }

    private static int distance(Actor a, int col, int row) {
        return (a.col - col) * (a.col - col) + (a.row - row) * (a.row - row);
    }

    public static void update() {
    }

    // The tile layer: rows in view, scrolled by World.cameraY; |walkable| picks the tile graphic.
    public static void draw(Graphics g) {
        g.setClip(0, 0, World.screenWidth, World.screenHeight);
        g.setColor(0);
        g.fillRect(0, 0, World.screenWidth, World.screenHeight);
        if (walkable == null || tileFrames == null) {
            return;
        }
        int last = Math.min(height - 1, (World.cameraY + World.screenHeight) / 24);
        for (int row = Math.max(0, World.cameraY / 24); row <= last; row++) {
            for (int col = 0; col < width; col++) {
                int v = Math.abs(walkable[row][col]) % tileFrames.length;
                g.drawImage(tileFrames[v], col * 24, row * 24 - World.cameraY, Graphics.TOP | Graphics.LEFT);
            }
        }
    }

    // Empties the stage: the actor grid and the spawn list.
    public static void clear() {
        World.tiles = null;
        spawns = null;
        spawnNames = null;
    }

    public static void release() {
        tileFrames = null;
        walkable = null;
        tiles = null;
        loader = null;
    }
}
