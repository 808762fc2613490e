/*
 * Runs the in-game screen of a MIDlet, where the byte `screenState` picks both the sub-screen that
 * `handleKey` reacts to and the one that `paintGame`/`drawScreens` draws. `handleKey` turns game
 * actions into numeric key codes. During play it passes keys to the title screen's timer;
 * otherwise it moves between pause, confirmation, result and score states, writing records through
 * `SaveStore` and handing control to a new `MenuScreen` through `openLevel`. `keyPressed` and
 * `releaseKeys` keep five public held-key flags. In play, `paintGame` advances the spawn intro,
 * detects the end of time, eases the camera with `updateAim`/`movePlayer`, then draws the
 * background, world, HUD and overlays. Many fields are static and move together with the
 * `GameWorld` offsets, and `paintGame` uses `world`, so `reset`/`loadImages` must run before a
 * round is painted.
 */
package telsadex;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// Game screen: sub-states, key handling and drawing
public class GameScreen
{
	/**
	 * Zeroed by `openLevel`; compared with `bestScore` when a round ends and with the stored
	 * record 9 value in state 10, where exactly 10 also sets enabled flag 3.
	 */
	public int score = 0;
	public int bestScore = 0;
	private boolean assetsLoaded = false;
	private boolean shownBonus = false;
	private boolean tutorialKeyUsed = false;
	private boolean won = false;
	/**
	 * Holds the remapped code of the last non-soft key pressed during play (state 5); `reset` sets
	 * it back to 0.
	 */
	public int pressedKey = 0;
	/**
	 * Three labels read from text ids 0, 37 and 9 and indexed by `menuIndex`, which `handleKey`
	 * wraps within 0..`menuSize`-1, so `menuSize` must stay equal to this array's length.
	 */
	private byte[][] menuLabels;
	/**
	 * Glyph arrays for the HUD and the stats page: `drawHud`, `buildStatTexts` and `drawStats`
	 * rebuild them through `TelsadexScreen.toDigits`, and the initial `{0, 0}` is drawn only until
	 * the first rebuild.
	 */
	byte[] scoreText = {0, 0};
	byte[] bestText = {0, 0};
	byte[] statA0Text = {0, 0};
	byte[] statA1Text = {0, 0};
	byte[] statB0Text = {0, 0};
	byte[] statB1Text = {0, 0};
	byte[] statC0Text = {0, 0};
	byte[] statC1Text = {0, 0};
	byte[] statE0Text = {0, 0};
	byte[] statE1Text = {0, 0};
	byte[] statD0Text = {0, 0};
	byte[] statD1Text = {0, 0};
	byte[] statF0Text = {0, 0};
	byte[] statF1Text = {0, 0};
	private static final byte[] chevron = {62};
	/**
	 * Two indices into `imageBank.texts`, used by headings, the summary and the panels. Element 1
	 * is overwritten with `retryCount` in state 6, and state 9 indexes this array with
	 * `menuCursor`, so the cursor must be 0 or 1 there.
	 */
	public static short[] pageIndexes = new short[2];
	/**
	 * Each stat holds two bytes, one per column: index 0 is shown when `menuCursor` is 0 and index
	 * 1 when it is 1. They persist in records 2..7, where `statD` uses record 6 and `statE` record
	 * 5.
	 */
	public byte[] statA = {0, 0};
	public byte[] statB = {0, 0};
	public byte[] statC = {0, 0};
	public byte[] statD = {0, 0};
	public byte[] statE = {0, 0};
	public byte[] statF = {0, 0};
	private final TelsadexMIDlet midlet;
	public static boolean resumable = false;
	public static boolean tutorialMode = false;
	public byte[] backIcon = null;
	public byte[] navIcon = null;
	private boolean explorerMode = false;
	private boolean gestureAccepted = true;
	public static boolean panelOneOpen = false;
	public static boolean panelTwoOpen = false;
	public static boolean panelThreeOpen = false;
	public int panelTwoIndex = 0;
	/**
	 * -1 selects the summary page in state 9; 0 and 1 select which stat column is shown.
	 */
	public int menuCursor = -1;
	public int scrollY = -32;
	public int pendingCount = 0;
	public int levelNumber = 0;
	public int slideOffset = 0;
	private int menuIndex = 0;
	private int menuSize = 3;
	private int selectedSlot = 0;
	public int introTicks = 0;
	public int tickCount = 0;
	public int roundCount = 0;
	/**
	 * Read by both `handleKey` and `drawScreens`: 5 is play, 0 the three-entry pause menu, 7 and 8
	 * are left/right confirmations, 9 is the stats pages, and 3, 4, 6, 10 and 11 are result pages
	 * left with the right key.
	 */
	public static byte screenState;
	public static byte tutorialStep = 0;
	/**
	 * Bounce position and step of the tutorial hint glyph, advanced by `moveArrow` once per
	 * painted frame in tutorial play.
	 */
	public static byte arrowX = 0;
	public static byte arrowY = 0;
	public static byte arrowDx = 0;
	public static byte arrowDy = 0;
	/**
	 * Fixed x at which the second tutorial image and its glyph are drawn; `reset` restores 108.
	 */
	private static int arrowTargetX = 108;
	/**
	 * Created by `loadImages` and nulled whenever the screen leaves play; `keyPressed` and
	 * `paintGame` dereference it.
	 */
	private GameWorld world;
	public boolean levelDone = false;
	private int pendingBonus = 0;
	private int keyRepeatCount = 0;
	/**
	 * Three-frame sheet whose per-frame sizes are set in `loadImages`; the random frame chosen in
	 * `paintGame` (0..2) indexes it.
	 */
	private static SpriteSheet hud;
	private Image bgImage;
	private Image moonImage;
	private Image tutorialImageA;
	private Image tutorialImageB;
	public boolean needsRedraw = false;
	private boolean fastMode = false;
	public boolean quitRequested = false;
	public boolean ready = false;
	public boolean shakeEnabled = false;
	private boolean finishing = false;
	private boolean active = false;
	public static int retryCount = 0;
	private int lastRandomFrame = 0;
	public boolean keyOneHeld;
	public boolean keyTwoHeld;
	public boolean keyThreeHeld;
	public boolean keyFourHeld;
	public boolean keyFiveHeld;
	final int floorY;
	/**
	 * Camera position, kept by `movePlayer` within 0..52 on x and at most 5 on y. `targetX` and
	 * `targetY` hold the last computed aim point, and the aim offsets ease toward `aimTarget` and
	 * 96.
	 */
	public static int playerX = 32;
	public static int targetX = 0;
	public static int aimOffset = 69;
	public static int playerY = 0;
	public static int targetY = 0;
	public static int aimOffsetY = 69;
	public static int aimTarget = 64;
	/**
	 * Per-frame screen shake in -3..2: `(nextInt() >>> 1)` is non-negative, `% 6` gives 0..5, and
	 * subtracting 3 gives -3..2. It is added to scene drawing and subtracted in `drawHud`.
	 */
	public static int shakeX = 0;
	public static int shakeY = 0;
	/**
	 * Number of glyphs `drawTicker` shows; `loadImages` resets it so each round starts empty.
	 */
	public static int revealCount = 0;
	/**
	 * Four-frame sheet; `drawScreens` draws only frames below 4, so `iconFrame` 4 hides the icon.
	 */
	private static final SpriteSheet iconSprite = 
		new SpriteSheet("ics", 4, 4, 14, 14, null, null, false, false);
	/**
	 * Archive whose `texts` array supplies the entries picked by `pageIndexes`.
	 */
	public final DataArchive imageBank;
	// key sequence that unlocks the completion flag
	public static int[] cheatCode = {52, 50, 55, 54, 53};
	/**
	 * Position of the next expected entry in `cheatCode`. Any mismatch goes back to 0 without
	 * counting the mismatching key as a new start.
	 */
	public static int cheatIndex = 0;
	/**
	 * Set in state 10 when the score is exactly 10; together with `phase` 0 it shows the extra
	 * page once.
	 */
	public static boolean bonusUnlocked = false;
	/**
	 * Page of state 10: 0 shows score and time, 1 shows the text-78 page; the right key advances
	 * or clears it.
	 */
	private int phase;
	
