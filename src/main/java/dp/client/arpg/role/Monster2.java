/*
 * Runs one helper of the hero. Each frame, update() branches on the inherited state and calls one
 * handler per state. While the actor is active, attacksLeft counts down once per second; at zero
 * the actor is put into state 5, where it runs through the attack skill's frames and removes
 * itself from the world. In state 0 it searches square rings around itself for an eligible actor
 * near the player. It attacks when that actor is within 4 columns and 1 row; otherwise it queues a
 * path toward a flanking tile into walk. Attack frames advance on a cooldown, and each frame's hit
 * box is applied to the actors on the tiles it covers.
 */
package dp.client.arpg.role;

import dp.client.Animation;
import game.client.arpg.Actor;
import game.client.arpg.Combat;
import game.client.arpg.GameMap;
import game.client.arpg.Skill;
import game.client.arpg.Spawner;
import game.client.arpg.World;

import java.util.Hashtable;
import java.util.Vector;

public final class Monster2 extends Actor
{

	/**
	 * Tile radius for the ring search and for how far away the player may be before the actor
	 * stops engaging.
	 */
	byte attackRange = 12;
	Actor target;
	private Skill skill;
	/**
	 * Static, so it is shared by every Monster2: one instance's attack restarts the 1000 ms gate
	 * in attack() for all of them.
	 */
	private static long lastActionTime;
	private static long cooldown;
	/**
	 * Built as "r" plus id, for example "r7"; used as the key for Combat pending checks and
	 * cleared by reset().
	 */
	String resourceKey;
	long lastCheckTime;
	long currentTime;

	public Monster2(String name, byte id, byte x, byte y, String stats[], boolean spawn)
	{
		// stats needs at least 17 entries, because loadStats reads index 16; a non-numeric entry
		// throws NumberFormatException.
		super(id, Byte.parseByte(stats[1]), (byte) 4, name);
		super.group = (byte) 2;
		if (spawn)
		{
			loadResources();
			startIdle();
		}
		setPosition(x, y);
		prevCol = x;
		prevRow = y;
		// World.keyBuilder is a shared builder, so it is emptied before the key is appended.
		World.keyBuilder.delete(0, World.keyBuilder.length());
		resourceKey = World.keyBuilder.append("r").append(id).toString();
		loadStats(stats);
		// update() decrements this once per elapsed second.
		attacksLeft = attackCount;
	}

	/**
	 * Entries 11 to 13 are not read. hp and mp are taken last, after maxHp and maxSp are set.
	 */
	private void loadStats(String stat[])
	{
		type = Byte.parseByte(stat[1]);
		speed = Byte.parseByte(stat[2]);
		maxHp = Integer.parseInt(stat[3]);
		attack = Short.parseShort(stat[4]);
		defense = Short.parseShort(stat[5]);
		hpRegen = Short.parseShort(stat[6]);
		accuracy = Short.parseShort(stat[7]);
		evasion = Short.parseShort(stat[8]);
		maxSp = Short.parseShort(stat[9]);
		gold = Short.parseShort(stat[10]);
		skillSlots = new byte[3];
		skillSlots[0] = Byte.parseByte(stat[14]);
		skillSlots[1] = Byte.parseByte(stat[15]);
		skillSlots[2] = Byte.parseByte(stat[16]);
		hp = super.getMaxHp();
		sp = super.getMaxMp();
	}

	/**
	 * True when both axis distances fit inside col and row. With exactOnly, the two actors must
	 * also share a column or row. Example: self at (10,5), actor at (13,6), limits 4 and 1 give
	 * distances 3 and 1, so true. Always false while combat is paused.
	 */
	private boolean isInRange(Actor actor, int col, int row, boolean exactOnly)
	{
		if (Combat.isBusy())
			return false;
		int dcol = Math.abs(super.col - actor.col);
		int drow = Math.abs(super.row - actor.row);
		if (dcol > col || drow > row)
			return false;
		if (exactOnly && (actor.col == super.col || actor.row == super.row) || !exactOnly)
			return true;
		else
			return false;
	}

	/**
	 * The remembered target wins. Otherwise rings 1 to attackRange are searched outward, so the
	 * nearest ring with a match is used.
	 */
	private Actor findTarget()
	{
		if (target != null)
			return target;
		for (int i = 1; i <= attackRange; i++)
		{
			Actor a;
			if ((a = findTargetInRing(i)) != null)
				return a;
		}
		return null;
	}

