/*
 * Checks the main menu by counting pixels of given colors in ranges of the screen, opens help with
 * fire on the fourth item and leaves it with the right soft key, then picks the exit item and
 * waits for the game to stop.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class MenuTest {
    /**
     * The yellow marks the chosen item and the white the others.
     */
    static final int YELLOW = 0xf8e109, WHITE = 0xffffff;

    @Test
    public void menuShowsHelpAndExits() throws Exception {
        Phone.start();
        assertEquals(0, Phone.state());
        int[] menu = Phone.screen();
        assertTrue("the chosen item is drawn in yellow", Phone.count(menu, YELLOW, 68, 88) > 10);
        assertTrue("the other items in white", Phone.count(menu, WHITE, 90, 200) > 50);

        for (int i = 0; i < 3; i++) {
            Phone.press(Phone.DOWN);
        }
        Phone.press(Phone.FIRE);
        assertEquals("help", 1, Phone.state());
        Phone.frames(2);
        int[] help = Phone.screen();
        assertTrue("its lines are drawn", Phone.count(help, WHITE, 20, 260) > 150);
        Phone.press(Phone.SOFT_RIGHT);
        assertEquals(0, Phone.state());

        Phone.press(Phone.DOWN);
        Phone.press(Phone.DOWN);
        // Fire goes straight to the display's keyPressed rather than through Phone.press, and the
        // stop is then seen only through running turning false.
        Phone.display.keyPressed(Phone.FIRE);
        Phone.waitFor("exit to stop the game", () -> !(Boolean) Phone.get("running"));
    }
}
