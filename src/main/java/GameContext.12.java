/*
 * Runs the game's menu and level setup on a MIDP canvas. startMenu and loadAssets each empty the
 * shared actors, sprites and effects arrays, load images, and then call enterScene to hand control
 * on. updateMenu reads the static key flags and acts on the menu code under the cursor; its
 * new-game and continue choices set hasRole, hasSaveData and the target fields that the next
 * loadAssets call reads. loadAssets builds the hero and then the actors for the current map
 * through the add helpers, which share the spriteCount and effectCount counters. advanceFrame runs
 * between loading steps so the loading screen redraws before the next step.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

/**
 * 游戏画布
 */
public class GameContext
    extends Canvas
    implements Runnable {

  /**
   * Story flags read and written by loadAssets. Entering map 2 or 3 sets slot 6, and entering map
   * 4 sets slot 7; while they are still 0, maps 1 and 3 load the finger hint. Slot 3 controls an
   * extra sprite on map 2.
   */
  public byte[] plotState;
  public boolean[] progressFlags;
  private int[] killMonsters;
  private Image backImage2;
  /**
   * Nothing here creates this array, so it must already hold at least two slots before loadAssets
   * fills slots 0 and 1.
   */
  private Image[] frameImages;
  private Image[] hudImages;
  private Image[] markImages;
  private Image backgroundImage;
  private Image background;
  private Image addIcon;
  private Image backImage;
  private Image markImage;
  private Image buttonImage;
  public static Image[] animFrames;
  private int[][] mapData;
  /**
   * Set by the menu's new-game choice. When true, loadAssets wipes and saves progress and then
   * clears the flag; when false, it calls loadProgress instead.
   */
  private boolean hasRole;
  public boolean isPause;
  public static int roleIndex;
  private int posX;
  private int slideSpeed;
  public int[] levelNumbers;
  public int[] levelScores;
  public static byte gameMenu;
  public boolean isAnim;
  public boolean hasSaveData;
  public static boolean isNewGame;
  public int targetTime;
  public int targetStep;
  public boolean isPlay;
  /**
   * Scroll position of the menu. It moves 6 per update between about -58 and 265, and isLand or
   * isTalkHalt chooses the direction.
   */
  public int menuIndex;
  public boolean isLand;
  public boolean isTalkHalt;
  public String strChat;
  public static final String[] mAreas;
  public static final String[] mMaps;
  /**
   * Chooses which map block loadAssets runs (1 to 10) and which entry of mAreas and mMaps it
   * loads.
   */
  public int mapIndex;
  public boolean hasHelp;
  /**
   * The menu code that updateMenu switches on, copied from actionCodes at actionIndex. It is 7
   * after startMenu, which matches no case.
   */
  public int fireShowIndex;
  /**
   * Cursor slot, kept in 0 to 5 with wraparound at both ends.
   */
  public int actionIndex;
  /**
   * Menu code for each of the six cursor slots. Slot 1 is rewritten to 1 or 8 from isSave, and
   * slot 4 switches between 4 and 5 whenever sound is toggled.
   */
  public int[] actionCodes;
  /**
   * True once the first action press has turned on the menu cursor; up, down and OK are ignored
   * before that.
   */
  public boolean isFire;
  /**
   * Loading progress counter; advanceFrame adds one for each step.
   */
  public int loadPercent;
  public int cameraY2;
  public int[] elementData;
  /**
   * Pixel width and height of one map cell. The add helpers and moveToTime multiply cell
   * coordinates by these.
   */
  public int cellW;
  public int cellH;
  public Image[] buttonImages;
  public Image[] boxImages;
  public Image[] bgImages;
  public Image levelImage;
  public Image[] arrowImages;
  public Image[] talkImages;
  public Image banner;
  public int gridCache;
  // 游戏的帧计数器
  public static int frameCounter;

  // 应用引用
  private iApp app;

  // 按键标志
  private static boolean isPressReset;
  /**
   * Back-key flag, polled by hideOverlay and hideMenuOverlay.
   */
  private static boolean isPressBack;
  private static boolean isOk;
  private static boolean isRight;
  private static boolean isDown;
  private static boolean isUp;
  private static boolean isAction;
  private static boolean isPressAll;

  /**
   * Next free index in actors. Every add helper writes there, stores the index as the actor's
   * rank, and then increments it.
   */
  private int spriteCount;
  /**
   * Highest effects slot used so far. addEffect first reuses a null slot below it and only then
   * appends.
   */
  public static int effectCount;
  public static int menuOffset;

  // 图片缓存
  public static int imageCacheCount;
  /**
   * Parallel key and image arrays for cachedImage. clearImageCache gives them room for 100 paths.
   */
  public static String[] imageCacheKeys;
  public static Image[] imageCache;

  /**
   * Hero action fields. loadAssets resets them only for a new game or a save load.
   */
  public int actionCounter;
  public int actionState;
  public int actionIndex2;
  public int actionUp;

  /**
   * The player's character. loadAssets adds it to actors before any map actor.
   */
  public PlayerCharacter hero;
  public PlayerCharacter[] actors;
  /**
   * Sprite data; slot 10 holds the hero's sprite for the chosen role.
   */
  public Loadout[] sprites;
  public SpriteAnimation[] effects;

  private boolean musicLoaded;
  private boolean isReady;
  /**
   * Reward table; a new game zeroes column 4 of every row.
   */
  private int[][] coinRewards;
  private boolean loadingComplete;
  /**
   * updateMenu does nothing until this reaches 40, because 40 / 5 = 8 is the first quotient above
   * 7.
   */
  private int menuTimer;
  private boolean showBack;
  public int killMonster;
  /**
   * Music player, stopped before the app is destroyed from the menu.
   */
  private Player mPlayer;
  /**
   * Whether a save exists. It sets menu slot 1's code and gates the continue choice.
   */
  public boolean isSave;

  private void loadAssets() {
    // Loads one level. It frees the old objects, reloads the UI images, loads the map, creates the
    // hero, resets or restores progress, and adds the actors for mapIndex. It then moves the
    // camera to the target cell and enters scene 8; advanceFrame between groups keeps the loading
    // screen moving.
    animFrames = null;
    clearResources();

    // 清除精灵数组
    for (int i = 0; i < actors.length; i++) {
      actors[i] = null;
    }
    advanceFrame();
    for (int i = 0; i < sprites.length; i++) {
      sprites[i] = null;
    }
    for (int i = 0; i < effects.length; i++) {
      effects[i] = null;
    }
    advanceFrame();

    // 初始化人物动作
    if (isNewGame || hasSaveData) {
      actionCounter = 0;
      actionState = 0;
      actionIndex2 = 0;
      actionUp = 0;
    }

    // 装载对话图片
    talkImages = new Image[2];
    if (talkImages[0] == null) {
      talkImages[0] = RenderUtil.loadImage("/ui/talk1.png");
    }
    if (talkImages[1] == null) {
      talkImages[1] = RenderUtil.loadImage("/ui/talk2.png");
    }

    // 判断播放声音，重新播放背景音乐
    if (isPlay) {
      stopMusic();
      musicLoaded = false;
      playBgMusic();
    }
    advanceFrame();

    // 装载人物精灵
    sprites[10] = new Loadout("/spr/role" + (roleIndex + 1) + ".sprite",
        "/spr/role" + (roleIndex + 1) + ".png");

    markImages = new Image[4];
    if (markImages[0] == null) {

      markImages[0] = RenderUtil.loadImage("/other/j0.png");
    }
    if (markImages[1] == null) {

      markImages[1] = RenderUtil.loadImage("/other/j1.png");
    }

    // 加载界面图片
    if (background == null) {
      background = RenderUtil.loadImage("/other/zi.png");
    }
    if (backgroundImage == null) {
      backgroundImage = RenderUtil.loadImage("/map/pBack.png");
    }
    if (addIcon == null) {
      addIcon = RenderUtil.loadImage("/other/add.png");
    }
    if (backImage == null) {
      backImage = RenderUtil.loadImage("/ui/slj.png");
    }
    // This replaces the arrowImages array that startMenu filled, and only slot 2 is loaded. An
    // exception is printed and loading goes on.
    try {
      arrowImages = new Image[5];
      if (arrowImages[2] == null) {

        arrowImages[2] = RenderUtil.loadImage("/ui/p0.png");
      }
    }
    catch (Exception e) {
      e.printStackTrace();
    }
    // 加载技能图标
    if (frameImages[0] == null) {
      frameImages[0] = RenderUtil.loadImage(
          "/other/skill0.png");
    }
    if (frameImages[1] == null) {
      frameImages[1] = RenderUtil.loadImage(
          "/other/skill1.png");
    }
    advanceFrame();

    // 装载操作按钮
    buttonImages = new Image[3];
    if (buttonImages[0] == null) {

      buttonImages[0] = RenderUtil.loadImage("/ui/b0.png");
    }
    if (buttonImages[1] == null) {

      buttonImages[1] = RenderUtil.loadImage("/ui/b1.png");
    }
    if (buttonImages[2] == null) {

      buttonImages[2] = RenderUtil.loadImage("/ui/bn.png");
    }
    advanceFrame(); 
    boxImages = new Image[3];
    for (int i = 0; i < boxImages.length; i++) {
      if (boxImages[i] == null) {

        boxImages[i] = RenderUtil.loadImage("/ui/k" + i + ".png");
      }
    }
    advanceFrame();

    // 加载动画图片
    bgImages = new Image[5];
    if (bgImages[0] == null) {

      bgImages[0] = RenderUtil.loadImage("/other/e0.png");
    }
    if (bgImages[1] == null) {

      bgImages[1] = RenderUtil.loadImage("/other/e1.png");
    }
    if ( mapIndex == 7) {
      if (bgImages[2] == null) {

        bgImages[2] = RenderUtil.loadImage("/other/e2.png");
      }
    }
    advanceFrame();

    // Loads the map named by the mapIndex entries of both name tables, so mapIndex must be a valid
    // index into both.
    loadMap(mAreas[mapIndex], mMaps[mapIndex]);
    advanceFrame();

    // 初始化主人公
    hero = new PlayerCharacter(0, sprites[10]);
    actors[spriteCount++] = hero;

    // 记录数组清空
    if (!hasRole) {
      loadProgress();
    }
    else {
      // New game: kill counts, reward column 4 and all five skill tables are zeroed. Rows 0 and 1
      // of skillState_E are then seeded with (1, 10) and (2, 10), and every skill action code is
      // set to 1.
      for (int i = 0; i < killMonsters.length; i++) {
        killMonsters[i] = 0;
      }

      for (int i = 0; i < coinRewards.length; i++) {
        coinRewards[i][4] = 0;
      }
      for (int i = 0; i < PlayerCharacter.skillState_A.length; i++) {
        for (int j = 0; j < PlayerCharacter.skillState_A[i].length; j++) {
          PlayerCharacter.skillState_A[i][j] = 0;
        }
      }
      for (int i = 0; i < PlayerCharacter.skillState_B.length; i++) {
        for (int j = 0; j < PlayerCharacter.skillState_B[i].length; j++) {
          PlayerCharacter.skillState_B[i][j] = 0;
        }
      }
      for (int i = 0; i < PlayerCharacter.skillState_C.length; i++) {
        for (int j = 0; j < PlayerCharacter.skillState_C[i].length; j++) {
          PlayerCharacter.skillState_C[i][j] = 0;
        }
      }
      for (int i = 0; i < PlayerCharacter.skillState_D.length; i++) {
        for (int j = 0; j < PlayerCharacter.skillState_D[i].length; j++) {
          PlayerCharacter.skillState_D[i][j] = 0;
        }
      }
      for (int i = 0; i < PlayerCharacter.skillState_E.length; i++) {
        for (int j = 0; j < PlayerCharacter.skillState_E[i].length; j++) {
          PlayerCharacter.skillState_E[i][j] = 0;
        }
      }
      PlayerCharacter.skillState_E[0][0] = 1;
      PlayerCharacter.skillState_E[0][1] = 10;
      PlayerCharacter.skillState_E[1][0] = 2;
      PlayerCharacter.skillState_E[1][1] = 10;
      for (int i = 0; i < PlayerCharacter.skillActionCodes.length; i++) {
        PlayerCharacter.skillActionCodes[i] = 1;
      }

      // The reset is saved before hasRole is cleared, so it happens once and a later load reads it
      // back.
      saveProgress();
      hasRole = false;
    }

    // 读取存档
    if (hasSaveData) {
      // The save is applied after progress, and clearing the flag keeps the next level load from
      // applying it again.
      loadGame();
      hasSaveData = false;
    }

    // The order of calls below sets each actor's rank, because rank is the spriteCount value at
    // the time of adding.
    if ( mapIndex == 1) {
      if (plotState[6] == 0 && buttonImage == null) {
        buttonImage = RenderUtil.loadImage("/ui/finger0.png");
      }
      addSprite(7, (byte) 2, 0, 12, 7, 3);
      addSprite(8, (byte) 2, 38, 12, 7, 3);
      addCenteredSprite(10, (byte) 2, 9, 8, 10, 0);
      addCenteredSprite(11, (byte) 2, 26, 8, 11, 0);
      addCenteredSprite(12, (byte) 2, 31, 15, 14, 1);
      addActor(0, (byte) 2, 1, 18);
      addActor(0, (byte) 2, 39, 18);
    }

    if ( mapIndex == 2) {
      // Marking slot 6 here means a later visit to map 1 no longer loads the finger hint.
      plotState[6] = 1;
      addSprite(7, (byte) 2, 23, 12, 7, 3);
      addActor(0, (byte) 2, 1, 17);
      addSprite(8, (byte) 2, 7, 7, 8, 4);
      // Sprite 9 appears only while story flag 3 is still 0.
      if (plotState[3] == 0) {

        addSprite(9, (byte) 2, 7, 7, 9, 5);
      }
      addCenteredSprite(13, (byte) 2, 10, 8, 14, 1);
      addCenteredSprite(14, (byte) 2, 14, 16, 15, 2);
    }

    if ( mapIndex == 3) {
      plotState[6] = 1;
      if (plotState[7] == 0 && buttonImage == null) {
        buttonImage = RenderUtil.loadImage("/ui/finger0.png");
      }
      addSprite(7, (byte) 2, 0, 12, 7, 3);
      addSprite(8, (byte) 2, 16, 3, 7, 3);
      addCenteredActor(2, (byte) 2, 17, 3);
      addCenteredActor(3, (byte) 2, 19, 3);

      addBottomActor(4, (byte) 2, 1, 17);
      addActor(0, (byte) 2, 29, 18);
      addActor(1, (byte) 2, 24, 14);
      addActor(1, (byte) 2, 29, 13);
      addCenteredSprite(15, (byte) 2, 9, 7, 13, 0);
      addCenteredSprite(16, (byte) 2, 7, 16, 14, 1);
      addCenteredSprite(17, (byte) 2, 25, 16, 11, 1);
    }

    if ( mapIndex == 4) {
      plotState[7] = 1;
      addSprite(7, (byte) 2, 15, 19, 7, 3);
      addSprite(8, (byte) 2, 0, 11, 7, 3);
      addBottomActor(4, (byte) 2, 14, 18);
      addBottomActor(4, (byte) 2, 17, 8);
      addActor(0, (byte) 2, 15, 6);
      addActor(1, (byte) 2, 22, 16);
      addActor(1, (byte) 2, 27, 15);
      addCenteredSprite(18, (byte) 2, 6, 6, 13, 1);
      addCenteredSprite(19, (byte) 2, 21, 7, 15, 2);
      addCenteredSprite(20, (byte) 2, 6, 18, 15, 2);
      addCenteredSprite(21, (byte) 2, 27, 11, 15, 2);
    }

    if ( mapIndex == 5) {
      addSprite(7, (byte) 2, 28, 11, 7, 3);
      addSprite(8, (byte) 2, 0, 8, 7, 3);
      addSprite(9, (byte) 2, 8, 3, 7, 3);
      addCenteredActor(2, (byte) 2, 9, 3);
      addCenteredActor(3, (byte) 2, 11, 3);
      addActor(0, (byte) 2, 3, 6);
      addActor(0, (byte) 2, 14, 19);
      addActor(1, (byte) 2, 2, 12);
      addActor(1, (byte) 2, 8, 12);
      addCenteredSprite(22, (byte) 2, 24, 7, 10, 0);
      addCenteredSprite(23, (byte) 2, 5, 16, 14, 1);
    }

    if ( mapIndex == 6) {
      addSprite(7, (byte) 2, 28, 11, 7, 3);
      addBottomActor(4, (byte) 2, 15, 5);
      addBottomActor(4, (byte) 2, 1, 12);
      addActor(0, (byte) 2, 29, 5);
      addActor(1, (byte) 2, 16, 9);
      addActor(1, (byte) 2, 21, 9);
      addCenteredSprite(24, (byte) 2, 5, 9, 12, 0);
      addCenteredSprite(25, (byte) 2, 11, 15, 14, 1);
      addCenteredSprite(26, (byte) 2, 25, 15, 11, 1);
    }

    if ( mapIndex == 7) {
      addSprite(7, (byte) 2, 14, 19, 7, 3);
      addSprite(8, (byte) 2, 28, 12, 7, 3);
      addSprite(9, (byte) 2, 0, 12, 7, 3);
      addBottomActor(4, (byte) 2, 5, 15);
      addBottomActor(4, (byte) 2, 24, 15);

      addActor(0, (byte) 2, 3, 10);
      addActor(0, (byte) 2, 26, 10);

      addActor(5, (byte) 2, 15, 11);
      addActor(6, (byte) 2, 28, 1);

      // Each index-12 effect uses bgImages[2], which was loaded above only for map 7.
      addCenteredEffect(12, 3, 2, 2, 5);
      addCenteredEffect(12, 5, 0, 2, 6);
      addCenteredEffect(12, 6, 0, 2, 7);
      addCenteredEffect(12, 8, 1, 2, 8);
      addCenteredEffect(12, 11, 2, 2, 3);
      addCenteredEffect(12, 14, 0, 2, 5);
      addCenteredEffect(12, 18, 0, 2, 8);
      addCenteredEffect(12, 21, 2, 2, 3);
      addCenteredEffect(12, 24, 0, 2, 7);
      addCenteredEffect(12, 25, 1, 2, 4);
    }

    if ( mapIndex == 8) {
      addSprite(7, (byte) 2, 0, 12, 7, 3);
      addBottomActor(4, (byte) 2, 3, 15);
      addBottomActor(4, (byte) 2, 12, 15);
      addActor(0, (byte) 2, 18, 14);
      // Index 11 uses bgImages[1], which is loaded for every map.
      addEffect(11, 22, 7, 2, 5);
      addSprite(8, (byte) 2, 22, 6, 8, 4);


      addCenteredSprite(27, (byte) 2, 9, 8, 11, 0);
      addCenteredSprite(28, (byte) 2, 8, 17, 13, 1);
      addCenteredSprite(29, (byte) 2, 19, 7, 14, 1);
    }

    if ( mapIndex == 9) {
      addSprite(7, (byte) 2, 23, 12, 7, 3);
      addSprite(8, (byte) 2, 8, 3, 7, 3);
      addCenteredActor(2, (byte) 2, 9, 3);
      addCenteredActor(3, (byte) 2, 11, 3);
      addBottomActor(4, (byte) 2, 6, 12);
      addActor(0, (byte) 2, 8, 19);
      addActor(0, (byte) 2, 19, 6);
      addActor(1, (byte) 2, 2, 8);
      addActor(1, (byte) 2, 22, 16);
      addCenteredSprite(30, (byte) 2, 7, 14, 15, 2);
      addCenteredSprite(31, (byte) 2, 21, 7, 14, 1);
    }

    if ( mapIndex== 10) {
      addSprite(7, (byte) 2, 10, 19, 7, 3);
      addSprite(8, (byte) 2, 9, 3, 7, 3);
      addCenteredActor(2, (byte) 2, 10, 3);
      addCenteredActor(3, (byte) 2, 12, 3);
      addBottomActor(4, (byte) 2, 16, 19);
      addBottomActor(4, (byte) 2, 9, 13);
      addActor(0, (byte) 2, 4, 5);
      addActor(0, (byte) 2, 24, 5);
      addActor(1, (byte) 2, 22, 19);

      addCenteredSprite(32, (byte) 2, 7, 6, 14, 1);
      addCenteredSprite(33, (byte) 2, 18, 12, 12, 1);
    }

    // 移动镜头到指定位置
    moveToTime(targetTime, targetStep);
    advanceFrame();

    // 装载完成
    loadingComplete = true;
    hasHelp = true;

    hero.setWeaponIndex(0);
    advanceFrame();
    // The game is unpaused and scene 8 entered only after everything above has loaded.
    isPause = false;

    enterScene(8);
  }

  /** 隐藏界面 */
  private void hideOverlay() {
    // Keys are cleared before scene 1 is entered so the same back press is not handled again, and
    // backImage2 is released.
    if (isPressBack) {
      clearKeys();
      enterScene(1);
      backImage2 = null;
    }
  }

  /** 隐藏菜单 */
  private void hideMenuOverlay() {
    // Behaves exactly like hideOverlay: on back, it clears keys, enters scene 1 and releases
    // backImage2.
    if (isPressBack) {
      clearKeys();
      enterScene(1);
      backImage2 = null;
    }
  }

  /** 更新菜单 */
  private void updateMenu() {
    if ( (menuTimer / 5) > 7) {
      // Slot 1 shows code 1 (continue) when a save exists, and otherwise code 8, which the switch
      // below does not handle.
      if (isSave) {
        actionCodes[1] = 1;
      } else {
        actionCodes[1] = 8;
      }
      // 切换动画控制
      if (menuIndex <= -58 && isLand) {
        isLand = false;
        isTalkHalt = true;
      }
      if (menuIndex > 265 && isTalkHalt) {
        isLand = true;
        isTalkHalt = false;
      }

      if (isTalkHalt) {
        menuIndex += 6;
      }
      if (isLand) {
        menuIndex -= 6;
      }

      if (!isFire) {
        // The first action press turns on the cursor at slot 0 and shows that slot's code.
        if (isAction) {
          clearKeys();
          isFire = true;
          actionIndex = 0;
          fireShowIndex = actionCodes[actionIndex];
        }
      }
      else {
        // 移动光标
        if (isDown) {
          clearKeys();
          actionIndex--;
          if (actionIndex < 0) {
            actionIndex = 5;
          }
          fireShowIndex = actionCodes[actionIndex];
        }
        if (isUp) {
          clearKeys();
          actionIndex++;
          if (actionIndex > 5) {
            actionIndex = 0;
          }
          fireShowIndex = actionCodes[actionIndex];
        }
        // 根据光标位置执行相应的动作
        if (isOk || isPressReset) {
          clearKeys();
          switch (fireShowIndex) {
            // New game: hasRole makes the next loadAssets reset progress, and mapIndex is set to
            // -1 before scene 5.
            case 0:
              hasRole = true;
              mapIndex = -1;           
              enterScene(5);
              break;
            case 1:
              // Continue works only with a save. The level tables are read at mapIndex - 1 after
              // loadGame, so mapIndex 3 reads entry 2 and mapIndex must then be at least 1.
              if (isSave) {
                loadGame();
                hasSaveData = true;
                targetTime = levelNumbers[mapIndex - 1];
                targetStep = levelScores[mapIndex - 1];

                enterScene(7);
              }
              break;
            case 2:
              enterScene(3);
              break;
            case 3:
              enterScene(4);
              break;
            // Codes 4 and 5 both toggle sound. Each pins the cursor to slot 4 and swaps that
            // slot's code, so the shown code alternates between them.
            case 4: // 开关声音
              actionIndex = 4;
              actionCodes[actionIndex] = 5;
              if (isPlay) {
                isPlay = false;
                stopMusic();
              } else {
                isPlay = true;
                playBgMusic();
              }
              break;
            case 5:
              if (isPlay) {
                isPlay = false;
                stopMusic();
              } else {
                isPlay = true;
                playBgMusic();
              }
              actionIndex = 4;
              actionCodes[actionIndex] = 4;
              break;
            case 6: // 退出游戏
              // The player is stopped only if sound is on; a MediaException from stop and any
              // failure from destroyApp are ignored.
              if (isPlay) {
                try {
                  mPlayer.stop();
                }
                catch (MediaException ex1) {
                }
              }
              try {
                app.destroyApp(true);
              }
              catch (Exception ex) {
              }
              break;
          }
          // The code is read again because the chosen action may have changed the cursor or that
          // slot's code.
          fireShowIndex = actionCodes[actionIndex];
        }
      }
    }
  }

  public int advanceFrame() {
    // serviceRepaints blocks until the pending repaint has been painted, so each loading step
    // appears on screen before the next one starts. The return value is the new step count.
    loadPercent++;
    // 刷新显示并等待绘制完成
    repaint();
    serviceRepaints();
    return loadPercent;
  }

  /** 开始菜单 */
  private void startMenu() {
     

    // Prepares the main menu: reloads the save record, turns off the cursor, empties the object
    // arrays, loads the menu images, resets the timer and enters scene 2.
    advanceFrame();

    // 加载游戏记录
    checkSaveRecord();
    isFire = false;
    advanceFrame();

    // The menu scroll starts at its lower limit, moving upward.
    menuIndex = -58;
    isLand = false;
    isTalkHalt = true;
    // 清除精灵数组
    for (int i = 0; i < actors.length; i++) {
      actors[i] = null;
    }
    for (int i = 0; i < sprites.length; i++) {
      sprites[i] = null;
    }
    for (int i = 0; i < effects.length; i++) {
      effects[i] = null;
    }
    advanceFrame();  
    // Code 7 has no case in updateMenu, so OK does nothing until the cursor is turned on.
    fireShowIndex = 7;

    // 加载菜单文字
    arrowImages = new Image[5];
    if (arrowImages[0] == null) {

      arrowImages[0] = RenderUtil.loadImage("/menu/zi.png");
    }
    advanceFrame()
;

    if (arrowImages[1] == null) {

      arrowImages[1] = RenderUtil.loadImage("/ui/p1.png");
    }
    advanceFrame()
;
    advanceFrame();
    advanceFrame();

    menuOffset = 0;
     

    advanceFrame();
    // 加载菜单图片
    animFrames = new Image[6];
    if (animFrames[0] == null) {
      animFrames[0] = RenderUtil.loadImage("/menu/0.png");
    }
    if (animFrames[1] == null) {
      animFrames[1] = RenderUtil.loadImage("/menu/1.png");
    }
    if (animFrames[2] == null) {
      animFrames[2] = RenderUtil.loadImage("/menu/2.png");
    }
    if (animFrames[3] == null) {
      animFrames[3] = RenderUtil.loadImage("/menu/3.png");
    }
    if (animFrames[4] == null) {
      animFrames[4] = RenderUtil.loadImage("/menu/4.png");
    }
    if (animFrames[5] == null) {
      animFrames[5] = RenderUtil.loadImage("/menu/5.png");
    }
     

    advanceFrame();
    // 计数器
    menuTimer = 0;
    // 加载完成

    advanceFrame();

    enterScene(2);
  }

  /** 更新开场 */
  private void updateIntro() {
    // The level image loads only on the exact frame 20, and from frame 41 the intro moves on to
    // scene 9.
    if (frameCounter == 20) {
      levelImage = RenderUtil.loadImage("/l1.png");
    }
    if (frameCounter > 40) {
      enterScene(9);
    }
  }

  /** 清空图片缓存 */
  public void clearImageCache() {
    // The old arrays are dropped before System.gc so their images can be collected; afterwards the
    // cache holds up to 100 distinct paths.
    imageCacheKeys = null;
    imageCache = null;
    System.gc();

    imageCacheKeys = new String[100];
    imageCache = new Image[100];
    imageCacheCount = 0;
  }

  /**
   * 获得图片
   * @param path String 路径 
   * @return Image
   */
  public static Image cachedImage(String path) {
    // 查找
    int index = -1;
    // Linear search with an exact string match. A miss stores the path and the loaded image at
    // imageCacheCount and returns the new entry.
    for (int i = 0; i < imageCacheCount; i++) {
      if (path.compareTo(imageCacheKeys[i]) == 0) {
        index = i;
        break;
      }
    }
    // 不存在则装入
    if (index == -1) {
      imageCacheKeys[imageCacheCount] = path;
      imageCache[imageCacheCount] = RenderUtil.loadImage(path);
      imageCacheCount++;
      return imageCache[imageCacheCount - 1];
    }
    return imageCache[index];
  }

  /**
   * 加入精灵
   * @param index int
   * @param actionState byte
   * @param x int
   * @param y int
   * @param w int
   * @param h int
   */
  public void addSprite(int index, byte actionState, int x, int y, int w,
                        int h) {
    // x is centred in its cell and y is the cell's top edge; with 16-pixel cells, cell (12, 3)
    // gives (200, 48).
    PlayerCharacter spr = new PlayerCharacter(111, index, w, h);
    spr.setDrawMode(actionState);
    spr.posX = x * cellW + cellW / 2;
    spr.posY = y * cellH + 0;
    spr.rank = spriteCount;
    actors[spriteCount] = spr;
    spriteCount++;
  }

  /**
   * 加入精灵
   * @param index int
   * @param actionState byte
   * @param x int
   * @param y int
   * @param w int
   * @param h int
   */
  public void addCenteredSprite(int index, byte actionState, int x, int y, int w,
                        int h) {
    // Both axes are centred in the cell; with 16-pixel cells, cell (9, 8) gives (152, 136).
    PlayerCharacter spr = new PlayerCharacter(111, index, w, h);
    spr.setDrawMode(actionState);
    spr.posX = x * cellW + cellW / 2;
    spr.posY = y * cellH + cellH / 2;
    spr.rank = spriteCount;
    actors[spriteCount] = spr;
    spriteCount++;
  }

  /**
   * 加入精灵
   * @param index int
   * @param actionState byte
   * @param x int
   * @param y int
   */
  public void addCenteredActor(int index, byte actionState, int x, int y) {
    // Centred like addCenteredSprite, but uses the constructor without a size.
    PlayerCharacter spr = new PlayerCharacter(111, index);
    spr.setDrawMode(actionState);
    spr.posX = x * cellW + cellW / 2;
    spr.posY = y * cellH + cellH / 2;
    spr.rank = spriteCount;
    actors[spriteCount] = spr;
    spriteCount++;
  }

  /**
   * 加入精灵
   * @param index int
   * @param actionState byte
   * @param x int
   * @param y int
   */
  public void addActor(int index, byte actionState, int x, int y) {
    // Places the actor at the cell's top-left corner with no centring.
    PlayerCharacter spr = new PlayerCharacter(111, index);
    spr.setDrawMode(actionState);
    spr.posX = x * cellW;
    spr.posY = y * cellH;
    spr.rank = spriteCount;
    actors[spriteCount] = spr;
    spriteCount++;
  }

  /**
   * 加入精灵
   * @param index int
   * @param actionState byte
   * @param x int
   * @param y int
   */
  public void addBottomActor(int index, byte actionState, int x, int y) {
    // x is centred and y is the cell's bottom edge; with 16-pixel cells, cell (1, 17) gives (24,
    // 288).
    PlayerCharacter spr = new PlayerCharacter(111, index);
    spr.setDrawMode(actionState);
    spr.posX = x * cellW + cellW / 2;
    spr.posY = y * cellH + cellH;
    spr.rank = spriteCount;
    actors[spriteCount] = spr;
    spriteCount++;
  }

  /**
   * 加入动画
   * @param index int
   * @param x int
   * @param y int
   * @param w int
   * @param h int
   */
  public void addEffect(int index, int x, int y, int w, int h) {
     // The image is bgImages[index - 10], so index must be 10 to 14 for the five-slot array. The
     // effect sits at the cell's top-left corner.
     SpriteAnimation eff = new SpriteAnimation(index, bgImages[index - 10], w, h);
    eff.posX = x * cellW;
    eff.posY = y * cellH;
    eff.playing = true;
    boolean flag = false;
    for (int i = 0; i < effectCount; i++) {
      if (effects[i] == null) {
        effects[i] = eff;
        flag = true;
        break;
      }
    }
    if (!flag) {
      effects[effectCount++] = eff;
    }
  }

  /**
   * 加入动画
   * @param index int
   * @param x int
   * @param y int
   * @param w int
   * @param h int
   */
  public void addCenteredEffect(int index, int x, int y, int w, int h) {
     // Same slot rule as addEffect, but y is centred in the cell while x stays at its left edge.
     SpriteAnimation eff = new SpriteAnimation(index, bgImages[index - 10], w, h);
    eff.posX = x * cellW;
    eff.posY = y * cellH + cellH / 2;
    eff.playing = true;
    boolean flag = false;
    for (int i = 0; i < effectCount; i++) {
      if (effects[i] == null) {
        effects[i] = eff;
        flag = true;
        break;
      }
    }
    if (!flag) {
      effects[effectCount++] = eff;
    }
  }

  /**
   * 移动镜头到指定格子位置
   * @param spaceX int
   * @param spaceY int
   */
  public void moveToTime(int spaceX, int spaceY) {
    // 横向移动
    for (int pixel = 0; pixel < spaceX * cellW; pixel += hero.stepY) {
      // Calls moveCamera(3) until spaceX * cellW pixels are covered, counting hero.stepY per call;
      // for example, 5 cells of 16 pixels at step 8 gives 10 calls. The step must be positive or
      // the loop never ends.
      moveCamera(3);
    }
    // 纵向移动
    for (int pixel = 0; pixel < spaceY * cellH; pixel += hero.stepX) {
      // Same scheme vertically with moveCamera(1), counting hero.stepX for each call.
      moveCamera(1);
    }
  }

}
