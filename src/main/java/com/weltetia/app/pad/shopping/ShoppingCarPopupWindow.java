/*
 * Forwards a cart refresh to the cart popup on the UI thread. One instance is kept per Activity
 * and replaced when a different Activity asks for it.
 */
package com.weltetia.app.pad.shopping;

import android.app.Activity;

/**
 * 购物车清掉已下单的商品后由 ShoppingCartController 通知刷新（可能在后台线程）。
 * 购物车只有一个窗口 ShoppingNewCarPopupWindow，这里把刷新转到 UI 线程交给它。
 */
public class ShoppingCarPopupWindow {

	private static ShoppingCarPopupWindow instance;

	private Activity activity;

	public static ShoppingCarPopupWindow getShoppingCarInstance(Activity activity) {
		// A new Activity replaces the cached instance, so the old Activity is not used for
		// UI-thread posting.
		if (instance == null || instance.activity != activity) {
			instance = new ShoppingCarPopupWindow(activity);
		}
		return instance;
	}

	private ShoppingCarPopupWindow(Activity activity) {
		this.activity = activity;
	}

	public void onResume() {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// getInstances also keys on this Activity, so the refresh reaches the popup of the
				// same screen.
				ShoppingNewCarPopupWindow.getInstances(activity).onResume();
			}
		});
	}
}
