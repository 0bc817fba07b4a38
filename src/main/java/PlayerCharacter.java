/*
 * Models one game entity: either a fighter whose look comes from its own Loadout, or a scene
 * object drawn from a horizontal image strip, with state 111 telling the two apart. The Loadout
 * constructors set defaults, build the Loadout from a template and call setJob, which fills combat
 * stats from baseStats row GameContext.roleIndex and, for several types, from the static
 * growthLevel. The image constructors call setImage or setVisual, which load "/other/o" plus a
 * number plus ".png" and pick the hit box, draw offsets and frame count from a switch. Repeated
 * update calls advance tickCounter, which draw uses to time sprite frames, while stepWithin moves
 * target and position within bounds. The static tables for experience, equipment, inventory and
 * skills are shared by every instance.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// | 游戏实体（角色、敌人与场景物件）
public class PlayerCharacter {
    // ========== 经验值表 ==========

    // | 升级所需经验表（索引 0~60，对应等级 1~61）
    public static final int[] expTable = { 40, 60, 100, 130, 160, 200, 300, 400, 500, 600, 700, 900, 1000, 1500, 2000,
            2500, 3000, 4000, 5000, 6000, 7000, 8000, 9000, 10000, 11000,
            12000, 13000, 14000, 15000, 16000, 17000, 20000, 20000, 20000, 20000, 20000, 20000, 20000, 20000, 20000,
            20000, 20000, 20000, 20000, 20000, 20000, 20000, 20000, 20000, 20000,
            20000, 20000, 20000, 20000, 20000, 20000, 20000, 20000, 20000, 20000, 20000 };

    // ========== 静态全局变量 ==========

    // | 全局标志
    public static boolean paused = false;

    // | 无敌标志
    public boolean invincible = false;

    // | 固定显示帧（-1 表示按计时循环播放）
    public int animFrame = 0;

    // | 锁定目标索引
    public int lockedTarget = 0;

    // | 连击循环索引
    public int comboIndex = 0;

    // | 击杀计数
    public int killCount = 0;

    // | 在 actors 中的索引
    public int actorIndex;

    // | 死亡标志
    public boolean dead = false;

    // | 待处理伤害次数
    public int pendingHits = 0;

    // | 充能标志
    public boolean hasCharged = false;

    // | 当前动画索引
    public int animIndex;

    // | 可见性
    public boolean visible;

    // | 目标 X / Y
    public int targetX;
    /**
     * setPosition sets these equal to posX/posY, and stepWithin checks its bounds against target
     * rather than position, so the two must stay in step for those checks to describe where the
     * entity really is.
     */
    public int targetY;

    // | 当前 X / Y 坐标
    public int posX;
    /**
     * posX/posY are the centre of the hit box: containsPoint and draw both start from pos minus
     * half of hitWidth/hitHeight, and draw adds the caller's offset to reach screen coordinates.
     */
    public int posY;

    // | 出生点 X / Y
    public int spawnX;
    public int spawnY;

    // | 受击动作已播放
    public boolean hitReacting = false;

    // | 帧计时器
    public int frameTimer;

    // | 碰撞盒宽 / 高
    public int hitWidth;
    /**
     * Halves are taken with >> 1, so odd sizes round down and edges are inclusive. A hitWidth of
     * 15 gives 7 on each side and containsPoint accepts 15 columns, posX - 7 to posX + 7. A width
     * of 16 gives 8 on each side and accepts 17 columns. The shadow ellipse in draw uses the full
     * width and height.
     */
    public int hitHeight;

    // | 附加尺寸宽 / 高
    public int idleWidth;
    public int idleHeight;

    // | 精灵图绘制偏移 X / Y
    public int imageOffsetX;
    /**
     * draw subtracts these after the hit-box half, so a positive value shifts the image left or up
     * from the box corner. For setImage id 0 (box 16 by 16, offsets 8 and 42), the image's
     * top-left is posX - 8 - 8 = posX - 16 and posY - 8 - 42 = posY - 50. Negative values shift it
     * right or down.
     */
    public int imageOffsetY;

    // | 精灵图总帧数（按水平帧划分）
    public int frameCount;

    // | 全局计时计数器（递增用于动画节奏控制）
    public int tickCounter;

    // | 冷却计时
    public int moveCooldown = 0;

    // | 模式常量
    public static int MODE_NONE = 0;
    /**
     * The five mode values run 0 to 4. They are static but not final, so an assignment anywhere
     * changes them for every reader.
     */
    public static int MODE_MELEE = 1;
    public static int MODE_RANGED = 2;
    public static int MODE_MAGIC = 3;
    public static int MODE_DEFEND = 4;

    // ========== 战斗属性 ==========

    // | 力量
    public int strength;
    // | 速度
    public int speed;

    // | 行动条当前值与上限
    public int gauge;
    /**
     * setJob starts gauge at 0 with gaugeMax 200 and turnReady false for types 0, 1, 11 and 22.
     * Types 20 and 21 do not assign any of the three.
     */
    public int gaugeMax;

    // | 生命值及上限
    public int hp;
    /**
     * For fighter types, setJob gives hp and maxHp the same value, so each starts at full health.
     * setImage and setVisual give scene objects hp 1 and do not assign maxHp.
     */
    public int maxHp;

    // | 体力及上限
    public int stamina;
    /**
     * Enemy growth adds growthLevel * 15 to both stamina and maxStamina. For example, baseStats
     * row 0 at growthLevel 6 gives 75 + 90 = 165.
     */
    public int maxStamina;

    // | 物攻 / 物防
    public int physAttack;
    /**
     * For type 0, all four attack and defence values come from baseStats columns 4 to 7. Enemy
     * types set physAttack and magicAttack from constants instead (40 and 30 at difficulty 1,
     * otherwise 50 and 30 plus growth) and take only the defences from baseStats.
     */
    public int physDefense;
    // | 术攻
    public int magicAttack;
    // | 术防
    public int magicDefense;

    // ========== 等级 / 经验 ==========

    public int level;
    /**
     * Only setJob type 0 assigns level, gold, experience and expNeeded; no other type touches
     * them.
     */
    public int gold;
    public int experience;
    public int expNeeded;
    // | 属性点 / 技能点
    public int attributePoints;
    public int skillPoints;

    // | 行动条已满，轮到行动
    public boolean turnReady = false;
    // | 冰冻状态标志
    public boolean frozen = false;

    // | 实体类型（111 表示场景物件）
    public int state;

    // | X 轴步进速度
    public int stepX;
    // | Y 轴步进速度
    public int stepY;

    // | 朝向（0 上，1 下，2 左，3 右；2=直接绘制，其他=变换绘制）
    public byte facing;

    // | 当前精灵 ID
    public int spriteId = 0;
    // | 启用标志
    public boolean active = false;

    // | 角色装备叠加层
    public Loadout avatar = null;

    // | 角色精灵图片
    public Image sprite = null;

    // | 与对话对象接触
    public boolean inContact;
    // | 在对话对象附近（显示对话标记）
    public boolean inRange;

    // ========== 静态常量 ==========

    public static final String[] slotNames = { "武器", "头部", "身体", "手部", "物品" };

    // ========== 装备中的物品编号 [武器,头部,身体,手部] ==========

    public static int[] equippedIds = { 1, 1, 1, 1 };

    // ========== 装备名称表 [槽位][装备ID] ==========

    public static String[][] equipNames = {
            // | 武器
            { "无", "银刀", "锥形斧", "重刀", "长剑", "武士刀", "破甲", "炽热之刃", "楠木棒", "乌金棒", "断金", "影之刃", "精神之刃",
                    "黄金之刃", "鬼刃", "守卫之刃" },
            // | 头部
            { "无", "头巾", "铁头环", "丝帕", "丝火巾", "金刚帕", "恶魔头环", "冰魄头巾", "影之头巾", "黄金头环", "蛇皮巾", "无", "无", "无",
                    "无", "无" },
            // | 身体
            { "无", "皮甲", "蛇皮甲", "环甲", "鳞甲", "恶魔甲", "金刚甲", "影之甲", "黄金甲", "无", "无", "无", "无", "无", "无", "无" },
            // | 手部
            { "无", "皮腕", "乌金腕", "木盾", "手刀", "金盾", "双重刀", "爪刃", "活力护腕", "刀锋盾", "影之护腕", "守卫之盾", "黄金之盾", "无",
                    "无", "无" },
            // | 物品
            { "无", "红药水", "蓝药水", "铜之袖里箭", "忍者之帕", "暗之砂", "堕者之血", "镔铁", "淬火武器", "无", "伊贺之卷", "无", "无", "无",
                    "无", "无", "无", "无", "无", "无", "无", "无", "无", "无", "无", "无", "无", "无", "无", "无",
                    "银针" } };

    // ========== 物品栏 [物品ID, 数量] ==========

    public static int[][] inventoryWeapon = { { 1, 0 }, { 2, 0 }, { 0, 0 }, { 0, 0 }, { 0, 0 }, { 0, 0 }, { 0, 0 }, { 0, 0 },
            { 0, 0 }, { 0, 0 }, { 0, 0 }, { 0, 0 }, { 0, 0 }, { 0, 0 }, { 0, 0 } };

    /**
     * Each slot table has 15 rows of {item ID, count}. Here every row is {0, 0}, and ID 0 in
     * equipNames row 1 is "无".
     */
    public static int[][] inventoryHead = { { 0, 0 }, { 0, 0 }, { 0, 0 }, { 0, 0 }, { 0, 0 }, { 0, 0 }, { 0, 0 }, { 0, 0 },
            { 0, 0 }, { 0, 0 }, { 0, 0 }, { 0, 0 }, { 0, 0 }, { 0, 0 }, { 0, 0 } };

    /**
     * Starts with IDs 2 and 1 at count 0; in equipNames row 2 these are "蛇皮甲" and "皮甲".
     */
    public static int[][] inventoryBody = { { 2, 0 }, { 1, 0 }, { 0, 0 }, { 0, 0 }, { 0, 0 }, { 0, 0 }, { 0, 0 }, { 0, 0 },
            { 0, 0 }, { 0, 0 }, { 0, 0 }, { 0, 0 }, { 0, 0 }, { 0, 0 }, { 0, 0 } };

    /**
     * Starts with IDs 2 and 1 at count 0; in equipNames row 3 these are "乌金腕" and "皮腕".
     */
    public static int[][] inventoryHand = { { 2, 0 }, { 1, 0 }, { 0, 0 }, { 0, 0 }, { 0, 0 }, { 0, 0 }, { 0, 0 }, { 0, 0 },
            { 0, 0 }, { 0, 0 }, { 0, 0 }, { 0, 0 }, { 0, 0 }, { 0, 0 }, { 0, 0 } };

    /**
     * The first eight rows hold IDs 1 to 8. Only IDs 1 and 2 start with a count, 10 each, and
     * equipStatTable row 4 has entries only for IDs 1 and 2.
     */
    public static int[][] inventoryItem = { { 1, 10 }, { 2, 10 }, { 3, 0 }, { 4, 0 }, { 5, 0 }, { 6, 0 }, { 7, 0 },
            { 8, 0 }, { 0, 0 }, { 0, 0 }, { 0, 0 }, { 0, 0 }, { 0, 0 }, { 0, 0 }, { 0, 0 } };

    // ========== 状态加成标签 ==========

    // | 属性加成效果文本
    public static String[] statBonusLabels = { "物攻:+", "术攻:+", "物防:+", "术防:+", "生命:+", "精力:+", "速度:+", "需求：" };

    // ========== 装备属性定义表 [槽位][装备ID][属性字段] ==========

    public static final int[][][] equipStatTable = {
            // ========== [0] 武器 ==========
            { { 0, 0, 0, 0, 0, 0, 0, 0, 0 },
                    { 10, 0, 0, 0, 0, 0, 0, 10, 30 },
                    { 11, 0, 0, 0, 10, 0, 0, 23, 60 },
                    { 16, 0, 0, 0, 0, 0, 0, 23, 90 },
                    { 18, 0, 0, 0, 0, 0, 0, 22, 120 },
                    { 24, 0, 0, 0, 12, 0, 0, 25, 150 },
                    { 17, 0, 0, 0, 14, 0, 0, 29, 200 },
                    { 20, 13, 0, 0, 15, 0, 0, 30, 330 },
                    { 5, 16, 0, 0, 0, 30, 0, 22, 120 },
                    { 7, 34, 0, 0, 0, 60, 0, 22, 400 },
                    { 24, 18, 0, 0, 20, 20, 0, 32, 700 },
                    { 33, 32, 0, 0, 20, 0, 15, 31, 1000 },
                    { 21, 44, 0, 0, 15, 0, 0, 26, 1000 },
                    { 46, 24, 0, 0, 25, 0, 0, 34, 1100 },
                    { 10, 60, 0, 0, 20, 120, 0, 27, 900 },
                    { 90, 0, 15, 0, 40, 40, 0, 50, 1500 }

            },
            // ========== [1] 头部 ==========
            { { 0, 0, 0, 0, 0, 0, 0, 0, 0 },
                    { 0, 0, 7, 5, 0, 0, 0, 5, 10 },
                    { 0, 0, 15, 3, 0, 0, 0, 17, 15 },
                    { 0, 0, 5, 12, 0, 30, 0, 17, 40 },
                    { 0, 7, 6, 6, 0, 0, 0, 22, 60 },

                    { 13, 0, 12, 3, 0, 0, 0, 24, 100 },
                    { 8, 12, 15, 10, 0, 0, 0, 29, 220 },
                    { 0, 15, 15, 5, 0, 50, 0, 22, 210 },
                    { 0, 0, 10, 10, 10, 20, 0, 26, 400 },
                    { 0, 0, 20, 15, 0, 0, 0, 25, 400 },
                    { 0, 0, 0, 0, 0, 15, 6, 22, 60 },

            },
            // ========== [2] 身体 ==========
            { { 0, 0, 0, 0, 0, 0, 0, 0, 0 },
                    { 0, 0, 20, 10, 0, 0, 0, 13, 100 },
                    { 0, 6, 10, 30, 0, 15, 0, 22, 170 },
                    { 0, 0, 30, 15, 0, 0, 0, 26, 170 },
                    { 0, 0, 40, 20, 0, 0, 0, 28, 350 },
                    { 15, 0, 50, 15, 0, 0, 0, 35, 800 },
                    { 0, 10, 15, 30, 0, 100, 0, 22, 800 },
                    { 35, 50, 0, 0, 0, 0, 13, 29, 1500 },
                    { 0, 0, 60, 60, 0, 0, 0, 27, 1600 },

            },
            // ========== [3] 手部 ==========
            { { 0, 0, 0, 0, 0, 0, 0, 0, 0 },
                    { 0, 0, 10, 0, 0, 0, 0, 5, 15 },
                    { 0, 0, 20, 0, 0, 0, 0, 12, 30 },
                    { 0, 0, 15, 0, 0, 0, 0, 22, 40 },
                    { 0, 0, 50, 0, 0, 0, 0, 24, 60 },

                    { 0, 0, 35, 0, 0, 0, 0, 25, 150 },
                    { 0, 0, 80, 0, 0, 0, 0, 26, 200 },
                    { 0, 0, 85, 0, 0, 0, 0, 30, 400 },
                    { 0, 0, 20, 80, 0, 30, 0, 25, 560 },

                    { 0, 0, 70, 30, 0, 0, 0, 31, 600 },
                    { 0, 0, 40, 60, 0, 0, 5, 23, 400 },

                    { 0, 0, 50, 50, 0, 0, 0, 32, 980 },
                    { 0, 0, 0, 92, 0, 40, 0, 25, 800 }

            },
            // ========== [4] 物品 ==========
            { { 0 }, { 200, 30 }, { 200, 50 } }
    };

    // ========== 属性成长表 ==========

    public static int[][] statGains = { { 5, 5, 10, 10, 2, 2 }, { 5, 5, 10, 15, 1, 2 }, { 5, 5, 15, 5, 3, 1 },
            { 5, 5, 10, 10, 1, 3 } };

    // ========== 属性点提示文本 ==========

    public static final String[][] attributeHints = { { "1属性点加2点力量", "1属性点加2点速度", "1属性点加10点生命", "1属性点加10点精力", "按5键使用属性点\n", "没有剩余属性点\n" },
            { "1属性点加1点力量", "1属性点加2点速度", "1属性点加10点生命", "1属性点加15点精力" },
            { "1属性点加3点力量", "1属性点加1点速度", "1属性点加15点生命", "1属性点加5点精力" },
            { "1属性点加1点力量", "1属性点加3点速度", "1属性点加10点生命", "1属性点加10点精力" } };

    // ========== 技能提示文本 ==========

    public static final String[] skillHints = { "左软键查看技能属性", "按5键使用技能点", "技能点：" };

    // ========== 技能效果名称与描述 ==========

    // | 技能效果值表 [技能ID][1-10级效果值]
    public static final int[][] skillValueTable = {
            { 4, 8, 12, 16, 20, 24, 28, 32, 36, 40 },
            { 60, 68, 76, 84, 92, 100, 108, 116, 124, 132 },
            { 60, 120, 180, 240, 300, 360, 420, 480, 540, 600 },
            { 80, 160, 240, 320, 400, 480, 560, 640, 720, 800 },
            { 2, 4, 6, 8, 10, 12, 14, 16, 18, 20 },

            { 5, 10, 15, 20, 25, 30, 35, 40, 45, 50 },
            { 200, 240, 280, 320, 360, 400, 440, 480, 560, 600 },
            { 12, 20, 28, 36, 44, 52, 60, 68, 76, 84 },
            { 75, 80, 85, 90, 95, 100, 105, 110, 115, 120 },
            { 22, 29, 36, 43, 50, 57, 64, 71, 78, 85 },
            { 49, 55, 61, 67, 73, 79, 85, 91, 97, 103 },

            { 112, 117, 122, 127, 132, 137, 142, 147, 152, 157 },
            { 7, 14, 21, 28, 35, 42, 49, 56, 63, 70 },
            { 25, 50, 75, 100, 125, 150, 175, 200, 225, 250 },
            { 75, 100, 125, 150, 175, 200, 225, 250, 275, 300 },
            { 25, 37, 49, 61, 73, 84, 96, 108, 120, 132 },

            { 85, 92, 99, 108, 115, 122, 129, 136, 143, 150 },
            { 22, 29, 36, 43, 50, 57, 64, 71, 78, 85 }
             };

    // | 技能详细描述（含名称、效果、限制）
    public static final String[] skillDescriptions = {
            "刺击：攻击成功后对敌人造成额外伤害。\n技能效果：4，8，12，16，20，24，28，32，36，40\n技能限制：无",
            "双击：攻击两次，按初始物理攻击的百分比对敌人造成伤害。\n技能效果：60%，68%，76%，84%，92%，100%，108%，116%，124%，132%\n技能限制：无",
            "速击：对敌人造成额外伤害，按自身速度的百分比对敌人造成伤害。\n技能效果：60%，120%，180%，240%，300%，360%，420%，480%，540%，600%\n技能限制：人物5级",
            "重劈：对敌人造成强有力的重劈，但准确率会随之降低。\n技能效果：80%，160%，240%，320%，400%，480%，560%，640%，720%，800%\n技能限制：人物5级",
            "混合阴影：（被动）在战斗中增加速度。\n技能效果：2，4，6，8，10，12，14，16，18，20\n技能限制：人物10级",
            "内置力量：（被动）在战斗中增加物理攻击。\n技能效果：5，10，15，20，25，30，35，40，45，50\n技能限制：人物10级",
            "复仇：根据敌人损失生命百分比对敌人造成伤害。\n技能效果：200%，240%，280%，320%，360%，400%，440%，480%，560%，600%\n技能限制：人物10级",
            "分散攻击：攻击敌人，按敌人损失生命的百分比对敌人造成伤害。\n技能效果：12%，20%，28%，36%，44%，52%，60%，68%，76%，84%\n技能限制：人物10级",
            "执行：对敌人造成5次物理伤害，按初始物理攻击的百分比对敌人造成伤害。\n技能效果：75%，80%，85%，90%，95%，100%，105%，110%，115%，120%\n技能限制：人物15级",
            "致命投掷：向敌人投掷致命的武器，对敌人造成忍术伤害。技能效果：22，29，36，43，50，57，64，71，78，85\n技能限制：无",
            "能量射击：向敌人射出一颗能量球，对敌人造成忍术伤害。技能效果：49，55，61，67，73，79，85，91，97，103\n技能限制：人物5级",
            "火焰冲击：对所有敌人造成一次火焰冲击，对敌人造成忍术伤害。技能效果：112%，117%，122%，127%，132%，137%，142%，147%，152%，157%\n技能限制：人物5级",
            "能量回复：（被动）在战斗中增加忍术攻击。技能效果：7，14，21，28，35，42，49，56，63，70\n技能限制：人物10级",
            "精力回复：恢复精力。技能效果：25，50，75，100，125，150，175，200，225，250\n技能限制：人物10级",
            "生命回复：恢复生命。\n技能效果：75，100，125，150，175，200，225，250，275，300\n技能限制：人物10级",
            "精力爆破：释放所有剩余精力，减缓敌人的移动。\n技能效果：25%，37%，49%，61%，73%，84%，96%，108%，120%，132%\n技能限制：人物15级",
            "阴影打击：不可阻挡的一次黑暗攻击，对敌人造成忍术伤害。\n技能效果：85，92，99，108，115，122，129，136，143，150，\n技能限制：人物15级",
            "废止打击：华丽的打击敌人5次，对敌人造成忍术伤害。\n技能效果：22，29，36，43，50，57，64，71，78，85\n技能限制：人物15级" };

    // ========== 职业基础属性 [职业索引][属性字段] ==========

    public int[][] baseStats = { { 15, 15, 75, 75, 8, 2, 3, 2 }, { 15, 13, 75, 90, 0, 10, 0, 5 },
            { 17, 13, 85, 65, 10, 0, 5, 0 },
            { 13, 17, 70, 80, 8, 3, 2, 2 } };

    // ========== HUD标签 ==========

    // | 属性标签文本（力量/速度/生命/精力/物攻/术攻/物防/术防/属性点/升级经验/等级/技能点）
    public static String[] hudLabels = { "力量: ", "速度: ", "生命: ", "精力: ", "物攻: ", "术攻: ", "物防: ", "术防: ", "属性点: ",
            "升级经验:", "等级: ", "技能点：" };

    // ========== 其他字段 ==========

    // | 敌人属性成长用的等级
    public static int growthLevel = 0;

    // | X / Y 偏移量
    public int shiftX = 0;
    /**
     * Only setVisual layouts 0, 1 and 2 assign shiftX and shiftY. Other layouts and setImage keep
     * what was there, which is 0 on a new object.
     */
    public int shiftY = 0;

    // ========== 构造器 ==========

    // | 角色构造器 — 类型 + 装备层模板
    public PlayerCharacter(int type, Loadout template) {
        // Field initializers already give comboIndex, killCount and pendingHits 0. lockedTarget
        // goes from its initializer 0 to -1, and animFrame to -1, the value draw reads as "cycle
        // frames by tickCounter".
        this.comboIndex = 0;
        this.killCount = 0;
        this.lockedTarget = -1;
        this.imageOffsetX = 0;
        this.imageOffsetY = 0;
        this.animFrame = -1;
        this.pendingHits = 0;
        this.dead = false;
        this.animIndex = 0;
        this.avatar = null;
        // avatar is a new Loadout built from template, so the setAnchor, setAnimation and setFrame
        // calls below go to this character's object and not to template.
        this.avatar = new Loadout(template);
        this.avatar.setAnchor(0, 0);
        // Both the Loadout and animIndex start on animation 0. setAnimation relies on the two
        // matching, because it only forwards an index that differs from animIndex.
        this.avatar.setAnimation(0);
        this.avatar.setFrame(0);
        // setJob can return early when GameContext.isCode6Invalid() is true, and the constructor
        // carries on regardless, so the object still gets a position and a zeroed tickCounter.
        this.setJob(type);
        // setPosition sets position and target together, so the entity starts at (0, 0) with
        // target equal to position.
        this.setPosition(0, 0);
        this.tickCounter = 0;
    }

    // | 角色构造器 — 类型 + 装备层模板 + 等级
    public PlayerCharacter(int type, Loadout template, int enemyLevel) {
        // growthLevel is static. Setting it here changes the growth level for every later setJob call,
        // including objects built with the two-argument constructor, which reuse whatever value
        // was set last. It has to be assigned before setJob below reads it.
        growthLevel = enemyLevel;
        // After the growthLevel assignment, the steps match the two-argument constructor one for
        // one, so a change to either body should be copied to the other.
        this.comboIndex = 0;
        this.killCount = 0;
        this.lockedTarget = -1;
        this.imageOffsetX = 0;
        this.imageOffsetY = 0;
        this.animFrame = -1;
        this.pendingHits = 0;
        this.dead = false;
        this.animIndex = 0;
        this.avatar = null;
        this.avatar = new Loadout(template);
        this.avatar.setAnchor(0, 0);
        this.avatar.setAnimation(0);
        this.avatar.setFrame(0);
        // With battleDifficulty 2 or type 22, growthLevel 6 and baseStats row 0, setJob gives
        // strength 15 + 18 = 33, speed 15 + 6 / 3 = 17 and hp 75 + 60 = 135.
        this.setJob(type);
        this.setPosition(0, 0);
        this.tickCounter = 0;
    }

    // | 场景物件构造器 — 图片编号
    public PlayerCharacter(int kind, int imageId) {
        // avatar stays null here. update and draw only touch avatar when state is not 111, and
        // setImage sets state 111 with no early return, so the object as built always takes the
        // image paths.
        this.lockedTarget = -1;
        this.imageOffsetX = 0;
        this.imageOffsetY = 0;
        this.animFrame = -1;
        this.dead = false;
        // setImage uses the one number both as spriteId and as the selector for hit box, offsets
        // and frame count.
        this.setImage(imageId);
        this.tickCounter = 0;
    }

    // | 场景物件构造器 — 编号 + 图片编号 + 布局
    public PlayerCharacter(int kind, int id, int imageId, int layout) {
        this.lockedTarget = -1;
        this.imageOffsetX = 0;
        this.imageOffsetY = 0;
        this.animFrame = -1;
        this.dead = false;
        // setVisual stores id as spriteId but loads the file named by imageId, so spriteId need
        // not match the picture; layout alone picks the hit box and offsets.
        this.setVisual(id, imageId, layout);
        this.tickCounter = 0;
    }

    // ========== 方法 ==========

    // | 按类型初始化属性
    public void setJob(int type) {
        // If the context is blocked, setJob returns before setting state or any stats. The object
        // then keeps its field defaults, for example state 0 and maxHp 0.
        if (GameContext.isCode6Invalid()) {
            return;
        }
        // state is stored before the switch, so an unlisted type still records its number and
        // clears inContact and inRange while every stat is left alone.
        this.state = type;
        this.inContact = false;
        this.inRange = false;
        switch (type) {
            // Type 0 takes every stat straight from baseStats. With roleIndex 2, row {17, 13, 85,
            // 65, 10, 0, 5, 0} gives strength 17, speed 13, hp and maxHp 85, stamina and
            // maxStamina 65, physAttack 10, physDefense 0, magicAttack 5 and magicDefense 0.
            case 0: {
                // Every type reads baseStats with GameContext.roleIndex, so charIndex must be 0–3,
                // matching the four rows.
                this.strength = this.baseStats[GameContext.roleIndex][0];
                this.speed = this.baseStats[GameContext.roleIndex][1];
                this.hp = this.baseStats[GameContext.roleIndex][2];
                this.maxHp = this.baseStats[GameContext.roleIndex][2];
                this.stamina = this.baseStats[GameContext.roleIndex][3];
                this.maxStamina = this.baseStats[GameContext.roleIndex][3];
                this.physAttack = this.baseStats[GameContext.roleIndex][4];
                this.physDefense = this.baseStats[GameContext.roleIndex][5];
                this.magicAttack = this.baseStats[GameContext.roleIndex][6];
                this.magicDefense = this.baseStats[GameContext.roleIndex][7];
                this.level = 1;
                // expNeeded starts at expTable[0] = 40, while gold starts at 100. expTable
                // has 61 entries, so level - 1 must stay in 0..60 when this lookup is repeated.
                this.gold = 100;
                this.experience = 0;
                this.expNeeded = expTable[this.level - 1];
                this.gauge = 0;
                this.gaugeMax = 200;
                // Type 0 starts with 3 attribute points and 1 skill point; no other type assigns
                // these fields.
                this.attributePoints = 3;
                this.skillPoints = 1;
                this.turnReady = false;
                this.frozen = false;
                this.hitReacting = false;
                this.invincible = false;
                this.moveCooldown = 0;
                // Only type 0 sets visible; the other types leave it as it was, false on a new
                // object.
                this.active = true;
                this.visible = true;
                // The 16 by 8 hit box is also the size of the shadow ellipse draw paints under the
                // Loadout.
                this.hitWidth = 16;
                this.hitHeight = 8;
                this.idleWidth = 16;
                this.idleHeight = 40;
                // stepX and stepY copy GameContext.heroStepX and heroStepY at this moment. A later
                // change to those values does not reach an existing object unless setJob runs
                // again.
                this.stepX = GameContext.heroStepX;
                this.stepY = GameContext.heroStepY;
                this.facing = 2;
                break;
            }
            // Type 1 picks one of three stat sets by GameContext.battleDifficulty. Difficulty 1
            // ignores growthLevel, 2 uses the lighter growth also used by type 22, and any other
            // value uses the heavier growth also used by type 11.
            case 1: {
                // | 按难度调整属性
                if (GameContext.battleDifficulty == 1) {
                    this.gauge = 0;
                    this.gaugeMax = 200;
                    this.turnReady = false;
                    this.hitReacting = false;
                    this.strength = this.baseStats[GameContext.roleIndex][0];
                    // With baseStats row 0, difficulty 1 gives speed 15 - 3 = 12 and hp 75 - 30 =
                    // 45, with fixed physAttack 40 and magicAttack 30.
                    this.speed = this.baseStats[GameContext.roleIndex][1] - 3;
                    this.hp = this.baseStats[GameContext.roleIndex][2] - 30;
                    this.maxHp = this.baseStats[GameContext.roleIndex][2] - 30;
                    this.stamina = this.baseStats[GameContext.roleIndex][3];
                    this.maxStamina = this.baseStats[GameContext.roleIndex][3];
                    this.physAttack = 40;
                    this.physDefense = this.baseStats[GameContext.roleIndex][5];
                    this.magicAttack = 30;
                    this.magicDefense = this.baseStats[GameContext.roleIndex][7];
                } else if (GameContext.battleDifficulty == 2) {
                    this.gauge = 0;
                    this.gaugeMax = 200;
                    this.turnReady = false;
                    this.hitReacting = false;
                    // growthLevel / 3 and growthLevel / 2 are integer divisions, so speed and the
                    // defences rise only every third or second level. For example, growthLevel 5
                    // adds 1 to speed and 2 to each defence.
                    this.strength = this.baseStats[GameContext.roleIndex][0] + growthLevel * 3;
                    this.speed = this.baseStats[GameContext.roleIndex][1] + growthLevel / 3;
                    this.hp = this.baseStats[GameContext.roleIndex][2] + growthLevel * 10;
                    this.maxHp = this.baseStats[GameContext.roleIndex][2] + growthLevel * 10;
                    this.stamina = this.baseStats[GameContext.roleIndex][3] + growthLevel * 15;
                    this.maxStamina = this.baseStats[GameContext.roleIndex][3] + growthLevel * 15;
                    this.physAttack = 50 + growthLevel;
                    this.physDefense = this.baseStats[GameContext.roleIndex][5] + growthLevel / 2;
                    this.magicAttack = 30 + growthLevel;
                    this.magicDefense = this.baseStats[GameContext.roleIndex][7] + growthLevel / 2;
                } else {
                    this.gauge = 0;
                    this.gaugeMax = 200;
                    this.turnReady = false;
                    this.hitReacting = false;
                    // With baseStats row 0 and growthLevel 6, this branch gives strength 45, speed
                    // 21, hp 195, stamina 165, physAttack 62, physDefense 8, magicAttack 42 and
                    // magicDefense 8.
                    this.strength = this.baseStats[GameContext.roleIndex][0] + growthLevel * 5;
                    this.speed = this.baseStats[GameContext.roleIndex][1] + growthLevel;
                    this.hp = this.baseStats[GameContext.roleIndex][2] + growthLevel * 20;
                    this.maxHp = this.baseStats[GameContext.roleIndex][2] + growthLevel * 20;
                    this.stamina = this.baseStats[GameContext.roleIndex][3] + growthLevel * 15;
                    this.maxStamina = this.baseStats[GameContext.roleIndex][3] + growthLevel * 15;
                    this.physAttack = 50 + growthLevel * 2;
                    this.physDefense = this.baseStats[GameContext.roleIndex][5] + growthLevel;
                    this.magicAttack = 30 + growthLevel * 2;
                    this.magicDefense = this.baseStats[GameContext.roleIndex][7] + growthLevel;
                }
                // All three difficulty branches end here: a 20 by 8 hit box, fixed steps of 2
                // horizontally and 1 vertically, and facing 2. idleWidth, idleHeight and visible
                // are not set for type 1.
                this.active = true;
                this.hitWidth = 20;
                this.hitHeight = 8;
                this.stepX = 2;
                this.stepY = 1;
                this.facing = 2;
                break;
            }
            // Type 11 always uses the heavier growth formulas, whatever battleDifficulty is. These
            // are the same formulas type 1 uses when battleDifficulty is neither 1 nor 2.
            case 11: {
                this.gauge = 0;
                this.gaugeMax = 200;
                this.turnReady = false;
                this.hitReacting = false;
                this.strength = this.baseStats[GameContext.roleIndex][0] + growthLevel * 5;
                this.speed = this.baseStats[GameContext.roleIndex][1] + growthLevel;
                this.hp = this.baseStats[GameContext.roleIndex][2] + growthLevel * 20;
                this.maxHp = this.baseStats[GameContext.roleIndex][2] + growthLevel * 20;
                this.stamina = this.baseStats[GameContext.roleIndex][3] + growthLevel * 15;
                this.maxStamina = this.baseStats[GameContext.roleIndex][3] + growthLevel * 15;
                this.physAttack = 50 + growthLevel * 2;
                this.physDefense = this.baseStats[GameContext.roleIndex][5] + growthLevel;
                this.magicAttack = 30 + growthLevel * 2;
                this.magicDefense = this.baseStats[GameContext.roleIndex][7] + growthLevel;
                this.active = true;
                this.hitWidth = 20;
                this.hitHeight = 8;
                this.stepX = 2;
                this.stepY = 1;
                this.facing = 2;
                break;
            }
            // Types 20 and 21 set no combat stats and no steps. stepX and stepY stay 0 on a new
            // object, so stepWithin and stepDirection leave it in place, and draw skips its shadow
            // ellipse.
            case 20: {
                this.frameTimer = 0;
                this.active = true;
                this.hitWidth = 16;
                this.hitHeight = 8;
                this.idleWidth = 16;
                this.idleHeight = 40;
                this.facing = 2;
                break;
            }
            // Type 21 runs the same assignments as type 20; the two differ only in the state value
            // they leave behind.
            case 21: {
                this.frameTimer = 0;
                this.active = true;
                this.hitWidth = 16;
                this.hitHeight = 8;
                this.idleWidth = 16;
                this.idleHeight = 40;
                this.facing = 2;
                break;
            }
            // Type 22 always uses the lighter growth formulas that type 1 uses at battleDifficulty
            // 2.
            case 22: {
                this.gauge = 0;
                this.gaugeMax = 200;
                this.turnReady = false;
                this.hitReacting = false;
                this.strength = this.baseStats[GameContext.roleIndex][0] + growthLevel * 3;
                this.speed = this.baseStats[GameContext.roleIndex][1] + growthLevel / 3;
                this.hp = this.baseStats[GameContext.roleIndex][2] + growthLevel * 10;
                this.maxHp = this.baseStats[GameContext.roleIndex][2] + growthLevel * 10;
                this.stamina = this.baseStats[GameContext.roleIndex][3] + growthLevel * 15;
                this.maxStamina = this.baseStats[GameContext.roleIndex][3] + growthLevel * 15;
                this.physAttack = 50 + growthLevel;
                this.physDefense = this.baseStats[GameContext.roleIndex][5] + growthLevel / 2;
                this.magicAttack = 30 + growthLevel;
                this.magicDefense = this.baseStats[GameContext.roleIndex][7] + growthLevel / 2;
                this.active = true;
                this.hitWidth = 20;
                this.hitHeight = 8;
                this.stepX = 2;
                this.stepY = 1;
                this.facing = 2;
                break;
            }

            // Any other type keeps only the state, inContact and inRange set before the switch.
            default:
                break;
        }
    }

    // | 设置精灵图（3参数版本）— 根据布局加载图片资源和碰撞数据
    public void setVisual(int id, int imageId, int layout) {
        // Fields common to every layout are set first, so even a layout outside 0 to 5 yields an
        // active state-111 object with its image loaded.
        this.inContact = false;
        this.inRange = false;
        // State 111 marks a scene object. update and draw branch on it to use the loaded sprite
        // rather than avatar. hp is set to 1 only in the listed layouts.
        this.state = 111;
        this.active = true;
        this.spriteId = id;
        // The file name comes from imageId, so imageId 3 loads "/other/o3.png". The result goes
        // into sprite, which draw uses for every width, height and frame calculation.
        this.sprite = GameContext.cachedImage("/other/o" + imageId + ".png");
        // Layouts 0 to 2 are single images, while 3 to 5 set frameCount 2, so draw treats the
        // image as two frames side by side. A layout outside 0 to 5 leaves frameCount as it was, 0
        // on a new object, and draw divides by frameCount.
        switch (layout) {
            case 0: {
                this.hp = 1;
                // The 80 by 50 box with imageOffsetX -30 puts the image's left edge at posX - 40 +
                // 30 = posX - 10. Its top is at posY - 25 - 28 = posY - 53.
                this.hitWidth = 80;
                this.hitHeight = 50;
                this.imageOffsetX = -30;
                this.imageOffsetY = 28;
                this.frameCount = 1;
                this.shiftX = 0;
                this.shiftY = -15;
                break;
            }
            case 1: {
                this.hp = 1;
                this.hitWidth = 15;
                this.hitHeight = 6;
                this.imageOffsetX = 5;
                this.imageOffsetY = 40;
                this.frameCount = 1;
                this.shiftX = 0;
                this.shiftY = -5;
                break;
            }
            case 2: {
                this.hp = 1;
                this.hitWidth = 17;
                this.hitHeight = 12;
                this.imageOffsetX = 2;
                this.imageOffsetY = 20;
                this.frameCount = 1;
                this.shiftX = 3;
                this.shiftY = 10;
                break;
            }
            case 3: {
                this.hp = 1;
                this.hitWidth = 18;
                this.hitHeight = 10;
                this.imageOffsetX = -2;
                this.imageOffsetY = 3;
                // With frameCount 2, a 36-pixel-wide image gives an 18-pixel clip in draw, and the
                // visible half switches every 4 ticks.
                this.frameCount = 2;
                break;
            }
            case 4: {
                this.hp = 1;
                this.hitWidth = 32;
                this.hitHeight = 10;
                this.imageOffsetX = 8;
                this.imageOffsetY = 5;
                this.frameCount = 2;
                break;
            }
            case 5: {
                this.hp = 1;
                this.hitWidth = 60;
                this.hitHeight = 40;
                this.imageOffsetX = 3;
                this.imageOffsetY = 0;
                this.frameCount = 2;
                break;
            }

            default:
                break;
        }
    }

    // | 设置精灵图（1参数版本）— 根据编号加载图片资源和碰撞数据
    public void setImage(int id) {
        // setImage does the same common setup as setVisual, but a single number chooses both the
        // file and the case below.
        this.inContact = false;
        this.inRange = false;
        this.state = 111;
        this.active = true;
        this.spriteId = id;
        // spriteId is stored before the path is built from it, so id 4 loads "/other/o4.png" and
        // uses case 4.
        this.sprite = GameContext.cachedImage("/other/o" + this.spriteId + ".png");
        // The seven cases, ids 0 to 6, are all single-frame images. Any other id keeps frameCount
        // as it was, 0 on a new object, and draw divides by it.
        switch (this.spriteId) {
            case 0: {
                this.hp = 1;
                this.hitWidth = 16;
                this.hitHeight = 16;
                this.imageOffsetX = 8;
                this.imageOffsetY = 42;
                this.frameCount = 1;
                break;
            }
            // Case 1 does not assign imageOffsetX, so it keeps its earlier value, which is 0 right
            // after the scene-object constructor.
            case 1: {
                this.hp = 1;
                this.hitWidth = 72;
                this.hitHeight = 16;
                this.imageOffsetY = 39;
                this.frameCount = 1;
                break;
            }
            case 2: {
                this.hp = 1;
                this.hitWidth = 40;
                this.hitHeight = 48;
                this.imageOffsetX = 4;
                this.imageOffsetY = 0;
                this.frameCount = 1;
                break;
            }
            case 3: {
                this.hp = 1;
                this.hitWidth = 40;
                this.hitHeight = 48;
                this.imageOffsetX = -4;
                this.imageOffsetY = 0;
                this.frameCount = 1;
                break;
            }
            case 4: {
                this.hp = 1;
                this.hitWidth = 8;
                this.hitHeight = 8;
                this.imageOffsetX = 2;
                this.imageOffsetY = 39;
                this.frameCount = 1;
                break;
            }
            case 5: {
                this.hp = 1;
                this.hitWidth = 96;
                this.hitHeight = 30;
                this.imageOffsetX = 0;
                this.imageOffsetY = 40;
                this.frameCount = 1;
                break;
            }
            // imageOffsetX of -10 with a 19-pixel box puts the image's left edge at posX - 9 + 10
            // = posX + 1, just right of centre.
            case 6: {
                this.hp = 1;
                this.hitWidth = 19;
                this.hitHeight = 30;
                this.imageOffsetX = -10;
                this.imageOffsetY = 8;
                this.frameCount = 1;
                break;
            }

            default:
                break;
        }
    }

    // | 更新角色状态
    public void update() {
        // An inactive entity advances neither its Loadout nor its tickCounter, so its frame timing
        // pauses rather than resets.
        if (!this.active) {
            return;
        }
        // Scene objects skip the Loadout call, since the image constructors leave their avatar
        // null.
        if (this.state != 111) {
            // | 推进装备层动画帧
            this.avatar.nextFrame();
        }
        // tickCounter runs from 0 to 500 and then wraps, 501 steps in all. Because 501 is not a
        // multiple of 4, a two-frame sprite in draw shows frame 0 for ticks 496 to 499, frame 1
        // for tick 500 only, then frame 0 again from tick 0.
        ++this.tickCounter;
        if (this.tickCounter > 500) {
            // | 重置计时计数器
            this.tickCounter = 0;
        }
    }

    // | 设置朝向
    public void setFacing(byte mode) {
        // Any byte is stored. draw only separates 2, which is drawn as is, from every other value.
        this.facing = mode;
    }

    // | 直接设置角色位置
    public void setPosition(int x, int y) {
        // Setting target along with position keeps stepWithin's bound checks, which read target,
        // in line with where the entity is drawn.
        this.posX = x;
        this.targetX = this.posX;
        this.posY = y;
        this.targetY = this.posY;
    }

    // | 切换动画
    public void setAnimation(int index) {
        // The Loadout action and frame are reset only when the animation actually changes.
        // tickCounter is reset on every call, even when the index is the same.
        if (this.animIndex != index) {
            // | 记录新动画
            this.animIndex = index;
            // avatar must be non-null here. For a scene object, whose avatar is null, an index
            // different from animIndex throws NullPointerException.
            this.avatar.setAnimation(this.animIndex);
            // | 重置帧索引
            this.avatar.setFrame(0);
        }
        // | 重置绘制计时器
        this.tickCounter = 0;
    }

    // | 在边界内朝指定方向移动
    public void stepWithin(int direction, int minX, int minY, int maxX, int maxY) {
        // When GameContext.isCode6Mismatch() is true, nothing moves, neither target nor position.
        if (GameContext.isCode6Mismatch()) {
            return;
        }
        switch (direction) {
            // The bound is checked before the step is applied, so the target can overshoot the
            // limit by up to one step less one pixel. Vertical moves use stepY and horizontal
            // moves use stepX, here and in stepDirection. Both must use the same field so that pos
            // and target move by equal amounts.
            case 0: {
                // | 上边界
                if (this.targetY <= minY) {
                    // Bounds are inclusive: with targetY equal to minY the move is refused, and
                    // both target and position stay put.
                    break;
                }
                // | 目标Y坐标递减
                this.targetY = this.targetY - this.stepY;
                // | 方向移动
                this.stepDirection(direction);
                break;
            }
            case 1: {
                // | 下边界
                if (this.targetY >= maxY) {
                    break;
                }
                // | 目标Y坐标递增
                this.targetY = this.targetY + this.stepY;
                // | 方向移动
                this.stepDirection(direction);
                break;
            }
            case 2: {
                // | 左边界
                if (this.targetX <= minX) {
                    break;
                }
                // | 目标X坐标递减
                this.targetX = this.targetX - this.stepX;
                // | 方向移动
                this.stepDirection(direction);
                break;
            }
            case 3: {
                // | 右边界
                if (this.targetX >= maxX) {
                    break;
                }
                // | 目标X坐标递增
                this.targetX = this.targetX + this.stepX;
                // | 方向移动
                this.stepDirection(direction);
                break;
            }

            // Directions outside 0 to 3 are ignored.
            default:
                break;
        }
    }

    // | 按方向步进移动
    public void stepDirection(int direction) {
        // stepDirection moves only pos and checks no bounds. Called on its own, it lets pos drift
        // from target, while stepWithin's next bound check still reads target.
        if (GameContext.isCode6Mismatch()) {
            return;
        }
        // | 方向选择
        switch (direction) {
            // Direction 0 is up, so Y decreases; 1 is down, 2 is left and 3 is right, the same
            // numbering stepWithin uses.
            case 0: {
                // | 位置上更新
                this.posY -= this.stepY;
                break;
            }
            case 1: {
                // | 位置下更新
                this.posY += this.stepY;
                break;
            }
            case 2: {
                // | 位置左更新
                this.posX -= this.stepX;
                break;
            }
            case 3: {
                // | 位置右更新
                this.posX += this.stepX;
                break;
            }

            // Unknown directions leave position unchanged.
            default:
                break;
        }
    }

    // | 检查点是否在角色碰撞盒内
    public boolean containsPoint(int x, int y) {
        // The test compares against pos plus or minus half the box on each axis, edges included,
        // and fails outright for an inactive entity. With posX 100 and hitWidth 20, x from 90 to
        // 110 passes.
        if (this.active && x >= this.posX - (this.hitWidth >> 1) && y >= this.posY - (this.hitHeight >> 1)
                && x <= this.posX + (this.hitWidth >> 1) && y <= this.posY + (this.hitHeight >> 1)) {
            return true;
        }
        return false;
    }

    // | 渲染角色
    public void draw(Graphics g, int offsetX, int offsetY) {
        // Nothing is drawn for an inactive entity, not even the shadow.
        if (!this.active) {
            return;
        }
        // The caller's offsets are added to pos, and every coordinate below starts from screenX
        // and screenY.
        int screenX = offsetX + this.posX;
        int screenY = offsetY + this.posY;
        // Three paths follow. Fighters (state other than 111) get a black shadow ellipse, except
        // types 20 and 21, and then the Loadout paints at the centre. Scene objects with animFrame
        // -1 get a clip one frame wide and the whole strip drawn shifted left by frame width times
        // frame index, so only that frame shows, with no shadow. Scene objects with a fixed
        // animFrame get the shadow and the same clipping, with the frame given by animFrame plus a
        // one-pixel vertical bob.
        if (this.state != 111) {
            // In the cycling path, a 64-pixel-wide strip with frameCount 2 has 32-pixel frames. At
            // tickCounter 5, 5 / 4 % 2 = 1, so the strip is drawn 32 pixels left of the clip and
            // its second half shows. In the fixed-frame path the bob is tickCounter / 8 % 2, so
            // ticks 0 to 7 draw at the base row and ticks 8 to 15 one pixel lower. Each scene path
            // calls RenderUtil.resetClip once its clipped draw is done.
            if (this.state != 20 && this.state != 21) {
                // | 设置黑色
                g.setColor(0);
                // | 碰撞盒渲染阴影椭圆
                g.fillArc(screenX - (this.hitWidth >> 1), screenY - (this.hitHeight >> 1),
                        this.hitWidth, this.hitHeight, 0, 360);
            }
            // | 渲染装备层
            this.avatar.paint(g, screenX, screenY);
        } else if (this.animFrame == -1) {
            // | 设置黑色
            g.setColor(0);
            // | 限定剪裁区域为单帧大小
            g.setClip(screenX - (this.hitWidth >> 1) - this.imageOffsetX,
                    screenY - (this.hitHeight >> 1) - this.imageOffsetY,
                    this.sprite.getWidth() / this.frameCount, this.sprite.getHeight());
            // tickCounter / 4 % frameCount moves to the next frame every 4 updates. With
            // frameCount 2, ticks 0–3 show frame 0, ticks 4–7 show frame 1, and so on. facing 2
            // draws the image as it is. Any other value goes through RenderUtil.drawTransformed at
            // the same coordinates, with transform 2 fixed.
            if (this.facing == 2) {
                // | 按计时循环播放帧
                g.drawImage(this.sprite, screenX - (this.hitWidth >> 1) - this.sprite.getWidth() / this.frameCount
                        * (this.tickCounter / 4 % this.frameCount)
                        - this.imageOffsetX,
                        screenY - (this.hitHeight >> 1) - this.imageOffsetY,
                        0);
            } else {
                // | 变换绘制
                RenderUtil.drawTransformed(g, this.sprite, (byte) 2,
                        screenX - (this.hitWidth >> 1) - this.sprite.getWidth() / this.frameCount
                                * (this.tickCounter / 4 % this.frameCount)
                                - this.imageOffsetX,
                        screenY - (this.hitHeight >> 1) - this.imageOffsetY);
            }
            // | 恢复剪裁区域
            RenderUtil.resetClip(g);
        } else {
            // | 设置黑色
            g.setColor(0);
            // | 绘制阴影椭圆
            g.fillArc(screenX - (this.hitWidth >> 1), screenY - (this.hitHeight >> 1),
                    this.hitWidth, this.hitHeight, 0, 360);
            // | 限定剪裁区域（随计时上下浮动一像素）
            g.setClip(screenX - (this.hitWidth >> 1) - this.imageOffsetX,
                    screenY - (this.hitHeight >> 1) - this.imageOffsetY
                            + this.tickCounter / 8 % 2,
                    this.sprite.getWidth() / this.frameCount,
                    this.sprite.getHeight());
            // | 绘制固定帧
            g.drawImage(this.sprite, screenX - (this.hitWidth >> 1) - this.sprite.getWidth() / this.frameCount
                    * this.animFrame
                    - this.imageOffsetX,
                    screenY - (this.hitHeight >> 1) - this.imageOffsetY
                            + this.tickCounter / 8 % 2,
                    0);
            // | 恢复剪裁区域
            RenderUtil.resetClip(g);
        }
    }
}
