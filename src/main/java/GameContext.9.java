/*
 * Drives a MIDP canvas game through numbered scenes and, inside scene 8, numbered sub-states.
 * enterScene and setSubScene store the new number, zero the shared frameCounter, and load or drop
 * the images and text that state needs. runScene calls updateButtons and then the handler for the
 * current scene. Shared fields tie these together: bounds, cellIndices and counters are filled on
 * entry and read while the state runs, and boxImages and buttonImages must be loaded by
 * loadSceneImages before drawFrame or the button helpers use them. restoreState puts back a scene
 * and sub-state held in savedState.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Holds all game state in one object; most fields are set by the scene and sub-state entry methods
 * below and read by the per-state handlers.
 */
public class GameContext extends Canvas implements Runnable {
   public byte[] actionFlags;
   public boolean[] flags;
   private int[] cellTypes;
   /**
    * Filled by sub-state 16 with the indices of cellTypes entries that are neither 0 nor 10,
    * packed from slot 0; only the first bounds[5] slots are valid.
    */
   private int[] cellIndices;
   private Image backImage2;
   private Image sceneImage;
   private Image[] frameImages;
   private Image arrowImage;
   private Image[] markImages;
   private Image backgroundImage;
   private Image cloudImage;
   private Image addIcon;
   private Image backImage;
   private Image overlayImage;
   private Image mapImage;
   private Image arrowImage2;
   private Image fingerImage;
   private Image bgImage;
   private Image[] effectImages;
   public static Image[] animFrames;
   private boolean hasSave2;
   public boolean paused;
   public static int roleIndex;
   private int levelId;
   private int posX;
   private int pageIndex;
   private int menuCursor;
   /**
    * Slots 0 and 1 hold the player's position, saved when sub-state 12 is entered just before that
    * sub-state zeroes posX and posY.
    */
   private int[] counters;
   private int actionTimer;
   private int menuTimer;
   private int cellCursor;
   private int equipCursor;
   private int level;
   private int categoryIndex;
   private int dialogStep;
   private int bonus;
   public static byte gameMode;
   public boolean hasSave;
   public String[] helpLines;
   public String[] aboutLines;
   public int optionIndex;
   public int currentTime;
   public int menuCursor2;
   public String[] dialogueLines;
   public int scriptTimer;
   public boolean soundOn;
   public int dialogWidth;
   public boolean confirmed;
   public String[] messageLines;
   public int currentArea;
   public int loadProgress;
   public int targetIndex;
   public int hintIndex;
   public String[] actionNames;
   public String actionText;
   public int[] choiceCounts;
   public int fadeLevel;
   public Image[] buttonImages;
   public Image[] boxImages;
   public Image[] bgImages;
   public Image levelImage;
   public Image[] arrowImages;
   public Image[] talkImages;
   public Image iconImage;
   public Image charImage;
   public Image[] effectImages2;
   public Image leftButton;
   public Image rightButton;
   public Image okButton;
   public Image banner;
   public Image enemyImage;
   public int blinkTick;
   public static int charWidth;
   public static int fontHeight;
   public int scene;
   public int gameState;
   /**
    * Zeroed on every scene or sub-state entry; the button helpers derive their two-frame blink
    * from it.
    */
   public static int frameCounter;
   /**
    * Set back to false by advanceText when it acts, so one press advances the text only once.
    */
   private static boolean keyOk;
   private static boolean anyKeyHeld;
   private static boolean initialized;
   private int actorCount;
   public static int effectCount;
   public static int menuIndex;
   public PlayerCharacter player;
   public PlayerCharacter[] actors;
   public Loadout[] sprites;
   private int scrollOffset;
   private boolean flagX;
   private boolean flagN2;
   private boolean flagQ2;
   private boolean flagAh2;
   private boolean flagAd2;
   public int stepCounter;
   private int aboutCursor;
   /**
    * Slots 0 to 4 hold per-category counts set by sub-states 14, 22 and 23, and slot 5 holds the
    * number of collected cells set by sub-state 16, so the array needs at least six slots.
    */
   private int[] bounds;
   /**
    * Slot 0 is chosen on entry to sub-state 26 from the player's experience.
    */
   private String[] restLabels;
   private boolean flagU;
   private boolean canAdvance;
   private boolean flagE6;
   private boolean equipActive;
   private boolean flagZ2;
   private boolean dialogOpen;
   private boolean dead;
   private boolean canSell;
   /**
    * Slot 0 holds a scene and slot 1 a sub-state, which restoreState copies back into scene and
    * gameState.
    */
   public int[] savedState;
   public boolean savedSessionActive;
   public boolean initGame;
   public boolean scrolling;
   public int cameraX;
   public int cameraY;
   public Image cachedImage;