	/**
	 * Loads the data archive and takes the icon and menu-label texts from `midlet.textData`, so
	 * the midlet's `textData` and `titleScreen` must exist before construction; it also marks the
	 * title timer's `keyDone`.
	 */
	public GameScreen(TelsadexMIDlet midletArg) {
		floorY = 180;
		imageBank = new DataArchive("/telsadex/dat/j.dat", true);
		phase = 0;
		midlet = midletArg;
		backIcon = midletArg.textData.getText((short) 17);
		navIcon = midletArg.textData.getText((short) 16);
		menuLabels = new byte[3][];
		menuLabels[0] = midletArg.textData.getText((short) 0);
		menuLabels[1] = midletArg.textData.getText((short) 37);
		menuLabels[2] = midletArg.textData.getText((short) 9);
		midletArg.titleScreen.timer.keyDone = true;
		phase = 0;
	}

	/**
	 * Prepares a new round. It drops the menu screen, puts the camera back with both aim offsets
	 * at 95, restarts the timer at `levelNumber`, and clears input, panel and tutorial-arrow
	 * state. It then calls `loadImages`, which builds a new world and enters state 5. On the first
	 * round (`roundCount` 0) it also calls `midlet.collectGarbage`.
	 */
	public final void reset() {
		midlet.menuScreen = null;
		System.gc();
		playerX = 0;
		targetX = 0;
		aimOffset = 95;
		playerY = 0;
		targetY = 0;
		aimOffsetY = 95;
		midlet.titleScreen.timer.setTime(levelNumber, 0);
		tickCount = 0;
		levelDone = false;
		keyOneHeld = false;
		keyTwoHeld = false;
		keyThreeHeld = false;
		keyFourHeld = false;
		keyFiveHeld = false;
		pressedKey = 0;
		explorerMode = false;
		gestureAccepted = true;
		panelOneOpen = false;
		panelTwoOpen = false;
		won = false;
		panelTwoIndex = 0;
		menuCursor = -1;
		tutorialStep = 0;
		arrowX = 0;
		arrowY = 0;
		arrowDx = -2;
		arrowDy = -4;
		tutorialKeyUsed = false;
		arrowTargetX = 108;
		loadImages();
		if(roundCount == 0) {
			midlet.collectGarbage();
		} else {
			screenState = 5;
		}
	}

	/**
	 * Moves the view and shifts GameWorld.offsetX and offsetY by the same amounts; the two must
	 * always change together. A move that lands in 0..52 is applied as is, a move past 52 snaps to
	 * 52, one below 0 snaps to 0, and Y never ends above 5.
	 */
	private final void movePlayer(int dx, int dy) {
		// Worked case: `playerX` 50 with `dx` 6 gives 56, which fails the first test, so
		// `correction` is 2 and both `playerX` and `offsetX` grow by 2 to stop at 52.
		int correction = 0;
		if(playerX + dx < 53 && playerX + dx > -1) {
			playerX += dx;
			GameWorld.offsetX += dx;
		} else if(playerX + dx > 52) {
			correction = 52 - playerX;
		} else if(playerX + dx < 0) {
			correction = -playerX;
		}
		playerX += correction;
		GameWorld.offsetX += correction;
		playerY += dy;
		GameWorld.offsetY += dy;

		// Y has no lower limit: for example, `playerY` 3 with `dy` 4 gives 7, excess 2, and ends
		// at 5, while any negative result is kept.
		if(playerY > 5) {
			int excess = playerY - 5;
			playerY -= excess;
			GameWorld.offsetY -= excess;
		}
	}

	/**
	 * Eases the aim offsets toward their goals by 2 per call, with a dead zone of ±1, and sets the
	 * target from ball slot 2's position divided by 8. It then moves the camera by the gap to the
	 * target. When `allowJump` is false, x is left unmoved; when `snapClose` is false, y is left
	 * unmoved.
	 */
	public final void updateAim(boolean allowJump, boolean snapClose) {
		int restY = (128 >> 2) * 3;
		int targetX1 = 0;
		int targetY1 = 0;

		if(allowJump) {
			int stage = world.stages[2];
			if(stage == 17) {
				aimTarget = 30;
			} else if(stage < 2) {
				aimTarget = 25;
			} else {
				aimTarget = 34;
			}
			if(tutorialMode) {
				aimTarget >>= 1;
			}

			// `((a << 1) + 4) >> 1` is `a + 2` and `((a << 1) - 3) >> 1` is `a - 2`. For example,
			// 95 toward 34 gives 190 - 3 = 187, and 187 >> 1 is 93.
			if(aimOffset < aimTarget - 1) {
				aimOffset = (aimOffset << 1) + 4 >> 1;
			} else if(aimOffset > aimTarget + 1) {
				aimOffset = (aimOffset << 1) - 3 >> 1;
			}

			targetX = (world.xs[2] >> 3) - aimOffset;
			targetX1 = targetX - playerX;
		}

		if(snapClose) {
			// `restY` is 96, and the y steps are likewise exactly +2 and -2. For example, 95 is
			// within 1 of 96, so it stays.
			if(aimOffsetY < restY - 1) {
				aimOffsetY = (aimOffsetY << 1) + 5 >> 1;
			} else if(aimOffsetY > restY + 1) {
				aimOffsetY = (aimOffsetY << 1) - 4 >> 1;
			}

			// The ball's vertical speed leads the target: divided by 32 in stage 13, by 16 when
			// the world is dark, and not used otherwise.
			int v = 0;
			if(world.stages[2] == 13) {
				v = world.vys[2] >> 5;
			} else if(world.dark) {
				v = world.vys[2] >> 4;
			}
			targetY = (world.ys[2] >> 3) + v - aimOffsetY;
			targetY1 = targetY - playerY;
		}

		movePlayer(targetX1, targetY1);
	}

	/**
	 * Replaces midlet.menuScreen with a new MenuScreen and frees the game screen's images. Callers
	 * set state on the new screen only after this returns.
	 */
	public final void openLevel() {
		score = 0;
		bestScore = 0;
		panelTwoOpen = false;
		panelOneOpen = false;
		System.gc();
		// The new `MenuScreen` is created first, so `titleScreen.state` and `loadOptions` act on
		// it; callers then set its `state`.
		midlet.menuScreen = new MenuScreen(midlet, true);
		midlet.titleScreen.state = 0;
		midlet.menuScreen.loadOptions();
		// Images are released through `midlet.gameScreen`; `moonImage` and `hud` are left as they
		// are here.
		midlet.gameScreen.bgImage = null;
		midlet.gameScreen.tutorialImageA = null;
		midlet.gameScreen.tutorialImageB = null;
		System.gc();
		midlet.titleScreen.repaint();
	}

