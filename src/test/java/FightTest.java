/*
 * Fights a single goblin on level one. One test presses fire on every poll until the goblin's fall
 * raises the mission's progressCount to 1. The other keeps one of the player's bullets standing
 * elsewhere and checks that blows still lower the goblin's hp while that bullet stays active.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class FightTest {
    @Test
    public void landedAttacksKillAGoblinAndTheKillCounts() throws Exception {
        Phone.start();
        Phone.takeMission(0);
        // Taking mission 0 loads stage 1.
        assertEquals(1, Phone.get("stageIndex"));
        Object goblin = Phone.loneEnemy(0, 30);
        Object missions = Phone.missions();
        // Fire is pressed on each poll, so the player keeps attacking until the kill is counted;
        // the goblin is then left in actionState 2.
        Phone.waitFor("the goblin's fall to count", () -> {
            Phone.press(Phone.FIRE);
            return (Integer) Phone.field(missions, "progressCount") == 1;
        });
        assertEquals(2, Phone.field(goblin, "actionState"));
    }

    @Test
    public void blowsLandWhileThePlayersShotStandsElsewhere() throws Exception {
        Phone.start();
        Phone.takeMission(0);
        Object goblin = Phone.loneEnemy(0, 30);
        Object player = Phone.player();
        Object[] bullets = (Object[]) Phone.get("bullets");
        synchronized (Phone.canvas) {
            // a still arrow of the player's, on the screen but out of the goblin's depth
            Phone.call(bullets[0].getClass(), bullets[0], "launch", 0, 2, 0, Phone.field(player, "posX"), 0,
                    (Integer) Phone.field(player, "posY") + 40, 0, 0, 0, 1, 0);
        }
        // The goblin's hp is taken before the loop, so any drop below it proves a blow landed, and
        // bullet 0 must still be active afterwards.
        int hp = (Integer) Phone.field(goblin, "hp");
        Phone.waitFor("a blow on the goblin", () -> {
            Phone.press(Phone.FIRE);
            return (Integer) Phone.field(goblin, "hp") < hp;
        });
        assertTrue("the arrow still stands", (Boolean) Phone.call(bullets[0].getClass(), bullets[0], "isActive"));
    }
}
