/*
 * Shows a customer-service page in a WebDialog that starts empty and is then pointed at a url
 * resolved from a server request. The isLoaded and isInitView flags decide which pass show runs.
 * loadData sets isLoaded and fetches the "jdHomeShowItem" items of type "tbis". Both request
 * callbacks post show back to the main activity's handler. After the second pass both flags are
 * cleared, so the next show builds a new dialog and fetches again. Closing the dialog also sends
 * the personal fragment back to its previous page.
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

/**
 * 客服服务电话弹出层
 */
public class PhoneService {

    private static final String TAG = "PhoneService";

    private MainActivity mContext;
    /**
     * Replaced by each successful response's parsed "subItemList".
     */
    private List<BackExchange> list = new ArrayList<BackExchange>();
    /**
     * Set from the first list entry only when the list is non-empty. It is never cleared, so a
     * later empty response keeps the earlier item.
     */
    private BackExchange backExchange; // 售后服务
    private String url;
    private String title;

    private WebDialog webDialog;
    private PersonalFragment personalFragment;

    /**
     * True from the start of loadData until the second pass of show ends, so the callback's show
     * call takes the else branch.
     */
    private boolean isLoaded = false;
    private boolean isInitView = false;

    public PhoneService(PersonalFragment personalFragment) {

    	this.personalFragment = personalFragment;
        // The dialog is built once here, and again in show after each finished cycle has cleared
        // isInitView.
        this.mContext = (MainActivity) personalFragment.getActivity();

        this.initView();
        this.isInitView = true;

    }

    private void initView() {
        if (this.webDialog != null) {
            this.webDialog = null;
        }
        this.webDialog = new WebDialog(this.mContext);
        this.webDialog.setHideBackButton(true);
        this.webDialog.setShowLoading(true);

        this.webDialog.setCloseBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                webDialog.dismiss();
                // 返回上一页面
                personalFragment.backToLast();
            }
        });
        // Used as the dialog title in the first pass.
        title = mContext.getResources().getString(R.string.personal_phone_service);
    }

    /**
     * Runs in two passes. The first call starts loadData and opens the dialog with an empty url.
     * When the request ends or fails, show() runs again and takes the else branch. That branch
     * resolves the first sub item's action into a browser url and loads it.
     */
    public void show() {
        if (!isLoaded) {
            loadData();
            if (!this.isInitView) {
                this.initView();
            }
            // The dialog opens with an empty url while the request runs, and shows loading because
            // setShowLoading was enabled.
            this.webDialog.showWeb(title, "");
        } else {
            // With no item parsed so far, the flags are reset and the dialog keeps its empty page.
            if (this.backExchange == null) {
                this.isLoaded = false;
                this.isInitView = false;
                return;
            }
            URLParamMap param = new URLParamMap();
            param.put("to", this.url);
            // The item's action and its url under "to" are turned into a browser url. That url is
            // applied and reloaded on the activity's handler.
            CommonUtil.queryBrowserUrl(this.backExchange.getAction(), param, new CommonUtil.BrowserUrlListener() {
                @Override
                public void onComplete(final String url) {
                    if (mContext != null) {
                        mContext.getHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                // 转入web
                                webDialog.setWeburl(url);
                                webDialog.reload();
                            }
                        });
                    }
                }
            }, null);

            // The flags are reset right away, before the browser url query completes.
            this.isLoaded = false;
            this.isInitView = false;
        }
    }

    // 数据访问
    private void loadData() {
        this.isLoaded = true;
        HttpSetting httpSetting = new HttpSetting();

        httpSetting.setFunctionId("jdHomeShowItem");
        httpSetting.putJsonParam("type", "tbis");

        //是否提醒用户
        httpSetting.setNotifyUser(true);

        httpSetting.setListener(new HttpGroup.OnCommonListener() {

            @Override
            public void onReady(HttpSettingParams httpSettingParams) {

            }

            @Override
            public void onError(HttpError error) {

                // A failed request still calls show, so the second pass runs and resets the flags.
                mContext.getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        show();
                    }
                });
            }

            @Override
            public void onEnd(HttpResponse response) {

                JSONObjectProxy jsonObject = response.getJSONObject();
                // A null JSON object skips parsing but still calls show below.
                if(jsonObject != null) {
                	JSONArrayPoxy jsonArray = jsonObject.getJSONArrayOrNull("subItemList");
                	list = BackExchange.toList(jsonArray);
                	if (list.size() > 0){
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

        this.mContext.getHttpGroupaAsynPool().add(httpSetting);
    }

}
