/*
 * Drives the front-end menus as a byte-coded state machine: handleKey sends each key press to
 * moveNext, movePrev, select, cycleNext or cyclePrev according to state, and paint draws the
 * screen the current state selects. States lead from the splash (0) and title (1) to the main menu
 * (2), then to the paged text, list, credits, bonus and exit-confirm screens, or through a setup
 * chain 16, 12, 13, 14 that fills GameScreen fields before control passes to the game screen.
 * Settings and saved progress come from SaveStore, and itemAvailable decides which menu entries
 * the cursor can land on.
 */
package telsadex;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Menu screens: splash, main menu, rolling credits, about, etc.
 */
class MenuScreen {
	/** Text rendered above the cursor on the level selector ('<'). */
	public static final byte[] topGlyph = new byte[] { '<' };

	/** Text rendered below the cursor on the level selector ('='). */
	public static final byte[] bottomGlyph = new byte[] { '=' };

	/**
	 * Background image shared by states 0 to 2; select and the state 0 paint replace or drop it,
	 * and leaving the setup chain back to the menu reloads it.
	 */
	private Image image;
	private final TelsadexMIDlet midlet;
	/**
	 * Cursor into textLabels and itemAvailable while in state 2; paint draws the label at this
	 * index.
	 */
	public int menuIndex = 1;

	/** Set once the splash screen has been dismissed. */
	public static boolean started = false;

	/** Current menu state. */
	public byte state;
	/**
	 * Selection on screen 12, kept in the range 1 to 2 by cycleNext and cyclePrev and reset to 1
	 * when leaving that screen.
	 */
	public byte choice = 1;

	/** Preset selection index (cycles through 0,1,2 for levels 2,3,5). */
	public byte presetIndex = 0;

	private boolean visible = true;

	/** Level numbers offered in the level selector. */
	public static byte[] presets = new byte[] { 2, 3, 5 };

	/** Shown on the bonus screen; enables menu item 8 when positive. */
	public int bonus = 0;

	public int openMarker = -32;

	/**
	 * Read by handleKey: when true, menu item 0 is enabled even without a saved game.
	 */
	public boolean pending = false;

	/** True when a saved game is available. */
	public boolean hasSaved = false;

	public boolean titleActive = true;

	/** Whether the background image is loaded at construction. */
	public boolean useImage = false;

	/** True once the current text page runs past the end of the text. */
	public boolean overflow = false;

	public static int io = 0;
	public static int mode = 0;
	public static int toggle = 0;

	/** Current page of the wrapped text screen. */
	private int page = 0;

	/** Labels of the main menu items. */
	private static byte[][] textLabels = new byte[10][];

	/** Whether each menu item is enabled/selectable. */
	public static boolean[] itemAvailable = new boolean[10];

	public int tick = 0;
	private byte[][] data = null;

	/** Scroll offset for rolling credits. */
	private int scroll = 0;

	/**
	 * Items 0, 5, 6 and 8 start disabled; item 8 takes text 10 and item 9 text 9. The label arrays
	 * are static, so every instance writes the same slots.
	 */
	MenuScreen(TelsadexMIDlet midlet, boolean withImage) {
		useImage = withImage;
		if (useImage) {
			try {
				image = Image.createImage("/telsadex/png/ss.png");
			} catch (IOException e) {
				e.printStackTrace();
				image = null;
				System.gc();
			}
		}
		this.midlet = midlet;
		textLabels[0] = midlet.textData.getText((short) 0);
		itemAvailable[0] = false;
		textLabels[1] = midlet.textData.getText((short) 1);
		itemAvailable[1] = true;
		textLabels[2] = midlet.textData.getText((short) 48);
		itemAvailable[2] = true;
		textLabels[3] = midlet.textData.getText((short) 2);
		itemAvailable[3] = true;
		textLabels[4] = midlet.textData.getText((short) 3);
		itemAvailable[4] = true;
		textLabels[5] = midlet.textData.getText((short) 5);
		itemAvailable[5] = false;
		textLabels[6] = midlet.textData.getText((short) 7);
		itemAvailable[6] = false;
		textLabels[7] = midlet.textData.getText((short) 8);
		itemAvailable[7] = true;
		textLabels[9] = midlet.textData.getText((short) 9);
		itemAvailable[9] = true;
		textLabels[8] = midlet.textData.getText((short) 10);
		itemAvailable[8] = false;
	}

