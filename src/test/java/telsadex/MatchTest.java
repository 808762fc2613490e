/*
 * Plays whole matches through the emulator by key presses and checks the screen states, scores and
 * saved records they reach. The tests run in name order and share one running MIDlet, each
 * starting where the one before left the game: a to d stay in one friendly, and e to h play a
 * tournament. f and k start the MIDlet again in the same VM, and the record store, kept in files,
 * carries the tournament's progress across that restart.
 */
package telsadex;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Matches played with keys, from the main menu back to it. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MatchTest
{
	static TelsadexMIDlet midlet;
	static GameScreen screen;

	@BeforeClass
	public static void start()
	{
		// Only this first start in the class empties the record store; later starts keep it.
		midlet = Emulator.startToMenu();
		screen = midlet.gameScreen;
	}

	/** The key code 4 2 7 6 5: the half ends, won by the user's team. */
	private static void winHalf()
	{
		// These are the digit keys 4 2 7 6 5. The world's completed step zeroes the clock and,
		// when the computer leads or ties, sets the user's score to the computer's plus one, so 0
		// to 0 becomes 1 to 0 and the assertion holds.
		Emulator.keys(52, 50, 55, 54, 53);
		// State 9 is the half's summary.
		Emulator.waitUntil(() -> GameScreen.screenState == 9);
		assertTrue(screen.score > screen.bestScore);
	}

	/** From a half's summary through both teams' stats. */
	private static void pastStats()
	{
		Emulator.keys(54, 54, 54);
	}

	private static void winMatch()
	{
		winHalf();
		pastStats();
		Emulator.waitUntil(() -> GameScreen.screenState == 5);
		winHalf();
		pastStats();
		// After the second half the stats lead to the match screen, state 6, and 6 leaves it.
		assertEquals(6, GameScreen.screenState);
		Emulator.keys(54);
	}

	@Test
	public void a_playAHalfAgainstTheComputer()
	{
		Emulator.newMatch(0);
		GameTimer timer = midlet.titleScreen.timer;
		// A new half starts with more than 110 seconds on the clock.
		assertTrue(timer.minutes * 60 + timer.seconds > 110);
		Emulator.waitForInbound();
		GameWorld world = Emulator.world();
		assertEquals("the user's team starts", 0, world.stages[2]);
		assertTrue(timer.clockEnabled);

		int x = world.xs[0];
		int y = world.ys[0];
		// The game's timer repeats a held key, so 400 ms moves the player several steps of 2 px
		// each.
		Emulator.hold(52, 400);
		assertTrue("4 moves left", world.xs[0] < x);
		Emulator.hold(56, 400);
		assertTrue("8 moves down the court", world.ys[0] > y);
		x = world.xs[0];
		y = world.ys[0];
		// 3 moves on both axes at once.
		Emulator.hold(51, 400);
		assertTrue("3 moves right and up", world.xs[0] > x && world.ys[0] < y);
		// the camera follows the ball
		Emulator.waitUntil(() -> GameScreen.playerX == Math.max(0, Math.min(52, (world.xs[2] >> 3) - GameScreen.aimOffset)));

		// Holding 5 raises the shot power, frame, by one each tick; the wait then finds the ball
		// in flight, stage 13, and statA counts the shot.
		Emulator.hold(53, 500);
		Emulator.waitUntil(() -> world.stages[2] == 13);
		assertEquals(1, screen.statA[0]);
		// The flight lasts 14 ticks, or 4 for a dunk.
		Emulator.waitUntil(() -> world.stages[2] != 13);
		// the computer gets the ball, by a rebound or an inbound pass, and shoots
		Emulator.waitUntil(() -> screen.statA[1] == 1);
	}

	@Test
	public void b_pauseMenuResumesAndAsksBeforeLeaving()
	{
		// -6 opens the pause menu, state 0, and stops the game clock.
		Emulator.keys(-6);
		assertEquals(0, GameScreen.screenState);
		assertFalse(midlet.titleScreen.timer.clockEnabled);
		// Each 6 moves one item further, first to quit, then to exit, then round to resume, and 4
		// on a question returns to the pause menu with the cursor where it was.
		Emulator.keys(54, 53);
		assertEquals("quit to the main menu asks", 8, GameScreen.screenState);
		Emulator.keys(52);
		assertEquals(0, GameScreen.screenState);
		Emulator.keys(54, 53);
		assertEquals("exit asks", 7, GameScreen.screenState);
		Emulator.keys(52);
		assertEquals(0, GameScreen.screenState);
		Emulator.keys(54, 53);
		// Resuming starts the clock again.
		assertEquals(5, GameScreen.screenState);
		assertTrue(midlet.titleScreen.timer.clockEnabled);
	}

	@Test
	public void c_zeroSwitchesTheLights()
	{
		// 0 flips flags[0], which sets dark.
		Emulator.keys(48);
		assertTrue(Emulator.world().dark);
		Emulator.keys(48);
		assertFalse(Emulator.world().dark);
	}

	@Test
	public void d_afterBothHalvesTheMatchScreenThenTheResult()
	{
		winHalf();
		// 6 goes from the summary to the user's team's stats; 6 then 4 pages to the other team's
		// stats and back.
		Emulator.keys(54);
		assertEquals("the user's team's stats", 0, screen.menuCursor);
		Emulator.keys(54, 52);
		assertEquals(0, screen.menuCursor);
		Emulator.keys(54, 54);
		Emulator.waitUntil(() -> GameScreen.screenState == 5);
		assertEquals("the second half", 1, screen.roundCount);
		winHalf();
		pastStats();
		assertEquals("the match screen", 6, GameScreen.screenState);
		Emulator.keys(54);
		assertEquals("a friendly's result", 3, GameScreen.screenState);
		Emulator.keys(54);
		assertEquals(2, midlet.menuScreen.state);
		// The first menu item, which f uses to continue a saved tournament, stays off after a
		// friendly.
		assertFalse(MenuScreen.itemAvailable[0]);
	}

	@Test
	public void e_aTournamentWinSavesTheProgressAndOpensTheNextMatchUp()
	{
		Emulator.newMatch(1);
		// as if the user's team took three shots
		screen.statA[0] = 3;
		// Record 2's first byte, checked below, is this count of 3.
		winMatch();
		assertEquals(14, midlet.menuScreen.state);
		// After the first win the next match-up opens on opponent 2.
		assertEquals(2, GameScreen.pageIndexes[1]);
		// Flag 2 of record 1 is set here; g and h check that it is cleared when the tournament
		// ends.
		assertArrayEquals(new byte[] {2, 2}, SaveStore.loadBytes(8, 2));
		assertTrue(SaveStore.loadFlags(1, 4)[2]);
		assertEquals(3, SaveStore.loadBytes(2, 2)[0]);
	}

	@Test
	public void f_continueAfterARestartPlaysTheSavedMatchUp()
	{
		// A second start in this VM keeps the record store, so the menu opens on item 0, the
		// continue.
		midlet = Emulator.startToMenu();
		screen = midlet.gameScreen;
		assertEquals(0, midlet.menuScreen.menuIndex);
		Emulator.keys(53);
		assertEquals(14, midlet.menuScreen.state);
		assertEquals(2, GameScreen.pageIndexes[1]);
		assertEquals(2, screen.levelNumber);
		Emulator.keys(54);
		Emulator.waitUntil(() -> GameScreen.screenState == 5 && Emulator.world() != null);
		// Beating opponent 2 moves the match-up on to 3.
		winMatch();
		assertEquals(3, GameScreen.pageIndexes[1]);
	}

	@Test
	public void g_afterTheFourthOpponentTheChampionScreenClearsTheTournament()
	{
		// 6 starts the match from the match-up left by f.
		Emulator.keys(54);
		Emulator.waitUntil(() -> GameScreen.screenState == 5 && Emulator.world() != null);
		winMatch();
		Emulator.keys(54);
		Emulator.waitUntil(() -> GameScreen.screenState == 5 && Emulator.world() != null);
		// Opponents 3 and 4 are beaten here, which ends the tournament.
		winMatch();
		assertEquals("the champion", 4, GameScreen.screenState);
		Emulator.keys(54);
		assertEquals(2, midlet.menuScreen.state);
		// The champion screen clears the flag and zeroes record 2's two bytes.
		assertFalse(SaveStore.loadFlags(1, 4)[2]);
		assertArrayEquals(new byte[] {0, 0}, SaveStore.loadBytes(2, 2));
		assertFalse(MenuScreen.itemAvailable[0]);
	}

	@Test
	public void h_aTournamentLossShowsTheResultThenTheMenu()
	{
		Emulator.newMatch(1);
		for (int half = 0; half < 2; half++)
		{
			Emulator.waitUntil(() -> GameScreen.screenState == 5 && Emulator.world() != null);
			// Putting the computer ten points ahead and zeroing the clock ends the half as a loss.
			screen.bestScore = screen.score + 10;
			midlet.titleScreen.timer.minutes = 0;
			midlet.titleScreen.timer.seconds = 0;
			Emulator.waitUntil(() -> GameScreen.screenState == 9);
			pastStats();
		}
		// After the second half's stats, 6 shows the result, state 3.
		Emulator.keys(54);
		assertEquals(3, GameScreen.screenState);
		Emulator.keys(54);
		assertEquals(2, midlet.menuScreen.state);
		assertFalse(SaveStore.loadFlags(1, 4)[2]);
	}

	@Test
	public void i_quitFromThePauseMenuGoesToTheMainMenu()
	{
		Emulator.newMatch(0);
		// -7 also opens the pause menu; 6 and 5 pick quit, and 6 answers its question.
		Emulator.keys(-7, 54, 53, 54);
		assertEquals(0, midlet.titleScreen.state);
		assertEquals(2, midlet.menuScreen.state);
	}

	@Test
	public void j_exitFromThePauseMenuEndsTheMIDlet()
	{
		Emulator.newMatch(0);
		// Two steps of 6 reach exit; after 5, 6 answers its question.
		Emulator.keys(-6, 54, 54, 53, 54);
		// The MIDlet ends here, so k must start it again.
		Emulator.waitUntil(() -> MIDletBridge.getCurrentMIDlet() != midlet);
	}

	@Test
	public void k_theShotClockRunsOutOnAHeldBallAndTheComputerInbounds()
	{
		midlet = Emulator.startToMenu();
		screen = midlet.gameScreen;
		Emulator.newMatch(0);
		Emulator.waitForInbound();
		GameWorld world = Emulator.world();
		GameTimer timer = midlet.titleScreen.timer;
		// the user's player holds the ball for the last seconds of the shot clock
		timer.countdown = 3;
		// The user's player now holds the ball with 3 seconds left on the shot clock. A one-slot
		// array lets the lambda keep the lowest countdown it sees; the wait ends if the countdown
		// ever drops below 0, or once the computer's player holds the ball after its inbound.
		int[] lowest = {3};
		Emulator.waitUntil(() -> (lowest[0] = Math.min(lowest[0], timer.countdown)) < 0
				|| GameWorld.turn == 1 && world.stages[2] == 1);
		assertEquals("the countdown stops at 0", 0, lowest[0]);
		// The ball is inbounded only once no panel is open, so panel two is shut by the time the
		// computer holds the ball.
		assertFalse(GameScreen.panelTwoOpen);
	}
}
