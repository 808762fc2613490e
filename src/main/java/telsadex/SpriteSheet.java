package telsadex;

import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Sprite sheet encapsulate images
 */
public class SpriteSheet
{
	//an image that holds a sprite sheet
	private Image sheetImage;

	//the String identifier of this sprite sheet
	private String name;
	public final String basePath="/telsadex/png/";
	
	private boolean useDirect;
	private short[] offsetX;
	private short[] offsetY;

	//the height of an individual frame in the sprite sheet
	public int frameHeight;
	
	//the width of an individual frame in the sprite sheet
	public int frameWidth;

	public byte[] frameWidths;
	
	public byte[] frameHeights;
	
	private short[][] pixelData;

	//the number of frames in the sprite sheet
	public int frameCount;
    	
	public byte originX=0;
	public byte originY=0;

	/**
	 * Constructor
	 * @param _name the String identifier for this sprite sheet
	 * @param _numFrames the number of frames in the sprite sheet
	 * @param _cols the number of columns in the sprite sheet
	 * @param _width the frame width used when no per-frame widths are given
	 * @param _height the frame height used when no per-frame heights are given
	 * @param _frameWidths optional per-frame widths
	 * @param _frameHeights optional per-frame heights
	 * @param pngImage true to keep the source image and clip from it, false to copy the frames into pixel arrays
	 */
	public SpriteSheet(String _name, int _numFrames, int _cols, int _width, int _height, byte[] _frameWidths, byte[] _frameHeights, boolean commPix, boolean pngImage)
	{
		// Asks the VM to reclaim memory before the sheet image and frame buffers are allocated.
		System.gc();
		Runtime.getRuntime().freeMemory();

		// Frames are read left to right, _cols per row, and a new row starts below the tallest
		// frame of the previous one. With _cols 2, widths {10,12,8} and heights {5,9,6}, frames
		// sit at (0,0), (10,0) and (0,9).
		int offsetHeight = 0;
		int curColumn    = 0;
		int offsetWidth  = 0;
		int rowHeight    = 0;
		
		//store the name
		name       = _name;
		// When per-frame arrays are given, frameWidth and frameHeight are overwritten with each
		// frame's size, so they hold the last frame touched rather than a fixed size.
		frameWidth  = _width;
		frameHeight = _height;
		frameWidths=_frameWidths;
		frameHeights=_frameHeights;
		 useDirect=!pngImage;
		
		frameCount= _numFrames;
		name=_name;
		
		Image image=null;

		System.gc();
		{
			try
			{
				image = Image.createImage(basePath+name + ".png");
			}
			catch (Exception _e)
		    {
				image=null;
			}

			// Per-frame size arrays override _numFrames, and widths win when both are given.
			if(frameWidths!=null)
			{
				frameCount=frameWidths.length;
			}
			else if(frameHeights!=null)
			{
				frameCount=frameHeights.length;
			}
			
			System.gc();

			// Each frame is drawn shifted into its own frameWidth by frameHeight image so it lands
			// at 0,0, then read back as 4444 ARGB shorts. The source image is released afterwards.
			if(useDirect)
			{
				pixelData=new short[frameCount][];
				
				for(int n=0; n<frameCount; ++n)
				{
					if(frameWidths!=null)
						frameWidth=frameWidths[n];
					
					if(frameHeights!=null)
						frameHeight=frameHeights[n];
				
					pixelData[n]=new short[frameWidth*frameHeight];

					sheetImage = DirectUtils.createImage(frameWidth,frameHeight,0);
						
					Graphics g=sheetImage.getGraphics();
						
					g.drawImage(image, -offsetWidth, -offsetHeight, Graphics.LEFT|Graphics.TOP);
					DirectGraphics dg=DirectUtils.getDirectGraphics(g);
						
					dg.getPixels(pixelData[n], 0, frameWidth, 0, 0, frameWidth, frameHeight, DirectGraphics.TYPE_USHORT_4444_ARGB);
						
					offsetWidth = offsetWidth + frameWidth;
						
					// track the tallest frame of the current row
					rowHeight = Math.max(rowHeight, frameHeight);
						
					// see if we are looking at the last column -- 0 based
					if (curColumn < (_cols -1))
					{
						//it's not, so we just up the current column
						curColumn = curColumn + 1;
					}
					else
					{
						//we have reached the end of the row, time to roll over
						offsetWidth = 0;
						offsetHeight = offsetHeight + rowHeight;
						curColumn    = 0;//first column
						rowHeight = 0;//zero again
					}
				}				
					
				sheetImage = image = null;
					
				System.gc();
			}
				
			else
			{
				// The whole sheet is kept, and only each frame's top-left corner is recorded for
				// clipping.
				sheetImage=image;
				image=null;
				System.gc();

				offsetX=new short[frameCount];
				offsetY=new short[frameCount];
			
				for(int n=0; n<frameCount; ++n)
				{
					offsetX[n]=(short)offsetWidth;
					offsetY[n]=(short)offsetHeight;
					
					if(frameWidths!=null)
						frameWidth=frameWidths[n];
					
					if(frameHeights!=null)
						frameHeight=frameHeights[n];

					offsetWidth = offsetWidth + frameWidth;
					
					// track the tallest frame of the current row
					rowHeight = Math.max(rowHeight, frameHeight);
					
					// see if we are looking at the last column -- 0 based
					if (curColumn < (_cols -1))
					{
						//it's not, so we just up the current column
						curColumn = curColumn + 1;
					}
					else
					{
						//we have reached the end of the row, time to roll over
						offsetWidth = 0;
						offsetHeight = offsetHeight + rowHeight;
						curColumn    = 0;//first column
						rowHeight = 0;//zero again
					}
				}
			}
		}
		System.gc();
		Runtime.getRuntime().freeMemory();
	}

