package com.weltetia.app.pad.adapter.helper;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.TextView;

import com.weltetia.app.pad.adapter.SimpleBeanAdapter;
import com.weltetia.common.utils.cache.GlobalImageCache;

/**
 * The usual binding: text into a TextView, a checked state into a Checkable, and into an
 * ImageView a drawable id, a Drawable, a Bitmap or an image url, which goes through the image
 * processor. Subclasses bind their own views in subBind.
 */
public class SimpleSubViewBinder implements SubViewBinder {

	private SimpleImageProcessor simpleImageProcessor;

	public SimpleSubViewBinder(SimpleImageProcessor simpleImageProcessor) {
		this.simpleImageProcessor = simpleImageProcessor;
	}

	public SimpleImageProcessor getSimpleImageProcessor() {
		return simpleImageProcessor;
	}

	@Override
	public void bind(SimpleBeanAdapter.SubViewHolder subViewHolder) {
		if (subBind(subViewHolder)) {
			return;
		}
		View view = subViewHolder.getSubView();
		Object data = subViewHolder.getSubData();
		if (view instanceof Checkable && data instanceof Boolean) {
			((Checkable) view).setChecked((Boolean) data);
		} else if (view instanceof TextView) {
			((TextView) view).setText(data == null ? "" : data.toString());
		} else if (view instanceof ImageView) {
			bindImage(subViewHolder, (ImageView) view, data);
		}
	}

	/**
	 * Binds the view itself; returns true when it did, false to leave it to the usual binding.
	 */
	protected boolean subBind(SimpleBeanAdapter.SubViewHolder subViewHolder) {
		return false;
	}

	private void bindImage(SimpleBeanAdapter.SubViewHolder subViewHolder, ImageView imageView, Object data) {
		if (data instanceof Integer) {
			imageView.setImageResource((Integer) data);
		} else if (data instanceof Drawable) {
			imageView.setImageDrawable((Drawable) data);
		} else if (data instanceof Bitmap) {
			imageView.setImageBitmap((Bitmap) data);
		} else if (data instanceof String && ((String) data).matches("\\d+")) {
			imageView.setImageResource(Integer.parseInt((String) data));
		} else if (data instanceof String && ((String) data).length() > 0) {
			GlobalImageCache.BitmapDigest bitmapDigest = new GlobalImageCache.BitmapDigest((String) data);
			// The image is decoded no larger than the view needs, when its size is fixed.
			ViewGroup.LayoutParams params = imageView.getLayoutParams();
			if (params != null && params.width > 0 && params.height > 0) {
				bitmapDigest.setWidth(params.width);
				bitmapDigest.setHeight(params.height);
			}
			GlobalImageCache.ImageState imageState = GlobalImageCache.getImageState(bitmapDigest);
			if (subViewHolder.getAdapter() != null && subViewHolder.getAdapter().isKeepVisibleBitmap()) {
				imageState.setCanRecycle(false);
			}
			getSimpleImageProcessor().show(subViewHolder, imageState);
		} else {
			imageView.setImageDrawable(null);
		}
	}

}
