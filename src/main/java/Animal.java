/*
 * Runs small background creatures that walk, hop, patrol or leave the screen, each chosen by
 * animalType and animated from a horizontal image strip. setup or setState picks a state, and the
 * state picks a frame sequence. update, called once per tick, moves the animal according to its
 * type and may switch its state or set spriteIndex to -1. render then draws the shadow, the shared
 * effects and the current tile, and advances the frame. Images, effects, hit boxes and animation
 * tables are static and shared by every instance. Position is split into worldX, the ground line
 * baseY and jumpOffset above it, and scrollX is subtracted only when drawing.
 */
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Animal extends Sprite {
    /**
     * Facing, DIR_LEFT or DIR_RIGHT; it sets the sign of speedX in setSpeed and decides whether
     * drawSprite mirrors the strip.
     */
    int direction = 0;
    static final int DIR_LEFT = 0, DIR_RIGHT = 1;
    int variant;
    int animalType;
    /**
     * Position within the frames sequence, not an image tile index; setState resets it to 0 and
     * advanceFrame wraps it.
     */
    int frame;
    int worldX, jumpOffset; // horizontal position, vertical jump offset
    int baseY; // vertical position of the ground line
    /**
     * jumpSpeed is added to jumpOffset on every moveStep, and speedY shifts the ground line baseY.
     */
    int speedX, jumpSpeed, speedY;
    /**
     * State values stored in spriteIndex and used as the second index of frameSequences;
     * spriteIndex -1 marks the animal inactive, and render then draws nothing.
     */
    static final int STATE_IDLE = 0, STATE_WALK = 1, STATE_RUN = 2;

    static final byte TYPE_BIRD = 0;
    static final byte TYPE_CAT = 1;
    static final byte TYPE_DOG = 2;
    static final byte TYPE_FOX = 3;
    static final byte TYPE_PIG = 4;

    // added to the vertical speed on every update while jumping
    int gravity;

    /**
     * Shared by all animals. Each constructor call replaces all five effect sprites, and render
     * paints all of them for every active animal, so with several animals they are painted once
     * per animal.
     */
    static EffectSprite[] effects = new EffectSprite[5];
    /**
     * Indexed by animalType; loadAnimalImages must fill it before any render, because drawSprite
     * reads the image for the animal's type directly.
     */
    static Image[] images = new Image[5];

    /**
     * Sequence currently playing, one row of frameSequences. Each entry is a tile index into the
     * type's strip and must be below that type's frameCounts value. An empty row makes
     * currentFrame fail, so a state whose row is empty cannot be played.
     */
    private short[] frames;
    // {offsetX, offsetY, width, height}
    static int[][] hitBoxes = {
            {0, 0, 32 / 2, 32 / 2},
            {0, 0, 60 / 2, 60 / 2},
            {0, 0, 64 / 2, 64 / 2},
            {-40, -20, 240 / 2, 120 / 2},
            {0, 0, 32 / 2, 32 / 2},
    };

    // number of frames in each animal's image strip
    static final byte[] frameCounts = new byte[]{
            3,
            3,
            6,
            7,
            3
    };
    // frame sequences per animal type and state
    static final short[][][] frameSequences = {
            {
                    {0, 1, 2},
                    {},
                    {}
            },
            {
                    {0, 1, 1, 1, 2, 2, 2},
                    {0, 0, 0},
                    {}
            },
            {
                    {2, 3, 4, 5, 2, 3, 4, 5, 2, 3, 4, 5, 2, 3, 4, 5, 2, 3, 4, 5},
                    {0, 0, 0, 0, 0, 1, 1, 1, 1, 1, 1, 1, 1, 1},
                    {}
            },
            {
                    {4, 5, 6},
                    {0, 0, 0, 0, 0, 0, 0, 2, 2, 2, 2, 2, 2, 2, 2},
                    {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 1, 1, 1},
            },
            {
                    {0, 1, 2},
                    {},
                    {}
            }
    };
    static final int[][][] stateParams = {
            {
                    {0, 60,     -80,      110,  -2,   0,   0, 100,    0,  0 },
            },
            {
                    {3,  80,    -50,      115,  4,    -8,   0, 100,    1,  1 },
                    {2, 200,    0,        130,  -8,   0,   0, 180,    0,  0 },
                    {2, 250,    0,        110,  -10,  0,   0, 180,    0,  0 },
                    {2, 260,    0,        180,  -12,  0,   0, 180,    0,  0 },
                    {2, 800,    0,        130,  -12,  0,   0, 700,    0,  0 },
                    {2, 900,    0,        130,  -12,  0,   0, 800,    0,  0 },
                    {2, 1000,   0,        130,  -12,  0,   0, 900,    0,  0 },
                    {2, 1300,   0,        130,  -12,  0,   0, 1200,    0,  0 },
                    {2, 1400,   0,        130,  -12,  0,   0, 1200,    0,  0 },
            },
            {
                    {0, 200,    -80,      120,  -8,   0,   0,  200,   0,  0 },
                    {0, 220,    -80,      130,  -12,  0,   0,  200,   0,  0 },
            },
            {
                    {1, 220,    0,        130,   -4,  0,   0,  100,    0,  0 },
            },
            new int[0][],
            new int[0][],
            new int[0][],
            new int[0][],
            new int[0][],
            new int[0][],
            {
                    {2, 200,    0,        130,  -8,   0,   0, 180,    0,  0 },
                    {2, 250,    0,        110,  -10,  0,   0, 180,    0,  0 },
                    {2, 260,    0,        180,  -12,  0,   0, 180,    0,  0 },
                    {2, 800,    0,        130,  -12,  0,   0, 700,    0,  0 },
                    {2, 900,    0,        130,  -12,  0,   0, 800,    0,  0 },
                    {2, 1000,   0,        130,  -12,  0,   0, 900,    0,  0 },
                    {2, 1300,   0,        130,  -12,  0,   0, 1200,    0,  0 },
                    {2, 1400,   0,        130,  -12,  0,   0, 1200,    0,  0 },
            },
            {
                    {1, 220,    0,        130,  -4,   0,   0, 100,    0,  0 },
                    {2, 250,    0,        110,  -10,  0,   0, 180,    0,  0 },
                    {2, 260,    0,        180,  -12,  0,   0, 180,    0,  0 },
                    {2, 800,    0,        130,  -12,  0,   0, 700,    0,  0 },
                    {2, 900,    0,        140,  -12,  0,   0, 800,    0,  0 },
                    {2, 1000,   0,        140,  -12,  0,   0, 900,    0,  0 },
                    {2, 1300,   0,        140,  -12,  0,   0, 1200,    0,  0 },
                    {2, 1400,   0,        120,  -12,  0,   0, 1200,    0,  0 },
            },
            new int[0][],
            new int[0][],
            new int[0][],
            new int[0][],
            new int[0][],
            new int[0][],
            new int[0][],
            new int[0][],
            new int[0][],
    };

    public Animal() {
        for (int i = 0; i < effects.length; i++) {
            effects[i] = new EffectSprite();
        }
        // Starts inactive; setup must run before the animal is drawn or moved.
        spriteIndex = -1;
    }

    /**
     * direction is stored before setSpeed because setSpeed takes the sign of speedX from it.
     * spriteIndex is the starting state and must have a sequence for this type. gravity is reset
     * to 2 on every setup.
     */
    public void setup(int variant, int animalType, int spriteIndex,
                      int worldX, int jumpOffset, int baseY, int speedXInit,
                      int jumpSpeed, int speedYInit, int direction) {
        this.frame = 0;
        this.variant = variant;
        this.animalType = animalType;
        this.spriteIndex = spriteIndex;
        this.worldX = worldX;
        this.jumpOffset = jumpOffset;
        this.baseY = baseY;
        this.direction = direction;
        setSpeed(speedXInit, jumpSpeed, speedYInit);
        setGravity(2);
        this.setFrames(frameSequences[this.animalType][this.spriteIndex]);
    }

    /**
     * Restarts the animation from the first entry of the new state's sequence. state must be 0 to
     * 2, and this type's row for it must be non-empty; for example, a bird can only play state 0.
     */
    public void setState(int state) {
        this.frame = 0;
        this.spriteIndex = state;
        this.setFrames(frameSequences[this.animalType][this.spriteIndex]);
    }

    // image frame index of the current step in the sequence
    public int currentFrame() {
        return this.frames[this.frame];
    }

    public void setFrames(short[] frames) {
        this.frames = frames;
    }

    // the horizontal speed's sign follows the facing direction
    public void setSpeed(int speedX, int jumpSpeed, int speedY) {
        // Math.abs lets callers pass a speed that is already signed. With DIR_LEFT, both 4 and -4
        // give -4, which is how the cat re-applies its own speedX.
        if (this.direction == DIR_LEFT) {
            this.speedX = -Math.abs(speedX);
        } else {
            this.speedX = Math.abs(speedX);
        }
        this.jumpSpeed = jumpSpeed;
        this.speedY = speedY;
    }

    /**
     * Adds step to a running sum and advances a counter by that growing sum until the counter
     * reaches count. For sumStep(2, 5) the sum goes 2, then 4, while the counter goes 2, then 6,
     * giving -4. step must be positive when count is, or the counter never reaches count.
     */
    public int sumStep(int step, int count) {
        int sum = 0;
        for (int i = 0; i < count; i += sum) {
            sum += step;
        }
        return -sum; // negative: an upward starting speed
    }

    /**
     * Applies one tick of velocity. jumpOffset always changes, but in state 1 the horizontal
     * position and the ground line stay put, so only the vertical offset moves.
     */
    protected void moveStep() {
        jumpOffset += jumpSpeed;
        if (spriteIndex != 1) {
            worldX += speedX;
            baseY += speedY;
        }
    }

    // loops through the frame sequence
    protected void advanceFrame() {
        frame++;
        if (frame >= this.frames.length) {
            frame = 0;
        }
    }

    /**
     * Draw order matters. The shadow goes first so the sprite covers it, the shared effects come
     * next, and the frame advances only after drawing, so each render call is one animation step.
     */
    public void render(Graphics graphics) {
        if (spriteIndex == -1) {
            return;
        }
        // Birds, pigs and foxes get no ground shadow.
        if (animalType != TYPE_BIRD && animalType != TYPE_PIG && animalType != TYPE_FOX) {
            drawShadow(graphics);
        }
        for (int i = 0; i < effects.length; i++) {
            effects[i].paint(graphics);
        }
        drawSprite(graphics);
        advanceFrame();
    }

    /**
     * Picks the current tile from a horizontal strip by clipping to one tile and drawing the whole
     * image shifted left. With a 6-tile strip 384 pixels wide, each tile is 64 wide, so frame 3
     * draws the image 192 pixels left of the clip.
     */
    private void drawSprite(Graphics graphics) {
        int imgWidth = imageWidth(images[animalType]);
        int imgHeight = imageHeight(images[animalType]);
        int imgTileWidth = imgWidth / frameCounts[animalType]; // width in pixels of a single frame subimage
        int offsetX = (currentFrame()) * imgTileWidth; //source blitting X origin, offset into the image
        // Screen position is the world x less the horizontal scroll, and the ground line raised by
        // the jump offset; no vertical scroll is subtracted here.
        int imgPosX = this.worldX - FightCanvas.scrollX;
        int imgPosY = this.baseY + this.jumpOffset;
        Image img = images[this.animalType];
        switch (this.direction) {
            case DIR_LEFT:
                graphics.setClip(imgPosX, imgPosY, imgTileWidth, imgHeight);
                graphics.drawImage(img, imgPosX - offsetX, imgPosY, Graphics.TOP | Graphics.LEFT);
                break;
            case DIR_RIGHT:
                // The flipped image puts tile f at (count - 1 - f) * tileWidth, which the
                // expression below computes. With 6 tiles of 64 pixels and frame 1, it gives |-320
                // + 64| = 256.
                graphics.setClip(imgPosX, imgPosY, imgTileWidth, imgHeight);
                graphics.clipRect(imgPosX, imgPosY, imgTileWidth, imgHeight);
                // the mirrored strip counts its frames from the other end
                DirectUtils.getDirectGraphics(graphics)
                        .drawImage(img, imgPosX - Math.abs(-(frameCounts[animalType] - 1) * imgTileWidth + offsetX), imgPosY, Graphics.TOP | Graphics.LEFT, DirectGraphics.FLIP_HORIZONTAL);
                break;
        }
    }

    protected void drawShadow(Graphics graphics) {
        // The clip is reset because drawSprite narrows it to a single tile. The shadow is a flat
        // 20 by 2 ellipse, 20 pixels below the ground line.
        graphics.setClip(0, 0, FightCanvas.screenWidth, FightCanvas.screenHeight);
        graphics.setColor(0);//shadow
        // Drawn at baseY without jumpOffset, so the shadow stays on the ground while the animal
        // jumps.
        graphics.fillArc(this.worldX - FightCanvas.scrollX, this.baseY - FightCanvas.scrollY + 20, 20, 2, 0, 360);
    }

    protected void drawHitBox(Graphics graphics) {
        int[] hitBox = null;
        // Nothing is outlined while FightCanvas reports a pause.
        if (FightCanvas.isPaused()) {
            return;
        }
        graphics.setClip(0, 0, FightCanvas.screenWidth, FightCanvas.screenHeight);
        graphics.setColor(65535);//cyan
        hitBox = getHitBox();
        if (hitBox != null) {
            // The outline uses the same offsets and size as getHitBox, so it matches what that
            // method returns. The fox's negative offsets place its box left of and above its
            // position.
            graphics.drawRect(this.worldX + hitBoxes[this.animalType][0] - FightCanvas.scrollX, this.baseY + this.jumpOffset + hitBoxes[this.animalType][1], hitBoxes[this.animalType][2], hitBoxes[this.animalType][3]);
        }
    }

    protected void drawOverlay(Graphics graphics) {
    }

    public void update() {
        switch (this.animalType) {
            case TYPE_BIRD:
                switch (this.spriteIndex) {
                    case 0:
                        // On stage 0 the bird patrols: it flies until it is 50 pixels beyond a
                        // screen edge, then reverses speed and facing, so it keeps crossing back.
                        // On other stages it drifts with its speeds and is removed once it is 50
                        // pixels past the left edge.
                        if (FightCanvas.stageIndex == 0) {
                            if (this.direction == DIR_RIGHT) {
                                this.worldX = this.worldX + this.speedX;
                                if (this.worldX > FightCanvas.scrollX + FightCanvas.screenWidth + 50) {
                                    this.speedX = -this.speedX;
                                    this.direction = DIR_LEFT;
                                }
                            } else {
                                this.worldX = this.worldX + this.speedX;
                                if (this.worldX < FightCanvas.scrollX - 50) {
                                    this.speedX = -this.speedX;
                                    this.direction = DIR_RIGHT;
                                }
                            }
                        } else {
                            moveStep();
                            if (this.worldX < FightCanvas.scrollX - 50) {
                                this.spriteIndex = -1; //sprite remove
                            }
                        }
                        return;
                    case 1:
                    case 2:
                    default:
                        return;
                }
            case TYPE_CAT:
                // The cat moves first, then its vertical speed grows by gravity. setSpeed keeps
                // speedX signed by the facing direction.
                moveStep();
                setSpeed(this.speedX, this.jumpSpeed + getGravity(), this.speedY);
                // Landing starts the next hop. With gravity 2 the new speed is sumStep(2, 5) =
                // -4, and jumpOffset then runs -4, -6, -6, -4, 0. Each hop therefore takes 5
                // updates and peaks 6 pixels up. speedY is zeroed, so the ground line stops moving.
                if (jumpOffset >= 0) {// back on the ground
                    jumpOffset = 0;
                    jumpSpeed = 0;
                    setState(1);
                    setSpeed(4, sumStep(getGravity(), 5), 0);
                    setState(0);
                }
                // Removal happens once the cat is more than 50 pixels beyond either edge of the
                // visible window.
                if (worldX > FightCanvas.scrollX + FightCanvas.screenWidth + 50 || worldX < FightCanvas.scrollX - 50) {
                    spriteIndex = -1; //sprite removed, offscreen
                    return;
                }
                return;
            case TYPE_DOG:
                // On reaching the last entry of the sequence, the dog picks a new state at random,
                // and setState restarts it from entry 0.
                if (this.frame >= this.frames.length - 1) {
                    this.setState(ImageUtils.randomIndex(2));
                }

                switch (this.spriteIndex) {
                    case 0:
                        if (FightCanvas.stageIndex == 0) {
                            if (this.direction == DIR_RIGHT) {
                                this.worldX = this.worldX + this.speedX;
                                if (this.worldX > FightCanvas.scrollX + FightCanvas.screenWidth + 50) {

                                    // Each turn-around also moves the dog to a new ground line,
                                    // 110 plus a random amount, so it walks back along a different
                                    // row.
                                    this.baseY = 110 + ImageUtils.randomIndex(80);
                                    this.speedX = -this.speedX;
                                    this.direction = DIR_LEFT;

                                }
                            } else {
                                this.worldX = this.worldX + this.speedX;
                                if (this.worldX < FightCanvas.scrollX - 50) {
                                    this.baseY = 110 + ImageUtils.randomIndex(80);
                                    this.speedX = -this.speedX;
                                    this.direction = DIR_RIGHT;
                                }
                            }
                        } else {
                            // On other stages the dog only walks off and is removed past the left
                            // margin; it never turns.
                            moveStep();
                            if (this.worldX < FightCanvas.scrollX - 50) {
                                this.spriteIndex = -1;
                            }
                        }
                        return;
                    case 1:
                    case 2:
                    default:
                        return;
                }
            case TYPE_FOX:
                switch (this.spriteIndex) {
                    case 0:
                        moveStep();
                        if (this.worldX > FightCanvas.scrollX + FightCanvas.screenWidth + 50 || worldX < FightCanvas.scrollX - 50) {
                            this.spriteIndex = -1; //sprite removed, offscreen
                            return;
                        }
                        return;
                    case 1:
                    case 2:
                        // Fox states 1 and 2 stand still and pick the next of those two states at
                        // random each time a sequence ends.
                        if (this.frame >= this.frames.length - 1) {
                            setState(1 + ImageUtils.randomIndex(2));
                        }
                        return;
                    default:
                        return;
                }

            case TYPE_PIG:
                moveStep();
                // While FightCanvas.autoScroll is set, the pig tracks the right screen edge R.
                // Past R - 30 it stops and faces right; short of R - 30, setSpeed(9) moves it 9
                // pixels a tick in its facing. Past R - 20 it is pinned at R - 20 and turned left.
                // Example: after being pinned, the next tick stops it, and once scrolling puts R
                // more than 30 pixels ahead, it runs right again. At exactly R - 30 its speed is
                // left unchanged.
                if (FightCanvas.autoScroll) {
                    if (worldX > (FightCanvas.scrollX + FightCanvas.screenWidth) - 30) {
                        this.direction = DIR_RIGHT;
                        setSpeed(0, 0, 0);
                    } else if (worldX < (FightCanvas.scrollX + FightCanvas.screenWidth) - 30) {
                        setSpeed(9, 0, 0);
                    }
                    if (this.worldX + 20 > FightCanvas.scrollX + FightCanvas.screenWidth) { //clamp within screen bounds
                        this.worldX = (FightCanvas.scrollX + FightCanvas.screenWidth) - 20;
                        this.direction = DIR_LEFT;
                        return;
                    }
                    return;
                }
                // Without auto-scroll, the pig rises 8 pixels a tick and is removed at jumpOffset
                // -150, about 19 ticks from the ground; extraSpawned is cleared on every such
                // tick. setSpeed comes after moveStep, so the new speed takes effect from the next
                // tick.
                FightCanvas.extraSpawned = 0;
                setSpeed(1, -8, 0);//make it exit the screen
                if (jumpOffset <= -150) {
                    spriteIndex = -1; //sprite removed, offscreen
                    return;
                }
                return;
            default:
                return;
        }

    }

    public void setGravity(int gravity) {
        this.gravity = gravity;
    }

    public int getGravity() {
        return gravity;
    }

    /**
     * Compares the squared distance from worldX and the ground line, ignoring jumpOffset, with the
     * squared radius, so no square root is needed. The test is strict: with radius 10, a point 6
     * and 8 away, at distance exactly 10, is outside.
     */
    public boolean isWithin(int targetX, int targetY, int radius) {
        int deltaX = targetX - worldX;
        int deltaY = targetY - baseY;
        return (deltaX * deltaX) + (deltaY * deltaY) < (radius * radius);
    }

    public void deactivate() {
        spriteIndex = -1;
    }

    public boolean isActive() {
        return spriteIndex != -1;
    }

    private int imageWidth(Image image) {
        return image.getWidth();
    }

    private int imageHeight(Image image) {
        return image.getHeight();
    }

    public static void loadAnimalImages() throws Exception {
        for (int i = 0; i < images.length; i++) {//total of 5
            images[i] = ImageUtils.loadImage("/animal/A" + i + ".png");
        }
    }

    /**
     * Builds a new array on every call, so callers may change it. The fifth element gives the
     * ground line alongside the raised box.
     */
    public int[] getHitBox() {
        int[] hitBox = hitBoxes[this.animalType];
        return new int[]{
                //values represent {pixel pos X, pixel pos Y , width , height, ground y}
                worldX + hitBox[0],//x
                baseY + jumpOffset + hitBox[1],//y
                hitBox[2],
                hitBox[3],
                baseY};
    }
}
