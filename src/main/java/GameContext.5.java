/*
 * Runs a side-view turn-based battle on a 240x320 canvas. dispatchState2 routes each tick by
 * gameState: 11 goes to updateBattle, 25 to the reward screen handler and 51 to the pause handler,
 * and paintScene draws the matching frame. In advanceActor the enemy's weight fills toward
 * carryLimit; a full gauge makes the actor silenced and plays a move through the shared effect
 * actors guard and ally, and performEnemyAction then settles it. Static key flags are set
 * elsewhere, and each handler calls clearKeys before acting on them. heroDefeated leads to
 * settleReward and screen 25, and bossAlive leads back to scene 7.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// 游戏画布 — 持有资源、角色与战斗逻辑
public class GameContext extends Canvas implements Runnable {

    /**
     * Input flags read once per tick. actionPressed and keyOk confirm, keyBack goes back, and
     * isDirty and downKeyDown move the card cursor. dirty starts the basic action (animState -1),
     * isMoving uses the hpBonusId item (-2) and isDead uses the bombCount item (-3).
     */
    private static boolean   actionPressed;
    private static boolean   keyBack;
    private static boolean   keyOk;
    private static boolean   isDirty;
    private static boolean   downKeyDown;
    private static boolean   dirty;
    private static boolean   isMoving;
    private static boolean   isDead;

    /**
     * flags[1] marks a cell item drop and flags[5] a stat-pair drop from settleReward; resetBattle
     * clears both. flags[3] and flags[4] each show one set of floating numbers and turn themselves
     * off after six painted frames.
     */
    public boolean[]  flags;

    /**
     * Drop states for settleReward. Entries 0 to 6 (and 7 when difficulty2 is 3) holding 1 are
     * drop candidates, and a dropped one becomes 2. cellIndices collects the candidate positions,
     * and bounds[5] holds their count.
     */
    private int[]     cellTypes;
    private int[]     cellIndices;
    private Image     backImage2;
    private Image     bgImage2;
    private Image     backImage3;
    /**
     * frameImages[0] is a card sprite sheet laid out ten cards per row; frameImages[1] is drawn
     * over every visible card except the selected one.
     */
    private Image[]   frameImages;
    private Image[]   hudImages;
    private Image     arrowImage;
    private Image     background;
    private Image     backImage;
    private Image     buttonImage;
    private Image     bgImage;
    private Image[]   effectImages;
    public static Image[] animFrames;
    /**
     * baseStats[8] is copied back into player.carryLimit whenever a battle ends.
     */
    public static int[]   baseStats;
    private int       emptySlot;
    public int        lastAction;
    public int        difficulty;


    public int currentTime;
    public int currentScore;
    public int currentArea;
    public int           loadProgress;
    public int[]         choiceCounts;
    public static int     fontHeight;
    public int           gameState;
    private int entityCount;
    public PlayerCharacter player;
    public PlayerCharacter enemy;
    public PlayerCharacter ally;
    public PlayerCharacter guard;
    public PlayerCharacter[] actors;
    /**
     * hpBonusId and bombCount are item counts drawn on the HUD, and each must be above 0 for its
     * item action to start.
     */
    private int hpBonusId;
    private int bombCount;
    private int lastHpGain;
    /**
     * Amounts shown as floating numbers in paintScene, picked by currentAction.
     */
    private int enemyDamage;
    private int lastQGain;
    private int enemyGain;
    private int currentAction;     // 当前行动
    public static int difficulty2;
    private int currentAction2;     // 当前行动
    private int saveSlot;
    /**
     * cardOrder maps each list position to a 1-based card id, and cardSkillIds and cardFrames are
     * indexed by that id minus 1. saveSlot is the selected position and scrollOffset is the first
     * of at most four visible positions.
     */
    private int[]     cardFrames;
    private int[]     cardSkillIds;
    private int[]     cardOrder;
    private int       cardCount;
    private int       scrollOffset;
    private boolean   inMenu;
    /**
     * The move the player committed to in updateBattle: a card's skill id, or -1, -2 or -3 for the
     * basic action and the two items.
     */
    private int animState;
    public boolean heroDefeated;
    public boolean bossAlive;
    public boolean introPeak;
    /**
     * Keeps the pause sub-scene from opening twice; resumeFromPause clears it.
     */
    private boolean   pauseShown;
    /**
     * actionTable[skillId - 1][0] is a skill's base stamina cost, and [1] is a row of cellLayout
     * whose column 4 adds 5 to the cost for each level above 1.
     */
    private int[][]   actionTable;
    private int   cardWidth;
    private int   cardHeight;
    private int   scrollDirection;
    public int   elapsed;
    public int   gridY;
    /**
     * Random value from 0 to 999 drawn in settleReward and reused by paintScene to name the same
     * drops.
     */
    private int   lastTick;
    private int expGain;
    private int goldGain;
    /**
     * Set when settleReward sees freePoints exceed expNeeded, and shows the level-up lines on the
     * reward screen.
     */
    private boolean   busy;
    /**
     * Cost of the highlighted skill, refreshed by canUseSkill and shown under the cards.
     */
    private int   requiredCost;
    /**
     * Curtain offset; it rises by 5 until it reaches at least 72, then falls by 8 until it drops
     * below 0.
     */
    private int   airTime;
    private int curtainY;
    /**
     * Rise in pixels of the floating numbers; flags[3] and flags[4] share it.
     */
    private int   floatTick;
    private int[][]   cellLayout;
    private int[]     bounds;
    private boolean   canSell;
    public int cameraX2;
    public int cameraY;

    

    // 角色战斗推进（行动条蓄满后释放技能）
    public void advanceActor(PlayerCharacter le) {
        // Only actors in state 1 take part. The gauge grows by magicAttack each tick unless this
        // actor or the player is already silenced, so only one side acts at a time. Example:
        // carryLimit 100, weight 95 and magicAttack 10 give 105, which is clamped to 100, and the
        // turn starts if the battle has no result. A gauge landing exactly on carryLimit waits one
        // more tick.
        if (le.state == 1) {
            if (!le.silenced && !player.silenced) {
                le.weight += le.magicAttack;
            }
            if (le.weight > le.carryLimit) {
                le.weight = le.carryLimit;
                if (!player.silenced && !heroDefeated && !bossAlive) {
                    le.silenced = true;
                    le.frozen = true;
                    guard.setImage(1);
                }
            }
            // frozen marks a turn that still needs its setup. It is cleared in the same tick so
            // this block runs once per turn, while silenced stays set until the move settles.
            if (le.frozen) {

                le.setImage(0);
                le.weight = 0;
                le.frozen = false;

                guard.setImage(0);

                // 根据行动类型选择动画
                currentAction2 = chooseAction();
                // -1 is the walk-up strike, and 7 puts the effect on the player at once. 11 to 13
                // play the effect over the actor itself, 4 to 6 use actor image 2, and the rest
                // use image 6; for those the effect launches later from the casting frame.
                if (currentAction2 == -1) {
                guard.setImage(0);
                le.setImage(1);
                } else if(currentAction2 == 7){
                guard.posX = player.posX;
                guard.setImage(currentAction2);
                } else if (currentAction2 == 11 || currentAction2 == 12 || currentAction2 == 13) {
                    le.setImage(0);
                    guard.posX = le.posX;
                    guard.setImage(currentAction2);
                } else if (currentAction2 == 4 || currentAction2 == 5 || currentAction2 == 6) {
                le.setImage(2);
                } else {
                guard.setImage(0);
                le.setImage(6);
                }

            }

            if (le.silenced) { // 播放当前行动的动画，结束后结算
                switch (currentAction2) {
                    case -1:
                        // For the strike the actor walks 6 px left per tick until it is within 32
                        // px of the player. Example: spawnX 200 against a player at 40 takes 22
                        // ticks to drop below 72.
                        if (le.posX < player.posX + 32) {
                            guard.posX = player.posX;
                            le.setImage(5);
                            // Frame 1 of the strike shows hit effect 18 and puts the player in the
                            // hurt pose once.
                            if (le.avatar.frameIndex == 1) {
                                guard.setImage(18);
                                if (!player.stunned) {
                                    player.stunned = true;
                                    player.setImage(3);
                                }
                            }
                            // On the strike's last frame all three actors return to spawn and idle
                            // before performEnemyAction settles the move. Only this case resets
                            // currentAction2 to 0.
                            if (le.avatar.frameIndex == le.avatar.getFrameCount() - 1) {
                                    le.posX = le.spawnX;
                                    le.setImage(0);

                                player.stunned = false;
                                le.silenced = false;
                                le.frozen = false;
                                guard.posX = guard.spawnX;
                                guard.setImage(0);
                                player.setImage(0);
                                performEnemyAction(currentAction2);
                                currentAction2 = 0;
                            }
                        }
                        else {
                            le.posX -= 6; // 向目标移动
                        }
                        break;
                    case 1: case 2: case 3: case 4: case 5: case 6:case 8: case 9: case 10: case 15: case 16:
                        // The effect actor travels 6 px left per tick from its spawn, and the
                        // caster's frame 1 switches it to the move's own image.
                        guard.posX -= 6; // 特效向玩家移动
                        if (le.avatar.frameIndex == 1) // 攻击动画的第1帧触发特效
                            guard.setImage(currentAction2);

                        if (le.avatar.frameIndex == le.avatar.getFrameCount() - 2) { // 倒数第2帧
                            le.setImage(0);
                        }

                        // When the effect reaches the player it is pinned there as hit effect 18,
                        // and the move settles on that effect's last frame.
                        if (guard.posX <= player.posX) {
                            if (!player.stunned) {
                                player.stunned = true;
                                player.setImage(3);
                            }
                            guard.posX = player.posX; // 停止
                            guard.setImage(18);

                            if (guard.avatar.frameIndex == guard.avatar.getFrameCount() - 1) {
                                player.stunned = false;
                                le.silenced = false;
                                le.frozen = false;
                                guard.posX = guard.spawnX;
                                guard.setImage(0);
                                player.setImage(0);
                                performEnemyAction(currentAction2);
                            }
                        }
                        break;
                    case 7:
                        // Setup already placed the effect on the player, so this case only waits
                        // for its last frame.
                        if (le.avatar.frameIndex == le.avatar.getFrameCount() - 2) { // 倒数第2帧
                            le.setImage(0);
                        }

                        if (!player.stunned) {
                            player.setImage(3);
                        }

                        if (guard.avatar.frameIndex == guard.avatar.getFrameCount() - 1) { // 最后一帧
                                player.stunned = false;
                                le.silenced = false;
                                le.frozen = false;
                                guard.posX = guard.spawnX;
                                guard.setImage(0);
                                player.setImage(0);
                                performEnemyAction(currentAction2);
                        }
                        break;
                    case 11: case 12: case 13: // 特效播放4遍后结算
                        // frameTimer goes up on each tick the effect sits on its last frame, and
                        // the move settles when it reaches 4. It is reset so the next such move
                        // starts from 0.
                        if (guard.avatar.frameIndex == guard.avatar.getFrameCount() - 1) {
                            guard.frameTimer++;
                        }
                        if (guard.frameTimer == 4) {
                            guard.frameTimer = 0;
                            player.stunned = false;
                            le.silenced = false;
                            le.frozen = false;
                            guard.posX = guard.spawnX;
                            guard.setImage(0);
                            performEnemyAction(currentAction2);
                        }
                        break;
                    case 14:
                    // Same travel as the projectile case, but the hit shows effect image 17.
                    guard.posX -= 6; // 特效向玩家移动
                    if (le.avatar.frameIndex == 1)
                        guard.setImage(currentAction2);
                    if (le.avatar.frameIndex == le.avatar.getFrameCount() - 2) { // 倒数第2帧
                        le.setImage(0);
                    }
                    if (guard.posX <= player.posX) {
                    guard.posX = player.posX; // 停止
                    guard.setImage(17);
                    if (!player.stunned) {
                        player.stunned = true;
                        player.setImage(3);
                    }
                    if (guard.avatar.frameIndex == guard.avatar.getFrameCount() - 1) {
                        player.stunned = false;
                        le.silenced = false;
                        le.frozen = false;
                        guard.posX = guard.spawnX;
                        guard.setImage(0);
                        player.setImage(0);
                        performEnemyAction(currentAction2);
                    }
                    }
                    break;

                }
            }
        }
    }
    // 战斗主循环
    public void updateBattle() {
        // 开场黑幕动画
        if (!inMenu) {
            // Each tick runs the curtain, then the actors, animations and input. The curtain
            // counts 0, 5 ... 75, sets introPeak, then 75, 67 ... 3, -5, after which inMenu turns
            // on and fighting starts. Input below is read even during the curtain.
            if (!introPeak) {
                if (airTime < 72) {
                    airTime += 5;
                } else {
                    introPeak = true;
                }
            } else {
                if (airTime > 0) {
                    airTime -= 8;
                } else {
                    inMenu = true;
                }
            }
        } else if (inMenu && !heroDefeated && !bossAlive) {
            // 主循环：角色行动
            advancePlayer(player);
            // Actors only advance while the battle has no result.
            advanceActor(enemy);
        }

        // 角色动画更新
        for (int i = 0; i < entityCount; i++) {
            // Every one of the first entityCount entries of actors is read here, so each must be
            // set.
            if (actors[i].active) actors[i].update();
        }

        if (cardCount > 0) {
            // 向上导航
            if (isDirty) {
                // Moving up clamps at 0 and scrolls the window so the selection stays visible.
                // canUseSkill is called only to refresh requiredCost for the display.
                clearKeys();
                saveSlot--;
                if (saveSlot < 0) saveSlot = 0;
                if (saveSlot < scrollOffset) scrollOffset = saveSlot;
                scrollDirection = 1;
                canUseSkill(cardSkillIds[cardOrder[saveSlot] - 1]);
            }
            // 向下导航
            if (downKeyDown) {
                clearKeys();
                // Moving down clamps at the last card and keeps a four-card window. With
                // scrollOffset 0, moving to saveSlot 4 gives 0 <= 0, so scrollOffset becomes 1 and
                // cards 1 to 4 show.
                saveSlot++;
                if (saveSlot >= cardCount) saveSlot = cardCount - 1;
                if (scrollOffset <= saveSlot - 4) scrollOffset = saveSlot - 4 + 1;
                scrollDirection = 0;
                canUseSkill(cardSkillIds[cardOrder[saveSlot] - 1]);
            }
        }

        // 选择技能
        if (actionPressed || keyOk) {
            clearKeys();
            // Once a result is up, confirm leaves the battle. heroDefeated restores carryLimit and
            // grants rewards on screen 25. bossAlive saves and returns to scene 7, setting
            // currentTime and currentScore for areas 2, 8 and 10.
            if (heroDefeated) {
                player.carryLimit = baseStats[8];
                settleReward();
                setSubScene(25);
            } else if (bossAlive) {
                player.carryLimit = baseStats[8];
                packState();
                enterScene(7);
                if (currentArea == 2) { currentTime = 8; currentScore = 9; }
                else if (currentArea == 8) { currentTime = 22; currentScore = 8; }
                else if (currentArea == 10) { currentTime = 10; currentScore = 6; }
                lastAction = 1;
            } else if (cardCount > 0 && player.silenced && !player.frozen) {
                // The player may choose only while silenced and not frozen. Setting frozen then
                // blocks a second choice until the action ends.
                boolean canUse = canUseSkill(cardSkillIds[cardOrder[saveSlot] - 1]);
                if (canUse) {
                    player.frozen = true;
                    animState = cardSkillIds[cardOrder[saveSlot] - 1];
                    // Staging mirrors the enemy side. Move 7 drops the effect on the enemy, 11 to
                    // 13 play it over the player, 4 to 6 use image 2 and the rest use image 6.
                    if (animState == 7) {
                        ally.posX = enemy.posX;
                        ally.setImage(animState);
                    } else if (animState == 11 || animState == 12 || animState == 13) {
                        player.setImage(0);
                        ally.posX = player.posX;
                        ally.setImage(animState);
                    } else if (animState == 4 || animState == 5 || animState == 6) {
                        player.setImage(2);
                    } else {
                        player.setImage(6);
                    }
                }
            }
        }

        // 返回
        if (keyBack) {
            clearKeys();
            // Back ends a finished battle the same way confirm does; during play it opens pause
            // sub-scene 51 once.
            if (heroDefeated) {
                player.carryLimit = baseStats[8];
                settleReward();
                setSubScene(25);
            } else if (bossAlive) {
                player.carryLimit = baseStats[8];
                packState();
                enterScene(7);
                if (currentArea == 2) { currentTime = 8; currentScore = 9; }
                else if (currentArea == 8) { currentTime = 22; currentScore = 8; }
                else if (currentArea == 10) { currentTime = 10; currentScore = 6; }
                lastAction = 1;
            } else if (!pauseShown) {
                setSubScene(51);
                pauseShown = true;
            }
        }
        if (dirty) {
            clearKeys();
            // The basic action has no cost check; the player plays image 1 with animState -1.
            if (player.silenced && !player.frozen) {
                player.frozen = true;
                player.setImage(1);
                animState = -1;
            }
        }

        if (isMoving) {
            clearKeys();
            // Item actions need a count above 0 and show ally effect 19 for hpBonusId or 20 for
            // bombCount at the player.
            if (player.silenced && !player.frozen && hpBonusId > 0) {
                player.frozen = true;
                player.setImage(0);
                animState = -2;

                ally.posX = player.posX;
                ally.setImage(19);
            }
        }

        if (isDead) {
            clearKeys();
            if (player.silenced && !player.frozen && bombCount > 0) {
                player.frozen = true;
                player.setImage(0);
                animState = -3;

                ally.posX = player.posX;
                ally.setImage(20);
            }
        }
    }

    // 精力检查
    private boolean canUseSkill(int skillId) {
        // 检查精力是否足够使用技能
        requiredCost = actionTable[skillId - 1][0] + (cellLayout[actionTable[skillId - 1][1]][4] - 1) * 5;
        // The cost is the actionTable base plus 5 per level above 1 of the linked cellLayout row,
        // so base 10 at level 3 costs 10 + 2*5 = 20. The result stays in requiredCost for the HUD,
        // and maxStamina is treated as the available stamina. Skill 14 costs exactly maxStamina,
        // so it always passes.
        if (skillId == 14) {
            // 技能14消耗当前全部精力
            requiredCost = player.maxStamina;
        }
        if (player.maxStamina >= requiredCost) {
            return true;
        }
        return false;
    }

    // 敌方精力检查
    private boolean isSkillReady(int skillId) {
        // The enemy needs its base cost plus a margin of 15, with no level scaling.
        if (enemy.maxStamina >= actionTable[skillId - 1][0] + 15) {
            return true;
        }
        return false;
    }

    // 战斗结果界面的输入处理
    private void resetBattle() {
        // Any confirm or back key on the reward screen returns to scene 7 as a lost battle does,
        // and clears both drop flags so the next reward screen starts empty.
        if (keyBack || actionPressed || keyOk) {
            clearKeys();
            player.carryLimit = baseStats[8];
            packState();
            enterScene(7);
            if (currentArea == 2) { currentTime = 8; currentScore = 9; }
            else if (currentArea == 8) { currentTime = 22; currentScore = 8; }
            else if (currentArea == 10) { currentTime = 10; currentScore = 6; }
            lastAction = 1;
            flags[1] = false;
            flags[5] = false;
        }
    }

    /**
     * Confirm closes the pause sub-scene and returns to 11; keys are cleared either way.
     */
    private void resumeFromPause() {
        if (actionPressed || keyOk) {
            if (pauseShown) { setSubScene(11); pauseShown = false; }
            clearKeys();
        }
    }

    private void dispatchState2() {
        // Exceptions from a handler are printed and dropped, so a failing tick returns normally.
        try {
            switch (gameState) {
                case 11: updateBattle(); break;
                case 25: resetBattle(); break;
                case 51: resumeFromPause(); break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 加载界面
    private void drawLoading(Graphics g) {
        g.setColor(0x000000);
        g.fillRect(0, 0, 240, 320);
        g.setColor(0xFFFFFF);
        g.drawString("加载中...", 120, 260, Graphics.HCENTER | Graphics.TOP);
        g.setColor(0xFFFFFF);
        g.fillRect(0, 280, 240, 1);
        // loadProgress counts tenths, so at 5 the blue clip covers 240*5/10 = 120 px of the white
        // line.
        g.setClip(0, 280, 240 * loadProgress / 10, 1);
        g.setColor(0x0000FF);
        g.fillRect(0, 280, 240, 1);
        RenderUtil.resetClip(g);
    }

    // 战斗获得奖励
    private void settleReward() {
        // expGain is added to freePoints and goldGain to experience, with tiers set by difficulty2
        // and level. Example: difficulty2 2, level 15 and lastTick 437 give expGain 15*30 + 17 =
        // 467 and goldGain 30 + 7 = 37. A difficulty2 outside 1 to 3 keeps the previous gains.
        lastTick = RenderUtil.randomInt(0, 1000);
        if (difficulty2 == 1) {
            expGain = 20 + (lastTick % 20);
            goldGain = 10+ (lastTick % 10);
        }
        if (difficulty2 == 2) {
            if (player.level <= 10) {
                expGain = player.level * 20 + (lastTick % 20);
                goldGain = 20 + (lastTick % 10);
            } else if (player.level > 10 && player.level <= 20) {
                expGain = player.level * 30 + (lastTick % 30);
                goldGain = 30 + (lastTick % 10);
            } else if (player.level > 20 && player.level <= 30) {
                expGain = player.level * 40 + (lastTick % 200);
                goldGain = 40 + (lastTick % 10);
            } else {
                expGain = player.level * 50 + (lastTick % 500);
                goldGain = 50 + (lastTick % 10);
            }
        }
        if (difficulty2 == 3) {
            expGain = player.level * 50 + (lastTick % 500);
            goldGain = 100+ (lastTick % 30);
        }
        player.freePoints += expGain;
        // Only going past expNeeded fires event 4 and sets the level-up lines; an exact match does
        // not.
        if (player.freePoints > player.expNeeded) { applyEvent(4); busy = true; }
        player.experience += goldGain;
        bounds[5] = 0;
        // Collects the drop candidates into cellIndices and counts them in bounds[5]; cell 7 is a
        // candidate only when difficulty2 is 3.
        for (int i = 0; i < 7; i++) { if (cellTypes[i] == 1) { cellIndices[bounds[5]] = i; bounds[5]++; } }
        if (cellTypes[7] == 1 && difficulty2 == 3) { cellIndices[bounds[5]] = 7; bounds[5]++; }

        // With at least one candidate, a one-in-three roll marks cellIndices[lastTick % count] + 2
        // in statPairsE. Cell 5 only becomes 2 when statPairsE then holds the pair (8, 5).
        if (bounds[5] > 0 && (RenderUtil.randomInt(0, 1000) % 3 == 0)) {
        
            PlayerCharacter.statPairsE = markGrid(PlayerCharacter.statPairsE, 4, cellIndices[(lastTick % bounds[5])] + 2);
                if (cellIndices[(lastTick % bounds[5])] == 5) {
                    for (int i =0;i<PlayerCharacter.statPairsE.length;i++){
                        if (PlayerCharacter.statPairsE[i][0]==8&&PlayerCharacter.statPairsE[i][1]==5) {
                            cellTypes[cellIndices[(lastTick % bounds[5])]] = 2;
                        }
                    }
                }else{
                    cellTypes[cellIndices[(lastTick % bounds[5])]] = 2;

                }
            flags[1] = true;
        }
        canSell = false;
        // Without a cell drop, lastTick % 10 picks stat-pair table 0 to 3, and lastTick modulo
        // that table's size picks a bounded entry; digits 4 to 9 drop nothing. Example: lastTick
        // 120 gives case 0 and index 0, and since 1 < 13, table A is marked and flags[5] is set.
        if (!flags[1]) {
            switch (lastTick % 10) {
                case 0:
                    if ((lastTick % 15 + 1) < 13) { PlayerCharacter.statPairsA = markGrid(PlayerCharacter.statPairsA, 0, lastTick % 15); flags[5] = true; } break;
                case 1:
                    if ((lastTick % 11 + 1) < 4) { PlayerCharacter.statPairsB = markGrid(PlayerCharacter.statPairsB, 1, lastTick % 11); flags[5] = true; } break;
                case 2:
                    if ((lastTick % 6 + 1) < 4) { PlayerCharacter.statPairsC = markGrid(PlayerCharacter.statPairsC, 2, lastTick % 6); flags[5] = true; } break;
                case 3:
                    if ((lastTick % 9 + 1) < 5) { PlayerCharacter.statPairsD = markGrid(PlayerCharacter.statPairsD, 3, lastTick % 9); flags[5] = true; } break;
            }
        }
        packState();
    }

    // 战斗场景渲染
    private void paintScene(Graphics g) {
        // Effects 11 to 13 play over the caster, so guard is drawn before the actors for them and
        // after the actors otherwise.
        g.drawImage(backImage3, 0, 260, Graphics.LEFT | Graphics.BOTTOM);
        g.drawImage(hudImages[0], 0, 0, Graphics.LEFT | Graphics.TOP);
        g.drawImage(hudImages[2], 0, 320, Graphics.LEFT | Graphics.BOTTOM);

        // 角色
        if (currentAction2 == 11 || currentAction2 == 12 || currentAction2 == 13) {
            guard.draw(g,cameraX2,cameraY);
        }
        enemy.draw(g,cameraX2,cameraY);
        ally.draw(g,cameraX2,cameraY);
        player.draw(g,cameraX2,cameraY);
        if (currentAction2 != 11 && currentAction2 != 12 && currentAction2 != 13) {
            guard.draw(g,cameraX2,cameraY);
        }

        
        // 技能卡片
        int displayCount = cardCount > 4 ? 4 : cardCount;
        for (int i = 0; i < displayCount; i++) {
            g.setClip(elapsed + i * cardWidth, gridY, cardWidth, cardHeight);
            // Each card is a clipped window into the sprite sheet. frameIdx 23 shifts the sheet by
            // column 3 and row 2 so that cell lands in the slot.
            int frameIdx = cardFrames[cardOrder[scrollOffset + i]-1];
            g.drawImage(frameImages[0], elapsed + i * cardWidth - (frameIdx % 10) * cardWidth,
                         gridY - (frameIdx / 10) * cardHeight,
                        Graphics.LEFT | Graphics.TOP);
            if (i + scrollOffset != saveSlot)
                g.drawImage(frameImages[1], elapsed + i * cardWidth, gridY, Graphics.LEFT | Graphics.TOP);
        }
        
        drawBarClips(g, 31, 20, 166, 20);

        // 滚动箭头
        if (cardCount > 2) {
            // One arrow hides when the last entry is selected and the other when the first is.
            if (saveSlot != cardOrder.length - 1) {
                g.setClip(10 + elapsed + 65, 300, 19, 7);
                g.drawImage(arrowImage, 10 + elapsed + 65, 300 - 7, Graphics.LEFT | Graphics.TOP);
            }
            if (saveSlot != 0) {
                g.setClip(elapsed - 10 + 2, 300, 19, 7);
                g.drawImage(arrowImage, elapsed - 10 + 2, 300, Graphics.LEFT | Graphics.TOP);
            }
        }
        RenderUtil.resetClip(g);

        // 技能精力消耗
        if (cardCount > 0) {
            if (requiredCost <= player.maxStamina) drawOutlinedText(g, new StringBuffer().append("精力：").append(requiredCost).toString(), 174, 315, 0xFF0000, 0x000000, Graphics.HCENTER | Graphics.BOTTOM);
            else drawOutlinedText(g, "精力不足", 174, 315, 0xFF0000, 0x000000, Graphics.HCENTER | Graphics.BOTTOM);  
        }

        // 数值变化提示
        if (flags[3]) {
            // For flags[3], actions -2 and 13 show lastHpGain in red over the player, -3 and 12
            // show lastQGain in blue, and 14 shows nothing. Any other action shows enemyDamage
            // over the enemy. The numbers rise 1 px per frame and vanish once floatTick passes 5.
            if (currentAction == -2 || currentAction == 13) {
                drawOutlinedText(g, new StringBuffer().append("+").append(lastHpGain).toString(), player.spawnX, player.spawnY - 60 - floatTick, 0xFF0000, 0x000000, Graphics.LEFT | Graphics.TOP);
            } else if (currentAction == -3 || currentAction == 12) {
                drawOutlinedText(g, new StringBuffer().append("+").append(lastQGain).toString(), player.spawnX, player.spawnY - 60 - floatTick, 0x0000FF, 0x000000, Graphics.LEFT | Graphics.TOP);
            } else if (currentAction != 14) {
                drawOutlinedText(g, new StringBuffer().append("-").append(enemyDamage).toString(), enemy.spawnX, enemy.spawnY - 60 - floatTick, 0xFF0000, 0x000000, Graphics.LEFT | Graphics.TOP);
            }
            floatTick++;
            if (floatTick > 5) { flags[3] = false; floatTick = 0; }
        }

        // 数值变化提示
         if (flags[4]) {
        // flags[4] uses the same floatTick as flags[3], so when both are on it rises 2 per frame
        // and both end sooner.
        if (currentAction == 13) {
            drawOutlinedText(g, new StringBuffer().append("+").append(enemyDamage).toString(), enemy.spawnX, enemy.spawnY - 60 - floatTick, 0xFF0000, 0x000000, Graphics.LEFT | Graphics.TOP);
        } else if (currentAction == 12) {
            drawOutlinedText(g, new StringBuffer().append("+").append(enemyGain).toString(), enemy.spawnX, enemy.spawnY - 60 - floatTick, 0x0000FF, 0x000000, Graphics.LEFT | Graphics.TOP);
        } else if (currentAction != 14) {
            drawOutlinedText(g, new StringBuffer().append("-").append(lastHpGain).toString(), player.spawnX, player.spawnY - 60 - floatTick, 0xFF0000, 0x000000, Graphics.LEFT | Graphics.TOP);
        }

        floatTick++;
        if (floatTick > 5) { flags[4] = false; floatTick = 0; }
        }

        // 道具数量
        if (hpBonusId >= 0) drawOutlinedText(g, new StringBuffer().append(hpBonusId).toString(), 53, 293, 0xFFFF00, 0x000000, Graphics.RIGHT | Graphics.BOTTOM);
        if (bombCount >= 0) drawOutlinedText(g, new StringBuffer().append(bombCount).toString(), 72, 293, 0xFFFF00, 0x000000, Graphics.RIGHT | Graphics.BOTTOM);

        // 按键提示
        drawLeftButton(g, "1", 18, 295);
        drawLeftButton(g, "2", 38, 295);
        drawLeftButton(g, "3", 58, 295);

        g.setClip(0, 0, 240, 320);

        // 游戏开始黑幕
        if (!inMenu) {
            // Two 48x64 tiles slide in from the left and right edges by airTime. The right tile's
            // image is drawn 48 px further left inside its clip, so a different part of bgImage2
            // shows there.
            g.setClip(airTime, curtainY, 48, 64);
            g.drawImage(bgImage2, airTime, curtainY, Graphics.LEFT | Graphics.TOP);
            g.setClip(240 - airTime - 48, curtainY, 48, 64);
            g.drawImage(bgImage2, 240 - airTime - 48 - 48, curtainY, Graphics.LEFT | Graphics.TOP);
        }

        RenderUtil.resetClip(g);

        

        // 状态条
        if (!heroDefeated && !bossAlive) drawProgressBars(g, 30, 32, 53, 4);

        // 战斗结果
        if (heroDefeated) {
            // heroDefeated shows the victory banner and bossAlive the defeat banner; the gauges
            // are hidden while either is set.
            drawFrame(g, 60, 144, 120, 32 + fontHeight);
            drawOutlinedText(g, "战斗胜利", 120, 160, 0xFFFF00, 0x000000, Graphics.HCENTER | Graphics.TOP);
        }
        if (bossAlive) {
            drawFrame(g, 60, 144, 120, 32 + fontHeight);
            drawOutlinedText(g, "战斗失败", 120, 160, 0xFFFF00, 0x000000, Graphics.HCENTER | Graphics.TOP);
        }

        // 奖励结算界面
        if (gameState == 25) {
            // The drop line names equipNames[lastTick % 5]. settleReward only drops when lastTick
            // % 10 is 0 to 3, so lastTick % 5 selects the same table, with the same modulus as
            // there.
            drawFrame(g, 0, 100, 240, 145);
            drawOutlinedText(g, new StringBuffer().append("获得金钱：").append(goldGain).toString(), 120, 110 + fontHeight * 0, 0xFFFF00, 0x000000, Graphics.HCENTER | Graphics.TOP);
            if (flags[1] && flags[5]) {
                drawOutlinedText(g, new StringBuffer().append("获得物品：").append(PlayerCharacter.equipNames[(lastTick % 5)][(lastTick % 15 + 1)]).append("、").append(PlayerCharacter.equipNames[4][(cellIndices[(lastTick % bounds[5])] + 3)]).toString(), 120, 110 + fontHeight * 1, 0xFFFF00, 0x000000, Graphics.HCENTER | Graphics.TOP);
            } else if (flags[5]) {
                switch (lastTick % 5) {
                    case 0: drawOutlinedText(g, new StringBuffer().append("获得物品：").append(PlayerCharacter.equipNames[(lastTick % 5)][(lastTick % 15 + 1)]).toString(), 120, 90 + fontHeight * 2, 0xFFFF00, 0x000000, Graphics.HCENTER | Graphics.TOP); break;
                    case 1: drawOutlinedText(g, new StringBuffer().append("获得物品：").append(PlayerCharacter.equipNames[(lastTick % 5)][(lastTick % 11 + 1)]).toString(), 120, 90 + fontHeight * 2, 0xFFFF00, 0x000000, Graphics.HCENTER | Graphics.TOP); break;
                    case 2: drawOutlinedText(g, new StringBuffer().append("获得物品：").append(PlayerCharacter.equipNames[(lastTick % 5)][(lastTick % 6 + 1)]).toString(), 120, 90 + fontHeight * 2, 0xFFFF00, 0x000000, Graphics.HCENTER | Graphics.TOP); break;
                    case 3: drawOutlinedText(g, new StringBuffer().append("获得物品：").append(PlayerCharacter.equipNames[(lastTick % 5)][(lastTick % 9 + 1)]).toString(), 120, 90 + fontHeight * 2, 0xFFFF00, 0x000000, Graphics.HCENTER | Graphics.TOP); break;
                }
            } else if (flags[1]) {
                drawOutlinedText(g, new StringBuffer().append("获得物品：").append(PlayerCharacter.equipNames[4][(cellIndices[(lastTick % bounds[5])] + 3)]).toString(), 120, 110 + fontHeight * 1, 0xFFFF00, 0x000000, Graphics.HCENTER | Graphics.TOP);
            } else {
                drawOutlinedText(g, "获得物品：无", 120, 110 + fontHeight * 1, 0xFFFF00, 0x000000, Graphics.HCENTER | Graphics.TOP);
            }
            drawOutlinedText(g, new StringBuffer().append("获得经验：").append(expGain).toString(), 120, 110 + fontHeight * 2, 0xFFFF00, 0x000000, Graphics.HCENTER | Graphics.TOP);
            if (busy) {
                drawOutlinedText(g, new StringBuffer().append("升级LV=").append(player.level).toString(), 120, 110 + fontHeight * 3, 0xFFFF00, 0x000000, Graphics.HCENTER | Graphics.TOP);
                drawOutlinedText(g, "属性点+3", 120, 110 + fontHeight * 4, 0xFFFF00, 0x000000, Graphics.HCENTER | Graphics.TOP);
                drawOutlinedText(g, "技能点+1", 120, 110 + fontHeight * 5, 0xFFFF00, 0x000000, Graphics.HCENTER | Graphics.TOP);
            }
        }
        

        // 暂停菜单
        if (gameState == 51) {
            // Pause banner for sub-scene 51; resumeFromPause returns to 11.
            drawFrame(g, 0, 140, 240, 40);
            drawOutlinedText(g, "游戏暂停", 120, 150, 0xFFFF00, 0x000000, Graphics.HCENTER | Graphics.TOP);
        }
    }
}
