package com.weltetia.app.pad.utils;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.weltetia.common.MyApplication;
import com.weltetia.common.http.HttpError;
import com.weltetia.common.http.HttpGroup;
import com.weltetia.common.http.HttpResponse;
import com.weltetia.common.http.HttpSetting;
import com.weltetia.common.utils.ImageUtil;
import com.weltetia.common.utils.cache.GlobalImageCache;

/**
 * Layout inflation with the application's inflater, and image loading through the global image
 * cache.
 */
public class InflateUtil {

	public static View inflate(int resource, ViewGroup root) {
		return inflate(resource, root, root != null);
	}

	public static View inflate(int resource, ViewGroup root, boolean attachToRoot) {
		LayoutInflater inflater = LayoutInflater.from(MyApplication.getInstance());
		return inflater.inflate(resource, root, attachToRoot);
	}

	/**
	 * The bitmap the cache holds for the digest, or null when it has none yet.
	 */
	public static Bitmap loadImageWithCache(GlobalImageCache.BitmapDigest bitmapDigest) {
		GlobalImageCache.ImageState imageState = GlobalImageCache.getImageState(bitmapDigest);
		if (imageState.getState() == 3) {
			return imageState.getBitmap();
		}
		return null;
	}

	/**
	 * Loads the digest's url with the given group (an image GET, kept in the file cache) and puts
	 * the bitmap, scaled down to the digest's size, into the image cache. The listener is called
	 * on the loading thread.
	 */
	public static void loadImageWithUrl(HttpGroup httpGroup, GlobalImageCache.BitmapDigest bitmapDigest, ImageLoadListener listener) {
		loadImageWithUrl(httpGroup, bitmapDigest, false, listener);
	}

	/**
	 * With onlyCache set, only the file cache is read (no-image mode); a miss ends in onError.
	 */
	public static void loadImageWithUrl(HttpGroup httpGroup, final GlobalImageCache.BitmapDigest bitmapDigest, boolean onlyCache, final ImageLoadListener listener) {
		final GlobalImageCache.ImageState imageState = GlobalImageCache.getImageState(bitmapDigest);
		HttpSetting httpSetting = new HttpSetting();
		httpSetting.setType(5000);
		httpSetting.setUrl(bitmapDigest.getUrl());
		if (onlyCache) {
			httpSetting.setCacheMode(1);
		}
		httpSetting.setListener(new HttpGroup.OnAllListener() {

			@Override
			public void onStart() {
				imageState.loading();
				if (listener != null) {
					listener.onStart(bitmapDigest);
				}
			}

			@Override
			public void onProgress(int max, int progress) {
				if (listener != null) {
					listener.onProgress(bitmapDigest, max, progress);
				}
			}

			@Override
			public void onEnd(HttpResponse httpResponse) {
				Bitmap bitmap = ImageUtil.getBitmap(httpResponse, bitmapDigest.getWidth(), bitmapDigest.getHeight());
				if (bitmap == null) {
					onError(new HttpError());
					return;
				}
				imageState.success(bitmap);
				if (listener != null) {
					listener.onSuccess(bitmapDigest, bitmap);
				}
			}

			@Override
			public void onError(HttpError error) {
				imageState.failure();
				if (listener != null) {
					listener.onError(bitmapDigest);
				}
			}
		});
		httpGroup.add(httpSetting);
	}

	public interface ImageLoadListener {

		void onStart(GlobalImageCache.BitmapDigest bitmapDigest);

		void onProgress(GlobalImageCache.BitmapDigest bitmapDigest, int max, int progress);

		void onError(GlobalImageCache.BitmapDigest bitmapDigest);

		void onSuccess(GlobalImageCache.BitmapDigest bitmapDigest, Bitmap bitmap);

	}

}
