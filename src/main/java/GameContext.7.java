/*
 * Draws the game's menu screens on the full canvas: a skill grid over two pages, an equipment slot
 * page, an inventory page, a dialogue choice screen and a shop list with prices. Each paint method
 * first redraws the background (most also draw a border), then reads the cursor, page and popup
 * fields together with static tables in Player and LevelData to decide what to draw. Those fields
 * must therefore be set before a repaint. The inventory and shop pages share one row layout: at
 * most four rows are visible, shifted by a scroll offset. Both send categories 0–3 to a list
 * helper and draw category 4 themselves. Painting also writes canAfford for the selected row, so
 * that flag follows the last repaint.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 游戏画面类 - 继承Canvas，负责画面绘制
 * 包含：技能/装备/物品/商店/选择菜单的paint逻辑
 */
public class GameContext extends Canvas implements Runnable {
    /**
     * Only element 0 is read here. When true, the skill page info box shows three lines, including
     * Player.soul[1]; otherwise it shows two.
     */
    public boolean[] CheckBoolean;
    private int[] values;
    /** [0] 技能图标表, [1] 未解锁遮罩 */
    private Image[] skillIcons;
    private Image menuImage;
    private Image backgroundImage;
    private Image panelImage;
    private Image addImage;
    private Image portraitImage;
    private Image frameImage;
    private Image markImage;
    /** 表示该栏位未装备的索引 */
    private int significantFigure;
    /**
     * Besides the spacing between lines, this value places the dividers and popups. For example,
     * 20 puts the equipment page divider at y 20*6+15 = 135 and the popup frame from y 120 to 200.
     */
    private int highlightY; // 行高
    private int currentLevel;
    private int skillPage; // 0=体术, 其他=忍术
    /**
     * Holds an absolute row index into optionNames, so on the second skill page the values run
     * from 9 upward, not from 0.
     */
    private int colIndex; // 选中的技能
    private int rowIndex; // 选中的装备栏
    /**
     * Holds an absolute index into the current category list. It is compared with cachedLevelIndex
     * + visible row, not with the row alone.
     */
    private int selectedItem; // 选中的物品
    private int itemCursor; // 当前物品分类
    private int dialogueStep;
    public String[] game;
    public int[] data;
    public Image[] images;
    public static int fontHeight;
    public static int animFrame; // 动画帧
    public Player player;
    private int[] iconFrames;
    /**
     * The first list entry that is visible. Row i on screen shows entry cachedLevelIndex + i.
     */
    private int cachedLevelIndex; // 列表滚动偏移
    private int iconWidth;
    private int iconHeight;
    /** 每项: x, y, 图标编号, 需要等级, 显示数值 */
    private int[][] optionNames;
    /**
     * The option labels for the equipment page popup, drawn one per row.
     */
    private String[] itemList;
    /**
     * One index serves as the highlighted row for the equipment, inventory and shop popups.
     */
    private int popupIndex;
    /**
     * Indexed by itemCursor. Only min(count, 4) rows are drawn, so larger lists rely on
     * cachedLevelIndex to scroll.
     */
    private int[] itemCounts; // 各分类物品数量
    private String[] menuOptions;
    private String[] shopItemNames1;
    private String[] shopItemNames2;
    private boolean menuVisible;
    private boolean equipPopupOpen;
    private boolean itemPopupOpen;
    /**
     * Set as a side effect of painting the selected row. Its value therefore describes whatever
     * row the last repaint highlighted.
     */
    private boolean canAfford;

