/*
 * Mall category row that supports deleting itself after confirmation and being dragged to a new
 * position. setDragView must be called first: it stores the shared floating drag view, the
 * fragment, the outer scroller and the parent list, and it wires the delete panel buttons. While
 * isMoveEnable is set, dispatchTouchEvent consumes the touches and moves a bitmap snapshot of this
 * row with the finger, auto-scrolling near the screen edges. On release it rebuilds the parent's
 * child order from the row positions, renumbers the titles and saves the order.
 */
package com.weltetia.app.pad.mall;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.weltetia.app.pad.R;
import com.weltetia.app.pad.mall.bean.MallItemInfo;
import com.weltetia.common.utils.DPIUtil;

import java.util.ArrayList;

public class MallItemLayout extends FrameLayout {

	public static int MOVE_DIRECTION_UP = 0;
	public static int MOVE_DIRECTION_DOWN = 1;
	public static int MOVE_DIRECTION_DEFAULT = -1;

	/**
	 * Id of the row being dragged, shared by all rows; -1 means no row has claimed the drag yet.
	 */
	private static int currMoveID = -1; 
	private View dragView;
	/**
	 * Last raw screen Y of the finger, read by the auto-scroll task to choose a direction.
	 */
	int rawY;
	
	boolean isMoveEnable = false;
	boolean isLoading = false;
	boolean isNeedHideLoadingView =false;//标识是否需要删除loading框
	int moveDirection = MOVE_DIRECTION_DEFAULT;
	private View mSelf = null;
	int lastY = 0;
	MallFragment activity = null;
	MallAllItemLayout itemLayout = null;
	MallScrollView main_scroll = null;
	/**
	 * This default is replaced in each constructor by the dimension resource.
	 */
	private int scrolMoveGap = 30; // 滚动步进距离
	private int mPreviousy = 0;
	protected TextView mChildTitleTextView=null;//子类目标题的TextView
	protected MallGalleryLayout mChildGallery=null;//子类目的MallGalleryLayout
	protected DragControlLayout mChildControlLayout=null;
	protected FrameLayout mChildDeleteLayout=null;
	public MallItemLayout(Context context) {
		super(context);
		scrolMoveGap = (int)context.getResources().getDimension(R.dimen.mall_scrolMoveGap);
	}

