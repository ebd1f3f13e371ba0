/*
 * Drives an order-filling screen by turning each user action into a sequence of server requests
 * that read and update one shared OrderInfo. Each public on... method builds a fresh
 * PageManageTaskList, tags it with an event code and optionally a per-call listener, then starts
 * it. init() registers a fixed list of tasks for the current mode; each task either calls doNext()
 * at once when the event does not concern it, or sends its request and calls doNext() from the
 * response callback. Parsed results go into mPostOrderInfo and are reported to a
 * FillingOrderListener, with the per-call listener taking precedence over the one given to the
 * constructor. Address lookups cascade from province to town through a shared Bundle, and the
 * price calculation sets a flag that decides whether submission carries a signature.
 */
package com.weltetia.app.pad.order;

import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;

import com.weltetia.common.broadcastReceiver.InterfaceBroadcastReceiver;
import com.weltetia.common.config.Configuration;
import com.weltetia.common.controller.LoginControl;
import com.weltetia.common.entity.CommAddr;
import com.weltetia.common.entity.CouponInfo;
import com.weltetia.common.entity.DistrictInfo;
import com.weltetia.common.entity.GiftCardInfo;
import com.weltetia.common.entity.OrderCommodity;
import com.weltetia.common.entity.OrderInfo;
import com.weltetia.common.entity.PaymentInfo;
import com.weltetia.common.entity.PickSitesInfo;
import com.weltetia.common.entity.ShipmentInfo;
import com.weltetia.common.entity.UserInfo;
import com.weltetia.common.entity.cart.CartResponseInfo;
import com.weltetia.common.http.HttpError;
import com.weltetia.common.http.HttpGroup;
import com.weltetia.common.http.HttpResponse;
import com.weltetia.common.http.HttpSetting;
import com.weltetia.common.http.HttpSettingParams;
import com.weltetia.common.utils.CommonUtil;
import com.weltetia.common.utils.JSONArrayPoxy;
import com.weltetia.common.utils.JSONObjectProxy;
import com.weltetia.common.utils.Md5Encrypt;
import com.weltetia.common.utils.StatisticsReportUtil;
import com.weltetia.common.utils.TaskList;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;

/**
 * Extends FillingOrderFunctionId, which supplies the functionId... request names, setMode and the
 * mMode field used throughout.
 */
public class FillingOrderController extends FillingOrderFunctionId {
	private String TAG = "FillingOrderController";

	/**
	 * The single order model: every task reads its request parameters from it and writes parsed
	 * responses into it. getOrderInfo exposes it, and destroy() drops it, so getOrderInfo returns
	 * null afterwards.
	 */
	private OrderInfo mPostOrderInfo;
	/**
	 * Controller-wide listener. It receives UI callbacks whenever a run has no per-call listener,
	 * and also for the steps that call it directly (user-info setup, receiver refresh,
	 * calculation, submission, template adding). Every request is also queued through its
	 * addHttpSetting.
	 */
	private FillingOrderListener mFillingOrderListener;
	/**
	 * Cart state whose toCheckedCartStr and toCheckedStatisticsStr feed the CartStr and
	 * statisticsStr parameters of most requests.
	 */
	private CartResponseInfo cartResponse;

	/**
	 * Set by the calculation step from the response's miaoSha text and read by the submit step.
	 * Because it lives on the controller, it outlasts each task list, so a captcha resubmission,
	 * which runs no calculation, reuses the value from the last calculation.
	 */
	private boolean isMs = false;

	/**
	 * Stores the mode both through setMode and directly in mMode. init() and the mode checks
	 * inside tasks read mMode each time a task list starts.
	 */
	public FillingOrderController(OrderInfo mPostOrderInfo,
			FillingOrderListener mFillingOrderListener,
			CartResponseInfo cartResponse, Mode type) {
		super();
		setMode(type);
		this.mPostOrderInfo = mPostOrderInfo;
		this.mFillingOrderListener = mFillingOrderListener;
		this.cartResponse = cartResponse;

		this.mMode = type;
	}

	public OrderInfo getOrderInfo() {
		return mPostOrderInfo;
	}

	/**
	 * Raised by destroy() and read in ifDestroyedThenReturn.
	 */
	private boolean isDestroyed = false;

	/**
	 * Clears both the listener and the order model. Task callbacks that check
	 * mFillingOrderListener for null then skip their UI calls, and addHttpSetting stops queuing
	 * requests.
	 */
	public void destroy() {
		isDestroyed = true;

		mFillingOrderListener = null;
		mPostOrderInfo = null;
	}

	/**
	 * Runs the full initial load. Last order, user info, commodity list, receiver, payment,
	 * shipping, post address, all four invoice queries, used balance, virtual-pay check, security
	 * block and price calculation all act on EVENT_INIT_PAGE.
	 */
	public void onInitPage() {
		PageManageTaskList pageManageTaskList = new PageManageTaskList();
		pageManageTaskList
				.setEvent(PageManageTaskList.EVENT_INIT_PAGE);
		pageManageTaskList.start();
	}

	/**
	 * After a receiver change, reloads commodities, payment, shipping, post address, invoices,
	 * used balance and the price calculation for the new address; the virtual-pay and
	 * security-block steps do not act on this event.
	 */
	public void onUpdateReceiver() {
		PageManageTaskList pageManageTaskList = new PageManageTaskList();
		pageManageTaskList
				.setEvent(PageManageTaskList.EVENT_UPDATE_RECEIVER);
		pageManageTaskList.start();
	}

	/**
	 * EVENT_UPDATE_PAYMENT refreshes payment and shipping choices, used balance, every invoice
	 * query and the calculation, but not the commodity list.
	 */
	public void onUpdatePayment() {
		PageManageTaskList pageManageTaskList = new PageManageTaskList();
		pageManageTaskList.setEvent(PageManageTaskList.EVENT_UPDATE_PAYMENT);
		pageManageTaskList.start();
	}

	/**
	 * EVENT_UPDATE_SHIPMENT is handled only by ShipInfoUpdateTask, so only the shipment or
	 * pick-site list is refetched, with no recalculation.
	 */
	public void onUpdateShippment() {
		PageManageTaskList pageManageTaskList = new PageManageTaskList();
		pageManageTaskList.setEvent(PageManageTaskList.EVENT_UPDATE_SHIPMENT);
		pageManageTaskList.start();
	}

	/**
	 * EVENT_UPDATE_INVOICE runs the four invoice queries and nothing else.
	 */
	public void onUpdateInvoice() {
		PageManageTaskList pageManageTaskList = new PageManageTaskList();
		pageManageTaskList.setEvent(PageManageTaskList.EVENT_UPDATE_INVOICE);
		pageManageTaskList.start();
	}

	/**
	 * EVENT_UPDATE_COUPON_GIFT refreshes the security-pay block and recalculates. On this event
	 * the calculation also reparses the pay info under the returned OrderStr.
	 */
	public void onUpdateCoupongift() {
		PageManageTaskList pageManageTaskList = new PageManageTaskList();
		pageManageTaskList
				.setEvent(PageManageTaskList.EVENT_UPDATE_COUPON_GIFT);
		pageManageTaskList.start();
	}

	/**
	 * EVENT_UPDATE_USEBALANCE triggers the virtual-pay check, the security-pay block and the
	 * calculation.
	 */
	public void onUpdateUseBalance() {
		PageManageTaskList pageManageTaskList = new PageManageTaskList();
		pageManageTaskList.setEvent(PageManageTaskList.EVENT_UPDATE_USEBALANCE);
		pageManageTaskList.start();
	}

	/**
	 * Same event as the no-argument form. A non-null listener receives this run's callbacks
	 * instead of the controller's.
	 */
	public void onUpdateUseBalance(FillingOrderListener fillOrderListener) {
		PageManageTaskList pageManageTaskList = new PageManageTaskList();
		pageManageTaskList.setEvent(PageManageTaskList.EVENT_UPDATE_USEBALANCE);
		if (fillOrderListener != null)
			pageManageTaskList.setFillingOrderListener(fillOrderListener);
		pageManageTaskList.start();
	}

	/**
	 * EVENT_UPDATE_JING_DOU_PAY refreshes the security-pay block and recalculates. The calculation
	 * then reparses the pay info under OrderStr and calls fillJingDouPayInfo.
	 */
	public void onUpdateJdBeanPay() {
		PageManageTaskList pageManageTaskList = new PageManageTaskList();
		pageManageTaskList
				.setEvent(PageManageTaskList.EVENT_UPDATE_JING_DOU_PAY);
		pageManageTaskList.start();
	}

	public void onUpdateJdBeanPay(FillingOrderListener fillOrderListener) {
		PageManageTaskList pageManageTaskList = new PageManageTaskList();
		pageManageTaskList
				.setEvent(PageManageTaskList.EVENT_UPDATE_JING_DOU_PAY);
		if (fillOrderListener != null)
			pageManageTaskList.setFillingOrderListener(fillOrderListener);
		pageManageTaskList.start();
	}

	/**
	 * EVENT_SUBMIT recalculates first and then submits, because CalcInfoUpdateTask precedes
	 * SubmitOrderTask in the list. The calculation refreshes isMs and totalPrice before submission
	 * reads them, and it skips fillCalcInfo for this event.
	 */
	public void onSubmit() {
		PageManageTaskList pageManageTaskList = new PageManageTaskList();
		pageManageTaskList.setEvent(PageManageTaskList.EVENT_SUBMIT);
		pageManageTaskList.start();
	}

	/**
	 * Skips the recalculation and submits again, sending the captcha code and key held in the
	 * order's submit info. isMs keeps the value from the last calculation.
	 */
	public void onSubmitWithCaptcha() {
		PageManageTaskList pageManageTaskList = new PageManageTaskList();
		pageManageTaskList.setEvent(PageManageTaskList.EVENT_SUBMIT_WITH_CAPTCHA);
		pageManageTaskList.start();
	}

	/**
	 * Passing null leaves the per-call listener unset, so callbacks go to the controller listener.
	 */
	public void onGetCommonAddr() {
		onGetCommonAddr(null);
	}

	/**
	 * EVENT_GET_COMMON_ADDR fetches the saved addresses for the user's pin and stores them as the
	 * order's address list.
	 */
	public void onGetCommonAddr(FillingOrderListener fillOrderListener) {
		PageManageTaskList pageManageTaskList = new PageManageTaskList();
		pageManageTaskList.setEvent(PageManageTaskList.EVENT_GET_COMMON_ADDR);
		if (fillOrderListener != null)
			pageManageTaskList.setFillingOrderListener(fillOrderListener);
		pageManageTaskList.start();
	}

	public void onAddCommonAddr(CommAddr commAddr) {
		onAddCommonAddr(commAddr, null);
	}

	/**
	 * The address travels as arg1. AddCommonAddrTask ignores anything that is not a CommAddr, so a
	 * null address lets the run pass straight through to the finish callback.
	 */
	public void onAddCommonAddr(CommAddr commAddr,
			FillingOrderListener fillOrderListener) {
		PageManageTaskList pageManageTaskList = new PageManageTaskList();
		pageManageTaskList.setEvent(PageManageTaskList.EVENT_ADD_COMMON_ADDR);
		pageManageTaskList.setArg1(commAddr);
		if (fillOrderListener != null)
			pageManageTaskList.setFillingOrderListener(fillOrderListener);
		pageManageTaskList.start();
	}

	/**
	 * Sends the receiver's current CommAddr from the order model as the update; no address is
	 * passed in.
	 */
	public void onUpdateCommonAddr(FillingOrderListener fillOrderListener) {
		PageManageTaskList pageManageTaskList = new PageManageTaskList();
		pageManageTaskList.setEvent(PageManageTaskList.EVENT_UPDATE_ADDR);
		if (fillOrderListener != null)
			pageManageTaskList.setFillingOrderListener(fillOrderListener);
		pageManageTaskList.start();
	}

