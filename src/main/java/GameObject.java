import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** An object of the game world: the hero, enemies, the pet, pickups, numbers and effects. */
// TODO(GameObject and its sprite class: the objects of the game world, for real)
public class GameObject {
	public int x;
	public int y;
	public boolean active;
	public boolean visible = true;
	public boolean controlled;
	/** object type: 0 hero, enemies, effects, negative for pickups and numbers */
	public int state;
	/** current action, also the value a spawn carries (item id, damage) */
	public int animState;
	public int subAnim;
	public int subStep;
	public boolean animDone;
	public short flags;
	public int hp;
	public int maxHp;
	public int actionTick;
	public byte behavior;
	public int shots;
	public int idleAction;
	public byte monsterId;
	public int size;
	public short[] arg = new short[4];
	public int offsetY;
	public Unit sprite;
	public byte direction;

	public void update() {
	}

	public void resetState() {
		active = false;
	}

	public void paint(Graphics g) {
	}

	public void paintOverlay(Graphics g) {
	}

	public void onEvent(byte event) {
	}

	public void initStats() {
	}

	public void useItem(byte function) {
	}

	public void setState(int action, boolean force) {
		animState = action;
	}

	public void setMask(int speed) {
	}

	public void setMoveFlags(int speed) {
	}

	public void setPhase(byte phase) {
		behavior = phase;
	}

	public void setDirection(byte dir) {
		direction = dir;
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

	public void moveTo(int tx, int ty) {
	}

	public void moveToward(int tx, int ty) {
	}

	public void faceTarget(GameObject other) {
	}

	public void setSize(int w, int h) {
	}

	public void setBounds(int halfWidth, int height, int depth) {
	}

	public void setSprite(Image shadow, int color) {
	}

	public void setSpriteIndex(int index) {
	}

	public boolean isNear(GameObject other, int margin) {
		return false;
	}

	public boolean isNear(GameObject other, int rangeX, int offX, int rangeY, int offY) {
		return false;
	}

	public boolean isValidTarget(GameObject other, int range) {
		return false;
	}

	public void startAttack() {
	}

	public void exitScene() {
	}

	public void resetPosition() {
	}

	public void changeHp(int delta) {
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
