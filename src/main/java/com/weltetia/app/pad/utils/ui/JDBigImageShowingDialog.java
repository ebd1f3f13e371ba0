/*
 * Shows images in a gallery inside a transparent dialog, with a row of indicator bars under it. A
 * selection listener paints the bar for the current item red and the previous one grey, and
 * oldPosition tracks the highlighted bar. A tap that hits no gallery child closes the dialog. The
 * dismiss paths drop the listener and view references.
 */
package com.weltetia.app.pad.utils.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.weltetia.app.pad.R;
import com.weltetia.app.pad.frame.MyActivity;
import com.weltetia.app.pad.utils.InflateUtil;
import com.weltetia.app.pad.utils.jdmath.JDMath;
import com.weltetia.common.entity.Image;
import com.weltetia.common.utils.DPIUtil;
import com.weltetia.common.utils.ui.PositionUtils;

import java.lang.ref.SoftReference;
import java.util.List;
import java.util.Map;

public class JDBigImageShowingDialog extends Dialog {
	private static final String TAG = "JDBigImageShowingDialog";
	private MyActivity activity;
	private JDSinglePageGallery gallery;
	/**
	 * Index of the bar that is currently highlighted; -1 means none.
	 */
	private int oldPosition = -1;
	private LinearLayout cursorContent;
	
	public JDBigImageShowingDialog(MyActivity activity, View view,List<Image> imageList) {
		// -1 leaves the choice of the starting image to the last constructor.
		this(activity, view, imageList , -1);
	}

	public JDBigImageShowingDialog(MyActivity activity, View view, List<Image> imageList, int selectimgPosition) {
		this(activity, view, imageList, null, selectimgPosition);
	}

	/**
	 * 大图显示对话框
	 * @param activity
	 * @param view
	 * @param imageList
	 * @param imageCache
	 * @param selectimgPosition 初始选中的图片位置，-1表示未指定
	 */
	public JDBigImageShowingDialog(MyActivity activity, View view,
			List<Image> imageList,
			Map<String, SoftReference<Bitmap>> imageCache, int selectimgPosition) {
		
		super(activity.getActivity(), R.style.transparentDialog);
		this.activity = activity;
		oldPosition = selectimgPosition;
		gallery = (JDSinglePageGallery) view
				.findViewById(R.id.jd_single_page_layout_gallery);
		gallery.initData(activity, imageList);
		
		// Returning false lets the gallery still receive each event, so swipes keep working.
		gallery.setOnTouchListener(new View.OnTouchListener() {
			private float downX;
			private float downY;

			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN: {
					downX = event.getRawX();
					downY = event.getRawY();
					break;
				}
				case MotionEvent.ACTION_UP: {
					// Only horizontal travel is checked: under 10 px between down and up counts as
					// a tap.
					if (Math.abs(event.getRawX() - downX) < 10) {// 划动对比最开始是否超过10的范围
						boolean state = true;
						if (gallery != null) {
							for (int i = 0; i < gallery.getChildCount(); i++) {
								if (PositionUtils.checkDownPointerInView(
										gallery.getChildAt(i), downX, downY)) {
									state = false;
								}
							}
							// The dialog closes only if the tap point lies in none of the
							// gallery's children.
							if (state) {
								dismiss();
							}
						}
					}
					break;
				}
				}

				return false;
			}
		});
		gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

			}
		});
		// Releases the touch listener and views so the dialog holds no references to them.
		setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				if (gallery != null) {
					gallery.setOnTouchListener(null);
					gallery = null;
				}
				cursorContent = null;
			}
		});
		cursorContent = (LinearLayout) view
				.findViewById(R.id.jd_single_page_layout_cursor);
		// Bars must exist before setSelection below fires the selection listener, which indexes
		// into them.
		createCursor(imageList.size());
		setContentView(view);
		gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {

				if (cursorContent != null && cursorContent.getChildCount() >= 1) {
					// Resets the previous bar to grey before highlighting the new one.
					if (oldPosition != -1) {
						cursorContent.getChildAt(oldPosition)
								.setBackgroundColor(0xffe6e6e6);
					}
					if (cursorContent.getChildCount() > 1) {
						cursorContent.getChildAt(position).setBackgroundColor(
								0xffed0000);
						oldPosition = position;
					}
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
		// With no position given, the first image is selected only when there is more than one.
		// With a single image no bars exist and oldPosition stays -1.
		if (oldPosition != -1) {
			gallery.setSelection(oldPosition);
		} else {
			if (imageList.size() > 1) {
				gallery.setSelection(oldPosition = 0);
			}
		}
	}
	/**
	 * 初始化底部指示条，根据屏幕宽度计算每个指示条的宽度
	 * @param nums
	 */
	public void createCursor(int nums){
		// For zero or one image no bars are added, and the container keeps the layout's
		// visibility.
		if(nums>1){
			// Example: screen width 1080 and 4 images give 1080/4 - 6 = 264 px, then capped at 30
			// dp in pixels.
			int w=JDMath.getCursorWidth(nums, DPIUtil.getWidth(), DPIUtil.dip2px(30), 6);
			cursorContent.setVisibility(View.VISIBLE);
			for(int i=0;i<nums;i++){
				View view=InflateUtil.inflate(R.layout.cursor_item, null);
				LinearLayout.LayoutParams par=new LinearLayout.LayoutParams(w,DPIUtil.dip2px(5));
				// The 3 px margins on each side add up to the 6 px subtracted as splitWidth.
				par.setMargins(3, 0, 3, 0);
				view.setLayoutParams(par);
				view.setBackgroundColor(0xffe6e6e6);
				cursorContent.addView(view);
			}
		}
	}
	
	@Override
	public void dismiss(){
		// References are cleared after the base dismiss; the dismiss listener also clears gallery,
		// which is why it checks for null.
		super.dismiss();	
		activity=null;
		gallery=null;
		System.gc();
	}
}
