import javax.microedition.lcdui.Graphics;

/** The purchase dialog: while one is open (activeId != -1) the game only updates and paints it. */
public final class Popup {
	public static int activeId = -1;
	public static String[] itemNames = { "+5 điểm kỹ năng", "Kinh nghiệm nhân ", "Trang bị ", "+30000 vàng", "9 vé",
			"Phân phối lại điểm", "Hồi sinh", "Mở khóa lưu game", "Mở khóa toàn bộ game" };
	/** 1: the last charge was paid, 0: it was not */
	public static byte purchaseState;
	/** charges asked of the billing service */
	public static byte purchaseCount;

	// 0: asking to confirm, 1: receipt shown, 2: failure or cancel text shown
	private static int step;
	private static String[] lines;

	public static void open(int id) {
		activeId = id;
		step = 0;
		lines = new String[] { "Mua:", itemNames[id], "Gửi tin nhắn để mua?" };
	}

	public static void update() {
		if (step == 0) {
			if (Input.isSelect()) {
				purchaseCount++;
				if (SmsBilling.charge(activeId)) {
					purchaseState = 1;
					lines = new String[] { "Đã mua:", RobotGameCanvas.buyItem(activeId) };
					step = 1;
				} else {
					purchaseState = 0;
					lines = new String[] { "Gửi tin nhắn không thành công.", "Chưa mua được." };
					step = 2;
				}
			} else if (Input.isCancel()) {
				lines = new String[] { "Đã hủy mua." };
				step = 2;
			}
		} else if (Input.isSelect() || Input.isCancel()) {
			int id = activeId;
			activeId = -1;
			if (step == 2) {
				RobotGameCanvas.finishShop(id);
			}
		}
	}

	public static void paint(Graphics g) {
		g.setClip(0, 0, Screen.width, Screen.height);
		g.setColor(168, 136, 64);
		g.fillRect(0, 0, Screen.width, Screen.height);
		Random.drawPanel(g, 4, 4, Screen.width - 8, Screen.height - 8);
		int y = Screen.height - lines.length * (Random.fontHeight + Random.padding) >> 1;
		for (int i = 0; i < lines.length; i++) {
			Random.drawStyledString(g, lines[i], Screen.width >> 1, y, Graphics.HCENTER | Graphics.TOP, 0, 16777215, 1);
			y += Random.fontHeight + Random.padding;
		}
		RobotGameCanvas.drawSoftKeys(g, 0, step == 0 ? 1 : -1, Tables.softKeyText);
	}
}
