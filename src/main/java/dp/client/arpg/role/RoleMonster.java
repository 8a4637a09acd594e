/*
 * Runs a monster built from a text record. The record supplies its stats, item choices and skill
 * slots, its frames are shared from a template or loaded, and update dispatches on state each
 * tick. An attack takes a fixed path through the states. Idle (0) finds the player in range and
 * calls chooseAttack, which starts the attack action and enters wind-up state 58. One second later
 * the monster enters state 3, where frames step every cooldown ms and each frame's hit box strikes
 * actors on the covered tiles, and then it returns to idle. States 12, 28 and 24 chain through a
 * fade into recovery or removal, and state 5 removes the monster and drops items. initCache must
 * fill the static record cache before lookupRecord is used.
 */
package dp.client.arpg.role;

import dp.client.Animation;
import game.client.arpg.Actor;
import game.client.arpg.Combat;
import game.client.arpg.GameScreen;
import game.client.arpg.ItemData;
import game.client.arpg.GameMap;
import game.client.arpg.Skill;
import game.client.arpg.TextResources;
import game.client.arpg.World;
import dp.client.util.StringTable;
import java.util.Hashtable;
import java.util.Vector;

public final class RoleMonster extends Actor {
   /**
    * Reach in cells on each axis within which an idle monster reacts to the player.
    */
   byte range = (byte)20;
   /**
    * Three item ids from record fields 11 to 13. pickWeapon draws one, and die clears the array.
    */
   public byte[] stats = null;
   /**
    * Skill passed to takeHit by hitTargets. chooseAttack sets it, and the end of the state 3
    * attack clears it.
    */
   private Skill heldWeapon;
   /**
    * Minimum ms between frame steps in state 3; chooseAttack sets it to 120.
    */
   private long cooldown;
   int frameCounter;
   /**
    * Monster records keyed by decimal id. It is null until initCache runs and again after
    * releaseCache.
    */
   public static StringTable cache;
   String key;
   /**
    * Item launched at the monster's cell when stateRecover removes it with hp 0.
    */
   Projectile projectile;
   /**
    * Effects tied to the current state 3 attack; type 43 waits on loot[0] before finishing.
    */
   Effect[] loot;
   long now;
   Actor target;
   /**
    * Last true result of tickTimer, used to pace stateDeath.
    */
   long lastHit;

   /**
    * record[1] is parsed here for the superclass and again by loadStats. The order matters:
    * loadStats sets type before loadFrames uses it, and pickWeapon needs both stats and the final
    * cell.
    */
   public RoleMonster(byte id, String[] record, byte col, byte row, byte action, boolean aggressive,
            byte facing, int respawnMode, String name) {
      super(id, Byte.parseByte(record[1]), (byte)2, name);
      this.group = facing;
      this.aggressive = aggressive;
      this.aiType = 2;
      this.loadStats(record);
      this.loadFrames();
      this.setAction(action);
      this.setPosition(col, row);
      this.prevCol = col;
      this.prevRow = row;
      this.respawnMode = respawnMode;
      World.keyBuilder.delete(0, World.keyBuilder.length());
      World.keyBuilder.append("r").append(id);
      this.key = World.keyBuilder.toString();
      this.pickWeapon();
      System.gc();
   }

   /**
    * Draws an index from 0 to 2. If that item id resolves, it builds a Projectile at the current
    * cell holding the item; an unresolved id leaves projectile null, so nothing is launched later.
    */
   private void pickWeapon() {
      int index = Math.abs(World.random.nextInt()) % 3;
      ItemData item;
      if((item = ItemData.getById(this.stats[index])) != null) {
         this.projectile = new Projectile(100, item.getName(), item.getType(), (byte)this.col, (byte)this.row, item);
      }
   }

