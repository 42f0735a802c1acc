/*
 * Plays short frame animations described by packed tables, plus a floating text effect. loadImages
 * first calls loadData, which reads the rect, pic and frame tables from one resource, then loads
 * five images. A sprite is reused: play or initWithText sets its kind and position, and paint then
 * either draws frames, advancing one frame per call until the sequence ends, or draws text that
 * rise lifts until it finishes. spriteIndex doubles as the state, with -1 meaning stopped and
 * NO_FRAME meaning finished text.
 */
import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class EffectSprite extends Sprite {
    static final int TYPE_NONE  = 0;
    static final int TYPE_UP = 1;
    static final int TYPE_DOWN = 2;

    static final int TYPE_LEFT = 3;
    static final int TYPE_RIGHT = 4;
    static final int TYPE_TEXT = 5;
    /**
     * Filled by loadData and indexed by kind first: rects by part index, pics by frame value, and
     * frames by sequence and then step.
     */
    static short[][][] effectRects;
    static short effectPics[][][];
    static short effectFrames[][][];
    static Image images[] = new Image[5];
    int kind;
    int facing;
    String text;
    /**
     * setPos measures posY from baseY, and rise ends the text 20 px above it.
     */
    int baseY;
    int shadowWidth;
    static final int NO_FRAME = -2;
    int spacing;
    int[] frameCounts = { 6, 5, 7, 5, 8 };

    public EffectSprite() {
        stop();
    }

    /**
     * Starts sequence 0 of the given kind at its first frame. paintFrames then advances one frame
     * per paint.
     */
    public void play(int kind, int x, int y, int z, int facing, int baseY) {
        spriteIndex = 0;
        frameIndex = 0;
        this.kind = kind;
        super.posX = x;
        super.posY = y;
        super.posZ = z;
        this.facing = facing;
        this.baseY = baseY;

    }

    /**
     * Kind 5 is drawn as text by paint and moved by rise.
     */
    public void initWithText(int kind, int x, int y, int z, int baseY, String text, int spacing) {
        spriteIndex = 0;
        frameIndex = 0;
        this.kind = kind;
        super.posX = x;
        super.posY = y;
        super.posZ = z;
        this.baseY = baseY;
        this.text = text;
        this.shadowWidth = 30;
        this.spacing = spacing;
    }

    /**
     * Each call lifts the text 2 px. Text started at baseY ends after 10 calls, when posY reaches
     * baseY - 20; it is then zeroed and marked NO_FRAME.
     */
    public void rise() {
        if (spriteIndex != NO_FRAME) {
            if (this.kind == 5) {
                super.posY -= 2;

                if (super.posY <= this.baseY - 20) {
                    super.posY = 0;
                    this.baseY = 0;
                    spriteIndex = NO_FRAME;
                }
            }
        }
    }

    /**
     * Kind 5 draws its text 10 px up and to the left of its screen position until rise finishes
     * it. All other kinds go through paintFrames.
     */
    public void paint(Graphics g) {
        if (this.kind != 5) {
            paintFrames(g);
        } else if (this.kind == 5 && spriteIndex != NO_FRAME) {
            ImageUtils.drawDigits(g,text, 7, 8, super.posX - FightCanvas.scrollX -10,
                super.posY + super.posZ - FightCanvas.scrollY -10, FightCanvas.textColors[9]);

        }
    }

    /**
     * While posY is below 0, the ellipse shrinks by 2 px of half-width per call. Otherwise it is
     * drawn 20 wide and shadowWidth resets to 0.
     */
    protected void paintShadow(Graphics g) {
        g.setClip(0, 0, FightCanvas.screenWidth, FightCanvas.screenHeight);
        g.setColor(0);
        if (super.posY < 0) {
            this.shadowWidth -= 2;
            g.fillArc(super.posX - FightCanvas.scrollX - this.shadowWidth, super.posZ - 5 - FightCanvas.scrollY, this.shadowWidth * 2, 5, 0, 360);
        } else {
            g.fillArc(super.posX - FightCanvas.scrollX, super.posZ - 5 - FightCanvas.scrollY, 20, 5, 0, 360);
            this.shadowWidth = 0;
        }
    }

    /**
     * A frame's pic list holds groups of four shorts: image index, signed 1-based rect index, x
     * offset and y offset. Trailing values that do not fill a group are ignored.
     */
    protected void paintFrames(Graphics g) {
        if (spriteIndex == -1) {
            return;
        }
        short[] parts = getPicList(currentFrame());
        for (int i = 0; i < parts.length >> 2; i++) {
            short[] rect = getRect(parts[(i << 2) + 1]);
            // The sign of the rect index picks the draw transform through signOf: 0 for positive,
            // 1 for negative.
            int sign = signOf(parts[(i << 2) + 1]);

            Image img = getImage(parts[i << 2]);
            if (img != null) {
                switch (this.facing) {
                    // Facing 0 mirrors on x by subtracting both the offset and the rect width
                    // (rect[2]).
                    case 0:
                        ImageUtils.drawRegionFlipped(g, rect, super.posX - FightCanvas.scrollX - parts[i * 4 + 2] -
                                rect[2], super.posY + super.posZ - FightCanvas.scrollY +
                                parts[i * 4 + 3], sign, img);
                        break;

                    case 1:
                        ImageUtils.drawRegion(g, rect, super.posX - FightCanvas.scrollX + parts[i * 4 +
                                2], super.posY + super.posZ - FightCanvas.scrollY +
                                parts[i * 4 + 3], sign, img);

                        break;
                }
            } else {
                // A missing image is logged and only that part is skipped; the rest of the frame
                // still draws.
                System.out.println("PIC NOT EXIST ERROR = " + parts[i * 4]);
            }
        }
        // Advancing after drawing makes the first frame visible. Facings other than 0 and 1 draw
        // nothing but still advance.
        advanceFrame();
    }

    /**
     * On passing the end, the index is clamped to the last frame and the sprite stops. A 6-step
     * sequence therefore draws frames 0 to 5 over six paints, after which paintFrames returns
     * early.
     */
    protected void advanceFrame() {
        frameIndex++;
        if (frameIndex >= (effectFrames[this.kind][spriteIndex]).length) {
            frameIndex = (effectFrames[this.kind][spriteIndex]).length - 1;
            stop();
        }
    }

    /**
     * posY is stored relative to baseY, unlike play, which stores y unchanged.
     */
    public void setPos(int posX, int posY, int posZ) {
        super.posX = posX;
        super.posY = this.baseY + posY;
        super.posZ = posZ;
    }

    private void deactivate() {
        spriteIndex = NO_FRAME;
    }

    /**
     * isPlaying and isRunning test only for -1, so a text effect that ended as NO_FRAME still
     * reports true.
     */
    public boolean isPlaying() {
        if (spriteIndex != -1) {
            return true;
        }
        return false;
    }

    private void stop() {
        spriteIndex = -1;
    }

    public boolean isRunning() {
        if (spriteIndex != -1)
            return true;
        return false;
    }

    public static int frameCount(int kind, int action) {
        return effectFrames[kind][action].length;
    }

    public int currentFrame() {
        return effectFrames[this.kind][spriteIndex][frameIndex];
    }

    public short[] getPicList(int index) {
        return effectPics[this.kind][index];
    }

    public short[] getRect(int index) {
        // The sign is dropped and the 1-based index shifted, so both 3 and -3 read
        // effectRects[kind][2].
        return effectRects[this.kind][Math.abs(index) - 1];
    }

    public Image getImage(int kind) {
        return images[kind];
    }

    /**
     * Zero is the only input that returns -1.
     */
    public static int signOf(int index) {
        if (index > 0)
            return 0;
        if (index < 0)
            return 1;
        return -1;
    }

    /**
     * Data is read before images. The images come from /effects/0.png to /effects/4.png, one per
     * slot of images.
     */
    public static void loadImages() throws Exception {
        loadData();

        for (int i = 0; i < images.length; i++)
        {
            images[i] = ImageUtils.loadImage("/effects/" + i + ".png");
        }
    }



    /**
     * Reads three tables in order: rects, pics, then frames. Each starts with an int count, every
     * nested level with an int length, and the innermost values are big-endian shorts, so any
     * layout mismatch shifts every later read.
     */
    public static void loadData() throws Exception {
        DataInputStream dis = new DataInputStream(Runtime.getRuntime().getClass().getResourceAsStream("/res/data/effect"));

        effectRects = new short[dis.readInt()][][];
        for (int i = 0; i < effectRects.length; i++) {
            effectRects[i] = new short[dis.readInt()][];
            for (int j = 0; j < effectRects[i].length; j++) {
                effectRects[i][j] = new short[dis.readInt()];
                for (int t = 0; t < effectRects[i][j].length; t++) {
                    effectRects[i][j][t] = dis.readShort();
                }
            }
        }
        effectPics = new short[dis.readInt()][][];
        for (int i = 0; i < effectPics.length; i++) {
            effectPics[i] = new short[dis.readInt()][];
            for (int j = 0; j < effectPics[i].length; j++) {
                effectPics[i][j] = new short[dis.readInt()];
                for (int t = 0; t < effectPics[i][j].length; t++) {
                    effectPics[i][j][t] = dis.readShort();
                }
            }
        }
        effectFrames = new short[dis.readInt()][][];
        for (int i = 0; i < effectFrames.length; i++) {
            effectFrames[i] = new short[dis.readInt()][];
            for (int j = 0; j < effectFrames[i].length; j++) {
                effectFrames[i][j] = new short[dis.readInt()];
                for (int t = 0; t < effectFrames[i][j].length; t++) {
                    effectFrames[i][j][t] = dis.readShort();
                }
            }
        }
        dis.close();
    }
}