	public void onGetProvince() {
		onGetProvince(null);
	}

	/**
	 * EVENT_GET_PROVINCE cascades: provinces, then cities, areas and towns for the receiver's
	 * current selection.
	 */
	public void onGetProvince(FillingOrderListener fillOrderListener) {
		PageManageTaskList pageManageTaskList = new PageManageTaskList();
		pageManageTaskList.setEvent(PageManageTaskList.EVENT_GET_PROVINCE);
		if (fillOrderListener != null)
			pageManageTaskList.setFillingOrderListener(fillOrderListener);
		pageManageTaskList.start();
	}

	/**
	 * Fetches the province list only; no city, area or town task acts on EVENT_GET_PROVINCE_ONLY.
	 */
	public void onGetProvinceOnly(FillingOrderListener fillOrderListener) {
		PageManageTaskList pageManageTaskList = new PageManageTaskList();
		pageManageTaskList.setEvent(PageManageTaskList.EVENT_GET_PROVINCE_ONLY);
		if (fillOrderListener != null)
			pageManageTaskList.setFillingOrderListener(fillOrderListener);
		pageManageTaskList.start();
	}

	public void onGetCitysByProvinceId(Bundle arg) {
		onGetCitysByProvinceId(arg, null);
	}

	/**
	 * The Bundle's "province" int selects the province. The same Bundle reaches the area and town
	 * tasks of this run, and the name helpers may write "city", "area" and "town" into it to
	 * choose default children.
	 */
	public void onGetCitysByProvinceId(Bundle arg,
			FillingOrderListener fillOrderListener) {
		PageManageTaskList pageManageTaskList = new PageManageTaskList();
		pageManageTaskList.setEvent(PageManageTaskList.EVENT_GET_CITYS_BY_PROVINCE);
		pageManageTaskList.setArg1(arg);
		if (fillOrderListener != null)
			pageManageTaskList.setFillingOrderListener(fillOrderListener);
		pageManageTaskList.start();
	}

	public void onGetAreasByCityId(Bundle arg) {
		onGetAreasByCityId(arg, null);
	}

	/**
	 * The Bundle's "city" picks the city; the run continues to the towns of the resulting area.
	 */
	public void onGetAreasByCityId(Bundle arg,
			FillingOrderListener fillOrderListener) {
		PageManageTaskList pageManageTaskList = new PageManageTaskList();
		pageManageTaskList.setEvent(PageManageTaskList.EVENT_GET_AREAS_BY_CITY);
		pageManageTaskList.setArg1(arg);
		if (fillOrderListener != null)
			pageManageTaskList.setFillingOrderListener(fillOrderListener);
		pageManageTaskList.start();
	}

	public void onGetTownsByAreaId(Bundle arg) {
		onGetTownsByAreaId(arg, null);
	}

	/**
	 * The Bundle's "area" picks the area; only the town list is refetched.
	 */
	public void onGetTownsByAreaId(Bundle arg,
			FillingOrderListener fillOrderListener) {
		PageManageTaskList pageManageTaskList = new PageManageTaskList();
		pageManageTaskList.setEvent(PageManageTaskList.EVENT_GET_TOWNS_BY_AREA);
		pageManageTaskList.setArg1(arg);
		if (fillOrderListener != null)
			pageManageTaskList.setFillingOrderListener(fillOrderListener);
		pageManageTaskList.start();
	}

	/**
	 * Sets the listener even when it is null, which behaves like the overloads above because tasks
	 * fall back to the controller listener. EVENT_GET_INVOICE fetches invoice types and contents
	 * but skips the header and book queries.
	 */
	public void onGetInvoinceInfo(FillingOrderListener fillOrderListener) {
		PageManageTaskList pageManageTaskList = new PageManageTaskList();
		pageManageTaskList.setEvent(PageManageTaskList.EVENT_GET_INVOICE);
		pageManageTaskList.setFillingOrderListener(fillOrderListener);
		pageManageTaskList.start();
	}

	/**
	 * EVENT_GET_SHIPMENT runs the shipment query and the post-address step, but not the payment
	 * list.
	 */
	public void onGetShipment(FillingOrderListener fillOrderListener) {
		PageManageTaskList pageManageTaskList = new PageManageTaskList();
		pageManageTaskList.setEvent(PageManageTaskList.EVENT_GET_SHIPMENT);
		pageManageTaskList.setFillingOrderListener(fillOrderListener);
		pageManageTaskList.start();
	}

	/**
	 * EVENT_GET_PICKSITES is handled only by ShipInfoUpdateTask. It asks for pick sites when the
	 * selected payment id is 3 and for shipment types otherwise.
	 */
	public void onGetPickSites(FillingOrderListener fillOrderListener) {
		PageManageTaskList pageManageTaskList = new PageManageTaskList();
		pageManageTaskList.setEvent(PageManageTaskList.EVENT_GET_PICKSITES);
		pageManageTaskList.setFillingOrderListener(fillOrderListener);
		pageManageTaskList.start();
	}

	/**
	 * EVENT_GET_PAYMENT reloads payment types, then shipment and the post-address step, so those
	 * follow the newly matched payment.
	 */
	public void onGetPayment(FillingOrderListener fillOrderListener) {
		PageManageTaskList pageManageTaskList = new PageManageTaskList();
		pageManageTaskList.setEvent(PageManageTaskList.EVENT_GET_PAYMENT);
		pageManageTaskList.setFillingOrderListener(fillOrderListener);
		pageManageTaskList.start();
	}

	/**
	 * EVENT_GET_COUPON fetches the coupon list and also reruns the virtual-pay check.
	 */
	public void onGetCoupon(FillingOrderListener fillOrderListener) {
		PageManageTaskList pageManageTaskList = new PageManageTaskList();
		pageManageTaskList.setEvent(PageManageTaskList.EVENT_GET_COUPON);
		pageManageTaskList.setFillingOrderListener(fillOrderListener);
		pageManageTaskList.start();
	}

	/**
	 * EVENT_GET_GIFT fetches the gift card list and also reruns the virtual-pay check.
	 */
	public void onGetGift(FillingOrderListener fillOrderListener) {
		PageManageTaskList pageManageTaskList = new PageManageTaskList();
		pageManageTaskList.setEvent(PageManageTaskList.EVENT_GET_GIFT);
		pageManageTaskList.setFillingOrderListener(fillOrderListener);
		pageManageTaskList.start();
	}

	/**
	 * Acts only in the EASYBUY modes, where EasyBuyModifyTemplateTask is registered. In
	 * FILLING_ORDER mode no task handles EVENT_MODIFY_EASYBUY, so only the start and finish
	 * callbacks run.
	 */
	public void onSubmitModifyTemplate(FillingOrderListener fillOrderListener) {
		PageManageTaskList pageManageTaskList = new PageManageTaskList();
		pageManageTaskList
				.setEvent(PageManageTaskList.EVENT_MODIFY_EASYBUY);
		pageManageTaskList.setFillingOrderListener(fillOrderListener);
		pageManageTaskList.start();
	}

	/**
	 * As with modification, only the EASYBUY task lists contain AddEasyBuyTemplateTask.
	 */
	public void onSubmitAddTemplate(FillingOrderListener fillOrderListener) {
		PageManageTaskList pageManageTaskList = new PageManageTaskList();
		pageManageTaskList.setEvent(PageManageTaskList.EVENT_ADD_EASYBUY);
		pageManageTaskList.setFillingOrderListener(fillOrderListener);
		pageManageTaskList.start();
	}

	/**
	 * EVENT_DELETE_ADDR deletes the receiver's address by id. Because GetCommonAddrTask is
	 * registered after DeleteCommonAddrTask, the same run then reloads the address list.
	 */
	public void onDeleteCommAddr(FillingOrderListener fillOrderListener) {
		PageManageTaskList pageManageTaskList = new PageManageTaskList();
		pageManageTaskList.setEvent(PageManageTaskList.EVENT_DELETE_ADDR);
		if (fillOrderListener != null)
			pageManageTaskList.setFillingOrderListener(fillOrderListener);
		pageManageTaskList.start();
	}

	/**
	 * One run of the page workflow for a single event. A fresh instance is built per call, so arg1
	 * and the per-call listener are never carried from one run to the next. All runs share the
	 * controller's order model and isMs.
	 */
	public class PageManageTaskList extends TaskList {

		/**
		 * Event codes only need to be distinct. Tasks compare event against them for equality, and
		 * nothing depends on their numeric order, so EVENT_SUBMIT_WITH_CAPTCHA can be 28 out of
		 * sequence.
		 */
		public final static int EVENT_INIT_PAGE = 0;

		public final static int EVENT_UPDATE_RECEIVER = 1;

		public final static int EVENT_UPDATE_PAYMENT = 2;

		public final static int EVENT_UPDATE_SHIPMENT = 3;

		public final static int EVENT_UPDATE_INVOICE = 4;

		public final static int EVENT_UPDATE_COUPON_GIFT = 5;

		public final static int EVENT_UPDATE_USEBALANCE = 6;

		public final static int EVENT_UPDATE_VIRTUAL_PAY_AVAILABLE = 7;

		public final static int EVENT_SUBMIT = 8;
		
		public final static int EVENT_SUBMIT_WITH_CAPTCHA = 28;

		public final static int EVENT_GET_COMMON_ADDR = 9;

		public final static int EVENT_ADD_COMMON_ADDR = 10;

		public final static int EVENT_GET_PROVINCE = 11;

		public final static int EVENT_GET_CITYS_BY_PROVINCE = 12;

		public final static int EVENT_GET_AREAS_BY_CITY = 13;

		public final static int EVENT_GET_TOWNS_BY_AREA = 14;

		public final static int EVENT_GET_INVOICE = 15;

		public final static int EVENT_GET_PAYMENT = 16;

		public final static int EVENT_GET_PICKSITES = 17;

		public final static int EVENT_GET_SHIPMENT = 18;

		public final static int EVENT_GET_COUPON = 19;

		public final static int EVENT_GET_GIFT = 20;

		public final static int EVENT_MODIFY_EASYBUY = 21;

		public final static int EVENT_ADD_EASYBUY = 22;

		public final static int EVENT_DELETE_ADDR = 23;

		public final static int EVENT_UPDATE_ADDR = 24;

		public final static int EVENT_SHOW_SECUTITYPAY_BLOCK_LOCK_4_CLIENT = 25;

		public final static int EVENT_GET_PROVINCE_ONLY = 26;

		public final static int EVENT_UPDATE_JING_DOU_PAY = 27;

		/**
		 * The controller always uses this constructor, passing true to TaskList.
		 */
		public PageManageTaskList() {
			super(true);
		}

		public PageManageTaskList(boolean multiThread) {
			super(multiThread);
		}

		/**
		 * -1 means no event; start() does nothing until setEvent supplies another value.
		 */
		public int event = -1;

		/**
		 * Per-run argument: either a CommAddr for adding an address or a Bundle of district ids
		 * for the cascade. Tasks check its type before casting.
		 */
		private Object arg1;

		public void setArg1(Object arg) {
			this.arg1 = arg;
		}

		/**
		 * When set, receives this run's callbacks in place of mFillingOrderListener.
		 */
		private FillingOrderListener mFOListener;

		public void setFillingOrderListener(FillingOrderListener fillOrderListener) {
			mFOListener = fillOrderListener;
		}

		/**
		 * Tells the chosen listener the run has begun, then moves on at once without a request.
		 */
		private class StartTask implements Task {
			@Override
			public void run() {
				if (mFOListener != null)
					mFOListener.onStart();
				else if (mFillingOrderListener != null)
					mFillingOrderListener.onStart();
				doNext();
			}
		}

