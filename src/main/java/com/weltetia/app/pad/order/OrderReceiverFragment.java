/*
 * Lists the order's saved receiver addresses with one radio-selected row, and lets the user pick,
 * edit, delete or add an address. On view creation it asks the FillingOrderController for the
 * addresses, passing a FillingOrderListener whose callbacks switch the loading and empty views,
 * build the adapter, report delete results and queue HTTP settings on this screen's pool. The
 * UserInfo of the shared OrderInfo holds a pending address in its CommAddr slot: adding, editing
 * and picking set or clear it. back() copies any pending address into the user fields before
 * dispatching a back key. onBackPressed hands an is_need_refresh flag back as the result bundle.
 */
package com.weltetia.app.pad.order;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.weltetia.app.pad.R;
import com.weltetia.app.pad.adapter.MySimpleAdapter;
import com.weltetia.app.pad.frame.ApplicationManager;
import com.weltetia.app.pad.frame.MyActivity;
import com.weltetia.app.pad.frame.NeedShowAgainModule;
import com.weltetia.app.pad.utils.InflateUtil;
import com.weltetia.app.pad.utils.ui.JDToast;
import com.weltetia.common.entity.CommAddr;
import com.weltetia.common.entity.OrderInfo;
import com.weltetia.common.entity.UserInfo;
import com.weltetia.common.http.HttpSetting;
import com.weltetia.common.utils.CommonUtil;
import com.weltetia.common.utils.ui.DialogController;

import java.util.ArrayList;

