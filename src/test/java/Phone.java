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

    /** Reads between two frames, never in the middle of one. */
    static Object get(Class<?> owner, Object target, String field) throws Exception {
        Field f = owner.getDeclaredField(field);
        f.setAccessible(true);
        synchronized (canvas == null ? Phone.class : canvas) {
            return f.get(target);
        }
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

    /** Sets a field of an object, looked up in its class and its superclasses. */
    static void put(Object target, String name, Object value) throws Exception {
        for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
            try {
                set(c, target, name, value);
                return;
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

    static Object missions() throws Exception {
        return get("missions");
    }

    static Object player() throws Exception {
        return get("player");
    }

    /**
     * A fresh game that takes the offered mission from the camp, as the guard's talk ends, and
     * waits for its first level.
     */
    static void takeMission(int mission) throws Exception {
        synchronized (canvas) {
            call(missions().getClass(), missions(), "init");
            call(player().getClass(), player(), "reset");
            set(canvas, null, "lives", 3);
            set(canvas, null, "inDemo", false);
            set(canvas, null, "missionDone", false);
            call(canvas, null, "resetPlay");
            call(missions().getClass(), missions(), "setRewardMission", mission);
            call(canvas, null, "startMission");
        }
        waitFor("the mission's level", () -> state() == 5);
    }

    /** Downs the level's enemies and brings no more on. */
    static void clearLevel() throws Exception {
        synchronized (canvas) {
            set(canvas, null, "enemyRow", 99);
            for (Object enemy : (Object[]) get("enemies")) {
                call(enemy.getClass(), enemy, "deactivate");
            }
        }
    }

    /** Leaves the level with one enemy of the row, beside the player and facing it. */
    static Object loneEnemy(int row, int gap) throws Exception {
        Object player = player();
        waitFor("the walk in", () -> !(Boolean) field(player, "retreating"));
        clearLevel();
        synchronized (canvas) {
            Object[] enemies = (Object[]) get("enemies");
            call(canvas, null, "spawnEnemy", 0, row);
            put(enemies[0], "posX", (Integer) field(player, "posX") + gap);
            put(enemies[0], "posY", field(player, "posY"));
            put(enemies[0], "offsetY", 0);
            return enemies[0];
        }
    }

    static int state() throws Exception {
        return (Integer) get("gameState");
    }

    /** The canvas's mask of a key; 0 for the keys that only the key-code console reads. */
    static int mask(int key) {
        switch (key) {
            case UP: return 1;
            case DOWN: return 2;
            case LEFT: return 4;
            case RIGHT: return 8;
            case FIRE: return 16;
            case '1': return 64;
            case '3': return 128;
            case '7': return 256;
            case '9': return 512;
            case SOFT_LEFT: return 1024;
            case SOFT_RIGHT: return 2048;
            default: return 0;
        }
    }

    /** Holds a key down once MicroEmulator's event thread has handed it to the canvas. */
    static void down(int key) throws Exception {
        display.keyPressed(key);
        int mask = mask(key);
        if (mask == 0) {
            frames(2);
        } else {
            waitFor("the key down", () -> ((Integer) get("keysHeld") & mask) != 0);
        }
    }

    static void up(int key) throws Exception {
        display.keyReleased(key);
        int mask = mask(key);
        waitFor("the key up", () -> ((Integer) get("keysHeld") & mask) == 0);
    }

    /** Presses and releases a key, and lets the game take it. */
    static void press(int key) throws Exception {
        down(key);
        frames(1);
        up(key);
        frames(1);
    }

    static void frames(int count) throws Exception {
        int start = (Integer) get("frameCount");
        waitFor(count + " frames", () -> (Integer) get("frameCount") >= start + count);
        // the frame under way ends before the lock is free
        synchronized (canvas) {
            return;
        }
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

    /** Pixels of rows top to bottom near a colour: text is smoothed into the background. */
    static int count(int[] rgb, int colour, int top, int bottom) {
        int n = 0;
        for (int i = top * 240; i < bottom * 240; i++) {
            if (Math.abs((rgb[i] >> 16 & 255) - (colour >> 16 & 255)) < 48
                    && Math.abs((rgb[i] >> 8 & 255) - (colour >> 8 & 255)) < 48
                    && Math.abs((rgb[i] & 255) - (colour & 255)) < 48) {
                n++;
            }
        }
        return n;
    }
}
