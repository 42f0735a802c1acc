/*
 * Checks level flow after mission 0. The door stays shut while enemies stand, then leads on to
 * stage 2 and to the camp at stage 0. It also covers level one's crate, its falling rocks, its
 * spikes and the animals that appear with the first view. Small helpers read a named object pool,
 * ask a sprite whether it is active and move the player, the last under the Phone.canvas lock.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class LevelTest {
    @Test
    public void theDoorsLeadThroughTheMissionsLevelsToTheCamp() throws Exception {
        Phone.start();
        Phone.takeMission(0);
        assertEquals(1, Phone.get("stageIndex"));
        // in the door's place with the enemies standing, the player stays on the level
        Phone.waitFor("the walk in", () -> !(Boolean) Phone.field(Phone.player(), "retreating"));
        // The map's length comes from a call on MapScene with no instance; the player is put 10
        // short of it at posY 120 for ten frames.
        int end = (Integer) Phone.call(Phone.type("MapScene"), null, "getMapLength");
        placePlayer(end - 10, 120);
        Phone.frames(10);
        assertEquals(1, Phone.get("stageIndex"));
        assertTrue("no door yet", !active(Phone.get("door")));
        // The player is moved back near the start before clearLevel, so reaching stage 2 depends
        // on being led to the door rather than on where he was placed.
        placePlayer(40, 120);
        Phone.clearLevel();
        // with its enemies down the player is led to the door
        Phone.waitFor("level 2", () -> Phone.state() == 5 && (Integer) Phone.get("stageIndex") == 2);
        Phone.clearLevel();
        Phone.waitFor("the camp", () -> Phone.state() == 5 && (Integer) Phone.get("stageIndex") == 0);
        assertTrue("the camp has no door", !active(Phone.get("door")));
    }

    /**
     * Reads a named array of game objects, such as traps, items or animals.
     */
    static Object[] pool(String name) throws Exception {
        return (Object[]) Phone.get(name);
    }

    /**
     * Asks the sprite's own isActive method.
     */
    static boolean active(Object sprite) throws Exception {
        return (Boolean) Phone.call(sprite.getClass(), sprite, "isActive");
    }

    /**
     * Both coordinates are written inside one block synchronized on Phone.canvas.
     */
    static void placePlayer(int x, int y) throws Exception {
        synchronized (Phone.canvas) {
            Phone.put(Phone.player(), "posX", x);
            Phone.put(Phone.player(), "posY", y);
        }
    }

    @Test
    public void levelOnesTrapsBreakHurtAndShake() throws Exception {
        Phone.start();
        Phone.takeMission(0);
        Phone.loneEnemy(0, 1000);
        Object crate = pool("traps")[0];
        assertEquals("the crate", 3, Phone.field(crate, "actorType"));
        placePlayer(80, 120);
        // Each hit waits for idle first, so each fire press starts from a standing player, and
        // then gets six frames; after the third, the crate's spriteIndex is -1 and items[0] is
        // active.
        for (int hit = 1; hit <= 3; hit++) {
            Phone.waitFor("idle", () -> (Integer) Phone.field(Phone.player(), "actionState") == 0);
            Phone.press(Phone.FIRE);
            Phone.frames(6);
        }
        assertEquals("three hits break it", -1, Phone.field(crate, "spriteIndex"));
        assertTrue("and leave an item", active(pool("items")[0]));

        // the rocks fall once in view
        Object player = Phone.player();
        // An array is used because a lambda cannot assign captured locals: seen[0] records an
        // active animal of animalType 4 and seen[1] a nonzero scrollY on any poll, since both may
        // be over before the rocks are gone.
        boolean[] seen = new boolean[2];
        placePlayer(1160, 124);
        Phone.waitFor("the rocks' fall", () -> {
            seen[1] |= (Integer) Phone.get("scrollY") != 0;
            for (Object animal : pool("animals")) {
                seen[0] |= active(animal) && (Integer) Phone.field(animal, "animalType") == 4;
            }
            Object[] traps = pool("traps");
            // The wait ends once no active trap of actorType 1 is left.
            for (Object trap : traps) {
                if (active(trap) && (Integer) Phone.field(trap, "actorType") == 1) {
                    return false;
                }
            }
            return true;
        });
        assertTrue("they shake the screen", seen[1]);
        assertTrue("the pig runs while the camera scrolls", seen[0]);
        Phone.waitFor("the player back on his feet", () -> (Integer) Phone.field(player, "actionState") == 0);
        int hp = (Integer) Phone.field(player, "hp");
        // Only a drop below the hp read after the rocks counts, so the spikes at posX 1055 are
        // what must cause it.
        placePlayer(1055, 124);
        Phone.waitFor("the spikes", () -> (Integer) Phone.field(player, "hp") < hp);
    }

    @Test
    public void animalsComeWithTheCameraAndTheFoxTurnsWhenTouched() throws Exception {
        Phone.start();
        Phone.takeMission(0);
        Phone.loneEnemy(0, 1000);
        Object fox = null;
        int count = 0;
        // Counts the animals active right after the mission starts and keeps the one of animalType
        // 3.
        for (Object animal : pool("animals")) {
            if (active(animal)) {
                count++;
                if ((Integer) Phone.field(animal, "animalType") == 3) {
                    fox = animal;
                }
            }
        }
        assertEquals("the rows the first view reaches", 4, count);
        // The fox is put in state 1 under the lock, then the player is moved to posX 80, posY 115
        // to touch it.
        synchronized (Phone.canvas) {
            Phone.call(fox.getClass(), fox, "setState", 1);
        }
        placePlayer(80, 115);
        // fox is reassigned in the loop, so the lambda needs this effectively final copy.
        Object touched = fox;
        Phone.waitFor("the fox to turn", () -> (Integer) Phone.field(touched, "spriteIndex") == 0);
    }
}
