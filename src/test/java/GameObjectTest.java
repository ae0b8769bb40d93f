/*
 * Checks GameObject and Monster behaviour in two ways. The first two tests run inside the live
 * game after a new game has started. The rest build objects outside the pool with object() and
 * step them by hand with step(), so no AI or frame loop moves them. Tests run in name order, so
 * a_'s walk comes before b_ spawns an enemy beside the hero. The assertions fix the facings: 0
 * moves up, 2 right, 3 right and down, 6 left. Speeds are pixels times 256 per frame.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The objects of the game world: animation, movement, knock-back, hits and ranges. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GameObjectTest {
	@BeforeClass
	public static void startGame() {
		// A new game puts the hero on its start tile. The loop then removes every active moving
		// monster from slot 1 up, so only still objects remain. The cast assumes each of these
		// slots holds a Monster.
		Game.startToMenu();
		Game.newGame();
		for (int i = 1; i < World.unitCount; i++) {
			if (World.objects[i].active && ((Monster) World.objects[i]).isMoving()) {
				World.removeObject(World.objects[i]);
			}
		}
	}

	/** an object outside the pool, of the given type, stepped by hand as World.update steps the pool (no AI) */
	private static Monster object(int type, int x, int y) {
		Monster o = new Monster();
		// The state field carries the object's type here. Types below zero, such as the -6 pickup,
		// get no sprite from World.units.
		o.state = type;
		o.sprite = type >= 0 ? World.units[type] : null;
		o.x = x;
		o.y = y;
		o.setState(0, true);
		return o;
	}

	private static void step(GameObject o, int frames) {
		for (int i = 0; i < frames; i++) {
			o.update();
		}
	}

	@Test
	public void a_heroWalksWhereTheArrowPointsAndStopsAtTheWall() {
		// map 0, row 17: floor from the hero's tile (11, 17) right up to the wall column 31
		int x = World.subject.x;
		int y = World.subject.y;
		RobotGameCanvas.instance.keyPressed(Game.key(Canvas.RIGHT));
		Game.frames(10);
		assertEquals(2, World.subject.getDirection());
		assertEquals(3, World.subject.animState);
		assertEquals(y, World.subject.y);
		int walked = World.subject.x - x;
		// At 6 px a frame, 10 frames give 60 px; the range 48..66 allows for the key landing
		// between frames of the loop.
		assertTrue(walked >= 6 * 8 && walked <= 6 * 11 && walked % 6 == 0);
		// The wall column starts at 31 * Screen.scale, so the hero stops one pixel before it.
		// Three more frames at the wall leave x unchanged and bit 0x4000 of flags set.
		Game.waitFor(() -> World.subject.x == 31 * Screen.scale - 1);
		Game.frames(3);
		assertTrue((World.subject.flags & 0x4000) != 0);
		assertEquals(31 * Screen.scale - 1, World.subject.x);
		RobotGameCanvas.instance.keyReleased(Game.key(Canvas.RIGHT));
		Game.waitFor(() -> World.subject.animState == 0);
		Game.frames(2);
		// Once the key is up and the hero is idle, the bit is clear again within two frames.
		assertEquals(0, World.subject.flags & 0x4000);
	}

	@Test
	public void b_anEnemyHitIsKnockedBackAndItsDamageNumberIsFreed() {
		// Spawned 200 px left of the hero and given huge HP, so the hit cannot kill it.
		Monster enemy = (Monster) World.spawn(-1, -1, 1, 0, 2, 14, 0, World.subject.x - 200, World.subject.y);
		enemy.maxHp = 100000;
		enemy.hp = 100000;
		Game.frames(3);
		// it walks to the hero
		assertEquals(2, enemy.getDirection());
		assertTrue(enemy.x > World.subject.x - 200);
		int x = enemy.x;
		RobotGameCanvas.hitMonster(enemy, 33);
		Monster number = null;
		// The damage number is the active object with state -2. Its animState holds the damage,
		// which is checked against the HP the enemy lost.
		for (int i = 1; i < World.unitCount; i++) {
			if (World.objects[i].active && World.objects[i].state == -2) {
				number = (Monster) World.objects[i];
			}
		}
		assertEquals(100000 - enemy.hp, number.animState);
		int least = x;
		// The push lasts while behavior is 7. The smallest x seen during it is how far the enemy
		// was driven back.
		while (enemy.behavior == 7) {
			least = Math.min(least, enemy.x);
			Game.frames(1);
		}
		// 3 ticks at 10 px, 2 at 4, 2 at 2
		assertEquals(x - 42, least, 3);
		assertFalse(number.active);
		assertEquals(-1, number.state);
		World.removeObject(enemy);
	}

	@Test
	public void c_speedIsFixedPointPixelsPerFrameAlongTheFacing() {
		Monster o = object(1, 100, 100);
		o.setDirection((byte) 2);
		o.setSpeed(1536);
		step(o, 2);
		// 1536 / 256 = 6 px a frame, so two steps take x from 100 to 112.
		assertEquals(112, o.x);
		assertEquals(100, o.y);
		o.setDirection((byte) 0);
		o.setSpeed(384);
		step(o, 2);
		// 384 is 1.5 px a frame: two steps move y from 100 up to 97.
		assertEquals(97, o.y);
		o.setDirection((byte) 3);
		o.setSpeed(256);
		step(o, 4);
		assertEquals(114, o.x);
		// Facing 3 at 1 px a frame moves x from 112 to 114 and y from 97 to 99 in four steps,
		// which is half a pixel per axis per frame.
		assertEquals(99, o.y);
	}

	@Test
	public void d_knockBackMovesBackwardsUntilTheForwardSpeedIsSet() {
		Monster o = object(1, 100, 100);
		o.setDirection((byte) 4);
		// Knock-back 768 is 3 px a frame. Facing 4, two steps move y from 100 up to 94, against
		// the facing.
		o.setKnockback(768);
		step(o, 2);
		assertEquals(94, o.y);
		// Setting the forward speed ends the knock-back, so the next update leaves y at 94.
		o.setSpeed(0);
		o.update();
		assertEquals(94, o.y);
	}

	@Test
	public void e_anActionPlaysItsFramesAndStaysDoneUntilTheNext() {
		GameObject o = object(0, 100, 100);
		o.setState(15, false);
		// attack 15: 4 frames of 2 ticks
		o.update();
		// The first tick stays on frame 0 with subStep 1. The second tick moves on to frame 1.
		assertEquals(0, o.subAnim);
		assertEquals(1, o.subStep);
		o.update();
		assertEquals(1, o.subAnim);
		assertEquals(0, o.subStep);
		for (int i = 0; i < 6; i++) {
			o.update();
		}
		// Eight ticks in all finish the four frames. A further tick, or setState on the same state
		// with false, leaves the action done. Only true restarts it at frame 0, and endAction
		// marks it done at once.
		assertTrue(o.animDone);
		o.update();
		assertTrue(o.animDone);
		o.setState(15, false);
		assertTrue(o.animDone);
		o.setState(15, true);
		assertFalse(o.animDone);
		assertEquals(0, o.subAnim);
		o.endAction();
		assertTrue(o.animDone);
	}

	@Test
	public void f_hpStaysWithinZeroAndMax() {
		GameObject o = object(1, 100, 100);
		o.maxHp = 50;
		o.hp = 50;
		o.changeHp(-80);
		// changeHp clamps: 50 - 80 gives 0, and 0 + 200 gives 50, not 200.
		assertEquals(0, o.hp);
		o.changeHp(200);
		assertEquals(50, o.hp);
	}

	@Test
	public void g_rangesLookAheadOfTheFacingAndPickupsTouchByBox() {
		GameObject hero = object(0, 100, 100);
		GameObject front = object(1, 150, 110);
		GameObject back = object(1, 50, 100);
		hero.setDirection((byte) 2);
		// front lies 50 px right and 10 px down, back 50 px left. Turning to face 6 swaps which
		// one is in range.
		assertTrue(hero.isNear(front, 32, 20, 40, 20));
		assertFalse(hero.isNear(back, 32, 20, 40, 20));
		hero.setDirection((byte) 6);
		assertFalse(hero.isNear(front, 32, 20, 40, 20));
		assertTrue(hero.isNear(back, 32, 20, 40, 20));
		// A target 20 px away on each axis is accepted, but one 21 px away is not.
		assertTrue(hero.isValidTarget(object(1, 120, 80), 20));
		assertFalse(hero.isValidTarget(object(1, 121, 100), 20));
		Monster pickup = object(-6, 100, 121);
		pickup.initStats();
		// The pickup counts as touching the hero with a 21 px gap in y, but not with 22.
		assertTrue(pickup.isNear(hero, 1));
		pickup.y = 122;
		assertFalse(pickup.isNear(hero, 1));
	}

	@Test
	public void h_aFreedSlotIsNoEnemyAndStartsItsNextLifeStill() {
		Monster o = object(1, 100, 100);
		o.setPhase((byte) 7);
		o.setSpeed(1536);
		// resetState clears active, movement and behavior, so update leaves x at 100 even though
		// speed 1536 was set before.
		o.resetState();
		assertFalse(o.active);
		assertFalse(o.isMoving());
		assertEquals(0, o.behavior);
		o.update();
		assertEquals(100, o.x);
	}
}