   /**
    * Switches to sub-state state, zeroes frameCounter and prepares that sub-state's data; numbers
    * without a case only get those first two steps.
    */
   private void setSubScene(int state) {
      this.gameState = state;
      frameCounter = 0;
      switch(this.gameState) {
      case 11:
         this.paused = false;
         return;
      case 12:
         // The position is kept in counters[0] and counters[1] before the player is moved to the
         // origin.
         this.counters[0] = this.player.posX;
         this.counters[1] = this.player.posY;
         this.player.posX = 0;
         this.player.posY = 0;
         // The hint text joins a shared entry with the entry for the current role, wrapped to
         // width 210.
         this.actionNames = RenderUtil.wrapText(PlayerCharacter.attributeHints[0][4] + PlayerCharacter.attributeHints[roleIndex][0], 210);
         return;
      case 13:
         this.equipActive = false;
         this.flagZ2 = false;
         this.equipCursor = 0;
         return;
      case 14:
         this.dialogOpen = false;
         this.aboutCursor = this.categoryIndex = this.level = this.scrollOffset = 0;

         // Every count starts at zero, including bounds[5], because the loops below only
         // increment.
         for(int i = 0; i < this.bounds.length; ++i) {
            this.bounds[i] = 0;
         }

         // count owned entries per category
         for(int i = 0; i < PlayerCharacter.statPairsA.length; ++i) {
            // An entry counts when its second value is positive; for example, rows {a,0}, {b,3},
            // {c,1} give bounds[0] = 2.
            if (PlayerCharacter.statPairsA[i][1] > 0) {
               ++this.bounds[0];
            }
         }

         for(int i = 0; i < PlayerCharacter.statPairsB.length; ++i) {
            if (PlayerCharacter.statPairsB[i][1] > 0) {
               ++this.bounds[1];
            }
         }

         for(int i = 0; i < PlayerCharacter.statPairsC.length; ++i) {
            if (PlayerCharacter.statPairsC[i][1] > 0) {
               ++this.bounds[2];
            }
         }

         for(int i = 0; i < PlayerCharacter.statPairsD.length; ++i) {
            if (PlayerCharacter.statPairsD[i][1] > 0) {
               ++this.bounds[3];
            }
         }

         for(int i = 0; i < PlayerCharacter.statPairsE.length; ++i) {
            if (PlayerCharacter.statPairsE[i][1] > 0) {
               ++this.bounds[4];
            }
         }

         return;
      case 15:
         this.menuTimer = this.cellCursor = 0;
         this.messageLines = RenderUtil.wrapText(PlayerCharacter.skillDescriptions[0], 210);
         return;
      case 16:
         this.bounds[5] = this.scrollOffset = 0;

         // collect the cells that hold something
         for(int i = 0; i < this.cellTypes.length; ++i) {
            // Types 0 and 10 are skipped; for example, cellTypes {0,5,10,7} gives cellIndices
            // {1,3} and bounds[5] = 2.
            if (this.cellTypes[i] != 0 && this.cellTypes[i] != 10) {
               this.cellIndices[this.bounds[5]] = i;
               ++this.bounds[5];
            }
         }

         // With no collected cells the previous messageLines stay as they were; otherwise the
         // quest text of the first collected cell is shown.
         if (this.bounds[5] > 0) {
            this.messageLines = RenderUtil.wrapText(DialogueScript.questTexts[this.cellIndices[0]][1], 200);
         }

      default:
         return;
      case 17:
         this.actionTimer = 0;
         return;
      case 18:
         this.menuCursor = this.pageIndex = 0;
         return;
      case 19:
         this.bonus = this.dialogStep = 0;
         // Levels 10 and 22 share one image, and any level not listed keeps the current backImage.
         if (this.levelId == 10) {
            this.backImage = RenderUtil.loadImage("/other/o10.png");
         }

         if (this.levelId == 11) {
            this.backImage = RenderUtil.loadImage("/other/o11.png");
         }

         if (this.levelId == 15) {
            this.backImage = RenderUtil.loadImage("/other/o13.png");
         }

         if (this.levelId == 22) {
            this.backImage = RenderUtil.loadImage("/other/o10.png");
         }

         if (this.levelId == 23) {
            this.backImage = RenderUtil.loadImage("/other/o14.png");
         }

         return;
      case 26:
         this.bonus = this.dialogStep = 0;
         if (this.levelId == 15) {
            this.backImage = RenderUtil.loadImage("/other/o13.png");
         }

         // Below 50 experience, the first label reads as not enough money; at 50 or more it is the
         // rest label.
         if (this.player.experience < 50) {
            this.restLabels[0] = "金钱不足";
            return;
         }

         this.restLabels[0] = "休息";
         return;
      case 20:
         this.flagE6 = false;
         this.messageLines = null;
         // The text is wrapped to dialogWidth minus 40, so dialogWidth must be set before this
         // sub-state starts.
         this.messageLines = RenderUtil.wrapText(DialogueScript.storageMessages[0], this.dialogWidth - 40);
         return;
      case 21:
         this.helpLines = RenderUtil.wrapText("游戏操作：左软键确定,右软键系统菜单，数字键2,8,4,6分别为向上,下,左,右移动。\n战斗操作：数字键1：普通攻击，数字键2：血瓶，数字键3：蓝瓶，数字键5：技能攻击。", this.dialogWidth - 40);
         return;
      case 22:
         this.canSell = this.dialogOpen = false;
         this.aboutCursor = this.categoryIndex = this.level = this.scrollOffset = 0;

         for(int i = 0; i < this.bounds.length; ++i) {
            this.bounds[i] = 0;
         }

         // Unlike sub-states 14 and 23, these counts are fixed values rather than counted from the
         // tables.
         this.bounds[0] = 15;
         this.bounds[1] = 10;
         this.bounds[2] = 8;
         this.bounds[3] = 12;
         this.bounds[4] = 2;
         return;
      case 23:
         this.dialogOpen = false;
         this.aboutCursor = this.categoryIndex = this.level = this.scrollOffset = 0;

         for(int i = 0; i < this.bounds.length; ++i) {
            this.bounds[i] = 0;
         }

         // Uses the same counting as sub-state 14, but leaves canSell unchanged.
         for(int i = 0; i < PlayerCharacter.statPairsA.length; ++i) {
            if (PlayerCharacter.statPairsA[i][1] > 0) {
               ++this.bounds[0];
            }
         }

         for(int i = 0; i < PlayerCharacter.statPairsB.length; ++i) {
            if (PlayerCharacter.statPairsB[i][1] > 0) {
               ++this.bounds[1];
            }
         }

         for(int i = 0; i < PlayerCharacter.statPairsC.length; ++i) {
            if (PlayerCharacter.statPairsC[i][1] > 0) {
               ++this.bounds[2];
            }
         }

         for(int i = 0; i < PlayerCharacter.statPairsD.length; ++i) {
            if (PlayerCharacter.statPairsD[i][1] > 0) {
               ++this.bounds[3];
            }
         }

         for(int i = 0; i < PlayerCharacter.statPairsE.length; ++i) {
            if (PlayerCharacter.statPairsE[i][1] > 0) {
               ++this.bounds[4];
            }
         }
      }

   }

