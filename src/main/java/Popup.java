import javax.microedition.lcdui.Graphics;

/** The purchase dialog: while one is open (activeId != -1) the game only updates and paints it. */
// TODO(Purchases: Popup and Navigator, with an SMS billing stand-in in stubs/ that answers unpaid)
public final class Popup {
	public static int activeId = -1;
	public static String[] itemNames = new String[9];
	public static byte purchaseState;
	public static byte purchaseCount;

	public static void open(int id) {
	}

	public static void update() {
	}

	public static void paint(Graphics g) {
	}
}
