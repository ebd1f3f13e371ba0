package com.weltetia.app.pad.utils;

import android.view.View;
import android.widget.LinearLayout;

import com.weltetia.common.utils.DPIUtil;

/**
 * Adds a divider line to a LinearLayout.
 */
public class DividerUtil {

	/**
	 * Full width, 1 dp high, with the given margins in dp.
	 */
	public static LinearLayout.LayoutParams getLayoutParamsValue(int left, int top, int right, int bottom) {
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DPIUtil.dip2px(1));
		params.setMargins(DPIUtil.dip2px(left), DPIUtil.dip2px(top), DPIUtil.dip2px(right), DPIUtil.dip2px(bottom));
		return params;
	}

	public static void addDivider(LinearLayout layout, LinearLayout.LayoutParams params, int drawableId) {
		View divider = new View(layout.getContext());
		divider.setBackgroundResource(drawableId);
		layout.addView(divider, params);
	}

}
