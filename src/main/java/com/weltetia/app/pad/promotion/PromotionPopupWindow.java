/*
 * Shows a two-pane promotions panel in a popup placed beside the navigation fragment. The left
 * list holds promotions fetched from getCmsPromotionsAll while it is still empty. The right list
 * pages through the activities of the selected promotion through a NextPageLoader. One static
 * instance is kept per MainActivity, and building it inflates the layout, configures the popup,
 * adapters and listeners, then starts the first fetch. HTTP callbacks post their view changes to
 * the activity handler. show() registers the window for back presses and turns navigation checks
 * off, and the dismiss listener undoes both.
 */
package com.weltetia.app.pad.promotion;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weltetia.app.pad.MainActivity;
import com.weltetia.app.pad.R;
import com.weltetia.app.pad.adapter.MySimpleAdapter;
import com.weltetia.app.pad.frame.ApplicationManager;
import com.weltetia.app.pad.frame.MyActivity;
import com.weltetia.app.pad.jinterface.JDPopupWindowInterface;
import com.weltetia.app.pad.stroll.StrollFragment;
import com.weltetia.app.pad.utils.InflateUtil;
import com.weltetia.app.pad.utils.NextPageLoader;
import com.weltetia.common.entity.Promotion;
import com.weltetia.common.entity.PromotionMessage;
import com.weltetia.common.http.HttpError;
import com.weltetia.common.http.HttpGroup;
import com.weltetia.common.http.HttpResponse;
import com.weltetia.common.http.HttpSetting;
import com.weltetia.common.http.HttpSettingParams;
import com.weltetia.common.utils.DPIUtil;
import com.weltetia.common.utils.JSONArrayPoxy;
import com.weltetia.common.utils.Log;
import com.weltetia.common.utils.ui.PositionUtils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>
 * Title:优惠活动
 * </p>
 */
