import javax.microedition.lcdui.Graphics;

/** The sprite sheet of one object type (World.units), drawn frame by frame. */
// TODO(GameObject and its sprite class: the objects of the game world, for real)
public final class Unit {
	public Unit(short[] row) {
	}

	public void load() {
	}

	public void release() {
	}

	public void draw(Graphics g, int frame, int x, int y, boolean flipX, boolean flipY) {
	}
}
