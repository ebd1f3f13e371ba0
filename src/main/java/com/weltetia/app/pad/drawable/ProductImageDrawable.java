/*
 * Placeholder drawable for a product image that shows one of four flag states. It draws a
 * no-image, long-click-needed or loading message with a logo scaled to fit the bounds, and draws
 * nothing once loading is complete. Each flag setter that turns its flag on first records the
 * previous state code in lastState and clears the other three, so at most one flag ends up set.
 * invalidateImage compares the current state code with lastState to decide whether to hold a new
 * cached image state and request a redraw.
 */
package com.weltetia.app.pad.drawable;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.weltetia.app.pad.R;
import com.weltetia.common.utils.DPIUtil;
import com.weltetia.common.utils.cache.GlobalImageCache;

/**
 * 商品图片Drawable
 */
public class ProductImageDrawable extends Drawable {

	private static final String TAG = "ProductImageDrawable";
	
	/**
	 * 正在加载状态
	 */
	private boolean inLoading = true;

	/**
	 * 无图片状态
	 */
	private boolean noImage = false;

	/**
	 * 加载成功
	 */
	private boolean loadedComplete = false;

	/**
	 * 需要长按操作
	 */
	private boolean needLongClick = false;

	private Paint paintExceptionDrawable;

	private Bitmap bitmap;
	private int width;
	private int height;
	private Context mContext;
	private String text;
	private Paint paint;

	private String url;

	private GlobalImageCache.ImageState productImage;

	private boolean hasInvalidate = false;

	/** 标示图片完全显示，可以画图片了 */
	private boolean hasDrawProduct = false;
	
	/**
	 * State code from before the most recent flag was turned on; see getDrawableState for the
	 * codes.
	 */
	private int lastState;

	public ProductImageDrawable(Context context) {
		paintExceptionDrawable = new Paint();
		paintExceptionDrawable.setColor(Color.GRAY);
		paintExceptionDrawable.setStyle(Style.FILL);
		paintExceptionDrawable.setTextSize(com.weltetia.common.utils.DPIUtil
				.dip2px(16));
		paintExceptionDrawable.setTextAlign(Align.CENTER);
		paintExceptionDrawable.setAntiAlias(true);

		BitmapDrawable sd = (BitmapDrawable) context.getResources()
				.getDrawable(R.drawable.image_logo);
		mContext = context;
		bitmap = sd.getBitmap();
		width = bitmap.getWidth();
		height = bitmap.getHeight();
		paint = new Paint();
	}

	public String getUrl() {
		return url;
	}

	/** 系数 */
	private static final float STANDAR = 0.000001f;

	@Override
	public void draw(Canvas canvas) {
		float x, y;
		Rect rect = getBounds();
		// Center of the bounds; the halving is integer division done before conversion to float.
		x = rect.right - (rect.width()) / 2;
		y = rect.bottom - (rect.height()) / 2;
		if (noImage) {
			text = mContext.getString(R.string.no_image);
			drawExceptionBitmap(canvas, text, x, y);
		} else if (needLongClick) {
			text = mContext.getString(R.string.need_long_click);
			drawExceptionBitmap(canvas, text, x, y);
		} else if (!loadedComplete && inLoading) {
			drawLoading(canvas, x, y);
		}
	}

	private void drawLoading(Canvas canvas, float x, float y) {
		text = mContext.getString(R.string.loading);
		drawExceptionBitmap(canvas, text, x, y);
	}

	private void drawExceptionBitmap(Canvas canvas, String text, float x,
			float y) {
		int length = text.length();
		Rect rect = getBounds();
		int width = rect.width();
		int height = rect.height();
		float width_ext = paintExceptionDrawable.measureText(text);
		// Shrinks text that would overflow: a bounds width of 120 and an 8-character message give
		// 120 / 10 = 12. The size stays on the paint for later draws and never goes below 10.
		if (width_ext > width) {
			int textSize = width / (length + 2);
			if (textSize < 10)
				textSize = 10;
			paintExceptionDrawable.setTextSize(textSize);
		}
		canvas.drawText(text, x, y, paintExceptionDrawable);

		// Fits the logo's longer side into the shorter side of the bounds: a 300x100 logo in
		// 200x150 bounds gives scale 150 / 300 = 0.5, so a 150x50 copy.
		int w = width > height ? height : width;
		float scale;
		if (bitmap.getWidth() > bitmap.getHeight()) {
			scale = Float.valueOf(w) / bitmap.getWidth();
		} else {
			scale = Float.valueOf(w) / bitmap.getHeight();
		}
		Bitmap bitmapD;

		// Only scales down; at a scale of 1 or above, the logo is drawn as it is.
		if (scale - 1 < -1 * STANDAR) {
			int w1 = Math.round(bitmap.getWidth() * scale);
			int h1 = Math.round(bitmap.getHeight() * scale);
			if (w1 <= 0 || h1 <= 0)
				bitmapD = null;
			else {
				bitmapD = Bitmap.createScaledBitmap(bitmap, w1, h1, true);
			}
		} else {
			bitmapD = null;
		}
		// The scaled copy replaces the field, so later draws start from the smaller bitmap;
		// clearCache restores the resource logo.
		if (bitmapD != null && bitmapD != bitmap) {
			bitmap = bitmapD;
		}

		hasDrawProduct = false;
		canvas.drawBitmap(bitmap, x - bitmap.getWidth() / 2, y
				- bitmap.getHeight() / 2 + com.weltetia.common.utils.DPIUtil
				.dip2px(10), paintExceptionDrawable);
	}

