/** The game's fixed tables: texts, skills, colours and object types. */
public final class Tables {
	/**
	 * A stack holds at most this many units when this is passed to ItemBag as maxStack. 99 fits
	 * the single unsigned byte that ItemBag.toBytes writes per count, and tradeTexts[1] states the
	 * same limit as text.
	 */
	public static final int maxStack = 99;
	/**
	 * ItemBag.toBytes writes 3 bytes per slot, so a 30-slot bag saves as 90 bytes.
	 */
	public static final int bagSize = 30;
	/** true: soft keys are drawn as text labels, false: as softkey.png icons */
	public static boolean softKeyText = true;

	/**
	 * Entries 0 and 1 form one pair and entries 4 and 5 another; entries 2 and 3 are empty
	 * strings.
	 */
	public static String[] softKeyLabels = { "Chọn", "Trở về", "", "", "Có", "Không" };
	public static String[] prompts = { "Bật âm thanh?", "Chưa có dữ liệu lưu", "Tên nhân vật, bắt đầu?", "Nhập tên" };
	public static String[] menuItems = { "Chơi mới", "Chơi tiếp", "Âm thanh", "Hướng dẫn", "Giới thiệu", "Thoát" };
	public static String[] soundFiles = { "bgm.mid", "hit.wav" };