	/**
	 * Handles one key press for every sub-screen. Game actions become numeric codes, then the
	 * branch for the current `screenState` updates the held cheat position, timer key, menu index
	 * or cursor, or leaves the screen through `openLevel`, `reset` or `midlet.exit`.
	 */
	public final void handleKey(int key) {
		System.gc();
		int kRight = 54;
		int kLeft = 52;
		int kUp = 50;
		int kDown = 56;
		int kFire = 53;
		int softRight = -7;
		int softLeft = -6;

		// map game actions onto the numeric keys
		if(key != softLeft && key != softRight) {
			// The first matching game action wins, and a key with none of these actions keeps its
			// code. The codes 48..57 are the standard MIDP `KEY_NUM0`..`KEY_NUM9` values. Soft
			// keys skip this mapping so the play branch can still tell them apart.
			if(2 == midlet.titleScreen.toGameAction(key)) {
				key = kLeft;
			} else if(5 == midlet.titleScreen.toGameAction(key)) {
				key = kRight;
			} else if(6 == midlet.titleScreen.toGameAction(key)) {
				key = kDown;
			} else if(1 == midlet.titleScreen.toGameAction(key)) {
				key = kUp;
			} else if(8 == midlet.titleScreen.toGameAction(key)) {
				key = kFire;
			}
		}

		// In play, either soft key opens the pause menu, `KEY_NUM0` toggles world flag 0, and any
		// other key is matched against `cheatCode` and handed to the title timer as the last key.
		if(screenState == 5) {
			if(key != softLeft && key != softRight) {
				if(key == 48) {
					world.setFlag(0, !GameWorld.flags[0]);
				} else {
					// The index advances only on an exact match. After the fifth consecutive match
					// it wraps to 0 and sets `GameWorld.completed`.
					if(key == cheatCode[cheatIndex]) {
						if(++cheatIndex == cheatCode.length) {
							cheatIndex = 0;
							GameWorld.completed = true;
						}
					} else {
						cheatIndex = 0;
					}
					pressedKey = key;
					midlet.titleScreen.timer.keyDone = false;
					midlet.titleScreen.timer.lastKey = key;
				}
			} else {
				openMenu();
			}
		} else {
			// Outside play, the soft keys act as left and right, so every branch below tests only
			// `kLeft`, `kRight` or fire.
			if(key == softLeft) {
				key = kLeft;
			} else if(key == softRight) {
				key = kRight;
			}

			if(screenState == 0) {
				// Left and right wrap `menuIndex`; for example, 0 with left becomes `menuSize` - 1
				// = 2. Fire on entry 0 resumes play with the clock running, entry 1 opens state 8
				// and entry 2 opens state 7.
				switch(key) {
				case 52:
					if(menuIndex > 0) {
						menuIndex--;
					} else {
						menuIndex = menuSize - 1;
					}
					break;
				case 53:
					switch(menuIndex) {
					case 0:
						screenState = 5;
						midlet.titleScreen.timer.clockEnabled = true;
						midlet.titleScreen.timer.keyDone = false;
						break;
					case 1:
						screenState = 8;
						break;
					case 2:
						screenState = 7;
						break;
					default:
						break;
					}
					break;
				case 54:
					if(menuIndex < menuSize - 1) {
						menuIndex++;
					} else {
						menuIndex = 0;
					}
					break;
				default:
					break;
				}
			} else if(screenState == 10) {
				if(key == kRight) {
					world = null;
					System.gc();
					// saveInts keeps the best as decimal text, zero-padded; a blank record reads 0
					int storedBest = Integer.parseInt("0" + new String(SaveStore.loadBytes(9, 1)).trim());
					// A score of exactly 10 saves enabled flag 3. The first time with `phase` 0,
					// only `phase` advances, so state 10 stays and shows the text-78 page. The
					// next right press reaches the branches below.
					boolean unlocked = false;
					if(score == 10) {
						TelsadexMIDlet.enabledFlags[3] = true;
						bonusUnlocked = true;
						SaveStore.saveFlags((byte) 1, TelsadexMIDlet.enabledFlags);
						unlocked = true;
					}
					if(unlocked && bonusUnlocked && phase == 0) {
						phase++;
					} else if(score > storedBest) {
						screenState = 11;
						phase = 0;
					} else {
						System.gc();
						tutorialImageA = null;
						tutorialImageB = null;
						System.gc();
						roundCount = 0;
						openLevel();
						// openLevel has just replaced midlet.menuScreen, so state is set on
						// the new screen. This order must stay.
						midlet.menuScreen.state = 2;
						System.gc();
					}
					System.gc();
				}
			} else if(screenState == 3) {
				// Leaves the result title: all round resources are dropped and the menu opens at
				// state 2.
				if(key == kRight) {
					selectedSlot = 0;
					roundCount = 0;
					try {
						world = null;
						bgImage = null;
						moonImage = null;
						hud = null;
						System.gc();
					} catch(NullPointerException e) {
					}
					roundCount = 0;
					openLevel();
					midlet.menuScreen.state = 2;
				}
			} else if(screenState == 11) {
				if(key == kRight) {
					SaveStore.saveInts((byte) 9, new int[] {
						score
					});
					roundCount = 0;
					openLevel();
					midlet.menuScreen.state = 2;
					phase = 0;
				}
			} else if(screenState == 4) {
				// Clears enabled flag 2, writes `{0, 0}` to stat records 2..7 and returns to the
				// menu; `drawScreens` also zeroes `retryCount` while this state shows.
				if(key == kRight) {
					midlet.collectGarbage();
					roundCount = 0;
					TelsadexMIDlet.enabledFlags[2] = false;
					SaveStore.saveFlags((byte) 1, TelsadexMIDlet.enabledFlags);
					byte[] savedBytes = {0, 0};
					// clear the stat records 2..7
					for(int i = 2; i <= 7; i++) {
						SaveStore.saveBytes((byte) i, savedBytes);
					}
					try {
						world = null;
						bgImage = null;
						moonImage = null;
						hud = null;
						System.gc();
					} catch(NullPointerException e) {
					}
					openLevel();
					midlet.menuScreen.state = 2;
				}
			} else if(screenState == 9) {
				// The cursor goes from -1 (summary) to 0, then 1, then leaves on the next right
				// press. Left steps back but never below -1.
				if(key == kLeft) {
					if(menuCursor > -1) {
						menuCursor--;
					}
				} else if(key == kRight) {
					if(menuCursor > 0) {
						menuCursor = -1;
						// `roundCount` is raised in `paintGame` when a round ends, so after the
						// first round (1) `reset` starts another round, and after the second (2)
						// the screen moves to state 6.
						if(roundCount > 1) {
							roundCount = 0;
							// Stats are written and read back only when the game isn't `resumable`
							// and `score` beats `bestScore`.
							if(!resumable && score > bestScore) {
								saveStats();
								loadStats();
							}
							try {
								world = null;
								bgImage = null;
								moonImage = null;
								hud = null;
								System.gc();
							} catch(NullPointerException e) {
							}
							screenState = 6;
							midlet.update();
						} else {
							world = null;
							bgImage = null;
							moonImage = null;
							hud = null;
							System.gc();
							reset();
						}
					} else {
						menuCursor++;
					}
				}
			} else if(screenState == 6) {
				if(key == kRight) {
					midlet.collectGarbage();
					selectedSlot = 0;
					roundCount = 0;
					try {
						world = null;
						bgImage = null;
						moonImage = null;
						hud = null;
						System.gc();
					} catch(NullPointerException e) {
					}
					// `retryCount` counts these outcomes. For example, going from 4 to 5 exceeds 4
					// and shows state 4. Below that, record 8 stores `{retryCount, levelNumber}`,
					// flag 2 is set, and the menu opens at state 14 with `pageIndexes[1]` set
					// after `openLevel`.
					if(!resumable && score > bestScore) {
						midlet.update();
						if(++retryCount > 4) {
							screenState = 4;
						} else {
							SaveStore.saveBytes((byte) 8, new byte[] {
								(byte) retryCount, (byte) levelNumber
							});
							TelsadexMIDlet.enabledFlags[2] = true;
							SaveStore.saveFlags((byte) 1, TelsadexMIDlet.enabledFlags);
							openLevel();
							pageIndexes[1] = (short) retryCount;
							midlet.menuScreen.state = 14;
							pendingCount = 0;
						}
					} else {
						// On this path `won` can become true only when `resumable` is set;
						// `drawTitle` in state 3 then chooses text 56.
						if(score > bestScore) {
							won = true;
						}
						roundCount = 0;
						screenState = 3;
						midlet.update();
					}
					// Runs on every right press here, after any save or menu switch above.
					clearStats();
				}
			} else if(screenState == 7) {
				if(key == kLeft) {
					screenState = 0;
					midlet.titleScreen.timer.clockEnabled = false;
				} else if(key == kRight) {
					// `retryCount` is cleared only after `midlet.exit` returns.
					midlet.exit();
					retryCount = 0;
				}
			} else if(screenState == 8) {
				if(key == kLeft) {
					screenState = 0;
					midlet.titleScreen.timer.clockEnabled = false;
				} else if(key == kRight) {
					// Does inline what `openLevel` does, but also clears stats, `retryCount` and
					// the world, then opens the menu at state 2 before repainting.
					try {
						world = null;
						bgImage = null;
						moonImage = null;
						hud = null;
						System.gc();
					} catch(NullPointerException e) {
					}
					clearStats();
					retryCount = 0;
					roundCount = 0;
					midlet.menuScreen = new MenuScreen(midlet, true);
					midlet.titleScreen.state = 0;
					midlet.menuScreen.loadOptions();
					score = 0;
					bestScore = 0;
					midlet.menuScreen.state = 2;
					midlet.titleScreen.repaint();
				}
			}
		}
		System.gc();
	}

