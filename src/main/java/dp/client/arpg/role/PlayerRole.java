/*
 * Runs the player-controlled actor. It is built either from a saved stream or from creation
 * parameters, then loads its sprite frames and a set of shared effect animations. Each tick,
 * update dispatches on the numeric state to idle, move, attack, hit, recovery and skill handlers.
 * Key input reaches handleKey, which starts walks, combo strikes, the charge move or one of four
 * slot skills. In state 3, isBlocked times each frame step, computeFlags picks the kinds of hit
 * for the frame, and applyHits scans the world grid under the frame's hit box; save and load must
 * keep one field order.
 */
package dp.client.arpg.role;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Hashtable;

import javax.microedition.lcdui.Image;

import dp.client.Animation;
import dp.client.Game;
import game.client.arpg.Actor;
import game.client.arpg.Combat;
import game.client.arpg.GameImages;
import game.client.arpg.GameScreen;
import game.client.arpg.Skill;
import game.client.arpg.Sound;
import game.client.arpg.StatusEffect;
import game.client.arpg.TextResources;
import game.client.arpg.GameMap;
import game.client.arpg.World;
import dp.client.arpg.browerPanel.BrowerNotice;

/**
 * Fields such as state, frame, comboCount, skillActive, col and row are not declared here, so they
 * come from Actor or its supertypes and are shared with code outside this class.
 */
public final class PlayerRole extends Actor {
  /**
   * Skill handed to takeHit while a slot skill runs; trySkill sets it, and finishAction and
   * resetState clear it.
   */
  private Skill currentSkill;
  /**
   * Slot 0 to 3 of the running slot skill, or -1 when none runs (startCharge, finishAction and
   * resetState all set -1); it selects the effect handler, the frame timing and the hit flags.
   */
  public byte attackType;
  /**
   * Milliseconds per frame for combo strikes and the charge move, set to 90 by startSkillChain and
   * startCharge; being static, it is shared by all instances.
   */
  private static long attackCooldown;
  /**
   * Per-frame timing for slot skills 0 to 3; trySkill sets 120, 120, 90 and 90 ms and isBlocked
   * reads the one matching attackType.
   */
  private static long skill0Cooldown;
  private static long skill1Cooldown;
  private static long skill2Cooldown;
  private static long skill3Cooldown;
  /**
   * Lets World.onHit fire at most once per tick; update resets it after every dispatched state
   * handler.
   */
  boolean hasHit;
  /**
   * True while the charge move or a slot skill is in its active phase; startCharge refuses to
   * start again while it is set, and finishAction or resetState clear it.
   */
  public static boolean casting;
  /**
   * Effects prepared by slot skills 1 and 3 and released into the world at a set frame;
   * finishAction nulls every entry and the array.
   */
  static Equipment[] effects;
  /**
   * Scratch reference used only while an Equipment is built from a freshly loaded animation, then
   * set back to null.
   */
  static Animation tempEffect;
  static Animation chargeEffect;
  public static Animation spinEffect;
  public static Animation slashEffect;
  public static Animation thrustEffect;
  public static Animation sweepEffect;
  public static Animation burstEffect;
  public static Animation hitEffectA;
  public static Animation hitEffectB;
  /**
   * Indexed by equipLevels[0] - 1, so levels 1 to 5 are valid; level 3 gives 1200, and level 0 or
   * 6 throws ArrayIndexOutOfBoundsException.
   */
  public static final short[] maxHpTable = {500, 800, 1200, 1800, 3200};
  /**
   * Indexed by equipLevels[1] - 1 in the same way; level 2 gives 150.
   */
  public static final short[] maxSpTable = {120, 150, 180, 220, 260};
  /**
   * Three levels written to and read from the stream as raw bytes; entry 0 also picks the weapon
   * image when above 1.
   */
  public byte[] equipLevels = {1, 1, 1};
  public int[] equipProgress = {0, 0, 0};
  public byte[] skillLevels = {1, 1, 1, 1};
  public int[] skillProgress = {0, 0, 0, 0};
  public static final int[] weaponUpgradeCosts = {100, 180, 250, 800};
  public static final int[] armorUpgradeCosts = {30, 60, 120, 250};
  public static final int[] skillUpgradeCosts = {20, 40, 60, 80};
  /**
   * "r" followed by the role id; updateIdle uses it to look up and run pending Combat events for
   * this role.
   */
  String cacheKey;
  /**
   * Set by effectStart3 once slot 3's effect is released; finishAction then switches to the aura
   * state 54 instead of returning to idle.
   */
  boolean pendingFinish;
  /**
   * Time of the last item pickup; checkInteract waits more than 500 ms before the next one.
   */
  long lastPickTime;
  /**
   * Effect built by slot skill 0 in trySkill and added to the world at frame 5 by effectStart0.
   */
  SkillEffect activeBuff;
  /**
   * Second effect built by slot skill 3; finishAction adds it to the world, and updateAura waits
   * until its animation has run out.
   */
  Equipment auraEffect;
  public static Hashtable effectCache = new Hashtable();
  /**
   * Set when a combo strike ends before the fourth step; update then holds the last frame for up
   * to 100 ms, waiting for the next key, instead of running state 3.
   */
  boolean pendingRestart;
  /**
   * Time the combo wait began, compared against 100 ms in update.
   */
  long pendingRestartTime;
  /**
   * Animation set names for slot 3 (A and B) and slot 1 (C and D); the first of each pair is
   * loaded into effectCache and the second is fetched from it.
   */
  String effectKeyA = "ef26";
  String effectKeyB = "ef26_0";
  String effectKeyC = "ef27";
  String effectKeyD = "ef27_0";
  /**
   * Timestamp of the latest checkCooldown call.
   */
  long now;

  /**
   * Reads the role in the order save writes it, then loads frames. initStats runs afterwards, so
   * stamina, nextLevelExp, maxHp, maxSp, hp and sp end up taken from the tables rather than from
   * the stream.
   */
  public PlayerRole(DataInputStream dis) throws IOException {
    this.load(dis);
    this.loadFrames();
    speed = 4;
    this.initStats();
    this.loadEffects();
    // World.buffer is shared with other code, so it is cleared before each use; for id 7 the key
    // becomes "r7".
    game.client.arpg.World.keyBuilder.setLength(0);
    this.cacheKey = game.client.arpg.World.keyBuilder.append("r").append(id).toString();
    // The weapon image is swapped only above level 1; equipLevels[0] of 3 loads sword_2 into image
    // slot 1.
    if (this.equipLevels[0] > 1) {
      this.changeAppearance(1, this.equipLevels[0] - 1);
    }

    // Buff, debuff and aura slots hold four entries each; only this constructor allocates them
    // here.
    buffSlots = new StatusEffect[4];
    debuffSlots = new StatusEffect[4];
    auraSlots = new StatusEffect[4];
    System.gc();
  }

