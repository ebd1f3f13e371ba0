/*
 * Reads the connection state and the system HTTP proxy on demand: isWifi and getNetType query
 * fresh values on each call and keep nothing, while isProxy is a shared flag that nothing here
 * sets.
 */
package com.weltetia.common.http;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.weltetia.common.MyApplication;

/**
 * 当前网络的类型和代理
 */
public class NetUtils {

    /**
     * 上一次连接成功时是否走了代理
     */
    public static boolean isProxy = false;

    /**
     * 网络的代理设置
     */
    public static class NetType {

        private String proxyHost;

        private Integer proxyPort;

        public String getProxyHost() {
            return proxyHost;
        }

        public Integer getProxyPort() {
            return proxyPort;
        }
    }

    private static NetworkInfo getActiveNetworkInfo() {
        ConnectivityManager manager = (ConnectivityManager) MyApplication.getInstance()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Null when no network is active, which makes isWifi return false.
        return manager.getActiveNetworkInfo();
    }

    public static boolean isWifi() {
        NetworkInfo info = getActiveNetworkInfo();
        return info != null && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * 系统设置的HTTP代理，没有时host和port为null
     */
    public static NetType getNetType() {
        NetType netType = new NetType();
        String host = System.getProperty("http.proxyHost");
        String port = System.getProperty("http.proxyPort");
        // Both properties must be non-empty, or the fields stay null; a port that is not a number,
        // such as "abc", makes Integer.valueOf throw NumberFormatException.
        if (!TextUtils.isEmpty(host) && !TextUtils.isEmpty(port)) {
            netType.proxyHost = host;
            netType.proxyPort = Integer.valueOf(port);
        }
        return netType;
    }

}