	/**
	 * Starts a round's assets: the title timer is set to a 90 period at `levelNumber`, a new
	 * `GameWorld` is built, and four PNGs plus the `hud` sheet are loaded. It ends in play state 5
	 * with the ticker reset. The four image loads share one `try`, so a failing image and every
	 * one after it stay unset.
	 */
	public final void loadImages() {
		midlet.titleScreen.timer.waiting = false;
		midlet.titleScreen.timer.clockEnabled = true;
		midlet.titleScreen.timer.period = 90;
		midlet.titleScreen.timer.setTime(levelNumber, 0);
		System.gc();
		world = new GameWorld(midlet);
		try {
			bgImage = Image.createImage(new StringBuffer().append("/telsadex/png/").append("c1.png").toString());
			moonImage = Image.createImage(new StringBuffer().append("/telsadex/png/").append("t.png").toString());
			tutorialImageA = Image.createImage(new StringBuffer().append("/telsadex/png/").append("b1.png").toString());
			tutorialImageB = Image.createImage(new StringBuffer().append("/telsadex/png/").append("b2.png").toString());
		} catch(Exception e) {
		}
		// Per-frame sizes for the three `hud` frames: widths 12, 14, 12 and heights 12, 11, 11.
		byte[] frameWidths = {12, 14, 12};
		byte[] frameHeights = {12, 11, 11};
		hud = new SpriteSheet("aro", 3, 3, 18, 19, frameWidths, frameHeights, false, false);
		System.gc();
		// A `RuntimeException` from `build` is dropped, and the round starts with whatever the
		// world holds.
		try {
			world.build();
		} catch(RuntimeException e) {
		}
		System.gc();
		assetsLoaded = false;
		midlet.titleScreen.timer.keyDone = false;
		screenState = 5;
		revealCount = 0;
	}

	/**
	 * The record numbers here must match `loadStats`, including D at 6 and E at 5.
	 */
	private final void saveStats() {
		SaveStore.saveBytes((byte) 2, statA);
		SaveStore.saveBytes((byte) 3, statB);
		SaveStore.saveBytes((byte) 4, statC);
		SaveStore.saveBytes((byte) 6, statD);
		SaveStore.saveBytes((byte) 5, statE);
		SaveStore.saveBytes((byte) 7, statF);
	}

	private final void loadStats() {
		// Each read length comes from the current array, so records keep the two-byte size the
		// arrays start with.
		statA = SaveStore.loadBytes(2, statA.length);
		statB = SaveStore.loadBytes(3, statB.length);
		statC = SaveStore.loadBytes(4, statC.length);
		statD = SaveStore.loadBytes(6, statD.length);
		statE = SaveStore.loadBytes(5, statE.length);
		statF = SaveStore.loadBytes(7, statF.length);
	}

	public final void clearStats() {
		// Zeroes the arrays in place, so the arrays last replaced by `loadStats` are the ones
		// cleared.
		for(int i = 0; i < 2; i++) {
			statA[i] = 0;
			statB[i] = 0;
			statC[i] = 0;
			statD[i] = 0;
			statE[i] = 0;
			statF[i] = 0;
		}
	}

	protected final void releaseKeys(int key) {
		// Clears every held flag whatever the released key is, allows the tutorial fire step
		// again, and tells the timer that no key is down.
		keyOneHeld = false;
		keyThreeHeld = false;
		keyFourHeld = false;
		keyTwoHeld = false;
		keyFiveHeld = false;
		tutorialKeyUsed = false;
		midlet.titleScreen.timer.keyDone = true;
		midlet.titleScreen.timer.lastKey = 0;
	}

