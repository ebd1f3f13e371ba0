/*
 * Draws a rank number centred in a filled red circle that fits the drawable's bounds, with white,
 * bold, 12 dp text; alpha applies to both paints.
 */
package com.weltetia.app.pad.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

import com.weltetia.common.utils.DPIUtil;

/**
 * The rank of a hot word, white on a red circle.
 */
public class IndexDrawable extends Drawable {

	private String text;

	private Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	private Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public IndexDrawable(Context context, int rank) {
		text = String.valueOf(rank);
		circlePaint.setColor(Color.rgb(0xE4, 0x39, 0x3C));
		textPaint.setColor(Color.WHITE);
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setFakeBoldText(true);
		textPaint.setTextSize(DPIUtil.dip2px(12));
	}

	@Override
	public void draw(Canvas canvas) {
		float cx = getBounds().exactCenterX();
		float cy = getBounds().exactCenterY();
		// The circle takes the shorter side, so bounds of 40 by 30 px give a radius of 15 and a
		// circle that touches only the top and bottom.
		float radius = Math.min(getBounds().width(), getBounds().height()) / 2f;
		canvas.drawCircle(cx, cy, radius, circlePaint);
		Paint.FontMetrics fm = textPaint.getFontMetrics();
		// Ascent is negative and descent positive, so subtracting their mean moves the baseline
		// down until the glyphs' middle, not their baseline, sits on cy.
		canvas.drawText(text, cx, cy - (fm.ascent + fm.descent) / 2, textPaint);
	}

	@Override
	public void setAlpha(int alpha) {
		circlePaint.setAlpha(alpha);
		textPaint.setAlpha(alpha);
	}

	@Override
	public void setColorFilter(ColorFilter cf) {
		// Only the circle is filtered; the text stays white.
		circlePaint.setColorFilter(cf);
	}

	@Override
	public int getOpacity() {
		return PixelFormat.TRANSLUCENT;
	}

}