	/**
	 * One level byte per skill. The 25 skills match the 25 rows of skillValues, the 25 groups of 4
	 * in skillFlags and the 25 name and description pairs in skillTexts. At level L from 1 to 9 a
	 * skill reads skillValues[skill * 9 + L - 1]: skill 5 at level 3 gives index 47, value 9.
	 * Level 0 has no entry. Flags start at skill * 4: skill 12 reads 1, 3, 10, an active skill
	 * with a 30-frame cooldown (2 seconds at 15 frames per second) that costs 10 energy.
	 */
	public static byte[] skillLevels = new byte[25];
	/** 9 values per skill, one per level 1..9 */
	public static short[] skillValues = {
		40, 80, 120, 160, 200, 240, 280, 320, 360,
		20, 40, 60, 80, 100, 120, 140, 160, 180,
		2, 4, 6, 8, 10, 12, 14, 16, 18,
		2, 4, 6, 8, 10, 12, 14, 16, 18,
		10, 20, 30, 40, 50, 60, 70, 80, 90,
		3, 6, 9, 12, 15, 18, 21, 24, 27,
		3, 6, 9, 12, 15, 18, 21, 24, 27,
		2, 4, 6, 8, 10, 12, 14, 16, 18,
		15, 20, 25, 30, 35, 40, 45, 50, 55,
		15, 20, 25, 30, 35, 40, 45, 50, 55,
		15, 20, 25, 30, 35, 40, 45, 50, 55,
		3, 6, 9, 12, 15, 18, 21, 24, 27,
		110, 120, 130, 140, 150, 160, 170, 180, 190,
		145, 160, 175, 190, 205, 220, 235, 250, 265,
		10, 20, 30, 40, 50, 60, 70, 80, 90,
		110, 120, 130, 140, 150, 160, 170, 180, 190,
		170, 190, 210, 230, 250, 270, 290, 310, 330,
		200, 220, 240, 260, 280, 300, 320, 340, 360,
		280, 310, 340, 370, 400, 430, 460, 490, 520,
		335, 370, 405, 440, 475, 510, 545, 580, 615,
		390, 430, 470, 510, 550, 590, 630, 670, 710,
		5, 10, 15, 20, 25, 30, 35, 40, 45,
		5, 10, 15, 20, 25, 30, 35, 40, 45,
		5, 10, 15, 20, 25, 30, 35, 40, 45,
		10, 9, 8, 7, 6, 5, 4, 3, 2
	};
	/** per skill: 1 = active (8-20), cooldown in 10 frames, energy cost, - */
	public static byte[] skillFlags = {
		0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
		1, 90, 40, 0, 1, 90, 40, 0, 1, 90, 40, 0, 1, 90, 40, 0,
		1, 3, 10, 0, 1, 6, 20, 0, 1, 8, 25, 0, 1, 5, 15, 0, 1, 10, 30, 0, 1, 12, 35, 0,
		1, 30, 60, 0, 1, 40, 80, 0, 1, 50, 100, 0,
		0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0
	};
	/** the skill tree, 4 rows of 9 cells: skill id or -1 */
	public static byte[] skillGrid = {
		0, 1, 5, 12, 6, 15, 7, 4, 21,
		2, 3, 8, 13, 9, 16, 10, 11, 22,
		-1, 18, -1, 14, -1, 17, 19, 20, 23,
		-1, -1, -1, 24, -1, -1, -1, -1, -1
	};
	/** per grid cell: the cells above it that must be learned first */
	public static byte[][] skillPrereqs = {
		{}, {}, {}, {}, {}, {}, {}, {}, {},
		{ 0 }, { 1 }, { 2 }, { 3 }, { 4 }, { 5 }, { 6 }, { 7 }, { 8 },
		{}, { 10, 11 }, {}, { 12 }, {}, { 14 }, { 15 }, { 15, 16 }, { 17 },
		{}, {}, {}, { 21 }, {}, {}, {}, {}, {}
	};
	/** per skill: name, description */
	public static String[] skillTexts = {
		"Thân thép", "Tăng HP tối đa|+40 mỗi cấp",
		"Pin lớn", "Tăng EN tối đa|+20 mỗi cấp",
		"Tự sửa chữa", "Hồi HP theo thời gian",
		"Sạc nhanh", "Hồi EN theo thời gian",
		"Lướt nhẹ", "Lướt tốn ít EN hơn|-10% mỗi cấp",
		"Lực chiến", "Tăng tấn công|+3 mỗi cấp",
		"Vỏ cứng", "Tăng phòng thủ|+3 mỗi cấp",
		"Linh hoạt", "Tăng né tránh|+2 mỗi cấp",
		"Cuồng nộ", "Tăng tấn công một lúc",
		"Khiên", "Tăng phòng thủ một lúc",
		"Tăng tốc", "Tăng né tránh một lúc",
		"Ngắm chuẩn", "Tăng chí mạng một lúc",
		"Bắn đạn", "Bắn một phát đạn",
		"Liên trảm", "Chém liên tiếp",
		"Đòn hiểm", "Đòn chắc chắn chí mạng",
		"Xoáy kiếm", "Xoay tròn chém quanh mình",
		"Tia laser", "Bắn tia laser thẳng",
		"Thuấn trảm", "Dịch chuyển tới và chém",
		"Bão sấm", "Tuyệt chiêu: sấm sét",
		"Hỏa ngục", "Tuyệt chiêu: biển lửa",
		"Phán quyết", "Tuyệt chiêu mạnh nhất",
		"Kháng lửa", "Giảm sát thương lửa|-5% mỗi cấp",
		"Kháng điện", "Giảm sát thương điện|-5% mỗi cấp",
		"Kháng băng", "Giảm sát thương băng|-5% mỗi cấp",
		"Drone hộ vệ", "Drone bay theo và bắn địch"
	};
	/**
	 * Each array holds four 0xRRGGBB values. The first two are the same in hpColors, mpColors and
	 * expColors; only the last two, a darker and a lighter tint, differ.
	 */
	public static int[] hpColors = { 0x202020, 0xFFFFFF, 0xD02020, 0xFF8080 };
	public static int[] mpColors = { 0x202020, 0xFFFFFF, 0x2040D0, 0x80A0FF };
	public static int[] expColors = { 0x202020, 0xFFFFFF, 0xD0B020, 0xFFE080 };
	/** per speaker: head_N.png; speaker 0 is the hero */
	public static byte[] headIds = { 0, 1, 2, 3 };
	/**
	 * Indexed like headIds, so speaker i pairs head_{headIds[i]}.png with speakerNames[i]. Entry
	 * 0, the hero, has an empty name here.
	 */
	public static String[] speakerNames = { "", "Chỉ huy", "Tiến sĩ", "Trùm" };
	/**
	 * Entries 0 and 1 end and begin with a space, as a prefix and a suffix around a value placed
	 * between them.
	 */
	public static String[] messageTexts = { "Nhận được ", " vàng", "Túi vật phẩm đầy", "Túi trang bị đầy",
			"Kỹ năng đang hồi", "Không đủ năng lượng" };
	/** by map id */
	public static String[] areaNames = { "Căn cứ", "", "", "", "", "", "Thành phố đổ nát", "Mỏ bỏ hoang", "", "", "",
			"Rừng máy", "Pháo đài", "", "Nhà máy", "", "Phòng thí nghiệm", "", "", "Sa mạc thép", "Tháp điều khiển",
			"", "", "", "Sân huấn luyện", "Trạm sửa chữa", "", "", "", "", "", "Hang ổ trùm" };
	/**
	 * Each entry splits on '|' into lines, as skillTexts and helpTopics do: the first piece is a
	 * heading, followed by one or two lines of text.
	 */
	public static String[] forewords = {
			"Chương 1|Robot nổi loạn chiếm thành phố.|Chỉ huy gửi bạn ra tiền tuyến.",
			"Chương 2|Tiến sĩ tìm ra nguồn tín hiệu.|Hãy đến phòng thí nghiệm.",
			"Kết thúc|Trùm đã bị hạ.|Thành phố lại bình yên." };
	/** per object type: sheet, frame width, frame height, facings, walk speed, then action, frames, ticks of each frame... (see Unit) */
	public static short[][] objectData = {
			{ 15, 24, 40, 3, 1536, 0, 2, 4, 4, 3, 4, 2, 2, 2, 2, 6, 2, 2, 2, 9, 4, 2, 2, 2, 2, 12, 2, 2, 2, 15, 4, 2, 2, 2, 2, 18, 4, 2, 2, 2, 2, 21, 3, 3, 3, 3, 24, 2, 6, 2, 30, 5, 3, 3, 3, 3, 6, 33, 3, 2, 2, 2, 36, 3, 2, 2, 2, 39, 6, 2, 2, 2, 2, 2, 2, 42, 11, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 45, 5, 2, 3, 3, 3, 3, 48, 10, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 51, 9, 2, 2, 2, 2, 2, 2, 2, 12, 2, 54, 3, 2, 2, 2 }, // 0 hero
			{ 16, 24, 32, 3, 768, 0, 2, 4, 4, 3, 4, 2, 2, 2, 2, 6, 4, 3, 3, 3, 3, 9, 3, 2, 2, 2, 12, 3, 2, 2, 2, 15, 4, 3, 3, 3, 3, 21, 4, 2, 2, 2, 2, 24, 4, 3, 3, 3, 3 }, // 1 enemy
			{ 16, 24, 32, 3, 768, 0, 2, 4, 4, 3, 4, 2, 2, 2, 2, 6, 4, 3, 3, 3, 3, 9, 3, 2, 2, 2, 12, 3, 2, 2, 2, 15, 4, 3, 3, 3, 3, 21, 4, 2, 2, 2, 2, 24, 4, 3, 3, 3, 3 }, // 2 enemy
			{ 16, 24, 32, 3, 768, 0, 2, 4, 4, 3, 4, 2, 2, 2, 2, 6, 4, 3, 3, 3, 3, 9, 3, 2, 2, 2, 12, 3, 2, 2, 2, 15, 4, 3, 3, 3, 3, 21, 4, 2, 2, 2, 2, 24, 4, 3, 3, 3, 3 }, // 3 enemy
			{ 20, 24, 40, 1, 0, 0, 2, 8, 8 }, // 4 other
			{ 16, 24, 32, 3, 768, 0, 2, 4, 4, 3, 4, 2, 2, 2, 2, 6, 4, 3, 3, 3, 3, 9, 3, 2, 2, 2, 12, 3, 2, 2, 2, 15, 4, 3, 3, 3, 3, 21, 4, 2, 2, 2, 2, 24, 4, 3, 3, 3, 3 }, // 5 enemy
			{ 16, 24, 32, 3, 768, 0, 2, 4, 4, 3, 4, 2, 2, 2, 2, 6, 4, 3, 3, 3, 3, 9, 3, 2, 2, 2, 12, 3, 2, 2, 2, 15, 4, 3, 3, 3, 3, 21, 4, 2, 2, 2, 2, 24, 4, 3, 3, 3, 3 }, // 6 enemy
			{ 20, 24, 40, 1, 0, 0, 2, 8, 8 }, // 7 other
			{ 19, 32, 32, 1, 0, 0, 3, 1, 1, 1 }, // 8 effect
			{ 21, 16, 16, 1, 0, 0, 2, 3, 3 }, // 9 boomerang
			{ 19, 32, 32, 1, 0, 0, 4, 2, 2, 2, 2 }, // 10 effect
			{ 20, 24, 40, 1, 0, 0, 2, 8, 8 }, // 11 other
			{ 19, 32, 32, 1, 0, 0, 6, 2, 2, 2, 2, 2, 2 }, // 12 effect
			{ 19, 32, 32, 1, 0, 0, 6, 2, 2, 2, 2, 2, 2 }, // 13 effect
			{ 19, 32, 32, 1, 0, 0, 3, 1, 1, 1 }, // 14 effect
			{ 21, 16, 16, 1, 0, 0, 2, 3, 3 }, // 15 target cursor
			{ 19, 32, 32, 1, 0, 0, 20, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1 }, // 16 effect
			{ 19, 32, 32, 1, 0, 0, 13, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1 }, // 17 effect
			{ 19, 32, 32, 1, 0, 0, 4, 2, 2, 2, 2 }, // 18 effect
			{ 19, 32, 32, 1, 0, 0, 3, 1, 1, 1 }, // 19 effect
			{ 16, 24, 32, 3, 768, 0, 2, 4, 4, 3, 4, 2, 2, 2, 2, 6, 4, 3, 3, 3, 3, 9, 3, 2, 2, 2, 12, 3, 2, 2, 2, 15, 4, 3, 3, 3, 3, 21, 4, 2, 2, 2, 2, 24, 4, 3, 3, 3, 3 }, // 20 enemy
			{ 18, 16, 16, 3, 1024, 0, 2, 4, 4 }, // 21 pet
			{ 19, 32, 32, 1, 0, 0, 4, 2, 2, 2, 2 }, // 22 effect
			{ 16, 24, 32, 3, 768, 0, 2, 4, 4, 3, 4, 2, 2, 2, 2, 6, 4, 3, 3, 3, 3, 9, 3, 2, 2, 2, 12, 3, 2, 2, 2, 15, 4, 3, 3, 3, 3, 21, 4, 2, 2, 2, 2, 24, 4, 3, 3, 3, 3 }, // 23 enemy
			{ 16, 24, 32, 3, 768, 0, 2, 4, 4, 3, 4, 2, 2, 2, 2, 6, 4, 3, 3, 3, 3, 9, 3, 2, 2, 2, 12, 3, 2, 2, 2, 15, 4, 3, 3, 3, 3, 21, 4, 2, 2, 2, 2, 24, 4, 3, 3, 3, 3 }, // 24 enemy
			{ 16, 24, 32, 3, 768, 0, 2, 4, 4, 3, 4, 2, 2, 2, 2, 6, 4, 3, 3, 3, 3, 9, 3, 2, 2, 2, 12, 3, 2, 2, 2, 15, 4, 3, 3, 3, 3, 21, 4, 2, 2, 2, 2, 24, 4, 3, 3, 3, 3 }, // 25 enemy
			{ 16, 24, 32, 3, 768, 0, 2, 4, 4, 3, 4, 2, 2, 2, 2, 6, 4, 3, 3, 3, 3, 9, 3, 2, 2, 2, 12, 3, 2, 2, 2, 15, 4, 3, 3, 3, 3, 21, 4, 2, 2, 2, 2, 24, 4, 3, 3, 3, 3 }, // 26 enemy
			{ 16, 24, 32, 3, 768, 0, 2, 4, 4, 3, 4, 2, 2, 2, 2, 6, 4, 3, 3, 3, 3, 9, 3, 2, 2, 2, 12, 3, 2, 2, 2, 15, 4, 3, 3, 3, 3, 21, 4, 2, 2, 2, 2, 24, 4, 3, 3, 3, 3 }, // 27 enemy
			{ 20, 24, 40, 1, 0, 0, 2, 8, 8 }, // 28 other
			{ 20, 24, 40, 1, 0, 0, 2, 8, 8 }, // 29 other
			{ 19, 32, 32, 1, 0, 0, 4, 2, 2, 2, 2 }, // 30 effect
			{ 20, 24, 40, 1, 0, 0, 2, 8, 8 }, // 31 other
			{ 20, 24, 40, 1, 0, 0, 2, 8, 8 }, // 32 other
			{ 20, 24, 40, 1, 0, 0, 2, 8, 8 }, // 33 other
			{ 20, 24, 40, 1, 0, 0, 2, 8, 8 }, // 34 other
			{ 16, 24, 32, 3, 768, 0, 2, 4, 4, 3, 4, 2, 2, 2, 2, 6, 4, 3, 3, 3, 3, 9, 3, 2, 2, 2, 12, 3, 2, 2, 2, 15, 4, 3, 3, 3, 3, 21, 4, 2, 2, 2, 2, 24, 4, 3, 3, 3, 3 }, // 35 enemy
			{ 16, 24, 32, 3, 768, 0, 2, 4, 4, 3, 4, 2, 2, 2, 2, 6, 4, 3, 3, 3, 3, 9, 3, 2, 2, 2, 12, 3, 2, 2, 2, 15, 4, 3, 3, 3, 3, 21, 4, 2, 2, 2, 2, 24, 4, 3, 3, 3, 3 }, // 36 enemy
			{ 17, 40, 56, 3, 1024, 0, 6, 4, 4, 4, 4, 4, 4, 3, 4, 2, 2, 2, 2, 6, 4, 3, 3, 3, 3, 9, 3, 2, 2, 2, 12, 3, 2, 2, 2, 15, 4, 3, 3, 3, 3, 21, 4, 2, 2, 2, 2, 24, 4, 3, 3, 3, 3 }, // 37 boss
	};

