/*
 * Tests the training game, from the menu to its end screens. One MIDlet and GameScreen, set in the
 * BeforeClass method, serve every test, and the tests build on each other in name order. Test b
 * finishes the training that a started, and c measures against the best score of 10 that b set.
 * startTraining presses 6 then 5 and waits for game state 5 with a world. endWith forces a score
 * and lets the clock run out.
 */
package telsadex;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Training from the main menu, its end screen, the unlock and the best score. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TrainingTest
{
	static TelsadexMIDlet midlet;
	static GameScreen screen;

	@BeforeClass
	public static void start()
	{
		// Started once, so every later test finds the game where the one before left it.
		midlet = Emulator.startToMenu();
		screen = midlet.gameScreen;
	}

	private static void startTraining()
	{
		Emulator.keys(54, 53);
		// The state and the world can appear on different frames, so the wait needs both.
		Emulator.waitUntil(() -> GameScreen.screenState == 5 && Emulator.world() != null);
		assertTrue(GameScreen.tutorialMode);
		Emulator.waitForInbound();
	}

	/** Ends the training with the given score; then 6 goes on from its end screen. */
	private static void endWith(int score)
	{
		// Writes the score directly instead of playing for it.
		screen.score = score;
		// With minutes and seconds at zero, the game ends on its next check, which the wait below
		// sees as state 10.
		midlet.titleScreen.timer.minutes = 0;
		midlet.titleScreen.timer.seconds = 0;
		Emulator.waitUntil(() -> GameScreen.screenState == 10);
		Emulator.keys(54);
	}

	@Test
	public void a_theArrowsLeadToADunkAndTheBallComesBack()
	{
		startTraining();
		GameWorld world = Emulator.world();
		int computerX = world.xs[1];
		// Seconds left on the clock: 1 minute 25 seconds gives 85, inside the range of 81 to 90.
		int left = midlet.titleScreen.timer.minutes * 60 + midlet.titleScreen.timer.seconds;
		assertTrue("a 90-second clock", left <= 90 && left > 80);
		assertEquals(0, world.stages[2]);

		Emulator.hold(53, 200);
		// Positions are kept shifted left by 3, so 148 << 3 is 1184.
		assertEquals("5 puts him under the ring", 148 << 3, world.xs[0]);
		assertEquals(40 << 3, world.ys[0]);
		assertTrue(GameWorld.flareActive);
		assertEquals(1, GameScreen.tutorialStep);
		Emulator.hold(53, 200);
		// The dunk scores 2 points and counts 1 in statD[0].
		Emulator.waitUntil(() -> screen.score == 2);
		assertEquals(1, screen.statD[0]);
		// Step 0 and stage 0 again mean the ball is back for the next try.
		Emulator.waitUntil(() -> GameScreen.tutorialStep == 0 && world.stages[2] == 0);
		assertEquals("the computer's player takes no part", computerX, world.xs[1]);
	}

	@Test
	public void b_aScoreOfTenUnlocksTheBonusThenANewRecord()
	{
		// Ends the training started in test a.
		endWith(10);
		assertTrue("the unlock message first", TelsadexMIDlet.enabledFlags[3]);
		assertTrue(SaveStore.loadFlags(1, 4)[3]);
		// The unlock message comes first, on the end screen itself.
		assertEquals(10, GameScreen.screenState);
		Emulator.keys(54);
		assertEquals("the new record", 11, GameScreen.screenState);
		Emulator.keys(54);
		assertEquals(2, midlet.menuScreen.state);
	}

	@Test
	public void c_onlyAScoreAboveTheBestOpensTheNewRecordScreen()
	{
		startTraining();
		// 9 is below the best of 10, so no record screen opens and the game returns straight to
		// the menu.
		endWith(9);
		assertEquals(2, midlet.menuScreen.state);

		startTraining();
		// 11 beats 10, so the record screen opens.
		endWith(11);
		assertEquals(11, GameScreen.screenState);
		Emulator.keys(54);
		assertEquals(2, midlet.menuScreen.state);
	}

	@Test
	public void d_theFrameThatEndsTheTrainingDrawsItsEndScreen()
	{
		startTraining();
		Emulator.freeze();
		midlet.titleScreen.timer.minutes = 0;
		midlet.titleScreen.timer.seconds = 0;
		// Runs one frame only, so the checks below see the very frame that ended the game.
		Emulator.step(1);
		assertEquals(10, GameScreen.screenState);
		assertFalse("the end screen stops the clock", midlet.titleScreen.timer.clockEnabled);
		midlet.titleScreen.timer.waiting = false;
		Emulator.keys(54);
	}

	@Test
	public void e_continueAfterTrainingPlaysAMatch()
	{
		// a tournament saved before, against opponent 1 over 2 minutes
		SaveStore.saveBytes((byte) 8, new byte[] {1, 2});
		// Flag 3 is set as well, so item 0 is on offer.
		SaveStore.saveFlags((byte) 1, new boolean[] {false, false, true, true});
		startTraining();
		endWith(0);
		// The menu opens on item 0.
		assertEquals(0, midlet.menuScreen.menuIndex);
		Emulator.keys(53, 54);
		Emulator.waitUntil(() -> GameScreen.screenState == 5 && Emulator.world() != null);
		// Out of tutorial mode, so this is a match.
		assertFalse(GameScreen.tutorialMode);
	}
}
