import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Maps, the object pool, the camera and map changes, in the running game. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class WorldTest {
	/**
	 * The tests share one running game and run in name order, each starting where the previous one
	 * left off.
	 */
	@BeforeClass
	public static void startGame() {
		Game.startToMenu();
	}

	private static int enemies() {
		int n = 0;
		for (int i = 1; i < World.unitCount; i++) {
			if (World.objects[i].active && ((Monster) World.objects[i]).isMoving()) {
				n++;
			}
		}
		return n;
	}

	private static void clearEnemies() {
		for (int i = 1; i < World.unitCount; i++) {
			if (World.objects[i].active && ((Monster) World.objects[i]).isMoving()) {
				World.removeObject(World.objects[i]);
			}
		}
	}

	private static boolean heroAtTile(int tx, int ty) {
		return World.subject.x == tx * Screen.scale + Screen.scale / 2
				&& World.subject.y == ty * Screen.scale + Screen.scale / 2;
	}

	/** at the main menu nothing runs the pool, so the test may spawn into it */
	@Test
	public void a_fullPoolGivesNoObjectAndAFreedSlotIsNoEnemy() {
		// The first spawn is the only enemy; every later spawn uses type 8, so only this one
		// counts against isAllEnemiesDead.
		GameObject enemy = World.spawn(-1, -1, 1, 0, 4, 14, 0, 50, 50);
		assertNotNull(enemy);
		int spawned = 1;
		while (World.spawn(-1, -1, 8, 0, 0, 16, 0, 50, 50) != null) {
			spawned++;
		}
		// The pool hands out unitCount - 1 objects, from slot 1 up; once it is full, spawn gives
		// null.
		assertEquals(World.unitCount - 1, spawned);
		assertNull(World.spawn(-1, -1, 8, 0, 0, 16, 0, 50, 50));
		assertFalse(RobotGameCanvas.isAllEnemiesDead());
		World.removeObject(enemy);
		assertTrue(RobotGameCanvas.isAllEnemiesDead());
		// A freed slot is reused, so the next spawn returns the same object.
		assertTrue(World.spawn(-1, -1, 8, 0, 0, 16, 0, 50, 50) == enemy);
		// Free every slot so the later tests start from an empty pool.
		for (int i = 1; i < World.unitCount; i++) {
			World.removeObject(World.objects[i]);
		}
	}

	@Test
	public void b_newGameEntersMap0AndTheHeroWalksOntoItsExit() {
		Game.newGame();
		assertEquals(0, World.mapId);
		assertTrue(heroAtTile(11, 17));
		assertEquals(0, World.subject.getDirection());
		// the arena's enemies from the data pack: one, of stat row 0
		assertEquals(1, enemies());
		// the location page's minimap: one pixel a tile, walls unlike floor
		assertEquals(World.mapWidth / Screen.scale, RobotGameCanvas.minimap.getWidth());
		assertEquals(World.mapHeight / Screen.scale, RobotGameCanvas.minimap.getHeight());
		int[] wall = new int[1];
		int[] floor = new int[1];
		// Pixel (0, 0) is a wall tile, and (11, 17) is the floor tile the hero stands on.
		RobotGameCanvas.minimap.getRGB(wall, 0, 1, 0, 0, 1, 1);
		RobotGameCanvas.minimap.getRGB(floor, 0, 1, 11, 17, 1, 1);
		assertTrue(wall[0] != floor[0]);
		clearEnemies();
		// up to the exit at tile (11, 12); the camera follows, the fade runs and map 6 is entered
		int y = World.subject.y;
		int camY = World.cameraY();
		// The key stays down until the fade starts, so the hero walks until he reaches the exit.
		RobotGameCanvas.instance.keyPressed(Game.key(Canvas.UP));
		Game.waitFor(() -> Random.getState() == Random.stateDying);
		RobotGameCanvas.instance.keyReleased(Game.key(Canvas.UP));
		assertTrue(World.subject.y < y && World.cameraY() < camY);
		// The camera keeps the hero about half a screen below its top edge, within 20.
		assertEquals(World.subject.y - Screen.areaHeight / 2, World.cameraY(), 20);
		Game.waitFor(() -> Random.getState() == Random.stateOver);
		Game.waitFor(() -> Random.getState() == Random.stateNormal);
		assertEquals(6, World.mapId);
		assertEquals(2, World.spawnGroup);
		assertTrue(heroAtTile(6, 17));
		assertEquals(7, RobotGameCanvas.messageType); // the area name
		assertTrue(World.isPlayerAlive());
	}

	@Test
	public void c_wallsStopTheHero() {
		// map 6, row 17: open floor to the left up to the wall column 0
		clearEnemies();
		Game.hold(Game.key(Canvas.LEFT), 40);
		Game.frames(3);
		int x = World.subject.x;
		assertTrue(x >= Screen.scale && x < 3 * Screen.scale);
		assertTrue(World.isWall(x - Screen.scale, World.subject.y));
		Game.hold(Game.key(Canvas.LEFT), 5);
		assertEquals(x, World.subject.x);
		// Points off either side of the map count as walls.
		assertTrue(World.isWall(-1, 5) && World.isWall(World.mapWidth, 5));
	}

	@Test
	public void d_aQueuedMapChangeWaitsForTheBlackScreen() {
		// as the dungeon menu does it
		World.loadMap(7, 2, 3, 10, 4, 0, false, -1);
		boolean black = false;
		// At most 100 frames: until the hero is placed, the screen may only be fading or black,
		// never normal.
		for (int frame = 0; frame < 100; frame++) {
			int state = Random.getState();
			if (heroAtTile(3, 10)) {
				break;
			}
			assertTrue(state == Random.stateDying || state == Random.stateOver);
			black |= state == Random.stateOver;
			Game.frames(1);
		}
		assertTrue(black);
		assertEquals(7, World.mapId);
		assertEquals(-1, World.entryEvent);
		assertEquals(Input.sceneId, World.entrySceneId);
	}
}
