/*
 * Checks the game's data tables against what the skill tree, equipment, bag and shop code assume.
 * The skill test copies the skill tree's cursor moves and explores every cell the cursor can reach
 * from cell 0, then checks skill counts and prerequisites. Other tests read the width of a PNG
 * icon strip from its header to confirm that every icon column fits. The last test uses reflection
 * to find nulls in any public String[] field of Tables and Screen.
 */
import static org.junit.Assert.*;

import java.io.DataInputStream;
import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

public class DataTest {
	static final byte[] grid = Tables.skillGrid;

	/** GameMenu.updateSkillTree's moves: the cursor must only ever rest on a skill */
	static int[] move(int row, int col, int key) {
		// Keys are 0 up, 1 down, 2 left and 3 right on a 4 by 9 grid.
		if (key == 0 && row > 0) {
			row--;
		} else if (key == 1 && row < 3) {
			row++;
			if (grid[row * 9 + col] == -1 && row >= 2) {
				// Moving down onto an empty cell in rows 2 or 3 snaps the column. In row 3 it goes
				// to column 3. In row 2 it goes to 1, 3 or 6: from (1,5), an empty (2,5) becomes
				// (2,6).
				col = row == 3 ? 3 : col <= 1 ? 1 : col <= 4 ? 3 : 6;
			}
		} else if (key > 1) {
			// Moves to the nearest non-empty cell in that direction. If there is none, the column
			// stays.
			for (int c = col + (key == 2 ? -1 : 1); c >= 0 && c < 9; c += key == 2 ? -1 : 1) {
				if (grid[row * 9 + c] != -1) {
					col = c;
					break;
				}
			}
		}
		return new int[] { row, col };
	}

	@Test
	public void skillTreeCursorReachesEverySkillAndOnlySkills() {
		Set<Integer> seen = new HashSet<Integer>();
		Set<Byte> skills = new HashSet<Byte>();
		// Each cell is pushed at most once because seen.add guards it, so 36 slots, one per grid
		// cell, always hold the stack.
		int[] todo = new int[36];
		int n = 0;
		todo[n++] = 0;
		seen.add(0);
		while (n > 0) {
			int cell = todo[--n];
			assertNotEquals("cursor rests on an empty cell " + cell, -1, grid[cell]);
			skills.add(grid[cell]);
			for (int key = 0; key < 4; key++) {
				int[] to = move(cell / 9, cell % 9, key);
				if (seen.add(to[0] * 9 + to[1])) {
					todo[n++] = to[0] * 9 + to[1];
				}
			}
		}
		assertEquals(25, skills.size());
		// Two texts per skill, so 25 skills need 50 entries, and 50 / 2 - 1 = 24.
		assertEquals(24, Tables.skillTexts.length / 2 - 1);
		for (int cell = 0; cell < 36; cell++) {
			for (byte p : Tables.skillPrereqs[cell]) {
				// A prerequisite lies in the row just above, so cells in row 0 can have none.
				assertEquals("prerequisite of cell " + cell + " in the row above", cell / 9 - 1, p / 9);
				assertNotEquals(-1, grid[p]);
			}
			if (grid[cell] == 12 || grid[cell] == 15) {
				assertEquals("the starting skills need nothing", 0, Tables.skillPrereqs[cell].length);
			}
		}
	}

	@Test
	public void skillsCostAndCoolAsQuickSlotsNeed() {
		for (int s = 0; s < 25; s++) {
			// Four skillFlags bytes per skill. Only skills 8 to 20 are active, and each needs a
			// positive second byte and a third byte of at most 200.
			boolean active = s >= 8 && s <= 20;
			assertEquals("active flag of skill " + s, active ? 1 : 0, Tables.skillFlags[s * 4]);
			if (active) {
				assertTrue(Tables.skillFlags[s * 4 + 1] > 0);
				assertTrue("affordable at level 1", Tables.skillFlags[s * 4 + 2] <= 200);
			}
		}
		for (int l = 0; l < 9; l++) {
			assertTrue(Tables.skillValues[216 + l] > 0);
		}
	}

