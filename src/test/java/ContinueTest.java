/*
 * Checks that moving down one menu item and pressing fire with nothing saved keeps the game in
 * state 0, and that a menu note is set and drawn.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ContinueTest {
    @Test
    public void continueWithNothingSavedStaysOnTheMenu() throws Exception {
        // a fresh record store: each test class has its own emulator
        Phone.start();
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        // The three frames let the game run on past the key press before the state and the note
        // are read.
        Phone.frames(3);
        assertEquals(0, Phone.state());
        assertTrue(((String) Phone.get("menuNote")).startsWith("没有"));
        assertTrue("the note is drawn", Phone.count(Phone.screen(), 0xff6060, 280, 310) > 20);
    }
}
