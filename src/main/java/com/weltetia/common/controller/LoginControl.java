/*
 * Keeps the signed-in user in a static field and mirrors the login state and remembered
 * credentials into shared preferences. login hashes the password and sends a "login" request
 * through an async HTTP group. It turns the logInfo reply into a LoginResult and hands it to a
 * CommonLoginListener, which sets the static user before the caller's listener runs and persists
 * credentials and the LOG_IN state after it. logout clears the user and turns off auto login and
 * password keeping. A Runnable parked with startLoginTask is run once by endLoginTask, and only if
 * a user is then logged in.
 */
package com.weltetia.common.controller;

import android.content.SharedPreferences;
import android.text.TextUtils;

import com.weltetia.common.MyApplication;
import com.weltetia.common.constant.IConstants;
import com.weltetia.common.entity.User;
import com.weltetia.common.http.HttpError;
import com.weltetia.common.http.HttpGroup;
import com.weltetia.common.http.HttpGroupSetting;
import com.weltetia.common.http.HttpResponse;
import com.weltetia.common.http.HttpSetting;
import com.weltetia.common.http.HttpSettingParams;
import com.weltetia.common.utils.CommonUtil;
import com.weltetia.common.utils.JSONArrayPoxy;
import com.weltetia.common.utils.JSONObjectProxy;
import com.weltetia.common.utils.PushMessageUtils;

public class LoginControl{
    
    private final static String TAG = "LoginControl";
    
    /**
     * 用户
     */
    private static User loginUser;

    /**
     * Process-wide flag, only read and written through its accessors here.
     */
    private static boolean isAlreadySyncCart = false;

    /**
     * 获得登录用户
     */
    public static User getLoginUser() {
        return loginUser;
    }

    /**
     * 设置登录用户
     */
    public static void setLoginUser(User u) {
        // The field is assigned before the preference write, and any exception from that write is
        // swallowed, so the in-memory user stays set even if the flag is not stored.
        loginUser = u;
        try {
        	 SharedPreferences.Editor edit = CommonUtil.getJdSharedPreferences().edit();
        	 if(loginUser==null){
        		 edit.remove(IConstants.LOGIN);
        	 }else{
        		 edit.putBoolean(IConstants.LOGIN, true);
        	 }
        	 edit.commit();
		} catch (Exception e) {
		}
       
    }

    /**
     * When no user is logged in, a blank User is saved instead, so the stored auto-login flag and
     * password are still removed.
     */
    public static void logout() {
        User user = getLoginUser();

        if(user == null) {
            user = new User();
        }

        // Clearing first removes the LOGIN preference flag. Forcing both flags false then makes
        // saveUser drop the auto-login flag and the stored hash, while the username entry follows
        // the user's keepUsername setting.
        setLoginUser(null);
        user.setAutoLogin(false);
        user.setKeepPassword(false);

        saveUser(user);
    }
    
    /**
     * 是否登录
     */
    public static boolean isLogin() {
        return getLoginUser() != null;
    }

 
    /**
     * @param user
     *            登陆用户信息对象
     */
    public static void md5Password(User user) {
        // Hashes only a non-empty password that differs from the stored hash. Example: password
        // "abc" with empty hash sets the hash to md5("abc"). An empty password keeps the hash
        // loaded by queryUser, and a password equal to the hash is not hashed again.
        String pw = user.getPassword();
        String mpw = user.getMd5Password();

        if(!TextUtils.isEmpty(pw) && !pw.equals(mpw)) {
            user.setMd5Password(CommonUtil.md5(pw));
        }
    }
    
