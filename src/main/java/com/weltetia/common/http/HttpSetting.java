/*
 * Holds everything one request needs, from the address and function id to type, caching, timeouts,
 * cookie use and the error dialog choice, plus one listener for its lifecycle events. The JSON and
 * map parameters live in fields inherited from HttpSettingParams and are exposed here. The
 * listener is stored once, and each on* method forwards to it only if it implements the matching
 * HttpGroup sub-interface, so a listener can implement any subset of them. post,
 * needGlobalInitialization, useCookies and useLocalCookies start true; all other fields start at
 * 0, false or null.
 */
package com.weltetia.common.http;

import com.weltetia.common.utils.FileGuider;
import com.weltetia.common.utils.Md5Encrypt;

import org.json.JSONObject;

import java.util.Map;

/**
 * 一个请求的全部设置，以及它的监听
 */
public class HttpSetting extends HttpSettingParams {

    private int id;

    private String functionId;

    private String url;

    /**
     * getMd5 uses url, not finalUrl, so changing finalUrl does not change the cache digest.
     */
    private String finalUrl;

    private String host;

    /**
     * 1000 JSON，5000 图片，500 文件
     */
    private int type;

    private int priority;

    /**
     * appendOneAttempts raises this by one, for example from 3 to 4, with no upper bound.
     */
    private int attempts;

    private int connectTimeout;

    private int readTimeout;

    /**
     * 0 正常，1 只读缓存，2 不读缓存，3 先读assets中的缓存
     */
    private int cacheMode;

    private boolean localFileCache;

    private long localFileCacheTime;

    private boolean post = true;

    private boolean notifyUser;

    private boolean notifyUserWithExit;

    /**
     * 0 重试/取消，1 确定，2 重试/返回，3 去设置/取消
     */
    private int alertErrorDialogType;

    private boolean needGlobalInitialization = true;

    private boolean sampleSize;

    private boolean needShareImage;

    private boolean topPriority;

    private boolean useCookies = true;

    private boolean useLocalCookies = true;

    private FileGuider savePath;

    private int effect;

    /**
     * One object serves every callback; which callbacks fire depends on the interfaces it
     * implements.
     */
    private HttpGroup.HttpTaskListener listener;

    public void setId(int id) {
        this.id = id;
    }

    public String getFunctionId() {
        return functionId;
    }

    public void setFunctionId(String functionId) {
        this.functionId = functionId;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getFinalUrl() {
        return finalUrl;
    }

    public void setFinalUrl(String finalUrl) {
        this.finalUrl = finalUrl;
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public int getAttempts() {
        return attempts;
    }

    public void setAttempts(int attempts) {
        this.attempts = attempts;
    }

    /**
     * 连接被重置时多给一次机会
     */
    public void appendOneAttempts() {
        attempts++;
    }

    public int getConnectTimeout() {
        return connectTimeout;
    }

    public void setConnectTimeout(int connectTimeout) {
        this.connectTimeout = connectTimeout;
    }

    public int getReadTimeout() {
        return readTimeout;
    }

    public void setReadTimeout(int readTimeout) {
        this.readTimeout = readTimeout;
    }

    public int getCacheMode() {
        return cacheMode;
    }

    public void setCacheMode(int cacheMode) {
        this.cacheMode = cacheMode;
    }

    public boolean isLocalFileCache() {
        return localFileCache;
    }

    public void setLocalFileCache(boolean localFileCache) {
        this.localFileCache = localFileCache;
    }

    public long getLocalFileCacheTime() {
        return localFileCacheTime;
    }

    public void setLocalFileCacheTime(long localFileCacheTime) {
        this.localFileCacheTime = localFileCacheTime;
    }

    public boolean isPost() {
        return post;
    }

    public void setPost(boolean post) {
        this.post = post;
    }

    public boolean isNotifyUser() {
        return notifyUser;
    }

    public void setNotifyUser(boolean notifyUser) {
        this.notifyUser = notifyUser;
    }

    public boolean isNotifyUserWithExit() {
        return notifyUserWithExit;
    }

    public int getAlertErrorDialogType() {
        return alertErrorDialogType;
    }

    public boolean isNeedGlobalInitialization() {
        return needGlobalInitialization;
    }

    public void setNeedGlobalInitialization(boolean needGlobalInitialization) {
        this.needGlobalInitialization = needGlobalInitialization;
    }

    public boolean isSampleSize() {
        return sampleSize;
    }

    public void setSampleSize(boolean sampleSize) {
        this.sampleSize = sampleSize;
    }

    public boolean isNeedShareImage() {
        return needShareImage;
    }

    public boolean isTopPriority() {
        return topPriority;
    }

    public boolean isUseCookies() {
        return useCookies;
    }

    public boolean isUseLocalCookies() {
        return useLocalCookies;
    }

    public FileGuider getSavePath() {
        return savePath;
    }

    public void setEffect(int effect) {
        this.effect = effect;
    }

    /**
     * jsonParams and mapParams are fields of HttpSettingParams; these accessors read and replace
     * the references directly.
     */
    public JSONObject getJsonParams() {
        return jsonParams;
    }

    public void setJsonParams(JSONObject jsonParams) {
        this.jsonParams = jsonParams;
    }

    public Map<String, String> getMapParams() {
        return mapParams;
    }

    public void setMapParams(Map<String, String> mapParams) {
        this.mapParams = mapParams;
    }

    /**
     * 缓存文件名用的摘要，由地址和JSON参数算出
     */
    public String getMd5() {
        // jsonParams must be set, because its toString is called, while a null url is concatenated
        // as "null". For url "a" and params {} the digest is taken of "a{}", so the same address
        // and parameters map to the same cache name.
        return Md5Encrypt.md5(url + jsonParams.toString());
    }

    public void setListener(HttpGroup.HttpTaskListener listener) {
        this.listener = listener;
    }

    public HttpGroup.OnReadyListener getOnReadyListener() {
        // Returns null when the listener is missing or is not an OnReadyListener, since instanceof
        // is false for null.
        if (listener instanceof HttpGroup.OnReadyListener) {
            return (HttpGroup.OnReadyListener) listener;
        }
        return null;
    }

    /**
     * Like the other on* methods, does nothing when the listener lacks the matching interface.
     */
    public void onStart() {
        if (listener instanceof HttpGroup.OnStartListener) {
            ((HttpGroup.OnStartListener) listener).onStart();
        }
    }

    public void onEnd(HttpResponse httpResponse) {
        if (listener instanceof HttpGroup.OnEndListener) {
            ((HttpGroup.OnEndListener) listener).onEnd(httpResponse);
        }
    }

    public void onError(HttpError httpError) {
        if (listener instanceof HttpGroup.OnErrorListener) {
            ((HttpGroup.OnErrorListener) listener).onError(httpError);
        }
    }

    /**
     * max and progress are passed through as given, with no range check.
     */
    public void onProgress(int max, int progress) {
        if (listener instanceof HttpGroup.OnProgressListener) {
            ((HttpGroup.OnProgressListener) listener).onProgress(max, progress);
        }
    }

}
