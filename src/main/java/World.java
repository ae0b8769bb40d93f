import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** The engine: maps, the object pool, the camera, map changes and scripts. */
// TODO(World: maps, object pool, camera, drawing and map transitions, with the maps' data)
public final class World {
	public static final int unitCount = 40;
	public static GameObject[] objects;
	public static GameObject subject;
	public static Unit[] units;
	public static Input host;
	public static boolean dirty;
	public static boolean idle;
	public static int mode;
	public static byte mapId;
	public static byte spawnGroup;
	public static byte stageY;
	public static byte stageW;
	public static byte stageX;
	public static byte stageZ;
	public static byte stageLayer;
	public static short layerSceneId;
	public static int mapWidth;
	public static int mapHeight;
	private static int camX;
	private static int camY;
	private static boolean locked;
	private static byte[] script;

	public static void init(Input canvas) {
		host = canvas;
	}

	public static void setScript(byte[] bytes) {
		script = bytes;
	}

	public static void spawnObjects(short[][] data, GameObject[] pool) {
		units = new Unit[data.length];
		for (int i = 0; i < data.length; i++) {
			units[i] = data[i] == null ? null : new Unit(data[i]);
		}
		objects = pool;
		subject = pool[0];
	}

	public static GameObject spawn(int skin, int owner, int type, int value, int dir, int flags, int row, int px,
			int py) {
		return null;
	}

	public static void removeObject(GameObject o) {
		o.active = false;
	}

	public static void placeAt(GameObject target, int offX, int offY, boolean snap) {
	}

	public static int cameraX() {
		return camX;
	}

	public static int cameraY() {
		return camY;
	}

	public static void loadMap(int map, int group, int tileX, int tileY, int dir, int z, boolean immediate,
			int entry) {
	}

	/** true where a wall tile or the map's edge stops a moving object */
	public static boolean isWall(int px, int py) {
		return false;
	}

	public static Image getMinimap(int which) {
		return null;
	}

	public static void setLock(boolean on) {
		locked = on;
	}

	public static boolean isLocked() {
		return locked;
	}

	public static void resetSpawns(boolean all) {
	}

	public static void playEffect(int strength, boolean variant) {
	}

	public static boolean isBusy() {
		return false;
	}

	public static boolean isPlayerAlive() {
		return true;
	}

	public static void update() {
	}

	public static void postUpdate() {
	}

	public static void paint(Graphics g) {
	}

	public static void unload() {
	}
}
