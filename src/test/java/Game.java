
import org.microemu.app.Headless;
import org.microemu.log.Logger;
import org.microemu.log.LoggingEvent;

/** Starts the game's MIDlet in MicroEmulator (headless, in-memory RMS) and drives it through its own keys and loop. */
public final class Game {
	public static final int FIRE = -5;
	public static final int LEFT_SOFT = -6;
	public static final int RIGHT_SOFT = -7;

	public interface Condition {
		boolean holds();
	}

	/** Starts the MIDlet as MicroEmulator does and waits for the canvas. */
	public static RobotGameCanvas start() {
		// The system class loader option lets the test read the same static fields the game
		// writes.
		Headless.main(new String[] { "--usesystemclassloader", "XMessage" });
		// The emulator logs notifyDestroyed when the MIDlet exits, which is what sets destroyed.
		Logger.addAppender((LoggingEvent event) -> destroyed |= "notifyDestroyed".equals(event.getMessage()));
		// A counted frame means the game loop is running.
		waitFor(() -> RobotGameCanvas.instance != null && Input.frameCount > 0);
		return RobotGameCanvas.instance;
	}

	/** Starts the game and answers the sound prompt with fire, then waits for the main menu. */
	public static RobotGameCanvas startToMenu() {
		RobotGameCanvas canvas = start();
		waitFor(() -> RobotGameCanvas.gameState == 0 && RobotGameCanvas.loadStage == 1);
		press(FIRE);
		waitFor(() -> RobotGameCanvas.gameState == 2);
		return canvas;
	}

	/** true once the MIDlet has told MicroEmulator it is destroyed */
	public static volatile boolean destroyed;


	/** A key code of the device for a game action such as Canvas.UP. */
	public static int key(int gameAction) {
		return RobotGameCanvas.instance.getKeyCode(gameAction);
	}

	/** From the title: "Chơi mới", the first answer to the name question, the foreword skipped, until play shows. */
	public static void toGame() {
		while (RobotGameCanvas.menuPage != 4) {
			press(FIRE);
		}
		waitFor(() -> GameMenu.getPhase() == 2);
		press(FIRE);
		waitFor(() -> RobotGameCanvas.menuPage == 6);
		press(RIGHT_SOFT);
		waitFor(() -> RobotGameCanvas.gameState == 8 && Random.getState() == Random.stateNormal);
	}

	/** A new game from the title, its opening dialog advanced with fire. */
	public static void newGame() {
		toGame();
		while (World.isBusy()) {
			press(FIRE);
		}
	}

	/** Presses and releases a key, holding it for one frame of the game's loop. */
	public static void press(int keyCode) {
		RobotGameCanvas.instance.keyPressed(keyCode);
		// Held for one frame so the loop sees it, then one more frame so the release is seen
		// before the next key.
		frames(1);
		RobotGameCanvas.instance.keyReleased(keyCode);
		frames(1);
	}

	public static void pressAction(int gameAction) {
		press(key(gameAction));
	}

	public static void hold(int keyCode, int frames) {
		// Unlike press, this returns right after the release without waiting a frame.
		RobotGameCanvas.instance.keyPressed(keyCode);
		frames(frames);
		RobotGameCanvas.instance.keyReleased(keyCode);
	}

	/** Waits for the game's loop to run n more frames. */
	public static void frames(int n) {
		final int until = Input.frameCount + n;
		waitFor(() -> Input.frameCount >= until);
	}

	public static void waitFor(Condition condition) {
		// A wait past 10 seconds fails the test instead of hanging; it polls every 5 ms.
		long end = System.currentTimeMillis() + 10000;
		while (!condition.holds()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for the game");
			}
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

}
