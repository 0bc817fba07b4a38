import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDletStateChangeException;

import org.junit.Test;

/**
 * Issue 2: the real MIDlet starts behind the ad stand-in, passes the start-up check on its own
 * (splash canvas, then the game canvas) and reaches the logos and the music prompt.
 */
public class StartUpTest {

    @Test
    public void startsThroughTheCheckToTheMusicPrompt() {
        // The advert hands on from the display's event thread, as a screen's key handler does.
        GameContext game = GameDriver.start(() -> {
            ExtendTorpedoMidlet m = (ExtendTorpedoMidlet) GameDriver.get(GameDriver.class, "midlet");
            Display.getDisplay(m).callSerially(() -> {
                try {
                    m.startOriginApp();
                } catch (MIDletStateChangeException e) {
                    throw new IllegalStateException(e);
                }
            });
        });
        assertSame(game, GameDriver.current());
        assertEquals(9, GameDriver.scene());
        // The intro loop ran to its end and the splash canvas was replaced once.
        assertEquals(2, ((Number) GameDriver.get(GameContext.class, "hideCount")).intValue());
        // The integrity gates that PlayerCharacter and Loadout consult all pass.
        assertTrue(!GameContext.isCode6Invalid() && !GameContext.isCode6Mismatch() && !GameContext.isCode1Invalid());
    }
}