   /**
    * Stores sceneId, zeroes frameCounter and loads or drops what that scene needs; it does not
    * itself run the scene's handler.
    */
   private void enterScene(int sceneId) {
      this.scene = sceneId;
      frameCounter = 0;
      switch(sceneId) {
      case 0:
         this.levelImage = RenderUtil.loadImage("/l0.png");
         return;
      case 1:
         // repaint followed by serviceRepaints makes any pending paint finish before the images
         // below are set to null.
         this.repaint();
         this.serviceRepaints();
         this.loadProgress = 0;
         this.sceneImage = null;
         this.arrowImages = null;
         animFrames = null;
         this.player = null;
         // actorCount returns to 0, so the next player built by loadSceneImages goes into
         // actors[0].
         this.actorCount = 0;
         effectCount = 0;
         menuIndex = 0;
         this.boxImages = null;
         this.buttonImages = null;
         this.bgImages = null;
         this.talkImages = null;
         this.iconImage = null;
         this.charImage = null;
         this.effectImages2 = null;
         this.releaseResources();
         return;
      case 2:
         this.helpLines = null;
         this.aboutLines = null;
         return;
      case 3:
         this.initGame = false;
         // The back image is loaded only when absent, so it is kept across entries to scenes 3 and
         // 4.
         if (this.backImage2 == null) {
            this.backImage2 = RenderUtil.loadImage("/map/pBack.png");
         }

         this.helpLines = RenderUtil.wrapText("游戏操作：左软键确定,右软键系统菜单，数字键2,8,4,6分别为向上,下,左,右移动。\n战斗操作：数字键1：普通攻击，数字键2：血瓶，数字键3：蓝瓶，数字键5：技能攻击。", 220);
         this.arrowImages = null;
         return;
      case 4:
         this.scrolling = false;
         if (this.backImage2 == null) {
            this.backImage2 = RenderUtil.loadImage("/map/pBack.png");
         }

         this.aboutLines = RenderUtil.wrapText("Example Studio\n欢迎游玩\n北京客服：010-00000000\nservice@studio.example", 220);
         this.arrowImages = null;
         return;
      case 5:
         animFrames = null;
         this.arrowImages = null;
         this.loadProgress = 0;
         this.dialogueLines = null;
         this.dialogueLines = RenderUtil.wrapText("我们的故事发生在日本战国时代。你是一名伊贺的入门忍者，你出生在这里，并在此成长，每一个出生在这里的人都会成为忍者，但并不是每个人都能成为上忍，也并不是每个人都能走出这里去外面的世界完成自己的一番功绩。而你要做的就是通过各种残酷的试炼，成为伊贺新一代的上忍，走出伊贺，去完成自己的成名之路。", 200);
         return;
      case 6:
         this.scriptTimer = 0;
         this.menuCursor2 = 0;
         return;
      case 7:
         this.loadProgress = 0;
         this.sceneImage = null;
         this.arrowImages = null;
         animFrames = null;
         this.talkImages = null;
         this.mapImage = null;
         this.fingerImage = null;
         this.buttonImages = null;
         this.boxImages = null;
         this.bgImage = null;
         this.effectImages = null;
         this.dialogueLines = null;
         this.player = null;
         this.actorCount = 0;
         effectCount = 0;
         menuIndex = 0;
         this.boxImages = null;
         this.buttonImages = null;
         this.bgImages = null;
         this.talkImages = null;
         this.iconImage = null;
         this.charImage = null;
         this.effectImages2 = null;
         this.releaseResources();
         return;
      case 8:
         // Scene 8 always starts in sub-state 11, which clears paused.
         this.setSubScene(11);
         return;
      case 9:
         this.loadProgress = 0;
         this.levelImage = null;
         this.arrowImages = null;
         return;
      case 10:
         this.cachedImage = null;
         this.talkImages = null;
         this.markImages = null;
         this.cloudImage = null;
         this.backgroundImage = null;
         this.addIcon = null;
         this.overlayImage = null;
         this.arrowImages = null;
         this.bgImages = null;
      default:
      }
   }

