/*
 * Shows the shortcut area as pages of nine entries in a ViewPager, with one cursor dot per page.
 * Entries added locally through addShortcuts are placed before the entries from the "indexContent"
 * response, split into pages by groupList, and each page becomes a GridView. A click runs the
 * entry's own listener if it has one; otherwise it opens a product list or a web dialog by type.
 * setContext, setView and setCursorLayout must be called before createComponent, because the
 * response handling uses all three.
 */
package com.weltetia.app.pad.home;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.weltetia.app.pad.R;
import com.weltetia.app.pad.WebDialog;
import com.weltetia.app.pad.adapter.MySimpleAdapter;
import com.weltetia.app.pad.frame.ApplicationManager;
import com.weltetia.app.pad.frame.MyActivity;
import com.weltetia.app.pad.product.ProductListFragment;
import com.weltetia.app.pad.utils.InflateUtil;
import com.weltetia.common.entity.HomeLayout;
import com.weltetia.common.entity.SourceEntity;
import com.weltetia.common.http.HttpError;
import com.weltetia.common.http.HttpGroup;
import com.weltetia.common.http.HttpResponse;
import com.weltetia.common.http.HttpSetting;
import com.weltetia.common.utils.DPIUtil;
import com.weltetia.common.utils.JSONArrayPoxy;
import com.weltetia.common.utils.JSONObjectProxy;

import java.util.ArrayList;
import java.util.List;

/**这个类负责显示快捷方式区域。
 *
 */
public class Shortcuts implements JDComponents, CursorInterface{
	
	private static final long serialVersionUID = 1L;
	private final String TAG = "Shortcuts";
	private ViewPager viewPager;
	private MyActivity context;
	private GridView gridView;
	private MySimpleAdapter msAdapter;
	private LinearLayout cursorLayout;
	/**
	 * Set to true when a request starts and again once the pager is built. onError clears it, so
	 * the next onResume sends a new request.
	 */
	private boolean isLoaded;
	private View loading;
	private OnCallback callback;
	private OnEndListener onEndListener;
	/**
	 * Local entries. They are kept across loads and placed first in every merged list.
	 */
	private ArrayList<HomeLayout> nativeData = new ArrayList<HomeLayout>();
	
	@Override
	public void setContext(MyActivity context) {
		this.context = context;
	}

	@Override
	public void setView(View view) {
		if(view == null) {
			throw new NullPointerException("Shortcuts");
		}
		if(!(view instanceof ViewPager)) {
			throw new ClassCastException("Shortcuts");
		}
		viewPager = (ViewPager) view;
	}

	@Override
	public void setCursorLayout(ViewGroup view) {
		if(view == null) {
			throw new NullPointerException("Shortcuts");
		}
		cursorLayout = (LinearLayout)view;
	}