    // ====================== 技能页面 ======================
    private void paintMainMenu(Graphics g) {
        // Anchor 20 is Graphics.TOP | Graphics.LEFT, so the background starts at the origin and
        // everything after paints over it.
        g.drawImage(backgroundImage, 0, 0, 20);
        // Page 0 shows optionNames entries 0–8, and any other page shows 9 onward. When
        // menuVisible is true, the grid is replaced by the text lines in game.
        if (skillPage == 0) {
            if (!menuVisible) {
                drawOutlinedText(g, "体术", 210, 20, 16711680, 16776960, 17);
                // Each cell narrows the clip, so it is reset before the loop. That keeps the
                // outlines of the first cell from being cut.
                RenderUtil.resetClip(g);
                for (int i = 0; i < 9; i++) {
                    g.setColor(29662);
                    // Each cell's top-left corner is (x - 20, y - 20). The outer 2-pixel ring
                    // always uses one colour; the inner 1-pixel ring changes colour for the
                    // selected cell.
                    g.drawRect(optionNames[i][0] - 20 - 2, optionNames[i][1] - 20 - 2, iconWidth + 4, iconHeight + 4);
                    if (colIndex == i) {
                        g.setColor(16711680);
                    } else {
                        g.setColor(54015);
                    }
                    g.drawRect(optionNames[i][0] - 20 - 1, optionNames[i][1] - 20 - 1, iconWidth + 2, iconHeight + 2);
                    // Clipping to one icon cell means only a single frame of the shared icon sheet
                    // shows through.
                    g.setClip(optionNames[i][0] - 20, optionNames[i][1] - 20, iconWidth, iconHeight);
                    // The sheet holds 10 frames per row, and the icon number is 1-based, hence the
                    // -1. For example, frame 23 gives column 3 and row 2. The sheet is then drawn
                    // 3*iconWidth left and 2*iconHeight up, so that frame lands inside the clip.
                    g.drawImage(skillIcons[0], optionNames[i][0] - 20 - iconFrames[optionNames[i][2] - 1] % 10 * iconWidth, optionNames[i][1] - 20 - iconFrames[optionNames[i][2] - 1] / 10 * iconHeight, 20);
                    // The number from column 4 is drawn only once the player's level reaches the
                    // required level in column 3.
                    if (player.playerLevel >= optionNames[i][3]) {
                        drawOutlinedText(g, "" + optionNames[i][4], optionNames[i][0] - 20, optionNames[i][1] - 20, 16776960, 0, 20);
                    }
                    // The clip is cleared before the add marker is drawn 10 px into the cell, so
                    // the marker can extend past the cell's edge.
                    if (player.playerLevel >= optionNames[i][3] && colIndex == i) {
                        RenderUtil.resetClip(g);
                        g.drawImage(addImage, optionNames[i][0] - 20 + 10, optionNames[i][1] - 20 + 10, 20);
                    }
                    // The locked overlay is drawn while the cell clip is still active, so it is
                    // trimmed to the icon cell.
                    if (player.playerLevel < optionNames[i][3]) {
                        g.drawImage(skillIcons[1], optionNames[i][0] - 20, optionNames[i][1] - 20, 20);
                    }
                    // Resetting the clip here lets the next cell's outlines draw in full.
                    RenderUtil.resetClip(g);
                }
                // An info box 80 px high sits below the grid at y 240. The current skill points
                // are appended to the Player.soul[2] label.
                if (CheckBoolean[0]) {
                    drawFrame(g, 0, 240, 240, 80);
                    drawOutlinedText(g, Player.soul[0], 16, 250, 16776960, 0, 20);
                    drawOutlinedText(g, Player.soul[1], 16, 270, 16776960, 0, 20);
                    drawOutlinedText(g, Player.soul[2] + player.skillPoints, 16, 290, 16776960, 0, 20);
                } else {
                    drawFrame(g, 0, 240, 240, 80);
                    drawOutlinedText(g, Player.soul[0], 16, 250, 16776960, 0, 20);
                    drawOutlinedText(g, Player.soul[2] + player.skillPoints, 16, 270, 16776960, 0, 20);
                }
            } else {
                // Text mode draws one line per string, starting at y 10 and spaced highlightY
                // apart.
                for (int i = 0; i < game.length; i++) {
                    drawOutlinedText(g, game[i], 16, 10 + i * highlightY, 16776960, 0, 20);
                }
            }
        } else if (!menuVisible) {
            // This is the same cell drawing as page 0, but the loop runs from index 9 to the end
            // of optionNames. Changes to one loop need to be mirrored in the other.
            drawOutlinedText(g, "忍术", 210, 20, 16711680, 16776960, 17);
            RenderUtil.resetClip(g);
            for (int i = 9; i < optionNames.length; i++) {
                g.setColor(29662);
                g.drawRect(optionNames[i][0] - 20 - 2, optionNames[i][1] - 20 - 2, iconWidth + 4, iconHeight + 4);
                if (colIndex == i) {
                    g.setColor(16711680);
                } else {
                    g.setColor(54015);
                }
                g.drawRect(optionNames[i][0] - 20 - 1, optionNames[i][1] - 20 - 1, iconWidth + 2, iconHeight + 2);
                g.setClip(optionNames[i][0] - 20, optionNames[i][1] - 20, iconWidth, iconHeight);
                g.drawImage(skillIcons[0], optionNames[i][0] - 20 - iconFrames[optionNames[i][2] - 1] % 10 * iconWidth, optionNames[i][1] - 20 - iconFrames[optionNames[i][2] - 1] / 10 * iconHeight, 20);
                if (player.playerLevel >= optionNames[i][3]) {
                    drawOutlinedText(g, "" + optionNames[i][4], optionNames[i][0] - 20, optionNames[i][1] - 20, 16776960, 0, 20);
                }
                if (player.playerLevel >= optionNames[i][3] && colIndex == i) {
                    RenderUtil.resetClip(g);
                    g.drawImage(addImage, optionNames[i][0] - 20 + 10, optionNames[i][1] - 20 + 10, 20);
                }
                if (player.playerLevel < optionNames[i][3]) {
                    g.drawImage(skillIcons[1], optionNames[i][0] - 20, optionNames[i][1] - 20, 20);
                }
                RenderUtil.resetClip(g);
            }
            if (CheckBoolean[0]) {
                drawFrame(g, 0, 240, 240, 80);
                drawOutlinedText(g, Player.soul[0], 16, 250, 16776960, 0, 20);
                drawOutlinedText(g, Player.soul[1], 16, 270, 16776960, 0, 20);
                drawOutlinedText(g, Player.soul[2] + player.skillPoints, 16, 290, 16776960, 0, 20);
            } else {
                drawFrame(g, 0, 240, 240, 80);
                drawOutlinedText(g, Player.soul[0], 16, 250, 16776960, 0, 20);
                drawOutlinedText(g, Player.soul[2] + player.skillPoints, 16, 270, 16776960, 0, 20);
            }
        } else {
            for (int i = 0; i < game.length; i++) {
                drawOutlinedText(g, game[i], 16, 10 + i * highlightY, 16776960, 0, 20);
            }
        }
        if (!menuVisible) {
            // 左右翻页箭头
            g.setClip(180 + animFrame % 2, 20, 7, 11);
            // An anchor of 0 is treated as top-left in MIDP. For the second arrow, the image is
            // drawn at 223 but clipped at 230, so the 7 px slice starting 7 px into the image is
            // what shows.
            g.drawImage(images[2], 180 + animFrame % 2, 20, 0);
            g.setClip(230 + animFrame % 2, 20, 7, 11);
            g.drawImage(images[2], 223 + animFrame % 2, 20, 0);
        }
    }

