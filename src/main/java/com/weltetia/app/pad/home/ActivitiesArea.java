/*
 * Requests one page of six channel entries from the "strollChannel" function, lists them as
 * icon-and-title cells in a grid, and opens a stroll screen for a tapped cell. Callers set the
 * activity, the grid view and, optionally, a progress view before createComponent starts the
 * request on the activity's async pool. When the response arrives, "contentList" is parsed into
 * HomeLayout items and the adapter setup is posted through the activity. isLoaded is set before
 * each request and cleared on error or parse failure, so onResume starts the request again.
 */
package com.weltetia.app.pad.home;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.weltetia.app.pad.R;
import com.weltetia.app.pad.adapter.MySimpleAdapter;
import com.weltetia.app.pad.frame.ApplicationManager;
import com.weltetia.app.pad.frame.MyActivity;
import com.weltetia.app.pad.stroll.StrollFragment;
import com.weltetia.common.entity.HomeLayout;
import com.weltetia.common.http.HttpError;
import com.weltetia.common.http.HttpGroup;
import com.weltetia.common.http.HttpResponse;
import com.weltetia.common.http.HttpSetting;
import com.weltetia.common.utils.JSONArrayPoxy;

import java.util.List;

public class ActivitiesArea implements JDComponents {
	private static final long serialVersionUID = 1L;
	private final String TAG="ActivitiesArea";
	private GridView gridView;
	private MyActivity context;
	private MySimpleAdapter adapter;
	private boolean isLoaded;
	private View loading;
	private Runnable finishRunnable;
	private OnEndListener onEndListener;

	@Override
	public void setContext(MyActivity myActivity) {
		this.context = myActivity;
	}
	@Override
	public void setView(View v) {
		// Only a GridView is accepted; both exceptions carry TAG as their message.
		if (v == null) throw new NullPointerException(TAG);
		if (v instanceof GridView) {
			gridView = (GridView) v;
		} else {
			throw new ClassCastException(TAG);
		}
	}

	@Override
	public void createComponent() {
		// Setting the flag before the request stops onResume from starting a second request while
		// this one is running.
		isLoaded=true;
		getStrollChannel();
	}
	private void getStrollChannel() {
		showProgress();
		HttpSetting hs=new HttpSetting();
		hs.setFunctionId("strollChannel");
		hs.putJsonParam("page", "1");
		hs.putJsonParam("pagesize", "6");
		hs.setLocalFileCache(true);
		// 30*60*1000 = 1,800,000 ms, so a cached response is reused for up to 30 minutes.
		hs.setLocalFileCacheTime(30*60*1000);
		hs.setListener(new HttpGroup.OnAllListener() {
			@Override
			public void onStart() {
			}
			@Override
			public void onProgress(int max, int progress) {
			}
			@Override
			public void onError(HttpError error) {
				isLoaded=false;
				hideProgress();
			}
			@Override
			public void onEnd(HttpResponse httpResponse) {
				hideProgress();
				try {
					final JSONArrayPoxy arr= httpResponse.getJSONObject().getJSONArrayOrNull("contentList");
					final List<HomeLayout> data = HomeLayout.toList(arr);
					// A null list posts nothing and skips onEndListener, while isLoaded stays true
					// from createComponent.
					if (data != null){
						context.post(new Runnable() {
							public void run() {
								adapter=new MySimpleAdapter(context, data, 
										R.layout.home_image_text_item, new String[] { "icon", "title" }, new int[] {
										R.id.home_image_text_icon,R.id.home_image_text_name }){
									private int count;
									@Override
									public View getView(int position, View convertView,
											ViewGroup parent) {
										// count tracks consecutive calls for position 0. For calls
										// at positions 0, 0, 0 it becomes 1, 2, 3, so the second
										// and third calls return a non-null convertView unchanged;
										// any other position resets count to 0.
										if(position==0){
											count++;
										}else{
											count=0;
										}
										if (count > 1 && convertView!=null){
											return convertView;
										}else{
											return super.getView(position, convertView, parent);
										}
									}
								};
								adapter.setAllowNoImage(false);
								gridView.setAdapter(adapter);
								//item 根据对位加载界面的监听
								gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
									@Override
									public void onItemClick(AdapterView<?> parent,View view, int position, long id) {
										try {
											// Any exception thrown while building the bundle or
											// opening the screen ends the tap with no effect.
											HomeLayout homeLayout = (HomeLayout) parent.getItemAtPosition(position);
											if (homeLayout != null) {
												/**
												 * functionId
												 * title
												 * type
												 * **/
												Bundle extras = new Bundle();
												extras.putString("functionId", homeLayout.getFunctionId());
												extras.putString("title", homeLayout.getTitle());
												// type is always 1 for entries opened from this
												// grid.
												extras.putInt("type", 1);
												
												StrollFragment.StrollTM tm=new StrollFragment.StrollTM();
												tm.setBundle(extras);
												ApplicationManager.go(tm);
											}
										} catch (Exception e) {
										}
									}
								});
								isLoaded=true;
								if (finishRunnable != null) {
									// The finish callback runs 500 ms after the grid is filled,
									// and only if it was set beforehand.
									context.post(finishRunnable, 500);
								}
							}
						});
						// This runs straight after posting, so the listener may fire before the
						// adapter is attached.
						if (onEndListener != null) {
							onEndListener.onEnd();
						}
					}
				} catch (Exception e) {
					isLoaded=false;
				}
			}
		});
		context.getHttpGroupaAsynPool().add(hs);
	}
	@Override
	public void onResume() {
		if (gridView != null) {
		}
		if (!isLoaded) {
			createComponent();
		}
		System.out.println("onResume ActivitiesArea currentY");
	}
	@Override
	public void showProgress() {
		// With no progress view this does nothing; the visibility change is posted rather than
		// applied at once.
		if (loading != null) {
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
		if (loading != null) {
			context.post(new Runnable() {
				@Override
				public void run() {
					loading.setVisibility(View.GONE);
				}
			});
		}
	}

	@Override
	public void setProgressView(View v) {
		loading = v;
	}
	
	public void setOnLoadedFinish(Runnable runnable){
		this.finishRunnable=runnable;
	}

	public OnEndListener getOnEndListener() {
		return onEndListener;
	}

	public void setOnEndListener(OnEndListener onEndListener) {
		this.onEndListener = onEndListener;
	}
}