  /**
   * Builds a fresh level 1 role; stats[0] becomes the profession, and skillSlots start as four
   * zero ids.
   */
  public PlayerRole(byte roleId, String roleName, byte roleType, byte[] stats) {
    super(roleId, roleType, (byte) 0, roleName);
    level = 1;
    profession = stats[0];
    this.loadFrames();
    speed = 4;
    System.gc();
    skillSlots = new byte[4];
    this.initStats();
    this.loadEffects();
    game.client.arpg.World.keyBuilder.setLength(0);
    this.cacheKey = game.client.arpg.World.keyBuilder.append("r").append(roleId).toString();
    if (this.equipLevels[0] > 1) {
      this.changeAppearance(1, this.equipLevels[0] - 1);
    }

    System.gc();
  }

  /**
   * Loads each shared animation only while its static field is null, so later roles reuse what an
   * earlier one loaded. The garbage collector is requested before and after to free memory around
   * the loads.
   */
  private static void loadEffects() {
    if (GameScreen.sweepImage == null) {
      GameScreen.sweepImage = Game.loadImage("/face00.bin");
    }

    System.gc();
    if (slashEffect == null) {
      Animation.load("ef12", null);
      slashEffect = Animation.get("ef12_0", false);
    }

    if (chargeEffect == null) {
      Animation.load("ef31", null);
      chargeEffect = Animation.get("ef31_0", false);
    }

    if (hitEffectA == null) {
      Animation.load("ef1", null);
      hitEffectA = Animation.get("ef1_0", false);
    }

    if (hitEffectB == null) {
      Animation.load("ef2", null);
      hitEffectB = Animation.get("ef2_0", false);
    }

    if (spinEffect == null) {
      Animation.load("ef13", null);
      spinEffect = Animation.get("ef13_0", false);
    }

    if (thrustEffect == null) {
      Animation.load("ef32", null);
      thrustEffect = Animation.get("ef32_0", false);
    }

    if (sweepEffect == null) {
      Animation.load("ef33", null);
      sweepEffect = Animation.get("ef33_0", false);
    }

    if (burstEffect == null) {
      Animation.load("ef34", null);
      burstEffect = Animation.get("ef34_0", false);
    }

    System.gc();
  }

  /**
   * With the starting equipLevels {1, 1, 1}, maxHp becomes 500 and maxSp 120; hp and sp are then
   * filled from getMaxHp and getMaxSp.
   */
  private void initStats() {
    maxHp = maxHpTable[this.equipLevels[0] - 1];
    maxSp = maxSpTable[this.equipLevels[1] - 1];
    nextLevelExp = 4200;
    stamina = 100;
    hp = super.getMaxHp();
    sp = super.getMaxMp();
  }

  /**
   * Call after equipLevels[0] changes; hp is left as it is.
   */
  public final void applyWeaponLevel() {
    maxHp = maxHpTable[this.equipLevels[0] - 1];
  }

  /**
   * Call after equipLevels[1] changes; sp is left as it is.
   */
  public final void applyArmorLevel() {
    maxSp = maxSpTable[this.equipLevels[1] - 1];
  }

  /**
   * Overwrites the slot's skill id with the value getLevel reports for that skill, unless getLevel
   * returns -1.
   */
  public final void applySkillLevel(byte slotIndex) {
    Skill skill;
    if ((skill = Skill.getSkill(skillSlots[slotIndex])).getLevel() != -1) {
      skillSlots[slotIndex] = skill.getLevel();
    }
  }

  /**
   * Loads the sprite set "r" + type, then fills the 30 animation slots two at a time, so the loop
   * runs 15 times.
   */
  public final void loadFrames() {
    int frameIdx = 0;
    frames = new Animation[30];
    game.client.arpg.World.keyBuilder.setLength(0);
    Animation.load(game.client.arpg.World.keyBuilder.append("r").append(this.type).toString(), null);

    while (frameIdx < 30) {
      frameIdx = this.loadFramePair(frameIdx);
    }
  }

  // Each loaded animation is followed by its mirrored copy in the next slot.
  private int loadFramePair(int offset) {
    game.client.arpg.World.keyBuilder.setLength(0);
    // For type 0 and offset 4 this fetches "r0_4". The next slot gets transform(..., 2) of it,
    // cached under "r0_5" so later lookups by name find the derived copy.
    frames[offset] = Animation.get(game.client.arpg.World.keyBuilder.append("r").append(this.type)
        .append("_").append(offset).toString(), false);
    ++offset;
    frames[offset] = Animation.split(frames[offset - 1], 2);
    game.client.arpg.World.keyBuilder.setLength(0);
    Animation.cache.put(game.client.arpg.World.keyBuilder.append("r").append(this.type)
        .append("_").append(offset).toString(), frames[offset]);
    ++offset;
    return offset;
  }

  /**
   * Direction 2 sets facing 1 and direction 3 sets facing 0; directions 0 and 1 keep the current
   * facing. The role returns to state 0 and stops waiting, and the idle animation is picked only
   * once animationsReady is set.
   */
  public final void changeAction(int action) {
    this.action = action;
    if (this.action == 2) {
      facing = 1;
    } else if (this.action == 3) {
      facing = 0;
    }

    changeAction((byte) 0, true);
    state = 0;
    if (animationsReady) {
      animation = frames[game.client.arpg.World.animationFor(action)];
    }

    done = false;
  }

