/*
 * Builds a four-tab "more" panel (settings, help centre, feedback, about) that showDialog wraps in
 * a JDDialog. The three-argument constructor inflates the root view, adds the tab contents,
 * attaches the radio buttons that switch tabs, and fills the settings tab at once. The help,
 * feedback and about tabs are rebuilt each time their radio button becomes checked. Push switches
 * and quiet hours are stored in SharedPreferences. Network calls go through the activity's async
 * HTTP pool or PushMessageUtils, and their callbacks update views through myActivity.post. The
 * help WebView and the subscription list share one loading overlay, held in rootFrameLayout and
 * modal.
 */
package com.weltetia.app.pad.more;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.net.UrlQuerySanitizer;
import android.net.http.SslError;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CacheManager;
import android.webkit.CacheManager.CacheResult;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.weltetia.app.pad.PadApplication;
import com.weltetia.app.pad.R;
import com.weltetia.app.pad.frame.MyActivity;
import com.weltetia.app.pad.utils.InflateUtil;
import com.weltetia.app.pad.utils.ui.JDDialog;
import com.weltetia.app.pad.utils.ui.JDToast;
import com.weltetia.common.MyApplication;
import com.weltetia.common.config.Configuration;
import com.weltetia.common.controller.LoginControl;
import com.weltetia.common.controller.LoginUser;
import com.weltetia.common.entity.MessageCategory;
import com.weltetia.common.http.HttpError;
import com.weltetia.common.http.HttpGroup.OnAllListener;
import com.weltetia.common.http.HttpGroup.OnCommonListener;
import com.weltetia.common.http.HttpResponse;
import com.weltetia.common.http.HttpSetting;
import com.weltetia.common.http.HttpSettingParams;
import com.weltetia.common.service.MessagePullService;
import com.weltetia.common.utils.AlarmUtils;
import com.weltetia.common.utils.CommonUtil;
import com.weltetia.common.utils.DPIUtil;
import com.weltetia.common.utils.GlobalInitialization;
import com.weltetia.common.utils.JDStringUtils;
import com.weltetia.common.utils.JSONObjectProxy;
import com.weltetia.common.utils.PushMessageUtils;
import com.weltetia.common.utils.StatisticsReportUtil;
import com.weltetia.common.utils.TimeUtils;
import com.weltetia.common.utils.URLParamMap;
import com.weltetia.common.utils.ui.DialogController;
import com.weltetia.common.utils.ui.wheelview.NumericWheelAdapter;
import com.weltetia.common.utils.ui.wheelview.OnWheelChangedListener;
import com.weltetia.common.utils.ui.wheelview.WheelView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * Acts as the checked-change listener for all four tab radio buttons and as the dismiss listener
 * of the JDDialog it creates.
 */
