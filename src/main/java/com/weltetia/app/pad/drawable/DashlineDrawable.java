/*
 * Tiles a dashed-line resource image across the canvas clip area, horizontally or vertically as
 * chosen at construction, starting at the canvas origin.
 */
package com.weltetia.app.pad.drawable;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.weltetia.app.pad.R;

public class DashlineDrawable extends Drawable {
	private static final String TAG = "DashlineDrawable";
	private Context context;
	private boolean isHorizontal;
	/** 源图 */
	private Bitmap src;

	public DashlineDrawable(Context context, boolean isHorizontal) {
		this.isHorizontal = isHorizontal;
		// The horizontal flag picks both the resource and, in draw, the axis along which it
		// repeats.
		if (isHorizontal)
			src = BitmapFactory.decodeResource(context.getResources(),
					R.drawable.line);
		else
			src = BitmapFactory.decodeResource(context.getResources(),
					R.drawable.line_y);
	}

	@Override
	public void draw(Canvas canvas) {
		Rect rect = canvas.getClipBounds();
		int width = rect.width();
		int height = rect.height();
		int max;
		int count;
		if (isHorizontal) {
			max = src.getWidth();
			// Rounds up so a partial tile covers the tail: a clip width of 250 with a 100-pixel
			// tile gives (250 + 99) / 100 = 3 tiles, at 0, 100 and 200.
			count = (width + max - 1) / max;
		} else {
			max = src.getHeight();
			count = (height + max - 1) / max;
		}

		Paint p = new Paint();
		p.setColor(Color.WHITE);

		for (int i = 0; i < count; i++) {
			if (isHorizontal) {
				canvas.drawBitmap(src, i * max, 0, p);
			} else {
				canvas.drawBitmap(src, 0, i * max, p);
			}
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

}
