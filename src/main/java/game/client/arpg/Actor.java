package game.client.arpg;

import dp.client.Animation;
import dp.client.arpg.role.PlayerRole;
import dp.client.util.LinkedQueue;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Image;

// The base of every map actor: position, state machine, animation, stats, step queues and hits.
public abstract class Actor {
    public int id;
    public String name;
    public byte type;
    public byte kind;
    public byte aiType;
    public byte group;
    public Actor next;
    public int col;
    public int row;
    public int px;
    public int py;
    public int prevCol;
    public int prevRow;
    public int action;
    public byte facing;
    public byte state;
    public byte nextState = -1;
    public byte frame;
    public Animation animation;
    public Animation[] frames;
    public Hashtable frameTable;
    public int frameCount;
    public byte comboCount;
    public long lastIdleTime;
    public long deathTime;
    public int fadeLevel;
    public long lastFrameTime;
    public long lastTick;
    public long lastShoutTime;
    public int lastEventFrame = -1;
    public int lastHitFrame = -1;
    public boolean done;
    public boolean blocked;
    public boolean stunned;
    public boolean reacting;
    public boolean forceMove;
    public byte forcedAction;
    public boolean visible = true;
    public boolean aggressive;
    public boolean retreating;
    public boolean looping;
    public boolean active;
    public boolean locked;
    public boolean controllable = true;
    public boolean skillActive;
    public boolean moving;
    public boolean animationsReady;
    public boolean spriteLoaded;
    public LinkedQueue queueA = new LinkedQueue();
    public LinkedQueue queueB = new LinkedQueue();
    public int respawnMode;
    public int respawnLimit = -1;
    public int attackCount;
    public int attacksLeft;
    public int spawnId;
    public Animation attackData;
    public int attackCounter;
    public int hp;
    public int maxHp;
    public int sp;
    public short maxSp;
    public byte speed;
    public short attack;
    public short defense;
    public short hpRegen;
    public short accuracy;
    public short evasion;
    public short gold;
    public byte level;
    public byte profession;
    public byte mapIndex;
    public int nextLevelExp;
    public int experience;
    public short stamina;
    public short strength;
    public short agility;
    public short intellect;
    public short critical;
    public short dodge;
    public byte[] skillSlots;
    public byte[] lootBonus = new byte[1];
    public StatusEffect[] buffSlots;
    public StatusEffect[] debuffSlots;
    public StatusEffect[] auraSlots;
    public int hpWidth;
    public int lostHpWidth;
    public int iconIndex;
    public static byte[][] neighbors = new byte[4][2];
    public static byte[][] moveDirs = new byte[6][2];
    public static byte[][] neighborOffsets = new byte[8][2];
    public static byte[] noNeighbor = {-1, -1};
    // starting stats per rank: attack, defense, and two more that GameScreen.buildStatArray reads
    public static byte[][] baseStats = {{12, 3, 10, 10}};
    // floating numbers and tips (FloatingText) shown above the actor; World draws and drops them
    public Vector texts = new Vector();
    // the last step of a looping animation (idle, walk)
    private long loopTime;
    // RoleActor type 38's extra animation, its offset from the anchor and its ms per frame
    Animation attached;
    int attachX;
    int attachY;
    int attachMs;

    // column and row steps of the directions 0 up, 1 down, 2 left, 3 right
    static final int[] stepX = {0, 0, -1, 1};
    static final int[] stepY = {-1, 1, 0, 0};

    public Actor() {
    }

    public Actor(int id, byte type, byte kind, String name) {
        this.id = id;
        this.type = type;
        this.kind = kind;
        this.name = name;
    }

    public abstract void setPosition(byte col, byte row);

    public abstract void update(int keys);

    // A slot the set lacks (Monster2 has no 4-9) keeps the current animation.
    public void changeAction(byte act, boolean loop) {
        if (frames[act + facing] != null) {
            animation = frames[act + facing];
        }
        frame = 0;
    }

