/*
 * Builds the "my mall" screen as a vertical stack of category rows called floors, inside a custom
 * scroll view. A header row comes first, then one inflated row per stored item info, then a hidden
 * placeholder view. The fragment registers with MallDataManager, so an item passed to upDateUI is
 * inserted directly under the header and every floor label is renumbered. moveItem takes a dragged
 * row and a Y coordinate, marks which visible rows must shift up or down by one row height, and
 * animates them in fifth-of-a-row steps posted to a Handler, guarded by the static isMoveing flag.
 * The edit button flips a static edit flag that shows or hides each row's control layer.
 */
package com.weltetia.app.pad.mall;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weltetia.app.pad.R;
import com.weltetia.app.pad.category.CategoryPopupWindow;
import com.weltetia.app.pad.frame.ApplicationManager;
import com.weltetia.app.pad.frame.MyActivity;
import com.weltetia.app.pad.frame.TaskModule;
import com.weltetia.app.pad.mall.bean.MallItemInfo;
import com.weltetia.app.pad.product.ProductListFragment;
import com.weltetia.app.pad.utils.InflateUtil;
import com.weltetia.common.entity.SourceEntity;
import com.weltetia.common.utils.CommonUtil;
import com.weltetia.common.utils.DPIUtil;

import java.util.ArrayList;

/**
 * 我的商城
 */
public class MallFragment extends MyActivity implements View.OnClickListener,DataChangeLitener{
	
	private String TAG = "MallFragment";
	/**
	 * Static, so it is shared by every instance; moveItem sets it and clears it when no target row
	 * is found or when the animation finishes.
	 */
	static boolean isMoveing = false;//该全局变更表示是否正在移动，当一个view被拖动时，此值为true，反之为false
	LayoutInflater inflater;
	/**
	 * Initial rows are appended in list order; rows from upDateUI go to the end of this list even
	 * though they are placed at layout index 1.
	 */
	ArrayList<MallItemLayout> array = new ArrayList<MallItemLayout>();//所有item 用于动画拖动时所有item必须存放在数组里
	ArrayList<MallItemInfo> MallItemInfos = new ArrayList<MallItemInfo>();

	ImageView mAddItemButton;
	ImageView mEditItemButton;
	
	View mDragView = null;//拖动时出现的view，其大小位置和拖动的view相同，用于占位,显示被移动view的位置或新位置
	MallScrollView mall_main_scroll = null;//该view的处理OnTouch和Scroll和动画刷新
	MallAllItemLayout mAllItemLayout = null;//做动画用
	/**
	 * Read from a dimension resource in initChildView; it is both each row's layout height and the
	 * divisor that turns a pixel bottom into a row index in moveItem.
	 */
	protected int childHeight = 0;//子View的高度
	Rect lastHitRect = null;//拖动最后到的下的rect,用于动画判断
	
	/**
	 * Counts down the pixels still to animate; the posted runnable stops when it reaches 0.
	 */
	int moveItemHeight = 0;//每次移动后递减，目的是等于0是，停止本次的动画，需要重新开始下一次动画
	int hideItem = 0;//拖动的view将要移动excel中的第几行
 	Handler handler = new Handler();//动画需要

	Context context = null;
	
	/**
	 * Starts at 0, which equals STATUS_NORMAL; only isMoveAndDeleteModel changes it.
	 */
	private int mStatus;
	
	private final int STATUS_EDIT = 1;
	private final int STATUS_NORMAL = 0;
	
	


	/* (non-Javadoc)
	 * @see com.weltetia.app.pad.frame.MyActivity#realCreateViewMethod(android.view.LayoutInflater, android.view.ViewGroup)
	 */
	@Override
	protected View realCreateViewMethod(LayoutInflater inflater,
			ViewGroup container) {
		View parentView = InflateUtil.inflate(R.layout.mall_main, null);
		// context must be set before initChildView, which uses it to load the item infos and build
		// mDragView.
		context = this.getThisActivity();
		initSelfView(parentView);
		initChildView();
		// Registered only after the initial rows exist; onDestroy removes this registration.
		MallDataManager.addDataChangeLitener(this);
		return parentView;
	}
	
	
	@Override
	public void onDestroy() {
		MallDataManager.removeDataChangeLitener(this);
		super.onDestroy();
	}

