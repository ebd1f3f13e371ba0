/*
 * Draws a countdown line centred in its bounds, with the labels in dark grey and each of the three
 * numbers in bold white on a rounded red box. Text sizes scale with screen density, and the
 * setters only replace the strings.
 */
package com.weltetia.app.pad.drawable;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

/**
 * 秒杀倒计时的背景：“还剩 时 分 秒”，时分秒的数字画在红色方块里。
 * 数字由调用方在倒计时变化时设置，然后 invalidateSelf。
 */
public class CountdownDrawable extends Drawable {
	private static final String TAG = "CountdownDrawable";
	private String hour = "00";
	private String minute = "00";
	private String second = "00";
	private Paint textPaint;
	private Paint boxPaint;
	private Paint numberPaint;

	public CountdownDrawable(Context context) {
		float density = context.getResources().getDisplayMetrics().density;
		textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		textPaint.setColor(Color.DKGRAY);
		textPaint.setTextSize(14 * density);
		boxPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		boxPaint.setColor(Color.rgb(0xd7, 0x1f, 0x1f));
		numberPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		numberPaint.setColor(Color.WHITE);
		numberPaint.setTextSize(14 * density);
		numberPaint.setFakeBoldText(true);
	}

	public void setHour(String hour) {
		this.hour = hour;
	}

	public void setMinute(String minute) {
		this.minute = minute;
	}

	public void setSecond(String second) {
		this.second = second;
	}

	@Override
	public void draw(Canvas canvas) {
		Rect bounds = getBounds();
		// 各段依次排开，整体在 bounds 中居中
		String[] labels = { "还剩", "时", "分", "秒" };
		String[] numbers = { hour, minute, second };
		// The gap is a quarter of the text size, and each number takes its own width plus four
		// gaps: one before its box, one of padding on each side inside it, and one after it. With
		// density 2 the text size is 28 and the gap 7, so a number 30 wide takes 58.
		float gap = textPaint.getTextSize() / 4;
		float total = 0;
		for (String label : labels) {
			total += textPaint.measureText(label);
		}
		for (String number : numbers) {
			total += numberPaint.measureText(number) + gap * 4;
		}
		// A line wider than the bounds overflows both sides equally.
		float x = bounds.left + (bounds.width() - total) / 2;
		Paint.FontMetrics fm = textPaint.getFontMetrics();
		// Centres the ascent-to-descent height. With top 0, height 60, ascent -26 and descent 7,
		// the baseline is (60-33)/2+26 = 39.5.
		float baseline = bounds.top + (bounds.height() - (fm.descent - fm.ascent)) / 2 - fm.ascent;
		for (int i = 0; i < labels.length; i++) {
			canvas.drawText(labels[i], x, baseline, textPaint);
			x += textPaint.measureText(labels[i]);
			if (i < numbers.length) {
				float w = numberPaint.measureText(numbers[i]);
				// The box covers the label font's height plus half a gap above and below, with
				// corners rounded by one gap.
				RectF box = new RectF(x + gap, baseline + fm.ascent - gap / 2, x + gap * 3 + w, baseline + fm.descent + gap / 2);
				canvas.drawRoundRect(box, gap, gap, boxPaint);
				canvas.drawText(numbers[i], x + gap * 2, baseline, numberPaint);
				x += w + gap * 4;
			}
		}
	}

	@Override
	public void setAlpha(int alpha) {
		// Alpha and colour filter go to all three paints, so labels, boxes and numbers fade
		// together.
		textPaint.setAlpha(alpha);
		boxPaint.setAlpha(alpha);
		numberPaint.setAlpha(alpha);
	}

	@Override
	public void setColorFilter(ColorFilter cf) {
		textPaint.setColorFilter(cf);
		boxPaint.setColorFilter(cf);
		numberPaint.setColorFilter(cf);
	}

	@Override
	public int getOpacity() {
		return PixelFormat.TRANSLUCENT;
	}
}
