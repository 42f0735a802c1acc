/*
 * Marks a rectangular door area in world coordinates together with an opened flag. initDoor
 * activates it and stores the rectangle, reset deactivates it and clears the flag, and drawDoor
 * outlines the rectangle on screen by subtracting both scroll offsets.
 */
import javax.microedition.lcdui.Graphics;

public class ScreenFader extends Sprite{
    static final int[][] emptyTable = new int[][]{ {}, {}, {}, {}, {}, {}, {}, {}, {}, {},{}, {}, {}, {}, {}, {}, {}, {}, {}, {}, {}};
    boolean opened;

    public ScreenFader(){
        reset();
    }


    public void initDoor(int x, int y, int width, int height){
        System.out.println("init a door " + " x:" + x + ",y:" + y + ",width:" + width + ",height:" + height);
        spriteIndex = 0;
        posX = x;
        offsetY = y;
        this.width = width;
        this.height = height;
        // opened starts false on every init; only setOpened and reset change it.
        opened = false;
    }

    public void drawDoor(Graphics graphics){
        graphics.setClip(0, 0, FightCanvas.screenWidth, FightCanvas.screenHeight);
        graphics.setColor(16773120);//yellow
        graphics.drawRect( posX - FightCanvas.scrollX, offsetY - FightCanvas.scrollY, width, height);
    }

    public void reset(){
        setOpened(false);
        spriteIndex=-1;
    }

    public void setOpened(boolean isOpen){
        opened = isOpen;
    }
    public boolean isActive(){
        return spriteIndex != -1;
    }
    public boolean isOpened(){
        return opened;
    }
}
