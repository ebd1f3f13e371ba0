package com.weltetia.app.pad.product;
import android.content.res.Resources;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.weltetia.app.pad.R;
import com.weltetia.app.pad.adapter.MySimpleAdapter;
import com.weltetia.app.pad.controller.ProductDetailBasicInfoController;
import com.weltetia.app.pad.frame.MyActivity;
import com.weltetia.app.pad.home.CursorInterface;
import com.weltetia.app.pad.utils.InflateUtil;
import com.weltetia.app.pad.utils.NextPageLoader;
import com.weltetia.common.entity.OrderComment;
import com.weltetia.common.http.HttpResponse;
import com.weltetia.common.utils.DPIUtil;
import com.weltetia.common.utils.JSONArrayPoxy;
import com.weltetia.common.utils.JSONObjectProxy;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Product detail screen: comment lists, the tab and radio-button setup,
 * and the web view content shown in tabs.
 */
public class ProductDetailFragment extends MyActivity implements
        CompoundButton.OnCheckedChangeListener, View.OnClickListener, CursorInterface, View.OnTouchListener {
    
    /**
     * One params instance is shared by every tab content view added through addView.
     */
    private static final ViewGroup.LayoutParams layoutParamsFF = new ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

    private long id;

    private String cid;

    private MyActivity myActivityContext;

    private ArrayList<Integer> tabId;
    private TabHost product_detail_left_tabhost;

    private FrameLayout tabContents;

    private ArrayList<View> tabContentViews;
    private ArrayList<CompoundButton> tabButtons;

    private ProductDetailBasicInfoController mBasicInfoController;
    private ArrayList<WebView> webViews;

    private JSONObject params;
    private NextPageLoader commentListContentGoodNextPageLoader;
    private NextPageLoader commentListContentBadNextPageLoader;
    private NextPageLoader commentListContentCenterNextPageLoader;

   
    private ListView commentListContentGood;
    private ListView commentListContentCenter;
    private ListView commentListContentBad;
    private ListView commentListContentAll;

    private int showScoreType;
    private TextView product_detail_comment_goodComment;
    private TextView product_detail_comment_centerComment;
    private TextView product_detail_comment_badComment;
    private TextView product_detail_comment_allComment;

    private Boolean[] hasLoadComments;

    private View view;

    private RadioGroup product_detail_extra_message_group;
    private LinearLayout product_detail_extra_message_group_cursor;

    private LinearLayout headRadioGroupCursor;

    private Resources resources;
    private float discussContentWidth;
    private Paint discussContentPaint;
    float discussCommentMinHeight;
    float discussCommentOneLineHeight;

    private RelativeLayout mDiscussLoadingLayout;
    private int radioButtonCount;
    private RadioGroup headRadioGroup;

    CompoundButton mButtonHeadView;

    private void showOrderCommentsUseData(List<OrderComment> orderComments, ListView listView, View v) {
        int length = orderComments.size();
        if(this.discussContentWidth != 0) {
            Rect rect = new Rect();
            mDiscussLoadingLayout.getGlobalVisibleRect(rect);
            // Usable text width is the loading layout's visible width minus the list margin on
            // both sides minus 4 px. For example, 800 - 2*20 - 4 = 756.
            this.discussContentWidth = rect.right - rect.left - (int) resources.getDimension(R.dimen.discuss_list_leftRight_margin) * 2 - 4;
            discussContentPaint.setTextSize(resources.getDimension(R.dimen.discuss_head_textSize));
        }
        float moreLines = 0;
        for (int index = 0; index < length; index++) {
            int moreLinesAdd = 0;
            // Only comments with a newline or at least 30 characters are measured; shorter ones
            // are taken to fit in the minimum row height.
            if (orderComments.get(index).getContent().contains("\n") || orderComments.get(index).getContent().length() >= 30) {
                String[] middleStr1 = orderComments.get(index).getContent().split("\n");
                // String.split drops trailing empty strings, so a comment that ends in a newline
                // is counted here as one extra line.
                if (orderComments.get(index).getContent().endsWith("\n")) {
                    moreLinesAdd += 1; // 末尾换行也算一行
                }
                // Each newline after the first segment adds a line, so "a\nb" adds 1.
                moreLinesAdd += (middleStr1.length - 1);
                for (int j = 0; j < middleStr1.length; j++) {
                    float totalw = this.discussContentPaint.measureText(middleStr1[j]);
                    // The compound int assignment truncates the sum each time. For example, 1 plus
                    // a 1500 px segment over a 756 px width gives 1 + 1.98, which is stored as 2.
                    moreLinesAdd += totalw / discussContentWidth;

                }
                moreLines += moreLinesAdd;
            }
        }
        
        // List height is the rows at 1.02 times their minimum height, plus one line height per
        // extra wrapped line, plus 4 px. For example, 3 rows at 40 with 2 extra lines of 20 gives
        // 122.4 + 40 + 4 = 166.
        final int height = (int) (orderComments.size() * (this.discussCommentMinHeight * 1.02) + discussCommentOneLineHeight * moreLines + 4);

        // The list's own LayoutParams object is changed here and set again on the UI thread so the
        // new height takes effect.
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
                // A blank user id shows a placeholder; otherwise the adapter's bound text stays.
                if (username.trim().equals("")) {
                    userTextView.setText("未知用户");
                }
                TextView timeTextView = (TextView) mView.findViewById(R.id.product_detial_discussComment_reply_creationTime);
                // Only the text before the first space of the bound creation time is kept after
                // the label.
                timeTextView.setText("发表日期"
                        + timeTextView.getText().toString().split(" ")[0]);
                // Alternate rows get different backgrounds by position parity.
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
                // With no comments the list is hidden and the no-data view inside v is shown
                // instead.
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

    private void showCommentContent(final int scoreType) {
        // The previous list is hidden and its label deselected before the new one is shown. Codes
        // other than 0, 1, 3 and 5 change nothing.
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
            // The "all" list starts no loading here.
            case 0:
                commentListContentAll.setVisibility(View.VISIBLE);
                product_detail_comment_allComment.setSelected(true);
                break;
            case 1:
                commentListContentBad.setVisibility(View.VISIBLE);
                product_detail_comment_badComment.setSelected(true);
                // Each list's first page is requested at most once. If the loader is still null,
                // the flag stays false so a later selection retries.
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
        // The params object is created lazily and the category id is added to it on every call.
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
        mBasicInfoController.queryProductBasicInfo(id, new ProductDetailBasicInfoController.ProductDetailBasicInfoListener() {
            @Override
            public void onEnd(HttpResponse httpResponse) {
                try {
					// A missing tabInfo makes jArray null; the exception from length() is caught
					// below and no tabs are built.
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
	                        // Entries without englishName or mUrl are skipped, but their index
	                        // still counts toward the ids below, so ids can have gaps.
	                        if (function == null || "".equals(function) || mUrl == null || "".equals(mUrl)) {
	                            continue;
	                        }
	                        if (buttonName == null || "".equals(buttonName)) {
	                            buttonName = getString(R.string.product_detail);
	                        }
	                        final String name = buttonName;
	                        // This shadows the product id field; it is the radio id, 2000 plus the
	                        // tabInfo index. Content ids use 3000 plus the index.
	                        final int id = i + 2000;
	                        final int contentId = i + 3000;
	                        // Only the first tab's radio is checked, which makes it the initially
	                        // shown tab.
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

    private void addView(ViewGroup parent, View child) {
        // A View can have only one parent, so it is detached first; otherwise addView throws
        // IllegalStateException.
        ViewGroup temp = (ViewGroup) child.getParent();
        if (temp != null) {
            temp.removeView(child);
        }
        parent.addView(child, layoutParamsFF);
    }


    private void handleTabContentData(String url, WebView webView, boolean flag) {
        final String fUrl = url;
        final WebView webViewF = webView;
        webViews.add(webView);
        final WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(true);
        webSettings.setNeedInitialFocus(false);
        // The wide viewport is enabled only when flag is true; every call here passes false.
        if(flag) {
            webSettings.setUseWideViewPort(true);
        }

        webSettings.setLoadWithOverviewMode(true);// 设置是否开启新的视图渲染模式，目的是将WebView中已溢出屏幕的内容重新改变大小并居中显示
        webSettings.setBuiltInZoomControls(true);
        // Network images stay blocked until onPageFinished lifts the block on this same settings
        // object.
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
            	// The reload button is shown only for failures on hosts containing 360buy.com or
            	// jd.com. A URL that cannot be parsed skips the check and still gets the button.
            	if(TextUtils.isEmpty(failingUrl)){
            		return;
            	}
            	try {
            		URL url = new URL(failingUrl);
            		String host = url.getHost();
            		if(TextUtils.isEmpty(host)){
            			return;
            		}
            		if(!(host.contains("360buy.com") || host.contains("jd.com"))){
            			return;
            		}
				} catch (MalformedURLException e) {
				}
            	
            	// The WebView is hidden and a reload button is added to its parent. A click
            	// removes the button and reloads the failed URL.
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
            
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true stops the WebView from following links, so taps on links inside a
                // tab do not navigate.
                return true;
            }
        });

        post(new Runnable() {
            @Override
            public void run() {
                // The client marker is appended with a literal "?", so it becomes the query string
                // of the tab URL.
                final String url = fUrl + "?client=" + "androidPad";
                webViewF.loadUrl(url);
            }
        });
    }

    /**
     * Runs only after the last tabInfo entry was accepted. The third radio is the only one passed
     * isLast true, and widths are set once all three exist.
     */
    private void createLocalRadio() {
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
        // Splits the group width evenly and leaves 2 px for each gap between buttons. For example,
        // (600 - 3*2) / 4 = 148.5, truncated to 148.
        final int width = (int) (((float) product_detail_extra_message_group.getWidth() - (radioButtonCount - 1) * 2) / radioButtonCount);
        for (int i = 0; i < count; i++) {
            View view = product_detail_extra_message_group.getChildAt(i);
            // This relies on the cursor row having a child at every radio index, as createRadio
            // guarantees.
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
        // Head radios are sized from the extra group's width, so both rows line up.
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
    	for (int i = 0; i < product_detail_extra_message_group.getChildCount(); i++) {
			View view = product_detail_extra_message_group.getChildAt(i);
			// A radio id that already exists is ignored, so no second button, cursor, tab or count
			// increment is made.
			if (view != null && view instanceof RadioButton && view.getId() == radioId) {
				return;
			}
		}
        // radioButtonCount counts only radios added here, and it is the divisor in the width
        // adjustment.
        radioButtonCount++;
        RadioButton button = (RadioButton)InflateUtil.inflate(R.layout.product_detail_info_radio_button, null);
        button.setText(buttonName);
        final int width = DPIUtil.dip2px(75);
        button.setId(radioId);
        RadioGroup.LayoutParams buttonLayoutParams = new RadioGroup.LayoutParams(width, getResources().getDimensionPixelSize(R.dimen.product_detail_tab_button_height));
        product_detail_extra_message_group.addView(button, buttonLayoutParams);
        button.setOnCheckedChangeListener(this);

        tabId.add(radioId);
        // A viewId of 0 marks a local radio: it gets a button and cursor but no TabHost tab.
        if (viewId != 0) {
            tabButtons.add(button);
            setupIntent(buildTabSpec(radioId + "", buttonName, R.drawable.product_detail_extra_button_selector,
                    viewId));
        }
        createRadioInHead(buttonName, radioId, viewId, isLast);
        // Each radio gets exactly one cursor view, so radio and cursor children share the same
        // index in their groups.
        createCursorForRadio(radioId, width);
    }

    private void createCursorForRadioInHead(int tag, int width) {
        final LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width, DPIUtil.dip2px(1));
        View view = new View(this.getActivity());
        view.setBackgroundColor(getResources().getColor(R.color.product_detail_navigation_below_bg_color));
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
        
        button.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(final CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    // Head and extra-group radios share ids, so checking a head radio checks its
                    // twin in the extra group.
                    product_detail_extra_message_group.check(buttonView.getId());
                    switch (buttonView.getId()) {
                        // The local radios 2101–2103 have no tab content, so the head selection is
                        // posted back to the last web tab the user chose.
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
                            // Remembers the last checked web-tab radio so the local-radio case
                            // above can restore it.
                            mButtonHeadView = buttonView;
                            buttonView.setTextColor(getResources().getColor(R.color.product_red_text_color));
                            // Cursor views are tagged with the boxed radio id, and findViewWithTag
                            // compares with equals, so the Integer id finds its cursor.
                            headRadioGroupCursor.findViewWithTag(buttonView.getId()).setBackgroundColor(getResources().getColor(R.color.product_red_text_color));
                            break;
                    }
                } else {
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

    private TabHost.TabSpec buildTabSpec(String tag, String label, int resIcon, int content) {
        TabHost.TabSpec spec = product_detail_left_tabhost.newTabSpec(tag).setIndicator(label,
                getResources().getDrawable(resIcon)).setContent(content);
        return spec;
    }
}
