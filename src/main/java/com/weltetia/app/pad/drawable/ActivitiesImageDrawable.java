/*
 * Draws a marketing-activity image once one is supplied, and until then draws the app name with
 * the app logo at the center of the bounds. The constructor loads the name and logo. setBitmap
 * swaps in the image and asks for a redraw, after which draw stretches that image over the bounds'
 * size instead.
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

/**
 * 营销活动图片Drawable
 */
public class ActivitiesImageDrawable extends Drawable {

	private Paint paint = new Paint();

	private Bitmap logoBitmap;
	private int logoBitmapWidth, logoBitmapHeight;
	private String text;
	private Bitmap bitmap;
	private Paint bitmaPaint;

	public ActivitiesImageDrawable(Context context) {
		paint.setColor(Color.GRAY);
		paint.setStyle(Style.FILL);
		// Big screens get 12 passed through DPIUtil.dip2px; other screens use 12 as a raw pixel
		// size.
		paint.setTextSize(DPIUtil.isBigScreen()?DPIUtil.dip2px(12):12);
		paint.setTextAlign(Align.CENTER);
		paint.setAntiAlias(true);

		try {
			text = context.getString(R.string.app_name);

			BitmapDrawable sd = (BitmapDrawable) context.getResources()
					.getDrawable(R.drawable.image_logo);

			logoBitmap = sd.getBitmap();
			logoBitmapWidth = logoBitmap.getWidth();
			logoBitmapHeight = logoBitmap.getHeight();
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
		// The bitmap paint is created on the first call only and reused for later images.
		if (bitmaPaint == null) {
			bitmaPaint = new Paint();
			bitmaPaint.setAntiAlias(true);
			bitmaPaint.setFilterBitmap(true);
		}

		invalidateSelf();
	}

	@Override
	public void draw(Canvas canvas) {
		Rect rect = getBounds();
		int x = rect.centerX();
		int y = rect.centerY();

		if (bitmap == null) {
			drawException(canvas, x, y);
		} else {
			Rect newRect = new Rect(0, 0, rect.width(), rect.height());
			canvas.drawBitmap(bitmap, null, newRect, bitmaPaint);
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
		return 0;
	}

	private void drawException(Canvas canvas, int x, int y) {
		canvas.drawText(text, x, y, paint);

		if (logoBitmap != null) {
			// Positions the logo so its center lands on (x, y) moved down by dip2px(10); e.g. a
			// 40x20 logo at center (100, 80) gets left 80 and top 70 plus that offset.
			canvas.drawBitmap(logoBitmap, x - logoBitmapWidth / 2, y
					- logoBitmapHeight / 2 + DPIUtil.dip2px(10), paint);
		}
	}
}
