/*
 * Exercises the pause menu. The first test ends a game from that menu, which saves it. It then
 * checks that a demo started from a new game and ended the same way leaves that save intact, and
 * that loading it restores the missions, gold and count. The second test checks that pausing
 * freezes play, that its items work, and that play resumes once the menu closes. Menu entries are
 * reached by counting DOWN presses from the top, so both tests depend on the menu's order.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PauseTest {
    @Test
    public void theSavedGameContinuesInTheCampWithItsMissions() throws Exception {
        Phone.start();
        Phone.takeMission(1);
        int[] states = (int[]) Phone.get(Phone.type("MissionManager"), null, "missionState");
        synchronized (Phone.canvas) {
            // These values are written into the game's own array and objects under the lock, so
            // the save made below holds mission 0 done, 500 gold and a count of 5.
            states[0] = 2;
            Phone.call(Phone.player().getClass(), Phone.player(), "setGold", 500);
            Phone.put(Phone.missions(), "progressCount", 5);
        }
        // end the game from the pause menu: it saves
        Phone.press(Phone.SOFT_LEFT);
        assertTrue((Boolean) Phone.call(Phone.canvas, null, "isPaused"));
        // Four DOWN presses reach the fifth entry, where FIRE ends the game and gameState returns
        // to 0.
        for (int i = 0; i < 4; i++) {
            Phone.press(Phone.DOWN);
        }
        Phone.press(Phone.FIRE);
        assertEquals("the menu", 0, Phone.state());

        // a new game's demo, ended from the pause menu, keeps that save
        Phone.set(Phone.canvas, null, "menuIndex", 0);
        // With menuIndex 0, FIRE starts the game, which the inDemo check below finds running as
        // the demo.
        Phone.press(Phone.FIRE);
        // On each poll, if play runs unpaused, FIRE turns an open message page, since playState 1
        // would hold the pause back; otherwise SOFT_LEFT pauses. The check returns once the pause
        // menu is open.
        Phone.waitFor("the demo's pause menu", () -> {
            if (Phone.state() == 5 && !(Boolean) Phone.call(Phone.canvas, null, "isPaused")) {
                Phone.press((Integer) Phone.get("playState") == 1 ? Phone.FIRE : Phone.SOFT_LEFT);
            }
            return (Boolean) Phone.call(Phone.canvas, null, "isPaused");
        });
        assertTrue((Boolean) Phone.get("inDemo"));
        for (int i = 0; i < 4; i++) {
            Phone.press(Phone.DOWN);
        }
        Phone.press(Phone.FIRE);
        assertEquals("the menu", 0, Phone.state());

        synchronized (Phone.canvas) {
            // init and reset wipe the live state, so the values checked below can only come from
            // the save that menuIndex 1 loads.
            Phone.call(Phone.missions().getClass(), Phone.missions(), "init");
            Phone.call(Phone.player().getClass(), Phone.player(), "reset");
            Phone.set(Phone.canvas, null, "menuIndex", 1);
        }
        Phone.press(Phone.FIRE);
        Phone.waitFor("the camp", () -> Phone.state() == 5 && (Integer) Phone.get("stageIndex") == 0);
        states = (int[]) Phone.get(Phone.type("MissionManager"), null, "missionState");
        assertEquals(2, states[0]);
        assertEquals("mission 1 under way", 1, states[1]);
        // getRewardMission gives back 1, the mission taken at the start.
        assertEquals(1, Phone.call(Phone.missions().getClass(), Phone.missions(), "getRewardMission"));
        assertEquals(500, Phone.field(Phone.player(), "gold"));
        assertEquals("the mission's count", 5, Phone.field(Phone.missions(), "progressCount"));
    }

    @Test
    public void pauseFreezesPlayAndItsItemsWork() throws Exception {
        Phone.start();
        Phone.takeMission(0);
        // loneEnemy(0, 60) leaves a single row-0 enemy 60 pixels to the player's right at the same
        // height.
        Phone.loneEnemy(0, 60);
        Phone.press(Phone.SOFT_LEFT);
        Object goblin = ((Object[]) Phone.get("enemies"))[0];
        int x = (Integer) Phone.field(goblin, "posX");
        int ticks = (Integer) Phone.get("missionTicks");
        // Across ten paused frames, neither the enemy's posX nor missionTicks may change.
        Phone.frames(10);
        assertEquals("nothing moves", x, Phone.field(goblin, "posX"));
        assertEquals(ticks, Phone.get("missionTicks"));

        // The second entry sets worldMode, and the FIRE at 227 is pressed before moving on to the
        // next entry.
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        assertTrue("view missions", (Boolean) Phone.get("worldMode"));
        Phone.press(Phone.FIRE);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        assertTrue("controls", (Boolean) Phone.get("pauseHelp"));
        Phone.press(Phone.FIRE);
        Phone.press(Phone.DOWN);
        // Each FIRE on the music entry flips musicOn, so two presses bring it back.
        boolean music = (Boolean) Phone.get("musicOn");
        Phone.press(Phone.FIRE);
        assertEquals("music switch", !music, Phone.get("musicOn"));
        Phone.press(Phone.FIRE);
        assertEquals(music, Phone.get("musicOn"));
        Phone.press(Phone.SOFT_RIGHT);
        assertFalse("closed", (Boolean) Phone.call(Phone.canvas, null, "isPaused"));
        // Five unpaused frames must advance missionTicks past the value read while paused.
        Phone.frames(5);
        assertTrue("play goes on", (Integer) Phone.get("missionTicks") > ticks);
    }
}
