import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class FightTest {
    @Test
    public void landedAttacksKillAGoblinAndTheKillCounts() throws Exception {
        Phone.start();
        Phone.takeMission(0);
        assertEquals(1, Phone.get("stageIndex"));
        Object goblin = Phone.loneEnemy(0, 30);
        Object missions = Phone.missions();
        Phone.waitFor("the goblin's fall to count", () -> {
            Phone.press(Phone.FIRE);
            return (Integer) Phone.field(missions, "goodsCount") == 1;
        });
        assertEquals(2, Phone.field(goblin, "actionState"));
    }
}
