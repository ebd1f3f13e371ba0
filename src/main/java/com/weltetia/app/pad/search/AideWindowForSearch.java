/*
 * A dropdown popup placed under a search field that shows either keyword suggestions or stored
 * search history, each in its own list inside one layout. getInstance keeps a single window per
 * MainActivity. updateData fills the suggestion list and leaves history mode, while showHistory
 * loads stored history and switches to the history list. Tapping a row dismisses the popup,
 * notifies the optional listener, clears the field and runs a search through SearchPopupWindow.
 */
package com.weltetia.app.pad.search;

import android.graphics.Color;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;

import com.weltetia.app.pad.MainActivity;
import com.weltetia.app.pad.R;
import com.weltetia.app.pad.adapter.MySimpleAdapter;
import com.weltetia.app.pad.jinterface.JDPopupWindowInterface;
import com.weltetia.app.pad.utils.InflateUtil;
import com.weltetia.common.database.table.SearchHistoryTable;
import com.weltetia.common.entity.Keyword;
import com.weltetia.common.entity.SearchHistory;
import com.weltetia.common.utils.DPIUtil;

import java.util.ArrayList;

public class AideWindowForSearch extends JDPopupWindowInterface{

	private ArrayList<Keyword> data = new ArrayList<Keyword>();
	private ArrayList<SearchHistory> historyData = new ArrayList<SearchHistory>();
	private EditText attachEditText;
	private MainActivity mContext;
	private View view;
	private ListView listView,historyListView;
	private PopupWindow aPopupWindow;
	private MySimpleAdapter adapter,historyAdapter;
	/**
	 * Shared instance, rebuilt by getInstance whenever a different MainActivity asks for it.
	 */
	private static AideWindowForSearch aideWindowForSearch;
	private AideWindowItemClickListener listener;
	/**
	 * Bound to the looper of the thread that builds the window; dismissal, field clearing and the
	 * first switch to history mode are posted to it.
	 */
	private Handler handler = new Handler();
	private boolean isShowing = false;
	private String searchString = "";
	
	/**
	 * True while the history list is visible and the suggestion list is hidden.
	 */
	private boolean isHistoryMode = false;

	public void setItemClickListener(AideWindowItemClickListener listener){
		this.listener = listener;
	}
	
	public void show(){
		super.show();
	}

	private AideWindowForSearch(MainActivity mContext){
		this.mContext = mContext;
		init();
	}

	/**
	 * Does nothing when there are no suggestions outside history mode, so an empty list is never
	 * shown.
	 */
	public void showAsDropDown(final View attachView){
		show();
		if(data.size()==0 && !isHistoryMode){
			return;
		}
		// The anchor is cast to EditText and kept, so a row click can clear its text later.
		if(attachView.isFocusable()){
			attachEditText = (EditText)attachView;
			int[]pos = new int[2];
			attachView.getLocationOnScreen(pos);
			aPopupWindow.setWidth(attachView.getWidth());
			try{
				// Placed relative to the decor view with TOP|LEFT, so the offsets are screen
				// coordinates: a field at (40,100) with height 48 puts the popup at (40,148), as
				// wide as the field.
				aPopupWindow.showAtLocation(mContext.getWindow().getDecorView(), Gravity.TOP|Gravity.LEFT, pos[0], pos[1] + attachView.getHeight());
			}catch(java.lang.Exception e){

			}
			isShowing = true;
		}
	}

	public void dismiss() {

		// Posted so the popup closes after the current click or event handling finishes.
		handler.post(new Runnable(){
			public void run() {
				aPopupWindow.dismiss();
			}
		});
	}
	
	public boolean isShowing(){
		return aPopupWindow.isShowing();
	}
	
	/**
	 * The window is built again only for another MainActivity.
	 */
	public static AideWindowForSearch getInstance(MainActivity mContext){
		// Builds a new window when there is none yet or the cached one belongs to another
		// activity.
		if(aideWindowForSearch==null||aideWindowForSearch.mContext!=mContext){
			aideWindowForSearch = new AideWindowForSearch(mContext);
		}
		return aideWindowForSearch;
	}

