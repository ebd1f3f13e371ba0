/*
 * Loads a list of order entries for a server function id and shows them in a rounded list inside a
 * given view, with a progress bar while loading and a reload layout on failure. The constructor
 * runs init, which finds the reload layout, list and progress bar that every later call uses.
 * onLoadList stores the id, queues an HTTP request on the activity's async pool, and on success
 * parses the JSON array stored under that same id into entries for the list adapter. Every
 * visibility change goes through the activity's post. The reload button repeats the last stored
 * id, and tapping an item with a url opens it in a WebDialog.
 */
package com.weltetia.app.pad.personal;

import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.weltetia.app.pad.R;
import com.weltetia.app.pad.WebDialog;
import com.weltetia.app.pad.adapter.MySimpleAdapter;
import com.weltetia.app.pad.frame.MyActivity;
import com.weltetia.common.controller.LoginControl;
import com.weltetia.common.entity.JdOrderStat;
import com.weltetia.common.http.HttpError;
import com.weltetia.common.http.HttpGroup;
import com.weltetia.common.http.HttpResponse;
import com.weltetia.common.http.HttpSetting;
import com.weltetia.common.utils.DPIUtil;
import com.weltetia.common.utils.JSONObjectProxy;
import com.weltetia.common.utils.URLParamMap;

import java.util.List;

public class OtherOrderList{
	private CornerListView mAllOrderListView = null;
	private View mAllOrderView = null;
	private RelativeLayout mReLoadLayout = null;
	private MyActivity mMyActivity = null;
	/**
	 * Holds the id last passed to onLoadList, which the reload button passes again.
	 */
	private String mFunctionId;
	private final String TAG = "OtherOrderList";
	private Button reLoadButton;
	private ProgressBar mDataLoadProgress = null;
	public OtherOrderList(MyActivity activity, View view){
		mDataLoadProgress = null;
		mMyActivity = activity;
		mAllOrderView = view;
		init();
	}
	
	/**
	 * The reload layout is hidden and the progress bar shown before the request, so a retry starts
	 * from the loading state.
	 */
	public void onLoadList(final String functionId){	
		mFunctionId = functionId;
		setLayoutVisiblie(View.GONE);
		showProgressBar();
		HttpSetting httpSetting = new HttpSetting();
		httpSetting.setFunctionId(functionId);
		httpSetting.setLocalFileCache(true);
		// 1800000 ms is 30 minutes of local file caching for this response.
		httpSetting.setLocalFileCacheTime(1800000L);
		httpSetting.setEffect(0);
		// The logged-in user's username is sent as the pin parameter.
		httpSetting.putJsonParam("pin", LoginControl.getLoginUser().getUsername());

		httpSetting.setListener(new HttpGroup.OnAllListener() {
			
			@Override
			public void onProgress(int discovered, int total) {
				
			}
			
			@Override
			public void onError(HttpError error) {	
				// A failed request hides the progress bar and shows the reload layout so the user
				// can retry.
				goneProgressBar();
				setLayoutVisiblie(View.VISIBLE);
			}
			
			@Override
			public void onEnd(HttpResponse httpResponse) {
				try{
					JSONObjectProxy jsonobject = httpResponse.getJSONObject();				
					// The array is read under the function id itself, so for
					// "allOrdersFunctionList" the entries come from the key
					// "allOrdersFunctionList".
					final List<JdOrderStat> data =JdOrderStat.toList(jsonobject.getJSONArrayOrNull(functionId));
					// An empty list makes remove(0) throw, and the catch below then treats it like
					// a failure and shows the reload layout.
					if(data != null){
						// The first entry is dropped before display. When toList returns null,
						// the progress bar is hidden and the reload layout is shown instead.
						data.remove(0);
						// The adapter is built inside a posted runnable, and the progress bar is
						// hidden by a second posted runnable.
						mMyActivity.post(new Runnable() {
							
							@Override
							public void run() {
								
								getAllInfoList(data);	
							}
						});					
						goneProgressBar();

					}else{
						goneProgressBar();
						setLayoutVisiblie(View.VISIBLE);
					}
				}catch(Exception e){
					e.printStackTrace();
					goneProgressBar();
					setLayoutVisiblie(View.VISIBLE);
				}			
			}
			
			@Override
			public void onStart() {
				
			}
		});
		mMyActivity.getHttpGroupaAsynPool().add(httpSetting);
	}
	
