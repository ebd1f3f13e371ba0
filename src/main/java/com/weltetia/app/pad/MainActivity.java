/*
 * Hosts the app's single window and coordinates its start-up. On creation it reports any stored
 * usage time, inflates the content layout and covers the window with a splash overlay built in
 * globalInit. It then restores the cart badge, tries automatic login and starts location updates.
 * The overlay stays until deleteToken finds the token set empty; loadHomeActivity triggers that
 * three seconds later, which also selects the first tab and routes any launch intent through
 * checkTargetActivity to toTargetActivity. Fragments and screens subscribe here for lifecycle,
 * keyboard, activity-result and current-screen callbacks, and thirty seconds after start a
 * background check refreshes the cached splash image.
 */
package com.weltetia.app.pad;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.speech.RecognizerIntent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.weltetia.app.pad.controller.ShoppingCartController;
import com.weltetia.app.pad.frame.ApplicationManager;
import com.weltetia.app.pad.frame.MyActivity;
import com.weltetia.app.pad.frame.TabBarButton;
import com.weltetia.app.pad.home.Welcome;
import com.weltetia.app.pad.login.LoginAndRegister;
import com.weltetia.app.pad.navigation.NavigationFragment;
import com.weltetia.app.pad.navigation.TopFragment;
import com.weltetia.app.pad.personal.PersonalFragment;
import com.weltetia.app.pad.product.ProductDetailFragment;
import com.weltetia.app.pad.search.SearchPopupWindow;
import com.weltetia.app.pad.shopping.ShoppingController;
import com.weltetia.app.pad.utils.CommonOpenUtil;
import com.weltetia.app.pad.utils.JLogUtil;
import com.weltetia.app.pad.utils.KeyboardListener;
import com.weltetia.app.pad.utils.ui.MessageDialog;
import com.weltetia.common.MyApplication;
import com.weltetia.common.broadcastReceiver.InterfaceBroadcastReceiver;
import com.weltetia.common.config.Configuration;
import com.weltetia.common.controller.LoginControl;
import com.weltetia.common.controller.LoginUser;
import com.weltetia.common.controller.SafetyManager;
import com.weltetia.common.entity.MessageSummary;
import com.weltetia.common.entity.User;
import com.weltetia.common.frame.IMainActivity;
import com.weltetia.common.http.HttpError;
import com.weltetia.common.http.HttpGroup;
import com.weltetia.common.http.HttpGroupSetting;
import com.weltetia.common.http.HttpGroupUtils;
import com.weltetia.common.http.HttpResponse;
import com.weltetia.common.http.HttpSetting;
import com.weltetia.common.http.HttpSettingParams;
import com.weltetia.common.lbs.LocManager;
import com.weltetia.common.utils.AlarmUtils;
import com.weltetia.common.utils.CPAUtils;
import com.weltetia.common.utils.CommonUtil;
import com.weltetia.common.utils.DPIUtil;
import com.weltetia.common.utils.FileService;
import com.weltetia.common.utils.GlobalInitialization;
import com.weltetia.common.utils.ImageUtil;
import com.weltetia.common.utils.JSONArrayPoxy;
import com.weltetia.common.utils.JSONObjectProxy;
import com.weltetia.common.utils.Log;
import com.weltetia.common.utils.PushMessageUtils;
import com.weltetia.common.utils.ShortCutUtils;
import com.weltetia.common.utils.TimerUntil;
import com.weltetia.common.utils.ui.DialogController;
import com.weltetia.common.utils.ui.PositionUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Implements IMainActivity, so shared code can reach the handler, the current screen, the activity
 * itself and launch-command routing without depending on this concrete class.
 */
public class MainActivity extends FragmentActivity implements IMainActivity {
    private static final String TAG = "MainActivity";

    static {
        // Runs once when the class is loaded, before any instance exists, so whatever
        // CPAUtils.loadLibrary prepares is in place by the time onCreate runs.
        CPAUtils.loadLibrary();
    }

    public static final String CRAZYBUY_GLOBALINITTOKEN = "com.360buy:crazyBuyGlobalInitToken";

    public static final String JDNEWS_GLOBALINITTOKEN = "com.360buy:jdNewsGlobalInitToken";

    /**
     * Keys that keep the splash overlay on screen: createToken adds one, deleteToken removes one,
     * and notifyTokenChange takes the overlay down only when the set is empty. Because it is a
     * set, adding the same token twice still needs only one removal.
     */
    private Set<String> tokens = new HashSet<String>();

    /**
     * Replaced on every onActivityResult call; the runnable posted there shows whichever builder
     * this field holds when it finally runs, not necessarily the one it was posted for.
     */
    AlertDialog.Builder dialogBuilder;

    /**
     * Holds the last voice-search choice after the ideographic full stop has been stripped, as
     * handed to the search popup.
     */
    String keyWord = null;

    /**
     * Screen that receives raw touch coordinates in dispatchTouchEvent, back presses in
     * dispatchKeyEvent and is bound into every HTTP pool built here. Change it through
     * setCurrentMyActivity so that registered listeners are notified.
     */
    private MyActivity currentMyActivity;

    /**
     * Created lazily on first registration; stays null until a fragment implementing the listener
     * attaches or registers itself.
     */
    private ArrayList<OnCurrentMyActivityChangedListener> mOnCurrentMyActivityChangedListener;

    /**
     * One-shot action: onResume runs it after super.onResume and then sets it back to null, so it
     * runs at most once.
     */
    private Runnable resume = null;

    private LinearLayout mLinearLayout;

    /**
     * Status line at the bottom of the splash overlay. setStateText ignores calls until globalInit
     * has created it, and text set after the overlay is removed is never visible.
     */
    private TextView stateTextView;

    public static int keyCount = 0;//按键计数

    public LinearLayout getmLinearLayout() {
        return mLinearLayout;
    }

    /**
     * View from the main layout that reports soft-keyboard state; its single callback, set in
     * onCreate, is fanned out to every listener registered below.
     */
    private KeyboardListener keyboardListener;

    private ArrayList<KeyboardListener.OnKeyBoardStateChangeListener> onKeyBoardStateChangeListeners;

