/*
 * Runs the in-game menu through its screens by pressing keys in a live game moved to map 25, and
 * asserts on the statics of RobotGameCanvas and GameMenu. Tests run in name order and share one
 * game, so each relies on what earlier ones left behind: the gold, cannon, tickets and skill
 * points granted in start(), the potions bought in c_, and the chips exchanged in d_. choose(),
 * close() and tab() wrap the usual key sequences. choose waits for a box to open (phase 2) and
 * then to close again, so keys never reach a screen that is still changing. j_ leaves the base, so
 * it has to run last.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The in-game menu's screens, driven by keys in the running game at the base (map 25). */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuTest {
	static final int UP = Canvas.UP, DOWN = Canvas.DOWN, LEFT = Canvas.LEFT, RIGHT = Canvas.RIGHT;

	@BeforeClass
	public static void start() {
		Game.startToMenu();
		Game.newGame();
		// After moving to map 25, start waits until the map id shows 25 and Random is back in its
		// normal state.
		World.loadMap(25, 3, 15, 13, 4, 0, false, 0);
		Game.waitFor(() -> Random.getState() == Random.stateNormal && World.mapId == 25);
		for (int id : new int[] { 3, 2, 0 }) { // paid: gold, a cannon (83), skill points; 4 tickets each
			paidGrant(id);
		}
	}

	static void paidGrant(int id) {
		// payNextCharge makes the next paid charge go through. The right soft key opens the list,
		// id presses down pick the grant, and two fire presses after its popup shows confirm it.
		SmsBilling.payNextCharge();
		back();
		keys(DOWN, id);
		fire();
		Game.waitFor(() -> Popup.activeId == id);
		fire();
		fire();
		close();
	}

	static void fire() {
		Game.press(Game.FIRE);
	}

	static void back() {
		Game.press(Game.RIGHT_SOFT);
	}

	static void keys(int action, int n) {
		for (int i = 0; i < n; i++) {
			Game.pressAction(action);
		}
	}

	/** In an open box: n entries down (or quantity n up), then confirm. */
	static void choose(int n) {
		// A negative n sends UP presses, which raise a quantity. After the box closes, one more
		// frame of the loop passes before the caller goes on.
		Game.waitFor(() -> GameMenu.getPhase() == 2);
		keys(n < 0 ? UP : DOWN, Math.abs(n));
		fire();
		Game.waitFor(() -> GameMenu.getPhase() < 2);
		Game.frames(1);
	}

	static String shown() {
		// msgLines[0] is the first line of the message box that has just opened.
		Game.waitFor(() -> GameMenu.getPhase() == 2);
		return GameMenu.msgLines[0];
	}

	static void close() {
		// Each right soft press goes back one level, until subState 0 leaves no menu open.
		while (RobotGameCanvas.subState != 0) {
			back();
		}
	}

	/** Opens tab t of the left soft key's menu and enters it. */
	static void tab(int t) {
		Game.press(Game.LEFT_SOFT);
		keys(RIGHT, t);
		fire();
		paints();
	}

	/** The hero steps onto the base's trigger of script function fn; World runs it. */
	static void trigger(int fn) {
		// The hero first stands at 15 tiles plus 8 px for two frames, then moves onto the trigger
		// object whose animState equals fn. The wait ends when subState 1 shows that the menu has
		// opened.
		World.subject.x = 15 * Screen.scale + 8;
		Game.frames(2);
		for (int i = 1; i < World.unitCount; i++) {
			GameObject o = World.objects[i];
			if (o.active && o.state == World.TRIGGER && o.animState == fn) {
				World.subject.x = o.x;
				World.subject.y = o.y;
			}
		}
		Game.waitFor(() -> RobotGameCanvas.subState == 1);
	}

	static void paints() {
		// Paints the menu on the test thread onto an off-screen image the size of the screen, so
		// the drawing code runs for whatever screen is open.
		RobotGameCanvas.ui.paint(Image.createImage(Screen.width, Screen.height).getGraphics());
	}

	static int count(int item) {
		return RobotGameCanvas.inventory.countAt(RobotGameCanvas.inventory.findSlot(item));
	}

	@Test
	public void a_hidingTheCanvasPausesUntilAKey() {
		RobotGameCanvas.instance.hideNotify();
		// Hiding the canvas opens screen 13, and one fire press returns to play.
		assertEquals(13, GameMenu.screen);
		paints();
		fire();
		assertEquals(0, RobotGameCanvas.subState);
	}

	@Test
	public void b_statPointSpentOnConfirm() {
		RobotGameCanvas.bonusPoints = 2; // as a level-up grants
		int base = RobotGameCanvas.baseAttack;
		int attack = RobotGameCanvas.attack;
		tab(0);
		Game.pressAction(RIGHT);
		// RIGHT takes a point at once, from 2 to 1. baseAttack and attack change only after the
		// confirm box.
		assertEquals(1, RobotGameCanvas.bonusPoints);
		fire();
		paints();
		choose(0);
		assertEquals(base + 1, RobotGameCanvas.baseAttack);
		assertEquals(attack + 1, RobotGameCanvas.attack);
		close();
	}

	@Test
	public void c_shopBuysWithGoldAndSellsAtHalfPrice() {
		// 30000 is the gold from the paid grant in start().
		assertEquals(30000, RobotGameCanvas.gold);
		trigger(3);
		assertEquals(8, GameMenu.screen);
		choose(0);
		assertEquals(9, GameMenu.screen);
		paints();
		fire(); // item 0 at 30
		choose(-2);
		// Raising the quantity twice buys 3 at 30 each: 90 gold is spent and the count rises from
		// 2 to 5.
		assertEquals(30000 - 90, RobotGameCanvas.gold);
		assertEquals(5, count(0));
		// With 29 gold, one item costing 30 is refused with tradeTexts[0] and the count stays at
		// 5.
		RobotGameCanvas.gold = 29;
		fire();
		assertEquals(Tables.tradeTexts[0], shown());
		choose(0);
		assertEquals(5, count(0));
		RobotGameCanvas.gold = 30000;
		back();
		choose(1);
		assertEquals(10, GameMenu.screen);
		paints();
		fire();
		choose(0);
		// Selling one pays half of 30, which is 15 gold.
		assertEquals(30015, RobotGameCanvas.gold);
		assertEquals(4, count(0));
		back();
		choose(2); // equipment: a dropped pair of legs (30) beside the cannon
		RobotGameCanvas.addToBag(30);
		Game.pressAction(RIGHT);
		paints();
		fire();
		choose(0);
		choose(0);
		// The legs sold from bag slot 1 pay half of their price, and the cannon stays in slot 0.
		assertEquals(30015 + Screen.equipPrices[10] / 2, RobotGameCanvas.gold);
		assertEquals(-1, RobotGameCanvas.bagSlots[1][0]);
		assertEquals(83, RobotGameCanvas.bagSlots[0][0]);
		close();
	}

	@Test
	public void d_ticketsExchangedForChips() {
		// Three paid grants of 4 tickets each give 12 tickets.
		assertEquals(12, count(38));
		trigger(3);
		choose(3);
		assertEquals(17, GameMenu.screen);
		paints();
		keys(RIGHT, 4); // chip 12 for 10 tickets
		fire();
		choose(0);
		// 12 - 10 leaves 2 tickets, so a second chip 12 is refused with tradeTexts[6].
		assertEquals(2, count(38));
		assertEquals(1, count(12));
		fire();
		choose(0);
		assertEquals(Tables.tradeTexts[6], shown());
		choose(0);
		keys(LEFT, 4); // chip 8 for 2
		fire();
		choose(0);
		// Chip 8 uses the last 2 tickets, so no slot holds tickets any more.
		assertEquals(-1, RobotGameCanvas.inventory.findSlot(38));
		assertEquals(1, count(8));
		close();
	}

	@Test
	public void e_potionBoundToStarAndUsed() {
		World.subject.changeHp(-250);
		int hp = World.subject.hp;
		tab(1);
		fire();
		choose(1);
		choose(0); // the * key
		// The potion, item 0, is bound to the first skill bar slot. Using it heals 100 and leaves
		// 3 of the 4 that remained after c_.
		assertEquals(0, RobotGameCanvas.skillBar[0][0]);
		fire();
		choose(0);
		choose(0);
		assertEquals(hp + 100, World.subject.hp);
		assertEquals(3, count(0));
		close();
		Game.press(Canvas.KEY_STAR);
		// The star key then uses another potion: +100 HP, and 2 potions are left.
		assertEquals(hp + 200, World.subject.hp);
		assertEquals(2, count(0));
	}

	@Test
	public void f_equipmentSwappedUnequippedDiscardedSorted() {
		RobotGameCanvas.addToBag(5); // a dropped sword, into bag slot 1
		int attack = RobotGameCanvas.attack;
		tab(2);
		keys(DOWN, 3); // weapon, cannon slot, the bag
		Game.pressAction(RIGHT);
		paints(); // with the stat preview
		fire();
		choose(0);
		// The sword goes into the weapon slot and the old weapon, item 0, moves into bag slot 1;
		// attack rises by 25.
		assertEquals(5, RobotGameCanvas.equipSlots[0][0]);
		assertEquals(0, RobotGameCanvas.bagSlots[1][0]);
		assertEquals(attack + 25, RobotGameCanvas.attack);
		keys(DOWN, 2);
		fire();
		choose(0);
		assertEquals(83, RobotGameCanvas.equipSlots[3][0]);
		// Fills the bag with legs (30) until addToBag returns false. With no room left,
		// unequipping the cannon is refused with confirmTexts[0] and the cannon stays equipped.
		while (RobotGameCanvas.addToBag(30)) {
		}
		fire();
		choose(1);
		assertEquals(Tables.confirmTexts[0], shown());
		fire();
		assertEquals(83, RobotGameCanvas.equipSlots[3][0]);
		Game.pressAction(DOWN);
		fire();
		choose(3);
		choose(0);
		// Bag slot 0 is discarded. Sorting then packs the items so slot 0 holds item 0 and slot 29
		// is free, and unequipping puts the cannon there.
		assertEquals(-1, RobotGameCanvas.bagSlots[0][0]);
		fire();
		choose(0); // sort
		assertEquals(0, RobotGameCanvas.bagSlots[0][0]);
		assertEquals(-1, RobotGameCanvas.bagSlots[29][0]);
		Game.pressAction(UP);
		fire();
		choose(1);
		assertEquals(83, RobotGameCanvas.bagSlots[29][0]);
		assertEquals(-1, RobotGameCanvas.equipSlots[3][0]);
		close();
	}

	@Test
	public void g_chipSocketedIntoTheSwordFor3000Gold() {
		int maxHp = World.subject.maxHp;
		// Both chip slots are read before socketing. Moving left by chip - other goes from the
		// first chip to the second.
		int chip = RobotGameCanvas.inventory.findSlot(12);
		int other = RobotGameCanvas.inventory.findSlot(8);
		tab(1);
		keys(RIGHT, chip);
		fire();
		choose(0);
		Game.pressAction(LEFT); // the weapon
		RobotGameCanvas.gold = 2999;
		fire();
		choose(0);
		// 2999 is one short of the 3000 needed, so menuMessages[4] shows. With 5000, paying 3000
		// leaves 2000, maxHp rises by 220 and chip 12 leaves the inventory.
		assertEquals(Tables.menuMessages[4], shown());
		choose(0);
		RobotGameCanvas.gold = 5000;
		fire();
		choose(0);
		Game.waitFor(() -> GameMenu.subMode == 10);
		paints();
		assertEquals(12, RobotGameCanvas.equipSlots[0][1]);
		assertEquals(2000, RobotGameCanvas.gold);
		assertEquals(maxHp + 220, World.subject.maxHp);
		assertEquals(-1, RobotGameCanvas.inventory.findSlot(12));
		choose(0);
		keys(LEFT, chip - other);
		fire();
		choose(0);
		Game.pressAction(LEFT);
		fire();
		// A second chip put on the same weapon is refused with menuMessages[2].
		assertEquals(Tables.menuMessages[2], shown());
		close();
	}

	@Test
	public void h_skillsLearnedAfterTheirPrerequisiteAndAssigned() {
		int maxHp = World.subject.maxHp;
		assertEquals(5, RobotGameCanvas.skillPoints);
		tab(3);
		Game.pressAction(DOWN); // skill 2 under skill 0
		fire();
		choose(0);
		// Skill 2 is refused with skillMessages[0] until skill 0 is learned. Learning 0 adds 40
		// maxHp, then 2 is taken, and 5 - 2 leaves 3 points.
		assertEquals(Tables.skillMessages[0], shown());
		choose(0);
		Game.pressAction(UP);
		fire();
		choose(0);
		choose(0);
		assertEquals(1, Tables.skillLevels[0]);
		assertEquals(maxHp + 40, World.subject.maxHp);
		Game.pressAction(DOWN);
		fire();
		choose(0);
		choose(0);
		assertEquals(1, Tables.skillLevels[2]);
		assertEquals(3, RobotGameCanvas.skillPoints);
		Game.pressAction(UP);
		keys(RIGHT, 3); // skill 12, learned at the start on key 1
		fire();
		choose(2);
		choose(2); // key 7
		// Putting skill 12 on key 7 (quickSlots index 2) clears it from key 1 (index 0).
		assertEquals(12, RobotGameCanvas.quickSlots[2]);
		assertEquals(-1, RobotGameCanvas.quickSlots[0]);
		RobotGameCanvas.skillPoints = 0;
		fire();
		choose(0);
		// With no points left, learning is refused with skillMessages[1].
		assertEquals(Tables.skillMessages[1], shown());
		choose(0);
		paints();
		close();
		// A fresh assignment starts a cool-down. Once it reads -1, key 7 casts the skill and
		// spends energy.
		Game.waitFor(() -> RobotGameCanvas.quickCooldowns[2] == -1);
		int energy = RobotGameCanvas.energy;
		Game.press(Canvas.KEY_NUM7);
		assertTrue(RobotGameCanvas.energy < energy);
	}

	@Test
	public void i_locationMissionAndSystemPages() {
		tab(4);
		// Tab 4 opens screen 4, and two RIGHT-and-fire steps reach screen 6. There the second
		// entry lowers the volume by 10 and the third leads to subMode 2. The next step opens
		// screen 14, from which back returns to screen 6.
		assertEquals(4, GameMenu.screen);
		Game.pressAction(RIGHT);
		fire();
		paints();
		Game.pressAction(RIGHT);
		fire();
		assertEquals(6, GameMenu.screen);
		int volume = RobotGameCanvas.volume;
		Game.pressAction(DOWN);
		fire();
		Game.pressAction(LEFT);
		paints();
		assertEquals(volume - 10, RobotGameCanvas.volume);
		fire();
		Game.pressAction(DOWN);
		fire();
		paints();
		assertEquals(2, GameMenu.subMode);
		fire();
		keys(DOWN, 2);
		fire();
		assertEquals(14, GameMenu.screen);
		back();
		assertEquals(6, GameMenu.screen);
		close();
	}

	@Test
	public void j_dungeonGateTakesTheHeroToTheMine() {
		trigger(4);
		// The gate opens screen 15. Confirming loads map 7 and returns to play once Random is
		// normal again.
		assertEquals(15, GameMenu.screen);
		paints();
		choose(0);
		Game.waitFor(() -> RobotGameCanvas.subState == 0 && World.mapId == 7);
		Game.waitFor(() -> Random.getState() == Random.stateNormal);
	}
}
