/*
 * A TextView that draws its own text by wrapping it at measured pixel widths, not by the stock
 * layout. onDraw copies the view's current text size and color into the paint. It then asks
 * autoSplit for lines that fit the view width less twice the margin dimension, and draws them top
 * to bottom.
 */
package com.weltetia.app.pad.utils.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.TextView;

import com.weltetia.app.pad.R;

public class CommonTextView extends TextView {
	private ViewGroup.MarginLayoutParams layoutParams;
	public CommonTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public CommonTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CommonTextView(Context context) {
		super(context);
	}
	/**
	 * Drawing is done by hand, so the paint must first pick up the current size and color.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		getPaint().setTextSize(getTextSize());
		getPaint().setColor(getCurrentTextColor());
		Paint.FontMetrics fm = getPaint().getFontMetrics();
		// The first baseline sits one full line height (descent minus ascent) below the top.
		float x = 0, y = fm.descent - fm.ascent;
		String txt = getText().toString();
        if (layoutParams==null){
            layoutParams= (ViewGroup.MarginLayoutParams) getLayoutParams();
        }

		// The margin is applied on both sides, so twice its size is taken off the usable width.
		int wmar = (int) getResources().getDimension(
				R.dimen.product_promotion_lable_margin) * 2;
		int hmar = 0;

		// 调用autoSplit()按可用宽度自动分行
		String[] txte = autoSplit(txt, getPaint(), getWidth() - wmar);

		for (String e : txte) {
			// TextUtils.isEmpty is also true for null, so array slots autoSplit left unfilled are
			// skipped.
			if (!TextUtils.isEmpty(e)) {
				canvas.drawText(e, x, y, getPaint());
				// Each later baseline moves down by leading plus line height; hmar adds nothing
				// while it is zero.
				y += fm.leading + (fm.descent - fm.ascent) + hmar;
			}
		}
	}

	/**
	 * Returns the whole text as one line if it fits. Otherwise it grows a window one character at
	 * a time and cuts a line as soon as the measured width passes the limit. The remainder becomes
	 * the last line.
	 */
	private String[] autoSplit(String content, Paint p, float width) {
		int length = content.length();
		float textWidth = p.measureText(content);
		if (textWidth <= width) {
			return new String[] { content };
		}
		int start = 0, end = 1, i = 0;
		// Example: text measuring 250 px with width 100 gives ceil(2.5) = 3 slots.
		int lines = (int) Math.ceil(Math.abs(textWidth / width));
		String[] lineTexts = new String[lines];
		while (start < length) {
			if (p.measureText(content, start, end) > width) { // 文本宽度超出控制宽度
				// The cut line includes the character that pushed it past the width.
				lineTexts[i++] = (String) content.subSequence(start, end);
				start = end;
			}
			if (end == length) { // 不足一行的文本
				lineTexts[i] = (String) content.subSequence(start, end);
				break;
			}
			end += 1;
		}
		return lineTexts;
	}
	
}