   /**
    * Picks the soft-key images from scene and, within scene 8, from gameState; most scene 8
    * sub-states put okButton on the left and banner on the right.
    */
   public void updateButtons() {
      switch(this.scene) {
      case 2:
         this.leftButton = this.okButton;
         this.rightButton = null;
         return;
      case 3:
         this.leftButton = null;
         this.rightButton = this.banner;
         return;
      case 4:
         this.leftButton = null;
         this.rightButton = this.banner;
         return;
      case 8:
         switch(this.gameState) {
         case 11:
            this.leftButton = null;
            this.rightButton = this.enemyImage;
            return;
         case 12:
            this.leftButton = null;
            this.rightButton = this.banner;
            return;
         case 13:
            this.leftButton = this.okButton;
            this.rightButton = this.banner;
            return;
         case 15:
            this.leftButton = this.okButton;
            this.rightButton = this.banner;
            return;
         case 16:
            this.leftButton = this.okButton;
            this.rightButton = this.banner;
            return;
         case 17:
            this.leftButton = this.okButton;
            this.rightButton = this.banner;
            return;
         case 18:
            this.leftButton = this.okButton;
            this.rightButton = this.banner;
            return;
         case 19:
            this.leftButton = this.okButton;
            this.rightButton = this.banner;
            return;
         case 20:
            this.leftButton = this.okButton;
            this.rightButton = this.banner;
            return;
         case 21:
            this.leftButton = this.okButton;
            this.rightButton = this.banner;
            return;
         case 25:
            this.leftButton = this.okButton;
            this.rightButton = this.banner;
            return;
         // Scene 8 sub-states not listed above, such as 14, 22 or 26, return without touching the
         // buttons, so they keep whatever the previous call set.
         default:
            return;
         }
      // Every scene other than 2, 3, 4 and 8 shows no soft keys.
      default:
         this.leftButton = null;
         this.rightButton = null;
      }
   }

