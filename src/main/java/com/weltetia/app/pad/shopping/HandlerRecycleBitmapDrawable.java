/*
 * An image drawable whose bitmap can be swapped after it is placed in a view. draw scales the
 * bitmap to fit the bounds, keeping the aspect ratio, and centers it; setAlpha and setColorFilter
 * act through the shared paint. When the bitmap is null, recycled, zero-sized or the bounds are
 * empty, nothing is drawn.
 */
package com.weltetia.app.pad.shopping;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * 图片可以随时更换的 Drawable：先以空图放进 ImageView，图片加载完后 setBitmap 再 invalidateSelf。
 * 没有固有尺寸，所以 ImageView 把整个视图区域交给它，图片按比例缩放后居中画出。
 * 图片为空或已经被回收时什么也不画。
 */
public class HandlerRecycleBitmapDrawable extends Drawable {

	private Bitmap bitmap;
	private Activity activity;
	/**
	 * FILTER_BITMAP_FLAG smooths the bitmap when it is scaled down or up.
	 */
	private Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
	/**
	 * src and dst are reused on every draw instead of allocating new Rects.
	 */
	private Rect src = new Rect();
	private Rect dst = new Rect();

	public HandlerRecycleBitmapDrawable(Bitmap bitmap, Activity activity) {
		this.bitmap = bitmap;
		this.activity = activity;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	/**
	 * Only swaps the reference. The caller must call invalidateSelf for the new image to appear.
	 */
	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	@Override
	public void draw(Canvas canvas) {
		// Reads the field once so that the checks and the drawing use the same bitmap, even if
		// setBitmap swaps it in between.
		Bitmap b = bitmap;
		if (b == null || b.isRecycled()) {
			return;
		}
		Rect bounds = getBounds();
		int bw = b.getWidth();
		int bh = b.getHeight();
		if (bw <= 0 || bh <= 0 || bounds.isEmpty()) {
			return;
		}
		// The smaller ratio makes the whole bitmap fit. For example, bounds of 200×100 and a
		// 400×400 bitmap give min(0.5, 0.25) = 0.25, so a 100×100 image at left 50, top 0.
		float scale = Math.min((float) bounds.width() / bw, (float) bounds.height() / bh);
		int w = (int) (bw * scale);
		int h = (int) (bh * scale);
		// Integer halving centers the image; any odd leftover pixel goes to the right or bottom.
		int left = bounds.left + (bounds.width() - w) / 2;
		int top = bounds.top + (bounds.height() - h) / 2;
		src.set(0, 0, bw, bh);
		dst.set(left, top, left + w, top + h);
		canvas.drawBitmap(b, src, dst, paint);
	}

	@Override
	public void setAlpha(int alpha) {
		paint.setAlpha(alpha);
	}

	@Override
	public void setColorFilter(ColorFilter cf) {
		paint.setColorFilter(cf);
	}

	@Override
	public int getOpacity() {
		// Letterboxed areas stay undrawn, so the drawable is never reported as opaque.
		return PixelFormat.TRANSLUCENT;
	}
}
