/*
 * Runs the in-game screen of an action RPG. It loads a stage, ticks the world each frame, draws
 * the map, roles and HUD, and routes closed dialogs to save, quest, achievement and menu handling.
 * Maps, roles and scripts load on the calling thread, while a worker thread running run() draws a
 * mini map and repaints until GameMap, Combat and GameImages report loading finished. The worker
 * then clears the loading flag, so drawPanel switches from the loading screen to gameplay. init,
 * resetStage and restartStage follow the same load sequence and raise loadProgress in steps that
 * the loading screen draws as a bar. skillStates and cooldownStart hold seven slots, four skill
 * slots followed by three item slots, which onKey returns to ready and drawHud shades while they
 * cool.
 */
package game.client.arpg;

import dp.client.Animation;
import dp.client.CommandListener;
import dp.client.Game;
import dp.client.Screen;
import dp.client.arpg.browerPanel.BrowerNotice;
import dp.client.arpg.browerPanel.GridPanel;
import dp.client.arpg.listItem.ListItem;
import dp.client.arpg.role.PlayerRole;
import dp.client.arpg.role.RoleMonster;
import dp.client.arpg.tabbedPanel.TabbedPanel;
import dp.client.gui.Command;
import dp.client.gui.ListDialog;
import dp.client.util.StringTable;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Acts as its own CommandListener for the dialogs it opens, and as the Runnable body of the loader
 * thread.
 */
public final class GameScreen extends Screen implements CommandListener, Runnable {
    /**
     * Menu panel created fresh each time the game screen itself is confirmed outside browse mode
     * and the ending.
     */
    public TabbedPanel tabPanel;
    /**
     * Slot state meaning cooling down; it keeps its default of zero, so freshly allocated
     * skillStates entries start out as cooling.
     */
    public static byte stateCooling;


    /**
     * Set by the constructor and cleared by release, giving other code access to the live screen.
     */
    public static GameScreen instance;
    public static String[] labels;
    /**
     * When set, the next onKey tick closes all screens and opens the title screen.
     */
    boolean showPending;


    /**
     * The three save-flow dialogs; handleDialogClosed and handleClose compare the closed screen
     * against these by identity to pick the next step.
     */
    Command listTrigger;
    Command listDialog;
    Command confirmDialog;


    /**
     * Per-slot state: index 0 to 3 for the player's four skill slots and 4 to 6 for the three item
     * slots, each holding stateReady or stateCooling.
     */
    public byte[] skillStates;

    /**
     * Time in milliseconds when each slot in skillStates entered cooling, measured against
     * System.currentTimeMillis by onKey and drawHud.
     */
    public long[] cooldownStart;



    static {
        String[] labels = new String[3];
        labels[0] = "\u65e0";
        labels[1] = "\u65e0";
        labels[2] = "\u65e0";

    }

    /**
     * Width in pixels of the loading bar; the steps are 10, a quarter of the screen, three
     * quarters, then the full width once run sees loading finished, so on a 240 pixel screen they
     * are 10, 60, 180 and 240.
     */
    int loadProgress;
    /**
     * Wrapped lines of one random tip, filled by buildMap and nulled by clearMap.
     */
    String[] tipLines;
    /**
     * Mini map that buildMap draws at 24 pixels per tile; mapX and mapY place it on the loading
     * screen.
     */
    Image mapImage;
    int mapX;
    int mapY;
    /**
     * Flag that resetStage passes to GameMap.load.
     */
    boolean bossStage;
    /**
     * While true, drawPanel draws only the loading screen; every load sets it, and clearMap clears
     * it at the end of run.
     */
    boolean loading;
    /**
     * Loader thread started after each GameMap.load call; clearMap drops the reference when
     * loading is done.
     */
    static Thread worker;
    /**
     * True while buildMap renders the mini map on the worker thread.
     */
    public static boolean buildingMap;

    /**
     * Slot state meaning usable; it is 1, so it differs from the zero default of stateCooling.
     */
    public static byte stateReady = 1;


    /**
     * Per skill slot flag, set to 1 in drawHud when the slot is drawn shaded for low mana or
     * cooldown and reset to 0 before each check.
     */
    byte[] cooldownFlags = new byte[4];

    /**
     * Last time hasElapsed returned true.
     */
    long lastTickTime;

    /**
     * Combo state shared by registerCombo and drawCombo: the hits in the current chain, the best
     * chain, the time of the last hit, the digits to draw and the shake animation step.
     */
    static int comboCount;
    static int maxCombo;
    static long lastHitTime;
    /**
     * drawCombo draws nothing while this is false, and clears it two seconds after the last hit.
     */
    static boolean comboShown;
    static String comboText;
    static boolean comboAnimating;
    static int comboFrame;
    /**
     * Pixel offsets for the three shake frames after a hit, added to the hit image's y and the
     * number's x; comboFrame indexes it, so its length sets the animation length.
     */
    static int shakeOffsets[] = {-4, 4, 0};
    /**
     * Status line drawn at the bottom right of the loading screen; each load step replaces it.
     */
    String overlayText;
    /**
     * Turns on the screen-edge flash drawn at the end of drawHud; drawFlash clears it after its
     * run of frames.
     */
    static boolean flashing;
    byte flashFrame = 0;





    /**
     * Soft keys 3 and 2 are the same pair that init, run and resetStage restore after loading.
     */
    public GameScreen() {
        super.setSoftKeys((byte) 3, (byte) 2);
        instance = this;
        setFullScreen(true);
    }

