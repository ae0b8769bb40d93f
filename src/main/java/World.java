import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** The engine: maps, the object pool, the camera, map changes and scripts. */
public final class World {
	public static final int unitCount = 40;
	/** object type of a map's trigger: invisible, its spawn value is the function id run by callFunction */
	public static final int TRIGGER = 7;
	public static GameObject[] objects;
	public static GameObject subject;
	public static Unit[] units;
	public static RobotGameCanvas host;
	public static boolean dirty;
	public static boolean idle;
	public static int mode;
	public static byte mapId;
	public static byte spawnGroup;
	public static byte entryTileX;
	public static byte entryTileY;
	public static byte entryDirection;
	public static byte stageZ;
	public static byte entryEvent;
	public static short entrySceneId;
	public static int mapWidth;
	public static int mapHeight;
	private static int camX;
	private static int camY;
	private static int shake;
	private static int shakeX;
	private static int shakeY;
	private static boolean shakeUp;
	private static boolean locked;
	private static GameObject follow;
	/** a map change waits for the screen to go black */
	private static boolean pending;
	/** frames the black screen has shown "Loading..." before the map is loaded */
	private static int blackFrames;
	/** the trigger the hero stood on last frame: a trigger runs once per arrival */
	private static GameObject touched;
	// current map: tiles row by row, 0 floor, 1 wall, 2 exit mark
	private static byte[] tiles;
	private static int tilesW;
	private static int tilesH;
	private static Image tileImage;
	private static final int[] tileColors = { 0x6B8E4E, 0x4A3A2A, 0xD8C040 };
	private static int[] order = new int[unitCount];
	// the script runner: records of 8 bytes {short a, byte op, byte b, int v}, run from code[pc] to code[end]
	private static final int SAY = 1; // speaker a, side b, v: offset of the text (byte length, UTF-8) from base
	private static final int STEP = 2; // host.handleStoryStep(b), again each frame until it returns true
	private static final int PROGRESS = 3; // Input.sceneId = v
	private static final int MODE = 4; // mode = v
	private static final int SPAWN = 5; // enemy of type a, stat row b, at tile (v >> 8, v & 255)
	private static final int MAP = 6; // loadMap(a, b, v >>> 24, v >> 16 & 255, v >> 8 & 255, 0, false, (byte) v)
	private static byte[] code;
	private static int pc;
	private static int end;
	private static int base;
	/** the dialog line shown: wrapped text, speaker and side (0 left, 1 right) */
	private static String[] lines;
	private static byte speaker;
	private static byte side;

	public static void init(RobotGameCanvas canvas) {
		host = canvas;
	}

	/** runs the start-up script at once: its records (opcode 28 for slots 0-7) touch nothing the game reads */
	public static void setScript(byte[] bytes) {
		code = bytes;
		pc = 0;
		end = bytes.length;
		runScript();
	}

	private static void runScript() {
		while (code != null) {
			if (pc >= end) {
				code = null;
				return;
			}
			byte[] c = code;
			// Fields are big-endian: a is a signed short, b a signed byte, v a signed int. The
			// bytes {0x00, 0x02, 5, 3, 0, 0, 0x0C, 0x07} give a 2, op SPAWN, b 3 and v 0x0C07,
			// which is tile (12, 7).
			int a = (c[pc] << 8) | (c[pc + 1] & 255);
			int b = c[pc + 3];
			int v = ((c[pc + 4] & 255) << 24) | ((c[pc + 5] & 255) << 16) | ((c[pc + 6] & 255) << 8) | (c[pc + 7] & 255);
			switch (c[pc + 2]) {
				case SAY:
					if (lines == null) {
						speaker = (byte) a;
						side = (byte) b;
						String text = "";
						try {
							// The text is a length byte followed by that many UTF-8 bytes at base
							// + v; if the encoding is refused, the line shows empty.
							text = new String(c, base + v + 1, c[base + v] & 255, "UTF-8");
						} catch (java.io.UnsupportedEncodingException e) {
						}
						lines = Random.wrapText(text, null, Screen.width - 10);
						// pc stays on this record, so the next run finds lines set and waits for
						// the select key.
						return;
					}
					if (!Input.isSelect()) {
						return;
					}
					// the key that turns the page does nothing else
					Input.clearCache();
					lines = null;
					break;
				case STEP:
					// Not advancing pc makes the same step run again next frame, until the host
					// reports it done.
					if (!host.handleStoryStep((byte) b)) {
						return;
					}
					break;
				case PROGRESS:
					Input.sceneId = v;
					break;
				case MODE:
					mode = v;
					break;
				case SPAWN:
					// Enemies stand on the centre of their tile: with scale 16, tile x 12 gives
					// pixel 200.
					spawn(-1, -1, a, 0, 4, 14, b, (v >> 8) * Screen.scale + (Screen.scale >> 1),
							(v & 255) * Screen.scale + (Screen.scale >> 1));
					break;
				case MAP:
					// This only starts the fade, and later records keep running now. Whatever is
					// left of the script when load() runs is dropped there.
					loadMap(a, b, v >>> 24, v >> 16 & 255, v >> 8 & 255, 0, false, (byte) v);
					break;
			}
			pc += 8;
		}
	}

