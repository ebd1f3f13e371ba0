/*
 * Cart popup that covers the screen to the right of the navigation bar. One instance is kept per
 * main activity, and its views are built on the first show. Each show or onResume syncs the whole
 * cart with the server, rebuilds the list, then syncs the checked packs and products to get the
 * count, cost and freight shown in the footer. Checking, deleting, count changes and checkout all
 * work from the uncheckedIds set kept here. After each change the cart is re-synced through
 * onResume. Server callbacks are posted to the main activity's handler before they touch views.
 */
package com.weltetia.app.pad.shopping;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.weltetia.app.pad.MainActivity;
import com.weltetia.app.pad.R;
import com.weltetia.app.pad.controller.ShoppingCartController;
import com.weltetia.app.pad.frame.ApplicationManager;
import com.weltetia.app.pad.frame.MyActivity;
import com.weltetia.app.pad.jinterface.JDPopupWindowInterface;
import com.weltetia.app.pad.order.OrderFragment;
import com.weltetia.app.pad.utils.InflateUtil;
import com.weltetia.app.pad.utils.ui.JDToast;
import com.weltetia.common.controller.LoginControl;
import com.weltetia.common.entity.Pack;
import com.weltetia.common.entity.Product;
import com.weltetia.common.entity.ShoppingCart;
import com.weltetia.common.entity.cart.CartResponseInfo;
import com.weltetia.common.utils.cache.GlobalImageCache;
import com.weltetia.common.utils.ui.DialogController;
import com.weltetia.common.utils.ui.PositionUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 购物车弹出窗口，从导航栏的购物车按钮打开，占满导航栏右侧。
 * 每次打开或 onResume 都与服务器同步整个购物车，再同步勾选的部分得到结算金额。
 * 勾选状态按商品或套装 id 记在窗口里，默认全选；去结算时把勾选的部分交给填写订单页。
 */
public class ShoppingNewCarPopupWindow extends JDPopupWindowInterface implements MainActivity.OnBackPressedListener {

	/**
	 * Replaced when a different activity asks, so views are never shared between activities.
	 */
	private static ShoppingNewCarPopupWindow instance;

	private MainActivity mContext;
	private PopupWindow popupWindow;
	private View view;
	private View mainView;
	private View loadingView;
	private View emptyView;
	private View contentView;
	private ListView listView;
	private CheckBox checkAll;
	private TextView totalNumber;
	private TextView totalCost;
	private TextView yunfeeMessage;
	private TextView noLoginTips;
	private Button calAccountButton;
	private CartAdapter adapter;
	/**
	 * Read once in init; it both shrinks the popup width and offsets it to the right.
	 */
	private int navigationFragmentWidth;
	/** 取消勾选的商品和套装 id */
	private Set<Long> uncheckedIds = new HashSet<Long>();
	/**
	 * Blocks a second count change until the current request's callback has run.
	 */
	private boolean isBusy;

	public static ShoppingNewCarPopupWindow getInstances(Activity activity) {
		if (instance == null || instance.mContext != activity) {
			instance = new ShoppingNewCarPopupWindow((MainActivity) activity);
		}
		return instance;
	}

	private ShoppingNewCarPopupWindow(MainActivity mContext) {
		this.mContext = mContext;
	}

	private void init() {
		// Must run before initPopupWindow, which subtracts this width.
		navigationFragmentWidth = mContext.getNavigationFragment().getWidth();
		findViews();
		initPopupWindow();
	}

