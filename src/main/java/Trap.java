/*
 * Trap is a sprite for level hazards, and each of its four kinds takes its look, hit box and
 * attributes from static tables indexed by actorType. setup stores the position and kind, then
 * setState picks a frame sequence for that kind. Each tick, update moves the drop and bob kinds,
 * and render draws a ground shadow and the current frame's draw commands, then steps the frame.
 * Until loadImages fills images, drawSprites finds null images and prints an error instead of
 * drawing.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Trap extends Sprite{
    int drawMode;
    int speedX;
    int speedY,rowSpeed;
    static final short kindIdle=0;
    static final short kindDrop=1;
    static final short kindBob=2;
    static final short kindSink=3;
    /**
     * Indexed by the first value of each draw command; filled from T0 to T3 by loadImages.
     */
    static Image[] images=new Image[4];
    private short[] frameSequence;
    /**
     * spriteRects[actorType][n-1] is an {x, y, width, height} source region; draw commands name it
     * by a 1-based index whose sign selects the flip.
     */
    static final short[][][] spriteRects={{{0, 0, 11, 3}, {0, 3, 11, 4}, {2, 7, 7, 29}, {2, 7, 7, 43}, {2, 7, 7, 58}},
            {{0, 0, 50, 40}, {50, 1, 48, 38}, {98, 0, 50, 37}, {148, 1, 48, 38}},{{0, 0,  47, 92}, {0, 0, 47, 44}}
            ,{{0, 0, 32, 26}, {32, 0, 32, 26}, {64, 0, 32, 26}}};
    /**
     * Each frame is a run of four-value groups: image index, signed rect index, x offset, y
     * offset. For example {1,2,-24,-39} draws type 1's rect 2 (48x38) from image 1.
     */
    static final short[][][] drawCommands={{{0,1,-5,-7,0,2,-5,-4,0,5,-3,-62},
            {0,1,-5,-7,0,2,-5,-4,0,4,-3,-47},
            {0,1,-5,-7,0,2,-5,-4,0,3,-3,-33},
            {0,1,-5,-7,0,2,-5,-4}},{{1,1,-25,-40},{1,2,-24,-39},{1,3,-25,-39},{1,4,-24,-39}},
            {{2,1,-24,-92,2,2,-24,-136,2,2,-24,-180,
            2,2,-24,-224}},{{3,1,-16,-26},{3,2,-16,-26},{3,3,-16,-26}}};
    /**
     * stateSequence[actorType][state] lists frame numbers into drawCommands; repeated entries, as
     * in type 0's run of 3s, hold a frame for several renders.
     */
    static final short[][][] stateSequence={{{0, 0, 1, 1, 2, 2, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 2, 2, 1, 1}},
            {{0, 1, 2, 3}},{{0}},{{0},{1},{2}}};
    /**
     * Per type {dx, dy, width, height}, relative to posX and posY+offsetY, used by getHitBox.
     */
    static int[][] offsets={{-5, -50, 15, 50}, {-27, -3, 50, 10}, {-13, -20, 25, 10}, {-13, -20, 20, 20}};
    /**
     * Copied into slots 4 to 7 of getAttributes.
     */
    static int[][] attributes={{12, 1, 1, 0}, {12, 1, 1, 0}, {12, 1, 1, 0}, {0, 0, 0, 0}};
    static int[] defaultState={3, -1, -1, -1};
    /**
     * Each non-empty row is a run of five-value records.
     */
    static final short[][] spawnTable={new short[0],
            {100, 0, 120, 3, 0, 1055, 0, 124, 0, 0, 1080, 0, 150, 3, 0, 1120, -200, 150, 1, 0},
            {150, 0, 200, 3, 0},{400, -70, 160, 2, 0, 800, 0, 160, 3, 0},
            {500, 0, 140, 0, 1, 500, 0, 170, 3, 0, 700, -200, 150, 1, 1},
            {500, 0, 134, 0, 2, 600, 0, 150, 3, 0},{150, 0, 140, 3, 0},{150, 0, 140, 3, 0},
            {400, 0, 200, 3, 0, 600, -70, 130, 2, 1},
            new short[0],new short[0],{700, 0, 134,  0, 3, 900, 0, 200, 3, 0, 1200, 0, 130, 3, 0},
            {300, -70, 140, 2, 2, 500, -200, 150, 1, 2, 600, 0, 150, 3, 0},
            {1250, 0, 160, 3, 0, 1300, 0, 134, 0, 2},{1250, 0, 130, 3, 0},
            new short[0],{1250, 0, 130, 3, 0},{100, 0, 100, 3, 0, 150, 0, 100, 3, 0},
            {400, 0, 134, 0, 4, 750, 0, 150, 3, 0, 8005, -70, 130, 2, 2},
            {800, 0, 130, 3, 0, 1000, -200, 150, 1, 3, 1300, 0, 130, 3, 0},{150, 0, 130, 3, 0}};
    static final int[][][] motionTable={{{0, 0, 0, -6, 0, 22, -12, 0, 49, -19, 0, 77},
            {0, 0, 0, 41, 0, 27, 0, 0, 52},{0, 0, 0, 9, 0, 17, 16, 0, 36, 25, 0, 59},
            {0, 0, 0, 63, 0, 21, 119, 0, 0, 7, 0, 58, 122, 0, 56},
            {0, 0, 0, 10, 0, 20, 20, 0, 40, 35, 0, 62, 85, 0, 0, 95, 0, 20, 105, 0, 40, 120, 0, 62}},
            {{0, 0, 0, 0, 0, 30},{0, 0, 0, 0, 0, 40, 100, 0, 20},
            {0, 0, 0, 100, 0, -10, 100, 0, 20},{0, 0, 0, 80, 0, 0}},
        {{0, 0, 0, 100, 0, -10, 100, 0, 20},{0, 0, 0, 0, 0, 30, 0, 0, 60, 100, 0, 10, 100, 0, 40},
        {0, 0, 0, 0, 0, 50, 150, 0, 0, 150, 0, 50},{0, 0, 0, 0, 0, 50}},
        {{0, 0, 0}}};
    public Trap(){
        // spriteIndex -1 marks the trap inactive, so isActive is false and render draws nothing.
        spriteIndex=-1;
    }
    public void setup(int tag,int actorType,int state,int posX,int offsetY,int posY,int speedY){
        this.tag=tag;
        this.actorType=actorType;
        spriteIndex=state;
        this.posX=posX;
        this.offsetY=offsetY;
        this.posY=posY;
        frameIndex=0;
        this.speedY=speedY;
        // Must follow the actorType assignment, because setState indexes stateSequence by it.
        setState(0);
    }
    public void setState(int state){
        frameIndex=0;
        spriteIndex=state;
        // With -1 the old frame sequence is kept, but render skips drawing.
        if(spriteIndex!=-1)
            setFrames(stateSequence[actorType][spriteIndex]);
        switch (actorType){
            case 3:
                // A type-3 trap that is switched off leaves an item, but only if a free item slot
                // exists. Kind 0 is listed twice, so it comes twice as often.
                if(spriteIndex==-1&&FightCanvas.items!=null){
                    final int[] itemKinds={0,1,0,4};
                    int slot= FightCanvas.findFreeSlot(FightCanvas.items);
                    if(slot!=-1)
                        FightCanvas.items[slot].spawn(slot,itemKinds[ImageUtils.randomIndex(itemKinds.length)],0,posX,offsetY,posY);
                }
                break;
        }
    }
    public void setSpeeds(int speedX, int speedY, int rowSpeed){
        this.speedX=speedX;
        this.speedY=speedY;
        this.rowSpeed=rowSpeed;
    }
    protected void applyVelocity() {
        offsetY+=speedY;
        posX+=speedX;
        posY+=rowSpeed;
    }
    public void setFrames(short[] frameSequence){
        this.frameSequence=frameSequence;
    }
    /**
     * Maps a signed rect index to the flip flag passed to ImageUtils: positive gives 0, negative
     * 1, zero -1.
     */
    public int signOf(int i){
        if(i>0)
            return 0;
        if(i<0)
            return 1;
        return -1;
    }
    public void update(){
        switch (actorType){
            case kindDrop:
                // Gravity of one unit per tick; offsetY is height relative to the ground, negative
                // above it.
                speedY++;
                applyVelocity();
                if(offsetY>=0){
                    FightCanvas.startShake(2,6);
                    // On ground contact the speed is reversed and quartered by an arithmetic
                    // shift, for example 9 becomes -9>>2 = -3.
                    speedY=-speedY>>2;
                    if(speedY==0)
                        deactivate();    
                }    
                break;
            case kindBob:
                // Reverses at the ground and above 70 units up, so the trap swings between those
                // heights.
                if(offsetY>=0)
                    speedY=-speedY;
                else if(offsetY<-70)
                    speedY=-speedY;
                applyVelocity();
                break;
        }
    }
    public void render(Graphics graphics){
        if(spriteIndex!=-1){
            // Type 0 is drawn without a shadow.
            if(actorType!=0)
                drawShadow(graphics);
            drawSprites(graphics);
            // The frame advances once per render call, after drawing.
            advanceFrame();
        }
    }
    protected void advanceFrame(){
        frameIndex++;
        if(frameIndex>=frameSequence.length)
            frameIndex=0;
    }
    protected void drawSprites(Graphics graphics){
        if(frameIndex>=0){
            short[] commands=getDrawCommands(currentFrame());
            // commands.length>>2 is the number of four-value groups.
            for(int i=0;i<commands.length>>2;++i){
                short[] rect=getSpriteRect(commands[(i<<2)+1]);
                int sign=signOf(commands[(i<<2)+1]);
                Image image=getImage(commands[i<<2]);
                if(image!=null){
                    switch (drawMode){
                        case 0:
                            // Mode 0 mirrors x by subtracting the offset and the rect width; with
                            // dx -25 and width 50, the left edge lands at posX-25 on screen.
                            ImageUtils.drawRegionFlipped(graphics,rect,posX-FightCanvas.scrollX-commands[i*4+2]-rect[2],posY+offsetY-FightCanvas.scrollY+commands[i*4+3],sign,image);
                            break;
                        case 1:
                            ImageUtils.drawRegion(graphics,rect,posX-FightCanvas.scrollX+commands[i*4+2],posY+offsetY-FightCanvas.scrollY+commands[i*4+3],sign,image);
                            break;
                    }
                }else
                    System.out.println("PIC NOT EXIST ERROR = " + commands[i*4]);
            }   
        }
    }
    protected void drawShadow(Graphics graphics){
        graphics.setClip(0,0,FightCanvas.screenWidth,FightCanvas.screenHeight);
        graphics.setColor(0);    
        // The 20x6 ellipse is centred on posX at posY and ignores offsetY, so it stays on the
        // ground while the trap is in the air.
        graphics.fillArc(posX-10-FightCanvas.scrollX,posY-3-FightCanvas.scrollY,20,6,0,360);
        graphics.setColor(65535);
    }
    public int currentFrame(){
        // While frozen, draw-command frame 0 is shown whatever frameIndex holds.
        if(FightCanvas.isFrozen())
            return 0;
        return frameSequence[frameIndex];
    }
    public short[] getDrawCommands(int i){
        return drawCommands[actorType][i];
    }
    public short[] getSpriteRect(int i){
        // Rect indexes are 1-based and signed, so abs strips the flip sign first.
        return spriteRects[actorType][Math.abs(i)-1];
    }
    public Image getImage(int i){
        return images[i];
    }
    public int[] getHitBox(){
        int[] box=offsets[actorType];
        // The fifth entry is posY, the ground row without offsetY.
        return new int[]{posX+box[0], posY+offsetY+box[1], box[2], box[3], posY};
    }
    public int[] getAttributes(){
        // The layout is position (posX, offsetY, posY), then drawMode, then the four per-type
        // attributes.
        int[] info=new int[8];
        info[0]=posX;
        info[1]=offsetY;
        info[2]=posY;
        info[3]=drawMode;
        info[4]=attributes[actorType][0];
        info[5]=attributes[actorType][1];
        info[6]=attributes[actorType][2];
        info[7]=attributes[actorType][3];
        return info;
    }
    public void deactivate(){
        spriteIndex=-1;
    }
    public boolean isActive(){
        if(spriteIndex!=-1)
            return true;
        return false;
    }
    public static void loadImages()throws Exception{
        // Fills every images slot from /trap/T0.png to T3.png; any load failure propagates to the
        // caller.
        for(int i=0;i<images.length;++i)
            images[i]=ImageUtils.loadImage("/trap/T" + i + ".png");
    }
}
