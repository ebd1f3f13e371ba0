/*
 * Base page class for the pad app. It is a support-library Fragment that builds its view once in
 * onCreate through realCreateViewMethod and returns that same view from onCreateView. It detaches
 * the view from its parent on stop and adds it back on resume. Lifecycle callbacks fan out to
 * per-page pause, resume, stop and destroy listener lists, and HTTP groups created here are
 * registered as destroy listeners. Static state shared by all pages holds the attach counter that
 * names each page's key, the view-id-to-key-code map, and the request-code map that delivers a
 * result to the requesting page when the opened page is destroyed.
 */
package com.weltetia.app.pad.frame;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.GridView;

import com.weltetia.app.pad.MainActivity;
import com.weltetia.app.pad.PadApplication;
import com.weltetia.app.pad.R;
import com.weltetia.app.pad.navigation.NavigationFragment;
import com.weltetia.app.pad.navigation.TopFragment;
import com.weltetia.app.pad.utils.JLogUtil;
import com.weltetia.common.MyApplication;
import com.weltetia.common.config.Configuration;
import com.weltetia.common.frame.IDestroyListener;
import com.weltetia.common.frame.IMyActivity;
import com.weltetia.common.http.HttpGroup;
import com.weltetia.common.http.HttpGroupSetting;
import com.weltetia.common.utils.Log;
import com.weltetia.common.utils.ui.DialogController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class MyActivity extends Fragment implements IMyActivity{

	/**
	 * Static map from view id to key code, shared by every page. registerKeyDownListener keeps
	 * both the view ids and the key codes in it unique, and each page adds its keyList on resume
	 * and removes it on stop.
	 */
	public static HashMap<Integer,Integer> keyListenerList = new HashMap<Integer,Integer>();
	private final static String TAG = "MyActivity";

	/**
	 * Counter bumped on every attach. Its new value becomes the attaching page's key, and
	 * addAndAddToBackStack uses the next value as the back stack tag.
	 */
	private static int keyId = 0;

	private ArrayList<IDestroyListener> destroyListenerList = new ArrayList<IDestroyListener>();    
    
    private ArrayList<PauseListener> pauseListenerList = new ArrayList<PauseListener>();
    
    private ArrayList<ResumeListener> resumeListenerList = new ArrayList<ResumeListener>();
    
    private ArrayList<StopListener> stopListenerList = new ArrayList<StopListener>();

    /**
     * Reset to true on every resume, so a canNotResend call only holds until the page resumes
     * again.
     */
    private boolean isCanResend = true;

	/**
	 * Stays -1 until onResume finds the navigation flag in the arguments.
	 */
	private int navigationId = -1;
    
    
    /**
     * Shared by all pages. When it is false, the next requestFocus run skips focusing once and
     * sets it back to true.
     */
    private static boolean allowToRequestFocus = true;
    
    public static boolean isAllowToRequestFocus() {
		return allowToRequestFocus;
	}

	public static void setAllowToRequestFocus(boolean allowToRequestFocus) {
		MyActivity.allowToRequestFocus = allowToRequestFocus;
	}

	/**
	 * Read from the requestCode argument on resume. In onDestroy it selects which waiting page in
	 * onFragmentResultList receives resultData.
	 */
	private int requestCode = -1;
    
    private Bundle resultData;

	public int getRequestCode() {
		return requestCode;
	}

	public void setRequestCode(int requestCode) {
		this.requestCode = requestCode;
	}

	public Bundle getResultData() {
		return resultData;
	}

	public void setResultData(Bundle resultData) {
		this.resultData = resultData;
	}

	private boolean isDetach = false;
	
	public boolean isDetach() {
		return isDetach;
	}

	public void setDetach(boolean isDetach) {
		this.isDetach = isDetach;
	}

    public Integer getNavigationId() {
        return navigationId;
    }

    /**
     * Created on first use. A page put here under code 7 gets onFragmentResult(7, 0, data) when a
     * page whose requestCode is 7 is destroyed, and the entry is then removed. Putting a second
     * page under the same code replaces the first.
     */
    private static HashMap<Integer, MyActivity> onFragmentResultList;
    public static void addOnFragmentResultList(MyActivity request, int requestCode) {
    	if(null == onFragmentResultList) {
    		onFragmentResultList = new HashMap<Integer, MyActivity>();
    	}
    	onFragmentResultList.put(requestCode, request);
    }

    public void setNavigationId(int navigationId) {
        this.navigationId = navigationId;
    }

    protected GridView gridView;
    
    public GridView getGridView(){
				return gridView;
	} 
    
    public void setGridView(){
    }

    protected int viewId;

    public int getViewId() {
        return viewId;
    }

    public void setViewId(int viewId) {
        this.viewId = viewId;
    }

    public static int getKeyId() {
        return keyId;
    }

    public static void setKeyId(int keyId) {
        MyActivity.keyId = keyId;
    }

    public void canNotResend() {
        isCanResend = false;
    }

    private String key;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    private MainActivity mActivity;

    private LayoutInflater mLayoutInflater;

    /**
     * Posted, so it runs after pending UI work and only while the page is added. A preceding
     * setAllowToRequestFocus(false) makes this one run skip focusing and re-arms the flag.
     */
    public void requestFocus(){
        post(new Runnable() {

            @Override
            public void run() {
                if(allowToRequestFocus) {
                	isFirstLoadView = false;
                	initFocus();
                } else {
                	allowToRequestFocus = true;
                }
            }
        });
    }
    
    public void noShowAgain(){
    	// Acts on whatever entry BackStackManager reports as current at call time.
    	BackStackManager.getInstance().getCurrent().setInHistory(false);
    }
    
    @Override
    public void onShowModal(){
    	
    }
	
	@Override
	public void onHideModal(){
		
	}


    public void setMargin(View v,float left,float top,float right,float bottom) {
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
    }

    public void setMargin(View v,float margin) {
        setMargin(v,margin,margin,margin,margin);
    }

	@Override
	public void onSaveInstanceState(Bundle outState) {

	}

	@Override
    public void onAttach(Activity activity) {
        // The host must be a MainActivity, otherwise the cast throws.
        mActivity = (MainActivity) activity;

        // Example: with keyId at 2, this attach sets it to 3 and the key becomes "3".
        keyId++;

        key = keyId+"";

        super.onAttach(activity);
    }

	private Handler handler;
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	
    	// Records the thread running onCreate so attemptRunOnUiThread can tell whether it is
    	// already on that thread.
    	mUiThread = Thread.currentThread();
    	
    	InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE); 
        // Hides the soft keyboard of the host window each time a page is created.
        imm.hideSoftInputFromWindow(mActivity.getWindow().getDecorView().getWindowToken(), 0); 
    	
    	// Bound to this thread's looper and used by post. Because it is only created here, post,
    	// requestFocus and changeVisibility need onCreate to have run first.
    	handler = new Handler();

        super.onCreate(savedInstanceState);

        // Opens a private preference file (mode 0) shared by all pages. The preference helpers
        // below depend on this having run.
        sharedPreferences =  mActivity.getSharedPreferences("jdAndroidClient",0);

        mLayoutInflater = mActivity.getLayoutInflater();

        if(getMainActivity().getViewGroup() == null) {
			Log.d(TAG, "getMainActivity().getViewGroup() == null");
		}
        
       // The view is built only once per instance and kept in v. Subclasses therefore build their
       // layout in realCreateViewMethod, not in onCreateView.
       if(v == null){

				v = realCreateViewMethod(mLayoutInflater,null);
				
				setViewId(v.getId());
        }
       
       Class clazz = this.getClass();
 
       // Uses an exact class comparison, so only TopFragment and NavigationFragment themselves are
       // excluded. Their subclasses still count as others and are registered as the current page
       // on resume.
       if(!clazz.equals(TopFragment.class) && !clazz.equals(NavigationFragment.class)) {
    	   others  = true;
       }
        
    }
    
    private View v;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Returns the view built in onCreate and ignores the given inflater and container, so
        // coming back to the page reuses the same view and its state.
        return v;
    }

    /**
     * Subclasses override this to inflate their layout. It is called with a null container, so no
     * parent layout params apply at inflation.
     */
    protected View realCreateViewMethod(LayoutInflater inflater, ViewGroup container) {
        return null;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
    	super.onActivityCreated(savedInstanceState);
    }
    
    @Override
    public void onDetach() {
    	super.onDetach();
    	setDetach(true);
    }
    
    @Override
    public void onStart() {
    	super.onStart();
    }

	public String getParamsString() { return ""; }

	/**
	 * Same exact-class test as in onCreate, but recomputed on each call.
	 */
	public boolean isOtherFragment() {

		Class clazz = this.getClass();
 
		return !clazz.equals(TopFragment.class) && !clazz.equals(NavigationFragment.class);

	}

    @Override
    public void onResume() {

		// Resume logging is sent only for pages other than the two excluded classes, with the
		// class name and getParamsString as event data.
		if (isOtherFragment()) {

			JLogUtil.doOnResume(getMainActivity());

			JLogUtil.onJMAEvent(getMainActivity(),this.getClass().getName(), getParamsString());

		}

    	// Arguments are read again on every resume, so a changed bundle updates navigationId and
    	// requestCode. Each keeps its previous value when its argument is absent.
    	if(this.getArguments() != null && this.getArguments().containsKey("com.360buy:navigationFlag")){
        	this.setNavigationId(this.getArguments().getInt("com.360buy:navigationFlag",-1));
        }
    	if(this.getArguments() != null && this.getArguments().containsKey("requestCode")) {
    		requestCode = this.getArguments().getInt("requestCode");
    	}
        super.onResume();
        isCanResend = true;
        // Undoes onStop. If the view still has a parent, it is removed and added again, which
        // moves it to the last child position. Otherwise it goes back into the parent recorded in
        // onStop.
        if(isStoped && v != null){
            ViewGroup vg = (ViewGroup)v.getParent();
            if(vg!=null) {
            	vg.removeView(v);
                vg.addView(v);
            } else if(mViewGroup != null){
            	mViewGroup.addView(v);
            }
            isStoped = false;
        }

		// The matching removal is in onStop.
		if(others)
		   getMainActivity().setCurrentMyActivity(this);
		
        // Listeners run in registration order. A listener must not add or remove listeners during
        // the callback, because the ArrayList iterator is fail-fast.
        Iterator<ResumeListener> iterator = resumeListenerList.iterator();
        while(iterator.hasNext()) {
        	ResumeListener listener = iterator.next();
        	listener.onResume();
        }



		// Registers this page's keys. onStop removes the same view ids.
		if (keyList != null && keyList.size() > 0) {
			registerKeyDownListener(keyList);
		}
        
        
    }
    
    /**
     * Adds an entry only when neither its view id nor its key code is already stored. For example,
     * with {10:21} stored, {11:21} is skipped for the repeated key code and {10:22} for the
     * repeated view id. Stored entries are never overwritten.
     */
    public static void registerKeyDownListener(HashMap<Integer,Integer> listener) {
    	if(listener == null || listener.size() < 1)
    		return ;
    	Iterator<Integer> iterator = listener.keySet().iterator();
    	while(iterator.hasNext()) {
    		
    		if(keyListenerList != null) {
    			Integer viewId = iterator.next();
    			if(!keyListenerList.containsValue(listener.get(viewId))  && !keyListenerList.containsKey(viewId))
    			    keyListenerList.put(viewId, listener.get(viewId));
    		}
    	}
    	
    }
    
    
    /**
     * Same uniqueness rule as above, applied to a single pair.
     */
    public static void registerKeyDownListener(Integer viewId,Integer keyCode) {
	
		if(!keyListenerList.containsValue(keyCode) && !keyListenerList.containsKey(viewId))
		   keyListenerList.put(viewId,keyCode);
	}
    
    /**
     * Removes by view id only, so an entry for the same id registered by another page is removed
     * as well.
     */
    public static void unregisterKeyDownListener(HashMap<Integer,Integer> listener) {
    	
    	Iterator<Integer> iterator = listener.keySet().iterator();
    	while(iterator.hasNext()) {
    		keyListenerList.remove(iterator.next());
    	}
    }
    
    public static void unregisterKeyDownListener(Integer viewId) {
    	keyListenerList.remove(viewId);
    }

    /**
     * Set only when onStop actually removed the view from a parent. onResume uses it to re-add the
     * view once and then clears it.
     */
    private boolean isStoped = false;

    @Override
    public void onStop() {
        super.onStop();
        Class clazz = this.getClass();
		// Detaches the view on stop and keeps its parent in mViewGroup for onResume. The top and
		// navigation fragments keep their views attached.
		if(v != null && !clazz.equals(TopFragment.class) && !clazz.equals(NavigationFragment.class)){
	        mViewGroup = (ViewGroup)v.getParent();
	        if(mViewGroup != null){
	            isStoped = true;
	            mViewGroup.removeView(v);
	        }
		}
        
        if(keyList != null && keyList.size() > 0)
        	unregisterKeyDownListener(keyList);
        
        if(others)
		   getMainActivity().removeFromCurrentMtActivity(this);

        Iterator<StopListener> iterator = stopListenerList.iterator();
        while(iterator.hasNext()) {
        	StopListener listener = iterator.next();
        	listener.onStop();
        }
        
    }

    
    /**
     * With a grid, focus goes after a post to the grid child at index currentFocusId, and nothing
     * changes if no child exists at that index. If the grid has no children, or there is no grid,
     * the root view takes focus.
     */
    protected void initFocus() {
        if(gridView != null) {
            post(new Runnable() {
                @Override
                public void run() {
                    if(gridView != null && gridView.getChildCount() > 0) {
                        View view = gridView.getChildAt(currentFocusId);
                        if(view != null)
                            view.requestFocus();
                    } else getView().requestFocus();
                }
            });
        } else {
        	getView().requestFocus();
        }
    }
    
    /**
     * Index among the grid's current child views, used by initFocus.
     */
    public int currentFocusId = 0;
    
    private Thread mUiThread;

    @Override
    public void onPause() {

		JLogUtil.doOnPause(getMainActivity());

        super.onPause();
        Iterator<PauseListener> iterator = pauseListenerList.iterator();
        while(iterator.hasNext()) {
        	PauseListener listener = iterator.next();
        	listener.onPause();
        }
    }

    @Override
    public void onDestroy() {
    	
    	// Runs before the fragment's own destroy and always delivers result code 0. Entries are
    	// removed through the iterator, so changing the map inside the loop does not throw.
    	if(null != onFragmentResultList && onFragmentResultList.size() > 0) {
    		MyActivity activity = null;
    		Iterator<Integer> iterator = onFragmentResultList.keySet().iterator();
    		while(iterator.hasNext()) {
    			Integer i = iterator.next();
    			if(i == this.requestCode) {
    				activity = onFragmentResultList.get(i);
    				activity.onFragmentResult(requestCode, 0, this.getResultData());
    				iterator.remove();
    			}
    		}
    	}
    	
        super.onDestroy();

        
        // After the destroy listeners run, the destroy, pause and resume lists become null, so
        // later add and remove calls on them do nothing. The stop list is left as it is.
        if(null != destroyListenerList) {
	        Iterator<IDestroyListener> iterator = destroyListenerList.iterator();
	        while(iterator.hasNext()) {
	        	IDestroyListener listener = iterator.next();
	        	listener.onDestroy();
	        }
	        destroyListenerList = null;
	        pauseListenerList = null;
	        resumeListenerList = null;

        }

    }

    /**
     * Does nothing after onDestroy has set the list to null. The same holds for the other add
     * methods.
     */
    public void addPauseListener(PauseListener listener) {
    	if(pauseListenerList != null)
             pauseListenerList.add(listener);
    }
    
    public void addStopListener(StopListener listener) {
    	if(stopListenerList != null)
    	     stopListenerList.add(listener);
    }
    
    public void addResumeListener(ResumeListener listener) {
    	if(resumeListenerList != null)
    	   resumeListenerList.add(listener);
    }

    @Override
	public void addDestroyListener(IDestroyListener listener) {
    	if(destroyListenerList != null)
    	   this.destroyListenerList.add(listener);
    }

    /**
     * Held by this page; alert builds it again for each message.
     */
    private DialogController dialogController;

    public void alert(int messageId) {
        alert(getString(messageId));
    }

    /**
     * Builds a new dialog each time, using the host activity as context, titled with the app name
     * and with one neutral button that dismisses it.
     */
    public void alert(String message) {
        dialogController = null;
        if(dialogController == null) {
            dialogController = new DialogController() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            };
            dialogController.setTitle(mActivity.getString(R.string.app_name));
            dialogController.setMessage(message);
            dialogController.init(mActivity);
            dialogController.setNeutralButton(mActivity.getString(R.string.ok));
        }
        dialogController.show();
    }

    @Override
    public HttpGroup getHttpGroupaAsynPool(){
		return getHttpGroupaAsynPool(1000);
	}

	@Override
	public HttpGroup getHttpGroupaAsynPool(int type){
		HttpGroupSetting setting=new HttpGroupSetting();
		setting.setMyActivity(this);
		setting.setType(type);
		return  getHttpGroupaAsynPool(setting);
	}

	/**
	 * Each group is registered as a destroy listener so it is told when this page is destroyed.
	 * Groups created after onDestroy are not registered, because the list is null by then.
	 */
	public HttpGroup getHttpGroupaAsynPool(HttpGroupSetting setting){
		HttpGroup httpGroup=new HttpGroup.HttpGroupaAsynPool(setting);
		addDestroyListener(httpGroup);
		return httpGroup;
	}

    /**
     * Needs an intent with an explicit component, since the class name is read from
     * getComponent().
     */
    public HashMap<String,Object> createTaskId(Intent intent){
        HashMap<String, Object> taskId = new HashMap<String, Object>();
        taskId.put("className",intent.getComponent().getClassName());
        return taskId;
    }

    /**
     * This is the container of the fragment the main activity reports as current. The
     * non-deprecated replace helpers put new pages into it.
     */
    public static int getRootViewId(){
    	
            return getMainActivity().getCurrentFragmentViewId();
    }

    /**
     * Checked after the post, so it uses the view's enabled and focusable state at run time.
     */
    public void postFocusToView(final View v) {
        post(new Runnable() {
            @Override
            public void run() {
                if(v.isEnabled() && v.isFocusable())
                    v.requestFocus();
            }
        });
    }

    @Deprecated
    public static void replaceAndAddToBackStack(int containerViewId,MyActivity fragment){
    	replaceAndAddToBackStack(containerViewId,fragment,null);
    }

    public static void replaceAndAddToBackStack(MyActivity fragment){
    	replaceAndAddToBackStack(fragment,null);
    }

    @Deprecated
    public static void replaceAndAddToBackStack(int containerViewId,MyActivity fragment,String tag){
        FragmentTransaction ft = getMainActivity().getSupportFragmentManager().beginTransaction();
        ft.replace(containerViewId, fragment);
        ft.addToBackStack(tag);
        ft.commit();
    }

    /**
     * Replaces whatever is in the current page's container and records the transaction under tag,
     * so back navigation restores the replaced page.
     */
    public static void replaceAndAddToBackStack(MyActivity fragment,String tag){
        FragmentTransaction ft = getMainActivity().getSupportFragmentManager().beginTransaction();
        ft.replace(getRootViewId(), fragment);
        ft.addToBackStack(tag);
        ft.commit();
    }

    @Deprecated
    public static void replaceNotAddToBackStack(int containerViewId,MyActivity fragment){
    	replaceNotAddToBackStack(containerViewId,fragment,null);
    }

    public static void replaceNotAddToBackStack(MyActivity fragment){
    	replaceNotAddToBackStack(fragment,null);
    }

    @Deprecated
    public static void replaceNotAddToBackStack(int containerViewId,MyActivity fragment,String tag){
        FragmentTransaction ft = getMainActivity().getSupportFragmentManager().beginTransaction();
        ft.replace(containerViewId, fragment);
        ft.commit();
    }

    /**
     * No back stack entry is recorded, so back navigation does not return to the replaced page.
     */
    public static void replaceNotAddToBackStack(MyActivity fragment,String tag){
        FragmentTransaction ft = getMainActivity().getSupportFragmentManager().beginTransaction();
        ft.replace(getRootViewId(), fragment);
        ft.commit();
    }

    @Deprecated
    public static void addNotAddToBackStack(int containerViewId,MyActivity fragment,String tag){
        FragmentTransaction ft = getMainActivity().getSupportFragmentManager().beginTransaction();
        ft.add(containerViewId, fragment);
        ft.commit();
    }

    @Deprecated
    public static void addNotAddToBackStack(int containerViewId,MyActivity fragment){
        addNotAddToBackStack(containerViewId,fragment,null);
    }

    @Deprecated
    public static void addNotAddToBackStack(MyActivity fragment,String tag){
        addNotAddToBackStack(0,fragment,tag);
    }

    /**
     * The same tag names both the fragment and the back stack entry, so popBackStack(fragment) can
     * find the entry when the tag equals the fragment's key.
     */
    @Deprecated
    public static void addAndAddToBackStack(int containerViewId,MyActivity fragment,String tag){
        FragmentTransaction ft = getMainActivity().getSupportFragmentManager().beginTransaction();
        ft.add(containerViewId, fragment,tag);
        ft.addToBackStack(tag);
        ft.commit();
    }

    @Deprecated
    public static void addAndAddToBackStack(int containerViewId,MyActivity fragment){
        // Tags with the counter's next value, the key the fragment gets on its attach.
        addAndAddToBackStack(containerViewId,fragment,(keyId+1)+"");
    }

    @Deprecated
    public static void addAndAddToBackStack(MyActivity fragment,String tag){
        addAndAddToBackStack(0,fragment,tag);
    }

    public static void popBackStack() {
        getMainActivity().getSupportFragmentManager().popBackStack();
    }

    /**
     * Pops every entry down to and including the one named by the fragment's key. For example, a
     * page added through addAndAddToBackStack(container, page) while keyId is 4 gets tag "5". Its
     * attach then sets keyId to 5 and its key to "5", so this call pops that entry, provided no
     * other page attaches between the add and this page's attach.
     */
    public static void popBackStack(MyActivity fragment) {
        getMainActivity().getSupportFragmentManager().popBackStack(fragment.getKey(),FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    public static void remove(MyActivity fragment){
        FragmentTransaction ft = getMainActivity().getSupportFragmentManager().beginTransaction();
        ft.remove(fragment);
        ft.commit();
    }

    public static MyActivity getCurrentMyActivity(){
        return getMainActivity().getCurrentMyActivity();
    }

    /**
     * Looked up through the application singleton on each call, so the static helpers act on
     * whichever MainActivity it holds at that moment.
     */
    public static MainActivity getMainActivity(){
        return PadApplication.getInstance_2().getMainActivity();
    }



    /**
     * Unlike Fragment.getString, this reads resources through the main activity, so this page does
     * not have to be attached.
     */
    public String getStringMethod(int resId,Object... formatArgs) {
        return getMainActivity().getResources().getString(resId,formatArgs);
    }

    public String getStringMethod(int resId) {
        return getMainActivity().getResources().getString(resId);
    }

    @Override
    public Handler getHandler(){
        return handler;
    }

    /**
     * The guard is checked when the action runs, so posted work is dropped if the page is being
     * removed or is no longer added by then.
     */
    @Override
	public void post(final Runnable action){
        handler.post(new Runnable() {
             @Override
             public void run() {
                 if(!isRemoving() && isAdded())
                     action.run();
             }
         });
    }

    /**
     * Same guard as post, checked when the delay ends, not when posting.
     */
    @Override
	public void post(final Runnable action,int delayMillis) {
        handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if(!isRemoving() && isAdded())
                            action.run();
                    }
                },delayMillis);
    }

    /**
     * 如果在UI线程上，立即执行任务。否则通过handler告诉UI线程稍后执行
     */
    public void attemptRunOnUiThread(Runnable action){
        // mUiThread is the thread that ran onCreate. From any other thread the action goes through
        // post and is dropped if the page is no longer added by then.
        if(Thread.currentThread() != getUiThread()){
            post(action);
        }else{
            action.run();
        }
    }

    private SharedPreferences sharedPreferences;
    public String getStringFromPreference(String key){
        // Missing keys return the given default.
        return sharedPreferences.getString(key, "");
    }

    public String getStringFromPreference(String key,String defValue){
        return sharedPreferences.getString(key, defValue);
    }

    public void putStringToPreference(String key,String value){
    	// commit writes synchronously and returns only after the write has finished.
    	sharedPreferences.edit().putString(key, value).commit();
    }

    public boolean getBooleanFromPreference(String key){
        return sharedPreferences.getBoolean(key, false);
    }

    public boolean getBooleanFromPreference(String key,boolean defValue){
        return sharedPreferences.getBoolean(key, defValue);
    }

    /**
     * value is unboxed, so passing null throws NullPointerException.
     */
    public void putBooleanToPreference(String key,Boolean value){
        sharedPreferences.edit().putBoolean(key, value).commit();
    }

    public void hideSoftInput(){
        InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mActivity.getWindow().getDecorView().getWindowToken(), 0);
    }

    /**
     * Applied through post, so it can be called from any thread and is skipped if the page has
     * left its activity.
     */
    public void changeVisibility(final View view,final int visible){
        post(new Runnable() {
            @Override
            public void run() {
                view.setVisibility(visible);
            }
        });
    }

    protected boolean checkUseOtherMeasure(){
        // Calling equals on the literal means a missing partner property gives false rather than
        // throwing.
        return "lenovoTV".equals(Configuration.getProperty("partner"));
    }
    
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A result for request code 1001 with result code 0 ends the whole application through
		// PadApplication.exitAll.
		if(requestCode == 1001) {
			if(resultCode == 0) {
				PadApplication.exitAll();
			}
		}
	}
	
	/**
	 * Called from the opened page's onDestroy with result code 0 and that page's resultData, which
	 * is null if that page never set one.
	 */
	protected void onFragmentResult(int requestCode, int resultCode, Bundle args) {
		
	}

    private Thread getUiThread() {
        return mUiThread;
    }
    
    public boolean onBackPressed(){
    	return false;
    }
    
    public boolean onKeyDown(int keyCode){
    	return false;
    }
    
    
    public boolean onDispatchTouchEvent(float rawX,float rawY){
    	return false;
    }
    
    /**
     * Map from view id to key code, supplied by subclasses. It is registered on every resume and
     * removed on every stop, and a null or empty map registers nothing.
     */
    protected HashMap<Integer,Integer> keyList = null;
    
    /**
     * 删除事件监听
     */
    public void removePauseListener(PauseListener listener) {
    	// Like the add methods, these remove methods do nothing once onDestroy has set the list to
    	// null.
    	if(pauseListenerList != null)
    	    pauseListenerList.remove(listener);
    }
    
    /**
     * 删除事件监听
     */
    public void removeStopListener(StopListener listener) {
    	if(stopListenerList != null)
    	   stopListenerList.remove(listener);
    }
    
    /**
     * 删除事件监听
     */
    public void removeResumeListener(ResumeListener listener) {
    	if(resumeListenerList != null)
    	   resumeListenerList.remove(listener);
    }

    /**
     * 删除事件监听
     */
    public void removeDestroyListener(IDestroyListener listener) {
    	if(destroyListenerList != null)
    	   destroyListenerList.remove(listener);
    }
    
	@Override
	public void validatCartIcon() {
	   
	}

	@Override
	public Activity getThisActivity() {
		return mActivity;
	}

	@Override
	public void startActivityForResultNoException(Intent intent,int requestCode) {
		MyApplication.startActivityForResultNoExceptionStatic(mActivity, intent, requestCode);
	}
	

	@Override
	public void startActivityInFrame(Intent intent) {
		
	}

	@Override
	public void startActivityNoException(Intent intent) {
		startActivityForResultNoException(intent, -1);
	}
	
	/**
	 * Set in onCreate and true for every class except TopFragment and NavigationFragment
	 * themselves. It controls registration as the current page.
	 */
	private boolean others = false;

	private boolean isFirstLoadView = true;
	
	private int count = 0;

	/**
	 * The parent the view was removed from in onStop, used on resume when the view has no parent
	 * by then.
	 */
	private ViewGroup mViewGroup;
	
	/**
	 * These listeners are called from this page's lifecycle methods after the superclass call, in
	 * registration order.
	 */
	public static interface ResumeListener {
		public void onResume();
	}
	
	public static interface PauseListener {
		public void onPause();
	}
	
	public static interface StopListener {
		public void onStop();
	}
}
