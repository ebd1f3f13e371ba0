/*
 * Contract for the host screen: it gives access to its Handler, its Activity and the page it
 * currently shows, which HttpGroupUtils binds new request groups to.
 */
package com.weltetia.common.frame;

import android.app.Activity;
import android.os.Handler;

import com.weltetia.common.broadcastReceiver.InterfaceBroadcastReceiver;

/**
 * 主界面，承载所有页面
 */
public interface IMainActivity {

	public Handler getHandler();

	public IMyActivity getCurrentMyActivity();

	public Activity getThisActivity();

	public void removeAllRecords(boolean b);

	public void toTargetActivity(InterfaceBroadcastReceiver.Command command);

}