	/**
	 * Maps each entry's "icon" and "name" to the item's icon and text views, and replaces the
	 * list's adapter, background and layout params on every successful load.
	 */
	private void getAllInfoList(List<JdOrderStat> data , boolean isShowLoading){
		mAllOrderListView.setVisibility(View.VISIBLE);
		MySimpleAdapter msAdapter = 
				new MySimpleAdapter(mMyActivity, data, R.layout.app_my_jd_all_item, new String[]{"icon", "name"},
						new int[]{R.id.app_my_jd_item_icon, R.id.app_my_jd_item_text});
		mAllOrderListView.setAdapter(msAdapter);
		mAllOrderListView.setBackgroundResource(R.drawable.background_corners);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		// DPIUtil.dip2px converts dp to pixels, giving 7 dp of side margin and 10 dp of top and
		// bottom margin.
		lp.setMargins(DPIUtil.dip2px(7), DPIUtil.dip2px(10),DPIUtil.dip2px(7), DPIUtil.dip2px(10));
		
		 mAllOrderListView.setLayoutParams(lp);
		 mAllOrderListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Any exception in the tap handler is ignored, so a failing tap does nothing.
				try{			
					JdOrderStat orderStat = (JdOrderStat) parent.getItemAtPosition(position);
					String url = orderStat.getUrl(); 
					String titleName = orderStat.getName();
					
					// Only items with a non-empty url open a dialog, which gets the url under "to"
					// and uses the item's function id and name as its title.
					if(!TextUtils.isEmpty(url)){  
	                	
						URLParamMap paramMap = new URLParamMap();
						paramMap.put("to", url);
	   							
	   					WebDialog dialog = new WebDialog(mMyActivity.getActivity());
	   					dialog.showAppWeb(orderStat.getFunctionId(), titleName,paramMap);
						
					}
				}catch(Exception e){
					
				}
				
			}
		});
	}
	
	private void getAllInfoList(List<JdOrderStat> data){
		getAllInfoList(data, false);
	}
	
	/**
	 * The change is posted through the activity rather than set directly, like the progress bar
	 * helpers below.
	 */
	private void setLayoutVisiblie(final int flag){
		mMyActivity.post(new Runnable() {
			
			@Override
			public void run() {
				mReLoadLayout.setVisibility(flag);	
			}
		});
	}
	
	private void showProgressBar(){
		mMyActivity.post(new Runnable() {
			
			@Override
			public void run() {
				mDataLoadProgress.setVisibility(View.VISIBLE);				
			}
		});
	}
	
	private void goneProgressBar(){
		mMyActivity.post(new Runnable() {
			
			@Override
			public void run() {
				mDataLoadProgress.setVisibility(View.GONE);						
			}
		});
	}
	
	/**
	 * Must run before onLoadList, because the load and its callbacks read the three views found
	 * here.
	 */
	private void init(){
		mReLoadLayout = (RelativeLayout)mAllOrderView.findViewById(R.id.personal_order_list_reload);
		mAllOrderListView = (CornerListView) mAllOrderView.findViewById(R.id.my_order_all_corner_list);
		mDataLoadProgress = (ProgressBar)mAllOrderView.findViewById(R.id.load_otherorder_list_data_progress);
		
		reLoadButton = (Button)mReLoadLayout.findViewById(R.id.reload_button);
		reLoadButton.setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						onLoadList(mFunctionId);					
					}
				});
	}
}
