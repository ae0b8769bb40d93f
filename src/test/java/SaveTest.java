/*
 * Walks the save flow as a player would, in one shared game and in method-name order. a_ finds
 * nothing to continue, b_ starts a new game named MINH, and c_ buys the save unlock, saves,
 * changes state, then quits and continues to compare a snapshot. d_ clears options in memory and
 * restarts from the logo to see them read back from the records.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.TextBox;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The name entry, the game record "robot2" and the options record "robot2option", as a player uses them. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SaveTest {
	@BeforeClass
	public static void start() {
		Game.startToMenu();
	}

	/** the system page's entry n, from play */
	static void system(int n) {
		MenuTest.tab(6);
		MenuTest.keys(Canvas.DOWN, n);
		MenuTest.fire();
	}

	static void quitToTitle() {
		system(3);
		MenuTest.choose(0);
		Game.waitFor(() -> RobotGameCanvas.gameState == 2);
	}

	static void continueFromTitle(boolean saved) {
		while (RobotGameCanvas.menuSelection != 1) { // once the title takes keys
			Game.pressAction(Canvas.RIGHT);
		}
		MenuTest.fire();
		// When saved is false the condition holds at once, so nothing waits; otherwise this waits
		// for gameState 8 and a normal Random state.
		Game.waitFor(() -> !saved || RobotGameCanvas.gameState == 8 && Random.getState() == Random.stateNormal);
	}

	/**
	 * Arrays are cloned so that later edits to the live game leave the snapshot unchanged.
	 * assertArrayEquals then compares the nested arrays element by element.
	 */
	static Object[] state() throws Exception {
		return new Object[] { Input.playerName, RobotGameCanvas.gold, RobotGameCanvas.baseAttack,
				RobotGameCanvas.skillPoints, World.subject.hp, RobotGameCanvas.energy, Input.sceneId, World.mapId,
				Tables.skillLevels.clone(), RobotGameCanvas.inventory.toBytes(), RobotGameCanvas.bagSlots[0].clone(),
				RobotGameCanvas.equipSlots[0].clone(), RobotGameCanvas.quickSlots.clone(),
				RobotGameCanvas.skillBar[0][0] };
	}

	@Test
	public void a_continueWithoutASaveSaysSo() {
		continueFromTitle(false);
		assertEquals(5, RobotGameCanvas.menuPage);
		assertEquals(Tables.prompts[1], MenuTest.shown());
		assertNull(Input.loadRecord("robot2"));
		MenuTest.choose(0);
		assertEquals(0, RobotGameCanvas.menuPage);
		Game.pressAction(Canvas.LEFT);
	}

	@Test
	public void b_newGameWithANewName() {
		MenuTest.fire();
		MenuTest.choose(1);
		Display display = Display.getDisplay(Input.midlet);
		Game.waitFor(() -> display.getCurrent() instanceof TextBox);
		TextBox box = (TextBox) display.getCurrent();
		assertEquals("HERO", box.getString());
		box.setString("MINH");
		// Calls commandAction directly with an OK command labelled softKeyLabels[0], as if the
		// box's OK had been chosen.
		RobotGameCanvas.instance.commandAction(new Command(Tables.softKeyLabels[0], Command.OK, 1), box);
		Game.waitFor(() -> display.getCurrent() == RobotGameCanvas.instance);
		MenuTest.choose(0);
		MenuTest.back();
		Game.waitFor(() -> RobotGameCanvas.gameState == 8);
		assertEquals("MINH", Input.playerName);
	}

	@Test
	public void c_savedGameContinuesAsItWas() throws Exception {
		// Fires through any dialog or fade left over from b_ until the world is idle.
		while (World.isBusy() || Random.getState() != Random.stateNormal) {
			MenuTest.fire();
		}
		World.loadMap(25, 3, 15, 13, 4, 0, false, 0);
		Game.waitFor(() -> Random.getState() == Random.stateNormal && World.mapId == 25);
		// the sound page's volume goes out with the options the purchase saves
		system(1);
		Game.pressAction(Canvas.LEFT);
		MenuTest.fire();
		MenuTest.keys(Canvas.UP, 1);
		SmsBilling.payNextCharge();
		MenuTest.fire();
		Game.waitFor(() -> Popup.activeId == 7);
		MenuTest.fire();
		MenuTest.fire();
		assertTrue(RobotGameCanvas.autoAttackUnlocked);
		MenuTest.close();
		// progress since: gold, a learned skill, a bound potion, a dropped sword
		RobotGameCanvas.gold = 4321;
		Tables.skillLevels[5] = 3;
		RobotGameCanvas.setSkillBar(0, 0);
		RobotGameCanvas.addToBag(5);
		system(0);
		Game.waitFor(() -> GameMenu.subMode == 4);
		// The snapshot is taken after the save, so the gold and inventory changes below must be
		// gone once the game is continued.
		Object[] saved = state();
		MenuTest.close();
		RobotGameCanvas.gold = 1;
		RobotGameCanvas.inventory.add(3);
		quitToTitle();
		continueFromTitle(true);
		assertArrayEquals(saved, state());
		// The position comes from the map reload, with tile column 15 as given to loadMap, not
		// from the snapshot.
		assertEquals(15 * Screen.scale + 8, World.subject.x);
	}

	@Test
	public void d_optionsReadBackOnTheNextStart() {
		quitToTitle();
		// a fresh start: nothing in memory but the records
		RobotGameCanvas.autoAttackUnlocked = false;
		RobotGameCanvas.volume = 0;
		int count = Popup.purchaseCount;
		Popup.purchaseCount = 0;
		RobotGameCanvas.setNextState((byte) 0);
		Game.waitFor(() -> RobotGameCanvas.gameState == 0 && RobotGameCanvas.loadStage == 1);
		MenuTest.fire();
		Game.waitFor(() -> RobotGameCanvas.gameState == 2);
		assertTrue(RobotGameCanvas.autoAttackUnlocked);
		// 40 is the volume c_ left after one LEFT press on the sound page.
		assertEquals(40, RobotGameCanvas.volume);
		assertEquals(count, Popup.purchaseCount);
		continueFromTitle(true);
		assertEquals("MINH", Input.playerName);
		// saving stays unlocked: no purchase asked
		byte[] before = Input.loadRecord("robot2");
		RobotGameCanvas.gold = 777;
		system(0);
		Game.waitFor(() -> GameMenu.subMode == 4);
		// No popup opens and the record still changes, so the unlock read back from the records
		// holds.
		assertEquals(-1, Popup.activeId);
		assertTrue(before.length > 0 && !java.util.Arrays.equals(before, Input.loadRecord("robot2")));
	}
}
