/*
 * Static helpers for the game: random numbers, fixed-point sine and cosine from a quarter-wave
 * table scaled by 4096, PNG palette recoloring with CRC repair, clipped region drawing with Nokia
 * flip transforms, digit-strip numbers, outlined text and image loading. The trig pair works in
 * the units toTableAngle returns, where 180 degrees is 12868. Recoloring edits a PNG's PLTE chunk
 * in memory before Image.createImage decodes it. The drawing helpers clip the Graphics to a
 * destination rectangle and draw the whole source image offset so the wanted region lands inside
 * the clip.
 */
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ImageUtils
{	
	public static final int MAX_VALUE=100;
	
	public static final String[] menuItems = new String[]{"新的游戏","继续游戏","音乐设置","帮助信息","关于信息","退出游戏","新的游戏"};
	public static final String[] pauseMenuItems = new String[]{"继续游戏","查看任务","操作说明","音乐开关","结束游戏"};
	
	public static final String helpText =
		"行走：方向键\n"+
		"攻击：中间键\n"+
		"跳跃：1/3键\n"+
		"跑动：连按2次\n"+
		"方向左键或右键\n"+
		"刀波：按住中间\n"+
		"键蓄力\n"+
		"火柱：7键\n"+
		"空斩：9键\n"+
		"菜单：左软键\n"+
		"取消：右软键";
	
	public static final String contactText =
		"示例游戏独家发行\n"+
		"game.example\n"+
		"客服电话：010-55550100\n" +
		"客服信箱：\n"+
		"support@game.example";
	
	/* sin(0..90度) * 4096 */
	static final int [] sinTable = {
		0, 71, 142, 214, 285, 357, 428, 499, 570, 641,
		711, 781, 851, 921, 990, 1060, 1128, 1197, 1265, 1333,
		1400, 1468, 1534, 1600, 1665, 1730, 1795, 1859, 1922, 1985,
		2048, 2109, 2170, 2230, 2290, 2349, 2407, 2464, 2521, 2577,
		2632, 2686, 2740, 2793, 2845, 2896, 2946, 2995, 3043, 3091,
		3137, 3183, 3227, 3271, 3313, 3355, 3395, 3434, 3473, 3510,
		3547, 3582, 3616, 3649, 3681, 3712, 3741, 3770, 3797, 3823,
		3849, 3872, 3895, 3917, 3937, 3956, 3974, 3991, 4006, 4020,
		4033, 4045, 4056, 4065, 4073, 4080, 4086, 4090, 4093, 4095,
		4096
	};
	static Random random = new Random();
	
	public static int randomIndex(int max)
	{
    	// Clearing the sign bit makes the value non-negative, so the result lies in 0 to max-1;
    	// max 0 throws ArithmeticException.
    	return (random.nextInt()&0x7fffffff)%max;
	}
	
	public static int randomInt(int value)
	{
		// Without masking, the remainder takes nextInt's sign, so the result lies between
		// -(value-1) and value-1.
		return random.nextInt()%value;
	}
	
	/**
     * Convert an angle in degrees to radians scaled by 4096.
     * @param angle An angle in degrees.
     * @return The angle in radians * 4096.
     */
	public static int toTableAngle(int angle) {    
		// Integer arithmetic: 90 gives 6434 and 360 gives 25736.
		return angle * 12868 / 180;
	}
	
	/**
     * Lookup sine value using a finite state table.
     * @param angle An angle in radians * 4096.
     * @return The sine*4096 at 'angle'.
     */
	public static int sinLookup(int angle) 
	{
		// Negative angles are raised by whole turns of 25736 and larger ones reduced modulo it.
		// Exactly 25736 stays and maps to index 360, whose sine is 0.
		while( angle < 0 )
		{
			angle += 25736;
		}
		if( angle > 25736 )
		{
			angle %= 25736;
		}
		// index is whole degrees and eps the tenths past it. Angle 3600 gives index 36000/714 = 50
		// and eps 504 - 500 = 4. Angle 6434 gives index 90 with eps 0, so sinTable[90] = 4096 is
		// returned.
		int index = angle*10/714;
		int eps = 0;
		if( angle != 0 && angle != 6434 && angle != 12868 && angle != 19302 && angle != 25736 ) 
		{
			eps = (angle*100/714 - index*10);
		}
		if( index <= 90 ) 
		{
			return interpolateTable(index, eps);
		}
		if( index <= 180 ) 
		{
			// Mirrored: the tenths past index lie before 180 - index in the table.
			return eps > 0 && index < 180 ? interpolateTable(179 - index, 10 - eps) : interpolateTable(180 - index, eps);
		}
		// The third quadrant repeats the first with the sign flipped, and past 270 the fourth
		// mirrors like the second, negated.
		if( index <= 270 ) 
		{
			return -interpolateTable(index - 180, eps);
		}
		return eps > 0 && index < 360 ? -interpolateTable(359 - index, 10 - eps) : -interpolateTable(360 - index, eps);
	}
	
	private static int interpolateTable(int index, int eps)
	{
		// Steps linearly between neighbouring entries in tenths; index 90 has no neighbour, and
		// eps 0 or 10 return the entry itself. For index 30, eps 5: 2109 - 2048 = 61, /10 = 6, *5
		// = 30, giving 2078.
		if( eps > 0 && eps < 10 && index < 90 ) 
		{
			return sinTable[index] + ((sinTable[index + 1] - sinTable[index])/10)*eps;
		}
		return sinTable[index];
	}
	
	/**
     * Lookup cosine value using a finite state table.
     * @param a An angle in radians * 4096.
     * @return The cosine*4096 at 'a'.
     */
	public static int cosLookup(int a) 
	{
		// Reads the sine 6435 ahead, one above toTableAngle(90).
		return sinLookup(a + 6435);
	}
	
	Image loadRecoloredImage(String name, int[] fromColors, int[] toColors)
	{
		try
		{
			InputStream is;
			byte[] bytes;
			
			is = FightCanvas.openResource(getClass(), name);
			// The resource is sized by available() and read with a single read call; any
			// exception, including one from decoding, yields null.
			bytes = new byte[is.available()];
			
			is.read(bytes);
			
			is.close();
			
			recolorPng(bytes, fromColors, toColors);
			
			return Image.createImage(bytes, 0, bytes.length);
		}
		catch(Exception except)
		{
			System.out.println("getColoredImage error " + except);
		}
		
		return null;
	}
	
	void recolorPng(byte[] bytes, int[] fromColors, int[] toColors)
	{
		try {
			int paletteLoc = 0;
			int crc = 0xffffffff;
			int crcOffset;
			for(int i = 0; i < bytes.length; i++)
			{
				// Finds the first PLTE chunk type. If none is found, the read at paletteLoc - 4
				// throws, the exception is printed and the bytes stay unchanged.
				if( bytes[i] == 'P' && bytes[i + 1] == 'L' && bytes[i + 2] == 'T' && bytes[i + 3] == 'E')
				{
					paletteLoc = i;
					break;
				}
			}
			
			// The chunk length is big-endian in the 4 bytes before the type, as PNG lays chunks
			// out. The data holds RGB triples, so the entry count is length/3.
			int paletteSize = ((bytes[paletteLoc - 4] & 0xff) << 24) | ((bytes[paletteLoc - 3] & 0xff) << 16) | ((bytes[paletteLoc - 2] & 0xff) << 8) | (bytes[paletteLoc - 1] & 0xff);
			
			// fromColors[j] and toColors[j] are 0xRRGGBB pairs matched by index. Each pair scans
			// the whole palette, so a later pair can remap an entry an earlier pair just changed.
			for(int j = 0; j < fromColors.length; j++)
				for(int i = 0; i < paletteSize/3; i ++)
				{
					int paletteEntry = paletteLoc + 4 + (i*3);
					int r = bytes[paletteEntry] & 0xff;
					int g = bytes[paletteEntry + 1] & 0xff;
					int b = bytes[paletteEntry + 2] & 0xff;

					if( r == ((fromColors[j]>>16) & 0xff) && g == ((fromColors[j]>>8) & 0xff) && b == ((fromColors[j]) & 0xff) )
					{
						bytes[paletteEntry + 0] = (byte)((toColors[j]>>16) & 0xff);
						bytes[paletteEntry + 1] = (byte)((toColors[j]>>8) & 0xff);
						bytes[paletteEntry + 2] = (byte)((toColors[j]) & 0xff);
					}
				}

			// PNG's chunk CRC covers type and data, so it is recomputed from paletteLoc and
			// written big-endian right after the data to match the edited bytes.
			for(int i = paletteLoc; i < paletteLoc + 4 + paletteSize; i++)
			{
				crc = crcUpdate(bytes[i], crc);
			}
			
			crcOffset = paletteLoc + 4 + paletteSize;
			crc = ~crc;
			bytes[crcOffset++] = (byte)(crc>>24);
			bytes[crcOffset++] = (byte)(crc>>16);
			bytes[crcOffset++] = (byte)(crc>>8);
			bytes[crcOffset++] = (byte)crc;
		}
		catch(Exception e)
		{
			System.out.println("imgConvert error " + e);
		}
	}
	
	int crcUpdate(byte b, int crc)
	{
		// Processes one byte of the reflected CRC-32 PNG uses, bit by bit with no table. The
		// unsigned shift keeps the top bits zero-filled, and callers start from 0xffffffff and
		// invert at the end.
		crc = crc ^ (b & 0xff);

		for(int i = 0; i < 8; i++)
		{
			if( (crc&0x01) != 0 )
				crc = (crc>>>1) ^ 0xedb88320;
			else
				crc = (crc>>>1);
		}
		
		return crc;
	}
	
    static void drawRegion(Graphics g, short[] srcRect, int destXPos, int destYPos, int transformMode, Image image)
    {
    	// srcRect holds the x, y, width and height of the region within the image.
    	drawTransformedRegion(g, srcRect[0], srcRect[1], srcRect[2], srcRect[3], destXPos, destYPos, transformMode, image);
    }
    
    static void drawRegionFlipped(Graphics g, short[] srcRect, int destXPos, int destYPos, int transformMode, Image image)
    {
    	// Swaps mode 0 with 1 and 2 with 3, so transformMode must be 0 to 3.
    	byte []transformFlipTable = new byte[]{1, 0, 3, 2};
    
    transformMode = transformFlipTable[transformMode];
    
    	drawTransformedRegion(g, srcRect[0], srcRect[1], srcRect[2], srcRect[3], destXPos, destYPos, transformMode, image);
    }
    
    static void drawTransformedRegion(Graphics g, int sx, int sy, int sw, int sh, int destXPos, int destYPos, int transformMode, Image image)
    {	
    	// The clip is the destination rectangle and stays set after return; modes other than 0, 1
    	// and 2 only set it.
    	g.setClip(destXPos, destYPos, sw, sh);
    	switch(transformMode)
    	{
	    	case 0:
	    		// Drawing the whole image shifted by the source origin puts the region at the
	    		// destination; for example, sx 32 at dest 100 draws the image at 68.
	    		g.drawImage(image, destXPos-sx, destYPos-sy, Graphics.TOP | Graphics.LEFT);
	    		break;
	    	case 1:
	    	{
	    		g.clipRect(destXPos, destYPos, sw, sh);
	    		// After a horizontal flip the region's left edge sits image.getWidth() - sx - sw
	    		// from the left, so that offset replaces sx.
	    		DirectUtils.getDirectGraphics(g).drawImage(image, destXPos-(image.getWidth()-sx-sw), destYPos-sy, Graphics.TOP | Graphics.LEFT, DirectGraphics.FLIP_HORIZONTAL);
	    		break;
	    	}
	    	case 2:
	    	{
	    		DirectGraphics dg = DirectUtils.getDirectGraphics(g);
	    		g.clipRect(0, 0, 176, 208);
	    		// Same idea vertically, with the region's top at image.getHeight() - sy - sh in
	    		// the flipped image.
	    		dg.drawImage(image, destXPos-sx, destYPos-(image.getHeight()-sy-sh), Graphics.TOP | Graphics.LEFT, DirectGraphics.FLIP_VERTICAL);
	    		break;
	    	}
    	}
    }
    
    //blend between a and b,  linear interpolation with n steps, first has step=0, last has step=steps
    static final int blendColor(int a, int b, int step, int steps)
    {
        if( step == 0 )
            return a;
        if( step == steps )
            return b;
        
        final int maskR = 0x00ff0000;
        final int maskG = 0x0000ff00;
        final int maskB = 0x000000ff;
        
        final int aR = a&maskR;
        final int aG = a&maskG;
        final int aB = a&maskB;
        
        final int bR = b&maskR;
        final int bG = b&maskG;
        final int bB = b&maskB;

        // Masking the sum stops a channel's scaled difference from bleeding into other bits. For
        // a=0, b=0xff0000, step 1 of 2: 0x7f8000 masks to 0x7f0000.
        return (((bR-aR)*step/steps + aR)&maskR) | (((bG-aG)*step/steps + aG)&maskG) | ((bB-aB)*step/steps) + aB;
    }
    
    static final void drawDigits(Graphics g, String txt, int gw, int gh, int xp, int yp, Image image)
    {
    	int len = txt.length();
    	byte[] out = new byte[len];
    	// Each character must be a decimal digit, or parseInt throws NumberFormatException, for
    	// example on a minus sign.
    	for(int i = 0; i < len; i++)
    		out[i] = (byte)Integer.parseInt(txt.substring(i,i+1));
        
        for(int i = 0; i <= len-1; i++)
        {
            // Digit d is cut from x = d * gw of an equal-width glyph strip starting at 0, and the
            // glyphs are laid left to right.
            drawTransformedRegion(g, out[i]*gw, 0, gw, gh, xp + i*gw, yp, 0, image);
        }
    }
    
    static final void drawNumber(Graphics g, Image gfxGoodsNum, int x, int y, int gw, int gh, int num,int align)
    {
    	String txt = "" + num;
        
        // Digits are drawn right to left, so xp is the rightmost digit. With align 2, num 123 and
        // gw 8, xp = x+16 and the number starts at x. Other align values leave xp at x.
        int xp = x;
        if (align == 1)
        	xp=x + gw * txt.length() / 2 - 1 - gw;
        else if(align == 2)
        	xp=x + gw * (txt.length() - 1);
        else if(align == 3)
        	xp=x;
        
        // The do-while means 0 still draws one digit; each pass draws the lowest digit and moves
        // one glyph left.
        do{
        	g.setClip(xp, y, gw, gh);
			// Clipping to one cell and shifting the strip puts glyph num % 10 inside it.
			g.drawImage(gfxGoodsNum, xp - (num % 10) * gw,y , Graphics.TOP | Graphics.LEFT);
			num/=10;
			xp -= gw;
		}while(num!=0);

		g.setClip(0, 0, FightCanvas.screenWidth, FightCanvas.screenHeight);
    }
    
    static void drawOutlinedString(String text, int x, int y, int backgroundClr, int fontClr, Graphics g)
    {
    	g.setClip(0, 0, FightCanvas.screenWidth, FightCanvas.screenHeight);
    	g.setColor(fontClr);

    	// Four one-pixel offsets in fontClr form the outline around the text.
    	g.drawString(text, x+1, y, Graphics.TOP | Graphics.LEFT);
		g.drawString(text, x, y+1, Graphics.TOP | Graphics.LEFT);

		g.drawString(text, x-1, y, Graphics.TOP | Graphics.LEFT);
		g.drawString(text, x, y-1, Graphics.TOP | Graphics.LEFT);

		// backgroundClr fills the text drawn on top, and 0 selects 0xf8e109 instead, so black
		// cannot be the fill.
		if ( backgroundClr != 0 )
		    g.setColor(backgroundClr);
		else
		    g.setColor(0xf8e109);
		g.drawString(text, x, y, Graphics.TOP | Graphics.LEFT);
    }
    
    static int getImageWidth(Image i)
    {
    	return i.getWidth();
    }
    
    static int getImageHeight(Image i)
    {
    	return i.getHeight();
    }
    
    static int stringWidth(String text)
    {
    	// Measures with the small plain proportional font, which may differ from the font set on
    	// the Graphics used for drawing.
    	return Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL).stringWidth(text);
    }
    
    public static  Image loadImage(String path)
	{
		Image tmpImg = null;
		try
		{
			// Paths are prefixed with /res, so /a.png loads /res/a.png; on failure the error is
			// printed and null returned.
			tmpImg = Image.createImage("/res" + path);
		}
		catch(Exception e)
		{
			System.out.println("createImage error = " + e + path);
		}

		return tmpImg;
	}
}
