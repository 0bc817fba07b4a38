import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.midlet.MIDlet;

import org.junit.Test;

/**
 * The title menu played with keys. Right turns the cursor on, Left/Down
 * move it, 5 chooses; help and about go back with the right soft key; Exit closes the MIDlet.
 */
public class TitleMenuTest {

    private static final int FIVE = 53;

    private static void readyTitle() {
        GameDriver.waitFor(() -> GameDriver.scene() == 2 && GameDriver.intValue("splashTick") / 5 > 7, 10000);
    }

    private static boolean bool(String name) {
        return (Boolean) GameDriver.get(iApp.gameCore, name);
    }

    @Test
    public void titleMenuEntries() {
        GameDriver.toTitle();

        // Build-up done, cursor off: 5 does nothing until Right turns the cursor on at New game.
        assertFalse(bool("titleCursorShown"));
        GameDriver.press(FIVE);
        assertEquals(2, GameDriver.scene());
        GameDriver.press(GameDriver.RIGHT);
        assertTrue(bool("titleCursorShown"));
        assertEquals(0, GameDriver.intValue("titleCursor"));
        assertEquals(0, GameDriver.intValue("titleMenuCode"));

        // Continue without a save shows code 8 and choosing it does nothing.
        GameDriver.press(GameDriver.LEFT);
        assertEquals(1, GameDriver.intValue("titleCursor"));
        assertEquals(8, GameDriver.intValue("titleMenuCode"));
        GameDriver.press(FIVE);
        GameDriver.sleep(300);
        assertEquals(2, GameDriver.scene());

        // Help, then back to the title through the loader.
        GameDriver.press(GameDriver.LEFT);
        GameDriver.press(FIVE);
        GameDriver.waitFor(() -> GameDriver.scene() == 3, 3000);
        GameDriver.press(GameDriver.RSK);
        readyTitle();
        assertFalse(bool("titleCursorShown"));

        // About (slot 3); the left soft key confirms as well.
        GameDriver.press(GameDriver.RIGHT, GameDriver.LEFT, GameDriver.LEFT, GameDriver.LEFT);
        assertEquals(3, GameDriver.intValue("titleMenuCode"));
        GameDriver.press(GameDriver.LSK);
        GameDriver.waitFor(() -> GameDriver.scene() == 4, 3000);
        GameDriver.press(GameDriver.RSK);
        readyTitle();

        // Sound slot (Down wraps 0 -> 5 -> 4): the music flag flips and the slot's code swaps.
        GameDriver.press(GameDriver.RIGHT, GameDriver.DOWN, GameDriver.DOWN);
        assertEquals(4, GameDriver.intValue("titleCursor"));
        assertEquals(5, GameDriver.intValue("titleMenuCode"));
        assertFalse(bool("soundOn"));
        GameDriver.press(FIVE);
        GameDriver.waitFor(() -> GameDriver.intValue("titleMenuCode") == 4, 3000);
        assertTrue(bool("soundOn"));
        GameDriver.press(FIVE);
        assertFalse(bool("soundOn"));
        assertEquals(5, GameDriver.intValue("titleMenuCode"));

        // Exit (slot 5) destroys the MIDlet: the canvas is hidden and the MIDlet's context is gone.
        GameDriver.press(GameDriver.LEFT);
        assertEquals(6, GameDriver.intValue("titleMenuCode"));
        GameDriver.press(FIVE);
        GameDriver.waitFor(() -> GameDriver.scene() == 99, 3000);
        assertNull(org.microemu.MIDletBridge.getMIDletContext((MIDlet) GameDriver.get(GameDriver.class, "midlet")));
    }
}
