/*
 * Builds the top navigation bar: a search box with a suggestion popup, a submit button, a clear
 * button and a voice-search button. Typing sends the text to submitWord, which queues a "tip"
 * request on the shared async HTTP pool. When the answer still matches the popup's current search
 * string, the list is shown on the handler's thread. Tapping an empty box shows history, and the
 * submit button passes the text to SearchPopupWindow.search and clears the box.
 * realCreateViewMethod must run first, because every other method uses the views and
 * InputMethodManager it assigns. TopFragmentTM creates the fragment and places it in the
 * navigation_top container.
 */
package com.weltetia.app.pad.navigation;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.speech.RecognizerIntent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weltetia.app.pad.MainActivity;
import com.weltetia.app.pad.R;
import com.weltetia.app.pad.frame.MyActivity;
import com.weltetia.app.pad.frame.TaskModule;
import com.weltetia.app.pad.search.AideWindowForSearch;
import com.weltetia.app.pad.search.SearchPopupWindow;
import com.weltetia.app.pad.utils.InflateUtil;
import com.weltetia.common.entity.Keyword;
import com.weltetia.common.http.HttpError;
import com.weltetia.common.http.HttpGroup;
import com.weltetia.common.http.HttpGroupUtils;
import com.weltetia.common.http.HttpResponse;
import com.weltetia.common.http.HttpSetting;
import com.weltetia.common.utils.JSONArrayPoxy;
import com.weltetia.common.utils.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class TopFragment extends MyActivity
{
    public static final String TAG = "TopFragment";
    public static final int CHECK_SEARCH_VISIABLE = 101;
	/**
	 * The hosting activity, not this fragment, receives the recognizer's result, because the
	 * request is started through getActivity().startActivityForResult; it must match on this code.
	 */
	public static final int VOICE_RECOGNITION_REQUEST_CODE = 20;
    private RelativeLayout navigation_top_bar;
    private ImageView searchButton;
    private ImageView voiceSearchButton;
    private ImageView cleanTextButton;
    private AideWindowForSearch aideWindowForSearch;
    private AideWindowForSearch.AideWindowItemClickListener aideWindowItemClickListener;
    private EditText autoCompleteTextView;
    private InputMethodManager imm;
    private ListView listView;
    private int searchButtonNextFocusDownId = -1;
    /**
     * A Handler built with no Looper is bound to the thread that constructs the fragment;
     * submitWord uses it to move popup updates off the HTTP callback.
     */
    private Handler handler = new Handler();
    private ImageView imageModel;
    /**
     * True only while the search button's click handler runs; it tells onTextChanged that the box
     * is being emptied by a submit, so history must not be reopened.
     */
    private boolean flag;
    
    /**
     * Created once per view creation and reused; each showDialog call sets the title, message and
     * buttons again before show() builds a new dialog.
     */
    private  AlertDialog.Builder dialogBuilder;

    public ImageView getSearchButton()
    {
        return searchButton;
    }

    /**
     * Creates the listener lazily and reuses it; a tap on a popup item closes the popup and queues
     * the keyboard and focus cleanup.
     */
    private AideWindowForSearch.AideWindowItemClickListener getAideWindowItemClickListener()
    {
        if (aideWindowItemClickListener == null)
        {
            aideWindowItemClickListener = new AideWindowForSearch.AideWindowItemClickListener()
            {

                public void onItemClick(View view)
                {
                    dismissAideWindow(true);
                }
            };
        }

        return aideWindowItemClickListener;
    }

    public EditText getEditText()
    {
        return autoCompleteTextView;
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View v = super.onCreateView(inflater, container, savedInstanceState);
        return v;
    }

    /**
     * Root of the inflated layout; initAutoCompleteView looks its views up here, so this must be
     * assigned before that call.
     */
    private View topView;

    @Override
    protected View realCreateViewMethod(LayoutInflater inflater, ViewGroup container)
    {
        // attachToRoot is false because the fragment machinery attaches the returned view itself.
        topView = InflateUtil.inflate(R.layout.navigation_top, container, false);

        imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        navigation_top_bar = (RelativeLayout) topView.findViewById(R.id.navigation_top_bar);
        searchButton = (ImageView) topView.findViewById(R.id.top_search_submmit_button);
        voiceSearchButton = (ImageView)topView.findViewById(R.id.top_voice_search_button);
        cleanTextButton = (ImageView)topView.findViewById(R.id.top_clean_text_button);
        dialogBuilder = new AlertDialog.Builder(getThisActivity());
        
        voiceSearchButton.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				showDialog();
				
			}});
        
        // Must come after the lookups above, since the listeners it installs use imm, searchButton
        // and cleanTextButton.
        initAutoCompleteView();
        return topView;
    }

    /**isTagFocus 为 true 时隐藏搜索栏，否则显示 */
    public void hideSearchView(boolean isTagFocus)
    {
        if (isTagFocus)
        {
            // INVISIBLE rather than GONE keeps the bar's layout space, so getHeight does not
            // shrink while it is hidden.
            navigation_top_bar.setVisibility(View.INVISIBLE);
        } else
        {
            navigation_top_bar.setVisibility(View.VISIBLE);
        }

    }

    public void onResume()
    {
        // Moves focus to the search button, so the text box does not hold focus when the screen
        // returns.
        searchButton.requestFocus();
        super.onResume();
    }

    /**
     * Fetched lazily through getInstance; the host activity must be a MainActivity or the cast
     * throws ClassCastException.
     */
    private AideWindowForSearch getAideWindowForSearch()
    {
        if (aideWindowForSearch == null)
        {
            aideWindowForSearch = AideWindowForSearch.getInstance((MainActivity) getActivity());
        }
        return aideWindowForSearch;
    }

    /**
     * Hides the popup at once. With post false, keyboard and focus stay, which onTextChanged
     * relies on while the user keeps typing. With post true, the cleanup waits for a later run, so
     * code after the call still sees a focusable box.
     */
    public void dismissAideWindow(boolean post)
    {
        if (aideWindowForSearch != null && aideWindowForSearch.isShowing())
        {
            aideWindowForSearch.dismiss();
        }
        //隐藏软键盘
        if (post)
        {
            post(new Runnable()
            {
                public void run()
                {
                    if (aideWindowForSearch != null)
                    {
                        aideWindowForSearch.setItemClickListener(null);
                    }
                    ((MainActivity) getActivity()).getWindow().setSoftInputMode(
                            WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED);
                    imm.hideSoftInputFromWindow(autoCompleteTextView.getWindowToken(), 0);
                    autoCompleteTextView.clearFocus();
                    // Once the box is no longer focusable, the next tap reaches its click
                    // listener, which gives focus back and reattaches the item listener.
                    autoCompleteTextView.setFocusable(false);
                }
            });

        }

    }

    /**
     * Also true while the box is still focusable with the popup hidden, for example between a tap
     * and the deferred cleanup; it is false before the popup is first created.
     */
    public boolean isAideWindowShowing()
    {
        return aideWindowForSearch != null && (autoCompleteTextView.isFocusable() || aideWindowForSearch.isShowing());
    }

    private void initAutoCompleteView()
    {
        autoCompleteTextView = (EditText) topView.findViewById(R.id.top_search_autoComplete);

        ((MainActivity) getActivity()).getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);

        autoCompleteTextView.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                post(new Runnable()
                {

                    @Override
                    public void run()
                    {
                        // Attached on every tap because dismissAideWindow(true) sets the item
                        // listener to null.
                        getAideWindowForSearch().setItemClickListener(getAideWindowItemClickListener());
                        autoCompleteTextView.setFocusableInTouchMode(true);
                        autoCompleteTextView.setFocusable(true);
                        autoCompleteTextView.requestFocus();
                        imm.showSoftInput(autoCompleteTextView, 0);
                        String str = autoCompleteTextView.getText().toString();
                        // Whitespace counts as empty: "  " shows history (unless the popup is
                        // already open), while "ab" calls submitWord("ab") to fetch suggestions
                        // again.
                        if (TextUtils.isEmpty(str) || str.trim().length() == 0)
                        {
                            if (!getAideWindowForSearch().isShowing())
                            {
                                getAideWindowForSearch().showHistory(autoCompleteTextView);
                            }
                        }else{
                            submitWord(str);
                        }
                    }
                });
            }
        });

        autoCompleteTextView.setOnEditorActionListener(new TextView.OnEditorActionListener()
        {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
            {
                // Only a real Enter key event submits. IME actions arrive with a null event and
                // return false, leaving them to default handling.
                if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)
                {
                    searchButton.performClick();
                    return true;
                }
                return false;
            }
        });
        autoCompleteTextView.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Also reached when setText(null) empties the box, whether from the clear button
				// or after a submit.
				if(TextUtils.isEmpty(s)){
					// Suggestions for empty text are replaced by history only while the user is
					// editing; a box made non-focusable by the deferred cleanup just toggles its
					// buttons.
					if(autoCompleteTextView.isFocusable()){
						dismissAideWindow(false);
						if(!flag){
							getAideWindowForSearch().showHistory(autoCompleteTextView);
						}else{
							flag = false;
						}
					}
					cleanTextButton.setVisibility(View.GONE);
					voiceSearchButton.setVisibility(View.VISIBLE);
					
				}else{
					cleanTextButton.setVisibility(View.VISIBLE);
					voiceSearchButton.setVisibility(View.GONE);
					// Reassigned on every non-empty change. Clearing the text fires onTextChanged
					// again with empty text, which updates the buttons and may show history.
					cleanTextButton.setOnClickListener(new View.OnClickListener(){

						@Override
						public void onClick(View v) {
							cleanTextButton.setVisibility(View.GONE);
							voiceSearchButton.setVisibility(View.VISIBLE);
							autoCompleteTextView.setText(null);
							
						}});
					// Every change with text sends a request; stale answers are dropped in onEnd
					// by comparing keywords.
					submitWord(s);
					
				}
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
				
			}
		});

        searchButton.setOnClickListener(new View.OnClickListener()
        {

            public void onClick(View v)
            {
            	flag = true;
            	SearchPopupWindow.search(autoCompleteTextView.getText().toString(), false, false);
                // Passing true defers the focus cleanup until after setText(null) below, so
                // onTextChanged still sees a focusable box; flag being true then only resets it,
                // and history stays closed.
                dismissAideWindow(true);
                
                autoCompleteTextView.setText(null);
                flag = false;
            }
        });

    }
    
    /**
     * Records the text as the popup's current search string before sending, so onEnd can tell
     * whether its answer is still the latest.
     */
    private void submitWord(final CharSequence s)
    {
    	JSONObject jsonObject = new JSONObject();
	    final String string = s.toString();
	    getAideWindowForSearch().setSearchString(string);
	    try
	    {
	        jsonObject.put("keyword", string);
	    }
	    catch (JSONException e)
	    {
	
	    }
	    HttpSetting httpSetting = new HttpSetting();
	    httpSetting.setFunctionId("tip");
	    httpSetting.setEffect(0);
	    httpSetting.setLocalFileCache(true);
	    // 1000 * 60 * 30 = 1,800,000 ms, so cached answers are kept for 30 minutes; the L suffix
	    // makes the product a long.
	    httpSetting.setLocalFileCacheTime(1000 * 60 * 30L);
	    httpSetting.setJsonParams(jsonObject);
	    httpSetting.setListener(new HttpGroup.OnAllListener()
	    {
	
	        @Override
	        public void onError(HttpError error)
	        {
	
	        }
	
	        @Override
	        public void onStart()
	        {
	
	        }
	
	        @Override
	        public void onEnd(HttpResponse httpResponse)
	        {
	            try
	            {
	                // A response is dropped when its keyword is no longer the search string the
	                // popup holds, so an answer for older text never overwrites a newer one. Any
	                // exception while parsing is swallowed and the response is ignored.
	                if (!string.equals(aideWindowForSearch.getSearchString()))///请求过期了
	                {
	                    return;
	                }
	                // Suggestions are read from the "tip" array of the response body.
	                JSONArrayPoxy tips = httpResponse.getJSONObject().getJSONArray("tip");
	                if (tips.length() < 1)
	                {
	                    dismissAideWindow(false);
	                    return;
	                }
	                final ArrayList<Keyword> list = Keyword.toList(tips, 0);
	                // The popup is updated through the handler rather than directly in the HTTP
	                // callback.
	                handler.post(new Runnable()
	                {
	                    @Override
	                    public void run()
	                    {
	                        aideWindowForSearch.updateData(list);
	                        if (!aideWindowForSearch.isShowing())
	                        {
	                            // The first non-empty answer opens the popup under the box; later
	                            // answers only refresh its contents.
	                            aideWindowForSearch.showAsDropDown(autoCompleteTextView);
	                        } else
	                        {
	                            aideWindowForSearch.refresh();
	                        }
	                    }
	                });
	
	
	            }
	            catch (Exception e)
	            {
	
	            }
	        }
	
	        @Override
	        public void onProgress(int max, int progress)
	        {
	
	        }
	    });
	    // Queued on the shared asynchronous pool, so submitWord returns before any response
	    // arrives.
	    HttpGroupUtils.getHttpGroupaAsynPool().add(httpSetting);
	}

	/**
	 * doInit must run before doShow, since doShow commits the fragment that doInit creates with
	 * the module's bundle as its arguments.
	 */
	public static class TopFragmentTM extends TaskModule
    {

        private TopFragment topFragment;

        @Override
        protected void doInit()
        {
            topFragment = new TopFragment();
            topFragment.setArguments(getBundle());
        }

        @Override
        protected void doShow()
        {
            replaceAndCommit(R.id.navigation_top, topFragment);
        }

    }

    /**
     * Returns 0 while no view exists, such as before onCreateView or after the view is destroyed.
     */
    public int getHeight()
    {
        if (getView() == null)
            return 0;
        return getView().getHeight();
    }
    
	/**
	 * Asks for free-form speech with an empty prompt; if no activity handles the intent,
	 * ActivityNotFoundException is caught and nothing happens.
	 */
	private void startVoiceRecognitionActivity() {
		try {
			Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
			intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
					RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
			intent.putExtra(RecognizerIntent.EXTRA_PROMPT, "");
			getActivity().startActivityForResult(intent, VOICE_RECOGNITION_REQUEST_CODE);
		} catch (ActivityNotFoundException e) {
		}
	}
	
	/**
	 * Checks whether any installed activity can handle speech recognition; with none, it offers a
	 * download dialog instead of starting recognition.
	 */
	private void showDialog()
	{
		Log.d(TAG, "showDialog");
		PackageManager pm = getMainActivity().getPackageManager();
		List<ResolveInfo> activities = pm.queryIntentActivities(new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH),0);
		if (activities.size() == 0) 
		{
			// 没有语音识别程序时提示下载
			dialogBuilder.setTitle(R.string.voice_search_title);   
			dialogBuilder.setMessage(R.string.voice_search_message_hint);   
			dialogBuilder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
			{   
				public void onClick(DialogInterface dialog, int which)
				{
					String requestURL = "http://union.shop.example/download/go.action?to=http%3A%2F%2Fapp.shop.example%2Fdownload%2Fandroid%2Fvoice.apk&client=android&unionId=YOUR_UNION_ID&key=YOUR_KEY";
					Uri uri = Uri.parse(requestURL);
					Intent intent = new Intent(Intent.ACTION_VIEW,uri);
					startActivityNoException(intent);   
					dialog.dismiss();   
				} 
			});   
			dialogBuilder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()   
			{   
				public void onClick(DialogInterface dialog, int which)
				{
					dialog.dismiss();   
				}   
			});
			post(new Runnable()
			{
				
				@Override
				public void run()
				{
					// show() builds a new dialog from the builder's current settings, which this
					// call just set.
					dialogBuilder.show();
				}
			});
		} 
		else
		{
			startVoiceRecognitionActivity();
		}
	}
	
}
