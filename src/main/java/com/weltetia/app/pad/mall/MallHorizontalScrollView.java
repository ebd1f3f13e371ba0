/*
 * Horizontal scroller for a MallGalleryLayout, which is read lazily as its first child. It ignores
 * touches while the gallery's delete panel is shown. On every fifth scroll callback it tells each
 * non-progress child whether any part of it is on screen. When a callback reports no horizontal
 * change and the viewport's right edge reaches the content's end, it asks the gallery to add data.
 */
package com.weltetia.app.pad.mall;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ProgressBar;

public class MallHorizontalScrollView extends HorizontalScrollView{
	
	private MallGalleryLayout layout=null;
	int index=0;//优化滚动时刷新的变量
	public MallHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
    	if(layout==null)
			layout=(MallGalleryLayout)getChildAt(0);
    	if(layout.deleteLayoutShow){
    		return false;
    	}
        return super.onTouchEvent(ev);
    } 
    
	@Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		if(layout==null)
			layout=(MallGalleryLayout)getChildAt(0);
		int childCount=layout.getChildCount();
		
		// Only every fifth callback walks the children, because index counts up to 5 and is then
		// reset.
		if(index==5){//滚动的时候，只显示可视的项
			Rect r=new Rect();
			boolean tf;
			for(int i=0;i<childCount;i++){
				View v=layout.getChildAt(i);
				if(v instanceof ProgressBar)
					continue;
				tf=v.getLocalVisibleRect(r);
				((AutoRecycleView)v).isImageShow(tf);
			}
			index=0;
		}
		index++;
		if(childCount>0&&l==oldl){//滚动到结尾处增加数据
			int width=this.getWidth()+l;
			// The content width assumes every child is as wide as the first, e.g. 10 children of
			// 200 px give 2000, matched when the width is 800 and l is 1200.
			int allMaxWidth=childCount*layout.getChildAt(0).getWidth();
			if(width==allMaxWidth)
				layout.addData();
		}
		super.onScrollChanged(l, t, oldl, oldt);
    }

}
