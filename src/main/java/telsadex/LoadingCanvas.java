/*
 * Draws a 128x128 loading screen whose progress bar grows with the midlet's state, and each paint
 * calls advanceStep, so repainting drives startup one step at a time.
 */
package telsadex;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Placeholder canvas while the midlet activates the main menu
 */
public class LoadingCanvas extends Canvas
{
	private TelsadexMIDlet midlet;
	
	public LoadingCanvas(TelsadexMIDlet _midlet)
	{
		midlet=_midlet;
	}
	
	protected final void paint(Graphics g)
	{
	    g.setColor(0);
	    g.fillRect(0,0,128,128);

		final int barX=20;
		final int barY=64;
		final int height=7;
		final int width=88;
		final int sectionWidth=17;

		g.setColor(0xAAAAAA);
		// The fill is 17 pixels per step, so state 5 gives 85 of the 88-pixel frame.
		g.fillRect(barX, barY, sectionWidth*midlet.state, height);
		g.setColor(0xFFFFFF);
		g.drawRect(barX, barY, width, height);
		
		g.drawString("Pau Telsadex", 64, 32, Graphics.HCENTER|Graphics.TOP);
		
		g.setColor(0xCCCCCC);
		g.drawString("LOADING...", 64, 96, Graphics.HCENTER|Graphics.TOP);
		// advanceStep repaints this canvas synchronously, so this chains into the next step.
		midlet.advanceStep();
	}
}
