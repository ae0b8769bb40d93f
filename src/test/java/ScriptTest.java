import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The script runner: entry events with dialogs, story steps, the chapter flow and the boss fight, in play. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ScriptTest {
	/**
	 * The test methods share one running game and run in name order, each starting where the
	 * previous one left off.
	 */
	@BeforeClass
	public static void startGame() {
		Game.startToMenu();
	}

	private static void clearEnemies() {
		// The loop starts at 1, so slot 0 is never cast or removed; only moving monsters are
		// removed.
		for (int i = 1; i < World.unitCount; i++) {
			if (World.objects[i].active && ((Monster) World.objects[i]).isMoving()) {
				World.removeObject(World.objects[i]);
			}
		}
	}

	/** the hero stands on the trigger at tile (tx, ty) of the cleared arena; waits for the next map */
	private static void stepOn(int tx, int ty) {
		clearEnemies();
		World.subject.x = tx * Screen.scale + Screen.scale / 2;
		World.subject.y = ty * Screen.scale + Screen.scale / 2;
		// Wait for the fade to go black and then clear, so the next map is entered before
		// returning.
		Game.waitFor(() -> Random.getState() == Random.stateOver);
		Game.waitFor(() -> Random.getState() == Random.stateNormal);
	}

	/** the dialog line's speaker, as its name tag last drew the portrait */
	private static void saysNext(int speaker) {
		// Two frames let the dialog line draw, so lastHeadIndex holds this line's speaker.
		Game.frames(2);
		assertTrue(World.isBusy());
		assertEquals(speaker, RobotGameCanvas.lastHeadIndex);
		Game.press(Game.FIRE);
	}

	private static void fireWhile(Game.Condition c) {
		while (c.holds()) {
			Game.press(Game.FIRE);
		}
	}

	@Test
	public void a_newGameOpensWithTheBaseDialog() {
		Game.toGame();
		assertEquals(0, World.mapId);
		// the hero waits while the dialog shows
		int y = World.subject.y;
		Game.hold(Game.key(Canvas.UP), 5);
		assertEquals(y, World.subject.y);
		assertFalse(World.isPlayerAlive());
		saysNext(1);
		saysNext(0);
		saysNext(1);
		Game.frames(2);
		assertFalse(World.isBusy());
		assertEquals(1, Input.sceneId);
		assertTrue(World.isPlayerAlive());
	}

	@Test
	public void b_anEntryEventGoneStaleOnTheWayIsDropped() {
		World.loadMap(0, 1, 11, 17, 0, 0, false, 0);
		// Raising sceneId after loadMap makes the queued entry event stale, so no dialog may open;
		// it is lowered again for the next tests.
		Input.sceneId++;
		Game.waitFor(() -> Random.getState() == Random.stateOver);
		Game.waitFor(() -> Random.getState() == Random.stateNormal);
		Game.frames(2);
		assertFalse(World.isBusy());
		Input.sceneId--;
	}

	@Test
	public void c_theMineShowsAStoryTextThenTheTrainingChoice() {
		stepOn(11, 12);
		stepOn(26, 6); // sceneId 2, map 7 entry 1
		assertEquals(7, World.mapId);
		saysNext(2);
		saysNext(0);
		// the story text is polled until it has scrolled out
		Game.frames(10);
		// After ten frames the story text must still be showing and holding the world busy.
		assertTrue(RobotGameCanvas.storyActive && World.isBusy());
		fireWhile(() -> World.isBusy());
		assertEquals(16, GameMenu.screen);
		assertEquals(1, RobotGameCanvas.subState);
		Game.press(Game.FIRE); // skip the training
		fireWhile(() -> RobotGameCanvas.subState != 0);
		assertEquals(3, Input.sceneId);
		assertEquals(7, World.mapId);
	}

	@Test
	public void d_theChapterEndsAndContinueOpensTheLab() {
		stepOn(27, 18);
		stepOn(4, 6);
		stepOn(26, 16);
		stepOn(24, 4);
		stepOn(20, 4); // map 14 entry 1
		assertEquals(14, World.mapId);
		saysNext(3);
		fireWhile(() -> RobotGameCanvas.gameState == 8);
		assertEquals(10, RobotGameCanvas.gameState);
		assertEquals(3, RobotGameCanvas.storyStage);
		fireWhile(() -> RobotGameCanvas.gameState != 2);
		Game.frames(20);
		// Step right until Continue, menu entry 1, is selected.
		while (RobotGameCanvas.menuSelection != 1) {
			Game.pressAction(Canvas.RIGHT);
		}
		Game.press(Game.FIRE);
		// Wait until the story state is back and the map fade has cleared.
		Game.waitFor(() -> RobotGameCanvas.gameState == 8 && Random.getState() == Random.stateNormal);
		assertEquals(16, World.mapId);
		assertEquals(4, Input.sceneId);
		assertEquals(4, RobotGameCanvas.storyStage);
		Game.frames(2);
		assertTrue(RobotGameCanvas.storyActive);
	}

	@Test
	public void e_theBossFightsOnTheTowerAndTheLairEndsTheGame() {
		// Fire through the lab dialogs and map changes until map 20 is entered and its fade is
		// over.
		fireWhile(() -> World.mapId != 20 || Random.getState() != Random.stateNormal);
		saysNext(3);
		Game.frames(2);
		assertEquals(1, World.mode);
		Monster boss = null;
		// The last active object in state 37 is taken; if there is none, boss stays null and the
		// next line fails.
		for (int i = 1; i < World.unitCount; i++) {
			if (World.objects[i].active && World.objects[i].state == 37) {
				boss = (Monster) World.objects[i];
			}
		}
		assertTrue(boss.isMoving());
		stepOn(11, 20); // all dead, the boss too: map 31
		saysNext(3);
		fireWhile(() -> RobotGameCanvas.gameState == 8);
		assertEquals(5, RobotGameCanvas.storyStage);
		assertEquals(0, World.mode);
	}
}
