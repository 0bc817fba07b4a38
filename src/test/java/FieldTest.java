import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * New game, intro room, walking, NPCs, quests, area changes, tips, guards and the ending, played
 * from the title with keys in one play-through. Only state that comes from battles (hero level, quest item drops) is set by
 * reflection, after the NPC or guard has been reached by walking.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class FieldTest {

    private static final int FIVE = 53;
    private static GameContext game;

    private static int g(String name) {
        return GameDriver.intValue(name);
    }

    private static int[] arr(String name) {
        return (int[]) GameDriver.get(game, name);
    }

    private static int flag(int i) {
        return java.lang.reflect.Array.getInt(GameDriver.get(game, "hintFlags"), i);
    }

    private static Object hero() {
        return GameDriver.get(game, "player");
    }

    private static int x() {
        return (Integer) GameDriver.get(hero(), "posX");
    }

    private static int y() {
        return (Integer) GameDriver.get(hero(), "posY");
    }

    /** One frame of walking; false when the step was refused (or the scene changed). */
    private static boolean step(int key) {
        Object h = hero();
        int x0 = x(), y0 = y();
        game.keyPressed(key);
        try {
            long end = System.currentTimeMillis() + 400;
            while (System.currentTimeMillis() < end) {
                Object now = hero();
                if (now != h || now == null || x() != x0 || y() != y0)
                    return true;
                GameDriver.sleep(5);
            }
            return false;
        } finally {
            game.keyReleased(key);
            GameDriver.sleep(60);
        }
    }

    private static boolean walking() {
        return hero() != null && (GameDriver.scene() == 6 || GameDriver.scene() == 8 && GameDriver.subState() == 11);
    }

    /** Walks along one axis towards c until within a step, refused twice, or no longer walking. */
    private static void walkAxis(boolean vertical, int c) {
        int refused = 0;
        for (int i = 0; i < 200 && refused < 2 && walking(); i++) {
            int d = c - (vertical ? y() : x());
            if (Math.abs(d) < (vertical ? 4 : 5))
                return;
            refused = step(vertical ? (d < 0 ? GameDriver.UP : GameDriver.DOWN)
                    : (d < 0 ? GameDriver.LEFT : GameDriver.RIGHT)) ? 0 : refused + 1;
        }
    }

    private static void walkTo(int tx, int ty) {
        walkAxis(false, tx);
        walkAxis(true, ty);
    }

    /** Walks into an exit and waits for the next area to be shown with the hero at its entry. */
    private static void exitTo(int tx, int ty, boolean yFirst, int area) {
        if (yFirst) {
            walkAxis(true, ty);
            walkAxis(false, tx);
        } else
            walkTo(tx, ty);
        GameDriver.waitFor(() -> GameDriver.scene() == 8 && g("currentArea") == area && hero() != null, 8000);
    }

    private static void closeDialog() {
        GameDriver.sleep(100);
        for (int i = 0; i < 5 && GameDriver.subState() == 10; i++)
            GameDriver.press(FIVE);
        assertEquals(11, GameDriver.subState());
    }

    /**
     * Walks up at column x beside a guard to the top row, then across towards tx and back down:
     * the wall beside the guards refuses the step, and the area does not change.
     */
    private static void walkAround(int x, int tx) {
        int area = g("currentArea");
        walkAxis(true, 120);
        walkTo(x, 40);
        assertTrue(y() < 60);
        walkAxis(false, tx);
        assertEquals(area, g("currentArea"));
        assertTrue((Boolean) GameDriver.get(game, "blocked"));
        walkTo(x, 120);
    }

    private static void setLevel(int level) {
        arr("baseStats")[13] = level;
        GameDriver.set(hero(), "level", level);
    }

    @Test
    public void a_newGameStoryAndIntroRoom() {
        game = GameDriver.toTitle();
        GameDriver.press(GameDriver.RIGHT, FIVE);
        GameDriver.waitFor(() -> GameDriver.scene() == 6, 5000);
        // The story scrolls until RSK skips it.
        assertEquals(-1, g("currentArea"));
        int t = g("scriptTimer");
        GameDriver.sleep(300);
        assertTrue(g("scriptTimer") > t);
        GameDriver.press(GameDriver.RSK);
        assertEquals(0, g("currentArea"));
        assertEquals(120, x());
        assertEquals(300, y());

        walkAxis(true, 175);
        walkAxis(false, 144);
        GameDriver.press(FIVE);
        assertEquals(9, g("talkTargetId"));
        GameDriver.press(FIVE);
        // Leaving before the second talk: the reminder opens and the hero stays in the room.
        walkAxis(true, 120);
        assertEquals(34, g("talkTargetId"));
        assertTrue((Boolean) GameDriver.get(game, "dialogVisible"));
        GameDriver.press(FIVE);
        assertEquals(6, GameDriver.scene());
        walkAxis(true, 175);
        walkAxis(false, 96);
        GameDriver.press(FIVE);
        assertEquals(8, g("talkTargetId"));
        GameDriver.press(FIVE);
        walkAxis(true, 100);
        GameDriver.waitFor(() -> GameDriver.scene() == 8 && g("currentArea") == 1, 8000);
        // First visit of map 1: tip 1.
        GameDriver.waitFor(() -> GameDriver.subState() == 10, 3000);
        assertEquals("提示", GameDriver.get(game, "textBoxTitle"));
        assertEquals(1, flag(1));
        closeDialog();
    }

    @Test
    public void b_walkEdgesActorsWallsAndCamera() {
        assertEquals(515, x());
        // Bottom edge: the hero stops at y 312 and the next step is refused.
        walkAxis(true, 330);
        assertEquals(312, y());
        assertFalse(step(GameDriver.DOWN));
        // A wall tile (negative byte) to the right is refused.
        byte[][] tiles = (byte[][]) GameDriver.get(game, "tileGrid");
        int tx = (x() + 8 + 5) / 16, ty = y() / 16;
        byte keep = tiles[tx][ty];
        tiles[tx][ty] = -1;
        assertFalse(step(GameDriver.RIGHT));
        assertTrue((Boolean) GameDriver.get(game, "blocked"));
        tiles[tx][ty] = keep;
        // The camera follows to the left.
        int cam = g("cameraX");
        walkAxis(false, 480);
        assertTrue(g("cameraX") > cam);
        assertEquals(120, x() + g("cameraX"));
        walkAxis(false, 515);
        // The healer (NPC 12) blocks the way up, and touching it marks the talk.
        walkAxis(true, 200);
        assertEquals(256, y());
        assertEquals(12, g("talkTargetId"));
    }

    @Test
    public void c_freeHealer() {
        Object h = hero();
        GameDriver.set(h, "hp", 10);
        GameDriver.press(FIVE);
        assertEquals(10, GameDriver.subState());
        assertEquals(arr("baseStats")[1], GameDriver.get(h, "hp"));
        closeDialog();
        // From level 6 on there is only a dialog.
        setLevel(6);
        GameDriver.set(h, "hp", 10);
        GameDriver.press(FIVE);
        assertEquals(10, GameDriver.subState());
        assertEquals(10, GameDriver.get(h, "hp"));
        closeDialog();
        setLevel(1);
    }

    @Test
    public void d_questAcceptNotYetReward() {
        walkAxis(true, 270);
        walkTo(195, 120);
        assertEquals(10, g("talkTargetId"));
        int pages = 0;
        for (int i = 0; i < 12 && arr("questStages")[0] == 0; i++) {
            GameDriver.press(FIVE);
            if (GameDriver.subState() == 10)
                pages++;
        }
        assertEquals(1, arr("questStages")[0]);
        assertTrue(pages > 2);
        int money = (Integer) GameDriver.get(hero(), "gold");
        // Back without the item: the not-yet dialog, no reward.
        GameDriver.press(FIVE);
        assertEquals(0, g("scriptId"));
        closeDialog();
        assertEquals(1, arr("questStages")[0]);
        // The item drops in battle: set it, then talk again.
        arr("questStages")[0] = 2;
        GameDriver.press(FIVE);
        assertEquals(10, arr("questStages")[0]);
        assertEquals(money + 100, GameDriver.get(hero(), "gold"));
        closeDialog();
    }

    @Test
    public void e_areasTipsAndGuards() {
        // Map 1 -> map 2: tip 2, then the event tip 3 (once).
        walkAxis(true, 192);
        exitTo(8, 192, false, 2);
        GameDriver.waitFor(() -> GameDriver.subState() == 10, 3000);
        assertEquals(1, flag(2));
        closeDialog();
        walkTo(140, 100);
        assertEquals(10, GameDriver.subState());
        assertEquals(3, g("scriptId"));
        assertEquals(1, flag(3));
        closeDialog();
        // Back to map 1, on to map 3.
        walkAxis(true, 192);
        exitTo(376, 192, false, 1);
        assertEquals(50, x());
        exitTo(616, 192, false, 3);
        // Guard of map 3: level 1 is refused with tip 4.
        walkTo(280, 40);
        assertEquals(88, y());
        assertEquals(10, GameDriver.subState());
        assertEquals(4, g("scriptId"));
        closeDialog();
        assertFalse(step(GameDriver.UP));
        assertEquals(88, y());
        closeDialog();
        // Walking round either guard to the door is refused as well.
        walkAround(224, 280);
        walkAround(360, 280);
        // Above level 5 (from battles) the guard steps aside.
        setLevel(6);
        exitTo(280, 40, false, 4);
        exitTo(8, 176, true, 5);
        exitTo(136, 48, false, 7);
        exitTo(8, 192, false, 9);
        exitTo(136, 48, false, 10);
        assertEquals(272, y());
        // Guard of map 10 at level 6: refused with tip 5.
        walkAxis(true, 40);
        assertEquals(88, y());
        assertEquals(5, g("scriptId"));
        closeDialog();
        walkAround(100, 168);
        walkAround(250, 168);
    }

    @Test
    public void f_finalQuestEndingAndTitle() {
        walkTo(300, 230);
        assertEquals(33, g("talkTargetId"));
        for (int i = 0; i < 12 && arr("questStages")[7] == 0; i++)
            GameDriver.press(FIVE);
        assertEquals(1, arr("questStages")[7]);
        closeDialog();
        // The area 10 battle drop is set here.
        arr("questStages")[7] = 2;
        GameDriver.press(FIVE);
        assertEquals(10, arr("questStages")[7]);
        closeDialog();
        step(GameDriver.UP);
        GameDriver.waitFor(() -> GameDriver.subState() == 27, 3000);
        GameDriver.waitFor(() -> GameDriver.scene() == 2, 10000);
        assertFalse((Boolean) GameDriver.get(game, "titleCursorShown"));
    }
}