    // State 1: px, py move by speed toward the next cell in direction action; on arrival the actor
    // takes that cell in World.tiles and is idle.
    public void move() {
        int toX = (col + stepX[action]) * 12 + 6;
        int toY = (row + stepY[action]) * 12;
        px = px < toX ? Math.min(px + speed, toX) : Math.max(px - speed, toX);
        py = py < toY ? Math.min(py + speed, toY) : Math.max(py - speed, toY);
        loop();
        if (px == toX && py == toY) {
            World.unlink(this);
            col += stepX[action];
            row += stepY[action];
            World.link(this);
            state = 0;
        }
    }

    // One frame per tick; the callers leave the state at the end.
    public void animate() {
        frame++;
    }

    public void pause(long frameMs) {
        long now = System.currentTimeMillis();
        if (now - lastFrameTime >= frameMs) {
            lastFrameTime = now;
            frame++;
        }
    }

    // Holds the place: no wandering.
    public void advance() {
        stopMoving();
    }

    public void stopMoving() {
        moving = false;
        if (frames != null && frames[facing] != null && animation != frames[facing]) {
            changeAction((byte) 0, true);
        } else {
            loop();
        }
    }

    // Idle and walk animations run round, one frame per 120 ms.
    private void loop() {
        long now = System.currentTimeMillis();
        if (animation != null && now - loopTime >= 120) {
            loopTime = now;
            frame = (byte) ((frame + 1) % animation.frameCount);
        }
    }

    // Walks the next queued step; a step into a taken cell drops the rest of the queue.
    public void runQueue(LinkedQueue q) {
        int dir = ((Integer) q.dequeue()).intValue();
        if (World.canMove(col, row, dir, false, false)) {
            startStep(dir);
            move();
        } else {
            q.clear();
        }
    }

    private void startStep(int dir) {
        action = dir;
        if (dir == 2) {
            facing = 1;
        } else if (dir == 3) {
            facing = 0;
        }
        if (state != 1 || animation != frames[2 + facing]) {
            changeAction((byte) 2, true);
        }
        state = 1;
        blocked = false;
    }

    // No status effect is kept, so none stays active.
    public void applyPending() {
        stunned = false;
    }

    public void stepFrame() {
        animate();
    }

    public void endReaction() {
        reacting = false;
        state = 0;
        changeAction((byte) 0, true);
    }

    public void recover() {
        state = 0;
        nextState = -1;
        fadeLevel = 0;
        done = false;
        changeAction((byte) 0, true);
    }

    // The retreat ends at once in nextState (24, down).
    public void startFinish() {
        state = nextState >= 0 ? nextState : 24;
        nextState = -1;
        deathTime = System.currentTimeMillis();
    }

    /*
     * One hit from a foe (the hero and his helper, kinds 0 and 4, against the rest; NPCs and items
     * take none): evasion + dodge in 100 miss; otherwise attack less defense, plus the skill's
     * cost, half again for a heavy strike, doubled for a critical one. A living actor
     * reacts (16), or a heavy strike knocks it down (12, 28, 24). At hp 0 the hero and a monster
     * struck heavily or lying down fall (12, 24); any other monster fades (5, diamonds) and so
     * does the helper. The hero regains SP with each hit he lands; during a slot skill he is only
     * hurt.
     */
    public boolean takeHit(Actor attacker, byte dir, Skill skill, boolean heavy, boolean b, boolean critical) {
        if (hp <= 0 || kind == 1 || kind == 5 || (kind == 0 || kind == 4) == (attacker.kind == 0 || attacker.kind == 4)) {
            return false;
        }
        if (Math.abs(World.random.nextInt()) % 100 < evasion + dodge) {
            texts.addElement(new FloatingText((byte) 2, "", null));
            return false;
        }
        int damage = attacker.getAttack() - getDefense() + (skill != null ? skill.cost : 0);
        if (heavy) {
            damage += damage >> 1;
        }
        if (critical) {
            damage <<= 1;
        }
        damage = Math.max(1, damage + Math.abs(World.random.nextInt()) % (Math.abs(damage) / 5 + 1));
        hp = Math.max(0, hp - damage);
        texts.addElement(new FloatingText((byte) (critical ? 1 : 0), String.valueOf(damage), null));
        if (attacker.kind == 0) {
            attacker.sp = Math.min(attacker.getMaxMp(), attacker.sp + 1 + GameScreen.comboCount / 10);
        }
        if (kind == 0) {
            GameScreen.flashing = true;
            World.counters[0]++;
            if (hp > 0 && (skillActive || !controllable || state == 54)) {
                return true;
            }
            World.player.reset();
        }
        queueA.clear();
        queueB.clear();
        if (state == 1) {
            setPosition((byte) col, (byte) row);
        }
        boolean down = heavy || state == 12 || state == 24 || state == 28;
        if (hp == 0 && (kind == 4 || kind != 0 && !down)) {
            attackData = PlayerRole.sweepEffect;
            attackCounter = 0;
            state = 5;
        } else if (hp == 0 || down) {
            changeAction((byte) 6, true);
            state = 12;
            nextState = (byte) (hp == 0 ? -1 : 28);
            fadeLevel = 6;
        } else {
            changeAction((byte) 4, true);
            state = 16;
        }
        return true;
    }

