package game.client.arpg;

import dp.client.Screen;
import dp.client.arpg.role.Effect;
import dp.client.arpg.role.PlayerRole;
import dp.client.gui.Command;
import dp.client.util.RecordStoreHelper;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.util.Calendar;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// World state and services: screen, player, actor grid, stage flow, saves, HUD and overlays.
public final class World {
    public static int screenWidth;
    public static int screenHeight;
    public static int cameraY;
    public static PlayerRole player;
    public static Actor[][] tiles;
    public static StringBuffer keyBuilder = new StringBuffer();
    public static Object[] idKeys = new Object[128];
    static int volume = -1;
    public static Random random = new Random();
    public static Actor target;
    public static long targetTime;
    public static Image[] portraits;
    public static Object[] spriteCache;
    public static int stage;
    public static int nextStage;
    public static byte nextX;
    public static byte nextY;
    public static byte nextFacing;
    public static boolean stageChange;
    public static boolean transitionBlocked;
    public static Object stageEvent;
    public static int progressValue;
    public static int progressMax;
    public static int[] counters = new int[4];
    public static boolean noticeShown;
    public static String noticeText;
    public static int hpBarWidth;
    public static int mpBarWidth;
    public static int itemCooldown;
    public static int[] items = new int[10];
    public static int[] points = new int[4];
    public static byte[] achievements = new byte[16];
    public static byte[] stateValues = new byte[101];
    public static byte saveSlot = -1;
    public static boolean autoMode;
    public static boolean overlayVisible;
    public static boolean dialogOpen;
    public static boolean storyOpen;
    public static boolean menuOpen;
    public static boolean ending;
    public static boolean endingDone;
    public static boolean showPopup;
    public static boolean tipVisible;
    public static Object popupData;
    public static Command questDialog;
    public static Screen eventDialog;
    public static String eventType;
    public static int eventValue;

    static {
        for (int i = 0; i < idKeys.length; i++) {
            idKeys[i] = new Integer(i);
        }
    }

    public static InputStream openResource(String path) {
        return World.class.getResourceAsStream(path);
    }

    // every actor of the stage but the player, and the items lying on the map
    public static Vector actors = new Vector();
    public static Vector drops = new Vector();

    // Adds an actor of the stage (a spawned or summoned one) to the actor list and the grid.
    public static void addActor(Actor a) {
        actors.addElement(a);
        link(a);
    }

    // Puts an actor at the head of its cell's list in tiles; cells outside the grid are skipped.
    public static void link(Actor a) {
        if (tiles != null && a.row >= 0 && a.row < tiles.length && a.col >= 0 && a.col < tiles[0].length) {
            a.next = tiles[a.row][a.col];
            tiles[a.row][a.col] = a;
        }
    }

    // Takes an actor out of its cell's list in tiles.
    public static void unlink(Actor a) {
        if (tiles == null || a.row < 0 || a.row >= tiles.length || a.col < 0 || a.col >= tiles[0].length) {
            return;
        }
        if (tiles[a.row][a.col] == a) {
            tiles[a.row][a.col] = a.next;
        } else {
            for (Actor p = tiles[a.row][a.col]; p != null; p = p.next) {
                if (p.next == a) {
                    p.next = a.next;
                    break;
                }
            }
        }
        a.next = null;
    }

    public static byte stepDirection(int fromCol, int fromRow, int toCol, int toRow) {
        return 0;
    }

    public static byte getDirectionTo(Actor from, Actor to) {
        return 0;
    }

    public static Actor findTemplate(int type) {
        return null;
    }

    public static Actor findActor(int col, int row, int cols, int rows) {
        return null;
    }

    public static void addRole(PlayerRole p) {
    }

    public static void removeActor(Actor a) {
    }

    public static void queueRespawn(Actor a) {
    }

    public static void queueAction(Actor a) {
    }

    public static void addEffect(Effect e) {
    }

    public static void addLineEffect(int color, int edgeColor, int x1, int y1, int x2, int y2, int width, int count) {
    }

    public static void onHit(Actor target, boolean b) {
    }

    public static boolean canMove(int col, int row, int dir, boolean a, boolean b) {
        return false;
    }

    public static int animationFor(int dir) {
        return 0;
    }

    public static void openPanel(int page) {
    }

    public static void refreshHud() {
    }

    public static void gameOver() {
    }

    public static void resetState() {
    }

    public static void resetFlags() {
    }

    public static void initRoles() {
    }

    public static void initStage() {
    }

