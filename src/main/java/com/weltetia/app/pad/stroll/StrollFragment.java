/*
 * Fragment that shows a paged list of products fetched from the server function named in its
 * arguments, laying out each row as two big and four small image tiles. On creation it reads
 * functionId, title and type from the arguments, sends a promotionClick show request, then builds
 * a NextPageLoader whose onEnd picks the product array by type (1 or 2), toggles the coupon bar on
 * the first type-2 response and passes the page on to the loader. The adapter's
 * StrollSubViewBinder packs each tile's data into a GlobalImageCache.BitmapDigest, and
 * StrollUIRunnable later reads it back to draw a StrollItemDrawable and wire the click that opens
 * product details. StrollTM creates the fragment in doInit and shows it in doShow.
 */
package com.weltetia.app.pad.stroll;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weltetia.app.pad.MainActivity;
import com.weltetia.app.pad.PadApplication;
import com.weltetia.app.pad.R;
import com.weltetia.app.pad.adapter.MySimpleAdapter;
import com.weltetia.app.pad.adapter.SimpleBeanAdapter;
import com.weltetia.app.pad.adapter.helper.SimpleImageProcessor;
import com.weltetia.app.pad.adapter.helper.SimpleSubViewBinder;
import com.weltetia.app.pad.adapter.helper.SubViewBinder;
import com.weltetia.app.pad.adapter.helper.UIRunnable;
import com.weltetia.app.pad.frame.ApplicationManager;
import com.weltetia.app.pad.frame.MyActivity;
import com.weltetia.app.pad.frame.TaskModule;
import com.weltetia.app.pad.login.LoginAndRegister;
import com.weltetia.app.pad.navigation.NavigationFragment;
import com.weltetia.app.pad.product.ProductDetailFragment;
import com.weltetia.app.pad.utils.CouponUtil;
import com.weltetia.app.pad.utils.InflateUtil;
import com.weltetia.app.pad.utils.NextPageLoader;
import com.weltetia.common.MyApplication;
import com.weltetia.common.controller.LoginControl;
import com.weltetia.common.entity.SourceEntity;
import com.weltetia.common.http.HttpError;
import com.weltetia.common.http.HttpGroupUtils;
import com.weltetia.common.http.HttpResponse;
import com.weltetia.common.http.HttpSetting;
import com.weltetia.common.utils.DPIUtil;
import com.weltetia.common.utils.JSONArrayPoxy;
import com.weltetia.common.utils.JSONObjectProxy;
import com.weltetia.common.utils.cache.GlobalImageCache;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class StrollFragment extends MyActivity{
	private static final String TAG = "StrollFragment";
	public static final String COUPON = "coupon";
	/**
	 * Decoded once when the class loads and handed to every new StrollItemDrawable, so all tiles
	 * share one bitmap.
	 */
	public static Bitmap itemBackgroundBitmap = BitmapFactory.decodeResource(PadApplication.getInstance_2().getResources(), R.drawable.stroll_item_background);
	
	LinearLayout mainLayout = null;
	ListView mainLv = null;
	Button errTv = null;
	ProgressBar loadingPb = null;
	RelativeLayout loadLayout = null;
	Bitmap noImageBitmap;
	private TextView loadingView;
	private RelativeLayout getCouponLayout;
	
	
	NextPageLoader npl = null;
	/**
	 * Static so that the static nested StrollUIRunnable's click listener can read it; a newer
	 * StrollFragment overwrites it for all tiles.
	 */
	static String functionId;
	private String activityId = null;
	private int comeFromType;
	private String comeFrom;
	private JSONObject params;
	/**
	 * Limits the coupon-bar handling in onEnd to the first response that carries a product array.
	 */
	private boolean isFirst = true;
	HashMap<View, String> strollDrawables = new HashMap<>();

	@Override
	protected View realCreateViewMethod(LayoutInflater inflater, ViewGroup container) {
		
		View main_view = InflateUtil.inflate( R.layout.stroll_main, container );

		TextView titleTv = (TextView) main_view.findViewById(R.id.stroll_title);
		loadLayout = (RelativeLayout) main_view.findViewById(R.id.stroll_loading_layout);
		loadingPb = (ProgressBar) main_view.findViewById(R.id.stroll_loading);
		errTv = (Button) main_view.findViewById(R.id.stroll_loading_error);
		mainLv = (ListView) main_view.findViewById(R.id.stroll_lv);
		mainLv.setDivider(null);

		loadingView = new TextView(inflater.getContext());
		loadingView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		loadingView.setText(R.string.stroll_loading_text);
		
		getCouponLayout = (RelativeLayout) main_view.findViewById(R.id.stroll_get_coupon_layout);
		
		// Read before clickCount, which appends it to the request data.
		functionId = getArguments().getString("functionId");

		String title = getArguments().getString("title");
		titleTv.setText(title);
		
		clickCount();
		
		
		comeFromType = this.getArguments().getInt("type");
		
		// Built before loadData because the loader takes these parameters; type 1 sends an empty
		// object, type 2 adds activityID, and any other type also sends an empty object.
		params = new JSONObject();
		switch (comeFromType) {
		case 1:
			break;
		case 2:
			activityId = getArguments().getString("activityId");
			comeFrom = getArguments().getString("comeFrom");
			try {
				params.put("activityID", activityId);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		}
		
		// Called last, after comeFromType, activityId and params are set, since the loader's
		// callbacks and the tile binder read them.
		loadData();
		return main_view;
	}
	
	
	// promotionClick show
	private void clickCount() {
		
		HttpSetting httpSetting = new HttpSetting();
		httpSetting.setFunctionId("promotionClick");
		// Queued on the async pool with no response handling, so a failure here does not affect
		// the list.
		httpSetting.putJsonParam("data", "recommend|||show|||" + functionId);
		HttpGroupUtils.getHttpGroupaAsynPool().add(httpSetting);
	}


	private void loadData() {

		npl = new NextPageLoader(this, mainLv, loadingView, functionId, params, getResources().getString(R.string.stroll_no_data)) {
			// Holds the array that onEnd extracted most recently; toList reads it instead of
			// re-parsing the response.
			JSONArrayPoxy jsonProxy;

			@Override
			protected ArrayList<?> toList(HttpResponse httpResponse) {
				// Ignores httpResponse and converts the array stored by onEnd into StrollBean
				// items.
				return StrollBean.toList(jsonProxy);
			}
			
			@Override
			public void onEnd(HttpResponse httpResponse) {
				// The loading layout is hidden on every response, even one whose array is missing.
				if (loadLayout.getVisibility() ==  View.VISIBLE) {
					loadLayout.post(new Runnable() {
						@Override
						public void run() {
							loadLayout.setVisibility(View.GONE);
						}
					});

				}
				jsonProxy = getJSONArrayProxy(httpResponse);
				// A response with no array for this type, including any type other than 1 or 2,
				// skips super.onEnd, so no page is added.
				if (jsonProxy != null) {
					
					if (comeFromType == 2) {
						if (isFirst) {
							JSONObjectProxy json = httpResponse.getJSONObject();
							String couponStatus = json.getStringOrNull("couponStatus");
							final String roleIds = json.getStringOrNull("roleIds");
							final String couponURL = json.getStringOrNull("couponURL");
							// Comparing from the literal side keeps a missing couponStatus (null)
							// on the hide branch.
							if ("1".equals(couponStatus)) {
								if (getCouponLayout.getVisibility() != View.VISIBLE) {
									StrollFragment.this.post(new Runnable() {
										@Override
										public void run() {
											getCouponLayout.setVisibility(View.VISIBLE);
										}
									});
								}
								Button btn = (Button) getCouponLayout.findViewById(R.id.stroll_get_coupon_btn);
								btn.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										// Wrapped in a Runnable so the same coupon query can run
										// now or be handed to LoginControl to run after login.
										Runnable runnable = new Runnable() {
											@Override
											public void run() {
												StrollFragment.this.post(new Runnable() {
													@Override
													public void run() {
														CouponUtil.queryTakeCoupon(StrollFragment.getCurrentMyActivity(), COUPON, roleIds, couponURL);
													}
												});
												
											}
										};
										
										// Logged in: query at once; otherwise the runnable is
										// registered as the login task and the login dialog is
										// opened on the UI thread.
										if (LoginControl.isLogin()) {
											runnable.run();									
										} else {
											LoginControl.startLoginTask(runnable);
											StrollFragment.this.post(new Runnable() {
												@Override
												public void run() {
													// 设置首页导航的状态
													NavigationFragment navigationFragment = ((MainActivity) StrollFragment.this.getActivity()).getNavigationFragment();
													navigationFragment.setCheckToOldWithNoEvent();	
													// 避免重复打开登录窗口
													if (!LoginAndRegister.inLogin) {
														LoginAndRegister loginDialog = new LoginAndRegister((MainActivity) StrollFragment.this.getActivity());
														loginDialog.showDialog();
													}
												}
											});
										}
									}
								});
								
							} else {
								if (getCouponLayout.getVisibility() != View.GONE) {
									StrollFragment.this.post(new Runnable() {
										@Override
										public void run() {
											getCouponLayout.setVisibility(View.GONE);
										}
									});
								}
							}
							// Set only after a response with an array, so an empty or failed first
							// response leaves the coupon check for a later page.
							isFirst = false;
						}
					}
					
					// Reached only when the array is present; the coupon handling above runs
					// before the page is handed on.
					super.onEnd(httpResponse);
				}				
			}
			// Type 1 reads wareInfoList and type 2 reads cmsActivityWareList; other types return
			// null.
			private JSONArrayPoxy getJSONArrayProxy(HttpResponse httpResponse) {
				JSONArrayPoxy jsonArrayPoxy = null;
				switch (comeFromType) {
				case 1:
					jsonArrayPoxy = httpResponse.getJSONObject().getJSONArrayOrNull("wareInfoList");
					break;
				case 2:
					jsonArrayPoxy = httpResponse.getJSONObject().getJSONArrayOrNull("cmsActivityWareList");
					break;
				}
				return jsonArrayPoxy;
			}
			@Override
			public void onError(HttpError error) {

				// The retry button appears only while the list has no rows; errors on later pages
				// go straight to super.onError.
				if (mainLv.getChildCount() <= 0) {
					StrollFragment.this.post(new Runnable() {
						@Override
						public void run() {
							loadingPb.setVisibility(View.GONE);
							errTv.setVisibility(View.VISIBLE);
							errTv.setOnClickListener(new View.OnClickListener(){
								@Override
								public void onClick(View v) {
									errTv.setVisibility(View.GONE);
									loadingPb.setVisibility(View.VISIBLE);
									if (getCouponLayout.getVisibility() != View.GONE) {
										getCouponLayout.setVisibility(View.GONE);
									}
									// Retry hides the coupon bar and restarts from page one;
									// isFirst is not reset, so the bar reappears only if no
									// earlier response had set it false.
									npl.showPageOne();
								}
							});
						}
					});

				}
				super.onError(error);
			}
			
			// Empty override: errors show only through the retry button set up in onError.
			@Override
			protected void showError() {
			}
			
			@Override
			public void setSelection(int postion) {
			}
			
			@Override
			protected MySimpleAdapter createAdapter(MyActivity activity, AdapterView adapterView, ArrayList<?> data) {
				// Each row binds six keys to six tiles, the first two ids big and the other four
				// small; StrollSubViewBinder tells them apart by view id.
				return new MySimpleAdapter(StrollFragment.this, data, R.layout.stroll_lv_layout, new String[] {"data1", "data2", "data3", "data4", "data5", "data6"}, new int[] {
						R.id.stroll_item_image_big_1,
						R.id.stroll_item_image_big_2, R.id.stroll_item_image_small_1,
						R.id.stroll_item_image_small_2, R.id.stroll_item_image_small_3,
						R.id.stroll_item_image_small_4}) {
					@Override
					public View getView(int position, View convertView, ViewGroup parent) {
						LinearLayout ll = ((LinearLayout) super.getView(position, convertView, parent));
						LinearLayout ll2 = (LinearLayout) ll.getChildAt(0);
						// 每两行交替大图与小图的位置
						if( position/2 % 2 != 1 ) {
							// Rows alternate in pairs: positions 0 and 1 give 0/2%2 = 0 and keep
							// the normal order, 2 and 3 give 1 and use the swapped order. Recycled
							// rows may already be swapped, so the first child's type decides
							// whether viewSwitch must run.
							if( ll2.getChildAt(0) instanceof LinearLayout ) {
								viewSwitch(ll2);
							}
						}else{
							if( !(ll2.getChildAt(0) instanceof LinearLayout) ) {
								viewSwitch(ll2);
							}
						}
						
						return ll;
					}
					@Override
					public SubViewBinder getViewBinder() {
						// A new binder and processor are built on every call.
						return new StrollSubViewBinder(new StrollSimpleImageProcessor());
					}
				};
			}
		};
		// 18 items per page; with the 3 per row noted below, each page fills 6 rows.
		npl.setPageSize(18);
		npl.setPageitemSize(3);//一行的条目数 
		npl.showPageOne();
	}
	
	/**
	 * Reverses the three children: [v1, v2, v3] becomes [v3, v2, v1]. Running it again restores
	 * [v1, v2, v3], which is why getView can toggle with it.
	 */
	private void viewSwitch(LinearLayout view) {
		View view1 = view.getChildAt(0);
		View view2 = view.getChildAt(1);
		View view3 = view.getChildAt(2);
		view.removeView(view1);
		view.removeView(view2);
		LinearLayout.LayoutParams layoutParams3 = (LinearLayout.LayoutParams) view3.getLayoutParams();
		LinearLayout.LayoutParams layoutParams2 = (LinearLayout.LayoutParams) view2.getLayoutParams();
		LinearLayout.LayoutParams layoutParams1 = (LinearLayout.LayoutParams) view1.getLayoutParams();
		// After the swap the two leading children get a 10-pixel right margin and the new last
		// child none, so gaps stay between tiles only.
		layoutParams3.setMargins(0, 0, 10, 0);
		layoutParams2.setMargins(0, 0, 10, 0);
		layoutParams1.setMargins(0, 0, 0, 0);
		
		view.addView(view2);
		view.addView(view1);
		view.requestLayout();
		
	}
	

	/**
	 * Only changes the UI step, so loaded images are drawn by StrollUIRunnable.
	 */
	public static class StrollSimpleImageProcessor extends SimpleImageProcessor {
		@Override
		protected StrollUIRunnable provideUIRunnable(SimpleBeanAdapter.SubViewHolder subViewHolder, GlobalImageCache.ImageState imageState) {
			return new StrollUIRunnable(subViewHolder,imageState);
		}
	}
	
	/**
	 * Inner (not static) so it can read the fragment's comeFromType, comeFrom and activityId.
	 */
	private class StrollSubViewBinder extends SimpleSubViewBinder {
		public StrollSubViewBinder(SimpleImageProcessor p) {
			super(p);
		}
		@Override
		protected boolean subBind(SimpleBeanAdapter.SubViewHolder holder) {
			View v = holder.getSubView();
			Object data = holder.getSubData();
			HashMap<String, String> map = (HashMap<String, String>) data;
			String imageurl = map.get("imageurl");
			
			int bigOrSmall = 0;
			int viewId = v.getId();
			// Big tiles use imageurl and small tiles imageurlsmall; a view with any other id keeps
			// imageurl with bigOrSmall 0.
			if (viewId == R.id.stroll_item_image_big_1 || viewId == R.id.stroll_item_image_big_2) {
				bigOrSmall = StrollItemDrawable.BIG;
				imageurl = map.get("imageurl");
			} else if (viewId == R.id.stroll_item_image_small_1 || viewId == R.id.stroll_item_image_small_2
					|| viewId == R.id.stroll_item_image_small_3	|| viewId == R.id.stroll_item_image_small_4) {
				bigOrSmall = StrollItemDrawable.SMALL;
				imageurl = map.get("imageurlsmall");
			}
			
			GlobalImageCache.BitmapDigest bd = new GlobalImageCache.BitmapDigest(imageurl);
			bd.putMoreParameter("name", map.get("name"));
			bd.putMoreParameter("price", map.get("price"));
			bd.putMoreParameter("id", map.get("id"));
			// Everything StrollUIRunnable needs is stored on the digest, since that static class
			// gets no reference to the fragment.
			bd.putMoreParameter("bigOrSmall", bigOrSmall);
			
			// comeFrom and activityId are added only for type 2; the click handler reads them only
			// for that type.
			bd.putMoreParameter("comeFromType", comeFromType);
			if (comeFromType == 2) {
				bd.putMoreParameter("comeFrom", comeFrom);
				bd.putMoreParameter("activityId", activityId);
			}
			
			ViewGroup.LayoutParams params = v.getLayoutParams();
			// When the layout gives no positive size, the view is measured and its params read
			// again.
			if (params == null || params.width < 1 || params.height < 1) {
				v.measure(DPIUtil.dip2px(666), DPIUtil.dip2px(666));
				params = v.getLayoutParams();
			}
			// Width and height are set on the digest only when positive, so the cache gets no size
			// it cannot use.
			if (params.width > 0) {
				bd.setWidth(params.width);
			}
			if (params.height > 0) {
				bd.setHeight(params.height);
			}

			GlobalImageCache.ImageState imageState = GlobalImageCache.getImageState(bd);
			// The processor's StrollUIRunnable draws the result.
			getSimpleImageProcessor().show(holder, imageState);
			return true;
		}
	}
	

	@Override
	public void onResume() {
		super.onResume();
	}

	public static class StrollUIRunnable extends UIRunnable {
		 private SimpleBeanAdapter.SubViewHolder subViewHolder;
		 private GlobalImageCache.ImageState imageState;
		 /**
		  * Decoded lazily by the first constructor call and then shared by every runnable.
		  */
		 private static Bitmap logoImage = null;
		public StrollUIRunnable(SimpleBeanAdapter.SubViewHolder subViewHolder,GlobalImageCache.ImageState imageState) {
			super(subViewHolder,imageState);
			this.subViewHolder = subViewHolder;
			this.imageState = imageState;
			
			if( logoImage == null ) {
				logoImage = BitmapFactory.decodeResource(MyApplication.getInstance().getResources(), R.drawable.image_logo);
			}
		}
		

		@Override
		public void run() {
			SimpleBeanAdapter adapter = null;
			View curItemView = subViewHolder.getItemView();
			// Falls back to a synchronous lookup when the holder has no item view; with none found
			// the runnable just releases its references.
			if( curItemView == null ) {
				curItemView = getItemView();//同步获取ItemView
			}
			if( curItemView != null ) {
				//获取SubView
				View subv = curItemView.findViewById(getSubViewHolder().getSubViewId());
				if( subv == null ) {
					// The sub view may be the item view itself when the id matches.
					if( curItemView.getId() == getSubViewHolder().getSubViewId() ) {
						subv = curItemView;
					}
				}
				final GlobalImageCache.BitmapDigest bd = GlobalImageCache.getBitmapDigest(imageState);
				// Without a digest there is nothing to draw.
				if( bd == null ) {
					gc();
					return;
				}
				StrollItemDrawable drw = null;
				// A recycled view already carrying a StrollItemDrawable is updated in place, so
				// its click listener is set only once, when the drawable is first created.
				if(subv.getBackground() != null &&  subv.getBackground() instanceof StrollItemDrawable){
					drw= (StrollItemDrawable)subv.getBackground();
					drw.updateData((String)bd.getMoreParameter("name"), (String)bd.getMoreParameter("price"), bd.getUrl(), 
							(String)bd.getMoreParameter("id"), Integer.valueOf(String.valueOf(bd.getMoreParameter("bigOrSmall"))), bd, subViewHolder);
				} else {
					drw = new StrollItemDrawable((String)bd.getMoreParameter("name"), (String)bd.getMoreParameter("price"), bd.getUrl(), 
							(String)bd.getMoreParameter("id"), Integer.valueOf(String.valueOf(bd.getMoreParameter("bigOrSmall"))), subViewHolder, bd, logoImage, itemBackgroundBitmap);
					subv.setBackgroundDrawable(drw);
					subv.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// The drawable is read from the view at click time, so after
							// updateData the click uses the tile's current product id.
							StrollItemDrawable drawable = (StrollItemDrawable) v.getBackground();

							// 点击product点击数统计
							HttpSetting httpSetting = new HttpSetting();
							httpSetting.setFunctionId("promotionClick");
							httpSetting.putJsonParam("wareId", drawable.getId());
							httpSetting.putJsonParam("data", "recommend|||click|||" + functionId);
							HttpGroupUtils.getHttpGroupaAsynPool().add(httpSetting);
							
							
							ProductDetailFragment.ProductDetailFragmentTM productDetailActivity = new ProductDetailFragment.ProductDetailFragmentTM();

							//增加用户来源
							Bundle bundle = new Bundle();
							
				    		// comeFromType 1 tags the source with functionId, type 2 with
				    		// activityId and only for comeFrom category or home; other cases add
				    		// no source.
				    		int comeFromType = ((Integer) bd.getMoreParameter("comeFromType")).intValue();
				    		if (comeFromType == 1) {
				    			bundle.putSerializable("source", new SourceEntity("recommend_guang", functionId));
				    		} else if (comeFromType == 2) {
				    			String comeFrom = (String) bd.getMoreParameter("comeFrom");
				    			String activityId = (String) bd.getMoreParameter("activityId");
				    			if ("category".equals(comeFrom))
				    				bundle.putSerializable("source", new SourceEntity("promotionProductListFromCategory", activityId));
				    			else if ("home".equals(comeFrom))
				    				bundle.putSerializable("source", new SourceEntity("promotionProductListFromHome", activityId));
				    		}
				    		// Long.parseLong throws NumberFormatException if the id is not a
				    		// decimal number.
				    		bundle.putLong("id", Long.parseLong(drawable.getId()));
				    		
				    		productDetailActivity.setBundle(bundle);
							ApplicationManager.go(productDetailActivity);
							
						}
					});
				}
				// States 0 and 1 draw the drawable without a bitmap, 3 draws the loaded bitmap,
				// and 2 changes only status and listeners.
				switch (imageState.getState()) {
				case 0:
					drw.refresh(null);
					break;
				case 1:
					drw.refresh(null);
					break;
				case 2:
					Boolean localLoadImage = false;
					Object o = subViewHolder.getMoreParameter("localLoadImage");
					if (o != null && o instanceof Boolean) {
						localLoadImage = (Boolean) o;
					}
					adapter = subViewHolder.getAdapter();
					// Only when the adapter allows no-image mode and the holder marks
					// localLoadImage does the tile ask for a long click, which then loads the
					// image.
					if (adapter.allowNoImageAndIsNoImage() && localLoadImage) {
						imageState.none();
						drw.updateStatus(R.string.need_long_click);
						subv.setOnLongClickListener(new UIRunnable.ViewLongClickForNoImage(subViewHolder, GlobalImageCache.getBitmapDigest(imageState)));
					}
					break;
				case 3:
					// Once the bitmap is shown, any earlier long-click loader is removed.
					subv.setOnLongClickListener(null);
					subv.setLongClickable(false);
					drw.refresh(imageState.getBitmap());
					break;
				}
				// References are dropped after each run, whichever branch drew.
				gc();
			} else {
				gc();
			}
		}

		@Override
		protected void gc() {
			// Clears this class's own copies before the superclass releases its fields.
			subViewHolder = null;
			imageState = null;
			super.gc();
		}
	}
	
	/**
	 * Task entry that opens the fragment with the task's bundle as its arguments.
	 */
	public static class StrollTM extends TaskModule{
		private StrollFragment myStroll;
		@Override
		public void doInit() {
			myStroll = new StrollFragment();
			myStroll.setArguments(getBundle());
		}

		@Override
		public void doShow() {
			// Relies on doInit having created myStroll first.
			replaceAndCommit(myStroll);
		}
		
	}
	
}
