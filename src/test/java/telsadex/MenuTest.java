/*
 * Drives the main menu and the screens it opens with key presses, checking the menu's state and
 * item index after each. The tests run in name order on one MIDlet, and each one starts from the
 * menu where the test before left it.
 */
package telsadex;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The main menu and the screens it opens; each test starts and ends on the main menu. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuTest
{
	static TelsadexMIDlet midlet;

	@BeforeClass
	public static void start()
	{
		midlet = Emulator.startToMenu();
	}

	private static void assertMenu(int state, int index)
	{
		assertEquals(state, midlet.menuScreen.state);
		assertEquals(index, midlet.menuScreen.menuIndex);
	}

	@Test
	public void a_menuMovesThroughTheEnabledItemsAndWraps()
	{
		// The menu opens on item 1. Items 0, 5, 6 and 8 are skipped, so 6 steps through six items
		// and wraps from 9 to 1.
		assertMenu(2, 1);
		int[] forward = {2, 3, 4, 7, 9, 1};
		for (int index : forward)
		{
			Emulator.keys(54);
			assertMenu(2, index);
		}
		Emulator.keys(52);
		assertMenu(2, 9);
		// the arrows and the soft keys
		Emulator.keys(-4);
		assertMenu(2, 1);
		// -4 and -7 step forward, -3 and -6 step back: two steps back from 1 give 9, then 7.
		Emulator.keys(-3, -3);
		assertMenu(2, 7);
		Emulator.keys(-7);
		assertMenu(2, 9);
		// Five steps back from 9 pass 7, 4, 3 and 2 and reach 1.
		Emulator.keys(-6, -6, -6, -6, -6);
		assertMenu(2, 1);
	}

	@Test
	public void b_helpPagesOnAndBack()
	{
		Emulator.keys(54, 54, 53);
		assertEquals(3, midlet.menuScreen.state);
		Emulator.keys(54);
		assertEquals(3, midlet.menuScreen.state);
		// The first 4 goes back a page, the second leaves help with item 3 still selected.
		Emulator.keys(52, 52);
		assertMenu(2, 3);
		// paged to the end, 6 leaves too
		Emulator.keys(53);
		// The loop stops early once 6 on the last page has left help.
		for (int n = 0; n < 5 && midlet.menuScreen.state == 3; n++)
		{
			Emulator.sleep(300);
			Emulator.keys(54);
		}
		assertMenu(2, 3);
	}

	@Test
	public void c_controlsAndRollingCreditsReturnOn4()
	{
		Emulator.keys(54, 53);
		assertEquals(4, midlet.menuScreen.state);
		Emulator.keys(52);
		assertMenu(2, 4);

		Emulator.keys(54, 53);
		assertEquals(5, midlet.menuScreen.state);
		// The credits roll by themselves; the private scroll field is read through reflection.
		Emulator.waitUntil(() -> scroll() > 40);
		Emulator.keys(52);
		assertMenu(2, 7);
		// Four steps back from item 7 pass 4, 3 and 2 and reach 1.
		Emulator.keys(52, 52, 52, 52);
		assertMenu(2, 1);
	}

	private static int scroll()
	{
		try
		{
			java.lang.reflect.Field field = MenuScreen.class.getDeclaredField("scroll");
			field.setAccessible(true);
			return field.getInt(midlet.menuScreen);
		}
		catch (ReflectiveOperationException e)
		{
			throw new RuntimeException(e);
		}
	}

	@Test
	public void d_newGameChoosesKindOpponentAndMinutes()
	{
		Emulator.keys(53);
		assertEquals(16, midlet.menuScreen.state);
		// 2 and 8 set the kind toggle to 1 and back to 0.
		Emulator.keys(50);
		assertEquals(1, MenuScreen.toggle);
		Emulator.keys(56);
		assertEquals(0, MenuScreen.toggle);
		Emulator.keys(52);
		assertMenu(2, 1);

		// With the toggle at 0, 6 goes on to the friendly's opponent.
		Emulator.keys(53, 54);
		assertEquals("friendly: the opponent", 12, midlet.menuScreen.state);
		Emulator.keys(56);
		assertEquals(2, midlet.menuScreen.choice);
		Emulator.keys(52);
		assertEquals(16, midlet.menuScreen.state);
		Emulator.keys(54, 54);
		// The minutes screen keeps opponent 2, chosen with 8, in pageIndexes[1].
		assertEquals("the minutes", 13, midlet.menuScreen.state);
		assertEquals(2, GameScreen.pageIndexes[1]);
		Emulator.keys(52);
		assertEquals(12, midlet.menuScreen.state);
		// 8 takes opponent 3 and 6 goes on to the minutes, where 2 and 8 step through the presets.
		Emulator.keys(56, 54, 50, 50);
		assertEquals(5, MenuScreen.presets[midlet.menuScreen.presetIndex]);
		Emulator.keys(56);
		assertEquals(3, MenuScreen.presets[midlet.menuScreen.presetIndex]);
		Emulator.keys(54);
		assertEquals("the match-up", 14, midlet.menuScreen.state);
		// The match-up's level is the chosen opponent, 3.
		assertEquals(3, midlet.gameScreen.levelNumber);
		// The match-up's pages are entries of the image bank: the first page equals entry 0, and
		// the opponent's page equals textData entry 53, which is not empty.
		assertArrayEquals(midlet.gameScreen.imageBank.texts[0], midlet.gameScreen.imageBank.texts[GameScreen.pageIndexes[0]]);
		assertArrayEquals(midlet.textData.texts[53], midlet.gameScreen.imageBank.texts[GameScreen.pageIndexes[1]]);
		assertTrue(midlet.textData.texts[53].length > 0);
	}
}
