/*
 * Builds and runs the order-filling screen for goods passed in from the cart. It inflates the form
 * into a container and wires click handlers for the receiver, payment/shipment, invoice and
 * coupon/gift sections. It hands the shared OrderInfo to a FillingOrderController, which does the
 * loading and updating; the controller reports back through the FillingOrderListener built here,
 * and those fill callbacks redraw sections from the same OrderInfo. Tapping a section detaches the
 * form and opens a child screen in the same container; onFragmentResult reattaches the form and,
 * when asked to refresh, tells the controller which part changed. Submitting goes through
 * trysubmit, and fillSubmitOrder then opens the completion screen or shows the failure message.
 */
package com.weltetia.app.pad.order;

import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.weltetia.app.pad.PadApplication;
import com.weltetia.app.pad.R;
import com.weltetia.app.pad.adapter.MySimpleAdapter;
import com.weltetia.app.pad.constant.Constants;
import com.weltetia.app.pad.frame.ApplicationManager;
import com.weltetia.app.pad.frame.MyActivity;
import com.weltetia.app.pad.frame.NeedLoginTaskModule;
import com.weltetia.app.pad.shopping.CompleteOrderFragment;
import com.weltetia.app.pad.shopping.ShoppingNewCarPopupWindow;
import com.weltetia.app.pad.utils.InflateUtil;
import com.weltetia.app.pad.utils.ui.JDToast;
import com.weltetia.common.entity.BigHouseholdappliancesInfo;
import com.weltetia.common.entity.CalcInfo;
import com.weltetia.common.entity.CouponInfo;
import com.weltetia.common.entity.GiftCardInfo;
import com.weltetia.common.entity.InvoiceInfo;
import com.weltetia.common.entity.JdBeanPayInfo;
import com.weltetia.common.entity.OrderCommodity;
import com.weltetia.common.entity.OrderCommodityGift;
import com.weltetia.common.entity.OrderInfo;
import com.weltetia.common.entity.PaymentInfo;
import com.weltetia.common.entity.PickSitesInfo;
import com.weltetia.common.entity.Promise;
import com.weltetia.common.entity.Promise311;
import com.weltetia.common.entity.SecurityPayBlocksInfo;
import com.weltetia.common.entity.SecurityPayBlocksInfo.SecurityPayBlocksSubItem;
import com.weltetia.common.entity.ShipmentInfo;
import com.weltetia.common.entity.SubmitOrderInfo;
import com.weltetia.common.entity.UseBalanceInfo;
import com.weltetia.common.entity.UserInfo;
import com.weltetia.common.entity.VirtualPayAvailableInfo;
import com.weltetia.common.entity.cart.CartResponseInfo;
import com.weltetia.common.http.HttpSetting;
import com.weltetia.common.utils.CommonUtil;
import com.weltetia.common.utils.Log;
import com.weltetia.common.utils.ui.DialogController;
import com.weltetia.common.utils.ui.PositionUtils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订单填写Fragment
 */
