/*
 * Drives the pad app's screen navigation through a shared BackStackManager singleton. go() links a
 * task module to the current one, checks its premise, makes it current, optionally wipes history,
 * then initializes and shows it. back() pops the fragment back stack and the module stack
 * together; at the last entry it exits from home or switches to the first tab. Both paths record
 * the module chain and bundle contents as error info for the crash handler.
 */
package com.weltetia.app.pad.frame;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import com.weltetia.app.pad.MainActivity;
import com.weltetia.app.pad.PadApplication;
import com.weltetia.app.pad.constant.Constants;
import com.weltetia.app.pad.home.HomeFragment;
import com.weltetia.common.utils.MyUncaughtExceptionHandler;

public class ApplicationManager {
	/*@unused*/
	private static final String TAG = "ApplicationManager";

	private static final BackStackManager backStackManager = BackStackManager.getInstance();

	private static MainActivity getMainActivity() {
		return PadApplication.getInstance_2().getMainActivity();
	}
	
	public static int rootId = -1;

	/**
	 * 前进
	 * @param module
	 */
	public static void go(TaskModule module) 
	{
		
		TaskModule prev = backStackManager.getCurrent();

		// The link is set before premise() runs, so a rejected module still keeps it.
		module.setPrev(prev);

		if (module.premise()) 
		{
			backStackManager.setCurrent(module);
			
			//根据taskModule配置判断，是否保留操作历史
			boolean isNeedClearBackStack = module.isNeedClearBackStack();			
			if(isNeedClearBackStack)
			{
				// Cleared before logging, so a history-clearing go reports its prev as null.
				module.setPrev(null);
				clearBackStack();
			}
			
			module.init();
			module.show();
			collectErrorData(module, "go");
		}
	}

	/**
	 * 回退
	 */
	public static void back() 
	{
		if (!backStackManager.isLast()) {
			
			try
			{
				getMainActivity().getSupportFragmentManager().popBackStack();
			}
			catch(Exception e)
			{
				// Returning here skips the module pop, so a failed fragment pop leaves the module
				// stack untouched.
				return;
			}
			collectErrorData(backStackManager.pop(), "back");
			MyActivity.remove(MyActivity.getCurrentMyActivity());
		}
		else
		{
			if(getMainActivity().getCurrentMyActivity() instanceof HomeFragment)
			{
				PadApplication.exitDialog();
			}
			else
			{
				getMainActivity().getNavigationFragment().setCurrentTab(0);
			}
		}
	}


	public static void clearBackStack()
	{
		backStackManager.clearHistory();
		getMainActivity().getNavigationFragment().clearHistory();
		
		try
		{
			// Pops the entry tagged BACK_STACK_TAG and everything above it; a failure is ignored,
			// leaving the earlier history clears in place.
			getMainActivity().getSupportFragmentManager().popBackStack(Constants.BACK_STACK_TAG,FragmentManager.POP_BACK_STACK_INCLUSIVE);
		}
		catch(Exception e)
		{

		}
		System.gc();
	}
	
	private static void collectErrorData(TaskModule module, String type) 
	{
		TaskModule prevModule = module.getPrev();
		StringBuffer buffer = new StringBuffer();
		buffer.append("taskmodule name：" + module.getClass().getSimpleName());
		if (prevModule != null) {
			buffer.append("；prev：" + module.getPrev().getClass().getSimpleName());
		} else {
			buffer.append("；prev：null");
		}
		buffer.append("；goOrBack：" + type);
		buffer.append("；intent content{");
		Bundle bundle = module.getBundle();
		if (bundle != null) {
			for (String key : bundle.keySet()) {
				// The productList entry is left out of the recorded info.
				if (!"productList".equals(key.toString())) {
					buffer.append(key.toString() + "：");
					// A null value is written as "<null>".
					String value = bundle.get(key) == null ? "<null>" : bundle.get(key).toString();
					buffer.append(value + "，");
				}
			}
		}
		buffer.append("}");

		MyUncaughtExceptionHandler.resetErrorInfo(buffer.toString());
	}



}