  /**
   * Called once per tick with the current key flags.
   */
  public final void update(int inputKeys) {
    long elapsed;
    // A combo resets if more than 1000 ms have passed since the last step began.
    if (comboCount != 0 && (elapsed = System.currentTimeMillis() - lastIdleTime) > 1000L) {
      comboCount = 0;
    }

    if (stunned) {
      super.applyPending();
    }

    // While reacting, the reaction animation plays. At its end the role returns to normal if not
    // stunned; if still stunned, frame steps back one so the last frame is held.
    if (reacting) {
      this.stepFrame();
      if (frame >= animation.frameCount) {
        if (!stunned) {
          this.endReaction();
          casting = false;
          skillActive = false;
          comboCount = 0;
        } else {
          frame--;
        }
      }

    } else {
      // A push turns into a walk in pushDirection (state 1), except while in the hit, swing, block
      // or recovery states (16, 12, 28, 24).
      if (forceMove && state != 12 && state != 16 && state != 28 && state != 24) {
        action = forcedAction;
        state = 1;
        changeAction((byte) 2, true);
        forceMove = false;
      }

      // The state handlers are skipped only during the combo wait: state 3, no slot skill, and
      // pendingRestart set.
      if (state != 3 || skillActive || !pendingRestart) {
        switch (state) {
          case 0:
            this.updateIdle(inputKeys);
            break;
          case 1:
            this.updateMove();
            break;
          case 3:
            this.updateAttack(inputKeys);
            break;
          case 12:
            this.updateSwing();
            break;
          case 16:
            this.updateHit();
            break;
          case 24:
            this.updateRecover();
            break;
          case 28:
            this.updateBlock();
            break;
          case 32:
            this.updateStun();
            break;
          case 36:
            this.updateRelease();
            break;
          case 38:
            this.updateEnd();
            break;
          case 50:
            this.updateCharge();
            break;
          case 54:
            this.updateAura();
        }

        // Cleared after every handler so the next tick can trigger onHit again.
        hasHit = false;
      } else {
        // Between combo steps: wait briefly for the next attack key.
        long currentTimeMillis;
        // For example, a strike that ends at t=1000 with no key until t=1101 returns to idle. A
        // key within the window goes to handleKey, where useSpecial may start the next combo step
        // and clear pendingRestart.
        if ((currentTimeMillis = System.currentTimeMillis())
            - pendingRestartTime > 100L) {
          this.changeAction(action);
          pendingRestart = false;
        } else {
          if (!stunned) {
            this.handleKey(inputKeys);
          }

        }
      }
    }
  }

  /**
   * Priority order: primary task, secondary task, a Combat event for cacheKey, then pickups and
   * input. Nothing happens while waiting is set. If input left the role in state 0, it stands
   * still or follows its path.
   */
  private void updateIdle(int inputKeys) {
    if (!queueA.isEmpty()) {
      super.runQueue(queueA);
    } else if (!queueB.isEmpty()) {
      super.runQueue(queueB);
    } else if (Combat.isPending(cacheKey)) {
      Combat.clearPending(cacheKey);
    } else if (!done) {
      this.checkInteract();
      if (!stunned) {
        this.handleKey(inputKeys);
      }

      if (state == 0) {
        if (!blocked) {
          this.stopMoving();
        } else {
          super.advance();
        }

      }
    }
  }

  private void updateMove() {
    super.move();
  }

  /**
   * The key handling runs every tick, but hits and finishing run only on ticks where isBlocked
   * returns false, which are the ticks where checkCooldown advanced the frame.
   */
  private void updateAttack(int inputKeys) {
    if (skillActive) {
      this.updateEffects();
    } else {
      this.updateIdleKey(inputKeys);
    }

    if (!this.isBlocked()) {
      if (frame >= animation.frameCount) {
        // frame equals frameCount once the last frame has been stepped past.
        this.finishAction();
      } else {
        boolean[] flags = this.computeFlags();
        this.applyHits(flags);
      }
    }
  }

  /**
   * Plays once and stops at the second-to-last frame, then enters block state 28 if nextState asks
   * for it, else recovery state 24 with its start time recorded.
   */
  private void updateSwing() {
    this.animate();
    if (frame >= animation.frameCount - 1) {
      if (nextState == 28) {
        state = 28;
        return;
      }

      state = 24;
      deathTime = System.currentTimeMillis();
    }
  }

  /**
   * After 500 ms in recovery, a role with hp of 0 or less is removed and the game ends; otherwise
   * it recovers and the combo resets.
   */
  private void updateRecover() {
    if (System.currentTimeMillis() - deathTime >= 500L) {
      if (hp <= 0) {
        game.client.arpg.World.removeActor(this);
        game.client.arpg.World.gameOver();
      } else {
        this.recover();
        comboCount = 0;
      }
    }
  }

  private void updateHit() {
    this.animate();
    if (frame >= animation.frameCount) {
      this.changeAction(action);
      fadeLevel = 0;
    }
  }

  /**
   * Each time hasElapsed(30) reports true, fadeLevel drops by 2. From 6 it takes three drops, and
   * the fourth check moves to recovery state 24.
   */
  private void updateBlock() {
    if (GameScreen.instance.hasElapsed(30)) {
      if (fadeLevel <= 0) {
        fadeLevel = 0;
        state = 24;
        deathTime = System.currentTimeMillis();
        return;
      }

      fadeLevel -= 2;
    }

  }

  /**
   * At the second-to-last frame the role goes idle with waiting set, so updateIdle ignores input
   * until changeAction clears it.
   */
  private void updateStun() {
    super.pause(90L);
    if (frame >= animation.frameCount - 1) {
      state = 0;
      done = true;
    }

  }

  /**
   * State 36 returns to idle at once.
   */
  private void updateRelease() {
    this.changeAction(action);
  }

  /**
   * State 50 returns to idle at once.
   */
  private void updateCharge() {
    this.changeAction(action);
  }

  /**
   * Draws one line effect 12 px above the role's screen y when frame 0 is first seen. The role
   * then stays still until auraEffect's animation has run out; after that control returns and the
   * role animates at 120 ms per frame until its own animation ends.
   */
  private void updateAura() {
    if (frame == 0 && lastEventFrame != frame) {
      game.client.arpg.World.addLineEffect(16777215, 6710886, 0,
          py - game.client.arpg.World.cameraY - 12,
          game.client.arpg.World.screenWidth, py - game.client.arpg.World.cameraY
              - 12, 4, 1);
      lastEventFrame = frame;
    }

    if (auraEffect == null || auraEffect.animation == null
        || !(auraEffect.frame < auraEffect.animation.frameCount)) {
      controllable = true;
      super.pause(120L);
      if (frame >= animation.frameCount) {
        this.changeAction(action);
        auraEffect = null;
      }

    }
  }

  /**
   * State 38 returns to idle at once.
   */
  private void updateEnd() {
    this.changeAction(action);
  }