    // ====================== 装备页面 ======================
    private void paintItemMenu(Graphics g) {
        g.drawImage(backgroundImage, 0, 0, 20);
        // The border spans the whole 240x320 screen, over the background.
        drawFrameBorder(g, 0, 0, 240, 320);
        g.setColor(54015);
        // A two-pixel divider separates the slot list from the stats panel. With highlightY 20, it
        // falls at y 135 and 136.
        g.drawLine(20, highlightY * 6 + 15, 220, highlightY * 6 + 15);
        g.setColor(255);
        g.drawLine(20, highlightY * 6 + 15 + 1, 220, highlightY * 6 + 15 + 1);
        // There are four equipment slots, spaced highlightY + 2 apart from y 10. The selected slot
        // gets two nested rectangles.
        for (int i = 0; i < 4; i++) {
            if (rowIndex == i) {
                g.setColor(54015);
                g.drawRect(13, 10 + i * (highlightY + 2) - 2, 214, fontHeight + 2);
                g.setColor(255);
                g.drawRect(14, 10 + i * (highlightY + 2) - 1, 212, fontHeight);
            }
            drawOutlinedText(g, Player.equipNames[i], 16, 10 + i * (highlightY + 2), 16776960, 0, 20);
            // Player.negativeValue[i] is the index of the item in slot i, and significantFigure
            // marks an empty slot, shown as "无". Anchor 24 is TOP | RIGHT, so the item name ends
            // at x 224.
            if (Player.negativeValue[i] == significantFigure) {
                drawOutlinedText(g, "无", 224, 10 + i * (highlightY + 2), 16776960, 0, 24);
            } else {
                drawOutlinedText(g, Player.slotNames[i][Player.negativeValue[i]], 224, 10 + i * (highlightY + 2), 16776960, 0, 24);
            }
        }
        // Stats are skipped for an empty slot; otherwise the marker value would be used as an item
        // index into equipStatsTable.
        if (Player.negativeValue[rowIndex] != significantFigure) {
            // Each label from magicInventory is paired with equipStatsTable[slot][item][stat].
            // Stats 0–3 fill the left column at x 16. Stats from 4 onward restart at row 0 in the
            // right column at x 120, so eight labels make two columns of four. Stat 7 gets the
            // suffix "力".
            for (int i = 0; i < Player.magicInventory.length; i++) {
                if (i < 4) {
                    drawOutlinedText(g, Player.magicInventory[i] + Player.equipStatsTable[rowIndex][Player.negativeValue[rowIndex]][i], 16, highlightY * 6 + 15 + 10 + i * highlightY, 16776960, 0, 20);
                } else if (i == 7) {
                    drawOutlinedText(g, Player.magicInventory[i] + Player.equipStatsTable[rowIndex][Player.negativeValue[rowIndex]][i] + "力", 120, highlightY * 6 + 15 + 10 + (i - 4) * highlightY, 16776960, 0, 20);
                } else {
                    drawOutlinedText(g, Player.magicInventory[i] + Player.equipStatsTable[rowIndex][Player.negativeValue[rowIndex]][i], 120, highlightY * 6 + 15 + 10 + (i - 4) * highlightY, 16776960, 0, 20);
                }
            }
        }
        if (equipPopupOpen) {
            // The popup frame is four rows tall and centred on y 160. Its rows begin 1.5 rows
            // above centre; with highlightY 20, the frame spans 120–200 and the rows sit at 130,
            // 150 and 170.
            drawFrame(g, 60, 160 - highlightY * 2, 120, highlightY * 4);
            for (int i = 0; i < itemList.length; i++) {
                RenderUtil.resetClip(g);
                if (popupIndex == i) {
                    g.setColor(54015);
                    // The selected popup row is marked by two nested filled rectangles. Its text
                    // uses anchor 17, TOP | HCENTER, centred on x 120.
                    g.fillRect(68, 160 - highlightY * 3 / 2 + i * highlightY - 1, 104, highlightY - 2);
                    g.setColor(255);
                    g.fillRect(69, 160 - highlightY * 3 / 2 + i * highlightY, 102, highlightY - 4);
                }
                drawOutlinedText(g, itemList[i], 120, 160 - highlightY * 3 / 2 + i * highlightY, 16776960, 0, 17);
            }
        }
    }

