/*
 * Draws and drives a 240×320 MIDP game screen. run() either plays a fixed-length intro loop and
 * then starts the game, or runs the endless frame loop that calls runScene and requests repaints.
 * drawGameScreen draws the map, HUD and markers, then overlays one panel chosen by gameState. The
 * list panels share scrollOffset with a cursor field (level or coins), show at most four rows, and
 * write canAfford for the highlighted row while drawing. The dialog openers fill actionNames,
 * actionText and hintIndex and set paused, and most of them also switch gameState to 10 so
 * drawGameScreen paints the dialog box.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameContext extends Canvas implements Runnable {
	/**
	 * Per-event flags where 0 means not yet done: showFirstVisitHint sets entries 1 and 2, and
	 * drawGameScreen checks entries 6 and 7 to decide whether to draw the guide pointers.
	 */
	public byte[] eventFlags;
	public boolean[] toggles;
	private int[] rowData;
	private int[] colData;
	private int[] cellIndices;
	public static final int[] SHARED_VALUES;
	private Image menuBackground;
	private Image titleImage;
	private Image logoImage;
	private Image[] iconImages;
	private Image[] tileImages;
	private Image mapImage;
	private Image backgroundImage;
	private Image dialogImage;
	private Image portraitImage;
	private Image gaugeImage;
	private Image cursorImage;
	private Image textBoxImage;
	private Image pointerImage;
	/**
	 * drawSplashScreen uses entries 0 to 5 as the layers of its build-up animation.
	 */
	public static Image[] animFrames;
	private int charWidth;
	private int lineHeight;
	public boolean paused;
	public int currentHintId;
	private int chapterIndex;
	private int levelId;
	/**
	 * Cursor row in the item, skill and medicine lists, as an absolute index; a visible row i is
	 * highlighted when level equals i + scrollOffset.
	 */
	private int level;
	private int categoryIndex;
	/**
	 * Cursor row in the team list, compared with i + scrollOffset in the same way as level.
	 */
	private int coins;
	private int innCursor;
	public String[] textLines;
	public String[] helpLines;
	public String[] aboutLines;
	public int menuIndex;
	public boolean soundOn2;
	public String[] messageLines;
	public int currentMap;
	/**
	 * In the splash prompt, picks which 22-pixel band of arrowImages[0] shows through the
	 * 22-pixel-high clip; each unit moves the image up 22 px.
	 */
	public int bossHp;
	public int actionIndex;
	public int[] actionCodes;
	/**
	 * On the splash screen, false makes the prompt band blink, and true keeps it steady and adds
	 * the two sliding arrows.
	 */
	public boolean shot;
	/**
	 * Scale of 0 to 10 for the loading bar, whose filled width is 240*loadProgress/10; for
	 * example, 3 gives 72 px.
	 */
	public int loadProgress;
	public int hintIndex;
	public String[] actionNames;
	public String actionText;
	public int[] keyStates;
	public Image[] buttonImages;
	public Image levelImage;
	public Image[] arrowImages;
	public int cameraX3;
	public int blinkTick;
	public static int fontHeight;
	public int gameState;
	/**
	 * Advanced once per main-loop frame and reset to 0 when it passes 500, so it reads from 0 to
	 * 500; blink and bob effects use its parity or remainders.
	 */
	public static int frameCounter;
	private static int frameDelay;
	private static boolean actionPressed;
	private static boolean keyBack;
	private static boolean pauseRequested;
	public static int spriteCount;
	public PlayerCharacter player;
	public MapObject[] sprites;
	private int scrollOffset;
	public int selectedIndex;
	private boolean confirmMode;
	private int aboutCursor;
	/**
	 * Row counts used by drawItemList (indexed by categoryIndex) and by the team list (entry 5).
	 */
	private int[] bounds;
	/**
	 * Read as the row count per category by drawSkillList and the medicine list (entry 4).
	 */
	private int[] equipPrices;
	private String[] dialogItems;
	private String[] buyMessages;
	public static String[] mapNames;
	private boolean mapHintPending;
	private String[] innOptions;
	/**
	 * Paint counter for the splash animation; each animation stage lasts five paints.
	 */
	private int isFrame;
	private boolean dialogOpen;
	/**
	 * Written during painting: false when the highlighted item's requirement at stat index 7
	 * exceeds player.strength, and true otherwise or for a highlighted HP/MP medicine row.
	 */
	private boolean canAfford;
	public int mapOffsetX;
	public int mapOffsetY;
	private int frameInterval;
	private long endTime;
	/**
	 * Intro-loop clock: it advances by frameInterval per iteration until it reaches endTime,
	 * whatever the real time taken.
	 */
	private static long loopTime;
	private byte splashStage = 2;
	private int introCounter;
	private int introState;
	/**
	 * Below 1, run() plays the timed intro and then returns; otherwise it enters the endless game
	 * loop.
	 */
	private static int hby;

	/**
	 * Layout of each visible row: y = 45 + i*(lineHeight+2), so a lineHeight of 16 gives rows at
	 * 45, 63, 81 and 99. itemData[row][0] indexes the item tables and itemData[row][1] is the held
	 * count. The stats come from categoryIndex, but the price comes from column 8 of the equipKind
	 * table.
	 */
	private void drawItemList(Graphics g, int[][] itemData, int equipKind) {
		// Draws at most four rows: 7 items give 4 rows, 2 items give 2.
		for (int i = 0; i < (bounds[categoryIndex] > 4 ? 4 : bounds[categoryIndex]); i++) {

			if (level == i + scrollOffset) {
				// Highlight range
				g.setColor(0x00d2ff);
				// A cyan rectangle with a blue one inset by one pixel draws the highlight as a
				// bordered bar.
				g.fillRect(13, 45 + i * (lineHeight + 2) - 2, 214, fontHeight + 2);
				g.setColor(255);
				g.fillRect(14, 45 + i * (lineHeight + 2) - 1, 212, fontHeight);
				// Text details in lower menu block
				for (int j = 0; j < PlayerCharacter.attributeLabels.length; j++) {
					if(j<4){
						// Stats 0 to 3 go in the left column at x 16; stats 4 to 7 go in the right
						// column at x 120, on row j-4.
						drawOutlinedText(g, PlayerCharacter.attributeLabels[j] + 
								PlayerCharacter.itemStats[categoryIndex][itemData[scrollOffset + i][0]][j], 
								16, lineHeight * 6 + 15 + 10 + j * lineHeight, 0xffff00, 0, 20);
					}else if( j == 7){
						// The requirement at stat index 7 is drawn red when it exceeds the
						// player's strength, and that result is stored in canAfford.
						if (PlayerCharacter.itemStats[categoryIndex][itemData[scrollOffset + i][0]][j] > player.strength) {
							drawOutlinedText(g, PlayerCharacter.attributeLabels[j] + 
									PlayerCharacter.itemStats[categoryIndex][itemData[scrollOffset + i][0]][j] + "力",
									120, lineHeight * 6 + 15 + 10 + (j-4) * lineHeight, 0xff0000, 0, 20);
							canAfford = false;
						} else {
							canAfford = true;
							drawOutlinedText(g, PlayerCharacter.attributeLabels[j] + 
									PlayerCharacter.itemStats[categoryIndex][itemData[scrollOffset + i][0]][j] + "力",
									120, lineHeight * 6 + 15 + 10 + (j-4) * lineHeight, 0xffff00, 0, 20);
						}
					}else{
						drawOutlinedText(g, PlayerCharacter.attributeLabels[j] + 
								PlayerCharacter.itemStats[categoryIndex][itemData[scrollOffset + i][0]][j], 
								120, lineHeight * 6 + 15 + 10 + (j-4) * lineHeight, 0xffff00, 0, 20);
					}
				}
			}
			// A row whose count is 0 keeps its slot but draws no name, count or price.
			if (itemData[scrollOffset + i][1] > 0) {

				// Item name, count and price
				drawOutlinedText(g, PlayerCharacter.itemNames[categoryIndex][itemData[scrollOffset + i][0]], 
						16, 45 + i * (lineHeight + 2), 0xffff00, 0, 20);

				// Anchor 24 (TOP|RIGHT) right-aligns the count at x 224 and the price at x 200.
				drawOutlinedText(g,"" + itemData[scrollOffset + i][1], 224,
						45 + i * (lineHeight + 2), 0xffff00, 0, 24);

				drawOutlinedText(g, "" + PlayerCharacter.itemStats[equipKind][itemData[scrollOffset + i][0]][8] + "钱", 200, 
						45 + i * (lineHeight + 2), 0xffff00, 0, 24);

			}
		}
	}

	private void drawMedicineScreen(Graphics g) {

		g.drawImage(backgroundImage, 0, 0, 20);

		drawFrameBorder(g, 0, 0, 240, 320);
		
		g.setColor(0x00d2ff);
		// The double line at lineHeight*6+15 separates the list from the detail block drawn
		// beneath it.
		g.drawLine(20, lineHeight * 6 + 15, 20 + 200, lineHeight * 6 + 15);
		g.setColor(255);

		g.drawLine(20, lineHeight * 6 + 15 + 1, 20 + 200, lineHeight * 6 + 15 + 1);
		// 快捷标签选择部分

		g.setColor(0x00d2ff);

		g.fillRect(8, 8, 224, fontHeight+2);

		g.setColor(255);

		g.fillRect(9, 9, 222, fontHeight);
		// For levelId 11 or 22 the screen becomes a medicine-only shop; any other value shows the
		// tabbed lists.
		if(levelId!=11 && levelId!=22){
			// Draws a tab for every category except the last, 44 px apart, with the selected tab
			// in red.
			for (int i = 0; i < PlayerCharacter.categoryNames.length - 1; i++) {

				if (categoryIndex == i) {

					drawOutlinedText(g, PlayerCharacter.categoryNames[i], 10 + i * 44, 10, 0xff0000, 0, 20);

				} else {

					drawOutlinedText(g, PlayerCharacter.categoryNames[i], 10 + i * 44, 10, 0xffff00, 0, 20);

				}

			}
			// A categoryIndex outside 0 to 3 draws the tab bar but no list.
			switch(categoryIndex) {
				case 0:
					drawSkillList(g, PlayerCharacter.firstTabItems);
					break;
	
				case 1:
					drawSkillList(g, PlayerCharacter.secondTabItems);
					break;
	
				case 2:
					drawSkillList(g, PlayerCharacter.thirdTabItems);
					break;
	
				case 3:
					drawSkillList(g, PlayerCharacter.fourthTabItems);
					break;
	
				default:
					break;
			}
		}else{
			// This assignment stays in the field after painting, so input handling afterwards sees
			// category 4.
			categoryIndex=4;
			// Medicine category label
			drawOutlinedText(g, "药品", 10, 10, 0xffff00, 0, 20);
			// Medicine rows read table entry scrollOffset + i + 1, so entry 0 of the medicine
			// tables is never listed. Column 0 holds the recovery amount and column 1 the price.
			for (int i = 0; i < (equipPrices[4] > 4 ? 4 : equipPrices[4]); i++) {
	
						if (level == i + scrollOffset) {
							// Highlight range
							g.setColor(0x00d2ff);
							g.fillRect(13, 45 + i * (lineHeight + 2) - 2, 214, fontHeight + 2);
							g.setColor(255);
							g.fillRect(14, 45 + i * (lineHeight + 2) - 1, 212, fontHeight);

							// Cursor 0 shows the HP amount and cursor 1 the MP amount; any other
							// cursor shows no detail and leaves canAfford as it was.
							switch(level+1){
								case 1:
									drawOutlinedText(g, "恢复HP:" + PlayerCharacter.itemStats[4][scrollOffset + i + 1][0], 
											16, lineHeight * 6 + 15 + 10, 0xffff00, 0, 20);
									canAfford = true;
									break;
								case 2:
									drawOutlinedText(g, "恢复MP:" + PlayerCharacter.itemStats[4][scrollOffset + i + 1][0], 
											16, lineHeight * 6 + 15 + 10, 0xffff00, 0, 20);
									canAfford = true;
									break;
								default:
									break;
							}
						}
						// Item name and price
						drawOutlinedText(g, PlayerCharacter.itemNames[4][scrollOffset + i + 1], 16, 45 + i * (lineHeight + 2), 0xffff00, 0, 20);

						drawOutlinedText(g,"" + PlayerCharacter.itemStats[4][scrollOffset + i + 1][1] + "钱", 224, 
								45 + i * (lineHeight + 2), 0xffff00, 0, 24);
			}
		}
		// Gold count display
		drawOutlinedText(g, "钱：" + player.money, 16, 312, 0xffff00, 0, 36);

		if (dialogOpen) {
			// The confirmation rows are laid out from dialogItems.length while buyMessages is
			// iterated. With lineHeight 20 and two dialog items, the rows sit at y 140 and 160,
			// centred on x 120 by anchor 17.
			drawFrame(g, 60, 160 - lineHeight * 2, 120, lineHeight * 4);
			for (int i = 0; i < buyMessages.length; i++) {
				// The clip is reset for every row so the highlight and text are never cut by an
				// earlier clip.
				RenderUtil.resetClip(g);
				if (aboutCursor == i) {
					g.setColor(0x00D2FF);
					g.fillRect(68,
							160 - lineHeight * dialogItems.length / 2 + i * lineHeight - 1, 104, lineHeight - 2);
					g.setColor(255);
					g.fillRect(69,
							160 - lineHeight * dialogItems.length / 2 + i * lineHeight,
							100 + 2, lineHeight - 4);
				}

				drawOutlinedText(g, buyMessages[i], 120, 160 - lineHeight * dialogItems.length / 2 + i * lineHeight,
						0xffff00, 0, 17);
			}
		}
	}

	/**
	 * Uses the same layout as drawItemList, but rows come straight from the category tables at
	 * index i + scrollOffset + 1, the row count comes from equipPrices, and the price is
	 * right-aligned at x 224.
	 */
	private void drawSkillList(Graphics g, int[][] skillInsex) {
		for (int i = 0; i < (equipPrices[categoryIndex] > 4 ? 4 : equipPrices[categoryIndex]); i++) {
					
					if (level == i + scrollOffset) {
						// Highlight range
						g.setColor(0x00d2ff);
						g.fillRect(13, 45 + i * (lineHeight + 2) - 2, 214, fontHeight + 2);
						g.setColor(255);
						g.fillRect(14, 45 + i * (lineHeight + 2) - 1, 212, fontHeight);
						// Text details in lower menu block
						for (int j = 0; j < PlayerCharacter.attributeLabels.length; j++) {
							if(j<4)
								drawOutlinedText(g, PlayerCharacter.attributeLabels[j] + 
										PlayerCharacter.itemStats[categoryIndex][i + scrollOffset + 1][j], 16,
										lineHeight * 6 + 15 + 10 + j * lineHeight, 0xffff00, 0, 20);
							else if( j == 7){
								if (PlayerCharacter.itemStats[categoryIndex][i + scrollOffset + 1][j] > player.strength) {
									drawOutlinedText(g, PlayerCharacter.attributeLabels[j] + 
											PlayerCharacter.itemStats[categoryIndex][i + scrollOffset + 1][j] + "力",
											120, lineHeight * 6 + 15 + 10 + (j-4) * lineHeight, 0xff0000, 0, 20);
									canAfford = false;
								} else {
									canAfford = true;
									drawOutlinedText(g, PlayerCharacter.attributeLabels[j] + 
											PlayerCharacter.itemStats[categoryIndex][i + scrollOffset + 1][j] + "力",
											120, lineHeight * 6 + 15 + 10 + (j-4) * lineHeight, 0xffff00, 0, 20);
								}
							}else{
								drawOutlinedText(g, PlayerCharacter.attributeLabels[j] + 
										PlayerCharacter.itemStats[categoryIndex][i + scrollOffset + 1][j], 120,
										lineHeight * 6 + 15 + 10 + (j-4) * lineHeight, 0xffff00, 0, 20);
							}
						}
					}
					// Item name and price
					drawOutlinedText(g, PlayerCharacter.itemNames[categoryIndex][i+scrollOffset+1], 16, 45 + i * (lineHeight + 2), 0xffff00, 0, 20);

					drawOutlinedText(g,"" + PlayerCharacter.itemStats[categoryIndex][i + scrollOffset + 1][8] + "钱", 224, 
							45 + i * (lineHeight + 2), 0xffff00, 0, 24);

		}
	}

	public void drawBubble(Graphics g, String text, int x, int y) {
		// Switches between buttonImages 0 and 1 every two frames, centred on x by the width of
		// image 0. The digits move down 2 px on the alternate frame so they bob with the button;
		// for example, frameCounter 2 picks image 1 and draws the text at y+4.
		g.drawImage(buttonImages[frameCounter / 2 % 2], x - buttonImages[0].getWidth()/2, y, 0);
		RenderUtil.drawDigits(g, text, buttonImages[2], x - buttonImages[0].getWidth()/2 + 4, y + 2*(frameCounter / 2 % 2) + 2);
	}

	private void drawTeamScreen(Graphics g) {

		g.drawImage(backgroundImage, 0, 0, 20);
		drawFrameBorder(g, 0, 0, 240, 320);
		// 待机菜单-队伍
		
		g.setColor(0x00d2ff);
		g.drawLine(20, lineHeight * 6 + 15, 20 + 200, lineHeight * 6 + 15);
		g.setColor(255);

		g.drawLine(20, lineHeight * 6 + 15 + 1, 20 + 200, lineHeight * 6 + 15 + 1);
		// 队伍成员
		for (int i = 0; i < (bounds[5] > 4 ? 4 : bounds[5]); i++) {

			if (coins == i + scrollOffset) {
				// Highlight range
				g.setColor(0x00d2ff);
				g.fillRect(13, 15 + i * lineHeight - 2, 214, fontHeight + 2);
				g.setColor(255);
				g.fillRect(14, 15 + i * lineHeight - 1, 212, fontHeight);
			}

			drawOutlinedText(
					g,
					(scrollOffset + i + 1)
							+ "、 "
							+ DialogueScript.memberProfiles[cellIndices[scrollOffset + i]][0],
					17, 15 + i * lineHeight, 0xffff00, 0, 20);

		}

		// The message block is drawn only when there is at least one member; otherwise the "无"
		// placeholder is drawn in the first row.
		if (bounds[5] > 0) {
			for (int i = 0; i < messageLines.length; i++) {
				drawOutlinedText(
						g,
						messageLines[i],
						17,
						lineHeight * 6 + 15 + 10 + i * lineHeight,
						0xffff00,
						0,
						20);
			}
		} else {
			drawOutlinedText(g, "无",17, 15,0xffff00, 0, 20);
		}

	}

	// Shows the hint for map 1 or 2 the first time it is entered
	private void showFirstVisitHint(int mapNo) {
		// Setting the flag after showing the hint means each hint is shown at most once.
		if (mapNo == 1 && eventFlags[1] == 0) {
			currentHintId = 1;
			showHint(currentHintId);
			eventFlags[1] = 1;
		}
		if (mapNo == 2 && eventFlags[2] == 0) {
			currentHintId = 2;
			showHint(currentHintId);
			eventFlags[2] = 1;
		}
	}

	private void drawInnScreen(Graphics g) {
		g.drawImage(backgroundImage, 0, 0, 20);
		drawFrameBorder(g, 0, 0, 240, 320);
		g.setColor(0x00d2ff);
		g.drawLine(20, 100, 220, 100);
		g.setColor(255);
		g.drawLine(20, 101, 220, 101);
		g.drawImage(portraitImage, 20, 20, 20);
		// Indexes speakerNames by levelId - 8, so this screen requires levelId to be at least 8.
		drawOutlinedText(g, DialogueScript.speakerNames[levelId - 8], 60, 20, 0xffff00, 0, 20);
		drawOutlinedText(g, "休息花费：50钱", 60, 45, 0xffff00, 0, 20);
		drawFrame(g, 70, 170, 100, 60);
		for (int i = 0; i < innOptions.length; i++) {
			// Options are 20 px apart from y 180, and the 64-px highlight is centred on x 120 to
			// match the text anchor 17.
			if (innCursor == i) {
				// Highlight range
				g.setColor(0x00d2ff);
				g.fillRect(88, 180 + i * 20 - 1, 64, fontHeight + 2);
				g.setColor(255);
				g.fillRect(89, 180 + i * 20, 62, fontHeight);
			}
			drawOutlinedText(g, innOptions[i], 120, 180 + i * 20, 0xffff00, 0, 17);
		}
		// Gold count display
		drawOutlinedText(g, "钱：" + player.money, 16, 312, 0xffff00, 0, 36);
	}

	private void drawEndingScreen(Graphics g) {
		g.setColor(0);
		g.fillRect(0, 0, 240, 320);
		g.setColor(-1);
		g.drawString("游戏完结", 120, 160, 17);
	}

	/**
	 * Steps run in layers: clear, map, clip reset, pending first-visit hint, sprites for map 7
	 * only, HUD, map name, guide markers, then the gameState overlay, so panels always cover the
	 * scene. mapNames is indexed by currentMap - 1, which makes maps numbered from 1.
	 */
	private void drawGameScreen(Graphics g) {
		g.setColor(0);
		g.fillRect(0, 0, 240, 320);
		drawScene(g);
		g.setClip(0, 0, 240, 320);
		// showHint can switch gameState to 10 here, so the switch below draws the dialog in the
		// same paint.
		if (mapHintPending) {
			showFirstVisitHint(currentMap);
			mapHintPending = false;
		}
		if (currentMap == 7) {
			for (int i = 0; i < spriteCount; i++) {
				if (sprites[i] != null && sprites[i].visible && isInView(sprites[i])) {
					sprites[i].draw(g, mapOffsetX, mapOffsetY);
				}
			}
		}
		drawHud(g);
		drawOutlinedText(g, mapNames[currentMap - 1], 0, 0, 255, 0, 20);
		if (currentMap == 1 && eventFlags[6] == 0) {
			drawOutlinedText(g, "试炼之门", 20, 140, 0xffff00, 0, 20);
			// The pointer's x alternates between 10 and 11 with frameCounter parity.
			RenderUtil.drawTransformed(g, pointerImage, (byte) 3, 10 + frameCounter % 2, 160);
		}
		if (currentMap == 3 && eventFlags[7] == 0) {
			// The marker position adds mapOffsetX and mapOffsetY, so it scrolls with the map
			// instead of staying fixed on screen.
			drawOutlinedText(g, "第二层", 272 + mapOffsetX + 20, 96 + mapOffsetY, 0xffff00, 0, 20);
			RenderUtil.drawTransformed(g, pointerImage, (byte) 6, 272 + mapOffsetX, 96 + mapOffsetY + frameCounter % 2);
		}
		// Other gameState values add no overlay.
		switch (gameState) {
			case 10:
				g.setClip(0, 0, 240, 320);
				drawDialogBox(g, 0, 0);
				break;
			case 12:
				drawStatusPanel(g);
				break;
			case 13:
				drawItemPanel(g);
				break;
			case 14:
				drawEquipPanel(g);
				break;
			case 15:
				drawSkillPanel(g);
				break;
			case 16:
				drawTeamScreen(g);
				break;
			case 17:
				drawSystemPanel(g);
				break;
			case 18:
				drawSavePanel(g);
				break;
			case 19:
				drawTaskPanel(g);
				break;
			case 20:
				drawBuyPanel(g);
				break;
			case 21:
				drawSellPanel(g);
				break;
			case 22:
				drawMedicineScreen(g);
				break;
			case 23:
				drawMapPanel(g);
				break;
			case 26:
				drawInnScreen(g);
				break;
			case 27:
				drawEndingScreen(g);
				break;
			default:
				break;
		}
	}

	// Draws the text with a one-pixel outline in outlineColor
	public static void drawOutlinedText(Graphics g, String text, int x, int y, int color, int outlineColor, int anchor) {
		// The text is drawn at four one-pixel orthogonal offsets and then once on top, which is
		// five drawString calls per string. The Graphics color is left set to color afterwards.
		g.setColor(outlineColor);
		g.drawString(text, x - 1, y, anchor);
		g.drawString(text, x, y - 1, anchor);
		g.drawString(text, x + 1, y, anchor);
		g.drawString(text, x, y + 1, anchor);
		g.setColor(color);
		g.drawString(text, x, y, anchor);
	}

	private void drawAboutScreen(Graphics g) {
		g.drawImage(menuBackground, 0, 0, 20);
		drawOutlinedText(g, "关于", 120, 20, 0xffff00, 0, 17);
		if (aboutLines != null) {
			for (int i = 0; i < aboutLines.length; i++) {
				// Lines are 22 px apart from y 42; a null array draws only the title.
				drawOutlinedText(g, aboutLines[i], 120, 42 + i * 22, 0xffff00, 0, 17);
			}
		}
	}

	private void drawHelpScreen(Graphics g) {
		g.drawImage(menuBackground, 0, 0, 20);
		drawOutlinedText(g, "帮助", 120, 20, 0xffff00, 0, 17);
		if (helpLines != null) {
			for (int i = 0; i < helpLines.length; i++) {
				drawOutlinedText(g, helpLines[i], 120, 42 + i * 22, 0xffff00, 0, 17);
			}
		}
	}

	private void drawSplashScreen(Graphics g){
		g.setColor(0);
		g.fillRect( 0, 0, 240, 320);
		isFrame++;
		// The stage is isFrame/5; for example, isFrame 12 gives stage 2, which draws layers 0 and
		// 2. Stage 5 and later draw the full composition.
		switch(isFrame/5){
			case 0:
				g.drawImage( animFrames[0], 120, 160, 3);
				break;
			case 1:
				g.drawImage( animFrames[0], 120, 160, 3);
				g.drawImage( animFrames[1], 160, 100, 3);
				break;
			case 2:
				g.drawImage( animFrames[0], 120, 160, 3);
				g.drawImage( animFrames[2], 140, 100, 3);
				break;
			case 3:
				g.drawImage( animFrames[0], 120, 160, 3);
				g.drawImage( animFrames[3], 120, 100, 3);
				break;
			case 4:
				g.drawImage( animFrames[0], 120, 160, 3);
				g.drawImage( animFrames[3], 120, 100, 3);
				g.drawImage( animFrames[4], 100, 168, 3);
				break;
			default:
				g.drawImage( animFrames[0], 120, 160, 3);
				g.drawImage( animFrames[3], 120, 100, 3);
				g.drawImage( animFrames[4], 100, 168, 3);
				// A centre anchor at x = 240 - width/2 puts the image's right edge at the screen
				// edge.
				g.drawImage( animFrames[5], 240-animFrames[5].getWidth()/2, 178, 3);
				break;
		}
		// The prompt appears from stage 8, which means isFrame 40 or more.
		if(isFrame/5 > 7){
			if(!shot){
				// The band is visible when frameCounter%16 is 8 or less, which is 9 of every 16
				// frames.
				if(frameCounter%16<=8){
					g.setClip(77,290, 86, 22);
					g.drawImage(arrowImages[0], 120,290-22*bossHp, 17);
					RenderUtil.resetClip(g);
				}
			}else{
				g.setClip(77,290, 86, 22);
				g.drawImage(arrowImages[0], 120,290-22*bossHp, 17);
				RenderUtil.resetClip(g);
				g.setClip(53,297, 24, 9);
				// On a three-frame cycle the arrow images shift 24 px per frame, the left one
				// rightward and the right one leftward, each seen through a 24×9 window beside the
				// band.
				g.drawImage(arrowImages[1], -67+(frameCounter%3)*24,297, 0);
				RenderUtil.resetClip(g);
				g.setClip(163,297, 24, 9);
				g.drawImage(arrowImages[1], 163-(frameCounter%3)*24,297, 0);
				RenderUtil.resetClip(g);
			}
		}
	}
	
	private void drawLoading2(Graphics g){
		g.setColor(0);
		g.fillRect( 0, 0, 240, 320);
		// 绘制当前进度下的提示信息
		// 绘制加载进度条
 		g.setColor(0xffffff);
 		g.drawString("加载中...", 120,13*20, 17);
		
		g.setColor(0xffffff);
		// A full-width white line is drawn first, then the blue fill is clipped to the progress
		// width on top of it.
		g.fillRect( 0, 280, 240, 1);
        g.setClip(0,280, 240*loadProgress/10, 1);
		g.setColor(255);
		g.fillRect( 0, 280, 240, 1);
		
		RenderUtil.resetClip(g);
	}

	private void drawFadeScreen(Graphics g) {
		g.setColor(0xffffff);
		g.fillRect(0, 0, 240, 320);
		// Anchor 3 centres levelImage on the screen.
		g.drawImage(levelImage, 120, 160, 3);
	}

	private void drawScene(Graphics g) {
		drawScrolling();
		drawMap(g);
	}

	public void run() {
		if(hby<1){
			
			// While the canvas is hidden the loop spins without advancing loopTime. Each shown
			// iteration runs onIdle, repaints and waits for the paint to finish.
			while ((long) loopTime < endTime) {
				if (!isShown()) continue;
				long l = System.currentTimeMillis();
				onIdle();
				repaint();
				serviceRepaints();
				// The sleep covers only the rest of the frame. loopTime advances by frameInterval
				// either way, so the intro lasts a fixed number of iterations; for example, a 3000
				// gap at 100 per frame gives 30.
				int i = (int) (System.currentTimeMillis() - l);
				if (i < frameInterval) {
					try {
						Thread.sleep(frameInterval - i);
					} catch (Exception exception) {
					}
					loopTime += frameInterval;
				} else {
					loopTime += frameInterval;
				}
			}
			// Runs once after the intro loop. Any exception from startGame is swallowed, and
			// return ends this thread.
			incrementInitLevel();
			try {
				startGame();
			} catch (Exception e) {
			}
			return;
		}
		long l = 0;
		// Yields on every pass and runs a frame only after frameDelay ms. repaint only requests a
		// paint, and any exception in a frame is swallowed so the loop continues.
		while (true) {
			Thread.yield();
			try {
					if (System.currentTimeMillis() - l >= frameDelay) {
						l = System.currentTimeMillis();
						runScene();
						repaint();
						frameCounter++;
						if (frameCounter > 500)
							frameCounter = 0;
					}
			} catch (Exception exception) {
			}
		}
	}

	/**
	 * Each flag is cleared before it is handled, so every press acts once. If both flags are set,
	 * the back branch runs last and leaves sound off with action code 5.
	 */
	private void handlePendingActions() {
		if (actionPressed) {
			actionPressed = false;
			soundOn2 = true;
			actionIndex = 4;
			actionCodes[actionIndex] = 4;
			playBgMusic();
			enterScene(1);
		}
		if (keyBack) {
			keyBack = false;
			soundOn2 = false;
			actionIndex = 4;
			actionCodes[actionIndex] = 5;
			enterScene(1);
		}
	}

	/**
	 * Unlike openChapterWithDialog, this neither checks nor sets gameState, so the caller must
	 * switch to the dialog state itself.
	 */
	private void openChapter(int id, int index) {
		// 初始化菜单对话框
		paused = true;
		blinkTick = 0;
		cameraX3 = id;
		// 初始化对话文本
		actionNames = RenderUtil.wrapText(DialogueScript.questDialogues[cameraX3][index], 190 );
		// 初始化人物名称
		actionText = DialogueScript.speakerNames[levelId - 8];
		hintIndex = 0;
	}

	/**
	 * chapter is 1-based and selects tutorialTips[chapter - 1]. If a dialog is already open, the
	 * call does nothing.
	 */
	private void showHint(int chapter) {
		if (gameState != 10) {
			paused = true;
			blinkTick = 0;
			cameraX3 = chapter - 1;
			actionNames = RenderUtil.wrapText(DialogueScript.tutorialTips[cameraX3], 190);
			actionText = "提示";
			hintIndex = 0;
			gameState = 10;
		}
	}

	private void openChapterWithDialog(int dialogId, int npcId) {
		if (gameState != 10) {
			paused = true;
			blinkTick = 0;
			// 初始化对话索引
			cameraX3 = dialogId;
			// 初始化对话文本
			actionNames = RenderUtil.wrapText(DialogueScript.questDialogues[cameraX3][npcId], 190);
			// 初始化人物名称
			actionText = DialogueScript.speakerNames[levelId - 8];
			hintIndex = 0;
			gameState = 10;
		}
	}

	/**
	 * Uses dialogueByNpc text and titles the box with the stage name for chapterIndex instead of a
	 * speaker name.
	 */
	private void openItemPage(int npcId, int pageId) {
		if (gameState != 10) {

			paused = true;
			blinkTick = 0;
			cameraX3 = npcId;
			actionNames = RenderUtil.wrapText(DialogueScript.dialogueByNpc[cameraX3][pageId], 190);
			actionText = DialogueScript.stageNames[chapterIndex];
			hintIndex = 0;
			gameState = 10;
		}
	}
	
}
