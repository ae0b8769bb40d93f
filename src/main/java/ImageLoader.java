import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

/**
 * Loads images and raw bytes from the resources packed in the JAR root.
 */
public final class ImageLoader {
	/** Prepares the loader. Resources are read straight from the JAR, so there is nothing to index. */
	public static void init() {
	}

	/**
	 * Loads the image resource "/" + name. The flag and the two size hints are accepted for
	 * compatibility with the callers and do not change the result. Returns null on any failure.
	 */
	public static Image loadImage(String name, boolean flag, int a, int b) {
		try {
			return Image.createImage(new StringBuffer("/").append(name).toString());
		} catch (Throwable t) {
			return null;
		}
	}

	/** Reads the whole resource "/" + name, or returns null when it is missing or unreadable. */
	public static byte[] loadBytes(String name, boolean flag) {
		InputStream in = null;
		try {
			in = ImageLoader.class.getResourceAsStream(new StringBuffer("/").append(name).toString());
			if (in == null) {
				return null;
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream(1024);
			byte[] buffer = new byte[512];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			return out.toByteArray();
		} catch (Throwable t) {
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (Throwable t) {
				}
			}
		}
	}
}
