package com.weltetia.common.utils.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * A grid that is as tall as all its rows and does not scroll itself, for use inside a scrolling
 * parent.
 */
public class JDGridView extends GridView {

	public JDGridView(Context context) {
		super(context);
	}

	public JDGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public JDGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}

}
