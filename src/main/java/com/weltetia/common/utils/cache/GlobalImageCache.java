/*
 * Keeps one ImageState per BitmapDigest (url, width and height) in an access-ordered map, so every
 * caller asking for the same image shares its load state and bitmap. success adds the bitmap's
 * byte count to a running total. none, failure and a repeated success first release the old bitmap
 * and subtract its count. When the total passes an eighth of the heap, trim walks from the least
 * recently used entry and drops loaded states that are not in use. A dropped state is still a
 * usable object, but getBitmapDigest returns null for it.
 */
package com.weltetia.common.utils.cache;

import android.graphics.Bitmap;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 全局的图片缓存。每个图片（地址加宽高）对应一个 ImageState，记录它的加载状态和位图。<br>
 * 位图总大小超过上限时，最久没用过、也不在使用中的图片被移出缓存。
 * 被移出（或 clean 掉）的状态再也取不到它的 BitmapDigest。
 */
public class GlobalImageCache {

	/**
	 * Limit in bytes is one eighth of the largest heap the runtime allows; for example, a 512 MB
	 * heap gives 64 MB.
	 */
	private static final LruBitmapCache lruBitmapCache = new LruBitmapCache(Runtime.getRuntime().maxMemory() / 8);

	/**
	 * 一个图片的描述：地址、要的宽高，以及显示时要用的其他参数
	 */
	public static class BitmapDigest {

		private String url;

		private int width;

		private int height;

		/**
		 * Read by trim. An entry is kept if either its map key or its newest digest is marked in
		 * use.
		 */
		private boolean inUsing;

		/**
		 * Not part of equals or hashCode, so two digests that differ only here find the same
		 * state.
		 */
		private HashMap<String, Object> moreParameter = new HashMap<String, Object>();

		public BitmapDigest(String url) {
			this.url = url;
		}

		public String getUrl() {
			return url;
		}

		public int getWidth() {
			return width;
		}

		public void setWidth(int width) {
			this.width = width;
		}

		public int getHeight() {
			return height;
		}

		public void setHeight(int height) {
			this.height = height;
		}

		/**
		 * 使用中的图片不会被移出缓存
		 */
		public void setInUsing(boolean inUsing) {
			this.inUsing = inUsing;
		}

		public void putMoreParameter(String key, Object value) {
			moreParameter.put(key, value);
		}

		public Object getMoreParameter(String key) {
			return moreParameter.get(key);
		}

		@Override
		public boolean equals(Object o) {
			if (!(o instanceof BitmapDigest)) {
				return false;
			}
			BitmapDigest other = (BitmapDigest) o;
			return width == other.width && height == other.height
					&& (url == null ? other.url == null : url.equals(other.url));
		}

		@Override
		public int hashCode() {
			return ((url == null ? 0 : url.hashCode()) * 31 + width) * 31 + height;
		}
	}

	/**
	 * 图片的状态：0 未加载，1 加载中，2 加载失败，3 已加载（有位图）
	 */
	public static class ImageState {

		public static final int NONE = 0;

		public static final int LOADING = 1;

		public static final int FAILURE = 2;

		public static final int SUCCESS = 3;

		private int state = NONE;

		private Bitmap bitmap;

		/**
		 * When true, release also recycles the bitmap, so the bitmap must not be drawn after that.
		 */
		private boolean canRecycle;

		private BitmapDigest bitmapDigest;

		private ImageState(BitmapDigest bitmapDigest) {
			this.bitmapDigest = bitmapDigest;
		}

		public int getState() {
			return state;
		}

		public Bitmap getBitmap() {
			return bitmap;
		}

		/**
		 * Releasing before the state changes keeps size right, because release subtracts only
		 * while the state is still SUCCESS.
		 */
		public void none() {
			lruBitmapCache.release(this);
			state = NONE;
		}

		public void loading() {
			state = LOADING;
		}

		public void failure() {
			lruBitmapCache.release(this);
			state = FAILURE;
		}

