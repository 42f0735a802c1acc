/**
 * Plays a scripted demo fight in which the player and up to three enemies follow step tables,
 * while messages, enemy spawns and camera scrolling are driven by the player's frame count.
 * initTables must run before updateDemo, because it builds the step-end tables that stepRole and
 * stepEnemies compare against. Each tick, updateDemo advances the player script, then the enemy
 * scripts, then matches roleFrame against roleEvents and messageEvents, and finally calls
 * moveCamera. The indices and frame counters are shared static state; they are cleared by
 * resetIndices, which restartDemo calls once the player script runs out. configureEnemyTable
 * points Enemy's spawn table at enemyTable.
 */
public class DemoScript {
    static final int STEP_WAIT = 0;
    static final int STEP_MOVE = 1;
    static final int STEP_JUMP = 2;
    static final int STEP_HOLD = 3;
    static final int STEP_END = 4;


    /**
     * Three rows of ten values. With the stride of 10 set by configureEnemyTable, spawnEnemies
     * makes 30 / 10 = 3 spawn attempts, and row j is paired with script enemySteps[j].
     */
    static final short enemyTable[] = {
            2 , 2 , 1 , 1 , 250 , -221 , 135 , 30 , -1 , 250 ,
            2 , 2 , 1 , 1 , 300 , -221 , 170 , 60 , -1 , 250 ,
            2 , 2 , 1 , 1 , 250 , -221 , 200 , 30 , -1 , 250 ,
    };


    /**
     * Entry i is shown when roleFrame equals messageEvents[i], so both arrays must keep the same
     * length and order. Segments inside an entry are separated by \f, and each segment begins with
     * a digit character.
     */
    static final String messages[] = {

            "0……？？？！！！",
            "0看情况似乎是中埋伏了，这些家伙果然是无所不在啊。\f" +
                    "2可恶的人类，这回看你往哪跑。\f" +
                    "0只凭你们这几只弱小的地精就想困住我？\f" +
                    "2居然敢小看我们，杀了这个人类！",

            "2哼，我们走着瞧！撤退！！！\f0……",
            "0总算把任务完成了，该回营地好好休息几天了。",
    };

    /**
     * spawnEnemies(i) runs when roleFrame equals roleEvents[i]. A value of 30 falls inside the
     * second role step, whose frames run from 12 to 32.
     */
    static final int roleEvents[] = {
            30
    };


    /**
     * Frame numbers are checked against roleFrame. With role step ends of 12, 32, 33, 53 … 85, 95,
     * 96, 136, 146, they fall in steps 1, 3, 16 and 19.
     */
    static final int messageEvents[] = {
            15 , 50 , 82 , 133
    };

    // each step: action, facing, keep-facing flag (0 keeps it), speedX, speedY, speedZ, ...,
    // duration in ticks
    static final int roleSteps[][] = {
            { 1 , 1 , 0 , 4 , 0 , 0 , 250 , 0 , 165 , 12 },
            { 0 , 1 , 0 , 0 , 0 , 0 , 0 , 0 , 165 , 20 },
            { 1 , 0 , 1 , 7 , 0 , 0 , 0 , 0 , 165 , 1 },
            { 0 , 1 , 0 , 0 , 0 , 0 , 0 , 0 , 165 , 20 },
            { 10 , 1 , 0 , 6 , 0 , 0 , 0 , 0 , 165 , 1 },
            { 11 , 1 , 0 , 0 , 0 , 0 , 0 , 0 , 165 , 1 },
            { 6 , 1 , 0 , 0 , 0 , 0 , 0 , 0 , 165 , 1 },
            { 7 , 1 , 0 , 0 , 0 , 0 , 0 , 0 , 165 , 1 },
            { 8 , 1 , 0 , 0 , 0 , 0 , 0 , 0 , 165 , 1 },
            { 9 , 1 , 0 , 0 , 0 , 0 , 0 , 0 , 165 , 1 },
            { 6 , 0 , 0 , 0 , 0 , 0 , 0 , 0 , 165 , 1 },
            { 7 , 0 , 0 , 0 , 0 , 0 , 0 , 0 , 165 , 1 },
            { 8 , 0 , 0 , 0 , 0 , 0 , 0 , 0 , 165 , 1 },
            { 17, 0 , 0 , 0 , 0 , 0 , 0 , 0 , 165 , 1 },
            { 1 , 0 , 0 , 4 , 0 , 0 , 250 , 0 , 165 , 1 },
            { 18, 0 , 0 , 0 , 0 , 0 , 0 , 0 , 165 , 1 },
            { 0 , 1 , 0 , 0 , 0 , 0 , 0 , 0 , 165 , 20 },
            { 28, 1 , 0 , 0 , 0 , 0 , 0 , 0 , 165 , 10 },
            { 29, 1 , 0 , 0 , 0 , 0 , 0 , 0 , 165 , 1 },
            { 0 , 1 , 0 , 0 , 0 , 0 , 0 , 0 , 165 , 40 },
            { 10 , 1 , 0 , 6 , 0 , 0 , 0 , 0 , 165 , 10 }
    };