	public final void keyPressed(int key) {
		// ignore keys while the world is busy
		if(world.locked) {
			return;
		}
		// The fire branch below uses `activeSlot` as an index into `world.stages`, so -1 has to be
		// filtered out here.
		if(GameWorld.activeSlot == -1) {
			return;
		}
		// 49, 51, 55 and 57 each set two flags, such as one plus two for 49; 50, 52, 54 and 56 set
		// a single flag. Every case clears the flags it does not set.
		switch(key) {
			case 49:
				keyOneHeld = true;
				keyThreeHeld = false;
				keyFourHeld = false;
				keyTwoHeld = true;
				keyFiveHeld = false;
				break;

			case 50:
				keyTwoHeld = true;
				keyThreeHeld = false;
				keyOneHeld = false;
				keyFourHeld = false;
				keyFiveHeld = false;
				break;

			case 51:
				keyThreeHeld = true;
				keyOneHeld = false;
				keyFourHeld = false;
				keyTwoHeld = true;
				keyFiveHeld = false;
				break;

			case 52:
				keyOneHeld = true;
				keyThreeHeld = false;
				keyFiveHeld = false;
				keyFourHeld = false;
				keyTwoHeld = false;
				break;

			case 53:
				// `GameWorld.frame` restarts only on a fresh fire press, since `keyFiveHeld` stays
				// true until `releaseKeys`.
				if(!keyFiveHeld) {
					GameWorld.frame = 0;
				}
				keyFourHeld = false;
				keyTwoHeld = false;
				keyThreeHeld = false;
				keyOneHeld = false;
				keyFiveHeld = true;

				// Outside the tutorial, fire puts the active slot into stage 11 with count 0. In
				// the tutorial, the first press moves it to (37 << 5, 10 << 5) and shows the
				// flare, and the second press sets stage 11 with count 3. `tutorialKeyUsed` blocks
				// a further step until keys are released.
				if(GameWorld.activeSlot == world.stages[2]) {
					if(!tutorialMode) {
						world.stages[GameWorld.activeSlot] = 11;
						world.stageCounts[GameWorld.activeSlot] = 0;
						break;
					}
					if(!tutorialKeyUsed) {
						if(tutorialStep == 0) {
							tutorialKeyUsed = true;
							tutorialStep = 1;
							GameWorld.flareActive = true;
							world.placeAt(GameWorld.activeSlot, 37 << 5, 10 << 5);
							break;
						}
						if(tutorialStep == 1) {
							tutorialKeyUsed = true;
							tutorialStep = 2;
							world.stages[GameWorld.activeSlot] = 11;
							world.stageCounts[GameWorld.activeSlot] = 3;
						}
					}
				}
				break;

			case 54:
				keyThreeHeld = true;
				keyOneHeld = false;
				keyFourHeld = false;
				keyTwoHeld = false;
				keyFiveHeld = false;
				break;

			case 55:
				keyFourHeld = true;
				keyTwoHeld = false;
				keyOneHeld = true;
				keyThreeHeld = false;
				keyFiveHeld = false;
				break;

			case 56:
				keyFourHeld = true;
				keyThreeHeld = false;
				keyOneHeld = false;
				keyTwoHeld = false;
				keyFiveHeld = false;
				break;

			case 57:
				keyFourHeld = true;
				keyTwoHeld = false;
				keyThreeHeld = true;
				keyOneHeld = false;
				keyFiveHeld = false;
				break;

			default:
				break;
		}
	}

	private final void openMenu() {
		// Pauses only from play: the menu starts at entry 0 and the clock stops.
		if(screenState == 5) {
			menuIndex = 0;
			screenState = 0;
			midlet.titleScreen.timer.keyDone = true;
			midlet.titleScreen.timer.clockEnabled = false;
		}
	}

	private final void drawHud(Graphics g) {
		int centerX = 64;
		int scoreX = 44;
		int bestX = 84;
		int countdownX = 100;
		int countdownY = 2;

		// The countdown is drawn as one raw glyph value, so only values below 10 are shown.
		if(midlet.titleScreen.timer.countdown < 10) {
			TelsadexScreen.drawText(g, new byte[] {
				(byte) midlet.titleScreen.timer.countdown
			}, countdownX - shakeX, countdownY - shakeY, (byte) 16, false, false);
		}
		scoreText = TelsadexScreen.toDigits(score, 1);
		bestText = TelsadexScreen.toDigits(bestScore, 1);
		byte[] minutes = TelsadexScreen.toDigits(midlet.titleScreen.timer.minutes, 2);
		byte[] colon = new byte[] {
			54
		};
		byte[] seconds = TelsadexScreen.toDigits(midlet.titleScreen.timer.seconds, 2);

		// Score, minutes, separator, seconds and best are drawn left to right at x 44, 56, 64, 72
		// and 84, each moved against the shake.
		TelsadexScreen.drawText(g, scoreText, scoreX - shakeX, 5 - shakeY, (byte) 32, false, false);
		TelsadexScreen.drawText(g, minutes, 56 - shakeX, 5 - shakeY, (byte) 16, false, false);
		TelsadexScreen.drawText(g, colon, centerX - shakeX, 5 - shakeY, (byte) 16, false, false);
		TelsadexScreen.drawText(g, seconds, 72 - shakeX, 5 - shakeY, (byte) 16, false, false);
		TelsadexScreen.drawText(g, bestText, bestX - shakeX, 5 - shakeY, (byte) 0, false, false);
	}

	public static final void moveArrow(byte value) {
		// 0 bounces x and 1 bounces y; any other value, such as `tutorialStep` 2, leaves both
		// still. From `reset`'s 0 with step -2, x goes to -2, the step flips to 4, and x climbs to
		// 42 before the step flips to -4.
		switch(value) {
			case 0:
				arrowX += arrowDx;
				if(arrowX < 1) {
					arrowDx = 4;
				} else if(arrowX > 39) {
					arrowDx = -4;
				}
				break;
			case 1:
				arrowY += arrowDy;
				if(arrowY < 1) {
					arrowDy = 4;
				} else if(arrowY > 39) {
					arrowDy = -4;
				}
				break;
			default:
				break;
		}
	}