    /**
     * Loads a new game from the mainrole row of /game.dat when World.saveSlot is -1, or otherwise
     * the saved game in that slot. It then loads skills, images, stage objects and the stage
     * script before starting the world, passing whether this was a new game.
     */
    public void init() {
        loading = true;
        listener = this;
        World.resetState();
        World.resetFlags();
        // These flags keep run polling, and so keep the loading screen up, until the image and
        // script loaders clear them.
        GameImages.loadPending = true;
        Combat.loading = true;
        byte slot = World.saveSlot;
        boolean newGame = false;
        if (slot == -1) {
            try {
                StringTable data = new StringTable("/game.dat");
                // Columns of the mainrole row: 0 is the name, 1 the stage, 2 and 3 the tile column
                // and row, 4 the facing, and 5 and 6 the arguments to Progress.setStart.
                String key = "mainrole";
                TextResources.horizontalText = data.getString(key, 0);
                World.stage = Integer.parseInt(data.getString(key, 1));
                byte tileX = Byte.parseByte(data.getString(key, 2));
                byte tileY = Byte.parseByte(data.getString(key, 3));
                byte facing = Byte.parseByte(data.getString(key, 4));
                Progress.setStart(Byte.parseByte(data.getString(key, 5)), Byte.parseByte(data.getString(key, 6)));
                // The table is emptied and dropped before the map loads, so its memory can be
                // collected.
                data.table.clear();
                data.table = null;
                System.gc();
                GameMap.setup((byte) 100, (byte) 4, true, (byte) 1, (byte) -1, (byte) 11);
                overlayText = null;
                overlayText = TextResources.loadMapText;
                this.loadProgress = 10;
                GameMap.load(World.stage, true);
                overlayText = null;
                overlayText = TextResources.loadRoleText;
                this.loadProgress = World.screenWidth >> 2;
                World.initRoles();
                createPlayer(tileX, tileY, facing, TextResources.horizontalText);
                newGame = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // The saved player's column, row and action become the position and facing for
            // createPlayer, which reuses that player object because World.player is already set.
            World.loadSave((int) World.saveSlot);
            overlayText = null;
            overlayText = TextResources.loadMapText;
            this.loadProgress = 10;
            GameMap.load(World.stage, true);
            overlayText = null;
            overlayText = TextResources.loadRoleText;
            this.loadProgress = World.screenWidth >> 2;
            World.initRoles();
            createPlayer((byte) World.player.col, (byte) World.player.row, (byte) World.player.action, TextResources.horizontalText);
            Progress.restore(true);
            newGame = false;
        }
        // The worker starts only after GameMap.load, so buildMap reads the loaded map's columns,
        // rows and tiles for the mini map.
        worker = new Thread(this);
        worker.start();
        // Portrait table indexed by a target's iconIndex in drawHud.
        World.portraits = new Image[41];
        Skill.loadSkills();
        GameImages.loadGameImages();
        World.initStage();
        GameMap.spawnObjects();
        GameMap.placePlayer(World.player);
        overlayText = null;
        overlayText = TextResources.loadScriptText;
        this.loadProgress = World.screenWidth - (World.screenWidth >> 2);
        Combat.setMode((byte) 0);
        Combat.loadScript(TextResources.mapFolder + World.stage + TextResources.iExtension);
        Combat.setState((byte) 0);

        // Only the four skill slots start ready. The three item slots keep the zero default, which
        // is stateCooling; onKey turns them ready on the first tick, because their zero
        // cooldownStart lies far in the past, provided the player holds that item.
        this.skillStates = new byte[7];
        this.skillStates[0] = stateReady;
        this.skillStates[1] = stateReady;
        this.skillStates[2] = stateReady;
        this.skillStates[3] = stateReady;
        this.cooldownStart = new long[7];
        World.showPopup = false;
        World.popupData = null;
        panelMode = 0;

        super.setSoftKeys((byte) 3, (byte) 2);
        // Cached monster data is released before World.start runs the stage.
        RoleMonster.releaseCache();
        System.gc();
        World.start(newGame);
    }

    /**
     * Builds a level 1 player only when none exists, then teaches skills 40, 45, 50 and 55, sets
     * the facing and tile position, and adds the player to the world's roles; on a reload the
     * existing player keeps its stats.
     */
    private static void createPlayer(byte x, byte y, byte facing, String name) {
        if (World.player == null) {
            byte[] stats = buildStatArray(0, 1);

            World.player = new PlayerRole((byte) 0, name, (byte) 0, stats);
        }

        World.player.learnSkill((byte) 40);

        World.player.learnSkill((byte) 45);

        World.player.learnSkill((byte) 50);

        World.player.learnSkill((byte) 55);

        World.player.changeAction(facing);

        World.player.setPosition(x, y);

        World.addRole(World.player);
        System.gc();
    }

    /**
     * Returns six bytes: the level, three stats that grow by one per level above 1, a fourth that
     * grows by one per five levels, and a last byte set to 1 only at level 1. For rank 0 at level
     * 6, stats[1] is baseStats[0][0] + 5 and stats[4] is baseStats[0][3] + 1; sums above 127 wrap
     * when cast to byte.
     */
    private static byte[] buildStatArray(int rank, int level) {


        byte[] stats = new byte[6];

        String levelText = level + "";

        stats[0] = (byte) level;
        stats[1] = (byte) (Actor.baseStats[rank][0] + stats[0] - 1);
        stats[2] = (byte) (Actor.baseStats[rank][1] + stats[0] - 1);
        stats[3] = (byte) (Actor.baseStats[rank][2] + stats[0] - 1);
        stats[4] = (byte) (Actor.baseStats[rank][3] + stats[0] / 5);
        if (stats[0] == 1)
            stats[5] = 1;
        return stats;
    }

    /**
     * Dispatches on which dialog closed with a confirm, comparing by identity. The save trigger
     * opens the slot list, and the slot list saves or asks to overwrite. The overwrite prompt
     * saves, and the quest dialog claims its reward. The game screen itself opens the menu or
     * leaves browse mode, and event and other dialogs unlock achievements or end the game.
     */
    public void handleDialogClosed(Screen screen) {
        if (screen == this.listTrigger) {
            // Each null summary is an empty slot; its slotIndices entry stays -1, so picking it
            // later saves without asking to overwrite.
            String[][] saves = World.loadSaveSummaries();
            ListItem[] items = new ListItem[saves.length];

            this.slotIndices = null;
            this.slotIndices = new int[3];
            this.slotIndices[0] = -1;
            this.slotIndices[1] = -1;
            this.slotIndices[2] = -1;

            for (int i = 0; i < saves.length; i++) {
                if (saves[i] != null) {
                    items[i] = new ListItem(saves[i], i);
                    this.slotIndices[i] = i;
                } else
                    items[i] = new ListItem(null, i);
            }

            ListDialog dlg = new ListDialog(0, 0, World.screenWidth, World.screenHeight,
                    (byte) 0);
            dlg.setSoftKeys((byte) 0, (byte) 1);
            dlg.setTitle(TextResources.saveGameTitle);
            dlg.setItems(items);
            dlg.setWrapAround(false);
            // The trigger dialog is closed before the list is shown, so the list replaces it
            // instead of stacking on it.
            Game.instance.closeDialog(false);
            this.listDialog = new Command(dlg);
            this.listDialog.listener = this;
            Game.instance.showDialog(this.listDialog, false);
        } else if (screen == this.listDialog) {
            int item;
            // An index of -1 means no slot was picked, and no save is written.
            if ((item = this.listDialog.getSelectedIndex()) != -1) {
                // An occupied slot defers the save to the overwrite prompt and returns without
                // closing the list.
                if (this.slotIndices[item] != -1) {
                    this.confirmDialog = new Command(
                            TextResources.overwritePrompt, null, (byte) 0,
                            (byte) 1, (byte) 0, World.screenWidth, World.screenHeight);
                    this.confirmDialog.listener = this;
                    Game.instance
                            .showDialog(this.confirmDialog, false);
                    return;
                }
                World.saveGame(item);
            }

            Game.instance.closeDialog(false);
            Command cmd = new Command(TextResources.saveCompleteText,
                    null, (byte) 0, (byte) -1, (byte) 0, World.screenWidth, World.screenHeight);

            cmd.listener = this;
            Game.instance.showDialog(cmd, false);
        } else if (screen == this.confirmDialog) {
            // The list dialog is still open beneath the prompt, so its selection names the slot;
            // the two closeDialog calls then remove the prompt and the list.
            int item = this.listDialog.getSelectedIndex();
            World.saveGame(item);
            Game.instance.closeDialog(false);

            Game.instance.closeDialog(false);
            Command cmd = new Command(TextResources.saveCompleteText,
                    null, (byte) 0, (byte) -1, (byte) 0, World.screenWidth, World.screenHeight);

            cmd.listener = this;
            Game.instance.showDialog(cmd, false);
        } else if (screen == World.questDialog) {
            // Only isConfirmed decides whether the reward is claimed; the selected index is not
            // used.
            World.questDialog.getSelectedIndex();
            if (World.questDialog.isConfirmed()) {
                Progress.claimReward();
                Game.instance.closeDialog(false);
                return;
            }
        } else {
            if (screen == this) {
                // While combat is busy, confirming on the game screen does nothing.
                if (!Combat.isBusy()) {
                    // In browse mode the confirm leaves the grid panel and frees it; pending keys
                    // are cleared so the same press does not reach the game.
                    if (browsing) {
                        browsing = false;
                        this.browsePanel.release();
                        this.browsePanel = null;
                        Game.clearKeys();
                        return;
                    }

                    if (!World.ending) {

                        tabPanel = new TabbedPanel();
                        tabPanel.init();
                        Game.instance.showDialog(tabPanel, false);
                    }

                }
            } else if (screen == World.eventDialog) {
                Game.instance.closeDialog(false);
                // Event type S with values 1, 3 and 6 unlocks achievements 13, 14 and 15, each
                // only while its World.achievements entry at index 12, 13 or 14 is still -1.
                if (World.eventType == "S") {
                    if (World.eventValue == 1 && World.achievements[12] == -1) {
                        Progress.unlock((byte) 13, true);
                        return;
                    } else if (World.eventValue == 3 && World.achievements[13] == -1) {
                        Progress.unlock((byte) 14, true);
                        return;

                    } else if (World.eventValue == 6 && World.achievements[14] == -1) {
                        Progress.unlock((byte) 15, true);
                        return;
                    }
                }

            } else if (screen != this && screen.leftSoftKey != -1) {
                Game.instance.closeDialog(false);

                Combat.showMessage(TextResources.achievementCompletedText);

                if (World.ending) {
                    if (World.endingDone) {

                        World.endingDone = false;
                        World.ending = false;
                        Game.instance.closeAll();
                        Game.instance.setCurrent(new TitleScreen());
                        return;
                    }
                }
            }
        }
    }

    /**
     * Handles the cancel side: the two save-list dialogs and any other dialog with a right soft
     * key are closed, while the game screen itself stays open.
     */
    public void handleClose(Screen screen) {
        if (screen == this.listTrigger)
            Game.instance.closeDialog(false);
        else if (screen == this.listDialog)
            Game.instance.closeDialog(false);
        else if (screen != this && screen.rightSoftKey != -1)
            Game.instance.closeDialog(false);
    }

    /**
     * Selecting an item is handled the same as confirming the dialog.
     */
    public void onSelect(Screen screen) {
        handleDialogClosed(screen);
    }

    /**
     * Frees the player, roles, enemies, map, animation cache and sprite cache, so World.player
     * must be non-null on entry; defaultFlag is set back to 0 for the next game.
     */
    public void release() {
        instance = null;

        World.player.release();
        World.player = null;

        World.releaseAll();
        World.clearEnemies();
        GameMap.release();
        GameMap.clear();
        Animation.clearCache(true);
        if (World.spriteCache != null) {
            for (int i = 0, len = World.spriteCache.length; i < len; i++)
                World.spriteCache[i] = null;
            World.spriteCache = null;
        }
        TextResources.defaultFlag = "0";
    }

    /**
     * Pointer input is left unhandled by this screen.
     */
    public boolean onPointer(int x, int y) {
        return false;
    }

    /**
     * Draws the player frame with HP and MP bars, the skill or item bar chosen by panelMode, the
     * counter from TextResources.defaultFlag, and the combo and notice. It then draws the target
     * bar, the corner frames, broadcast messages, the tip and the hurt flash. Anchor 20 is
     * TOP|LEFT, 36 BOTTOM|LEFT, 40 BOTTOM|RIGHT, 24 TOP|RIGHT and 17 TOP|HCENTER.
     */
    private void drawHud(Graphics g) {
        int textIndex = 0;
        int numberIndex = 0;
        int number = 0;

        // 血量
        g.setClip(0, 0, 154, 60);
        g.drawImage(GameImages.ui5, 0, 0, 20);

        // 中央框
        g.setClip(39, 8, World.hpBarWidth, 6);
        g.drawImage(GameImages.ui6Top, 38, 8, 20);
        g.setClip(39, 15, World.mpBarWidth, 4);
        g.drawImage(GameImages.ui6Bottom, 38, 15, 20);

        int x = 38;
        g.setClip(38, 21, 107, 23);
        // panelMode 0 shows the four skill slots; the slot overlay marks a slot as unusable,
        // covering it fully when mana is short or partly while it cools.
        if (panelMode == 0) {
            g.drawImage(GameImages.ui13Frames[0], 38, 21, 20);

            for (int i = 0; i < 4; i++) {
                cooldownFlags[i] = 0;
                byte skillId = World.player.skillSlots[i];
                if (skillId != 0) {
                    Skill skill = Skill.getSkill(skillId);
                    // Mana shortage is checked before cooldown, so a cooling slot with too little
                    // mana is drawn fully shaded.
                    if (World.player.getMp() < skill.range) {
                        drawSkillSlot(g, x, 21, 22, 23, i);
                        cooldownFlags[i] = 1;
                    } else if (skillStates[i] == stateCooling) {
                        // The overlay width is 22 pixels times remaining over cooldown, with the
                        // shifts by 7 cancelling out. For a 3000 ms cooldown with 1500 ms left,
                        // 1500 << 7 is 192000, times 22 over 3000 gives 1408, and shifting back
                        // gives 11 pixels.
                        long remainingTime = skill.cooldownMillis
                                - (System.currentTimeMillis() - cooldownStart[i]);
                        // the slot shrinks with the remaining cooldown
                        drawSkillSlot(g, x, 21,
                                (int) ((remainingTime << 7) * 22L / skill.cooldownMillis >> 7),
                                23, i);
                        cooldownFlags[i] = 1;
                    }
                } else
                    drawSkillSlot(g, x, 21, 22, 23, i);

                x += 21;
            }

        } else if (panelMode == 1) {
            g.drawImage(GameImages.ui13Frames[1], 38, 21, 20);
            int skillIndex = 4;
            for (int i = 0; i < 3; i++) {
                int v = World.items[skillIndex + 3];
                if (v == 0 || World.itemCooldown > 0) {
                    drawSkillSlot(g, x, 21, 22, 23, skillIndex);
                } else {
                    if (skillStates[skillIndex] == stateCooling) {
                        long remainingTime = 3000L
                                - (System.currentTimeMillis() - cooldownStart[skillIndex]);
                        drawSkillSlot(g, x, 21,
                                (int) ((remainingTime << 7) * 22L / 3000L >> 7),
                                23, skillIndex);
                    }
                }
                // The count is drawn under each item slot whatever its state.
                World.drawNumber("x" + World.items[7 + i], GameImages.num2,
                        x + 12, 43, 7, 11, 17,
                        g);
                x += 21;
                skillIndex++;
            }
        }


        // 顯示大回血
        g.setClip(10, 64, 50, 16);
        g.drawImage(GameImages.ui9, 10, 64, 20);
        World.drawNumber(TextResources.defaultFlag, GameImages.numStone,
                28, 80, 6, 7, 36, g);

        drawCombo(g);

        if (World.noticeShown) {
            drawNotice(g);
        }
        // The target bar shows for up to five seconds after World.targetTime, and is dropped at
        // once if the target has no name.
        int w = World.screenWidth;
        if (World.target != null) {
            // 名前
            g.setClip(0, World.screenHeight - 31, World.screenWidth, 31);
            // Transform 2 is Sprite.TRANS_MIRROR, so the left end is the mirrored 85 by 31 piece
            // of ui8 and the right end is the plain image anchored BOTTOM|RIGHT.
            g.drawRegion(GameImages.ui8, 0, 0, 85, 31, 2,
                    38, World.screenHeight - 31, 20);
            g.drawImage(GameImages.ui8, World.screenWidth - 38, World.screenHeight, 40);
            // Screens wider than 240 fill the gap between the two end pieces with 16 pixel tiles,
            // adding one extra tile to cover any remainder; at width 320 the gap is 320 - 246 =
            // 74, giving 5 tiles from x 123.
            if (w > 240) {
                int rightEdge = 38 + 85;
                int centerWidth = w - 0 - rightEdge - 38 - 85;
                int tileCount = (centerWidth >> 4) + 1;
                int startX = rightEdge;
                for (int i = 0; i < tileCount; i++) {
                    g.setClip(startX, World.screenHeight - 31, 16, 31);
                    g.drawImage(GameImages.ui8, startX, World.screenHeight - 31, 20);
                    startX += 16;
                }
            }
            g.setClip(0, 0, World.screenWidth, World.screenHeight);

            // The bar is centered with 48 pixels on each side; at width 240 it is 144 wide and
            // starts at x 48.
            int barWidth = w - 0 - 86 - 10;
            x = (w - barWidth >> 1) + 0;
            int y = World.screenHeight - 13;

            // The lost-HP width is filled first in a second color and the current HP width is
            // drawn over it, so the gap between the two widths shows in that color.
            drawBar(x, y, barWidth, 8, World.target.hpWidth,
                    9504261, 4339507,
                    0, g,
                    World.target.lostHpWidth, 9915211);

            if (World.target.name != null) {
                Game.drawText(World.target.name, x
                                + barWidth - 5, y
                                - Game.fontHeight + 2, 16777215,
                        4339507,
                        24, g);

                // The portrait is drawn only once it has been loaded for the target's icon index.
                if (World.portraits[World.target.iconIndex] != null)
                    g.drawImage(World.portraits[World.target.iconIndex],
                            x + 5, y, 36);
            } else {
                World.target = null;
            }

            if (System.currentTimeMillis() - World.targetTime >= 5000) {
                World.target = null;
            }
        }

        // Bottom corner frames: the left one is ui7 clipped to 43 by 70, and the right one is
        // drawn through Game.drawFrame into the matching clip at the right edge.
        int locationHeight = 70;
        g.setClip(0, World.screenHeight
                - locationHeight, 43, locationHeight);
        g.drawImage(GameImages.ui7, 0, World.screenHeight + 18, 36);

        g.setClip(World.screenWidth
                - 43, World.screenHeight
                - (locationHeight), 43, locationHeight);
        Game.drawFrame(GameImages.ui7, 0, 0,
                43, locationHeight,
                -1, true, World.screenWidth
                        - 43, World.screenHeight
                        - (locationHeight) + 18, g);

        // 顯示廣播訊息
        if (BrowerNotice.hasMessages())
            BrowerNotice.drawMessages(g);

        if (World.tipVisible)
            World.drawTip(g);

        if (flashing)
            drawFlash(g);

    }

    public static int sweepX;
    public static Image sweepImage;
    public static boolean sweeping;
    public static boolean sweepDone;
    public static int sweepStep;
    public static byte panelMode = 0;

    /**
     * Draws a band 28 pixels high across the screen center, with sweepImage sliding in from the
     * left when the player faces 0 or from the right when facing 1. sweepStep doubles on each
     * call, so a start of 1 gives 2, 4, 8 and so on. On a 240 pixel screen it reaches 128 on the
     * seventh call, passing the midpoint 120, and is clamped there, and sweepDone lets onKey fire
     * skill 3.
     */
    private static void drawSweep(Graphics g) {
        int x = 0;
        int y = World.screenHeight - 28 >> 1;
        int w = World.screenWidth;
        g.setClip(x, y, w, 28);
        g.setColor(2809599);
        g.fillRect(x, y, w, 28);
        if (World.player.facing == 0) {
            sweepStep <<= 1;
            sweepX = sweepStep;
            if (sweepX >= World.screenWidth >> 1) {
                sweeping = false;
                sweepDone = true;
                sweepX = World.screenWidth >> 1;
            }
            if (sweepImage != null)
                g.drawImage(sweepImage, sweepX, y,
                        17);
        } else if (World.player.facing == 1) {
            sweepStep <<= 1;
            sweepX = sweepStep;
            if (sweepX >= World.screenWidth >> 1) {
                sweeping = false;
                sweepDone = true;
                sweepX = World.screenWidth >> 1;
            }
            if (sweepImage != null)
                g.drawImage(sweepImage,
                        World.screenWidth - sweepX, y,
                        17);
        }

    }

    /**
     * Draws a border of 8 pixel hurt frames around the screen: frames 0, 2, 6 and 8 at the
     * corners, and frames 1, 7, 3 and 5 tiled along the top, bottom, left and right. flashFrame
     * counts calls, so the border shows on seven calls and the eighth resets the counter and
     * clears flashing without drawing.
     */
    private void drawFlash(Graphics g) {
        flashFrame++;
        if (flashFrame == 8) {
            flashFrame = 0;
            flashing = false;
            return;
        }

        byte size = 8;
        byte burst = 8;
        byte radiant = 8;
        g.setClip(0, 0, size, size);
        g.drawImage(GameImages.screenInjureFrames[0], 0, 0,
                20);

        g.setClip(World.screenWidth
                - burst, 0, size, size);
        g.drawImage(GameImages.screenInjureFrames[2], World.screenWidth, 0, 24);

        g.setClip(0, World.screenHeight
                - burst, size, size);
        g.drawImage(GameImages.screenInjureFrames[6], 0, World.screenHeight, 36);

        g.setClip(World.screenWidth
                - burst, World.screenHeight
                - burst, size, size);
        g.drawImage(GameImages.screenInjureFrames[8], World.screenWidth, World.screenHeight, 40);

        // Each edge clip stops 8 pixels short of both corners, so the tiled pieces do not cover
        // the corner frames.
        g.setClip(burst, 0, World.screenWidth - 16, size);
        for (int x = burst; x < World.screenWidth
                - burst; x += radiant) {
            g.drawImage(GameImages.screenInjureFrames[1], x, 0, 20);

        }

        g.setClip(burst, World.screenHeight - burst, World.screenWidth - 16, size);
        for (int x = burst; x < World.screenWidth
                - burst; x += radiant) {
            g.drawImage(GameImages.screenInjureFrames[7], x, World.screenHeight
                    - burst, 20);
        }

        g.setClip(0, radiant, size, World.screenHeight - 16);
        for (int y = radiant; y < World.screenHeight
                - radiant; y += radiant) {
            g.drawImage(GameImages.screenInjureFrames[3], 0, y, 20);
        }

        g.setClip(World.screenWidth - radiant, radiant, size, World.screenHeight - 16);
        for (int y = radiant; y < World.screenHeight
                - radiant; y += radiant) {
            g.drawImage(GameImages.screenInjureFrames[5],
                    World.screenWidth - burst, y, 20);
        }
    }

    /**
     * Draws the slot's overlay frame clipped to width, so a narrower width shows only the left
     * part of the overlay.
     */
    private static void drawSkillSlot(Graphics g, int x, int y, int width, int height, int slotIndex) {
        g.setClip(x, y, width, height);
        g.drawImage(GameImages.ui14Frames[slotIndex], x, y, 20);
    }

    /**
     * Fills a border rectangle, then an inner background one pixel in, then the backgroundValue
     * width in backgroundColor2 with the value width in fillColor on top. A value of zero or less
     * leaves just the empty frame, even when backgroundValue is positive.
     */
    private static void drawBar(int x, int y, int width, int height,
                                int value, int fillColor, int borderColor,
                                int backgroundColor, Graphics g,
                                int backgroundValue, int backgroundColor2) {
        g.setColor(borderColor);
        g.fillRect(x, y, width, height);
        g.setColor(backgroundColor);
        int drawWidth = width - 2;
        int drawHeight = height - 2;
        g.fillRect(x + 1, y + 1, drawWidth, drawHeight);
        if (value <= 0)
            return;

        g.setColor(backgroundColor2);
        g.fillRect(x + 1, y + 1, backgroundValue, drawHeight);
        g.setColor(fillColor);
        g.fillRect(x + 1, y + 1, value, drawHeight);

    }

    /**
     * Save slot index for each occupied slot in the list and -1 for an empty one, rebuilt each
     * time the save list opens.
     */
    int slotIndices[];

    /**
     * Grid panel shown full screen while browsing; openBrowser creates it, and confirming the game
     * screen releases it.
     */
    GridPanel browsePanel;
    boolean browsing;

    static int lastStage;

    /**
     * Moves to World.nextStage with the stored facing and position, and reloads the map, roles,
     * objects and script as init does. The player object is kept but reset. Skill and item states
     * are rebuilt empty, and onKey turns them ready on the next tick.
     */
    private void resetStage() {
        loading = true;
        bossStage = false;
        World.stageChange = false;
        Combat.loading = true;
        World.stage = World.nextStage;
        // Boss stages are 1, 7, 13, 19 and 25.
        switch (World.stage) {
            case 1:
            case 7:
            case 13:
            case 19:
            case 25:
                bossStage = true;
                break;
            default:
                break;
        }


        skillStates = null;
        cooldownStart = null;
        this.skillStates = new byte[7];
        this.cooldownStart = new long[7];
        panelMode = 0;
        World.player.reset();
        Game.clearKeys();
        World.clearEnemies();
        GameMap.clear();
        System.gc();
        overlayText = null;
        overlayText = TextResources.loadMapText;
        this.loadProgress = 10;
        GameMap.load(World.stage, bossStage);
        worker = new Thread(this);
        worker.start();
        overlayText = null;
        overlayText = TextResources.loadRoleText;
        this.loadProgress = World.screenWidth >> 2;
        World.initRoles();
        World.player.changeAction(World.nextFacing);
        World.player.setPosition(World.nextX, World.nextY);
        World.player.state = 0;
        World.player.reset();
        World.addRole(World.player);
        Progress.restore(false);
        GameMap.spawnObjects();
        GameMap.placePlayer(World.player);
        overlayText = null;
        overlayText = TextResources.loadScriptText;
        this.loadProgress = World.screenWidth - (World.screenWidth >> 2);
        Combat.setMode((byte) 0);
        Combat.loadScript(TextResources.mapFolder + World.stage + TextResources.iExtension);
        Combat.setState((byte) 0);
        World.progressValue = 0;
        World.progressMax = 0;
        World.stageEvent = null;
        World.noticeShown = false;


        RoleMonster.releaseCache();
        System.gc();
        World.showPopup = false;
        World.popupData = null;
        World.start(!World.autoMode);


    }

    /**
     * Loader thread body: renders the mini map and tip first, then hides the soft keys and
     * repaints every 30 ms until GameMap.loader is null and both Combat.loading and
     * GameImages.loadPending are false. It then fills the bar to full width for one last repaint,
     * clears the loading data and restores soft keys 3 and 2.
     */
    public void run() {
        buildMap();
        loading = true;

        setSoftKeys((byte) -1, (byte) -1);
        try {
            while (GameMap.loader != null || Combat.loading
                    || GameImages.loadPending) {
                Game.instance.repaintNow();
                World.sleep(30L);
            }
            this.loadProgress = World.screenWidth;
            Game.instance.repaintNow();
            World.sleep(30L);
        } catch (Exception e) {
            e.printStackTrace();
        }

        clearMap();
        System.gc();
        setSoftKeys((byte) 3, (byte) 2);

    }

    /**
     * Picks a random tip, wraps it to the screen width less 4, and draws the loaded map into an
     * image at 24 pixels per tile, centered horizontally at a quarter of the screen height. Tiles
     * are read row by row, so pointer equals row * columns + column. Values 0 and 50 leave the
     * cell black, values above 50 use frame value - 50 + 15 (53 uses frame 18), and others use
     * their own frame.
     */
    private void buildMap() {
        buildingMap = true;

        int tip = Math
                .abs(World.random.nextInt());
        tip %= TextResources.tips.length;
        Vector lines = new Vector();
        Game.wrapText(lines,
                TextResources.tips[tip],
                World.screenWidth - 4);
        this.tipLines = new String[lines.size()];
        for (int i = 0, len = this.tipLines.length; i < len; i++) {
            this.tipLines[i] = (String) lines
                    .elementAt(i);
        }

        lines.removeAllElements();

        Image[] tiles = Game.loadFrames("/ui_15.bin",
                24, 24);
        Image[] objectIcons = Game.loadFrames(
                "/ui_16.bin", 25, 20);

        int columns = GameMap.columns;
        int rowsCount = GameMap.rows;
        this.mapImage = Image.createImage(columns * 24, rowsCount * 24);
        Graphics g = this.mapImage.getGraphics();
        g.setColor(0);
        g.fillRect(0, 0, this.mapImage.getWidth(), this.mapImage.getHeight());

        this.mapX = World.screenWidth - this.mapImage.getWidth() >> 1;
        this.mapY = World.screenHeight >> 2;

        int start = 0;
        int pointer = 0;
        int drawY = 0;

        byte playerTile = World.stateValues[100];

        for (int row = 0; row < rowsCount; row++) {
            int drawX = 0;
            for (int j = 0; j < columns; j++) {
                int tile;
                if ((tile = GameMap.tiles[pointer]) == 0 || tile == 50)
                    ;
                else if (tile > 50) {
                    tile -= 50;
                    g.drawImage(tiles[tile + 15], drawX,
                            drawY, 20);
                } else
                    g.drawImage(tiles[tile], drawX, drawY, 20);

                // Boss room, elite room and the tile index held in World.stateValues[100] each get
                // a marker icon, with the player marker raised 4 pixels.
                if (pointer == GameMap.bossRoomIndex)
                    g.drawImage(objectIcons[2], drawX, drawY,
                            20);

                if (pointer == GameMap.eliteRoomIndex)
                    g.drawImage(objectIcons[1], drawX, drawY,
                            20);

                if (pointer == playerTile)
                    g.drawImage(objectIcons[0], drawX, drawY
                            - 4, 20);

                pointer++;
                drawX += 24;
            }
            drawY += 24;
        }

        if (objectIcons == null) {
            for (int i = 0, len = objectIcons.length; i < len; i++)
                objectIcons[i] = null;
        }

        if (tiles == null) {
            for (int i = 0, len = tiles.length; i < len; i++)
                tiles[i] = null;
        }

        buildingMap = false;
    }

    /**
     * Ends loading mode so drawPanel draws the game, and drops the tip lines, thread reference and
     * mini map image.
     */
    private void clearMap() {
        loading = false;
        overlayText = null;
        for (int i = 0; i < this.tipLines.length; i++)
            this.tipLines[i] = null;

        this.tipLines = null;
        worker = null;
        this.mapImage = null;
    }

    /**
     * Counts a hit into the combo: a gap over 1500 ms starts a new chain at 1 and returns false;
     * otherwise the count rises, maxCombo is updated and true is returned. Reaching exactly 50,
     * 150 or 200 unlocks achievements 10, 11 or 12 while entries 9, 10 or 11 of World.achievements
     * are still -1. Both paths restart the shake animation.
     */
    static boolean registerCombo() {
        long currentTime = System.currentTimeMillis();
        long timeSinceLastHit = currentTime
                - lastHitTime;

        if (timeSinceLastHit > 1500L) {
            comboCount = 1;
            comboText = Integer
                    .toString(comboCount);
            comboAnimating = true;
            comboFrame = 0;
            lastHitTime = currentTime; // 更新上次打击时间
            return false;
        } else {
            lastHitTime = currentTime; // 更新上次打击时间
            comboCount++; // 增加连击次数

            if (maxCombo < comboCount)
                maxCombo = comboCount;

            if (comboCount == 50) {
                if (World.achievements[9] == -1)
                    Progress.unlock((byte) 10, true);
            } else if (comboCount == 150) {
                if (World.achievements[10] == -1)
                    Progress.unlock((byte) 11, true);
            } else if (comboCount == 200) {
                if (World.achievements[11] == -1)
                    Progress.unlock((byte) 12, true);
            }

            comboText = Integer
                    .toString(comboCount);
            comboAnimating = true;
            comboFrame = 0;
            return true;
        }
    }

    /**
     * Draws the combo count at the right of the screen's upper quarter. While animating it uses
     * the white hit image and number set and steps one shake offset per call for three calls, then
     * switches to the plain images shifted 3 pixels. After 2000 ms without a hit the count is
     * zeroed and the combo hidden, but this call still draws it once.
     */
    private static void drawCombo(Graphics g) {
        if (!comboShown)
            return;

        long elapsed = System.currentTimeMillis()
                - lastHitTime;
        int MAX_HIT_DURATION = 2000;
        if (elapsed > MAX_HIT_DURATION) {
            comboCount = 0;
            comboShown = false;
        }

        g.setClip(World.screenWidth >> 1, (World.screenHeight >> 2)
                - 20,
                World.screenWidth >> 1,
                World.screenHeight
                        - (World.screenHeight >> 2));
        if (comboAnimating) {
            g.drawImage(GameImages.hitWhite, World.screenWidth
                    - 50, (World.screenHeight >> 2)
                    + shakeOffsets[comboFrame], 20);
            World.drawNumber(comboText,
                    GameImages.num00, World.screenWidth - 44
                            + shakeOffsets[comboFrame],
                    (World.screenHeight >> 2)
                            - 20, 30, 36, 24, g);

            comboFrame++;

            if (comboFrame >= shakeOffsets.length) {
                comboAnimating = false;
            }
        } else {
            g.drawImage(GameImages.hit, World.screenWidth - 50
                    + 3, (World.screenHeight >> 2) + 3, 20);
            World.drawNumber(comboText,
                    GameImages.num0, World.screenWidth - 44, (World.screenHeight >> 2)
                            - 20, 30, 36, 24, g);
        }

    }

    /**
     * Draws World.noticeText centered in white on a one-line strip at a quarter of the screen
     * height; it returns false in every case.
     */
    private static boolean drawNotice(Graphics g) {
        if (!World.noticeShown)
            return false;

        if (World.noticeText != null) {
            int x = 0;
            int y = World.screenHeight >> 2;
            int w = World.screenWidth;
            int h = Game.fontHeight;
            g.setClip(x, y, w, h);
            Game.drawText(
                    World.noticeText,
                    World.screenWidth
                            >> 1, y, 16777215, 0, 17, g);
        }
        return false;

    }

    /**
     * Reloads the game from save slot id: frees the current roles, enemies and map, resets World
     * state and flags, loads the save and repeats the load sequence of init, also zeroing
     * World.counters[0]. createPlayer keeps the player object that loadSave leaves in
     * World.player.
     */
    public void restartStage(int id) {
        loading = true;
        Combat.loading = true;
        World.saveSlot = (byte) id;
        panelMode = 0;
        World.releaseAll();
        World.clearEnemies();
        GameMap.release();
        GameMap.clear();
        World.resetState();
        World.resetFlags();


        World.loadSave((int) World.saveSlot);

        overlayText = null;
        overlayText = TextResources.loadMapText;
        this.loadProgress = 10;
        GameMap.load(World.stage, true);
        worker = new Thread(this);
        worker.start();
        overlayText = null;
        overlayText = TextResources.loadRoleText;
        this.loadProgress = World.screenWidth >> 2;
        World.initRoles();
        createPlayer((byte) World.player.col, (byte) World.player.row, (byte) World.player.action, TextResources.horizontalText);

        World.player.reset();
        Progress.restore(true);
        Skill.loadSkills();
        World.counters[0] = 0;

        World.player.reset();
        World.initStage();
        GameMap.spawnObjects();
        GameMap.placePlayer(World.player);
        overlayText = null;
        overlayText = TextResources.loadScriptText;
        this.loadProgress = World.screenWidth - (World.screenWidth >> 2);
        System.gc();
        Combat.loadScript(TextResources.mapFolder + World.stage + TextResources.iExtension);

        Combat.setMode((byte) 0);
        Combat.setState((byte) 0);
        RoleMonster.releaseCache();
        System.gc();
        World.start(true);
        World.showPopup = false;
        World.popupData = null;
    }

    /**
     * A slot can fire only when it is ready, the player's sp is at least the skill's range value,
     * which drawHud also compares against the player's mana, and combat is not busy.
     */
    public boolean canUseSkill(Skill skill, int slotIndex) {
        if (skillStates[slotIndex] == stateReady
                && World.player.sp >= skill.range && !Combat.isBusy()) {
            return true;
        }
        return false;
    }

    /**
     * Rate limiter sharing one lastTickTime among all callers: once interval ms have passed it
     * returns true and restarts the timer; otherwise it returns false and leaves the timer alone.
     */
    public boolean hasElapsed(int interval) {
        long currentTime = System.currentTimeMillis();
        long elapsedTime = currentTime - lastTickTime;
        if (elapsedTime >= interval) {
            lastTickTime = currentTime;
            return true;
        }
        return false;
    }

    /**
     * Clears to black and draws the mini map, then the tip lines from the last one upward with
     * LEFT|BOTTOM anchors. It then draws the status text BOTTOM|RIGHT at the screen's bottom right
     * and a 6 pixel progress bar loadProgress pixels wide.
     */
    private void drawLoadingScreen(Graphics g) {
        g.setColor(0);
        g.setClip(0, 0, World.screenWidth, World.screenHeight);
        g.fillRect(0, 0, World.screenWidth, World.screenHeight);
        if (this.mapImage != null)
            g.drawImage(this.mapImage, this.mapX, this.mapY, 20);

        int y = World.screenHeight - 10 - (Game.fontHeight << 1);
        g.setColor(16777215);
        int index = y - 4;
        if (this.tipLines != null) {
            for (int i = this.tipLines.length - 1; i >= 0; i--) {
                if (this.tipLines[i] != null) {
                    g.drawString(this.tipLines[i], 4,
                            index, 4 | 32);
                    index -= Game.fontHeight + 1;
                }
            }
        }
        if (overlayText != null)
            g.drawString(overlayText, World.screenWidth, World.screenHeight - 10, 32 | 8);
        g.setColor(16290820);

        g.fillRect(0, World.screenHeight - 8, this.loadProgress, 6);
    }

    /**
     * Per-tick update driven by the current key: switches stage when one is pending, returns
     * cooled skill and item slots to ready and advances the combat script. It then updates the
     * player, enemies, scroll, effects, projectiles, respawns and map. It stops early during the
     * sweep animation or a finished ending, and goes to the title screen when showPending is set.
     */
    public void onKey(int keyCode) {
        World.key = keyCode;
        int mapSpeed = keyCode;

        // A pending stage change reloads everything and skips the rest of this tick.
        if (World.stageChange && !World.transitionBlocked) {
            resetStage();
            super.setRedraw(true);
            return;
        }

        for (int slot = 0; slot < 4; slot++) {
            if (World.player.skillSlots[slot] != 0
                    && this.skillStates[slot] == stateCooling) {
                Skill skill = Skill.getSkill(World.player.skillSlots[slot]);
                long cooldown = skill.cooldownMillis;
                long elapsed = System.currentTimeMillis()
                        - this.cooldownStart[slot];
                // A slot becomes ready only once the elapsed time strictly exceeds the cooldown,
                // so a 2000 ms skill is ready on the first tick after 2000 ms have passed.
                if (cooldown < elapsed) {
                    this.skillStates[slot] = stateReady;
                }
            }
        }


        // Item slots 4 to 6 cool for a fixed 3000 ms and are checked only while the matching count
        // in World.items[7] to items[9] is non-zero.
        int slotIndex = 4;
        for (int slot = 0; slot < 3; slot++) {
            int v = World.items[slotIndex + 3];
            if (v != 0) {
                if (this.skillStates[slotIndex] == stateCooling) {
                    long cooldown = 3000L;
                    long elapsed = System.currentTimeMillis()
                            - this.cooldownStart[slotIndex];
                    if (cooldown < elapsed) {
                        this.skillStates[slotIndex] = stateReady;
                    }
                }
            }
            slotIndex++;
        }

        // mapSpeed keeps the key code only when combat is waiting in a state other than 0 or 1;
        // every other path sets it to 0 before World.scroll.
        if (Combat.isWaiting()) {
            if (Combat.state == 0) {
                Combat.setState((byte) 0);
                mapSpeed = 0;
            } else if (Combat.state == 1) {
                Combat.next();

                mapSpeed = 0;
            } else {
                Combat.setState((byte) 2);
            }
        } else {
            mapSpeed = 0;
        }

        if (sweeping)
            return;

        // A finished sweep triggers skill 3 once and clears the flag.
        if (sweepDone) {
            World.player.trySkill((byte) 3, false);
            sweepDone = false;
        }

        World.updatePlayer();
        World.updateEnemies();
        World.scroll(mapSpeed);
        World.updateEffects();
        World.updateProjectiles();
        World.updateRespawns();

        GameMap.update();

        if (!Combat.isBusy() && World.autoMode) {
            World.autoStep();
        }

        if (World.ending) {
            if (World.endingDone) {
                World.updateEnding(mapSpeed);
                return;
            }
        }

        if (showPending) {
            Game.instance.closeAll();
            Game.instance.setCurrent(new TitleScreen());
            return;
        }
    }

    /**
     * Draws in layers: the loading screen or the sweep band alone when active, and the browse grid
     * with an ok button in browse mode. Otherwise it draws the map, roles, HUD and overlay, then
     * at most one of dialog, story, menu or ending in that order of priority, with the popup on
     * top.
     */
    public void drawPanel(Graphics g) {
        if (loading) {
            drawLoadingScreen(g);
            return;
        }

        if (sweeping) {
            drawSweep(g);
            return;
        }
        g.setColor(0);
        g.setClip(0, 0, World.screenWidth, World.screenHeight);

        if (browsing && browsePanel != null) {
            Screen.fillBackground(g, 0, 0, World.screenWidth, World.screenHeight);
            this.browsePanel.drawPanel(g);
            g.drawImage(GameImages.ok, 5, World.screenHeight - 3, 36);
            return;
        }
        GameMap.draw(g);
        World.drawRoles(g);
        drawHud(g);
        if (World.overlayVisible)
            World.drawOverlay(g);

        if (World.dialogOpen)
            World.drawDialog(g);
        else if (World.storyOpen)
            World.drawStory(g);
        else if (World.menuOpen)
            World.drawMenu(g);
        else if (World.ending)
            World.drawEnding(g);

        if (World.showPopup)
            World.drawPopup(g);
    }

    /**
     * Enters browse mode, creating the grid panel once at full size and an eighth of the screen
     * down; calls made while already browsing do nothing.
     */
    public void openBrowser() {
        if (browsing)
            return;

        browsing = true;
        if (this.browsePanel == null) {
            this.browsePanel = new GridPanel();
            this.browsePanel.setSize(World.screenWidth, World.screenHeight);
            this.browsePanel.setPosition(0, World.screenHeight >> 3);
            this.browsePanel.init();
        }
    }

    /**
     * Hands the pointer event to the given screen and reports it as not consumed, whatever that
     * screen returns.
     */
    public boolean forwardPointer(Screen screen, int x, int y) {
        screen.onPointer(x, y);
        return false;
    }
}
