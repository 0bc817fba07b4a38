/*
 * A full-screen MIDP Canvas that can also run as a thread body; it declares the game's entire
 * mutable state as fields. That state covers images and image arrays, integer and byte grids,
 * counters, flags, text arrays, character and sprite objects, and a media Player with an input
 * stream. Static fields are shared by every instance for the life of the class, while instance
 * fields belong to one canvas. No field except decodeIndex, frameState, rc4State and the
 * expectedCode values has an initializer, so the rest start at zero, false or null until assigned.
 */
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;

/**
 * Extending Canvas makes instances displayable MIDP screens that receive key and paint callbacks,
 * and implementing Runnable lets an instance be handed to a Thread such as gameThread.
 */
public class GameContext extends Canvas implements Runnable {

    /**
     * These public arrays can be replaced or mutated by any class, so a length assumption made
     * here has to hold for every writer.
     */
    public byte[] stageData;
    public boolean[] unlocked;
    private int[] cellTypes;
    private int[] colCounts;
    private int[] cellIndices;
    /**
     * As a blank static final, the language requires this array reference to be assigned exactly
     * once during class initialization; its contents stay writable afterwards.
     */
    public static final int[] LOOKUP_TABLE;
    private Image backImage;
    private Image backImage2;
    private Image backImage3;
    private Image[] iconFrames;
    private Image[] buttonFrames;
    private Image bgImage;
    private Image[] digitImages;
    private Image bgImage2;
    private Image buttonImage;
    private Image arrowImage;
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
    public static Image[] animFrames;
    private int[][] grid;
    public static int[] scoreTable;
    private int selectedItem;
    private boolean inMenu;
    private int chapterIndex;
    public boolean paused;
    /**
     * Static counters like this keep their values across instances, so nothing resets them when a
     * new canvas is created.
     */
    public static int frameCounter;
    public static int frameDelay;
    public int currentScene;
    private int levelId;
    private int posX;
    private int menuCursor;
    private int pageIndex;
    private boolean curtainDone;
    private int slideSpeed;
    private int cursor;
    private int actionTimer;
    private int menuTimer;
    private int[] cardFrames;
    private int cellCursor;
    private int equipCursor;
    private int pendingMoves;
    private int categoryIndex;
    private int coins;
    private int bonus;
    private int dialogStep;
    private int emptySlot;
    private int lineHeight;
    public String[] hints;
    public int hintIndex;
    public int[] levelCosts;
    public int[] levelScores;
    public static byte gameMode;
    public static byte gameMode2;
    public int loadProgress;
    public boolean needsRedraw;
    public boolean collided;
    public boolean paintedOnce;
    public int exitCode;
    public int currentArea;
    public String[] menuItems;
    public String[] optionLabels;
    public boolean showHelp;
    public static boolean started;
    public int loadingProgress;
    public int difficulty;
    public int currentScore;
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
    /**
     * Both text arrays are blank static finals like LOOKUP_TABLE: the reference is fixed once the
     * class initializes, but individual entries can still be overwritten.
     */
    public static final String[] TITLE_TEXTS;
    public static final String[] LABEL_TEXTS;
    public int hp;
    public boolean levelCleared;
    public int hpBase;
    public int mana;
    public int[] choiceCounts;
    public boolean gameOver;
    public int tileSize;
    public int mapWidth;
    public int mapHeight;
    public String[] itemNames;
    public String statusText;
    public static int difficulty2;
    public int[] levelNumbers;
    public byte[] saveData;
    public byte[] recordData;
    public int mapWidth2;
    public int mapHeight2;
    public int bufferSize;
    public int screenHeight;
    public int tileWidth;
    public byte[][] tileGrid;
    public byte[][] overlayGrid;
    public Image[] tileImages;
    public Image[] objectImages;
    public Image[] enemyImages;
    public Image shadowImage;
    public Image[] heroFrames;
    public Image[] effectFrames;
    public Image effectImage;
    public Image cachedImage;
    public Image[] numberImages;
    public Image message1;
    public Image message;
    public Image hintImage;
    public Image popupImage;
    public Image mapBuffer;
    public int tileHeight;
    public int cameraX;
    /**
     * The font and the two metrics below it are static and separate, so nothing ties charWidth and
     * fontHeight to the current font value; they must be updated together.
     */
    public static Font font;
    public static int charWidth;
    public static int fontHeight;
    public int cameraY;
    public int cameraX2;
    public int cameraY2;
    public static int imageCacheCount;
    private static int tickCount;
    /**
     * iApp is used only as a field type here, holding the single reference this canvas keeps to
     * that object.
     */
    private iApp app;
    private Thread gameThread;
    private int sleepTime;
    /**
     * All of these key and state flags are static, so they are shared across instances and keep
     * their last value until explicitly cleared.
     */
    private static boolean keyBack;
    private static boolean keyOk;
    private static boolean anyKeyHeld;
    private static boolean dirty;
    private static boolean isWon;
    private static boolean isDead;
    private static boolean initialized;
    private static boolean isMoving;
    private static boolean isPausedState;
    private static boolean isDirty;
    private static boolean downKeyDown;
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
    public static String[] imageCacheKeys;
    public static Image[] imageCache;
    public int heroX;
    public int heroY;
    public int gridX;
    public int gridY;
    /**
     * The four named characters and the actors array are independent references; the language does
     * not keep the named ones inside the array.
     */
    public PlayerCharacter player;
    public PlayerCharacter enemy;
    public PlayerCharacter ally;
    public PlayerCharacter guard;
    public PlayerCharacter[] actors;
    public Loadout[] sprites;
    public EmptyStub[] tasks;
    public SpriteAnimation[] effects;
    private int saveCounter;
    private int action;
    private boolean mapLoaded;
    private int damage;
    private int damageP2;
    private int expGain;
    private int enemyDamage;
    private int flashTick;
    private int flashTick2;
    private int curtainY;
    private int floatTick2;
    private int fallTick2;
    private int lastGain;
    public static int spawnTimer;
    private boolean bossAlive;
    private int enemyGain;
    private int currentAction;
    private int[] cardSkillIds;
    private int actionVariant;
    private int actionTick;
    private int[] cardOrder;
    private int[] savedState;
    private int[] slotValues;
    private int cardCount;
    private int cursor3;
    private boolean introPeak;
    private int isLocked;
    public boolean showMap;
    public boolean showStatus;
    public boolean canContinue;
    private boolean wasPaused;
    private int[][] actionTable;
    private int scrollOffset;
    private int roleIndex;
    private int roleOffset;
    public int targetX;
    public int targetY;
    private int equipSlot2;
    private int bossHp;
    private int bossTick;
    private int dropTick;
    private int comboCount;
    private boolean dialogOpen;
    private int lastHpGain;
    private int menuOffsetX;
    private int dialogWidth;
    private int dialogHeight;
    private boolean confirmed;
    private boolean confirmed2;
    private boolean canAfford;
    private boolean canSell;
    public int messageTimer;
    private int[][] spawnTable;
    private String[] skillNames;
    private int deathCount;
    private int[] itemPrices;
    private int[] itemCounts;
    private String[] questNames;
    private String[] shopNames;
    private String[] enemyNames;
    private String[] tipTexts;
    public static String[] messages;
    private boolean canBuy;
    private String[] creditLines;
    private int chosenAction;
    private boolean busy;
    private boolean loadOk;
    private boolean hudVisible;
    private boolean closing;
    private boolean pendingReset;
    private boolean skipIntro;
    private boolean soundOn;
    private boolean shaking;
    private boolean blinkOn;
    private boolean fadingIn;
    private boolean fadingOut;
    private boolean keyLocked;
    private int saveSlot;
    private boolean autoSave;
    private boolean vibrateOn;
    public int[] bonusValues;
    public boolean bossMode;
    public int hasPet;
    public boolean petActive;
    public boolean bombActive;
    public int bombCount;
    public int hpBonusId;
    public int counter3;
    public boolean shopOpen;
    public boolean questDone;
    public int counter4;
    public int counter5;
    public Image bannerImage;
    public int counter6;
    public String[] loadingTips;
    public int[] tipOrder;
    public Image screenBuffer;
    public Image overlayImage;
    public Graphics bufGraphics;
    public Graphics mapGraphics;
    public int cameraShake;
    public boolean refreshMap;
    public int cameraX3;
    public int fallTick;
    public int eventCount;
    public int eventTimer;
    public int roundResult;
    public int expLevel;
    public int expBonus;
    public int animState;
    public int lootTick;
    public int viewX;
    public int viewY;
    public int scrollX;
    public int scrollY;
    public int shakeTick;
    public int blinkTick;
    public int fadeLevel;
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
    private Player mediaPlayer;
    /**
     * This stream is held in a field, so it stays referenced until the field is overwritten or set
     * to null.
     */
    private InputStream dataStream;
    public boolean musicOn;
    private static String[] decodedStrings;
    private static byte[] data;
    /**
     * The explicit 0 equals the default an int field gets anyway; it is reapplied each time an
     * instance is constructed.
     */
    private int decodeIndex = 0;
    private int currentHeroIndex;
    /**
     * A long holds values beyond the int range, such as millisecond clock readings.
     */
    private long endTime;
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
    private byte frameState = 2;
    /**
     * Final fixes the reference to this single 256-byte array for the instance's lifetime, but its
     * elements can still be rewritten in place.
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
}