public class PromotionPopupWindow extends JDPopupWindowInterface implements
		MainActivity.OnBackPressedListener{
	private static final String TAG="PromotionPopupWindow";
	/**
	 * Shared instance handed out by newInstance and replaced when a different MainActivity asks
	 * for one.
	 */
	private static PromotionPopupWindow popupWidowInstance=null;
	/**
	 * 上下文
	 */
	private MainActivity mContext;

	/**
	 * Shown in place of the left list by showNoText.
	 */
	private RelativeLayout noData;

	/**
	 * navigationFragment的宽度
	 */
	private int navigationFragmentWidth;

	/**
	 * popupWindow
	 */
	private PopupWindow popupWindow;

	/**
	 * 主视图
	 */
	private View view;

	/**
	 * 左侧ListView
	 */
	private ListView mainListView;
	/**
	 * 主视图数据源
	 */
	private ArrayList<Promotion> mMainListData=new ArrayList<Promotion>();
	/**
	 * Adapter over mMainListData; its selected position decides which row getView paints with the
	 * selected background.
	 */
	private MySimpleAdapter mainListViewAdapter;

	/**
	 * 右侧ListView（根据左侧选择的不同而不同）
	 */
	private ListView subListView;

	/**
	 * 当前已加载右侧列表的promotionId
	 */
	private String currentSelectedPromotionId="";

	/**
	 * 从主视图跳转过来的时候，第一选中item的promotionId
	 */
	private String promotionId = null;

	/**
	 * 2级目录ListView的NextPageLoader
	 */
	private NextPageLoader nextPageLoader;

	/**
	 * Function ids for the left-list and right-list requests, assigned by init before any request
	 * is built.
	 */
	private String functionId_main="";
	private String functionId_sub="";

	/**
	 * Loading overlays for the left and right lists; progressBar2 also contains the reload button
	 * used when the right list fails.
	 */
	private RelativeLayout progressBar1;
	private RelativeLayout progressBar2;
	private Button reloadButton2;

	/**
	 * Reload panel shown by showError after the left-list request fails; the right loader's onEnd
	 * hides it again.
	 */
	private RelativeLayout reloadButtonLayout;
	/**
	 * Request parameters reused for every right-list load; only promotionsID is overwritten each
	 * time.
	 */
	private JSONObject params;
	/**
	 * Source tag chosen in show() from whether promotionId is set, then passed to the activity
	 * page.
	 */
	private String comeFrom;
	
	/**
	 * Private, so instances come only from newInstance; init performs the whole setup, including
	 * the first network request.
	 */
	private PromotionPopupWindow(MainActivity context) {
		this.mContext = context;
		init();
	}
	
	/**
	 * Read by show(), which compares it with the loaded id and uses it to pick the home or
	 * category source.
	 */
	public void setPromotionId(String promotionId) {
		this.promotionId = promotionId;
	}

	/**
	 * The window is built again only for another MainActivity. Later calls with the same one return
	 * that same instance, so the main list is fetched once per instance.
	 */
	public static PromotionPopupWindow newInstance(MainActivity context){
		// The activity is compared by reference, so a different activity object always gets a new
		// window.
		if(popupWidowInstance==null||popupWidowInstance.mContext!=context){
			popupWidowInstance=new PromotionPopupWindow(context);
		}
		return popupWidowInstance;
	}

	/**
	 * 初始化数据
	 */
	private void init() {
		functionId_main="getCmsPromotionsAll";
		functionId_sub="getCmsActivityListByPromotionsID";
		// Read once and reused for both the popup width and the horizontal offset in show().
		navigationFragmentWidth = mContext.getNavigationFragment().getWidth();
		view = InflateUtil.inflate(R.layout.promotion_fragment, null);
		mainListView = (ListView) view
				.findViewById(R.id.promotion_fragment_main_listview);
		subListView = (ListView) view
				.findViewById(R.id.promotion_fragment_sub_listview);
		progressBar1 = (RelativeLayout) view.findViewById(R.id.promotion_fragment_main_listview_empty);
		progressBar2 = (RelativeLayout) view.findViewById(R.id.promotion_fragment_sub_listview_empty);
		reloadButtonLayout = (RelativeLayout) view.findViewById(R.id.reload_button_layout);
		noData=(RelativeLayout) view.findViewById(R.id.promotion_no_data);
		// Right-list retry button, hidden whenever a new promotion starts loading.
		reloadButton2 = (Button) progressBar2.findViewById(R.id.reload_button);
		
		// The popup and adapter must exist before the listeners and the request, because the
		// request callbacks use the adapter.
		initPopupWindow();
		setAdapter();
		setListener();
		loadPromotionData();
	}

	/**
	 * 初始化PopupWindow的配置参数
	 */
	private void initPopupWindow() {
		// Screen width from DPIUtil minus the navigation column, e.g. 1280 - 200 = 1080 px wide.
		int width=DPIUtil.getWidth()-navigationFragmentWidth;
		popupWindow = new PopupWindow(view, width, ViewGroup.LayoutParams.MATCH_PARENT);
		//点击外部区域时可消失
		popupWindow.setOutsideTouchable(true);
		popupWindow.setFocusable(true);
		popupWindow.setAnimationStyle(R.style.popup_animation_in);
		// A background is set together with outside-touchable, which PopupWindow needs on older
		// Android versions to dismiss on outside touches.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				// Undoes what show() set: removes the back-press hook, returns the navigation to
				// its earlier item without events and re-enables its checks.
				mContext.setOnBackPressedListeners(null);
				mContext.getNavigationFragment().setCheckToOldWithNoEvent();
				mContext.getNavigationFragment().setAllowCheckNoEvent(true);
			}
		});
		
		// On touch-down, a touch inside the content passes through. A touch on the navigation
		// closes the popup and forwards the tap, and a touch anywhere else closes the popup and
		// consumes it.
		popupWindow.setTouchInterceptor(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int action = event.getAction();
				switch (action) {
				case MotionEvent.ACTION_DOWN:
					float x=event.getRawX();
					float y=event.getRawY();
					View promotionContent=view.findViewById(R.id.promotion_content_main);
					if(PositionUtils.checkDownPointerInView(promotionContent,x,y)){
						break;
					}
					View navigationView=mContext.getNavigationFragment().getView();
					if(PositionUtils.checkDownPointerInView(navigationView,x, y)){
						popupWindow.dismiss();
						// When the navigation handles the forwarded tap at the raw coordinates the
						// touch is consumed; otherwise it is left unconsumed.
						if(mContext.getNavigationFragment().clickNavigation(1, x, y)){
							return true;
						}
						break;
					}
					popupWindow.dismiss();
					return true;
				}
				// Other actions, and downs inside the content, are not consumed.
				return false;
			}
		});
	}

	/**
	 * 加载一级目录
	 */
	private void loadPromotionData() {
		// Requests only while the left list is empty, so init, show() and the reload button never
		// refetch a loaded list.
		if(mMainListData.size() <= 0) {
			if (progressBar1.getVisibility() != View.VISIBLE) {
				progressBar1.setVisibility(View.VISIBLE);
			}
			if (noData.getVisibility() != View.GONE) {
				noData.setVisibility(View.GONE);
			}
			if (mainListView.getVisibility() != View.VISIBLE) {
				mainListView.setVisibility(View.VISIBLE);
			}
			HttpSetting httpSetting = new HttpSetting();
			httpSetting.setFunctionId(functionId_main);
			httpSetting.setListener(new HttpGroup.OnCommonListener() {
				@Override
				public void onReady(HttpSettingParams arg0) {
				}
				@Override
				public void onError(HttpError error) {
					showError();
				}
				@Override
				public void onEnd(HttpResponse httpResponse) {
					// The spinner is hidden whether or not data came back; view changes go through
					// the handler.
					mContext.getHandler().post(new Runnable() {
						@Override
						public void run() {
							progressBar1.setVisibility(View.GONE);
						}
					});
					if (null != httpResponse.getJSONObject()) {
						final JSONArrayPoxy jsonArrayPoxy = httpResponse.getJSONObject()
								.getJSONArrayOrNull("cmsPromotionsAll");
						// A missing or empty cmsPromotionsAll array hides the list and offers the
						// reload panel, the same as an error.
						if (null != jsonArrayPoxy && jsonArrayPoxy.length() != 0) {
							mContext.getHandler().post(new Runnable() {
								@Override
								public void run() {
								   mainListView.setVisibility(View.VISIBLE);
									mMainListData.clear();
									mMainListData.addAll(Promotion.toList(jsonArrayPoxy, 0));
									mainListViewAdapter.notifyDataSetChanged();
									int count = mMainListData.size();
									if (count > 0) {
										mainListViewRelocation();
										// The right list starts at the promotion matching
										// promotionId, or at the first one when getIndex returns
										// -1, e.g. promotionId at position 2 loads
										// mMainListData.get(2).
										int index = getIndex();
										if (index < 0) {
											index = 0;
										}
										if (index > count) {
											index = count;
										}
										loadPromotionMessageData(mMainListData
												.get(index).getPromotionId());
									} else {
										// Parsing produced no promotions although the array was
										// not empty.
										showNoText();
									}
							  }
							});
						} else {
							mContext.getHandler().post(new Runnable() {
								@Override
								public void run() {
									mainListView.setVisibility(View.GONE);
									showError();
							  }
							});
							
						}
					} else {
						// A response without a JSON body also ends in the reload panel.
						showError();
					}
				}
			});
			// Queued on the activity's asynchronous HTTP pool; the listener above handles the
			// outcome.
			mContext.getHttpGroupaAsynPool().add(httpSetting);
		}
	}

	/**
	 * 设置监听器
	 */
	private void setListener() {

		mainListView
				.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// The item comes from the adapter; only a non-null item moves the
						// highlight and loads its activities, and loading skips an id that is
						// already shown.
						Adapter listAdapter = (Adapter) parent.getAdapter();
						Promotion promotion = (Promotion) listAdapter
								.getItem(position);
						if (promotion != null) {
							setMainListViewSelection(position);
							loadPromotionMessageData(promotion.getPromotionId());
						}

					}
				});

		subListView
				.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						Adapter listAdapter = (Adapter) parent
								.getAdapter();
						PromotionMessage pMsg = (PromotionMessage) listAdapter
								.getItem(position);
						if (pMsg != null) {
							// Arguments for the StrollFragment page: promotion type, title,
							// activity id, the function id for that activity's goods list, and the
							// source.
							Bundle bundle = new Bundle();
							bundle.putInt("type", PromotionConstant.TYPE_PROMOTION);
							bundle.putString("title", pMsg.getTitle());
							bundle.putString("activityId",pMsg.getActivityId());//活动ID
							bundle.putString("functionId","getCmsActivityWareList");// 获取活动商品列表
							//进入的来源
							bundle.putString("comeFrom", comeFrom);
							// The popup closes before the new page is opened.
							dismiss();
							StrollFragment.StrollTM tm = new StrollFragment.StrollTM();
							tm.setBundle(bundle);
							ApplicationManager.go(tm);
						}
					}
				});
	}

	/**
	 * LisView数据
	 */
	private void setAdapter() {
		// The left rows bind only imageUrl to the image; getView adds the selected or normal
		// background.
		mainListViewAdapter = new MySimpleAdapter(mContext, mMainListData,
				R.layout.promotion_fragment_item, new String[] { "imageUrl", },
				new int[] { R.id.promotion_fragment_item_img }) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View view = super.getView(position, convertView, parent);
				if (this.selected == position) {
					view.setBackgroundResource(R.drawable.category_level1_bg_selected);
				} else {
					view.setBackgroundResource(R.drawable.category_level1_bg_normal);
				}
				return view;
			}
		};
		mainListViewAdapter.setKeepVisibleBitmap(true);
		mainListView.setAdapter(mainListViewAdapter);

	}

	/**
	 * Loads the right list for one promotion. A null id hides the list, and the id already loaded
	 * does nothing. A new id is recorded, shows the spinner and starts a fresh NextPageLoader from
	 * page one.
	 */
	public void loadPromotionMessageData(final String currentSelectedPromotionId) {
		if(currentSelectedPromotionId == null) {
			if (progressBar2.getVisibility() != View.GONE) {
			    progressBar2.setVisibility(View.GONE);
			}
			subListView.setVisibility(View.GONE);
			return;
		}
	    if (!this.currentSelectedPromotionId.equals(currentSelectedPromotionId)) {
		 // Recorded before the request, so a failed load still counts as loaded until the reload
		 // button clears the field.
		 this.currentSelectedPromotionId = currentSelectedPromotionId;
		 if (progressBar2.getVisibility() != View.VISIBLE) {
			progressBar2.setVisibility(View.VISIBLE);
		 }
		 if (reloadButton2.getVisibility() != View.GONE) {
			reloadButton2.setVisibility(View.GONE);
		 }
		 if (subListView.getVisibility() != View.GONE) {
			subListView.setVisibility(View.GONE);
		 }
		 if(params == null) {
			 params = new JSONObject();
		 }
		 try {
			params.put("promotionsID", currentSelectedPromotionId);
		 } catch (JSONException e1) {
				e1.printStackTrace();
		 }
		 // The previous loader's header view is removed from subListView before a new loader takes
		 // it over.
		 if (nextPageLoader != null) {
			nextPageLoader.removeHeaderView();
		 }
		 try {
			nextPageLoader = new NextPageLoader(mContext.getCurrentMyActivity(), 
					subListView, null, functionId_sub,params,mContext.getResources().getString(R.string.no_data)) {
				@Override
				protected ArrayList<?> toList(HttpResponse httpResponse) {
					// Each page's items come from the response's cmsActivityList array.
					ArrayList<?> myList = PromotionMessage.toList(
							httpResponse.getJSONObject().getJSONArrayOrNull("cmsActivityList"), 0);
					return myList;
				}
				@Override
				public void onEnd(HttpResponse httpResponse) {
					
					// The superclass handles the page first; then the reload panel and spinner are
					// hidden and the list shown.
					super.onEnd(httpResponse);
					mContext.getHandler().post(new Runnable() {
						@Override
						public void run() {
							if(reloadButtonLayout.getVisibility() != View.GONE) {
								reloadButtonLayout.setVisibility(View.GONE);
							}
							progressBar2.setVisibility(View.GONE);
							subListView.setVisibility(View.VISIBLE);
						}
					});
				}
				
				@Override
				public void onError(HttpError error) {
					super.onError(error);
				}
				@Override
				protected void showError() {
					mContext.getHandler().post(new Runnable() {
						@Override
						public void run() {
							subListView.setVisibility(View.GONE);
							final ProgressBar loading2 = (ProgressBar) progressBar2.findViewById(R.id.loading_2);
							final Button reloadButton = (Button)progressBar2.findViewById(R.id.reload_button);
							loading2.setVisibility(View.GONE);
							reloadButton.setVisibility(View.VISIBLE);
							reloadButton.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									//清空已选中的ID，以便重新加载
									PromotionPopupWindow.this.currentSelectedPromotionId = "";
									loading2.setVisibility(View.VISIBLE);
									reloadButton.setVisibility(View.GONE);
									nextPageLoader.loading();
								}
							});
						}
					});
				}
				@Override
				public void setSelection(int postion) {	}
				
				@Override
				protected MySimpleAdapter createAdapter(MyActivity context,
						AdapterView adapterView, ArrayList<?> myList) {
					// Binds image, title and end date. getView then replaces the end date with a
					// labelled one, or with empty text so a recycled row does not keep an old
					// date.
					return new MySimpleAdapter(PromotionPopupWindow.this.mContext,
							myList,
							R.layout.promotion_sub_item,
							new String[] { "imageUrl", "title", "endDate" },
							new int[] { R.id.promotion_sub_item_imageview,
									R.id.promotion_sub_title,R.id.promotion_sub_end_time }){
						@Override
						public View getView(final int position, View convertView,
							ViewGroup parent) {
				    		View view = super.getView(position, convertView, parent);
				    		/**
				    		 * 显示截止日期
				    		 */
				    		TextView endTimeTextView = (TextView) view.findViewById(R.id.promotion_sub_end_time);
				    		PromotionMessage itemPromotionMessage = (PromotionMessage) getItem(position);
				    		if(null != itemPromotionMessage) {
				    			String endDateString = itemPromotionMessage.getEndDate();
				    			if(!TextUtils.isEmpty(endDateString)) {
				    				endTimeTextView.setText("截止日期："+ endDateString);
				    			} else {
				    				endTimeTextView.setText("");
				    			}
							}
				    		return view;
						}
				    };
				}
			};
			// Starts the request for the first page.
			nextPageLoader.showPageOne();
		 } catch (Exception e) {
		 }
	  }
	}

	/**
	 * 请求网络报错
	 */
	private void showError() {
		// Retrying calls loadPromotionData, which requests only while the left list is still
		// empty.
		mContext.getHandler().post(new Runnable() {
			@Override
			public void run() {
				reloadButtonLayout.setVisibility(View.VISIBLE);
				Button reloadButton = (Button)reloadButtonLayout.findViewById(R.id.reload_button);
				reloadButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						loadPromotionData();
						reloadButtonLayout.setVisibility(View.GONE);
					}
				});
			}
		});
	}
	
	private void showNoText() {
		// Called from a runnable posted to the handler after parsing yields no promotions.
		noData.setVisibility(View.VISIBLE);
		mainListView.setVisibility(View.GONE);
	}

	@Override
	public void show() {
		super.show();
		// Back presses close the popup while it is open, and navigation checks stay off until it
		// is dismissed.
		mContext.setOnBackPressedListeners(this);
		mContext.getNavigationFragment().setAllowCheckNoEvent(false);
		// Only a promotionId different from the loaded one triggers work: a fetch if the left list
		// is empty, otherwise a highlight move and an activity load.
		if (promotionId!=null&&!promotionId.equals(currentSelectedPromotionId)) {
			if(mMainListData.size()<1)
			  loadPromotionData();
			else{
			  mainListViewRelocation();
			  loadPromotionMessageData(promotionId);
			}
		}
		
		// A null promotionId counts as coming from home, any other value as coming from a
		// category.
		if(promotionId == null) {
			comeFrom = PromotionConstant.COME_FROM_HOME;
		} else {
			comeFrom = PromotionConstant.COME_FROM_CATEGORY;
		}
		try {
			// Placed below the top fragment's view and shifted right by the navigation width. If
			// showing throws, the back hook and navigation flag are reset here, because the window
			// never opened.
			popupWindow.showAsDropDown(
					mContext.getTopFragment().getView(), navigationFragmentWidth,
					0);
		} catch (Exception e) {
			mContext.setOnBackPressedListeners(null);
			mContext.getNavigationFragment().setAllowCheckNoEvent(true);
			e.printStackTrace();
		}
	}

	/**
	 * 重新定位一级目录
	 */
	private void mainListViewRelocation() {
		// Acts only with a loaded list and a set promotionId; an id not in the list leaves scroll
		// and highlight unchanged.
		if (mMainListData.size() > 0) {
			if (promotionId != null) {
				int index = getIndex();
				if (index == -1) {
					return;
				}
				mainListView.setSelection(index);
				setMainListViewSelection(index);
			}
		}
	}
	/**
	 * Returns the position of promotionId in mMainListData, or -1 when promotionId is null or not
	 * in the list.
	 */
	private int getIndex() {
		// index is advanced before the comparison, so the first row is 0, e.g. [A, B, C] with
		// promotionId B gives 1.
		int index = -1;
		if (promotionId != null) {
			for (Promotion level1Category : mMainListData) {
				index++;
				if (promotionId.equals(level1Category
						.getPromotionId())) {
					return index;
				}
			}
		}
		return -1;
	}
	
	/**
	 * 设置左选中的index
	 */
	private void setMainListViewSelection(int index) {
		// The old highlight is cleared only when that row is on screen, since getChildAt counts
		// from the first visible row, e.g. rows 5–12 visible and selection 7 gives child 2.
		if (mainListViewAdapter.getSelected() >= mainListView
				.getFirstVisiblePosition()
				&& mainListViewAdapter.getSelected() <= mainListView
						.getLastVisiblePosition()) {
			mainListView.getChildAt(
					mainListViewAdapter.getSelected()
							- mainListView.getFirstVisiblePosition())
					.setBackgroundResource(R.drawable.category_level1_bg_normal);
		}

		// An off-screen row gives a null child; then only the adapter's selected position changes,
		// and getView paints the row when it appears.
		View selectedView = mainListView.getChildAt(index
				- mainListView.getFirstVisiblePosition());
		Log.d(TAG, "mainListView.getChildAt(selection - mainListView.getFirstVisiblePosition())="+selectedView);
		if (selectedView != null) {
			selectedView
					.setBackgroundResource(R.drawable.category_level1_bg_selected);
		}
		mainListViewAdapter.setSelectionItem(index);
	}
	
	@Override
	public void dismiss(){
		// Does nothing when hidden; the dismiss listener does the cleanup.
		if (popupWindow.isShowing()) {
			popupWindow.dismiss();
		}
	}
	
	/**
	 * 实现返回
	 */
	@Override
	public boolean onBackPressed() {
		// Returns true, marking the press as handled, so back closes the popup instead of passing
		// the press on.
		dismiss();
		return true;
	}

	
}
