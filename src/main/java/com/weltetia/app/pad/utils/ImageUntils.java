/*
 * Shows a network image in an ImageView. A bitmap already in the global image cache is set at
 * once; otherwise InflateUtil loads the url through the activity's asynchronous pool, and the view
 * is set when the load succeeds. A failed load leaves the view unchanged.
 */
package com.weltetia.app.pad.utils;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.weltetia.app.pad.frame.MyActivity;
import com.weltetia.common.utils.cache.GlobalImageCache;

/**
 * Puts an image from the net into an ImageView.
 */
public class ImageUntils {

	/**
	 * From the image cache at once when it is there, otherwise when it has loaded.
	 */
	public static void setDrawable(final MyActivity myActivity, final ImageView imageView, String url) {
		GlobalImageCache.BitmapDigest bitmapDigest = new GlobalImageCache.BitmapDigest(url);
		Bitmap bitmap = InflateUtil.loadImageWithCache(bitmapDigest);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
			return;
		}
		InflateUtil.loadImageWithUrl(myActivity.getHttpGroupaAsynPool(), bitmapDigest, new InflateUtil.ImageLoadListener() {

			@Override
			public void onStart(GlobalImageCache.BitmapDigest bitmapDigest) {
			}

			@Override
			public void onProgress(GlobalImageCache.BitmapDigest bitmapDigest, int max, int progress) {
			}

			@Override
			public void onError(GlobalImageCache.BitmapDigest bitmapDigest) {
			}

			@Override
			public void onSuccess(GlobalImageCache.BitmapDigest bitmapDigest, final Bitmap bitmap) {
				// InflateUtil calls the listener on the loading thread, so the bitmap is posted to
				// the activity before it touches the view.
				myActivity.post(new Runnable() {
					@Override
					public void run() {
						imageView.setImageBitmap(bitmap);
					}
				});
			}
		});
	}

}
