package telsadex;

import java.io.File;
import java.lang.reflect.Field;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import static org.junit.Assert.fail;

/**
 * Runs the MIDlet in MicroEmulator's Headless, with its record store in files under
 * target/home (new for each test class), and plays it with keys sent to the display.
 */
final class Emulator
{
	static TelsadexMIDlet midlet;
	private static final File home = new File("target/home");

	static
	{
		System.setProperty("user.home", home.getAbsolutePath());
	}

	/** Starts the MIDlet and waits for the splash. A later start in the same VM is a restart. */
	static TelsadexMIDlet start()
	{
		if (midlet == null)
			delete(new File(home, ".microemulator"));
		// what a new VM would hold
		SaveStore.needsReset = false;
		TelsadexMIDlet.enabledFlags = new boolean[4];
		Headless.main(new String[] {"--rms", "file", "--appclassloader", "system", "telsadex.TelsadexMIDlet"});
		TelsadexMIDlet previous = midlet;
		waitUntil(() -> MIDletBridge.getCurrentMIDlet() instanceof TelsadexMIDlet && MIDletBridge.getCurrentMIDlet() != previous);
		midlet = (TelsadexMIDlet) MIDletBridge.getCurrentMIDlet();
		waitUntil(() -> midlet.state > 5);
		return midlet;
	}

	private static void delete(File file)
	{
		File[] children = file.listFiles();
		if (children != null)
			for (File child : children)
				delete(child);
		file.delete();
	}

	static DisplayAccess display()
	{
		return MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
	}

	/** Presses and releases each key in turn, and waits until the MIDlet has taken them. */
	static void keys(int... codes)
	{
		for (int code : codes)
		{
			display().keyPressed(code);
			display().keyReleased(code);
		}
		sync();
	}

	/** Holds a key down for about the given time; the game's timer repeats it meanwhile. */
	static void hold(int code, long millis)
	{
		display().keyPressed(code);
		sync();
		sleep(millis);
		display().keyReleased(code);
		sync();
	}

	private static void sync()
	{
		CountDownLatch done = new CountDownLatch(1);
		display().getDisplay().callSerially(done::countDown);
		try
		{
			done.await(20, TimeUnit.SECONDS);
		}
		catch (InterruptedException e)
		{
			throw new RuntimeException(e);
		}
	}

	/** From the splash to the main menu. */
	static void toMenu()
	{
		keys(53, 49);
	}

	static TelsadexMIDlet startToMenu()
	{
		start();
		toMenu();
		return midlet;
	}

	/** From the main menu: new game, the match kind (0 friendly), then on to the match. */
	static void newMatch(int kind)
	{
		keys(53);
		if (kind == 1)
			keys(50);
		keys(54, 54, 54);
		if (kind == 0)
			keys(54);
		waitUntil(() -> GameScreen.screenState == 5 && world() != null);
	}

	/** Waits for the inbound pass to reach its receiver. */
	static void waitForInbound()
	{
		waitUntil(() -> world() != null && !world().spawning && world().stages[2] < 2);
	}

	static GameWorld world()
	{
		try
		{
			Field field = GameScreen.class.getDeclaredField("world");
			field.setAccessible(true);
			return (GameWorld) field.get(midlet.gameScreen);
		}
		catch (ReflectiveOperationException e)
		{
			throw new RuntimeException(e);
		}
	}

	/** Stops the game's timer: the world then moves only on step. */
	static void freeze()
	{
		midlet.titleScreen.timer.waiting = true;
		sleep(300);
	}

	/** Paints frames of the game off screen, each moving the world one tick. */
	static void step(int frames)
	{
		Graphics g = Image.createImage(128, 128).getGraphics();
		for (int n = 0; n < frames; n++)
			midlet.gameScreen.paintGame(g);
	}

	static void stepUntil(BooleanSupplier condition)
	{
		for (int n = 0; !condition.getAsBoolean(); n++)
		{
			if (n > 500)
				fail("not reached in 500 frames");
			step(1);
		}
	}

	static void waitUntil(BooleanSupplier condition)
	{
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean())
		{
			if (System.currentTimeMillis() > end)
				fail("timed out");
			sleep(10);
		}
	}

	static void sleep(long millis)
	{
		try
		{
			Thread.sleep(millis);
		}
		catch (InterruptedException e)
		{
			throw new RuntimeException(e);
		}
	}
}
