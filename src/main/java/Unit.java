import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * The sprite sheet of one object type (World.units), from its Tables.objectData row:
 * {sheet, frame width, frame height, facings, walk speed (8.8), then per action: action, frames, ticks of each frame}.
 * Sheet "s" + sheet: frames left to right, one row per action and facing (facings 3: down, side, up; left is the side
 * row mirrored) in the row's order. An action missing from the row plays the first one.
 */
public final class Unit {
	private final short[] row;
	private final String key;
	/** facing rows per action: 1 or 3 */
	public final int facings;
	/** the type's walk speed, 8.8 px per frame */
	public final int speed;

	public Unit(short[] row) {
		this.row = row;
		key = new StringBuffer("s").append(row[0]).toString();
		facings = row[3];
		speed = row[4];
	}

	public void load() {
		SpriteCache.getImage(key);
	}

	public void release() {
		SpriteCache.setImage(key, null);
	}

	/** index in the row of the action's entry */
	private int entry(int action) {
		for (int i = 5; i < row.length; i += 2 + row[i + 1]) {
			if (row[i] == action) {
				return i;
			}
		}
		return 5;
	}

	public int frames(int action) {
		return row[entry(action) + 1];
	}

	public int ticks(int action, int frame) {
		return row[entry(action) + 2 + frame];
	}

	/** the sheet cell of a frame, (sheet row << 8) + column; facing 0 down, 1 side, 2 up */
	public int cell(int action, int facing, int frame) {
		int e = entry(action);
		int n = 0;
		for (int i = 5; i < e; i += 2 + row[i + 1]) {
			n++;
		}
		return ((n * facings + (facings == 1 ? 0 : facing)) << 8) + frame;
	}

	/** Draws a cell with its bottom centre at (x, y). */
	public void draw(Graphics g, int cell, int x, int y, boolean flipX, boolean flipY) {
		Image img = SpriteCache.getImage(key);
		if (img == null) {
			return;
		}
		int w = row[1];
		int h = row[2];
		int transform = flipX ? (flipY ? Sprite.TRANS_ROT180 : Sprite.TRANS_MIRROR)
				: (flipY ? Sprite.TRANS_MIRROR_ROT180 : Sprite.TRANS_NONE);
		g.drawRegion(img, (cell & 255) * w, (cell >> 8) * h, w, h, transform, x, y, Graphics.BOTTOM | Graphics.HCENTER);
	}
}
