/*
 * Drops items that fly up from a point, fall back to the ground and wait there until they time out
 * or are handled by changeState. spawn or spawnSparks sets the kind, price and launch speeds. Each
 * tick, update moves the item, adds gravity to its vertical speed and lands it when its height
 * offset reaches 0. paint draws a ground shadow and the kind's frame parts, using the shared
 * static tables. Calling changeState with collectedState (-2) reports a mission event and starts a
 * price bubble; the item stays active until that bubble ends or its 200-tick lifetime runs out.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Goods extends Sprite {
    int drawMode;
    static final int DEFAULT_STATE = 0;

    /**
     * Setting spriteIndex to this value hides the item but keeps it updating so its bubble can
     * play; -1 marks it inactive, and 0 and 1 select frame sets.
     */
    int collectedState = -2;
    static final byte KIND_A = 0;
    static final byte KIND_B = 1;
    static final byte KIND_CRYSTAL = 2;
    static final byte KIND_MUSHROOM = 3;
    static final byte KIND_GOLD = 4;
    static final byte KIND_F = 5;
    static Image[] goodsImages = new Image[6];
    EffectSprite bubble = new EffectSprite();
    static final int[][] yOffsets = new int[][]{new int[]{0, 0, 1, 1, 2, 2, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 2, 2, 1, 1}};

    /**
     * For each kind, source rectangles {x, y, width, height} inside that kind's image; the rect
     * ids in frameOffsets index these lists starting from 1.
     */
    static final short[][][] frameRects = new short[][][]{new short[][]{new short[]{0, 0, 16, 16}}, new short[][]{new short[]{0, 0, 15, 13}}, new short[][]{new short[]{0, 0, 14, 14}}, new short[][]{new short[]{0, 0, 16, 16}}, new short[][]{new short[]{0, 0, 16, 42}, new short[]{16, 20, 26, 22}}, new short[][]{new short[]{0, 0, 25, 24}}};
    /**
     * For each kind and frame, groups of four shorts: image index, rect id, x offset and y offset
     * from the item's foot. Gold (kind 4) has a second frame that uses rect 2, {16, 20, 26, 22}.
     */
    static final short[][][] frameOffsets = new short[][][]{new short[][]{new short[]{0, 1, -9, -17}}, new short[][]{new short[]{1, 1, -9, -15}}, new short[][]{new short[]{2, 1, -9, -15}}, new short[][]{new short[]{3, 1, -9, -17}}, new short[][]{new short[]{4, 1, -8, -42}, new short[]{4, 2, -13, -22}}, new short[][]{new short[]{5, 1, -13, -24}}};
    /**
     * For each kind and state, the frame sequence; only gold has a state 1, which it enters on
     * landing.
     */
    static final short[][][] frameIndexes = new short[][][]{new short[][]{new short[]{0}}, new short[][]{new short[]{0}}, new short[][]{new short[]{0}}, new short[][]{new short[]{0}}, new short[][]{new short[]{0}, new short[]{1}}, new short[][]{new short[]{0}}};
    /**
     * For each kind, the hit box {x, y, width, height} relative to the foot point (posX, posY +
     * offsetY).
     */
    static int[][] bounds = new int[][]{new int[]{-9, -17, 18, 17}, new int[]{-9, -15, 18, 15}, new int[]{-9, -15, 18, 15}, new int[]{-9, -17, 18, 17}, new int[]{-7, -16, 14, 16}, new int[]{-13, -24, 20, 24}};
    /**
     * Indexed by kind; spawn copies the value into price, and the bubble shows it when it is above
     * 0.
     */
    static final int[] prices = new int[]{45, 30, 1, 1, 100, 60};
    int gravity;
    /**
     * Ticks left before update deactivates the item; spawn sets it to 200.
     */
    int lifetime;
    private short[] frames;
    int price;
    /**
     * computeFallDistance sets this to twice its loop count.
     */
    int stepCount;

    public Goods() {
        // -1 keeps the slot free until spawn sets the index to 0.
        this.spriteIndex = -1;
    }

    public void spawn(int tag, int actorType, int extra, int x, int offsetY, int y) {
        // When spawning is blocked the call does nothing, so the slot stays inactive.
        if (!FightCanvas.isSpawnBlocked()) {
            this.tag = tag;
            this.actorType = actorType;
            this.spriteIndex = 0;
            this.posX = x;
            // Clamps x into the visible range [scrollX, scrollX + screenWidth] so the item starts
            // on screen.
            if (this.posX > FightCanvas.scrollX + FightCanvas.screenWidth) {
                this.posX = FightCanvas.scrollX + FightCanvas.screenWidth;
            } else if (this.posX < FightCanvas.scrollX) {
                this.posX = FightCanvas.scrollX;
            }
            this.offsetY = offsetY;
            this.posY = y;
            this.price = prices[this.actorType];
            this.lifetime = 200;
            setGravity(4);
            // Gravity must be set before computeFallDistance reads it. At gravity 4, any distance
            // from 41 to 60 gives a launch speed of -20, the value traced in update.
            setSpeeds(ImageUtils.randomInt(3), computeFallDistance(getGravity(), 50 + ImageUtils.randomInt(11)), ImageUtils.randomInt(2));
            setFrames(frameIndexes[this.actorType], this.spriteIndex);
            System.out.println("create goods");
        }
    }

    public static void spawnSparks(int x, int offsetY, int y) {
        int[] kinds = new int[]{0, 1, 4, 0, 1, 4, 0, 1, 4, 0, 1, 4, 0, 1, 0, 4};
        if (FightCanvas.items != null) {
            // Makes eight tries, skipping any with no free item slot. Types 0, 1 and 4 are
            // weighted 6:5:5.
            for (int i = 0; i < 8; i++) {
                int slot = FightCanvas.findFreeSlot(FightCanvas.items);
                if (slot != -1) {
                    // The slot number becomes the item's tag.
                    FightCanvas.items[slot].spawn(slot, kinds[ImageUtils.randomIndex(kinds.length)], 0, x, offsetY, y);
                }
            }
        }
    }

    public void changeState(int spriteIndex) {
        // frameIndex resets before the list is swapped, so it cannot point past the end of a
        // shorter list.
        this.frameIndex = 0;
        this.spriteIndex = spriteIndex;
        setFrames(frameIndexes[this.actorType], this.spriteIndex);
        // setFrames ignores the negative collected state, so the last frame list stays. Entering
        // this state reports goal event 1 with the kind and, if the price is positive, starts a
        // bubble that shows the price at the item's position.
        if (this.spriteIndex == this.collectedState) {
            FightCanvas.missions.onGoalEvent(1, this.actorType);
            if (this.price > 0) {
                this.bubble.initWithText(5, this.posX, this.offsetY, this.posY, this.offsetY, "" + this.price, this.actorType);
            }
        }
    }

    public void setSpeeds(int velocityX, int velocityY, int velocityZ) {
        this.velocityX = velocityX;
        this.velocityY = velocityY;
        this.velocityZ = velocityZ;
    }

    public void setFrames(short[][] framesArr, int state) {
        // A negative state such as -1 or -2 leaves the current frame list in place.
        if (state >= 0) {
            this.frames = framesArr[state];
        }
    }

    public void setGravity(int gravity) {
        this.gravity = gravity;
    }

    public int getGravity() {
        return this.gravity;
    }

    // Returns the negative starting speed that, slowing by the given step each tick, covers the given distance.
    protected int computeFallDistance(int gravity, int distance) {
        int dist = 0;
        int speed = 0;
        this.stepCount = 0;
        // With gravity 4 and distance 50, speeds 4, 8, 12, 16, 20 give totals 4, 12, 24, 40, 60.
        // The loop stops after five passes, returns -20 and leaves stepCount at 10.
        while (dist < distance) {
            speed += gravity;
            dist += speed;
            this.stepCount += 2;
        }
        return -speed;
    }

    protected void move() {
        // The height offset always changes; x and the depth y move only when FightCanvas allows
        // the step from the current position.
        this.offsetY += this.velocityY;
        if (FightCanvas.canMoveX(this.posX, this.velocityX)) {
            this.posX += this.velocityX;
        }
        if (FightCanvas.canMoveY(this.posY + this.velocityZ)) {
            this.posY += this.velocityZ;
        }
    }

    /**
     * Maps positive to 0, negative to 1 and zero to -1, and the draw helpers receive the result as
     * their transform argument. Every rect id in frameOffsets is positive, so with the shown
     * tables it returns 0.
     */
    public int signum(int i) {
        if (i > 0) {
            return 0;
        }
        if (i < 0) {
            return 1;
        }
        return -1;
    }

    public void paint(Graphics g) {
        // Nothing is drawn or animated while the item is collected; only the bubble continues.
        if (this.spriteIndex != this.collectedState) {
            if (this.offsetY >= 0) {
                paintShadow(g);
                paintSprites(g);
            } else {
                paintShadow(g);
                paintSprites(g);
            }
            advanceFrame();
        }
        // The bubble is drawn after the item so it sits on top.
        if (this.spriteIndex != -1 && this.bubble.spriteIndex != -1) {
            this.bubble.paint(g);
        }
    }

    public void update() {
        if (this.spriteIndex != this.collectedState) {
            move();
            // velocityY is the vertical speed and gravity is added to it. Starting from -20,
            // offsetY goes -20, -36, -48, -56, -60, -60 and then back down to 0.
            setSpeeds(this.velocityX, this.velocityY + getGravity(), this.velocityZ);
            // offsetY is the height above the ground and is negative while airborne. Reaching 0
            // lands the item and stops all motion. Gold then switches to its second frame set.
            if (this.offsetY >= 0) {
                this.offsetY = 0;
                this.velocityX = 0;
                this.velocityZ = 0;
                if (this.actorType == KIND_GOLD) {
                    changeState(1);
                }
            }
        }
        // The bubble rises each tick. Once it reaches the collected state, both the bubble and the
        // item are freed.
        if (this.spriteIndex != -1) {
            if (this.bubble.spriteIndex != -1) {
                this.bubble.rise();
            }
            if (this.bubble.spriteIndex == this.collectedState) {
                this.bubble.spriteIndex = -1;
                this.spriteIndex = -1;
            }
        }
        // This runs whether or not the item is collected, so the lifetime also limits the bubble.
        // After 200 ticks the item frees itself.
        this.lifetime--;
        if (this.lifetime <= 0) {
            this.lifetime = 0;
            this.spriteIndex = -1;
        }
    }

    protected void advanceFrame() {
        this.frameIndex++;
        // Wraps to the first frame. Every shown frame list holds one entry, so frameIndex stays 0.
        if (this.frameIndex >= this.frames.length) {
            this.frameIndex = 0;
        }
    }

    protected void paintSprites(Graphics g) {
        if (this.frameIndex >= 0) {
            // The current frame number selects the kind's part list in frameOffsets.
            short[] parts = getFrameOffsets(getCurrentFrame());
            // parts holds groups of four per part: image index, rect id, x offset and y
            // offset.
            for (int i = 0; i < parts.length >> 2; i++) {
                short[] frameRect = getFrameRect(parts[(i << 2) + 1]);
                int signum = signum(parts[(i << 2) + 1]);
                Image image = getImage(parts[i << 2]);
                if (image != null) {
                    // drawMode defaults to 0, the mirrored path, where x = screenX - xOffset -
                    // width. For kind A's part {0, 1, -9, -17} with width 16, mode 0 draws at
                    // screenX - 7 and mode 1 at screenX - 9. Both draw 17 px above the foot.
                    switch (this.drawMode) {
                        case 0:
                            ImageUtils.drawRegionFlipped(g, frameRect, ((this.posX - FightCanvas.scrollX) - parts[(i * 4) + 2]) - frameRect[2], ((this.posY + this.offsetY) - FightCanvas.scrollY) + parts[(i * 4) + 3], signum, image);
                            break;
                        case 1:
                            ImageUtils.drawRegion(g, frameRect, (this.posX - FightCanvas.scrollX) + parts[(i * 4) + 2], ((this.posY + this.offsetY) - FightCanvas.scrollY) + parts[(i * 4) + 3], signum, image);
                            break;
                        default:
                            break;
                    }
                } else {
                    System.out.println("PIC NOT EXIST ERROR = " + parts[i * 4]);
                }
            }
        }
    }

    protected void paintShadow(Graphics g) {
        g.setClip(0, 0, FightCanvas.screenWidth, FightCanvas.screenHeight);
        g.setColor(0);
        // Draws a 20 by 6 black ellipse centred on posX just above posY. It ignores offsetY, so
        // the shadow stays on the ground while the item is in the air.
        g.fillArc((this.posX - 10) - FightCanvas.scrollX, (this.posY - 6) - FightCanvas.scrollY, 20, 6, 0, 360);
    }

    protected void paintBounds(Graphics g) {
        g.setClip(0, 0, FightCanvas.screenWidth, FightCanvas.screenHeight);
        // 65535 is 0x00FFFF, cyan.
        g.setColor(65535);
        if (getHitRect() != null) {
            g.drawRect((this.posX + bounds[this.actorType][0]) - FightCanvas.scrollX, (this.posY + this.offsetY) + bounds[this.actorType][1] - FightCanvas.scrollY, bounds[this.actorType][2], bounds[this.actorType][3]);
        }
    }

    public int getCurrentFrame() {
        return this.frames[this.frameIndex];
    }

    public short[] getFrameOffsets(int i) {
        return frameOffsets[this.actorType][i];
    }

    public short[] getFrameRect(int i) {
        return frameRects[this.actorType][Math.abs(i) - 1];
    }

    public Image getImage(int i) {
        return goodsImages[i];
    }

    public int[] getHitRect() {
        int[] box = bounds[this.actorType];
        // The box follows offsetY, so it rises with an item in the air. The fifth entry carries
        // posY, the ground depth.
        return new int[]{this.posX + box[0], (this.posY + this.offsetY) + box[1], box[2], box[3], this.posY};
    }

    public void deactivate() {
        this.spriteIndex = -1;
    }

    public boolean isActive() {
        return this.spriteIndex != -1;
    }

    public static void loadGoodsImages() throws Exception {
        for (int i = 0; i < goodsImages.length; i++) {
            // Image i is the one that frameOffsets names by image index i; each kind from 0 to 5
            // uses its own image.
            goodsImages[i] = ImageUtils.loadImage("/goods/" + i + ".png");
        }
    }
}