	static int pngWidth(String name) throws Exception {
		DataInputStream in = new DataInputStream(DataTest.class.getResourceAsStream("/" + name));
		// The PNG signature and the IHDR length and type fill 16 bytes, so the width is the
		// big-endian int that follows.
		in.skipBytes(16);
		return in.readInt();
	}

	@Test
	public void equipmentSlotsAreContiguousAsTheIconsAssume() throws Exception {
		int ne = Screen.equipNames.length;
		assertEquals(ne * 9, Screen.equipStats.length);
		int first = 0;
		for (int id = 0; id < ne; id++) {
			int slot = Screen.getEquipSlot(id);
			// Slot numbers rise by one and change only at ids divisible by 3.
			if (id == 0 || slot != Screen.getEquipSlot(id - 1)) {
				assertTrue("slot " + slot + " starts once", id == 0 || slot == Screen.getEquipSlot(id - 1) + 1);
				assertEquals("slot " + slot + " starts a group", 0, id % 3);
				first = id;
			}
			assertEquals(Screen.getEquipSlot(id / 3 * 3), slot);
			// One 16 px icon per group of three, so the seventh id of a slot (group 2, x 32) must
			// start inside the strip.
			assertTrue((id - first) / 3 * 16 < pngWidth("equip_" + slot + ".png"));
			assertTrue(Screen.equipStats[id * 9 + 8] >= 0 && Screen.equipStats[id * 9 + 8] <= 3);
			assertTrue(Screen.equipPrices[id / 3] > 0);
			if (slot == 0) {
				assertNotNull(DataTest.class.getResource("/s" + id / 3 + ".png"));
			}
		}
		assertEquals(4, Screen.getEquipSlot(ne - 1));
		for (int id : new int[] { 0, 83, 62, 29, 41, 101 }) {
			assertTrue(id < ne);
		}
	}

	@Test
	public void monsterDropsStayInTheTables() {
		int ni = Screen.itemNames.length / 2;
		assertEquals(58 * 10, Screen.monsterStats.length);
		for (int m = 0; m < 58; m++) {
			short[] r = new short[10];
			System.arraycopy(Screen.monsterStats, m * 10, r, 0, 10);
			assertTrue("row " + m, r[0] > 0 && r[4] >= 0 && r[4] <= 3 && r[7] >= 2);
			assertTrue("item of row " + m, r[8] == -1 || r[8] >= 0 && r[8] < ni);
			assertTrue("equipment of row " + m, r[9] == -1 || r[9] >= 0 && r[9] * 3 + 2 < Screen.equipNames.length);
			// Index m * 10 - 5 is the previous row's column 5, so that column never decreases from
			// row to row.
			assertTrue(m == 0 || r[5] >= Screen.monsterStats[m * 10 - 5]);
		}
	}

	@Test
	public void itemsAsTheBagAndShopsAssume() throws Exception {
		assertEquals(39 * 3, Screen.itemStats.length);
		for (int id = 0; id < 39; id++) {
			// Ids 8 to 37 form six kinds of five, for example id 22 gives 2 + 14 / 5 = 4.
			int kind = id < 4 ? 0 : id < 8 ? 1 : id < 38 ? 2 + (id - 8) / 5 : 8;
			assertEquals("kind of item " + id + " (its icon)", kind, Screen.getItemType(id));
		}
		// Item 37 sits in column 5 at x 80 of its strip.
		assertTrue((37 - 8) / 5 * 16 < pngWidth("item_1.png"));
		for (byte id : Tables.shopItems) {
			assertTrue(Screen.itemStats[id * 3 + 2] > 0);
		}
		for (byte id : Tables.ticketItems) {
			assertTrue("one stack of tickets pays it", Screen.itemStats[id * 3 + 2] > 0 && Screen.itemStats[id * 3 + 2] <= 99);
		}
		for (Class<?> c : new Class<?>[] { Tables.class, Screen.class }) {
			for (Field f : c.getFields()) {
				if (f.getType() == String[].class) {
					for (String s : (String[]) f.get(null)) {
						assertNotNull(f.getName(), s);
					}
				}
			}
		}
	}
}
