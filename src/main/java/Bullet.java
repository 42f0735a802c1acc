/*
 * Runs projectiles for the fight screen. launch places one beside its shooter and sets its
 * velocity, update moves it each tick by per-type rules and deactivates it, and render draws a
 * ground shadow and the current multi-part frame before stepping the animation. Static tables
 * indexed by actorType hold the animation sequences, frame parts, source rectangles, hit boxes and
 * attack values shared by every instance. An instance is inactive while spriteIndex is -1, so it
 * can be launched again after it ends. loadImages must fill the seven shared images before frames
 * can draw.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Bullet extends Sprite {

    /**
     * 0 moves left and draws mirrored, and 1 moves right; drawFrame draws nothing for any other
     * value.
     */
    int facing;
    /**
     * Set by launch and put back to -1 when types 0 to 3 deactivate; types 4 and 5 leave it
     * unchanged.
     */
    int side = -1;
    final static byte STATE_STRAIGHT = 0;
    final static byte STATE_DIAGONAL = 1;
    final static byte STATE_HOMING = 2;
    final static byte STATE_BOUNCE = 3;
    final static byte STATE_FADE = 4;
    final static byte STATE_BURST = 5;

    static final int[][] launchOffsets = new int[][]{{60, -200, 0, 100, -200, 0, -60, -200, 0, -100, -200, 0}, {60, -200, 0, 0, -200, -30, -60, -200, 0, 0, -200, 30}, {60, -200, -30, 60, -200, 0, 60, -200, 30}, {-60, -200, -30, -60, -200, 0, -60, -200, 30}};

    /**
     * Shared by all instances and filled by loadImages; slot i holds B<i>.png.
     */
    static Image[] bulletImages = new Image[7];
    private short[] frameSequence;
    private boolean done;
    /**
     * Source rectangles {x, y, width, height} per type. Frame parts refer to them 1-based, so rect
     * index 1 or -1 selects the first entry.
     */
    static final short[][][] frameRects = new short[][][]{
        {{0, 0, 34, 60}, {0, 60, 34, 65}, {0, 125, 34, 64}, {0, 189, 33, 68}},
        {{0, 0, 15, 34}, {15, 0, 14, 33}, {30, 5, 9, 23}}, {{0, 0, 28, 6}},
        {{5, 20, 16, 12}, {0, 0, 26, 20}, {26, 1, 31, 29}, {0, 0, 51, 11}, {51, 0, 43, 11}, {94, 0, 37, 11}, {131, 0, 24, 13}, {0, 11, 80, 18}, {80, 13, 75, 16}, {0, 29, 75, 21}, {75, 33, 12, 13}, {87, 29, 68, 17}, {0, 50, 34, 30}, {34, 51, 31, 29}, {65, 51, 20, 29}, {85, 53, 13, 13}, {99, 46, 56, 14}, {99, 60, 30, 8}, {87, 68, 37, 11}, {0, 80, 11, 25}, {11, 81, 16, 24}, {27, 82, 12, 23}, {39, 88, 11, 17}, {39, 81, 52, 5}, {91, 79, 22, 6}, {113, 79, 16, 5}, {50, 87, 30, 18}, {80, 86, 15, 6}, {96, 85, 7, 6}, {104, 85, 10, 8}, {115, 84, 14, 9}, {81, 92, 5, 13}, {90, 92, 13, 13}, {104, 95, 4, 10}, {109, 93, 20, 12}, {129, 63, 26, 42}},
        {{0, 0, 50, 40}, {50, 1, 48, 38}, {98, 0, 50, 37}, {148, 1, 48, 38}},
        {{0, 0, 13, 55}, {0, 0, 13, 42}}};

    // Each group of four: image index, rect index (its sign selects the draw transform), x offset, y offset
    static final short[][][] frameImages;

    /**
     * Per type, then per state: the sequence of indices into frameImages[actorType] that the
     * animation steps through.
     */
    static final short[][][] stateFrames;

    /**
     * Per type {x offset, y offset, width, height}, measured from posX and posY + offsetY; the
     * same offsets apply for both facings.
     */
    static int[][] hitBoxes = new int[][]{{-14, -60, 28, 60}, {-15, -26, 26, 26}, {-14, -3, 26, 6}, {-15, -25, 30, 25}, {-7, -55, 14, 55}, {-14, -3, 28, 6}};
    /**
     * Four values per type, copied unchanged into slots 4 to 7 of getStateData.
     */
    static int[][] attackParams = new int[][]{{15, 1, 1, 0}, {30, 1, 1, 0}, {20, 1, 1, 0}, {30, 1, 1, 0}, {25, 1, 1, 0}, {12, 1, 1, 0}};
    /**
     * Per type {forward distance, height change} applied at launch.
     */
    static int[][] spawnOffsets = new int[][]{{30, 0}, {21, -9}, {31, -33}, {50, -25}, {0, 0}, {0, 0}};

    public Bullet() {
        // Starts inactive, so isActive is false and getHitBox returns null until launch.
        spriteIndex = -1;
    }

    static {
        stateFrames = new short[][][]{{{0, 1, 2, 3}}, {{0, 1}}, {{0}},
        {{0, 1, 2}, {3, 4, 5, 6, 7, 8, 9, 10, 11, 12}}, {{0, 1, 2, 3},
        {0, 1, 2, 3}}, {{0}, {1, 1, 1, 1, 1, 1, 1, 1, 1, 1}}};
        // Type 3 frames 3 to 12 each draw several parts in order. A negative rect index, as in
        // -36, draws rect 36 with the transform that sign gives for negative values.
        frameImages = new short[][][]{{{0, 1, -17, -60}, {0, 2, -17, -65}, {0, 3, -17, -64}, {0, 4, -16, -68}}, {{1, 1, -7, -34}, {1, 2, -7, -33}, {1, 3, 7, -26}}, {{2, 1, -14, -3}}, {{4, 1, -8, -20}, {4, 2, -13, -24}, {4, 3, -16, -29},
        {5, 36, -26, -42, 5, -36, 0, -42},
        {5, 6, -17, -13, 5, 17, -28, -27},
        {5, 24, -26, -6, 5, 19, -20, -17, 5, 12, -39, -34},
        {5, 26, -7, -8, 5, 5, -22, -19, 5, 10, -40, -40},
        {5, 25, -11, -8, 5, 7, -25, -21, 5, 11, -1, -21, 5, 16, 11, -21, 5, 9, -38, -37},
        {5, 18, -14, -10, 5, 4, -26, -21, 5, 8, -42, -39},
        {5, 13, -22, -32, 5, 22, 12, -36, 5, 21, -38, -40, 5, 34, 6, -43, 5, 31, 25, -35},
        {5, 28, -5, -8, 5, 14, -16, -37, 5, 20, -27, -37, 5, 23, -17, -32},
        {5, 35, -6, -15, 5, 27, -16, -33, 5, 32, 19, -29, 5, 30, -25, -34},
        {5, 15, -6, -34, 5, 29, 20, -31, 5, 33, -19, -33}}, {{3, 1, -25, -40}, {3, 2, -24, -39}, {3, 3, -25, -39}, {3, 4, -24, -39}}, {{6, 1, -7, -55}, {6, 2, -7, -42}}};
    }

    public void launch(int tag, int actorType, int state, int x, int height, int y, int speed,
            int velocityY, int velocityZ, int facing, int side) {
        // When launching is blocked, every field keeps its old value, including an inactive state.
        if(FightCanvas.isLaunchBlocked())
            return;
        frameIndex = 0;
        this.tag = tag;
        this.actorType = actorType;
        spriteIndex = state;
        this.facing = facing;
        // Example: type 1 facing 0, launched at x 300 with height -40, starts at posX 279 and
        // offsetY -49.
        if (this.facing == 0) {
            posX = x - spawnOffsets[actorType][0];
            velocityX = -Math.abs(speed);
        } else {
            posX = x + spawnOffsets[actorType][0];
            velocityX = Math.abs(speed);
        }
        this.velocityY = velocityY;
        this.velocityZ = velocityZ;
        offsetY = height + spawnOffsets[actorType][1];
        posY = y;
        this.side = side;
        // setState(0) replaces the state argument, so each launch starts at the type's first
        // sequence.
        setState(0);
    }

    public void setState(int state) {
        frameIndex = 0;
        spriteIndex = state;
        // actorType must already be set, and the state must exist for it: types 0 to 2 have only
        // state 0.
        setFrameSequence(stateFrames[actorType][spriteIndex]);
    }

    public void setMotion(int speedX, int speedY, int speedZ, int direction) {
        // Any direction other than 0 is stored as facing 1, so drawFrame always has a case to
        // draw.
        if (direction == 0) {
            facing = 0;
            velocityX = -Math.abs(speedX);
        } else {
            facing = 1;
            velocityX = Math.abs(speedX);
        }
        velocityY = speedY;
        velocityZ = speedZ;
    }

    public void setFrameSequence(short[] sequence) {
        frameSequence = sequence;
    }

    /**
     * Maps a rect index to a draw transform: positive gives 0, negative gives 1 and zero gives -1.
     */
    public int sign(int i) {
        if (i > 0) {
            return 0;
        }
        if (i < 0) {
            return 1;
        } else {
            return -1;
        }
    }

    public void update() {
        switch (actorType) {
            case 0:
            case 1:
                // Adds 1 per tick away from zero. A zero velocityX counts as leftward and becomes
                // -1.
                velocityX += velocityX <= 0 ? -1 : 1;
                // Only posX is tested against the visible span. advance still runs after a reset,
                // but the sprite is already inactive.
                if (posX < FightCanvas.scrollX || posX > FightCanvas.scrollX + FightCanvas.screenWidth) {
                    resetState();
                    side = -1;
                    setDone(false);
                }
                advance();
                break;
            case 2:
                // Type 2 also ends as soon as the done flag has been set.
                if (posX < FightCanvas.scrollX || posX > FightCanvas.scrollX + FightCanvas.screenWidth || getDone()) {
                    resetState();
                    side = -1;
                    setDone(false);
                }
                advance();
                break;
            case 3:
                if (posX < FightCanvas.scrollX || posX > FightCanvas.scrollX + FightCanvas.screenWidth) {
                    resetState();
                    side = -1;
                    setDone(false);
                }
                switch (spriteIndex) {
                    case 0:
                        // offsetY is a height where negative means above the ground, so >= 0 means
                        // the projectile has landed.
                        if (offsetY >= 0) {
                            if (getDone()) {
                                offsetY = 0;
                                resetState();
                                side = -1;
                                setDone(false);
                            } else {
                                setState(1);
                            }
                        } else {
                            advance();
                        }
                        break;
                    case 1:
                        // The landing animation ends on its last frame, before nextFrame wraps the
                        // index back to 0.
                        if (frameIndex >= frameSequence.length - 1) {
                            offsetY = 0;
                            resetState();
                            side = -1;
                            setDone(false);
                        }
                        break;
                }
                break;
            case 4:
                // Gravity of 1 per tick is added before moving, so the ground test sees the new
                // position.
                velocityY++;
                advance();
                if (offsetY >= 0) {
                    // The unary minus binds first, so this reverses the fall and keeps a quarter
                    // of it: 8 becomes -2. The shift rounds toward negative infinity, so 1 to 4
                    // become -1, never 0. The bounce ends only when velocityY is between -3 and 0
                    // at ground contact.
                    velocityY = -velocityY >> 2;
                    // A stopped bounce shakes the screen and deactivates, but side keeps its
                    // value.
                    if (velocityY == 0) {
                        FightCanvas.startShake(2, 6);
                        resetState();
                        setDone(false);
                    }
                }
                break;
            case 5:
                advance();
                switch (spriteIndex) {
                    case 0:
                        // Gravity of 2 per tick, twice the rate used by type 4.
                        velocityY += 2;
                        if (offsetY >= 0) {
                            // Landing stops all motion, so the advance calls during state 1 leave
                            // the position unchanged.
                            offsetY = 0;
                            velocityY = 0;
                            velocityX = 0;
                            FightCanvas.startShake(2, 4);
                            setDone(false);
                            setState(1);
                        }
                        break;
                    case 1:
                        if (frameIndex >= frameSequence.length - 1) {
                            offsetY = 0;
                            // A failure to spawn sparks is only printed, so the projectile still
                            // deactivates.
                            try {
                                Goods.spawnSparks(posX, 0, posY);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            resetState();
                            setDone(false);
                        }
                        break;
                }
                break;
            default:
                break;
        }
    }

    protected void advance() {
        // offsetY is the height above the ground, while posY is the depth on the ground plane that
        // velocityZ changes.
        offsetY += velocityY;
        posX += velocityX;
        posY += velocityZ;
    }

    public void render(Graphics g) {
        drawShadow(g);
        drawFrame(g);
        // The frame advances once per render, so animation speed follows the render rate, not
        // update.
        nextFrame();
    }

    protected void nextFrame() {
        frameIndex++;
        if (frameIndex >= frameSequence.length) {
            frameIndex = 0;
        }
    }

    protected void drawFrame(Graphics g) {
        if(FightCanvas.isDrawBlocked())
            return;
        
        if (frameIndex >= 0) {
            short[] parts = getFrameData(getCurrentFrame());
            // Each part is four shorts, so a frame with 12 shorts draws 3 parts.
            for (int i = 0; i < parts.length >> 2; i++) {
                short[] rect = getFrameRect(parts[(i << 2) + 1]);
                int transform = sign(parts[(i << 2) + 1]);
                
                Image img = getImage(parts[i << 2]);
                if(img != null) {
                    switch (facing) {
                        case 0:
                            // Mirroring places the part at posX - x - width. For x -17 and width
                            // 34 it spans posX - 17 to posX + 17, the same span as when facing
                            // right.
                            ImageUtils.drawRegionFlipped(g, rect, posX - FightCanvas.scrollX - parts[i * 4 + 2] - rect[2], posY + offsetY - FightCanvas.scrollY + parts[i * 4 + 3], transform, img);
                            break;
                        case 1:
                            ImageUtils.drawRegion(g, rect, posX - FightCanvas.scrollX + parts[i * 4 + 2], posY + offsetY - FightCanvas.scrollY + parts[i * 4 + 3], transform, img);
                            break;
                    } 
                } else {
                    // A part with no loaded image is skipped after this message, and the other
                    // parts still draw.
                    System.out.println("PIC NOT EXIST ERROR = " + parts[i * 4]);
                }
            }

        }
    }

    protected void drawShadow(Graphics g) {
        // The clip is reset to the full screen so that a clip left by earlier drawing cannot cut
        // off the shadow.
        g.setClip(0, 0, FightCanvas.screenWidth, FightCanvas.screenHeight);
        g.setColor(0);
        // The 20 by 6 ellipse is centred on posX and posY and ignores offsetY, so it stays on the
        // ground while the projectile rises.
        g.fillArc(posX - 10 - FightCanvas.scrollX, posY - 3 - FightCanvas.scrollY, 20, 6, 0, 360);
    }

    public int getCurrentFrame() {
        return frameSequence[frameIndex];
    }

    public short[] getFrameData(int dataIndex) {
        return frameImages[actorType][dataIndex];
    }

    public short[] getFrameRect(int rectIndex) {
         if(FightCanvas.isDrawBlocked())
            return null;
    
        // Takes the magnitude and subtracts 1 because rect indices are 1-based and their sign only
        // selects the transform.
        return frameRects[actorType][Math.abs(rectIndex) - 1];
    }

    public Image getImage(int index) {
        return bulletImages[index];
    }

    public int[] getHitBox() {
        int[] box = hitBoxes[actorType];
        // Example: type 0 at posX 100, posY 200, offsetY -50 gives {86, 90, 28, 60, 200}. The last
        // value is the ground depth posY.
        if (isActive()) {
            return new int[]{
                posX + box[0],
                posY + offsetY + box[1], box[2], box[3], posY
            };
        } else {
            return null;
        }
    }

    /**
     * Layout is x, offsetY, ground y, facing, then the four attackParams values of this type.
     */
    public int[] getStateData() {
        int[] data = new int[8];
        data[0] = posX;
        data[1] = offsetY;
        data[2] = posY;
        data[3] = facing;
        data[4] = attackParams[actorType][0];
        data[5] = attackParams[actorType][1];
        data[6] = attackParams[actorType][2];
        data[7] = attackParams[actorType][3];
        return data;
    }

    public void resetState() {
        spriteIndex = -1;
    }

    public boolean isActive() {
        return spriteIndex != -1;
    }

    public boolean getDone() {
        return done;
    }

    public void setDone(boolean flag) {
        done = flag;
    }

    public boolean atEnd() {
        // Clamps an index that ran past the end back to the last frame and reports true.
        if (frameIndex >= frameSequence.length) {
            frameIndex = frameSequence.length - 1;
            return true;
        }
        return false;
    }

    public static void loadImages() throws Exception {
        for (int i =0 ; i <  bulletImages.length; ++i) {
            // Loads /bullet/B0.png through /bullet/B6.png. Any exception from the loader stops the
            // loop and passes to the caller.
            bulletImages [i] = ImageUtils.loadImage("/bullet/B" + i + ".png");
        }
    }
}
