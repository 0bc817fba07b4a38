/*
 * Draws every screen of a fixed 240x320 game canvas from fields that other code sets. paint picks
 * one screen from gameState, and the helpers below each draw one screen, dialog or HUD piece.
 * World objects are drawn at their position plus the cameraX2/cameraY offsets, and the static
 * frameCounter drives the small looping animations. Until hideCount reaches 1, paint instead works
 * through one decodedStrings entry per frame behind a black screen. On every other frame the
 * softkey images are drawn last, over whatever screen was drawn.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 游戏场景上下文
 * 包含各种游戏场景的绘制方法和全局静态数据
 */
public class GameContext extends Canvas implements Runnable{
    
    /**
     * Fills two opposed bars from the weight/carryLimit ratios: the player's grows rightward from
     * x, the enemy's grows leftward from 240 - x. For example, weight 30, carryLimit 60 and
     * maxWidth 100 give a 50 px bar; with x = 10 the enemy's 50 px bar spans 180 to 230.
     * carryLimit must be nonzero for both characters, because the ratio is an integer division.
     */
    private void drawProgressBars(Graphics g, int x, int y, int maxWidth, int height)
    {
        PlayerCharacter topClip = player;
        PlayerCharacter bottomClip = enemy;
        final int maxTopW = maxWidth;
        g.setColor(0xFF);
        // A full bar flashes instead. flashTick / 4 % 3 changes color every 4 frames, cycling
        // yellow, red, green.
        if (topClip.weight == topClip.carryLimit)
        {
            flashTick++;
            if(flashTick / 4 % 3 == 0)
                g.setColor(0xffff00);
            else if(flashTick / 4 % 3 == 1)
                g.setColor(0xff0000);
            else if(flashTick / 4 % 3 == 2)
                g.setColor(0x00ff00);
            g.fillRect(x, y, maxTopW, height);
        }
        else
        {
            g.setColor(0xffff00);
            g.fillRect(x, y, 
                    maxTopW * topClip.weight / topClip.carryLimit, height);
            // The tick resets while the bar is not full, so each new flash always starts on
            // yellow.
            flashTick = 0;
        }
        
        g.setColor(0xFF);
        if(bottomClip.weight == bottomClip.carryLimit)
        {
            // fallTick is the enemy's own flash counter, so the two bars flash independently.
            fallTick ++;
            if(fallTick / 4 % 3 == 0)
                g.setColor(0xffff00);
            else if(fallTick / 4 % 3 == 1)
                g.setColor(0xff0000);
            else if(fallTick / 4 % 3 == 2)
                g.setColor(0x00ff00);
            g.fillRect(240 - x - maxTopW, y, maxTopW, height);
        }
        else
        {
            g.setColor(0xffff00);
            g.fillRect(240 - x - maxTopW * bottomClip.weight / bottomClip.carryLimit, y, 
                    maxTopW * bottomClip.weight / bottomClip.carryLimit, height);
            fallTick = 0;
        }
    }
    
