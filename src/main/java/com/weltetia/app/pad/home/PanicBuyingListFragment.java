/*
 * Screen that hosts the flash-sale list. It inflates the layout, takes the title from its
 * arguments and sets the help button to open a web dialog. It then binds the shared
 * PanicBuyingList to its grid and loading view and starts loading. PanicBuyingListTM builds the
 * fragment with the task bundle in doInit and shows it in doShow, so doInit must run first.
 */
package com.weltetia.app.pad.home;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weltetia.app.pad.R;
import com.weltetia.app.pad.WebDialog;
import com.weltetia.app.pad.frame.MyActivity;
import com.weltetia.app.pad.frame.TaskModule;
import com.weltetia.app.pad.utils.InflateUtil;

public class PanicBuyingListFragment extends MyActivity {
	
	private String TAG="PanicBuyingListFragment";
	private PanicBuyingList buyingList;

	@Override
	protected View realCreateViewMethod(LayoutInflater inflater,
			ViewGroup container) {
		View v = InflateUtil.inflate(R.layout.panicbuying_list, null);
		Button button = (Button)v.findViewById(R.id.panicbuying_top_button);
		TextView title = (TextView)v.findViewById(R.id.panicbuying_top_title);
		AdapterView gridView = (AdapterView)v.findViewById(R.id.panicbuying_list_scrollview);
		LinearLayout loading = (LinearLayout)v.findViewById(R.id.panicbuying_list_loading_layout);
		// getArguments() must be non-null here; PanicBuyingListTM sets it from its bundle. A
		// missing or empty title (the home column's message) falls back to a fixed label.
		String titleStr = getArguments().getString("message");
		getArguments().getString("helpUrl");
		if (TextUtils.isEmpty(titleStr)) {
			titleStr = "专享秒杀";
		}
		title.setText(titleStr);
		button.setText(R.string.limit_buy_cheats);
		button.setOnClickListener(new View.OnClickListener() {
			private WebDialog webDialog;

			@Override
			public void onClick(View v) {
				// The dialog is created on the first click and reused for later clicks on this
				// button.
				if(webDialog==null)
					webDialog = new WebDialog(getActivity());
				// Uses the list's url when it is set and not empty; otherwise it opens a fixed
				// help page.
				if (buyingList != null && !TextUtils.isEmpty(buyingList.url)) {
					webDialog.showWeb(getResources().getString(R.string.limit_buy_cheats), buyingList.url);
				} else {
					webDialog.showWeb(getResources().getString(R.string.limit_buy_cheats), "http://m.shop.example/help/app/miaosha.html");
				}
			}
		});
		// The shared singleton is rebound to this fragment's context, grid and loading view each
		// time the view is created. Loading starts here and again from onResume.
		buyingList = PanicBuyingList.getInstance();
		buyingList.setContext(this);
		buyingList.setView(gridView);
		buyingList.setProgressView(loading);
		buyingList.createComponent();
		return v;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		if(buyingList!=null){
			buyingList.onResume();
		}
	}
	
	@Override
	public void onStop() {
		super.onStop();
		if(buyingList!=null)
			buyingList.onStop();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// This only drops this fragment's reference; the singleton keeps the views it was last
		// bound to.
		if(buyingList!=null){
			buyingList = null;
		}
	}
	
	public static class PanicBuyingListTM extends TaskModule{

		private PanicBuyingListFragment pblf;
		@Override
		public void doInit() {
			pblf = new PanicBuyingListFragment();
			pblf.setArguments(getBundle());
		}
		@Override
		public void doShow() {
			replaceAndCommit(pblf);
		}
	}
}
