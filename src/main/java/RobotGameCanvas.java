/*
 * Runs the game's screen and rules on a MIDP canvas: update() and render() are called each frame
 * and dispatch on gameState, whose values 0, 1, 2, 7, 8, 9 and 10 cover the splash, the first
 * load, the main menu, the level load, play, game over and the foreword. A state change is only
 * requested through setNextState and applied at the start of the next update(), which runs
 * exitState for the old value and then the init routine for the new one, while the loading flag
 * keeps render() from drawing. Player stats, bags, equipment, quick slots and sound live in static
 * fields shared by the menus, the World loop and the Popup screens, and recalcStats must run after
 * any change to level, base stats, equipment or buffs. Progress is kept in two record stores,
 * written by saveGame and saveOptions and read back field by field in the same order.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextBox;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

public final class RobotGameCanvas extends Input implements CommandListener, PlayerListener {
	/**
	 * Set once the key sequence is entered on the main menu; while it is true applyEnemyDamage
	 * returns before any damage is dealt, and starting a new game keeps the player name the cheat
	 * chose.
	 */
	public static boolean cheatActivated = false;
	/**
	 * Starts at -1 so that the first update() sees it differ from nextState 0 and runs the splash
	 * setup.
	 */
	public static byte gameState = -1;
	/**
	 * Requested state; update() compares it with gameState every frame and performs the switch
	 * when they differ.
	 */
	public static byte nextState = 0;
	/**
	 * Frames since the current state began; applyNextState zeroes it and update() adds one before
	 * the state's own update runs.
	 */
	public static int stateTimer = 0;
	/**
	 * True during a state switch and before the first one; render() draws nothing while it is set,
	 * so half-initialised states are never painted.
	 */
	public static boolean loading = true;
	/**
	 * Shared image slots by fixed index: 0 holds the splash, 11 the soft-key icons, 25 the cached
	 * speaker portrait, and the remaining slots hold the play sheets loaded in updateGameLoad.
	 */
	public static Image[] images = new Image[27];
	public static Image[] menuImages = new Image[6];
	public static Image gameOverImage = null;
	/**
	 * Frame counter reused by the splash, where it counts down, and by both loading screens, where
	 * it counts up to 50.
	 */
	public static int loadCounter = 0;
	public static RobotGameCanvas instance = null;
	/**
	 * Speaker whose portrait currently sits in images[25]; the initial -1 forces the first load.
	 */
	public static byte lastHeadIndex = -1;
	/**
	 * For handleStoryStep: false before a text step starts, true while its scroll is running.
	 */
	public static boolean storyShown = false;
	/**
	 * Pixels the in-game story text has scrolled upward.
	 */
	public static int storyScroll = 0;
	public static boolean storyActive = false;
	/**
	 * Splash phase: 0 shows the logo images, 1 shows the sound on or off prompt.
	 */
	public static byte loadStage = 0;
	/**
	 * Sub-page of the main menu; 0 is the item selector, the others are help, volume, about, name
	 * entry, message boxes and the intro scroll handled in updateMenu.
	 */
	public static int menuPage = 0;
	/**
	 * Highlighted main-menu item, kept in 0..5 by wrap-around.
	 */
	public static int menuSelection = 0;
	/**
	 * Scroll offset for the intro and foreword texts; on the name-entry page it instead marks 0
	 * for the message showing and 1 for waiting on the text box.
	 */
	public static int menuScroll = 0;
	/**
	 * True when Continue loaded a record, so updateGameLoad calls continueGame instead of
	 * resetGame.
	 */
	public static boolean hasSave = false;
	// key sequence that unlocks the cheat on the main menu
	public static final int[] cheatKeys = { 1, 2, 1, 2, 4, 4, 8, 8 };
	/**
	 * Index of the next expected entry in cheatKeys; any other key press sets it back to 0.
	 */
	public static int cheatProgress = 0;
	public static short playerLevel = 1;
	public static int expGained = 0;
	public static int expToNextLevel = 1;
	/**
	 * Current energy, spent by skills and dashing; regeneration, potions and level ups keep it at
	 * or below maxEnergy.
	 */
	public static short energy = 0;
	public static short maxEnergy = 1;
	public static int gold = 0;
	/**
	 * Unspent stat points; three are granted per level, and purchase id 5 in buyItem refunds
	 * (level - 1) * 3.
	 */
	public static short bonusPoints = 0;
	/**
	 * Base attack, defense and agility before equipment, skills and buffs; recalcStats derives the
	 * live values from these three.
	 */
	public static short baseAttack = 10;
	public static short baseDefense = 8;
	public static short baseAgility = 3;
	/**
	 * Added once to both critChance and critDamage in recalcStats.
	 */
	public static short bonusAttack = 0;
	public static short attack = 0;
	public static short defense = 0;
	public static short agility = 0;
	/**
	 * Percent chance to dodge an enemy hit, computed by calcDodgeRate from the current agility.
	 */
	public static short dodgeChance = 0;
	/**
	 * Critical chance in tenths of a percent: hitMonster compares a roll with critChance / 10, so
	 * the base 20 gives a threshold of 2.
	 */
	public static short critChance = 20;
	/**
	 * Extra damage percent on a critical hit; the base 100 doubles the hit.
	 */
	public static short critDamage = 100;
	public static short expBonus = 0;
	/**
	 * Each point lowers every reward threshold in killMonster by 10 out of 1000.
	 */
	public static short dropBonus = 0;
	/**
	 * Experience multiplier applied in killMonster; buyItem id 1 raises it to 3, then 6, then at
	 * most 9.
	 */
	public static short growth = 1;
	public static short skillPoints = 0;
	/**
	 * Stackable consumables in 30 slots, with per-item stack limits from Tables.maxStack.
	 */
	public static ItemBag inventory = new ItemBag(30, Tables.maxStack);
	/**
	 * Equipment bag: each row is {item, gem1, gem2, gem3}, where -1 means empty.
	 */
	public static int[][] bagSlots;
	/**
	 * Worn equipment, one row per slot kind 0..4 as returned by Screen.getEquipSlot, with the same
	 * row layout as bagSlots.
	 */
	public static int[][] equipSlots;
	/**
	 * Skill ids bound to the four skill keys, -1 when a slot is empty.
	 */
	public static int[] quickSlots;
	/**
	 * Per quick slot: -1 means ready, otherwise frames since use; drawQuickSlot advances it and
	 * returns it to -1 after skillFlags[skill * 4 + 1] * 10 frames.
	 */
	public static int[] quickCooldowns;
	/**
	 * Which of skills 18, 19 or 20 started animation state 51; read when spawning its effects and
	 * when scaling its damage.
	 */
	public static int pendingSkill;
	/**
	 * Two consumable shortcuts, each {item id, count of that item in the inventory}.
	 */
	public static int[][] skillBar;
	/**
	 * 0 while the world runs; any other value means a GameMenu screen owns input and drawing.
	 */
	public static byte subState;
	public static GameMenu ui;
	/**
	 * When set, drawGame paints one full white frame and clears the flag.
	 */
	public static boolean needRedraw;
	public static Image minimap;
	public byte lastDirection = -1;
	/**
	 * Target point used by skill state 48; a targetX of -1 makes that skill end early.
	 */
	public static int targetX;
	public static int targetY;
	/**
	 * When set, the next calcEnemyDamage uses an attack of 2000 and then clears the flag.
	 */
	public static boolean cheatAttack;
	/**
	 * Frames the HUD message has been shown; -1 hides it.
	 */
	public static int messageTimer;
	public static byte messageType;
	public static int messageParam;
	/**
	 * HUD slide state, drawn by drawHud; showHud and hideHud start the slides and updateHudAnim
	 * settles them.
	 */
	public static int hudState;
	/**
	 * Slide frame 0..7, or -1 when no slide is running.
	 */
	public static byte hudAnimFrame;
	/**
	 * Hits landed for the combo counter; drawHud clears it 11 frames after the last hit.
	 */
	public static byte hitCount;
	public static byte hitAnimFrame;
	/**
	 * Story progress stored in the options record; handleStoryStep and continueGame move it
	 * through the values 0 to 5.
	 */
	public static byte storyStage;
	public static String[] dialogLines;
	public static short dialogScroll;
	public static boolean canScrollDown;
	public static boolean canScrollUp;
	/**
	 * Whether the last playSound asked for a loop; playerUpdate restarts the track at end of media
	 * while it is set.
	 */
	public static boolean soundPlaying;
	public static VolumeControl volumeControl;
	/**
	 * Volume 0..100; 0 means sound off, and setVolume stops every player when it reaches 0.
	 */
	public static int volume;
	public static String[] soundFiles;
	public static int currentSound;
	/**
	 * Track to resume when the volume becomes non-zero again, -1 for none.
	 */
	public static int pausedSound;
	public static Player[] players;
	/**
	 * Text box result: null while waiting, an empty string on cancel or invalid input, otherwise
	 * the entered text.
	 */
	String inputText;
	TextBox inputBox;
	public static boolean autoAttackUnlocked;
	/**
	 * Which of five equipment rewards buyItem id 2 grants next, cycling 0..4.
	 */
	public static byte smsBuyIndex;
	/**
	 * Once set, checkHelpPrompt no longer opens popup 8 on map 24.
	 */
	public static boolean helpUnlocked;
	/**
	 * Makes drawStatBar snap the trailing HP bar to the current value on its next draw; mpBarReset
	 * does the same for energy.
	 */
	public static boolean hpBarReset;
	public static boolean mpBarReset;
	/**
	 * Width in pixels of the trailing HP bar that drains toward the real fill; mpBarShown is the
	 * energy counterpart.
	 */
	public static short hpBarShown;
	public static short mpBarShown;

	static {
		new ItemBag(8, 8);
		new ItemBag(6, 6);
		// Every bag and equipment row holds an item id and three gem ids; rows are filled with -1
		// by clearBagSlots and clearEquipSlots.
		bagSlots = new int[Tables.bagSize][4];
		equipSlots = new int[5][4];
		quickSlots = new int[4];
		quickCooldowns = new int[4];
		pendingSkill = -1;
		skillBar = new int[2][2];
		subState = 0;
		ui = null;
		needRedraw = false;
		minimap = null;
		targetX = -1;
		targetY = -1;
		cheatAttack = false;
		messageTimer = -1;
		messageType = 0;
		messageParam = 0;
		hudState = 1;
		hudAnimFrame = -1;
		hitCount = 0;
		hitAnimFrame = 0;
		storyStage = 0;
		dialogLines = null;
		dialogScroll = 0;
		canScrollDown = false;
		canScrollUp = false;
		soundPlaying = false;
		volumeControl = null;
		volume = 50;
		currentSound = -1;
		pausedSound = -1;
		autoAttackUnlocked = false;
		smsBuyIndex = 0;
		helpUnlocked = false;
		hpBarReset = false;
		mpBarReset = false;
		hpBarShown = 0;
		mpBarShown = 0;
	}

	/**
	 * Registers itself as the shared instance first, because loadSound later adds that instance as
	 * the player listener; then it switches to full screen, sets the screen constants, and exits
	 * right away when Random.checkExit reports so.
	 */
	public RobotGameCanvas(XMessage message) {
		super(message);
		instance = this;
		setFullScreenMode(true);
		initScreen();
		if (Random.checkExit()) {
			Input.exitApp();
		}
		ImageLoader.init();
	}

	/**
	 * Fixes the layout to a 240 by 320 full screen with the text and image settings that World and
	 * Screen read, hands World a script table, and sets Screen.hasDirectGraphics when the
	 * DirectGraphics extension class can be loaded; a missing class throws and leaves the flag
	 * unchanged.
	 */
	private void initScreen() {
		Screen.width = 240;
		Screen.height = 320;
		Screen.offsetX = -6;
		Screen.offsetY = -7;
		Input.softKeysSwapped = true;
		World.init(this);
		Screen.setTextSize(16);
		Screen.topMargin = 0;
		Screen.setViewport(Screen.width, Screen.height - Screen.topMargin);
		Screen.fullScreen = true;
		Input.setFontSize(12);
		Screen.imageExt = ".png";
		Screen.transparent = true;
		World.dirty = false;
		World.idle = true;
		Screen.useCache = false;
		World.setScript(new byte[] {
				-1, -1, 28, 0, 0, 0, 0, 0, -1, -1, 28, 1, 0, 0, 0, 0, -1, -1, 28, 2, 0, 0, 0, 0, -1, -1, 28,
				3, 0, 0, 0, 0, -1, -1, 28, 4, 0, 0, 0, 0, -1, -1, 28, 5, 0, 0, 0, 0, -1, -1, 28, 6, 0, 0, 0, 0, -1, -1,
				28, 7, 0, 0, 0, 0 });
		try {
			if (Class.forName("com.nokia.mid.ui.DirectGraphics") != null) {
				Screen.hasDirectGraphics = true;
			}
		} catch (Exception e) {
		}
	}

	/**
	 * When the canvas is hidden, all sound stops; during play with no menu open it opens UI screen
	 * 13, so updateGame stops stepping the world until that screen closes, unless a popup is
	 * already showing. The forced repaint draws that screen before the canvas goes away.
	 */
	public final void hideNotify() {
		super.hideNotify();
		pauseAllSounds();
		if (Popup.activeId != -1) {
			return;
		}
		if (gameState == 8 && subState == 0) {
			setSubState((byte) 1);
			ui.openScreen((byte) 13);
		}
		repaint();
		serviceRepaints();
	}

	/**
	 * Resumes track 0 only on the main menu and only if the last sound request was a loop.
	 */
	public final void showNotify() {
		super.showNotify();
		if (gameState == 2 && soundPlaying) {
			playSound(0, true);
		}
	}

	public final void onPause() {
		stopAllSounds();
	}

	/**
	 * A popup takes the whole frame. A pending state is applied before the state's own update
	 * runs, so the new state's update first runs in the same frame as its init, with stateTimer at
	 * 1.
	 */
	public final void update() {
		if (Input.exitRequested) {
			return;
		}
		if (Popup.activeId != -1) {
			Popup.update();
			return;
		}
		if (nextState != gameState) {
			// Order matters: the old state frees its images and sounds and the garbage collector
			// runs before the new state loads its own, and the input cache is cleared before the
			// new state reads keys.
			loading = true;
			exitState();
			System.gc();
			gameState = nextState;
			applyNextState();
			Input.clearCache();
			loading = false;
		}
		stateTimer++;
		switch (gameState) {
			case 0:
				updateLogo();
				break;
			case 1:
				updateLoading();
				break;
			case 2:
				updateMenu();
				break;
			case 7:
				updateGameLoad();
				break;
			case 8:
				updateGame();
				break;
			case 9:
				updateGameOver();
				break;
			case 10:
				updateForeword();
				break;
			default:
				break;
		}
	}

	/**
	 * Draws nothing while a state switch is running; an open popup replaces the whole scene.
	 */
	public final void render(Graphics g) {
		if (loading) {
			return;
		}
		if (Popup.activeId != -1) {
			Popup.paint(g);
			return;
		}
		switch (gameState) {
			case 0:
				drawLogo(g);
				break;
			case 1:
				drawLoadingBar(g);
				break;
			case 2:
				drawMenu(g);
				break;
			case 7:
				drawGameLoad(g);
				break;
			case 8:
				drawGame(g);
				break;
			case 9:
				drawGameOver(g);
				break;
			case 10:
				drawForeword(g);
				break;
			default:
				break;
		}
	}

	/**
	 * Clears the player's effectTimer and the HUD message, then hides the HUD, at once when hide
	 * is true and by sliding out otherwise.
	 */
	public final void resetMessage(boolean hide) {
		((Monster) World.subject).effectTimer = -1;
		messageTimer = -1;
		hideHud(hide);
	}

	/**
	 * Opens popup 8 each time it is called on map 24, until the help purchase sets helpUnlocked.
	 */
	public final void checkHelpPrompt() {
		if (World.mapId == 24 && !helpUnlocked) {
			Popup.open(8);
		}
	}

	/**
	 * After a map loads it rebuilds the minimap, stops the player in state 0, respawns the
	 * companion when its skill is learned, slides the HUD in and shows the area name as message 7.
	 */
	public final void onMapEntered() {
		refreshMinimap();
		World.subject.setSpeed(0);
		World.subject.setState(0, false);
		spawnSpecial();
		showHud();
		setMessage((byte) 7, 0);
	}

	/**
	 * Returns 0x00FF00 green for bar id 11 and -1 for every other id.
	 */
	public final int getBarColor(int which) {
		if (which == 11) {
			return 65280;
		}
		return -1;
	}

	public final void drawPanel(Graphics g, int x, int y, int w, int h) {
		drawTiledPanel(g, x, y, w, h);
	}

	/**
	 * Draws the text twice: a dark copy one pixel down and to the right, then the white text on
	 * top of it.
	 */
	public final void drawOutlinedText(Graphics g, String text, int x, int y, int anchor) {
		int shadowColor = 6449540;
		int fillColor = 16777215;
		g.setColor(shadowColor);
		Input.drawText(g, text, x + 1, y + 1, anchor, false);
		g.setColor(fillColor);
		Input.drawText(g, text, x, y, anchor, true);
	}

	/**
	 * Animated hint in the bottom-right corner: three 15 by 16 frames from images[10], advanced by
	 * frameCount.
	 */
	public final void drawPressHint(Graphics g) {
		drawImageClip(g, images[10], Screen.width - 15, Screen.height - 16, Input.frameCount % 3 * 15, 0, 15, 16);
	}

	/**
	 * Draws a speaker tag whose bottom edge is at anchorY, at the left edge when side is 0 and at
	 * the right edge when side is 1. When Tables.headIds has a portrait for the speaker, it is
	 * loaded only when the speaker changes and then kept in images[25]; the name box sits beside
	 * it and is 10 pixels wider than the name.
	 */
	public final void drawNameTag(Graphics g, byte side, int anchorY, byte speaker) {
		g.setClip(0, 0, Screen.width, Screen.height);
		int x = 0;
		if (side == 1) {
			x = Screen.width;
		}
		if (Tables.headIds[speaker] != -1) {
			if (speaker != lastHeadIndex) {
				images[25] = ImageLoader.loadImage("head_" + Tables.headIds[speaker] + ".png", false, 0, 0);
				lastHeadIndex = speaker;
			}
			if (images[25] != null) {
				if (side == 0) {
					g.drawImage(images[25], x, anchorY, Graphics.BOTTOM | Graphics.LEFT);
					g.setColor(0, 248, 248);
					g.drawRect(x, anchorY - images[25].getHeight(), images[25].getWidth() - 1, images[25].getHeight());
					x += images[25].getWidth();
				} else {
					x = Screen.width - images[25].getWidth();
					g.drawImage(images[25], x, anchorY, Graphics.BOTTOM | Graphics.LEFT);
					g.setColor(0, 248, 248);
					g.drawRect(x, anchorY - images[25].getHeight(), images[25].getWidth() - 1, images[25].getHeight());
				}
			}
		}
		String text = Tables.speakerNames[speaker];
		// Speaker 0 is the player, so the entered name replaces the table entry.
		if (speaker == 0) {
			text = Input.playerName;
		}
		int w = Random.font.stringWidth(text) + 10;
		if (side == 1) {
			x -= w;
		}
		int y = anchorY - 20;
		// The name box is 20 pixels high and tiled with 16-pixel frame tiles; one extra tile
		// covers the remainder and is cut off by the clip.
		int tiles = w / 16 + 1;
		g.setClip(x, y, w, 20);
		g.setColor(0, 32, 32);
		g.fillRect(x, y, w, 20);
		for (int i = 0; i < tiles; i++) {
			g.drawImage(images[24], x + i * 16, y, Graphics.TOP | Graphics.LEFT);
		}
		g.setColor(0, 248, 248);
		g.drawRect(x, y, w - 1, 20);
		x += 5;
		// The text is centred vertically inside the 20-pixel box.
		Random.drawStyledString(g, text, x, y + 1 + ((20 - Random.fontHeight) >> 1), Graphics.TOP | Graphics.LEFT,
				6449540, 16777215, 1);
	}

	/**
	 * Draws the loading text and two hint lines near the bottom only while Random is in stateOver.
	 */
	public final void drawLoadingText(Graphics g) {
		g.setClip(0, 0, Screen.width, Screen.height);
		g.setColor(16777215);
		if (Random.getState() == Random.stateOver) {
			g.drawString("Loading...", Screen.width >> 1, (Screen.height >> 1) - (Random.padding + Random.fontHeight),
					Graphics.HCENTER | Graphics.TOP);
			g.setColor(16776960);
			g.drawString("Mẹo: Phím enter", Screen.width >> 1, Screen.height - Random.fontHeight * 2 - 4,
					Graphics.HCENTER | Graphics.TOP);
			g.drawString("Nhập Vào Cheats game", Screen.width >> 1, Screen.height - Random.fontHeight - 2,
					Graphics.HCENTER | Graphics.TOP);
		}
	}

	/**
	 * Runs a story step id from the world script. Steps 0 and 1 advance storyStage, save both
	 * records and switch to the foreword state; steps 2, 3 and 5 start a scrolling text on the
	 * first call and return false, keep returning false while it scrolls, and return true on the
	 * call after it ends; step 4 opens UI screen 16 and returns true at once.
	 */
	public final boolean handleStoryStep(byte step) {
		switch (step) {
			case 0:
				storyStage = 5;
				saveGame();
				saveOptions();
				setNextState((byte) 10);
				break;
			case 1:
				// Stage 2 becomes 5 and any other stage becomes 3; continueGame turns stage 3 into
				// a move to map 16, and initForeword uses it to pick foreword text 1.
				storyStage = storyStage == 2 ? (byte) 5 : (byte) 3;
				saveGame();
				saveOptions();
				setNextState((byte) 10);
				break;
			case 2:
				if (!storyShown) {
					showStoryText("Mars cơ sở trong mùa thu, nhân vật chính cần phải vội vàng vào khu Mars Một nơi thu hồi từ Trái Đất");
					storyShown = true;
					break;
				}
				// storyShown follows storyActive, so it is false again once the scroll ends and
				// the next text step starts fresh.
				storyShown = checkStoryAdvance();
				if (!storyShown) {
					return true;
				}
				return false;
			case 3:
				if (!storyShown) {
					showStoryText("Nhân vật lây truyền qua đường trở lại trái đất của không gian ở Hồng Kông sau khi……");
					storyShown = true;
					break;
				}
				storyShown = checkStoryAdvance();
				if (!storyShown) {
					return true;
				}
				return false;
			case 4:
				setSubState((byte) 1);
				ui.openScreen((byte) 16);
				return true;
			case 5:
				if (!storyShown) {
					showStoryText("Retracement của các lực lượng cứu hộ trong Mercury, trong khi nhân vật chính được lập biểu để sao Hỏa");
					storyShown = true;
					break;
				}
				storyShown = checkStoryAdvance();
				if (!storyShown) {
					return true;
				}
				return false;
			default:
				System.out.println("call my script does not define");
				break;
		}
		return false;
	}

	/**
	 * Marks the story text active, resets its scroll and wraps the text to the screen width minus
	 * 10 for drawStory.
	 */
	private static void showStoryText(String text) {
		storyActive = true;
		storyScroll = 0;
		Random.wrapText(text, null, Screen.width - 10);
	}

	/**
	 * Scrolls one pixel per call, or five while the action key, key 1, key 2 or the soft key for
	 * the current swap setting is held, and returns whether the text is still showing; drawStory
	 * clears storyActive once the last line has gone.
	 */
	private static boolean checkStoryAdvance() {
		storyScroll++;
		if (Input.isHeld(1048576) || Input.isHeld(2) || Input.isHeld(1)
				|| Input.softKeysSwapped && Input.isHeld(65536)
				|| !Input.softKeysSwapped && Input.isHeld(131072)) {
			storyScroll += 4;
		}
		return storyActive;
	}

	/**
	 * Black full screen with lines scrolling upward; each line's color is blended by
	 * Random.blendColor from how far it has moved into or out of a one-line band at either end.
	 */
	private static void drawStory(Graphics g) {
		if (!storyActive) {
			return;
		}
		g.setColor(0);
		g.fillRect(0, 0, Screen.width, Screen.height);
		int half = Screen.height / 2;
		// With a 320-pixel screen and a 16-pixel font, half is 160, so text rises from y 224 and
		// leaves at y 90.
		int top = 10 + ((Screen.height - half) >> 1);
		int lineHeight = Random.fontHeight + Random.padding;
		g.setClip(0, top, Screen.width, Screen.height - top);
		int bottom = Screen.height - Random.fontHeight - ((Screen.height - half) >> 1);
		int offset = storyScroll;
		for (int i = 0; i < Random.lines.length; i++) {
			int from, to, weight;
			// A line within one line height of the top takes its weight from how far it has passed
			// that band; lower lines use the raw offset. The two branches swap the blend ends
			// between black and white.
			if (bottom - offset < top + lineHeight) {
				from = 0;
				to = 16777215;
				weight = offset - (bottom - (top + lineHeight));
			} else {
				from = 16777215;
				to = 0;
				weight = offset;
			}
			g.setColor(Random.blendColor(from, to, weight, lineHeight));
			g.drawString(Random.lines[i], Screen.width >> 1, bottom - offset, Graphics.HCENTER | Graphics.TOP);
			offset -= lineHeight;
		}
		// Ends once the scroll exceeds the total text height plus the visible band minus one line,
		// which is when the last line has passed the top.
		if (storyScroll > Random.lines.length * lineHeight + (bottom - top) - lineHeight) {
			storyActive = false;
		}
		drawSoftKeys(g, 0, -1, Tables.softKeyText);
	}

	/**
	 * Draws the w by h region at (sx, sy) of a sheet at (x, y) by clipping to the target box and
	 * offsetting the whole image; the clip is left set afterwards.
	 */
	public static void drawImageClip(Graphics g, Image img, int x, int y, int sx, int sy, int w, int h) {
		g.setClip(x, y, w, h);
		g.drawImage(img, x - sx, y - sy, Graphics.TOP | Graphics.LEFT);
	}

	/**
	 * With text false it draws icons from images[11]: left 2 is a corner icon, right 3 stops after
	 * that, and otherwise left 0 and right 1 go to the sides chosen by softKeysSwapped. With text
	 * true it writes Tables.softKeyLabels entries, -1 meaning no label, the left one at the left
	 * edge when swapped and at the right edge when not.
	 */
	public static void drawSoftKeys(Graphics g, int left, int right, boolean text) {
		if (!text) {
			if (left == 2) {
				drawImageClip(g, images[11], 0, Screen.height - 11, 0, 17, 10, 11);
			}
			if (right == 3) {
				return;
			}
			if (Input.softKeysSwapped) {
				if (left == 0) {
					drawImageClip(g, images[11], 0, Screen.height - 10, 0, 0, 10, 8);
				}
				if (right == 1) {
					drawImageClip(g, images[11], Screen.width - 9, Screen.height - 10, 0, 8, 9, 9);
				}
			} else {
				if (left == 0) {
					drawImageClip(g, images[11], Screen.width - 10, Screen.height - 10, 0, 0, 10, 8);
				}
				if (right == 1) {
					drawImageClip(g, images[11], 0, Screen.height - 10, 0, 8, 9, 9);
				}
			}
			return;
		}
		g.setColor(16777215);
		if (Input.softKeysSwapped) {
			if (left != -1) {
				g.drawString(Tables.softKeyLabels[left], 2, Screen.height - Random.fontHeight - 2,
						Graphics.TOP | Graphics.LEFT);
			}
			if (right == -1) {
				return;
			}
			g.drawString(Tables.softKeyLabels[right],
					Screen.width - g.getFont().stringWidth(Tables.softKeyLabels[right]) - 2,
					Screen.height - Random.fontHeight - 2, Graphics.TOP | Graphics.LEFT);
		} else {
			if (right != -1) {
				g.drawString(Tables.softKeyLabels[right], 2, Screen.height - Random.fontHeight - 2,
						Graphics.TOP | Graphics.LEFT);
			}
			if (left == -1) {
				return;
			}
			g.drawString(Tables.softKeyLabels[left],
					Screen.width - g.getFont().stringWidth(Tables.softKeyLabels[left]) - 2,
					Screen.height - Random.fontHeight - 2, Graphics.TOP | Graphics.LEFT);
		}
	}

	/**
	 * Only records the request; the switch happens at the start of the next update().
	 */
	public static final void setNextState(byte state) {
		nextState = state;
	}

	/**
	 * Runs the init routine of the state just entered; states without one only get stateTimer
	 * reset.
	 */
	private void applyNextState() {
		stateTimer = 0;
		switch (gameState) {
			case 0:
				initLogo();
				break;
			case 1:
				initLoading();
				break;
			case 2:
				initMenu();
				break;
			case 7:
				initGameLoad();
				break;
			case 8:
				initGame();
				break;
			case 9:
				initGameOver();
				break;
			case 10:
				initForeword();
				break;
			default:
				break;
		}
	}

	/**
	 * Frees what the state being left had loaded; states 1 and 7 have nothing to free here.
	 */
	private void exitState() {
		switch (gameState) {
			case 0:
				unloadLogo();
				break;
			case 1:
				break;
			case 2:
				unloadMenu();
				break;
			case 7:
				break;
			case 8:
				unloadGame();
				break;
			case 9:
				unloadGameOver();
				break;
			case 10:
				unloadForeword();
				break;
			default:
				break;
		}
	}

	/**
	 * Sets the default name and skill table, then tries three splash images in turn; the first one
	 * found fixes how long the splash lasts (5, 3 or 1 seconds of frames), and none found goes
	 * straight to the sound prompt. Saved options are read last, so a stored volume is in place
	 * before the prompt.
	 */
	private static void initLogo() {
		loadStage = 0;
		Input.playerName = "HERO";
		initSkillTable();
		loadCounter = Input.framesPerSecond * 2;
		boolean found = true;
		try {
			images[0] = Image.createImage("/cmcc.png");
			loadCounter = Input.framesPerSecond * 5;
		} catch (Exception e) {
			found = false;
		}
		if (!found) {
			try {
				images[0] = Image.createImage("/sp.png");
				loadCounter = Input.framesPerSecond * 3;
			} catch (Exception e1) {
				try {
					images[0] = Image.createImage("/cp.png");
					loadCounter = Input.framesPerSecond * 1;
				} catch (Exception e2) {
					loadStage = 1;
				}
			}
		}
		loadOptions();
	}

	private static void unloadLogo() {
		images[0] = null;
	}

	/**
	 * Counts the splash down and swaps in the next splash image when 3 and then 1 seconds remain;
	 * at 20 frames per second a counter starting at 100 shows the first image for 40 frames, the
	 * second for 40 and the third for 20. A missing third image jumps to the prompt.
	 */
	private static void updateLogo() {
		if (loadStage == 0) {
			if (loadCounter <= 0) {
				loadStage = 1;
				return;
			}
			loadCounter--;
			if (loadCounter == Input.framesPerSecond * 3) {
				try {
					images[0] = null;
					images[0] = Image.createImage("/sp.png");
				} catch (Exception e) {
				}
			} else if (loadCounter == Input.framesPerSecond * 1) {
				try {
					images[0] = null;
					images[0] = Image.createImage("/cp.png");
				} catch (Exception e) {
					loadStage = 1;
				}
			}
		} else if (loadStage == 1) {
			if (Input.isSelect()) {
				if (volume == 0) {
					volume = 50;
				}
				setNextState((byte) 1);
			} else if (Input.isCancel()) {
				volume = 0;
				setNextState((byte) 1);
			}
		}
	}

	private static void drawLogo(Graphics g) {
		g.setClip(0, 0, Screen.width, Screen.height);
		if (loadStage == 0) {
			g.setColor(16777215);
			g.fillRect(0, 0, Screen.width, Screen.height);
			if (images[0] != null) {
				g.drawImage(images[0], (Screen.width - images[0].getWidth()) >> 1,
						(Screen.height - images[0].getHeight()) >> 1, Graphics.TOP | Graphics.LEFT);
			}
		} else if (loadStage == 1) {
			g.setColor(0);
			g.fillRect(0, 0, Screen.width, Screen.height);
			g.setColor(16777215);
			g.drawString(Tables.prompts[0], Screen.width >> 1, (Screen.height - Random.fontHeight) >> 1,
					Graphics.HCENTER | Graphics.TOP);
			int left, right;
			if (Input.softKeysSwapped) {
				left = 4;
				right = 5;
			} else {
				left = 5;
				right = 4;
			}
			g.drawString(Tables.softKeyLabels[left], 2, Screen.height - Random.fontHeight - 2,
					Graphics.TOP | Graphics.LEFT);
			g.drawString(Tables.softKeyLabels[right], Screen.width - Random.margin - 2,
					Screen.height - Random.fontHeight - 2, Graphics.TOP | Graphics.LEFT);
			drawSoftKeys(g, 4, 5, true);
		}
	}

	/**
	 * Starts the counter at 8 so that one idle frame passes before the first stage at 10.
	 */
	private static void initLoading() {
		loadCounter = 8;
		for (int i = 0; i < menuImages.length; i++) {
			menuImages[i] = null;
		}
	}

	/**
	 * One stage per frame at 10, 20, 30, 40 and 50: each stage adds 9, so the next frame's
	 * increment lands on the next multiple of ten. Stage 10 creates the menu UI and loads a
	 * script, 20 builds the units and places the player with cleared slots, 40 loads sounds, and
	 * 50 moves to the menu.
	 */
	private void updateLoading() {
		loadCounter++;
		switch (loadCounter) {
			case 10:
				if (ui == null) {
					ui = new GameMenu(this);
				}
				Screen.loadScript("l9.pro");
				loadCounter += 9;
				break;
			case 20: {
				// One Monster is created per unit; World.spawnObjects fills them from
				// Tables.objectData.
				Monster[] monsters = new Monster[World.unitCount];
				for (int i = 0; i < World.unitCount; i++) {
					monsters[i] = new Monster();
				}
				World.spawnObjects(Tables.objectData, monsters);
				initPlayer();
				resetQuickSlots();
				resetSkillBar();
				World.setCameraTarget(World.subject, -1, -1, true);
				loadCounter += 9;
				break;
			}
			case 30:
				loadCounter += 9;
				break;
			case 40:
				loadSounds(Tables.soundFiles);
				loadCounter += 9;
				break;
			case 50:
				setNextState((byte) 2);
				break;
			default:
				break;
		}
	}

	/**
	 * The bar is 50 steps of (width - 20) / 50 pixels, filled by loadCounter steps, so a counter
	 * of 50 fills it; on a 240-pixel screen each step is 4 pixels, the bar is 200 wide and starts
	 * at x 20 after centring the 20 leftover pixels.
	 */
	private static void drawLoadingBar(Graphics g) {
		g.setColor(0);
		g.fillRect(0, 0, Screen.width, Screen.height);
		g.setColor(16777215);
		g.drawString("Loading...", Screen.width >> 1, (Screen.height >> 1) - (Random.padding + Random.fontHeight),
				Graphics.HCENTER | Graphics.TOP);
		int barWidth = Screen.width - 20;
		int step = barWidth / 50;
		int filled = loadCounter * step;
		int x = ((Screen.width - barWidth) >> 1) + ((barWidth % 50) >> 1);
		Random.fillBar(g, x, Screen.height >> 1, step * 50, 10, 8421504);
		Random.fillBar(g, x, Screen.height >> 1, filled, 10, 128);
		drawSoftKeys(g, -1, -1, Tables.softKeyText);
	}

	/**
	 * Resets menu navigation, loads the menu images, whose slots drawMenu checks for null, and
	 * starts track 0 looping.
	 */
	private static void initMenu() {
		menuPage = 0;
		menuSelection = 0;
		menuScroll = 0;
		hasSave = false;
		try {
			images[11] = ImageLoader.loadImage("softkey" + Screen.imageExt, Screen.transparent, 0, 0);
			menuImages[0] = ImageLoader.loadImage("menu_bg" + Screen.imageExt, Screen.transparent, 0, 0);
			menuImages[4] = ImageLoader.loadImage("foreword" + Screen.imageExt, Screen.transparent, 0, 0);
			menuImages[5] = ImageLoader.loadImage("menu_string" + Screen.imageExt, Screen.transparent, 0, 0);
			menuImages[1] = ImageLoader.loadImage("copyright" + Screen.imageExt, Screen.transparent, 0, 0);
			menuImages[2] = ImageLoader.loadImage("title_1" + Screen.imageExt, Screen.transparent, 0, 0);
			menuImages[3] = ImageLoader.loadImage("title_2" + Screen.imageExt, Screen.transparent, 0, 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
		playSound(0, true);
	}

	private static void unloadMenu() {
		closeSound(0);
		for (int i = 0; i < menuImages.length; i++) {
			menuImages[i] = null;
		}
		System.gc();
	}

	/**
	 * Main page: keys 4 and 8 move the selection with wrap-around, select acts on it, and every
	 * frame also checks the cheat sequence. Other pages run their own input and return to page 0
	 * on cancel or when their message closes, through the shared assignment at the end.
	 */
	private void updateMenu() {
		if (menuPage == 0) {
			if (Input.isPressed(4)) {
				menuSelection--;
				if (menuSelection < 0) {
					menuSelection = 5;
				}
			} else if (Input.isPressed(8)) {
				menuSelection++;
				if (menuSelection > 5) {
					menuSelection = 0;
				}
			}
			if (Input.isSelect()) {
				// New game: the name goes back to the default unless the cheat changed it, then
				// page 4 asks to confirm or edit it.
				if (menuSelection == 0) {
					Input.playerName = cheatActivated ? Input.playerName : "HERO";
					ui.showMessage(Input.playerName, Tables.prompts[2]);
					menuPage = 4;
				} else if (menuSelection == 1) {
					// Continue: a readable save goes to the level load with hasSave set; otherwise
					// page 5 shows the no-save message.
					if (loadGame()) {
						hasSave = true;
						setNextState((byte) 7);
					} else {
						ui.showText(Tables.prompts[1]);
						menuPage = 5;
					}
				} else if (menuSelection == 2) {
					menuPage = 2;
				} else if (menuSelection == 3) {
					showDialog(
							"Hướng dẫn game :|Dùng Phím 5 để tấn công thường|Dùng Phím 1, 2, 3, 4 để duy chuyển nha|Các Phím 1, 3, 7, 9 được dùng là các phím tắt để sử dụng Skill khi bạn đả gán cho nó|Phím * và phím # dùng để bơm máu và mana khi bạn gán chức năng cho chúng||Các Cheats trong game đã được vô hiệu hóa tin nhắn, vì thế các bạn cứ mua thoải má |Diễn đàn Example là diễn đàn luôn thực hiện chức năng tìm kiếm, việt hóa game, phần mềm,|học hỏi kinh nghiệm và hướng dẫn các bạn||Thông Tin :|Việt Hóa : Translator|Nguồn game :games.example|Trang chủ :|http://forum.example",
							Screen.width - 8);
					menuPage = 1;
				} else if (menuSelection == 4) {
					showDialog("Việt Hóa: Translator|Trang chủ：forum.example|Thể Loại RPG China", Screen.width - 8);
					menuPage = 3;
				} else if (menuSelection == 5) {
					Input.exitApp();
				} else if (menuSelection == 6) {
					try {
						Input.exitApp();
						Input.midlet.platformRequest("http://portal.example/game/idx.do?");
					} catch (Exception e) {
					}
				}
			}
			// A press that matches the next cheatKeys entry advances the progress and any other
			// press restarts it; completing all eight entries sets the flag and the name and
			// starts over.
			if (Input.isPressed(cheatKeys[cheatProgress])) {
				cheatProgress++;
				if (cheatProgress != cheatKeys.length) {
					return;
				}
				System.out.println("cheat");
				cheatActivated = true;
				if (cheatActivated) {
					Input.playerName = "Rửa sạch gạo";
				}
				cheatProgress = 0;
			} else if (Input.anyKeyPressed()) {
				cheatProgress = 0;
			}
			return;
		}
		if (menuPage == 1) {
			updateDialogScroll();
			if (!Input.isCancel()) {
				return;
			}
		} else if (menuPage == 2) {
			updateVolumeMenu();
			if (!Input.isCancel()) {
				return;
			}
		} else if (menuPage == 3) {
			updateDialogScroll();
			if (!Input.isCancel()) {
				return;
			}
		} else if (menuPage == 4) {
			// Name page step 0: the message box advances; when it closes, choice 0 wraps the intro
			// text and moves to the scroll page, choice 1 opens the name text box, and anything
			// else returns to the main page.
			if (menuScroll == 0) {
				ui.advanceMessage();
				if (GameMenu.getPhase() == 0) {
					int choice = GameMenu.getChoice();
					if (choice == 0) {
						hasSave = false;
						Random.wrapText("http://forum.example|1 góc Online của Người Việt|http://forum.example|1 góc Online của Người Việt|http://forum.example|1 góc Online của Người Việt|http://forum.example|1 góc Online của Người Việt|http://forum.example|1 góc Online của Người Việt|http://forum.example|1 góc Online của Người Việt|http://forum.example|1 góc Online của Người Việt|http://forum.example|1 góc Online của Người Việt|",
								null, Screen.width - 10);
						menuPage = 6;
						return;
					}
					if (choice == 1) {
						showTextBox(Tables.prompts[3], Input.playerName, 8, 0);
						menuScroll = 1;
						return;
					}
					menuPage = 0;
				}
				return;
			}
			// Step 1 waits for commandAction to fill inputText; a blank entry keeps the old name,
			// then the confirmation message is shown again.
			if (menuScroll == 1 && inputText != null) {
				if (inputText.trim().length() > 0) {
					Input.playerName = inputText;
				}
				ui.showMessage(Input.playerName, Tables.prompts[2]);
				menuScroll = 0;
			}
			return;
		} else if (menuPage == 6) {
			menuScroll++;
			if (Input.isHeld(1048576) || Input.isHeld(2) || Input.isHeld(1)
					|| Input.softKeysSwapped && Input.isHeld(65536)
					|| !Input.softKeysSwapped && Input.isHeld(131072)) {
				menuScroll += 4;
			} else if (Input.isCancel()) {
				setNextState((byte) 7);
			}
			return;
		} else if (menuPage == 5) {
			ui.advanceMessage();
			if (GameMenu.getPhase() != 0) {
				return;
			}
		} else if (menuPage == 7) {
			ui.advanceMessage();
			if (GameMenu.getPhase() != 0) {
				return;
			}
		} else if (menuPage == 10) {
			updateDialogScroll();
			if (!Input.isCancel()) {
				return;
			}
		} else {
			return;
		}
		menuPage = 0;
	}

	/**
	 * Pages other than 0 and 5 draw their own full-screen page and soft keys and return; page 0
	 * and the message page 5 draw the animated title screen, with page 5's message on top.
	 */
	private static void drawMenu(Graphics g) {
		if (menuPage != 0 && menuPage != 5) {
			int left, right;
			boolean text;
			if (menuPage == 1) {
				g.setColor(168, 136, 64);
				g.fillRect(0, 0, Screen.width, Screen.height);
				int w = Screen.width - 8;
				int h = Screen.height - 8;
				Random.drawPanel(g, 4, 4, w, h);
				drawCenteredText(g, Tables.menuItems[3], Screen.width >> 1, 4 + Random.padding,
						Graphics.HCENTER | Graphics.TOP, false);
				drawDialog(g, 4, 4 + (Random.fontHeight + (Random.padding << 1)), w,
						h - (Random.fontHeight + (Random.padding << 1)));
				left = -1;
				right = 1;
				text = Tables.softKeyText;
			} else if (menuPage == 2) {
				g.setColor(168, 136, 64);
				g.fillRect(0, 0, Screen.width, Screen.height);
				Random.drawPanel(g, 4, 4, Screen.width - 8, Screen.height - 8);
				drawCenteredText(g, Tables.menuItems[2], Screen.width >> 1, 4 + Random.padding,
						Graphics.HCENTER | Graphics.TOP, false);
				drawVolumeBar(g, Screen.width >> 1, Screen.height >> 1);
				left = -1;
				right = 1;
				text = Tables.softKeyText;
			} else if (menuPage == 3) {
				g.setColor(168, 136, 64);
				g.fillRect(0, 0, Screen.width, Screen.height);
				int w = Screen.width - 8;
				int h = Screen.height - 8;
				Random.drawPanel(g, 4, 4, w, h);
				drawCenteredText(g, Tables.menuItems[4], Screen.width >> 1, 4 + Random.padding,
						Graphics.HCENTER | Graphics.TOP, false);
				drawDialog(g, 4, 4 + (Random.fontHeight + (Random.padding << 1)), w,
						h - (Random.fontHeight + (Random.padding << 1)));
				left = -1;
				right = 1;
				text = Tables.softKeyText;
			} else if (menuPage == 4) {
				g.setColor(0);
				g.fillRect(0, 0, Screen.width, Screen.height);
				ui.paintMessage(g);
				left = 0;
				right = 1;
				text = Tables.softKeyText;
			} else if (menuPage == 6) {
				g.setColor(0);
				g.fillRect(0, 0, Screen.width, Screen.height);
				int top = 10;
				int lineHeight = Random.fontHeight + Random.padding;
				if (menuImages[4] != null) {
					g.drawImage(menuImages[4], Screen.width >> 1, 10, Graphics.HCENTER | Graphics.TOP);
					top = 10 + (menuImages[4].getHeight() + 2);
				}
				g.setClip(0, top, Screen.width, Screen.height - top);
				int bottom = Screen.height - Random.fontHeight;
				int offset = menuScroll;
				for (int i = 0; i < Random.lines.length; i++) {
					int from, to, weight;
					if (bottom - offset < top + lineHeight) {
						from = 0;
						to = 16777215;
						weight = offset - (bottom - (top + lineHeight));
					} else {
						from = 16777215;
						to = 0;
						weight = offset;
					}
					g.setColor(Random.blendColor(from, to, weight, lineHeight));
					g.drawString(Random.lines[i], Screen.width >> 1, bottom - offset, Graphics.HCENTER | Graphics.TOP);
					offset -= lineHeight;
				}
				if (menuScroll > Random.lines.length * lineHeight + (bottom - top) - lineHeight) {
					setNextState((byte) 7);
				}
				left = 0;
				right = 1;
				text = Tables.softKeyText;
			} else if (menuPage == 7) {
				g.setColor(0);
				g.fillRect(0, 0, Screen.width, Screen.height);
				g.setColor(16777215);
				g.drawString("Miễn phí bỏ phiếu", Screen.width >> 1, 5, Graphics.HCENTER | Graphics.TOP);
				ui.paintMessage(g);
				left = 0;
				right = 1;
				text = Tables.softKeyText;
			} else if (menuPage == 8) {
				g.setColor(0);
				g.fillRect(0, 0, Screen.width, Screen.height);
				ui.paintMessage(g);
				left = 0;
				right = 1;
				text = Tables.softKeyText;
			} else {
				if (menuPage != 10) {
					return;
				}
				g.setColor(168, 136, 64);
				g.fillRect(0, 0, Screen.width, Screen.height);
				int w = Screen.width - 8;
				int h = Screen.height - 8;
				Random.drawPanel(g, 4, 4, w, h);
				g.setColor(16777215);
				drawDialog(g, 4, 4 + (Random.fontHeight + (Random.padding << 1)), w,
						h - (Random.fontHeight + (Random.padding << 1)));
				left = -1;
				right = 1;
				text = false;
			}
			drawSoftKeys(g, left, right, text);
			return;
		}
		g.setColor(0);
		g.fillRect(0, 0, Screen.width, Screen.height);
		if (menuImages[0] != null) {
			g.drawImage(menuImages[0], (Screen.width - menuImages[0].getWidth()) >> 1,
					(Screen.height - menuImages[0].getHeight()) >> 1, Graphics.TOP | Graphics.LEFT);
		}
		if (menuImages[3] != null) {
			// The 36-pixel strip is drawn one tile past each edge; shift cycles 0..36 with
			// frameCount, so the bottom row slides right three pixels per frame and a copy at the
			// top, drawn with transform 1, slides left.
			int count = (Screen.width + 36) / 36 + 1;
			int shift = Input.frameCount * 3 % 37;
			for (int i = 0; i < count; i++) {
				g.drawImage(menuImages[3], -36 + i * 36 + shift, Screen.height - 44, Graphics.TOP | Graphics.LEFT);
			}
			for (int i = 0; i < count; i++) {
				Input.drawImageRegion(g, menuImages[3], 0, 0, 36, 44, 1, i * 36 - shift, 0,
						Graphics.TOP | Graphics.LEFT);
			}
		}
		if (menuImages[1] != null) {
			g.setClip(0, 0, Screen.width, Screen.height);
			g.drawImage(menuImages[1], (Screen.width - menuImages[1].getWidth()) >> 1,
					Screen.height - menuImages[1].getHeight() - 2, Graphics.TOP | Graphics.LEFT);
		}
		// twinkling stars
		g.setColor(16777215);
		g.fillArc(Random.nextInt(4, 234), Random.nextInt(102, 202), 1, 1, 0, 360);
		g.fillArc(Random.nextInt(4, 234), Random.nextInt(102, 202), 2, 2, 0, 360);
		g.fillArc(Random.nextInt(4, 234), Random.nextInt(102, 202), 1, 1, 0, 360);
		g.fillArc(Random.nextInt(4, 234), Random.nextInt(102, 202), 2, 2, 0, 360);
		g.fillArc(Random.nextInt(4, 234), Random.nextInt(102, 202), 2, 2, 0, 360);
		g.setClip(0, 0, Screen.width, Screen.height);
		g.setColor(16777215);
		int x = Screen.width >> 1;
		int y = Screen.height - 28;
		if (menuImages[5] != null) {
			// Menu label: 16-pixel rows of the menu_string sheet indexed by the selection, or the
			// text from Tables.menuItems when the sheet is missing.
			drawImageClip(g, menuImages[5], x - 30, y, 0, 0 + menuSelection * 16, 64, 16);
		} else {
			Random.drawStyledString(g, Tables.menuItems[menuSelection], x, y, Graphics.HCENTER | Graphics.TOP, 0,
					16777215, 1);
		}
		// The arrows on either side bob outward by frameCount & 3 pixels.
		drawTriangle(g, x - 58 - (Input.frameCount & 3), y + (Random.fontHeight >> 1) - 1, 6, 3523571, 3552822);
		drawTriangle(g, x + 58 + (Input.frameCount & 3), y + (Random.fontHeight >> 1) - 1, 2, 3523571, 3552822);
		drawSoftKeys(g, 0, -1, Tables.softKeyText);
		if (menuPage == 5) {
			ui.paintMessage(g);
		}
	}

	private static void initGameLoad() {
		loadCounter = 8;
	}

	/**
	 * Same staged counter as updateLoading: 10 loads the play images, 20 loads each unit's data,
	 * 30 continues the saved game or starts a new one, and 50 enters play.
	 */
	private void updateGameLoad() {
		loadCounter++;
		switch (loadCounter) {
			case 10:
				try {
					images[1] = ImageLoader.loadImage("num" + Screen.imageExt, Screen.transparent, 0, 0);
					images[2] = ImageLoader.loadImage("english" + Screen.imageExt, Screen.transparent, 0, 0);
					images[3] = ImageLoader.loadImage("item_0" + Screen.imageExt, Screen.transparent, 0, 0);
					images[4] = ImageLoader.loadImage("item_1" + Screen.imageExt, Screen.transparent, 0, 0);
					images[26] = ImageLoader.loadImage("item_2" + Screen.imageExt, Screen.transparent, 0, 0);
					images[6] = ImageLoader.loadImage("item_num" + Screen.imageExt, Screen.transparent, 0, 0);
					images[7] = ImageLoader.loadImage("shadow_0" + Screen.imageExt, Screen.transparent, 0, 0);
					images[8] = ImageLoader.loadImage("statusbar" + Screen.imageExt, Screen.transparent, 0, 0);
					images[9] = ImageLoader.loadImage("status_num" + Screen.imageExt, Screen.transparent, 0, 0);
					images[21] = ImageLoader.loadImage("pointtip" + Screen.imageExt, Screen.transparent, 0, 0);
					images[10] = ImageLoader.loadImage("press" + Screen.imageExt, Screen.transparent, 0, 0);
					images[17] = ImageLoader.loadImage("hitnum" + Screen.imageExt, Screen.transparent, 0, 0);
					images[19] = ImageLoader.loadImage("hitnum_1" + Screen.imageExt, Screen.transparent, 0, 0);
					images[18] = ImageLoader.loadImage("hitnumeffect" + Screen.imageExt, Screen.transparent, 0, 0);
					images[20] = ImageLoader.loadImage("critical" + Screen.imageExt, Screen.transparent, 0, 0);
					images[5] = ImageLoader.loadImage("skills" + Screen.imageExt, Screen.transparent, 0, 0);
					images[12] = ImageLoader.loadImage("equip_0" + Screen.imageExt, Screen.transparent, 0, 0);
					images[13] = ImageLoader.loadImage("equip_1" + Screen.imageExt, Screen.transparent, 0, 0);
					images[14] = ImageLoader.loadImage("equip_2" + Screen.imageExt, Screen.transparent, 0, 0);
					images[15] = ImageLoader.loadImage("equip_3" + Screen.imageExt, Screen.transparent, 0, 0);
					images[16] = ImageLoader.loadImage("equip_4" + Screen.imageExt, Screen.transparent, 0, 0);
					images[22] = ImageLoader.loadImage("status_hit" + Screen.imageExt, Screen.transparent, 0, 0);
					images[23] = ImageLoader.loadImage("status_hitnum" + Screen.imageExt, Screen.transparent, 0, 0);
					images[24] = ImageLoader.loadImage("topic_frame" + Screen.imageExt, Screen.transparent, 0, 0);
				} catch (Exception e) {
					e.printStackTrace();
				}
				loadCounter += 9;
				break;
			case 20:
				// Walks the first Tables.objectData.length entries of World.units, skipping null
				// ones.
				for (int i = 0; i < Tables.objectData.length; i++) {
					if (World.units[i] != null) {
						World.units[i].load();
					}
				}
				loadCounter += 9;
				break;
			case 30:
				if (hasSave) {
					continueGame();
				} else {
					resetGame();
				}
				loadCounter += 9;
				break;
			case 40:
				loadCounter += 9;
				break;
			case 50:
				setNextState((byte) 8);
				break;
			default:
				break;
		}
	}

	private void drawGameLoad(Graphics g) {
		drawLoadingBar(g);
	}

	/**
	 * Rebuilds every derived stat from scratch, so it can be called any number of times: level
	 * base, base stats, equipment with nine values per item, up to three gems per item by gem
	 * type, passive skills, and finally the active buff as a percentage of the total so far. For a
	 * level 1 player with base defense 8 and nothing equipped, max HP is 300 + 8 * 20 = 460 and
	 * max energy is 200.
	 */
	public static void recalcStats() {
		maxEnergy = 1;
		attack = 0;
		defense = 0;
		agility = 0;
		critChance = 20;
		critDamage = 100;
		expBonus = 0;
		dropBonus = 0;
		// Max HP grows by 30 per level and 20 per base defense point; max energy grows by 20 per
		// level.
		int maxHp = 300 + 30 * (playerLevel - 1);
		maxEnergy = (short) (200 + 20 * (playerLevel - 1));
		attack = (short) (baseAttack * 1);
		defense = (short) (baseDefense * 1);
		maxHp += (short) (baseDefense * 20);
		agility = (short) (baseAgility * 1);
		critChance += (short) (bonusAttack * 1);
		critDamage += (short) (bonusAttack * 1);
		for (int i = 0; i < equipSlots.length; i++) {
			int item = equipSlots[i][0];
			if (item != -1) {
				// Screen.equipStats has nine shorts per item: slot kind, attack, defense, agility,
				// crit chance (times 10 to match critChance), crit damage, HP, energy and gem
				// socket count.
				attack += Screen.equipStats[item * 9 + 1];
				defense += Screen.equipStats[item * 9 + 2];
				agility += Screen.equipStats[item * 9 + 3];
				critChance += Screen.equipStats[item * 9 + 4] * 10;
				critDamage += Screen.equipStats[item * 9 + 5];
				maxHp += Screen.equipStats[item * 9 + 6];
				maxEnergy += Screen.equipStats[item * 9 + 7];
				for (int j = 1; j < 4; j++) {
					int gem = equipSlots[i][j];
					if (gem != -1) {
						// Gem effects by Screen.getItemType: 2 HP, 3 energy, 4 drop bonus, 5
						// experience bonus, 6 agility, 7 crit chance; other types add nothing.
						int kind = Screen.getItemType(gem);
						if (kind == 2) {
							maxHp += Screen.itemStats[gem * 3 + 1];
						} else if (kind == 3) {
							maxEnergy += Screen.itemStats[gem * 3 + 1];
						} else if (kind == 4) {
							dropBonus += Screen.itemStats[gem * 3 + 1];
						} else if (kind == 5) {
							expBonus += Screen.itemStats[gem * 3 + 1];
						} else if (kind == 6) {
							agility += Screen.itemStats[gem * 3 + 1];
						} else if (kind == 7) {
							critChance += Screen.itemStats[gem * 3 + 1] * 10;
						}
					}
				}
			}
		}
		// Tables.skillValues holds nine level entries per skill, read at skill * 9 + level - 1;
		// skill 5 at level 2 reads entry 46.
		if (Tables.skillLevels[0] > 0) {
			maxHp += Tables.skillValues[0 + (Tables.skillLevels[0] - 1)];
		}
		if (Tables.skillLevels[1] > 0) {
			maxEnergy += Tables.skillValues[9 + (Tables.skillLevels[1] - 1)];
		}
		if (Tables.skillLevels[5] > 0) {
			attack += Tables.skillValues[45 + (Tables.skillLevels[5] - 1)];
		}
		if (Tables.skillLevels[6] > 0) {
			defense += Tables.skillValues[54 + (Tables.skillLevels[6] - 1)];
		}
		if (Tables.skillLevels[7] > 0) {
			agility += (short) (Tables.skillValues[63 + (Tables.skillLevels[7] - 1)] * 1);
		}
		Monster player = (Monster) World.subject;
		// A buff is active while the player's lifeTimer is not -1, and frameIndex holds the buff
		// skill id 8 to 11 set by useQuickSlot; it scales the totals gathered above.
		if (player.lifeTimer != -1) {
			if (Tables.skillLevels[8] > 0 && player.frameIndex == 8) {
				attack += attack * Tables.skillValues[72 + (Tables.skillLevels[8] - 1)] / 100;
			}
			if (Tables.skillLevels[9] > 0 && player.frameIndex == 9) {
				defense += defense * Tables.skillValues[81 + (Tables.skillLevels[9] - 1)] / 100;
			}
			if (Tables.skillLevels[10] > 0 && player.frameIndex == 10) {
				agility += agility * Tables.skillValues[90 + (Tables.skillLevels[10] - 1)] / 100;
			}
			if (Tables.skillLevels[11] > 0 && player.frameIndex == 11) {
				critChance += Tables.skillValues[99 + (Tables.skillLevels[11] - 1)] * 10;
			}
		}
		// HP is lowered when the new maximum is smaller, for example after an HP item is taken
		// off.
		World.subject.maxHp = maxHp;
		if (World.subject.hp > maxHp) {
			World.subject.hp = maxHp;
		}
		dodgeChance = (short) calcDodgeRate(agility);
	}

	/**
	 * Experience needed for the next level: 100 at level 1, 200 at level 2, 400 at level 3.
	 */
	private static void updateExpNeeded() {
		expToNextLevel = 100 + 50 * playerLevel * (playerLevel - 1);
	}

	/**
	 * Computes agi * 100 / (agi + 100) in integer steps, so it rises toward 100 without reaching
	 * it: agility 3 gives 2 and agility 100 gives 50.
	 */
	private static int calcDodgeRate(int agi) {
		return agi * 10000 * 100 / (agi + 100) / 10000;
	}

	/**
	 * Levels up at most once per call and drops any surplus experience, then refills HP and
	 * energy, grants one skill point and three stat points, and spawns two effects at the player.
	 */
	private static void gainExp(int amount) {
		expGained += amount;
		if (expGained >= expToNextLevel) {
			playerLevel++;
			// Experience restarts at 0 rather than carrying over the excess.
			expGained = 0;
			updateExpNeeded();
			recalcStats();
			World.spawn(-1, -1, -4, 0, 0, -32752, 0, World.subject.x, World.subject.y);
			skillPoints++;
			bonusPoints += 3;
			World.subject.hp = World.subject.maxHp;
			energy = maxEnergy;
			World.spawn(-1, -1, 12, 0, 0, -32752, 0, World.subject.x, World.subject.y);
			needRedraw = true;
		}
	}

	/**
	 * Draws the stack in an inventory slot centred on (x, y), with its count in the bottom-right
	 * corner only when above 1.
	 */
	public static void drawInventoryItem(Graphics g, int x, int y, int slot) {
		int item = inventory.itemAt(slot);
		int count = inventory.countAt(slot);
		if (item != -1) {
			drawItemIcon(g, x - 8, y - 8, item);
			if (count > 1) {
				drawItemCount(g, x + 8, y + 8, count);
			}
		}
	}

	/**
	 * Picks the 16 by 16 frame by item type: types 0 and 1 use column item of images[3], type 13
	 * the single images[26], and all others column (item - 8) / 5 of images[4].
	 */
	public static void drawItemIcon(Graphics g, int x, int y, int item) {
		g.setClip(x, y, 16, 16);
		int kind = Screen.getItemType(item);
		if (kind == 0 || kind == 1) {
			g.drawImage(images[3], x - item * 16, y, Graphics.TOP | Graphics.LEFT);
		} else if (kind == 13) {
			g.drawImage(images[26], x, y, Graphics.TOP | Graphics.LEFT);
		} else {
			g.drawImage(images[4], x - (item - 8) / 5 * 16, y, Graphics.TOP | Graphics.LEFT);
		}
	}

	/**
	 * Digits are 5 by 7 cells of images[6] ending at (x, y); a count of 23 draws the 2 five pixels
	 * to the left of the 3.
	 */
	private static void drawItemCount(Graphics g, int x, int y, int count) {
		x -= 5;
		y -= 7;
		if (count < 10) {
			g.setClip(x, y, 5, 7);
			g.drawImage(images[6], x - count * 5, y, Graphics.TOP | Graphics.LEFT);
		} else {
			g.setClip(x - 5, y, 5, 7);
			g.drawImage(images[6], x - 5 - count / 10 * 5, y, Graphics.TOP | Graphics.LEFT);
			g.setClip(x, y, 5, 7);
			g.drawImage(images[6], x - count % 10 * 5, y, Graphics.TOP | Graphics.LEFT);
		}
	}

	/**
	 * Removes one from the slot only when applyItem accepted the item, then updates the shortcut
	 * counts.
	 */
	public static void useItem(int slot) {
		int item = inventory.itemAt(slot);
		if (item != -1 && applyItem(item)) {
			inventory.removeAt(slot);
		}
		refreshSkillBar();
	}

	/**
	 * Type 0 restores HP by itemStats[item * 3 + 1] and type 1 restores energy up to maxEnergy;
	 * every other type is refused with false and so is not consumed.
	 */
	private static boolean applyItem(int item) {
		if (Screen.getItemType(item) == 0) {
			short value = Screen.itemStats[item * 3 + 1];
			if (value != 0) {
				World.subject.changeHp(value);
			}
		} else {
			if (Screen.getItemType(item) != 1) {
				return false;
			}
			short value = Screen.itemStats[item * 3 + 1];
			if (value != 0) {
				energy += value;
				if (energy > maxEnergy) {
					energy = maxEnergy;
				}
			}
		}
		return true;
	}

	private static void clearBagSlots() {
		for (int i = 0; i < bagSlots.length; i++) {
			bagSlots[i][0] = -1;
			bagSlots[i][1] = -1;
			bagSlots[i][2] = -1;
			bagSlots[i][3] = -1;
		}
	}

	/**
	 * Puts the item without gems into the first empty row; returns false when the bag is full.
	 */
	public static boolean addToBag(int item) {
		for (int i = 0; i < bagSlots.length; i++) {
			if (bagSlots[i][0] == -1) {
				bagSlots[i][0] = item;
				bagSlots[i][1] = -1;
				bagSlots[i][2] = -1;
				bagSlots[i][3] = -1;
				return true;
			}
		}
		return false;
	}

	// bubble sort by item id, empty slots last
	public static void sortBag() {
		for (int i = 0; i < bagSlots.length; i++) {
			for (int j = 0; j < bagSlots.length - i - 1; j++) {
				int current = bagSlots[j][0];
				int next = bagSlots[j + 1][0];
				// Empty rows compare as Integer.MAX_VALUE so they sink to the end; whole
				// four-value rows are swapped so gems stay with their item.
				if (current == -1) {
					current = Integer.MAX_VALUE;
				}
				if (next == -1) {
					next = Integer.MAX_VALUE;
				}
				if (current > next) {
					int temp = bagSlots[j][0];
					int temp2 = bagSlots[j][1];
					int temp3 = bagSlots[j][2];
					int temp4 = bagSlots[j][3];
					bagSlots[j][0] = bagSlots[j + 1][0];
					bagSlots[j][1] = bagSlots[j + 1][1];
					bagSlots[j][2] = bagSlots[j + 1][2];
					bagSlots[j][3] = bagSlots[j + 1][3];
					bagSlots[j + 1][0] = temp;
					bagSlots[j + 1][1] = temp2;
					bagSlots[j + 1][2] = temp3;
					bagSlots[j + 1][3] = temp4;
				}
			}
		}
	}

	/**
	 * Draws the item centred at (x, y) and one 4 by 4 socket marker per gem socket the item has,
	 * right-aligned along its bottom edge, red when the socket is filled and black when empty.
	 */
	public static void drawEquipSlot(Graphics g, int x, int y, int[] slot) {
		if (slot[0] == -1) {
			return;
		}
		drawEquipIcon(g, x, y, slot[0]);
		x -= 8;
		y -= 8;
		short gems = Screen.equipStats[slot[0] * 9 + 8];
		if (gems > 0) {
			for (int i = 0; i < gems; i++) {
				g.setColor(16777215);
				g.fillRect(x + 16 - (gems - i) * 5, y + 16 - 5, 4, 4);
				if (slot[1 + i] >= 0) {
					g.setColor(16711680);
				} else {
					g.setColor(0);
				}
				g.fillRect(x + 16 - (gems - i) * 5 + 1, y + 16 - 5 + 1, 2, 2);
			}
		}
	}

	/**
	 * Each slot kind has its own sheet; the column is the item's offset from the first item of
	 * that kind in equipStats, with three items sharing a column. If the first item of the kind is
	 * 20, item 26 uses column 2.
	 */
	public static void drawEquipIcon(Graphics g, int x, int y, int item) {
		int kind = Screen.getEquipSlot(item);
		Image image = null;
		if (kind == 0) {
			image = images[12];
		} else if (kind == 1) {
			image = images[13];
		} else if (kind == 2) {
			image = images[14];
		} else if (kind == 3) {
			image = images[15];
		} else if (kind == 4) {
			image = images[16];
		}
		x -= 8;
		y -= 8;
		g.setClip(x, y, 16, 16);
		int first = 0;
		for (int i = 0; i < Screen.equipStats.length; i += 9) {
			if (kind == Screen.equipStats[i]) {
				first = i / 9;
				break;
			}
		}
		g.drawImage(image, x - (item - first) / 3 * 16, y, Graphics.TOP | Graphics.LEFT);
	}

	private static void clearEquipSlots() {
		for (int i = 0; i < equipSlots.length; i++) {
			equipSlots[i][0] = -1;
			equipSlots[i][1] = -1;
			equipSlots[i][2] = -1;
			equipSlots[i][3] = -1;
		}
	}

	/**
	 * Moves a bag row with its gems into the matching equipment slot; an item already worn there
	 * goes to the first empty bag row, which always exists because the source row was just
	 * cleared. Stats and the weapon sprite are refreshed even when the bag row was empty.
	 */
	public static void equip(int slot) {
		int item = bagSlots[slot][0];
		if (item != -1) {
			int kind = Screen.getEquipSlot(item);
			if (equipSlots[kind][0] != -1) {
				int oldItem = equipSlots[kind][0];
				int oldGem1 = equipSlots[kind][1];
				int oldGem2 = equipSlots[kind][2];
				int oldGem3 = equipSlots[kind][3];
				equipSlots[kind][0] = item;
				equipSlots[kind][1] = bagSlots[slot][1];
				equipSlots[kind][2] = bagSlots[slot][2];
				equipSlots[kind][3] = bagSlots[slot][3];
				bagSlots[slot][0] = -1;
				bagSlots[slot][1] = -1;
				bagSlots[slot][2] = -1;
				bagSlots[slot][3] = -1;
				for (int i = 0; i < bagSlots.length; i++) {
					if (bagSlots[i][0] == -1) {
						bagSlots[i][0] = oldItem;
						bagSlots[i][1] = oldGem1;
						bagSlots[i][2] = oldGem2;
						bagSlots[i][3] = oldGem3;
						break;
					}
				}
				recalcStats();
				refreshWeaponSprite();
				return;
			}
			equipSlots[kind][0] = item;
			equipSlots[kind][1] = bagSlots[slot][1];
			equipSlots[kind][2] = bagSlots[slot][2];
			equipSlots[kind][3] = bagSlots[slot][3];
			bagSlots[slot][0] = -1;
			bagSlots[slot][1] = -1;
			bagSlots[slot][2] = -1;
			bagSlots[slot][3] = -1;
		}
		recalcStats();
		refreshWeaponSprite();
	}

	/**
	 * Returns false and changes nothing when the bag has no empty row.
	 */
	public static boolean unequip(int kind) {
		for (int i = 0; i < bagSlots.length; i++) {
			if (bagSlots[i][0] == -1) {
				bagSlots[i][0] = equipSlots[kind][0];
				bagSlots[i][1] = equipSlots[kind][1];
				bagSlots[i][2] = equipSlots[kind][2];
				bagSlots[i][3] = equipSlots[kind][3];
				equipSlots[kind][0] = -1;
				equipSlots[kind][1] = -1;
				equipSlots[kind][2] = -1;
				equipSlots[kind][3] = -1;
				recalcStats();
				return true;
			}
		}
		return false;
	}

	/**
	 * Loads the sprite for the weapon in slot 0, named s plus item / 3, and installs it under the
	 * key s15; an empty slot or a failed load keeps the current image.
	 */
	private static void refreshWeaponSprite() {
		Image image;
		if (equipSlots[0][0] >= 0 && (image = ImageLoader.loadImage("s" + equipSlots[0][0] / 3 + Screen.imageExt,
				Screen.transparent, 0, 0)) != null) {
			SpriteCache.setImage("s15", image);
		}
	}

	private static void initSkillTable() {
		Input.skillTable = new byte[][] { { 0, 1 }, { 0, 3 }, { 0, 2, 6, 3 }, { 0, 4, 1, 1, 6, 3, 7, 1 },
				{ 0, 4, 1, 1, 6, 3, 7, 2 }, { 0, 4, 1, 1, 6, 3, 10, 2, 7, 3 }, { 0, 4, 1, 1, 6, 3, 10, 2, 7, 4 },
				{ 0, 5, 1, 1, 6, 3, 10, 2, 7, 5 }, { 0, 5, 1, 1, 6, 4, 10, 2 }, { 0, 5, 1, 1, 6, 5, 10, 2 },
				{ 0, 5, 1, 1, 6, 3, 10, 2, 11, 1 }, { 0, 6, 1, 1, 6, 3, 10, 2, 11, 2 }, { 0, 6, 1, 1, 6, 3, 10, 2 },
				{ 0, 6, 1, 1, 6, 3, 10, 2, 14, 5, 11, 4 }, { 0, 6, 1, 1, 6, 3, 10, 2, 14, 5, 11, 5 },
				{ 0, 7, 1, 1, 6, 3, 10, 2, 14, 4 }, { 0, 7, 1, 1, 6, 3, 10, 2, 14, 4, 16, 3 },
				{ 0, 7, 1, 1, 6, 3, 10, 2, 14, 4, 16, 3, 20, 3 }, new byte[0] };
	}

	/**
	 * New game: level 1 with fixed base stats, two each of items 0 and 4 in the inventory, bag
	 * item 0 equipped, skills 12 and 15 learned at level 1 and bound to quick slots 0 and 1, full
	 * HP and energy, then map 0 entered at tile (11, 17).
	 */
	private static void resetGame() {
		playerLevel = 1;
		gold = 0;
		updateExpNeeded();
		expGained = 0;
		skillPoints = 0;
		bonusPoints = 0;
		baseAttack = 10;
		baseDefense = 8;
		baseAgility = 3;
		bonusAttack = 0;
		smsBuyIndex = 0;
		inventory.clear();
		inventory.add(0);
		inventory.add(0);
		inventory.add(4);
		inventory.add(4);
		clearEquipSlots();
		clearBagSlots();
		addToBag(0);
		// equip(0) takes bag row 0, which addToBag just filled because clearBagSlots left every
		// row empty.
		equip(0);
		for (int i = 0; i < Tables.skillLevels.length; i++) {
			Tables.skillLevels[i] = 0;
		}
		Tables.skillLevels[12] = 1;
		Tables.skillLevels[15] = 1;
		resetQuickSlots();
		resetSkillBar();
		setQuickSlot(0, 12);
		setQuickSlot(1, 15);
		recalcStats();
		refreshWeaponSprite();
		// recalcStats ran first, so maxHp is already the new maximum when healing.
		World.subject.changeHp(World.subject.maxHp);
		energy = maxEnergy;
		World.subject.setState(0, false);
		Input.sceneId = 0;
		World.entryTileX = 11;
		World.entryTileY = 17;
		World.mapId = 0;
		World.entryDirection = 0;
		World.spawnGroup = 1;
		World.stageZ = 0;
		World.entryEvent = 0;
		World.loadMap(World.mapId, World.spawnGroup, World.entryTileX, World.entryTileY, World.entryDirection, World.stageZ, true,
				World.entryEvent);
		Random.setState(Random.stateStart);
	}

	/**
	 * Loads the map stored in the save, except that story stage 1 or 3 sends the player to map 16
	 * and advances to 2 or 4, and stage 5 restarts at the opening map with stage 0; both of those
	 * changes are saved at once.
	 */
	private static void continueGame() {
		World.subject.setState(0, false);
		World.setCameraTarget(World.subject, -1, -1, true);
		refreshWeaponSprite();
		// A saved entry event is dropped when it belongs to a different scene from the saved one.
		if (World.entryEvent >= 0 && World.entrySceneId != Input.sceneId) {
			World.entryEvent = -1;
		}
		if (storyStage == 0) {
			World.loadMap(World.mapId, World.spawnGroup, World.entryTileX, World.entryTileY, World.entryDirection, World.stageZ,
					true, World.entryEvent);
		} else if (storyStage == 1 || storyStage == 3) {
			Input.sceneId = 4;
			World.mapId = 16;
			World.spawnGroup = 1;
			World.entryTileX = 0;
			World.entryTileY = 13;
			World.entryDirection = 2;
			World.entryEvent = 0;
			World.loadMap(World.mapId, World.spawnGroup, World.entryTileX, World.entryTileY, World.entryDirection, World.stageZ,
					true, World.entryEvent);
			storyStage = storyStage == 1 ? (byte) 2 : (byte) 4;
			saveGame();
			saveOptions();
		} else if (storyStage == 4 || storyStage == 2) {
			World.loadMap(World.mapId, World.spawnGroup, World.entryTileX, World.entryTileY, World.entryDirection, World.stageZ,
					true, World.entryEvent);
		} else if (storyStage == 5) {
			Input.sceneId = 0;
			World.entryTileX = 11;
			World.entryTileY = 17;
			World.mapId = 0;
			World.entryDirection = 0;
			World.spawnGroup = 1;
			World.stageZ = 0;
			World.entryEvent = 0;
			World.loadMap(World.mapId, World.spawnGroup, World.entryTileX, World.entryTileY, World.entryDirection, World.stageZ,
					true, World.entryEvent);
			storyStage = 0;
			saveGame();
			saveOptions();
		}
		Random.setState(Random.stateStart);
	}

	private static void resetQuickSlots() {
		for (int i = 0; i < quickSlots.length; i++) {
			quickSlots[i] = -1;
			quickCooldowns[i] = -1;
		}
	}

	/**
	 * A skill sits in at most one slot: any other slot holding it is cleared first. The new
	 * binding starts at cooldown 0, so it runs a full cooldown before its first use.
	 */
	public static void setQuickSlot(int slot, int skill) {
		for (int i = 0; i < quickSlots.length; i++) {
			if (quickSlots[i] == skill) {
				quickSlots[i] = -1;
				quickCooldowns[i] = -1;
			}
		}
		quickSlots[slot] = skill;
		quickCooldowns[slot] = 0;
	}

	/**
	 * Shows message 5 when cooling down or 6 when short of energy. Only a ready slot (cooldown -1)
	 * with enough energy fires: skills 12 to 17 start their attack state, 18 to 20 share state 51
	 * and record pendingSkill, and 8 to 11 start buff state 54 and apply the buff at once. Energy
	 * is spent and the cooldown restarts even when the player was busy and no state began.
	 */
	private static void useQuickSlot(int slot) {
		int skill = quickSlots[slot];
		if (skill == -1) {
			return;
		}
		byte cost = Tables.skillFlags[skill * 4 + 2];
		if (quickCooldowns[slot] > 0) {
			setMessage((byte) 5, 0);
		} else if (energy < cost) {
			setMessage((byte) 6, 0);
		}
		if (quickCooldowns[slot] == -1 && energy >= cost) {
			if (skill != 8 && skill != 9 && skill != 10 && skill != 11) {
				if (skill == 12) {
					if (World.subject.animState == 0) {
						World.subject.setState(33, false);
					}
				} else if (skill == 13) {
					if (World.subject.animState == 0) {
						World.subject.setState(36, false);
					}
				} else if (skill == 14) {
					if (World.subject.animState == 0) {
						World.subject.setState(39, false);
					}
				} else if (skill == 15) {
					if (World.subject.animState == 0) {
						World.subject.setState(42, false);
					}
				} else if (skill == 16) {
					if (World.subject.animState == 0) {
						World.subject.setState(45, false);
					}
				} else if (skill == 17) {
					if (World.subject.animState == 0) {
						World.subject.setState(48, false);
					}
				} else if (skill == 18 || skill == 19 || skill == 20) {
					pendingSkill = skill;
					if (World.subject.animState == 0) {
						World.subject.setState(51, false);
					}
				}
			} else {
				if (World.subject.animState == 0) {
					World.subject.setState(54, false);
				}
				Monster player = (Monster) World.subject;
				player.frameIndex = skill;
				player.lifeTimer = 0;
				recalcStats();
			}
			quickCooldowns[slot] = 0;
			energy -= cost;
		}
	}

	private static void resetSkillBar() {
		for (int i = 0; i < skillBar.length; i++) {
			skillBar[i][0] = -1;
			skillBar[i][1] = 0;
		}
	}

	public static void setSkillBar(int barIndex, int id) {
		for (int i = 0; i < skillBar.length; i++) {
			if (skillBar[i][0] == id) {
				skillBar[i][0] = -1;
				skillBar[i][1] = 0;
			}
		}
		skillBar[barIndex][0] = id;
		refreshSkillBar();
	}

	/**
	 * Drops shortcuts whose item is no longer in the inventory and updates the shown counts of the
	 * rest.
	 */
	private static void refreshSkillBar() {
		for (int i = 0; i < skillBar.length; i++) {
			if (skillBar[i][0] != -1) {
				int slot = inventory.findSlot(skillBar[i][0]);
				if (slot == -1) {
					skillBar[i][0] = -1;
					skillBar[i][1] = 0;
				} else {
					skillBar[i][1] = inventory.countAt(slot);
				}
			}
		}
	}

	/**
	 * Uses the first inventory stack holding the shortcut's item, if there is one.
	 */
	private static void useSkillBar(int barIndex) {
		int slot = inventory.findSlot(skillBar[barIndex][0]);
		if (slot != -1) {
			useItem(slot);
		}
	}

	/**
	 * Gives the player the shadow image and spawns the companion if its skill is learned; the
	 * images were loaded by the level-load state.
	 */
	private static void initGame() {
		subState = 0;
		World.subject.setShadow(images[7], -12566456);
		spawnSpecial();
	}

	private static void unloadGame() {
		for (int i = 0; i < World.units.length; i++) {
			if (World.units[i] != null) {
				World.units[i].release();
			}
		}
		World.unload();
		images[1] = null;
		images[2] = null;
		images[3] = null;
		images[8] = null;
		images[10] = null;
		images[12] = null;
	}

	public static void setSubState(byte state) {
		subState = state;
	}

	/**
	 * While a UI screen is open only it updates; when it reports closed, the bars snap to current
	 * values and play resumes. During play the world, the player's action and the HUD slide
	 * update, then regeneration and the menu and shortcut keys are handled, the keys not while in
	 * state 30.
	 */
	private void updateGame() {
		if (subState != 0) {
			if (ui.update()) {
				hpBarReset = true;
				mpBarReset = true;
				setSubState((byte) 0);
			}
			return;
		}
		// Exceptions from the world step are printed and swallowed, so one bad frame does not stop
		// the loop.
		try {
			World.update();
			updateAction();
			World.postUpdate();
			updateHudAnim();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (World.isPlayerAlive()) {
			// slow regeneration
			if (Input.frameCount % 50 == 0) {
				// Every 50 frames HP and energy gain the value of skills 2 and 3 at their levels,
				// or 1 each without the skill.
				if (Tables.skillLevels[2] > 0) {
					World.subject.changeHp(Tables.skillValues[18 + (Tables.skillLevels[2] - 1)]);
				} else {
					World.subject.changeHp(1);
				}
				if (Tables.skillLevels[3] > 0) {
					energy = (short) (energy + Tables.skillValues[27 + (Tables.skillLevels[3] - 1)]);
				} else {
					energy = (short) (energy + 1);
				}
				if (energy > maxEnergy) {
					energy = maxEnergy;
				}
			}
			if (World.subject.animState != 30) {
				// The two soft-key bits open UI screens 0 and 14, only while Random is in
				// stateNormal.
				if (Input.isPressed(65536) && Random.getState() == Random.stateNormal) {
					setSubState((byte) 1);
					ui.openScreen((byte) 0);
					hpBarReset = true;
					mpBarReset = true;
					return;
				}
				if (Input.isPressed(16384)) {
					useSkillBar(0);
					return;
				}
				if (Input.isPressed(32768)) {
					useSkillBar(1);
					return;
				}
				if (Input.isPressed(16)) {
					return;
				}
				if (Input.isPressed(131072) && Random.getState() == Random.stateNormal) {
					setSubState((byte) 1);
					ui.openScreen((byte) 14);
				}
			}
		}
	}

	/**
	 * With a UI screen open the world is drawn under it; in play the HUD and any story text go
	 * over the world. The menu icon shows only when the world is not busy and Random is normal,
	 * and needRedraw turns one frame white after a level up, a revive purchase or a buff.
	 */
	private void drawGame(Graphics g) {
		if (subState != 0) {
			World.paint(g);
			ui.paint(g);
			drawSoftKeys(g, 0, 1, Tables.softKeyText);
			return;
		}
		World.paint(g);
		drawHud(g);
		drawStory(g);
		if (!World.isBusy() && Random.getState() == Random.stateNormal) {
			drawSoftKeys(g, 2, 3, false);
		} else {
			drawSoftKeys(g, -1, -1, false);
		}
		if (needRedraw) {
			g.setClip(0, 0, Screen.width, Screen.height);
			g.setColor(16777215);
			g.fillRect(0, 0, Screen.width, Screen.height);
			needRedraw = false;
		}
	}

	private static void refreshMinimap() {
		minimap = World.getMinimap(0);
	}

	/**
	 * Draws the minimap with a two-pixel frame at (sx, sy) and a red 2 by 2 dot for the player,
	 * whose world position is divided by Screen.scale.
	 */
	public static void drawMinimap(Graphics g, int sx, int sy) {
		if (minimap != null) {
			g.setClip(0, 0, Screen.width, Screen.height);
			int mw = minimap.getWidth();
			int mh = minimap.getHeight();
			int mx = sx + 2;
			int my = sy + 2;
			g.drawImage(minimap, mx, my, Graphics.TOP | Graphics.LEFT);
			g.setColor(0);
			g.drawRect(sx, sy, mw + 3, mh + 3);
			g.setColor(16777215);
			g.drawRect(sx + 1, sy + 1, mw + 1, mh + 1);
			g.setColor(16711680);
			g.fillRect(mx + World.subject.x / Screen.scale, my + World.subject.y / Screen.scale, 2, 2);
		}
	}

	private static void initPlayer() {
		World.subject.active = true;
		World.subject.state = 0;
		World.subject.sprite = World.units[World.subject.state];
		World.subject.controlled = true;
		World.subject.setSpeed(0);
		World.subject.setState(0, true);
		World.subject.flags = 14;
	}

	/**
	 * Maps held keys 1, 2, 4 and 8 to directions 0, 4, 6 and 2 on an eight-step circle; the first
	 * match wins, so diagonals are never produced.
	 */
	public static byte getMoveDirection() {
		if (Input.isHeld(1)) {
			return 0;
		}
		if (Input.isHeld(2)) {
			return 4;
		}
		if (Input.isHeld(4)) {
			return 6;
		}
		if (Input.isHeld(8)) {
			return 2;
		}
		return -1;
	}

	/**
	 * Same mapping for a double tap, used to start a dash while walking.
	 */
	private static byte getDashDirection() {
		if (Input.isDoubleTapped(1)) {
			return 0;
		}
		if (Input.isDoubleTapped(2)) {
			return 4;
		}
		if (Input.isDoubleTapped(4)) {
			return 6;
		}
		if (Input.isDoubleTapped(8)) {
			return 2;
		}
		return -1;
	}

	/**
	 * One step of the player's state machine, keyed on animState. From idle a direction walks (3),
	 * the action key starts the combo (15) and quick-slot keys fire skills. A double tap while
	 * walking starts a dash (6, then 9 at speed 2560). The combo chains 15, 18, 21 while the
	 * action key is held as each part ends; hurt (24) applies knockback, dying (30) leads to game
	 * over, and skill states spawn effects and hit monsters on set animation frames.
	 */
	private void updateAction() {
		if (!World.isPlayerAlive()) {
			return;
		}
		byte dir = getMoveDirection();
		if (World.subject.animState == 0) {
			if (dir != -1) {
				World.subject.setDirection(dir);
				World.subject.setState(3, false);
				World.subject.setSpeed(1536);
				return;
			}
			if (Input.isPressed(1048576)) {
				World.subject.setState(15, false);
				return;
			}
			if (Input.isPressed(32)) {
				useQuickSlot(0);
				return;
			}
			if (Input.isPressed(128)) {
				useQuickSlot(1);
				return;
			}
			if (Input.isPressed(2048)) {
				useQuickSlot(2);
				return;
			}
			if (Input.isPressed(8192)) {
				useQuickSlot(3);
			}
		} else if (World.subject.animState == 3) {
			if (getDashDirection() != -1) {
				World.subject.setSpeed(1536);
				World.subject.setState(6, false);
			} else if (dir == -1) {
				World.subject.setSpeed(0);
				World.subject.setState(0, false);
			} else if (lastDirection != dir) {
				World.subject.setDirection(dir);
				World.subject.setSpeed(1536);
				lastDirection = dir;
			} else {
				World.subject.setSpeed(1536);
			}
			// Every third walking frame adds a type 14 spawn at the player's position.
			if (Input.frameCount % 3 == 0) {
				World.spawn(-1, -1, 14, 0, 0, 16, 0, World.subject.x, World.subject.y);
			}
		} else if (World.subject.animState == 6) {
			if (dir == -1) {
				World.subject.setSpeed(0);
				World.subject.setState(0, false);
				return;
			}
			if (World.subject.animDone) {
				World.subject.setSpeed(2560);
				World.subject.setState(9, false);
			}
		} else if (World.subject.animState == 9) {
			if (dir == -1) {
				World.subject.setSpeed(1536);
				World.subject.setState(12, false);
			} else {
				World.subject.setDirection(dir);
				World.subject.setSpeed(2560);
			}
			// dashing drains energy every frame
			int cost = 10;
			if (Tables.skillLevels[4] > 0) {
				// A skill 4 value of 30 lowers the per-frame cost of 10 to 7; the cost never goes
				// below 0.
				cost = 10 - 10 * Tables.skillValues[36 + (Tables.skillLevels[4] - 1)] / 100;
				if (cost < 0) {
					cost = 0;
				}
			}
			energy -= cost;
			// Running out of energy ends the dash through the slowdown state 12.
			if (energy <= 0) {
				energy = 0;
				World.subject.setSpeed(1536);
				World.subject.setState(12, false);
			}
		} else if (World.subject.animState == 12) {
			if (World.subject.animDone) {
				World.subject.setSpeed(0);
				World.subject.setState(0, false);
			}
		} else if (World.subject.animState == 15) {
			if (World.subject.animDone) {
				if (Input.isHeld(1048576)) {
					World.subject.setState(18, false);
					return;
				}
				World.subject.setState(0, false);
				return;
			}
			// Within a combo part, subAnim 1 step 0 lunges and checks hits once; later steps and
			// frames only set the sliding speed.
			if (World.subject.subAnim == 1) {
				if (World.subject.subStep == 0) {
					World.subject.setSpeed(512);
					hitInRange(World.subject.animState);
					return;
				}
				World.subject.setSpeed(0);
				return;
			}
			if (World.subject.subAnim == 2) {
				World.subject.setSpeed(256);
				return;
			}
			if (World.subject.subAnim == 3) {
				World.subject.setSpeed(0);
			}
		} else if (World.subject.animState == 18) {
			if (World.subject.animDone) {
				if (Input.isHeld(1048576)) {
					World.subject.setState(21, false);
					return;
				}
				World.subject.setState(0, false);
				return;
			}
			if (World.subject.subAnim == 1) {
				if (World.subject.subStep == 0) {
					World.subject.setSpeed(512);
					hitInRange(World.subject.animState);
					return;
				}
				World.subject.setSpeed(0);
				return;
			}
			if (World.subject.subAnim == 2) {
				World.subject.setSpeed(256);
				return;
			}
			if (World.subject.subAnim == 3) {
				World.subject.setSpeed(0);
			}
		} else if (World.subject.animState == 21) {
			if (World.subject.animDone) {
				World.subject.setState(0, false);
				return;
			}
			if (World.subject.subAnim == 1) {
				if (World.subject.subStep == 0) {
					World.subject.setSpeed(768);
					hitInRange(World.subject.animState);
					return;
				}
				World.subject.setSpeed(0);
				return;
			}
			World.subject.setSpeed(0);
		} else if (World.subject.animState == 33) {
			if (World.subject.animDone) {
				World.subject.setState(0, false);
				return;
			}
			// Skill 33 launches one projectile in the player's facing on subAnim 1 step 0, at
			// speed 4096.
			if (World.subject.subAnim == 1 && World.subject.subStep == 0) {
				Monster spawned;
				if ((spawned = (Monster) World.spawn(-1, -1, -8, -1, World.subject.getDirection(), 8, 0,
						World.subject.x, World.subject.y)) != null) {
					spawned.setSpeed(4096);
				}
			}
		} else if (World.subject.animState == 36) {
			if (World.subject.animDone) {
				World.subject.setState(0, false);
				return;
			}
			if (World.subject.subAnim == 1 && World.subject.subStep == 0) {
				World.spawn(-1, -1, 9, 0, World.subject.getDirection(), 16, 0, World.subject.x, World.subject.y);
			}
		} else if (World.subject.animState == 39) {
			if (World.subject.animDone) {
				World.subject.setState(0, false);
				return;
			}
			// Skill 39: subAnim 3 locks the world and spawns an effect 60 pixels above the player,
			// shifted back down by its offset; subAnim 4 unlocks, shakes the screen and hits; any
			// other frame only unlocks.
			if (World.subject.subAnim == 3) {
				if (World.subject.subStep == 0) {
					World.setLock(true);
					Monster spawned;
					if ((spawned = (Monster) World.spawn(-1, -1, 10, 0, 0, 16, 0, World.subject.x,
							World.subject.y - 60)) != null) {
						spawned.offsetY += 60;
					}
				}
			} else {
				if (World.subject.subAnim != 4) {
					World.setLock(false);
					return;
				}
				if (World.subject.subStep == 0) {
					World.setLock(false);
					World.shakeScreen(10, true);
					hitInRange(World.subject.animState);
				}
			}
		} else if (World.subject.animState == 42) {
			if (World.subject.animDone) {
				World.subject.setState(0, false);
				return;
			}
			// Skill 42 hits on three frames, subAnim 1, 5 and 9, over the 64-pixel range
			// hitInRange gives it.
			if ((World.subject.subAnim == 1 || World.subject.subAnim == 5 || World.subject.subAnim == 9)
					&& World.subject.subStep == 0) {
				hitInRange(World.subject.animState);
			}
		} else if (World.subject.animState == 45) {
			if (World.subject.animDone) {
				World.subject.setState(0, false);
				return;
			}
			if (World.subject.subAnim == 1) {
				if (World.subject.subStep == 0) {
					// The effect is placed ahead of the player with fixed offsets per direction;
					// its hits then run on every frame from subAnim 2 on, over the 320-pixel range
					// hitInRange gives this state.
					int offX = 0;
					int offY = 0;
					if (World.subject.getDirection() == 0) {
						offY = -164;
						offX = 4;
					} else if (World.subject.getDirection() == 4) {
						offY = 116;
						offX = -5;
					} else if (World.subject.getDirection() == 6) {
						offX = -146;
						offY = -31;
					} else if (World.subject.getDirection() == 2) {
						offX = 146;
						offY = -31;
					}
					World.spawn(-1, -1, 13, 0, World.subject.getDirection(), 16, 0, World.subject.x + offX,
							World.subject.y + offY);
				}
			} else if (World.subject.subAnim >= 2) {
				hitInRange(World.subject.animState);
			}
		} else if (World.subject.animState == 48) {
			// Skill 48 moves the camera to a spawned object, then to the effect at the target, and
			// back to the player when done; with no target (targetX -1) the action ends at subAnim
			// 2.
			if (World.subject.animDone) {
				World.setCameraTarget(World.subject, 0, 0, false);
				World.subject.setState(0, false);
				return;
			}
			if (World.subject.subAnim == 1) {
				if (World.subject.subStep == 0) {
					Monster spawned;
					if ((spawned = (Monster) World.spawn(-1, -1, 15, 0, World.subject.getDirection(), -32752, 0,
							World.subject.x, World.subject.y - 20)) != null) {
						World.setCameraTarget(spawned, 0, 0, false);
					}
				}
			} else if (World.subject.subAnim == 2) {
				if (World.subject.subStep == 0) {
					if (targetX == -1) {
						World.subject.endAction();
						return;
					}
					World.setLock(true);
					Monster spawned;
					if ((spawned = (Monster) World.spawn(-1, -1, 10, 0, 0, 16, 0, World.subject.x,
							World.subject.y - 20)) != null) {
						spawned.offsetY += 20;
					}
				}
			} else if (World.subject.subAnim == 7) {
				if (World.subject.subStep == 0) {
					World.setLock(false);
					Monster spawned;
					if ((spawned = (Monster) World.spawn(-1, -1, 16, 0, 0, 16, 0, targetX, targetY)) != null) {
						World.setCameraTarget(spawned, 0, 0, false);
					}
				}
			} else if (World.subject.subAnim == 8 && targetX != -1) {
				World.subject.endAction();
			}
		} else if (World.subject.animState == 51) {
			// When skill 51 finishes it hits every active, animating monster whose screen position
			// lies inside the screen.
			if (World.subject.animDone) {
				World.stopShake(false);
				World.setLock(false);
				World.subject.setState(0, false);
				for (int i = 1; i < World.unitCount; i++) {
					if (World.objects[i].active && ((Monster) World.objects[i]).isAnimating()
							&& World.objects[i].getScreenX() > 0 && World.objects[i].getScreenX() < Screen.width
							&& World.objects[i].getScreenY() > 0 && World.objects[i].getScreenY() < Screen.height) {
						hitMonster((Monster) World.objects[i], 51);
					}
				}
				return;
			}
			if (World.subject.subAnim == 1) {
				if (World.subject.subStep == 0) {
					World.setLock(true);
					Monster spawned;
					if ((spawned = (Monster) World.spawn(-1, -1, 10, 0, 0, 16, 0, World.subject.x,
							World.subject.y - 30)) != null) {
						spawned.offsetY += 30;
					}
				}
			} else if (World.subject.subAnim == 7 && World.subject.subStep >= 0 && World.subject.subStep <= 10) {
				World.setLock(false);
				if ((World.subject.subStep & 1) == 0) {
					if (pendingSkill == 18) {
						World.spawn(-1, -1, 17, 0, 0, 16, 0,
								Random.nextInt(World.cameraX() + 10, World.cameraX() + (Screen.areaWidth - 20)),
								Random.nextInt(World.cameraY() + 30, World.cameraY() + (Screen.areaHeight - 30)));
					} else if (pendingSkill == 19) {
						World.spawn(-1, -1, 18, 0, 0, 16, 0,
								Random.nextInt(World.cameraX() + 10, World.cameraX() + (Screen.areaWidth - 20)),
								Random.nextInt(World.cameraY() + 30, World.cameraY() + (Screen.areaHeight - 30)));
					} else if (pendingSkill == 20) {
						World.spawn(-1, -1, 12, 0, 0, 16, 0,
								Random.nextInt(World.cameraX() + 10, World.cameraX() + (Screen.areaWidth - 20)),
								Random.nextInt(World.cameraY() + 30, World.cameraY() + (Screen.areaHeight - 30)));
					}
				}
			}
		} else if (World.subject.animState == 24) {
			if (World.subject.animDone) {
				World.subject.setSpeed(0);
				World.subject.setState(0, false);
				return;
			}
			// Hurt: the first sub-animation releases any world lock and shake and pushes the
			// player back with falling force over steps 1 to 3.
			if (World.subject.subAnim == 0) {
				if (World.isLocked()) {
					World.setLock(false);
				}
				World.stopShake(false);
				if (World.subject.subStep == 1) {
					World.subject.setKnockback(768);
				} else if (World.subject.subStep == 2) {
					World.subject.setKnockback(512);
				} else if (World.subject.subStep == 3) {
					World.subject.setKnockback(256);
				} else {
					World.subject.setSpeed(0);
				}
			}
		} else if (World.subject.animState == 30) {
			// Dying: popup 6 opens at subAnim 3; when the animation ends the last frame is held,
			// the HUD slides out and Random moves to stateDying, then to game over once it reports
			// stateOver.
			if (!World.subject.animDone) {
				if (World.subject.subAnim == 0) {
					return;
				}
				if (World.subject.subAnim == 3 && World.subject.subStep == 0) {
					Popup.open(6);
				}
				World.subject.setSpeed(0);
				return;
			}
			World.subject.setSpeed(0);
			World.subject.holdLastFrame();
			hideHud(false);
			if (Random.getState() != Random.stateDying && Random.getState() != Random.stateOver) {
				Random.setState(Random.stateDying);
			}
			if (Random.getState() == Random.stateOver) {
				setNextState((byte) 9);
			}
		} else if (World.subject.animState == 54) {
			if (World.subject.animDone) {
				World.subject.setState(0, false);
				return;
			}
			if (World.subject.subAnim == 1 && World.subject.subStep == 0) {
				needRedraw = true;
			}
		}
	}

	/**
	 * Hits every active, animating monster inside the range box around the player: 32 by 40 by
	 * default, 64 square for state 42, 320 square for state 45. Index 0 is the player and is
	 * skipped.
	 */
	private static void hitInRange(int skill) {
		int rangeX = 32;
		int rangeY = 40;
		if (skill == 42) {
			rangeX = 64;
			rangeY = 64;
		} else if (skill == 45) {
			rangeX = 320;
			rangeY = 320;
		}
		for (int i = 1; i < World.unitCount; i++) {
			if (World.objects[i].active && ((Monster) World.objects[i]).isAnimating()
					&& World.subject.isNear(World.objects[i], rangeX, 20, rangeY, 20)) {
				// Direction + 4 masked to 0..7 is the opposite of the player's facing, so the
				// target turns toward the player.
				World.objects[i].setDirection((byte) (World.subject.getDirection() + 4 & 7));
				hitMonster((Monster) World.objects[i], skill);
			}
		}
	}

	/**
	 * Ignores targets already at 0 HP. Otherwise it spawns a hit effect, stops the target and
	 * plays a hit reaction, then computes damage only when target.isMoving(): base damage from
	 * calcDamage, scaled by the skill's percentage for states 33 to 51, with a crit roll and
	 * multiplier. Damage of 0 or less after scaling becomes a small random value, and state 57
	 * always deals 99999.
	 */
	public static void hitMonster(Monster target, int skill) {
		byte effect = (byte) Random.nextInt(1, 4);
		if (target.hp <= 0) {
			return;
		}
		World.spawn(-1, -1, 19, effect, 0, -32752, 0, target.x, target.y);
		target.flags &= ~0x80;
		target.setSpeed(0);
		if (skill == 15) {
			target.setPhase((byte) 5);
			target.setAnimationState(6);
		} else if (skill == 18) {
			target.setPhase((byte) 6);
			target.setAnimationState(7);
		} else {
			target.setPhase((byte) 7);
			target.setAnimationState(8);
		}
		int damage = 0;
		boolean critical = false;
		if (target.isMoving()) {
			byte monsterId = target.monsterId;
			// critChance is in tenths of a percent, so a value of 20 compares the roll with 2.
			if (Random.nextInt(1, 101) <= critChance / 10) {
				critical = true;
			}
			damage = calcDamage(monsterId);
			if (skill == 33) {
				if (Tables.skillLevels[12] > 0) {
					damage = damage * Tables.skillValues[108 + (Tables.skillLevels[12] - 1)] / 100;
				}
				if (damage <= 0) {
					damage = Random.nextInt(0, 2);
				}
			} else if (skill == 36) {
				if (Tables.skillLevels[13] > 0) {
					damage = damage * Tables.skillValues[117 + (Tables.skillLevels[13] - 1)] / 100;
				}
				if (damage <= 0) {
					damage = Random.nextInt(0, 2);
				}
			} else if (skill == 39) {
				// Skill 39 adds its percentage instead of scaling by it, and it is always
				// critical.
				if (Tables.skillLevels[14] > 0) {
					damage += damage * Tables.skillValues[126 + (Tables.skillLevels[14] - 1)] / 100;
				}
				if (damage <= 0) {
					damage = Random.nextInt(0, 2);
				}
				critical = true;
			} else if (skill == 42) {
				if (Tables.skillLevels[15] > 0) {
					damage = damage * Tables.skillValues[135 + (Tables.skillLevels[15] - 1)] / 100;
				}
				if (damage <= 0) {
					damage = Random.nextInt(0, 2);
				}
			} else if (skill == 45) {
				if (Tables.skillLevels[16] > 0) {
					damage = damage * Tables.skillValues[144 + (Tables.skillLevels[16] - 1)] / 100;
				}
				if (damage <= 0) {
					damage = Random.nextInt(0, 2);
				}
			} else if (skill == 48) {
				if (Tables.skillLevels[17] > 0) {
					damage = damage * Tables.skillValues[153 + (Tables.skillLevels[17] - 1)] / 100;
				}
				if (damage <= 0) {
					damage = Random.nextInt(0, 2);
				}
			} else if (skill == 51) {
				// For state 51 the skill id in pendingSkill selects its own skillValues block;
				// skill 18 reads from entry 162.
				int level = pendingSkill;
				if (Tables.skillLevels[level] > 0) {
					damage = damage * Tables.skillValues[level * 9 + (Tables.skillLevels[level] - 1)] / 100;
				}
				if (damage <= 0) {
					damage = Random.nextInt(0, 2);
				}
			}
			if (critical) {
				// With critDamage 100 a critical hit doubles the damage, so 40 becomes 80.
				damage += damage * critDamage / 100;
			}
			if (critical) {
				World.shakeScreen(8, false);
			}
		}
		if (skill == 57) {
			damage = 99999;
		}
		target.changeHp(-damage);
		playSound(1, false);
		hitAnimFrame = 0;
		hitCount++;
		target.effectTimer = 0;
		Monster number;
		// The damage number spawned here is marked when the hit was critical.
		if ((number = (Monster) World.spawn(-1, -1, -2, damage, 0, -32752, 0, target.x, target.y)) != null) {
			number.drawHint = critical;
		}
		// killMonster is only called from here for the combo states 15 and 18.
		if (target.hp <= 0 && (skill == 15 || skill == 18)) {
			killMonster(target);
		}
	}

	/**
	 * Grants experience 20 + 10 * monster level, divided by the level gap when the player is
	 * higher (gap capped at 6), then adds the experience bonus and multiplies by growth: a level 3
	 * monster gives 50, or 25 to a level 5 player. A roll out of 1000 then picks one reward, each
	 * threshold lowered by dropBonus * 10: above 900 an item from the monster's group, above 800
	 * its equipment, above 600 gold, otherwise nothing.
	 */
	public static void killMonster(Monster target) {
		byte monsterId = target.monsterId;
		short level = Screen.monsterStats[monsterId * 10 + 5];
		int exp = 20 + 10 * level;
		int diff = playerLevel - level;
		if (diff > 0) {
			if (diff > 6) {
				diff = 6;
			}
			exp /= diff;
		}
		gainExp((exp + exp * expBonus / 100) * growth);
		int roll = Random.nextInt(0, 1000);
		if (roll > 900 - dropBonus * 10) {
			short group = Screen.monsterStats[monsterId * 10 + 9];
			if (group != -1) {
				int pick = Random.nextInt(0, 1000);
				int item;
				// Within the group, 70 percent of rolls give the first of its three items, 20
				// percent the second and 10 percent the third.
				if (pick < 700) {
					item = group * 3;
				} else if (pick < 900) {
					item = group * 3 + 1;
				} else {
					item = group * 3 + 2;
				}
				World.spawn(-1, -1, -7, item, 0, 0, 0, target.x, target.y);
			}
		} else if (roll > 800 - dropBonus * 10) {
			short equipment = Screen.monsterStats[monsterId * 10 + 8];
			if (equipment != -1) {
				World.spawn(-1, -1, -6, equipment, 0, 0, 0, target.x, target.y);
			}
		} else if (roll > 600 - dropBonus * 10) {
			short money = Screen.monsterStats[monsterId * 10 + 7];
			// Gold is a random amount between half and all of the monster's gold value, shown as
			// message 0.
			int amount = Random.nextInt(money >> 1, money);
			setMessage((byte) 0, amount);
			gold += amount;
		}
		World.spawn(-1, -1, 22, 0, 0, 0, 0, target.x, target.y);
		target.flags |= 0x40;
		target.flags &= ~2;
		World.removeObject(target);
	}

	/**
	 * Attack is reduced by the defense percentage def * 100 / (def + 100), then varied by up to an
	 * eighth either way. Attack 10 against defense 20: a 16 percent reduction gives (1000 - 160) /
	 * 100 = 8, and the spread is raised to its minimum of 2, so the result is 8 plus or minus a
	 * small random delta. A result of 0 or less becomes a small random value.
	 */
	private static int calcDamage(int monster) {
		short monsterDefense = Screen.monsterStats[monster * 10 + 2];
		short atk = attack;
		int damage = (atk * 100
				- atk * (short) (monsterDefense * 10000 * 100 / (monsterDefense + 100) / 10000)) / 100;
		boolean up = Random.nextInt(0, 2) == 0;
		int spread = damage >> 3;
		if (spread <= 1) {
			spread = 2;
		}
		int delta = Random.nextInt(0, spread);
		return damage <= 0 ? Random.nextInt(0, 2) : up ? damage + delta : damage - delta;
	}

	/**
	 * Mirrors calcDamage with the monster's attack against the player's defense, then lowers the
	 * result by the percentage of resistance skill 21, 22 or 23 for element 1, 2 or 3.
	 */
	private static int calcEnemyDamage(int monster) {
		short atk = Screen.monsterStats[monster * 10 + 1];
		if (cheatAttack) {
			atk = 2000;
			System.out.println("--e_atk------ = " + 2000);
			cheatAttack = false;
		}
		short element = Screen.monsterStats[monster * 10 + 4];
		short def = defense;
		int damage = (atk * 100 - atk * (short) (def * 10000 * 100 / (def + 100) / 10000)) / 100;
		boolean up = Random.nextInt(0, 2) == 0;
		int spread = damage >> 3;
		if (spread <= 1) {
			spread = 2;
		}
		int delta = Random.nextInt(0, spread);
		int result = damage <= 0 ? Random.nextInt(0, 2) : up ? damage + delta : damage - delta;
		// elemental resistances
		if (element != 0) {
			if (element == 1) {
				if (Tables.skillLevels[21] > 0) {
					result -= result * Tables.skillValues[189 + (Tables.skillLevels[21] - 1)] / 100;
				}
			} else if (element == 2) {
				if (Tables.skillLevels[22] > 0) {
					result -= result * Tables.skillValues[198 + (Tables.skillLevels[22] - 1)] / 100;
				}
			} else if (element == 3 && Tables.skillLevels[23] > 0) {
				result -= result * Tables.skillValues[207 + (Tables.skillLevels[23] - 1)] / 100;
			}
		}
		return result;
	}

	/**
	 * Ignored while dying. A roll below dodgeChance dodges with an effect; otherwise the player
	 * turns to face the attacker, enters the hurt state and takes damage.
	 */
	public static void tryEnemyAttack(Monster attacker) {
		if (World.subject.animState != 30) {
			if (Random.nextInt(1, 101) < dodgeChance) {
				World.spawn(-1, -1, -5, 0, 0, -32752, 0, World.subject.x, World.subject.y);
				return;
			}
			World.subject.setDirection((byte) (attacker.getDirection() + 4 & 7));
			World.subject.setState(24, false);
			World.spawn(-1, -1, 19, 0, 0, -32752, 0, World.subject.x, World.subject.y);
			applyEnemyDamage(attacker.monsterId);
		}
	}

	/**
	 * The cheat skips all damage. HP at 0 or less starts the dying state 30 at once, and any world
	 * lock is released on every hit.
	 */
	private static void applyEnemyDamage(int monster) {
		if (cheatActivated) {
			return;
		}
		int damage = calcEnemyDamage(monster);
		World.subject.changeHp(-damage);
		World.spawn(-1, -1, -3, damage, 0, -32752, 0, World.subject.x, World.subject.y);
		if (World.subject.hp <= 0) {
			World.subject.setState(30, true);
			World.subject.setSpeed(0);
		}
		if (World.isLocked()) {
			World.setLock(false);
		}
	}

	/**
	 * The threshold is a fixed 200 HP, not a share of maxHp.
	 */
	public static boolean isHealthLow() {
		if (World.subject.hp < 200) {
			return true;
		}
		return false;
	}

	/**
	 * Only with skill 24 learned and no active object already in state 21, spawns one companion at
	 * the player with a shadow; returns it, or null when none was made.
	 */
	public static Monster spawnSpecial() {
		Monster pet = null;
		if (Tables.skillLevels[24] > 0) {
			for (int i = 1; i < World.unitCount; i++) {
				if (World.objects[i].active && ((Monster) World.objects[i]).state == 21) {
					return null;
				}
			}
			if ((pet = (Monster) World.spawn(-1, -1, 21, 0, 0, 2, 0, World.subject.x, World.subject.y)) != null) {
				pet.setShadow(images[7], -12566456);
			}
		}
		return pet;
	}

	/**
	 * Starts a HUD message; drawMessage shows it for about 21 frames.
	 */
	public static void setMessage(byte type, int param) {
		messageType = type;
		messageParam = param;
		messageTimer = 0;
	}

	/**
	 * Advances the timer each time it draws and builds the text by type: 0 a gold amount, 1 an
	 * item name, 2 an equipment name, 3 to 6 fixed texts, 7 the current area name; other types
	 * draw nothing.
	 */
	private static void drawMessage(Graphics g) {
		if (messageTimer != -1) {
			messageTimer++;
			if (messageTimer > 20) {
				messageTimer = -1;
			}
			String text;
			if (messageType == 0) {
				text = Tables.messageTexts[0] + messageParam + Tables.messageTexts[1];
			} else if (messageType == 1) {
				// itemNames has two entries per item and this takes the first of them.
				text = Tables.messageTexts[0] + Screen.itemNames[messageParam << 1];
			} else if (messageType == 2) {
				text = Tables.messageTexts[0] + Screen.equipNames[messageParam];
			} else if (messageType == 3) {
				text = Tables.messageTexts[2];
			} else if (messageType == 4) {
				text = Tables.messageTexts[3];
			} else if (messageType == 5) {
				text = Tables.messageTexts[4];
			} else if (messageType == 6) {
				text = Tables.messageTexts[5];
			} else if (messageType == 7) {
				text = "Không rõ khu vực";
				if (World.mapId >= 0 && World.mapId < Tables.areaNames.length) {
					text = Tables.areaNames[World.mapId];
				}
			} else {
				return;
			}
			int w = Random.font.stringWidth(text) + 6;
			int h = Random.fontHeight + Random.padding;
			int x = (Screen.width - w) >> 1;
			int y = Screen.height - 58;
			g.setClip(0, 0, Screen.width, Screen.height);
			Random.drawPanel(g, x, y, w, h);
			g.setClip(0, 0, Screen.width, Screen.height);
			Random.drawStyledString(g, text, Screen.width >> 1, y + (Random.padding >> 1),
					Graphics.HCENTER | Graphics.TOP, 12097640, 5781512, 0);
		}
	}

	/**
	 * Starts a slide-in unless the HUD is already shown or sliding in.
	 */
	private static void showHud() {
		if (hudState != 1 && hudState != 2) {
			hudState = 2;
			hudAnimFrame = 0;
		}
	}

	/**
	 * With immediately set the HUD hides at once; otherwise a slide-out starts unless it is hidden
	 * or already sliding out.
	 */
	private static void hideHud(boolean immediately) {
		if (immediately) {
			if (hudState != 0) {
				hudState = 0;
			}
		} else if (hudState != 0 && hudState != 3) {
			hudState = 3;
			hudAnimFrame = 0;
		}
	}

	/**
	 * Advances a slide for 8 frames, then settles it: sliding in becomes shown and sliding out
	 * becomes hidden.
	 */
	private static void updateHudAnim() {
		if (hudAnimFrame != -1) {
			hudAnimFrame++;
			if (hudAnimFrame >= 8) {
				hudAnimFrame = -1;
				hudState = hudState == 2 ? 1 : 0;
			}
		}
	}

	/**
	 * Nothing is drawn while the world is busy. The top block moves 8 pixels per slide frame, in
	 * from -68 or out from 0, and the bottom slot row 3 pixels per frame from 24 below its place,
	 * both snapping to place when the slide settles.
	 */
	private void drawHud(Graphics g) {
		if (World.isBusy()) {
			return;
		}
		if (hudState != 0) {
			// 1 = shown, 2 = sliding in, 3 = sliding out
			int y = 0;
			if (hudState == 2) {
				y = -68;
			}
			if (hudState == 2 || hudState == 3) {
				int shift = 8 * hudAnimFrame;
				y = hudState == 3 ? y - shift : y + shift;
			} else if (hudState == 1) {
				y = 0;
			}
			// Three bars, HP 90, energy 75 and experience 60 pixels wide, 7 pixels apart.
			drawStatBar(g, 0, y, 90, World.subject.hp, World.subject.maxHp, 0);
			drawStatBar(g, 0, y + 7, 75, energy, maxEnergy, 1);
			drawStatBar(g, 0, y + 14, 60, expGained, expToNextLevel, 2);
			y += 23;
			g.setClip(0, 0, Screen.width, Screen.height);
			drawLetters(g, 2, y, "LV");
			drawDigits(g, 22, y + 1, String.valueOf(playerLevel), 1, 0);
			g.setClip(0, 0, Screen.width, Screen.height);
			int slotY = Screen.height - 26;
			if (hudState == 2 || hudState == 3) {
				int shift = 3 * hudAnimFrame;
				if (hudState == 3) {
					slotY = slotY + shift;
				} else {
					slotY += 24;
					slotY = slotY - shift;
				}
			}
			drawQuickSlot(g, 10, slotY, 0);
			drawQuickSlot(g, 38, slotY, 1);
			drawQuickSlot(g, 66, slotY, 2);
			drawQuickSlot(g, 94, slotY, 3);
			int barX = Screen.width - 4 - 28 - 28;
			drawSkillBarSlot(g, barX, slotY, 0);
			drawSkillBarSlot(g, barX + 28, slotY, 1);
			if (minimap != null) {
				int mw = minimap.getWidth();
				drawMinimap(g, Screen.width - mw - 4, 0);
			}
			// Combo counter: while hitCount is above 0, its digits jump up 5, 3 and 1 pixels on
			// the first three frames after a hit, and 11 frames after the last hit the count
			// clears. Only counts below 100 get digits.
			if (images[22] != null && hitCount > 0) {
				int x = Screen.width - images[22].getWidth();
				int lift = 0;
				int shake = 0;
				if (hitAnimFrame == 0) {
					lift = 5;
					shake = 2;
				} else if (hitAnimFrame == 1) {
					lift = 3;
				} else if (hitAnimFrame == 2) {
					lift = 1;
				}
				drawImageClip(g, images[22], x + shake, 66, 0, 0, images[22].getWidth(), images[22].getHeight());
				x += 12;
				if (hitCount < 10) {
					drawImageClip(g, images[23], x, 64 - lift, hitCount * 11, 0, 11, 17);
				} else if (hitCount < 100) {
					drawImageClip(g, images[23], x, 64 - lift, hitCount % 10 * 11, 0, 11, 17);
					drawImageClip(g, images[23], x - 12, 64 - lift, hitCount / 10 * 11, 0, 11, 17);
				}
				hitAnimFrame++;
				if (hitAnimFrame > 10) {
					hitAnimFrame = 0;
					hitCount = 0;
				}
			}
			// Blinking reminders for unspent stat and skill points; the sheet row alternates every
			// frame.
			if (images[21] != null) {
				if (bonusPoints > 0) {
					drawImageClip(g, images[21], Screen.width - 40, Screen.height - 60, 0,
							0 + 24 * (Input.frameCount & 1), 39, 12);
				}
				if (skillPoints > 0) {
					drawImageClip(g, images[21], Screen.width - 40, Screen.height - 45, 0,
							12 + 24 * (Input.frameCount & 1), 39, 12);
				}
			}
			drawMessage(g);
		}
	}

	/**
	 * Dark fill with the frame tile repeated along the top, and a second row along the bottom edge
	 * taken from an 8-pixel region with transform 1.
	 */
	private static void drawTiledPanel(Graphics g, int x, int y, int w, int h) {
		int tiles = w / 16 + 1;
		g.setClip(x, y, w, h);
		g.setColor(0, 32, 32);
		g.fillRect(x, y, w, h);
		for (int i = 0; i < tiles; i++) {
			g.drawImage(images[24], x + i * 16, y, Graphics.TOP | Graphics.LEFT);
		}
		for (int i = 0; i < tiles; i++) {
			Input.drawImageRegion(g, images[24], 0, 0, 16, 8, 1, x + i * 16, y + h - 8, Graphics.TOP | Graphics.LEFT);
		}
	}

	/**
	 * The background turns red when the bound skill costs more energy than the player has. Drawing
	 * also advances the cooldown: it counts one per draw up to skillFlags[skill * 4 + 1] * 10, and
	 * a black pie for the remaining share covers the icon, 240 degrees when a 30-frame cooldown is
	 * at 10.
	 */
	private static void drawQuickSlot(Graphics g, int x, int y, int slot) {
		int skill = quickSlots[slot];
		g.setClip(0, 0, Screen.width, Screen.height);
		g.setColor(16777215);
		g.drawRect(x, y, 23, 23);
		g.setColor(0);
		g.drawRect(x + 1, y + 1, 21, 21);
		if (skill != -1 && energy < Tables.skillFlags[skill * 4 + 2]) {
			g.setColor(157, 8, 13);
		} else {
			g.setColor(53, 55, 68);
		}
		g.fillRect(x + 2, y + 2, 20, 20);
		x += 2;
		y += 2;
		if (skill != -1) {
			drawSkillFrame(g, x + 2, y + 2, skill);
		}
		g.setClip(x, y, 20, 20);
		if (skill != -1 && quickCooldowns[slot] != -1) {
			quickCooldowns[slot]++;
			int total = Tables.skillFlags[skill * 4 + 1] * 10;
			if (quickCooldowns[slot] > total) {
				quickCooldowns[slot] = -1;
			} else {
				int angle = 360 - 360 * quickCooldowns[slot] / total;
				g.setColor(0);
				if (angle > 0) {
					g.fillArc(x - 5, y - 5, 30, 30, 90, angle);
				}
			}
		}
		// key number shown on the slot
		int key = 1;
		if (slot == 0) {
			key = 1;
		} else if (slot == 1) {
			key = 3;
		} else if (slot == 2) {
			key = 7;
		} else if (slot == 3) {
			key = 9;
		}
		x -= 2;
		y -= 2;
		g.setClip(x, y, 6, 7);
		// Digit cells of images[9] are 6 pixels wide, so the label for key 7 starts 42 pixels into
		// the sheet.
		g.drawImage(images[9], x - 6 * key, y, Graphics.TOP | Graphics.LEFT);
	}

	/**
	 * Skill icons are stacked vertically, 16 pixels per skill id.
	 */
	public static void drawSkillFrame(Graphics g, int x, int y, int index) {
		g.setClip(x, y, 16, 16);
		g.drawImage(images[5], x, y - index * 16, Graphics.TOP | Graphics.LEFT);
	}

	/**
	 * Same frame as a quick slot with the item icon and count; the corner label comes from
	 * images[9] at fixed offsets 60 and 67 for the two shortcuts.
	 */
	private static void drawSkillBarSlot(Graphics g, int x, int y, int slot) {
		int item = skillBar[slot][0];
		int count = skillBar[slot][1];
		g.setClip(0, 0, Screen.width, Screen.height);
		g.setColor(16777215);
		g.drawRect(x, y, 23, 23);
		g.setColor(0);
		g.drawRect(x + 1, y + 1, 21, 21);
		g.setColor(53, 55, 68);
		g.fillRect(x + 2, y + 2, 20, 20);
		x += 2;
		y += 2;
		g.setClip(x, y, 20, 20);
		if (item != -1) {
			drawItemIcon(g, x + 2, y + 2, item);
			if (count > 1) {
				drawItemCount(g, x + 2 + 16, y + 2 + 16, count);
			}
		}
		x -= 2;
		y -= 2;
		if (slot == 0) {
			g.setClip(x, y, 7, 7);
			g.drawImage(images[9], x - 60, y, Graphics.TOP | Graphics.LEFT);
		} else if (slot == 1) {
			g.setClip(x, y, 7, 7);
			g.drawImage(images[9], x - 67, y, Graphics.TOP | Graphics.LEFT);
		}
	}

	/**
	 * Thumb length is visible / total of the track, and its step per position is kept in
	 * 1/1024-pixel units; rest, the pixels lost to rounding, is added only at the last position so
	 * the thumb ends flush. A 50-pixel track with 5 of 20 rows visible gives thumb 12, step 2594
	 * and rest 1, so at position 15 the thumb starts at 37 + 1 = 38 and ends at 50.
	 */
	private static void drawScrollThumb(Graphics g, int x, int y, int w, int h, int visible, int total, int pos) {
		g.setClip(0, 0, Screen.width, Screen.height);
		g.setColor(8997198);
		g.fillRect(x, y, w, h);
		g.setColor(14001480);
		h -= 2;
		if (total <= 0) {
			total = 1;
		}
		int thumb = visible * h / total;
		if (thumb > h) {
			thumb = h;
		}
		int step = 0;
		int rest = 0;
		if (visible < total) {
			step = (h - thumb << 10) / (total - visible);
			rest = h - thumb - (step * (total - visible) >> 10);
		}
		if (pos + visible < total) {
			rest = 0;
		}
		g.fillRect(x + 1, y + 1 + (step * pos >> 10) + rest, w - 2, thumb);
	}

	/**
	 * Same thumb maths inside a framed bar with a 7-pixel arrow box at each end; the boxes and the
	 * frame take 15 pixels from the track.
	 */
	public static void drawScrollBar(Graphics g, int x, int y, int w, int h, int visible, int total, int pos) {
		g.setClip(0, 0, Screen.width, Screen.height);
		g.setColor(156, 121, 140);
		g.fillRect(x, y, w, h);
		g.setColor(41, 56, 41);
		w--;
		h--;
		g.drawRect(x, y, w, h);
		g.drawRect(x, y, w, 6);
		g.drawRect(x, y + h - 6, w, 6);
		g.drawLine(x + 1 + (w - 3 >> 1), y + 3, x + (w - 3 >> 1) + 3, y + 3);
		g.drawLine(x + 1 + (w - 3 >> 1) + 1, y + 2, x + 1 + (w - 3 >> 1) + 1, y + 4);
		g.drawLine(x + 1 + (w - 3 >> 1), y + h - 6 + 3, x + (w - 3 >> 1) + 3, y + h - 6 + 3);
		g.drawLine(x + 1 + (w - 3 >> 1) + 1, y + h - 6 + 2, x + 1 + (w - 3 >> 1) + 1, y + h - 6 + 4);
		h -= 15;
		g.setColor(198, 178, 148);
		if (total <= 0) {
			total = 1;
		}
		int thumb = visible * h / total;
		if (thumb > h) {
			thumb = h;
		}
		int step = 0;
		int rest = 0;
		if (visible < total) {
			step = (h - thumb << 10) / (total - visible);
			rest = h - thumb - (step * (total - visible) >> 10);
		}
		if (pos + visible < total) {
			rest = 0;
		}
		g.fillRect(x + 2, y + 8 + (step * pos >> 10) + rest, w - 3, thumb);
	}

	/**
	 * Draws with the given anchor in the standard fill and outline colors; highlight switches to a
	 * lighter pair.
	 */
	private static void drawCenteredText(Graphics g, String text, int x, int y, int anchor, boolean highlight) {
		g.setClip(0, 0, Screen.width, Screen.height);
		int fillColor = 12097640;
		int outlineColor = 5781512;
		if (highlight) {
			fillColor = 12626040;
			outlineColor = 10518600;
		}
		Random.drawStyledString(g, text, x, y, anchor, fillColor, outlineColor, 0);
	}

	/**
	 * Digits are drawn right to left from a 16-pixel sheet, or 24-pixel when style is 1, centred
	 * on x with their bottom at y, and row picks the sheet row. For x 100, style 0 and value 250,
	 * the digits land at 74, 91 and 108, spanning 74 to 124.
	 */
	public static void drawHitNumber(Graphics g, int x, int y, int value, int row, int style) {
		int w = 16;
		int h = 16;
		if (style == 1) {
			w = 24;
			h = 24;
		}
		int step = w + 1;
		int top = y - h;
		int len = String.valueOf(value).length();
		int cx = (x << 1) - step + step * (len - 1) >> 1;
		for (int i = len - 1; i >= 0; i--) {
			int digit = value % 10;
			if (digit >= 0) {
				g.setClip(cx, top, w, h);
				if (style == 1) {
					g.drawImage(images[19], cx - digit * w, top - row * h, Graphics.TOP | Graphics.LEFT);
				} else {
					g.drawImage(images[17], cx - digit * w, top - row * h, Graphics.TOP | Graphics.LEFT);
				}
			}
			cx -= step;
			value /= 10;
		}
	}

	/**
	 * align -1 right-aligns so the last cell ends at x, 0 centres on x, and any other value starts
	 * at x; '/', '*', '+', '-' and '%' use cells 10 to 14 of the 7-pixel sheet, and spaces leave a
	 * gap.
	 */
	public static void drawDigits(Graphics g, int x, int y, String s, int align, int row) {
		int len = s.length();
		int cx = align == -1 ? x - 8 : align == 0 ? (x << 1) - 8 + 8 * (len - 1) >> 1 : x + 8 * (len - 1);
		for (int i = len - 1; i >= 0; i--) {
			char ch = s.charAt(i);
			int index;
			if (ch == '/') {
				index = 10;
			} else if (ch == '*') {
				index = 11;
			} else if (ch == '+') {
				index = 12;
			} else if (ch == '-') {
				index = 13;
			} else if (ch == '%') {
				index = 14;
			} else if (ch == ' ') {
				index = -1;
			} else {
				index = ch - 48;
			}
			if (index >= 0) {
				g.setClip(cx, y, 7, 7);
				g.drawImage(images[1], cx - index * 7, y - row * 7, Graphics.TOP | Graphics.LEFT);
			}
			cx -= 8;
		}
	}

	/**
	 * Upper-cases the text and takes 8-pixel cells from images[2], counted from 'A'.
	 */
	public static void drawLetters(Graphics g, int x, int y, String s) {
		int len = s.length();
		String upper = s.toUpperCase();
		for (int i = 0; i < len; i++) {
			int index = upper.charAt(i) - 65;
			g.setClip(x, y, 8, 8);
			g.drawImage(images[2], x - index * 8, y, Graphics.TOP | Graphics.LEFT);
			x += 8;
		}
	}

	private static void initGameOver() {
		try {
			gameOverImage = ImageLoader.loadImage("gameover" + Screen.imageExt, Screen.transparent, 0, 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static void unloadGameOver() {
		gameOverImage = null;
	}

	/**
	 * Any key press returns to the main menu.
	 */
	private static void updateGameOver() {
		if (Input.anyKeyPressed()) {
			setNextState((byte) 2);
		}
	}

	private static void drawGameOver(Graphics g) {
		g.setColor(0);
		g.fillRect(0, 0, Screen.width, Screen.height);
		if (gameOverImage != null) {
			int y = (Screen.height - gameOverImage.getHeight()) >> 1;
			g.drawImage(gameOverImage, (Screen.width - gameOverImage.getWidth()) >> 1, y, Graphics.TOP | Graphics.LEFT);
			gameOverImage.getHeight();
		} else {
			Random.drawStyledString(g, "Game trên", Screen.width >> 1, (Screen.height - Random.fontHeight) >> 1,
					Graphics.HCENTER | Graphics.TOP, 16711680, 16777215, 0);
		}
		drawSoftKeys(g, -1, 1, false);
	}

	/**
	 * Picks the foreword text by storyStage, 1 giving text 0, 3 text 1 and anything else text 2,
	 * and restarts the scroll.
	 */
	private static void initForeword() {
		try {
			menuImages[4] = ImageLoader.loadImage("foreword" + Screen.imageExt, Screen.transparent, 0, 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
		int index = storyStage == 1 ? 0 : storyStage == 3 ? 1 : 2;
		Random.wrapText(Tables.forewords[index], null, Screen.width - 10);
		menuScroll = 0;
	}

	private static void unloadForeword() {
		menuImages[4] = null;
	}

	/**
	 * Runs five times faster while the action key, key 1 or key 2 is held; drawForeword requests
	 * the menu once the text has passed.
	 */
	private static void updateForeword() {
		menuScroll++;
		if (Input.isHeld(1048576) || Input.isHeld(2) || Input.isHeld(1)) {
			menuScroll += 4;
		}
	}

	/**
	 * Same scroll and fade as drawStory, but the text area starts below the picture and the bottom
	 * is one font height above the screen edge.
	 */
	private static void drawForeword(Graphics g) {
		g.setColor(0);
		g.fillRect(0, 0, Screen.width, Screen.height);
		int top = 10;
		int lineHeight = Random.fontHeight + Random.padding;
		if (menuImages[4] != null) {
			g.drawImage(menuImages[4], Screen.width >> 1, 10, Graphics.HCENTER | Graphics.TOP);
			top = 10 + (menuImages[4].getHeight() + 2);
		}
		g.setClip(0, top, Screen.width, Screen.height - top);
		int bottom = Screen.height - Random.fontHeight;
		int offset = menuScroll;
		for (int i = 0; i < Random.lines.length; i++) {
			int from, to, weight;
			if (bottom - offset < top + lineHeight) {
				from = 0;
				to = 16777215;
				weight = offset - (bottom - (top + lineHeight));
			} else {
				from = 16777215;
				to = 0;
				weight = offset;
			}
			g.setColor(Random.blendColor(from, to, weight, lineHeight));
			g.drawString(Random.lines[i], Screen.width >> 1, bottom - offset, Graphics.HCENTER | Graphics.TOP);
			offset -= lineHeight;
		}
		if (menuScroll > Random.lines.length * lineHeight + (bottom - top) - lineHeight) {
			setNextState((byte) 2);
		}
	}

	/**
	 * Wraps the text for a box of the given width less 6 pixels and the margin, and resets the
	 * scroll position and flags.
	 */
	public static void showDialog(String text, int width) {
		dialogLines = Random.wrapText(text, null, width - 6 - Random.margin);
		dialogScroll = 0;
		canScrollDown = false;
		canScrollUp = false;
	}

	/**
	 * Key 2 scrolls down a line and key 1 up, each only when drawDialog last found more text in
	 * that direction.
	 */
	public static void updateDialogScroll() {
		if (Input.isPressed(2)) {
			if (canScrollDown) {
				dialogScroll = (short) (dialogScroll + 1);
			}
		} else if (Input.isPressed(1) && canScrollUp) {
			dialogScroll--;
			if (dialogScroll < 0) {
				dialogScroll = 0;
			}
		}
	}

	/**
	 * Shows as many lines as fit from dialogScroll on, with the spare height split above and
	 * below; it sets canScrollDown when lines remain below and canScrollUp when scrolled, and
	 * draws the thumb only when either is set.
	 */
	public static void drawDialog(Graphics g, int x, int y, int w, int h) {
		g.setClip(0, 0, Screen.width, Screen.height);
		short rows = (short) (h / (Random.fontHeight + Random.padding));
		short pad = (short) (h % (Random.fontHeight + Random.padding) >> 1);
		int textX = x + (Random.margin >> 1);
		int textY = y + pad;
		canScrollDown = false;
		for (int line = dialogScroll; line < dialogLines.length; line++) {
			if (line - dialogScroll >= rows) {
				canScrollDown = true;
				break;
			}
			drawCenteredText(g, dialogLines[line], textX, textY, Graphics.TOP | Graphics.LEFT, false);
			textY += Random.fontHeight + Random.padding;
		}
		canScrollUp = dialogScroll > 0;
		if (canScrollDown || canScrollUp) {
			drawScrollThumb(g, x + w - 6, y + pad, 4, h - (pad << 1), rows, dialogLines.length, dialogScroll);
		}
	}

	/**
	 * Filled arrowhead with its tip at (x, y): dir 0 points up, 4 down, 2 right and 6 left; a
	 * smaller four-row copy in innerColor is drawn one pixel inside unless the two colors match.
	 */
	public static void drawTriangle(Graphics g, int x, int y, int dir, int outerColor, int innerColor) {
		g.setColor(outerColor);
		switch (dir) {
			case 0:
				for (int i = 0; i < 6; i++) {
					g.drawLine(x - i, y + i, x + i, y + i);
				}
				if (outerColor != innerColor) {
					g.setColor(innerColor);
					for (int i = 0; i < 4; i++) {
						g.drawLine(x - i, y + 1 + i, x + i, y + 1 + i);
					}
				}
				break;
			case 2:
				for (int i = 0; i < 6; i++) {
					g.drawLine(x - i, y - i, x - i, y + i);
				}
				if (outerColor != innerColor) {
					g.setColor(innerColor);
					for (int i = 0; i < 4; i++) {
						g.drawLine(x - 1 - i, y - i, x - 1 - i, y + i);
					}
				}
				break;
			case 4:
				for (int i = 0; i < 6; i++) {
					g.drawLine(x - i, y - i, x + i, y - i);
				}
				if (outerColor != innerColor) {
					g.setColor(innerColor);
					for (int i = 0; i < 4; i++) {
						g.drawLine(x - i, y - 1 - i, x + i, y - 1 - i);
					}
				}
				break;
			case 6:
				for (int i = 0; i < 6; i++) {
					g.drawLine(x + i, y - i, x + i, y + i);
				}
				if (outerColor != innerColor) {
					g.setColor(innerColor);
					for (int i = 0; i < 4; i++) {
						g.drawLine(x + 1 + i, y - i, x + 1 + i, y + i);
					}
				}
				break;
			default:
				break;
		}
	}

	/**
	 * Keys 4 and 8 change the volume by 10 within 0..100 and apply it; frames without either key
	 * change nothing.
	 */
	public static void updateVolumeMenu() {
		if (Input.isPressed(4)) {
			volume -= 10;
			if (volume < 0) {
				volume = 0;
			}
		} else if (Input.isPressed(8)) {
			volume += 10;
			if (volume > 100) {
				volume = 100;
			}
		} else {
			return;
		}
		setVolume(volume);
	}

	/**
	 * Ten bars, each 2 pixels taller than the one before and 7 pixels apart; bar i is filled when
	 * i * 10 is below the volume, so 35 fills four.
	 */
	public static void drawVolumeBar(Graphics g, int x, int y) {
		g.setClip(0, 0, Screen.width, Screen.height);
		g.setColor(61440);
		int barX = x - 36;
		int barY = y;
		int barH = 3;
		int level = 0;
		for (int i = 0; i < 10; i++) {
			if (level < volume) {
				g.setColor(61440);
				g.fillRect(barX, barY, 5, barH);
			}
			g.setColor(0);
			g.drawRect(barX, barY, 5, barH);
			barX += 7;
			barY -= 2;
			barH += 2;
			level += 10;
		}
		drawTriangle(g, x - 35 - 20, y - 5, 6, 0, 11571280);
		drawTriangle(g, x + 35 + 20, y - 5, 2, 0, 11571280);
	}

	/**
	 * Restarts the current track when it reaches end of media and the last request was a loop;
	 * errors are ignored.
	 */
	public final void playerUpdate(Player player, String event, Object data) {
		try {
			if (event.equals("endOfMedia") && soundPlaying) {
				playSound(currentSound, soundPlaying);
			}
		} catch (Exception e) {
		}
	}

	private static void loadSounds(String[] files) {
		soundFiles = files;
		players = new Player[soundFiles.length];
		for (int i = 0; i < players.length; i++) {
			loadSound(i, soundFiles[i]);
		}
	}

	/**
	 * Stops and closes one player and forgets it as the current or paused track; the shared volume
	 * control is dropped, so the next playSound of a different track fetches a new one.
	 */
	private static void closeSound(int index) {
		stopSound(index);
		if (players[index] != null) {
			try {
				players[index].close();
			} catch (Exception e) {
			}
		}
		players[index] = null;
		if (index == currentSound) {
			currentSound = -1;
		}
		if (index == pausedSound) {
			pausedSound = -1;
		}
		volumeControl = null;
	}

	/**
	 * Closes every player, clears the current and paused track and runs the garbage collector;
	 * playSound reloads players from soundFiles when needed.
	 */
	private static void stopAllSounds() {
		pauseAllSounds();
		for (int i = 0; players != null && i < players.length; i++) {
			if (players[i] != null) {
				try {
					players[i].close();
				} catch (Exception e) {
				}
			}
			players[i] = null;
		}
		currentSound = -1;
		pausedSound = -1;
		volumeControl = null;
		System.gc();
	}

	/**
	 * The content type comes from the text after the first dot: mid is played as MIDI and anything
	 * else as WAV. An error leaves the slot null, and playSound then loads it again.
	 */
	private static void loadSound(int index, String file) {
		try {
			String type = file.substring(file.indexOf(".") + 1);
			System.out.println("sound type = " + type);
			players[index] = Manager.createPlayer(new ByteArrayInputStream(ImageLoader.loadBytes(file, Screen.transparent)),
					type.equals("mid") ? "audio/midi" : "audio/x-wav");
			if (players[index].getState() == Player.PREFETCHED) {
				players[index].deallocate();
			}
			players[index].addPlayerListener(instance);
		} catch (Exception e) {
		}
	}

	/**
	 * At volume 0 nothing plays, but a looping request records the track as paused so that
	 * setVolume can start it later. Otherwise the player is realized and prefetched as needed, an
	 * already started player is left alone, and the volume control is taken from the player only
	 * when the track changes.
	 */
	private static void playSound(int index, boolean loop) {
		if (volume == 0) {
			if (loop) {
				currentSound = index;
				pausedSound = currentSound;
			}
			return;
		}
		if (index < 0) {
			return;
		}
		soundPlaying = loop;
		try {
			if (players[index] == null) {
				loadSound(index, soundFiles[index]);
			}
			switch (players[index].getState()) {
				case Player.UNREALIZED:
					players[index].realize();
					// falls through to prefetch
				case Player.REALIZED:
					players[index].prefetch();
					break;
				case Player.PREFETCHED:
					break;
				case Player.STARTED:
					return;
				default:
					return;
			}
			// The level is applied only on a track change; the same track keeps its existing
			// control.
			if (currentSound != index && volume > 0) {
				volumeControl = null;
				volumeControl = (VolumeControl) players[index].getControl("VolumeControl");
				volumeControl.setLevel(volume);
			}
			players[index].start();
			currentSound = index;
		} catch (Exception e) {
		}
	}

	/**
	 * Clamps to 0..100 and applies it. Going to 0 remembers the running track as paused and stops
	 * every player; a later non-zero volume restarts the paused track as a loop.
	 */
	private static void setVolume(int level) {
		if (level < 0) {
			level = 0;
		}
		if (level > 100) {
			level = 100;
		}
		volume = level;
		if (volumeControl != null) {
			volumeControl.setLevel(volume);
		}
		if (volume == 0) {
			if (pausedSound == -1 && currentSound != -1) {
				pausedSound = players[currentSound].getState() == Player.STARTED ? currentSound : -1;
			}
			for (int i = 0; i < players.length; i++) {
				if (players[i] != null) {
					try {
						players[i].stop();
					} catch (Exception e) {
					}
				}
			}
			return;
		}
		if (pausedSound != -1) {
			System.out.println("sndPauseIdx" + pausedSound);
			playSound(pausedSound, true);
			pausedSound = -1;
		}
	}

	/**
	 * Does nothing at volume 0, because setVolume has already stopped the players.
	 */
	private static void stopSound(int index) {
		if (volume == 0) {
			return;
		}
		if (players[index] != null) {
			try {
				players[index].stop();
			} catch (Exception e) {
			}
		}
	}

	private static void pauseAllSounds() {
		if (players != null) {
			for (int i = 0; i < players.length; i++) {
				stopSound(i);
			}
		}
	}

	/**
	 * Writes eight single bytes in a fixed order that loadOptions reads back the same way: volume,
	 * growth, auto attack, purchase state, story stage, reward index, help flag and purchase
	 * count. A new field has to be appended in both places.
	 */
	public static void saveOptions() {
		byte[] data = null;
		ByteArrayOutputStream bytes = null;
		DataOutputStream out = null;
		try {
			bytes = new ByteArrayOutputStream();
			out = new DataOutputStream(bytes);
			out.writeByte(volume);
			out.writeByte(growth);
			out.writeByte(autoAttackUnlocked ? 1 : 0);
			out.writeByte(Popup.purchaseState);
			out.writeByte(storyStage);
			out.writeByte(smsBuyIndex);
			System.out.println("-------saveOption--------smsBuyEquipTime =" + smsBuyIndex);
			out.writeByte(helpUnlocked ? 1 : 0);
			out.writeByte(Popup.purchaseCount);
			data = bytes.toByteArray();
			out.close();
			bytes.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				out.close();
				bytes.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		Input.saveRecord(data, "robot2option");
	}

	/**
	 * A missing record leaves the defaults; a short or damaged record stops at the first failed
	 * read, with the fields read before it already set.
	 */
	private static void loadOptions() {
		byte[] data = Input.loadRecord("robot2option");
		if (data != null) {
			ByteArrayInputStream bytes = null;
			DataInputStream in = null;
			try {
				bytes = new ByteArrayInputStream(data);
				in = new DataInputStream(bytes);
				volume = in.readByte();
				growth = in.readByte();
				autoAttackUnlocked = in.readByte() == 1;
				Popup.purchaseState = in.readByte();
				storyStage = in.readByte();
				smsBuyIndex = in.readByte();
				System.out.println("------loadOption---------smsBuyEquipTime =" + smsBuyIndex);
				helpUnlocked = in.readByte() == 1;
				Popup.purchaseCount = in.readByte();
				in.close();
				bytes.close();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				try {
					in.close();
					bytes.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Record layout read back by loadGame in the same order: stats, gold, HP, energy, experience
	 * and points, one byte per skill level, the map entry, the name, the inventory as a
	 * length-prefixed block, bag and equipment rows (item as a short, gems as bytes), quick slots
	 * with cooldowns, and shortcut item ids. Shortcut counts are not stored; loadGame rebuilds
	 * them.
	 */
	public static void saveGame() {
		byte[] data = null;
		ByteArrayOutputStream bytes = null;
		DataOutputStream out = null;
		try {
			bytes = new ByteArrayOutputStream();
			out = new DataOutputStream(bytes);
			out.writeShort(playerLevel);
			out.writeShort(baseAttack);
			out.writeShort(baseDefense);
			out.writeShort(baseAgility);
			out.writeShort(bonusAttack);
			out.writeInt(gold);
			out.writeShort(World.subject.hp);
			out.writeShort(energy);
			out.writeInt(expGained);
			out.writeShort(skillPoints);
			out.writeShort(bonusPoints);
			for (int i = 0; i < Tables.skillLevels.length; i++) {
				out.writeByte(Tables.skillLevels[i]);
			}
			out.writeInt(Input.sceneId);
			out.writeByte(World.mapId);
			out.writeByte(World.spawnGroup);
			out.writeByte(World.stageZ);
			out.writeByte(World.entryTileX);
			out.writeByte(World.entryTileY);
			out.writeByte(World.entryDirection);
			out.writeByte(World.entryEvent);
			out.writeShort(World.entrySceneId);
			out.writeUTF(Input.playerName);
			byte[] bag = inventory.toBytes();
			out.writeInt(bag.length);
			out.write(bag);
			for (int i = 0; i < bagSlots.length; i++) {
				out.writeShort(bagSlots[i][0]);
				out.writeByte(bagSlots[i][1]);
				out.writeByte(bagSlots[i][2]);
				out.writeByte(bagSlots[i][3]);
			}
			for (int i = 0; i < equipSlots.length; i++) {
				out.writeShort(equipSlots[i][0]);
				out.writeByte(equipSlots[i][1]);
				out.writeByte(equipSlots[i][2]);
				out.writeByte(equipSlots[i][3]);
			}
			for (int i = 0; i < quickSlots.length; i++) {
				out.writeByte(quickSlots[i]);
				out.writeShort(quickCooldowns[i]);
			}
			for (int i = 0; i < skillBar.length; i++) {
				out.writeByte(skillBar[i][0]);
			}
			data = bytes.toByteArray();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				out.close();
				bytes.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		Input.saveRecord(data, "robot2");
		System.out.println("RMS save OK");
	}

	/**
	 * Returns false when no record exists or any read fails, with values read before the failure
	 * left in place. On success it rebuilds shortcut counts, the experience threshold and all
	 * derived stats after the raw fields are set.
	 */
	private static boolean loadGame() {
		byte[] data = Input.loadRecord("robot2");
		if (data != null) {
			ByteArrayInputStream bytes = null;
			DataInputStream in = null;
			try {
				bytes = new ByteArrayInputStream(data);
				in = new DataInputStream(bytes);
				playerLevel = in.readShort();
				baseAttack = in.readShort();
				baseDefense = in.readShort();
				baseAgility = in.readShort();
				bonusAttack = in.readShort();
				gold = in.readInt();
				World.subject.hp = in.readShort();
				energy = in.readShort();
				expGained = in.readInt();
				skillPoints = in.readShort();
				bonusPoints = in.readShort();
				for (int i = 0; i < Tables.skillLevels.length; i++) {
					Tables.skillLevels[i] = in.readByte();
				}
				Input.sceneId = in.readInt();
				World.mapId = in.readByte();
				World.spawnGroup = in.readByte();
				World.stageZ = in.readByte();
				World.entryTileX = in.readByte();
				World.entryTileY = in.readByte();
				World.entryDirection = in.readByte();
				World.entryEvent = in.readByte();
				World.entrySceneId = in.readShort();
				Input.playerName = in.readUTF();
				byte[] bag = new byte[in.readInt()];
				in.read(bag);
				inventory.fromBytes(bag);
				for (int i = 0; i < bagSlots.length; i++) {
					bagSlots[i][0] = in.readShort();
					bagSlots[i][1] = in.readByte();
					bagSlots[i][2] = in.readByte();
					bagSlots[i][3] = in.readByte();
				}
				for (int i = 0; i < equipSlots.length; i++) {
					equipSlots[i][0] = in.readShort();
					equipSlots[i][1] = in.readByte();
					equipSlots[i][2] = in.readByte();
					equipSlots[i][3] = in.readByte();
				}
				for (int i = 0; i < quickSlots.length; i++) {
					quickSlots[i] = in.readByte();
					quickCooldowns[i] = in.readShort();
				}
				for (int i = 0; i < skillBar.length; i++) {
					skillBar[i][0] = in.readByte();
				}
				// These three calls depend on the loaded fields, so they must stay after all
				// reads.
				refreshSkillBar();
				updateExpNeeded();
				recalcStats();
				System.out.println("RMS load OK");
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			} finally {
				try {
					in.close();
					bytes.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return true;
		}
		return false;
	}

	/**
	 * Replaces the canvas with a text box and clears inputText, so a caller polling for a non-null
	 * value sees only the new answer; commandAction restores the canvas.
	 */
	private void showTextBox(String title, String text, int maxSize, int constraints) {
		inputText = null;
		inputBox = new TextBox(title, text, maxSize, constraints);
		inputBox.addCommand(new Command(Tables.softKeyLabels[0], Command.OK, 1));
		inputBox.addCommand(new Command(Tables.softKeyLabels[1], Command.BACK, 1));
		inputBox.setCommandListener(this);
		Display.getDisplay(Input.midlet).setCurrent(inputBox);
	}

	/**
	 * Acts only while the text box is on screen. OK takes the text: constraints whose low two bits
	 * are 0, such as TextField.ANY, accept it as typed; others must parse as an integer, a string
	 * of more than six characters being checked as its first five characters and the rest so a
	 * long number does not overflow int. Invalid or empty input gives an empty string, and Back
	 * always does.
	 */
	public final void commandAction(Command command, Displayable displayable) {
		if (Display.getDisplay(Input.midlet).getCurrent() != this) {
			if (command.getLabel().compareTo(Tables.softKeyLabels[0]) == 0) {
				if (inputBox.getString() != null && inputBox.getString().length() != 0) {
					if ((inputBox.getConstraints() & 2) == 0 && (inputBox.getConstraints() & 3) == 0) {
						inputText = inputBox.getString();
					} else {
						// numeric input must parse as a number
						try {
							String value = inputBox.getString();
							if (value.length() > 6) {
								Integer.valueOf(value.substring(5));
								Integer.valueOf(value.substring(0, 5));
							} else {
								Integer.valueOf(value);
							}
							inputText = inputBox.getString();
						} catch (Exception e) {
							inputText = "";
						}
					}
				} else {
					inputText = "";
				}
				Display.getDisplay(Input.midlet).setCurrent(this);
			}
			if (command.getLabel().compareTo(Tables.softKeyLabels[1]) == 0) {
				inputText = "";
				Display.getDisplay(Input.midlet).setCurrent(this);
			}
		}
	}

	/**
	 * Applies the reward for a purchase id, adds copies of item 38 to the inventory, saves both
	 * records and returns the name from Popup.itemNames with any detail appended. Id 1 raises
	 * growth, id 2 gives the next of five fixed equipment items, id 5 resets the base stats with a
	 * refund, and id 6 revives with full HP and energy and hits each active, animating monster
	 * that isValidTarget accepts with state 57 for 99999.
	 */
	public static String buyItem(int id) {
		System.out.println("--one-------smsBuyEquipTime =" + smsBuyIndex);
		String text = Popup.itemNames[id];
		if (id == 0) {
			skillPoints += 5;
			inventory.add(38);
			inventory.add(38);
			inventory.add(38);
			inventory.add(38);
		} else if (id == 1) {
			// growth goes from 1 to 3, then up by 3 to a cap of 9: 3, 6, 9, 9.
			if (growth <= 1) {
				growth = 3;
			} else {
				growth += 3;
				if (growth > 9) {
					growth = 9;
				}
			}
			text = text + growth;
			inventory.add(38);
			inventory.add(38);
			inventory.add(38);
			inventory.add(38);
		} else if (id == 2) {
			System.out.println("---------------smsBuyEquipTime =" + smsBuyIndex);
			int equipId = 0;
			if (smsBuyIndex == 0) {
				equipId = 83;
				addToBag(83);
			} else if (smsBuyIndex == 1) {
				equipId = 62;
				addToBag(62);
			} else if (smsBuyIndex == 2) {
				equipId = 29;
				addToBag(29);
			} else if (smsBuyIndex == 3) {
				equipId = 41;
				addToBag(41);
			} else if (smsBuyIndex == 4) {
				equipId = 101;
				addToBag(101);
			}
			smsBuyIndex++;
			if (smsBuyIndex > 4) {
				smsBuyIndex = 0;
			}
			text = text + Screen.equipNames[equipId];
			inventory.add(38);
			inventory.add(38);
			inventory.add(38);
			inventory.add(38);
		} else if (id == 3) {
			gold += 30000;
			inventory.add(38);
			inventory.add(38);
			inventory.add(38);
			inventory.add(38);
		} else if (id == 4) {
			inventory.add(38);
			inventory.add(38);
			inventory.add(38);
			inventory.add(38);
			inventory.add(38);
			inventory.add(38);
			inventory.add(38);
			inventory.add(38);
			inventory.add(38);
		} else if (id == 5) {
			// (level - 1) * 3 equals the stat points gainExp has granted so far; level 6 gives 15.
			bonusPoints = (short) ((playerLevel - 1) * 3);
			baseAttack = 10;
			baseDefense = 8;
			baseAgility = 3;
			bonusAttack = 0;
			recalcStats();
			inventory.add(38);
			inventory.add(38);
			inventory.add(38);
			inventory.add(38);
		} else if (id == 6) {
			World.subject.changeHp(World.subject.maxHp);
			energy = maxEnergy;
			World.subject.setState(0, true);
			World.spawn(-1, -1, 12, 0, 0, -32752, 0, World.subject.x, World.subject.y);
			needRedraw = true;
			for (int i = 1; i < World.unitCount; i++) {
				if (World.objects[i].active && ((Monster) World.objects[i]).isAnimating()
						&& World.subject.isValidTarget(World.objects[i], 20)) {
					hitMonster((Monster) World.objects[i], 57);
				}
			}
			inventory.add(38);
			inventory.add(38);
			inventory.add(38);
			inventory.add(38);
			inventory.add(38);
			Random.setState(Random.stateNormal);
		} else if (id == 7) {
			autoAttackUnlocked = true;
			inventory.add(38);
			inventory.add(38);
			inventory.add(38);
			inventory.add(38);
		} else if (id == 8) {
			helpUnlocked = true;
			inventory.add(38);
			inventory.add(38);
			inventory.add(38);
			inventory.add(38);
		}
		saveGame();
		saveOptions();
		return text;
	}

	public static void finishShop(int item) {
		if (item == 8) {
			setNextState((byte) 2);
		}
	}

	/**
	 * Counts objects after index 0 for which isMoving() is true; none counted means the area is
	 * clear.
	 */
	public static boolean isAllEnemiesDead() {
		byte count = 0;
		for (int i = 1; i < World.unitCount; i++) {
			if (((Monster) World.objects[i]).isMoving()) {
				count++;
			}
		}
		if (count == 0) {
			return true;
		}
		return false;
	}

	/**
	 * Decodes a UTF-8 resource by hand: three-byte and two-byte sequences become one char, single
	 * bytes below 0x80 are copied, and any other byte is dropped. Returns null when reading fails,
	 * including a sequence cut off at the end of the stream.
	 */
	public static String readUtf8Resource(String name) {
		DataInputStream in = new DataInputStream(Input.midlet.getClass().getResourceAsStream(name));
		StringBuffer buffer = new StringBuffer();
		String text = null;
		try {
			int read;
			while ((read = in.read()) != -1) {
				byte b = (byte) read;
				if ((b & 0xf0) == 224) {
					int high = ((b & 0xf) << 6) + (in.readByte() & 0x3f);
					int ch = (high << 6) + (in.readByte() & 0x3f);
					// skip the byte order mark
					if (ch != 65279) {
						buffer.append((char) ch);
					}
					continue;
				}
				if ((b & 0xe0) == 192) {
					int ch = ((b & 0x1f) << 6) + (in.readByte() & 0x3f);
					if (ch != 65279) {
						buffer.append((char) ch);
					}
					continue;
				}
				// Continuation bytes and four-byte lead bytes reach this test and fail it, so they
				// add nothing.
				if ((b & 0x80) == 0) {
					buffer.append((char) (b & 0xff));
				}
			}
			text = new String(buffer);
			System.out.println(text);
		} catch (Exception e) {
		} finally {
			try {
				in.close();
			} catch (Exception e) {
			}
		}
		return text;
	}

	/**
	 * A bar w wide and h high with a slanted right end: a rectangle w - h wide followed by a right
	 * triangle with sides h.
	 */
	private static void drawSlantBar(Graphics g, int x, int y, int w, int h, int color) {
		g.setClip(x, y, w + 5, h);
		g.setColor(color);
		g.fillRect(x, y, w - h, h);
		g.fillTriangle(x + w - h, y, x + w, y, x + w - h, y + h);
	}

	/**
	 * fill is the value's share of the inner width w - 4 in 8-bit fixed point: 230 of 460 HP on
	 * the 90-pixel bar gives 43 pixels. Layers go white frame, black, background color, trailing
	 * bar, fill, then a highlight line.
	 */
	public static void drawStatBar(Graphics g, int x, int y, int w, int value, int max, int type) {
		g.setClip(0, 0, Screen.width, Screen.height);
		int[] colors = null;
		short shown = 0;
		if (type == 0) {
			colors = Tables.hpColors;
		} else if (type == 1) {
			colors = Tables.mpColors;
		} else if (type == 2) {
			colors = Tables.expColors;
		}
		int fill = (value << 8) * (w - 4) / max >> 8;
		// the trailing bar shrinks one pixel per frame towards the current value
		if (type == 0) {
			if (hpBarShown != fill) {
				// A reset snaps the trailing bar, used after a menu closes; a rise also snaps, so
				// only losses animate.
				if (hpBarReset) {
					hpBarShown = (short) fill;
					hpBarReset = false;
				} else {
					hpBarShown = (short) (hpBarShown > fill ? hpBarShown - 1 : fill);
				}
			}
			shown = hpBarShown;
		} else if (type == 1) {
			if (mpBarShown != fill) {
				if (mpBarReset) {
					mpBarShown = (short) fill;
					mpBarReset = false;
				} else {
					mpBarShown = (short) (mpBarShown > fill ? mpBarShown - 1 : fill);
				}
			}
			shown = mpBarShown;
		}
		drawSlantBar(g, x, y, w + 2, 8, 16777215);
		drawSlantBar(g, x + 1, y + 1, w - 1, 6, 0);
		// The experience bar (type 2) has no trailing bar, so shown stays 0 for it.
		drawSlantBar(g, x + 2, y + 2, w - 4, 4, colors[0]);
		drawSlantBar(g, x + 2, y + 2, shown, 4, colors[1]);
		drawSlantBar(g, x + 2, y + 2, fill, 4, colors[2]);
		g.setColor(colors[3]);
		g.drawLine(x + 1, y + 8 - 3, x + 1 + fill - 3, y + 8 - 3);
	}

	/**
	 * Draws two jagged lines from (x1, y1) to (x2, y2), white then a second color, each made of
	 * segments + 1 pieces whose inner points lie at even steps along the straight line plus random
	 * jitter; offsetX and offsetY shift world positions to the screen. Positions use 8-bit fixed
	 * point, so 3 segments put t at 64, 128 and 192 out of 256.
	 */
	public static void drawLightning(Graphics g, int x1, int y1, int x2, int y2, int offsetX, int offsetY,
			int segments) {
		g.setClip(0, 0, Screen.width, Screen.height);
		int px = x1;
		int py = y1;
		g.setColor(16777215);
		for (int i = 0; i < segments; i++) {
			int t = toFixed(i + 1) / (segments + 1);
			int nx = fromFixed(t * x2 + (toFixed(1) - t) * x1) + randomInt(13) - 6;
			int ny = fromFixed(t * y2 + (toFixed(1) - t) * y1) + randomInt(13) - 6;
			g.drawLine(px - offsetX, py - offsetY, nx - offsetX, ny - offsetY);
			px = nx;
			py = ny;
		}
		g.drawLine(px - offsetX, py - offsetY, x2 - offsetX, y2 - offsetY);
		px = x1;
		py = y1;
		g.setColor(9223400);
		for (int i = 0; i < segments; i++) {
			int t = toFixed(i + 1) / (segments + 1);
			int nx = fromFixed(t * x2 + (toFixed(1) - t) * x1) + randomInt(13) - 6;
			int ny = fromFixed(t * y2 + (toFixed(1) - t) * y1) + randomInt(13) - 6;
			g.drawLine(px - offsetX, py - offsetY, nx - offsetX, ny - offsetY);
			px = nx;
			py = ny;
		}
		g.drawLine(px - offsetX, py - offsetY, x2 - offsetX, y2 - offsetY);
	}

	private static int toFixed(int value) {
		return value << 8;
	}

	private static int fromFixed(int value) {
		return value >> 8;
	}

	private static int randomInt(int max) {
		return Random.nextInt(0, max);
	}
}