    // ====================== 物品页面 ======================
    private void paintShopMenu(Graphics g) {
        g.drawImage(backgroundImage, 0, 0, 20);
        drawFrameBorder(g, 0, 0, 240, 320);
        g.setColor(54015);
        // This divider sits 10 px lower than on the equipment page, making room for the category
        // tab bar at the top.
        g.drawLine(20, highlightY * 6 + 15 + 10, 220, highlightY * 6 + 15 + 10);
        g.setColor(255);
        g.drawLine(20, highlightY * 6 + 15 + 1 + 10, 220, highlightY * 6 + 15 + 1 + 10);
        g.setColor(54015);
        // The tab bar is two nested filled strips, one font height tall.
        g.fillRect(8, 8, 224, fontHeight + 2);
        g.setColor(255);
        g.fillRect(9, 9, 222, fontHeight);
        // Tabs are 44 px apart. The tab at itemCursor is drawn with a different first colour
        // value.
        for (int i = 0; i < Player.equipNames.length; i++) {
            if (itemCursor == i) {
                drawOutlinedText(g, Player.equipNames[i], 10 + i * 44, 10, 16711680, 0, 20);
            } else {
                drawOutlinedText(g, Player.equipNames[i], 10 + i * 44, 10, 16776960, 0, 20);
            }
        }
        // Categories 0–3 share paintSkillList, each with its own table. Category 4 holds usable
        // items and is drawn inline because its detail panel differs.
        switch (itemCursor) {
            case 0:
                paintSkillList(g, Player.magicDefinitions1);
                break;
            case 1:
                paintSkillList(g, Player.magicDefinitions2);
                break;
            case 2:
                paintSkillList(g, Player.magicDefinitions3);
                break;
            case 3:
                paintSkillList(g, Player.magicDefinitions4);
                break;
            case 4:
                // Example: with six items and cachedLevelIndex 2, rows 0–3 show entries 2–5.
                for (int i = 0; i < (itemCounts[itemCursor] > 4 ? 4 : itemCounts[itemCursor]); i++) {
                    if (selectedItem == i + cachedLevelIndex) {
                        g.setColor(54015);
                        g.fillRect(13, 45 + i * (highlightY + 2) - 2, 214, fontHeight + 2);
                        g.setColor(255);
                        g.fillRect(14, 45 + i * (highlightY + 2) - 1, 212, fontHeight);
                        // Column 0 of a row is the item kind. Kinds 1 and 2 show the restore
                        // amount from equipStatsTable[4][kind][0] plus a tip line. Any other kind
                        // is labelled "任务物品" and leaves canAfford unchanged.
                        switch (Player.magicDefinitions5[cachedLevelIndex + i][0]) {
                            case 1:
                                drawOutlinedText(g, "恢复HP:" + Player.equipStatsTable[itemCursor][Player.magicDefinitions5[cachedLevelIndex + i][0]][0], 16, highlightY * 6 + 15 + 10 + 10, 16776960, 0, 20);
                                drawOutlinedText(g, getTipText(2), 16, highlightY * 7 + 15 + 10 + 10, 16776960, 0, 20);
                                canAfford = true;
                                break;
                            case 2:
                                drawOutlinedText(g, "恢复MP:" + Player.equipStatsTable[itemCursor][Player.magicDefinitions5[cachedLevelIndex + i][0]][0], 16, highlightY * 6 + 15 + 10 + 10, 16776960, 0, 20);
                                drawOutlinedText(g, getTipText(3), 16, highlightY * 7 + 15 + 10 + 10, 16776960, 0, 20);
                                canAfford = true;
                                break;
                            default:
                                drawOutlinedText(g, "任务物品", 16, highlightY * 6 + 15 + 10 + 10, 16776960, 0, 20);
                                break;
                        }
                    }
                    // An entry with a count of 0 draws no text but still takes up its row. The
                    // highlight above is drawn regardless of the count.
                    if (Player.magicDefinitions5[cachedLevelIndex + i][1] > 0) {
                        drawOutlinedText(g, Player.slotNames[itemCursor][Player.magicDefinitions5[cachedLevelIndex + i][0]], 16, 45 + i * (highlightY + 2), 16776960, 0, 20);
                        drawOutlinedText(g, "" + Player.magicDefinitions5[cachedLevelIndex + i][1], 224, 45 + i * (highlightY + 2), 16776960, 0, 24);
                    }
                }
                break;
        }
        // Anchor 36 is BOTTOM | LEFT, so the money line sits on the bottom edge at y 312.
        drawOutlinedText(g, "钱：" + player.playerGold, 16, 312, 16776960, 0, 36);
        if (itemPopupOpen) {
            drawFrame(g, 60, 160 - highlightY * 2, 120, highlightY * 4);
            // Rows start half of menuOptions.length rows above y 160. For example, 3 options with
            // highlightY 20 put the first row at 130.
            for (int i = 0; i < menuOptions.length; i++) {
                RenderUtil.resetClip(g);
                if (popupIndex == i) {
                    g.setColor(54015);
                    g.fillRect(68, 160 - highlightY * menuOptions.length / 2 + i * highlightY - 1, 104, highlightY - 2);
                    g.setColor(255);
                    g.fillRect(69, 160 - highlightY * menuOptions.length / 2 + i * highlightY, 102, highlightY - 4);
                }
                drawOutlinedText(g, menuOptions[i], 120, 160 - highlightY * menuOptions.length / 2 + i * highlightY, 16776960, 0, 17);
            }
        }
    }

