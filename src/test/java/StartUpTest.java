import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Issue 2: the real MIDlet starts behind the ad stand-in, passes the start-up check on its own
 * (splash canvas, then the game canvas) and reaches the logos and the music prompt.
 */
public class StartUpTest {

    @Test
    public void startsThroughTheCheckToTheMusicPrompt() {
        GameContext game = GameDriver.start();
        assertSame(game, GameDriver.current());
        assertEquals(9, GameDriver.scene());
        // The intro loop ran to its end and the splash canvas was replaced once.
        assertEquals(2, ((Number) GameDriver.get(GameContext.class, "hideCount")).intValue());
        // The integrity gates that PlayerCharacter and Loadout consult all pass.
        assertTrue(!GameContext.isCode6Invalid() && !GameContext.isCode6Mismatch() && !GameContext.isCode1Invalid());
    }
}
