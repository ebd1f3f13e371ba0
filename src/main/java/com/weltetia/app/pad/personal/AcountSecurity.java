/*
 * Shows the account-security page in a WebDialog, loading it in two passes through show(). On the
 * first pass, show() marks the data as loading, sends an asynchronous "AccountSecurity" request
 * and opens the dialog with an empty URL. When that request ends or fails, show() is posted again
 * to the main activity's handler. The second pass resolves a browser URL from the first returned
 * item's action and url, loads it into the dialog, then clears both flags so the next outside call
 * starts over with a new request and a new dialog.
 */
package com.weltetia.app.pad.personal;

import android.view.View;

import com.weltetia.app.pad.MainActivity;
import com.weltetia.app.pad.R;
import com.weltetia.app.pad.WebDialog;
import com.weltetia.app.pad.frame.MyActivity;
import com.weltetia.common.entity.BackExchange;
import com.weltetia.common.http.HttpError;
import com.weltetia.common.http.HttpGroup;
import com.weltetia.common.http.HttpResponse;
import com.weltetia.common.http.HttpSetting;
import com.weltetia.common.http.HttpSettingParams;
import com.weltetia.common.utils.CommonUtil;
import com.weltetia.common.utils.JSONArrayPoxy;
import com.weltetia.common.utils.JSONObjectProxy;
import com.weltetia.common.utils.URLParamMap;

import java.util.ArrayList;
import java.util.List;

public class AcountSecurity{

	private WebDialog webDialog;
	private MainActivity mContext;
	public static final String TAG="CountSecurity";
	private PersonalFragment mMyActivity;
	private String title;
	private String url;
	/**
	 * True from loadData() until the posted second show() runs; it decides which branch show()
	 * takes.
	 */
	private boolean isLoaded=false;
	private List<BackExchange> list=new ArrayList<BackExchange>();
	
	/**
	 * The first item of the last successful response; it stays set across later loads that return
	 * no items.
	 */
	private BackExchange backExchange;
	
	/**
	 * Cleared at the end of the second pass so the next first pass builds a new WebDialog.
	 */
	private boolean isInitView=false;

	
	public AcountSecurity(PersonalFragment myActivity){
		mMyActivity=myActivity;
		mContext = MyActivity.getMainActivity();
		initView();
		isInitView=true;
	}
	/**
	 * With no fragment, mMyActivity stays null, so the close button only dismisses the dialog.
	 */
	public AcountSecurity(){
		mContext = MyActivity.getMainActivity();
		initView();
		isInitView=true;
	}
	private void initView(){
		if(webDialog!=null){
			webDialog=null;
		}
		webDialog = new WebDialog(mContext);
		webDialog.setHideBackButton(true);
		webDialog.setShowLoading(true);
		webDialog.setCloseBtnListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				webDialog.dismiss();
				if(mMyActivity!=null){
					mMyActivity.backToLast();
				}
			}
		});
		// The title is read once per initView() and reused by every first pass.
		title=mContext.getResources().getString(R.string.personal_acount_security);
	}
	public void show(){
		if(!isLoaded){
			loadData();
			if(!isInitView){
				initView();
			}
			webDialog.showWeb(title,"");
		}else{
			
			//通过代理的方式打开connect
			URLParamMap param=new URLParamMap();
			// The item's url travels as the "to" parameter, and the callback receives the address
			// to open.
			param.put("to", url);
			// When no item has ever arrived, nothing is loaded here, but the flags below are still
			// reset.
			if(backExchange!=null){
				CommonUtil.queryBrowserUrl(backExchange.getAction(), param, new CommonUtil.BrowserUrlListener() {
					
					@Override
					public void onComplete(String url) {
						if(mContext!=null){
							// The dialog is updated inside a runnable posted to the activity's
							// handler, not directly in the callback.
							mContext.getHandler().post(new Runnable() {
								
								@Override
								public void run() {
									webDialog.setWeburl(url);
									webDialog.reload();
								}
							});
						}
						
					}
				}, null);
			}
			
			// Resetting here makes the next show() call refetch the data, for example each time
			// the user reopens the page.
			isLoaded=false;
			isInitView=false;
		}
	}
	private void loadData(){
		isLoaded=true;
		HttpSetting httpSetting = new HttpSetting();
		httpSetting.setFunctionId("jdHomeShowItem");
		httpSetting.putJsonParam("type", "AccountSecurity");
		httpSetting.setNotifyUser(true);
		httpSetting.setListener(new HttpGroup.OnCommonListener() {
			
			@Override
			public void onReady(HttpSettingParams httpSettingParams) {
				
			}
			
			@Override
			public void onError(HttpError error) {
				// A failed request still runs the second pass, so the flags are reset and a later
				// show() retries.
				mContext.getHandler().post(new Runnable() {
					
					@Override
					public void run() {
						show();
					}
				});
			}
			
			@Override
			public void onEnd(HttpResponse httpResponse) {
				JSONObjectProxy jsonObject=httpResponse.getJSONObject();
				if(jsonObject!=null){
					JSONArrayPoxy jsonArray=jsonObject.getJSONArrayOrNull("subItemList");
					// Only item 0 is used; with three items returned, only the first item's url
					// and action are kept.
					list=BackExchange.toList(jsonArray);
					if(list.size()>0){
						backExchange=list.get(0);
						url=backExchange.getUrl();
					}
				}
				mContext.getHandler().post(new Runnable() {
					
					@Override
					public void run() {
						show();
					}
				});
			}
		});
		mContext.getHttpGroupaAsynPool().add(httpSetting);
	}
}