	public static void spawnObjects(short[][] data, GameObject[] pool) {
		units = new Unit[data.length];
		for (int i = 0; i < data.length; i++) {
			units[i] = data[i] == null ? null : new Unit(data[i]);
		}
		objects = pool;
		// Slot 0 is the hero. spawn only hands out slots 1 and up, so the hero's slot is never
		// reused.
		subject = pool[0];
	}

	public static GameObject spawn(int skin, int owner, int type, int value, int dir, int flags, int row, int px,
			int py) {
		// Returns null when all 39 other slots are active; the SPAWN record and spawnEnemy ignore
		// the result.
		for (int i = 1; i < unitCount; i++) {
			GameObject o = objects[i];
			if (!o.active) {
				o.active = true;
				o.visible = true;
				o.state = type;
				o.sprite = (type >= 0 && type < units.length) ? units[type] : null;
				o.walkSpeed = o.sprite != null ? o.sprite.speed : 0;
				o.setDirection((byte) dir);
				o.flags = (short) flags;
				o.monsterId = (byte) row;
				o.x = px;
				o.y = py;
				o.offsetY = 0;
				o.setSpeed(0);
				o.setKnockback(0);
				o.setState(value, true);
				o.initStats();
				return o;
			}
		}
		return null;
	}

	public static void removeObject(GameObject o) {
		o.resetState();
	}

	/** the camera follows target; snap jumps there at once, otherwise it scrolls */
	public static void setCameraTarget(GameObject target, int offX, int offY, boolean snap) {
		follow = target;
		if (snap) {
			// Centres the target, clamped to [0, map - area]. Map 320 wide, area 240, target x
			// 300: 180 clamps to 80.
			camX = clamp(target.x - (Screen.areaWidth >> 1), mapWidth - Screen.areaWidth);
			camY = clamp(target.y - (Screen.areaHeight >> 1), mapHeight - Screen.areaHeight);
		}
	}

	private static int clamp(int v, int max) {
		// A negative max (map smaller than the view) makes every result 0.
		return v > max ? (max > 0 ? max : 0) : (v < 0 ? 0 : v);
	}

	public static int cameraX() {
		// The shake offsets are non-zero only inside paint, so outside it this is the plain
		// camera.
		return camX + shakeX;
	}

	public static int cameraY() {
		return camY + shakeY;
	}

	public static void loadMap(int map, int group, int tileX, int tileY, int dir, int z, boolean immediate,
			int entry) {
		mapId = (byte) map;
		spawnGroup = (byte) group;
		entryTileX = (byte) tileX;
		entryTileY = (byte) tileY;
		entryDirection = (byte) dir;
		stageZ = (byte) z;
		entryEvent = (byte) entry;
		// Story progress at the request: the entry event runs only if it is unchanged when load()
		// runs.
		entrySceneId = (short) Input.sceneId;
		if (immediate) {
			load();
		} else {
			// update loads the map once the fade reaches stateOver and 10 more frames have passed.
			pending = true;
			host.resetMessage(false);
			Random.setState(Random.stateDying);
		}
	}

