import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ExitTest {
	@Test
	public void soundPromptCancelThenExitClosesTheMidlet() {
		Game.start();
		Game.waitFor(() -> RobotGameCanvas.gameState == 0 && RobotGameCanvas.loadStage == 1);
		// The right soft key declines sound at the prompt, so the menu then opens with volume 0.
		Game.press(Game.RIGHT_SOFT);
		Game.waitFor(() -> RobotGameCanvas.gameState == 2);
		assertTrue(RobotGameCanvas.volume == 0 && !Game.destroyed);
		while (RobotGameCanvas.menuSelection != 5) {
			Game.pressAction(javax.microedition.lcdui.Canvas.LEFT);
		}
		// the loop ends with the MIDlet, so the key is not released through it
		RobotGameCanvas.instance.keyPressed(Game.FIRE);
		Game.waitFor(() -> Game.destroyed);
		assertTrue(Input.exitRequested);
	}
}
