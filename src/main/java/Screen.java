/** Screen geometry, resource settings and the game's item, equipment and monster tables. */
public final class Screen {
	/**
	 * Default size. GameObject.paint and Popup.paint clip to width by height, and Popup fills that
	 * whole area before drawing its panel 4 px inside it.
	 */
	public static int width = 240;
	/**
	 * Popup.paint centres its lines with this. For 3 lines with fontHeight 16 and padding 4, the
	 * first line starts at (320 - 3 * 20) >> 1 = 130, since the shift binds after the subtraction.
	 */
	public static int height = 320;
	public static int offsetX;
	public static int offsetY;
	public static int topMargin;
	/**
	 * areaWidth and areaHeight change only through setViewport, which leaves width and height as
	 * they are.
	 */
	public static int areaWidth = 240;
	public static int areaHeight = 320;
	public static int textSize;
	/** world pixels per map tile, also one minimap pixel */
	public static int scale = 16;
	public static boolean fullScreen;
	public static boolean useCache;
	public static boolean hasDirectGraphics;
	public static boolean transparent = true;
	public static String imageExt = ".png";
	/** the data pack read by loadScript: map and event records for World */
	public static byte[] script;

	public static void setTextSize(int size) {
		textSize = size;
	}

	public static void setViewport(int w, int h) {
		areaWidth = w;
		areaHeight = h;
	}

	/**
	 * The whole resource "/" + name is read into a single array. script becomes null when the
	 * resource is missing or unreadable, and each call replaces the previous pack.
	 */
	public static void loadScript(String name) {
		script = ImageLoader.loadBytes(name, transparent);
	}