    /**
     * Running totals of the last column of roleSteps, filled by initTables: 12, 32, 33, … up to
     * 146. Step i stays current until roleFrame reaches roleStepEnds[i].
     */
    static int roleStepEnds[];


    /**
     * One script per enemy slot, with rows laid out like roleSteps. stepEnemies reads
     * enemySteps[i] for enemies[i], so only slots 0 to 2 have a script.
     */
    static final int[][][] enemySteps =  {{
                { 20, 0 , 0 , 0 , 1  , 0 , 0 , 0 , 125 , 1 },
                { 0 , 0 , 0 , 0 , 0 , 0 , 0 , 0 , 125 , 10 },
                { 1 , 0 , 0 , 2 , 0  , 0 , 0 , 0 , 125 , 2 },
                { 1 , 1 , 0 , 3 , 0 , 3 , 0 , 0 , 125 , 1 },
                { 0 , 1 , 0 , 0 , 0 , 0 , 0 , 0 , 125 , 10 },
        },
        {
                { 20, 0 , 0 , 0 , 3  , 0 , 0 , 0 , 155 , 1 },
                { 0 , 0 , 0 , 0 , 3 , 0 , 0 , 0 , 155 , 12 },
                { 1 , 0 , 0 , 2 , 0  , 0 , 0 , 0 , 125 , 1 },
                { 0 , 0 , 0 , 0 , 0 , 0 , 0 , 0 , 125 , 60 },
                { 1 , 1 , 0 , 3 , 0 , 0 , 0 , 0 , 165 , 80 },
        },
        {
                { 20, 0 , 0 , 0 , 6  , 0 , 0 , 0 , 175 , 1 },
                { 0 , 0 , 0 , 0 , 0 , 0 , 0 , 0 , 175 , 14 },
                { 1 , 0 , 0 , 2 , 0  , 0 , 0 , 0 , 125 , 2 },
                { 0 , 0 , 0 , 0 , 0 , 0 , 0 , 0 , 125 , 10 },
                { 1 , 1 , 0 , 3 , 0 , -2 , 0 , 0 , 125 , 1 },
                { 0 , 1 , 0 , 0 , 0 , 0 , 0 , 0 , 125 , 10 }
        }};

    /**
     * Running totals of the last column for each script, each restarting at zero. For script 1,
     * the durations 1, 12, 1, 60, 80 give 1, 13, 14, 74, 154.
     */
    static int[][] enemyStepEnds;

    static final int[][] emptyArrays = { { } , { } };

    static final int DEMO_LEVEL = 18;
    static int roleStepIndex = 0;

    static int elapsedTicks  = 0;


