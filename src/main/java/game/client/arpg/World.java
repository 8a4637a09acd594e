package game.client.arpg;

import dp.client.Animation;
import dp.client.CommandListener;
import dp.client.Game;
import dp.client.Screen;
import dp.client.arpg.browerPanel.BrowerNotice;
import dp.client.arpg.role.Effect;
import dp.client.arpg.role.PlayerRole;
import dp.client.arpg.role.RoleMonster;
import dp.client.gui.Command;
import dp.client.util.RecordStoreHelper;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.util.Calendar;
import java.util.Hashtable;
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
    // the ending: its wrapped lines and how far they have scrolled up
    private static Vector endingLines;
    private static int endingY;
    private static final String endingText = "Chúc mừng!\n\nQuái vật đã bị đánh bại, ngôi làng được bình yên.\n\nCảm ơn bạn đã chơi!\n\nHẾT";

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
    // released effects; line effects {color, edge, x1, y1, x2, y2, width, ticks left};
    // respawns {dead actor, due time}; the key code of this tick (GameScreen.onKey); the death box
    static Vector effects = new Vector();
    static Vector lines = new Vector();
    static Vector respawns = new Vector();
    static int key;
    static Command deathBox;
    static final long RESPAWN_MS = 3000;
    static final int CHASE_CELLS = 12;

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
        if (toRow != fromRow) {
            return (byte) (toRow < fromRow ? 0 : 1);
        }
        return (byte) (toCol < fromCol ? 2 : 3);
    }

    // The larger of the two distances decides; a tie is horizontal.
    public static byte getDirectionTo(Actor from, Actor to) {
        int dx = to.col - from.col;
        int dy = to.row - from.row;
        if (Math.abs(dx) >= Math.abs(dy)) {
            return (byte) (dx < 0 ? 2 : 3);
        }
        return (byte) (dy < 0 ? 0 : 1);
    }

    // One template per sprite type, kept in spriteCache: every slot "r<type>_<2k>" the set holds,
    // each followed by its mirror image, so all actors of the type share complete frames.
    public static Actor findTemplate(int type) {
        if (spriteCache == null) {
            spriteCache = new Object[128];
        }
        if (spriteCache[type] == null) {
            Actor t = new Actor() {
                public void setPosition(byte col, byte row) {
                }

                public void update(int keys) {
                }
            };
            t.type = (byte) type;
            t.frameCount = Actor.countFrames(type);
            t.frames = new Animation[14];
            t.frameTable = new Hashtable();
            keyBuilder.setLength(0);
            Animation.load(keyBuilder.append("r").append(type).toString(), t.frameTable);
            for (int i = 0; i < t.frames.length; i += 2) {
                keyBuilder.setLength(0);
                t.frames[i] = (Animation) t.frameTable.get(keyBuilder.append("r").append(type).append("_").append(i).toString());
                t.frames[i + 1] = Animation.split(t.frames[i], 2);
            }
            spriteCache[type] = t;
        }
        return (Actor) spriteCache[type];
    }

    // An item lying within cols - 1 columns and rows - 1 rows of the cell.
    public static Actor findActor(int col, int row, int cols, int rows) {
        for (int i = 0; i < drops.size(); i++) {
            Actor a = (Actor) drops.elementAt(i);
            if (a.kind == 5 && Math.abs(a.col - col) < cols && Math.abs(a.row - row) < rows) {
                return a;
            }
        }
        return null;
    }

    public static void addRole(PlayerRole p) {
        player = p;
        unlink(p);
        link(p);
    }

    public static void removeActor(Actor a) {
        unlink(a);
        actors.removeElement(a);
        drops.removeElement(a);
    }

    // A dead monster comes back at its spawn cell after RESPAWN_MS, one respawn used.
    public static void queueRespawn(Actor a) {
        if (a.respawnLimit > 0) {
            a.respawnLimit--;
        }
        respawns.addElement(new Object[] {a, new Long(System.currentTimeMillis() + RESPAWN_MS)});
    }

    // An aggressive idle actor's next step: toward a free cell beside a hero within CHASE_CELLS,
    // otherwise now and then one step in a random direction.
    public static void queueAction(Actor a) {
        if (player == null || !a.queueA.isEmpty() || Combat.isBusy()) {
            return;
        }
        if (Math.abs(player.col - a.col) <= CHASE_CELLS && Math.abs(player.row - a.row) <= CHASE_CELLS) {
            Vector best = null;
            for (int dir = 0; dir < 4; dir++) {
                int col = player.col + Actor.stepX[dir];
                int row = player.row + Actor.stepY[dir];
                Vector path = col == a.col && row == a.row ? null : GameMap.findPath(a.col, a.row, col, row, true);
                if (path != null && path.size() > 1 && (best == null || path.size() < best.size())) {
                    best = path;
                }
            }
            if (best != null) {
                byte[] step = (byte[]) best.elementAt(1);
                Actor.stepToward(a.aiType, stepDirection(a.col, a.row, step[0], step[1]), false, false, a.queueA);
                return;
            }
        }
        int dir = Math.abs(random.nextInt()) % 64;
        if (dir < 4 && canMove(a.col, a.row, dir, false, false)) {
            Actor.stepToward(a.aiType, (byte) dir, false, false, a.queueA);
        }
    }

    public static void addEffect(Effect e) {
        if (e != null && !effects.contains(e)) {
            effects.addElement(e);
        }
    }

    // A screen-space line that lives count + 2 ticks and thins out.
    public static void addLineEffect(int color, int edgeColor, int x1, int y1, int x2, int y2, int width, int count) {
        lines.addElement(new int[] {color, edgeColor, x1, y1, x2, y2, width, count + 2});
    }

    public static void onHit(Actor target, boolean b) {
        if (World.target != target) {
            target.lostHpWidth = barWidth(target);
        }
        World.target = target;
        targetTime = System.currentTimeMillis();
        if (portraits != null && target.iconIndex >= 0 && target.iconIndex < portraits.length && portraits[target.iconIndex] == null) {
            keyBuilder.setLength(0);
            keyBuilder.append(TextResources.faceFolder).append(target.iconIndex < 10 ? "0" : "").append(target.iconIndex);
            portraits[target.iconIndex] = Game.loadImage(keyBuilder.append(TextResources.binExtension).toString());
        }
        // the counter shows from the second hit of a chain on; drawCombo hides it 2 s after the last
        GameScreen.comboShown = GameScreen.registerCombo();
    }

    // The next cell in dir: inside the grid, on a walkable tile, and holding no actor but kinds 5 and 6.
    public static boolean canMove(int col, int row, int dir, boolean a, boolean b) {
        return tiles != null && GameMap.isFree(col + Actor.stepX[dir], row + Actor.stepY[dir]);
    }

    // The idle slot for a direction: 2 faces left (mirrored), 3 right, 0 and 1 keep the facing.
    public static int animationFor(int dir) {
        return dir == 2 ? 1 : dir == 3 || player == null ? 0 : player.facing;
    }

    /*
     * The item bar (keys 1, 3, 7 give pages 2, 1, 3): uses one item of the slot drawn at that
     * key's place (GameScreen.drawHud shows items[7..9]): an HP potion, an MP potion or a summon
     * scroll, one helper at a time (tips[2]). The bar then greys for ITEM_TICKS ticks.
     */
    public static void openPanel(int page) {
        int slot = page == 2 ? 0 : page == 1 ? 1 : 2;
        if (itemCooldown > 0 || items[7 + slot] <= 0) {
            return;
        }
        if (slot == 0) {
            player.hp = Math.min(player.getMaxHp(), player.hp + POTION_HP);
            player.showTip((byte) 4, POTION_HP, null, -1);
        } else if (slot == 1) {
            player.sp = Math.min(player.getMaxMp(), player.sp + POTION_SP);
            player.showTip((byte) 5, POTION_SP, null, -1);
        } else if (!Spawner.summon()) {
            BrowerNotice.addMessage(TextResources.tips[2]);
            return;
        }
        items[7 + slot]--;
        itemCooldown = ITEM_TICKS;
        refreshHud();
    }

    static final int POTION_HP = 200;
    static final int POTION_SP = 60;
    static final int ITEM_TICKS = 50;

    // One tick of the item bar's cooldown (updatePlayer).
    static void coolItems() {
        if (itemCooldown > 0) {
            itemCooldown--;
        }
    }

    public static void refreshHud() {
        if (player != null) {
            hpBarWidth = 105 * Math.max(player.hp, 0) / Math.max(player.getMaxHp(), 1);
            mpBarWidth = 105 * Math.max(player.sp, 0) / Math.max(player.getMaxMp(), 1);
        }
    }

    // The hero fell: a message box, then the last save (saveSlot) again, or the title without one.
    public static void gameOver() {
        if (deathBox != null) {
            return;
        }
        deathBox = new Command(TextResources.deathReloadMessage, null, (byte) 0, (byte) -1, (byte) 0, 0, 0);
        deathBox.listener = new CommandListener() {
            public void handleDialogClosed(Screen s) {
                Game.instance.closeDialog(false);
                deathBox = null;
                String[][] saves = loadSaveSummaries();
                if (saveSlot >= 0 && saves[saveSlot] != null) {
                    GameScreen.instance.restartStage(saveSlot);
                } else {
                    Game.instance.closeAll();
                    Game.instance.setCurrent(new TitleScreen());
                    Game.instance.releaseScreen();
                }
            }

            public void handleClose(Screen s) {
            }

            public void onSelect(Screen s) {
                handleDialogClosed(s);
            }

            public boolean forwardPointer(Screen s, int x, int y) {
                s.onPointer(x, y);
                return false;
            }
        };
        Game.instance.showDialog(deathBox, false);
    }

    // A fresh session: no hero, empty lists, nothing earned, achievements locked.
    public static void resetState() {
        player = null;
        clearEnemies();
        effects.removeAllElements();
        lines.removeAllElements();
        points = new int[4];
        items = new int[10];
        for (int i = 0; i < achievements.length; i++) {
            achievements[i] = -1;
        }
        for (int i = 0; i < stateValues.length; i++) {
            stateValues[i] = 0;
        }
        cameraY = 0;
        deathBox = null;
    }

    public static void resetFlags() {
        stageChange = false;
        transitionBlocked = false;
        autoMode = false;
        overlayVisible = false;
        dialogOpen = false;
        storyOpen = false;
        menuOpen = false;
        ending = false;
        endingDone = false;
        showPopup = false;
        tipVisible = false;
        popupData = null;
    }

    // Before the actors of a stage are made: no actor, item or effect of the last stage is left,
    // and the item table (monster loot) is loaded.
    public static void initRoles() {
        if (ItemData.count() == 0) {
            ItemData.loadAll();
        }
        clearEnemies();
        effects.removeAllElements();
        lines.removeAllElements();
    }

    // Per-stage values, after the game images are loaded.
    public static void initStage() {
        cameraY = 0;
        target = null;
        refreshHud();
    }

    // The stage is built: the camera finds the hero, and the loading screen may end.
    public static void start(boolean newGame) {
        deathBox = null;
        refreshHud();
        scroll(0);
        GameMap.loader = null;
    }

    public static void releaseAll() {
        effects.removeAllElements();
        lines.removeAllElements();
        respawns.removeAllElements();
        target = null;
        spriteCache = null;
    }

    // Takes every actor but the hero and every item out of the world.
    public static void clearEnemies() {
        for (int i = actors.size() - 1; i >= 0; i--) {
            unlink((Actor) actors.elementAt(i));
        }
        for (int i = drops.size() - 1; i >= 0; i--) {
            unlink((Actor) drops.elementAt(i));
        }
        actors.removeAllElements();
        drops.removeAllElements();
        respawns.removeAllElements();
        target = null;
    }

    public static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    public static void updatePlayer() {
        if (player != null && deathBox == null) {
            player.update(key);
        }
        coolItems();
        refreshHud();
    }

    // Every actor's tick; the role classes hold their own AI while Combat is busy.
    public static void updateEnemies() {
        for (int i = actors.size() - 1; i >= 0; i--) {
            if (i < actors.size()) {
                ((Actor) actors.elementAt(i)).update(0);
            }
        }
    }

    // Each effect's tick until it reports its end; line effects count down.
    public static void updateEffects() {
        for (int i = effects.size() - 1; i >= 0; i--) {
            if (i < effects.size() && ((Effect) effects.elementAt(i)).update()) {
                effects.removeElement(effects.elementAt(i));
            }
        }
        for (int i = lines.size() - 1; i >= 0; i--) {
            if (--((int[]) lines.elementAt(i))[7] <= 0) {
                lines.removeElementAt(i);
            }
        }
    }

    // The items lying on the map.
    public static void updateProjectiles() {
        for (int i = drops.size() - 1; i >= 0; i--) {
            if (i < drops.size()) {
                ((Actor) drops.elementAt(i)).update(0);
            }
        }
    }

    // Respawns that are due (held while their cell is taken), and the enemy bar of the HUD.
    public static void updateRespawns() {
        long now = System.currentTimeMillis();
        for (int i = respawns.size() - 1; i >= 0; i--) {
            Object[] r = (Object[]) respawns.elementAt(i);
            Actor dead = (Actor) r[0];
            for (int s = 0; GameMap.spawns != null && s < GameMap.spawns.length; s++) {
                byte[] spawn = GameMap.spawns[s];
                if (spawn[1] == dead.id && spawn[0] != 0 && now >= ((Long) r[1]).longValue() && GameMap.isFree(spawn[3], spawn[4])) {
                    respawns.removeElementAt(i);
                    if (RoleMonster.cache == null) {
                        RoleMonster.initCache();
                        GameMap.spawn(s, dead.respawnLimit);
                        RoleMonster.releaseCache();
                    } else {
                        GameMap.spawn(s, dead.respawnLimit);
                    }
                    break;
                }
            }
        }
        if (target != null) {
            target.hpWidth = barWidth(target);
            if (target.lostHpWidth > target.hpWidth) {
                target.lostHpWidth -= Math.max(1, target.lostHpWidth - target.hpWidth >> 2);
            } else {
                target.lostHpWidth = target.hpWidth;
            }
        }
    }

    // Inner width of the HUD enemy bar (GameScreen.drawHud: screen width - 96, less its border) for the hp left.
    private static int barWidth(Actor a) {
        return (screenWidth - 98) * Math.max(a.hp, 0) / Math.max(a.maxHp, 1);
    }

    public static void autoStep() {
    }

    // The camera follows the hero vertically, kept inside the map; a busy script moves it itself.
    public static void scroll(int speed) {
        if (player != null && !Combat.isBusy()) {
            cameraY = Math.max(0, Math.min(player.py - (screenHeight >> 1), GameMap.height * 24 - screenHeight));
        }
    }

    // Scrolls the ending text up by speed pixels; once it has gone by, a box leads back to the title.
    public static void updateEnding(int speed) {
        if (endingDone) {
            return;
        }
        if (endingLines == null) {
            endingLines = new Vector();
            Game.wrapText(endingLines, endingText, screenWidth - 20);
            endingY = 0;
        }
        endingY += speed;
        if (endingY > screenHeight + endingLines.size() * (Game.fontHeight + 4)) {
            endingDone = true;
            endingLines = null;
            Command box = new Command(TextResources.returnToMenuPrompt, null, (byte) 0, (byte) -1, (byte) 0, 0, 0);
            box.listener = GameScreen.instance;
            Game.instance.showDialog(box, false);
        }
    }

    // Actors, items and the hero from the top row down, then effects, line effects and floating texts.
    public static void drawRoles(Graphics g) {
        Actor[] list = new Actor[actors.size() + drops.size() + 1];
        int n = 0;
        for (int i = 0; i < actors.size() + drops.size(); i++) {
            Actor a = (Actor) (i < actors.size() ? actors.elementAt(i) : drops.elementAt(i - actors.size()));
            if (a.visible) {
                list[n++] = a;
            }
        }
        if (player != null) {
            list[n++] = player;
        }
        for (int i = 1; i < n; i++) {
            Actor a = list[i];
            int j = i;
            for (; j > 0 && list[j - 1].py > a.py; j--) {
                list[j] = list[j - 1];
            }
            list[j] = a;
        }
        for (int i = 0; i < n; i++) {
            Actor a = list[i];
            g.setClip(0, 0, screenWidth, screenHeight);
            if (a.attached != null) {
                a.attached.update(a.attachMs);
                a.attached.drawFrame(a.attached.currentFrame, a.px + a.attachX, a.py + a.attachY - cameraY, g);
            }
            if (a.animation != null) {
                a.animation.drawFrame(a.frame, a.px, a.py - cameraY, g);
            } else if (a.kind == 5 && GameImages.itemFrames != null && a.type >= 0 && a.type < GameImages.itemFrames.length
                    && GameImages.itemFrames[a.type] != null) {
                g.drawImage(GameImages.itemFrames[a.type], a.px, a.py + 6 - cameraY, Graphics.HCENTER | Graphics.VCENTER);
            }
        }
        for (int i = 0; i < effects.size(); i++) {
            g.setClip(0, 0, screenWidth, screenHeight);
            ((Effect) effects.elementAt(i)).draw(g);
        }
        g.setClip(0, 0, screenWidth, screenHeight);
        for (int i = 0; i < lines.size(); i++) {
            int[] l = (int[]) lines.elementAt(i);
            int w = Math.max(1, l[6] * l[7] / (l[7] + 2));
            for (int k = -w / 2; k <= w / 2; k++) {
                g.setColor(k == -w / 2 || k == w / 2 ? l[1] : l[0]);
                g.drawLine(l[2], l[3] + k, l[4], l[5] + k);
            }
        }
        for (int i = 0; i < n; i++) {
            drawTexts(list[i], g);
        }
        g.setClip(0, 0, screenWidth, screenHeight);
    }

    // An actor's floating texts, stacked above its head; finished ones are dropped.
    private static void drawTexts(Actor a, Graphics g) {
        Vector texts = a.texts;
        for (int i = texts == null ? -1 : texts.size() - 1; i >= 0; i--) {
            FloatingText t = (FloatingText) texts.elementAt(i);
            g.setClip(0, 0, screenWidth, screenHeight);
            if (t.draw(g, a.px, a.py - cameraY - 40 - (t.timer >> 1) - i * 12, Graphics.HCENTER | Graphics.TOP)) {
                texts.removeElementAt(i);
            }
        }
    }

    // The script's picture (playCG) full screen, or the view under a zoom, centre doubled in size.
    public static void drawOverlay(Graphics g) {
        g.setClip(0, 0, screenWidth, screenHeight);
        if (Combat.picture != null) {
            g.setColor(0);
            g.fillRect(0, 0, screenWidth, screenHeight);
            g.drawImage(Combat.picture, screenWidth >> 1, screenHeight >> 1, Graphics.HCENTER | Graphics.VCENTER);
        } else if (Combat.effect == Combat.ZOOM) {
            Image view = Image.createImage(screenWidth, screenHeight);
            GameMap.draw(view.getGraphics());
            drawRoles(view.getGraphics());
            int w = screenWidth >> 1;
            int h = screenHeight >> 1;
            int[] half = new int[w * h];
            view.getRGB(half, 0, w, w >> 1, h >> 1, w, h);
            int[] line = new int[screenWidth];
            for (int y = 0; y < screenHeight; y++) {
                for (int x = 0; x < screenWidth; x++) {
                    line[x] = half[(y >> 1) * w + (x >> 1)];
                }
                g.drawRGB(line, 0, screenWidth, 0, y, screenWidth, 1, false);
            }
        }
    }

    // A talk: a box at the bottom with the speaker's portrait, name and text.
    public static void drawDialog(Graphics g) {
        Image face = null;
        if (Combat.face > 0 && portraits != null && Combat.face < portraits.length) {
            if (portraits[Combat.face] == null) {
                portraits[Combat.face] = Game.loadImage(TextResources.faceFolder + (Combat.face < 10 ? "0" : "") + Combat.face
                        + TextResources.binExtension);
            }
            face = portraits[Combat.face];
        }
        int x = face != null ? face.getWidth() + 12 : 10;
        int h = Game.fontHeight * 4 + 12;
        int y = screenHeight - h - 24;
        drawBox(g, y, h);
        if (face != null) {
            g.drawImage(face, 8, y + 6, Graphics.TOP | Graphics.LEFT);
        }
        Game.drawText(Combat.speaker, x, y + 4, 0xffff00, 0, Graphics.TOP | Graphics.LEFT, g);
        drawLines(g, Combat.text, x, y + 4 + Game.fontHeight, screenWidth - x - 8, Graphics.LEFT);
    }

    // Story text: a band across the middle of the screen.
    public static void drawStory(Graphics g) {
        int h = Game.fontHeight * 3 + 16;
        int y = screenHeight - h >> 1;
        drawBox(g, y, h);
        drawLines(g, Combat.text, screenWidth >> 1, y + 8, screenWidth - 24, Graphics.HCENTER);
    }

    private static void drawBox(Graphics g, int y, int h) {
        g.setClip(0, 0, screenWidth, screenHeight);
        g.setColor(0x202838);
        g.fillRect(4, y, screenWidth - 8, h);
        g.setColor(0xc0c8d8);
        g.drawRect(4, y, screenWidth - 9, h - 1);
    }

    private static void drawLines(Graphics g, String text, int x, int y, int width, int anchor) {
        Vector wrapped = new Vector();
        Game.wrapText(wrapped, text, width);
        for (int i = 0; i < wrapped.size(); i++, y += Game.fontHeight) {
            Game.drawText((String) wrapped.elementAt(i), x, y, 0xffffff, 0, anchor | Graphics.TOP, g);
        }
    }

    public static void drawMenu(Graphics g) {
    }

    public static void drawEnding(Graphics g) {
        g.setClip(0, 0, screenWidth, screenHeight);
        g.setColor(0);
        g.fillRect(0, 0, screenWidth, screenHeight);
        int y = screenHeight - endingY;
        for (int i = 0; endingLines != null && i < endingLines.size(); i++, y += Game.fontHeight + 4) {
            Game.drawText((String) endingLines.elementAt(i), screenWidth >> 1, y, 0xffffff, 0, Graphics.HCENTER | Graphics.TOP, g);
        }
        // the notice of an achievement the last stage's clear unlocked shows over the ending
        if (BrowerNotice.hasMessages()) {
            BrowerNotice.drawMessages(g);
        }
    }

    public static void drawPopup(Graphics g) {
    }

    public static void drawTip(Graphics g) {
    }

    // Digits 0-9 then '/' and 'x' (when the strip has 12 glyphs); other characters are skipped.
    // Each glyph sets the clip to its own cell and draws the strip shifted under it, so a number
    // shows whatever the caller's clip; that clip is restored afterwards.
    public static void drawNumber(String text, Image glyphs, int x, int y, int glyphW, int glyphH, int anchor, Graphics g) {
        if (text == null || glyphs == null) {
            return;
        }
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipW = g.getClipWidth();
        int clipH = g.getClipHeight();
        int count = glyphs.getWidth() / glyphW;
        int h = Math.min(glyphH, glyphs.getHeight());
        int w = text.length() * glyphW;
        x -= (anchor & Graphics.HCENTER) != 0 ? w >> 1 : (anchor & Graphics.RIGHT) != 0 ? w : 0;
        y -= (anchor & Graphics.VCENTER) != 0 ? h >> 1 : (anchor & Graphics.BOTTOM) != 0 ? h : 0;
        for (int i = 0; i < text.length(); i++, x += glyphW) {
            char c = text.charAt(i);
            int index = c >= '0' && c <= '9' ? c - '0' : c == '/' ? 10 : c == 'x' && count >= 12 ? 11 : -1;
            if (index >= 0 && index < count) {
                g.setClip(x, y, glyphW, h);
                g.drawImage(glyphs, x - index * glyphW, y, Graphics.TOP | Graphics.LEFT);
            }
        }
        g.setClip(clipX, clipY, clipW, clipH);
    }

    public static Image transformImage(Image src, int t) {
        return src == null ? null : Image.createImage(src, 0, 0, src.getWidth(), src.getHeight(), t);
    }

    // Saves: store "save", records 1-3 are slots 0-2; {0} marks an empty slot.
    public static void loadSave(int slot) {
        try {
            RecordStoreHelper.openAndFill("save", 3, null);
            DataInputStream in = RecordStoreHelper.openRecordStream(slot + 1);
            in.readByte();
            // the summary's second line is the map name, which the skipped stage opening would set
            in.readUTF();
            noticeText = in.readUTF();
            in.readUTF();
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
            saveSlot = (byte) slot;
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
