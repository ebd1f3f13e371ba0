/*
 * Holds the touch and click listeners for a mall floor's control buttons; each listener expects
 * its button to sit two parents below a MallItemLayout.
 */
package com.weltetia.app.pad.mall;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.weltetia.app.pad.PadApplication;
import com.weltetia.app.pad.R;
import com.weltetia.app.pad.utils.ui.JDToast;

public class DragControlLayout extends FrameLayout {

	
	public DragControlLayout(Context context,AttributeSet attrs) {
		super(context, attrs);
	}	
	public OnTouchListener childTouch = new OnTouchListener() {
		
		@Override
		public boolean onTouch(View pv, MotionEvent event) {
			MallItemLayout mallitem = (MallItemLayout) pv.getParent().getParent();
			// Pressing the move handle turns on dragging and stops MallScrollView from scrolling,
			// but only when itemLayout holds more than three children; otherwise a toast says
			// dragging is not allowed.
			if(pv.getId() == R.id.mall_control_move && event.getAction() == MotionEvent.ACTION_DOWN) {
				 if (mallitem.itemLayout.getChildCount() > 3) {
					 mallitem.isMoveEnable = true;
					 MallScrollView.isScroll = false;
				} else {
					JDToast.toast(PadApplication.getInstance_2().getMainActivity().getCurrentMyActivity().getThisActivity(), "必须有2个楼层以上才可拖动", Toast.LENGTH_SHORT);
				}
			}
			// Returning false leaves the event to other handlers.
			return false;
		}
	};
	public OnClickListener childClick = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.mall_control_delete) {
				MallItemLayout parentView = (MallItemLayout) v.getParent().getParent();
				TextView tv  = (TextView) parentView.mChildDeleteLayout.findViewById(R.id.mall_delete_layout_tips);
				String title = parentView.mChildTitleTextView.getText().toString();
				// Keeps the title after its first space, so "3F Phones" gives "Phones"; with no
				// space, indexOf gives -1 and the whole title is kept.
				String ask = v.getContext().getString(R.string.mall_query_delete, title.substring(title.indexOf(" ")+1, title.length()));
				tv.setText(ask);
				parentView.mChildDeleteLayout.setVisibility(View.VISIBLE);
				parentView.mChildGallery.deleteLayoutShow =true;
				parentView.mChildControlLayout.setVisibility(View.GONE);
			}
			
		}
	};
	
}
