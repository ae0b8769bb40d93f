import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Each test ends back on menu page 0 via the right soft key. That lets the three tests share one
 * started game and run in any order.
 */
public class MainMenuTest {
	@BeforeClass
	public static void startGame() {
		Game.startToMenu();
	}

	/** Moves the main menu's selection to an entry with the right arrow and chooses it. */
	private static void choose(int entry) {
		// Right cycles through the entries. The loop ends only when the wanted entry is selected,
		// so an index that never comes up hangs the test.
		while (RobotGameCanvas.menuSelection != entry) {
			Game.pressAction(Canvas.RIGHT);
		}
		Game.press(Game.FIRE);
	}

	@Test
	public void helpPageScrollsAndCloses() {
		choose(3);
		assertEquals(1, RobotGameCanvas.menuPage);
		// set while the page is painted, which may be under way as the frame count moves on
		Game.waitFor(() -> RobotGameCanvas.canScrollDown);
		Game.pressAction(Canvas.DOWN);
		assertEquals(1, RobotGameCanvas.dialogScroll);
		Game.pressAction(Canvas.UP);
		assertEquals(0, RobotGameCanvas.dialogScroll);
		Game.press(Game.RIGHT_SOFT);
		assertEquals(0, RobotGameCanvas.menuPage);
	}

	@Test
	public void aboutPageOpensAndCloses() {
		choose(4);
		assertEquals(3, RobotGameCanvas.menuPage);
		Game.press(Game.RIGHT_SOFT);
		assertEquals(0, RobotGameCanvas.menuPage);
	}

	@Test
	public void soundPageChangesTheVolume() {
		choose(2);
		assertEquals(2, RobotGameCanvas.menuPage);
		int before = RobotGameCanvas.volume;
		Game.pressAction(Canvas.LEFT);
		// Each press moves the volume by 10, so one left then two rights end 10 above the start.
		assertEquals(before - 10, RobotGameCanvas.volume);
		Game.pressAction(Canvas.RIGHT);
		Game.pressAction(Canvas.RIGHT);
		assertEquals(before + 10, RobotGameCanvas.volume);
		Game.press(Game.RIGHT_SOFT);
		assertEquals(0, RobotGameCanvas.menuPage);
	}
}
