/*
 * Tests a start, the menu, an exit and a second start, in name order, sharing one emulated MIDlet
 * between the methods. Key codes are the MIDP number-key codes, so 49 is 1 and 53 is 5.
 */
package telsadex;

import javax.microedition.lcdui.Display;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** Start, exit and the next start. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StartTest
{
	@Test
	public void a_startLoadsThenShowsSplashTitleAndMenu()
	{
		TelsadexMIDlet midlet = Emulator.start();
		assertSame(midlet.titleScreen, Display.getDisplay(midlet).getCurrent());
		assertEquals(0, midlet.menuScreen.state);
		// the first run makes the save store's nine records
		assertNotNull(SaveStore.loadBytes(9, 3));
		assertNull(SaveStore.loadBytes(10, 1));

		// Key 1 leaves the splash in state 0.
		Emulator.keys(49);
		assertEquals("only 5 leaves the splash", 0, midlet.menuScreen.state);
		Emulator.keys(53);
		assertEquals(1, midlet.menuScreen.state);
		// Key 9 opens the menu at index 1, while item 0 is still unavailable.
		Emulator.keys(57);
		assertEquals(2, midlet.menuScreen.state);
		assertEquals(1, midlet.menuScreen.menuIndex);
		assertFalse(MenuScreen.itemAvailable[0]);
	}

	@Test
	public void b_exitAsksThenEndsAndTheNextStartReadsTheOptions()
	{
		// Reuses the MIDlet from test a, so this test needs a to run first.
		TelsadexMIDlet midlet = Emulator.midlet;
		// a saved tournament, as a win leaves it
		SaveStore.saveFlags((byte) 1, new boolean[] {false, false, true, false});
		// From index 1, one press of 4 lands on index 9.
		Emulator.keys(52);
		assertEquals(9, midlet.menuScreen.menuIndex);
		Emulator.keys(53);
		assertEquals(11, midlet.menuScreen.state);
		// Key 4 answers no and returns to the menu.
		Emulator.keys(52);
		assertEquals(2, midlet.menuScreen.state);
		// 5 asks again and 6 confirms, and the wait ends once the bridge no longer holds this
		// MIDlet.
		Emulator.keys(53, 54);
		Emulator.waitUntil(() -> MIDletBridge.getCurrentMIDlet() != midlet);

		TelsadexMIDlet next = Emulator.start();
		// The flag saved above survives the exit.
		assertTrue(TelsadexMIDlet.enabledFlags[2]);
		Emulator.toMenu();
		assertTrue(MenuScreen.itemAvailable[0]);
		// With item 0 now available, the menu opens on it.
		assertEquals(0, next.menuScreen.menuIndex);
	}
}