  /**
   * Hit box entries 0 and 1 bound columns and entries 2 and 3 bound rows, in pixels relative to
   * the role; cells are 12 px. For example, entry 0 of -20 gives (-26)/12 = -2, entry 1 of 30
   * gives 36/12 = 3 (columns col-2 to col+3), entry 2 of -5 gives 0 and entry 3 of 10 gives 22/12
   * = 1.
   */
  private void applyHits(boolean[] flags) {
    boolean applyDamage = flags[0];
    boolean applyHeal = flags[1];
    boolean applyBuff = flags[2];
    byte hitLeft = animation.hitBoxes[frame][0];
    byte hitRight = animation.hitBoxes[frame][1];
    byte hitTop = animation.hitBoxes[frame][2];
    byte hitBottom = animation.hitBoxes[frame][3];
    if (hitLeft != 0 || hitTop != 0 || hitRight != 0 || hitBottom != 0) {
      // A frame that lasts several ticks deals its hits only once.
      if (lastHitFrame == frame) {
        return;
      }

      lastHitFrame = frame;
      int startCol = col + (hitLeft < 0 ? hitLeft - 6 : hitLeft + 6) / 12;
      int endCol = col + (hitRight < 0 ? hitRight - 6 : hitRight + 6) / 12;
      int startRow = row + (hitTop < 0 ? hitTop : hitTop + 12) / 12;
      int endRow = row + (hitBottom < 0 ? hitBottom : hitBottom + 12) / 12;
      boolean hitSuccess = false;

      // The grid is twice GameMap's height and width in each dimension; cells off the low edge are
      // skipped, and the loops stop at the high edge.
      for (int cellRow = startRow; cellRow <= endRow && cellRow < GameMap.height << 1; ++cellRow) {
        if (cellRow >= 0) {
          for (int cellCol = startCol; cellCol <= endCol && cellCol < GameMap.width << 1; ++cellCol) {
            if (cellCol >= 0) {
              Actor target = game.client.arpg.World.tiles[cellRow][cellCol];
              if (target != null) {
                // Skip this role and non-hittable actors sharing the cell.
                while (target == this || target.kind == 5 || target.kind == 4) {
                  if ((target = target.next) == null) {
                    break;
                  }
                }

                if (target != null) {
                  // Only the first remaining actor in the cell is tested, and only kinds 2, 3, 6,
                  // 7 and 11 take hits.
                  if (target.kind == 2 || target.kind == 3 || target.kind == 6
                      || target.kind == 7 || target.kind == 11) {
                    hitSuccess = target.takeHit(this,
                        game.client.arpg.World.getDirectionTo(target, this),
                        currentSkill, applyDamage,
                        applyHeal, applyBuff);
                  }

                  // World.onHit runs for the first target hit this tick and not for later ones.
                  if (hitSuccess && !hasHit) {
                    game.client.arpg.World.onHit(target, false);
                    hasHit = true;
                  }
                }
              }
            }
          }
        }
      }

    }
  }

  /**
   * Flags are compared exactly, so a combined key value matches no case. Input is ignored while
   * Combat is busy or the role is not controllable.
   */
  private void handleKey(int keyFlags) {
    if (!Combat.isBusy() && controllable) {
      switch (keyFlags) {
        case 1:
          this.tryWalk0();
          break;
        case 2:
          this.tryWalk1();
          break;
        case 4:
          this.tryWalk2();
          break;
        case 8:
          this.tryWalk3();
          break;
        case 16:
          this.useSpecial();
          break;
        case 80:
          this.skillSlot0();
          break;
        case 81:
          this.skillSlot1();
          break;
        case 83:
          this.skillSlot2();
          break;
        case 84:
          this.openMenu();
          break;
        case 85:
          this.startCharge();
          break;
        case 87:
          toggleMode();
      }

    }
  }

  /**
   * When already facing direction 0 and the next cell is free, the role walks at speed 4;
   * otherwise it only turns. Either way the combo resets.
   */
  private void tryWalk0() {
    if (action == 0
        && game.client.arpg.World.canMove(col, row, 0, false, false)) {
      speed = 4;
      walk(speed, 0);
      moving = true;
      super.move();
    } else {
      this.changeAction(0);
    }

    comboCount = 0;
  }

  /**
   * Same as tryWalk0 for direction 1, at speed 4.
   */
  private void tryWalk1() {
    if (action == 1
        && game.client.arpg.World.canMove(col, row, 1, false, false)) {
      speed = 4;
      walk(speed, 1);
      moving = true;
      super.move();
    } else {
      this.changeAction(1);
    }

    comboCount = 0;
  }

  /**
   * Same for direction 2, with the faster speed 6.
   */
  private void tryWalk2() {
    if (action == 2
        && game.client.arpg.World.canMove(col, row, 2, false, false)) {
      speed = 6;
      walk(speed, 2);
      moving = true;
      super.move();
    } else {
      this.changeAction(2);
    }

    comboCount = 0;
  }

  /**
   * Same for direction 3, at speed 6.
   */
  private void tryWalk3() {
    if (action == 3
        && game.client.arpg.World.canMove(col, row, 3, false, false)) {
      speed = 6;
      walk(speed, 3);
      moving = true;
      super.move();
    } else {
      this.changeAction(3);
    }

    comboCount = 0;
  }

  /**
   * Acts only when Combat is not already in mode 1; the combo step starts only if Combat is not
   * locked after the mode switch.
   */
  private void useSpecial() {
    if (Combat.mode != 1) {
      Combat.setMode((byte) 1);
      if (!Combat.isBusy()) {
        Combat.begin();
        this.startSkillChain();
      }
    }
  }

  /**
   * Only for type 0. Panel mode 0 uses skill slot 0 and mode 1 opens panel 2; keys are cleared so
   * a held key does not repeat.
   */
  private void skillSlot0() {
    if (type == 0) {
      if (GameScreen.panelMode == 0) {
        this.trySkill((byte) 0, false);
      } else if (GameScreen.panelMode == 1) {
        game.client.arpg.World.openPanel(2);
      }

      Game.clearKeys();
    }
  }

  /**
   * Skill slot 1 in panel mode 0, or panel 1 in mode 1.
   */
  private void skillSlot1() {
    if (type == 0) {
      if (GameScreen.panelMode == 0) {
        this.trySkill((byte) 1, false);
      } else if (GameScreen.panelMode == 1) {
        game.client.arpg.World.openPanel(1);
      }

      Game.clearKeys();
    }
  }

