/*
 * Shows a search panel as a focusable popup to the right of the navigation fragment, with a
 * keyword box, a hot-keyword list fetched when the instance is built, and a search history read
 * from SearchHistoryTable. Each change to the box sends a "tip" request, and the reply fills a
 * dropdown AideWindowForSearch unless the box has changed since. The search button, Enter, a hot
 * word and a history row all lead to searchSubmit, which clears the box, opens a product list
 * through the static search method, reloads the history and dismisses. show() registers this
 * window as keyboard and back-press listener and hides the top fragment's search view, and the
 * dismiss listener reverses each step. One instance per MainActivity is kept in a static field,
 * which is dropped on dismiss if no hot words were loaded, so the next call fetches them again.
 */
package com.weltetia.app.pad.search;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.speech.RecognizerIntent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.DateUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.WindowManager.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.weltetia.app.pad.MainActivity;
import com.weltetia.app.pad.R;
import com.weltetia.app.pad.adapter.MySimpleAdapter;
import com.weltetia.app.pad.frame.ApplicationManager;
import com.weltetia.app.pad.jinterface.JDPopupWindowInterface;
import com.weltetia.app.pad.product.ProductListFragment;
import com.weltetia.app.pad.utils.IndexDrawable;
import com.weltetia.app.pad.utils.InflateUtil;
import com.weltetia.app.pad.utils.KeyboardListener;
import com.weltetia.common.database.table.SearchHistoryTable;
import com.weltetia.common.entity.Keyword;
import com.weltetia.common.entity.SearchHistory;
import com.weltetia.common.entity.SourceEntity;
import com.weltetia.common.http.HttpError;
import com.weltetia.common.http.HttpGroup;
import com.weltetia.common.http.HttpGroup.OnAllListener;
import com.weltetia.common.http.HttpGroupUtils;
import com.weltetia.common.http.HttpResponse;
import com.weltetia.common.http.HttpSetting;
import com.weltetia.common.utils.JSONArrayPoxy;
import com.weltetia.common.utils.JSONObjectProxy;
import com.weltetia.common.utils.ui.PositionUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchPopupWindow extends JDPopupWindowInterface implements
		KeyboardListener.OnKeyBoardStateChangeListener, MainActivity.OnBackPressedListener {

	protected static final String TAG = "SearchPopupWindow";
	/**
	 * Message code that makes the handler build the hot-word list after getHotWords' onEnd has
	 * filled hotKeyWordList.
	 */
	protected static final int SHOW_HOT_WORDS = 111;

	private MainActivity mContext;
	private PopupWindow sPopupWindow;
	private View view;

	private EditText search_editext;
	private ImageView search_button;
	private ImageView clean_button;
	private ImageView voice_search_button;
	private static SearchPopupWindow instance;
	private ListView hotWordListView;
	private ListView historyListView;
	private LayoutInflater inflater;
	private RelativeLayout loading;
	private Button reloadButton;
	private ProgressBar loadingBar;
	private RelativeLayout search_window_content;
	private MySimpleAdapter historyAdapter;
	private MySimpleAdapter hotKeyWordAdapter;
	private AlertDialog.Builder dialogBuilder;
	public final String KEY_WORDS = "keywords";
	private ProgressBar loadProgress = null;
	/**
	 * Filled by getHotWords' onEnd with at most MAX_LENGTH entries per response; whether it is
	 * empty at dismiss decides if the static instance is kept.
	 */
	private ArrayList<String> hotKeyWordList = new ArrayList<String>();
	private AlertDialog listDialog;
	private AideWindowForSearch aideWindowForSearch;
	private ArrayList<SearchHistory> historyList;
	/**
	 * Set and cleared by onKeyBoardStateChange; while true, the touch interceptor consumes taps
	 * that land outside the edit box.
	 */
	private boolean isActive = false;
	/**
	 * Caps the hot words taken from one response, e.g. a reply with 20 keywords keeps only the
	 * first 15.
	 */
	private final static int MAX_LENGTH = 15;
	/**
	 * The no-argument Handler binds to the looper of the thread that builds the window, so network
	 * callbacks post here to touch views on that thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(final Message msg) {
			switch (msg.what) {
			case SHOW_HOT_WORDS:
				showHotKeyWords();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Used both as the function id of the hot-word request and as the source tag for searches
	 * started from a hot word.
	 */
	private static final String SEARCH_HOT_WORDS_FOUCTION_ID = "hotKeyword";

	private SearchPopupWindow(MainActivity context) {
		mContext = context;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// init also starts the hot-word request, so every new instance issues one.
		init();

	}

	/**
	 * Lazy singleton, built again only for another MainActivity.
	 */
	public static SearchPopupWindow getSearchWindow(MainActivity context) {
		// Views and the popup are bound to one activity, so a different MainActivity gets a fresh
		// window instead of reusing the old one.
		if (instance == null || instance.mContext != context)
			instance = new SearchPopupWindow(context);
		return instance;
	}

	private void dismissAideWindow() {
		if (aideWindowForSearch != null) {
			if (aideWindowForSearch.isShowing()) {
				aideWindowForSearch.dismiss();
			}
		}
	}

	/**
	 * true switches the activity window to SOFT_INPUT_STATE_UNSPECIFIED while the panel shows;
	 * false puts back SOFT_INPUT_ADJUST_NOTHING on dismiss or on a failed show.
	 */
	private void setSoftInputMode(boolean needHide) {
		if (needHide)
			mContext.getWindow().setSoftInputMode(
					LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED);
		else
			mContext.getWindow().setSoftInputMode(
					LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
	}

	private void closeIMM() {
		InputMethodManager imManager = (InputMethodManager) mContext
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Uses the popup root's window token, so the keyboard is hidden whichever view inside the
		// panel holds focus.
		imManager.hideSoftInputFromWindow(view.getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);
	}

	private void init() {
		view = InflateUtil.inflate(R.layout.search_window_layout, null);
		search_window_content = (RelativeLayout) view
				.findViewById(R.id.search_window_content);
		// The popup fills the area right of the navigation column, e.g. 1280 - 200 = 1080 pixels;
		// show() shifts it right by the same navigation width.
		int width = mContext.getWindowManager().getDefaultDisplay().getWidth()
				- mContext.getNavigationFragment().getWidth();

		sPopupWindow = new PopupWindow(view, width,
				LayoutParams.MATCH_PARENT);
		sPopupWindow.setOutsideTouchable(true);
		sPopupWindow.setFocusable(true);
		// PopupWindow needs a background for outside touches and the back key to close it, so an
		// empty BitmapDrawable is set.
		sPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		sPopupWindow.setAnimationStyle(R.style.popup_animation_in);
		sPopupWindow.setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss() {
				// Undoes each step of show(): navigation selection, keyboard listener, IME,
				// suggestion dropdown, back-press listener, search view, navigation check and soft
				// input mode.
				mContext.getNavigationFragment().setCheckToOldWithNoEvent();
				mContext.removeKeyBoardStateChangeListener(SearchPopupWindow.this);
				closeIMM();
				if (aideWindowForSearch != null) {
					aideWindowForSearch.dismiss();
				}
				mContext.setOnBackPressedListeners(null);
				mContext.getTopFragment().hideSearchView(false);
				mContext.getNavigationFragment().setAllowCheckNoEvent(true);
				setSoftInputMode(false);
				// With no hot words loaded the instance is dropped, so the next getSearchWindow
				// builds a new one and its init fetches them again.
				if (hotKeyWordList.size() == 0)
					instance = null;
			}
		});

		// Sees every touch before the popup content does; returning true consumes it.
		sPopupWindow.setTouchInterceptor(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean isBreakTouch = false;
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					float x = event.getRawX();
					float y = event.getRawY();

					// A press outside the content closes the panel: outside the navigation too it
					// is swallowed, inside it the navigation gets clickNavigation(2, x, y), and
					// only when that returns false does the touch go on to the checks below.
					if (!PositionUtils.checkDownPointerInView(
							search_window_content, x, y)) {
						if (!PositionUtils.checkDownPointerInView(mContext
								.getNavigationFragment().getView(), x, y)) {
							sPopupWindow.dismiss();
							return true;
						} else {
							sPopupWindow.dismiss();
							if (mContext.getNavigationFragment().clickNavigation(
									2, x, y))
								return true;
						}
					}

					boolean downInSearch_editext = PositionUtils
							.checkDownPointerInView(search_editext, x, y);
					// While suggestions show, a tap anywhere other than the edit box or the search
					// button only closes them and the keyboard, so the same tap does not also
					// select a row underneath.
					if (aideWindowForSearch != null
							&& aideWindowForSearch.isShowing()
							&& !downInSearch_editext
							&& !PositionUtils.checkDownPointerInView(
									search_button, x, y)) {
						aideWindowForSearch.dismiss();
						closeIMM();
						return true;
					}

					// Any other tap outside the box hides the keyboard, and it is consumed only
					// while isActive is set.
					if (!downInSearch_editext) {
						closeIMM();
						if (isActive) {
							return true;
						}
					}
					break;

				case MotionEvent.ACTION_UP:
					if (isBreakTouch) {
						return true;
					}
					break;
				default:
					break;
				}
				return false;
			}
		});

		search_editext = (EditText) view
				.findViewById(R.id.search_window_editext);
		hotWordListView = (ListView) view
				.findViewById(R.id.search_window_hot_keyword_listview);
		historyListView = (ListView) view
				.findViewById(R.id.search_window_history_listview);

		search_button = (ImageView) view
				.findViewById(R.id.search_window_search_button);

		clean_button = (ImageView) view.findViewById(R.id.clean_text_button);

		loading = (RelativeLayout) view
				.findViewById(R.id.search_window_hot_keyword_loading_layout);
		reloadButton = (Button) loading.findViewById(R.id.reload_button);
		loadingBar = (ProgressBar) loading
				.findViewById(R.id.search_window_history_listview_loading);

		if (aideWindowForSearch == null) {
			aideWindowForSearch = AideWindowForSearch.getInstance(mContext);
		}

		search_button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				searchSubmit(search_editext.getText().toString(), false);
			}
		});

		voice_search_button = (ImageView) view
				.findViewById(R.id.search_window_voice_button);

		voice_search_button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showDialog();

			}
		});

		// Tapping a box that already holds non-blank text asks for tips again, which brings the
		// dropdown back after an outside tap closed it.
		search_editext.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String string = search_editext.getText().toString();
				if (!TextUtils.isEmpty(string)
						&& string.trim().length() != 0) {
					searchWord(string);
				}
			}
		});

		search_editext.setOnEditorActionListener(new OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// Only key events carrying KEYCODE_ENTER submit; editor actions that arrive with a
				// null event return false and keep the default handling.
				if (event != null
						&& event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
					search_button.performClick();
					return true;
				}

				return false;
			}
		});

		search_editext.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Empty text hides the dropdown and shows the voice button; otherwise the clear
				// button shows and a tip request goes out for every change, so the clear listener
				// is set again each time.
				if (TextUtils.isEmpty(s)) {
					dismissAideWindow();
					clean_button.setVisibility(View.GONE);
					voice_search_button.setVisibility(View.VISIBLE);
				} else {
					clean_button.setVisibility(View.VISIBLE);
					voice_search_button.setVisibility(View.GONE);
					clean_button.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {

							// Setting null text runs onTextChanged again with empty text, which
							// repeats the same visibility changes.
							search_editext.setText(null);
							dismissAideWindow();
							voice_search_button.setVisibility(View.VISIBLE);
							clean_button.setVisibility(View.GONE);

						}
					});
					searchWord(s);
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		getHotWords();
	}

	/**
	 * The keyword is stored in the dropdown before the request, so onEnd can drop replies for
	 * older keywords; replies are served from a local file cache for half an hour (1,800,000 ms).
	 */
	private void searchWord(CharSequence s) {
		final String string = s.toString();
		aideWindowForSearch.setSearchString(string);
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("keyword", s.toString());
		} catch (JSONException e1) {
		}
		HttpSetting httpSetting = new HttpSetting();
		httpSetting.setFunctionId("tip");
		httpSetting.setEffect(0);
		httpSetting.setLocalFileCache(true);
		httpSetting.setLocalFileCacheTime(DateUtils.HOUR_IN_MILLIS / 2);
		httpSetting.setJsonParams(jsonObject);
		httpSetting.setListener(new OnAllListener() {

			@Override
			public void onProgress(int progressValue, int allSize) {

			}

			@Override
			public void onStart() {

			}

			@Override
			public void onEnd(HttpResponse httpResponse) {

				try {
					// ignore tips for an outdated keyword or a closed window
					if (!string.equals(aideWindowForSearch.getSearchString())
							|| !sPopupWindow.isShowing())
						return;
					JSONObjectProxy jsonObject = httpResponse.getJSONObject();
					JSONArrayPoxy jsonArray = jsonObject.getJSONArray("tip");
					// An empty tip array hides any dropdown left from an earlier keyword.
					if (jsonArray.length() < 1) {
						dismissAideWindow();
						return;
					}
					final ArrayList<Keyword> list = Keyword.toList(jsonArray,
							0);
					// Posted to the handler so popup calls run on its thread; isShowing is checked
					// again because the panel may close before the runnable runs.
					handler.post(new Runnable() {

						@Override
						public void run() {
							if (sPopupWindow.isShowing()) {
								aideWindowForSearch.updateData(list);
								// The first batch opens the dropdown under the edit box, and later
								// batches only refresh its contents.
								if (!aideWindowForSearch.isShowing()) {
									aideWindowForSearch
											.showAsDropDown(search_editext);
								} else {
									aideWindowForSearch.refresh();
								}
							}
						}
					});
				} catch (JSONException e) {

				}
			}

			@Override
			public void onError(HttpError error) {

			}
		});
		HttpGroupUtils.getHttpGroupaAsynPool().add(httpSetting);
	}

	public boolean isShowing() {
		return sPopupWindow.isShowing();
	}

	/**
	 * Blank or whitespace-only input does nothing; otherwise the keyboard is hidden, the box
	 * cleared, the search run with the back stack cleared, the history reloaded and the panel
	 * dismissed.
	 */
	public void searchSubmit(final String keyWord, final boolean isHotkeyword) {
		if (TextUtils.isEmpty(keyWord) || keyWord.trim().length() == 0) {
			return;
		}
		InputMethodManager imm = (InputMethodManager) mContext
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(search_editext.getWindowToken(), 0);

		// Clearing fires the text watcher's empty branch, which also hides the suggestion
		// dropdown.
		search_editext.getEditableText().clear();
		search(keyWord, isHotkeyword, true);
		refreshHistoryAdapter();
		dismiss();
	}

	/**
	 * Trims the keyword, e.g. "  phone " becomes "phone", and passes it to a ProductListTM along
	 * with product_type 2 and a SourceEntity tagged hotKeyword or search; the trimmed word is
	 * saved to history. It returns false only for blank input.
	 */
	public static boolean search(final String keyWord,
			final boolean isHotkeyword, final boolean clearBackStack) {
		if (TextUtils.isEmpty(keyWord) || keyWord.trim().length() == 0) {
			return false;
		}
		final String temp = keyWord.trim();
		ProductListFragment.ProductListTM searchList = new ProductListFragment.ProductListTM();
		if (clearBackStack) {
			searchList.setNeedClearBackStack(true);
		}
		Bundle bundle = new Bundle();
		bundle.putString("keyWord", temp);
		bundle.putInt("product_type", 2);
		if (isHotkeyword) {
			bundle.putSerializable("source",
					new SourceEntity(SEARCH_HOT_WORDS_FOUCTION_ID, temp));
		} else {
			bundle.putSerializable("source", new SourceEntity("search", temp));
		}
		searchList.setBundle(bundle);
		ApplicationManager.go(searchList);
		SearchHistoryTable.saveSearchHistory(temp);
		return true;
	}

	/**
	 * If any activity handles ACTION_RECOGNIZE_SPEECH it is started directly; otherwise a dialog
	 * offers a download link that is opened with an ACTION_VIEW intent.
	 */
	private void showDialog() {
		dialogBuilder = new AlertDialog.Builder(mContext);
		PackageManager pm = mContext.getPackageManager();
		List<ResolveInfo> activities = pm.queryIntentActivities(new Intent(
				RecognizerIntent.ACTION_RECOGNIZE_SPEECH), 0);
		if (activities.size() != 0) {
			startVoiceRecognitionActivity();
		} else {
			dialogBuilder.setTitle(R.string.voice_search_title);
			dialogBuilder.setMessage(R.string.voice_search_message_hint);

			dialogBuilder.setPositiveButton(R.string.ok,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							String url = "http://union.download.example/download/go.action?to=http%3A%2F%2Fapp.download.example%2Fdownload%2Fandroid%2Fvoice.apk&client=android&unionId=UNION_ID&key=YOUR_API_KEY";
							Uri uri = Uri.parse(url);
							Intent intent = new Intent(Intent.ACTION_VIEW, uri);
							mContext.startActivity(intent);
							dialog.dismiss();
						}
					});
			dialogBuilder.setNegativeButton(R.string.cancel,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			// The dialog is shown through the handler rather than from inside the click handler.
			handler.post(new Runnable() {
				@Override
				public void run() {
					dialogBuilder.show();
				}
			});
		}
	}

	/**
	 * Fire an intent to start the voice recognition activity.
	 */
	private void startVoiceRecognitionActivity() {
		Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
		intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
				RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
		intent.putExtra(RecognizerIntent.EXTRA_PROMPT, "");
		// Started through the activity, so the result reaches MainActivity's onActivityResult
		// under this request code, not this class.
		mContext.startActivityForResult(intent, 0x14);
	}

	/**
	 * Works only once showHistory has built an adapter; getHistoryData refills the list object
	 * passed to that adapter, so the notify shows the new rows.
	 */
	private void refreshHistoryAdapter() {
		if (historyAdapter != null) {

			getHistoryData();
			historyAdapter.notifyDataSetChanged();
		}
	}

	private void refreshHotKeyWordAdapter() {
		if (hotKeyWordAdapter != null) {
			hotKeyWordAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Runs from the handler on SHOW_HOT_WORDS and builds a new adapter each time; hiding the
	 * loading view is posted, so it happens after the adapter is set.
	 */
	private void showHotKeyWords() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				loading.setVisibility(View.GONE);
				hotWordListView.setVisibility(View.VISIBLE);
			}
		});
		hotKeyWordAdapter = new MySimpleAdapter(mContext, hotKeyWordList,
				R.layout.search_hotword_item, new String[] {},
				new int[] {}) {
			@Override
			public View getView(final int position, View convertView,
					ViewGroup parent) {
				View view = super.getView(position, convertView, parent);
				TextView index = (TextView) view
						.findViewById(R.id.search_hotword_item_index);
				TextView word = (TextView) view
						.findViewById(R.id.search_hotword_item_word);
				index.setVisibility(View.VISIBLE);
				// The first three rows get a drawn IndexDrawable badge and red text; later rows
				// show a plain text index in the item color.
				if (position < 3) {
					index.setBackgroundDrawable(new IndexDrawable(mContext,
							position + 1));
					word.setTextColor(mContext.getResources().getColor(
							R.color.red));
					index.setText(null);
				} else {
					index.setBackgroundDrawable(null);
					index.setTextColor(mContext.getResources().getColor(
							R.color.search_hotword_item_color));
					word.setTextColor(mContext.getResources().getColor(
							R.color.search_hotword_item_color));
					// The addition happens before concatenation, so position 3 shows "4.".
					index.setText(position + 1 + ".");
				}
				word.setText(hotKeyWordList.get(position));
				return view;
			}
		};

		hotWordListView.setAdapter(hotKeyWordAdapter);
		hotWordListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int pos,
					long id) {

				searchSubmit(hotKeyWordList.get(pos), true);

			}
		});
	}

	/**
	 * Called on each show to reload history; if there is none, only the no-data tip is shown and
	 * no adapter is built.
	 */
	private void showHistory() {
		getHistoryData();
		View nodataView = search_window_content
				.findViewById(R.id.search_history_nodata_tips);
		if (historyList == null || historyList.size() < 1) {
			nodataView.setVisibility(View.VISIBLE);
		} else {
			nodataView.setVisibility(View.GONE);

			historyAdapter = new MySimpleAdapter(mContext, historyList,
					R.layout.search_hotword_item, new String[] { "word" },
					new int[] { R.id.search_hotword_item_word }) {
				@SuppressWarnings("deprecation")
				@Override
				public View getView(final int position, View convertView,
						ViewGroup parent) {
					View view = super.getView(position, convertView, parent);
					TextView wordTextView = (TextView) view
							.findViewById(R.id.search_hotword_item_word);
					wordTextView.setTextColor(mContext.getResources().getColor(
							R.color.search_history_item_color));
					// Even positions are white and odd ones use the history background color, so
					// rows alternate.
					if (position % 2 == 0)
						view.setBackgroundColor(Color.WHITE);
					else
						view.setBackgroundColor(mContext.getResources()
								.getColor(R.color.search_history_item_bg));
					return view;
				}
			};
			historyListView.setAdapter(historyAdapter);
			historyListView.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View itemView, int pos,
						long id) {
					searchSubmit(historyList.get(pos).getWord(), false);
				}
			});
		}
	}

	/**
	 * Once created, the same list object is kept and refilled so that adapters holding it see new
	 * data; the first call takes the table's list as it is.
	 */
	private void getHistoryData() {
		if (historyList != null) {
			historyList.clear();
			historyList.addAll(SearchHistoryTable.getAllSearchHistory());
		} else {
			historyList = SearchHistoryTable.getAllSearchHistory();
		}
	}

	@Override
	public void show() {
		// Listeners and UI state are set before showAsDropDown, which anchors the popup under the
		// top fragment's view, shifted right by the navigation width.
		super.show();
		mContext.addKeyBoardStateChangeListener(this);
		mContext.getTopFragment().hideSearchView(true);
		showHistory();
		setSoftInputMode(true);
		mContext.setOnBackPressedListeners(this);
		mContext.getNavigationFragment().setAllowCheckNoEvent(false);

		try {
			sPopupWindow.showAsDropDown(mContext.getTopFragment().getView(),
					mContext.getNavigationFragment().getWidth(), 0);
		} catch (Exception e) {
			// If showing throws, the dismiss listener never runs, so each earlier step is undone
			// here by hand.
			mContext.setOnBackPressedListeners(null);
			mContext.getTopFragment().hideSearchView(false);
			mContext.getNavigationFragment().setAllowCheckNoEvent(true);
			mContext.getNavigationFragment().setCheckToOldWithNoEvent();
			mContext.removeKeyBoardStateChangeListener(SearchPopupWindow.this);
			setSoftInputMode(false);
		}
	}

	@Override
	public void dismiss() {
		// The guard means the dismiss listener runs only when the popup was actually visible.
		if (sPopupWindow.isShowing()) {
			sPopupWindow.dismiss();
		}
	}

	/**
	 * onStart shows the spinner, onEnd copies up to MAX_LENGTH strings and triggers the list
	 * build, and onError swaps the spinner for a reload button that calls this method again.
	 */
	private void getHotWords() {
		HttpSetting httpSetting = new HttpSetting();
		httpSetting.setFunctionId(SEARCH_HOT_WORDS_FOUCTION_ID);
		httpSetting.setEffect(0);
		httpSetting.setListener(new HttpGroup.OnAllListener() {
			@Override
			public void onProgress(int progressValue, int allSize) {
			}

			@Override
			public void onStart() {
				handler.post(new Runnable() {
					@Override
					public void run() {
						hotWordListView.setVisibility(View.GONE);
						loading.setVisibility(View.VISIBLE);
						reloadButton.setVisibility(View.GONE);
						loadingBar.setVisibility(View.VISIBLE);
					}
				});
			}

			@Override
			public void onEnd(HttpResponse httpResponse) {
				// getJSONArrayOrNull gives null when the key is missing, which counts the same as
				// an empty array.
				JSONArrayPoxy keywords = httpResponse.getJSONObject()
						.getJSONArrayOrNull(KEY_WORDS);
				if (keywords != null && keywords.length() > 0) {
					final int len = keywords.length() > MAX_LENGTH ? MAX_LENGTH
							: keywords.length();
					for (int i = 0; i < len; i++) {
						try {
							hotKeyWordList.add(keywords.getString(i));
						} catch (JSONException e) {
							// A keyword that fails to read is skipped, so fewer than len words may
							// be added.
							e.printStackTrace();
						}
					}
				}
				// Sent even when nothing was added, so the loading view is always replaced by the
				// list.
				handler.sendEmptyMessage(SHOW_HOT_WORDS);
			}

			@Override
			public void onError(HttpError error) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						loadingBar.setVisibility(View.GONE);
						reloadButton.setVisibility(View.VISIBLE);
						reloadButton.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								getHotWords();
							}
						});
					}
				});
			}
		});
		HttpGroupUtils.getHttpGroupaAsynPool().add(httpSetting);

	}

	@Override
	public void onKeyBoardStateChange(int state) {
		// State -3 sets isActive and -2 clears it; any other value leaves it unchanged.
		switch (state) {
		case -3:
			isActive = true;
			break;
		case -2:
			isActive = false;
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onBackPressed() {
		// Always consumes the back press; dismiss does nothing if the popup is not showing.
		dismiss();
		return true;

	}
}