    /**
     * Current step of each enemy script, indexed like enemySteps. Its four entries cover the three
     * scripts.
     */
    static int enemyStepIndex[] = new int[4];
    static int roleFrame  = 0;
    static int elseCounter;
    /**
     * Per-enemy frame counters compared with enemyStepEnds. They count only ticks on which that
     * enemy's actionState is 0.
     */
    static int enemyFrames[] = new int[4];


    FightCanvas game;

    public DemoScript(FightCanvas game){
        this.game = game;

    }


    /**
     * Also selects stage DEMO_LEVEL. Must run before updateDemo, which reads the arrays allocated
     * here.
     */
    public static void initTables()
    {
        FightCanvas.stageIndex = DEMO_LEVEL;

        int sum = 0;
        roleStepEnds = new int[roleSteps.length];

        for(int i = 0 ; i < roleStepEnds.length ; ++i )
        {
            // The last element of a step is its duration, so roleStepEnds[0] = 12 and
            // roleStepEnds[1] = 12 + 20 = 32.
            sum += roleSteps[i][roleSteps[i].length -  1 ];
            roleStepEnds[i] = sum;
        }

        enemyStepEnds = new int[enemySteps.length][];

        for(int i = 0 ; i < enemyStepEnds.length ; ++i )
        {
            // The sum restarts for each script because enemyFrames counts each enemy from its own
            // zero.
            sum = 0;

            enemyStepEnds[i] = new int[enemySteps[i].length];

            for(int j = 0 ; j < enemyStepEnds[i].length ; ++j )
            {
                sum += enemySteps[i][j][enemySteps[i][j].length - 1];

                enemyStepEnds[i][j] = sum;
            }

        }
    }


    /**
     * Called once per tick. Both scripts advance first, so the event checks below see the
     * roleFrame already incremented this tick; the camera moves last.
     */
    public static void updateDemo()
    {

        // Once the mission is marked done, the scripts, events and camera all stop changing.
        if(FightCanvas.missionDone) {
            return;
        }

        stepRole();

        stepEnemies();

        for (int i = 0; i < roleEvents.length; i++) {
            if(roleFrame == roleEvents[i])
            {
                spawnEnemies(i); 
            }
        }

        for (int i = 0; i < messageEvents.length; i++) {
            if(roleFrame == messageEvents[i])
            {
                showMessage(i);
            }
        }

        // Camera mode 0 follows the player using value; mode 1 scrolls by value unconditionally.
        // With no active, on-screen player and no active bullet, mode 0 runs with value 0.
        int type = 0;
        int value = 0;

        if (FightCanvas.player.isActive() && FightCanvas.player.isOnScreen()) {
            type = 0;   
            value = FightCanvas.player.velocityX; 
        }

        // The first active bullet overrides the player: the camera scrolls at its velocityX. It
        // holds at 0 while any active enemy stands at or left of the screen centre, scrollX +
        // screenWidth / 2.
        for (int i = 0; i < FightCanvas.bullets.length; i++) {

            if (FightCanvas.bullets[i].isActive()) {
                type = 1;
                value = FightCanvas.bullets[i].velocityX;

                for (int j = 0; j < FightCanvas.enemies.length; j++) {
                    if (FightCanvas.enemies[j].isActive())
                    {
                        if(FightCanvas.enemies[j].posX <= FightCanvas.scrollX + (FightCanvas.screenWidth >> 1))
                        {
                            value = 0; 
                        }
                    }
                }
                // Only the first active bullet is considered.
                break;   
            }
        }

        moveCamera(type, value);
    }

