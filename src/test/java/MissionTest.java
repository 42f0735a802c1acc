/*
 * Plays mission 0 from end to end: a fresh game in the camp, the guard's offer, forty kills on the
 * first level, the result screen and its 500 gold, the closing words, and then the guard's offer
 * of mission 1. Its two helpers, nearTheGuard and readThrough, are shared with MissionRulesTest.
 * The test reads the static missionState array once and keeps that reference, expecting the game's
 * later writes to show in it: 1 while a mission is under way, 2 once it is done.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class MissionTest {
    /**
     * Puts the player at (240, 200) in the camp and waits for missionStart. Callers then press
     * FIRE to talk.
     */
    static void nearTheGuard() throws Exception {
        synchronized (Phone.canvas) {
            Phone.put(Phone.player(), "posX", 240);
            Phone.put(Phone.player(), "posY", 200);
        }
        Phone.waitFor("the guard's offer", () -> (Boolean) Phone.get("missionStart"));
    }

    static void readThrough() throws Exception {
        // Presses FIRE one page at a time until playState leaves 1. If no message is open on
        // entry, it presses nothing.
        while ((Integer) Phone.get("playState") == 1) {
            Phone.press(Phone.FIRE);
        }
    }

    @Test
    public void missionZeroIsTakenFoughtAndPaidThenMissionOneIsOffered() throws Exception {
        Phone.start();
        // a fresh game, in the camp
        synchronized (Phone.canvas) {
            // init and reset clear the missions and the player, and lives is set to 3. requestExit
            // followed by changeState(4) then returns to the camp, which is reached when gameState
            // is 5.
            Phone.call(Phone.missions().getClass(), Phone.missions(), "init");
            Phone.call(Phone.player().getClass(), Phone.player(), "reset");
            Phone.set(Phone.canvas, null, "lives", 3);
            Phone.call(Phone.canvas, null, "requestExit");
            Phone.call(Phone.canvas, null, "changeState", 4);
        }
        Phone.waitFor("the camp", () -> Phone.state() == 5);
        nearTheGuard();
        Phone.press(Phone.FIRE);
        String[] pages = (String[]) Phone.get("messagePages");
        assertTrue("the lead dialogue", pages[0].startsWith("0这几天你到哪里去了"));
        readThrough();
        Phone.waitFor("mission 0's first level", () -> Phone.state() == 5 && (Integer) Phone.get("stageIndex") == 1);
        int[] states = (int[]) Phone.get(Phone.type("MissionManager"), null, "missionState");
        assertEquals("under way", 1, states[0]);

        Object[] enemies = (Object[]) Phone.get("enemies");
        // Each pass spawns an enemy and sets enemies[0] to state 2, which the game counts as a
        // kill. After 39 passes the count is 39 and the mission is still under way, so the
        // fortieth pass ends it.
        for (int kill = 1; kill <= 40; kill++) {
            synchronized (Phone.canvas) {
                Phone.call(Phone.canvas, null, "spawnEnemy", 0, 0);
                // dead and hidden, as a fall ends
                Phone.call(enemies[0].getClass(), enemies[0], "setState", 2);
            }
            if (kill == 39) {
                assertEquals(39, Phone.field(Phone.missions(), "progressCount"));
                assertEquals(1, states[0]);
            }
        }
        assertTrue("the result screen", (Boolean) Phone.get("resultMenu"));
        // Two frames let the result screen draw before it is read. Rows 90 to 180 hold 90 × 240 =
        // 21600 pixels, and more than 5000 of them must be near the colour.
        Phone.frames(2);
        assertTrue("its box", Phone.count(Phone.screen(), 0x202040, 90, 180) > 5000);
        // FIRE on the result screen pays the gold and returns to the camp, stageIndex 0.
        Phone.press(Phone.FIRE);
        assertEquals("500 gold paid", 500, Phone.field(Phone.player(), "gold"));
        Phone.waitFor("the camp", () -> Phone.state() == 5 && (Integer) Phone.get("stageIndex") == 0);
        pages = (String[]) Phone.get("messagePages");
        assertTrue("the closing words", pages[0].startsWith("1不愧是莱恩哈特"));
        readThrough();

        // missionState[0] moves from 1 to 2 only after the closing words have been read.
        assertEquals(2, states[0]);
        nearTheGuard();
        Phone.press(Phone.FIRE);
        pages = (String[]) Phone.get("messagePages");
        assertTrue("mission 1 offered", pages[0].startsWith("1公爵刚刚派人"));
    }
}
