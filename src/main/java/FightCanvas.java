/*
 * Runs a side-scrolling brawler on a MIDP Canvas. A loop thread calls step about every FRAME_MS
 * under a lock on the class. Each step reads the keys gathered since the last frame, advances the
 * current screen (menu, help, about, game over, loading or play) and renders it into an off-screen
 * image that paint copies out. On the play screen the player and enemies move, each level's enemy
 * and animal rows come on as the camera passes their x, and the pools of bullets, items, traps,
 * animals and bosses update before collisions and camera shake. Level changes go through the
 * loading screen, where LoadingTask runs and startLevel then places the player, traps and bosses;
 * mission talk, the exit door, pause, music and the saved record share the same static state.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.ByteArrayInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

/**
 * The game's canvas and main loop. FightMIDlet builds it twice: new FightCanvas(midlet).start()
 * sets the game up and starts the loop thread, and new FightCanvas() is the full-screen canvas
 * that it shows. What the other classes share is static here. Each frame the loop updates the
 * game and draws it into an off-screen image, which paint copies to the screen.
 */
public class FightCanvas extends Canvas implements Runnable {
    // screens, set by changeState
    static final int STATE_MENU = 0;
    static final int STATE_HELP = 1;
    static final int STATE_ABOUT = 2;
    static final int STATE_GAME_OVER = 3;
    static final int STATE_LOADING = 4;
    static final int STATE_PLAY = 5;

    // play sub-states, set by setState
    static final int PLAY_RUN = 0;
    static final int PLAY_MESSAGE = 1;

    // key masks: isKeyDown, isKeyPressed
    static final int KEY_UP = 1;
    static final int KEY_DOWN = 2;
    static final int KEY_LEFT = 4;
    static final int KEY_RIGHT = 8;
    static final int KEY_FIRE = 16;
    static final int KEY_JUMP_LEFT = 64;
    static final int KEY_JUMP_RIGHT = 128;
    static final int KEY_PILLAR = 256;
    static final int KEY_AIR_SLASH = 512;
    static final int KEY_MENU = 1024;
    static final int KEY_BACK = 2048;
    static final int SOFT_LEFT = -6;
    static final int SOFT_RIGHT = -7;

    /**
     * Target length of one frame in milliseconds: run sleeps whatever is left of it, and
     * getElapsedTime turns counted play frames into time with it.
     */
    static final int FRAME_MS = 60;
    /**
     * Lives at a new game; onFighterDown takes one per death, so with 3 the third death ends the
     * game.
     */
    static final int LIVES = 3;
    // the ground band that actors walk in, in depth (posY); its bottom sits this far above the
    // screen's bottom
    static final int GROUND_TOP = 100;
    static final int GROUND_MARGIN = 40;
    // how close to the view's edges an actor may walk
    static final int VIEW_EDGE = 8;
    /**
     * Width of the exit strip that updatePlay places at the map's far end once a level is cleared.
     */
    static final int DOOR_WIDTH = 30;
    static final int TRAP_SPEED = 3;
    /**
     * Height passed to the pig animal that comes on once per level, on the first frame the camera
     * moves.
     */
    static final int PIG_HEIGHT = 40;
    /**
     * Spacing in x between the enemies of one spawn row: the third enemy of a row whose x is 200
     * stands at 200 + 2 * 30 = 260.
     */
    static final int REPEAT_GAP = 30;
    /**
     * Record store name; the save is kept as its one record, id 1.
     */
    static final String SAVE_STORE = "fight";

    /**
     * Defaults only: the shown canvas and sizeChanged overwrite them, and step rebuilds the
     * off-screen buffer when they differ from its size.
     */
    static int screenWidth = 240;
    static int screenHeight = 320;
    /**
     * Camera offsets: scrollX is the view's left edge in map x, scrollY the vertical shake offset
     * that updatePlay recomputes each frame.
     */
    static int scrollX;
    static int scrollY;
    /**
     * Set by startLevel to 0 and the map's length.
     */
    static int scrollMin;
    static int scrollMax;
    static int shakeOffset;
    /**
     * Shake strength and the frames it has left; startShake sets both and updatePlay counts the
     * frames down.
     */
    static int shakeAmplitude;
    static int shakeFrames;
    /**
     * Incremented once per step on every screen; it paces the loading dots and the blinking
     * next-page mark.
     */
    static int frameCount;

    /**
     * The player and fixed-size pools, created once in start; a full pool makes findFreeSlot
     * return -1, so the spawn or shot that wanted a slot waits or is dropped.
     */
    static CombatRole player;
    static Enemy[] enemies;
    static Bullet[] bullets;
    static Goods[] items;
    static Boss[] npcs;
    static Animal[] animals;
    static Trap[] traps;
    static ScreenFader door;
    static MissionManager missions;
    static ImageUtils imageUtils;
    static Particles particles;
    static KeyCodeMenu keyCodeMenu;

    /**
     * [0] the speakers' portraits, 32x32 each; [1] the next-page mark; [2] the bubble pointer;
     * [3] the bubble.
     */
    static Image[] dialogImages = new Image[4];
    /**
     * Strips of the digits 0-9, 7x8 each, one colour each; [9] draws the price bubbles.
     */
    static Image[] textColors = new Image[10];
    static Font smallFont;

    /**
     * The level being played, 0 being the camp; it indexes the per-level tables of traps, boss
     * placements and animals.
     */
    static int stageIndex;
    /**
     * Set by newGame so the opening demo plays first; while set, DemoScript drives play, and no
     * HUD, traps, bosses, mission events or save happen.
     */
    static boolean inDemo;
    /**
     * Cleared at each level start; while one is set, fire either talks to the guard or opens the
     * mission list.
     */
    static boolean missionStart;
    static boolean missionMenu;
    /**
     * Set by onMissionConditionMet; the next camp start shows the mission's closing words and
     * clears it.
     */
    static boolean missionDone;
    /**
     * Mission-list overlay: while set, play is frozen and any key closes it.
     */
    static boolean worldMode;
    /**
     * Mission-complete box: while set, play is frozen and fire takes the reward.
     */
    static boolean resultMenu;
    /**
     * True on the frames in which the camera moved.
     */
    static boolean autoScroll;
    /**
     * 0 until this level's pig has come on; beginLoading sets it back to 0.
     */
    static int extraSpawned;
    static int lives;