    /**
     * Reads the first six columns of a step. Most actions set facing and velocity straight from
     * the table, while 12 and 18 start a jump instead. Any other action, such as 11 or 29 in
     * roleSteps, changes nothing here beyond the setState already done by stepRole.
     */
    public static void applyRoleStep(int[] step)
    {
        int action = step[0];
        int facing = step[1];
        boolean keepDir = step[2] == 0;
        int speedX = step[3];
        int speedY  = step[4];
        int speedZ = step[5];

        switch(action)
        {
            case 0:
                FightCanvas.player.setFacing(facing, keepDir);
                FightCanvas.player.setVelocity(speedX, speedY, speedZ);
                break;

            case 7:
            case 1:
                FightCanvas.player.setFacing(facing, keepDir);
                FightCanvas.player.setVelocity(speedX, speedY, speedZ);
                break;

            case 9:
            case 8:
            case 17:
            case 16:
            case 15:
            case 14:
            case 6:
            FightCanvas.player.setFacing(facing, keepDir);
            FightCanvas.player.setVelocity(speedX, speedY, speedZ);
            break;

            case 28:
                FightCanvas.player.setFacing(facing, keepDir);
                FightCanvas.player.setVelocity(speedX, speedY, speedZ);
                break;

            case 10:
                FightCanvas.player.setFacing(facing, keepDir);
                FightCanvas.player.setVelocity(speedX, speedY, speedZ);
                break;

            // Disables the player and sets gravity 3. The vertical speed comes from
            // computeJumpDistance with 50, and the z speed is forced to 0.
            case 12:

                FightCanvas.player.setFacing(facing, keepDir);
                FightCanvas.player.active = false;
                FightCanvas.player.setGravity(3);
                FightCanvas.player.setVelocity(speedX, FightCanvas.player.computeJumpDistance(FightCanvas.player.getGravity(), 50), 0);

                break;

            // Like action 12, except that facing is left alone, gravity is 2, the argument is 60
            // and the horizontal speed is 0 as well.
            case 18:
                FightCanvas.player.active = false;
                FightCanvas.player.setGravity(2);
                FightCanvas.player.setVelocity(0, FightCanvas.player.computeJumpDistance(FightCanvas.player.getGravity(), 60), 0);
                break;

            default:
                break;
        }
    }

    /**
     * Uses the same column layout as applyRoleStep, applied to enemies[enemy].
     */
    public static void applyEnemyStep(int[] step , int enemy )
    {
        int action = step[0];
        int facing = step[1];
        boolean keepDir = step[2] == 0;
        int speedX = step[3];
        int speedY = step[4];
        int speedZ = step[5];

        switch(action)
        {
            // Action 0 stops the enemy whatever the speed columns say. Script 1's second step
            // lists speedY 3 but still gets velocity 0, 0, 0.
            case 0:
                FightCanvas.enemies[enemy].setFacing(facing, keepDir);
                FightCanvas.enemies[enemy].setVelocity(0, 0, 0);
                break;

            case 1:
                FightCanvas.enemies[enemy].setFacing(facing, keepDir);
                FightCanvas.enemies[enemy].setVelocity(speedX, speedY, speedZ);
                break;

            case 10:
                FightCanvas.enemies[enemy].setFacing(facing, keepDir);
                FightCanvas.enemies[enemy].setVelocity(speedX, speedY, speedZ);
                break;

            // Action 20 disables the enemy and sets gravity 2 while keeping the table speeds, for
            // example speedY 6 in script 2's first step.
            case 20:
                FightCanvas.enemies[enemy].setFacing(facing, keepDir);
                FightCanvas.enemies[enemy].active = false;
                FightCanvas.enemies[enemy].setGravity(2);
                FightCanvas.enemies[enemy].setVelocity(speedX, speedY, speedZ);
                break;

            default:
                break;
        }
    }

