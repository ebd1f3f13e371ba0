package com.weltetia.app.pad.product;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weltetia.app.pad.R;
import com.weltetia.app.pad.adapter.MySimpleAdapter;
import com.weltetia.app.pad.adapter.SimpleBeanAdapter;
import com.weltetia.app.pad.adapter.helper.SimpleImageProcessor;
import com.weltetia.app.pad.frame.MyActivity;
import com.weltetia.app.pad.home.CursorInterface;
import com.weltetia.app.pad.utils.NextPageLoader;
import com.weltetia.common.entity.BuyAsk;
import com.weltetia.common.entity.Image;
import com.weltetia.common.entity.OrderComment;
import com.weltetia.common.http.HttpError;
import com.weltetia.common.http.HttpGroup;
import com.weltetia.common.http.HttpResponse;
import com.weltetia.common.http.HttpSetting;
import com.weltetia.common.utils.JSONArrayPoxy;
import com.weltetia.common.utils.JSONObjectProxy;
import com.weltetia.common.utils.Log;
import com.weltetia.common.utils.cache.GlobalImageCache;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ProductDetailFragment extends MyActivity implements CompoundButton.OnCheckedChangeListener, View.OnClickListener, CursorInterface, View.OnTouchListener {

    private ListView  discussListView;
    private NextPageLoader discussNextPageLoader;
    private RelativeLayout mDiscussLoadingLayout; //晒单列表加载视图
    private ImageButton shotView;
    private RelativeLayout shotViewLayout;
    private ListView buyAskListView;
    private NextPageLoader buyaskNextPageLoader;
    private long id;
    private Map<View,List<Image>>  viewUrlsMap;
    private RelativeLayout product_detail_buy_ask;
    private RelativeLayout product_detail_discuss;
    private View view;
    /** Discuss about item onClick change state */
    Bitmap shotViewBitmap;
    private int  shotViewState;
    private int  lastLength;
    private int  scrollState;
    private int  mainListSelectedItemPosition;
    private View mainListSelectedItemView;
    private Rect mainListSelectedItemRect;
    private Rect discussTitleRect;
    private Rect shotViewRec;
    private Boolean isShowOneOrder;
    private Map<Integer,String> morderIdMap;
    private int  listViewTopToScreen;

	private void showBuyAskList(String functionId) {
	    JSONObject params = new JSONObject();
		try {
			// The ware id is sent as a string. put only throws for non-finite numbers, so the
			// empty catch is never reached with a string value.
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
					// Any parse failure returns null instead of a list.
					list = BuyAsk.toList(jSONObjectProxy.getJSONArray("consultationList"),0);
				} catch (Exception e) {
				}
				return list;
			}
			@Override
			public void onStart() {
				// Loader callbacks may arrive off the UI thread, so view visibility is changed
				// through post.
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
						// Odd and even rows get different background colours.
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
     * Every view key must carry a DiscussItemDrawable background, or the cast throws. Only the
     * first slot whose URL matches is refreshed, then the search stops, even if the same URL
     * appears in other views.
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
    	v.findViewById(R.id.discuss_item_replylist_layout).setVisibility(View.GONE);
    	v.findViewById(R.id.discuss_item_detail_layout).setVisibility(View.GONE);
    	v.findViewById(R.id.discuss_bottom_viewshot_layout).setVisibility(View.GONE);
    	v.findViewById(R.id.order_contentComments_loading_layout).setVisibility(View.GONE);
    }
    
	private void showOrderList(String functionId) {
		shotView = (ImageButton)product_detail_discuss.findViewById(R.id.product_detail_discuss_viewshot);
		shotViewLayout = (RelativeLayout)product_detail_discuss.findViewById(R.id.product_detail_discuss_viewshot_layout);
		shotView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {	
				// Clicking the floating screenshot collapses the selected item and leaves
				// single-order mode.
				hindSelectedItemElements(mainListSelectedItemView);
				shotViewLayout.setVisibility(View.GONE);
				isShowOneOrder = false;
			}
		});		
		NextPageLoader.MyOnScrollListener mOnScrolllistener = new NextPageLoader.MyOnScrollListener() {
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

				// All the pinning logic runs only while one order is expanded; the click handler
				// sets the selected view, its rect and listViewTopToScreen before this flag turns
				// true.
				if (isShowOneOrder) {
					if ((firstVisibleItem<=mainListSelectedItemPosition)
							&& (mainListSelectedItemPosition<=(firstVisibleItem+visibleItemCount))){
						mainListSelectedItemView.getGlobalVisibleRect(mainListSelectedItemRect);						
						// scrollState is 2 while the selected item's bottom edge moves up towards
						// the list top (the distance shrinks) and 1 while it moves down; an equal
						// distance leaves the previous value.
						if (lastLength>(mainListSelectedItemRect.bottom-listViewTopToScreen))
							scrollState = 2;
						if (lastLength<(mainListSelectedItemRect.bottom-listViewTopToScreen))
							scrollState = 1;
						lastLength = mainListSelectedItemRect.bottom-listViewTopToScreen;
					}
					// State 1 means the item screenshot floats in shotViewLayout above the list;
					// state 3 means it has been handed to the button at the bottom of the selected
					// item.
					if (shotViewState==1) {
						if (scrollState == 2) {
							if (firstVisibleItem==mainListSelectedItemPosition) {
								shotViewLayout.setVisibility(View.VISIBLE);
							}else {
								shotViewLayout.setVisibility(View.GONE);
							}
							lastLength = mainListSelectedItemRect.bottom-listViewTopToScreen;	
							shotViewLayout.getGlobalVisibleRect(shotViewRec);
							// The 5 px slack lets the hand-over happen once the item's bottom
							// comes within 5 px of the floating screenshot's bottom, rather than
							// needing an exact match while scrolling.
							if (lastLength <= (shotViewRec.bottom-listViewTopToScreen+5)) {
								RelativeLayout discussItemBottomShotViewLayout = 
									(RelativeLayout)mainListSelectedItemView.findViewById(R.id.discuss_bottom_viewshot_layout);
								shotViewLayout.setVisibility(View.GONE);
								shotViewState = 3;
								discussItemBottomShotViewLayout.setVisibility(View.VISIBLE);
							}
						}
						else {
							if (firstVisibleItem<mainListSelectedItemPosition) {
								shotViewLayout.setVisibility(View.GONE);
							}
							if (firstVisibleItem==mainListSelectedItemPosition){
								shotViewLayout.setVisibility(View.VISIBLE);							
							}
						}
					}
					// Reverse of the hand-over: once scrolling down brings the item's bottom more
					// than 5 px below the floating screenshot again, the bottom copy is hidden.
					if (shotViewState == 3) {
						if (scrollState != 2) {
							if (firstVisibleItem==mainListSelectedItemPosition) {
								mainListSelectedItemView.getGlobalVisibleRect(mainListSelectedItemRect);
								if (lastLength>(shotViewRec.bottom-listViewTopToScreen-5)) {
									// If the item's detail and loading views are both collapsed,
									// there is nothing left to pin, so single-order mode ends
									// instead of showing the floating screenshot again.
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
								// Views are recycled, so any row other than the selected position
								// is collapsed here; otherwise a reused view could still show
								// another order's details.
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
    								// A second click on the expanded item, while its reply list or
    								// loading view is showing, collapses it and resets the state;
    								// any other click expands the clicked item.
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
    									v.findViewById(R.id.order_contentComments_loading_layout).setVisibility(View.VISIBLE);
    									showOrderCommentListByHttpSetting(v,morderIdMap.get(itemPosition));
    									// Only one order is expanded at a time: the old selection
    									// is collapsed and the list jumps to the new one.
    									if ((isShowOneOrder == true) && (itemPosition != mainListSelectedItemPosition)) {
											hindSelectedItemElements(mainListSelectedItemView);
    										discussListView.setSelection(itemPosition);
    									}
    									isShowOneOrder = true;
    									shotViewState = 1;
    									Rect rect = new Rect();
    									v.getGlobalVisibleRect(rect);
										shotViewBitmap = topScreenshots(v);
										// One drawable built from the topScreenshots bitmap backs
										// both the floating shotView and the item's bottom button,
										// so both show the same image.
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
    								// Measured once, on the first click; the title layout's bottom
    								// on screen is the reference line all scroll distances are
    								// taken from.
    								if (listViewTopToScreen <= 0) {
    									RelativeLayout titleLayout = (RelativeLayout)(product_detail_discuss.findViewById(R.id.product_discuss_head_layout));
    									titleLayout.getGlobalVisibleRect(discussTitleRect);
    									listViewTopToScreen = discussTitleRect.bottom;
    								}
    							}
    						};
    						view.setOnClickListener(viewOnClickListener);
    						// The click handler looks the id up by position, so this map only
    						// holds ids for rows that have been bound at least once.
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
	 * Hands each image load a DiscussUIRunnable, so loaded images are applied by the
	 * discuss-specific UI code.
	 */
	public static class DiscussSimpleImageProcessor extends SimpleImageProcessor {

		@Override
		protected DiscussUIRunnable provideUIRunnable(SimpleBeanAdapter.SubViewHolder subViewHolder, GlobalImageCache.ImageState imageState) {
			return new DiscussUIRunnable(subViewHolder, imageState);
		}

	}
	
    /**
     * Loads the full reply page for one order comment and then reveals its detail and reply views
     * inside the given item view.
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
			// A single request with page 1 and page size 100, so at most 100 replies are shown and
			// no further pages are asked for.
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
					 // If the response lacks orderCommentInfo, replyList or content, the exception
					 // is only logged and the loading view stays visible.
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
					 // The 200 ms delay lets the detail text post run first; the loading view is
					 // then swapped for the detail and reply views.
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
        // The HTTP layer is asked to notify the user of failures, since onError here does nothing.
        httpSetting.setNotifyUser(true);
        getHttpGroupaAsynPool().add(httpSetting);
	}
	
}