  /**
   * Skill slot 2 in panel mode 0, or panel 3 in mode 1.
   */
  private void skillSlot2() {
    if (type == 0) {
      if (GameScreen.panelMode == 0) {
        this.trySkill((byte) 2, false);
      } else if (GameScreen.panelMode == 1) {
        game.client.arpg.World.openPanel(3);
      }

      Game.clearKeys();
    }
  }

  /**
   * In panel mode 0 this does not call trySkill. It checks slot 3's getRange against sp (the same
   * cost trySkill deducts) and canUseSkill, then starts a screen sweep from the left edge when
   * facing 0 or from the right edge when facing 1. In other panel modes it opens the browser.
   */
  private void openMenu() {
    if (type == 0) {
      Skill skill;
      if (GameScreen.panelMode == 0) {
        if ((skill = Skill.getSkill(skillSlots[3])).getRange() <= sp
            && GameScreen.instance.canUseSkill(skill, 3)) {
          if (GameScreen.sweepImage == null) {
            GameScreen.sweepImage = Game.loadImage("/face00.bin");
          }

          if (game.client.arpg.World.player.facing == 0) {
            GameScreen.sweepStep = 2;
            GameScreen.sweepX = 0;
          } else if (game.client.arpg.World.player.facing == 1) {
            GameScreen.sweepStep = 2;
            GameScreen.sweepX = game.client.arpg.World.screenWidth;
          }

          GameScreen.sweeping = true;
        } else {
          // Tip 8 is shown when sp is short or the skill is unavailable.
          super.showTip((byte) 8, 0, (Image) null,
              -1);
          Game.clearKeys();
          return;
        }
      } else {
        GameScreen.instance.openBrowser();
      }

      Game.clearKeys();
    }
  }

  /**
   * Costs 25 sp: 30 sp leaves 5, while 20 sp shows tip 8 and starts nothing. The move runs as
   * state 3 with skillActive set and attackType -1, so isBlocked times it only by attackCooldown
   * and updateEffects dashes at frame 2.
   */
  private void startCharge() {
    if (type == 0) {
      if (casting) {
        return;
      }

      if (sp - 25 < 0) {
        super.showTip((byte) 8, 0, (Image) null,
            -1);
        Game.clearKeys();
        return;
      }

      sp -= 25;
      game.client.arpg.World.refreshHud();
      this.startAction((byte) 24);
      state = 3;
      casting = true;
      skillActive = true;
      attackType = -1;
      lastEventFrame = -1;
      Game.clearKeys();
      pendingRestart = false;
      comboCount = 0;
      attackCooldown = 90L;
      Game.clearKeys();
    }
  }

  /**
   * Switches panel mode between 0 and 1; any other value is left unchanged.
   */
  private static void toggleMode() {
    if (GameScreen.panelMode == 0) {
      GameScreen.panelMode = 1;
    } else if (GameScreen.panelMode == 1) {
      GameScreen.panelMode = 0;
    }

    Game.clearKeys();
  }

  /**
   * comboCount 0 to 3 picks action 8, 10, 12 or 14, and the count is capped at 4. At 4 no new
   * action starts, and a count of 4 marks the final strike for computeFlags and updateIdleKey. For
   * example, a press at count 2 starts action 12 and leaves count 3.
   */
  private void startSkillChain() {
    switch (comboCount) {
      case 0:
        this.startAction((byte) 8);
        break;
      case 1:
        this.startAction((byte) 10);
        break;
      case 2:
        this.startAction((byte) 12);
        break;
      case 3:
        this.startAction((byte) 14);
    }

    if (++comboCount > 4) {
      comboCount = 4;
    }

    attackCooldown = 90L;
    lastIdleTime = System.currentTimeMillis();
    state = 3;
    lastEventFrame = -1;
    pendingRestart = false;
  }

  /**
   * Clearing reacting lets update run the state machine instead of the reaction animation.
   */
  private void startAction(byte act) {
    changeAction(act, true);
    reacting = false;
  }

  /**
   * getRange serves as the sp cost, and noCost skips both the check and the deduction. A slot that
   * canUseSkill refuses returns without changing state; a usable one records its cooldown start
   * and tick before its action begins.
   */
  public final void trySkill(byte skillSlot, boolean noCost) {
    Skill skill = Skill.getSkill(this.skillSlots[skillSlot]);
    if (!noCost && sp < skill.getRange()) {
      super.showTip((byte) 8, 0, (Image) null,
          -1);
      Game.clearKeys();
      return;
    }

    switch (skillSlot) {
      case 0:
        if (GameScreen.instance.canUseSkill(skill, skillSlot)) {
          GameScreen.instance.cooldownStart[skillSlot] = System.currentTimeMillis();
          GameScreen.instance.skillStates[skillSlot] = GameScreen.stateCooling;
          this.startAction((byte) 16);
          skill0Cooldown = 120L;
          this.activeBuff = null;
          // Released at frame 5 by effectStart0; the last argument grows with skillTiers[0], so
          // tier 1 passes 5.
          this.activeBuff = new SkillEffect(this, thrustEffect,
              col, row, 120, false, true, 4 + this.skillLevels[0]);
          if (!noCost) {
            sp -= skill.getRange();
          }
        } else {
          return;
        }
        break;
      case 1:
        if (GameScreen.instance.canUseSkill(skill, skillSlot)) {
          GameScreen.instance.cooldownStart[skillSlot] = System.currentTimeMillis();
          GameScreen.instance.skillStates[skillSlot] = GameScreen.stateCooling;
          this.startAction((byte) 18);
          skill1Cooldown = 120L;
          // The cache is cleared right after the wanted animation is taken out. The effect sits
          // 174 px ahead of the facing side (-174 when facing 1) and 15 px up, and is released at
          // frame 9 by effectStart1.
          Animation.load(this.effectKeyC, effectCache);
          tempEffect = (Animation) effectCache.get(this.effectKeyD);
          tempEffect.currentFrame = 0;
          effectCache.clear();
          effects = new Equipment[1];
          effects[0] = new Equipment(px
              + (this.facing == 1 ? -174 : 174), py - 15, 2, this, null,
              tempEffect, this.facing != 0, 120, action, skill, true, true, false, true);
          effects[0].setCell(row, col);
          effects[0].setOffset(this.facing == 1 ? -174 : 174, -15);
          effects[0].setHits(true, 1);
          tempEffect = null;
          if (!noCost) {
            sp -= skill.getRange();
          }
        } else {
          return;
        }
        break;
      case 2:
        if (GameScreen.instance.canUseSkill(skill, skillSlot)) {
          GameScreen.instance.cooldownStart[skillSlot] = System.currentTimeMillis();
          GameScreen.instance.skillStates[skillSlot] = GameScreen.stateCooling;
          this.startAction((byte) 20);
          skill2Cooldown = 90L;
          if (!noCost) {
            sp -= skill.getRange();
          }
        } else {
          return;
        }
        break;
      case 3:
        if (GameScreen.instance.canUseSkill(skill, skillSlot)) {
          GameScreen.instance.cooldownStart[skillSlot] = System.currentTimeMillis();
          GameScreen.instance.skillStates[skillSlot] = GameScreen.stateCooling;
          this.startAction((byte) 22);
          skill3Cooldown = 90L;
          // Slot 3 builds two effects: the main one 12 px below the role, registered 6 rows down
          // and released at the last frame, and auraEffect 120 px above that, added later by
          // finishAction.
          Animation.load(this.effectKeyA, effectCache);
          tempEffect = (Animation) effectCache.get(this.effectKeyB);
          tempEffect.currentFrame = 0;
          effectCache.clear();
          effects = new Equipment[1];
          effects[0] = new Equipment(px, py + 12, 2, this, null,
              tempEffect, false, 120, action, skill, true, true, false,
              false);
          effects[0].setCell(row + 6, col);
          effects[0].setHits(true, 15);
          effects[0].setDuration(true, -1);
          tempEffect = null;
          Animation.load("ef10", effectCache);
          tempEffect = (Animation) effectCache.get("ef10_0");
          tempEffect.currentFrame = 0;
          effectCache.clear();
          auraEffect = new Equipment(px, py + 12 - 120, 2, this,
              null, tempEffect, this.facing != 0, 120, action, null, true, true,
              false, false);
          auraEffect.setCell(row, col);
          tempEffect = null;
          if (!noCost) {
            sp -= skill.getRange();
          }
        } else {
          return;
        }
        break;
      default:
        break;
    }

    // Reached only when a slot skill actually started; each case returns early when canUseSkill
    // refuses.
    game.client.arpg.World.refreshHud();
    this.currentSkill = skill;
    this.attackType = skillSlot;
    skillActive = true;
    state = 3;
    lastEventFrame = -1;
    System.currentTimeMillis();
    comboCount = 0;
    Game.clearKeys();
    System.gc();
  }

