/*
 * WheelViewNew calls this with the tapped index, only for indices within its items.
 */
package com.weltetia.common.utils.ui.wheelview_new;

/**
 * 点击滚轮上的某一项时调用
 */
public interface OnWheelClickedListener {

	void onItemClicked(WheelViewNew wheel, int itemIndex);

}