		/**
		 * Releasing first subtracts any earlier bitmap of this state, so a repeated success is not
		 * counted twice. add may then evict older images, but never this one.
		 */
		public void success(Bitmap bitmap) {
			lruBitmapCache.release(this);
			this.bitmap = bitmap;
			state = SUCCESS;
			lruBitmapCache.add(this);
		}

		/**
		 * 不再显示时可以回收位图
		 */
		public void setCanRecycle(boolean canRecycle) {
			this.canRecycle = canRecycle;
		}
	}

	/**
	 * 按最近使用排序的图片状态
	 */
	public static class LruBitmapCache {

		private final long maxSize;

		private long size;

		/**
		 * accessOrder true moves each looked-up entry to the end, so iteration starts at the least
		 * recently used entry.
		 */
		private final LinkedHashMap<BitmapDigest, ImageState> map = new LinkedHashMap<BitmapDigest, ImageState>(
				16, 0.75f, true);

		private LruBitmapCache(long maxSize) {
			this.maxSize = maxSize;
		}

		private synchronized ImageState get(BitmapDigest bitmapDigest) {
			ImageState imageState = map.get(bitmapDigest);
			if (imageState == null) {
				imageState = new ImageState(bitmapDigest);
				map.put(bitmapDigest, imageState);
			} else {
				// 显示用的参数以最新的描述为准
				imageState.bitmapDigest = bitmapDigest;
			}
			return imageState;
		}

		private synchronized BitmapDigest getBitmapDigest(ImageState imageState) {
			// Identity check: a state that trim or clean removed no longer maps to itself, so the
			// method returns null. The lookup also counts as a use and moves the entry to the most
			// recent end.
			if (imageState != null && map.get(imageState.bitmapDigest) == imageState) {
				return imageState.bitmapDigest;
			}
			return null;
		}

		private synchronized void add(ImageState imageState) {
			if (imageState.bitmap != null) {
				size += imageState.bitmap.getByteCount();
			}
			trim(imageState);
		}

		/**
		 * 放开状态的位图
		 */
		private synchronized void release(ImageState imageState) {
			if (imageState.bitmap != null) {
				// Only a SUCCESS state was counted in size, so only that case is subtracted.
				if (imageState.state == ImageState.SUCCESS) {
					size -= imageState.bitmap.getByteCount();
				}
				if (imageState.canRecycle) {
					imageState.bitmap.recycle();
				}
				// Cleared even when the bitmap is not recycled, so the state no longer holds it.
				imageState.bitmap = null;
			}
		}

		/**
		 * Not synchronized itself; its only caller, add, already holds the lock.
		 */
		private void trim(ImageState current) {
			Iterator<Map.Entry<BitmapDigest, ImageState>> it = map.entrySet().iterator();
			// Stops once the total is under the limit or the map is exhausted. If every loaded
			// image is current or in use, size stays above maxSize.
			while (size > maxSize && it.hasNext()) {
				Map.Entry<BitmapDigest, ImageState> entry = it.next();
				ImageState imageState = entry.getValue();
				if (imageState == current || imageState.state != ImageState.SUCCESS || entry.getKey().inUsing
						|| imageState.bitmapDigest.inUsing) {
					continue;
				}
				release(imageState);
				// Holders of this state now see it as not loaded.
				imageState.state = ImageState.NONE;
				// Removing through the iterator keeps the walk valid while the map shrinks.
				it.remove();
			}
		}

		/**
		 * 清空缓存
		 */
		public synchronized void clean() {
			// Every state goes back to NONE, including ones that are loading or in use.
			for (ImageState imageState : map.values()) {
				release(imageState);
				imageState.state = ImageState.NONE;
			}
			map.clear();
			size = 0;
		}
	}

	/**
	 * 取得图片的状态，没有时新建一个未加载的
	 */
	public static ImageState getImageState(BitmapDigest bitmapDigest) {
		return lruBitmapCache.get(bitmapDigest);
	}

	/**
	 * @return 状态已经不在缓存里时返回null
	 */
	public static BitmapDigest getBitmapDigest(ImageState imageState) {
		return lruBitmapCache.getBitmapDigest(imageState);
	}

	public static LruBitmapCache getLruBitmapCache() {
		return lruBitmapCache;
	}

}
