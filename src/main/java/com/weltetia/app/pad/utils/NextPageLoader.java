package com.weltetia.app.pad.utils;

import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.weltetia.app.pad.adapter.MySimpleAdapter;
import com.weltetia.app.pad.frame.MyActivity;
import com.weltetia.app.pad.utils.ui.JDToast;
import com.weltetia.common.entity.Product;
import com.weltetia.common.http.HttpError;
import com.weltetia.common.http.HttpGroup;
import com.weltetia.common.http.HttpResponse;
import com.weltetia.common.http.HttpSetting;
import com.weltetia.common.utils.DPIUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Loads a list page by page from one server function: page one on showPageOne, the next page
 * when the list is scrolled to its end, as long as the last page was full. The request carries
 * the params with "page" and "pagesize"; subclasses turn each reply into a list and make the
 * adapter for the rows loaded so far.
 */
public abstract class NextPageLoader implements HttpGroup.OnAllListener, AbsListView.OnScrollListener {

	private MyActivity myActivity;

	private AdapterView adapterView;

	/**
	 * Shown while a page is loading, hidden when it has come.
	 */
	private View loadingView;

	protected String functionId;

	private JSONObject params;

	/**
	 * Shown as the list's header when page one is empty.
	 */
	private String noDataText;

	private TextView noDataView;

	private MyOnScrollListener onScrollListener;

	/**
	 * The page requested last; after an error it is requested again by loading().
	 */
	protected int pageNum = 1;

	protected int pageSize = 10;

	/**
	 * How many items of the reply make one row of the list.
	 */
	private int pageitemSize = 1;

	private int firstPageNum = 1;

	private ArrayList<Object> allList = new ArrayList<Object>();

	private MySimpleAdapter adapter;

	private boolean isLoading = false;

	private boolean loadFailed = false;

	private boolean hasMore = true;

	private boolean destroyed = false;

	/**
	 * Replies to an older request than this are dropped.
	 */
	private int requestId = 0;

	public NextPageLoader(MyActivity myActivity, AdapterView adapterView, View loadingView, String functionId, JSONObject params) {
		this(myActivity, adapterView, loadingView, functionId, params, null);
	}

	public NextPageLoader(MyActivity myActivity, AdapterView adapterView, View loadingView, String functionId, JSONObject params, String noDataText) {
		this(myActivity, adapterView, loadingView, functionId, params, noDataText, null);
	}

	public NextPageLoader(MyActivity myActivity, AdapterView adapterView, View loadingView, String functionId, JSONObject params, String noDataText, MyOnScrollListener onScrollListener) {
		this(myActivity, adapterView, loadingView, functionId, params, noDataText, onScrollListener, 1, 10);
	}

	public NextPageLoader(MyActivity myActivity, AdapterView adapterView, View loadingView, String functionId, JSONObject params, String noDataText, MyOnScrollListener onScrollListener, int pageNum, int pageSize) {
		this.myActivity = myActivity;
		this.loadingView = loadingView;
		this.functionId = functionId;
		this.params = params == null ? new JSONObject() : params;
		this.noDataText = noDataText;
		this.onScrollListener = onScrollListener;
		this.firstPageNum = pageNum;
		this.pageNum = pageNum;
		this.pageSize = pageSize;
		setScrollListener(adapterView);
		this.adapterView = adapterView;
	}

	/**
	 * The items of one reply; null counts as an empty page.
	 */
	protected abstract ArrayList<?> toList(HttpResponse httpResponse);

	/**
	 * The adapter for the rows loaded so far; the list grows as pages come.
	 */
	protected abstract MySimpleAdapter createAdapter(MyActivity myActivity, AdapterView adapterView, ArrayList<?> list);

	public JSONObject getParams() {
		return params;
	}

	protected HttpSetting getHttpSetting() {
		HttpSetting httpSetting = new HttpSetting();
		httpSetting.setFunctionId(functionId);
		httpSetting.setJsonParams(getParams());
		return httpSetting;
	}