	/*
	 * l9.pro: byte map count, then per map: byte id, byte width, byte height, width*height tile bytes (row by
	 * row), byte group count, per group: byte group, byte enemy type, byte enemies' stat row, byte enemy count,
	 * byte trigger count, per trigger: byte function, byte tile x, byte tile y; then short n and n bytes of the map's
	 * entry events: byte count, per event: byte entry, byte record count, the records (see runScript); then the
	 * dialog texts the records point at.
	 */
	private static void load() {
		byte[] d = Screen.script;
		int p = 1;
		for (int m = d[0]; m > 0; m--) {
			int id = d[p];
			int w = d[p + 1];
			int h = d[p + 2];
			p += 3;
			if (id == mapId) {
				tilesW = w;
				tilesH = h;
				tiles = new byte[w * h];
				System.arraycopy(d, p, tiles, 0, w * h);
				break;
			}
			p += w * h;
			for (int g = d[p++]; g > 0; g--) {
				// A group is 5 header bytes plus 3 per trigger (d[p + 4] triggers), so 2 triggers
				// take 11 bytes.
				p += 5 + d[p + 4] * 3;
			}
			// Skips the short event length and its n bytes, landing on the next map's id.
			p += 2 + (((d[p] & 255) << 8) | (d[p + 1] & 255));
		}
		// After the break, p still points at the matched map's tiles; skipping them reaches its
		// group count.
		p += tilesW * tilesH;
		if (tileImage == null) {
			tileImage = ImageLoader.loadImage("tiles.png", false, 0, 0);
		}
		mapWidth = tilesW * Screen.scale;
		mapHeight = tilesH * Screen.scale;
		// Frees every slot but the hero's before the new map's triggers and enemies take them.
		for (int i = 1; i < unitCount; i++) {
			objects[i].resetState();
		}
		int half = Screen.scale >> 1;
		subject.x = entryTileX * Screen.scale + half;
		subject.y = entryTileY * Screen.scale + half;
		subject.setDirection(entryDirection);
		subject.startIdle();
		setCameraTarget(subject, -1, -1, true);
		// Forgetting the last trigger makes one under the entry tile fire on the first update.
		touched = null;
		for (int g = d[p++]; g > 0; g--) {
			int n = d[p + 4];
			if (d[p] == spawnGroup) {
				for (int k = 0; k < n; k++) {
					int q = p + 5 + k * 3;
					// Triggers are placed before the group's enemies, so if the pool runs short it
					// is enemies that miss out.
					GameObject o = spawn(-1, -1, TRIGGER, d[q], 0, 0, 0, d[q + 1] * Screen.scale + half,
							d[q + 2] * Screen.scale + half);
					if (o != null) {
						o.visible = false;
					}
				}
				for (int c = d[p + 3]; c > 0; c--) {
					spawnEnemy(d[p + 1], d[p + 2]);
				}
			}
			p += 5 + n * 3;
		}
		// the entry event, if still valid for the story progress; it runs once the screen is in
		code = null;
		lines = null;
		// A negative entry means none, and a zero event length means the map has no events.
		if (entryEvent >= 0 && entrySceneId == Input.sceneId && (d[p] | d[p + 1]) != 0) {
			base = p + 2;
			// Each event is 2 header bytes plus 8 per record; SAY offsets count from base, the
			// start of the event block.
			for (int e = d[base], q = base + 1; e > 0; e--, q += 2 + d[q + 1] * 8) {
				if (d[q] == entryEvent) {
					code = d;
					pc = q + 2;
					end = pc + d[q + 1] * 8;
					host.resetMessage(true);
					break;
				}
			}
		}
		host.onMapEntered();
		host.checkHelpPrompt();
	}

	/** places an enemy on a random floor tile at least 6 tiles from the hero */
	private static void spawnEnemy(int type, int row) {
		int hx = entryTileX;
		int hy = entryTileY;
		// Loops until a tile fits, so a map needs a floor tile 6 or more tiles from the entry.
		while (true) {
			int tx = Random.nextInt(1, tilesW - 1);
			int ty = Random.nextInt(1, tilesH - 1);
			int dx = tx - hx;
			int dy = ty - hy;
			// dx² + dy² >= 36 is 6 tiles or more away: (4, 5) gives 41 and passes, (3, 5) gives 34
			// and fails.
			if (tiles[ty * tilesW + tx] == 0 && dx * dx + dy * dy >= 36) {
				spawn(-1, -1, type, 0, 4, 14, row, tx * Screen.scale + (Screen.scale >> 1),
						ty * Screen.scale + (Screen.scale >> 1));
				return;
			}
		}
	}

	/** true where a wall tile or the map's edge stops a moving object */
	public static boolean isWall(int px, int py) {
		// Outside the map counts as wall, which also keeps the tile index in range.
		if (px < 0 || py < 0 || px >= mapWidth || py >= mapHeight) {
			return true;
		}
		return tiles[(py / Screen.scale) * tilesW + px / Screen.scale] == 1;
	}

	/** the current map, one pixel a tile */
	public static Image getMinimap(int which) {
		if (tiles == null) {
			return null;
		}
		Image image = Image.createImage(tilesW, tilesH);
		Graphics g = image.getGraphics();
		for (int i = 0; i < tiles.length; i++) {
			// Tile values index tileColors, so only 0, 1 and 2 may appear.
			g.setColor(tileColors[tiles[i]]);
			g.fillRect(i % tilesW, i / tilesW, 1, 1);
		}
		return image;
	}

	public static void setLock(boolean on) {
		locked = on;
	}

	public static boolean isLocked() {
		return locked;
	}

	/** stops the skill's screen shake */
	public static void stopShake(boolean all) {
		shake = 0;
	}

	/** shakes the screen for the given frames, also vertically when vertical */
	public static void shakeScreen(int frames, boolean vertical) {
		shake = frames;
		shakeUp = vertical;
	}

	public static boolean isBusy() {
		return code != null;
	}

	public static boolean isPlayerAlive() {
		return tiles != null && subject.active && code == null;
	}

