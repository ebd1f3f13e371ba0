/*
 * Static helpers that pages use to work with the cart: reading the item count, syncing, clearing,
 * and adding packs, product lists or several units of one product. Each add reports a single toast
 * through showResult: a fixed success text, the failure message, or a server-busy fallback. The
 * toast always goes through the UI-thread helper, since results arrive in controller callbacks.
 */
package com.weltetia.app.pad.shopping;

import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.weltetia.app.pad.PadApplication;
import com.weltetia.app.pad.R;
import com.weltetia.app.pad.controller.ShoppingCartController;
import com.weltetia.app.pad.frame.MyActivity;
import com.weltetia.app.pad.utils.ui.JDToast;
import com.weltetia.common.entity.Pack;
import com.weltetia.common.entity.Product;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 页面使用购物车的入口：加入商品、套装、组合购买，角标数量，同步和清空。
 * 结果用 toast 告诉用户；ShoppingCartController 的回调可能在网络线程，所以 toast 都走 UI 线程。
 */
public class ShoppingController {

	/**
	 * 购物车中的商品总件数
	 */
	public static int getProductCount() {
		return ShoppingCartController.getShoppingCart().getProductCount();
	}

	/**
	 * 与服务器同步购物车，不关心结果
	 */
	public static void syncCartNoResponse(MyActivity myActivity) {
		// A null listener means the outcome is neither reported nor waited for.
		ShoppingCartController.syncShoppingCart(myActivity, null);
	}

	/**
	 * 清空本地购物车（内存和数据库），角标清零
	 */
	public static void clearLocalCart() {
		// Uses whichever page is current, so it can be called without a page reference.
		ShoppingCartController.clearShoppingCart(MyActivity.getCurrentMyActivity());
	}

	/**
	 * 加入一个套装
	 */
	public static void addOnePack(final MyActivity myActivity, Pack pack) {
		ShoppingCartController.addPack(pack, myActivity, new ShoppingCartController.ShoppingCartListener() {
			@Override
			public void onFinish(boolean successFlag, String msg) {
				showResult(successFlag, msg);
			}
		});
	}

	/**
	 * 组合购买：一次加入多个商品，全部返回后提示一次
	 */
	public static void addProductList(final MyActivity myActivity, ArrayList<Product> productList) {
		ShoppingCartController.addProductList(productList, myActivity, new ShoppingCartController.AddProductListListener() {
			@Override
			public void onFinish(boolean successFlag, HashMap<Product, String> errorProductMap) {
				if (successFlag) {
					showResult(true, null);
				} else {
					// 每个失败的商品一行：商品名：原因
					StringBuilder sb = new StringBuilder();
					// For example, a failed item named "A" with reason "out of stock", plus one
					// unnamed item with reason "limit", gives "A：out of stock\nlimit".
					for (Map.Entry<Product, String> entry : errorProductMap.entrySet()) {
						if (sb.length() > 0) {
							sb.append("\n");
						}
						String name = entry.getKey().getName();
						if (!TextUtils.isEmpty(name)) {
							sb.append(name).append("：");
						}
						sb.append(entry.getValue());
					}
					showResult(false, sb.toString());
				}
			}
		});
	}

	/**
	 * 加入 num 件商品。购物车中还没有这个商品时连同件数一次加入；
	 * 已经有时 ShoppingCartController 每次只加一件，所以逐件加入，直到加够或失败。
	 * 加入过程中按钮不可点。
	 */
	public static void addOneProduct(final MyActivity myActivity, Product product, final int num, final View button) {
		// A zero or negative count does nothing and shows no toast.
		if (num < 1) {
			return;
		}
		// The requested count is checked before any request, and the button is not touched when
		// the check fails.
		if (!ShoppingCartController.checkCount(num)) {
			showResult(false, PadApplication.getInstance_2().getString(R.string.over_cart_single_item));
			return;
		}
		// A simple clone, so setting the count does not change the caller's product.
		final Product toAdd = product.getSimpleClone();
		// This decides between one request that carries all units and one request per unit.
		final boolean isNewType = !ShoppingCartController.getShoppingCart().hasProductOrPackId(toAdd.getId());
		if (isNewType) {
			toAdd.setNum(num);
		} else {
			toAdd.setNum(1);
		}
		// The button is disabled before the first request and re-enabled only in the final
		// callback.
		setButtonEnabled(myActivity, button, false);
		ShoppingCartController.addProduct(toAdd, myActivity, new ShoppingCartController.ShoppingCartListener() {
			// Extra single-unit adds still to make. For example, num 3 on an existing product
			// gives left 2: the first add plus two repeats, three calls in all.
			private int left = isNewType ? 0 : num - 1;

			@Override
			public void onFinish(boolean successFlag, String msg) {
				if (successFlag && left > 0) {
					left--;
					// Re-passing this listener keeps the same left counter across the chain.
					ShoppingCartController.addProduct(toAdd, myActivity, this);
					return;
				}
				// Reached after the last success or the first failure; only that final result is
				// toasted.
				setButtonEnabled(myActivity, button, true);
				showResult(successFlag, msg);
			}
		});
	}

	private static void setButtonEnabled(MyActivity myActivity, final View button, final boolean enabled) {
		// A null button is allowed; the add then runs without disabling anything.
		if (button == null) {
			return;
		}
		myActivity.post(new Runnable() {
			@Override
			public void run() {
				button.setEnabled(enabled);
			}
		});
	}

	private static void showResult(boolean successFlag, String msg) {
		String text;
		if (successFlag) {
			text = PadApplication.getInstance_2().getString(R.string.product_add_message);
		} else if (!TextUtils.isEmpty(msg)) {
			text = msg;
		} else {
			text = PadApplication.getInstance_2().getString(R.string.server_busy);
		}
		// Always shown on the main activity, whatever page started the add.
		JDToast.toastOnUIThread(PadApplication.getInstance_2().getMainActivity(), text, Toast.LENGTH_SHORT);
	}
}