	/**
	 * Visits the perimeter of the square of radius dist. The top and bottom rows are scanned
	 * fully; other rows only at their two end columns. A candidate must be of kind 2, 3 or 7 and
	 * not in state 24 or 12. Its distance is measured against the player, not this actor, and must
	 * be within attackRange on both axes.
	 */
	private Actor findTargetInRing(int dist)
	{
		if (dist <= 0)
			return null;
		for (int row = super.row - dist; row <= super.row + dist; row++)
		{
			if (row < 0 || row >= GameMap.height << 1)
				continue;
			if (row == super.row - dist || row == super.row + dist)
				for (int col = super.col - dist; col <= super.col + dist; col++)
				{
					if (col < 0 || col >= GameMap.width << 1)
						continue;
					Actor actor = World.tiles[row][col];
					if (actor == null)
						continue;
					if ((actor.kind == 2 || actor.kind == 3 || actor.kind == 7) && actor.state != 24 && actor.state != 12)
					{
						int x = Math.abs(World.player.col - actor.col);
						int y = Math.abs(World.player.row - actor.row);
						if (x <= attackRange && y <= attackRange)
							return actor;
					}
				}
			Actor a;
			if (super.col - dist >= 0 && (a = World.tiles[row][super.col - dist]) != null && (a.kind == 2 || a.kind == 3 || a.kind == 7) && a.state != 24 && a.state != 12)
			{
				int x = Math.abs(World.player.col - a.col);
				int y = Math.abs(World.player.row - a.row);
				if (x <= attackRange && y <= attackRange)
					return a;
			}
			if (super.col + dist < GameMap.width << 1 && (a = World.tiles[row][super.col + dist]) != null && (a.kind == 2 || a.kind == 3 || a.kind == 7) && a.state != 24 && a.state != 12)
			{
				int x = Math.abs(World.player.col - a.col);
				int y = Math.abs(World.player.row - a.row);
				if (x <= attackRange && y <= attackRange)
					return a;
			}
		}

		return null;
	}

	/**
	 * Tries six cells two columns left or right of the target, one row above, level with or below
	 * it. It skips edge cells, cells that are not walkable (indexed at half coordinates) and cells
	 * held by another actor unless that actor is of kind 6. It keeps the smallest squared distance
	 * to this actor; on a tie the lower index wins. Example: target (10,5), self (14,5): (8,5)
	 * gives 36, (12,5) gives 4, so index 4. The returned row belongs to moveDirs and is
	 * overwritten by the next call.
	 */
	private byte[] findBestStep(byte targetCol, byte targetRow)
	{
		moveDirs[0][0] = (byte) (targetCol - 2);
		moveDirs[0][1] = (byte) (targetRow - 1);
		moveDirs[1][0] = (byte) (targetCol - 2);
		moveDirs[1][1] = targetRow;
		moveDirs[2][0] = (byte) (targetCol - 2);
		moveDirs[2][1] = (byte) (targetRow + 1);
		moveDirs[3][0] = (byte) (targetCol + 2);
		moveDirs[3][1] = (byte) (targetRow - 1);
		moveDirs[4][0] = (byte) (targetCol + 2);
		moveDirs[4][1] = targetRow;
		moveDirs[5][0] = (byte) (targetCol + 2);
		moveDirs[5][1] = (byte) (targetRow + 1);
		int bestIndex = -1;
		int minDist = 10000;
		for (int i = 0; i < 6; i++)
		{
			byte col = moveDirs[i][0];
			byte row = moveDirs[i][1];
			if (col <= 0 || col >= (GameMap.width << 1) - 1 || row <= 0 || row >= (GameMap.height << 1) - 1 || GameMap.walkable[row >> 1][col >> 1] < 0)
				continue;
			if (World.tiles[row][col] != null && World.tiles[row][col] != this && World.tiles[row][col].kind != 6)
				continue;
			int d = (col - super.col) * (col - super.col) + (row - super.row) * (row - super.row);
			if (d < minDist)
			{
				minDist = d;
				bestIndex = i;
			}
		}

		if (bestIndex == -1)
			return noNeighbor;
		return moveDirs[bestIndex];
	}

