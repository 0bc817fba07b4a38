/*
 * Resolves a turn-based duel between the player and an enemy on a Canvas. chooseAction picks an
 * enemy action code from difficulty2 and frameCounter, performEnemyAction applies that code to the
 * player, and performHeroAction applies a hero action code to the enemy. advanceTurn is called per
 * tick with the acting Actor: it fills that actor's weight gauge and steps the attack animation
 * selected by animState, then calls performHeroAction once the animation finishes. Both resolvers
 * write the shared damage field, record displayed amounts in lastHpGain, lastQGain, enemyGain and
 * enemyDamage, and reset animState to 0. They set bossAlive or heroDefeated when a side's HP
 * reaches zero.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

public class GameContext extends Canvas implements Runnable {
	public static Image[] animFrames;

	private Image backImage;
	/**
	 * Player stat block indexed by position. [1] caps player HP and [3] caps player stamina. [4]
	 * and [6] are the attack bases for codes below 8 and for codes 8 and up. [5] and [7] are the
	 * matching defenses against enemy actions. [8] is the per-tick weight gain, and 20% of [14] is
	 * added to every hero attack.
	 */
	public static int[] baseStats;
	/**
	 * Set true only by performEnemyAction, when player.maxHp falls to 0 or below.
	 */
	public boolean bossAlive; // 玩家失败
	/**
	 * Set true only by performHeroAction, when enemy.maxHp falls to 0 or below.
	 */
	public boolean heroDefeated; // 敌人死亡
	public int[] choiceCounts;

	/**
	 * performHeroAction sets index 3 and performEnemyAction sets index 4 to true; neither method
	 * clears them.
	 */
	public boolean[] flags;
	/**
	 * Last action code resolved by either side.
	 */
	private int currentAction;
	/**
	 * Serves as the pseudo-random source: its remainders pick actionVariant, alternate the enemy's
	 * action ranges on difficulty 2, and gate the heal and fallback choices in chooseAction.
	 */
	public static int frameCounter;
	/**
	 * The values 1 and 2 select narrower enemy action ranges and variants; any other value gets
	 * the full range.
	 */
	public static int difficulty2;
	public Actor player;
	public Actor enemy;
	/**
	 * Moves and animates on the hero's behalf during attacks; its posX returns to spawnX and its
	 * frameTimer to 0 after each resolved action.
	 */
	public Actor ally;
	/**
	 * Decremented only while positive by hero code -2; at 0 that code changes nothing.
	 */
	private int hpPotionCount;
	/**
	 * One row per skill code at index code - 1: column 0 is the base stamina cost, column 1 is the
	 * cellLayout row whose column 4 holds the hero's level for that skill.
	 */
	private int[][] actionTable;
	/**
	 * Stamina the hero last restored, from a potion or code 12.
	 */
	private int lastQGain;
	/**
	 * Shared display amount: HP the player lost to an enemy attack, or HP the hero restored by
	 * potion or code 13.
	 */
	private int lastHpGain;
	private int staminaPotionCount;
	/**
	 * Stamina restored by enemy code 12, before capping.
	 */
	private int enemyGain;
	/**
	 * HP removed from the enemy by a hero attack, or HP healed by enemy code 13.
	 */
	private int enemyDamage;
	/**
	 * Column into Actor.skillValueTable for enemy actions, also adding 5 stamina cost per step;
	 * ranges over 0, 0-1, 0-3, 0-4 or 5-9 depending on difficulty2 and player.level.
	 */
	private int actionVariant;
	/**
	 * Selects the advanceTurn animation branch: an action code from -3 to 16 while an action
	 * plays, 0 when idle.
	 */
	private int animState;

	/**
	 * Column 4 of each row is a 1-based skill level, with 0 meaning not learned; rows 4, 5 and 12
	 * feed the passive bonuses dropTick, flashTick2 and bossTick.
	 */
	private int cellLayout[][];
	private int chosenAction;

	/*
	 * 敌人造成的伤害结算
	 */
	private void performEnemyAction(int actionCode)
    {
        // Marks that the enemy has acted.
        flags[4] = true;
        this.currentAction = actionCode;
        // Worked example: difficulty2 2, player.level 12 and frameCounter 7 give 7 % 4 = 3. Any
        // other difficulty with frameCounter 7 gives 7 % 5 + 5 = 7, so skillValueTable rows need
        // at least ten columns.
        if(difficulty2 == 1)
        {
            actionVariant = 0;
        } else
        if(difficulty2 == 2)
        {
            if(player.level < 10)
            {
                actionVariant = frameCounter % 2;
            } else
            if(player.level >= 10 && player.level < 20)
            {
                actionVariant = frameCounter % 4;
            } else
            {
                actionVariant = frameCounter % 5;
            }
        } else
        {
            actionVariant = frameCounter % 5+5;
        }
        switch(actionCode)
        {
        // Basic attack: enemy physDefense plus 20% of physAttack, reduced by baseStats[5] and
        // floored at 0, with no stamina cost. With physDefense 30, physAttack 50 and baseStats[5]
        // 25, damage is 30 + 10 = 40 and the player loses 15.
        case -1: // '\uFFFF'
            damage = enemy.physDefense + (enemy.physAttack * 20) / 100;
            // player.maxHp holds the player's current HP in this class; it may go negative here
            // and is clamped after the switch.
            player.maxHp -= damage - baseStats[5] >= 0 ? damage - baseStats[5] : 0;
            lastHpGain = damage - baseStats[5] >= 0 ? damage - baseStats[5] : 0;
            break;

        case 1: // '\001'
            damage = (enemy.physDefense + (enemy.physAttack * 20) / 100) + Actor.skillValueTable[0][actionVariant];
            player.maxHp -= damage - baseStats[5] >= 0 ? damage - baseStats[5] : 0;
            // Stamina cost grows by 5 per variant step, e.g. actionTable[0][0] + 15 at variant 3.
            enemy.maxStamina -= actionTable[actionCode - 1][0] + actionVariant * 5;
            lastHpGain = damage - baseStats[5] >= 0 ? damage - baseStats[5] : 0;
            break;

        case 2: // '\002'
            // Integer division happens before the doubling: base 40 with table value 150 gives
            // 6000 / 100 = 60, then 120.
            damage = (enemy.physDefense + (enemy.physAttack * 20) / 100) * Actor.skillValueTable[1][actionVariant] / 100 * 2;
            player.maxHp -= damage - baseStats[5] >= 0 ? damage - baseStats[5] : 0;
            enemy.maxStamina -= actionTable[actionCode - 1][0] + actionVariant * 5;
            lastHpGain = damage - baseStats[5] >= 0 ? damage - baseStats[5] : 0;
            break;

        case 3: // '\003'
            damage = (enemy.physDefense + (enemy.physAttack * 20) / 100) + (enemy.magicAttack * Actor.skillValueTable[2][actionVariant]) / 100;
            player.maxHp -= damage - baseStats[5] >= 0 ? damage - baseStats[5] : 0;
            enemy.maxStamina -= actionTable[actionCode - 1][0] + actionVariant * 5;
            lastHpGain = damage - baseStats[5] >= 0 ? damage - baseStats[5] : 0;
            break;

        case 4: // '\004'
            damage = (enemy.physDefense + (enemy.physAttack * 20) / 100) + (enemy.physAttack * Actor.skillValueTable[3][actionVariant]) / 100;
            player.maxHp -= damage - baseStats[5] >= 0 ? damage - baseStats[5] : 0;
            enemy.maxStamina -= actionTable[actionCode - 1][0] + actionVariant * 5;
            lastHpGain = damage - baseStats[5] >= 0 ? damage - baseStats[5] : 0;
            break;

        case 5: // '\005'
            // Scales only with the enemy's missing HP (hp minus current maxHp), not its attack
            // stats, so it deals 0 at full health.
            damage = ((enemy.hp - enemy.maxHp) * Actor.skillValueTable[6][actionVariant]) / 100;
            player.maxHp -= damage - baseStats[5] >= 0 ? damage - baseStats[5] : 0;
            enemy.maxStamina -= actionTable[actionCode - 1][0] + actionVariant * 5;
            lastHpGain = damage - baseStats[5] >= 0 ? damage - baseStats[5] : 0;
            break;

        case 6: // '\006'
            // Adds a percentage of the player's missing HP, baseStats[1] minus player.maxHp,
            // doubled after the division.
            damage = (enemy.physDefense + (enemy.physAttack * 20) / 100) + ((baseStats[1] - player.maxHp) * Actor.skillValueTable[7][actionVariant]) / 100 * 2;
            player.maxHp -= damage - baseStats[5] >= 0 ? damage - baseStats[5] : 0;
            enemy.maxStamina -= actionTable[actionCode - 1][0] + actionVariant * 5;
            lastHpGain = damage - baseStats[5] >= 0 ? damage - baseStats[5] : 0;
            break;

        case 7: // '\007'
            damage = ((enemy.physDefense + (enemy.physAttack * 20) / 100) * Actor.skillValueTable[8][actionVariant]) / 100 * 5;
            player.maxHp -= damage - baseStats[5] >= 0 ? damage - baseStats[5] : 0;
            enemy.maxStamina -= actionTable[actionCode - 1][0] + actionVariant * 5;
            lastHpGain = damage - baseStats[5] >= 0 ? damage - baseStats[5] : 0;
            break;

        case 8: // '\b'
            // Codes 8 and up are the second attack type: the base is enemy speed plus 20% of
            // physAttack, and baseStats[7] is subtracted instead of baseStats[5].
            damage = (enemy.speed + (enemy.physAttack * 20) / 100) + Actor.skillValueTable[9][actionVariant];
            player.maxHp -= damage - baseStats[7] >= 0 ? damage - baseStats[7] : 0;
            enemy.maxStamina -= actionTable[actionCode - 1][0] + actionVariant * 5;
            lastHpGain = damage - baseStats[7] >= 0 ? damage - baseStats[7] : 0;
            break;

        case 9: // '\t'
            damage = (enemy.speed + (enemy.physAttack * 20) / 100) + Actor.skillValueTable[10][actionVariant];
            player.maxHp -= damage - baseStats[7] >= 0 ? damage - baseStats[7] : 0;
            enemy.maxStamina -= actionTable[actionCode - 1][0] + actionVariant * 5;
            lastHpGain = damage - baseStats[7] >= 0 ? damage - baseStats[7] : 0;
            break;

        case 10: // '\n'
            damage = ((enemy.speed + (enemy.physAttack * 20) / 100) * Actor.skillValueTable[11][actionVariant]) / 100 * 2;
            player.maxHp -= damage - baseStats[7] >= 0 ? damage - baseStats[7] : 0;
            enemy.maxStamina -= actionTable[actionCode - 1][0] + actionVariant * 5;
            lastHpGain = damage - baseStats[7] >= 0 ? damage - baseStats[7] : 0;
            break;

        case 11: // '\013'
        // Code 11 and any unlisted code change nothing; chooseAction turns 11 into -1.
        default:
            break;

        case 12: // '\f'
            // Stamina recovery with no cost; enemy.stamina acts as the cap on enemy.maxStamina.
            enemy.maxStamina += Actor.skillValueTable[13][actionVariant];
            if(enemy.maxStamina > enemy.stamina)
            {
                enemy.maxStamina = enemy.stamina;
            }
            enemyGain = Actor.skillValueTable[13][actionVariant];
            break;

        case 13: // '\r'
            // Self-heal capped at enemy.hp and paid for with stamina like the attacks; enemyDamage
            // records the uncapped heal amount.
            enemy.maxHp += Actor.skillValueTable[14][actionVariant];
            enemy.maxStamina -= actionTable[actionCode - 1][0] + actionVariant * 5;
            if(enemy.maxHp > enemy.hp)
            {
                enemy.maxHp = enemy.hp;
            }
            enemyDamage = Actor.skillValueTable[14][actionVariant];
            break;

        case 14: // '\016'
            // Converts all remaining enemy stamina into extra player.carryLimit at the
            // skillValueTable[15] percentage, then empties that stamina.
            player.carryLimit += (enemy.maxStamina * Actor.skillValueTable[15][actionVariant]) / 100;
            enemy.maxStamina = 0;
            break;

        case 15: // '\017'
            damage = (enemy.speed + (enemy.physAttack * 20) / 100) + Actor.skillValueTable[16][actionVariant];
            player.maxHp -= damage - baseStats[7] >= 0 ? damage - baseStats[7] : 0;
            enemy.maxStamina -= actionTable[actionCode - 1][0] + actionVariant * 5;
            lastHpGain = damage - baseStats[7] >= 0 ? damage - baseStats[7] : 0;
            break;

        case 16: // '\020'
            // Same terms as code 15, but the sum is tripled after the table value is added.
            damage = ((enemy.speed + (enemy.physAttack * 20) / 100) + Actor.skillValueTable[16][actionVariant]) * 3;
            player.maxHp -= damage - baseStats[7] >= 0 ? damage - baseStats[7] : 0;
            enemy.maxStamina -= actionTable[actionCode - 1][0] + actionVariant * 5;
            lastHpGain = damage - baseStats[7] >= 0 ? damage - baseStats[7] : 0;
            break;
        }
        // Debug output of the unclamped net damage, using baseStats[5] for codes below 8 and
        // baseStats[7] otherwise.
        if(actionCode < 8)
        {
            System.out.println((new StringBuffer()).append("=enemy=s=").append(actionCode).append("=====").append(damage - baseStats[5]).toString());
        } else
        {
            System.out.println((new StringBuffer()).append("=enemy=m=").append(actionCode).append("=====").append(damage - baseStats[7]).toString());
        }
        animState = 0;
        // Clamps HP at 0, calls setWeaponIndex(4) on the player and raises bossAlive.
        if(player.maxHp <= 0)
        {
            player.maxHp = 0;
            player.setWeaponIndex(4);
            bossAlive = true;
        }
    }
	/*
	 * 推进游戏进程，显示动画逻辑
	 */
	public void advanceTurn(Actor actor) {
        // Passive bonus from cellLayout row 4: level n adds skillValueTable[4][n - 1] to each
        // call's weight gain, and level 0 adds nothing.
        if(cellLayout[4][4] > 0)
        {
            dropTick = Actor.skillValueTable[4][cellLayout[4][4] - 1];
        } else
        {
            dropTick = 0;
        }
        // The gauge fills only while neither the actor nor the enemy is silenced; with
        // baseStats[8] 3 and dropTick 2 it gains 5 per call.
        if(actor.silenced|| enemy.silenced);
        else
        {
            actor.weight += baseStats[8] + dropTick;
        }
        // weight is capped at carryLimit. Reaching the cap sets actor.silenced, which stops
        // further filling, unless the enemy is already silenced.
        if(actor.weight > actor.carryLimit)
        {
            actor.weight = actor.carryLimit;
            if(!enemy.silenced)
            {
                actor.silenced = true;
            }
        }
        // A frozen actor's gauge is emptied on every call, after the cap check.
        if(actor.frozen)
        {
            actor.weight = 0;
        }
        switch(animState)
        {
        // Potion codes -3 and -2 and codes 11 to 13 wait at the ally animation's last frame.
        // frameTimer counts calls spent there, and on the fourth the turn flags clear and the
        // action resolves.
        case -3: 
            if(ally.avatar.playing == ally.avatar.getFrameCount() - 1)
            {
                ally.frameTimer++;
            }
            if(ally.frameTimer == 4)
            {
                ally.frameTimer = 0;
                enemy.stunned = false;
                actor.silenced = false;
                actor.frozen = false;
                ally.posX = ally.spawnX;
                ally.setWeaponIndex(0);
                // performHeroAction receives animState before it is reset, and also sets animState
                // to 0 itself.
                performHeroAction(animState);
                animState = 0;
            }
            break;

        case -2: // '\uFFFE'
            if(ally.avatar.playing == ally.avatar.getFrameCount() - 1)
            {
                ally.frameTimer++;
            }
            if(ally.frameTimer == 4)
            {
                ally.frameTimer = 0;
                enemy.stunned = false;
                actor.silenced = false;
                actor.frozen = false;
                ally.posX = ally.spawnX;
                ally.setWeaponIndex(0);
                performHeroAction(animState);
                animState = 0;
            }
            break;

        case -1: // '\uFFFF'
            // Basic attack: the actor steps 6 px per call until it is within 32 px of the enemy,
            // then plays its own attack at index 5.
            if(actor.posX <= enemy.posX - 32)
            {
                actor.posX += 6;
            } else {
                ally.posX = enemy.posX;
                actor.setWeaponIndex(5);
                if(actor.avatar.playing == 1)
                {
                    ally.setWeaponIndex(18);
                    // The stunned check makes the enemy's hit reaction start only once per attack.
                    if(!enemy.stunned)
                    {
                        enemy.stunned = true;
                        enemy.setWeaponIndex(3);
                    }
                }
                // This branch resolves on the actor's last frame, not the ally's; animState
                // returns to 0 through performHeroAction.
                if(actor.avatar.playing == actor.avatar.getFrameCount() - 1)
                {
                    actor.posX = actor.spawnX;
                    actor.setWeaponIndex(0);
                    enemy.stunned = false;
                    actor.silenced = false;
                    actor.frozen = false;
                    ally.posX = ally.spawnX;
                    ally.setWeaponIndex(0);
                    enemy.setWeaponIndex(0);
                    performHeroAction(animState);
                }
            }
            break;

        case 0:
            break;

        case 7: // '\007'
            // Code 7 leaves the ally in place. The enemy's index 3 is reapplied on every call
            // while it is not stunned, and resolution waits for the ally's last frame.
            if(actor.avatar.playing == actor.avatar.getFrameCount() - 2)
            {
                actor.setWeaponIndex(0);
            }
            if(!enemy.stunned)
            {
                enemy.setWeaponIndex(3);
            }
            if(ally.avatar.playing == ally.avatar.getFrameCount() - 1)
            {
                enemy.stunned = false;
                actor.silenced = false;
                actor.frozen = false;
                ally.posX = ally.spawnX;
                ally.setWeaponIndex(0);
                enemy.setWeaponIndex(0);
                performHeroAction(animState);
                animState = 0;
            }
            break;

        case 11: // '\013'
        case 12: // '\f'
        case 13: // '\r'
            if(ally.avatar.playing == ally.avatar.getFrameCount() - 1)
            {
                ally.frameTimer++;
            }
            if(ally.frameTimer == 4)
            {
                ally.frameTimer = 0;
                enemy.stunned = false;
                actor.silenced = false;
                actor.frozen = false;
                ally.posX = ally.spawnX;
                ally.setWeaponIndex(0);
                performHeroAction(animState);
                animState = 0;
            }
            break;

        case 1:
        case 2:
        case 3:
        case 4:
        case 5:
        case 6:
        case 8:
        case 9:
        case 10:
        case 14:
        case 15:
        case 16:
            // For these codes the ally advances 6 px per call toward the enemy, switching to the
            // index equal to the code once the actor reaches frame 1.
            ally.posX += 6;
            if(actor.avatar.playing == 1)
            {
                ally.setWeaponIndex(animState);
            }
            if(actor.avatar.playing == actor.avatar.getFrameCount() - 2)
            {
                actor.setWeaponIndex(0);
            }
            // On contact the ally snaps to enemy.posX and switches to index 17 for code 14, or 18
            // otherwise; the action resolves at the ally's last frame.
            if(ally.posX >= enemy.posX)
            {
                if(!enemy.stunned)
                {
                    enemy.stunned = true;
                    enemy.setWeaponIndex(3);
                }
                ally.posX = enemy.posX;
                switch(animState)
                {
                case 14: // '\016'
					ally.setWeaponIndex(17);
					break;
                default:
                    ally.setWeaponIndex(18);
                	break;
                }
                if(ally.avatar.playing == ally.avatar.getFrameCount() - 1)
                {
                    enemy.stunned = false;
                    actor.silenced = false;
                    actor.frozen = false;
                    ally.posX = ally.spawnX;
                    ally.setWeaponIndex(0);
                    enemy.setWeaponIndex(0);
                    performHeroAction(animState);
                    animState = 0;
                }
            }
            break;

        // Idle state 0 and any unlisted code do nothing on a tick.
        default:
            break;
        }
    }
    /*
	 *决定敌人采取的动作（get enemy action code）
	 */
	private int chooseAction()
    {
        // Difficulty 1 draws from codes 1 to 4. Difficulty 2 alternates between that range and 7
        // to 12 by frameCounter parity. Any other difficulty draws from 1 to 16.
        if(difficulty2 == 1)
        {
            chosenAction = RenderUtil.randomInt(1, 4);
        } else
        if(difficulty2 == 2)
        {
            if(frameCounter % 2 == 0)
            {
                chosenAction = RenderUtil.randomInt(1, 4);
            } else
            {
                chosenAction = RenderUtil.randomInt(7, 12);
            }
        } else
        {
            chosenAction = RenderUtil.randomInt(1, 16);
        }
        // Code 11 has no enemy effect, so it becomes the basic attack -1.
        if(chosenAction == 11)
        {
            chosenAction = -1;
        }
        // Low-HP heal: with enemy.hp 200 and maxHp 15, 15 < 20, so when frameCounter is divisible
        // by 4 the choice becomes 13. The readiness check below still applies to it.
        if(enemy.maxHp < enemy.hp / 10 && frameCounter % 4 == 0)
        {
            chosenAction = 13;
        }
        // An unready skill falls back to the basic attack, or to stamina recovery 12 when
        // frameCounter is a multiple of 5; the 12 is returned without a readiness check.
        if(chosenAction != -1 && !isSkillReady(chosenAction))
        {
            if(frameCounter % 5 != 0)
            {
                chosenAction = -1;
            } else
            {
                chosenAction = 12;
            }
        }
        // The choice is also kept in chosenAction.
        return chosenAction;
    }
	/*
	 * 处理发动的技能与造成的伤害
	 * @param int action
	 */
	private void performHeroAction(int action) {
		// Marks that the hero has acted, mirroring flags[4] for the enemy.
		flags[3] = true;
		currentAction = action;
		// Passive bonuses: the level in cellLayout row 5 adds to the first attack type's base, and
		// row 12 adds to the second; level 0 gives 0.
		if (cellLayout[5][4] > 0) {
			flashTick2 = Actor.skillValueTable[5][cellLayout[5][4] - 1];
		} else {
			flashTick2 = 0;
		}
		if (cellLayout[12][4] > 0) {
			bossTick = Actor.skillValueTable[12][cellLayout[12][4] - 1];
		} else {
			bossTick = 0;
		}
		switch (action) {
		case -3: // 使用恢复体力的道具
			// With no potions left, this code consumes nothing and changes no stat.
			if (staminaPotionCount > 0) {
				staminaPotionCount--;
				player.maxStamina += Actor.itemEffectTable[4][2][0];
				lastQGain = Actor.itemEffectTable[4][2][0];
				if (player.maxStamina > baseStats[3]) {
					player.maxStamina = baseStats[3];
				}
				// Every inventory row of kind 2 with a positive count is decremented, not just the
				// first; the result of updateInventory(4, ...) then replaces Actor.inventory.
				for (int i = 0; i < Actor.inventory.length; i++) {
					if (Actor.inventory[i][0] == 2 && Actor.inventory[i][1] > 0) {
						Actor.inventory[i][1]--;
					}
				}
				Actor.inventory = updateInventory(4, Actor.inventory);
			}
			break;

		case -2: // 使用恢复生命的道具
			if (hpPotionCount > 0) {
				hpPotionCount--;
				player.maxHp += Actor.itemEffectTable[4][1][0];
				lastHpGain = Actor.itemEffectTable[4][1][0];
				if (player.maxHp > baseStats[1]) {
					player.maxHp = baseStats[1];
				}
				for (int i = 0; i < Actor.inventory.length; i++) {
					// Same bookkeeping as code -3, for rows of kind 1.
					if (Actor.inventory[i][0] == 1 && Actor.inventory[i][1] > 0) {
						Actor.inventory[i][1]--;
					}
				}
				Actor.inventory = updateInventory(4, Actor.inventory);
			}
			break;

		case -1: // '\uFFFF'
			// Basic attack: baseStats[4] + flashTick2 + 20% of baseStats[14], minus
			// enemy.magicDefense, floored at 0. With 50, 0 and 40 against defense 20, damage is 50
			// + 8 = 58 and the enemy loses 38.
			damage = baseStats[4] + flashTick2 + (baseStats[14] * 20) / 100;
			enemy.maxHp -= (damage - enemy.magicDefense) >= 0 ? (damage - enemy.magicDefense) : 0;
			enemyDamage = (damage - enemy.magicDefense) >= 0 ? (damage - enemy.magicDefense) : 0;
			break;

		case 1: // '\001'
			// Skill level lookup: actionTable[action - 1][1] names the cellLayout row, and that
			// row's column 4 minus 1 indexes skillValueTable. The skill must be at level 1 or
			// more, or the index becomes -1.
			damage = (((baseStats[4] + flashTick2) + (baseStats[14] * 20) / 100) + Actor.skillValueTable[0][cellLayout[actionTable[action - 1][1]][4] - 1]);
			enemy.maxHp -= (damage - enemy.magicDefense) >= 0 ? (damage - enemy.magicDefense) : 0;
			// Stamina cost is the actionTable base plus 5 per level above 1, e.g.
			// actionTable[0][0] + 10 for skill 1 at level 3.
			player.maxStamina -= actionTable[action - 1][0] + ((cellLayout[actionTable[action - 1][1]][4] - 1) * 5);
			enemyDamage = (damage - enemy.magicDefense) >= 0 ? (damage - enemy.magicDefense) : 0;
			break;

		case 2: // '\002'
			damage = (((baseStats[4] + flashTick2) + (baseStats[14] * 20) / 100) * Actor.skillValueTable[1][cellLayout[actionTable[action - 1][1]][4] - 1])
					/ 100 * 2;
			enemy.maxHp -= (damage - enemy.magicDefense) >= 0 ? (damage - enemy.magicDefense) : 0;
			player.maxStamina -= actionTable[action - 1][0] + ((cellLayout[actionTable[action - 1][1]][4] - 1) * 5);
			enemyDamage = (damage - enemy.magicDefense) >= 0 ? (damage - enemy.magicDefense) : 0;
			break;

		case 3: // '\003'
			damage = ((baseStats[4] + flashTick2) + (baseStats[14] * 20) / 100)
					+ (baseStats[8] * Actor.skillValueTable[2][cellLayout[actionTable[action - 1][1]][4] - 1]) / 100;
			enemy.maxHp -= (damage - enemy.magicDefense) >= 0 ? (damage - enemy.magicDefense) : 0;
			player.maxStamina -= actionTable[action - 1][0] + ((cellLayout[actionTable[action - 1][1]][4] - 1) * 5);
			enemyDamage = (damage - enemy.magicDefense) >= 0 ? (damage - enemy.magicDefense) : 0;
			break;

		case 4: // '\004'
			damage = ((baseStats[4] + flashTick2) + (baseStats[14] * 20) / 100)
					+ (baseStats[14] * Actor.skillValueTable[3][cellLayout[actionTable[action - 1][1]][4] - 1]) / 100;
			enemy.maxHp -= (damage - enemy.magicDefense) >= 0 ? (damage - enemy.magicDefense) : 0;
			player.maxStamina -= actionTable[action - 1][0] + ((cellLayout[actionTable[action - 1][1]][4] - 1) * 5);
			enemyDamage = (damage - enemy.magicDefense) >= 0 ? (damage - enemy.magicDefense) : 0;
			break;

		case 5: // '\005'
			// Hero code 5 scales only with the player's missing HP, while enemy code 5 uses the
			// enemy's; no attack base is added.
			damage = ((baseStats[1] - player.maxHp) * Actor.skillValueTable[6][cellLayout[actionTable[action - 1][1]][4] - 1]) / 100;
			enemy.maxHp -= (damage - enemy.magicDefense) >= 0 ? (damage - enemy.magicDefense) : 0;
			player.maxStamina -= actionTable[action - 1][0] + ((cellLayout[actionTable[action - 1][1]][4] - 1) * 5);
			enemyDamage = (damage - enemy.magicDefense) >= 0 ? (damage - enemy.magicDefense) : 0;
			break;

		case 6: // '\006'
			damage = ((baseStats[4] + flashTick2) + (baseStats[14] * 20) / 100)
					+ (((enemy.hp - enemy.maxHp) * Actor.skillValueTable[7][cellLayout[actionTable[action - 1][1]][4] - 1]) / 100) * 2;
			enemy.maxHp -= (damage - enemy.magicDefense) >= 0 ? (damage - enemy.magicDefense) : 0;
			player.maxStamina -= actionTable[action - 1][0] + ((cellLayout[actionTable[action - 1][1]][4] - 1) * 5);
			enemyDamage = (damage - enemy.magicDefense) >= 0 ? (damage - enemy.magicDefense) : 0;
			break;

		case 7: // '\007'
			damage = (((baseStats[4] + flashTick2) + (baseStats[14] * 20) / 100) * Actor.skillValueTable[8][cellLayout[actionTable[action - 1][1]][4] - 1])
					/ 100 * 5;
			enemy.maxHp -= (damage - enemy.magicDefense) >= 0 ? (damage - enemy.magicDefense) : 0;
			player.maxStamina -= actionTable[action - 1][0] + ((cellLayout[actionTable[action - 1][1]][4] - 1) * 5);
			enemyDamage = (damage - enemy.magicDefense) >= 0 ? (damage - enemy.magicDefense) : 0;
			break;

		case 8: // '\b'
			// Second attack type: baseStats[6] + bossTick + 20% of baseStats[14] plus the table
			// value, reduced by enemy.demand instead of magicDefense. With 30, 5 and 40 this gives
			// 30 + 5 + 8 = 43 before the table value.
			damage = (baseStats[6] + bossTick) + (baseStats[14] * 20) / 100 + Actor.skillValueTable[9][cellLayout[actionTable[action - 1][1]][4] - 1];
			enemy.maxHp -= (damage - enemy.demand) >= 0 ? (damage - enemy.demand) : 0;
			player.maxStamina -= actionTable[action - 1][0] + ((cellLayout[actionTable[action - 1][1]][4] - 1) * 5);
			enemyDamage = (damage - enemy.demand) >= 0 ? (damage - enemy.demand) : 0;
			break;

		case 9: // '\t'
			damage = (baseStats[6] + bossTick) + (baseStats[14] * 20) / 100 + Actor.skillValueTable[10][cellLayout[actionTable[action - 1][1]][4] - 1];
			enemy.maxHp -= (damage - enemy.demand) >= 0 ? (damage - enemy.demand) : 0;
			player.maxStamina -= actionTable[action - 1][0] + ((cellLayout[actionTable[action - 1][1]][4] - 1) * 5);
			enemyDamage = (damage - enemy.demand) >= 0 ? (damage - enemy.demand) : 0;
			break;

		case 10: // '\n'
			damage = (((baseStats[6] + bossTick) + (baseStats[14] * 20) / 100) * Actor.skillValueTable[11][cellLayout[actionTable[action - 1][1]][4] - 1]) / 100 * 2;
			enemy.maxHp -= (damage - enemy.demand) >= 0 ? (damage - enemy.demand) : 0;
			player.maxStamina -= actionTable[action - 1][0] + ((cellLayout[actionTable[action - 1][1]][4] - 1) * 5);
			enemyDamage = (damage - enemy.demand) >= 0 ? (damage - enemy.demand) : 0;
			break;

		case 12: // '\f'
			// Stamina recovery costs nothing and is capped at baseStats[3]; lastQGain records the
			// full table amount even when the cap cuts it.
			player.maxStamina += Actor.skillValueTable[13][cellLayout[actionTable[action - 1][1]][4] - 1];
			if (player.maxStamina > baseStats[3]) {
				player.maxStamina = baseStats[3];
			}
			lastQGain = Actor.skillValueTable[13][cellLayout[actionTable[action - 1][1]][4] - 1];
			break;

		case 13: // '\r'
			// Heal capped at baseStats[1]; the stamina cost is charged after healing.
			player.maxHp += Actor.skillValueTable[14][cellLayout[actionTable[action - 1][1]][4] - 1];
			if (player.maxHp > baseStats[1]) {
				player.maxHp = baseStats[1];
			}
			player.maxStamina -= actionTable[action - 1][0] + ((cellLayout[actionTable[action - 1][1]][4] - 1) * 5);
			lastHpGain = Actor.skillValueTable[14][cellLayout[actionTable[action - 1][1]][4] - 1];
			break;

		case 14: // '\016'
			// Converts all current player stamina into enemy.carryLimit at the skillValueTable[15]
			// percentage, then empties player stamina.
			enemy.carryLimit += (player.maxStamina * Actor.skillValueTable[15][cellLayout[actionTable[action - 1][1]][4] - 1]) / 100;
			player.maxStamina = 0;
			break;

		case 15: // '\017'
			damage = (baseStats[6] + bossTick) + (baseStats[14] * 20) / 100 + Actor.skillValueTable[16][cellLayout[actionTable[action - 1][1]][4] - 1];
			enemy.maxHp -= (damage - enemy.demand) >= 0 ? (damage - enemy.demand) : 0;
			player.maxStamina -= actionTable[action - 1][0] + ((cellLayout[actionTable[action - 1][1]][4] - 1) * 5);
			enemyDamage = (damage - enemy.demand) >= 0 ? (damage - enemy.demand) : 0;
			break;

		case 16: // '\020'
			damage = ((baseStats[6] + bossTick) + (baseStats[14] * 20) / 100 + Actor.skillValueTable[16][cellLayout[actionTable[action - 1][1]][4] - 1]) * 3;
			enemy.maxHp -= (damage - enemy.demand) >= 0 ? (damage - enemy.demand) : 0;
			player.maxStamina -= actionTable[action - 1][0] + ((cellLayout[actionTable[action - 1][1]][4] - 1) * 5);
			enemyDamage = (damage - enemy.demand) >= 0 ? (damage - enemy.demand) : 0;
			break;
		}
		// Code 11 matches no case and leaves the enemy untouched, but it is still flagged and
		// logged.
		if (action < 8) {
			System.out.println("=role=s=" + action + "=====" + (damage - enemy.magicDefense));
		} else {
			System.out.println("=role=m=" + action + "=====" + (damage - enemy.demand));
		}
		animState = 0;

		// Clamps the enemy's HP at 0, calls setWeaponIndex(4) on the enemy and raises
		// heroDefeated.
		if (enemy.maxHp <= 0) {
			enemy.maxHp = 0;
			enemy.setWeaponIndex(4);
			heroDefeated = true;
		}
	}
	/**
	 * Level bonus from cellLayout row 5, refreshed at the start of each hero action.
	 */
	private int flashTick2;
	/**
	 * Level bonus from cellLayout row 12, used by the hero's second attack type.
	 */
	private int bossTick;
	/**
	 * Level bonus from cellLayout row 4, refreshed on each advanceTurn call.
	 */
	private int dropTick;
	/**
	 * Raw damage before defense, shared by both resolvers and their log lines; cases that do not
	 * compute it leave the previous value.
	 */
	private int damage;

}
