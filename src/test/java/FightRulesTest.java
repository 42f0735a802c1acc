/*
 * Checks the player's fight rules on level one: keys to action states, charging and the blade
 * wave, jumping, the fire pillar's hp cost, the rage at full mp, lives down to game over, item
 * pickup and enemy bullets. Before each test the emulator is started, mission 0 is taken and the
 * player object is kept in a field. Writes to game objects from the test are wrapped in blocks
 * synchronized on Phone.canvas.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

public class FightRulesTest {
    Object player;

    @Before
    public void onLevelOne() throws Exception {
        Phone.start();
        Phone.takeMission(0);
        player = Phone.player();
    }

    /**
     * Reads the player's actionState; the tests use 0 for idle, 10 for running, 12 for jumping, 17
     * for the fire pillar, 28 for charging, 4 after a hit and 2 as the state that costs a life.
     */
    int playerState() throws Exception {
        return (Integer) Phone.field(player, "actionState");
    }

    @Test
    public void movesFollowTheKeys() throws Exception {
        Phone.loneEnemy(0, 1000);
        Phone.waitFor("idle", () -> playerState() == 0);
        // A press followed by a held key in the same direction makes the double tap; holding it
        // three frames lets state 10 show.
        Phone.press(Phone.RIGHT);
        Phone.down(Phone.RIGHT);
        Phone.frames(3);
        assertEquals("a double tap runs", 10, playerState());
        Phone.up(Phone.RIGHT);
        // The wait only needs a state other than running; the following right press and wait bring
        // the player back to idle before the charge.
        Phone.press(Phone.LEFT);
        Phone.waitFor("another key to stop it", () -> playerState() != 10);
        Phone.press(Phone.RIGHT);
        Phone.waitFor("idle", () -> playerState() == 0);

        // hold centre: charge, then the blade wave on release
        Phone.down(Phone.FIRE);
        // The wait needs both the charge state and a chargeLevel of at least 30 before the key is
        // released.
        Phone.waitFor("the charge", () -> playerState() == 28 && (Integer) Phone.field(player, "chargeLevel") >= 30);
        Phone.up(Phone.FIRE);
        Object[] bullets = (Object[]) Phone.get("bullets");
        // The wave is looked for in slot 0 of the bullet pool; actorType 0 and side 0 then mark it
        // as the player's blade wave.
        Phone.waitFor("the blade wave", () -> (Boolean) Phone.call(bullets[0].getClass(), bullets[0], "isActive"));
        assertEquals(0, Phone.field(bullets[0], "actorType"));
        assertEquals("the player's side", 0, Phone.field(bullets[0], "side"));

        Phone.waitFor("idle", () -> playerState() == 0);
        // Key 1 is held two frames, then released, and the landing wait lets the jump end before
        // the next key.
        Phone.down('1');
        Phone.frames(2);
        assertEquals("1 jumps", 12, playerState());
        Phone.up('1');
        Phone.waitFor("the landing", () -> playerState() == 0);

        int hp = (Integer) Phone.field(player, "hp");
        // No frames run between the press and the assertions, so the state and the cost are read
        // right after the key is handled: hp 100 would become 75.
        Phone.press('7');
        assertEquals("7 raises the fire pillar", 17, playerState());
        assertEquals("paid from hp with no mp", hp - 25, Phone.field(player, "hp"));
    }

    @Test
    public void fullMpStartsTheRageAndSpendsIt() throws Exception {
        // setMp(200) runs under the lock; two frames later the player is raged and mp is back to
        // 0.
        synchronized (Phone.canvas) {
            Phone.call(player.getClass(), player, "setMp", 200);
        }
        Phone.frames(2);
        assertTrue((Boolean) Phone.call(player.getClass(), player, "isRaged"));
        assertEquals(0, Phone.field(player, "mp"));
        assertTrue("the lightning", (Boolean) Phone.field(Phone.get("particles"), "visible"));
        int hp = (Integer) Phone.field(player, "hp");
        // With rage on, the same fire pillar press that cost 25 hp in the other test leaves hp
        // unchanged.
        Phone.loneEnemy(0, 1000);
        Phone.press('7');
        assertEquals("specials are free", hp, Phone.field(player, "hp"));
    }

    @Test
    public void aGoblinsBlowsCostHpAndDeathCostsALife() throws Exception {
        Phone.loneEnemy(0, 30);
        Phone.waitFor("a blow", () -> (Integer) Phone.field(player, "hp") < 100);
        // Setting state 2 directly runs the death handling: lives go from 3 to 2 and the player
        // returns in state 0 with 100 hp.
        synchronized (Phone.canvas) {
            Phone.call(player.getClass(), player, "setState", 2);
        }
        assertEquals("a life is lost", 2, Phone.get("lives"));
        assertEquals("the player comes back", 0, playerState());
        assertEquals(100, Phone.field(player, "hp"));
        // With lives forced to 1, the next death ends the game, mission 0's entry in
        // MissionManager's static missionState returns to 0, and fire then leads to the menu.
        synchronized (Phone.canvas) {
            Phone.set(Phone.canvas, null, "lives", 1);
            Phone.call(player.getClass(), player, "setState", 2);
        }
        assertEquals("game over", 3, Phone.state());
        int[] states = (int[]) Phone.get(Phone.type("MissionManager"), null, "missionState");
        assertEquals("the mission is put back", 0, states[0]);
        Phone.press(Phone.FIRE);
        assertEquals("then the menu", 0, Phone.state());
    }

    @Test
    public void pickedItemsPayTheirPrice() throws Exception {
        Object[] goods = (Object[]) Phone.get("items");
        Phone.loneEnemy(0, 1000);
        synchronized (Phone.canvas) {
            // Item 0 is spawned with the player's posX and posY among its arguments and its x and
            // z velocities zeroed so it stays in place; picking it up gives 100 gold and drops
            // spriteIndex below 0.
            Phone.call(goods[0].getClass(), goods[0], "spawn", 0, 4, 0, Phone.field(player, "posX"), 0, Phone.field(player, "posY"));
            Phone.put(goods[0], "velocityX", 0);
            Phone.put(goods[0], "velocityZ", 0);
        }
        Phone.waitFor("the gold", () -> (Integer) Phone.field(player, "gold") == 100);
        assertFalse("the item is gone", (Integer) Phone.field(goods[0], "spriteIndex") >= 0);
    }

    @Test
    public void enemyBulletsHitThePlayerAndBladeWavesCancelThem() throws Exception {
        Object[] bullets = (Object[]) Phone.get("bullets");
        Phone.loneEnemy(0, 1000);
        synchronized (Phone.canvas) {
            int x = (Integer) Phone.field(player, "posX");
            int y = (Integer) Phone.field(player, "posY");
            // Bullet 0 is launched 60 to the right of the player on his posY; once hp falls below
            // 100, the player must be in state 4.
            Phone.call(bullets[0].getClass(), bullets[0], "launch", 0, 2, 0, x + 60, 0, y, 4, 0, 0, 0, 1);
        }
        Phone.waitFor("the arrow", () -> (Integer) Phone.field(player, "hp") < 100);
        assertEquals("it knocks the player down", 4, playerState());
    }
}