	public static void update() {
		// Scripts pause while the screen fades.
		if (code != null && Random.getState() == Random.stateNormal) {
			runScript();
		}
		for (int i = 0; i < unitCount; i++) {
			GameObject o = objects[i];
			if (o.active) {
				o.update();
				// the behaviour tick is the enemies' AI
				if (o.active && i > 0 && ((Monster) o).isMoving()) {
					o.onEvent((byte) 100);
				}
			}
		}
		GameObject on = null;
		int tx = subject.x / Screen.scale;
		int ty = subject.y / Screen.scale;
		// If several triggers share the hero's tile, the highest slot wins.
		for (int i = 1; i < unitCount; i++) {
			GameObject o = objects[i];
			if (o.active && o.state == TRIGGER && o.x / Screen.scale == tx && o.y / Screen.scale == ty) {
				on = o;
			}
		}
		GameObject last = touched;
		touched = on;
		// Fires on arrival only: standing still does not repeat it, while stepping off and back on
		// does.
		if (on != null && on != last) {
			on.callFunction((byte) on.animState);
		}
		// The map loads on the 11th frame of full black, so "Loading..." shows first; the fade
		// back in starts after.
		if (pending && Random.getState() == Random.stateOver && ++blackFrames > 10) {
			pending = false;
			blackFrames = 0;
			load();
			Random.setState(Random.stateStart);
		}
	}

	public static void postUpdate() {
		if (follow == null || !follow.active) {
			follow = subject;
		}
		camX = scroll(camX, clamp(follow.x - (Screen.areaWidth >> 1), mapWidth - Screen.areaWidth));
		camY = scroll(camY, clamp(follow.y - (Screen.areaHeight >> 1), mapHeight - Screen.areaHeight));
	}

	private static int scroll(int from, int to) {
		// Covers a third of the gap each frame and snaps once the gap is under 3. From 0 to 90 it
		// goes 30, 50, 63, 72 and so on.
		int d = (to - from) / 3;
		return d == 0 ? to : from + d;
	}

	public static void paint(Graphics g) {
		if (shake > 0) {
			// Counts painted frames; the offset flips between 3 and -3 px.
			shake--;
			shakeX = (shake & 1) == 0 ? 3 : -3;
			shakeY = shakeUp ? shakeX : 0;
		}
		g.setClip(0, 0, Screen.width, Screen.height);
		g.setColor(0);
		g.fillRect(0, 0, Screen.width, Screen.height);
		if (tiles != null) {
			int cx = cameraX();
			int cy = cameraY();
			int s = Screen.scale;
			int x1 = Math.min(tilesW - 1, (cx + Screen.areaWidth) / s);
			int y1 = Math.min(tilesH - 1, (cy + Screen.areaHeight) / s);
			for (int ty = Math.max(0, cy / s); ty <= y1; ty++) {
				for (int tx = Math.max(0, cx / s); tx <= x1; tx++) {
					int t = tiles[ty * tilesW + tx];
					// tiles.png is a row of square tiles, with tile t at x = t * scale.
					g.drawRegion(tileImage, t * s, 0, s, s, 0, tx * s - cx, ty * s - cy, Graphics.TOP | Graphics.LEFT);
				}
			}
			// the active visible objects, back to front
			int n = 0;
			for (int i = 0; i < unitCount; i++) {
				GameObject o = objects[i];
				if (o.active && o.visible) {
					int k = n++;
					// Sorted by y as they are found: a larger y paints later and so in front, and
					// an equal y keeps slot order.
					while (k > 0 && objects[order[k - 1]].y > o.y) {
						order[k] = order[k - 1];
						k--;
					}
					order[k] = i;
				}
			}
			for (int i = 0; i < n; i++) {
				objects[order[i]].paint(g);
			}
			for (int i = 0; i < n; i++) {
				objects[order[i]].paintOverlay(g);
			}
		}
		// The shake moves only the world; the dialog and fade are drawn still.
		shakeX = 0;
		shakeY = 0;
		if (lines != null) {
			int lh = Random.fontHeight + Random.padding;
			// Each line takes font height plus padding, with 5 px above and below: 3 lines of 14
			// px give a 52 px panel.
			int h = lines.length * lh + 10;
			int y = Screen.height - h;
			host.drawPanel(g, 0, y, Screen.width, h);
			g.setClip(0, 0, Screen.width, Screen.height);
			for (int i = 0; i < lines.length; i++) {
				host.drawOutlinedText(g, lines[i], 5, y + 5 + i * lh, Graphics.TOP | Graphics.LEFT);
			}
			host.drawNameTag(g, side, y, speaker);
			host.drawPressHint(g);
		}
		Random.paintFade(g);
		if (Random.getState() == Random.stateOver) {
			host.drawLoadingText(g);
		}
	}

	public static void unload() {
		tiles = null;
		tileImage = null;
		pending = false;
		touched = null;
		follow = null;
		code = null;
		lines = null;
	}
}
