/*
 * Draws a product tile: a nine-patch background stretched over the bounds, then either the product
 * bitmap inset by 10 px or a centred loading label with the loading bitmap beneath it. A 32 px
 * badge is drawn in the bottom-right corner when the status is SELECT or NOT_SELECT. refresh and
 * setStatus change state and invalidate, so callers only swap the bitmap or status.
 */
package com.weltetia.app.pad.product;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.NinePatch;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.weltetia.app.pad.R;
import com.weltetia.common.entity.Product;
import com.weltetia.common.utils.DPIUtil;

public class ProductAssembleDrawable extends Drawable {

	private NinePatch np = null;
	private Paint paint = null;
	private Rect bitmapR = null;
	/**
	 * Status values; any other status draws no badge.
	 */
	public static int NORMAL = 0, SELECT = 1, NOT_SELECT = 2;
	private int mStatus = NORMAL;

	private Product product = null;
	private Bitmap bitmap;

	private Bitmap notselectBitmap;
	private Bitmap selectBitmap;
	private Bitmap loadingBitmap;
	private Bitmap background;
	private Resources res;
	private String loadingText;

	private int width, height;

	public ProductAssembleDrawable(Context context, Bitmap backgournd,
			Bitmap loadingBitmap, Bitmap selectbitmap, Bitmap notselectbitmap,
			int status) {
		res = context.getResources();
		loadingText = res.getString(R.string.loading);
		background = backgournd;
		this.loadingBitmap = loadingBitmap;
		this.selectBitmap = selectbitmap;
		this.notselectBitmap = notselectbitmap;
		// The background bitmap must carry nine-patch chunk data, which decides how it stretches
		// to the bounds.
		np = new NinePatch(background, background.getNinePatchChunk(), null);
		paint = new Paint();
		bitmapR = new Rect();

		// The loading bitmap's size is read once and used to centre it in draw.
		width = loadingBitmap.getWidth();
		height = loadingBitmap.getHeight();

		mStatus = status;
	}

	@Override
	public void draw(Canvas canvas) {
		Rect viewR = getBounds();
		// The filter turns on anti-aliasing and bitmap filtering, and it stays set on the canvas
		// after this call.
		canvas.setDrawFilter(new PaintFlagsDrawFilter(0,
				Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));

		np.draw(canvas, viewR);
		if (bitmap != null) {
			// Bounds of 0,0,200,200 give a drawing rectangle of 10,10,190,190.
			bitmapR.set(viewR.left + 10, viewR.top + 10, viewR.right - 10, viewR.bottom - 10);
			canvas.drawBitmap(bitmap, null, bitmapR, paint);
		} else {
			// The centre is taken from the whole bounds, offsets included. The integer halving
			// happens first, so left = 0 and right = 201 give x = 100.
			final float x = viewR.centerX();
			final float y = viewR.centerY();
			canvas.drawText(loadingText, x - paint.measureText(loadingText)
					/ 2.0f, y, paint);
			// Centred horizontally, with its centre placed 10 dp below the label's baseline.
			canvas.drawBitmap(loadingBitmap, x - width / 2, y - height / 2
					+ DPIUtil.dip2px(10), paint);
		}
		// Badge is 32 px square and 4 px in from the right and bottom: bounds ending at 200,200
		// give 164,164,196,196.
		final int selectImagegap = 4;
		if (mStatus == SELECT) {
			bitmapR.set(viewR.right - 32 - selectImagegap,
					viewR.bottom - 32 - selectImagegap, viewR.right - selectImagegap,
					viewR.bottom - selectImagegap);
			canvas.drawBitmap(selectBitmap, null, bitmapR, paint);
		} else if (mStatus == NOT_SELECT) {
			bitmapR.set(viewR.right - 32 - selectImagegap,
					viewR.bottom - 32 - selectImagegap, viewR.right - selectImagegap,
					viewR.bottom - selectImagegap);
			canvas.drawBitmap(notselectBitmap, null, bitmapR, paint);
		}
	}

	@Override
	public void setAlpha(int alpha) {
	}

	@Override
	public void setColorFilter(ColorFilter cf) {
	}

	@Override
	public int getOpacity() {
		// Zero equals PixelFormat.UNKNOWN.
		return 0;
	}

	public Product getProduct() {
		return product;
	}

	public void setProduct(Product product) {
		this.product = product;
	}
	
	public void setStatus(int sta){
		mStatus = sta;
		// Invalidation asks the host to redraw, so the badge updates at once.
		invalidateSelf();
	}

	public int getStatus() {
		return mStatus;
	}

	/**
	 * Passing null brings back the loading label and bitmap on the next draw.
	 */
	public void refresh(Bitmap bitmap) {
		this.bitmap = bitmap;
		invalidateSelf();
	}

}