    /**
     * Draws bars by clipping strips of hudImages[1], with no scaling. The player rows are 43 px
     * (hp) and 38 px (stamina) wide at full value. For example, maxHp 50 against baseStats[1] =
     * 100 gives 43*50/100 = 21 px.
     */
    private void drawBarClips(Graphics g, int xOffset1, int yOffset1, int xOffset2, int yOffset2)
    {
        PlayerCharacter player2 = player;
        g.setClip(xOffset1, yOffset1, (43 * player2.maxHp) / baseStats[1], 3);
        g.drawImage(hudImages[1], xOffset1, yOffset1, 0x14); 
        g.setClip(xOffset1, yOffset1 + 3, (38 * player2.maxStamina) / baseStats[3], 3);
        g.drawImage(hudImages[1], xOffset1, yOffset1, 0x14);
        player2 = enemy;
        // The enemy clip starts at xOffset2 + 43 - width, so its bars stay right-aligned and
        // shrink toward the centre. The image is drawn 6 px higher, so these clips show image rows
        // 6 to 12 rather than 0 to 6.
        g.setClip((xOffset2 + 43) - (43 * player2.maxHp) / player2.hpLimit, yOffset2, (43 * player2.maxHp) / player2.hpLimit, 3);
        g.drawImage(hudImages[1], xOffset2, yOffset2 - 6, 0x14);
        g.setClip((xOffset2 + 5 + 38) - (38 * player2.maxStamina) / player2.staminaLimit, yOffset2 + 3, (38 * player2.maxStamina) / player2.staminaLimit, 3);
        g.drawImage(hudImages[1], xOffset2, yOffset2 - 6, 0x14);
    }
    
    
    public void drawPauseScreen(Graphics g) {
        g.setClip(0, 0, 240, 320);
        g.setColor(0x000000);
        g.fillRect(0, 0, 240, 320);
        g.setColor(0xffffff);
        g.drawString("游戏暂停", 
                120, 160, 
                Graphics.HCENTER | Graphics.TOP);
        g.drawString("按任意键继续",
                120, 160 + fontHeight,
                Graphics.HCENTER | Graphics.TOP);
    }
    
    
    
    
    /**
     * While hideCount is below 1 this only decodes: each frame replaces one of the 20
     * decodedStrings entries in place and shows loadedImage centred on black.
     */
    protected void paint(Graphics g) {
        if (hideCount < 1) {
            //先读完初始化数据
            if (decodeIndex < 20) {
                decodedStrings[decodeIndex] = decodeString(decodedStrings[decodeIndex]);
                decodeIndex++;
            }
            g.setColor(0x000000);
            g.fillRect(0, 0, getWidth(), getHeight());
            g.setColor(0xffffff);
            if (loadedImage != null) {
                g.drawImage(loadedImage, getWidth() / 2, getHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);
            }
            return;
        }
        g.setFont(font);
        try {
            // A gameState with no case here draws nothing, but the softkeys below are still
            // painted.
            switch (gameState) {
                case 0:
                    drawFadeScreen(g);
                    break;
                case 1:
                    drawLoading2(g);
                    break;
                case 2:
                    drawSplash(g);
                    break;
                case 3:
                    drawHelpScreen(g);
                    break;
                case 4:
                    drawAboutScreen(g);
                    break;
                case 5:
                    drawLoadingBar(g);
                    break;
                case 6:
                    drawStage(g);
                    break;
                case 7:
                    drawLoadingOverlay(g);
                    break;
                case 8:
                    drawGameFrame(g);
                    break;
                case 9:
                    drawSoundPrompt(g);
                    break;
                case 10:
                    drawLoading(g);
                    break;
                case 11:
                    // Exceptions from paintScene are caught here so that state 11 logs them and
                    // still reaches the softkey drawing. The outer catch does the same for every
                    // other state.
                    try {
                        paintScene(g);
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }
                    break;
                case 99:
                    drawPauseScreen(g);
                    break;
            }
        } catch (Exception e3) {
            e3.printStackTrace();
        }
        // The clip is reset because the screens leave narrowed clips behind. Without the reset,
        // the softkey images at the bottom corners could be cut off.
        RenderUtil.resetClip(g);
        if (leftButton != null) {
            g.drawImage(leftButton, 0, 309, 0);
        }
        if (rightButton != null) {
            g.drawImage(rightButton, 227, 309, 0);
        }
    }
    
    private void drawSoundPrompt(Graphics g) {
        String menuStr = "开启音乐吗？";
        g.setColor(0x000000);
        g.fillRect(0, 0, 240, 320);
        g.setColor(16777215);
        g.drawString(menuStr, 120, 160, 17);
        g.setColor(16777215);
        // choiceIndex 1 swaps the labels between the left (x 2) and right (x 218) softkey corners.
        if (this.choiceIndex != 1) {
            g.drawString("是", 2, 298, 0);
            g.drawString("否", 218, 298, 0);
        }
        if (this.choiceIndex == 1) {
            g.drawString("否", 2, 298, 0);
            g.drawString("是", 218, 298, 0);
        }
    }
    