		/**
		 * Acts only on EVENT_INIT_PAGE: copies the logged-in pin into the order's user info and
		 * lets the listener prefill from the cart. A failure reading the login user is swallowed
		 * so the page still loads. In FILLING_ORDER mode it runs after GetLastOrderInfoTask has
		 * merged the last order.
		 */
		private class FirstUserInfoTask implements Task {
			@Override
			public void run() {
				ifDestroyedThenReturn();
				if (event != EVENT_INIT_PAGE) {
					doNext();
				} else {
					// 初始化
					try {
						mPostOrderInfo.getUserInfo().setPin(LoginControl.getLoginUser().getPin());// 设置pin
					} catch (Exception e) {
					}
					// 从本地设置好之前的订单信息
					mFillingOrderListener.fillDataFromShoppingCar();
					doNext();
				}
			}
		}

		/**
		 * Loads the priced commodity list for the receiver's province, city, area and town. Its
		 * position and timing depend on UserInfo.isReceiverChange(). When false, init() registers
		 * it near the start, and it calls doNext right after queuing the request, so later tasks
		 * do not wait for the response. When true, it sits after the calculation and calls doNext
		 * only from the response callback, on both the success and the failure path.
		 */
		private class GetCommodityList implements Task {
			@Override
			public void run() {
				ifDestroyedThenReturn();
				if (event != EVENT_INIT_PAGE
						&& event != EVENT_UPDATE_RECEIVER) {
					doNext();
				} else {
					HttpSetting httpSetting = new HttpSetting();
					httpSetting.setFunctionId(functionIdCommodityList);
					httpSetting.setNotifyUser(true);
					httpSetting.putJsonParam("syntype", "1");
					try {
						httpSetting
								.putJsonParam("provinceId", ""
										+ mPostOrderInfo.getUserInfo()
												.getProvinceID());
						httpSetting
								.putJsonParam("cityId", ""
										+ mPostOrderInfo.getUserInfo()
												.getCityID());
						httpSetting.putJsonParam("areaId", ""
								+ mPostOrderInfo.getUserInfo().getAreaID());
						httpSetting.putJsonParam("townId", ""
								+ mPostOrderInfo.getUserInfo().getTownID());
					} catch (Exception e1) {
					}
					// noPinOrder is sent only for a logged-in user whose cart has not yet been
					// synced.
					if (LoginControl.isLogin()
							&& !LoginControl.isAlreadySyncCart()) {
						httpSetting.putJsonParam("noPinOrder", "1");
					}
					httpSetting.putJsonParam("cartuuid",
							StatisticsReportUtil.readCartUUID());

					httpSetting
							.setListener(new HttpGroup.OnCommonListener() {

								@Override
								public void onReady(
										HttpSettingParams httpSettingParams) {
								}

								@Override
								public void onError(HttpError error) {
								}

								@Override
								public void onEnd(HttpResponse httpResponse) {
									ifDestroyedThenReturn();
									JSONObjectProxy jsonRoot = httpResponse
											.getJSONObject();
									String imageDomain = jsonRoot
											.getStringOrNull("imageDomain");
									JSONArrayPoxy commodityListJson = jsonRoot
											.getJSONArrayOrNull("commodities");
									try {
										ArrayList<OrderCommodity> commodityList = mPostOrderInfo
												.getCommodityList();
										// Empties the shared list in place before appending, so
										// holders of the same list object see the replacement
										// rather than old and new entries together.
										if (commodityList.size() >= 1) {
											commodityList.clear();
										}
										commodityList.addAll(OrderCommodity
												.toList(commodityListJson,
														imageDomain));

										// Advances here only in the deferred form; in the early
										// form doNext was already called at queue time.
										if (UserInfo.isReceiverChange()) {
											doNext();
										}

										if (mFOListener != null)
											mFOListener.fillCommodityList();
										else if (mFillingOrderListener != null)
											mFillingOrderListener
													.fillCommodityList();
									} catch (Exception e) {
										if (UserInfo.isReceiverChange()) {
											doNext();
										}
									}
								}
							});
					addHttpSetting(httpSetting);
					// Without a receiver change, the run moves on without waiting, and onEnd later
					// just refills the list.
					if (!UserInfo.isReceiverChange()) {
						doNext();
					}
				}
			}
		}

		/**
		 * For init and receiver changes, redraws the receiver details unless
		 * OrderInfo.isFirstOrder() is true; no request is sent.
		 */
		private class ReceiverInfoUpdateTask implements Task {
			@Override
			public void run() {
				ifDestroyedThenReturn();
				if (event != EVENT_INIT_PAGE
						&& event != EVENT_UPDATE_RECEIVER) {
					doNext();
				} else {
					if (!OrderInfo.isFirstOrder())
						// 刷新 UI
						mFillingOrderListener.fillReceiverInfo();// 填充收货人信息
					doNext();
				}
			}
		}

		/**
		 * Init only: sends the checked cart and merges the server's lastOderInfo object into the
		 * order. Missing or malformed data is ignored, and the run still advances.
		 */
		private class GetLastOrderInfoTask implements Task {
			@Override
			public void run() {
				ifDestroyedThenReturn();
				if (event != EVENT_INIT_PAGE) {
					doNext();
				} else {
					HttpSetting httpSetting = new HttpSetting();
					httpSetting.setFunctionId(functionIdLastOrder);
					httpSetting.putJsonParam("CartStr",
							cartResponse.toCheckedCartStr());					
					httpSetting.putJsonParam("SupportJdBean",
							true);
					httpSetting.setNotifyUser(true);
					httpSetting.setListener(new HttpGroup.OnAllListener() {
						@Override
						public void onStart() {
						}

						@Override
						public void onError(HttpError error) {
						}

						@Override
						public void onProgress(int max, int progress) {
						}

						@Override
						public void onEnd(HttpResponse httpResponse) {
							ifDestroyedThenReturn();
							try {
								JSONObjectProxy jsonLastOrder = httpResponse
										.getJSONObject().getJSONObject(
												"lastOderInfo");
								mPostOrderInfo
										.update(jsonLastOrder, 1);
							} catch (Exception e) {
							}
							doNext();
						}
					});
					addHttpSetting(httpSetting);
				}
			}
		}

		/**
		 * Queries the used balance against the current cart and order on init, receiver and
		 * payment changes, but only in FILLING_ORDER mode. In the EASYBUY modes the task is
		 * registered yet always skips.
		 */
		private class UsedBalanceUpdateTask implements Task {
			@Override
			public void run() {
				ifDestroyedThenReturn();
				if (event != EVENT_INIT_PAGE
						&& event != EVENT_UPDATE_RECEIVER
						&& event != EVENT_UPDATE_PAYMENT) {
					doNext();
				} else if (mMode != Mode.FILLING_ORDER) {
					doNext();
				} else {
					HttpSetting httpSetting = new HttpSetting();
					httpSetting.setFunctionId(functionIdUsedBalance);
					try {
						httpSetting.putJsonParam("CartStr",
								cartResponse.toCheckedCartStr());
						httpSetting.putJsonParam("OrderStr",
								mPostOrderInfo.toJsonObjectForOrderStr());
					} catch (Exception e) {
					}
					httpSetting.setNotifyUser(true);
					httpSetting.setListener(new HttpGroup.OnAllListener() {
						@Override
						public void onStart() {
						}

						@Override
						public void onError(HttpError error) {
						}

						@Override
						public void onProgress(int max, int progress) {
						}

						@Override
						public void onEnd(HttpResponse httpResponse) {
							ifDestroyedThenReturn();
							try {
								JSONObjectProxy jsonObject = httpResponse
										.getJSONObject().getJSONObject(
												"usedBalanceMap");
								mPostOrderInfo.getUseBalanceInfo().update(
										jsonObject, 15);

								if (mFOListener != null)
									mFOListener.fillUsedBalanceInfo();
								else if (mFillingOrderListener != null)
									mFillingOrderListener.fillUsedBalanceInfo();
							} catch (Exception e) {
							}
							doNext();
						}
					});
					addHttpSetting(httpSetting);
				}
			}
		}

		/**
		 * Posts the CommAddr from arg1 as a new saved address and reports the server's Flag and
		 * Message to the listener.
		 */
		private class AddCommonAddrTask implements Task {
			@Override
			public void run() {
				ifDestroyedThenReturn();
				if (event != EVENT_ADD_COMMON_ADDR) {
					doNext();
				} else // 增加常用地址
				{
					// A null or non-CommAddr arg1 skips the request instead of failing the cast.
					if (arg1 == null || !(arg1 instanceof CommAddr)) {
						doNext();
						return;
					}
					CommAddr newCommAddr = (CommAddr) arg1;
					HttpSetting httpSetting = new HttpSetting();
					httpSetting.setFunctionId(functionIdAddAddress);
					try {
						httpSetting.setJsonParams(newCommAddr
								.toJsonObjectForAdd());
					} catch (Exception e) {
					}
					httpSetting.setNotifyUser(true);
					httpSetting.setListener(new HttpGroup.OnAllListener() {
						@Override
						public void onStart() {
						}

						@Override
						public void onError(HttpError error) {
						}

						@Override
						public void onProgress(int max, int progress) {
						}

						@Override
						public void onEnd(HttpResponse httpResponse) {
							ifDestroyedThenReturn();
							try {
								JSONObjectProxy jsonObject = httpResponse
										.getJSONObject();
								// Values reported when addAddress is missing: false with a null
								// message. If Flag parses but Message does not, the parsed flag is
								// kept with a null message.
								String message = null;
								boolean flag = false;
								try {
									JSONObjectProxy addAddressJSON = jsonObject
											.getJSONObject("addAddress");
									flag = addAddressJSON.getBoolean("Flag");
									message = addAddressJSON.getString("Message");
								} catch (JSONException e) {
								}

								if (mFOListener != null)
									mFOListener.fillAddCommonAddr(flag, message);
								else if (mFillingOrderListener != null)
									mFillingOrderListener.fillAddCommonAddr(
											flag, message);
							} catch (Exception e) {
							}
							doNext();
						}
					});
					addHttpSetting(httpSetting);
				}
			}
		}

		/**
		 * Fetches saved addresses for the user's pin, both on EVENT_GET_COMMON_ADDR and after a
		 * delete.
		 */
		private class GetCommonAddrTask implements Task {
			@Override
			public void run() {
				ifDestroyedThenReturn();
				if (event != EVENT_GET_COMMON_ADDR && event != EVENT_DELETE_ADDR) {
					doNext();
				} else // 获取常用地址
				{
					HttpSetting httpSetting = new HttpSetting();
					httpSetting.setFunctionId(functionIdGetAddressByPin);
					try {
						httpSetting.putJsonParam("pin",
								mPostOrderInfo.getUserInfo().getPin());
					} catch (Exception e) {
					}
					httpSetting.setNotifyUser(true);
					httpSetting.setListener(new HttpGroup.OnAllListener() {
						@Override
						public void onStart() {
						}

						@Override
						public void onError(HttpError error) {
						}

						@Override
						public void onProgress(int max, int progress) {
						}

						@Override
						public void onEnd(HttpResponse httpResponse) {
							ifDestroyedThenReturn();
							try {
								ArrayList<CommAddr> list = CommAddr.toList(httpResponse.getJSONObject().getJSONArray("addressList"),
										12);
								// A null or empty result stores a fresh empty list, so the order
								// never keeps the previous addresses after a reload.
								if (list != null && list.size() > 0) {
									mPostOrderInfo.setAddrList(list);
								} else {
									mPostOrderInfo.setAddrList(new ArrayList<CommAddr>());
								}
								if (mFOListener != null)
									mFOListener.fillGetCommonAddr();
								else if (mFillingOrderListener != null)
									mFillingOrderListener.fillGetCommonAddr();
							} catch (Exception e) {
							}
							doNext();
						}
					});
					addHttpSetting(httpSetting);
				}
			}
		}

