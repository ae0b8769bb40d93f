import java.util.Hashtable;

import javax.microedition.lcdui.Image;

/**
 * Sprite sheets by name ("s" + type). Sheets are loaded from key + ".png" on first use;
 * setImage replaces a sheet (e.g. "s15", the hero's weapon layer).
 */
public final class SpriteCache {
	/** key -> Image, or Boolean.FALSE for a sheet that failed to load. */
	private static final Hashtable cache = new Hashtable();

	public static void setImage(String key, Image img) {
		if (img == null) {
			cache.remove(key);
		} else {
			cache.put(key, img);
		}
	}

	public static Image getImage(String key) {
		Object cached = cache.get(key);
		if (cached == null) {
			Image img = ImageLoader.loadImage(new StringBuffer(key).append(".png").toString(), true, 0, 0);
			cached = img != null ? (Object) img : (Object) Boolean.FALSE;
			cache.put(key, cached);
		}
		return cached instanceof Image ? (Image) cached : null;
	}
}
