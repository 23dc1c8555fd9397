package com.bralarex.fximgload;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * Memory cache of decoded images shared by all ImageDownloaders, bounded to an eighth of the
 * heap and counted in bytes.
 */
public class ImageCache {

	private static LruCache<String, Bitmap> cache;

	public ImageCache() {
		synchronized (ImageCache.class) {
			if (cache == null) {
				int max = (int) (Runtime.getRuntime().maxMemory() / 8);
				cache = new LruCache<String, Bitmap>(max) {
					@Override
					protected int sizeOf(String key, Bitmap value) {
						return value.getRowBytes() * value.getHeight();
					}
				};
			}
		}
	}

	public Bitmap getBitmapFromCache(String key) {
		return key == null ? null : cache.get(key);
	}

	public void addBitmapToCache(String key, Bitmap bitmap) {
		if (key != null && bitmap != null) {
			cache.put(key, bitmap);
		}
	}

	public void removeBitmapFromCache(String key) {
		if (key != null) {
			cache.remove(key);
		}
	}
}