    /**
     * Creates the list on first use. The list allows duplicates, so a listener added twice is
     * called twice for each keyboard state change.
     */
    public void addKeyBoardStateChangeListener(KeyboardListener.OnKeyBoardStateChangeListener listener) {
        if (onKeyBoardStateChangeListeners == null) {
            onKeyBoardStateChangeListeners = new ArrayList<KeyboardListener.OnKeyBoardStateChangeListener>();
        }
        onKeyBoardStateChangeListeners.add(listener);
    }


    /**
     * Removes one occurrence of the listener; does nothing if no listener was ever added.
     */
    public void removeKeyBoardStateChangeListener(KeyboardListener.OnKeyBoardStateChangeListener listener) {
        if (onKeyBoardStateChangeListeners != null) {
            onKeyBoardStateChangeListeners.remove(listener);
        }
    }

    /**
     * Filled in by onAttachFragment and null until the matching fragment attaches.
     * tryCloseAideWindow and the runnable posted by deleteToken dereference them, so both
     * fragments must be attached before the first touch, back key or token deletion reaches that
     * code.
     */
    private TopFragment topFragment;
    private NavigationFragment navigationFragment;

    public TopFragment getTopFragment() {
        return topFragment;
    }

    public NavigationFragment getNavigationFragment() {
        return navigationFragment;
    }

    /**
     * True between onResume and onPause.
     */
    private boolean isShow = false;

    /**
     * Set in onPause; onResume compares the time since then with the leaveTimeGap setting. Null
     * until the first pause.
     */
    private Date leaveTime;


    private boolean allowScreenShot;

    public boolean isAllowScreenShot() {
        return allowScreenShot;
    }

    public void setAllowScreenShot(boolean allowScreenShot) {
        this.allowScreenShot = allowScreenShot;
    }

    private boolean keyEventAvailable;

    public boolean isKeyEventAvailable() {
        return keyEventAvailable;
    }

    public void setKeyEventAvailable(boolean keyEventAvailable) {
        this.keyEventAvailable = keyEventAvailable;
    }

    private Long lastTime;

    public Long getLastTime() {
        return lastTime;
    }

    public void setLastTime(Long lastTime) {
        this.lastTime = lastTime;
    }


    /**
     * Static, so it is shared by every instance and survives activity recreation. setCartIconNum
     * dereferences it without a check and needs it set first, while validatCartIcon checks for
     * null.
     */
    private static TabBarButton.StateController carStateController;

    public static TabBarButton.StateController getCarStateController() {
        return carStateController;
    }

    public static void setCarStateController(TabBarButton.StateController carStateController) {
        MainActivity.carStateController = carStateController;
    }

    /**
     * Zero or below clears the badge by passing null: for example 3 shows 3, while 0 or -1 shows
     * nothing. The update is made directly on the caller's thread.
     */
    public static void setCartIconNum(int num) {
        if (num <= 0) {
            carStateController.setNum(null);
        } else {
            carStateController.setNum(num);
        }
    }