	/**
	 * Returns false if already at the destination, and true without pathing while walk still holds
	 * steps. Otherwise it turns each consecutive pair of path cells into a direction queued into
	 * walk; element 0 is the start cell. An empty path sets blocked and returns false.
	 */
	private boolean moveTo(byte col, byte row)
	{
		if (col == super.col && row == super.row)
			return false;
		if (!queueA.isEmpty())
			return true;
		Vector steps = GameMap.findPath(super.col, super.row, col, row, true);
		int size = steps.size();
		if (size > 0)
		{
			int col1 = super.col;
			int row1 = super.row;
			for (int i = 1; i < size; i++)
			{
				byte step[] = (byte[]) steps.elementAt(i);
				byte direction = World.stepDirection(col1, row1, step[0], step[1]);
				Actor.stepToward(group, direction, false, false, queueA);
				col1 = step[0];
				row1 = step[1];
			}

		} else
		{
			blocked = true;
			return false;
		}
		return true;
	}

	public final void startIdle()
	{
		super.state = 48;
		super.animation = super.frames[super.facing + 12];
	}

	public final void setDirection(int direction)
	{
		super.action = direction;
		if (super.action == 2)
			super.facing = 1;
		else
		if (super.action == 3)
			super.facing = 0;
		// setState runs first, then state is forced back to 0.
		super.changeAction((byte) 0, true);
		super.state = 0;
		super.done = false;
	}

	public final void update(int keys)
	{
		// State 48 pauses this countdown. When it expires, update() sends the actor to updateDeath
		// through state 5.
		if (!Combat.isBusy() && super.active && super.state != 48)
		{
			long now = System.currentTimeMillis();
			if (now - super.lastTick >= 1000L)
			{
				attacksLeft--;
				if (attacksLeft <= 0)
				{
					super.attackData = PlayerRole.sweepEffect;
					super.state = 5;
				}
				super.lastTick = now;
			}
		}
		// A combo lapses after one second without a new attack.
		if (super.comboCount != 0 && System.currentTimeMillis() - lastActionTime > 1000L)
			super.comboCount = 0;
		if (super.stunned)
			super.applyPending();
		switch (super.state)
		{
		case 0: // '\0'
			updateIdle();
			return;

		case 48: // '0'
			updateWalk();
			return;

		case 32: // ' '
			updateSleep();
			return;

		case 1: // '\001'
			updateHit();
			return;

		case 3: // '\003'
			updateAttack();
			return;

		case 16: // '\020'
			updateCasting();
			return;

		case 12: // '\f'
			updateWindup();
			return;

		case 24: // '\030'
			updateRecover();
			return;

		case 5: // '\005'
			updateDeath();
			return;
		}
	}

	/**
	 * If the player is within attackRange and a target exists, the actor attacks when close,
	 * otherwise it steps toward a flanking cell. When moveTo fails, because it is already there or
	 * has no path, it attacks instead. If no target is found and the player is more than 4 away,
	 * it walks toward the player. If the player is out of range, the target is dropped and the
	 * actor approaches the player.
	 */
	private void updateIdle()
	{
		if (!Combat.isBusy() && super.active)
			if (isInRange(World.player, attackRange, attackRange, false))
			{
				Actor target;
				if ((target = findTarget()) != null)
				{
					if (isInRange(target, 4, 1, false))
					{
						action = World.getDirectionTo(this, target);
						if (action == 3)
							facing = 0;
						else
						if (action == 2)
							facing = 1;
						this.target = target;
						attack();
						return;
					}
					byte[] step = findBestStep((byte) target.col, (byte) target.row);
					if (step[0] != -1)
					{
						this.target = target;
						if (!moveTo(step[0], step[1]))
						{
							action = World.getDirectionTo(this, target);
							if (action == 3)
								facing = 0;
							else
							if (action == 2)
								facing = 1;
							attack();
							return;
						}
					}
				} else
				if (!isInRange(World.player, 4, 4, false))
				{
					this.target = null;
					byte[] step = findBestStep((byte) World.player.col, (byte) World.player.row);
					if (step[0] != -1)
						moveTo(step[0], step[1]);
				}
			} else
			{
				target = null;
				byte[] step = findBestStep((byte) World.player.col, (byte) World.player.row);
				if (step[0] != -1)
					moveTo(step[0], step[1]);
			}
		// Queued walk steps take priority over run steps. After those, a pending Combat entry is
		// consumed before the actor falls back to stopping or holding.
		if (!queueA.isEmpty())
		{
			super.runQueue(queueA);
			return;
		}
		if (!queueB.isEmpty())
		{
			super.runQueue(queueB);
			return;
		}
		if (Combat.isPending(this.resourceKey))
		{
			Combat.clearPending(this.resourceKey);
			return;
		}
		if (super.done)
			return;
		if (!blocked)
		{
			stopMoving();
			queueA.clear();
		} else
		{
			super.advance();
		}
	}

