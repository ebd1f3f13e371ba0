/*
 * Runs the app's HTTP requests as a chain of Handler steps for each request, and groups requests
 * so a group can report start, end, step and byte progress to its listeners. add fills defaults
 * into an HttpSetting and passes a new HttpRequest to execute. The pooled subclass first runs the
 * offline steps (params, defaults and checks, test fixtures, then the local or asset cache) on one
 * pool; if they set isNeedConnection, it queues the network steps (connect with retries and proxy
 * toggling, then read JSON, image or file) on another. Failures collect in the request's error
 * list, and a final one may block the worker thread on a dialog shared per activity until the user
 * retries or cancels. Cookies, the signing key, per-functionId module states and the dialog map
 * are static and shared by every group.
 */
package com.weltetia.common.http;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.weltetia.common.MyApplication;
import com.weltetia.common.R;
import com.weltetia.common.config.Configuration;
import com.weltetia.common.controller.LoginUser;
import com.weltetia.common.controller.SafetyManager;
import com.weltetia.common.database.table.CacheFileTable;
import com.weltetia.common.entity.CacheFile;
import com.weltetia.common.frame.IDestroyListener;
import com.weltetia.common.frame.IMyActivity;
import com.weltetia.common.utils.AssetsCacheUtils;
import com.weltetia.common.utils.Base64;
import com.weltetia.common.utils.BitmapkitUtils;
import com.weltetia.common.utils.ContentConvertUtil;
import com.weltetia.common.utils.FileGuider;
import com.weltetia.common.utils.FileService;
import com.weltetia.common.utils.IOUtil;
import com.weltetia.common.utils.JSONObjectProxy;
import com.weltetia.common.utils.Log;
import com.weltetia.common.utils.Md5Encrypt;
import com.weltetia.common.utils.StatisticsReportUtil;
import com.weltetia.common.utils.thread.ThreadPool;
import com.weltetia.common.utils.ui.DialogController;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.zip.GZIPInputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Subclasses supply execute, which schedules a request. The type and priority copied from the
 * group setting serve as defaults for requests that leave them at 0 (see add2).
 */
public abstract class HttpGroup implements IDestroyListener {
    protected int type;
    protected int priority;
    private boolean useCaches = false;
    /**
     * Number of requests that entered the network phase. HttpGroupaAsynPool raises it under the
     * group monitor, and addCompletesCount compares it with completesCount to fire onEnd.
     */
    protected int httpCount = 0;
    /**
     * Static, so ids increase across all groups; add raises it before assigning an id.
     */
    private static int httpIdCounter = 0;

    /**
     * Initialized true and not changed in this class, so urlParam appends the statistics report
     * string.
     */
    private boolean reportUserInfoFlag = true;
    private boolean needImageCorner = true;
    private int imageCornerDp = 0;

    /**
     * Replaces the shared key that beforeConnection appends to the JSON body before hashing;
     * queryMd5Key calls it after decoding.
     */
    public static void setMd5Key(String md5Key) {
        HttpGroup.mMd5Key = md5Key;
    }

    /**
     * Installs the functionId-to-state map read by checkModule; setModule later writes into this
     * same object.
     */
    public static void setModules(JSONObjectProxy jsonObject) {
        HttpGroup.mModules = jsonObject;
    }

    /**
     * Sends the key request through a throw-away pooled group. Its priority 1000 routes the
     * network phase to the second thread pool (see HttpGroupaAsynPool.execute).
     */
    public static void queryMd5Key(final CompleteListener listener) {
        HttpGroupSetting setting = new HttpGroupSetting();
        setting.setPriority(1000);
        setting.setType(1000);
        HttpGroup httpGroup = new HttpGroupaAsynPool(setting);

        queryMd5Key(httpGroup, listener);
    }

    public static void queryMd5Key(HttpGroup httpGroup, final CompleteListener listener) {

        // Reports completion on success, on a missing or undecodable key and on error alike. A
        // request waiting on continueListener in beforeConnection or jsonContent is therefore
        // woken in each case.
        OnAllListener onAllListener = new OnAllListener() {

            public void onStart() {
                // 无需用户反馈
            }

            public void onEnd(HttpResponse httpResponse) {
                try {
                    String keyString = httpResponse.getJSONObject().getStringOrNull("key");
                    if (keyString == null)
                        throw new Exception();
                    // The decoded bytes are complemented in place: after the cast to byte only the
                    // low 8 bits of the XOR remain, so 0x0F becomes 0xF0.
                    byte[] keyEncode = Base64.decode(keyString);
                    int len = keyEncode.length;
                    for (int i = 0; i < len; i++) {
                        keyEncode[i] = (byte) (keyEncode[i] ^ 0xFFFFFFFF);
                    }
                    // Decodes with the platform default charset.
                    String md5Key = new String(keyEncode);
                    HttpGroup.setMd5Key(md5Key);
                    if (listener != null) {
                        listener.onComplete(null);
                    }
                } catch (Exception e) {
                    if (listener != null) {
                        listener.onComplete(null);
                    }
                }
            }

            public void onError(final HttpError error) {
                if (listener != null) {
                    listener.onComplete(null);
                }
            }

            public void onProgress(int total, int progress) {
            }
        };

        // An empty JSON body with functionId "key". Posting it puts functionId in the query string
        // and the body in the form payload (see urlParam and post).
        HttpSetting httpSetting = new HttpSetting();
        httpSetting.setFunctionId("key");
        httpSetting.setJsonParams(new JSONObject());
        httpSetting.setListener(onAllListener);
        httpSetting.setPost(true);
        httpGroup.add(httpSetting);
    }

    /**
     * State of one request and its handler pipeline. The request is also the monitor on which its
     * worker thread waits for dialogs and for the signing key, and the IStopController handed to
     * the file download.
     */
    public class HttpRequest implements IStopController {

        public boolean isStop() {
            return stopFlag;
        }

        /**
         * fileContent passes this request to IOUtil.readAsFile and deletes the output file when
         * this flag is set afterwards.
         */
        public void stop() {
            this.stopFlag = true;
        }

        /**
         * Prefix of the exception message that connectionHandler2 treats as a connection reset. A
         * reset grants one extra attempt instead of recording an error.
         */
        private static final String CONNECTION_RESET_BY_PEER = "Connection reset by peer";
        protected HttpSetting httpSetting;
        protected HttpResponse httpResponse;
        protected InputStream inputStream;
        /**
         * Position of the next handler to run. nextHandler restores it after each handler returns,
         * so the chain can be replayed and its list replaced.
         */
        private int currentHandlerIndex = 0;
        private ArrayList<Handler> handlers = new ArrayList<Handler>();
        /**
         * Set by doNetAndCache when no cache answered the request. The executor checks it after
         * the offline phase, and connectionThreadPoolsHandler clears it so that callBack may
         * report.
         */
        public boolean isNeedConnection = false;
        /**
         * Errors of the current round. Its size compared with the attempts count makes an error
         * final, and a manual retry clears it.
         */
        protected ArrayList<HttpError> errorList;
        /**
         * Set by any network step that wants the connection loop to try again; the loop's finally
         * block reads it and resets it.
         */
        protected boolean connectionRetry;
        /**
         * Set by the dialog's retry action. It restarts the attempt loop from zero with a cleared
         * error list.
         */
        protected boolean manualRetry;
        private boolean stopFlag;
        private String thirdHost;
        /**
         * True once the network phase has started. callBack counts the request toward the group's
         * completion only in that case.
         */
        private boolean connected;

        public HttpRequest(HttpSetting httpSetting) {
            this.httpSetting = httpSetting;
        }

        /**
         * 获取错误信息
         *
         * @return
         */
        private ArrayList<HttpError> getErrorList() {
            if (errorList == null) {
                errorList = new ArrayList<HttpError>();
            }
            return errorList;
        }

        /**
         * 获取最后一个错误信息
         *
         * @return
         */
        private HttpError getLastError() {
            ArrayList<HttpError> errorList = getErrorList();
            int size = errorList.size();
            if (size > 0) {
                return errorList.get(size - 1);
            }
            return null;
        }

        /**
         * 清空历史错误
         */
        private void clearErrorList() {
            getErrorList().clear();
        }

        /**
         * 是不是最后一个错误.<br>
         * 最后的依据：重试次数完了或者指定了可以不再重试。
         *
         * @return
         */
        public boolean isLastError() {
            // An error is final when the recorded errors reach the attempts count, or when the
            // newest error forbids retry. Example: with attempts 3, the third error is final,
            // while the first two leave the loop retrying.
            boolean result = false;
            if (errorList != null && errorList.size() >= httpSetting.getAttempts()) {
                result = true;
            }
            if (!result) {
                HttpError lastError = getLastError();
                if (lastError != null) {
                    if (lastError.isNoRetry()) {
                        result = true;
                    }
                }
            }
            return result;
        }