  /**
   * Field order and widths must match load exactly: four raw skillSlots bytes, three equipLevels
   * bytes, three ints, four skillTiers bytes, then four ints.
   */
  public final void save(DataOutputStream dos) throws IOException {
    dos.writeByte(id);
    dos.writeByte(this.type);
    dos.writeUTF(name);
    dos.writeByte(level);
    dos.writeByte(profession);
    dos.writeInt(nextLevelExp);
    dos.writeInt(hp);
    dos.writeShort(stamina);
    dos.writeShort(sp);
    dos.writeShort(maxHp);
    dos.writeShort(maxSp);
    dos.writeShort(strength);
    dos.writeShort(defense);
    dos.writeShort(agility);
    dos.writeShort(intellect);
    dos.writeShort(critical);
    dos.writeShort(dodge);
    dos.writeInt(experience);
    dos.writeByte(col);
    dos.writeByte(row);
    dos.writeByte(action);
    dos.writeByte(mapIndex);
    dos.write(skillSlots);
    dos.write(this.equipLevels);

    for (int i = 0; i < this.equipProgress.length; ++i) {
      dos.writeInt(this.equipProgress[i]);
    }

    dos.write(this.skillLevels);

    for (int i = 0; i < this.skillProgress.length; ++i) {
      dos.writeInt(this.skillProgress[i]);
    }

  }

  /**
   * prevCol and prevRow are set to the loaded cell so that no movement starts on load.
   */
  private void load(DataInputStream dis) throws IOException {
    id = dis.readByte();
    this.type = dis.readByte();
    name = dis.readUTF();
    level = dis.readByte();
    profession = dis.readByte();
    nextLevelExp = dis.readInt();
    hp = dis.readInt();
    stamina = dis.readShort();
    sp = dis.readShort();
    maxHp = dis.readShort();
    maxSp = dis.readShort();
    strength = dis.readShort();
    defense = dis.readShort();
    agility = dis.readShort();
    intellect = dis.readShort();
    critical = dis.readShort();
    dodge = dis.readShort();
    experience = dis.readInt();
    col = dis.readByte();
    row = dis.readByte();
    action = dis.readByte();
    mapIndex = dis.readByte();
    prevCol = col;
    prevRow = row;
    skillSlots = new byte[4];

    for (int i = 0; i < 4; ++i) {
      skillSlots[i] = dis.readByte();
    }

    dis.read(this.equipLevels);

    for (int i = 0; i < this.equipProgress.length; ++i) {
      this.equipProgress[i] = dis.readInt();
    }

    dis.read(this.skillLevels);

    for (int i = 0; i < this.skillProgress.length; ++i) {
      this.skillProgress[i] = dis.readInt();
    }

  }

  /**
   * Advances at most one frame per call. With a 90 ms threshold and lastFrameTime 1000, a call at
   * 1050 returns false, while one at 1095 steps the frame and restarts the timer at 1095.
   */
  private boolean checkCooldown(long timeThreshold) {
    this.now = System.currentTimeMillis();
    if (this.now - lastFrameTime >= timeThreshold) {
      lastFrameTime = this.now;
      ++frame;
      return true;
    } else {
      return false;
    }
  }

  /**
   * px is the centre of the 12 px cell and py its top edge; col 3, row 5 gives px 42, py 60.
   */
  public final void setPosition(byte col, byte row) {
    this.col = col;
    this.row = row;
    px = col * 12 + 6;
    py = row * 12;
  }

