/*
 * A monster actor built from a string stat record and driven each frame by update(), which
 * dispatches on the numeric state field to one handler per state. The constructor parses stats,
 * shares or loads animation frames, loads a per-type effect and picks a loot item from the parsed
 * skill ids. In idle state the monster either starts an attack through tryChase, paths toward the
 * player through findNextStep and moveTo (which fill queueA), or drains its action queues. Hits
 * lead to regen, death or finish states. Death drops loot and then queues a respawn or parks the
 * monster inactive through reset. World.keyBuilder and Actor.neighbors are shared static buffers,
 * so each result is used before the next call.
 */
package dp.client.arpg.role;

import dp.client.Animation;
import game.client.arpg.Actor;
import game.client.arpg.Combat;
import game.client.arpg.GameScreen;
import game.client.arpg.ItemData;
import game.client.arpg.GameMap;
import game.client.arpg.Skill;
import game.client.arpg.World;
import java.util.Hashtable;
import java.util.Vector;

public final class Monster extends Actor {
	
	/**
	 * Three ids parsed from fields 11 to 13; createLoot reads one of them as an item id, and reset
	 * nulls the array.
	 */
	public byte[] skillIds = null;

    /**
     * moveStep is both the tile offset used by findNextStep and the half-width of the square in
     * isNear; chaseRange is 12 when moveStep is 8.
     */
    byte moveStep = 8;
    byte chaseRange = (byte) (moveStep + 4);

    int idleCounter;

    /**
     * Set only by tryChase. tryChase waits 5000 ms after it, and idleState paths toward the player
     * only once 2000 ms have passed.
     */
    private long lastThinkTime;

    /**
     * Milliseconds between attack-frame advances in canAct; it stays 0 until tryChase sets it to
     * 120.
     */
    private long thinkInterval;

	/**
	 * Built as "r" plus the world index, for example "r3", and used as the key for Combat pending
	 * checks.
	 */
	String resourceKey;
	Equipment activeAttack;
	Animation attackAnim;
	Animation effect;
	Projectile loot;
	long now;
	long lastSkillTime;
	
	public Monster(byte worldIndex, String[] stats, byte spawnTileX, byte spawnTileY, byte initialAction, boolean aggressive,
                   byte actorGroup, int respawnMode, String templateName) {
		// stats[1] is parsed here for the superclass and again in loadStats as type.
		super(worldIndex, Byte.parseByte(stats[1]), (byte) 2, templateName);

		group = actorGroup;
		this.aggressive = aggressive;
		kind = 2;

		loadStats(stats);
		loadAnimations();
        setMode(initialAction);
		setPosition(spawnTileX, spawnTileY);

		prevCol = spawnTileX;
        prevRow = spawnTileY;

		this.respawnMode = respawnMode;

		World.keyBuilder.delete(0, World.keyBuilder.length());
		World.keyBuilder.append("r");
		World.keyBuilder.append(worldIndex);
		resourceKey = World.keyBuilder.toString();

		loadEffects();

		// Must follow loadStats, which fills skillIds, and setPosition, whose col and row place
		// the loot.
		createLoot();
	}

	private void createLoot(){
		int lootIndex = Math.abs(World.random.nextInt()) % 3;
		ItemData itemData;
		// An id with no item data leaves loot null, so nothing drops from it on death.
		if((itemData = ItemData.getById(skillIds[lootIndex])) != null)
			loot = new Projectile(100, itemData.getName(), itemData.getType(), (byte) col, (byte) row, itemData);
	}

	private void loadEffects() {
		// Only types 7, 8 and 13 get an effect; tryChase and attackState switch on the same three
		// types.
		switch (type) {
		case 7:
			Animation.load("ef22", null);
			effect = Animation.get("ef22_0", false);
			break;
		case 8:
			Animation.load("ef23", null);
			effect = Animation.get("ef23_0", false);
			break;
		case 13:
			Animation.load("ef24", null);
			effect = Animation.get("ef24_0", false);
			break;
		}
	}