        /**
         * 扔出一个错误
         *
         * @param error
         */
        public void throwError(HttpError error) {
            // Records the error with its 1-based ordinal and may then show a dialog. When that
            // dialog blocks, this call does not return until the user presses a button, so callers
            // set connectionRetry only after the user's choice.
            ArrayList<HttpError> errorList = getErrorList();
            errorList.add(error);
            error.setTimes(errorList.size());
            checkErrorInteraction();
        }

        /**
         * 根据最后一个错误决定是否提示用户<br>
         * 提示方式：生成一个对话框并提示用户。
         */
        public void checkErrorInteraction() {
            // The WIFI dialog needs error code 0 together with that exact exception message; any
            // other final error gets the retry dialog.
            HttpError lastError = getLastError();
            if (lastError != null && lastError.getErrorCode() == 0
                    && "attestation WIFI".equals(lastError.getException().getMessage())) {
                alertAttestationWIFIDialog();
            } else if (isLastError()) {
                alertErrorDialog();
            }
        }

        /**
         * Dialog shared by every request that failed under the same activity; its buttons release
         * all requests listed for that activity at once.
         */
        class HttpDialogController extends DialogController {
            protected IMyActivity myActivity;
            protected ArrayList<HttpRequest> httpRequestList;
            /**
             * When true, notifyUser blocks the failing request's thread until a button releases
             * it.
             */
            private boolean isSynchronizHTTP = true;

            public void init(ArrayList<HttpRequest> httpRequestList, IMyActivity myActivity) {
                this.myActivity = myActivity;
                this.httpRequestList = httpRequestList;
                super.init(myActivity.getThisActivity());
            }

            protected void actionRetry() {
                actionCommon(true);
            }

            protected void actionCancel() {
                actionCommon(false);
            }

            public void setSynchronizHTTP(boolean isSynchronizHTTP) {
                this.isSynchronizHTTP = isSynchronizHTTP;
            }

            public boolean isSynchronizHTTP() {
                return isSynchronizHTTP;
            }

            /**
             * Opens the download page in a browser from the main activity, then exits the whole
             * application.
             */
            protected void actionOfficialWebsite() {
                Uri uri = Uri.parse("http://m.shop.example/download/downApp.html");
                MyApplication.startActivityForResultNoExceptionStatic(MyApplication.getInstance().getMainActivity()
                        .getThisActivity(), new Intent(Intent.ACTION_VIEW, uri), 1);
                MyApplication.exitAll();
            }

            /**
             * Dismisses the dialog, then, holding the map lock, flags each waiting request for a
             * manual retry if asked and wakes it. Removing the entry lets the next failure under
             * this activity open a fresh dialog. A cancel wakes requests without the flag, so
             * their attempt loop is not restarted.
             */
            protected void actionCommon(boolean isRetry) {
                if (super.alertDialog != null) {
                    super.alertDialog.dismiss();
                }
                synchronized (HttpGroup.alertDialogStateMap) {
                    for (int i = 0; i < httpRequestList.size(); i++) {
                        HttpRequest httpRequest = httpRequestList.get(i);

                        if (isRetry) {
                            httpRequest.manualRetry = true;
                        }
                        // notify requires holding the request's monitor, which is the one
                        // notifyUser waits on.
                        synchronized (httpRequest) {
                            httpRequest.notify();
                        }
                    }
                    alertDialogStateMap.remove(myActivity);
                }
            }
        }

        /**
         * Without an activity nothing is shown and the request does not block. The first failing
         * request for an activity creates the list and shows its dialog on the UI thread. Later
         * requests only join the list; their own controller is discarded and they wait on the
         * dialog already showing.
         */
        private void notifyUser(HttpDialogController httpDialogController) {
            final IMyActivity myActivity = HttpGroup.this.httpGroupSetting.getMyActivity();
            if (myActivity == null || myActivity.getThisActivity() == null) {
                return;
            }
            boolean result = false;
            ArrayList<HttpRequest> httpRequestList;
            synchronized (alertDialogStateMap) {
                httpRequestList = alertDialogStateMap.get(myActivity);
                if (httpRequestList == null) {
                    httpRequestList = new ArrayList<HttpRequest>();
                    alertDialogStateMap.put(myActivity, httpRequestList);
                    result = true;
                }
                httpRequestList.add(this);
            }
            if (result) {
                final HttpDialogController fhttpDialogController = httpDialogController;
                // init must run before show, and it receives the shared list so that actionCommon
                // also sees requests that join later.
                httpDialogController.init(httpRequestList, myActivity);
                myActivity.post(new Runnable() {
                    public void run() {
                        fhttpDialogController.show();
                    }
                });
            }
            // Type 3 dialogs turn this off, so the request goes on to report its error while the
            // dialog stays open.
            if (httpDialogController.isSynchronizHTTP()) {
                synchronized (HttpRequest.this) {
                    try {
                        HttpRequest.this.wait();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        /**
         * 重试对话框
         */
        private void alertErrorDialog() {
            // A dialog appears only when the setting asks for user notification; otherwise the
            // final error goes straight on to callBack.
            if (httpSetting.isNotifyUser()) {
                // 网络延迟
                HttpDialogController httpDialogController = new HttpDialogController() {
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                // Type 3's positive button first releases the waiting requests,
                                // then opens system settings from the main activity. A failure to
                                // start that screen is swallowed.
                                if (httpSetting.getAlertErrorDialogType() == 3) {
                                    actionCancel();
                                    Activity activity = MyApplication.getInstance().getMainActivity().getThisActivity();
                                    if (activity != null) {
                                        Intent intent;
                                        // SDK versions above 10 open the general settings screen,
                                        // older ones the wireless settings.
                                        if (Build.VERSION.SDK_INT > 10) {
                                            intent = new Intent(Settings.ACTION_SETTINGS);
                                        } else {
                                            intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
                                        }
                                        try {
                                            activity.startActivity(intent);
                                        } catch (Throwable e) {
                                        }
                                    }
                                } else {
                                    actionRetry();
                                }
                                break;
                            case DialogInterface.BUTTON_NEGATIVE:
                                actionCancel();
                                break;
                            default:
                                break;
                        }
                    }
                };
                httpDialogController.setTitle(MyApplication.getInstance().getText(R.string.alert_title_poor_network2));
                httpDialogController.setCanceledOnTouchOutside(false);
                httpDialogController.setMessage(MyApplication.getInstance().getText(
                        R.string.alert_message_poor_network2));
                // Button sets by dialog type: 0 gives retry plus cancel or exit; 1 gives a single
                // OK wired to the negative (cancel) action; 2 gives retry plus back; 3 gives
                // settings plus cancel and does not block. The exit label changes only the text,
                // because the click still cancels.
                if (httpSetting.getAlertErrorDialogType() == 0) {
                    httpDialogController.setPositiveButton(MyApplication.getInstance().getText(R.string.retry));
                    httpDialogController.setNegativeButton(MyApplication.getInstance().getText(
                            httpSetting.isNotifyUserWithExit() ? R.string.exit : R.string.cancel));
                } else if (httpSetting.getAlertErrorDialogType() == 1) {
                    httpDialogController.setNegativeButton(MyApplication.getInstance().getText(R.string.ok));
                } else if (httpSetting.getAlertErrorDialogType() == 2) {
                    httpDialogController.setPositiveButton(MyApplication.getInstance().getText(R.string.retry));
                    httpDialogController.setNegativeButton(MyApplication.getInstance().getText(R.string.back_page));
                } else if (httpSetting.getAlertErrorDialogType() == 3) {
                    httpDialogController.setSynchronizHTTP(false);
                    httpDialogController.setPositiveButton(MyApplication.getInstance().getText(R.string.go_setup));
                    httpDialogController.setNegativeButton(MyApplication.getInstance().getText(R.string.cancel));
                }
                notifyUser(httpDialogController);
            }
        }

        /**
         * wifi验证
         */
        private void alertAttestationWIFIDialog() {
            // The positive button works in two steps. The first press switches state, relabels the
            // button as retry, keeps the dialog visible and opens a browser page for the network's
            // verification. The second press retries every waiting request. The negative button
            // cancels them.
            HttpDialogController httpDialogController = new HttpDialogController() {
                private static final int WIFI_STATE0_ALERT = 0;
                private static final int WIFI_STATE1_OPEN = 1;
                private int state;

                public void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                        case DialogInterface.BUTTON_NEGATIVE:
                            actionCancel();
                            break;
                        case DialogInterface.BUTTON_POSITIVE: {
                            switch (state) {
                                case WIFI_STATE0_ALERT: {
                                    state = WIFI_STATE1_OPEN;
                                    myActivity.post(new Runnable() {
                                        public void run() {
                                            setMessage("现在是否重试？");
                                            setPositiveButton("重试");
                                            // Pressing an AlertDialog button dismisses it, so the
                                            // dialog is shown again to offer the retry step.
                                            if (!alertDialog.isShowing()) {
                                                alertDialog.show();
                                            }
                                            Intent i = new Intent(Intent.ACTION_VIEW,
                                                    Uri.parse("http://app.shop.example/"));
                                            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                            myActivity.startActivityNoException(i);
                                        }
                                    });
                                }
                                break;
                                case WIFI_STATE1_OPEN: {
                                    actionRetry();
                                }
                                break;
                            }
                        }
                        break;
                    }
                }
            };
            httpDialogController.setTitle("WIFI认证");
            httpDialogController.setMessage("您所连接的网络可能需要验证，现在打开浏览器进行验证？");
            httpDialogController.setPositiveButton("确定");
            httpDialogController.setNegativeButton("取消");
            notifyUser(httpDialogController);
        }

