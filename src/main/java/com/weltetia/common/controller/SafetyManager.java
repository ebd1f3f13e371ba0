/*
 * Keeps two things in the shared preferences from CommonUtil: a key for this install and the
 * session cookie string with a remember flag. Cookies are returned only while the flag is true.
 * Saving sets the flag, and clearing it removes the stored cookies.
 */
package com.weltetia.common.controller;

import android.content.SharedPreferences;

import com.weltetia.common.constant.IConstants;
import com.weltetia.common.utils.CommonUtil;

import java.util.UUID;

/**
 * 会话cookie的本地保存，以及本机的加密密钥
 */
public class SafetyManager {

    private static final String COOKIES = "cookies";

    private static final String REMEMBER = "rememberCookies";

    /**
     * 第一次启动时生成本机的密钥并保存，之后保持不变
     */
    public static void initEncryptKey() {
        SharedPreferences sp = CommonUtil.getJdSharedPreferences();
        if (!sp.contains(IConstants.ENCRYPT_KEY)) {
            // A random UUID without its dashes, i.e. 32 hex characters; the contains check keeps
            // the first value on later starts.
            sp.edit().putString(IConstants.ENCRYPT_KEY, UUID.randomUUID().toString().replace("-", "")).commit();
        }
    }

    /**
     * 保存登录后的cookie，下次启动时可以继续使用
     */
    public static void saveCookies(String cookies) {
        SharedPreferences sp = CommonUtil.getJdSharedPreferences();
        // Writes only when the text changed or the flag was off; cookies must not be null.
        if (!cookies.equals(sp.getString(COOKIES, null)) || !sp.getBoolean(REMEMBER, false)) {
            sp.edit().putString(COOKIES, cookies).putBoolean(REMEMBER, true).commit();
        }
    }

    /**
     * @return 不记住或没有保存时返回null
     */
    public static String getCookies() {
        SharedPreferences sp = CommonUtil.getJdSharedPreferences();
        if (!sp.getBoolean(REMEMBER, false)) {
            return null;
        }
        return sp.getString(COOKIES, null);
    }

    /**
     * 是否记住cookie，不记住时删掉已保存的
     */
    public static void setRemember(boolean remember) {
        SharedPreferences.Editor edit = CommonUtil.getJdSharedPreferences().edit();
        edit.putBoolean(REMEMBER, remember);
        if (!remember) {
            edit.remove(COOKIES);
        }
        edit.commit();
    }

}