	public MallItemLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		scrolMoveGap = (int)context.getResources().getDimension(R.dimen.mall_scrolMoveGap);
	}
	
	/**
	 * 必须要加入初始化
	 * @param dragview 浮动view
	 * @param activitys
	 * @param scroll
	 * @param itemLayouts
	 */
	public void setDragView(View dragview,MallFragment activitys,MallScrollView scroll,MallAllItemLayout itemLayouts){
		this.dragView = dragview;
		this.activity = activitys;
		mSelf = this;
		this.main_scroll = scroll;
		this.itemLayout = itemLayouts;
		this.mChildTitleTextView=(TextView)this.findViewById(R.id.mall_chlid_subtv);
		this.mChildGallery=(MallGalleryLayout)this.findViewById(R.id.mall_child_gallery);
		this.mChildControlLayout=(DragControlLayout)this.findViewById(R.id.mall_child_dragContorlLayout);
		this.mChildDeleteLayout=(FrameLayout)this.findViewById(R.id.mall_child_delete_layout);
		Button determine=(Button)mChildDeleteLayout.findViewById(R.id.mall_delete_layout_determine);
		Button cancel=(Button)mChildDeleteLayout.findViewById(R.id.mall_delete_layout_cancel);
		// Confirming deletes the stored item named by the MallItemInfo in this row's tag, removes
		// the row, then renumbers every remaining row as its child index, "F " and its name, e.g.
		// a row at index 2 named X reads "2F X".
		determine.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mChildGallery.deleteLayoutShow=false;
				MallItemInfo info=(MallItemInfo)mSelf.getTag();
				MallDataManager.deleteMallItem(activity.context, info.getId());
				itemLayout.removeView(mSelf);
				for(int i=0;i<itemLayout.getChildCount();i++){
					if(itemLayout.getChildAt(i) instanceof MallItemLayout){
						MallItemLayout itemL=(MallItemLayout)itemLayout.getChildAt(i);
						MallItemInfo infoI=(MallItemInfo)itemL.getTag();
						itemL.mChildTitleTextView.setText(i+"F "+infoI.getName());	
					}
				}
			}
		});
		// Cancelling only swaps the delete panel back to the drag controls; the row is kept.
		cancel.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mChildGallery.deleteLayoutShow=false;
				mChildDeleteLayout.setVisibility(View.GONE);
				mChildControlLayout.setVisibility(View.VISIBLE);
			}
		});
		
		
	}
	
	int lastAction = -1;
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (isMoveEnable) {
			
			// A first ACTION_DOWN is consumed and remembered, so a plain down-then-up tap is
			// consumed without starting a drag.
			if (ev.getAction() == MotionEvent.ACTION_DOWN) {
				lastAction = ev.getAction();
				return true; // 拦截掉自身事件
			}
			
			if (lastAction == MotionEvent.ACTION_DOWN && ev.getAction() == MotionEvent.ACTION_UP) {
				lastAction = -1;
				return true; // 拦截掉自身事件
			}
			
			// While another row owns the drag, this row consumes its own touches so they have no
			// effect.
			if (currMoveID != -1 && currMoveID != this.getId()) {
				// 拦截掉不是当前拖动对象的touch事件
				lastAction = ev.getAction();
				return true;
			}
			
			// ***** 以下的代码，都是从拖动对象(this)里执行 *****
			int iCurrenty = (int)ev.getY();
			int iDelty = iCurrenty - mPreviousy;
			rawY=(int)ev.getRawY();
			// A null handler means no auto-scroll loop is running yet, so only the first move
			// event of a drag starts one.
			if (main_scroll.mAutoScrollHandler == null) {
				// 初始化自动滚动Handler
				main_scroll.mAutoScrollHandler = new Handler();
				main_scroll.mAutoScrollHandler.postAtFrontOfQueue(new Runnable() {
					@Override
					public void run() {
						// 自动滚动任务
						main_scroll.mAutoScrollHandler.postDelayed(new Runnable() {
							@Override
							public void run() {
								// Example: with rows 200 px high, 6 children and a 700 px
								// viewport, 200 * 5 - 700 gives a limit of 300.
								int maxScroll = mSelf.getHeight() * (itemLayout.getChildCount()-1) - main_scroll.getHeight();
								int currscollBy = main_scroll.getScrollY();
								// Within 100 px of the screen bottom it scrolls down, and within
								// 150 px of the top it scrolls up. The floating view is shifted by
								// the same step so that it stays under the finger, and near a
								// limit the scroller snaps to maxScroll or 0.
								if (rawY > DPIUtil.getHeight()-100) {
									// 向下滚动
									if ((currscollBy + scrolMoveGap) <= maxScroll) {
										dragView.layout(dragView.getLeft(), dragView.getTop() + scrolMoveGap, 
												dragView.getRight(), dragView.getBottom() + scrolMoveGap); // 触发OnDraw
										main_scroll.scrollBy(0, scrolMoveGap);
									} else {
										main_scroll.scrollTo(0, maxScroll);
									}
								} else if (rawY < 150) {
									// 向上滚动
									if ((currscollBy - scrolMoveGap) >= 0) {
										main_scroll.scrollBy(0, -scrolMoveGap);
										dragView.layout(dragView.getLeft(), dragView.getTop() - scrolMoveGap, 
												dragView.getRight(), dragView.getBottom() - scrolMoveGap); // 触发OnDraw
									} else {
										main_scroll.scrollTo(0, 0);
									}
								}
								// The task reschedules itself every 25 ms until the drop clears
								// isMoveEnable.
								if (isMoveEnable) {
									main_scroll.mAutoScrollHandler.postDelayed(this, 25);
								}
							}
						}, 25);
					}
				});
			}
			
			// On the first move with no owner, this row is drawn into the floating view and then
			// hidden, so only the copy is seen.
			if (currMoveID == -1) { 
				// 初始化拖动的点
				dragView.setBackgroundDrawable(new BitmapDrawable(getViewBitmap(this)));
				dragView.setVisibility(View.VISIBLE);
				this.setVisibility(View.INVISIBLE);
				lastY = iCurrenty; // 开始拖动的坐标
			} else if (MotionEvent.ACTION_UP == ev.getAction()) {
				// 手指抬起的时候
				this.postDelayed(new Runnable() {
					@Override
					public void run() {
						if (MallFragment.isMoveing) {
							// 如果自身没有刷新完毕则等待
							mSelf.postDelayed(this, 20);
							return;
						}
						// 栏目重新排序
						View[] views = new View[itemLayout.getChildCount()]; 
						for (int i = 0; i < views.length; i++) {
							View view = itemLayout.getChildAt(i);
							if (view != dragView) {
								views[(view.getBottom() / mSelf.getHeight()) - 1] = view;
							} else {
								views[views.length - 1] = view;	
							}
						}
						itemLayout.removeAllViews();
						// Layout requests stay off while the children are re-added, and a single
						// requestLayout follows at the end.
						itemLayout.isCanRequestLayotu = false; // 关闭重绘
						currMoveID = -1; // 释放
						lastAction = -1; // 动作标识释放
						MallScrollView.isScroll = true; // 解冻主界面
						ArrayList<MallItemInfo> mallitem = new ArrayList<MallItemInfo>();
						for (int i = 0; i < views.length; i++) {
							itemLayout.addView(views[i]);
							if (views[i] instanceof MallItemLayout) {
								MallItemLayout layout = (MallItemLayout)views[i];
								layout.mChildGallery.requestLayout(); // 重绘gallery
								MallItemInfo info=(MallItemInfo)layout.getTag();//更改顺序
								layout.mChildTitleTextView.setText(i+"F "+info.getName());
								// 拖拽后移除loading框
								layout.hideLoadingView();
								mallitem.add(info);
							}
						}
						
						// 保存栏目顺序
						MallDataManager.sequenceMallItem(mSelf.getContext(), mallitem);
						itemLayout.isCanRequestLayotu = true; // 开启重绘
						itemLayout.requestLayout(); // 触发重绘
						
						mSelf.setVisibility(View.VISIBLE);	
						dragView.setVisibility(View.GONE);
						// The snapshot bitmap is detached from the floating view and then
						// recycled.
						BitmapDrawable drawable = (BitmapDrawable)dragView.getBackground();
						Bitmap b = drawable.getBitmap();
						dragView.setBackgroundDrawable(null); // 清空背景
						if (b != null) {
							b.recycle();
						}
						isMoveEnable = false;
						
						// Clearing the handler lets the next drag start a fresh auto-scroll loop.
						main_scroll.mAutoScrollHandler = null; // 释放自动滚动Handler
						return;
					}
				}, 20);
				return true;
			}
			// 此时，才能真正的获取到触发拖动的元素对象
			currMoveID = this.getId();
			if (iDelty != 0) {
				// 动态改变当前view的位置
				dragView.layout(this.getLeft(), this.getTop() - this.getHeight()/2 + iDelty, 
						this.getRight(), this.getTop() - this.getHeight()/2 + iDelty + this.getHeight());
				activity.moveItem(mSelf, dragView.getBottom() - dragView.getHeight()/2);
				itemLayout.invalidate();
			}
			// Because iDelty is iCurrenty minus mPreviousy, this line keeps mPreviousy at its
			// earlier value, so every delta is measured from the same reference.
			mPreviousy = iCurrenty - iDelty;
			lastAction = ev.getAction();
			return true;
		} else {
			// When not dragging, the action is still recorded, then normal dispatch handles the
			// event.
			lastAction = ev.getAction();
			return super.dispatchTouchEvent(ev);
		}
		
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}
	
	/**
	 * 获取需要移动的对象的截图
	 * @param view 要截图的view
	 * @return 截图
	 */
	private Bitmap getViewBitmap(View view) {
		// The snapshot uses RGB_565 at this row's size, so it has no alpha channel.
		Bitmap bitmap = Bitmap.createBitmap(this.getWidth(), this.getHeight(), Bitmap.Config.RGB_565);
		Canvas canvas = new Canvas(bitmap);
		view.draw(canvas);
		return bitmap;
	}
	
	/**
	 * 标记是否需要删除loading框，在绘制完数据以后
	 * @param tf
	 */
	public void isHideLoadingView(boolean tf){
		isNeedHideLoadingView=tf;
		this.hideLoadingView();
	}
	/**
	 * 删除loading框
	 */
	public void hideLoadingView(){
		// While the main scroller is frozen the loading view is kept and the flag stays set, so a
		// later call, such as the one made after a drop, removes it.
		if(isNeedHideLoadingView&&MallScrollView.isScroll){
			FrameLayout loading=(FrameLayout)mSelf.findViewById(R.id.mall_child_loading);
			if(loading!=null)
				((MallItemLayout)mSelf).removeView(loading);
			isNeedHideLoadingView=false;
		}
	}
}
