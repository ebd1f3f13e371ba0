/*
 * Screen where the user picks the invoice options for an order being filled in: invoice type,
 * header type, book contents and general contents. After a 200 ms delayed post it finds its views
 * and builds one radio group per option list from the order's InvoiceInfo, then checks the button
 * that matches each stored selected id. Each button's view id is its position in the source list,
 * so the checked-change handlers index back into that list and write the chosen id into
 * InvoiceInfo, raising a refresh flag when it changes. The back path checks the company-name
 * field, stores it, and passes the flag back as a result bundle. The nested OrderInvoiceTM module
 * builds the screen with the shared controller and shows it for a result.
 */
package com.weltetia.app.pad.order;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.LayoutParams;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weltetia.app.pad.R;
import com.weltetia.app.pad.frame.MyActivity;
import com.weltetia.app.pad.frame.NeedShowAgainModule;
import com.weltetia.app.pad.utils.InflateUtil;
import com.weltetia.common.entity.InvoiceInfo;
import com.weltetia.common.entity.InvoiceInfo.SupModel;
import com.weltetia.common.entity.OrderInfo;
import com.weltetia.common.utils.CommonUtil;
import com.weltetia.common.utils.JDStringUtils;

import java.util.ArrayList;

/**
 * 开票内容页面
 */