  private void finishAction() {
    if (skillActive) {
      // Slot 1 holds its last frame while the role is stunned and finishes on a later tick.
      if (attackType == 1 && stunned) {
        frame = (byte) (animation.frameCount - 1);
        return;
      }

      if (effects != null) {
        for (int i = 0; i < effects.length; ++i) {
          effects[i] = null;
        }

        effects = null;
      }

      // Slot 3 hands over to aura state 54 with animation facing + 26 and control locked. It does
      // its own reset and returns without changeAction.
      if (attackType == 3 && pendingFinish) {
        game.client.arpg.World.addEffect(auraEffect);
        controllable = false;
        state = 54;
        animation = frames[facing + 26];
        frame = 0;
        pendingFinish = false;
        casting = false;
        currentSkill = null;
        attackType = -1;
        skillActive = false;
        lastEventFrame = -1;
        lastHitFrame = -1;
        return;
      }

      this.changeAction(action);
      System.gc();
    } else {
      // After the fourth strike the combo ends. Earlier strikes step frame back to the last valid
      // frame, which stays drawn during the 100 ms wait in update.
      if (comboCount >= 4) {
        comboCount = 0;
        this.changeAction(action);
      } else {
        --frame;
        pendingRestart = true;
        pendingRestartTime = System.currentTimeMillis();
      }

    }
    // The reset below runs for the charge, for slot skills other than the stunned or handover
    // returns, and for combo strikes.
    casting = false;
    currentSkill = null;
    attackType = -1;
    skillActive = false;
    lastEventFrame = -1;
    lastHitFrame = -1;
  }

  /**
   * Returns the three flags passed to takeHit in order; the middle one is always false here. Slot
   * 0 sets the third at frame 4 and the first at frame 9. Slot 2 sets the first at frame 13 and
   * the third on every other frame, slot 3 sets the third every frame, and slot 1 sets none.
   */
  private boolean[] computeFlags() {
    boolean normalDamage = false;
    boolean criticalHit = false;
    if (skillActive && this.currentSkill != null) {
      switch (this.attackType) {
        case 0:
          if (frame == 4) {
            criticalHit = true;
          }

          if (frame == 9) {
            normalDamage = true;
          }
          break;
        case 2:
          if (frame == 13) {
            normalDamage = true;
          }

          if (frame != 13) {
            criticalHit = true;
          }
          break;
        case 3:
          criticalHit = true;
      }
    } else {
      byte hitLeft = animation.hitBoxes[frame][0];
      byte hitRight = animation.hitBoxes[frame][1];
      byte hitTop = animation.hitBoxes[frame][2];
      byte hitBottom = animation.hitBoxes[frame][3];
      // A combo strike sets the first flag only on the final step, and only on frames whose four
      // hit box entries are all nonzero; the charge sets the third at frame 3.
      if (comboCount >= 4 && hitLeft != 0 && hitTop != 0 && hitRight != 0 && hitBottom != 0) {
        normalDamage = true;
      }

      if (casting && frame == 3) {
        criticalHit = true;
      }
    }

    return new boolean[]{normalDamage, false, criticalHit};
  }

  private void updateEffects() {
    if (attackType == 0) {
      this.effectStart0();
    }

    if (attackType == 1) {
      this.effectStart1();
    }

    if (attackType == 2) {
      this.effectStart2();
    }

    if (attackType == 3) {
      this.effectStart3();
    }

    // The charge dashes at frame 2 toward the side it faces: facing 0 dashes in direction 3,
    // facing 1 in direction 2.
    if (casting && frame == 2 && lastEventFrame != frame) {
      int dashDirection = 0;
      if (this.facing == 0) {
        dashDirection = 3;
      } else if (this.facing == 1) {
        dashDirection = 2;
      }

      super.dash(dashDirection, 1, 4, true, false, false);
      lastEventFrame = frame;
    }

  }

  private void effectStart0() {
    // lastEventFrame makes the event fire once even when frame 5 lasts several ticks.
    if (frame == 5 && lastEventFrame != frame) {
      if (this.activeBuff != null) {
        game.client.arpg.World.addEffect(this.activeBuff);
      }

      lastEventFrame = frame;
    }

  }

  /**
   * The effect is released at frame 9 and the dash happens at frame 12. lastFrameTime is set to
   * the effect's start time, so the next frame step is timed from the release.
   */
  private void effectStart1() {
    if (frame == 12 && lastEventFrame != frame) {
      super.dash(this.facing == 1 ? 3 : 2, 5, 4, true,
          true, false);
      lastEventFrame = frame;
    }

    if (frame == 9 && lastEventFrame != frame) {
      if (effects != null) {
        int length = effects.length;

        for (int i = 0; i < length; ++i) {
          if (effects[i] != null && effects[i] != null) {
            game.client.arpg.World.addEffect(effects[i]);
            effects[i].startTime = System.currentTimeMillis();
            lastFrameTime = effects[i].startTime;
          }
        }
      }

      lastEventFrame = frame;
    }

  }

  private void effectStart2() {
    if (frame == 1 && lastEventFrame != frame) {
      super.dash(this.facing == 0 ? 3 : 2, 5, 3,
          true, true, false);
      lastEventFrame = frame;
    } else if (frame == 10 && lastEventFrame != frame) {
      game.client.arpg.World.addLineEffect(16777215, 6710886, 0,
          py - game.client.arpg.World.cameraY - 48,
          game.client.arpg.World.screenWidth,
          py - game.client.arpg.World.cameraY - 48, 4, 1);
      Sound.play((byte) 3, true);
      lastEventFrame = frame;
    } else if (frame == 14 && lastEventFrame != frame) {
      Sound.stop((byte) 0);
      lastEventFrame = frame;
    }

  }