	/**
	 * Reloads the option flags from store record 1 and sets the starting cursor: item 0 when flag
	 * 2 reports a saved game, item 1 otherwise.
	 */
	public final void loadOptions() {
		TelsadexMIDlet.enabledFlags = SaveStore.loadFlags(
				1, TelsadexMIDlet.enabledFlags.length);
		// If reading flag 2 throws, for example because the loaded array is shorter than three,
		// item 0 stays disabled and the cursor falls back to item 1.
		try {
			hasSaved = TelsadexMIDlet.enabledFlags[2];
			itemAvailable[0] = hasSaved;
		} catch (Exception e) {
			itemAvailable[0] = false;
			mode = 0;
			menuIndex = 1;
		}
		if (hasSaved) {
			menuIndex = 0;
		} else {
			menuIndex = 1;
		}
		// Item 8 is offered only while bonus is positive, so a zero bonus hides it again on each
		// reload.
		if (bonus > 0) {
			itemAvailable[8] = true;
		} else {
			itemAvailable[8] = false;
		}
		midlet.titleScreen.timer.waiting = true;
	}

	/**
	 * Key codes are compared both raw and through toGameAction, so the direction keys and their
	 * number-pad equivalents trigger the same handler.
	 */
	public final void handleKey(int key) {
		System.gc();
		switch (state) {
			case 0: {
				// On the splash only key code 53 advances, to the title screen, with the timer
				// running at a 200 period.
				if (53 == key) {
					state = 1;
					started = true;
					midlet.titleScreen.timer.waiting = false;
					midlet.titleScreen.timer.period = 200;
				}
				break;
			}
			// No break here: state 1 sets the timer and then falls through to the state 8 code, so
			// both end in the main menu.
			case 1 :
				midlet.titleScreen.timer.waiting = true;
				midlet.titleScreen.timer.period = 100;
			case 8 : {
				state = 2;
				break;
			}
			default: {
				// Item 0 is re-enabled on every key press rather than only at load, so setting
				// pending later takes effect without calling loadOptions.
				if (pending || hasSaved) {
					itemAvailable[0] = true;
				} else {
					itemAvailable[0] = false;
				}
				if (bonus > 0) {
					itemAvailable[8] = true;
				}
				if (5 == midlet.titleScreen
						.toGameAction(key) || 54 == key || key == -7) {
					moveNext();
				}
				if (2 == midlet.titleScreen
						.toGameAction(key) || 52 == key || key == -6) {
					movePrev();
				}
				if (53 == key
						|| 8 == midlet.titleScreen.toGameAction(key)) {
					select();
				}
				if (1 == midlet.titleScreen.toGameAction(key)
						|| 50 == key) {
					cycleNext();
				}
				// Falls out of the switch unless the key is action 6 or code 56, so cyclePrev runs
				// only for those keys and after any earlier handler in the same press.
				if (6 != midlet.titleScreen.toGameAction(key)
						&& 56 != key) {
					break;
				}
				cyclePrev();
			}
		}
		midlet.titleScreen.repaint();
		System.gc();
	}

	/**
	 * Picks the on/off label for a toggle: the sound item uses text 4 when the flag is set and 5
	 * otherwise; the other item uses 6 and 7.
	 */
	private final byte[] pickLabel(boolean state, boolean isSound) {
		if (isSound) {
			return this.midlet.textData.getText(state ? (short) 4
					: (short) 5);
		}
		return this.midlet.textData.getText(state ? (short) 6
				: (short) 7);
	}

