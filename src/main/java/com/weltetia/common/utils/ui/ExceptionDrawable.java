package com.weltetia.common.utils.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.weltetia.common.utils.DPIUtil;

/**
 * Stands in for an image that is loading or failed to load: a light grey area with a text (such
 * as the application name) in its middle.
 */
public class ExceptionDrawable extends Drawable {

	private final String text;

	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public ExceptionDrawable(Context context, String text) {
		this.text = text;
		textPaint.setColor(Color.GRAY);
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setTextSize(DPIUtil.dip2px(16));
	}

	@Override
	public void draw(Canvas canvas) {
		Rect bounds = getBounds();
		canvas.drawColor(Color.rgb(0xee, 0xee, 0xee));
		// The text shrinks to fit narrow bounds.
		float size = textPaint.getTextSize();
		float width = textPaint.measureText(text);
		if (width > bounds.width() && width > 0) {
			textPaint.setTextSize(size * bounds.width() / width);
		}
		Paint.FontMetrics metrics = textPaint.getFontMetrics();
		float y = bounds.exactCenterY() - (metrics.ascent + metrics.descent) / 2;
		canvas.drawText(text, bounds.exactCenterX(), y, textPaint);
		textPaint.setTextSize(size);
	}

	@Override
	public void setAlpha(int alpha) {
		textPaint.setAlpha(alpha);
	}

	@Override
	public void setColorFilter(ColorFilter colorFilter) {
		textPaint.setColorFilter(colorFilter);
	}

	@Override
	public int getOpacity() {
		return PixelFormat.OPAQUE;
	}

}
