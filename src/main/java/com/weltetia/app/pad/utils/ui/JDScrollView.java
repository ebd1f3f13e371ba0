/*
 * Scroll view that, after each measure pass, compares its height against a minimum set once at
 * construction and, when short, raises its own layout height and that of a LinearLayout first
 * child to the minimum. Raising the height also sets a flag and makes the view focusable and
 * request focus. Callers read the flag through needFocusFirst.
 */
package com.weltetia.app.pad.utils.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.weltetia.common.utils.DPIUtil;

/***
 * 高度小于最小高度时，把自身及第一个LinearLayout子控件的高度撑到最小高度。
 *
 */
public class JDScrollView extends ScrollView {
    private int minHeight;

    /**
     * 高度被撑到最小高度后置为true，表示需要先获取焦点
     */
    private boolean needFoucsFirst = false;

    public JDScrollView(Context context) {
        super(context);
        init(context);
    }

    public JDScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public JDScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        // The minimum is 506 dp, converted to pixels once by DPIUtil.dip2px.
        minHeight = DPIUtil.dip2px(506.0F);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // -1 is the sentinel meaning the height is already at least the minimum and nothing
        // changes.
        int tempFixHeight = -1;
        // getHeight() is the size from the previous layout, so it is 0 before the first layout and
        // the branch runs then.
        if (this.getHeight() < minHeight) {
            tempFixHeight = minHeight;
        }
        if (tempFixHeight != -1) {
            ViewGroup.LayoutParams params = this.getLayoutParams();
            params.height = tempFixHeight;
            // Passing the same mutated params object back requests a new layout so the new height
            // takes effect.
            this.setLayoutParams(this.getLayoutParams());
            if (getChildCount() > 0) {
                View child = this.getChildAt(0);
                if (child != null) {
                    // Only a LinearLayout first child is stretched; any other child type keeps its
                    // height.
                    if (child instanceof LinearLayout) {
                        child.getLayoutParams().height = tempFixHeight;
                    }
                }
            }
            // Once set, nothing in this class resets the flag to false.
            needFoucsFirst = true;
            setFocusable(true);
            requestFocus();
        }
    }

    /**
     * 是否需要先获取焦点
     *
     * @return 高度被撑到最小高度后为true
     */
    public boolean needFocusFirst() {
        return needFoucsFirst;
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
    }

}