	/**
	 * Forward action of the current state; states not listed ignore it.
	 */
	private final void moveNext() {
		byte b = 0;
		byte b2 = 1;
		switch (state) {
			case 2 :
				// Steps the cursor forward with wrap-around, skipping disabled items: from 9, with
				// item 0 disabled, it lands on 1.
				do {
					if (++menuIndex == itemAvailable.length) {
						menuIndex = 0;
					}
				} while (!itemAvailable[menuIndex]);
				break;
			case 11 : {
				midlet.exit();
				break;
			}
			// Advances one page until paint has flagged that the current page ran past the text;
			// the next press then returns to the menu.
			case 3 : {
				if (!overflow) {
					page++;
					break;
				}
				state = 2;
				midlet.collectGarbage();
				break;
			}
			// Stores the choice as the second page index and the retry count, then moves on to
			// preset selection with the choice reset.
			case 12 : {
				GameScreen.pageIndexes[b2] = (short) this.choice;
				state = 13;
				GameScreen.retryCount = this.choice;
				choice = 1;
				break;
			}
			// Fixes the first page index at 0 and takes the level number from the preset selector,
			// e.g. presetIndex 2 gives level 5.
			case 13 : {
				GameScreen.pageIndexes[b] = 0;
				midlet.gameScreen.levelNumber = MenuScreen.presets[presetIndex];
				state = 14;
				break;
			}
			// Starts play: the menu goes back to state 2 for later, and the title screen's state 1
			// with a running timer hands control to the reset game screen.
			case 14 : {
				System.gc();
				midlet.titleScreen.timer.period = 100;
				state = 2;
				midlet.titleScreen.state = 1;
				midlet.titleScreen.timer.waiting = false;
				midlet.gameScreen.reset();
				break;
			}
			// Toggle 0 goes to the choice screen with retry count 0; toggle 1 skips it, fixing the
			// second page index and retry count at 1 and going straight to preset selection.
			case 16: {
				if (MenuScreen.toggle == 0) {
					GameScreen.resumable = true;
					state = 12;
					GameScreen.retryCount = 0;
				} else {
					GameScreen.resumable = false;
					state = 13;
					GameScreen.pageIndexes[b2] = 1;
					choice = 1;
					GameScreen.retryCount = 1;
				}
				titleActive = false;
				break;
			}
		}
	}

	/**
	 * Back action of the current state; mirrors moveNext for navigation and returns the info
	 * screens to the menu.
	 */
	private final void movePrev() {
		byte b = 0;
		byte b2 = 1;
		switch (state) {
			case 2 :
				// Steps the cursor backward, wrapping from below 0 to the last index and skipping
				// disabled items.
				do {
					if (--menuIndex < b) {
						menuIndex = itemAvailable.length - b2;
					}
				} while (!itemAvailable[menuIndex]);
				break;
			case 6 :
			case 5 : {
				state = 2;
				midlet.titleScreen.timer.period = 100;
				midlet.collectGarbage();
				midlet.titleScreen.timer.waiting = true;
				break;
			}
			case 11 :
			case 4 : {
				state = 2;
				midlet.collectGarbage();
				break;
			}
			// Going back clears overflow so forward paging works again; from the first page it
			// returns to the menu instead.
			case 3 : {
				overflow = false;
				if (page > b) {
					page--;
					break;
				}
				page = 0;
				state = 2;
				midlet.collectGarbage();
				break;
			}
			case 12 : {
				state = 16;
				break;
			}
			// Returns to whichever screen led here: the choice screen when resumable was set on
			// the toggle screen, otherwise the toggle screen.
			case 13 : {
				this.choice = 1;
				if (GameScreen.resumable) {
					state = 12;
				} else {
					state = 16;
				}
				break;
			}
			// Leaving the setup chain restores menu state: options and cursor are reloaded, and
			// the background image, dropped when setup began, is loaded again.
			case 16 : {
				state = 2;
				loadOptions();
				try {
					image = Image.createImage("/telsadex/png/ss.png");
				} catch (IOException e) {
					e.printStackTrace();
					image = null;
				}
				break;
			}
			// Back from the summary is allowed only with retry count 0; paint shows the left soft
			// icon under the same condition.
			case 14: {
				if (GameScreen.retryCount == 0) {
					state = 13;
				}
				break;
			}
		}
	}