	/**
	 * Field 1 is type, fields 2 to 10 are stats, 11 to 13 are skill ids and 14 to 16 are skill
	 * slots. A non-numeric or out-of-range field throws NumberFormatException and aborts
	 * construction.
	 */
	private void loadStats(String[] definition) {
		type = Byte.parseByte(definition[1]);
		speed = Byte.parseByte(definition[2]);
		maxHp = Integer.parseInt(definition[3]);
		attack = Short.parseShort(definition[4]);
		defense = Short.parseShort(definition[5]);
		hpRegen = Short.parseShort(definition[6]);
		accuracy = Short.parseShort(definition[7]);
		evasion = Short.parseShort(definition[8]);
		maxSp = Short.parseShort(definition[9]);
		gold = Short.parseShort(definition[10]);

		skillIds = new byte[3];
		skillIds[0] = Byte.parseByte(definition[11]);
		skillIds[1] = Byte.parseByte(definition[12]);
		skillIds[2] = Byte.parseByte(definition[13]);

        skillSlots = new byte[3];

		skillSlots[0] = Byte.parseByte(definition[14]);
		skillSlots[1] = Byte.parseByte(definition[15]);
		skillSlots[2] = Byte.parseByte(definition[16]);

		// Read only after maxHp and maxSp are set, so the monster starts with full hp and sp.
		hp = super.getMaxHp();
		sp = super.getMaxMp();
	}

	public final void loadAnimations() {
		// The template lookup uses the absolute type, while the fallback keys below use the signed
		// type.
		int templateIndex = type;
        if (templateIndex < 0) {
            templateIndex = -templateIndex;
        }
		Actor reference = World.findTemplate(templateIndex);
		
		// Reusing the template's arrays means every monster of that type shares the same Animation
		// objects.
		if (reference != null) {
			frameTable = reference.frameTable;
			frames = reference.frames;
			frameCount = reference.frameCount;
		} else {
			frameCount = Actor.countFrames(type);
			frames = new Animation[10];
			frameTable = new Hashtable();

			int frameIndex = 0;
			World.keyBuilder.setLength(0);
			Animation.load(World.keyBuilder.append("r").append(type).toString(), frameTable);

			// loadFrame advances by two each call, so slots 0 to 9 fill as five loaded and derived
			// pairs.
			while (frameIndex < 10) {
				frameIndex = loadFrame(frameIndex);
			}
		}
	}

	// Loads one frame and stores a derived copy of it in the following slot.
	private int loadFrame(int frameIndex) {
		World.keyBuilder.setLength(0);
		frames[frameIndex] = (Animation) frameTable.get(World.keyBuilder.append("r").append(type).append("_").append(
				frameIndex).toString());
		frameIndex++;
		// For type 7, slot 0 is read from "r7_0", and slot 1 is split from it and cached under
		// "r7_1".
		frames[frameIndex] = Animation.split(frames[frameIndex - 1], 2);

		World.keyBuilder.setLength(0);
		Animation.cache.put(World.keyBuilder.append("r").append(type).append("_").append(frameIndex).toString(),
				frames[frameIndex]);
		frameIndex++;
		return frameIndex;
	}

	/**
	 * Action 2 faces 1, action 3 faces 0, and other actions keep the facing. Every call returns to
	 * idle state 0 and clears done.
	 */
	public final void setMode(int mode) {
		action = mode;

		if (action == 2)
			facing = 1;
		else if (action == 3)
			facing = 0;
		super.changeAction((byte) 0, true);
		state = 0;
		done = false;
	}

	/**
	 * Tiles are 12 px and x is centred, so tile (5,5) gives px 66 and py 60.
	 */
	public final void setPosition(byte tx, byte ty) {
		col = tx;
		row = ty;
		px = (col * 12) + 6;
		py = ty * 12;
	}

	private void resetAction(byte anim) {
		changeAction(anim, true);
		reacting = false;
	}

