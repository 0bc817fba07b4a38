/*
 * Plays the ring menu and its six screens with key presses, and checks each step by reading the
 * game's private fields by name through helpers inherited from MapPlay. The tests run in name
 * order and share one running game. Test a starts from the title and walks onto map 1, and each
 * later test starts from the state the one before left: map sub-state 11, stats, inventory, quests
 * and the sound setting. Changing one test can therefore break those after it: d relies on the
 * maximum HP that b raised, and g starts where f talked to NPC 10.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;


import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The ring menu opened with the right soft key on a map, and its six screens, played from the
 * start with keys, then music and pause in a battle.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuTest extends MapPlay {

    @Test
    public void a_ringMenuSlidesInCyclesAndCloses() {
        GameDriver.toTitle();
        key(RIGHT, OK);
        toMap1();
        key(RSK);
        // Keys are sent only once sub-state 18 is reached and menuReady is set, so the cursor
        // checks run on a menu that has finished opening.
        waitFor(() -> sub() == 18 && (Boolean) field("menuReady"));
        key(RIGHT);
        assertEquals(1, num("menuCursor"));
        key(LEFT, LEFT);
        // The cursor wraps over six entries: Right takes it from 0 to 1, then Left goes from 1 to
        // 0 and from 0 to 5.
        assertEquals(5, num("menuCursor"));
        key(RSK);
        waitFor(() -> sub() == 11);
        assertTrue(num("slideStep") <= 0);
    }

    @Test
    public void b_attributesSpendPointsUntilNoneLeft() {
        openScreen(0, 12);
        // A copy is taken so that each field can be compared with its value before any point was
        // spent.
        int[] before = stats().clone();
        key(OK);
        assertEquals(before[14] + 2, stats()[14]);
        key(DOWN, OK);
        assertEquals(before[8] + 2, stats()[8]);
        key(DOWN, OK);
        // The third row adds 10 to stats()[1] but leaves stats()[0], so only the maximum moves;
        // after three spends the pool and stats()[9] are both 0.
        assertEquals(before[1] + 10, stats()[1]);
        assertEquals(before[0], stats()[0]);
        assertEquals(0, pnum("attributePoints"));
        assertEquals(0, stats()[9]);
        // No attribute points left: energy stays, the hint says so.
        key(DOWN, OK);
        assertEquals(before[3], stats()[3]);
        assertEquals(0, pnum("attributePoints"));
        // Joining every text box line finds the hint however the message is wrapped.
        assertTrue(String.join("", (String[]) field("textBoxLines")).contains("没有剩余属性点"));
        key(RSK);
        waitFor(() -> sub() == 18);
    }

    @Test
    public void c_equipmentUnequipAndEquipThroughItems() {
        openScreen(1, 13);
        int attack = stats()[4];
        key(OK, DOWN, OK); // popup, 卸下
        // Unequipping clears slot 0, returns weapon 1 as an inventory row with id 1 and count 1,
        // and takes its 10 attack off stats()[4].
        assertEquals(0, PlayerCharacter.equippedIds[0]);
        assertArrayEquals(new int[] { 1, 1 }, PlayerCharacter.inventoryWeapon[0]);
        assertEquals(attack - 10, stats()[4]);
        key(OK, OK); // popup, 装备 -> item list on the weapon tab
        waitFor(() -> sub() == 14);
        assertEquals(0, num("categoryIndex"));
        key(OK, OK); // popup, 使用: weapon 1 needs 10 strength, the hero has more
        assertEquals(1, PlayerCharacter.equippedIds[0]);
        // Equipping takes the weapon out of the bag, so the row's count drops from 1 to 0 and the
        // attack comes back.
        assertEquals(0, PlayerCharacter.inventoryWeapon[0][1]);
        assertEquals(attack, stats()[4]);
        key(RSK);
        waitFor(() -> sub() == 13);
        key(RSK);
        waitFor(() -> sub() == 18);
    }

    @Test
    public void d_itemsSwitchTabsAndUsePotion() {
        openScreen(2, 14);
        key(RIGHT);
        assertEquals(1, num("categoryIndex"));
        key(LEFT, LEFT);
        // Tabs wrap over five categories: Right goes from 0 to 1, then Left goes from 1 to 0 and
        // from 0 to 4.
        assertEquals(4, num("categoryIndex"));
        int potions = PlayerCharacter.inventoryItem[0][1];
        assertTrue(pnum("hp") < stats()[1]); // the HP point of test b raised only the maximum
        key(OK, OK);
        // One potion is taken from row 0, and it fills HP to the maximum in stats()[1], with
        // stats()[0] following.
        assertEquals(potions - 1, PlayerCharacter.inventoryItem[0][1]);
        assertEquals(stats()[1], pnum("hp"));
        assertEquals(stats()[1], stats()[0]);
        key(RSK);
        waitFor(() -> sub() == 18);
    }

    @Test
    public void e_skillsViewOnly() {
        openScreen(3, 15);
        key(DOWN);
        assertEquals(1, num("skillCursor"));
        key(RIGHT);
        assertEquals(9, num("skillCursor"));
        key(LSK);
        assertTrue((Boolean) field("skillInfoShown"));
        key(RSK);
        assertFalse((Boolean) field("skillInfoShown"));
        key(OK); // view-only from the ring menu: nothing is learned
        // Column 4 of skillGrid holds the skill level; row 9 stays 0 and the one skill point is
        // kept for the teacher in test g.
        assertEquals(0, ((int[][]) field("skillGrid"))[9][4]);
        assertEquals(1, pnum("skillPoints"));
        key(RSK);
        waitFor(() -> sub() == 18);
        key(RSK);
        waitFor(() -> sub() == 11);
    }

    @Test
    public void f_questListShowsAcceptedQuest() {
        openScreen(4, 16);
        assertEquals(0, ((int[]) field("listCounts"))[5]);
        key(RSK);
        waitFor(() -> sub() == 18);
        key(RSK);
        waitFor(() -> sub() == 11);
        // Accept quest 0 from NPC 10 (map 1).
        walk(LEFT, () -> pnum("posX") <= 130);
        walk(UP, () -> (Boolean) pfield("inContact") && num("talkTargetId") == 10);
        // Talking repeats until quest 0 reaches stage 1, the stage that accepting it sets.
        talkUntil(() -> ((int[]) field("questStages"))[0] == 1);
        openScreen(4, 16);
        assertEquals(1, ((int[]) field("listCounts"))[5]);
        assertEquals(0, ((int[]) field("questIndices"))[0]);
        key(DOWN); // clamped on the only row
        assertEquals(0, num("questCursor"));
        key(RSK);
        waitFor(() -> sub() == 18);
        key(RSK);
        waitFor(() -> sub() == 11);
    }

    @Test
    public void g_teacherTeachesSkill() {
        // map 1 -> west exit -> map 2, then to the teacher (NPC 14)
        walk(DOWN, () -> pnum("posY") >= 250);
        walk(LEFT, () -> pnum("posX") <= 12);
        walk(UP, () -> num("currentArea") == 2);
        closeTip();
        walk(DOWN, () -> pnum("posY") >= 256);
        walk(LEFT, () -> (Boolean) pfield("inContact") && num("talkTargetId") == 14);
        // Unlike the ring menu, the skill screen that the teacher opens learns on OK, spending the
        // point that test e kept.
        talkUntil(() -> sub() == 15);
        key(OK);
        assertEquals(1, ((int[][]) field("skillGrid"))[0][4]);
        assertEquals(0, pnum("skillPoints"));
        assertEquals(0, stats()[10]);
        key(OK); // no skill point left
        assertEquals(1, ((int[][]) field("skillGrid"))[0][4]);
        key(RSK);
        waitFor(() -> sub() == 11);
    }

    @Test
    public void h_systemMenuBackSoundSaveHelp() {
        openScreen(5, 17);
        key(OK); // 返回游戏
        waitFor(() -> sub() == 18);
        openScreen(5, 17);
        key(DOWN, OK); // sound on
        // The label is polled rather than read at once, while the flag and the player are checked
        // right after the press.
        assertTrue((Boolean) field("soundOn"));
        assertNotNull(field("mediaPlayer"));
        waitFor(() -> "声音开启".equals(((String[]) field("systemMenuLabels"))[1]));
        key(OK); // sound off
        assertFalse((Boolean) field("soundOn"));
        assertNull(field("mediaPlayer"));
        key(DOWN, OK);
        // The save screen is sub-state 20, where OK writes the save and sets saveDone.
        waitFor(() -> sub() == 20);
        key(OK);
        assertTrue((Boolean) field("saveDone"));
        key(RSK);
        waitFor(() -> sub() == 17);
        key(DOWN, DOWN, DOWN, OK);
        waitFor(() -> sub() == 21);
        key(LSK);
        assertEquals(1, num("helpPage"));
        key(LSK); // wraps
        assertEquals(0, num("helpPage"));
        key(UP); // clamped
        assertEquals(0, num("helpPage"));
        key(RSK);
        waitFor(() -> sub() == 17);
        key(DOWN, OK); // sound on again for the battle
        assertTrue((Boolean) field("soundOn"));
        waitFor(() -> "声音开启".equals(((String[]) field("systemMenuLabels"))[1]));
        key(RSK);
        waitFor(() -> sub() == 18);
        key(RSK);
        waitFor(() -> sub() == 11);
    }

    @Test
    public void i_battleTrackAndPauseInBattle() throws Exception {
        walk(UP, () -> pnum("posY") <= 200);
        walk(LEFT, () -> pnum("posX") <= 130);
        // Walking stops on leaving map scene 8 or at sub-state 10; up to five OK presses clear
        // sub-state 10 before the walk goes on into battle scene 11.
        walk(UP, () -> GameDriver.scene() != 8 || sub() == 10);
        for (int i = 0; i < 5 && sub() == 10; i++)
            key(OK);
        walk(UP, () -> GameDriver.scene() != 8);
        waitFor(() -> GameDriver.scene() == 11);
        assertTrack("/bg1.mid");
        // Hiding pauses into scene 99 with sound off; key 48, the 0 key, resumes the same battle
        // state with sound and bg1.mid back.
        hideAndShow();
        assertEquals(99, GameDriver.scene());
        assertFalse((Boolean) field("soundOn"));
        key(48);
        waitFor(() -> GameDriver.scene() == 11);
        assertEquals(11, sub());
        assertTrue((Boolean) field("soundOn"));
        assertTrack("/bg1.mid");
    }
}
