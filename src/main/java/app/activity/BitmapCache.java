/*
 * Holds bitmaps in memory under string keys and keeps a running byte total, counting each bitmap
 * as row bytes times height. get records a hit per key, and put adds or replaces an entry. When
 * the total passes maxBytes, put calls trim, which drops every entry read fewer than three times.
 * If the total is still above four fifths of the limit, put calls clear to empty everything.
 * Access to the bitmap map is synchronized on that map.
 */
package app.activity;

import android.graphics.Bitmap;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import jp.quasatro.util.MyLog;

public abstract class BitmapCache {
	
	public static final HashMap bitmaps = new HashMap();

	public static long currentBytes = 0;
	/**
	 * 3*1024*1024 is 3,145,728 bytes.
	 */
	public static long maxBytes = 3*1024*1024L;

	/**
	 * Maps each key to the number of successful get calls; trim uses these counts to decide what
	 * to evict.
	 */
	public static final HashMap hitCounts = new HashMap();

	public static void clear() {
		synchronized (bitmaps) {
			bitmaps.clear();
		}

		currentBytes = 0;
	}

	public static Bitmap get(String key) {
		synchronized (bitmaps) {
			if (!bitmaps.containsKey(key)) {
				return null;
			}

			int hitCount = 0;
			if (hitCounts.containsKey(key)) {
				hitCount = (Integer) hitCounts.get(key);
			}

			// record HIT count
			hitCounts.put(key, hitCount + 1);

			return (Bitmap) bitmaps.get(key);
		}
	}

	public static void trim() {
		MyLog.dd(" [" + bitmaps.size() + "]");

		synchronized (bitmaps) {
			HashSet keysToRemove = new HashSet();
			for (String key : (Set<String>) bitmaps.keySet()) {
				if (hitCounts.containsKey(key)) {
					final int hitCount = (Integer) hitCounts.get(key);
					final int HIT_COUNT_THRESHOLD = 3;
					// A key read 3 times is kept, and one read twice is removed; a key never read
					// has no count, so it is removed too.
					if (hitCount >= HIT_COUNT_THRESHOLD) {
						continue;
					}
				}

				keysToRemove.add(key);
			}

			// Removal happens in a second loop because removing from bitmaps while iterating its
			// keySet would throw ConcurrentModificationException.
			for (String key : (HashSet<String>) keysToRemove) {
				Bitmap bitmap = (Bitmap) bitmaps.get(key);
				currentBytes -= bitmap.getRowBytes() * bitmap.getHeight();

				bitmaps.remove(key);
				hitCounts.remove(key);
			}

		}

		MyLog.dd(" refreshed [" + bitmaps.size() + "]");
	}

	public static void put(String key, Bitmap bitmap) {
		if (key == null) {
			return;
		}

		if (bitmap == null) {
			return;
		}

		synchronized (bitmaps) {
			Bitmap old = (Bitmap) bitmaps.put(key, bitmap);
			if (old != null) {
				// The replaced bitmap's size is subtracted first so a key is only counted once.
				currentBytes -= old.getRowBytes() * old.getHeight();
			}

			currentBytes += bitmap.getRowBytes() * bitmap.getHeight();

			if (currentBytes > maxBytes) {
				trim();

				// With the default limit, 3,145,728*4/5 is 2,516,582 bytes.
				if (currentBytes > maxBytes * 4 / 5) {
					// still too large, clear ALL
					clear();
				}
			}
		}
	}
}
