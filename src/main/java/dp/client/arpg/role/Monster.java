package dp.client.arpg.role;

import dp.client.Animation;
import game.client.arpg.Actor;
import game.client.arpg.Combat;
import game.client.arpg.GameScreen;
import game.client.arpg.ItemData;
import game.client.arpg.Map;
import game.client.arpg.Skill;
import game.client.arpg.World;
import java.util.Hashtable;
import java.util.Vector;

public final class Monster extends Actor {
	
	public byte[] skillIds = null;

    byte moveStep = 8;
    byte chaseRange = (byte) (moveStep + 4);

    int idleCounter;

    private long lastThinkTime;

    private long thinkInterval;

	String resourceKey;
	Equipment activeAttack;
	Animation animation;
	Animation effect;
	Projectile loot;
	long now;
	long lastSkillTime;
	
	public Monster(byte worldIndex, String[] stats, byte spawnTileX, byte spawnTileY, byte initialAction, boolean isStationary,
                   byte actorGroup, int rewardCode, String templateName) {
		super(worldIndex, Byte.parseByte(stats[1]), (byte) 2, templateName);

		group = actorGroup;
		stationary = isStationary;
		kind = 2;

		loadStats(stats);
		loadAnimations();
        setMode(initialAction);
		setPosition(spawnTileX, spawnTileY);

		prevX = spawnTileX;
        prevY = spawnTileY;

		rewardType = rewardCode;

		World.keyBuilder.delete(0, World.keyBuilder.length());
		World.keyBuilder.append("r");
		World.keyBuilder.append(worldIndex);
		resourceKey = World.keyBuilder.toString();

		loadEffects();

		createLoot();
	}

	private void createLoot(){
		int lootIndex = Math.abs(World.random.nextInt()) % 3;
		ItemData itemData;
		if((itemData = ItemData.getById(skillIds[lootIndex])) != null)
			loot = new Projectile(100, itemData.getName(), itemData.getType(), (byte) tileX, (byte) tileY, itemData);
	}

	private void loadEffects() {
		switch (typeId) {
		case 7:
			Animation.loadInto("ef22", null);
			effect = Animation.loadEffect("ef22_0", false);
			break;
		case 8:
			Animation.loadInto("ef23", null);
			effect = Animation.loadEffect("ef23_0", false);
			break;
		case 13:
			Animation.loadInto("ef24", null);
			effect = Animation.loadEffect("ef24_0", false);
			break;
		}
	}

	private void loadStats(String[] definition) {
		typeId = Byte.parseByte(definition[1]);
		faction = Byte.parseByte(definition[2]);
		baseHealth = Integer.parseInt(definition[3]);
		walkSpeed = Short.parseShort(definition[4]);
		runSpeed = Short.parseShort(definition[5]);
		attackRange = Short.parseShort(definition[6]);
		sightRange = Short.parseShort(definition[7]);
		attackPower = Short.parseShort(definition[8]);
		armor = Short.parseShort(definition[9]);
		attackDelay = Short.parseShort(definition[10]);

		skillIds = new byte[3];
		skillIds[0] = Byte.parseByte(definition[11]);
		skillIds[1] = Byte.parseByte(definition[12]);
		skillIds[2] = Byte.parseByte(definition[13]);

        resistances = new byte[3];

		resistances[0] = Byte.parseByte(definition[14]);
		resistances[1] = Byte.parseByte(definition[15]);
		resistances[2] = Byte.parseByte(definition[16]);

		health = super.getHealth();
		maxHealth = super.getMaxHealth();
	}

	public final void loadAnimations() {
		int templateIndex = typeId;
        if (templateIndex < 0) {
            templateIndex = -templateIndex;
        }
		Actor reference = World.getTemplate(templateIndex);
		
		if (reference != null) {
			frameCache = reference.frameCache;
			frames = reference.frames;
			skillCount = reference.skillCount;
		} else {
			skillCount = 1;
			skillCount = Actor.countSkills(typeId);
			frames = new Animation[10];
			frameCache = new Hashtable<String, Animation>();

			int frameIndex = 0;
			World.keyBuilder.setLength(0);
			Animation.loadInto(World.keyBuilder.append("r").append(typeId).toString(), frameCache);

			while (frameIndex < 10) {
				frameIndex = loadFrame(frameIndex);
			}
		}
	}

