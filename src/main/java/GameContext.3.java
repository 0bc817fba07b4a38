/*
 * Holds the game's screen and state on one MIDP Canvas that is also the Runnable for its own game
 * thread. The constructor gives every field a default and switches to full-screen mode. It
 * measures a small system font into static metrics shared by all instances, prepares music, loads
 * three UI images and enters scene 0, and only then starts the thread. initGame later rebuilds
 * battle state: it resets flags and counters, empties the actor, sprite and effect tables and
 * rebuilds the owned-entry list from cellLayout. It then reloads released images, creates four
 * characters in actors, reads counts from the static PlayerCharacter.inventory and enters scene
 * 11, calling stepLoading between phases.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

public class GameContext extends Canvas implements Runnable {

    public byte[] flags2;
    public boolean[] flags;
    private int[] cellTypes;
    private int[] colCounts;
    private int[] cellIndices;
    private Image backImage2;
    private Image bgImage2;
    private Image backImage3;
    private Image[] frameImages;
    private Image[] hudImages;
    private Image arrowImage;
    private Image backgroundImage;
    private Image background;
    private Image addIcon;
    private Image cloudImage;
    private Image backImage;
    private Image buttonImage;
    private Image arrowImage2;
    private Image fingerImage;
    private Image bgImage;
    private Image[] effectImages;
    private int[][] grid;
    private int emptySlot;
    private boolean hasSave2;
    private int lineHeight;
    public boolean paused;
    public int currentScene;
    private int selectedItem;
    private int chapterIndex;
    private int levelId;
    private int posX;
    private boolean visible;
    private int menuCursor;
    private int pageIndex;
    private int slideSpeed;
    private int cursor;
    private int[] counters;
    private int actionTimer;
    private int menuTimer;
    private int cellCursor;
    private int equipCursor;
    private int level;
    private int categoryIndex;
    private int coins;
    private int bonus;
    private int dialogStep;
    public String[] hints;
    public int lastAction;
    public int[] levelNumbers;
    public int[] levelScores;
    public int difficulty;
    public boolean soundOn;
    public boolean hasSave;
    public boolean helpShown;
    public int tipIndex;
    public int tipCount;
    public String[] helpLines;
    public String[] aboutLines;
    public boolean autoAdvance;
    public int equipSlot;
    public int currentTime;
    public int currentScore;
    public int chapterIndex2;
    public int menuCursor2;
    public String[] dialogueLines;
    public int scriptTimer;
    public boolean confirmOpen;
    public boolean soundOn2;
    public int dialogWidth;
    public int dialogHeight;
    public int menuOffsetX;
    public boolean moving;
    public boolean confirmed;
    public String[] messageLines;
    public String currentText;
    public int messageTimer;
    public int currentArea;
    public boolean exitPrompt;
    public int bossHp;
    public int actionIndex;
    public int[] actionCodes;
    public boolean attacking;
    public int loadProgress;
    public int targetIndex;
    public String[] actionNames;
    public String actionText;
    public int[] choiceCounts;
    public byte[] mapData;
    public byte[] rawData;
    public int fadeLevel;
    public int mapWidth;
    public int mapHeight2;
    public int tileWidth;
    public int tileHeight;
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
    public int cameraX3;
    public int blinkTick;
    public static Font font;
    public static int charWidth;
    public static int fontHeight;
    public int cameraX;
    public int gameState;
    public int cameraY2;
    private iApp app;
    private Thread gameThread;
    private int choiceIndex;
    public int actionTick;
    public int heroY;
    public int heroState;
    public int heroFrame;
    public PlayerCharacter player;
    public PlayerCharacter enemy;
    public PlayerCharacter ally;
    public PlayerCharacter guard;
    public PlayerCharacter[] actors;
    public Loadout[] sprites;
    public SpriteAnimation[] effects;
    public EmptyStub[] tasks;
    /**
     * Filled from PlayerCharacter.inventory by initGame but never reset there, so if no inventory
     * row matches, the value from an earlier call or the constructor's 0 remains.
     */
    private int hpBonusId;
    private int bombCount;
    /**
     * Raised only by initGame when it restarts music with soundOn2 on; nothing here lowers it
     * again.
     */
    private boolean musicRestarted;
    private int battleTimer;
    private int attackTimer;
    private int hitTimer;
    private int shakeTimer;
    private int comboCount;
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
    private int battlePhase;
    private int[] iconOrder;
    private int[] slotOrder;
    /**
     * Fifteen slots, exactly the 18 cellLayout rows minus the three rows initGame skips, so the
     * collecting loop can never write past the end.
     */
    private int[] ownedSkills;
    private int ownedSkillCount;
    private int battleStep;
    private boolean battleStarted;
    private int winCount;
    public boolean heroDefeated;
    public boolean bossAlive;
    public boolean introPeak;
    private boolean pauseShown;
    private int[][] actionTable;
    private int cardWidth;
    private int cardHeight;
    private int scrollDirection;
    public int elapsed;
    public int gridY;
    private int flashTick;
    private int fallTick;
    private int lastTick;
    private int expGain;
    private int goldGain;
    private boolean busy;
    private int pendingSpawns;
    private int airTime;
    private int curtainY;
    private int floatTick;
    private boolean jumping;
    private boolean falling;
    private boolean landing;
    private boolean dashing;
    public int cutsceneIndex;
    /**
     * Eighteen rows of five ints. The third column runs 1 to 18 in row order, matching the id i +
     * 1 that initGame stores for row i. The fifth column, all 0 here, is the value initGame treats
     * as owned when positive.
     */
    private int[][] cellLayout;
    private String[] equipLabels;
    private int aboutCursor;
    private int[] bounds;
    private int[] equipPrices;
    private String[] dialogItems;
    private String[] buyLabels;
    private String[] sellLabels;
    private String[] buyMessages;
    private boolean confirmed2;
    private String[] restLabels;
    private int animTick;
    private boolean shopOpen;
    private boolean canAdvance;
    private boolean closing;
    private boolean loadOk;
    private boolean saving;
    private boolean bossDead;
    private boolean equipActive;
    private boolean victory;
    private boolean dialogOpen;
    private boolean canAfford;
    private boolean defeat;
    private boolean dead;
    private int deathCount;
    private boolean canSell;
    private boolean canBuy;
    public int[] selection;
    public int lifeCount;
    public boolean inputLocked;
    public boolean scrolling;
    public int bonusTimer;
    public int exitCode;
    public int cameraX2;
    public int cameraY;
    public Image cachedImage;
    public Image mapBuffer;
    public Image effectImage;
    public int tileSize;
    public boolean hasPet;
    public int selectedRole;
    public int lastTileX2;
    public int lastTileY2;
    public int checkTick;
    public int lootCount;
    public int lootTick;
    public int fadeTick;
    public int tipTimer;
    public int hudX;
    public int hudY;
    public int cameraShake;
    public int cameraSpeed;
    public int spawnX;
    public int spawnY;
    public int bufferSize;
    public int screenHeight;
    public int mapWidth2;
    public int mapHeight;

    /**
     * Drops the images that initGame reloads on every call. frameImages[1], hudImages[3], bgImage2
     * and arrowImage2 are left alone, so once loaded they survive later calls. It needs
     * frameImages and hudImages to be allocated already, which the constructor does before
     * initGame can run.
     */
    private void releaseImages() {
        backImage3 = null;
        frameImages[0] = null;
        hudImages[0] = null;
        hudImages[1] = null;
        hudImages[2] = null;
        arrowImage = null;
    }

    public GameContext(iApp app) {
        flags2 = new byte[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
        flags = new boolean[]{false, false, false, false, false, false};
        cellTypes = new int[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
        colCounts = new int[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
        cellIndices = new int[]{-1, -1, -1, -1, -1, -1, -1, -1, -1, -1};
        backImage2 = null;
        bgImage2 = null;
        backImage3 = null;
        frameImages = new Image[2];
        hudImages = new Image[4];
        arrowImage = null;
        backgroundImage = null;
        background = null;
        addIcon = null;
        cloudImage = null;
        backImage = null;
        buttonImage = null;
        arrowImage2 = null;
        fingerImage = null;
        bgImage = null;
        effectImages = null;
        grid = new int[9][5];
        emptySlot = 0;
        hasSave2 = false;
        lineHeight = 25;
        paused = false;
        currentScene = 0;
        selectedItem = 0;
        chapterIndex = 0;
        levelId = 0;
        posX = 0;
        visible = false;
        menuCursor = 0;
        pageIndex = 0;
        slideSpeed = 10;
        cursor = 0;
        counters = new int[]{0, 0, 0, 0, 0, 0};
        actionTimer = 0;
        menuTimer = 0;
        cellCursor = 0;
        equipCursor = 0;
        level = 0;
        categoryIndex = 0;
        coins = 0;
        bonus = 0;
        dialogStep = 0;
        hints = new String[]{"\u8fd4\u56de\u6e38\u620f", "\u58f0\u97f3\u5f00\u542f", "\u4fdd\u5b58\u6e38\u620f",
                "\u6e38\u620f\u5e2e\u52a9", "\u9000\u51fa\u6e38\u620f"};
        lastAction = 0;
        levelNumbers = new int[]{32, 22, 3, 16, 27, 27, 15, 3, 22, 11, 1};
        levelScores = new int[]{19, 12, 12, 18, 11, 11, 17, 12, 12, 17, 1};
        difficulty = 1;
        soundOn = false;
        hasSave = false;
        helpShown = false;
        tipIndex = 0;
        tipCount = 0;
        helpLines = null;
        aboutLines = null;
        autoAdvance = false;
        equipSlot = 0;
        currentTime = 0;
        currentScore = 0;
        chapterIndex2 = 0;
        menuCursor2 = 0;
        dialogueLines = null;
        scriptTimer = 0;
        confirmOpen = false;
        soundOn2 = false;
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
        bossHp = 0;
        actionIndex = 0;
        actionCodes = new int[]{0, 1, 2, 3, 4, 6};
        attacking = false;
        loadProgress = 0;
        targetIndex = 0;
        actionNames = null;
        actionText = null;
        choiceCounts = new int[9];
        mapData = null;
        rawData = null;
        fadeLevel = 0;
        mapWidth = 0;
        mapHeight2 = 0;
        tileWidth = 0;
        tileHeight = 0;
        buttonImages = null;
        boxImages = null;
        bgImages = null;
        levelImage = null;
        arrowImages = null;
        talkImages = null;
        iconImage = null;
        charImage = null;
        effectImages2 = null;
        leftButton = null;
        rightButton = null;
        okButton = null;
        banner = null;
        enemyImage = null;
        cameraX3 = 0;
        blinkTick = 0;
        cameraX = -1;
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
        ally = null;
        guard = null;
        // Fixed capacities: 100 actors, sprites and effects and 18 tasks. initGame nulls every
        // slot of the first three tables but never resizes them.
        actors = new PlayerCharacter[100];
        sprites = new Loadout[100];
        effects = new SpriteAnimation[100];
        tasks = new EmptyStub[18];
        hpBonusId = 0;
        bombCount = 0;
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
        // collect, since it skips cellLayout rows 4, 5 and 12.
        shopItemIds = new int[]{1, 2, 3, 4, 7, 8, 9, 10, 11, 12, 14, 15, 16, 17, 18};
        shopCursor = 0;
        battlePhase = 0;
        iconOrder = new int[]{11, 6, 13, 7, 8, 19, 1, 15, 12, 10, 16, 4, 3, 14, 0, 5, 17, 2};
        slotOrder = new int[]{1, 2, 3, 4, 0, 0, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16};
        ownedSkills = new int[15];
        ownedSkillCount = 0;
        battleStep = 0;
        battleStarted = false;
        winCount = 0;
        heroDefeated = false;
        bossAlive = false;
        introPeak = false;
        pauseShown = false;
        actionTable = new int[][]{{15, 0}, {20, 1}, {20, 2}, {20, 3}, {25, 6}, {25, 7}, {25, 8}, {20, 9}, {20, 10}, {25, 11},
                {0, 0}, {0, 13}, {15, 14}, {0, 15}, {40, 16}, {60, 17}};
        cardWidth = 22;
        cardHeight = 21;
        scrollDirection = 0;
        elapsed = 131;
        gridY = 269;
        flashTick = 0;
        fallTick = 0;
        lastTick = 0;
        expGain = 0;
        goldGain = 0;
        busy = false;
        pendingSpawns = 0;
        airTime = 0;
        curtainY = 50;
        floatTick = 0;
        jumping = false;
        falling = false;
        landing = false;
        dashing = false;
        cutsceneIndex = 0;
        cellLayout = new int[][]{{60, 40, 1, 0, 0}, {140, 40, 2, 0, 0}, {60, 80, 3, 5, 0}, {140, 80, 4, 5, 0},
                {40, 120, 5, 10, 0}, {80, 120, 6, 10, 0}, {120, 120, 7, 10, 0}, {160, 120, 8, 10, 0},
                {140, 160, 9, 15, 0}, {100, 40, 10, 0, 0}, {60, 80, 11, 5, 0}, {140, 80, 12, 5, 0},
                {60, 120, 13, 10, 0}, {100, 120, 14, 10, 0}, {140, 120, 15, 10, 0}, {60, 160, 16, 15, 0},
                {100, 160, 17, 15, 0}, {140, 160, 18, 15, 0}};
        equipLabels = new String[]{"\u88c5\u5907", "\u5378\u4e0b", "\u8fd4\u56de"};
        aboutCursor = 0;
        bounds = new int[6];
        equipPrices = new int[]{15, 10, 8, 12, 2};
        dialogItems = new String[]{"\u4f7f\u7528", "\u8fd4\u56de"};
        buyLabels = new String[]{"\u8d2d\u4e70", "\u51fa\u552e"};
        sellLabels = new String[]{"\u51fa\u552e", "\u8fd4\u56de"};
        buyMessages = new String[]{"\u8d2d\u4e70", "\u8fd4\u56de"};
        confirmed2 = false;
        restLabels = new String[]{"\u4f11\u606f", "\u79bb\u5f00"};
        animTick = 0;
        shopOpen = false;
        canAdvance = false;
        closing = false;
        loadOk = false;
        saving = false;
        bossDead = false;
        equipActive = false;
        victory = false;
        dialogOpen = false;
        canAfford = false;
        defeat = false;
        dead = false;
        deathCount = 0;
        canSell = false;
        canBuy = false;
        selection = new int[2];
        lifeCount = 5;
        inputLocked = false;
        scrolling = false;
        bonusTimer = 0;
        exitCode = 0;
        cameraX2 = 0;
        cameraY = 0;
        cachedImage = null;
        mapBuffer = null;
        effectImage = null;
        tileSize = 16;
        hasPet = false;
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
        mapHeight = 160;
        musicPaused = false;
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
        okButton = Resources.loadImage("/ui/yes.png");
        banner = Resources.loadImage("/ui/no.png");
        enemyImage = Resources.loadImage("/ui/system.png");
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
     * applyPlayerStats runs before the enemy copies player.attributes. The sprite table is cleared
     * only after every character has received its Loadout.
     */
    private void initGame() {
        stepLoading();
        flags[5] = false;
        heroDefeated = false;
        bossAlive = false;
        busy = false;
        // Resetting the counter makes the four characters created below land in actors slots 0 to
        // 3: enemy 0, player 1, ally 2 and guard 3.
        entityCount = 0;
        battleStep = 0;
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
        stepLoading();
        ownedSkillCount = 0;
        for (int i = 0; i < ownedSkills.length; i++) {
            ownedSkills[i] = 0;
        }
        // Collect owned entries (1-based ids), skipping slots 4, 5 and 12
        for (int i = 0; i < cellLayout.length; i++) {
            if (cellLayout[i][4] > 0 && i != 4 && i != 5 && i != 12) {
                ownedSkills[ownedSkillCount] = i + 1;
                ownedSkillCount++;
            }
        }
        // Only the first collected id reaches canUseSkill. With the constructor's table every
        // fifth column is 0, so nothing is collected until other code raises one. Example: if only
        // row 6 has a positive fifth column, ownedSkills[0] becomes 7, ownedSkillCount becomes 1
        // and canUseSkill(7) runs.
        if (ownedSkillCount > 0) {
            canUseSkill(ownedSkills[0]);
        }
        // Music is restarted only when soundOn2 is set, and musicRestarted is raised between the
        // stop and the start.
        if (soundOn2) {
            stopMusic();
            musicRestarted = true;
            startMusic();
        }
        stepLoading();
        // Each image is loaded only when its slot is null, so images kept from an earlier call are
        // reused. The ones releaseImages cleared load again, and backImage3 gets a freshly chosen
        // random number in its path on every call.
        if (bgImage2 == null) {
            bgImage2 = Resources.loadImage("/other/go.png");
        }
        if (backImage3 == null) {
            backImage3 = Resources.loadImage("/map/back" + Resources.randomInt(0, 2) + ".png");
        }
        if (frameImages[0] == null) {
            frameImages[0] = Resources.loadImage("/other/skill0.png");
        }
        if (frameImages[1] == null) {
            frameImages[1] = Resources.loadImage("/other/skill1.png");
        }
        if (hudImages[0] == null) {
            hudImages[0] = Resources.loadImage("/other/hp0.png");
        }
        if (hudImages[1] == null) {
            hudImages[1] = Resources.loadImage("/other/hp1.png");
        }
        if (hudImages[2] == null) {
            hudImages[2] = Resources.loadImage("/other/hp2.png");
        }
        if (arrowImage == null) {
            arrowImage = Resources.loadImage("/other/lr.png");
        }
        if (arrowImage2 == null) {
            arrowImage2 = Resources.loadImage("/ui/bn.png");
        }
        // The array is allocated anew here, so all three slots are null and all three images load
        // on every call. Slot 2 reads the same path as arrowImage2.
        buttonImages = new Image[3];
        if (buttonImages[0] == null) {
            buttonImages[0] = Resources.loadImage("/ui/b0.png");
        }
        if (buttonImages[1] == null) {
            buttonImages[1] = Resources.loadImage("/ui/b1.png");
        }
        if (buttonImages[2] == null) {
            buttonImages[2] = Resources.loadImage("/ui/bn.png");
        }
        stepLoading();
        // The random value picks the boss files: 2 gives "/spr/boss3.sprite" and "/spr/boss3.png".
        // roleIndex picks the player files the same way, so roleIndex 0 gives
        // "/spr/rolefire1.sprite".
        menuIndex2 = Resources.randomInt(0, 6);
        sprites[10] = new Loadout("/spr/rolefire" + (roleIndex + 1) + ".sprite",
                "/spr/rolefire" + (roleIndex + 1) + ".png");
        sprites[11] = new Loadout("/spr/boss" + (menuIndex2 + 1) + ".sprite",
                "/spr/boss" + (menuIndex2 + 1) + ".png");
        sprites[12] = new Loadout("/spr/fire.sprite", "/spr/fire.png");
        // Slots 12 and 13 hold the same Loadout object, so ally and guard are both built from one
        // shared instance.
        sprites[13] = sprites[12];
        cameraX2 = 0;
        cameraY = 0;
        // applyPlayerStats must run between creating the player and creating the enemy, because
        // the enemy is constructed from player.attributes.
        player = new PlayerCharacter(0, sprites[10]);
        applyPlayerStats();
        enemy = new PlayerCharacter(1, sprites[11], player.attributes);
        actors[entityCount++] = enemy;
        // Each position is written to both the live and the base fields. Enemy and player share
        // the baseline y 246, with the enemy at x 208 and the player at x 32.
        enemy.x = enemy.baseX = 208;
        enemy.y = enemy.baseY = 246;
        enemy.setAction(0);
        actors[entityCount++] = player;
        player.x = player.baseX = 32;
        player.y = player.baseY = 246;
        player.setAction(0);
        ally = new PlayerCharacter(20, sprites[12]);
        actors[entityCount++] = ally;
        // The two helpers sit 16 pixels in front of their side: the ally at 32 + 16 = 48 and the
        // guard at 208 - 16 = 192, both at y 246.
        ally.x = ally.baseX = player.x + 16;
        ally.y = ally.baseY = player.y;
        ally.setAction(0);
        guard = new PlayerCharacter(21, sprites[13]);
        actors[entityCount++] = guard;
        guard.x = guard.baseX = enemy.x - 16;
        guard.y = guard.baseY = enemy.y;
        guard.setAction(0);
        stepLoading();
        // Only rows whose second column is positive count. A first column of 1 sets hpBonusId and
        // a first column of 2 sets bombCount, each to that second column. A later matching row
        // overwrites an earlier one, so the last match wins.
        for (int i = 0; i < PlayerCharacter.inventory.length; i++) {
            if (PlayerCharacter.inventory[i][0] == 1 && PlayerCharacter.inventory[i][1] > 0) {
                hpBonusId = PlayerCharacter.inventory[i][1];
            }
            if (PlayerCharacter.inventory[i][0] == 2 && PlayerCharacter.inventory[i][1] > 0) {
                bombCount = PlayerCharacter.inventory[i][1];
            }
        }
        stepLoading();
        // Clearing the table only removes the table's own references. The Loadout objects already
        // passed to the four PlayerCharacter constructors are not changed by it.
        for (int i = 0; i < sprites.length; i++) {
            sprites[i] = null;
        }
        stepLoading();
        stepLoading();
        // The battle progress fields are reset just before scene 11 is entered, so that scene
        // always starts at phase and step 0, with no battle started or over and the intro flag
        // lowered.
        scrollDirection = 0;
        battlePhase = 0;
        battleStep = 0;
        battleOver = false;
        battleStarted = false;
        introPeak = false;
        stepLoading();
        stepLoading();
        enterScene(11);
    }
}
