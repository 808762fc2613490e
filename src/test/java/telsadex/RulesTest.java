/*
 * Checks the scoring rules of a half by stopping the game's timer and painting frames one by one,
 * so that each frame moves the world one tick. One friendly is started for the whole class. Before
 * each test the user's player is given the ball and the computer's player is parked far off. Shots
 * are then set up by writing the world's fields directly: the shooter's place, the power and a
 * wind-up already at count 3.
 */
package telsadex;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The rules of a half, with the game's timer stopped and the world moved frame by frame. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class RulesTest
{
	static TelsadexMIDlet midlet;
	static GameScreen screen;
	static GameWorld world;

	@BeforeClass
	public static void start()
	{
		midlet = Emulator.startToMenu();
		screen = midlet.gameScreen;
		Emulator.newMatch(0);
		Emulator.waitForInbound();
		Emulator.freeze();
		world = Emulator.world();
	}

	/** The user's player holds the ball, the computer's stands far off. */
	@Before
	public void userHoldsTheBall()
	{
		// A panel left open by the last basket holds the ball at stage 16 and locks the players,
		// so it has to close first.
		Emulator.stepUntil(() -> !GameScreen.panelOneOpen && !GameScreen.panelTwoOpen && !GameScreen.panelThreeOpen);
		world.spawning = false;
		// With selection set to this same spot, the computer's player already stands on its
		// target, so it does not move while the user holds the ball.
		world.placeAt(1, 16 << 3, 100 << 3);
		GameWorld.selection = 16 << 8 | 100;
		GameWorld.turn = 0;
		world.stages[0] = 0;
		world.stages[1] = 0;
		world.stages[2] = 0;
		// A full shot clock cannot run out during a test.
		midlet.titleScreen.timer.countdown = 24;
		// This step moves the ball to its holder.
		Emulator.step(1);
	}

	/** The user shoots from x, y px with the given power; returns the points scored. */
	private static int shoot(int x, int y, int power)
	{
		int before = screen.score;
		world.placeAt(0, x << 3, y << 3);
		// frame is the power; with no key held it stays as set.
		GameWorld.frame = power;
		world.stages[0] = 11;
		// A wind-up at count 3 leaves the floor on the next tick, and the same tick puts the ball
		// in flight, stage 13.
		world.stageCounts[0] = 3;
		Emulator.step(1);
		assertEquals(13, world.stages[2]);
		// A flight lasts 14 ticks, or 4 for a dunk.
		Emulator.stepUntil(() -> world.stages[2] != 13);
		return screen.score - before;
	}

	@Test
	public void a_aJumpShotScoresWhenThePowerMatchesTheDistance()
	{
		// 40 px from the ring's floor point: a power of 5
		assertEquals(2, shoot(108, 40, 5));
		assertTrue(GameScreen.panelOneOpen);
		assertEquals(1, screen.statB[0]);
		userHoldsTheBall();
		// Worked: the distance is max(40, 0) + 0 = 40 px, which needs a power of 40 / 8 = 5. A
		// power of 6 is within the margin of 1; 7 and 3 are 2 off and miss.
		assertEquals(2, shoot(108, 40, 6));
		userHoldsTheBall();
		assertEquals(0, shoot(108, 40, 7));
		// A miss sends the ball off the rim, stage 17.
		assertEquals(17, world.stages[2]);
		userHoldsTheBall();
		assertEquals(0, shoot(108, 40, 3));
		// statA counts every shot, basket or not: four here.
		assertEquals(4, screen.statA[0]);
	}

	@Test
	public void b_fromAfarATripleAndNearTheRingADunk()
	{
		// From 80 px the shot needs a power of 10, and beyond 64 px a basket is worth 3.
		assertEquals(3, shoot(68, 40, 10));
		assertTrue(GameScreen.panelThreeOpen);
		assertEquals(0, GameWorld.scoringSide);
		assertEquals(1, screen.statC[0]);

		userHoldsTheBall();
		// At the ring's floor point the distance is 0, under 16, so any power dunks for 2 points
		// and starts 12 ticks of shaking.
		assertEquals(2, shoot(148, 40, 0));
		assertEquals(1, screen.statD[0]);
		assertTrue(GameWorld.shaking);
		Emulator.stepUntil(() -> GameWorld.effectTicks <= 0);
		assertFalse(GameWorld.shaking);
	}

	@Test
	public void c_aFlareMakesTheNextShotScoreOnce()
	{
		GameWorld.flareActive = true;
		// A power of 0 is 5 off, yet the flare makes it score; shoot then clears the flare, so the
		// same shot misses next time.
		assertEquals(2, shoot(108, 40, 0));
		assertFalse(GameWorld.flareActive);
		userHoldsTheBall();
		assertEquals(0, shoot(108, 40, 0));
	}

	@Test
	public void d_afterABasketTheOtherTeamInboundsOnceThePanelIsGone()
	{
		midlet.titleScreen.timer.countdown = 9;
		assertEquals(2, shoot(108, 40, 5));
		Emulator.step(5);
		// Stage 16 hands the ball over only once no panel is open.
		assertEquals("the scorer keeps the turn while the panel shows", 0, GameWorld.turn);
		// Then turn flips to 1, and spawning leads to the inbound pass, stage 25.
		Emulator.stepUntil(() -> world.spawning || world.stages[2] == 25);
		assertEquals(1, GameWorld.turn);
		Emulator.stepUntil(() -> world.stages[2] != 25 && !world.spawning);
		// The pass lands after 10 ticks, starts the game clock again and fills the shot clock to
		// 24.
		assertEquals("the inbound pass reaches the computer's player", 1, world.stages[2]);
		assertTrue(midlet.titleScreen.timer.clockEnabled);
		assertEquals(24, midlet.titleScreen.timer.countdown);
	}

	@Test
	public void e_aMissGoesOffTheRimAndWhoReachesItFirstTakesIt()
	{
		// A power of 9 is 4 off the needed 5.
		assertEquals(0, shoot(108, 40, 9));
		assertEquals(17, world.stages[2]);
		// The bounce off the rim lasts 10 ticks, 12 eighths each, so the ball lands 15 px down the
		// court from the shooter, outside the user's reach of 10 px.
		Emulator.stepUntil(() -> world.stages[2] == 2);
		// Standing on the ball, the computer's player takes it as a rebound on the next tick.
		world.placeAt(1, world.xs[2], world.ys[2]);
		Emulator.step(1);
		assertEquals(1, world.stages[2]);
		assertEquals(1, GameWorld.turn);
		assertEquals(1, screen.statE[1]);
		assertEquals(24, midlet.titleScreen.timer.countdown);
	}

	@Test
	public void f_theShotClockGivesTheBallToTheOtherTeam()
	{
		// A held ball with the shot clock at 0 opens panel two for the holder's team and moves the
		// ball to stage 16.
		midlet.titleScreen.timer.countdown = 0;
		Emulator.step(1);
		assertTrue(GameScreen.panelTwoOpen);
		assertEquals(0, screen.panelTwoIndex);
		Emulator.stepUntil(() -> world.stages[2] == 1);
		assertEquals(1, GameWorld.turn);
	}

	/** Baskets the computer makes in 100 shots from 40 px, the user's player at x, y px. */
	private int computerBaskets(int x, int y)
	{
		int baskets = 0;
		for (int n = 0; n < 100; n++)
		{
			// Each try starts again from a held ball, then hands the ball to the computer's
			// player, 40 px from the ring and mid wind-up.
			userHoldsTheBall();
			int before = screen.bestScore;
			GameWorld.turn = 1;
			world.stages[2] = 1;
			world.placeAt(1, 108 << 3, 40 << 3);
			world.placeAt(0, x << 3, y << 3);
			world.stages[1] = 11;
			world.stageCounts[1] = 3;
			Emulator.step(1);
			Emulator.stepUntil(() -> world.stages[2] != 13);
			baskets += screen.bestScore > before ? 1 : 0;
		}
		return baskets;
	}

	@Test
	public void g_theComputerHasLessLuckWithTheUserClose()
	{
		// A seeded generator gives the same counts on every run.
		midlet.random = new java.util.Random(7);
		// Worked: the computer aims at 40 / 8 = 5 plus a random spread. With the user more than 24
		// px away the spread is 2, a power of 3 to 7, which scores on 3 of 5 values, about 60 in
		// 100. At 8 px and 4 px away the spread is 4, a power of 1 to 9, which scores on 3 of 9,
		// about 33 in 100.
		int far = computerBaskets(16, 100);
		int close = computerBaskets(116, 44);
		assertTrue(far + " baskets far, " + close + " close", far > close + 10 && close > 0);
	}

	@Test
	public void h_afterTheClockTheShotInFlightStillCounts()
	{
		// A shot that scores, power 5 from 40 px, is put in flight before the clock is zeroed.
		GameWorld.frame = 5;
		world.placeAt(0, 108 << 3, 40 << 3);
		world.stages[0] = 11;
		world.stageCounts[0] = 3;
		Emulator.step(1);
		midlet.titleScreen.timer.minutes = 0;
		midlet.titleScreen.timer.seconds = 0;
		int score = screen.score;
		// At zero time the half is done, but the screen stays in play, state 5, with the user's
		// keys shut off until the summary.
		Emulator.step(1);
		assertTrue(screen.levelDone);
		assertEquals(5, GameScreen.screenState);
		assertEquals("the user's keys are ignored", -1, GameWorld.activeSlot);
		Emulator.stepUntil(() -> GameScreen.screenState == 9);
		assertEquals(score + 2, screen.score);
	}
}