	@Override
	public void createCursor(int count) {
		cursorLayout.removeAllViews();
		// If count is 0 or 1, no dots are made. With count 3 there are three dots: the first in
		// the selected colour and the other two in the normal colour.
		for(int i=0;i<count&&count>1;i++) {
			View v = InflateUtil.inflate(R.layout.cursor_item, null);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					DPIUtil.dip2px(30), DPIUtil.dip2px(5));
			// These margins are raw pixels, while the size above is converted from dip.
			params.setMargins(3, 0, 3, 0);
			v.setLayoutParams(params);
			if(i==0) {
				v.setBackgroundColor(0xffED0000);
			} else {
				v.setBackgroundColor(0xffE6E6E6);
			}
			cursorLayout.addView(v);
		}
	}
	
	/**在快捷方式中新增快捷入口。
	 * @param text 显示的文字。
	 * @param resId 显示的图标id。
	 */
	public void addShortcuts(String text, int resId) {
		addShortcuts(text, resId, null);
	}
	
	/**在快捷方式中新增快捷入口。
	 * @param text 显示的文字。
	 * @param resId 显示的图标id。
	 * @param listener 点击事件。
	 */
	public void addShortcuts(String text, int resId, View.OnClickListener listener) {
		HomeLayout data = new HomeLayout();
		data.setTitle(text);
		// Type "-1" makes a click without a listener do nothing, and the icon holds the resource
		// id as a string.
		data.setType(String.valueOf(-1));
		data.setIcon(String.valueOf(resId));
		data.setOnClickListener(listener);
		nativeData.add(data);
	}

	/**合并网络和本地的数据
	 * @param nativeData 本地数据。
	 * @param netwokData 网络数据。
	 * @return 合并之后的数据。
	 */
	public List<HomeLayout> getData(List<HomeLayout> nativeData, List<HomeLayout> netwokData) {
		// null is treated as empty. Example: 2 local and 10 network entries give 12, with the
		// local ones first. The network list is cleared after copying, but the local list is left
		// as it is.
		List<HomeLayout> list = new ArrayList<HomeLayout>();
		if(nativeData != null && nativeData.size()>0) {
			list.addAll(nativeData);
		}
		if(netwokData != null && netwokData.size() > 0) {
			for(int i=0;i<netwokData.size();i++) {
				list.add(netwokData.get(i));
			}
			netwokData.clear();
			return list;
		} else {
			return list;
		}
	}
	
	/**对合并之后的集合进行分页。
	 * @param list 合并之后的数据结合。
	 * @return 分页之后的集合。
	 */
	public List<List<HomeLayout>> groupList(List<HomeLayout> list, int splitCount) {
		List<List<HomeLayout>> pages = null;
		if(list == null || splitCount == 0) {
			return null;
		}
		pages = new ArrayList<List<HomeLayout>>();
		List<HomeLayout> subList = null;
		for(int i=0,index=1;i<list.size();i++) {
			final HomeLayout q = list.get(i);
			if(subList == null) {
				subList = new ArrayList<HomeLayout>();
			}
			subList.add(q);
			// Closes a page at each multiple of splitCount; otherwise the last entry closes the
			// remaining partial page.
			if(i+1 == splitCount*index) {
				pages.add(subList);
				subList = null;
				index++;
			} else if(i+1 == list.size()) {
				pages.add(subList);
				subList = null;
			}
		}
		return pages;
	}
	
	@Override
	public void createComponent() {
		isLoaded = true;
		HttpSetting setting = new HttpSetting();
		setting.setFunctionId("indexContent");
		setting.setLocalFileCache(true);
		// The response is cached locally for 1800000 ms, which is 30 minutes.
		setting.setLocalFileCacheTime(1800000L);
		setting.setListener(new HttpGroup.OnAllListener() {
			@Override
			public void onStart() {
			}
			
			@Override
			public void onProgress(int total, int progress) {
			}
			
			@Override
			public void onEnd(HttpResponse response) {
				try{
					JSONObjectProxy jo = response.getJSONObject();
					if(callback != null){
						// The callback is called even when the hotword is missing, and receives
						// null then.
						String hotword = jo.getStringOrNull("hotword");
						callback.callbackHotword(hotword);
					}
					JSONArrayPoxy ja = jo.getJSONArrayOrNull("contentList");
					List<HomeLayout> list = HomeLayout.toList(ja);
					List<HomeLayout> data = getData(nativeData, list);
					List<List<HomeLayout>> pages = groupList(data, 9);
					onShowView(pages);
				}catch(Exception e){
					e.printStackTrace();
				}finally {
					hideProgress();
					if(onEndListener != null) {
						onEndListener.onEnd();
					}
				}
			}
			
			@Override
			public void onError(HttpError error) {
				hideProgress();
				// On a network error, only the local entries are shown, as a single page.
				List<List<HomeLayout>> data = new ArrayList<List<HomeLayout>>();
				data.add(nativeData);
				onShowView(data);
				isLoaded = false;
				context.post(new Runnable() {
					@Override
					public void run() {
						// Cleared again in a task queued after the one onShowView posts, which
						// sets the flag to true.
						isLoaded = false;
					}
				});
			}

			public void onShowView(final List<List<HomeLayout>> data) {
				if(data != null) {
					context.post(new Runnable() {
						@Override
						public void run() {
							createCursor(data.size());
							viewPager.setOnTouchListener(
								new View.OnTouchListener() {
									
									@Override
									public boolean onTouch(View v, MotionEvent event) {
										// Stops the parent from intercepting swipes. Returning
										// false leaves the event to the pager.
										v.getParent().requestDisallowInterceptTouchEvent(true);
										return false;
									}
								});
							viewPager.setOnPageChangeListener(new MyOnPageChangeListener());
							PagerAdapter adapter = new PagerAdapter() {
								@Override
								public boolean isViewFromObject(View v, Object obj) {
									return v == obj;
								}
								
								@Override
								public int getCount() {
									return data.size();
								}

								@Override
								public Object instantiateItem(ViewGroup container, int position) {
									// The position is boxed to match the Integer tag set below. A
									// page is reused only when the gridView field is set and a
									// GridView with that tag exists; otherwise a new page is
									// inflated, tagged and added. The gridView and msAdapter
									// fields end up holding the last page built, which onResume
									// reattaches.
									View v = container.findViewWithTag(position);
									if(gridView != null && v != null && v instanceof GridView) {
										gridView = (GridView) v;
									} else {
										gridView = (GridView)InflateUtil.inflate(R.layout.shortcuts_gridview, null);
										gridView.setTag(Integer.valueOf(position));
										msAdapter = new MySimpleAdapter(context,
												data.get(position), 
											R.layout.shortcuts_item, 
											new String[]{"Icon","Title"}, 
											new int[]{R.id.shortcuts_item_icon,R.id.shortcuts_item_text}){
											private int count;
											@Override
											public View getView(int position, View convertView,ViewGroup parent) {
												// Same rule as elsewhere: from the second
												// consecutive position-0 call onward, a non-null
												// recycled view is returned without rebinding.
												if(position==0)
													count++;
												else
													count=0;
												if(count>1){
													if(convertView!=null)
														return convertView;
												}
												return super.getView(position, convertView, parent);
											}
										};
										msAdapter.setAllowNoImage(false);
										gridView.setAdapter(msAdapter);
										gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
											@Override
											public void onItemClick(
													AdapterView<?> parent,
													View view, int position,
													long id) {
												HomeLayout data = (HomeLayout) parent.getItemAtPosition(position);
												if(data != null) {
													// An entry's own listener takes precedence.
													// Otherwise the type is parsed: 0 opens a product
													// list for the entry's functionId and title, 2 opens
													// a web dialog, and an empty or non-numeric type
													// does nothing.
													View.OnClickListener l = data.getOnClickListener();
													if(l != null) {
														l.onClick(view);
													} else {
														String type = data.getType();
														if(TextUtils.isEmpty(type)) {
															return;
														}
														int t = -1;
														try {
															t = Integer.parseInt(type);
														} catch(Exception e) {}
														switch (t) {
														case 0:
															Bundle bundle=new Bundle();
															bundle.putInt("product_type", 6);
															bundle.putString("functionId", ""+data.getFunctionId());
															bundle.putString("title", ""+data.getTitle());
															bundle.putSerializable("source", new SourceEntity("indexModule",data.getFunctionId()));
															ProductListFragment.ProductListTM productListTM = new ProductListFragment.ProductListTM();
															productListTM.setBundle(bundle);
															ApplicationManager.go(productListTM);
															break;
														case 2:
															WebDialog webDialog = new WebDialog(context.getActivity());
															webDialog.showAppWeb(data.getFunctionId(),data.getTitle());
															break;
														default:
															break;
														}
													}
												}
											}
										});
										((ViewPager)container).addView(gridView);
									}
									return gridView;
								}

								@Override
								public void destroyItem(View container, int position, Object object) {
								}
							};
							viewPager.setAdapter(adapter);
							isLoaded = true;
						}
					});
				}
			}
		});
		showProgress();
		context.getHttpGroupaAsynPool().add(setting);
	}
	
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener{
		/**
		 * 第一个游标初始为选中颜色，而oldView还未设置，
		 * 所以第一次选中页面时把它恢复为普通颜色。
		 */
		View oldView=null;
		boolean isFirst = true;
		
		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
			// Dot 0 starts in the selected colour without being oldView, so the first selection
			// resets it here.
			if(isFirst) {
				cursorLayout.getChildAt(0).setBackgroundColor(0xffE6E6E6);
				isFirst = false;
			}
			if(oldView!=null){
				oldView.setBackgroundColor(0xffE6E6E6);
			}
			oldView = cursorLayout.getChildAt(position);
			oldView.setBackgroundColor(0xffED0000);
		}
	}
	
	public interface OnCallback {
		public void callbackHotword(String key);
	}
	
	@Override
	public void onResume() {
		// Reattaches the adapter of the last page built before a reload is considered.
		if(gridView != null && msAdapter != null) {
			gridView.setAdapter(msAdapter);
		}
		if(!isLoaded){
			createComponent();
		}
	}
	
	/**获取搜索栏上的热词。
	 * 获取到热词后，交给callback处理。
	 */
	public void getHotword(OnCallback callback) {
		// Only stores the callback. It receives the hotword when the next createComponent response
		// arrives.
		this.callback = callback;
	}
	
	@Override
	public void showProgress() {
		if(loading != null) {
			context.post(new Runnable() {
				
				@Override
				public void run() {
					loading.setVisibility(View.VISIBLE);
				}
			});
		}
	}

	@Override
	public void hideProgress() {
		if(loading != null) {
			context.post(new Runnable() {
				
				@Override
				public void run() {
					loading.setVisibility(View.GONE);
				}
			});
		}
	}

	@Override
	public void setProgressView(View view) {
		loading = view;
	}

	public OnEndListener getOnEndListener() {
		return onEndListener;
	}

	public void setOnEndListener(OnEndListener onEndListener) {
		this.onEndListener = onEndListener;
	}
	
	
}
