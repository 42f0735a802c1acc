/*
 * Checks mission rules by driving the running game through Phone: the dialogue text format, the
 * villager's mission list and the guard's send-back, a timer mission's count, and the explorer
 * ending mission four. Phone.start boots the emulator only once, so game state can carry from one
 * test into the next, and most tests reset it through Phone.takeMission. Game fields are changed
 * while holding the FightCanvas class lock so the game loop never sees a change half made. The
 * test then waits on gameState or another field until the loop has acted.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class MissionRulesTest {
    /**
     * progressCount is looked up through the mission object's class and its superclasses, and the
     * tests compare it against kept or counted values.
     */
    static int progressCount() throws Exception {
        return (Integer) Phone.field(Phone.missions(), "progressCount");
    }

    @Test
    public void everyDialoguePageOpensWithItsSpeaker() throws Exception {
        Phone.start();
        // dialogues is a static field, so it is read with a null target. Each entry holds its
        // pages separated by form feeds.
        for (String dialogue : (String[]) Phone.get(Phone.type("MissionManager"), null, "dialogues")) {
            for (String page : dialogue.split("\f")) {
                // The first character of every page must be a digit from 0 to 4. An empty page
                // would make charAt throw rather than fail the assertion.
                assertTrue(page, page.charAt(0) >= '0' && page.charAt(0) <= '4');
            }
        }
    }

    @Test
    public void theVillagerListsTheMissionUnderWayAndTheGuardSendsThePlayerBack() throws Exception {
        Phone.start();
        Phone.takeMission(0);
        Phone.clearLevel();
        synchronized (Phone.canvas) {
            // The later check that progressCount is 1 rests on this onGoalEvent(2, 2) call, made
            // before the level is left.
            Phone.call(Phone.missions().getClass(), Phone.missions(), "onGoalEvent", 2, 2);
            // requestExit followed by changeState(4) leaves the level, and the wait below expects
            // gameState 5 afterwards.
            Phone.call(Phone.canvas, null, "requestExit");
            Phone.call(Phone.canvas, null, "changeState", 4);
        }
        Phone.waitFor("the camp", () -> Phone.state() == 5);
        synchronized (Phone.canvas) {
            // The wait below expects missionMenu to turn true once the player stands at (110, 200)
            // in the camp.
            Phone.put(Phone.player(), "posX", 110);
            Phone.put(Phone.player(), "posY", 200);
        }
        Phone.waitFor("the villager", () -> (Boolean) Phone.get("missionMenu"));
        Phone.press(Phone.FIRE);
        assertTrue((Boolean) Phone.get("worldMode"));
        assertEquals(1, progressCount());
        // Rows 40 to 280 hold 240 × 240 = 57600 pixels. More than 20000 of them must lie within 47
        // per channel of the given colour.
        assertTrue("the list", Phone.count(Phone.screen(), 0x202040, 40, 280) > 20000);
        Phone.press(Phone.SOFT_RIGHT);
        assertTrue("a key closes it", !(Boolean) Phone.get("worldMode"));

        // the guard reminds of the mission under way and sends the player back, the count kept
        MissionTest.nearTheGuard();
        // Pressing FIRE at the guard while a mission is under way opens his talk, and its first
        // page must start with the expected text.
        Phone.press(Phone.FIRE);
        assertTrue(((String[]) Phone.get("messagePages"))[0].startsWith("1别走错路啊"));
        MissionTest.readThrough();
        // Reading through the talk brings the player back to stageIndex 1 with progressCount still
        // 1.
        Phone.waitFor("level 1", () -> Phone.state() == 5 && (Integer) Phone.get("stageIndex") == 1);
        assertEquals(1, progressCount());
    }

    @Test
    public void aTimerMissionCountsItsSecondsOnItsLevel() throws Exception {
        Phone.start();
        Phone.takeMission(3);
        // takeMission(3) puts the player on stageIndex 7.
        assertEquals(7, Phone.get("stageIndex"));
        // The count rises with no input from the test. waitFor gives up after 60 seconds.
        Phone.waitFor("two seconds", () -> progressCount() >= 2);
    }

    @Test
    public void theExplorerOnLevelNineEndsMissionFourWhenApproached() throws Exception {
        Phone.start();
        Phone.takeMission(4);
        synchronized (Phone.canvas) {
            // missionLevel 1 and stageIndex 9, followed by changeState(4), load level 9, and the
            // wait checks both gameState and stageIndex.
            Phone.set(Phone.canvas, null, "missionLevel", 1);
            Phone.set(Phone.canvas, null, "stageIndex", 9);
            Phone.call(Phone.canvas, null, "changeState", 4);
        }
        Phone.waitFor("level 9", () -> Phone.state() == 5 && (Integer) Phone.get("stageIndex") == 9);
        // clearLevel sets enemyRow to 99 and deactivates every enemy, so only the explorer remains
        // to meet.
        Phone.clearLevel();
        synchronized (Phone.canvas) {
            Phone.put(Phone.player(), "posX", 150);
            Phone.put(Phone.player(), "posY", 250);
        }
        // Once the player stands at (150, 250), playState becomes 1 and a message shows.
        Phone.waitFor("his words", () -> (Integer) Phone.get("playState") == 1);
        assertTrue(((String[]) Phone.get("messagePages"))[0].startsWith("0嘿，你就是我要寻找的目标吧"));
        // resultMenu must already be true while his words are showing.
        assertTrue("the mission ends", (Boolean) Phone.get("resultMenu"));
    }
}