   /**
    * Acts only while anyKeyHeld is set: it clears the keys and copies scene and gameState back
    * from savedState[0] and savedState[1], skipping the entry work of enterScene and setSubScene.
    * It then restarts music when soundOn, taken from savedSessionActive, is true.
    */
   public void restoreState() {
      if (anyKeyHeld) {
         this.clearKeys();
         this.soundOn = this.savedSessionActive;
         this.scene = this.savedState[0];
         this.gameState = this.savedState[1];
         this.updateButtons();
         if (this.soundOn) {
            // Scene 11 gets the alternate track; every other scene gets the background track.
            if (this.scene == 11) {
               this.playAltMusic();
            } else {
               this.playBgMusic();
            }
         }
      }

   }

   /**
    * Refreshes the soft keys first, then runs one step of the current scene's handler; scene 99 is
    * the restore step, and unknown scenes do nothing.
    */
   private void runScene() {
      this.updateButtons();
      switch(this.scene) {
      case 0:
         this.updateIntro();
         return;
      case 1:
         this.startMenu();
         return;
      case 2:
         this.updateMenu();
         return;
      case 3:
         this.hideMenuOverlay();
         return;
      case 4:
         this.hideOverlay();
         return;
      case 5:
         this.loadSceneImages();
         return;
      case 6:
         this.updateScene();
         return;
      case 7:
         this.loadAssets();
         return;
      case 8:
         this.dispatchState();
         return;
      case 9:
         this.handlePendingActions();
         return;
      case 10:
         this.initGameScene();
         return;
      case 11:
         this.dispatchState2();
         return;
      case 99:
         this.restoreState();
         return;
      default:
      }
   }

