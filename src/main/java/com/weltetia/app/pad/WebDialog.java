/*
 * Shows a web page inside a dialog that is sized from the screen, with a title, back and close
 * buttons, a thin progress strip and two reload buttons. A page URL comes either directly from
 * showWeb, with its host optionally rewritten from configuration, or from an asynchronous lookup
 * by function id: showAppWeb calls queryBrowserUrl, and the handler's message 1 then calls
 * loadUrl. The WebViewClient stops loads of the login path and runs the app's native login and
 * session sync instead. Non-http schemes, target=_blank links and .apk links are opened outside
 * the dialog. Before each load, the JavaScript bridge objects are attached or removed depending on
 * the page URL. The dialog also receives activity results, so a photo chosen through the camera
 * bridge is sent back into the page.
 */
package com.weltetia.app.pad;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.UrlQuerySanitizer;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.webkit.CacheManager;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weltetia.app.pad.jinterface.WebJavaScript;
import com.weltetia.app.pad.login.LoginAndRegister;
import com.weltetia.app.pad.more.MoreDialog;
import com.weltetia.app.pad.utils.JLogUtil;
import com.weltetia.app.pad.utils.KeyboardListener;
import com.weltetia.app.pad.utils.PhotoUtils;
import com.weltetia.app.pad.utils.ui.JDToast;
import com.weltetia.app.pad.utils.ui.JDWebView2;
import com.weltetia.common.MyApplication;
import com.weltetia.common.config.Configuration;
import com.weltetia.common.controller.LoginControl;
import com.weltetia.common.controller.LoginUser;
import com.weltetia.common.entity.DiscussImage;
import com.weltetia.common.utils.CommonUtil;
import com.weltetia.common.utils.DPIUtil;
import com.weltetia.common.utils.GeoWebChromeClient;
import com.weltetia.common.utils.Log;
import com.weltetia.common.utils.URLParamMap;
import com.weltetia.common.utils.WebSettingsUtils;
import com.weltetia.common.utils.ui.DialogController;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URI;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpHost;
import org.apache.http.client.utils.URIUtils;

/**
 * Registered with MainActivity as a result listener only while a photo pick started from
 * StartCamera is pending, and removed again in onActivityResult.
 */
public class WebDialog extends Dialog implements MainActivity.OnActivityResultListener{
    private static final String TAG = "WebDialog";
	/**
	 * checkUrl stops any load whose URL path equals this exactly and handles login natively
	 * instead.
	 */
	private static final String LOGIN_PATH = "/user/login.action";
	private URLParamMap urlParams;
	private String functionId;
	private MainActivity mActivity;
	private Context context;
	private ImageView progressImage;
	public static final String JD_GET_HTML_CODE_OBJ = "jd_android_obj";
    /**
     * Name under which javaScriptInterface is exposed to pages; it must match the name removed in
     * updateJavascriptInterface.
     */
    private static final String JD_GET_HTML_ANDROID = "androidPad";
    private JDWebView2 webView;
    private JavaScriptInterface javaScriptInterface;
	private TextView titleView;
	private boolean isShowLoading;
	private String title;
	private View.OnClickListener closeBtnListener;
	/**
	 * Must be called before the first show, because onCreate posts the load of weburl; a later
	 * change only takes effect through reload().
	 */
	public void setWeburl(String weburl) {
        this.weburl = weburl;
    }

    /**
     * Read only in findView during onCreate, so it must be set before the first show; without it,
     * close simply dismisses the dialog.
     */
    public void setCloseBtnListener(
            View.OnClickListener closeBtnListener) {
        this.closeBtnListener = closeBtnListener;
    }

    private String weburl;
 
	RelativeLayout mainView = null;
	private int width;
	private int height;
	private Button closeBtn, backBtn;
	private RefreshCache refreshCache = new RefreshCache();
	/**
	 * Stops the login path from being handled twice while a native login or sync is running. It is
	 * reset when the login dialog closes, when the login task finds no user, when sync loads its
	 * URL, or after the sync-failure prompt.
	 */
	private boolean loginFlag = false;
	/**
	 * Set by onReceivedError and cleared by each new load; while it is true, setTitle keeps the
	 * caller's title instead of the error page's title.
	 */
	private boolean isError = false;
    /**
     * Holds the picked photo across an activity result and is reset to null after each OK result.
     */
    private Uri uri;