	public final void update(int keys) {
		if (stunned)
			super.applyPending();
		// A reaction animation plays to its end in any state except 5, and the state machine is
		// skipped meanwhile.
		if (reacting && state != 5) {
			stepFrame();
			if (frame >= animation.frameCount) {
				frame = 0;
				endReaction();
			}
		} else {
			// Forced movement is ignored during hit, regen, death and finish, and while nextState
			// is 28. The flag stays set until a later frame outside those states.
			if (forceMove && state != 12 && state != 28 && nextState != 28 && state != 24 && state != 52) {
				action = forcedAction;
				state = 1;
				changeAction((byte) 2, true);
                forceMove = false;
            }

			// State codes not listed here do nothing.
			switch (state) {
			case 0:
				idleState();
				break;
			case 1:
				moveState();
				break;
			case 3:
				attackState();
				break;
			case 5:
				castState();
				break;
			case 46:
				returnState();
				break;
			case 32:
				pauseState();
				break;
			case 28:
				regenState();
				break;
			case 12:
				hitState();
				break;
			case 24:
				deathState();
				break;
			case 16:
				recoverState();
				break;
			case 52:
				finishState();
				break;
			}
		}
	}

	private void idleState() {
		// When the player is inside the isNear square, this branch always returns, so pathing is
		// not considered on that frame.
		if (!Combat.isBusy() && isNear(World.player)) {
			if (!tryChase()) {
				if (!blocked) {
					stopMoving();
					queueA.clear();
				} else {
					advance();
				}
			}
			return;
		}

		byte[] step;
		// If moveTo queues a path it returns true, which fails this condition, so the queueA
		// branch below runs that same frame. The action is turned toward the player only when
		// moveTo returns false.
		if (!Combat.isBusy() && System.currentTimeMillis() - lastThinkTime > 2000L && isWithin(World.player, chaseRange)
				&& (step = findNextStep((byte) World.player.col, (byte) World.player.row))[0] != -1
				&& !moveTo(step[0], step[1]))
			action = World.getDirectionTo(this, World.player);
		else if (!queueA.isEmpty())
			super.runQueue(queueA);
		else if (!queueB.isEmpty())
			super.runQueue(queueB);
		else if (Combat.isPending(resourceKey))
			Combat.clearPending(resourceKey);
		else if (done)
			;
		else if (blocked)
			stopMoving();
		else if (kind != 0 && aggressive) {
			// An aggressive monster queues an action while it stays within 4 tiles of its
			// reference point on both axes; otherwise the reference point moves to the current
			// tile.
			if (Math.abs(prevCol - col) < 5 && Math.abs(prevRow - row) < 5)
				World.queueAction(this);
			else {
				prevCol = col;
				prevRow = row;
			}
		} else if (blocked)
			advance();
	}


	private void moveState() {
		super.move();
	}

	
	private void attackState() {
		if (!canAct())
			return;
		
		// canAct has just advanced frame, so the attack effect is added once, when frame reaches
		// 3.
		if(activeAttack != null){
			switch(type){
			case 7:
			case 8:
			case 13:
				if(frame == 3)
					World.addEffect(activeAttack);
				break;
			}
		}
		// Reaching exactly frameCount ends the attack and returns the monster to idle.
		if (frame == animation.frameCount) {
			frame = 0;
			setMode(action);
			state = 0;
		}
	}
	
	private void hitState() {
		animate();
		if (frame >= animation.frameCount - 1) {

            // Each branch that leads to death stamps deathTime, which starts deathState's 800 ms
            // and 2000 ms clock.
            if (retreating) {
                state = 52;
                nextState = 24;
                queueA.clear();
                deathTime = System.currentTimeMillis();
                super.startFinish();
            } else if (nextState == 28) {
                state = 28;
            } else {
                state = 24;
                queueA.clear();
                deathTime = System.currentTimeMillis();
            }
        }
	}
	
	private void recoverState() {
		animate();
		if (frame >= animation.frameCount) {
			state = 0;
			fadeLevel = 0;
			setMode(action);
            nextState = -1;
        }
	}

    private void deathState() {
        // For the first 800 ms nothing happens. After that, a monster with hp 0 blinks until 2000
        // ms and is then removed; otherwise it recovers.
        if (System.currentTimeMillis() - deathTime < 800L) {
            return;
        }
        if (hp == 0) {
            if (System.currentTimeMillis() - deathTime >= 2000L) {
                World.removeActor(this);
                nextState = -1;

				if(loot != null){
					loot.launch((byte) col, (byte) row);
					loot = null;
				}

                // respawnLimit -1 means unlimited. A positive limit also queues a respawn, and
                // anything else deactivates the monster through reset.
                if (respawnMode == 0) {
                    if (respawnLimit == -1 || respawnLimit > 0) {
                        World.queueRespawn(this);
                    } else {
                        reset();
                    }
                } else {
                    reset();
                }

                return;
            }

            // Blink while the corpse is still shown.
            if (++idleCounter > 8) {
                visible = false;
                if (idleCounter >= 16) {
                    visible = true;
                    idleCounter = 0;
                }
            }

            return;
        }

        recover();
    }

