/*
 * Vertical scroller holding the mall's category rows. While the static isScroll is false, both
 * touch hooks return false, so the scroller neither intercepts touches nor scrolls during a drag.
 * The constructor resets both statics because they outlive any one instance. mAutoScrollHandler is
 * created and cleared by the drag code in MallItemLayout.
 */
package com.weltetia.app.pad.mall;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.weltetia.app.pad.R;

public class MallScrollView extends ScrollView{

	public static boolean isScroll = true;
	public static boolean isEditState = false;
    /**
     * A non-null value stops later move events from starting a second auto-scroll loop.
     */
    Handler mAutoScrollHandler; // 拖动时自动滚动用的Handler
    
	public LinearLayout mChildAllItemLayout=null;
	
	public MallScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		isScroll = true;
		isEditState = false;
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// 拖动时，不允许滚动主界面
		if (!isScroll) {
			return false;
		}
		return super.onInterceptTouchEvent(ev);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// 拖动时，不允许滚动主界面
		if (!isScroll) {
			return false;
		}
		return super.onTouchEvent(ev);
	}
	
	@Override
	//ScrollView中的MallItemLayout子项只加载可视的项
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		// On every vertical scroll callback, galleries of items with any part on screen are told
		// to show their data (ShowData loads only a gallery that is still empty).
		if(t!=oldt){
			mChildAllItemLayout=(LinearLayout)this.findViewById(R.id.mall_item_layout);
			int length=mChildAllItemLayout.getChildCount(); 
			Rect r=new Rect();
			for(int i=0;i<length;i++){
				View view=mChildAllItemLayout.getChildAt(i);
				if(view instanceof MallItemLayout){
					MallItemLayout itemLayout=(MallItemLayout)view;
					// getLocalVisibleRect returns false when no part of the row is inside the
					// visible area.
					if(itemLayout.getLocalVisibleRect(r)){
						itemLayout.mChildGallery.ShowData();
					}
				}
			}
		}
		super.onScrollChanged(l, t, oldl, oldt);
    }
}
