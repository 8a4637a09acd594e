package game.client.arpg;

import dp.client.Game;
import dp.client.Screen;
import dp.client.arpg.browerPanel.BrowerNotice;
import dp.client.gui.Command;
import dp.client.util.StringTable;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// The script and event engine: loads /map/<stage>.i, queues events per actor, freezes AI while busy.
public final class Combat {
    public static boolean loading;
    public static byte mode;
    // 0: a talk, story or picture waits for FIRE; 1: run the next step; 2: a timed step runs
    public static byte state;

    // what World's draws show: the talk (speaker, portrait, text), the picture, the view effects
    static String speaker;
    static String text;
    static int face;
    static int reward;
    static Image picture;
    static int effect;
    private static int effectTicks;

    private static final int SHAKE = 1;
    static final int ZOOM = 2;
    private static final int PAN = 3;
    private static final int FLASH = 4;

    // the stage's scripts by key, the events queued per actor key, the running sequence
    private static Hashtable scripts = new Hashtable();
    private static Hashtable pending = new Hashtable();
    private static String[] steps;
    private static int index;
    private static boolean running;
    private static int wait;
    private static int panPixels;
    private static int viewY;
    private static int noticeTicks;
    private static long stageStart;

    public static void loadScript(String path) {
        scripts.clear();
        pending.clear();
        steps = null;
        running = false;
        wait = 0;
        noticeTicks = 0;
        clearView();
        stageStart = System.currentTimeMillis();
        try {
            StringTable table = new StringTable(path);
            for (Enumeration e = table.table.keys(); e.hasMoreElements(); ) {
                String key = (String) e.nextElement();
                if (key.equals("start") || !ran(key)) {
                    scripts.put(key, table.table.get(key));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // the stage opening runs as the player's own event, from its idle state
        Object opening = scripts.remove("start");
        if (opening != null && World.player != null && !ran("r" + World.player.id)) {
            pending.put("r" + World.player.id, opening);
        }
        // the hits the hero takes on this stage: none makes a clean clear
        World.counters[0] = 0;
        loading = false;
    }

    public static void setMode(byte m) {
        mode = m;
    }

    // GameScreen calls setState(2) once a tick while a timed step runs; at its end the next step follows.
    public static void setState(byte s) {
        state = s;
        if (s == 2) {
            if (--wait <= 0) {
                clearView();
                state = 1;
            } else if (effect == SHAKE || effect == PAN) {
                World.cameraY = viewY + viewOffset();
            }
        }
    }

    public static boolean isBusy() {
        return running || World.ending;
    }

    // Called by GameScreen on every tick: closes what a tick ends (rank box, banner, ending scroll)
    // and starts the event of a trigger cell the player stands on.
    public static boolean isWaiting() {
        if (World.transitionBlocked) {
            World.transitionBlocked = false;
            World.eventDialog = null;
            if (World.nextStage == 0) {
                running = false;
                World.ending = true;
                World.endingDone = false;
            }
        }
        if (World.ending && !World.endingDone) {
            World.updateEnding(2);
        }
        if (noticeTicks > 0 && --noticeTicks == 0) {
            World.noticeShown = false;
        }
        if (!running && World.player != null) {
            for (int i = 0; i < World.actors.size(); i++) {
                Actor a = (Actor) World.actors.elementAt(i);
                if (a.kind == 1 && a.type == -1 && a.col == World.player.col && a.row == World.player.row) {
                    Object s = scripts.remove("r" + a.id);
                    if (s != null) {
                        start("r" + a.id, (String[]) s);
                        break;
                    }
                }
            }
        }
        return running;
    }

    public static boolean isPending(String key) {
        return !running && pending.containsKey(key);
    }

    public static void clearPending(String key) {
        Object s = pending.remove(key);
        if (s != null) {
            start(key, (String[]) s);
        }
    }

    // FIRE next to an NPC queues its event; its idle state then runs it.
    public static void begin() {
        mode = 0;
        Actor p = World.player;
        for (int i = 0; i < World.actors.size(); i++) {
            Actor a = (Actor) World.actors.elementAt(i);
            if (a.kind == 1 && a.visible && Math.abs(a.col - p.col) <= 2 && Math.abs(a.row - p.row) <= 2) {
                Object s = scripts.remove("r" + a.id);
                if (s != null) {
                    pending.put("r" + a.id, s);
                    return;
                }
            }
        }
    }

    // An event runs once a stage: World.stateValues[id] of its key "r<id>" (ids 0-99) records it, so
    // the saves keep it and loadScript leaves it out after a load; a stage jump clears the record.
    private static boolean ran(String key) {
        return World.stateValues[Integer.parseInt(key.substring(1))] != 0;
    }

    private static void start(String key, String[] s) {
        World.stateValues[Integer.parseInt(key.substring(1))] = 1;
        steps = s;
        index = 0;
        running = true;
        next();
    }

    // Runs steps until one waits for the player or for its ticks; past the last step the sequence ends.
    public static void next() {
        while (running && index < steps.length) {
            Vector a = split(steps[index++]);
            String word = (String) a.elementAt(0);
            if (word.equals(TextResources.mapNameCommand)) {
                World.noticeText = arg(a, 1);
                World.noticeShown = true;
                noticeTicks = 50;
            } else if (word.equals(TextResources.talkCommand)) {
                speaker = arg(a, 1);
                face = number(a, 2);
                text = arg(a, 3);
                reward = number(a, 4);
                World.dialogOpen = true;
                hold();
                return;
            } else if (word.equals(TextResources.scenaMsgCommand)) {
                text = arg(a, 1);
                World.storyOpen = true;
                hold();
                return;
            } else if (word.equals(TextResources.playCGCommand)) {
                picture = Game.loadImage(TextResources.cgFolder + number(a, 1) + TextResources.binExtension);
                World.overlayVisible = true;
                hold();
                return;
            } else if (word.equals(TextResources.flashCommand)) {
                // the flash lasts the 8 frames that GameScreen.drawFlash counts
                GameScreen.flashing = true;
                view(FLASH, 8);
                return;
            } else if (word.equals(TextResources.shakeCommand)) {
                view(SHAKE, number(a, 1));
                return;
            } else if (word.equals(TextResources.zoomCommand)) {
                view(ZOOM, number(a, 1));
                return;
            } else if (word.equals(TextResources.moveScreenCommand)) {
                panPixels = number(a, 1);
                view(PAN, (panPixels + 7) / 8 * 2);
                return;
            } else if (word.equals(TextResources.jumpMapCommand)) {
                jump(number(a, 1), number(a, 2), number(a, 3), number(a, 4));
                return;
            }
        }
        running = false;
        state = 0;
    }

    // Leaving the stage: the rank box holds the jump (stage 0: the ending) until it is closed. A
    // clear without a hit on the hero is clean (achievement 16); the next stage's events start unrun.
    private static void jump(int stage, int col, int row, int dir) {
        World.nextStage = stage;
        World.nextX = (byte) col;
        World.nextY = (byte) row;
        World.nextFacing = (byte) dir;
        long seconds = (System.currentTimeMillis() - stageStart) / 1000;
        World.eventType = seconds < 180 ? "S" : seconds < 360 ? "A" : "B";
        if (World.eventType == "S") {
            World.eventValue = ++World.points[2];
        } else {
            // a lower rank starts the run of S ranks again
            World.points[2] = 0;
        }
        if (World.counters[0] == 0) {
            Progress.unlock((byte) 16, true);
        }
        for (int i = 0; i < 100; i++) {
            World.stateValues[i] = 0;
        }
        World.eventDialog = message(World.noticeText + "\nĐánh giá: " + World.eventType);
        World.transitionBlocked = true;
        World.stageChange = stage != 0;
        state = 0;
    }

    // A timed view effect; the camera stands still while a script is busy, so shake and pan move it.
    private static void view(int kind, int ticks) {
        effect = kind;
        effectTicks = ticks;
        wait = ticks;
        viewY = World.cameraY;
        World.overlayVisible = kind == ZOOM;
        state = 2;
    }

    private static void clearView() {
        if (effect == SHAKE || effect == PAN) {
            World.cameraY = viewY;
        }
        effect = 0;
        effectTicks = 0;
        picture = null;
        World.overlayVisible = false;
    }

    // Vertical camera offset of the running shake or pan, in pixels.
    private static int viewOffset() {
        if (effect == SHAKE) {
            return (wait & 1) == 0 ? -4 : 4;
        }
        if (effect == PAN) {
            int done = effectTicks - wait;
            return Math.min(Math.min(done, effectTicks - done) * 8, panPixels);
        }
        return 0;
    }

    // A talk, story text or picture stays until FIRE (or a tap); the world does not tick meanwhile.
    private static void hold() {
        state = 0;
        Game.instance.showDialog(new Screen() {
            public void init() {
            }

            public void onKey(int keyCode) {
                if (keyCode == 16) {
                    proceed();
                }
            }

            public void drawPanel(Graphics g) {
            }

            public void release() {
            }

            public boolean onPointer(int x, int y) {
                proceed();
                return true;
            }
        }, false);
    }

    private static void proceed() {
        Game.instance.closeDialog(false);
        World.dialogOpen = false;
        World.storyOpen = false;
        clearView();
        state = 1;
        if (reward != 0) {
            World.questDialog = message(TextResources.itemPrefix + " " + reward);
        }
    }

    private static Command message(String s) {
        Command box = new Command(s, null, (byte) 0, (byte) -1, (byte) 0, 0, 0);
        box.listener = GameScreen.instance;
        Game.instance.showDialog(box, false);
        return box;
    }

    public static void showMessage(String text) {
        if (Progress.unannounced) {
            Progress.unannounced = false;
            BrowerNotice.addMessage(text);
        }
    }

    private static Vector split(String step) {
        Vector parts = new Vector();
        int from = 0;
        for (int i = step.indexOf('|'); i >= 0; i = step.indexOf('|', from)) {
            parts.addElement(step.substring(from, i));
            from = i + 1;
        }
        parts.addElement(step.substring(from));
        return parts;
    }

    // argument i of a step; "0" (TextResources.emptyValue) or a missing one is empty
    private static String arg(Vector a, int i) {
        String s = i < a.size() ? (String) a.elementAt(i) : TextResources.emptyValue;
        return s.equals(TextResources.emptyValue) ? "" : s;
    }

    private static int number(Vector a, int i) {
        String s = arg(a, i);
        return s.length() == 0 ? 0 : Integer.parseInt(s);
    }
}