        /**
         * 客户端和服务端的验签不一致
         */
        private void alertSignatureFailedDialog() {
            // Reached from handlerJsonData when decoding the encrypted content returns null. Its
            // one action opens the download page and exits the app, and onKey consumes every key
            // so that Back cannot dismiss it.
            HttpDialogController httpDialogController = new HttpDialogController() {
                public void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                        case DialogInterface.BUTTON_POSITIVE:
                            actionOfficialWebsite();
                            break;
                        default:
                            break;
                    }
                }

                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    return true;
                }

            };
            httpDialogController.setTitle(MyApplication.getInstance().getText(R.string.alert_title_signature_error));
            httpDialogController.setMessage(MyApplication.getInstance().getText(R.string.alert_message_signature_error));
            httpDialogController.setPositiveButton("确定");
            notifyUser(httpDialogController);
        }

        /**
         * 不需要连接的handler
         */
        public void noNeedConnectionHandler() {
            // Offline phase: params, defaults and checks, test fixtures, then cache. Because
            // nextHandler restores the index, the index is back at 0 when this returns, and
            // needConnectionHandler relies on that after swapping the list.
            handlers.add(paramHandler);
            handlers.add(firstHandler);
            handlers.add(testHandler);
            handlers.add(cacheHandler);
            nextHandler();
        }

        /**
         * 需要连接的handler
         */
        public void needConnectionHandler() {
            // Runs only if the offline phase asked for the network. Replacing the list and
            // starting at index 0 gives the chain: mark connected, attempt loop, parse content.
            if (isNeedConnection) {
                handlers.clear();
                handlers.add(connectionThreadPoolsHandler);
                handlers.add(connectionHandler);
                handlers.add(contentHandler);
                nextHandler();
            }
        }

        public HttpSetting getHttpSetting() {
            return this.httpSetting;
        }

        /**
         * The chain is recursive. Handler i may call nextHandler to run i+1 before finishing its
         * own work, and the index is then reset to i. Example with the network list: handler 0
         * runs 1, which on each attempt runs 2; after every return the index drops back, so
         * handler 2 runs again on the next attempt.
         */
        private void nextHandler() {
            int i = currentHandlerIndex;
            currentHandlerIndex++;
            if (i < handlers.size()) {
                Handler handler = handlers.get(i);
                handler.run();
                currentHandlerIndex = i;
            }
        }

        /**
         * 把functionId和body放入请求参数
         */
        private Handler paramHandler = new Handler() {
            @Override
            public void run() {
                if (httpSetting.getFunctionId() != null) {
                    httpSetting.putMapParams("functionId", httpSetting.getFunctionId());
                    String body = httpSetting.getJsonParams().toString();

                    httpSetting.putMapParams("body", body);
                }
                nextHandler();
            }
        };

        /**
         * Fills unset values from configuration, where 0 attempts or 0 timeouts mean unset. On
         * WIFI it picks the WIFI timeouts.
         */
        private Handler firstHandler = new Handler() {

            @Override
            public void run() {
                ThreadPool.sleepForUiThreadBusy();
                if (httpSetting.getUrl() == null) {
                    // The default endpoint is built from the host that add2 filled in.
                    httpSetting.setUrl("http://" + httpSetting.getHost() + "/client.action");
                }
                if (httpSetting.getAttempts() == 0) {
                    httpSetting.setAttempts(attempts);
                }
                if (httpSetting.getConnectTimeout() == 0) {
                    if (NetUtils.isWifi()) {
                        httpSetting.setConnectTimeout(connectTimeoutForWIFI);
                    } else {
                        httpSetting.setConnectTimeout(connectTimeout);
                    }
                }
                if (httpSetting.getReadTimeout() == 0) {
                    if (NetUtils.isWifi()) {
                        httpSetting.setReadTimeout(readTimeoutForWIFI);
                    } else {
                        httpSetting.setReadTimeout(readTimeout);
                    }
                }
                // Types 5000 and 500 are fetched with GET. Type 5000 also turns on the local file
                // cache, with a fixed cache time of 259200000, and passes false for global
                // initialization to the report string.
                if (httpSetting.getType() == 5000
                        || httpSetting.getType() == 500) {
                    httpSetting.setPost(false);
                }
                if (httpSetting.getType() == 5000) {
                    httpSetting.setLocalFileCache(true);
                    httpSetting.setLocalFileCacheTime(259200000L);
                }

                if (httpSetting.getType() == 5000) {
                    httpSetting.setNeedGlobalInitialization(false);
                }

                httpSetting.isNeedGlobalInitialization();
                // Each request adds one to the group's max step; callBack adds the matching step
                // on success.
                addMaxStep(1);

                // Must follow the defaults above, because it appends to the URL and reads the post
                // flag.
                urlParam();

                // A request whose functionId is marked disabled stops here with no callback at
                // all. isNeedConnection stays false, so no network phase follows.
                if (!checkModule(MODULE_STATE_DISABLE)) {
                    // Reads as (no URL and no functionId) or a .gif or .bmp URL. Such a request
                    // fails at once with error code 2 and status 404, delivered through onError.
                    if (TextUtils.isEmpty(httpSetting.getUrl()) && TextUtils.isEmpty(httpSetting.getFunctionId())
                            || httpSetting.getUrl().endsWith(".gif")
                            || httpSetting.getUrl().endsWith(".bmp")) {
                        HttpError error = new HttpError();
                        error.setErrorCode(2);
                        error.setResponseCode(404);
                        throwError(error);
                        httpSetting.onError(getLastError());
                    } else {
                        // Runs the test and cache handlers. callBack then reports a cached or
                        // fixture response, or does nothing when doNetAndCache has flagged the
                        // network.
                        nextHandler();
                        callBack();
                    }
                }
            }

        };

        /**
         * With the testMode property on, two functionIds get canned JSON responses and skip both
         * cache and network; all other requests pass on.
         */
        private Handler testHandler = new Handler() {

            @Override
            public void run() {
                if (Configuration.getBooleanProperty("testMode", false)) {
                    if ("msgSummaryList".equals(httpSetting.getFunctionId())) {
                        String jsonstr = "{\"code\": \"0\",\"msgList\": [{ "
                                + "\"content\": \"亲,诺基亚（NOKIA）1800 GSM手机（蓝）非定制机已经从199.0元降为180.0元,请赶紧抢购d,"
                                + "诺基亚（NOKIA）1800 GSM手机（蓝）非定制机已经从199.0元降为180.0元,请赶紧抢ddddddddddd,"
                                + "诺基亚（NOKIA）1800 GSM手机（蓝）非定制机已经从199.0元降为180.0元,请赶紧抢dddd,"
                                + "诺基亚（NOKIA）1800 GSM手机（蓝）非定制机已经从199.0元降为180.0元,请赶紧抢ddddddddddddddddddddd,"
                                + "诺基亚（NOKIA）1800 GSM手机（蓝）非定制机已经从199.0元降为180.0元,请赶紧抢dddddddddddddddddddddddddddddddddddddddddddddddddddddddddddddddddsssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssbbbbbbbb,"
                                + "诺基亚（NOKIA）1800 GSM手机（蓝）非定制机已经从199.0元降为180.0元,请赶紧抢bbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbfffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffrrrrrrrrrrrrrrrrrrrrrrrrrrrrjjjjjjjjjjjjjjjjjjjjjjjjjjjjjjjjjj"
                                + "!\", "
                                + "\"created\": \"2012-06-26 17:42:56\","
                                + "\"forward\": \"msgDetail\","
                                + "\"forwardId\": \"6_4feadf43a113e7fae074bce9\","
                                + "\"forwardType\": 6," + "\"title\": \"降价通知\"" + "}," + "{" + "\"content\": "
                                + "\"" + "您好，您在示例商城的2012061204号订单已经到达第三方配送站，请您在三日内上门提货！提货时请提供订单号及提货码：4526"
                                + "!"
                                + "您好，您在示例商城的2012061204号订单已经到达第三方配送站，请您在三日内上门提货！提货时请提供订单号及提货码：4526"
                                + "您好，您在示例商城的2012061204号订单已经到达第三方配送站，请您在三日内上门提货！提货时请提供订单号及提货码：4526"
                                + "您好，您在示例商城的2012061204号订单已经到达第三方配送站，请您在三日内上门提货！提货时请提供订单号及提货码：4526"
                                + "您好，您在示例商城的2012061204号订单已经到达第三方配送站，请您在三日内上门提货！提货时请提供订单号及提货码：4526"
                                + "您好，您在示例商城的2012061204号订单已经到达第三方配送站，请您在三日内上门提货！提货时请提供订单号及提货码：4526"
                                + "您好，您在示例商城的2012061204号订单已经到达第三方配送站，请您在三日内上门提货！提货时请提供订单号及提货码：4526"
                                + "您好，您在示例商城的2012061204号订单已经到达第三方配送站，请您在三日内上门提货！提货时请提供订单号及提货码：4526"
                                + "您好，您在示例商城的2012061204号订单已经到达第三方配送站，请您在三日内上门提货！提货时请提供订单号及提货码：4526"
                                + "您好，您在示例商城的2012061204号订单已经到达第三方配送站，请您在三日内上门提货！提货时请提供订单号及提货码：4526"
                                + "您好，您在示例商城的2012061204号订单已经到达第三方配送站，请您在三日内上门提货！提货时请提供订单号及提货码：4526"
                                + "您好，您在示例商城的2012061204号订单已经到达第三方配送站，请您在三日内上门提货！提货时请提供订单号及提货码：4526"
                                + "您好，您在示例商城的2012061204号订单已经到达第三方配送站，请您在三日内上门提货！提货时请提供订单号及提货码：4526"
                                + "您好，您在示例商城的2012061204号订单已经到达第三方配送站，请您在三日内上门提货！提货时请提供订单号及提货码：4526"
                                + "您好，您在示例商城的2012061204号订单已经到达第三方配送站，请您在三日内上门提货！提货时请提供订单号及提货码：4526"
                                + "您好，您在示例商城的2012061204号订单已经到达第三方配送站，请您在三日内上门提货！提货时请提供订单号及提货码：4526"
                                + "您好，您在示例商城的2012061204号订单已经到达第三方配送站，请您在三日内上门提货！提货时请提供订单号及提货码：4526"
                                + "您好，您在示例商城的2012061204号订单已经到达第三方配送站，请您在三日内上门提货！提货时请提供订单号及提货码：4526"
                                + "您好，您在示例商城的2012061204号订单已经到达第三方配送站，请您在三日内上门提货！提货时请提供订单号及提货码：4526"
                                + "您好，您在示例商城的2012061204号订单已经到达第三方配送站，请您在三日内上门提货！提货时请提供订单号及提货码：4526"
                                + "您好，您在示例商城的2012061204号订单已经到达第三方配送站，请您在三日内上门提货！提货时请提供订单号及提货码：4526"
                                + "您好，您在示例商城的2012061204号订单已经到达第三方配送站，请您在三日内上门提货！提货时请提供订单号及提货码：4526"
                                + "您好，您在示例商城的2012061204号订单已经到达第三方配送站，请您在三日内上门提货！提货时请提供订单号及提货码：4526"
                                + "您好，您在示例商城的2012061204号订单已经到达第三方配送站，请您在三日内上门提货！提货时请提供订单号及提货码：4526"
                                + "\",\"created\": \"2012-06-26 17:42:55\",\"forward\": \"msgDetail\","
                                + "\"forwardId\": \"6_4feadf43a113e7fae074bcea\",\"forwardType\": 6,"
                                + "\"title\": \"自提提醒\"}]}";
                        httpResponse = new HttpResponse();
                        httpResponse.setString(jsonstr);
                        try {
                            JSONObjectProxy jsProxy = new JSONObjectProxy(new JSONObject(httpResponse.getString()));
                            httpResponse.setJsonObject(jsProxy);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    } else if ("msgUnReadIdList".equals(httpSetting.getFunctionId())) {
                        String jsonstr = "{\"msgIds\":[\"1_5031aeb25386dbac15fb6ac4\"],\"issued\":15,\"code\":\"0\"}";

                        httpResponse = new HttpResponse();
                        httpResponse.setString(jsonstr);

                        try {
                            JSONObjectProxy jsProxy = new JSONObjectProxy(new JSONObject(httpResponse.getString()));
                            httpResponse.setJsonObject(jsProxy);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        nextHandler();
                    }
                } else {
                    nextHandler();
                }
            }

        };

        /**
         * Cache mode 2 and requests without local file cache skip the lookup. A hit that has a
         * cache time and has expired, or one that fails to read, gives way to the network;
         * otherwise the response comes from the file.
         */
        private Handler cacheHandler = new Handler() {
            @Override
            public void run() {
                if (httpSetting.getCacheMode() != 2
                        && httpSetting.isLocalFileCache()) {
                    File cachesFile = findCachesFileByMd5();
                    if (cachesFile != null) {
                        if (httpSetting.getLocalFileCacheTime() != 0) {
                            if (CacheFileTable.isExpired(cachesFile)) {
                                doNetAndCache();
                                return;
                            }
                        }
                        httpResponse = new HttpResponse();
                        // Type 1000 parses the cached JSON text, and type 5000 points the response
                        // at the cached file. Other types return an empty response.
                        switch (httpSetting.getType()) {
                            case 1000: {
                                FileInputStream in = null;
                                try {
                                    in = new FileInputStream(cachesFile);
                                    httpResponse.setString(IOUtil.readAsString(in, charset));
                                    JSONObjectProxy jsProxy = new JSONObjectProxy(new JSONObject(
                                            httpResponse.getString()));
                                    httpResponse.setJsonObject(jsProxy);
                                } catch (Exception exception) {
                                    // A corrupt file is deleted so that later requests do not read
                                    // it again.
                                    exception.printStackTrace();
                                    cachesFile.delete();
                                    httpResponse = null;
                                    doNetAndCache();
                                } finally {
                                    if (in != null) {
                                        try {
                                            in.close();
                                        } catch (Exception exception) {
                                        }
                                    }
                                }
                            }
                            break;
                            case 5000:
                                try {
                                    httpResponse.setLength(cachesFile.length());
                                    httpResponse.setSaveFile(cachesFile);
                                    if (httpSetting.isNeedShareImage()) {
                                        String imagePath = FileService.saveShareImage(cachesFile);
                                        httpResponse.setShareImagePath(imagePath);
                                    }
                                } catch (Throwable e) {
                                    cachesFile.delete();
                                    httpResponse = null;
                                    doNetAndCache();
                                }
                                break;
                            default:
                                break;
                        }
                        return;
                    }
                }
                doNetAndCache();
            }
        };

        /**
         * Clears isNeedConnection so that callBack is allowed to report, runs the attempt loop and
         * parsing, then saves a cache and reports once after all attempts are over.
         */
        private Handler connectionThreadPoolsHandler = new Handler() {
            @Override
            public void run() {
                isNeedConnection = false;
                connected = true;
                nextHandler();

                saveCache();
                callBack();
            }
        };

        private Handler connectionHandler = new Handler() {
            public void run() {
                // Starts with the proxy mode that last succeeded. A failed attempt flips it, so
                // attempts alternate between direct and proxy, and a success stores the mode for
                // later requests.
                boolean useProxy = NetUtils.isProxy;
                for (int i = 0; i < httpSetting.getAttempts(); i++) {
                    boolean isContinue = false;
                    try {
                        beforeConnection();
                        // A final URL exists only after beforeConnection has added the hash.
                        String urlPath = httpSetting.getFinalUrl();
                        if (urlPath == null) {
                            urlPath = httpSetting.getUrl();
                        }
                        URL url = new URL(urlPath);
                        String host = null;
                        Integer port = null;
                        if (useProxy) {
                            NetUtils.NetType netType = NetUtils.getNetType();
                            host = netType.getProxyHost();
                            port = netType.getProxyPort();
                        }
                        if (useProxy && host != null && port != null) {
                            Proxy p = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(host, port));
                            conn = (HttpURLConnection) url.openConnection(p);
                        } else {
                            useProxy = false;
                            conn = (HttpURLConnection) url.openConnection();
                        }
                        conn.setConnectTimeout(httpSetting.getConnectTimeout());
                        conn.setReadTimeout(httpSetting.getReadTimeout());
                        conn.setUseCaches(useCaches);

                        conn.setRequestProperty("Charset", charset);
                        // Type 1000 asks the server to close the connection after the response;
                        // other types ask for keep-alive.
                        if (httpSetting.getType() == 1000) {
                            conn.setRequestProperty("Connection", "close");
                        } else {
                            conn.setRequestProperty("Connection", "Keep-Alive");
                        }
                        conn.setRequestProperty("Accept-Encoding", "gzip,deflate");

                        // Once a session cookie is held, it is persisted for a logged-in user and
                        // sent. With no cookie yet, requests that allow it load the persisted one
                        // into the shared static.
                        if (httpSetting.isUseCookies()) {
                            if (!TextUtils.isEmpty(cookies)) {
                                if (LoginUser.hasLogin())
                                    SafetyManager.saveCookies(cookies);
                                conn.setRequestProperty("Cookie", cookies);
                            } else if (httpSetting.isUseLocalCookies()) {
                                Log.d("HttpGroup", "is useing old local cookies");
                                cookies = SafetyManager.getCookies();
                                if (!TextUtils.isEmpty(cookies))
                                    conn.setRequestProperty("Cookie", cookies);
                            }

                        }
                        handleGetOrPost();
                    } catch (Exception e) {
                        HttpError httpError = new HttpError(e);
                        throwError(httpError);
                        connectionRetry = true;
                    } finally {
                        // Whatever set connectionRetry during this attempt, including the parse
                        // step run inside handleGetOrPost, makes the loop continue.
                        if (connectionRetry) {
                            connectionRetry = false;
                            isContinue = true;
                            useProxy = !useProxy;
                        } else {
                            NetUtils.isProxy = useProxy;
                        }
                    }
                    // Waits attemptsTime between attempts, but not after the last one.
                    if (isContinue) {
                        if (i < httpSetting.getAttempts() - 1) {
                            try {
                                Thread.sleep(attemptsTime);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                        // 如果用户点击重试需要给attempts清零，这样可以一直处于失败重试状态
                        if (manualRetry) {
                            // Example: with attempts 3, the user retries after the third failure
                            // at i = 2; i becomes -1, the loop's i++ gives 0, and three fresh
                            // attempts follow with an empty error list.
                            manualRetry = false;
                            clearErrorList();
                            // 循环末尾的 i++ 之后从 0 重新开始
                            i = -1;
                        }
                    } else {
                        // A success, or an error that does not ask for retry, ends the loop; the
                        // error list then decides the outcome in callBack.
                        break;
                    }
                }
            }
        };

        /**
         * Chooses the body reader by type, and any throwable becomes a retryable error. clean runs
         * only after a reader has returned normally.
         */
        private Handler contentHandler = new Handler() {

            public void run() {
                try {
                    if (httpSetting.getType() == 1000) {
                        jsonContent();
                    } else if (httpSetting.getType() == 5000) {
                        imageContent();
                    } else if (httpSetting.getType() == 500) {
                        fileContent();
                    }
                    httpResponse.clean();
                } catch (Throwable e) {
                    HttpError httpError = new HttpError(e);
                    throwError(httpError);
                    connectionRetry = true;
                }
            }
        };

        /**
         * Adds downloaded byte counts to the group progress and reports the request's own progress
         * against the response length.
         */
        private IOUtil.ProgressListener ioProgressListener = new IOUtil.ProgressListener() {

            public void notify(int incremental, int cumulant) {
                addProgress(incremental);
                httpSetting.onProgress(Long.valueOf(httpResponse.getLength()).intValue(), cumulant);
            }
        };

        /**
         * Wakes the request waiting in beforeConnection or jsonContent once the key request
         * finishes.
         */
        private CompleteListener continueListener = new CompleteListener() {
            @Override
            public void onComplete(Bundle bundle) {
                synchronized (HttpRequest.this) {
                    HttpRequest.this.notify();
                }
            }
        };

        /**
         * 通过md5码，构造本地的存放文件的名字
         *
         * @return
         */
        private File findCachesFileByMd5() {

            // The cache name is the setting's md5 plus .json in directory 2 for type 1000, or plus
            // .image in directory 1 for type 5000. Other types have no cache, and null is returned
            // unless the file exists.
            File result = null;
            String md5 = httpSetting.getMd5();
            FileService.Directory floder = null;
            switch (httpSetting.getType()) {
                case 1000:
                    floder = FileService.getDirectory(2);
                    md5 += ".json";
                    break;
                case 5000:
                    floder = FileService.getDirectory(1);
                    md5 += ".image";
                    break;
                default:
                    break;
            }
            if (floder == null) {
                return result;
            }
            floder.getDir();
            String path = floder.getPath();
            if (path != null) {
                String fileName = floder.getPath() + File.separatorChar + md5;
                result = new File(fileName);
                if (result.exists()) {
                    return result;
                }
            }
            return null;
        }

        /**
         * 回调方法
         */
        private void callBack() {
            // Stays silent while a network phase is pending. Otherwise a final error goes to
            // onError. A response is reported only if it is present and, for type 1000, parsed;
            // else onError receives the last error, which is null when none was recorded.
            if (!isNeedConnection) {
                if (connected) {
                    addCompletesCount();
                }
                if (isLastError()) {
                    httpSetting.onError(getLastError());
                } else {
                    addStep(1);
                    if (httpResponse == null || httpSetting.getType() == 1000 && httpResponse.getJSONObject() == null) {
                        httpSetting.onError(getLastError());
                    } else {
                        httpSetting.onEnd(httpResponse);
                    }
                }
            }
        }

        /**
         * Cache mode 1 forbids the network, so a no-retry error makes the request final. Mode 3
         * tries bundled assets first. Otherwise the request is flagged for the network phase and
         * the listener's onStart fires.
         */
        private void doNetAndCache() {

            if (1 == httpSetting.getCacheMode()) {

                HttpError httpError = new HttpError(new Exception("no cache"));
                httpError.setNoRetry(true);
                throwError(httpError);
                return;
            }
            if (3 == httpSetting.getCacheMode()) {
                if (readAssetsCache()) {
                    return;
                }
            }
            isNeedConnection = true;
            httpSetting.onStart();
        }

        /**
         * Looks up an asset by md5 and extension, as the file cache does, and returns true only
         * when a response was fully built. A missing asset leaves an empty response that the
         * network result later replaces.
         */
        private boolean readAssetsCache() {
            httpResponse = new HttpResponse();
            switch (httpSetting.getType()) {
                case 1000: {
                    InputStream inputStream = AssetsCacheUtils.open(httpSetting.getMd5(), ".json");
                    if (inputStream == null) {
                        break;
                    }
                    try {
                        httpResponse.setString(IOUtil.readAsString(inputStream, charset));
                        JSONObjectProxy jsProxy = new JSONObjectProxy(new JSONObject(httpResponse.getString()));
                        httpResponse.setJsonObject(jsProxy);
                        return true;
                    } catch (Exception exception) {
                        exception.printStackTrace();
                        httpResponse = null;
                    } finally {
                        try {
                            inputStream.close();
                        } catch (Exception e) {
                        }
                    }
                }
                break;
                case 5000: {
                    InputStream inputStream = AssetsCacheUtils.open(httpSetting.getMd5(), ".image");
                    if (inputStream == null) {
                        break;
                    }
                    try {
                        byte[] bytes = IOUtil.readAsBytes(inputStream, null);
                        httpResponse.setLength(bytes.length);
                        httpResponse.setInputData(bytes);
                        return true;
                    } catch (Throwable exception) {
                        exception.printStackTrace();
                        httpResponse = null;
                    } finally {
                        try {
                            inputStream.close();
                        } catch (Exception e) {
                        }
                    }
                }
                break;
                default:
                    break;
            }
            return false;
        }

        /**
         * 保存缓存文件的方法。
         */

        private void saveCache() {
            // Writes only when the outcome is not a final error and the setting uses local file
            // cache. The file is recorded in CacheFileTable with the setting's cache time.
            if (!isLastError()) {
                if (httpSetting.isLocalFileCache()) {
                    switch (httpSetting.getType()) {
                        case 1000: {
                            FileService.Directory directory = FileService.getDirectory(2);
                            if (directory == null) {
                                break;
                            }
                            String md5 = httpSetting.getMd5() + ".json";
                            if (httpResponse != null) {
                                String jsonString = httpResponse.getString();
                                boolean done = FileService.saveToSDCardWithType(directory, md5, jsonString,
                                        2);
                                if (done) {
                                    CacheFile cacheFile = new CacheFile(md5, httpSetting.getLocalFileCacheTime());
                                    cacheFile.setDirectory(directory);
                                    CacheFileTable.insertOrUpdate(cacheFile);
                                }
                            }
                        }
                        break;
                        case 5000: {
                            FileService.Directory directory = FileService.getDirectory(1);
                            if (directory == null) {
                                break;
                            }
                            String md5 = httpSetting.getMd5() + ".image";
                            if (httpResponse != null) {
                                byte[] array = httpResponse.getInputData();
                                boolean done = FileService
                                        .saveToSDCardWithType(directory, md5, array, 1);
                                if (done) {
                                    CacheFile cacheFile = new CacheFile(md5, httpSetting.getLocalFileCacheTime());
                                    cacheFile.setDirectory(directory);
                                    CacheFileTable.insertOrUpdate(cacheFile);
                                    // The image response then points at the saved file, as a cache
                                    // hit does.
                                    httpResponse.setSaveFile(cacheFile.getFile());
                                    if (httpSetting.isNeedShareImage()) {
                                        String imagePath = FileService.saveShareImage(cacheFile
                                                .getFile());
                                        httpResponse.setShareImagePath(imagePath);
                                    }
                                }
                            }
                        }
                        break;
                        default:
                            break;
                    }
                }
            }
        }

        /**
         * 处理url
         */
        private void urlParam() {
            // POST puts only functionId and the report string in the query, leaving the map for
            // the body. GET merges every map param into the URL and appends the report string for
            // type 1000 only. Example GET: a URL ending /x with map {a: b} becomes /x?a=b before
            // the report string.
            if (httpSetting.isPost()) {
                if (httpSetting.getMapParams() != null) {
                    if (reportUserInfoFlag) {
                        String s = "functionId=" + httpSetting.getMapParams().get("functionId")
                                + StatisticsReportUtil.getReportString(httpSetting.isNeedGlobalInitialization());
                        httpSetting.setUrl(httpSetting.getUrl() + "?" + s);
                    } else {
                        String s = "functionId=" + httpSetting.getMapParams().get("functionId");
                        httpSetting.setUrl(httpSetting.getUrl() + "?" + s);
                    }
                }
            } else {
                String s = HttpGroup.mergerUrlAndParams(httpSetting.getUrl(), httpSetting.getMapParams());

                if (reportUserInfoFlag && httpSetting.getType() == 1000) {
                    s = s + StatisticsReportUtil.getReportString(httpSetting.isNeedGlobalInitialization());
                    httpSetting.setUrl(s);
                } else {
                    httpSetting.setUrl(s);
                }
            }
        }

        /**
         * 连接前处理url
         */
        private void beforeConnection() {
            // Runs before every attempt. A function in encrypt state needs the key: with none yet,
            // this thread requests it and waits on this request until continueListener wakes it.
            // The hash is the md5 of the JSON body text followed by the key, appended after the
            // URL's existing query.
            if (checkModule(MODULE_STATE_ENCRYPT)) {
                if (mMd5Key == null) {
                    synchronized (this) {
                        queryMd5Key(continueListener);
                        try {
                            this.wait();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
                httpSetting.setFinalUrl(httpSetting.getUrl() + "&hash="
                        + Md5Encrypt.md5(httpSetting.getJsonParams().toString() + mMd5Key));
            }
        }

        /**
         * handleGetOrPost
         *
         * @throws Exception
         */
        private void handleGetOrPost() throws Exception {
            // Sets the method and, for POST, writes the body; connectionHandler2 then connects and
            // reads.
            if (httpSetting.isPost()) {
                post();
            } else {
                get();
            }
            connectionHandler2();
        }

        /**
         * The current attempt's connection, cleared after disconnect.
         */
        protected HttpURLConnection conn;

        /**
         * The response wraps the connection before the method is set, and no body is written.
         */
        private void get() throws Exception {
            httpResponse = new HttpResponse(conn);
            conn.setRequestMethod("GET");
        }

        /**
         * The body is the map params as key=value pairs joined by &, without functionId, which
         * urlParam already put in the query; values are written as given. With no map the body is
         * "body=".
         */
        private void post() throws Exception {
            httpResponse = new HttpResponse(conn);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            byte[] content;
            if (httpSetting.getMapParams() != null) {
                StringBuilder paramSb = new StringBuilder();
                Map<String, String> map = httpSetting.getMapParams();
                String key;
                Set<String> keys = map.keySet();
                for (Iterator<String> it = keys.iterator(); it.hasNext(); ) {

                    key = it.next();
                    if ("functionId".equals(key)) {
                        continue;
                    }
                    String value = map.get(key);
                    paramSb.append(key).append("=").append(value);
                    if (it.hasNext()) {
                        paramSb.append("&");
                    }
                }
                content = paramSb.toString().getBytes();
            } else {
                content = "body=".getBytes();
            }
            // Content-Length counts the bytes of the default-charset encoding that is written
            // below.
            conn.setRequestProperty("Content-Length", String.valueOf(content.length));
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            DataOutputStream dos = new DataOutputStream(conn.getOutputStream());
            dos.write(content);
            dos.flush();
        }

        protected void connectionHandler2() {
            try {
                // Connects and records status, length and content type; HttpURLConnection reports
                // a length of -1 when it is unknown. The length also grows the group's max
                // progress.
                conn.connect();
                httpResponse.setCode(conn.getResponseCode());
                httpResponse.setLength(conn.getContentLength());
                addMaxProgress(Long.valueOf(httpResponse.getLength()).intValue());
                httpResponse.setType(conn.getContentType());
                // Any status other than 200 becomes error code 2 with that status, followed by a
                // retry.
                if (httpResponse.getCode() != 200) {
                    conn.disconnect();
                    conn = null;
                    HttpError error = new HttpError();
                    error.setErrorCode(2);
                    error.setResponseCode(httpResponse.getCode());
                    throwError(error);
                    connectionRetry = true;
                } else {
                    if (httpSetting.isUseCookies()) {
                        String cookie = conn.getHeaderField("Set-Cookie");
                        if (cookie != null) {
                            // Keeps only the part before the first ';', so "sid=ab; Path=/" gives
                            // "sid=ab". It is stored in the shared static for later requests that
                            // use cookies.
                            int end = cookie.indexOf(";");
                            cookies = end >= 0 ? cookie.substring(0, end) : cookie;
                        }
                    }
                    InputStream is;
                    final String ce = conn.getHeaderField("Content-Encoding");
                    // Unwraps gzip bodies, since Accept-Encoding offered gzip; other encodings
                    // pass through unchanged.
                    if ("gzip".equals(ce)) {
                        is = new GZIPInputStream(conn.getInputStream());
                    } else {
                        is = conn.getInputStream();
                    }
                    httpResponse.setInputStream(is);
                    try {
                        // Runs contentHandler on the open stream; the finally block closes the
                        // stream and disconnects even when parsing throws.
                        nextHandler();
                    } finally {
                        try {
                            if (httpResponse.getInputStream() != null) {
                                httpResponse.getInputStream().close();
                                httpResponse.setInputStream(null);
                            }
                            if (conn != null) {
                                conn.disconnect();
                                conn = null;
                            }
                        } catch (Exception e) {
                            //ignore
                        }
                    }
                }
            } catch (Exception e) {
                // Timeouts record error code 1. A connection reset grants an extra attempt without
                // recording an error, so it does not bring the request closer to final. Every
                // failure here asks for another attempt.
                if (e instanceof SocketTimeoutException) {
                    HttpError error = new HttpError();
                    error.setErrorCode(1);
                    throwError(error);
                } else if (e.getMessage() != null && e.getMessage().startsWith(CONNECTION_RESET_BY_PEER)) {
                    // 连接重置
                    httpSetting.appendOneAttempts();
                } else {
                    HttpError httpError = new HttpError(e);
                    throwError(httpError);
                }
                connectionRetry = true;
            }
        }

        /**
         * json串处理
         *
         * @throws Exception
         */
        private void jsonContent() throws Exception {
            // Only bodies typed application/json are parsed; any other type counts as a 404-style
            // error. The body's code field then steers the outcome.
            if (httpResponse.getType() != null && httpResponse.getType().contains("application/json")) {
                handlerJsonData();
                JSONObjectProxy jsProxy;
                try {
                    jsProxy = new JSONObjectProxy(new JSONObject(httpResponse.getString()));
                    httpResponse.setJsonObject(jsProxy);
                } catch (JSONException e) {
                    HttpError httpError = new HttpError(e);
                    throwError(httpError);
                    connectionRetry = true;
                    return;
                }
                Integer code;
                try {
                    code = Integer.valueOf(httpResponse.getJSONObject().getString("code"));
                } catch (NumberFormatException e) {
                    HttpError httpError = new HttpError(e);
                    throwError(httpError);
                    connectionRetry = true;
                    return;
                } catch (JSONException e) {
                    HttpError httpError = new HttpError(e);
                    throwError(httpError);
                    connectionRetry = true;
                    return;
                }
                // Code 0, or any code not listed below, counts as success. 9 fetches the key
                // again, waits, then retries. 10 switches this functionId to encrypt mode and
                // retries with a hash. -1 and -2 give error code 3 with a retry. 30, 1 and 2 give
                // error code 3 that is final at once.
                if (code != null && code != 0) {
                    if (code.equals(9)) {
                        synchronized (this) {
                            queryMd5Key(continueListener);
                            try {
                                this.wait();
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                        connectionRetry = true;
                    } else if (code.equals(10)) {
                        setModule(MODULE_STATE_ENCRYPT);
                        connectionRetry = true;
                    } else if (code == -1 || code == -2) {
                        HttpError error = new HttpError();
                        error.setErrorCode(3);
                        error.setJsonCode(code);
                        error.setHttpResponse(httpResponse);
                        throwError(error);
                        connectionRetry = true;
                    } else if (code == 30 || code == 1 || code == 2) {
                        HttpError error = new HttpError();
                        error.setErrorCode(3);
                        error.setJsonCode(code);
                        error.setHttpResponse(httpResponse);
                        error.setNoRetry(true);
                        throwError(error);
                    }
                }
            } else {
                // 404
                HttpError error = new HttpError();
                error.setErrorCode(2);
                error.setResponseCode(404);
                throwError(error);
                connectionRetry = true;
            }
        }

        /**
         * 图片内容
         *
         * @throws Exception
         */

        private void imageContent() throws Exception {
            // Reads the whole image body into memory with progress. A read failure is final, while
            // a non-image type is retried.
            if (httpResponse.getType() != null && httpResponse.getType().contains("image/")) {
                try {
                    httpResponse.setInputData(IOUtil.readAsBytes(httpResponse.getInputStream(), ioProgressListener));
                } catch (Throwable e) {
                    HttpError httpError = new HttpError(e);
                    httpError.setNoRetry(true);
                    throwError(httpError);
                }
            } else {
                // 404
                HttpError error = new HttpError();
                error.setErrorCode(2);
                error.setResponseCode(404);
                throwError(error);
                connectionRetry = true;
            }
        }

        /**
         * Streams the body into the file described by the setting's FileGuider, sized by the
         * response length, with this request as the stop controller. A stopped download's file is
         * deleted, and its path is still set on the response.
         */
        private void fileContent() {
            try {
                FileGuider fileGuider = httpSetting.getSavePath();
                fileGuider.setAvailableSize(httpResponse.getLength());
                FileOutputStream fileOutputStream = FileService.openFileOutput(fileGuider);

                IOUtil.readAsFile(httpResponse.getInputStream(), fileOutputStream, ioProgressListener, this);

                File dir = MyApplication.getInstance().getFilesDir();
                File apkFilePath = new File(dir, fileGuider.getFileName());

                if (isStop()) {
                    apkFilePath.delete();
                }

                httpResponse.setSaveFile(apkFilePath);
            } catch (Exception e) {
                HttpError httpError = new HttpError(e);
                throwError(httpError);
                connectionRetry = true;
            }
        }

        public void typeHandler() {
            nextHandler();
        }

        /**
         * Bodies over 64 KB are decoded at half width and height when the setting asks for
         * sampling. For example, 70000 bytes exceeds 65536 and gives inSampleSize 2.
         */
        private BitmapFactory.Options getBitmapOpt() {
            BitmapFactory.Options opt = new BitmapFactory.Options();
            opt.inPurgeable = true;
            opt.inInputShareable = true;
            if (httpResponse.getLength() > 64 * 1024) {// 如果数据长度大于64K，就开始缩放
                if (httpSetting.isSampleSize()) {
                    opt.inSampleSize = 2;
                }
            }
            return opt;
        }

        /**
         * Reads the full body as text. When it has a non-empty encryptContent field, that field is
         * converted and passed to BitmapkitUtils.encodeJni with the group's activity, and the
         * UTF-8 result replaces the body. A null result shows the signature dialog and leaves the
         * body string unset.
         */
        private void handlerJsonData() {
            try {
                InputStream inputStream = httpResponse.getInputStream();
                String jsonContent = IOUtil.readAsString(inputStream, charset, ioProgressListener);
                JSONObjectProxy JsonObjectProxy = new JSONObjectProxy(new JSONObject(jsonContent));
                String encryptContent = JsonObjectProxy.getStringOrNull("encryptContent");
                if (encryptContent != null && encryptContent.length() > 0) {
                    Activity activity = HttpGroup.this.httpGroupSetting.getMyActivity().getThisActivity();
                    byte[] result = BitmapkitUtils.encodeJni(ContentConvertUtil.toByteArray(encryptContent), true,
                            activity);
                    if (result == null) {
                        alertSignatureFailedDialog();
                    } else {
                        jsonContent = new String(result, "UTF-8");
                        httpResponse.setString(jsonContent);
                    }
                } else {
                    httpResponse.setString(jsonContent);
                }
            } catch (Exception e) {
                HttpError httpError = new HttpError(e);
                throwError(httpError);
                connectionRetry = true;
            } catch (UnsatisfiedLinkError e) {
                HttpError httpError = new HttpError(e);
                throwError(httpError);
                connectionRetry = true;
            }
        }

        /**
         * Module states that are compared with the per-functionId values in mModules.
         */
        protected static final int MODULE_STATE_DISABLE = 0;
        protected static final int MODULE_STATE_ENCRYPT = 3;

        /**
         * True only when mModules holds an int for this functionId that equals state. Requests
         * without a functionId, or made before setModules, never match.
         */
        protected boolean checkModule(int state) {
            if (httpSetting.getFunctionId() != null && mModules != null) {
                Integer i = mModules.getIntOrNull(httpSetting.getFunctionId());
                if (i != null) {
                    if (state == (int) i) {
                        return true;
                    }
                }
            }
            return false;
        }

        /**
         * Writes into the shared map, so the state applies to every later request with this
         * functionId in any group.
         */
        protected void setModule(int state) {
            if (httpSetting.getFunctionId() != null && mModules != null) {
                try {
                    mModules.put(httpSetting.getFunctionId(), state);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    public static class HttpGroupSync extends HttpGroup {

        public HttpGroupSync(HttpGroupSetting httpGroupSetting) {
            super(httpGroupSetting);
        }

        public void execute(HttpRequest httpRequest) {

        }

    }

    /**
     * Schedules in two stages. The offline phase runs on the first pool, or on a fresh thread for
     * top priority; when it asks for the network, the network phase is queued separately.
     */
    public static class HttpGroupaAsynPool extends HttpGroup {

        public HttpGroupaAsynPool(HttpGroupSetting httpGroupSetting) {
            super(httpGroupSetting);
        }

        public void execute(final HttpRequest httpRequest) {

            Runnable runnable = new Runnable() {

                @Override
                public void run() {
                    httpRequest.noNeedConnectionHandler();
                    if (httpRequest.isNeedConnection) {
                        Runnable runnable = new Runnable() {
                            @Override
                            public void run() {
                                // Counts the request under the group monitor before its network
                                // work, and the first one fires the group's onStart.
                                // addCompletesCount uses the same monitor.
                                synchronized (HttpGroupaAsynPool.this) {
                                    if (httpCount < 1) {
                                        onStart();
                                    }
                                    httpCount++;
                                }

                                httpRequest.needConnectionHandler();
                            }

                        };
                        if (httpRequest.getHttpSetting().isTopPriority()) {
                            new Thread(runnable).start();
                        } else {
                            // Priority 1000 goes to the second pool and any other priority to the
                            // third; the priority is passed along in both cases.
                            if (httpRequest.getHttpSetting().getPriority() == 1000) {
                                ThreadPool.getSecondThreadPool().offerTask(runnable,
                                        httpRequest.getHttpSetting().getPriority());
                            } else {
                                ThreadPool.getThirdThreadPool().offerTask(runnable,
                                        httpRequest.getHttpSetting().getPriority());
                            }
                        }
                    }
                }
            };
            // A top-priority request bypasses the pools and gets a dedicated thread for each
            // phase.
            if (httpRequest.getHttpSetting().isTopPriority()) {
                new Thread(runnable).start();
            } else {
                ThreadPool.getFirstThreadPool().offerTask(runnable, httpRequest.getHttpSetting().getPriority());
            }

        }

    }

    /**
     * Read at class load. Each of these properties must parse as an int, or initializing the class
     * fails.
     */
    private static final int connectTimeout = Integer.parseInt(Configuration.getProperty("connectTimeout"));

    private static final int connectTimeoutForWIFI = Integer
            .parseInt(Configuration.getProperty("connectTimeoutForWIFI"));

    private static final int readTimeout = Integer.parseInt(Configuration.getProperty("readTimeout"));

    private static final int readTimeoutForWIFI = Integer.parseInt(Configuration.getProperty("readTimeoutForWIFI"));

    /**
     * Used both for reading bodies and cached JSON and as the Charset request header.
     */
    public static String charset = "UTF-8";

    private static final int attempts = Integer.parseInt(Configuration.getProperty("attempts"));

    private static final int attemptsTime = Integer.parseInt(Configuration.getProperty("attemptsTime"));

    protected HttpGroupSetting httpGroupSetting;
    /**
     * 用来保持http会话的Cookies
     */
    private static String cookies;

    /**
     * For each activity, the requests blocked on that activity's error dialog; an entry means a
     * dialog is open. Guarded by synchronizing on the map itself.
     */
    private static final HashMap<IMyActivity, ArrayList<HttpRequest>> alertDialogStateMap = new HashMap<IMyActivity, ArrayList<HttpRequest>>();

    /**
     * 加密使用的md5密钥
     */
    private static String mMd5Key;
    /**
     * 各functionId对应的模块状态
     */
    private static JSONObjectProxy mModules;

    /**
     * One pipeline step. A step continues the chain by calling nextHandler itself.
     */
    interface Handler {
        public void run();
    }

    public interface OnGroupStartListener {
        public void onStart();
    }

    public interface OnGroupEndListener {
        public void onEnd();
    }

    public interface OnGroupStepListener {
        public void onStep(int maxStep, int step);
    }

    public interface OnGroupErrorListener {
        public void onError();
    }

    public interface OnGroupProgressListener {
        public void onProgress(int maxProgress, int progress);
    }

    public interface HttpTaskListener {
    }

    /**
     * add calls this on a separate thread before the request is scheduled, so it may block or
     * adjust the setting.
     */
    public interface OnReadyListener extends HttpTaskListener {
        public void onReady(HttpSettingParams httpSetting);
    }

    public interface OnStartListener extends HttpTaskListener {
        public void onStart();
    }

    public interface OnEndListener extends HttpTaskListener {
        public void onEnd(HttpResponse httpResponse);
    }

    public interface OnErrorListener extends HttpTaskListener {
        public void onError(HttpError error);
    }

    public interface OnProgressListener extends HttpTaskListener {
        public void onProgress(int max, int progress);
    }

    public interface OnCommonListener extends OnEndListener, OnErrorListener, OnReadyListener {

    }

    public interface CustomOnAllListener extends OnAllListener {

    }

    /**
     * queryMd5Key uses it to signal the end of the key request, passing a null bundle.
     */
    public interface CompleteListener {
        public void onComplete(Bundle bundle);
    }

    public interface OnAllListener extends OnStartListener, OnEndListener, OnErrorListener, OnProgressListener {
    }

    private OnGroupStartListener onGroupStartListener;

    private OnGroupEndListener onGroupEndListener;

    private OnGroupErrorListener onGroupErrorListener;

    private OnGroupProgressListener onGroupProgressListener;

    private OnGroupStepListener onGroupStepListener;

    public HttpGroup(HttpGroupSetting httpGroupSetting) {
        this.httpGroupSetting = httpGroupSetting;
        this.priority = httpGroupSetting.getPriority();
        this.type = httpGroupSetting.getType();
    }

    public HttpRequest add(String functionId, JSONObject jsonParams, OnAllListener onAllListener) {
        HttpSetting httpSetting = new HttpSetting();
        httpSetting.setFunctionId(functionId);
        httpSetting.setJsonParams(jsonParams);
        httpSetting.setListener(onAllListener);
        return add(httpSetting);
    }

    public HttpRequest add(String url, Map<String, String> mapParams, OnAllListener onAllListener) {
        HttpSetting httpSetting = new HttpSetting();
        httpSetting.setUrl(url);
        httpSetting.setMapParams(mapParams);
        httpSetting.setListener(onAllListener);
        return add(httpSetting);
    }

    /**
     * Assigns the next global id, builds the request and schedules it. With an OnReadyListener,
     * readiness and scheduling happen on a new thread, so the returned request may not have
     * started yet.
     */
    public HttpRequest add(final HttpSetting httpSetting) {
        httpIdCounter++;
        httpSetting.setId(httpIdCounter);
        tryEffect(httpSetting);
        final HttpRequest httpRequest = new HttpRequest(httpSetting);
        final OnReadyListener onReadyListener = httpSetting.getOnReadyListener();
        if (onReadyListener != null) {
            new Thread() {
                public void run() {
                    onReadyListener.onReady(httpSetting);
                    add2(httpRequest);
                }
            }.start();
        } else {
            add2(httpRequest);
        }
        return httpRequest;
    }

    /**
     * Defaults come in order: host from configuration, then type and priority from the group. A
     * priority still at zero takes the type's number for types 500, 1000 and 5000. Example: a
     * group with priority 0 and type 1000 gives priority 1000, which sends the network phase to
     * the second pool.
     */
    public void add2(HttpRequest httpRequest) {
        HttpSetting httpSetting = httpRequest.getHttpSetting();
        if (httpSetting.getHost() == null) {
            httpSetting.setHost(Configuration.getProperty("host"));
        }
        if (httpSetting.getType() == 0) {
            httpSetting.setType(type);
        }
        if (httpSetting.getPriority() == 0) {
            httpSetting.setPriority(priority);
        }
        if (httpSetting.getPriority() == 0) {
            switch (httpSetting.getType()) {
                case 500:
                    httpSetting.setPriority(500);
                    break;
                case 1000:
                    httpSetting.setPriority(1000);
                    break;
                case 5000:
                    httpSetting.setPriority(5000);
                    break;
                default:
                    break;
            }
        }
        execute(httpRequest);
    }

    protected abstract void execute(HttpRequest httpRequest);

    private void tryEffect(HttpSetting httpSetting) {
    }

    public void onDestroy() {

    }

    protected void onStart() {
        if (onGroupStartListener != null) {
            onGroupStartListener.onStart();
        }
    }

    protected void onEnd() {
        if (onGroupEndListener != null) {
            onGroupEndListener.onEnd();
        }
    }

    private int completesCount = 0;

    /**
     * Fires the group's onEnd when completions catch up with started network requests, e.g. two
     * started and two finished. A third request started later fires onEnd again when it completes.
     */
    protected void addCompletesCount() {
        synchronized (this) {
            completesCount++;
            if (completesCount == httpCount) {
                onEnd();
            }
        }
    }

    protected void onError() {
        if (onGroupErrorListener != null) {
            onGroupErrorListener.onError();
        }
    }

    private int maxProgress = 0;
    private int progress = 0;

    private void onProgress(int maxProgress, int progress) {
        if (onGroupProgressListener != null) {
            onGroupProgressListener.onProgress(maxProgress, progress);
        }
    }

    /**
     * Running totals across all requests of the group, reported on every change.
     */
    protected void addMaxProgress(int maxProgress) {
        this.maxProgress += maxProgress;
        onProgress(this.maxProgress, progress);
    }

    protected void addProgress(int progress) {
        this.progress += progress;
        onProgress(maxProgress, this.progress);
    }

    private int maxStep = 0;
    private int step = 0;

    private void onStep(int maxStep, int step) {
        if (onGroupStepListener != null) {
            onGroupStepListener.onStep(maxStep, step);
        }
    }

    /**
     * Step totals work like progress: each request adds one max step in firstHandler and one step
     * on success.
     */
    protected void addMaxStep(int maxStep) {
        this.maxStep += maxStep;
        onStep(this.maxStep, step);
    }

    protected void addStep(int step) {
        this.step += step;
        onStep(maxStep, this.step);
    }

    public void setOnGroupStartListener(OnGroupStartListener onGroupStartListener) {
        this.onGroupStartListener = onGroupStartListener;
    }

    public void setOnGroupEndListener(OnGroupEndListener onGroupEndListener) {
        this.onGroupEndListener = onGroupEndListener;
    }

    public void setOnGroupErrorListener(OnGroupErrorListener onGroupErrorListener) {
        this.onGroupErrorListener = onGroupErrorListener;
    }

    public void setOnGroupProgressListener(OnGroupProgressListener onGroupProgressListener) {
        this.onGroupProgressListener = onGroupProgressListener;
    }

    public void setOnGroupStepListener(OnGroupStepListener onGroupStepListener) {
        this.onGroupStepListener = onGroupStepListener;
    }

    /**
     * Appends URL-encoded params. It adds '?' when the URL has none, or '&' when the existing
     * query is non-empty and does not end with '&'. Example: "h/p?a=1" with {b: "x y"} gives
     * "h/p?a=1&b=x+y". A null or empty map returns the URL unchanged.
     */
    public static String mergerUrlAndParams(String url, Map<String, String> params) {
        if (params != null) {
            Set<String> keys = params.keySet();
            if (keys != null && !keys.isEmpty()) {
                StringBuilder stringBuilder = new StringBuilder(url);
                int location = url.indexOf("?");
                if (location == -1) {
                    stringBuilder.append("?");
                } else {
                    String part = url.substring(location + 1);
                    if (!TextUtils.isEmpty(part)) {
                        if (!part.endsWith("&")) {
                            stringBuilder.append("&");
                        }
                    }
                }
                String key;
                for (Iterator<String> it = keys.iterator(); it.hasNext(); ) {
                    key = it.next();
                    String value = params.get(key);
                    stringBuilder.append(key).append("=").append(URLEncoder.encode(value));
                    if (it.hasNext()) {
                        stringBuilder.append("&");
                    }
                }
                url = stringBuilder.toString();
            }
        }
        return url;
    }

    /**
     * Drops the shared session cookie for all groups; the next request that allows local cookies
     * reloads the persisted one.
     */
    public static void cleanCookies() {
        cookies = null;
    }

    /**
     * Sets the shared cookie that is sent by each later request using cookies.
     */
    public static void setCookies(String cookie) {
        cookies = cookie;
    }


}
