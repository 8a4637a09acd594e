/*
 * Drives a map role that builds or borrows its directional frames, keeps its cell and pixel
 * position, and runs a small state machine each tick in update. Idle (state 0) and stunned (state
 * 2) roles first drain queueA, then queueB, then clear a pending combat entry under key, and only
 * then act on their own. State 5 counts timed ticks down to removal, and state 32 plays one
 * animation through. stun and unstun work as a pair, because unstun restores what stun saved. Keys
 * are built in the shared World.keyBuilder, which is cleared before each use here.
 */
package dp.client.arpg.role;

import dp.client.Animation;
import game.client.arpg.Actor;
import game.client.arpg.Combat;
import game.client.arpg.World;
import java.util.Hashtable;

public final class RoleActor extends Actor {
   /**
    * Combat lookup key, "r" followed by the id. Idle and stunned ticks query Combat with it, and
    * reset sets it to null.
    */
   String key;
   /**
    * Action and state captured by stun and put back by unstun. They hold their defaults until stun
    * has run once.
    */
   private int savedAction;
   private byte savedState;
   /**
    * Extra effect animation attached for type 38. reset drops it.
    */
   Animation sprite;

   /**
    * With kind -1 the role is hidden and gets no frames or action, but it still gets a position
    * and a key. The type 38 check runs after setAction, and its null test attaches the effect at
    * most once per instance.
    */
   public RoleActor(String name, int id, byte kind, byte col, byte row, byte action, boolean aggressive,
      byte facing) {
      super(id, kind, (byte)1, name);
      this.aggressive = aggressive;
      this.group = facing;
      if(kind == -1) {
         this.visible = false;
      } else {
         this.loadFrames();
         this.setAction(action);
         // kind 38 carries an extra attached effect
         if(this.type == 38 && this.sprite == null) {
            Animation.load("ef15", (Hashtable)null);
            this.sprite = Animation.get("ef15_0", false);
            super.attach(this.sprite, 0, 10, 90);
            this.spriteLoaded = true;
         }
      }

      // prevCol and prevRow start equal to the spawn cell.
      this.setPosition(col, row);
      this.prevCol = col;
      this.prevRow = row;
      // The builder is shared, so it is emptied before use. For id 17 the key becomes "r17".
      World.keyBuilder.delete(0, World.keyBuilder.length());
      this.key = World.keyBuilder.append("r").append(id).toString();
   }

   /**
    * setAction resets state to 0, so state 2 is written after it, and the old values are saved
    * before either change. A second stun before unstun overwrites the saved values with the
    * stunned ones.
    */
   public final void stun(int i) {
      this.savedState = this.state;
      this.savedAction = this.action;
      if(this.visible) {
         this.setAction(i);
      }

      this.state = 2;
   }

   public final void unstun() {
      if(this.visible) {
         this.setAction(this.savedAction);
      }

      // State is restored after setAction because setAction would otherwise leave it at 0.
      this.state = this.savedState;
   }

   /**
    * keys is not read here, and hidden roles are not processed at all.
    */
   public final void update(int keys) {
      if(this.visible) {
         if(this.stunned) {
            super.applyPending();
         }

         switch(this.state) {
         case 0:
            if(!this.queueA.isEmpty()) {
               super.runQueue(this.queueA);
            } else if(!this.queueB.isEmpty()) {
               super.runQueue(this.queueB);
            } else if(Combat.isPending(this.key)) {
               Combat.clearPending(this.key);
            } else if(!this.done) {
               if(!this.blocked) {
                  this.blocked = true;
                  this.setAction(this.action);
               } else if(this.aiType != 0 && this.aggressive) {
                  World.queueAction(this);
               } else if(this.blocked) {
                  super.advance();
               }
            }
            break;
         case 1:
            this.move();
            break;
         case 2:
            if(!this.queueA.isEmpty()) {
               super.runQueue(this.queueA);
            } else if(!this.queueB.isEmpty()) {
               super.runQueue(this.queueB);
            } else if(Combat.isPending(this.key)) {
               Combat.clearPending(this.key);
            } else {
               super.advance();
            }
            break;
         case 5:
            // tickTimer is reached only when attackData is set, and attackCounter grows only when
            // the timer fires, so it counts 90 ms ticks. Starting from 0 with frameCount 4, the
            // fourth tick removes the role and clears its key and sprite.
            if(this.attackData != null && this.tickTimer(90) &&
                  ++this.attackCounter >= this.attackData.frameCount) {
               World.removeActor(this);
               this.reset();
            }
            break;
         case 32:
            this.animate();
            // Plays one pass and then marks done, which keeps the state 0 branch from restarting
            // the action.
            if(this.frame >= this.animation.frameCount - 1) {
               this.state = 0;
               this.done = true;
            }
            break;
         default:
            return;
         }

      }
   }