    /**
     * Reads the product count from ShoppingController and posts the badge update through the main
     * activity's handler instead of setting it directly; a count of 0 becomes null to hide the
     * badge. Nothing happens when no controller is registered or when no main activity or handler
     * is available. The controller is captured in a final local, so the posted update goes to the
     * controller seen at call time.
     */
    public static void validatCartIcon() {
        final TabBarButton.StateController carStateController = getCarStateController();
        if (null != carStateController) {
            int count = ShoppingController.getProductCount();
            final Integer integer;
            if (count == 0)
                integer = null;
            else
                integer = count;
            if (null != MyApplication.getInstance().getMainActivity() && null != MyApplication.getInstance().getMainActivity().getHandler()) {
                MyApplication.getInstance().getMainActivity().getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        carStateController.setNum(integer);
                    }
                });
            }
        }
    }

    /**
     * Created when the class is initialised, bound to the looper of the thread doing that, and
     * shared by every instance; getHandler returns it.
     */
    private static Handler handler = new Handler();

    @Override
    public Handler getHandler() {
        return handler;
    }

    private ViewGroup viewGroup = null;

    public ViewGroup getViewGroup() {
        return viewGroup;
    }

    public void setViewGroup(ViewGroup viewGroup) {
        this.viewGroup = viewGroup;
    }

    private void xxx() {
        getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                getCurrentFocus();
                xxx();
            }
        }, 1 * 1000);
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Logging and the start timestamp are set up first, and this instance is registered with
        // the application before anything else, because autoLogin, validatCartIcon and deleteToken
        // later look the activity up through the application.
        Log.d(TAG, "onCreate------>");
        JLogUtil.JaInit(getBaseContext());
        TimerUntil.startTime = System.currentTimeMillis();
        PadApplication.getInstance().setMainActivity(this);
        // Window features must be requested before content is added, so this precedes
        // super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);//设置不显示标题
        super.onCreate(savedInstanceState);
        SharedPreferences defaltPreference = getSharedPreferences("jdAndroidClient", 0);
        // Finishes the launch activity, if one was recorded, now that this window is taking over.
        Activity startActivity = PadApplication.getInstance().getStartActivity();
        if (startActivity != null) {
            Log.d(TAG, "finish------>");
            startActivity.finish();
        }
        // The stored usage time is read and removed before it is reported, so each stored value is
        // submitted at most once even if the upload fails. An absent value reads as 0 and is not
        // sent.
        long appUseTime = defaltPreference.getLong("appUseTime", 0);
        defaltPreference.edit().remove("appUseTime").commit();
        if (appUseTime > 0) {
            submitAppUseTime(appUseTime);
        }

        setContentView(R.layout.main_activity);

        mLinearLayout = (LinearLayout) findViewById(R.id.contentViewLayout);
        keyboardListener = (KeyboardListener) findViewById(R.id.keyboardlistener);

        // A single callback on the keyboard view relays each state change to every registered
        // listener in the order they were added; with no listeners it returns at once.
        keyboardListener.setOnkbdStateListener(new KeyboardListener.OnKeyBoardStateChangeListener() {
            @Override
            public void onKeyBoardStateChange(int state) {
                if (onKeyBoardStateChangeListeners == null || onKeyBoardStateChangeListeners.size() <= 0) {
                    return;
                }
                for (KeyboardListener.OnKeyBoardStateChangeListener listener : onKeyBoardStateChangeListeners) {
                    listener.onKeyBoardStateChange(state);
                }
            }
        });

        //隐藏软键盘
        hideIMM();
        // The rest of start-up runs only when globalInit reports success.
        if (!globalInit()) {
            Log.d(TAG, "globalInit() = false------>");
            return;
        }
        // Only schedules the delayed refresh; the image found now was already chosen in
        // globalInit.
        checkStartImage();
        // The cart is loaded from disk into memory before validatCartIcon reads its count, so the
        // badge reflects stored items.
        ShoppingCartController.initDisk2Memory();
        validatCartIcon();
        autoLogin();

        SafetyManager.initEncryptKey();

        this.getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
            }
        });

        LocManager.getInstance().startLocationService();
    }

    /**
     * Acts only when the stored user is flagged for auto-login and nobody is logged in yet. It
     * shows an auto-login status on the splash text, then starts the login. Result code 1 builds a
     * dialog whose neutral OK button opens the login-and-register dialog; every other result code
     * is ignored.
     */
    private void autoLogin() {
        User user = LoginControl.queryUser();
        if (user.isAutoLogin() && !LoginControl.isLogin()) {
            // Posted, and the activity looked up through the application, so the text lands on the
            // splash status line when the handler runs.
            getHandler().post(new Runnable() {
                @Override
                public void run() {
                    ((MainActivity) PadApplication.getInstance().getMainActivity())
                            .setStateText(getString(R.string.auto_login));
                }
            });
            LoginControl.login(user, new LoginControl.LoginListener() {
                @Override
                public void loginCompletedNotify(LoginControl.LoginResult loginResult) {
                    switch (loginResult.getResultCode()) {
                        case 1:
                            // 登录出错
                            DialogController controller = new DialogController() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    switch (which) {
                                        case DialogInterface.BUTTON_NEUTRAL:
                                            LoginAndRegister login = new LoginAndRegister(MainActivity.this);
                                            login.showDialog();
                                            break;
                                        case DialogInterface.BUTTON_POSITIVE:
                                        case DialogInterface.BUTTON_NEGATIVE:
                                        default:
                                            break;
                                    }
                                }
                            };
                            controller.setTitle(getString(R.string.app_name));
                            controller.setMessage(getString(R.string.alert_message_error_login));
                            controller.setNeutralButton(getString(R.string.ok));
                            controller.init(MainActivity.this);
                            // The dialog is built inside the listener, but show is posted to the
                            // activity's handler, so it is displayed on that handler's thread
                            // whichever thread delivers the login result.
                            getHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    controller.show();
                                }
                            });
                            break;
                        default:
                            break;
                    }
                }
            });
        }

    }

    /**
     * Hides the soft keyboard using the decor view's window token; called at start-up and whenever
     * tryCloseAideWindow closes the search aide window.
     */
    private void hideIMM() {
        InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(this.getWindow().getDecorView().getWindowToken(), 0);
    }

    private RelativeLayout rootLayout;

    public RelativeLayout getRootLayout() {
        return rootLayout;
    }

    private ListView listView;

    public ListView getListView() {
        return listView;
    }

    /**
     * Delay in milliseconds before the background refresh of the start image: 30 × 1000 = 30000,
     * thirty seconds after onCreate.
     */
    private final int CHECK_STARTIMAGE_WAITTIME = 30 * 1000;
    /**
     * File name inside the stored image directory; globalInit appends it to the saved directory
     * path when reading.
     */
    private final String START_IMAGE_NAME = "startimage.image";
    /**
     * 当前开机图图片不存在
     */
    private final int STARTIMAGE_NOT_FOUND = 1;
    /**
     * 当前开机图显示时间过期
     */
    private final int STARTIMAGE_OUT_OF_DATE = 2;
    /**
     * 当前开机图可用
     */
    private final int STARTIMAGE_AVALIABLE = 3;

    /**
     * Filled from the first entry of the images array by the first request, then written to
     * preferences only after the image download is saved.
     */
    private String mStartTime = "";
    private String mEndTime = "";
    private String mStartImageUrl = "";

    /**
     * If this holds a BitmapDrawable, notifyTokenChange recycles its bitmap when the overlay is
     * removed.
     */
    private Drawable loading;


    /**
     * Schedules a one-shot task thirty seconds later on the Timer's own background thread. The
     * task cancels the timer first, so that thread ends after this run, then computes the image
     * state and requests fresh start-image data. Returns true in every case.
     */
    public boolean checkStartImage() {
        try {
            final Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    timer.cancel();
                    int state = getStartImageState();
                    freshNewStartImageByHttp(state);
                }
            }, CHECK_STARTIMAGE_WAITTIME);
        } catch (Exception e) {
        }


        return true;
    }

    /**
     * Decided in order: an empty or blank stored path gives STARTIMAGE_NOT_FOUND, an expired or
     * unparsable end time gives STARTIMAGE_OUT_OF_DATE, and anything else gives
     * STARTIMAGE_AVALIABLE.
     */
    public int getStartImageState() {
        String imagePath = getSharedPreferences("jdAndroidClient", 0).getString("imagepath", "");
        if (imagePath.trim().equals("")) {
            return STARTIMAGE_NOT_FOUND;
        }
        if (isStartImageOutOfDate()) {
            return STARTIMAGE_OUT_OF_DATE;
        }
        return STARTIMAGE_AVALIABLE;
    }

    /**
     * 检测当前开机图是否过期
     */
    public boolean isStartImageOutOfDate() {
        // Starts from "out of date": an empty end time, an end time that fails to parse, or one
        // already in the past all yield true. Only an end time that parses and lies after now, for
        // example two days ahead, yields false.
        boolean result = true;
        String endTimeString = getSharedPreferences("jdAndroidClient", 0).getString("endTime", "");
        if (!endTimeString.equals("")) {
            Date now = new Date();
            Date endTime = null;
            // Parsed in the device's default time zone; the string must match this pattern or
            // parse throws and the end time stays null.
            SimpleDateFormat myFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            try {
                endTime = myFormatter.parse(endTimeString);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            if (endTime == null || now.after(endTime)) {
                result = true;
            } else {
                result = false;
            }
        }
        return result;
    }

    /**
     * True only when both times parse and now lies strictly after the begin time and strictly
     * before the end time. An empty end time gives false at once. Both parses share one try, so a
     * failed begin parse leaves the end time null as well, which also gives false; an empty begin
     * string fails to parse.
     */
    public boolean isStartImageBetweenDate() {
        boolean result = false;
        String endTimeString = getSharedPreferences("jdAndroidClient", 0).getString("endTime", "");
        String beginTimeString = getSharedPreferences("jdAndroidClient", 0).getString("beginTime", "");
        if (!endTimeString.equals("")) {
            Date now = new Date();
            Date endTime = null;
            Date beginTime = null;
            SimpleDateFormat myFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            try {
                beginTime = myFormatter.parse(beginTimeString);
                endTime = myFormatter.parse(endTimeString);
            } catch (ParseException e) {
            }
            if (endTime != null && beginTime != null && now.after(beginTime)
                    && endTime.after(now)) {
                result = true;
            } else {
                result = false;
            }
        }
        return result;
    }

    /**
     * Chains two requests. The first, function "start", returns an images array whose first entry
     * gives the URL and validity window. A missing or empty array clears the four stored keys, so
     * the next launch falls back to the bundled splash, and a JSON error stops without touching
     * preferences. Otherwise the second request fetches the image, re-encodes it as PNG, saves it,
     * and only after a successful save stores URL, directory path, begin and end time.
     */
    public void freshNewStartImageByHttp(final int statu) {
        HttpSetting httpSetting = new HttpSetting();
        httpSetting.setFunctionId("start");
        httpSetting.setEffect(0);
        httpSetting.setListener(new HttpGroup.OnCommonListener() {
            @Override
            public void onReady(HttpSettingParams settingParams) {

            }

            @Override
            public void onError(HttpError error) {

            }

            @Override
            public void onEnd(HttpResponse httpResponse) {
                FileService.Directory dir = FileService.getDirectory(4);
                JSONObjectProxy paramObjectProxy = httpResponse.getJSONObject();
                Boolean excetpitonHappen = false;
                try {
                    JSONArrayPoxy arrayPoxy = paramObjectProxy.getJSONArrayOrNull("images");
                    if (arrayPoxy != null && arrayPoxy.length() > 0) {
                        // Only the first element is read; any later entries are ignored.
                        JSONObjectProxy soImageInfo = arrayPoxy
                                .getJSONObjectOrNull(0);
                        mStartImageUrl = soImageInfo.getString("url");
                        mStartTime = soImageInfo.getString("onlineTime");
                        mEndTime = soImageInfo.getString("referralsTime");
                    } else {
                        // Blanking the path makes getStartImageState report STARTIMAGE_NOT_FOUND,
                        // and blanking the end time makes isStartImageBetweenDate false on the
                        // next start.
                        SharedPreferences sharedPreferences = getSharedPreferences("jdAndroidClient", 0);
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        editor.putString("imageurl", "");
                        editor.putString("imagepath", "");
                        editor.putString("beginTime", "");
                        editor.putString("endTime", "");
                        editor.commit();
                        return;
                    }
                } catch (JSONException e) {
                    excetpitonHappen = true;
                }
                if (excetpitonHappen) {
                    return;
                }
                // The image request goes through the HttpGroupUtils pool with user notification
                // off, while the outer request uses this activity's own pool bound to the current
                // screen.
                HttpSetting httpSetting = new HttpSetting();
                httpSetting.setType(5000);
                httpSetting.setEffect(0);
                httpSetting.setNotifyUser(false);
                httpSetting.setUrl(mStartImageUrl);
                httpSetting.setListener(new HttpGroup.OnCommonListener() {
                    @Override
                    public void onReady(HttpSettingParams settingParams) {

                    }

                    @Override
                    public void onError(HttpError error) {

                    }

                    @Override
                    public void onEnd(HttpResponse response) {
                        try {
                            // The response may carry the image as bytes, as a saved file, or both;
                            // ImageUtil receives both and builds the bitmap.
                            byte[] data = null;
                            data = response.getInputData();


                            File responseFile = response.getSaveFile();

                            ImageUtil.InputWay inputWay = new ImageUtil.InputWay();
                            inputWay.setByteArray(data);
                            inputWay.setFile(responseFile);

                            Bitmap map = ImageUtil.createBitmap(inputWay, 0, 0);
                            ByteArrayOutputStream baos = new ByteArrayOutputStream();
                            // Re-encoded as PNG, which is lossless, so the quality value 100 has
                            // no effect on the result.
                            map.compress(Bitmap.CompressFormat.PNG, 100, baos);
                            data = baos.toByteArray();
                            Boolean result = FileService.saveToSDCard(dir, START_IMAGE_NAME, data);
                            // Preferences change only when the save reports success, so a failed
                            // write keeps the previous image and window in effect.
                            if (result) {
                                SharedPreferences sharedPreferences = getSharedPreferences("jdAndroidClient", 0);
                                SharedPreferences.Editor editor = sharedPreferences.edit();
                                editor.putString("imageurl", mStartImageUrl);
                                // Stores the directory path, not the file path; globalInit appends
                                // "/" and START_IMAGE_NAME when it reads the image back.
                                editor.putString("imagepath", dir.getPath());
                                editor.putString("beginTime", mStartTime);
                                editor.putString("endTime", mEndTime);
                                editor.commit();
                            }
                        } catch (Throwable e) {
                        }
                    }
                });
                HttpGroupUtils.getHttpGroupaAsynPool().add(httpSetting);
            }
        });
        getHttpGroupaAsynPool().add(httpSetting);
    }

    /**
     * Records a "restore" flag in the shared preferences each time the system asks for instance
     * state to be saved.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        SharedPreferences defaltPreference = getSharedPreferences("jdAndroidClient", 0);
        defaltPreference.edit().putBoolean("restore", true).commit();
    }

    /**
     * Any attached fragment that implements OnCurrentMyActivityChangedListener is registered, and
     * the navigation and top fragments are also kept for their getters. A fragment that attaches
     * twice is registered twice, since the list accepts duplicates.
     */
    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
        if (fragment instanceof OnCurrentMyActivityChangedListener) {
            registerCurrentMyActivityChangedListener((OnCurrentMyActivityChangedListener) fragment);
        }
        if (fragment instanceof NavigationFragment) {
            navigationFragment = (NavigationFragment) fragment;
        } else if (fragment instanceof TopFragment) {
            topFragment = (TopFragment) fragment;
        }
    }

    /**
     * Resume listeners are notified before super.onResume. If more than leaveTimeGap milliseconds
     * passed since the last onPause, the device is registered again: with a gap setting of 60000,
     * returning after 90 seconds re-registers and returning after 30 seconds does not. The first
     * resume has no leaveTime and skips the check.
     */
    @SuppressWarnings("deprecation")
    @Override
    protected void onResume() {
        if (onResumeListeners != null && onResumeListeners.size() > 0) {
            for (OnResumeListener listener : onResumeListeners) {
                listener.onDialogResume();
            }
        }
        isShow = true;
        if (null != leaveTime) {
            long gap = new Date().getTime() - leaveTime.getTime();
            if (gap > Configuration.getIntegerProperty("leaveTimeGap")) {
                GlobalInitialization.regDevice();
            }
        }
        super.onResume();
        if (resume != null) {
            resume.run();
            resume = null;
        }
        LocManager.getInstance().onResume();
    }

    @Override
    protected void onPause() {
        // Marks the window hidden and records when it was left, for the gap check in onResume.
        this.isShow = false;
        leaveTime = new Date();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Marks the user state off before teardown; PadApplication.exit runs after
        // super.onDestroy, and any exception it throws is ignored.
        LoginUser.setUserStateOff(false);
        super.onDestroy();
        try {
            PadApplication.exit();
        } catch (Exception e) {
        }
    }

    /**
     * Quietly does nothing before globalInit has created the status view.
     */
    public void setStateText(String text) {
        if (stateTextView != null)
            stateTextView.setText(text);
    }

    /**
     * Called after setCurrentMyActivity changes the current screen; fragments implementing it are
     * registered automatically when they attach.
     */
    public interface OnCurrentMyActivityChangedListener {
        public void onCurrentMyActivityChanged();
    }

    /**
     * Builds the splash overlay as a full-size RelativeLayout over the decor view, with a white
     * status line centred at the bottom. Its background is the cached start image only when now
     * lies inside the stored window and the file reads; otherwise, or on a read error, the bundled
     * loading drawable is used. It then checks the network, warns with a toast when offline,
     * schedules loadHomeActivity and returns true.
     */
    private boolean globalInit() {
        // peekDecorView returns the decor only once it exists; setContentView in onCreate has
        // already created it, so globalInit must run after that call.
        rootFrameLayout = (ViewGroup) getWindow().peekDecorView();
        modal = new RelativeLayout(this);
        initLoadingView(modal);
        rootFrameLayout.addView(modal, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        rootFrameLayout.invalidate();
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        stateTextView = new TextView(this);
        stateTextView.setPadding(0, 0, 0, DPIUtil.percentHeight(0.25f));
        stateTextView.setTextColor(Color.WHITE);
        modal.addView(stateTextView, layoutParams);
        Boolean readImageHappenException = false;
        if (isStartImageBetweenDate()) {
            byte[] data = null;
            String imagepath = getSharedPreferences("jdAndroidClient", 0).getString("imagepath", "");
            // The stored path is the directory, so the file name is appended here to match what
            // freshNewStartImageByHttp saved.
            File imageFile = new File(imagepath + "/" + START_IMAGE_NAME);
            try {
                FileInputStream inputStream = new FileInputStream(imageFile);
                data = new FileService().readInputStream(inputStream);
            } catch (Exception e) {
                readImageHappenException = true;
                e.printStackTrace();
            }
            if (data != null) {
                Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                Drawable drawable = new BitmapDrawable(bitmap);
                modal.setBackgroundDrawable(drawable);
            }
        } else {
            modal.setBackgroundDrawable(getResources().getDrawable(R.drawable.android_jd_buy_loading));
        }
        // A read failure overrides any earlier choice with the bundled loading drawable.
        if (readImageHappenException) {
            modal.setBackgroundDrawable(getResources().getDrawable(R.drawable.android_jd_buy_loading));
        }

        setStateText("检查网络状态...");

        if (!checkNetState()) {
            Toast.makeText(this, R.string.check_network, -1).show();
        }
        loadHomeActivity();
        return true;
    }

    private void initLoadingView(ViewGroup modal) {
    }

    @Deprecated
    private void initOldLoadingView(ViewGroup modal) {
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        stateTextView = new TextView(this);
        stateTextView.setPadding(0, 0, 0, DPIUtil.percentHeight(0.25f));
        stateTextView.setTextColor(Color.WHITE);

        modal.addView(stateTextView, layoutParams);
        modal.setOnTouchListener(new View.OnTouchListener() {

            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
    }

    private ViewGroup modal;
    private ViewGroup rootFrameLayout;


    private int targetActivityState;

    /**
     * Three seconds after start-up, on the handler: starts network initialisation on a new thread,
     * adds the home-screen shortcut once when the applicationShortcut setting is on, with a
     * preference flag preventing repeats and any exception ignored, then calls deleteToken("") so
     * the overlay is removed if no other token is pending.
     */
    private void loadHomeActivity() {
        getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                initNetwork();
                try {
                    if (Configuration.getBooleanProperty("applicationShortcut")) {
                        if (!CommonUtil.getJdSharedPreferences().getBoolean("add_short_cut_flag", false)) {
                            ShortCutUtils.addSortcutForJdApp(MainActivity.this);
                            CommonUtil.getJdSharedPreferences().edit().putBoolean("add_short_cut_flag", true).commit();
                        }
                    }
                } catch (Exception e) {
                }

                deleteToken("");
            }
        }, 3 * 1000L);
    }

    /**
     * Runs GlobalInitialization.initNetwork on a fresh thread, so the handler's thread is not
     * blocked by it.
     */
    private void initNetwork() {
        new Thread() {
            @Override
            public void run() {
                GlobalInitialization.initNetwork(false);
            }
        }.start();
    }

    private boolean checkNetState() {
        boolean netState = CommonUtil.CheckNetWork();
        return netState;
    }

    /**
     * Returns its argument, so a caller can keep the key it needs to pass to deleteToken later.
     */
    public String createToken(String token) {
        this.tokens.add(token);
        return token;
    }

    /**
     * Every call re-checks the overlay and posts a switch to tab 0 plus routing of the launch
     * intent, even when the token was not present; a later deleteToken therefore repeats that
     * routing. The posted runnable needs navigationFragment to be attached.
     */
    public void deleteToken(String token) {
        this.tokens.remove(token);
        notifyTokenChange();

        getHandler().post(new Runnable() {
            @Override
            public void run() {
                getNavigationFragment().setCurrentTab(0);
                ((MainActivity) PadApplication.getInstance().getMainActivity()).checkTargetActivity();
            }
        });
    }

    /**
     * With no tokens left, removes the overlay from the decor, drops its background, recycles the
     * loading bitmap if there is one and starts push-message alarm setup. While tokens are pending
     * it does nothing. A later call with the set still empty runs initPushMsgAlarm again.
     */
    private void notifyTokenChange() {
        if (tokens.size() <= 0) {
            rootFrameLayout.removeView(modal);
            rootFrameLayout.invalidate();
            modal.setBackgroundDrawable(null);
            BitmapDrawable bitmap = null;
            try {
                // A drawable that is not a BitmapDrawable throws ClassCastException here, which is
                // swallowed and leaves bitmap null, so nothing is recycled.
                bitmap = (BitmapDrawable) loading;
            } catch (Exception e) {
            }
            if (bitmap != null) {
                recycleBitmap(bitmap.getBitmap());
            }

            initPushMsgAlarm();
        }
    }

    /**
     * Skips null and already recycled bitmaps, so calling it twice on the same bitmap is harmless.
     */
    private void recycleBitmap(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    /**
     * Returning true with no items added keeps the menu enabled but empty.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    private boolean screenShot = false;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    /**
     * Only ACTION_DOWN is intercepted. A press outside the search box and search button first
     * closes the aide window and is consumed; otherwise the current screen may consume it. The
     * aide check uses the event's getX/getY, while the screen receives getRawX/getRawY. All move
     * and up events go straight to super.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                float x = ev.getX();
                float y = ev.getY();
                if (tryCloseAideWindow(x, y)) {
                    return true;
                }
                MyActivity myActivity = (MyActivity) getCurrentMyActivity();
                if (myActivity != null && myActivity.onDispatchTouchEvent(ev.getRawX(), ev.getRawY())) {
                    return true;
                }
        }

        return super.dispatchTouchEvent(ev);
    }

    /**
     * Returns true only when it closed the aide window. Null coordinates, as the back key passes,
     * close it unconditionally. Otherwise a press on the edit text or the search button returns
     * false and leaves the window open, so that touch reaches those views. Requires topFragment to
     * be attached.
     */
    private boolean tryCloseAideWindow(Float x, Float y) {
        if (topFragment.isAideWindowShowing()) {

            if (x == null || y == null) {
                topFragment.dismissAideWindow(true);
                hideIMM();
                return true;
            }

            if (PositionUtils.checkDownPointerInView(topFragment.getEditText(), x, y)) {
                return false;
            } else if (PositionUtils.checkDownPointerInView(topFragment.getSearchButton(), x, y)) {
                return false;
            } else {
                topFragment.dismissAideWindow(true);
                hideIMM();
                return true;
            }
        }
        return false;
    }

    private int ourKeyCode = 0;

    /**
     * For the back key: swallowed entirely while the welcome popup is up; otherwise an open aide
     * window is closed and the event consumed. Further handling happens on ACTION_DOWN only, and
     * ACTION_UP is consumed, so super only ever sees the down event. The single back listener is
     * asked first, then the current screen, and finally ApplicationManager.back runs before the
     * down event reaches super. Example: with the aide window open, down closes it; up then finds
     * it closed and is consumed at the ACTION_UP check.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (KeyEvent.KEYCODE_BACK == event.getKeyCode()) {
            //大欢迎页面时不处理
            if (mInWelcome) {
                return true;
            }
            if (tryCloseAideWindow(null, null)) {
                return true;
            }
            // 返回键在按下时处理，抬起时直接消费
            if (event.getAction() == KeyEvent.ACTION_UP) {
                return true;
            }
            //返回按钮,处理优先级:头布局监听 -> 内容布局监听 -> 应用栈
            if (getOnBackPressedListeners() != null && getOnBackPressedListeners().onBackPressed()) {
                return true;
            }
            if (getCurrentMyActivity() != null) {
                boolean result = getCurrentMyActivity().onBackPressed();
                if (result) {
                    return true;
                }
            }
            ApplicationManager.back();
        } else if (event.getAction() == KeyEvent.ACTION_UP) {
            return super.dispatchKeyEvent(event);

        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Uses type 1000 as the default.
     */
    public HttpGroup getHttpGroupaAsynPool() {
        return getHttpGroupaAsynPool(1000);
    }

    /**
     * Each call builds a new pool bound to whichever screen is current at that moment; a screen
     * change afterwards does not affect pools already created.
     */
    public HttpGroup getHttpGroupaAsynPool(int type) {
        HttpGroupSetting input = new HttpGroupSetting();
        input.setMyActivity(getCurrentMyActivity());
        input.setType(type);
        return getHttpGroupaAsynPool(input);
    }

    public HttpGroup getHttpGroupaAsynPool(HttpGroupSetting httpGroupSetting) {
        HttpGroup httpGroup = new HttpGroup.HttpGroupaAsynPool(httpGroupSetting);
        return httpGroup;
    }

    @Override
    public MyActivity getCurrentMyActivity() {
        return currentMyActivity;
    }

    /**
     * Notifies every listener even when the same screen is set again. An exception thrown by one
     * listener is swallowed, so the remaining listeners still run.
     */
    public void setCurrentMyActivity(MyActivity pMyActivity) {
        currentMyActivity = pMyActivity;
        if (mOnCurrentMyActivityChangedListener != null && mOnCurrentMyActivityChangedListener.size() > 0) {
            Iterator<MainActivity.OnCurrentMyActivityChangedListener> iterator = mOnCurrentMyActivityChangedListener
                    .iterator();
            while (iterator.hasNext()) {
                OnCurrentMyActivityChangedListener onCurrentMyActivityChangedListener = iterator.next();
                try {
                    onCurrentMyActivityChangedListener
                            .onCurrentMyActivityChanged();
                } catch (Exception e) {

                }

            }
        }
    }

    /**
     * 为当前的Activity列表添加Activity
     *
     * @param pMyActivity
     */
    public void addToCurrentMyActivityList(MyActivity pMyActivity) {
        setCurrentMyActivity(pMyActivity);
        currentMyActivityList.add(pMyActivity);
    }


    /**
     * Used as a stack: the last element is treated as the current screen when another is removed.
     */
    private ArrayList<MyActivity> currentMyActivityList = new ArrayList<MyActivity>();

    /**
     * 为当前的Activity列表移除Activity
     *
     * @param mMyActivity
     */
    public void removeFromCurrentMtActivity(MyActivity mMyActivity) {
        currentMyActivityList.remove(mMyActivity);
        if (currentMyActivityList.size() > 0) {
            setCurrentMyActivity(currentMyActivityList
                    .get(currentMyActivityList.size() - 1));
        }

    }

    /**
     * The list accepts duplicates, so registering the same listener twice makes it fire twice per
     * change.
     */
    public void registerCurrentMyActivityChangedListener(
            MainActivity.OnCurrentMyActivityChangedListener onCurrentMyActivityChangedListener) {
        if (mOnCurrentMyActivityChangedListener == null) {
            mOnCurrentMyActivityChangedListener = new ArrayList<MainActivity.OnCurrentMyActivityChangedListener>();
        }
        mOnCurrentMyActivityChangedListener
                .add(onCurrentMyActivityChangedListener);
    }

    /**
     * Returns the content layout id whatever the current screen is.
     */
    public int getCurrentFragmentViewId() {
        if (getCurrentMyActivity() == null) {

        }
        return R.id.contentViewLayout;
    }

    /**
     * Falls back to the content layout when no screen is current.
     */
    public View getCurrentView() {
        return getCurrentMyActivity() != null ? getCurrentMyActivity().getView() : mLinearLayout;
    }

    @Override
    protected void onStop() {
        // Stop listeners are notified before super.onStop, and location updates are stopped after
        // it.
        if (onStopListeners != null && onStopListeners.size() > 0) {
            for (OnStopListener listener : onStopListeners) {
                listener.onDialogStop();
            }
        }
        super.onStop();
        LocManager.getInstance().onStop();
    }

    @Override
    public Activity getThisActivity() {
        return this;
    }

    @Override
    public void removeAllRecords(boolean b) {

    }

    /**
     * 检查Bundle参数
     */
    public void checkTargetActivity() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            InterfaceBroadcastReceiver.Command createCommand = InterfaceBroadcastReceiver.Command.createCommand(getIntent());
            if (createCommand != null) {
                toTargetActivity(createCommand);
            }
        }
    }

    /**
     * InterfaceBroadcastReceiver.cps runs first for every command. The module id then selects the
     * action: 1 selects tab 0, 2 shows stored messages, 3 selects tab 2, 4 opens product detail
     * with the command's bundle, 5 opens a client using the bundle's tokenKey, and 6 opens the
     * personal screen on page 1. Any other id does nothing.
     */
    @Override
    public void toTargetActivity(final InterfaceBroadcastReceiver.Command command) {
        InterfaceBroadcastReceiver.cps();
        int moduleId = command.getModuleId();
        final Bundle bundle = command.getOutBundle();
        switch (moduleId) {
            case 1:
                // 如果当前单选卡片不是0，则选中第0个卡片
                if (getNavigationFragment().getNavigationId() != 0) {
                    getNavigationFragment().setCurrentTab(0);
                }
                break;
            case 2:
                // 消息提醒
                String message = CommonUtil.getJdSharedPreferences().getString("message", "");
                JSONArrayPoxy messageJsonArray = null;
                try {
                    messageJsonArray = new JSONArrayPoxy(new JSONArray(message));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (messageJsonArray != null) {
                    MessageDialog md = new MessageDialog(this,
                            MessageSummary.toList(messageJsonArray));
                    md.show();
                }

                break;
            case 3:
                // 如果当前单选卡片不是2，则选中第2个卡片
                if (getNavigationFragment().getNavigationId() != 2) {
                    getNavigationFragment().setCurrentTab(2);
                }
                break;
            case 4:
                // 商品详情
                ProductDetailFragment.ProductDetailFragmentTM productDetailTM = new ProductDetailFragment.ProductDetailFragmentTM();
                productDetailTM.setBundle(bundle);
                ApplicationManager.go(productDetailTM);
                break;
            case 5:
                CommonOpenUtil.toClient(bundle.getString("tokenKey"));
                break;
            case 6:
                PersonalFragment.PersonalTM personalTM = new PersonalFragment.PersonalTM(this);
                Bundle bundlePersonal = new Bundle();
                bundlePersonal.putInt("page", 1);
                personalTM.setBundle(bundlePersonal);
                ApplicationManager.go(personalTM);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Listeners are offered the result in registration order, and the loop stops at the first
        // that returns true. A claimed result never reaches super; an unclaimed one reaches it
        // after the voice-search check.
        dialogBuilder = new AlertDialog.Builder(this);
        boolean responed = false;
        if (onActivityResultListeners != null) {
            for (OnActivityResultListener onActivityResultListener : onActivityResultListeners) {
                responed = onActivityResultListener.onActivityResult(requestCode, resultCode, data);
                if (responed) {
                    break;
                }
            }
        }
        if (!responed) {
            // Request code 20 with RESULT_OK is treated as a speech recognition result; the
            // recognised phrases become the items of a choice dialog.
            if (requestCode == 20 && resultCode == RESULT_OK) {
                //语音识别请求
                final ArrayList<String> matches = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                final String items[] = new String[matches.size()];
                for (int i = 0; i < matches.size(); i++) {
                    items[i] = matches.get(i);
                }
                dialogBuilder.setTitle(R.string.voice_search_please_choose);
                dialogBuilder.setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Picking an item strips "。" and searches for it: through the popup, after
                        // dismissing it, when it is already showing, otherwise through the static
                        // search entry point.
                        keyWord = items[i].replace("。", "");
                        final SearchPopupWindow searchPopupWindow = SearchPopupWindow.getSearchWindow(MainActivity.this);
                        if (searchPopupWindow.isShowing()) {
                            searchPopupWindow.dismiss();
                            searchPopupWindow.searchSubmit(keyWord, false);
                        } else {
                            SearchPopupWindow.search(keyWord, false, false);
                        }

                    }
                });
                // The dialog is shown from a posted runnable rather than directly inside
                // onActivityResult.
                getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        dialogBuilder.show();
                    }
                });

            }
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * With a device token already stored locally, the push alarm is scheduled at once. Otherwise,
     * after DEFAULT_GET_TOKEN_DELAY, a token is requested and the alarm is scheduled whether that
     * request ends or fails, so the alarm is set in both outcomes.
     */
    private void initPushMsgAlarm() {
        String deviceToken = PushMessageUtils.getDeviceTokenFromLocal();
        if (!TextUtils.isEmpty(deviceToken)) {
            AlarmUtils.alarmPushMsgTask(this, -1);
        } else {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    //注册推送消息
                    PushMessageUtils.regPushMessageToken(new HttpGroup.OnCommonListener() {
                        @Override
                        public void onReady(HttpSettingParams settingParams) {
                        }

                        @Override
                        public void onError(HttpError error) {
                            //即使这里注册失败了，需要开启设置token的定时
                            AlarmUtils.alarmPushMsgTask(MainActivity.this, -1);
                        }

                        @Override
                        public void onEnd(HttpResponse httpResponse) {
                            AlarmUtils.alarmPushMsgTask(MainActivity.this, -1);
                        }
                    }, null, null);
                }
            }, PushMessageUtils.DEFAULT_GET_TOKEN_DELAY);
        }
    }

    /**
     * Created lazily; onActivityResult checks for null before iterating.
     */
    private ArrayList<OnActivityResultListener> onActivityResultListeners;

    public void addOnActivityResultListeners(OnActivityResultListener onActivityResultListener) {
        if (onActivityResultListeners == null) {
            onActivityResultListeners = new ArrayList<OnActivityResultListener>();
        }
        onActivityResultListeners.add(onActivityResultListener);
    }

    public void removeOnActivityResultListeners(OnActivityResultListener onActivityResultListener) {
        if (onActivityResultListeners != null) {
            onActivityResultListeners.remove(onActivityResultListener);
        }
    }

    /**
     * Holds a single back listener rather than a list: setting one replaces the previous, and null
     * disables this step of back handling.
     */
    private OnBackPressedListener onBackPressedListeners;

    public OnBackPressedListener getOnBackPressedListeners() {
        return onBackPressedListeners;
    }

    public void setOnBackPressedListeners(OnBackPressedListener onBackPressedListeners) {
        this.onBackPressedListeners = onBackPressedListeners;
    }

    /**
     * Return true to claim the result, which stops later listeners and skips the default handling
     * in onActivityResult.
     */
    public interface OnActivityResultListener {
        boolean onActivityResult(int requestCode, int resultCode, Intent data);
    }

    /**
     * Return true to consume the back press before the current screen and the application stack
     * see it.
     */
    public interface OnBackPressedListener {
        boolean onBackPressed();
    }

    /**
     * Created lazily; onStop checks for null before notifying.
     */
    private ArrayList<OnStopListener> onStopListeners;

    public void addOnStopListeners(OnStopListener stopListener) {
        if (onStopListeners == null) {
            onStopListeners = new ArrayList<OnStopListener>();
        }
        onStopListeners.add(stopListener);
    }


    public void removeOnStopListener(OnStopListener stopListener) {
        if (onStopListeners != null) {
            onStopListeners.remove(stopListener);
        }
    }

    /**
     * Called from onStop before super.onStop.
     */
    public interface OnStopListener {
        public void onDialogStop();
    }

    /**
     * Created lazily; onResume checks for null before notifying.
     */
    private ArrayList<OnResumeListener> onResumeListeners;

    public void addOnResumeListeners(OnResumeListener resumeListener) {
        if (onResumeListeners == null) {
            onResumeListeners = new ArrayList<OnResumeListener>();
        }
        onResumeListeners.add(resumeListener);
    }

    public void removeOnResumeListener(OnResumeListener resumeListener) {
        if (onResumeListeners != null) {
            onResumeListeners.remove(resumeListener);
        }
    }

    /**
     * Called from onResume before super.onResume.
     */
    public interface OnResumeListener {
        public void onDialogResume();
    }


    /**
     * True while the welcome popup is showing; dispatchKeyEvent swallows the back key during that
     * time.
     */
    private boolean mInWelcome = false;

    /**
     * Shows the welcome view full-screen in a transparent popup over the decor view. Its runnable
     * acts only while the popup is showing: it dismisses it, clears mInWelcome, and then either
     * adds the shortcut or only records the shortcut flag as done, depending on the
     * applicationShortcut setting.
     */
    @SuppressWarnings("deprecation")
    private void showHelper() {
        mInWelcome = true;

        Welcome welcome = new Welcome(this, new int[0]);
        final PopupWindow welcomePopup = new PopupWindow(this);
        welcomePopup.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        welcomePopup.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        welcomePopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        welcomePopup.setContentView(welcome.getView());
        welcomePopup.setAnimationStyle(R.style.welcome_anim_style);
        welcome.setRunnable(new Runnable() {
            @Override
            public void run() {
                if (welcomePopup.isShowing()) {
                    welcomePopup.dismiss();
                    mInWelcome = false;
                    if (Configuration.getBooleanProperty("applicationShortcut")) {
                        ShortCutUtils.addSortcutForJdApp(MainActivity.this);
                    } else {
                        CommonUtil.getJdSharedPreferences().edit().putBoolean("add_short_cut_flag", true).commit();
                    }
                }
            }
        });

        welcomePopup.update();
        try {
            welcomePopup.showAtLocation(rootFrameLayout, Gravity.CENTER, 0, 0);
        } catch (Exception e) {
        }

    }

    /**
     * Sends the usage time as a string parameter through the HttpGroupUtils pool with user
     * notification off. The response and any error are ignored, and since onCreate has already
     * removed the stored value, a failed upload is not sent again.
     */
    public void submitAppUseTime(long appUseTime) {
        HttpSetting httpSetting = new HttpSetting();
        httpSetting.setFunctionId("appUseTime");
        httpSetting.putJsonParam("useTime", "" + appUseTime);
        httpSetting.setEffect(0);
        httpSetting.setNotifyUser(false);
        httpSetting.setListener(new HttpGroup.OnCommonListener() {

            @Override
            public void onReady(HttpSettingParams httpSettingParams) {

            }

            @Override
            public void onError(HttpError error) {

            }

            @Override
            public void onEnd(HttpResponse httpResponse) {

            }
        });
        HttpGroupUtils.getHttpGroupaAsynPool().add(httpSetting);
    }

}
