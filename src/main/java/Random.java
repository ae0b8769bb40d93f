/*
 * Static screen helpers shared by the game: font metrics, word wrapping, colour blending, outlined
 * text, framed panels and a screen-transition state machine. The font field must be set before
 * wrapText or drawStyledString is used. setState restarts the fade counter. paintFade must then
 * run once per frame, because it alone moves stateStart on to stateNormal and stateDying on to
 * stateOver.
 */
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class Random {
	// screen transition: opening, normal, closing, closed
	public static final int stateStart = 0;
	public static final int stateNormal = 1;
	public static final int stateDying = 2;
	public static final int stateOver = 3;

	public static Font font;
	public static int fontHeight;
	public static int padding;
	public static int margin;
	public static int charWidth;
	public static String[] lines = { "" };

	private static final int FADE_FRAMES = 8;
	private static final java.util.Random rng = new java.util.Random();
	private static int state = stateNormal;
	private static int fadeStep = 0;

	private Random() {
	}

	public static int nextInt(int lo, int hi) {
		// hi is exclusive and an empty or reversed range yields lo, so nextInt(2, 5) gives 2, 3 or
		// 4 and nextInt(5, 5) gives 5.
		return hi <= lo ? lo : lo + rng.nextInt(hi - lo);
	}

	public static boolean checkExit() {
		return false; // start-up kill switch; nothing in the game needs it
	}

	// '|' starts a new line; each piece is word-wrapped to maxWidth pixels
	public static String[] wrapText(String text, Font unused, int maxWidth) {
		Vector out = new Vector();
		if (text == null) {
			text = "";
		}
		int start = 0;
		while (true) {
			int bar = text.indexOf('|', start);
			String piece = bar < 0 ? text.substring(start) : text.substring(start, bar);
			// Widths are measured with the static font, not the parameter.
			while (font.stringWidth(piece) > maxWidth) {
				int n = 1;
				// n ends as the longest prefix that fits, but at least one character, so a single
				// glyph wider than maxWidth still advances the loop.
				while (n < piece.length() && font.substringWidth(piece, 0, n + 1) <= maxWidth) {
					n++;
				}
				int space = piece.lastIndexOf(' ', n);
				// A break at index 0 is refused so a leading space cannot emit an empty line;
				// without a space the piece is cut hard at n.
				if (space > 0) {
					out.addElement(piece.substring(0, space));
					piece = piece.substring(space + 1);
				} else {
					out.addElement(piece.substring(0, n));
					piece = piece.substring(n);
				}
			}
			out.addElement(piece);
			if (bar < 0) {
				break;
			}
			start = bar + 1;
		}
		// The result is also kept in the static lines field.
		lines = new String[out.size()];
		out.copyInto(lines);
		return lines;
	}

	public static int blendColor(int a, int b, int t, int n) {
		if (t <= 0) {
			return b;
		}
		if (t >= n) {
			return a;
		}
		int color = 0;
		for (int shift = 16; shift >= 0; shift -= 8) {
			// This is a per-channel weighted mean; with a channel of 255 in a, 0 in b, t 1 and n 4
			// it gives 255 / 4 = 63.
			int c = (((a >> shift) & 255) * t + ((b >> shift) & 255) * (n - t)) / n;
			color |= c << shift;
		}
		return color;
	}

	// style 0: outline in colorA, style 1: shadow in colorA; the face is colorB
	public static void drawStyledString(Graphics g, String s, int x, int y, int anchor, int colorA, int colorB,
			int style) {
		g.setFont(font);
		g.setColor(colorA);
		if (style == 0) {
			g.drawString(s, x - 1, y, anchor);
			g.drawString(s, x + 1, y, anchor);
			g.drawString(s, x, y - 1, anchor);
			g.drawString(s, x, y + 1, anchor);
		} else {
			g.drawString(s, x + 1, y + 1, anchor);
		}
		g.setColor(colorB);
		g.drawString(s, x, y, anchor);
	}

	public static void drawPanel(Graphics g, int x, int y, int w, int h) {
		g.setColor(40, 24, 8);
		g.fillRect(x, y, w, h);
		g.setColor(0);
		g.drawRect(x, y, w - 1, h - 1);
		g.setColor(232, 200, 120);
		g.drawRect(x + 1, y + 1, w - 3, h - 3);
	}

	public static void fillBar(Graphics g, int x, int y, int w, int h, int color) {
		g.setColor(color);
		g.fillRect(x, y, w, h);
	}

	public static int getState() {
		return state;
	}

	public static void setState(int s) {
		state = s;
		fadeStep = 0;
	}

	// called once per frame: advances the transition and draws its black curtain
	public static void paintFade(Graphics g) {
		int k; // curtain 0 (open) .. FADE_FRAMES (closed)
		if (state == stateStart) {
			// Opening shrinks the curtain by one step per call and reaches stateNormal after
			// FADE_FRAMES calls.
			k = FADE_FRAMES - ++fadeStep;
			if (k <= 0) {
				setState(stateNormal);
			}
		} else if (state == stateDying) {
			k = ++fadeStep;
			if (k >= FADE_FRAMES) {
				setState(stateOver);
			}
		} else {
			k = state == stateOver ? FADE_FRAMES : 0;
		}
		if (k <= 0) {
			return;
		}
		// With height 320 and k 4, each band is 160 * 4 / 8 = 80 px. The +1 makes the two bands
		// meet on odd heights when k is FADE_FRAMES.
		int band = ((Screen.height + 1) >> 1) * k / FADE_FRAMES;
		g.setClip(0, 0, Screen.width, Screen.height);
		g.setColor(0);
		g.fillRect(0, 0, Screen.width, band);
		g.fillRect(0, Screen.height - band, Screen.width, band);
	}
}
