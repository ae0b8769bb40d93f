/** Screen geometry, resource settings and the game's item, equipment and monster tables. */
public final class Screen {
	public static int width = 240;
	public static int height = 320;
	public static int offsetX;
	public static int offsetY;
	public static int topMargin;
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

	public static void loadScript(String name) {
		script = ImageLoader.loadBytes(name, transparent);
	}

	// TODO(Play: the game's data tables, and fighting, skills, potions, loot, levels and death working in the running game)
	public static String[] itemNames = new String[0];
	public static short[] itemStats = new short[0];
	public static String[] equipNames = new String[0];
	public static short[] equipStats = new short[0];
	public static int[] equipPrices = new int[0];
	public static short[] monsterStats = new short[0];

	public static int getItemType(int id) {
		return itemStats[id * 3];
	}

	public static int getEquipSlot(int id) {
		return equipStats[id * 9];
	}
}
