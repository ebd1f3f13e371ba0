/*
 * Scroll view for the product page that reports scroll changes to an optional listener. Once init
 * has supplied a quantity field and an activity, a touch outside that field fills an empty
 * quantity with 1 and hides the soft keyboard.
 */
package com.weltetia.app.pad.product;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.weltetia.app.pad.MainActivity;
import com.weltetia.app.pad.utils.ui.MyScrollView;
import com.weltetia.common.utils.ui.PositionUtils;

public class ProductNewScrollView extends MyScrollView {

	ProductNewScrollView  mainScrollView;
	
	private MainActivity mainActivity;
	private EditText productNumberEt;
	
	private OnProductScrollChangedListener listener;
	public ProductNewScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
	}
	
	
	public ProductNewScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		
	}
	
	public ProductNewScrollView(Context context) {
		super(context);
	}
	
	/**
	 * Must be called before touches for the quantity handling to work. A non-null field needs a
	 * non-null activity, which onTouchEvent uses to reach the input method service.
	 */
	public void init(EditText et , ProductNewScrollView mainScrollView,MainActivity mainActivity) {
		this.productNumberEt = et;
		this.mainScrollView = mainScrollView;
		this.mainActivity = mainActivity;
	}
	
	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		// The listener is told first, then the superclass handles the change.
		if(listener!=null){
			listener.onScrollChanged(l, t, oldl, oldt);
		}
		
		super.onScrollChanged(l, t, oldl, oldt);
	}


	public OnProductScrollChangedListener getListener() {
		return listener;
	}


	public void setListener(OnProductScrollChangedListener listener) {
		this.listener = listener;
	}
	
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// 触摸点不在数量输入框内时，补全空值并收起软键盘
		if(this.productNumberEt!=null){
			// Raw screen coordinates are used for the hit test. The check runs for every action,
			// not just the first touch, and the event still goes on to normal scrolling.
			float x = event.getRawX();
			float y = event.getRawY();
			
			if(!PositionUtils.checkDownPointerInView(this.productNumberEt, x, y)){
				String numberString = this.productNumberEt.getText().toString();
				if(TextUtils.isEmpty(numberString)){
					this.productNumberEt.setText("1");
				}
				InputMethodManager imm = (InputMethodManager) mainActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(mainActivity.getWindow().getDecorView().getWindowToken(), 0);
			}
		}
		return super.onTouchEvent(event);
	}
	
	
}
