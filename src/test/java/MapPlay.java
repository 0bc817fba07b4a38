import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import java.io.InputStream;
import java.util.function.BooleanSupplier;

/**
 * Test helper shared by the in-game menu and shop tests: plays from the story intro to map 1 and
 * drives the ring menu, walking and talking with keys.
 */
abstract class MapPlay {

    protected static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, LSK = -6, RSK = -7, OK = 53;


    protected static void assertTrack(String name) throws Exception {
        // Without a MIDI line the player never reads its stream, so what is left of it is the
        // whole file the game opened.
        InputStream in = (InputStream) field("dataStream");
        byte[] expected = MapPlay.class.getResourceAsStream(name).readAllBytes();
        assertArrayEquals(expected, in.readAllBytes());
    }

    protected static void hideAndShow() {
        javax.microedition.lcdui.Display d = javax.microedition.lcdui.Display
                .getDisplay((javax.microedition.midlet.MIDlet) GameDriver.get(GameDriver.class, "midlet"));
        d.setCurrent(new javax.microedition.lcdui.Form(""));
        waitFor(() -> GameDriver.scene() == 99);
        d.setCurrent(iApp.gameCore);
        waitFor(() -> GameDriver.current() == iApp.gameCore && iApp.gameCore.isShown());
        GameDriver.sleep(300);
    }

    /** Plays from the scrolling story of a new game through the intro room to map 1. */
    protected static void toMap1() {
        waitFor(() -> GameDriver.scene() == 6);
        GameDriver.sleep(300);
        key(RSK);
        waitFor(() -> num("currentArea") == 0);
        walk(UP, () -> pnum("posY") < 178);
        walk(RIGHT, () -> pnum("posX") >= 150);
        talkUntil(() -> (Boolean) field("rightTalkDone"));
        walk(LEFT, () -> pnum("posX") <= 92);
        talkUntil(() -> (Boolean) field("leftTalkDone"));
        walk(UP, () -> GameDriver.scene() != 6);
        closeTip();
    }

    /** Waits for a map's first-visit tip and presses 5 until the field takes over again. */
    protected static void closeTip() {
        // The tip takes keys only after its first paint clears paused.
        waitFor(() -> GameDriver.scene() == 8 && sub() == 10 && !(Boolean) field("paused"));
        for (int i = 0; i < 5 && sub() != 11; i++)
            key(OK);
        waitFor(() -> sub() == 11);
    }

    /** Opens ring slot {@code slot} from the field or the ring and waits for sub-state {@code state}. */
    protected static void openScreen(int slot, int state) {
        if (sub() != 18)
            key(RSK);
        waitFor(() -> sub() == 18 && (Boolean) field("menuReady"));
        for (int i = 0; i < 6 && num("menuCursor") != slot; i++)
            key(RIGHT);
        key(OK);
        waitFor(() -> sub() == state);
    }

    /** Presses 5 through a talk until {@code done} holds and no dialog is left open. */
    protected static void talkUntil(BooleanSupplier done) {
        BooleanSupplier over = () -> done.getAsBoolean()
                && (GameDriver.scene() == 6 ? !(Boolean) field("dialogVisible") : sub() != 10);
        for (int i = 0; i < 40 && !over.getAsBoolean(); i++)
            key(OK);
        assertTrue(over.getAsBoolean());
    }

    protected static void walk(int code, BooleanSupplier done) {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++)
            GameDriver.hold(code, 30);
        assertTrue(done.getAsBoolean());
    }

    protected static void key(int... codes) {
        GameDriver.press(codes);
    }

    protected static void waitFor(BooleanSupplier c) {
        GameDriver.waitFor(c, 30000);
    }

    protected static int sub() {
        return GameDriver.subState();
    }

    protected static int num(String name) {
        return GameDriver.intValue(name);
    }

    protected static Object field(String name) {
        return GameDriver.get(iApp.gameCore, name);
    }

    protected static Object pfield(String name) {
        return GameDriver.get(iApp.gameCore.player, name);
    }

    protected static int pnum(String name) {
        return ((Number) pfield(name)).intValue();
    }

    protected static int[] stats() {
        return GameContext.baseStats;
    }
}
