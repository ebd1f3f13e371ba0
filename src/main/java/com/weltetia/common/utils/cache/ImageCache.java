/*
 * Static, class-synchronized cache of images keyed by string. Drawables wait in a strong-reference
 * map until their first get moves them to a soft-reference map, after which the garbage collector
 * may reclaim them. Bitmaps sit in a separate soft-reference map that callers fill directly, and
 * clearAllBitmap recycles each live one.
 */
package com.weltetia.common.utils.cache;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Set;

public class ImageCache {
	protected static HashMap<String, Drawable> tempImageCache = new HashMap<String, Drawable>();

	protected static HashMap<String, SoftReference<Drawable>> imageCache = new HashMap<String, SoftReference<Drawable>>();

	protected static HashMap<String, SoftReference<Bitmap>> bitmapCache = new HashMap<String, SoftReference<Bitmap>>();

	public ImageCache() {
		super();
	}

	public synchronized static boolean containsKey(Object key) {
		return tempImageCache.containsKey(key) || imageCache.containsKey(key);
	}

	public synchronized static Drawable get(String key) {
		Drawable img = tempImageCache.get(key);
		if (img != null) {
			// Each drawable is promoted only once, so a later get can return null after collection
			// even though containsKey still reports true.
			tempImageCache.remove(key);
			imageCache.put(key, new SoftReference<Drawable>(img));
		} else {
			SoftReference<Drawable> ref = imageCache.get(key);
			img = (ref == null) ? null : ref.get();
		}
		return img;
	}

	public synchronized static void put(String key, Drawable drawable) {
		tempImageCache.put(key, drawable);
	}

	public synchronized static void clearAllBitmap() {
		Set<String> keys = bitmapCache.keySet();
		for (String key : keys) {
			SoftReference<Bitmap> softReference = bitmapCache.get(key);
			Bitmap bitmap = (softReference == null) ? null : softReference.get();
			if (bitmap != null) {
				// Recycled bitmaps that are still held elsewhere can no longer be drawn.
				bitmap.recycle();
			}
		}
		bitmapCache.clear();
	}

	public synchronized static boolean containsKeyBitmap(Object key) {
		return bitmapCache.containsKey(key);
	}

	public synchronized static SoftReference<Bitmap> getBitmap(Object key) {
		return bitmapCache.get(key);
	}

	/**
	 * Returns the reference previously stored under this key, or null.
	 */
	public synchronized static SoftReference<Bitmap> putBitmap(String key, SoftReference<Bitmap> bitmap) {
		return bitmapCache.put(key, bitmap);
	}

}
