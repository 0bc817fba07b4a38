/*
 * Holds the shared state of a MIDP game screen. GameContext extends Canvas and implements
 * Runnable, and almost every field is static, so there is one copy of the role index, menu index,
 * two mode bytes, frame counter, frame delay and each key and status flag, seen by all instances
 * and callers. The map tables have twelve entries indexed by level number, with slot 0 holding
 * "0": levelTitles[3] is "/map/3.map", and levelSubtitles gives /map/map1.png for levels 1 to 10.
 * levelCosts and levelTitles2 have ten entries, indexed 0 to 9. The image cache is a 100-slot
 * String array and a 100-slot Image array, beside imageCacheCount. The static block runs once at
 * class initialization and fills the private 1083-byte data table.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

/**
 * 游戏主画布：继承 Canvas 并实现 Runnable。
 */
public class GameContext extends Canvas implements Runnable {

    // ==================== 常量定义 ====================

    /** 按等级排列的数值表（10 级） */
    public static final int[] levelCosts = new int[] { 100, 200, 300, 400, 500, 600, 700, 800, 900, 1000 };

    // ==================== 图片相关 ====================

    /** 背景图片 */
    private Image backImage;

    /** 动画帧数组 */
    public static Image[] animFrames = (Image[]) null;

    // ==================== 角色属性数组 ====================

    /** 角色基础属性数组 */
    public static int[] baseStats = new int[16];

    // ==================== 全局游戏状态 ====================

    /** 当前选中的角色索引 */
    public static int roleIndex = 0;

    /** 二级菜单索引 */
    public static int menuIndex2 = 0;

    /** 游戏运行模式 */
    public static byte gameMode = 5;

    /** 游戏状态模式 */
    public static byte gameMode2 = 4;

    /** 是否新游戏 */
    public static boolean isNewGame = false;

    // ==================== 地图常量 ====================

    /** 各关卡的地图数据文件路径 */
    public static final String[] levelTitles = {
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
    public static final String[] levelSubtitles = {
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

    /** 当前字符宽度 */
    public static int charWidth = 0;

    /** 当前字符高度 */
    public static int fontHeight = 0;

    /** 帧计数器 */
    public static int frameCounter = 0;

    /** 帧延迟 */
    private static int frameDelay = 50;

    /** 动作按键是否按下 */
    private static boolean actionPressed = false;

    /** 返回键状态 */
    private static boolean keyBack = false;

    /** 确定键状态 */
    private static boolean keyOk = false;

    /** 暂停状态 */
    private static boolean isPausedState = false;

    /** 胜利状态 */
    private static boolean isWon = false;

    /** 脏标记（需要重绘） */
    private static boolean isDirty = false;

    /** 下键是否按下 */
    private static boolean downKeyDown = false;

    /** 任意键是否按下 */
    private static boolean anyKeyHeld = false;

    /** 是否已初始化 */
    private static boolean initialized = false;

    /** 脏标记 */
    private static boolean dirty = false;

    /** 移动标记 */
    private static boolean isMoving = false;

    /** 死亡标记 */
    private static boolean isDead = false;

    // ==================== 图片缓存 ====================

    /** 图片缓存数量 */
    public static int imageCacheCount = 0;

    /** 图片缓存 Key 数组 */
    public static String[] imageCacheKeys = new String[100];

    /** 图片缓存 Image 数组 */
    public static Image[] imageCache = new Image[100];

    /** 难度等级 */
    public static int difficulty2 = 0;

    /** 关卡标题数组（中文） */
    public static String[] levelTitles2 = new String[] {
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

    /** 整型实例字段 */
    public int bufferSize;

    // ==================== 游戏资源 ====================

    /** 解码后的字符串缓存 */
    private static String[] decodedStrings = new String[20];

    /** 原始字节数据 */
    private static byte[] data = new byte[1083];

    /** 隐藏计数器 */
    private static int hideCount = 0;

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
        // static such as roleIndex. levelCosts is an array and not a compile-time constant, so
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
}