    private ProgressBar loading_progress;
    private AlphaAnimation hideProgressAnimation;
    private KeyboardListener.OnKeyBoardStateChangeListener keyListener;

    /**
     * mActivity always comes from the application's main activity, even when a different context
     * is passed in.
     */
    public WebDialog(Context context) {
        super(context);
        this.context=context;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        mActivity=PadApplication.getInstance_2().getMainActivity();
    }
	public WebDialog() {
	    this(PadApplication.getInstance_2().getMainActivity());
    }
	/**
	 * Runs on the first show(). The height comes from getHeight, and the width from setWidth or
	 * else 70% of the screen; for example, a screen 1000 px wide gives a 700 px wide dialog.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.web_dialog_main);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		setCanceledOnTouchOutside(false);
		mainView=(RelativeLayout) findViewById(R.id.web_dialog_main);
		mainView.getLayoutParams().height=getHeight();
		mainView.getLayoutParams().width=(this.width>0?width:(int)(DPIUtil.getWidth()*0.7));
		findView();
		initWeb();
		setOnDismissListener(new OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                //清除登錄信息
                try{
                    // CookieManager is shared by every web view in the process, so this also drops
                    // cookies set by other web views.
                    CookieManager cookieManager = CookieManager.getInstance();
                    cookieManager.removeAllCookie();
                }catch(Exception e){
                    //防止webview错误导致崩溃
                }
            }
        });
	}
	/**
	 * isHideBackButton is read in onPageFinished, so it can change at any time; isHideCloseButton
	 * is read only in findView at creation.
	 */
	private boolean isHideBackButton;
    private boolean isHideCloseButton;
    