	// items 0-3 HP potions, 4-7 EN potions, 8-37 chips (6 kinds x 5 grades), 38 the ticket
	public static String[] itemNames = {
		"Bình HP nhỏ", "Hồi 100 HP",
		"Bình HP vừa", "Hồi 300 HP",
		"Bình HP lớn", "Hồi 800 HP",
		"Bình HP đặc biệt", "Hồi 2000 HP",
		"Pin EN nhỏ", "Hồi 50 EN",
		"Pin EN vừa", "Hồi 150 EN",
		"Pin EN lớn", "Hồi 400 EN",
		"Pin EN đặc biệt", "Hồi 1000 EN",
		"Chip HP 1", "Khi gắn: HP +30",
		"Chip HP 2", "Khi gắn: HP +60",
		"Chip HP 3", "Khi gắn: HP +100",
		"Chip HP 4", "Khi gắn: HP +150",
		"Chip HP 5", "Khi gắn: HP +220",
		"Chip EN 1", "Khi gắn: EN +20",
		"Chip EN 2", "Khi gắn: EN +40",
		"Chip EN 3", "Khi gắn: EN +70",
		"Chip EN 4", "Khi gắn: EN +100",
		"Chip EN 5", "Khi gắn: EN +150",
		"Chip may mắn 1", "Khi gắn: rơi đồ +2%",
		"Chip may mắn 2", "Khi gắn: rơi đồ +4%",
		"Chip may mắn 3", "Khi gắn: rơi đồ +6%",
		"Chip may mắn 4", "Khi gắn: rơi đồ +8%",
		"Chip may mắn 5", "Khi gắn: rơi đồ +10%",
		"Chip kinh nghiệm 1", "Khi gắn: EXP +5%",
		"Chip kinh nghiệm 2", "Khi gắn: EXP +10%",
		"Chip kinh nghiệm 3", "Khi gắn: EXP +15%",
		"Chip kinh nghiệm 4", "Khi gắn: EXP +20%",
		"Chip kinh nghiệm 5", "Khi gắn: EXP +30%",
		"Chip né tránh 1", "Khi gắn: né +2",
		"Chip né tránh 2", "Khi gắn: né +4",
		"Chip né tránh 3", "Khi gắn: né +6",
		"Chip né tránh 4", "Khi gắn: né +9",
		"Chip né tránh 5", "Khi gắn: né +12",
		"Chip chí mạng 1", "Khi gắn: chí mạng +1%",
		"Chip chí mạng 2", "Khi gắn: chí mạng +2%",
		"Chip chí mạng 3", "Khi gắn: chí mạng +3%",
		"Chip chí mạng 4", "Khi gắn: chí mạng +4%",
		"Chip chí mạng 5", "Khi gắn: chí mạng +5%",
		"Vé đổi", "Đổi chip ở cửa hàng"
	};
	/** per item: kind, value, price (gold; tickets for chips) */
	public static short[] itemStats = {
		0, 100, 30, 0, 300, 100, 0, 800, 300, 0, 2000, 800, 1, 50, 30,
		1, 150, 100, 1, 400, 300, 1, 1000, 800, 2, 30, 2, 2, 60, 4,
		2, 100, 6, 2, 150, 8, 2, 220, 10, 3, 20, 2, 3, 40, 4,
		3, 70, 6, 3, 100, 8, 3, 150, 10, 4, 2, 2, 4, 4, 4,
		4, 6, 6, 4, 8, 8, 4, 10, 10, 5, 5, 2, 5, 10, 4,
		5, 15, 6, 5, 20, 8, 5, 30, 10, 6, 2, 2, 6, 4, 4,
		6, 6, 6, 6, 9, 8, 6, 12, 10, 7, 1, 2, 7, 2, 4,
		7, 3, 6, 7, 4, 8, 7, 5, 10, 8, 0, 2
	};
	/**
	 * 102 names in runs of three grades, so equipment id / 3 is its group. equipPrices has one
	 * entry per group (34), and the last column of monsterStats holds a group number from 0 to 33.
	 * Example: id 44 is in group 14 and equipPrices[14] is 100; monster 2's row ends in 14, which
	 * points at ids 42 to 44. equipStats has one 9-value row per name, so these arrays have to
	 * grow together.
	 */
	public static String[] equipNames = {
		"Kiếm thép I", "Kiếm thép II", "Kiếm thép III",
		"Kiếm điện I", "Kiếm điện II", "Kiếm điện III",
		"Kiếm plasma I", "Kiếm plasma II", "Kiếm plasma III",
		"Đao laser I", "Đao laser II", "Đao laser III",
		"Đao ion I", "Đao ion II", "Đao ion III",
		"Kiếm lượng tử I", "Kiếm lượng tử II", "Kiếm lượng tử III",
		"Đao sấm I", "Đao sấm II", "Đao sấm III",
		"Kiếm hỏa tinh I", "Kiếm hỏa tinh II", "Kiếm hỏa tinh III",
		"Đao thiên thạch I", "Đao thiên thạch II", "Đao thiên thạch III",
		"Kiếm thần long I", "Kiếm thần long II", "Kiếm thần long III",
		"Chân đẩy I", "Chân đẩy II", "Chân đẩy III",
		"Chân phản lực I", "Chân phản lực II", "Chân phản lực III",
		"Chân ion I", "Chân ion II", "Chân ion III",
		"Chân siêu tốc I", "Chân siêu tốc II", "Chân siêu tốc III",
		"Giáp thép I", "Giáp thép II", "Giáp thép III",
		"Giáp hợp kim I", "Giáp hợp kim II", "Giáp hợp kim III",
		"Giáp titan I", "Giáp titan II", "Giáp titan III",
		"Giáp gốm I", "Giáp gốm II", "Giáp gốm III",
		"Giáp nano I", "Giáp nano II", "Giáp nano III",
		"Giáp plasma I", "Giáp plasma II", "Giáp plasma III",
		"Giáp tối thượng I", "Giáp tối thượng II", "Giáp tối thượng III",
		"Pháo vai I", "Pháo vai II", "Pháo vai III",
		"Pháo đôi I", "Pháo đôi II", "Pháo đôi III",
		"Pháo tên lửa I", "Pháo tên lửa II", "Pháo tên lửa III",
		"Pháo ion I", "Pháo ion II", "Pháo ion III",
		"Pháo plasma I", "Pháo plasma II", "Pháo plasma III",
		"Pháo hạt I", "Pháo hạt II", "Pháo hạt III",
		"Pháo thần công I", "Pháo thần công II", "Pháo thần công III",
		"Súng bay I", "Súng bay II", "Súng bay III",
		"Súng bay đôi I", "Súng bay đôi II", "Súng bay đôi III",
		"Súng bay laser I", "Súng bay laser II", "Súng bay laser III",
		"Súng bay ion I", "Súng bay ion II", "Súng bay ion III",
		"Súng bay plasma I", "Súng bay plasma II", "Súng bay plasma III",
		"Súng bay thần I", "Súng bay thần II", "Súng bay thần III"
	};
	/** per equipment: slot, attack, defense, agility, crit %, crit damage %, +HP, +EN, sockets */
	public static short[] equipStats = {
		0, 5, 0, 0, 0, 0, 0, 0, 0,
		0, 10, 0, 0, 0, 0, 0, 0, 0,
		0, 15, 0, 0, 0, 0, 0, 0, 1,
		0, 20, 0, 0, 0, 0, 0, 0, 0,
		0, 25, 0, 0, 0, 0, 0, 0, 0,
		0, 30, 0, 0, 0, 0, 0, 0, 1,
		0, 35, 0, 0, 0, 0, 0, 0, 0,
		0, 40, 0, 0, 0, 0, 0, 0, 0,
		0, 45, 0, 0, 0, 0, 0, 0, 1,
		0, 50, 0, 0, 0, 0, 0, 0, 1,
		0, 55, 0, 0, 1, 0, 0, 0, 1,
		0, 60, 0, 0, 1, 0, 0, 0, 2,
		0, 65, 0, 0, 1, 0, 0, 0, 1,
		0, 70, 0, 0, 1, 0, 0, 0, 1,
		0, 75, 0, 0, 1, 0, 0, 0, 2,
		0, 80, 0, 0, 1, 0, 0, 0, 2,
		0, 85, 0, 0, 1, 0, 0, 0, 2,
		0, 90, 0, 0, 1, 0, 0, 0, 3,
		0, 95, 0, 0, 1, 0, 0, 0, 2,
		0, 100, 0, 0, 1, 0, 0, 0, 2,
		0, 105, 0, 0, 2, 0, 0, 0, 3,
		0, 110, 0, 0, 2, 0, 0, 0, 2,
		0, 115, 0, 0, 2, 0, 0, 0, 2,
		0, 120, 0, 0, 2, 0, 0, 0, 3,
		0, 125, 0, 0, 2, 0, 0, 0, 3,
		0, 130, 0, 0, 2, 0, 0, 0, 3,
		0, 135, 0, 0, 2, 0, 0, 0, 3,
		0, 140, 0, 0, 2, 0, 0, 0, 3,
		0, 145, 0, 0, 2, 0, 0, 0, 3,
		0, 150, 0, 0, 2, 0, 0, 0, 3,
		1, 0, 0, 3, 0, 0, 0, 0, 0,
		1, 0, 1, 5, 0, 0, 0, 0, 0,
		1, 0, 2, 7, 0, 0, 0, 0, 1,
		1, 0, 3, 9, 0, 0, 0, 0, 1,
		1, 0, 4, 11, 0, 0, 0, 0, 1,
		1, 0, 5, 13, 0, 0, 0, 0, 2,
		1, 0, 6, 15, 0, 0, 0, 0, 2,
		1, 0, 7, 17, 0, 0, 0, 0, 2,
		1, 0, 8, 19, 0, 0, 0, 0, 3,
		1, 0, 9, 21, 0, 0, 0, 0, 3,
		1, 0, 10, 23, 0, 0, 0, 0, 3,
		1, 0, 11, 25, 0, 0, 0, 0, 3,
		2, 0, 4, 0, 0, 0, 0, 0, 0,
		2, 0, 8, 0, 0, 0, 15, 0, 0,
		2, 0, 12, 0, 0, 0, 30, 0, 1,
		2, 0, 16, 0, 0, 0, 45, 0, 0,
		2, 0, 20, 0, 0, 0, 60, 0, 0,
		2, 0, 24, 0, 0, 0, 75, 0, 1,
		2, 0, 28, 0, 0, 0, 90, 0, 1,
		2, 0, 32, 0, 0, 0, 105, 0, 1,
		2, 0, 36, 0, 0, 0, 120, 0, 2,
		2, 0, 40, 0, 0, 0, 135, 0, 1,
		2, 0, 44, 0, 0, 0, 150, 0, 1,
		2, 0, 48, 0, 0, 0, 165, 0, 2,
		2, 0, 52, 0, 0, 0, 180, 0, 2,
		2, 0, 56, 0, 0, 0, 195, 0, 2,
		2, 0, 60, 0, 0, 0, 210, 0, 3,
		2, 0, 64, 0, 0, 0, 225, 0, 2,
		2, 0, 68, 0, 0, 0, 240, 0, 2,
		2, 0, 72, 0, 0, 0, 255, 0, 3,
		2, 0, 76, 0, 0, 0, 270, 0, 3,
		2, 0, 80, 0, 0, 0, 285, 0, 3,
		2, 0, 84, 0, 0, 0, 300, 0, 3,
		3, 3, 0, 0, 0, 0, 0, 0, 0,
		3, 6, 0, 0, 0, 0, 0, 0, 0,
		3, 9, 0, 0, 0, 0, 0, 0, 1,
		3, 12, 0, 0, 0, 0, 0, 0, 0,
		3, 15, 0, 0, 0, 0, 0, 0, 0,
		3, 18, 0, 0, 1, 0, 0, 0, 1,
		3, 21, 0, 0, 1, 0, 0, 0, 1,
		3, 24, 0, 0, 1, 0, 0, 0, 1,
		3, 27, 0, 0, 1, 0, 0, 0, 2,
		3, 30, 0, 0, 1, 0, 0, 0, 1,
		3, 33, 0, 0, 2, 0, 0, 0, 1,
		3, 36, 0, 0, 2, 0, 0, 0, 2,
		3, 39, 0, 0, 2, 0, 0, 0, 2,
		3, 42, 0, 0, 2, 0, 0, 0, 2,
		3, 45, 0, 0, 2, 0, 0, 0, 3,
		3, 48, 0, 0, 3, 0, 0, 0, 2,
		3, 51, 0, 0, 3, 0, 0, 0, 2,
		3, 54, 0, 0, 3, 0, 0, 0, 3,
		3, 57, 0, 0, 3, 0, 0, 0, 3,
		3, 60, 0, 0, 3, 0, 0, 0, 3,
		3, 63, 0, 0, 4, 0, 0, 0, 3,
		4, 2, 0, 0, 0, 5, 0, 0, 0,
		4, 4, 0, 0, 0, 10, 0, 10, 0,
		4, 6, 0, 0, 0, 15, 0, 20, 1,
		4, 8, 0, 0, 0, 20, 0, 30, 0,
		4, 10, 0, 0, 0, 25, 0, 40, 0,
		4, 12, 0, 0, 0, 30, 0, 50, 1,
		4, 14, 0, 0, 0, 35, 0, 60, 1,
		4, 16, 0, 0, 0, 40, 0, 70, 1,
		4, 18, 0, 0, 0, 45, 0, 80, 2,
		4, 20, 0, 0, 0, 50, 0, 90, 2,
		4, 22, 0, 0, 0, 55, 0, 100, 2,
		4, 24, 0, 0, 0, 60, 0, 110, 3,
		4, 26, 0, 0, 0, 65, 0, 120, 2,
		4, 28, 0, 0, 0, 70, 0, 130, 2,
		4, 30, 0, 0, 0, 75, 0, 140, 3,
		4, 32, 0, 0, 0, 80, 0, 150, 3,
		4, 34, 0, 0, 0, 85, 0, 160, 3,
		4, 36, 0, 0, 0, 90, 0, 170, 3
	};
	/** per group of 3 equipment ids */
	public static int[] equipPrices = {
		100, 400, 900, 1600, 2500, 3600, 4900, 6400, 8100, 10000,
		100, 900, 3600, 6400, 100, 400, 900, 2500, 3600, 6400,
		8100, 100, 400, 900, 2500, 3600, 6400, 8100, 100, 400,
		1600, 3600, 4900, 8100
	};
	/** per monster: HP, attack, defense, -, element, level, size, max gold, item dropped, equipment group */
	public static short[] monsterStats = {
		53, 15, 3, 0, 0, 1, 1, 15, 0, 0,
		53, 15, 3, 0, 0, 1, 1, 15, 4, 10,
		68, 20, 5, 0, 0, 2, 1, 20, 8, 14,
		85, 25, 7, 0, 0, 3, 1, 25, 4, 21,
		85, 25, 7, 0, 0, 3, 1, 25, 0, 28,
		104, 30, 9, 0, 0, 4, 1, 30, 13, 1,
		125, 35, 11, 0, 0, 5, 1, 35, 0, 10,
		125, 35, 11, 0, 0, 5, 1, 35, 4, 14,
		148, 40, 13, 0, 0, 6, 1, 40, 18, 22,
		173, 45, 15, 0, 0, 7, 1, 45, 4, 29,
		173, 45, 15, 0, 0, 7, 1, 45, 0, 1,
		200, 50, 17, 0, 0, 8, 1, 50, 24, 10,
		229, 55, 19, 0, 0, 9, 1, 55, 0, 15,
		229, 55, 19, 0, 1, 9, 1, 55, 4, 22,
		260, 60, 21, 0, 2, 10, 1, 60, 29, 29,
		293, 65, 23, 0, 3, 11, 1, 65, 5, 2,
		293, 65, 23, 0, 0, 11, 1, 65, 1, 11,
		328, 70, 25, 0, 1, 12, 1, 70, 34, 16,
		365, 75, 27, 0, 2, 13, 1, 75, 1, 23,
		365, 75, 27, 0, 3, 13, 1, 75, 5, 29,
		404, 80, 29, 0, 0, 14, 1, 80, 9, 3,
		445, 85, 31, 0, 1, 15, 2, 85, 5, 11,
		445, 85, 31, 0, 2, 15, 2, 85, 1, 16,
		488, 90, 33, 0, 3, 16, 2, 90, 15, 23,
		533, 95, 35, 0, 0, 17, 2, 95, 1, 30,
		533, 95, 35, 0, 1, 17, 2, 95, 5, 4,
		580, 100, 37, 0, 2, 18, 2, 100, 20, 11,
		629, 105, 39, 0, 3, 19, 2, 105, 5, 17,
		629, 105, 39, 0, 0, 19, 2, 105, 1, 24,
		680, 110, 41, 0, 1, 20, 2, 110, 25, 31,
		733, 115, 43, 0, 2, 21, 2, 115, 2, 5,
		733, 115, 43, 0, 3, 21, 2, 115, 6, 12,
		788, 120, 45, 0, 0, 22, 2, 120, 30, 17,
		845, 125, 47, 0, 1, 23, 2, 125, 6, 25,
		845, 125, 47, 0, 2, 23, 2, 125, 2, 31,
		904, 130, 49, 0, 3, 24, 2, 130, 36, 6,
		965, 135, 51, 0, 0, 25, 2, 135, 2, 12,
		965, 135, 51, 0, 1, 25, 2, 135, 6, 18,
		1028, 140, 53, 0, 2, 26, 2, 140, 11, 25,
		1093, 145, 55, 0, 3, 27, 2, 145, 6, 32,
		1093, 145, 55, 0, 0, 27, 2, 145, 2, 6,
		1160, 150, 57, 0, 1, 28, 2, 150, 16, 12,
		1229, 155, 59, 0, 2, 29, 2, 155, 2, 19,
		1229, 155, 59, 0, 3, 29, 2, 155, 6, 26,
		1300, 160, 61, 0, 0, 30, 3, 160, 21, 32,
		1373, 165, 63, 0, 1, 31, 3, 165, 7, 7,
		1373, 165, 63, 0, 2, 31, 3, 165, 3, 13,
		1448, 170, 65, 0, 3, 32, 3, 170, 27, 19,
		1525, 175, 67, 0, 0, 33, 3, 175, 3, 26,
		1525, 175, 67, 0, 1, 33, 3, 175, 7, 32,
		1604, 180, 69, 0, 2, 34, 3, 180, 32, 8,
		1685, 185, 71, 0, 3, 35, 3, 185, 7, 13,
		1685, 185, 71, 0, 0, 35, 3, 185, 3, 20,
		1768, 190, 73, 0, 1, 36, 3, 190, 37, 27,
		1853, 195, 75, 0, 2, 37, 3, 195, 3, 33,
		1853, 195, 75, 0, 3, 37, 3, 195, 7, 9,
		1940, 200, 77, 0, 0, 38, 3, 200, 12, 13,
		2029, 205, 79, 0, 1, 39, 3, 205, 7, 20
	};