	@Override
	public void upDateUI(MallItemInfo info) {
		// Adds a single new category row at runtime, set up the same way as the rows built in
		// initChildView.
		MallItemInfos.add(info);
		MallItemLayout view = (MallItemLayout)InflateUtil.inflate(R.layout.mall_sublayout, null);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, childHeight);
		view.setLayoutParams(lp);
		view.setTag(info);
		view.setDragView(mDragView, this, mall_main_scroll, mAllItemLayout);
		TextView tv = (TextView)view.findViewById(R.id.mall_chlid_subtv);
		tv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				MallItemLayout  parent = (MallItemLayout) v.getParent();
				MallItemInfo info = (MallItemInfo) parent.getTag();
				
				ProductListFragment.ProductListTM productList = new ProductListFragment.ProductListTM();
				Bundle bundle = new Bundle();
				bundle.putString("cid", info.getId());
				bundle.putString("keyWord", info.getName());
				bundle.putString("levelFirst", info.getCategory_level_1());
				bundle.putString("levelSecond", info.getCategory_level_2());
				bundle.putSerializable("source", new SourceEntity("my_mall"));
				productList.setBundle(bundle);
				ApplicationManager.go(productList); 
			}
		});
		DragControlLayout controlLayout = (DragControlLayout)view.findViewById(R.id.mall_child_dragContorlLayout);
		if(MallScrollView.isEditState){
			controlLayout.setVisibility(View.VISIBLE);
		}
		ImageView delete = (ImageView)view.findViewById(R.id.mall_control_delete);
		ImageView move = (ImageView)view.findViewById(R.id.mall_control_move);
		move.setOnTouchListener(controlLayout.childTouch);
		delete.setOnClickListener(controlLayout.childClick);
		MallGalleryLayout galleryLayout = (MallGalleryLayout) view.findViewById(R.id.mall_child_gallery);
		// Unlike initChildView, which fetches only the first three rows, a row added here always
		// fetches its gallery at once.
		galleryLayout.ShowData();
		// Index 1 puts the new row right after the header added first in initChildView.
		this.mAllItemLayout.addView(view,1);
		array.add(view);
		// Relabels every row by its child index; because the header sits at index 0, the first row
		// reads "1F". Example: header, A, B, placeholder plus new C gives header, C, A, B, so the
		// labels are C "1F", A "2F", B "3F". The placeholder is not a MallItemLayout and is
		// skipped.
		for(int i =0 ; i< mAllItemLayout.getChildCount(); i++){
			View v = mAllItemLayout.getChildAt(i);
			if(v instanceof MallItemLayout){
				v.setId(i);
				MallItemInfo mii = (MallItemInfo) v.getTag();
				TextView titleTv = (TextView)v.findViewById(R.id.mall_chlid_subtv);
				titleTv.setText(i+"F "+mii.getName());
			}
		}
	}
	
	
	/**
	 * 加载自己
	 * @param parentView
	 */
	private void initSelfView(View parentView) {
		mall_main_scroll = (MallScrollView) parentView.findViewById(R.id.mall_main_scroll);
		mAllItemLayout = (MallAllItemLayout) parentView.findViewById(R.id.mall_item_layout);
		mAddItemButton = (ImageView)parentView.findViewById(R.id.mall_add_item);
		mEditItemButton = (ImageView)parentView.findViewById(R.id.mall_edit_item);
		mAddItemButton.setOnClickListener(this);
		mEditItemButton.setOnClickListener(this);
		
	}
	
	/**
	 * 初始化所有子View
	 */
	private void initChildView() {
		// Replaces the field's initial empty list with the stored infos.
		this.MallItemInfos = MallDataManager.getMallItemInfo(context);
		childHeight = (int)getResources().getDimension(R.dimen.mall_child_height);
		inflater = (LayoutInflater) getThisActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
		mDragView = new View(context);
		LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, childHeight);
		// With a left margin of the screen width the placeholder sits off-screen horizontally, and
		// it also starts GONE.
		lp1.setMargins(DPIUtil.getWidth(), 0, 0, 0);//偏移屏宽
		mDragView.setLayoutParams(lp1);
		mDragView.setVisibility(View.GONE);
		// Added first so the header is child 0, which the renumbering in upDateUI relies on.
		mAllItemLayout.addView(getLifeView(inflater));
		for(int i =0 ; i< MallItemInfos.size(); i++){
			MallItemInfo info = MallItemInfos.get(i);
			MallItemLayout view = (MallItemLayout)InflateUtil.inflate(R.layout.mall_sublayout, null);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, childHeight);
			view.setLayoutParams(lp);
			// The id is the zero-based list index, while the label uses i+1.
			view.setId(i);
			view.setTag(info);
			view.setDragView(mDragView, this, mall_main_scroll, mAllItemLayout);
			TextView tv = (TextView)view.findViewById(R.id.mall_chlid_subtv);
			tv.setText((i+1)+"F "+info.getName());
			tv.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					MallItemLayout  parent = (MallItemLayout) v.getParent();
					MallItemInfo info = (MallItemInfo) parent.getTag();
					
					ProductListFragment.ProductListTM productList = new ProductListFragment.ProductListTM();
					Bundle bundle = new Bundle();
					bundle.putString("cid", info.getId());
					bundle.putString("keyWord", info.getName());
					bundle.putString("levelFirst", info.getCategory_level_1());
					bundle.putString("levelSecond", info.getCategory_level_2());
					bundle.putSerializable("source", new SourceEntity("my_mall"));
					productList.setBundle(bundle);
					ApplicationManager.go(productList);
				}
			});
			DragControlLayout controlLayout = (DragControlLayout)view.findViewById(R.id.mall_child_dragContorlLayout);
			if(MallScrollView.isEditState){
				controlLayout.setVisibility(View.VISIBLE);
			}
			ImageView delete = (ImageView)view.findViewById(R.id.mall_control_delete);
			ImageView move = (ImageView)view.findViewById(R.id.mall_control_move);
			move.setOnTouchListener(controlLayout.childTouch);
			delete.setOnClickListener(controlLayout.childClick);
			MallGalleryLayout galleryLayout = (MallGalleryLayout) view.findViewById(R.id.mall_child_gallery);
			//只加载前三项的displayView，延迟加载
			if(i<3){
				galleryLayout.ShowData();
			}
			mAllItemLayout.addView(view);
			array.add(view);
		}
		//放在最后
		mAllItemLayout.addView(mDragView);
	}
	
	private View getLifeView(LayoutInflater inflater) {
		View view = InflateUtil.inflate(R.layout.mall_life_help, null);
		LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, childHeight);
		view.setLayoutParams(lp2);
		return view;
	}
	
	/**
	 * 根据Y判断用户想要把view移到哪个位置
	 * @param moveY
	 * @return
	 */
	private int getToItem(int moveY) {
		// Scans visible rows in list order and returns the list index of the first whose hit rect
		// contains (0, moveY). It records that rect in lastHitRect and returns -1 if none matches.
		// Because x is fixed at 0, a row matches only if its rect covers the parent's left edge.
		for (int i = 0; i < array.size(); i++) {
			MallItemLayout view = array.get(i);
			if (view.getVisibility() == View.VISIBLE) {
				Rect r = new Rect();
				view.getHitRect(r);
				if (r.contains(0, moveY)) {
					lastHitRect  = r;
					return i;
				}
			}
		}
		return -1;
	}


	/**
	 * 这里需要做动画,将正在移动的分类排开，空出位置放置正在移动的分类<br>
	 * @param currDragView 当前正在移动的view
	 * @param moveY 当前拖动到的Y坐标
	 */
	public void moveItem(final View currDragView,final int moveY) {
		// Calls made while an animation runs are ignored. lastHitRect is therefore fixed until the
		// animation ends, because getToItem runs only when isMoveing is false.
		if (!isMoveing){
			isMoveing = true;
			// Row index from the bottom edge: with childHeight 200 and bottom 600, 600/200-1 = 2,
			// counting the header as row 0.
			hideItem = currDragView.getBottom()/childHeight-1;//当前原位置item在excel中的哪一行
			int item = getToItem(moveY);//根据moveY判断最后预想移动到那个位置
			// Nothing visible lies under moveY, so the flag is released and nothing moves.
			if(item < 0){
				isMoveing = false;
				return;
			}
			int toItem = lastHitRect.bottom/childHeight-1;//最终想要移动excel的位置出现在第几行
			for (int i = 0; i < array.size(); i++) {
				MallItemLayout view = array.get(i);
				if (view.getVisibility() == View.VISIBLE) {
					int itemId = view.getBottom()/childHeight-1;
					// Example: hideItem 4, toItem 2 makes rows 2 and 3 move down. hideItem 2,
					// toItem 4 makes rows 2 to 4 move up, since itemId equal to hideItem also
					// qualifies. If hideItem equals toItem, no row moves and only the final snap
					// happens.
					if(hideItem>toItem){//被移动的屏幕位置在想移动的屏幕位置之下，需要向下移动
						if(itemId>=toItem&&hideItem>itemId){
							view.moveDirection = MallItemLayout.MOVE_DIRECTION_DOWN;
						}					
					}else if(hideItem<toItem){//被移动的Excel位置在想移动的Excel位置之上，需要向上移动
						if(itemId<=toItem&&hideItem<=itemId){
							view.moveDirection = MallItemLayout.MOVE_DIRECTION_UP;
						}						
					}
					
				} 
			}
			moveItemHeight = childHeight;
			// Example: childHeight 203 gives steps of 40, and the runnable moves 40, 40, 40, 40,
			// 40, then the remaining 3.
			final int moveFrequency = moveItemHeight/5;//moveItemHeight/5为每次的移动距离
	 	    handler.post(
         			new Runnable(){
         				@Override
         				public void run() {
         					// Each pass shifts the marked rows directly with layout(), without a
         					// layout request, and then reposts itself on the main-thread queue
         					// until the remaining distance is 0.
         					if(moveItemHeight!=0){
         						int move = 0;
    	                		if(moveItemHeight>=moveFrequency){
    	                			move = moveFrequency;
    	                			moveItemHeight = moveItemHeight - moveFrequency;
    	                		}else{
    	                			move = moveItemHeight;
    	                			moveItemHeight = 0;
    	                		}
         						for(int i=0;i<array.size();i++){
         							MallItemLayout view = array.get(i);
         						   if (view.getVisibility() == View.VISIBLE) {
		                				if(view.moveDirection == MallItemLayout.MOVE_DIRECTION_UP){
		                					view.layout(view.getLeft(), view.getTop() - move, view.getRight(), view.getBottom() - move);
		                				}else if(view.moveDirection == MallItemLayout.MOVE_DIRECTION_DOWN){
		                					view.layout(view.getLeft(), view.getTop() + move, view.getRight(), view.getBottom() + move);
		                				}							            
	                				} 
         						}
	                			handler.post(this);
         					}else{
         						// The animation ends by clearing every row's direction, snapping
         						// the dragged view to the last hit rect and releasing the move
         						// flag.
         						for (int i = 0; i < array.size(); i++) {
         							MallItemLayout view = array.get(i);
         							view.moveDirection = MallItemLayout.MOVE_DIRECTION_DEFAULT;	
								} 
         						currDragView.layout(lastHitRect.left, lastHitRect.top, lastHitRect.right, lastHitRect.bottom);
         						isMoveing = false;
         					}
         				 }
         			}
				);
			}
		}
	
 
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.mall_add_item://添加我的商城的分类
			// The tab switches before the prompt, whether or not the prompt is shown.
			getMainActivity().getNavigationFragment().setCurrentTab(3);//点击跳入分类页面
			// Any exception while building the prompt is caught and ignored, so the category popup
			// below still appears.
			try {
				final SharedPreferences preferences = CommonUtil.getJdSharedPreferences();
				// A null preferences object skips the prompt; otherwise it shows until the flag
				// has been saved.
				if (preferences != null && !preferences.getBoolean("isNoPromptMall", false)) {
					View alertView = InflateUtil.inflate(R.layout.add_mall_prompt, null);
					final CheckBox checkBox = (CheckBox) alertView.findViewById(R.id.checkbox_prompt);
					new AlertDialog.Builder(getThisActivity())
					.setTitle(R.string.prompt)
					.setMessage(R.string.mall_prompt_tips)
					.setView(alertView)
					.setPositiveButton("好", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							boolean isNoPrompt = checkBox.isChecked();
							// Only a checked box is saved; unchecked leaves the flag false, so the
							// prompt comes back on the next click.
							if(isNoPrompt){
								preferences.edit().putBoolean("isNoPromptMall", isNoPrompt).commit();
							}
						}
						
					}).show();
				}
			}
			//异常处理
			catch (Exception e) {
			}
			CategoryPopupWindow.getCategoryInstance(getActivity()).show();
			
			break;
		case R.id.mall_edit_item:
			isMoveAndDeleteModel((ImageView)v);
			break;

		default:
			break;
		}

	}

	/**
	 * 控制编辑按钮和切换编辑状态
	 */
	private void isMoveAndDeleteModel(ImageView v) {
		// Entering edit mode shows every row's control layer. Leaving it hides the control and
		// delete layers and clears each gallery's deleteLayoutShow, which its item clicks check.
		// The static isEditState is also read when rows are created, so later rows match the
		// current mode.
		if(mStatus == STATUS_NORMAL){
			mStatus = STATUS_EDIT;
			MallScrollView.isEditState = true;
			v.setBackgroundResource(R.drawable.android_productlist_top_button_focused);
			for(int i = 0;i<array.size();i++){
				DragControlLayout controlLayout = array.get(i).mChildControlLayout;
				controlLayout.setVisibility(View.VISIBLE);
			}
			
		}else{
			//完成时，删除删除界面
			for(int i = 0;i<array.size();i++){
				DragControlLayout controlLayout = array.get(i).mChildControlLayout;
				FrameLayout deleteLayout = array.get(i).mChildDeleteLayout;
				array.get(i).mChildGallery.deleteLayoutShow = false;
				controlLayout.setVisibility(View.GONE);
				deleteLayout.setVisibility(View.GONE);
			}
			mStatus = STATUS_NORMAL;
			MallScrollView.isEditState = false;
			v.setBackgroundResource(R.drawable.android_productlist_top_button_selector);
			
		}
		
	}


	/**
	 * Creates the fragment and hands it to the frame's task system when shown.
	 */
	public static class MallTM extends TaskModule{
		private MallFragment myMall;
		public MallTM(){
			setNeedClearBackStack(true);
		}

		@Override
		public void doInit() {
			myMall = new MallFragment();
			// The navigation flag is put into the bundle before it becomes the fragment's
			// arguments.
			getBundle().putInt("com.360buy:navigationFlag", 8);
			myMall.setArguments(getBundle());
		}

		@Override
		public void doShow() {
			replaceAndCommit(myMall);
		}
	}
}