		/**
		 * Loads the province list for either province event and names the receiver's current
		 * province from it.
		 */
		private class GetProvincesTask implements Task {
			@Override
			public void run() {
				ifDestroyedThenReturn();
				if (event != EVENT_GET_PROVINCE
						&& event != EVENT_GET_PROVINCE_ONLY)
					doNext();
				else {
					HttpSetting httpSetting = new HttpSetting();
					httpSetting.setFunctionId(functionIdOrderAddress);

					try {
						httpSetting
								.setJsonParams(mPostOrderInfo
										.toJsonObjectForGetProvinces());
					} catch (Exception e) {
					}
					httpSetting.setNotifyUser(true);
					httpSetting.setListener(new HttpGroup.OnAllListener() {
						@Override
						public void onStart() {
						}

						@Override
						public void onError(HttpError error) {
						}

						@Override
						public void onProgress(int max, int progress) {
						}

						@Override
						public void onEnd(HttpResponse httpResponse) {
							ifDestroyedThenReturn();
							try {
								JSONObjectProxy jsonObject = httpResponse
										.getJSONObject().getJSONObjectOrNull(
												"provinceInfo");
								// Without a provinceInfo object, the stored list and name stay as
								// they were, but the listener is still told to refill.
								if (jsonObject != null) {
									DistrictInfo serverProvincesInfo = mPostOrderInfo
											.getServerProvincesInfo();
									// 将服务端数据解析到本地数据模型中
									serverProvincesInfo.update(jsonObject,
											2, -1);
									// 设置收货人地址中的省份的名字
									setDistrictProvinceName(
											serverProvincesInfo,
											mPostOrderInfo.getUserInfo()
													.getCommAddr()
													.getProvinceId());
								}
								if (mFOListener != null)
									mFOListener.fillProvincesAddr();// 刷新省份数据列表
								else if (mFillingOrderListener != null)
									mFillingOrderListener
											.fillProvincesAddr();// 刷新省份数据列表
							} catch (Exception e) {
							}
							doNext();
						}
					});
					addHttpSetting(httpSetting);
				}
			}
		}

		/**
		 * Loads cities for the receiver's province. A province from the Bundle in arg1 replaces
		 * the current one when it differs.
		 */
		private class GetCitysTask implements Task {

			/**
			 * Kept on the task so the response callback parses with the same province id the
			 * request was sent with.
			 */
			private Integer id;

			@Override
			public void run() {
				ifDestroyedThenReturn();
				if (event != EVENT_GET_CITYS_BY_PROVINCE && event != EVENT_GET_PROVINCE)
					doNext();
				else {
					CommAddr commAddr = mPostOrderInfo.getUserInfo()
							.getCommAddr();
					// With no CommAddr, nothing is sent and doNext is not called here.
					if (commAddr != null) {
						id = commAddr.getProvinceId();
						if (arg1 != null && arg1 instanceof Bundle) {
							// Bundle.getInt yields 0 for a missing key, so a Bundle without
							// "province" compares as province 0.
							Integer newId = ((Bundle) arg1).getInt("province");
							if (newId != null && !newId.equals(id)) {
								// A new province makes the old city, area and town invalid, so
								// their ids are cleared and the address text fields emptied. The
								// null city id is what lets setDistrictCityName pick a default
								// city and write it into the Bundle for GetAreasTask.
								commAddr.setProvinceId(newId);
								commAddr.setCityId(null);// 城市id
								commAddr.setAreaId(null);// 地区ID
								commAddr.setTownId(null);// 乡镇（城区）ID
								id = newId;
								commAddr.setWhere("");
								commAddr.setZip("");
								commAddr.setMail("");
							}
						}
						HttpSetting httpSetting = new HttpSetting();
						httpSetting.setFunctionId(functionIdOrderAddress);
						try {
							httpSetting.setJsonParams(mPostOrderInfo
									.toJsonObjectForGetCitysByProvinceId(id));
						} catch (Exception e) {
						}
						httpSetting.setNotifyUser(true);
						httpSetting.setListener(new HttpGroup.OnAllListener() {
							@Override
							public void onStart() {
							}

							@Override
							public void onError(HttpError error) {
							}

							@Override
							public void onProgress(int max, int progress) {
							}

							@Override
							public void onEnd(HttpResponse httpResponse) {
								ifDestroyedThenReturn();
								try {
									JSONObjectProxy jsonObject = httpResponse
											.getJSONObject().getJSONObject(
													"provinceInfo");

									DistrictInfo serverCitysInfo = mPostOrderInfo
											.getServerCitysInfo();
									// Empties the previous city list before parsing, so cities of
									// the old province are not kept alongside the new ones.
									int getSize = serverCitysInfo
											.getAllAddressItem().size();
									if (getSize > 0) {
										serverCitysInfo.removeAll();
									}
									// 将服务端数据解析到本地数据模型中
									serverCitysInfo.update(jsonObject,
											3, id);
									// 设置收货人地址中的城市的名字
									setDistrictCityName(
											serverCitysInfo,
											mPostOrderInfo.getUserInfo()
													.getCommAddr().getCityId(),
											arg1);
									if (mFOListener != null)
										mFOListener.fillCitysAddr();// 刷新城市数据列表
									else if (mFillingOrderListener != null)
										mFillingOrderListener.fillCitysAddr();// 刷新城市数据列表
								} catch (Exception e) {
								}
								doNext();
							}
						});
						addHttpSetting(httpSetting);
					}
				}
			}
		}

		/**
		 * Loads areas for the receiver's city on the city event and the two events above it in the
		 * cascade. A city from the Bundle's "city" key, which the city step may have just filled,
		 * takes precedence.
		 */
		private class GetAreasTask implements Task {
			private Integer id;

			@Override
			public void run() {
				ifDestroyedThenReturn();
				if (event != EVENT_GET_AREAS_BY_CITY && event != EVENT_GET_PROVINCE && event != EVENT_GET_CITYS_BY_PROVINCE)
					doNext();
				else {
					CommAddr commAddr = mPostOrderInfo.getUserInfo()
							.getCommAddr();
					if (commAddr != null)
						id = commAddr.getCityId();

					// Example: after a province change the city id is null, and
					// setDistrictCityName put a default city X into "city". newId X differs from
					// null, so the city becomes X, the area and town ids are cleared, and areas of
					// X are requested.
					if (arg1 != null && arg1 instanceof Bundle) {
						Integer newId = ((Bundle) arg1).getInt("city");
						if (newId != null && !newId.equals(id)) {
							commAddr.setCityId(newId);
							commAddr.setAreaId(null);// 地区ID
							commAddr.setTownId(null);// 乡镇（城区）ID
							id = newId;
						}
					}

					HttpSetting httpSetting = new HttpSetting();
					httpSetting.setFunctionId(functionIdOrderAddress);
					try {
						httpSetting
								.setJsonParams(mPostOrderInfo
										.toJsonObjectForGetAreasByCityId(id));
					} catch (Exception e) {
					}
					httpSetting.setNotifyUser(true);
					httpSetting.setListener(new HttpGroup.OnAllListener() {
						@Override
						public void onStart() {
						}

						@Override
						public void onError(HttpError error) {
						}

						@Override
						public void onProgress(int max, int progress) {
						}

						@Override
						public void onEnd(HttpResponse httpResponse) {
							ifDestroyedThenReturn();
							try {
								JSONObjectProxy jsonObject = httpResponse
										.getJSONObject().getJSONObject(
												"provinceInfo");
								DistrictInfo serverAreasInfo = mPostOrderInfo
										.getServerAreasInfo();
								int getSize = serverAreasInfo
										.getAllAddressItem().size();
								// Same reset as for cities, so areas of a previous city are
								// dropped.
								if (getSize > 0) {
									serverAreasInfo.removeAll();
								}
								// 将服务端数据解析到本地数据模型中
								serverAreasInfo.update(jsonObject,
										4, id);
								// 设置收货人地址中的地区的名字
								setDistrictAreaName(serverAreasInfo, mPostOrderInfo
												.getUserInfo().getCommAddr()
												.getAreaId(), arg1);
								if (mFOListener != null)
									mFOListener.fillAreasAddr();// 刷新地区数据列表
								else if (mFillingOrderListener != null)
									mFillingOrderListener.fillAreasAddr();// 刷新地区数据列表
							} catch (Exception e) {
							}
							doNext();
						}
					});
					addHttpSetting(httpSetting);
				}
			}
		}

		/**
		 * Loads towns for the receiver's area on every address event except
		 * EVENT_GET_PROVINCE_ONLY, reading a new area from the Bundle's "area" key. It is
		 * registered only in FILLING_ORDER mode.
		 */
		private class GetTownsTask implements Task {
			private Integer id;

			@Override
			public void run() {
				ifDestroyedThenReturn();
				if (event != EVENT_GET_TOWNS_BY_AREA && event != EVENT_GET_PROVINCE && event != EVENT_GET_CITYS_BY_PROVINCE
						   && event != EVENT_GET_AREAS_BY_CITY)
					doNext();
				else {
					CommAddr commAddr = mPostOrderInfo.getUserInfo()
							.getCommAddr();
					id = commAddr.getAreaId();
					if (arg1 != null && arg1 instanceof Bundle) {
						Integer newId = ((Bundle) arg1).getInt("area");
						// Choosing a different area invalidates the town, so its id is cleared
						// before the request.
						if (newId != null && !newId.equals(id)) {
							commAddr.setAreaId(newId);
							commAddr.setTownId(null);// 乡镇（城区）ID
							id = newId;
						}
					}
					HttpSetting httpSetting = new HttpSetting();
					httpSetting.setFunctionId(functionIdOrderAddress);
					try {
						httpSetting
								.setJsonParams(mPostOrderInfo
										.toJsonObjectForGetTownByAreaId(id));
					} catch (Exception e) {
					}
					httpSetting.setNotifyUser(true);
					httpSetting.setListener(new HttpGroup.OnCommonListener() {
						@Override
						public void onReady(HttpSettingParams httpSettingParams) {
						}

						@Override
						public void onError(HttpError error) {
						}

						@Override
						public void onEnd(HttpResponse httpResponse) {
							ifDestroyedThenReturn();
							try {
								JSONObjectProxy jsonObject = httpResponse
										.getJSONObject().getJSONObject(
												"provinceInfo");
								DistrictInfo serverTownsInfo = mPostOrderInfo
										.getServerTownsInfo();
								int getSize = serverTownsInfo
										.getAllAddressItem().size();
								if (getSize > 0) {
									serverTownsInfo.removeAll();
								}
								// 将服务端数据解析到本地数据模型中
								serverTownsInfo.update(jsonObject,
										5, id);
								// 设置收货人地址中的乡镇（城区）的名字
								setDistrictTownName(
										serverTownsInfo,
										mPostOrderInfo.getUserInfo()
												.getCommAddr().getTownId(),
										arg1);
								if (mFOListener != null)
									mFOListener.fillTownsAddr();// 刷新乡镇（街道）数据列表
								else if (mFillingOrderListener != null)
									mFillingOrderListener.fillTownsAddr();// 刷新乡镇（街道）数据列表
							} catch (Exception e) {
							}
							doNext();
						}
					});
					addHttpSetting(httpSetting);
				}
			}
		}

