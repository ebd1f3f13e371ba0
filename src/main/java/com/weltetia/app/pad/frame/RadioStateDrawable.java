package com.weltetia.app.pad.frame;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

/**
 * Icon of a navigation button, drawn centred in the button width with one of four shades:
 * 0 is the darkest, 3 the icon's own colours.
 */
public class RadioStateDrawable extends Drawable {

	/**
	 * Width of a navigation button in px; NavigationFragment sets it before building buttons.
	 */
	public static int width;

	/**
	 * Screen width in px, set together with width.
	 */
	public static int screen_width;

	private static final int[] SHADE_MULTIPLY = new int[] { 0xFF8C8C8C, 0xFFAAAAAA, 0xFFD2D2D2, 0xFFFFFFFF };

	private Bitmap icon;

	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

	public RadioStateDrawable(Context context, int iconId, int shade) {
		icon = BitmapFactory.decodeResource(context.getResources(), iconId);
		int index = Math.max(0, Math.min(shade, SHADE_MULTIPLY.length - 1));
		paint.setColorFilter(new LightingColorFilter(SHADE_MULTIPLY[index], 0));
	}

	@Override
	public void draw(Canvas canvas) {
		if (icon == null) {
			return;
		}
		float left = getBounds().left + (getBounds().width() - icon.getWidth()) / 2f;
		float top = getBounds().top + (getBounds().height() - icon.getHeight()) / 2f;
		canvas.drawBitmap(icon, left, top, paint);
	}

	@Override
	public int getIntrinsicWidth() {
		if (width > 0) {
			return width;
		}
		return icon == null ? -1 : icon.getWidth();
	}

	@Override
	public int getIntrinsicHeight() {
		return icon == null ? -1 : icon.getHeight();
	}

	@Override
	public void setAlpha(int alpha) {
		paint.setAlpha(alpha);
	}

	@Override
	public void setColorFilter(ColorFilter cf) {
	}

	@Override
	public int getOpacity() {
		return PixelFormat.TRANSLUCENT;
	}

}