	private void init(){

		view = InflateUtil.inflate(R.layout.aide_window_layout, null);
		// The width here is only the starting size; showAsDropDown resets it to the anchor's
		// width.
		aPopupWindow = new PopupWindow(view,mContext.getResources().getDimensionPixelSize(R.dimen.search_aide_window_width),mContext.getResources().getDimensionPixelSize(R.dimen.search_aide_window_height));
		aPopupWindow.setSoftInputMode(android.view.WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
		aPopupWindow.setOutsideTouchable(true);
		// Not focusable, so the search field keeps focus and typing continues while suggestions
		// are shown.
		aPopupWindow.setFocusable(false);
		aPopupWindow.setTouchable(true);
		aPopupWindow.setOnDismissListener(new OnDismissListener(){

			public void onDismiss() {
				isShowing = false;
			}

		});

		listView = (ListView)view.findViewById(R.id.aide_window_listview);
		historyListView = (ListView)view.findViewById(R.id.aide_window_listview_history);
		adapter = new MySimpleAdapter(mContext,data,R.layout.home_auto_complete_item,new String[]{"name","countString"},new int []{R.id.home_auto_complete_item_name,R.id.home_auto_complete_item_num}){

			public View getView(int position, View convertView, ViewGroup parent) {
				final View v = super.getView(position, convertView, parent);
				final Keyword keyword = (Keyword)getItem(position);
				// Rebound on every getView, because a recycled row view must search for the
				// keyword at its current position.
				v.setOnClickListener(new OnClickListener(){

					public void onClick(View arg0) {
						dismiss();
						if(listener!=null){
							listener.onItemClick(arg0);
						}
						
						handler.post(new Runnable(){

							public void run() {
								attachEditText.setText(null);
							}
						});
						search(keyword.getName());
					}
					
				});
				return v;
			}
		};
		historyAdapter =  new MySimpleAdapter(mContext,historyData,R.layout.home_auto_complete_item,new String[]{"word"},new int []{R.id.home_auto_complete_item_name}){
			// one extra row at the end for "clear history"
			public int getCount() {
				// With 3 stored entries this returns 4, and position 3 is the clear-history row.
				return getReallyCount()+1;
			}

			public View getView(int position, View convertView, ViewGroup parent) {
				final View v = super.getView(position, convertView, parent);
				final TextView tv = (TextView)v.findViewById(R.id.home_auto_complete_item_name);
				View v2 = v.findViewById(R.id.home_auto_complete_item_num);
				// The count column is hidden, and weight 1 lets the word take the full width.
				v2.setVisibility(View.GONE);
				LayoutParams lp = (LayoutParams)tv.getLayoutParams();
				lp.weight = 1;
				// Recycled views can move between the clear row and history rows, so each branch
				// sets color, margins, gravity and click listener again.
				if(position == super.getReallyCount()){
					tv.setText(R.string.clear_search_history);
					tv.setTextColor(mContext.getResources().getColor(R.color.product_filter_orange));
					lp.setMargins(0, 0, 0, 0);
					lp.gravity = Gravity.CENTER;
					tv.setGravity(Gravity.CENTER);
					v.setOnClickListener(new OnClickListener(){
						public void onClick(View arg0) {
							clearHistory();
						}
					});
				}else{
					final SearchHistory history = (SearchHistory)getItem(position);
					tv.setTextColor(Color.WHITE);
					lp.setMargins(DPIUtil.dip2px(15), 0, 0, 0);
					lp.gravity = Gravity.LEFT|Gravity.CENTER_VERTICAL;
					tv.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
					v.setOnClickListener(new OnClickListener(){
	
						public void onClick(View arg0) {
							dismiss();
							if(listener!=null){
								listener.onItemClick(arg0);
							}
							
							handler.post(new Runnable(){
	
								public void run() {
									attachEditText.setText(null);
								}
							});
							search(history.getWord());
						}
						
					});
				}
				return v;
			}
		};
		
		// Adapters are attached in a post on the list view instead of directly during
		// construction.
		listView.post(new Runnable() {

			public void run() {
				listView.setAdapter(adapter);
				historyListView.setAdapter(historyAdapter);
			}

		});
	}

	public void refresh(ArrayList<Keyword> aData){
		updateData(aData);
	}
	
	/**
	 * Reuses the search window when it is already open; otherwise it starts the search through the
	 * static entry point.
	 */
	private void search(String string){
		SearchPopupWindow spw = SearchPopupWindow.getSearchWindow(mContext);
		if(spw.isShowing()){
			spw.searchSubmit(string,false);
		}else{
			SearchPopupWindow.search(string,false,false);
		}
	}
	
	/**
	 * Empties the in-memory rows first so the list redraws empty, then deletes stored history and
	 * closes the popup.
	 */
	private void clearHistory(){
		historyData.clear();
		historyAdapter.notifyDataSetChanged();
		SearchHistoryTable.deleteAllHistory();
		dismiss();
	}

	/**
	 * Any new suggestion data switches the popup back from history to suggestions before
	 * redrawing.
	 */
	public void refresh(){
		tryTurnOffHistoryMode();
		adapter.notifyDataSetChanged();
		listView.postInvalidate();
	}

	public void clearData(){
		data.clear();
	}
	
	private void tryTurnOffHistoryMode(){
		if(isHistoryMode){
			isHistoryMode = false;
			listView.setVisibility(View.VISIBLE);
			historyListView.setVisibility(View.GONE);
		}
	}

	/**
	 * Refilled in place, keeping the same list object that was handed to the adapter.
	 */
	public void updateData(ArrayList<Keyword> aData){
		clearData();
		data.addAll(aData);
		refresh();
	}
	
	/**
	 * Called with the tapped row view after the popup is told to close and before the search runs.
	 */
	public interface AideWindowItemClickListener{
		public void onItemClick(View itemView);
	}

	public void setSearchString(String searchString) {
		this.searchString = searchString;
	}

	public String getSearchString() {
		return searchString;
	}
	
	/**
	 * Returns without showing anything when no history is stored. Setting isHistoryMode right away
	 * lets showAsDropDown show the popup even when there are no suggestions. The visibility swap
	 * is posted only on the first switch; later calls just refresh the history list.
	 */
	public void showHistory(View attachView){
		ArrayList<SearchHistory> data = SearchHistoryTable.getAllSearchHistory();
		if(data==null || data.size()<1){
			return;
		}
		historyData.clear();
		historyData.addAll(data);
		if(!isHistoryMode){
			isHistoryMode = true;
			handler.post(new Runnable(){
				public void run() {
					listView.setVisibility(View.GONE);
					historyAdapter.notifyDataSetChanged();
					historyListView.setVisibility(View.VISIBLE);
				}
				
			});
		}else{
			historyAdapter.notifyDataSetChanged();
			historyListView.invalidate();
		}
		showAsDropDown(attachView);
	}
}
