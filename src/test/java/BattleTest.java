import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * One play-through from the title into the battle trigger of map 2, then
 * attack, potions, pause, a skill, victory with level-up, and defeat. Where a result would take
 * many turns, HP (or an owned skill) is forced by reflection after the battle has been started by
 * keys; the comments say where.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class BattleTest extends MapPlay {

    private static GameContext g;

    @Test
    public void a_walkingIntoTheTriggerStartsAScaledBattle() {
        g = GameDriver.toTitle();
        key(RIGHT, OK);
        toMap1();
        walk(LEFT, () -> i(hero(), "posX") <= 50);
        // The exit at cell (0, 12) spans y 187-197; the hero is 8 pixels high.
        walk(UP, () -> i(hero(), "posY") <= 196);
        walk(LEFT, () -> i(g, "currentArea") == 2);
        closeHint(2);
        toBattle();
        assertEquals(1, i(GameContext.class, "battleDifficulty"));
        // Difficulty 1 enemy: base HP of the role minus 30, speed minus 3.
        int[] base = ((int[][]) GameDriver.get(enemy(), "baseStats"))[i(GameContext.class, "roleIndex")];
        assertEquals(base[2] - 30, i(enemy(), "maxHp"));
        assertEquals(base[1] - 3, i(enemy(), "speed"));
        // The curtain plays, then the hero's gauge fills by speed and the hero gets the turn.
        assertFalse(b(g, "battleStarted"));
        GameDriver.waitFor(() -> b(hero(), "turnReady"), 20000);
        assertTrue(b(g, "battleStarted"));
        assertEquals(i(hero(), "gaugeMax"), i(hero(), "gauge"));
        assertTrue(i(enemy(), "gauge") < i(enemy(), "gaugeMax")); // the enemy's gauge waits
    }

    @Test
    public void b_key1AttacksForAttackPlusFifthOfStrengthMinusDefence() {
        int[] s = (int[]) GameDriver.get(GameContext.class, "baseStats");
        int before = i(enemy(), "hp");
        int expected = Math.max(0, s[4] + s[14] * 20 / 100 - i(enemy(), "physDefense"));
        GameDriver.press(49);
        assertEquals(-1, i(g, "heroAction"));
        GameDriver.waitFor(() -> i(g, "heroAction") == 0, 10000);
        assertEquals(before - expected, i(enemy(), "hp"));
        assertEquals(expected, i(g, "enemyHpChange"));
    }

    @Test
    public void c_potionsHealAndLowerTheirCounts() {
        heroTurn();
        hero("hp", 10); // forced damage so the heal shows
        int count = i(g, "hpPotionCount"), row = potions(1);
        GameDriver.press(50);
        GameDriver.waitFor(() -> i(g, "hpPotionCount") == count - 1, 10000);
        int heal = PlayerCharacter.equipStatTable[4][1][0];
        assertEquals(Math.min(10 + heal, ((int[]) GameDriver.get(GameContext.class, "baseStats"))[1]), i(hero(), "hp"));
        assertEquals(row - 1, potions(1));
        heroTurn();
        hero("stamina", 0);
        int energy = i(g, "staminaPotionCount"), row2 = potions(2);
        GameDriver.press(51);
        GameDriver.waitFor(() -> i(g, "staminaPotionCount") == energy - 1, 10000);
        assertTrue(i(hero(), "stamina") > 0);
        assertEquals(row2 - 1, potions(2));
        // Mistake: key 2 with no potion left does nothing.
        heroTurn();
        GameDriver.set(g, "hpPotionCount", 0);
        GameDriver.press(50);
        assertEquals(0, i(g, "heroAction"));
        assertFalse(b(hero(), "frozen"));
        GameDriver.set(g, "hpPotionCount", count - 1);
    }

    @Test
    public void d_rightSoftKeyPausesAndFiveResumes() {
        GameDriver.press(GameDriver.RSK);
        assertEquals(51, GameDriver.subState());
        int w = i(enemy(), "gauge"), hp = i(hero(), "hp");
        GameDriver.sleep(600);
        assertEquals(w, i(enemy(), "gauge"));
        GameDriver.press(49); // ignored while paused
        assertEquals(0, i(g, "heroAction"));
        assertEquals(hp, i(hero(), "hp"));
        GameDriver.press(53);
        assertEquals(11, GameDriver.subState());
    }

    @Test
    public void e_victoryPaysMoneyAndExperienceAndLevelsUp() {
        heroTurn();
        Object p = hero();
        int gold = i(p, "gold"), hp = i(p, "maxHp"), attr = i(p, "attributePoints"), skill = i(p, "skillPoints");
        // Forced: the enemy is left with 1 HP, and the experience sits on the threshold, so this
        // win must level up (strictly past it).
        GameDriver.set(enemy(), "hp", 1);
        GameDriver.set(p, "experience", i(p, "expNeeded"));
        int need = i(p, "expNeeded");
        GameDriver.press(49);
        GameDriver.waitFor(() -> b(g, "battleWon"), 10000);
        GameDriver.press(53);
        assertEquals(25, GameDriver.subState());
        int exp = i(g, "expGain"), money = i(g, "goldGain");
        assertTrue(exp >= 20 && exp < 40 && money >= 10 && money < 20);
        assertEquals(gold + money, i(p, "gold"));
        assertEquals(2, i(p, "level"));
        assertEquals(exp, i(p, "experience")); // need + exp - need
        assertEquals(PlayerCharacter.expTable[1], i(p, "expNeeded"));
        assertEquals(attr + 3, i(p, "attributePoints"));
        assertEquals(skill + 1, i(p, "skillPoints"));
        int grown = hp + PlayerCharacter.statGains[i(GameContext.class, "roleIndex")][0];
        assertEquals(grown, i(p, "maxHp"));
        assertEquals(grown, i(p, "hp"));
        assertTrue(b(g, "leveledUp") && need > 0);
        GameDriver.press(53);
        backOnMap2();
        int[] s = (int[]) GameDriver.get(GameContext.class, "baseStats");
        assertEquals(gold + money, s[15]);
        assertEquals(2, s[13]);
    }

    @Test
    public void f_skillCardCostsEnergyAndHits() {
        // Forced: skill row 0 at level 1 (MenuTest learns it); the battle is then started by keys.
        ((int[][]) GameDriver.get(g, "skillGrid"))[0][4] = 1;
        toBattle();
        assertEquals(1, i(g, "cardCount"));
        GameDriver.press(54); // 6: only one card, the cursor stays
        assertEquals(0, i(g, "selectedCard"));
        heroTurn();
        int st = i(hero(), "stamina"), hp = i(enemy(), "hp");
        int cost = ((int[][]) GameDriver.get(g, "actionTable"))[0][0];
        GameDriver.press(GameDriver.LSK);
        assertEquals(1, i(g, "heroAction"));
        GameDriver.waitFor(() -> i(g, "heroAction") == 0, 10000);
        assertEquals(st - cost, i(hero(), "stamina"));
        assertTrue(i(enemy(), "hp") < hp);
        // Mistake: not enough energy, nothing happens.
        heroTurn();
        hero("stamina", cost - 1);
        GameDriver.press(53);
        assertEquals(0, i(g, "heroAction"));
        assertFalse(b(hero(), "frozen"));
        assertEquals(cost - 1, i(hero(), "stamina"));
    }

    @Test
    public void g_defeatReturnsToTheMapWithNothingLost() {
        // Forced: the hero is left with 1 HP; after its attack the enemy strikes.
        hero("hp", 1);
        GameDriver.set(enemy(), "hp", 999);
        int gold = i(hero(), "gold"), exp = i(hero(), "experience");
        for (int n = 0; n < 20 && !b(g, "battleLost"); n++) {
            GameDriver.waitFor(() -> b(g, "battleLost") || b(hero(), "turnReady") && !b(hero(), "frozen"), 30000);
            GameDriver.press(49);
        }
        assertFalse(b(g, "battleWon"));
        GameDriver.press(53);
        backOnMap2();
        assertEquals(gold, i(hero(), "gold"));
        assertEquals(exp, i(hero(), "experience"));
        assertEquals(0, i(hero(), "hp"));
    }

    @Test
    public void h_levelUpAndRewardTiers() throws Exception {
        // applyEvent(4) is the level-up the reward calls; settleReward's tiers by difficulty.
        Object p = hero();
        GameDriver.set(p, "experience", 70);
        int lvl = i(p, "level"), need = i(p, "expNeeded");
        call("applyEvent", 4);
        assertEquals(lvl + 1, i(p, "level"));
        assertEquals(70 - need, i(p, "experience"));
        assertEquals(PlayerCharacter.expTable[lvl], i(p, "expNeeded"));
        GameDriver.set(GameContext.class, "battleDifficulty", 3);
        int gold = i(p, "gold");
        call("settleReward");
        int exp = i(g, "expGain"), money = i(g, "goldGain");
        assertTrue(exp >= (lvl + 1) * 50 && exp < (lvl + 1) * 50 + 500);
        assertTrue(money >= 100 && money < 130);
        assertEquals(gold + money, i(p, "gold"));
    }

    @Test
    public void i_buttonDigitsAreCellsOfATwelveCellStrip() {
        // The strip behind the button digits: ten digits, then the '/+*' and '%-#' cells, 8 px each.
        Image strip = Image.createImage(96, 10);
        Graphics s = strip.getGraphics();
        for (int c = 0; c < 12; c++) {
            s.setColor(0x101010 * (c + 2));
            s.fillRect(c * 8, 0, 8, 10);
        }
        Image out = Image.createImage(16, 10);
        RenderUtil.drawDigits(out.getGraphics(), "3-", strip, 0, 0);
        assertEquals(rgb(strip, 3 * 8 + 4), rgb(out, 4));
        assertEquals(rgb(strip, 11 * 8 + 4), rgb(out, 8 + 4));
    }

    private static int rgb(Image image, int x) {
        int[] pixel = new int[1];
        image.getRGB(pixel, 0, 1, x, 5, 1, 1);
        return pixel[0];
    }

    private static void call(String name, Object... args) throws Exception {
        for (Method m : GameContext.class.getDeclaredMethods())
            if (m.getName().equals(name) && m.getParameterCount() == args.length) {
                m.setAccessible(true);
                m.invoke(g, args);
                return;
            }
    }

    private static void toBattle() {
        walk(LEFT, () -> i(hero(), "posX") <= 125);
        walk(UP, () -> GameDriver.scene() != 8 || GameDriver.subState() == 10);
        if (GameDriver.scene() == 8) {
            GameDriver.press(53); // tip 3 from the trigger-9 actor, the first time only
            walk(UP, () -> GameDriver.scene() != 8);
        }
        GameDriver.waitFor(() -> GameDriver.scene() == 11, 30000);
    }

    private static void backOnMap2() {
        GameDriver.waitFor(() -> GameDriver.scene() == 8 && GameDriver.subState() == 11, 30000);
        assertEquals(2, i(g, "currentArea"));
        assertEquals(8 * 16, i(hero(), "posX") / 16 * 16);
        assertEquals(9 * 16, i(hero(), "posY"));
    }

    private static void heroTurn() {
        GameDriver.waitFor(() -> b(hero(), "turnReady") && !b(hero(), "frozen") && i(g, "heroAction") == 0, 30000);
    }

    private static int potions(int kind) {
        int n = 0;
        for (int[] r : PlayerCharacter.inventoryItem)
            if (r[0] == kind)
                n += r[1];
        return n;
    }

    private static void closeHint(int area) {
        GameDriver.waitFor(() -> GameDriver.scene() == 8 && GameDriver.subState() == 10 && !b(g, "paused"), 30000);
        assertEquals(area, i(g, "currentArea"));
        GameDriver.press(53);
        assertEquals(11, GameDriver.subState());
    }

    private static Object hero() {
        return GameDriver.get(g, "player");
    }

    private static void hero(String field, int v) {
        GameDriver.set(hero(), field, v);
    }

    private static Object enemy() {
        return GameDriver.get(g, "enemy");
    }

    private static int i(Object o, String f) {
        return ((Number) GameDriver.get(o, f)).intValue();
    }

    private static boolean b(Object o, String f) {
        return (Boolean) GameDriver.get(o, f);
    }
}
