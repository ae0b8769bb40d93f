/*
 * Presses keys in the running game to check purchase popups. Unpaid offers on the extras screen,
 * at the Save entry and on entering map 24 grant nothing, while a charge made payable first
 * through SmsBilling.payNextCharge adds 30000 gold and saves it. Each test reaches free play
 * through play(), which starts a new game only when gameState is not already 8, so the tests share
 * one game.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.Test;

public class PurchaseTest {
	@BeforeClass
	public static void start() {
		Game.startToMenu();
	}

	/** In play with no menu open: from the title New game, first answer, skip the foreword. */
	private static void play() {
		if (RobotGameCanvas.gameState != 8) {
			Game.waitFor(() -> RobotGameCanvas.gameState == 2);
			Game.newGame();
		}
		// Presses until subState reads 0, however many foreword steps there are, and not at all
		// when it is already 0.
		while (RobotGameCanvas.subState != 0) {
			Game.press(Game.RIGHT_SOFT);
		}
		Game.waitFor(() -> Random.getState() == Random.stateNormal);
	}

	/**
	 * Makes a single press, then waits until the popup with that id is open, so that the caller's
	 * next press reaches the popup.
	 */
	private static void pressUntilOpen(int key, int id) {
		Game.press(key);
		Game.waitFor(() -> Popup.activeId == id);
	}

	@Test
	public void extrasUnpaidAndSaveCancelledGrantNothing() {
		play();
		int points = RobotGameCanvas.skillPoints;
		int count = Popup.purchaseCount;
		Game.press(Game.RIGHT_SOFT);
		assertEquals(14, GameMenu.screen);
		pressUntilOpen(Game.FIRE, 0);
		// The second FIRE keeps popup 0 open and counts one purchase attempt, which pays nothing
		// because no charge was made payable.
		Game.press(Game.FIRE);
		assertEquals(0, Popup.activeId);
		assertEquals(count + 1, Popup.purchaseCount);
		Game.press(Game.FIRE);
		assertEquals(-1, Popup.activeId);
		assertEquals(points, RobotGameCanvas.skillPoints);
		assertEquals(14, GameMenu.screen);

		// back leads to the system page, whose Save first asks for purchase 7
		byte[] saved = Input.loadRecord("robot2");
		Game.press(Game.RIGHT_SOFT);
		Game.press(Game.FIRE);
		assertEquals(6, GameMenu.screen);
		pressUntilOpen(Game.FIRE, 7);
		// Cancelling with the right soft key counts no purchase, so the count stays at count + 1.
		Game.press(Game.RIGHT_SOFT);
		assertEquals(count + 1, Popup.purchaseCount);
		Game.press(Game.FIRE);
		assertEquals(-1, Popup.activeId);
		assertFalse(RobotGameCanvas.autoAttackUnlocked);
		// The record keeps the same bytes, so no save ran.
		assertArrayEquals(saved, Input.loadRecord("robot2"));
		assertEquals(0, GameMenu.subMode);
	}

	@Test
	public void helpOfferOnMap24UnpaidReturnsToTitle() {
		play();
		World.loadMap(24, 2, 17, 18, 0, 0, false, 0);
		Game.waitFor(() -> Popup.activeId == 8);
		// Both FIREs answer the offer with no payment, and the game then falls back to gameState
		// 2.
		Game.press(Game.FIRE);
		Game.press(Game.FIRE);
		assertFalse(RobotGameCanvas.helpUnlocked);
		Game.waitFor(() -> RobotGameCanvas.gameState == 2);
	}

	@Test
	public void paidPurchaseGrantsGoldAndSavesIt() throws Exception {
		play();
		int gold = RobotGameCanvas.gold;
		SmsBilling.payNextCharge();
		Game.press(Game.RIGHT_SOFT);
		for (int i = 0; i < 3; i++) {
			Game.pressAction(Canvas.DOWN);
		}
		pressUntilOpen(Game.FIRE, 3);
		Game.press(Game.FIRE);
		assertEquals(gold + 30000, RobotGameCanvas.gold);
		assertEquals(1, Popup.purchaseState);
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(Input.loadRecord("robot2")));
		// Gold is stored as a big-endian int at byte offset 10 of "robot2".
		in.skipBytes(10);
		assertEquals(gold + 30000, in.readInt());
		assertEquals(1, Input.loadRecord("robot2option")[3]);
		Game.press(Game.FIRE);
		assertEquals(-1, Popup.activeId);
	}
}