	/**
	 * Draws a frame of this sprite sheet.
	 * align 50 draws relative to the origin, otherwise the high nibble
	 * aligns x and the low nibble aligns y (0 start, 1 center, 2 end).
	 * flipX of -1 mirrors the frame horizontally.
	 */
	 
	public final void drawFrame(Graphics g, int frame, int x, int y, int flipX, int align)
	{
		// Out-of-range frame numbers are clamped to the first or last frame.
		if(frame>(frameCount-1)) frame=frameCount-1;
		else if(frame<0) frame=0;

		DirectGraphics dg=DirectUtils.getDirectGraphics(g);
			
		int manipulation=0;
			
		if(flipX==-1)
		{
			manipulation=DirectGraphics.FLIP_HORIZONTAL;
		}
		
		if(frameWidths!=null)
			frameWidth=frameWidths[frame];
		if(frameHeights!=null)
			frameHeight=frameHeights[frame];
		
		// 50 is 0x32, so the nibble pair 3/2 is reserved for origin mode. With align 0x12, a 10 by
		// 6 frame at (50,40) is drawn at (45,34).
		if(align==50)
		{
			x-=originX;
			y-=originY;
		}
		else
		{
			byte xAlign=(byte)((align>>4)&0xF);
    		byte yAlign=(byte)(align&0xF);
			
    		if(xAlign==1)
  				x-=frameWidth>>1;
   			else if(xAlign==2)
   				x-=frameWidth;

    		if(yAlign==1)
  				y-=frameHeight>>1;
    		else if(yAlign==2)
  				y-=frameHeight;
		}
			
		// Drawing errors are swallowed, so a failed draw shows nothing.
		try{
			
			if(useDirect)
			{
				dg.drawPixels(pixelData[frame],true,0,frameWidth,x,y,frameWidth,frameHeight,manipulation,DirectGraphics.TYPE_USHORT_4444_ARGB);
			}
			else
			{
				// The clip is set to the frame and the sheet is shifted so that frame's corner
				// lands at x,y. The clip is then reset to the full 128 by 128 screen, discarding
				// any clip the caller had set.
				g.setClip(x,y,frameWidth,frameHeight);
				// a flipped frame is drawn mirrored from its own region instead
				if(manipulation!=0)
					g.drawRegion(sheetImage, offsetX[frame], offsetY[frame], frameWidth, frameHeight, Sprite.TRANS_MIRROR, x, y, Graphics.LEFT|Graphics.TOP);
				else
					g.drawImage(sheetImage, x-offsetX[frame], y-offsetY[frame], Graphics.LEFT|Graphics.TOP);
				g.setClip(0,0,128,128);
			}
		}
			
		catch(Exception e){}
	}
}
