package com.weltetia.app.pad.frame;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.weltetia.app.pad.MainActivity;
import com.weltetia.app.pad.PadApplication;
import com.weltetia.app.pad.constant.Constants;

/**
 * One step of the page frame. ApplicationManager.go links it to the step before it, checks
 * premise(), then runs init() and show(). Subclasses build their fragment in doInit and put it
 * on screen in doShow, through the replace helpers below.
 */
public abstract class TaskModule {

	private Bundle bundle;

	private TaskModule prev;

	private boolean needClearBackStack = false;

	/**
	 * False once the page asks not to be shown again (MyActivity.noShowAgain). The next module
	 * then takes its place in the history, unless that module is a NeedShowAgainModule.
	 */
	private boolean inHistory = true;

	public Bundle getBundle() {
		// Subclasses put values straight into the bundle, so there is always one.
		if (bundle == null) {
			bundle = new Bundle();
		}
		return bundle;
	}

	public void setBundle(Bundle bundle) {
		this.bundle = bundle;
	}

	public TaskModule getPrev() {
		return prev;
	}

	public void setPrev(TaskModule prev) {
		this.prev = prev;
	}

	/**
	 * 前提条件，返回false时不进入该模块
	 */
	public boolean premise() {
		return true;
	}

	public boolean isNeedClearBackStack() {
		return needClearBackStack;
	}

	public void setNeedClearBackStack(boolean needClearBackStack) {
		this.needClearBackStack = needClearBackStack;
	}

	public boolean isInHistory() {
		return inHistory;
	}

	public void setInHistory(boolean inHistory) {
		this.inHistory = inHistory;
	}

	public void init() {
		doInit();
	}

	public void show() {
		doShow();
	}

	protected abstract void doInit();

	protected abstract void doShow();

	/**
	 * Puts the page into the main content area.
	 */
	protected void replaceAndCommit(MyActivity myActivity) {
		replaceAndCommit(getMainActivity().getCurrentFragmentViewId(), myActivity);
	}

	/**
	 * Every entry is tagged with BACK_STACK_TAG, so ApplicationManager.clearBackStack pops them
	 * all at once; ApplicationManager.back pops one.
	 */
	protected void replaceAndCommit(int containerId, MyActivity myActivity) {
		FragmentManager fragmentManager = getMainActivity().getSupportFragmentManager();
		// A previous page that asked not to be shown again leaves the fragment back stack too,
		// so back from this page skips it.
		if (BackStackManager.getInstance().isReplaced(this)) {
			fragmentManager.popBackStack();
		}
		FragmentTransaction ft = fragmentManager.beginTransaction();
		ft.replace(containerId, myActivity);
		ft.addToBackStack(Constants.BACK_STACK_TAG);
		ft.commit();
	}

	/**
	 * The page opens in the given container, and the current page gets onFragmentResult with
	 * requestCode once it is destroyed.
	 */
	protected void replaceFragmentForResult(MyActivity myActivity, int containerId, int requestCode) {
		MyActivity.addOnFragmentResultList(MyActivity.getCurrentMyActivity(), requestCode);
		Bundle arguments = myActivity.getArguments();
		if (arguments == null) {
			arguments = new Bundle();
			myActivity.setArguments(arguments);
		}
		arguments.putInt("requestCode", requestCode);
		myActivity.setRequestCode(requestCode);
		replaceAndCommit(containerId, myActivity);
	}

	private static MainActivity getMainActivity() {
		return PadApplication.getInstance_2().getMainActivity();
	}

}