	private void updateHit()
	{
		super.move();
	}

	private void updateAttack()
	{
		if (!tick())
			return;
		// The return to state 0 happens before the hit box for frameIndex is read.
		if (super.frame == super.animation.frameCount)
		{
			setDirection(action);
			super.state = 0;
			if (super.comboCount > 2)
				super.comboCount = 0;
			return;
		}
		boolean queued = false;
		if (skill == null)
		{
			byte col1 = super.animation.hitBoxes[super.frame][0];
			byte col2 = super.animation.hitBoxes[super.frame][1];
			byte row1 = super.animation.hitBoxes[super.frame][2];
			byte row2 = super.animation.hitBoxes[super.frame][3];
			// queued is true only with no skill, at a combo step above 2, and on a frame with a
			// non-zero hit box.
			if (super.comboCount > 2 && (col1 != 0 || col2 != 0 || row1 != 0 || row2 != 0))
				queued = true;
		}
		applyAreaEffect(queued, false, false);
		if (target != null && target.getHp() <= 0)
			target = null;
	}

	private void updateCasting()
	{
		super.animate();
		if (super.frame >= super.animation.frameCount - 1)
			setDirection(action);
	}

	/**
	 * After the windup, castStart is stamped; updateRecover then waits 500 ms and fires unless hp
	 * is 0.
	 */
	private void updateWindup()
	{
		super.animate();
		if (super.frame >= super.animation.frameCount - 1)
		{
			super.frame = 0;
			super.state = 24;
			deathTime = System.currentTimeMillis();
		}
	}

	private void updateRecover()
	{
		if (System.currentTimeMillis() - deathTime < 500L)
			return;
		if (hp == 0)
			return;
		super.recover();
		super.comboCount = 0;
	}

	private void updateWalk()
	{
		super.animate();
		if (super.frame >= super.animation.frameCount - 1)
		{
			super.lastTick = System.currentTimeMillis();
			setDirection(action);
		}
	}

	private void updateSleep()
	{
		super.pause(120L);
		if (super.frame >= super.animation.frameCount - 1)
		{
			super.state = 0;
			super.done = true;
		}
	}

	/**
	 * Roughly every 90 ms (strictly more), tickCount rises. Once it reaches the skill's frame
	 * count, the actor is reset and removed. With 10 frames that takes about a second.
	 */
	private void updateDeath()
	{
		if (super.attackData == null)
			return;
		if (checkInterval(90))
		{
			super.attackCounter++;
			if (attackCounter >= super.attackData.frameCount)
			{
				reset();
				World.removeActor(this);
			}
		}
	}

	private boolean checkInterval(int interval)
	{
		long now = System.currentTimeMillis();
		long elapsed = now - lastCheckTime;
		if (elapsed > interval)
		{
			lastCheckTime = now;
			return true;
		} else
		{
			return false;
		}
	}

	/**
	 * Fires only in state 0 and only when 1000 ms have passed since any Monster2 last attacked.
	 * comboStep is zeroed before the switch, so action 10 is set and comboStep ends at 1.
	 */
	private void attack()
	{
		if (System.currentTimeMillis() - lastActionTime >= 1000L && super.state == 0)
		{
			super.comboCount = 0;
			switch (super.comboCount)
			{
			case 0: // '\0'
				setAction((byte) 10);
				break;

			case 1: // '\001'
				setAction((byte) 10);
				break;

			case 2: // '\002'
				setAction((byte) 12);
				break;

			default:
				break;
			}
			super.comboCount++;
			cooldown = 120L;
			lastActionTime = System.currentTimeMillis();
			super.state = 3;
			return;
		}
		// When the gate is closed, the actor stops or holds, the same way updateIdle does.
		if (!blocked)
		{
			stopMoving();
			queueA.clear();
		} else
		{
			advance();
		}
	}

	/**
	 * Advances one frame only when cooldown ms have passed since lastAttack.
	 */
	private boolean tick()
	{
		currentTime = System.currentTimeMillis();
		if (currentTime - super.lastFrameTime >= cooldown)
		{
			super.lastFrameTime = currentTime;
			super.frame++;
			return true;
		} else
		{
			return false;
		}
	}

