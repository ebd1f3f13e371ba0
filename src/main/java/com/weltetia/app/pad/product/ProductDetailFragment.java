/*
 * Shows one product's detail screen and the panels hanging off it. realCreateViewMethod reads the
 * bundle, creates the two controllers and takes the shared Product from ProductDetailController,
 * binds the views, and then calls showProduct(id). showProduct clears the screen with resetView
 * and starts the product, comment-count, tab-info and promotion requests. Each result code from
 * the product query chooses which section to redraw: stock, price, options, delivery, quick buy,
 * or combos and packs. Web tabs come from the tabInfo reply, and three local tabs open the
 * comment, discussion and buying-question pages in dialogs. Callbacks hand UI work to post(), and
 * per-product flags live in fields that resetView clears before each load.
 */
package com.weltetia.app.pad.product;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.CharacterStyle;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.weltetia.app.pad.R;
import com.weltetia.app.pad.adapter.MySimpleAdapter;
import com.weltetia.app.pad.adapter.SimpleBeanAdapter;
import com.weltetia.app.pad.adapter.helper.SimpleImageProcessor;
import com.weltetia.app.pad.adapter.helper.SimpleSubViewBinder;
import com.weltetia.app.pad.adapter.helper.UIRunnable;
import com.weltetia.app.pad.constant.Constants;
import com.weltetia.app.pad.controller.ProductDetailBasicInfoController;
import com.weltetia.app.pad.entity.DefaultEasyTempOrderInfo;
import com.weltetia.app.pad.frame.ApplicationManager;
import com.weltetia.app.pad.frame.MyActivity;
import com.weltetia.app.pad.frame.TaskModule;
import com.weltetia.app.pad.home.CursorInterface;
import com.weltetia.app.pad.login.LoginAndRegister;
import com.weltetia.app.pad.shopping.HandlerRecycleBitmapDrawable;
import com.weltetia.app.pad.shopping.ShoppingController;
import com.weltetia.app.pad.utils.DividerUtil;
import com.weltetia.app.pad.utils.InflateUtil;
import com.weltetia.app.pad.utils.NextPageLoader;
import com.weltetia.app.pad.utils.jdmath.JDMath;
import com.weltetia.app.pad.utils.ui.JDDialog;
import com.weltetia.app.pad.utils.ui.JDPanel;
import com.weltetia.app.pad.utils.ui.JDToast;
import com.weltetia.common.config.Configuration;
import com.weltetia.common.controller.LoginControl;
import com.weltetia.common.controller.LoginUser;
import com.weltetia.common.controller.ProductDetailController;
import com.weltetia.common.database.table.HistoryTable;
import com.weltetia.common.entity.BuyAsk;
import com.weltetia.common.entity.CityMode1;
import com.weltetia.common.entity.Comment;
import com.weltetia.common.entity.CommentCount;
import com.weltetia.common.entity.Coupon;
import com.weltetia.common.entity.Image;
import com.weltetia.common.entity.OrderComment;
import com.weltetia.common.entity.Pack;
import com.weltetia.common.entity.Product;
import com.weltetia.common.entity.ProvinceMode1;
import com.weltetia.common.entity.SkuColor;
import com.weltetia.common.entity.SkuSize;
import com.weltetia.common.entity.SourceEntity;
import com.weltetia.common.entity.show.ProductShow;
import com.weltetia.common.http.HttpError;
import com.weltetia.common.http.HttpGroup;
import com.weltetia.common.http.HttpGroupUtils;
import com.weltetia.common.http.HttpResponse;
import com.weltetia.common.http.HttpSetting;
import com.weltetia.common.http.HttpSettingParams;
import com.weltetia.common.utils.CommonUtil;
import com.weltetia.common.utils.DBHelperUtil;
import com.weltetia.common.utils.DPIUtil;
import com.weltetia.common.utils.ImageUtil;
import com.weltetia.common.utils.JSONArrayPoxy;
import com.weltetia.common.utils.JSONObjectProxy;
import com.weltetia.common.utils.Log;
import com.weltetia.common.utils.cache.GlobalImageCache;
import com.weltetia.common.utils.ui.DialogController;

import java.lang.ref.SoftReference;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商品详情
 */

