/*
 * Runs the game loop on its own thread and turns key events into per-frame bit masks. The key
 * callbacks only add bits to newPresses and newTaps under lock. At the top of each frame run moves
 * those bits into pressed and tapped, so isPressed and isDoubleTapped give the same answer for a
 * whole update; it then calls update, repaints and sleeps out the rest of the frame. A subclass
 * supplies update, render and onPause. start begins the loop, exitApp ends it after the current
 * frame, and then onPause runs and the MIDlet is destroyed.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public abstract class Input extends Canvas implements Runnable {
	public static XMessage midlet;
	public static boolean softKeysSwapped = false;
	public static boolean exitRequested = false;
	public static int frameCount = 0;
	/**
	 * The frame period is 1000 / framesPerSecond ms, which is 66 at 15, so this must not be 0.
	 */
	public static int framesPerSecond = 15;
	public static String playerName = "HERO";
	public static int sceneId = 0;
	public static byte[][] skillTable;

	/**
	 * A second press of the same key counts as a double tap if it comes no more than this many
	 * frames, counted by frameCount, after the first.
	 */
	private static final int DOUBLE_TAP_FRAMES = 8;
	private static final Object lock = new Object();
	// state the game sees during one frame
	private static int held = 0;
	private static int pressed = 0;
	private static int tapped = 0;
	// collected by the key events until the next frame starts
	private static int newPresses = 0;
	private static int newTaps = 0;
	private static int lastKey = 0;
	private static int lastKeyFrame = 0;

	private Thread thread;

	public Input(XMessage midlet) {
		Input.midlet = midlet;
	}

	public abstract void update();

	public abstract void render(Graphics g);

	public abstract void onPause();

	protected void paint(Graphics g) {
		g.setFont(Random.font);
		render(g);
	}

	protected void hideNotify() {
		clearCache();
	}

	protected void showNotify() {
		clearCache();
	}

	// starts the game loop once
	final void start() {
		// The thread is never reset, so only the first call starts a loop and later calls do
		// nothing.
		if (thread == null) {
			thread = new Thread(this);
			thread.start();
		}
	}

	public void run() {
		while (!exitRequested) {
			long begin = System.currentTimeMillis();
			// this frame's presses: the ones since the last frame
			synchronized (lock) {
				// Presses since the last frame replace the old set, so a press shows in a single
				// update only; a key kept down is seen through held.
				pressed = newPresses;
				// a second press counts as a double tap for as long as it is held
				tapped = newTaps | (tapped & held);
				newPresses = 0;
				newTaps = 0;
			}
			update();
			frameCount++;
			repaint();
			serviceRepaints();
			// If update and painting took longer than the period, wait is negative and the thread
			// still sleeps 1 ms. For example, a 70 ms frame at 15 fps sleeps 1 ms instead of -4.
			long wait = 1000 / framesPerSecond - (System.currentTimeMillis() - begin);
			try {
				Thread.sleep(wait > 0 ? wait : 1);
			} catch (InterruptedException e) {
			}
		}
		// An exception from onPause is swallowed so that notifyDestroyed is still reached.
		try {
			onPause();
		} catch (Throwable t) {
		}
		midlet.notifyDestroyed();
	}

	protected void keyPressed(int keyCode) {
		int mask = keyMask(keyCode);
		if (mask == 0) {
			return;
		}
		synchronized (lock) {
			held |= mask;
			newPresses |= mask;
			// Example: key 6 pressed at frame 100 and again at 107 sets its tap bit; a second
			// press at 109 is more than 8 frames later and starts a new pair instead.
			if (mask == lastKey && frameCount - lastKeyFrame <= DOUBLE_TAP_FRAMES) {
				newTaps |= mask;
				// Clearing lastKey makes a third quick press start a new pair rather than tap
				// again.
				lastKey = 0;
			} else {
				lastKey = mask;
				lastKeyFrame = frameCount;
			}
		}
	}

	protected void keyReleased(int keyCode) {
		int mask = keyMask(keyCode);
		synchronized (lock) {
			// keyMask gives 0 for an unmapped key, which leaves held unchanged.
			held &= ~mask;
		}
	}

	private int keyMask(int keyCode) {
		// Digits 2, 4, 6 and 8 return their own bit plus the direction bit that getGameAction
		// below gives for up, left, right and down. Digit 5 returns its own bit plus the fire bit
		// 1048576, so the keypad steers and confirms like the navigation keys.
		switch (keyCode) {
			case KEY_NUM0:
				return 16;
			case KEY_NUM1:
				return 32;
			case KEY_NUM2:
				return 64 | 1;
			case KEY_NUM3:
				return 128;
			case KEY_NUM4:
				return 256 | 4;
			case KEY_NUM5:
				return 512 | 1048576;
			case KEY_NUM6:
				return 1024 | 8;
			case KEY_NUM7:
				return 2048;
			case KEY_NUM8:
				return 4096 | 2;
			case KEY_NUM9:
				return 8192;
			case KEY_STAR:
				return 16384;
			case KEY_POUND:
				return 32768;
			// These raw codes are checked before getGameAction and give the two soft-key bits; -5
			// gives the fire bit.
			case -6:
			case -21:
			case 21:
				return 65536;
			case -7:
			case -22:
			case 22:
				return 131072;
			case -5:
				return 1048576;
			default:
				break;
		}
		// getGameAction can throw for a code the device does not know; that case and any other
		// action give 0, which keyPressed ignores.
		try {
			switch (getGameAction(keyCode)) {
				case UP:
					return 1;
				case DOWN:
					return 2;
				case LEFT:
					return 4;
				case RIGHT:
					return 8;
				case FIRE:
					return 1048576;
				default:
					break;
			}
		} catch (Exception e) {
			// unknown key code
		}
		return 0;
	}

	public static boolean isPressed(int mask) {
		return (pressed & mask) != 0;
	}

	public static boolean isHeld(int mask) {
		return (held & mask) != 0;
	}

	public static boolean isDoubleTapped(int mask) {
		return (tapped & mask) != 0;
	}

	public static boolean isSelect() {
		// With softKeysSwapped false, select is fire or the 131072 soft key and cancel is the
		// 65536 one; setting the flag swaps the two soft keys.
		return isPressed(1048576) || isPressed(softKeysSwapped ? 65536 : 131072);
	}

	public static boolean isCancel() {
		return isPressed(softKeysSwapped ? 131072 : 65536);
	}

	public static boolean anyKeyPressed() {
		return pressed != 0;
	}

	/**
	 * Called on both hide and show, so a key released while the canvas was hidden does not stay in
	 * held. lastKey and lastKeyFrame are kept.
	 */
	public static void clearCache() {
		synchronized (lock) {
			held = 0;
			pressed = 0;
			tapped = 0;
			newPresses = 0;
			newTaps = 0;
		}
	}

	public static void exitApp() {
		exitRequested = true;
	}

	public static void setFontSize(int px) {
		// Sizes up to 12 px pick the small system font and larger ones the medium. padding is a
		// quarter of the font height, so a 16 px font gives 4.
		Font f = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, px <= 12 ? Font.SIZE_SMALL : Font.SIZE_MEDIUM);
		Random.font = f;
		Random.fontHeight = f.getHeight();
		Random.padding = Random.fontHeight >> 2;
		Random.charWidth = f.charWidth('W');
		// wide enough for a short soft-key label (RGC places one at width - margin - 2)
		Random.margin = Random.charWidth * 3;
	}

	public static void drawText(Graphics g, String s, int x, int y, int anchor, boolean flag) {
		g.setFont(Random.font);
		g.drawString(s, x, y, anchor);
	}

	public static void drawImageRegion(Graphics g, Image img, int sx, int sy, int w, int h, int transform, int x,
			int y, int anchor) {
		if (img != null) {
			g.drawRegion(img, sx, sy, w, h, transform, x, y, anchor);
		}
	}

	public static void saveRecord(byte[] data, String store) {
		if (data == null) {
			return;
		}
		RecordStore rs = null;
		try {
			rs = RecordStore.openRecordStore(store, true);
			// A new store gets the data as record 1 through addRecord, and later saves overwrite
			// record 1, so a store holds a single record. Any RMS error is dropped.
			if (rs.getNumRecords() == 0) {
				rs.addRecord(data, 0, data.length);
			} else {
				rs.setRecord(1, data, 0, data.length);
			}
		} catch (Exception e) {
		} finally {
			if (rs != null) {
				try {
					rs.closeRecordStore();
				} catch (Exception e) {
				}
			}
		}
	}

	public static byte[] loadRecord(String store) {
		RecordStore rs = null;
		try {
			// Opening without create makes a missing store throw, so the result is null both when
			// nothing was saved and when reading fails.
			rs = RecordStore.openRecordStore(store, false);
			return rs.getRecord(1);
		} catch (Exception e) {
			return null;
		} finally {
			if (rs != null) {
				try {
					rs.closeRecordStore();
				} catch (Exception e) {
				}
			}
		}
	}
}
