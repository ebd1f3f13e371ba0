/*
 * Horizontal scroller for DragLifeLayout. It stops scrolling on its own during a drag and instead
 * auto-scrolls when the finger comes near an edge. The static canScrollView flag, cleared and
 * restored by DragLifeLayout, controls interception and touch handling, so events reach the
 * dragged item. Auto-scroll runs on a Handler every 25 ms and stops after ACTION_UP.
 */
package com.weltetia.app.pad.mall;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;

public class DragLifeScrollView extends HorizontalScrollView {
	private Handler mAutoScrollHandler = null;
	private int scrolMoveGap = 10;
	/**
	 * Static, so it is shared by every instance, and it is reset to true whenever one is
	 * constructed.
	 */
	public static boolean canScrollView = true;
	private DragLifeScrollView mScroll = null;
	public DragLifeScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroll = this;
		canScrollView = true;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if(canScrollView){
			return super.onInterceptTouchEvent(ev);
		}else{
			return false;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if(canScrollView){
			return super.onTouchEvent(ev);
		}else{
			return false;
		}
	}
	int x;
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Assumes the first child is a DragLifeLayout. A non-empty layout means LoadItem has run,
		// so mDragView exists.
		final DragLifeLayout layout = (DragLifeLayout)mScroll.getChildAt(0);
		
		if(layout.getChildCount()>0){
			if(layout.mDragView.getVisibility()==View.VISIBLE){
				x = (int) ev.getX();
				// The null check starts at most one auto-scroll loop per gesture.
				if(mAutoScrollHandler==null){
					mAutoScrollHandler = new Handler();
					mAutoScrollHandler.postDelayed(new Runnable() {
						
						@Override
						public void run() {
							// The upper scroll limit is the layout's width minus one child's width
							// and the viewport width.
							int scroll_cur_rq = layout.getWidth()-layout.getChildAt(0).getWidth()-mScroll.getWidth();
							int currscollBy = mScroll.getScrollX();
							if (x > mScroll.getWidth() - 100) {
								if ((scrolMoveGap + currscollBy) <= scroll_cur_rq) {
									mScroll.scrollBy(scrolMoveGap, 0);
									// The drag view shifts by the same 10 px, so it stays under
									// the finger as the content scrolls.
									layout.mDragView.layout(layout.mDragView.getLeft()+scrolMoveGap, layout.mDragView.getTop(), layout.mDragView.getRight()+scrolMoveGap, layout.mDragView.getBottom());
								} else {
									mScroll.scrollTo(scroll_cur_rq, 0);
								}
							} else if (x < 150) {
								if ((currscollBy - scrolMoveGap) >= 0) {
									mScroll.scrollBy(-scrolMoveGap, 0);
									layout.mDragView.layout(layout.mDragView.getLeft()-scrolMoveGap, layout.mDragView.getTop(), layout.mDragView.getRight()-scrolMoveGap, layout.mDragView.getBottom());
								} else {
									mScroll.scrollTo(0, 0);
								}
							}
							if (!canScrollView) {
								if (mAutoScrollHandler != null) {
									mAutoScrollHandler.postDelayed(this, 25);
								}
							}
						}
					}, 25);
				}
			}
		}
		// Clearing the handler ends the loop at its next check and lets the next drag start a new
		// one.
		if(ev.getAction()==MotionEvent.ACTION_UP){
			mAutoScrollHandler = null;
		}
		return super.dispatchTouchEvent(ev);
	}
	
}
