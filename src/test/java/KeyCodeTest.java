/*
 * Types key codes that start with a star and end with a hash, one press per character, and reads
 * the player afterwards. It covers an hp code, a gold code typed after an overlong run of zeros, a
 * code that must change nothing, and a code that draws a list over the game.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class KeyCodeTest {
    /**
     * Sends each character as its own press, in order.
     */
    static void type(String keys) throws Exception {
        for (char key : keys.toCharArray()) {
            Phone.press(key);
        }
    }

    @Test(timeout = 60000)
    public void theHpCodeSetsMaxHpAndHpAndAWrongCodeChangesNothing() throws Exception {
        Phone.start();
        Phone.takeMission(0);
        Phone.loneEnemy(0, 1000);
        Object player = Phone.player();
        // The value 300 is typed between the code's hash and a closing hash, and both maxHp and hp
        // take it.
        type("*25663#300#");
        assertEquals(300, Phone.field(player, "maxHp"));
        assertEquals(300, Phone.field(player, "hp"));

        // Fifteen zeros and a hash come first, so the gold code after them still has to be read
        // from its own star.
        type("000000000000000#");
        type("*66639#70#");
        assertEquals("a code after an overlong one", 70, Phone.field(player, "gold"));

        // This code must leave maxHp, hp, lives and gold at their earlier values.
        type("*24680#50#");
        assertEquals(300, Phone.field(player, "maxHp"));
        assertEquals(300, Phone.field(player, "hp"));
        assertEquals(3, Phone.get("lives"));
        assertEquals(70, Phone.field(player, "gold"));

        type("*4357#");
        Phone.frames(2);
        assertTrue("the list of codes over the game", Phone.count(Phone.screen(), 0, 10, 300) > 40000);
    }
}