   // shows the hint text two lines at a time, then returns to sub-scene 11
   private void advanceText() {
      // The end is reached when the next pair would start past the last line. With 5 lines,
      // hintIndex goes 0, 2, 4, and at 4 (5 >= 4) the next press leaves; with 4 lines it stops at
      // 2 (3 >= 3).
      if (this.hintIndex + 1 >= this.actionNames.length - 1) {
         if (keyOk) {
            keyOk = false;
            this.hintIndex = 0;
            // gameState is set directly rather than through setSubScene, so frameCounter is not
            // zeroed here; currentTime counts one more finished hint.
            this.gameState = 11;
            this.blinkTick = 0;
            ++this.currentTime;
            this.flagAd2 = false;
         }
      } else if (keyOk) {
         keyOk = false;
         this.blinkTick = 0;
         this.hintIndex += 2;
      }

   }

   // filled box framed with tiles; the tiled size is clamped to 32..240 x 16..320
   public void drawFrame(Graphics graphics, int x, int y, int width, int height) {
      // The fill below uses the raw width and height, while the tiles use the clamped sizes.
      int tiledWidth = width;
      int tiledHeight = height;
      if (width < 32) {
         tiledWidth = 32;
      } else if (width > 240) {
         tiledWidth = 240;
      }

      // Heights of 16 or less become 16; the bottom row is then drawn at y + 8, overlapping half
      // of the top row.
      if (height <= 16) {
         tiledHeight = 16;
      } else if (height > 320) {
         tiledHeight = 320;
      }

      graphics.setColor(7556414);
      graphics.fillRect(x, y, width, height);

      int i;
      // Edge tiles are 16 pixels, so only whole tiles are drawn; for example, width 100 gives 6
      // top tiles covering 96 pixels, and the right edge sits at x + 84.
      for(i = 0; i < tiledWidth / 16; ++i) {
         // Anchor 20 is Graphics.TOP | Graphics.LEFT, so each tile is placed by its top-left
         // corner.
         graphics.drawImage(this.boxImages[1], x + 16 * i, y, 20);
         if (tiledHeight == 16) {
            RenderUtil.drawTransformed(graphics, this.boxImages[1], (byte)1, x + 16 * i, y + 8);
         } else {
            RenderUtil.drawTransformed(graphics, this.boxImages[1], (byte)1, x + 16 * i, y + tiledHeight - 16);
         }
      }

      for(i = 0; i < tiledHeight / 16; ++i) {
         graphics.drawImage(this.boxImages[2], x, y + i * 16, 20);
         RenderUtil.drawTransformed(graphics, this.boxImages[2], (byte)2, x + tiledWidth - 16, y + i * 16);
      }

      // Corners are drawn last, over the edge tiles, at the four corners of the tiled area.
      graphics.drawImage(this.boxImages[0], x, y, 20);
      RenderUtil.drawTransformed(graphics, this.boxImages[0], (byte)2, x + tiledWidth - 16, y);
      if (tiledHeight == 16) {
         RenderUtil.drawTransformed(graphics, this.boxImages[0], (byte)1, x, y + 8);
         RenderUtil.drawTransformed(graphics, this.boxImages[0], (byte)3, x + tiledWidth - 16, y + 8);
      } else {
         RenderUtil.drawTransformed(graphics, this.boxImages[0], (byte)1, x, y + tiledHeight - 16);
         RenderUtil.drawTransformed(graphics, this.boxImages[0], (byte)3, x + tiledWidth - 16, y + tiledHeight - 16);
      }

   }

