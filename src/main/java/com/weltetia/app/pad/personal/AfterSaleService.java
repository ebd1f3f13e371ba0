/*
 * Shows the after-sale (returns) page in a WebDialog using the same two-pass show() cycle as the
 * account-security page. The first show() starts an asynchronous "ReturnBack" request and opens
 * the dialog with an empty URL. When the request ends or fails, show() is posted to the activity's
 * handler again. The second pass turns the first item's action and url into a browser address,
 * reloads the dialog with it, and resets the flags for the next visit.
 */
package com.weltetia.app.pad.personal;

import android.view.View;

import com.weltetia.app.pad.MainActivity;
import com.weltetia.app.pad.R;
import com.weltetia.app.pad.WebDialog;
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

public class AfterSaleService {
	private static final String TAG = "AfterSaleService";
	private WebDialog webDialog;
	private MainActivity mContext;
	private PersonalFragment mMyActivity;
	private String url;
	private BackExchange backExchange;
	private List<BackExchange> list = new ArrayList<BackExchange>();
	/**
	 * Set while a request is pending, so the next show() takes the resolve-and-reload branch.
	 */
	private boolean isLoaded = false;
	private boolean isInitView=false;

	public AfterSaleService(PersonalFragment myActivity) {
		mMyActivity = myActivity;
		// The fragment must already be attached to a MainActivity; otherwise the cast or the later
		// handler calls fail.
		mContext = (MainActivity) mMyActivity.getActivity();
		initView();
		isInitView=true;
	}

	private void loadData() {
		isLoaded = true;
		HttpSetting httpSetting = new HttpSetting();
		httpSetting.setFunctionId("jdHomeShowItem");
		httpSetting.putJsonParam("type", "ReturnBack");
		httpSetting.setNotifyUser(true);
		httpSetting.setListener(new HttpGroup.OnCommonListener() {

			@Override
			public void onReady(HttpSettingParams httpSettingParams) {

			}

			@Override
			public void onError(HttpError error) {
				// Errors also re-enter show(), so the loading flag is always cleared even when no
				// data came back.
				mContext.getHandler().post(new Runnable() {

					@Override
					public void run() {
						show();
					}
				});
			}

			@Override
			public void onEnd(HttpResponse httpResponse) {
				JSONObjectProxy jsonObject = httpResponse.getJSONObject();
				if (jsonObject != null) {
					JSONArrayPoxy jsonArray = jsonObject
							.getJSONArrayOrNull("subItemList");
					list = BackExchange.toList(jsonArray);
					// An empty list leaves url and backExchange unchanged, so a previously loaded
					// item is reused.
					if (list.size() > 0) {
						backExchange = list.get(0);
						url = backExchange.getUrl();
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

	private void initView() {
		if (webDialog != null) {
			webDialog = null;
		}
		webDialog = new WebDialog(mContext);
		webDialog.setHideBackButton(true);
		webDialog.setShowLoading(true);
		webDialog.setCloseBtnListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				webDialog.dismiss();
				// Unlike the account-security page, this always returns the fragment to its
				// previous view, so mMyActivity must be non-null.
				mMyActivity.backToLast();
			}
		});

	}

	public void show() {
		// The title is read on every call, but only the first pass uses it.
		String title = mContext.getResources().getString(
				R.string.personal_after_sale_service);
		if (!isLoaded) {
			loadData();
			if(!isInitView){
				initView();
			}
			webDialog.showWeb(title, "");
		} else {
			//通过代理的方式打开connect
			URLParamMap param=new URLParamMap();
			// url may be null if no item has ever arrived; in that case backExchange is also null
			// and the query below is skipped.
			param.put("to", url);
			if(backExchange!=null){
				CommonUtil.queryBrowserUrl(backExchange.getAction(), param, new CommonUtil.BrowserUrlListener() {
					
					@Override
					public void onComplete(String url) {
						if(mContext!=null){
							mContext.getHandler().post(new Runnable() {
								
								@Override
								public void run() {
									// The address from the callback replaces the empty URL given
									// to showWeb() on the first pass.
									webDialog.setWeburl(url);
									webDialog.reload();
								}
							});
						}
						
					}
				}, null);
			}
			
			// Clearing both flags makes the next show() rebuild the dialog and request the data
			// again.
			isLoaded = false;
			isInitView=false;
		}
	}
}