public class ProductDetailFragment extends MyActivity implements
		CompoundButton.OnCheckedChangeListener, View.OnClickListener,

		CursorInterface, View.OnTouchListener {
	/**
	 * Set to this in initComponent. It is used for post(), for the hosting activity, and as the
	 * context for adapters and dialogs, so it is null until initComponent has run.
	 */
	private MyActivity myActivityContext;
	public static final String TAG = "ProductDetailFragment";

	/**
	 * Read and cleared by resetView: the first load paints the loading overlay with the opaque
	 * background and later loads use the translucent one.
	 */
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

	/**
	 * Tab strip under the product body. createRadio adds one radio per tab, each using this class
	 * as its check listener, so checks arrive in onCheckedChanged.
	 */
	private RadioGroup product_detail_extra_message_group;

	/**
	 * One thin view per radio in the same order, tagged with the radio id. It turns red while its
	 * radio is checked and returns to the navigation colour when unchecked.
	 */
	private LinearLayout product_detail_extra_message_group_cursor;
	/**
	 * 商品是否有货
	 */
	private TextView product_stock_result;

	/**
	 * Page inflated without a parent in initComponent. It holds the four comment lists and their
	 * filter labels and is shown inside dialogComment.
	 */
	private RelativeLayout product_detail_comment;

	/**
	 * Discussion page, inflated once and shown inside dialogDiscuss when the discussion tab is
	 * checked.
	 */
	private RelativeLayout product_detail_discuss;

	/**
	 * Buying-question page, inflated once and shown inside dialogBuyAsk.
	 */
	private RelativeLayout product_detail_buy_ask;

	/**
	 * initCommentRate sets this from the good-comment rate, and sets it to a full five when there
	 * are no comments at all.
	 */
	private RatingBar product_detail_right_score_image;
	/**
	 * 评论的总数
	 */
	private TextView product_detail_comment_count;

	/**
	 * Filter label for all comments, reading "全部评论(n)", where n is the sum of the three counts.
	 */
	private TextView product_detail_comment_allComment;
	/**
	 * Labels for the good, middle and bad filters. Their counts come from mCommentCount[0], [1]
	 * and [2].
	 */
	private TextView product_detail_comment_goodComment;
	private TextView product_detail_comment_centerComment;
	private TextView product_detail_comment_badComment;

	/**
	 * Each rate row has two images: iv1 is the full-width track and iv2 is stretched to the rate's
	 * share of it by setWidthForCommentRate.
	 */
	private ImageView product_detail_goodRate_goodComment_iv1;
	/**
	 * 好评率
	 */
	private TextView product_detail_goodRate_goodCommentText;
	/**
	 * Filled bar for the good rate, sized as a percentage of the track.
	 */
	private ImageView product_detail_goodRate_goodComment_iv2;
	/**
	 * Track and fill pair for the middle rate.
	 */
	private ImageView product_detail_goodRate_centerComment_iv1;
	/**
	 * 中评率
	 */
	private TextView product_detail_goodRate_centerCommentText;
	private ImageView product_detail_goodRate_centerComment_iv2;
	/**
	 * Track and fill pair for the bad rate.
	 */
	private ImageView product_detail_goodRate_badComment_iv1;
	/**
	 * 差评率
	 */
	private TextView product_detail_goodRate_badCommentText;

	private ImageView product_detail_goodRate_badComment_iv2;

	/**
	 * Headline percentage at the top of the comment page. It repeats the good rate.
	 */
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

	/**
	 * Delivery note. showProductForDeliver fills it with the product's text or a default string,
	 * and showQuerying hides it again before each load.
	 */
	private TextView product_deliver_tips;
	/**
	 * 各类别评论信息的TabHost
	 */
	private TabHost product_detail_left_tabhost;
	/**
	 * 从后台获取到的详细数据
	 */
	private Product product = new Product();

	/**
	 * Scroll offset for the quantity field. It is computed on the first focus change and cached,
	 * because 0 means not yet measured.
	 */
	private int etScrollHeight = 0;

	/**
	 * Id of the product on screen. showProduct overwrites it, and the comment, discussion and
	 * question requests read it as wareId.
	 */
	private long id;
	/**
	 * Function id from the bundle. Together with a non-empty productList, it decides whether
	 * initNextPageLoader runs.
	 */
	private String functionIdOfList;

	/**
	 * Category id from the bundle. initNextPageLoader copies it into params as catelogyId.
	 */
	private String cid;
	/**
	 * JSON parameters, either taken from index 1 of the productList argument or created by
	 * initNextPageLoader.
	 */
	private JSONObject params;
	/**
	 * Async HTTP group taken from the base class and handed to both controllers.
	 */
	private HttpGroup httpGroup;
	private Resources resources;
	/**
	 * Starting page from the bundle. It stays 1 when the page argument is missing or not numeric.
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

	/**
	 * Comment lists for all, good, bad and middle scores. Only one is visible at a time, and
	 * showCommentContent switches between them.
	 */
	private ListView commentListContentAll;
	private ListView commentListContentGood;
	private ListView commentListContentBad;
	private ListView commentListContentCenter;

	/**
	 * One pager per comment list, created in initAndShowCommentPage. resetView empties them and
	 * sets them to null.
	 */
	private NextPageLoader commentListContentAllNextPageLoader;
	private NextPageLoader commentListContentGoodNextPageLoader;
	private NextPageLoader commentListContentBadNextPageLoader;
	private NextPageLoader commentListContentCenterNextPageLoader;

	/**
	 * Copy of the tab strip shown in a floating header once the page has scrolled past the tab
	 * host. The two groups are kept in step by their check listeners.
	 */
	private RadioGroup headRadioGroup;
	private LinearLayout headRadioGroupCursor;

	/**
	 * Number of radios added to the body strip. createRadio increments it, resetView sets it to 0,
	 * and the width calculation divides by it.
	 */
	private int radioButtonCount;
	/**
	 * Score filter currently shown: 0 for all, 1 for bad, 3 for middle, 5 for good. These are the
	 * same numbers sent as the score parameter.
	 */
	private int showScoreType = 0;

	/**
	 * Score values of the comment filters. They match the literals passed to getCommentParams and
	 * showCommentContent.
	 */
	private final static int SCORE_ALL = 0;
	private final static int SCORE_BAD = 1;
	private final static int SCORE_GOOD = 5;
	private final static int SCORE_CENTER = 3;
	/**
	 * Lazy-load flags for the filtered lists: index 0 is good, 1 is middle, 2 is bad.
	 * initAndShowCommentPage sets them to false before showCommentContent reads them, because the
	 * array starts out holding nulls.
	 */
	private Boolean hasLoadComments[] = new Boolean[3];
	/**
	 * Set when the count request fails or returns no scoreList. The next initAndShowCommentPage
	 * hides the rate bars and clears the flag.
	 */
	private Boolean noCommentData = false;

	/**
	 * Full width by wrap height.
	 */
	private final static ViewGroup.LayoutParams layoutParamsFW = new ViewGroup.LayoutParams(
			ViewGroup.LayoutParams.FILL_PARENT,
			ViewGroup.LayoutParams.WRAP_CONTENT);
	/**
	 * Full width by full height, used by addView when a web tab page is put into the tab content
	 * frame.
	 */
	private final static ViewGroup.LayoutParams layoutParamsFF = new ViewGroup.LayoutParams(
			ViewGroup.LayoutParams.FILL_PARENT,
			ViewGroup.LayoutParams.FILL_PARENT);

	// 商品详情页头tab栏上用户评论的tab
	private ListView discussListView;
	/**
	 * Pager for the discussion list, built in showOrderList. resetView empties it, destroys it and
	 * sets it to null.
	 */
	private NextPageLoader discussNextPageLoader;
	/**
	 * Pinned strip, loading overlay for the discussion page, and loading overlay shared by the
	 * four comment pagers.
	 */
	private TextView discussTitleTv;
	private RelativeLayout mDiscussLoadingLayout;
	private RelativeLayout mCommentLoadingView;
	/**
	 * Radio ids of the three local tabs. Web tabs use 2000 plus their index in tabInfo.
	 */
	private final static int RADIO_BUTTON_ID_COMMENT = 2101;
	private final static int RADIO_BUTTON_ID_DISCUSS = 2102;
	private final static int RADIO_BUTTON_ID_BUY_ASK = 2103;
	private final static int RADIO_BUTTON_ID_OFFSET = 2000;
	/**
	 * Id of the last web tab checked in the body strip. The header strip re-checks it when it
	 * appears. Because it is static, every instance shares it.
	 */
	private static int check_radio_button_id;

	/**
	 * Counts copied in order from the scoreList reply. The labels and rates treat index 0 as good,
	 * 1 as middle and 2 as bad.
	 */
	private int[] mCommentCount = new int[3];
	/**
	 * Percentages worked out by initCommentRate in the same order. The good rate is the remainder,
	 * so the three add up to 100.
	 */
	private int[] mCommentRate = new int[3];
	/**
	 * Upper limit for the quantity field, enforced by the text watcher.
	 */
	private final int TOTAL_NUM = 1000;

	/**
	 * Pixel height of one reply row with no extra lines, and the height added for each extra line.
	 * showOrderCommentsUseData uses both to size the reply list.
	 */
	float discussCommentMinHeight;
	float discussCommentOneLineHeight;

	/**
	 * Shown only when the product has packs. It opens and closes the combo and pack panel.
	 */
	private Button product_buy_packs_button; // 打小包

	/**
	 * Selector dialogs that the city click closes if they are showing.
	 */
	private AlertDialog citySelectorDialog;
	private AlertDialog provinceSelectorDialog;
	/**
	 * Total comment count as text, first taken from the bundle and then replaced by
	 * initCommentRate.
	 */
	private String totalEvalution;
	private DBHelperUtil dbService;

	/**
	 * Reserved view id.
	 */
	private final static int RADIO_BUTTON_LAYOUT_ID = 1001;
	/**
	 * Function id used for the discussion list request.
	 */
	String discussFunctionId = "orderComment";
	private JSONObject discussParams = new JSONObject();
	private final static int TAB_CONTENT_ID_OFFSET = 3000;

	/**
	 * Parent whose top is the reference point for the quantity field's scroll offset.
	 */
	private RelativeLayout productDetailHeadLayout;
	/**
	 * Floating header holding headRadioGroup. The scroll listener shows and hides it.
	 */
	private RelativeLayout productHeadTabLayout;
	View picturesView; // 商品大图
	/**
	 * Image counter shown as " i / n " over the pager.
	 */
	private TextView hangTv;
	/**
	 * Frame with the tab-content id. Web tab pages are added here so the TabHost can find them by
	 * id.
	 */
	private FrameLayout tabContents;
	/**
	 * Last web tab radio checked in the body strip. After a local tab opens its dialog, this radio
	 * is checked again.
	 */
	CompoundButton mButtonView;
	/**
	 * The same role as mButtonView, for the header strip.
	 */
	CompoundButton mButtonHeadView;
	private int mItemCount;

	/**
	 * 购买咨询列表
	 */
	private ListView buyAskListView;
	/**
	 * Upload form for a buying question: its root, the inner content view, and the dialogs for the
	 * three local tabs.
	 */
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
	/**
	 * Position of the question kind chosen in the popup. showUploadBuyAskWindow resets it to 0.
	 */
	private int kindSelected;
	/**
	 * Button showing a snapshot of the expanded discussion item's top strip. It is pinned above
	 * the list while the item is scrolled.
	 */
	private ImageButton shotView;// 快照
	Bitmap shotViewBitmap;
	/**
	 * Height of that snapshot in pixels, read from a dimension in initAndShowOrderPage.
	 */
	int mShotViewHeight;
	private RelativeLayout shotViewLayout;
	ProductNewScrollView mainScrollView;
	private LinearLayout lineViewLayout;
	ViewPager productImageVpager;
	/**
	 * States of the snapshot: none, pinned at the top (1), or moved to the bottom of the item (3).
	 * The scroll handler compares shotViewState against the literals 1 and 3.
	 */
	private final int SHOT_VIEW_NOT_EXIST = 0;
	private final int SHOT_VIEW_FIXED = 1;
	private final int SHOT_VIEW_SCROLL = 3;
	private int shotViewState = SHOT_VIEW_NOT_EXIST;
	/**
	 * Distance in pixels from the list top to the bottom of the expanded item at the last scroll
	 * event. Comparing it with the new distance gives the scroll direction.
	 */
	private int lastLength = 0;
	private final int SCROLL_DOWN = 1;
	private final int SCROLL_UP = 2;
	/**
	 * Scroll direction: 1 when that distance grows, 2 when it shrinks. The handler assigns these
	 * as literals.
	 */
	private int scrollState = SCROLL_DOWN; // 滚动状态
	private int scrollSelectedItem = 0; // 监听滚动的JdListView
	/**
	 * Position and view of the expanded discussion item, or -1 and null while nothing has been
	 * expanded.
	 */
	private int mainListSelectedItemPosition = -1;
	private View mainListSelectedItemView = null;
	private Rect mainListSelectedItemRect = new Rect();
	private Rect discussTitleRect = new Rect();
	private Rect shotViewRec = new Rect();// 快照的Rect
	private Integer mainListSelectedItemY;
	private int mainListSelectedItemY_;
	/**
	 * Screen y of the bottom of the discussion title. It is measured on the first item click, and
	 * -1 means not yet measured.
	 */
	private int listViewTopToScreen = -1;

	// 添加评论
	private Boolean isShowOneOrder = false;
	/**
	 * Paint and usable width for measuring reply text, so the number of wrapped lines can be
	 * estimated.
	 */
	private Paint discussContentPaint = new Paint();
	private float discussContentWidth = 0;
	private int orderTag = 0;
	private OrderComment returnOrderComment;
	/**
	 * Maps and lists for the discussion items. morderIdMap is filled by getView and read by the
	 * item click, which uses it to fetch a reply page.
	 */
	private List<OrderComment> orderCommentDetailList = new ArrayList<OrderComment>();// 订单评论详细信息,之前评论的文件路径,之前评论的文字
	private Map<Integer, String> morderIdMap = new HashMap<Integer, String>();// 订单id集合
	private Map<Integer, Boolean> mhasLoadOrderCommentMap = new HashMap<Integer, Boolean>();// 订单评论是否已加载
	private Map<String, OrderComment> mhasDownloadOrderDetailMap = new HashMap<String, OrderComment>();// 已经加入下载队列的订单详情
	private Map<String, SoftReference<Bitmap>> mOrderAllPictureCache;// 订单全部图片
	private Map<String, ArrayList<String>> orderIdUrlsMap = new HashMap<String, ArrayList<String>>();
	private Set<DiscussItemDrawable> drawableSet = new HashSet<DiscussItemDrawable>();
	private Map<View, List<Image>> viewUrlsMap = new HashMap<View, List<Image>>();
	private ArrayList<View> viewList = new ArrayList<View>();
	private ArrayList<OrderComment> orderCommentList = new ArrayList<OrderComment>();

	// 添加提问
	String buyAskFuctionId = "consultation";
	/**
	 * Parameters for buying questions.
	 */
	private JSONObject buyAskParams = new JSONObject();

	/**
	 * Set when inflating the upload form throws. The upload click then stops there.
	 */
	private boolean initUploadError = false;
	/**
	 * 商品相似推荐折叠起关闭标识符
	 */
	private boolean isSimilarClose = true;
	/**
	 * Source tag copied onto the product and onto items added to the cart. The bundle's "source"
	 * value replaces it when present.
	 */
	private SourceEntity mSource = new SourceEntity("unknown", null);

	/**
	 * Ids of the radios created since the last resetView.
	 */
	private ArrayList<Integer> tabId = new ArrayList<Integer>();
	// 商品详情点击统计
	private boolean isAlreadyStatClick;

	/**
	 * Web tab pages that have been added, and their radios.
	 */
	private ArrayList<View> tabContentViews = new ArrayList<View>();
	private ArrayList<CompoundButton> tabButtons = new ArrayList<CompoundButton>();
	private int oldPosition = -1;
	private boolean isListExpansion = false;
	/**
	 * Every web view created since the last reset. resetView clears each one before the tabs are
	 * rebuilt.
	 */
	private ArrayList<WebView> webViews = new ArrayList<WebView>();

	private final static int EXPANSIONRATE = 30;// 讨论 折叠的评论高度的行数

	// =================商品属性变量声明S==================//
	private int colorTag = 0;
	/**
	 * Index of the selected size chip. It is set from the SKU list and kept across a reload when
	 * cleanSizeColorTag is false.
	 */
	private int sizeTag = 0;
	/**
	 * A colour or size click sets this to false so that the next resetView keeps the chosen tags.
	 * resetView then sets it back to true.
	 */
	private boolean cleanSizeColorTag = true;
	/**
	 * Combo and pack panel. It is looked up again when null.
	 */
	private int defaultColorId;
	private int defaultSizeId;
	private int defaultProvinceId;
	private LinearLayout product_options_color;
	private LinearLayout product_options_color_and_size;
	private LinearLayout color_content_layout;
	private JDPanel assemblePackJDPanel;
	/**
	 * Static bitmaps for the combo drawables. They are decoded once by getAssembleDefaultBitmap
	 * and then shared by all instances.
	 */
	private static Bitmap assemble_bg;
	private static Bitmap assemble_loading;
	private static Bitmap assemble_notselect;
	private static Bitmap assemble_select;
	/**
	 * The main product plus the combo items currently selected. The combo buy button sends this
	 * whole list to the cart.
	 */
	ArrayList<Product> assembleBuyArray = new ArrayList<Product>(); // 已选择的商品
	/**
	 * Product list from the constructor or from index 0 of the productList argument.
	 */
	private ArrayList<Product> productList;

	/**
	 * Formats combo totals with two decimals, so 119.5 is shown as 119.50.
	 */
	DecimalFormat priceFormat = new DecimalFormat("0.00");

	/**
	 * Controllers that run the requests. Both are built on httpGroup in realCreateViewMethod.
	 */
	private ProductDetailBasicInfoController mBasicInfoController;
	private ProductDetailController mProductDetailController;
	/**
	 * Handles regional address changes and reports back through a flag.
	 */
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

		// Clamps the field so 0 becomes 1 and 1500 becomes 1000, then puts the cursor at the end.
		// A number too large for an int throws NumberFormatException and the text is left as
		// typed.
		@Override
		public void afterTextChanged(Editable s) {
			// The watcher removes itself before calling setText. Otherwise its own rewrite would
			// trigger afterTextChanged again and loop.
			productNumberEt.removeTextChangedListener(this);
			if (!TextUtils.isEmpty(s.toString())) {
				try {
					int newNum = Integer.parseInt(s.toString());
					if (newNum > TOTAL_NUM) {
						newNum = TOTAL_NUM;
					} else if (newNum < 1) {
						newNum = 1;
					}
					productNumberEt.setText(newNum + "");
				} catch (NumberFormatException e) {

				}
			}
			try {
				productNumberEt.setSelection(productNumberEt.getText()
						.toString().length());
			} catch (Exception e) {

			}
			// Re-attached only after the rewrite and the cursor move are done.
			productNumberEt.addTextChangedListener(this);
		}
	};

	/**
	 * The upload form is inflated on first use, and the method gives up if that failed. A
	 * logged-out user gets a toast, the popup is queued with LoginControl to run after login, and
	 * the login dialog is shown; a logged-in user sees the popup at once.
	 */
	View.OnClickListener uploadBuyAskClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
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
	/**
	 * Runs after provinceOnClickListener has set mProvinceSelectId, and indexes the province list
	 * with it. The chosen city carries its own product id; both ids are stored in shared
	 * preferences so later opens start from this region.
	 */
	private AdapterView.OnItemClickListener cityOnClickListener = new android.widget.AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> adapterView, View view,
				int position, long id) {
			cityStockWindow.dismiss();
			mCitySelectId = position;
			ProvinceMode1 province = (ProvinceMode1) product.getProvinceMode1List().get(
					mProvinceSelectId);
			CityMode1 city = (CityMode1) province.getChildren().get(mCitySelectId);
			int provinceId = province.getId();
			int cityId = city.getId();
			long productId = city.getProductId();
			long oldProductId = product.getId();

			product.setProvinceIdMode1(provinceId);
			product.setCityIdMode1(cityId);
			product.setId(productId);

			mDefaultProvinceId = provinceId;
			mDefaultCityId = cityId;
			SharedPreferences jdSharedPreferences = CommonUtil
					.getJdSharedPreferences();
			SharedPreferences.Editor edit = jdSharedPreferences.edit();
			edit.putInt("PROVINCE_ID_MODE_1", provinceId);
			edit.putInt("CITY_ID_MODE_1", cityId);
			edit.commit();
			// A different product id means this region sells another SKU, so the whole detail
			// reloads. The same id only needs a fresh stock query.
			if (oldProductId != product.getId().longValue()) {
				// 重新调用详情页
				showProduct(productId);
			} else {
				// 重新查询库存
				product_stock_result
						.setText(getString(R.string.demanding));
				// The stock text first reads "demanding". Only isNet 0 redraws the stock, price
				// and buy buttons.
				mProductDetailController
						.queryDirectStock(new ProductDetailController.ProductDetailListener() {
							@Override
							public void onFinish(Product product, int isNet,
									boolean isLocalData) {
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
			if (citySelectorDialog != null) {
				citySelectorDialog.dismiss();
			}
			if (provinceSelectorDialog != null) {
				provinceSelectorDialog.dismiss();
			}
		}
	};
	/**
	 * Records the province position before getDefaultCitySelectId runs, because that method reads
	 * mProvinceSelectId. It then opens the city popup under the region text with the stored city
	 * highlighted.
	 */
	private AdapterView.OnItemClickListener provinceOnClickListener = new android.widget.AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> adapterView, View view,
				int position, long id) {
			provinceWindow.dismiss();
			mProvinceSelectId = position;
			ArrayList<CityMode1> children = ((ProvinceMode1) product.getProvinceMode1List()
					.get(mProvinceSelectId)).getChildren();
			int defaultPosition = getDefaultCitySelectId();
			cityStockWindow = showPopupWindow(product_stock_province_choosed,
					cityOnClickListener, getAdapter(children, "name",
							defaultPosition), defaultPosition);
		}
	};

	public ProductDetailFragment() {
	}

	public ProductDetailFragment(NextPageLoader loader) {
	}

	/**
	 * The list is cast without checking its elements, so a non-Product element fails only when it
	 * is read.
	 */
	@SuppressWarnings("unchecked")
	public ProductDetailFragment(ArrayList<?> list) {
		productList = (ArrayList<Product>) list;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * Confirmation dialog after adding to the cart. The positive button switches the main
	 * navigation to tab index 4.
	 */
	private void showAddShoppingCartSucceedDialog() {
		final DialogController deleteDialogController = new DialogController() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case DialogInterface.BUTTON_POSITIVE:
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
				// If show() throws anything, including an out-of-memory error, the bitmap cache is
				// cleared and show() is tried once more.
				try {
					deleteDialogController.show();
				} catch (Throwable e) {
					GlobalImageCache.getLruBitmapCache().clean();
					deleteDialogController.show();
				}
			}
		});
	}

    /**
     * Holder for one question kind. The kind popup binds it through the key "kindstring".
     */
    class BuyAskKind {
        String kindstring;

        public String getKindstring() {
            return kindstring;
        }

        public void setKindstring(String kindstring) {
            this.kindstring = kindstring;
        }
    }

    /**
     * Builds four comment pagers with scores 0, 5, 3 and 1. Only the all-comments pager loads now;
     * the filtered ones load the first time their filter is picked in showCommentContent.
     */
    private void initAndShowCommentPage() {
        // 首先是Loading界面
        mCommentLoadingView = (RelativeLayout) product_detail_comment.findViewById(R.id.comment_empty_layout);
        TextView mCommentLoadingTextView = (TextView) product_detail_comment
                .findViewById(R.id.product_detail_comment_goodrate_text2);
        commentListContentAllNextPageLoader = new CommentNextPageLoader(this, commentListContentAll, null,
                "comment", getCommentParams(0), "该商品暂无评论数据");
        commentListContentGoodNextPageLoader = new CommentNextPageLoader(this, commentListContentGood, null,
                "comment", getCommentParams(5), "该商品暂无好评");
        commentListContentCenterNextPageLoader = new CommentNextPageLoader(this, commentListContentCenter, null,
                "comment", getCommentParams(3), "该商品暂无中评");
        commentListContentBadNextPageLoader = new CommentNextPageLoader(this, commentListContentBad, null,
                "comment", getCommentParams(1), "该商品暂无差评");
        // 好中差评 切换
        View.OnClickListener scoreButtonClickListener = new View.OnClickListener() {
            // Maps each filter label to its score. Any other view is ignored.
            @Override
            public void onClick(View v) {
                if (v == product_detail_comment_goodComment) {
                    showCommentContent(5);
                } else if (v == product_detail_comment_centerComment) {
                    showCommentContent(3);
                } else if (v == product_detail_comment_badComment) {
                    showCommentContent(1);
                } else if (v == product_detail_comment_allComment) {
                    showCommentContent(0);
                }
            }
        };
        product_detail_comment_goodComment.setOnClickListener(scoreButtonClickListener);
        product_detail_comment_badComment.setOnClickListener(scoreButtonClickListener);
        product_detail_comment_centerComment.setOnClickListener(scoreButtonClickListener);
        product_detail_comment_allComment.setOnClickListener(scoreButtonClickListener);
        // 售后评论 百分比宽度计算选择
        if (noCommentData || mCommentCount[0] + mCommentCount[1] + mCommentCount[2] == 0) {
            // With no count data, or counts that add up to zero, the rate bars are hidden and
            // noCommentData is cleared for the next load. Otherwise the bars are bound and sized.
            RelativeLayout product_detail_comment_goodrate_layout = (RelativeLayout) product_detail_comment
                    .findViewById(R.id.product_detail_comment_goodrate_layout);
            product_detail_comment_goodrate_layout.setVisibility(View.GONE);
            if (noCommentData) {
                noCommentData = false;
            }
        } else {
            product_detail_comment.findViewById(R.id.product_detail_comment_goodrate_layout).setVisibility(
                    View.VISIBLE);
            initCommentRateComponents();
        }
        // show all comment by default
        product_detail_comment_allComment.setSelected(true);
        // Loads the first page of all comments. It also resets the lazy flags, which must not be
        // null when showCommentContent reads them.
        commentListContentAllNextPageLoader.showPageOne();
        hasLoadComments[2] = hasLoadComments[1] = hasLoadComments[0] = false;

        // 设置全部评论，好评中评差评里面的各自的数据
        product_detail_comment_goodComment.setText("好评(" + mCommentCount[0] + ")");
        product_detail_comment_centerComment.setText("中评(" + mCommentCount[1] + ")");
        product_detail_comment_badComment.setText("差评(" + mCommentCount[2] + ")");
        product_detail_comment_allComment.setText("全部评论(" + (mCommentCount[0] + mCommentCount[1] + mCommentCount[2])
                + ")");
    }

    private void initAndShowBuyAskPage() {
        buyAskListView = (ListView) product_detail_buy_ask.findViewById(R.id.product_detail_buy_ask_list);
        Button uploadButton = (Button) product_detail_buy_ask.findViewById(R.id.buy_ask_upload_button);
        // 产看是否有提问权限
        if (!product.isCanConsultFlag()) {
            // The upload button is shown only when the product allows questions. Either way the
            // question list loads.
            uploadButton.setVisibility(View.GONE);
        } else {
            uploadButton.setVisibility(View.VISIBLE);
            uploadButton.setOnClickListener(uploadBuyAskClickListener);
        }
        showBuyAskList(buyAskFuctionId);
    }

    /**
     * Any Exception or Error while inflating or binding sets initUploadError instead of failing,
     * so the click listener can stop.
     */
    private void initBuyAskUploadElement() {
        try {
            buyaskView = InflateUtil.inflate(R.layout.product_detail_upload_buyask, null);
            buyaskViewMian = buyaskView.findViewById(R.id.product_upload_buyask_layout);
            buyaskSubmitButton = (Button) buyaskView.findViewById(R.id.product_upload_buyask_send_button);
            buyaskKindTextView = (TextView) buyaskView.findViewById(R.id.product_upload_buyask_kind_value);
            buyaskContentEt = (EditText) buyaskView.findViewById(R.id.product_upload_buyask_content_et);
            buyaskView.findViewById(R.id.product_upload_top_comment_layout).setBackgroundResource(
                    R.drawable.android_top_bg);
            buyaskSubmitButton.setBackgroundResource(R.drawable.personal_top_button);
        } catch (Exception exception) {
            initUploadError = true;
        } catch (Throwable exception) {
            initUploadError = true;
        }

    }

    private void initAndShowOrderPage() {
        // The usable text width is the visible width of the loading layout minus both side margins
        // and 4 px. For example, 600 − 2×20 − 4 = 556.
        mShotViewHeight = (int) resources.getDimension(R.dimen.discuss_item_head_height);
        discussCommentMinHeight = resources.getDimension(R.dimen.discuss_comment_item_minHeight);
        discussCommentOneLineHeight = resources.getDimension(R.dimen.discuss_comment_item_oneline_Height);
        discussListView = (ListView) product_detail_discuss.findViewById(R.id.product_detail_discuss_itemList);
        mDiscussLoadingLayout = (RelativeLayout) product_detail_discuss.findViewById(R.id.discuss_empty_layout);
        Rect rect = new Rect();
        mDiscussLoadingLayout.getGlobalVisibleRect(rect);
        discussContentWidth = rect.right - rect.left - (int) resources.getDimension(R.dimen.discuss_list_leftRight_margin)*2
                - 4;
        showOrderList(discussFunctionId);
    }

    /** 设置对应的商品的评论显示的百分比 好差中评 */
    private void initCommentRateComponents() {
        product_detail_goodRate_textview = (TextView) product_detail_comment
                .findViewById(R.id.product_detail_comment_goodrate_text1);
        product_detail_goodRate_goodComment_iv1 = (ImageView) product_detail_comment
                .findViewById(R.id.product_detail_commentrate_goodComment_image1);
        product_detail_goodRate_goodComment_iv2 = (ImageView) product_detail_comment
                .findViewById(R.id.product_detail_commentrate_goodComment_image2);
        product_detail_goodRate_centerComment_iv1 = (ImageView) product_detail_comment
                .findViewById(R.id.product_detail_commentrate_centerComment_image1);
        product_detail_goodRate_centerComment_iv2 = (ImageView) product_detail_comment
                .findViewById(R.id.product_detail_commentrate_centerComment_image2);
        product_detail_goodRate_badComment_iv1 = (ImageView) product_detail_comment
                .findViewById(R.id.product_detail_commentrate_badComment_image1);
        product_detail_goodRate_badComment_iv2 = (ImageView) product_detail_comment
                .findViewById(R.id.product_detail_commentrate_badComment_image2);

        product_detail_goodRate_goodCommentText = (TextView) product_detail_comment
                .findViewById(R.id.product_detail_commentrate_goodComment_ratetext);
        product_detail_goodRate_centerCommentText = (TextView) product_detail_comment
                .findViewById(R.id.product_detail_commentrate_centerComment_ratetext);
        product_detail_goodRate_badCommentText = (TextView) product_detail_comment
                .findViewById(R.id.product_detail_commentrate_badComment_ratetext);

        // Each rate is shown as "NN%", and the headline repeats the good rate.
        product_detail_goodRate_goodCommentText.setText(new StringBuilder(String.valueOf(mCommentRate[0]))
                .append("%").toString());
        product_detail_goodRate_centerCommentText.setText(new StringBuilder(String.valueOf(mCommentRate[1]))
                .append("%").toString());
        product_detail_goodRate_badCommentText.setText(new StringBuilder(String.valueOf(mCommentRate[2])).append("%")
                .toString());;
        product_detail_goodRate_textview.setText(new StringBuilder(String.valueOf(mCommentRate[0])).append("%")
                .toString());;
        setWidthForCommentRate(product_detail_goodRate_goodComment_iv1, product_detail_goodRate_goodComment_iv2,
                mCommentRate[0]);
        setWidthForCommentRate(product_detail_goodRate_centerComment_iv1, product_detail_goodRate_centerComment_iv2,
                mCommentRate[1]);
        setWidthForCommentRate(product_detail_goodRate_badComment_iv1, product_detail_goodRate_badComment_iv2,
                mCommentRate[2]);
    }

    /**
     * The fill width is TotalWidth*rate/100 in int arithmetic, so Math.round receives a whole
     * number. For example, a track of 203 at 37% gives 7511/100 = 75 px. A rate of 0 hides the
     * fill.
     */
    private void setWidthForCommentRate(ImageView iv1, ImageView iv2, int rate) {
        int TotalWidth = (int) resources.getDimension(R.dimen.comment_goodrate_total_piclenght);
        int goodCommentHas = Math.round(TotalWidth * rate / 100);
        ViewGroup.LayoutParams params1 = iv1.getLayoutParams();
        params1.width = TotalWidth;
        iv1.setLayoutParams(params1);
        if (rate == 0) {
            iv2.setVisibility(View.GONE);
        } else {
            ViewGroup.LayoutParams params2 = iv2.getLayoutParams();
            params2.width = goodCommentHas;
            iv2.setLayoutParams(params2);
        }

    }

    /**
     * Draws the whole view into a new ARGB_8888 bitmap of the same size. The view must already be
     * laid out, or its width is zero and bitmap creation fails.
     */
    private Bitmap screenshots(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);
        return bitmap;
    }

    /**
     * The bitmap is only mShotViewHeight tall, so drawing the view clips it to its top strip. That
     * strip becomes the pinned snapshot of the expanded discussion item.
     */
    private Bitmap topScreenshots(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), mShotViewHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);
        return bitmap;
    }

    /** 提问弹出窗口 */
    public void showUploadBuyAskWindow(final Product product) {
        // Builds the five question kinds from string resources and resets the selection to the
        // first. The form popup is then shown through post().
        final ArrayList<BuyAskKind> buyaskKindList = new ArrayList<BuyAskKind>();
        final BuyAskKind bak1 = new BuyAskKind();
        bak1.setKindstring(getResources().getString(R.string.buyAsk_type_1));
        buyaskKindList.add(bak1);
        final BuyAskKind bak2 = new BuyAskKind();
        bak2.setKindstring(getResources().getString(R.string.buyAsk_type_2));
        buyaskKindList.add(bak2);
        final BuyAskKind bak3 = new BuyAskKind();
        bak3.setKindstring(getResources().getString(R.string.buyAsk_type_3));
        buyaskKindList.add(bak3);
        final BuyAskKind bak4 = new BuyAskKind();
        bak4.setKindstring(getResources().getString(R.string.buyAsk_type_4));
        buyaskKindList.add(bak4);
        final BuyAskKind bak5 = new BuyAskKind();
        bak5.setKindstring(getResources().getString(R.string.buyAsk_type_5));
        buyaskKindList.add(bak5);
        kindSelected = 0;// 请选择默认值
        final ProductUploadBuyaskPopupWindow buyaskPopupWindow = new ProductUploadBuyaskPopupWindow(buyaskView,
                product_detail_buy_ask, buyaskViewMian);
        post(new Runnable() {
            @Override
            public void run() {
                buyaskPopupWindow.show();
            }
        });

        // Picking a kind closes the list and stores its position. The label is updated through
        // post().
        final AdapterView.OnItemClickListener kindOnClickListener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                kindPopWindow.dismiss();
                kindSelected = position;
                myActivityContext.post(new Runnable() {
                    @Override
                    public void run() {
                        buyaskKindTextView.setText(buyaskKindList.get(kindSelected).getKindstring());
                    }
                });
            }
        };
        // Tapping the kind label opens a list popup under it, with the current kind highlighted.
        buyaskKindTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myActivityContext.post(new Runnable() {
                    @Override
                    public void run() {
                        kindPopWindow = showBuyaskKindPopupWindow(buyaskKindTextView, kindOnClickListener,
                                new MySimpleAdapter(ProductDetailFragment.this, buyaskKindList,
                                        R.layout.product_detail_upload_buyask_kind_item,
                                        new String[] { "kindstring" },
                                        new int[] { R.id.product_detail_upload_buyask_item_kindtv }) {
                                    @Override
                                    public View getView(int position, View convertView, ViewGroup parent) {
                                        View view = super.getView(position, convertView, parent);
                                        if (position == kindSelected) {
                                            view.setBackgroundColor(ProductDetailFragment.this.getResources().getColor(
                                                    R.color.product_detail_popupwindow_list_focus));
                                        } else {
                                            view.setBackgroundDrawable(ProductDetailFragment.this.getResources().getDrawable(
                                                    R.drawable.product_detail_popup_listview_selector));
                                        }
                                        return view;
                                    }
                                }, kindSelected);
                    }
                });
            }
        });

        buyaskSubmitButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The button is disabled at once so a second tap cannot send twice. It is enabled
                // again on empty input, on an error, and on a reply other than "true".
                buyaskSubmitButton.setClickable(false);
                JSONObjectProxy params = null;

                String functionId = "saveConsultation";
                String kind = "";
                // Positions 0 to 4 all send type "6". Any other value of kindSelected leaves the
                // type empty.
                switch (kindSelected) {
                    case 0:
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                        kind = "6";
                        break;
                }
                String content = buyaskContentEt.getText().toString();
                if (TextUtils.isEmpty(content)) {
                    buyaskSubmitButton.setClickable(true);
                    JDToast.toast(getActivity(), R.string.ask_buy_empty_input_message, 1);
                    return;
                }
                params = new JSONObjectProxy();
                try {
                    params.put("wareId", String.valueOf(product.getId()));
                    params.put("type", kind);
                    params.put("content", content);
                    product.isBook().booleanValue();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                HttpSetting httpSetting = new HttpSetting();
                httpSetting.setFunctionId(functionId);
                httpSetting.setJsonParams(params);
                httpSetting.setListener(new HttpGroup.OnAllListener() {

                    // Shared by both dialog button callbacks. It is assigned inside a posted
                    // runnable before the dialog is shown, so a button can only be pressed after
                    // it is set.
                    AlertDialog alertDialog = null;

                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onError(HttpError error) {
                        buyaskSubmitButton.setClickable(true);
                    }

                    @Override
                    public void onProgress(int max, int progress) {
                    }

                    @Override
                    public void onEnd(HttpResponse httpResponse) {
                        final JSONObjectProxy jsonObject = httpResponse.getJSONObject();

                        // The reply flag is read under the key "saveConsulation". A reply without
                        // it throws, and the callback returns without showing any dialog.
                        String flag = null;
                        try {
                            flag = jsonObject.getString("saveConsulation");
                        } catch (JSONException e) {
                            return;
                        }

                        // On success, OK closes the dialog, clears the text and closes the form.
                        // On failure, only the dialog closes and the typed text stays.
                        if ("true".equals(flag)) {
                            final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
                            alertDialogBuilder.setTitle(R.string.send_success);
                            alertDialogBuilder.setMessage(R.string.send_consultation_success);
                            alertDialogBuilder.setPositiveButton(R.string.alert_comment_discuss_ok,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface arg0, int arg1) {
                                            alertDialog.dismiss();
                                            buyaskContentEt.setText("");
                                            buyaskPopupWindow.dismiss();
                                        }
                                    });
                            post(new Runnable() {
                                @Override
                                public void run() {
                                    alertDialog = alertDialogBuilder.show();
                                }
                            });
                        } else {
                            buyaskSubmitButton.setClickable(true);
                            final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
                            alertDialogBuilder.setMessage(R.string.send_failed);
                            alertDialogBuilder.setPositiveButton(R.string.alert_comment_discuss_ok,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface arg0, int arg1) {
                                            alertDialog.dismiss();
                                        }
                                    });
                            post(new Runnable() {
                                @Override
                                public void run() {
                                    alertDialog = alertDialogBuilder.show();
                                }
                            });
                        }
                    }
                });
                httpSetting.setNotifyUser(true);
                getHttpGroupaAsynPool().add(httpSetting);
            }
        });
    }
	/**
	 * The order matters: the views are bound, the address helper gets the bound region text view,
	 * and only then does showProduct start requests that write to those views. product is replaced
	 * with the controller's instance, so this class and the controller's listeners share one
	 * object.
	 */
	@Override
	protected View realCreateViewMethod(LayoutInflater inflater,
			ViewGroup container) {
		view = InflateUtil.inflate(R.layout.product_detail_fragment, container);
		httpGroup = getHttpGroupaAsynPool();
		Bundle bundle = getArguments();
		SourceEntity ses = (SourceEntity) bundle.get("source");
		if (ses != null) {
			mSource = ses;
		}
		mProductDetailController = new ProductDetailController(httpGroup);
		mBasicInfoController = new ProductDetailBasicInfoController(httpGroup);
		product = mProductDetailController.getProduct();
		// The productList argument is a two-slot list: slot 0 holds the product list and slot 1
		// the JSON parameters. Any further slots are skipped.
		ArrayList temp = bundle.getParcelableArrayList("productList");
		if (temp != null) {
			for (int i = 0; i < temp.size(); i++) {
				switch (i) {
				case 0:
					productList = (ArrayList<Product>) bundle.getParcelableArrayList("productList").get(0);
					break;
				case 1:
					params = (JSONObject) bundle.getParcelableArrayList("productList").get(1);
					break;
				default:
					break;
				}
			}
		}
		// page and pagesize arrive as strings. A missing or bad value throws, and the defaults of
		// 1 and 10 are kept.
		try {
			page = Integer.valueOf(bundle.getString("page"));
			pageSize = Integer.valueOf(bundle.getString("pagesize"));
		} catch (Exception e) {
		}
		cid = bundle.getString("cid");
		totalEvalution = bundle.getString("totalevalution");
		functionIdOfList = bundle.getString("functionId");
		
		initComponent();
		initNewComponent();
		long l = bundle.getLong("id");
		this.id = l;
		mProductThridAddress = new ProductThridAddress(myActivityContext,
				mProductDetailController, product,
				product_stock_province_choosed);
		showProduct(l);
		mProductThridAddress.handleThirdAddress(new ProductThridAddress.ProductDetailUpdataUIListener() {
					@Override
					public void onFinish(int productUIUpdataFlag, long id) {
						// 21: stock, 11: whole product, 20: easy buy
						if (21 == productUIUpdataFlag || 11 == productUIUpdataFlag) {
							// Flag 11 redraws the stock and price first, then flags 11 and 21
							// reload the product with the id that was passed in. Flag 20 refreshes
							// stock, buy buttons and quick buy in place.
							if (11 == productUIUpdataFlag) {
								showAllProductDetail();
							}
							showProduct(id);
						} else if (20 == productUIUpdataFlag) {
							showDirectStockRunnableMethod();
							updatePromise(product.getProvinceStockContent());
							initCartButton();
							showProductForEasyBuy();
						}
					}
				});
		// Sends the click statistic for the opening id directly. The statClick() wrapper on a
		// later result code is limited to once per instance by isAlreadyStatClick.
		mProductDetailController.statClick(l);
		product.setSourceEntity(mSource);
		assemblePackJDPanel = (JDPanel) view.findViewById(R.id.product_detail_assemble_pack_JDPanel);
		return view;
	}
	/**
	 * Decodes each shared combo bitmap only if its static field is still null. After the first
	 * call, later instances reuse the same four bitmaps.
	 */
	private void getAssembleDefaultBitmap()
	{
		Resources res = getResources();
		if (assemble_bg == null) {
			assemble_bg = BitmapFactory.decodeResource(res, R.drawable.product_detail_box_small);
		}
		if (assemble_loading == null) {
			assemble_loading = BitmapFactory.decodeResource(res, R.drawable.image_logo);
		}
		if (assemble_select == null) {
			assemble_select = BitmapFactory.decodeResource(res, R.drawable.product_detail_assemble_chk2);
		}
		if (assemble_notselect == null) {
			assemble_notselect = BitmapFactory.decodeResource(res, R.drawable.product_detail_assemble_chk);
		}
	}
	/**
	 * Binds the floating add-to-cart and back-to-top buttons. Their layout is shown by the scroll
	 * listener only once the page is past the tab host.
	 */
	private void initNewComponent()
	{
		driftAddCartBackTopLayout = (LinearLayout) view.findViewById(R.id.product_detail_fragment_drift_layout);
		driftAddcart = (Button) view.findViewById(R.id.product_detail_fragment_drift_add_cart);
		driftBacktop = (Button) view.findViewById(R.id.product_detail_fragment_drift_back_top);
		driftBacktop.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// A synthetic ACTION_DOWN at (0,0) goes to the scroll view before scrollTo(0, 0),
				// so the view handles a fresh gesture start before the jump.
				MotionEvent ev = MotionEvent.obtain(System.currentTimeMillis(), System.currentTimeMillis(), MotionEvent.ACTION_DOWN, 0, 0, 1);
				mainScrollView.dispatchTouchEvent(ev);
				mainScrollView.scrollTo(0, 0);
				
			}
			
		});
	}
	

	/**
	 * Binds the views of the inflated layout and inflates the three tab pages. It also wires the
	 * quantity controls and the scroll listener, and must run before anything calls showProduct.
	 */
	private void initComponent() {
		myActivityContext = this;
		resources = this.getResources();
		productDetailHeadLayout = (RelativeLayout) view.findViewById(R.id.new_product_detail);
		productHeadTabLayout = (RelativeLayout) view.findViewById(R.id.head_tab_layout);
		headRadioGroupCursor = (LinearLayout) view.findViewById(R.id.head_radio_group_cursor);
		product_detail_extra_message_group_cursor = (LinearLayout) view.findViewById(R.id.product_detail_extra_message_group_cursor);
		mainScrollView = (ProductNewScrollView) view.findViewById(R.id.product_main_scrollview);
		tabContents = (FrameLayout) view.findViewById(android.R.id.tabcontent);
		product_stock_result = (TextView) view.findViewById(R.id.product_stock_result);
		product_detail_name = (TextView) view.findViewById(R.id.product_detail_name);
		product_detail_adword = (TextView) view.findViewById(R.id.product_detail_adword);
		product_detail_comment_count = (TextView) view.findViewById(R.id.product_detail_comment_count);
		// A count passed in the bundle is shown at once. initCommentRate replaces it once the real
		// count arrives.
		if (!TextUtils.isEmpty(totalEvalution)) {
			product_detail_comment_count.setText(getString(R.string.discuss_count, totalEvalution));
		}
		product_detail_loading_layout = (RelativeLayout) view.findViewById(R.id.product_detail_loading_layout);
		product_detail_loadingBar = (LinearLayout) view.findViewById(R.id.product_detail_loading_bar);
		nativeReloadButton = (Button) view.findViewById(R.id.product_reload_button);
		product_detail_right_score_image = (RatingBar) view.findViewById(R.id.product_detail_right_score_image);
		product_stock_province_choosed = (TextView) view.findViewById(R.id.product_stock_province_choosed);
		product_deliver_tips = (TextView) view.findViewById(R.id.vender_tv);
		product_options_color = (LinearLayout) view.findViewById(R.id.product_options_color);
		product_options_color_and_size = (LinearLayout) view.findViewById(R.id.product_options_color_and_size);
		color_content_layout = (LinearLayout) view.findViewById(R.id.color_content_layout);
		product_jd_price_value = (TextView) view.findViewById(R.id.product_jd_price_content);
		product_market_price_value = (TextView) view.findViewById(R.id.product_normal_price_content);
		// The category parameter is added only when this screen was opened from a list that passed
		// products and a function id.
		if (productList != null && productList.size() > 0 && functionIdOfList != null) {
			initNextPageLoader();
		}
		minusButton = (Button) view.findViewById(R.id.minus_product_button);
		addButton = (Button) view.findViewById(R.id.add_product_button);
		productNumberEt = (EditText) view.findViewById(R.id.product_number_et);
		productNumberEt.setText("1");
		productNumberEt.setSelectAllOnFocus(true);
		productNumberEt.setFocusable(true);
		productNumberEt.setOnFocusChangeListener(new OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				// The offset is measured once, on the first focus change: the field's top minus
				// the head layout's top minus 30 px. For example, 900 − 100 − 30 = 770. Gaining
				// focus scrolls the page to that offset.
				if (etScrollHeight == 0) {
					Rect parentRect = new Rect();
					productNumberEt.getGlobalVisibleRect(parentRect);
					Rect pRect = new Rect();
					productDetailHeadLayout.getGlobalVisibleRect(pRect);
					etScrollHeight = parentRect.top - pRect.top + (-30);
				}
				if (hasFocus) {
					mainScrollView.scrollTo(0, etScrollHeight);
				}
			}
		});
		// A tap on the field clears its focus.
		productNumberEt.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				productNumberEt.clearFocus();
			}
		});
		minusButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int productNumber = getIntProductNumber();
				// Minus stops at 1: 2 becomes 1, and 1 stays 1.
				if (productNumber >= 2) {
					productNumber--;
					productNumberEt.setText(String.valueOf(productNumber));
				}
			}
		});
		addButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int productNumber = getIntProductNumber();
				// Plus runs while the value is at most 1000, so 1000 becomes 1001. The text
				// watcher then clamps it back to 1000.
				if (productNumber <= 1000) {
					productNumber++;
					productNumberEt.setText(String.valueOf(productNumber));
				}
			}
		});
		productNumberEt.addTextChangedListener(newWatcher);
		product_share_button = (ImageView) view.findViewById(R.id.product_share_button);
		product_collect_button = (ImageView) view.findViewById(R.id.product_collect_button);
		product_buy_packs_button = (Button) view.findViewById(R.id.product_buy_packs_button);
		product_add_to_cart_button = (Button) view.findViewById(R.id.product_add_to_cart_button);
		product_easy_button = (Button) view.findViewById(R.id.product_easy_button);
		product_detail_extra_message_group = (RadioGroup) view.findViewById(R.id.product_detail_extra_message_group);
		headRadioGroup = (RadioGroup) view.findViewById(R.id.head_radio_group);
		hangTv = (TextView) view.findViewById(R.id.hang_textview);
		lineViewLayout = (LinearLayout) view.findViewById(R.id.product_split_line);
		DividerUtil.addDivider(lineViewLayout, DividerUtil.getLayoutParamsValue(0, 0, 0, 0), R.drawable.dashed_line);
		product_detail_left_tabhost = (TabHost) view.findViewById(R.id.product_detail_left_tabhost);
		dbService = new DBHelperUtil(getActivity());
		// The three tab pages are inflated without a parent, because each is handed to its own
		// dialog later.
		product_detail_comment = (RelativeLayout) InflateUtil.inflate(R.layout.product_detail_comment_page, null);
		product_detail_discuss = (RelativeLayout) InflateUtil.inflate(R.layout.product_detail_discuss, null);
		product_detail_buy_ask = (RelativeLayout) InflateUtil.inflate(R.layout.product_detail_buy_ask, null);
		product_detail_wareid = (TextView) view.findViewById(R.id.product_number_content);
		product_promotion_view = (TextView) view.findViewById(R.id.product_promotion_tv);
		product_gifts_view = (TextView) view.findViewById(R.id.product_gift_tv);
		productImageVpager = (ViewPager) view.findViewById(R.id.product_image_vPager);
		productImageVpager.setOnTouchListener(new OnTouchListener()
		{

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Asks the parent scroll view not to intercept, so horizontal swipes reach the
				// image pager. Returning false lets the pager handle the event itself.
				v.getParent().requestDisallowInterceptTouchEvent(true);
				return false;
			}
			
		});
		mainScrollView.init(productNumberEt, mainScrollView, MyActivity.getMainActivity());
		// A TabHost found by id must be set up before addTab is called.
		product_detail_left_tabhost.setup();
		commentListContentAll = (ListView) product_detail_comment.findViewById(R.id.comment_list_content_all);
		commentListContentGood = (ListView) product_detail_comment.findViewById(R.id.comment_list_content_good);
		commentListContentCenter = (ListView) product_detail_comment.findViewById(R.id.comment_list_content_center);
		commentListContentBad = (ListView) product_detail_comment.findViewById(R.id.comment_list_content_bad);
		product_detail_comment_allComment = (TextView) product_detail_comment.findViewById(R.id.product_detail_comment_all);
		product_detail_comment_goodComment = (TextView) product_detail_comment.findViewById(R.id.product_detail_comment_good);
		product_detail_comment_centerComment = (TextView) product_detail_comment.findViewById(R.id.product_detail_comment_center);
		product_detail_comment_badComment = (TextView) product_detail_comment.findViewById(R.id.product_detail_comment_bad);
		mainScrollView.setListener(new OnProductScrollChangedListener() {
			@Override
			public void onScrollChanged(int l, int t, int oldl, int oldt) {
				// Crossing the tab host's top shows the floating header and the drift buttons and
				// checks the last web tab in the header. Scrolling back hides them. The visibility
				// checks make each animation run only once per crossing.
				if (mainScrollView.getScrollY() >= product_detail_left_tabhost.getTop()) {
					if (productHeadTabLayout.getVisibility() == View.GONE) {
						productHeadTabLayout.setVisibility(View.VISIBLE);
						if(driftAddCartBackTopLayout!=null){
							driftAddCartBackTopLayout.startAnimation(AnimationUtils.loadAnimation(MyActivity.getMainActivity(), R.anim.view_in));
							driftAddCartBackTopLayout.setVisibility(View.VISIBLE);
						}
						mButtonHeadView = (CompoundButton) headRadioGroup.findViewById(check_radio_button_id);
						headRadioGroup.check(check_radio_button_id);
					}
				} else {
					if (productHeadTabLayout.getVisibility() == View.VISIBLE) {
						if(driftAddCartBackTopLayout!=null){
							driftAddCartBackTopLayout.startAnimation(AnimationUtils.loadAnimation(MyActivity.getMainActivity(), R.anim.view_out));
							driftAddCartBackTopLayout.setVisibility(View.GONE);
						}
						productHeadTabLayout.setVisibility(View.GONE);
					}
				}
			}
		});
	}

	/**
	 * An empty or non-numeric field is reset to "1" and 1 is returned. Otherwise the parsed value
	 * is returned, which the watcher keeps between 1 and 1000.
	 */
	public int getIntProductNumber() {
		String packNumber = productNumberEt.getText().toString();
		int productNumber = 1;
		try {
			productNumber = Integer.parseInt(packNumber);
		} catch (Exception e) {
			productNumberEt.setText("1");
			productNumber = 1;
		}
		return productNumber;

	}
	/**
	 * Builds the comment request for the current id. The score is 0 for all, 5 for good, 3 for
	 * middle and 1 for bad, all sent as strings.
	 */
	private JSONObject getCommentParams(int i)
	{
		JSONObject param = new JSONObject();
		try {
			param.put("wareId", id + "");
			param.put("score", i + "");
		} catch (JSONException e) {
		}
		return param;
	}
	private void initCommentRate()
	{
		// Bad and middle rates use int division, and good takes the remainder so the three add up
		// to 100. For counts 2, 1, 0 the total is 3: bad is 0, middle is 33, good is 67. A total
		// of 0 leaves the earlier rates as they were.
		int total = mCommentCount[0] + mCommentCount[1] + mCommentCount[2];
		if (total != 0) {
			mCommentRate[2] = Math.round(mCommentCount[2] * 100 / total);
			mCommentRate[1] = Math.round(mCommentCount[1] * 100 / total);
			mCommentRate[0] = (100 - mCommentRate[2] - mCommentRate[1]);
		}
		totalEvalution = total+ "";
		post(new Runnable()
		{
			@Override
			public void run()
			{
				if (!TextUtils.isEmpty(totalEvalution)) {
					product_detail_comment_count.setText(getString(R.string.discuss_count, totalEvalution));
				}
				// With no comments, five stars are shown. Otherwise the rating is the good rate
				// times the star count over 100; for example, 67% of 5 stars gives 3.35.
				if (Integer.valueOf(totalEvalution) == 0) {
					product_detail_right_score_image.setRating(5);
				} else {
					product_detail_right_score_image.setRating(((float) mCommentRate[0] * product_detail_right_score_image.getNumStars() / 100F));
				}
			}
		});
	}
	/**
	 * Fetches the score counts for the current id. The result goes into mCommentCount and then
	 * through initCommentRate, which updates the count text and the stars.
	 */
	private void queryCommentCount()
	{
		JSONObject param = new JSONObject();
		try {
			param.put("wareId", id + "");
		} catch (JSONException e1) {
		}
		HttpSetting hs = new HttpSetting();
		hs.setFunctionId("commentCount");
		hs.setJsonParams(param);
		hs.setEffect(0);
		hs.setListener(new HttpGroup.CustomOnAllListener()
		{
			@Override
			public void onProgress(int max, int progress) {
			}
			@Override
			public void onError(HttpError error) {
			}
			@Override
			public void onEnd(HttpResponse httpResponse) {
				try {
					// Entries are copied into mCommentCount by position. Any exception, including
					// a fourth entry going past the three-slot array, sets noCommentData.
					// initCommentRate runs in every case.
					JSONArrayPoxy jsonArray = httpResponse.getJSONObject().getJSONArrayOrNull("scoreList");
					product.setCommentCountList(CommentCount.toList(jsonArray, 0));
					ArrayList<CommentCount> commentCountList = product.getCommentCountList();
					if (commentCountList == null || commentCountList.size() == 0) {
						noCommentData = true;
					} else {
						for (int i = 0; i < commentCountList.size(); i++) {
							mCommentCount[i] = commentCountList.get(i).getScoreCount();
						}
					}
				} catch (Exception e) {
					noCommentData = true;
				}
				initCommentRate();
			}
			@Override
			public void onStart() {
			}
		});
		hs.setNotifyUser(true);
		getHttpGroupaAsynPool().add(hs);
	}

	/**
	 * Builds the question pager for the current id. It lists consultationList items with a loading
	 * overlay around each request and "网友：" before each user name.
	 */
	private void showBuyAskList(String functionId) {
	    JSONObject params = new JSONObject();
		try {
			params.put("wareId", "" + id);
		} catch (JSONException e) {			
		}
		final RelativeLayout buyAskLoadingView = (RelativeLayout) product_detail_buy_ask.findViewById(R.id.buy_ask_empty_layout);
		buyaskNextPageLoader = new NextPageLoader(this, buyAskListView, null, functionId, params, "暂无购买咨询数据") {

			@Override
			protected ArrayList<?> toList(HttpResponse tmpResponse) {
				JSONObjectProxy jSONObjectProxy = tmpResponse.getJSONObject();
				ArrayList<BuyAsk> list = null;
				try {
					// A reply without consultationList leaves the list null.
					list = BuyAsk.toList(jSONObjectProxy.getJSONArray("consultationList"),0);
				} catch (Exception e) {
				}
				return list;
			}
			@Override
			public void onStart() {
				ProductDetailFragment.this.post(new Runnable() {					
					@Override
					public void run() {
						buyAskLoadingView.setVisibility(View.VISIBLE);
					}
				});
				super.onStart();
			}
			@Override
			public void onEnd(HttpResponse httpResponse) {
				ProductDetailFragment.this.post(new Runnable() {					
					@Override
					public void run() {
						buyAskLoadingView.setVisibility(View.GONE);
					}
				});
				super.onEnd(httpResponse);
			}	
			
			@Override
			public void setSelection(int postion) {

			}

			@Override
			protected MySimpleAdapter createAdapter(MyActivity myAly, AdapterView listView, ArrayList<?> data) {
				MySimpleAdapter adapter = new MySimpleAdapter(ProductDetailFragment.this, data,
						R.layout.product_detail_buy_ask_item, new String[] { "content", "userId", "creationTime",
								"replyContent", }, new int[] { R.id.product_detail_buy_ask_content,
								R.id.product_detail_buy_ask_user, R.id.product_detail_buy_ask_careationTime,
								R.id.product_detail_buy_ask_reply }) {
					@Override
					public View getView(int position, View convertView, ViewGroup parent) {

						View view = super.getView(position, convertView, parent);
						TextView userNameTv = (TextView) view.findViewById(R.id.product_detail_buy_ask_user);					
						userNameTv.setText("网友："+userNameTv.getText());
						// Odd rows use the odd-row colour and even rows the even-row colour, so
						// the rows alternate.
						if (position % 2 == 1) {
							view.setBackgroundResource(R.color.product_odd_row);
						} else {
							view.setBackgroundResource(R.color.product_even_row);
						}
						return view;
					}
				};
				return adapter;
			}

			@Override
			protected void showError() {

			}
		};

		buyaskNextPageLoader.showPageOne();
	}

    /**
     * Searches every tracked item for a drawable slot whose URL equals url and refreshes that slot
     * with the bitmap. It stops at the first match, so a URL shared by several slots updates only
     * one.
     */
    public void downloadCompleted(String url,Bitmap bitmap){
        for(Map.Entry<View, List<Image>>  entry:viewUrlsMap.entrySet()){
            View v=entry.getKey();
            DiscussItemDrawable diDrawable=(DiscussItemDrawable)v.getBackground();
            for(int tag=0;tag<diDrawable.getUrlListSize();tag++){
                if(diDrawable.getUrl(tag).equals(url)){
                	diDrawable.refresh(bitmap, tag);
                	return;
                }
            }
        }
    }
    
    //Hidden some elements of current selected item
    public void hindSelectedItemElements(View v) {
    	// Collapses a discussion item by hiding its reply list, detail, bottom snapshot and
    	// loading layout.
    	v.findViewById(R.id.discuss_item_replylist_layout).setVisibility(View.GONE);
    	v.findViewById(R.id.discuss_item_detail_layout).setVisibility(View.GONE);
    	v.findViewById(R.id.discuss_bottom_viewshot_layout).setVisibility(View.GONE);
    	v.findViewById(R.id.order_contentComments_loading_layout).setVisibility(View.GONE);
    }
    
	private void showOrderList(String functionId) {
		// Tapping the pinned snapshot collapses the expanded item and hides the pin.
		shotView = (ImageButton)product_detail_discuss.findViewById(R.id.product_detail_discuss_viewshot);
		shotViewLayout = (RelativeLayout)product_detail_discuss.findViewById(R.id.product_detail_discuss_viewshot_layout);
		shotView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {	
				hindSelectedItemElements(mainListSelectedItemView);
				shotViewLayout.setVisibility(View.GONE);
				isShowOneOrder = false;
			}
		});		
		// Keeps the snapshot of the expanded item in view while the list scrolls. In state 1 it is
		// pinned at the top; near the item's bottom it moves into the item itself (state 3); it is
		// pinned again when the list scrolls back.
		NextPageLoader.MyOnScrollListener mOnScrolllistener = new NextPageLoader.MyOnScrollListener() {
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

				if (isShowOneOrder) {
					// The direction is measured only while the expanded item is on screen. A
					// shrinking distance from the list top to the item's bottom sets 2; a growing
					// one sets 1; an equal one leaves it as it was.
					if ((firstVisibleItem<=mainListSelectedItemPosition)
							&& (mainListSelectedItemPosition<=(firstVisibleItem+visibleItemCount))){
						mainListSelectedItemView.getGlobalVisibleRect(mainListSelectedItemRect);						
						if (lastLength>(mainListSelectedItemRect.bottom-listViewTopToScreen))
							scrollState = 2;
						if (lastLength<(mainListSelectedItemRect.bottom-listViewTopToScreen))
							scrollState = 1;
						lastLength = mainListSelectedItemRect.bottom-listViewTopToScreen;
					}
					if (shotViewState==1) {
						if (scrollState == 2) {
							if (firstVisibleItem==mainListSelectedItemPosition) {
								shotViewLayout.setVisibility(View.VISIBLE);
							}else {
								shotViewLayout.setVisibility(View.GONE);
							}
							lastLength = mainListSelectedItemRect.bottom-listViewTopToScreen;	
							shotViewLayout.getGlobalVisibleRect(shotViewRec);
							// Worked case: with the list top at 200 and the pin's bottom at 260,
							// the limit is 65. An item bottom at 264 gives 64, so the pin is
							// hidden and the snapshot inside the item is shown.
							if (lastLength <= (shotViewRec.bottom-listViewTopToScreen+5)) {
								RelativeLayout discussItemBottomShotViewLayout = 
									(RelativeLayout)mainListSelectedItemView.findViewById(R.id.discuss_bottom_viewshot_layout);
								shotViewLayout.setVisibility(View.GONE);
								shotViewState = 3;
								discussItemBottomShotViewLayout.setVisibility(View.VISIBLE);
							}
						}
						else {
							// Scrolling the other way while pinned, the pin shows only while the
							// expanded item is the first visible row.
							if (firstVisibleItem<mainListSelectedItemPosition) {
								shotViewLayout.setVisibility(View.GONE);
							}
							if (firstVisibleItem==mainListSelectedItemPosition){
								shotViewLayout.setVisibility(View.VISIBLE);							
							}
						}
					}
					if (shotViewState == 3) {
						if (scrollState != 2) {
							if (firstVisibleItem==mainListSelectedItemPosition) {
								mainListSelectedItemView.getGlobalVisibleRect(mainListSelectedItemRect);
								// Back in state 1 once the item's bottom is again past the pin's
								// bottom less 5 px. An item already collapsed ends the expanded
								// state; one still open brings the pin back.
								if (lastLength>(shotViewRec.bottom-listViewTopToScreen-5)) {
									if (mainListSelectedItemView.findViewById(R.id.discuss_item_detail_layout).getVisibility() == View.GONE
											&& mainListSelectedItemView.findViewById(R.id.order_contentComments_loading_layout).getVisibility() == View.GONE ) {
										shotViewState = 1;
										isShowOneOrder = false;
										mainListSelectedItemView.findViewById(R.id.discuss_bottom_viewshot_layout).setVisibility(View.GONE);
									}
									else {
										shotViewLayout.setVisibility(View.VISIBLE);
										shotViewState = 1;
										mainListSelectedItemView.findViewById(R.id.discuss_bottom_viewshot_layout).setVisibility(View.GONE);
									}
								}
							}
						}
					}
				}
			}
		};
		JSONObject discussListParams = new JSONObject();
    	try {
			discussListParams.put("wareId", ""+id);
		} catch (Exception e) {
		}
    	// The discussion pager parses orderCommentList and passes the scroll listener above, so
    	// each scroll event reaches the snapshot logic.
    	discussNextPageLoader = new NextPageLoader(this, discussListView, null, functionId, discussListParams, "暂无晒单数据",mOnScrolllistener) {

    		@Override
    		protected ArrayList<?> toList(HttpResponse tmpResponse) {
    			JSONObjectProxy jSONObjectProxy = tmpResponse.getJSONObject();
    			ArrayList<OrderComment> list = null;
    			try {
    				JSONArrayPoxy arrayPoxy = jSONObjectProxy.getJSONArray("orderCommentList");
    				list = OrderComment.newToList(arrayPoxy,3);
    			} catch (Exception e) {
    			}
    			return list;
    		}
    		
			@Override
			public void onStart() {
				ProductDetailFragment.this.post(new Runnable() {
					
					@Override
					public void run() {
						mDiscussLoadingLayout.setVisibility(View.VISIBLE);
					}
				});
				super.onStart();
			}
			
			@Override
			public void onEnd(HttpResponse httpResponse) {
				ProductDetailFragment.this.post(new Runnable() {					
					@Override
					public void run() {
						mDiscussLoadingLayout.setVisibility(View.GONE);
					}
				});
				super.onEnd(httpResponse);
			}
			
    		@Override
    		protected void showError() {
    		}

    		@Override
    		public void setSelection(int postion) {
    		}

    		@Override
    		protected MySimpleAdapter createAdapter(MyActivity myAly, AdapterView listView, ArrayList<?> data) {
				MySimpleAdapter adapter = new MySimpleAdapter(ProductDetailFragment.this, data,
						R.layout.product_detail_discuss_item, new String[] { "imageList", }, new int[] { R.id.order_comment_list_item, }) {

    				// The item binder draws each row's images into a DiscussItemDrawable
    				// background instead of child image views.
    				@Override
    				public DiscussSubViewBinder getViewBinder() {
    					return new DiscussSubViewBinder(new DiscussSimpleImageProcessor());
    				}
    				@Override
    				public View getView(final int position, View convertView, ViewGroup parent) {

    					View view = super.getView(position, convertView, parent);
    					final OrderComment orderComment = (OrderComment) getItem(position);
    					if(orderComment!=null){
    						
    						final String theOrderId=orderComment.getId();
    						final DiscussItemDrawable drawable =(DiscussItemDrawable) view.getBackground();
							if(drawable!=null){
								// A recycled row at any position other than the expanded one is
								// collapsed, so expanded content does not appear on the wrong row.
								if (position != mainListSelectedItemPosition) {
									hindSelectedItemElements(view);
								}								
    							drawable.updateText(orderComment);
    							drawable.updateImageList(orderComment.getImageList());
    						}
    						final int itemPosition = position;
    						View.OnClickListener viewOnClickListener = new View.OnClickListener() {
    							@Override
    							public void onClick(View v) {
    								// Tapping the expanded row while its replies or loading view
    								// are showing collapses it and clears the expanded state.
    								if (isShowOneOrder
    										&& (v.findViewById(R.id.discuss_item_replylist_layout).getVisibility() != View.GONE || 
    												v.findViewById(R.id.order_contentComments_loading_layout).getVisibility() != View.GONE)
    										) {
            							hindSelectedItemElements(v);
    									shotViewLayout.setVisibility(View.GONE);
    									RelativeLayout commentDetailContentLayout = 
        									(RelativeLayout)v.findViewById(R.id.discuss_item_detail_layout);
            							DiscussItemDrawable drawable =(DiscussItemDrawable) v.getBackground();
            							drawable.refresh(commentDetailContentLayout);
    									isShowOneOrder = false;
    									shotViewState = 1;
    								} else {
    									// Otherwise the row starts loading its replies using the
    									// order id recorded for this position. A different row
    									// that was expanded before is collapsed, and the list
    									// scrolls to the new one.
    									v.findViewById(R.id.order_contentComments_loading_layout).setVisibility(View.VISIBLE);
    									showOrderCommentListByHttpSetting(v,morderIdMap.get(itemPosition));
    									if ((isShowOneOrder == true) && (itemPosition != mainListSelectedItemPosition)) {
											hindSelectedItemElements(mainListSelectedItemView);
    										discussListView.setSelection(itemPosition);
    									}
    									isShowOneOrder = true;
    									shotViewState = 1;
    									Rect rect = new Rect();
    									v.getGlobalVisibleRect(rect);
										// The top strip of the row is captured once and used both
										// for the pinned button and for the row's own bottom
										// button.
										shotViewBitmap = topScreenshots(v);
										Drawable drawable = new BitmapDrawable(shotViewBitmap);		
										shotView.setBackgroundDrawable(drawable);
    									ImageButton bottomButton = (ImageButton) v.findViewById(R.id.discuss_bottom_viewshot);
    									bottomButton.setVisibility(View.VISIBLE);
    									bottomButton.setBackgroundDrawable(drawable);
    									mainListSelectedItemPosition = itemPosition;
    									mainListSelectedItemView = v;									
    									if (!mainListSelectedItemView.getGlobalVisibleRect(mainListSelectedItemRect))
    										Log.d("ProductDetailFragment", "Get Rect error");
    								}
    								// The title's bottom is measured on the first click and
    								// reused. Every later distance is taken from it.
    								if (listViewTopToScreen <= 0) {
    									RelativeLayout titleLayout = (RelativeLayout)(product_detail_discuss.findViewById(R.id.product_discuss_head_layout));
    									titleLayout.getGlobalVisibleRect(discussTitleRect);
    									listViewTopToScreen = discussTitleRect.bottom;
    								}
    							}
    						};
    						view.setOnClickListener(viewOnClickListener);
    						// Stores this position's order id. A click only happens after getView
    						// has returned, so the map is filled by then.
    						morderIdMap.put(position, theOrderId);
    					}								
						return view;
					}
				};
				
				return adapter;
    		}

    	};

    	discussNextPageLoader.showPageOne();

	}
	
	/**
	 * Returns a DiscussUIRunnable, so image results land in the row's background drawable.
	 */
	public static class DiscussSimpleImageProcessor extends SimpleImageProcessor {

		@Override
		protected DiscussUIRunnable provideUIRunnable(SimpleBeanAdapter.SubViewHolder subViewHolder, GlobalImageCache.ImageState imageState) {
			return new DiscussUIRunnable(subViewHolder, imageState);
		}

	}
	
    /**
     * Fetches up to 100 replies for one order comment. On success it fills the reply list and
     * detail text and reveals them; a reply that cannot be parsed is only logged.
     */
    private void showOrderCommentListByHttpSetting(final View v,String orderId) {
        final ListView replyListView = (ListView) v.findViewById(R.id.product_detail_discuss_detail_replylist);
    	final DiscussItemDrawable background = (DiscussItemDrawable)v.getBackground();
    	final RelativeLayout discussDetailLoadingLayout = 
    		(RelativeLayout)v.findViewById(R.id.order_contentComments_loading_layout);
        JSONObject params = new JSONObject ();
        try {
			params.put("commentId", orderId);
			params.put("page", "1");
			params.put("pagesize", "100");
		} catch (JSONException e1) {
		}
        HttpSetting httpSetting = new HttpSetting();
        httpSetting.setFunctionId("commentDetailPage");
        httpSetting.setJsonParams(params);
        httpSetting.setListener(new HttpGroup.OnAllListener() {
            @Override
            public void onProgress(int allcount, int completeCount) {
            }
            @Override
            public void onStart() {
            }            
			@Override
			public void onEnd(HttpResponse httpResponse) {
				final RelativeLayout rlt = (RelativeLayout)v.findViewById(R.id.discuss_item_replylist_layout);
		    	final RelativeLayout commentDetailContentLayout = 
		    		(RelativeLayout)v.findViewById(R.id.discuss_item_detail_layout);
				try {
				     JSONObjectProxy jSONObjectProxy= httpResponse.getJSONObject();  
				     JSONArrayPoxy replyJsAry = jSONObjectProxy.getJSONArray("replyList");
					 final String content = jSONObjectProxy.getJSONObject("orderCommentInfo").getString("content");
				     final List<OrderComment> orderCommentList = OrderComment.toList(replyJsAry,2);
				     showOrderCommentsUseData(orderCommentList,replyListView,v);
					 final TextView commentDetailContent = (TextView)v.findViewById(R.id.orderDetail_content);
					 post(new Runnable() {
						@Override
						public void run() {
							commentDetailContent.setText(content);
						}
					});
					 // The loading view is hidden and the detail and replies are shown 200 ms
					 // later, after the earlier posts that fill them.
					 post(new Runnable() {
							@Override
							public void run() {
								 discussDetailLoadingLayout.setVisibility(View.GONE);
								 commentDetailContentLayout.setVisibility(View.VISIBLE);
								 rlt.setVisibility(View.VISIBLE);
							}
						},200);
					 DiscussItemDrawable drawable = (DiscussItemDrawable)v.getBackground();
					 drawable.refresh(commentDetailContentLayout);
				} catch (JSONException e) {
					Log.d("ProductDetailFragment","Get content e" + e);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
            @Override
            public void onError(HttpError error) {
            }
        });
        httpSetting.setNotifyUser(true);
        getHttpGroupaAsynPool().add(httpSetting);
	}

    /**
     * Sets the reply list's height from an estimate of each reply's wrapped lines so every row
     * fits, and binds an adapter that prefixes dates and alternates row colours.
     */
    private void showOrderCommentsUseData(List<OrderComment> orderComments, ListView listView, View v) {
        int length = orderComments.size();
        // The width is recalculated and the paint's text size set only when a width was already
        // stored.
        if(this.discussContentWidth != 0) {
            Rect rect = new Rect();
            mDiscussLoadingLayout.getGlobalVisibleRect(rect);
            this.discussContentWidth = rect.right - rect.left - (int) resources.getDimension(R.dimen.discuss_list_leftRight_margin) * 2 - 4;
            discussContentPaint.setTextSize(resources.getDimension(R.dimen.discuss_head_textSize));
        }
        float moreLines = 0;
        for (int index = 0; index < length; index++) {
            int moreLinesAdd = 0;
            // Only replies with a newline, or at least 30 characters, add lines. Each extra
            // segment adds one, and each segment adds its measured width over the usable width.
            if (orderComments.get(index).getContent().contains("\n") || orderComments.get(index).getContent().length() >= 30) {
                String[] middleStr1 = orderComments.get(index).getContent().split("\n");
                // String.split drops trailing empty strings, so "abc\n" becomes one segment. The
                // trailing newline is therefore counted here.
                if (orderComments.get(index).getContent().endsWith("\n")) {
                    moreLinesAdd += 1; // 末尾换行也算一行
                }
                moreLinesAdd += (middleStr1.length - 1);
                for (int j = 0; j < middleStr1.length; j++) {
                    float totalw = this.discussContentPaint.measureText(middleStr1[j]);
                    // moreLinesAdd is an int, so the compound assignment truncates each addition.
                    // With a 556 px width, a 1200 px line adds 2 and a 30 px line adds 0.
                    moreLinesAdd += totalw / discussContentWidth;

                }
                moreLines += moreLinesAdd;
            }
        }
        
        // The height is the row count times 1.02 of the minimum row height, plus the extra lines
        // times the one-line height, plus 4. For example, 3 rows at 100, 3 lines at 20: 306 + 60 +
        // 4 = 370.
        final int height = (int) (orderComments.size() * (this.discussCommentMinHeight * 1.02) + discussCommentOneLineHeight * moreLines + 4);

        final ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = height;
        final int orderCommentCount = orderComments.size();
        final MySimpleAdapter mySimpleAdapter = new MySimpleAdapter(
                this.myActivityContext,
                orderComments, R.layout.product_detail_discuss_comment_item,
                new String[] { "userId", "creationTime", "content" },
                new int[] { R.id.product_detial_discussComment_reply_userid,
                        R.id.product_detial_discussComment_reply_creationTime,
                        R.id.product_detial_discussComment_reply_content }) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View mView = super.getView(position, convertView, parent);
                OrderComment orderComment = (OrderComment) getItem(position);
                TextView userTextView = (TextView) mView.findViewById(R.id.product_detial_discussComment_reply_userid);
                String username = orderComment.getUserId();
                // A blank user id is shown as "未知用户".
                if (username.trim().equals("")) {
                    userTextView.setText("未知用户");
                }
                TextView timeTextView = (TextView) mView.findViewById(R.id.product_detial_discussComment_reply_creationTime);
                // Only the text before the first space is kept, so "2015-01-02 10:00" becomes the
                // date part.
                timeTextView.setText("发表日期"
                        + timeTextView.getText().toString().split(" ")[0]);
                if (position % 2 == 1) {
                    mView.setBackgroundResource(R.color.product_odd_row);
                } else {
                    mView.setBackgroundResource(R.color.product_even_row);
                }
                return mView;
            }
        };
        post(new Runnable() {
            @Override
            public void run() {
                // With no replies, the list is hidden and the no-data text shown. Otherwise the
                // height and adapter are applied together.
                if (orderCommentCount == 0) {
                    listView.setVisibility(View.GONE);
                    ((TextView) v.findViewById(R.id.order_comment_reply_nodata)).setVisibility(View.VISIBLE);
                } else {
                    listView.setLayoutParams(params);
                    listView.setAdapter(mySimpleAdapter);
                }
            }
        });
    }

    /**
     * Hides the list and label for the old score and shows the ones for the new score. Picking the
     * same score hides it and then shows it again.
     */
    private void showCommentContent(final int scoreType) {
        int oldShowScoreType = showScoreType;


        showScoreType = scoreType;

        switch (oldShowScoreType) {
            case 0:
                commentListContentAll.setVisibility(View.GONE);
                product_detail_comment_allComment.setSelected(false);
                break;
            case 1:
                commentListContentBad.setVisibility(View.GONE);
                product_detail_comment_badComment.setSelected(false);
                break;
            case 3:
                commentListContentCenter.setVisibility(View.GONE);
                product_detail_comment_centerComment.setSelected(false);
                break;
            case 5:
                commentListContentGood.setVisibility(View.GONE);
                product_detail_comment_goodComment.setSelected(false);
                break;
        }
        switch (scoreType) {
            case 0:
                commentListContentAll.setVisibility(View.VISIBLE);
                product_detail_comment_allComment.setSelected(true);
                break;
            case 1:
                commentListContentBad.setVisibility(View.VISIBLE);
                product_detail_comment_badComment.setSelected(true);
                // Filtered lists load their first page once, on first selection. Bad uses flag 2,
                // middle flag 1 and good flag 0; the all list loads in initAndShowCommentPage.
                if (!hasLoadComments[2] && commentListContentBadNextPageLoader != null) {
                    commentListContentBadNextPageLoader.showPageOne();
                    hasLoadComments[2] = true;
                }
                break;
            case 3:
                commentListContentCenter.setVisibility(View.VISIBLE);
                product_detail_comment_centerComment.setSelected(true);
                if (!hasLoadComments[1] && commentListContentCenterNextPageLoader != null) {
                    commentListContentCenterNextPageLoader.showPageOne();
                    hasLoadComments[1] = true;
                }
                break;
            case 5:
                commentListContentGood.setVisibility(View.VISIBLE);
                product_detail_comment_goodComment.setSelected(true);
                if (!hasLoadComments[0] && commentListContentGoodNextPageLoader != null) {
                    commentListContentGoodNextPageLoader.showPageOne();
                    hasLoadComments[0] = true;
                }
                break;
        }
    }

    /**
     * 将分类id放入评论请求参数
     */
    private void initNextPageLoader() {
        // A missing params object is created first, so the category can always be added.
        if (params == null) {
            params = new JSONObject();
        }
        try {
            params.put("catelogyId", cid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 查询商品基本信息, 并根据tabInfo创建对应的tab;
     */
    private void initTabComponent() {
        // Each tabInfo entry needs englishName and mUrl. Entries without them are skipped, and an
        // empty tabName becomes the default label.
        mBasicInfoController.queryProductBasicInfo(id, new ProductDetailBasicInfoController.ProductDetailBasicInfoListener() {
            @Override
            public void onEnd(HttpResponse httpResponse) {
                try {
					// A reply without tabInfo gives null, length() throws, and the catch leaves
					// the screen with no tabs at all, local ones included.
					JSONArrayPoxy jArray = httpResponse.getJSONObject().getJSONArrayOrNull("tabInfo");
					int length = jArray.length();
					for (int i = 0; i < length; i++) {
						boolean isFirst = i == 0;
						boolean isLast = i + 1 >= length;
						JSONObjectProxy jTab = jArray.getJSONObjectOrNull(i);
	                    if (jTab != null) {
	                        String function = jTab.getStringOrNull("englishName");
	                        String buttonName = jTab.getStringOrNull("tabName");
	                        final String mUrl = jTab.getStringOrNull("mUrl");
	                        if (function == null || "".equals(function) || mUrl == null || "".equals(mUrl)) {
	                            // The local tabs are added when the last entry is reached, even if
	                            // that entry is skipped.
	                            if (isLast) {
	                                createLocalRadio();
	                            }
	                            continue;
	                        }
	                        if (buttonName == null || "".equals(buttonName)) {
	                            buttonName = getString(R.string.product_detail);
	                        }
	                        final String name = buttonName;
	                        // Radio id 2000 plus the index, content id 3000 plus the index. For
	                        // entry 2 that is 2002 and 3002.
	                        final int id = i + 2000;
	                        final int contentId = i + 3000;
	                        // The page is added before its radio because the TabHost looks up the
	                        // content id when the tab is added. The first web tab is also checked.
	                        if (isFirst) {
	                            post(new Runnable() {
	                                @Override
	                                public void run() {
	                                    RelativeLayout relativeLayout = (RelativeLayout)InflateUtil.inflate(R.layout.product_detail_webview_layout, null);
	                                    relativeLayout.setId(contentId);
	                                    tabContentViews.add(relativeLayout);
	                                    addView(tabContents, relativeLayout);
	                                    createRadio(name, id, relativeLayout.getId(), false);
	                                    handleTabContentData(mUrl, (WebView) relativeLayout
	                                            .findViewById(R.id.product_detail_webview), false);
	                                    product_detail_extra_message_group.check(id);
	                                }
	                            });
	                        } else {
	                            post(new Runnable() {
	                                @Override
	                                public void run() {
	                                    RelativeLayout relativeLayout = (RelativeLayout)InflateUtil.inflate(R.layout.product_detail_webview_layout, null);
	                                    relativeLayout.setId(contentId);
	                                    tabContentViews.add(relativeLayout);
	                                    addView(tabContents, relativeLayout);
	                                    createRadio(name, id, relativeLayout.getId(), false);
	                                    handleTabContentData(mUrl, (WebView) relativeLayout
	                                            .findViewById(R.id.product_detail_webview), false);
	                                }
	                            });
	                        }
	                        if(isLast) {
	                            createLocalRadio();
	                        }
	                    }
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
            }
        });
    }

    /**
     * A View can have only one parent and addView throws if it already has one, so the child is
     * detached first.
     */
    private void addView(ViewGroup parent, View child) {
        ViewGroup temp = (ViewGroup) child.getParent();
        if (temp != null) {
            temp.removeView(child);
        }
        parent.addView(child, layoutParamsFF);
    }


    /**
     * Prepares a tab web view and records it in webViews so resetView can clear it. Links inside
     * the page do not navigate.
     */
    private void handleTabContentData(String url, WebView webView, boolean flag) {
        final String fUrl = url;
        final WebView webViewF = webView;
        webViews.add(webView);
        final WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(true);
        webSettings.setNeedInitialFocus(false);
        // Wide viewport only when flag is true; both calls here pass false.
        if(flag) {
            webSettings.setUseWideViewPort(true);
        }

        webSettings.setLoadWithOverviewMode(true);// 设置是否开启新的视图渲染模式，目的是将WebView中已溢出屏幕的内容重新改变大小并居中显示
        webSettings.setBuiltInZoomControls(true);
        // Network images are blocked while the page loads and unblocked in onPageFinished.
        webSettings.setBlockNetworkImage(true);

       
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                webSettings.setBlockNetworkImage(false);
            }
            
            
            //加载出错时显示刷新按钮
            @Override
            public void onReceivedError(WebView view,	int errorCode, String description, final String failingUrl) {
            	super.onReceivedError(view, errorCode, description, failingUrl);
            	// The reload button is shown only for failures on hosts containing the configured
            	// endHost. A URL that cannot be parsed skips the check and still gets the button.
            	if(TextUtils.isEmpty(failingUrl)){
            		return;
            	}
            	try {
            		URL url = new URL(failingUrl);
            		String host = url.getHost();
            		if(TextUtils.isEmpty(host)){
            			return;
            		}
            		if(!host.contains(Configuration.getProperty("endHost"))){
            			return;
            		}
				} catch (MalformedURLException e) {
				}
            	
            	// Hides the failed page and puts a reload button in its place. A tap removes the
            	// button, shows the page again and reloads the failed URL.
            	final ViewGroup vGroup = (ViewGroup) view.getParent();
            	view.setVisibility(View.GONE);
            	final Button reload_button = (Button) InflateUtil.inflate(R.layout.reload_button, null);
            	vGroup.addView(reload_button);
            	reload_button.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						reload_button.setVisibility(View.GONE);
						vGroup.removeView(reload_button);
						view.setVisibility(View.VISIBLE);
						view.loadUrl(failingUrl);
					}
				});
            }
            
            // Returning true consumes every link tap, so the page never navigates away.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return true;
            }
        });

        post(new Runnable() {
            @Override
            public void run() {
                // The client marker is appended as a query string, for example page.html becomes
                // page.html?client=androidPad.
                final String url = fUrl + "?client=" + "androidPad";
                webViewF.loadUrl(url);
            }
        });
    }

    /**
     * Runs once the last tabInfo entry has been handled. The third radio is the only one passed
     * isLast true, and widths are set once all three exist.
     */
    private void createLocalRadio() {
        // The local radios get viewId 0, so they add no TabHost tab and a check only opens their
        // dialog.
        post(new Runnable() {
            @Override
            public void run() {
                createRadio(getString(R.string.product_detail_my_comment), 2101,
                        0, false);
                createRadio(getString(R.string.product_detail_my_discuss), 2102, 0,
                        false);
                createRadio(getString(R.string.product_detail_my_buyask), 2103, 0,
                        true);
                changeRadioWidth();
            }
        });
    }

    /**
     * 对Radio的宽度进行调整
     */
    private void changeRadioWidth() {
        final int count = product_detail_extra_message_group.getChildCount();
        // Width per radio is the group width minus 2 px per gap, divided by the radio count. For
        // example, with 600 px and 4 radios: (600 − 6) / 4 = 148.
        final int width = (int) (((float) product_detail_extra_message_group.getWidth() - (radioButtonCount - 1) * 2) / radioButtonCount);
        for (int i = 0; i < count; i++) {
            View view = product_detail_extra_message_group.getChildAt(i);
            View extraMsgGroupChildView = product_detail_extra_message_group_cursor.getChildAt(i);
            if (view instanceof RadioButton) {
                ViewGroup.LayoutParams lParams = view.getLayoutParams();
                lParams.width = width;
            }
            extraMsgGroupChildView.getLayoutParams().width = width;
        }
        changeHeadRadioWidth();
    }

    /**
     * 对headRadio宽度进行调整
     */
    private void changeHeadRadioWidth() {
        final int count = headRadioGroup.getChildCount();
        // Uses the body group's width, so the header radios line up with the body radios.
        final int width = (int) (((float) product_detail_extra_message_group.getWidth() - (radioButtonCount - 1) * 2) / radioButtonCount);
        for (int i = 0; i < count; i++) {
            View view = headRadioGroup.getChildAt(i);
            View headGroupChildView = headRadioGroupCursor.getChildAt(i);
            if (view instanceof RadioButton) {
                ViewGroup.LayoutParams lParams = view.getLayoutParams();
                lParams.width = width;
            }
            headGroupChildView.getLayoutParams().width = width;
        }
    }

    private void createRadio(String buttonName, int radioId, int viewId, boolean isLast) {
    	// An id already in the strip returns early, before the counter is touched, so a repeated
    	// post adds no duplicate.
    	for (int i = 0; i < product_detail_extra_message_group.getChildCount(); i++) {
			View view = product_detail_extra_message_group.getChildAt(i);
			if (view != null && view instanceof RadioButton && view.getId() == radioId) {
				return;
			}
		}
        // Counts this radio for the width division.
        radioButtonCount++;
        RadioButton button = (RadioButton)InflateUtil.inflate(R.layout.product_detail_info_radio_button, null);
        button.setText(buttonName);
        // Every radio starts at 75dp. changeRadioWidth sets the final width once all exist.
        final int width = DPIUtil.dip2px(75);
        button.setId(radioId);
        RadioGroup.LayoutParams buttonLayoutParams = new RadioGroup.LayoutParams(width, getResources().getDimensionPixelSize(R.dimen.product_detail_tab_button_height));
        product_detail_extra_message_group.addView(button, buttonLayoutParams);
        button.setOnCheckedChangeListener(this);

        tabId.add(radioId);
        // Only web tabs register a TabHost tab. It is tagged with the radio id as text, which is
        // what onCheckedChanged switches to.
        if (viewId != 0) {
            tabButtons.add(button);
            setupIntent(buildTabSpec(radioId + "", buttonName, R.drawable.product_detail_extra_button_selector,
                    viewId));
        }
        // Adds a matching header radio and a cursor strip for both rows.
        createRadioInHead(buttonName, radioId, viewId, isLast);
        createCursorForRadio(radioId, width);
    }

    private void createCursorForRadioInHead(int tag, int width) {
        final LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width, DPIUtil.dip2px(1));
        View view = new View(this.getActivity());
        view.setBackgroundColor(getResources().getColor(R.color.product_detail_navigation_below_bg_color));
        // The tag is the radio id, so the check listeners can find this strip with
        // findViewWithTag.
        view.setTag(tag);

        headRadioGroupCursor.addView(view, lp);
    }

    private void createCursorForRadio(int tag, int width) {
        final LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width, DPIUtil.dip2px(1));
        View view = new View(this.getActivity());
        view.setBackgroundColor(getResources().getColor(R.color.product_detail_navigation_below_bg_color));
        view.setTag(tag);

        product_detail_extra_message_group_cursor.addView(view, lp);

    }

    private void createRadioInHead(String buttonName, int radioId, int viewId, boolean isLast) {
        RadioButton button = (RadioButton)InflateUtil.inflate(R.layout.product_detail_info_radio_button, null);
        button.setText(buttonName);
        final int width = DPIUtil.dip2px(75);
        button.setId(radioId);
        RadioGroup.LayoutParams buttonLayoutParams = new RadioGroup.LayoutParams(width, getResources().getDimensionPixelSize(R.dimen.product_detail_tab_button_height));
        headRadioGroup.addView(button, buttonLayoutParams);
        
        // Checking a header radio also checks the same id in the body strip. A local tab then puts
        // the header back on the last web tab through post(); a web tab turns red and is
        // remembered.
        button.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(final CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    product_detail_extra_message_group.check(buttonView.getId());
                    switch (buttonView.getId()) {
                        case 2103:
                        case 2101:
                        case 2102:
                            
                            buttonView.setChecked(true);
                            post(new Runnable() {
                                @Override
                                public void run() {
                                    mButtonHeadView.setChecked(true);
                                }
                            });
                            break;
                        default:
                            mButtonHeadView = buttonView;
                            buttonView.setTextColor(getResources().getColor(R.color.product_red_text_color));
                            headRadioGroupCursor.findViewWithTag(buttonView.getId()).setBackgroundColor(getResources().getColor(R.color.product_red_text_color));
                            break;
                    }
                } else {
                    // Unchecking returns the header radio and its strip to the default colours.
                    buttonView.setTextColor(getResources().getColor(R.color.product_black_text_color));
                    headRadioGroupCursor.findViewWithTag(buttonView.getId()).setBackgroundColor(getResources().getColor(R.color.product_detail_navigation_below_bg_color));
                }
            }
        });
        createCursorForRadioInHead(radioId, width);
    }

    private void setupIntent(TabHost.TabSpec tabSpec) {
        product_detail_left_tabhost.addTab(tabSpec);
    }

    /**
     * setContent(int) takes the id of a view already inside the tab content frame.
     */
    private TabHost.TabSpec buildTabSpec(String tag, String label, int resIcon, int content) {
        TabHost.TabSpec spec = product_detail_left_tabhost.newTabSpec(tag).setIndicator(label,
                getResources().getDrawable(resIcon)).setContent(content);
        return spec;
    }
    
	/**
	 * Returns the screen to a loading state before a product loads, and clears everything built
	 * for the previous one: tabs, radios, the size row, web views, combo rows, counts, filters and
	 * pagers.
	 */
	private void resetView() {
	    // Checks the first radio before the strips are emptied.
	    if(radioButtonCount>0) {
	        product_detail_extra_message_group.check(product_detail_extra_message_group.getChildAt(0).getId());
	    }
	    tabContentViews.clear();
	    tabId.clear();
	
	    // Child 1 is the size row that showOptionsRunnable may have added below the colours.
	    if (product_options_color_and_size.getChildCount() > 1) {
	        product_options_color_and_size.removeViewAt(1);
	    }
	    color_content_layout.removeAllViews();
	
	    // Keeps the colour and size choice once after a chip click, then re-arms the reset.
	    if (cleanSizeColorTag) {
	        colorTag = 0;
	        sizeTag = 0;
	    } else {
	        cleanSizeColorTag = true;
	    }
	
	    // The TabHost needs setup() again after all of its tabs are cleared.
	    product_detail_left_tabhost.clearAllTabs();
	    product_detail_extra_message_group.clearCheck();
	    product_detail_extra_message_group.removeAllViews();
	
	    headRadioGroup.clearCheck();
	    headRadioGroup.removeAllViews();
	    radioButtonCount = 0;
	    product_detail_left_tabhost.setup();
	
	    if (firstIn) {
	        product_detail_loading_layout.setBackgroundColor(getResources().getColor(R.color.product_detail_bg));
	        firstIn = false;
	    } else {
	        product_detail_loading_layout.setBackgroundColor(getResources().getColor(R.color.product_detail_bg_alpha));
	    }
	
	    product_detail_loading_layout.setVisibility(View.VISIBLE);
	    product_detail_loadingBar.setVisibility(View.VISIBLE);
	
	    if(assemblePackJDPanel!=null && assemblePackJDPanel.isOpen()) {
	        assemblePackJDPanel.setOpen(false, false);
	        assemblePackJDPanel.setVisibility(View.GONE);
	    }
	
	    for(WebView v : webViews) {
	        v.clearView();
	    }
	    webViews.clear();
	    LinearLayout assemble_layout = (LinearLayout)view.findViewById(R.id.product_detail_assemble_pack_layout);
	    assemble_layout.removeAllViews();
	
	    // Zeroes the counts so stale numbers never reach the rates.
	    for(int i=0; i<mCommentCount.length; i++) {
	        mCommentCount[i] = 0;
	    }
	
	    // Sets every lazy-init flag to false. This is also what makes them non-null before
	    // onCheckedChanged reads them.
	    for(int i=0;i<hasInitialProductDetail.length;i++) {
	        hasInitialProductDetail[i] = false;
	    }
	
	    // Hides whichever filtered list was showing and goes back to all comments.
	    switch(showScoreType) {
	    case 1:
	        commentListContentBad.setVisibility(View.GONE);
	        product_detail_comment_badComment.setSelected(false);
	        break;
	    case 3:
	        commentListContentCenter.setVisibility(View.GONE);
	        product_detail_comment_centerComment.setSelected(false);
	        break;
	    case 5:
	        commentListContentGood.setVisibility(View.GONE);
	        product_detail_comment_goodComment.setSelected(false);
	        break;
	    }
	
	    commentListContentAll.setVisibility(View.VISIBLE);
	    product_detail_comment_allComment.setSelected(true);
	    showScoreType = 0;
	
	    // Each pager is emptied and set to null, so its page is built again on next use.
	    if(commentListContentAllNextPageLoader!=null) {
	        commentListContentAllNextPageLoader.removeHeaderView();
	        commentListContentAllNextPageLoader.modifyData(new NextPageLoader.ModifyDataRunnable() {
	
	            @Override
	            public void modifyData(ArrayList<Object> showItemList) {
	                if(showItemList.size()>0) {
	                    showItemList.removeAll(showItemList);
	                }
	            }
	        });
	        commentListContentAllNextPageLoader = null;
	    }
	
	    if(commentListContentGoodNextPageLoader!=null) {
	        commentListContentGoodNextPageLoader.removeHeaderView();
	        commentListContentGoodNextPageLoader.modifyData(new NextPageLoader.ModifyDataRunnable() {
	            @Override
	            public void modifyData(ArrayList<Object> showItemList) {
	                if(showItemList.size()>0) {
	                    showItemList.removeAll(showItemList);
	                }
	            }
	        });
	        commentListContentGoodNextPageLoader = null;
	    }
	
	    if(commentListContentCenterNextPageLoader!=null) {
	        commentListContentCenterNextPageLoader.removeHeaderView();
	        commentListContentCenterNextPageLoader.modifyData(new NextPageLoader.ModifyDataRunnable() {
	            
	            @Override
	            public void modifyData(ArrayList<Object> showItemList) {
	                if(showItemList.size()>0) {
	                    showItemList.removeAll(showItemList);
	                }
	            }
	        });
	        commentListContentCenterNextPageLoader = null;
	    }
	
	    if(commentListContentBadNextPageLoader!=null) {
	        commentListContentBadNextPageLoader.removeHeaderView();
	        commentListContentBadNextPageLoader.modifyData(new NextPageLoader.ModifyDataRunnable() {
	
	            @Override
	            public void modifyData(ArrayList<Object> showItemList) {
	                if(showItemList.size()>0) {
	                    showItemList.removeAll(showItemList);
	                }
	            }
	        });
	        commentListContentBadNextPageLoader = null;
	    }
	
	    // The discussion and question pagers are also destroyed before being dropped.
	    if(discussNextPageLoader!=null) {
	        discussNextPageLoader.removeHeaderView();
	        discussNextPageLoader.modifyData(new NextPageLoader.ModifyDataRunnable() {
	
	            @Override
	            public void modifyData(ArrayList<Object> showItemList) {
	                if(showItemList.size()>0) {
	                    showItemList.removeAll(showItemList);
	                }
	            }
	            
	        });
	        discussNextPageLoader.onDestroy();
	        discussNextPageLoader = null;
	    }
	
	    if(buyaskNextPageLoader!=null) {
	        buyaskNextPageLoader.removeHeaderView();
	        buyaskNextPageLoader.modifyData(new NextPageLoader.ModifyDataRunnable() {
	            @Override
	            public void modifyData(ArrayList<Object> showItemList) {
	                if(showItemList.size()>0) {
	                    showItemList.removeAll(showItemList);
	                }
	            }
	        });
	        buyaskNextPageLoader.onDestroy();
	        buyaskNextPageLoader = null;
	    }
	
	}

	/**
	 * Loads product id into the screen: it records history, resets the view, starts the
	 * comment-count, product, tab and promotion requests, and writes the id into the number label.
	 */
	private void showProduct(final long id) {
        this.id = id;

        String skuId = String.valueOf(id);
        product.setSkuId(skuId);
        product.setStockFunction("");
        product.setCheckNext(false);
        HistoryTable.insertOrUpdateBrowseHistory(id);//把浏览的这个商品的ID增加到数据库中

        this.resetView();
        showQuerying();
        queryCommentCount();
        // Each result code the controller reports chooses the part to redraw. Code 12 redraws and
        // then reloads with the product id it returns.
        mProductDetailController.queryProduct(id, mSource, new ProductDetailController.ProductDetailListener() {
            @Override
            public void onFinish(Product resultProduct, int resultCode, boolean cached) {
                if(resultCode==1) {
                    statClick();
                    showAllProductDetail();
                    initCartButton();
                    showProductForEasyBuy();
                } else if(resultCode==2) {
                    showProductForPromotion();
                } else if(resultCode==9) {
                    showProductForDeliver();
                } else if(resultCode==3) {
                    showProductForOptoins();
                } else if(resultCode==4) {
                    showProductForEasyBuy();
                } else if(resultCode==5) {
                    showAssembleAndPacks();
                } else if(resultCode==6) {
                    // nothing to update
                } else if(resultCode==7) {
                    // nothing to update
                } else if(resultCode==8) {
                    // nothing to update
                } else if(resultCode==12) {
                    showAllProductDetail();
                    showProduct(resultProduct.getId());
                }

                // A failed query keeps the overlay for the retry button below.
                if(cached && product_detail_loading_layout.getVisibility()==View.VISIBLE)
                    post(new Runnable() {

                        @Override
                        public void run() {
                            product_detail_loading_layout.setVisibility(View.GONE);
                        }

                    });

                // A result not from cache with the overlay still showing turns the spinner into a
                // retry button that calls showProduct again.
                if(!cached) {
                    if(product_detail_loading_layout.getVisibility()==View.VISIBLE) {
                        post(new Runnable() {// show retry button
                            @Override
                            public void run() {
                                product_detail_loadingBar.setVisibility(View.GONE);
                                nativeReloadButton.setVisibility(View.VISIBLE);
                                product_detail_loading_layout.setBackgroundColor(getResources().getColor(R.color.product_detail_bg));
                                nativeReloadButton.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        nativeReloadButton.setVisibility(View.GONE);
                                        showProduct(id);
                                    }});
                                }});
                    }
                }
            }});

        initTabComponent();
        product_detail_wareid.setText("商品编号："+id);
        // The promotion reply goes to showGift for the gift list.
        mBasicInfoController.showPromotion(id, new ProductDetailBasicInfoController.ProductDetailBasicInfoListener(){
            @Override
            public void onEnd(HttpResponse response) {
                showGift(response);
            }
        });
    }
	
	/**
	 * Redraws the stock text, the main product details and the promise text from the shared
	 * product.
	 */
	private void showAllProductDetail() {
        showStockRunnable();
        showProductForDetailStocks();
        updatePromise(product.getProvinceStockContent());
    }

    private void showGift(HttpResponse response) {
        JSONObjectProxy jsonObjectProxy = response.getJSONObject();
        // Gifts come from promotionInfos. A non-empty list is written as one line per gift, for
        // example "赠品：A X1\nB X2", with each X count in red.
        final ArrayList<Product> giftList = Product.toList(jsonObjectProxy.getJSONArrayOrNull("promotionInfos"), 10);
        product.setGiftList(giftList);
        if(giftList!=null && giftList.size()>0) {
            post(new Runnable() {
                @Override
                public void run() {
                    product_gifts_view.setVisibility(View.VISIBLE);
                    SpannableStringBuilder builder = new SpannableStringBuilder("赠品：");
                    Iterator<Product> iterator = giftList.iterator();
                    while (iterator.hasNext()) {
                        Product product = iterator.next();
                        String nameStr = product.getName();
                        // The name is trimmed and followed by a space, and the count text starts
                        // right after it.
                        builder.append(nameStr.trim() + " ");
                        String numStr = "X" + product.getNum();
                        int numStart = builder.length();
                        builder.append(numStr + (iterator.hasNext()? "\n": ""));
                        builder.setSpan(
                            new ForegroundColorSpan(getResources().getColor(R.color.font_red)), 
                                numStart, numStart + numStr.length(),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }

                    product_gifts_view.setText(builder);

                }});
            }

        final ArrayList<Coupon> couponList = Coupon.toList(jsonObjectProxy.getJSONArrayOrNull("tokenInfos"), 0);
        if(couponList!=null && couponList.size()>0) {
            post(new Runnable() {
                @Override
                public void run() {
                    SpannableStringBuilder builder = new SpannableStringBuilder();
                    Iterator<Coupon> iterator = couponList.iterator();
                    while (iterator.hasNext()) {
                        Coupon coupon = iterator.next();
                        String nameStr = coupon.getMessage();
                        builder.append(nameStr.trim() + "：");
                        String numStr = String.valueOf(coupon.getBalance());
                        int numStart = builder.length();
                        builder.append(numStr + "元" + (iterator.hasNext()? "\n": ""));
                        builder.setSpan(
                            new ForegroundColorSpan(getResources().getColor(R.color.font_red)), 
                            numStart, numStart + numStr.length(),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }});
            }
        }

        public void showAssembleAndPacks() {

            // Shows the pack button only when the product has packs. Its click records the product
            // id and toggles the panel.
            if(product.isHasPacks()) {
                post(new Runnable(){
                    @Override
                    public void run() {
                        product_buy_packs_button.setVisibility(View.VISIBLE);
                    }

                });

                product_buy_packs_button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Constants.packMainProdId = id;
                        showAssembleAndPacksView();
                    }
                });


            } else {
                post(new Runnable(){
                    @Override
                    public void run() {
                        product_buy_packs_button.setVisibility(View.GONE);
                    }

                });
            }
        }

        /**
         * Builds the panel rows on first use, combos first and then packs, and opens it. Later
         * taps flip it open or closed.
         */
        private void showAssembleAndPacksView() {

            // The button stays disabled until the panel listener reports it opened or closed.
            product_buy_packs_button.setEnabled(false);
    
            if(assemblePackJDPanel == null){
                assemblePackJDPanel = (JDPanel)view.findViewById(R.id.product_detail_assemble_pack_JDPanel);
            }
    
            LinearLayout assemble_layout = (LinearLayout)view.findViewById(R.id.product_detail_assemble_pack_layout);
            if(assemble_layout.getChildCount()<=0){
                getAssembleDefaultBitmap();
                addAssemble(assemble_layout);
                addPacks(assemble_layout);
                assemblePackJDPanel.setVisibility(View.VISIBLE);
                assemblePackJDPanel.setOpen(!assemblePackJDPanel.isOpen(), true);
            } else {
                if(assemblePackJDPanel.getVisibility()==View.GONE){
                    assemblePackJDPanel.setVisibility(View.VISIBLE);
                    assemblePackJDPanel.setOpen(!assemblePackJDPanel.isOpen()?true:false, true);
                } else {
                    assemblePackJDPanel.setOpen(!assemblePackJDPanel.isOpen()?true:false, true);
                }
            }
            assemblePackJDPanel.setOnPanelListener(new JDPanel.OnPanelListener(){
    
                @Override
                public void onPanelOpened(JDPanel JDPanel) {
                    product_buy_packs_button.setEnabled(true);
                }
                @Override
                public void onPanelClosed(JDPanel JDPanel) {
                    // A closed panel is also hidden.
                    assemblePackJDPanel.setVisibility(View.GONE);
                    product_buy_packs_button.setEnabled(true);
                }
            });
        }
		
		private void showStockRunnable() {
	        showDirectStockRunnableMethod();
	    }
	
	/**
	 * Task module that builds a new detail screen from its bundle in doInit and shows it in place
	 * of the current one in doShow.
	 */
	public static class ProductDetailFragmentTM extends TaskModule{
		ProductDetailFragment task;
		ArrayList<?> list;
		NextPageLoader loader;

		public ProductDetailFragmentTM(){}
		
		public ProductDetailFragmentTM(ArrayList<?> list){
			this.list = list;
		}
		
		public ProductDetailFragmentTM(NextPageLoader loader){
			this.loader = loader;
		}
		
		protected void doInit(){
			task = new ProductDetailFragment(loader);
			task.setArguments(getBundle());
		}
		
		@Override
		protected void doShow() {
			replaceAndCommit(task);
		}
		
	}
		
	
	/**
	 * add packs
	 * */
	private void addPacks(LinearLayout layout){
		
		// Adds one row per pack: title with its number, final price, saving, struck-through
		// original price, buy button, the pack's other products, and the main product image at the
		// start.
		final Product pro = product;
		//pack
		final List<Pack> packs = pro.getPackArray();

		if(packs==null||packs.size()<=0){
			return;
		}
		Resources res = getResources();
		int itemHeight = (int)res.getDimension(R.dimen.product_detail_pack_item_height);
		int itemLeftgap = (int)res.getDimension(R.dimen.product_detail_pack_item_left_gap);
		int itemTopgap = (int)res.getDimension(R.dimen.product_detail_pack_item_top_gap);
		int itemchildWidth = (int)res.getDimension(R.dimen.product_detail_pack_item_image_width_and_height);
		for(int i=0;i<packs.size();i++){
			final Pack pack  = packs.get(i);
			View view = InflateUtil.inflate(R.layout.product_detail_assemble, null);
	   		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, 
					itemHeight); 	
	   		lp.setMargins(itemLeftgap, itemTopgap, itemLeftgap, itemTopgap);
	   		view.setLayoutParams(lp);
	   		View priceView = InflateUtil.inflate(R.layout.product_detail_assemble_sublayou_packs_price, null);
	   		LinearLayout.LayoutParams priceViewLp = new LinearLayout.LayoutParams(
	   				LinearLayout.LayoutParams.MATCH_PARENT, 
	   				LinearLayout.LayoutParams.MATCH_PARENT); 	  
	   		priceView.setLayoutParams(priceViewLp);
	   		LinearLayout pricelayout = (LinearLayout)view.findViewById(R.id.product_detail_assemble_price_layout);
	   		pricelayout.addView(priceView);
	   		TextView priceViewTitle = (TextView)priceView.findViewById(R.id.product_detail_packs_buy_title);
	   		TextView packsJDPrice = (TextView)priceView.findViewById(R.id.product_detail_packs_jdprice);
	   		TextView thriftTv = (TextView)priceView.findViewById(R.id.product_detail_packs_thrift);
	   		TextView originalTv = (TextView)priceView.findViewById(R.id.product_detail_packs_original);
			Button  buyBut = (Button)priceView.findViewById(R.id.product_detail_packs_buy_but);
	   		priceViewTitle.getPaint().setFakeBoldText(true);
	   		// Pack titles are numbered from 1: the first pack adds " 1".
	   		priceViewTitle.setText(priceViewTitle.getText().toString()+" "+(i+1));
	   		packsJDPrice.getPaint().setFakeBoldText(true);
	   		packsJDPrice.setText(Html.fromHtml("<font color='#555555'><b>"+res.getText(R.string.product_detail_packs_price)+"</b></font>:<font color='#FF0000'>"+pack.getFinalPrice()+"</font>"));
	   		thriftTv.setText(res.getText(R.string.product_detail_economize_price)+": "+pack.getDiscount());
	   		originalTv.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
	   		originalTv.setText(res.getText(R.string.product_detail_packs_original_price)+": "+pack.getOriginalPrice());
	   		buyBut.setOnClickListener(new View.OnClickListener() {
				// Each button keeps its own flag. A tap adds the pack only while the flag is set,
				// and every tap schedules a reset after 1000 ms. Taps at 0 and 500 ms add once.
				private boolean isClick = true;
				@Override
				public void onClick(final View v) {
					pack.setSourceEntity(mSource);
					if(isClick){
						isClick = false;
						ShoppingController.addOnePack(ProductDetailFragment.this, pack);
					}
					v.postDelayed(new Runnable() {
						@Override
						public void run() {
							isClick = true;
						}
					}, 1000);
				}
			});
	   		LinearLayout galleryLayout = (LinearLayout)view.findViewById(R.id.product_detail_assemble_gallery_layout);
	   		List<Product>  childpacks = pack.getProductList();
			for(int j=0;j<childpacks.size();j++){
				Product childPro = childpacks.get(j);
				// the pack's main product is shown separately
				if(childPro.getId()!=null&&pack.getMainId()!=null){
					// A pack child with the pack's main id is skipped, because the main product is
					// drawn at the start of the row.
					if(childPro.getId().longValue()==pack.getMainId().longValue()){
						continue;
					}
				}
		   		View childItem = InflateUtil.inflate(R.layout.product_detail_assemble_child, null);
		   		LinearLayout.LayoutParams childlp = new LinearLayout.LayoutParams(
		   				itemchildWidth, 
		   				LinearLayout.LayoutParams.MATCH_PARENT); 
		   		childlp.setMargins(0, itemTopgap, itemLeftgap, 0);
		   		childItem.setLayoutParams(childlp);
				ImageView childIv= (ImageView)childItem.findViewById(R.id.product_detail_assemble_image);
				TextView childName= (TextView)childItem.findViewById(R.id.product_detail_assemble_name);
				ProductAssembleDrawable pad =new ProductAssembleDrawable(childIv.getContext(), assemble_bg, assemble_loading, assemble_select, assemble_notselect, ProductAssembleDrawable.NORMAL);
				pad.setProduct(childPro);
				childIv.setImageDrawable(pad);
				childName.setText(childPro.getName());
				// Child images use the product's image domain plus the child path. The main image
				// uses its URL as given.
				loadImage(pro.getImageDomain()+childPro.getImageUrl(), childIv);
				
				galleryLayout.addView(childItem);
			}
			ImageView iv = (ImageView)view.findViewById(R.id.product_detail_assemble_image);
			iv.setImageDrawable(new ProductAssembleDrawable(iv.getContext(), assemble_bg, assemble_loading, assemble_select, assemble_notselect, ProductAssembleDrawable.NORMAL));
			TextView nametv = (TextView)view.findViewById(R.id.product_detail_assemble_name);
			nametv.setText(pro.getName());
			loadImage(pro.getImageUrl(), iv);
			
			layout.addView(view);
		}
	}
	
	
	/**
	 * add the combined-buy products of the current product
	 */
	private void addAssemble(LinearLayout layout){
		// Builds the combo row: the main product, then each combo product unselected, with totals
		// that start at the main product's prices.
		final Product pro = product;
		List<Product> assembles =  pro.getAssembleArray();
		if(assembles==null||assembles.size()<=0){
			return;
		}
		final Resources res = getResources();
		// The buy list is reset to the main product alone.
		assembleBuyArray.clear();
		assembleBuyArray.add(pro);
		int itemHeight = (int)res.getDimension(R.dimen.product_detail_pack_item_height);
		int itemLeftgap = (int)res.getDimension(R.dimen.product_detail_pack_item_left_gap);
		int itemTopgap = (int)res.getDimension(R.dimen.product_detail_pack_item_top_gap);
		int imageWidth = (int)res.getDimension(R.dimen.product_detail_pack_item_image_width_and_height);
		// main layout
   		View view = InflateUtil.inflate(R.layout.product_detail_assemble, null);
   		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, 
				itemHeight); 	
   		lp.setMargins(itemLeftgap, itemTopgap, itemLeftgap, itemTopgap);
   		view.setLayoutParams(lp);
   		
   		// price layout
   		View priceView = InflateUtil.inflate(R.layout.product_detail_assemble_sublayou_assemble_price, null);
   		LinearLayout.LayoutParams priceViewLp = new LinearLayout.LayoutParams(
   				LinearLayout.LayoutParams.MATCH_PARENT, 
   				LinearLayout.LayoutParams.MATCH_PARENT); 	  
   		priceView.setLayoutParams(priceViewLp);
   		TextView jdPrice = (TextView)priceView.findViewById(R.id.product_detail_assemble_count_jdprice);
   		TextView countPrice = (TextView)priceView.findViewById(R.id.product_detail_assemble_count_price);
   		TextView assembleTitle = (TextView)priceView.findViewById(R.id.product_detail_assemble_assemble_title);
		Button buyBut = (Button)priceView.findViewById(R.id.product_detail_assemble_buy_but);
		final ProgressBar bar = (ProgressBar)priceView.findViewById(R.id.product_detail_assemble_buy_loading);
		buyBut.setOnClickListener(new View.OnClickListener() {
			private boolean isClick = true;
			@Override
			public void onClick(final View v) {
				if(isClick){
					isClick = false;
					ShoppingController.addProductList(ProductDetailFragment.this, assembleBuyArray);
				}
				v.postDelayed(new Runnable() {
					@Override
					public void run() {
						isClick = true;
					}
				}, 1000);
				
			}
		});
   		assembleTitle.getPaint().setFakeBoldText(true);
   		jdPrice.getPaint().setFakeBoldText(true);
   		LinearLayout pricelayout = (LinearLayout)view.findViewById(R.id.product_detail_assemble_price_layout);
   		pricelayout.addView(priceView);
   		// child layout
   		LinearLayout galleryLayout = (LinearLayout)view.findViewById(R.id.product_detail_assemble_gallery_layout);
   		float jdpriceAll=0;
   		float marketPriceAll=0;
   		// The "暂无报价" placeholder is skipped instead of parsed, so such a price counts as 0.
   		if(!"暂无报价".equals(pro.getJdPrice())){
   			jdpriceAll = Float.parseFloat(pro.getJdPrice());
   		}
		if(!"暂无报价".equals(pro.getMarketPriceValues())){
			marketPriceAll = Float.parseFloat(pro.getMarketPriceValues());
		}
   		for(int i=0;i<assembles.size();i++){
	   		View childItem = InflateUtil.inflate(R.layout.product_detail_assemble_child, null);
			// An ACTION_UP in the bottom-right 40×40 px of the drawable toggles selection.
			// Anywhere else it opens that product as a new detail screen. Every event is consumed.
			childItem.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if(event.getAction() == MotionEvent.ACTION_UP){
						ImageView iv = (ImageView)v.findViewById(R.id.product_detail_assemble_image);
						ProductAssembleDrawable paDrawable = (ProductAssembleDrawable)iv.getDrawable();
						Rect viewR = paDrawable.getBounds();
						// bottom-right corner toggles selection, elsewhere opens the product
						Rect imageR = new Rect(viewR.right-40,viewR.bottom-40,viewR.right,viewR.bottom);
						
						if(imageR.contains((int)event.getX(), (int)event.getY())){
							// Three ancestors up is expected to be a FrameLayout holding both the
							// gallery and the price views.
							FrameLayout frame = (FrameLayout)v.getParent().getParent().getParent();
							assembleBuyArray.clear();
							assembleBuyArray.add(pro);
							if(paDrawable.getStatus()==ProductAssembleDrawable.NOT_SELECT){
								paDrawable.setStatus(ProductAssembleDrawable.SELECT);
							}else{
								paDrawable.setStatus(ProductAssembleDrawable.NOT_SELECT);
							}
							LinearLayout gallery = (LinearLayout)frame.findViewById(R.id.product_detail_assemble_gallery_layout);
							// Totals are rebuilt from scratch: the main prices plus each selected
							// child. Children count only when the main product has both prices.
							// For example, 99.00 + 20.50 = 119.50.
							float jdprice = 0;
							float martprice =0;
							if(!"暂无报价".equals(product.getJdPrice())){
								jdprice+=Float.parseFloat(product.getJdPrice());
							}
							if(!"暂无报价".equals(product.getMarketPriceValues())){
								martprice+=Float.parseFloat(product.getMarketPriceValues());
							}
							for(int i=0;i<gallery.getChildCount();i++){
								View itemLayout = gallery.getChildAt(i);
								ImageView assembleimage = (ImageView)itemLayout.findViewById(R.id.product_detail_assemble_image);
								ProductAssembleDrawable childpad = (ProductAssembleDrawable)assembleimage.getDrawable();
								if(childpad.getStatus()==ProductAssembleDrawable.SELECT
										&&!"暂无报价".equals(product.getJdPrice())
										&&!"暂无报价".equals(product.getMarketPriceValues())){
									if(!"暂无报价".equals(childpad.getProduct().getJdPrice())){
										jdprice+= Float.parseFloat(childpad.getProduct().getJdPrice());
									}
									if(!"暂无报价".equals(childpad.getProduct().getMarketPriceValues())){
										martprice+=Float.parseFloat(childpad.getProduct().getMarketPriceValues());
									}
									assembleBuyArray.add(childpad.getProduct());
								}
								assembleimage.invalidate();
							}
							TextView martPriceTv = (TextView)frame.findViewById(R.id.product_detail_assemble_count_price);
							TextView jdPriceTv = (TextView)frame.findViewById(R.id.product_detail_assemble_count_jdprice);
							jdPriceTv.setText(Html.fromHtml("<font color='#555555'><b>总京东价</b></font>: <font color='#FF0000'>￥"+priceFormat.format(jdprice)+"</font>"));
							martPriceTv.setText(res.getText(R.string.product_detail_count_original_price)+": ￥"+priceFormat.format(martprice));
							return true;
						}
						// Opens the tapped combo product with source "recommend_combinebuy".
						ProductDetailFragmentTM productDetailActivity = new ProductDetailFragmentTM();
						Bundle args = new Bundle();
						
						args.putLong("id",  paDrawable.getProduct().getId());
						args.putSerializable("source", new SourceEntity("recommend_combinebuy",null));
						productDetailActivity.setBundle(args);
				     	ApplicationManager.go(productDetailActivity);		
						
					}
					return true;
				}
			});
	   		LinearLayout.LayoutParams childlp = new LinearLayout.LayoutParams(
					imageWidth, 
					LinearLayout.LayoutParams.MATCH_PARENT); 
	   		childlp.setMargins(0, itemTopgap, itemLeftgap, 0);
			childItem.setLayoutParams(childlp);
	   		final Product childPro = assembles.get(i);
	   		// Each combo product takes the main product's province and the screen's source before
	   		// it can be bought.
	   		childPro.setProvinceID(product.getProvinceID());
	   		childPro.setSourceEntity(mSource);
	   		ImageView childIv= (ImageView)childItem.findViewById(R.id.product_detail_assemble_image);
			TextView childName= (TextView)childItem.findViewById(R.id.product_detail_assemble_name);
			TextView childPrice= (TextView)childItem.findViewById(R.id.product_detail_assemble_price);
			ProductAssembleDrawable pad =new ProductAssembleDrawable(childIv.getContext(), assemble_bg, assemble_loading, assemble_select, assemble_notselect, ProductAssembleDrawable.NOT_SELECT);
			pad.setProduct(childPro);
			childIv.setImageDrawable(pad);
			childName.setText(childPro.getName());
			childPrice.setText("\u00a5 "+childPro.getJdPrice());
			loadImage(childPro.getImageUrl(), childIv);
			galleryLayout.addView(childItem);
		}
   		jdPrice.setText(Html.fromHtml("<font color='#555555'><b>"+res.getText(R.string.product_detail_count_jdprice)+"</b></font>: <font color='#FF0000'>￥"+priceFormat.format(jdpriceAll)+"</font>"));
   		countPrice.setText(res.getText(R.string.product_detail_count_original_price)+": ￥"+priceFormat.format(marketPriceAll));
   		// The original-price total is drawn struck through.
   		countPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
   		
   		// main
		ImageView iv = (ImageView)view.findViewById(R.id.product_detail_assemble_image);
		iv.setImageDrawable(new ProductAssembleDrawable(iv.getContext(), assemble_bg, assemble_loading, assemble_select, assemble_notselect, ProductAssembleDrawable.NORMAL));
		TextView nametv = (TextView)view.findViewById(R.id.product_detail_assemble_name);
		TextView pricetv = (TextView)view.findViewById(R.id.product_detail_assemble_price);
		nametv.setText(pro.getName());
		pricetv.setText("\u00a5 "+pro.getJdPrice());
		loadImage(pro.getImageUrl(), iv);
		layout.addView(view);
	}
	
	
	
	/**
	 * loads the image at url into the ProductAssembleDrawable of iv
	 * @param url
	 * @param iv
	 */
	private void loadImage(String url,final ImageView iv){
		// Fetches url through the async pool with a three-day local file cache and puts the
		// decoded bitmap, sized to the view, into the view's ProductAssembleDrawable.
		final HttpSetting httpSetting = new HttpSetting();
		httpSetting.setType(5000);
		httpSetting.setUrl(url);
		httpSetting.setListener(new HttpGroup.OnCommonListener(){
			@Override
			public void onReady(HttpSettingParams httpSettingParams) {
			}
			@Override
			public void onError(HttpError error) {
			}
			@Override
			public void onEnd(final HttpResponse httpResponse) {
				post(new Runnable(){
					@Override
					public void run() {
						ProductAssembleDrawable pad = (ProductAssembleDrawable)iv.getDrawable();
						pad.refresh(ImageUtil.getBitmap(httpResponse,iv.getWidth(),iv.getHeight()));
					}
				});
			}
		});
       	httpSetting.setLocalFileCache(true);
       	// 3×24×60×60×1000 = 259,200,000 ms, which is three days.
       	httpSetting.setLocalFileCacheTime(3*24*60*60*1000l);
       	HttpGroupUtils.getHttpGroupaAsynPool().add(httpSetting);
	}
	
	/**
	 * The quick-buy click opens a confirmation dialog. The button stays unclickable until the user
	 * answers, or until canClickEasyBuyBtn is called.
	 */
	private void showProductForEasyBuy() {
		product_easy_button.setOnClickListener(new View.OnClickListener() {			
			
			@Override
			public void onClick(View v) {
				product_easy_button.setClickable(false);
				DialogController dialogController = new DialogController(){
					public void onClick(DialogInterface dialog, int which){
						// -1 is DialogInterface.BUTTON_POSITIVE and -2 BUTTON_NEGATIVE. Confirming
						// sets the quick-buy flags and product id and starts fetching the default
						// order info.
						switch (which) {
						case -1:
							product_easy_button.setClickable(true);
							Constants.bEasyBuy = true;
							Constants.bAddEasyBuy = false;
							Constants.bModifyEasyBuy = false;
							if (Constants.bEasyBuy) {
								Constants.easyBuyProdId = id;
								DefaultEasyTempOrderInfo.getDefaultOrderInfo(ProductDetailFragment.this,mSource);
							}
							break;
						case -2:
							product_easy_button.setClickable(true);
							break;
						}
					}
				};

				dialogController.setTitle(getString(R.string.check_to_buy));
				dialogController.setPositiveButton(getString(R.string.ok));
				dialogController.setNegativeButton(getString(R.string.cancel));
				dialogController.init(getActivity());
				dialogController.show();
			}
		});
		// Enables the button only when the product allows quick buy, and greys it out otherwise.
		post(new Runnable() {
			@Override
			public void run() {
				if (product.isCanEasyBuy()) {
					product_easy_button.setEnabled(true);
					product_easy_button.setTextColor(Color.WHITE);
				} else {
					product_easy_button.setEnabled(false);
					product_easy_button.setTextColor(resources.getColor(R.color.gray));
				}
			}
		});
	}
	
	/**
	 * Lets other code make the quick-buy button tappable again.
	 */
	public void canClickEasyBuyBtn() {
		product_easy_button.setClickable(true);
	}
	
	/**
	 * Lays out colour chips in rows that wrap at the maximum width, then the size chips. When the
	 * sizes fit on one line they join the last colour row if it has room, otherwise they go below.
	 */
	private void showOptionsRunnable(){
		ArrayList<SkuColor> colorList = product.getSkuColorList();
		LinearLayout lastLayout = null;
		int lastLayoutWidthCount = 0;
		float commonWidth = (float)getResources().getDimension(R.dimen.color_item_minWidth);
		float moreWordSize = (float)getResources().getDimension(R.dimen.color_size_text_size);
		float marginLeft = getResources().getDimension(R.dimen.color_item_marginLeft);
		float parentMaxWidth = getResources().getDimension(R.dimen.color_max_width);
		float linesMargin = getResources().getDimension(R.dimen.color_size_lines_margin);
		Paint textPaint = new Paint();
		textPaint.setTextSize(moreWordSize);
		// Chip width is the minimum width plus however much the name measures wider than "颜色".
		float commontSizeWidth = textPaint.measureText("颜色");
		if(colorList != null && colorList.size() >= 1){
			// Selects the colour whose ware id equals the current product.
			for(int i = 0;i < colorList.size();i++){
				Long id = colorList.get(i).getWareId();
				if(id.equals(product.getId())){
					colorTag = i;
					break;
				}
			}
			product_options_color.setVisibility(View.VISIBLE);
			TextView color_desc = (TextView) product_options_color.findViewById(R.id.color_desc);
			color_desc.setText(getFormatString(getResources().getString(R.string.product_color),1,2, 0));
			color_content_layout.removeAllViews();
			LinearLayout raw = new LinearLayout(myActivityContext.getThisActivity());
			raw.setOrientation(LinearLayout.HORIZONTAL);
			raw.setGravity(Gravity.TOP|Gravity.LEFT);
			LayoutParams rawParams = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
			raw.setLayoutParams(rawParams);
			int countWidth = 0;
			for(int i = 0;i < colorList.size();i++){
				TextView colorTv = (TextView) InflateUtil.inflate(R.layout.product_detail_color_item,null);
				if(i == colorTag){
					colorTv.setBackgroundDrawable(getResources().getDrawable(R.drawable.color_size_bg_selected));
					colorTv.setTextColor(getResources().getColor(R.color.black));
				}else{
					colorTv.setBackgroundDrawable(getResources().getDrawable(R.drawable.color_size_bg_unselected));
				}
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				params.leftMargin = (int)marginLeft;
				colorTv.setLayoutParams(params);
				final SkuColor color = colorList.get(i);
				String name = color.getColorName();
				colorTv.setText(name);
				int thisWidth = 0;
				thisWidth += commonWidth;
				float measureWidth = textPaint.measureText(name );
				if(measureWidth > commontSizeWidth){
					float tempWidth = measureWidth - commontSizeWidth;
					thisWidth += (int)(tempWidth);
				}
				final int tag = i;
				// A chip for another SKU reloads that product and keeps this chip's index.
				colorTv.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Long tempId = color.getWareId();
						if(tempId.longValue() != id){
							cleanSizeColorTag = false;
							colorTag = tag;
							showProduct(tempId);
						}
					}
				});
				// 超出最大宽度时换行
				if(countWidth + thisWidth +marginLeft > parentMaxWidth){
					// Worked case: with a 60 px chip, a 10 px margin and a 300 px limit, the fifth
					// chip gives 280 + 60 + 10 > 300 and starts a new row. So 4 chips fit per row.
					LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
					if(color_content_layout.getChildCount() > 0)
						params2.topMargin = (int)linesMargin;
					raw.setLayoutParams(params2);
					color_content_layout.addView(raw);
					raw = new LinearLayout(myActivityContext.getThisActivity());
					raw.setOrientation(LinearLayout.HORIZONTAL);
					raw.setGravity(Gravity.LEFT);
					LayoutParams rawParams2 = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
					raw.setLayoutParams(rawParams2);
					countWidth = 0;
				}
				countWidth += thisWidth+marginLeft;
				raw.addView(colorTv);
			}
			// Every row after the first gets the line margin on top.
			if(color_content_layout.getChildCount() > 0){
				LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				params2.topMargin = (int)linesMargin;
				raw.setLayoutParams(params2);
			}
			color_content_layout.addView(raw);
			lastLayout = raw;
			lastLayoutWidthCount = countWidth; 
		}else{
			product_options_color.setVisibility(View.GONE);
		}
		ArrayList<SkuSize> sizeList = product.getSkuSizeList();
		if(sizeList != null && sizeList.size() >= 1){
			// Selects the size whose ware id equals the current product, in the same way as for
			// colours.
			for(int i = 0;i < sizeList.size();i++){
				Long id = sizeList.get(i).getWareId();
				if(id.equals(product.getId())){
					sizeTag = i;
					break;
				}
			}
			if(product_options_color_and_size.getVisibility() == View.GONE){
				product_options_color_and_size.setVisibility(View.VISIBLE);
			}
			boolean oneLine = true;
			LinearLayout product_options_size = new LinearLayout(myActivityContext.getThisActivity());
			product_options_size.setOrientation(LinearLayout.HORIZONTAL);
			product_options_size.setGravity(Gravity.LEFT);
			LayoutParams optionsSizeParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			product_options_size.setLayoutParams(optionsSizeParams);
			// 尺寸标签
			TextView size_desc = new TextView(myActivityContext.getThisActivity());
			// The size label copies the colour label's text size so the two look alike.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			params.topMargin = (int)getResources().getDimension(R.dimen.color_size_desc_marginTop);
			size_desc.setLayoutParams(params);
			size_desc.setText( getFormatString(getResources().getString(R.string.product_size),1,2, 0));
			getResources().getDimension(R.dimen.product_detail_common_textsize);
			TextView color_desc = (TextView) product_options_color.findViewById(R.id.color_desc);
			color_desc.setText(getFormatString(getResources().getString(R.string.product_color),1,2, 0));
			float colorSize = color_desc.getTextSize();
			size_desc.setTextSize(TypedValue.COMPLEX_UNIT_PX, colorSize);
			size_desc.setTextColor(getResources().getColor(R.color.black));
			product_options_size.addView(size_desc);
			// 尺寸内容
			LinearLayout size_content_layout = new LinearLayout(myActivityContext.getThisActivity());
			size_content_layout.setOrientation(LinearLayout.VERTICAL);
			LayoutParams sizeContentParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			size_content_layout.setLayoutParams(sizeContentParams);
			product_options_size.addView(size_content_layout);
			
			// 尺寸内容
			LinearLayout raw2 = new LinearLayout(myActivityContext.getThisActivity());
			raw2.setOrientation(LinearLayout.HORIZONTAL);
			raw2.setGravity(Gravity.TOP|Gravity.LEFT);
			LayoutParams rawParams2 = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
			raw2.setLayoutParams(rawParams2);
			int countWidth = 0;
			for(int i = 0;i < sizeList.size();i++){
				TextView sizeTv = (TextView) InflateUtil.inflate(R.layout.product_detail_color_item,null);
				if(i == sizeTag){
					sizeTv.setBackgroundDrawable(getResources().getDrawable(R.drawable.color_size_bg_selected));
					sizeTv.setTextColor(getResources().getColor(R.color.black));
				}else{
					sizeTv.setBackgroundDrawable(getResources().getDrawable(R.drawable.color_size_bg_unselected));
				}
				LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(
						LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				params2.leftMargin = (int)marginLeft;
				sizeTv.setLayoutParams(params2);
				final SkuSize size = sizeList.get(i);
				String name = size.getSizeName();
				sizeTv.setText(name);
				int thisWidth = 0;
				thisWidth += commonWidth;
				float measureWidth = textPaint.measureText(name);
				if(measureWidth > commontSizeWidth){
					float tempWidth = measureWidth - commontSizeWidth;
					thisWidth += (int)(tempWidth);
				}
				final int tag = i;
				sizeTv.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Long tempId = size.getWareId();
						if(tempId.longValue() != id){
							cleanSizeColorTag = false;
							sizeTag = tag;
							showProduct(tempId);
						}
					}
				});
				// 超出最大宽度时换行
				if(countWidth + thisWidth + marginLeft > parentMaxWidth){
					// A wrap means the sizes cannot sit next to the colours.
					oneLine = false;
					LinearLayout.LayoutParams paramsOneRaw = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
					if(size_content_layout.getChildCount() > 0)
						paramsOneRaw.topMargin = (int)linesMargin;
					raw2.setLayoutParams(paramsOneRaw);
					size_content_layout.addView(raw2);
					raw2 = new LinearLayout(myActivityContext.getThisActivity());
					raw2.setOrientation(LinearLayout.HORIZONTAL);
					raw2.setGravity(Gravity.LEFT);
					LayoutParams rawParams3 = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
					raw2.setLayoutParams(rawParams3);
					countWidth = 0;
				}
				countWidth += thisWidth + marginLeft;
				raw2.addView(sizeTv);
			}
			if(size_content_layout.getChildCount() > 0){
				LinearLayout.LayoutParams myParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				myParams.topMargin = (int)linesMargin;
				raw2.setLayoutParams(myParams);
			}
			size_content_layout.addView(raw2);
			LinearLayout.LayoutParams sizeParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			if(oneLine){
				// 尺寸只有一行且放得下时，接在最后一行颜色之后
				float sizeTvWidth = size_desc.getLayoutParams().width;
				float sizeDescMarginLeft = getResources().getDimension(R.dimen.product_size_layout_marginLeft_oneline);
				// The size block joins the last colour row only if its total width is less than
				// the space left there. Otherwise it becomes the second child of the options
				// layout, which resetView removes.
				float allWidth = countWidth + sizeTvWidth + marginLeft + sizeDescMarginLeft;
				if(allWidth < (parentMaxWidth - lastLayoutWidthCount) && lastLayout != null){
					sizeParams.leftMargin = (int)marginLeft;
					product_options_size.setLayoutParams(sizeParams);
					lastLayout.addView(product_options_size);
					return;
				}
				sizeParams.topMargin =  (int)linesMargin;
				product_options_size.setLayoutParams(sizeParams);
				product_options_color_and_size.addView(product_options_size);
			}else{
				sizeParams.topMargin =  (int)linesMargin;
				product_options_size.setLayoutParams(sizeParams);
				product_options_color_and_size.addView(product_options_size);
			}
		}else{
			// With no sizes, the whole options block is hidden only when colours are hidden too.
			if(product_options_color.getVisibility() == View.GONE){
				product_options_color_and_size.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * Colours the characters from start up to end. With the arguments used here, 1, 2 and colour
	 * 0, the second character is drawn fully transparent but keeps its space. A range past the
	 * text's end throws, and the text is returned uncoloured.
	 */
	private SpannableStringBuilder getFormatString(String text,int start,int end,int color){
    	SpannableStringBuilder ssb = new SpannableStringBuilder(text);
    	try{
    		CharacterStyle colorSpan = new ForegroundColorSpan(color);
    		ssb.setSpan(colorSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    	}catch (Exception e) {
		}
    	return ssb;
    }
	private void showProductForOptoins(){
		post(new Runnable() {
			
			@Override
			public void run() {
				showOptionsRunnable();
			}
		});
	}
	/**
	 * The delivery note is always made visible, showing either the product's text or the default
	 * tip.
	 */
	private void showProductForDeliver(){
		post(new Runnable() {
			
			@Override
			public void run() {
				if(!TextUtils.isEmpty(product.getDeliver())){
					product_deliver_tips.setVisibility(View.VISIBLE);
					String deliverStr = product.getDeliver();
					product_deliver_tips.setText(deliverStr);
				}else{
					product_deliver_tips.setVisibility(View.VISIBLE);
					product_deliver_tips.setText( R.string.product_deliver_tips);
				}
			}
		});
		
	}
	/**
	 * 显示促销信息
	 */
	private void showProductForPromotion() {
		// The promotion text is shown only when ProductShow reports non-empty promotion info.
		post(new Runnable() {

			@Override
			public void run() {
				ProductShow productShow = new ProductShow(getActivity(),product);
				if (!TextUtils.isEmpty(productShow.getPromotionInfo())) {
					product_promotion_view.setVisibility(View.VISIBLE);
					product_promotion_view.setText("促销信息："+product.getPromotionInfo());
				} else {
					product_promotion_view.setVisibility(View.GONE);
				}
			}
		});
	}
	
	/**
	 * 显示查询中
	 */
	private void showQuerying() {
		// Resets the pager position and, through post(), marks the stock as being queried and
		// clears the comment count text.
		oldPosition = -1;
		post(new Runnable() {

			@Override
			public void run() {
				// 查询中
				product_stock_result.setText(getString(R.string.demanding));
				// Promotion, gift and deliver views stay hidden and quick-order stays disabled until
				// later updates re-show them.
				product_promotion_view.setVisibility(View.GONE);
				product_gifts_view.setVisibility(View.GONE);
				product_deliver_tips.setVisibility(View.GONE);
				product_easy_button.setEnabled(false);
				product_easy_button.setTextColor(resources.getColor(R.color.car_button_disable_color));
				product_detail_comment_count.setText("");
			}
		});
	}

	/**
	 * 显示详细的商品信息
	 */
	private void showProductForDetailStocks() { 
		// Wires sharing with the first image URL.
		post(new Runnable() {
			
			@Override
			public void run() {
				// 分享按钮 
				ProductShow.shareProduct(product_share_button,
						product, product.getImageUrl1(),
						getHttpGroupaAsynPool());
			}
		});
		// Skipped when the screen is detached from its activity. The image pager setup, cursor,
		// texts, collect button and cart button are all inside this check.
		if(getActivity() != null){
				new MySimpleAdapter(this,
						product.getImageList(),
						R.layout.product_detail_image_item,
						new String[] { "big"}, new int[] {R.id.image_item});
				post(new Runnable() {
					
					@Override
					public void run() {
						initialProductImageViewPager();
						
					}
				});
				createCursor(product.getImageList() .size());
				post(new Runnable() {
					
					@Override
					public void run() {
						
						ProductShow productShow = new ProductShow(getActivity(),product);
						
						// 商品名称
						product_detail_name.setText(product.getName());
						// 广告词
						product_detail_adword.setText(product.getAdWord());
						// 京东价
						product_jd_price_value.setText(productShow.getJdPrice(null, getResources().getColor(R.color.product_black_text_color), null, false));
						// 市场价
						if(product.getShowMarketPrice() != null && product.getShowMarketPrice()){
							product_market_price_value.setVisibility(View.VISIBLE);
							product_market_price_value.setText(productShow.getMarketPrice());
						}else{
							product_market_price_value.setVisibility(View.GONE);
						}
						
					}
				});
			
			initCollectButton();// 初始化收藏按钮

			initCartButton();
		}
	}

	/**
	 * Binds the image pager to the product images and updates the counter as pages change. The
	 * selected page's small image is loaded at 130×130.
	 */
	public void initialProductImageViewPager() {
		final ProductImageViewPageAdapter adapter = new ProductImageViewPageAdapter(
				product.getImageList(), MyActivity.getCurrentMyActivity());
		productImageVpager.setAdapter(adapter);
		productImageVpager.setCurrentItem(0);
		final int all = product.getImageList().size();
		hangTv.setText(" 1 / " + all + " ");
		productImageVpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int arg0) {
				// Pages count from 1: selecting index 2 of 5 shows " 3 / 5 ".
				hangTv.setText(" " + (arg0 + 1) + " / " + all + " ");
				try {
						final ImageView theView = (ImageView) adapter
								.getViewArray()[arg0];

						HandlerRecycleBitmapDrawable hrbDrawable = (HandlerRecycleBitmapDrawable) theView
								.getDrawable();
						HandlerRecycleBitmapDrawable bitmapDrawable;
						// A page without a drawable gets an empty recyclable drawable. A page
						// whose bitmap is still valid returns at once with nothing loaded.
						if (hrbDrawable == null) {
							bitmapDrawable = new HandlerRecycleBitmapDrawable(
									null,
									myActivityContext
											.getThisActivity());
							theView.setImageDrawable(bitmapDrawable);
						} else {
							bitmapDrawable = hrbDrawable;
							// 已有可用图片时不再加载
							if (hrbDrawable.getBitmap() != null
									&& !hrbDrawable.getBitmap()
											.isRecycled()) {
								Log.d("ProductDetailFragment",
										"onPageSelected-->not null bg");
								return;
							}
						}
						GlobalImageCache.BitmapDigest bd = new GlobalImageCache.BitmapDigest(((Image) product
								.getImageList().get(arg0)).getSmall());
						bd.setWidth(130);
						bd.setHeight(130);
						Bitmap imageBitmap = InflateUtil.loadImageWithCache(bd);
						// A cache miss empties the drawable and fetches the image. The download
						// then updates whatever drawable the view holds at that moment.
						if (imageBitmap == null) {
							bitmapDrawable.setBitmap(null);
							invalidateDrawable(bitmapDrawable);
							InflateUtil.loadImageWithUrl(
									myActivityContext.getHttpGroupaAsynPool(),
									bd, new InflateUtil.ImageLoadListener() {

										@Override
										public void onStart(
												GlobalImageCache.BitmapDigest bd) {
										}

										@Override
										public void onProgress(
												GlobalImageCache.BitmapDigest bd, int max,
												int percent) {
										}

										@Override
										public void onError(
												GlobalImageCache.BitmapDigest bd) {
										}

										@Override
										public void onSuccess(
												GlobalImageCache.BitmapDigest bd,
												Bitmap bitmap) {
											HandlerRecycleBitmapDrawable hrbDrawable = (HandlerRecycleBitmapDrawable) theView
													.getDrawable();
											hrbDrawable.setBitmap(bitmap);
											invalidateDrawable(hrbDrawable);
										}
									});
						} else {
							bitmapDrawable.setBitmap(imageBitmap);
							invalidateDrawable(bitmapDrawable);
						}
			
				} catch (Exception e) {
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
	}
	
	/**
	 * Invalidates through post(), so the redraw is requested from the posted runnable.
	 */
	private void invalidateDrawable(final Drawable drawable){
		myActivityContext.post(new Runnable() {
			
			@Override
			public void run() {
				drawable.invalidateSelf();
			}
		});
	}

	/**
	 * 添加点击事件
	 */
	private void initCartButton() {
		// Refreshes the buy-button state and puts one shared listener on both add-to-cart buttons.
		// Taps less than a second apart add only once.
		checkBuyButtonState();

		View.OnClickListener addcartListener = new View.OnClickListener() {
			// 防止一秒内重复点击
			private boolean isClick = true;

			@Override
			public void onClick(View v) {
				// The source is stamped on the product before it goes to the cart.
				if (mSource != null && product != null) {
					product.setSourceEntity(mSource);
				}

				// Each tap schedules the flag reset 1000 ms later, so the next tap after that adds
				// again.
				v.postDelayed(new Runnable() {
					public void run() {
						isClick = true;
					}

				}, 1000);

				if (isClick) {
					isClick = false;
					// Adds the quantity from the field, so an empty field counts as 1.
					ShoppingController.addOneProduct(myActivityContext, product,
							getIntProductNumber(), product_add_to_cart_button);
				}

			}
		};
		product_add_to_cart_button.setOnClickListener(addcartListener);
		driftAddcart.setOnClickListener(addcartListener);
	}

	private void initCollectButton() {
		// 是否已收藏
		if (LoginUser.hasLogin() && product.isFavorited()) {
			// The pressed background shows only for a logged-in user and a favorited product.
			post(new Runnable() {
				@Override
				public void run() {
					product_collect_button
							.setBackgroundResource(R.drawable.product_detail_pressed);
				}
			});
		} else {
			post(new Runnable() {
				@Override
				public void run() {
					product_collect_button
							.setBackgroundResource(R.drawable.product_detail_button_selector);
				}
			});
		}

		product_collect_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Adds a favorite only when the product is not yet favorited. The returned message
				// is toasted and the background follows the result's favorited state.
				Runnable collect = new Runnable() {
					@Override
					public void run() {
						if (!product.isFavorited() && product.getId() != null) {
							mProductDetailController.addFavorite(product
									.getId(),
									new ProductDetailController.ProductDetailListener() {
										@Override
										public void onFinish(
												final Product pProduct,
												int resultCode, boolean fromCache) {
											final String msg = pProduct
													.getAddFavoriteMsg();
											if (!TextUtils.isEmpty(msg)) {
												post(new Runnable() {
													@Override
													public void run() {
														JDToast.toast(
																getActivity(),
																msg,
																Toast.LENGTH_SHORT);
														if (pProduct
																.isFavorited()) {// 已经收藏
															product_collect_button
																	.setBackgroundResource(R.drawable.product_detail_pressed);
														} else {
															product_collect_button
																	.setBackgroundResource(R.drawable.product_detail_button_selector);
														}
													}
												});
											}
										}
									});
						}
					}
				};
				// A logged-out user gets a toast, the collect action is queued to run after login,
				// and the login dialog is shown.
				if (!LoginUser.hasLogin()) {
					// 提示登陆
					JDToast.toast(getActivity(),
							R.string.product_collect_must_login,
							Toast.LENGTH_SHORT);
					LoginControl.startLoginTask(collect);
					post(new Runnable() {
						@Override
						public void run() {
							LoginAndRegister mLoginAndRegister = new LoginAndRegister(
									myActivityContext.getActivity());
							mLoginAndRegister.showDialog();
						}
					});

				} else {
					collect.run();
				}

			}
		});
	}

	/**
	 * 判断立即购买和加入购物车按钮等是否可用
	 */
	private void checkBuyButtonState() {
		post(new Runnable() {
			@Override
			public void run() {
				// A true stock flag enables add-to-cart and asks again about quick buy. A missing
				// or false flag disables both buttons.
				if (product.getProvinceStockFlag() != null
						&& product.getProvinceStockFlag()) {
					product_add_to_cart_button.setEnabled(true);
					product_add_to_cart_button.setTextColor(Color.WHITE);
					queryCanEasybuy();
				} else {
					product_add_to_cart_button.setEnabled(false);
					product_add_to_cart_button.setTextColor(resources
							.getColor(R.color.car_button_disable_color));

					product_easy_button.setEnabled(false);
					product_easy_button.setTextColor(resources
							.getColor(R.color.car_button_disable_color));
				}
			}
		});
	}

	private void initProvinceClick() {
	}

	/**
	 * 直接选择省市的方式，显示库存状况
	 */
	private void showDirectStockRunnableMethod() {
		// Redraws the price, the stock text (empty when null) and the region name, then re-checks
		// the buy buttons.
		post(new Runnable() {
			@Override
			public void run() {
				ProductShow mProductShow = new ProductShow(getThisActivity(),
						product);
				product_jd_price_value
						.setText(mProductShow.getJdPrice(
								null,
								getResources().getColor(
										R.color.product_detail_commen_textcolor)));

				String stockResultString = product.getProvinceStockContent();
				product_stock_result
						.setText(stockResultString == null ? ""
								: stockResultString);

				// Joins province, city, county and town. Empty parts add nothing, for example
				// province plus city only.
				String stock_province_name = product.getProvinceName()
						+ addString(product.getCityName())
						+ addString(product.getCountyName())
						+ addString(product.getTownName());
				if (!TextUtils.isEmpty(stock_province_name)) {
					product_stock_province_choosed.setText(stock_province_name);
				}

				checkBuyButtonState();
			}
		});
	}

	private void updatePromise(final String text) {
		post(new Runnable() {
			@Override
			public void run() {
				// An empty text leaves the stock line as it is.
				if (!TextUtils.isEmpty(text)) {
					product_stock_result.setVisibility(View.VISIBLE);
					product_stock_result.setText(text);
				}
			}
		});
	}

	/**
	 * Returns the text, or "" for null or empty.
	 */
	private String addString(String addString) {
		String returnString = "";
		if (!TextUtils.isEmpty(addString)) {
			returnString += addString;
		}
		return returnString;
	}

	/**
	 * Adapter over one key of each item. The row at defaultId gets the focus colour and the others
	 * the selector.
	 */
	private <T> MySimpleAdapter getAdapter(List<T> data,
			String keyName, final int defaultId) {
		MySimpleAdapter adapter = new MySimpleAdapter(this, data,
				R.layout.product_detail_list_text_layout, new String[] { keyName },
				new int[] { R.id.product_detail_list_text }) {
			@Override
			public View getView(int position, View convertView,
					ViewGroup parent) {
				View view = super.getView(position, convertView, parent);
				if (position == defaultId) {
					view.setBackgroundColor(getResources().getColor(
							R.color.product_detail_popupwindow_list_focus));
				} else {
					view.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.product_detail_popup_listview_selector));
				}
				return view;
			}
		};
		return adapter;
	}

	/**
	 * Drop-down under pParent whose ViewPager has four pages. Each page is a four-column grid over
	 * the same adapter and listener, with four dots marking the current page.
	 */
	private PopupWindow showPopupWindow(View pParent,
			AdapterView.OnItemClickListener pItemClickListener, MySimpleAdapter pAdapter,
			final int defaultId) {
		PopupWindow mPopupWindow = null;
		View root = InflateUtil
				.inflate(R.layout.product_detail_layout_stock, null);

		final ImageView mScroll1 = (ImageView) root.findViewById(R.id.scroll_1);
		final ImageView mScroll2 = (ImageView) root.findViewById(R.id.scroll_2);
		final ImageView mScroll3 = (ImageView) root.findViewById(R.id.scroll_3);
		final ImageView mScroll4 = (ImageView) root.findViewById(R.id.scroll_4);

		mPopupWindow = new PopupWindow(root, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.setFocusable(true);
		mPopupWindow.setBackgroundDrawable(new ColorDrawable(
				Color.LTGRAY));

		ViewPager mViewPager = (ViewPager) root
				.findViewById(R.id.product_detail_layout_stock_viewPager);
		final MySimpleAdapter fAdapter = pAdapter;
		final AdapterView.OnItemClickListener fItemClickListener = pItemClickListener;
		mViewPager.setAdapter(new PagerAdapter() {

			@Override
			public boolean isViewFromObject(View arg0, Object arg1) {
				return arg0 == arg1;
			}

			@Override
			public int getCount() {
				return 4;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				// A page is created once and found again by its position tag. destroyItem does
				// nothing, so pages stay in the pager.
				View currentView = container.findViewWithTag(position);
				if (currentView == null) {
					GridView jdLocationGridView = new GridView(
							getThisActivity());
					currentView = jdLocationGridView;
					jdLocationGridView.setNumColumns(4);
					jdLocationGridView
							.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
					jdLocationGridView.setAdapter(fAdapter);
					jdLocationGridView.setSelection(defaultId);
					jdLocationGridView.setOnItemClickListener(fItemClickListener);
					jdLocationGridView.setTag(position);
					((ViewPager) container).addView(currentView);
				}
				return currentView;
			}

			@Override
			public void destroyItem(View arg0, int arg1, Object arg2) {
			}
		});
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			private void setCurrentScroll(int index) {
				if (mScroll1 == null || mScroll2 == null || mScroll3 == null
						|| mScroll4 == null) {
					return;
				}

				mScroll1.setVisibility(index == 0 ? View.VISIBLE
						: View.INVISIBLE);
				mScroll2.setVisibility(index == 1 ? View.VISIBLE
						: View.INVISIBLE);
				mScroll3.setVisibility(index == 2 ? View.VISIBLE
						: View.INVISIBLE);
				mScroll4.setVisibility(index == 3 ? View.VISIBLE
						: View.INVISIBLE);
			}

			@Override
			public void onPageSelected(int arg0) {
				setCurrentScroll(arg0);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});

		// Anchored under pParent, shifted 1 px right.
		mPopupWindow.showAsDropDown(pParent, 1, 0);

		return mPopupWindow;
	}

	/**
	 * 展开购物咨询里面的购买种类
	 */
	private PopupWindow showBuyaskKindPopupWindow(final View pParent,
			AdapterView.OnItemClickListener pItemClickListener, MySimpleAdapter pAdapter,
			int defaultId) {
		// List popup for question kinds. It is shown inside the question dialog's window, directly
		// below the anchor and matching its width.
		PopupWindow mPopupWindow = null;
		View root = InflateUtil.inflate(
				R.layout.product_detail_layout_forpopupwindow, null);

		mPopupWindow = new PopupWindow(
				root,
				(int) getResources()
						.getDimension(
								R.dimen.product_detail_list_for_popupwindow_width)
						+ 50, ViewGroup.LayoutParams.WRAP_CONTENT);
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.setFocusable(true);
		// A background drawable lets a tap outside close the popup.
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable());

		final ListView colorListView = (ListView) root
				.findViewById(R.id.product_detail_list_for_popupwindow);
		colorListView.setOnItemClickListener(pItemClickListener);

		final MySimpleAdapter fAdapter = pAdapter;
		final int fDefaultId = defaultId;
		final PopupWindow fPopupWindow = mPopupWindow;
		post(new Runnable() {
			@Override
			public void run() {
				colorListView.setAdapter(fAdapter);
				colorListView.setSelection(fDefaultId);
				int[] location = new int[2];
				pParent.getLocationInWindow(location);
				fPopupWindow.setWidth(pParent.getWidth());
				// If showing the popup throws, for example because the question dialog is not set,
				// the popup is simply not shown.
				try {
					fPopupWindow.showAtLocation(dialogBuyAsk.getWindow()
							.getDecorView(), Gravity.TOP | Gravity.LEFT,
							location[0], location[1] + pParent.getHeight());
				} catch (Exception error) {
				}
			}
		});

		return mPopupWindow;
	}

	/**
	 * The stored province id is read once and cached. Because 0 means not cached, a stored 0 is
	 * read again on each call.
	 */
	private int getDefaultProvinceId() {
		if(mDefaultProvinceId != 0){
			return mDefaultProvinceId;
		}
		SharedPreferences sp = CommonUtil.getJdSharedPreferences();
		mDefaultProvinceId = sp.getInt("PROVINCE_ID_MODE_1",0);
		return mDefaultProvinceId;
	}

	/**
	 * The same caching for the city id.
	 */
	private int getDefaultCityId() {
		if(mDefaultCityId != 0){
			return mDefaultCityId;
		}
		SharedPreferences sp = CommonUtil.getJdSharedPreferences();
		mDefaultCityId = sp.getInt("CITY_ID_MODE_1",0);
		return mDefaultCityId;
	}

	private String[] getProvinceStringArray() {
		ArrayList<ProvinceMode1> provinceStringArrayList = product
				.getProvinceMode1List();
		String[] provinceStringArray = new String[provinceStringArrayList.size()];
		for (int i = 0; i < provinceStringArrayList.size(); i++) {
			provinceStringArray[i] = provinceStringArrayList.get(i).getName();
		}
		return provinceStringArray;
	}

	/**
	 * Uses the province picked in mProvinceSelectId.
	 */
	private String[] getCityStringArray() {
		ArrayList<CityMode1> cityStringArrayList = product
				.getProvinceMode1List().get(mProvinceSelectId).getChildren();
		String[] cityStringArray = new String[cityStringArrayList.size()];
		for (int i = 0; i < cityStringArrayList.size(); i++) {
			cityStringArray[i] = cityStringArrayList.get(i).getName();
		}
		return cityStringArray;
	}

	/**
	 * A province id missing from the list gives position 0.
	 */
	private int provinceId2SelectId(int provinceId) {
		Integer provinceSelectId = product.getProvinceMode1IndexById(provinceId);
		if(null == provinceSelectId){
			provinceSelectId = 0;
		}
		return provinceSelectId;
	}

	/**
	 * Position of a city inside the province at mProvinceSelectId, or 0 when it is missing.
	 */
	private int cityId2SelectId(int cityId) {
		Integer citySelectId = product
				.getProvinceMode1List().get(mProvinceSelectId)
				.getCityMode1IndexById(cityId);
		if(null == citySelectId){
			citySelectId = 0;
		}
		return citySelectId;
	}
	
	/**
	 * The same lookup for a province given by id instead of by the stored selection.
	 */
	private Integer cityId2SelectId(int provinceId,int cityId) {
		Integer citySelectId = product
				.getProvinceMode1List().get(provinceId2SelectId(provinceId))
				.getCityMode1IndexById(cityId);
		if(null == citySelectId){
			citySelectId = 0;
		}
		return citySelectId;
	}

	private int getDefaultProvinceSelectId() {
		return provinceId2SelectId(getDefaultProvinceId());
	}

	private int getDefaultCitySelectId() {
		return cityId2SelectId(getDefaultCityId());
	}

	/**
	 * Shows a single-choice dialog with defaultSelectItem checked and returns it.
	 */
	private AlertDialog showSelector(String[] items, int defaultSelectItem,
			DialogInterface.OnClickListener onClickListener) {
		Context context = getActivity();
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		return builder.setSingleChoiceItems(items, defaultSelectItem,
				onClickListener).show();
	}

	/**
	 * 发送点击详情页统计
	 */
	private void statClick() {
		// Sends the click statistic at most once per instance.
		if (!isAlreadyStatClick) {
			isAlreadyStatClick = true;
			mProductDetailController.statClick(id);
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}



	/**
	 * On return, the collect state is redrawn in case login changed while away, and quick buy is
	 * asked again if it was not allowed.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if (product != null) {
			initCollectButton();

			// 判断是否可能简单购买
			if (!product.isCanEasyBuy()) {
				queryCanEasybuy();
			}
		}
		product_share_button.setClickable(true);
	}

	private void queryCanEasybuy() {
		mProductDetailController
				.queryCanEasybuy(new ProductDetailController.ProductDetailListener() {
					@Override
					public void onFinish(Product mProduct, int resultCode,
							boolean fromCache) {
						// Only code 4 redraws the quick-buy button.
						if (resultCode == 4) {
							// update UI
							showProductForEasyBuy();
						}
					}
				});
	}


	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onStop() {
		super.onStop();
	}


	/**
	 * 移除所有LinearLayout子控件
	 */
	private void removeAllLinearLayout(ViewGroup linearLayout) {
		// Walks backwards, so removing a child does not shift the children still to be checked.
		// [LL, TV, LL] loses both LinearLayouts and keeps the TextView.
		for (int i = linearLayout.getChildCount() - 1; i >= 0; i--) {
			final View child = linearLayout.getChildAt(i);
			if (child instanceof LinearLayout) {
				linearLayout.removeView(child);
			}
		}
	}

	/**
	 * Body strip listener. A web tab shows its page and turns red. A local tab opens its dialog
	 * and then puts the check back on the last web tab, so the strip never stays on a local tab.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (isChecked) {
			// Local ids have no TabHost tab, so switching to them changes nothing.
			product_detail_left_tabhost.setCurrentTabByTag(buttonView.getId() + "");
			InputMethodManager imm = (InputMethodManager) (myActivityContext
					.getThisActivity())
					.getSystemService(Context.INPUT_METHOD_SERVICE);

			switch (buttonView.getId()) {
			case 2101:// 评论晒单
				// Each page is built on its first check after a reset. resetView's clearing of
				// these flags is what makes them safe to read here.
				if(!hasInitialProductDetail[0]){
					initAndShowCommentPage();
					hasInitialProductDetail[0] = true;
				}
				buttonView.setChecked(true);
				post(new Runnable() {
					@Override
					public void run() {
						mButtonView.setChecked(true);
					}
				});
				// Each dialog is created once, sized to 70% of the screen's width and 80% of its
				// height, and shown again on later checks.
				if(dialogComment == null){
					dialogComment = new JDDialog(myActivityContext.getActivity(), product_detail_comment);
					dialogComment.initDialogSize((int)(DPIUtil.getWidth()*0.7),(int)(DPIUtil.getHeight()*0.8));
					dialogComment.setIsNeedAdjust(true);
				}
				dialogComment.show();
				break;
			case 2102:// 讨论
				if(!hasInitialProductDetail[1]){
					DiscussItemDrawable.initElements(myActivityContext.getResources());
					initAndShowOrderPage();
					hasInitialProductDetail[1] = true;
				}
				buttonView.setChecked(true);
				post(new Runnable() {
					@Override
					public void run() {
						mButtonView.setChecked(true);
					}
				});
				if(dialogDiscuss == null){
					dialogDiscuss = new JDDialog(myActivityContext.getActivity(), product_detail_discuss);
					dialogDiscuss.initDialogSize((int)(DPIUtil.getWidth()*0.7),(int)(DPIUtil.getHeight()*0.8));
					dialogDiscuss.setIsNeedAdjust(true);
				}
				dialogDiscuss.show();
				break;
			case 2103:// 购买咨询
				if(!hasInitialProductDetail[2]){
					initAndShowBuyAskPage();
					hasInitialProductDetail[2] = true;
				}
				buttonView.setChecked(true);
				post(new Runnable() {
					@Override
					public void run() {
						mButtonView.setChecked(true);
					}
				});
				if(dialogBuyAsk == null){
					dialogBuyAsk = new JDDialog(myActivityContext.getActivity(), product_detail_buy_ask);
					dialogBuyAsk.initDialogSize((int)(DPIUtil.getWidth()*0.7),(int)(DPIUtil.getHeight()*0.8));
					dialogBuyAsk.setIsNeedAdjust(true);
				}
				dialogBuyAsk.show();
				break;
			default:
				buttonView.setTextColor(getResources().getColor(
						R.color.product_red_text_color));
				product_detail_extra_message_group_cursor.findViewWithTag(
						buttonView.getId()).setBackgroundColor(
						getResources().getColor(R.color.product_red_text_color));
				// Remembers the checked web tab for the header strip and for restoring after a
				// local tab.
				check_radio_button_id = buttonView.getId();
				mButtonView = buttonView;
			}
		} else {
			buttonView.setTextColor(getResources().getColor(
					R.color.product_black_text_color));
			product_detail_extra_message_group_cursor.findViewWithTag(
					buttonView.getId()).setBackgroundColor(
					getResources().getColor(
							R.color.product_detail_navigation_below_bg_color));
		}
	}

	@Override
	public void createCursor(int size) {
		// Runs only for more than one image, and only while an activity is attached.
		if (size > 1) {
			Activity activity = getActivity();
			if (activity == null) {
				return;
			}
			int cursolWidth = activity.getResources().getDimensionPixelSize(
					R.dimen.product_detail_cursor_width);
			// The item width comes from the count, the cursor width, 30dp and 6.
			int cursorMargin = JDMath.getCursorWidth(size, cursolWidth,
					DPIUtil.dip2px(30.0F), 6);
			for (int i = 0; i < size; i++) {
				try {
					View v = View.inflate(activity, R.layout.cursor_item, null);
					LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
							cursorMargin, DPIUtil.dip2px(5.0F));
					layoutParams.setMargins(3, 0, 3, 0);
					v.setLayoutParams(layoutParams);
					// The first item gets one colour and the rest another.
					if (i == 0) {
						v.setBackgroundColor(0xffed0000);
					} else {
						v.setBackgroundColor(0xffe6e6e6);
					}
				} catch (Exception e) {
					break;
				}
			}
		}
	}

	/**
	 * Never consumes a touch.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return false;
	}

	@Override
	public void setCursorLayout(ViewGroup cursorLayout) {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		default:
			break;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * Comment pager shared by the four filters. All of them toggle the same loading view around
	 * requests and parse commentInfoList.
	 */
	private class CommentNextPageLoader extends NextPageLoader {

		private String noData;

		private AbsListView listView;

		public CommentNextPageLoader(MyActivity activity,
				AbsListView listView, View loadingView, String url,
				JSONObject params, String noDataString) {
			super(activity, listView, loadingView, url, params, noDataString);
			this.noData = noDataString;
			this.listView = listView;
		}
		
		@Override
		public void onStart() {
			post(new Runnable() {
				@Override
				public void run() {
					mCommentLoadingView.setVisibility(View.VISIBLE);
				}
			});
			super.onStart();
		}
		
		@Override
		public void onEnd(HttpResponse httpResponse) {
			post(new Runnable() {
				@Override
				public void run() {
					mCommentLoadingView.setVisibility(View.GONE);
				}
			});
			super.onEnd(httpResponse);
		}

		@Override
		protected ArrayList<?> toList(HttpResponse httpResponse) {
			ArrayList<?> list = null;
			try {
				list = Comment.toList(httpResponse.getJSONObject()
						.getJSONArray("commentInfoList"), 0);
			} catch (Exception e) {
			}
			return list;
		}

		@Override
		protected void showError() {

		}

		/**
		 * Binds title, user, pros, cons and user level, then adds the experience text, the
		 * purchase date and the score.
		 */
		@Override
		protected MySimpleAdapter createAdapter(
				MyActivity ft, AdapterView adapterView, ArrayList<?> list) {
			MySimpleAdapter adapter = new MySimpleAdapter(
					ProductDetailFragment.this, list,
					R.layout.product_detail_comment_item, new String[] {
							"title", "userName", "pros", "cons",
							"cmmentUserClass" }, new int[] { 
							R.id.comment_list_item_title,
							R.id.comment_list_item_username,
							R.id.comment_list_item_pros,
							R.id.comment_list_item_cons,
							R.id.comment_list_item_userlvl }) {
				@Override
				public View getView(int position, View convertView,
						ViewGroup parent) {
					View view = super.getView(position, convertView, parent);
					Comment comment = (Comment) getItem(position);
					
					//心得
					TextView experienceTv = (TextView) view
							.findViewById(R.id.comment_list_item_experence);
					experienceTv.setText("心得: " + comment.getContent());
					//购买时间
					TextView timeTv = (TextView) view
							.findViewById(R.id.comment_list_item_insertTime);
					// Keeps only the date part of the insert time.
					timeTv.setText("购买日期  "+comment.getInsertTime().split(" ")[0]);
					//评分
					RatingBar rb = (RatingBar) view
							.findViewById(R.id.comment_list_item_score);
					rb.setRating(comment.getScore().intValue());
					// Book products hide the pros and cons rows.
					if (product.isBook()) {
						TextView commentListItemPros = (TextView) view
								.findViewById(R.id.comment_list_item_pros);
						TextView commentListItemCons = (TextView) view
								.findViewById(R.id.comment_list_item_cons);

						commentListItemPros.setVisibility(View.GONE);
						commentListItemCons.setVisibility(View.GONE);
					}

					view.setBackgroundColor(myActivityContext.getResources()
							.getColor(R.color.product_detail_bg));
					return view;
				}
			};
			return adapter;
		}

		@Override
		public void setSelection(int postion) {

		}

	}
	/**
	 * Puts the result of one image load into the row's DiscussItemDrawable slot given by the
	 * digest's "tag" parameter, then drops its references.
	 */
	public static class DiscussUIRunnable extends UIRunnable {

		private SimpleBeanAdapter.SubViewHolder subViewHolder;
		private GlobalImageCache.ImageState imageState;

		public DiscussUIRunnable(SimpleBeanAdapter.SubViewHolder subViewHolder, GlobalImageCache.ImageState imageState) {
			super(subViewHolder, imageState);
			this.subViewHolder = subViewHolder;
			this.imageState = imageState;
		}

		@Override
		public void run() {
			// The holder's view is tried first, then the base class's view. If neither exists, the
			// references are released and nothing is drawn.
			View itemView = subViewHolder.getItemView();
			if (itemView == null) {
				itemView = getItemView();
			}
			if (itemView == null) {
				gc();
				return;
			}

			// When the sub-view is the item itself, findViewById may miss it, so the item view is
			// used directly.
			View view = itemView.findViewById(getSubViewHolder().getSubViewId());
			if(view==null && itemView.getId() == getSubViewHolder().getSubViewId()){
				view = itemView;
			}
			final GlobalImageCache.BitmapDigest bitmapDigest = GlobalImageCache.getBitmapDigest(imageState);
			if (null != bitmapDigest) {
				// The tag is the slot index that DiscussSubViewBinder stored. State 3 draws the
				// bitmap into that slot; states 0 and 1 mark it loading.
				final int tag = Integer.valueOf(String.valueOf(bitmapDigest.getMoreParameter("tag")));
				DiscussItemDrawable itemDrawable = (DiscussItemDrawable) view.getBackground();
				itemDrawable.addDigests(bitmapDigest, tag);
				
				switch (imageState.getState()) {
				case 0:
					itemDrawable.setInloading(true);
					break;

				case 1:
					itemDrawable.setInloading(true);
					break;

				case 3:
					itemDrawable.refresh(imageState.getBitmap(), tag);
					itemDrawable.setInloading(false);
					break;

				default:
					break;
				}

				gc();
			}

		}

		/**
		 * Clears the holder and image state before the base class cleans up.
		 */
		@Override
		protected void gc() {
			subViewHolder = null;
			imageState = null;
			super.gc();
		}

	}
	/**
	 * Binds a row's image list into its background drawable, creating the drawable on first bind.
	 * It sends one square load per image, sized to the drawable's item height.
	 */
	public class DiscussSubViewBinder extends SimpleSubViewBinder {
		
		public DiscussSubViewBinder(SimpleImageProcessor simpleImageProcessor) {
			super(simpleImageProcessor);
		}
		@Override
		protected boolean subBind(SimpleBeanAdapter.SubViewHolder subViewHolder) {
			final View view = subViewHolder.getSubView();
			final Object subData = subViewHolder.getSubData();
			final List<Image> myData = (List<Image>)subData;
			DiscussItemDrawable itemDrawable = null;
			try{
				itemDrawable = (DiscussItemDrawable)view.getBackground();
			}catch (Exception e) {
			}
			// When any slot already holds the URL at the same index, the row counts as bound and
			// no loads are sent.
			boolean isFull = false;
			if(null==itemDrawable){
				itemDrawable = new DiscussItemDrawable(myActivityContext,view,
						myData.size(),myData);
				view.setBackgroundDrawable(itemDrawable);
			}else{
				for(int i =0;i<myData.size();i++){
					try {
						if(null!=itemDrawable.getUrl(i)){
							if(myData.get(i).getSmall().equals(itemDrawable.getUrl(i))){
								isFull = true;
							}
						}
					} catch (Exception e) {
						Log.d("debug", "Drawable get url e" + e);
					}
				}
			}
			// Otherwise the slots are cleared to the new count and each image gets a digest tagged
			// with its index and the list size. The processor then shows or loads it.
			if(!isFull){
				itemDrawable.clearUrls(myData.size());
				itemDrawable.setSubViewHolder(subViewHolder);
				for(int i =0;i<myData.size();i++){
					GlobalImageCache.BitmapDigest bitmapDigest = new GlobalImageCache.BitmapDigest(myData.get(i).getSmall());
					bitmapDigest.putMoreParameter("tag", i);
					bitmapDigest.putMoreParameter("size", myData.size());
					view.getLayoutParams();
					bitmapDigest.setWidth(itemDrawable.getItemHeight());
					bitmapDigest.setHeight(itemDrawable.getItemHeight());
					GlobalImageCache.ImageState imageState = GlobalImageCache.getImageState(bitmapDigest);
					getSimpleImageProcessor().show(subViewHolder,imageState);
				}
			}
			return true;
		}
	}

}
