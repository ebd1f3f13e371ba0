/*
 * Contract for one page inside the host screen. It covers modal show and hide hooks, the page's
 * request groups, destroy listeners, posting work to its Handler and methods for starting
 * activities.
 */
package com.weltetia.common.frame;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;

import com.weltetia.common.http.HttpGroup;

/**
 * 主界面中的一个页面
 */
public interface IMyActivity {

	public void onShowModal();

	public void onHideModal();

	public HttpGroup getHttpGroupaAsynPool();

	public HttpGroup getHttpGroupaAsynPool(int type);

	public void addDestroyListener(IDestroyListener listener);

	public Handler getHandler();

	public void post(Runnable action);

	public void post(Runnable action, int delayMillis);

	public void validatCartIcon();

	public Activity getThisActivity();

	public void startActivityForResultNoException(Intent intent, int requestCode);

	public void startActivityInFrame(Intent intent);

	public void startActivityNoException(Intent intent);

}
