/*
 * Keeps the pressed-row highlight inside a list with a rounded background. On each touch-down, the
 * row under the finger is found and a new solid selector is set. Its top corners are rounded only
 * for the first row and its bottom corners only for the last row, so a single row gets all four
 * rounded corners and middle rows get none.
 */
package com.weltetia.app.pad.personal;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.AdapterView;
import android.widget.ListView;

/**
 * 圆角背景里的列表：按下某一行时，按它是第一行、最后一行、唯一一行还是中间行，
 * 把选中高亮换成相应带圆角的形状，使高亮不超出圆角背景。
 */
public class CornerListView extends ListView {

	private static final int SELECTOR_COLOR = Color.rgb(0xE0, 0xE0, 0xE0);

	private float radius;

	public CornerListView(Context context) {
		super(context);
		init(context);
	}

	public CornerListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public CornerListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		// 8 dp converted to pixels, for example 16 px at density 2.
		radius = 8 * context.getResources().getDisplayMetrics().density;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			int position = pointToPosition((int) ev.getX(), (int) ev.getY());
			// A touch outside every row leaves the previous selector in place.
			if (position != AdapterView.INVALID_POSITION) {
				boolean isFirst = position == 0;
				boolean isLast = position == getAdapter().getCount() - 1;
				float top = isFirst ? radius : 0;
				float bottom = isLast ? radius : 0;
				GradientDrawable selector = new GradientDrawable();
				selector.setColor(SELECTOR_COLOR);
				// Radii go in x,y pairs clockwise from top-left, so the first four values round
				// the top corners and the last four round the bottom corners.
				selector.setCornerRadii(new float[] { top, top, top, top, bottom, bottom, bottom, bottom });
				setSelector(selector);
			}
		}
		return super.onInterceptTouchEvent(ev);
	}
}