		/**
		 * Invoice types for init, receiver, payment and invoice changes, and for
		 * EVENT_GET_INVOICE.
		 */
		private class InvoiceTypesUpdateTask implements Task {
			@Override
			public void run() {
				ifDestroyedThenReturn();
				if (event != EVENT_INIT_PAGE
						&& event != EVENT_UPDATE_RECEIVER
						&& event != EVENT_UPDATE_PAYMENT
						&& event != EVENT_UPDATE_INVOICE
						&& event != EVENT_GET_INVOICE) {
					doNext();
				} else {
					HttpSetting httpSetting = new HttpSetting();
					httpSetting.setFunctionId(functionIdInvoiceTypes);
					try {

						httpSetting.putJsonParam("OrderStr",
								mPostOrderInfo.toJsonObjectForOrderStr());
					} catch (Exception e) {
					}
					httpSetting.setNotifyUser(true);
					httpSetting.setListener(new HttpGroup.OnAllListener() {
						@Override
						public void onStart() {
						}

						@Override
						public void onError(HttpError error) {
						}

						@Override
						public void onProgress(int max, int progress) {
						}

						@Override
						public void onEnd(HttpResponse httpResponse) {
							ifDestroyedThenReturn();
							try {
								JSONObjectProxy jsonObject = httpResponse
										.getJSONObject();
								{
									JSONObjectProxy invoiceTypeInfo = jsonObject
											.getJSONObjectOrNull("invoiceTypesInfo");
									// Falls back to invoiceHeaderTypeInfo when invoiceTypesInfo is
									// absent; with both absent, null is passed to update.
									if (invoiceTypeInfo == null) {
										invoiceTypeInfo = jsonObject
												.getJSONObjectOrNull("invoiceHeaderTypeInfo");
									}
									mPostOrderInfo.getInvoiceInfo().update(
											invoiceTypeInfo,
											6);
								}
							} catch (Exception e) {
							}
							doNext();
						}
					});
					addHttpSetting(httpSetting);
				}
			}
		}

		/**
		 * Invoice header types, on the same events except EVENT_GET_INVOICE.
		 */
		private class InvoiceHeaderTypesUpdateTask implements Task {
			@Override
			public void run() {
				ifDestroyedThenReturn();
				if (event != EVENT_INIT_PAGE
						&& event != EVENT_UPDATE_RECEIVER
						&& event != EVENT_UPDATE_PAYMENT
						&& event != EVENT_UPDATE_INVOICE) {
					doNext();
				} else {
					HttpSetting httpSetting = new HttpSetting();
					httpSetting.setFunctionId(functionIdInvoiceHeaderTypes);
					try {
						httpSetting.putJsonParam("OrderStr",
								mPostOrderInfo.toJsonObjectForOrderStr());
					} catch (Exception e) {
					}
					httpSetting.setNotifyUser(true);
					httpSetting.setListener(new HttpGroup.OnAllListener() {
						@Override
						public void onStart() {
						}

						@Override
						public void onError(HttpError error) {
						}

						@Override
						public void onProgress(int max, int progress) {
						}

						@Override
						public void onEnd(HttpResponse httpResponse) {
							ifDestroyedThenReturn();
							try{
							JSONObjectProxy invoiceHeaderInfo = httpResponse
									.getJSONObject().getJSONObject(
											"invoiceHeaderTypeInfo");
							mPostOrderInfo.getInvoiceInfo().update(
									invoiceHeaderInfo,
									7);
							}catch (Exception e) {
							}
							doNext();
						}
					});
					addHttpSetting(httpSetting);
				}
			}
		}

		/**
		 * Invoice contents for the checked cart and current order.
		 */
		private class InvoiceContentsUpdateTask implements Task {
			@Override
			public void run() {
				ifDestroyedThenReturn();
				if (event != EVENT_INIT_PAGE
						&& event != EVENT_UPDATE_RECEIVER
						&& event != EVENT_UPDATE_PAYMENT
						&& event != EVENT_UPDATE_INVOICE
						&& event != EVENT_GET_INVOICE) {
					doNext();
				} else {
					HttpSetting httpSetting = new HttpSetting();
					httpSetting.setFunctionId(functionIdInvoiceContentsGeneral);
					try {
						httpSetting.putJsonParam("CartStr",
								cartResponse.toCheckedCartStr());
						httpSetting.putJsonParam("OrderStr",
								mPostOrderInfo.toJsonObjectForOrderStr());
					} catch (Exception e) {
					}
					httpSetting.setNotifyUser(true);
					httpSetting.setListener(new HttpGroup.OnAllListener() {
						@Override
						public void onStart() {
						}

						@Override
						public void onError(HttpError error) {
						}

						@Override
						public void onProgress(int max, int progress) {
						}

						@Override
						public void onEnd(HttpResponse httpResponse) {
							ifDestroyedThenReturn();
							try {
								JSONObjectProxy jsonObject = httpResponse
										.getJSONObject();
								mPostOrderInfo.getInvoiceInfo().update(
										jsonObject, 9);
							} catch (Exception e) {
							}
							// The listener is told to refill invoice info even when parsing
							// failed, except while OrderInfo.isFirstOrder() is true.
							if (!OrderInfo.isFirstOrder()) {
								if (mFOListener != null)
									mFOListener.fillInvoinceInfo();
								else if (mFillingOrderListener != null)
									mFillingOrderListener.fillInvoinceInfo();
							}
							doNext();
						}
					});
					addHttpSetting(httpSetting);
				}
			}
		}

		/**
		 * Book invoice contents, only in FILLING_ORDER mode and not on EVENT_GET_INVOICE.
		 */
		private class InvoiceContentsBookUpdateTask implements Task {
			@Override
			public void run() {
				ifDestroyedThenReturn();
				if (event != EVENT_INIT_PAGE
						&& event != EVENT_UPDATE_RECEIVER
						&& event != EVENT_UPDATE_PAYMENT
						&& event != EVENT_UPDATE_INVOICE) {
					doNext();
				} else if (mMode != Mode.FILLING_ORDER) {
					doNext();
				} else {
					HttpSetting httpSetting = new HttpSetting();
					httpSetting.setFunctionId(functionIdInvoiceContentsBook);
					try {
						httpSetting.putJsonParam("OrderStr",
								mPostOrderInfo.toJsonObjectForOrderStr());
					} catch (Exception e) {
					}
					httpSetting.setNotifyUser(true);
					httpSetting.setListener(new HttpGroup.OnAllListener() {
						@Override
						public void onStart() {
						}

						@Override
						public void onError(HttpError error) {
						}

						@Override
						public void onProgress(int max, int progress) {
						}

						@Override
						public void onEnd(HttpResponse httpResponse) {
							ifDestroyedThenReturn();
							try {
								JSONObjectProxy jsonObject = httpResponse
										.getJSONObject().getJSONObject(
												"InvoiceContents");
								mPostOrderInfo.getInvoiceInfo().update(
										jsonObject, 8);
							} catch (Exception e) {
							}
							doNext();
						}
					});
					addHttpSetting(httpSetting);
				}
			}
		}

		/**
		 * Checks which virtual payments are available on init, on the coupon and gift lookups and
		 * on balance changes, then tells the listener to refill.
		 */
		private class VirtualPayAvailableUpdateTask implements Task {

			@Override
			public void run() {
				ifDestroyedThenReturn();
				if (event != EVENT_INIT_PAGE
						&& event != EVENT_UPDATE_VIRTUAL_PAY_AVAILABLE
						&& event != EVENT_GET_COUPON && event != EVENT_GET_GIFT
						&& event != EVENT_UPDATE_USEBALANCE)
					doNext();
				else {
					HttpSetting httpSetting = new HttpSetting();
					httpSetting
							.setFunctionId(functionIdVirtualPayAvailable);
					try {
						httpSetting.putJsonParam("CartStr",
								cartResponse.toCheckedCartStr());
						httpSetting.putJsonParam("OrderStr",
								mPostOrderInfo.toJsonObjectForOrderStr());
						httpSetting.putJsonParam("SupportJdBean",
								true);
					} catch (Exception e) {
					}
					httpSetting.setNotifyUser(true);
					httpSetting.setListener(new HttpGroup.OnAllListener() {
						@Override
						public void onStart() {
						}

						@Override
						public void onError(HttpError error) {
						}

						@Override
						public void onProgress(int max, int progress) {
						}

						@Override
						public void onEnd(HttpResponse httpResponse) {
							ifDestroyedThenReturn();
							try {
								JSONObjectProxy json = httpResponse
										.getJSONObject();
								mPostOrderInfo
										.getVirtualPayAvailableInfo()
										.update(json,
												16);
								if (mFOListener != null)
									mFOListener.fillVirtualPayAvailableInfo();
								else if (mFillingOrderListener != null)
									mFillingOrderListener
											.fillVirtualPayAvailableInfo();
							} catch (Exception e) {
							}
							doNext();
						}
					});
					addHttpSetting(httpSetting);
				}
			}
		}

		/**
		 * Fetches the security-pay block flags on init and after coupon, balance or
		 * EVENT_UPDATE_JING_DOU_PAY changes.
		 */
		private class ShowSecurityPayBlock4ClientTask implements Task {

			@Override
			public void run() {
				ifDestroyedThenReturn();
				if (event != EVENT_INIT_PAGE
						&& event != EVENT_SHOW_SECUTITYPAY_BLOCK_LOCK_4_CLIENT
						&& event != EVENT_UPDATE_COUPON_GIFT
						&& event != EVENT_UPDATE_USEBALANCE
						&& event != EVENT_UPDATE_JING_DOU_PAY)
					doNext();
				else {
					HttpSetting httpSetting = new HttpSetting();
					httpSetting
							.setFunctionId(functionIDShowSecurityPayBlock4Client);
					try {
						// Builds CartStr from the order model rather than from cartResponse,
						// unlike most other steps.
						httpSetting.putJsonParam("CartStr",
								mPostOrderInfo.toJsonObjectForCartStr());
						httpSetting.putJsonParam("OrderStr",
								mPostOrderInfo.toJsonObjectForOrderStr());
						httpSetting.putJsonParam("SupportJdBean",
								true);
					} catch (Exception e) {
					}
					httpSetting.setNotifyUser(true);
					httpSetting.setListener(new HttpGroup.OnAllListener() {
						@Override
						public void onStart() {
						}

						@Override
						public void onError(HttpError error) {
						}

						@Override
						public void onProgress(int max, int progress) {
						}

						@Override
						public void onEnd(HttpResponse httpResponse) {
							ifDestroyedThenReturn();
							try {
								JSONObjectProxy json = httpResponse
										.getJSONObject();
								mPostOrderInfo
										.getSecurityPayBlocksInfo()
										.update(json,
												23);
								if (mFOListener != null)
									mFOListener
											.fillShowSecurityPayBlock4Client();
								else if (mFillingOrderListener != null)
									mFillingOrderListener
											.fillShowSecurityPayBlock4Client();
							} catch (Exception e) {
							}
							doNext();
						}
					});
					addHttpSetting(httpSetting);
				}
			}

		}