    static int gameState = STATE_MENU;
    static int playState;
    /**
     * Cleared by changeState, so each entry into the loading screen starts exactly one loading
     * task.
     */
    static boolean loadStarted;
    static boolean paused;
    static boolean pauseHelp;
    /**
     * Set after talking to the guard, so that closing the last dialogue page starts the offered
     * mission.
     */
    static boolean offerPending;
    /**
     * musicOn is the one sound setting; music holds the looping tune's player while it plays,
     * otherwise null.
     */
    static boolean musicOn;
    static Player music;
    static int menuIndex;
    static int pauseIndex;
    /**
     * Red note under the main menu; changeState and a menu choice clear it.
     */
    static String menuNote;
    /**
     * Pages of the open dialogue and the one shown; playState is PLAY_MESSAGE while it is open.
     */
    static String[] messagePages;
    static int messagePage;
    // the next enemy and animal rows to bring on, and how many came from the enemy row
    static int enemyRow;
    static int enemyRepeat;
    static int animalRow;
    // the place of stageIndex in the current mission's levels
    static int missionLevel;
    /**
     * Play frames counted only past the overlay and pause checks, so paused time is left out;
     * startMission resets it for a newly taken mission.
     */
    static int missionTicks;

    /**
     * keysHeld follows key down and up; keysPressed gathers presses between frames and step moves
     * them into framePressed, so a tap shorter than a frame is still seen in exactly one frame.
     */
    static int keysHeld;
    static int keysPressed;
    static int framePressed;

    /**
     * The displayed canvas, which the loop repaints and which holds the key code menu.
     */
    static FightCanvas shown;
    /**
     * Off-screen frame; null until the first step, then rebuilt when the screen size changes.
     */
    static Image buffer;
    /**
     * Loop flag: set before the thread starts, cleared by the menu's quit entry.
     */
    static boolean running;

    private FightMIDlet owner;

    /**
     * This instance only keeps the MIDlet and runs start; it is not the canvas that is displayed.
     */
    public FightCanvas(FightMIDlet midlet) {
        owner = midlet;
    }

    /**
     * The canvas that FightMIDlet shows: it takes the keys and copies the frame to the screen.
     */
    public FightCanvas() {
        // Full-screen mode is set before the size is read, so the stored width and height are the
        // full-screen ones.
        setFullScreenMode(true);
        shown = this;
        keyCodeMenu = new KeyCodeMenu(this);
        screenWidth = getWidth();
        screenHeight = getHeight();
    }

    /**
     * Creates the shared objects once, shows the canvas and starts the loop.
     */
    public void start() {
        // Pools are sized once here: 4 enemies, 8 bullets, 8 items, 2 bosses, 6 animals and 16
        // traps.
        owner.init();
        imageUtils = new ImageUtils();
        Sprite.bindGame(this);
        smallFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        player = new CombatRole();
        player.reset();
        enemies = new Enemy[4];
        for (int i = 0; i < enemies.length; i++) {
            enemies[i] = new Enemy();
        }
        bullets = new Bullet[8];
        for (int i = 0; i < bullets.length; i++) {
            bullets[i] = new Bullet();
        }
        items = new Goods[8];
        for (int i = 0; i < items.length; i++) {
            items[i] = new Goods();
        }
        npcs = new Boss[2];
        for (int i = 0; i < npcs.length; i++) {
            npcs[i] = new Boss();
        }
        animals = new Animal[6];
        for (int i = 0; i < animals.length; i++) {
            animals[i] = new Animal();
        }
        traps = new Trap[16];
        for (int i = 0; i < traps.length; i++) {
            traps[i] = new Trap();
        }
        door = new ScreenFader();
        missions = new MissionManager();
        particles = new Particles();
        owner.refreshDisplay();
        // The flag is raised before the thread starts, so the loop does not end on its first
        // check.
        running = true;
        new Thread(this).start();
    }

    public void run() {
        while (running) {
            long begin = System.currentTimeMillis();
            // Update, repaint and serviceRepaints run under the class lock; serviceRepaints waits
            // for paint to copy this frame, so the buffer is not redrawn while it is being copied.
            synchronized (FightCanvas.class) {
                step();
                shown.repaint();
                shown.serviceRepaints();
            }
            // Sleep for what is left of the frame, at least 5 ms: a 45 ms step sleeps 15 ms, a 70
            // ms step gives -10 and sleeps 5.
            long wait = FRAME_MS - (System.currentTimeMillis() - begin);
            try {
                Thread.sleep(wait > 5 ? wait : 5);
            } catch (InterruptedException e) {
                // An interrupt ends the loop for good, even though running is still true.
                return;
            }
        }
    }

    /**
     * One frame: the keys pressed since the last frame, the screen's logic, then its drawing.
     */
    static void step() {
        frameCount++;
        // Presses that arrived since the last frame become this frame's, and the collector is
        // emptied for the next.
        framePressed = keysPressed;
        keysPressed = 0;
        switch (gameState) {
            case STATE_MENU:
                updateMenu();
                break;
            case STATE_HELP:
            case STATE_ABOUT:
            case STATE_GAME_OVER:
                // The mask tests either key, so back or fire leaves these screens.
                if (isKeyPressed(KEY_BACK | KEY_FIRE)) {
                    changeState(STATE_MENU);
                }
                break;
            case STATE_LOADING:
                // A load that failed stays loading: the right soft key leaves it.
                if (!loadStarted) {
                    loadStarted = true;
                    // Task 4 is the level load, and its start empties the pools through
                    // beginLoading.
                    new LoadingTask().start(4);
                } else if (!LoadingTask.isLoading) {
                    // The task has finished, so the level is set up and play begins.
                    startLevel();
                } else if (isKeyPressed(KEY_BACK)) {
                    changeState(STATE_MENU);
                }
                break;
            case STATE_PLAY:
                updatePlay();
                break;
        }
        // Built on the first frame and again after the screen size changes.
        if (buffer == null || buffer.getWidth() != screenWidth || buffer.getHeight() != screenHeight) {
            buffer = Image.createImage(screenWidth, screenHeight);
        }
        // Drawing happens every frame on every screen, paused or not.
        render(buffer.getGraphics());
    }

    protected void paint(Graphics g) {
        // Before the first frame there is nothing to copy.
        if (buffer != null) {
            g.drawImage(buffer, 0, 0, Graphics.TOP | Graphics.LEFT);
        }
    }