   // same tiled frame as drawFrame, without filling the inside
   public void drawFrameBorder(Graphics graphics, int x, int y, int width, int height) {
      // Clamping and tile layout match drawFrame exactly, so a change to one applies equally to
      // the other.
      int tiledWidth = width;
      int tiledHeight = height;
      if (width < 32) {
         tiledWidth = 32;
      } else if (width > 240) {
         tiledWidth = 240;
      }

      if (height <= 16) {
         tiledHeight = 16;
      } else if (height > 320) {
         tiledHeight = 320;
      }

      int i;
      for(i = 0; i < tiledWidth / 16; ++i) {
         graphics.drawImage(this.boxImages[1], x + 16 * i, y, 20);
         if (tiledHeight == 16) {
            RenderUtil.drawTransformed(graphics, this.boxImages[1], (byte)1, x + 16 * i, y + 8);
         } else {
            RenderUtil.drawTransformed(graphics, this.boxImages[1], (byte)1, x + 16 * i, y + tiledHeight - 16);
         }
      }

      for(i = 0; i < tiledHeight / 16; ++i) {
         graphics.drawImage(this.boxImages[2], x, y + i * 16, 20);
         RenderUtil.drawTransformed(graphics, this.boxImages[2], (byte)2, x + tiledWidth - 16, y + i * 16);
      }

      graphics.drawImage(this.boxImages[0], x, y, 20);
      RenderUtil.drawTransformed(graphics, this.boxImages[0], (byte)2, x + tiledWidth - 16, y);
      if (tiledHeight == 16) {
         RenderUtil.drawTransformed(graphics, this.boxImages[0], (byte)1, x, y + 8);
         RenderUtil.drawTransformed(graphics, this.boxImages[0], (byte)3, x + tiledWidth - 16, y + 8);
      } else {
         RenderUtil.drawTransformed(graphics, this.boxImages[0], (byte)1, x, y + tiledHeight - 16);
         RenderUtil.drawTransformed(graphics, this.boxImages[0], (byte)3, x + tiledWidth - 16, y + tiledHeight - 16);
      }

   }

   /**
    * Draws a 240 by 60 text box with a label box beneath it sized to actionText, shows up to two
    * actionNames lines starting at hintIndex, and adds a blinking "5" button; every call also
    * clears paused.
    */
   private void drawDialog(Graphics graphics, int x, int y) {
      this.drawFrame(graphics, x, y, 240, 60);
      graphics.setColor(0);
      // The label box widens with the text; for example, 4 characters at charWidth 12 give 4 * 12
      // + 24 = 72.
      this.drawFrame(graphics, x, y + 60, this.actionText.length() * charWidth + 24, fontHeight + 14);
      graphics.setColor(0);
      this.drawOutlinedText(graphics, this.actionText, x + 7 + 5, y + 7 + 60, 16776960, 0, 20);
      graphics.setColor(15713909);
      // A second line is drawn only while hintIndex + 1 is still inside actionNames, so text with
      // an odd line count ends on a single line.
      if (this.hintIndex < this.actionNames.length - 1) {
         graphics.drawString(this.actionNames[this.hintIndex], x + 12, y + 7, 20);
         graphics.drawString(this.actionNames[this.hintIndex + 1], x + 12, y + 7 + 22, 20);
      } else {
         graphics.drawString(this.actionNames[this.hintIndex], x + 12, y + 7, 20);
      }

      this.drawRightButton(graphics, "5", x, y);
      this.paused = false;
   }

   /**
    * frameCounter / 2 % 2 runs 0, 0, 1, 1, so the button switches between buttonImages[0] and
    * buttonImages[1] every two frames and its digits drop 2 pixels on the second image. The button
    * sits 10 pixels inside the right edge of a 240-wide box.
    */
   public void drawRightButton(Graphics graphics, String label, int x, int y) {
      graphics.drawImage(this.buttonImages[frameCounter / 2 % 2], x + 240 - this.buttonImages[0].getWidth() - 10, y + 33, 20);
      RenderUtil.drawDigits(graphics, label, this.buttonImages[2], x + 240 - this.buttonImages[0].getWidth() - 10 + 4, y + 33 + 2 * (frameCounter / 2 % 2) + 2);
   }

