import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts FightMIDlet in MicroEmulator, as its phone runs it, and plays it as a player does: keys
 * in, pixels out. The game's classes live in MicroEmulator's MIDlet class loader, so their statics
 * are reached by reflection; holding the lock of FightCanvas's class keeps the game loop out
 * meanwhile.
 */
class Phone {
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;

    static MIDlet midlet;
    static DisplayAccess display;
    static Class<?> canvas;

    static synchronized void start() throws Exception {
        if (midlet != null) {
            return;
        }
        Headless.main(new String[] {"--rms", "memory", "--resizableDevice", "240", "320", "FightMIDlet"});
        midlet = MIDletBridge.getCurrentMIDlet();
        display = MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
        canvas = type("FightCanvas");
        waitFor("the first frame", () -> get("buffer") != null);
        // MicroEmulator's first image in this thread comes out blank.
        screen();
    }

    static Class<?> type(String name) throws Exception {
        return midlet.getClass().getClassLoader().loadClass(name);
    }

    static Object get(String field) throws Exception {
        return get(canvas, null, field);
    }

    static Object get(Class<?> owner, Object target, String field) throws Exception {
        Field f = owner.getDeclaredField(field);
        f.setAccessible(true);
        return f.get(target);
    }

    /** A field of an object, looked up in its class and its superclasses. */
    static Object field(Object target, String name) throws Exception {
        for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
            try {
                return get(c, target, name);
            } catch (NoSuchFieldException e) {
                // look further up
            }
        }
        throw new NoSuchFieldException(name);
    }

    static void set(Class<?> owner, Object target, String field, Object value) throws Exception {
        Field f = owner.getDeclaredField(field);
        f.setAccessible(true);
        f.set(target, value);
    }

    static Object call(Class<?> owner, Object target, String name, Object... args) throws Exception {
        for (Class<?> c = owner; c != null; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                if (m.getName().equals(name) && m.getParameterTypes().length == args.length) {
                    m.setAccessible(true);
                    return m.invoke(target, args);
                }
            }
        }
        throw new NoSuchMethodException(name);
    }

    static int state() throws Exception {
        return (Integer) get("gameState");
    }

    /** Presses and releases a key, then lets the game take it. */
    static void press(int key) throws Exception {
        display.keyPressed(key);
        frames(2);
        display.keyReleased(key);
        frames(1);
    }

    static void frames(int count) throws Exception {
        int start = (Integer) get("frameCount");
        waitFor(count + " frames", () -> (Integer) get("frameCount") >= start + count);
    }

    interface Check {
        boolean holds() throws Exception;
    }

    static void waitFor(String what, Check check) throws Exception {
        long end = System.currentTimeMillis() + 60000;
        while (!check.holds()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            Thread.sleep(10);
        }
    }

    /** The screen as the phone shows it. */
    static int[] screen() {
        Image image = Image.createImage(240, 320);
        synchronized (canvas) {
            display.paint(image.getGraphics());
        }
        int[] rgb = new int[240 * 320];
        image.getRGB(rgb, 0, 240, 0, 0, 240, 320);
        return rgb;
    }

    static int count(int[] rgb, int colour, int top, int bottom) {
        int n = 0;
        for (int i = top * 240; i < bottom * 240; i++) {
            if ((rgb[i] & 0xffffff) == colour) {
                n++;
            }
        }
        return n;
    }
}