    // ====================== 物品列表通用渲染 ======================
    private void paintSkillList(Graphics g, int[][] data) {
        // Rows follow the same window of at most four, starting at cachedLevelIndex. data[k][0] is
        // the item index into equipStatsTable and slotNames, and data[k][1] is the owned count.
        for (int i = 0; i < (itemCounts[itemCursor] > 4 ? 4 : itemCounts[itemCursor]); i++) {
            if (selectedItem == i + cachedLevelIndex) {
                g.setColor(54015);
                g.fillRect(13, 45 + i * (highlightY + 2) - 2, 214, fontHeight + 2);
                g.setColor(255);
                g.fillRect(14, 45 + i * (highlightY + 2) - 1, 212, fontHeight);
                // The stats panel for the selected row uses the same two-column split as the
                // equipment page, but 10 px lower, below the tab bar.
                for (int j = 0; j < Player.magicInventory.length; j++) {
                    if (j < 4) {
                        drawOutlinedText(g, Player.magicInventory[j] + Player.equipStatsTable[itemCursor][data[cachedLevelIndex + i][0]][j], 16, highlightY * 6 + 15 + 10 + 10 + j * highlightY, 16776960, 0, 20);
                    } else if (j == 7) {
                        // Stat 7 is compared with player.playerPower. If it is higher, it is drawn
                        // in another colour and canAfford becomes false. For example, a
                        // requirement of 12 against a power of 10 gives false, and 10 against 10
                        // gives true.
                        if (Player.equipStatsTable[itemCursor][data[cachedLevelIndex + i][0]][j] > player.playerPower) {
                            drawOutlinedText(g, Player.magicInventory[j] + Player.equipStatsTable[itemCursor][data[cachedLevelIndex + i][0]][j] + "力", 120, highlightY * 6 + 15 + 10 + 10 + (j - 4) * highlightY, 16711680, 0, 20);
                            canAfford = false;
                        } else {
                            canAfford = true;
                            drawOutlinedText(g, Player.magicInventory[j] + Player.equipStatsTable[itemCursor][data[cachedLevelIndex + i][0]][j] + "力", 120, highlightY * 6 + 15 + 10 + 10 + (j - 4) * highlightY, 16776960, 0, 20);
                        }
                    } else {
                        drawOutlinedText(g, Player.magicInventory[j] + Player.equipStatsTable[itemCursor][data[cachedLevelIndex + i][0]][j], 120, highlightY * 6 + 15 + 10 + 10 + (j - 4) * highlightY, 16776960, 0, 20);
                    }
                }
            }
            // Only entries with a positive count get a name and a right-aligned count.
            if (data[cachedLevelIndex + i][1] > 0) {
                drawOutlinedText(g, Player.slotNames[itemCursor][data[cachedLevelIndex + i][0]], 16, 45 + i * (highlightY + 2), 16776960, 0, 20);
                drawOutlinedText(g, "" + data[cachedLevelIndex + i][1], 224, 45 + i * (highlightY + 2), 16776960, 0, 24);
            }
        }
    }