    private void drawLoadingBar(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, 240, 320);
        g.setColor(16777215);
        g.drawString("加载中...", 120, 260, 17);
        g.setColor(16777215);
        g.fillRect(0, 280, 240, 1);
        // loadProgress runs 0 to 10 and maps to 0 to 240 px; for example, 5 clips the blue line to
        // 120 px over the full white line.
        g.setClip(0, 280, (loadProgress * 240) / 10, 1);
        g.setColor(255);
        g.fillRect(0, 280, 240, 1);
        RenderUtil.resetClip(g);
    }
    
    /**
     * Area 0 is a walkable room with two talk spots; any other area plays a scrolling text
     * cutscene.
     */
    private void drawStage(Graphics g) {
        if (this.currentArea == 0) {
            g.drawImage(bgImage, 0, 0, 20);
            g.drawImage(effectImages[0], 153, 130, 20);
            g.drawImage(effectImages[1], 63, 130, 20);
            RenderUtil.drawTransformed(g, fingerImage, (byte) 6, 120 - (buttonImages[0].getWidth() / 2), 60 + (frameCounter % 3));
            player.draw(g, cameraX2, cameraY);
            // The player stands on the right spot inside the box 137<x<163, 170<y<180. The bubble
            // is highlighted and atRightTalkSpot is set for other code to read. The idle bubble
            // hides once rightTalkDone is set; the left spot works the same way with canAdvance.
            if (player.posX < 163 && player.posX > 137 && player.posY > 170 && player.posY < 180) {
                g.drawImage(talkImages[1], 157, 118, 0);
                this.atRightTalkSpot = true;
            } else {
                if (!this.rightTalkDone) {
                    g.drawImage(talkImages[0], 157, 118, 0);
                }
                this.atRightTalkSpot = false;
            }
            if (player.posX < 103 && player.posX > 77 && player.posY > 170 && player.posY < 180) {
                g.drawImage(talkImages[1], 67, 118, 0);
                this.atLeftTalkSpot = true;
            } else {
                if (!this.canAdvance) {
                    g.drawImage(talkImages[0], 67, 118, 0);
                }
                this.atLeftTalkSpot = false;
            }
            if (this.dialogVisible) {
                g.setClip(0, 0, 240, 320);
                drawDialog(g, 0, 0);
            }
            // Moving above y 270 sets flags2[0] for good, which turns off the direction hints
            // drawn at the end of this method.
            if (player.posY < 270) {
                flags2[0] = 1;
            }
            // Crossing above y 130 leaves the room only when both talks are done. With currentArea
            // now 1, the level tables are read at index 0. Otherwise the exit prompt opens once,
            // and exitPromptShown stops it reopening every frame until the player drops back below
            // 130.
            if (player.posY < 130) {
                if (this.rightTalkDone && this.canAdvance) {
                    this.currentArea = 1;
                    this.autoAdvance = false;
                    this.currentTime = levelNumbers[this.currentArea - 1];
                    this.currentScore = levelScores[this.currentArea - 1];
                    enterScene(7);
                } else if (!this.exitPromptShown) {
                    levelId = 34;
                    openChapter(2, 1);
                    this.dialogVisible = true;
                    this.exitPromptShown = true;
                }
            } else {
                this.exitPromptShown = false;
            }
            if (flags2[0] == 0) {
                // The hints draw four finger arrows and key-label bubbles: "2" above, "8" below,
                // "4" left, "6" right of the player.
                RenderUtil.drawTransformed(g, fingerImage, (byte) 6, (player.posX + cameraX2) - (buttonImages[0].getWidth() / 2), (player.posY + cameraY) - 60 - 20);
                drawBubble(g, "2", player.posX + cameraX2, (player.posY + cameraY) - 60);
                RenderUtil.drawTransformed(g, fingerImage, (byte) 5, (player.posX + cameraX2) - (buttonImages[0].getWidth() / 2), (player.posY + cameraY) - 20 + 20);
                drawBubble(g, "8", player.posX + cameraX2, (player.posY + cameraY) - 20);
                RenderUtil.drawTransformed(g, fingerImage, (byte) 3, (((player.posX + cameraX2) - 20) - 20) - (buttonImages[0].getWidth() / 2), (player.posY + cameraY) - 40);
                drawBubble(g, "4", (player.posX + cameraX2) - 20, (player.posY + cameraY) - 40);
                RenderUtil.drawTransformed(g, fingerImage, (byte) 0, (((player.posX + cameraX2) + 20) + 20) - (buttonImages[0].getWidth() / 2), (player.posY + cameraY) - 40);
                drawBubble(g, "6", (player.posX + cameraX2) + 20, (player.posY + cameraY) - 40);
                return;
            }
            return;
        }
        g.setColor(0x000000);
        g.fillRect(0, 0, 240, 320);
        g.drawImage(buttonImage, 0, 30, 0x14);
        drawOutlinedText(g, "跳过", 238, 318, 16711680, 0, 40);
        // The clip limits the scrolling text to y 170 to 300. Each line sits at 290 + i*21 -
        // scriptTimer, so raising scriptTimer scrolls the text upward.
        g.setClip(0, 170, 240, 130);
        int i = this.cutsceneIndex;
        while (i < (this.cutsceneIndex + 9 > dialogueLines.length ? dialogueLines.length : this.cutsceneIndex + 9)) {
            drawOutlinedText(g, dialogueLines[i], 121, 290 + (i * 21) - scriptTimer, 16776960, 0, 17);
            i++;
        }
    }
    
    private void drawLoadingOverlay(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, 240, 320);
        g.setColor(16777215);
        g.drawString("加载中...", 120, 260, 17);
        g.setColor(16777215);
        g.fillRect(0, 280, 240, 1);
        g.setColor(255);
        g.setClip(0, 280, (loadProgress * 240) / 10, 1);
        g.fillRect(0, 280, 240, 1);
        RenderUtil.resetClip(g);
    }
    
    /**
     * Draws the visible actors in depth order. Only the first entityCount entries of actors are
     * considered, so actors must hold at least that many.
     */
    private void drawActors(Graphics g) {
        int temp = 0;
        int index = 0;
        int[] indices = new int[entityCount];
        int[] ordinates = new int[entityCount];
        // Visible actors are packed into the front of both arrays; index ends as their count.
        for (int i = 0; i < ordinates.length; i++) {
            if (isEntityVisible(actors[i])) {
                ordinates[index] = actors[i].posY;
                indices[index] = i;
                index++;
            }
        }
        // 按纵坐标排序，先画靠上的角色
        for (int i2 = 0; i2 < index; i2++) {
            for (int j = i2 + 1; j < index; j++) {
                if (ordinates[i2] > ordinates[j]) {
                    temp = ordinates[i2];
                    ordinates[i2] = ordinates[j];
                    ordinates[j] = temp;
                    temp = indices[i2];
                    indices[i2] = indices[j];
                    indices[j] = temp;
                }
            }
        }
        for (int i3 = 0; i3 < index; i3++) {
            // The talk images are reused as markers 50 px above an actor's feet, shifted by
            // shiftX/shiftY: talkImages[1] when it is moving with a nonzero state, talkImages[0]
            // when it is attacking.
            if (actors[indices[i3]] != null && actors[indices[i3]].active) {
                actors[indices[i3]].draw(g, cameraX2, cameraY);
                if (actors[indices[i3]].moving && actors[indices[i3]].state != 0) {
                    g.drawImage(talkImages[1], ((actors[indices[i3]].posX + cameraX2) - (talkImages[1].getWidth() / 2)) + actors[indices[i3]].shiftX, ((actors[indices[i3]].posY - 50) + cameraY) + actors[indices[i3]].shiftY, 0);
                }
                if (actors[indices[i3]].attacking) {
                    g.drawImage(talkImages[0], ((actors[indices[i3]].posX + cameraX2) - (talkImages[0].getWidth() / 2)) + actors[indices[i3]].shiftX, ((actors[indices[i3]].posY - 50) + cameraY) + actors[indices[i3]].shiftY, 0);
                }
            }
        }
    }
    
    /**
     * Reveals the panel from the right edge; the clip width is pageIndex*slideSpeed. For example,
     * pageIndex 4 and slideSpeed 10 give a clip from x 200 with width 40.
     */
    private void drawIntroSlide(Graphics g) {
        g.setClip(240 - (this.pageIndex * this.slideSpeed), 108, 0 + (this.pageIndex * this.slideSpeed), 103);
        g.drawImage(markImages[1], 0, 108, 0x14);
        g.drawImage(background, 54, 127, 0x14);
        if (this.loadOk) {
            // The cursor is a 24x24 cell at 54 + menuCursor*24. Shifting the image left by
            // (frameCounter % 3)*24 shows one of three animation frames.
            g.setClip(54 + (this.menuCursor * 24), 175, 24, 24);
            g.drawImage(backImage, (54 + (this.menuCursor * 24)) - ((frameCounter % 3) * 24), 175, 0x14);
        }
        // A 13 px marker strip rides the revealing edge until the edge would pass x 0, then stays
        // pinned at 0. Every two pages the image shifts 13 px, switching between its two frames.
        if (227 - (this.pageIndex * this.slideSpeed) > 0) {
            g.setClip(227 - (this.pageIndex * this.slideSpeed), 100, 13, 119);
            g.drawImage(markImages[0], (227 - (this.pageIndex * this.slideSpeed)) - (((this.pageIndex / 2) % 2) * 13), 100, 0x14);
        } else {
            g.setClip(0, 100, 13, 119);
            g.drawImage(markImages[0], 0, 100, 0x14);
        }
        g.setClip(0, 0, 240, 320);
    }
    
    /**
     * Builds all twelve "label + value" strings on every call and returns one. Index 9 shows
     * baseStats[12] - baseStats[11], and indices 2 and 3 show current/maximum pairs.
     */
    private String getMenuLabel(int index) {
        String[] list = {new StringBuffer().append(PlayerCharacter.statLabels[0]).append(baseStats[14]).toString(), new StringBuffer().append(PlayerCharacter.statLabels[1]).append(baseStats[8]).toString(), new StringBuffer().append(PlayerCharacter.statLabels[2]).append(baseStats[0]).append("/").append(baseStats[1]).toString(), new StringBuffer().append(PlayerCharacter.statLabels[3]).append(baseStats[2]).append("/").append(baseStats[3]).toString(), new StringBuffer().append(PlayerCharacter.statLabels[4]).append(baseStats[4]).toString(), new StringBuffer().append(PlayerCharacter.statLabels[5]).append(baseStats[6]).toString(), new StringBuffer().append(PlayerCharacter.statLabels[6]).append(baseStats[5]).toString(), new StringBuffer().append(PlayerCharacter.statLabels[7]).append(baseStats[7]).toString(), new StringBuffer().append(PlayerCharacter.statLabels[8]).append(baseStats[9]).toString(), new StringBuffer().append(PlayerCharacter.statLabels[9]).append(baseStats[12] - baseStats[11]).toString(), new StringBuffer().append(PlayerCharacter.statLabels[10]).append(baseStats[13]).toString(), new StringBuffer().append(PlayerCharacter.statLabels[11]).append(baseStats[10]).toString()};
        return list[index];
    }
    
    private void drawMainMenu(Graphics g) {
        g.drawImage(backgroundImage, 0, 0, 0x14);
        g.drawImage(addIcon, 100, 10 + (this.cursor * lineHeight), 0x14);
        drawFrame(g, 0, 240, 240, 80);
        for (int i = 0; i < actionNames.length; i++) {
            drawOutlinedText(g, actionNames[i], 16, 245 + (i * lineHeight), 16776960, 0, 0x14);
        }
        // setDrawMode(1) is applied before drawing the player as a portrait at a fixed 40,64
        // instead of world coordinates.
        player.setDrawMode(1);
        player.draw(g, 40, 64);
        // The labels go in two columns, x 115 and x 2, one lineHeight apart. The first four rows
        // use a cyan color and the rest use yellow.
        drawOutlinedText(g, getMenuLabel(0), 115, 10 + (0 * lineHeight), 54015, 0, 0x14);
        drawOutlinedText(g, getMenuLabel(1), 115, 10 + (1 * lineHeight), 54015, 0, 0x14);
        drawOutlinedText(g, getMenuLabel(2), 115, 10 + (2 * lineHeight), 54015, 0, 0x14);
        drawOutlinedText(g, getMenuLabel(3), 115, 10 + (3 * lineHeight), 54015, 0, 0x14);
        drawOutlinedText(g, getMenuLabel(8), 115, 10 + (4 * lineHeight), 16776960, 0, 0x14);
        drawOutlinedText(g, getMenuLabel(6), 115, 10 + (5 * lineHeight), 16776960, 0, 0x14);
        drawOutlinedText(g, getMenuLabel(7), 115, 10 + (6 * lineHeight), 16776960, 0, 0x14);
        drawOutlinedText(g, getMenuLabel(10), 2, 10 + (4 * lineHeight), 16776960, 0, 0x14);
        drawOutlinedText(g, getMenuLabel(4), 2, 10 + (5 * lineHeight), 16776960, 0, 0x14);
        drawOutlinedText(g, getMenuLabel(5), 2, 10 + (6 * lineHeight), 16776960, 0, 0x14);
        drawOutlinedText(g, getMenuLabel(9), 2, 10 + (7 * lineHeight), 16776960, 0, 0x14);
    }
    
    /**
     * Centres a dialogWidth x dialogHeight frame on screen. The leftButton image marks the row
     * whose index equals actionTimer.
     */
    private void drawSelectList(Graphics g) {
        drawFrame(g, (240 - this.dialogWidth) / 2, (320 - this.dialogHeight) / 2, this.dialogWidth, this.dialogHeight);
        for (int i = 0; i < hints.length; i++) {
            if (this.actionTimer == i) {
                g.drawImage(leftButton, ((240 - this.dialogWidth) / 2) + 16, ((320 - this.dialogHeight) / 2) + 14 + (i * lineHeight), 0x14);
            }
            drawOutlinedText(g, hints[i], 120, ((320 - this.dialogHeight) / 2) + 14 + (i * lineHeight), 16776960, 0, 17);
        }
    }
    
    private void drawSaveDialog(Graphics g) {
        drawFrame(g, (240 - this.dialogWidth) / 2, (320 - this.dialogHeight) / 2, this.dialogWidth, this.dialogHeight);
        // Until saveSucceeded is set, the dialog lists messageLines; afterwards it shows only the
        // success text.
        if (!this.saveSucceeded) {
            for (int i = 0; i < this.messageLines.length; i++) {
                drawOutlinedText(g, this.messageLines[i], 120, ((320 - this.dialogHeight) / 2) + 10 + (i * lineHeight), 16776960, 0, 17);
            }
            return;
        }
        drawOutlinedText(g, "保存成功", 120, ((320 - this.dialogHeight) / 2) + 10, 16776960, 0, 17);
    }
    
    private void drawPagedList(Graphics g) {
        drawFrame(g, (240 - this.dialogWidth) / 2, (320 - this.dialogHeight) / 2, this.dialogWidth, this.dialogHeight);
        if (this.exitCode < helpLines.length / this.pageSize) {
            for (int i = 0 + (this.exitCode * this.pageSize); i < 0 + (this.exitCode * this.pageSize) + this.pageSize; i++) {
                drawOutlinedText(g, helpLines[i], 120, ((320 - this.dialogHeight) / 2) + 10 + ((i - (this.exitCode * this.pageSize)) * lineHeight), 16776960, 0, 17);
            }
            return;
        }
        for (int i2 = 0 + (this.exitCode * this.pageSize); i2 < 0 + (this.exitCode * this.pageSize) + (helpLines.length % this.pageSize); i2++) {
            drawOutlinedText(g, helpLines[i2], 120, ((320 - this.dialogHeight) / 2) + 10 + ((i2 - (this.exitCode * this.pageSize)) * lineHeight), 16776960, 0, 17);
        }
    }
    /**
     * Only flags2[0] is used in this file: it is 0 until the player first walks above y 270 in
     * area 0.
     */
    public byte[] flags2;
    public boolean[] flags;
    private int[] cellTypes, colCounts;
    private Image bgImage2, backImage3;
    private Image[] hudImages;
    private Image[] markImages;
    private Image backgroundImage, background, addIcon, backImage, buttonImage, fingerImage, bgImage;
    private Image[] effectImages;
    /**
     * Static player stats shared with the menu labels and the player HUD bars; entries 1 and 3
     * serve as the hp and stamina maxima there.
     */
    public static int[] baseStats; 
    private int emptySlot, lineHeight, levelId, menuCursor, pageIndex, slideSpeed, cursor, actionTimer;
    public String[] hints;
    public int[] levelNumbers;
    public int[] levelScores;
    public static byte gameMode2;
    public String[] helpLines;
    public boolean autoAdvance;
    public int currentTime, currentScore, menuCursor2;
    public String[] dialogueLines;
    public int scriptTimer;
    public boolean confirmOpen;
    public int dialogWidth, dialogHeight;
    public String[] messageLines;
    public int currentArea;
    /**
     * Loading progress in tenths, read by both loading screens.
     */
    public int loadProgress;
    public String[] actionNames;
    public int[] choiceCounts;
    public Image[] buttonImages, talkImages;
    public Image leftButton, rightButton;
    public static Font font;
    public static int fontHeight;
    public int gameState;
    /**
     * Static animation clock read for finger bobbing, cursor frames and the intro sprite. It is
     * not advanced in this class.
     */
    public static int frameCounter;
    private int choiceIndex;
    private static boolean initialized;
    private int entityCount;
    public PlayerCharacter player, enemy;
    public PlayerCharacter[] actors;
    public int elapsed;
    /**
     * Flash counters for the player's and enemy's full bars; each is reset while its bar is not
     * full.
     */
    private int flashTick, fallTick;
    private boolean busy, atRightTalkSpot, atLeftTalkSpot, exitPromptShown, dialogVisible;
    public int cutsceneIndex;
    private boolean rightTalkDone, canAdvance, loadOk, saveSucceeded;
    /**
     * cameraX2 and cameraY are added to world positions to get screen positions. exitCode doubles
     * as the page index in drawPagedList.
     */
    public int pageSize, exitCode, cameraX2, cameraY;
    private static String[] decodedStrings;
    /**
     * Position of the next decodedStrings entry to decode during the start-up frames; it stops
     * advancing at 20.
     */
    private int decodeIndex = 0;
    private Image loadedImage;
    private long byteCount;
    /**
     * paint stays in its start-up decoding mode while this is below 1.
     */
    private static int hideCount;
}
