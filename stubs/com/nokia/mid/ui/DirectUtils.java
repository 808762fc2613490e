package com.nokia.mid.ui;

import java.util.Map;
import java.util.WeakHashMap;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Stand-in for the Nokia UI DirectUtils, which MicroEmulator does not serve, built on its MIDP.
 * MIDP mutable images are opaque, so the fill colour of each created image is kept: DirectGraphics
 * reads pixels of that colour back with its alpha.
 */
public class DirectUtils
{
	static final Map fills=new WeakHashMap();

	/**
	 * A mutable image filled with the colour argb.
	 */
	public static Image createImage(int width, int height, int argb)
	{
		Image image=Image.createImage(width, height);
		Graphics g=image.getGraphics();
		g.setColor(argb&0xFFFFFF);
		g.fillRect(0, 0, width, height);
		fills.put(image, new Integer(argb));
		return image;
	}

	public static DirectGraphics getDirectGraphics(Graphics g)
	{
		return new DirectGraphics(g);
	}
}