   /**
    * Same blinking button as drawRightButton, with its top-left corner at x, y.
    */
   public void drawLeftButton(Graphics graphics, String label, int x, int y) {
      graphics.drawImage(this.buttonImages[frameCounter / 2 % 2], x, y, 20);
      RenderUtil.drawDigits(graphics, label, this.buttonImages[2], x + 4, y + 2 * (frameCounter / 2 % 2) + 2);
   }

   /**
    * Prepares a new game: clears the flags and actionFlags, loads UI, map and effect images,
    * builds the player from the role sprite and enters scene 6. advanceLoading is called between
    * the steps.
    */
   private void loadSceneImages() {
      this.flagN2 = false;
      this.flagQ2 = false;
      this.flagAh2 = false;
      this.flagAd2 = false;
      this.flagU = false;
      this.canAdvance = false;
      this.advanceLoading();

      for(int i = 0; i < this.actionFlags.length; ++i) {
         this.actionFlags[i] = 0;
      }

      this.advanceLoading();
      // Arrays are recreated on every call, so their images are always reloaded, while single
      // images such as mapImage load only when null.
      this.talkImages = new Image[2];
      if (this.talkImages[0] == null) {
         this.talkImages[0] = RenderUtil.loadImage("/ui/talk1.png");
      }

      if (this.talkImages[1] == null) {
         this.talkImages[1] = RenderUtil.loadImage("/ui/talk2.png");
      }

      this.advanceLoading();
      if (this.mapImage == null) {
         this.mapImage = RenderUtil.loadImage("/map/map.png");
      }

      this.advanceLoading();
      if (this.fingerImage == null) {
         this.fingerImage = RenderUtil.loadImage("/ui/finger0.png");
      }

      this.buttonImages = new Image[3];
      if (this.buttonImages[0] == null) {
         this.buttonImages[0] = RenderUtil.loadImage("/ui/b0.png");
      }

      if (this.buttonImages[1] == null) {
         this.buttonImages[1] = RenderUtil.loadImage("/ui/b1.png");
      }

      if (this.buttonImages[2] == null) {
         this.buttonImages[2] = RenderUtil.loadImage("/ui/bn.png");
      }

      this.advanceLoading();
      this.boxImages = new Image[3];

      for(int i = 0; i < this.boxImages.length; ++i) {
         if (this.boxImages[i] == null) {
            this.boxImages[i] = RenderUtil.loadImage("/ui/k" + i + ".png");
         }
      }

      this.advanceLoading();
      if (this.bgImage == null) {
         this.bgImage = RenderUtil.loadImage("/map/map0.png");
      }

      this.advanceLoading();

      // Every sprite slot is cleared, and slot 10 then gets the current role's sprite; role files
      // are numbered from 1, so roleIndex 0 loads role1.
      for(int i = 0; i < this.sprites.length; ++i) {
         this.sprites[i] = null;
      }

      this.advanceLoading();
      this.sprites[10] = new Loadout("/spr/role" + (roleIndex + 1) + ".sprite", "/spr/role" + (roleIndex + 1) + ".png");
      this.effectImages = new Image[2];
      if (this.effectImages[0] == null) {
         this.effectImages[0] = RenderUtil.loadImage("/other/o14.png");
      }

      if (this.effectImages[1] == null) {
         this.effectImages[1] = RenderUtil.loadImage("/other/o11.png");
      }

      this.advanceLoading();
      this.cameraX = 0;
      this.cameraY = 0;
      this.player = new PlayerCharacter(0, this.sprites[10]);
      // The player is stored at actors[actorCount]; entering scene 1 or 7 zeroes actorCount, so
      // after either of them the player lands in actors[0].
      this.actors[this.actorCount++] = this.player;
      this.player.posX = 120;
      this.player.posY = 300;
      this.player.setWeaponIndex(0);
      this.advanceLoading();
      this.stepCounter = 0;
      // Scene 6 is entered only after everything above has been loaded.
      this.enterScene(6);
   }
}
