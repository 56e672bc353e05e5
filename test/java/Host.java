import static org.junit.Assert.assertEquals;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.util.List;
import java.util.stream.Collectors;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

import org.microemu.app.Headless;
import org.microemu.device.DeviceFactory;

/**
 * Test helper shared by the four parts: starts GameMIDlet headless in MicroEmulator, the way the
 * host starts it, and drives its screens with key presses.
 */
public final class Host {

    private Host() {
    }

    /** Starts the MIDlet suite with the record store kept in memory or in files. */
    public static GameMIDlet start(String rms) throws Exception {
        // Kept so the wait below accepts only a new instance, not one left by an earlier test
        // class.
        GameMIDlet before = GameMIDlet.getInstance();
        // The casts and static calls here need the MIDlet's classes to be the ones this test
        // loaded.
        Headless.main(new String[] {"--usesystemclassloader", "--rms", rms, "GameMIDlet"});
        waitUntil("the MIDlet to start", () -> GameMIDlet.getInstance() != before
                && Display.getDisplay(GameMIDlet.getInstance()).getCurrent() != null);
        return GameMIDlet.getInstance();
    }

    public static Displayable current() {
        return Display.getDisplay(GameMIDlet.getInstance()).getCurrent();
    }

    public static <T> T await(Class<T> screen) throws Exception {
        waitUntil(screen.getName(), () -> screen.isInstance(current()));
        return screen.cast(current());
    }

    /** The menu, after a key has skipped the splash screen if it still shows. */
    public static MenuCanvas menu() throws Exception {
        if (current() instanceof SplashCanvas) {
            key(current(), Canvas.FIRE);
        }
        return await(MenuCanvas.class);
    }

    public static void key(Object canvas, int action) throws Exception {
        // The game action becomes the device's key code. keyPressed runs on the test thread, so
        // its effects are visible as soon as this returns.
        press("keyPressed", canvas, ((Canvas) canvas).getKeyCode(action));
    }

    public static void release(Object canvas, int action) throws Exception {
        press("keyReleased", canvas, ((Canvas) canvas).getKeyCode(action));
    }

    private static void press(String method, Object canvas, int keyCode) throws Exception {
        canvas.getClass().getMethod(method, int.class).invoke(canvas, keyCode);
    }

    /**
     * The left soft key, handed on as the host does: a full-screen canvas gets the key (-6), any
     * other screen its Back command.
     */
    public static void back(Displayable screen) throws Exception {
        if (DeviceFactory.getDevice().getDeviceDisplay().isFullScreenMode()) {
            // -6 is the left soft key's code.
            press("keyPressed", screen, -6);
        } else {
            GameMIDlet.getInstance().commandAction(GameMIDlet.getInstance().backCommand, screen);
        }
    }

    /** Chooses a menu item with the down key, then fires it. */
    public static void choose(MenuCanvas menu, String selectedField, int item) throws Exception {
        // At most five presses, one per menu item (0 to 4); the assert reports an item that was
        // never reached.
        for (int i = 0; i < 5 && num(menu, selectedField) != item; i++) {
            key(menu, Canvas.DOWN);
        }
        assertEquals(item, num(menu, selectedField));
        key(menu, Canvas.FIRE);
    }

    public static Object get(Object o, String name) throws Exception {
        return field(o, name).get(o);
    }

    public static int num(Object o, String name) throws Exception {
        // The field must be an int, or the cast fails.
        return ((Integer) get(o, name)).intValue();
    }

    public static boolean flag(Object o, String name) throws Exception {
        return ((Boolean) get(o, name)).booleanValue();
    }

    public static void set(Object o, String name, Object value) throws Exception {
        field(o, name).set(o, value);
    }

    private static Field field(Object o, String name) throws Exception {
        // getDeclaredField sees only fields declared in the object's own class, not inherited
        // ones.
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    /** The rows of a level file, as the game reads it from the suite. */
    public static List<String> level(int n) throws Exception {
        // Fails with a NullPointerException if the suite has no such level file.
        try (BufferedReader in = new BufferedReader(new InputStreamReader(Host.class.getResourceAsStream("/levels/level" + n), "UTF-8"))) {
            return in.lines().collect(Collectors.toList());
        }
    }

    public interface Condition {
        boolean holds() throws Exception;
    }

    public static void waitUntil(String what, Condition c) throws Exception {
        // Polls every 10 ms for up to 5 s. A condition that already holds returns at once.
        long end = System.currentTimeMillis() + 5000;
        while (!c.holds()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            Thread.sleep(10);
        }
    }
}
