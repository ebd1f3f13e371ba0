/*
 * Callback a WheelView calls with the old and new index whenever its current item changes.
 */
package com.weltetia.common.utils.ui.wheelview;

/**
 * 滚轮当前项改变时调用
 */
public interface OnWheelChangedListener {

	void onChanged(WheelView wheel, int oldValue, int newValue);

}