		/**
		 * Prices the order on init, receiver, payment, balance, coupon and
		 * EVENT_UPDATE_JING_DOU_PAY changes, and before submission. It is the last step that can
		 * change totals before SubmitOrderTask reads getPaymentPrice.
		 */
		private class CalcInfoUpdateTask implements Task {
			@Override
			public void run() {
				ifDestroyedThenReturn();
				if (event == EVENT_INIT_PAGE
						|| event == EVENT_UPDATE_RECEIVER
						|| event == EVENT_UPDATE_PAYMENT
						|| event == EVENT_UPDATE_USEBALANCE
						|| event == EVENT_UPDATE_COUPON_GIFT
						|| event == EVENT_UPDATE_JING_DOU_PAY 
						|| event == EVENT_SUBMIT) {
					HttpSetting httpSetting = new HttpSetting();
					httpSetting.setFunctionId(functionIdCalcOrder);
					try {
						httpSetting.putJsonParam("CartStr",
								cartResponse.toCheckedCartStr());
						httpSetting.putJsonParam("OrderStr",
								mPostOrderInfo.toJsonObjectForOrderStr());
						httpSetting.putJsonParam("SupportJdBean",
								true);
					} catch (Exception e) {
					}
					httpSetting.setNotifyUser(true);
					httpSetting.setListener(new HttpGroup.OnAllListener() {
						@Override
						public void onStart() {
						}

						@Override
						public void onError(HttpError error) {
						}

						@Override
						public void onProgress(int max, int progress) {
						}

						@Override
						public void onEnd(HttpResponse httpResponse) {
							ifDestroyedThenReturn();
							try {
								JSONObjectProxy jsonObject = httpResponse
										.getJSONObject();
								
								String isMS = jsonObject
										.getStringOrNull("miaoSha");  
								
								// parseBoolean gives true only for the text "true" in any letter
								// case, and null gives false. For example, "TRUE" sets isMs, while
								// "1" or a missing key clears it.
								isMs = Boolean.parseBoolean(isMS);
								
								mPostOrderInfo.getCalcInfo().update(
										jsonObject,
										17);
								// Only these three events reparse the pay info from the response's
								// OrderStr. If reading OrderStr throws, fillCalcInfo is skipped
								// too, since both sit in the same try.
								if (event == EVENT_INIT_PAGE || event == EVENT_UPDATE_JING_DOU_PAY
										   || event == EVENT_UPDATE_COUPON_GIFT) {
									JSONObjectProxy orderStrJSONObject = jsonObject
											.getJSONObject("OrderStr");
									mPostOrderInfo
										.getJdBeanPayInfo()
										.update(orderStrJSONObject,
												24);
									mFillingOrderListener.fillJingDouPayInfo();
								}
								// On submit the screen is left unchanged; the fresh totals serve
								// only the request that follows.
								if (event != EVENT_SUBMIT) {
									mFillingOrderListener.fillCalcInfo();// 刷新界面
								}
							} catch (Exception e) {
							}
							doNext();
						}
					});
					addHttpSetting(httpSetting);
				} else {
					doNext();
				}
			}
		}

		/**
		 * Reloads payment types on init, receiver or payment changes and on EVENT_GET_PAYMENT. It
		 * runs before ShipInfoUpdateTask so the shipment query uses the re-matched payment id.
		 */
		private class PayInfoUpdateTask implements Task {

			@Override
			public void run() {
				ifDestroyedThenReturn();
				if (event == EVENT_INIT_PAGE
						|| event == EVENT_UPDATE_RECEIVER
						|| event == EVENT_UPDATE_PAYMENT
						|| event == EVENT_GET_PAYMENT) {
					HttpSetting httpSetting = new HttpSetting();
					httpSetting.setFunctionId(functionIdPaymentType);
					try {
						httpSetting.putJsonParam("OrderStr",
								mPostOrderInfo.toJsonObjectForOrderStr());
						httpSetting.putJsonParam("CartStr",
							cartResponse.toCheckedCartStr());
					} catch (Exception e) {
					}
					httpSetting.setNotifyUser(true);
					httpSetting.setListener(new HttpGroup.OnAllListener() {
						@Override
						public void onStart() {
						}

						@Override
						public void onError(HttpError error) {
						}

						@Override
						public void onProgress(int max, int progress) {
						}

						@Override
						public void onEnd(HttpResponse httpResponse) {
							ifDestroyedThenReturn();
							try {
								JSONObjectProxy jsonObject = httpResponse
										.getJSONObject();
								ArrayList<PaymentInfo> list = PaymentInfo.toList(
										jsonObject.getJSONArray("paymentInfo"),
										5);
								// The selected payment survives only if its id is still offered,
								// and then as a clone, so the selection is a separate object from
								// the list entry. Example: selected id 4 with new ids 1 and 4
								// means entry 4's clone becomes the selection; with ids 1 and 2
								// the previous object is kept. The new list is stored in both
								// cases.
								if (list != null) {
									PaymentInfo newPaymentInfo = PaymentInfo
											.findPaymentInfoByList(
													list,
													mPostOrderInfo
															.getPaymentInfo()
															.getPaymentId());
									if (newPaymentInfo != null) {
										PaymentInfo clone = (PaymentInfo) newPaymentInfo
												.clone();
										mPostOrderInfo.setPaymentInfo(clone);
									}
									mPostOrderInfo.setServerListPaymentInfo(list);
								}
							} catch (Exception e) {
							}
							// The UI refresh is suppressed while OrderInfo.isFirstOrder() is true,
							// even though the data above was updated.
							if (!OrderInfo.isFirstOrder()) {
								if (mFOListener != null) {
									mFOListener.fillPayWay();// 刷新界面
								} else if (mFillingOrderListener != null) {
									mFillingOrderListener.fillPayWay();// 刷新界面
								}
							}
							doNext();
						}
					});
					addHttpSetting(httpSetting);
				} else {
					doNext();
				}
			}
		}

		/**
		 * Fetches post-address shipment data only when the payment id is null or 2; for any other
		 * id it just asks the listener to redraw the shipment choice.
		 */
		private class PostAddressUpdateTask implements Task {

			@Override
			public void run() {
				ifDestroyedThenReturn();
				if (event == EVENT_INIT_PAGE
						|| event == EVENT_UPDATE_RECEIVER
						|| event == EVENT_GET_PAYMENT
						|| event == EVENT_UPDATE_PAYMENT
						|| event == EVENT_GET_SHIPMENT) {
					Integer paymentId = mPostOrderInfo.getPaymentInfo()
							.getPaymentId();
					// Example: a payment id of 1 or 3 returns here without a request; 2 or null
					// falls through to the request below.
					if (paymentId != null && paymentId != 2) {
						// 刷新UI
						if (!OrderInfo.isFirstOrder()) {
							if (mFOListener != null) {
								mFOListener.fillShippmentWay();// 刷新配送方式列表
							} else if (mFillingOrderListener != null) {
								mFillingOrderListener.fillShippmentWay();// 刷新配送方式列表
							}
						}
						doNext();
						return;
					}
					// Both CartStr and OrderStr come from the order model in this step.
					HttpSetting httpSetting = new HttpSetting();
					httpSetting.setFunctionId(functionIdPostAddress);
					httpSetting.putJsonParam("CartStr",
							mPostOrderInfo.toJsonObjectForCartStr());
					httpSetting.putJsonParam("OrderStr",
							mPostOrderInfo.toJsonObjectForOrderStr());
					httpSetting.setNotifyUser(true);
					httpSetting.setListener(new HttpGroup.OnAllListener() {
						@Override
						public void onStart() {
						}

						@Override
						public void onError(HttpError error) {
						}

						@Override
						public void onProgress(int max, int progress) {
						}

						@Override
						public void onEnd(HttpResponse httpResponse) {
							try {
								JSONObjectProxy jsonObject = httpResponse
										.getJSONObject();
								mPostOrderInfo.getShipmentInfo().update(jsonObject, 18);
							} catch (Exception e) {
							}
							if (!OrderInfo.isFirstOrder()) {
								if (mFOListener != null) {
									mFOListener.fillShippmentWay();// 刷新配送方式列表
								} else if (mFillingOrderListener != null) {
									mFillingOrderListener.fillShippmentWay();// 刷新配送方式列表
								}
							}
							doNext();
						}
					});
					addHttpSetting(httpSetting);
				} else {
					doNext();
				}
			}
		}

		/**
		 * Refetches the shipment or pick-site options that match the selected payment.
		 */
		private class ShipInfoUpdateTask implements Task {

			@Override
			public void run() {
				ifDestroyedThenReturn();
				if (event == EVENT_INIT_PAGE
						|| event == EVENT_UPDATE_RECEIVER
						|| event == EVENT_UPDATE_PAYMENT
						|| event == EVENT_UPDATE_SHIPMENT
						|| event == EVENT_GET_SHIPMENT || event == EVENT_GET_PAYMENT
						|| event == EVENT_GET_PICKSITES) {
					// A null order or payment returns without calling doNext.
					if (mPostOrderInfo == null)
						return;
					PaymentInfo paymentInfo = mPostOrderInfo.getPaymentInfo();
					if (paymentInfo == null)
						return;
					// Captured as final, so the callback parses with the same id the request was
					// chosen by, even if the selection changes meanwhile.
					final Integer postPaymentId = paymentInfo.getPaymentId();
					// Example: payment id 3 selects functionIdPickSites, read under
					// pickSitesInfo.PickSites; any other id or null selects
					// functionIdShipmentTypes, read under shipmentTypesInfo.ShipmentTypes.
					String funtionId = functionIdShipmentTypes;
					// 支付方式 3 需要查询自提点
					if (postPaymentId != null && postPaymentId == 3)
					{
						funtionId = functionIdPickSites;
					}
					HttpSetting httpSetting = new HttpSetting();
					httpSetting.setFunctionId(funtionId);
					try {
						httpSetting.putJsonParam("OrderStr",
								mPostOrderInfo.toJsonObjectForOrderStr());
						httpSetting.putJsonParam("CartStr",
								cartResponse.toCheckedCartStr());
					} catch (Exception e) {
					}
					httpSetting.setNotifyUser(true);
					httpSetting.setListener(new HttpGroup.OnAllListener() {
						@Override
						public void onStart() {
						}

						@Override
						public void onError(HttpError error) {
						}

						@Override
						public void onProgress(int max, int progress) {
						}

						@Override
						public void onEnd(HttpResponse httpResponse) {
							ifDestroyedThenReturn();
							try {
								JSONObjectProxy jsonObject = httpResponse
										.getJSONObject();
								if (postPaymentId != null && postPaymentId == 3)
								{
									// pickSitesInfo
									ArrayList<PickSitesInfo> sitesInfoList = PickSitesInfo.toList(
											jsonObject.getJSONObject("pickSitesInfo").getJSONArray(
													"PickSites"),
											10);
									if (sitesInfoList != null) {
										mPostOrderInfo.setServerListPickSitesInfo(sitesInfoList);
										// As with payment, the current pick site survives only if
										// its id is still listed, and then as a clone.
										PickSitesInfo newPickSitesInfo = PickSitesInfo.findPickSitesInfoByList(sitesInfoList,
												mPostOrderInfo.getPickSitesInfo().getPickSitesId());
										if (newPickSitesInfo != null) {
											PickSitesInfo pickSitesInfo = (PickSitesInfo) newPickSitesInfo.clone();
											mPostOrderInfo.setPickSitesInfo(pickSitesInfo);
										}
									}
								} else {
									// shipmentInfo
									JSONObjectProxy jsonObject2 = jsonObject
											.getJSONObject("shipmentTypesInfo");
									// Parsing can move the shared payment-way id; the chosen option sets it again below.
									Integer paymentWayId = mPostOrderInfo.getShipmentInfo().getSelectedPaymentWayID();
									ArrayList<ShipmentInfo> shipmentInfoList = ShipmentInfo.toList(jsonObject2
											.getJSONArray("ShipmentTypes"),
											11);
									if (shipmentInfoList != null) {
										mPostOrderInfo
												.setServerListShipmentInfo(shipmentInfoList);
										// The selected shipment is replaced by the matching list
										// entry itself, not a clone, after the payment-way id
										// saved above has been restored on it.
										ShipmentInfo newShipmentInfo = ShipmentInfo
												.findShipmentInfoByList(
														shipmentInfoList,
														mPostOrderInfo
																.getShipmentInfo()
																.getShipmentId());
										if (newShipmentInfo != null) // 刚开始可能为空
										{
											newShipmentInfo.updateSelectedPaymentWayIdById(paymentWayId);
											mPostOrderInfo
													.setShipmentInfo(newShipmentInfo);
										}
									}
								}
							} catch (Exception e) {
							}
							doNext();
						}
					});
					addHttpSetting(httpSetting);
				} else {
					doNext();
				}
			}
		}

