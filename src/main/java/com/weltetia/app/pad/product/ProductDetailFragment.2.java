package com.weltetia.app.pad.product;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.weltetia.app.pad.R;
import com.weltetia.app.pad.frame.MyActivity;
import com.weltetia.app.pad.home.CursorInterface;
import com.weltetia.app.pad.login.LoginAndRegister;
import com.weltetia.app.pad.utils.NextPageLoader;
import com.weltetia.app.pad.utils.ui.JDToast;
import com.weltetia.common.controller.LoginControl;
import com.weltetia.common.controller.LoginUser;
import com.weltetia.common.controller.ProductDetailController;
import com.weltetia.common.entity.CityMode1;
import com.weltetia.common.entity.Image;
import com.weltetia.common.entity.OrderComment;
import com.weltetia.common.entity.Product;
import com.weltetia.common.entity.ProvinceMode1;
import com.weltetia.common.entity.SourceEntity;
import com.weltetia.common.utils.CommonUtil;
import com.weltetia.common.utils.cache.GlobalImageCache;
import com.weltetia.common.utils.ui.DialogController;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import org.json.JSONObject;

public class ProductDetailFragment extends MyActivity implements
		CompoundButton.OnCheckedChangeListener, View.OnClickListener, CursorInterface,
		View.OnTouchListener {
	/**
	 * Upload Q&A view, created the first time the "Product Consultation"
	 * button is clicked; otherwise the existing one is reused
	 */
	private View buyaskView = null;
	private AlertDialog citySelectorDialog;
	private PopupWindow cityStockWindow;
	private int mCitySelectId;
	private int mDefaultCityId;
	private int mDefaultProvinceId;
	private ProductDetailController mProductDetailController;
	private int mProvinceSelectId;
	private MyActivity myActivityContext;
	private EditText productNumberEt;
	private TextView product_stock_province_choosed;
	private TextView product_stock_result;
	private AlertDialog provinceSelectorDialog;
	private PopupWindow provinceWindow;
	/**
	 * Upper bound for the quantity field; the lower bound is 1.
	 */
	private final int TOTAL_NUM = 1000;

	private Product product = new Product();

	private int etScrollHeight = 0;

	private Integer page = 1, pageSize = 10;
	/**
	 * Boolean array entries start as null, not false, so unboxing an entry that was never set
	 * throws.
	 */
	private Boolean[] hasInitialProductDetail = new Boolean[3];

	private int showScoreType = 0;
	/**
	 * Entries start as null, like hasInitialProductDetail.
	 */
	private Boolean[] hasLoadComments = new Boolean[3];
	private Boolean noCommentData = false;
	private int[] mCommentCount = new int[3];
	private int[] mCommentRate = new int[3];
	String discussFunctionId = "orderComment";
	private JSONObject discussParams = new JSONObject();
	private final int SHOT_VIEW_NOT_EXIST = 0;
	private final int SHOT_VIEW_FIXED = 1;
	private final int SHOT_VIEW_SCROLL = 3;
	private int shotViewState = 0;
	private int lastLength = 0;
	private final int SCROLL_DOWN = 1;
	private final int SCROLL_UP = 2;
	private int scrollState = 1;
	private int scrollSelectedItem = 0;
	private int mainListSelectedItemPosition = -1;
	private View mainListSelectedItemView = null;
	private Rect mainListSelectedItemRect = new Rect();
	private Rect discussTitleRect = new Rect();
	private Rect shotViewRec = new Rect();
	private int listViewTopToScreen = -1;
	private Boolean isShowOneOrder = false;
	private Paint discussContentPaint = new Paint();
	private float discussContentWidth = 0.0F;
	private int orderTag = 0;
	private List<OrderComment> orderCommentDetailList = new ArrayList<OrderComment>();
	private Map<Integer, String> morderIdMap = new HashMap<Integer, String>();
	private Map<Integer, Boolean> mhasLoadOrderCommentMap = new HashMap<Integer, Boolean>();
	private Map<String, OrderComment> mhasDownloadOrderDetailMap = new HashMap<String, OrderComment>();
	private Map<String, ArrayList<String>> orderIdUrlsMap = new HashMap<String, ArrayList<String>>();
	private Set<DiscussItemDrawable> drawableSet = new HashSet<DiscussItemDrawable>();
	private Map<View, List<Image>> viewUrlsMap = new HashMap<View, List<Image>>();
	private ArrayList<View> viewList = new ArrayList<View>();
	private ArrayList<OrderComment> orderCommentList = new ArrayList<OrderComment>();
	String buyAskFuctionId = "consultation";
	private JSONObject buyAskParams = new JSONObject();
	private boolean initUploadError = false;
	private boolean isSimilarClose = true;
	private SourceEntity mSource = new SourceEntity("unknown", null);

	private ArrayList<Integer> tabId = new ArrayList<Integer>();

	private ArrayList<View> tabContentViews = new ArrayList<View>();

	private ArrayList<CompoundButton> tabButtons = new ArrayList<CompoundButton>();

	private int oldPosition = -1;
	private boolean isListExpansion = false;

	private ArrayList<WebView> webViews = new ArrayList<WebView>();

	private int colorTag = 0;
	private int sizeTag = 0;
	private boolean cleanSizeColorTag = true;
	ArrayList<Product> assembleBuyArray = new ArrayList<Product>();
	/**
	 * Always two decimals, e.g. 12.5 becomes "12.50".
	 */
	DecimalFormat priceFormat = new DecimalFormat("0.00");

	private Button driftAddcart = null;
	private Button driftBacktop = null;
	private LinearLayout driftAddCartBackTopLayout = null;

	final int TAB_LINE_WIDTH = 2;

	View.OnClickListener uploadBuyAskClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The consultation view is built lazily on first click. If building it failed, nothing
			// is shown.
			if (ProductDetailFragment.this.buyaskView == null) {
				initBuyAskUploadElement();
				if (initUploadError == true) {
					return;
				}
			}
			Runnable showBuyAskRunnable = new Runnable() {
				@Override
				public void run() {
					showUploadBuyAskWindow(product);
				}
			};
			if (LoginUser.hasLogin() == false) {
				JDToast.toast(getActivity(),
						R.string.product_upload_buy_ask_must_login, 0);
				// The runnable is queued to open the consultation window after login succeeds. The
				// login dialog is posted so it opens after this click has been handled.
				LoginControl.startLoginTask(showBuyAskRunnable);// 登陆
				post(new Runnable() {
					@Override
					public void run() {
						LoginAndRegister login = new LoginAndRegister(myActivityContext.getActivity());
						login.showDialog();
					}
				});
				return;
			} else {
				// 已经登陆了
				showBuyAskRunnable.run();
			}
		}
	};

	// Text watcher for the product count on the product detail page
	private TextWatcher newWatcher = new TextWatcher() {
		// Removing this watcher first keeps the setText below from re-entering afterTextChanged;
		// it is re-added at the end, so every exit path must fall through to that line.
		public void afterTextChanged(Editable s) {
			productNumberEt.removeTextChangedListener(this);
			if (!TextUtils.isEmpty(s.toString())) {
				// Make sure the count is between 1 and TOTAL_NUM
				int ss = 1;
				try {
					// Clamps the count to 1..TOTAL_NUM, e.g. "1500" becomes "1000" and "0" becomes
					// "1". Text that fails to parse as an int, such as a value beyond int range,
					// is left unchanged.
					if ((ss = Integer.parseInt(s.toString())) > TOTAL_NUM)
						ss = TOTAL_NUM;
					else if (ss < 1)
						ss = 1;
					productNumberEt.setText(ss + "");
				} catch (NumberFormatException e) {
				}
			}
			// setText resets the cursor, so it is moved back to the end of the text.
			try {
				productNumberEt.setSelection(productNumberEt.getText()
						.toString().length());
			} catch (Exception e) {
			}

			productNumberEt.addTextChangedListener(this);
		}

		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}
	};

	private AdapterView.OnItemClickListener cityOnClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			cityStockWindow.dismiss();
			// Index into the children of the province at mProvinceSelectId, which the province
			// list set before this popup opened.
			mCitySelectId = position;
			ProvinceMode1 provinceMode1 = product.getProvinceMode1List().get(
					mProvinceSelectId);
			CityMode1 cityMode1 = provinceMode1.getChildren().get(
					mCitySelectId);
			int provinceId = provinceMode1.getId();
			int cityId = cityMode1.getId();
			long productId = cityMode1.getProductId();

			// Captured before setId so the comparison below sees the id from before this
			// selection.
			long currentProductId = product.getId();
			product.setProvinceIdMode1(provinceId);
			product.setCityIdMode1(cityId);
			product.setId(productId);

			mDefaultProvinceId = provinceId;
			mDefaultCityId = cityId;

			// Stored so the chosen province and city stay the defaults for later pages.
			SharedPreferences userInfo = CommonUtil.getJdSharedPreferences();
			SharedPreferences.Editor et = userInfo.edit();
			et.putInt("PROVINCE_ID_MODE_1", provinceId);
			et.putInt("CITY_ID_MODE_1", cityId);
			et.commit();
			// The chosen city can map to a different product id. In that case the whole product is
			// reloaded; otherwise only the stock for the new area is queried.
			if (currentProductId != product.getId()) {
				showProduct(productId);
			} else {
				product_stock_result.setText(getString(R.string.demanding));
				mProductDetailController.queryDirectStock(new ProductDetailController.ProductDetailListener() {
					@Override
					public void onFinish(
							final Product mProduct, int pageNumber,
							boolean append) {
						// Only the result with page number 0 updates the stock text, and it does
						// so on the UI thread through post.
						if (pageNumber == 0) {
							post(new Runnable() {
								public void run() {
									showDirectStockRunnableMethod();
								}
							});
						}
					}
				});
			}
			if (citySelectorDialog != null) {
				citySelectorDialog.dismiss();
			}
			if (provinceSelectorDialog != null) {
				provinceSelectorDialog.dismiss();
			}
		}
	};

	private AdapterView.OnItemClickListener provinceOnClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			provinceWindow.dismiss();
			mProvinceSelectId = position;
			ArrayList<CityMode1> list = product.getProvinceMode1List().get(
					mProvinceSelectId).getChildren();
			int cityId = getDefaultCitySelectId();
			// Opens the city list anchored to the province label, preselected with the default
			// city for that province.
			cityStockWindow = showPopupWindow(product_stock_province_choosed,
					cityOnClickListener, getAdapter(list, "name", cityId), cityId);
		}
	};

	private ArrayList<Product> productList;

	public ProductDetailFragment(NextPageLoader loader) {
	}

	/**
	 * The cast is unchecked, so the caller must pass Product elements; a wrong type only fails
	 * when an element is read.
	 */
	@SuppressWarnings("unchecked")
	public ProductDetailFragment(ArrayList<?> list) {
		productList = (ArrayList<Product>) list;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	private void showAddShoppingCartSucceedDialog() {
		final DialogController deleteDialogController = new DialogController() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case DialogInterface.BUTTON_POSITIVE:
					// The positive button switches the navigation to tab 4.
					getMainActivity().getNavigationFragment().setCurrentTab(4);
					break;
				default:
					break;
				}
			}
		};

		deleteDialogController.setTitle(getMainActivity().getString(R.string.product_add_title));
		deleteDialogController.setMessage(getMainActivity().getString(R.string.product_add_message));
		deleteDialogController.setPositiveButton(getMainActivity().getString(R.string.product_add_positive));
		deleteDialogController.setNegativeButton(getMainActivity().getString(R.string.product_add_negative));

		deleteDialogController.init(getMainActivity());
		deleteDialogController.setCanBack(true);
		post(new Runnable() {
			@Override
			public void run() {
				// If showing throws, the shared bitmap cache is cleared and show is tried once
				// more. A second failure is not caught.
				try {
					deleteDialogController.show();
				} catch (Throwable e) {
					GlobalImageCache.getLruBitmapCache().clean();
					deleteDialogController.show();
				}
			}
		});
	}
}