	@Override
	public int getOpacity() {
		return 0;
	}

	@Override
	public void setAlpha(int alpha) {

	}

	@Override
	public void setColorFilter(ColorFilter cf) {

	}

	public boolean isInLoading() {
		return inLoading;
	}

	public void setInLoading(boolean inLoading) {
		// Only the true path touches the other flags, and the nested calls pass false, so the
		// setters do not call each other endlessly.
		if (inLoading) {
			lastState = getDrawableState();
			setNoImage(false);
			setLoadedComplete(false);
			setNeedLongClick(false);
		}
		this.inLoading = inLoading;
	}

	public boolean isNoImage() {
		return noImage;
	}

	public void setNoImage(boolean noImage) {
		if (noImage) {
			lastState = getDrawableState();
			setInLoading(false);
			setLoadedComplete(false);
			setNeedLongClick(false);
		}
		this.noImage = noImage;
	}

	public boolean isLoadedComplete() {
		return loadedComplete;
	}

	public void setLoadedComplete(boolean loadedComplete) {
		if (loadedComplete) {
			lastState = getDrawableState();
			setNoImage(false);
			setInLoading(false);
			setNeedLongClick(false);
		}
		this.loadedComplete = loadedComplete;
	}

	public boolean isNeedLongClick() {
		return needLongClick;
	}

	public void setNeedLongClick(boolean needLongClick) {
		if (needLongClick) {
			lastState = getDrawableState();
			setNoImage(false);
			setInLoading(false);
			setLoadedComplete(false);
		}
		this.needLongClick = needLongClick;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public GlobalImageCache.ImageState getProductImage() {
		return productImage;
	}

	public void setProductImage(GlobalImageCache.ImageState bitmap) {
		this.productImage = bitmap;
	}

	public void invalidateImage(GlobalImageCache.ImageState bitmap) {
		if (!isLoadedComplete() || !hasDrawProduct) {
			// Acts only when the current state code differs from the one recorded before the last
			// flag was turned on; e.g. it does nothing after setInLoading(true) while already
			// loading.
			if (getDrawableState() != lastState) {
				// The previous image state is marked recyclable only when a new non-null one
				// replaces it; passing null drops the reference without marking it.
				if (bitmap != null) {
					if (productImage != null) {
						productImage.setCanRecycle(true);
						productImage = null;
					}
				}
				productImage = bitmap;

				invalidateSelf();
				hasInvalidate = true;
			}
		}
	}

	public void invalidateImage() {
		if (!isLoadedComplete() || !hasDrawProduct) {
			if (getDrawableState() != lastState) {
				invalidateSelf();
			}
		}
	}
	public boolean isHasInvalidate() {
		return hasInvalidate;
	}

	public int getDrawableState() {
		// Checked in priority order; -1 means no flag is set.
		int state = -1;
		if (isLoadedComplete()) {
			state = 1;
		} else if (isNoImage()) {
			state = 2;
		} else if (isInLoading()) {
			state = 3;
		} else if(isNeedLongClick()){
			state = 4;
		}
		return state;
	}
	
	/**
	 * Afterwards, the next placeholder draw rescales from the full-size resource logo again.
	 */
	public void clearCache() {
		// Recycles only a scaled copy; the shared resource logo is kept and put back in the field.
		Bitmap logo = ((BitmapDrawable) mContext.getResources()
				.getDrawable(R.drawable.image_logo)).getBitmap();
		if (this.bitmap != logo) {
			recycleBitmap(this.bitmap);
		}
		this.bitmap = logo;
	}
	private void recycleBitmap(Bitmap bitmap){
		// Skips null and already-recycled bitmaps, so repeated calls do nothing more.
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
		}
	}
	
}
