/*
 * Builds a favorites panel with three server-backed product lists (all, price drop, new), switched
 * by radio buttons. Each list has its own NextPageLoader, created when its tab is first shown and
 * kept in a per-type field. The host calls init() to inflate and wire the views, then initData()
 * to fill the shared request params and load the first list; getView() returns the inflated root.
 * Clicks go through onClick to switch tabs, toggle edit mode or select all, and each row render
 * reads isEditView and selectList. A single favorite is cancelled by cancelFavorites, which sends
 * an HTTP request and, on success, removes the product from the loader's list on the UI thread.
 */
package com.weltetia.app.pad.personal;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.weltetia.app.pad.R;
import com.weltetia.app.pad.adapter.MySimpleAdapter;
import com.weltetia.app.pad.frame.ApplicationManager;
import com.weltetia.app.pad.frame.MyActivity;
import com.weltetia.app.pad.product.ProductDetailFragment;
import com.weltetia.app.pad.utils.InflateUtil;
import com.weltetia.app.pad.utils.NextPageLoader;
import com.weltetia.app.pad.utils.ui.JDToast;
import com.weltetia.common.controller.LoginControl;
import com.weltetia.common.entity.Product;
import com.weltetia.common.entity.SourceEntity;
import com.weltetia.common.entity.User;
import com.weltetia.common.entity.show.ProductShow;
import com.weltetia.common.http.HttpError;
import com.weltetia.common.http.HttpGroup;
import com.weltetia.common.http.HttpResponse;
import com.weltetia.common.http.HttpSetting;
import com.weltetia.common.utils.JSONObjectProxy;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MyAttention implements View.OnClickListener{
	/**最大取消关注产品数量*/
	private static final int MAX_CANCEL_NUM = 200;
	/**我的关注*/
	private static final int ATTENTION_TYPE_ALL = 1;
	/**降价档案*/
	private static final int ATTENTION_TYPE_PRICE_DOWN = 2;
	/**新品提醒*/
	private static final int ATTENTION_TYPE_NEW = 3;
	/**我的关注*/
	private static final String FUNCTION_ALL = "favoriteList";
	/**降价档案*/
	private static final String FUNCTION_DOWN = "dropFavoriteList";
	/**新品提醒*/
	private static final String FUNCTION_NEW = "newFavoriteList";
	/**当前展示列表类型*/
	private int currentType = ATTENTION_TYPE_ALL;
	/**当前显示的内容列表*/
	private ListView currentListView;
	private View attentionView;
	private RadioButton attentionAll;
	private RadioButton attentionNew;
	private RadioButton attentionPriceDown;
	private Button attentionEdit;
	private Button attentionCancel;
	CheckBox selectAll;
	private ListView attentionListAll;
	private ListView attentionListNew;
	private ListView attentionListDown;
	private LayoutInflater layoutInflater;
	private ViewGroup viewGroup;
	private LinearLayout loadingLayout;
	/**
	 * One JSONObject shared by all three loaders; initData fills pin, page and pagesize, and each
	 * loader puts pin again before every request.
	 */
	private JSONObject params = new JSONObject();
	/**
	 * Null until that tab is first loaded, and set back to null by initData so the next visit
	 * builds a new loader.
	 */
	private NextPageLoader allNextPageLoader;
	private NextPageLoader newNextPageLoader;
	private NextPageLoader downNextPageLoader;
	/**
	 * Read on every row render, so changing it needs notifyDataSetChanged to take effect on
	 * screen.
	 */
	boolean isEditView = false;
	/**
	 * Products checked in edit mode; contains and remove match by Product equality, not by
	 * position.
	 */
	ArrayList<Product> selectList = new ArrayList<Product>();
	private MyActivity myActivity;
	private RadioGroup listGroup;
	Context context;
	/**
	 * 进度条
	 */
	private ProgressBar mDataLoadProgress = null;
	/**
	 * Only stores collaborators, so init() must run before any view is touched; the application
	 * context is used later to look up the limit message string.
	 */
	public MyAttention(MyActivity activity,LayoutInflater inflate,ViewGroup viewGroup){
		myActivity = activity;
		layoutInflater = inflate;
		this.viewGroup = viewGroup;
		context = activity.getActivity().getApplicationContext();
	}
	/**
	 * Must run before initData and before any click, because every later method dereferences the
	 * views found here.
	 */
	public void init(){
		attentionView = InflateUtil.inflate(R.layout.my_attention, viewGroup, false);
		selectAll=(CheckBox)attentionView.findViewById(R.id.my_attention_select_all);
		listGroup = (RadioGroup)attentionView.findViewById(R.id.my_attention_list_group);
		attentionAll = (RadioButton) attentionView.findViewById(R.id.my_attention_all_button);
		attentionNew = (RadioButton) attentionView.findViewById(R.id.my_attention_new_button);
		attentionPriceDown = (RadioButton) attentionView.findViewById(R.id.my_attention_price_down_button);
		attentionEdit = (Button) attentionView.findViewById(R.id.my_attention_edit);
		attentionCancel = (Button) attentionView.findViewById(R.id.my_attention_cancel_attention);
		attentionListAll = (ListView) attentionView.findViewById(R.id.my_attention_data_list_all);
		attentionListNew = (ListView) attentionView.findViewById(R.id.my_attention_data_list_new);
		attentionListDown = (ListView) attentionView.findViewById(R.id.my_attention_data_list_down);
		noData = (TextView) attentionView.findViewById(R.id.personal_attention_no_data);
		attentionAll.setOnClickListener(this);
		attentionNew.setOnClickListener(this);
		attentionPriceDown.setOnClickListener(this);
		attentionEdit.setOnClickListener(this);
		attentionCancel.setOnClickListener(this);
		selectAll.setOnClickListener(this);
		// The edit button starts hidden, so edit mode is not reachable by tapping until its
		// visibility changes.
		attentionEdit.setVisibility(View.GONE);
		// Inflated with no parent and passed to each NextPageLoader as its loading view.
		loadingLayout = (LinearLayout)InflateUtil.inflate(R.layout.loading_with_tips, null);
		loadingLayout.setGravity(Gravity.CENTER);
		mDataLoadProgress = (ProgressBar) attentionView.findViewById(R.id.load_my_attention_list_data_progress);
		currentType = ATTENTION_TYPE_ALL;		
	}
	/**
	 * Requests page 1 with 10 items, as strings; clearing all three loaders forces the current
	 * load to build a fresh loader for the all list.
	 */
	public void initData(){
		try {
			params.put("pin", getPin());
			params.put("pagesize","10");
			params.put("page","1");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		allNextPageLoader = null;
		newNextPageLoader = null;
		downNextPageLoader = null;
		initAttentionAll();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.my_attention_select_all:
			// 全选
			if (selectAll.isChecked()) {
				selectAll();
			} else {
				cancelAll();
			}

			break;
		case R.id.my_attention_all_button:
			// Each tab branch acts only when the type changes, so tapping the tab already shown
			// does nothing.
			if (currentType != ATTENTION_TYPE_ALL){
				currentType = ATTENTION_TYPE_ALL;
				initAttentionAll();					
			}

			break;
		case R.id.my_attention_price_down_button:
			if (currentType != ATTENTION_TYPE_PRICE_DOWN){
				currentType = ATTENTION_TYPE_PRICE_DOWN;
				initAttentionPriceDown();
			}
			break;
		case R.id.my_attention_new_button:
			if (currentType != ATTENTION_TYPE_NEW){
				currentType = ATTENTION_TYPE_NEW;
				initAttentionNew();
			}
			break;
		case R.id.my_attention_cancel_attention:
			cancelAttention();
			break;
		case R.id.my_attention_edit :
			// The edit button toggles between edit mode and the normal view.
			if (isEditView){
				showCommonView();
			}else{
				showEditView();
			}
			break;
		default:
			break;
		}
	}
	private void selectAll(){
		changeAllSelectState(true);
	}
	
	private void cancelAll(){
		changeAllSelectState(false);
	}
	
	/**
	 * Selecting keeps earlier picks and adds loaded products in list order until 200 are held;
	 * with 250 loaded and none picked, the first 200 are added. Deselecting clears everything. The
	 * loader for the current type must be non-null. The final refresh redraws the rows so
	 * checkboxes match selectList.
	 */
	private void changeAllSelectState(boolean selectState){

		if (selectState){
			ArrayList<Product> allList = (ArrayList<Product>) (ArrayList) getNextPageLoader().getAllProductList();
			for(Product product:allList){
				if (selectList.size() >= MAX_CANCEL_NUM){
					break;
				}
				if (!selectList.contains(product)){
					selectList.add(product);					
				}
			}
		}else{
			selectList.clear();
		}
		getNextPageLoader().notifyDataSetChanged();
	}
	private void cancelAttention(){
	}
		
	/**
	 * Clears old picks so a new edit session starts empty, and hides the tab group so the list
	 * cannot change mid-edit.
	 */
	private void showEditView(){
		selectList.clear();
		isEditView = true;
		attentionEdit.setText(R.string.attention_complete);
		attentionCancel.setVisibility(View.VISIBLE);
		selectAll.setVisibility(View.VISIBLE);
		listGroup.setVisibility(View.GONE);
		getNextPageLoader().notifyDataSetChanged();
	}
	/**
	 * Leaves selectList as it is; the next showEditView clears it.
	 */
	private void showCommonView(){
		isEditView = false;
		attentionEdit.setText(R.string.attention_edit);
		attentionCancel.setVisibility(View.GONE);
		selectAll.setVisibility(View.GONE);
		listGroup.setVisibility(View.VISIBLE);
		getNextPageLoader().notifyDataSetChanged();
	}
	private void initAttentionPriceDown(){
		initAttentData(ATTENTION_TYPE_PRICE_DOWN);
	}
	private void initAttentionNew(){
		initAttentData(ATTENTION_TYPE_NEW);
	}
	private void initAttentionAll(){
		initAttentData(ATTENTION_TYPE_ALL);
	}
	/**
	 * Hides the previous list, picks the function ID, list view and stored loader for the type,
	 * then shows the new list. It reuses a loader that already holds products. Otherwise it builds
	 * a new one, stores it in the per-type field and requests page one.
	 */
	private void initAttentData(int type){
		showProgressBar();
		if (currentListView != null){
			currentListView.setVisibility(View.GONE);
		}
		hideNoDataView();
		String functionId;
		switch (type) {
		case ATTENTION_TYPE_PRICE_DOWN:
			functionId = FUNCTION_DOWN;
			currentListView = attentionListDown;
			currentNextPageLoader = downNextPageLoader;
			break;
		case ATTENTION_TYPE_NEW:
			functionId = FUNCTION_NEW;
			currentListView = attentionListNew;
			currentNextPageLoader = newNextPageLoader;
			break;
		case ATTENTION_TYPE_ALL:
			functionId = FUNCTION_ALL;
			currentListView = attentionListAll;
			currentNextPageLoader = allNextPageLoader;
			break;
		// An unknown type falls back to the all list.
		default:
			functionId = FUNCTION_ALL;
			currentListView = attentionListAll;
			currentNextPageLoader = allNextPageLoader;
			break;
		}
		if (currentListView != null){
			currentListView.setVisibility(View.VISIBLE);
		}
		// A tab whose loader is missing or empty is rebuilt and fetched again on each visit; a
		// filled one only hides the spinner.
		if (currentNextPageLoader == null || currentNextPageLoader.getAllProductList().size()<=0){
		currentNextPageLoader = new NextPageLoader(myActivity, currentListView, loadingLayout, functionId, params) {
			@Override
			protected void showError() {
				goneProgressBar();
			}

			@Override
			protected ArrayList<Product> toList(HttpResponse httpResponse) {
				JSONObjectProxy json = httpResponse.getJSONObject();
				ArrayList<Product> products = null;
				try {
					products = Product.toList(json.getJSONArray(FUNCTION_ALL),7);
				} catch (JSONException e) {
					hideNoDataView();
				}
				return products;
			}
			@Override
			public void setSelection(int i) {}
			/**
			 * 请求前写入当前用户pin
			 */
			protected void handleParamsBeforeLoading(){
				super.handleParamsBeforeLoading();
				try {
					getParams().put("pin",getPin());
				} catch (JSONException e) {
				}
			  }
			@Override
			public void onEnd(HttpResponse httpResponse) {
				super.onEnd(httpResponse);
			}
			@Override
			protected MySimpleAdapter createAdapter(final MyActivity myActivity, final AdapterView adapterView, final ArrayList<?> list) {
				goneProgressBar();
				MySimpleAdapter adapter = new MySimpleAdapter(myActivity, list,R.layout.my_attention_list_item,
						new String[] { "imageurl", "jdPrice", "adword" },
						new int[] { R.id.my_attention_item_pic,R.id.my_attention_item_jingdong_price,R.id.my_attention_item_add_time }){
					@Override
					public View getView(int position, View convertView,
							ViewGroup parent) {
						View view =  super.getView(position, convertView, parent);
						final Product product = (Product)getItem(position);
						/** 分享 */
						final ImageButton shareBtn = (ImageButton) view.findViewById(R.id.my_attention_item_share_button);
						/** 去购买 */
						final ImageButton buyBtn = (ImageButton) view.findViewById(R.id.my_attention_item_buy_button);
						/** 已抢完 */
						TextView soldText = (TextView) view.findViewById(R.id.my_attention_item_sold);
						/** 商品名称 */
						TextView nameText = (TextView) view.findViewById(R.id.my_attention_item_name);
						// Html.fromHtml renders the ad word in red right after the product name.
						String name = product.getName()+"<font color='red'>"+product.getAdWord()+"</font>";
						Spanned spanText = Html.fromHtml(name);
						nameText.setText(spanText);
						
						final CheckBox checkBox = (CheckBox) view.findViewById(R.id.my_attention_item_check);
						shareBtn.setClickable(true);
						ProductShow.shareProduct(shareBtn,product, product.getImageUrl(),myActivity.getHttpGroupaAsynPool());
						
						if (isEditView){
							checkBox.setVisibility(View.VISIBLE);
							shareBtn.setVisibility(View.GONE);
							buyBtn.setVisibility(View.GONE);
							// Rows are recycled, so the old listener is removed first; otherwise
							// setChecked would fire the previous row's listener and add or remove
							// the wrong product.
							checkBox.setOnCheckedChangeListener(null);
							checkBox.setChecked(selectList.contains(product));
							checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
								
								@Override
								public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
									// With 200 already held, a new check is undone and the limit
									// toast shown. The undo re-enters this listener on the
									// unchecked branch, which removes nothing and unchecks
									// select-all.
									if(checkBox.isChecked()){
										if(selectList.size() >= MAX_CANCEL_NUM ){
											checkBox.setChecked(false);
											showToast(myActivity, MyAttention.this.context.getString(R.string.attention_max_cancel_num)+MAX_CANCEL_NUM);
										}else{
											selectList.add(product);
											// The select-all box turns on once every loaded row is
											// selected.
											if(selectList.size() == getCount()){
												selectAll.setChecked(true);
											}
										}
									}else{
										selectList.remove(product);
										selectAll.setChecked(false);
									}	
									
								}
							});
						}else{
							checkBox.setVisibility(View.GONE);
							shareBtn.setVisibility(View.VISIBLE);
							buyBtn.setVisibility(View.VISIBLE);
						}
						// This runs after both branches, so the buy button stays hidden in edit
						// and normal mode.
						buyBtn.setVisibility(View.GONE);
						view.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								// 跳转到产品详情
								if (product != null) {
									// Reads currentNextPageLoader at click time. The bundle
									// carries the product id, the loader's page and page size, the
									// function ID captured when the loader was built, and the
									// loaded list wrapped as the single element of pgList.
									if (currentNextPageLoader != null){
										ProductDetailFragment.ProductDetailFragmentTM fragment = new ProductDetailFragment.ProductDetailFragmentTM();
										// 将分页条目加入到Fragment中
										ArrayList pgList = new ArrayList();
										pgList.add(currentNextPageLoader.getAllProductList());
										Bundle bundle2 = new Bundle();
										bundle2.putLong("id", product.getId());
										bundle2.putString("page",currentNextPageLoader.getPageNum()+"");
										bundle2.putString("pagesize",currentNextPageLoader.getPageSize()+"");
										bundle2.putString("totalevalution",product.getTotalEvaluation());
										bundle2.putString("functionId",functionId);
										bundle2.putParcelableArrayList("productList", pgList);
										bundle2.putSerializable("source", new SourceEntity("favoriteList", null));
										fragment.setBundle(bundle2);
										ApplicationManager.go(fragment);
									}
								}
							}
						});
						// Opens a one-item menu, then a confirm dialog. Confirming cancels the
						// favorite and passes the current loader so the row is removed on success.
						// Returning true consumes the long press so the click listener does not
						// also fire.
						view.setOnLongClickListener(new View.OnLongClickListener() {
							
							@Override
							public boolean onLongClick(View v) {
								String[] items = new String[1];
								items[0] = "取消收藏";
								AlertDialog.Builder builder = new AlertDialog.Builder(myActivity.getActivity());
								builder.setTitle("操作");
								builder.setItems(items, new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										switch (which) {
										case 0:
											dialog.dismiss();
											AlertDialog.Builder builder2 = new AlertDialog.Builder(myActivity.getActivity());
											builder2.setTitle(R.string.favorite_cancel_confirm);
											builder2.setMessage(R.string.favorite_cancel_confirm_message);
											builder2.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
												
												@Override
												public void onClick(DialogInterface dialog, int which) {
													cancelFavorites(myActivity,currentNextPageLoader, product);
													dialog.dismiss();
												}
											});
											builder2.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
												@Override
												public void onClick(DialogInterface dialog, int which) {
													dialog.dismiss();
												}
											});
											builder2.show();
											break;
										default:
											break;
										}
									}
								});
								builder.show();
								return true;
							}
						});
						
						return view;
					}
				};
				return adapter;
			}
		};
		
		// Stores the new loader in its per-type field so getNextPageLoader and later visits to
		// this tab find it.
		switch (type) {
		case ATTENTION_TYPE_PRICE_DOWN:
			downNextPageLoader = currentNextPageLoader;
			break;
		case ATTENTION_TYPE_NEW:
			newNextPageLoader = currentNextPageLoader;
			break;
		case ATTENTION_TYPE_ALL:
			allNextPageLoader = currentNextPageLoader;
			break;
		default:
			allNextPageLoader = currentNextPageLoader;
			break;
		}

		currentNextPageLoader.showPageOne();
		} else {
			goneProgressBar();
		}
	}
	
	public View getView() {
		return attentionView;
	}
	/**
	 * Posted through myActivity so the view changes run on the UI thread even when called from
	 * loader callbacks.
	 */
	private void showProgressBar() {
        myActivity.post(new Runnable(){
            @Override
            public void run() {
                mDataLoadProgress.setVisibility(View.VISIBLE);
                hideNoDataView();
            }
        });
    }
	
	/**
	 * The empty check runs when the posted runnable runs, not at call time. It shows the no-data
	 * view when the current type has no loader or no products.
	 */
	final void goneProgressBar() {
        myActivity.post(new Runnable(){
            @Override
            public void run() {
                mDataLoadProgress.setVisibility(View.GONE);
                if (getNextPageLoader() == null || getNextPageLoader().getAllProductList().size() < 1){
                	showNoDataView();
                }
            }
        });
    }
	/**
	 * Returns true only when the map holds a live bitmap for uri. A non-ImageView, a null map, a
	 * missing entry or a cleared soft reference all return false and leave the view unchanged.
	 */
	protected boolean bindImageView(View view, String uri, Map<String, SoftReference<Bitmap>> map) {
		boolean isRefresh = false;
		if (view instanceof ImageView) {
			ImageView imageView = (ImageView) view;
			if (map != null) {
				SoftReference<Bitmap> sr = map.get(uri);
				if (sr != null) {
					Bitmap bitmap = sr.get();
					if (bitmap != null) {
						imageView.setImageBitmap(bitmap);
						isRefresh = true;
					}
				}
			}
		}
		return isRefresh;
	}
	/**
	 * Returns an empty string when no user is logged in or the username is null, so the pin param
	 * is never null.
	 */
	static String getPin(){
		String userid="";
		User user = LoginControl.getLoginUser();
	    if(user!=null)
	    {
	    	userid=user.getUsername();
	    	if(userid==null)
	    	{
	    		userid="";
	    	}
	    }
	    return userid;
	}
	/**
	 * Posted so callers on network callback threads can show a toast.
	 */
	static void showToast(final MyActivity myActivity,final String msg){
		myActivity.post(new Runnable(){
            @Override
            public void run() {
            	JDToast.toast(myActivity.getThisActivity(), msg, Toast.LENGTH_SHORT);
           }
        });
	}
	/**
	 * Cancels on the server only; with no loader, no list is updated.
	 */
	public static void cancelFavorites(MyActivity myActivity,final Product product){
		cancelFavorites(myActivity,null, product);
	}
	/**
	 * Sends cancelFavorite with the product's fid. When flag is true it removes the product from
	 * the loader's list on the UI thread and refreshes, then shows the server message either way.
	 * A null JSON body shows nothing, a JSONException is only printed, and a network error shows a
	 * fixed toast.
	 */
	static void cancelFavorites(final MyActivity myActivity,final NextPageLoader nextPageLoader,final Product product){
				JSONObject params = new JSONObject();
				try {
							params.put("fid", product.getFid());
				} catch (JSONException e) {
					e.printStackTrace();
				}
				HttpSetting setting = new HttpSetting();
				setting.setFunctionId("cancelFavorite");
				setting.setJsonParams(params);
				setting.setListener(new HttpGroup.OnAllListener() {
					@Override
					public void onStart() {
						
					}
		
					@Override
					public void onProgress(int max, int progress) {
						
					}
		
					@Override
					public void onEnd(HttpResponse httpResponse) {
						if(httpResponse.getJSONObject()!=null){
							JSONObjectProxy json = httpResponse.getJSONObject();
							try {
								if(json.getBoolean("flag"))
								{
									if (nextPageLoader != null){
										myActivity.post(new Runnable() {
											@Override
											public void run() {
												nextPageLoader.modifyData(new NextPageLoader.ModifyDataRunnable() {
													
													@Override
													public void modifyData(ArrayList<Object> list) {
														// Removes by Product equality, so the copy held by
														// this row is matched even if the list was
														// reordered.
														list.remove(product);
													}
												});
												nextPageLoader.notifyDataSetChanged();
											}
										});
									}
									showToast(myActivity,json.getString("message"));
								}else{
									showToast(myActivity,json.getString("message"));
								}
						
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
		
					@Override
					public void onError(HttpError error) {
						showToast(myActivity,"取消收藏失败");
					}
					
				});
				// Queued on the activity's async pool; the request runs after this method returns.
				myActivity.getHttpGroupaAsynPool().add(setting);
	}
	private TextView noData;
	/**
	 * Shared with the row click handlers, which read it when clicked, so they act on whichever tab
	 * is current then.
	 */
	NextPageLoader currentNextPageLoader;
	private void showNoDataView(){
		myActivity.post(new Runnable() {
			@Override
			public void run() {
				// noData is null until init() runs, hence the check.
				if(noData != null){
					noData.setVisibility(View.VISIBLE);
				}
			}
		});
		
	}
	final void hideNoDataView(){
		myActivity.post(new Runnable() {
			@Override
			public void run() {
				if(noData != null){
					noData.setVisibility(View.GONE);
				}
			}
		});
	}
	/**
	 * Maps currentType to its stored loader and returns null when that tab has not been loaded
	 * yet.
	 */
	private NextPageLoader getNextPageLoader() {
		NextPageLoader nextPageLoader;
		switch (currentType) {
		case ATTENTION_TYPE_PRICE_DOWN:
			nextPageLoader = downNextPageLoader;
			break;
		case ATTENTION_TYPE_NEW:
			nextPageLoader = newNextPageLoader;
			break;
		case ATTENTION_TYPE_ALL:
			nextPageLoader = allNextPageLoader;
			break;
		default:
			nextPageLoader = allNextPageLoader;
			break;
		}
		return nextPageLoader;
	}
}