   /**
    * The record needs at least 17 fields, and non-numeric or out-of-range text throws
    * NumberFormatException. hp and sp start full, read from getMaxHp and getMaxMp once every stat
    * field is set.
    */
   private void loadStats(String[] record) {
      this.type = Byte.parseByte(record[1]);
      this.speed = Byte.parseByte(record[2]);
      this.maxHp = Integer.parseInt(record[3]);
      this.attack = Short.parseShort(record[4]);
      this.defense = Short.parseShort(record[5]);
      this.hpRegen = Short.parseShort(record[6]);
      this.accuracy = Short.parseShort(record[7]);
      this.evasion = Short.parseShort(record[8]);
      this.maxSp = Short.parseShort(record[9]);
      this.gold = Short.parseShort(record[10]);
      this.stats = new byte[3];
      this.stats[0] = Byte.parseByte(record[11]);
      this.stats[1] = Byte.parseByte(record[12]);
      this.stats[2] = Byte.parseByte(record[13]);
      this.skillSlots = new byte[3];
      this.skillSlots[0] = Byte.parseByte(record[14]);
      this.skillSlots[1] = Byte.parseByte(record[15]);
      this.skillSlots[2] = Byte.parseByte(record[16]);
      this.hp = super.getMaxHp();
      this.sp = super.getMaxMp();
   }

   /**
    * A template supplies frameTable and frames but not frameCount, which keeps its prior value.
    */
   public final void loadFrames() {
      int i = this.type;
      if(this.type < 0) {
         i = -this.type;
      }

      Actor template;
      if((template = World.findTemplate(i)) != null) {
         this.frameTable = template.frameTable;
         this.frames = template.frames;
      } else {
         // Without a template, frameCount comes from Actor.countFrames and ten slots are prepared.
         int slot = 0;
         this.frameCount = 1;
         this.frameCount = Actor.countFrames(this.type);
         this.frames = new Animation[10];
         this.frameTable = new Hashtable();
         World.keyBuilder.setLength(0);
         Animation.load(World.keyBuilder.append("r").append(this.type).toString(), this.frameTable);
         int index = 0;

         // Tracing from index 0: the index < 2 path calls loadFrame(0), which fills slots 0 and 1
         // and returns 2, and control then reaches the return. The break path loads a pair and
         // loops, and it is taken only for an index from 2 to 9.
         while(true) {
            label32: {
               if(index < 10) {
                  if(index >= 2) {
                     break label32;
                  }

                  index = this.loadFrame(index);
               }

               return;
            }

            index = this.loadFrame(index);
         }
      }
   }

   // loads one frame and its split copy, returns the next free slot
   private int loadFrame(int index) {
      // The split copy goes into the shared Animation.cache, not frameTable, under "r", the type,
      // "_" and the odd index. index must be at most 8 to fit the ten-slot array.
      World.keyBuilder.setLength(0);
      this.frames[index] = (Animation)this.frameTable.get(
            World.keyBuilder.append("r").append(this.type).append("_").append(index).toString());
      ++index;
      this.frames[index] = Animation.split(this.frames[index - 1], 2);
      World.keyBuilder.setLength(0);
      Animation.cache.put(
            World.keyBuilder.append("r").append(this.type).append("_").append(index).toString(),
            this.frames[index]);
      ++index;
      return index;
   }

