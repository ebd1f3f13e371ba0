/*
 * WheelViewNew calls these once as a turn begins and once as it settles.
 */
package com.weltetia.common.utils.ui.wheelview_new;

/**
 * 滚轮开始、停止滚动时调用
 */
public interface OnWheelScrollListener {

	void onScrollingStarted(WheelViewNew wheel);

	void onScrollingFinished(WheelViewNew wheel);

}