    protected void sizeChanged(int w, int h) {
        // Only the stored size changes here; the next step builds a buffer to match.
        screenWidth = w;
        screenHeight = h;
    }

    protected void keyPressed(int keyCode) {
        int mask = keyMask(keyCode);
        keysHeld |= mask;
        keysPressed |= mask;
        // The key code menu also gets the raw code of every press.
        keyCodeMenu.keyPressed(keyCode);
    }

    protected void keyReleased(int keyCode) {
        // Release only clears the held bit; the press bit stays until the next frame picks it up.
        keysHeld &= ~keyMask(keyCode);
    }

    private int keyMask(int keyCode) {
        // The number and soft keys are mapped first, before getGameAction, which on many devices
        // maps number keys to game actions as well.
        switch (keyCode) {
            case KEY_NUM1:
                return KEY_JUMP_LEFT;
            case KEY_NUM3:
                return KEY_JUMP_RIGHT;
            case KEY_NUM7:
                return KEY_PILLAR;
            case KEY_NUM9:
                return KEY_AIR_SLASH;
            case SOFT_LEFT:
                return KEY_MENU;
            case SOFT_RIGHT:
                return KEY_BACK;
        }
        int action = 0;
        try {
            action = getGameAction(keyCode);
        } catch (IllegalArgumentException e) {
            return 0;
        }
        switch (action) {
            case UP:
                return KEY_UP;
            case DOWN:
                return KEY_DOWN;
            case LEFT:
                return KEY_LEFT;
            case RIGHT:
                return KEY_RIGHT;
            case FIRE:
                return KEY_FIRE;
        }
        // Other game actions map to no bit.
        return 0;
    }

    /**
     * isKeyDown reads keys held now; isKeyPressed reads keys pressed in this frame.
     */
    static boolean isKeyDown(int mask) {
        return (keysHeld & mask) != 0;
    }

    static boolean isKeyPressed(int mask) {
        return (framePressed & mask) != 0;
    }

    /**
     * A key has gone down since the last frame, whether it is still held or not: it ends a run,
     * which holding its own direction key does not.
     */
    static boolean anyKeyHeld() {
        return framePressed != 0;
    }

    // ---------------- screens ----------------

    static void changeState(int state) {
        // Every screen change also lets the loading screen start afresh and drops the menu note.
        gameState = state;
        loadStarted = false;
        menuNote = null;
    }

    static void setState(int state) {
        playState = state;
    }

    private static void updateMenu() {
        // Up and down wrap: with n items, up from 0 gives (0 + n - 1) % n = n - 1, and down from n
        // - 1 gives 0.
        int count = ImageUtils.menuItems.length;
        if (isKeyPressed(KEY_UP)) {
            menuIndex = (menuIndex + count - 1) % count;
        } else if (isKeyPressed(KEY_DOWN)) {
            menuIndex = (menuIndex + 1) % count;
        } else if (isKeyPressed(KEY_FIRE)) {
            menuNote = null;
            switch (menuIndex) {
                case 0:
                case 6:
                    newGame();
                    break;
                case 1:
                    continueGame();
                    break;
                case 2:
                    setMusic(!musicOn);
                    break;
                case 3:
                    changeState(STATE_HELP);
                    break;
                case 4:
                    changeState(STATE_ABOUT);
                    break;
                case 5:
                    // Clearing running stops the loop after this frame; the tune is closed before
                    // the MIDlet quits.
                    running = false;
                    setMusic(false);
                    ((FightMIDlet) FightMIDlet.midlet).quit();
                    break;
            }
        }
    }

    private static void newGame() {
        // A new game resets the missions and lives and begins with the demo, whose script tables
        // are reset before loading.
        missions.init();
        lives = LIVES;
        missionDone = false;
        inDemo = true;
        DemoScript.resetIndices();
        DemoScript.initTables();
        resetPlay();
        changeState(STATE_LOADING);
    }

    private static void continueGame() {
        // The play flags and player are reset before reading the save; if there is none, the note
        // shows on the menu and nothing else changes.
        resetPlay();
        if (!loadProgress()) {
            menuNote = "没有可以继续的游戏";
            return;
        }
        inDemo = false;
        missionDone = false;
        // A continued game resumes in the camp.
        requestExit();
        changeState(STATE_LOADING);
    }

    /**
     * Clears the play screen's flags, its dialogue and the camera, and gives a fresh player: the
     * demo's specials do not cost the game that follows it.
     */
    static void resetPlay() {
        // The player is reset here, and both the game after the demo and a continued game get it
        // fresh.
        player.reset();
        playState = PLAY_RUN;
        paused = false;
        pauseHelp = false;
        worldMode = false;
        resultMenu = false;
        missionStart = false;
        missionMenu = false;
        offerPending = false;
        messagePages = null;
        scrollX = 0;
        scrollY = 0;
        shakeFrames = 0;
    }

    /**
     * Leaves the level for the camp (level 0); changeState(4) then loads it.
     */
    static void requestExit() {
        // Only the level changes here; the caller's changeState(STATE_LOADING) does the load.
        stageIndex = 0;
    }

    // ---------------- loading ----------------

    /**
     * Start of LoadingTask task 4: empties the pools for the new level.
     */
    static void beginLoading() {
        // Every pool entry is set back to inactive so nothing from the last level remains.
        for (int i = 0; i < enemies.length; i++) {
            enemies[i].deactivate();
        }
        for (int i = 0; i < bullets.length; i++) {
            bullets[i].resetState();
        }
        for (int i = 0; i < items.length; i++) {
            items[i].deactivate();
        }
        for (int i = 0; i < npcs.length; i++) {
            npcs[i].deactivate();
        }
        for (int i = 0; i < animals.length; i++) {
            animals[i].deactivate();
        }
        for (int i = 0; i < traps.length; i++) {
            traps[i].deactivate();
        }
        door.reset();
        particles.hide();
        // Row counters restart at the new level's first enemy and animal rows, and the pig may
        // come again.
        enemyRow = 0;
        enemyRepeat = 0;
        animalRow = 0;
        extraSpawned = 0;
    }

    static void loadAllImages() {
        // Loads /ui/dialog0.png to dialog3.png and /ui/num0.png to num9.png into the arrays, in
        // index order.
        for (int i = 0; i < dialogImages.length; i++) {
            dialogImages[i] = ImageUtils.loadImage("/ui/dialog" + i + ".png");
        }
        for (int i = 0; i < textColors.length; i++) {
            textColors[i] = ImageUtils.loadImage("/ui/num" + i + ".png");
        }
    }