	/**
	 * itemStats holds 3 shorts per item, so an item's kind is at id * 3 and its value and price
	 * follow. Kinds 0 and 1 are the potions, 2 to 7 the six chip kinds, and 8 the ticket. Example:
	 * item 4 reads 1, 50, 30 from indexes 12 to 14, a kind 1 item worth 50 that costs 30 gold.
	 * Item 8 reads 2, 30, 2, a chip worth 30 that costs 2 tickets. itemNames holds a name and a
	 * description per item, at 2 * id and 2 * id + 1.
	 */
	public static int getItemType(int id) {
		// There is no bounds check: only ids 0 to 38 have a row, and any other id throws
		// ArrayIndexOutOfBoundsException. monsterStats, 10 shorts per monster, uses such ids in
		// its ninth column; monster 2, at index 20, reads 68, 20, 5, 0, 0, 2, 1, 20, 8, 14 and
		// drops item 8. Its 58 rows follow the level L: HP is (L + 6)^2 + 4, attack and max gold
		// are 10 + 5L, and defense is 2L + 1. Level 39 therefore gives 2029, 205 and 79.
		return itemStats[id * 3];
	}

	/**
	 * equipStats holds 9 shorts per equipment, and the slot is the first, at id * 9. The 102 rows
	 * form five blocks, slots 0 to 4, of 30, 12, 21, 21 and 18 rows, which match the runs of
	 * equipNames. Example: id 44 reads 2, 0, 12, 0, 0, 0, 30, 0, 1 from index 396, so it goes in
	 * slot 2 with defense 12, +30 HP and one socket.
	 */
	public static int getEquipSlot(int id) {
		// Only ids 0 to 101 have a row; any other id, including -1, throws
		// ArrayIndexOutOfBoundsException.
		return equipStats[id * 9];
	}
}