	/**
	 * Puts the page to request into the params.
	 */
	protected void handleParamsBeforeLoading() {
		try {
			params.put("page", String.valueOf(pageNum));
			params.put("pagesize", String.valueOf(pageSize));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Starts again with an empty list and requests the first page.
	 */
	public void showPageOne() {
		allList.clear();
		notifyDataSetChanged();
		pageNum = firstPageNum;
		hasMore = true;
		loading();
	}

	/**
	 * Requests the current page.
	 */
	public void loading() {
		if (destroyed) {
			return;
		}
		isLoading = true;
		loadFailed = false;
		final int id = ++requestId;
		handleParamsBeforeLoading();
		HttpSetting httpSetting = getHttpSetting();
		httpSetting.setListener(new HttpGroup.OnAllListener() {

			@Override
			public void onStart() {
				if (id == requestId) {
					NextPageLoader.this.onStart();
				}
			}

			@Override
			public void onProgress(int max, int progress) {
				if (id == requestId) {
					NextPageLoader.this.onProgress(max, progress);
				}
			}

			@Override
			public void onEnd(HttpResponse httpResponse) {
				if (id == requestId) {
					NextPageLoader.this.onEnd(httpResponse);
				}
			}

			@Override
			public void onError(HttpError error) {
				if (id == requestId) {
					NextPageLoader.this.onError(error);
				}
			}
		});
		myActivity.getHttpGroupaAsynPool().add(httpSetting);
	}

	private void nextPage() {
		if (!loadFailed) {
			pageNum++;
		}
		loading();
	}

	@Override
	public void onStart() {
		if (loadingView != null) {
			myActivity.post(new Runnable() {
				@Override
				public void run() {
					loadingView.setVisibility(View.VISIBLE);
				}
			});
		}
	}

	@Override
	public void onProgress(int max, int progress) {
	}

	@Override
	public void onEnd(HttpResponse httpResponse) {
		final ArrayList<?> list = toList(httpResponse);
		final int id = requestId;
		myActivity.post(new Runnable() {
			@Override
			public void run() {
				if (destroyed || id != requestId) {
					return;
				}
				if (loadingView != null) {
					loadingView.setVisibility(View.GONE);
				}
				showPage(list);
			}
		});
	}

	@Override
	public void onError(HttpError error) {
		final int id = requestId;
		myActivity.post(new Runnable() {
			@Override
			public void run() {
				if (destroyed || id != requestId) {
					return;
				}
				isLoading = false;
				loadFailed = true;
				showError();
			}
		});
	}

	private void showPage(ArrayList<?> list) {
		isLoading = false;
		int size = list == null ? 0 : list.size();
		if (list != null) {
			allList.addAll(list);
		}
		// A page shorter than pageSize is the last one.
		hasMore = size > 0 && size * pageitemSize >= pageSize;
		if (allList.isEmpty() && noDataText != null && noDataView == null && adapterView instanceof ListView) {
			noDataView = new TextView(myActivity.getThisActivity());
			noDataView.setText(noDataText);
			noDataView.setGravity(Gravity.CENTER);
			noDataView.setPadding(0, DPIUtil.dip2px(20), 0, DPIUtil.dip2px(20));
			((ListView) adapterView).addHeaderView(noDataView, null, false);
		} else if (!allList.isEmpty() && noDataView != null) {
			removeHeaderView();
		}
		if (adapter == null) {
			adapter = createAdapter(myActivity, adapterView, allList);
			adapterView.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Shows that a page could not be loaded.
	 */
	protected void showError() {
		JDToast.toastOnUIThread(myActivity.getThisActivity(), "加载失败，请稍后再试", Toast.LENGTH_SHORT);
	}

	/**
	 * Called with the first visible row whenever the list comes to rest.
	 */
	public void setSelection(int position) {
		adapterView.setSelection(position);
	}

	/**
	 * Shows the loaded rows in another view (the list and grid of one screen): the old view is
	 * hidden, the new one shown with a new adapter.
	 */
	public void setAdapterView(AdapterView adapterView) {
		if (this.adapterView == adapterView) {
			return;
		}
		if (this.adapterView != null) {
			this.adapterView.setVisibility(View.GONE);
			if (this.adapterView instanceof AbsListView) {
				((AbsListView) this.adapterView).setOnScrollListener(null);
			}
			if (noDataView != null) {
				removeHeaderView();
			}
		}
		this.adapterView = adapterView;
		setScrollListener(adapterView);
		adapterView.setVisibility(View.VISIBLE);
		if (adapter != null) {
			adapter = createAdapter(myActivity, adapterView, allList);
			adapterView.setAdapter(adapter);
		}
	}

	private void setScrollListener(AdapterView adapterView) {
		if (adapterView instanceof AbsListView) {
			((AbsListView) adapterView).setOnScrollListener(this);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (onScrollListener != null) {
			onScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
		if (adapter != null && !isLoading && hasMore && !destroyed && totalItemCount > 0
				&& firstVisibleItem + visibleItemCount >= totalItemCount) {
			nextPage();
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (onScrollListener != null) {
			onScrollListener.onScrollStateChanged(view, scrollState);
		}
		if (scrollState == SCROLL_STATE_IDLE) {
			setSelection(view.getFirstVisiblePosition());
		}
	}

	public ArrayList<Object> getAllProductList() {
		return allList;
	}

	public Integer getListSize() {
		return allList.size();
	}

	public Product getProductItemAt(int position) {
		if (position < 0 || position >= allList.size()) {
			return null;
		}
		return (Product) allList.get(position);
	}

	/**
	 * Changes the loaded rows and shows the change.
	 */
	public void modifyData(ModifyDataRunnable runnable) {
		runnable.modifyData(allList);
		notifyDataSetChanged();
	}

	public void notifyDataSetChanged() {
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Takes the no-data header out of the list.
	 */
	public void removeHeaderView() {
		if (noDataView != null && adapterView instanceof ListView) {
			((ListView) adapterView).removeHeaderView(noDataView);
		}
		noDataView = null;
	}

	public int getPageNum() {
		return pageNum;
	}

	public int getPageSize() {
		return pageSize;
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

	public void setPageitemSize(int pageitemSize) {
		this.pageitemSize = pageitemSize;
	}

	/**
	 * No more pages are requested, and replies still on the way are dropped.
	 */
	public void destroy() {
		destroyed = true;
		requestId++;
		if (adapterView instanceof AbsListView) {
			((AbsListView) adapterView).setOnScrollListener(null);
		}
	}

	public void onDestroy() {
		destroy();
	}

	public interface ModifyDataRunnable {

		void modifyData(ArrayList<Object> list);

	}

	/**
	 * Lets a list watch its scrolling too; the loader passes every event on.
	 */
	public static class MyOnScrollListener implements AbsListView.OnScrollListener {

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
		}

	}

}
