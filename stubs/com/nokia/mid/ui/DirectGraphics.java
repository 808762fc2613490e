package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.microemu.device.DisplayGraphics;

/**
 * Stand-in for the Nokia UI DirectGraphics, which MicroEmulator does not serve: pixel reads and
 * writes in 4444 ARGB on MicroEmulator's MIDP Graphics.
 */
public class DirectGraphics
{
	public static final int FLIP_HORIZONTAL=8192;
	public static final int TYPE_USHORT_4444_ARGB=4444;

	private final Graphics g;

	DirectGraphics(Graphics _g)
	{
		g=_g;
	}

	/**
	 * Reads a width by height area of the image this Graphics draws on. Pixels of the colour the
	 * image was created with by DirectUtils take that colour's alpha; all others are opaque.
	 */
	public void getPixels(short[] pixels, int offset, int scanlength, int x, int y, int width, int height, int format)
	{
		Image image=((DisplayGraphics)g).getImage();
		Integer fill=(Integer)DirectUtils.fills.get(image);
		int[] rgb=new int[width*height];
		image.getRGB(rgb, 0, width, x, y, width, height);

		for(int row=0; row<height; ++row)
		{
			for(int col=0; col<width; ++col)
			{
				int p=rgb[row*width+col]|0xFF000000;
				if(fill!=null && (p&0xFFFFFF)==(fill.intValue()&0xFFFFFF))
					p=fill.intValue();
				pixels[offset+row*scanlength+col]=(short)(((p>>>28)<<12)|(((p>>20)&0xF)<<8)|(((p>>12)&0xF)<<4)|((p>>4)&0xF));
			}
		}
	}

	/**
	 * Draws 4444 ARGB pixels at x, y, mirrored when manipulation holds FLIP_HORIZONTAL.
	 */
	public void drawPixels(short[] pixels, boolean transparency, int offset, int scanlength, int x, int y, int width, int height, int manipulation, int format)
	{
		int[] rgb=new int[width*height];

		for(int row=0; row<height; ++row)
		{
			for(int col=0; col<width; ++col)
			{
				int p=pixels[offset+row*scanlength+col]&0xFFFF;
				int argb=((p>>12)*0x11<<24)|(((p>>8)&0xF)*0x11<<16)|(((p>>4)&0xF)*0x11<<8)|((p&0xF)*0x11);
				int to=(manipulation&FLIP_HORIZONTAL)!=0 ? width-1-col : col;
				rgb[row*width+to]=argb;
			}
		}
		g.drawRGB(rgb, 0, width, x, y, width, height, transparency);
	}
}
