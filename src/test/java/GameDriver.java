import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Displayable;

/**
 * Test helper: starts the real MIDlet in MicroEmulator's headless host (once per test JVM),
 * presses keys with MIDP key codes on the shown screen and reads the game's state by reflection.
 */
public final class GameDriver {

    public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LSK = -6, RSK = -7;

    private static ExtendTorpedoMidlet midlet;

    private GameDriver() {
    }

    /** Starts the MIDlet, leaves the ad screen and waits for the music prompt (scene 9). */
    public static synchronized GameContext start() {
        return start(() -> press(FIRE));
    }

    /** As start(), with handOn leaving the ad screen. */
    public static synchronized GameContext start(Runnable handOn) {
        if (midlet == null) {
            System.setProperty("java.awt.headless", "true");
            Thread host = new Thread(() -> org.microemu.app.Headless.main(new String[] { "--rms", "memory",
                    "--appclassloader", "system", "--resizableDevice", "240", "320", "ExtendTorpedoMidlet" }));
            host.setDaemon(true);
            host.start();
            waitFor(() -> get(AdvertTorpedoLi.class, "instance") != null, 60000);
            midlet = (ExtendTorpedoMidlet) get(get(AdvertTorpedoLi.class, "instance"), "midlet");
            waitFor(() -> current() instanceof AdvertTorpedoLi && current().isShown(), 60000);
            sleep(500);
            handOn.run();
            waitFor(() -> iApp.gameCore != null && current() == iApp.gameCore && scene() == 9, 60000);
        }
        return iApp.gameCore;
    }

    /** Starts, answers the music prompt with "no" and waits for the title menu to take keys. */
    public static GameContext toTitle() {
        start();
        press(RSK);
        waitFor(() -> scene() == 2 && intValue("splashTick") / 5 > 7, 30000);
        return iApp.gameCore;
    }

    public static Displayable current() {
        // Reads the MIDlet's own display without creating one: Display.getDisplay called here while
        // the MIDlet is still being constructed could race its own call and make a second Display.
        org.microemu.DisplayAccess display = midlet == null ? null : org.microemu.MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
        return display == null ? null : display.getCurrent();
    }

    /** Presses and releases a key on the shown screen, holding it for a few frames. */
    public static void press(int code) {
        hold(code, 150);
    }

    public static void hold(int code, long millis) {
        Displayable d = current();
        if (d instanceof GameContext g) {
            g.keyPressed(code);
            sleep(millis);
            g.keyReleased(code);
        } else if (d instanceof AdvertTorpedoLi a) {
            a.keyPressed(code);
        }
        sleep(120);
    }

    public static void press(int... codes) {
        for (int c : codes)
            press(c);
    }

    public static int scene() {
        return intValue("scene");
    }

    public static int subState() {
        return intValue("gameState");
    }

    public static int intValue(String name) {
        return ((Number) get(iApp.gameCore, name)).intValue();
    }

    public static Object get(Object target, String name) {
        try {
            Class<?> c = target instanceof Class<?> k ? k : target.getClass();
            Field f = c.getDeclaredField(name);
            f.setAccessible(true);
            return f.get(target instanceof Class<?> ? null : target);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void set(Object target, String name, Object value) {
        try {
            Class<?> c = target instanceof Class<?> k ? k : target.getClass();
            Field f = c.getDeclaredField(name);
            f.setAccessible(true);
            f.set(target instanceof Class<?> ? null : target, value);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void waitFor(BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out waiting for the game");
            sleep(20);
        }
    }

    public static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