    // ====================== 对话/选择菜单 ======================
    private void paintChoiceScreen(Graphics g) {
        g.drawImage(backgroundImage, 0, 0, 20);
        drawFrameBorder(g, 0, 0, 240, 320);
        g.setColor(54015);
        // A fixed divider at y 100 separates the speaker header from the choices.
        g.drawLine(20, 100, 220, 100);
        g.setColor(255);
        g.drawLine(20, 101, 220, 101);
        // Only levels 10, 11, 15, 22 and 23 draw the portrait and a speaker name, found at index
        // currentLevel - 8 (10 → 2, 23 → 15). Any other level leaves the header empty.
        switch (currentLevel) {
            case 10:
                g.drawImage(portraitImage, 20, 20, 20);
                drawOutlinedText(g, LevelData.speakerNames[currentLevel - 8], 60, 20, 16776960, 0, 20);
                break;
            case 11:
                g.drawImage(portraitImage, 20, 20, 20);
                drawOutlinedText(g, LevelData.speakerNames[currentLevel - 8], 60, 20, 16776960, 0, 20);
                break;
            case 15:
                g.drawImage(portraitImage, 20, 20, 20);
                drawOutlinedText(g, LevelData.speakerNames[currentLevel - 8], 60, 20, 16776960, 0, 20);
                break;
            case 22:
                g.drawImage(portraitImage, 20, 20, 20);
                drawOutlinedText(g, LevelData.speakerNames[currentLevel - 8], 60, 20, 16776960, 0, 20);
                break;
            case 23:
                g.drawImage(portraitImage, 20, 20, 20);
                drawOutlinedText(g, LevelData.speakerNames[currentLevel - 8], 60, 20, 16776960, 0, 20);
                break;
        }
        // The choices come from shopItemNames1, with dialogueStep highlighted. The vertical start
        // is computed from menuOptions.length, so that array's length also decides where these
        // rows sit.
        drawFrame(g, 60, 160 - highlightY * 2, 120, highlightY * 4);
        for (int i = 0; i < shopItemNames1.length; i++) {
            if (dialogueStep == i) {
                g.setColor(54015);
                g.fillRect(68, 160 - highlightY * menuOptions.length / 2 + i * highlightY - 1, 104, highlightY - 2);
                g.setColor(255);
                g.fillRect(69, 160 - highlightY * menuOptions.length / 2 + i * highlightY, 102, highlightY - 4);
            }
            drawOutlinedText(g, shopItemNames1[i], 120, 160 - highlightY * menuOptions.length / 2 + i * highlightY, 16776960, 0, 17);
        }
    }