public class OrderReceiverFragment extends MyActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

	private static final String TAG = "OrderReceiverFragment";
	private MySimpleAdapter adapter;
	private View allView;
	/**
	 * Set by picking, editing, deleting or a refreshed child result; returned as "is_need_refresh"
	 * and, on a first order, also clears OrderInfo's first-order flag in setUserInfoData.
	 */
	private boolean isNeedRefresh = false;
	private ListView listView;
	private ImageView backBtn;
	private ImageView newBtn;
	private int containerId;
	private OrderInfo orderInfo;
	private FillingOrderListener orderListener;
	private View loadingView;
	private FillingOrderController orderController;

	/**
	 * orderInfo is read from the controller once, here; every later access goes through this
	 * field.
	 */
	public OrderReceiverFragment(FillingOrderController orderController, int containerId) {
		this.containerId = containerId;
		this.orderController = orderController;
		orderInfo = orderController.getOrderInfo();
	}

	@Override
	protected View realCreateViewMethod(LayoutInflater inflater, ViewGroup container) {
		// initViews must run before loadData, because loadData passes orderListener, which stays
		// null until initViews assigns it.
		allView = InflateUtil.inflate(R.layout.order_receiver_fragment, null, false);
		initViews();
		setData();
		loadData();
		return allView;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	private void initViews() {
		loadingView = (RelativeLayout) allView.findViewById(R.id.receiver_loading);
		listView = (ListView) allView.findViewById(R.id.receiver_listview);
		listView.setOnItemClickListener(this);

		backBtn = (ImageView) allView.findViewById(R.id.common_back_btn);
		RelativeLayout leftLayout = (RelativeLayout) allView.findViewById(R.id.common_back_layout);
		backBtn.setOnClickListener(this);
		leftLayout.setOnClickListener(this);
		LinearLayout.LayoutParams leftLP = (LinearLayout.LayoutParams) leftLayout.getLayoutParams();
		// Left and right title areas each get layout weight 4.
		leftLP.weight = 4;

		RelativeLayout rightLayout = (RelativeLayout) allView.findViewById(R.id.common_right_layout);
		rightLayout.setOnClickListener(this);
		rightLayout.setVisibility(View.VISIBLE);
		LinearLayout.LayoutParams rightLP = (LinearLayout.LayoutParams) rightLayout.getLayoutParams();
		rightLP.weight = 4;
		newBtn = (ImageView) allView.findViewById(R.id.common_right_btn);
		newBtn.setOnClickListener(this);

		TextView receiverView = (TextView) allView.findViewById(R.id.common_title);
		receiverView.setText(getString(R.string.receiver_info));

		View rightDevider = allView.findViewById(R.id.common_divider_right);
		rightDevider.setVisibility(View.VISIBLE);

		// The same listener instance is passed to both the load and the delete requests on the
		// controller.
		orderListener = getOrderListener();
	}

	private void setData() {

	}

	private void loadData() {
		orderController.onGetCommonAddr(orderListener);
	}

	private FillingOrderListener getOrderListener() {
		return new FillingOrderListener() {

			@Override
			public void onStart() {
				// A new request hides the empty-list view and shows the loading view.
				changeVisibility(allView.findViewById(R.id.receiver_no_data), View.GONE);
				changeVisibility(loadingView, View.VISIBLE);
			}

			@Override
			public void onFinish() {
				// The loading view is hidden only if it is still showing, because
				// fillGetCommonAddr may already have hidden it.
				if (loadingView.getVisibility() == View.VISIBLE) {
					changeVisibility(loadingView, View.GONE);
				}
			}

			// Renders from orderInfo's address list, not from a callback argument.
			public void fillGetCommonAddr() {
				changeVisibility(loadingView, View.GONE);
				doGetCommonAddr();
			}

			@Override
			public void fillDeleteCommonAddr(Boolean flag) {
				doDelCommAddr(flag);
			}

			@Override
			public void addHttpSetting(HttpSetting httpSetting) {
				getHttpGroupaAsynPool().add(httpSetting);
			}
		};
	}

	private void doGetCommonAddr() {
		final ArrayList<CommAddr> addrList = orderInfo.getAddrList();
		final int num = addrList.size();
		if (num > 0) {
			// The adapter is built inside post(), while the list and empty-view visibility below
			// is switched directly.
			post(new Runnable() {

				@Override
				public void run() {
					// Each row binds the item keys userName, mobile and where to the three text
					// views.
					adapter = new MySimpleAdapter(OrderReceiverFragment.this, addrList,
							R.layout.order_receiver_listview_item, new String[] { "userName", "mobile", "where" }, new int[] {
									R.id.receiver_item_name, R.id.receiver_item_mobile, R.id.receiver_item_where }) {

						@Override
						public View getView(int position, View convertView, ViewGroup parent) {
							// The ViewHolder is cached as the row tag. A new MyOnClickListener is
							// bound on every call, so a recycled row always acts on the position
							// and address it currently shows.
							View view = super.getView(position, convertView, parent);
							ViewHolder viewHolder = null;
							if (view != null) {
								viewHolder = (ViewHolder) view.getTag();
								if (viewHolder == null) {
									viewHolder = new ViewHolder();
									viewHolder.deleteBtn = (ImageView) view.findViewById(R.id.receiver_item_delete_btn);
									viewHolder.modifyBtn = (ImageView) view.findViewById(R.id.receiver_item_modify_btn);
									viewHolder.radioBtn = (RadioButton) view.findViewById(R.id.receiver_item_radio_btn);
									viewHolder.modifyLayout = (RelativeLayout) view.findViewById(R.id.receiver_item_modify_layout);
									viewHolder.deleteLayout = (RelativeLayout) view.findViewById(R.id.receiver_item_delete_layout);
									view.setTag(viewHolder);
								}
								MyOnClickListener listener = new MyOnClickListener(position, (CommAddr) getItem(position));
								viewHolder.deleteBtn.setOnClickListener(listener);
								viewHolder.deleteLayout.setOnClickListener(listener);
								viewHolder.modifyBtn.setOnClickListener(listener);
								viewHolder.modifyLayout.setOnClickListener(listener);
								viewHolder.radioBtn.setOnCheckedChangeListener(listener);
							}
							// The radio state is set from the adapter's selected index on every
							// bind, so a recycled row never keeps an old check. Checking the
							// selected row passes the position test in onCheckedChanged, and
							// unchecking passes isChecked false, so neither starts a new
							// selection.
							if (position == getSelected()) {
								if (!viewHolder.radioBtn.isChecked()) {
									viewHolder.radioBtn.setChecked(true);
								}
							} else {
								viewHolder.radioBtn.setChecked(false);
							}
							return view;
						}
					};
					// index is -1 when neither getIndex nor getIndex2 finds a match.
					int index = getIndex(addrList);
					adapter.setSelectionItem(index);
					listView.setAdapter(adapter);
					listView.setSelection(index);
				}
			});

			changeVisibility(allView.findViewById(R.id.receiver_no_data), View.GONE);
			changeVisibility(listView, View.VISIBLE);

		} else {
			changeVisibility(listView, View.GONE);
			changeVisibility(allView.findViewById(R.id.receiver_no_data), View.VISIBLE);
		}
	}

	/**
	 * Prefers the pending address. A row matches when its name and mobile are equal and its where
	 * contains the pending where. With no pending address or an empty list, it uses getIndex2. If
	 * the loop runs off the end it also falls back: for three rows with no match, index reaches 3,
	 * which is at least the size of 3, so getIndex2 decides.
	 */
	private int getIndex(ArrayList<CommAddr> addrList) {

		int index = 0;
		UserInfo userInfo = orderInfo.getUserInfo();
		CommAddr commAddr = userInfo.getCommAddr();
		if (commAddr != null && addrList.size() > 0) {
			for (CommAddr addr : addrList) {
				if (TextUtils.equals(addr.getUserName(), commAddr.getUserName())
						&& TextUtils.equals(addr.getMobile(), commAddr.getMobile())
						&& addr.getWhere().contains(commAddr.getWhere())) {
					break;
				}
				index++;
			}
		} else {
			index = getIndex2(addrList);
		}
		if (index >= addrList.size()) {
			index = getIndex2(addrList);
		}
		return index;
	}

	/**
	 * Matches the user's current name, mobile and where after trimming both sides. Returns -1 on a
	 * first order or when no row matches.
	 */
	private int getIndex2(ArrayList<CommAddr> addrList) {
		UserInfo userInfo = orderInfo.getUserInfo();
		int index = 0;
		if (!OrderInfo.isFirstOrder()) {
			for (CommAddr addr : addrList) {
				if (TextUtils.equals(addr.getUserName().trim(), userInfo.getUserName().trim())
						&& TextUtils.equals(addr.getMobile().trim(), userInfo.getUserMobile().trim())
						&& TextUtils.equals(addr.getWhere().trim(), userInfo.getUserWhere().trim())) {
					break;
				}
				index++;
			}
			if (index >= addrList.size()) {
				index = -1;
			}
		} else {
			index = -1;
		}
		return index;
	}

	/**
	 * A null flag counts as a failure, just like false.
	 */
	private void doDelCommAddr(Boolean flag) {
		if (flag != null && flag) {
			JDToast.toastOnUIThread(getMainActivity(), R.string.personal_address_delete_success, Toast.LENGTH_SHORT);
		} else {
			JDToast.toastOnUIThread(getMainActivity(), R.string.delete_failure, Toast.LENGTH_SHORT);
		}
	}

	@Override
	public boolean onBackPressed() {
		Bundle bundle = new Bundle();
		bundle.putBoolean("is_need_refresh", isNeedRefresh);
		setResultData(bundle);
		return false;
	}

	/**
	 * A click on a title layout is forwarded with performClick to its icon, so both the area and
	 * the icon go through the icon's handler.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.common_back_layout:
			backBtn.performClick();
			break;
		case R.id.common_back_btn:
			back();
			break;
		case R.id.common_right_layout:
			newBtn.performClick();
			break;
		case R.id.common_right_btn:
			newAddr();
			break;
		default:
			break;
		}
	}

	/**
	 * Puts a blank address with region ids of -1 and an empty province name in the pending slot,
	 * then opens the editor in mode 0. modifyBtnClick uses mode 1.
	 */
	private void newAddr() {
		CommAddr addr = new CommAddr();
		addr.setProvinceId(-1);
		addr.setCityId(-1);
		addr.setAreaId(-1);
		addr.setTownId(-1);
		addr.setProvinceName("");
		orderInfo.getUserInfo().setCommAddr(addr);
		newOrEditAddr(0);
	}

	/**
	 * The editor module gets this screen's container and controller, and carries the mode under
	 * the key given in the bundle.
	 */
	public void newOrEditAddr(int newOrEdit) {
		OrderNewAddrFragment.OrderNewAddrTM childTM = new OrderNewAddrFragment.OrderNewAddrTM(containerId, orderController);
		Bundle bundle = new Bundle();
		bundle.putInt("new_or_eidt_addr", newOrEdit);
		childTM.setBundle(bundle);
		ApplicationManager.go(childTM);
	}

	private void done() {
		isNeedRefresh = true;
		this.back();
	}

	/**
	 * The user info is updated first, so the chosen address is already in UserInfo when the
	 * dispatched back key is handled.
	 */
	public void back() {
		setUserInfoData();
		KeyEvent event = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		getMainActivity().dispatchKeyEvent(event);
	}

	/**
	 * The pending slot is cleared after copying, so it cannot be applied a second time. The
	 * first-order flag is dropped only when something changed.
	 */
	private void setUserInfoData() {
		UserInfo userInfo = orderInfo.getUserInfo();
		if (userInfo.getCommAddr() != null) {
			setUserInfoData(userInfo.getCommAddr());
			userInfo.setCommAddr(null);
		}
		if (isNeedRefresh && OrderInfo.isFirstOrder()) {
			OrderInfo.setFirstOrder(false);
		}
	}

	/**
	 * The region ids are copied and persisted through OrderUtil.saveReceiverAddr, then the contact
	 * fields are copied. Email comes from the address's mail.
	 */
	private void setUserInfoData(CommAddr addr) {
		UserInfo userInfo = orderInfo.getUserInfo();
		if (addr != null) {
			userInfo.setProvinceID(addr.getProvinceId());
			userInfo.setCityID(addr.getCityId());
			userInfo.setAreaID(addr.getAreaId());
			userInfo.setTownID(addr.getTownId());
			OrderUtil.saveReceiverAddr(addr);
			userInfo.setEmail(addr.getMail());
			userInfo.setUserMobile(addr.getMobile());
			userInfo.setUserName(addr.getUserName());
			userInfo.setUserWhere(addr.getWhere());
		}
	}

	/**
	 * Checking the row's radio hands the selection work to that row's onCheckedChanged.
	 */
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (position != adapter.getSelected()) {
			((RadioButton) view.findViewById(R.id.receiver_item_radio_btn)).setChecked(true);
		}
	}

	@Override
	protected void onFragmentResult(int requestCode, int resultCode, Bundle args) {
		// A refreshed result for request code 6 reloads the list and marks this screen as changed.
		// Any other outcome drops the pending address.
		if (requestCode == 6) {
			boolean isFresh = false;
			if (args != null) {
				isFresh = args.getBoolean("is_need_refresh", false);
			}
			if (isFresh) {
				loadData();
				isNeedRefresh = true;
			} else {
				orderInfo.getUserInfo().setCommAddr(null);
			}
		}
	}

	/**
	 * Navigation module: doInit builds the fragment with the module's bundle as its arguments, and
	 * doShow puts it in the container for a result with request code 1.
	 */
	public static class OrderReceiverTM extends NeedShowAgainModule {

		private OrderReceiverFragment orderReceiverFrag;

		private int containerId;
		private FillingOrderController orderController;

		public OrderReceiverTM(int container, FillingOrderController orderController) {
			this.containerId = container;
			this.orderController = orderController;
		}

		@Override
		protected void doInit() {
			orderReceiverFrag = new OrderReceiverFragment(orderController, containerId);
			orderReceiverFrag.setArguments(getBundle());
		}

		@Override
		protected void doShow() {
			replaceFragmentForResult(orderReceiverFrag, containerId, 1);

		}
	}

	/**
	 * Per-row handler for the delete, modify and radio controls, bound to one row's position and
	 * address.
	 */
	class MyOnClickListener implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

		public MyOnClickListener(int position, CommAddr commAddr) {
			this.position = position;
			this.commAddr = commAddr;
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.receiver_item_modify_layout:
				// Forwards the click from the layout to the button inside it, so both reach the
				// same case below.
				v.findViewById(R.id.receiver_item_modify_btn).performClick();
				break;
			case R.id.receiver_item_modify_btn:
				modifyBtnClick();
				break;
			case R.id.receiver_item_delete_layout:
				v.findViewById(R.id.receiver_item_delete_btn).performClick();
				break;
			case R.id.receiver_item_delete_btn:
				deleteBtnClick();
				break;
			default:
				break;
			}
		}

		private void deleteBtnClick() {

			sureDialog();
		}

		/**
		 * Confirmation before deleting. The positive button dismisses the dialog and deletes; the
		 * negative button only dismisses. Touching outside cancels.
		 */
		private void sureDialog() {
			DialogController dialog = new DialogController() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					switch (which) {
					case DialogInterface.BUTTON_POSITIVE:
						dialog.dismiss();
						trueDeleteAddr();
						break;
					case DialogInterface.BUTTON_NEGATIVE:
						dialog.dismiss();
						break;

					default:
						break;
					}
				}
			};

			dialog.setMessage(CommonUtil.getString(R.string.sure_delete_current_addr));
			dialog.setPositiveButton(CommonUtil.getString(R.string.ok));
			dialog.setNegativeButton(CommonUtil.getString(R.string.cancel));
			dialog.setCanceledOnTouchOutside(true);
			dialog.init(getMainActivity());
			dialog.show();
		}

		private void trueDeleteAddr() {
			isNeedRefresh = true;
			// The pending address is the selected row (see getIndex); deleted, it is not applied on back.
			if (position == adapter.getSelected()) {
				orderInfo.getUserInfo().setCommAddr(null);
			}
			// The delete request works on the address id stored in UserInfo. Its result comes back
			// through fillDeleteCommonAddr.
			orderInfo.getUserInfo().setAddrId(commAddr.getAddrId());
			orderController.onDeleteCommAddr(orderListener);
		}

		/**
		 * The row's address becomes the pending one, and the editor opens in mode 1.
		 */
		private void modifyBtnClick() {
			isNeedRefresh = true;
			orderInfo.getUserInfo().setCommAddr(commAddr);
			newOrEditAddr(1);

		}

		private int position;
		private CommAddr commAddr;

		public void setData(int position, CommAddr commAddr) {
			this.position = position;
			this.commAddr = commAddr;
		}

		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

			// Only a check on a row other than the adapter's selected one starts a new selection.
			if (isChecked && position != adapter.getSelected()) {
				try {
					int len = listView.getChildCount();
					int i = 0;
					for (; i < len; i++) {
						View view = listView.getChildAt(i);
						RadioButton radioBtn = (RadioButton) view.findViewById(R.id.receiver_item_radio_btn);
						radioBtn.setChecked(false);
					}
					buttonView.setChecked(true);
				} catch (Exception e) {
				} finally {
					// the chosen address is taken over even if unchecking the other rows failed
					setUserInfoData(commAddr);
					// The chosen address has already been written to the user fields, so the
					// pending slot is cleared below; otherwise back() would overwrite the choice
					// with an older pending address.
					isNeedRefresh = true;
					adapter.setSelectionItem(position);
					UserInfo userInfo = orderInfo.getUserInfo();
					if (userInfo.getCommAddr() != null) {
						userInfo.setCommAddr(null);
					}
				}
			}
		}
	}

	/**
	 * Row views looked up once and kept in the row's tag.
	 */
	class ViewHolder {
		ImageView deleteBtn;
		ImageView modifyBtn;
		RadioButton radioBtn;
		RelativeLayout modifyLayout, deleteLayout;
	}
}