	/**
	 * States 0, 7 and 8 leave the switch, so the play scene is drawn under their overlay. State 5
	 * does the same unless the round ends this frame. State 3 and all other states skip to
	 * `drawScreens`.
	 */
	public final void paintGame(Graphics g) {
		int frame = 0;

		drawGame: {
			switch(screenState) {
				case 0:
				case 7:
				case 8:
					break;
				case 3:
					drawTitle(g);
					TelsadexScreen.drawText(g, imageBank.texts[pageIndexes[0]], 64, 16, (byte) 17, false, false);
					TelsadexScreen.drawText(g, backIcon, 118, 118, (byte) 33, false, true);
					break drawGame;
				case 5:
					try {
						if(world.spawning) {
							if(introTicks < 20) {
								// `% 23` gives 0..22 and `>> 3` gives 0..2, one of the three `hud`
								// frames; the loop forbids repeating the previous frame during the
								// first 20 ticks.
								do {
									frame = (midlet.random.nextInt() >>> 1) % 23 >> 3;
								} while(frame == lastRandomFrame);
							}
							lastRandomFrame = frame;
							// After 25 intro ticks the ball slot is placed at fixed values and
							// spawned. In the tutorial, `spawning` is cleared right after, so this
							// happens once.
							if(introTicks > 25) {
								if(!GameWorld.respawnBlocked) {
									world.xs[2] = 1816;
									world.vxs[2] = 0;
									world.animFrames[2] = 0;
									world.ys[2] = 600;
									world.vys[2] = 0;
									GameWorld.selection = GameWorld.select(GameWorld.turn);
									if(tutorialMode) {
										world.spawn(0, 25);
										world.spawning = false;
									} else {
										world.spawn(GameWorld.turn, 25);
									}
								}
								if(GameWorld.bonusTicks > 0) {
									GameWorld.bonusPending = true;
									GameWorld.bonusTicks = 0;
								}
								if(!tutorialMode) {
									midlet.titleScreen.timer.clockEnabled = false;
								}
							}
							introTicks++;
						}
						// time has run out
						if(midlet.titleScreen.timer.seconds < 1 && midlet.titleScreen.timer.minutes < 1 && !levelDone) {
							levelDone = true;
							midlet.titleScreen.timer.clockEnabled = false;
						}
						// The round closes only when ball slot 2's stage is at most 2 and not 13.
						// When that stage is 0 or 1, the slot it names must also be outside stages
						// 2 and 20. For example, stage 1 with `stages[1]` 20 keeps play going.
						if(levelDone && world.stages[2] != 13 && world.stages[2] <= 2
								&& (world.stages[2] >= 2 || world.stages[world.stages[2]] != 2 && world.stages[world.stages[2]] != 20)) {
							// While the first panel slides outside the tutorial, the end is
							// delayed and the scene keeps drawing.
							if(panelOneOpen && !tutorialMode) {
								tickCount++;
								break;
							}
							if(tutorialMode) {
								screenState = 10;
								midlet.update();
								try {
									world = null;
									System.gc();
									break drawGame;
								} catch(NullPointerException e) {
									break drawGame;
								}
							}
							// Stat texts are captured for state 9, and `roundCount` grows by one;
							// `handleKey` uses it to choose between another round and state 6.
							screenState = 9;
							buildStatTexts();
							midlet.titleScreen.timer.keyDone = true;
							roundCount++;
							break drawGame;
						}
						break;
					} catch(RuntimeException e) {
						break;
					}
				default:
					break drawGame;
			}

			// Reached only for states 0, 7, 8, and state 5 while play continues.
			try {
				updateAim(true, true);
			} catch(RuntimeException e) {
			}
			shakeX = 0;
			shakeY = 0;
			if(GameWorld.shaking) {
				shakeY = (midlet.random.nextInt() >>> 1) % 6 - 3;
				shakeX = (midlet.random.nextInt() >>> 1) % 6 - 3;
			}
			drawBackground(g, playerX + shakeX, playerY + shakeY);
			// When the world is dark, blink frames cover the background with black before the
			// world is drawn.
			if(world.dark && TelsadexScreen.blinkOn) {
				g.setColor(0);
				g.fillRect(0, 0, 128, 128);
			}
			try {
				world.draw(g);
			} catch(RuntimeException e) {
			}
			try {
				// The image at world point (142, -41) is drawn only while its screen x is within
				// -20..175. For example, `playerX` 52 puts it at 90.
				int moonX = 142;
				int moonY = -41;
				int screenX = moonX - playerX;
				if(screenX > -20 && screenX < 176) {
					g.drawImage(moonImage, screenX + shakeX, moonY - GameWorld.offsetY + shakeY, 20);
					if(!world.spawning) {
						hud.drawFrame(g, frame, screenX - 7 + shakeX, -7 - GameWorld.offsetY + shakeY, 0, 0);
					}
				}
				if(world.stages[2] > 2 && (world.vys[2] < -544 || world.spawning)) {
					int ballX = world.xs[2] >> 3;
					int height = world.vys[2] >> 3;
					// compress the height far above the screen
					if(height < -76) {
						height = -76 + (height + 76 >> 2);
					}
					if(world.stages[2] != 25 && world.stages[2] != 16) {
						world.ballSprite.drawFrame(g, 0, ballX - (world.ballSprite.frameWidths[0] >> 1) - GameWorld.offsetX + shakeX,
								(world.ys[2] >> 3) + 23 + height - GameWorld.offsetY + shakeY, 0, 0);
					}
					if(world.spawning) {
						hud.drawFrame(g, frame, screenX - 7 + shakeX, -7 - GameWorld.offsetY + shakeY, 0, 0);
					}
				}
				// Slots 0 and 1 in stage 20 are drawn at their position plus vertical speed, both
				// divided by 8.
				for(int slot = 0; slot < 2; slot++) {
					if(world.stages[slot] == 20) {
						int px = world.xs[slot] >> 3;
						int py = (world.ys[slot] >> 3) + (world.vys[slot] >> 3);
						world.drawPlayer(g, slot, px + shakeX, py + shakeY);
					}
				}
				if(GameWorld.effectTicks > 0) {
					world.drawEffects(g, true, true);
				}
				if(world.dark) {
					drawTicker(g);
				}
			} catch(RuntimeException e) {
			}
			drawHud(g);
		}
		// Overlays are drawn in every state, after the scene when there is one.
		try {
			drawScreens(g);
		} catch(RuntimeException e) {
		}
	}

	/**
	 * Called when a round enters state 9; `drawStats` later overwrites the column-0 texts with the
	 * chosen slot.
	 */
	private final void buildStatTexts() {
		statA0Text = TelsadexScreen.toDigits(statA[0], 1);
		statA1Text = TelsadexScreen.toDigits(statA[1], 1);
		statB0Text = TelsadexScreen.toDigits(statB[0], 1);
		statB1Text = TelsadexScreen.toDigits(statB[1], 1);
		statC0Text = TelsadexScreen.toDigits(statC[0], 1);
		statC1Text = TelsadexScreen.toDigits(statC[1], 1);
		statD0Text = TelsadexScreen.toDigits(statD[0], 1);
		statD1Text = TelsadexScreen.toDigits(statD[1], 1);
		statE0Text = TelsadexScreen.toDigits(statE[0], 1);
		statE1Text = TelsadexScreen.toDigits(statE[1], 1);
		statF0Text = TelsadexScreen.toDigits(statF[0], 1);
		statF1Text = TelsadexScreen.toDigits(statF[1], 1);
	}