	public static void login(final User user,final LoginListener listener) {
        // Wrapping the caller's listener ensures every outcome passes through before and after,
        // which update the static user and the stored credentials.
        final CommonLoginListener listenerWrapper=new CommonLoginListener(listener);
        md5Password(user);
        // The push binding is marked unbound before the request; a successful login later rebinds
        // through LoginUser.setUserState.
        PushMessageUtils.saveBindState(false);
        HttpSetting httpSetting = new HttpSetting();
        httpSetting.setFunctionId("login");
        httpSetting.setListener(new HttpGroup.OnCommonListener() {
            @Override
            public void onReady(HttpSettingParams para) {
                // Only the hashed password goes on the wire, so md5Password must run before this
                // request is built.
                para.putJsonParam("loginpwd", user.getMd5Password());
                para.putJsonParam("loginname", user.getUsername());
            }

            @Override
            public void onError(HttpError error) {
                // A transport error becomes NET_FAILURE and goes through the wrapper, so no login
                // user is set.
                LoginResult result = new LoginResult();
                result.setResultCode(LoginResult.RESULT_CODE_NET_FAILURE);
                result.setUser(user);               
                listenerWrapper.loginCompletedNotify(result);
            }

            @Override
            public void onEnd(HttpResponse response) {
                // The result starts as NET_FAILURE, so a reply with a missing or empty logInfo
                // array also ends as a network failure.
                LoginResult result = new LoginResult();
                JSONObjectProxy jsonObject=response.getJSONObject();
                JSONArrayPoxy array = jsonObject.getJSONArrayOrNull("logInfo");
                if(array != null && array.length() > 0) {
                    JSONObjectProxy logInfo = array.getJSONObjectOrNull(0);
                    // A "failure" key in the first logInfo entry means rejected credentials; its
                    // text becomes the result message.
                    if(logInfo.has("failure")) {
                        result.setResultCode(LoginResult.RESULT_CODE_PASSWORD_FAILURE);
                        result.setResultMsg(logInfo.getStringOrNull("failure"));
                    } else {
                        // Success also needs a non-empty top-level "oldpin", which is stored on
                        // the user as its pin; without it the login is reported as NET_FAILURE
                        // with a missing-PIN message.
                        String oldPin = jsonObject.getStringOrNull("oldpin");
                        if(!TextUtils.isEmpty(oldPin)) {
                            user.setPin(oldPin);
                            result.setResultCode(LoginResult.RESULT_CODE_SUCCESS);
                            result.setResultMsg(logInfo.getStringOrNull("success"));
                        } else {
                            result.setResultCode(LoginResult.RESULT_CODE_NET_FAILURE);
                            result.setResultMsg("缺少PIN");
                        }
                    }
                }               
                // The user is attached in every branch, so before and after can always read it
                // back from the result.
                result.setUser(user);
                listenerWrapper.loginCompletedNotify(result);
            }
        });
        httpSetting.setNotifyUser(true);

        //登录中...
        HttpGroupSetting group = new HttpGroupSetting();
        // login must run while the application has a main activity, since its current activity is
        // read here to own the request group.
        group.setMyActivity(MyApplication.getInstance().getMainActivity().getCurrentMyActivity());
        group.setType(1000);
        HttpGroup httpGroupaAsynPool = new HttpGroup.HttpGroupaAsynPool(group);
        httpGroupaAsynPool.add(httpSetting);
    }

    public interface LoginListener{

        public void loginCompletedNotify(LoginResult result);

    };

    /**
     * Runs before, the wrapped listener, then after, so the caller sees the user already set but
     * credentials not yet saved.
     */
    public static class CommonLoginListener implements LoginListener{

        private LoginListener listener; 
        
        
        public CommonLoginListener(LoginListener listener) {
            super();
            this.listener = listener;
        }

        /**
         * On success the caller's listener already finds isLogin true. On password failure auto
         * login and password keeping are switched off and saved at once.
         */
        public void before(LoginResult result){
            switch(result.getResultCode()){
            case LoginResult.RESULT_CODE_SUCCESS:
                LoginControl.setLoginUser(result.getUser());
                break;
            case LoginResult.RESULT_CODE_PASSWORD_FAILURE:
                LoginControl.passwordFailure(result.getUser());
                break;
            default:              
                break;
            }
        }

        /**
         * On success the credentials are persisted and LoginUser moves to LOG_IN, which starts
         * push binding. Both failure codes fall through and change nothing here.
         */
        public void after(LoginResult result){
            switch (result.getResultCode()) {
            case LoginResult.RESULT_CODE_SUCCESS:
                LoginControl.saveUser(result.getUser());
                LoginUser.setUserState(IConstants.LOG_IN);
                 break;
            case LoginResult.RESULT_CODE_NET_FAILURE:
            case LoginResult.RESULT_CODE_PASSWORD_FAILURE:
        }

        }  
        
        @Override
        public void loginCompletedNotify(LoginResult result) {
            // The caller's listener sits between the two steps, so code such as endLoginTask can
            // rely on isLogin reflecting the outcome.
            before(result);
            if(listener!=null){
                listener.loginCompletedNotify(result);
            }
            after(result);       
        }
    };