		/**
		 * Submits the order on EVENT_SUBMIT or EVENT_SUBMIT_WITH_CAPTCHA; the & test evaluates
		 * both comparisons and gives the same result as &&.
		 */
		private class SubmitOrderTask implements Task {
			@Override
			public void run() {
				ifDestroyedThenReturn();
				if (event != EVENT_SUBMIT & event != EVENT_SUBMIT_WITH_CAPTCHA) {
					doNext();
					return;
				}
				HttpSetting httpSetting = new HttpSetting();
				httpSetting.setPost(true);
				httpSetting.setFunctionId(functionIdSubmitOrder);
				try {
					httpSetting.putJsonParam("CartStr",
							cartResponse.toCheckedCartStr());
					httpSetting.putJsonParam("statisticsStr", cartResponse.toCheckedStatisticsStr());
					httpSetting.putJsonParam("OrderStr",
							mPostOrderInfo.toJsonObjectForOrderStr());
					// totalPrice comes from the calc info, which on EVENT_SUBMIT was just
					// refreshed by CalcInfoUpdateTask.
					httpSetting.putJsonParam("totalPrice",
							mPostOrderInfo.getCalcInfo().getPaymentPrice()
									.getValue());
					httpSetting.putJsonParam("SupportJdBean",
							true);

				} catch (Exception e) {
				}
				// Put outside the try, so these are sent even if building the cart or order
				// strings failed.
				httpSetting.putJsonParam("syntype", "1");
				httpSetting.putJsonParam("cartuuid", StatisticsReportUtil.readCartUUID());
				// Signed only when the last calculation reported miaoSha as true. The same
				// formatted time, 14 digits in yyyyMMddHHmmss form, is both signed and sent as
				// timestamp, so the two always agree.
				if(isMs){
					SimpleDateFormat sFormat = new SimpleDateFormat("yyyyMMddHHmmss"); 
					String date = sFormat.format(new Date());
					httpSetting.putJsonParam("sign", miaoShaoMd5Encrypt(functionIdSubmitOrder, date));
					httpSetting.putJsonParam("timestamp", date);
				}
					
				httpSetting.setNotifyUser(true);
				// Captcha fields are added only when present, so a submit without captcha data
				// sends neither.
				if (!TextUtils
						.isEmpty(mPostOrderInfo.getSubmitOrderInfo().getCaptchaCode())) {
					httpSetting
							.putJsonParam(
									"resultCode",
									mPostOrderInfo.getSubmitOrderInfo().getCaptchaCode());
				}
				if (!TextUtils
						.isEmpty(mPostOrderInfo.getSubmitOrderInfo().getCaptchaKey())) {
					httpSetting.putJsonParam("key", mPostOrderInfo
							.getSubmitOrderInfo().getCaptchaKey());
				}
				// A known usid is sent as a map parameter; otherwise unionId and subunionId are
				// loaded from Configuration into InterfaceBroadcastReceiver.
				if (InterfaceBroadcastReceiver.usid != null) {
					httpSetting.putMapParams("usid",
							InterfaceBroadcastReceiver.usid);
				} else {
					InterfaceBroadcastReceiver.unionId = Configuration
							.getProperty("unionId");
					InterfaceBroadcastReceiver.subunionId = Configuration
							.getProperty("subunionId");
					if (InterfaceBroadcastReceiver.unionId != null) {
						// When a unionId exists, submission is handed to cps, and this run returns
						// without a request and without doNext. The Runnable builds a new
						// SubmitOrderTask that rebuilds every parameter; as a task of the same
						// list, its doNext continues this run.
						InterfaceBroadcastReceiver.cps(new Runnable() {
							@Override
							public void run() {
								// 再次尝试结算
								new SubmitOrderTask().run();
							}
						});
						return;
					}
				}
				httpSetting.setListener(new HttpGroup.OnAllListener() {
					@Override
					public void onStart() {
					}

					@Override
					public void onError(HttpError error) {
					}

					@Override
					public void onProgress(int max, int progress) {
					}

					@Override
					public void onEnd(HttpResponse httpResponse) {
						ifDestroyedThenReturn();
						try {
							JSONObjectProxy jsonObject = httpResponse
									.getJSONObject();
							mPostOrderInfo.getSubmitOrderInfo().update(
									jsonObject,
									19);
							// A captcha URL in the response makes the listener show a captcha; a
							// later EVENT_SUBMIT_WITH_CAPTCHA run sends the code and key held in
							// the submit info. Without a URL, the listener handles the submitted
							// order.
							if (!TextUtils.isEmpty(mPostOrderInfo
									.getSubmitOrderInfo().getCaptchaUrl())) {
								mFillingOrderListener.fillCaptcha();
							} else {
								mFillingOrderListener.onSubmitOrder();
							}
						} catch (Exception e) {
						}
						doNext();
					}
				});
				addHttpSetting(httpSetting);
			}
		}

		/**
		 * Saves the order as a named template, sending the order's cart string as OrderStr along
		 * with the template name.
		 */
		private class AddEasyBuyTemplateTask implements Task {
			@Override
			public void run() {
				if (event != EVENT_ADD_EASYBUY) {
					doNext();
				} else {
					HttpSetting httpSetting = new HttpSetting();
					httpSetting.setFunctionId(functionIdEasyBuyAddOrderTemp);
					httpSetting.putJsonParam("OrderStr",
							mPostOrderInfo.toJsonObjectForCartStr());
					httpSetting.putJsonParam("templateName",
							mPostOrderInfo.getTemplateName());
					httpSetting.setNotifyUser(true);
					httpSetting.setListener(new HttpGroup.OnAllListener() {
						@Override
						public void onStart() {
						}

						@Override
						public void onError(HttpError error) {
						}

						@Override
						public void onProgress(int max, int progress) {
						}

						@Override
						public void onEnd(HttpResponse httpResponse) {
							try {
								JSONObjectProxy jsonObject = httpResponse
										.getJSONObject();
								mPostOrderInfo.getSubmitOrderInfo().update(
										jsonObject, EVENT_ADD_EASYBUY);
							} catch (Exception e) {
							}
							doNext();
						}
					});
					// Queued straight through mFillingOrderListener rather than through
					// addHttpSetting.
					mFillingOrderListener.addHttpSetting(httpSetting);
				}
			}
		}

		/**
		 * Sends the same data as the add task, plus the template Id, through the usual
		 * addHttpSetting path.
		 */
		private class EasyBuyModifyTemplateTask implements Task {
			@Override
			public void run() {
				if (event != EVENT_MODIFY_EASYBUY) {
					doNext();
				} else {
					HttpSetting httpSetting = new HttpSetting();
					httpSetting.setFunctionId(functionIdEasyBuyModifyOrderTemp);
					httpSetting.putJsonParam("OrderStr",
							mPostOrderInfo.toJsonObjectForCartStr());
					httpSetting.putJsonParam("Id", mPostOrderInfo.getTemplateId());
					httpSetting.putJsonParam("templateName",
							mPostOrderInfo.getTemplateName());
					httpSetting.setNotifyUser(true);
					httpSetting.setListener(new HttpGroup.OnAllListener() {
						@Override
						public void onStart() {
						}

						@Override
						public void onError(HttpError error) {
						}

						@Override
						public void onProgress(int max, int progress) {
						}

						@Override
						public void onEnd(HttpResponse httpResponse) {
							try {
								JSONObjectProxy jsonObject = httpResponse
										.getJSONObject();
								mPostOrderInfo.getSubmitOrderInfo().update(
										jsonObject, EVENT_ADD_EASYBUY);
							} catch (Exception e) {
							}
							doNext();
						}
					});
					addHttpSetting(httpSetting);
				}
			}
		}

		/**
		 * Pushes the receiver's edited CommAddr as an address update and reports Flag and Message,
		 * either of which may be null.
		 */
		private class UpdateCommonAddrTask implements Task {
			@Override
			public void run() {
				ifDestroyedThenReturn();
				if (event != EVENT_UPDATE_ADDR) {
					doNext();
					return;
				}				
					HttpSetting httpSetting = new HttpSetting();
					httpSetting.setFunctionId(functionIDUpdateAddress);

					try {
						httpSetting.setJsonParams(mPostOrderInfo
								.getUserInfo().getCommAddr()
								.toJsonObjectForAdd());
					} catch (Exception e) {
					}
					httpSetting.setNotifyUser(true);
					httpSetting.setListener(new HttpGroup.OnAllListener() {
						@Override
						public void onStart() {
						}

						@Override
						public void onError(HttpError error) {
						}

						@Override
						public void onProgress(int max, int progress) {
						}

						@Override
						public void onEnd(HttpResponse httpResponse) {
							ifDestroyedThenReturn();
							try {
								JSONObjectProxy jsonObject = httpResponse
										.getJSONObject();
								JSONObjectProxy jsonObjectProxy = jsonObject
										.getJSONObject("updateAddress");
								Boolean flag = jsonObjectProxy
										.getBooleanOrNull("Flag");
								String message = jsonObjectProxy
										.getStringOrNull("Message");
								if (mFOListener != null)
									mFOListener.fillUpdateCommonAddr(flag,
											message);
								else if (mFillingOrderListener != null)
									mFillingOrderListener.fillUpdateCommonAddr(
											flag, message);
							} catch (JSONException e) {
							}
							doNext();
						}
					});
					addHttpSetting(httpSetting);
				
			}
		}

		/**
		 * Deletes the receiver's address by the user info's address id; GetCommonAddrTask in the
		 * same run then reloads the list.
		 */
		private class DeleteCommonAddrTask implements Task {
			@Override
			public void run() {
				ifDestroyedThenReturn();
				if (event != EVENT_DELETE_ADDR) {
					doNext();
					return;
				}
				HttpSetting httpSetting = new HttpSetting();
				httpSetting.setFunctionId(functionIDelAddress);
				try {
					// String concatenation turns a null id into the text "null".
					httpSetting.putJsonParam("addressId", mPostOrderInfo
							.getUserInfo().getAddrId() + "");
				} catch (Exception e1) {
				}
				httpSetting.setNotifyUser(true);
				httpSetting.setListener(new HttpGroup.OnAllListener() {
					@Override
					public void onStart() {
					}

					@Override
					public void onError(HttpError error) {
					}

					@Override
					public void onProgress(int max, int progress) {
					}

					@Override
					public void onEnd(HttpResponse httpResponse) {
						ifDestroyedThenReturn();
						try {
							// The delete result's Flag is read under the addressList key and may
							// be null.
							Boolean flag = httpResponse
									.getJSONObject()
									.getJSONObject("addressList")
									.getBooleanOrNull("Flag");
							if (mFOListener != null)
								mFOListener.fillDeleteCommonAddr(flag);
							else if (mFillingOrderListener != null)
								mFillingOrderListener.fillDeleteCommonAddr(flag);
						} catch (JSONException e) {
						} catch (Exception e) {
						}
						doNext();
					}
				});
				addHttpSetting(httpSetting);

			}
		}

		/**
		 * Must be called before start(); otherwise event stays -1 and the run never starts.
		 */
		public void setEvent(int event) {
			this.event = event;
		}

		/**
		 * init() runs here, so tasks are chosen by mMode as it stands at start time. An exception
		 * inside init is swallowed, and the tasks added before it still run.
		 */
		@Override
		public void start() {
			if (event != -1) {
				try {
						init();
				} catch (Exception e) {
				}
				super.start();
			}
		}