	private void setAction(byte action)
	{
		changeAction(action, true);
		super.reacting = false;
	}

	public final void setPosition(byte col, byte row)
	{
		super.col = col;
		super.row = row;
		// Example: col 3, row 2 gives pixel (42, 24).
		super.px = (col * 12) + 6;
		super.py = row * 12;
	}

	/**
	 * Converts the frame's pixel hit box into tile offsets from this actor's tile. Columns round
	 * to the nearest tile using ±6 with Java's truncating division. Non-negative row offsets gain
	 * a full tile. Example: col offsets -20 and 20 become -26/12 = -2 and 26/12 = 2; row offsets 0
	 * and 30 become rows +1 to +3. Every actor in that rectangle, this one included if it is
	 * covered, receives applyTo.
	 */
	private void applyAreaEffect(boolean attack, boolean reverseOrder, boolean magic)
	{
		byte col1 = super.animation.hitBoxes[super.frame][0];
		byte col2 = super.animation.hitBoxes[super.frame][1];
		byte row1 = super.animation.hitBoxes[super.frame][2];
		byte row2 = super.animation.hitBoxes[super.frame][3];
		if (col1 == 0 && col2 == 0 && row1 == 0 && row2 == 0)
			return;
		int range = col1 >= 0 ? ((col1 + 6) / 12) + super.col : ((col1 - 6) / 12) + super.col;
		int range2 = col2 >= 0 ? ((col2 + 6) / 12) + super.col : ((col2 - 6) / 12) + super.col;
		int range3 = row1 >= 0 ? (row1 + 12) / 12 + super.row : (row1 - 0) / 12 + super.row;
		int range4 = row2 >= 0 ? (row2 + 12) / 12 + super.row : (row2 - 0) / 12 + super.row;
		for (int row = range3; row <= range4; row++)
		{
			if (row >= GameMap.height << 1)
				break;
			if (row < 0)
				continue;
			for (int col = range; col <= range2; col++)
			{
				if (col >= GameMap.width << 1)
					break;
				if (col < 0)
					continue;
				Actor actor = World.tiles[row][col];
				if (actor == null)
					continue;
				byte direction = World.getDirectionTo(actor, this);
				actor.takeHit(this, direction, skill, attack, reverseOrder, magic);
			}

		}

	}

	/**
	 * Reuses the frames of an existing actor found by |tier|. Otherwise it loads the table under
	 * "r" plus tier and fills slots in pairs. Indexes 4, 6 and 8 are stepped over, so only slots 0
	 * to 3 and 10 to 13 are filled, and 4 to 9 stay null.
	 */
	public final void loadResources()
	{
		int id = type;
		if (id < 0)
			id = -id;
		Actor cache = World.findTemplate(id);
		if (cache != null)
		{
			super.frameTable = cache.frameTable;
			super.frames = cache.frames;
		} else
		{
			frameCount = Actor.countFrames(type);
			super.frames = new Animation[14];
			super.frameTable = new Hashtable();
			World.keyBuilder.setLength(0);
			Animation.load(World.keyBuilder.append("r").append(type).toString(), super.frameTable);
			int i = 0;
			while (i < 14)
			{
				if (i != 4 && i != 6 && i != 8)
				{
					i = loadFrame(i);
					continue;
				}
				i += 2;
			}

		}
	}

	// Loads a frame and stores its derived copy in the following slot.
	private int loadFrame(int index)
	{
		World.keyBuilder.setLength(0);
		// The key is "r<tier>_<index>". The derived frame goes into the next slot and is cached
		// under that next index. The method returns index plus 2.
		super.frames[index] = (Animation) super.frameTable.get(World.keyBuilder.append("r").append(type).append("_").append(index).toString());
		index++;
		super.frames[index] = Animation.split(super.frames[index - 1], 2);
		World.keyBuilder.setLength(0);
		Animation.cache.put(World.keyBuilder.append("r").append(type).append("_").append(index).toString(), super.frames[index]);
		index++;
		return index;
	}

	/**
	 * Frees the spawner slot and deactivates the actor; updateDeath calls this just before
	 * World.removeActor.
	 */
	private void reset()
	{
		Spawner.release((byte) spawnId);
		resourceKey = null;
		skill = null;
		setActive(false);
	}

}
