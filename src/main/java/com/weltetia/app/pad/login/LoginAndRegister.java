/*
 * Builds a two-tab login and register form and shows it in a modal dialog. The login tab is
 * pre-filled from the stored user and sends credentials through LoginControl. The register tab
 * checks its input, posts a register request and, on success, logs in with the new account. One
 * listener handles every login result: it clears the loading overlay, calls the success listener
 * or shows the error, and sets loginFailFlag. When the dialog is dismissed, that flag decides
 * whether the fail listeners run. showDialog must run before either button is used, because the
 * overlay is attached to the dialog's window.
 */
package com.weltetia.app.pad.login;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.text.InputType;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.weltetia.app.pad.R;
import com.weltetia.app.pad.WebDialog;
import com.weltetia.app.pad.utils.InflateUtil;
import com.weltetia.app.pad.utils.ui.JDDialog;
import com.weltetia.app.pad.utils.ui.JDToast;
import com.weltetia.common.MyApplication;
import com.weltetia.common.controller.LoginControl;
import com.weltetia.common.controller.LoginUser;
import com.weltetia.common.entity.User;
import com.weltetia.common.http.HttpError;
import com.weltetia.common.http.HttpGroup;
import com.weltetia.common.http.HttpGroupUtils;
import com.weltetia.common.http.HttpResponse;
import com.weltetia.common.http.HttpSetting;
import com.weltetia.common.http.HttpSettingParams;
import com.weltetia.common.utils.CommonUtil;
import com.weltetia.common.utils.DPIUtil;
import com.weltetia.common.utils.JDStringUtils;
import com.weltetia.common.utils.JSONArrayPoxy;
import com.weltetia.common.utils.PushMessageUtils;
import com.weltetia.common.utils.StatisticsReportUtil;
import com.weltetia.common.utils.URLParamMap;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class LoginAndRegister {

	/**
	 * Must be an Activity, because it is cast to Activity when the register-success toast is
	 * shown.
	 */
	private Context mContext = null;

	private RadioGroup group;
	private TabHost tabHost;
	private View loginView;
	private View registerView;
	private View loginAndRegisterView;

	private CheckBox agreeDeal;

	private Button login;
	private Button unionLogin;
	private Button register;

	private CheckBox loginRemember;
	private TextView failView;
	private EditText loginName;
	private EditText loginPassword;

	private TextView registerFailView;
	private CheckBox showPassword;
	private EditText registerName;
	private EditText registerEmail;
	private EditText registerPassword;
	private EditText registerConfirm;

	private JDDialog jdDialog;

	private TextView registerDealView;

	private RelativeLayout registerInputLayout;
	private WebView registerWebLayout;

	/**
	 * Registration input, trimmed and filled by getRegisterInfo during inputCheck, then read later
	 * by the request listener and by onLogin.
	 */
	private String name;
	private String email;
	private String password;
	private String confirmPd;
	private LoginSuccessListener loginSuccessListener;

	private ArrayList<LoginFailListener> loginFialList;

	/**
	 * True means a dismiss of the dialog counts as a failed login and runs the fail listeners;
	 * each login attempt sets it back to true and only a success result clears it.
	 */
	private boolean loginSuccess = false;

	private boolean loginFailFlag = true;

	private ViewGroup rootFrameLayout, modal;

	/**
	 * Static, so it reflects one open dialog across all instances: set in showDialog and cleared
	 * in the dismiss listener.
	 */
	public static boolean inLogin = false;
	
	private ProgressBar mProgressBar;

	/**
	 * Carries a login result so its message can be shown in failView later on the view's queue,
	 * not in the callback itself.
	 */
	private class LoginDialogRunnable implements Runnable {

		private LoginControl.LoginResult loginResult;

		public LoginDialogRunnable() {
		}

		public void setLoginDialogRunnable(LoginControl.LoginResult loginResult) {
			this.loginResult = loginResult;
		}

		@Override
		public void run() {
			failView.setVisibility(View.VISIBLE);
			failView.setText(loginResult.getResultMsg());
		}
	}

	public LoginAndRegister(Context context) {
		mContext = context;
		// init must come first, because initEditTxt and setEvent both use the views it looks up.
		init();
		initEditTxt();
		setEvent();
	}

	private void init() {
		loginAndRegisterView = InflateUtil.inflate(
				R.layout.login_register_layout, null);
		group = (RadioGroup) loginAndRegisterView
				.findViewById(R.id.login_register_group);
		tabHost = (TabHost) loginAndRegisterView
				.findViewById(R.id.login_register_tab);
		// A TabHost found with findViewById needs setup() before addTab, or adding a tab fails.
		tabHost.setup();
		loginView = InflateUtil.inflate(R.layout.login_activity,
				tabHost.getTabContentView());
		registerView = InflateUtil.inflate(R.layout.register_activity,
				tabHost.getTabContentView());
		// The tags "login" and "register" must match those used by the radio group listener in
		// setEvent.
		TabHost.TabSpec loginTab = tabHost.newTabSpec("login");
		loginTab.setIndicator("login");
		loginTab.setContent(R.id.login_layout_view);
		tabHost.addTab(loginTab);
		TabHost.TabSpec registerTab = tabHost.newTabSpec("register");
		registerTab.setIndicator("register");
		registerTab.setContent(R.id.register_layout);
		tabHost.addTab(registerTab);
		login = (Button) loginView.findViewById(R.id.login_comfirm_button);
		unionLogin = (Button) loginView.findViewById(R.id.login_union_button);
		loginRemember = (CheckBox) loginView.findViewById(R.id.remember_user);
		loginName = (EditText) loginView.findViewById(R.id.login_input_name);
		loginPassword = (EditText) loginView
				.findViewById(R.id.login_input_password);
		failView = (TextView) loginView.findViewById(R.id.login_failed);

		registerName = (EditText) registerView
				.findViewById(R.id.register_name);
		registerEmail = (EditText) registerView
				.findViewById(R.id.register_mail);
		registerPassword = (EditText) registerView
				.findViewById(R.id.register_first_password_hint);
		registerConfirm = (EditText) registerView
				.findViewById(R.id.register_second_password_hint);
		showPassword = (CheckBox) registerView
				.findViewById(R.id.register_show_password);
		agreeDeal = (CheckBox) registerView
				.findViewById(R.id.register_accept_agreement);
		register = (Button) registerView.findViewById(R.id.register_top);
		registerDealView = (TextView) registerView
				.findViewById(R.id.register_show_agreement);
		registerFailView = (TextView) registerView
				.findViewById(R.id.register_failed);
	}

	private void initEditTxt() {
		User user = LoginControl.queryUser();
		String un = user.getUsername();
		if (!isEmpty(un)) {
			loginName.setText(un);
			// Puts the cursor after the last character of the restored name.
			loginName.setSelection(un.length());
		}
		// The stored MD5 value goes into the password box; the login click sees it again and
		// reuses it as the hash.
		String pw = user.getMd5Password();
		if (!isEmpty(pw)) {
			loginPassword.setText(pw);
		}
	}

	private void setEvent() {
		login.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				loginFailFlag = true;
				InputMethodManager imm = (InputMethodManager) MyApplication
						.getInstance().getMainActivity().getThisActivity()
						.getSystemService(Activity.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(loginPassword.getWindowToken(), 0);
				String userName = getUserName();
				String passWord = getUserPassword();
				User queryUser = LoginControl.queryUser();
				String md5Password = queryUser.getMd5Password();
				// Both checks return true on bad input, so login goes ahead only when both are
				// false. Because of the short-circuit, an empty name stops the password check and
				// only the name error is shown.
				if (!nameCheck(userName) && !passWordCheck(passWord)) {
					User user = new User();
					user.setUsername(userName);
					// If the box still holds the stored hash, for example after a restore by
					// initEditTxt, that hash is passed on as the MD5 password; the raw text is
					// always set as well.
					if (!TextUtils.isEmpty(md5Password)
							&& md5Password.equals(passWord)) {
						user.setMd5Password(passWord);
					}
					user.setPassword(passWord);
					user.setAutoLogin(loginRemember.isChecked());
					showLoadingDialog();
					// Disabled until the login listener re-enables it on failure, which blocks
					// double submits.
					login.setEnabled(false);
					LoginControl.login(user, loginListener);
				}

			}
		});
		
		unionLogin.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				loginFailFlag = true;
				showLoadingDialog();
				CommonUtil.toBrowser("thirdLogin", new URLParamMap(), new CommonUtil.BrowserOpenReadyListener() {
					
					@Override
					public void onComplete(int loginResult) {
						// The overlay is removed via post, so the view change runs on the UI
						// thread whatever thread calls onComplete.
						loginView.post(new Runnable() {
							
							@Override
							public void run() {
								removeLoadingDialog();
							}
						});
						
						switch (loginResult) {
						// Result 0 clears the fail flag before dismissing, so the dismiss listener
						// skips the fail listeners. Result 1 leaves the dialog open with the flag
						// set.
						case 0:
							loginFailFlag = false;
							jdDialog.dismiss();
							break;
						case 1:
							loginFailFlag = true;
							break;
						}
					}
				});
			}
		});

		showPassword
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// Both password fields switch together, so the two entries always share
						// the same visibility.
						if (isChecked) {
							// 设置为可见的密码
							registerPassword.setInputType(InputType.TYPE_CLASS_TEXT
									| InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
							registerConfirm.setInputType(InputType.TYPE_CLASS_TEXT
									| InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
						} else {
							// 设置密码为不可见
							registerPassword.setInputType(InputType.TYPE_CLASS_TEXT
									| InputType.TYPE_TEXT_VARIATION_PASSWORD);
							registerConfirm.setInputType(InputType.TYPE_CLASS_TEXT
									| InputType.TYPE_TEXT_VARIATION_PASSWORD);
						}
					}
				});

		agreeDeal.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// Register is usable only while the agreement box is checked, and its text colour
				// follows that state.
				if (isChecked) {
					register.setEnabled(true);
					register.setTextColor(mContext.getResources().getColor(
							R.color.white));
				} else {
					register.setEnabled(false);
					register.setTextColor(mContext.getResources().getColor(
							R.color.gray));
				}
			}
		});

		registerDealView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The agreement URL is read from the app's private preferences and shown in a
				// WebDialog.
				String url = mContext.getSharedPreferences("jdAndroidClient",
						Activity.MODE_PRIVATE).getString("regiterAgreementUrl",
						"");
				WebDialog webDialog = new WebDialog(mContext);
				webDialog.showWeb(
						mContext.getString(R.string.show_agreement1), url);
			}
		});

		register.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager) MyApplication
						.getInstance().getMainActivity().getThisActivity()
						.getSystemService(Activity.INPUT_METHOD_SERVICE);
				// Hides the keyboard before validation, so error popups on the fields are not
				// hidden under it.
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				onRegister();
			}
		});

		group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Maps each radio button to a tab by tag; any other id leaves the tab as it is.
				switch (checkedId) {
				case R.id.login_register_login_radio:
					tabHost.setCurrentTabByTag("login");
					break;
				case R.id.login_register_register_radio:
					tabHost.setCurrentTabByTag("register");
					break;
				}
			}
		});

	}

	private void switchLayoutState() {
		if (registerWebLayout.isShown()) {
			registerWebLayout.setVisibility(View.GONE);
			registerInputLayout.setVisibility(View.VISIBLE);
		} else {
			registerWebLayout.setVisibility(View.VISIBLE);
			registerInputLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * 注册,如果失败提示错误信息，如果成功自动登陆
	 */
	private void onRegister() {
		// inputCheck also fills name, email, password and confirmPd, which the request listener
		// reads below.
		if (!inputCheck()) {
			return;
		}
		register.setEnabled(false);
		showLoadingDialog();
		HttpGroup.OnCommonListener listener = new HttpGroup.OnCommonListener() {
			@Override
			public void onReady(HttpSettingParams httpSettingParams) {
				// The request sends the trimmed fields plus the device UUID as JSON parameters.
				httpSettingParams.putJsonParam("username", name);
				httpSettingParams.putJsonParam("pwd", password);
				httpSettingParams.putJsonParam("pwd2", confirmPd);
				httpSettingParams.putJsonParam("mail", email);
				httpSettingParams.putJsonParam("uuid", StatisticsReportUtil.readDeviceUUID());
			}

			@Override
			public void onError(HttpError error) {
				// Register is re-enabled on both error and end, so the user can retry after any
				// outcome.
				registerView.post(new Runnable() {

					@Override
					public void run() {
						register.setEnabled(true);
					}
				});
				showError(mContext.getText(R.string.alert_message_poor_network).toString());
			}

			@Override
			public void onEnd(HttpResponse httpResponse) {
				registerView.post(new Runnable() {
					@Override
					public void run() {
						register.setEnabled(true);
					}
				});
				JSONArrayPoxy jsonArray = httpResponse.getJSONObject().getJSONArrayOrNull("regInfo");
				// No regInfo array, or an empty one, is treated as a busy server.
				if (null == jsonArray	|| jsonArray.length() < 1) {
					showError(mContext.getText(R.string.register_err_busy).toString());
					return;
				}
				try {
					JSONArray jsonInfos = jsonArray.getJSONObject(0).names();
					if (null == jsonInfos) {
						showError(mContext.getText(R.string.register_err_busy).toString());
						return;
					}
					// The key names of the first regInfo object are turned into text and searched
					// for "info", so any key whose name contains that text counts as an error
					// reply. Its "info" value is then shown as the message.
					if (jsonInfos.toString().contains("info")) {
						String messge = jsonArray.getJSONObject(0).getString("info");
						showError(messge);
					} else {
						registerView.post(new Runnable() {

							@Override
							public void run() {
								JDToast.toast((Activity)mContext, R.string.register_success, Toast.LENGTH_SHORT);
							}
						});
						// On success the new account is logged in at once, which is why name and
						// password must still hold this request's values.
						onLogin();
					}
				} catch (JSONException e) {
					// A JSON failure, including a missing "info" value, falls back to the busy
					// message.
					e.printStackTrace();
					showError(mContext.getText(R.string.register_err_busy).toString());
				}
			}
		};

		HttpSetting httpSetting = new HttpSetting();
		httpSetting.setFunctionId("register");
		httpSetting.setPost(true);
		// Read timeout is given in milliseconds: 60 * 1000 = 60 seconds.
		httpSetting.setReadTimeout(60 * 1000);
		httpSetting.setListener(listener);
		httpSetting.setNotifyUser(true);
		// The request runs through the async pool, so the listener methods above are called later,
		// not inside onRegister.
		HttpGroupUtils.getHttpGroupaAsynPool().add(httpSetting);
	}

	/**
	 * 注册成功，登陆
	 */
	private void onLogin() {
		PushMessageUtils.saveBindState(false);
		User user = new User();
		// Uses the MD5 of the trimmed registration password and turns on auto-login for the new
		// account.
		user.setAutoLogin(true);
		user.setUsername(name);
		user.setMd5Password(CommonUtil.md5(password));
		LoginControl.login(user, loginListener);
	}

	private void showError(final String msg) {
		// Everything runs through post, so callers on any thread can use this; it also removes the
		// loading overlay, which showLoadingDialog set up before the request.
		registerView.post(new Runnable() {

			@Override
			public void run() {
				removeLoadingDialog();
				registerFailView.setVisibility(View.VISIBLE);
				registerFailView.setText(msg);
			}
		});
	}

	private void getRegisterInfo() {
		name = registerName.getText().toString().trim();
		email = registerEmail.getText().toString().trim();
		password = registerPassword.getText().toString().trim();
		confirmPd = registerConfirm.getText().toString().trim();
	}

	/*
	 * 输入检测，用户名长度须为4-20
	 */
	private boolean inputCheck() {
		boolean flag = true;
		getRegisterInfo();
		// Checks stop at the first failure, so only one field shows an error at a time. For
		// example, the name "abc" has length 3 < 4, so it fails here and email is not checked.
		if (TextUtils.isEmpty(name) || !CommonUtil.checkUsername(name)
				|| name.length() < 4 || name.length() > 20) {
			flag = false;
			registerName.setError(JDStringUtils.getErrorSpanned(mContext
					.getString(R.string.user_name_hint)));
		} else if (TextUtils.isEmpty(email)
				|| !CommonUtil.checkEmailWithSuffix(email)) {
			flag = false;
			registerEmail.setError(JDStringUtils.getErrorSpanned((mContext
					.getString(R.string.not_mail_format))));
		} else if (TextUtils.isEmpty(password)
				|| !CommonUtil.checkPassword(password, 6, 20)) {
			flag = false;
			registerPassword.setError(JDStringUtils
					.getErrorSpanned(mContext.getString(R.string
							.user_password_hint)));
		} else if (!password.equals(confirmPd)) {
			flag = false;
			registerConfirm.setError(JDStringUtils.getErrorSpanned(mContext
					.getString(R.string.password_not_same)));
		}
		return flag;
	}

	private boolean isEmpty(String keyword) {
		// Whitespace-only text also counts as empty: "   " trims to length 0.
		return null == keyword || TextUtils.isEmpty(keyword)
				|| keyword.trim().length() < 1;
	}

	/**
	 * 获得登陆名
	 */
	public String getUserName() {
		String checkStr = loginName.getText().toString();
		return checkStr;
	}

	/**
	 * 获得密码
	 */
	public String getUserPassword() {
		String checkStr = loginPassword.getText().toString();
		return checkStr;
	}

	/**
	 * Returns true when the name is invalid. A valid name also clears any earlier error on the
	 * field.
	 */
	public boolean nameCheck(String checkStr) {
		boolean checkFlag = false;
		if (isEmpty(checkStr.trim())) {
			checkFlag = true;
			loginName.setError(JDStringUtils.getErrorSpanned(mContext
					.getString(R.string.login_user_name_hint)));
		} else {
			loginName.setError(null);
		}
		return checkFlag;
	}

	/**
	 * Returns true when the password is invalid. Unlike nameCheck, it leaves an earlier error in
	 * place when the input is valid.
	 */
	public boolean passWordCheck(String checkStr) {
		boolean checkFlag = false;
		if (isEmpty(checkStr.trim())) {
			checkFlag = true;
			loginPassword.setError(JDStringUtils.getErrorSpanned(mContext
					.getString(R.string.login_user_password_hint)));
		}
		return checkFlag;
	}

	public void showDialog() {
		inLogin = true;
		jdDialog = new JDDialog(mContext, loginAndRegisterView);
		// The dialog uses 70% of the screen width and 80% of the height: on 1280x800 that is
		// 896x640.
		jdDialog.initDialogSize((int)(DPIUtil.getWidth()*0.7), (int)(DPIUtil.getHeight()*0.8));
		jdDialog.setIsNeedAdjust(true);
		jdDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				// The fail listeners run only when no success result cleared the flag, for example
				// when the user closes the dialog without logging in.
				if (loginFailFlag) {
					executeLoginFailListener();
				}
				inLogin = false;
			}
		});
		jdDialog.show();
	}

	private void showLoadingDialog() {
		// Needs jdDialog from showDialog: the overlay is added to the dialog window's decor view,
		// not to the activity.
		rootFrameLayout = (ViewGroup) jdDialog.getWindow().peekDecorView();
		modal = getModal();
		removeLoadingDialog();
		mProgressBar = new ProgressBar(mContext);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		// The spinner is centred inside a full-size overlay that covers the whole dialog.
		modal.addView(mProgressBar, layoutParams);
		RelativeLayout.LayoutParams layoutParams_root = new RelativeLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT);
		rootFrameLayout.addView(modal, layoutParams_root);
		rootFrameLayout.invalidate();
	}

	private void removeLoadingDialog() {
		// Relies on showLoadingDialog having set modal and rootFrameLayout.
		modal.removeView(mProgressBar);
		rootFrameLayout.removeView(modal);
	}

	private ViewGroup getModal() {
		ViewGroup m = new RelativeLayout(mContext);
		// 遮罩层拦截所有触摸事件
		m.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning true takes every touch, so the dialog below cannot be used while the
				// overlay is shown.
				return true;
			}
		});
		ColorDrawable colorDrawable = new ColorDrawable(
				android.graphics.Color.BLACK);
		// Alpha 100 of 255 gives a black tint at about 39% opacity.
		colorDrawable.setAlpha(100);
		m.setBackgroundDrawable(colorDrawable);
		return m;
	}

	private LoginControl.LoginListener loginListener = new LoginControl.LoginListener() {

		@Override
		public void loginCompletedNotify(LoginControl.LoginResult loginResult) {
			final int resultCode = loginResult.getResultCode();
			loginResult.getResultMsg();
			switch (resultCode) {
			// Success clears the fail flag before the dismiss, so the fail listeners are skipped.
			// The overlay removal and endLoginTask are posted in that order to the same queue, so
			// they run in that order. The success listener is called directly, before the dismiss.
			case 0:
				loginFailFlag = false;
				LoginUser.setUserState(1);
				loginView.post(new Runnable() {

					@Override
					public void run() {
						removeLoadingDialog();
					}
				});
				loginView.post(new Runnable() {

					@Override
					public void run() {
						LoginControl.endLoginTask();
					}
				});
				loginSuccess = true;

				if (null != loginSuccessListener) {
					loginSuccessListener.onLoginSuccess();
				}
				jdDialog.dismiss();
				break;
			// Failure shows the result message in failView and re-enables login; the dialog stays
			// open.
			case 1:
				loginFailFlag = true;
				loginView.post(new Runnable() {

					@Override
					public void run() {
						login.setEnabled(true);
						removeLoadingDialog();
					}
				});
				LoginDialogRunnable uiRunnable = new LoginDialogRunnable();
				uiRunnable.setLoginDialogRunnable(loginResult);
				loginView.post(uiRunnable);
				break;
			// Result -1 only re-enables login and removes the overlay, with no message. Any other
			// code changes nothing.
			case -1:
				loginFailFlag = true;
				loginView.post(new Runnable() {

					@Override
					public void run() {
						login.setEnabled(true);
						removeLoadingDialog();
					}
				});
				break;
			}
		}
	};

	private static final String TAG = "LoginAndRegister";

	public static interface LoginSuccessListener {
		/**
		 * 登陆成功时回调
		 */
		public abstract void onLoginSuccess();
	}

	public static interface LoginFailListener {
		/**
		 * 登陆dialog关闭且未登陆成功时执行
		 */
		public abstract void onDialogDiss();
	}

	/**
	 * The list is created on first use. Duplicates are allowed, so a listener added twice runs
	 * twice.
	 */
	public void addLoginFailListener(LoginFailListener loginListener1) {
		if (loginFialList == null) {
			loginFialList = new ArrayList<LoginFailListener>();
		}
		loginFialList.add(loginListener1);
	}

	public void setOnLoginSuccessListener(
			LoginSuccessListener loginSuccessListener) {
		this.loginSuccessListener = loginSuccessListener;
	}

	public void removeLoginFailListener(LoginFailListener loginListener1) {
		if (loginFialList != null) {
			// ArrayList.remove(Object) removes only the first matching entry.
			loginFialList.remove(loginListener1);
		}
	}

	private void executeLoginFailListener() {
		if (loginFialList == null || loginFialList.size() <= 0) {
			return;
		}
		// Listeners run in the order they were added, on the thread that dismissed the dialog.
		for (LoginFailListener loginListener1 : loginFialList) {
			loginListener1.onDialogDiss();
		}
	}

}