		/**
		 * Task order encodes the dependencies: start callback first, then data loads, payment
		 * before shipment, invoice queries, address management, price-affecting lookups,
		 * calculation, submission, and the finish callback last. Every event walks the whole list,
		 * and each task decides for itself whether to act.
		 */
		private void init() {
			if (mMode == Mode.FILLING_ORDER) {
				add(new StartTask());
				// Placed before FirstUserInfoTask so the last order is merged before the listener
				// prefills from the cart.
				add(new GetLastOrderInfoTask());
				add(new FirstUserInfoTask());
				// Without a receiver change, the commodity request starts early and does not hold
				// up the run; with one, it is added after the calculation and waits for its
				// response.
				if (!UserInfo.isReceiverChange()) {
					add(new GetCommodityList());
				}
				add(new ReceiverInfoUpdateTask());
				add(new GetProvincesTask());
				add(new GetCitysTask());
				add(new GetAreasTask());
				add(new GetTownsTask());
				// Payment, then shipment, then post address: both later steps read the payment id
				// chosen here.
				add(new PayInfoUpdateTask());
				add(new ShipInfoUpdateTask());
				add(new PostAddressUpdateTask());
				add(new InvoiceTypesUpdateTask());
				add(new InvoiceHeaderTypesUpdateTask());
				add(new InvoiceContentsBookUpdateTask());
				add(new InvoiceContentsUpdateTask());
				// Delete before get, so EVENT_DELETE_ADDR ends with a fresh address list.
				add(new DeleteCommonAddrTask());
				add(new GetCommonAddrTask());
				add(new AddCommonAddrTask());
				add(new UpdateCommonAddrTask());
				add(new VirtualPayAvailableUpdateTask());
				add(new GetCouponInfoListTask());
				add(new GetGiftInfoListTask());
				add(new UsedBalanceUpdateTask());
				add(new ShowSecurityPayBlock4ClientTask());
				// Placed after every lookup that can change totals and directly before submission.
				add(new CalcInfoUpdateTask());
				if (UserInfo.isReceiverChange()) {
					add(new GetCommodityList());
				}
				add(new SubmitOrderTask());
				add(new FinalTask());
			}

			else if (mMode == Mode.EASYBUY_ADD || mMode == Mode.EASYBUY_MODIFY) {
				// The EASYBUY modes omit the last order, commodity list, towns, coupons, gifts,
				// virtual-pay check, security block, calculation and submission. Their template
				// tasks run near the end, with GetCommonAddrTask after them. Any other mode adds
				// no task at all.
				add(new StartTask());
				add(new FirstUserInfoTask());
				add(new ReceiverInfoUpdateTask());
				add(new GetProvincesTask());
				add(new GetCitysTask());
				add(new GetAreasTask());
				add(new PayInfoUpdateTask());
				add(new ShipInfoUpdateTask());
				add(new PostAddressUpdateTask());
				add(new InvoiceTypesUpdateTask());
				add(new InvoiceHeaderTypesUpdateTask());
				add(new InvoiceContentsBookUpdateTask());
				add(new InvoiceContentsUpdateTask());
				add(new UsedBalanceUpdateTask());
				add(new EasyBuyModifyTemplateTask());
				add(new AddEasyBuyTemplateTask());
				add(new GetCommonAddrTask());
				add(new FinalTask());
			}
		}

		/**
		 * Every request of a run is queued through the controller listener; once destroy() has
		 * cleared it, requests are not queued.
		 */
		public void addHttpSetting(HttpSetting httpSetting) {
			if (mFillingOrderListener != null)
				mFillingOrderListener.addHttpSetting(httpSetting);
		}

		/**
		 * Names the receiver's province from the fetched list; nothing happens when the receiver
		 * has no CommAddr.
		 */
		private void setDistrictProvinceName(DistrictInfo serverProvinceInfo,
				Integer provinceID) {
			CommAddr listAddr = mPostOrderInfo.getUserInfo().getCommAddr();
			if (listAddr != null) {
				String provinceName = serverProvinceInfo
						.findDistrictNameById(provinceID);
				listAddr.setProvinceName(provinceName);
			}
		}

		/**
		 * Names the receiver's city. When no city is chosen, it takes getIdWhenNull from the
		 * fetched list; if that id is non-null and arg is a Bundle, it is stored under "city" so
		 * GetAreasTask adopts it. With no id at all, the city name becomes empty.
		 */
		private void setDistrictCityName(DistrictInfo serverCityInfo,
				Integer cityID, Object arg) {
			CommAddr listAddr = mPostOrderInfo.getUserInfo().getCommAddr();
			if (listAddr != null) {
				Integer cityIdWhenNull = null;
				if (cityID == null) {
					cityIdWhenNull = serverCityInfo.getIdWhenNull();
					if (arg != null && arg instanceof Bundle) {
						if (cityIdWhenNull != null) {
							((Bundle) arg).putInt("city", cityIdWhenNull);
						}
					}
					cityID = cityIdWhenNull;
				}
				if (cityID == null) {
					listAddr.setCityName("");
				} else {
					String areaName = serverCityInfo
							.findDistrictNameById(cityID);
					listAddr.setCityName(areaName);
				}
			}
		}

		/**
		 * Same as for cities, writing the fallback under "area" for GetTownsTask. Unlike the city
		 * case, a null id is still passed to findDistrictNameById.
		 */
		private void setDistrictAreaName(DistrictInfo serverAreaInfo,
				Integer areaID, Object arg) {
			CommAddr listAddr = mPostOrderInfo.getUserInfo().getCommAddr();
			if (listAddr != null) {
				Integer areaIdWhenNull = null;
				if (areaID == null) {
					areaIdWhenNull = serverAreaInfo.getIdWhenNull();
					if (areaIdWhenNull != null) {
						if (arg != null && arg instanceof Bundle) {
							((Bundle) arg).putInt("area", areaIdWhenNull);
						}
						areaID = areaIdWhenNull;
					}
				}
				String areaName = serverAreaInfo.findDistrictNameById(areaID);
				listAddr.setAreaName(areaName);
			}

		}

		/**
		 * Same as for areas, using the "town" key. It also writes the resolved id back, so an
		 * unset town becomes the list's fallback id or stays null.
		 */
		private void setDistrictTownName(DistrictInfo serverTownInfo,
				Integer townID, Object arg) {
			CommAddr listAddr = mPostOrderInfo.getUserInfo().getCommAddr();
			if (listAddr != null) {
				Integer townIDWhenNull = null;
				if (townID == null) {
					townIDWhenNull = serverTownInfo.getIdWhenNull();
					if (arg != null && arg instanceof Bundle) {
						if (townIDWhenNull != null) {
							((Bundle) arg).putInt("town", townIDWhenNull);
						}
					}
					townID = townIDWhenNull;
				}
				String town = serverTownInfo.findDistrictNameById(townID);
				listAddr.setTownName(town);
				listAddr.setTownId(townID);// 重置townID，可能为空
			}
		}

		public void ifDestroyedThenReturn() {
			if (isDestroyed) {
			}
		}

		/**
		 * Fetches the list from functionIdUsedElecCoupons for EVENT_GET_COUPON and tells the
		 * listener to refill, even when the response could not be parsed.
		 */
		private class GetCouponInfoListTask implements Task {
			@Override
			public void run() {
				ifDestroyedThenReturn();
				if (event != EVENT_GET_COUPON) {
					doNext();
					return;
				}
				HttpSetting httpSetting = new HttpSetting();
				httpSetting.setFunctionId(functionIdUsedElecCoupons);
				try {
					httpSetting.putJsonParam("pin", mPostOrderInfo
							.getUserInfo().getPin());
					httpSetting.putJsonParam("CartStr", mPostOrderInfo
							.toJsonObjectForCartStr());
					httpSetting.putJsonParam("OrderStr", mPostOrderInfo
							.toJsonObjectForOrderStr());
				} catch (Exception e) {
				}
				httpSetting.setNotifyUser(true);
				httpSetting.setListener(new HttpGroup.OnAllListener() {
					@Override
					public void onStart() {
					}

					@Override
					public void onError(HttpError error) {
					}

					@Override
					public void onProgress(int max, int progress) {
					}

					@Override
					public void onEnd(HttpResponse httpResponse) {
						ifDestroyedThenReturn();
						try {
							JSONObjectProxy jsonObject = httpResponse
									.getJSONObject();
							JSONObjectProxy couponJson = jsonObject
									.getJSONObject("usedElecCoupons");
							JSONArrayPoxy couponArray = couponJson
									.getJSONArray("Coupons");
							ArrayList<CouponInfo> list = CouponInfo.toList(
									couponArray, 13);
							// A null list leaves the previous server coupon list in place.
							if (list != null) {
								mPostOrderInfo.setServerListCouponInfo(list);
							}
						} catch (Exception e) {
						}
						if (mFOListener != null) {
							mFOListener.fillCoupon();
						} else if (mFillingOrderListener != null) {
							mFillingOrderListener.fillCoupon();// 填充优惠信息
						}
						doNext();
					}
				});
				addHttpSetting(httpSetting);
			}
		}

		/**
		 * Same pattern for gift cards on EVENT_GET_GIFT. A null list keeps the previous one, and
		 * the listener is told to refill either way.
		 */
		private class GetGiftInfoListTask implements Task {
			@Override
			public void run() {
				ifDestroyedThenReturn();
				if (event != EVENT_GET_GIFT) {
					doNext();
					return;
				}
				HttpSetting httpSetting = new HttpSetting();
				httpSetting.setFunctionId(functionIdGetGiftCart);
				try {
					httpSetting.putJsonParam("pin", mPostOrderInfo
							.getUserInfo().getPin());
					httpSetting.putJsonParam("CartStr", mPostOrderInfo
							.toJsonObjectForCartStr());
					httpSetting.putJsonParam("OrderStr", mPostOrderInfo
							.toJsonObjectForOrderStr());
				} catch (Exception e) {
				}
				httpSetting.setNotifyUser(true);
				httpSetting.setListener(new HttpGroup.OnAllListener() {
					@Override
					public void onStart() {
					}

					@Override
					public void onError(HttpError error) {
					}

					@Override
					public void onProgress(int max, int progress) {
					}

					@Override
					public void onEnd(HttpResponse httpResponse) {
						ifDestroyedThenReturn();
						try {
							JSONObjectProxy jsonObject = httpResponse
									.getJSONObject();
							JSONObjectProxy couponJson = jsonObject
									.getJSONObject("getGiftCard");
							JSONArrayPoxy couponArray = couponJson
									.getJSONArray("GiftCards");
							ArrayList<GiftCardInfo> list = GiftCardInfo.toList(
									couponArray, 14);
							if (list != null) {
								mPostOrderInfo.setServerListGiftInfo(list);
							}
						} catch (Exception e) {
						}
						if (mFOListener != null) {
							mFOListener.fillGift();
						} else if (mFillingOrderListener != null) {
							mFillingOrderListener.fillGift();// 填充优惠信息
						}
						doNext();
					}
				});
				addHttpSetting(httpSetting);
			}
		}

		/**
		 * Last task: reports completion to the chosen listener and calls no doNext.
		 */
		private class FinalTask implements Task {
			@Override
			public void run() {
				ifDestroyedThenReturn();
				if (mFOListener != null) {
					mFOListener.onFinish();
				} else if (mFillingOrderListener != null) {
					mFillingOrderListener.onFinish();
				}
			}
		}
	}

	/**
	 * Builds the submit signature by concatenating, in order: clientVersion, the version name,
	 * client, androidPad, functionId, the id, timestamp, the date, uuid, the device UUID, and
	 * finally the key from CommonUtil. The result is trimmed and MD5-hashed, so any change in
	 * order or spelling changes the hash.
	 */
	private String miaoShaoMd5Encrypt(String functionId,String date) {
		// SpannableStringBuilder serves here as a plain string builder; only its toString result
		// is used.
		SpannableStringBuilder signSpanBuilder1 = new SpannableStringBuilder();
		signSpanBuilder1.append("clientVersion");
		signSpanBuilder1.append(StatisticsReportUtil.getSoftwareVersionName());
		signSpanBuilder1.append("client");
		signSpanBuilder1.append("androidPad");
		signSpanBuilder1.append("functionId").append(functionId);
		signSpanBuilder1.append("timestamp");
		signSpanBuilder1.append(date);
		signSpanBuilder1.append("uuid");
		signSpanBuilder1.append(StatisticsReportUtil.readDeviceUUID());
		signSpanBuilder1.append(CommonUtil.getMiaoShaKey());
		return Md5Encrypt.md5(signSpanBuilder1.toString().trim());
	}
}
