/*
 * Plays the title, shop, inn, pause and save flows with keys, then calls private GameContext
 * methods by reflection to check pricing, item stacking and the save round trip. Tests run in name
 * order on one running game: a starts it fresh and walks onto map 1, and each later test relies on
 * gold, inventory, area and sound left by the one before. The snapshot helper copies what a save
 * holds, so e and f compare game state before and after with deepEquals.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Music from the start prompt and the title, Continue without a save, shop buy and sell,
 * the inn, pause and resume with music, save -> return to title -> Continue, then the rules they rest on: prices, and the save/load round trip.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ShopSaveTest extends MapPlay {

    @Test
    public void a_musicPromptTitleToggleAndContinueWithoutSave() {
        GameDriver.start();
        key(LSK); // 开启音乐吗？ -> 是
        // The title is ready once splashTick / 5 passes 7; with sound on, the sound slot's code is
        // 4, and it becomes 5 when turned off.
        waitFor(() -> GameDriver.scene() == 2 && num("splashTick") / 5 > 7);
        assertTrue((Boolean) field("soundOn"));
        assertNotNull(field("mediaPlayer"));
        assertEquals(4, ((int[]) field("titleMenuCodes"))[4]);
        key(RIGHT, LEFT); // cursor on, slot 1
        assertEquals(8, num("titleMenuCode")); // no save: Continue is code 8
        key(OK);
        // Choosing Continue without a save leaves the game on title scene 2.
        GameDriver.sleep(500);
        assertEquals(2, GameDriver.scene());
        key(LEFT, LEFT, LEFT); // slot 4: sound
        key(OK);
        assertFalse((Boolean) field("soundOn"));
        assertNull(field("mediaPlayer"));
        assertEquals(5, ((int[]) field("titleMenuCodes"))[4]);
        key(OK);
        assertTrue((Boolean) field("soundOn"));
        assertNotNull(field("mediaPlayer"));
        // Starting the music can hold the game loop for a moment, so keys are pressed until seen.
        for (int i = 0; i < 12 && num("titleCursor") != 0; i++)
            key(LEFT); // slot 0: new game
        key(OK);
        toMap1();
    }

    @Test
    public void b_shopBuyAndSell() {
        walk(LEFT, () -> pnum("posX") <= 130);
        walk(UP, () -> (Boolean) pfield("inContact") && num("talkTargetId") == 10);
        // Quest 0 (the field worker's job) is set done so that NPC 10 opens its shop.
        ((int[]) field("questStages"))[0] = 10;
        talkUntil(() -> sub() == 19);
        key(OK);
        waitFor(() -> sub() == 22);
        int[][] weapons = PlayerCharacter.equipStatTable[0];
        key(OK, OK); // weapon 1
        // Column 8 of the weapon's stat row is its price, so the hero starts this test with 100
        // gold.
        assertEquals(100 - weapons[1][8], pnum("gold"));
        assertArrayEquals(new int[] { 1, 1 }, PlayerCharacter.inventoryWeapon[0]);
        key(DOWN, DOWN, OK); // weapon 3 costs more than is left
        assertEquals("金钱不足", ((String[]) field("buyMessages"))[0]);
        key(OK);
        assertEquals(100 - weapons[1][8], pnum("gold"));
        // The refused buy leaves gold and weapon row 1 untouched.
        assertEquals(0, PlayerCharacter.inventoryWeapon[1][1]);
        key(RSK);
        waitFor(() -> sub() == 19);
        key(DOWN, OK);
        waitFor(() -> sub() == 23);
        key(OK, OK); // sell weapon 1
        // Selling weapon 1 brings gold back to exactly 100, so it sells for the price it was
        // bought at.
        assertEquals(100, pnum("gold"));
        assertEquals(0, PlayerCharacter.inventoryWeapon[0][1]);
        key(RSK);
        waitFor(() -> sub() == 19);
        key(RSK);
        waitFor(() -> sub() == 11);
    }

    @Test
    public void c_innRestsForFifty() {
        openScreen(0, 12);
        key(DOWN, DOWN, OK); // +10 max HP, current HP stays
        key(RSK);
        waitFor(() -> sub() == 18);
        key(RSK);
        waitFor(() -> sub() == 11);
        walk(DOWN, () -> pnum("posY") >= 196);
        walk(RIGHT, () -> num("currentArea") == 3);
        waitFor(() -> GameDriver.scene() == 8 && sub() == 11);
        walk(RIGHT, () -> pnum("posX") >= 150);
        walk(UP, () -> (Boolean) pfield("inContact") && num("talkTargetId") == 15);
        talkUntil(() -> sub() == 26);
        // HP is below baseStats[1] because the maximum was raised by 10 at the start of this test.
        assertTrue(pnum("hp") < GameContext.baseStats[1]);
        key(OK); // 休息
        // One rest costs 50, taking 100 to 50, refills HP and stamina to their base values and
        // returns to the map.
        assertEquals(50, pnum("gold"));
        assertEquals(GameContext.baseStats[1], pnum("hp"));
        assertEquals(GameContext.baseStats[3], pnum("stamina"));
        assertEquals(11, sub());
        talkUntil(() -> sub() == 26);
        key(OK);
        assertEquals(0, pnum("gold"));
        talkUntil(() -> sub() == 26);
        assertEquals("金钱不足", ((String[]) field("restLabels"))[0]);
        // With 0 gold the rest menu stays open on sub-state 26.
        key(OK); // nothing happens with less than 50
        assertEquals(26, sub());
        assertEquals(0, pnum("gold"));
        key(DOWN, OK); // 离开
        waitFor(() -> sub() == 11);
    }

    @Test
    public void d_pauseAndResumeWithMusic() throws Exception {
        assertTrue((Boolean) field("soundOn"));
        // Pausing drops the media player; resuming with key 48 brings back the map track bg.mid
        // rather than the battle track.
        hideAndShow();
        assertEquals(99, GameDriver.scene());
        assertFalse((Boolean) field("soundOn"));
        assertNull(field("mediaPlayer"));
        key(48);
        waitFor(() -> GameDriver.scene() == 8);
        assertEquals(11, sub());
        assertTrue((Boolean) field("soundOn"));
        assertTrack("/bg.mid");
    }

    @Test
    public void e_saveQuitAndContinue() {
        openScreen(5, 17);
        key(DOWN, DOWN, OK);
        waitFor(() -> sub() == 20);
        key(OK);
        assertTrue((Boolean) field("saveDone"));
        // The snapshot is taken right after saving, so the later changes show what loading undoes.
        Object saved = snapshot();
        key(RSK);
        waitFor(() -> sub() == 17);
        key(RSK);
        openScreen(0, 12);
        key(OK); // strength +2 after the save
        key(RSK);
        openScreen(2, 14);
        key(LEFT, OK, OK); // a potion after the save
        key(RSK);
        openScreen(5, 17);
        key(UP, OK); // 退出游戏
        waitFor(() -> GameDriver.scene() == 2 && num("splashTick") / 5 > 7);
        // Strength and a potion were changed after the save, so the live state no longer matches
        // it.
        assertFalse(java.util.Objects.deepEquals(saved, snapshot()));
        key(RIGHT, LEFT);
        // With a save present, Continue is code 1 instead of 8.
        assertEquals(1, num("titleMenuCode"));
        key(OK);
        waitFor(() -> GameDriver.scene() == 8);
        assertEquals(3, num("currentArea"));
        // Continue restores area 3 and every value in the snapshot, including strength read
        // straight from baseStats[14].
        assertTrue(java.util.Objects.deepEquals(saved, snapshot()));
        assertEquals(GameContext.baseStats[14], pnum("strength"));
        assertEquals(GameContext.baseStats[9], pnum("attributePoints"));
    }

    @Test
    public void f_saveLoadRoundTripAndUnpack() throws Exception {
        GameContext g = iApp.gameCore;
        int[][] layout = (int[][]) field("skillGrid");
        int[] quests = (int[]) field("questStages");
        byte[] plot = (byte[]) field("hintFlags");
        for (int i = 0; i < layout.length; i++)
            layout[i][4] = i % 4;
        for (int i = 0; i < quests.length; i++)
            quests[i] = i;
        plot[5] = 7;
        PlayerCharacter.equippedIds = new int[] { 2, 1, 3, 1 };
        PlayerCharacter.inventoryHand[0] = new int[] { 4, 2 };
        GameDriver.set(g, "currentArea", 6);
        call("packState");
        Object saved = snapshot();
        call("saveGame");
        for (int i = 0; i < layout.length; i++)
            layout[i][4] = 0;
        java.util.Arrays.fill(quests, 0);
        plot[5] = 0;
        PlayerCharacter.equippedIds = new int[] { 1, 1, 1, 1 };
        PlayerCharacter.inventoryHand[0] = new int[] { 0, 0 };
        java.util.Arrays.fill(GameContext.baseStats, 0);
        GameDriver.set(g, "currentArea", 1);
        // The wiped state, including a zeroed baseStats, must come back whole from what saveGame
        // stored.
        call("loadGame");
        assertTrue(java.util.Objects.deepEquals(saved, snapshot()));
        // hintFlags is not part of the snapshot, so it is checked on its own.
        assertEquals(7, plot[5]);
        // unpackState takes the equipment bonuses back off what packState added.
        int[] packed = GameContext.baseStats.clone();
        int attack = pnum("physAttack");
        GameDriver.set(g.player, "physAttack", 0);
        call("unpackState");
        assertEquals(attack, pnum("physAttack"));
        call("packState");
        // Packing again after unpacking yields the same baseStats, so the two are inverses here.
        assertArrayEquals(packed, GameContext.baseStats);
        // Full bars keep the equipment's HP (weapon 2: +10) through a pack and unpack.
        GameDriver.set(g.player, "hp", GameContext.baseStats[1]);
        GameDriver.set(g.player, "stamina", GameContext.baseStats[3]);
        call("packState");
        call("unpackState");
        assertEquals(GameContext.baseStats[1], pnum("hp"));
        assertEquals(GameContext.baseStats[3], pnum("stamina"));
    }

    @Test
    public void g_pricesForBuyingAndSelling() throws Exception {
        GameContext g = iApp.gameCore;
        GameDriver.set(g.player, "gold", 0);
        GameDriver.set(g, "categoryIndex", 2);
        GameDriver.set(g, "listCursor", 1);
        int[][] body = { { 1, 1 }, { 3, 2 }, { 0, 0 }, { 0, 0 } };
        Method sell = GameContext.class.getDeclaredMethod("sellItem", int.class, int.class, int[][].class);
        sell.setAccessible(true);
        // Row 1 holds id 3 with count 2; selling pays equipStatTable[2][3][8] and leaves one.
        body = (int[][]) sell.invoke(g, 2, 1, body);
        assertEquals(PlayerCharacter.equipStatTable[2][3][8], pnum("gold"));
        assertArrayEquals(new int[] { 3, 1 }, body[1]);
        Method mark = GameContext.class.getDeclaredMethod("addItem", int[][].class, int.class, int.class);
        mark.setAccessible(true);
        GameDriver.set(g, "itemFound", false);
        body = (int[][]) mark.invoke(g, body, 2, 5); // a new id goes into a free row
        assertEquals(3, ((int[]) field("listCounts"))[2]);
        // Stored ids are the passed id plus one: 5 becomes 6 in free row 2, and listCounts[2]
        // grows to 3.
        assertArrayEquals(new int[] { 6, 1 }, body[2]);
        body = (int[][]) mark.invoke(g, body, 2, 0); // an owned id counts up
        // Id 0 matches stored id 1 in row 0, so its count goes from 1 to 2 and the list length
        // stays.
        assertArrayEquals(new int[] { 1, 2 }, body[0]);
        assertEquals(3, ((int[]) field("listCounts"))[2]);
        body = (int[][]) mark.invoke(g, body, 2, 6); // a new id after an owned one is still added
        assertArrayEquals(new int[] { 7, 1 }, body[3]);
        assertEquals(4, ((int[]) field("listCounts"))[2]);
    }

    /**
     * Runs a private no-argument method of the live GameContext.
     */
    private static void call(String name) throws Exception {
        Method m = GameContext.class.getDeclaredMethod(name);
        m.setAccessible(true);
        m.invoke(iApp.gameCore);
    }

    /** What a save holds: area, packed stats, equipment, the five tables, skill levels, quests. */
    private static Object snapshot() {
        // Skill levels sit in column 4 of each skillGrid row and are gathered into one flat array.
        int[][] layout = (int[][]) field("skillGrid");
        int[] skills = new int[layout.length];
        for (int i = 0; i < skills.length; i++)
            skills[i] = layout[i][4];
        // Each array is copied, so later changes to the game's tables cannot alter the snapshot.
        return new Object[] { num("currentArea"), GameContext.baseStats.clone(), PlayerCharacter.equippedIds.clone(),
                copy(PlayerCharacter.inventoryWeapon), copy(PlayerCharacter.inventoryHead), copy(PlayerCharacter.inventoryBody),
                copy(PlayerCharacter.inventoryHand), copy(PlayerCharacter.inventoryItem), skills,
                ((int[]) field("questStages")).clone() };
    }

    private static int[][] copy(int[][] a) {
        // Rows are cloned one by one, because cloning only the outer array would share the rows.
        int[][] c = new int[a.length][];
        for (int i = 0; i < a.length; i++)
            c[i] = a[i].clone();
        return c;
    }
}
