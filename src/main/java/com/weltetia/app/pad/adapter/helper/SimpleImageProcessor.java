/*
 * Binds cached images to list rows. show puts the current state of an image into the holder's view
 * and starts a load when the state is NONE. loadImage registers the holder in the static waiting
 * map, which all instances share, under that state. When the load reports success or error,
 * showWaiting takes the whole entry out and calls show again for each waiting holder with its own
 * processor. Every access to the map synchronizes on it.
 */
package com.weltetia.app.pad.adapter.helper;

import java.util.HashMap;
import java.util.Map;

import android.graphics.Bitmap;

import com.weltetia.app.pad.adapter.MySimpleAdapter;
import com.weltetia.app.pad.adapter.SimpleBeanAdapter;
import com.weltetia.app.pad.utils.InflateUtil;
import com.weltetia.common.MyApplication;
import com.weltetia.common.http.HttpGroupUtils;
import com.weltetia.common.utils.ImageUtil;
import com.weltetia.common.utils.cache.GlobalImageCache;

/**
 * Shows an image state in its row at once, and starts the load of an image not loaded yet; every
 * row that waits for it is shown again when the load ends. In no-image mode the load reads the file
 * cache only.
 */
public class SimpleImageProcessor implements MySimpleAdapter.ImageProcessor {

	/**
	 * The views that wait for each image being loaded, with the processor that shows the image in each
	 */
	private static final Map<GlobalImageCache.ImageState, Map<SimpleBeanAdapter.SubViewHolder, SimpleImageProcessor>> waiting = new HashMap<GlobalImageCache.ImageState, Map<SimpleBeanAdapter.SubViewHolder, SimpleImageProcessor>>();

	@Override
	public void show(SimpleBeanAdapter.SubViewHolder subViewHolder, GlobalImageCache.ImageState imageState) {
		// A holder that asks for an image already being loaded joins that load's waiting set, so
		// it is shown again when the load ends; a state with no entry adds nothing here.
		synchronized (waiting) {
			if (waiting.containsKey(imageState)) {
				waiting.get(imageState).put(subViewHolder, this);
			}
		}
		// On the UI thread the view is set at once; from other threads, such as a load callback,
		// it is posted to the application handler.
		UIRunnable uiRunnable = provideUIRunnable(subViewHolder, imageState);
		if (Thread.currentThread() == MyApplication.getInstance().getUiThread()) {
			uiRunnable.run();
		} else {
			MyApplication.getInstance().getHandler().post(uiRunnable);
		}
		// Only NONE starts a load, and loadImage marks the state loading first, so a second show
		// before the load ends just joins the waiting set.
		if (imageState.getState() == GlobalImageCache.ImageState.NONE) {
			loadImage(subViewHolder, imageState);
		}
	}

	@Override
	public Bitmap create(ImageUtil.InputWay inputWay, GlobalImageCache.BitmapDigest bitmapDigest) {
		return ImageUtil.createBitmap(inputWay, bitmapDigest.getWidth(), bitmapDigest.getHeight());
	}

	/**
	 * 提供真实的图片加载过程，这里不影响界面
	 */
	protected void loadImage(final SimpleBeanAdapter.SubViewHolder subViewHolder, final GlobalImageCache.ImageState imageState) {
		final GlobalImageCache.BitmapDigest bitmapDigest = GlobalImageCache.getBitmapDigest(imageState);
		if (bitmapDigest == null) {
			return;
		}
		SimpleBeanAdapter adapter = subViewHolder.getAdapter();
		// A long click on the row (UIRunnable.ViewLongClickForNoImage) sets forceLoadImage.
		boolean localLoadImage = adapter != null && adapter.allowNoImageAndIsNoImage()
				&& !Boolean.TRUE.equals(subViewHolder.getMoreParameter("forceLoadImage"));
		// Stored on the holder so that UIRunnable, on failure, knows the image came only from the
		// file cache and adds the long click that loads it from the network.
		subViewHolder.putMoreParameter("localLoadImage", localLoadImage);
		imageState.loading();
		synchronized (waiting) {
			// A new map replaces any earlier entry for this state, with this holder as its first
			// waiter.
			waiting.put(imageState, new HashMap<SimpleBeanAdapter.SubViewHolder, SimpleImageProcessor>());
			waiting.get(imageState).put(subViewHolder, this);
		}
		InflateUtil.loadImageWithUrl(HttpGroupUtils.getHttpGroupaAsynPool(5000), bitmapDigest, localLoadImage,
				new InflateUtil.ImageLoadListener() {

					@Override
					public void onStart(GlobalImageCache.BitmapDigest bitmapDigest) {
					}

					@Override
					public void onProgress(GlobalImageCache.BitmapDigest bitmapDigest, int max, int progress) {
					}

					@Override
					public void onError(GlobalImageCache.BitmapDigest bitmapDigest) {
						showWaiting(imageState);
					}

					@Override
					public void onSuccess(GlobalImageCache.BitmapDigest bitmapDigest, Bitmap bitmap) {
						showWaiting(imageState);
					}
				});
	}

	private static void showWaiting(GlobalImageCache.ImageState imageState) {
		Map<SimpleBeanAdapter.SubViewHolder, SimpleImageProcessor> views;
		synchronized (waiting) {
			// The entry is removed under the lock, but the holders are shown outside it, because
			// show takes the same lock.
			views = waiting.remove(imageState);
		}
		for (Map.Entry<SimpleBeanAdapter.SubViewHolder, SimpleImageProcessor> view : views.entrySet()) {
			view.getValue().show(view.getKey(), imageState);
		}
	}

	/**
	 * 提供一个UIRunnable
	 */
	protected UIRunnable provideUIRunnable(SimpleBeanAdapter.SubViewHolder subViewHolder, GlobalImageCache.ImageState imageState) {
		return new UIRunnable(subViewHolder, imageState);
	}

}
