/*
 * A full-screen MIDP Canvas that can also run as a thread body; it declares the game's entire
 * mutable state as fields. That state covers images and image arrays, integer and byte grids,
 * counters, flags, text arrays, character and sprite objects, and a media Player with an input
 * stream. Static fields are shared by every instance for the life of the class, while instance
 * fields belong to one canvas. Fields without an initializer start at zero, false or null until
 * assigned.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

/**
 * Extending Canvas makes instances displayable MIDP screens that receive key and paint callbacks,
 * and implementing Runnable lets an instance be handed to a Thread such as gameThread.
 */
public class GameContext extends Canvas implements Runnable {
    /**
     * These public arrays can be replaced or mutated by any class, so a length assumption made
     * here has to hold for every writer.
     */
    /**
     * hintFlags[0] is 0 until the player first walks above y 270 in
     * area 0.
     */
    /**
     * Per-event flags where 0 means not yet done: showFirstVisitHint sets entries 1 and 2, and
     * drawGameScreen checks entries 6 and 7 to decide whether to draw the guide pointers.
     */
    /**
     * Story flags read and written by loadAssets. Entering map 2 or 3 sets slot 6, and entering map
     * 4 sets slot 7; while they are still 0, maps 1 and 3 load the finger hint. Slot 3 controls an
     * extra sprite on map 2.
     */
    /**
     * moveEntity uses entries 3, 4 and 5 to keep hints from repeating. Its interaction reset
     * clears entries 4 and 5 again.
     */
    public byte[] hintFlags;
    /**
     * performHeroAction sets index 3 and performEnemyAction sets index 4 to true; neither method
     * clears them.
     */
    /**
     * flags[1] marks a cell item drop and flags[5] a stat-pair drop from settleReward; updateRewardScreen
     * clears both. flags[3] and flags[4] each show one set of floating numbers and turn themselves
     * off after six painted frames.
     */
    /**
     * When flags[0] is true, the skill page info box shows three lines, including
     * PlayerCharacter.skillHints[1]; otherwise it shows two.
     */
    /**
     * Shared switches read by the menus: index 0 allows skill learning and makes the skill menu
     * return to sub-scene 11; index 2 is cleared when the confirm menu backs out.
     */
    /**
     * Index 2 is set when a finished quest's giver is met again; together with questStages[0] or
     * [1] at 10 it makes runStep send scenes 5 and 4 to sub-scene 19. Index 0 is set by scene 8's
     * script.
     */
    public boolean[] flags;
    /**
     * Drop states for settleReward. Entries 0 to 6 (and 7 when battleDifficulty is 3) holding 1 are
     * drop candidates, and a dropped one becomes 2. questIndices collects the candidate positions,
     * and listCounts[5] holds their count.
     */
    /**
     * Progress value per quest line, read and written by updateGame and runStep; 10 is the value
     * written together with a gold reward. Index 6 cycles 0, 1, 3, 4, 2 and back to 0
     * across talkTargetIds 19, 15, 11, 15 and 19.
     */
    private int[] questStages;
    /**
     * Only index 0 is used, by talkTargetId 12: it starts at 0 for the first press, then is recomputed
     * on every press as 1 below player level 6 or 10 otherwise.
     */
    private int[] healerPhases;
    /**
     * Filled by sub-state 16 with the indices of questStages entries that are neither 0 nor 10,
     * packed from slot 0; only the first listCounts[5] slots are valid.
     */
    /**
     * Maps a row of the quest list to its row in DialogueScript.questTexts, so listCursor indexes
     * this array, not the texts.
     */
    private int[] questIndices;
    // ==================== 图片相关 ====================
    
    /** 菜单光标图片 */
    private Image menuCursorImage;
    private Image helpPageImage;
    private Image battleBackground;
    private Image[] buttonFrames;
    private Image roomImage;
    private Image[] digitImages;
    private Image curtainImage;
    private Image cardArrowImage;
    private Image loadedImage;
    private Image logoImage;
    private Image titleImage;
    private Image frameImage;
    private Image panelImage;
    private Image cursorImage;
    private Image[] itemImages;
    /**
     * Static, so every GameContext shares one frame array and a reassignment through one instance
     * is seen by all.
     */
    /** 动画帧数组 */
    /**
     * drawSplashScreen uses entries 0 to 5 as the layers of its build-up animation.
     */
    public static Image[] animFrames;
    private int[][] grid;
    public static int[] scoreTable;
    /**
     * Step counter of the running scene script; 0 means no step is pending, so runStep cases that
     * only test for 1 or higher do nothing.
     */
    private int scriptStep;
    private int chapterIndex;
    /**
     * While true, keyPressed ignores presses, but keyReleased still clears flags, so a key held
     * when pausing does not stay set.
     */
    public boolean paused;
    /**
     * Static counters like this keep their values across instances, so nothing resets them when a
     * new canvas is created.
     */
    /** 帧计数器 */
    /**
     * Serves as the pseudo-random source: its remainders pick actionVariant, alternate the enemy's
     * action ranges on difficulty 2, and gate the heal and fallback choices in chooseEnemyAction.
     */
    /**
     * Static animation clock read for finger bobbing, cursor frames and the intro sprite.
     */
    /**
     * Advanced once per main-loop frame and reset to 0 when it passes 500, so it reads from 0 to
     * 500; blink and bob effects use its parity or remainders.
     */
    /**
     * Zeroed on every scene or sub-state entry; the button helpers derive their two-frame blink
     * from it.
     */
    /**
     * Compared against 50 by checkIdle.
     */
    // 游戏的帧计数器
    public static int frameCounter;
    /** 帧延迟 */
    private static int frameDelay = 50;
    /**
     * Scene number passed to showHint when a trigger in moveEntity shows a hint.
     */
    public int scriptId;
    // 对话对象编号
    /**
     * Selects which script an action press opens in updateGame; ids without a case do nothing.
     */
    /**
     * Set by moveEntity to the trigger type, from 10 to 33, of the last actor that role 0 started
     * interacting with.
     */
    private int talkTargetId;
    private int posX;
    private int menuCursor;
    private boolean curtainDone;
    private int slideSpeed;
    /**
     * cardOrder maps each list position to a 1-based card id, and cardSkillIds and cardFrames are
     * indexed by that id minus 1. selectedCard is the selected position and scrollOffset is the first
     * of at most four visible positions.
     */
    private int[] cardFrames;
    // 选中的装备栏
    private int equipCursor;
    private int pendingMoves;
    // 当前物品分类
    private int categoryIndex;
    /**
     * Cursor row in the team list, compared with i + scrollOffset in the same way as level.
     */
    /**
     * Row selected in the quest list, kept within 0 to listCounts[5] - 1 by updateQuestMenu.
     */
    private int questCursor;
    private int bonus;
    // 二选一的选项
    /**
     * Choice in the two-option prompt, always 0 or 1 after updateInnMenu wraps it.
     */
    private int choiceCursor;
    /** 表示该栏位未装备的索引 */
    /**
     * Item id that marks an equipment slot as holding nothing; unequip and replace compare
     * PlayerCharacter.equippedIds against it before returning an item to the inventory.
     */
    private int emptySlot;
    /**
     * Besides the spacing between lines, this value places the dividers and popups. For example,
     * 20 puts the equipment page divider at y 20*6+15 = 135 and the popup frame from y 120 to 200.
     */
    private int lineHeight;
    public String[] systemMenuLabels;
    public int textBoxLine;
    // ==================== 常量定义 ====================
    
    /** 任务奖励金钱表 */
    /**
     * Gold added to player.gold on a quest reward: index 0 by talkTargetId 10 and scene 12,
     * 1 by talkTargetId 11, 2 by talkTargetId 17, 3 by talkTargetId 26.
     */
    public static final int[] questGoldRewards = new int[] { 100, 200, 300, 400, 500, 600, 700, 800, 900, 1000 };
    public int[] areaStartY;
    /** 主角横向步长 */
    public static byte heroStepX = 5;
    /** 主角纵向步长 */
    public static byte heroStepY = 4;
    /**
     * Loading progress in tenths, read by both loading screens.
     */
    /**
     * Scale of 0 to 10 for the loading bar, whose filled width is 240*loadProgress/10; for
     * example, 3 gives 72 px.
     */
    /**
     * Loading progress counter; advanceFrame adds one for each step.
     */
    public int loadProgress;
    public boolean needsRedraw;
    public boolean collided;
    public boolean paintedOnce;
    /**
     * 0 selects the walkable field scene in updateScene; any other value runs scrolling-text mode,
     * which sets it back to 0 when the text ends or back is pressed.
     */
    /**
     * Chooses which map block loadAssets runs (1 to 10) and which entry of mapFiles and tilesetFiles it
     * loads.
     */
    /**
     * Area number, from 1 to 10 in moveEntity's trigger rules, which selects the set of rules that
     * applies on contact.
     */
    public int currentArea;
    public String[] menuItems;
    public boolean showHelp;
    public static boolean started;
    public int loadingProgress;
    public int difficulty;
    public int startTileY;
    /**
     * Grows by 2 on each text-mode update and decides both when text mode ends and which
     * cutsceneIndex is current.
     */
    public int scriptTimer;
    public int scriptIndex;
    public String[] dialogLines;
    public int equipSlot;
    public boolean textVisible;
    public boolean waitingInput;
    public int easterEggTriggered;
    public int hudX;
    public int hudY;
    public boolean menuOpen;
    public boolean confirmShown;
    public String[] helpLines;
    public String currentText;
    public int textOffset;
    public int hp;
    public boolean levelCleared;
    public int hpBase;
    public int mana;
    // 地图文件头
    public int[] mapHeader;
    public boolean gameOver;
    /**
     * Positions in the buffer step by tileSize, while clip rectangles and some strip shifts use
     * tileWidth and tileHeight.
     */
    public int tileSize;
    public int mapWidth;
    public String[] itemNames;
    public String statusText;
    /** 难度等级 */
    /**
     * The values 1 and 2 select narrower enemy action ranges and variants; any other value gets
     * the full range.
     */
    // 战斗难度
    public static int battleDifficulty;
    /**
     * Per-area start values read at index currentArea - 1 when a trigger moves to a new area, so
     * area n uses entry n - 1 for startTileX and startTileY.
     */
    public int[] areaStartX;
    public byte[] saveData;
    public byte[] recordData;
    public int mapWidth2;
    public int mapHeight;
    /** 整型实例字段 */
    public int bufferSize;
    public int screenHeight;
    /**
     * Pixel width and height of one map cell. The add helpers and scrollToTile multiply cell
     * coordinates by these.
     */
    public int tileWidth;
    /**
     * Base tile per cell, indexed [x][y]. A negative value makes the cell unwalkable.
     */
    /**
     * Indexed [x][y]; the absolute value picks a tile, 0 leaves the cell empty and n draws tileset
     * tile n-1 counted row by row.
     */
    public byte[][] tileGrid;
    /**
     * Second layer per cell, also indexed [x][y]. A negative value here blocks the cell even when
     * the base tile does not.
     */
    public byte[][] overlayGrid;
    public Image[] tileImages;
    public Image[] objectImages;
    public Image[] enemyImages;
    public Image shadowImage;
    public Image[] heroFrames;
    public Image[] effectFrames;
    public Image stripImage;
    /**
     * Tileset image whose width and height loadLevel divides by the tile size to count tiles.
     */
    public Image tilesetImage;
    public Image[] numberImages;
    public Image message1;
    public Image message;
    public Image hintImage;
    public Image popupImage;
    /**
     * Off-screen image drawn through mapGraphics, created once with a size based on viewTilesX and
     * viewTilesY.
     */
    public Image mapBuffer;
    public int tileHeight;
    /**
     * The font and the two metrics below it are static and separate, so nothing ties charWidth and
     * fontHeight to the current font value; they must be updated together.
     */
    public static Font font;
    /** 当前字符宽度 */
    public static int charWidth;
    /** 当前字符高度 */
    public static int fontHeight;
    /**
     * cameraX and cameraY are added to world positions to get screen positions.
     */
    public int cameraY;
    /**
     * Camera offsets in pixels, never above 0. The world point at the view's top-left corner is
     * (-cameraX, -cameraY).
     */
    /**
     * Camera pixel offsets, negated to find the top-left tile, so they grow negative as the view
     * moves right or down.
     */
    public int cameraX;
    public int cameraY2;
    // ==================== 图片缓存 ====================
    
    /** 图片缓存数量 */
    // 图片缓存
    public static int imageCacheCount;
    private static int tickCount;
    /**
     * iApp is used only as a field type here, holding the single reference this canvas keeps to
     * that object.
     */
    // 应用引用
    private iApp app;
    private Thread gameThread;
    private int sleepTime;
    /**
     * All of these key and state flags are static, so they are shared across instances and keep
     * their last value until explicitly cleared.
     */
    /** 返回键状态 */
    /**
     * Input flags read by the state handlers; each handler calls clearKeys before acting on one of
     * them.
     */
    /**
     * Back-key flag, polled by updateAboutScreen and updateHelpScreen.
     */
    private static boolean keyBack;
    /** 确定键状态 */
    /**
     * Set back to false by advanceText when it acts, so one press advances the text only once.
     */
    private static boolean keyOk;
    /** 任意键是否按下 */
    private static boolean anyKeyHeld;
    /** 数字键1是否按下 */
    private static boolean keyNum1;
    /** 下键是否按下 */
    private static boolean keyDown;
    /** 数字键3是否按下 */
    private static boolean keyNum3;
    /** 数字键0是否按下 */
    private static boolean keyNum0;
    /** 数字键2是否按下 */
    private static boolean keyNum2;
    /** 上键是否按下 */
    /**
     * keyUp and keyDown act as the previous and next keys in the list and option handlers,
     * and together with keyLeft and keyRight as directions 0 to 3 in updateGame.
     */
    private static boolean keyUp;
    /** 左键是否按下 */
    private static boolean keyLeft;
    /** 右键是否按下 */
    private static boolean keyRight;
    private static boolean audioReady;
    private int frameInterval;
    /**
     * Static integer key fields, readable and writable from any class without a GameContext
     * reference.
     */
    public static int keyState;
    public static int lastKey;
    public static int pressedKey;
    /**
     * imageCacheKeys and imageCache are separate static arrays; nothing in the declarations ties
     * their lengths together.
     */
    /** 图片缓存 Key 数组 */
    /**
     * Parallel key and image arrays for cachedImage. clearImageCache gives them room for 100 paths.
     */
    public static String[] imageCacheKeys = new String[100];
    /** 图片缓存 Image 数组 */
    public static Image[] imageCache = new Image[100];
    public int heroX;
    public int heroY;
    public int gridX;
    public int cardRowY;
    /**
     * The four named characters and the actors array are independent references; the language does
     * not keep the named ones inside the array.
     */
    // 玩家角色
    /**
     * The player's character. loadAssets adds it to actors before any map actor.
     */
    public PlayerCharacter player;
    public PlayerCharacter enemy;
    /**
     * Moves and animates on the hero's behalf during attacks; its posX returns to spawnX and its
     * frameTimer to 0 after each resolved action.
     */
    public PlayerCharacter heroEffect;
    public PlayerCharacter enemyEffect;
    public PlayerCharacter[] actors;
    /**
     * Sprite data; slot 10 holds the hero's sprite for the chosen role.
     */
    public Loadout[] sprites;
    public EmptyStub[] tasks;
    public SpriteAnimation[] effects;
    private int saveCounter;
    private int action;
    private boolean mapLoaded;
    /**
     * Raw damage before defense, shared by both resolvers and their log lines; cases that do not
     * compute it leave the previous value.
     */
    private int damage;
    private int damageP2;
    private int expGain;
    /**
     * HP removed from the enemy by a hero attack, or HP healed by enemy code 13.
     */
    /**
     * Amounts shown as floating numbers in paintScene, picked by currentAction.
     */
    private int enemyHpChange;
    /**
     * Flash counters for the player's and enemy's full bars; each is reset while its bar is not
     * full.
     */
    private int playerGaugeFlash;
    /**
     * Level bonus from skillGrid row 5, refreshed at the start of each hero action.
     */
    private int physAttackBonus;
    private int curtainY;
    private int floatTick2;
    private int fallTick2;
    private int lastGain;
    public static int spawnTimer;
    /**
     * Set true only by performEnemyAction, when player.hp falls to 0 or below.
     */
    private boolean battleLost;
    /**
     * Stamina restored by enemy code 12, before capping.
     */
    private int enemyStaminaGain;
    /**
     * Last action code resolved by either side.
     */
    private int currentAction;
    private int[] cardSkillIds;
    /**
     * Column into PlayerCharacter.skillValueTable for enemy actions, also adding 5 stamina cost per step;
     * ranges over 0, 0-1, 0-3, 0-4 or 5-9 depending on battleDifficulty and player.level.
     */
    private int actionVariant;
    private int actionTick;
    /**
     * Fifteen slots, exactly the 18 skillGrid rows minus the three rows initGame skips, so the
     * collecting loop can never write past the end.
     */
    private int[] cardOrder;
    /**
     * Slot 0 holds a scene and slot 1 a sub-state, which restoreState copies back into scene and
     * gameState.
     */
    /**
     * Index 0 receives scene and index 1 gameState when the canvas is hidden. Allocated here as
     * well, so that the start-up canvas, which never runs the (iApp) constructor, can be hidden too.
     */
    private int[] savedState = new int[2];
    private int[] slotValues;
    private int cardCount;
    private int cursor3;
    private boolean introPeak;
    private int isLocked;
    public boolean showMap;
    public boolean showStatus;
    public boolean canContinue;
    private boolean wasPaused;
    /**
     * One row per skill code at index code - 1: column 0 is the base stamina cost, column 1 is the
     * skillGrid row whose column 4 holds the hero's level for that skill.
     */
    /**
     * actionTable[skillId - 1][0] is a skill's base stamina cost, and [1] is a row of skillGrid
     * whose column 4 adds 5 to the cost for each level above 1.
     */
    private int[][] actionTable;
    /**
     * The first list entry that is visible. Row i on screen shows entry scrollOffset + i.
     */
    /**
     * First visible row of the quest list; updateQuestMenu keeps listCursor within scrollOffset to
     * scrollOffset + 3.
     */
    private int scrollOffset;
    // ==================== 全局游戏状态 ====================
    
    /** 当前选中的角色索引 */
    public static int roleIndex = 0;
    private int roleOffset;
    public int targetX;
    public int targetY;
    private int equipSlot2;
    /**
     * Level bonus from skillGrid row 12, used by the hero's second attack type.
     */
    private int magicAttackBonus;
    /**
     * Level bonus from skillGrid row 4, refreshed on each advanceHeroTurn call.
     */
    private int speedBonus;
    private int comboCount;
    /**
     * Shared display amount: HP the player lost to an enemy attack, or HP the hero restored by
     * potion or code 13.
     */
    private int playerHpChange;
    private int menuOffsetX;
    private int dialogWidth;
    private int dialogHeight;
    private boolean confirmed;
    private boolean confirmed2;
    /**
     * Set as a side effect of painting the selected row. Its value therefore describes whatever
     * row the last repaint highlighted.
     */
    /**
     * Written during painting: false when the highlighted item's requirement at stat index 7
     * exceeds player.strength, and true otherwise or for a highlighted HP/MP medicine row.
     */
    private boolean canUseItem;
    /**
     * Cleared by addItem before each scan and set when some row already holds the target id;
     * while it is false after the scan, the last row takes the id instead.
     */
    private boolean itemFound;
    public int messageTimer;
    private int[][] spawnTable;
    private String[] skillNames;
    private int deathCount;
    private int[] itemPrices;
    private String[] questNames;
    private String[] shopNames;
    private String[] enemyNames;
    private String[] tipTexts;
    public static String[] messages;
    private boolean canBuy;
    private String[] creditLines;
    private int chosenAction;
    /**
     * Set when settleReward sees experience exceed expNeeded, and shows the level-up lines on the
     * reward screen.
     */
    private boolean leveledUp;
    private boolean hudVisible;
    private boolean closing;
    private boolean pendingReset;
    private boolean skipIntro;
    private boolean shaking;
    private boolean blinkOn;
    private boolean fadingIn;
    private boolean fadingOut;
    private boolean keyLocked;
    private boolean autoSave;
    private boolean vibrateOn;
    public int[] bonusValues;
    public boolean bossMode;
    /**
     * When set, the next drawScrolling call rebuilds the whole buffer instead of shifting it, then
     * clears the flag.
     */
    public boolean mapRedrawPending;
    public boolean petActive;
    public boolean bombActive;
    public int staminaPotionCount;
    /**
     * Filled from PlayerCharacter.inventoryItem by initGame but never reset there, so if no inventory
     * row matches, the value from an earlier call or the constructor's 0 remains.
     */
    /**
     * Decremented only while positive by hero code -2; at 0 that code changes nothing.
     */
    /**
     * hpPotionCount and staminaPotionCount are item counts drawn on the HUD, and each must be above 0 for its
     * item action to start.
     */
    public int hpPotionCount;
    public int counter3;
    public boolean questDone;
    public int counter4;
    public int counter5;
    public Image bannerImage;
    public int counter6;
    public String[] loadingTips;
    public int[] tipOrder;
    public Image screenBuffer;
    public Graphics stripGraphics;
    /**
     * drawScrolling copies mapBuffer through stripGraphics and draws stripImage back through
     * mapGraphics, so scrolling only works when stripGraphics draws into stripImage and mapGraphics
     * draws into mapBuffer.
     */
    public Graphics mapGraphics;
    public int cameraShake;
    public boolean refreshMap;
    public int dialogIndex;
    public int enemyGaugeFlash;
    public int eventCount;
    public int eventTimer;
    public int roundResult;
    public int expLevel;
    public int expBonus;
    /**
     * Selects the advanceHeroTurn animation branch: an action code from -3 to 16 while an action
     * plays, 0 when idle.
     */
    /**
     * The move the player committed to in updateBattle: a card's skill id, or -1, -2 or -3 for the
     * basic action and the two items.
     */
    public int heroAction;
    public int lootTick;
    public int viewX;
    public int viewY;
    public int scrollX;
    public int scrollY;
    public int shakeTick;
    public int blinkTick;
    /**
     * Read cursor into mapData while loadLevel parses. After loading it holds the number of bytes
     * consumed.
     */
    public int mapReadPos;
    public int fadeStep;
    public int tipTimer;
    public int cameraSpeed;
    public int connectionId;
    public int spawnCount;
    public int reachX;
    public boolean musicLoaded;
    /**
     * This is the javax.microedition.media Player type, a separate object whose lifecycle the
     * platform manages.
     */
    /**
     * Music player, stopped before the app is destroyed from the menu.
     */
    private Player mediaPlayer;
    /**
     * This stream is held in a field, so it stays referenced until the field is overwritten or set
     * to null.
     */
    private InputStream dataStream;
    public boolean musicOn;
    // ==================== 游戏资源 ====================
    
    /** 解码后的字符串缓存 */
    /**
     * Filled by loadResources: entry n is the decimal text of the big-endian int in payload bytes
     * 4n to 4n+3, and the code checks read it.
     */
    private static String[] decodedStrings = new String[20];
    /** 原始字节数据 */
    private static byte[] data = new byte[1083];
    /**
     * The explicit 0 equals the default an int field gets anyway; it is reapplied each time an
     * instance is constructed.
     */
    /**
     * Position of the next decodedStrings entry to decode during the start-up frames; it stops
     * advancing at 20.
     */
    private int decodeIndex = 0;
    private int currentHeroIndex;
    /**
     * A long holds values beyond the int range, such as millisecond clock readings.
     */
    private long endTime;
    /**
     * Intro-loop clock: it advances by frameInterval per iteration until it reaches endTime,
     * whatever the real time taken.
     */
    /**
     * Subtracted from each string hash before comparison with a stored constant; the constructor
     * resets it to 0.
     */
    private static long checkOffset;
    /**
     * Static, so one MIDlet reference is shared by every canvas instance.
     */
    private static MIDlet midlet;
    private Image splashImage;
    /**
     * The byte field starts at 2 in each new instance, unlike the other state fields, which start
     * at 0.
     */
    // Format version byte expected at the start of the encrypted payload
    private byte frameState = 2;
    /**
     * Final fixes the reference to this single 256-byte array for the instance's lifetime, but its
     * elements can still be rewritten in place.
     */
    /**
     * RC4 permutation; rc4I and finishFlag keep the two stream indices between rc4Crypt calls so
     * that successive calls continue one keystream.
     */
    private final byte[] rc4State = new byte[256];
    /**
     * These two ints sit beside rc4State as instance state; they start at 0 in every new object.
     */
    private int rc4I;
    private int rc4J;
    /**
     * The five int fields, the long byte counter, the buffer length and the two arrays are
     * per-instance, so separate canvases never share these values.
     */
    /**
     * SHA-1 chaining words; byteCount counts processed bits, and bufferLen counts bytes waiting in
     * blockBuffer.
     */
    private int hashA;
    private int hashB;
    private int hashC;
    private int hashD;
    private int hashE;
    private long byteCount;
    private int bufferLen;
    /**
     * Both arrays start as null; their sizes depend on whatever assigns them.
     */
    private byte[] blockBuffer;
    private int[] words;
    /**
     * A static int counter, shared by all instances and starting at 0.
     */
    /** 隐藏计数器 */
    /**
     * paint stays in its start-up decoding mode while this is below 1.
     */
    /**
     * Below 1, run() plays the timed intro and then returns; otherwise it enters the endless game
     * loop.
     */
    /**
     * Only a hide that finds this at exactly 1 skips the save path, and that hide raises it to 2,
     * so every later hide saves.
     */
    /**
     * While this is below 1, timeMillis returns 0 and getCurrentDisplayable and openResource
     * return null; only incrementInitLevel raises it.
     */
    private static int hideCount;
    /**
     * The expectedCode values alternate between int and long types and none is final, so any code
     * in the class can reassign them. Several values repeat: 5 and 13 match, 14 and 16 match, and
     * 9, 15 and 19 are all equal.
     */
    private static int expectedCode0 = -1484669029;
    private static long expectedCode1 = 456141970;
    private static int expectedCode2 = 2080603819;
    private static long expectedCode3 = 1319798952;
    private static int expectedCode4 = -1757983097;
    /**
     * Every long constant in this group fits within the int range, so it can be compared with an
     * int result without losing information.
     */
    private static long expectedCode5 = 987902690;
    private static int expectedCode6 = 162494330;
    private static long expectedCode7 = 1249314696;
    private static int expectedCode8 = 2094005527;
    private static long expectedCode9 = 19526;
    private static int expectedCode10 = -779149751;
    private static long expectedCode11 = 19546;
    private static int expectedCode12 = -136150828;
    private static long expectedCode13 = 987902690;
    private static int expectedCode14 = 1402502940;
    private static long expectedCode15 = 19526;
    private static int expectedCode16 = 1402502940;
    private static long expectedCode17 = 466154551;
    private static int expectedCode18 = 815846602;
    private static long expectedCode19 = 19526;
    // ==================== 角色属性数组 ====================
    
    /** 角色基础属性数组 */
    /**
     * Player stat block indexed by position. [1] caps player HP and [3] caps player stamina. [4]
     * and [6] are the attack bases for codes below 8 and for codes 8 and up. [5] and [7] are the
     * matching defenses against enemy actions. [8] is the per-tick gauge gain, and 20% of [14] is
     * added to every hero attack.
     */
    /**
     * baseStats[8] is copied back into player.gaugeMax whenever a battle ends.
     */
    /**
     * Static player stats shared with the menu labels and the player HUD bars; entries 1 and 3
     * serve as the hp and stamina maxima there.
     */
    /**
     * Indices 1 and 3 are copied into player.hp and player.stamina whenever those are
     * restored.
     */
    /**
     * Sixteen packed stats, filled by packState at indices 0 to 15 and saved and loaded by their
     * full length.
     */
    public static int[] baseStats = new int[16];
    /** 首领精灵编号 */
    public static int bossIndex = 0;
    /** 是否新游戏 */
    public static boolean isNewGame = false;
    // ==================== 地图常量 ====================
    
    /** 各关卡的地图数据文件路径 */
    public static final String[] mapFiles = {
        "0",
        "/map/1.map",
        "/map/2.map",
        "/map/3.map",
        "/map/4.map",
        "/map/5.map",
        "/map/6.map",
        "/map/7.map",
        "/map/8.map",
        "/map/9.map",
        "/map/10.map",
        "/map/---.map"
        };
    /** 各关卡的地图图片路径 */
    public static final String[] tilesetFiles = {
        "0",
        "/map/map1.png",
        "/map/map1.png",
        "/map/map1.png",
        "/map/map1.png",
        "/map/map1.png",
        "/map/map1.png",
        "/map/map1.png",
        "/map/map1.png",
        "/map/map1.png",
        "/map/map1.png",
        "/map/---.png"
        };
    // ==================== 图像相关常量 ====================
    
    /** 瓦片尺寸 */
    public static int tileSize2 = 40;
    /** 动作按键是否按下 */
    /**
     * Input flags read once per tick. actionPressed and keyOk confirm, keyBack goes back, and
     * keyLeft and keyRight move the card cursor. keyNum1 starts the basic action (heroAction -1),
     * keyNum2 uses the hpPotionCount item (-2) and keyNum3 uses the staminaPotionCount item (-3).
     */
    // 按键标志
    /**
     * Static key flags shared by every instance; keyPressed sets them by key code, keyReleased
     * clears them, and clearKeys resets them all together.
     */
    private static boolean actionPressed = false;
    /** 关卡标题数组（中文） */
    public static String[] areaNames = new String[] {
        "第一层竹间",
        "第一层梅间",
        "第一层菊间",
        "第二层菊间",
        "第二层竹间",
        "第二层梅间",
        "第三层竹间",
        "第三层菊间",
        "第三层梅间",
        "第四层"
        };
    /**
     * cardImages[0] is a card sprite sheet laid out ten cards per row; cardImages[1] is drawn
     * over every visible card except the selected one.
     */
    /** [0] 技能图标表, [1] 未解锁遮罩 */
    /**
     * Nothing here creates this array, so it must already hold at least two slots before loadAssets
     * fills slots 0 and 1.
     */
    private Image[] cardImages;
    private Image[] hudImages;
    private Image backgroundImage;
    private Image menuIconsImage;
    private Image addIcon;
    private Image portraitImage;
    private Image mapImage;
    private Image arrowImage2;
    // map
    private Image fingerImage;
    private Image[] talkSpotImages;
    private boolean hasSave2;
    private boolean visible;
    private int slideStep;
    private int attributeCursor;
    /**
     * Slots 0 and 1 hold the player's position, saved when sub-state 12 is entered just before that
     * sub-state zeroes posX and posY.
     */
    /**
     * Position restored when leaving the attribute screen: element 0 is copied back to player.posX
     * and element 1 to player.posY.
     */
    private int[] savedPlayerPos;
    private int optionCursor;
    private int skillPage;
    // 0=体术, 其他=忍术
    /**
     * Holds an absolute row index into skillGrid, so on the second skill page the values run
     * from 9 upward, not from 0.
     */
    private int skillCursor;
    // 选中的物品
    /**
     * Holds an absolute index into the current category list. It is compared with scrollOffset
     * + visible row, not with the row alone.
     */
    /**
     * Cursor row in the item, skill and medicine lists, as an absolute index; a visible row i is
     * highlighted when level equals i + scrollOffset.
     */
    private int listCursor;
    /**
     * Last walking direction as set by updateScene: 0 for the up key, 1 down, 2 left, 3 right; the
     * idle animation index is 4 + facing, so idle sets use 4..7.
     */
    /**
     * Last direction taken, 0 to 3, so the idle weapon index 4 + lastDirection falls in 4 to 7.
     */
    public int lastDirection;
    public boolean hasSave;
    public boolean helpShown;
    public int tipIndex;
    public int tipCount;
    public String[] aboutLines;
    public boolean autoAdvance;
    public int startTileX;
    public int chapterIndex2;
    public int menuCursor2;
    public String[] dialogueLines;
    public boolean confirmOpen;
    public boolean soundOn;
    public boolean moving;
    public String[] messageLines;
    public boolean exitPrompt;
    /**
     * In the splash prompt, picks which 22-pixel band of arrowImages[0] shows through the
     * 22-pixel-high clip; each unit moves the image up 22 px.
     */
    /**
     * The menu code that updateMenu switches on, copied from titleMenuCodes at titleCursor. It is 7
     * after startMenu, which matches no case.
     */
    public int titleMenuCode;
    /**
     * Cursor slot, kept in 0 to 5 with wraparound at both ends.
     */
    public int titleCursor;
    /**
     * Menu code for each of the six cursor slots. Slot 1 is rewritten to 1 or 8 from hasSaveRecord, and
     * slot 4 switches between 4 and 5 whenever sound is toggled.
     */
    public int[] titleMenuCodes;
    /**
     * On the splash screen, false makes the prompt band blink, and true keeps it steady and adds
     * the two sliding arrows.
     */
    /**
     * True once the first action press has turned on the menu cursor; up, down and OK are ignored
     * before that.
     */
    public boolean titleCursorShown;
    public int targetIndex;
    public String[] textBoxLines;
    public String textBoxTitle;
    /**
     * mapData holds the decompressed map and rawData the bytes read from the resource. loadLevel
     * sets both back to null once parsing ends.
     */
    public byte[] mapData;
    public byte[] rawData;
    public Image[] buttonImages;
    public Image[] boxImages;
    public Image[] effectSheets;
    public Image levelImage;
    public Image[] arrowImages;
    public Image[] talkImages;
    public Image iconImage;
    public Image charImage;
    public Image[] effectImages2;
    public Image leftButton;
    public Image rightButton;
    public Image yesButton;
    public Image noButton;
    public Image systemButton;
    /**
     * Set to 99 by hideNotify; while it holds 99, a further hide leaves savedState as it is.
     */
    public int scene;
    public int gameState;
    private int choiceIndex;
    public int heroState;
    public int heroFrame;
    /**
     * Raised only by initGame when it restarts music with soundOn on; nothing here lowers it
     * again.
     */
    private boolean musicRestarted;
    private int battleTimer;
    private int attackTimer;
    private int hitTimer;
    private int shakeTimer;
    private int damageValue;
    private int scoreTimer;
    private int rewardTimer;
    private int effectTimer;
    private int effectFrame;
    private boolean battleOver;
    private int roundCount;
    private int itemCursor;
    private int[] shopItemIds;
    private int shopCursor;
    private int selectedCard;
    private boolean battleStarted;
    private int winCount;
    // 战斗胜利
    /**
     * Set true only by performHeroAction, when enemy.hp falls to 0 or below.
     */
    public boolean battleWon;
    /**
     * Keeps the pause sub-scene from opening twice; resumeFromPause clears it.
     */
    private boolean pauseShown;
    // 技能卡宽高
    private int cardWidth;
    private int cardHeight;
    private int scrollDirection;
    public int cardRowX;
    /**
     * Random value from 0 to 999 drawn in settleReward and reused by paintScene to name the same
     * drops.
     */
    private int rewardRoll;
    private int goldGain;
    private int pendingSpawns;
    /**
     * Curtain offset; it rises by 5 until it reaches at least 72, then falls by 8 until it drops
     * below 0.
     */
    private int curtainOffset;
    /**
     * Rise in pixels of the floating numbers; flags[3] and flags[4] share it.
     */
    private int floatTick;
    private boolean atRightTalkSpot;
    private boolean atLeftTalkSpot;
    private boolean exitPromptShown;
    private boolean dialogVisible;
    public int cutsceneIndex;
    /**
     * Eighteen rows of five ints. The third column runs 1 to 18 in row order, matching the id i +
     * 1 that initGame stores for row i. The fifth column, all 0 here, is the value initGame treats
     * as owned when positive.
     */
    /**
     * Column 4 of each row is a 1-based skill level, with 0 meaning not learned; rows 4, 5 and 12
     * feed the passive bonuses speedBonus, physAttackBonus and magicAttackBonus.
     */
    /** 每项: x, y, 图标编号, 需要等级, 显示数值 */
    /**
     * Reward table; a new game zeroes column 4 of every row.
     */
    /**
     * Only column 4 of each row is written to and read from the save record.
     */
    private int[][] skillGrid;
    /**
     * The option labels for the equipment page popup, drawn one per row.
     */
    private String[] equipLabels;
    /**
     * One index serves as the highlighted row for the equipment, inventory and shop popups.
     */
    private int popupCursor;
    /**
     * Indexed by categoryIndex. Only min(count, 4) rows are drawn, so larger lists rely on
     * scrollOffset to scroll.
     */
    /**
     * Row counts used by drawSellList (indexed by categoryIndex) and by the team list (entry 5).
     */
    /**
     * Slots 0 to 4 hold per-category counts set by sub-states 14, 22 and 23, and slot 5 holds the
     * number of collected cells set by sub-state 16, so the array needs at least six slots.
     */
    /**
     * Live [id, count] entries per category 0..4, rewritten by compactSlots; the inventory and
     * sell lists clamp listCursor to this count.
     */
    /**
     * Index 5 is the number of rows in the quest list.
     */
    private int[] listCounts;
    /**
     * Read as the row count per category by drawBuyList and the medicine list (entry 4).
     */
    /**
     * Buyable rows per shop category; entry 4 bounds the list on levels 11 and 22, entries 0..3 on
     * other levels.
     */
    private int[] shopRowCounts;
    // 物品弹出菜单选项
    /**
     * Entry 0 is rewritten each time the inventory popup opens, choosing one of two labels by
     * canUseItem.
     */
    private String[] dialogItems;
    private String[] buyLabels;
    private String[] sellLabels;
    /**
     * Entry 0 is rewritten each time the shop popup opens, choosing one of two labels by whether
     * the price can be paid.
     */
    private String[] buyMessages;
    /**
     * Slot 0 is chosen on entry to sub-state 26 from the player's gold.
     */
    private String[] restLabels;
    /**
     * Paint counter for the splash animation; each animation stage lasts five paints.
     */
    /**
     * updateMenu does nothing until this reaches 40, because 40 / 5 = 8 is the first quotient above
     * 7.
     */
    private int splashTick;
    private boolean rightTalkDone;
    private boolean leftTalkDone;
    private boolean menuReady;
    private boolean saveDone;
    private boolean skillInfoShown;
    private boolean equipPopupOpen;
    private boolean fromEquipMenu;
    private boolean popupOpen;
    private boolean defeat;
    private boolean dead;
    public int pageSize;
    public boolean inputLocked;
    public boolean scrolling;
    public int bonusTimer;
    // current page of the help pager
    /**
     * Zero-based page of helpLines; the last page is (helpLines.length - 1) / pageSize.
     */
    public int helpPage;
    public int selectedRole;
    public int lastTileX2;
    public int lastTileY2;
    public int checkTick;
    public int lootCount;
    public int fadeTick;
    public int spawnX;
    public int spawnY;
    /**
     * Stamina the hero last restored, from a potion or code 12.
     */
    private int playerStaminaGain;
    /**
     * Next free index in actors. Every add helper writes there, stores the index as the actor's
     * actorIndex, and then increments it.
     */
    /**
     * Number of leading entries of actors that moveEntity scans for collisions.
     */
    private int entityCount;
    private int enemyAction;
    /**
     * Cost of the highlighted skill, refreshed by canUseSkill and shown under the cards.
     */
    private int   requiredCost;
    private Image[] markImages;
    private int[] values;
    private Image menuImage;
    private Image markImage;
    private int[] rowData;
    private int[] colData;
    private Image[] iconImages;
    private Image dialogImage;
    private Image gaugeImage;
    private Image textBoxImage;
    public int currentHintId;
    public String[] textLines;
    /**
     * Scroll position of the menu. It moves 6 per update between about -58 and 265, and menuScrollBack or
     * menuScrollForward chooses the direction.
     */
    public int menuScroll;
    public int[] keyStates;
    private static boolean pauseRequested;
    /**
     * Highest effects slot used so far. addEffect first reuses a null slot below it and only then
     * appends.
     */
    public static int effectCount;
    public int selectedIndex;
    private boolean confirmMode;
    public boolean visitHintPending;
    private byte splashStage = 2;
    private int introCounter;
    private int introState;
    private Image sceneImage;
    public int optionIndex;
    public static int menuOffset;
    private boolean flagX;
    public boolean savedSoundOn;
    public boolean initGame;
    private int[] valueList;
    private int[] indexList;
    private Image screenImage;
    private Image borderImage;
    private int[][] gridData;
    private boolean running;
    public int messageIndex;
    public String messageText;
    public int counter;
    public int frameCount;
    public int tick;
    public Image[] spriteImages;
    public Image headImage;
    private int frameTimer;
    private boolean shopHint;
    public boolean attacking;
    private int rowCount;
    /**
     * Set by the menu's new-game choice. When true, loadAssets wipes and saves progress and then
     * clears the flag; when false, it calls loadProgress instead.
     */
    private boolean newGamePending;
    public static byte gameMenu;
    public boolean isAnim;
    public boolean loadSavePending;
    public boolean menuScrollBack;
    public boolean menuScrollForward;
    public String strChat;
    public int[] elementData;
    public int gridCache;
    /**
     * Hero action fields. loadAssets resets them only for a new game or a save load.
     */
    public int actionCounter;
    public int actionState;
    public int actionIndex2;
    public int actionUp;
    private boolean isReady;
    private boolean loadingComplete;
    private boolean showBack;
    public int killMonster;
    /**
     * Whether a save exists. It sets menu slot 1's code and gates the continue choice.
     */
    public boolean hasSaveRecord;
    /**
     * Set to -1 after an actor or edge refusal in moveEntity, and to 0 once the tile checks are
     * reached.
     */
    public int blockedIndex;
    /**
     * True only when moveEntity refused a move because of a tile.
     */
    public boolean blocked;
    public int tileCount;
    /**
     * Label texts and their ids from the map file, kept in file order at matching indices.
     */
    public String[] labels;
    public int[] labelIds;
    /**
     * Number of tiles needed to span the view, set by loadLevel.
     */
    /**
     * Visible tile counts; the buffer holds one extra column and row so a partly scrolled tile
     * still has content.
     */
    public int viewTilesX;
    public int viewTilesY;
    /**
     * Map tile coordinates of the top-left cell the buffer currently holds; drawScrolling compares
     * them with the camera's tile to choose which way to shift.
     */
    public int lastTileX;
    public int lastTileY;
    private Image mainImage;
    private Image extraImage;
    private int finishFlag;


    /*
     * Holds the shared state of a MIDP game screen. GameContext extends Canvas and implements
     * Runnable. The role index, the hero's two step sizes, frame counter, frame delay and each key
     * flag are static, so there is one copy of each, seen by all instances and callers. The map
     * tables have twelve entries indexed by level number, with slot 0 holding
     * "0": mapFiles[3] is "/map/3.map", and tilesetFiles gives /map/map1.png for levels 1 to 10.
     * questGoldRewards and areaNames have ten entries, indexed 0 to 9. The image cache is a 100-slot
     * String array and a 100-slot Image array, beside imageCacheCount. The static block runs once at
     * class initialization and fills the private 1083-byte data table.
     */

    // ==================== 静态初始化块 ====================

    static {
        // Static field initializers and static blocks run in textual order during class
        // initialization. The data field declared above has therefore already been set to a fresh
        // 1083-slot array before any statement here executes. This block depends on that order,
        // because it writes into whatever array data points to and never allocates one itself. The
        // local obj exists only inside this block and is never visible outside it.
        Object obj = null;
        // buf is a separate local array of the same length, 1083, so it shares no storage with
        // data, and writes aimed at data leave it untouched. No field keeps a reference to buf, so
        // it becomes unreachable once the block finishes. Its bytes therefore count only toward
        // the heap in use during class initialization, which matters on the small heaps of MIDP
        // devices.
        byte[] buf = new byte[1083];

        // 填充 data[] 内容
        data[0] = (byte) 2; data[1] = (byte) -75; data[2] = (byte) 108;
        // Each row writes three consecutive indices. Counting the row for data[0] to data[2] as
        // row 0, row r covers 3r through 3r+2, so this line is row 1, indices 3 to 5. Since 1083 =
        // 361 × 3, the listing needs exactly 361 rows. To find an index, divide by three:
        // data[700] is in row 233, which starts at 699, so it is the middle entry, at offset 700 −
        // 699 = 1.
        data[3] = (byte) 115; data[4] = (byte) -61; data[5] = (byte) 110;
        data[6] = (byte) -4; data[7] = (byte) 59; data[8] = (byte) 42;
        data[9] = (byte) 10; data[10] = (byte) 11; data[11] = (byte) -5;
        data[12] = (byte) -39; data[13] = (byte) 101; data[14] = (byte) 82;
        data[15] = (byte) -23; data[16] = (byte) 23; data[17] = (byte) 47;
        data[18] = (byte) -54; data[19] = (byte) 16; data[20] = (byte) -12;
        data[21] = (byte) 5; data[22] = (byte) -10; data[23] = (byte) -118;
        data[24] = (byte) 70; data[25] = (byte) -75; data[26] = (byte) -70;
        data[27] = (byte) -17; data[28] = (byte) 95; data[29] = (byte) 66;
        data[30] = (byte) -50; data[31] = (byte) -72; data[32] = (byte) 65;
        data[33] = (byte) -83; data[34] = (byte) -13; data[35] = (byte) 1;
        data[36] = (byte) -86; data[37] = (byte) 32; data[38] = (byte) 67;
        data[39] = (byte) -98; data[40] = (byte) 7; data[41] = (byte) 2;
        data[42] = (byte) 89; data[43] = (byte) -39; data[44] = (byte) -4;
        data[45] = (byte) 15; data[46] = (byte) -10; data[47] = (byte) -49;
        data[48] = (byte) -31; data[49] = (byte) 126; data[50] = (byte) -127;
        data[51] = (byte) 33; data[52] = (byte) -121; data[53] = (byte) 91;
        data[54] = (byte) -27; data[55] = (byte) 22; data[56] = (byte) -49;
        data[57] = (byte) 53; data[58] = (byte) 73; data[59] = (byte) 17;
        // The (byte) 0 at index 61 stores the same value the slot already held, because every
        // element of a new byte array starts at zero. Keeping one write per index still matters
        // here, because it keeps each row at three entries so the row-counting rule holds for
        // every line.
        data[60] = (byte) -32; data[61] = (byte) 0; data[62] = (byte) 36;
        data[63] = (byte) 27; data[64] = (byte) 94; data[65] = (byte) -106;
        data[66] = (byte) -19; data[67] = (byte) -104; data[68] = (byte) -57;
        data[69] = (byte) 106; data[70] = (byte) -80; data[71] = (byte) 69;
        data[72] = (byte) -47; data[73] = (byte) 96; data[74] = (byte) 69;
        data[75] = (byte) -89; data[76] = (byte) -96; data[77] = (byte) 87;
        data[78] = (byte) -80; data[79] = (byte) -55; data[80] = (byte) 103;
        data[81] = (byte) -116; data[82] = (byte) -63; data[83] = (byte) -57;
        data[84] = (byte) -21; data[85] = (byte) 41; data[86] = (byte) 83;
        data[87] = (byte) -115; data[88] = (byte) -57; data[89] = (byte) -59;
        // An index missing from this listing keeps the default zero. An index written twice keeps
        // only its last value, because the statements run strictly top to bottom: if index 91
        // appeared again further down with another value, the later write would win. The finished
        // table is only as intended when every index from 0 to 1082 appears exactly once.
        data[90] = (byte) -125; data[91] = (byte) 0; data[92] = (byte) -38;
        data[93] = (byte) -47; data[94] = (byte) 57; data[95] = (byte) 112;
        data[96] = (byte) -73; data[97] = (byte) 76; data[98] = (byte) -11;
        data[99] = (byte) -10; data[100] = (byte) -92; data[101] = (byte) -38;
        data[102] = (byte) 45; data[103] = (byte) 116; data[104] = (byte) 45;
        data[105] = (byte) -64; data[106] = (byte) 71; data[107] = (byte) 81;
        data[108] = (byte) 45; data[109] = (byte) -34; data[110] = (byte) -85;
        data[111] = (byte) 75; data[112] = (byte) 95; data[113] = (byte) -64;
        data[114] = (byte) 97; data[115] = (byte) -108; data[116] = (byte) -25;
        // Nothing in this block transforms a value after it is stored. Whatever reads data later
        // sees exactly these literals at these indices as soon as class initialization completes.
        data[117] = (byte) 58; data[118] = (byte) -92; data[119] = (byte) -45;
        data[120] = (byte) -31; data[121] = (byte) 32; data[122] = (byte) 106;
        data[123] = (byte) -61; data[124] = (byte) -94; data[125] = (byte) -1;
        data[126] = (byte) -20; data[127] = (byte) 40; data[128] = (byte) -69;
        data[129] = (byte) 53; data[130] = (byte) -78; data[131] = (byte) 69;
        data[132] = (byte) -82; data[133] = (byte) -79; data[134] = (byte) 70;
        data[135] = (byte) -125; data[136] = (byte) 22; data[137] = (byte) -46;
        data[138] = (byte) 120; data[139] = (byte) 32; data[140] = (byte) -53;
        data[141] = (byte) -124; data[142] = (byte) 90; data[143] = (byte) 36;
        data[144] = (byte) 98; data[145] = (byte) 30; data[146] = (byte) 39;
        data[147] = (byte) 11; data[148] = (byte) -99; data[149] = (byte) 12;
        data[150] = (byte) 24; data[151] = (byte) 90; data[152] = (byte) -121;
        data[153] = (byte) -38; data[154] = (byte) 54; data[155] = (byte) 85;
        data[156] = (byte) -40; data[157] = (byte) 15; data[158] = (byte) 122;
        data[159] = (byte) -55; data[160] = (byte) 72; data[161] = (byte) 101;
        data[162] = (byte) -20; data[163] = (byte) 1; data[164] = (byte) -108;
        data[165] = (byte) 34; data[166] = (byte) 32; data[167] = (byte) 71;
        data[168] = (byte) 103; data[169] = (byte) 31; data[170] = (byte) 59;
        data[171] = (byte) 77; data[172] = (byte) -10; data[173] = (byte) 75;
        data[174] = (byte) -114; data[175] = (byte) 15; data[176] = (byte) -54;
        data[177] = (byte) -8; data[178] = (byte) 23; data[179] = (byte) -88;
        // Each literal is an int cast to byte. Values from −128 to 127 keep their value exactly.
        // For anything outside that range the cast silently keeps only the low eight bits, so
        // (byte) 200 stores −56 and (byte) 256 stores 0. An edited entry must stay within the byte
        // range to keep its written value, and the explicit cast means the compiler gives no
        // warning either way.
        data[180] = (byte) 2; data[181] = (byte) 79; data[182] = (byte) -103;
        data[183] = (byte) -57; data[184] = (byte) 24; data[185] = (byte) -12;
        data[186] = (byte) -15; data[187] = (byte) -36; data[188] = (byte) -80;
        data[189] = (byte) 23; data[190] = (byte) -8; data[191] = (byte) -18;
        data[192] = (byte) 94; data[193] = (byte) -81; data[194] = (byte) 112;
        data[195] = (byte) -22; data[196] = (byte) -125; data[197] = (byte) -87;
        data[198] = (byte) 16; data[199] = (byte) -11; data[200] = (byte) -85;
        data[201] = (byte) 79; data[202] = (byte) -120; data[203] = (byte) 23;
        data[204] = (byte) -110; data[205] = (byte) 58; data[206] = (byte) -118;
        data[207] = (byte) -81; data[208] = (byte) 88; data[209] = (byte) -109;
        data[210] = (byte) 47; data[211] = (byte) 34; data[212] = (byte) -127;
        data[213] = (byte) -57; data[214] = (byte) -85; data[215] = (byte) -18;
        data[216] = (byte) 18; data[217] = (byte) -77; data[218] = (byte) 82;
        data[219] = (byte) 107; data[220] = (byte) -113; data[221] = (byte) -76;
        data[222] = (byte) 51; data[223] = (byte) 111; data[224] = (byte) -20;
        data[225] = (byte) 68; data[226] = (byte) 3; data[227] = (byte) 106;
        data[228] = (byte) 118; data[229] = (byte) -81; data[230] = (byte) -19;
        data[231] = (byte) 105; data[232] = (byte) -60; data[233] = (byte) 84;
        data[234] = (byte) 102; data[235] = (byte) -106; data[236] = (byte) 100;
        // The static field keeps this table reachable for as long as the class stays loaded, so it
        // costs 1083 bytes plus an array header for the whole run. The two 100-slot image cache
        // arrays and the 20-slot decodedStrings array are held the same way.
        data[237] = (byte) 15; data[238] = (byte) 39; data[239] = (byte) 3;
        data[240] = (byte) -85; data[241] = (byte) -85; data[242] = (byte) 46;
        data[243] = (byte) -101; data[244] = (byte) 111; data[245] = (byte) -79;
        data[246] = (byte) 26; data[247] = (byte) -110; data[248] = (byte) 79;
        data[249] = (byte) -28; data[250] = (byte) 43; data[251] = (byte) 97;
        data[252] = (byte) -93; data[253] = (byte) -124; data[254] = (byte) -46;
        data[255] = (byte) 21; data[256] = (byte) -89; data[257] = (byte) 123;
        data[258] = (byte) -36; data[259] = (byte) -11; data[260] = (byte) -95;
        data[261] = (byte) 111; data[262] = (byte) -64; data[263] = (byte) 100;
        data[264] = (byte) 82; data[265] = (byte) -125; data[266] = (byte) 79;
        data[267] = (byte) -36; data[268] = (byte) -23; data[269] = (byte) 112;
        // data is private and static, so only code inside GameContext can read or change these
        // bytes, and every instance shares the one array. A slot changed at runtime is seen by all
        // instances and is never reset, because this block runs only once per class load.
        data[270] = (byte) 49; data[271] = (byte) 45; data[272] = (byte) -120;
        data[273] = (byte) 33; data[274] = (byte) 116; data[275] = (byte) -93;
        data[276] = (byte) -11; data[277] = (byte) -37; data[278] = (byte) -11;
        data[279] = (byte) -106; data[280] = (byte) 95; data[281] = (byte) -5;
        data[282] = (byte) -25; data[283] = (byte) -84; data[284] = (byte) -94;
        data[285] = (byte) 45; data[286] = (byte) -64; data[287] = (byte) -6;
        data[288] = (byte) 36; data[289] = (byte) 92; data[290] = (byte) 28;
        data[291] = (byte) 28; data[292] = (byte) 83; data[293] = (byte) 44;
        data[294] = (byte) 85; data[295] = (byte) -38; data[296] = (byte) -122;
        data[297] = (byte) -67; data[298] = (byte) -47; data[299] = (byte) 63;
        data[300] = (byte) -122; data[301] = (byte) 22; data[302] = (byte) 8;
        data[303] = (byte) -123; data[304] = (byte) 10; data[305] = (byte) 14;
        data[306] = (byte) -107; data[307] = (byte) -20; data[308] = (byte) 45;
        data[309] = (byte) 116; data[310] = (byte) 106; data[311] = (byte) -38;
        data[312] = (byte) 125; data[313] = (byte) -89; data[314] = (byte) -52;
        data[315] = (byte) 90; data[316] = (byte) -78; data[317] = (byte) -103;
        data[318] = (byte) 28; data[319] = (byte) 74; data[320] = (byte) 71;
        data[321] = (byte) -16; data[322] = (byte) -104; data[323] = (byte) -5;
        data[324] = (byte) 29; data[325] = (byte) 79; data[326] = (byte) -125;
        data[327] = (byte) 3; data[328] = (byte) 17; data[329] = (byte) -11;
        data[330] = (byte) -48; data[331] = (byte) -16; data[332] = (byte) -86;
        data[333] = (byte) -90; data[334] = (byte) -35; data[335] = (byte) 46;
        data[336] = (byte) 46; data[337] = (byte) 23; data[338] = (byte) 114;
        data[339] = (byte) 8; data[340] = (byte) 16; data[341] = (byte) 37;
        data[342] = (byte) -8; data[343] = (byte) -73; data[344] = (byte) -78;
        data[345] = (byte) -14; data[346] = (byte) -101; data[347] = (byte) -13;
        data[348] = (byte) 58; data[349] = (byte) 72; data[350] = (byte) -69;
        data[351] = (byte) -73; data[352] = (byte) 123; data[353] = (byte) 119;
        data[354] = (byte) -21; data[355] = (byte) 40; data[356] = (byte) 47;
        data[357] = (byte) -21; data[358] = (byte) -80; data[359] = (byte) -21;
        data[360] = (byte) -116; data[361] = (byte) 79; data[362] = (byte) 105;
        data[363] = (byte) 74; data[364] = (byte) 28; data[365] = (byte) -117;
        // Index 367 holds −128, the lowest value a byte can take, and later entries such as 425,
        // 569, 629 and 906 hold 127, the highest. The table therefore spans the whole signed byte
        // range. Code that widens these bytes to int gets values from −128 to 127 unless it masks
        // with 0xFF, which turns −128 into 128.
        data[366] = (byte) -115; data[367] = (byte) -128; data[368] = (byte) -16;
        data[369] = (byte) -82; data[370] = (byte) 12; data[371] = (byte) 89;
        data[372] = (byte) -45; data[373] = (byte) -102; data[374] = (byte) 107;
        data[375] = (byte) -6; data[376] = (byte) -100; data[377] = (byte) 30;
        data[378] = (byte) -78; data[379] = (byte) 24; data[380] = (byte) -57;
        data[381] = (byte) -84; data[382] = (byte) -29; data[383] = (byte) -30;
        data[384] = (byte) 39; data[385] = (byte) 20; data[386] = (byte) -81;
        data[387] = (byte) 70; data[388] = (byte) -69; data[389] = (byte) -45;
        data[390] = (byte) -53; data[391] = (byte) -69; data[392] = (byte) -87;
        data[393] = (byte) 16; data[394] = (byte) -79; data[395] = (byte) 42;
        data[396] = (byte) -93; data[397] = (byte) 47; data[398] = (byte) -75;
        data[399] = (byte) -102; data[400] = (byte) 44; data[401] = (byte) -36;
        data[402] = (byte) -84; data[403] = (byte) -36; data[404] = (byte) 42;
        data[405] = (byte) 28; data[406] = (byte) 54; data[407] = (byte) -20;
        data[408] = (byte) 51; data[409] = (byte) 36; data[410] = (byte) -4;
        data[411] = (byte) 101; data[412] = (byte) -89; data[413] = (byte) -100;
        data[414] = (byte) 125; data[415] = (byte) -52; data[416] = (byte) -127;
        data[417] = (byte) -125; data[418] = (byte) 122; data[419] = (byte) 40;
        data[420] = (byte) -66; data[421] = (byte) -19; data[422] = (byte) 77;
        data[423] = (byte) 12; data[424] = (byte) -13; data[425] = (byte) 127;
        data[426] = (byte) -68; data[427] = (byte) 9; data[428] = (byte) -52;
        data[429] = (byte) 44; data[430] = (byte) -128; data[431] = (byte) 125;
        data[432] = (byte) -44; data[433] = (byte) -78; data[434] = (byte) -114;
        data[435] = (byte) 10; data[436] = (byte) 113; data[437] = (byte) -23;
        data[438] = (byte) 82; data[439] = (byte) -66; data[440] = (byte) -92;
        data[441] = (byte) 43; data[442] = (byte) -50; data[443] = (byte) 34;
        data[444] = (byte) 92; data[445] = (byte) -75; data[446] = (byte) 86;
        data[447] = (byte) -120; data[448] = (byte) 2; data[449] = (byte) 4;
        data[450] = (byte) 101; data[451] = (byte) -30; data[452] = (byte) -16;
        data[453] = (byte) 95; data[454] = (byte) -95; data[455] = (byte) -72;
        data[456] = (byte) 21; data[457] = (byte) 45; data[458] = (byte) 5;
        data[459] = (byte) -80; data[460] = (byte) -5; data[461] = (byte) 66;
        data[462] = (byte) 4; data[463] = (byte) -91; data[464] = (byte) 125;
        data[465] = (byte) -88; data[466] = (byte) -87; data[467] = (byte) -69;
        data[468] = (byte) -13; data[469] = (byte) -101; data[470] = (byte) -119;
        data[471] = (byte) -80; data[472] = (byte) -108; data[473] = (byte) -47;
        data[474] = (byte) -24; data[475] = (byte) 13; data[476] = (byte) 84;
        data[477] = (byte) 17; data[478] = (byte) -60; data[479] = (byte) 92;
        data[480] = (byte) 67; data[481] = (byte) 56; data[482] = (byte) -116;
        data[483] = (byte) -55; data[484] = (byte) 36; data[485] = (byte) 110;
        data[486] = (byte) -22; data[487] = (byte) 101; data[488] = (byte) 1;
        data[489] = (byte) 110; data[490] = (byte) -90; data[491] = (byte) -16;
        data[492] = (byte) 92; data[493] = (byte) 35; data[494] = (byte) 106;
        data[495] = (byte) -65; data[496] = (byte) 100; data[497] = (byte) 5;
        data[498] = (byte) 104; data[499] = (byte) -50; data[500] = (byte) 61;
        data[501] = (byte) -80; data[502] = (byte) -127; data[503] = (byte) 64;
        data[504] = (byte) -76; data[505] = (byte) -12; data[506] = (byte) 30;
        data[507] = (byte) 22; data[508] = (byte) -21; data[509] = (byte) -55;
        data[510] = (byte) 3; data[511] = (byte) 123; data[512] = (byte) 80;
        data[513] = (byte) -65; data[514] = (byte) -31; data[515] = (byte) 110;
        data[516] = (byte) 55; data[517] = (byte) -2; data[518] = (byte) 121;
        data[519] = (byte) 118; data[520] = (byte) 32; data[521] = (byte) -115;
        data[522] = (byte) 79; data[523] = (byte) -126; data[524] = (byte) -96;
        data[525] = (byte) -86; data[526] = (byte) 55; data[527] = (byte) 86;
        data[528] = (byte) 24; data[529] = (byte) -70; data[530] = (byte) -45;
        data[531] = (byte) 117; data[532] = (byte) -103; data[533] = (byte) 118;
        data[534] = (byte) 113; data[535] = (byte) -6; data[536] = (byte) -93;
        data[537] = (byte) -42; data[538] = (byte) 85; data[539] = (byte) 20;
        // This block runs during class initialization, which the JVM performs once, on the first
        // active use of GameContext. That includes constructing it or reading a non-constant
        // static such as roleIndex. questGoldRewards is an array and not a compile-time constant, so
        // even reading it triggers this block and pays for all 1083 writes at that moment.
        data[540] = (byte) -41; data[541] = (byte) 55; data[542] = (byte) 33;
        data[543] = (byte) -72; data[544] = (byte) -14; data[545] = (byte) 46;
        data[546] = (byte) -49; data[547] = (byte) -75; data[548] = (byte) -16;
        data[549] = (byte) -19; data[550] = (byte) 55; data[551] = (byte) 61;
        data[552] = (byte) 34; data[553] = (byte) 1; data[554] = (byte) 100;
        data[555] = (byte) -96; data[556] = (byte) -126; data[557] = (byte) 86;
        data[558] = (byte) 82; data[559] = (byte) -13; data[560] = (byte) -126;
        data[561] = (byte) -28; data[562] = (byte) -53; data[563] = (byte) -97;
        data[564] = (byte) 47; data[565] = (byte) 101; data[566] = (byte) -37;
        data[567] = (byte) 24; data[568] = (byte) 56; data[569] = (byte) 127;
        data[570] = (byte) 16; data[571] = (byte) -128; data[572] = (byte) -115;
        data[573] = (byte) -70; data[574] = (byte) 76; data[575] = (byte) 99;
        data[576] = (byte) 99; data[577] = (byte) 1; data[578] = (byte) 98;
        data[579] = (byte) -47; data[580] = (byte) -71; data[581] = (byte) 116;
        data[582] = (byte) -109; data[583] = (byte) 72; data[584] = (byte) -81;
        data[585] = (byte) -107; data[586] = (byte) -8; data[587] = (byte) -73;
        data[588] = (byte) 6; data[589] = (byte) -88; data[590] = (byte) -45;
        data[591] = (byte) 65; data[592] = (byte) 27; data[593] = (byte) 106;
        data[594] = (byte) -117; data[595] = (byte) 72; data[596] = (byte) 100;
        data[597] = (byte) -83; data[598] = (byte) -58; data[599] = (byte) 5;
        data[600] = (byte) -15; data[601] = (byte) -110; data[602] = (byte) -35;
        data[603] = (byte) 75; data[604] = (byte) -21; data[605] = (byte) 51;
        data[606] = (byte) 114; data[607] = (byte) -73; data[608] = (byte) -74;
        data[609] = (byte) -10; data[610] = (byte) -128; data[611] = (byte) -114;
        data[612] = (byte) 117; data[613] = (byte) 36; data[614] = (byte) -77;
        data[615] = (byte) -43; data[616] = (byte) 40; data[617] = (byte) -38;
        data[618] = (byte) -11; data[619] = (byte) 119; data[620] = (byte) -27;
        data[621] = (byte) -60; data[622] = (byte) -14; data[623] = (byte) 25;
        data[624] = (byte) 23; data[625] = (byte) -27; data[626] = (byte) -6;
        data[627] = (byte) -89; data[628] = (byte) -27; data[629] = (byte) 127;
        data[630] = (byte) -95; data[631] = (byte) 46; data[632] = (byte) -7;
        data[633] = (byte) -109; data[634] = (byte) 3; data[635] = (byte) 42;
        data[636] = (byte) -76; data[637] = (byte) -82; data[638] = (byte) -24;
        data[639] = (byte) 73; data[640] = (byte) 108; data[641] = (byte) 4;
        data[642] = (byte) -51; data[643] = (byte) 49; data[644] = (byte) 83;
        data[645] = (byte) -10; data[646] = (byte) 108; data[647] = (byte) -95;
        data[648] = (byte) 6; data[649] = (byte) 48; data[650] = (byte) -123;
        data[651] = (byte) 112; data[652] = (byte) -106; data[653] = (byte) -7;
        data[654] = (byte) -87; data[655] = (byte) 69; data[656] = (byte) 4;
        data[657] = (byte) -36; data[658] = (byte) -80; data[659] = (byte) -108;
        // If any statement here threw, for instance an index of 1083 or more raising
        // ArrayIndexOutOfBoundsException, class initialization would end with
        // ExceptionInInitializerError. Every later attempt to use GameContext in that run would
        // then fail with NoClassDefFoundError, and the block would not be retried.
        data[660] = (byte) 33; data[661] = (byte) -7; data[662] = (byte) 18;
        data[663] = (byte) 109; data[664] = (byte) 37; data[665] = (byte) 26;
        data[666] = (byte) 1; data[667] = (byte) 32; data[668] = (byte) -74;
        data[669] = (byte) 119; data[670] = (byte) -32; data[671] = (byte) 117;
        data[672] = (byte) -78; data[673] = (byte) 99; data[674] = (byte) 122;
        data[675] = (byte) 96; data[676] = (byte) -119; data[677] = (byte) -110;
        data[678] = (byte) 69; data[679] = (byte) -58; data[680] = (byte) 78;
        data[681] = (byte) 73; data[682] = (byte) -126; data[683] = (byte) -114;
        data[684] = (byte) 19; data[685] = (byte) 4; data[686] = (byte) -107;
        data[687] = (byte) 33; data[688] = (byte) 95; data[689] = (byte) 54;
        data[690] = (byte) 38; data[691] = (byte) -109; data[692] = (byte) 122;
        data[693] = (byte) -57; data[694] = (byte) -73; data[695] = (byte) 53;
        data[696] = (byte) 25; data[697] = (byte) 58; data[698] = (byte) 108;
        data[699] = (byte) 99; data[700] = (byte) 42; data[701] = (byte) -12;
        data[702] = (byte) -94; data[703] = (byte) -67; data[704] = (byte) 88;
        data[705] = (byte) -13; data[706] = (byte) 49; data[707] = (byte) -78;
        data[708] = (byte) -40; data[709] = (byte) 18; data[710] = (byte) 102;
        data[711] = (byte) -65; data[712] = (byte) -47; data[713] = (byte) 4;
        data[714] = (byte) -51; data[715] = (byte) 1; data[716] = (byte) -20;
        data[717] = (byte) 34; data[718] = (byte) -42; data[719] = (byte) 78;
        data[720] = (byte) 14; data[721] = (byte) -36; data[722] = (byte) 62;
        data[723] = (byte) 98; data[724] = (byte) 78; data[725] = (byte) 66;
        data[726] = (byte) -68; data[727] = (byte) 61; data[728] = (byte) 113;
        data[729] = (byte) -108; data[730] = (byte) -90; data[731] = (byte) 114;
        data[732] = (byte) -40; data[733] = (byte) 4; data[734] = (byte) 29;
        data[735] = (byte) -22; data[736] = (byte) 90; data[737] = (byte) 122;
        data[738] = (byte) 92; data[739] = (byte) 122; data[740] = (byte) 66;
        data[741] = (byte) -83; data[742] = (byte) 115; data[743] = (byte) -116;
        data[744] = (byte) -8; data[745] = (byte) 123; data[746] = (byte) -127;
        data[747] = (byte) -67; data[748] = (byte) -125; data[749] = (byte) 88;
        data[750] = (byte) 59; data[751] = (byte) -76; data[752] = (byte) -114;
        data[753] = (byte) 69; data[754] = (byte) 84; data[755] = (byte) -94;
        data[756] = (byte) 123; data[757] = (byte) -63; data[758] = (byte) 9;
        data[759] = (byte) 48; data[760] = (byte) -128; data[761] = (byte) 41;
        data[762] = (byte) 12; data[763] = (byte) 45; data[764] = (byte) -46;
        data[765] = (byte) 58; data[766] = (byte) 38; data[767] = (byte) -2;
        data[768] = (byte) -63; data[769] = (byte) -114; data[770] = (byte) 70;
        data[771] = (byte) -47; data[772] = (byte) -123; data[773] = (byte) 106;
        data[774] = (byte) 121; data[775] = (byte) -36; data[776] = (byte) -110;
        data[777] = (byte) 85; data[778] = (byte) -65; data[779] = (byte) -34;
        // The JVM runs class initialization under its own lock. A second thread that touches
        // GameContext while this block is running waits until the block completes and then sees
        // every byte written here. That guarantee covers only these initial writes, not later
        // changes that other code makes to the shared array.
        data[780] = (byte) -79; data[781] = (byte) -87; data[782] = (byte) -21;
        data[783] = (byte) 8; data[784] = (byte) -4; data[785] = (byte) -59;
        data[786] = (byte) -44; data[787] = (byte) 79; data[788] = (byte) -55;
        data[789] = (byte) 95; data[790] = (byte) 72; data[791] = (byte) -124;
        data[792] = (byte) 50; data[793] = (byte) 10; data[794] = (byte) -22;
        data[795] = (byte) -74; data[796] = (byte) 98; data[797] = (byte) 35;
        data[798] = (byte) -39; data[799] = (byte) -7; data[800] = (byte) -15;
        data[801] = (byte) 64; data[802] = (byte) 105; data[803] = (byte) 96;
        data[804] = (byte) 12; data[805] = (byte) -96; data[806] = (byte) -105;
        data[807] = (byte) -118; data[808] = (byte) 57; data[809] = (byte) -124;
        data[810] = (byte) 121; data[811] = (byte) -43; data[812] = (byte) 70;
        data[813] = (byte) -95; data[814] = (byte) 65; data[815] = (byte) 109;
        data[816] = (byte) -79; data[817] = (byte) -126; data[818] = (byte) -53;
        data[819] = (byte) -47; data[820] = (byte) 74; data[821] = (byte) 118;
        data[822] = (byte) 116; data[823] = (byte) -70; data[824] = (byte) -100;
        data[825] = (byte) 79; data[826] = (byte) -91; data[827] = (byte) -99;
        data[828] = (byte) -106; data[829] = (byte) -33; data[830] = (byte) -53;
        data[831] = (byte) -27; data[832] = (byte) -61; data[833] = (byte) 12;
        data[834] = (byte) -8; data[835] = (byte) 61; data[836] = (byte) 17;
        data[837] = (byte) -23; data[838] = (byte) -16; data[839] = (byte) 20;
        data[840] = (byte) -90; data[841] = (byte) 82; data[842] = (byte) 110;
        data[843] = (byte) -5; data[844] = (byte) -107; data[845] = (byte) 22;
        data[846] = (byte) -88; data[847] = (byte) 76; data[848] = (byte) 79;
        data[849] = (byte) 42; data[850] = (byte) -88; data[851] = (byte) 66;
        data[852] = (byte) 69; data[853] = (byte) -76; data[854] = (byte) -78;
        data[855] = (byte) -125; data[856] = (byte) 74; data[857] = (byte) 68;
        data[858] = (byte) -74; data[859] = (byte) 49; data[860] = (byte) -117;
        data[861] = (byte) -105; data[862] = (byte) -95; data[863] = (byte) 84;
        data[864] = (byte) 114; data[865] = (byte) 78; data[866] = (byte) 63;
        data[867] = (byte) -18; data[868] = (byte) -28; data[869] = (byte) 20;
        data[870] = (byte) -115; data[871] = (byte) 90; data[872] = (byte) 10;
        data[873] = (byte) 98; data[874] = (byte) -15; data[875] = (byte) -22;
        data[876] = (byte) -32; data[877] = (byte) -66; data[878] = (byte) -19;
        data[879] = (byte) -92; data[880] = (byte) 126; data[881] = (byte) -110;
        data[882] = (byte) 37; data[883] = (byte) -76; data[884] = (byte) 108;
        data[885] = (byte) 53; data[886] = (byte) 56; data[887] = (byte) -38;
        data[888] = (byte) -107; data[889] = (byte) -111; data[890] = (byte) -114;
        data[891] = (byte) -12; data[892] = (byte) 1; data[893] = (byte) 107;
        data[894] = (byte) -62; data[895] = (byte) 89; data[896] = (byte) 24;
        data[897] = (byte) -12; data[898] = (byte) -50; data[899] = (byte) 27;
        // The whole static block, all of these assignments included, compiles into a single class
        // initializer method. The JVM limits any one method to 65535 bytes of bytecode, and each
        // assignment here uses several bytes of that budget. The table therefore cannot keep
        // growing as inline statements without reaching that limit.
        data[900] = (byte) 90; data[901] = (byte) 53; data[902] = (byte) -93;
        data[903] = (byte) -57; data[904] = (byte) -19; data[905] = (byte) -109;
        data[906] = (byte) 127; data[907] = (byte) 17; data[908] = (byte) -126;
        data[909] = (byte) -79; data[910] = (byte) -80; data[911] = (byte) 57;
        data[912] = (byte) -44; data[913] = (byte) -89; data[914] = (byte) -82;
        data[915] = (byte) 109; data[916] = (byte) 2; data[917] = (byte) -3;
        data[918] = (byte) -49; data[919] = (byte) -82; data[920] = (byte) -10;
        data[921] = (byte) 86; data[922] = (byte) 53; data[923] = (byte) 109;
        data[924] = (byte) -84; data[925] = (byte) 21; data[926] = (byte) -25;
        data[927] = (byte) 92; data[928] = (byte) -11; data[929] = (byte) 1;
        data[930] = (byte) -18; data[931] = (byte) -61; data[932] = (byte) 60;
        data[933] = (byte) 52; data[934] = (byte) -79; data[935] = (byte) -119;
        data[936] = (byte) -47; data[937] = (byte) -106; data[938] = (byte) -14;
        data[939] = (byte) 14; data[940] = (byte) 84; data[941] = (byte) -23;
        data[942] = (byte) -89; data[943] = (byte) -60; data[944] = (byte) -39;
        data[945] = (byte) 22; data[946] = (byte) -126; data[947] = (byte) -66;
        data[948] = (byte) -90; data[949] = (byte) 52; data[950] = (byte) -93;
        data[951] = (byte) -67; data[952] = (byte) 112; data[953] = (byte) -26;
        data[954] = (byte) -66; data[955] = (byte) 85; data[956] = (byte) -31;
        data[957] = (byte) -87; data[958] = (byte) -70; data[959] = (byte) -17;
        data[960] = (byte) -120; data[961] = (byte) -57; data[962] = (byte) -126;
        data[963] = (byte) 91; data[964] = (byte) -54; data[965] = (byte) -122;
        data[966] = (byte) -125; data[967] = (byte) 64; data[968] = (byte) -21;
        data[969] = (byte) -53; data[970] = (byte) 88; data[971] = (byte) 78;
        data[972] = (byte) -122; data[973] = (byte) 60; data[974] = (byte) -48;
        data[975] = (byte) 70; data[976] = (byte) 17; data[977] = (byte) -109;
        data[978] = (byte) -5; data[979] = (byte) 66; data[980] = (byte) -123;
        data[981] = (byte) 54; data[982] = (byte) 94; data[983] = (byte) 98;
        data[984] = (byte) -94; data[985] = (byte) 75; data[986] = (byte) 3;
        data[987] = (byte) 19; data[988] = (byte) 101; data[989] = (byte) 46;
        data[990] = (byte) 78; data[991] = (byte) -32; data[992] = (byte) 109;
        data[993] = (byte) -16; data[994] = (byte) -109; data[995] = (byte) -108;
        data[996] = (byte) 38; data[997] = (byte) -74; data[998] = (byte) 7;
        data[999] = (byte) -117; data[1000] = (byte) -25; data[1001] = (byte) -19;
        data[1002] = (byte) -112; data[1003] = (byte) -20; data[1004] = (byte) -3;
        data[1005] = (byte) 57; data[1006] = (byte) 78; data[1007] = (byte) -45;
        data[1008] = (byte) 87; data[1009] = (byte) 85; data[1010] = (byte) 62;
        data[1011] = (byte) -65; data[1012] = (byte) -116; data[1013] = (byte) -85;
        data[1014] = (byte) -5; data[1015] = (byte) 31; data[1016] = (byte) 100;
        data[1017] = (byte) 40; data[1018] = (byte) -54; data[1019] = (byte) -128;
        // Changing the table's length means changing three things together: the size in the data
        // declaration, the size of buf above, and these rows, whose last index must be the new
        // length minus one. If the rows stop short, the trailing slots stay zero. If they run past
        // the new length, the first write out of bounds aborts class initialization.
        data[1020] = (byte) 73; data[1021] = (byte) -65; data[1022] = (byte) -128;
        data[1023] = (byte) -27; data[1024] = (byte) 7; data[1025] = (byte) -65;
        data[1026] = (byte) -109; data[1027] = (byte) 39; data[1028] = (byte) 48;
        data[1029] = (byte) 38; data[1030] = (byte) 11; data[1031] = (byte) -19;
        data[1032] = (byte) 48; data[1033] = (byte) -6; data[1034] = (byte) 34;
        data[1035] = (byte) 18; data[1036] = (byte) 30; data[1037] = (byte) -47;
        data[1038] = (byte) 21; data[1039] = (byte) -21; data[1040] = (byte) -120;
        data[1041] = (byte) 90; data[1042] = (byte) 87; data[1043] = (byte) -58;
        data[1044] = (byte) 126; data[1045] = (byte) -94; data[1046] = (byte) -45;
        data[1047] = (byte) 100; data[1048] = (byte) -11; data[1049] = (byte) 95;
        data[1050] = (byte) 97; data[1051] = (byte) -16; data[1052] = (byte) 115;
        data[1053] = (byte) -56; data[1054] = (byte) -45; data[1055] = (byte) -32;
        data[1056] = (byte) -50; data[1057] = (byte) -5; data[1058] = (byte) -90;
        data[1059] = (byte) 79; data[1060] = (byte) 59; data[1061] = (byte) -22;
        data[1062] = (byte) 24; data[1063] = (byte) 54; data[1064] = (byte) 4;
        data[1065] = (byte) 56; data[1066] = (byte) 126; data[1067] = (byte) -73;
        // Index 1070 is the last explicit zero in the table, after 61 and 91. In the finished
        // array these slots are indistinguishable from an index that was never written, so nothing
        // reading data can tell an explicit zero from a skipped slot.
        data[1068] = (byte) 104; data[1069] = (byte) 122; data[1070] = (byte) 0;
        data[1071] = (byte) 34; data[1072] = (byte) 80; data[1073] = (byte) 85;
        data[1074] = (byte) -78; data[1075] = (byte) -49; data[1076] = (byte) -70;
        data[1077] = (byte) 79; data[1078] = (byte) 37; data[1079] = (byte) -114;
        // This final row covers 1080 to 1082, which are length − 3 through length − 1 for the
        // 1083-slot array, so the listing ends exactly on the last valid index. The row before it
        // ends at 1079, so there is no gap in the sequence at this boundary.
        data[1080] = (byte) 99; data[1081] = (byte) -61; data[1082] = (byte) -14;
    }

    /*
     * Holds the game's screen and state on one MIDP Canvas that is also the Runnable for its own game
     * thread. The constructor gives every field a default and switches to full-screen mode. It
     * measures a small system font into static metrics shared by all instances, prepares music, loads
     * three UI images and enters scene 0, and only then starts the thread. initGame later rebuilds
     * battle state: it resets flags and counters, empties the actor, sprite and effect tables and
     * rebuilds the owned-entry list from skillGrid. It then reloads released images, creates four
     * characters in actors, reads counts from the static PlayerCharacter.inventoryItem and enters scene
     * 11, calling advanceFrame between phases.
     */

    /**
     * Drops the images that initGame reloads on every call. cardImages[1], hudImages[3], curtainImage
     * and arrowImage2 are left alone, so once loaded they survive later calls. It needs
     * cardImages and hudImages to be allocated already, which the constructor does before
     * initGame can run.
     */
    private void releaseImages() {
        battleBackground = null;
        cardImages[0] = null;
        hudImages[0] = null;
        hudImages[1] = null;
        hudImages[2] = null;
        cardArrowImage = null;
    }

    public GameContext(iApp app) {
        hintFlags = new byte[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
        flags = new boolean[]{false, false, false, false, false, false};
        questStages = new int[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
        healerPhases = new int[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
        questIndices = new int[]{-1, -1, -1, -1, -1, -1, -1, -1, -1, -1};
        helpPageImage = null;
        curtainImage = null;
        battleBackground = null;
        cardImages = new Image[2];
        hudImages = new Image[4];
        cardArrowImage = null;
        backgroundImage = null;
        menuIconsImage = null;
        addIcon = null;
        portraitImage = null;
        menuCursorImage = null;
        mapImage = null;
        arrowImage2 = null;
        fingerImage = null;
        roomImage = null;
        talkSpotImages = null;
        grid = new int[9][5];
        emptySlot = 0;
        hasSave2 = false;
        lineHeight = 25;
        paused = false;
        scriptId = 0;
        scriptStep = 0;
        chapterIndex = 0;
        talkTargetId = 0;
        posX = 0;
        visible = false;
        menuCursor = 0;
        slideStep = 0;
        slideSpeed = 10;
        attributeCursor = 0;
        savedPlayerPos = new int[]{0, 0, 0, 0, 0, 0};
        optionCursor = 0;
        skillPage = 0;
        skillCursor = 0;
        equipCursor = 0;
        listCursor = 0;
        categoryIndex = 0;
        questCursor = 0;
        bonus = 0;
        choiceCursor = 0;
        systemMenuLabels = new String[]{"\u8fd4\u56de\u6e38\u620f", "\u58f0\u97f3\u5f00\u542f", "\u4fdd\u5b58\u6e38\u620f",
                "\u6e38\u620f\u5e2e\u52a9", "\u9000\u51fa\u6e38\u620f"};
        lastDirection = 0;
        areaStartX = new int[]{32, 22, 3, 16, 27, 27, 15, 3, 22, 11, 1};
        areaStartY = new int[]{19, 12, 12, 18, 11, 11, 17, 12, 12, 17, 1};
        difficulty = 1;
        hasSave = false;
        helpShown = false;
        tipIndex = 0;
        tipCount = 0;
        helpLines = null;
        aboutLines = null;
        autoAdvance = false;
        equipSlot = 0;
        startTileX = 0;
        startTileY = 0;
        chapterIndex2 = 0;
        menuCursor2 = 0;
        dialogueLines = null;
        scriptTimer = 0;
        confirmOpen = false;
        soundOn = false;
        // Both sizes come from lineHeight, which is assigned earlier in this body: 25 * 5 + 28 =
        // 153. Moving these lines above that assignment would make them use the field's default of
        // 0 and give 28.
        dialogWidth = lineHeight * 5 + 28;
        dialogHeight = lineHeight * 5 + 28;
        menuOffsetX = 0;
        moving = false;
        confirmed = false;
        messageLines = null;
        currentText = null;
        messageTimer = 0;
        currentArea = -1;
        exitPrompt = false;
        titleMenuCode = 0;
        titleCursor = 0;
        titleMenuCodes = new int[]{0, 1, 2, 3, 4, 6};
        titleCursorShown = false;
        loadProgress = 0;
        targetIndex = 0;
        textBoxLines = null;
        textBoxTitle = null;
        mapHeader = new int[9];
        mapData = null;
        rawData = null;
        mapReadPos = 0;
        mapWidth = 0;
        mapHeight = 0;
        tileWidth = 0;
        tileHeight = 0;
        buttonImages = null;
        boxImages = null;
        effectSheets = null;
        levelImage = null;
        arrowImages = null;
        talkImages = null;
        iconImage = null;
        charImage = null;
        effectImages2 = null;
        leftButton = null;
        rightButton = null;
        yesButton = null;
        noButton = null;
        systemButton = null;
        dialogIndex = 0;
        blinkTick = 0;
        scene = -1;
        gameState = -1;
        cameraY2 = -1;
        this.app = null;
        gameThread = null;
        choiceIndex = 0;
        actionTick = 0;
        heroY = 0;
        heroState = 0;
        heroFrame = 0;
        player = null;
        enemy = null;
        heroEffect = null;
        enemyEffect = null;
        // Fixed capacities: 100 actors, sprites and effects and 18 tasks. initGame nulls every
        // slot of the first three tables but never resizes them.
        actors = new PlayerCharacter[100];
        sprites = new Loadout[100];
        effects = new SpriteAnimation[100];
        tasks = new EmptyStub[18];
        hpPotionCount = 0;
        staminaPotionCount = 0;
        musicRestarted = false;
        battleTimer = 0;
        attackTimer = 0;
        hitTimer = 0;
        shakeTimer = 0;
        comboCount = 0;
        damageValue = 0;
        scoreTimer = 0;
        rewardTimer = 0;
        effectTimer = 0;
        effectFrame = 0;
        battleOver = false;
        roundCount = 0;
        itemCursor = 0;
        // Lists ids 1 to 18 except 5, 6 and 13. These are exactly the 1-based ids initGame can
        // collect, since it skips skillGrid rows 4, 5 and 12.
        shopItemIds = new int[]{1, 2, 3, 4, 7, 8, 9, 10, 11, 12, 14, 15, 16, 17, 18};
        shopCursor = 0;
        selectedCard = 0;
        cardFrames = new int[]{11, 6, 13, 7, 8, 19, 1, 15, 12, 10, 16, 4, 3, 14, 0, 5, 17, 2};
        cardSkillIds = new int[]{1, 2, 3, 4, 0, 0, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16};
        cardOrder = new int[15];
        cardCount = 0;
        scrollOffset = 0;
        battleStarted = false;
        winCount = 0;
        battleWon = false;
        battleLost = false;
        introPeak = false;
        pauseShown = false;
        actionTable = new int[][]{{15, 0}, {20, 1}, {20, 2}, {20, 3}, {25, 6}, {25, 7}, {25, 8}, {20, 9}, {20, 10}, {25, 11},
                {0, 0}, {0, 13}, {15, 14}, {0, 15}, {40, 16}, {60, 17}};
        cardWidth = 22;
        cardHeight = 21;
        scrollDirection = 0;
        cardRowX = 131;
        cardRowY = 269;
        playerGaugeFlash = 0;
        enemyGaugeFlash = 0;
        rewardRoll = 0;
        expGain = 0;
        goldGain = 0;
        leveledUp = false;
        pendingSpawns = 0;
        curtainOffset = 0;
        curtainY = 50;
        floatTick = 0;
        atRightTalkSpot = false;
        atLeftTalkSpot = false;
        exitPromptShown = false;
        dialogVisible = false;
        cutsceneIndex = 0;
        skillGrid = new int[][]{{60, 40, 1, 0, 0}, {140, 40, 2, 0, 0}, {60, 80, 3, 5, 0}, {140, 80, 4, 5, 0},
                {40, 120, 5, 10, 0}, {80, 120, 6, 10, 0}, {120, 120, 7, 10, 0}, {160, 120, 8, 10, 0},
                {140, 160, 9, 15, 0}, {100, 40, 10, 0, 0}, {60, 80, 11, 5, 0}, {140, 80, 12, 5, 0},
                {60, 120, 13, 10, 0}, {100, 120, 14, 10, 0}, {140, 120, 15, 10, 0}, {60, 160, 16, 15, 0},
                {100, 160, 17, 15, 0}, {140, 160, 18, 15, 0}};
        equipLabels = new String[]{"\u88c5\u5907", "\u5378\u4e0b", "\u8fd4\u56de"};
        popupCursor = 0;
        listCounts = new int[6];
        shopRowCounts = new int[]{15, 10, 8, 12, 2};
        dialogItems = new String[]{"\u4f7f\u7528", "\u8fd4\u56de"};
        buyLabels = new String[]{"\u8d2d\u4e70", "\u51fa\u552e"};
        sellLabels = new String[]{"\u51fa\u552e", "\u8fd4\u56de"};
        buyMessages = new String[]{"\u8d2d\u4e70", "\u8fd4\u56de"};
        confirmed2 = false;
        restLabels = new String[]{"\u4f11\u606f", "\u79bb\u5f00"};
        splashTick = 0;
        rightTalkDone = false;
        leftTalkDone = false;
        closing = false;
        menuReady = false;
        saveDone = false;
        skillInfoShown = false;
        equipPopupOpen = false;
        fromEquipMenu = false;
        popupOpen = false;
        canUseItem = false;
        defeat = false;
        dead = false;
        deathCount = 0;
        itemFound = false;
        canBuy = false;
        savedState = new int[2];
        pageSize = 5;
        inputLocked = false;
        scrolling = false;
        bonusTimer = 0;
        helpPage = 0;
        cameraX = 0;
        cameraY = 0;
        tilesetImage = null;
        mapBuffer = null;
        stripImage = null;
        tileSize = 16;
        mapRedrawPending = false;
        selectedRole = -1;
        lastTileX2 = 0;
        lastTileY2 = 0;
        checkTick = 0;
        lootCount = 0;
        lootTick = 0;
        fadeTick = 0;
        tipTimer = 0;
        hudX = 0;
        hudY = 0;
        cameraShake = 0;
        cameraSpeed = 0;
        spawnX = 0;
        spawnY = 0;
        bufferSize = 240;
        screenHeight = 120;
        mapWidth2 = 320;
        musicLoaded = false;
        mediaPlayer = null;
        dataStream = null;
        hasSaveRecord = false;
        setFullScreenMode(true);
        this.app = app;

        // The font and its metrics are static, so all instances share them and each construction
        // overwrites them. charWidth is the width of one fixed character, and fontHeight is the
        // font's line height.
        font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        charWidth = font.charWidth('\u9676');
        fontHeight = font.getHeight();

        choiceIndex = 2;
        prepareMusic();
        yesButton = RenderUtil.loadImage("/ui/yes.png");
        noButton = RenderUtil.loadImage("/ui/no.png");
        systemButton = RenderUtil.loadImage("/ui/system.png");
        // The scene is entered before the thread exists, so the first pass of the loop already
        // sees scene 0 set up.
        enterScene(0);
        // The thread is started last so that run() on the new thread sees every field assigned
        // above. Thread.start makes all earlier writes by this thread visible to the started
        // thread.
        gameThread = new Thread(this);
        gameThread.start();
    }

    /**
     * The order of steps matters. Tables are emptied before characters are created.
     * unpackState runs before the enemy copies player.level. The sprite table is cleared
     * only after every character has received its Loadout.
     */
    private void initGame() {
        advanceFrame();
        flags[5] = false;
        battleWon = false;
        battleLost = false;
        leveledUp = false;
        // Resetting the counter makes the four characters created below land in actors slots 0 to
        // 3: enemy 0, player 1, heroEffect 2 and enemyEffect 3.
        entityCount = 0;
        scrollOffset = 0;
        releaseImages();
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
        cardCount = 0;
        for (int i = 0; i < cardOrder.length; i++) {
            cardOrder[i] = 0;
        }
        // Collect owned entries (1-based ids), skipping slots 4, 5 and 12
        for (int i = 0; i < skillGrid.length; i++) {
            if (skillGrid[i][4] > 0 && i != 4 && i != 5 && i != 12) {
                cardOrder[cardCount] = i + 1;
                cardCount++;
            }
        }
        // Only the first collected id reaches canUseSkill. With the constructor's table every
        // fifth column is 0, so nothing is collected until other code raises one. Example: if only
        // row 6 has a positive fifth column, cardOrder[0] becomes 7, cardCount becomes 1
        // and canUseSkill(7) runs.
        if (cardCount > 0) {
            canUseSkill(cardOrder[0]);
        }
        // Music is restarted only when soundOn is set, and musicRestarted is raised between the
        // stop and the start.
        if (soundOn) {
            stopMusic();
            musicRestarted = true;
            playAltMusic();
        }
        advanceFrame();
        // Each image is loaded only when its slot is null, so images kept from an earlier call are
        // reused. The ones releaseImages cleared load again, and battleBackground gets a freshly chosen
        // random number in its path on every call.
        if (curtainImage == null) {
            curtainImage = RenderUtil.loadImage("/other/go.png");
        }
        if (battleBackground == null) {
            battleBackground = RenderUtil.loadImage("/map/back" + RenderUtil.randomInt(0, 2) + ".png");
        }
        if (cardImages[0] == null) {
            cardImages[0] = RenderUtil.loadImage("/other/skill0.png");
        }
        if (cardImages[1] == null) {
            cardImages[1] = RenderUtil.loadImage("/other/skill1.png");
        }
        if (hudImages[0] == null) {
            hudImages[0] = RenderUtil.loadImage("/other/hp0.png");
        }
        if (hudImages[1] == null) {
            hudImages[1] = RenderUtil.loadImage("/other/hp1.png");
        }
        if (hudImages[2] == null) {
            hudImages[2] = RenderUtil.loadImage("/other/hp2.png");
        }
        if (cardArrowImage == null) {
            cardArrowImage = RenderUtil.loadImage("/other/lr.png");
        }
        if (arrowImage2 == null) {
            arrowImage2 = RenderUtil.loadImage("/ui/bn.png");
        }
        // The array is allocated anew here, so all three slots are null and all three images load
        // on every call. Slot 2 reads the same path as arrowImage2.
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
        // The random value picks the boss files: 2 gives "/spr/boss3.sprite" and "/spr/boss3.png".
        // roleIndex picks the player files the same way, so roleIndex 0 gives
        // "/spr/rolefire1.sprite".
        bossIndex = RenderUtil.randomInt(0, 6);
        sprites[10] = new Loadout("/spr/rolefire" + (roleIndex + 1) + ".sprite",
                "/spr/rolefire" + (roleIndex + 1) + ".png");
        sprites[11] = new Loadout("/spr/boss" + (bossIndex + 1) + ".sprite",
                "/spr/boss" + (bossIndex + 1) + ".png");
        sprites[12] = new Loadout("/spr/fire.sprite", "/spr/fire.png");
        // Slots 12 and 13 hold the same Loadout object, so heroEffect and enemyEffect are built from one
        // shared instance.
        sprites[13] = sprites[12];
        cameraX = 0;
        cameraY = 0;
        // unpackState must run between creating the player and creating the enemy, because the
        // enemy is constructed from player.level.
        player = new PlayerCharacter(0, sprites[10]);
        unpackState();
        enemy = new PlayerCharacter(1, sprites[11], player.level);
        actors[entityCount++] = enemy;
        // Each position is written to both the live and the base fields. Enemy and player share
        // the baseline y 246, with the enemy at x 208 and the player at x 32.
        enemy.posX = enemy.spawnX = 208;
        enemy.posY = enemy.spawnY = 246;
        enemy.setAnimation(0);
        actors[entityCount++] = player;
        player.posX = player.spawnX = 32;
        player.posY = player.spawnY = 246;
        player.setAnimation(0);
        heroEffect = new PlayerCharacter(20, sprites[12]);
        actors[entityCount++] = heroEffect;
        // The two helpers sit 16 pixels in front of their side: the heroEffect at 32 + 16 = 48 and the
        // enemyEffect at 208 - 16 = 192, both at y 246.
        heroEffect.posX = heroEffect.spawnX = player.posX + 16;
        heroEffect.posY = heroEffect.spawnY = player.posY;
        heroEffect.setAnimation(0);
        enemyEffect = new PlayerCharacter(21, sprites[13]);
        actors[entityCount++] = enemyEffect;
        enemyEffect.posX = enemyEffect.spawnX = enemy.posX - 16;
        enemyEffect.posY = enemyEffect.spawnY = enemy.posY;
        enemyEffect.setAnimation(0);
        advanceFrame();
        // Only rows whose second column is positive count. A first column of 1 sets hpPotionCount and
        // a first column of 2 sets staminaPotionCount, each to that second column. A later matching row
        // overwrites an earlier one, so the last match wins.
        for (int i = 0; i < PlayerCharacter.inventoryItem.length; i++) {
            if (PlayerCharacter.inventoryItem[i][0] == 1 && PlayerCharacter.inventoryItem[i][1] > 0) {
                hpPotionCount = PlayerCharacter.inventoryItem[i][1];
            }
            if (PlayerCharacter.inventoryItem[i][0] == 2 && PlayerCharacter.inventoryItem[i][1] > 0) {
                staminaPotionCount = PlayerCharacter.inventoryItem[i][1];
            }
        }
        advanceFrame();
        // Clearing the table only removes the table's own references. The Loadout objects already
        // passed to the four PlayerCharacter constructors are not changed by it.
        for (int i = 0; i < sprites.length; i++) {
            sprites[i] = null;
        }
        advanceFrame();
        advanceFrame();
        // The battle progress fields are reset just before scene 11 is entered, so that scene
        // always starts at phase and step 0, with no battle started or over and the intro flag
        // lowered.
        scrollDirection = 0;
        selectedCard = 0;
        scrollOffset = 0;
        battleOver = false;
        battleStarted = false;
        introPeak = false;
        advanceFrame();
        advanceFrame();
        enterScene(11);
    }

    /*
     * Resolves a turn-based duel between the player and an enemy on a Canvas. chooseEnemyAction
     * picks an enemy action code from battleDifficulty and frameCounter, performEnemyAction applies
     * that code to the player, and performHeroAction applies a hero action code to the enemy.
     * advanceHeroTurn is called per tick with the acting Actor: it fills that actor's gauge and steps
     * the attack animation selected by heroAction, then calls performHeroAction once the animation
     * finishes. Both resolvers write the shared damage field, record displayed amounts in
     * playerHpChange, playerStaminaGain, enemyStaminaGain and enemyHpChange, and reset heroAction to
     * 0. They set battleLost or battleWon when a side's HP reaches zero.
     */

	/*
	 * 敌人造成的伤害结算
	 */
	private void performEnemyAction(int actionCode)
    {
        // Marks that the enemy has acted.
        flags[4] = true;
        this.currentAction = actionCode;
        // Worked example: battleDifficulty 2, player.level 12 and frameCounter 7 give 7 % 4 = 3. Any
        // other difficulty with frameCounter 7 gives 7 % 5 + 5 = 7, so skillValueTable rows need
        // at least ten columns.
        if(battleDifficulty == 1)
        {
            actionVariant = 0;
        } else
        if(battleDifficulty == 2)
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
        // Basic attack: enemy physAttack plus 20% of strength, reduced by baseStats[5] and
        // floored at 0, with no stamina cost. With physAttack 30, strength 50 and baseStats[5]
        // 25, damage is 30 + 10 = 40 and the player loses 15.
        case -1:
            damage = enemy.physAttack + (enemy.strength * 20) / 100;
            // player.hp holds the player's current HP; it may go negative here
            // and is clamped after the switch.
            player.hp -= damage - baseStats[5] >= 0 ? damage - baseStats[5] : 0;
            playerHpChange = damage - baseStats[5] >= 0 ? damage - baseStats[5] : 0;
            break;

        case 1:
            damage = (enemy.physAttack + (enemy.strength * 20) / 100) + PlayerCharacter.skillValueTable[0][actionVariant];
            player.hp -= damage - baseStats[5] >= 0 ? damage - baseStats[5] : 0;
            // Stamina cost grows by 5 per variant step, e.g. actionTable[0][0] + 15 at variant 3.
            enemy.stamina -= actionTable[actionCode - 1][0] + actionVariant * 5;
            playerHpChange = damage - baseStats[5] >= 0 ? damage - baseStats[5] : 0;
            break;

        case 2:
            // Integer division happens before the doubling: base 40 with table value 150 gives
            // 6000 / 100 = 60, then 120.
            damage = (enemy.physAttack + (enemy.strength * 20) / 100) * PlayerCharacter.skillValueTable[1][actionVariant] / 100 * 2;
            player.hp -= damage - baseStats[5] >= 0 ? damage - baseStats[5] : 0;
            enemy.stamina -= actionTable[actionCode - 1][0] + actionVariant * 5;
            playerHpChange = damage - baseStats[5] >= 0 ? damage - baseStats[5] : 0;
            break;

        case 3:
            damage = (enemy.physAttack + (enemy.strength * 20) / 100) + (enemy.speed * PlayerCharacter.skillValueTable[2][actionVariant]) / 100;
            player.hp -= damage - baseStats[5] >= 0 ? damage - baseStats[5] : 0;
            enemy.stamina -= actionTable[actionCode - 1][0] + actionVariant * 5;
            playerHpChange = damage - baseStats[5] >= 0 ? damage - baseStats[5] : 0;
            break;

        case 4:
            damage = (enemy.physAttack + (enemy.strength * 20) / 100) + (enemy.strength * PlayerCharacter.skillValueTable[3][actionVariant]) / 100;
            player.hp -= damage - baseStats[5] >= 0 ? damage - baseStats[5] : 0;
            enemy.stamina -= actionTable[actionCode - 1][0] + actionVariant * 5;
            playerHpChange = damage - baseStats[5] >= 0 ? damage - baseStats[5] : 0;
            break;

        case 5:
            // Scales only with the enemy's missing HP (maxHp minus current hp), not its attack
            // stats, so it deals 0 at full health.
            damage = ((enemy.maxHp - enemy.hp) * PlayerCharacter.skillValueTable[6][actionVariant]) / 100;
            player.hp -= damage - baseStats[5] >= 0 ? damage - baseStats[5] : 0;
            enemy.stamina -= actionTable[actionCode - 1][0] + actionVariant * 5;
            playerHpChange = damage - baseStats[5] >= 0 ? damage - baseStats[5] : 0;
            break;

        case 6:
            // Adds a percentage of the player's missing HP, baseStats[1] minus player.hp,
            // doubled after the division.
            damage = (enemy.physAttack + (enemy.strength * 20) / 100) + ((baseStats[1] - player.hp) * PlayerCharacter.skillValueTable[7][actionVariant]) / 100 * 2;
            player.hp -= damage - baseStats[5] >= 0 ? damage - baseStats[5] : 0;
            enemy.stamina -= actionTable[actionCode - 1][0] + actionVariant * 5;
            playerHpChange = damage - baseStats[5] >= 0 ? damage - baseStats[5] : 0;
            break;

        case 7:
            damage = ((enemy.physAttack + (enemy.strength * 20) / 100) * PlayerCharacter.skillValueTable[8][actionVariant]) / 100 * 5;
            player.hp -= damage - baseStats[5] >= 0 ? damage - baseStats[5] : 0;
            enemy.stamina -= actionTable[actionCode - 1][0] + actionVariant * 5;
            playerHpChange = damage - baseStats[5] >= 0 ? damage - baseStats[5] : 0;
            break;

        case 8:
            // Codes 8 and up are the second attack type: the base is enemy magicAttack plus 20% of
            // strength, and baseStats[7] is subtracted instead of baseStats[5].
            damage = (enemy.magicAttack + (enemy.strength * 20) / 100) + PlayerCharacter.skillValueTable[9][actionVariant];
            player.hp -= damage - baseStats[7] >= 0 ? damage - baseStats[7] : 0;
            enemy.stamina -= actionTable[actionCode - 1][0] + actionVariant * 5;
            playerHpChange = damage - baseStats[7] >= 0 ? damage - baseStats[7] : 0;
            break;

        case 9:
            damage = (enemy.magicAttack + (enemy.strength * 20) / 100) + PlayerCharacter.skillValueTable[10][actionVariant];
            player.hp -= damage - baseStats[7] >= 0 ? damage - baseStats[7] : 0;
            enemy.stamina -= actionTable[actionCode - 1][0] + actionVariant * 5;
            playerHpChange = damage - baseStats[7] >= 0 ? damage - baseStats[7] : 0;
            break;

        case 10:
            damage = ((enemy.magicAttack + (enemy.strength * 20) / 100) * PlayerCharacter.skillValueTable[11][actionVariant]) / 100 * 2;
            player.hp -= damage - baseStats[7] >= 0 ? damage - baseStats[7] : 0;
            enemy.stamina -= actionTable[actionCode - 1][0] + actionVariant * 5;
            playerHpChange = damage - baseStats[7] >= 0 ? damage - baseStats[7] : 0;
            break;

        case 11:
        // Code 11 and any unlisted code change nothing; chooseEnemyAction turns 11 into -1.
        default:
            break;

        case 12:
            // Stamina recovery with no cost; enemy.maxStamina acts as the cap on enemy.stamina.
            enemy.stamina += PlayerCharacter.skillValueTable[13][actionVariant];
            if(enemy.stamina > enemy.maxStamina)
            {
                enemy.stamina = enemy.maxStamina;
            }
            enemyStaminaGain = PlayerCharacter.skillValueTable[13][actionVariant];
            break;

        case 13:
            // Self-heal capped at enemy.maxHp and paid for with stamina like the attacks; enemyHpChange
            // records the uncapped heal amount.
            enemy.hp += PlayerCharacter.skillValueTable[14][actionVariant];
            enemy.stamina -= actionTable[actionCode - 1][0] + actionVariant * 5;
            if(enemy.hp > enemy.maxHp)
            {
                enemy.hp = enemy.maxHp;
            }
            enemyHpChange = PlayerCharacter.skillValueTable[14][actionVariant];
            break;

        case 14:
            // Converts all remaining enemy stamina into extra player.gaugeMax at the
            // skillValueTable[15] percentage, then empties that stamina.
            player.gaugeMax += (enemy.stamina * PlayerCharacter.skillValueTable[15][actionVariant]) / 100;
            enemy.stamina = 0;
            break;

        case 15:
            damage = (enemy.magicAttack + (enemy.strength * 20) / 100) + PlayerCharacter.skillValueTable[16][actionVariant];
            player.hp -= damage - baseStats[7] >= 0 ? damage - baseStats[7] : 0;
            enemy.stamina -= actionTable[actionCode - 1][0] + actionVariant * 5;
            playerHpChange = damage - baseStats[7] >= 0 ? damage - baseStats[7] : 0;
            break;

        case 16:
            // Same terms as code 15, but the sum is tripled after the table value is added.
            damage = ((enemy.magicAttack + (enemy.strength * 20) / 100) + PlayerCharacter.skillValueTable[16][actionVariant]) * 3;
            player.hp -= damage - baseStats[7] >= 0 ? damage - baseStats[7] : 0;
            enemy.stamina -= actionTable[actionCode - 1][0] + actionVariant * 5;
            playerHpChange = damage - baseStats[7] >= 0 ? damage - baseStats[7] : 0;
            break;
        }
        // Debug output of the unclamped net damage, using baseStats[5] for codes below 8 and
        // baseStats[7] otherwise.
        if(actionCode < 8)
        {
            System.out.println("=enemy=s=" + actionCode + "=====" + (damage - baseStats[5]));
        } else
        {
            System.out.println("=enemy=m=" + actionCode + "=====" + (damage - baseStats[7]));
        }
        heroAction = 0;
        // Clamps HP at 0, calls setAnimation(4) on the player and raises battleLost.
        if(player.hp <= 0)
        {
            player.hp = 0;
            player.setAnimation(4);
            battleLost = true;
        }
    }
	/*
	 * 推进游戏进程，显示动画逻辑
	 */
	public void advanceHeroTurn(PlayerCharacter actor) {
        // Passive bonus from skillGrid row 4: level n adds skillValueTable[4][n - 1] to each
        // call's gauge gain, and level 0 adds nothing.
        if(skillGrid[4][4] > 0)
        {
            speedBonus = PlayerCharacter.skillValueTable[4][skillGrid[4][4] - 1];
        } else
        {
            speedBonus = 0;
        }
        // The gauge fills only while neither the actor nor the enemy is turnReady; with
        // baseStats[8] 3 and speedBonus 2 it gains 5 per call.
        if(actor.turnReady|| enemy.turnReady);
        else
        {
            actor.gauge += baseStats[8] + speedBonus;
        }
        // gauge is capped at gaugeMax. Reaching the cap sets actor.turnReady, which stops
        // further filling, unless the enemy is already turnReady.
        if(actor.gauge > actor.gaugeMax)
        {
            actor.gauge = actor.gaugeMax;
            if(!enemy.turnReady)
            {
                actor.turnReady = true;
            }
        }
        // A frozen actor's gauge is emptied on every call, after the cap check.
        if(actor.frozen)
        {
            actor.gauge = 0;
        }
        switch(heroAction)
        {
        // Potion codes -3 and -2 and codes 11 to 13 wait at the heroEffect animation's last frame.
        // frameTimer counts calls spent there, and on the fourth the turn flags clear and the
        // action resolves.
        case -3: 
            if(heroEffect.avatar.frameIndex == heroEffect.avatar.getFrameCount() - 1)
            {
                heroEffect.frameTimer++;
            }
            if(heroEffect.frameTimer == 4)
            {
                heroEffect.frameTimer = 0;
                enemy.hitReacting = false;
                actor.turnReady = false;
                actor.frozen = false;
                heroEffect.posX = heroEffect.spawnX;
                heroEffect.setAnimation(0);
                // performHeroAction receives heroAction before it is reset, and also sets heroAction
                // to 0 itself.
                performHeroAction(heroAction);
                heroAction = 0;
            }
            break;

        case -2:
            if(heroEffect.avatar.frameIndex == heroEffect.avatar.getFrameCount() - 1)
            {
                heroEffect.frameTimer++;
            }
            if(heroEffect.frameTimer == 4)
            {
                heroEffect.frameTimer = 0;
                enemy.hitReacting = false;
                actor.turnReady = false;
                actor.frozen = false;
                heroEffect.posX = heroEffect.spawnX;
                heroEffect.setAnimation(0);
                performHeroAction(heroAction);
                heroAction = 0;
            }
            break;

        case -1:
            // Basic attack: the actor steps 6 px per call until it is within 32 px of the enemy,
            // then plays its own attack at index 5.
            if(actor.posX <= enemy.posX - 32)
            {
                actor.posX += 6;
            } else {
                heroEffect.posX = enemy.posX;
                actor.setAnimation(5);
                if(actor.avatar.frameIndex == 1)
                {
                    heroEffect.setAnimation(18);
                    // The hitReacting check makes the enemy's hit reaction start only once per attack.
                    if(!enemy.hitReacting)
                    {
                        enemy.hitReacting = true;
                        enemy.setAnimation(3);
                    }
                }
                // This branch resolves on the actor's last frame, not the heroEffect's; heroAction
                // returns to 0 through performHeroAction.
                if(actor.avatar.frameIndex == actor.avatar.getFrameCount() - 1)
                {
                    actor.posX = actor.spawnX;
                    actor.setAnimation(0);
                    enemy.hitReacting = false;
                    actor.turnReady = false;
                    actor.frozen = false;
                    heroEffect.posX = heroEffect.spawnX;
                    heroEffect.setAnimation(0);
                    enemy.setAnimation(0);
                    performHeroAction(heroAction);
                }
            }
            break;

        case 0:
            break;

        case 7:
            // Code 7 leaves the heroEffect in place. The enemy's index 3 is reapplied on every call
            // while it is not hitReacting, and resolution waits for the heroEffect's last frame.
            if(actor.avatar.frameIndex == actor.avatar.getFrameCount() - 2)
            {
                actor.setAnimation(0);
            }
            if(!enemy.hitReacting)
            {
                enemy.setAnimation(3);
            }
            if(heroEffect.avatar.frameIndex == heroEffect.avatar.getFrameCount() - 1)
            {
                enemy.hitReacting = false;
                actor.turnReady = false;
                actor.frozen = false;
                heroEffect.posX = heroEffect.spawnX;
                heroEffect.setAnimation(0);
                enemy.setAnimation(0);
                performHeroAction(heroAction);
                heroAction = 0;
            }
            break;

        case 11:
        case 12:
        case 13:
            if(heroEffect.avatar.frameIndex == heroEffect.avatar.getFrameCount() - 1)
            {
                heroEffect.frameTimer++;
            }
            if(heroEffect.frameTimer == 4)
            {
                heroEffect.frameTimer = 0;
                enemy.hitReacting = false;
                actor.turnReady = false;
                actor.frozen = false;
                heroEffect.posX = heroEffect.spawnX;
                heroEffect.setAnimation(0);
                performHeroAction(heroAction);
                heroAction = 0;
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
            // For these codes the heroEffect advances 6 px per call toward the enemy, switching to the
            // index equal to the code once the actor reaches frame 1.
            heroEffect.posX += 6;
            if(actor.avatar.frameIndex == 1)
            {
                heroEffect.setAnimation(heroAction);
            }
            if(actor.avatar.frameIndex == actor.avatar.getFrameCount() - 2)
            {
                actor.setAnimation(0);
            }
            // On contact the heroEffect snaps to enemy.posX and switches to index 17 for code 14, or 18
            // otherwise; the action resolves at the heroEffect's last frame.
            if(heroEffect.posX >= enemy.posX)
            {
                if(!enemy.hitReacting)
                {
                    enemy.hitReacting = true;
                    enemy.setAnimation(3);
                }
                heroEffect.posX = enemy.posX;
                switch(heroAction)
                {
                case 14:
					heroEffect.setAnimation(17);
					break;
                default:
                    heroEffect.setAnimation(18);
                	break;
                }
                if(heroEffect.avatar.frameIndex == heroEffect.avatar.getFrameCount() - 1)
                {
                    enemy.hitReacting = false;
                    actor.turnReady = false;
                    actor.frozen = false;
                    heroEffect.posX = heroEffect.spawnX;
                    heroEffect.setAnimation(0);
                    enemy.setAnimation(0);
                    performHeroAction(heroAction);
                    heroAction = 0;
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
	private int chooseEnemyAction()
    {
        // Difficulty 1 draws from codes 1 to 4. Difficulty 2 alternates between that range and 7
        // to 12 by frameCounter parity. Any other difficulty draws from 1 to 16.
        if(battleDifficulty == 1)
        {
            chosenAction = RenderUtil.randomInt(1, 4);
        } else
        if(battleDifficulty == 2)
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
        // Low-HP heal: with enemy.maxHp 200 and hp 15, 15 < 20, so when frameCounter is divisible
        // by 4 the choice becomes 13. The readiness check below still applies to it.
        if(enemy.hp < enemy.maxHp / 10 && frameCounter % 4 == 0)
        {
            chosenAction = 13;
        }
        // An unready skill falls back to the basic attack, or to stamina recovery 12 when
        // frameCounter is a multiple of 5; the 12 is returned without a readiness check.
        if(chosenAction != -1 && !enemyCanUseSkill(chosenAction))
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
		// Passive bonuses: the level in skillGrid row 5 adds to the first attack type's base, and
		// row 12 adds to the second; level 0 gives 0.
		if (skillGrid[5][4] > 0) {
			physAttackBonus = PlayerCharacter.skillValueTable[5][skillGrid[5][4] - 1];
		} else {
			physAttackBonus = 0;
		}
		if (skillGrid[12][4] > 0) {
			magicAttackBonus = PlayerCharacter.skillValueTable[12][skillGrid[12][4] - 1];
		} else {
			magicAttackBonus = 0;
		}
		switch (action) {
		case -3: // 使用恢复体力的道具
			// With no potions left, this code consumes nothing and changes no stat.
			if (staminaPotionCount > 0) {
				staminaPotionCount--;
				player.stamina += PlayerCharacter.equipStatTable[4][2][0];
				playerStaminaGain = PlayerCharacter.equipStatTable[4][2][0];
				if (player.stamina > baseStats[3]) {
					player.stamina = baseStats[3];
				}
				// Every inventory row of kind 2 with a positive count is decremented, not just the
				// first; the result of compactSlots(4, ...) then replaces PlayerCharacter.inventoryItem.
				for (int i = 0; i < PlayerCharacter.inventoryItem.length; i++) {
					if (PlayerCharacter.inventoryItem[i][0] == 2 && PlayerCharacter.inventoryItem[i][1] > 0) {
						PlayerCharacter.inventoryItem[i][1]--;
					}
				}
				PlayerCharacter.inventoryItem = compactSlots(4, PlayerCharacter.inventoryItem);
			}
			break;

		case -2: // 使用恢复生命的道具
			if (hpPotionCount > 0) {
				hpPotionCount--;
				player.hp += PlayerCharacter.equipStatTable[4][1][0];
				playerHpChange = PlayerCharacter.equipStatTable[4][1][0];
				if (player.hp > baseStats[1]) {
					player.hp = baseStats[1];
				}
				for (int i = 0; i < PlayerCharacter.inventoryItem.length; i++) {
					// Same bookkeeping as code -3, for rows of kind 1.
					if (PlayerCharacter.inventoryItem[i][0] == 1 && PlayerCharacter.inventoryItem[i][1] > 0) {
						PlayerCharacter.inventoryItem[i][1]--;
					}
				}
				PlayerCharacter.inventoryItem = compactSlots(4, PlayerCharacter.inventoryItem);
			}
			break;

		case -1:
			// Basic attack: baseStats[4] + physAttackBonus + 20% of baseStats[14], minus
			// enemy.physDefense, floored at 0. With 50, 0 and 40 against defense 20, damage is 50
			// + 8 = 58 and the enemy loses 38.
			damage = baseStats[4] + physAttackBonus + (baseStats[14] * 20) / 100;
			enemy.hp -= (damage - enemy.physDefense) >= 0 ? (damage - enemy.physDefense) : 0;
			enemyHpChange = (damage - enemy.physDefense) >= 0 ? (damage - enemy.physDefense) : 0;
			break;

		case 1:
			// Skill level lookup: actionTable[action - 1][1] names the skillGrid row, and that
			// row's column 4 minus 1 indexes skillValueTable. The skill must be at level 1 or
			// more, or the index becomes -1.
			damage = (((baseStats[4] + physAttackBonus) + (baseStats[14] * 20) / 100) + PlayerCharacter.skillValueTable[0][skillGrid[actionTable[action - 1][1]][4] - 1]);
			enemy.hp -= (damage - enemy.physDefense) >= 0 ? (damage - enemy.physDefense) : 0;
			// Stamina cost is the actionTable base plus 5 per level above 1, e.g.
			// actionTable[0][0] + 10 for skill 1 at level 3.
			player.stamina -= actionTable[action - 1][0] + ((skillGrid[actionTable[action - 1][1]][4] - 1) * 5);
			enemyHpChange = (damage - enemy.physDefense) >= 0 ? (damage - enemy.physDefense) : 0;
			break;

		case 2:
			damage = (((baseStats[4] + physAttackBonus) + (baseStats[14] * 20) / 100) * PlayerCharacter.skillValueTable[1][skillGrid[actionTable[action - 1][1]][4] - 1])
					/ 100 * 2;
			enemy.hp -= (damage - enemy.physDefense) >= 0 ? (damage - enemy.physDefense) : 0;
			player.stamina -= actionTable[action - 1][0] + ((skillGrid[actionTable[action - 1][1]][4] - 1) * 5);
			enemyHpChange = (damage - enemy.physDefense) >= 0 ? (damage - enemy.physDefense) : 0;
			break;

		case 3:
			damage = ((baseStats[4] + physAttackBonus) + (baseStats[14] * 20) / 100)
					+ (baseStats[8] * PlayerCharacter.skillValueTable[2][skillGrid[actionTable[action - 1][1]][4] - 1]) / 100;
			enemy.hp -= (damage - enemy.physDefense) >= 0 ? (damage - enemy.physDefense) : 0;
			player.stamina -= actionTable[action - 1][0] + ((skillGrid[actionTable[action - 1][1]][4] - 1) * 5);
			enemyHpChange = (damage - enemy.physDefense) >= 0 ? (damage - enemy.physDefense) : 0;
			break;

		case 4:
			damage = ((baseStats[4] + physAttackBonus) + (baseStats[14] * 20) / 100)
					+ (baseStats[14] * PlayerCharacter.skillValueTable[3][skillGrid[actionTable[action - 1][1]][4] - 1]) / 100;
			enemy.hp -= (damage - enemy.physDefense) >= 0 ? (damage - enemy.physDefense) : 0;
			player.stamina -= actionTable[action - 1][0] + ((skillGrid[actionTable[action - 1][1]][4] - 1) * 5);
			enemyHpChange = (damage - enemy.physDefense) >= 0 ? (damage - enemy.physDefense) : 0;
			break;

		case 5:
			// Hero code 5 scales only with the player's missing HP, while enemy code 5 uses the
			// enemy's; no attack base is added.
			damage = ((baseStats[1] - player.hp) * PlayerCharacter.skillValueTable[6][skillGrid[actionTable[action - 1][1]][4] - 1]) / 100;
			enemy.hp -= (damage - enemy.physDefense) >= 0 ? (damage - enemy.physDefense) : 0;
			player.stamina -= actionTable[action - 1][0] + ((skillGrid[actionTable[action - 1][1]][4] - 1) * 5);
			enemyHpChange = (damage - enemy.physDefense) >= 0 ? (damage - enemy.physDefense) : 0;
			break;

		case 6:
			damage = ((baseStats[4] + physAttackBonus) + (baseStats[14] * 20) / 100)
					+ (((enemy.maxHp - enemy.hp) * PlayerCharacter.skillValueTable[7][skillGrid[actionTable[action - 1][1]][4] - 1]) / 100) * 2;
			enemy.hp -= (damage - enemy.physDefense) >= 0 ? (damage - enemy.physDefense) : 0;
			player.stamina -= actionTable[action - 1][0] + ((skillGrid[actionTable[action - 1][1]][4] - 1) * 5);
			enemyHpChange = (damage - enemy.physDefense) >= 0 ? (damage - enemy.physDefense) : 0;
			break;

		case 7:
			damage = (((baseStats[4] + physAttackBonus) + (baseStats[14] * 20) / 100) * PlayerCharacter.skillValueTable[8][skillGrid[actionTable[action - 1][1]][4] - 1])
					/ 100 * 5;
			enemy.hp -= (damage - enemy.physDefense) >= 0 ? (damage - enemy.physDefense) : 0;
			player.stamina -= actionTable[action - 1][0] + ((skillGrid[actionTable[action - 1][1]][4] - 1) * 5);
			enemyHpChange = (damage - enemy.physDefense) >= 0 ? (damage - enemy.physDefense) : 0;
			break;

		case 8:
			// Second attack type: baseStats[6] + magicAttackBonus + 20% of baseStats[14] plus the table
			// value, reduced by enemy.magicDefense instead of physDefense. With 30, 5 and 40 this gives
			// 30 + 5 + 8 = 43 before the table value.
			damage = (baseStats[6] + magicAttackBonus) + (baseStats[14] * 20) / 100 + PlayerCharacter.skillValueTable[9][skillGrid[actionTable[action - 1][1]][4] - 1];
			enemy.hp -= (damage - enemy.magicDefense) >= 0 ? (damage - enemy.magicDefense) : 0;
			player.stamina -= actionTable[action - 1][0] + ((skillGrid[actionTable[action - 1][1]][4] - 1) * 5);
			enemyHpChange = (damage - enemy.magicDefense) >= 0 ? (damage - enemy.magicDefense) : 0;
			break;

		case 9:
			damage = (baseStats[6] + magicAttackBonus) + (baseStats[14] * 20) / 100 + PlayerCharacter.skillValueTable[10][skillGrid[actionTable[action - 1][1]][4] - 1];
			enemy.hp -= (damage - enemy.magicDefense) >= 0 ? (damage - enemy.magicDefense) : 0;
			player.stamina -= actionTable[action - 1][0] + ((skillGrid[actionTable[action - 1][1]][4] - 1) * 5);
			enemyHpChange = (damage - enemy.magicDefense) >= 0 ? (damage - enemy.magicDefense) : 0;
			break;

		case 10:
			damage = (((baseStats[6] + magicAttackBonus) + (baseStats[14] * 20) / 100) * PlayerCharacter.skillValueTable[11][skillGrid[actionTable[action - 1][1]][4] - 1]) / 100 * 2;
			enemy.hp -= (damage - enemy.magicDefense) >= 0 ? (damage - enemy.magicDefense) : 0;
			player.stamina -= actionTable[action - 1][0] + ((skillGrid[actionTable[action - 1][1]][4] - 1) * 5);
			enemyHpChange = (damage - enemy.magicDefense) >= 0 ? (damage - enemy.magicDefense) : 0;
			break;

		case 12:
			// Stamina recovery costs nothing and is capped at baseStats[3]; playerStaminaGain records the
			// full table amount even when the cap cuts it.
			player.stamina += PlayerCharacter.skillValueTable[13][skillGrid[actionTable[action - 1][1]][4] - 1];
			if (player.stamina > baseStats[3]) {
				player.stamina = baseStats[3];
			}
			playerStaminaGain = PlayerCharacter.skillValueTable[13][skillGrid[actionTable[action - 1][1]][4] - 1];
			break;

		case 13:
			// Heal capped at baseStats[1]; the stamina cost is charged after healing.
			player.hp += PlayerCharacter.skillValueTable[14][skillGrid[actionTable[action - 1][1]][4] - 1];
			if (player.hp > baseStats[1]) {
				player.hp = baseStats[1];
			}
			player.stamina -= actionTable[action - 1][0] + ((skillGrid[actionTable[action - 1][1]][4] - 1) * 5);
			playerHpChange = PlayerCharacter.skillValueTable[14][skillGrid[actionTable[action - 1][1]][4] - 1];
			break;

		case 14:
			// Converts all current player stamina into enemy.gaugeMax at the skillValueTable[15]
			// percentage, then empties player stamina.
			enemy.gaugeMax += (player.stamina * PlayerCharacter.skillValueTable[15][skillGrid[actionTable[action - 1][1]][4] - 1]) / 100;
			player.stamina = 0;
			break;

		case 15:
			damage = (baseStats[6] + magicAttackBonus) + (baseStats[14] * 20) / 100 + PlayerCharacter.skillValueTable[16][skillGrid[actionTable[action - 1][1]][4] - 1];
			enemy.hp -= (damage - enemy.magicDefense) >= 0 ? (damage - enemy.magicDefense) : 0;
			player.stamina -= actionTable[action - 1][0] + ((skillGrid[actionTable[action - 1][1]][4] - 1) * 5);
			enemyHpChange = (damage - enemy.magicDefense) >= 0 ? (damage - enemy.magicDefense) : 0;
			break;

		case 16:
			damage = ((baseStats[6] + magicAttackBonus) + (baseStats[14] * 20) / 100 + PlayerCharacter.skillValueTable[16][skillGrid[actionTable[action - 1][1]][4] - 1]) * 3;
			enemy.hp -= (damage - enemy.magicDefense) >= 0 ? (damage - enemy.magicDefense) : 0;
			player.stamina -= actionTable[action - 1][0] + ((skillGrid[actionTable[action - 1][1]][4] - 1) * 5);
			enemyHpChange = (damage - enemy.magicDefense) >= 0 ? (damage - enemy.magicDefense) : 0;
			break;
		}
		// Code 11 matches no case and leaves the enemy untouched, but it is still flagged and
		// logged.
		if (action < 8) {
			System.out.println("=role=s=" + action + "=====" + (damage - enemy.physDefense));
		} else {
			System.out.println("=role=m=" + action + "=====" + (damage - enemy.magicDefense));
		}
		heroAction = 0;

		// Clamps the enemy's HP at 0, calls setAnimation(4) on the enemy and raises
		// battleWon.
		if (enemy.hp <= 0) {
			enemy.hp = 0;
			enemy.setAnimation(4);
			battleWon = true;
		}
	}

    /*
     * Runs a side-view turn-based battle on a 240x320 canvas. dispatchBattleState routes each tick by
     * gameState: 11 goes to updateBattle, 25 to the reward screen handler and 51 to the pause handler,
     * and paintScene draws the matching frame. In advanceEnemyTurn the enemy's gauge fills toward
     * gaugeMax; a full gauge makes the actor turnReady and plays a move through the shared effect
     * actors enemyEffect and heroEffect, and performEnemyAction then settles it. Static key flags are set
     * elsewhere, and each handler calls clearKeys before acting on them. battleWon leads to
     * settleReward and screen 25, and battleLost leads back to scene 7.
     */

    

    // 角色战斗推进（行动条蓄满后释放技能）
    public void advanceEnemyTurn(PlayerCharacter actor) {
        // Only actors in state 1 take part. The gauge grows by speed each tick unless this
        // actor or the player is already turnReady, so only one side acts at a time. Example:
        // gaugeMax 100, gauge 95 and speed 10 give 105, which is clamped to 100, and the
        // turn starts if the battle has no result. A gauge landing exactly on gaugeMax waits one
        // more tick.
        if (actor.state == 1) {
            if (!actor.turnReady && !player.turnReady) {
                actor.gauge += actor.speed;
            }
            if (actor.gauge > actor.gaugeMax) {
                actor.gauge = actor.gaugeMax;
                if (!player.turnReady && !battleWon && !battleLost) {
                    actor.turnReady = true;
                    actor.frozen = true;
                    enemyEffect.setAnimation(1);
                }
            }
            // frozen marks a turn that still needs its setup. It is cleared in the same tick so
            // this block runs once per turn, while turnReady stays set until the move settles.
            if (actor.frozen) {

                actor.setAnimation(0);
                actor.gauge = 0;
                actor.frozen = false;

                enemyEffect.setAnimation(0);

                // 根据行动类型选择动画
                enemyAction = chooseEnemyAction();
                // -1 is the walk-up strike, and 7 puts the effect on the player at once. 11 to 13
                // play the effect over the actor itself, 4 to 6 use actor image 2, and the rest
                // use image 6; for those the effect launches later from the casting frame.
                if (enemyAction == -1) {
                enemyEffect.setAnimation(0);
                actor.setAnimation(1);
                } else if(enemyAction == 7){
                enemyEffect.posX = player.posX;
                enemyEffect.setAnimation(enemyAction);
                } else if (enemyAction == 11 || enemyAction == 12 || enemyAction == 13) {
                    actor.setAnimation(0);
                    enemyEffect.posX = actor.posX;
                    enemyEffect.setAnimation(enemyAction);
                } else if (enemyAction == 4 || enemyAction == 5 || enemyAction == 6) {
                actor.setAnimation(2);
                } else {
                enemyEffect.setAnimation(0);
                actor.setAnimation(6);
                }

            }

            if (actor.turnReady) { // 播放当前行动的动画，结束后结算
                switch (enemyAction) {
                    case -1:
                        // For the strike the actor walks 6 px left per tick until it is within 32
                        // px of the player. Example: spawnX 200 against a player at 40 takes 22
                        // ticks to drop below 72.
                        if (actor.posX < player.posX + 32) {
                            enemyEffect.posX = player.posX;
                            actor.setAnimation(5);
                            // Frame 1 of the strike shows hit effect 18 and puts the player in the
                            // hurt pose once.
                            if (actor.avatar.frameIndex == 1) {
                                enemyEffect.setAnimation(18);
                                if (!player.hitReacting) {
                                    player.hitReacting = true;
                                    player.setAnimation(3);
                                }
                            }
                            // On the strike's last frame all three actors return to spawn and idle
                            // before performEnemyAction settles the move. Only this case resets
                            // enemyAction to 0.
                            if (actor.avatar.frameIndex == actor.avatar.getFrameCount() - 1) {
                                    actor.posX = actor.spawnX;
                                    actor.setAnimation(0);

                                player.hitReacting = false;
                                actor.turnReady = false;
                                actor.frozen = false;
                                enemyEffect.posX = enemyEffect.spawnX;
                                enemyEffect.setAnimation(0);
                                player.setAnimation(0);
                                performEnemyAction(enemyAction);
                                enemyAction = 0;
                            }
                        }
                        else {
                            actor.posX -= 6; // 向目标移动
                        }
                        break;
                    case 1: case 2: case 3: case 4: case 5: case 6:case 8: case 9: case 10: case 15: case 16:
                        // The effect actor travels 6 px left per tick from its spawn, and the
                        // caster's frame 1 switches it to the move's own image.
                        enemyEffect.posX -= 6; // 特效向玩家移动
                        if (actor.avatar.frameIndex == 1) // 攻击动画的第1帧触发特效
                            enemyEffect.setAnimation(enemyAction);

                        if (actor.avatar.frameIndex == actor.avatar.getFrameCount() - 2) { // 倒数第2帧
                            actor.setAnimation(0);
                        }

                        // When the effect reaches the player it is pinned there as hit effect 18,
                        // and the move settles on that effect's last frame.
                        if (enemyEffect.posX <= player.posX) {
                            if (!player.hitReacting) {
                                player.hitReacting = true;
                                player.setAnimation(3);
                            }
                            enemyEffect.posX = player.posX; // 停止
                            enemyEffect.setAnimation(18);

                            if (enemyEffect.avatar.frameIndex == enemyEffect.avatar.getFrameCount() - 1) {
                                player.hitReacting = false;
                                actor.turnReady = false;
                                actor.frozen = false;
                                enemyEffect.posX = enemyEffect.spawnX;
                                enemyEffect.setAnimation(0);
                                player.setAnimation(0);
                                performEnemyAction(enemyAction);
                            }
                        }
                        break;
                    case 7:
                        // Setup already placed the effect on the player, so this case only waits
                        // for its last frame.
                        if (actor.avatar.frameIndex == actor.avatar.getFrameCount() - 2) { // 倒数第2帧
                            actor.setAnimation(0);
                        }

                        if (!player.hitReacting) {
                            player.setAnimation(3);
                        }

                        if (enemyEffect.avatar.frameIndex == enemyEffect.avatar.getFrameCount() - 1) { // 最后一帧
                                player.hitReacting = false;
                                actor.turnReady = false;
                                actor.frozen = false;
                                enemyEffect.posX = enemyEffect.spawnX;
                                enemyEffect.setAnimation(0);
                                player.setAnimation(0);
                                performEnemyAction(enemyAction);
                        }
                        break;
                    case 11: case 12: case 13: // 特效播放4遍后结算
                        // frameTimer goes up on each tick the effect sits on its last frame, and
                        // the move settles when it reaches 4. It is reset so the next such move
                        // starts from 0.
                        if (enemyEffect.avatar.frameIndex == enemyEffect.avatar.getFrameCount() - 1) {
                            enemyEffect.frameTimer++;
                        }
                        if (enemyEffect.frameTimer == 4) {
                            enemyEffect.frameTimer = 0;
                            player.hitReacting = false;
                            actor.turnReady = false;
                            actor.frozen = false;
                            enemyEffect.posX = enemyEffect.spawnX;
                            enemyEffect.setAnimation(0);
                            performEnemyAction(enemyAction);
                        }
                        break;
                    case 14:
                    // Same travel as the projectile case, but the hit shows effect image 17.
                    enemyEffect.posX -= 6; // 特效向玩家移动
                    if (actor.avatar.frameIndex == 1)
                        enemyEffect.setAnimation(enemyAction);
                    if (actor.avatar.frameIndex == actor.avatar.getFrameCount() - 2) { // 倒数第2帧
                        actor.setAnimation(0);
                    }
                    if (enemyEffect.posX <= player.posX) {
                    enemyEffect.posX = player.posX; // 停止
                    enemyEffect.setAnimation(17);
                    if (!player.hitReacting) {
                        player.hitReacting = true;
                        player.setAnimation(3);
                    }
                    if (enemyEffect.avatar.frameIndex == enemyEffect.avatar.getFrameCount() - 1) {
                        player.hitReacting = false;
                        actor.turnReady = false;
                        actor.frozen = false;
                        enemyEffect.posX = enemyEffect.spawnX;
                        enemyEffect.setAnimation(0);
                        player.setAnimation(0);
                        performEnemyAction(enemyAction);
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
        if (!battleStarted) {
            // Each tick runs the curtain, then the actors, animations and input. The curtain
            // counts 0, 5 ... 75, sets introPeak, then 75, 67 ... 3, -5, after which battleStarted turns
            // on and fighting starts. Input below is read even during the curtain.
            if (!introPeak) {
                if (curtainOffset < 72) {
                    curtainOffset += 5;
                } else {
                    introPeak = true;
                }
            } else {
                if (curtainOffset > 0) {
                    curtainOffset -= 8;
                } else {
                    battleStarted = true;
                }
            }
        } else if (battleStarted && !battleWon && !battleLost) {
            // 主循环：角色行动
            advanceHeroTurn(player);
            // Actors only advance while the battle has no result.
            advanceEnemyTurn(enemy);
        }

        // 角色动画更新
        for (int i = 0; i < entityCount; i++) {
            // Every one of the first entityCount entries of actors is read here, so each must be
            // set.
            if (actors[i].active) actors[i].update();
        }

        if (cardCount > 0) {
            // 向左导航
            if (keyLeft) {
                // Moving left clamps at 0 and scrolls the window so the selection stays visible.
                // canUseSkill is called only to refresh requiredCost for the display.
                clearKeys();
                selectedCard--;
                if (selectedCard < 0) selectedCard = 0;
                if (selectedCard < scrollOffset) scrollOffset = selectedCard;
                scrollDirection = 1;
                canUseSkill(cardSkillIds[cardOrder[selectedCard] - 1]);
            }
            // 向右导航
            if (keyRight) {
                clearKeys();
                // Moving right clamps at the last card and keeps a four-card window. With
                // scrollOffset 0, moving to card 4 gives 0 <= 0, so scrollOffset becomes 1 and
                // cards 1 to 4 show.
                selectedCard++;
                if (selectedCard >= cardCount) selectedCard = cardCount - 1;
                if (scrollOffset <= selectedCard - 4) scrollOffset = selectedCard - 4 + 1;
                scrollDirection = 0;
                canUseSkill(cardSkillIds[cardOrder[selectedCard] - 1]);
            }
        }

        // 选择技能
        if (actionPressed || keyOk) {
            clearKeys();
            // Once a result is up, confirm leaves the battle. battleWon restores gaugeMax and
            // grants rewards on screen 25. battleLost saves and returns to scene 7, setting
            // startTileX and startTileY for areas 2, 8 and 10.
            if (battleWon) {
                player.gaugeMax = baseStats[8];
                settleReward();
                setSubScene(25);
            } else if (battleLost) {
                player.gaugeMax = baseStats[8];
                packState();
                enterScene(7);
                if (currentArea == 2) { startTileX = 8; startTileY = 9; }
                else if (currentArea == 8) { startTileX = 22; startTileY = 8; }
                else if (currentArea == 10) { startTileX = 10; startTileY = 6; }
                lastDirection = 1;
            } else if (cardCount > 0 && player.turnReady && !player.frozen) {
                // The player may choose only while turnReady and not frozen. Setting frozen then
                // blocks a second choice until the action ends.
                if (canUseSkill(cardSkillIds[cardOrder[selectedCard] - 1])) {
                    player.frozen = true;
                    heroAction = cardSkillIds[cardOrder[selectedCard] - 1];
                    // Staging mirrors the enemy side. Move 7 drops the effect on the enemy, 11 to
                    // 13 play it over the player, 4 to 6 use image 2 and the rest use image 6.
                    if (heroAction == 7) {
                        heroEffect.posX = enemy.posX;
                        heroEffect.setAnimation(heroAction);
                    } else if (heroAction == 11 || heroAction == 12 || heroAction == 13) {
                        player.setAnimation(0);
                        heroEffect.posX = player.posX;
                        heroEffect.setAnimation(heroAction);
                    } else if (heroAction == 4 || heroAction == 5 || heroAction == 6) {
                        player.setAnimation(2);
                    } else {
                        player.setAnimation(6);
                    }
                }
            }
        }

        // 返回
        if (keyBack) {
            clearKeys();
            // Back ends a finished battle the same way confirm does; during play it opens pause
            // sub-scene 51 once.
            if (battleWon) {
                player.gaugeMax = baseStats[8];
                settleReward();
                setSubScene(25);
            } else if (battleLost) {
                player.gaugeMax = baseStats[8];
                packState();
                enterScene(7);
                if (currentArea == 2) { startTileX = 8; startTileY = 9; }
                else if (currentArea == 8) { startTileX = 22; startTileY = 8; }
                else if (currentArea == 10) { startTileX = 10; startTileY = 6; }
                lastDirection = 1;
            } else if (!pauseShown) {
                setSubScene(51);
                pauseShown = true;
            }
        }
        if (keyNum1) {
            clearKeys();
            // The basic action has no cost check; the player plays image 1 with heroAction -1.
            if (player.turnReady && !player.frozen) {
                player.frozen = true;
                player.setAnimation(1);
                heroAction = -1;
            }
        }

        if (keyNum2) {
            clearKeys();
            // Item actions need a count above 0 and show heroEffect animation 19 for hpPotionCount or 20 for
            // staminaPotionCount at the player.
            if (player.turnReady && !player.frozen && hpPotionCount > 0) {
                player.frozen = true;
                player.setAnimation(0);
                heroAction = -2;

                heroEffect.posX = player.posX;
                heroEffect.setAnimation(19);
            }
        }

        if (keyNum3) {
            clearKeys();
            if (player.turnReady && !player.frozen && staminaPotionCount > 0) {
                player.frozen = true;
                player.setAnimation(0);
                heroAction = -3;

                heroEffect.posX = player.posX;
                heroEffect.setAnimation(20);
            }
        }
    }

    // 精力检查
    private boolean canUseSkill(int skillId) {
        // 检查精力是否足够使用技能
        requiredCost = actionTable[skillId - 1][0] + (skillGrid[actionTable[skillId - 1][1]][4] - 1) * 5;
        // The cost is the actionTable base plus 5 per level above 1 of the linked skillGrid row,
        // so base 10 at level 3 costs 10 + 2*5 = 20. The result stays in requiredCost for the HUD,
        // and stamina is treated as the available stamina. Skill 14 costs exactly stamina,
        // so it always passes.
        if (skillId == 14) {
            // 技能14消耗当前全部精力
            requiredCost = player.stamina;
        }
        if (player.stamina >= requiredCost) {
            return true;
        }
        return false;
    }

    // 敌方精力检查
    private boolean enemyCanUseSkill(int skillId) {
        // The enemy needs its base cost plus a margin of 15, with no level scaling.
        if (enemy.stamina >= actionTable[skillId - 1][0] + 15) {
            return true;
        }
        return false;
    }

    // 战斗结果界面的输入处理
    private void updateRewardScreen() {
        // Any confirm or back key on the reward screen returns to scene 7 as a lost battle does,
        // and clears both drop flags so the next reward screen starts empty.
        if (keyBack || actionPressed || keyOk) {
            clearKeys();
            player.gaugeMax = baseStats[8];
            packState();
            enterScene(7);
            if (currentArea == 2) { startTileX = 8; startTileY = 9; }
            else if (currentArea == 8) { startTileX = 22; startTileY = 8; }
            else if (currentArea == 10) { startTileX = 10; startTileY = 6; }
            lastDirection = 1;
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

    private void dispatchBattleState() {
        // Exceptions from a handler are printed and dropped, so a failing tick returns normally.
        try {
            switch (gameState) {
                case 11: updateBattle(); break;
                case 25: updateRewardScreen(); break;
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
        // expGain is added to experience and goldGain to gold, with tiers set by battleDifficulty
        // and level. Example: battleDifficulty 2, level 15 and rewardRoll 437 give expGain 15*30 + 17 =
        // 467 and goldGain 30 + 7 = 37. A battleDifficulty outside 1 to 3 keeps the previous gains.
        rewardRoll = RenderUtil.randomInt(0, 1000);
        if (battleDifficulty == 1) {
            expGain = 20 + (rewardRoll % 20);
            goldGain = 10+ (rewardRoll % 10);
        }
        if (battleDifficulty == 2) {
            if (player.level <= 10) {
                expGain = player.level * 20 + (rewardRoll % 20);
                goldGain = 20 + (rewardRoll % 10);
            } else if (player.level > 10 && player.level <= 20) {
                expGain = player.level * 30 + (rewardRoll % 30);
                goldGain = 30 + (rewardRoll % 10);
            } else if (player.level > 20 && player.level <= 30) {
                expGain = player.level * 40 + (rewardRoll % 200);
                goldGain = 40 + (rewardRoll % 10);
            } else {
                expGain = player.level * 50 + (rewardRoll % 500);
                goldGain = 50 + (rewardRoll % 10);
            }
        }
        if (battleDifficulty == 3) {
            expGain = player.level * 50 + (rewardRoll % 500);
            goldGain = 100+ (rewardRoll % 30);
        }
        player.experience += expGain;
        // Only going past expNeeded fires event 4 and sets the level-up lines; an exact match does
        // not.
        if (player.experience > player.expNeeded) { applyEvent(4); leveledUp = true; }
        player.gold += goldGain;
        listCounts[5] = 0;
        // Collects the drop candidates into questIndices and counts them in listCounts[5]; cell 7 is a
        // candidate only when battleDifficulty is 3.
        for (int i = 0; i < 7; i++) { if (questStages[i] == 1) { questIndices[listCounts[5]] = i; listCounts[5]++; } }
        if (questStages[7] == 1 && battleDifficulty == 3) { questIndices[listCounts[5]] = 7; listCounts[5]++; }

        // With at least one candidate, a one-in-three roll marks questIndices[rewardRoll % count] + 2
        // in inventoryItem. Cell 5 only becomes 2 when inventoryItem then holds the pair (8, 5).
        if (listCounts[5] > 0 && (RenderUtil.randomInt(0, 1000) % 3 == 0)) {
        
            PlayerCharacter.inventoryItem = addItem(PlayerCharacter.inventoryItem, 4, questIndices[(rewardRoll % listCounts[5])] + 2);
                if (questIndices[(rewardRoll % listCounts[5])] == 5) {
                    for (int i =0;i<PlayerCharacter.inventoryItem.length;i++){
                        if (PlayerCharacter.inventoryItem[i][0]==8&&PlayerCharacter.inventoryItem[i][1]==5) {
                            questStages[questIndices[(rewardRoll % listCounts[5])]] = 2;
                        }
                    }
                }else{
                    questStages[questIndices[(rewardRoll % listCounts[5])]] = 2;

                }
            flags[1] = true;
        }
        itemFound = false;
        // Without a cell drop, rewardRoll % 10 picks stat-pair table 0 to 3, and rewardRoll modulo
        // that table's size picks a bounded entry; digits 4 to 9 drop nothing. Example: rewardRoll
        // 120 gives case 0 and index 0, and since 1 < 13, table A is marked and flags[5] is set.
        if (!flags[1]) {
            switch (rewardRoll % 10) {
                case 0:
                    if ((rewardRoll % 15 + 1) < 13) { PlayerCharacter.inventoryWeapon = addItem(PlayerCharacter.inventoryWeapon, 0, rewardRoll % 15); flags[5] = true; } break;
                case 1:
                    if ((rewardRoll % 11 + 1) < 4) { PlayerCharacter.inventoryHead = addItem(PlayerCharacter.inventoryHead, 1, rewardRoll % 11); flags[5] = true; } break;
                case 2:
                    if ((rewardRoll % 6 + 1) < 4) { PlayerCharacter.inventoryBody = addItem(PlayerCharacter.inventoryBody, 2, rewardRoll % 6); flags[5] = true; } break;
                case 3:
                    if ((rewardRoll % 9 + 1) < 5) { PlayerCharacter.inventoryHand = addItem(PlayerCharacter.inventoryHand, 3, rewardRoll % 9); flags[5] = true; } break;
            }
        }
        packState();
    }

    // 战斗场景渲染
    private void paintScene(Graphics g) {
        // Effects 11 to 13 play over the caster, so enemyEffect is drawn before the actors for them and
        // after the actors otherwise.
        g.drawImage(battleBackground, 0, 260, Graphics.LEFT | Graphics.BOTTOM);
        g.drawImage(hudImages[0], 0, 0, Graphics.LEFT | Graphics.TOP);
        g.drawImage(hudImages[2], 0, 320, Graphics.LEFT | Graphics.BOTTOM);

        // 角色
        if (enemyAction == 11 || enemyAction == 12 || enemyAction == 13) {
            enemyEffect.draw(g,cameraX,cameraY);
        }
        enemy.draw(g,cameraX,cameraY);
        heroEffect.draw(g,cameraX,cameraY);
        player.draw(g,cameraX,cameraY);
        if (enemyAction != 11 && enemyAction != 12 && enemyAction != 13) {
            enemyEffect.draw(g,cameraX,cameraY);
        }

        
        // 技能卡片
        int displayCount = cardCount > 4 ? 4 : cardCount;
        for (int i = 0; i < displayCount; i++) {
            g.setClip(cardRowX + i * cardWidth, cardRowY, cardWidth, cardHeight);
            // Each card is a clipped window into the sprite sheet. frameIdx 23 shifts the sheet by
            // column 3 and row 2 so that cell lands in the slot.
            int frameIdx = cardFrames[cardOrder[scrollOffset + i]-1];
            g.drawImage(cardImages[0], cardRowX + i * cardWidth - (frameIdx % 10) * cardWidth,
                         cardRowY - (frameIdx / 10) * cardHeight,
                        Graphics.LEFT | Graphics.TOP);
            if (i + scrollOffset != selectedCard)
                g.drawImage(cardImages[1], cardRowX + i * cardWidth, cardRowY, Graphics.LEFT | Graphics.TOP);
        }
        
        drawHpStaminaBars(g, 31, 20, 166, 20);

        // 滚动箭头
        if (cardCount > 2) {
            // One arrow hides when the last entry is selected and the other when the first is.
            if (selectedCard != cardOrder.length - 1) {
                g.setClip(10 + cardRowX + 65, 300, 19, 7);
                g.drawImage(cardArrowImage, 10 + cardRowX + 65, 300 - 7, Graphics.LEFT | Graphics.TOP);
            }
            if (selectedCard != 0) {
                g.setClip(cardRowX - 10 + 2, 300, 19, 7);
                g.drawImage(cardArrowImage, cardRowX - 10 + 2, 300, Graphics.LEFT | Graphics.TOP);
            }
        }
        RenderUtil.resetClip(g);

        // 技能精力消耗
        if (cardCount > 0) {
            if (requiredCost <= player.stamina) drawOutlinedText(g, "精力：" + requiredCost, 174, 315, 0xFF0000, 0x000000, Graphics.HCENTER | Graphics.BOTTOM);
            else drawOutlinedText(g, "精力不足", 174, 315, 0xFF0000, 0x000000, Graphics.HCENTER | Graphics.BOTTOM);  
        }

        // 数值变化提示
        if (flags[3]) {
            // For flags[3], actions -2 and 13 show playerHpChange in red over the player, -3 and 12
            // show playerStaminaGain in blue, and 14 shows nothing. Any other action shows enemyHpChange
            // over the enemy. The numbers rise 1 px per frame and vanish once floatTick passes 5.
            if (currentAction == -2 || currentAction == 13) {
                drawOutlinedText(g, "+" + playerHpChange, player.spawnX, player.spawnY - 60 - floatTick, 0xFF0000, 0x000000, Graphics.LEFT | Graphics.TOP);
            } else if (currentAction == -3 || currentAction == 12) {
                drawOutlinedText(g, "+" + playerStaminaGain, player.spawnX, player.spawnY - 60 - floatTick, 0x0000FF, 0x000000, Graphics.LEFT | Graphics.TOP);
            } else if (currentAction != 14) {
                drawOutlinedText(g, "-" + enemyHpChange, enemy.spawnX, enemy.spawnY - 60 - floatTick, 0xFF0000, 0x000000, Graphics.LEFT | Graphics.TOP);
            }
            floatTick++;
            if (floatTick > 5) { flags[3] = false; floatTick = 0; }
        }

        // 数值变化提示
         if (flags[4]) {
        // flags[4] uses the same floatTick as flags[3], so when both are on it rises 2 per frame
        // and both end sooner.
        if (currentAction == 13) {
            drawOutlinedText(g, "+" + enemyHpChange, enemy.spawnX, enemy.spawnY - 60 - floatTick, 0xFF0000, 0x000000, Graphics.LEFT | Graphics.TOP);
        } else if (currentAction == 12) {
            drawOutlinedText(g, "+" + enemyStaminaGain, enemy.spawnX, enemy.spawnY - 60 - floatTick, 0x0000FF, 0x000000, Graphics.LEFT | Graphics.TOP);
        } else if (currentAction != 14) {
            drawOutlinedText(g, "-" + playerHpChange, player.spawnX, player.spawnY - 60 - floatTick, 0xFF0000, 0x000000, Graphics.LEFT | Graphics.TOP);
        }

        floatTick++;
        if (floatTick > 5) { flags[4] = false; floatTick = 0; }
        }

        // 道具数量
        if (hpPotionCount >= 0) drawOutlinedText(g, "" + hpPotionCount, 53, 293, 0xFFFF00, 0x000000, Graphics.RIGHT | Graphics.BOTTOM);
        if (staminaPotionCount >= 0) drawOutlinedText(g, "" + staminaPotionCount, 72, 293, 0xFFFF00, 0x000000, Graphics.RIGHT | Graphics.BOTTOM);

        // 按键提示
        drawLeftButton(g, "1", 18, 295);
        drawLeftButton(g, "2", 38, 295);
        drawLeftButton(g, "3", 58, 295);

        g.setClip(0, 0, 240, 320);

        // 游戏开始黑幕
        if (!battleStarted) {
            // Two 48x64 tiles slide in from the left and right edges by curtainOffset. The right tile's
            // image is drawn 48 px further left inside its clip, so a different part of curtainImage
            // shows there.
            g.setClip(curtainOffset, curtainY, 48, 64);
            g.drawImage(curtainImage, curtainOffset, curtainY, Graphics.LEFT | Graphics.TOP);
            g.setClip(240 - curtainOffset - 48, curtainY, 48, 64);
            g.drawImage(curtainImage, 240 - curtainOffset - 48 - 48, curtainY, Graphics.LEFT | Graphics.TOP);
        }

        RenderUtil.resetClip(g);

        

        // 状态条
        if (!battleWon && !battleLost) drawProgressBars(g, 30, 32, 53, 4);

        // 战斗结果
        if (battleWon) {
            // battleWon shows the victory banner and battleLost the defeat banner; the gauges
            // are hidden while either is set.
            drawFrame(g, 60, 144, 120, 32 + fontHeight);
            drawOutlinedText(g, "战斗胜利", 120, 160, 0xFFFF00, 0x000000, Graphics.HCENTER | Graphics.TOP);
        }
        if (battleLost) {
            drawFrame(g, 60, 144, 120, 32 + fontHeight);
            drawOutlinedText(g, "战斗失败", 120, 160, 0xFFFF00, 0x000000, Graphics.HCENTER | Graphics.TOP);
        }

        // 奖励结算界面
        if (gameState == 25) {
            // The drop line names equipNames[rewardRoll % 5]. settleReward only drops when rewardRoll
            // % 10 is 0 to 3, so rewardRoll % 5 selects the same table, with the same modulus as
            // there.
            drawFrame(g, 0, 100, 240, 145);
            drawOutlinedText(g, "获得金钱：" + goldGain, 120, 110 + fontHeight * 0, 0xFFFF00, 0x000000, Graphics.HCENTER | Graphics.TOP);
            if (flags[1] && flags[5]) {
                drawOutlinedText(g, "获得物品：" + PlayerCharacter.equipNames[(rewardRoll % 5)][(rewardRoll % 15 + 1)] + "、" + PlayerCharacter.equipNames[4][(questIndices[(rewardRoll % listCounts[5])] + 3)], 120, 110 + fontHeight * 1, 0xFFFF00, 0x000000, Graphics.HCENTER | Graphics.TOP);
            } else if (flags[5]) {
                switch (rewardRoll % 5) {
                    case 0: drawOutlinedText(g, "获得物品：" + PlayerCharacter.equipNames[(rewardRoll % 5)][(rewardRoll % 15 + 1)], 120, 90 + fontHeight * 2, 0xFFFF00, 0x000000, Graphics.HCENTER | Graphics.TOP); break;
                    case 1: drawOutlinedText(g, "获得物品：" + PlayerCharacter.equipNames[(rewardRoll % 5)][(rewardRoll % 11 + 1)], 120, 90 + fontHeight * 2, 0xFFFF00, 0x000000, Graphics.HCENTER | Graphics.TOP); break;
                    case 2: drawOutlinedText(g, "获得物品：" + PlayerCharacter.equipNames[(rewardRoll % 5)][(rewardRoll % 6 + 1)], 120, 90 + fontHeight * 2, 0xFFFF00, 0x000000, Graphics.HCENTER | Graphics.TOP); break;
                    case 3: drawOutlinedText(g, "获得物品：" + PlayerCharacter.equipNames[(rewardRoll % 5)][(rewardRoll % 9 + 1)], 120, 90 + fontHeight * 2, 0xFFFF00, 0x000000, Graphics.HCENTER | Graphics.TOP); break;
                }
            } else if (flags[1]) {
                drawOutlinedText(g, "获得物品：" + PlayerCharacter.equipNames[4][(questIndices[(rewardRoll % listCounts[5])] + 3)], 120, 110 + fontHeight * 1, 0xFFFF00, 0x000000, Graphics.HCENTER | Graphics.TOP);
            } else {
                drawOutlinedText(g, "获得物品：无", 120, 110 + fontHeight * 1, 0xFFFF00, 0x000000, Graphics.HCENTER | Graphics.TOP);
            }
            drawOutlinedText(g, "获得经验：" + expGain, 120, 110 + fontHeight * 2, 0xFFFF00, 0x000000, Graphics.HCENTER | Graphics.TOP);
            if (leveledUp) {
                drawOutlinedText(g, "升级LV=" + player.level, 120, 110 + fontHeight * 3, 0xFFFF00, 0x000000, Graphics.HCENTER | Graphics.TOP);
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

    /*
     * Draws every screen of a fixed 240x320 game canvas from fields that other code sets. paint picks
     * one screen from gameState, and the helpers below each draw one screen, dialog or HUD piece.
     * World objects are drawn at their position plus the cameraX/cameraY offsets, and the static
     * frameCounter drives the small looping animations. Until hideCount reaches 1, paint instead works
     * through one decodedStrings entry per frame behind a black screen. On every other frame the
     * softkey images are drawn last, over whatever screen was drawn.
     */
    
    /**
     * Fills two opposed bars from the gauge/gaugeMax ratios: the player's grows rightward from
     * x, the enemy's grows leftward from 240 - x. For example, gauge 30, gaugeMax 60 and
     * maxWidth 100 give a 50 px bar; with x = 10 the enemy's 50 px bar spans 180 to 230.
     * gaugeMax must be nonzero for both characters, because the ratio is an integer division.
     */
    private void drawProgressBars(Graphics g, int x, int y, int maxWidth, int height)
    {
        g.setColor(0xFF);
        // A full bar flashes instead. playerGaugeFlash / 4 % 3 changes color every 4 frames, cycling
        // yellow, red, green.
        if (player.gauge == player.gaugeMax)
        {
            playerGaugeFlash++;
            if(playerGaugeFlash / 4 % 3 == 0)
                g.setColor(0xffff00);
            else if(playerGaugeFlash / 4 % 3 == 1)
                g.setColor(0xff0000);
            else if(playerGaugeFlash / 4 % 3 == 2)
                g.setColor(0x00ff00);
            g.fillRect(x, y, maxWidth, height);
        }
        else
        {
            g.setColor(0xffff00);
            g.fillRect(x, y, 
                    maxWidth * player.gauge / player.gaugeMax, height);
            // The tick resets while the bar is not full, so each new flash always starts on
            // yellow.
            playerGaugeFlash = 0;
        }
        
        g.setColor(0xFF);
        if(enemy.gauge == enemy.gaugeMax)
        {
            // enemyGaugeFlash is the enemy's own flash counter, so the two bars flash independently.
            enemyGaugeFlash ++;
            if(enemyGaugeFlash / 4 % 3 == 0)
                g.setColor(0xffff00);
            else if(enemyGaugeFlash / 4 % 3 == 1)
                g.setColor(0xff0000);
            else if(enemyGaugeFlash / 4 % 3 == 2)
                g.setColor(0x00ff00);
            g.fillRect(240 - x - maxWidth, y, maxWidth, height);
        }
        else
        {
            g.setColor(0xffff00);
            g.fillRect(240 - x - maxWidth * enemy.gauge / enemy.gaugeMax, y, 
                    maxWidth * enemy.gauge / enemy.gaugeMax, height);
            enemyGaugeFlash = 0;
        }
    }
    
    /**
     * Draws bars by clipping strips of hudImages[1], with no scaling. The player rows are 43 px
     * (hp) and 38 px (stamina) wide at full value. For example, hp 50 against baseStats[1] =
     * 100 gives 43*50/100 = 21 px.
     */
    private void drawHpStaminaBars(Graphics g, int playerBarX, int playerBarY, int enemyBarX, int enemyBarY)
    {
        g.setClip(playerBarX, playerBarY, (43 * player.hp) / baseStats[1], 3);
        g.drawImage(hudImages[1], playerBarX, playerBarY, Graphics.LEFT | Graphics.TOP); 
        g.setClip(playerBarX, playerBarY + 3, (38 * player.stamina) / baseStats[3], 3);
        g.drawImage(hudImages[1], playerBarX, playerBarY, Graphics.LEFT | Graphics.TOP);
        // The enemy clip starts at enemyBarX + 43 - width, so its bars stay right-aligned and
        // shrink toward the centre. The image is drawn 6 px higher, so these clips show image rows
        // 6 to 12 rather than 0 to 6.
        g.setClip((enemyBarX + 43) - (43 * enemy.hp) / enemy.maxHp, enemyBarY, (43 * enemy.hp) / enemy.maxHp, 3);
        g.drawImage(hudImages[1], enemyBarX, enemyBarY - 6, Graphics.LEFT | Graphics.TOP);
        g.setClip((enemyBarX + 5 + 38) - (38 * enemy.stamina) / enemy.maxStamina, enemyBarY + 3, (38 * enemy.stamina) / enemy.maxStamina, 3);
        g.drawImage(hudImages[1], enemyBarX, enemyBarY - 6, Graphics.LEFT | Graphics.TOP);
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
            switch (scene) {
                case 0:
                    drawFadeScreen(g);
                    break;
                case 1:
                    drawTitleLoading(g);
                    break;
                case 2:
                    drawSplashScreen(g);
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
                    drawGameScreen(g);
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
        g.setColor(0x000000);
        g.fillRect(0, 0, 240, 320);
        g.setColor(16777215);
        g.drawString("开启音乐吗？", 120, 160, Graphics.HCENTER | Graphics.TOP);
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
        g.drawString("加载中...", 120, 260, Graphics.HCENTER | Graphics.TOP);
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
            g.drawImage(roomImage, 0, 0, Graphics.LEFT | Graphics.TOP);
            g.drawImage(talkSpotImages[0], 153, 130, Graphics.LEFT | Graphics.TOP);
            g.drawImage(talkSpotImages[1], 63, 130, Graphics.LEFT | Graphics.TOP);
            RenderUtil.drawTransformed(g, fingerImage, (byte) 6, 120 - (buttonImages[0].getWidth() / 2), 60 + (frameCounter % 3));
            player.draw(g, cameraX, cameraY);
            // The player stands on the right spot inside the box 137<x<163, 170<y<180. The bubble
            // is highlighted and atRightTalkSpot is set for other code to read. The idle bubble
            // hides once rightTalkDone is set; the left spot works the same way with leftTalkDone.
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
                if (!this.leftTalkDone) {
                    g.drawImage(talkImages[0], 67, 118, 0);
                }
                this.atLeftTalkSpot = false;
            }
            if (this.dialogVisible) {
                g.setClip(0, 0, 240, 320);
                drawDialog(g, 0, 0);
            }
            // Moving above y 270 sets hintFlags[0] for good, which turns off the direction hints
            // drawn at the end of this method.
            if (player.posY < 270) {
                hintFlags[0] = 1;
            }
            // Crossing above y 130 leaves the room only when both talks are done. With currentArea
            // now 1, the level tables are read at index 0. Otherwise the exit prompt opens once,
            // and exitPromptShown stops it reopening every frame until the player drops back below
            // 130.
            if (player.posY < 130) {
                if (this.rightTalkDone && this.leftTalkDone) {
                    this.currentArea = 1;
                    this.autoAdvance = false;
                    this.startTileX = areaStartX[this.currentArea - 1];
                    this.startTileY = areaStartY[this.currentArea - 1];
                    enterScene(7);
                } else if (!this.exitPromptShown) {
                    talkTargetId = 34;
                    openChapter(2, 1);
                    this.dialogVisible = true;
                    this.exitPromptShown = true;
                }
            } else {
                this.exitPromptShown = false;
            }
            if (hintFlags[0] == 0) {
                // The hints draw four finger arrows and key-label bubbles: "2" above, "8" below,
                // "4" left, "6" right of the player.
                RenderUtil.drawTransformed(g, fingerImage, (byte) 6, (player.posX + cameraX) - (buttonImages[0].getWidth() / 2), (player.posY + cameraY) - 60 - 20);
                drawBubble(g, "2", player.posX + cameraX, (player.posY + cameraY) - 60);
                RenderUtil.drawTransformed(g, fingerImage, (byte) 5, (player.posX + cameraX) - (buttonImages[0].getWidth() / 2), (player.posY + cameraY) - 20 + 20);
                drawBubble(g, "8", player.posX + cameraX, (player.posY + cameraY) - 20);
                RenderUtil.drawTransformed(g, fingerImage, (byte) 3, (((player.posX + cameraX) - 20) - 20) - (buttonImages[0].getWidth() / 2), (player.posY + cameraY) - 40);
                drawBubble(g, "4", (player.posX + cameraX) - 20, (player.posY + cameraY) - 40);
                RenderUtil.drawTransformed(g, fingerImage, (byte) 0, (((player.posX + cameraX) + 20) + 20) - (buttonImages[0].getWidth() / 2), (player.posY + cameraY) - 40);
                drawBubble(g, "6", (player.posX + cameraX) + 20, (player.posY + cameraY) - 40);
                return;
            }
            return;
        }
        g.setColor(0x000000);
        g.fillRect(0, 0, 240, 320);
        g.drawImage(mapImage, 0, 30, Graphics.LEFT | Graphics.TOP);
        drawOutlinedText(g, "跳过", 238, 318, 16711680, 0, Graphics.RIGHT | Graphics.BOTTOM);
        // The clip limits the scrolling text to y 170 to 300. Each line sits at 290 + i*21 -
        // scriptTimer, so raising scriptTimer scrolls the text upward.
        g.setClip(0, 170, 240, 130);
        int i = this.cutsceneIndex;
        while (i < (this.cutsceneIndex + 9 > dialogueLines.length ? dialogueLines.length : this.cutsceneIndex + 9)) {
            drawOutlinedText(g, dialogueLines[i], 121, 290 + (i * 21) - scriptTimer, 16776960, 0, Graphics.HCENTER | Graphics.TOP);
            i++;
        }
    }
    
    private void drawLoadingOverlay(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, 240, 320);
        g.setColor(16777215);
        g.drawString("加载中...", 120, 260, Graphics.HCENTER | Graphics.TOP);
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
            // shiftX/shiftY: talkImages[1] when it is inContact with a nonzero state, talkImages[0]
            // when it is inRange.
            if (actors[indices[i3]] != null && actors[indices[i3]].active) {
                actors[indices[i3]].draw(g, cameraX, cameraY);
                if (actors[indices[i3]].inContact && actors[indices[i3]].state != 0) {
                    g.drawImage(talkImages[1], ((actors[indices[i3]].posX + cameraX) - (talkImages[1].getWidth() / 2)) + actors[indices[i3]].shiftX, ((actors[indices[i3]].posY - 50) + cameraY) + actors[indices[i3]].shiftY, 0);
                }
                if (actors[indices[i3]].inRange) {
                    g.drawImage(talkImages[0], ((actors[indices[i3]].posX + cameraX) - (talkImages[0].getWidth() / 2)) + actors[indices[i3]].shiftX, ((actors[indices[i3]].posY - 50) + cameraY) + actors[indices[i3]].shiftY, 0);
                }
            }
        }
    }
    
    /**
     * Reveals the panel from the right edge; the clip width is slideStep*slideSpeed. For example,
     * slideStep 4 and slideSpeed 10 give a clip from x 200 with width 40.
     */
    private void drawCommandMenu(Graphics g) {
        g.setClip(240 - (this.slideStep * this.slideSpeed), 108, 0 + (this.slideStep * this.slideSpeed), 103);
        g.drawImage(markImages[1], 0, 108, Graphics.LEFT | Graphics.TOP);
        g.drawImage(menuIconsImage, 54, 127, Graphics.LEFT | Graphics.TOP);
        if (this.menuReady) {
            // The cursor is a 24x24 cell at 54 + menuCursor*24. Shifting the image left by
            // (frameCounter % 3)*24 shows one of three animation frames.
            g.setClip(54 + (this.menuCursor * 24), 175, 24, 24);
            g.drawImage(menuCursorImage, (54 + (this.menuCursor * 24)) - ((frameCounter % 3) * 24), 175, Graphics.LEFT | Graphics.TOP);
        }
        // A 13 px marker strip rides the revealing edge until the edge would pass x 0, then stays
        // pinned at 0. Every two pages the image shifts 13 px, switching between its two frames.
        if (227 - (this.slideStep * this.slideSpeed) > 0) {
            g.setClip(227 - (this.slideStep * this.slideSpeed), 100, 13, 119);
            g.drawImage(markImages[0], (227 - (this.slideStep * this.slideSpeed)) - (((this.slideStep / 2) % 2) * 13), 100, Graphics.LEFT | Graphics.TOP);
        } else {
            g.setClip(0, 100, 13, 119);
            g.drawImage(markImages[0], 0, 100, Graphics.LEFT | Graphics.TOP);
        }
        g.setClip(0, 0, 240, 320);
    }
    
    /**
     * Builds all twelve "label + value" strings on every call and returns one. Index 9 shows
     * baseStats[12] - baseStats[11], and indices 2 and 3 show current/maximum pairs.
     */
    private String getMenuLabel(int index) {
        String[] list = {PlayerCharacter.hudLabels[0] + baseStats[14], PlayerCharacter.hudLabels[1] + baseStats[8], PlayerCharacter.hudLabels[2] + baseStats[0] + "/" + baseStats[1], PlayerCharacter.hudLabels[3] + baseStats[2] + "/" + baseStats[3], PlayerCharacter.hudLabels[4] + baseStats[4], PlayerCharacter.hudLabels[5] + baseStats[6], PlayerCharacter.hudLabels[6] + baseStats[5], PlayerCharacter.hudLabels[7] + baseStats[7], PlayerCharacter.hudLabels[8] + baseStats[9], PlayerCharacter.hudLabels[9] + (baseStats[12] - baseStats[11]), PlayerCharacter.hudLabels[10] + baseStats[13], PlayerCharacter.hudLabels[11] + baseStats[10]};
        return list[index];
    }
    
    private void drawStatusScreen(Graphics g) {
        g.drawImage(backgroundImage, 0, 0, Graphics.LEFT | Graphics.TOP);
        g.drawImage(addIcon, 100, 10 + (this.attributeCursor * lineHeight), Graphics.LEFT | Graphics.TOP);
        drawFrame(g, 0, 240, 240, 80);
        for (int i = 0; i < textBoxLines.length; i++) {
            drawOutlinedText(g, textBoxLines[i], 16, 245 + (i * lineHeight), 16776960, 0, Graphics.LEFT | Graphics.TOP);
        }
        // setFacing(1) is applied before drawing the player as a portrait at a fixed 40,64
        // instead of world coordinates.
        player.setFacing((byte) 1);
        player.draw(g, 40, 64);
        // The labels go in two columns, x 115 and x 2, one lineHeight apart. The first four rows
        // use a cyan color and the rest use yellow.
        drawOutlinedText(g, getMenuLabel(0), 115, 10 + (0 * lineHeight), 54015, 0, Graphics.LEFT | Graphics.TOP);
        drawOutlinedText(g, getMenuLabel(1), 115, 10 + (1 * lineHeight), 54015, 0, Graphics.LEFT | Graphics.TOP);
        drawOutlinedText(g, getMenuLabel(2), 115, 10 + (2 * lineHeight), 54015, 0, Graphics.LEFT | Graphics.TOP);
        drawOutlinedText(g, getMenuLabel(3), 115, 10 + (3 * lineHeight), 54015, 0, Graphics.LEFT | Graphics.TOP);
        drawOutlinedText(g, getMenuLabel(8), 115, 10 + (4 * lineHeight), 16776960, 0, Graphics.LEFT | Graphics.TOP);
        drawOutlinedText(g, getMenuLabel(6), 115, 10 + (5 * lineHeight), 16776960, 0, Graphics.LEFT | Graphics.TOP);
        drawOutlinedText(g, getMenuLabel(7), 115, 10 + (6 * lineHeight), 16776960, 0, Graphics.LEFT | Graphics.TOP);
        drawOutlinedText(g, getMenuLabel(10), 2, 10 + (4 * lineHeight), 16776960, 0, Graphics.LEFT | Graphics.TOP);
        drawOutlinedText(g, getMenuLabel(4), 2, 10 + (5 * lineHeight), 16776960, 0, Graphics.LEFT | Graphics.TOP);
        drawOutlinedText(g, getMenuLabel(5), 2, 10 + (6 * lineHeight), 16776960, 0, Graphics.LEFT | Graphics.TOP);
        drawOutlinedText(g, getMenuLabel(9), 2, 10 + (7 * lineHeight), 16776960, 0, Graphics.LEFT | Graphics.TOP);
    }
    
    /**
     * Centres a dialogWidth x dialogHeight frame on screen. The leftButton image marks the row
     * whose index equals optionCursor.
     */
    private void drawSystemMenu(Graphics g) {
        drawFrame(g, (240 - this.dialogWidth) / 2, (320 - this.dialogHeight) / 2, this.dialogWidth, this.dialogHeight);
        for (int i = 0; i < systemMenuLabels.length; i++) {
            if (this.optionCursor == i) {
                g.drawImage(leftButton, ((240 - this.dialogWidth) / 2) + 16, ((320 - this.dialogHeight) / 2) + 14 + (i * lineHeight), Graphics.LEFT | Graphics.TOP);
            }
            drawOutlinedText(g, systemMenuLabels[i], 120, ((320 - this.dialogHeight) / 2) + 14 + (i * lineHeight), 16776960, 0, Graphics.HCENTER | Graphics.TOP);
        }
    }
    
    private void drawSaveDialog(Graphics g) {
        drawFrame(g, (240 - this.dialogWidth) / 2, (320 - this.dialogHeight) / 2, this.dialogWidth, this.dialogHeight);
        // Until saveDone is set, the dialog lists messageLines; afterwards it shows only the
        // success text.
        if (!this.saveDone) {
            for (int i = 0; i < this.messageLines.length; i++) {
                drawOutlinedText(g, this.messageLines[i], 120, ((320 - this.dialogHeight) / 2) + 10 + (i * lineHeight), 16776960, 0, Graphics.HCENTER | Graphics.TOP);
            }
            return;
        }
        drawOutlinedText(g, "保存成功", 120, ((320 - this.dialogHeight) / 2) + 10, 16776960, 0, Graphics.HCENTER | Graphics.TOP);
    }
    
    private void drawHelpPages(Graphics g) {
        drawFrame(g, (240 - this.dialogWidth) / 2, (320 - this.dialogHeight) / 2, this.dialogWidth, this.dialogHeight);
        if (this.helpPage < helpLines.length / this.pageSize) {
            for (int i = 0 + (this.helpPage * this.pageSize); i < 0 + (this.helpPage * this.pageSize) + this.pageSize; i++) {
                drawOutlinedText(g, helpLines[i], 120, ((320 - this.dialogHeight) / 2) + 10 + ((i - (this.helpPage * this.pageSize)) * lineHeight), 16776960, 0, Graphics.HCENTER | Graphics.TOP);
            }
            return;
        }
        for (int i2 = 0 + (this.helpPage * this.pageSize); i2 < 0 + (this.helpPage * this.pageSize) + (helpLines.length % this.pageSize); i2++) {
            drawOutlinedText(g, helpLines[i2], 120, ((320 - this.dialogHeight) / 2) + 10 + ((i2 - (this.helpPage * this.pageSize)) * lineHeight), 16776960, 0, Graphics.HCENTER | Graphics.TOP);
        }
    }

    /*
     * Draws the game's menu screens on the full canvas: a skill grid over two pages, an equipment slot
     * page, an inventory page, a dialogue choice screen and a shop list with prices. Each paint method
     * first redraws the background (most also draw a border), then reads the cursor, page and popup
     * fields together with static tables in PlayerCharacter and DialogueScript to decide what to draw. Those fields
     * must therefore be set before a repaint. The inventory and shop pages share one row layout: at
     * most four rows are visible, shifted by a scroll offset. Both send categories 0–3 to a list
     * helper and draw category 4 themselves. Painting also writes canUseItem for the selected row, so
     * that flag follows the last repaint.
     */

    // ====================== 技能页面 ======================
    private void drawSkillScreen(Graphics g) {
        // The background starts at the origin, and everything after paints over it.
        g.drawImage(backgroundImage, 0, 0, Graphics.LEFT | Graphics.TOP);
        // Page 0 shows skillGrid rows 0–8, and any other page shows 9 onward. When
        // skillInfoShown is true, the grid is replaced by messageLines.
        if (skillPage == 0) {
            if (!skillInfoShown) {
                drawOutlinedText(g, "体术", 210, 20, 16711680, 16776960, Graphics.HCENTER | Graphics.TOP);
                // Each cell narrows the clip, so it is reset before the loop. That keeps the
                // outlines of the first cell from being cut.
                RenderUtil.resetClip(g);
                for (int i = 0; i < 9; i++) {
                    g.setColor(29662);
                    // Each cell's top-left corner is (x - 20, y - 20). The outer 2-pixel ring
                    // always uses one colour; the inner 1-pixel ring changes colour for the
                    // selected cell.
                    g.drawRect(skillGrid[i][0] - 20 - 2, skillGrid[i][1] - 20 - 2, cardWidth + 4, cardHeight + 4);
                    if (skillCursor == i) {
                        g.setColor(16711680);
                    } else {
                        g.setColor(54015);
                    }
                    g.drawRect(skillGrid[i][0] - 20 - 1, skillGrid[i][1] - 20 - 1, cardWidth + 2, cardHeight + 2);
                    // Clipping to one icon cell means only a single frame of the shared icon sheet
                    // shows through.
                    g.setClip(skillGrid[i][0] - 20, skillGrid[i][1] - 20, cardWidth, cardHeight);
                    // The sheet holds 10 frames per row, and the icon number is 1-based, hence the
                    // -1. For example, frame 23 gives column 3 and row 2. The sheet is then drawn
                    // 3*cardWidth left and 2*cardHeight up, so that frame lands inside the clip.
                    g.drawImage(cardImages[0], skillGrid[i][0] - 20 - cardFrames[skillGrid[i][2] - 1] % 10 * cardWidth, skillGrid[i][1] - 20 - cardFrames[skillGrid[i][2] - 1] / 10 * cardHeight, Graphics.LEFT | Graphics.TOP);
                    // The number from column 4 is drawn only once the player's level reaches the
                    // required level in column 3.
                    if (player.level >= skillGrid[i][3]) {
                        drawOutlinedText(g, "" + skillGrid[i][4], skillGrid[i][0] - 20, skillGrid[i][1] - 20, 16776960, 0, Graphics.LEFT | Graphics.TOP);
                    }
                    // The clip is cleared before the add marker is drawn 10 px into the cell, so
                    // the marker can extend past the cell's edge.
                    if (player.level >= skillGrid[i][3] && skillCursor == i) {
                        RenderUtil.resetClip(g);
                        g.drawImage(addIcon, skillGrid[i][0] - 20 + 10, skillGrid[i][1] - 20 + 10, Graphics.LEFT | Graphics.TOP);
                    }
                    // The locked overlay is drawn while the cell clip is still active, so it is
                    // trimmed to the icon cell.
                    if (player.level < skillGrid[i][3]) {
                        g.drawImage(cardImages[1], skillGrid[i][0] - 20, skillGrid[i][1] - 20, Graphics.LEFT | Graphics.TOP);
                    }
                    // Resetting the clip here lets the next cell's outlines draw in full.
                    RenderUtil.resetClip(g);
                }
                // An info box 80 px high sits below the grid at y 240. The current skill points
                // are appended to the PlayerCharacter.skillHints[2] label.
                if (flags[0]) {
                    drawFrame(g, 0, 240, 240, 80);
                    drawOutlinedText(g, PlayerCharacter.skillHints[0], 16, 250, 16776960, 0, Graphics.LEFT | Graphics.TOP);
                    drawOutlinedText(g, PlayerCharacter.skillHints[1], 16, 270, 16776960, 0, Graphics.LEFT | Graphics.TOP);
                    drawOutlinedText(g, PlayerCharacter.skillHints[2] + player.skillPoints, 16, 290, 16776960, 0, Graphics.LEFT | Graphics.TOP);
                } else {
                    drawFrame(g, 0, 240, 240, 80);
                    drawOutlinedText(g, PlayerCharacter.skillHints[0], 16, 250, 16776960, 0, Graphics.LEFT | Graphics.TOP);
                    drawOutlinedText(g, PlayerCharacter.skillHints[2] + player.skillPoints, 16, 270, 16776960, 0, Graphics.LEFT | Graphics.TOP);
                }
            } else {
                // Text mode draws one line per string, starting at y 10 and spaced lineHeight
                // apart.
                for (int i = 0; i < messageLines.length; i++) {
                    drawOutlinedText(g, messageLines[i], 16, 10 + i * lineHeight, 16776960, 0, Graphics.LEFT | Graphics.TOP);
                }
            }
        } else if (!skillInfoShown) {
            // This is the same cell drawing as page 0, but the loop runs from index 9 to the end
            // of skillGrid. Changes to one loop need to be mirrored in the other.
            drawOutlinedText(g, "忍术", 210, 20, 16711680, 16776960, Graphics.HCENTER | Graphics.TOP);
            RenderUtil.resetClip(g);
            for (int i = 9; i < skillGrid.length; i++) {
                g.setColor(29662);
                g.drawRect(skillGrid[i][0] - 20 - 2, skillGrid[i][1] - 20 - 2, cardWidth + 4, cardHeight + 4);
                if (skillCursor == i) {
                    g.setColor(16711680);
                } else {
                    g.setColor(54015);
                }
                g.drawRect(skillGrid[i][0] - 20 - 1, skillGrid[i][1] - 20 - 1, cardWidth + 2, cardHeight + 2);
                g.setClip(skillGrid[i][0] - 20, skillGrid[i][1] - 20, cardWidth, cardHeight);
                g.drawImage(cardImages[0], skillGrid[i][0] - 20 - cardFrames[skillGrid[i][2] - 1] % 10 * cardWidth, skillGrid[i][1] - 20 - cardFrames[skillGrid[i][2] - 1] / 10 * cardHeight, Graphics.LEFT | Graphics.TOP);
                if (player.level >= skillGrid[i][3]) {
                    drawOutlinedText(g, "" + skillGrid[i][4], skillGrid[i][0] - 20, skillGrid[i][1] - 20, 16776960, 0, Graphics.LEFT | Graphics.TOP);
                }
                if (player.level >= skillGrid[i][3] && skillCursor == i) {
                    RenderUtil.resetClip(g);
                    g.drawImage(addIcon, skillGrid[i][0] - 20 + 10, skillGrid[i][1] - 20 + 10, Graphics.LEFT | Graphics.TOP);
                }
                if (player.level < skillGrid[i][3]) {
                    g.drawImage(cardImages[1], skillGrid[i][0] - 20, skillGrid[i][1] - 20, Graphics.LEFT | Graphics.TOP);
                }
                RenderUtil.resetClip(g);
            }
            if (flags[0]) {
                drawFrame(g, 0, 240, 240, 80);
                drawOutlinedText(g, PlayerCharacter.skillHints[0], 16, 250, 16776960, 0, Graphics.LEFT | Graphics.TOP);
                drawOutlinedText(g, PlayerCharacter.skillHints[1], 16, 270, 16776960, 0, Graphics.LEFT | Graphics.TOP);
                drawOutlinedText(g, PlayerCharacter.skillHints[2] + player.skillPoints, 16, 290, 16776960, 0, Graphics.LEFT | Graphics.TOP);
            } else {
                drawFrame(g, 0, 240, 240, 80);
                drawOutlinedText(g, PlayerCharacter.skillHints[0], 16, 250, 16776960, 0, Graphics.LEFT | Graphics.TOP);
                drawOutlinedText(g, PlayerCharacter.skillHints[2] + player.skillPoints, 16, 270, 16776960, 0, Graphics.LEFT | Graphics.TOP);
            }
        } else {
            for (int i = 0; i < messageLines.length; i++) {
                drawOutlinedText(g, messageLines[i], 16, 10 + i * lineHeight, 16776960, 0, Graphics.LEFT | Graphics.TOP);
            }
        }
        if (!skillInfoShown) {
            // 左右翻页箭头
            g.setClip(180 + frameCounter % 2, 20, 7, 11);
            // An anchor of 0 is treated as top-left in MIDP. For the second arrow, the image is
            // drawn at 223 but clipped at 230, so the 7 px slice starting 7 px into the image is
            // what shows.
            g.drawImage(arrowImages[2], 180 + frameCounter % 2, 20, 0);
            g.setClip(230 + frameCounter % 2, 20, 7, 11);
            g.drawImage(arrowImages[2], 223 + frameCounter % 2, 20, 0);
        }
    }

    // ====================== 装备页面 ======================
    private void drawEquipScreen(Graphics g) {
        g.drawImage(backgroundImage, 0, 0, Graphics.LEFT | Graphics.TOP);
        // The border spans the whole 240x320 screen, over the background.
        drawFrameBorder(g, 0, 0, 240, 320);
        g.setColor(54015);
        // A two-pixel divider separates the slot list from the stats panel. With lineHeight 20, it
        // falls at y 135 and 136.
        g.drawLine(20, lineHeight * 6 + 15, 220, lineHeight * 6 + 15);
        g.setColor(255);
        g.drawLine(20, lineHeight * 6 + 15 + 1, 220, lineHeight * 6 + 15 + 1);
        // There are four equipment slots, spaced lineHeight + 2 apart from y 10. The selected slot
        // gets two nested rectangles.
        for (int i = 0; i < 4; i++) {
            if (equipCursor == i) {
                g.setColor(54015);
                g.drawRect(13, 10 + i * (lineHeight + 2) - 2, 214, fontHeight + 2);
                g.setColor(255);
                g.drawRect(14, 10 + i * (lineHeight + 2) - 1, 212, fontHeight);
            }
            drawOutlinedText(g, PlayerCharacter.slotNames[i], 16, 10 + i * (lineHeight + 2), 16776960, 0, Graphics.LEFT | Graphics.TOP);
            // PlayerCharacter.equippedIds[i] is the index of the item in slot i, and emptySlot
            // marks an empty slot, shown as "无". The RIGHT anchor makes the item name end
            // at x 224.
            if (PlayerCharacter.equippedIds[i] == emptySlot) {
                drawOutlinedText(g, "无", 224, 10 + i * (lineHeight + 2), 16776960, 0, Graphics.RIGHT | Graphics.TOP);
            } else {
                drawOutlinedText(g, PlayerCharacter.equipNames[i][PlayerCharacter.equippedIds[i]], 224, 10 + i * (lineHeight + 2), 16776960, 0, Graphics.RIGHT | Graphics.TOP);
            }
        }
        // Stats are skipped for an empty slot; otherwise the marker value would be used as an item
        // index into equipStatTable.
        if (PlayerCharacter.equippedIds[equipCursor] != emptySlot) {
            // Each label from statBonusLabels is paired with equipStatTable[slot][item][stat].
            // Stats 0–3 fill the left column at x 16. Stats from 4 onward restart at row 0 in the
            // right column at x 120, so eight labels make two columns of four. Stat 7 gets the
            // suffix "力".
            for (int i = 0; i < PlayerCharacter.statBonusLabels.length; i++) {
                if (i < 4) {
                    drawOutlinedText(g, PlayerCharacter.statBonusLabels[i] + PlayerCharacter.equipStatTable[equipCursor][PlayerCharacter.equippedIds[equipCursor]][i], 16, lineHeight * 6 + 15 + 10 + i * lineHeight, 16776960, 0, Graphics.LEFT | Graphics.TOP);
                } else if (i == 7) {
                    drawOutlinedText(g, PlayerCharacter.statBonusLabels[i] + PlayerCharacter.equipStatTable[equipCursor][PlayerCharacter.equippedIds[equipCursor]][i] + "力", 120, lineHeight * 6 + 15 + 10 + (i - 4) * lineHeight, 16776960, 0, Graphics.LEFT | Graphics.TOP);
                } else {
                    drawOutlinedText(g, PlayerCharacter.statBonusLabels[i] + PlayerCharacter.equipStatTable[equipCursor][PlayerCharacter.equippedIds[equipCursor]][i], 120, lineHeight * 6 + 15 + 10 + (i - 4) * lineHeight, 16776960, 0, Graphics.LEFT | Graphics.TOP);
                }
            }
        }
        if (equipPopupOpen) {
            // The popup frame is four rows tall and centred on y 160. Its rows begin 1.5 rows
            // above centre; with lineHeight 20, the frame spans 120–200 and the rows sit at 130,
            // 150 and 170.
            drawFrame(g, 60, 160 - lineHeight * 2, 120, lineHeight * 4);
            for (int i = 0; i < equipLabels.length; i++) {
                RenderUtil.resetClip(g);
                if (popupCursor == i) {
                    g.setColor(54015);
                    // The selected popup row is marked by two nested filled rectangles. Its text
                    // is centred on x 120.
                    g.fillRect(68, 160 - lineHeight * 3 / 2 + i * lineHeight - 1, 104, lineHeight - 2);
                    g.setColor(255);
                    g.fillRect(69, 160 - lineHeight * 3 / 2 + i * lineHeight, 102, lineHeight - 4);
                }
                drawOutlinedText(g, equipLabels[i], 120, 160 - lineHeight * 3 / 2 + i * lineHeight, 16776960, 0, Graphics.HCENTER | Graphics.TOP);
            }
        }
    }

    // ====================== 物品页面 ======================
    private void drawInventoryScreen(Graphics g) {
        g.drawImage(backgroundImage, 0, 0, Graphics.LEFT | Graphics.TOP);
        drawFrameBorder(g, 0, 0, 240, 320);
        g.setColor(54015);
        // This divider sits 10 px lower than on the equipment page, making room for the category
        // tab bar at the top.
        g.drawLine(20, lineHeight * 6 + 15 + 10, 220, lineHeight * 6 + 15 + 10);
        g.setColor(255);
        g.drawLine(20, lineHeight * 6 + 15 + 1 + 10, 220, lineHeight * 6 + 15 + 1 + 10);
        g.setColor(54015);
        // The tab bar is two nested filled strips, one font height tall.
        g.fillRect(8, 8, 224, fontHeight + 2);
        g.setColor(255);
        g.fillRect(9, 9, 222, fontHeight);
        // Tabs are 44 px apart. The tab at itemCursor is drawn with a different first colour
        // value.
        for (int i = 0; i < PlayerCharacter.slotNames.length; i++) {
            if (categoryIndex == i) {
                drawOutlinedText(g, PlayerCharacter.slotNames[i], 10 + i * 44, 10, 16711680, 0, Graphics.LEFT | Graphics.TOP);
            } else {
                drawOutlinedText(g, PlayerCharacter.slotNames[i], 10 + i * 44, 10, 16776960, 0, Graphics.LEFT | Graphics.TOP);
            }
        }
        // Categories 0–3 share drawInventoryList, each with its own table. Category 4 holds usable
        // items and is drawn inline because its detail panel differs.
        switch (categoryIndex) {
            case 0:
                drawInventoryList(g, PlayerCharacter.inventoryWeapon);
                break;
            case 1:
                drawInventoryList(g, PlayerCharacter.inventoryHead);
                break;
            case 2:
                drawInventoryList(g, PlayerCharacter.inventoryBody);
                break;
            case 3:
                drawInventoryList(g, PlayerCharacter.inventoryHand);
                break;
            case 4:
                // Example: with six items and scrollOffset 2, rows 0–3 show entries 2–5.
                for (int i = 0; i < (listCounts[categoryIndex] > 4 ? 4 : listCounts[categoryIndex]); i++) {
                    if (listCursor == i + scrollOffset) {
                        g.setColor(54015);
                        g.fillRect(13, 45 + i * (lineHeight + 2) - 2, 214, fontHeight + 2);
                        g.setColor(255);
                        g.fillRect(14, 45 + i * (lineHeight + 2) - 1, 212, fontHeight);
                        // Column 0 of a row is the item kind. Kinds 1 and 2 show the restore
                        // amount from equipStatTable[4][kind][0] plus a tip line. Any other kind
                        // is labelled "任务物品" and leaves canUseItem unchanged.
                        switch (PlayerCharacter.inventoryItem[scrollOffset + i][0]) {
                            case 1:
                                drawOutlinedText(g, "恢复HP:" + PlayerCharacter.equipStatTable[categoryIndex][PlayerCharacter.inventoryItem[scrollOffset + i][0]][0], 16, lineHeight * 6 + 15 + 10 + 10, 16776960, 0, Graphics.LEFT | Graphics.TOP);
                                drawOutlinedText(g, getMenuLabel(2), 16, lineHeight * 7 + 15 + 10 + 10, 16776960, 0, Graphics.LEFT | Graphics.TOP);
                                canUseItem = true;
                                break;
                            case 2:
                                drawOutlinedText(g, "恢复MP:" + PlayerCharacter.equipStatTable[categoryIndex][PlayerCharacter.inventoryItem[scrollOffset + i][0]][0], 16, lineHeight * 6 + 15 + 10 + 10, 16776960, 0, Graphics.LEFT | Graphics.TOP);
                                drawOutlinedText(g, getMenuLabel(3), 16, lineHeight * 7 + 15 + 10 + 10, 16776960, 0, Graphics.LEFT | Graphics.TOP);
                                canUseItem = true;
                                break;
                            default:
                                drawOutlinedText(g, "任务物品", 16, lineHeight * 6 + 15 + 10 + 10, 16776960, 0, Graphics.LEFT | Graphics.TOP);
                                break;
                        }
                    }
                    // An entry with a count of 0 draws no text but still takes up its row. The
                    // highlight above is drawn regardless of the count.
                    if (PlayerCharacter.inventoryItem[scrollOffset + i][1] > 0) {
                        drawOutlinedText(g, PlayerCharacter.equipNames[categoryIndex][PlayerCharacter.inventoryItem[scrollOffset + i][0]], 16, 45 + i * (lineHeight + 2), 16776960, 0, Graphics.LEFT | Graphics.TOP);
                        drawOutlinedText(g, "" + PlayerCharacter.inventoryItem[scrollOffset + i][1], 224, 45 + i * (lineHeight + 2), 16776960, 0, Graphics.RIGHT | Graphics.TOP);
                    }
                }
                break;
        }
        // The BOTTOM anchor puts the money line on the bottom edge at y 312.
        drawOutlinedText(g, "钱：" + player.gold, 16, 312, 16776960, 0, Graphics.LEFT | Graphics.BOTTOM);
        if (popupOpen) {
            drawFrame(g, 60, 160 - lineHeight * 2, 120, lineHeight * 4);
            // Rows start half of dialogItems.length rows above y 160. For example, 3 options with
            // lineHeight 20 put the first row at 130.
            for (int i = 0; i < dialogItems.length; i++) {
                RenderUtil.resetClip(g);
                if (popupCursor == i) {
                    g.setColor(54015);
                    g.fillRect(68, 160 - lineHeight * dialogItems.length / 2 + i * lineHeight - 1, 104, lineHeight - 2);
                    g.setColor(255);
                    g.fillRect(69, 160 - lineHeight * dialogItems.length / 2 + i * lineHeight, 102, lineHeight - 4);
                }
                drawOutlinedText(g, dialogItems[i], 120, 160 - lineHeight * dialogItems.length / 2 + i * lineHeight, 16776960, 0, Graphics.HCENTER | Graphics.TOP);
            }
        }
    }

    // ====================== 物品列表通用渲染 ======================
    private void drawInventoryList(Graphics g, int[][] data) {
        // Rows follow the same window of at most four, starting at scrollOffset. data[k][0] is
        // the item index into equipStatTable and slotNames, and data[k][1] is the owned count.
        for (int i = 0; i < (listCounts[categoryIndex] > 4 ? 4 : listCounts[categoryIndex]); i++) {
            if (listCursor == i + scrollOffset) {
                g.setColor(54015);
                g.fillRect(13, 45 + i * (lineHeight + 2) - 2, 214, fontHeight + 2);
                g.setColor(255);
                g.fillRect(14, 45 + i * (lineHeight + 2) - 1, 212, fontHeight);
                // The stats panel for the selected row uses the same two-column split as the
                // equipment page, but 10 px lower, below the tab bar.
                for (int j = 0; j < PlayerCharacter.statBonusLabels.length; j++) {
                    if (j < 4) {
                        drawOutlinedText(g, PlayerCharacter.statBonusLabels[j] + PlayerCharacter.equipStatTable[categoryIndex][data[scrollOffset + i][0]][j], 16, lineHeight * 6 + 15 + 10 + 10 + j * lineHeight, 16776960, 0, Graphics.LEFT | Graphics.TOP);
                    } else if (j == 7) {
                        // Stat 7 is compared with player.strength. If it is higher, it is drawn
                        // in another colour and canUseItem becomes false. For example, a
                        // requirement of 12 against a power of 10 gives false, and 10 against 10
                        // gives true.
                        if (PlayerCharacter.equipStatTable[categoryIndex][data[scrollOffset + i][0]][j] > player.strength) {
                            drawOutlinedText(g, PlayerCharacter.statBonusLabels[j] + PlayerCharacter.equipStatTable[categoryIndex][data[scrollOffset + i][0]][j] + "力", 120, lineHeight * 6 + 15 + 10 + 10 + (j - 4) * lineHeight, 16711680, 0, Graphics.LEFT | Graphics.TOP);
                            canUseItem = false;
                        } else {
                            canUseItem = true;
                            drawOutlinedText(g, PlayerCharacter.statBonusLabels[j] + PlayerCharacter.equipStatTable[categoryIndex][data[scrollOffset + i][0]][j] + "力", 120, lineHeight * 6 + 15 + 10 + 10 + (j - 4) * lineHeight, 16776960, 0, Graphics.LEFT | Graphics.TOP);
                        }
                    } else {
                        drawOutlinedText(g, PlayerCharacter.statBonusLabels[j] + PlayerCharacter.equipStatTable[categoryIndex][data[scrollOffset + i][0]][j], 120, lineHeight * 6 + 15 + 10 + 10 + (j - 4) * lineHeight, 16776960, 0, Graphics.LEFT | Graphics.TOP);
                    }
                }
            }
            // Only entries with a positive count get a name and a right-aligned count.
            if (data[scrollOffset + i][1] > 0) {
                drawOutlinedText(g, PlayerCharacter.equipNames[categoryIndex][data[scrollOffset + i][0]], 16, 45 + i * (lineHeight + 2), 16776960, 0, Graphics.LEFT | Graphics.TOP);
                drawOutlinedText(g, "" + data[scrollOffset + i][1], 224, 45 + i * (lineHeight + 2), 16776960, 0, Graphics.RIGHT | Graphics.TOP);
            }
        }
    }

    // ====================== 对话/选择菜单 ======================
    private void drawShopChoiceScreen(Graphics g) {
        g.drawImage(backgroundImage, 0, 0, Graphics.LEFT | Graphics.TOP);
        drawFrameBorder(g, 0, 0, 240, 320);
        g.setColor(54015);
        // A fixed divider at y 100 separates the speaker header from the choices.
        g.drawLine(20, 100, 220, 100);
        g.setColor(255);
        g.drawLine(20, 101, 220, 101);
        // Only levels 10, 11, 15, 22 and 23 draw the portrait and a speaker name, found at index
        // talkTargetId - 8 (10 → 2, 23 → 15). Any other level leaves the header empty.
        switch (talkTargetId) {
            case 10:
                g.drawImage(portraitImage, 20, 20, Graphics.LEFT | Graphics.TOP);
                drawOutlinedText(g, DialogueScript.speakerNames[talkTargetId - 8], 60, 20, 16776960, 0, Graphics.LEFT | Graphics.TOP);
                break;
            case 11:
                g.drawImage(portraitImage, 20, 20, Graphics.LEFT | Graphics.TOP);
                drawOutlinedText(g, DialogueScript.speakerNames[talkTargetId - 8], 60, 20, 16776960, 0, Graphics.LEFT | Graphics.TOP);
                break;
            case 15:
                g.drawImage(portraitImage, 20, 20, Graphics.LEFT | Graphics.TOP);
                drawOutlinedText(g, DialogueScript.speakerNames[talkTargetId - 8], 60, 20, 16776960, 0, Graphics.LEFT | Graphics.TOP);
                break;
            case 22:
                g.drawImage(portraitImage, 20, 20, Graphics.LEFT | Graphics.TOP);
                drawOutlinedText(g, DialogueScript.speakerNames[talkTargetId - 8], 60, 20, 16776960, 0, Graphics.LEFT | Graphics.TOP);
                break;
            case 23:
                g.drawImage(portraitImage, 20, 20, Graphics.LEFT | Graphics.TOP);
                drawOutlinedText(g, DialogueScript.speakerNames[talkTargetId - 8], 60, 20, 16776960, 0, Graphics.LEFT | Graphics.TOP);
                break;
        }
        // The choices come from buyLabels, with choiceCursor highlighted. The vertical start
        // is computed from dialogItems.length, so that array's length also decides where these
        // rows sit.
        drawFrame(g, 60, 160 - lineHeight * 2, 120, lineHeight * 4);
        for (int i = 0; i < buyLabels.length; i++) {
            if (choiceCursor == i) {
                g.setColor(54015);
                g.fillRect(68, 160 - lineHeight * dialogItems.length / 2 + i * lineHeight - 1, 104, lineHeight - 2);
                g.setColor(255);
                g.fillRect(69, 160 - lineHeight * dialogItems.length / 2 + i * lineHeight, 102, lineHeight - 4);
            }
            drawOutlinedText(g, buyLabels[i], 120, 160 - lineHeight * dialogItems.length / 2 + i * lineHeight, 16776960, 0, Graphics.HCENTER | Graphics.TOP);
        }
    }

    /** 商店页面 — 物品列表带价格 */
    private void drawSellScreen(Graphics g) {
        g.drawImage(backgroundImage, 0, 0, Graphics.LEFT | Graphics.TOP);
        drawFrameBorder(g, 0, 0, 240, 320);
        g.setColor(54015);
        // The divider sits at the equipment page height, 10 px higher than on the inventory page.
        g.drawLine(20, lineHeight * 6 + 15, 220, lineHeight * 6 + 15);
        g.setColor(255);
        g.drawLine(20, lineHeight * 6 + 15 + 1, 220, lineHeight * 6 + 15 + 1);
        g.setColor(54015);
        g.fillRect(8, 8, 224, fontHeight + 2);
        g.setColor(255);
        g.fillRect(9, 9, 222, fontHeight);
        for (int i = 0; i < PlayerCharacter.slotNames.length; i++) {
            if (categoryIndex == i) {
                drawOutlinedText(g, PlayerCharacter.slotNames[i], 10 + i * 44, 10, 16711680, 0, Graphics.LEFT | Graphics.TOP);
            } else {
                drawOutlinedText(g, PlayerCharacter.slotNames[i], 10 + i * 44, 10, 16776960, 0, Graphics.LEFT | Graphics.TOP);
            }
        }
        // Categories 0–3 go to drawSellList together with the current category.
        switch (categoryIndex) {
            case 0:
                drawSellList(g, PlayerCharacter.inventoryWeapon, categoryIndex);
                break;
            case 1:
                drawSellList(g, PlayerCharacter.inventoryHead, categoryIndex);
                break;
            case 2:
                drawSellList(g, PlayerCharacter.inventoryBody, categoryIndex);
                break;
            case 3:
                drawSellList(g, PlayerCharacter.inventoryHand, categoryIndex);
                break;
            case 4:
                for (int i = 0; i < (listCounts[categoryIndex] > 4 ? 4 : listCounts[categoryIndex]); i++) {
                    if (listCursor == i + scrollOffset) {
                        g.setColor(54015);
                        g.fillRect(13, 45 + i * (lineHeight + 2) - 2, 214, fontHeight + 2);
                        g.setColor(255);
                        g.fillRect(14, 45 + i * (lineHeight + 2) - 1, 212, fontHeight);
                        // Only kinds 1 and 2 show a restore line and set canUseItem. Other kinds
                        // show no detail and leave the flag as it was.
                        switch (PlayerCharacter.inventoryItem[scrollOffset + i][0]) {
                            case 1:
                                drawOutlinedText(g, "恢复HP:" + PlayerCharacter.equipStatTable[categoryIndex][PlayerCharacter.inventoryItem[scrollOffset + i][0]][0], 16, lineHeight * 6 + 15 + 10, 16776960, 0, Graphics.LEFT | Graphics.TOP);
                                canUseItem = true;
                                break;
                            case 2:
                                drawOutlinedText(g, "恢复MP:" + PlayerCharacter.equipStatTable[categoryIndex][PlayerCharacter.inventoryItem[scrollOffset + i][0]][0], 16, lineHeight * 6 + 15 + 10, 16776960, 0, Graphics.LEFT | Graphics.TOP);
                                canUseItem = true;
                                break;
                        }
                    }
                    if (PlayerCharacter.inventoryItem[scrollOffset + i][1] > 0) {
                        drawOutlinedText(g, PlayerCharacter.equipNames[categoryIndex][PlayerCharacter.inventoryItem[scrollOffset + i][0]], 16, 45 + i * (lineHeight + 2), 16776960, 0, Graphics.LEFT | Graphics.TOP);
                        drawOutlinedText(g, "" + PlayerCharacter.inventoryItem[scrollOffset + i][1], 224, 45 + i * (lineHeight + 2), 16776960, 0, Graphics.RIGHT | Graphics.TOP);
                        // The price comes from equipStatTable[4][kind][1] and is right-aligned at
                        // x 200, just left of the count at x 224.
                        drawOutlinedText(g, "" + PlayerCharacter.equipStatTable[categoryIndex][PlayerCharacter.inventoryItem[scrollOffset + i][0]][1] + "钱", 200, 45 + i * (lineHeight + 2), 16776960, 0, Graphics.RIGHT | Graphics.TOP);
                    }
                }
                break;
        }
        drawOutlinedText(g, "钱：" + player.gold, 16, 312, 16776960, 0, Graphics.LEFT | Graphics.BOTTOM);
        if (popupOpen) {
            drawFrame(g, 60, 160 - lineHeight * 2, 120, lineHeight * 4);
            // The sale popup lists sellLabels but is centred using dialogItems.length, the
            // same as the inventory popup.
            for (int i = 0; i < sellLabels.length; i++) {
                RenderUtil.resetClip(g);
                if (popupCursor == i) {
                    g.setColor(54015);
                    g.fillRect(68, 160 - lineHeight * dialogItems.length / 2 + i * lineHeight - 1, 104, lineHeight - 2);
                    g.setColor(255);
                    g.fillRect(69, 160 - lineHeight * dialogItems.length / 2 + i * lineHeight, 102, lineHeight - 4);
                }
                drawOutlinedText(g, sellLabels[i], 120, 160 - lineHeight * dialogItems.length / 2 + i * lineHeight, 16776960, 0, Graphics.HCENTER | Graphics.TOP);
            }
        }
    }

    /*
     * Draws and drives a 240×320 MIDP game screen. run() either plays a fixed-length intro loop and
     * then starts the game, or runs the endless frame loop that calls runScene and requests repaints.
     * drawGameScreen draws the map, HUD and markers, then overlays one panel chosen by gameState. The
     * list panels share scrollOffset with a cursor field (listCursor or questCursor), show at most four rows, and
     * write canUseItem for the highlighted row while drawing. The dialog openers fill textBoxLines,
     * textBoxTitle and textBoxLine and set paused, and most of them also switch gameState to 10 so
     * drawGameScreen paints the dialog box.
     */

	/**
	 * Layout of each visible row: y = 45 + i*(lineHeight+2), so a lineHeight of 16 gives rows at
	 * 45, 63, 81 and 99. itemData[row][0] indexes the item tables and itemData[row][1] is the held
	 * count. The stats come from categoryIndex, but the price comes from column 8 of the equipKind
	 * table.
	 */
	private void drawSellList(Graphics g, int[][] itemData, int equipKind) {
		// Draws at most four rows: 7 items give 4 rows, 2 items give 2.
		for (int i = 0; i < (listCounts[categoryIndex] > 4 ? 4 : listCounts[categoryIndex]); i++) {

			if (listCursor == i + scrollOffset) {
				// Highlight range
				g.setColor(0x00d2ff);
				// A cyan rectangle with a blue one inset by one pixel draws the highlight as a
				// bordered bar.
				g.fillRect(13, 45 + i * (lineHeight + 2) - 2, 214, fontHeight + 2);
				g.setColor(255);
				g.fillRect(14, 45 + i * (lineHeight + 2) - 1, 212, fontHeight);
				// Text details in lower menu block
				for (int j = 0; j < PlayerCharacter.statBonusLabels.length; j++) {
					if(j<4){
						// Stats 0 to 3 go in the left column at x 16; stats 4 to 7 go in the right
						// column at x 120, on row j-4.
						drawOutlinedText(g, PlayerCharacter.statBonusLabels[j] + 
								PlayerCharacter.equipStatTable[categoryIndex][itemData[scrollOffset + i][0]][j], 
								16, lineHeight * 6 + 15 + 10 + j * lineHeight, 0xffff00, 0, Graphics.LEFT | Graphics.TOP);
					}else if( j == 7){
						// The requirement at stat index 7 is drawn red when it exceeds the
						// player's strength, and that result is stored in canUseItem.
						if (PlayerCharacter.equipStatTable[categoryIndex][itemData[scrollOffset + i][0]][j] > player.strength) {
							drawOutlinedText(g, PlayerCharacter.statBonusLabels[j] + 
									PlayerCharacter.equipStatTable[categoryIndex][itemData[scrollOffset + i][0]][j] + "力",
									120, lineHeight * 6 + 15 + 10 + (j-4) * lineHeight, 0xff0000, 0, Graphics.LEFT | Graphics.TOP);
							canUseItem = false;
						} else {
							canUseItem = true;
							drawOutlinedText(g, PlayerCharacter.statBonusLabels[j] + 
									PlayerCharacter.equipStatTable[categoryIndex][itemData[scrollOffset + i][0]][j] + "力",
									120, lineHeight * 6 + 15 + 10 + (j-4) * lineHeight, 0xffff00, 0, Graphics.LEFT | Graphics.TOP);
						}
					}else{
						drawOutlinedText(g, PlayerCharacter.statBonusLabels[j] + 
								PlayerCharacter.equipStatTable[categoryIndex][itemData[scrollOffset + i][0]][j], 
								120, lineHeight * 6 + 15 + 10 + (j-4) * lineHeight, 0xffff00, 0, Graphics.LEFT | Graphics.TOP);
					}
				}
			}
			// A row whose count is 0 keeps its slot but draws no name, count or price.
			if (itemData[scrollOffset + i][1] > 0) {

				// Item name, count and price
				drawOutlinedText(g, PlayerCharacter.equipNames[categoryIndex][itemData[scrollOffset + i][0]], 
						16, 45 + i * (lineHeight + 2), 0xffff00, 0, Graphics.LEFT | Graphics.TOP);

				// The RIGHT anchor right-aligns the count at x 224 and the price at x 200.
				drawOutlinedText(g,"" + itemData[scrollOffset + i][1], 224,
						45 + i * (lineHeight + 2), 0xffff00, 0, Graphics.RIGHT | Graphics.TOP);

				drawOutlinedText(g, "" + PlayerCharacter.equipStatTable[equipKind][itemData[scrollOffset + i][0]][8] + "钱", 200, 
						45 + i * (lineHeight + 2), 0xffff00, 0, Graphics.RIGHT | Graphics.TOP);

			}
		}
	}

	private void drawBuyScreen(Graphics g) {

		g.drawImage(backgroundImage, 0, 0, Graphics.LEFT | Graphics.TOP);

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
		// For talkTargetId 11 or 22 the screen becomes a medicine-only shop; any other value shows the
		// tabbed lists.
		if(talkTargetId!=11 && talkTargetId!=22){
			// Draws a tab for every category except the last, 44 px apart, with the selected tab
			// in red.
			for (int i = 0; i < PlayerCharacter.slotNames.length - 1; i++) {

				if (categoryIndex == i) {

					drawOutlinedText(g, PlayerCharacter.slotNames[i], 10 + i * 44, 10, 0xff0000, 0, Graphics.LEFT | Graphics.TOP);

				} else {

					drawOutlinedText(g, PlayerCharacter.slotNames[i], 10 + i * 44, 10, 0xffff00, 0, Graphics.LEFT | Graphics.TOP);

				}

			}
			// A categoryIndex outside 0 to 3 draws the tab bar but no list.
			switch(categoryIndex) {
				case 0:
					drawBuyList(g, PlayerCharacter.inventoryWeapon);
					break;
	
				case 1:
					drawBuyList(g, PlayerCharacter.inventoryHead);
					break;
	
				case 2:
					drawBuyList(g, PlayerCharacter.inventoryBody);
					break;
	
				case 3:
					drawBuyList(g, PlayerCharacter.inventoryHand);
					break;
	
				default:
					break;
			}
		}else{
			// This assignment stays in the field after painting, so input handling afterwards sees
			// category 4.
			categoryIndex=4;
			// Medicine category label
			drawOutlinedText(g, "药品", 10, 10, 0xffff00, 0, Graphics.LEFT | Graphics.TOP);
			// Medicine rows read table entry scrollOffset + i + 1, so entry 0 of the medicine
			// tables is never listed. Column 0 holds the recovery amount and column 1 the price.
			for (int i = 0; i < (shopRowCounts[4] > 4 ? 4 : shopRowCounts[4]); i++) {
	
						if (listCursor == i + scrollOffset) {
							// Highlight range
							g.setColor(0x00d2ff);
							g.fillRect(13, 45 + i * (lineHeight + 2) - 2, 214, fontHeight + 2);
							g.setColor(255);
							g.fillRect(14, 45 + i * (lineHeight + 2) - 1, 212, fontHeight);

							// Cursor 0 shows the HP amount and cursor 1 the MP amount; any other
							// cursor shows no detail and leaves canUseItem as it was.
							switch(listCursor+1){
								case 1:
									drawOutlinedText(g, "恢复HP:" + PlayerCharacter.equipStatTable[4][scrollOffset + i + 1][0], 
											16, lineHeight * 6 + 15 + 10, 0xffff00, 0, Graphics.LEFT | Graphics.TOP);
									canUseItem = true;
									break;
								case 2:
									drawOutlinedText(g, "恢复MP:" + PlayerCharacter.equipStatTable[4][scrollOffset + i + 1][0], 
											16, lineHeight * 6 + 15 + 10, 0xffff00, 0, Graphics.LEFT | Graphics.TOP);
									canUseItem = true;
									break;
								default:
									break;
							}
						}
						// Item name and price
						drawOutlinedText(g, PlayerCharacter.equipNames[4][scrollOffset + i + 1], 16, 45 + i * (lineHeight + 2), 0xffff00, 0, Graphics.LEFT | Graphics.TOP);

						drawOutlinedText(g,"" + PlayerCharacter.equipStatTable[4][scrollOffset + i + 1][1] + "钱", 224, 
								45 + i * (lineHeight + 2), 0xffff00, 0, Graphics.RIGHT | Graphics.TOP);
			}
		}
		// Gold count display
		drawOutlinedText(g, "钱：" + player.gold, 16, 312, 0xffff00, 0, Graphics.LEFT | Graphics.BOTTOM);

		if (popupOpen) {
			// The confirmation rows are laid out from dialogItems.length while buyMessages is
			// iterated. With lineHeight 20 and two dialog items, the rows sit at y 140 and 160,
			// centred on x 120 by the HCENTER anchor.
			drawFrame(g, 60, 160 - lineHeight * 2, 120, lineHeight * 4);
			for (int i = 0; i < buyMessages.length; i++) {
				// The clip is reset for every row so the highlight and text are never cut by an
				// earlier clip.
				RenderUtil.resetClip(g);
				if (popupCursor == i) {
					g.setColor(0x00D2FF);
					g.fillRect(68,
							160 - lineHeight * dialogItems.length / 2 + i * lineHeight - 1, 104, lineHeight - 2);
					g.setColor(255);
					g.fillRect(69,
							160 - lineHeight * dialogItems.length / 2 + i * lineHeight,
							100 + 2, lineHeight - 4);
				}

				drawOutlinedText(g, buyMessages[i], 120, 160 - lineHeight * dialogItems.length / 2 + i * lineHeight,
						0xffff00, 0, Graphics.HCENTER | Graphics.TOP);
			}
		}
	}

	/**
	 * Uses the same layout as drawSellList, but rows come straight from the category tables at
	 * index i + scrollOffset + 1, the row count comes from shopRowCounts, and the price is
	 * right-aligned at x 224.
	 */
	private void drawBuyList(Graphics g, int[][] skillInsex) {
		for (int i = 0; i < (shopRowCounts[categoryIndex] > 4 ? 4 : shopRowCounts[categoryIndex]); i++) {
					
					if (listCursor == i + scrollOffset) {
						// Highlight range
						g.setColor(0x00d2ff);
						g.fillRect(13, 45 + i * (lineHeight + 2) - 2, 214, fontHeight + 2);
						g.setColor(255);
						g.fillRect(14, 45 + i * (lineHeight + 2) - 1, 212, fontHeight);
						// Text details in lower menu block
						for (int j = 0; j < PlayerCharacter.statBonusLabels.length; j++) {
							if(j<4)
								drawOutlinedText(g, PlayerCharacter.statBonusLabels[j] + 
										PlayerCharacter.equipStatTable[categoryIndex][i + scrollOffset + 1][j], 16,
										lineHeight * 6 + 15 + 10 + j * lineHeight, 0xffff00, 0, Graphics.LEFT | Graphics.TOP);
							else if( j == 7){
								if (PlayerCharacter.equipStatTable[categoryIndex][i + scrollOffset + 1][j] > player.strength) {
									drawOutlinedText(g, PlayerCharacter.statBonusLabels[j] + 
											PlayerCharacter.equipStatTable[categoryIndex][i + scrollOffset + 1][j] + "力",
											120, lineHeight * 6 + 15 + 10 + (j-4) * lineHeight, 0xff0000, 0, Graphics.LEFT | Graphics.TOP);
									canUseItem = false;
								} else {
									canUseItem = true;
									drawOutlinedText(g, PlayerCharacter.statBonusLabels[j] + 
											PlayerCharacter.equipStatTable[categoryIndex][i + scrollOffset + 1][j] + "力",
											120, lineHeight * 6 + 15 + 10 + (j-4) * lineHeight, 0xffff00, 0, Graphics.LEFT | Graphics.TOP);
								}
							}else{
								drawOutlinedText(g, PlayerCharacter.statBonusLabels[j] + 
										PlayerCharacter.equipStatTable[categoryIndex][i + scrollOffset + 1][j], 120,
										lineHeight * 6 + 15 + 10 + (j-4) * lineHeight, 0xffff00, 0, Graphics.LEFT | Graphics.TOP);
							}
						}
					}
					// Item name and price
					drawOutlinedText(g, PlayerCharacter.equipNames[categoryIndex][i+scrollOffset+1], 16, 45 + i * (lineHeight + 2), 0xffff00, 0, Graphics.LEFT | Graphics.TOP);

					drawOutlinedText(g,"" + PlayerCharacter.equipStatTable[categoryIndex][i + scrollOffset + 1][8] + "钱", 224, 
							45 + i * (lineHeight + 2), 0xffff00, 0, Graphics.RIGHT | Graphics.TOP);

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

		g.drawImage(backgroundImage, 0, 0, Graphics.LEFT | Graphics.TOP);
		drawFrameBorder(g, 0, 0, 240, 320);
		// 待机菜单-队伍
		
		g.setColor(0x00d2ff);
		g.drawLine(20, lineHeight * 6 + 15, 20 + 200, lineHeight * 6 + 15);
		g.setColor(255);

		g.drawLine(20, lineHeight * 6 + 15 + 1, 20 + 200, lineHeight * 6 + 15 + 1);
		// 队伍成员
		for (int i = 0; i < (listCounts[5] > 4 ? 4 : listCounts[5]); i++) {

			if (questCursor == i + scrollOffset) {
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
							+ DialogueScript.memberProfiles[questIndices[scrollOffset + i]][0],
					17, 15 + i * lineHeight, 0xffff00, 0, Graphics.LEFT | Graphics.TOP);

		}

		// The message block is drawn only when there is at least one member; otherwise the "无"
		// placeholder is drawn in the first row.
		if (listCounts[5] > 0) {
			for (int i = 0; i < messageLines.length; i++) {
				drawOutlinedText(
						g,
						messageLines[i],
						17,
						lineHeight * 6 + 15 + 10 + i * lineHeight,
						0xffff00,
						0,
						Graphics.LEFT | Graphics.TOP);
			}
		} else {
			drawOutlinedText(g, "无",17, 15,0xffff00, 0, Graphics.LEFT | Graphics.TOP);
		}

	}

	// Shows the hint for map 1 or 2 the first time it is entered
	private void showFirstVisitHint(int mapNo) {
		// Setting the flag after showing the hint means each hint is shown at most once.
		if (mapNo == 1 && hintFlags[1] == 0) {
			currentHintId = 1;
			showHint(currentHintId);
			hintFlags[1] = 1;
		}
		if (mapNo == 2 && hintFlags[2] == 0) {
			currentHintId = 2;
			showHint(currentHintId);
			hintFlags[2] = 1;
		}
	}

	private void drawInnScreen(Graphics g) {
		g.drawImage(backgroundImage, 0, 0, Graphics.LEFT | Graphics.TOP);
		drawFrameBorder(g, 0, 0, 240, 320);
		g.setColor(0x00d2ff);
		g.drawLine(20, 100, 220, 100);
		g.setColor(255);
		g.drawLine(20, 101, 220, 101);
		g.drawImage(portraitImage, 20, 20, Graphics.LEFT | Graphics.TOP);
		// Indexes speakerNames by talkTargetId - 8, so this screen requires talkTargetId to be at least 8.
		drawOutlinedText(g, DialogueScript.speakerNames[talkTargetId - 8], 60, 20, 0xffff00, 0, Graphics.LEFT | Graphics.TOP);
		drawOutlinedText(g, "休息花费：50钱", 60, 45, 0xffff00, 0, Graphics.LEFT | Graphics.TOP);
		drawFrame(g, 70, 170, 100, 60);
		for (int i = 0; i < restLabels.length; i++) {
			// Options are 20 px apart from y 180, and the 64-px highlight is centred on x 120 to
			// match the HCENTER text anchor.
			if (choiceCursor == i) {
				// Highlight range
				g.setColor(0x00d2ff);
				g.fillRect(88, 180 + i * 20 - 1, 64, fontHeight + 2);
				g.setColor(255);
				g.fillRect(89, 180 + i * 20, 62, fontHeight);
			}
			drawOutlinedText(g, restLabels[i], 120, 180 + i * 20, 0xffff00, 0, Graphics.HCENTER | Graphics.TOP);
		}
		// Gold count display
		drawOutlinedText(g, "钱：" + player.gold, 16, 312, 0xffff00, 0, Graphics.LEFT | Graphics.BOTTOM);
	}

	private void drawEndingScreen(Graphics g) {
		g.setColor(0);
		g.fillRect(0, 0, 240, 320);
		g.setColor(-1);
		g.drawString("游戏完结", 120, 160, Graphics.HCENTER | Graphics.TOP);
	}

	/**
	 * Steps run in layers: clear, map, clip reset, pending first-visit hint, sprites for map 7
	 * only, HUD, map name, guide markers, then the gameState overlay, so panels always cover the
	 * scene. areaNames is indexed by currentArea - 1, which makes maps numbered from 1.
	 */
	private void drawGameScreen(Graphics g) {
		g.setColor(0);
		g.fillRect(0, 0, 240, 320);
		drawScene(g);
		g.setClip(0, 0, 240, 320);
		// showHint can switch gameState to 10 here, so the switch below draws the dialog in the
		// same paint.
		if (visitHintPending) {
			showFirstVisitHint(currentArea);
			visitHintPending = false;
		}
		if (currentArea == 7) {
			for (int i = 0; i < effectCount; i++) {
				if (effects[i] != null && effects[i].playing && isSpriteVisible(effects[i])) {
					effects[i].render(g, cameraX, cameraY);
				}
			}
		}
		drawActors(g);
		drawOutlinedText(g, areaNames[currentArea - 1], 0, 0, 255, 0, Graphics.LEFT | Graphics.TOP);
		if (currentArea == 1 && hintFlags[6] == 0) {
			drawOutlinedText(g, "试炼之门", 20, 140, 0xffff00, 0, Graphics.LEFT | Graphics.TOP);
			// The pointer's x alternates between 10 and 11 with frameCounter parity.
			RenderUtil.drawTransformed(g, fingerImage, (byte) 3, 10 + frameCounter % 2, 160);
		}
		if (currentArea == 3 && hintFlags[7] == 0) {
			// The marker position adds cameraX and cameraY, so it scrolls with the map
			// instead of staying fixed on screen.
			drawOutlinedText(g, "第二层", 272 + cameraX + 20, 96 + cameraY, 0xffff00, 0, Graphics.LEFT | Graphics.TOP);
			RenderUtil.drawTransformed(g, fingerImage, (byte) 6, 272 + cameraX, 96 + cameraY + frameCounter % 2);
		}
		// Other gameState values add no overlay.
		switch (gameState) {
			case 10:
				g.setClip(0, 0, 240, 320);
				drawDialog(g, 0, 0);
				break;
			case 12:
				drawStatusScreen(g);
				break;
			case 13:
				drawEquipScreen(g);
				break;
			case 14:
				drawInventoryScreen(g);
				break;
			case 15:
				drawSkillScreen(g);
				break;
			case 16:
				drawTeamScreen(g);
				break;
			case 17:
				drawSystemMenu(g);
				break;
			case 18:
				drawCommandMenu(g);
				break;
			case 19:
				drawShopChoiceScreen(g);
				break;
			case 20:
				drawSaveDialog(g);
				break;
			case 21:
				drawHelpPages(g);
				break;
			case 22:
				drawBuyScreen(g);
				break;
			case 23:
				drawSellScreen(g);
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
		g.drawImage(helpPageImage, 0, 0, Graphics.LEFT | Graphics.TOP);
		drawOutlinedText(g, "关于", 120, 20, 0xffff00, 0, Graphics.HCENTER | Graphics.TOP);
		if (aboutLines != null) {
			for (int i = 0; i < aboutLines.length; i++) {
				// Lines are 22 px apart from y 42; a null array draws only the title.
				drawOutlinedText(g, aboutLines[i], 120, 42 + i * 22, 0xffff00, 0, Graphics.HCENTER | Graphics.TOP);
			}
		}
	}

	private void drawHelpScreen(Graphics g) {
		g.drawImage(helpPageImage, 0, 0, Graphics.LEFT | Graphics.TOP);
		drawOutlinedText(g, "帮助", 120, 20, 0xffff00, 0, Graphics.HCENTER | Graphics.TOP);
		if (helpLines != null) {
			for (int i = 0; i < helpLines.length; i++) {
				drawOutlinedText(g, helpLines[i], 120, 42 + i * 22, 0xffff00, 0, Graphics.HCENTER | Graphics.TOP);
			}
		}
	}

	private void drawSplashScreen(Graphics g){
		g.setColor(0);
		g.fillRect( 0, 0, 240, 320);
		splashTick++;
		// The stage is splashTick/5; for example, splashTick 12 gives stage 2, which draws layers 0 and
		// 2. Stage 5 and later draw the full composition.
		switch(splashTick/5){
			case 0:
				g.drawImage( animFrames[0], 120, 160, Graphics.HCENTER | Graphics.VCENTER);
				break;
			case 1:
				g.drawImage( animFrames[0], 120, 160, Graphics.HCENTER | Graphics.VCENTER);
				g.drawImage( animFrames[1], 160, 100, Graphics.HCENTER | Graphics.VCENTER);
				break;
			case 2:
				g.drawImage( animFrames[0], 120, 160, Graphics.HCENTER | Graphics.VCENTER);
				g.drawImage( animFrames[2], 140, 100, Graphics.HCENTER | Graphics.VCENTER);
				break;
			case 3:
				g.drawImage( animFrames[0], 120, 160, Graphics.HCENTER | Graphics.VCENTER);
				g.drawImage( animFrames[3], 120, 100, Graphics.HCENTER | Graphics.VCENTER);
				break;
			case 4:
				g.drawImage( animFrames[0], 120, 160, Graphics.HCENTER | Graphics.VCENTER);
				g.drawImage( animFrames[3], 120, 100, Graphics.HCENTER | Graphics.VCENTER);
				g.drawImage( animFrames[4], 100, 168, Graphics.HCENTER | Graphics.VCENTER);
				break;
			default:
				g.drawImage( animFrames[0], 120, 160, Graphics.HCENTER | Graphics.VCENTER);
				g.drawImage( animFrames[3], 120, 100, Graphics.HCENTER | Graphics.VCENTER);
				g.drawImage( animFrames[4], 100, 168, Graphics.HCENTER | Graphics.VCENTER);
				// A centre anchor at x = 240 - width/2 puts the image's right edge at the screen
				// edge.
				g.drawImage( animFrames[5], 240-animFrames[5].getWidth()/2, 178, Graphics.HCENTER | Graphics.VCENTER);
				break;
		}
		// The prompt appears from stage 8, which means splashTick 40 or more.
		if(splashTick/5 > 7){
			if(!titleCursorShown){
				// The band is visible when frameCounter%16 is 8 or less, which is 9 of every 16
				// frames.
				if(frameCounter%16<=8){
					g.setClip(77,290, 86, 22);
					g.drawImage(arrowImages[0], 120,290-22*titleMenuCode, Graphics.HCENTER | Graphics.TOP);
					RenderUtil.resetClip(g);
				}
			}else{
				g.setClip(77,290, 86, 22);
				g.drawImage(arrowImages[0], 120,290-22*titleMenuCode, Graphics.HCENTER | Graphics.TOP);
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
	
	private void drawTitleLoading(Graphics g){
		g.setColor(0);
		g.fillRect( 0, 0, 240, 320);
		// 绘制当前进度下的提示信息
		// 绘制加载进度条
 		g.setColor(0xffffff);
 		g.drawString("加载中...", 120,13*20, Graphics.HCENTER | Graphics.TOP);
		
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
		// Centres levelImage on the screen.
		g.drawImage(levelImage, 120, 160, Graphics.HCENTER | Graphics.VCENTER);
	}

	private void drawScene(Graphics g) {
		drawScrolling();
		drawMap(g);
	}

	public void run() {
		if(hideCount<1){
			
			// While the canvas is hidden the loop spins without advancing loopTime. Each shown
			// iteration runs onIdle, repaints and waits for the paint to finish.
			while ((long) checkOffset < endTime) {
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
					checkOffset += frameInterval;
				} else {
					checkOffset += frameInterval;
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
	private void updateSoundPrompt() {
		if (actionPressed) {
			actionPressed = false;
			soundOn = true;
			titleCursor = 4;
			titleMenuCodes[titleCursor] = 4;
			playBgMusic();
			enterScene(1);
		}
		if (keyBack) {
			keyBack = false;
			soundOn = false;
			titleCursor = 4;
			titleMenuCodes[titleCursor] = 5;
			enterScene(1);
		}
	}

	/**
	 * Unlike openChapterWithDialog, this neither checks nor sets gameState, so the caller must
	 * switch to the dialog state itself.
	 */
	private void openChapter(int dialogId, int page) {
		// 初始化菜单对话框
		paused = true;
		blinkTick = 0;
		dialogIndex = dialogId;
		// 初始化对话文本
		textBoxLines = RenderUtil.wrapText(DialogueScript.questDialogues[dialogIndex][page], 190 );
		// 初始化人物名称
		textBoxTitle = DialogueScript.speakerNames[talkTargetId - 8];
		textBoxLine = 0;
	}

	/**
	 * chapter is 1-based and selects tutorialTips[chapter - 1]. If a dialog is already open, the
	 * call does nothing.
	 */
	private void showHint(int chapter) {
		if (gameState != 10) {
			paused = true;
			blinkTick = 0;
			dialogIndex = chapter - 1;
			textBoxLines = RenderUtil.wrapText(DialogueScript.tutorialTips[dialogIndex], 190);
			textBoxTitle = "提示";
			textBoxLine = 0;
			gameState = 10;
		}
	}

	private void openChapterWithDialog(int dialogId, int page) {
		if (gameState != 10) {
			paused = true;
			blinkTick = 0;
			// 初始化对话索引
			dialogIndex = dialogId;
			// 初始化对话文本
			textBoxLines = RenderUtil.wrapText(DialogueScript.questDialogues[dialogIndex][page], 190);
			// 初始化人物名称
			textBoxTitle = DialogueScript.speakerNames[talkTargetId - 8];
			textBoxLine = 0;
			gameState = 10;
		}
	}

	/**
	 * Uses dialogueByNpc text and titles the box with the stage name for chapterIndex instead of a
	 * speaker name.
	 */
	private void openItemPage(int dialogId, int page) {
		if (gameState != 10) {

			paused = true;
			blinkTick = 0;
			dialogIndex = dialogId;
			textBoxLines = RenderUtil.wrapText(DialogueScript.dialogueByNpc[dialogIndex][page], 190);
			textBoxTitle = DialogueScript.stageNames[chapterIndex];
			textBoxLine = 0;
			gameState = 10;
		}
	}

    /*
     * Drives a MIDP canvas game through numbered scenes and, inside scene 8, numbered sub-states.
     * enterScene and setSubScene store the new number, zero the shared frameCounter, and load or drop
     * the images and text that state needs. runScene calls updateButtons and then the handler for the
     * current scene. Shared fields tie these together: listCounts, questIndices and savedPlayerPos are filled on
     * entry and read while the state runs, and boxImages and buttonImages must be loaded by
     * loadSceneImages before drawFrame or the button helpers use them. restoreState puts back a scene
     * and sub-state held in savedState.
     */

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
         // The position is kept in savedPlayerPos[0] and savedPlayerPos[1] before the player is moved to the
         // origin.
         this.savedPlayerPos[0] = this.player.posX;
         this.savedPlayerPos[1] = this.player.posY;
         this.player.posX = 0;
         this.player.posY = 0;
         // The hint text joins a shared entry with the entry for the current role, wrapped to
         // width 210.
         this.textBoxLines = RenderUtil.wrapText(PlayerCharacter.attributeHints[0][4] + PlayerCharacter.attributeHints[roleIndex][0], 210);
         return;
      case 13:
         this.equipPopupOpen = false;
         this.fromEquipMenu = false;
         this.equipCursor = 0;
         return;
      case 14:
         this.popupOpen = false;
         this.popupCursor = this.categoryIndex = this.listCursor = this.scrollOffset = 0;

         // Every count starts at zero, including listCounts[5], because the loops below only
         // increment.
         for(int i = 0; i < this.listCounts.length; ++i) {
            this.listCounts[i] = 0;
         }

         // count owned entries per category
         for(int i = 0; i < PlayerCharacter.inventoryWeapon.length; ++i) {
            // An entry counts when its second value is positive; for example, rows {a,0}, {b,3},
            // {c,1} give listCounts[0] = 2.
            if (PlayerCharacter.inventoryWeapon[i][1] > 0) {
               ++this.listCounts[0];
            }
         }

         for(int i = 0; i < PlayerCharacter.inventoryHead.length; ++i) {
            if (PlayerCharacter.inventoryHead[i][1] > 0) {
               ++this.listCounts[1];
            }
         }

         for(int i = 0; i < PlayerCharacter.inventoryBody.length; ++i) {
            if (PlayerCharacter.inventoryBody[i][1] > 0) {
               ++this.listCounts[2];
            }
         }

         for(int i = 0; i < PlayerCharacter.inventoryHand.length; ++i) {
            if (PlayerCharacter.inventoryHand[i][1] > 0) {
               ++this.listCounts[3];
            }
         }

         for(int i = 0; i < PlayerCharacter.inventoryItem.length; ++i) {
            if (PlayerCharacter.inventoryItem[i][1] > 0) {
               ++this.listCounts[4];
            }
         }

         return;
      case 15:
         this.skillPage = this.skillCursor = 0;
         this.messageLines = RenderUtil.wrapText(PlayerCharacter.skillDescriptions[0], 210);
         return;
      case 16:
         this.listCounts[5] = this.scrollOffset = 0;

         // collect the cells that hold something
         for(int i = 0; i < this.questStages.length; ++i) {
            // Types 0 and 10 are skipped; for example, questStages {0,5,10,7} gives questIndices
            // {1,3} and listCounts[5] = 2.
            if (this.questStages[i] != 0 && this.questStages[i] != 10) {
               this.questIndices[this.listCounts[5]] = i;
               ++this.listCounts[5];
            }
         }

         // With no collected cells the previous messageLines stay as they were; otherwise the
         // quest text of the first collected cell is shown.
         if (this.listCounts[5] > 0) {
            this.messageLines = RenderUtil.wrapText(DialogueScript.questTexts[this.questIndices[0]][1], 200);
         }

      default:
         return;
      case 17:
         this.optionCursor = 0;
         return;
      case 18:
         this.menuCursor = this.slideStep = 0;
         return;
      case 19:
         this.bonus = this.choiceCursor = 0;
         // Levels 10 and 22 share one image, and any level not listed keeps the current portraitImage.
         if (this.talkTargetId == 10) {
            this.portraitImage = RenderUtil.loadImage("/other/o10.png");
         }

         if (this.talkTargetId == 11) {
            this.portraitImage = RenderUtil.loadImage("/other/o11.png");
         }

         if (this.talkTargetId == 15) {
            this.portraitImage = RenderUtil.loadImage("/other/o13.png");
         }

         if (this.talkTargetId == 22) {
            this.portraitImage = RenderUtil.loadImage("/other/o10.png");
         }

         if (this.talkTargetId == 23) {
            this.portraitImage = RenderUtil.loadImage("/other/o14.png");
         }

         return;
      case 26:
         this.bonus = this.choiceCursor = 0;
         if (this.talkTargetId == 15) {
            this.portraitImage = RenderUtil.loadImage("/other/o13.png");
         }

         // Below 50 gold, the first label reads as not enough money; at 50 or more it is the
         // rest label.
         if (this.player.gold < 50) {
            this.restLabels[0] = "金钱不足";
            return;
         }

         this.restLabels[0] = "休息";
         return;
      case 20:
         this.saveDone = false;
         this.messageLines = null;
         // The text is wrapped to dialogWidth minus 40, so dialogWidth must be set before this
         // sub-state starts.
         this.messageLines = RenderUtil.wrapText(DialogueScript.storageMessages[0], this.dialogWidth - 40);
         return;
      case 21:
         this.helpLines = RenderUtil.wrapText("游戏操作：左软键确定,右软键系统菜单，数字键2,8,4,6分别为向上,下,左,右移动。\n战斗操作：数字键1：普通攻击，数字键2：血瓶，数字键3：蓝瓶，数字键5：技能攻击。", this.dialogWidth - 40);
         return;
      case 22:
         this.itemFound = this.popupOpen = false;
         this.popupCursor = this.categoryIndex = this.listCursor = this.scrollOffset = 0;

         for(int i = 0; i < this.listCounts.length; ++i) {
            this.listCounts[i] = 0;
         }

         // Unlike sub-states 14 and 23, these counts are fixed values rather than counted from the
         // tables.
         this.listCounts[0] = 15;
         this.listCounts[1] = 10;
         this.listCounts[2] = 8;
         this.listCounts[3] = 12;
         this.listCounts[4] = 2;
         return;
      case 23:
         this.popupOpen = false;
         this.popupCursor = this.categoryIndex = this.listCursor = this.scrollOffset = 0;

         for(int i = 0; i < this.listCounts.length; ++i) {
            this.listCounts[i] = 0;
         }

         // Uses the same counting as sub-state 14, but leaves itemFound unchanged.
         for(int i = 0; i < PlayerCharacter.inventoryWeapon.length; ++i) {
            if (PlayerCharacter.inventoryWeapon[i][1] > 0) {
               ++this.listCounts[0];
            }
         }

         for(int i = 0; i < PlayerCharacter.inventoryHead.length; ++i) {
            if (PlayerCharacter.inventoryHead[i][1] > 0) {
               ++this.listCounts[1];
            }
         }

         for(int i = 0; i < PlayerCharacter.inventoryBody.length; ++i) {
            if (PlayerCharacter.inventoryBody[i][1] > 0) {
               ++this.listCounts[2];
            }
         }

         for(int i = 0; i < PlayerCharacter.inventoryHand.length; ++i) {
            if (PlayerCharacter.inventoryHand[i][1] > 0) {
               ++this.listCounts[3];
            }
         }

         for(int i = 0; i < PlayerCharacter.inventoryItem.length; ++i) {
            if (PlayerCharacter.inventoryItem[i][1] > 0) {
               ++this.listCounts[4];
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
         // entityCount returns to 0, so the next player built by loadSceneImages goes into
         // actors[0].
         this.entityCount = 0;
         effectCount = 0;
         menuOffset = 0;
         this.boxImages = null;
         this.buttonImages = null;
         this.effectSheets = null;
         this.talkImages = null;
         this.iconImage = null;
         this.charImage = null;
         this.effectImages2 = null;
         this.clearImageCache();
         return;
      case 2:
         this.helpLines = null;
         this.aboutLines = null;
         return;
      case 3:
         this.initGame = false;
         // The back image is loaded only when absent, so it is kept across entries to scenes 3 and
         // 4.
         if (this.helpPageImage == null) {
            this.helpPageImage = RenderUtil.loadImage("/map/pBack.png");
         }

         this.helpLines = RenderUtil.wrapText("游戏操作：左软键确定,右软键系统菜单，数字键2,8,4,6分别为向上,下,左,右移动。\n战斗操作：数字键1：普通攻击，数字键2：血瓶，数字键3：蓝瓶，数字键5：技能攻击。", 220);
         this.arrowImages = null;
         return;
      case 4:
         this.scrolling = false;
         if (this.helpPageImage == null) {
            this.helpPageImage = RenderUtil.loadImage("/map/pBack.png");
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
         this.roomImage = null;
         this.talkSpotImages = null;
         this.dialogueLines = null;
         this.player = null;
         this.entityCount = 0;
         effectCount = 0;
         menuOffset = 0;
         this.boxImages = null;
         this.buttonImages = null;
         this.effectSheets = null;
         this.talkImages = null;
         this.iconImage = null;
         this.charImage = null;
         this.effectImages2 = null;
         this.clearImageCache();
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
         this.tilesetImage = null;
         this.talkImages = null;
         this.markImages = null;
         this.menuIconsImage = null;
         this.backgroundImage = null;
         this.addIcon = null;
         this.menuCursorImage = null;
         this.arrowImages = null;
         this.effectSheets = null;
      default:
      }
   }

   /**
    * Picks the soft-key images from scene and, within scene 8, from gameState; most scene 8
    * sub-states put yesButton on the left and noButton on the right.
    */
   public void updateButtons() {
      switch(this.scene) {
      case 2:
         this.leftButton = this.yesButton;
         this.rightButton = null;
         return;
      case 3:
         this.leftButton = null;
         this.rightButton = this.noButton;
         return;
      case 4:
         this.leftButton = null;
         this.rightButton = this.noButton;
         return;
      case 8:
         switch(this.gameState) {
         case 11:
            this.leftButton = null;
            this.rightButton = this.systemButton;
            return;
         case 12:
            this.leftButton = null;
            this.rightButton = this.noButton;
            return;
         case 13:
            this.leftButton = this.yesButton;
            this.rightButton = this.noButton;
            return;
         case 15:
            this.leftButton = this.yesButton;
            this.rightButton = this.noButton;
            return;
         case 16:
            this.leftButton = this.yesButton;
            this.rightButton = this.noButton;
            return;
         case 17:
            this.leftButton = this.yesButton;
            this.rightButton = this.noButton;
            return;
         case 18:
            this.leftButton = this.yesButton;
            this.rightButton = this.noButton;
            return;
         case 19:
            this.leftButton = this.yesButton;
            this.rightButton = this.noButton;
            return;
         case 20:
            this.leftButton = this.yesButton;
            this.rightButton = this.noButton;
            return;
         case 21:
            this.leftButton = this.yesButton;
            this.rightButton = this.noButton;
            return;
         case 25:
            this.leftButton = this.yesButton;
            this.rightButton = this.noButton;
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
    * It then restarts music when soundOn, taken from savedSoundOn, is true.
    */
   public void restoreState() {
      if (anyKeyHeld) {
         this.clearKeys();
         this.soundOn = this.savedSoundOn;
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
         this.updateHelpScreen();
         return;
      case 4:
         this.updateAboutScreen();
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
         this.updateSoundPrompt();
         return;
      case 10:
         this.initGame();
         return;
      case 11:
         this.dispatchBattleState();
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
      // textBoxLine goes 0, 2, 4, and at 4 (5 >= 4) the next press leaves; with 4 lines it stops at
      // 2 (3 >= 3).
      if (this.textBoxLine + 1 >= this.textBoxLines.length - 1) {
         if (keyOk) {
            keyOk = false;
            this.textBoxLine = 0;
            // gameState is set directly rather than through setSubScene, so frameCounter is not
            // zeroed here; startTileX is advanced by one.
            this.gameState = 11;
            this.blinkTick = 0;
            ++this.startTileX;
            this.dialogVisible = false;
         }
      } else if (keyOk) {
         keyOk = false;
         this.blinkTick = 0;
         this.textBoxLine += 2;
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
         // Each tile is placed by its top-left corner.
         graphics.drawImage(this.boxImages[1], x + 16 * i, y, Graphics.LEFT | Graphics.TOP);
         if (tiledHeight == 16) {
            RenderUtil.drawTransformed(graphics, this.boxImages[1], (byte)1, x + 16 * i, y + 8);
         } else {
            RenderUtil.drawTransformed(graphics, this.boxImages[1], (byte)1, x + 16 * i, y + tiledHeight - 16);
         }
      }

      for(i = 0; i < tiledHeight / 16; ++i) {
         graphics.drawImage(this.boxImages[2], x, y + i * 16, Graphics.LEFT | Graphics.TOP);
         RenderUtil.drawTransformed(graphics, this.boxImages[2], (byte)2, x + tiledWidth - 16, y + i * 16);
      }

      // Corners are drawn last, over the edge tiles, at the four corners of the tiled area.
      graphics.drawImage(this.boxImages[0], x, y, Graphics.LEFT | Graphics.TOP);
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
         graphics.drawImage(this.boxImages[1], x + 16 * i, y, Graphics.LEFT | Graphics.TOP);
         if (tiledHeight == 16) {
            RenderUtil.drawTransformed(graphics, this.boxImages[1], (byte)1, x + 16 * i, y + 8);
         } else {
            RenderUtil.drawTransformed(graphics, this.boxImages[1], (byte)1, x + 16 * i, y + tiledHeight - 16);
         }
      }

      for(i = 0; i < tiledHeight / 16; ++i) {
         graphics.drawImage(this.boxImages[2], x, y + i * 16, Graphics.LEFT | Graphics.TOP);
         RenderUtil.drawTransformed(graphics, this.boxImages[2], (byte)2, x + tiledWidth - 16, y + i * 16);
      }

      graphics.drawImage(this.boxImages[0], x, y, Graphics.LEFT | Graphics.TOP);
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
    * Draws a 240 by 60 text box with a label box beneath it sized to textBoxTitle, shows up to two
    * textBoxLines lines starting at textBoxLine, and adds a blinking "5" button; every call also
    * clears paused.
    */
   private void drawDialog(Graphics graphics, int x, int y) {
      this.drawFrame(graphics, x, y, 240, 60);
      graphics.setColor(0);
      // The label box widens with the text; for example, 4 characters at charWidth 12 give 4 * 12
      // + 24 = 72.
      this.drawFrame(graphics, x, y + 60, this.textBoxTitle.length() * charWidth + 24, fontHeight + 14);
      graphics.setColor(0);
      this.drawOutlinedText(graphics, this.textBoxTitle, x + 7 + 5, y + 7 + 60, 16776960, 0, Graphics.LEFT | Graphics.TOP);
      graphics.setColor(15713909);
      // A second line is drawn only while textBoxLine + 1 is still inside textBoxLines, so text with
      // an odd line count ends on a single line.
      if (this.textBoxLine < this.textBoxLines.length - 1) {
         graphics.drawString(this.textBoxLines[this.textBoxLine], x + 12, y + 7, Graphics.LEFT | Graphics.TOP);
         graphics.drawString(this.textBoxLines[this.textBoxLine + 1], x + 12, y + 7 + 22, Graphics.LEFT | Graphics.TOP);
      } else {
         graphics.drawString(this.textBoxLines[this.textBoxLine], x + 12, y + 7, Graphics.LEFT | Graphics.TOP);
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
      graphics.drawImage(this.buttonImages[frameCounter / 2 % 2], x + 240 - this.buttonImages[0].getWidth() - 10, y + 33, Graphics.LEFT | Graphics.TOP);
      RenderUtil.drawDigits(graphics, label, this.buttonImages[2], x + 240 - this.buttonImages[0].getWidth() - 10 + 4, y + 33 + 2 * (frameCounter / 2 % 2) + 2);
   }

   /**
    * Same blinking button as drawRightButton, with its top-left corner at x, y.
    */
   public void drawLeftButton(Graphics graphics, String label, int x, int y) {
      graphics.drawImage(this.buttonImages[frameCounter / 2 % 2], x, y, Graphics.LEFT | Graphics.TOP);
      RenderUtil.drawDigits(graphics, label, this.buttonImages[2], x + 4, y + 2 * (frameCounter / 2 % 2) + 2);
   }

   /**
    * Prepares a new game: clears the flags and hintFlags, loads UI, map and effect images,
    * builds the player from the role sprite and enters scene 6. advanceFrame is called between
    * the steps.
    */
   private void loadSceneImages() {
      this.atRightTalkSpot = false;
      this.atLeftTalkSpot = false;
      this.exitPromptShown = false;
      this.dialogVisible = false;
      this.rightTalkDone = false;
      this.leftTalkDone = false;
      this.advanceFrame();

      for(int i = 0; i < this.hintFlags.length; ++i) {
         this.hintFlags[i] = 0;
      }

      this.advanceFrame();
      // Arrays are recreated on every call, so their images are always reloaded, while single
      // images such as mapImage load only when null.
      this.talkImages = new Image[2];
      if (this.talkImages[0] == null) {
         this.talkImages[0] = RenderUtil.loadImage("/ui/talk1.png");
      }

      if (this.talkImages[1] == null) {
         this.talkImages[1] = RenderUtil.loadImage("/ui/talk2.png");
      }

      this.advanceFrame();
      if (this.mapImage == null) {
         this.mapImage = RenderUtil.loadImage("/map/map.png");
      }

      this.advanceFrame();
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

      this.advanceFrame();
      this.boxImages = new Image[3];

      for(int i = 0; i < this.boxImages.length; ++i) {
         if (this.boxImages[i] == null) {
            this.boxImages[i] = RenderUtil.loadImage("/ui/k" + i + ".png");
         }
      }

      this.advanceFrame();
      if (this.roomImage == null) {
         this.roomImage = RenderUtil.loadImage("/map/map0.png");
      }

      this.advanceFrame();

      // Every sprite slot is cleared, and slot 10 then gets the current role's sprite; role files
      // are numbered from 1, so roleIndex 0 loads role1.
      for(int i = 0; i < this.sprites.length; ++i) {
         this.sprites[i] = null;
      }

      this.advanceFrame();
      this.sprites[10] = new Loadout("/spr/role" + (roleIndex + 1) + ".sprite", "/spr/role" + (roleIndex + 1) + ".png");
      this.talkSpotImages = new Image[2];
      if (this.talkSpotImages[0] == null) {
         this.talkSpotImages[0] = RenderUtil.loadImage("/other/o14.png");
      }

      if (this.talkSpotImages[1] == null) {
         this.talkSpotImages[1] = RenderUtil.loadImage("/other/o11.png");
      }

      this.advanceFrame();
      this.cameraX = 0;
      this.cameraY = 0;
      this.player = new PlayerCharacter(0, this.sprites[10]);
      // The player is stored at actors[entityCount]; entering scene 1 or 7 zeroes entityCount, so
      // after either of them the player lands in actors[0].
      this.actors[this.entityCount++] = this.player;
      this.player.posX = 120;
      this.player.posY = 300;
      this.player.setAnimation(0);
      this.advanceFrame();
      this.cutsceneIndex = 0;
      // Scene 6 is entered only after everything above has been loaded.
      this.enterScene(6);
   }

    /*
     * Runs the per-frame update logic of a MIDP Canvas game. It covers a field scene where the player
     * walks inside a bounded box and can start chapters, a scrolling-text mode, and a family of menus:
     * main ring, attributes, options, save, help pages, skills, equipment, inventory, sell and shop.
     * Each update method polls the static key flags and calls clearKeys before acting on a press.
     * Screens change only by calling setSubScene with a numeric id. The item screens share
     * categoryIndex, listCursor, scrollOffset and popupCursor, and edit the static PlayerCharacter
     * tables of [id, count] pairs; compactSlots keeps those tables packed and refreshes
     * listCounts. Player or item changes are followed by packState.
     */

    // ---- Shared helpers for scene main updates ----

    private void updateScene() {
        if (currentArea == 0) {
            // The player animates every frame, including while a dialogue is shown.
            player.update();
            // During dialogue, movement and chapter triggers are skipped, and text advances only
            // when not paused.
            if (dialogVisible) {
                if (!paused) {
                    advanceText();
                }
            } else {
                // The else-if chain moves in at most one direction per frame, with up taking
                // priority over down, left and right.
                if (keyUp) {
                    // Up moves only while posY is above 120, so the last step can take y below 120
                    // by less than stepX; for example stepX 4 and posY 122 gives 118, after which
                    // up stops.
                    if (player.posY > 120) {
                        player.posY -= player.stepX;
                    }
                    lastDirection = 0;
                    player.setAnimation(0);
                } else if (keyDown) {
                    // Down is checked before moving, so y never exceeds 320; with stepX 4, posY
                    // 312 moves to 316 and posY 316 stays.
                    if (player.posY < 320 - player.stepX) {
                        player.posY += player.stepX;
                    }
                    lastDirection = 1;
                    player.setAnimation(1);
                } else if (keyLeft) {
                    // Left needs posX > 80 + stepY, so x stays above 80; with stepY 4, posX 85
                    // moves to 81 while posX 84 stays.
                    if (player.posX > 80 + player.stepY) {
                        player.posX -= player.stepY;
                    }
                    lastDirection = 2;
                    player.setAnimation(2);
                } else if (keyRight) {
                    // Right needs posX < 160 - stepY, so x never passes 160; with stepY 4, posX
                    // 155 moves to 159 and posX 156 stays.
                    if (player.posX < 160 - player.stepY) {
                        player.posX += player.stepY;
                    }
                    lastDirection = 3;
                    player.setAnimation(3);
                } else {
                    // idle animation for the last facing direction
                    player.setAnimation(4 + lastDirection);
                }
                // Both trigger checks run on the same press, so if both triggers are set chapter 2
                // opens last and talkTargetId ends as 8.
                if (keyOk || actionPressed) {
                    clearKeys();
                    if (atRightTalkSpot) {
                        talkTargetId = 9;
                        openChapter(3, 0);
                        dialogVisible = true;
                        rightTalkDone = true;
                    }
                    if (atLeftTalkSpot) {
                        talkTargetId = 8;
                        openChapter(2, 0);
                        dialogVisible = true;
                        leftTalkDone = true;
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
            if (actionPressed || keyOk) {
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
                textBoxLines = RenderUtil.wrapText(PlayerCharacter.attributeHints[0][4] + PlayerCharacter.attributeHints[roleIndex][attributeCursor], 210);
            } else {
                textBoxLines = RenderUtil.wrapText(PlayerCharacter.attributeHints[0][5] + PlayerCharacter.attributeHints[roleIndex][attributeCursor], 210);
            }
        }
        if (keyDown) {
            clearKeys();
            attributeCursor = ++attributeCursor > 3 ? 0 : attributeCursor;
            if (player.attributePoints > 0) {
                textBoxLines = RenderUtil.wrapText(PlayerCharacter.attributeHints[0][4] + PlayerCharacter.attributeHints[roleIndex][attributeCursor], 210);
            } else {
                textBoxLines = RenderUtil.wrapText(PlayerCharacter.attributeHints[0][5] + PlayerCharacter.attributeHints[roleIndex][attributeCursor], 210);
            }
        }
        if (keyOk) {
            clearKeys();
            if (player.attributePoints > 0) {
                // The point is applied before the counter drops, and packState follows so the new
                // values are packed right away.
                applyEvent(attributeCursor);
                player.attributePoints--;
                packState();
            }
            // Once the last point is spent, the hint switches to the no-points prefix without
            // waiting for a cursor move.
            if (player.attributePoints <= 0) {
                textBoxLines = RenderUtil.wrapText(PlayerCharacter.attributeHints[0][5] + PlayerCharacter.attributeHints[roleIndex][attributeCursor], 210);
            }
        }
        // Leaving restores the saved position, faces down, and resets the cursor so the next visit
        // starts at row 0.
        if (keyBack) {
            clearKeys();
            player.posX = savedPlayerPos[0];
            player.posY = savedPlayerPos[1];
            lastDirection = 1;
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
            systemMenuLabels[1] = "\u58f0\u97f3\u5f00\u542f";
        } else {
            systemMenuLabels[1] = "\u58f0\u97f3\u5173\u95ed";
        }
        if (keyUp) {
            clearKeys();
            // The cursor wraps over however many labels systemMenuLabels holds, not a fixed count.
            optionCursor = --optionCursor < 0 ? systemMenuLabels.length - 1 : optionCursor;
        }
        if (keyDown) {
            clearKeys();
            optionCursor = ++optionCursor > systemMenuLabels.length - 1 ? 0 : optionCursor;
        }
        if (actionPressed || keyOk) {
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
        if (actionPressed || keyOk) {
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
        if (actionPressed) {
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
            if (!skillInfoShown) {
                if (skillPage == 0) {
                    // Row 0 cycles skillCursor over 0..8; row 1 cycles over 9..skillGrid.length -
                    // 1, so with 14 skills, up from 9 gives 8, which is below 9, and wraps to 13.
                    skillCursor = --skillCursor < 0 ? 8 : skillCursor;
                } else {
                    skillCursor = --skillCursor < 9 ? skillGrid.length - 1 : skillCursor;
                }
            }
            // The description is rewrapped on every direction press, even when skillInfoShown keeps
            // the cursor in place.
            messageLines = RenderUtil.wrapText(PlayerCharacter.skillDescriptions[skillCursor], 210);
        }
        if (keyDown) {
            clearKeys();
            if (!skillInfoShown) {
                if (skillPage == 0) {
                    skillCursor = ++skillCursor > 8 ? 0 : skillCursor;
                } else {
                    skillCursor = ++skillCursor > skillGrid.length - 1 ? 9 : skillCursor;
                }
            }
            messageLines = RenderUtil.wrapText(PlayerCharacter.skillDescriptions[skillCursor], 210);
        }
        if (keyLeft) {
            clearKeys();
            if (!skillInfoShown) {
                // Switching rows always moves the cursor to the first skill of the new row: 0 or
                // 9.
                skillPage = --skillPage < 0 ? 1 : skillPage;
                if (skillPage == 0) {
                    skillCursor = 0;
                } else {
                    skillCursor = 9;
                }
            }
            messageLines = RenderUtil.wrapText(PlayerCharacter.skillDescriptions[skillCursor], 210);
        }
        if (keyRight) {
            clearKeys();
            if (!skillInfoShown) {
                skillPage = ++skillPage > 1 ? 0 : skillPage;
                if (skillPage == 0) {
                    skillCursor = 0;
                } else {
                    skillCursor = 9;
                }
            }
            messageLines = RenderUtil.wrapText(PlayerCharacter.skillDescriptions[skillCursor], 210);
        }
        if (actionPressed) {
            clearKeys();
            // Fire toggles skillInfoShown, which freezes cursor movement and blocks learning until
            // it is toggled off.
            skillInfoShown = !skillInfoShown;
        }
        if (keyBack) {
            clearKeys();
            // Back first clears a selection; only a second back leaves, to sub-scene 11 when
            // flags[0] is set (clearing it) or to 18 otherwise.
            if (skillInfoShown) {
                skillInfoShown = false;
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
            if (flags[0] && !skillInfoShown && player.level >= skillGrid[skillCursor][3] && player.skillPoints > 0 && skillGrid[skillCursor][4] < 10) {
                skillGrid[skillCursor][4]++;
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
        if (actionPressed || keyOk) {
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
                        // Slots 0..3 map to inventoryWeapon..inventoryHand; the returned array must be
                        // stored back because unequipItem returns a new compacted array.
                        if (PlayerCharacter.equippedIds[equipCursor] != emptySlot) {
                            switch (equipCursor) {
                                case 0:
                                    PlayerCharacter.inventoryWeapon = unequipItem(equipCursor, PlayerCharacter.inventoryWeapon);
                                    break;
                                case 1:
                                    PlayerCharacter.inventoryHead = unequipItem(equipCursor, PlayerCharacter.inventoryHead);
                                    break;
                                case 2:
                                    PlayerCharacter.inventoryBody = unequipItem(equipCursor, PlayerCharacter.inventoryBody);
                                    break;
                                case 3:
                                    PlayerCharacter.inventoryHand = unequipItem(equipCursor, PlayerCharacter.inventoryHand);
                                    break;
                            }
                        }
                        // The slot is cleared even when it was already empty, and packState
                        // follows either way.
                        PlayerCharacter.equippedIds[equipCursor] = emptySlot; // 卸下该槽位的装备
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
    private int[][] unequipItem(int slot, int[][] items) {
        for (int j = 0; j < items.length; j++) {
            // Live entries sit at the front after compaction, so the first empty entry means no
            // later entry can match; an empty slot stops here without changes.
            if (items[j][1] <= 0) {
                if (PlayerCharacter.equippedIds[slot] != emptySlot) {
                    items[j][0] = PlayerCharacter.equippedIds[slot];
                    items[j][1]++;
                }
                // If every entry is live and none matches, the loop ends without storing the item.
                break;
            } else if (items[j][0] == PlayerCharacter.equippedIds[slot]) {
                items[j][1]++;
                break;
            }
        }
        return compactSlots(slot, items);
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
                if (listCursor >= listCounts[categoryIndex]) {
                    listCursor = listCounts[categoryIndex] - 1;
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
        if (actionPressed || keyOk) {
            clearKeys();
            // Fire does nothing in an empty category, so the popup never opens over an empty list.
            if (listCounts[categoryIndex] > 0) {
                if (!popupOpen) {
                    popupOpen = true;
                    popupCursor = 0;
                    // canUseItem chooses label 0 here and decides
                    // whether action 0 changes anything.
                    if (!canUseItem) { //装备不可用
                        dialogItems[0] = "\u65e0\u6cd5\u4f7f\u7528";
                    } else {
                        dialogItems[0] = "\u4f7f\u7528";
                    }
                } else {
                    switch (popupCursor) {
                        case 0://使用or替换装备
                            if (canUseItem) {
                                switch (categoryIndex) {
                                    case 0:
                                        PlayerCharacter.inventoryWeapon = replaceSlot(categoryIndex, listCursor, PlayerCharacter.inventoryWeapon);
                                        break;
                                    case 1:
                                        PlayerCharacter.inventoryHead = replaceSlot(categoryIndex, listCursor, PlayerCharacter.inventoryHead);
                                        break;
                                    case 2:
                                        PlayerCharacter.inventoryBody = replaceSlot(categoryIndex, listCursor, PlayerCharacter.inventoryBody);
                                        break;
                                    case 3:
                                        PlayerCharacter.inventoryHand = replaceSlot(categoryIndex, listCursor, PlayerCharacter.inventoryHand);
                                        break;
                                    case 4: // 消耗品
                                        // Consumable id 1 restores hp by equipStatTable[4][1][0]
                                        // up to baseStats[1], and id 2 restores mp by
                                        // equipStatTable[4][2][0] up to baseStats[3]; each use
                                        // takes one from the count.
                                        if (PlayerCharacter.inventoryItem[listCursor][1] > 0) {//有数量才可使用
                                            if (PlayerCharacter.inventoryItem[listCursor][0] == 1) {
                                                player.hp += PlayerCharacter.equipStatTable[categoryIndex][1][0];
                                                if (player.hp > baseStats[1]) {
                                                    player.hp = baseStats[1];
                                                }
                                                PlayerCharacter.inventoryItem[listCursor][1]--;
                                            }
                                            if (PlayerCharacter.inventoryItem[listCursor][0] == 2) {
                                                player.stamina += PlayerCharacter.equipStatTable[categoryIndex][2][0];
                                                if (player.stamina > baseStats[3]) {
                                                    player.stamina = baseStats[3];
                                                }
                                                PlayerCharacter.inventoryItem[listCursor][1]--;
                                            }
                                            // Compacting after use drops an entry whose count hit
                                            // 0 and updates listCounts[4].
                                            PlayerCharacter.inventoryItem = compactSlots(categoryIndex, PlayerCharacter.inventoryItem);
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
        if (PlayerCharacter.equippedIds[slot] != inventory[index][0]) {//选的不是同一个，替换
            // The old item is returned before the count drops, using the same match-or-first-empty
            // rule as unequipItem; with {[3,1],[5,2],[0,0]}, equipped id 4 and index 1, id 4 goes to
            // index 2, id 5 is equipped and left with count 1.
            for (int j = 0; j < inventory.length; j++) {
                if (inventory[j][1] <= 0) {
                    if (PlayerCharacter.equippedIds[slot] != emptySlot) {
                        inventory[j][0] = PlayerCharacter.equippedIds[slot];
                        inventory[j][1]++;
                    }
                    break;
                } else if (inventory[j][0] == PlayerCharacter.equippedIds[slot]) {
                    inventory[j][1]++;
                    break;
                }
            }
            PlayerCharacter.equippedIds[slot] = inventory[index][0];//装备所选物品
            inventory[index][1]--;
            inventory = compactSlots(slot, inventory);
        }
        return inventory;
    }

    // Moves the non-empty [id, count] pairs to the front and recounts them for the slot
    private int[][] compactSlots(int slot, int[][] items) {
        // {[2,0],[6,3],[0,0],[8,1]} becomes {[6,3],[8,1],[0,0],[0,0]}, and the count for the slot
        // becomes 2.
        int[][] temp = new int[items.length][2];
        int j = 0;
        for (int k = 0; k < items.length; k++) {
            if (items[k][1] > 0) {
                temp[j][0] = items[k][0];
                temp[j][1] = items[k][1];
                items[k][0] = 0;
                items[k][1] = 0;
                j++;
            }
        }
        items = temp;
        listCounts[slot] = 0;
        for (int k = 0; k < items.length; k++) {
            if (items[k][1] > 0) {
                listCounts[slot]++;
            }
        }
        return items;
    }

    /**
     * Two-choice menu leading to sub-scenes 22 or 23; back returns to 11 and drops portraitImage and
     * flags[2].
     */
    private void updateConfirmMenu() {
        if (keyUp) {
            clearKeys();
            choiceCursor = --choiceCursor < 0 ? 1 : choiceCursor;
        }
        if (keyDown) {
            clearKeys();
            choiceCursor = ++choiceCursor > 1 ? 0 : choiceCursor;
        }
        if (actionPressed || keyOk) {
            clearKeys();
            switch (choiceCursor) {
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
            portraitImage = null;
            flags[2] = false;
        }
    }

    /**
     * Sells one unit of the row at listCursor, crediting column 8 of its table row in
     * categoryIndex, then compacts; the index argument is not what selects the row.
     */
    private int[][] sellItem(int slot, int index, int[][] items) {
        if (items[listCursor][1] > 0) {
            player.gold += PlayerCharacter.equipStatTable[categoryIndex][items[listCursor][0]][8]; //卖出 增加金钱
            items[listCursor][1]--;
        }
        return compactSlots(slot, items);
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
                if (listCursor >= listCounts[categoryIndex]) {
                    listCursor = listCounts[categoryIndex] - 1;
                }
                if (scrollOffset <= listCursor - 4) {
                    scrollOffset = listCursor - 4 + 1;
                }
            } else {
                popupCursor = ++popupCursor > 1 ? 0 : popupCursor;
            }
        }
        if (actionPressed || keyOk) {
            clearKeys();
            if (listCounts[categoryIndex] > 0) {
                if (!popupOpen) {
                    popupOpen = true;
                    popupCursor = 0;
                } else {
                    switch (popupCursor) {
                        case 0: //卖出
                            switch (categoryIndex) {
                                case 0:
                                    PlayerCharacter.inventoryWeapon = sellItem(categoryIndex, listCursor, PlayerCharacter.inventoryWeapon);
                                    break;
                                case 1:
                                    PlayerCharacter.inventoryHead = sellItem(categoryIndex, listCursor, PlayerCharacter.inventoryHead);
                                    break;
                                case 2:
                                    PlayerCharacter.inventoryBody = sellItem(categoryIndex, listCursor, PlayerCharacter.inventoryBody);
                                    break;
                                case 3:
                                    PlayerCharacter.inventoryHand = sellItem(categoryIndex, listCursor, PlayerCharacter.inventoryHand);
                                    break;
                                case 4: // 消耗品
                                    if (PlayerCharacter.inventoryItem[listCursor][1] > 0) {
                                        if (PlayerCharacter.inventoryItem[listCursor][0] == 1) {
                                            // Consumables are looked up by their own id as the
                                            // table row, so id 1 pays equipStatTable[4][1][1].
                                            player.gold += PlayerCharacter.equipStatTable[categoryIndex][PlayerCharacter.inventoryItem[listCursor][0]][1];
                                            PlayerCharacter.inventoryItem[listCursor][1]--;
                                        }
                                        if (PlayerCharacter.inventoryItem[listCursor][0] == 2) {
                                            player.gold += PlayerCharacter.equipStatTable[categoryIndex][PlayerCharacter.inventoryItem[listCursor][0]][1];
                                            PlayerCharacter.inventoryItem[listCursor][1]--;
                                        }
                                        PlayerCharacter.inventoryItem = compactSlots(categoryIndex, PlayerCharacter.inventoryItem);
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
            if (talkTargetId != 11 && !popupOpen) {
                categoryIndex = --categoryIndex < 0 ? 3 : categoryIndex;
                listCursor = 0;
                scrollOffset = 0;
            }
        }
        if (keyRight) {
            clearKeys();
            if (talkTargetId != 11 && !popupOpen) {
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
                // On levels 11 and 22 the cursor is bounded by shopRowCounts[4] whatever
                // categoryIndex holds.
                if (talkTargetId == 11 || talkTargetId == 22) {
                    if (listCursor >= shopRowCounts[4]) {
                        listCursor = shopRowCounts[4] - 1;
                    }
                    if (scrollOffset <= listCursor - 4) {
                        scrollOffset = listCursor - 4 + 1;
                    }
                } else {
                    if (listCursor >= shopRowCounts[categoryIndex]) {
                        listCursor = shopRowCounts[categoryIndex] - 1;
                    }
                    if (scrollOffset <= listCursor - 4) {
                        scrollOffset = listCursor - 4 + 1;
                    }
                }
            } else {
                popupCursor = ++popupCursor > 1 ? 0 : popupCursor;
            }
        }
        if (actionPressed || keyOk) {
            clearKeys();
            if (!popupOpen) {
                popupOpen = true;
                popupCursor = 0;
                if (talkTargetId == 11 || talkTargetId == 22) {
                    // Shop row n reads table row n + 1, so the first listed item uses
                    // equipStatTable[category][1]; affordability is fixed in canBuy when the popup
                    // opens.
                    if (player.gold >= PlayerCharacter.equipStatTable[4][listCursor + 1][1]) {
                        canBuy = true;
                        buyMessages[0] = "\u8d2d\u4e70";
                    } else {
                        canBuy = false;
                        buyMessages[0] = "\u91d1\u94b1\u4e0d\u8db3";
                    }
                } else if (player.gold >= PlayerCharacter.equipStatTable[categoryIndex][listCursor + 1][8]) {
                    canBuy = true;
                    buyMessages[0] = "\u8d2d\u4e70";
                } else {
                    canBuy = false;
                    buyMessages[0] = "\u91d1\u94b1\u4e0d\u8db3";
                }
            } else {
                switch (popupCursor) {
                    case 0:
                        // The price is charged before addItem adds the item, and its returned
                        // array replaces the matching PlayerCharacter table.
                        if (canBuy) {
                            if (talkTargetId == 11 || talkTargetId == 22) {
                                shopHint = false;
                                player.gold -= PlayerCharacter.equipStatTable[4][listCursor + 1][1];
                                PlayerCharacter.inventoryItem = addItem(PlayerCharacter.inventoryItem, 4, listCursor);
                            } else {
                                switch (categoryIndex) {
                                    case 0:
                                        shopHint = false;
                                        player.gold -= PlayerCharacter.equipStatTable[categoryIndex][listCursor + 1][8];
                                        PlayerCharacter.inventoryWeapon = addItem(PlayerCharacter.inventoryWeapon, categoryIndex, listCursor);
                                        break;
                                    case 1:
                                        shopHint = false;
                                        player.gold -= PlayerCharacter.equipStatTable[categoryIndex][listCursor + 1][8];
                                        PlayerCharacter.inventoryHead = addItem(PlayerCharacter.inventoryHead, categoryIndex, listCursor);
                                        break;
                                    case 2:
                                        shopHint = false;
                                        player.gold -= PlayerCharacter.equipStatTable[categoryIndex][listCursor + 1][8];
                                        PlayerCharacter.inventoryBody = addItem(PlayerCharacter.inventoryBody, categoryIndex, listCursor);
                                        break;
                                    case 3:
                                        shopHint = false;
                                        player.gold -= PlayerCharacter.equipStatTable[categoryIndex][listCursor + 1][8];
                                        PlayerCharacter.inventoryHand = addItem(PlayerCharacter.inventoryHand, categoryIndex, listCursor);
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

    /*
     * Runs the game's per-frame logic on a MIDP Canvas: dispatchState picks a handler from gameState,
     * and updateGame, the in-world handler, moves the player from the direction flags and turns an
     * action press into a scene script chosen by talkTargetId. A script starts with scriptId set and
     * scriptStep seeded, then runStep advances scriptStep one page at a time while player.inContact
     * holds, alternating openChapterWithDialog and openItemPage calls. Quest progress lives in
     * questStages, healerPhases and flags, which both methods read and write. Finishing a quest adds a
     * questGoldRewards entry to gold, edits PlayerCharacter's tables through clearRow and addItem,
     * and calls packState.
     */

    /**
     * Adds one, in place, to the count of every {id, count} row whose id is itemIndex + 1. If no
     * row matched, so that itemFound stays false, the last row is given that id and its count is
     * incremented. Example with itemIndex 12: {{13,1},{0,0}} becomes {{13,2},{0,0}}, while
     * {{5,1},{0,0}} becomes {{5,1},{13,1}}. category is only passed on to compactSlots, whose
     * result is returned.
     */
    private int[][] addItem(int[][] items, int category, int itemIndex) {
        itemFound = false;
        for (int i = 0; i < items.length; i++) {
            if (items[i][0] == itemIndex + 1) {
                items[i][1]++;
                itemFound = true;
            }
        }
        if (!itemFound) {
            items[(items.length - 1)][0] = itemIndex + 1;
            items[(items.length - 1)][1]++;
        }
        return compactSlots(category, items);
    }

    /**
     * Moves the quest-list cursor one row per press and keeps a four-row window around it. Example
     * with listCounts[5] = 6, listCursor 3 and scrollOffset 0: keyDown gives listCursor 4, and since 0
     * <= 4 - 4 the window moves to scrollOffset 1, showing rows 1 to 4. After each move the detail
     * text of the new row is re-wrapped at width 200 into messageLines.
     */
    private void updateQuestMenu() {
        if (keyUp) {
            clearKeys();
            questCursor--;
            // Clamps at the first row instead of wrapping; pulling scrollOffset down keeps the
            // cursor visible at the top of the window.
            if (questCursor < 0) questCursor = 0;
            if (questCursor < scrollOffset) scrollOffset = questCursor;
            messageLines = RenderUtil.wrapText(DialogueScript.questTexts[questIndices[questCursor]][1], 200);
        }
        if (keyDown) {
            clearKeys();
            questCursor++;
            // Clamps at the last row instead of wrapping.
            if (questCursor >= listCounts[5]) questCursor = listCounts[5] - 1;
            if (scrollOffset <= questCursor - 4) scrollOffset = questCursor - 4 + 1;
            messageLines = RenderUtil.wrapText(DialogueScript.questTexts[questIndices[questCursor]][1], 200);
        }
        // Back returns to sub-scene 18 with the cursor reset to the first row.
        if (keyBack) {
            clearKeys();
            questCursor = 0;
            setSubScene(18);
        }
    }

    /**
     * Two-choice prompt: up and down wrap choiceCursor between 0 and 1, and action or OK confirms.
     * Choice 0 spends 50 gold to restore hp and stamina from baseStats, calls
     * packState and returns to sub-scene 11; e.g. 70 gold becomes 20, while 49 leaves both
     * the gold and the open prompt unchanged. Choice 1 returns to sub-scene 11 with no
     * change.
     */
    private void updateInnMenu() {
        if (keyUp) {
            clearKeys();
            choiceCursor--;
            // Wraps past the first choice to the second; with only two choices both keys act as a
            // toggle.
            if (choiceCursor < 0) choiceCursor = 1;
        }
        if (keyDown) {
            clearKeys();
            choiceCursor++;
            if (choiceCursor > 1) choiceCursor = 0;
        }
        if (actionPressed || keyOk) {
            clearKeys();
            switch (choiceCursor) {
                case 0:
                    if (player.gold >= 50) {
                        player.gold -= 50;
                        player.hp = baseStats[1];
                        player.stamina = baseStats[3];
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
                updateAttributeMenu();
                break;
            case 13:
                updateEquipMenu();
                break;
            case 14:
                updateInventoryMenu();
                break;
            case 15:
                updateSkillMenu();
                break;
            case 16:
                updateQuestMenu();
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
                updateSaveMenu();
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
                updateInnMenu();
                break;
            case 27:
                checkIdle();
                break;
        }
    }

    /**
     * MIDP calls this when the canvas leaves the screen. Unless this is the one skipped hide, it
     * saves scene and gameState into savedState and the sound setting into savedSoundOn,
     * then turns sound off and stops the music.
     */
    protected void hideNotify() {
        if (hideCount != 1) {
            // Skipping the save while scene is already 99 keeps a repeated hide from storing 99
            // over the saved position.
            if (scene != 99) {
                savedSoundOn = soundOn;
                savedState[0] = scene;
                savedState[1] = gameState;
            }
            // When the save above ran, savedSoundOn already holds the setting from before
            // soundOn is cleared here.
            if (soundOn) {
                soundOn = false;
                stopMusic();
            }
            // Written after the save check, so this value is only ever compared and never lands in
            // savedState.
            scene = 99;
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
     * Advances the script of scene sId by one step; updateGame calls it with scriptId on every
     * frame that player.inContact holds. Each script compares scriptStep with 1, 2, 3 and so on,
     * and on a match opens the next dialog or item page and advances scriptStep; the last step
     * sets it to 0 and writes a questStages value. Example, scene 5 started by talkTargetId 10 with
     * scriptStep 1: 1 opens item page 0, 2 dialog 1, 3 item page 1, 4 dialog 2, 5 item page 2,
     * and 6 ends with questStages[0] = 1.
     */
    private void runStep(int sId) {
        switch (sId) {
            case 0:
                // Scene 0 has no pages of its own here; a pending first step is only dropped.
                if (scriptStep == 1) scriptStep = 0;
                break;
            case 4:
                // The questStages[6] chain takes precedence in scene 4: at 3 this script opens
                // dialog 3, item page 3 and dialog 4, then moves the chain to 4, ready for scene
                // 9.
                if (questStages[6] == 3) {
                    if (scriptStep == 1) {
                        openChapterWithDialog(scriptId, 3);
                        scriptStep++;
                    } else if (scriptStep == 2) {
                        openItemPage(scriptId, 3);
                        scriptStep++;
                    } else if (scriptStep == 3) {
                        openChapterWithDialog(scriptId, 4);
                        scriptStep = 0;
                        questStages[6] = 4;
                    }
                } else if (questStages[1] == 10 && flags[2]) {
                    // Once questStages[1] is 10 and flags[2] is set, every call while inContact goes
                    // to sub-scene 19 instead of replaying the script.
                    setSubScene(19);
                } else {
                    if (scriptStep == 1) {
                        openItemPage(scriptId, 0);
                        scriptStep++;
                    } else if (scriptStep == 2) {
                        openChapterWithDialog(scriptId, 1);
                        scriptStep++;
                    } else if (scriptStep == 3) {
                        openItemPage(scriptId, 1);
                        scriptStep++;
                    } else if (scriptStep == 4) {
                        // Ending at questStages[1] = 1 makes the next action at talkTargetId 11 open
                        // scene 0.
                        scriptStep = 0;
                        questStages[1] = 1;
                    }
                }
                break;
            case 5:
                if (questStages[0] == 10 && flags[2]) {
                    setSubScene(19);
                } else {
                    if (scriptStep == 1) {
                        openItemPage(scriptId, 0);
                        scriptStep++;
                    } else if (scriptStep == 2) {
                        openChapterWithDialog(scriptId, 1);
                        scriptStep++;
                    } else if (scriptStep == 3) {
                        openItemPage(scriptId, 1);
                        scriptStep++;
                    } else if (scriptStep == 4) {
                        openChapterWithDialog(scriptId, 2);
                        scriptStep++;
                    } else if (scriptStep == 5) {
                        openItemPage(scriptId, 2);
                        scriptStep++;
                    } else if (scriptStep == 6) {
                        scriptStep = 0;
                        questStages[0] = 1;
                    }
                }
                break;
            case 8:
                if (scriptStep == 1) {
                    flags[0] = true;
                    scriptStep = 0;
                    setSubScene(15);
                }
                break;
            case 9:
                // questStages[6] is 1 after scene 12 first opens at talkTargetId 19; this script then
                // moves it to 3, which scene 4 picks up.
                if (questStages[6] == 1) {
                    if (scriptStep == 1) {
                        openItemPage(scriptId, 0);
                        scriptStep++;
                    } else if (scriptStep == 2) {
                        openChapterWithDialog(scriptId, 2);
                        scriptStep++;
                    } else if (scriptStep == 3) {
                        openItemPage(scriptId, 1);
                        scriptStep = 0;
                        questStages[6] = 3;
                    }
                } else if (questStages[6] == 4) {
                    // At 4, set by scene 4, one dialog moves the chain to 2, which scene 12 turns
                    // into the reward.
                    if (scriptStep == 1) {
                        openChapterWithDialog(scriptId, 3);
                        scriptStep = 0;
                        questStages[6] = 2;
                    }
                } else {
                    if (scriptStep == 1) {
                        setSubScene(26);
                        scriptStep = 0;
                    }
                }
                break;
            case 10:
                if (scriptStep == 1) {
                    openItemPage(scriptId, 0);
                    scriptStep = 0;
                    // questStages[2] = 4 lets talkTargetId 18 open scene 15's script next.
                    questStages[2] = 4;
                }
                break;
            case 11:
                if (scriptStep == 1) {
                    openItemPage(scriptId, 0);
                    scriptStep = 2;
                } else if (scriptStep == 2) {
                    openChapterWithDialog(scriptId, 1);
                    scriptStep++;
                } else if (scriptStep == 3) {
                    openItemPage(scriptId, 1);
                    scriptStep++;
                } else if (scriptStep == 4) {
                    openChapterWithDialog(scriptId, 2);
                    scriptStep++;
                } else if (scriptStep == 5) {
                    openItemPage(scriptId, 2);
                    scriptStep++;
                } else if (scriptStep == 6) {
                    openChapterWithDialog(scriptId, 3);
                    scriptStep++;
                } else if (scriptStep == 7) {
                    openItemPage(scriptId, 3);
                    scriptStep++;
                } else if (scriptStep == 8) {
                    scriptStep = 0;
                    // questStages[2] = 3 makes talkTargetId 16 start scene 10 and talkTargetId 17 show dialog
                    // 3.
                    questStages[2] = 3;
                }
                break;
            case 12:
                // questStages[6] values 1 and 2 exclude each other, so at most one of the two
                // branches fires per call.
                if (questStages[6] == 1) {
                    if (scriptStep == 1) {
                        openItemPage(scriptId, 0);
                        scriptStep = 0;
                    }
                }
                // Final link of the questStages[6] chain: grants questGoldRewards[0], calls packState and
                // writes 0 back into questStages[6], so talkTargetId 19 sees the chain's starting value
                // again.
                if (questStages[6] == 2 && scriptStep == 1) {
                    player.gold += questGoldRewards[0];
                    packState();
                    openChapterWithDialog(scriptId, 2);
                    scriptStep = 0;
                    questStages[6] = 0;
                }
                break;
            case 15:
                if (scriptStep == 1) {
                    openItemPage(scriptId, 0);
                    scriptStep = 2;
                } else if (scriptStep == 2) {
                    openChapterWithDialog(scriptId, 2);
                    scriptStep++;
                } else if (scriptStep == 3) {
                    openItemPage(scriptId, 1);
                    scriptStep++;
                } else if (scriptStep == 4) {
                    openChapterWithDialog(scriptId, 3);
                    scriptStep++;
                } else if (scriptStep == 5) {
                    openItemPage(scriptId, 2);
                    scriptStep++;
                } else if (scriptStep == 6) {
                    openChapterWithDialog(scriptId, 4);
                    scriptStep++;
                } else if (scriptStep == 7) {
                    openItemPage(scriptId, 3);
                    scriptStep++;
                } else if (scriptStep == 8) {
                    openChapterWithDialog(scriptId, 5);
                    scriptStep++;
                } else if (scriptStep == 9) {
                    openItemPage(scriptId, 4);
                    scriptStep++;
                } else if (scriptStep == 10) {
                    scriptStep = 0;
                    // questStages[2] = 1 makes talkTargetId 18 show dialog 7 only.
                    questStages[2] = 1;
                }
                break;
            case 16:
                if (scriptStep == 1) {
                    setSubScene(19);
                    scriptStep = 0;
                }
                break;
            case 17:
                if (scriptStep == 1) {
                    setSubScene(19);
                    scriptStep = 0;
                }
                break;
            case 21:
                // At 3, set when scene 22's first script ends, this walks dialogs 2 to 4 and item
                // pages 0 to 3, then sets questStages[5] to 1.
                if (questStages[5] == 3) {
                    if (scriptStep == 1) {
                        openItemPage(scriptId, 0);
                        scriptStep = 2;
                    } else if (scriptStep == 2) {
                        openChapterWithDialog(scriptId, 2);
                        scriptStep++;
                    } else if (scriptStep == 3) {
                        openItemPage(scriptId, 1);
                        scriptStep++;
                    } else if (scriptStep == 4) {
                        openChapterWithDialog(scriptId, 3);
                        scriptStep++;
                    } else if (scriptStep == 5) {
                        openItemPage(scriptId, 2);
                        scriptStep++;
                    } else if (scriptStep == 6) {
                        openChapterWithDialog(scriptId, 4);
                        scriptStep++;
                    } else if (scriptStep == 7) {
                        openItemPage(scriptId, 3);
                        scriptStep++;
                    } else {
                        // This trailing else also catches scriptStep 0, so while inContact with no
                        // step pending the script ends at once with questStages[5] = 1.
                        scriptStep = 0;
                        questStages[5] = 1;
                    }
                } else if (questStages[5] == 2) {
                    if (scriptStep == 1) {
                        openChapterWithDialog(scriptId, 6);
                        scriptStep = 2;
                    } else if (scriptStep == 2) {
                        openItemPage(scriptId, 5);
                        scriptStep++;
                    } else if (scriptStep == 3) {
                        openChapterWithDialog(scriptId, 7);
                        scriptStep++;
                    } else if (scriptStep == 4) {
                        openChapterWithDialog(scriptId, 8);
                        scriptStep++;
                    } else if (scriptStep == 5) {
                        openItemPage(scriptId, 6);
                        scriptStep++;
                    } else if (scriptStep == 6) {
                        openChapterWithDialog(scriptId, 9);
                        scriptStep++;
                    } else if (scriptStep == 7) {
                        openItemPage(scriptId, 7);
                        scriptStep = 0;
                        questStages[5] = 10;
                        // Completing this line also zeroes rows with id 8 in inventoryItem and counts
                        // id 13 in inventoryWeapon through addItem.
                        PlayerCharacter.inventoryItem = clearRow(8, PlayerCharacter.inventoryItem);
                        PlayerCharacter.inventoryWeapon = addItem(PlayerCharacter.inventoryWeapon, 0, 12);
                    }
                }
                break;
            case 22:
                // At questStages[4] 0 the script ends by setting questStages[4] to 1 and opening the
                // questStages[5] line at 3; as in scene 21, the final else also takes scriptStep
                // 0 or anything above 5.
                if (questStages[4] == 0) {
                    if (scriptStep == 1) {
                        openItemPage(scriptId, 0);
                        scriptStep = 2;
                    } else if (scriptStep == 2) {
                        openChapterWithDialog(scriptId, 1);
                        scriptStep++;
                    } else if (scriptStep == 3) {
                        openChapterWithDialog(scriptId, 2);
                        scriptStep++;
                    } else if (scriptStep == 4) {
                        openItemPage(scriptId, 1);
                        scriptStep++;
                    } else if (scriptStep == 5) {
                        openChapterWithDialog(scriptId, 3);
                        scriptStep++;
                    } else {
                        questStages[4] = 1;
                        questStages[5] = 3;
                        scriptStep = 0;
                    }
                } else if (questStages[4] == 2) {
                    if (scriptStep == 1) {
                        openChapterWithDialog(scriptId, 5);
                        scriptStep = 2;
                    } else if (scriptStep == 2) {
                        openChapterWithDialog(scriptId, 6);
                        scriptStep++;
                    } else if (scriptStep == 3) {
                        openItemPage(scriptId, 3);
                        scriptStep = 0;
                        questStages[4] = 10;
                        // Same pattern as scene 21: rows with id 7 in inventoryItem are zeroed and id
                        // 12 is counted in inventoryWeapon.
                        PlayerCharacter.inventoryItem = clearRow(7, PlayerCharacter.inventoryItem);
                        PlayerCharacter.inventoryWeapon = addItem(PlayerCharacter.inventoryWeapon, 0, 11);
                    }
                }
                break;
            case 27:
                if (scriptStep == 1) {
                    openItemPage(scriptId, 0);
                    scriptStep++;
                } else if (scriptStep == 2) {
                    openChapterWithDialog(scriptId, 1);
                    scriptStep++;
                } else if (scriptStep == 3) {
                    openItemPage(scriptId, 1);
                    scriptStep++;
                } else if (scriptStep == 4) {
                    openChapterWithDialog(scriptId, 2);
                    scriptStep++;
                } else if (scriptStep == 5) {
                    openItemPage(scriptId, 2);
                    scriptStep++;
                } else if (scriptStep == 6) {
                    scriptStep = 0;
                    // questStages[7] = 1 makes talkTargetId 33 open scene 29.
                    questStages[7] = 1;
                }
                break;
        }
    }

    /**
     * Per-frame handler of the in-world state. It advances any running script, handles back,
     * updates effects and active actors, then reads the first held direction among keyUp,
     * keyDown, keyLeft and keyRight as 0 to 3, setting draw mode, weapon index and lastDirection to
     * it and moving the camera only when moveEntity returns true. With no direction held, keyOk
     * starts the script for talkTargetId; with nothing pressed the weapon index becomes 4 + lastDirection,
     * e.g. 6 after direction 2.
     */
    private void updateGame() {
        if (player.inContact) runStep(scriptId);
        // Once the questStages[7] line reaches 10 and player.inContact is false, sub-scene 27 is
        // entered.
        if (questStages[7] == 10 && !player.inContact) setSubScene(27);
        if (keyNum1) clearKeys();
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
        // The else-if order gives keyUp priority, so only one direction is applied per
        // frame.
        if (keyUp) {
            player.setFacing((byte) 0);
            if (moveEntity(player)) moveCamera(0);
            lastDirection = 0;
            player.setAnimation(0);
        } else if (keyDown) {
            player.setFacing((byte) 1);
            if (moveEntity(player)) moveCamera(1);
            lastDirection = 1;
            player.setAnimation(1);
        } else if (keyLeft) {
            player.setFacing((byte) 2);
            if (moveEntity(player)) moveCamera(2);
            lastDirection = 2;
            player.setAnimation(2);
        } else if (keyRight) {
            player.setFacing((byte) 3);
            if (moveEntity(player)) moveCamera(3);
            lastDirection = 3;
            player.setAnimation(3);
        } else if (keyOk) {
            clearKeys();
            // The press is consumed by clearKeys even when player.inContact is false, and then no
            // script starts.
            if (!player.inContact) return;
            switch (talkTargetId) {
                case 2:
                    scriptId = 28;
                    openChapterWithDialog(scriptId, 0);
                    break;
                case 10:
                    // The four checks are separate ifs in the order 0, 1, 10, 2; the branch for 2
                    // writes 10 but comes last, so the reward and the dialog 3 revisit never
                    // happen in the same press.
                    if (questStages[0] == 0) {
                        scriptId = 5;
                        scriptStep = 0;
                        openChapterWithDialog(scriptId, 0);
                        scriptStep++;
                    }
                    // Scene 0 starts at scriptStep 1 and is raised to 2 here, so runStep(0),
                    // which only acts on 1, finds nothing to do.
                    if (questStages[0] == 1) {
                        scriptId = 0;
                        scriptStep = 1;
                        openChapterWithDialog(scriptId, 0);
                        scriptStep++;
                    }
                    if (questStages[0] == 10) {
                        scriptId = 5;
                        scriptStep = 0;
                        openChapterWithDialog(scriptId, 3);
                        flags[2] = true;
                    }
                    if (questStages[0] == 2) {
                        scriptId = 1;
                        openChapterWithDialog(scriptId, 0);
                        questStages[0] = 10;
                        // Reward for this line: questGoldRewards[0] gold, rows with id 3 in
                        // inventoryItem zeroed, then packState.
                        player.gold += questGoldRewards[0];
                        PlayerCharacter.inventoryItem = clearRow(3, PlayerCharacter.inventoryItem);
                        packState();
                    }
                    break;
                case 11:
                    // For talkTargetId 11 the questStages[6] chain at 3 takes precedence over the
                    // questStages[1] line, opening item page 2 of scene 4.
                    if (questStages[6] == 3) {
                        scriptId = 4;
                        scriptStep = 0;
                        openItemPage(scriptId, 2);
                        scriptStep++;
                    } else {
                        // Same order as talkTargetId 10: 0, 1, 10, then 2 last, so the 10 written by
                        // the reward isn't acted on in the same press.
                        if (questStages[1] == 0) {
                            scriptId = 4;
                            scriptStep = 0;
                            openChapterWithDialog(scriptId, 0);
                            scriptStep++;
                        }
                        if (questStages[1] == 1) {
                            scriptId = 0;
                            scriptStep = 1;
                            openChapterWithDialog(scriptId, 0);
                            scriptStep++;
                        }
                        if (questStages[1] == 10) {
                            scriptId = 4;
                            scriptStep = 0;
                            openChapterWithDialog(scriptId, 2);
                            flags[2] = true;
                        }
                        if (questStages[1] == 2) {
                            scriptId = 1;
                            openChapterWithDialog(scriptId, 1);
                            questStages[1] = 10;
                            player.gold += questGoldRewards[1];
                            PlayerCharacter.inventoryItem = clearRow(4, PlayerCharacter.inventoryItem);
                            packState();
                        }
                    }
                    break;
                case 12:
                    // On the first press this opens dialog 0 and then falls through to the level
                    // check below, so a second dialog opens in the same call.
                    if (healerPhases[0] == 0) {
                        scriptId = 6;
                        scriptStep = 0;
                        openChapterWithDialog(scriptId, 0);
                        scriptStep++;
                        healerPhases[0] = 1;
                    }
                    // healerPhases[0] is recomputed on every press: e.g. player.level 4 gives 1, which
                    // restores hp and stamina from baseStats and calls packState, while
                    // level 6 or more gives 10 and dialog 2.
                    if (player.level < 6) {
                        healerPhases[0] = 1;
                    } else healerPhases[0] = 10;
                    if (healerPhases[0] == 1) {
                        scriptId = 6;
                        scriptStep = 0;
                        openChapterWithDialog(scriptId, 1);
                        scriptStep++;
                        player.hp = baseStats[1];
                        player.stamina = baseStats[3];
                        packState();
                    }
                    if (healerPhases[0] == 10) {
                        scriptId = 6;
                        scriptStep = 0;
                        openChapterWithDialog(scriptId, 2);
                        scriptStep++;
                    }
                    break;
                case 13:
                    scriptId = 7;
                    scriptStep = 0;
                    openChapterWithDialog(scriptId, 0);
                    scriptStep++;
                    break;
                case 14:
                    scriptId = 8;
                    scriptStep = 0;
                    openChapterWithDialog(scriptId, 0);
                    scriptStep++;
                    break;
                case 15:
                    if (questStages[6] == 1) {
                        scriptId = 9;
                        scriptStep = 0;
                        openChapterWithDialog(scriptId, 1);
                        scriptStep++;
                    } else if (questStages[6] == 4) {
                        scriptId = 9;
                        scriptStep = 0;
                        openItemPage(scriptId, 2);
                        scriptStep++;
                    } else {
                        scriptId = 9;
                        scriptStep = 0;
                        openChapterWithDialog(scriptId, 0);
                        scriptStep++;
                    }
                    break;
                case 16:
                    if (questStages[2] == 3) {
                        scriptId = 10;
                        scriptStep = 0;
                        openChapterWithDialog(scriptId, 1);
                        scriptStep++;
                    } else if (questStages[2] == 4) {
                        scriptId = 10;
                        openChapterWithDialog(scriptId, 2);
                    } else {
                        scriptId = 10;
                        openChapterWithDialog(scriptId, 0);
                    }
                    break;
                case 17:
                    if (questStages[2] == 0) {
                        scriptId = 11;
                        scriptStep = 0;
                        openChapterWithDialog(scriptId, 0);
                        scriptStep++;
                    }
                    if (questStages[2] == 3) {
                        scriptId = 11;
                        openChapterWithDialog(scriptId, 3);
                    }
                    // At 6, set at talkTargetId 18, the reward adds questGoldRewards[2] and zeroes rows with
                    // id 30, the same id addItem counted in inventoryItem for itemIndex 29.
                    if (questStages[2] == 6) {
                        scriptId = 1;
                        openChapterWithDialog(scriptId, 2);
                        questStages[2] = 10;
                        player.gold += questGoldRewards[2];
                        PlayerCharacter.inventoryItem = clearRow(30, PlayerCharacter.inventoryItem);
                        packState();
                    }
                    break;
                case 18:
                    // Every questStages[2] value except 1 also reaches the
                    // openChapterWithDialog(15, 0) below after its own branch, since only that
                    // branch breaks.
                    if (questStages[2] == 4) {
                        scriptId = 15;
                        scriptStep = 0;
                        openChapterWithDialog(scriptId, 1);
                        scriptStep++;
                    }
                    // At 2 the line is handed to talkTargetId 17 by setting 6, after zeroing rows with
                    // id 5 in inventoryItem and passing 4 and 29 to addItem, which counts id 30
                    // there.
                    if (questStages[2] == 2) {
                        scriptId = 15;
                        openChapterWithDialog(scriptId, 6);
                        questStages[2] = 6;
                        PlayerCharacter.inventoryItem = clearRow(5, PlayerCharacter.inventoryItem);
                        PlayerCharacter.inventoryItem = addItem(PlayerCharacter.inventoryItem, 4, 29);
                    }
                    if (questStages[2] == 1) {
                        scriptId = 15;
                        openChapterWithDialog(scriptId, 7);
                        break;
                    }
                    scriptId = 15;
                    openChapterWithDialog(scriptId, 0);
                    break;
                case 19:
                    // Checks 1 before 0, so the 1 written in the 0 branch isn't acted on until the
                    // next press.
                    if (questStages[6] == 1) {
                        scriptId = 12;
                        openChapterWithDialog(scriptId, 1);
                    }
                    if (questStages[6] == 0) {
                        scriptId = 12;
                        scriptStep = 0;
                        openChapterWithDialog(scriptId, 0);
                        scriptStep++;
                        questStages[6] = 1;
                    }
                    if (questStages[6] == 2) {
                        scriptId = 12;
                        scriptStep = 0;
                        openItemPage(scriptId, 1);
                        scriptStep++;
                    }
                    break;
                case 20:
                    scriptId = 13;
                    openChapterWithDialog(scriptId, 0);
                    break;
                case 21:
                    scriptId = 14;
                    openChapterWithDialog(scriptId, 0);
                    break;
                case 22:
                    scriptId = 16;
                    scriptStep = 0;
                    openChapterWithDialog(scriptId, 0);
                    scriptStep++;
                    break;
                case 23:
                    scriptId = 17;
                    scriptStep = 0;
                    openChapterWithDialog(scriptId, 0);
                    scriptStep++;
                    break;
                case 24:
                    scriptId = 18;
                    openChapterWithDialog(scriptId, 0);
                    break;
                case 25:
                    scriptId = 19;
                    openChapterWithDialog(scriptId, 0);
                    break;
                case 26:
                    // An else-if chain: 0 starts the line at 1, 2 grants questGoldRewards[3] and sets
                    // 10, 10 shows dialog 2, and any other value, including 1, shows dialog 1.
                    if (questStages[3] == 0) {
                        scriptId = 20;
                        openChapterWithDialog(scriptId, 0);
                        questStages[3] = 1;
                    } else if (questStages[3] == 2) {
                        scriptId = 1;
                        openChapterWithDialog(scriptId, 3);
                        questStages[3] = 10;
                        player.gold += questGoldRewards[3];
                        PlayerCharacter.inventoryItem = clearRow(6, PlayerCharacter.inventoryItem);
                        packState();
                    } else if (questStages[3] == 10) {
                        scriptId = 20;
                        openChapterWithDialog(scriptId, 2);
                    } else {
                        scriptId = 20;
                        openChapterWithDialog(scriptId, 1);
                    }
                    break;
                case 27:
                    // questStages[5] 3 comes from scene 22's first script; at 2 the second half of
                    // scene 21 starts from item page 4.
                    if (questStages[5] == 3) {
                        scriptId = 21;
                        scriptStep = 0;
                        openChapterWithDialog(scriptId, 1);
                        scriptStep++;
                    } else if (questStages[5] == 1) {
                        scriptId = 21;
                        openChapterWithDialog(scriptId, 5);
                    } else {
                        if (questStages[5] == 2) {
                            scriptId = 21;
                            scriptStep = 0;
                            openItemPage(scriptId, 4);
                            scriptStep++;
                        } else {
                            scriptId = 21;
                            openChapterWithDialog(scriptId, 0);
                        }
                    }
                    break;
                case 28:
                    // 0 starts scene 22's first script and 2 its second; 1 and 10 only show
                    // dialogs 4 and 7.
                    if (questStages[4] == 0) {
                        scriptId = 22;
                        scriptStep = 0;
                        openChapterWithDialog(scriptId, 0);
                        scriptStep++;
                    }
                    if (questStages[4] == 2) {
                        scriptId = 22;
                        scriptStep = 0;
                        openItemPage(scriptId, 2);
                        scriptStep++;
                    }
                    if (questStages[4] == 1) {
                        scriptId = 22;
                        openChapterWithDialog(scriptId, 4);
                    }
                    if (questStages[4] == 10) {
                        scriptId = 22;
                        openChapterWithDialog(scriptId, 7);
                    }
                    break;
                case 29:
                    scriptId = 23;
                    openChapterWithDialog(scriptId, 0);
                    break;
                case 30:
                    scriptId = 24;
                    openChapterWithDialog(scriptId, 0);
                    break;
                case 31:
                    scriptId = 25;
                    openChapterWithDialog(scriptId, 0);
                    break;
                case 32:
                    scriptId = 26;
                    openChapterWithDialog(scriptId, 0);
                    break;
                case 33:
                    // At 2 the line is set to 10 here, which the check at the top of updateGame
                    // turns into sub-scene 27 once player.inContact is false.
                    if (questStages[7] == 0) {
                        scriptId = 27;
                        scriptStep = 0;
                        openChapterWithDialog(scriptId, 0);
                        scriptStep++;
                    }
                    if (questStages[7] == 1) {
                        scriptId = 29;
                        openChapterWithDialog(scriptId, 0);
                    }
                    if (questStages[7] == 2) {
                        scriptId = 29;
                        questStages[7] = 10;
                        openChapterWithDialog(scriptId, 1);
                    }
                    break;
            }
        } else {
            // Idle pose: weapon index 4 + lastDirection, so each of the four directions keeps its own
            // index from 4 to 7.
            player.setAnimation((4 + lastDirection));
        }
    }

    /**
     * Zeroes, in place, the count of every {id, count} row whose id equals itemId, and returns
     * compactSlots(4, items). Unlike addItem the id is compared unshifted: clearRow(3, …)
     * turns {{3,2},{5,1}} into {{3,0},{5,1}} before compaction.
     */
    private int[][] clearRow(int itemId, int[][] items) {
        for (int i = 0; i < items.length; i++) {
            if (items[i][0] == itemId) items[i][1] = 0;
        }
        return compactSlots(4, items);
    }

    /*
     * Runs the game's menu and level setup on a MIDP canvas. startMenu and loadAssets each empty the
     * shared actors, sprites and effects arrays, load images, and then call enterScene to hand control
     * on. updateMenu reads the static key flags and acts on the menu code under the cursor; its
     * new-game and continue choices set newGamePending, loadSavePending and the target fields that the next
     * loadAssets call reads. loadAssets builds the hero and then the actors for the current map
     * through the add helpers, which share the entityCount and effectCount counters. advanceFrame runs
     * between loading steps so the loading screen redraws before the next step.
     */

  private void loadAssets() {
    // Loads one level. It frees the old objects, reloads the UI images, loads the map, creates the
    // hero, resets or restores progress, and adds the actors for currentArea. It then moves the
    // camera to the target cell and enters scene 8; advanceFrame between groups keeps the loading
    // screen moving.
    animFrames = null;
    releaseImages();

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
    if (isNewGame || loadSavePending) {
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
    if (soundOn) {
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
    if (menuIconsImage == null) {
      menuIconsImage = RenderUtil.loadImage("/other/zi.png");
    }
    if (backgroundImage == null) {
      backgroundImage = RenderUtil.loadImage("/map/pBack.png");
    }
    if (addIcon == null) {
      addIcon = RenderUtil.loadImage("/other/add.png");
    }
    if (menuCursorImage == null) {
      menuCursorImage = RenderUtil.loadImage("/ui/slj.png");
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
    if (cardImages[0] == null) {
      cardImages[0] = RenderUtil.loadImage(
          "/other/skill0.png");
    }
    if (cardImages[1] == null) {
      cardImages[1] = RenderUtil.loadImage(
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
    effectSheets = new Image[5];
    if (effectSheets[0] == null) {

      effectSheets[0] = RenderUtil.loadImage("/other/e0.png");
    }
    if (effectSheets[1] == null) {

      effectSheets[1] = RenderUtil.loadImage("/other/e1.png");
    }
    if ( currentArea == 7) {
      if (effectSheets[2] == null) {

        effectSheets[2] = RenderUtil.loadImage("/other/e2.png");
      }
    }
    advanceFrame();

    // Loads the map named by the currentArea entries of both name tables, so currentArea must be a valid
    // index into both.
    loadLevel(mapFiles[currentArea], tilesetFiles[currentArea]);
    advanceFrame();

    // 初始化主人公
    player = new PlayerCharacter(0, sprites[10]);
    actors[entityCount++] = player;

    // 记录数组清空
    if (!newGamePending) {
      unpackState();
    }
    else {
      // New game: kill counts, reward column 4 and all five skill tables are zeroed. Rows 0 and 1
      // of PlayerCharacter.inventoryItem are then seeded with (1, 10) and (2, 10), and every skill action code is
      // set to 1.
      for (int i = 0; i < questStages.length; i++) {
        questStages[i] = 0;
      }

      for (int i = 0; i < skillGrid.length; i++) {
        skillGrid[i][4] = 0;
      }
      for (int i = 0; i < PlayerCharacter.inventoryWeapon.length; i++) {
        for (int j = 0; j < PlayerCharacter.inventoryWeapon[i].length; j++) {
          PlayerCharacter.inventoryWeapon[i][j] = 0;
        }
      }
      for (int i = 0; i < PlayerCharacter.inventoryHead.length; i++) {
        for (int j = 0; j < PlayerCharacter.inventoryHead[i].length; j++) {
          PlayerCharacter.inventoryHead[i][j] = 0;
        }
      }
      for (int i = 0; i < PlayerCharacter.inventoryBody.length; i++) {
        for (int j = 0; j < PlayerCharacter.inventoryBody[i].length; j++) {
          PlayerCharacter.inventoryBody[i][j] = 0;
        }
      }
      for (int i = 0; i < PlayerCharacter.inventoryHand.length; i++) {
        for (int j = 0; j < PlayerCharacter.inventoryHand[i].length; j++) {
          PlayerCharacter.inventoryHand[i][j] = 0;
        }
      }
      for (int i = 0; i < PlayerCharacter.inventoryItem.length; i++) {
        for (int j = 0; j < PlayerCharacter.inventoryItem[i].length; j++) {
          PlayerCharacter.inventoryItem[i][j] = 0;
        }
      }
      PlayerCharacter.inventoryItem[0][0] = 1;
      PlayerCharacter.inventoryItem[0][1] = 10;
      PlayerCharacter.inventoryItem[1][0] = 2;
      PlayerCharacter.inventoryItem[1][1] = 10;
      for (int i = 0; i < PlayerCharacter.equippedIds.length; i++) {
        PlayerCharacter.equippedIds[i] = 1;
      }

      // The reset is saved before newGamePending is cleared, so it happens once and a later load reads it
      // back.
      packState();
      newGamePending = false;
    }

    // 读取存档
    if (loadSavePending) {
      // The save is applied after progress, and clearing the flag keeps the next level load from
      // applying it again.
      loadGame();
      loadSavePending = false;
    }

    // The order of calls below sets each actor's actorIndex, because actorIndex is the entityCount value at
    // the time of adding.
    if ( currentArea == 1) {
      if (hintFlags[6] == 0 && fingerImage == null) {
        fingerImage = RenderUtil.loadImage("/ui/finger0.png");
      }
      addSprite(7, (byte) 2, 0, 12, 7, 3);
      addSprite(8, (byte) 2, 38, 12, 7, 3);
      addCenteredSprite(10, (byte) 2, 9, 8, 10, 0);
      addCenteredSprite(11, (byte) 2, 26, 8, 11, 0);
      addCenteredSprite(12, (byte) 2, 31, 15, 14, 1);
      addActor(0, (byte) 2, 1, 18);
      addActor(0, (byte) 2, 39, 18);
    }

    if ( currentArea == 2) {
      // Marking slot 6 here means a later visit to map 1 no longer loads the finger hint.
      hintFlags[6] = 1;
      addSprite(7, (byte) 2, 23, 12, 7, 3);
      addActor(0, (byte) 2, 1, 17);
      addSprite(8, (byte) 2, 7, 7, 8, 4);
      // Sprite 9 appears only while story flag 3 is still 0.
      if (hintFlags[3] == 0) {

        addSprite(9, (byte) 2, 7, 7, 9, 5);
      }
      addCenteredSprite(13, (byte) 2, 10, 8, 14, 1);
      addCenteredSprite(14, (byte) 2, 14, 16, 15, 2);
    }

    if ( currentArea == 3) {
      hintFlags[6] = 1;
      if (hintFlags[7] == 0 && fingerImage == null) {
        fingerImage = RenderUtil.loadImage("/ui/finger0.png");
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

    if ( currentArea == 4) {
      hintFlags[7] = 1;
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

    if ( currentArea == 5) {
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

    if ( currentArea == 6) {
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

    if ( currentArea == 7) {
      addSprite(7, (byte) 2, 14, 19, 7, 3);
      addSprite(8, (byte) 2, 28, 12, 7, 3);
      addSprite(9, (byte) 2, 0, 12, 7, 3);
      addBottomActor(4, (byte) 2, 5, 15);
      addBottomActor(4, (byte) 2, 24, 15);

      addActor(0, (byte) 2, 3, 10);
      addActor(0, (byte) 2, 26, 10);

      addActor(5, (byte) 2, 15, 11);
      addActor(6, (byte) 2, 28, 1);

      // Each index-12 effect uses effectSheets[2], which was loaded above only for map 7.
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

    if ( currentArea == 8) {
      addSprite(7, (byte) 2, 0, 12, 7, 3);
      addBottomActor(4, (byte) 2, 3, 15);
      addBottomActor(4, (byte) 2, 12, 15);
      addActor(0, (byte) 2, 18, 14);
      // Index 11 uses effectSheets[1], which is loaded for every map.
      addEffect(11, 22, 7, 2, 5);
      addSprite(8, (byte) 2, 22, 6, 8, 4);


      addCenteredSprite(27, (byte) 2, 9, 8, 11, 0);
      addCenteredSprite(28, (byte) 2, 8, 17, 13, 1);
      addCenteredSprite(29, (byte) 2, 19, 7, 14, 1);
    }

    if ( currentArea == 9) {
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

    if ( currentArea== 10) {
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
    scrollToTile(startTileX, startTileY);
    advanceFrame();

    // 装载完成
    loadingComplete = true;

    player.setAnimation(0);
    advanceFrame();
    // The game is unpaused and scene 8 entered only after everything above has loaded.
    paused = false;

    enterScene(8);
    // Set after sub-state 11 is entered, so a paint in between can't show the hint and have
    // setSubScene(11) close it again.
    visitHintPending = true;
  }

  /** 隐藏界面 */
  private void updateAboutScreen() {
    // Keys are cleared before scene 1 is entered so the same back press is not handled again, and
    // helpPageImage is released.
    if (keyBack) {
      clearKeys();
      enterScene(1);
      helpPageImage = null;
    }
  }

  /** 隐藏菜单 */
  private void updateHelpScreen() {
    // Behaves exactly like updateAboutScreen: on back, it clears keys, enters scene 1 and releases
    // helpPageImage.
    if (keyBack) {
      clearKeys();
      enterScene(1);
      helpPageImage = null;
    }
  }

  /** 更新菜单 */
  private void updateMenu() {
    if ( (splashTick / 5) > 7) {
      // Slot 1 shows code 1 (continue) when a save exists, and otherwise code 8, which the switch
      // below does not handle.
      if (hasSaveRecord) {
        titleMenuCodes[1] = 1;
      } else {
        titleMenuCodes[1] = 8;
      }
      // 切换动画控制
      if (menuScroll <= -58 && menuScrollBack) {
        menuScrollBack = false;
        menuScrollForward = true;
      }
      if (menuScroll > 265 && menuScrollForward) {
        menuScrollBack = true;
        menuScrollForward = false;
      }

      if (menuScrollForward) {
        menuScroll += 6;
      }
      if (menuScrollBack) {
        menuScroll -= 6;
      }

      if (!titleCursorShown) {
        // The first right press turns on the cursor at slot 0 and shows that slot's code.
        if (keyRight) {
          clearKeys();
          titleCursorShown = true;
          titleCursor = 0;
          titleMenuCode = titleMenuCodes[titleCursor];
        }
      }
      else {
        // 移动光标
        if (keyDown) {
          clearKeys();
          titleCursor--;
          if (titleCursor < 0) {
            titleCursor = 5;
          }
          titleMenuCode = titleMenuCodes[titleCursor];
        }
        if (keyLeft) {
          clearKeys();
          titleCursor++;
          if (titleCursor > 5) {
            titleCursor = 0;
          }
          titleMenuCode = titleMenuCodes[titleCursor];
        }
        // 根据光标位置执行相应的动作
        if (keyOk || actionPressed) {
          clearKeys();
          switch (titleMenuCode) {
            // New game: newGamePending makes the next loadAssets reset progress, and currentArea is set to
            // -1 before scene 5.
            case 0:
              newGamePending = true;
              currentArea = -1;           
              enterScene(5);
              break;
            case 1:
              // Continue works only with a save. The level tables are read at currentArea - 1 after
              // loadGame, so currentArea 3 reads entry 2 and currentArea must then be at least 1.
              if (hasSaveRecord) {
                loadGame();
                loadSavePending = true;
                startTileX = areaStartX[currentArea - 1];
                startTileY = areaStartY[currentArea - 1];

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
              titleCursor = 4;
              titleMenuCodes[titleCursor] = 5;
              if (soundOn) {
                soundOn = false;
                stopMusic();
              } else {
                soundOn = true;
                playBgMusic();
              }
              break;
            case 5:
              if (soundOn) {
                soundOn = false;
                stopMusic();
              } else {
                soundOn = true;
                playBgMusic();
              }
              titleCursor = 4;
              titleMenuCodes[titleCursor] = 4;
              break;
            case 6: // 退出游戏
              // The player is stopped only if sound is on; a MediaException from stop and any
              // failure from destroyApp are ignored.
              if (soundOn) {
                try {
                  mediaPlayer.stop();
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
          titleMenuCode = titleMenuCodes[titleCursor];
        }
      }
    }
  }

  public int advanceFrame() {
    // serviceRepaints blocks until the pending repaint has been painted, so each loading step
    // appears on screen before the next one starts. The return value is the new step count.
    loadProgress++;
    // 刷新显示并等待绘制完成
    repaint();
    serviceRepaints();
    return loadProgress;
  }

  /** 开始菜单 */
  private void startMenu() {
     

    // Prepares the main menu: reloads the save record, turns off the cursor, empties the object
    // arrays, loads the menu images, resets the timer and enters scene 2.
    advanceFrame();

    // 加载游戏记录
    checkSaveRecord();
    titleCursorShown = false;
    advanceFrame();

    // The menu scroll starts at its lower limit, moving upward.
    menuScroll = -58;
    menuScrollBack = false;
    menuScrollForward = true;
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
    titleMenuCode = 7;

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
    splashTick = 0;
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
   * @param id int
   * @param facing byte
   * @param x int
   * @param y int
   * @param imageId int
   * @param layout int
   */
  public void addSprite(int id, byte facing, int x, int y, int imageId,
                        int layout) {
    // x is centred in its cell and y is the cell's top edge; with 16-pixel cells, cell (12, 3)
    // gives (200, 48).
    PlayerCharacter spr = new PlayerCharacter(111, id, imageId, layout);
    spr.setFacing(facing);
    spr.posX = x * tileWidth + tileWidth / 2;
    spr.posY = y * tileHeight + 0;
    spr.actorIndex = entityCount;
    actors[entityCount] = spr;
    entityCount++;
  }

  /**
   * 加入精灵
   * @param id int
   * @param facing byte
   * @param x int
   * @param y int
   * @param imageId int
   * @param layout int
   */
  public void addCenteredSprite(int id, byte facing, int x, int y, int imageId,
                        int layout) {
    // Both axes are centred in the cell; with 16-pixel cells, cell (9, 8) gives (152, 136).
    PlayerCharacter spr = new PlayerCharacter(111, id, imageId, layout);
    spr.setFacing(facing);
    spr.posX = x * tileWidth + tileWidth / 2;
    spr.posY = y * tileHeight + tileHeight / 2;
    spr.actorIndex = entityCount;
    actors[entityCount] = spr;
    entityCount++;
  }

  /**
   * 加入精灵
   * @param id int
   * @param facing byte
   * @param x int
   * @param y int
   */
  public void addCenteredActor(int id, byte facing, int x, int y) {
    // Centred like addCenteredSprite, but uses the constructor without a size.
    PlayerCharacter spr = new PlayerCharacter(111, id);
    spr.setFacing(facing);
    spr.posX = x * tileWidth + tileWidth / 2;
    spr.posY = y * tileHeight + tileHeight / 2;
    spr.actorIndex = entityCount;
    actors[entityCount] = spr;
    entityCount++;
  }

  /**
   * 加入精灵
   * @param id int
   * @param facing byte
   * @param x int
   * @param y int
   */
  public void addActor(int id, byte facing, int x, int y) {
    // Places the actor at the cell's top-left corner with no centring.
    PlayerCharacter spr = new PlayerCharacter(111, id);
    spr.setFacing(facing);
    spr.posX = x * tileWidth;
    spr.posY = y * tileHeight;
    spr.actorIndex = entityCount;
    actors[entityCount] = spr;
    entityCount++;
  }

  /**
   * 加入精灵
   * @param id int
   * @param facing byte
   * @param x int
   * @param y int
   */
  public void addBottomActor(int id, byte facing, int x, int y) {
    // x is centred and y is the cell's bottom edge; with 16-pixel cells, cell (1, 17) gives (24,
    // 288).
    PlayerCharacter spr = new PlayerCharacter(111, id);
    spr.setFacing(facing);
    spr.posX = x * tileWidth + tileWidth / 2;
    spr.posY = y * tileHeight + tileHeight;
    spr.actorIndex = entityCount;
    actors[entityCount] = spr;
    entityCount++;
  }

  /**
   * 加入动画
   * @param kind int
   * @param x int
   * @param y int
   * @param frames int
   * @param delay int
   */
  public void addEffect(int kind, int x, int y, int frames, int delay) {
     // The image is effectSheets[kind - 10], so kind must be 10 to 14 for the five-slot array. The
     // effect sits at the cell's top-left corner.
     SpriteAnimation eff = new SpriteAnimation(kind, effectSheets[kind - 10], frames, delay);
    eff.posX = x * tileWidth;
    eff.posY = y * tileHeight;
    eff.playing = true;
    boolean placed = false;
    for (int i = 0; i < effectCount; i++) {
      if (effects[i] == null) {
        effects[i] = eff;
        placed = true;
        break;
      }
    }
    if (!placed) {
      effects[effectCount++] = eff;
    }
  }

  /**
   * 加入动画
   * @param kind int
   * @param x int
   * @param y int
   * @param frames int
   * @param delay int
   */
  public void addCenteredEffect(int kind, int x, int y, int frames, int delay) {
     // Same slot rule as addEffect, but y is centred in the cell while x stays at its left edge.
     SpriteAnimation eff = new SpriteAnimation(kind, effectSheets[kind - 10], frames, delay);
    eff.posX = x * tileWidth;
    eff.posY = y * tileHeight + tileHeight / 2;
    eff.playing = true;
    boolean placed = false;
    for (int i = 0; i < effectCount; i++) {
      if (effects[i] == null) {
        effects[i] = eff;
        placed = true;
        break;
      }
    }
    if (!placed) {
      effects[effectCount++] = eff;
    }
  }

  /**
   * 移动镜头到指定格子位置
   * @param tileX int
   * @param tileY int
   */
  public void scrollToTile(int tileX, int tileY) {
    // 横向移动
    for (int pixel = 0; pixel < tileX * tileWidth; pixel += player.stepX) {
      // Calls moveCamera(3) until tileX * tileWidth pixels are covered, counting player.stepX per call;
      // for example, 5 cells of 16 pixels at step 8 gives 10 calls. The step must be positive or
      // the loop never ends.
      moveCamera(3);
    }
    // 纵向移动
    for (int pixel = 0; pixel < tileY * tileHeight; pixel += player.stepY) {
      // Same scheme vertically with moveCamera(1), counting player.stepY for each call.
      moveCamera(1);
    }
  }

    /*
     * Holds the state of a tile-map level and moves actors through it. loadLevel decodes a compressed
     * map resource into per-tile grids and labels, then sizes the off-screen buffers. moveEntity tests
     * a proposed one-step move against other actors and then against the grids. When the mover has
     * role 0 and touches another actor, area-specific trigger rules can switch currentArea, set start
     * values, mark an interaction or show a one-time hint recorded in hintFlags. The camera offsets
     * cameraX and cameraY stay at or below zero, and the camera methods either scroll the view or
     * move the player on screen. loadLevel must run first, since every other method reads the map
     * size, tile size and grids it sets.
     */

    /**
     * Returns true only when the sprite can take one step in its direction. The shifted box must
     * overlap no nearby visible active actor, stay inside the map with its top at y 30 or below,
     * and put all nine probe points on walkable tiles. This method does not change the sprite's x
     * or y; it only tests the step.
     */
    public boolean moveEntity(PlayerCharacter sprite) {
        blockedIndex = -1;
        blocked = false;
        collided = false;
        // x and y are the sprite's centre, so sx and sy are the top-left corner of its box.
        // Example: a 16 by 24 sprite centred at (100, 80) has its corner at (92, 68).
        int sx = sprite.posX - (sprite.hitWidth >> 1);
        int sy = sprite.posY - (sprite.hitHeight >> 1);
        // Direction 0 decreases y, 1 increases y, 2 decreases x and 3 increases x, each by stepY
        // or stepX. Any other value tests the box where it already is.
        switch (sprite.facing) {
            case 0: {
                sy -= sprite.stepY;
                break;
            }
            case 1: {
                sy += sprite.stepY;
                break;
            }
            case 2: {
                sx -= sprite.stepX;
                break;
            }
            case 3: {
                sx += sprite.stepX;
                break;
            }
        }
        // free turns false at the first probe that lands inside an actor. That always leads to a
        // return, so it is never reset inside the loop.
        boolean free = true;
        int i = 0;
        while (i < entityCount) {
            // Only active actors that isEntityVisible places near the current view take part, so
            // actors outside that window never block the move or fire a trigger.
            if (actors[i].active && this.isEntityVisible(actors[i])) {
                // Distance is counted in whole tiles between centres. With 16-pixel tiles, the
                // 20-tile limit is 320 pixels on each axis.
                int dx = Math.abs(actors[i].posX - sprite.posX) / tileWidth;
                int dy = Math.abs(actors[i].posY - sprite.posY) / tileHeight;
                // Matching ids mean the same actor, which keeps the sprite from colliding with
                // itself when it is also in actors.
                if (actors[i].actorIndex != sprite.actorIndex && dx < 20 && dy < 20) {
                    // Nine probe points of the moved box are tested against the actor: the four
                    // corners, the four edge midpoints and the centre. The else-if chain stops at
                    // the first hit.
                    if (actors[i].containsPoint(sx, sy)) {
                        free = false;
                    } else if (actors[i].containsPoint(sx + sprite.hitWidth, sy)) {
                        free = false;
                    } else if (actors[i].containsPoint(sx, sy + sprite.hitHeight)) {
                        free = false;
                    } else if (actors[i].containsPoint(sx + sprite.hitWidth, sy + sprite.hitHeight)) {
                        free = false;
                    } else if (actors[i].containsPoint(sx + (sprite.hitWidth >> 1), sy + (sprite.hitHeight >> 1))) {
                        free = false;
                    } else if (actors[i].containsPoint(sx + (sprite.hitWidth >> 1), sy)) {
                        free = false;
                    } else if (actors[i].containsPoint(sx + (sprite.hitWidth >> 1), sy + sprite.hitHeight)) {
                        free = false;
                    } else if (actors[i].containsPoint(sx, sy + (sprite.hitHeight >> 1))) {
                        free = false;
                    } else if (actors[i].containsPoint(sx + sprite.hitWidth, sy + (sprite.hitHeight >> 1))) {
                        free = false;
                    }
                    // Any hit runs the current area's trigger rules and then returns false,
                    // whatever those rules did. The step is refused, and later actors and the tile
                    // checks are skipped. Every rule needs role 0 on the moving sprite, so other
                    // roles are simply blocked.
                    if (!free) {
                        switch (this.currentArea) {
                            case 1: {
                                // Trigger types 7, 8 and 9 move to another area: currentArea
                                // changes, startTileX and startTileY are set, and enterScene(7)
                                // follows. The values come from areaStartX and areaStartY at
                                // the new area minus one, or from fixed pairs in some branches.
                                // Here trigger 7 leads to area 2 with areaStartX[1] and
                                // areaStartY[1].
                                if (sprite.state == 0 && actors[i].spriteId == 7) {
                                    currentArea = 2;
                                    startTileX = areaStartX[currentArea - 1];
                                    startTileY = areaStartY[currentArea - 1];
                                    enterScene(7);
                                }
                                if (sprite.state == 0 && actors[i].spriteId == 8) {
                                    currentArea = 3;
                                    startTileX = areaStartX[currentArea - 1];
                                    startTileY = areaStartY[currentArea - 1];
                                    enterScene(7);
                                }
                                if (sprite.state == 0 && actors[i].spriteId == 10) {
                                    // Trigger types 10 to 33 store the type in talkTargetId and mark
                                    // both sides as interacting, and the actor stops roaming. The
                                    // reset further down undoes this once the two stop touching.
                                    talkTargetId = 10;
                                    actors[i].inContact = true;
                                    sprite.inContact = true;
                                    actors[i].inRange = false;
                                }
                                if (sprite.state == 0 && actors[i].spriteId == 11) {
                                    talkTargetId = 11;
                                    actors[i].inContact = true;
                                    sprite.inContact = true;
                                    actors[i].inRange = false;
                                }
                                // Each case writes its last rule as an inverted test that breaks
                                // out. It behaves the same as the if blocks above it.
                                if (sprite.state != 0 || actors[i].spriteId != 12) break;
                                talkTargetId = 12;
                                actors[i].inContact = true;
                                sprite.inContact = true;
                                actors[i].inRange = false;
                                break;
                            }
                            case 2: {
                                if (sprite.state == 0 && actors[i].spriteId == 7) {
                                    currentArea = 1;
                                    // Entering area 1 from here uses the fixed pair 3 and 12
                                    // instead of the table values.
                                    startTileX = 3;
                                    startTileY = 12;
                                    enterScene(7);
                                }
                                if (sprite.state == 0 && actors[i].spriteId == 8) {
                                    // Trigger 8 here sets battleDifficulty to 1 and enters scene 10
                                    // without changing the area. Areas 8 and 10 do the same with
                                    // values 2 and 3.
                                    battleDifficulty = 1;
                                    enterScene(10);
                                }
                                // hintFlags[3] makes this hint one-shot. The hint for scene 3 is
                                // shown, the flag is set and the actor is deactivated, so nothing
                                // here fires again while the flag stays 1.
                                if (sprite.state == 0 && actors[i].spriteId == 9 && hintFlags[3] == 0) {
                                    scriptId = 3;
                                    showHint(scriptId);
                                    hintFlags[3] = 1;
                                    actors[i].active = false;
                                }
                                if (sprite.state == 0 && actors[i].spriteId == 13) {
                                    talkTargetId = 13;
                                    actors[i].inContact = true;
                                    sprite.inContact = true;
                                    actors[i].inRange = false;
                                }
                                if (sprite.state != 0 || actors[i].spriteId != 14) break;
                                talkTargetId = 14;
                                actors[i].inContact = true;
                                sprite.inContact = true;
                                actors[i].inRange = false;
                                break;
                            }
                            case 3: {
                                if (sprite.state == 0 && actors[i].spriteId == 7) {
                                    currentArea = 1;
                                    startTileX = 37;
                                    startTileY = 12;
                                    enterScene(7);
                                }
                                if (sprite.state == 0 && actors[i].spriteId == 8) {
                                    currentArea = 4;
                                    startTileX = areaStartX[currentArea - 1];
                                    startTileY = areaStartY[currentArea - 1];
                                    enterScene(7);
                                }
                                if (sprite.state == 0 && actors[i].spriteId == 15) {
                                    talkTargetId = 15;
                                    actors[i].inContact = true;
                                    sprite.inContact = true;
                                    actors[i].inRange = false;
                                }
                                if (sprite.state == 0 && actors[i].spriteId == 16) {
                                    talkTargetId = 16;
                                    actors[i].inContact = true;
                                    sprite.inContact = true;
                                    actors[i].inRange = false;
                                }
                                if (sprite.state == 0 && actors[i].spriteId == 17) {
                                    talkTargetId = 17;
                                    actors[i].inContact = true;
                                    sprite.inContact = true;
                                    actors[i].inRange = false;
                                }
                                if (sprite.state == 0 && actors[i].spriteId == 2) {
                                    // Above player level 5, the actor is removed and hintFlags[4] is
                                    // set first, so the hint below is skipped. At level 5 or
                                    // below, the hint for scene 4 shows once and the actor keeps
                                    // blocking. Example: at level 3 with hintFlags[4] at 0 the hint
                                    // shows; a second touch shows nothing unless the reset below
                                    // has cleared the flag.
                                    if (player.level > 5) {
                                        actors[i].active = false;
                                        hintFlags[4] = 1;
                                    }
                                    if (hintFlags[4] == 0) {
                                        scriptId = 4;
                                        showHint(scriptId);
                                        hintFlags[4] = 1;
                                    }
                                }
                                // Trigger 3 has only the removal half: the actor is deactivated
                                // once the player's level exceeds 5, and no hint is shown.
                                if (sprite.state != 0 || actors[i].spriteId != 3 || player.level <= 5)
                                    break;
                                actors[i].active = false;
                                hintFlags[4] = 1;
                                break;
                            }
                            case 4: {
                                if (sprite.state == 0 && actors[i].spriteId == 7) {
                                    currentArea = 3;
                                    startTileX = 17;
                                    startTileY = 5;
                                    enterScene(7);
                                }
                                if (sprite.state == 0 && actors[i].spriteId == 8) {
                                    currentArea = 5;
                                    startTileX = areaStartX[currentArea - 1];
                                    startTileY = areaStartY[currentArea - 1];
                                    enterScene(7);
                                }
                                if (sprite.state == 0 && actors[i].spriteId == 18) {
                                    talkTargetId = 18;
                                    actors[i].inContact = true;
                                    sprite.inContact = true;
                                    actors[i].inRange = false;
                                }
                                if (sprite.state == 0 && actors[i].spriteId == 19) {
                                    talkTargetId = 19;
                                    actors[i].inContact = true;
                                    sprite.inContact = true;
                                    actors[i].inRange = false;
                                }
                                if (sprite.state == 0 && actors[i].spriteId == 20) {
                                    talkTargetId = 20;
                                    actors[i].inContact = true;
                                    sprite.inContact = true;
                                    actors[i].inRange = false;
                                }
                                if (sprite.state != 0 || actors[i].spriteId != 21) break;
                                talkTargetId = 21;
                                actors[i].inContact = true;
                                sprite.inContact = true;
                                actors[i].inRange = false;
                                break;
                            }
                            case 5: {
                                if (sprite.state == 0 && actors[i].spriteId == 7) {
                                    currentArea = 4;
                                    startTileX = 3;
                                    startTileY = 11;
                                    enterScene(7);
                                }
                                if (sprite.state == 0 && actors[i].spriteId == 8) {
                                    currentArea = 6;
                                    startTileX = areaStartX[currentArea - 1];
                                    startTileY = areaStartY[currentArea - 1];
                                    enterScene(7);
                                }
                                if (sprite.state == 0 && actors[i].spriteId == 9) {
                                    currentArea = 7;
                                    startTileX = areaStartX[currentArea - 1];
                                    startTileY = areaStartY[currentArea - 1];
                                    enterScene(7);
                                }
                                if (sprite.state == 0 && actors[i].spriteId == 22) {
                                    talkTargetId = 22;
                                    actors[i].inContact = true;
                                    sprite.inContact = true;
                                    actors[i].inRange = false;
                                }
                                if (sprite.state == 0 && actors[i].spriteId == 23) {
                                    talkTargetId = 23;
                                    actors[i].inContact = true;
                                    sprite.inContact = true;
                                    actors[i].inRange = false;
                                }
                                if (sprite.state == 0 && actors[i].spriteId == 2) {
                                    // In this area, triggers 2 and 3 deactivate the actor without
                                    // any level test.
                                    actors[i].active = false;
                                }
                                if (sprite.state != 0 || actors[i].spriteId != 3) break;
                                actors[i].active = false;
                                break;
                            }
                            case 6: {
                                if (sprite.state == 0 && actors[i].spriteId == 7) {
                                    currentArea = 5;
                                    startTileX = 3;
                                    startTileY = 8;
                                    enterScene(7);
                                }
                                if (sprite.state == 0 && actors[i].spriteId == 24) {
                                    talkTargetId = 24;
                                    actors[i].inContact = true;
                                    sprite.inContact = true;
                                    actors[i].inRange = false;
                                }
                                if (sprite.state == 0 && actors[i].spriteId == 25) {
                                    talkTargetId = 25;
                                    actors[i].inContact = true;
                                    sprite.inContact = true;
                                    actors[i].inRange = false;
                                }
                                if (sprite.state != 0 || actors[i].spriteId != 26) break;
                                talkTargetId = 26;
                                actors[i].inContact = true;
                                sprite.inContact = true;
                                actors[i].inRange = false;
                                break;
                            }
                            case 7: {
                                if (sprite.state == 0 && actors[i].spriteId == 7) {
                                    currentArea = 5;
                                    startTileX = 9;
                                    startTileY = 5;
                                    enterScene(7);
                                }
                                if (sprite.state == 0 && actors[i].spriteId == 8) {
                                    currentArea = 8;
                                    startTileX = areaStartX[currentArea - 1];
                                    startTileY = areaStartY[currentArea - 1];
                                    enterScene(7);
                                }
                                if (sprite.state != 0 || actors[i].spriteId != 9) break;
                                currentArea = 9;
                                startTileX = areaStartX[currentArea - 1];
                                startTileY = areaStartY[currentArea - 1];
                                enterScene(7);
                                break;
                            }
                            case 8: {
                                if (sprite.state == 0 && actors[i].spriteId == 7) {
                                    currentArea = 7;
                                    startTileX = 27;
                                    startTileY = 12;
                                    enterScene(7);
                                }
                                if (sprite.state == 0 && actors[i].spriteId == 8) {
                                    battleDifficulty = 2;
                                    enterScene(10);
                                }
                                if (sprite.state == 0 && actors[i].spriteId == 27) {
                                    talkTargetId = 27;
                                    actors[i].inContact = true;
                                    sprite.inContact = true;
                                    actors[i].inRange = false;
                                }
                                if (sprite.state == 0 && actors[i].spriteId == 28) {
                                    talkTargetId = 28;
                                    actors[i].inContact = true;
                                    sprite.inContact = true;
                                    actors[i].inRange = false;
                                }
                                if (sprite.state != 0 || actors[i].spriteId != 29) break;
                                talkTargetId = 29;
                                actors[i].inContact = true;
                                sprite.inContact = true;
                                actors[i].inRange = false;
                                break;
                            }
                            case 9: {
                                if (sprite.state == 0 && actors[i].spriteId == 7) {
                                    currentArea = 7;
                                    startTileX = 3;
                                    startTileY = 12;
                                    enterScene(7);
                                }
                                if (sprite.state == 0 && actors[i].spriteId == 8) {
                                    currentArea = 10;
                                    startTileX = areaStartX[currentArea - 1];
                                    startTileY = areaStartY[currentArea - 1];
                                    enterScene(7);
                                }
                                if (sprite.state == 0 && actors[i].spriteId == 30) {
                                    talkTargetId = 30;
                                    actors[i].inContact = true;
                                    sprite.inContact = true;
                                    actors[i].inRange = false;
                                }
                                if (sprite.state == 0 && actors[i].spriteId == 31) {
                                    talkTargetId = 31;
                                    actors[i].inContact = true;
                                    sprite.inContact = true;
                                    actors[i].inRange = false;
                                }
                                if (sprite.state == 0 && actors[i].spriteId == 2) {
                                    actors[i].active = false;
                                }
                                if (sprite.state != 0 || actors[i].spriteId != 3) break;
                                actors[i].active = false;
                                break;
                            }
                            case 10: {
                                if (sprite.state == 0 && actors[i].spriteId == 7) {
                                    currentArea = 9;
                                    startTileX = 9;
                                    startTileY = 5;
                                    enterScene(7);
                                    // battleDifficulty is set to 3 only after enterScene(7) has run, so
                                    // anything that call reads from battleDifficulty still sees the
                                    // earlier value.
                                    battleDifficulty = 3;
                                }
                                if (sprite.state == 0 && actors[i].spriteId == 8) {
                                    battleDifficulty = 3;
                                    enterScene(10);
                                }
                                if (sprite.state == 0 && actors[i].spriteId == 32) {
                                    talkTargetId = 32;
                                    actors[i].inContact = true;
                                    sprite.inContact = true;
                                    actors[i].inRange = false;
                                }
                                if (sprite.state == 0 && actors[i].spriteId == 33) {
                                    talkTargetId = 33;
                                    actors[i].inContact = true;
                                    sprite.inContact = true;
                                    actors[i].inRange = false;
                                }
                                if (sprite.state == 0 && actors[i].spriteId == 2) {
                                    // Same gate as in area 3, but with threshold 20 and hintFlags[5],
                                    // and the hint shown is for scene 5.
                                    if (player.level > 20) {
                                        actors[i].active = false;
                                        hintFlags[5] = 1;
                                    }
                                    if (hintFlags[5] == 0) {
                                        scriptId = 5;
                                        showHint(scriptId);
                                        hintFlags[5] = 1;
                                    }
                                }
                                if (sprite.state != 0 || actors[i].spriteId != 3 || player.level <= 20)
                                    break;
                                actors[i].active = false;
                            }
                        }
                        // Reached for any actor hit, whether or not a rule fired.
                        return false;
                    }
                    // A nearby actor of types 10 to 33 that no probe touches ends any interaction
                    // with it, and hintFlags[4] and hintFlags[5] are cleared. This runs for every such
                    // actor in range on each call, so the level-gated hints can show again on a
                    // later touch.
                    if (sprite.state == 0 && (actors[i].spriteId == 10 || actors[i].spriteId == 11 || actors[i].spriteId == 12 || actors[i].spriteId == 13 || actors[i].spriteId == 14 || actors[i].spriteId == 15 || actors[i].spriteId == 16 || actors[i].spriteId == 17 || actors[i].spriteId == 18 || actors[i].spriteId == 19 || actors[i].spriteId == 20 || actors[i].spriteId == 21 || actors[i].spriteId == 22 || actors[i].spriteId == 23 || actors[i].spriteId == 24 || actors[i].spriteId == 25 || actors[i].spriteId == 26 || actors[i].spriteId == 27 || actors[i].spriteId == 28 || actors[i].spriteId == 29 || actors[i].spriteId == 30 || actors[i].spriteId == 31 || actors[i].spriteId == 32 || actors[i].spriteId == 33)) {
                        actors[i].inContact = false;
                        sprite.inContact = false;
                        actors[i].inRange = true;
                        hintFlags[4] = 0;
                        hintFlags[5] = 0;
                    }
                }
            }
            ++i;
        }
        // Left and top map edge: the box may not start left of x 0 or above y 30. canScroll
        // subtracts the same 30 from screenY.
        if (sx < 0 || sy < 30) {
            return false;
        }
        // The far edges are exclusive. Example: on a 20-column map of 16-pixel tiles, sx + width
        // must stay below 320.
        if (sx + sprite.hitWidth >= mapWidth * tileWidth || sy + sprite.hitHeight >= mapHeight * tileHeight) {
            return false;
        }
        // Tile refusals leave blockedIndex at 0. Actor and edge refusals return earlier with it
        // still at -1.
        blockedIndex = 0;
        // The nine tile probes mirror the actor probes; each pixel position is divided by the tile
        // size to get a grid index. Example: x 95 with 16-pixel tiles is column 5. The order only
        // decides which probe refuses first, since all nine must pass.
        if (!this.isWalkable((sx + (sprite.hitWidth >> 1)) / tileWidth, sy / tileHeight)) {
            blocked = true;
            return false;
        }
        blockedIndex = 0;
        if (!this.isWalkable((sx + (sprite.hitWidth >> 1)) / tileWidth, (sy + sprite.hitHeight) / tileHeight)) {
            blocked = true;
            return false;
        }
        blockedIndex = 0;
        if (!this.isWalkable(sx / tileWidth, (sy + (sprite.hitHeight >> 1)) / tileHeight)) {
            blocked = true;
            return false;
        }
        blockedIndex = 0;
        if (!this.isWalkable((sx + sprite.hitWidth) / tileWidth, (sy + (sprite.hitHeight >> 1)) / tileHeight)) {
            blocked = true;
            return false;
        }
        blockedIndex = 0;
        if (!this.isWalkable(sx / tileWidth, sy / tileHeight)) {
            blocked = true;
            return false;
        }
        blockedIndex = 0;
        if (!this.isWalkable((sx + sprite.hitWidth) / tileWidth, sy / tileHeight)) {
            blocked = true;
            return false;
        }
        blockedIndex = 0;
        if (!this.isWalkable((sx + sprite.hitWidth) / tileWidth, (sy + sprite.hitHeight) / tileHeight)) {
            blocked = true;
            return false;
        }
        blockedIndex = 0;
        if (!this.isWalkable(sx / tileWidth, (sy + sprite.hitHeight) / tileHeight)) {
            blocked = true;
            return false;
        }
        blockedIndex = 0;
        if (!this.isWalkable((sx + (sprite.hitWidth >> 1)) / tileWidth, (sy + (sprite.hitHeight >> 1)) / tileHeight)) {
            blocked = true;
            return false;
        }
        return true;
    }

    /**
     * True when the sprite's box, widened by 10 pixels on each side, overlaps the window from
     * -cameraX to -cameraX + 240 across and from -cameraY to -cameraY + 380 down. Example: with
     * cameraX at -100, an actor of width 16 at x 95 passes the left test because 95 + 8 + 10 =
     * 113 is above 100.
     */
    public boolean isEntityVisible(PlayerCharacter sprite) {
        if (sprite.posX + sprite.hitWidth / 2 + 10 > -cameraX && sprite.posY + sprite.hitHeight / 2 > -cameraY && sprite.posX - sprite.hitWidth / 2 - 10 < -cameraX + 240 && sprite.posY - sprite.hitHeight / 2 < -cameraY + 320 + 60) {
            return true;
        }
        return false;
    }

    /**
     * Treats size as both width and height and adds no side margin. Its lower bound, -cameraY +
     * 320, is 60 pixels shorter than the one isEntityVisible uses.
     */
    public boolean isSpriteVisible(SpriteAnimation sprite) {
        if (sprite.posX + sprite.size / 2 > -cameraX && sprite.posY + sprite.size / 2 > -cameraY && sprite.posX - sprite.size / 2 < -cameraX + 240 && sprite.posY - sprite.size / 2 < -cameraY + 380 - 60) {
            return true;
        }
        return false;
    }

    /**
     * Tile coordinates outside the grid are never walkable. Grid bytes are signed, so a raw byte
     * of 0x80 or above reads as negative and blocks the cell, whether it sits in the base grid or
     * the overlay grid.
     */
    public boolean isWalkable(int tx, int ty) {
        if (tx < 0 || tx >= mapWidth || ty < 0 || ty >= mapHeight) {
            return false;
        }
        if (tileGrid[tx][ty] < 0) {
            return false;
        }
        if (overlayGrid[tx][ty] < 0) {
            return false;
        }
        return true;
    }

    /**
     * Scrolls the view when the player is at or past the screen centre on the side of travel and
     * the camera still has room, then calls stepDirection(dir) on the player. Otherwise, before
     * the centre is reached or at a map edge, the player moves through stepWithin with the bounds
     * 0, 0, 240, 320.
     */
    public void moveCamera(int dir) {
        if (this.canScroll(dir)) {
            if (this.scrollCamera(dir, player.stepX, player.stepY)) {
                player.stepDirection(dir);
            } else {
                player.stepWithin(dir, 0, 0, 240, 320);
            }
        } else {
            player.stepWithin(dir, 0, 0, 240, 320);
        }
    }

    /**
     * Compares the player's screen position with the centre point 120, 160. The vertical position
     * first drops by 30, so that centre sits at screenY 190. Direction 3 needs px at least 120, 2
     * at most 120, 1 py at least 160 and 0 at most 160; any other direction returns true. Example:
     * screenY 200 gives py 170, so direction 1 may scroll and direction 0 may not.
     */
    public boolean canScroll(int dir) {
        int px = player.targetX;
        int py = player.targetY - 30;
        int mx = 120;
        int my = 160;
        if (dir == 3) {
            if (px < mx) {
                return false;
            }
            return true;
        }
        if (dir == 2) {
            if (px > mx) {
                return false;
            }
            return true;
        }
        if (dir == 1) {
            if (py < my) {
                return false;
            }
            return true;
        }
        if (dir == 0) {
            if (py > my) {
                return false;
            }
            return true;
        }
        return true;
    }

    /**
     * Shifts the camera one step toward the side given by dir and reports whether it moved. The
     * offsets range from 0 down to 240 - mapWidth*tileWidth and 320 - mapHeight*tileHeight, and
     * each step is clamped into that range. A false return makes moveCamera move the player
     * instead. Unknown directions return true.
     */
    public boolean scrollCamera(int dir, int dx, int dy) {
        switch (dir) {
            case 0: {
                if (cameraY < 0) {
                    cameraY += dy;
                    if (cameraY > 0) {
                        cameraY = 0;
                    }
                    return true;
                }
                return false;
            }
            case 1: {
                // The test reduces to cameraY > 320 - mapHeight * tileHeight. Example: 30 rows of
                // 16 pixels give a floor of -160; from -150 with dy 16 the camera reaches -166, is
                // clamped to -160, and the next call returns false. A map shorter than 320 pixels
                // gives a positive floor, so from 0 this test never passes.
                if (cameraY - dy > 320 - mapHeight * tileHeight - dy) {
                    cameraY -= dy;
                    if (cameraY < 320 - mapHeight * tileHeight) {
                        cameraY = 320 - mapHeight * tileHeight;
                    }
                    return true;
                }
                return false;
            }
            case 2: {
                if (cameraX < 0) {
                    cameraX += dx;
                    if (cameraX > 0) {
                        cameraX = 0;
                    }
                    return true;
                }
                return false;
            }
            case 3: {
                // Same as direction 1, but horizontal against the 240-pixel width. Example: a
                // 20-column map of 16-pixel tiles gives a floor of -80.
                if (cameraX - dx > 240 - mapWidth * tileWidth - dx) {
                    cameraX -= dx;
                    if (cameraX < 240 - mapWidth * tileWidth) {
                        cameraX = 240 - mapWidth * tileWidth;
                    }
                    return true;
                }
                return false;
            }
        }
        return true;
    }

    /**
     * Reads and decompresses the level's map resource, fills the grids and labels, then resets the
     * camera and prepares the scroll buffers. The tileset is loaded first through loadTileset. The
     * final line divides tilesetImage's size by the tile size, so tilesetImage must be set by the
     * time it runs.
     */
    public void loadLevel(String mapFile, String tileFile) {
        this.mapRedrawPending = true;
        this.loadTileset(tileFile);
        try {
            // 读取地图文件头部（配置信息）
            InputStream in = openResource(this.getClass(), mapFile);
            // The first nine bytes are read only to size the buffer; entries 5 and 6 give the
            // product used below.
            mapHeader = new int[9];
            for (int i = 0; i < mapHeader.length; i++) {
                mapHeader[i] = in.read();
            }
            in.close();

            // 读取地图数据
            in = openResource(this.getClass(), mapFile);
            rawData = new byte[mapHeader[5] * mapHeader[6] * 2 + 10];
            // read may return fewer bytes than asked, so it is repeated until the end of the file.
            int n = 0, r;
            while (n < rawData.length && (r = in.read(rawData, n, rawData.length - n)) > 0)
                n += r;
            in.close();
        } catch (Exception e) {
        }
        // 解压缩地图数据
        mapData = RenderUtil.decompress(rawData);
        // mapReadPos serves as the read cursor through mapData for the rest of this method.
        mapReadPos = 0;
        // 解析地图尺寸和瓦片大小
        mapWidth = mapData[mapReadPos++];
        mapHeight = mapData[mapReadPos++];
        tileWidth = mapData[mapReadPos++];
        tileHeight = mapData[mapReadPos++];
        tileGrid = new byte[mapWidth][mapHeight];
        overlayGrid = new byte[mapWidth][mapHeight];
        // 解析瓦片网格
        for (int y = 0; y < mapHeight; ++y) {
            for (int x = 0; x < mapWidth; ++x) {
                tileGrid[x][y] = mapData[mapReadPos++];
                overlayGrid[x][y] = mapData[mapReadPos++];
            }
        }
        // 解析标签数据
        byte labelCount = mapData[mapReadPos++];
        labels = new String[labelCount];
        labelIds = new int[labelCount];
        for (int j = 0; j < labelCount; ++j) {
            int labelId = (mapData[mapReadPos++] << 8) | (mapData[mapReadPos++] & 0xFF);
            byte labelLen = mapData[mapReadPos++];
            labelIds[j] = labelId;
            labels[j] = new String(mapData, mapReadPos, (int) labelLen);
            mapReadPos += labelLen;
        }
        // 释放临时数据
        mapData = (rawData = null);
        this.mapHeader = null;
        // The camera starts at the map's top-left corner for every level.
        cameraX = 0;
        cameraY = 0;
        // Counts the tiles covering the 240 by 320 view, plus one for a partly shown tile.
        // Example: 16-pixel tiles give 15 + 1 = 16 across and 20 + 1 = 21 down. A tile wider than
        // 240 gives 0.
        viewTilesX =
                240 / tileWidth == 0 ? (240 / tileWidth) : (240 / tileWidth + 1);
        viewTilesY =
                320 / tileHeight == 0 ? (320 / tileHeight) : (320 / tileHeight + 1);
        // 创建地图缓冲区
        if (mapBuffer == null) {
            mapBuffer = Image.createImage((viewTilesX + 1) * tileSize, (viewTilesY + 1) * tileSize);
        }
        if (stripImage == null) {
            // stripImage is as wide as mapBuffer and one tile row high.
            stripImage = Image.createImage((viewTilesX + 1) * tileSize, tileHeight);
        }
        mapGraphics = mapBuffer.getGraphics();
        stripGraphics = stripImage.getGraphics();
        // Counts whole tiles in the tileset image. Example: a 128 by 64 image with 16-pixel tiles
        // holds 8 * 4 = 32.
        tileCount = tilesetImage.getWidth() / tileWidth * (tilesetImage.getHeight() / tileHeight);
    }

    /*
     * Holds the game's shared runtime state on one Canvas: key flags, the scrolling tile map,
     * background music, the save record and the player's stat block. Tile indices in tileGrid and
     * overlayGrid are drawn from tilesetImage into mapBuffer through mapGraphics, either all at once by
     * redrawMap or one new row or column at a time by drawScrolling. drawMap then blits that buffer
     * with the sub-tile camera offset. packState flattens the player plus equipment bonuses into
     * baseStats, saveGame and loadGame move that array and the static PlayerCharacter tables through
     * one record store record, and unpackState turns baseStats back into player fields. loadTileset
     * and redrawMap must run before drawScrolling, which relies on the lastTileX and lastTileY values
     * that redrawMap records.
     */

    /**
     * Drops the previous tileset and collects garbage before loading the new one, so both images
     * are never referenced together.
     */
    public void loadTileset(String s) {
        unloadTileset();
        tilesetImage = RenderUtil.loadImage(s);
        System.gc();
    }

    public void unloadTileset() {
        tilesetImage = null;
        System.gc();
    }

    // Shifts the map buffer by one tile and draws only the newly exposed row or column.
    public void drawScrolling() {
        // A pending full redraw takes priority, and lastTileX and lastTileY are then reset by
        // redrawMap, so no shift follows.
        if (mapRedrawPending) {
            redrawMap();
            mapRedrawPending = false;
            return;
        }
        // Integer division truncates toward zero: with tileSize 16 and cameraX -40, startX is 2.
        int startX = -cameraX / tileSize;
        int startY = -cameraY / tileSize;
        int totalX = viewTilesX + 1;
        int totalY = viewTilesY + 1;
        int endY = startY + totalY - 1;
        int endX = startX + totalX - 1;
        int tileIndex = 0;
        int col = 0;
        // Tiles per tileset row, used to turn a tile index into its tileset column and row.
        int cols = tilesetImage.getWidth() / tileSize;
        // A previous call may leave the clip on a single cell, so it is widened to the whole
        // buffer before strips are copied.
        mapGraphics.setClip(0, 0, mapBuffer.getWidth(), mapBuffer.getHeight());
        int dx;
        int sx;
        int destY;
        // Only one axis is shifted per call and only by one tile, so the caller must invoke this
        // each time the camera crosses a single tile boundary; with both axes changed, Y is caught
        // up on a later call.
        if (lastTileX < startX) {
            // Copying an image onto itself is undefined in MIDP, so each row goes through
            // stripImage: clear it, copy the row shifted one tile left, and draw it back in
            // place.
            for (dx = viewTilesY; dx >= 0; dx--) {
                sx = dx * tileWidth;
                stripGraphics.fillRect(0, 0,
                        stripImage.getWidth(),
                        stripImage.getHeight());
                stripGraphics.drawImage(mapBuffer, -tileWidth, -sx, 0);
                mapGraphics.drawImage(stripImage, 0, sx, 0);
            }
            mapGraphics.setColor(0);
            // The exposed column sits at buffer column viewTilesX and is taken from map column
            // endX; off-map columns and rows are skipped.
            if (endX >= 0 && endX < mapWidth) {
                for (dx = startY; dx < startY + totalY; dx++) {
                    if (dx >= 0 && dx < mapHeight) {
                        tileIndex = Math.abs(tileGrid[endX][dx]);
                        sx = (dx - startY) * tileSize;
                        mapGraphics.setClip((endX - startX) * tileSize, sx, tileWidth, tileHeight);
                        if (tileIndex != 0) {
                            // Clipped to one cell, the whole tileset is drawn offset so only the
                            // wanted tile lands inside the clip.
                            mapGraphics.drawImage(tilesetImage, (endX - startX) * tileSize - ((tileIndex - 1) % cols) * tileSize, sx - ((tileIndex - 1) / cols) * tileSize, 0);
                        }
                        col = Math.abs(overlayGrid[endX][dx]);
                        if (col != 0) {
                            mapGraphics.drawImage(tilesetImage, (endX - startX) * tileSize - ((col - 1) % cols) * tileSize, sx - ((col - 1) / cols) * tileSize, 0);
                        }
                    }
                }
            }
            // Recording the new origin makes the next call compare against the buffer's actual
            // contents.
            lastTileX = startX;
        } else if (lastTileX > startX) {
            for (dx = viewTilesY; dx >= 0; dx--) {
                stripGraphics.drawImage(mapBuffer, 0, -(dx * tileSize), 0);
                mapGraphics.drawImage(stripImage, tileWidth, dx * tileSize, 0);
            }
            if (startX >= 0 && startX < mapWidth) {
                for (dx = startY; dx < startY + totalY; dx++) {
                    if (dx >= 0 && dx < mapHeight) {
                        tileIndex = Math.abs(tileGrid[startX][dx]);
                        sx = (dx - startY) * tileSize;
                        mapGraphics.setClip(0, sx, tileWidth, tileHeight);
                        if (tileIndex != 0) {
                            mapGraphics.drawImage(tilesetImage, -(((tileIndex - 1) % cols) * tileSize), sx - ((tileIndex - 1) / cols) * tileSize, 0);
                        }
                        col = Math.abs(overlayGrid[startX][dx]);
                        if (col != 0) {
                            mapGraphics.drawImage(tilesetImage, -(((col - 1) % cols) * tileSize), sx - ((col - 1) / cols) * tileSize, 0);
                        }
                    }
                }
            }
            lastTileX = startX;
        } else if (lastTileY < startY) {
            // Ascending order reads row dx before it is overwritten by row dx+1 on the next pass.
            for (dx = 1; dx <= viewTilesY; dx++) {
                stripGraphics.fillRect(0, 0,
                        stripImage.getWidth(),
                        stripImage.getHeight());
                stripGraphics.drawImage(mapBuffer, 0, -dx * tileHeight, 0);
                mapGraphics.drawImage(stripImage, 0, (dx - 1) * tileHeight, 0);
            }
            // The new bottom row lands at buffer row viewTilesY, taken from map row endY.
            if (endY >= 0 && endY < mapHeight) {
                for (dx = startX; dx < startX + totalX; dx++) {
                    if (dx >= 0 && dx < mapWidth) {
                        tileIndex = Math.abs(tileGrid[dx][endY]);
                        sx = (endY - startY) * tileSize;
                        mapGraphics.setClip((dx - startX) * tileSize, sx, tileWidth, tileHeight);
                        if (tileIndex != 0) {
                            mapGraphics.drawImage(tilesetImage, (dx - startX) * tileSize - ((tileIndex - 1) % cols) * tileSize, sx - ((tileIndex - 1) / cols) * tileSize, 0);
                        }
                        col = Math.abs(overlayGrid[dx][endY]);
                        if (col != 0) {
                            mapGraphics.drawImage(tilesetImage, (dx - startX) * tileSize - ((col - 1) % cols) * tileSize, sx - ((col - 1) / cols) * tileSize, 0);
                        }
                    }
                }
            }
            lastTileY = startY;
        } else if (lastTileY > startY) {
            // Descending order moves each row before the row above overwrites it; the copy of row
            // viewTilesY falls below the buffer and is cut off by the clip.
            for (dx = viewTilesY; dx >= 0; dx--) {
                stripGraphics.fillRect(0, 0,
                        stripImage.getWidth(),
                        stripImage.getHeight());
                stripGraphics.drawImage(mapBuffer, 0, -(dx * tileSize), 0);
                mapGraphics.drawImage(stripImage, 0, (dx + 1) * tileSize, 0);
            }
            if (startY >= 0 && startY < mapHeight) {
                for (dx = startX; dx < startX + totalX; dx++) {
                    if (dx >= 0 && dx < mapWidth) {
                        tileIndex = Math.abs(tileGrid[dx][startY]);
                        destY = 0;
                        mapGraphics.setClip((dx - startX) * tileSize, destY, tileWidth, tileHeight);
                        if (tileIndex != 0) {
                            mapGraphics.drawImage(tilesetImage, (dx - startX) * tileSize - ((tileIndex - 1) % cols) * tileSize, -(((tileIndex - 1) / cols) * tileSize), 0);
                        }
                        col = Math.abs(overlayGrid[dx][startY]);
                        if (col != 0) {
                            mapGraphics.drawImage(tilesetImage, (dx - startX) * tileSize - ((col - 1) % cols) * tileSize, -(((col - 1) / cols) * tileSize), 0);
                        }
                    }
                }
            }
            lastTileY = startY;
        }
    }

    /**
     * Rebuilds the whole buffer: clears it to black, then draws base and overlay tiles for every
     * visible cell, leaving off-map cells black.
     */
    public void redrawMap() {
        mapGraphics.setColor(0);
        mapGraphics.fillRect(0, 0, mapBuffer.getWidth(), mapBuffer.getHeight());
        int startX = -cameraX / tileSize;
        int startY = -cameraY / tileSize;
        int endX = startX + viewTilesX + 1;
        int endY = startY + viewTilesY + 1;
        int tileType = 0;
        int currentTile = 0;
        int destY = 0;
        // Example: a 128-pixel-wide tileset with tileSize 16 gives 8 columns, so tile 11 uses (10
        // % 8) = 2 and 10 / 8 = 1, and the tileset is drawn at destX - 32, destY - 16.
        int columns = tilesetImage.getWidth() / tileSize;
        int tileY = startY;
        while (true) {
            if (tileY >= endY) {
                break;
            }
            destY = (tileY - startY) * tileSize;
            if (tileY >= 0 && tileY < mapHeight) {
                int tileX = startX;
                while (true) {
                    if (tileX >= endX) {
                        break;
                    }
                    if (tileX >= 0 && tileX < mapWidth) {
                        tileType = Math.abs(tileGrid[tileX][tileY]);
                        int destX = (tileX - startX) * tileSize;
                        mapGraphics.setClip(destX, destY, tileWidth, tileHeight);
                        if (tileType != 0) {
                            mapGraphics.drawImage(tilesetImage, destX - ((tileType - 1) % columns) * tileSize, destY - ((tileType - 1) / columns) * tileSize, 0);
                        }
                        currentTile = Math.abs(overlayGrid[tileX][tileY]);
                        if (currentTile != 0) {
                            mapGraphics.drawImage(tilesetImage, destX - ((currentTile - 1) % columns) * tileSize, destY - ((currentTile - 1) / columns) * tileSize, 0);
                        }
                    }
                    tileX++;
                }
            }
            tileY++;
        }
        // These origins are what drawScrolling later compares against.
        lastTileX = startX;
        lastTileY = startY;
        // The clip is restored to a fixed 240 by 320 area rather than the buffer size.
        mapGraphics.setClip(0, 0, 240, 320);
    }

    /**
     * Blits the buffer shifted by the camera's remainder within one tile, so movement below a
     * tile's size shows without redrawing tiles.
     */
    public void drawMap(Graphics canvas) {
        // Example: cameraX -40, tileSize 16 gives (-(-40) / 16) * 16 = 32 and offsetX -8, so the
        // buffer is drawn 8 pixels left.
        int offsetX = cameraX + (-cameraX / tileSize) * tileSize;
        int offsetY = cameraY + (-cameraY / tileSize) * tileSize;
        canvas.setClip(0, 0, 240, 320);
        canvas.drawImage(mapBuffer, offsetX, offsetY, 0);
    }

    /**
     * Sets flags only; the game reads them elsewhere.
     */
    public void keyPressed(int code) {
        if (paused) {
            return;
        }
        // A single flag for all keys, so releasing any key clears it even while another key is
        // still held.
        anyKeyHeld = true;
        switch (code) {
            case -6 -> actionPressed = true;
            case KEY_NUM5, -5 -> keyOk = true;
            case -1 -> keyUp = true;
            case -3, KEY_NUM4 -> keyLeft = true;
            case -2, KEY_NUM8 -> keyDown = true;
            // KEY_NUM2 sets two flags, and releasing either -1 or KEY_NUM2 clears both.
            case KEY_NUM2 -> {
                keyUp = true;
                keyNum2 = true;
            }
            case KEY_NUM0 -> keyNum0 = true;
            case KEY_NUM1 -> keyNum1 = true;
            case KEY_NUM3 -> keyNum3 = true;
            case -7, -11 -> keyBack = true;
            case KEY_NUM6, -4 -> keyRight = true;
        }
    }

    public void keyReleased(int code) {
        anyKeyHeld = false;
        switch (code) {
            case -6 -> actionPressed = false;
            case KEY_NUM5, -5 -> keyOk = false;
            case -1, KEY_NUM2 -> {
                keyUp = false;
                keyNum2 = false;
            }
            case -3, KEY_NUM4 -> keyLeft = false;
            case -2, KEY_NUM8 -> keyDown = false;
            case KEY_NUM0 -> keyNum0 = false;
            case KEY_NUM1 -> keyNum1 = false;
            case KEY_NUM3 -> keyNum3 = false;
            case -7, -11 -> keyBack = false;
            case KEY_NUM6, -4 -> keyRight = false;
        }
    }

    /**
     * After this, every flag reads false until the next keyPressed.
     */
    public void clearKeys() {
        actionPressed = false;
        keyBack = false;
        keyOk = false;
        keyUp = false;
        keyDown = false;
        keyLeft = false;
        keyRight = false;
        anyKeyHeld = false;
        keyNum0 = false;
        keyNum1 = false;
        keyNum2 = false;
        keyNum3 = false;
    }

    /**
     * Loop count -1 repeats the track indefinitely; any failure is swallowed, leaving mediaPlayer
     * unchanged or unstarted.
     */
    public void playBgMusic() {
        try {
            // A player already in mediaPlayer is replaced without being stopped here; stopMusic is
            // what ends playback.
            dataStream = openResource(getClass(), "/bg.mid");
            mediaPlayer = Manager.createPlayer(dataStream, "audio/midi");
            mediaPlayer.setLoopCount(-1);
            mediaPlayer.start();
        } catch (Exception ignored) {

        }
    }

    /**
     * Same as playBgMusic with the other MIDI file.
     */
    public void playAltMusic() {
        try {
            dataStream = openResource(getClass(), "/bg1.mid");
            mediaPlayer = Manager.createPlayer(dataStream, "audio/midi");
            mediaPlayer.setLoopCount(-1);
            mediaPlayer.start();
        } catch (Exception ignored) {

        }
    }

    /**
     * Needs mediaPlayer set by a play or prepare call, since only MediaException is caught here.
     */
    public void stopMusic() {
        try {
            mediaPlayer.stop();
            mediaPlayer.close();
            mediaPlayer = null;
        } catch (MediaException ignored) {

        }
    }

    /**
     * Creates the player without starting it; failures are printed and mediaPlayer keeps its
     * previous value.
     */
    public void prepareMusic() {
        try {
            dataStream = openResource(getClass(), "/bg.mid");
            mediaPlayer = Manager.createPlayer(dataStream, "audio/midi");
        } catch (MediaException e) {
            System.out.println(e.toString());
        } catch (IOException ignored) {
            System.out.println("2");
        }
    }

    /**
     * Reads record 1 of the "ssz1" store in exactly the order saveGame writes it; the array
     * lengths in memory decide how many values are read, so different lengths misalign every later
     * field.
     */
    public void loadGame() {
        try {
            // The second argument creates an empty store if none exists, in which case nothing is
            // loaded.
            RecordStore saveRecord = RecordStore.openRecordStore("ssz1", true);
            if (saveRecord.getNumRecords() > 0) {
                ByteArrayInputStream byteStream = new ByteArrayInputStream(saveRecord.getRecord(1));
                DataInputStream in = new DataInputStream(byteStream);
                hasSave2 = in.readBoolean();
                currentArea = in.readInt();
                for (int i = 0; i < baseStats.length; i++) {
                    baseStats[i] = in.readInt();
                }
                // equippedIds is read here and again below; the second read overwrites the first,
                // matching saveGame's two writes.
                for (int i = 0; i < PlayerCharacter.equippedIds.length; i++) {
                    PlayerCharacter.equippedIds[i] = in.readInt();
                }
                for (int i = 0; i < PlayerCharacter.inventoryWeapon.length; i++) {
                    // The inner length comes from row 0, so every row must be that long.
                    for (int j = 0; j < PlayerCharacter.inventoryWeapon[0].length; j++) {
                        PlayerCharacter.inventoryWeapon[i][j] = in.readInt();
                    }
                }
                for (int i = 0; i < PlayerCharacter.inventoryHead.length; i++) {
                    for (int j = 0; j < PlayerCharacter.inventoryHead[0].length; j++) {
                        PlayerCharacter.inventoryHead[i][j] = in.readInt();
                    }
                }
                for (int i = 0; i < PlayerCharacter.inventoryBody.length; i++) {
                    for (int j = 0; j < PlayerCharacter.inventoryBody[0].length; j++) {
                        PlayerCharacter.inventoryBody[i][j] = in.readInt();
                    }
                }
                for (int i = 0; i < PlayerCharacter.inventoryHand.length; i++) {
                    for (int j = 0; j < PlayerCharacter.inventoryHand[0].length; j++) {
                        PlayerCharacter.inventoryHand[i][j] = in.readInt();
                    }
                }
                for (int i = 0; i < PlayerCharacter.inventoryItem.length; i++) {
                    for (int j = 0; j < PlayerCharacter.inventoryItem[0].length; j++) {
                        PlayerCharacter.inventoryItem[i][j] = in.readInt();
                    }
                }
                for (int i = 0; i < PlayerCharacter.equippedIds.length; i++) {
                    PlayerCharacter.equippedIds[i] = in.readInt();
                }
                for (int i = 0; i < skillGrid.length; i++) {
                    skillGrid[i][4] = in.readInt();
                }
                for (int i = 0; i < hintFlags.length; i++) {
                    hintFlags[i] = in.readByte();
                }
                // Any exception, including running out of data, is swallowed, leaving the fields
                // read so far changed and the rest untouched.
                for (int i = 0; i < questStages.length; i++) {
                    questStages[i] = in.readInt();
                }
                in.close();
                in = null;
                byteStream.close();
                byteStream = null;

            }
            saveRecord.closeRecordStore();
            saveRecord = null;
        } catch (Exception ignored) {

        }
    }

    /**
     * Serializes the same fields, in the same order, that loadGame reads.
     */
    public void saveGame() {
        try {
            RecordStore saveRecord = RecordStore.openRecordStore("ssz1", true);
            ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(byteStream);
            out.writeBoolean(hasSave2);
            out.writeInt(currentArea);
            for (int i = 0; i < baseStats.length; i++) {
                out.writeInt(baseStats[i]);
            }
            for (int i = 0; i < PlayerCharacter.equippedIds.length; i++) {
                out.writeInt(PlayerCharacter.equippedIds[i]);
            }
            for (int i = 0; i < PlayerCharacter.inventoryWeapon.length; i++) {
                for (int j = 0; j < PlayerCharacter.inventoryWeapon[0].length; j++) {
                    out.writeInt(PlayerCharacter.inventoryWeapon[i][j]);
                }
            }
            for (int i = 0; i < PlayerCharacter.inventoryHead.length; i++) {
                for (int j = 0; j < PlayerCharacter.inventoryHead[0].length; j++) {
                    out.writeInt(PlayerCharacter.inventoryHead[i][j]);
                }
            }
            for (int i = 0; i < PlayerCharacter.inventoryBody.length; i++) {
                for (int j = 0; j < PlayerCharacter.inventoryBody[0].length; j++) {
                    out.writeInt(PlayerCharacter.inventoryBody[i][j]);
                }
            }
            for (int i = 0; i < PlayerCharacter.inventoryHand.length; i++) {
                for (int j = 0; j < PlayerCharacter.inventoryHand[0].length; j++) {
                    out.writeInt(PlayerCharacter.inventoryHand[i][j]);
                }
            }
            for (int i = 0; i < PlayerCharacter.inventoryItem.length; i++) {
                for (int j = 0; j < PlayerCharacter.inventoryItem[0].length; j++) {
                    out.writeInt(PlayerCharacter.inventoryItem[i][j]);
                }
            }
            for (int i = 0; i < PlayerCharacter.equippedIds.length; i++) {
                out.writeInt(PlayerCharacter.equippedIds[i]);
            }
            for (int i = 0; i < skillGrid.length; i++) {
                out.writeInt(skillGrid[i][4]);
            }
            for (int i = 0; i < hintFlags.length; i++) {
                out.writeByte(hintFlags[i]);
            }
            for (int i = 0; i < questStages.length; i++) {
                out.writeInt(questStages[i]);
            }
            byte[] gameData = byteStream.toByteArray();
            // An existing store is overwritten in record 1; in a new store the first added record
            // gets ID 1, so loadGame finds it there.
            if (saveRecord.getNumRecords() > 0) {
                saveRecord.setRecord(1, gameData, 0, gameData.length);
            } else {
                saveRecord.addRecord(gameData, 0, gameData.length);
            }
            out.close();
            out = null;
            byteStream.close();
            byteStream = null;
            saveRecord.closeRecordStore();
            saveRecord = null;
        } catch (Exception ignored) {

        }
    }

    /**
     * Sets hasSaveRecord from whether the store holds any record; on an exception it keeps its
     * previous value.
     */
    public void checkSaveRecord() {
        try {
            RecordStore saveRecord = RecordStore.openRecordStore("ssz1", true);
            if (saveRecord.getNumRecords() > 0) {
                hasSaveRecord = true;
            } else {
                hasSaveRecord = false;
            }
            saveRecord.closeRecordStore();
        } catch (Exception ignored) {

        }
    }

    /**
     * Indices 0 to 3 add one per-role increment from statGains[roleIndex]; 4 performs a
     * level-up; any other value only repacks the stats.
     */
    public void applyEvent(int index) {
        switch (index) {
            case 0 -> player.strength += PlayerCharacter.statGains[roleIndex][4];
            case 1 -> player.speed += PlayerCharacter.statGains[roleIndex][5];
            case 2 -> player.maxHp += PlayerCharacter.statGains[roleIndex][2];
            case 3 -> player.maxStamina += PlayerCharacter.statGains[roleIndex][3];
            case 4 -> {
                player.level += 1;
                // Example: at level 3 the level becomes 4, expNeeded is subtracted from
                // experience, and expNeeded becomes expTable[3].
                player.experience -= player.expNeeded;
                player.expNeeded = PlayerCharacter.expTable[player.level - 1];
                player.invincible = true;
                player.attributePoints += 3;
                player.skillPoints += 1;
                player.maxHp += PlayerCharacter.statGains[roleIndex][0];
                player.maxStamina += PlayerCharacter.statGains[roleIndex][1];
                // Packing first makes baseStats[1] and [3] include the new maxHp and maxStamina plus
                // equipment bonuses, which then become hp and stamina.
                packState();
                player.hp = baseStats[1];
                player.stamina = baseStats[3];
            }
        }
        // Repacks so baseStats reflects this event, including hp and stamina set by a
        // level-up.
        packState();
    }

    /**
     * Flattens the player into baseStats, adding each stat's bonus from the four equipped slots;
     * equippedIds[0..3] must be valid indices into equipStatTable.
     */
    public void packState() {
        baseStats[0] = player.hp;
        // Equipment columns map as 4 for maxHp, 5 for maxStamina, 0 for physAttack, 2 for physDefense,
        // 1 for magicAttack, 3 for magicDefense and 6 for speed.
        baseStats[1] = player.maxHp + PlayerCharacter.equipStatTable[0][PlayerCharacter.equippedIds[0]][4] + PlayerCharacter.equipStatTable[1][PlayerCharacter.equippedIds[1]][4] +
                PlayerCharacter.equipStatTable[2][PlayerCharacter.equippedIds[2]][4] + PlayerCharacter.equipStatTable[3][PlayerCharacter.equippedIds[3]][4];
        baseStats[2] = player.stamina;
        baseStats[3] = player.maxStamina + PlayerCharacter.equipStatTable[0][PlayerCharacter.equippedIds[0]][5] + PlayerCharacter.equipStatTable[1][PlayerCharacter.equippedIds[1]][5] +
                PlayerCharacter.equipStatTable[2][PlayerCharacter.equippedIds[2]][5] + PlayerCharacter.equipStatTable[3][PlayerCharacter.equippedIds[3]][5];
        baseStats[4] = player.physAttack + PlayerCharacter.equipStatTable[0][PlayerCharacter.equippedIds[0]][0] + PlayerCharacter.equipStatTable[1][PlayerCharacter.equippedIds[1]][0] +
                PlayerCharacter.equipStatTable[2][PlayerCharacter.equippedIds[2]][0] + PlayerCharacter.equipStatTable[3][PlayerCharacter.equippedIds[3]][0];
        baseStats[5] = player.physDefense + PlayerCharacter.equipStatTable[0][PlayerCharacter.equippedIds[0]][2] + PlayerCharacter.equipStatTable[1][PlayerCharacter.equippedIds[1]][2] +
                PlayerCharacter.equipStatTable[2][PlayerCharacter.equippedIds[2]][2] + PlayerCharacter.equipStatTable[3][PlayerCharacter.equippedIds[3]][2];
        baseStats[6] = player.magicAttack + PlayerCharacter.equipStatTable[0][PlayerCharacter.equippedIds[0]][1] + PlayerCharacter.equipStatTable[1][PlayerCharacter.equippedIds[1]][1] +
                PlayerCharacter.equipStatTable[2][PlayerCharacter.equippedIds[2]][1] + PlayerCharacter.equipStatTable[3][PlayerCharacter.equippedIds[3]][1];
        baseStats[7] = player.magicDefense + PlayerCharacter.equipStatTable[0][PlayerCharacter.equippedIds[0]][3] + PlayerCharacter.equipStatTable[1][PlayerCharacter.equippedIds[1]][3] +
                PlayerCharacter.equipStatTable[2][PlayerCharacter.equippedIds[2]][3] + PlayerCharacter.equipStatTable[3][PlayerCharacter.equippedIds[3]][3];
        baseStats[8] = player.speed + PlayerCharacter.equipStatTable[0][PlayerCharacter.equippedIds[0]][6] + PlayerCharacter.equipStatTable[1][PlayerCharacter.equippedIds[1]][6] +
                PlayerCharacter.equipStatTable[2][PlayerCharacter.equippedIds[2]][6] + PlayerCharacter.equipStatTable[3][PlayerCharacter.equippedIds[3]][6];
        baseStats[9] = player.attributePoints;
        baseStats[10] = player.skillPoints;
        baseStats[11] = player.experience;
        // Stored from expTable for the current level rather than from expNeeded, so player.level
        // must be at least 1.
        baseStats[12] = PlayerCharacter.expTable[player.level - 1];
        baseStats[13] = player.level;
        baseStats[14] = player.strength;
        baseStats[15] = player.gold;
    }

    /**
     * Reverses packState by subtracting the same equipment bonuses, so equippedIds must match those
     * used when baseStats was packed, or every stat shifts by the difference.
     */
    public void unpackState() {
        player.hp = baseStats[0];
        player.maxHp = baseStats[1] - (PlayerCharacter.equipStatTable[0][PlayerCharacter.equippedIds[0]][4] + PlayerCharacter.equipStatTable[1][PlayerCharacter.equippedIds[1]][4] +
                PlayerCharacter.equipStatTable[2][PlayerCharacter.equippedIds[2]][4] + PlayerCharacter.equipStatTable[3][PlayerCharacter.equippedIds[3]][4]);
        player.stamina = baseStats[2];
        player.maxStamina = baseStats[3] - (PlayerCharacter.equipStatTable[0][PlayerCharacter.equippedIds[0]][5] + PlayerCharacter.equipStatTable[1][PlayerCharacter.equippedIds[1]][5] +
                PlayerCharacter.equipStatTable[2][PlayerCharacter.equippedIds[2]][5] + PlayerCharacter.equipStatTable[3][PlayerCharacter.equippedIds[3]][5]);
        // Clamps hp and stamina to at most the full bars with equipment, baseStats[1] and
        // [3]: with baseStats[1] 120, a stored hp of 130 becomes 120.
        if (player.hp > baseStats[1]) {
            player.hp = baseStats[1];
        }
        if (player.stamina > baseStats[3]) {
            player.stamina = baseStats[3];
        }
        player.physAttack = baseStats[4] - (PlayerCharacter.equipStatTable[0][PlayerCharacter.equippedIds[0]][0] + PlayerCharacter.equipStatTable[1][PlayerCharacter.equippedIds[1]][0] +
                PlayerCharacter.equipStatTable[2][PlayerCharacter.equippedIds[2]][0] + PlayerCharacter.equipStatTable[3][PlayerCharacter.equippedIds[3]][0]);
        player.physDefense = baseStats[5] - (PlayerCharacter.equipStatTable[0][PlayerCharacter.equippedIds[0]][2] + PlayerCharacter.equipStatTable[1][PlayerCharacter.equippedIds[1]][2] +
                PlayerCharacter.equipStatTable[2][PlayerCharacter.equippedIds[2]][2] + PlayerCharacter.equipStatTable[3][PlayerCharacter.equippedIds[3]][2]);
        player.magicAttack = baseStats[6] - (PlayerCharacter.equipStatTable[0][PlayerCharacter.equippedIds[0]][1] + PlayerCharacter.equipStatTable[1][PlayerCharacter.equippedIds[1]][1] +
                PlayerCharacter.equipStatTable[2][PlayerCharacter.equippedIds[2]][1] + PlayerCharacter.equipStatTable[3][PlayerCharacter.equippedIds[3]][1]);
        player.magicDefense = baseStats[7] - (PlayerCharacter.equipStatTable[0][PlayerCharacter.equippedIds[0]][3] + PlayerCharacter.equipStatTable[1][PlayerCharacter.equippedIds[1]][3] +
                PlayerCharacter.equipStatTable[2][PlayerCharacter.equippedIds[2]][3] + PlayerCharacter.equipStatTable[3][PlayerCharacter.equippedIds[3]][3]);
        player.speed = baseStats[8] - (PlayerCharacter.equipStatTable[0][PlayerCharacter.equippedIds[0]][6] + PlayerCharacter.equipStatTable[1][PlayerCharacter.equippedIds[1]][6] +
                PlayerCharacter.equipStatTable[2][PlayerCharacter.equippedIds[2]][6] + PlayerCharacter.equipStatTable[3][PlayerCharacter.equippedIds[3]][6]);
        player.attributePoints = baseStats[9];
        player.skillPoints = baseStats[10];
        player.experience = baseStats[11];
        // expNeeded takes the value packState stored from expTable for the saved level.
        player.expNeeded = baseStats[12];
        player.level = baseStats[13];
        player.strength = baseStats[14];
        player.gold = baseStats[15];
    }

    /*
     * Builds a full-screen MIDP canvas that, on construction, decrypts a static payload, checks it
     * against an embedded SHA-1 digest, and splits it into a table of numeric strings and an image
     * before making itself current. Decryption keys RC4 with a SHA-1 digest of the payload header plus
     * a 16-byte key. It then re-hashes the header and plaintext and compares the result with the
     * trailing 20 bytes; any mismatch throws, and the midlet is destroyed. Hash and cipher state live
     * in instance fields, so resetHash must precede each updateHash/computeDigest run, and setupRc4Key
     * must precede rc4Crypt. Static checks compare hashes of table entries with stored constants, and
     * a static counter gates time, display and resource access.
     */
    
	/**
	 * Walks the bytes from last to first, multiplying by 147 and XORing each byte, starting from
	 * 147. For "A" (65): 147*147 = 21609, and 21609 ^ 65 = 21544. An empty string returns 147.
	 */
	private static final int hashString(String s)
    {
        byte bytes[] = s.getBytes();
        int i = 147;
        try
        {
            for(int j = bytes.length; j > 0; i = (i * 147) ^ bytes[j])
                j--;
        }
        catch(Exception ex) { }
        return i;
    }
	
	public static long timeMillis()
    {
        return hideCount < 1 ? 0L : System.currentTimeMillis();
    }
	
	private void incrementInitLevel()
    {
        hideCount++;
    }
	
    public static Displayable getCurrentDisplayable() {
        if(Display.getDisplay(midlet).getCurrent() == null)
            return null;

        if(hideCount < 1)
            return null;
        else
            return Display.getDisplay(midlet).getCurrent();
    }
    
    public static InputStream openResource(Class clazz, String s) {
        if(hideCount < 1)
            return null;
        if(clazz != null)
            return clazz.getResourceAsStream(s);
        if(!s.startsWith("/"))
            s = "/" + s;
        return "".getClass().getResourceAsStream(s);
    }
    
    /**
     * Character i becomes (c - 1) XOR i, because subtraction binds tighter than XOR. For "ab":
     * (97-1)^0 = 96 and (98-1)^1 = 96.
     */
    private String decodeString(String s) {
        char chars[] = new char[s.length()];
        s.getChars(0, s.length(), chars, 0);
        char c = '\0';
        for(int i = 0; i < chars.length; i++) {
            chars[i] = (char)(chars[i] - 1 ^ c++);
        }

        return new String(chars);
    }
    
    // RC4 keystream XOR
    private void rc4Crypt(byte[] src, int srcOff, byte[] dest, int destOff, int len)
    {
        // Indices are read from fields and written back afterwards, so split calls produce the
        // same stream as one call. Each source byte is read before its destination is written, so
        // src and dest may overlap at the same offset.
        int j = rc4I;
        int k = finishFlag;
        for(int i = 0; i < len; i++)
        {
            j = j + 1 & 0xff;
            k = k + rc4State[j] & 0xff;
            byte b = rc4State[j];
            rc4State[j] = rc4State[k];
            rc4State[k] = b;
            dest[destOff + i] = (byte) (src[srcOff + i] ^ rc4State[rc4State[j] + rc4State[k] & 0xff]);
        }

        rc4I = j;
        finishFlag = k;
    }
    
    private static void writeIntBe(byte buf[], int i, int j)
    {
        buf[i] = (byte)(j >>> 24);
        buf[i + 1] = (byte)(j >>> 16);
        buf[i + 2] = (byte)(j >>> 8);
        buf[i + 3] = (byte)j;
    }
    
    private static int readIntBe(byte buf[], int i)
    {
        // Masking each byte with 0xff stops sign extension from filling the upper bits.
        return (buf[i] & 0xff) << 24 | (buf[i + 1] & 0xff) << 16 | (buf[i + 2] & 0xff) << 8 | buf[i + 3] & 0xff;
    }
    
    // SHA-1 compression of one 64-byte block
    private void processBlock(byte block[], int i)
    {
        int w[];
        w = words;
        for(int j = 0; j < 16; j++)
        {
            // The top byte needs no mask because the 24-bit shift discards its sign-extended bits.
            w[j] = block[i++] << 24 | (block[i++] & 0xff) << 16 | (block[i++] & 0xff) << 8 | block[i++] & 0xff;
        }

        for(int k = 16; k < 80; k++)
        {
            int l = w[k - 3] ^ w[k - 8] ^ w[k - 14] ^ w[k - 16];
            // Message schedule expansion: XOR of four earlier words, rotated left by one bit.
            w[k] = l << 1 | l >>> 31;
        }

        int a = hashA;
        int b = hashB;
        int c = hashC;
        int d = hashD;
        int e = hashE;
        int t;
        for(t = 0; t < 20; t++)
        {
            int temp = (a << 5 | a >>> 27) + (b & c | ~b & d) + e + w[t] + 0x5a827999;
            e = d;
            d = c;
            c = b << 30 | b >>> 2;
            b = a;
            a = temp;
        }

        for(; t < 40; t++)
        {
            int temp = (a << 5 | a >>> 27) + (b ^ c ^ d) + e + w[t] + 0x6ed9eba1;
            e = d;
            d = c;
            c = b << 30 | b >>> 2;
            b = a;
            a = temp;
        }

        for(; t < 60; t++)
        {
            int temp = (a << 5 | a >>> 27) + (b & c | b & d | c & d) + e + w[t] - 0x70e44324;
            e = d;
            d = c;
            c = b << 30 | b >>> 2;
            b = a;
            a = temp;
        }

        for(; t < 80; t++)
        {
            int temp = (a << 5 | a >>> 27) + (b ^ c ^ d) + e + w[t] - 0x359d3e2a;
            e = d;
            d = c;
            c = b << 30 | b >>> 2;
            b = a;
            a = temp;
        }

        hashA += a;
        hashB += b;
        hashC += c;
        hashD += d;
        hashE += e;
        // Counts bits, 512 per 64-byte block, for the length field written during padding.
        byteCount += 512L;
    }

    /**
     * finalizeDigest nulls blockBuffer and words, so this must run again before any update that
     * follows a digest.
     */
    private final void resetHash()
    {
        hashA = 0x67452301;
        hashB = 0xefcdab89;
        hashC = 0x98badcfe;
        hashD = 0x10325476;
        hashE = 0;
        byteCount = 0L;
        bufferLen = 0;
        hashE = -1009589776;
        blockBuffer = new byte[64];
        words = new int[80];
    }
    
    /**
     * Appends the 0x80 marker, then zero-pads so that the 64-bit bit count fills the last 8 bytes.
     * With bufferLen 60, the marker makes j 61 > 56, so the block is zero-filled, compressed, and
     * a second block carries the length. With bufferLen 55, j becomes 56 and one block suffices. A
     * later call skips padding because blockBuffer is null.
     */
    private final void finalizeDigest(byte out[], int i)
    {
        byte ab[] = blockBuffer;
        if(ab != null)
        {
            int j = bufferLen;
            long l = byteCount + (j << 3);
            ab[j++] = Byte.MIN_VALUE;
            if(j > 56)
            {
                while(j < 64) 
                    ab[j++] = 0;
                processBlock(ab, 0);
                j = 0;
            }
            for(; j < 56; j++)
                ab[j] = 0;
            writeIntBe(ab, 56, (int)(l >> 32));
            writeIntBe(ab, 60, (int)l);
            processBlock(ab, 0);
            blockBuffer = null;
            words = null;
        }
        writeIntBe(out, i, hashA);
        writeIntBe(out, i + 4, hashB);
        writeIntBe(out, i + 8, hashC);
        writeIntBe(out, i + 12, hashD);
        writeIntBe(out, i + 16, hashE);
    }
    
    private final byte[] computeDigest()
    {
        byte digest[] = new byte[20];
        finalizeDigest(digest, 0);
        return digest;
    }
    
    /**
     * First tops up a partly filled buffer; if j is smaller than the gap, that step is skipped and
     * all j bytes are appended. Full 64-byte chunks are compressed directly from input. Example:
     * bufferLen 10, j 100: 54 bytes complete the buffer, and the remaining 46 are buffered.
     */
    private final void updateHash(byte input[], int i, int j)
    {
        int l;
        if(bufferLen > 0)
        {
            l = 64 - bufferLen;
            if(j >= l)
            {
                System.arraycopy(input, i, blockBuffer, bufferLen, l);
                processBlock(blockBuffer, 0);
                bufferLen = 0;
                i += l;
                j -= l;
            }
        }
        for(; j >= 64; j -= 64)
        {
            processBlock(input, i);
            i += 64;
        }

        System.arraycopy(input, i, blockBuffer, bufferLen, j);
        bufferLen += j;
    }
	
	/**
	 * RC4 key scheduling; the key must be non-empty because of the modulo. Here it always receives
	 * a 20-byte digest.
	 */
	private void setupRc4Key(byte[] key)
    {
        for(int i = 0; i < 256; i++)
            rc4State[i] = (byte)i;

        int x = 0;
        for(int i = 0; i < 256; i++)
        {
            x = x + rc4State[i] + key[i % key.length] & 0xff;
            byte tmp = rc4State[i];
            rc4State[i] = rc4State[x];
            rc4State[x] = tmp;
        }

        rc4I = 0;
        finishFlag = 0;
    }
	
    // Decrypts the payload and verifies its trailing digest
    private byte[] decryptPayload(byte key[], byte payload[])
    {
        // Layout: byte 0 must equal frameState, bytes 1 to 7 help form the key, and the rest is
        // ciphertext. The plaintext holds a 4-byte length, a 4-byte marker that must be -1, the
        // body, and a 20-byte digest. For length 100: the plaintext is 92 bytes, the digest is at
        // plain[72..92), and the body is 64 bytes.
        int i = payload.length;
        if(i < 36 || payload[0] != frameState)
        {
            throw new IllegalArgumentException();
        } else
        {
            resetHash();
            // The RC4 key is SHA-1 of header bytes 1 to 7 followed by the key, so changing those
            // header bytes changes the whole keystream.
            updateHash(payload, 1, 7);
            updateHash(key, 0, key.length);
            setupRc4Key(computeDigest());
            byte plain[] = new byte[i - 8];
            rc4Crypt(payload, 8, plain, 0, i - 8);
            resetHash();
            updateHash(payload, 0, 8);
            // The verified digest covers the 8 header bytes plus all plaintext before the trailer.
            updateHash(plain, 0, i - 28);
            byte digest[] = computeDigest();
            for(int j = 0; j < 20; j++)
                if(digest[j] != plain[i - 28 + j])
                    throw new IllegalArgumentException();

            int k = readIntBe(plain, 0);
            int l = readIntBe(plain, 4);
            // The result size comes from the stored length, while i - 36 body bytes are copied
            // into it.
            byte result[] = new byte[k];
            if(l != -1)
            {
                throw new IllegalArgumentException();
            } else
            {
                System.arraycopy(plain, 8, result, 0, i - 36);
                return result;
            }
        }
    }
    
    /**
     * Any exception, such as a short payload, wrong version or digest mismatch, yields null.
     */
    private byte[] loadPayload()
    {
        try
        {
            byte key[] = new byte[16];
            System.arraycopy(decodeString("4c658ed8").getBytes(), 0, key, 0, 8);
            System.arraycopy(decodeString("bed4c1ac").getBytes(), 0, key, 8, 8);
            return decryptPayload(key, data);
        }
        catch(Exception exception)
        {
            return null;
        }
    }
    
    private void loadResources()
    {
        try
        {
            data = loadPayload();
            int x = 0;
            for(int i = 0; i < decodedStrings.length; i++)
            {
                // Each entry is the decimal text of four payload bytes, and x advances by 4 per
                // entry.
                decodedStrings[i] = "" + ((data[x] & 255) << 24 | (data[x + 1] & 255) << 16 | (data[x + 2] & 255) << 8 | data[x + 3] & 255);
                x += 4;
            }
            // The image is built from offset 80 to the end, so the table entries must fit in the
            // first 80 bytes.
            loadedImage = Image.createImage(data, 80, data.length - 80);
            data = null;
            
            if (loadedImage == null)
            {
            	midlet.notifyDestroyed();
            }
        } catch(Exception exception) {
            // A null payload makes the table loop throw, which lands here and destroys the midlet.
            data = null;
            midlet.notifyDestroyed();
        }
    }
    
    /**
     * Outlines text by drawing it in black at four one-pixel offsets, then in white on top.
     */
    private static final void drawWhiteOutlinedText(Graphics g, String str, int x, int y)
    {
        g.setColor(0);
        g.drawString(str, x, y - 1, Graphics.LEFT | Graphics.TOP);
        g.drawString(str, x - 1, y, Graphics.LEFT | Graphics.TOP);
        g.drawString(str, x + 1, y, Graphics.LEFT | Graphics.TOP);
        g.drawString(str, x, y + 1, Graphics.LEFT | Graphics.TOP);
        g.setColor(0xffffff);
        g.drawString(str, x, y, Graphics.LEFT | Graphics.TOP);
    }
   
    /**
     * checkOffset is zeroed before loadResources. Even if loading calls notifyDestroyed,
     * construction continues and the canvas is still made current.
     */
    public GameContext(MIDlet m, int sid)
    {
    	frameInterval = 64;
        endTime = 2048L;
        checkOffset = 0L;
    	midlet = m;
    	loadResources();
    	setFullScreenMode(true);
    	Display.getDisplay(midlet).setCurrent(this);
    }
    
    /**
     * Casts the midlet to iApp, which throws ClassCastException otherwise, and calls initialize
     * before returnToGame.
     */
    public void startGame() throws Exception
    {
    	((iApp) midlet).initialize();
        ((iApp) midlet).returnToGame();
    }
  

    /**
     * Runs this canvas's run method on a new thread.
     */
    public void startThread()
    {
    	new Thread(this).start();
    }
    
    private void onIdle()
    {
    }
    
    /**
     * True when the hash of entry 6 minus checkOffset differs from the stored constant; the int
     * hash widens to long for the comparison. isCode6Mismatch computes the same result.
     */
    public static boolean isCode6Invalid()
    {
        return expectedCode6 != hashString(decodedStrings[6]) - checkOffset;
    }
    
    public static boolean isCode6Mismatch()
    {
    	return expectedCode6 != hashString(decodedStrings[6]) - checkOffset;
    }
    
    /**
     * Same comparison for entry 1 against the long constant.
     */
    public static boolean isCode1Invalid()
    {
        return expectedCode1 != hashString(decodedStrings[1]) - checkOffset;
    }
}