public class OrderFragment extends MyActivity implements
		OnCheckedChangeListener {

	/**
	 * Task module that creates and shows this screen through ApplicationManager; it clears the
	 * back stack and, through premise, requires a login before the screen is shown.
	 */
	public static class OrderTM extends NeedLoginTaskModule {

		private Context context;

		private OrderFragment orderFragment;

		/**
		 * The context is kept only so premise can register the login-success callback;
		 * setNeedClearBackStack(true) makes showing this screen clear the back stack.
		 */
		public OrderTM(Context context) {
			super();
			this.context = context;
			this.setNeedClearBackStack(true);
		}

		@Override
		protected void doInit() {
			// The fragment gets the task's bundle as its arguments; doAruments later reads
			// "cartResponseInfo" from it, so the bundle must carry that key.
			orderFragment = new OrderFragment();
			orderFragment.setArguments(getBundle());
		}

		@Override
		protected void doShow() {
			replaceAndCommit(orderFragment);
		}

		@Override
		public boolean premise() {
			// 登录成功后重新进入订单填写
			Runnable loginSuccessBackRunnable = new Runnable() {

				@Override
				public void run() {
					ApplicationManager.go(OrderTM.this);
				}
			};
			// The callback is registered before super.premise() runs the login check; on login
			// success it passes this same module back to ApplicationManager.go, which enters the
			// order screen again.
			this.setLoginSuccessBackRunnable(context,
					loginSuccessBackRunnable);
			return super.premise();
		}
	}

	// 标记
	public static final String TAG = "OrderFragment";

	// orderInfo
	private OrderInfo orderInfo = new OrderInfo();

	/**
	 * The inflated form. Every section lookup goes through it, and it is removed from container
	 * while a child screen occupies that container.
	 */
	private View orderInfoView;

	/**
	 * Loading overlay inside the form; the listener's onStart shows it and onFinish hides it
	 * around each controller request.
	 */
	private RelativeLayout loadingView;

	/**
	 * Root of order_fragment, returned from realCreateViewMethod; onDispatchTouchEvent also passes
	 * it to closeIMM when dismissing the keyboard.
	 */
	private View allView;

	/**
	 * Created in doOrder with the shared orderInfo; every onUpdate call and submission goes
	 * through it, child screens receive it, and onDestroy destroys it.
	 */
	private FillingOrderController orderController;

	private ListView goodsListveiw;

	/**
	 * Holds one TextView per price-breakdown row; doFillCalcInfo clears and rebuilds it on each
	 * call.
	 */
	private LinearLayout orderCaculateLayout;

	/**
	 * Hosts either the form or a child screen; its id is passed to the child task modules as the
	 * place to show themselves.
	 */
	private RelativeLayout container;

	// cart
	private CartResponseInfo cartResponse;

	// 是否已产生安全密码输入框
	private boolean isSecurityBlockShowed = false;

	// 是否需要落焦点
	private boolean isNeedFocus = false;

	// 是否提交按钮变灰
	private boolean isSubmitBtnShouldGray = true;

	@Override
	protected View realCreateViewMethod(LayoutInflater inflater,
			ViewGroup container) {
		Log.d(TAG, "realCreateViewMethod");
		allView = InflateUtil.inflate(R.layout.order_fragment, container, false);
		// Order matters: the arguments must be read before doOrder hands cartResponse to the
		// controller, init must find container before doOrder adds the form to it, and loadData
		// needs the controller that doOrder creates.
		doAruments();
		init();
		doOrder();
		loadData();
		noShowAgain();
		return allView;
	}

	private void init() {
		goodsListveiw = (ListView) allView.findViewById(R.id.order_goods_listview);
		orderCaculateLayout = (LinearLayout) allView.findViewById(R.id.order_caculate_layout);
		container = (RelativeLayout) allView.findViewById(R.id.order_container_layout);
		OrderUtil.softInputHideEdit();
	}

	/**
	 * 获取购物车传来的参数
	 */
	private void doAruments() {
		// Assumes arguments were set; if the key is missing this yields null, and that null goes
		// to the controller unchanged.
		cartResponse = (CartResponseInfo) this.getArguments().getSerializable("cartResponseInfo");
	}

	/**
	 * 订单构建方法
	 */
	private void doOrder() {
		// 订单填写界面生成
		orderInfoView = InflateUtil.inflate(R.layout.order_info_layout, null);
		// The form is the first child of container; the section handlers remove it and
		// onFragmentResult adds it back.
		container.addView(orderInfoView);
		this.loadingView = (RelativeLayout) orderInfoView
				.findViewById(R.id.order_loading_layout);
		// 提交订单
		Button submitBtn = (Button) orderInfoView
				.findViewById(R.id.submit_order_button);
		// Submit stays disabled until the listener's onFinish enables it after the first load
		// completes.
		submitBtn.setEnabled(false);
		submitBtn.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				trysubmit();
			}
		});
		// 收货人信息
		RelativeLayout receiverLayout = (RelativeLayout) orderInfoView
				.findViewById(R.id.order_receiver_layout);
		receiverLayout.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				receiverClick();
			}
		});
		// 支付，配送的点击事件
		RelativeLayout shippmentLayout = (RelativeLayout) orderInfoView
				.findViewById(R.id.order_payment_shippment_layout);
		// The shipment and invoice rows start disabled; fillShippmentWay and doFillInvoiceInfo
		// enable them once the matching data has arrived.
		shippmentLayout.setEnabled(false);
		shippmentLayout.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				shippmentOnClick();
			}
		});
		// 发票
		RelativeLayout invoiceLayout = (RelativeLayout) orderInfoView
				.findViewById(R.id.order_invoice_layout);
		invoiceLayout.setEnabled(false);
		invoiceLayout.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				invoiceOnClick();
			}
		});
		// 优惠券，礼品卡
		RelativeLayout couponGiftLayout = (RelativeLayout) orderInfoView
				.findViewById(R.id.order_coupon_gift_layout);
		couponGiftLayout.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				couponGiftOnClick();
			}
		});
		/* 使用账户余额 */
		ToggleButton balanceToggleBtn = (ToggleButton) orderInfoView
				.findViewById(R.id.order_use_balance_toggle_btn);
		// Both toggles report to this screen's onCheckedChanged, which tells them apart by view
		// id.
		balanceToggleBtn.setOnCheckedChangeListener(this);
		/* 使用京豆支付 */
		ToggleButton jingDouToggleBtn = (ToggleButton) orderInfoView
				.findViewById(R.id.order_jing_dou_toggle_btn);
		jingDouToggleBtn.setOnCheckedChangeListener(this);

		// 获取订单监听器
		FillingOrderListener orderListener = getOrderListener();
		// The controller is built last because it needs the listener; it works in filling-order
		// mode on the same orderInfo instance the fill methods read.
		orderController = new FillingOrderController(orderInfo, orderListener,
				cartResponse, FillingOrderFunctionId.Mode.FILLING_ORDER);
	}

	/**
	 * 订单提交
	 */
	private void trysubmit() {
		// A receiver name is required first. When the security block is visible, an empty password
		// opens a prompt instead of submitting; otherwise the password is stored before
		// submitting. Without the block, the order is submitted directly.
		if (TextUtils.isEmpty(this.orderInfo.getUserInfo().getUserName())) {
			JDToast.toast(getActivity(),
					getString(R.string.please_select_receiver), Toast.LENGTH_SHORT);
		} else {
			if (isSecurityBlockShowed) {
				//校验密码是否为空
				EditText payPassword = (EditText) orderInfoView
						.findViewById(R.id.order_enter_pay_passord_edit);
				String payPasswordStr = payPassword.getText().toString();
				if (TextUtils.isEmpty(payPasswordStr)) {
					enterPayPasswordDialog();
				} else {
					/**在此设置安全密码并提交*/
					ArrayList<SecurityPayBlocksSubItem> payBlocksList = orderInfo.getSecurityPayBlocksInfo().getPayBlocksList();
                    //只取第一个
                    if(payBlocksList != null && payBlocksList.size() > 0){
                    	SecurityPayBlocksSubItem item = payBlocksList.get(0);
                    	item.setSubmitKeyValue(payPasswordStr);
                    }
					submit();
				}
			} else {
				submit();
			}
		}
	}

	/**
	 * 提交订单
	 */
	private void submit() {
		orderController.onSubmit();
	}

	/**
	 * 输入支付密码框
	 */
	private void enterPayPasswordDialog() {
		// The prompt has a single neutral OK button whose handler does nothing; dismissing it by
		// any route scrolls to the bottom, where the password field sits.
		DialogController controller = new DialogController() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		};
		controller.setCanBack(true);
		controller.setCanceledOnTouchOutside(true);
		controller.setTitle(getString(R.string.prompt));
		controller.setMessage(getString(R.string.no_pay_password_propt));
		controller.setNeutralButton(getString(R.string.ok));
		controller.init(getMainActivity());
		controller.show();
		// 隐藏时滚动到底部
		controller.setOnDismissListener(new OnDismissListener() {

			public void onDismiss(DialogInterface dialog) {
				scroolToBottom();
			}
		});
	}

	/**
	 * 触发网络请求加载选项 进入订单填写页面需要加载订单数据所有数据，并下载所有可选数据以供用户修改，下载是订单控制器来完成
	 */
	private void loadData() {
		orderController.onInitPage();
	}

	/**
	 * 收货人信息点击事件
	 */
	private void receiverClick() {
		// The form is detached before the child screen is shown in the same container; the child
		// gets the controller so it can read and change the shared order state. The shipment,
		// invoice and coupon/gift handlers below follow the same pattern.
		if (container.getChildCount() > 0) {
			container.removeView(orderInfoView);
		}
		// The child's result comes back through onFragmentResult, which picks the update to run by
		// requestCode.
		OrderReceiverFragment.OrderReceiverTM childTM = new OrderReceiverFragment.OrderReceiverTM(container.getId(),
				orderController);
		ApplicationManager.go(childTM);
	}

	/**
	 * 支付配送方式点击事件
	 */
	private void shippmentOnClick() {
		if (container.getChildCount() > 0) {
			container.removeView(orderInfoView);
		}
		OrderPaymentShippmentFragment.ShippmentTM childTM = new OrderPaymentShippmentFragment.ShippmentTM(container.getId(),
				orderController);
		ApplicationManager.go(childTM);
	}

	/**
	 * 发票点击事件
	 */
	private void invoiceOnClick() {
		if (container.getChildCount() > 0) {
			container.removeView(orderInfoView);
		}
		OrderInvoiceFragment.OrderInvoiceTM childTM = new OrderInvoiceFragment.OrderInvoiceTM(container.getId(),
				orderController);
		ApplicationManager.go(childTM);
	}

	/**
	 * 礼品卡／优惠券点击
	 */
	private void couponGiftOnClick() {
		if (container.getChildCount() > 0) {
			container.removeView(orderInfoView);
		}
		OrderCouponGiftFragment.OrderCouponGiftTM childTM = new OrderCouponGiftFragment.OrderCouponGiftTM(container.getId(),
				orderController);
		ApplicationManager.go(childTM);
	}

	/**
	 * 账户余额点击
	 */
	// 暂未使用
	private void balanceOnClick() {
		if (container.getChildCount() > 0) {
			container.removeView(orderInfoView);
		}
		OrderBalanceFragment.OrderBalanceTM childTM = new OrderBalanceFragment.OrderBalanceTM(container.getId(),
				orderController);
		ApplicationManager.go(childTM);
	}

	/**
	 * 获取订单监听器
	 */
	private FillingOrderListener getOrderListener() {
		// The controller calls these methods as its requests progress. Most fill methods only
		// queue a do... method with post, while onStart and onFinish change the loading overlay
		// directly.
		FillingOrderListener orderListener = new FillingOrderListener() {

			// 显示loading框
			public void onStart() {
				changeVisibility(loadingView, View.VISIBLE);
				// During a request the submit button is greyed unless a toggle change has cleared
				// isSubmitBtnShouldGray; onFragmentResult sets the flag back to true.
				if (isSubmitBtnShouldGray) {
					Button submitBtn = (Button) orderInfoView
							.findViewById(R.id.submit_order_button);
					if (submitBtn.isEnabled()) {
						submitBtn.setEnabled(false);
					}
				}
			}

			// 从购物车开始填写订单
			public void fillDataFromShoppingCar() {
				// Both this and fillCommodityList clear the shared receiver-changed flag that
				// receiverInfoChanged sets.
				UserInfo.setReceiverChange(false);
			}

			/**
			 * 获取商品列表
			 */
			public void fillCommodityList() {
				UserInfo.setReceiverChange(false);
				final ArrayList<OrderCommodity> commodityList = orderInfo
						.getCommodityList();
				// An empty list leaves the current adapter in place; num is captured so getView
				// can spot the last row.
				final int num = commodityList.size();
				if (num > 0) {
					post(new Runnable() {

						public void run() {
							// The keys pair with the view ids by position; for example "imageUrl"
							// goes to the left image and "jdPrice" to the price view.
							MySimpleAdapter adapter = new MySimpleAdapter(getActivity(),
									commodityList,
									R.layout.order_commodity_item,
									new String[] { "imageUrl", "name", "giftDesc",
											"id", "num", "jdPrice" }, new int[] {
											R.id.order_commodity_item_left_image,
											R.id.order_commodity_item_name,
											R.id.order_commodity_item_desc,
											R.id.product_id_value,
											R.id.order_commodity_item_num,
											R.id.order_commodity_item_jdprice }) {
								public View getView(int position,
										View convertView, ViewGroup parent) {
									View view = super.getView(position,
											convertView, parent);
									OrderCommodity commodity = (OrderCommodity) getItem(position);
									View viewLeftImage = view
											.findViewById(R.id.order_commodity_item_left_image);
									View viewLeftNoStock = view
											.findViewById(R.id.order_commodity_item_left_no_stock);
									TextView viewLeftOtherStock = (TextView) view
											.findViewById(R.id.order_commodity_item_left_other_stock);
									ImageView imageviewLeft = (ImageView) view
											.findViewById(R.id.order_commodity_item_left_title_image);
									View viewDesc = view
											.findViewById(R.id.order_commodity_item_desc);
									// 默认都隐藏
									viewLeftImage.setVisibility(View.GONE);
									// Every marker is reset before the type switch because a
									// recycled convertView may still show the markers of a
									// previous commodity.
									viewLeftNoStock.setVisibility(View.GONE);
									viewLeftOtherStock.setVisibility(View.GONE);
									imageviewLeft.setVisibility(View.GONE);
									ArrayList<OrderCommodityGift> gifts = commodity
											.getGifts();
									// The gift description row appears only when the commodity has
									// at least one gift; a null list counts as none.
									if (gifts == null || gifts.size() < 1) {
										viewDesc.setVisibility(View.GONE);
									} else {
										viewDesc.setVisibility(View.VISIBLE);
									}
									// 按商品类型显示左侧标识
									switch (commodity.getType()) {
									// Types 0, 2, 3 and 16 show the gift icon, 5 the affix icon
									// and 8 the yanbao icon. Type 4 shows the pack icon only when
									// its id is "-". Other type values leave every marker hidden.
									case 0:
									case 2:
									case 3:
									case 16:
										imageviewLeft.setVisibility(View.VISIBLE);
										imageviewLeft
												.setImageResource(R.drawable.icon_order_commodity_gift);
										break;
									case 4:
										// A type 4 commodity whose id is not "-" has no break here
										// and falls through into the stock branch shared with
										// types 1, 11 and 13.
										if (TextUtils.equals(commodity.getId(),
												"-")) {
											imageviewLeft
													.setVisibility(View.VISIBLE);
											imageviewLeft
													.setImageResource(R.drawable.icon_order_commodity_pack);
											break;
										}
									case 1:
									case 11:
									case 13:
										viewLeftImage.setVisibility(View.VISIBLE);
										// With stock status "-" only the left image shows. A
										// commodity without stock shows the no-stock overlay, its
										// background alpha set to 100 out of 255. Any status other
										// than "现货" is displayed verbatim in the other-stock
										// label.
										if (!TextUtils.equals(
												commodity.getStockStatus(), "-")) {
											if (commodity.isNoStock()) {
												viewLeftNoStock
														.setVisibility(View.VISIBLE);
												viewLeftNoStock
														.getBackground()
														.setAlpha(100);
											} else if (!TextUtils.equals(
													commodity.getStockStatus(),
													"现货")) {
												viewLeftOtherStock
														.setVisibility(View.VISIBLE);
												viewLeftOtherStock
														.setText(commodity
																.getStockStatus());
											}
										}
										break;
									case 5:
										imageviewLeft.setVisibility(View.VISIBLE);
										imageviewLeft
												.setImageResource(R.drawable.icon_order_commodity_affix);
										break;
									case 8:
										imageviewLeft.setVisibility(View.VISIBLE);
										imageviewLeft
												.setImageResource(R.drawable.icon_order_commodity_yanbao);
										break;
									default:
										break;
									}
									View line = view
											.findViewById(R.id.commodity_dashed_line);
									// The dashed separator is hidden only on the last row; with
									// num 3, positions 0 and 1 show it and position 2 hides it.
									if (position == num - 1) {
										line.setVisibility(View.GONE);
									} else {
										line.setVisibility(View.VISIBLE);
									}
									return view;
								}
							};
							goodsListveiw.setAdapter(adapter);
						}
					});
				}
			}

			// 填充收货人信息
			public void fillReceiverInfo() {
				doFillReceiverInfo();
			}

			// 填充支付方式
			public void fillPayWay() {
				final PaymentInfo payInfo = orderInfo.getPaymentInfo();
				if (payInfo != null) {
					post(new Runnable() {

						public void run() {
							TextView payName = (TextView) orderInfoView
									.findViewById(R.id.order_pay_way_name);
							payName.setText(payInfo.getPaymentName());
						};
					});
				}
			}

			// 填充配送方式
			public void fillShippmentWay() {
				// Nothing is drawn unless both shipment and payment info are present. The row is
				// then enabled, and the payment id selects the renderer: 1 doPayAfterReceive, 2
				// doPost, 3 doGetBySelf, 4 doPayOnline. A null id leaves the fields unchanged.
				final ShipmentInfo shippmentInfo = orderInfo.getShipmentInfo();
				final PaymentInfo paymentInfo = orderInfo.getPaymentInfo();
				if (shippmentInfo != null && paymentInfo != null) {
					post(new Runnable() {

						public void run() {
							// 支付配送方式可以点击
							orderInfoView.findViewById(
									R.id.order_payment_shippment_layout)
									.setEnabled(true);
							Integer paymentWayId = paymentInfo.getPaymentId();
							if (paymentWayId != null) {
								switch (paymentInfo.getPaymentId()) {
								case 1:
									doPayAfterReceive(shippmentInfo);
									break;
								case 2:
									doPost(shippmentInfo);
									break;
								case 3:
									doGetBySelf(shippmentInfo);
									break;
								case 4:
									doPayOnline(shippmentInfo);
									break;
								default:
									break;
								}

								RelativeLayout postLayout = (RelativeLayout) orderInfoView
										.findViewById(R.id.order_post_layout);
								// doPost already shows the post layout for id 2; this check also
								// hides it again after another payment id is chosen.
								if (paymentWayId == 2) {
									changeVisibility(postLayout, View.VISIBLE);
								} else {
									changeVisibility(postLayout, View.GONE);
								}
							}
						}
					});
				}
			}

			// 填充发票信息
			public void fillInvoinceInfo() {
				// This and the similar callbacks below only queue the matching do... method with
				// post, so the view work runs from the posted runnable and not inside the
				// controller's call.
				post(new Runnable() {

					public void run() {
						doFillInvoiceInfo();
					}
				});
			}

			// 填充优惠券信息

			public void fillCoupon() {

				post(new Runnable() {

					public void run() {
						doFillCoupon();
					}
				});
			}

			// 填充虚拟支付可用信息
			public void fillVirtualPayAvailableInfo() {
				post(new Runnable() {

					public void run() {
						dofillVirtualPayAvailableInfo();
					}
				});
			}

			// 填充礼品卡／优惠券信息
			public void fillGift() {
				post(new Runnable() {

					public void run() {
						doFillGift();
					}
				});
			}

			// 填充账户余额信息
			public void fillUsedBalanceInfo() {
				post(new Runnable() {

					public void run() {
						doUseBalanceInfo();
					}
				});
			}

			// 填充京豆支付信息
			public void fillJingDouPayInfo() {
				post(new Runnable() {

					public void run() {
						doJdBeanPayInfo();
					}
				});
			}

			// 填充安全支付框
			public void fillShowSecurityPayBlock4Client() {
				post(new Runnable() {

					public void run() {
						doShowSecurityPayBlock();
					}
				});
			}

			// 填充总结算金额
			public void fillCalcInfo() {
				post(new Runnable() {

					public void run() {
						doFillCalcInfo();
					}
				});
			}

			// 提交订单
			public void onSubmitOrder() {
				post(new Runnable() {

					public void run() {
						fillSubmitOrder();
					}
				});
			}

			// 隐藏loading框
			public void onFinish() {
				// The overlay is hidden at once, and re-enabling submit is queued; the button
				// therefore comes back after every finished request, whether or not the request
				// succeeded.
				changeVisibility(loadingView, View.GONE);
				post(new Runnable() {

					public void run() {
						Button submitBtn = (Button) orderInfoView
								.findViewById(R.id.submit_order_button);
						if (!submitBtn.isEnabled()) {
							submitBtn.setEnabled(true);
						}
					}
				});
			}

			public void fillCaptcha() {
				post(new Runnable() {

					public void run() {
						doCaptcha();
					}
				});
			}

			// Request settings from the controller are added to the pool returned by
			// getHttpGroupaAsynPool.
			public void addHttpSetting(HttpSetting httpSetting) {
				getHttpGroupaAsynPool().add(httpSetting);
			}
		};
		return orderListener;
	}

	/**
	 * 显示验证码框，输入后带验证码提交
	 */
	private void doCaptcha() {
		// The captcha url and message come from the last submit response; the dialog's submit
		// override resubmits through the controller's captcha path instead of the plain onSubmit.
		String captchaUrl = orderInfo.getSubmitOrderInfo().getCaptchaUrl();
		String captchaMsg = orderInfo.getSubmitOrderInfo().getMessage();
		new CaptchaDialogController(captchaUrl, captchaMsg,orderInfo) {
			@Override
			protected void submit() {
				orderController.onSubmitWithCaptcha();
			}
		};
	}

	/**
	 * 虚拟支付可用信息
	 */
	private void dofillVirtualPayAvailableInfo() {
		// 虚拟支付信息
		VirtualPayAvailableInfo virtualPayInfo = orderInfo
				.getVirtualPayAvailableInfo();
		virtualPayInfo.getGiftCardAvailable();
		virtualPayInfo.getDongCouponAvailable();
		virtualPayInfo.getJingCouponAvailable();
		Boolean isBalanceAvaliable = virtualPayInfo.getBalanceAvailable();
		// A null availability counts as unavailable; the stored choice to use the balance is then
		// cleared.
		if (isBalanceAvaliable == null || !isBalanceAvaliable) {
			UseBalanceInfo balanceInfo = orderInfo.getUseBalanceInfo();
			balanceInfo.setIsUseBanlance(false);
		}
	}

	/**
	 * 填充金额结算
	 */
	private void doFillCalcInfo() {
		//第一重置优惠券取消为未取消
		CouponInfo.setCouponCanceled(false);
		// The static coupon-cancelled flag is reset before any row is drawn.
		CalcInfo calcInfo = orderInfo.getCalcInfo();
		if (calcInfo != null) {
			// 首先清除所有条目
			if (orderCaculateLayout.getChildCount() > 0) {
				orderCaculateLayout.removeAllViews();
			}
			// Items 0 to num-1 are read from getCakcItems, so the array must hold at least num
			// entries.
			int num = calcInfo.getNum();

			if (num > 0) {
				// 以字符串形式创建条目
				for (int i = 0; i < num; i++) {
					// Each row is the label with a full-width colon, the operator padded with
					// spaces, the product_jd_price string and the value; label A, operator + and
					// value 5 give "A： + ", then that string, then "5".
					StringBuilder str = new StringBuilder();
					String label = calcInfo.getCakcItems()[i].getLabel();
					// 商品金额：￥2222
					if (!TextUtils.isEmpty(label)) {
						str.append(calcInfo.getCakcItems()[i].getLabel());
						str.append("：");
					}
					// 运算符
					String operator = calcInfo.getCakcItems()[i].getOperator();
					if (!TextUtils.isEmpty(operator)) {
						str.append(" ");
						str.append(calcInfo.getCakcItems()[i].getOperator());
						str.append(" ");
					}
					str.append(getString(R.string.product_jd_price));
					String value = calcInfo.getCakcItems()[i].getValue();
					// ￥2222
					if (!TextUtils.isEmpty(value)) {
						str.append(calcInfo.getCakcItems()[i].getValue());
					}

					TextView textView = null;
					String text = str.toString().trim();
					// Rows of one character or less after trimming get no view. Text containing
					// the you_should_total_pay string takes the big style with red text (flag 1);
					// all other rows take the plain style (flag 2).
					if (text.length() > 1) {
						if (text.contains(getString(R.string.you_should_total_pay))) {
							textView = createText(text, 1);
						} else {
							textView = createText(text, 2);
						}
					}
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.WRAP_CONTENT,
							LinearLayout.LayoutParams.WRAP_CONTENT);
					params.bottomMargin = (int) this.getDimen(R.dimen.order_3);
					if (textView != null) {
						orderCaculateLayout.addView(textView, params);
					}
				}
				String rpMsg = calcInfo.getRpMessage();
				// The price-difference note is added, centred, only when it is non-empty and
				// isRpMessageShow is true.
				if (!TextUtils.isEmpty(rpMsg)) {
					if (calcInfo.isRpMessageShow()) {
						TextView diffrentPrice = createText(rpMsg, 3);

						// 差价提示居中显示
						LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.WRAP_CONTENT,
								LinearLayout.LayoutParams.WRAP_CONTENT);
						params.gravity = Gravity.CENTER;
						diffrentPrice.setLayoutParams(params);
						orderCaculateLayout.addView(diffrentPrice);
					}
				}
				// 将地址插入数据库
				saveReceiverAddr();
			}

			// 付款金额 ￥
			SpannableStringBuilder spannableStr = new SpannableStringBuilder(
					getString(R.string.you_should_total_pay));
			// The bottom total line is built apart from the rows: you_should_total_pay, a
			// full-width colon, product_jd_price and the payment price value. Characters from
			// index 5 to the end turn red, so the part before the value must reach five
			// characters, and getPaymentPrice must be non-null.
			spannableStr.append("：");
			spannableStr.append(getString(R.string.product_jd_price));
			spannableStr.append(calcInfo.getPaymentPrice().getValue());
			spannableStr.setSpan(new ForegroundColorSpan(Color.RED), 5,
					spannableStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			TextView shouldPay = (TextView) orderInfoView
					.findViewById(R.id.submit_order_last_pay_textView);
			shouldPay.setText(spannableStr);
		}
	}

	private void saveReceiverAddr() {
		UserInfo userInfo = orderInfo.getUserInfo();
		OrderUtil.saveReceiverAddr(userInfo);
	}

	/**
	 * 订单提交后消息反馈
	 */
	private void fillSubmitOrder() {
		// A null flag counts as failure, the same as false.
		SubmitOrderInfo submitOrderInfo = orderInfo.getSubmitOrderInfo();
		boolean b = false;
		if (submitOrderInfo.getFlag() != null) {
			if (submitOrderInfo.getFlag()) {
				b = true;
			} else {
				b = false;
			}
		}
		if (b) {
			// 记录订单号
			String orderId = submitOrderInfo.getOrderId();
			// The static jbOrderNum is replaced on each successful submit with a JSON object
			// holding only "orderId".
			Constants.jbOrderNum = new JSONObject();
			try {
				Constants.jbOrderNum.put("orderId", orderId);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// The fact price and the payment id are dereferenced and unboxed here, so both must be
			// non-null on success.
			String totalPrice = submitOrderInfo.getFactPrice().toString();
			String paymentWay = orderInfo.getPaymentInfo().getPaymentName();
			int payWayId = orderInfo.getPaymentInfo().getPaymentId();
			String message = submitOrderInfo.getFeedBackMsg();
			Boolean allowOnlinePay = submitOrderInfo.getIsOnlinePay();
			Bundle bundle = new Bundle();
			bundle.putString("order_no", orderId);
			bundle.putString("order_money", totalPrice);
			bundle.putString("order_way", paymentWay);
			bundle.putInt("order_pay_type", payWayId);
			// The message is trimmed, and allowOnlinePay is put in only when the response carried
			// it; the completion screen receives the rest of the bundle keys unconditionally.
			if (message != null) {
				bundle.putString("order_msg", message.trim());
			}
			if (allowOnlinePay != null) {
				bundle.putBoolean("allowOnlinePay", allowOnlinePay);
			}
			CompleteOrderFragment.CompleteOrderFragmentTM comptTM = new CompleteOrderFragment.CompleteOrderFragmentTM();
			comptTM.setBundle(bundle);
			ApplicationManager.go(comptTM);
		} else {
			String message = submitOrderInfo.getMessage();
			// On failure the server message is shown, falling back to order_failure; either way
			// the cart popup is refreshed afterwards.
			if (TextUtils.isEmpty(message)) {
				message = this.getString(R.string.order_failure);
			}
			JDToast.toast(getActivity(), message, Toast.LENGTH_SHORT);
		}
		// 刷新购物车
		ShoppingNewCarPopupWindow.getInstances(getMainActivity()).onResume();
	}

	/**
	 * 创建TextView
	 * 
	 * @param textStr
	 *            文字
	 * @param flag
	 *            1：应付总额样式 2：普通样式 3：差价提示样式
	 * @return
	 */
	public TextView createText(String textStr, int flag) {
		// Uses the application context, not the activity. Flag 1 applies the big bold style, then
		// replaces the text with a copy coloured red from index 5 to the end; the text must
		// therefore have at least five characters. Flags 2 and 3 use the default font size in
		// pixels with different colours, and other flags keep the defaults.
		Context context = PadApplication.getInstance_2();

		TextView text = new TextView(context);
		text.setText(textStr);
		switch (flag) {
		case 1:
			text.setTextAppearance(context,
					R.style.order_text_big_bold_style);
			SpannableStringBuilder builder = new SpannableStringBuilder(
					textStr);

			int length = builder.length();
			// 把特定位置的文字的颜色改变
			builder.setSpan(new ForegroundColorSpan(Color.RED), 5, length,
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			text.setText(builder);
			break;
		case 2:
			text.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					getDimen(R.dimen.theme_default_font_size));
			text.setTextColor(CommonUtil.getColor(R.color.order_text_value));
			break;
		case 3:
			text.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					getDimen(R.dimen.theme_default_font_size));
			text.setTextColor(CommonUtil.getColor(R.color.order_price_different_color));
			break;
		default:
			break;
		}
		return text;
	}

	/**
	 * 在线支付
	 */
	private void doPayOnline(ShipmentInfo shippmentInfo) {
		// 配送方式名称
		doCommon(shippmentInfo);
		// Online payment shows the common shipment fields and hides the pay-type pair.
		TextView payTypeLabel = (TextView) orderInfoView
				.findViewById(R.id.pay_type_label);
		changeVisibility(payTypeLabel, View.GONE);
		TextView payType = (TextView) orderInfoView.findViewById(R.id.pay_type);
		changeVisibility(payType, View.GONE);
	}

	/**
	 * 到自提点取货
	 */
	private void doGetBySelf(ShipmentInfo shippmentInfo) {
		// Nothing changes without pick-site info. Unlike the other modes this one skips doCommon:
		// the shipment name view shows the site name, the send-time view shows the site address,
		// and the send-time label, phone-confirm and pay-type views are hidden.
		PickSitesInfo pickSitesInfo = this.orderInfo.getPickSitesInfo();
		if (pickSitesInfo != null) {
			// 配送方式名称
			TextView getGoodsAddrLabel = (TextView) orderInfoView
					.findViewById(R.id.shippment_way_name_label);
			getGoodsAddrLabel
					.setText(getString(R.string.zitidian_position1));
			TextView getGoodsAddr = (TextView) orderInfoView
					.findViewById(R.id.shippment_way_name);
			getGoodsAddr.setText(pickSitesInfo.getPickSitesName());
			// 自提点地址
			TextView where = (TextView) orderInfoView
					.findViewById(R.id.send_time);
			where.setText(pickSitesInfo.getAddress());
			TextView sendTimeLabel = (TextView) orderInfoView
					.findViewById(R.id.send_time_label);
			changeVisibility(sendTimeLabel, View.GONE);
			// 是否电话确认
			TextView isConfirmLable = (TextView) orderInfoView
					.findViewById(R.id.is_phone_confirm_label);
			changeVisibility(isConfirmLable, View.GONE);
			TextView isConfirm = (TextView) orderInfoView
					.findViewById(R.id.is_phone_confirm);
			changeVisibility(isConfirm, View.GONE);
			// 支付方式
			TextView payTypeLabel = (TextView) orderInfoView
					.findViewById(R.id.pay_type_label);
			changeVisibility(payTypeLabel, View.GONE);
			TextView payType = (TextView) orderInfoView
					.findViewById(R.id.pay_type);
			changeVisibility(payType, View.GONE);
		}
	}

	/**
	 * 汇款方式
	 */
	private void doPost(ShipmentInfo shippmentInfo) {
		// The post layout shows the business id and payee before the common fields;
		// fillShippmentWay hides it again for other payment ids.
		RelativeLayout postLayout = (RelativeLayout) orderInfoView
				.findViewById(R.id.order_post_layout);
		changeVisibility(postLayout, View.VISIBLE);
		TextView customerNum = (TextView) orderInfoView
				.findViewById(R.id.order_customer_id);
		customerNum.setText(shippmentInfo.getBusinessId());
		TextView payee = (TextView) orderInfoView
				.findViewById(R.id.order_payee);
		payee.setText(shippmentInfo.getPayee());
		// 配送方式名称
		doCommon(shippmentInfo);
		TextView payTypeLabel = (TextView) orderInfoView
				.findViewById(R.id.pay_type_label);
		changeVisibility(payTypeLabel, View.GONE);
		TextView payType = (TextView) orderInfoView.findViewById(R.id.pay_type);
		changeVisibility(payType, View.GONE);
	}

	/**
	 * 所有模式共有的部分
	 */
	private void doCommon(ShipmentInfo shippmentInfo) {
		// 配送方式名称
		TextView shippmentLabel = (TextView) orderInfoView
				.findViewById(R.id.shippment_way_name_label);
		// Shared by the online, post and pay-after-receive modes: it sets the shipment name, send
		// time, large-appliance time and phone-confirm rows.
		shippmentLabel.setText(getString(R.string.persong_type1));
		TextView shippment = (TextView) orderInfoView
				.findViewById(R.id.shippment_way_name);
		shippment.setText(shippmentInfo.getShipmentName());
		// 送货时间
		TextView sendTimeLabel = (TextView) orderInfoView
				.findViewById(R.id.send_time_label);
		TextView sendTime = (TextView) orderInfoView
				.findViewById(R.id.send_time);
		// The send time is resolved in order. When promise311 is supported and a promise exists,
		// type PROMISE_311 uses toStrForShow and PROMISE_411 uses getSendMsg, with the 311 text as
		// fallback. If still empty, the selected COD time name is used. It shows, trimmed, only
		// when non-empty and canShipTime is true.
		String sendTimeValue = null;
		// 311物流时间
		Promise311 promise311 = shippmentInfo.getPromise311();
		if (promise311 != null) {
			if (promise311.getSupport() != null && promise311.getSupport()) {
				// getPromise is static on ShipmentInfo, so this promise is shared;
				// receiverInfoChanged switches its type and onDestroy resets it.
				Promise promise = ShipmentInfo.getPromise();
				if (promise != null) {
					Integer promiseType = promise.getPromiseType();
					if (promiseType != null) {
						if (promiseType.intValue() == Promise.PROMISE_311) {
							sendTimeValue = promise.toStrForShow();
						} else if (promiseType.intValue() == Promise.PROMISE_411) {
							sendTimeValue = promise.getSendMsg();
						}
					}
					if (TextUtils.isEmpty(sendTimeValue)) {
						sendTimeValue = promise311.getShow311Text();
					}
				}
			}
		}
		// 货到付款时间
		if (TextUtils.isEmpty(sendTimeValue)) {
			sendTimeValue = shippmentInfo.getSelectedCodTimeName();
		}
		Boolean canShipTime = shippmentInfo.getCanShipTime();
		if (!TextUtils.isEmpty(sendTimeValue)) {
			if (canShipTime != null && canShipTime) {
				// 去掉空格字符
				sendTimeValue = sendTimeValue.trim();
				sendTimeLabel.setText(getString(R.string.send_prod_time_2));
				sendTime.setText(sendTimeValue);
				changeVisibility(sendTimeLabel, View.VISIBLE);
				changeVisibility(sendTime, View.VISIBLE);
			} else {
				changeVisibility(sendTimeLabel, View.GONE);
				changeVisibility(sendTime, View.GONE);
			}
		} else {
			changeVisibility(sendTimeLabel, View.GONE);
			changeVisibility(sendTime, View.GONE);
		}
		// 大家电送货时间
		BigHouseholdappliancesInfo bigInfo = shippmentInfo
				.getBigHouseholdInfo();
		// The large-appliance row needs a named BigHouseholdInfo on the passed shipment and a
		// non-empty list from orderInfo's own shipment info; otherwise both views are hidden.
		ArrayList<BigHouseholdappliancesInfo> bigList = orderInfo
				.getShipmentInfo().getBigHouseholdInfoList();
		TextView bigLabel = (TextView) orderInfoView
				.findViewById(R.id.big_household_send_time_label);
		TextView bigValue = (TextView) orderInfoView
				.findViewById(R.id.big_household_send_time_value);

		if (bigInfo != null && bigInfo.getName() != null && bigList != null
				&& bigList.size() > 0) {
			changeVisibility(bigLabel, View.VISIBLE);
			changeVisibility(bigValue, View.VISIBLE);
			bigValue.setText(bigInfo.getName());
		} else {
			changeVisibility(bigLabel, View.GONE);
			changeVisibility(bigValue, View.GONE);
		}
		// 送货前是否电话确认
		TextView isConfirmLable = (TextView) orderInfoView
				.findViewById(R.id.is_phone_confirm_label);
		TextView isConfirm = (TextView) orderInfoView
				.findViewById(R.id.is_phone_confirm);

		// The phone-confirm row needs a non-null isCodInform, a shipment name containing the
		// jing_dong string and a non-empty sup list; its value then reads yes or no from
		// isCodInform.
		Boolean isCodInform = shippmentInfo.getIsCodInform();
		String shippmentName = shippmentInfo.getShipmentName();
		ArrayList<ShipmentInfo.SupModel> confirmList = shippmentInfo.getSupInformsList();
		if (isCodInform != null && shippmentName != null
				&& shippmentName.contains(getString(R.string.jing_dong))
				&& confirmList != null && confirmList.size() > 0) {
			isConfirmLable.setVisibility(View.VISIBLE);
			isConfirm.setVisibility(View.VISIBLE);
			isConfirmLable.setText(getString(R.string.order_phone_confirm_before_send));
			if (isCodInform) {
				isConfirm.setText(getString(R.string.yes));
			} else {
				isConfirm.setText(getString(R.string.no));
			}
		} else {
			isConfirmLable.setVisibility(View.GONE);
			isConfirm.setVisibility(View.GONE);
		}
	}

	/**
	 * 货到付款
	 */
	private void doPayAfterReceive(ShipmentInfo shippmentInfo) {
		// 配送方式名称
		doCommon(shippmentInfo);
		TextView payTypeLabel = (TextView) orderInfoView
				.findViewById(R.id.pay_type_label);
		TextView payType = (TextView) orderInfoView.findViewById(R.id.pay_type);
		// The pay-type pair is shown only when a selected payment way name exists; otherwise both
		// views are hidden.
		String paymentWayName = shippmentInfo.getSelectedPaymentWayName();
		if (!TextUtils.isEmpty(paymentWayName)) {
			payTypeLabel.setVisibility(View.VISIBLE);
			payType.setVisibility(View.VISIBLE);
			payTypeLabel
					.setText(getString(R.string.pay_type_2));
			payType.setText(paymentWayName);
		} else {
			payTypeLabel.setVisibility(View.GONE);
			payType.setVisibility(View.GONE);
		}
	}

	/**
	 * 收货人信息
	 */
	private void doFillReceiverInfo() {
		// Unlike the other fill methods, this one queues its own post; a null UserInfo leaves the
		// previous receiver fields untouched.
		final UserInfo userInfo = orderInfo.getUserInfo();
		if (userInfo != null) {
			post(new Runnable() {

				public void run() {
					// 收货人姓名
					TextView receiverName = (TextView) orderInfoView
							.findViewById(R.id.receiver_name);
					receiverName.setText(userInfo.getUserName());
					// 收货人电话
					TextView receiverPhone = (TextView) orderInfoView
							.findViewById(R.id.receiver_phone);
					receiverPhone.setText(userInfo.getUserMobile());
					// 收货人详细地址
					TextView receiverWhere = (TextView) orderInfoView
							.findViewById(R.id.receiver_where);
					receiverWhere.setText(userInfo.getUserWhere());
				};
			});
		}
	}

	/**
	 * 发票信息
	 */
	private void doFillInvoiceInfo() {
		// Does nothing without invoice info; otherwise it enables the invoice row so it can be
		// tapped.
		InvoiceInfo invoiceInfo = orderInfo.getInvoiceInfo();
		if (invoiceInfo != null) {
			orderInfoView
					.findViewById(R.id.order_invoice_layout).setEnabled(true);
			// 发票类型
			TextView invoiceType = (TextView) orderInfoView
					.findViewById(R.id.order_invoice_type);
			invoiceType.setText(invoiceInfo.getSelectedInvoiceTypeName());
			// 发票抬头
			TextView invoiceHeader = (TextView) orderInfoView
					.findViewById(R.id.order_invoice_header);
			// When a company unit name exists, the header name must be non-null, since contains is
			// called on it.
			String headerStr = invoiceInfo.getSelectedInvoiceHeaderTypeName();
			invoiceHeader.setText(headerStr);
			// 公司发票单位名称
			TextView companyUnitName = (TextView) orderInfoView
					.findViewById(R.id.order_invoice_company_unit_name);
			String nameStr = invoiceInfo.getCompanyUnitName();
			// 如果公司发票单位名称不为空且发票抬头包含"公司"，那么就显示公司发票单位名称
			if (!TextUtils.isEmpty(nameStr)
					&& headerStr.contains(getString(R.string.company))) {
				// The unit name is shown in parentheses only for a header containing the company
				// string; name X gives "(X)", and any other case clears the view.
				StringBuffer unitStr = new StringBuffer("(").append(nameStr)
						.append(")");
				companyUnitName.setText(unitStr);
			} else {
				companyUnitName
						.setText("");
			}
			// 发票内容

			TextView invoiceContent = (TextView) orderInfoView
					.findViewById(R.id.order_invoice_content);
			// Book content is added unless isNoBook, general content unless isOnlyBook; two parts
			// are joined by two spaces. Book A and general B give has_book_1-A, two spaces,
			// no_book_1-B.
			StringBuilder text = new StringBuilder();
			if (!invoiceInfo.isNoBook()) {
				String bookStr = invoiceInfo.getSelectedInvoiceContentsBookName();
				if (!TextUtils.isEmpty(bookStr)) {
					// 图书内容
					text.append(getString(R.string.has_book_1));
					text.append("-");
					text.append(bookStr);
				}
			}

			if (!invoiceInfo.isOnlyBook()) {
				String generalStr = invoiceInfo
						.getSelectedInvoiceContentsGeneralName();
				if (!TextUtils.isEmpty(generalStr)) {
					if (text.length() > 1) {
						text.append("  ");
					}
					// 非图书内容
					text.append(getString(R.string.no_book_1));
					text.append("-");
					text.append(generalStr);
				}
			}
			invoiceContent.setText(text);
		}
	}

	/**
	 * 优惠券信息
	 */
	private void doFillCoupon() {
	}

	/**
	 * 礼品卡／优惠券
	 */
	private void doFillGift() {
		// 获取优惠券数据源
		ArrayList<CouponInfo> selectedCouponList = orderInfo.getSelectedCouponInfo();
		// 获取礼品卡数据源
		ArrayList<GiftCardInfo> selectedGiftList = orderInfo.getSelectedGiftInfo();
		// Both selection lists must be non-null; their sizes decide between the summary rows and
		// the default hint.
		int num = selectedCouponList.size();
		int numGift = selectedGiftList.size();

		TextView defaultValue = (TextView) orderInfoView
				.findViewById(R.id.order_coupon_gift_value);
		LinearLayout couponGiftLayout = (LinearLayout) orderInfoView
				.findViewById(R.id.order_coupon_gift_value_layout);
		if (num > 0 || numGift > 0) {
			// The value layout is created on first use and given a fixed id, so later calls find
			// it through findViewById and reuse it.
			if (couponGiftLayout == null) {
				couponGiftLayout = new LinearLayout(PadApplication.getInstance_2());
				couponGiftLayout.setOrientation(LinearLayout.VERTICAL);
				couponGiftLayout
						.setId(R.id.order_coupon_gift_value_layout);
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				params.addRule(RelativeLayout.RIGHT_OF,
						R.id.order_coupon_gift_label);
				params.addRule(RelativeLayout.CENTER_VERTICAL);
				params.leftMargin = (int) this
						.getDimen(R.dimen.order_info_margin_left);
				params.bottomMargin = (int) this
						.getDimen(R.dimen.order_margin_10);
				params.topMargin = (int) this
						.getDimen(R.dimen.order_margin_10);
				couponGiftLayout.setLayoutParams(params);
				((RelativeLayout) orderInfoView
						.findViewById(R.id.order_coupon_gift_layout_2))
						.addView(couponGiftLayout);
			}
			defaultValue.setVisibility(View.GONE);
			if (couponGiftLayout.getChildCount() > 0) {
				couponGiftLayout.removeAllViews();
			}
			// 甄别出京券
			ArrayList<CouponInfo> jingList = CouponInfo
					.lookupJingForList(selectedCouponList);
			// 甄别出东券
			ArrayList<CouponInfo> dongList = CouponInfo
					.lookupDongForList(selectedCouponList);
			// 京券list个数
			int numJing = jingList.size();
			// 东券list个数
			int numDong = dongList.size();
			// 具体创建各个条目

			// 创建东券
			if (numDong > 0) {
				// Dong coupons produce one row, built from the first coupon in the list.
				String des = dongList.get(0).toDescriptionDong();
				createText(couponGiftLayout, des);
			}
			if (numJing > 0) {
				// Jing discounts are summed as floats; two coupons with discounts 5 and 10 give
				// toDescriptionJing(2, 15.0).
				float money = 0;
				for (CouponInfo jingInfo : jingList) {
					money += jingInfo.getDiscount();
				}
				String des = jingList.get(0)
						.toDescriptionJing(numJing, money);
				createText(couponGiftLayout, des);
			}
			if (numGift > 0) {
				// 创建礼品卡
				double money = 0.0;
				for (GiftCardInfo giftInfo : selectedGiftList) {
					money += giftInfo.getLeaveMoney();
				}
				String text = selectedGiftList.get(0).toDescriptions(numGift,
						money);
				createText(couponGiftLayout, text);
			}
		} else {
			if (couponGiftLayout != null) {
				if (couponGiftLayout.getChildCount() > 0) {
					couponGiftLayout.removeAllViews();
				}
			}
			defaultValue.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 创建条目
	 * 
	 * @param couponGiftLayout
	 *            条目所在的布局
	 * @param textStr
	 *            条目文字
	 */
	private void createText(LinearLayout couponGiftLayout, String textStr) {
		// Summary rows use the plain style (flag 2) with top and bottom margins of
		// order_margin_10.
		TextView text = createText(textStr, 2);
		LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		params2.bottomMargin = (int) this.getDimen(R.dimen.order_margin_10);
		params2.topMargin = (int) this.getDimen(R.dimen.order_margin_10);
		couponGiftLayout.addView(text, params2);
	}

	/**
	 * 账户使用余额信息
	 */
	private void doUseBalanceInfo() {
		// An empty balance string leaves the section as it is. A non-empty one must parse as a
		// float, since Float.parseFloat throws otherwise; a zero balance hides the section.
		final UseBalanceInfo useBalanceInfo = orderInfo.getUseBalanceInfo();
		final ToggleButton toggleBtn = (ToggleButton) orderInfoView
				.findViewById(R.id.order_use_balance_toggle_btn);
		// 余额
		String balance = useBalanceInfo.getBanlance();
		if (!TextUtils.isEmpty(balance)) {
			// 余额为0的则不显示
			boolean iszero = CommonUtil.isZero(Float.parseFloat(balance));
			if (iszero) {
				useBalanceLayoutGone();
			} else {
				useBalanceLayoutVisiable();
				// 是否使用余额
				final Boolean isUseBanlance = useBalanceInfo.getIsUseBanlance();
				TextView useBalance = (TextView) orderInfoView
						.findViewById(R.id.order_use_balance_value);
				final VirtualPayAvailableInfo virtualPayInfo = orderInfo
						.getVirtualPayAvailableInfo();
				final Boolean isBalanceAvailable = virtualPayInfo
						.getBalanceAvailable();
				// 如果不为0,则检查是否可以用余额
				if (isBalanceAvailable != null && isBalanceAvailable) {
					// 如果可以使用账户余额
					if (toggleBtn.getVisibility() != View.VISIBLE) {
						toggleBtn.setVisibility(View.VISIBLE);
					}
					// 按是否使用余额设置开关和显示

					if (isUseBanlance != null && isUseBanlance) {
						// 使用则显示余额信息并选中
						useBalance.setText(useBalanceInfo.getMsg1());
						// setChecked fires onCheckedChanged only when the state flips, and
						// useBalanceCheck then sees the stored value already equal, so mirroring
						// the stored choice here sends no request.
						toggleBtn.setChecked(true);
					} else {
						useBalance.setText(CommonUtil.getString(R.string.no_use));
						toggleBtn.setChecked(false);
					}
				} else {
					if (toggleBtn.getVisibility() != View.GONE) {
						toggleBtn.setVisibility(View.GONE);
					}
					useBalance.setText(CommonUtil.getString(R.string.no_use));
					toggleBtn.setChecked(false);
					// When the balance cannot be used the toggle is hidden, forced off and the
					// stored choice cleared.
					useBalanceInfo.setIsUseBanlance(false);
					// The captured availability is always null or false in this branch, so the
					// listener consumes every touch and shows the balance tip instead.
					toggleBtn.setOnTouchListener(new OnTouchListener() {

						@Override
						public boolean onTouch(View v, MotionEvent event) {
							// 如果有余额，但不能使用余额，则显示原因
							if (isBalanceAvailable == null
									|| !isBalanceAvailable) {
								JDToast.toast(getMainActivity(), virtualPayInfo
										.getBalanceTip(), Toast.LENGTH_SHORT);
								return true;
							} else {
								return false;
							}
						}
					});
				}
			}
		}
	}

	/**
	 * 使用余额相关界面显示
	 */
	private void useBalanceLayoutVisiable() {
		orderInfoView.findViewById(
				R.id.order_account_balance_layout).setVisibility(
				View.VISIBLE);
		orderInfoView.findViewById(R.id.order_info_line4).setVisibility(
				View.VISIBLE);
	}

	/**
	 * 使用余额相关界面隐藏
	 */
	private void useBalanceLayoutGone() {
		orderInfoView.findViewById(
				R.id.order_account_balance_layout).setVisibility(View.GONE);
		orderInfoView.findViewById(R.id.order_info_line4).setVisibility(
				View.GONE);
	}

	/**
	 * 京东豆支付信息
	 */
	private void doJdBeanPayInfo() {
		// When the bean payment is not shown, the section is hidden and its stored use flag
		// cleared; otherwise the switch and text follow availability and the stored choice, as in
		// doUseBalanceInfo.
		JdBeanPayInfo jdBeanPayInfo = orderInfo.getJdBeanPayInfo();
		boolean showJdBean = jdBeanPayInfo.isShowJdBean();
		// 不显示京豆支付则隐藏相关界面
		if (!showJdBean) {
			jdBeanLayoutGone();
			jdBeanPayInfo.setIsUsedJdBean(false);
		} else {
			jdBeanLayoutVisibale();
			ToggleButton jdBeanToggleBtn = (ToggleButton) orderInfoView
					.findViewById(R.id.order_jing_dou_toggle_btn);
			// 是否使用京豆支付
			final Boolean isUseJdBean = jdBeanPayInfo.getIsUsedJdBean();
			final VirtualPayAvailableInfo virtualPayInfo = orderInfo
					.getVirtualPayAvailableInfo();
			final Boolean jdBeanAvailable = virtualPayInfo.getJdBeanAvailable();
			TextView jdBeanPayText = (TextView) orderInfoView
					.findViewById(R.id.order_jing_dou_value);
			if (jdBeanAvailable != null && jdBeanAvailable) {

				// 如果可以使用京豆支付
				if (jdBeanToggleBtn.getVisibility() != View.VISIBLE) {
					jdBeanToggleBtn.setVisibility(View.VISIBLE);
				}
				if (isUseJdBean != null && isUseJdBean) {
					// 使用则显示京豆信息并选中
					jdBeanPayText.setText(jdBeanPayInfo.getMsg1());
					jdBeanToggleBtn.setChecked(true);
				} else {
					jdBeanPayText.setText(getString(R.string.no_use));
					jdBeanToggleBtn.setChecked(false);
				}
			} else {
				// 不能使用京豆支付，点击时显示原因
				jdBeanPayText.setText(getString(R.string.no_use));
				// When unavailable the toggle keeps its visibility but is forced off, and its
				// touch listener consumes every touch and shows getJdBeanTip.
				jdBeanToggleBtn.setChecked(false);
				jdBeanPayInfo.setIsUsedJdBean(false);
				jdBeanToggleBtn.setOnTouchListener(new OnTouchListener() {

					@Override
					public boolean onTouch(View v, MotionEvent event) {
						if (jdBeanAvailable == null || !jdBeanAvailable) {
							JDToast.toast(getMainActivity(), virtualPayInfo.getJdBeanTip(), Toast.LENGTH_SHORT);
							return true;
						} else {
							return false;
						}
					}
				});
			}
		}
	}

	/**
	 * 使用京东豆支付界面显示
	 */
	private void jdBeanLayoutVisibale() {
		orderInfoView.findViewById(R.id.order_jing_dou_layout)
				.setVisibility(View.VISIBLE);
		orderInfoView.findViewById(R.id.order_info_line5).setVisibility(
				View.VISIBLE);
	}

	/**
	 * 使用京东豆支付界面隐藏
	 */
	private void jdBeanLayoutGone() {
		orderInfoView.findViewById(R.id.order_jing_dou_layout)
				.setVisibility(View.GONE);
		orderInfoView.findViewById(R.id.order_info_line5).setVisibility(
				View.GONE);
	}

	/**
	 * 显示安全支付框
	 */
	private void doShowSecurityPayBlock() {
		final SecurityPayBlocksInfo securityPayInfo = orderInfo
				.getSecurityPayBlocksInfo();
		Boolean isShowSecurityPayBlock = securityPayInfo
				.getShowSecurityPayBlock();
		Boolean isOpen = securityPayInfo.getIsOpen();
		securityPayInfo.getUrl();
		securityPayInfo.getAction();
		RelativeLayout securityPayLayout = (RelativeLayout) orderInfoView
				.findViewById(R.id.order_enter_pay_password_layout);
		View line = orderInfoView.findViewById(R.id.order_info_line6);
		if (isShowSecurityPayBlock != null && isShowSecurityPayBlock) {
			// This flag tells trysubmit to require the password field while the block is visible.
			isSecurityBlockShowed = true;
			securityPayLayout.setVisibility(View.VISIBLE);
			line.setVisibility(View.VISIBLE);
			TextView getOrFindText = (TextView) securityPayLayout
					.findViewById(R.id.order_get_pay_passord_text);
			if (isOpen != null && isOpen) {
				// The link text is underlined through Html.fromHtml; isOpen true shows
				// get_pay_password, otherwise open_pay_password.
				getOrFindText.setText(Html.fromHtml("<u>"
						+ getString(R.string.get_pay_password) + "</u>"));
			} else {
				getOrFindText.setText(Html.fromHtml("<u>"
						+ getString(R.string.open_pay_password) + "</u>"));
			}
			// isNeedFocus is set when a toggle turns a payment option on, and is consumed here for
			// one scroll to the bottom.
			if (isNeedFocus) {
				isNeedFocus = false;
				scroolToBottom();
			}
			getOrFindText.setOnClickListener(new OnClickListener() {

				public void onClick(View v) {
					getOrFindPayPassword(securityPayInfo);
				}
			});
		} else {
			isSecurityBlockShowed = false;
			changeVisibility(line, View.GONE);
			changeVisibility(securityPayLayout, View.GONE);
		}
	}

	/**
	 * 滚动到底部
	 */
	private void scroolToBottom() {
		final ScrollView scrollView = (ScrollView) orderInfoView
				.findViewById(R.id.order_info_scrollview);
		scrollView.setSmoothScrollingEnabled(true);
		// Posting the scroll to the ScrollView lets pending layout finish first, so a newly shown
		// block is included in the scroll range.
		scrollView.post(new Runnable() {

			@Override
			public void run() {
				scrollView.fullScroll(ScrollView.FOCUS_DOWN);
			}
		});
	}

	/**
	 * 点击找回／设置密码时，将支付信息传递过去
	 * 
	 * @param payBlocksInfo
	 *            安全支付信息
	 */
	private void getOrFindPayPassword(SecurityPayBlocksInfo payBlocksInfo) {
		OrderUtil.findPayPasswordWeb(payBlocksInfo);
	}

	/**
	 * 取尺寸
	 * 
	 * @param id
	 *            尺寸资源id
	 * @return 像素值
	 */
	public float getDimen(int id) {
		// Returns pixels as a float; callers cast to int, which truncates, so 10.5 becomes 10.
		return getResources().getDimension(id);
	}

	public void showLoading() {
		if (this.loadingView.getVisibility() != View.VISIBLE) {
			this.loadingView.setVisibility(View.VISIBLE);
		}
	}

	public void hideLoading() {
		if (this.loadingView.getVisibility() != View.GONE) {
			this.loadingView.setVisibility(View.GONE);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The controller is destroyed before the references are dropped. The shared static promise
		// is reset with backToZero, so a later order screen starts from a fresh promise.
		this.orderController.destroy();
		orderInfo = null;
		allView = null;
		ShipmentInfo.getPromise().backToZero();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public boolean onDispatchTouchEvent(float x, float y) {
		// 安全支付框点击
		View payPasswordLayout = orderInfoView
				.findViewById(R.id.order_enter_pay_password_layout);
		// While the password block is visible, closeIMM is called on every touch; a touch outside
		// the block is consumed when closeIMM returns true.
		if (payPasswordLayout.getVisibility() == View.VISIBLE) {
			boolean b = PositionUtils.checkDownPointerInView(payPasswordLayout, x, y);
			boolean a = CommonUtil.closeIMM(getActivity(), allView);
			if (!b && a) {
				return true;
			}
		}

		// 首次下单未选择收货人时，点击其他选项提示选择收货人
		if (OrderInfo.isFirstOrder()) {
			// For a first order, touches on the shipment, invoice, coupon/gift or balance rows
			// show please_select_receiver and are consumed; touches elsewhere pass through.
			RelativeLayout shippmentLayout = (RelativeLayout) orderInfoView
					.findViewById(R.id.order_payment_shippment_layout);
			if (PositionUtils.checkDownPointerInView(shippmentLayout, x, y)) {
				JDToast.toast(getActivity(), getString(R.string.please_select_receiver), Toast.LENGTH_SHORT);
				return true;
			}
			RelativeLayout invoiceLayout = (RelativeLayout) orderInfoView
					.findViewById(R.id.order_invoice_layout);
			if (PositionUtils.checkDownPointerInView(invoiceLayout, x, y)) {
				JDToast.toast(getActivity(), getString(R.string.please_select_receiver), Toast.LENGTH_SHORT);
				return true;
			}
			RelativeLayout couponGiftLayout = (RelativeLayout) orderInfoView
					.findViewById(R.id.order_coupon_gift_layout);
			if (PositionUtils.checkDownPointerInView(couponGiftLayout, x, y)) {
				JDToast.toast(getActivity(), getString(R.string.please_select_receiver), Toast.LENGTH_SHORT);
				return true;
			}
			RelativeLayout balanceLayout = (RelativeLayout) orderInfoView
					.findViewById(R.id.order_account_balance_layout);
			if (PositionUtils.checkDownPointerInView(balanceLayout, x, y)) {
				JDToast.toast(getActivity(), getString(R.string.please_select_receiver), Toast.LENGTH_SHORT);
				return true;
			}
		}
		return false;
	}

	private void receiverInfoChanged() {
		// Marks the receiver as changed on the calc info and on the static UserInfo flag. A
		// PROMISE_411 promise is switched back to PROMISE_311 with its send pay cleared before the
		// controller reloads.
		CalcInfo calcInfo = orderInfo.getCalcInfo();
		calcInfo.setReceiverChanged(true);
		UserInfo.setReceiverChange(true);
		Promise promise = ShipmentInfo.getPromise();
		if (promise != null) {
			Integer type = promise.getPromiseType();
			if (type != null) {
				if (type.intValue() == Promise.PROMISE_411) {
					promise.setPromiseType(Promise.PROMISE_311);
					promise.setPromiseSendPay(null);
				}
			}
		}
		orderController.onUpdateReceiver();
	}

	private void paymentShipmentWayChanged() {
		orderController.onUpdatePayment();
	}

	private void invoiceChanged() {
		orderController.onUpdateInvoice();
	}

	private void couponGiftChanged() {
		// The gift summary is redrawn from the current selections right away, before the
		// controller's update request.
		doFillGift();
		orderController.onUpdateCoupongift();
	}

	private void balanceChanged() {
		orderController.onUpdateUseBalance();
	}

	@Override
	protected void onFragmentResult(int requestCode, int resultCode, Bundle args) {
		int num = container.getChildCount();
		for (int i = 0; i < num; i++) {
			View childView = container.getChildAt(i);
			container.removeView(childView);
			if (childView != orderInfoView) {
			}
		}
		// This screen becomes current again and the form is reattached, so the fill callbacks
		// update visible views.
		getMainActivity().setCurrentMyActivity(this);
		container.addView(orderInfoView);
		boolean isNeedFresh = false;
		// Resetting the flag lets the next request grey out submit again after a toggle change has
		// cleared it.
		isSubmitBtnShouldGray = true;
		if(args != null) {
			isNeedFresh = args.getBoolean("is_need_refresh", false);
		}
		// Request codes: 1 receiver, 2 payment/shipment, 3 invoice, 4 coupon/gift, 5 balance. An
		// update runs only when args hold is_need_refresh true; null args count as false.
		switch (requestCode) {
		case 1:
			if (isNeedFresh) {
				receiverInfoChanged();
			}
			break;
		case 2:
			if (isNeedFresh) {
				paymentShipmentWayChanged();
			}
			break;
		case 3:
			if (isNeedFresh) {
				invoiceChanged();
			}
			break;
		case 4:
			if (isNeedFresh) {
				couponGiftChanged();
			}
			break;
		case 5:
			if (isNeedFresh) {
				balanceChanged();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 各个开关触发方法
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// ToggleButton点击
		switch (buttonView.getId()) {
		case R.id.order_use_balance_toggle_btn:
			// 使用账户余额
			useBalanceCheck(isChecked);
			break;
		case R.id.order_jing_dou_toggle_btn:
			// 使用京东豆支付
			jingDouPayCheck(isChecked);
			break;
		default:
			break;
		}
	}

	/**
	 * 开关触发－账户余额
	 * 
	 * @param isChecked
	 *            是否选中
	 */
	private void useBalanceCheck(boolean isChecked) {
		// 切换开关时提交按钮不变灰
		isSubmitBtnShouldGray = false;
		// 使用账户余额
		UseBalanceInfo useBalanceInfo = orderInfo.getUseBalanceInfo();
		// Clearing isSubmitBtnShouldGray keeps submit enabled during the request this toggle
		// triggers.
		TextView useBalance = (TextView) orderInfoView
				.findViewById(R.id.order_use_balance_value);
		// 修改前是否使用余额
		Boolean isUseBalance = useBalanceInfo.getIsUseBanlance();
		boolean isUpdate = true;
		// No request is sent when the stored value already equals the new state; a null stored
		// value counts as a change.
		if (null != isUseBalance && isUseBalance == isChecked) {
			isUpdate = false;
		}
		// Turning on from a stored false sets isNeedFocus, so the next security-block redraw
		// scrolls down; stored false, user checks: the text shows msg1, the stored value becomes
		// true and onUpdateUseBalance is sent.
		if (isChecked) {
			if (isUseBalance != null && !isUseBalance) {
				isNeedFocus = true;
			}
			// 选中使用则显示余额
			useBalance.setText(useBalanceInfo.getMsg1());
		} else {
			// 不使用则显示不使用
			useBalance.setText(CommonUtil.getString(R.string.no_use));
		}
		useBalanceInfo.setIsUseBanlance(isChecked);
		// 如果修改前和修改后不相等则触发修改
		if (isUpdate) {
			orderController.onUpdateUseBalance();
		}
	}

	/**
	 * 京东豆支付
	 * 
	 * @param isChecked
	 *            是否选中
	 */
	private void jingDouPayCheck(boolean isChecked) {
		// 切换开关时提交按钮不变灰
		isSubmitBtnShouldGray = false;
		// 使用京东豆支付
		JdBeanPayInfo jdBeanPayInfo = orderInfo.getJdBeanPayInfo();
		Boolean isUseJdBean = jdBeanPayInfo.getIsUsedJdBean();
		boolean isUpdate = true;
		// Same change rule as the balance toggle: equal stored and new states send nothing, and
		// null counts as a change.
		if (null != isUseJdBean && isUseJdBean == isChecked) {
			isUpdate = false;
		}
		if (isChecked) {
			if (isUseJdBean != null && !isUseJdBean) {
				isNeedFocus = true;
			}
		}
		// Only the stored choice changes here; the bean payment text is left for doJdBeanPayInfo
		// to redraw.
		jdBeanPayInfo.setIsUsedJdBean(isChecked);

		// 如果修改前和修改后不相等则触发修改
		if (isUpdate) {
			orderController.onUpdateJdBeanPay();
		}
	}

}