    /**
     * Advances the player script only on ticks where actionState is 0; on other ticks only update
     * runs. The current step is re-applied on every such tick, not just when it starts.
     */
    public static void stepRole()
    {
        if (FightCanvas.player.actionState == 0) {
            FightCanvas.player.setState(roleSteps[roleStepIndex][0]);

            applyRoleStep(roleSteps[roleStepIndex]);

            ++ roleFrame;
            // For example, when roleFrame reaches 12, step 0 gives way to step 1.
            if (roleFrame >= roleStepEnds[roleStepIndex]) {
                ++ roleStepIndex;
                // Past the last of the 21 steps (146 frames in total), the index is clamped and
                // the demo restarts. The restart resets roleStepIndex to 0 before the log line
                // below prints it.
                if (roleStepIndex > roleStepEnds.length - 1) {
                    roleStepIndex = roleStepEnds.length - 1;


                    System.out.println("role action finish!!!");
                    restartDemo();
                }

                System.out.println("demoRoleStep:" + roleStepIndex);

            }
        }


        FightCanvas.player.update();
    }

    /**
     * Uses the same scheme as stepRole for each active enemy. A finished script stays on its last
     * step and keeps re-applying it, rather than triggering a restart.
     */
    public static void stepEnemies()
    {
        for (int i = 0; i < FightCanvas.enemies.length; i++) {
            if (FightCanvas.enemies[i].isActive())
            {
                if(FightCanvas.enemies[i].actionState == 0)
                {
                    FightCanvas.enemies[i].setState(enemySteps[i][enemyStepIndex[i]][0]);
                    applyEnemyStep(enemySteps[i][enemyStepIndex[i]] , i);

                    ++ enemyFrames[i];

                    if(enemyFrames[i] >= enemyStepEnds[i][enemyStepIndex[i]])
                    {
                        ++ enemyStepIndex[i];
                        if(enemyStepIndex[i] > enemyStepEnds[i].length - 1)
                        {
                            enemyStepIndex[i] = enemyStepEnds[i].length - 1;
                        }

                        System.out.println("demoEnemyStep:" + enemyStepIndex[i]);


                    }

                }

                FightCanvas.enemies[i].update();

            }
        }
    }

    public static void showMessage(int i)
    {
        FightCanvas.showMessage(i , messages[i]);
    }

    public static void doNothing()
    {

    }

    /**
     * Builds a new scrollX from the current one, records the applied shift in shakeOffset, then
     * clamps the result to the map.
     */
    public static void moveCamera(int type , int speed) {
        int fastSpeed = 4;
        int newX = FightCanvas.scrollX;
        FightCanvas.shakeOffset = 0;
        FightCanvas.scrollMin = 0;
        FightCanvas.scrollMax = MapScene.getMapLength();
        switch (type) {
            case 0:
                if (FightCanvas.player.isReady()) {
                    if (FightCanvas.player.facing == 0) {
                        // With screenWidth 240 the threshold is (240 >> 3) * 5 = 150, so a player
                        // facing 0 fewer than 150 px from the left edge pulls the view 4 px left.
                        if (FightCanvas.player.posX - FightCanvas.scrollX < (FightCanvas.screenWidth >> 3) * 5) {
                            FightCanvas.shakeOffset = -fastSpeed;
                            newX -= fastSpeed;
                        }
                    } else {
                        if ((FightCanvas.scrollX + FightCanvas.screenWidth) - FightCanvas.player.posX < (FightCanvas.screenWidth >> 3) * 5) {
                            FightCanvas.shakeOffset = fastSpeed;
                            newX += fastSpeed;
                        }
                    }
                    // shakeOffset is cleared here, so the ready branch leaves it at 0 unless the
                    // off-screen catch-up below sets it.
                    FightCanvas.shakeOffset = 0;
                } else {
                    // When the player is not ready, the branch uses baseFacing and the caller's
                    // speed, shifting when the player is within half a screen of the edge on that
                    // side. Both sides add speed, so its sign decides the direction.
                    if (FightCanvas.player.baseFacing == 0) {
                        if (FightCanvas.player.posX - FightCanvas.scrollX < FightCanvas.screenWidth >>  1) {
                            FightCanvas.shakeOffset = speed;
                            newX += speed;
                        }
                    } else {
                        if ((FightCanvas.scrollX + FightCanvas.screenWidth) - FightCanvas.player.posX < FightCanvas.screenWidth >>  1) {
                            FightCanvas.shakeOffset = speed;
                            newX += speed;
                        }
                    }
                }
                // An off-screen player is chased 20 px per call toward the side it is on.
                if (!FightCanvas.player.isOnScreen()) {
                    if (FightCanvas.player.posX < FightCanvas.scrollX) {
                        newX -= 20;
                        FightCanvas.shakeOffset = -20;
                    } else {
                        newX += 20;
                        FightCanvas.shakeOffset = 20;
                    }
                }
                break;
            case 1:
                newX += speed;
                FightCanvas.shakeOffset = speed;
                break;
        }
        // Clamps to scrollMin through scrollMax - screenWidth and clears the offset when an edge
        // is hit. For example, a map of 1000 and a width of 240 cap scrollX at 760.
        if (newX <= FightCanvas.scrollMin) {
            newX = FightCanvas.scrollMin;
            FightCanvas.shakeOffset = 0;
        } else if (newX >= FightCanvas.scrollMax - FightCanvas.screenWidth) {
            newX = FightCanvas.scrollMax - FightCanvas.screenWidth;
            FightCanvas.shakeOffset = 0;
        }
        FightCanvas.scrollX = newX;

        if (FightCanvas.scrollX < 0) {
            FightCanvas.scrollX = 0;
            FightCanvas.shakeOffset = 0;
        } else if (FightCanvas.scrollX + FightCanvas.screenWidth > MapScene.getMapLength()) {
            FightCanvas.scrollX = MapScene.getMapLength() - FightCanvas.screenWidth;
            FightCanvas.shakeOffset = 0;
        }
    }