    public void setHideBackButton(boolean isHideBackButton) {
        this.isHideBackButton = isHideBackButton;
    }
    public void setHideCloseButton(boolean isHideCloseButton) {
        this.isHideCloseButton = isHideCloseButton;
    }
	private void findView(){
		progressImage=(ImageView) findViewById(R.id.web_progressImage);


		titleView=(TextView)findViewById(R.id.web_dialog_title);
		loading_progress = (ProgressBar) findViewById(R.id.loading_progress);
		// Whether the spinner shows depends on isShowLoading at creation time; showAppWeb sets it
		// to true before showing.
		loading_progress.setVisibility(isShowLoading?View.VISIBLE:View.GONE);
        titleView.setText(title);
		backBtn=(Button)findViewById(R.id.web_dialog_back_but);
		closeBtn=(Button)findViewById(R.id.web_dialog_close_but);
		// This reload button appears when the URL lookup reports state 1 (handler message 2);
		// tapping it runs the lookup again and shows the spinner in its place.
		reload_button=(Button) findViewById(R.id.reload_button);
		reload_button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
        		queryBrowserUrl();
        		v.setVisibility(View.GONE);
        		loading_progress.setVisibility(View.VISIBLE);
			}
		});
		// 返回上一页
		backBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(webView.canGoBack())
					webView.goBack(); 
			}
		});
		if(closeBtnListener!=null){
			closeBtn.setOnClickListener(closeBtnListener);
		}else{
			closeBtn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					WebDialog.this.dismiss();
				}
			});
		}
		// Starts hidden; onPageFinished shows it only when there is history to go back to.
		backBtn.setVisibility(View.GONE);

		closeBtn.setVisibility(isHideCloseButton?View.GONE:View.VISIBLE);
	}
	/**
	 * Wraps the URL as a single "url" entry for the event log.
	 */
	private Map<String, String> getUrlMap(String url) {
		Map<String,String> map = new HashMap<String, String>();
		map.put("url", url);
		return map;
	}
	private Button reload_button;
	@SuppressLint("SetJavaScriptEnabled") private void initWeb(){
		 webView = new JDWebView2(context);
        WebSettings settings=webView.getSettings();
		webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		webView.requestFocus();
		// Each page is fetched fresh, because LOAD_NO_CACHE ignores the HTTP cache.
		settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		settings.setBuiltInZoomControls(false);

		// Posting to the handler defers the first load until onCreate has returned, so the
		// clients, the bridge object and the view attachment below are all in place before loading
		// starts.
		handler.post(new Runnable() {
			
			@Override
			public void run() {
				loadUrl(webView,weburl);
			}
		});
		webView.setWebViewClient(new WebViewClient(){
			
			// Outcome of checkUrl for the most recent onPageStarted; true means that load was
			// stopped.
			private boolean result;
			private String mHost;


            // Logs the URL, then returns true when the load must be stopped: a login-path URL
            // (always, even if handling is already underway), a URL whose target parameter is
            // _blank, or any URL containing ".apk"; the last two are opened via
            // CommonUtil.toBrowser. On the login path, a logged-in user triggers a session sync,
            // and a logged-out user gets the native login dialog plus a task that syncs once login
            // succeeds.
            private boolean checkUrl(String url) {
				JLogUtil.onJMAEvent(PadApplication.getInstance_2().getMainActivity(), "WebActivity", getUrlMap(url));
		        Uri uri = Uri.parse(url);
			    if (LOGIN_PATH.equals(uri.getPath())) {
			    	if (!loginFlag) {
			    	loginFlag = true;
			    	boolean hasLogin = LoginUser.hasLogin();
			    	if(hasLogin){
                        // If the flag is still set here, the synchronized URL led back to the
                        // login page before onPageFinished cleared the flag on some other page, so
                        // the sync has failed; the user is told and both flags are released.
                        if(loginStateSynchro){
                            DialogController dc=new DialogController();
                            dc.setTitle(context.getString(R.string.prompt));
                            dc.setMessage(context.getString(R.string.login_state_synchro_fail));
                            dc.setNeutralButton(context.getString(R.string.ok));
                            dc.init(context);
                            dc.show();
                            loginStateSynchro = false;
                            loginFlag = false;
                            
                        }else{
                            loginStateSynchro = true;
                            loginStateSynchro(uri);
                        }
			    	}else{
			    		loginCallback(uri);
			    		final LoginAndRegister login=new LoginAndRegister(context);
			    		// The listener removes itself after its first call. If the web view is
			    		// still on the login page, it steps back so the user is not left there.
			    		login.addLoginFailListener(new LoginAndRegister.LoginFailListener() {
			    			
			    			@Override
			    			public void onDialogDiss() {
			    				loginFlag = false;
			    				try {
			    					if(LOGIN_PATH.equals(Uri.parse(webView.getUrl()).getPath())){
			    						webView.goBack();
			    					}
			    				} catch (Exception e) {
			    					e.printStackTrace();
			    				}
			    				login.removeLoginFailListener(this);
			    			}
			    			
			    		});
			    		login.showDialog();
			    	}
			    	}
			    	return true;
			    }else{
			    	UrlQuerySanitizer sanitizer = new UrlQuerySanitizer(uri.toString());
			    	String value = sanitizer.getValue("target");
			    	if("_blank".equals(value)){
			    		CommonUtil.toBrowser(uri);
			    		if(url.contains(".apk")){
			    		}
			    		return true;
			    	}else if(url.contains(".apk")){
			    		CommonUtil.toBrowser(uri);
			    		return true;
			    	}else {
			    		return false;
			    	}
			    }
			}

            // http and https stay in the web view. Any other scheme, such as tel: or market:, is
            // handed to a browsable ACTION_VIEW intent, and the navigation is consumed.
            private boolean checkUrl2(Uri uri) {
                String scheme = uri.getScheme();
                if(scheme.equals("http")||scheme.equals("https")){
                    return false;
                }else{
                    Intent it = new Intent(Intent.ACTION_VIEW, uri);
                    it.addCategory(Intent.CATEGORY_BROWSABLE);
                    MyApplication.startActivityForResultNoExceptionStatic(PadApplication.getInstance_2().getMainActivity(), it, -1);
                }
                return true;
            }

	    	
	    	// Covers navigation started by the page; loads started with loadUrl are still screened
	    	// by checkUrl in onPageStarted.
	    	@Override
	    	public boolean shouldOverrideUrlLoading(WebView view, String url) {
	    		
	    		JLogUtil.onJMAEvent(PadApplication.getInstance_2().getMainActivity(),
						"WebActivity", getUrlMap(url));

	    		isError = false;
		    	if(checkUrl2(Uri.parse(url))){
                    return true;
                }
	    		return super.shouldOverrideUrlLoading(view, url);
	    	}
			// A stopped load leaves the bridges and the progress strip untouched; otherwise the
			// bridges are re-evaluated for the new URL before the page's scripts run.
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				result = checkUrl(url);
				if (result) {
					webView.stopLoading();
				}else{
                    updateJavascriptInterface(url);
                    showImagePregress();
					super.onPageStarted(view, url, favicon);
				}
			}
			@Override
			public void onPageFinished(WebView view, String url) {
                if(!webView.canGoBack() || isHideBackButton){
                    backBtn.setVisibility(View.GONE);
                }else{
                    backBtn.setVisibility(View.VISIBLE);
                }
				hideImageProgress();

				hideLoading();

				Uri uri = Uri.parse(url);
				// Finishing a page that is not the login page marks the sync as successful; if the
				// login page comes back instead, checkUrl still sees the flag set.
				if (loginStateSynchro && !LOGIN_PATH.equals(uri.getPath())) {
				    loginStateSynchro = false;
				}
				super.onPageFinished(view, url);
			}

			// Hides the web view and shows reload_button_webview, which is separate from
			// reload_button used for lookup failures; the click listener is replaced on each error
			// and reloads the failing URL.
			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				isError = true;
				Button reload=(Button) findViewById(R.id.reload_button_webview);
				view.setVisibility(View.GONE);
				reload.setVisibility(View.VISIBLE);
				reload.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						reload.setVisibility(View.GONE);
						view.setVisibility(View.VISIBLE);
						view.clearView();
						loadUrl(view, failingUrl);
					}
				});
			}
			// Any certificate error cancels the load, so such pages are never displayed.
			@SuppressLint("NewApi")
            @Override
	        public void onReceivedSslError(WebView view, SslErrorHandler handler,
	            SslError error) {
	        	handler.cancel() ;
	        }
	        
		});

		settings.setJavaScriptEnabled(true);

		// Created once and reused for every page; onKeyDown also asks it whether back is disabled.
		javaScriptInterface = new JavaScriptInterface(this);

        // The SDK level is parsed from its string form. Level 5 and above get GeoWebChromeClient
        // with geolocation enabled; both branches forward the title and progress in the same way.
        String sysVersion = android.os.Build.VERSION.SDK;
        if(Integer.valueOf(sysVersion) >= 5){
            final WebSettingsUtils wsu = new WebSettingsUtils();
            wsu.setGeolocationEnabled(webView.getSettings());
            webView.setWebChromeClient(new GeoWebChromeClient() {
                
                @Override
                public void onReceivedTitle(WebView view, String title) {
                    setTitle(title);
                    super.onReceivedTitle(view, title);
                }
                
                @Override
                public void onProgressChanged(WebView view, int newProgress) {
                    super.onProgressChanged(view, newProgress);
                    setImageProgress(newProgress);
                }
            });
        }else{
            webView.setWebChromeClient(new WebChromeClient(){
                @Override
                public void onReceivedTitle(WebView view, String title) {
                    setTitle(title);
                    super.onReceivedTitle(view, title);
                }
                
                @Override
                public void onProgressChanged(WebView view, int newProgress) {
                    super.onProgressChanged(view, newProgress);
                    setImageProgress(newProgress);
                }
            });
        }
		
        // The web view is built in code and added to webview_layout so that it fills the layout.
        ViewGroup layout_nodata = (ViewGroup) findViewById(R.id.webview_layout);
        RelativeLayout.LayoutParams params=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        webView.setLayoutParams(params);
        layout_nodata.addView(webView);
	}

	protected void hideLoading() {
        if(loading_progress.getVisibility() != View.GONE) {
            loading_progress.setVisibility(View.GONE);
        }
    }

    @SuppressWarnings("unused")
    private void setTitle(String title){
	    if(isError){
	        title = this.title;
	    }
		if(!TextUtils.isEmpty(title)){
			titleView.setText(title);
		}else{
			titleView.setText(R.string.app_name);
		}
	}
	/**
	 * Runs after the login task: with no logged-in user, loginFlag is released so the next
	 * login-path load is handled again; otherwise the session is synced.
	 */
	private void loginCallback(final Uri uri){
		LoginControl.startLoginTask( new Runnable() {
			
			@Override
			public void run() {
				if(!LoginUser.hasLogin()){//如果没登录，则返回网页
					loginFlag = false;
				}else{
					loginStateSynchro(uri);
				}
			}
		});
	}
	/**
	 * True from the start of a sync until a non-login page finishes loading.
	 */
	private boolean loginStateSynchro=false;
	/**
	 * Looks up the "login" function URL using the login page's query parameters, then loads the
	 * result on the handler's thread and releases loginFlag there.
	 */
	private void loginStateSynchro(Uri uri){
		URLParamMap urlParameters = new URLParamMap();
		urlParameters.put(uri);
		CommonUtil.queryBrowserUrl("login", urlParameters, new CommonUtil.BrowserUrlListener() {
			
			@Override
			public void onComplete(final String url) {
				handler.post(new Runnable() {
					
					@Override
					public void run() {
						loadUrl(webView, url);
						loginFlag = false;
					}
				});
			}
		
		}, new CommonUtil.BrowserOpenReadyListener() {

			@Override
			public void onComplete(int state) {
			}
		});
	}
	
	/**
	 * Reads the "mHost" property and rewrites the URL onto that host. "name" keeps port 80,
	 * "name:8080" uses port 8080, and "name:x" falls back to 80. With no property, or if rewriting
	 * throws, the URL is returned unchanged.
	 */
	private String changeHost(String url){
		String newUrl = url;

		String host = Configuration.getProperty("mHost");
		if(host != null){
			
			int port = 80;
			String[] nodes = host.split(":");
			if(nodes.length > 1){
				host = nodes[0];
				try {
					port = Integer.parseInt(nodes[1]);
				} catch (NumberFormatException e) {
				}
			}

			try {
				URI oldUri = new URI(newUrl);
				URI newUri = URIUtils.rewriteURI(oldUri, new HttpHost(host, port));
				newUrl = newUri.toString();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return newUrl;
	}
	/**
	 * Message codes: 0 shows the dialog with the stored title and an empty URL; 1 loads the
	 * looked-up URL in obj and keeps it as weburl for reload(); 2 replaces the spinner with
	 * reload_button when the lookup reports state 1.
	 */
	private final Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				showWeb(title,"");
				break;
			case 1:
			    loading_progress.setVisibility(View.GONE);
				weburl = msg.obj.toString();
				loadUrl(webView, msg.obj.toString());
				break;
			case 2:
			    loading_progress.setVisibility(View.GONE);
				reload_button.setVisibility(View.VISIBLE);
				break;
			default:
				break;
			}
		}
	};

    protected void onResume() {
    }
    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * The strip is stretched to full width before it is hidden, so the next showImagePregress
     * starts it from 0.
     */
    protected void hideImageProgress() {
    	setImageProgress(100);
    	progressImage.setVisibility(View.GONE);
    }


    protected void showImagePregress() {
        setImageProgress(0);
        progressImage.setBackgroundColor(0xFF1AA8FE);
        progressImage.setVisibility(View.VISIBLE);
    }

    private Animation getHideProgressAnimation() {
        if(hideProgressAnimation == null) {
            hideProgressAnimation = new AlphaAnimation(1f, 0.1f);
            hideProgressAnimation.setDuration(1000);
            hideProgressAnimation.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) { }

                @Override
                public void onAnimationRepeat(Animation animation) { }

                @Override
                public void onAnimationEnd(Animation animation) {
                    progressImage.setVisibility(View.GONE);
                }
            });
        }
        return hideProgressAnimation;
    }

    /**
     * Back is swallowed entirely while the bridge reports it disabled; otherwise it steps back
     * through web history, and only with no history does the default handling run.
     */
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && javaScriptInterface.isDisableBack()) {
			return true;
		}
		if ((keyCode == KeyEvent.KEYCODE_BACK ) && webView.canGoBack()) {
			webView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

    /**
     * The strip width is proportional to the dialog width using integer math; for example, a width
     * of 700 at progress 40 gives 700*40/100 = 280 px, 3 dp tall.
     */
    public void setImageProgress(int progress) {
        int w = mainView.getLayoutParams().width * progress / 100;
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(w, DPIUtil.dip2px(3f));
        progressImage.setLayoutParams(params);
    }
    /**
     * An empty URL is kept as it is, and any other URL goes through changeHost. If the dialog is
     * already showing, only the fields change and nothing is loaded.
     */
    public void showWeb(String title,String url){
    	this.title=title;
    	this.weburl=url.length() > 0 ? changeHost(url) : url;
    	if (!isShowing()) {
    		show();
    	}
    }
	public void showAppWeb(String functionId,String title) {
		showAppWeb(functionId,title,new URLParamMap());
	}
    /**
     * Message 0 shows the dialog through the handler while the lookup runs asynchronously; its URL
     * arrives later as message 1.
     */
    public void showAppWeb(String functionId,String title,URLParamMap urlParams) {
    	this.functionId=functionId;
    	this.urlParams=urlParams;
    	this.title=title;
    	this.isShowLoading=true;
    	handler.sendEmptyMessage(0);
    	queryBrowserUrl();
    }
    
    
    
    public void setShowLoading(boolean isShowLoading) {
        this.isShowLoading = isShowLoading;
    }
    /**
     * Exposed as "bindGiftcard". The close button is clicked on the main activity's handler
     * whatever the result, so a custom close listener also runs.
     */
    final class BindGiftcard {
        @JavascriptInterface
        public void onBindFinish(boolean isBindSuccess) {
            if(mActivity!=null){
            mActivity.getHandler().post(new Runnable() {
                @Override
                public void run() {
                    closeBtn.performClick();
                }
            });}
            
        }
    }
    /**
     * Exposed as "modifyPwd". Bridge calls arrive off the UI thread, so the UI work in onModifyPwd
     * is posted to the main activity's handler.
     */
    final class ModifyPwd {

        @JavascriptInterface
        public void onClearLoginInfo() {
            LoginUser.setUserStateOff(true);
            LoginControl.logout();
        }
        @JavascriptInterface
        public void onModifyPwd(boolean isModifySucces) {
            // On success the dialog closes, the navigation selection is reset without firing an
            // event, and a login dialog opens unless one is already in progress.
            if(isModifySucces){
                mActivity.getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        dismiss();
                        mActivity.getNavigationFragment().setCheckToOldWithNoEvent();
                        if(!LoginAndRegister.inLogin){
                            LoginAndRegister loginAndRegister=new LoginAndRegister(mActivity);
                            loginAndRegister.showDialog();
                        }
                    }
                });
            }
            
        }
    }

    /**
     * Registers this dialog with PhotoUtils so that the chosen photo comes back through
     * onActivityResult.
     */
    final class StartCamera {
        @JavascriptInterface
        public void openCamera() {
            PhotoUtils.setListener(WebDialog.this);
            PhotoUtils.chooseUploadPhotoWay(mActivity);
        }
    }
    /**
     * Overwrites the stored cache file for a URL with the given HTML as UTF-8; it does nothing
     * when there is no cache entry or no file on disk.
     */
    final class RefreshCache{
        public void save(String url, String html){
            CacheManager.CacheResult cacheEntry = CacheManager.getCacheFile(url, null);
            if (cacheEntry == null) {
                return;
            }
            try {
                String localPath = cacheEntry.getLocalPath();
                File saveFile = new File(CacheManager.getCacheFileBaseDir(), localPath);
                if (saveFile != null&&saveFile.exists()) {
                    FileOutputStream fos = null;
                    try{
                    	fos = new FileOutputStream(saveFile);
                    	fos.write(html.getBytes("utf-8"));
                    	fos.close();
                    }catch(Exception e){
                    	e.printStackTrace();
                    }
                       
                }
            } catch(Exception e){
                e.printStackTrace();
            }
        }
    }

    public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	/**
	 * Falls back to 80% of the screen height; for example, 1000 px gives 800.
	 */
	public int getHeight() {
        return height > 0? height : (int)(DPIUtil.getHeight()*0.8);
    }

    public void setHeight(int height) {
        this.height = height;
    }
    
    public void reload() {
    	loadUrl(webView, weburl);
	}
    
    /**
     * Clears the error state and sets the bridges for the target URL before loading, so the new
     * page sees the correct bridge set from its start.
     */
    private void loadUrl(WebView webView, String url) {
        isError = false;
        updateJavascriptInterface(url);
        webView.loadUrl(url);
    }

    /**
     * The bridges are exposed only while a page on the configured host is loading, and removed
     * for other pages, as in MoreDialog.
     */
    private void updateJavascriptInterface(String pageUrl) {
        if (MoreDialog.isConfiguredHost(pageUrl)) {
            webView.addJavascriptInterface(javaScriptInterface, JD_GET_HTML_ANDROID);
            webView.addJavascriptInterface(new StartCamera(), "JDClient");
            webView.addJavascriptInterface(new BindGiftcard(), "bindGiftcard");
            webView.addJavascriptInterface(new ModifyPwd(), "modifyPwd");
            webView.addJavascriptInterface(new WebJavaScript(this), "JdAndroid");
        } else {
            // Removes exactly the five names added above; any bridge added there must also be
            // listed here.
            for (String name : new String[] { JD_GET_HTML_ANDROID, "JDClient", "bindGiftcard", "modifyPwd", "JdAndroid" }) {
                webView.removeJavascriptInterface(name);
            }
        }
    }
	
	/**
	 * The URL arrives as handler message 1. A ready-state of 1 becomes message 2, and other states
	 * are ignored.
	 */
	private void queryBrowserUrl() {
		CommonUtil.queryBrowserUrl(functionId, urlParams,
				new CommonUtil.BrowserUrlListener() {
					@Override
					public void onComplete(String url) {
						Message msg=new Message();
						msg.obj=url;
						msg.what=1;
						handler.sendMessage(msg);
					}
				}, new CommonUtil.BrowserOpenReadyListener() {
					
					@Override
					public void onComplete(int state) {
						if(state==1){
							handler.sendEmptyMessage(2);
						}
					}
				});
	}
	/**
	 * On an OK result, request 272 takes the intent data or falls back to PhotoUtils.getPhotoUri,
	 * and 273 uses only the intent data and shows a toast when no image can be built. Any OK
	 * result, whatever its code, submits the image (possibly null) to the page, unregisters this
	 * listener and clears uri. A result that is not OK returns false and leaves the listener
	 * registered.
	 */
	@Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, " -->>Intent data："+data);
        if (resultCode == Activity.RESULT_OK) {
            DiscussImage discussImage = null ;
    
            if (requestCode == 272) {
            	if (data != null && data.getData() != null) {
            		uri = data.getData();
            	}
            	if (uri == null) {
            		uri = PhotoUtils.getPhotoUri();
            	}
            	Log.d(TAG, " -->> Uri："+ uri);
            	if (uri != null) {
            		discussImage = DiscussImage.createDiscussImage(context,uri);
            	}
            	Log.d(TAG, " -->> 图片discussImage："+ discussImage);
            }
    
            if (requestCode == 273) {
            	if (data != null && data.getData() != null) {
    	            uri = data.getData();
            	}
            	Log.d(TAG, " -->> data："+ data);
            	Log.d(TAG, " -->> Uri："+ uri);
            	if (uri != null) {
    	            discussImage = DiscussImage.createDiscussImage(context,uri);
            	}
            	Log.d(TAG, " -->> 图片discussImage："+ discussImage);
    
    	        if (discussImage == null) {
    	        	JDToast.toast(mActivity, mActivity.getResources().getString(R.string.rule_not_right), 0);
    	        }
    	    }
    
    	    PhotoUtils.submitPhoto(webView, mActivity, discussImage);
    	    mActivity.removeOnActivityResultListeners(this);
    	    uri = null;
    	    return true;
        }
		return false;
	}
}
