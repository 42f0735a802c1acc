/*
 * Holds a non-player character placed in the world that can show a speech bubble and, while talked
 * to, sets mission flags on FightCanvas. init places it and picks its first frame sequence. The
 * talking flag, set from outside through setTalking, drives both applyAction and whether paint
 * draws the dialog. applyAction branches on actorType: the guard toggles missionStart, the
 * villager toggles missionMenu, and the merchant and child advance a mission through
 * FightCanvas.missions. spriteIndex -1 marks an inactive slot.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Boss extends Actor {

    static int[][] placements = {
            {1, 100, 0, 200, 0, 250, 0, 200},
            {2, 150, 0, 260},
            {3, 150, 0, 260},
    };

    static Image[] images = new Image[4];

    static int[] stagePlacements = {
            0, -1, -1, -1,
            -1, -1, -1, -1,
            -1, 1, -1, -1,
            -1, -1, -1, 2,
            -1, -1, -1, -1,
            -1, -1,
    };

    static final byte TYPE_GUARD = 0;
    static final byte TYPE_VILLAGER = 1;
    static final byte TYPE_MERCHANT = 2;
    static final byte TYPE_CHILD = 3;
    // dialog lines per actor type
    static final String[][] dialogLines = {
            {"\u5371\u9669\u65e0\u5904\u4e0d\u5728", "\u591a\u7f8e\u4e3d\u7684\u6751\u5e84",
                    "\u5fc5\u987b\u6293\u7d27\u65f6\u95f4", "\u654c\u4eba\u5f88\u5f3a\u5927"},
            {"\u7145\u9020\u88c5\u5907\u5417", "\u8981\u770b\u770b\u5417\uff1f"},
            {"\u6709\u4eba\u6765\u4e86\uff1f"},
            {"\u8fd8\u6ca1\u8d76\u6765\u4e48\uff1f"},
    };
    int lineIndex;
    boolean talking;
    private short[] frameSequence;
    /**
     * One single-entry sequence per actor type; init always takes row 0.
     */
    static final short[][][] defaultFrames = {
            {
                    {0},
            },
            {{0}},
            {{0}},
            {{0}}
    };
    static final short[][][] sprites = {
            {
                    {0, 1, -15, -40},
            },
            {{1, 1, -17, -47}},
            {{2, 1, -17, -33}},
            {{3, 1, -17, -47}}
    };
    static final short[][][] hitAreas = {
            {{0, 0, 24, 42}},
            {{0, 0, 79, 49}},
            {{0, 0, 29, 33}},
            {{0, 0, 39, 47}},
    };

    /**
     * Starts inactive until init sets a sprite index.
     */
    public Boss() {
        spriteIndex = -1;
    }

    public void init(int tag, int actorType, int spriteIndex, int posX, int offsetY, int posY) {
        this.tag = tag;
        this.actorType = actorType;
        this.spriteIndex = spriteIndex;
        this.posX = posX;
        this.offsetY = offsetY;
        this.posY = posY;
        // lineIndex is reset so the dialog starts from the type's first line.
        this.setFrames(Boss.defaultFrames[this.actorType][0]);
        this.lineIndex = 0;
    }

    /**
     * n must be a valid index into this type's row of dialogLines, which holds four, two, one and
     * one lines for the four types.
     */
    public void setLine(int n) {
        lineIndex = n;
    }

    public void setTalking(boolean is) {
        talking = is;
    }

    public boolean isTalking() {
        return this.talking;
    }

    public void deactivate() {
        this.spriteIndex = -1;
    }

    public boolean isActive() {
        return spriteIndex != -1;
    }

    public void setFrames(short[] animation) {
        this.frameSequence = animation;
    }

    /**
     * The guard and villager flags are recomputed on every call, so each one drops back to false
     * as soon as talking ends. The villager's menu is also blocked in worldMode.
     */
    public void applyAction() {
        switch (this.actorType) {
            case TYPE_GUARD:
                if (isTalking() && !FightCanvas.missionDone) {
                    FightCanvas.missionStart = true;
                } else {
                    FightCanvas.missionStart =  false;
                }
                return;

            case TYPE_VILLAGER:
                if (isTalking() && !FightCanvas.worldMode) {
                    FightCanvas.missionMenu = true;
                    return;
                }
                FightCanvas.missionMenu = false;
                return;
            case TYPE_CHILD:
            case TYPE_MERCHANT:
                // The merchant and child act only while talking and before the mission is done.
                // When the reward mission's state is 1, they show the next dialogue and set
                // missionDone, which stops this branch on later calls and hides the guard and
                // villager bubbles. onGoalEvent is sent on every qualifying call, including the
                // one that finishes the mission.
                if (!isTalking() || FightCanvas.missionDone)
                    return;
                if (MissionManager.missionState[FightCanvas.missions.getRewardMission()] == 1) {
                    System.out.println("talk to NPC");
                    FightCanvas.missions.showNextDialogue();
                    FightCanvas.missionDone = true;
                }
                FightCanvas.missions.onGoalEvent(0, actorType);
                return;
            default:
                return;
        }
    }

    public void paint(Graphics graphics) {
        if (spriteIndex == -1)
            return;

        paintFrames(graphics);
        // Only the guard and the villager ever show a bubble.
        if ((actorType==TYPE_GUARD || actorType==TYPE_VILLAGER) && isTalking() && !FightCanvas.missionDone && !FightCanvas.worldMode)
            drawDialog(graphics);
    }

    private void drawDialog(Graphics graphics)  {
        //dialog text
        graphics.setFont(FightCanvas.smallFont);
        //reset clip
        graphics.setClip(0, 0, FightCanvas.screenWidth, FightCanvas.screenHeight);

        //dialog
        int dialogX = posX   -  FightCanvas.scrollX;
        // The bubble's bottom edge sits 40 pixels above the actor's vertical position, so its top
        // is found by also subtracting the bubble image's height.
        int dialogY = offsetY + posY - 40 - FightCanvas.dialogImages[3].getHeight() - FightCanvas.scrollY;
        graphics.drawImage(FightCanvas.dialogImages[3], dialogX, dialogY, Graphics.TOP|Graphics.HCENTER);
        dialogX = dialogX + 6;
        dialogY = dialogY + 15;
        graphics.setColor(13943916);
        // The appended spaces widen the centred string, so the visible text sits a little left of
        // dialogX.
        graphics.drawString(dialogLines[this.actorType][this.lineIndex]+"    ", dialogX, dialogY, Graphics.TOP|Graphics.HCENTER);
        // Half the text width to the right of the centre puts the pointer near the end of the
        // text.
        dialogX = dialogX + (FightCanvas.smallFont.stringWidth(dialogLines[this.actorType][this.lineIndex])>>1);
        // bob the pointer up and down
        if( (FightCanvas.frameTick() % 4) > 1)
            dialogY--;
        else
            dialogY++;
        // When frameTick() % 4 is 2 or 3, the pointer sits one pixel higher; when it is 0 or 1,
        // one pixel lower, so it bobs over a two-pixel range.
        graphics.drawImage(FightCanvas.dialogImages[2],dialogX-3,dialogY+3,Graphics.TOP|Graphics.LEFT);
    }

    public int getCurrentFrame() {
        // Every default sequence has one entry, so frameIndex must be 0 here.
        return frameSequence[this.frameIndex];
    }

    public short[] getPartFrame(int index) {
        return sprites[this.actorType][index];
    }

    /**
     * frame counts from 1 and its sign is dropped, so 1 and -1 both select the only row; 0 or any
     * other value falls outside the one-row table.
     */
    public short[] getBodyFrame(int frame) {
        return hitAreas[this.actorType][Math.abs(frame) - 1];
    }

    public Image getImage(int index) {
        return images[index];
    }

    /**
     * Strict squared-distance test from posX and posY, with no square root.
     */
    public boolean isNear(int x, int y, int radius) {
        int dx = x - this.posX;
        int dy = y - this.posY;
        return dx * dx + dy * dy < radius * radius;
    }

    /**
     * Loads N0.png to N3.png in order, one per actor type; this must run before any actor is
     * drawn.
     */
    public static void loadActorImages() throws Exception {
        for (int i = 0; i < images.length; i++) {
            images[i] = ImageUtils.loadImage("/npc/N" + i + ".png");
        }
    }

}
