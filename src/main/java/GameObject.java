import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** An object of the game world: the hero, enemies, the pet, pickups, numbers and effects. */
public class GameObject {
	/** x and y step of each facing: 0 up, 2 right, 4 down, 6 left, odd the diagonals */
	private static final int[] stepX = { 0, 1, 1, 1, 0, -1, -1, -1 };
	private static final int[] stepY = { -1, -1, 0, 1, 1, 1, 0, -1 };

	public int x;
	public int y;
	public boolean active;
	public boolean visible = true;
	public boolean controlled;
	/** object type: 0 hero, enemies, effects, negative for pickups and numbers, -1 a free slot */
	public int state;
	/** current action, also the value a spawn carries (item id, damage) */
	public int animState;
	/** frame of the action, tick within the frame */
	public int subAnim;
	public int subStep;
	/** the action's frames have all played (until the next action starts) */
	public boolean animDone;
	/** 0x8 stopped by walls, 0x80 walking to a point, 0x4000 blocked by a wall this frame */
	public short flags;
	public int hp;
	public int maxHp;
	public int actionTick;
	public byte behavior;
	public int shots;
	/** the type's walk speed (8.8), from its Unit */
	public int walkSpeed;
	public byte monsterId;
	public int size;
	/** collision box around (x, y): left, top, right, bottom */
	public short[] box = new short[4];
	/** the object is drawn this much lower than its y (y sorts it among the others) */
	public int offsetY;
	public Unit sprite;
	private byte direction;
	/** 8.8 px per frame along the facing; negative moves backwards (knock-back) */
	private int speed;
	private int fracX;
	private int fracY;
	private Image shadow;
	private int shadowColor;

	/** Advances the animation one tick and moves by the speed, stopping at walls when flags has 0x8. */
	public void update() {
		// Each frame lasts sprite.ticks ticks. After the last frame the action loops back to frame
		// 0, and animDone stays set until setState clears it.
		if (sprite != null && ++subStep >= sprite.ticks(animState, subAnim)) {
			subStep = 0;
			if (++subAnim >= sprite.frames(animState)) {
				subAnim = 0;
				animDone = true;
			}
		}
		// Cleared first so that 0x4000 reports only a wall hit from this update; an object with
		// speed 0 always ends with it clear.
		flags &= ~0x4000;
		if (speed == 0) {
			return;
		}
		int vx = stepX[direction] * speed;
		int vy = stepY[direction] * speed;
		if ((direction & 1) != 0) {
			// 181/256 is about 1/sqrt 2, so a diagonal step covers the same distance as a straight
			// one: speed 256 gives 181 on each axis.
			vx = vx * 181 >> 8;
			vy = vy * 181 >> 8;
		}
		fracX += vx;
		fracY += vy;
		// The shift floors, so negative fractions carry as well: fracX -100 gives mx -1 and leaves
		// 156 behind.
		int mx = fracX >> 8;
		int my = fracY >> 8;
		fracX -= mx << 8;
		fracY -= my << 8;
		// a pixel at a time, so that fast movers do not pass through a wall
		while (mx != 0 || my != 0) {
			int sx = mx > 0 ? 1 : mx < 0 ? -1 : 0;
			int sy = my > 0 ? 1 : my < 0 ? -1 : 0;
			// Each axis is tested on its own. A wall on either axis ends the whole move, and the
			// pixels not yet taken this frame are dropped.
			if ((flags & 8) != 0 && (sx != 0 && World.isWall(x + sx, y) || sy != 0 && World.isWall(x, y + sy))) {
				flags |= 0x4000;
				return;
			}
			x += sx;
			y += sy;
			mx -= sx;
			my -= sy;
		}
	}

	/** Frees the slot: no longer active, no type, still. */
	public void resetState() {
		active = false;
		state = -1;
		// x, y, the action, visible and flags keep their values.
		speed = 0;
		fracX = 0;
		fracY = 0;
		behavior = 0;
		actionTick = 0;
		shots = 0;
		shadow = null;
		shadowColor = 0;
	}

	/** Draws the shadow and the current frame, the feet at (x, y + offsetY) on screen. */
	public void paint(Graphics g) {
		if (!visible) {
			return;
		}
		int sx = x - World.cameraX();
		int sy = y - World.cameraY();
		// The clip is reset to the whole screen, so a clip left by earlier drawing cannot cut this
		// object.
		g.setClip(0, 0, Screen.width, Screen.height);
		if (shadow != null) {
			g.drawImage(shadow, sx, sy, Graphics.HCENTER | Graphics.VCENTER);
		} else if (shadowColor != 0) {
			// Only the RGB bits are used. Any non-zero colour turns the ellipse on, so a colour
			// with only alpha bits set draws black.
			g.setColor(shadowColor & 0xFFFFFF);
			// a 16 x 6 ellipse centred on the feet
			g.fillArc(sx - 8, sy - 3, 16, 6, 0, 360);
		}
		if (sprite != null) {
			// Up uses facing 2, down uses 0 and every side facing uses 1. Facings 5-7 pass true
			// and 1-3 pass false.
			int facing = direction == 0 ? 2 : direction == 4 ? 0 : 1;
			sprite.draw(g, sprite.cell(animState, facing, subAnim), sx, sy + offsetY, direction > 4, false);
		}
	}