	private void drawScreens(Graphics g) {
		switch(screenState) {
			case 0: {
				// The label is the text framed by two glyphs on each side, so a 5-glyph label
				// becomes 9 bytes.
				int length = menuLabels[menuIndex].length;
				byte[] label = new byte[length + 4];
				label[0] = 43;
				label[1] = 100;
				for(byte idx = 0; idx < length; idx++) {
					label[idx + 2] = menuLabels[menuIndex][idx];
				}
				label[length + 2] = 100;
				label[length + 3] = 42;
				TelsadexScreen.drawText(g, label, 64, 94, (byte) 17, false, true);
				TelsadexScreen.drawText(g, midlet.textData.getText((short) 11), 64, 64, (byte) 17, false, false);
				break;
			}

			case 4:
				// `retryCount` is zeroed on every frame this state is drawn.
				retryCount = 0;
				g.fillRect(0, 0, 128, 128);
				midlet.clearScreen(g);
				TelsadexScreen.drawPage(g, midlet.textData.texts[68], 42, 5, 17, 15, (byte) 17, false);
				TelsadexScreen.drawText(g, backIcon, 118, 118, (byte) 33, false, true);
				break;

			case 5:
				// In the tutorial, step 0 shows the first image with a glyph bouncing in x, and
				// step 1 shows the second image at `arrowTargetX` with a glyph bouncing in y.
				if(tutorialMode) {
					moveArrow(tutorialStep);
					int imageOffset = 8;
					if(tutorialStep == 0) {
						g.drawImage(tutorialImageA, 32, 100, 20);
						TelsadexScreen.drawText(g, new byte[] {
							61
						}, 32 + arrowX, 96, (byte) 17, false, false);
					} else if(tutorialStep == 1) {
						g.drawImage(tutorialImageB, arrowTargetX - imageOffset, 62, 20);
						TelsadexScreen.drawText(g, new byte[] {
							43
						}, arrowTargetX, 58 + arrowY, (byte) 16, false, false);
					}
				} else {
					// Stage 0 of ball slot 2 shows icon frame 2 or 1 by turn; any other stage sets
					// 4, which is not drawn.
					if(world.stages[2] == 0) {
						if(GameWorld.turn == 0) {
							GameWorld.iconFrame = 2;
						} else {
							GameWorld.iconFrame = 1;
						}
					} else {
						GameWorld.iconFrame = 4;
					}
					if(GameWorld.iconFrame < 4) {
						iconSprite.drawFrame(g, GameWorld.iconFrame, 5, 32, 0, 0);
					}
				}
				// Only one panel slides at a time, in the priority order one, two, three.
				if(panelOneOpen) {
					drawPanel(g, GameWorld.turn, 0);
				} else if(panelTwoOpen) {
					drawPanel(g, panelTwoIndex, 1);
				} else if(panelThreeOpen) {
					drawPanel(g, GameWorld.scoringSide, 2);
				}
				break;

			case 6: // end of round screen
				g.fillRect(0, 0, 128, 128);
				midlet.clearScreen(g);
				g.setColor(0x84C4DC); // outline color
				g.drawRoundRect(4, 4, 120, 26, 5, 5);
				g.drawRoundRect(2, 2, 124, 30, 5, 5);
				TelsadexScreen.drawText(g, imageBank.texts[pageIndexes[0]], 64, 16, (byte) 17, false, false);
				// Cleared here, so the sixth row is not drawn on this page.
				shownBonus = false;
				drawMenu(g);
				drawStats(g, selectedSlot);
				break;

			case 7: // exit confirmation
				TelsadexScreen.drawText(g, midlet.textData.texts[13], 64, 64, (byte) 17, false, false);
				TelsadexScreen.drawText(g, midlet.textData.texts[15], 5, 108, (byte) 1, false, true);
				TelsadexScreen.drawText(g, midlet.textData.texts[14], 123, 108, (byte) 33, false, true);
				break;

			case 8:
				TelsadexScreen.drawText(g, midlet.textData.texts[38], 64, 64, (byte) 17, false, false);
				TelsadexScreen.drawText(g, midlet.textData.texts[15], 5, 108, (byte) 1, false, true);
				TelsadexScreen.drawText(g, midlet.textData.texts[14], 123, 108, (byte) 33, false, true);
				break;

			case 9:
				drawBackground(g, 0, 0);

				// title bar colour depends on the cursor
				g.setColor(menuCursor != 1 ? 0x9FC0ED : 0xDD301D);
				g.fillRect(0, 14, 128, 11);

				if(menuCursor > -1) {
					shownBonus = false;
					// Indexes `pageIndexes` by cursor, which is 0 or 1 inside this branch.
					TelsadexScreen.drawText(g, imageBank.texts[pageIndexes[menuCursor]], 64, 16, (byte) 17, false, true);

					if(menuCursor == 0) {
						TelsadexScreen.drawText(g, scoreText, 108, 42, (byte) 1, false, false);
						TelsadexScreen.drawText(g, statA0Text, 108, 52, (byte) 1, false, false);
						TelsadexScreen.drawText(g, statB0Text, 108, 62, (byte) 1, false, false);
						TelsadexScreen.drawText(g, statC0Text, 108, 72, (byte) 1, false, false);
						TelsadexScreen.drawText(g, statD0Text, 108, 82, (byte) 1, false, false);
						TelsadexScreen.drawText(g, statE0Text, 108, 92, (byte) 1, false, false);
					} else if(menuCursor == 1) {
						TelsadexScreen.drawText(g, bestText, 108, 42, (byte) 1, false, false);
						TelsadexScreen.drawText(g, statA1Text, 108, 52, (byte) 1, false, false);
						TelsadexScreen.drawText(g, statB1Text, 108, 62, (byte) 1, false, false);
						TelsadexScreen.drawText(g, statC1Text, 108, 72, (byte) 1, false, false);
						TelsadexScreen.drawText(g, statD1Text, 108, 82, (byte) 1, false, false);
						TelsadexScreen.drawText(g, statE1Text, 108, 92, (byte) 1, false, false);

						if(shownBonus) {
							TelsadexScreen.drawText(g, statF1Text, 108, 102, (byte) 1, false, false);
						}
					}

					drawMenu(g);
				} else {
					drawSummary(g);
				}
				break;

			case 10:
				System.gc();
				midlet.clearScreen(g);

				// `phase` 0 stops the clock and shows the score and time; after the bonus press,
				// the text-78 page replaces both.
				if(phase == 0) {
					midlet.titleScreen.timer.clockEnabled = false;
					TelsadexScreen.drawText(g, midlet.textData.texts[74], 64, 32, (byte) 17, false, false);
					TelsadexScreen.drawText(g, TelsadexScreen.toDigits(score, 1), 64, 48, (byte) 17, false, true);
					TelsadexScreen.drawText(g, midlet.textData.texts[75], 64, 80, (byte) 17, false, false);
					TelsadexScreen.drawText(g, formatTime(midlet.titleScreen.timer.minutes, midlet.titleScreen.timer.seconds), 64, 96, (byte) 17, false, true);
				} else {
					TelsadexScreen.drawPage(g, midlet.textData.texts[78], 42, 5, 17, 15, (byte) 17, true);
				}
				TelsadexScreen.drawText(g, backIcon, 118, 118, (byte) 33, false, true);
				break;

			case 11: // new high score
				midlet.clearScreen(g);
				TelsadexScreen.drawText(g, midlet.textData.texts[73], 64, 42, (byte) 17, false, false);
				TelsadexScreen.drawText(g, TelsadexScreen.toDigits(score, 1), 84, 64, (byte) 1, false, true);
				TelsadexScreen.drawText(g, midlet.textData.texts[48], 44, 64, (byte) 33, false, false);
				TelsadexScreen.drawText(g, backIcon, 118, 118, (byte) 33, false, false);
				break;

			default:
				break;
		}
	}

	private final byte[] formatTime(int mins, int secs) {
		int limit = 90;

		// Seconds left of the 90 second round
		int timeLeft = limit - (mins * 60 + secs);

		int outMins = timeLeft / 60;
		int outSecs = timeLeft % 60;

		byte[] minNum = TelsadexScreen.toDigits(outMins, 2);
		byte[] secNum = TelsadexScreen.toDigits(outSecs, 2);

		// Build M:SS glyphs
		byte[] result = new byte[5];
		// Only the first two glyphs of each `toDigits` result are copied into the five-glyph
		// result.
		result[0] = minNum[0];
		result[1] = minNum[1];
		result[2] = 54; // separator glyph
		result[3] = secNum[0];
		result[4] = secNum[1];

		return result;
	}

	private final void drawMenu(Graphics g) {
		// Row labels are spaced 10 pixels apart from y 42; state 6 skips the y-42 row because
		// `drawStats` starts at 52.
		if(screenState != 6) {
			TelsadexScreen.drawText(g, midlet.textData.texts[62], 10, 42, (byte) 1, false, false);
		}
		TelsadexScreen.drawText(g, midlet.textData.texts[77], 10, 52, (byte) 1, false, false);
		TelsadexScreen.drawText(g, midlet.textData.texts[63], 10, 62, (byte) 1, false, false);
		TelsadexScreen.drawText(g, midlet.textData.texts[64], 10, 72, (byte) 1, false, false);
		TelsadexScreen.drawText(g, midlet.textData.texts[66], 10, 82, (byte) 1, false, false);
		TelsadexScreen.drawText(g, midlet.textData.texts[65], 10, 92, (byte) 1, false, false);

		if(shownBonus) {
			TelsadexScreen.drawText(g, midlet.textData.texts[70], 10, 102, (byte) 1, false, false);
		}

		TelsadexScreen.drawText(g, backIcon, 118, 118, (byte) 33, false, true);

		// The navigation icon appears only when a slot is chosen or a stat column is showing.
		if(selectedSlot > 0 || menuCursor > -1) {
			TelsadexScreen.drawText(g, navIcon, 10, 118, (byte) 1, false, true);
		}
	}

