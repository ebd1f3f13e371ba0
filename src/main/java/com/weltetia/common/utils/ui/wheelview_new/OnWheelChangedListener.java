/*
 * Callback that WheelViewNew makes whenever its current item changes, with the old and new
 * indices.
 */
package com.weltetia.common.utils.ui.wheelview_new;

/**
 * 滚轮当前项改变时调用
 */
public interface OnWheelChangedListener {

	void onChanged(WheelViewNew wheel, int oldValue, int newValue);

}
