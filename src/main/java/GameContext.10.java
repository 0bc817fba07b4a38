/*
 * Runs the per-frame update logic of a MIDP Canvas game. It covers a field scene where the player
 * walks inside a bounded box and can start chapters, a scrolling-text mode, and a family of menus:
 * main ring, attributes, options, save, help pages, skills, equipment, inventory, sell and shop.
 * Each update method polls the static key flags and calls clearKeys before acting on a press.
 * Screens change only by calling setSubScene with a numeric id. The item screens share
 * categoryIndex, listCursor, scrollOffset and popupCursor, and edit the static PlayerCharacter
 * tables of [id, count] pairs; compactSlots keeps those tables packed and refreshes
 * inventoryCounts. Player or item changes are followed by packState.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

public class GameContext extends Canvas implements Runnable {
    /**
     * Shared switches read by the menus: index 0 allows skill learning and makes the skill menu
     * return to sub-scene 11; index 2 is cleared when the confirm menu backs out.
     */
    public boolean[] flags;
    private int[] valueList;
    private int[] indexList;
    private Image screenImage;
    private Image[] frameImages;
    private Image menuImage;
    private Image backImage;
    private Image panelImage;
    private Image cursorImage;
    private Image borderImage;
    private Image[] iconImages;
    private int[][] gridData;
    public static int[] baseStats;
    /**
     * Item id that marks an equipment slot as holding nothing; unequip and replace compare
     * PlayerCharacter.equippedItems against it before returning an item to the inventory.
     */
    private int emptySlot;
    private boolean running;
    public boolean paused;
    public static int roleIndex;
    private int levelId;
    private int menuCursor;
    private int slideStep;
    private int slideSpeed;
    private int attributeCursor;
    /**
     * Position restored when leaving the attribute screen: element 0 is copied back to player.posX
     * and element 1 to player.posY.
     */
    private int[] savedPosition;
    private int optionCursor;
    private int skillRow;
    private int skillCursor;
    private int equipCursor;
    private int listCursor;
    private int categoryIndex;
    private int confirmCursor;
    public String[] optionLabels;
    /**
     * Last walking direction as set by updateScene: 0 for the up key, 1 down, 2 left, 3 right; the
     * idle animation index is 4 + facing, so idle sets use 4..7.
     */
    public int facing;
    public boolean started;
    public String[] helpLines;
    public int messageIndex;
    public String[] dialogueLines;
    /**
     * Grows by 2 on each text-mode update and decides both when text mode ends and which
     * cutsceneIndex is current.
     */
    public int scriptTimer;
    public boolean soundOn;
    public String[] skillDescLines;
    public String messageText;
    public int counter;
    /**
     * 0 selects the walkable field scene in updateScene; any other value runs scrolling-text mode,
     * which sets it back to 0 when the text ends or back is pressed.
     */
    public int currentArea;
    public int loadProgress;
    public String[] attributeLines;
    public int[] slotValues;
    public byte[] saveData;
    public int frameCount;
    public int tick;
    public Image[] spriteImages;
    public Image enemyImage;
    public Image headImage;
    public int cameraX;
    public int cameraY;
    private static boolean keyFire;
    private static boolean keyBack;
    private static boolean keyOk;
    private static boolean keyUp;
    private static boolean keyDown;
    private static boolean keyLeft;
    private static boolean keyRight;
    private static boolean anyKey;
    public PlayerCharacter player;
    private int animTick;
    private int scrollOffset;
    private int frameTimer;
    private boolean chapterThreeTrigger;
    private boolean chapterTwoTrigger;
    private boolean inDialogue;
    public int cutsceneIndex;
    private int[][] skillTable;
    private int popupCursor;
    /**
     * Live [id, count] entries per category 0..4, rewritten by compactSlots; the inventory and
     * sell lists clamp listCursor to this count.
     */
    private int[] inventoryCounts;
    /**
     * Buyable rows per shop category; entry 4 bounds the list on levels 11 and 22, entries 0..3 on
     * other levels.
     */
    private int[] shopCounts;
    /**
     * Entry 0 is rewritten each time the inventory popup opens, choosing one of two labels by
     * canUse.
     */
    private String[] useOptions;
    /**
     * Entry 0 is rewritten each time the shop popup opens, choosing one of two labels by whether
     * the price can be paid.
     */
    private String[] buyOptions;
    private int selectedIndex;
    private boolean chapterThreeStarted;
    private boolean chapterTwoStarted;
    private boolean closing;
    private boolean menuReady;
    private boolean saveDone;
    private boolean skillSelected;
    private boolean equipPopupOpen;
    private boolean fromEquipMenu;
    private boolean popupOpen;
    private boolean canUse;
    private boolean shopHint;
    private boolean canBuy;
    public int pageSize; // lines per page in the help pager
    /**
     * Zero-based page of helpLines; the last page is (helpLines.length - 1) / pageSize.
     */
    public int helpPage;

    // ---- Shared helpers for scene main updates ----

    private void updateScene() {
        if (currentArea == 0) {
            // The player animates every frame, including while a dialogue is shown.
            player.update();
            // During dialogue, movement and chapter triggers are skipped, and text advances only
            // when not paused.
            if (inDialogue) {
                if (!paused) {
                    advanceText();
                }
            } else {
                // The else-if chain moves in at most one direction per frame, with up taking
                // priority over down, left and right.
                if (keyUp) {
                    // Up moves only while posY is above 120, so the last step can take y below 120
                    // by less than stepY; for example stepY 4 and posY 122 gives 118, after which
                    // up stops.
                    if (player.posY > 120) {
                        player.posY -= player.stepY;
                    }
                    facing = 0;
                    player.setAnimation(0);
                } else if (keyDown) {
                    // Down is checked before moving, so y never exceeds 320; with stepY 4, posY
                    // 312 moves to 316 and posY 316 stays.
                    if (player.posY < 320 - player.stepY) {
                        player.posY += player.stepY;
                    }
                    facing = 1;
                    player.setAnimation(1);
                } else if (keyLeft) {
                    // Left needs posX > 80 + stepX, so x stays above 80; with stepX 4, posX 85
                    // moves to 81 while posX 84 stays.
                    if (player.posX > 80 + player.stepX) {
                        player.posX -= player.stepX;
                    }
                    facing = 2;
                    player.setAnimation(2);
                } else if (keyRight) {
                    // Right needs posX < 160 - stepX, so x never passes 160; with stepX 4, posX
                    // 155 moves to 159 and posX 156 stays.
                    if (player.posX < 160 - player.stepX) {
                        player.posX += player.stepX;
                    }
                    facing = 3;
                    player.setAnimation(3);
                } else {
                    // idle animation for the last facing direction
                    player.setAnimation(4 + facing);
                }
                // Both trigger checks run on the same press, so if both triggers are set chapter 2
                // opens last and levelId ends as 8.
                if (keyOk || keyFire) {
                    clearKeys();
                    if (chapterThreeTrigger) {
                        levelId = 9;
                        openChapter(3, 0);
                        inDialogue = true;
                        chapterThreeStarted = true;
                    }
                    if (chapterTwoTrigger) {
                        levelId = 8;
                        openChapter(2, 0);
                        inDialogue = true;
                        chapterTwoStarted = true;
                    }
                }
            }
        } else {
            // scrolling text: ends when all lines have passed or on back
            scriptTimer += 2;
            // Text mode ends once the timer passes 21 units per line plus 50; with 10 lines and a
            // timer starting at 0 that is above 260, after 131 updates.
            if (scriptTimer > dialogueLines.length * 21 + 50) {
                currentArea = 0;
            }
            // After 180, cutsceneIndex steps up once every 21 timer units; a timer of 222 gives
            // (222 - 180) / 21 = 2.
            if (scriptTimer > 180) {
                cutsceneIndex = (scriptTimer - 180) / 21;
            }
            if (keyBack) {
                clearKeys();
                currentArea = 0;
            }
        }
    }

    /**
     * Main ring menu update: slides in, takes input once fully shown, and slides out on back.
     */
    private void updateMainMenu() {
        // menu slides in first; input is handled once it is fully shown
        if (!closing) {
            // slideStep grows until slideStep * slideSpeed exceeds 227, and menuReady is set on
            // the next frame; with slideSpeed 20, steps run up to 12 (240) and the menu is ready
            // one frame later.
            if (slideStep * slideSpeed <= 227) {
                slideStep++;
            } else {
                menuReady = true;
            }
        }
        // Closing undoes the slide 3 steps per frame with input dropped, then switches to
        // sub-scene 11 once slideStep reaches 0 or below.
        if (closing) {
            clearKeys();
            menuReady = false;
            slideStep -= 3;
            if (slideStep <= 0) {
                setSubScene(11);
                closing = false;
            }
        }
        if (menuReady) {
            // Six entries wrap over 0..5, and confirming maps them in order to sub-scenes 12
            // through 17.
            if (keyLeft) {
                clearKeys();
                menuCursor = --menuCursor < 0 ? 5 : menuCursor;
            }
            if (keyRight) {
                clearKeys();
                menuCursor = ++menuCursor > 5 ? 0 : menuCursor;
            }
            if (keyFire || keyOk) {
                clearKeys();
                menuReady = false;
                switch (menuCursor) {
                    case 0:
                        setSubScene(12);
                        break;
                    case 1:
                        setSubScene(13);
                        break;
                    case 2:
                        setSubScene(14);
                        break;
                    case 3:
                        setSubScene(15);
                        break;
                    case 4:
                        setSubScene(16);
                        break;
                    case 5:
                        setSubScene(17);
                        break;
                }
            }
        }
        // Back is checked even while the menu is still sliding in, so closing can start before
        // menuReady was ever set.
        if (keyBack) {
            clearKeys();
            menuReady = false;
            closing = true;
        }
    }

    /**
     * Attribute screen: the cursor cycles over four rows, and confirm spends one point on the
     * selected row while points remain.
     */
    private void updateAttributeMenu() {
        if (keyUp) {
            clearKeys();
            attributeCursor = --attributeCursor < 0 ? 3 : attributeCursor;
            if (player.attributePoints > 0) {
                // The hint is a prefix chosen by whether points remain (attributeHints[0][4] or
                // [0][5]) followed by the current role's hint for the row, wrapped to width 210.
                attributeLines = RenderUtil.wrapText(new StringBuffer().append(PlayerCharacter.attributeHints[0][4]).append(PlayerCharacter.attributeHints[roleIndex][attributeCursor]).toString(), 210);
            } else {
                attributeLines = RenderUtil.wrapText(new StringBuffer().append(PlayerCharacter.attributeHints[0][5]).append(PlayerCharacter.attributeHints[roleIndex][attributeCursor]).toString(), 210);
            }
        }
        if (keyDown) {
            clearKeys();
            attributeCursor = ++attributeCursor > 3 ? 0 : attributeCursor;
            if (player.attributePoints > 0) {
                attributeLines = RenderUtil.wrapText(new StringBuffer().append(PlayerCharacter.attributeHints[0][4]).append(PlayerCharacter.attributeHints[roleIndex][attributeCursor]).toString(), 210);
            } else {
                attributeLines = RenderUtil.wrapText(new StringBuffer().append(PlayerCharacter.attributeHints[0][5]).append(PlayerCharacter.attributeHints[roleIndex][attributeCursor]).toString(), 210);
            }
        }
        if (keyOk) {
            clearKeys();
            if (player.attributePoints > 0) {
                // The point is applied before the counter drops, and packState follows so the new
                // values are packed right away.
                spendAttributePoint(attributeCursor);
                player.attributePoints--;
                packState();
            }
            // Once the last point is spent, the hint switches to the no-points prefix without
            // waiting for a cursor move.
            if (player.attributePoints <= 0) {
                attributeLines = RenderUtil.wrapText(new StringBuffer().append(PlayerCharacter.attributeHints[0][5]).append(PlayerCharacter.attributeHints[roleIndex][attributeCursor]).toString(), 210);
            }
        }
        // Leaving restores the saved position, faces down, and resets the cursor so the next visit
        // starts at row 0.
        if (keyBack) {
            clearKeys();
            player.posX = savedPosition[0];
            player.posY = savedPosition[1];
            facing = 1;
            attributeCursor = 0;
            setSubScene(18);
        }
        player.update();
    }

    /**
     * Options menu: label 1 is refreshed every frame from soundOn, so it matches the state right
     * after a toggle.
     */
    private void updateOptionsMenu() {
        if (soundOn) {
            optionLabels[1] = "\u58f0\u97f3\u5f00\u542f";
        } else {
            optionLabels[1] = "\u58f0\u97f3\u5173\u95ed";
        }
        if (keyUp) {
            clearKeys();
            // The cursor wraps over however many labels optionLabels holds, not a fixed count.
            optionCursor = --optionCursor < 0 ? optionLabels.length - 1 : optionCursor;
        }
        if (keyDown) {
            clearKeys();
            optionCursor = ++optionCursor > optionLabels.length - 1 ? 0 : optionCursor;
        }
        if (keyFire || keyOk) {
            clearKeys();
            switch (optionCursor) {
                case 0:
                    setSubScene(18);
                    break;
                case 1: // 声音开关
                    // Music is stopped or started to match the new soundOn value immediately.
                    soundOn = !soundOn;
                    if (!soundOn) {
                        stopMusic();
                    } else {
                        playBgMusic();
                    }
                    break;
                case 2:
                    setSubScene(20);
                    break;
                case 3:
                    setSubScene(21);
                    break;
                case 4:
                    // loadProgress is reset before enterScene(1), so loading starts from zero.
                    loadProgress = 0;
                    enterScene(1);
                    break;
                default:
                    break;
            }
        }
        if (keyBack) {
            clearKeys();
            setSubScene(18);
        }
    }

    /**
     * Save screen: the first confirm calls saveGame and sets saveDone; a later confirm leaves to
     * sub-scene 17.
     */
    private void updateSaveMenu() {
        if (keyFire || keyOk) {
            clearKeys();
            // saveDone is not cleared in this method, so after one save a confirm here only
            // leaves.
            if (saveDone) {
                setSubScene(17);
            } else {
                saveGame();
                saveDone = true;
            }
        }
        if (keyBack) {
            clearKeys();
            setSubScene(17);
        }
    }

    /**
     * Help pager: fire goes to the next page and wraps from the last to page 0, while up and down
     * stop at the ends.
     */
    private void updateTextPage() {
        if (keyFire) {
            clearKeys();
            helpPage++;
            // With 25 lines and pageSize 10 the last page is 24 / 10 = 2, so fire cycles through
            // pages 0, 1 and 2.
            if (helpPage > (helpLines.length - 1) / pageSize) {
                helpPage = 0;
            }
        }
        if (keyBack) {
            clearKeys();
            setSubScene(17);
        }
        if (keyUp) {
            clearKeys();
            if (helpPage > 0) {
                helpPage--;
            }
        }
        if (keyDown) {
            clearKeys();
            if (helpPage < (helpLines.length - 1) / pageSize) {
                helpPage++;
            }
        }
    }

    // ---- Skill menu update ----

    private void updateSkillMenu() {
        // row 0 holds skills 0..8, row 1 holds skills 9 and up
        if (keyUp) {
            clearKeys();
            if (!skillSelected) {
                if (skillRow == 0) {
                    // Row 0 cycles skillCursor over 0..8; row 1 cycles over 9..skillTable.length -
                    // 1, so with 14 skills, up from 9 gives 8, which is below 9, and wraps to 13.
                    skillCursor = --skillCursor < 0 ? 8 : skillCursor;
                } else {
                    skillCursor = --skillCursor < 9 ? skillTable.length - 1 : skillCursor;
                }
            }
            // The description is rewrapped on every direction press, even when skillSelected keeps
            // the cursor in place.
            skillDescLines = RenderUtil.wrapText(PlayerCharacter.skillDescriptions[skillCursor], 210);
        }
        if (keyDown) {
            clearKeys();
            if (!skillSelected) {
                if (skillRow == 0) {
                    skillCursor = ++skillCursor > 8 ? 0 : skillCursor;
                } else {
                    skillCursor = ++skillCursor > skillTable.length - 1 ? 9 : skillCursor;
                }
            }
            skillDescLines = RenderUtil.wrapText(PlayerCharacter.skillDescriptions[skillCursor], 210);
        }
        if (keyLeft) {
            clearKeys();
            if (!skillSelected) {
                // Switching rows always moves the cursor to the first skill of the new row: 0 or
                // 9.
                skillRow = --skillRow < 0 ? 1 : skillRow;
                if (skillRow == 0) {
                    skillCursor = 0;
                } else {
                    skillCursor = 9;
                }
            }
            skillDescLines = RenderUtil.wrapText(PlayerCharacter.skillDescriptions[skillCursor], 210);
        }
        if (keyRight) {
            clearKeys();
            if (!skillSelected) {
                skillRow = ++skillRow > 1 ? 0 : skillRow;
                if (skillRow == 0) {
                    skillCursor = 0;
                } else {
                    skillCursor = 9;
                }
            }
            skillDescLines = RenderUtil.wrapText(PlayerCharacter.skillDescriptions[skillCursor], 210);
        }
        if (keyFire) {
            clearKeys();
            // Fire toggles skillSelected, which freezes cursor movement and blocks learning until
            // it is toggled off.
            skillSelected = !skillSelected;
        }
        if (keyBack) {
            clearKeys();
            // Back first clears a selection; only a second back leaves, to sub-scene 11 when
            // flags[0] is set (clearing it) or to 18 otherwise.
            if (skillSelected) {
                skillSelected = false;
            } else if (flags[0]) {
                setSubScene(11);
                flags[0] = false;
            } else {
                setSubScene(18);
            }
        }
        if (keyOk) {
            clearKeys();
            // 学习技能：等级足够、有技能点且未满 10 级
            if (flags[0] && !skillSelected && player.level >= skillTable[skillCursor][3] && player.skillPoints > 0 && skillTable[skillCursor][4] < 10) {
                skillTable[skillCursor][4]++;
                player.skillPoints--;
                packState();
            }
        }
    }

    // ---- Equipment menu update ----

    private void updateEquipMenu() {
        // Equipment screen: equipCursor picks one of four slots, and popupCursor one of three
        // popup actions.
        if (keyUp) {
            clearKeys();
            if (!equipPopupOpen) {
                equipCursor = --equipCursor < 0 ? 3 : equipCursor;
            } else {
                popupCursor = --popupCursor < 0 ? 2 : popupCursor;
            }
        }
        if (keyDown) {
            clearKeys();
            if (!equipPopupOpen) {
                equipCursor = ++equipCursor > 3 ? 0 : equipCursor;
            } else {
                popupCursor = ++popupCursor > 2 ? 0 : popupCursor;
            }
        }
        if (keyFire || keyOk) {
            clearKeys();
            if (!equipPopupOpen) {
                equipPopupOpen = true;
                popupCursor = 0;
            } else {
                switch (popupCursor) {
                    case 0:
                        // Opens the inventory filtered to the slot's category; fromEquipMenu makes
                        // back in that screen return to sub-scene 13 instead of 18.
                        setSubScene(14);
                        fromEquipMenu = true;
                        categoryIndex = equipCursor;
                        break;
                    case 1:  // 卸下
                        // Slots 0..3 map to inventoryA..inventoryD; the returned array must be
                        // stored back because addToSlot returns a new compacted array.
                        if (PlayerCharacter.equippedItems[equipCursor] != emptySlot) {
                            switch (equipCursor) {
                                case 0:
                                    PlayerCharacter.inventoryA = addToSlot(equipCursor, PlayerCharacter.inventoryA);
                                    break;
                                case 1:
                                    PlayerCharacter.inventoryB = addToSlot(equipCursor, PlayerCharacter.inventoryB);
                                    break;
                                case 2:
                                    PlayerCharacter.inventoryC = addToSlot(equipCursor, PlayerCharacter.inventoryC);
                                    break;
                                case 3:
                                    PlayerCharacter.inventoryD = addToSlot(equipCursor, PlayerCharacter.inventoryD);
                                    break;
                            }
                        }
                        // The slot is cleared even when it was already empty, and packState
                        // follows either way.
                        PlayerCharacter.equippedItems[equipCursor] = emptySlot; // 卸下该槽位的装备
                        equipPopupOpen = false;
                        popupCursor = 0;
                        packState();
                        break;
                    case 2:  // 取消
                        equipPopupOpen = false;
                        popupCursor = 0;
                        break;
                }
            }
        }
        if (keyBack) {
            clearKeys();
            if (!equipPopupOpen) {
                setSubScene(18);
            } else {
                equipPopupOpen = false;
                popupCursor = 0;
            }
        }
    }

    // Puts the item equipped in the slot back into the inventory as an [id, count] pair
    private int[][] addToSlot(int slot, int[][] dict) {
        for (int j = 0; j < dict.length; j++) {
            // Live entries sit at the front after compaction, so the first empty entry means no
            // later entry can match; an empty slot stops here without changes.
            if (dict[j][1] <= 0) {
                if (PlayerCharacter.equippedItems[slot] != emptySlot) {
                    dict[j][0] = PlayerCharacter.equippedItems[slot];
                    dict[j][1]++;
                }
                // If every entry is live and none matches, the loop ends without storing the item.
                break;
            } else if (dict[j][0] == PlayerCharacter.equippedItems[slot]) {
                dict[j][1]++;
                break;
            }
        }
        return compactSlots(slot, dict);
    }

    // ---- Inventory / item management ----

    private void updateInventoryMenu() {
        if (keyLeft) {
            clearKeys();
            if (!popupOpen) {
                categoryIndex = --categoryIndex < 0 ? 4 : categoryIndex;
                listCursor = 0;
                scrollOffset = 0;
            }
        }
        if (keyRight) {
            clearKeys();
            if (!popupOpen) {
                categoryIndex = ++categoryIndex > 4 ? 0 : categoryIndex;
                listCursor = 0;
                scrollOffset = 0;
            }
        }
        if (keyUp) {
            clearKeys();
            if (!popupOpen) {
                listCursor--;
                if (listCursor < 0) {
                    listCursor = 0;
                }
                // Scrolling up pulls the four-row window's top to the cursor so the cursor stays
                // visible.
                if (listCursor < scrollOffset) {
                    scrollOffset = listCursor;
                }
            } else {
                popupCursor = --popupCursor < 0 ? 1 : popupCursor;
            }
        }
        if (keyDown) {
            clearKeys();
            if (!popupOpen) {
                listCursor++;
                if (listCursor >= inventoryCounts[categoryIndex]) {
                    listCursor = inventoryCounts[categoryIndex] - 1;
                }
                // The window shows four rows starting at scrollOffset; moving to row 4 with offset
                // 0 sets offset 1, showing rows 1..4.
                if (scrollOffset <= listCursor - 4) {
                    scrollOffset = listCursor - 4 + 1;
                }
            } else {
                popupCursor = ++popupCursor > 1 ? 0 : popupCursor;
            }
        }
        if (keyFire || keyOk) {
            clearKeys();
            // Fire does nothing in an empty category, so the popup never opens over an empty list.
            if (inventoryCounts[categoryIndex] > 0) {
                if (!popupOpen) {
                    popupOpen = true;
                    popupCursor = 0;
                    // canUse is only read in this document; it chooses label 0 here and decides
                    // whether action 0 changes anything.
                    if (!canUse) { //装备不可用
                        useOptions[0] = "\u65e0\u6cd5\u4f7f\u7528";
                    } else {
                        useOptions[0] = "\u4f7f\u7528";
                    }
                } else {
                    switch (popupCursor) {
                        case 0://使用or替换装备
                            if (canUse) {
                                switch (categoryIndex) {
                                    case 0:
                                        PlayerCharacter.inventoryA = replaceSlot(categoryIndex, listCursor, PlayerCharacter.inventoryA);
                                        break;
                                    case 1:
                                        PlayerCharacter.inventoryB = replaceSlot(categoryIndex, listCursor, PlayerCharacter.inventoryB);
                                        break;
                                    case 2:
                                        PlayerCharacter.inventoryC = replaceSlot(categoryIndex, listCursor, PlayerCharacter.inventoryC);
                                        break;
                                    case 3:
                                        PlayerCharacter.inventoryD = replaceSlot(categoryIndex, listCursor, PlayerCharacter.inventoryD);
                                        break;
                                    case 4: // 消耗品
                                        // Consumable id 1 restores hp by equipStatTable[4][1][0]
                                        // up to baseStats[1], and id 2 restores mp by
                                        // equipStatTable[4][2][0] up to baseStats[3]; each use
                                        // takes one from the count.
                                        if (PlayerCharacter.inventoryE[listCursor][1] > 0) {//有数量才可使用
                                            if (PlayerCharacter.inventoryE[listCursor][0] == 1) {
                                                player.hp += PlayerCharacter.equipStatTable[categoryIndex][1][0];
                                                if (player.hp > baseStats[1]) {
                                                    player.hp = baseStats[1];
                                                }
                                                PlayerCharacter.inventoryE[listCursor][1]--;
                                            }
                                            if (PlayerCharacter.inventoryE[listCursor][0] == 2) {
                                                player.mp += PlayerCharacter.equipStatTable[categoryIndex][2][0];
                                                if (player.mp > baseStats[3]) {
                                                    player.mp = baseStats[3];
                                                }
                                                PlayerCharacter.inventoryE[listCursor][1]--;
                                            }
                                            // Compacting after use drops an entry whose count hit
                                            // 0 and updates inventoryCounts[4].
                                            PlayerCharacter.inventoryE = compactSlots(categoryIndex, PlayerCharacter.inventoryE);
                                        }
                                        break;
                                }
                                packState();
                            }
                            // After an action the list goes back to the top, because compaction
                            // may have shifted or removed the selected entry.
                            popupOpen = false;
                            listCursor = 0;
                            scrollOffset = 0;
                            break;
                        case 1://取消
                            popupOpen = false;
                            popupCursor = 0;
                            break;
                    }
                }
            }
        }
        if (keyBack) {
            clearKeys();
            if (!popupOpen) {
                // Back from an inventory opened through the equipment popup returns there;
                // otherwise it returns to sub-scene 18.
                if (fromEquipMenu) {
                    setSubScene(13);
                } else {
                    setSubScene(18);
                }
            } else {
                popupOpen = false;
            }
        }
    }

    /**
     * Equips the item at index into slot and puts the old item back; picking the item already
     * equipped changes nothing.
     */
    private int[][] replaceSlot(int slot, int index, int[][] inventory) {
        if (PlayerCharacter.equippedItems[slot] != inventory[index][0]) {//选的不是同一个，替换
            // The old item is returned before the count drops, using the same match-or-first-empty
            // rule as addToSlot; with {[3,1],[5,2],[0,0]}, equipped id 4 and index 1, id 4 goes to
            // index 2, id 5 is equipped and left with count 1.
            for (int j = 0; j < inventory.length; j++) {
                if (inventory[j][1] <= 0) {
                    if (PlayerCharacter.equippedItems[slot] != emptySlot) {
                        inventory[j][0] = PlayerCharacter.equippedItems[slot];
                        inventory[j][1]++;
                    }
                    break;
                } else if (inventory[j][0] == PlayerCharacter.equippedItems[slot]) {
                    inventory[j][1]++;
                    break;
                }
            }
            PlayerCharacter.equippedItems[slot] = inventory[index][0];//装备所选物品
            inventory[index][1]--;
            inventory = compactSlots(slot, inventory);
        }
        return inventory;
    }

    // Moves the non-empty [id, count] pairs to the front and recounts them for the slot
    private int[][] compactSlots(int slot, int[][] dict) {
        // {[2,0],[6,3],[0,0],[8,1]} becomes {[6,3],[8,1],[0,0],[0,0]}, and the count for the slot
        // becomes 2.
        int[][] temp = new int[dict.length][2];
        int j = 0;
        for (int k = 0; k < dict.length; k++) {
            if (dict[k][1] > 0) {
                temp[j][0] = dict[k][0];
                temp[j][1] = dict[k][1];
                dict[k][0] = 0;
                dict[k][1] = 0;
                j++;
            }
        }
        dict = temp;
        inventoryCounts[slot] = 0;
        for (int k = 0; k < dict.length; k++) {
            if (dict[k][1] > 0) {
                inventoryCounts[slot]++;
            }
        }
        return dict;
    }

    /**
     * Two-choice menu leading to sub-scenes 22 or 23; back returns to 11 and drops backImage and
     * flags[2].
     */
    private void updateConfirmMenu() {
        if (keyUp) {
            clearKeys();
            confirmCursor = --confirmCursor < 0 ? 1 : confirmCursor;
        }
        if (keyDown) {
            clearKeys();
            confirmCursor = ++confirmCursor > 1 ? 0 : confirmCursor;
        }
        if (keyFire || keyOk) {
            clearKeys();
            switch (confirmCursor) {
                case 0:
                    setSubScene(22);
                    break;
                case 1:
                    setSubScene(23);
                    break;
            }
        }
        if (keyBack) {
            clearKeys();
            setSubScene(11);
            backImage = null;
            flags[2] = false;
        }
    }

    /**
     * Sells one unit of the row at listCursor, crediting column 8 of its table row in
     * categoryIndex, then compacts; the index argument is not what selects the row.
     */
    private int[][] sellItem(int slot, int index, int[][] dict) {
        if (dict[listCursor][1] > 0) {
            player.money += PlayerCharacter.equipStatTable[categoryIndex][dict[listCursor][0]][8]; //卖出 增加金钱
            dict[listCursor][1]--;
        }
        return compactSlots(slot, dict);
    }

    // ---- Sell / shop transaction ----
    private void updateSellMenu() {
        if (keyLeft) {
            clearKeys();
            if (!popupOpen) {
                categoryIndex = --categoryIndex < 0 ? 4 : categoryIndex;
                listCursor = 0;
                scrollOffset = 0;
            }
        }
        if (keyRight) {
            clearKeys();
            if (!popupOpen) {
                categoryIndex = ++categoryIndex > 4 ? 0 : categoryIndex;
                listCursor = 0;
                scrollOffset = 0;
            }
        }
        if (keyUp) {
            clearKeys();
            if (!popupOpen) {
                listCursor--;
                if (listCursor < 0) {
                    listCursor = 0;
                }
                if (listCursor < scrollOffset) {
                    scrollOffset = listCursor;
                }
            } else {
                popupCursor = --popupCursor < 0 ? 1 : popupCursor;
            }
        }
        if (keyDown) {
            clearKeys();
            if (!popupOpen) {
                listCursor++;
                if (listCursor >= inventoryCounts[categoryIndex]) {
                    listCursor = inventoryCounts[categoryIndex] - 1;
                }
                if (scrollOffset <= listCursor - 4) {
                    scrollOffset = listCursor - 4 + 1;
                }
            } else {
                popupCursor = ++popupCursor > 1 ? 0 : popupCursor;
            }
        }
        if (keyFire || keyOk) {
            clearKeys();
            if (inventoryCounts[categoryIndex] > 0) {
                if (!popupOpen) {
                    popupOpen = true;
                    popupCursor = 0;
                } else {
                    switch (popupCursor) {
                        case 0: //卖出
                            switch (categoryIndex) {
                                case 0:
                                    PlayerCharacter.inventoryA = sellItem(categoryIndex, listCursor, PlayerCharacter.inventoryA);
                                    break;
                                case 1:
                                    PlayerCharacter.inventoryB = sellItem(categoryIndex, listCursor, PlayerCharacter.inventoryB);
                                    break;
                                case 2:
                                    PlayerCharacter.inventoryC = sellItem(categoryIndex, listCursor, PlayerCharacter.inventoryC);
                                    break;
                                case 3:
                                    PlayerCharacter.inventoryD = sellItem(categoryIndex, listCursor, PlayerCharacter.inventoryD);
                                    break;
                                case 4: // 消耗品
                                    if (PlayerCharacter.inventoryE[listCursor][1] > 0) {
                                        if (PlayerCharacter.inventoryE[listCursor][0] == 1) {
                                            // Consumables are looked up by their own id as the
                                            // table row, so id 1 pays equipStatTable[4][1][1].
                                            player.money += PlayerCharacter.equipStatTable[categoryIndex][PlayerCharacter.inventoryE[listCursor][0]][1];
                                            PlayerCharacter.inventoryE[listCursor][1]--;
                                        }
                                        if (PlayerCharacter.inventoryE[listCursor][0] == 2) {
                                            player.money += PlayerCharacter.equipStatTable[categoryIndex][PlayerCharacter.inventoryE[listCursor][0]][1];
                                            PlayerCharacter.inventoryE[listCursor][1]--;
                                        }
                                        PlayerCharacter.inventoryE = compactSlots(categoryIndex, PlayerCharacter.inventoryE);
                                    }
                                    break;
                            }
                            // After any sale the popup closes and the list goes back to the top,
                            // since compaction may have moved entries.
                            packState();
                            popupOpen = false;
                            listCursor = 0;
                            scrollOffset = 0;
                            break;
                        case 1: //取消
                            popupOpen = false;
                            popupCursor = 0;
                            break;
                    }
                }
            }
        }
        if (keyBack) {
            clearKeys();
            if (!popupOpen) {
                // Back leaves the sell screen for sub-scene 19 unless a popup is open, which it
                // only closes.
                setSubScene(19);
            } else {
                popupOpen = false;
            }
        }
    }

    // ---- Shop ----
    // Levels 11 and 22 sell only category 4 items.

    private void updateShopMenu() {
        if (keyLeft) {
            clearKeys();
            // Level 11 blocks category switching, while other levels wrap over categories 0..3
            // only.
            if (levelId != 11 && !popupOpen) {
                categoryIndex = --categoryIndex < 0 ? 3 : categoryIndex;
                listCursor = 0;
                scrollOffset = 0;
            }
        }
        if (keyRight) {
            clearKeys();
            if (levelId != 11 && !popupOpen) {
                categoryIndex = ++categoryIndex > 3 ? 0 : categoryIndex;
                listCursor = 0;
                scrollOffset = 0;
            }
        }
        if (keyUp) {
            clearKeys();
            if (!popupOpen) {
                listCursor--;
                if (listCursor < 0) {
                    listCursor = 0;
                }
                if (listCursor < scrollOffset) {
                    scrollOffset = listCursor;
                }
            } else {
                popupCursor = --popupCursor < 0 ? 1 : popupCursor;
            }
        }
        if (keyDown) {
            clearKeys();
            if (!popupOpen) {
                listCursor++;
                // On levels 11 and 22 the cursor is bounded by shopCounts[4] whatever
                // categoryIndex holds.
                if (levelId == 11 || levelId == 22) {
                    if (listCursor >= shopCounts[4]) {
                        listCursor = shopCounts[4] - 1;
                    }
                    if (scrollOffset <= listCursor - 4) {
                        scrollOffset = listCursor - 4 + 1;
                    }
                } else {
                    if (listCursor >= shopCounts[categoryIndex]) {
                        listCursor = shopCounts[categoryIndex] - 1;
                    }
                    if (scrollOffset <= listCursor - 4) {
                        scrollOffset = listCursor - 4 + 1;
                    }
                }
            } else {
                popupCursor = ++popupCursor > 1 ? 0 : popupCursor;
            }
        }
        if (keyFire || keyOk) {
            clearKeys();
            if (!popupOpen) {
                popupOpen = true;
                popupCursor = 0;
                if (levelId == 11 || levelId == 22) {
                    // Shop row n reads table row n + 1, so the first listed item uses
                    // equipStatTable[category][1]; affordability is fixed in canBuy when the popup
                    // opens.
                    if (player.money >= PlayerCharacter.equipStatTable[4][listCursor + 1][1]) {
                        canBuy = true;
                        buyOptions[0] = "\u8d2d\u4e70";
                    } else {
                        canBuy = false;
                        buyOptions[0] = "\u91d1\u94b1\u4e0d\u8db3";
                    }
                } else if (player.money >= PlayerCharacter.equipStatTable[categoryIndex][listCursor + 1][8]) {
                    canBuy = true;
                    buyOptions[0] = "\u8d2d\u4e70";
                } else {
                    canBuy = false;
                    buyOptions[0] = "\u91d1\u94b1\u4e0d\u8db3";
                }
            } else {
                switch (popupCursor) {
                    case 0:
                        // The price is charged before buyItem adds the item, and its returned
                        // array replaces the matching PlayerCharacter table.
                        if (canBuy) {
                            if (levelId == 11 || levelId == 22) {
                                shopHint = false;
                                player.money -= PlayerCharacter.equipStatTable[4][listCursor + 1][1];
                                PlayerCharacter.inventoryE = buyItem(PlayerCharacter.inventoryE, 4, listCursor);
                            } else {
                                switch (categoryIndex) {
                                    case 0:
                                        shopHint = false;
                                        player.money -= PlayerCharacter.equipStatTable[categoryIndex][listCursor + 1][8];
                                        PlayerCharacter.inventoryA = buyItem(PlayerCharacter.inventoryA, categoryIndex, listCursor);
                                        break;
                                    case 1:
                                        shopHint = false;
                                        player.money -= PlayerCharacter.equipStatTable[categoryIndex][listCursor + 1][8];
                                        PlayerCharacter.inventoryB = buyItem(PlayerCharacter.inventoryB, categoryIndex, listCursor);
                                        break;
                                    case 2:
                                        shopHint = false;
                                        player.money -= PlayerCharacter.equipStatTable[categoryIndex][listCursor + 1][8];
                                        PlayerCharacter.inventoryC = buyItem(PlayerCharacter.inventoryC, categoryIndex, listCursor);
                                        break;
                                    case 3:
                                        shopHint = false;
                                        player.money -= PlayerCharacter.equipStatTable[categoryIndex][listCursor + 1][8];
                                        PlayerCharacter.inventoryD = buyItem(PlayerCharacter.inventoryD, categoryIndex, listCursor);
                                        break;
                                }
                            }
                        }
                        // packState runs on every confirm of action 0, including when canBuy was
                        // false and nothing changed.
                        packState();
                        popupOpen = false;
                        break;
                    case 1:
                        popupOpen = false;
                        break;
                }
            }
        }
        // Back leaves the shop for sub-scene 19 unless a popup is open, which it only closes.
        if (keyBack) {
            clearKeys();
            if (!popupOpen) {
                setSubScene(19);
            } else {
                popupOpen = false;
            }
        }
    }

}