	public static String[] tabNames = { "Chỉ số", "Túi đồ", "Trang bị", "Kỹ năng", "Bản đồ", "Mục tiêu",
			"Cài đặt" };
	/**
	 * The first five labels line up with equipStats columns 1 to 5: attack, defense, agility, crit
	 * % and crit damage %.
	 */
	public static String[] statLabels = { "Tấn công", "Phòng thủ", "Né tránh", "Chí mạng", "ST CM", "Lực", "Bền",
			"Nhanh", "May", "Điểm" };
	public static String[] dialogTexts = { "Về menu chính?", "Xác nhận cộng điểm?", "Đang lưu...", "Đã lưu" };
	public static String[] menuLabels = { "Lưu game", "Âm thanh", "Hướng dẫn", "Về menu chính", "Mở rộng" };
	/** per story step: title, hint */
	public static String[] helpTopics = {
			"Tỉnh dậy", "Nói chuyện với Chỉ huy|ở căn cứ.",
			"Ra trận", "Diệt robot ngoài căn cứ.",
			"Thành phố", "Dọn sạch thành phố đổ nát.",
			"Mỏ bỏ hoang", "Tìm đường vào mỏ bỏ hoang.",
			"Phòng thí nghiệm", "Gặp Tiến sĩ ở phòng|thí nghiệm.",
			"Tín hiệu lạ", "Theo dấu tín hiệu trong mỏ.",
			"Sâu trong mỏ", "Diệt hết robot trong mỏ.",
			"Trở về", "Báo tin cho Chỉ huy.",
			"Rừng máy", "Vượt qua rừng máy.",
			"Huấn luyện", "Luyện tập ở sân huấn luyện|hoặc bỏ qua.",
			"Nhà máy", "Phá dây chuyền ở nhà máy.",
			"Lò phản ứng", "Tắt lò phản ứng nhà máy.",
			"Pháo đài", "Tấn công pháo đài địch.",
			"Cổng pháo đài", "Phá cổng pháo đài.",
			"Sa mạc thép", "Băng qua sa mạc thép.",
			"Tháp điều khiển", "Chiếm tháp điều khiển.",
			"Hang ổ", "Tìm hang ổ của Trùm.",
			"Trận cuối", "Đánh bại Trùm.",
			"Hòa bình", "Thành phố đã an toàn." };
	/**
	 * potionKeyTexts below names the * and # keys, which Input.keyMask reports as 16384 and 32768.
	 */
	public static String[] useItemTexts = { "Dùng", "Gán phím", "Vứt bỏ" };
	public static String[] equipItemTexts = { "Gắn chip", "Vứt bỏ" };
	/** the potion keys: * and # */
	public static String[] potionKeyTexts = { "Phím *", "Phím #" };
	public static String[] confirmTexts = { "Túi đầy", "Vứt bỏ?" };
	/**
	 * Entries 1 and 3 are padded with spaces to sit between numbers. The 3000-gold socket price
	 * appears as text here and again in menuMessages[4], so the two strings must be edited
	 * together.
	 */
	public static String[] itemInfoTexts = { "Hiện tại", " HP ", "Hồi ", " EN ", "- dùng?", "Gắn chip? (3000 vàng)" };
	public static String[] menuMessages = { "Chọn trang bị", "Gắn chip", "Không còn lỗ trống", "Đã gắn chip",
			"Không đủ 3000 vàng" };
	public static String[] equipMenu = { "Chi tiết" };
	/**
	 * unequipMenu is equipMenu plus one more entry after the shared first one.
	 */
	public static String[] unequipMenu = { "Chi tiết", "Tháo ra" };
	public static String[] slotFilledTexts = { "Trang bị", "Chi tiết", "Sắp xếp", "Vứt bỏ" };
	public static String[] slotEmptyTexts = { "Sắp xếp" };
	/**
	 * skillGrid lays the 25 skill ids out in 4 rows of 9 cells, with -1 for a blank cell.
	 * skillPrereqs lists, for each cell index (row * 9 + column), the cells it depends on.
	 * Example: cell 19 holds skill 18 and lists cells 10 and 11, which hold skills 3 and 8; those
	 * in turn list cells 1 and 2, holding skills 1 and 5. Cell 30 holds skill 24, which depends on
	 * cell 3 through cells 21 and 12.
	 */
	public static String[] skillInfo = { "Nâng cấp", "Mô tả", "Gán phím" };
	/**
	 * skillKeyTexts below names the keys 1, 3, 7 and 9, which Input.keyMask reports as 32, 128,
	 * 2048 and 8192.
	 */
	public static String[] skillMessages = { "Chưa học kỹ năng trước", "Không đủ điểm kỹ năng", "Đã đạt cấp tối đa",
			"Nâng cấp?", "Chưa học kỹ năng này" };
	/** the quick-slot keys */
	public static String[] skillKeyTexts = { "Phím 1", "Phím 3", "Phím 7", "Phím 9" };
	/**
	 * shopItems holds items 0 to 7 and ticketItems the chips 8 to 37, and each is priced by the
	 * third value of its itemStats row. Item 3 costs 800 gold (itemStats[11]) and item 37 costs 10
	 * tickets (itemStats[113]). Item 38, the ticket itself, is in neither list.
	 */
	public static String[] shopMenu = { "Mua vật phẩm", "Bán vật phẩm", "Bán trang bị", "Đổi vé" };
	/**
	 * Entries 4 and 5, and entries 7 and 8, are prefix and suffix pairs around a number; entry 1
	 * states the 99 of maxStack.
	 */
	public static String[] tradeTexts = { "Không đủ vàng", "Tối đa 99 cái", "Vàng:", "Tổng:", "Bán với giá ", " vàng?",
			"Không đủ vé", "Đổi ", " vé?" };
	public static String[] sellEquipTexts = { "Bán", "Chi tiết" };
	/**
	 * Each of these choice lists has two entries; the first entry here has the same text as the
	 * second entry of lateDungeonChoices.
	 */
	public static String[] earlyDungeonChoices = { "Vào mỏ bỏ hoang", "Luyện ở mỏ bỏ hoang" };
	public static String[] lateDungeonChoices = { "Đến pháo đài", "Vào mỏ bỏ hoang" };
	public static String[] trainingChoices = { "Bỏ qua huấn luyện", "Vào sân huấn luyện" };
	/** the purchases 0..8 */
	public static String[] extraMenuItems = { "+5 kỹ năng", "EXP x3", "Trang bị", "+30000 vàng", "9 vé", "Tẩy điểm",
			"Hồi sinh", "Mở lưu game", "Bản đầy đủ" };
	/** sold for gold */
	public static byte[] shopItems = { 0, 1, 2, 3, 4, 5, 6, 7 };
	/** the chips, sold for tickets */
	public static byte[] ticketItems = { 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22, 23, 24, 25, 26, 27,
			28, 29, 30, 31, 32, 33, 34, 35, 36, 37 };
}
