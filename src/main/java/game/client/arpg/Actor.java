package game.client.arpg;

import dp.client.Animation;
import dp.client.util.LinkedQueue;

import java.util.Hashtable;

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
    public static byte[][] baseStats = {{10, 10, 10, 10}};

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

    public void changeAction(byte act, boolean loop) {
        animation = frames[act + facing];
        frame = 0;
    }

    public void move() {
    }

    public void animate() {
    }

    public void pause(long frameMs) {
    }

    public void advance() {
    }

    public void stopMoving() {
    }

    public void runQueue(LinkedQueue q) {
    }

    public void applyPending() {
    }

    public void stepFrame() {
    }

    public void endReaction() {
    }

    public void recover() {
    }

    public void startFinish() {
    }

    public boolean takeHit(Actor attacker, byte dir, Skill skill, boolean a, boolean b, boolean c) {
        return false;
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

    public int getDefense() {
        return defense;
    }

    public int getAttack() {
        return attack;
    }

    public void setActive(boolean on) {
        active = on;
    }

    public void dash(int dir, int cells, int speed, boolean a, boolean b, boolean c) {
    }

    public void showTip(byte kind, int value, Image icon, int itemType) {
    }

    public void walk(int speed, int dir) {
    }

    public void learnSkill(byte id) {
    }

    public void attach(Animation anim, int dx, int dy, int frameMs) {
    }

    public byte[] findDropSpot(byte col, byte row) {
        return noNeighbor;
    }

    public void release(boolean all) {
    }

    public static void stepToward(int aiType, byte dir, boolean a, boolean b, LinkedQueue q) {
    }

    public static int countFrames(int type) {
        return 1;
    }
}
