/*
 * Walks a new game through its demo. Fire starts it on stage 18 with inDemo set, and the first
 * message page is checked and dismissed. The test then waits for three active goblins and presses
 * fire through every later message until stage 0 loads outside the demo with a player at 100 hp.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class DemoTest {
    @Test
    public void newGamePlaysTheDemoThenLoadsTheCamp() throws Exception {
        Phone.start();
        Phone.press(Phone.FIRE);
        Phone.waitFor("the demo level", () -> Phone.state() == 5);
        assertEquals(18, Phone.get("stageIndex"));
        assertTrue((Boolean) Phone.get("inDemo"));

        Phone.waitFor("the first message", () -> (Integer) Phone.get("playState") == 1);
        String[] pages = (String[]) Phone.get("messagePages");
        assertEquals("0……？？？！！！", pages[0]);
        assertTrue("its box is drawn", Phone.count(Phone.screen(), 0x202040, 250, 320) > 5000);
        Phone.press(Phone.FIRE);

        // The array is read once, and each poll counts the active members of this same pool whose
        // actorType is 2.
        Object[] enemies = (Object[]) Phone.get("enemies");
        Phone.waitFor("three goblins", () -> {
            int goblins = 0;
            for (Object enemy : enemies) {
                if ((Boolean) Phone.call(enemy.getClass(), enemy, "isActive") && (Integer) Phone.field(enemy, "actorType") == 2) {
                    goblins++;
                }
            }
            return goblins == 3;
        });

        // Any message shown on a poll (playState 1) is dismissed with fire, so the demo can run on
        // to the camp.
        Phone.waitFor("the camp", () -> {
            if ((Integer) Phone.get("playState") == 1) {
                Phone.press(Phone.FIRE);
            }
            return Phone.state() == 5 && !(Boolean) Phone.get("inDemo");
        });
        assertEquals(0, Phone.get("stageIndex"));
        assertEquals("a fresh player", 100, Phone.field(Phone.player(), "hp"));
    }
}