    /**
     * The resource is looked up relative to the given class.
     */
    static InputStream openResource(Class owner, String name) {
        return owner.getResourceAsStream(name);
    }

    /**
     * The load has ended: places the player and what the level's tables hold, and plays.
     */
    private static void startLevel() {
        // Set directly, not through changeState, so loadStarted stays true until the next
        // changeState.
        gameState = STATE_PLAY;
        // The characters' flags belong to the level they stand on.
        missionStart = false;
        missionMenu = false;
        scrollX = 0;
        scrollMin = 0;
        // The camera may scroll over the whole map.
        scrollMax = MapScene.getMapLength();
        try {
            if (inDemo) {
                // The demo starts the player at the depth of its script's first step, the camp at
                // the map's spawn point, and other levels at x 0 with beginRetreat, which
                // updatePlay finishes through endRetreat while player.retreating is set.
                player.init(0, 0, 0, 0, 0, DemoScript.roleSteps[0][8], 1);
            } else if (stageIndex == 0) {
                player.init(0, 0, 0, MapScene.getSpawnX(), 0, MapScene.getSpawnY(), 1);
            } else {
                player.init(0, 0, 0, 0, 0, MapScene.getSpawnY(), 1);
                player.beginRetreat();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Actor.initViewBounds();
        // The demo gets no traps, bosses or mission timer.
        if (inDemo) {
            return;
        }
        placeTraps();
        // A row of -1 means no bosses on this level; otherwise every four ints place one boss,
        // with ints 0 to 3 going to slot 0 and ints 4 to 7 to slot 1.
        int row = Boss.stagePlacements[stageIndex];
        for (int i = 0; row >= 0 && i + 3 < Boss.placements[row].length; i += 4) {
            int[] placement = Boss.placements[row];
            npcs[i >> 2].init(i >> 2, placement[i], 0, placement[i + 1], placement[i + 2], placement[i + 3]);
            npcs[i >> 2].setTalking(false);
        }
        // The mission timer runs only away from the camp, while the current mission is under way
        // (state 1) and its goal is of the timer type.
        int mission = missions.getCurrentMission();
        boolean underWay = MissionManager.missionState[mission] == 1;
        missions.setTimerRunning(stageIndex != 0 && underWay
                && MissionManager.getConditionType(mission) == MissionManager.TYPE_TIMER);
        if (stageIndex == 0 && missionDone) {
            // Back in the camp after a mission: its closing words, unless its goal was that talk.
            if (MissionManager.getConditionType(mission) != MissionManager.TYPE_TALK_TO_NPC) {
                missions.showNextDialogue();
            }
            missionDone = false;
        }
    }

    /**
     * Each group of Trap.spawnTable[level] places one trap at every (x, height, depth) offset of
     * its row of Trap.motionTable[kind].
     */
    private static void placeTraps() {
        // Each group is five shorts: x, height, depth, trap kind and motion row; n counts traps
        // across all groups and stops at the pool's 16, so a group with offsets {0,0,0, 40,0,10}
        // at x 300 places traps at x 300 and 340.
        short[] table = Trap.spawnTable[stageIndex];
        int n = 0;
        for (int i = 0; i + 4 < table.length; i += 5) {
            int[] offsets = Trap.motionTable[table[i + 3]][table[i + 4]];
            for (int j = 0; j + 2 < offsets.length && n < traps.length; j += 3, n++) {
                traps[n].setup(n, table[i + 3], 0, table[i] + offsets[j], table[i + 1] + offsets[j + 1],
                        table[i + 2] + offsets[j + 2], TRAP_SPEED);
            }
        }
    }

    // ---------------- play ----------------

    private static void updatePlay() {
        // The overlays are checked in this order (dialogue, result, mission list, pause); the
        // first one open takes the input and the world does not move this frame.
        if (playState == PLAY_MESSAGE) {
            if (isKeyPressed(KEY_FIRE | KEY_BACK)) {
                nextPage();
            }
            return;
        }
        if (resultMenu) {
            if (isKeyPressed(KEY_FIRE)) {
                closeResult();
            }
            return;
        }
        if (worldMode) {
            // Any key at all closes the mission list.
            if (framePressed != 0) {
                worldMode = false;
            }
            return;
        }
        if (paused) {
            updatePause();
            return;
        }
        // The left soft key pauses; that frame does no play.
        if (isKeyPressed(KEY_MENU)) {
            paused = true;
            pauseIndex = 0;
            return;
        }
        missionTicks++;
        // The view's bounds are refreshed before anything moves.
        Actor.initViewBounds();
        int lastScrollX = scrollX;
        if (inDemo) {
            // The demo script may leave the play screen; then nothing more is done this frame.
            DemoScript.updateDemo();
            if (gameState != STATE_PLAY) {
                return;
            }
        } else {
            // Exactly one source moves the player each frame: finishing the retreat, walking
            // toward the exit once the level is cleared, or the keys.
            if (player.retreating) {
                player.endRetreat();
            } else if (stageIndex != 0 && levelCleared()) {
                // the door opens once the level's enemies are down
                if (!door.isActive()) {
                    door.initDoor(MapScene.getMapLength() - DOOR_WIDTH, 0, DOOR_WIDTH, screenHeight);
                }
                player.approachTarget();
            } else {
                player.updateInput();
            }
            player.update();
            // New rows come on before the enemies think, so a new enemy also acts in this frame.
            bringOn();
            for (int i = 0; i < enemies.length; i++) {
                if (enemies[i].isActive()) {
                    enemies[i].think();
                    enemies[i].update();
                }
            }
            // The camera follows the player's x velocity.
            DemoScript.moveCamera(0, player.velocityX);
        }
        // The first frame the camera moves on a level other than the camp, a pig comes on at the
        // view's left edge, once per level.
        autoScroll = scrollX != lastScrollX;
        if (autoScroll && extraSpawned == 0 && stageIndex != 0 && !inDemo) {
            int slot = findFreeSlot(animals);
            if (slot >= 0) {
                animals[slot].setup(slot, Animal.TYPE_PIG, 0, scrollX, 0, PIG_HEIGHT, 9, 0, 0, Animal.DIR_RIGHT);
                extraSpawned = 1;
            }
        }
        for (int i = 0; i < bullets.length; i++) {
            if (bullets[i].isActive()) {
                bullets[i].update();
            }
        }
        for (int i = 0; i < items.length; i++) {
            if (items[i].isActive()) {
                items[i].update();
            }
        }
        for (int i = 0; i < traps.length; i++) {
            // A trap wakes when it comes into view.
            if (traps[i].isActive() && traps[i].posX >= scrollX && traps[i].posX <= scrollX + screenWidth) {
                traps[i].update();
            }
        }
        for (int i = 0; i < animals.length; i++) {
            if (animals[i].isActive()) {
                animals[i].update();
            }
        }
        for (int i = 0; i < npcs.length; i++) {
            if (npcs[i].isActive()) {
                npcs[i].applyAction();
            }
        }
        // Collisions run after every actor has moved this frame.
        CollisionChecks.runChecks(shown);
        CollisionChecks.cancelCrossingBullets();
        MapScene.update();
        // The shake alternates sign as the frames run out: amplitude 3 over 4 frames gives -3, 3,
        // -3, 3, then 0.
        if (shakeFrames > 0) {
            shakeFrames--;
            scrollY = (shakeFrames & 1) == 0 ? shakeAmplitude : -shakeAmplitude;
        } else {
            scrollY = 0;
        }
        // A full mp bar turns into rage: mp is spent to 0 and the particles show.
        if (!player.isRaged() && player.getMp() >= player.getMaxMp()) {
            player.setRage(true);
            player.setMp(0);
            particles.show();
        }
        // The demo, or any screen change made during this frame, skips the mission events and
        // doors.
        if (inDemo || gameState != STATE_PLAY) {
            return;
        }
        // The timer goal is fed every play frame.
        missions.onGoalEvent(MissionManager.TYPE_TIMER, 0);
        if (missionStart && isKeyPressed(KEY_FIRE)) {
            talkToGuard();
        } else if (missionMenu && isKeyPressed(KEY_FIRE)) {
            worldMode = true;
        }
        // Once the door has opened it is reset and the next level loads.
        if (door.isActive() && door.isOpened()) {
            door.reset();
            nextLevel();
        }
    }

    /**
     * Brings on the level's enemy and animal rows whose camera x the view's right edge has reached,
     * in order, while their pools have room.
     */
    private static void bringOn() {
        // Several enemies can come on in one frame; enemyRepeat lasts across frames, so a row held
        // back by a full pool resumes where it stopped. With a 240-wide screen, a row whose camera
        // x is 240 comes at scrollX 0.
        int rows = Enemy.spawnTable.length / Enemy.spawnStride;
        while (enemyRow < rows && scrollX + screenWidth >= Enemy.spawnTable[enemyRow * Enemy.spawnStride + 9]) {
            int slot = findFreeSlot(enemies);
            if (slot < 0) {
                break;
            }
            try {
                spawnEnemy(slot, enemyRow);
            } catch (Exception e) {
                // A failed spawn is still counted against its row, so the row is not retried.
                e.printStackTrace();
            }
            // the enemies of one row come one behind the other
            enemies[slot].posX += enemyRepeat * REPEAT_GAP;
            enemyRepeat++;
            if (enemyRepeat >= Enemy.spawnTable[enemyRow * Enemy.spawnStride + 2]) {
                enemyRow++;
                enemyRepeat = 0;
            }
        }
        // Animal rows are read in order: field 7 is the camera x that brings the row on, and the
        // others go to setup.
        int[][] params = Animal.stateParams[stageIndex];
        while (animalRow < params.length && scrollX + screenWidth >= params[animalRow][7]) {
            int slot = findFreeSlot(animals);
            if (slot < 0) {
                break;
            }
            int[] p = params[animalRow++];
            animals[slot].setup(slot, p[0], p[8], p[1], p[2], p[3], p[4], p[5], p[6], p[9]);
        }
    }

    /**
     * All the level's enemy rows have come and none of their enemies stands.
     */
    private static boolean levelCleared() {
        // Rows still to come mean the level is not cleared, even if no enemy stands.
        if (enemyRow < Enemy.spawnTable.length / Enemy.spawnStride) {
            return false;
        }
        for (int i = 0; i < enemies.length; i++) {
            if (enemies[i].isActive()) {
                return false;
            }
        }
        return true;
    }

    static void spawnEnemy(int slot, int row) throws Exception {
        enemies[slot].spawn(slot, row);
    }

    /**
     * The first free slot of a pool, or -1.
     */
    static int findFreeSlot(Sprite[] pool) {
        // Returns the first entry whose isActive is false.
        for (int i = 0; i < pool.length; i++) {
            if (!pool[i].isActive()) {
                return i;
            }
        }
        return -1;
    }

    /**
     * With scrollX 100 and width 240 the walkable x is 108 to 332: from x 105 a step of -2 to 103
     * is refused, while +2 is allowed.
     */
    static boolean canMoveX(int x, int dx) {
        int to = x + dx;
        // Outside the view an actor may still move back toward it.
        return (to >= scrollX + VIEW_EDGE || dx > 0) && (to <= scrollX + screenWidth - VIEW_EDGE || dx < 0);
    }

    static boolean canMoveY(int y) {
        // The ground band in depth: with height 320 it runs from 100 to 280.
        return y >= GROUND_TOP && y <= screenHeight - GROUND_MARGIN;
    }

    static void startShake(int amplitude, int frames) {
        // A new shake replaces any shake in progress.
        shakeAmplitude = amplitude;
        shakeFrames = frames;
    }

    static int frameTick() {
        return frameCount;
    }

    /**
     * Called when a fighter enters state 2, dead and hidden: a fallen enemy is counted for the
     * missions and leaves its item; a fallen player loses a life and comes back, or the game is
     * over.
     */
    static void onFighterDown() {
        // spawned marks an enemy as not yet counted: a fallen enemy is handled once and its flag
        // cleared, so later calls skip it. Its item is dropped only if an item slot is free.
        for (int i = 0; i < enemies.length; i++) {
            Enemy enemy = enemies[i];
            if (enemy.spawned && !enemy.isActive()) {
                enemy.spawned = false;
                if (!inDemo) {
                    missions.onGoalEvent(MissionManager.TYPE_KILL_ENEMY, enemy.actorType);
                }
                int slot = findFreeSlot(items);
                if (enemy.item >= 0 && slot >= 0) {
                    items[slot].spawn(slot, enemy.item, 0, enemy.posX, 0, enemy.posY);
                }
            }
        }
        // A standing player means only an enemy fell.
        if (player.isActive()) {
            return;
        }
        // Lives 3 to 2 and 2 to 1 bring the player back where it fell with full hp; 1 to 0 ends
        // the game.
        lives--;
        if (lives > 0) {
            try {
                player.init(0, 0, 0, player.posX, 0, player.posY, player.facing);
            } catch (Exception e) {
                e.printStackTrace();
            }
            player.setHp(player.getMaxHp());
            return;
        }
        int mission = missions.getCurrentMission();
        // A mission that was under way is cleared before the game over screen.
        if (MissionManager.missionState[mission] == 1) {
            missions.clearMission(mission, mission);
        }
        inDemo = false;
        changeState(STATE_GAME_OVER);
    }

    // ---------------- missions ----------------

    private static void talkToGuard() {
        // A mission in state 2 gets no talk; one under way (state 1) shows its task, any other its
        // lead; either way closing the pages starts it through startMission.
        int mission = missions.getRewardMission();
        if (MissionManager.missionState[mission] == 2) {
            return;
        }
        if (MissionManager.missionState[mission] == 1) {
            missions.showTaskDialogue();
        } else {
            missions.showLeadDialogue();
        }
        offerPending = true;
    }

    /**
     * Takes the offered mission, or goes back to the one under way with its count, and loads its
     * first level.
     */
    static void startMission() {
        int mission = missions.getRewardMission();
        // Only a mission not already under way gets fresh counters and a new elapsed time.
        if (MissionManager.missionState[mission] != 1) {
            missions.resetCounters();
            missions.startMission(mission, missions.getCurrentMission());
            missionTicks = 0;
        }
        missions.setCurrentMission(mission);
        missions.setCurrentTask(mission);
        missionLevel = 0;
        // Every mission starts at the first level of its list.
        stageIndex = MissionManager.missionLevel[mission][0];
        changeState(STATE_LOADING);
    }

    /**
     * Through the door: the mission's next level, or the camp after its last.
     */
    private static void nextLevel() {
        // With levels {3, 4}, clearing 3 moves to 4, and clearing 4 makes missionLevel 2, past the
        // end, so the camp loads.
        int[] levels = MissionManager.missionLevel[missions.getCurrentMission()];
        missionLevel++;
        if (missionLevel < levels.length) {
            stageIndex = levels[missionLevel];
        } else {
            requestExit();
        }
        changeState(STATE_LOADING);
    }

    private static void closeResult() {
        // The reward is given before saving, so the save holds it; play then returns to the camp.
        missions.grantReward();
        resultMenu = false;
        saveProgress();
        requestExit();
        changeState(STATE_LOADING);
    }

    static long getElapsedTime() {
        // Ticks are widened to long before multiplying: 1000 ticks give 60000 ms.
        return (long) missionTicks * FRAME_MS;
    }

    static void onMissionConditionMet() {
        missionDone = true;
    }

    /**
     * Opens a dialogue: its pages are split by \f and each opens with its speaker's digit.
     */
    static void showMessage(int id, String text) {
        // Page count is one more than the number of form feeds: "0Hi\f1Yo" gives the pages "0Hi"
        // and "1Yo", and a trailing form feed gives an empty last page.
        int count = 1;
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) == '\f') {
                count++;
            }
        }
        messagePages = new String[count];
        int start = 0;
        for (int i = 0; i < count; i++) {
            int end = text.indexOf('\f', start);
            if (end < 0) {
                end = text.length();
            }
            messagePages[i] = text.substring(start, end);
            start = end + 1;
        }
        messagePage = 0;
        setState(PLAY_MESSAGE);
    }

    private static void nextPage() {
        // Past the last page the dialogue closes, and a pending offer starts its mission.
        messagePage++;
        if (messagePage < messagePages.length) {
            return;
        }
        messagePages = null;
        setState(PLAY_RUN);
        if (offerPending) {
            offerPending = false;
            startMission();
        }
    }

    // ---------------- pause, music, saving ----------------

    static boolean isPaused() {
        return paused;
    }

    private static void updatePause() {
        int count = ImageUtils.pauseMenuItems.length;
        // While the help page shows, any key returns to the pause menu.
        if (pauseHelp) {
            if (framePressed != 0) {
                pauseHelp = false;
            }
        } else if (isKeyPressed(KEY_BACK)) {
            paused = false;
        } else if (isKeyPressed(KEY_UP)) {
            pauseIndex = (pauseIndex + count - 1) % count;
        } else if (isKeyPressed(KEY_DOWN)) {
            pauseIndex = (pauseIndex + 1) % count;
        } else if (isKeyPressed(KEY_FIRE)) {
            switch (pauseIndex) {
                case 0:
                    paused = false;
                    break;
                case 1:
                    worldMode = true;
                    break;
                case 2:
                    pauseHelp = true;
                    break;
                case 3:
                    setMusic(!musicOn);
                    break;
                case 4:
                    // the demo's play is no game to keep
                    if (!inDemo) {
                        saveProgress();
                    }
                    paused = false;
                    inDemo = false;
                    changeState(STATE_MENU);
                    break;
            }
        }
    }

    /**
     * One setting for the tune and the hit sounds. A device that cannot play leaves it silent.
     */
    static void setMusic(boolean on) {
        // The setting changes even if the player cannot be made; a second "on" while a tune plays
        // makes no new player.
        musicOn = on;
        try {
            if (on && music == null) {
                music = Manager.createPlayer(openResource(FightCanvas.class, "/res/sound/music.wav"), "audio/x-wav");
                // A loop count of -1 repeats the tune until it is closed.
                music.setLoopCount(-1);
                music.start();
            } else if (!on && music != null) {
                music.close();
                music = null;
            }
        } catch (Exception e) {
            System.out.println("music: " + e);
            music = null;
        }
    }

    static void playHitSound(int id) {
        // Each hit makes a new player for its sound; a failure is only printed.
        if (!musicOn) {
            return;
        }
        try {
            Manager.createPlayer(openResource(FightCanvas.class, "/res/sound/hit" + id + ".wav"), "audio/x-wav").start();
        } catch (Exception e) {
            System.out.println("sound " + id + ": " + e);
        }
    }

    /**
     * One record: the ten missions' states, the offered mission, the lives, then the player's
     * gold, max hp, hp, bonus and best combo, and the current mission's count.
     */
    static void saveProgress() {
        // The order of writes must match loadProgress's reads exactly; a new store receives the
        // record with id 1, and later saves overwrite that record.
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            for (int i = 0; i < MissionManager.missionState.length; i++) {
                out.writeInt(MissionManager.missionState[i]);
            }
            out.writeInt(missions.getRewardMission());
            out.writeInt(lives);
            out.writeInt(player.getGold());
            out.writeInt(player.getMaxHp());
            out.writeInt(player.getHp());
            out.writeInt(player.getBonus());
            out.writeInt(player.getBestCombo());
            out.writeInt(missions.progressCount);
            byte[] data = bytes.toByteArray();
            RecordStore store = RecordStore.openRecordStore(SAVE_STORE, true);
            if (store.getNumRecords() == 0) {
                store.addRecord(data, 0, data.length);
            } else {
                store.setRecord(1, data, 0, data.length);
            }
            store.closeRecordStore();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    static boolean loadProgress() {
        try {
            // Opening without creating fails when nothing was saved, and that failure is the false
            // result.
            RecordStore store = RecordStore.openRecordStore(SAVE_STORE, false);
            byte[] data = store.getRecord(1);
            store.closeRecordStore();
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
            missions.init();
            for (int i = 0; i < MissionManager.missionState.length; i++) {
                MissionManager.missionState[i] = in.readInt();
                // Missions saved as under way (state 1) go back on the active list.
                if (MissionManager.missionState[i] == 1) {
                    missions.addActiveMission(i);
                }
            }
            // The offered mission is restored as the current mission and task as well.
            int offered = in.readInt();
            missions.setRewardMission(offered);
            missions.setCurrentMission(offered);
            missions.setCurrentTask(offered);
            lives = in.readInt();
            player.reset();
            player.setGold(in.readInt());
            player.setMaxHp(in.readInt());
            player.setHp(in.readInt());
            player.setBonus(in.readInt());
            player.bestCombo = in.readInt();
            missions.progressCount = in.readInt();
            return true;
        } catch (Exception e) {
            System.out.println("no saved game: " + e);
            return false;
        }
    }

    // ---------------- guards: nothing in the game sets them ----------------

    static boolean isBlocked() {
        return false;
    }

    static boolean isLocked() {
        return false;
    }

    static boolean isFrozen() {
        return false;
    }

    static boolean isDrawBlocked() {
        return false;
    }

    static boolean isLaunchBlocked() {
        return false;
    }

    static boolean isSpawnBlocked() {
        return false;
    }

    static boolean isMissionUpdateBlocked() {
        return false;
    }

    static boolean isTaskTrackingBlocked() {
        return false;
    }

    // ---------------- drawing ----------------

    private static void render(Graphics g) {
        // The whole screen is cleared each frame before the current screen draws.
        g.setClip(0, 0, screenWidth, screenHeight);
        g.setFont(smallFont);
        g.setColor(0x101830);
        g.fillRect(0, 0, screenWidth, screenHeight);
        switch (gameState) {
            case STATE_MENU:
                drawCentered(g, "FIGHT", 30, 0xf8e109);
                for (int i = 0; i < ImageUtils.menuItems.length; i++) {
                    String item = ImageUtils.menuItems[i];
                    // The third menu entry shows whether sound is on.
                    if (i == 2) {
                        item = item + (musicOn ? "：开" : "：关");
                    }
                    drawCentered(g, item, 70 + i * 22, i == menuIndex ? 0xf8e109 : 0xffffff);
                }
                if (menuNote != null) {
                    drawCentered(g, menuNote, screenHeight - 30, 0xff6060);
                }
                break;
            case STATE_HELP:
                drawLines(g, ImageUtils.helpText, 20);
                break;
            case STATE_ABOUT:
                drawLines(g, ImageUtils.contactText, 40);
                break;
            case STATE_GAME_OVER:
                drawCentered(g, "游戏结束", screenHeight >> 1, 0xff6060);
                break;
            case STATE_LOADING:
                // frameCount / 5 % 4 shows 0 to 3 dots, adding one every five frames.
                drawCentered(g, "载入中" + "...".substring(0, frameCount / 5 % 4), screenHeight >> 1, 0xffffff);
                break;
            case STATE_PLAY:
                renderPlay(g);
                break;
        }
    }

    private static void renderPlay(Graphics g) {
        // Drawn back to front: map, fire behind, door, traps, items, bosses, enemies, player,
        // bullets, animals, particles, then the HUD and overlays on top.
        MapScene.paintAll(g);
        MapScene.paintFireBehind(g);
        if (door.isActive()) {
            door.drawDoor(g);
        }
        for (int i = 0; i < traps.length; i++) {
            traps[i].render(g);
        }
        for (int i = 0; i < items.length; i++) {
            if (items[i].isActive()) {
                items[i].paint(g);
            }
        }
        for (int i = 0; i < npcs.length; i++) {
            npcs[i].paint(g);
        }
        for (int i = 0; i < enemies.length; i++) {
            if (enemies[i].isActive()) {
                enemies[i].paint(g);
            }
        }
        if (player.isActive()) {
            player.paint(g);
        }
        for (int i = 0; i < bullets.length; i++) {
            if (bullets[i].isActive()) {
                bullets[i].render(g);
            }
        }
        for (int i = 0; i < animals.length; i++) {
            animals[i].render(g);
        }
        particles.paint(g);
        // Clip and font are set again after the sprites, so the HUD and overlays are not cut off
        // by a sprite's clip.
        g.setClip(0, 0, screenWidth, screenHeight);
        g.setFont(smallFont);
        if (!inDemo) {
            drawHud(g);
        }
        // The overlay chosen follows the same order as updatePlay, so the one drawn is the one
        // taking the keys.
        if (playState == PLAY_MESSAGE) {
            drawMessage(g);
        } else if (resultMenu) {
            drawResult(g);
        } else if (worldMode) {
            drawMissionList(g);
        } else if (pauseHelp) {
            drawLines(g, ImageUtils.helpText, 20);
        } else if (paused) {
            drawBox(g, 40, 60, screenWidth - 80, 30 + ImageUtils.pauseMenuItems.length * 22);
            for (int i = 0; i < ImageUtils.pauseMenuItems.length; i++) {
                String item = ImageUtils.pauseMenuItems[i];
                if (i == 3) {
                    item = item + (musicOn ? "：开" : "：关");
                }
                drawCentered(g, item, 75 + i * 22, i == pauseIndex ? 0xf8e109 : 0xffffff);
            }
        }
        keyCodeMenu.paint(g);
    }

    private static void drawHud(Graphics g) {
        g.setColor(0);
        g.fillRect(4, 4, 82, 8);
        g.fillRect(4, 14, 82, 6);
        g.setColor(0xe02020);
        // Bars are 80 px for a full value: hp 15 of 30 fills 40 px; negative hp draws nothing, and
        // a max of 0 is treated as 1 to avoid dividing by zero.
        g.fillRect(5, 5, 80 * Math.max(player.getHp(), 0) / Math.max(player.getMaxHp(), 1), 6);
        g.setColor(0x2080f0);
        g.fillRect(5, 15, 80 * player.getMp() / Math.max(player.getMaxMp(), 1), 4);
        ImageUtils.drawOutlinedString(player.getHp() + "/" + player.getMaxHp(), 90, 2, 0xffffff, 0, g);
        ImageUtils.drawOutlinedString("命" + lives + " 金" + player.getGold(), 4, 22, 0, 0, g);
        // The combo count shows from 2 hits.
        if (player.getComboCount() > 1) {
            ImageUtils.drawOutlinedString("连击", screenWidth - 40, 22, 0xffffff, 0, g);
            ImageUtils.drawNumber(g, textColors[0], screenWidth - 12, 40, 7, 8, player.getComboCount(), 2);
        }
        if (player.isRaged()) {
            ImageUtils.drawOutlinedString("怒" + player.getRageTimer(), screenWidth - 40, 2, 0xff4040, 0, g);
        }
    }

    private static void drawMessage(Graphics g) {
        String page = messagePages[messagePage];
        // A page's first character is its speaker's digit: 0 is the hero, drawn on the left; the
        // others are drawn on the right. The digit selects the 32-pixel column of the portrait
        // strip, and an empty page counts as speaker 0.
        int speaker = page.length() > 0 ? page.charAt(0) - '0' : 0;
        int top = screenHeight - 70;
        drawBox(g, 0, top, screenWidth, 70);
        // The hero speaks from the left, the others from the right.
        int faceX = speaker == 0 ? 4 : screenWidth - 36;
        // A first character below '0' gives a negative speaker, and no portrait is drawn.
        if (dialogImages[0] != null && speaker >= 0) {
            ImageUtils.drawTransformedRegion(g, speaker * 32, 0, 32, 32, faceX, top + 4, speaker == 0 ? 0 : 1, dialogImages[0]);
        }
        g.setClip(0, 0, screenWidth, screenHeight);
        int textX = speaker == 0 ? 40 : 6;
        // The speaker digit is cut off; on an empty page Math.min keeps the substring in range.
        drawWrapped(g, page.substring(Math.min(1, page.length())), textX, top + 4, screenWidth - 46, 0xffffff);
        // frameCount & 4 makes the next-page mark show for four frames and hide for four.
        if (dialogImages[1] != null && (frameCount & 4) != 0) {
            g.drawImage(dialogImages[1], screenWidth - 12, screenHeight - 12, Graphics.TOP | Graphics.LEFT);
        }
    }

    private static void drawResult(Graphics g) {
        drawBox(g, 20, 80, screenWidth - 40, 110);
        drawCentered(g, "任务完成", 90, 0xf8e109);
        drawCentered(g, MissionManager.missionNames[missions.getCurrentMission()], 115, 0xffffff);
        drawCentered(g, "奖励：" + MissionManager.rewardType + " " + MissionManager.rewardValue, 140, 0xffffff);
    }

    private static void drawMissionList(Graphics g) {
        drawBox(g, 8, 30, screenWidth - 16, screenHeight - 60);
        drawCentered(g, "任务列表", 36, 0xf8e109);
        int[] active = missions.getActiveMissions();
        for (int i = 0; i < active.length; i++) {
            int m = active[i];
            // Each mission takes 54 px: name, description, then its count line.
            int y = 60 + i * 54;
            // Only the current mission has a live count; other active missions show 0.
            int done = m == missions.getCurrentMission() ? missions.progressCount : 0;
            g.setColor(0xf8e109);
            g.drawString(MissionManager.missionNames[m], 16, y, Graphics.TOP | Graphics.LEFT);
            g.setColor(0xffffff);
            g.drawString(MissionManager.missionDescriptions[m], 16, y + 16, Graphics.TOP | Graphics.LEFT);
            g.drawString(MissionManager.missionVerbs[m][0] + " " + done + "/" + MissionManager.getConditionAmount(m)
                    + " " + MissionManager.missionVerbs[m][1], 16, y + 32, Graphics.TOP | Graphics.LEFT);
        }
        if (active.length == 0) {
            drawCentered(g, "没有进行中的任务", 70, 0xffffff);
        }
    }

    private static void drawBox(Graphics g, int x, int y, int w, int h) {
        // The clip is reset so the box can cover the full screen.
        g.setClip(0, 0, screenWidth, screenHeight);
        g.setColor(0x202040);
        g.fillRect(x, y, w, h);
        g.setColor(0xffffff);
        g.drawRect(x, y, w - 1, h - 1);
    }

    private static void drawCentered(Graphics g, String text, int y, int color) {
        g.setColor(color);
        g.drawString(text, screenWidth >> 1, y, Graphics.TOP | Graphics.HCENTER);
    }

    private static void drawLines(Graphics g, String text, int top) {
        int y = top;
        int start = 0;
        // Using <= lets a text ending in a newline draw a last empty line; each line moves down by
        // the font height plus 4.
        while (start <= text.length()) {
            int end = text.indexOf('\n', start);
            if (end < 0) {
                end = text.length();
            }
            drawCentered(g, text.substring(start, end), y, 0xffffff);
            y += smallFont.getHeight() + 4;
            start = end + 1;
        }
    }

    /**
     * Draws text broken into lines no wider than width, character by character.
     */
    private static void drawWrapped(Graphics g, String text, int x, int y, int width, int color) {
        g.setColor(color);
        int start = 0;
        // Each line takes at least one character, even one wider than width, so the loop always
        // advances; a line grows while the next character still fits.
        while (start < text.length()) {
            int end = start + 1;
            while (end < text.length() && smallFont.substringWidth(text, start, end + 1 - start) <= width) {
                end++;
            }
            g.drawString(text.substring(start, end), x, y, Graphics.TOP | Graphics.LEFT);
            y += smallFont.getHeight();
            start = end;
        }
    }
}
