/* Static text tables read by the game screens; every entry is a placeholder naming what it is. */
public class DialogueScript {

    /** Dialog titles, indexed by talkTargetId - 8: 0-1 room NPCs, 2-25 map NPCs 10-33, 26 room exit. */
    public static final String[] speakerNames = new String[27];

    /** Dialog pages of the scene scripts: questDialogues[scene][page]. */
    public static final String[][] questDialogues = new String[30][10];

    /** Item pages of the scene scripts: dialogueByNpc[scene][page]. */
    public static final String[][] dialogueByNpc = new String[28][8];

    /** showHint(chapter) shows tutorialTips[chapter - 1]. */
    public static final String[] tutorialTips = {
        "提示1：初次进入地图1", "提示2：初次进入地图2", "提示3：地图2事件",
        "提示4：地图3关口", "提示5：地图10关口"
    };

    /** Title of item-page dialogs, indexed by chapterIndex (always 0). */
    public static final String[] stageNames = { "说明" };

    /** Quest list rows: [quest][0] title, [quest][1] description. */
    public static final String[][] questTexts = new String[10][2];

    /** The quest list reads its titles from column 0; same rows as questTexts. */
    public static final String[][] memberProfiles = questTexts;

    /** Text of the storage screen. */
    public static final String[] storageMessages = { "仓库说明" };

    static {
        // Map of each NPC trigger 10..33, in order.
        int[] npcMap = { 1, 1, 1, 2, 2, 3, 3, 3, 4, 4, 4, 4, 5, 5, 6, 6, 6, 8, 8, 8, 9, 9, 10, 10 };
        speakerNames[0] = "房间人物1";
        speakerNames[1] = "房间人物2";
        for (int i = 0; i < npcMap.length; i++) {
            speakerNames[i + 2] = "地图" + npcMap[i] + "人物" + (i + 10);
        }
        speakerNames[26] = "房间出口";
        for (int s = 0; s < questDialogues.length; s++) {
            for (int p = 0; p < questDialogues[s].length; p++) {
                questDialogues[s][p] = "（场景" + s + " 对话第" + (p + 1) + "页）";
            }
        }
        for (int s = 0; s < dialogueByNpc.length; s++) {
            for (int p = 0; p < dialogueByNpc[s].length; p++) {
                dialogueByNpc[s][p] = "（场景" + s + " 说明第" + (p + 1) + "页）";
            }
        }
        for (int q = 0; q < questTexts.length; q++) {
            questTexts[q][0] = "任务" + (q + 1);
            questTexts[q][1] = "任务" + (q + 1) + "的说明";
        }
    }
}