  private void effectStart3() {
    // Reacts to each new frame of the released effect's own animation. Its lastFrame is updated
    // after each check, so every effect frame triggers once, and each of the three frame groups
    // draws its own line pattern and sound.
    if (effects != null && effects[0].lastFrame != effects[0].frame) {
      switch (effects[0].frame) {
        case 2:
        case 14:
        case 26:
        case 33:
        case 41:
          game.client.arpg.World.addLineEffect(16776960, 16777215, 0,
              (game.client.arpg.World.screenHeight >> 2)
                  + (game.client.arpg.World.screenHeight >> 3),
              game.client.arpg.World.screenWidth,
              game.client.arpg.World.screenHeight
                  - (game.client.arpg.World.screenHeight >> 2)
                  - (game.client.arpg.World.screenHeight >> 3), 12,
              2);
          Sound.play((byte) 1, true);
          break;
        case 6:
        case 10:
        case 20:
        case 29:
        case 37:
          game.client.arpg.World.addLineEffect(16774656, 16777215, 0,
              game.client.arpg.World.screenHeight
                  - (game.client.arpg.World.screenHeight >> 2),
              game.client.arpg.World.screenWidth,
              game.client.arpg.World.screenHeight >> 2, 12, 2);
          Sound.play((byte) 0, true);
          break;
        case 17:
        case 23:
        case 31:
        case 35:
        case 39:
          game.client.arpg.World.addLineEffect(2978273, 16777215, 0,
              game.client.arpg.World.screenHeight >> 1,
              game.client.arpg.World.screenWidth,
              game.client.arpg.World.screenHeight >> 1, 12, 2);
          Sound.play((byte) 2, false);
      }

      effects[0].lastFrame = effects[0].frame;
    }

    if (frame == 1 && lastEventFrame != frame) {
      game.client.arpg.World.addLineEffect(16777215, 6710886, 0, py
          - game.client.arpg.World.cameraY - 24, game.client.arpg.World.screenWidth,
          py - game.client.arpg.World.cameraY - 24, 4, 2);
      Sound.play((byte) 3, false);
      lastEventFrame = frame;
    }

    if (frame == 8 && lastEventFrame != frame) {
      Sound.stop((byte) 0);
      lastEventFrame = frame;
    }

    // On the role's last frame the main effect enters the world, control locks and pendingFinish
    // is set, so finishAction switches to the aura state.
    if (frame == animation.frameCount - 1 && lastEventFrame != frame) {
      if (effects != null) {
        game.client.arpg.World.addEffect(effects[0]);
        controllable = false;
        pendingFinish = true;
      }

      lastEventFrame = frame;
    }

  }

  /**
   * During the final strike (count 4) the role dashes toward its facing side at frame 1 and stops
   * sound 0 at frame 2. Input is taken only before the final strike and outside the charge. Key 16
   * is excluded, so the next combo step starts only in the pendingRestart wait.
   */
  private void updateIdleKey(int inputKeys) {
    int dashDirection = 0;
    if (this.facing == 0) {
      dashDirection = 3;
    } else if (this.facing == 1) {
      dashDirection = 2;
    }

    if (comboCount >= 4 && frame == 1 && lastEventFrame != frame) {
      super.dash(dashDirection, 1, 6, true, false, false);
      lastEventFrame = frame;
    }

    if (comboCount >= 4 && frame == 2 && lastEventFrame != frame) {
      lastEventFrame = frame;
      Sound.stop((byte) 0);
    }

    if (!casting && comboCount < 4 && inputKeys != 16) {
      this.handleKey(inputKeys);
    }

  }

  // Returns true while the current frame has not yet reached its time slot.
  private boolean isBlocked() {
    // A role that is not controllable never blocks here and never steps its frame through
    // checkCooldown. Slot skills check their own timing, and the charge checks attackCooldown.
    if (controllable) {
      if (skillActive) {
        if (attackType == 0 && !this.checkCooldown(skill0Cooldown)) {
          return true;
        }

        if (attackType == 1 && !this.checkCooldown(skill1Cooldown)) {
          return true;
        }

        if (attackType == 2 && !this.checkCooldown(skill2Cooldown)) {
          return true;
        }

        if (attackType == 3 && !this.checkCooldown(skill3Cooldown)) {
          return true;
        }

        if (casting && !this.checkCooldown(attackCooldown)) {
          return true;
        }
      } else if (!this.checkCooldown(attackCooldown)) {
        return true;
      }
    }

    return false;
  }

  /**
   * Picks up an item on or near the role's cell only outside a combo and more than 500 ms after
   * the last pickup. The found actor is cast to Projectile, so findActor with these arguments must
   * return one. Item types 3 and 4 give no tip.
   */
  private void checkInteract() {
    long currentTimeMillis;
    Actor actor;
    if (comboCount == 0
        && (currentTimeMillis = System.currentTimeMillis())
        - lastPickTime > 500L
        && (actor = game.client.arpg.World.findActor(col,
        row, 2, 1)) != null) {
      Projectile equipment = (Projectile) actor;
      game.client.arpg.World.keyBuilder.delete(0, game.client.arpg.World.keyBuilder.length());
      BrowerNotice.addMessage(game.client.arpg.World.keyBuilder
          .append(TextResources.itemPrefix).append(equipment.name)
          .toString());
      equipment.pickUp();
      game.client.arpg.World.refreshHud();
      if (equipment.type != 3 && equipment.type != 4) {
        super.showTip((byte) 7, 0,
            GameImages.itemFrames[equipment.type],
            equipment.type);
      }

      Sound.playItem((byte) equipment.id);
      lastPickTime = currentTimeMillis;
    }
  }

  /**
   * Copies the first animation's image array, replaces entry attackIndex with "sword_" +
   * weaponLevel (level 2 loads sword_2), then replaces every slot with Animation.copy's result.
   * Each non-null copy gets the new array, so all 30 animations share it.
   */
  public final void changeAppearance(int attackIndex, int weaponLevel) {
    Image[] imagesA = this.frames[0].images;
    Image[] imagesB = new Image[imagesA.length];
    int imgCount = imagesB.length;

    for (int i = 0; i < imgCount; ++i) {
      imagesB[i] = imagesA[i];
    }

    imagesB[attackIndex] = Game.loadImage(TextResources.spriteFolder + "sword_"
        + weaponLevel + TextResources.binExtension);
    int animCount = this.frames.length;

    for (int i = 0; i < animCount; ++i) {
      this.frames[i] = Animation.copy(this.frames[i]);
      if (this.frames[i] != null) {
        this.frames[i].images = imagesB;
      }
    }

    changeAction((byte) 0, false);
  }

  /**
   * Puts every attack and combo flag back to idle values and returns control, for use after
   * whatever interrupted an action.
   */
  public final void reset() {
    controllable = true;
    casting = false;
    this.currentSkill = null;
    this.attackType = -1;
    skillActive = false;
    lastEventFrame = -1;
    lastHitFrame = -1;
    this.pendingFinish = false;
    this.pendingRestart = false;
    comboCount = 0;
  }

  /**
   * Nulls instance data and most of the shared static animations; loadEffects checks each static
   * for null, so the next role reloads the nulled ones.
   */
  public final void release() {
    this.currentSkill = null;
    this.cacheKey = null;
    effects = null;
    tempEffect = null;
    slashEffect = null;
    chargeEffect = null;
    spinEffect = null;
    hitEffectB = null;
    hitEffectA = null;
    thrustEffect = null;
    this.auraEffect = null;
    this.equipLevels = null;
    this.equipProgress = null;
    this.skillLevels = null;
    this.skillProgress = null;
    super.release(true);
  }
}