public class OrderInvoiceFragment extends MyActivity implements
		OnCheckedChangeListener, OnClickListener {
	private static final String TAG = "OrderInvoiceFragment";
	/**
	 * Object returned by the controller at construction; every handler below reads and writes its
	 * InvoiceInfo.
	 */
	private OrderInfo orderInfo;
	private View allView;
	/**
	 * Children of these groups carry ids 0..n-1 set by createRadioButton, not resource ids, which
	 * is what lets a checkedId be used as a list index.
	 */
	private RadioGroup invoiceTypeGroup, invoiceHeaderGroup,
			invoiceBookGroup, invoiceNotBookGroup;
	private EditText invoiceHeaderEdit;
	private RelativeLayout loadingView;
	private FillingOrderController orderController;
	/**
	 * Set to true whenever a handler stores an id that differs from the one already selected;
	 * nothing here resets it, and onBackPressed returns it as "is_need_refresh".
	 */
	private boolean isNeedRefresh = false;

	/**
	 * The order is read here, so the controller must already hold it when the screen is built.
	 */
	public OrderInvoiceFragment(FillingOrderController orderController) {
		super();
		this.orderController = orderController;
		this.orderInfo = orderController.getOrderInfo();
	}

	@Override
	protected View realCreateViewMethod(LayoutInflater inflater,
			ViewGroup container) {
		allView = InflateUtil.inflate(R.layout.order_invoice_fragment,
				container, false);
		// Views are looked up only inside this delayed task, so every view field stays null for
		// about 200 ms after the view is returned. initViews must run before setData, because
		// setData fills the groups and its check calls fire the listeners attached in initViews.
		post(new Runnable() {
			public void run() {
				initViews();
				setData();
				loadData();
				loadingViewGone();
				totalValueLayoutVisible();
			}
		}, 200);
		return allView;
	}

	protected void loadingViewGone() {
		if (loadingView.getVisibility() != View.GONE) {
			loadingView.setVisibility(View.GONE);
		}
	}

	protected void totalValueLayoutVisible() {
		RelativeLayout totalValueLayout = (RelativeLayout) allView.findViewById(R.id.invoice_total_value_layout);
		if (totalValueLayout.getVisibility() != View.VISIBLE) {
			totalValueLayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 初始化views
	 */
	private void initViews() {
		allView.findViewById(R.id.common_back_layout)
				.setOnClickListener(this);
		ImageView backBtn = (ImageView) allView.findViewById(R.id.common_back_btn);
		backBtn.setOnClickListener(this);
		((TextView) allView.findViewById(R.id.common_title))
				.setText(R.string.receipt_type_2);
		invoiceTypeGroup = (RadioGroup) allView
				.findViewById(R.id.invoice_type_group);
		invoiceTypeGroup.setOnCheckedChangeListener(this);
		invoiceHeaderGroup = (RadioGroup) allView
				.findViewById(R.id.invoice_header_group);
		invoiceHeaderGroup.setOnCheckedChangeListener(this);
		invoiceBookGroup = (RadioGroup) allView
				.findViewById(R.id.invoice_book_group);
		invoiceBookGroup.setOnCheckedChangeListener(this);
		invoiceNotBookGroup = (RadioGroup) allView
				.findViewById(R.id.invoice_not_book_group);
		invoiceNotBookGroup.setOnCheckedChangeListener(this);
		invoiceHeaderEdit = (EditText) allView
				.findViewById(R.id.invoice_header_edit);
		loadingView = (RelativeLayout) allView
				.findViewById(R.id.order_invoice_loading);
	}

	private void setData() {
		doInvoiceType();
		doInvoiceHeader();
		doInvoiceBook();
		doInvoiceNotBook();
	}

	private void loadData() {

	}

	/**
	 * Builds one button per entry and checks the stored selection. Example with three entries:
	 * index 0 gets (first, not last), index 1 gets neither flag, index 2 gets (not first, last); a
	 * single entry is both, so it gets no margins. A null or empty list adds nothing and checks
	 * nothing.
	 */
	private void doInvoiceType() {
		final ArrayList<SupModel> invoiceTypeList = orderInfo.getInvoiceInfo()
				.getSupInvoiceTypeList();
		if (invoiceTypeList != null) {
			int num = invoiceTypeList.size();
			if (num > 0) {
				for (int i = 0; i < num; i++) {
					final String text = invoiceTypeList.get(i).getName();
					if (i == 0 && num == 1) {
						createRadioButton(text, i, invoiceTypeGroup, true, true);
					} else if (i == 0) {
						createRadioButton(text, i, invoiceTypeGroup, true, false);
					} else if (i == num - 1) {
						createRadioButton(text, i, invoiceTypeGroup, false, true);
					} else {
						createRadioButton(text, i, invoiceTypeGroup, false, false);
					}
				}
				// check fires typeGroupChange at once. If the stored id is null or not in the
				// list, index 0 is checked, which stores the first entry's id and sets
				// isNeedRefresh.
				invoiceTypeGroup.check(getIndex(orderInfo.getInvoiceInfo().getSelectedInvoiceTypeId(), invoiceTypeList));
			}
		}
	}

	/**
	 * Same build as doInvoiceType. A null list hides the group's parent container, while an empty
	 * list leaves the section visible but empty.
	 */
	private void doInvoiceHeader() {
		final ArrayList<SupModel> invoiceHeaderList = orderInfo.getInvoiceInfo()
				.getSupInvoiceHeaderTypeList();
		if (invoiceHeaderList != null) {
			int num = invoiceHeaderList.size();
			if (num > 0) {
				for (int i = 0; i < num; i++) {
					final String text = invoiceHeaderList.get(i).getName();
					if (i == 0 && num == 1) {
						createRadioButton(text, i, invoiceHeaderGroup, true, true);
					} else if (i == 0) {
						createRadioButton(text, i, invoiceHeaderGroup, true, false);
					} else if (i == num - 1) {
						createRadioButton(text, i, invoiceHeaderGroup, false, true);
					} else {
						createRadioButton(text, i, invoiceHeaderGroup, false, false);
					}
				}
				// The resulting headerGroupChange call also decides whether the company-name field
				// starts out shown.
				invoiceHeaderGroup.check(getIndex(orderInfo.getInvoiceInfo().getSelectedInvoiceHeaderTypeId(), invoiceHeaderList));
			}
		} else {
			((View) invoiceHeaderGroup.getParent()).setVisibility(View.GONE);
		}
	}

	/**
	 * The book section is hidden when InvoiceInfo reports isNoBook or when its list is null. An
	 * empty list leaves the section visible with no buttons.
	 */
	private void doInvoiceBook() {
		final InvoiceInfo invoiceInfo = orderInfo.getInvoiceInfo();
		if (invoiceInfo.isNoBook()) {
			invoiceBookGroupGone();
		} else {
			final ArrayList<SupModel> invoiceBookList = invoiceInfo.getSupInvoiceContentsBookList();
			if (invoiceBookList != null) {
				int num = invoiceBookList.size();
				if (num > 0) {
					for (int i = 0; i < num; i++) {
						final String text = invoiceBookList.get(i).getName();
						if (i == 0 && num == 1) {
							createRadioButton(text, i, invoiceBookGroup, true, true);
						} else if (i == 0) {
							createRadioButton(text, i, invoiceBookGroup, true, false);
						} else if (i == num - 1) {
							createRadioButton(text, i, invoiceBookGroup, false, true);
						} else {
							createRadioButton(text, i, invoiceBookGroup, false, false);
						}
					}
					invoiceBookGroup.check(getIndex(invoiceInfo.getSelectedInvoiceContentsBookId(), invoiceBookList));
				}
			} else {
				invoiceBookGroupGone();
			}
		}
	}

	private void invoiceBookGroupGone() {
		allView.findViewById(R.id.invoice_book_list_layout).setVisibility(View.GONE);
		allView.findViewById(R.id.invoice_book_list_layout_line).setVisibility(View.GONE);
	}

	/**
	 * Mirror of doInvoiceBook for the general contents, hidden when InvoiceInfo reports isOnlyBook
	 * or when the list is null.
	 */
	private void doInvoiceNotBook() {
		final InvoiceInfo invoiceInfo = orderInfo.getInvoiceInfo();
		if (invoiceInfo.isOnlyBook()) {
			invoiceNotBookGroupGone();
		} else {
			final ArrayList<SupModel> invoiceNotBookList = invoiceInfo
					.getSupInvoiceContentsGeneralList();
			if (invoiceNotBookList != null) {
				int num = invoiceNotBookList.size();
				if (num > 0) {
					for (int i = 0; i < num; i++) {
						final String text = invoiceNotBookList.get(i).getName();
						if (i == 0 && num == 1) {
							createRadioButton(text, i, invoiceNotBookGroup, true, true);
						} else if (i == 0) {
							createRadioButton(text, i, invoiceNotBookGroup, true, false);
						} else if (i == num - 1) {
							createRadioButton(text, i, invoiceNotBookGroup, false, true);
						} else {
							createRadioButton(text, i, invoiceNotBookGroup, false, false);
						}
					}
					invoiceNotBookGroup.check(getIndex(invoiceInfo.getSelectedInvoiceContentsGeneralId(), invoiceNotBookList));
				}
			} else {
				invoiceNotBookGroupGone();
			}
		}
	}

	private void invoiceNotBookGroupGone() {
		allView.findViewById(R.id.invoice_not_book_list_layout).setVisibility(View.GONE);
		// This hides the same divider id as invoiceBookGroupGone, so hiding either section removes
		// that line.
		allView.findViewById(R.id.invoice_book_list_layout_line).setVisibility(View.GONE);
	}

	/**
	 * Linear search that returns the first position whose entry id equals id, and falls back to 0
	 * when id is null or absent. With entry ids [3, 7, 9], id 7 gives 1 and id 5 gives 0.
	 */
	private int getIndex(Integer id, ArrayList<SupModel> list) {
		int index = 0;
		if (id != null) {
			int num = list.size();
			if (num > 0) {
				for (int i = 0; i < num; i++) {
					if (id.intValue() == list.get(i).getId().intValue()) {
						index = i;
						return index;
					}
				}
			}
		}
		return index;
	}

	/**
	 * The id parameter becomes the button's view id. The 10-unit margin goes on top unless the
	 * button is first and on the bottom unless it is last, so two adjacent buttons end up with
	 * both margins between them.
	 */
	private void createRadioButton(String text, int id, RadioGroup group, boolean isFirst, boolean isLast) {
		RadioButton btn = new RadioButton(getMainActivity());
		btn.setButtonDrawable(R.drawable.radio_small_selector);
		btn.setText(text);
		btn.setTextSize(TypedValue.COMPLEX_UNIT_PX, CommonUtil
				.getDimen(R.dimen.theme_default_font_size));
		btn.setTextColor(CommonUtil.getColor(R.color.order_text_value));
		btn.setId(id);
		btn.setBackgroundColor(CommonUtil.getColor(R.color.transparent));
		LayoutParams params = new RadioGroup.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		if (!isFirst) {
			params.topMargin = (int) CommonUtil.getDimen(R.dimen.order_margin_10);
		}
		if (!isLast) {
			params.bottomMargin = (int) CommonUtil
					.getDimen(R.dimen.order_margin_10);
		}
		group.addView(btn, params);
	}

	/**
	 * When the input is valid, the typed company name is stored, the result bundle is set and
	 * false is returned. When checkInput fails, nothing is stored and true is returned with the
	 * field error showing.
	 */
	@Override
	public boolean onBackPressed() {
		boolean canClose = true;
		if (checkInput()) {
			setInput();
			final Bundle bundle = new Bundle();
			bundle.putBoolean("is_need_refresh", isNeedRefresh);
			setResultData(bundle);
			canClose = false;
		}
		return canClose;
	}

	/**
	 * Sends a synthetic back-key down event to the main activity, so the on-screen back controls
	 * go through the activity's key handling rather than closing the screen directly.
	 */
	private void back() {
		KeyEvent event = new KeyEvent(KeyEvent.ACTION_DOWN,
				KeyEvent.KEYCODE_BACK);
		getMainActivity().dispatchKeyEvent(event);
	}

	/**
	 * Only a visible field with non-empty trimmed text overwrites the stored unit name. When
	 * called from onBackPressed after checkInput, a visible field is never empty here.
	 */
	private void setInput() {
		if (invoiceHeaderEdit != null && invoiceHeaderEdit.getVisibility() == View.VISIBLE) {
			final String unitStr = invoiceHeaderEdit.getText().toString().trim();
			if (!TextUtils.isEmpty(unitStr)) {
				orderInfo.getInvoiceInfo().setCompanyUnitName(unitStr);
			}
		}
	}

	/**
	 * The field is validated only while VISIBLE. headerGroupChange hides it with INVISIBLE, so a
	 * non-company header skips this check.
	 */
	private boolean checkInput() {
		boolean valid = true;
		if (invoiceHeaderEdit != null && invoiceHeaderEdit.getVisibility() == View.VISIBLE) {
			final String unitStr = invoiceHeaderEdit.getText().toString().trim();
			if (TextUtils.isEmpty(unitStr)) {
				invoiceHeaderEdit.setError(JDStringUtils
						.getErrorSpanned(getString(R.string.unit_name_no_null)));
				invoiceHeaderEdit.requestFocus();
				valid = false;
			}
		}
		return valid;
	}

	/**
	 * Dispatches on the group's resource id, while checkedId is the list position. This also runs
	 * during setData's initial check calls.
	 */
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (group.getId()) {
			case R.id.invoice_type_group:
				typeGroupChange(checkedId);
				break;
			case R.id.invoice_header_group:
				headerGroupChange(checkedId);
				break;
			case R.id.invoice_book_group:
				bookGroupChange(checkedId);
				break;
			case R.id.invoice_not_book_group:
				notBookGroupChange(checkedId);
				break;
			default:
				break;
		}
	}

	/**
	 * Example: stored id 2 and chosen entry id 2 changes nothing; chosen id 4 stores 4 and sets
	 * the refresh flag.
	 */
	private void typeGroupChange(int checkedId) {
		final InvoiceInfo invoiceInfo = orderInfo.getInvoiceInfo();
		ArrayList<SupModel> invoiceTypeList = invoiceInfo.getSupInvoiceTypeList();
		Integer id = invoiceTypeList.get(checkedId).getId();
		if (!CommonUtil.equalInteger(id, orderInfo.getInvoiceInfo().getSelectedInvoiceTypeId())) {
			isNeedRefresh = true;
			invoiceInfo.setSelectedInvoiceTypeId(id);
		}
	}

	private void headerGroupChange(int checkedId) {
		final InvoiceInfo invoiceInfo = orderInfo.getInvoiceInfo();
		ArrayList<SupModel> invoiceHeaderList = invoiceInfo.getSupInvoiceHeaderTypeList();
		Integer id = invoiceHeaderList.get(checkedId).getId();
		if (!CommonUtil.equalInteger(id, orderInfo.getInvoiceInfo().getSelectedInvoiceHeaderTypeId())) {
			isNeedRefresh = true;
			invoiceInfo.setSelectedInvoiceHeaderTypeId(id);
		}

		// getChildAt(checkedId) finds the checked button because buttons were added in list order,
		// with ids equal to their positions.
		RadioButton btn = (RadioButton) invoiceHeaderGroup.getChildAt(checkedId);
		String text = btn.getText().toString();
		// A header whose label contains the localized company string shows the name field and
		// refills it from InvoiceInfo. Leaving such a header saves the raw, untrimmed text, even
		// when empty, and hides the field with INVISIBLE, which keeps its layout space.
		if (!TextUtils.isEmpty(text) && text.contains(getString(R.string.company))) {
			invoiceHeaderEdit.setVisibility(View.VISIBLE);
			String unitName = invoiceInfo.getCompanyUnitName();
			if (!TextUtils.isEmpty(unitName)) {
				invoiceHeaderEdit.setText(unitName);
			}
		} else {
			if (invoiceHeaderEdit.getVisibility() == View.VISIBLE) {
				String textStr = invoiceHeaderEdit.getText().toString();
				invoiceInfo.setCompanyUnitName(textStr);
				invoiceHeaderEdit.setVisibility(View.INVISIBLE);
			}
		}
	}

	/**
	 * Same compare-and-store as typeGroupChange, against the book contents list.
	 */
	private void bookGroupChange(int checkedId) {
		final InvoiceInfo invoiceInfo = orderInfo.getInvoiceInfo();
		ArrayList<SupModel> invoiceBookList = orderInfo.getInvoiceInfo().getSupInvoiceContentsBookList();
		Integer id = invoiceBookList.get(checkedId).getId();
		if (!CommonUtil.equalInteger(id, invoiceInfo.getSelectedInvoiceContentsBookId())) {
			isNeedRefresh = true;
			invoiceInfo.setSelectedInvoiceContentsBookId(id);
		}
	}

	/**
	 * Same compare-and-store as typeGroupChange, against the general contents list.
	 */
	private void notBookGroupChange(int checkedId) {
		final InvoiceInfo invoiceInfo = orderInfo.getInvoiceInfo();
		ArrayList<SupModel> invoiceNotBookList = orderInfo.getInvoiceInfo().getSupInvoiceContentsGeneralList();
		Integer id = invoiceNotBookList.get(checkedId).getId();
		if (!CommonUtil.equalInteger(id, invoiceInfo.getSelectedInvoiceContentsGeneralId())) {
			isNeedRefresh = true;
			invoiceInfo.setSelectedInvoiceContentsGeneralId(id);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.common_back_layout:
			case R.id.common_back_btn:
				back();
				break;
			default:
				break;
		}
	}

	/**
	 * When closing the soft keyboard succeeds, the touch is consumed and the superclass never sees
	 * it.
	 */
	@Override
	public boolean onDispatchTouchEvent(float x, float y) {
		boolean closeSuccess = CommonUtil.closeIMM(getActivity(), allView);
		if (closeSuccess) {
			return true;
		}
		return super.onDispatchTouchEvent(x, y);
	}

	/**************************************************
	 * 内部类
	 **************************************************/

	public static class OrderInvoiceTM extends NeedShowAgainModule {
		/**
		 * Id of the layout container that doShow places the screen into.
		 */
		private int containerId;
		private OrderInvoiceFragment invoiceFrag;
		private FillingOrderController orderController;

		public OrderInvoiceTM(int containerId, FillingOrderController orderController) {
			super();
			this.containerId = containerId;
			this.orderController = orderController;
		}

		/**
		 * Each init creates a new screen bound to the same controller, with this module's bundle
		 * as its arguments.
		 */
		@Override
		protected void doInit() {
			invoiceFrag = new OrderInvoiceFragment(this.orderController);
			invoiceFrag.setArguments(getBundle());
		}

		@Override
		protected void doShow() {
			// Replaces the container's content with the screen and asks for a result with request
			// code 3.
			replaceFragmentForResult(invoiceFrag, containerId, 3);
		}
	}
}
