/*
 * Tracks an integer login state separate from LoginControl's user object, plus the raw user-info
 * JSON. Moving to LOG_IN binds the device for push messages, registering a token first when none
 * is stored locally. Switching off with clear removes the stored cookies and unbinds.
 * checkUserLogin opens a given screen when not logged in and reports the state.
 */
package com.weltetia.common.controller;

import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.weltetia.common.MyApplication;
import com.weltetia.common.constant.IConstants;
import com.weltetia.common.frame.IMyActivity;
import com.weltetia.common.http.HttpError;
import com.weltetia.common.http.HttpGroup;
import com.weltetia.common.http.HttpResponse;
import com.weltetia.common.http.HttpSettingParams;
import com.weltetia.common.utils.CommonUtil;
import com.weltetia.common.utils.PushMessageUtils;

import org.json.JSONObject;

 public class LoginUser {
	 
	 private static int UserState = IConstants.LOG_OFF;
	 
	 private static JSONObject jbUserInfo;
	 
	 public static boolean hasLogin() {
		 return UserState != IConstants.LOG_OFF && UserState == IConstants.LOG_IN;
	 }
	 
	 public static void setUserState(int state) {
		 UserState = state;
		 if (state == IConstants.LOG_IN) {
			 
			 String deviceToken = PushMessageUtils.getDeviceTokenFromLocal();
			 // 假如设备id都没有的话，不具备推送消息得能力
			if (!TextUtils.isEmpty(deviceToken)) {
				PushMessageUtils.bindUser(MyApplication.getInstance(), -1L);
			} else {
				// 没有推送token时先注册，注册完成后再绑定
				PushMessageUtils.regPushMessageToken(new HttpGroup.OnCommonListener(){

					@Override
					public void onEnd(HttpResponse paramHttpResponse) {
						// Binding waits for the registration to end; on error nothing happens, so
						// the device stays unbound.
						PushMessageUtils.bindUser(MyApplication.getInstance(), -1L);
					}

					@Override
					public void onError(HttpError paramHttpError) {
						
					}

					@Override
					public void onReady(HttpSettingParams paramHttpSettingParams) {
						
					}
					
				}, null, null);
		
			}
		}
	 }
	 
	 public static void setUserStateOff(boolean clear) {
		 UserState = IConstants.LOG_OFF;
		 if (clear) {
			 // 清空cookies
			 SharedPreferences sp = CommonUtil.getJdSharedPreferences();
			 // Putting null through a SharedPreferences editor removes the "cookies" entry.
			 sp.edit().putString("cookies", null).commit();
			 // 解除推送绑定
			 PushMessageUtils.unBindUser();
		 }
	 }
	 
	 public static void setUserInfo(JSONObject userinfo) {
		 jbUserInfo = userinfo;
	 }
	 
	 public static JSONObject getLoginUserInfo() {
		 return jbUserInfo;
	 }
	 
	 public static String getLoginUserName() {
		 String pin = "";
		 // Returns an empty string when logged off; a missing user-info object or "pin" key also
		 // yields the empty string through the caught exception.
		 if (UserState == IConstants.LOG_OFF) {
			 return pin;
		 }
		 try {
			 pin = jbUserInfo.getString("pin");
		} catch (Exception e) {
		}
		 return pin;
	 }
	 
	 /**
	  * 未登录时打开给定界面，返回是否已登录
	  * @param mContext
	  * @param intent
	  */
	  public static boolean checkUserLogin(IMyActivity mContext, Intent intent) {
	      // The intent is started only when not logged in, and the state is read again afterwards
	      // for the return value.
	      if (!LoginUser.hasLogin()) {
	           mContext.startActivityInFrame(intent);
	      }
	      return LoginUser.hasLogin();
	  }
}
