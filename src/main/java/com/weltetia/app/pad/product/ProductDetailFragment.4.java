package com.weltetia.app.pad.product;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.weltetia.app.pad.R;
import com.weltetia.app.pad.controller.ProductDetailBasicInfoController;
import com.weltetia.app.pad.frame.MyActivity;
import com.weltetia.app.pad.home.CursorInterface;
import com.weltetia.app.pad.utils.DividerUtil;
import com.weltetia.app.pad.utils.InflateUtil;
import com.weltetia.app.pad.utils.ui.JDPanel;
import com.weltetia.common.controller.ProductDetailController;
import com.weltetia.common.entity.CommentCount;
import com.weltetia.common.entity.Product;
import com.weltetia.common.entity.SourceEntity;
import com.weltetia.common.http.HttpError;
import com.weltetia.common.http.HttpGroup;
import com.weltetia.common.http.HttpResponse;
import com.weltetia.common.http.HttpSetting;
import com.weltetia.common.utils.DBHelperUtil;
import com.weltetia.common.utils.JSONArrayPoxy;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ProductDetailFragment extends MyActivity implements OnCheckedChangeListener, OnClickListener,CursorInterface,OnTouchListener {

	/**产品数量加减相关*/
	private Button minusButton;
	private EditText productNumberEt;
	private Button addButton;
	private Button driftAddcart;
	private Button driftBacktop;
	private TextWatcher newWatcher;

	private String cid;

	/** http处理数据组 */
	private HttpGroup httpGroup;
	private Product product;
	/** Product Detail对ProductContainer view 的控制器 */
	private ProductDetailController mProductDetailController;
	private View view;
	private JSONObject params;
	private TextView hangTv;
	private Button product_add_to_cart_button;
	private Button product_buy_packs_button;
	private Button product_easy_button;
	private ImageView product_collect_button;
	private ImageView product_share_button;
	private TextView product_detail_comment_count;
	private TextView product_detail_adword;
	private TextView product_detail_comment_allComment;
	private ListView commentListContentAll;
	private ListView commentListContentBad;
	private ListView commentListContentCenter;
	private ListView commentListContentGood;
	private TextView product_detail_comment_badComment;
	private TextView product_detail_comment_centerComment;
	private TextView product_detail_comment_goodComment;
	/** 商品名称textview */
	private TextView product_detail_name;
	/** 商品页加载的进度对话框 */
	private RelativeLayout product_detail_loading_layout;
	private LinearLayout product_detail_loadingBar;
	/**
	 * 显示商品是否有货的文案
	 */
	private TextView product_stock_result;
	private JDPanel assemblePackJDPanel;

	/**
	 * 加载界面的重新下载按钮
	 */
	private Button nativeReloadButton;

	/**
	 * 品论评级
	 */
	private RatingBar product_detail_right_score_image;

	/**
	 * 商品配送信息中地址选择栏
	 */
	private TextView product_stock_province_choosed;
	/**
	 * 商品商家发货
	 */
	private TextView product_deliver_tips;
	/**
	 * 商品颜色选择相关
	 */
	private LinearLayout product_options_color;
	private LinearLayout product_options_color_and_size;
	private Resources resources;
	private MyActivity myActivityContext;
	private ArrayList<Product> productList;
	@SuppressWarnings("unused")
	private LinearLayout color_content_layout;
	private TextView product_jd_price_value;
	private TextView product_market_price_value;
	private Integer page;
	private Integer pageSize;
	/**
	 * radioGroup tab
	 */
	private RadioGroup product_detail_extra_message_group;
	private RadioGroup headRadioGroup;
	private LinearLayout product_detail_extra_message_group_cursor;
	/**
	 * tabcontent
	 */
	private TabHost product_detail_left_tabhost;
	private FrameLayout tabContents;
	private LinearLayout lineViewLayout;

	private RelativeLayout productDetailHeadLayout;
	private RelativeLayout productHeadTabLayout;
	private LinearLayout headRadioGroupCursor;
	ProductNewScrollView mainScrollView;
	ViewPager productImageVpager;
	private DBHelperUtil dbService;
	private RelativeLayout product_detail_comment;
	private RelativeLayout product_detail_discuss;
	private RelativeLayout product_detail_buy_ask;
	/**
	 * productNo
	 */
	private TextView product_detail_wareid;
	/** 第三方地点选择 */
	private ProductThridAddress mProductThridAddress;
	/**
	 * 选择地区之后有卖的促销信息
	 */
	private TextView product_promotion_view;
	/**
	 * 赠品信息
	 */
	private TextView product_gifts_view;

	private int etScrollHeight;

	private Boolean noCommentData;
	private int mCommentCount[];
	private int mCommentRate[];
	private long id;
	private SourceEntity mSource;
	private LinearLayout driftAddCartBackTopLayout;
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
		// The "productList" entry is read by position: element 0 is the product list and element 1
		// is the JSON request params. Any further elements are ignored, and a one-element list
		// leaves params unset.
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
		// A missing or non-numeric "page" or "pagesize" throws, and the exception is swallowed.
		// The field then stays null. If "page" parses but "pagesize" fails, page is set and
		// pageSize stays null.
		try {
			page = Integer.valueOf(bundle.getString("page"));
			pageSize = Integer.valueOf(bundle.getString("pagesize"));
		} catch (Exception e) {
		}
		cid = bundle.getString("cid");
		totalEvalution = bundle.getString("totalevalution");
		functionIdOfList = bundle.getString("functionId");
		
		// These must run after cid, totalEvalution and functionIdOfList are read from the bundle.
		// initComponent uses totalEvalution, productList and functionIdOfList.
		initComponent();
		initNewComponent();
		long l = bundle.getLong("id");
		this.id = l;
		// This must come after initComponent, which looks up product_stock_province_choosed.
		mProductThridAddress = new ProductThridAddress(myActivityContext,
				mProductDetailController, product,
				product_stock_province_choosed);
		showProduct(l);
		mProductThridAddress.handleThirdAddress(new ProductThridAddress.ProductDetailUpdataUIListener() {
					@Override
					public void onFinish(int productUIUpdataFlag, long id) {
						// 21: stock, 11: whole product, 20: easy buy
						if (21 == productUIUpdataFlag || 11 == productUIUpdataFlag) {
							// Flag 11 redraws the whole detail and then reloads the product. Flag
							// 21 only reloads it. Any flag other than 11, 20 or 21 is ignored.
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
		mProductDetailController.statClick(l);
		product.setSourceEntity(mSource);
		assemblePackJDPanel = (JDPanel) view.findViewById(R.id.product_detail_assemble_pack_JDPanel);
		return view;
	}
	
	/**
	 * This is static, so the header tab checked here is shared by every instance of this screen in
	 * the process.
	 */
	private static int check_radio_button_id;

	/**
	 * These bitmaps are static and decoded lazily. Each is decoded once per process and reused by
	 * every instance.
	 */
	private static Bitmap assemble_bg;
	private static Bitmap assemble_loading;
	private static Bitmap assemble_select;
	private static Bitmap assemble_notselect;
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
	private ProductDetailBasicInfoController mBasicInfoController;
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
				// A touch-down at (0,0) is dispatched to the scroll view first, as a finger press
				// would be, before jumping to the top.
				MotionEvent ev = MotionEvent.obtain(System.currentTimeMillis(), System.currentTimeMillis(), MotionEvent.ACTION_DOWN, 0, 0, 1);
				mainScrollView.dispatchTouchEvent(ev);
				mainScrollView.scrollTo(0, 0);
				
			}
			
		});
	}
	private String functionIdOfList;
	private String totalEvalution;
	CompoundButton mButtonHeadView;
	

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
		// The next-page loader is set up only when a non-empty product list and a list function id
		// were both passed in.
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
				// The offset is measured on the first focus change and then cached. It is
				// recomputed only while it is still 0. Example: field top 830 px and head layout
				// top 100 px give 830 - 100 - 30 = 700. The field then lands 30 px below the top
				// of the head layout.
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
				// The decrement stops at 1, so the minus button never takes the count below 1.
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
				// The check comes before the increment, so the count can reach 1001. At 1000 one
				// press gives 1001, and at 1001 presses do nothing.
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
		// These pages are inflated without a parent, so they are not in the view tree at this
		// point.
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
				// This stops every ancestor, including the main scroll view, from intercepting the
				// pager's gestures, so horizontal swipes reach the pager. Returning false lets the
				// pager still handle the event itself.
				v.getParent().requestDisallowInterceptTouchEvent(true);
				return false;
			}
			
		});
		mainScrollView.init(productNumberEt, mainScrollView, MyActivity.getMainActivity());
		// setup() is required before tabs can be added to a TabHost that is not hosted by a
		// TabActivity.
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
				// The header tab bar and the floating add-cart/back-to-top layout show once the
				// scroll passes the top of the left tab host. The visibility checks make the show
				// and hide, and their animations, run only on a change of state, not on every
				// scroll event.
				if (mainScrollView.getScrollY() >= product_detail_left_tabhost.getTop()) {
					if (productHeadTabLayout.getVisibility() == View.GONE) {
						productHeadTabLayout.setVisibility(View.VISIBLE);
						if(driftAddCartBackTopLayout!=null){
							driftAddCartBackTopLayout.startAnimation(AnimationUtils.loadAnimation(MyActivity.getMainActivity(), R.anim.view_in));
							driftAddCartBackTopLayout.setVisibility(View.VISIBLE);
						}
						// On showing, the header group is set to the shared static check id.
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
	 * Empty or non-numeric text is reset to "1" in the field and 1 is returned. Zero and negative
	 * numbers parse and are returned unchanged.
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
	private JSONObject getCommentParams(int i)
	{
		JSONObject param = new JSONObject();
		try {
			// wareId and score are sent as strings, not numbers.
			param.put("wareId", id + "");
			param.put("score", i + "");
		} catch (JSONException e) {
		}
		return param;
	}
	private void initCommentRate()
	{
		// Integer division runs before Math.round, so both rates are already truncated. Index 0
		// takes the remainder, so the three rates always sum to 100. Example: counts {1,1,1} give
		// rate[2]=33, rate[1]=33, rate[0]=34. Counts {3,1,1} give 20, 20 and 60.
		int total = mCommentCount[0] + mCommentCount[1] + mCommentCount[2];
		// With no comments the rates keep their previous values.
		if (total != 0) {
			mCommentRate[2] = Math.round(mCommentCount[2] * 100 / total);
			mCommentRate[1] = Math.round(mCommentCount[1] * 100 / total);
			mCommentRate[0] = (100 - mCommentRate[2] - mCommentRate[1]);
		}
		// This overwrites the count passed in the arguments, so the header shows the freshly
		// queried total.
		totalEvalution = total+ "";
		// The HTTP callback may arrive off the main thread, so view updates are posted.
		post(new Runnable()
		{
			@Override
			public void run()
			{
				if (!TextUtils.isEmpty(totalEvalution)) {
					product_detail_comment_count.setText(getString(R.string.discuss_count, totalEvalution));
				}
				// With no comments the bar shows full stars. Otherwise rate[0] is scaled to the
				// star count. Example: 60 with 5 stars gives 3.0.
				if (Integer.valueOf(totalEvalution) == 0) {
					product_detail_right_score_image.setRating(5);
				} else {
					product_detail_right_score_image.setRating(((float) mCommentRate[0] * product_detail_right_score_image.getNumStars() / 100F));
				}
			}
		});
	}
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
					// A missing "scoreList" or an empty parsed list marks the product as having no
					// comment data.
					JSONArrayPoxy jsonArray = httpResponse.getJSONObject().getJSONArrayOrNull("scoreList");
					product.setCommentCountList(CommentCount.toList(jsonArray, 0));
					ArrayList<CommentCount> commentCountList = product.getCommentCountList();
					if (commentCountList == null || commentCountList.size() == 0) {
						noCommentData = true;
					} else {
						// Entries fill mCommentCount in response order. An entry beyond the array
						// length throws, and the catch below records it as no comment data.
						for (int i = 0; i < commentCountList.size(); i++) {
							mCommentCount[i] = commentCountList.get(i).getScoreCount();
						}
					}
				} catch (Exception e) {
					noCommentData = true;
				}
				// This runs on success and on failure alike, so the count text and rating are
				// always refreshed once the request ends.
				initCommentRate();
			}
			@Override
			public void onStart() {
			}
		});
		hs.setNotifyUser(true);
		getHttpGroupaAsynPool().add(hs);
	}
}
