/*
 * Starts the game and confirms sound at the logo while paused. It then checks the default volume,
 * the load through states 1 and 2, and that the hero object exists and is controlled.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest {
	@Test
	public void logoAsksForSoundAndConfirmLoadsTheMainMenu() {
		Game.start();
		Game.waitFor(() -> RobotGameCanvas.gameState == 0 && RobotGameCanvas.loadStage == 1);
		RobotGameCanvas.instance.onPause(); // paused at the logo, before any sound is loaded
		Game.press(Game.FIRE);
		assertEquals(50, RobotGameCanvas.volume);
		Game.waitFor(() -> RobotGameCanvas.gameState == 1);
		Game.waitFor(() -> RobotGameCanvas.gameState == 2);
		assertTrue(RobotGameCanvas.loadCounter >= 50);
		assertTrue(World.subject != null && World.subject.controlled);
	}
}
