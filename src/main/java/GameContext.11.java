/*
 * Runs the game's per-frame logic on a MIDP Canvas: dispatchState picks a handler from gameState,
 * and updateGame, the in-world handler, moves the player from the direction flags and turns an
 * action press into a scene script chosen by levelId. A script starts with currentScene set and
 * selectedItem seeded, then runStep advances selectedItem one page at a time while player.moving
 * holds, alternating openChapterWithDialog and openItemPage calls. Quest progress lives in
 * stageFlags, phases and flags, which both methods read and write. Finishing a quest adds a
 * levelCosts entry to experience, edits PlayerCharacter's tables through clearRow and markGrid,
 * and calls packState.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

// ==================== 主画布类 ====================
public class GameContext extends Canvas implements Runnable {

    /**
     * Index 2 is set when a finished quest's giver is met again; together with stageFlags[0] or
     * [1] at 10 it makes runStep send scenes 5 and 4 to sub-scene 19. Index 0 is set by scene 8's
     * script.
     */
    public boolean[] flags;
    /**
     * Progress value per quest line, read and written by updateGame and runStep; 10 is the value
     * written together with an experience reward. Index 6 cycles 0, 1, 3, 4, 2 and back to 0
     * across levelIds 19, 15, 11, 15 and 19.
     */
    private int[] stageFlags;
    /**
     * Only index 0 is used, by levelId 12: it starts at 0 for the first press, then is recomputed
     * on every press as 1 below player level 6 or 10 otherwise.
     */
    private int[] phases;
    /**
     * Maps a row of the quest list to its row in DialogueScript.questTexts, so listCursor indexes
     * this array, not the texts.
     */
    private int[] cellIndices;

    /**
     * Experience added to player.experience on a quest reward: index 0 by levelId 10 and scene 12,
     * 1 by levelId 11, 2 by levelId 17, 3 by levelId 26.
     */
    public static final int[] levelCosts;

    private Image backImage3;
    private Image[] frameImages;
    private Image[] hudImages;
    private Image background;
    private Image backImage;
    private Image buttonImage;
    private Image[] effectImages;
    private int[][] grid;

    /**
     * Indices 1 and 3 are copied into player.maxHp and player.maxStamina whenever those are
     * restored.
     */
    public static int[] baseStats;
    private int lineHeight;
    public boolean paused;
    public int currentScene;
    /**
     * Step counter of the running scene script; 0 means no step is pending, so runStep cases that
     * only test for 1 or higher do nothing.
     */
    private int selectedItem;
    /**
     * Selects which script an action press opens in updateGame; ids without a case do nothing.
     */
    private int levelId;
    private int menuTimer;
    /**
     * Row selected in the quest list, kept within 0 to bounds[5] - 1 by scrollMenu.
     */
    private int listCursor;
    /**
     * Choice in the two-option prompt, always 0 or 1 after handleOptionKeys wraps it.
     */
    private int dialogStep;
    public String[] hints;
    /**
     * Last direction taken, 0 to 3, so the idle weapon index 4 + lastAction falls in 4 to 7.
     */
    public int lastAction;
    public boolean hasSave;

    public static boolean isNewGame;
    public int currentTime;

    public boolean soundOn2;
    public String[] messageLines;
    public int messageTimer;
    public int currentArea;
    public boolean attacking;

    public int[] choiceCounts;
    public int fadeLevel;
    public Image[] arrowImages;
    public Image banner;
    /**
     * Set to 99 by hideNotify; while it holds 99, a further hide leaves savedState as it is.
     */
    public int cameraX;
    public int gameState;

    /**
     * Compared against 50 by checkIdle.
     */
    public static int frameCounter;

    /**
     * Input flags read by the state handlers; each handler calls clearKeys before acting on one of
     * them.
     */
    private static boolean actionPressed, keyBack, keyOk;

    /**
     * isPausedState and isWon act as the previous and next keys in the list and option handlers,
     * and together with isDirty and downKeyDown as directions 0 to 3 in updateGame.
     */
    private static boolean isPausedState;
    private static boolean isWon;

    private static boolean isDirty;
    private static boolean downKeyDown;
    private static boolean dirty;

    private int entityCount;
    public static int effectCount;
    public PlayerCharacter player;

    public PlayerCharacter[] actors;
    public SpriteAnimation[] effects;

    private int enemyDamage;

    /**
     * First visible row of the quest list; scrollMenu keeps listCursor within scrollOffset to
     * scrollOffset + 3.
     */
    private int scrollOffset;
    public int elapsed;

    private int rowCount;
    /**
     * Only index 5 is read here, as the number of rows in the quest list.
     */
    private int[] bounds;
    private int animTick;
    /**
     * Set by markGrid when some row already holds the target id; while it is false after the scan,
     * the last row takes the id instead.
     */
    private boolean canSell;

    /**
     * Index 0 receives cameraX and index 1 gameState when the canvas is hidden.
     */
    public int[] savedState;

    public boolean savedSessionActive;
    public int exitCode;

    /**
     * Only a hide that finds this at exactly 1 skips the save path, and that hide raises it to 2,
     * so every later hide saves.
     */
    private static int hideCount;

    /**
     * Adds one, in place, to the count of every {id, count} row whose id is targetId + 1. If no
     * row matched and canSell is still false, the last row is given that id and its count is
     * incremented. Example with targetId 12: {{13,1},{0,0}} becomes {{13,2},{0,0}}, while
     * {{5,1},{0,0}} becomes {{5,1},{13,1}}. dialogId is only passed on to compactSlots, whose
     * result is returned.
     */
    private int[][] markGrid(int[][] equipTable, int dialogId, int targetId) {
        for (int i = 0; i < equipTable.length; i++) {
            if (equipTable[i][0] == targetId + 1) {
                equipTable[i][1]++;
                canSell = true;
            }
        }
        if (!canSell) {
            equipTable[(equipTable.length - 1)][0] = targetId + 1;
            equipTable[(equipTable.length - 1)][1]++;
        }
        return compactSlots(dialogId, equipTable);
    }

    /**
     * Moves the quest-list cursor one row per press and keeps a four-row window around it. Example
     * with bounds[5] = 6, listCursor 3 and scrollOffset 0: isWon gives listCursor 4, and since 0
     * <= 4 - 4 the window moves to scrollOffset 1, showing rows 1 to 4. After each move the detail
     * text of the new row is re-wrapped at width 200 into messageLines.
     */
    private void scrollMenu() {
        if (isPausedState) {
            clearKeys();
            listCursor--;
            // Clamps at the first row instead of wrapping; pulling scrollOffset down keeps the
            // cursor visible at the top of the window.
            if (listCursor < 0) listCursor = 0;
            if (listCursor < scrollOffset) scrollOffset = listCursor;
            messageLines = RenderUtil.wrapText(DialogueScript.questTexts[cellIndices[listCursor]][1], 200);
        }
        if (isWon) {
            clearKeys();
            listCursor++;
            // Clamps at the last row instead of wrapping.
            if (listCursor >= bounds[5]) listCursor = bounds[5] - 1;
            if (scrollOffset <= listCursor - 4) scrollOffset = listCursor - 4 + 1;
            messageLines = RenderUtil.wrapText(DialogueScript.questTexts[cellIndices[listCursor]][1], 200);
        }
        // Back returns to sub-scene 18 with the cursor reset to the first row.
        if (keyBack) {
            clearKeys();
            listCursor = 0;
            setSubScene(18);
        }
    }

    /**
     * Two-choice prompt: up and down wrap dialogStep between 0 and 1, and action or OK confirms.
     * Choice 0 spends 50 experience to restore maxHp and maxStamina from baseStats, calls
     * packState and returns to sub-scene 11; e.g. 70 experience becomes 20, while 49 leaves both
     * the experience and the open prompt unchanged. Choice 1 returns to sub-scene 11 with no
     * change.
     */
    private void handleOptionKeys() {
        if (isPausedState) {
            clearKeys();
            dialogStep--;
            // Wraps past the first choice to the second; with only two choices both keys act as a
            // toggle.
            if (dialogStep < 0) dialogStep = 1;
        }
        if (isWon) {
            clearKeys();
            dialogStep++;
            if (dialogStep > 1) dialogStep = 0;
        }
        if (actionPressed || keyOk) {
            clearKeys();
            switch (dialogStep) {
                case 0:
                    if (player.experience >= 50) {
                        player.experience -= 50;
                        player.maxHp = baseStats[1];
                        player.maxStamina = baseStats[3];
                        packState();
                        setSubScene(11);
                    }
                    break;
                case 1:
                    setSubScene(11);
                    break;
            }
        }
    }

    /**
     * Switches to scene 1 through enterScene once frameCounter passes 50, that is from 51 on;
     * frameCounter itself is not changed here.
     */
    private void checkIdle() {
        if (frameCounter > 50) {
            enterScene(1);
        }
    }

    /**
     * Routes one update to the handler for gameState 10 to 23, 26 or 27; 24, 25 and any other
     * value do nothing.
     */
    private void dispatchState() {
        switch (gameState) {
            case 10:
                // State 10 holds its text while paused is set; the other states ignore paused.
                if (!paused) {
                    advanceText();
                }
                break;
            case 11:
                updateGame();
                break;
            case 12:
                updateItemMenu();
                break;
            case 13:
                updateEquipMenu();
                break;
            case 14:
                updateStatusMenu();
                break;
            case 15:
                updateSkillMenu();
                break;
            case 16:
                scrollMenu();
                break;
            case 17:
                updateOptionsMenu();
                break;
            case 18:
                updateMainMenu();
                break;
            case 19:
                updateConfirmMenu();
                break;
            case 20:
                updateHelpMenu();
                break;
            case 21:
                updateTextPage();
                break;
            case 22:
                updateShopMenu();
                break;
            case 23:
                updateSellMenu();
                break;
            case 26:
                handleOptionKeys();
                break;
            case 27:
                checkIdle();
                break;
        }
    }

    /**
     * MIDP calls this when the canvas leaves the screen. Unless this is the one skipped hide, it
     * saves cameraX and gameState into savedState and the sound setting into savedSessionActive,
     * then turns sound off and stops the music.
     */
    protected void hideNotify() {
        if (hideCount != 1) {
            // Skipping the save while cameraX is already 99 keeps a repeated hide from storing 99
            // over the saved position.
            if (cameraX != 99) {
                savedSessionActive = soundOn2;
                savedState[0] = cameraX;
                savedState[1] = gameState;
            }
            // When the save above ran, savedSessionActive already holds the setting from before
            // soundOn2 is cleared here.
            if (soundOn2) {
                soundOn2 = false;
                stopMusic();
            }
            // Written after the save check, so this value is only ever compared and never lands in
            // savedState.
            cameraX = 99;
            clearKeys();
        } else hideCount++;
    }

    /**
     * Only calls clearKeys, so a key press caught around the hide isn't acted on; nothing from
     * savedState is restored here.
     */
    protected void showNotify() {
        clearKeys();
    }

    /**
     * Advances the script of scene sId by one step; updateGame calls it with currentScene on every
     * frame that player.moving holds. Each script compares selectedItem with 1, 2, 3 and so on,
     * and on a match opens the next dialog or item page and advances selectedItem; the last step
     * sets it to 0 and writes a stageFlags value. Example, scene 5 started by levelId 10 with
     * selectedItem 1: 1 opens item page 0, 2 dialog 1, 3 item page 1, 4 dialog 2, 5 item page 2,
     * and 6 ends with stageFlags[0] = 1.
     */
    private void runStep(int sId) {
        switch (sId) {
            case 0:
                // Scene 0 has no pages of its own here; a pending first step is only dropped.
                if (selectedItem == 1) selectedItem = 0;
                break;
            case 4:
                // The stageFlags[6] chain takes precedence in scene 4: at 3 this script opens
                // dialog 3, item page 3 and dialog 4, then moves the chain to 4, ready for scene
                // 9.
                if (stageFlags[6] == 3) {
                    if (selectedItem == 1) {
                        openChapterWithDialog(currentScene, 3);
                        selectedItem++;
                    } else if (selectedItem == 2) {
                        openItemPage(currentScene, 3);
                        selectedItem++;
                    } else if (selectedItem == 3) {
                        openChapterWithDialog(currentScene, 4);
                        selectedItem = 0;
                        stageFlags[6] = 4;
                    }
                } else if (stageFlags[1] == 10 && flags[2]) {
                    // Once stageFlags[1] is 10 and flags[2] is set, every call while moving goes
                    // to sub-scene 19 instead of replaying the script.
                    setSubScene(19);
                } else {
                    if (selectedItem == 1) {
                        openItemPage(currentScene, 0);
                        selectedItem++;
                    } else if (selectedItem == 2) {
                        openChapterWithDialog(currentScene, 1);
                        selectedItem++;
                    } else if (selectedItem == 3) {
                        openItemPage(currentScene, 1);
                        selectedItem++;
                    } else if (selectedItem == 4) {
                        // Ending at stageFlags[1] = 1 makes the next action at levelId 11 open
                        // scene 0.
                        selectedItem = 0;
                        stageFlags[1] = 1;
                    }
                }
                break;
            case 5:
                if (stageFlags[0] == 10 && flags[2]) {
                    setSubScene(19);
                } else {
                    if (selectedItem == 1) {
                        openItemPage(currentScene, 0);
                        selectedItem++;
                    } else if (selectedItem == 2) {
                        openChapterWithDialog(currentScene, 1);
                        selectedItem++;
                    } else if (selectedItem == 3) {
                        openItemPage(currentScene, 1);
                        selectedItem++;
                    } else if (selectedItem == 4) {
                        openChapterWithDialog(currentScene, 2);
                        selectedItem++;
                    } else if (selectedItem == 5) {
                        openItemPage(currentScene, 2);
                        selectedItem++;
                    } else if (selectedItem == 6) {
                        selectedItem = 0;
                        stageFlags[0] = 1;
                    }
                }
                break;
            case 8:
                if (selectedItem == 1) {
                    flags[0] = true;
                    selectedItem = 0;
                    setSubScene(15);
                }
                break;
            case 9:
                // stageFlags[6] is 1 after scene 12 first opens at levelId 19; this script then
                // moves it to 3, which scene 4 picks up.
                if (stageFlags[6] == 1) {
                    if (selectedItem == 1) {
                        openItemPage(currentScene, 0);
                        selectedItem++;
                    } else if (selectedItem == 2) {
                        openChapterWithDialog(currentScene, 2);
                        selectedItem++;
                    } else if (selectedItem == 3) {
                        openItemPage(currentScene, 1);
                        selectedItem = 0;
                        stageFlags[6] = 3;
                    }
                } else if (stageFlags[6] == 4) {
                    // At 4, set by scene 4, one dialog moves the chain to 2, which scene 12 turns
                    // into the reward.
                    if (selectedItem == 1) {
                        openChapterWithDialog(currentScene, 3);
                        selectedItem = 0;
                        stageFlags[6] = 2;
                    }
                } else {
                    if (selectedItem == 1) {
                        setSubScene(26);
                        selectedItem = 0;
                    }
                }
                break;
            case 10:
                if (selectedItem == 1) {
                    openItemPage(currentScene, 0);
                    selectedItem = 0;
                    // stageFlags[2] = 4 lets levelId 18 open scene 15's script next.
                    stageFlags[2] = 4;
                }
                break;
            case 11:
                if (selectedItem == 1) {
                    openItemPage(currentScene, 0);
                    selectedItem = 2;
                } else if (selectedItem == 2) {
                    openChapterWithDialog(currentScene, 1);
                    selectedItem++;
                } else if (selectedItem == 3) {
                    openItemPage(currentScene, 1);
                    selectedItem++;
                } else if (selectedItem == 4) {
                    openChapterWithDialog(currentScene, 2);
                    selectedItem++;
                } else if (selectedItem == 5) {
                    openItemPage(currentScene, 2);
                    selectedItem++;
                } else if (selectedItem == 6) {
                    openChapterWithDialog(currentScene, 3);
                    selectedItem++;
                } else if (selectedItem == 7) {
                    openItemPage(currentScene, 3);
                    selectedItem++;
                } else if (selectedItem == 8) {
                    selectedItem = 0;
                    // stageFlags[2] = 3 makes levelId 16 start scene 10 and levelId 17 show dialog
                    // 3.
                    stageFlags[2] = 3;
                }
                break;
            case 12:
                // stageFlags[6] values 1 and 2 exclude each other, so at most one of the two
                // branches fires per call.
                if (stageFlags[6] == 1) {
                    if (selectedItem == 1) {
                        openItemPage(currentScene, 0);
                        selectedItem = 0;
                    }
                }
                // Final link of the stageFlags[6] chain: grants levelCosts[0], calls packState and
                // writes 0 back into stageFlags[6], so levelId 19 sees the chain's starting value
                // again.
                if (stageFlags[6] == 2 && selectedItem == 1) {
                    player.experience += levelCosts[0];
                    packState();
                    openChapterWithDialog(currentScene, 2);
                    selectedItem = 0;
                    stageFlags[6] = 0;
                }
                break;
            case 15:
                if (selectedItem == 1) {
                    openItemPage(currentScene, 0);
                    selectedItem = 2;
                } else if (selectedItem == 2) {
                    openChapterWithDialog(currentScene, 2);
                    selectedItem++;
                } else if (selectedItem == 3) {
                    openItemPage(currentScene, 1);
                    selectedItem++;
                } else if (selectedItem == 4) {
                    openChapterWithDialog(currentScene, 3);
                    selectedItem++;
                } else if (selectedItem == 5) {
                    openItemPage(currentScene, 2);
                    selectedItem++;
                } else if (selectedItem == 6) {
                    openChapterWithDialog(currentScene, 4);
                    selectedItem++;
                } else if (selectedItem == 7) {
                    openItemPage(currentScene, 3);
                    selectedItem++;
                } else if (selectedItem == 8) {
                    openChapterWithDialog(currentScene, 5);
                    selectedItem++;
                } else if (selectedItem == 9) {
                    openItemPage(currentScene, 4);
                    selectedItem++;
                } else if (selectedItem == 10) {
                    selectedItem = 0;
                    // stageFlags[2] = 1 makes levelId 18 show dialog 7 only.
                    stageFlags[2] = 1;
                }
                break;
            case 16:
                if (selectedItem == 1) {
                    setSubScene(19);
                    selectedItem = 0;
                }
                break;
            case 17:
                if (selectedItem == 1) {
                    setSubScene(19);
                    selectedItem = 0;
                }
                break;
            case 21:
                // At 3, set when scene 22's first script ends, this walks dialogs 2 to 4 and item
                // pages 0 to 3, then sets stageFlags[5] to 1.
                if (stageFlags[5] == 3) {
                    if (selectedItem == 1) {
                        openItemPage(currentScene, 0);
                        selectedItem = 2;
                    } else if (selectedItem == 2) {
                        openChapterWithDialog(currentScene, 2);
                        selectedItem++;
                    } else if (selectedItem == 3) {
                        openItemPage(currentScene, 1);
                        selectedItem++;
                    } else if (selectedItem == 4) {
                        openChapterWithDialog(currentScene, 3);
                        selectedItem++;
                    } else if (selectedItem == 5) {
                        openItemPage(currentScene, 2);
                        selectedItem++;
                    } else if (selectedItem == 6) {
                        openChapterWithDialog(currentScene, 4);
                        selectedItem++;
                    } else if (selectedItem == 7) {
                        openItemPage(currentScene, 3);
                        selectedItem++;
                    } else {
                        // This trailing else also catches selectedItem 0, so while moving with no
                        // step pending the script ends at once with stageFlags[5] = 1.
                        selectedItem = 0;
                        stageFlags[5] = 1;
                    }
                } else if (stageFlags[5] == 2) {
                    if (selectedItem == 1) {
                        openChapterWithDialog(currentScene, 6);
                        selectedItem = 2;
                    } else if (selectedItem == 2) {
                        openItemPage(currentScene, 5);
                        selectedItem++;
                    } else if (selectedItem == 3) {
                        openChapterWithDialog(currentScene, 7);
                        selectedItem++;
                    } else if (selectedItem == 4) {
                        openChapterWithDialog(currentScene, 8);
                        selectedItem++;
                    } else if (selectedItem == 5) {
                        openItemPage(currentScene, 6);
                        selectedItem++;
                    } else if (selectedItem == 6) {
                        openChapterWithDialog(currentScene, 9);
                        selectedItem++;
                    } else if (selectedItem == 7) {
                        openItemPage(currentScene, 7);
                        selectedItem = 0;
                        stageFlags[5] = 10;
                        // Completing this line also zeroes rows with id 8 in statPairsE and counts
                        // id 13 in statPairsA through markGrid.
                        PlayerCharacter.statPairsE = clearRow(8, PlayerCharacter.statPairsE);
                        PlayerCharacter.statPairsA = markGrid(PlayerCharacter.statPairsA, 0, 12);
                    }
                }
                break;
            case 22:
                // At stageFlags[4] 0 the script ends by setting stageFlags[4] to 1 and opening the
                // stageFlags[5] line at 3; as in scene 21, the final else also takes selectedItem
                // 0 or anything above 5.
                if (stageFlags[4] == 0) {
                    if (selectedItem == 1) {
                        openItemPage(currentScene, 0);
                        selectedItem = 2;
                    } else if (selectedItem == 2) {
                        openChapterWithDialog(currentScene, 1);
                        selectedItem++;
                    } else if (selectedItem == 3) {
                        openChapterWithDialog(currentScene, 2);
                        selectedItem++;
                    } else if (selectedItem == 4) {
                        openItemPage(currentScene, 1);
                        selectedItem++;
                    } else if (selectedItem == 5) {
                        openChapterWithDialog(currentScene, 3);
                        selectedItem++;
                    } else {
                        stageFlags[4] = 1;
                        stageFlags[5] = 3;
                        selectedItem = 0;
                    }
                } else if (stageFlags[4] == 2) {
                    if (selectedItem == 1) {
                        openChapterWithDialog(currentScene, 5);
                        selectedItem = 2;
                    } else if (selectedItem == 2) {
                        openChapterWithDialog(currentScene, 6);
                        selectedItem++;
                    } else if (selectedItem == 3) {
                        openItemPage(currentScene, 3);
                        selectedItem = 0;
                        stageFlags[4] = 10;
                        // Same pattern as scene 21: rows with id 7 in statPairsE are zeroed and id
                        // 12 is counted in statPairsA.
                        PlayerCharacter.statPairsE = clearRow(7, PlayerCharacter.statPairsE);
                        PlayerCharacter.statPairsA = markGrid(PlayerCharacter.statPairsA, 0, 11);
                    }
                }
                break;
            case 27:
                if (selectedItem == 1) {
                    openItemPage(currentScene, 0);
                    selectedItem++;
                } else if (selectedItem == 2) {
                    openChapterWithDialog(currentScene, 1);
                    selectedItem++;
                } else if (selectedItem == 3) {
                    openItemPage(currentScene, 1);
                    selectedItem++;
                } else if (selectedItem == 4) {
                    openChapterWithDialog(currentScene, 2);
                    selectedItem++;
                } else if (selectedItem == 5) {
                    openItemPage(currentScene, 2);
                    selectedItem++;
                } else if (selectedItem == 6) {
                    selectedItem = 0;
                    // stageFlags[7] = 1 makes levelId 33 open scene 29.
                    stageFlags[7] = 1;
                }
                break;
        }
    }

    /**
     * Per-frame handler of the in-world state. It advances any running script, handles back,
     * updates effects and active actors, then reads the first held direction among isPausedState,
     * isWon, isDirty and downKeyDown as 0 to 3, setting draw mode, weapon index and lastAction to
     * it and moving the camera only when moveEntity returns true. With no direction held, keyOk
     * starts the script for levelId; with nothing pressed the weapon index becomes 4 + lastAction,
     * e.g. 6 after direction 2.
     */
    private void updateGame() {
        if (player.moving) runStep(currentScene);
        // Once the stageFlags[7] line reaches 10 and player.moving is false, sub-scene 27 is
        // entered.
        if (stageFlags[7] == 10 && !player.moving) setSubScene(27);
        if (dirty) clearKeys();
        if (keyBack) {
            clearKeys();
            setSubScene(18);
        }
        // Effects are stepped only in area 7; a finished one is dropped by nulling its slot, and
        // null slots below effectCount are skipped.
        if (currentArea == 7) {
            for (int i = 0; i < effectCount; i++) {
                if (effects[i] != null) {
                    if (!effects[i].playing) effects[i] = null;
                    else if (effects[i].playing) effects[i].update();
                }
            }
        }
        for (int i = 0; i < entityCount; i++) {
            if (actors[i].active) {
                moveEntity(player);
                actors[i].update();
            }
        }
        // The else-if order gives isPausedState priority, so only one direction is applied per
        // frame.
        if (isPausedState) {
            player.setDrawMode((byte) 0);
            if (moveEntity(player)) moveCamera(0);
            lastAction = 0;
            player.setWeaponIndex(0);
        } else if (isWon) {
            player.setDrawMode((byte) 1);
            if (moveEntity(player)) moveCamera(1);
            lastAction = 1;
            player.setWeaponIndex(1);
        } else if (isDirty) {
            player.setDrawMode((byte) 2);
            if (moveEntity(player)) moveCamera(2);
            lastAction = 2;
            player.setWeaponIndex(2);
        } else if (downKeyDown) {
            player.setDrawMode((byte) 3);
            if (moveEntity(player)) moveCamera(3);
            lastAction = 3;
            player.setWeaponIndex(3);
        } else if (keyOk) {
            clearKeys();
            // The press is consumed by clearKeys even when player.moving is false, and then no
            // script starts.
            if (!player.moving) return;
            switch (levelId) {
                case 2:
                    currentScene = 28;
                    openChapterWithDialog(currentScene, 0);
                    break;
                case 10:
                    // The four checks are separate ifs in the order 0, 1, 10, 2; the branch for 2
                    // writes 10 but comes last, so the reward and the dialog 3 revisit never
                    // happen in the same press.
                    if (stageFlags[0] == 0) {
                        currentScene = 5;
                        selectedItem = 0;
                        openChapterWithDialog(currentScene, 0);
                        selectedItem++;
                    }
                    // Scene 0 starts at selectedItem 1 and is raised to 2 here, so runStep(0),
                    // which only acts on 1, finds nothing to do.
                    if (stageFlags[0] == 1) {
                        currentScene = 0;
                        selectedItem = 1;
                        openChapterWithDialog(currentScene, 0);
                        selectedItem++;
                    }
                    if (stageFlags[0] == 10) {
                        currentScene = 5;
                        selectedItem = 0;
                        openChapterWithDialog(currentScene, 3);
                        flags[2] = true;
                    }
                    if (stageFlags[0] == 2) {
                        currentScene = 1;
                        openChapterWithDialog(currentScene, 0);
                        stageFlags[0] = 10;
                        // Reward for this line: levelCosts[0] experience, rows with id 3 in
                        // statPairsE zeroed, then packState.
                        player.experience += levelCosts[0];
                        PlayerCharacter.statPairsE = clearRow(3, PlayerCharacter.statPairsE);
                        packState();
                    }
                    break;
                case 11:
                    // For levelId 11 the stageFlags[6] chain at 3 takes precedence over the
                    // stageFlags[1] line, opening item page 2 of scene 4.
                    if (stageFlags[6] == 3) {
                        currentScene = 4;
                        selectedItem = 0;
                        openItemPage(currentScene, 2);
                        selectedItem++;
                    } else {
                        // Same order as levelId 10: 0, 1, 10, then 2 last, so the 10 written by
                        // the reward isn't acted on in the same press.
                        if (stageFlags[1] == 0) {
                            currentScene = 4;
                            selectedItem = 0;
                            openChapterWithDialog(currentScene, 0);
                            selectedItem++;
                        }
                        if (stageFlags[1] == 1) {
                            currentScene = 0;
                            selectedItem = 1;
                            openChapterWithDialog(currentScene, 0);
                            selectedItem++;
                        }
                        if (stageFlags[1] == 10) {
                            currentScene = 4;
                            selectedItem = 0;
                            openChapterWithDialog(currentScene, 2);
                            flags[2] = true;
                        }
                        if (stageFlags[1] == 2) {
                            currentScene = 1;
                            openChapterWithDialog(currentScene, 1);
                            stageFlags[1] = 10;
                            player.experience += levelCosts[1];
                            PlayerCharacter.statPairsE = clearRow(4, PlayerCharacter.statPairsE);
                            packState();
                        }
                    }
                    break;
                case 12:
                    // On the first press this opens dialog 0 and then falls through to the level
                    // check below, so a second dialog opens in the same call.
                    if (phases[0] == 0) {
                        currentScene = 6;
                        selectedItem = 0;
                        openChapterWithDialog(currentScene, 0);
                        selectedItem++;
                        phases[0] = 1;
                    }
                    // phases[0] is recomputed on every press: e.g. player.level 4 gives 1, which
                    // restores maxHp and maxStamina from baseStats and calls packState, while
                    // level 6 or more gives 10 and dialog 2.
                    if (player.level < 6) {
                        phases[0] = 1;
                    } else phases[0] = 10;
                    if (phases[0] == 1) {
                        currentScene = 6;
                        selectedItem = 0;
                        openChapterWithDialog(currentScene, 1);
                        selectedItem++;
                        player.maxHp = baseStats[1];
                        player.maxStamina = baseStats[3];
                        packState();
                    }
                    if (phases[0] == 10) {
                        currentScene = 6;
                        selectedItem = 0;
                        openChapterWithDialog(currentScene, 2);
                        selectedItem++;
                    }
                    break;
                case 13:
                    currentScene = 7;
                    selectedItem = 0;
                    openChapterWithDialog(currentScene, 0);
                    selectedItem++;
                    break;
                case 14:
                    currentScene = 8;
                    selectedItem = 0;
                    openChapterWithDialog(currentScene, 0);
                    selectedItem++;
                    break;
                case 15:
                    if (stageFlags[6] == 1) {
                        currentScene = 9;
                        selectedItem = 0;
                        openChapterWithDialog(currentScene, 1);
                        selectedItem++;
                    } else if (stageFlags[6] == 4) {
                        currentScene = 9;
                        selectedItem = 0;
                        openItemPage(currentScene, 2);
                        selectedItem++;
                    } else {
                        currentScene = 9;
                        selectedItem = 0;
                        openChapterWithDialog(currentScene, 0);
                        selectedItem++;
                    }
                    break;
                case 16:
                    if (stageFlags[2] == 3) {
                        currentScene = 10;
                        selectedItem = 0;
                        openChapterWithDialog(currentScene, 1);
                        selectedItem++;
                    } else if (stageFlags[2] == 4) {
                        currentScene = 10;
                        openChapterWithDialog(currentScene, 2);
                    } else {
                        currentScene = 10;
                        openChapterWithDialog(currentScene, 0);
                    }
                    break;
                case 17:
                    if (stageFlags[2] == 0) {
                        currentScene = 11;
                        selectedItem = 0;
                        openChapterWithDialog(currentScene, 0);
                        selectedItem++;
                    }
                    if (stageFlags[2] == 3) {
                        currentScene = 11;
                        openChapterWithDialog(currentScene, 3);
                    }
                    // At 6, set at levelId 18, the reward adds levelCosts[2] and zeroes rows with
                    // id 30, the same id markGrid counted in statPairsE for targetId 29.
                    if (stageFlags[2] == 6) {
                        currentScene = 1;
                        openChapterWithDialog(currentScene, 2);
                        stageFlags[2] = 10;
                        player.experience += levelCosts[2];
                        PlayerCharacter.statPairsE = clearRow(30, PlayerCharacter.statPairsE);
                        packState();
                    }
                    break;
                case 18:
                    // Every stageFlags[2] value except 1 also reaches the
                    // openChapterWithDialog(15, 0) below after its own branch, since only that
                    // branch breaks.
                    if (stageFlags[2] == 4) {
                        currentScene = 15;
                        selectedItem = 0;
                        openChapterWithDialog(currentScene, 1);
                        selectedItem++;
                    }
                    // At 2 the line is handed to levelId 17 by setting 6, after zeroing rows with
                    // id 5 in statPairsE and passing 4 and 29 to markGrid, which counts id 30
                    // there.
                    if (stageFlags[2] == 2) {
                        currentScene = 15;
                        openChapterWithDialog(currentScene, 6);
                        stageFlags[2] = 6;
                        PlayerCharacter.statPairsE = clearRow(5, PlayerCharacter.statPairsE);
                        PlayerCharacter.statPairsE = markGrid(PlayerCharacter.statPairsE, 4, 29);
                    }
                    if (stageFlags[2] == 1) {
                        currentScene = 15;
                        openChapterWithDialog(currentScene, 7);
                        break;
                    }
                    currentScene = 15;
                    openChapterWithDialog(currentScene, 0);
                    break;
                case 19:
                    // Checks 1 before 0, so the 1 written in the 0 branch isn't acted on until the
                    // next press.
                    if (stageFlags[6] == 1) {
                        currentScene = 12;
                        openChapterWithDialog(currentScene, 1);
                    }
                    if (stageFlags[6] == 0) {
                        currentScene = 12;
                        selectedItem = 0;
                        openChapterWithDialog(currentScene, 0);
                        selectedItem++;
                        stageFlags[6] = 1;
                    }
                    if (stageFlags[6] == 2) {
                        currentScene = 12;
                        selectedItem = 0;
                        openItemPage(currentScene, 1);
                        selectedItem++;
                    }
                    break;
                case 20:
                    currentScene = 13;
                    openChapterWithDialog(currentScene, 0);
                    break;
                case 21:
                    currentScene = 14;
                    openChapterWithDialog(currentScene, 0);
                    break;
                case 22:
                    currentScene = 16;
                    selectedItem = 0;
                    openChapterWithDialog(currentScene, 0);
                    selectedItem++;
                    break;
                case 23:
                    currentScene = 17;
                    selectedItem = 0;
                    openChapterWithDialog(currentScene, 0);
                    selectedItem++;
                    break;
                case 24:
                    currentScene = 18;
                    openChapterWithDialog(currentScene, 0);
                    break;
                case 25:
                    currentScene = 19;
                    openChapterWithDialog(currentScene, 0);
                    break;
                case 26:
                    // An else-if chain: 0 starts the line at 1, 2 grants levelCosts[3] and sets
                    // 10, 10 shows dialog 2, and any other value, including 1, shows dialog 1.
                    if (stageFlags[3] == 0) {
                        currentScene = 20;
                        openChapterWithDialog(currentScene, 0);
                        stageFlags[3] = 1;
                    } else if (stageFlags[3] == 2) {
                        currentScene = 1;
                        openChapterWithDialog(currentScene, 3);
                        stageFlags[3] = 10;
                        player.experience += levelCosts[3];
                        PlayerCharacter.statPairsE = clearRow(6, PlayerCharacter.statPairsE);
                        packState();
                    } else if (stageFlags[3] == 10) {
                        currentScene = 20;
                        openChapterWithDialog(currentScene, 2);
                    } else {
                        currentScene = 20;
                        openChapterWithDialog(currentScene, 1);
                    }
                    break;
                case 27:
                    // stageFlags[5] 3 comes from scene 22's first script; at 2 the second half of
                    // scene 21 starts from item page 4.
                    if (stageFlags[5] == 3) {
                        currentScene = 21;
                        selectedItem = 0;
                        openChapterWithDialog(currentScene, 1);
                        selectedItem++;
                    } else if (stageFlags[5] == 1) {
                        currentScene = 21;
                        openChapterWithDialog(currentScene, 5);
                    } else {
                        if (stageFlags[5] == 2) {
                            currentScene = 21;
                            selectedItem = 0;
                            openItemPage(currentScene, 4);
                            selectedItem++;
                        } else {
                            currentScene = 21;
                            openChapterWithDialog(currentScene, 0);
                        }
                    }
                    break;
                case 28:
                    // 0 starts scene 22's first script and 2 its second; 1 and 10 only show
                    // dialogs 4 and 7.
                    if (stageFlags[4] == 0) {
                        currentScene = 22;
                        selectedItem = 0;
                        openChapterWithDialog(currentScene, 0);
                        selectedItem++;
                    }
                    if (stageFlags[4] == 2) {
                        currentScene = 22;
                        selectedItem = 0;
                        openItemPage(currentScene, 2);
                        selectedItem++;
                    }
                    if (stageFlags[4] == 1) {
                        currentScene = 22;
                        openChapterWithDialog(currentScene, 4);
                    }
                    if (stageFlags[4] == 10) {
                        currentScene = 22;
                        openChapterWithDialog(currentScene, 7);
                    }
                    break;
                case 29:
                    currentScene = 23;
                    openChapterWithDialog(currentScene, 0);
                    break;
                case 30:
                    currentScene = 24;
                    openChapterWithDialog(currentScene, 0);
                    break;
                case 31:
                    currentScene = 25;
                    openChapterWithDialog(currentScene, 0);
                    break;
                case 32:
                    currentScene = 26;
                    openChapterWithDialog(currentScene, 0);
                    break;
                case 33:
                    // At 2 the line is set to 10 here, which the check at the top of updateGame
                    // turns into sub-scene 27 once player.moving is false.
                    if (stageFlags[7] == 0) {
                        currentScene = 27;
                        selectedItem = 0;
                        openChapterWithDialog(currentScene, 0);
                        selectedItem++;
                    }
                    if (stageFlags[7] == 1) {
                        currentScene = 29;
                        openChapterWithDialog(currentScene, 0);
                    }
                    if (stageFlags[7] == 2) {
                        currentScene = 29;
                        stageFlags[7] = 10;
                        openChapterWithDialog(currentScene, 1);
                    }
                    break;
            }
        } else {
            // Idle pose: weapon index 4 + lastAction, so each of the four directions keeps its own
            // index from 4 to 7.
            player.setWeaponIndex((4 + lastAction));
        }
    }

    /**
     * Zeroes, in place, the count of every {id, count} row whose id equals dialogId, and returns
     * compactSlots(4, equipTable). Unlike markGrid the id is compared unshifted: clearRow(3, …)
     * turns {{3,2},{5,1}} into {{3,0},{5,1}} before compaction.
     */
    private int[][] clearRow(int dialogId, int[][] equipTable) {
        for (int i = 0; i < equipTable.length; i++) {
            if (equipTable[i][0] == dialogId) equipTable[i][1] = 0;
        }
        return compactSlots(4, equipTable);
    }

}