	/**
	 * Cycles the value of the current selector upward with wrap-around: choice through 1 and 2,
	 * presetIndex through 0 to 2, toggle through 0 and 1.
	 */
	private final void cycleNext() {
		byte b = 1;
		switch (state) {
			case 12 : {
				choice++;
				if (choice > 2) {
					choice = b;
				}
				break;
			}
			case 13: {
				presetIndex++;
				if (presetIndex > 2) {
					presetIndex = 0;
				}
				break;
			}
			case 16: {
				MenuScreen.toggle++;
				if (MenuScreen.toggle > 1) {
					MenuScreen.toggle = 0;
				}
				break;
			}
		}
	}

	/**
	 * Inverse of cycleNext, wrapping each value from its lowest back to its highest.
	 */
	private final void cyclePrev() {
		byte b = 1;
		switch (state) {
			case 12 : {
				choice--;
				if (choice < b) {
					choice = 2;
				}
				break;
			}
			case 13: {
				presetIndex--;
				if (presetIndex < 0) {
					presetIndex = 2;
				}
				break;
			}
			case 16: {
				MenuScreen.toggle--;
				if (MenuScreen.toggle < 0) {
					MenuScreen.toggle = 1;
				}
				break;
			}
		}
	}

	/**
	 * Acts on the highlighted menu item; it does nothing outside state 2, and returns at once in
	 * state 15.
	 */
	private final void select() {
		byte b = 0;
		byte b2 = 1;
		if (state == 15) {
			return;
		}
		if (state == 2) {
			switch (menuIndex) {
				// Resumes from store record 8, read as two bytes: byte 0 becomes the second page
				// index and the retry count, byte 1 the level number; then it shows the summary.
				case 0 : {
					image = null;
					GameScreen.resumable = false;
					GameScreen.tutorialMode = false;
					titleActive = false;
					byte[] saved = SaveStore.loadBytes(8,
						new byte[] { b, b }.length);
					GameScreen.pageIndexes[b] = 0;
					GameScreen.pageIndexes[b2] = saved[b];
					GameScreen.retryCount = saved[b];
					midlet.gameScreen.levelNumber = saved[b2];
					state = 14;
					midlet.update();
					break;
				}
				// Begins new-game setup at the toggle screen with stats cleared and the toggle
				// reset to its first value.
				case 1 : {
					GameScreen.pageIndexes[b] = 0;
					GameScreen.tutorialMode = false;
					midlet.gameScreen.clearStats();
					state = 16;
					image = null;
					MenuScreen.toggle = 0;
					midlet.update();
					break;
				}
				// Starts the tutorial directly, with no setup screens; the menu state is reset to
				// 2 so that returning later lands on the main menu.
				case 2 : {
					GameScreen.resumable = false;
					GameScreen.tutorialMode = true;
					MenuScreen.mode = 0;
					titleActive = false;
					GameScreen.pageIndexes[b] = 0;
					image = null;
					System.gc();
					midlet.titleScreen.timer.period = 100;
					state = 2;
					midlet.gameScreen.reset();
					GameScreen.screenState = 5;
					midlet.titleScreen.state = 1;
					midlet.titleScreen.timer.waiting = false;
					break;
				}
				case 3 : {
					state = 3;
					page = 0;
					overflow = false;
					midlet.update();
					break;
				}
				case 4 : {
					state = 4;
					midlet.update();
					break;
				}
				// Flips option flag 0 and writes the whole flag array back to record 1; paint
				// reads the same flag to show the current label.
				case 5 : {
					if (TelsadexMIDlet.enabledFlags[b]) {
						TelsadexMIDlet.enabledFlags[b] = false;
					} else {
						TelsadexMIDlet.enabledFlags[b] = true;
					}
					SaveStore.saveFlags((byte) 1,
						TelsadexMIDlet.enabledFlags);
					break;
				}
				case 6 : {
					if (TelsadexMIDlet.enabledFlags[b2]) {
						TelsadexMIDlet.enabledFlags[b2] = false;
					} else {
						TelsadexMIDlet.enabledFlags[b2] = true;
					}
					SaveStore.saveFlags((byte) 1,
						TelsadexMIDlet.enabledFlags);
					break;
				}
				// Builds the 15 credit lines, with a one-byte spacer between groups, and starts
				// scrolling them from offset 28 on a timer with a 200 period.
				case 7 : {
					data = new byte[15][];
					byte[] spacer = new byte[] { 100 };
					data[0] = midlet.textData.texts[41];
					data[1] = spacer;
					data[2] = midlet.textData.texts[24];
					data[3] = midlet.textData.texts[25];
					data[4] = midlet.textData.texts[26];
					data[5] = midlet.textData.texts[27];
					data[6] = spacer;
					data[7] = midlet.textData.texts[30];
					data[8] = midlet.textData.texts[31];
					data[9] = midlet.textData.texts[32];
					data[10] = midlet.textData.texts[33];
					data[11] = midlet.textData.texts[24];
					data[12] = midlet.textData.texts[34];
					data[13] = spacer;
					data[14] = midlet.textData.texts[35];
					state = 5;
					scroll = 28;
					midlet.titleScreen.timer.period = 200;
					midlet.update();
					midlet.titleScreen.timer.waiting = false;
					break;
				}
				case 8 : {
					state = 6;
					midlet.titleScreen.timer.waiting = false;
					midlet.titleScreen
							.timer.period = 100;
					midlet.update();
					break;
				}
				case 9 : {
					state = 11;
					midlet.update();
					break;
				}
			}
		}
	}