   /**
    * Actions 2 and 3 also set facing to 1 and 0; other actions leave facing as it is. Every call
    * drops the role back to state 0 and clears done.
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

   public final void setPosition(byte col, byte row) {
      this.col = col;
      this.row = row;
      // Cells are 12 pixels wide: col 3, row 2 gives px 42, the column's middle, and py 24.
      this.px = col * 12 + 6;
      this.py = row * 12;
   }

   /**
    * The template is looked up by the absolute type. A found template's frame arrays and table are
    * shared by reference, not copied.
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
         this.frameCount = template.frameCount;
      } else {
         // Without a template, 14 slots are filled from the table loaded for "r" plus the type.
         // Each split slot is also stored back into frameTable under its own index key.
         this.frameCount = 1;
         this.frames = new Animation[14];
         this.frameTable = new Hashtable();
         World.keyBuilder.setLength(0);
         Animation.load(World.keyBuilder.append("r").append(this.type).toString(), this.frameTable);
         // odd slots hold the split of the frame before them
         World.keyBuilder.setLength(0);
         this.frames[0] = (Animation)this.frameTable.get(
               World.keyBuilder.append("r").append(this.type).append("_").append(0).toString());
         this.frames[1] = Animation.split(this.frames[0], 2);
         World.keyBuilder.setLength(0);
         this.frameTable.put(
               World.keyBuilder.append("r").append(this.type).append("_").append(1).toString(),
               this.frames[1]);
         World.keyBuilder.setLength(0);
         this.frames[2] = (Animation)this.frameTable.get(
               World.keyBuilder.append("r").append(this.type).append("_").append(2).toString());
         this.frames[3] = Animation.split(this.frames[2], 2);
         World.keyBuilder.setLength(0);
         this.frameTable.put(
               World.keyBuilder.append("r").append(this.type).append("_").append(3).toString(),
               this.frames[3]);
         World.keyBuilder.setLength(0);
         this.frames[4] = (Animation)this.frameTable.get(
               World.keyBuilder.append("r").append(this.type).append("_").append(4).toString());
         this.frames[5] = Animation.split(this.frames[4], 2);
         World.keyBuilder.setLength(0);
         this.frameTable.put(
               World.keyBuilder.append("r").append(this.type).append("_").append(5).toString(),
               this.frames[5]);
         World.keyBuilder.setLength(0);
         this.frames[6] = (Animation)this.frameTable.get(
               World.keyBuilder.append("r").append(this.type).append("_").append(6).toString());
         this.frames[7] = Animation.split(this.frames[6], 2);
         World.keyBuilder.setLength(0);
         this.frameTable.put(
               World.keyBuilder.append("r").append(this.type).append("_").append(7).toString(),
               this.frames[7]);
         World.keyBuilder.setLength(0);
         this.frames[8] = (Animation)this.frameTable.get(
               World.keyBuilder.append("r").append(this.type).append("_").append(8).toString());
         this.frames[9] = Animation.split(this.frames[8], 2);
         World.keyBuilder.setLength(0);
         this.frameTable.put(
               World.keyBuilder.append("r").append(this.type).append("_").append(9).toString(),
               this.frames[9]);
         // Types 5 to 29 stop after slot 9, leaving slots 10 to 13 null.
         if(this.type >= 5 && this.type < 30) {
            return;
         }

         World.keyBuilder.setLength(0);
         this.frames[10] = (Animation)this.frameTable.get(
               World.keyBuilder.append("r").append(this.type).append("_").append(10).toString());
         this.frames[11] = Animation.split(this.frames[10], 2);
         World.keyBuilder.setLength(0);
         this.frameTable.put(
               World.keyBuilder.append("r").append(this.type).append("_").append(11).toString(),
               this.frames[11]);
         World.keyBuilder.setLength(0);
         this.frames[12] = (Animation)this.frameTable.get(
               World.keyBuilder.append("r").append(this.type).append("_").append(12).toString());
         this.frames[13] = Animation.split(this.frames[12], 2);
         World.keyBuilder.setLength(0);
         this.frameTable.put(
               World.keyBuilder.append("r").append(this.type).append("_").append(13).toString(),
               this.frames[13]);
      }
   }

   /**
    * Returns true only when strictly more than interval ms have passed since the last true result,
    * and that result restarts the count.
    */
   private boolean tickTimer(int interval) {
      long now = System.currentTimeMillis();
      if(now - this.lastTick > (long)interval) {
         this.lastTick = now;
         return true;
      } else {
         return false;
      }
   }

   private void reset() {
      this.key = null;
      this.sprite = null;
   }
}
