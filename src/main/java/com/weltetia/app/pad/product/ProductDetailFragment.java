package com.weltetia.app.pad.product;
import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.weltetia.app.pad.R;
import com.weltetia.app.pad.controller.ProductDetailBasicInfoController;
import com.weltetia.app.pad.frame.MyActivity;
import com.weltetia.app.pad.home.CursorInterface;
import com.weltetia.app.pad.login.LoginAndRegister;
import com.weltetia.app.pad.utils.NextPageLoader;
import com.weltetia.app.pad.utils.ui.JDDialog;
import com.weltetia.app.pad.utils.ui.JDPanel;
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
import com.weltetia.common.http.HttpGroup;
import com.weltetia.common.utils.CommonUtil;
import com.weltetia.common.utils.DBHelperUtil;

import java.lang.ref.SoftReference;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import org.json.JSONObject;

/**
 * 商品详情
 */

public class ProductDetailFragment extends MyActivity implements
		CompoundButton.OnCheckedChangeListener, View.OnClickListener,

		CursorInterface, View.OnTouchListener {
	private MyActivity myActivityContext;
	public static final String TAG = "ProductDetailFragment";

	public boolean firstIn = true;

	/**
	 * 页面加载时显示的loading图片
	 */
	private RelativeLayout product_detail_loading_layout;
	/**
	 * 定义商品详情view
	 */
	private View view;
	/**
	 * 请求错误出现“重新加载”按钮
	 */
	private Button nativeReloadButton;
	/**
	 * 加载信息的转动条（loading条）
	 */
	private LinearLayout product_detail_loadingBar;
	/**
	 * 商品的名称，如：“珠穆朗玛雪碧(绿色装)”
	 */
	private TextView product_detail_name;
	/**
	 * 商品编号，如：“商品编号：665341”
	 */
	private TextView product_detail_wareid;
	/**
	 * 商品的京东价
	 */
	private TextView product_jd_price_value;
	/**
	 * 商品的市场价
	 */
	private TextView product_market_price_value;
	/**
	 * 商品送赠品提示信息,如：大礼包
	 */
	private TextView product_gifts_view;
	/**
	 * 商品促销信息
	 */
	private TextView product_promotion_view;
	/**
	 * 滚动播放的商品活动 广告语
	 */
	private TextView product_detail_adword;

	private RadioGroup product_detail_extra_message_group;

	private LinearLayout product_detail_extra_message_group_cursor;
	/**
	 * 商品是否有货
	 */
	private TextView product_stock_result;

	private RelativeLayout product_detail_comment;

	private RelativeLayout product_detail_discuss;

	private RelativeLayout product_detail_buy_ask;

	private RatingBar product_detail_right_score_image;
	/**
	 * 评论的总数
	 */
	private TextView product_detail_comment_count;

	private TextView product_detail_comment_allComment;
	private TextView product_detail_comment_goodComment;
	private TextView product_detail_comment_centerComment;
	private TextView product_detail_comment_badComment;

	private ImageView product_detail_goodRate_goodComment_iv1;
	/**
	 * 好评率
	 */
	private TextView product_detail_goodRate_goodCommentText;
	private ImageView product_detail_goodRate_goodComment_iv2;
	private ImageView product_detail_goodRate_centerComment_iv1;
	/**
	 * 中评率
	 */
	private TextView product_detail_goodRate_centerCommentText;
	private ImageView product_detail_goodRate_centerComment_iv2;
	private ImageView product_detail_goodRate_badComment_iv1;
	/**
	 * 差评率
	 */
	private TextView product_detail_goodRate_badCommentText;

	private ImageView product_detail_goodRate_badComment_iv2;

	private TextView product_detail_goodRate_textview;

	/**
	 * 加入购物车
	 */
	private Button product_add_to_cart_button;
	/**
	 * 商品的数量（内容是一个数字，如2）
	 */
	private EditText productNumberEt;
	/**
	 * （商品数量）加
	 */
	private Button addButton;
	/**
	 * （商品数量）减
	 */
	private Button minusButton;
	/**
	 * 一键购买
	 */
	private Button product_easy_button;
	/**
	 * 收藏
	 */
	private ImageView product_collect_button;
	/**
	 * 商品分享
	 */
	private ImageView product_share_button;
	/**
	 * 商品所在的省
	 */
	private TextView product_stock_province_choosed;

	private TextView product_deliver_tips;
	/**
	 * 各类别评论信息的TabHost
	 */
	private TabHost product_detail_left_tabhost;
	/**
	 * 从后台获取到的详细数据
	 */
	private Product product = new Product();

	private int etScrollHeight = 0;

	private long id;
	private String functionIdOfList;

	private String cid;
	private JSONObject params;
	private HttpGroup httpGroup;
	private Resources resources;
	/**
	 * Comment paging starts at page 1, pageSize items per request.
	 */
	private Integer page = 1;
	/**
	 * 每页条数
	 */
	private Integer pageSize = 10;
	/**
	 * 每个按钮是否已经加载过详细信息
	 */
	private Boolean hasInitialProductDetail[] = new Boolean[3];

	private ListView commentListContentAll;
	private ListView commentListContentGood;
	private ListView commentListContentBad;
	private ListView commentListContentCenter;

	private NextPageLoader commentListContentAllNextPageLoader;
	private NextPageLoader commentListContentGoodNextPageLoader;
	private NextPageLoader commentListContentBadNextPageLoader;
	private NextPageLoader commentListContentCenterNextPageLoader;

	private RadioGroup headRadioGroup;
	private LinearLayout headRadioGroupCursor;

	private int radioButtonCount;
	private int showScoreType = 0;

	/**
	 * Score filter values are 0, 1, 3 and 5, so they are not usable as array indexes for the
	 * three-element arrays below.
	 */
	private final static int SCORE_ALL = 0;
	private final static int SCORE_BAD = 1;
	private final static int SCORE_GOOD = 5;
	private final static int SCORE_CENTER = 3;
	/**
	 * Like hasInitialProductDetail, elements start as null until assigned.
	 */
	private Boolean hasLoadComments[] = new Boolean[3];
	private Boolean noCommentData = false;

	private final static ViewGroup.LayoutParams layoutParamsFW = new ViewGroup.LayoutParams(
			ViewGroup.LayoutParams.FILL_PARENT,
			ViewGroup.LayoutParams.WRAP_CONTENT);
	private final static ViewGroup.LayoutParams layoutParamsFF = new ViewGroup.LayoutParams(
			ViewGroup.LayoutParams.FILL_PARENT,
			ViewGroup.LayoutParams.FILL_PARENT);

	// 商品详情页头tab栏上用户评论的tab
	private ListView discussListView;
	private NextPageLoader discussNextPageLoader;
	private TextView discussTitleTv;
	private RelativeLayout mDiscussLoadingLayout;
	private RelativeLayout mCommentLoadingView;
	private final static int RADIO_BUTTON_ID_COMMENT = 2101;
	private final static int RADIO_BUTTON_ID_DISCUSS = 2102;
	private final static int RADIO_BUTTON_ID_BUY_ASK = 2103;
	private final static int RADIO_BUTTON_ID_OFFSET = 2000;
	/**
	 * Static, so the checked radio id is shared by every instance of this page, not kept per
	 * product.
	 */
	private static int check_radio_button_id;

	/**
	 * Three slots each, matching the three comment categories shown as good, center and bad rates.
	 */
	private int[] mCommentCount = new int[3];
	private int[] mCommentRate = new int[3];
	/**
	 * Upper bound for the purchase quantity, enforced by newWatcher. The lower bound is 1.
	 */
	private final int TOTAL_NUM = 1000;

	float discussCommentMinHeight;
	float discussCommentOneLineHeight;

	private Button product_buy_packs_button; // 打小包

	private AlertDialog citySelectorDialog;
	private AlertDialog provinceSelectorDialog;
	private String totalEvalution;
	private DBHelperUtil dbService;

	private final static int RADIO_BUTTON_LAYOUT_ID = 1001;
	String discussFunctionId = "orderComment";
	private JSONObject discussParams = new JSONObject();
	private final static int TAB_CONTENT_ID_OFFSET = 3000;

	private RelativeLayout productDetailHeadLayout;
	private RelativeLayout productHeadTabLayout;
	View picturesView; // 商品大图
	private TextView hangTv;
	private FrameLayout tabContents;
	CompoundButton mButtonView;
	CompoundButton mButtonHeadView;
	private int mItemCount;

	/**
	 * 购买咨询列表
	 */
	private ListView buyAskListView;
	private View buyaskViewMian;
	private View buyaskView;
	private JDDialog dialogBuyAsk;
	private JDDialog dialogDiscuss;
	private JDDialog dialogComment;
	private TextView buyaskKindTextView;
	private EditText buyaskContentEt;
	private Button buyaskSubmitButton;
	private NextPageLoader buyaskNextPageLoader;
	private PopupWindow kindPopWindow;
	private int kindSelected;
	private ImageButton shotView;// 快照
	Bitmap shotViewBitmap;
	int mShotViewHeight;
	private RelativeLayout shotViewLayout;
	ProductNewScrollView mainScrollView;
	private LinearLayout lineViewLayout;
	ViewPager productImageVpager;
	private final int SHOT_VIEW_NOT_EXIST = 0;
	private final int SHOT_VIEW_FIXED = 1;
	private final int SHOT_VIEW_SCROLL = 3;
	private int shotViewState = SHOT_VIEW_NOT_EXIST;
	private int lastLength = 0;
	private final int SCROLL_DOWN = 1;
	private final int SCROLL_UP = 2;
	private int scrollState = SCROLL_DOWN; // 滚动状态
	private int scrollSelectedItem = 0; // 监听滚动的JdListView
	private int mainListSelectedItemPosition = -1;
	private View mainListSelectedItemView = null;
	private Rect mainListSelectedItemRect = new Rect();
	private Rect discussTitleRect = new Rect();
	private Rect shotViewRec = new Rect();// 快照的Rect
	private Integer mainListSelectedItemY;
	private int mainListSelectedItemY_;
	private int listViewTopToScreen = -1;

	// 添加评论
	private Boolean isShowOneOrder = false;
	private Paint discussContentPaint = new Paint();
	private float discussContentWidth = 0;
	private int orderTag = 0;
	private OrderComment returnOrderComment;
	private List<OrderComment> orderCommentDetailList = new ArrayList<OrderComment>();// 订单评论详细信息,之前评论的文件路径,之前评论的文字
	private Map<Integer, String> morderIdMap = new HashMap<Integer, String>();// 订单id集合
	private Map<Integer, Boolean> mhasLoadOrderCommentMap = new HashMap<Integer, Boolean>();// 订单评论是否已加载
	private Map<String, OrderComment> mhasDownloadOrderDetailMap = new HashMap<String, OrderComment>();// 已经加入下载队列的订单详情
	/**
	 * Soft references let the VM reclaim these bitmaps under memory pressure, so a lookup can
	 * return a cleared reference and the image must be reloaded.
	 */
	private Map<String, SoftReference<Bitmap>> mOrderAllPictureCache;// 订单全部图片
	private Map<String, ArrayList<String>> orderIdUrlsMap = new HashMap<String, ArrayList<String>>();
	private Set<DiscussItemDrawable> drawableSet = new HashSet<DiscussItemDrawable>();
	private Map<View, List<Image>> viewUrlsMap = new HashMap<View, List<Image>>();
	private ArrayList<View> viewList = new ArrayList<View>();
	private ArrayList<OrderComment> orderCommentList = new ArrayList<OrderComment>();

	// 添加提问
	String buyAskFuctionId = "consultation";
	private JSONObject buyAskParams = new JSONObject();

	private boolean initUploadError = false;
	/**
	 * 商品相似推荐折叠起关闭标识符
	 */
	private boolean isSimilarClose = true;
	/**
	 * The source defaults to "unknown" until something replaces it.
	 */
	private SourceEntity mSource = new SourceEntity("unknown", null);

	private ArrayList<Integer> tabId = new ArrayList<Integer>();
	// 商品详情点击统计
	private boolean isAlreadyStatClick;

	private ArrayList<View> tabContentViews = new ArrayList<View>();
	private ArrayList<CompoundButton> tabButtons = new ArrayList<CompoundButton>();
	private int oldPosition = -1;
	private boolean isListExpansion = false;
	private ArrayList<WebView> webViews = new ArrayList<WebView>();

	/**
	 * The collapsed height of a discussion item is measured as this many lines.
	 */
	private final static int EXPANSIONRATE = 30;// 讨论 折叠的评论高度的行数

	// =================商品属性变量声明S==================//
	private int colorTag = 0;
	private int sizeTag = 0;
	private boolean cleanSizeColorTag = true;
	private int defaultColorId;
	private int defaultSizeId;
	private int defaultProvinceId;
	private LinearLayout product_options_color;
	private LinearLayout product_options_color_and_size;
	private LinearLayout color_content_layout;
	private JDPanel assemblePackJDPanel;
	/**
	 * Static bitmaps outlive any single page instance and are shared between them.
	 */
	private static Bitmap assemble_bg;
	private static Bitmap assemble_loading;
	private static Bitmap assemble_notselect;
	private static Bitmap assemble_select;
	ArrayList<Product> assembleBuyArray = new ArrayList<Product>(); // 已选择的商品
	private ArrayList<Product> productList;

	/**
	 * Always two decimals, e.g. 12.5 formats as "12.50". Rounding is DecimalFormat's default,
	 * HALF_EVEN.
	 */
	DecimalFormat priceFormat = new DecimalFormat("0.00");

	private ProductDetailBasicInfoController mBasicInfoController;
	private ProductDetailController mProductDetailController;
	private ProductThridAddress mProductThridAddress;

	/** 一键加入购物车按钮 */
	private Button driftAddcart = null;
	/** 快速置顶按钮 */
	private Button driftBacktop = null;
	/** 一键加入购物车与快速置顶两个按钮的总Layout */
	private LinearLayout driftAddCartBackTopLayout = null;
	final int TAB_LINE_WIDTH = 2;

	// =================商品属性变量声明E==================//
	/**
	 * 限制商品数量在1到1000之间，并将光标移到末尾
	 */
	private TextWatcher newWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			// Detach the watcher before setText so this method is not re-entered by its own
			// change. It is re-attached at the end, on every path.
			productNumberEt.removeTextChangedListener(this);
			if (!TextUtils.isEmpty(s.toString())) {
				try {
					int newNum = Integer.parseInt(s.toString());
					// Examples: "1500" becomes "1000", "0" becomes "1". Text that does not parse,
					// such as a number beyond int range, throws and is left as typed. Empty text
					// skips the clamp, so the field may stay empty.
					if (newNum > TOTAL_NUM) {
						newNum = TOTAL_NUM;
					} else if (newNum < 1) {
						newNum = 1;
					}
					// This is written back even when the value is in range, so "007" is normalised
					// to "7".
					productNumberEt.setText(newNum + "");
				} catch (NumberFormatException e) {

				}
			}
			try {
				// setText puts the cursor at the start, so move it back to the end of the text so
				// typing can continue.
				productNumberEt.setSelection(productNumberEt.getText()
						.toString().length());
			} catch (Exception e) {

			}
			productNumberEt.addTextChangedListener(this);
		}
	};

	View.OnClickListener uploadBuyAskClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The upload views are built lazily on the first click. If building them fails,
			// nothing is shown, and the next click tries again because buyaskView is still null.
			if (buyaskView == null) {
				initBuyAskUploadElement();
				if (initUploadError) {
					return;
				}
			}
			Runnable runnable = new Runnable() {

				@Override
				public void run() {
					showUploadBuyAskWindow(product);
				}

			};
			// Without a login, the upload window is handed to LoginControl.startLoginTask as a
			// runnable, and the login dialog is posted rather than shown inline.
			if (!LoginUser.hasLogin()) {
				JDToast.toast(getActivity(),
						R.string.product_upload_buy_ask_must_login,
						Toast.LENGTH_SHORT);
				LoginControl.startLoginTask(runnable);
				post(new Runnable() {

					@Override
					public void run() {
						LoginAndRegister login = new LoginAndRegister(myActivityContext.getActivity());
						login.showDialog();
					}

				});
			} else {
				// Already logged in, so open the upload window at once on the current thread.
				runnable.run();
			}

		}
	};

	// ===============弹出城市列表=======//
	private PopupWindow cityStockWindow;
	private PopupWindow regionStockWindow;
	private PopupWindow colorWindow;
	private PopupWindow sizeWindow;
	private PopupWindow provinceWindow;
	private int mProvinceSelectId;
	private int mCitySelectId;
	private int mDefaultProvinceId;
	private int mDefaultCityId;
	private AdapterView.OnItemClickListener cityOnClickListener = new android.widget.AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> adapterView, View view,
				int position, long id) {
			cityStockWindow.dismiss();
			// mProvinceSelectId must already hold the province picked in provinceOnClickListener,
			// because the city index is only valid inside that province's children.
			mCitySelectId = position;
			ProvinceMode1 province = (ProvinceMode1) product.getProvinceMode1List().get(
					mProvinceSelectId);
			CityMode1 city = (CityMode1) province.getChildren().get(mCitySelectId);
			int provinceId = province.getId();
			int cityId = city.getId();
			// Each city carries its own product id, so choosing a city can switch which product
			// this page shows.
			long productId = city.getProductId();
			long oldProductId = product.getId();

			product.setProvinceIdMode1(provinceId);
			product.setCityIdMode1(cityId);
			// The id is overwritten here, before the comparison below, which is why the old id was
			// saved first.
			product.setId(productId);

			mDefaultProvinceId = provinceId;
			mDefaultCityId = cityId;
			SharedPreferences jdSharedPreferences = CommonUtil
					.getJdSharedPreferences();
			SharedPreferences.Editor edit = jdSharedPreferences.edit();
			// The chosen province and city are persisted whether or not the product changes, and
			// commit() writes synchronously.
			edit.putInt("PROVINCE_ID_MODE_1", provinceId);
			edit.putInt("CITY_ID_MODE_1", cityId);
			edit.commit();
			// A different product id reloads the whole page. The same id only re-queries stock for
			// the new region.
			if (oldProductId != product.getId().longValue()) {
				// 重新调用详情页
				showProduct(productId);
			} else {
				// 重新查询库存
				product_stock_result
						.setText(getString(R.string.demanding));
				mProductDetailController
						.queryDirectStock(new ProductDetailController.ProductDetailListener() {
							@Override
							public void onFinish(Product product, int isNet,
									boolean isLocalData) {
								// Only isNet == 0 updates the stock text, and it is posted back to
								// the UI thread. Any other result leaves the "demanding" text in
								// place.
								if (isNet == 0) {
									post(new Runnable() {
										@Override
										public void run() {
											showDirectStockRunnableMethod();
										}
									});
								}
							}
						});
			}
			// Either selector dialog may be open or not, so each is null-checked before dismiss.
			if (citySelectorDialog != null) {
				citySelectorDialog.dismiss();
			}
			if (provinceSelectorDialog != null) {
				provinceSelectorDialog.dismiss();
			}
		}
	};
	private AdapterView.OnItemClickListener provinceOnClickListener = new android.widget.AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> adapterView, View view,
				int position, long id) {
			provinceWindow.dismiss();
			// Remember the province for the later city click, which reads it back.
			mProvinceSelectId = position;
			ArrayList<CityMode1> children = ((ProvinceMode1) product.getProvinceMode1List()
					.get(mProvinceSelectId)).getChildren();
			// The same position both marks the default city in the adapter and sets the initial
			// selection of the city popup.
			int defaultPosition = getDefaultCitySelectId();
			cityStockWindow = showPopupWindow(product_stock_province_choosed,
					cityOnClickListener, getAdapter(children, "name",
							defaultPosition), defaultPosition);
		}
	};

}