    /** 商店页面 — 物品列表带价格 */
    private void paintCategoryMenu(Graphics g) {
        g.drawImage(backgroundImage, 0, 0, 20);
        drawFrameBorder(g, 0, 0, 240, 320);
        g.setColor(54015);
        // The divider sits at the equipment page height, 10 px higher than on the inventory page.
        g.drawLine(20, highlightY * 6 + 15, 220, highlightY * 6 + 15);
        g.setColor(255);
        g.drawLine(20, highlightY * 6 + 15 + 1, 220, highlightY * 6 + 15 + 1);
        g.setColor(54015);
        g.fillRect(8, 8, 224, fontHeight + 2);
        g.setColor(255);
        g.fillRect(9, 9, 222, fontHeight);
        for (int i = 0; i < Player.equipNames.length; i++) {
            if (itemCursor == i) {
                drawOutlinedText(g, Player.equipNames[i], 10 + i * 44, 10, 16711680, 0, 20);
            } else {
                drawOutlinedText(g, Player.equipNames[i], 10 + i * 44, 10, 16776960, 0, 20);
            }
        }
        // Categories 0–3 go to drawItemList together with the current category.
        switch (itemCursor) {
            case 0:
                drawItemList(g, Player.magicDefinitions1, itemCursor);
                break;
            case 1:
                drawItemList(g, Player.magicDefinitions2, itemCursor);
                break;
            case 2:
                drawItemList(g, Player.magicDefinitions3, itemCursor);
                break;
            case 3:
                drawItemList(g, Player.magicDefinitions4, itemCursor);
                break;
            case 4:
                for (int i = 0; i < (itemCounts[itemCursor] > 4 ? 4 : itemCounts[itemCursor]); i++) {
                    if (selectedItem == i + cachedLevelIndex) {
                        g.setColor(54015);
                        g.fillRect(13, 45 + i * (highlightY + 2) - 2, 214, fontHeight + 2);
                        g.setColor(255);
                        g.fillRect(14, 45 + i * (highlightY + 2) - 1, 212, fontHeight);
                        // Only kinds 1 and 2 show a restore line and set canAfford. Other kinds
                        // show no detail and leave the flag as it was.
                        switch (Player.magicDefinitions5[cachedLevelIndex + i][0]) {
                            case 1:
                                drawOutlinedText(g, "恢复HP:" + Player.equipStatsTable[itemCursor][Player.magicDefinitions5[cachedLevelIndex + i][0]][0], 16, highlightY * 6 + 15 + 10, 16776960, 0, 20);
                                canAfford = true;
                                break;
                            case 2:
                                drawOutlinedText(g, "恢复MP:" + Player.equipStatsTable[itemCursor][Player.magicDefinitions5[cachedLevelIndex + i][0]][0], 16, highlightY * 6 + 15 + 10, 16776960, 0, 20);
                                canAfford = true;
                                break;
                        }
                    }
                    if (Player.magicDefinitions5[cachedLevelIndex + i][1] > 0) {
                        drawOutlinedText(g, Player.slotNames[itemCursor][Player.magicDefinitions5[cachedLevelIndex + i][0]], 16, 45 + i * (highlightY + 2), 16776960, 0, 20);
                        drawOutlinedText(g, "" + Player.magicDefinitions5[cachedLevelIndex + i][1], 224, 45 + i * (highlightY + 2), 16776960, 0, 24);
                        // The price comes from equipStatsTable[4][kind][1] and is right-aligned at
                        // x 200, just left of the count at x 224.
                        drawOutlinedText(g, "" + Player.equipStatsTable[itemCursor][Player.magicDefinitions5[cachedLevelIndex + i][0]][1] + "钱", 200, 45 + i * (highlightY + 2), 16776960, 0, 24);
                    }
                }
                break;
        }
        drawOutlinedText(g, "钱：" + player.playerGold, 16, 312, 16776960, 0, 36);
        if (itemPopupOpen) {
            drawFrame(g, 60, 160 - highlightY * 2, 120, highlightY * 4);
            // The purchase popup lists shopItemNames2 but is centred using menuOptions.length, the
            // same as the inventory popup.
            for (int i = 0; i < shopItemNames2.length; i++) {
                RenderUtil.resetClip(g);
                if (popupIndex == i) {
                    g.setColor(54015);
                    g.fillRect(68, 160 - highlightY * menuOptions.length / 2 + i * highlightY - 1, 104, highlightY - 2);
                    g.setColor(255);
                    g.fillRect(69, 160 - highlightY * menuOptions.length / 2 + i * highlightY, 102, highlightY - 4);
                }
                drawOutlinedText(g, shopItemNames2[i], 120, 160 - highlightY * menuOptions.length / 2 + i * highlightY, 16776960, 0, 17);
            }
        }
    }
}