	private void regenState() {
		// fadeLevel drops by 2 per 30-unit tick. For example 6 becomes 4, 2 and 0, and the next
		// tick enters death.
		if ((GameScreen.instance.hasElapsed(30))) {
			if (fadeLevel <= 0) {
				fadeLevel = 0;

				state = 24;
                queueA.clear();

                deathTime = System.currentTimeMillis();
            } else
                fadeLevel -= 2;
        }
    }

	private void finishState() {
		super.startFinish();
	}


	private void castState() {
		// attackCounter advances at most once per 90 ms. When it reaches attackData.frameCount,
		// the monster is removed and drops 2 plus lootBonus[0] items of id 1.
		if (attackData == null || !checkSkillCooldown(90))
			return;

		if (++attackCounter >= attackData.frameCount) {
			World.removeActor(this);

			for(int i = 0; i < 2 + World.player.lootBonus[0]; ++i){
				ItemData itemData = ItemData.getById((byte) 1);
				if(itemData != null){
					// The result is a row of the shared neighbour buffer, so it is read before the
					// next findNextStep call.
					byte[] dropPos = findNextStep((byte) col, (byte) row);
					Projectile loot = new Projectile(100, itemData.getName(), itemData.getType(), dropPos[0], dropPos[1], itemData);
					loot.launch(dropPos[0], dropPos[1]);
				}
			}

            if (respawnMode == 0) {
                if (respawnLimit == -1 || respawnLimit > 0) {
                    World.queueRespawn(this);
                } else {
                    reset();
                }
            } else {
                reset();
            }
        }
	}

	private void returnState() {
        advance();
        if (!looping) {
            state = 0;
        }
    }

    private void pauseState() {
		super.pause(120L);

        if (frame >= animation.frameCount - 1) {
            state = 0;
            done = true;
		}
	}

	private boolean isNear(Actor other) {
        // The test is inclusive, so with moveStep 8 it covers a 17 by 17 tile square.
        return !Combat.isBusy() && other.col >= col - moveStep &&
                other.col <= col + moveStep &&
                other.row >= row - moveStep &&
                other.row <= row + moveStep;
    }


    private boolean tryChase() {
		// Only idle monsters attack, at most once per 5000 ms.
		if (state != 0 || System.currentTimeMillis() - lastThinkTime < 5000L)
			return false;
		
		int roll = Equipment.chooseAction(px, py, World.player.px, World.player.py);
		lastThinkTime = System.currentTimeMillis();
		thinkInterval = 120L;
		setMode(roll);
		int offset;

        // The attack spawns 30 px ahead, toward the player, and 4 px up.
        if (px < World.player.px) {
			facing = 0;
			offset = 30;
		} else {
			facing = 1;
			offset = -30;
		}

		activeAttack = null;
		comboCount = (byte) (Math.abs(World.random.nextInt()) & 3);
		if (comboCount >= frameCount)
			comboCount = 0;
		comboCount = 0;
		
		Skill skill = null;
		if (comboCount != 0)
			skill = Skill.getSkill(comboCount);
		
		// Only types 7, 8 and 13 create an attack object; other types enter state 3 with
		// activeAttack null and only play the animation.
		switch (type) {
		case 7:
		case 8:
		case 13:
			boolean facingToggle = facing == 1;
			attackAnim = effect;
			activeAttack = new Equipment(px + offset, py - 4, 2, this, World.player, attackAnim, facingToggle, 4, 12, 90, action, skill, false, true, false);
			resetAction((byte) 8);
			break;
		}
		
		frame = 0;
		state = 3;
		return true;
	}

	private boolean canAct() {
		now = System.currentTimeMillis();
		// Advances frame at most once per thinkInterval. This pacing is what makes the frame
		// checks in attackState meaningful.
		if (now - lastFrameTime >= thinkInterval) {
			lastFrameTime = now;
			frame++;
			return true;
		}
		return false;
	}