	private final void drawStats(Graphics g, int pos) {
		// Converts the values at `pos` into the column-0 text fields, so the state-9 column-0 view
		// afterwards shows this slot's values.
		statA0Text = TelsadexScreen.toDigits(statA[pos], 1);
		statB0Text = TelsadexScreen.toDigits(statB[pos], 1);
		statC0Text = TelsadexScreen.toDigits(statC[pos], 1);
		statD0Text = TelsadexScreen.toDigits(statD[pos], 1);
		statE0Text = TelsadexScreen.toDigits(statE[pos], 1);
		statF0Text = TelsadexScreen.toDigits(statF[pos], 1);

		TelsadexScreen.drawText(g, statA0Text, 118, 52, (byte) 33, false, false);
		TelsadexScreen.drawText(g, statB0Text, 118, 62, (byte) 33, false, false);
		TelsadexScreen.drawText(g, statC0Text, 118, 72, (byte) 33, false, false);
		TelsadexScreen.drawText(g, statD0Text, 118, 82, (byte) 33, false, false);
		TelsadexScreen.drawText(g, statE0Text, 118, 92, (byte) 33, false, false);

		if(shownBonus) {
			TelsadexScreen.drawText(g, statF0Text, 118, 102, (byte) 33, false, false);
		}
	}

	private final void drawSummary(Graphics g) {
		byte[] odd = new byte[] {
			0x0e, 0x1b
		};
		byte[] even = new byte[] {
			0x18
		};
		// `roundCount` is put in as a raw glyph byte, not through `toDigits`.
		byte[] finalEven = new byte[] {
			(byte) roundCount
		};
		byte[] next = new byte[] {
			100
		};
		byte[] whichEven = even;
		// An odd count takes the two-glyph suffix and an even count the one-glyph suffix. For
		// example, 3 takes the two-glyph one.
		if(roundCount % 2 == 1) {
			whichEven = odd;
		}

		// The heading is text 67, the count and its suffix, one more glyph, then text 75.
		byte[] numsDone = TelsadexScreen.concat(finalEven, whichEven, false);

		byte[] part3 = midlet.textData.texts[67];
		part3 = TelsadexScreen.concat(part3, numsDone, false);

		byte[] part6 = TelsadexScreen.concat(part3, next, false);
		byte[] part7 = TelsadexScreen.concat(part6, midlet.textData.texts[75], false);

		TelsadexScreen.drawText(g, part7, 64, 16, (byte) 17, false, true);
		TelsadexScreen.drawText(g, imageBank.texts[pageIndexes[0]], 10, 43, (byte) 1, false, false);
		TelsadexScreen.drawText(g, TelsadexScreen.toDigits(score, 1), 28, 57, (byte) 0, false, true);
		TelsadexScreen.drawText(g, imageBank.texts[pageIndexes[1]], 118, 85, (byte) 33, false, false);
		TelsadexScreen.drawText(g, TelsadexScreen.toDigits(bestScore, 1), 100, 99, (byte) 32, false, true);
		TelsadexScreen.drawText(g, backIcon, 118, 114, (byte) 33, false, false);
	}

	public final void drawBackground(Graphics g, int offsetX, int offsetY) {
		// How far the background is scrolled below the top
		int aboveGround = -offsetY > 0 ? -offsetY : 0;

		// Fill the uncovered top part with black
		g.setColor(0);
		g.fillRect(0, 0, 128, aboveGround);

		try {
			// With `drawImage`, anchor 0 places the image by its top-left corner, as `TOP|LEFT`
			// would.
			g.drawImage(bgImage, -offsetX, -offsetY, 0);
		} catch(RuntimeException e) {
			e.printStackTrace();
		}
	}

	private final void drawTitle(Graphics g) {
		// Set background to black
		g.setColor(0x000000);
		g.fillRect(0, 0, 128, 128);

		midlet.clearScreen(g);

		g.setColor(0x84C4DC); // outline color
		g.drawRoundRect(4, 4, 120, 26, 5, 5);
		g.drawRoundRect(2, 2, 124, 30, 5, 5);

		// `won` chooses between texts 56 and 47.
		if(won) {
			TelsadexScreen.drawPage(g, midlet.textData.getText((short) 56), 42, 6, 17, 15, (byte) 17, false);
		} else {
			TelsadexScreen.drawPage(g, midlet.textData.getText((short) 47), 42, 6, 17, 15, (byte) 17, false);
		}
	}

	// Reveals the message one glyph more on every frame
	private final void drawTicker(Graphics g) {
		byte[] mssg = midlet.textData.getText((short) 70);
		// `revealCount` must not exceed the message length on entry; `loadImages` starts it at 0.
		byte[] msg2 = new byte[revealCount];

		for(int m = 0; m < revealCount; m++) {
			msg2[m] = mssg[m];
		}

		TelsadexScreen.drawText(g, msg2, 64, 120, (byte) 18, false, false);

		// Wrapping on reaching the length makes a 4-glyph message draw 0, 1, 2, 3 glyphs in turn.
		if(++revealCount == mssg.length) {
			revealCount = 0;
		}
	}

	private final void drawPanel(Graphics g, int flag, int bar) {
		// In the tutorial this returns before `slideOffset` changes, so the open flags are not
		// cleared here.
		if(tutorialMode) {
			return;
		}

		byte[] letter = new byte[] {
			0x19, 0x1d, 0x18, 0x1c
		};

		// Flag 0 draws in blue with `pageIndexes[0]` and `score`; any other flag draws in red with
		// `pageIndexes[1]` and `bestScore`.
		if(flag == 0) {
			g.setColor(0x9FC0ED);
		} else {
			g.setColor(0xDD301D);
		}

		// Only draw while the slide animation isn't done
		if(slideOffset < 89) {
			// The text position stops at 64 while the slide keeps counting.
			int xPos = slideOffset < 64 ? slideOffset : 64;

			// Draw highlight rectangles
			g.fillRect(0, 91, xPos + 4, 20); // left box
			g.fillRect(128 - xPos - 4, 111, 128 - xPos + 4, 20); // right box

			int scoreVal;

			if(flag == 0) {
				TelsadexScreen.drawText(g, imageBank.texts[pageIndexes[0]], xPos, 95, (byte) 32, false, true);
				scoreVal = score;
			} else {
				TelsadexScreen.drawText(g, imageBank.texts[pageIndexes[1]], xPos, 95, (byte) 32, false, true);
				scoreVal = bestScore;
			}

			byte[] scoreBytes = TelsadexScreen.toDigits(scoreVal, 1);

			// `bar` picks the second line: 0 is the digits plus four fixed glyphs, 1 is text 60, 2
			// is text 61.
			if(bar == 0) {
				TelsadexScreen.drawText(g, scoreBytes, 128 - xPos, 115, (byte) 0, false, false);
				TelsadexScreen.drawText(g, letter, 128 - xPos + 20, 115, (byte) 0, false, false);
			} else if(bar == 1) {
				TelsadexScreen.drawText(g, midlet.textData.texts[60], 128 - xPos, 115, (byte) 0, false, false);
			} else if(bar == 2) {
				TelsadexScreen.drawText(g, midlet.textData.texts[61], 128 - xPos, 115, (byte) 0, false, false);
			}

			// Move panel
			slideOffset += 4;
		} else {
			// Panel animation done, reset
			slideOffset = 0;
			panelOneOpen = false;
			panelTwoOpen = false;
			panelThreeOpen = false;
		}
	}
}
