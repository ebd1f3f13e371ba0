/*
 * LinearLayout that drops requestLayout calls while the public flag isCanRequestLayotu is false,
 * so callers can suppress relayouts.
 */
package com.weltetia.app.pad.mall;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class MallAllItemLayout extends LinearLayout{
	public boolean isCanRequestLayotu = true;
	public MallAllItemLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	@Override
	public void requestLayout() {
		if(isCanRequestLayotu){
			super.requestLayout();
		}
	}
	
}
