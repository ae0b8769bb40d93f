/*
 * Plays the running game through the canvas's keys and the loop's frames. It checks combat,
 * movement, skills, items, experience, pets, a boss and the HUD through the statics of
 * RobotGameCanvas and World. Most tests begin with calm(), which starts a new game if play is not
 * running and resets the arena and the hero. Tests run in name order: a_ types its cheat at the
 * main menu before any game exists, and z_ ends the game and returns to the title, so it must stay
 * last. Setting dodgeChance to 0 lets every enemy strike land.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The play jobs in the running game: keys through the canvas, frames through the game's loop. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PlayTest {
	/**
	 * Points at the hero of the current game and is set again by each newGame.
	 */
	static GameObject hero;

	@BeforeClass
	public static void toMenu() {
		Game.startToMenu();
	}

	static void newGame() {
		Game.newGame();
		hero = World.subject;
	}

	/** the arena emptied, the hero idle facing right with full HP and EN, buffs off */
	static void calm() {
		// gameState 8 is play, the state Game.toGame waits for; in any other state a new game is
		// started first.
		if (RobotGameCanvas.gameState != 8) {
			newGame();
		}
		for (int i = 1; i < World.unitCount; i++) {
			if (World.objects[i].active && World.objects[i].state != World.TRIGGER) {
				World.removeObject(World.objects[i]);
			}
		}
		((Monster) hero).lifeTimer = -1;
		RobotGameCanvas.recalcStats();
		hero.setState(0, true);
		hero.setSpeed(0);
		hero.setDirection((byte) 2);
		hero.hp = hero.maxHp;
		RobotGameCanvas.energy = RobotGameCanvas.maxEnergy;
		Game.frames(1);
	}

	static Monster enemy(int type, int dx, int dy) {
		// Spawns the enemy at an offset from the hero with the other arguments fixed. o_ changes
		// only the seventh to get a stronger enemy.
		return (Monster) World.spawn(-1, -1, type, 0, 6, 14, 0, hero.x + dx, hero.y + dy);
	}

	static int count(int type) {
		// Counts the active pool objects of one type, such as -2 for damage numbers and -4 for the
		// level-up banner.
		int n = 0;
		for (int i = 1; i < World.unitCount; i++) {
			n += World.objects[i].active && World.objects[i].state == type ? 1 : 0;
		}
		return n;
	}

	@Test
	public void a_menuCheatNamesTheHeroAndMakesHimUnhurt() {
		int[] keys = { Canvas.UP, Canvas.DOWN, Canvas.UP, Canvas.DOWN, Canvas.LEFT, Canvas.LEFT, Canvas.RIGHT,
				Canvas.RIGHT };
		Game.frames(30); // the menu takes keys once shown
		// The arrow sequence typed at the main menu turns the cheat on. The new game then carries
		// the cheat's player name.
		for (int k : keys) {
			Game.pressAction(k);
		}
		assertTrue(RobotGameCanvas.cheatActivated);
		newGame();
		assertEquals("Rửa sạch gạo", Input.playerName);
		calm();
		RobotGameCanvas.dodgeChance = 0;
		enemy(1, 20, 0);
		int hp = hero.hp;
		// The enemy 20 px away strikes and the hero plays anim 24 but loses no HP. The cheat is
		// switched off afterwards so that later tests take damage.
		Game.waitFor(() -> hero.animState == 24);
		assertEquals(hp, hero.hp);
		RobotGameCanvas.cheatActivated = false;
	}

	@Test
	public void b_walkAndDoubleTapDash() {
		calm();
		int x = hero.x;
		Game.hold(Game.key(Canvas.LEFT), 8);
		// Holding left for 8 frames gives walking anim 3 and facing 6. Two frames after release
		// the hero is idle, more than 30 px to the left.
		assertEquals(3, hero.animState);
		assertEquals(6, hero.getDirection());
		Game.frames(2);
		assertEquals(0, hero.animState);
		assertTrue(hero.x < x - 30);
		// second press of the same key while still walking: the dash, draining energy each frame
		x = hero.x;
		int key = Game.key(Canvas.RIGHT);
		// A press, one frame, a release and a second press while still walking start the dash,
		// anim 9. Three frames cost 30 energy, 10 each; with only 5 left the dash ends in anim 12
		// at 0 energy.
		RobotGameCanvas.instance.keyPressed(key);
		Game.frames(1);
		RobotGameCanvas.instance.keyReleased(key);
		RobotGameCanvas.instance.keyPressed(key);
		Game.waitFor(() -> hero.animState == 9);
		int e = RobotGameCanvas.energy;
		Game.frames(3);
		assertEquals(e - 30, RobotGameCanvas.energy);
		RobotGameCanvas.energy = 5;
		Game.waitFor(() -> hero.animState == 12);
		RobotGameCanvas.instance.keyReleased(key);
		assertEquals(0, RobotGameCanvas.energy);
		assertTrue(hero.x > x + 40);
	}

	@Test
	public void c_fireHeldRunsTheThreeHitCombo() {
		calm();
		RobotGameCanvas.dodgeChance = 101;
		// A tough enemy stands 24 px ahead while fire is held. The loop runs for up to 60 frames,
		// until the third attack (anim 21) has played and the hero is idle. Each frame in which
		// the enemy's HP fell counts as one hit, and 3 are expected.
		Monster m = enemy(1, 24, 0);
		m.hp = m.maxHp = 10000;
		int hits = 0;
		int hp = m.hp;
		boolean third = false;
		RobotGameCanvas.instance.keyPressed(Game.FIRE);
		for (int i = 0; i < 60 && !(third && hero.animState == 0); i++) {
			Game.frames(1);
			third |= hero.animState == 21;
			hits += m.hp < hp ? 1 : 0;
			hp = m.hp;
		}
		RobotGameCanvas.instance.keyReleased(Game.FIRE);
		assertTrue(third);
		assertEquals(3, hits);
	}

	@Test
	public void d_skillsOnTheirKeysCostEnergyAndCoolDown() {
		calm();
		// -1 in quickCooldowns marks a slot as ready.
		Game.waitFor(() -> RobotGameCanvas.quickCooldowns[0] == -1 && RobotGameCanvas.quickCooldowns[1] == -1);
		int e = RobotGameCanvas.energy;
		Game.press(Canvas.KEY_NUM1); // skill 12, the shot
		assertEquals(33, hero.animState);
		// skillFlags holds 4 entries per skill, and index 12 * 4 + 2 is the energy that skill 12
		// costs.
		assertEquals(e - Tables.skillFlags[12 * 4 + 2], RobotGameCanvas.energy);
		Game.waitFor(() -> hero.animState == 0);
		// once learned and assigned: skill 16 on key 7
		Tables.skillLevels[16] = 1;
		RobotGameCanvas.setQuickSlot(2, 16);
		Game.frames(2);
		Game.press(Canvas.KEY_NUM7);
		// setQuickSlot starts a cool-down, so pressing key 7 at once is refused with messageType
		// 5.
		assertEquals(0, hero.animState); // still cooling down from the assignment
		assertEquals(5, RobotGameCanvas.messageType);
		Game.waitFor(() -> RobotGameCanvas.quickCooldowns[2] == -1);
		Game.press(Canvas.KEY_NUM7);
		assertEquals(45, hero.animState);
		Game.waitFor(() -> hero.animState == 0);
		// Key 3 plays anim 42 with the slot the new game gave it.
		Game.press(Canvas.KEY_NUM3);
		assertEquals(42, hero.animState);
	}

	@Test
	public void e_potionsOnStarAndPoundOnceBound() {
		calm();
		Game.press(Canvas.KEY_STAR);
		// With nothing bound, star changes nothing. Once item 0 is on star and item 4 on pound,
		// each key restores by the item's second stat value.
		assertEquals(hero.maxHp, hero.hp);
		RobotGameCanvas.setSkillBar(0, 0);
		RobotGameCanvas.setSkillBar(1, 4);
		hero.hp = 50;
		RobotGameCanvas.energy = 10;
		int potions = RobotGameCanvas.inventory.countAt(RobotGameCanvas.inventory.findSlot(0));
		Game.press(Canvas.KEY_STAR);
		assertEquals(50 + Screen.itemStats[1], hero.hp, 1);
		assertEquals(potions - 1, RobotGameCanvas.skillBar[0][1]);
		Game.press(Canvas.KEY_POUND);
		// itemStats has three entries per item, so index 4 * 3 + 1 is item 4's energy amount; the
		// tolerance is 1.
		assertEquals(10 + Screen.itemStats[4 * 3 + 1], RobotGameCanvas.energy, 1);
	}

	@Test
	public void f_enemiesChaseAndHurtTheHero() {
		calm();
		RobotGameCanvas.dodgeChance = 0;
		Monster m = enemy(1, 120, 0);
		// After 10 frames the enemy spawned 120 px away plays anim 21 and has closed in. Its first
		// hit must leave the hero alive and in anim 24.
		Game.frames(10);
		assertEquals(21, m.animState);
		assertTrue(m.x < hero.x + 110);
		Game.waitFor(() -> hero.hp < hero.maxHp);
		assertTrue("an ordinary enemy's first hit leaves the hero alive", hero.hp > 0);
		assertEquals(24, hero.animState);
	}

	@Test
	public void f_anOrdinaryEnemyLongAwayFromTheHeroNeitherVanishesNorSummons() {
		calm();
		// The spawn side is chosen by hero.x < 256. After 75 frames the far enemy is still active
		// and visible, and no objects of types 26 or 5 have appeared.
		Monster m = enemy(1, hero.x < 256 ? 300 : -300, 0);
		Game.frames(75);
		assertTrue(m.active && m.visible);
		assertEquals(0, count(26) + count(5));
	}

	@Test
	public void g_aKillGivesExpGoldAndLootTheHeroPicksUp() {
		calm();
		RobotGameCanvas.dodgeChance = 101;
		Monster m = enemy(1, 24, 0);
		m.hp = 1;
		int exp = RobotGameCanvas.expGained;
		Game.press(Game.FIRE);
		// The enemy with 1 HP dies to one fire press and gives 30 exp.
		Game.waitFor(() -> !m.active || m.state != 1);
		assertEquals(exp + 30, RobotGameCanvas.expGained);
		// loot is random: kill at the hero's feet until gold, an item and equipment have come
		int gold = RobotGameCanvas.gold;
		boolean item = false;
		boolean equipment = false;
		for (int i = 0; i < 300 && !(item && equipment && RobotGameCanvas.gold > gold); i++) {
			RobotGameCanvas.killMonster(enemy(1, 0, 0));
			Game.frames(1);
			// messageType 1 marks an item pickup and 2 an equipment pickup; the loop allows up to
			// 300 kills.
			item |= RobotGameCanvas.messageType == 1;
			equipment |= RobotGameCanvas.messageType == 2;
		}
		assertTrue(item && equipment && RobotGameCanvas.gold > gold);
	}

	@Test
	public void h_levelUpGivesBannerStatAndSkillPoints() {
		calm();
		int level = RobotGameCanvas.playerLevel;
		int points = RobotGameCanvas.skillPoints;
		int stats = RobotGameCanvas.bonusPoints;
		int maxHp = hero.maxHp;
		// The hero is one exp short, so one kill levels up: +1 level, +1 skill point, +3 stat
		// points, +30 maxHp and full HP. The banner (-4) is gone after 13 frames.
		RobotGameCanvas.expGained = RobotGameCanvas.expToNextLevel - 1;
		hero.hp = 1;
		RobotGameCanvas.killMonster(enemy(1, 60, 60));
		assertEquals(level + 1, RobotGameCanvas.playerLevel);
		assertEquals(points + 1, RobotGameCanvas.skillPoints);
		assertEquals(stats + 3, RobotGameCanvas.bonusPoints);
		assertEquals(maxHp + 30, hero.maxHp);
		assertEquals(hero.maxHp, hero.hp);
		assertEquals(1, count(-4)); // the level-up banner
		Game.frames(13);
		assertEquals(0, count(-4));
	}

	@Test
	public void i_buffRaisesAttackUntilItExpires() {
		calm();
		Tables.skillLevels[8] = 1;
		RobotGameCanvas.setQuickSlot(3, 8);
		// Skill 8 on slot 3 (key 9) plays anim 54 and raises attack by skillValues[72] percent.
		RobotGameCanvas.quickCooldowns[3] = -1; // the assignment's 60 s cool-down passed
		int attack = RobotGameCanvas.attack;
		Game.press(Canvas.KEY_NUM9);
		assertEquals(54, hero.animState);
		assertEquals(attack + attack * Tables.skillValues[72] / 100, RobotGameCanvas.attack);
		((Monster) hero).lifeTimer = 595; // 600 frames, 40 s
		// With the timer 5 short of its end, 8 frames finish the buff: lifeTimer returns to -1 and
		// attack to its old value.
		Game.frames(8);
		assertEquals(-1, ((Monster) hero).lifeTimer);
		assertEquals(attack, RobotGameCanvas.attack);
	}

	@Test
	public void j_petFollowsAndShootsEnemies() {
		calm();
		Tables.skillLevels[24] = 1;
		Monster pet = RobotGameCanvas.spawnSpecial();
		assertNotNull(pet);
		// Only one pet exists at a time, so the second call returns null.
		assertNull(RobotGameCanvas.spawnSpecial());
		Game.hold(Game.key(Canvas.DOWN), 10);
		Game.frames(20);
		// After the hero walks down and stops, the pet settles within 6 px of a point 30 px above
		// the hero.
		assertTrue(Math.abs(pet.y - (hero.y - 30)) < 6 && Math.abs(pet.x - hero.x) < 6);
		RobotGameCanvas.dodgeChance = 101;
		// An enemy 40 px to the right of the pet; the pet's shots lower its HP.
		Monster m = enemy(1, pet.x - hero.x + 40, pet.y - hero.y);
		m.hp = m.maxHp = 10000;
		Game.waitFor(() -> m.hp < 10000);
		Tables.skillLevels[24] = 0;
	}

	@Test
	public void k_bossSummonsItsWavesAsItsHpFalls() {
		calm();
		// The boss fight runs with mode 1, and mode and cheatAttack are restored at the end.
		World.mode = 1;
		RobotGameCanvas.dodgeChance = 101;
		Monster boss = enemy(37, 30, 0);
		assertEquals(299999, boss.hp);
		boss.hp = 200000;
		// Setting HP to 200000, 80000 and 20000 runs waves 1, 2 and 3 in turn. Wave 1 brings type
		// 17 objects and sets cheatAttack.
		Game.waitFor(() -> boss.isBossWave1Done);
		assertTrue(count(17) > 0);
		assertTrue(RobotGameCanvas.cheatAttack);
		boss.hp = 80000;
		Game.waitFor(() -> boss.isBossWave2Done);
		boss.hp = 20000;
		Game.waitFor(() -> boss.isBossWave3Done);
		World.mode = 0;
		RobotGameCanvas.cheatAttack = false;
	}

	@Test
	public void l_hudBarsFollowAndTheAreaNameShows() {
		calm();
		hero.hp = hero.maxHp / 2;
		// The bar is 86 px wide, so at half HP it shows 86 * hp / maxHp, 43 when maxHp is even.
		Game.waitFor(() -> RobotGameCanvas.hpBarShown == (86 * hero.hp / hero.maxHp));
		assertEquals(1, RobotGameCanvas.hudState);
		World.loadMap(6, 2, 6, 17, 6, 0, true, 0);
		// Loading map 6 shows the area name as message 7 until its timer returns to -1.
		assertEquals(7, RobotGameCanvas.messageType);
		assertTrue(RobotGameCanvas.messageTimer >= 0); // counted up as it is painted
		Game.waitFor(() -> RobotGameCanvas.messageTimer == -1);
	}

	/** the rules the jobs rest on */
	@Test
	public void m_damageFollowsDefenceAndCriticalHitsShowTheirBanner() {
		calm();
		Monster m = enemy(1, 150, 150);
		m.hp = m.maxHp = 10000;
		RobotGameCanvas.attack = 100;
		RobotGameCanvas.critChance = 0;
		RobotGameCanvas.hitMonster(m, 21);
		// row 0 defends 3: 100 * (1 - 2%) = 98, spread 98 / 8
		assertEquals(98, 10000 - m.hp, 12);
		assertEquals(1, count(-2));
		// critChance 1000 makes the hit critical and critDamage 100 adds 100%, doubling 98 to
		// about 196. The damage number for that hit has drawHint set.
		RobotGameCanvas.critChance = 1000;
		RobotGameCanvas.critDamage = 100;
		int hp = m.hp;
		RobotGameCanvas.hitMonster(m, 21);
		assertEquals(196, hp - m.hp, 24);
		boolean banner = false;
		for (int i = 1; i < World.unitCount; i++) {
			GameObject o = World.objects[i];
			banner |= o.active && o.state == -2 && o.animState == hp - m.hp && ((Monster) o).drawHint;
		}
		assertTrue(banner);
	}

	@Test
	public void n_enemyHitsFollowDefenceAndAgilityDodgesThem() {
		calm();
		Monster m = enemy(1, 150, 150);
		RobotGameCanvas.dodgeChance = 0;
		RobotGameCanvas.tryEnemyAttack(m);
		// row 0 strikes 15 against defence 8: 15 * (1 - 7%) = 13, spread 2
		assertEquals(13, hero.maxHp - hero.hp, 1);
		assertEquals(24, hero.animState);
		hero.hp = hero.maxHp;
		RobotGameCanvas.defense = 100;
		RobotGameCanvas.tryEnemyAttack(m);
		// Defence 100 cuts the same strike from about 13 to about 7.
		assertEquals(7, hero.maxHp - hero.hp, 1);
		RobotGameCanvas.baseAgility = 100;
		RobotGameCanvas.recalcStats();
		// Agility 100 gives dodgeChance 50. The hero is reset to idle before each of 200 strikes,
		// so about 100 of them (±30) miss; agility goes back to 3 afterwards.
		assertEquals(50, RobotGameCanvas.dodgeChance);
		int dodged = 0;
		for (int i = 0; i < 200; i++) {
			hero.hp = hero.maxHp;
			hero.setState(0, true);
			RobotGameCanvas.tryEnemyAttack(m);
			dodged += hero.hp == hero.maxHp ? 1 : 0;
		}
		assertEquals(100, dodged, 30);
		RobotGameCanvas.baseAgility = 3;
		RobotGameCanvas.recalcStats();
	}

	@Test
	public void o_expShrinksWithTheLevelGapAndFillsTheLevel() {
		calm();
		RobotGameCanvas.playerLevel = 8;
		RobotGameCanvas.expGained = 0;
		RobotGameCanvas.killMonster(enemy(1, 150, 150));
		assertEquals(30 / 6, RobotGameCanvas.expGained); // gap 7 counts as 6
		RobotGameCanvas.expBonus = 100;
		RobotGameCanvas.killMonster(enemy(1, 150, 150));
		// expBonus 100 doubles the 5 to 10, making 15.
		assertEquals(15, RobotGameCanvas.expGained);
		RobotGameCanvas.playerLevel = 2;
		RobotGameCanvas.expToNextLevel = 200;
		Monster strong = (Monster) World.spawn(-1, -1, 1, 0, 6, 14, 6, hero.x + 150, hero.y + 150);
		RobotGameCanvas.killMonster(strong); // level 5 above the hero: no division, 70 doubled
		// 15 + 70 doubled to 140 gives 155.
		assertEquals(155, RobotGameCanvas.expGained);
		RobotGameCanvas.expGained = 199;
		RobotGameCanvas.killMonster(enemy(1, 150, 150));
		assertEquals(3, RobotGameCanvas.playerLevel);
		// 199 plus the kill reaches 200, giving level 3. The next level needs 100 + 50 * 3 * 2 =
		// 400, and exp starts again at 0.
		assertEquals(100 + 50 * 3 * 2, RobotGameCanvas.expToNextLevel);
		assertEquals(0, RobotGameCanvas.expGained);
		RobotGameCanvas.expBonus = 0;
	}

	@Test
	public void p_aSkillWithoutEnoughEnergyOrCoolingDownIsRefused() {
		calm();
		Game.waitFor(() -> RobotGameCanvas.quickCooldowns[0] == -1);
		RobotGameCanvas.energy = 5;
		Game.press(Canvas.KEY_NUM1);
		// With 5 energy, key 1's skill, which costs 10, is refused with messageType 6. With 100 it
		// casts for 10, and pressing again during its cool-down gives messageType 5 and takes no
		// energy.
		assertEquals(6, RobotGameCanvas.messageType);
		assertEquals(0, hero.animState);
		assertEquals(5, RobotGameCanvas.energy, 1);
		RobotGameCanvas.energy = 100;
		Game.press(Canvas.KEY_NUM1);
		assertEquals(90, RobotGameCanvas.energy, 1);
		Game.waitFor(() -> hero.animState == 0);
		Game.press(Canvas.KEY_NUM1);
		assertEquals(5, RobotGameCanvas.messageType);
		assertEquals(90, RobotGameCanvas.energy, 1);
	}

	@Test
	public void q_aFullBagLeavesThePickupLying() {
		calm();
		// The inventory is filled with tickets and the bag with item 0. An item pickup then gives
		// messageType 3 and equipment 4, and both stay on the ground. After the inventory is
		// cleared, the item is picked up within 2 frames into slot 0.
		while (RobotGameCanvas.inventory.add(38)) {
		}
		while (RobotGameCanvas.addToBag(0)) {
		}
		GameObject item = World.spawn(-1, -1, -6, 1, 0, 0, 0, hero.x, hero.y);
		Game.frames(2);
		assertEquals(3, RobotGameCanvas.messageType);
		assertTrue(item.active);
		GameObject equipment = World.spawn(-1, -1, -7, 5, 0, 0, 0, hero.x, hero.y);
		Game.frames(2);
		assertEquals(4, RobotGameCanvas.messageType);
		assertTrue(equipment.active);
		RobotGameCanvas.inventory.clear();
		Game.frames(2);
		assertFalse(item.active);
		assertEquals(1, RobotGameCanvas.inventory.itemAt(0));
	}

	@Test
	public void z_heroKilledByAnEnemyIsOfferedReviveThenGameOverAndTitle() {
		calm();
		RobotGameCanvas.dodgeChance = 0;
		hero.hp = 1;
		enemy(1, 20, 0);
		// The killed hero plays anim 30 and popup 6 offers a revive. Two fire presses lead to
		// gameState 9, and a last fire press returns to the title, state 2.
		Game.waitFor(() -> hero.animState == 30);
		Game.waitFor(() -> Popup.activeId == 6);
		Game.press(Game.FIRE);
		Game.press(Game.FIRE);
		Game.waitFor(() -> RobotGameCanvas.gameState == 9);
		Game.frames(1); // the state switch clears the keys of its own frame
		Game.press(Game.FIRE);
		Game.waitFor(() -> RobotGameCanvas.gameState == 2);
	}
}
