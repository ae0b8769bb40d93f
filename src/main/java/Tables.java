/** The game's fixed tables: texts, skills, colours and object types. */
public final class Tables {
	public static final int maxStack = 99;
	public static final int bagSize = 30;
	/** true: soft keys are drawn as text labels, false: as softkey.png icons */
	public static boolean softKeyText = true;

	public static String[] softKeyLabels = { "Chọn", "Trở về", "", "", "Có", "Không" };
	public static String[] prompts = { "Bật âm thanh?", "Chưa có dữ liệu lưu", "Tên nhân vật, bắt đầu?", "Nhập tên" };
	public static String[] menuItems = { "Chơi mới", "Chơi tiếp", "Âm thanh", "Hướng dẫn", "Giới thiệu", "Thoát" };
	public static String[] soundFiles = { "bgm.mid", "hit.wav" };

	// TODO(Play: the game's data tables, and fighting, skills, potions, loot, levels and death working in the running game)
	public static byte[] skillLevels = new byte[25];
	public static short[] skillValues = new short[225];
	public static byte[] skillFlags = new byte[100];
	public static byte[] skillGrid = new byte[36];
	public static byte[][] skillPrereqs = new byte[36][0];
	public static int[] hpColors = { 0x202020, 0xFFFFFF, 0xD02020, 0xFF8080 };
	public static int[] mpColors = { 0x202020, 0xFFFFFF, 0x2040D0, 0x80A0FF };
	public static int[] expColors = { 0x202020, 0xFFFFFF, 0xD0B020, 0xFFE080 };
	public static byte[] headIds = { -1 };
	public static String[] speakerNames = { "" };
	public static String[] messageTexts = new String[6];
	public static String[] areaNames = new String[0];
	public static String[] forewords = { "", "", "" };
	// TODO(World: maps, object pool, camera, drawing and map transitions, with the maps' data)
	public static short[][] objectData = new short[1][];

	// TODO(The menus, the shop, and saving: every GameMenu screen and the save/continue round trip)
	public static String[] tabNames = new String[7];
	public static String[] statLabels = new String[10];
	public static String[] dialogTexts = new String[4];
	public static String[] menuLabels = new String[5];
	public static String[] helpTopics = new String[2];
	public static String[] useItemTexts = new String[3];
	public static String[] equipItemTexts = new String[2];
	public static String[] dropTexts = new String[2];
	public static String[] confirmTexts = new String[2];
	public static String[] itemInfoTexts = new String[6];
	public static String[] menuMessages = new String[5];
	public static String[] equipMenu = new String[1];
	public static String[] unequipMenu = new String[2];
	public static String[] slotFilledTexts = new String[4];
	public static String[] slotEmptyTexts = new String[1];
	public static String[] skillInfo = new String[3];
	public static String[] skillMessages = new String[5];
	public static String[] skillTable = new String[50];
	public static String[] skillReset = new String[4];
	public static String[] shopMenu = new String[4];
	public static String[] tradeTexts = new String[9];
	public static String[] sellEquipTexts = new String[2];
	public static String[] earlyDungeonChoices = new String[2];
	public static String[] lateDungeonChoices = new String[2];
	public static String[] trainingChoices = new String[2];
	public static String[] extraMenuItems = new String[9];
	public static byte[] shopItems = new byte[0];
	public static byte[] ticketItems = new byte[0];
}