	public void paintOverlay(Graphics g) {
	}

	public void onEvent(byte event) {
	}

	public void initStats() {
	}

	public void callFunction(byte function) {
	}

	public void startIdle() {
	}

	/** Starts an action from its first frame; the same action again only when forced. */
	public void setState(int action, boolean force) {
		if (action == animState && !force) {
			return;
		}
		animState = action;
		subAnim = 0;
		subStep = 0;
		animDone = false;
	}

	/** forward speed, 8.8 px per frame; it also ends a knock-back */
	public void setSpeed(int speed) {
		this.speed = speed;
	}

	/** knock-back speed, 8.8 px per frame backwards */
	public void setKnockback(int speed) {
		this.speed = -speed;
	}

	public void setPhase(byte phase) {
		behavior = phase;
		actionTick = 0;
	}

	public void setDirection(byte dir) {
		// Any byte wraps into 0..7: 9 gives 1, and -1 gives 7.
		direction = (byte) (dir & 7);
	}

	public byte getDirection() {
		return direction;
	}

	public void moveToX(int px) {
		x = px;
	}

	public void moveToY(int py) {
		y = py;
	}

	/** Faces the point (one of the 8 facings); the caller sets the speed. */
	public void moveTo(int tx, int ty) {
		int dx = tx - x;
		int dy = ty - y;
		int ax = dx < 0 ? -dx : dx;
		int ay = dy < 0 ? -dy : dy;
		int dir;
		// Within a factor of 2 the facing is diagonal: dx 10, dy 4 faces right (2); dx 10, dy 6
		// faces 3. A point on the object itself (dx = dy = 0) gives 7.
		if (ax > ay * 2) {
			dir = dx > 0 ? 2 : 6;
		} else if (ay > ax * 2) {
			dir = dy > 0 ? 4 : 0;
		} else if (dx > 0) {
			dir = dy > 0 ? 3 : 1;
		} else {
			dir = dy > 0 ? 5 : 7;
		}
		direction = (byte) dir;
	}

	/** Faces the point and walks there at the type's speed. */
	public void moveToward(int tx, int ty) {
		moveTo(tx, ty);
		// A type with walk speed 0 turns but does not move.
		speed = walkSpeed;
		flags |= 0x80;
	}

	public void faceTarget(GameObject other) {
		moveTo(other.x, other.y);
	}

	/** draw scale, 8.8; MIDP draws 1:1 and 256 (1.0) is the only scale asked for */
	public void setSize(int w, int h) {
	}

	/** collision box: halfWidth either side, down to below and up to above */
	public void setBounds(int halfWidth, int below, int above) {
		box[0] = (short) -halfWidth;
		box[1] = (short) -above;
		box[2] = (short) halfWidth;
		box[3] = (short) below;
	}

	/** shadow under the object: the image, or an ellipse of the colour when the image is null */
	public void setShadow(Image shadow, int color) {
		this.shadow = shadow;
		shadowColor = color;
	}

	/** jumps to the frame of the current action */
	public void setFrame(int index) {
		subAnim = index;
		subStep = 0;
	}

	/** the collision boxes, this one grown by margin, overlap */
	public boolean isNear(GameObject other, int margin) {
		// Edges are inclusive, so boxes that only touch count as near; a negative margin shrinks
		// this box.
		return x + box[0] - margin <= other.x + other.box[2] && other.x + other.box[0] <= x + box[2] + margin
				&& y + box[1] - margin <= other.y + other.box[3] && other.y + other.box[1] <= y + box[3] + margin;
	}

	/** the other stands within rangeX, rangeY of the point offX, offY ahead along the facing */
	public boolean isNear(GameObject other, int rangeX, int offX, int rangeY, int offY) {
		// The offset is per axis and is not scaled on diagonals: facing 3 with offX 10 looks 10 px
		// right and offY px down.
		int dx = other.x - (x + stepX[direction] * offX);
		int dy = other.y - (y + stepY[direction] * offY);
		return dx >= -rangeX && dx <= rangeX && dy >= -rangeY && dy <= rangeY;
	}

	/** the other is within range px on both axes */
	public boolean isValidTarget(GameObject other, int range) {
		return isNear(other, range, 0, range, 0);
	}

	/** holds the finished action on its last frame (a hurt enemy, the dead hero) */
	public void holdLastFrame() {
		// Needs a sprite; animDone is left as it is.
		subAnim = sprite.frames(animState) - 1;
		subStep = 0;
	}

	/** ends the current action now */
	public void endAction() {
		animDone = true;
	}

	public void changeHp(int delta) {
		// hp stays within 0..maxHp, so a heal past maxHp stops there.
		hp += delta;
		if (hp < 0) {
			hp = 0;
		} else if (hp > maxHp) {
			hp = maxHp;
		}
	}

	public int getScreenX() {
		return x - World.cameraX();
	}

	public int getScreenY() {
		return y - World.cameraY();
	}
}
