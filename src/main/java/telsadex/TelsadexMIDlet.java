/*
 * Runs startup as a chain of steps. startApp shows the loading canvas, whose paint calls
 * advanceStep. advanceStep does the work for the current state, increments it and repaints the
 * canvas, until step 5 switches to the title screen and drops the canvas. Step 0 opens the save
 * store and, when it holds fewer records than recordIds has entries, appends blank records and
 * writes the initial flags.
 */
package telsadex;

import java.util.Random;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

public class TelsadexMIDlet extends MIDlet
{
	public int state=0;
	public TelsadexScreen titleScreen=null;
	public MenuScreen menuScreen=null;	
	public GameScreen gameScreen=null;
	public SaveStore saveStore=null;

	public final DataArchive textData=new DataArchive("/telsadex/dat/tx.dat", true);
	
	private LoadingCanvas canvas=new LoadingCanvas(this);
	public Random random=new Random();
	
	/**
	 * Paired by index: ids below 2 get exactly the listed byte length, so the nine records are 4,
	 * then 2 seven times, then 3 bytes.
	 */
	public static final byte[] recordLengths=new byte[]{4, 2,2,2,2,2,2,2,3};
	public static final byte[] recordIds=new byte[]{0, 1,1,1,1,1,1,1,1};

	private static final boolean[] initFlags=new boolean[]{false,false,false,false};
	
	public final void startApp()
	{
		// Only on first start; a resume after pauseApp keeps whatever screen is current.
		if(Display.getDisplay(this).getCurrent()==null)
		{
			Display.getDisplay(this).setCurrent(canvas);
		}			
	}
	
	public final void pauseApp()
	{
	}
	
	public final void destroyApp(boolean uncond)
	{
	}
	
	public final void exit()
	{
		destroyApp(true);
		notifyDestroyed();
	}

	
	public final void update()
	{
	}
	
    public final void clearScreen(Graphics g)
    {
        try
        {
            g.setColor(0x000000);
            g.fillRect(0,0,128,128);
		}			
		catch(Exception e){}
    }

    public final void advanceStep()
    {
        switch(state)
        {
            case 0:
				saveStore=new SaveStore(recordIds.length);
				if(SaveStore.needsReset)
				{
					initRecords();
					// Record 1 is the first appended record, sized 4 bytes by recordLengths[0],
					// which matches the four initFlags.
					saveStore.saveFlags((byte)1, initFlags);
				}
                break;
			case 2:
                titleScreen= new TelsadexScreen(this);
                break;
			case 3:
                menuScreen= new MenuScreen(this, false);
				menuScreen.loadOptions();
				break;
			case 4:
                gameScreen= new GameScreen(this);
				break;
			case 5:
				Display.getDisplay(this).setCurrent(titleScreen);
				titleScreen.state=0;  
				// Nulling the canvas stops the repaint below, which ends the step chain.
				canvas = null;
                break;
        }
		
		state++;
		
		try
		{
			if(canvas != null){canvas.repaint(0,0,128,128);canvas.serviceRepaints();}
		}
		catch(java.lang.NullPointerException e){}
	}
	
	private final void initRecords()
	{
		for(byte i=0; i<recordIds.length; i++)
		{
			SaveStore.appendRecord(recordIds[i], recordLengths[i]);
		}
	}
	
	public static boolean[] enabledFlags=new boolean[]{false, false, false, false};
	
    public final void collectGarbage()
    {
        System.gc();
    }


}