	private boolean isWithin(Actor other, int range) {
		if (Combat.isBusy())
			return false;
		
		// Uses the larger of the two axis distances, inclusive; busy combat always yields false.
		int dx = Math.abs(col - other.col);
		int dy = Math.abs(row - other.row);
		if (dx <= range && dy <= range)
			return true;
		return false;
	}

    // Picks the free neighbouring tile, one step away in each direction, closest to this monster.
    private byte[] findNextStep(byte startX, byte startY) {
		// Candidates lie moveStep tiles up, right, down and left. A sum that overflows a byte
		// wraps negative and fails the bounds check.
		Actor.neighbors[0][0] = startX;
        Actor.neighbors[0][1] = (byte) (startY - moveStep);
		Actor.neighbors[1][0] = (byte) (startX + moveStep);
        Actor.neighbors[1][1] = startY;
		Actor.neighbors[2][0] = startX;
        Actor.neighbors[2][1] = (byte) (startY + moveStep);
		Actor.neighbors[3][0] = (byte) (startX - moveStep);
        Actor.neighbors[3][1] = startY;

		int bestDistance = 10000;
		int selectedIndex = -1;

		for (int i = 0; i < 4; ++i) {
			byte candidateX = Actor.neighbors[i][0];
			byte candidateY = Actor.neighbors[i][1];
			// walkable is half resolution, hence the shift by one. A tile is accepted if it is
			// empty, holds this monster, or holds an actor of kind 6.
			if (candidateX >= 0 && candidateX < GameMap.width << 1 && candidateY >= 0 && candidateY < GameMap.height << 1
					&& GameMap.walkable[candidateY >> 1][candidateX >> 1] >= 0
					&& (World.tiles[candidateY][candidateX] == null || (World.tiles[candidateY][candidateX] == this || World.tiles[candidateY][candidateX].kind == 6))) {
				int diffX = candidateX - col;
				int diffY = candidateY - row;
				int candidateDistance = diffX * diffX + diffY * diffY;
				// Ties keep the earlier direction. From (10,10) with moveStep 8, all four
				// candidates are at distance 64, so the first valid one, up, wins.
				if (candidateDistance < bestDistance) {
					bestDistance = candidateDistance;
                    selectedIndex = i;
				}
			}
		}

		if (selectedIndex == -1)
			return Actor.noNeighbor;
		
		return Actor.neighbors[selectedIndex];
	}

	private boolean moveTo(byte targetX, byte targetY) {
		// Returns false when already at the target, or when no path exists (setting blocked). It
		// returns true without replanning while queueA still holds steps.
		if (targetX == col && targetY == row)
			return false;
		
		if (queueA.isEmpty()) {
			Vector route = GameMap.findPath(col, row, targetX, targetY, true);
			int pathStops = route.size();
			if (pathStops > 0) {
				int fromX = col;
				int fromY = row;
				int stepIndex = 1;
                // Element 0 of the route is the start tile, so steps are queued from element 1
                // onward, each relative to the previous stop.
                while (stepIndex < pathStops) {
                    byte[] nextStop = (byte[]) route.elementAt(stepIndex);
					byte direction = World.stepDirection(fromX, fromY, nextStop[0], nextStop[1]);
					Actor.stepToward(kind, direction, false, false, queueA);
					fromX = nextStop[0];
					fromY = nextStop[1];
					++stepIndex;
				}
			} else {
				blocked = true;
				return false;
			}
		} else {
			return true;
		}
		return true;
	}

	private boolean checkSkillCooldown(int cooldown) {
		long nowTime = System.currentTimeMillis();
		// Strictly greater, so exactly 90 ms after the last use is still refused.
		if (nowTime - lastSkillTime > cooldown) {
			lastSkillTime = nowTime;
			return true;
		}

		return false;
	}
	
	/**
	 * Leaves the monster hidden, inactive and parked in state 5. skillIds is cleared, so
	 * createLoot cannot run again without a fresh stat load.
	 */
	private void reset() {
		activeAttack = null;
		attackAnim = null;
        skillIds = null;
		resourceKey = null;
        forceMove = false;
		visible = false;
		state = 5;
		super.setActive(false);
	}
}