	// Loads one frame and stores a derived copy of it in the following slot.
	private int loadFrame(int frameIndex) {
		World.keyBuilder.setLength(0);
		frames[frameIndex] = (Animation) frameCache.get(World.keyBuilder.append("r").append(typeId).append("_").append(
				frameIndex).toString());
		frameIndex++;
		frames[frameIndex] = Animation.derive(frames[frameIndex - 1], 2);

		World.keyBuilder.setLength(0);
		Animation.cache.put(World.keyBuilder.append("r").append(typeId).append("_").append(frameIndex).toString(),
				frames[frameIndex]);
		frameIndex++;
		return frameIndex;
	}

	public final void setMode(int mode) {
		action = mode;

		if (action == 2)
			facing = 1;
		else if (action == 3)
			facing = 0;
		super.playAnim((byte) 0, true);
		state = 0;
		paused = false;
	}

	public final void setPosition(byte tx, byte ty) {
		tileX = tx;
		tileY = ty;
		pixelX = (tileX * 12) + 6;
		pixelY = ty * 12;
	}

	private void resetAction(byte anim) {
		playAnim(anim, true);
		hurt = false;
	}

	public final void update(int deltaMs) {
		if (needsRefresh)
			super.refresh();
		if (hurt && state != 5) {
			hurtUpdate();
			if (frame >= currentAnim.frameCount) {
				frame = 0;
				hurtEnd();
			}
		} else {
			if (hasNextAction && state != 12 && state != 28 && subState != 28 && state != 24 && state != 52) {
				action = nextAction;
				state = 1;
				playAnim((byte) 2, true);
                hasNextAction = false;
            }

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
		if (!Combat.isBusy() && isNear(World.player)) {
			if (!tryChase()) {
				if (!blocked) {
					stopMoving();
					path.reset();
				} else {
					repath();
				}
			}
			return;
		}

		byte[] step;
		if (!Combat.isBusy() && System.currentTimeMillis() - lastThinkTime > 2000L && isWithin(World.player, chaseRange)
				&& isWithin(World.player, chaseRange) && (step = findNextStep((byte) World.player.tileX, (byte) World.player.tileY))[0] != -1
				&& !moveTo(step[0], step[1]))
			action = World.pickAction(this, World.player);
		else if (!path.isDone())
			super.followPath(path);
		else if (!retreatPath.isDone())
			super.followPath(retreatPath);
		else if (Combat.hasPending(resourceKey))
			Combat.runPending(resourceKey);
		else if (paused)
			;
		else if (blocked)
			stopMoving();
		else if (kind != 0 && stationary) {
			if (Math.abs(prevX - tileX) < 5 && Math.abs(prevY - tileY) < 5)
				World.meleeAttack(this);
			else {
				prevX = tileX;
				prevY = tileY;
			}
		} else if (blocked)
			repath();
	}


	private void moveState() {
		super.walk();
	}

	
	private void attackState() {
		if (!canAct())
			return;
		
		if(activeAttack != null){
			switch(typeId){
			case 7:
			case 8:
			case 13:
				if(frame == 3)
					World.fireEquipment(activeAttack);
				break;
			}
		}
		if (frame == currentAnim.frameCount) {
			frame = 0;
			setMode(action);
			state = 0;
		}
	}
	
	private void hitState() {
		tickRecover();
		if (frame >= currentAnim.frameCount - 1) {

            if (canFinish) {
                state = 52;
                subState = 24;
                path.reset();
                deathTime = System.currentTimeMillis();
                super.startFinish();
            } else if (subState == 28) {
                state = 28;
            } else {
                state = 24;
                path.reset();
                deathTime = System.currentTimeMillis();
            }
        }
	}
	
	private void recoverState() {
		tickRecover();
		if (frame >= currentAnim.frameCount) {
			state = 0;
			regenTimer = 0;
			setMode(action);
            subState = -1;
        }
	}

    private void deathState() {
        if (System.currentTimeMillis() - deathTime < 800L) {
            return;
        }
        if (health == 0) {
            if (System.currentTimeMillis() - deathTime >= 2000L) {
                World.removeActor(this);
                subState = -1;

				if(loot != null){
					loot.drop((byte) tileX, (byte) tileY);
					loot = null;
				}

                if (rewardType == 0) {
                    if (respawnsLeft == -1 || respawnsLeft > 0) {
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
                hidden = false;
                if (idleCounter >= 16) {
                    hidden = true;
                    idleCounter = 0;
                }
            }

            return;
        }

        tickDeath();
    }

	private void regenState() {
		if ((GameScreen.instance.hasElapsed(30))) {
			if (regenTimer <= 0) {
				regenTimer = 0;

				state = 24;
                path.reset();

                deathTime = System.currentTimeMillis();
            } else
                regenTimer -= 2;
        }
    }

	private void finishState() {
		super.startFinish();
	}


	private void castState() {
		if (castAnim == null || !checkSkillCooldown(90))
			return;

		if (++castFrame >= castAnim.frameCount) {
			World.removeActor(this);

			for(int i = 0; i < 2 + World.player.lootBonus[0]; ++i){
				ItemData itemData = ItemData.getById((byte) 1);
				if(itemData != null){
					byte[] dropPos = findNextStep((byte) tileX, (byte) tileY);
					Projectile loot = new Projectile(100, itemData.getName(), itemData.getType(), dropPos[0], dropPos[1], itemData);
					loot.drop(dropPos[0], dropPos[1]);
				}
			}

            if (rewardType == 0) {
                if (respawnsLeft == -1 || respawnsLeft > 0) {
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
        repath();
        if (!looping) {
            state = 0;
        }
    }

    private void pauseState() {
		super.pause(120L);

        if (frame >= currentAnim.frameCount - 1) {
            state = 0;
            paused = true;
		}
	}

	private boolean isNear(Actor other) {
        return !Combat.isBusy() && other.tileX >= tileX - moveStep &&
                other.tileX <= tileX + moveStep &&
                other.tileY >= tileY - moveStep &&
                other.tileY <= tileY + moveStep;
    }


    private boolean tryChase() {
		if (state != 0 || System.currentTimeMillis() - lastThinkTime < 5000L)
			return false;
		
		int roll = Equipment.chooseAction(pixelX, pixelY, World.player.pixelX, World.player.pixelY);
		lastThinkTime = System.currentTimeMillis();
		thinkInterval = 120L;
		setMode(roll);
		int offset;

        if (pixelX < World.player.pixelX) {
			facing = 0;
			offset = 30;
		} else {
			facing = 1;
			offset = -30;
		}

		activeAttack = null;
		skillIndex = (byte) (Math.abs(World.random.nextInt()) & 3);
		if (skillIndex >= skillCount)
			skillIndex = 0;
		skillIndex = 0;
		
		Skill skill = null;
		if (skillIndex != 0)
			skill = Skill.getSkill(skillIndex);
		
		switch (typeId) {
		case 7:
		case 8:
		case 13:
			boolean facingToggle = facing == 1;
			animation = effect;
			activeAttack = new Equipment(pixelX + offset, pixelY - 4, 2, this, World.player, animation, facingToggle, 4, 12, 90, action, skill, false, true, false);
			resetAction((byte) 8);
			break;
		}
		
		frame = 0;
		state = 3;
		return true;
	}

	private boolean canAct() {
		now = System.currentTimeMillis();
		if (now - lastFrameTick >= thinkInterval) {
			lastFrameTick = now;
			frame++;
			return true;
		}
		return false;
	}

	private boolean isWithin(Actor other, int range) {
		if (Combat.isBusy())
			return false;
		
		int dx = Math.abs(tileX - other.tileX);
		int dy = Math.abs(tileY - other.tileY);
		if (dx <= range && dy <= range)
			return true;
		return false;
	}

    // Picks the free neighbouring tile, one step away in each direction, closest to this monster.
    private byte[] findNextStep(byte startX, byte startY) {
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
			if (candidateX >= 0 && candidateX < Map.width << 1 && candidateY >= 0 && candidateY < Map.height << 1
					&& Map.tiles[candidateY >> 1][candidateX >> 1] >= 0
					&& (World.occupants[candidateY][candidateX] == null || (World.occupants[candidateY][candidateX] == this || World.occupants[candidateY][candidateX].blockType == 6))) {
				int diffX = candidateX - tileX;
				int diffY = candidateY - tileY;
				int candidateDistance = diffX * diffX + diffY * diffY;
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
		if (targetX == tileX && targetY == tileY)
			return false;
		
		if (path.isDone()) {
			Vector route = Map.findPath(tileX, tileY, targetX, targetY, true);
			int pathStops = route.size();
			if (pathStops > 0) {
				int fromX = tileX;
				int fromY = tileY;
				int stepIndex = 1;
                while (stepIndex < pathStops) {
                    byte[] nextStop = (byte[]) (byte[]) (byte[]) route.elementAt(stepIndex);
					byte direction = World.stepDirection(fromX, fromY, nextStop[0], nextStop[1]);
					Actor.advance(kind, direction, false, false, path);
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
		if (nowTime - lastSkillTime > cooldown) {
			lastSkillTime = nowTime;
			return true;
		}

		return false;
	}
	
	private void reset() {
		activeAttack = null;
		animation = null;
        skillIds = null;
		resourceKey = null;
        hasNextAction = false;
		hidden = false;
		state = 5;
		super.setActive(false);
	}
}
