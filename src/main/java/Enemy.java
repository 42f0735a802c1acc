/**
 * An enemy fighter. The rows of its level bring it on (FightCanvas.spawnEnemy); outside the opening
 * demo it faces the player, closes in and attacks in reach, and some launch bullets. A pool slot is
 * free while it is in state 2, dead and hidden.
 */
public class Enemy extends CombatRole {
    static final int WALK_SPEED = 2;
    static final int ATTACK_COOLDOWN = 20;
    static final int SHOT_COOLDOWN = 60;
    static final int SHOT_SPEED = 4;
    static final int FALL_SPEED = 8;
    static final int LINE_RANGE = 6;

    /**
     * Enemy rows, spawnStride (10) shorts each:
     * 0 actor index (Actor loads its images), 1 the Bullet type it launches (0: none), 2 how many
     * come from the row, 3 facing at spawn (1: right), 4 x, 5 height (negative: it drops in through
     * state 20), 6 depth y, 7 hp, 8 the Goods kind it leaves when it dies (-1: none), 9 the camera
     * x that brings it on: the row comes once the view's right edge reaches it.
     */
    static short[] spawnTable = new short[0];
    static int spawnStride = 10;

    /**
     * The rows of each level, 0 to 20: goblins (2) on mission 0's levels, crystals (Goods 2) on
     * mission 1's, the rock orc (10) on 6, red dragons (6) on 10 and 11, mushrooms (Goods 3) on 12
     * and 13, the black dragon (12) on 20.
     */
    static final short[][] stageRows = {
            {},
            {2, 0, 4, 0, 200, 0, 140, 30, -1, 240, 2, 0, 4, 0, 600, -221, 180, 30, -1, 640,
                    2, 0, 6, 0, 1000, 0, 200, 30, -1, 1040, 2, 0, 6, 0, 1380, -221, 160, 30, -1, 1420},
            {2, 0, 10, 0, 200, -221, 150, 30, -1, 0, 2, 0, 10, 1, 40, -221, 210, 30, -1, 0},
            {2, 0, 3, 0, 200, 0, 150, 30, 2, 240, 1, 2, 3, 0, 560, 0, 200, 20, 2, 600,
                    2, 0, 3, 0, 960, -221, 170, 30, 2, 1000, 1, 2, 3, 0, 1360, 0, 140, 20, 2, 1400},
            {2, 0, 3, 0, 200, 0, 170, 30, 2, 240, 1, 2, 3, 0, 560, -221, 140, 20, 2, 600,
                    2, 0, 4, 0, 960, 0, 200, 30, 2, 1000, 1, 2, 3, 0, 1360, 0, 160, 20, 2, 1400},
            {2, 0, 3, 0, 200, 0, 160, 30, 0, 240, 4, 1, 3, 0, 560, 0, 200, 30, -1, 600,
                    2, 0, 3, 0, 960, -221, 150, 30, 1, 1000, 4, 1, 2, 0, 1360, 0, 180, 30, -1, 1400},
            {2, 0, 3, 0, 200, 0, 150, 30, -1, 0, 10, 4, 1, 0, 200, -221, 190, 150, 0, 0},
            {2, 0, 40, 0, 200, -221, 150, 30, -1, 0, 1, 2, 20, 1, 40, 0, 200, 20, 0, 0,
                    2, 0, 40, 1, 40, -221, 180, 30, 1, 0},
            {7, 0, 3, 0, 200, 0, 150, 40, 0, 240, 8, 1, 3, 0, 560, 0, 190, 40, -1, 600,
                    9, 3, 1, 0, 960, 0, 170, 80, 1, 1000, 7, 0, 3, 0, 1360, -221, 160, 40, -1, 1400},
            {8, 1, 2, 0, 200, 0, 150, 40, -1, 0, 7, 0, 2, 1, 40, -221, 190, 40, 0, 0},
            {6, 3, 4, 0, 200, -221, 160, 60, 0, 240, 6, 3, 4, 0, 800, -221, 190, 60, -1, 840,
                    2, 0, 3, 0, 1200, 0, 150, 30, 1, 1240},
            {6, 3, 4, 0, 200, -221, 170, 60, -1, 240, 6, 3, 4, 0, 800, -221, 150, 60, 0, 840,
                    5, 0, 3, 0, 1200, 0, 200, 40, 1, 1240},
            {3, 0, 4, 0, 200, 0, 160, 40, 3, 240, 11, 5, 2, 0, 600, 0, 200, 40, 3, 640,
                    3, 0, 5, 0, 1000, 0, 150, 40, 3, 1040},
            {3, 0, 5, 0, 200, 0, 180, 40, 3, 240, 11, 5, 2, 0, 600, -221, 150, 40, 3, 640,
                    3, 0, 5, 0, 1000, 0, 200, 40, 3, 1040},
            {10, 4, 1, 0, 200, 0, 170, 150, 0, 240, 2, 0, 4, 0, 600, -221, 150, 30, 1, 640,
                    11, 5, 2, 0, 1000, 0, 200, 40, -1, 1040},
            {2, 0, 3, 0, 200, -221, 160, 30, -1, 0, 4, 1, 2, 1, 40, 0, 200, 30, 0, 0},
            {6, 3, 20, 0, 200, -221, 160, 60, 0, 240, 9, 3, 20, 0, 800, -221, 190, 80, 1, 840},
            {6, 3, 30, 0, 200, -221, 170, 60, 0, 0, 9, 3, 30, 1, 40, -221, 150, 80, 1, 0},
            {6, 3, 3, 0, 200, -221, 160, 60, 0, 240, 9, 3, 3, 0, 800, -221, 190, 80, 1, 840,
                    5, 0, 4, 0, 1200, 0, 150, 40, -1, 1240},
            {9, 3, 3, 0, 200, -221, 170, 80, 0, 240, 6, 3, 3, 0, 800, -221, 150, 60, 1, 840,
                    8, 1, 4, 0, 1200, 0, 200, 40, -1, 1240},
            {6, 3, 2, 0, 200, -221, 160, 60, 0, 0, 12, 3, 1, 0, 160, -221, 190, 300, -1, 0},
    };