    /**
     * Makes one spawn attempt per spawn-table row (3 with configureEnemyTable). A row with no free
     * slot (a negative index) is skipped, and an exception from one spawn is printed before the
     * loop moves to the next row.
     */
    public static void spawnEnemies(int role)
    {
        for (int j = 0; j < Enemy.spawnTable.length / Enemy.spawnStride; j++) {
            int i = FightCanvas.findFreeSlot(FightCanvas.enemies);

            System.out.println("enemy_id:" + i);

            if (i >= 0) {
                try {
                    FightCanvas.spawnEnemy(i, j);

                    System.out.println("x="+FightCanvas.enemies[i].posX+",y="+FightCanvas.enemies[i].posY+",z="+FightCanvas.enemies[i].posZ);

                    // Script j's current step is applied to enemies[j] at once, before the next
                    // stepEnemies call.
                    applyEnemyStep(enemySteps[j][enemyStepIndex[j]] , j);

                    System.out.println("speedx="+FightCanvas.enemies[i].velocityX+",speedy="+FightCanvas.enemies[i].velocityY+",speedz="+FightCanvas.enemies[i].velocityZ);

                    } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Leaves demo mode and switches FightCanvas to loading. resetIndices runs last, so the next
     * demo starts again from step 0 and frame 0.
     */
    public static void restartDemo()
    {
        FightCanvas.inDemo = false;
        FightCanvas.resetPlay();
        FightCanvas.requestExit();
        FightCanvas.setState(FightCanvas.PLAY_RUN);
        FightCanvas.changeState(FightCanvas.STATE_LOADING);
        resetIndices();

    }

    /**
     * Fresh four-element arrays of zeros replace the per-enemy counters.
     */
    public static void resetIndices()
    {
        roleStepIndex = 0;
        elapsedTicks  = 0;

        enemyStepIndex = new int[4];
        roleFrame  = 0;
        elseCounter  = 0;
        enemyFrames = new int[4];
    }


    /**
     * The stride of 10 must match enemyTable's row width, which gives 3 rows.
     */
    public static void configureEnemyTable() {
        Enemy.spawnStride = 10;
        Enemy.spawnTable = enemyTable;
    }
}