    public static void start(boolean newGame) {
    }

    public static void releaseAll() {
    }

    public static void clearEnemies() {
    }

    public static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    public static void updatePlayer() {
    }

    public static void updateEnemies() {
    }

    public static void updateEffects() {
    }

    public static void updateProjectiles() {
    }

    public static void updateDrops() {
    }

    public static void autoStep() {
    }

    public static void scroll(int speed) {
    }

    public static void updateEnding(int speed) {
    }

    public static void drawRoles(Graphics g) {
    }

    public static void drawOverlay(Graphics g) {
    }

    public static void drawDialog(Graphics g) {
    }

    public static void drawStory(Graphics g) {
    }

    public static void drawMenu(Graphics g) {
    }

    public static void drawEnding(Graphics g) {
    }

    public static void drawPopup(Graphics g) {
    }

    public static void drawTip(Graphics g) {
    }

    public static void drawNumber(String text, Image glyphs, int x, int y, int glyphW, int glyphH, int anchor, Graphics g) {
    }

    public static Image transformImage(Image src, int t) {
        return src;
    }

    // Saves: store "save", records 1-3 are slots 0-2; {0} marks an empty slot (DATA.md "Saves").
    public static void loadSave(int slot) {
        try {
            RecordStoreHelper.openAndFill("save", 3, null);
            DataInputStream in = RecordStoreHelper.openRecordStream(slot + 1);
            in.readByte();
            for (int i = 0; i < 3; i++) {
                in.readUTF();
            }
            stage = in.readInt();
            in.readFully(stateValues);
            in.readFully(achievements);
            points = new int[in.readUnsignedByte()];
            for (int i = 0; i < points.length; i++) {
                points[i] = in.readInt();
            }
            items = new int[in.readUnsignedByte()];
            for (int i = 0; i < items.length; i++) {
                items[i] = in.readInt();
            }
            player = new PlayerRole(in);
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void saveGame(int slot) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            Calendar now = Calendar.getInstance();
            out.writeByte(1);
            out.writeUTF(player.name + "  " + TextResources.levelLabel + player.level);
            out.writeUTF(noticeText != null ? noticeText : "");
            out.writeUTF(now.get(Calendar.YEAR) + "/" + (now.get(Calendar.MONTH) + 1) + "/" + now.get(Calendar.DAY_OF_MONTH)
                    + " " + now.get(Calendar.HOUR_OF_DAY) + ":" + (now.get(Calendar.MINUTE) < 10 ? "0" : "") + now.get(Calendar.MINUTE));
            out.writeInt(stage);
            out.write(stateValues);
            out.write(achievements);
            out.writeByte(points.length);
            for (int i = 0; i < points.length; i++) {
                out.writeInt(points[i]);
            }
            out.writeByte(items.length);
            for (int i = 0; i < items.length; i++) {
                out.writeInt(items[i]);
            }
            player.save(out);
            RecordStoreHelper.openAndFill("save", 3, null);
            RecordStoreHelper.saveRecord(bytes.toByteArray(), slot + 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void deleteSave(int slot) {
        RecordStoreHelper.openAndFill("save", 3, null);
        RecordStoreHelper.saveRecord(new byte[] {0}, slot + 1);
    }

    public static String[][] loadSaveSummaries() {
        String[][] summaries = new String[3][];
        RecordStoreHelper.openAndFill("save", 3, null);
        for (int i = 0; i < summaries.length; i++) {
            try {
                DataInputStream in = RecordStoreHelper.openRecordStream(i + 1);
                if (in.readByte() == 1) {
                    summaries[i] = new String[] {in.readUTF(), in.readUTF(), in.readUTF()};
                }
                in.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return summaries;
    }

    // Settings: store "setting", one record holding the volume 0-5.
    public static int getVolume() {
        if (volume < 0) {
            volume = 3;
            try {
                RecordStoreHelper.open("setting");
                if (RecordStoreHelper.store.getNumRecords() > 0) {
                    DataInputStream in = RecordStoreHelper.openRecordStream(1);
                    volume = in.readUnsignedByte();
                    in.close();
                }
            } catch (Exception e) {
                volume = 3;
            }
        }
        return volume;
    }

    public static void setVolume(byte v, boolean apply) {
        volume = v;
        if (apply) {
            MusicPlayer.setLevel(v * 20);
        }
    }

    public static void saveSettings() {
        RecordStoreHelper.open("setting");
        RecordStoreHelper.saveRecord(new byte[] {(byte) getVolume()}, 1);
    }
}