   /**
    * Builds the table only once. If construction throws, the trace is printed and cache stays
    * null, so a later lookupRecord call dereferences null.
    */
   public static void initCache() {
      try {
         if(cache == null) {
            cache = new StringTable(TextResources.monsterDataPath);
         }

      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   /**
    * Looks up by the id's decimal text, so id 12 uses "12".
    */
   public static String[] lookupRecord(int id) {
      return cache.getStrings((new StringBuffer()).append("").append(id).toString());
   }

   /**
    * Clears and drops the table, so initCache must run again before the next lookupRecord.
    */
   public static void releaseCache() {
      if(cache != null) {
         cache.table.clear();
         cache.table = null;
         cache = null;
      }

   }

   /**
    * Actions 2 and 3 also set facing to 1 and 0. Every call returns to state 0 and clears done.
    */
   public final void setAction(int action) {
      this.action = action;
      if(this.action == 2) {
         this.facing = 1;
      } else if(this.action == 3) {
         this.facing = 0;
      }

      this.state = 0;
      super.changeAction((byte)0, true);
      this.done = false;
   }

   /**
    * keys is not read. Unless kind is 3, a nonzero comboCount resets once more than a second has
    * passed since lastIdleTime.
    */
   public final void update(int keys) {
      long elapsed;
      if(this.kind != 3 && this.comboCount != 0 &&
            (elapsed = System.currentTimeMillis() - this.lastIdleTime) > 1000L) {
         this.comboCount = 0;
      }

      if(this.stunned) {
         super.applyPending();
      }

      // While reacting, outside state 5, the reaction animation runs instead of the state machine.
      // Once frame passes the last index, the reaction ends and lastIdleTime restarts the idle
      // timers.
      if(this.reacting && this.state != 5) {
         this.stepFrame();
         if(this.frame >= this.animation.frameCount) {
            this.frame = 0;
            this.endReaction();
            this.comboCount = 0;
            this.lastIdleTime = System.currentTimeMillis();
         }
      } else {
         // A pending forced move becomes a walk (state 1) using forcedAction, except in states 12,
         // 28, 24 and 52 or when 28 is queued next. forceMove stays set until the move can be
         // applied.
         if(this.forceMove && this.state != 12 && this.state != 28 &&
               this.nextState != 28 && this.state != 24 && this.state != 52) {
            this.action = this.forcedAction;
            this.state = 1;
            this.changeAction((byte)2, true);
            this.forceMove = false;
         }

         switch(this.state) {
         case 0:
            this.stateIdle();
            break;
         case 1:
            this.stateWalk();
            break;
         case 3:
            this.stateMove();
            return;
         case 5:
            this.stateDeath();
            return;
         case 12:
            this.stateAttack();
            return;
         case 16:
            this.stateHurt();
            return;
         case 24:
            this.stateRecover();
            return;
         case 28:
            this.stateWait();
            return;
         case 32:
            this.stateCast();
            return;
         case 46:
            this.stateRest();
            return;
         case 52:
            this.stateChase();
            return;
         case 58:
            this.stateSearch();
         }

      }
   }

   /**
    * The player is in range within 20 cells on both axes. Within 4 columns and 1 row the monster
    * turns toward the player and tries chooseAttack at once; a monster at (5,5) with the player at
    * (8,6) gives distances 3 and 1, which is close enough.
    */
   private void stateIdle() {
      if(this.canReach(World.player, this.range, this.range, false)) {
         byte[] spot;
         if(this.canReach(World.player, 4, 1, false)) {
            this.action = World.getDirectionTo(this, World.player);
            if(this.action == 2) {
               this.facing = 1;
            } else if(this.action == 3) {
               this.facing = 0;
            }

            this.chooseAttack();
            return;
         }

         // Otherwise, once three seconds have passed since lastIdleTime, it picks a free cell next
         // to the player. If moveTo returns false, because it already stands there or no path
         // exists, it attacks from where it is. If steps were queued, the queue handling below
         // walks them.
         if(System.currentTimeMillis() - this.lastIdleTime > 3000L &&
               (spot = this.findNeighbor((byte)World.player.col, (byte)World.player.row))[0] != -1 &&
               !this.moveTo(spot[0], spot[1])) {
            this.action = World.getDirectionTo(this, World.player);
            if(this.action == 2) {
               this.facing = 1;
            } else if(this.action == 3) {
               this.facing = 0;
            }

            this.chooseAttack();
            return;
         }
      }

      if(!this.queueA.isEmpty()) {
         super.runQueue(this.queueA);
      } else if(!this.queueB.isEmpty()) {
         super.runQueue(this.queueB);
      } else if(Combat.isPending(this.key)) {
         Combat.clearPending(this.key);
      } else if(!this.done) {
         if(!this.blocked) {
            this.stopMoving();
         }

         // Aggressive AI hands the monster to World.queueAction only while it has moved less than
         // 5 cells on both axes from prevCol and prevRow; otherwise the anchor moves to the
         // current cell for this tick. Moving from (10,10) to (15,10) resets the anchor, and on
         // the next tick the distance is 0.
         if(this.kind != 3 && this.aiType != 0 && this.aggressive) {
            if(Math.abs(this.prevCol - this.col) < 5 && Math.abs(this.prevRow - this.row) < 5) {
               World.queueAction(this);
            } else {
               this.prevCol = this.col;
               this.prevRow = this.row;
            }
         } else if(this.blocked) {
            super.advance();
         }
      }

   }

   private void stateWalk() {
      super.move();
   }

   /**
    * canAct steps frame once per cooldown. A frame equal to frameCount means the animation has
    * played through, so the attack ends. Any smaller frame checks its hit box, so each frame step
    * strikes once.
    */
   private void stateMove() {
      if(this.canAct()) {
         if(this.frame == this.animation.frameCount) {
            // kind 43 holds its last frame until its effect has played out
            if(this.type == 43 && this.comboCount == 0 && this.loot != null &&
                  this.loot[0].frame <= this.loot[0].animation.frameCount - 1) {
               this.frame = (byte)(this.animation.frameCount - 1);
               return;
            }

            if(this.loot != null) {
               int length = this.loot.length;

               for(int i = 0; i < length; ++i) {
                  this.loot[0] = null;
               }

               this.loot = null;
            }

            // Ending the attack resets the frame, unlocks the monster and drops the held skill.
            this.frame = 0;
            this.setAction(this.action);
            this.state = 0;
            this.heldWeapon = null;
            this.locked = false;
         } else {
            int startX = 0;
            int startY = 0;
            this.hitTargets(false, false, false);
         }

      }
   }

   /**
    * At the last frame, a retreating monster goes to state 52 with 24 queued next and loses its
    * queued steps. A queued 28 is entered now. Otherwise state 24 starts with deathTime stamped,
    * which stateRecover times from.
    */
   private void stateAttack() {
      this.animate();
      if(this.frame >= this.animation.frameCount - 1) {
         if(this.retreating) {
            this.state = 52;
            this.nextState = 24;
            this.queueA.clear();
         } else if(this.nextState == 28) {
            this.state = 28;
         } else {
            this.state = 24;
            this.deathTime = System.currentTimeMillis();
         }

      }
   }

   /**
    * Waits 1.5 s from deathTime. At hp 0 the monster leaves the world and launches its projectile
    * once. It is then queued for respawn when respawnMode is 0 and respawnLimit is -1 or above 0;
    * otherwise die shuts it down. A living monster recovers instead and its combo resets.
    */
   private void stateRecover() {
      if(System.currentTimeMillis() - this.deathTime >= 1500L) {
         if(this.hp == 0) {
            if(System.currentTimeMillis() - this.deathTime >= 1500L) {
               World.removeActor(this);
               this.nextState = (byte)-1;
               if(this.projectile != null) {
                  this.projectile.launch((byte)this.col, (byte)this.row);
                  this.projectile = null;
               }

               if(this.respawnMode == 0) {
                  if(this.respawnLimit == -1 || this.respawnLimit > 0) {
                     World.queueRespawn(this);
                     return;
                  }

                  this.die();
               } else {
                  this.die();
               }

               return;
            }

            if(++this.frameCounter > 8) {
               this.visible = false;
               if(this.frameCounter >= 16) {
                  this.visible = true;
                  this.frameCounter = 0;
               }
            }
         } else {
            super.recover();
            this.comboCount = 0;
         }

      }
   }

   /**
    * Waits until frame reaches frameCount before idling, and clears the queued next state.
    */
   private void stateHurt() {
      this.animate();
      if(this.frame >= this.animation.frameCount) {
         this.state = 0;
         this.setAction(this.action);
         this.nextState = (byte)-1;
      }

   }

   /**
    * Counts 90 ms ticks until attackCounter reaches attackData.frameCount, then removes the
    * monster. It drops 2 + lootBonus[0] copies of item 1, so a bonus of 1 gives 3 drops, each at a
    * spot from findDropSpot. The respawn rules match stateRecover.
    */
   private void stateDeath() {
      if(this.attackData != null && this.tickTimer(90) &&
            ++this.attackCounter >= this.attackData.frameCount) {
         World.removeActor(this);

         for(int i = 0; i < 2 + World.player.lootBonus[0]; ++i) {
            ItemData item;
            if((item = ItemData.getById((byte)1)) != null) {
               byte[] spot = this.findDropSpot((byte)this.col, (byte)this.row);
               Projectile drop = new Projectile(100, item.getName(), item.getType(), spot[0], spot[1], item);
               drop.launch(spot[0], spot[1]);
            }
         }

         if(this.respawnMode == 0) {
            if(this.respawnLimit == -1 || this.respawnLimit > 0) {
               World.queueRespawn(this);
               return;
            }

            this.die();
         } else {
            this.die();
         }

      }
   }

   /**
    * pause(90L) paces the frames. At the last frame done is set, so stateIdle's fallback does
    * nothing until setAction clears it.
    */
   private void stateCast() {
      super.pause(90L);
      if(this.frame >= this.animation.frameCount - 1) {
         this.state = 0;
         this.done = true;
      }

   }

   /**
    * Each time hasElapsed(30) reports true, fadeLevel drops by one. Starting from 3, three such
    * ticks reach 0 and a fourth enters state 24 with deathTime stamped.
    */
   private void stateWait() {
      if(GameScreen.instance.hasElapsed(30)) {
         if(this.fadeLevel <= 0) {
            this.fadeLevel = 0;
            this.state = 24;
            this.deathTime = System.currentTimeMillis();
         } else {
            this.fadeLevel--;
         }

      }
   }

   private void stateChase() {
      super.startFinish();
   }

   /**
    * Keeps advancing until looping turns false, then idles.
    */
   private void stateRest() {
      super.advance();
      if(!this.looping) {
         this.state = 0;
      }

   }

   /**
    * This is the wind-up after chooseAttack. One second after lastShoutTime it restarts
    * lastIdleTime and enters state 3, where the attack frames and hits play.
    */
   private void stateSearch() {
      long current;
      if((current = System.currentTimeMillis()) - this.lastShoutTime > 1000L) {
         this.lastIdleTime = System.currentTimeMillis();
         this.state = 3;
      }

   }

   /**
    * Attacks only while idle and when two seconds have passed since lastIdleTime. Combo 0 plays
    * action 8 with no skill, and combos 1 to 3 take skill slots 0 to 2 with actions 10, 12 and 14.
    */
   private void chooseAttack() {
      long current;
      if((current = System.currentTimeMillis()) - this.lastIdleTime >= 2000L && this.state == 0) {
         this.comboCount = (byte)(Math.abs(World.random.nextInt()) & 3);
         if(this.comboCount >= this.frameCount) {
            this.comboCount = 0;
         }

         this.comboCount = 0;
         Skill skill = null;
         switch(this.comboCount) {
         case 0:
            this.attack((byte)8);
            break;
         case 1:
            skill = Skill.getSkill(this.skillSlots[0]);
            this.attack((byte)10);
            break;
         case 2:
            skill = Skill.getSkill(this.skillSlots[1]);
            this.attack((byte)12);
            break;
         case 3:
            skill = Skill.getSkill(this.skillSlots[2]);
            this.attack((byte)14);
            break;
         default:
            break;
         }

         // The chosen skill is held for hitTargets. The 120 ms cooldown sets the frame pace in
         // state 3, and lastShoutTime starts the one-second wait in state 58.
         this.cooldown = 120L;
         this.state = 58;
         this.lastShoutTime = current;
         this.locked = true;
         this.heldWeapon = skill;
      } else {
         // When not ready to attack, a monster that is not yet blocked is stopped; otherwise it
         // keeps advancing.
         if(!this.blocked) {
            this.stopMoving();
            return;
         }

         super.advance();
      }

   }

   private void attack(byte action) {
      this.changeAction(action, true);
      // reacting is cleared so that update runs the state machine rather than the reaction
      // animation.
      this.reacting = false;
   }

   public final void setPosition(byte col, byte row) {
      this.col = col;
      this.row = row;
      // Cells are 12 pixels: col 3, row 2 gives px 42 and py 24.
      this.px = col * 12 + 6;
      this.py = row * 12;
   }

   /**
    * Besides reporting readiness, it steps frame by one and restamps lastFrameTime, so callers
    * must not step frame themselves. With cooldown 120, a frame steps at most once per 120 ms.
    */
   private boolean canAct() {
      this.now = System.currentTimeMillis();
      if(this.now - this.lastFrameTime >= this.cooldown) {
         this.lastFrameTime = this.now;
         this.frame = (byte)(this.frame + 1);
         return true;
      } else {
         return false;
      }
   }

   /**
    * Always false while Combat.isBusy(). Otherwise both axis distances must be within range, and
    * with exactLine the other actor must also share a row or column.
    */
   private boolean canReach(Actor other, int rangeX, int rangeY, boolean exactLine) {
      if(Combat.isBusy()) {
         return false;
      } else {
         int distanceX = Math.abs(this.col - other.col);
         int distanceY = Math.abs(this.row - other.row);
         if(distanceX <= rangeX && distanceY <= rangeY) {
            if(exactLine) {
               if(other.col != this.col && other.row != this.row) {
                  return false;
               }

               return true;
            }

            return true;
         } else {
            return false;
         }
      }
   }

   // picks the free cell beside the given one that is closest to this monster
   private byte[] findNeighbor(byte col, byte row) {
      // Candidates are the cells two columns to either side on three rows, plus the cells directly
      // above and below. The shared neighborOffsets array is overwritten on each call, so the
      // returned row must be read before the next call.
      neighborOffsets[0][0] = (byte)(col - 2);
      neighborOffsets[0][1] = (byte)(row - 1);
      neighborOffsets[1][0] = (byte)(col - 2);
      neighborOffsets[1][1] = row;
      neighborOffsets[2][0] = (byte)(col - 2);
      neighborOffsets[2][1] = (byte)(row + 1);
      neighborOffsets[3][0] = (byte)(col + 2);
      neighborOffsets[3][1] = (byte)(row - 1);
      neighborOffsets[4][0] = (byte)(col + 2);
      neighborOffsets[4][1] = row;
      neighborOffsets[5][0] = (byte)(col + 2);
      neighborOffsets[5][1] = (byte)(row + 1);
      neighborOffsets[6][0] = col;
      neighborOffsets[6][1] = (byte)(row - 1);
      neighborOffsets[7][0] = col;
      neighborOffsets[7][1] = (byte)(row + 1);
      int best = -1;
      int bestDistance = 10000;
      byte[][] candidates = neighborOffsets;
      int count = candidates.length;

      for(int i = 0; i < count; ++i) {
         byte candidateCol = candidates[i][0];
         byte candidateRow = candidates[i][1];
         // Coordinates are on the tile grid, twice the map's size on each axis, and walkability is
         // read from the map cell at half the coordinates. A cell counts as free when it is empty,
         // held by this monster, or held by an actor of kind 6.
         if(candidateCol >= 0 && candidateCol < GameMap.width << 1 && candidateRow >= 0 && candidateRow < GameMap.height << 1 &&
               GameMap.walkable[candidateRow >> 1][candidateCol >> 1] >= 0 &&
               (World.tiles[candidateRow][candidateCol] == null || World.tiles[candidateRow][candidateCol] == this ||
               World.tiles[candidateRow][candidateCol].kind == 6)) {
            int distance;
            // The lowest squared distance wins, and on a tie the earlier candidate stays. With the
            // player at (10,10) and the monster at (14,10), (12,10) scores 4 and beats (12,9) and
            // (12,11) at 5.
            if((distance = (candidateCol - this.col) * (candidateCol - this.col)
                  + (candidateRow - this.row) * (candidateRow - this.row)) < bestDistance) {
               best = i;
               bestDistance = distance;
            }
         }
      }

      if(best == -1) {
         return noNeighbor;
      } else {
         return neighborOffsets[best];
      }
   }

   /**
    * Returns false when already at the cell, or when pathing finds nothing, which also sets
    * blocked. Returns true for a non-empty path, or at once without pathing when queueA already
    * holds steps.
    */
   private boolean moveTo(byte col, byte row) {
      if(col == this.col && row == this.row) {
         return false;
      } else {
         if(this.queueA.isEmpty()) {
            Vector path;
            int size;
            if((size = (path = GameMap.findPath(this.col, this.row, col, row, true)).size()) > 0) {
               int stepCol = this.col;
               int stepRow = this.row;

               // only the first two steps of the path are queued
               for(int i = 1; i < size && i <= 2; ++i) {
                  // Element 0 is skipped. Each later step becomes a direction from the previous
                  // cell and is appended to queueA by stepToward, so later calls path again from
                  // the new cell.
                  byte[] step = (byte[])path.elementAt(i);
                  byte stepDir = World.stepDirection(stepCol, stepRow, step[0], step[1]);
                  Actor.stepToward(this.aiType, stepDir, false, false, this.queueA);
                  stepCol = step[0];
                  stepRow = step[1];
               }

               return true;
            }

            this.blocked = true;
            return false;
         }

         return true;
      }
   }

   private void hitTargets(boolean evasionCheck, boolean checkWeapon, boolean allowMiss) {
      // The current frame's hit box holds pixel offsets for left, right, top and bottom, and all
      // zeros means the frame strikes nothing. Division truncates toward zero: left -20 gives
      // (-26)/12 = -2, right 20 gives 26/12 = 2, top -30 gives -2, and bottom 5 gives 17/12 = 1.
      // Cells col-2 to col+2 and row-2 to row+1 are then checked.
      byte left = this.animation.hitBoxes[this.frame][0];
      byte right = this.animation.hitBoxes[this.frame][1];
      byte top = this.animation.hitBoxes[this.frame][2];
      byte bottom = this.animation.hitBoxes[this.frame][3];
      if(left != 0 || right != 0 || top != 0 || bottom != 0) {
         int startCol = left < 0?left - 6:left + 6;
         startCol /= 12;
         startCol += this.col;
         int endCol = right < 0?right - 6:right + 6;
         endCol /= 12;
         endCol += this.col;
         int startRow = top < 0?top:top + 12;
         startRow /= 12;
         startRow += this.row;
         int endRow = bottom < 0?bottom:bottom + 12;
         endRow /= 12;
         endRow += this.row;

         // Cells outside the tile grid are skipped. Each actor found takes a hit carrying
         // World.getDirectionTo(target, this) and the held skill.
         for(int rowIndex = startRow; rowIndex <= endRow && rowIndex < GameMap.height << 1; ++rowIndex) {
            if(rowIndex >= 0) {
               for(int colIndex = startCol; colIndex <= endCol && colIndex < GameMap.width << 1; ++colIndex) {
                  if(colIndex >= 0) {
                     this.target = null;
                     this.target = World.tiles[rowIndex][colIndex];
                     if(this.target != null) {
                        this.target.takeHit(this, World.getDirectionTo(this.target, this), this.heldWeapon,
                              evasionCheck, checkWeapon, allowMiss);
                     }
                  }
               }
            }
         }

      }
   }

   /**
    * Returns true only when strictly more than interval ms have passed since lastHit, which it
    * then restamps.
    */
   private boolean tickTimer(int interval) {
      long current = System.currentTimeMillis();
      if(current - this.lastHit > (long)interval) {
         this.lastHit = current;
         return true;
      } else {
         return false;
      }
   }

   /**
    * Final shutdown when no respawn is queued: references are dropped, the monster is hidden,
    * state becomes 5 and setActive(false) is called.
    */
   private void die() {
      this.loot = null;
      this.heldWeapon = null;
      this.stats = null;
      this.key = null;
      this.forceMove = false;
      this.visible = false;
      this.state = 5;
      super.setActive(false);
   }

}