	private void findViews() {
		view = InflateUtil.inflate(R.layout.shopping_cart, null);
		mainView = view.findViewById(R.id.shopping_cart_layout_popwindow);
		loadingView = view.findViewById(R.id.shopping_cart_layout_base_loading);
		emptyView = view.findViewById(R.id.shopping_cart_layout_base_empty);
		contentView = view.findViewById(R.id.shopping_cart_layout_base_content);
		listView = (ListView) view.findViewById(R.id.shopping_cart_product_list);
		checkAll = (CheckBox) view.findViewById(R.id.shopping_cart_checkBox_checkall);
		totalNumber = (TextView) view.findViewById(R.id.shopping_cart_total_number_content);
		totalCost = (TextView) view.findViewById(R.id.shopping_cart_total_cost_text);
		yunfeeMessage = (TextView) view.findViewById(R.id.shopping_cart_yunfee_message);
		noLoginTips = (TextView) view.findViewById(R.id.shoping_cart_user_no_login_tips);
		calAccountButton = (Button) view.findViewById(R.id.shopping_cart_button_calaccount);
		adapter = new CartAdapter();
		listView.setAdapter(adapter);

		view.findViewById(R.id.shopping_cart_gobuy).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		checkAll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The click has already toggled the box: checked means check every item, unchecked
				// means add every current item id.
				if (checkAll.isChecked()) {
					uncheckedIds.clear();
				} else {
					for (Object item : adapter.items) {
						uncheckedIds.add(getId(item));
					}
				}
				adapter.notifyDataSetChanged();
				// Each change of the checked set re-queries the server for the checkout totals.
				syncSelected();
			}
		});
		view.findViewById(R.id.shopping_cart_button_delete).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				deleteChecked();
			}
		});
		calAccountButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				calAccount();
			}
		});
	}

	private void initPopupWindow() {
		// For example, a 1280-pixel-wide display with a 160-pixel navigation bar gives a
		// 1120-pixel popup.
		int width = mContext.getWindowManager().getDefaultDisplay().getWidth() - navigationFragmentWidth;
		popupWindow = new PopupWindow(view, width, ViewGroup.LayoutParams.MATCH_PARENT);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setFocusable(true);
		popupWindow.setAnimationStyle(R.style.popup_animation_in);
		// PopupWindow needs a background for outside touches to dismiss it and for the back key to
		// reach it.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setTouchInterceptor(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Only a press that starts outside the cart panel is handled. Returning true
				// consumes it, and any other touch goes on to the popup normally.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					float x = event.getRawX();
					float y = event.getRawY();
					if (!PositionUtils.checkDownPointerInView(mainView, x, y)) {
						popupWindow.dismiss();
						// 点在导航栏上时同时交给导航栏处理，4：购物车
						if (PositionUtils.checkDownPointerInView(mContext.getNavigationFragment().getView(), x, y)) {
							// Lets the same tap still work on the navigation bar after the popup
							// closes.
							mContext.getNavigationFragment().clickNavigation(4, x, y);
						}
						return true;
					}
				}
				return false;
			}
		});
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				// Undoes what show set, so the back key and the navigation bar act normally again.
				mContext.setOnBackPressedListeners(null);
				mContext.getNavigationFragment().setCheckToOldWithNoEvent();
				mContext.getNavigationFragment().setAllowCheckNoEvent(true);
			}
		});
	}

	@Override
	public void show() {
		// The parent show runs on every call, even when the popup is already showing.
		super.show();
		if (popupWindow == null) {
			init();
		}
		// A second show while visible neither re-registers nor re-syncs.
		if (popupWindow.isShowing()) {
			return;
		}
		mContext.setOnBackPressedListeners(this);
		// Registers back handling and changes the navigation state; the dismiss listener undoes
		// both.
		mContext.getNavigationFragment().setAllowCheckNoEvent(false);
		// Anchored under the top fragment and shifted right by the navigation width, so it sits
		// beside the bar.
		popupWindow.showAsDropDown(mContext.getTopFragment().getView(), navigationFragmentWidth, 0);
		onResume();
	}

	/**
	 * 窗口显示时重新与服务器同步并刷新；没显示时只刷新角标
	 */
	public void onResume() {
		if (popupWindow == null || !popupWindow.isShowing()) {
			// While hidden there is no list to redraw, so only the cart icon in the navigation is
			// refreshed.
			MainActivity.validatCartIcon();
			return;
		}
		mContext.getHandler().post(new Runnable() {
			@Override
			public void run() {
				loadingView.setVisibility(View.VISIBLE);
				noLoginTips.setVisibility(LoginControl.isLogin() ? View.GONE : View.VISIBLE);
			}
		});
		// Runs whether or not the sync succeeded, so the list always shows the local cart once the
		// loading view is hidden.
		ShoppingCartController.syncShoppingCart(getMyActivity(), new ShoppingCartController.ShoppingCartListener() {
			@Override
			public void onFinish(boolean successFlag, final String msg) {
				mContext.getHandler().post(new Runnable() {
					@Override
					public void run() {
						showCart();
						// Must follow showCart, since it reads adapter.items, which showCart has
						// just replaced.
						syncSelected();
					}
				});
			}
		});
	}

	@Override
	public void dismiss() {
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
		}
	}

	@Override
	public boolean onBackPressed() {
		dismiss();
		return true;
	}

	private MyActivity getMyActivity() {
		return mContext.getCurrentMyActivity();
	}

	/**
	 * 按内存中的购物车画列表：先套装，后单品
	 */
	private void showCart() {
		ShoppingCart cart = ShoppingCartController.getShoppingCart();
		List<Object> items = new ArrayList<Object>();
		items.addAll(cart.getPackList());
		items.addAll(cart.getProductList());
		// 已经不在购物车中的 id 不再保留
		Set<Long> ids = new HashSet<Long>();
		for (Object item : items) {
			ids.add(getId(item));
		}
		// Pruning stops a deleted item's id from keeping "check all" off.
		uncheckedIds.retainAll(ids);
		adapter.items = items;
		adapter.notifyDataSetChanged();
		loadingView.setVisibility(View.GONE);
		if (items.isEmpty()) {
			emptyView.setVisibility(View.VISIBLE);
			contentView.setVisibility(View.GONE);
		} else {
			emptyView.setVisibility(View.GONE);
			contentView.setVisibility(View.VISIBLE);
		}
		// Check-all is on only when no current item is unchecked; an empty cart also counts as all
		// checked.
		checkAll.setChecked(uncheckedIds.isEmpty());
	}

	/**
	 * 把勾选的商品和套装同步给服务器，算出结算件数和金额
	 */
	private void syncSelected() {
		List<Product> products = new ArrayList<Product>();
		List<Pack> packs = new ArrayList<Pack>();
		for (Object item : adapter.items) {
			if (uncheckedIds.contains(getId(item))) {
				continue;
			}
			if (item instanceof Pack) {
				packs.add((Pack) item);
			} else {
				products.add((Product) item);
			}
		}
		ShoppingCartController.setSelectedProductsAndPacks(products, packs);
		// With nothing checked, the server is not asked: the selected cart is reset and the footer
		// shows zeros.
		if (products.isEmpty() && packs.isEmpty()) {
			ShoppingCartController.getSelectedShoppingCart().initShoppingCart();
			showTotal(false);
			return;
		}
		// Checkout stays disabled until the selected sync returns; showTotal re-enables it only on
		// success.
		calAccountButton.setEnabled(false);
		ShoppingCartController.syncSelectedShoppingCart(getMyActivity(), new ShoppingCartController.ShoppingCartListener() {
			@Override
			public void onFinish(final boolean successFlag, String msg) {
				mContext.getHandler().post(new Runnable() {
					@Override
					public void run() {
						showTotal(successFlag);
					}
				});
			}
		});
	}

	private void showTotal(boolean hasSelected) {
		ShoppingCart selected = ShoppingCartController.getSelectedShoppingCart();
		// A failed selected sync shows zeros, the same as having nothing checked.
		if (hasSelected) {
			totalNumber.setText("共" + selected.getProductCount() + "件");
			totalCost.setText(selected.getTotalCost());
			yunfeeMessage.setText(selected.getFreightMessage());
		} else {
			totalNumber.setText("共0件");
			totalCost.setText("\u00a50.00");
			yunfeeMessage.setText("");
		}
		calAccountButton.setEnabled(hasSelected);
	}

	/**
	 * 去结算：勾选的部分交给填写订单页（需要登录）
	 */
	private void calAccount() {
		ShoppingCart selected = ShoppingCartController.getSelectedShoppingCart();
		// Checks the selected cart from the last sync, not the checkboxes, so it matches the
		// totals on screen.
		if (selected.getProductList().isEmpty() && selected.getPackList().isEmpty()) {
			JDToast.toast(mContext, "请选择要结算的商品", Toast.LENGTH_SHORT);
			return;
		}
		Bundle bundle = new Bundle();
		bundle.putSerializable("cartResponseInfo", new CartResponseInfo(selected));
		OrderFragment.OrderTM orderTM = new OrderFragment.OrderTM(mContext);
		orderTM.setBundle(bundle);
		// Dismissed before navigating, so the dismiss listener restores the navigation state
		// first.
		dismiss();
		ApplicationManager.go(orderTM);
	}

	/**
	 * 删除勾选的商品和套装，逐个删除，全部完成后刷新
	 */
	private void deleteChecked() {
		final List<Object> toDelete = new ArrayList<Object>();
		for (Object item : adapter.items) {
			// Items not in uncheckedIds are the checked ones.
			if (!uncheckedIds.contains(getId(item))) {
				toDelete.add(item);
			}
		}
		if (toDelete.isEmpty()) {
			JDToast.toast(mContext, "请选择要删除的商品", Toast.LENGTH_SHORT);
			return;
		}
		DialogController controller = new DialogController() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				if (which == DialogInterface.BUTTON_POSITIVE) {
					// The list is consumed by deleteNext, so nothing happens unless the user
					// confirms.
					deleteNext(toDelete);
				}
			}
		};
		controller.setTitle(mContext.getString(R.string.prompt));
		controller.setMessage("确定要删除选中的商品吗？");
		controller.setPositiveButton(mContext.getString(R.string.ok));
		controller.setNegativeButton(mContext.getString(R.string.cancel));
		controller.setCanBack(true);
		controller.init(mContext);
		controller.show();
	}

	/**
	 * Deletes one item per call and continues from each callback, so requests run one after
	 * another. A failure is not reported and does not stop the chain. The empty list ends it with
	 * one full refresh.
	 */
	private void deleteNext(final List<Object> toDelete) {
		if (toDelete.isEmpty()) {
			onResume();
			return;
		}
		// Takes from the front, so items are deleted in list order: packs first, then products.
		Object item = toDelete.remove(0);
		ShoppingCartController.ShoppingCartListener listener = new ShoppingCartController.ShoppingCartListener() {
			@Override
			public void onFinish(boolean successFlag, String msg) {
				mContext.getHandler().post(new Runnable() {
					@Override
					public void run() {
						deleteNext(toDelete);
					}
				});
			}
		};
		if (item instanceof Pack) {
			ShoppingCartController.delPack((Pack) item, getMyActivity(), listener);
		} else {
			ShoppingCartController.delProduct((Product) item, getMyActivity(), listener);
		}
	}

	/**
	 * 数量加一或减一，完成后刷新；失败时提示原因
	 */
	private void changeNum(Object item, boolean isAdd) {
		// Taps while a change is in flight are ignored, not queued.
		if (isBusy) {
			return;
		}
		isBusy = true;
		ShoppingCartController.ShoppingCartListener listener = new ShoppingCartController.ShoppingCartListener() {
			@Override
			public void onFinish(final boolean successFlag, final String msg) {
				mContext.getHandler().post(new Runnable() {
					@Override
					public void run() {
						// Cleared on the UI thread before the refresh, so the rebuilt rows accept
						// taps again.
						isBusy = false;
						if (!successFlag && !TextUtils.isEmpty(msg)) {
							JDToast.toast(mContext, msg, Toast.LENGTH_SHORT);
						}
						onResume();
					}
				});
			}
		};
		if (item instanceof Pack) {
			// 套装加入时按传入的件数累加，所以只传一套
			Pack one = ((Pack) item).getSimpleClone();
			one.setNum(1);
			ShoppingCartController.addPack(one, getMyActivity(), listener);
		} else if (isAdd) {
			// Passes the cart's own product object.
			ShoppingCartController.addProduct((Product) item, getMyActivity(), listener);
		} else {
			ShoppingCartController.cutOneProduct((Product) item, getMyActivity(), listener);
		}
	}

	/**
	 * Every row is either a Pack or a Product, so any other type is never expected here.
	 */
	private static Long getId(Object item) {
		if (item instanceof Pack) {
			return ((Pack) item).getId();
		}
		return ((Product) item).getId();
	}

	private void loadImage(final ImageView imageView, String url) {
		// The tag records which URL this view wants now; late results for an older URL are
		// dropped.
		imageView.setTag(url);
		// Cleared first, so a recycled row never shows the previous item's picture while loading.
		imageView.setImageBitmap(null);
		if (TextUtils.isEmpty(url)) {
			return;
		}
		final GlobalImageCache.BitmapDigest bd = new GlobalImageCache.BitmapDigest(url);
		// The size requested is the layout's declared size; a wrap or match value passes through
		// unchanged.
		bd.setWidth(imageView.getLayoutParams().width);
		bd.setHeight(imageView.getLayoutParams().height);
		Bitmap bitmap = InflateUtil.loadImageWithCache(bd);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
			return;
		}
		// On a cache miss the download runs on the current page's pool. Start, progress and error
		// are ignored, so a failed load leaves the view empty.
		InflateUtil.loadImageWithUrl(getMyActivity().getHttpGroupaAsynPool(), bd, new InflateUtil.ImageLoadListener() {
			@Override
			public void onStart(GlobalImageCache.BitmapDigest bitmapDigest) {
			}

			@Override
			public void onProgress(GlobalImageCache.BitmapDigest bitmapDigest, int max, int progress) {
			}

			@Override
			public void onError(GlobalImageCache.BitmapDigest bitmapDigest) {
			}

			@Override
			public void onSuccess(final GlobalImageCache.BitmapDigest bitmapDigest, final Bitmap bitmap) {
				mContext.getHandler().post(new Runnable() {
					@Override
					public void run() {
						// 行被复用后不再显示旧的图片
						if (bitmapDigest.getUrl().equals(imageView.getTag())) {
							imageView.setImageBitmap(bitmap);
						}
					}
				});
			}
		});
	}

	/**
	 * 两种行：套装 shopping_cart_item_pack，单品 shopping_cart_item_product
	 */
	private class CartAdapter extends BaseAdapter {
		List<Object> items = new ArrayList<Object>();

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getViewTypeCount() {
			// Two layouts, so recycled rows come back only for the same kind of row.
			return 2;
		}

		@Override
		public int getItemViewType(int position) {
			// Must agree with getView's branch: 0 for pack rows, 1 for product rows.
			return items.get(position) instanceof Pack ? 0 : 1;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final Object item = items.get(position);
			if (item instanceof Pack) {
				if (convertView == null) {
					convertView = InflateUtil.inflate(R.layout.shopping_cart_item_pack, parent, false);
				}
				bindPack(convertView, (Pack) item);
			} else {
				if (convertView == null) {
					convertView = InflateUtil.inflate(R.layout.shopping_cart_item_product, parent, false);
				}
				bindProduct(convertView, (Product) item);
			}
			return convertView;
		}

		private void bindCheckBox(CheckBox checkBox, final Object item) {
			// Removes any checked-change listener before setChecked, so setting the state on a
			// recycled row fires no old listener.
			checkBox.setOnCheckedChangeListener(null);
			checkBox.setChecked(!uncheckedIds.contains(getId(item)));
			checkBox.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// onClick runs after the toggle, so isChecked is already the new state.
					if (((CheckBox) v).isChecked()) {
						uncheckedIds.remove(getId(item));
					} else {
						uncheckedIds.add(getId(item));
					}
					checkAll.setChecked(uncheckedIds.isEmpty());
					syncSelected();
				}
			});
		}

		private void bindProduct(View row, final Product product) {
			bindCheckBox((CheckBox) row.findViewById(R.id.shopping_cart_product_checkBox), product);
			loadImage((ImageView) row.findViewById(R.id.shopping_cart_product_imageview_image), product.getImageUrl());
			((TextView) row.findViewById(R.id.shopping_cart_product_textview_content_name)).setText(product.getName());
			TextView gifts = (TextView) row.findViewById(R.id.shopping_cart_product_textview_content_gifts);
			ArrayList<Product> giftList = product.getGiftList();
			if (giftList != null && !giftList.isEmpty()) {
				StringBuilder sb = new StringBuilder("赠品：");
				for (int i = 0; i < giftList.size(); i++) {
					if (i > 0) {
						sb.append("，");
					}
					// For example, gifts A×1 and B×2 show as "赠品：A ×1，B ×2".
					sb.append(giftList.get(i).getName()).append(" ×").append(giftList.get(i).getNum());
				}
				gifts.setText(sb.toString());
				gifts.setVisibility(View.VISIBLE);
			} else {
				gifts.setVisibility(View.GONE);
			}
			((TextView) row.findViewById(R.id.shopping_cart_product_textview_content_price)).setText("\u00a5" + product.getJdPrice());
			((TextView) row.findViewById(R.id.shopping_cart_product_textview_edit_number)).setText(String.valueOf(product.getNum()));
			row.findViewById(R.id.shopping_cart_product_button_edit_add).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					changeNum(product, true);
				}
			});
			View cut = row.findViewById(R.id.shopping_cart_product_button_edit_cut);
			// The count cannot drop below 1 from this button; removing an item is done by delete.
			cut.setEnabled(product.getNum() > 1);
			cut.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					changeNum(product, false);
				}
			});
		}

		private void bindPack(View row, final Pack pack) {
			bindCheckBox((CheckBox) row.findViewById(R.id.shopping_cart_pack_checkBox), pack);
			((TextView) row.findViewById(R.id.shopping_cart_pack_textview_content_price)).setText("套装价：" + pack.getFinalPrice());
			((TextView) row.findViewById(R.id.shopping_cart_pack_textview_content_discount)).setText("优惠：" + pack.getDiscount());
			((TextView) row.findViewById(R.id.shopping_cart_pack_textview_edit_number)).setText(String.valueOf(pack.getNum()));
			row.findViewById(R.id.shopping_cart_pack_button_edit_add).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					changeNum(pack, true);
				}
			});
			// 购物车只能按套增加或整套删除
			row.findViewById(R.id.shopping_cart_pack_button_edit_cut).setEnabled(false);
			LinearLayout products = (LinearLayout) row.findViewById(R.id.shopping_cart_pack_layout_product);
			// Recycled pack rows still hold the previous pack's sub-rows, so they are cleared
			// before refilling.
			products.removeAllViews();
			List<Product> productList = pack.getProductList();
			if (productList != null) {
				// One sub-row per product in the pack, each loading its own image.
				for (Product product : productList) {
					View sub = InflateUtil.inflate(R.layout.shopping_cart_item_pack_subproduct, products, false);
					loadImage((ImageView) sub.findViewById(R.id.shopping_cart_pack_subproduct_imageview_image), product.getImageUrl());
					((TextView) sub.findViewById(R.id.shopping_cart_pack_subproduct_textview_content_name)).setText(product.getName());
					((TextView) sub.findViewById(R.id.shopping_cart_pack_subproduct_textview_content_number)).setText("×" + product.getNum());
					((TextView) sub.findViewById(R.id.shopping_cart_pack_subproduct_textview_content_price)).setText("\u00a5" + product.getJdPrice());
					products.addView(sub);
				}
			}
		}
	}
}
