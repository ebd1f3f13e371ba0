/*
 * Single onDestroy callback, registered with a page through IMyActivity.addDestroyListener.
 */
package com.weltetia.common.frame;

/**
 * 页面销毁时通知
 */
public interface IDestroyListener {

	public void onDestroy();

}