public class MoreDialog implements OnCheckedChangeListener,
		DialogInterface.OnDismissListener {

	/**
	 * The private "jdAndroidClient" preferences, opened in initMsgPushAndWidgets. They hold the
	 * push switch, the quiet-hours flag and the quiet hours. The field is null until that method
	 * runs, so initMsgSetView and setEventAndAdapter must come after it.
	 */
	private SharedPreferences sharedPreferences;

	/**
	 * 选区
	 */
	private RadioGroup radio;
	/**
	 * 内容
	 */
	TabHost moreTabHost;

	/**
	 * 根视图
	 */
	private View moreView;
	/**
	 * 信息提示
	 */
	private TextView msgFilterText;
	/**
	 * 管理消息页开关
	 */
	private ToggleButton msgUpdateSwitch;
	/**
	 * 消息类型list页
	 */
	private LinearLayout msgTypeListlayout;
	/**
	 * 消息类型
	 */
	private ArrayList<MessageCategory> msgCategories;
	/**
	 * 静音时间页开关
	 */
	private ToggleButton silenceTimeToggleButton;
	/**
	 * 静音时间布局
	 */
	private RelativeLayout silenceTimeLayout;
	/**
	 * 信息订阅布局
	 */
	private RelativeLayout messagePushFilterLayout;
	
	/**
	 * 时间显示
	 */
	private TextView silenceTimeView;
	/**
	 * 信息订阅点击布局
	 */
	private RelativeLayout msgPushLayout;
	/**
	 * 箭头
	 */
	private ImageView moreArrowImage;


	/**
	 * 清除缓存图片
	 */
	private RelativeLayout moreClearCachePictureLayout;
	/**
	 * 静音时间设置对话框
	 */
	private DialogController silenceTimeDialog;
	/**
	 * 静音时间（开始时间和结束时间）
	 */
	private int startHour, endHour , startHourTemporary , endHourTemporary;
	/**
	 * 开始时间
	 */
	private WheelView startTime;
	/**
	 * 结束时间
	 */
	private WheelView endTime;
	/**
	 * 检查新版本
	 */
	private RelativeLayout moreCheckUpdate;

	/**
	 * Assigned only when the CBTMode property is true and null otherwise, which is why
	 * setEventAndAdapter checks it before adding a listener.
	 */
	private RelativeLayout moreTest;


	/**
	 * 意见反馈
	 */
	private TextView moreFeedbackTypeSpinnerTextView;
	private EditText moreFeedbackContentEditext;
	private Button moreFeedbackSubmitButton;
	private EditText moreFeedbackContactWayEditext;
	private ProgressBar progressBarSubmit;

	/**
	 * Labels for the feedback type picker. The spinner text view keeps the index of the chosen
	 * label as its Integer tag.
	 */
	private String[] items;
	/**
	 * 版本信息
	 */
	private TextView moreAboutCopyRightTextView;

	/**
	 * 上下文
	 */
	private Context context;
	/**
	 * 弹出窗口
	 */
	private JDDialog jdDialog;
	/**
	 * 菊花图
	 */
	private ProgressBar mProgressBar;
	/**
	 * 加载动画层
	 */
	private RelativeLayout loadingLayout;
	/**
	 * 主界面
	 */
	private MyActivity myActivity;
	/* 帮助中心页面变量 */
	/**
	 * 前一个URL
	 */
	private String oldUrl;
	/**
	 * 本页面URL
	 */
	private String url;
	/**
	 * webview
	 */
	private WebView webView;
	/**
	 * webview的layout
	 */
	private LinearLayout webViewLayout;

	/* 根帧布局 */
	private ViewGroup rootFrameLayout;
	/* 转圈动画 */
	private ViewGroup modal;
	/**
	 * log名字
	 */
	private static final String TAG = "MoreDialog";
	/**
	 * 浏览地址栏中JS回调的字符串
	 */
	private static final String JD_GET_HTML_CODE_OBJ = "jd_android_obj";
	/**
	 * 登陆页面，判断用
	 */
	private static final String LOGIN_PATH = "/user/login.action";
	/**
	 * 刷新缓存类
	 */
	private RefreshCache refreshCache = new RefreshCache();
	/**
	 * 是否正在处理登录页
	 */
	private boolean loginFlag = false;
	/**
	 * 是否从浏览器和客户端登录同步 true 是 ，false 不是
	 */
	private boolean loginStateSynchro = false;
	
	ToggleButton moreToggleButton = null;
	TextView upToggleTextView = null;
	
	/**
	 * Looked up again from a fresh layout each time setHost builds its dialog.
	 */
	private EditText hostEt,mhostEt,msghostEt,paihostEt;
	private CheckBox is_testmode;

	// 构造方法
	public MoreDialog(Context context) {
		// Only stores the context. Unlike the three-argument constructor it inflates no views, so
		// moreView stays null.
		this.context = context;
	}

	/**
	 * myActivity is assigned before initView because the listeners that initView attaches capture
	 * it. The whole view tree is ready before showDialog is called.
	 */
	public MoreDialog(Context context, MyActivity myActivity,
			int theme) {
		this.context = context;
		this.myActivity = myActivity;
		initView();
	}

	private void initView() {
		// Inflated without a parent; the root is later handed to JDDialog as its content.
		moreView = InflateUtil.inflate(R.layout.more_dialog, null);

		radio = (RadioGroup) moreView.findViewById(R.id.more_radio);

		// Must run first, because the settings, help, feedback and about layouts are inflated into
		// the TabHost here. Before that, findViewById on moreView cannot reach their widgets.
		initTabs();
		initRadios();
		operateSettingPage();

	}

	/**
	 * The order matters. The first call opens sharedPreferences and finds the wheels and layouts.
	 * The second reads the stored hours into those wheels and finds msgUpdateSwitch and
	 * silenceTimeView. The third reads all of these to set the initial states and listeners.
	 */
	private void operateSettingPage() {
		initMsgPushAndWidgets();
		initMsgSetView();
		setEventAndAdapter();
	}

	private void operateFeedbackPage() {
		// Runs on every check of the feedback radio. It finds the views again, resets the type to
		// items[0], and replaces the click listeners, so typed text stays but the chosen type does
		// not.
		progressBarSubmit = (ProgressBar) moreView
				.findViewById(R.id.more_feedback_submit_button_progressbar);
		progressBarSubmit.setVisibility(View.GONE);
		moreFeedbackContentEditext = (EditText) moreView
				.findViewById(R.id.more_feedback_content_editext);
		moreFeedbackSubmitButton = (Button) moreView
				.findViewById(R.id.more_submit_button);
		moreFeedbackContactWayEditext = (EditText) moreView
				.findViewById(R.id.more_feedback_contact_way_editext);
		moreFeedbackTypeSpinnerTextView = (TextView) moreView
				.findViewById(R.id.more_feedback_type_spinner_textview);
		items = context.getResources().getStringArray(
				R.array.more_feedback_type_array);
		moreFeedbackTypeSpinnerTextView.setText(items[0]);
		// The tag carries the selected index so the picker can preselect it. Both writers store an
		// Integer (the one inside the picker by autoboxing), so the cast below holds.
		moreFeedbackTypeSpinnerTextView.setTag(new Integer(0));
		moreFeedbackTypeSpinnerTextView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
						context);
				// Clears any error shown on the type field before the picker opens.
				moreFeedbackTypeSpinnerTextView.setError(null);
				alertDialogBuilder.setTitle(context.getResources().getString(
						R.string.more_feedback_type));
				final Integer whichChosed = (Integer) moreFeedbackTypeSpinnerTextView
						.getTag();
				alertDialogBuilder.setSingleChoiceItems(items,
						whichChosed.intValue(),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								moreFeedbackTypeSpinnerTextView.setTag(which);
								moreFeedbackTypeSpinnerTextView
										.setText(items[which]);
								dialog.dismiss();
							}
						});
				alertDialogBuilder.show();
			}
		});
		moreFeedbackSubmitButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Content that is empty after trimming only shows an error on the field; nothing
				// is sent or saved.
				if (TextUtils.isEmpty(moreFeedbackContentEditext.getText()
						.toString().trim())) {
					moreFeedbackContentEditext.setError(JDStringUtils
							.getErrorSpanned(context
									.getString(R.string.more_feedback_error)));
				} else {
					/** 键盘的隐藏 **/
					InputMethodManager imm = (InputMethodManager) myActivity
							.getThisActivity().getSystemService(
									Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(moreView.getWindowToken(), 0);
					// Stays disabled until onError or onEnd re-enables it, which blocks a second
					// submit while a request is pending.
					moreFeedbackSubmitButton.setEnabled(false);
					progressBarSubmit.setVisibility(View.VISIBLE);
					// The contact text is stored under FEEDBACKER_CONTACT before the request is
					// sent, so it is kept whether or not sending succeeds.
					CommonUtil.getJdSharedPreferences()
							.edit()
							.putString("FEEDBACKER_CONTACT",
									moreFeedbackContactWayEditext.getText().toString()).commit();
					/**
					 * 提交意见数据调用网络接口
					 */
					HttpSetting httpSetting = new HttpSetting();
					// The Editable and CharSequence values go in as they are; "type" sends the
					// visible label, not the index kept in the tag.
					httpSetting.putJsonParam("contact",
							moreFeedbackContactWayEditext.getText());
					httpSetting.putJsonParam("type",
							moreFeedbackTypeSpinnerTextView.getText());
					httpSetting.putJsonParam("partner",
							Configuration.getProperty("partner", ""));
					httpSetting.putJsonParam("content",
							moreFeedbackContentEditext.getText());

					httpSetting.setFunctionId("feedBack");
					httpSetting.setPost(true);
					httpSetting.setListener(new OnAllListener() {
						@Override
						public void onStart() {

						}

						@Override
						public void onProgress(int max, int progress) {

						}

						// Success clears the fields and failure keeps them; both re-enable the
						// button. View changes go through myActivity.post because this listener is
						// not called on the UI thread.
						@Override
						public void onError(HttpError error) {
							JDToast.toastOnUIThread(myActivity.getActivity(),
									myActivity.getActivity().getResources()
											.getString(R.string.send_failed),
									0);
							myActivity.post(new Runnable() {
								public void run() {
									progressBarSubmit.setVisibility(View.GONE);
									moreFeedbackSubmitButton.setEnabled(true);
								}
							});

						}

						@Override
						public void onEnd(HttpResponse httpResponse) {
							// Every response that reaches onEnd counts as success; the body is not
							// read.
							JDToast.toastOnUIThread(myActivity.getActivity(),
									myActivity.getActivity().getResources()
											.getString(R.string.send_success),
									0);
							myActivity.post(new Runnable() {
								public void run() {
									progressBarSubmit.setVisibility(View.GONE);
									moreFeedbackContactWayEditext.setText("");
									moreFeedbackContentEditext.setText("");
									moreFeedbackSubmitButton.setEnabled(true);
								}
							});
						}
					});

					// Queued on the activity's async pool. The button and spinner change back only
					// through the listener callbacks above.
					myActivity.getHttpGroupaAsynPool().add(httpSetting);

				}

			}
		});
	}

	private void operateAboutPage() {
		// Runs on every check of the about radio, so the version label is reset and the "about"
		// request is sent again each time.
		moreAboutCopyRightTextView = (TextView) moreView
				.findViewById(R.id.more_about_product_copy_right_textview);
		TextView moreAboutProductVersion = (TextView) moreView
				.findViewById(R.id.more_about_product_version_textview);
		moreAboutProductVersion.setText("for Android Pad V"
				+ StatisticsReportUtil.getSoftwareVersionName());
		showAboutContent();
		moreAboutCopyRightTextView.setText(R.string.pg_more_help_lb_copy_right);
	}

	/**
	 * 显示关于我们内容
	 */
	private void showAboutContent() {
		HttpSetting httpSetting = new HttpSetting();
		httpSetting.setFunctionId("about");
		httpSetting.setListener(new OnCommonListener() {

			@Override
			public void onError(HttpError error) {
			}

			@Override
			public void onEnd(HttpResponse response) {
				JSONObjectProxy jsonObject = response.getJSONObject();
				// getStringOrNull may give null, and that value is passed to setText unchanged.
				final String productCopyRight = jsonObject
						.getStringOrNull("iphoneVersion");
				myActivity.post(new Runnable() {
					public void run() {
						moreAboutCopyRightTextView.setText(productCopyRight);
					}
				});

			}

			@Override
			public void onReady(HttpSettingParams httpSettingParams) {

			}
		});
		// onError above does nothing, so on failure the user sees only whatever HttpGroup shows
		// for notifyUser.
		httpSetting.setNotifyUser(true);
		myActivity.getHttpGroupaAsynPool().add(httpSetting);

	}

	// 显示帮助中心
	private void operateHelpCenterPage() {
		// Each time the help tab is checked, the previous WebView is detached and destroyed, and a
		// fresh one is built for the stored help URL.
		if (webViewLayout != null) {
			// 移除旧的webview
			webViewLayout.removeAllViews();
		}
		if (webView != null) {
			webView.destroy();
		}

		webViewLayout = (LinearLayout) moreView
				.findViewById(R.id.more_help_center_webview_layout);

		final RelativeLayout helpCenterLayout = (RelativeLayout) moreView
				.findViewById(R.id.more_help_center);
		// 地址栏中的路径
		url = myActivity.getStringFromPreference("helpurl");
		webView = new WebView(context);
		// 判断大屏和小屏字体大小调整
		if (DPIUtil.isBigScreen() || DPIUtil.getDensity() <= 1) {
			// 大屏幕则显示原生字体
		} else {
			// 小屏幕则显示小字体
			WebSettings webSettings = webView.getSettings();
			// 缩小浏览字体尺寸
			webSettings.setTextSize(WebSettings.TextSize.SMALLER);
		}
		// 滚动条显示在内容外侧并覆盖
		webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		// 开启js开关
		webView.getSettings().setJavaScriptEnabled(true);
		// 本站页面添加js刷新缓存
		updateJavascriptInterface(url);
		// 以下设置能否获得焦点
		webView.requestFocus();

		// 关闭缩放控件
		webView.getSettings().setBuiltInZoomControls(false);
		// The load is posted. oldUrl is set to the start URL first, so the first onPageStarted
		// already has a URL to pass to the save script.
		myActivity.post(new Runnable() {
			@Override
			public void run() {
				oldUrl = url;
				webView.loadUrl(url);
			}
		});

		webView.setWebViewClient(new WebViewClient() {
			/**
			 * 检查loginUrl
			 * 
			 * @param url
			 * @return
			 */
			private boolean checkUrl(String url) {
				// A true result makes onPageStarted stop the load. Only hosts accepted by
				// isConfiguredHost are checked. A login page is blocked while a sync is running
				// (loginFlag). A login page reached while the client is logged in starts a sync
				// the first time; if loginStateSynchro is still set, it shows a sync failure
				// prompt and clears the flag. A target=_blank query opens the system browser
				// instead.
				Uri uri = Uri.parse(url);
				// 用于登陆
				if (isConfiguredHost(url)) {
					if (LOGIN_PATH.equals(uri.getPath())) {
						// loginFlag stays true from the start of loginStateSynchro until its
						// callback loads the returned URL.
						if (loginFlag) {
							return true;
						}
						if (LoginUser.hasLogin()) {
							// loginStateSynchro is cleared only when a page off the login path
							// finishes loading. Landing on the login page again while it is still
							// set means the synced login did not take.
							if (loginStateSynchro) {
								DialogController dialogController = new DialogController();
								dialogController.setTitle(context
										.getResources().getString(
												R.string.prompt));
								dialogController.setMessage(context
										.getResources()
										.getString(
												R.string.login_state_synchro_fail));
								dialogController.setNeutralButton(context
										.getResources().getString(
												R.string.ok));
								dialogController.init(myActivity
										.getActivity());
								dialogController.show();
								loginStateSynchro = false;
								return true;
							} else {
								loginFlag = true;
								loginStateSynchro = true;
								loginStateSynchro(uri);
								return true;
							}
						}
					}
					// When there is no target parameter, getValue gives null, and the equals check
					// below is false.
					String target = new UrlQuerySanitizer(uri.toString())
							.getValue("target");
					if ("_blank".equals(target)) {
						CommonUtil.toBrowser(uri);
						return true;
					}
				}
				return false;
			}

			/**
			 * 非http/https协议的链接返回true
			 * 
			 * @param uri
			 * @return
			 */
			private boolean checkUrl2(Uri uri) {
				// Any scheme other than http and https (for example tel: or mailto:) is swallowed;
				// the link is neither loaded nor handed to another app.
				String scheme = uri.getScheme(); // 取得是什么协议的链接
				if (!scheme.equals("http") && !scheme.equals("https")) {
					return true;
				}
				return false;
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				return checkUrl2(Uri.parse(url)) ? true : super
						.shouldOverrideUrlLoading(view, url);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// stop loading
				boolean result = checkUrl(url);
				if (result) {
					webView.stopLoading();
				} else {
					// A blocked URL never shows the overlay; for any other URL it covers the help
					// tab until onPageFinished or an error removes it.
					showLoadingDialog(helpCenterLayout);
					if (!TextUtils.isEmpty(oldUrl)) {
						// Asks the page still on screen to pass its HTML, labelled with oldUrl, to
						// RefreshCache.save. The bridge checked here is still the one set for the
						// previous page, because updateJavascriptInterface for the new URL runs
						// only afterwards. oldUrl then moves on to the new URL.
						view.loadUrl("javascript:window." + JD_GET_HTML_CODE_OBJ
								+ ".save('" + oldUrl
								+ "', '<head>' + document."
								+ "getElementsByTagName('html')[0].innerHTML+'</head>');");
					}
					updateJavascriptInterface(url);
					oldUrl = url;
					super.onPageStarted(view, url, favicon);
				}
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				// 移除加载loading
				removeLoadingDialog();
				// Ends the sync state once a page outside the login path has finished, so a later
				// visit to the login page can start a new sync.
				if (loginStateSynchro) {
					if (!LOGIN_PATH.equals(Uri.parse(url).getPath())) {
						loginStateSynchro = false;
					}
				}
				super.onPageFinished(view, url);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				// 移除加载loading
				removeLoadingDialog();
				// 开启WEBVIEW中的平台通知
				WebView.enablePlatformNotifications();
				super.onReceivedError(view, errorCode, description, failingUrl);
			}

			@Override
			public void onReceivedSslError(WebView view,
					SslErrorHandler handler, SslError error) {
				// 移除加载loading
				removeLoadingDialog();
				// 证书错误时由默认处理取消加载
				super.onReceivedSslError(view, handler, error);
			}

		});
		// 回退图层事件
		webView.setOnKeyListener(new View.OnKeyListener() {
			// 监听webview浏览器返回键
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean menuBack = false;
				// Only the back key is handled. While history remains it is consumed and goes back
				// once on release, and otherwise it passes on so the dialog can handle back.
				if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
					if (event.getAction() == KeyEvent.ACTION_UP) {
						webView.goBack();
					}
					menuBack = true;
				}
				return menuBack;
			}
		});
		// The new WebView fills the help layout; it replaces the views removed at the top of this
		// method.
		webViewLayout.addView(webView, new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));

	}

	private void initMsgPushAndWidgets() {

		// 信息订阅箭头
		moreArrowImage = (ImageView) moreView
				.findViewById(R.id.more_message_push_arrow);
		// 静音时间布局
		silenceTimeLayout = (RelativeLayout) moreView
				.findViewById(R.id.more_silence_time_layout);
		//信息订阅布局
		messagePushFilterLayout = (RelativeLayout) moreView
				.findViewById(R.id.more_message_push_filter_layout);
		// The quiet-hours toggle and its layouts live in the settings tab, while the hour wheels
		// live in a separate layout inflated below that serves as the quiet-hours dialog's
		// content.
		silenceTimeToggleButton = (ToggleButton) moreView
				.findViewById(R.id.more_toggle_button_silence_time);
		sharedPreferences = context.getSharedPreferences("jdAndroidClient",
				Context.MODE_PRIVATE);
		msgPushSilenceTimeSetView = InflateUtil.inflate(
				R.layout.un_push_time_choice_layout, null);

		startTime = (WheelView) msgPushSilenceTimeSetView
				.findViewById(R.id.un_push_time_start_time);

		endTime = (WheelView) msgPushSilenceTimeSetView
				.findViewById(R.id.un_push_time_end_time);
		
		moreClearCachePictureLayout = (RelativeLayout) moreView
				.findViewById(R.id.more_clear_cache_picture_layout);
		
		moreCheckUpdate = (RelativeLayout) moreView
				.findViewById(R.id.more_check_version_update_layout);
		// With the CBTMode property absent or false, the test row stays hidden and moreTest stays
		// null.
		if(Configuration.getBooleanProperty("CBTMode", Boolean.valueOf(false))){
			moreTest = (RelativeLayout) moreView.findViewById(R.id.more_test_layout);
			
			moreView.findViewById(R.id.more_test_root).setVisibility(View.VISIBLE);
		}
	}

	private void initTabs() {
		/** 引入tabhost **/
		moreTabHost = (TabHost) moreView.findViewById(R.id.more_tabhost);
		moreTabHost.setup();
		// All four tab bodies are inflated into the TabHost's content frame; each tab spec below
		// then selects its body by view id.
		InflateUtil.inflate(R.layout.more_setting, moreTabHost.getTabContentView());
		InflateUtil.inflate(R.layout.more_help_center,
				moreTabHost.getTabContentView());
		InflateUtil.inflate(R.layout.more_feedback,
				moreTabHost.getTabContentView());
		InflateUtil.inflate(R.layout.more_about, moreTabHost.getTabContentView());

		/*
		 * 设置中心
		 */
		TabHost.TabSpec tabSpec_setting = moreTabHost.newTabSpec("more_setting");
		tabSpec_setting.setIndicator(context.getResources().getString(
				R.string.more_setting_str));
		tabSpec_setting.setContent(R.id.more_setting);
		moreTabHost.addTab(tabSpec_setting);

		/*
		 * 帮助中心
		 */
		TabHost.TabSpec tabSpec_help_center = moreTabHost
				.newTabSpec("more_help_center");
		tabSpec_help_center.setIndicator(context.getResources().getString(
				R.string.more_help_center_str));
		tabSpec_help_center.setContent(R.id.more_help_center);
		moreTabHost.addTab(tabSpec_help_center);
		/*
		 * 意见反馈
		 */
		TabHost.TabSpec tabSpec_feedback = moreTabHost
				.newTabSpec("more_feedback");
		tabSpec_feedback.setIndicator(context.getResources().getString(
				R.string.more_feedback_str));
		tabSpec_feedback.setContent(R.id.more_feedback);
		moreTabHost.addTab(tabSpec_feedback);

		/*
		 * 关于我们
		 */
		TabHost.TabSpec tabSpec_about = moreTabHost.newTabSpec("more_about");
		tabSpec_about.setIndicator(context.getResources().getString(
				R.string.more_about_str));
		tabSpec_about.setContent(R.id.more_about);
		moreTabHost.addTab(tabSpec_about);

	}

	/**
	 * All four buttons share this object as listener. A RadioGroup also reports the button being
	 * unchecked, and onCheckedChanged ignores that report.
	 */
	private void initRadios() {
		/*
		 * 设置中心
		 */
		((RadioButton) moreView.findViewById(R.id.more_setting_radio_button))
				.setOnCheckedChangeListener(this);

		/*
		 * 帮助中心
		 */
		((RadioButton) moreView.findViewById(R.id.more_help_center_radio_button))
				.setOnCheckedChangeListener(this);

		/*
		 * 意见反馈
		 */
		((RadioButton) moreView.findViewById(R.id.more_feedback_radio_button))
				.setOnCheckedChangeListener(this);

		/*
		 * 关于我们
		 */
		((RadioButton) moreView.findViewById(R.id.more_about_radio_button))
				.setOnCheckedChangeListener(this);

	}

	private void setEventAndAdapter() {
		// Both switches default to on when nothing is stored. They are set before their listeners
		// are attached, so these initial setChecked calls write no preferences and schedule no
		// alarm.
		msgUpdateSwitch.setChecked(sharedPreferences.getBoolean(
				"msg_auto_update_switch", true));
		silenceTimeToggleButton.setChecked(sharedPreferences.getBoolean(
				"msg_auto_slience_time_key", true));
		// With the switch on, the quiet-hours row shows, and the subscription row shows only when
		// logged in. With it off, both rows are hidden.
		if (msgUpdateSwitch.isChecked()) {
			// 如果没有登录，则不显示消息订阅
			if(LoginControl.isLogin()){
				messagePushFilterLayout.setVisibility(View.VISIBLE);
			} else {
				messagePushFilterLayout.setVisibility(View.GONE);
			}
			silenceTimeLayout.setVisibility(View.VISIBLE);
		} else {
			silenceTimeLayout.setVisibility(View.GONE);
			messagePushFilterLayout.setVisibility(View.GONE);
		}
		if (silenceTimeToggleButton.isChecked()) {
			silenceTimeView.setEnabled(true);
			silenceTimeView.setVisibility(View.VISIBLE);
		} else {
			silenceTimeView.setEnabled(false);
			silenceTimeView.setVisibility(View.GONE);
		}

		// Turning the switch on saves the flag, shows the rows (subscription only when logged in),
		// matches the arrow to whether the list is open, and re-arms the push alarm. Turning it
		// off saves the flag and hides both rows and the expanded list.
		msgUpdateSwitch.setOnCheckedChangeListener(new OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						Editor editor = sharedPreferences.edit();
						if (isChecked) {
							editor.putBoolean(
									"msg_auto_update_switch", true);
							editor.commit();
							silenceTimeLayout.setVisibility(View.VISIBLE);
							// Shown first, then hidden again just below when not logged in.
							messagePushFilterLayout.setVisibility(View.VISIBLE);
							// 如果没有登录，则不显示消息订阅
							if(LoginControl.isLogin()){
								messagePushFilterLayout.setVisibility(View.VISIBLE);
							} else {
								messagePushFilterLayout.setVisibility(View.GONE);
							}
							if(msgTypeListlayout.isShown()){
								moreArrowImage.setBackgroundDrawable(context.getResources().getDrawable(
								R.drawable.more_setting_to_down_arrow));
							} else {
								moreArrowImage.setBackgroundDrawable(context.getResources().getDrawable(
								R.drawable.more_setting_to_right_arrow));
							}

							// Schedules the push message task through AlarmUtils.
							AlarmUtils.alarmPushMsgTask(context, -1L);
						} else {
							editor.putBoolean(
									"msg_auto_update_switch", false);
							editor.commit();
							silenceTimeLayout.setVisibility(View.GONE);
							messagePushFilterLayout.setVisibility(View.GONE);
							messagePushFilterLayout.setVisibility(View.GONE);
							msgTypeListlayout.setVisibility(View.GONE);
						}
					}
				});

		// Saves the quiet-hours flag and shows and enables the time label only while it is on.
		silenceTimeToggleButton
				.setOnCheckedChangeListener(new OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						Editor editor = sharedPreferences.edit();
						if (isChecked) {
							editor.putBoolean(
									"msg_auto_slience_time_key", true);
							editor.commit();
							silenceTimeView.setEnabled(true);
							silenceTimeView.setVisibility(View.VISIBLE);
						} else {
							editor.putBoolean(
									"msg_auto_slience_time_key", false);
							editor.commit();
							silenceTimeView.setEnabled(false);
							silenceTimeView.setVisibility(View.GONE);
						}
					}
				});

		// 静音时间按钮
		silenceTimeView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog and its wheel view are created once, on the first tap, and reused on
				// later taps; setView must not be given the same view again.
				if (silenceTimeDialog == null) {
					silenceTimeDialog = new DialogController() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Cancel drops the wheel values in the temporaries. The committed
							// startHour and endHour are written back and shown unchanged, so the
							// summary returns to the last saved hours.
							switch (which) {
							case DialogInterface.BUTTON_NEGATIVE:
								int start_n = startHour;
								int end_n = endHour;
								// Only hours from 0 to 23 are stored; the label is refreshed
								// whatever the values are.
								if (start_n >= 0 && end_n >= 0 && start_n < 24
										&& end_n < 24) {
									Editor editor = sharedPreferences.edit();
									editor.putInt(
											context.getString(R.string.msg_auto_un_push_time_start_time_key),
											start_n);
									editor.putInt(
											context.getString(R.string.msg_auto_un_push_time_end_time_key),
											end_n);
									editor.commit();
								}
								silenceTimeView.setText(TimeUtils
										.getUnPushTimeSummary(start_n,
												end_n));
								dialog.dismiss();
								break;
							case DialogInterface.BUTTON_POSITIVE:
								// OK commits the wheel values, which the wheel listeners below
								// keep.
								startHour = startHourTemporary;
								endHour = endHourTemporary;
								// Example: wheels on 23 and 6 are committed here, saved under the
								// two preference keys, and passed to
								// TimeUtils.getUnPushTimeSummary(23, 6) for the label.
								int start = startHour;
								int end = endHour;
								if (start >= 0 && end >= 0 && start < 24
										&& end < 24) {
									Editor editor = sharedPreferences.edit();
									editor.putInt(
											context.getString(R.string.msg_auto_un_push_time_start_time_key),
											start);
									editor.putInt(
											context.getString(R.string.msg_auto_un_push_time_end_time_key),
											end);
									editor.commit();
								}
								silenceTimeView.setText(TimeUtils
										.getUnPushTimeSummary(start,
												end));
								dialog.dismiss();
								break;
							}
						}
					};
					silenceTimeDialog
							.setTitle(context.getString(R.string.msg_auto_un_push_time_title)+"（时）");
					silenceTimeDialog
							.setPositiveButton(context
									.getString(android.R.string.ok));
					silenceTimeDialog.setNegativeButton(context
							.getString(android.R.string.cancel));
					silenceTimeDialog.setView(msgPushSilenceTimeSetView);
					silenceTimeDialog.setCanBack(true);
					silenceTimeDialog.init(context);
				}
				// Every time the dialog opens, the temporaries and wheels go back to the committed
				// hours, so a cancelled edit does not carry over. The wheel listeners may fire
				// during setCurrentItem and update the title from these values.
				startHourTemporary = startHour;
				endHourTemporary = endHour;
				startTime.setCurrentItem(startHour);
				endTime.setCurrentItem(endHour);
				silenceTimeDialog.show();
			}
		});

		// 信息订阅展开/收起
		msgPushLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Collapsing hides the list, points the arrow right and removes any loading
				// overlay. Expanding points the arrow down and fetches the categories, which shows
				// the list only when logged in.
				if(msgTypeListlayout.isShown()){
					msgTypeListlayout.setVisibility(View.GONE);
					moreArrowImage.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.more_setting_to_right_arrow));
					removeLoadingDialog();
				}else{
					moreArrowImage.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.more_setting_to_down_arrow));
					getMsgSetTypeList();
				}
			}
		});

		// Nothing happens before the dialog exists, since the wheels are only seen inside it.
		// After that, each change updates the temporary hour and shows the resulting range in the
		// title, without committing it.
		startTime.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				if (silenceTimeDialog != null) {
					startHourTemporary = (Integer) (wheel.getCurrentItem());
					silenceTimeDialog.setTitle(TimeUtils.getUnPushTimeSummary(
							startHourTemporary, endHourTemporary));
				}
			}
		});
		endTime.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				if (silenceTimeDialog != null) {
					endHourTemporary = (Integer) (wheel.getCurrentItem());
					silenceTimeDialog.setTitle(TimeUtils.getUnPushTimeSummary(
							startHourTemporary, endHourTemporary));
				}
			}
		});
		moreClearCachePictureLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Confirmation dialog. OK sends the clear action to MessagePullService and shows
				// the success toast at once, without waiting for the service; context is cast to
				// Activity, so it must be one.
				DialogController dialogController = new DialogController() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case DialogInterface.BUTTON_POSITIVE:
							Intent intent = new Intent();
							intent.setClass(MyApplication.getInstance(),
									MessagePullService.class);
							intent.setAction("Action_Clear_Cache_Image");
							MyApplication.getInstance().startService(intent);
							JDToast.toast((Activity) context,
									context.getResources().getString(
											R.string.more_setting_clear_success),
									0);
							break;
						case DialogInterface.BUTTON_NEGATIVE:
							break;
						}
					}
				};
				dialogController.setTitle(context.getResources().getString(
								R.string.more_setting_clear_prompt));
				dialogController.setMessage(context.getResources().getString(
						R.string.more_setting_clear_cache_picture_prompt));
				dialogController.setNegativeButton(context.getResources()
						.getString(R.string.more_cancel));
				dialogController.setPositiveButton(context.getResources()
						.getString(R.string.more_ok));
				dialogController.init(myActivity.getActivity());
				dialogController.show();
			}
		});
		
		moreCheckUpdate.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Starts the version check in GlobalInitialization; this class handles no result.
				GlobalInitialization.checkVersion();
				
			}
		});
		// The host setting entry exists only in CBTMode; see initMsgPushAndWidgets.
		if (moreTest != null) {
			moreTest.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					setHost();
				}
			});
		}
	}
	
	/**
	 * 初始化信息推送
	 */
	private void initMsgSetView() {
		// 初始化消息提示开关
		silenceTimeView = (TextView) moreView.findViewById(R.id.more_silence_time);
		// Runs after initMsgPushAndWidgets, which opened sharedPreferences and found the wheels
		// used below.
		msgUpdateSwitch = (ToggleButton) moreView.findViewById(R.id.more_toggle_button);
		msgTypeListlayout = (LinearLayout) moreView.findViewById(R.id.more_message_type_list_view);
		// The same view id as messagePushFilterLayout, so both fields point at one layout: one
		// serves visibility, the other clicks and enabling.
		msgPushLayout = (RelativeLayout) moreView.findViewById(R.id.more_message_push_filter_layout);
		msgFilterText = (TextView) moreView.findViewById(R.id.more_message_push_filter);
		//如果没有登录，则信息订阅变灰
		if(!LoginControl.isLogin()){
			// When logged out, the subscription row is disabled and greyed out, and
			// setEventAndAdapter also hides it.
			msgPushLayout.setEnabled(false);
			msgFilterText.setTextColor(context.getResources().getColor(R.color.font_gray));
		}

		/*
		 * 初始化静音设置
		 */
		startHour = sharedPreferences.getInt(
				context.getString(R.string.msg_auto_un_push_time_start_time_key),
				22);
		// The defaults give quiet hours from 22 to 7 when nothing is stored.
		endHour = sharedPreferences.getInt(
				context.getString(R.string.msg_auto_un_push_time_end_time_key),
				7);
		// A stored value outside 0..23 makes the label show the 0 to 23 summary, while the wheels
		// below replace the bad hour with the current hour.
		if (startHour >= 0 && endHour >= 0 && startHour < 24 && endHour < 24) {
			silenceTimeView.setText(TimeUtils.getUnPushTimeSummary(startHour,
					endHour));
		} else {
			// 出现异常时显示0点到23点
			silenceTimeView.setText(TimeUtils.getUnPushTimeSummary(0, 23));
		}

		// 取当前时间
		int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
		// 初始化不接受时间控件滑轮
		startTime.setAdapter(new NumericWheelAdapter(0, 23, "%02d"));
		// Cyclic, so scrolling past 23 wraps to 0 and back.
		startTime.setCyclic(true);
		// Example: a stored start of 30 read at 14:10 puts the wheel and startHour on 14, although
		// the label still shows the 0 to 23 summary until the user confirms.
		if (startHour >= 0 && startHour < 24) {
			startTime.setCurrentItem(startHour);
		} else {
			// 设到当前时间
			startTime.setCurrentItem(hour);
			startHour = hour;
		}
		endTime.setAdapter(new NumericWheelAdapter(0, 23, "%02d"));
		endTime.setCyclic(true);
		if (endHour >= 0 && endHour < 24) {
			endTime.setCurrentItem(endHour);
		} else {
			// 设到当前时间
			endTime.setCurrentItem(hour);
			endHour = hour;
		}

	}
	/**
	 * 取消息订阅数据
	 */
	private void getMsgSetTypeList() {
		/**
		 * 如果登录的话则显示消息订阅内容
		 */
		if(LoginControl.isLogin()){
			// When logged out, nothing here runs. When logged in, the list is shown at once, the
			// overlay appears only if no categories are cached, and the request is sent every
			// time.
			myActivity.post(new Runnable() {
				public void run() {
					msgTypeListlayout.setVisibility(View.VISIBLE);
					//如果没值的话，则显示加载动画
					if(msgCategories == null || msgCategories.size() < 1){
						showLoadingDialog(msgTypeListlayout);
					}
				}
			});
			PushMessageUtils.getAllUserCategory(new OnCommonListener() {
				
				@Override
				public void onReady(HttpSettingParams httpSettingParams) {
					
				}
				
				@Override
				public void onError(HttpError error) {
					myActivity.post(new Runnable() {
						public void run() {
							removeLoadingDialog();
						}
					});
					// Shown after the overlay removal is posted; the list stays open, with any
					// earlier rows.
					JDToast.toastOnUIThread(myActivity.getActivity(),
							context.getString(R.string.alert_message_poor_network), 0);
					
				}
				
				@Override
				public void onEnd(HttpResponse httpResponse) {
					JSONObjectProxy jsonObject = httpResponse.getJSONObject();
					// The old list is emptied, then replaced by the parsed "scribeMsgs" array. The
					// posted refresh then rebuilds the rows from the new list.
					if(msgCategories != null){
						msgCategories.clear();
					}
					msgCategories = MessageCategory.toList(jsonObject.getJSONArrayOrNull("scribeMsgs"));
					myActivity.post(new Runnable() {
						@Override
						public void run() {
							removeLoadingDialog();
							refreshMsgTypeLayout();
						}
					});
					
				}
			});
			
		}
	}
	/**
	 * 设置订阅信息选择
	 */
	private void refreshMsgTypeLayout() {
		// Builds rows of three check boxes; with nothing to show, the list is hidden.
		if (msgCategories != null && msgCategories.size()>0) {
			msgTypeListlayout.removeAllViews(); 
			int size = msgCategories.size();
			int linearLayoutCnt =  0;
			if (size % 3 == 0) {
				linearLayoutCnt = size / 3;
			} else {
				// Ceiling of size / 3; for example, 7 categories make 3 rows.
				linearLayoutCnt = size / 3 +1;
			}
			LinearLayout linear = null;
			for (int i = 0; i < size; i++) {
				final MessageCategory category = msgCategories.get(i);
				final CheckBox box = new CheckBox(context);
				box.setTextColor(Color.BLACK);
				float textSize = (float) (context.getResources().getDimension(R.dimen.more_textsize));				
				box.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
				//设置是否订阅了的选中状态
				if (category.hasSubcribed()) {
					// The box is checked before its listener is set, so showing an existing
					// subscription sends no request.
					box.setChecked(true);
				}
				box.setText(category.getName());
				//设置box的样式
				LayoutParams params = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
				params.weight = 1f;
				params.height =	(int)context.getResources().getDimension(R.dimen.more_setting_checkbox_height);
				params.gravity = Gravity.CENTER_VERTICAL;
				params.leftMargin = (int) context.getResources().getDimension(R.dimen.more_setting_layout_margin_left);
				box.setButtonDrawable(context.getResources().getDrawable(R.drawable.more_setting_checkbox_selector));
				box.setLayoutParams(params);	
				//每3个一行，新建一行的linearLayout
				int j = i % 3;
				if (j == 0) {
					linear = new LinearLayout(context);
					linear.setOrientation(LinearLayout.HORIZONTAL);
				}
				//checkbox的check监听
				box.setOnCheckedChangeListener(new OnCheckedChangeListener() {
					
					@Override
					public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
						// The guard stops the listener from reacting to its own callbacks. For
						// example, the user checks a box, the model becomes 1 and a request is
						// sent. If it fails, onError sets the model back to 0 and unchecks the
						// box. The listener then sees false equal to hasSubcribed() and returns
						// without sending again.
						if (isChecked == category.hasSubcribed()) {
							return;
						}
						if (isChecked) {
							// The model is changed before the request, so it already holds the new
							// state while the request is pending.
							category.setIsSubcribe(1);
						} else {
							category.setIsSubcribe(0);
						}
						PushMessageUtils.resetMessageCategorySubcribeState(category, new OnCommonListener() {
							
							@Override
							public void onReady(HttpSettingParams httpSettingParams) {
								// The logged-in user's pin is added to every subscription change.
								String pinStr = LoginControl.getLoginUser().getPin();
								httpSettingParams.putJsonParam("pin", pinStr);
							}
							
							@Override
							public void onError(HttpError error) {
								// 失败时恢复原订阅状态
								switch (category.getIsSubcribe()) {
								// Flips back the state set before the request, so model and box
								// agree again.
								case 0:
									category.setIsSubcribe(1);
									break;
								case 1:
									category.setIsSubcribe(0);
									break;
								}
								myActivity.post(new Runnable() {
									public void run() {
										box.setChecked(category.hasSubcribed());
										DialogController con = new DialogController();
										con.setCanBack(true);
										con.setMessage(context.getString(R.string.alert_message_poor_network));
										con.setNeutralButton(context.getString(R.string.ok));
										con.setTitle(context.getString(R.string.alert_title_poor_network));
										con.init(myActivity.getActivity());
										con.show();
									}
								});

							}
							
							@Override
							public void onEnd(HttpResponse httpResponse) {
								myActivity.post(new Runnable() {
									public void run() {
										removeLoadingDialog();
										// Syncs the box with the model once the change has gone
										// through.
										box.setChecked(category.hasSubcribed());
									}
								});
								
							}
						});
					}
				});
				linear.addView(box);
				//一行满3个或到最后一个时，把这一行加入列表
				if (j == 2 || i+1 == size) {
					params = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
					params.weight = 1f;	
					if (j !=2) {
						//小于3个则补空
						if (j == 0) {
							CheckBox boxIn1 = new CheckBox(context);
							boxIn1.setText("");
							boxIn1.setVisibility(View.INVISIBLE);
							LayoutParams paramsL1 = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
							paramsL1.weight = 1.0f;							
							boxIn1.setLayoutParams(paramsL1);
							linear.addView(boxIn1);
						}
						CheckBox boxIn = new CheckBox(context);
						boxIn.setText("");
						boxIn.setVisibility(View.INVISIBLE);
						LayoutParams paramsIn = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
						paramsIn.weight = 1.0f;	
						boxIn.setLayoutParams(paramsIn);
						linear.addView(boxIn);
					}
					msgTypeListlayout.addView(linear,params);
				}
			}
		} else {
			// A null or empty category list hides the list instead of showing an empty area.
			msgTypeListlayout.setVisibility(View.GONE);
		}
	}

	/**
	 * 切换操作
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		/**
		 * 键盘的隐藏
		 */
		InputMethodManager imm = (InputMethodManager) myActivity
				.getThisActivity().getSystemService(
						Context.INPUT_METHOD_SERVICE);
		// Runs for every radio change, including the one that reports unchecking.
		imm.hideSoftInputFromWindow(moreView.getWindowToken(), 0);
		// Only the newly checked button acts. The call that reports unchecking the old button
		// falls through with isChecked false.
		if (isChecked) {
			switch (buttonView.getId()) {
			/*
			 * 设置中心
			 */
			case R.id.more_setting_radio_button:
				moreTabHost.setCurrentTabByTag("more_setting");
				radio.setBackgroundDrawable(context.getResources().getDrawable(
						R.drawable.more_background));
				break;

			/*
			 * 帮助中心
			 */
			case R.id.more_help_center_radio_button:
				moreTabHost.setCurrentTabByTag("more_help_center");
				radio.setBackgroundDrawable(context.getResources().getDrawable(
						R.drawable.more_background));
				// Rebuilds the web view and loads the help URL again on every visit to the tab.
				operateHelpCenterPage();
				break;

			/*
			 * 意见反馈
			 */
			case R.id.more_feedback_radio_button:
				moreTabHost.setCurrentTabByTag("more_feedback");
				radio.setBackgroundDrawable(context.getResources().getDrawable(
						R.drawable.more_background));
				// Resets the feedback type and rebinds the feedback buttons.
				operateFeedbackPage();
				break;

			/*
			 * 关于我们
			 */
			case R.id.more_about_radio_button:
				moreTabHost.setCurrentTabByTag("more_about");
				radio.setBackgroundDrawable(context.getResources().getDrawable(
						R.drawable.more_background));
				// Refreshes the version label and sends the "about" request again.
				operateAboutPage();
				break;
			default:
				break;
			}

		}

	}

	/**
	 * 显示loading动画
	 */
	private void showLoadingDialog(ViewGroup rootLayout) {
		// Any earlier overlay is removed before the overlay fields are replaced.
		removeLoadingDialog();
		//未指定时使用对话框的根布局
		if(rootLayout == null){
			// With no layout given, the overlay goes on the dialog's decor view, so jdDialog must
			// already have been created by showDialog. The callers shown here all pass a layout.
			rootFrameLayout = (ViewGroup) jdDialog.getWindow().peekDecorView();
		}else{
			rootFrameLayout = rootLayout;
		}
		// A new overlay is made on each call and remembered in modal and rootFrameLayout, so
		// removeLoadingDialog can remove it from the layout it was added to.
		modal = getModal();
		mProgressBar = (ProgressBar) InflateUtil.inflate(R.layout.loading, null);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.CENTER_IN_PARENT);
		modal.addView(mProgressBar, lp);
		RelativeLayout.LayoutParams lp_root = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.FILL_PARENT);
		rootFrameLayout.addView(modal,
				lp_root);
		// Redraws the host layout so the overlay shows at once.
		rootFrameLayout.invalidate();
	}

	/**
	 * 移除loading动画
	 */
	private void removeLoadingDialog() {
		// Called from many paths, including when no overlay was ever shown; the null checks cover
		// a first call before any overlay exists.
		if(modal != null){
			modal.removeView(mProgressBar);
		}
		if(rootFrameLayout != null){
			rootFrameLayout.removeView(modal);
		}
	}

	private ViewGroup getModal() {
		ViewGroup m = new RelativeLayout(context);
		// Returning true consumes every touch, so the content under the overlay cannot be tapped
		// while it is loading.
		m.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		// White at alpha 100 of 255, which lightens the content beneath without hiding it.
		ColorDrawable colorDrawable = new ColorDrawable(0xffffffff);
		colorDrawable.setAlpha(100);
		m.setBackgroundDrawable(colorDrawable);
		return m;
	}

	/**
	 * 对话框的消失监听
	 */
	@Override
	public void onDismiss(DialogInterface dialog) {
		// Tells the main navigation fragment to return to its previous selection without firing
		// its selection event.
		PadApplication.getInstance_2().getMainActivity().getNavigationFragment()
				.setCheckToOldWithNoEvent();
	}

	/**
	 * 同步登录
	 * 
	 * @param uri
	 */
	private void loginStateSynchro(Uri uri) {
		// Copies the login page's query parameters into the request for a "login" browser URL.
		// When that URL comes back, it is loaded in the help view and loginFlag is cleared, so
		// checkUrl lets the login path through again.
		URLParamMap urlParameters = new URLParamMap();
		urlParameters.put(uri);
		CommonUtil.queryBrowserUrl(
				"login", urlParameters,
				new CommonUtil.BrowserUrlListener() {
					@Override
					public void onComplete(String str) {
						webView.loadUrl(str);
						loginFlag = false;
					}
				}, null);
	}

	/**
	 * Matches the configured endHost exactly or as a dot-separated suffix. With endHost
	 * "example.com", "m.example.com" and "example.com" match, but "badexample.com" does not,
	 * because the suffix gains a leading dot. When endHost starts with ".", the bare host does not
	 * match.
	 */
	public static boolean isConfiguredHost(String pageUrl) {
		if (TextUtils.isEmpty(pageUrl)) {
			return false;
		}
		String host = Uri.parse(pageUrl).getHost();
		String mHost = Configuration.getProperty("endHost");
		// A URL without a host, or an unset or empty endHost, never matches.
		if (host == null || TextUtils.isEmpty(mHost)) {
			return false;
		}
		return host.equals(mHost)
				|| host.endsWith(mHost.startsWith(".") ? mHost : "." + mHost);
	}

	/**
	 * Called for each page, so the bridge object is present only while a page on the configured
	 * host is being loaded.
	 */
	private void updateJavascriptInterface(String pageUrl) {
		if (isConfiguredHost(pageUrl)) {
			webView.addJavascriptInterface(refreshCache, JD_GET_HTML_CODE_OBJ);
		} else {
			webView.removeJavascriptInterface(JD_GET_HTML_CODE_OBJ);
		}
	}

	/**
	 * The object the page script calls as jd_android_obj, reached through the save script injected
	 * in onPageStarted. Android runs these bridge calls off the UI thread.
	 */
	final class RefreshCache {
		@JavascriptInterface
		public void save(String url, String html) {
			// The URL comes from page script, so it is checked against endHost again here.
			if (!isConfiguredHost(url)) {
				return;
			}
			// Only an existing WebView cache entry is overwritten; when there is no entry or no
			// file, nothing is written.
			CacheResult result = CacheManager.getCacheFile(url, null);
			if (result != null) {
				try {
					String filename = result.getLocalPath();
					File file = new File(CacheManager.getCacheFileBaseDir(),
							filename);
					if (file != null && file.exists()) {
						FileOutputStream fos = null;
						try {
							fos = new FileOutputStream(file);
							// Writes the HTML as UTF-8 over the cached file, replacing its
							// previous contents.
							fos.write(html.getBytes("utf-8"));
						} catch (Exception e) {
							e.printStackTrace();
						} finally {
							if (fos != null) {
								try {
									fos.close();
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Assigned in initMsgPushAndWidgets and used as the content of the quiet-hours dialog, which
	 * also holds the two hour wheels.
	 */
	private View msgPushSilenceTimeSetView;


	public void showDialog() {
		// A new JDDialog is made on each call around the same moreView. Sized to 70% of screen
		// width and 85% of height; on a 1280 x 800 screen that is 896 x 680.
		jdDialog = new JDDialog(context,moreView);
		jdDialog.initDialogSize((int) (DPIUtil.getWidth() * 0.7),
				(int) (DPIUtil.getHeight() * 0.85));
		jdDialog.setIsNeedAdjust(true);
		jdDialog.setOnDismissListener(this);
		jdDialog.show();
		
	}
	
	/**
	 * Dialog for editing service hosts and test mode in Configuration. The fields are filled after
	 * show() from the current values, with "" where a value is missing.
	 */
	public void setHost(){
		try {
			AlertDialog dialog = new AlertDialog.Builder(context).create();
			dialog.setTitle(context.getString(R.string.host_set_title));
			View layout = View.inflate(context, R.layout.host_setting, null);
			dialog.setView(layout);
			hostEt = (EditText) layout.findViewById(R.id.gw_host_et);
			mhostEt = (EditText) layout.findViewById(R.id.m_host_et);
			msghostEt = (EditText) layout.findViewById(R.id.msg_host_et);
			paihostEt = (EditText) layout.findViewById(R.id.pai_host_et);
			is_testmode = (CheckBox) layout.findViewById(R.id.is_test_mode);
			dialog.setButton(context.getString(R.string.ok), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					String host = hostEt.getText().toString();
					String mhost = mhostEt.getText().toString();
					String msghost = msghostEt.getText().toString();
					String paihost = paihostEt.getText().toString();
					Boolean isTestMode = is_testmode.isChecked();
							// Each nested if applies to the next statement. Host, msgHost and
							// paiHost are written only when non-empty and different from the
							// current value. mHost is written whenever it differs, even if empty,
							// and testMode whenever the check box differs from the stored flag.
							if(!TextUtils.isEmpty(host))
							if(!TextUtils.equals(host, Configuration.getProperty("host")))
							Configuration.setHostProperty("host", host);
							if(!TextUtils.equals(mhost, Configuration.getProperty("mHost")))
							Configuration.setHostProperty("mHost",mhost);
							if(!TextUtils.isEmpty(msghost))
							if(!TextUtils.equals(msghost, Configuration.getProperty("msgHost")))
							Configuration.setHostProperty("msgHost",msghost);
							if(!TextUtils.isEmpty(paihost))
							if(!TextUtils.equals(paihost, Configuration.getProperty("paiHost")))
							Configuration.setHostProperty("paiHost",paihost);
							if(!isTestMode.equals(Configuration.getBooleanProperty("testMode")))
							Configuration.setTestModeProperty(isTestMode);
					
					dialog.dismiss();
				}
			});
			dialog.setButton2(context.getString(R.string.cancel), new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			dialog.show();
			hostEt.setText(Configuration.getProperty("host", ""));
			mhostEt.setText(Configuration.getProperty("mHost", ""));
			msghostEt.setText(Configuration.getProperty("msgHost",""));
			paihostEt.setText(Configuration.getProperty("paiHost", ""));
			is_testmode.setChecked(Configuration.getBooleanProperty("testMode", Boolean.valueOf(false)));
			
		} catch (Throwable e) {
			e.printStackTrace();
		}
		
		
	}
	
}