    /**
     * The Goods kind left at death, -1 for none.
     */
    int item = -1;
    int shotType;
    /**
     * Set by spawn, cleared when FightCanvas.onFighterDown has counted the fall.
     */
    boolean spawned;

    public Enemy() {
        deactivate();
    }

    static void loadStage(int level) {
        spawnStride = 10;
        spawnTable = stageRows[level];
    }

    public void deactivate() {
        actionState = 2;
        spawned = false;
        setVisible(false);
    }

    /**
     * Brings the enemy on from a row of spawnTable.
     */
    public void spawn(int slot, int row) throws Exception {
        int at = row * spawnStride;
        setMaxHp(spawnTable[at + 7]);
        setHp(spawnTable[at + 7]);
        init(slot, spawnTable[at], spawnTable[at + 5] < 0 ? 20 : 0, spawnTable[at + 4], spawnTable[at + 5],
                spawnTable[at + 6], spawnTable[at + 3]);
        shotType = spawnTable[at + 1];
        item = spawnTable[at + 8];
        spawned = true;
        setCooldown(ATTACK_COOLDOWN);
        // Only a finished enemy's attacks hit the player.
        finish(true);
        if (actionState == 20) {
            active = false;
            setGravity(2);
            setVelocity(0, 0, 0);
        }
    }

    /**
     * State 20 drops in under gravity and lands into 0.
     */
    public void updateState() {
        if (actionState != 20) {
            super.updateState();
            return;
        }
        applyVelocity();
        velocityY += getGravity();
        if (offsetY >= 0) {
            offsetY = 0;
            active = true;
            setState(0);
        }
    }

    /**
     * The least fight: from idle or walking, face the player, close in, attack in reach; a shooter
     * launches its bullet from afar.
     */
    public void think() {
        if (getCooldown() > 0) {
            setCooldown(getCooldown() - 1);
        }
        CombatRole target = FightCanvas.player;
        if ((actionState != 0 && actionState != 1) || !target.isActive()) {
            return;
        }
        int dx = target.posX - posX;
        int dy = target.posY - posY;
        int reach = (width >> 1) + 24;
        setFacing(dx > 0 ? 1 : 0, true);
        if (Math.abs(dx) <= reach && Math.abs(dy) <= LINE_RANGE) {
            if (getCooldown() == 0) {
                setState(6);
                setCooldown(ATTACK_COOLDOWN);
            } else if (actionState == 1) {
                setState(0);
            }
            return;
        }
        if (shotType > 0 && getCooldown() == 0 && (shotType > 2 || Math.abs(dy) <= LINE_RANGE)) {
            shoot(target);
            setCooldown(SHOT_COOLDOWN);
            return;
        }
        if (actionState == 0) {
            setState(1);
        }
        int step = dy > 1 ? 1 : dy < -1 ? -1 : 0;
        setVelocity(Math.abs(dx) > reach ? WALK_SPEED : 0, 0, step * WALK_SPEED);
    }

    /**
     * Types 1 and 2 fly from the enemy toward its facing; types 3 to 5 fall on the player from the
     * points of a row of Bullet.launchOffsets.
     */
    private void shoot(CombatRole target) {
        if (shotType < 3) {
            int slot = FightCanvas.findFreeSlot(FightCanvas.bullets);
            if (slot >= 0) {
                FightCanvas.bullets[slot].launch(slot, shotType, 0, posX, offsetY, posY, SHOT_SPEED, 0, 0, facing, 1);
            }
            return;
        }
        int[] points = Bullet.launchOffsets[ImageUtils.randomIndex(Bullet.launchOffsets.length)];
        for (int i = 0; i + 2 < points.length; i += 3) {
            int slot = FightCanvas.findFreeSlot(FightCanvas.bullets);
            if (slot < 0) {
                return;
            }
            FightCanvas.bullets[slot].launch(slot, shotType, 0, target.posX + points[i], points[i + 1],
                    target.posY + points[i + 2], 0, shotType == 3 ? FALL_SPEED : 0, 0, facing, 1);
        }
    }
}