    public int getHp() {
        return hp;
    }

    public int getMp() {
        return sp;
    }

    public int getMaxHp() {
        return maxHp;
    }

    public int getMaxMp() {
        return maxSp;
    }

    // The hero's grow with his level from baseStats, plus his saved defense and strength.
    public int getDefense() {
        return kind == 0 ? baseStats[0][1] + level - 1 + defense : defense;
    }

    public int getAttack() {
        return kind == 0 ? baseStats[0][0] + level - 1 + strength : attack;
    }

    public void setActive(boolean on) {
        active = on;
    }

    // A lunge: up to cells free cells in direction dir at once.
    public void dash(int dir, int cells, int speed, boolean a, boolean b, boolean c) {
        World.unlink(this);
        for (; cells > 0 && World.canMove(col, row, dir, false, false); cells--) {
            col += stepX[dir];
            row += stepY[dir];
        }
        setPosition((byte) col, (byte) row);
        World.link(this);
    }

    public void showTip(byte kind, int value, Image icon, int itemType) {
        texts.addElement(new FloatingText(kind, String.valueOf(value), icon));
    }

    public void walk(int speed, int dir) {
        this.speed = (byte) speed;
        startStep(dir);
    }

    public void learnSkill(byte id) {
        for (int i = 0; i < skillSlots.length; i++) {
            if (skillSlots[i] == 0) {
                skillSlots[i] = id;
                return;
            }
        }
    }

    public void attach(Animation anim, int dx, int dy, int frameMs) {
        attached = anim;
        attachX = dx;
        attachY = dy;
        attachMs = frameMs;
    }

    // A walkable cell without an actor: (col, row) itself, else one of its eight neighbours.
    public byte[] findDropSpot(byte col, byte row) {
        for (int i = 0; i < 9; i++) {
            int c = col + (i % 3 == 2 ? -1 : i % 3);
            int r = row + (i / 3 == 2 ? -1 : i / 3);
            if (r >= 0 && r < World.tiles.length && c >= 0 && c < World.tiles[0].length
                    && GameMap.walkable[r >> 1][c >> 1] >= 0 && World.tiles[r][c] == null) {
                return new byte[] {(byte) c, (byte) r};
            }
        }
        return noNeighbor;
    }

    public void release(boolean all) {
        queueA.clear();
        queueB.clear();
        texts.removeAllElements();
        next = null;
        if (all) {
            frames = null;
            animation = null;
            frameTable = null;
            attackData = null;
        }
    }

    // Queues one step in direction dir.
    public static void stepToward(int aiType, byte dir, boolean a, boolean b, LinkedQueue q) {
        q.enqueue(World.idKeys[dir]);
    }

    // Every set has one attack animation (slot 8).
    public static int countFrames(int type) {
        return 1;
    }
}