    /** 登陆结果 */
    public static class LoginResult {
        public static final int RESULT_CODE_SUCCESS = 0;

        public static final int RESULT_CODE_PASSWORD_FAILURE = 1;

        /**
         * Also the default result code, so an unset result reads as a network failure.
         */
        public static final int RESULT_CODE_NET_FAILURE = -1;

        /* 结果码 */
        private int resultCode = RESULT_CODE_NET_FAILURE;

        /* 结果信息 */
        private String resultMsg;

        /* 登陆用户 */
        private User user;

        public int getResultCode() {
            return resultCode;
        }

        public void setResultCode(int resultCode) {
            this.resultCode = resultCode;
        }

        public User getUser() {
            return user;
        }

        public void setUser(User user) {
            this.user = user;
        }

        public String getResultMsg() {
            return resultMsg;
        }

        public void setResultMsg(String resultMsg) {
            this.resultMsg = resultMsg;
        }

    }

    /**
     * 密码错误
     */
    public static void passwordFailure(User user) {
        // Changes the passed user object as well as the stored entries, so callers holding it see
        // both flags off.
        user.setAutoLogin(false);
        user.setKeepPassword(false);

        saveUser(user);
    }

    /**
     * 保存用户登陆数据
     * 
     * @param user
     */
    public static void saveUser(User user) {
        // Auto login implies keeping username and password, and the user object itself is changed
        // to match. Example: autoLogin true and keepUsername false stores KEEP_USERNAME true plus
        // the username.
        SharedPreferences.Editor edit = CommonUtil.getJdSharedPreferences().edit();

        if(user.isAutoLogin()) {
            edit.putBoolean(IConstants.AUTO_LOGIN, true);
            user.setKeepUsername(true);
            user.setKeepPassword(true);
        } else {
            edit.remove(IConstants.AUTO_LOGIN);
        }

        if(user.isKeepUsername()) {
            edit.putBoolean(IConstants.KEEP_USERNAME, true);
            edit.putString(IConstants.USERNAME, user.getUsername());
        } else {
            edit.remove(IConstants.KEEP_USERNAME);
            edit.remove(IConstants.USERNAME);
        }

        if(user.isKeepPassword()) {
            edit.putBoolean(IConstants.KEEP_PASSWORD, true);
            // The stored password is the MD5 hash, which queryUser later loads into md5Password.
            edit.putString(IConstants.PASSWORD, user.getMd5Password());
        } else {
            edit.remove(IConstants.KEEP_PASSWORD);
            edit.remove(IConstants.PASSWORD);
        }

        edit.commit();
    }


    /**
     * 查询用户登陆信息
     */
    public static User queryUser() {
        // Absent entries read as false or empty strings, so a fresh install yields a user with
        // every flag off and empty credentials.
        SharedPreferences sp = CommonUtil.getJdSharedPreferences();
        boolean autoLogin = sp.getBoolean(IConstants.AUTO_LOGIN, false);
        boolean keepUsername = sp.getBoolean(IConstants.KEEP_USERNAME, false);
        boolean keepPassword = sp.getBoolean(IConstants.KEEP_PASSWORD, false);
        String username = sp.getString(IConstants.USERNAME, "");  
        String md5Password = sp.getString(IConstants.PASSWORD, "");

        User user = new User();
        user.setAutoLogin(autoLogin);
        user.setKeepUsername(keepUsername);
        user.setKeepPassword(keepPassword);
        user.setUsername(username);
        user.setMd5Password(md5Password);

        return user;
    }
    
    /**
     * A single slot: a second startLoginTask replaces any task not yet run.
     */
    private static Runnable loginPurpose;
    
    public static void startLoginTask(Runnable run) {
    	loginPurpose = run;
    }
    
    public static void endLoginTask() {
    	// The slot is cleared before the check, so the task runs at most once and is dropped if
    	// nobody is logged in.
    	Runnable run = loginPurpose;
    	loginPurpose = null;
    	if(isLogin() && run != null) {
    		run.run();
    	}
    }

    public static boolean isAlreadySyncCart() {
        return isAlreadySyncCart;
    }

    public static void setAlreadySyncCart(boolean isAlreadySyncCart) {
        LoginControl.isAlreadySyncCart = isAlreadySyncCart;
    }
}
