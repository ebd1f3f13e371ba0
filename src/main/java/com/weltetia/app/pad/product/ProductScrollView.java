/*
 * Product detail scroll view that hands touches to the comment list once the tab bar has scrolled
 * up to the top of the main layout, or once the view is scrolled to its bottom. init must run
 * before any touch, because both touch methods use the views it stores. A gesture that begins on
 * the tab bar is not handed over. Instead the view scrolls up one pixel, which moves it off the
 * hand-over position so normal scrolling resumes.
 */
package com.weltetia.app.pad.product;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.weltetia.app.pad.R;
import com.weltetia.common.utils.Log;

public class ProductScrollView extends ScrollView {
	/**
	 * Global top of mainLayout's visible area, measured on an intercept while it is still 0 and
	 * then compared with the tab bar's top.
	 */
	public int topDistance;
	private RadioGroup mTabWidget;
	private FrameLayout tabMainContentsLayout;
	private RelativeLayout titleLayout;
	private ListView commmentListView;
	private ProductDetailFragment activity;
	private RelativeLayout mainLayout;
	private ProductScrollView thisScrollView;
	private float firstPointX;
	private float firstPointY;
	private final String TAG = "ProductScrollView";
	/**
	 * Set on ACTION_DOWN only, so it holds for the whole gesture.
	 */
	private boolean isPointInRadio = false;
	public ProductScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	/**
	 * Reused by onInterceptTouchEvent for global rectangle queries.
	 */
	Rect r = new Rect();
	
	public void init(ProductDetailFragment activity,RelativeLayout title,RadioGroup mTabWidget,FrameLayout mainFrame,RelativeLayout main) {
		this.activity = activity;
		this.titleLayout = title;
		this.mTabWidget = mTabWidget;
		this.tabMainContentsLayout = mainFrame;
		this.mainLayout = main;
		this.thisScrollView = this;
		
		// Touching the tab bar nudges the view up one pixel and returns false, so the radio group
		// still gets the event.
		mTabWidget.setOnTouchListener(new   OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				 Log.d(TAG, "mTabWidgetonTouch");
				 thisScrollView.scrollBy(0,-1);
				return false;
			}
		});
	}
	

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		
		
		
		// True at maximum scroll, when the scroll offset equals the content height minus the
		// viewport height.
		if(mainLayout.getHeight()-this.getHeight()==this.getScrollY()) {
			if(isPointInRadio) {
				thisScrollView.scrollBy(0,-1);
				return false;
			}
			commmentListView = (ListView)tabMainContentsLayout.findViewById(R.id.comment_list_content_all);
			if(commmentListView!=null) {
				// At the bottom, events go to the tab content frame when it holds a comment list;
				// otherwise false is returned.
				return tabMainContentsLayout.dispatchTouchEvent(ev);
			} else 	{
				return false;
			}
		}
		return super.onTouchEvent(ev);
	}

	
	@Override
	public boolean dispatchTouchEvent (MotionEvent ev) {
		
		
		
		return super.dispatchTouchEvent(ev);
	}
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {  
		
		firstPointY = ev.getRawY();
		firstPointX = ev.getRawX();
		int action = ev.getAction();
		switch(action) {
		case MotionEvent.ACTION_DOWN:
			firstPointY = ev.getRawY();
			firstPointX = ev.getRawX();
			checkPointInRadio();
			break;
		
		}
		
		int totHeight = mainLayout.getHeight();
		int distance = getHeight();
		
		if(topDistance==0) {
		  mainLayout.getGlobalVisibleRect(r);
		  topDistance = r.top;
		  
		  Log.d(TAG, "commmentListView.topDistance" + topDistance);
		}
		mTabWidget.getGlobalVisibleRect(r);
		// 标签栏滚动到顶部时，把事件转交给评论列表
		if(r.top == topDistance) {
			Log.d(TAG, "commmentListView r.top == topDistance");
			if(isPointInRadio) {
				thisScrollView.scrollBy(0,-1);
				return false;
			}
			Rect r = new Rect();
			mTabWidget.getGlobalVisibleRect(r);
			// Tab bar height, by which the event is shifted up for the list: with a 60 pixel bar,
			// a touch at y 200 reaches the list at y 140.
			int dispacherY = r.bottom - r.top;
			commmentListView = (ListView)tabMainContentsLayout.findViewById(R.id.comment_list_content_all);
			if(commmentListView!=null) {
				MotionEvent me = MotionEvent.obtain(ev.getDownTime(),
						ev.getEventTime(),
						ev.getAction(),
						ev.getX(),
						ev.getY() - dispacherY,
						ev.getPressure(),
						ev.getSize(),
						ev.getMetaState(),
						ev.getXPrecision(),
						ev.getYPrecision(),
						ev.getDeviceId(),
						ev.getEdgeFlags());
				return commmentListView.dispatchTouchEvent(me);
			} else {
				return false;
			}
			
		}
		return super.onInterceptTouchEvent(ev);
	}


	private void checkPointInRadio() {
		int location[]= new int[2];
		mTabWidget.getLocationOnScreen(location);
		int x = location[0];
		int y = location[1];
		int x2 = x + mTabWidget.getWidth();
		int y2 = y + mTabWidget.getHeight();
		// Inclusive bounds test in screen coordinates against the tab bar's position and size.
		if(firstPointX>=x&&firstPointX<=x2&&firstPointY>=y&&firstPointY<=y2) {
			isPointInRadio = true;
		} else {
			isPointInRadio = false;
		}
	}
    

}
