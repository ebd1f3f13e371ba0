package com.weltetia.app.pad.adapter.helper;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;

import com.weltetia.app.pad.adapter.SimpleBeanAdapter;
import com.weltetia.common.MyApplication;
import com.weltetia.common.utils.cache.GlobalImageCache;

/**
 * A cached image in a row. When the cache has recycled the bitmap meanwhile, it draws nothing
 * and has the image loaded again for its row.
 */
public class MyBitmapDrawable extends BitmapDrawable {

	private SimpleBeanAdapter.SubViewHolder subViewHolder;

	private GlobalImageCache.BitmapDigest bitmapDigest;

	public MyBitmapDrawable(Resources res, SimpleBeanAdapter.SubViewHolder subViewHolder, GlobalImageCache.BitmapDigest bitmapDigest, Bitmap bitmap) {
		super(res, bitmap);
		this.subViewHolder = subViewHolder;
		this.bitmapDigest = bitmapDigest;
	}

	@Override
	public void draw(Canvas canvas) {
		Bitmap bitmap = getBitmap();
		if (bitmap == null) {
			return;
		}
		if (bitmap.isRecycled()) {
			reload();
			return;
		}
		super.draw(canvas);
	}

	private void reload() {
		// Once only: the holder is dropped here.
		if (subViewHolder == null || bitmapDigest == null || subViewHolder.getAdapter() == null) {
			return;
		}
		final SimpleBeanAdapter.SubViewHolder holder = subViewHolder;
		final GlobalImageCache.BitmapDigest digest = bitmapDigest;
		subViewHolder = null;
		SubViewBinder subViewBinder = holder.getAdapter().getViewBinder();
		if (subViewBinder instanceof SimpleSubViewBinder) {
			final SimpleImageProcessor processor = ((SimpleSubViewBinder) subViewBinder).getSimpleImageProcessor();
			// Not while drawing: the row's views are changed after this frame.
			MyApplication.getInstance().getHandler().post(new Runnable() {
				@Override
				public void run() {
					GlobalImageCache.ImageState imageState = GlobalImageCache.getImageState(digest);
					if (imageState.getState() != GlobalImageCache.ImageState.LOADING) {
						imageState.none();
					}
					processor.show(holder, imageState);
				}
			});
		}
	}

}