	/**
	 * Clears a 128 by 128 area to black, then draws the screen for the current state in white
	 * unless a state sets its own colour.
	 */
	public final void paint(Graphics g) {
		int dim_splash = 128;
		int dim_background = 128;
		int dim_ps_bg = 128;
		int softKeyY = 118;
		int leftSoftX = 5;
		int rightSoftX = 123;
		int half_w = 64;

		byte[] r_icon = midlet.gameScreen.navIcon;
		byte[] b_icon = midlet.gameScreen.backIcon;
		g.setFont(Font.getFont(0, 0, 8));
		g.setClip(0, 0, dim_splash, dim_background);
		g.setColor(0);
		g.fillRect(0, 0, dim_splash, dim_background);
		g.setColor(0xFFFFFF);
		switch (this.state) {
			// Each splash repaint loads and draws one image, then loads the background into the
			// same field for the title and menu states.
			case 0 : {
				try {
					image = Image.createImage("/telsadex/png/ps.png");
				} catch (IOException e) {
					e.printStackTrace();
					image = null;
				}
				g.drawImage(image,
					dim_ps_bg >> 1,
					dim_ps_bg >> 1,
					Graphics.HCENTER | Graphics.VCENTER);
				try {
					image = Image.createImage("/telsadex/png/ss.png");
				} catch (IOException e2) {
					e2.printStackTrace();
					image = null;
				}
				break;
			}
			case 1 : {
				g.drawImage(image,
					dim_ps_bg >> 1,
					dim_ps_bg >> 1,
					Graphics.HCENTER | Graphics.VCENTER);
				if (TelsadexScreen.blinkOn) {
					TelsadexScreen.drawText(g,
						midlet.textData.texts[36],
						half_w, half_w, (byte) 17,
						false, true);
				}
				break;
			}
			case 2 : {
				byte[] label = null;

				g.drawImage(image,
					dim_ps_bg >> 1,
					dim_ps_bg >> 1,
					Graphics.HCENTER | Graphics.VCENTER);
				// Items 5 and 6 show their current on/off label instead of a fixed one.
				if (menuIndex == 5) {
					label = pickLabel(
						TelsadexMIDlet.enabledFlags[0],
						true);
				} else if (menuIndex == 6) {
					label = pickLabel(
						TelsadexMIDlet.enabledFlags[1],
						false);
				} else {
					label = textLabels[menuIndex];
				}
				int length = label.length;
				// label framed by arrow glyphs and spacers
				byte[] framedLabel = new byte[length + 4];
				framedLabel[0] = 43;
				framedLabel[1] = 100;
				for (byte i = 0; i < length; i++) {
					framedLabel[i + 2] = label[i];
				}
				framedLabel[length + 2] = 100;
				framedLabel[length + 3] = 42;
				TelsadexScreen.drawText(g, framedLabel, half_w,
					69, (byte) 17,
					false, false);
				break;
			}
			case 3 : {
				midlet.clearScreen(g);

				Vector lines = wrapText(
					new String(midlet.textData.texts[46]));
				for (int i = 0; i < 5; i++) {
					if (page * 5 + i < lines.size()) {
						TelsadexScreen.drawText(g,
							((String) lines
								.elementAt(i
										+ page
										* 5))
								.getBytes(),
							half_w, 15 * i
									+ 20,
							(byte) 17, false,
							false);
					} else {
						overflow = true;
					}
				}
				TelsadexScreen.drawText(g, r_icon, leftSoftX, softKeyY,
					(byte) 1, false, true);
				TelsadexScreen.drawText(g, b_icon, rightSoftX, softKeyY,
					(byte) 33, false, true);
				break;
			}
			case 4 : {
				midlet.clearScreen(g);
				// Six rows, each a text followed by a one-byte glyph below it, each row 18 pixels
				// tall: text at y 8, glyph at 16, the next text at 26.
				byte[] dim_ta_list = new byte[] { 2 };
				int dim_ta_list_165 = 8;

				TelsadexScreen.drawText(g,
					midlet.textData.getText((short) 18),
					half_w, dim_ta_list_165, (byte) 16,
					false, false);
				dim_ta_list_165 += 6;
				TelsadexScreen.drawText(g, dim_ta_list,
					half_w, dim_ta_list_165 + 2,
					(byte) 16, false, true);
				dim_ta_list_165 += 12;
				dim_ta_list[0] = 8;
				TelsadexScreen.drawText(g,
					midlet.textData.getText((short) 19),
					half_w, dim_ta_list_165, (byte) 16,
					false, false);
				dim_ta_list_165 += 6;
				TelsadexScreen.drawText(g, dim_ta_list,
					half_w, dim_ta_list_165 + 2,
					(byte) 16, false, true);
				dim_ta_list_165 += 12;
				dim_ta_list[0] = 6;
				TelsadexScreen.drawText(g,
					midlet.textData.getText((short) 21),
					half_w, dim_ta_list_165, (byte) 16,
					false, false);
				dim_ta_list_165 += 6;
				TelsadexScreen.drawText(g, dim_ta_list,
					half_w, dim_ta_list_165 + 2,
					(byte) 16, false, true);
				dim_ta_list_165 += 12;
				dim_ta_list[0] = 4;
				TelsadexScreen.drawText(g,
					midlet.textData.getText((short) 20),
					half_w, dim_ta_list_165, (byte) 16,
					false, false);
				dim_ta_list_165 += 6;
				TelsadexScreen.drawText(g, dim_ta_list,
					half_w, dim_ta_list_165 + 2,
					(byte) 16, false, true);
				dim_ta_list_165 += 12;
				dim_ta_list[0] = 5;
				TelsadexScreen.drawText(g,
					midlet.textData.getText((short) 23),
					half_w, dim_ta_list_165, (byte) 16,
					false, false);
				dim_ta_list_165 += 6;
				TelsadexScreen.drawText(g, dim_ta_list,
					half_w, dim_ta_list_165 + 2,
					(byte) 16, false, true);
				dim_ta_list_165 += 12;
				dim_ta_list[0] = 0;
				TelsadexScreen.drawText(g,
					midlet.textData.getText((short) 50),
					half_w, dim_ta_list_165, (byte) 16,
					false, false);
				dim_ta_list_165 += 6;
				TelsadexScreen.drawText(g, dim_ta_list,
					half_w, dim_ta_list_165 + 2,
					(byte) 16, false, true);
				TelsadexScreen.drawText(g, r_icon, leftSoftX, softKeyY,
					(byte) 1, false, true);
				break;
			}
			case 5 : {
				midlet.clearScreen(g);
				int dim_ps_rol = 15;
				for (int i = 0; i < dim_ps_rol; i++) {
					if (dim_splash + dim_ps_rol * i - scroll - 5 > 0
							&& dim_splash + dim_ps_rol * i
									- scroll < softKeyY) {
						TelsadexScreen.drawText(g,
							data[i],
							half_w,
							dim_splash
									+ dim_ps_rol * i
									- scroll,
							(byte) 17,
							false, false);
					}
				}
				// Each repaint moves the credits up two pixels, so the timer period sets the
				// scroll speed.
				scroll += 2;
				TelsadexScreen.drawText(g, r_icon, leftSoftX, softKeyY,
					(byte) 1, false, true);
				break;
			}
			case 6 : {
				midlet.clearScreen(g);
				byte[] label = midlet.textData.texts[10];
				TelsadexScreen.drawText(g, label, half_w,
					42, (byte) 17,
					false, false);
				TelsadexScreen.drawText(g, TelsadexScreen.toDigits(bonus, 1),
					44, half_w,
					(byte) 1, false, false);
				TelsadexScreen.drawText(g, midlet.textData.texts[48], half_w, half_w,
					(byte) 33, false, false);
				TelsadexScreen.drawText(g, r_icon, leftSoftX, softKeyY,
					(byte) 1, false, true);
				break;
			}
			case 11 : {
				midlet.clearScreen(g);
				TelsadexScreen.drawText(g, midlet.textData.texts[13], half_w, half_w,
					(byte) 17, false, false);
				TelsadexScreen.drawText(g, midlet.textData.texts[15], leftSoftX, softKeyY,
					(byte) 1, false, true);
				TelsadexScreen.drawText(g, midlet.textData.texts[14], rightSoftX,
					softKeyY, (byte) 33, false, true);
				break;
			}
			case 12 : {
				midlet.clearScreen(g);
				g.setColor(0x84C4DC);
				g.drawRoundRect(4, 4, 120, 26, 5, 5);
				g.drawRoundRect(2, 2, 124, 30, 5, 5);
				TelsadexScreen.drawText(g, midlet.textData.getText((short) 45),
					half_w, 16, (byte) 17, false, false);
				TelsadexScreen.drawText(g, MenuScreen.topGlyph,
					half_w, 55,
					(byte) 17, false, true);
				// Choice 1 or 2 selects text 52 or 53.
				TelsadexScreen.drawText(g, midlet.textData.getText((short) (51 + this.choice)),
					half_w, half_w, (byte) 17, false, true);
				TelsadexScreen.drawText(g, MenuScreen.bottomGlyph,
					half_w, 73,
					(byte) 17, false, true);
				TelsadexScreen.drawText(g, r_icon, leftSoftX, softKeyY, (byte) 1,
					false, false);
				TelsadexScreen.drawText(g, b_icon, rightSoftX, softKeyY,
					(byte) 33, false, false);
				break;
			}
			case 13 : {
				midlet.clearScreen(g);
				g.setColor(0x84C4DC);
				g.drawRoundRect(4, 4, 120, 26, 5, 5);
				g.drawRoundRect(2, 2, 124, 30, 5, 5);
				TelsadexScreen.drawText(g, midlet.textData.getText((short) 49),
					half_w, 16, (byte) 17,
					false, false);
				TelsadexScreen.drawText(g, MenuScreen.topGlyph,
					half_w, 54,
					(byte) 17, false, true);
				g.setColor(0xFFFFFF);
				// The preset level byte goes first, followed by the bytes of text 72.
				byte[] label = new byte[midlet.textData.texts[72].length + 1];
				label[0] = MenuScreen.presets[presetIndex];
				for (int i = 1; i < label.length; i++) {
					label[i] = midlet.textData.texts[72][i - 1];
				}
				TelsadexScreen.drawText(g, label, half_w, half_w,
					(byte) 17, false, true);
				TelsadexScreen.drawText(g, MenuScreen.bottomGlyph,
					half_w, 75, (byte) 17, false,
					true);
				TelsadexScreen.drawText(g, r_icon, leftSoftX, softKeyY,
					(byte) 1, false, false);
				TelsadexScreen.drawText(g, b_icon, rightSoftX, softKeyY,
					(byte) 33, false, false);
				break;
			}
			case 14 : {
				midlet.clearScreen(g);
				g.setColor(0x84C4DC);
				g.drawRoundRect(4, 4, 120, 26, 5, 5);
				g.drawRoundRect(2, 2, 124, 30, 5, 5);
				TelsadexScreen.drawText(g, midlet.textData.getText((short) 76),
					half_w, 16, (byte) 17,
					false, false);
				// Both summary lines index the game screen's image bank with the two page indexes
				// set during setup or read from the save.
				TelsadexScreen.drawText(g, midlet.gameScreen.imageBank.texts[GameScreen.pageIndexes[0]],
					half_w, 49, (byte) 17, false,
					true);
				g.setColor(0xFFFFFF);
				TelsadexScreen.drawText(g, midlet.textData.texts[71],
					half_w, 69,
					(byte) 17, false, false);
				TelsadexScreen.drawText(g, midlet.gameScreen.imageBank.texts[GameScreen.pageIndexes[1]],
					half_w, 89, (byte) 17, false,
					true);
				if (GameScreen.retryCount == 0) {
					TelsadexScreen.drawText(g, r_icon, leftSoftX, softKeyY,
						(byte) 1, false, false);
				}
				TelsadexScreen.drawText(g, b_icon, rightSoftX, softKeyY,
					(byte) 33, false, false);
				break;
			}
			case 16 : {
				midlet.clearScreen(g);
				TelsadexScreen.drawText(g, MenuScreen.topGlyph,
					half_w, 55,
					(byte) 17, false, true);
				// Toggle 0 or 1 selects text 79 or 80.
				TelsadexScreen.drawText(g, midlet.textData.getText((short) (79 + MenuScreen.toggle)),
					half_w, half_w, (byte) 17, false, true);
				TelsadexScreen.drawText(g, MenuScreen.bottomGlyph,
					half_w, 73,
					(byte) 17, false, true);
				TelsadexScreen.drawText(g, r_icon, leftSoftX, softKeyY, (byte) 1,
					false, false);
				TelsadexScreen.drawText(g, b_icon, rightSoftX, softKeyY,
					(byte) 33, false, false);
			}
		}
	}

	/** Splits text into lines of at most 20 characters, breaking at the 'd' separator. */
	public static final Vector wrapText(String text) {
		Vector allLines = new Vector();
		int maxWidth = 20;
		int i = 0;
		while (i < text.length()) {
			// A window that reaches past the end of the text is taken whole; otherwise the cut
			// moves back to the nearest 'd', which is dropped. With 30 characters and a 'd' at 15,
			// the first line is 0 to 14 and the rest, 16 to 29, is taken whole.
			int col = i + maxWidth;
			// The last stretch of up to 20 characters is taken whole, with no 'd' search.
			if (col < text.length()) {
				while (text.charAt(col) != 'd') {
					col--;
				}
				allLines.addElement(text.substring(i, col));
				i = col + 1;
			} else {
				allLines.addElement(
					text.substring(i, text.length()));
				i = text.length();
			}
		}
		return allLines;
	}
}
