/*
 * Horizontal row of mall shortcut items. It loads its entries from the network, opens a web dialog
 * when an item is tapped, and in edit mode lets the user drag an item to a new slot. The
 * constructor sends the request. On success the data is stored through MallDataManager, and the
 * row gets one AutoRecycleView per entry plus a hidden floating ImageView. On failure the parent's
 * loading spinner is swapped for a retry prompt. A drag starts in the item touch listener and is
 * tracked in dispatchTouchEvent, where a Handler animation slides the neighbours one slot; on
 * release the child order is rebuilt and saved. Static flags on MallScrollView and
 * DragLifeScrollView pause scrolling during a drag.
 */
package com.weltetia.app.pad.mall;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.weltetia.app.pad.R;
import com.weltetia.app.pad.WebDialog;
import com.weltetia.common.entity.HomeLayout;
import com.weltetia.common.http.HttpError;
import com.weltetia.common.http.HttpGroup;
import com.weltetia.common.http.HttpGroupUtils;
import com.weltetia.common.http.HttpResponse;
import com.weltetia.common.http.HttpSetting;
import com.weltetia.common.http.HttpSettingParams;
import com.weltetia.common.utils.JSONArrayPoxy;

import java.util.ArrayList;
import java.util.List;

public class DragLifeLayout extends LinearLayout{
	private final String TAG = "DragLifeLayout";
	WebDialog dialog = null;
	/**
	 * Floating snapshot of the dragged item. It is created in LoadItem, is visible only during a
	 * drag, and is added after the items each time the row is built or reordered.
	 */
	protected ImageView mDragView = null;
	/**
	 * Item being dragged. It stays INVISIBLE, so it still holds its slot, until release.
	 */
	private View currClickView = null;
	int rawX;
	Resources res = null;
	LinearLayout mSelf = null;
	/**
	 * True while a slide animation runs. It blocks new hit tests and delays the reorder on release
	 * until it clears.
	 */
	private boolean isMoveing = false;
	ArrayList<AutoRecycleView> childViewArray = null;
	/**
	 * Width of one slot in pixels. An item's slot index is derived as right / itemwidth - 1.
	 */
	int itemwidth;
	Handler handler;
	public DragLifeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		childViewArray = new ArrayList<AutoRecycleView>();
		itemwidth = 0;
		handler = new Handler();
		mSelf = this;
		itemwidth = (int)(context.getResources().getDimension(R.dimen.mall_horizontal_layout_width));
		res = context.getResources();
		itemBg = BitmapFactory.decodeResource(res, R.drawable.mall_child_item_box);
		itemLoading = BitmapFactory.decodeResource(res, R.drawable.image_logo);
		itemShadow = BitmapFactory.decodeResource(res, R.drawable.mall_item_shadow);
		// The request starts as soon as the view is constructed; no items exist until it succeeds.
		getLiftHelpShow();
	}
	
	private void getLiftHelpShow(){
		HttpSetting httpSetting = new HttpSetting();
		httpSetting.setFunctionId("mallVirtualService");
		httpSetting.setListener(new HttpGroup.OnCommonListener() {
		
			@Override
			public void onReady(HttpSettingParams httpSettingParams) {
		
			}
		
			@Override
			public void onError(HttpError error) {
				// Assumes this layout's grandparent is a FrameLayout that holds the loading
				// overlay.
				final FrameLayout parentView = ((FrameLayout)mSelf.getParent().getParent());
				final FrameLayout loadingLayout = (FrameLayout)parentView.findViewById(R.id.mall_life_child_loading);
				if(loadingLayout!=null){
					final ProgressBar pb = (ProgressBar)parentView.findViewById(R.id.mall_child_loading_pb);
					final TextView tv = (TextView)parentView.findViewById(R.id.mall_child_loading_retry);
					
					loadingLayout.setOnClickListener(retryClick);
					// The visibility change is posted through this view's message queue, so it
					// runs on the UI thread.
					post(new Runnable() {
				
						@Override
						public void run() {
							pb.setVisibility(View.GONE);
							tv.setVisibility(View.VISIBLE);
						}
					});
					
				}
			}
		
			@Override
			public void onEnd(HttpResponse httpResponse) {
				JSONArrayPoxy array = httpResponse.getJSONObject().getJSONArrayOrNull("contentList");
				List<HomeLayout> myMallData = HomeLayout.toList(array);
				MallDataManager.setMallWapItem(mSelf.getContext(), myMallData);
				
				// Views are built on the UI thread after the data is stored. LoadItem reads the
				// list back from MallDataManager rather than using myMallData.
				mSelf.post(new Runnable() {
			
					@Override
					public void run() {
						LoadItem(mSelf.getContext());
						((View)mSelf.getParent().getParent()).findViewById(R.id.mall_life_child_loading).setVisibility(View.GONE);
					}
				});
			}
		});
		HttpGroupUtils.getHttpGroupaAsynPool().add(httpSetting);
	}
	OnClickListener retryClick = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			ProgressBar pb = (ProgressBar)v.findViewById(R.id.mall_child_loading_pb);
			TextView tv = (TextView)v.findViewById(R.id.mall_child_loading_retry);
			pb.setVisibility(View.VISIBLE);
			tv.setVisibility(View.GONE);
			// Clearing the listener stops repeated taps from queuing several requests while one is
			// pending; onError sets it again.
			v.setOnClickListener(null);
			getLiftHelpShow();
		}
	};
	Bitmap itemBg;
	Bitmap itemLoading;
	Bitmap itemShadow;
	/**
	 * Builds the item views from the stored list. Each item gets width itemwidth, full height, the
	 * shared click and touch listeners, and a drawable that carries its HomeLayout.
	 */
	private void LoadItem(Context context){
		mDragView = new ImageView(context);
		childViewArray.clear();
		ArrayList<HomeLayout> homes = MallDataManager.getMallWapItem(context);
		LayoutParams draglp = new LayoutParams(itemwidth, LayoutParams.FILL_PARENT);
		draglp.gravity = Gravity.CENTER;
		mDragView.setLayoutParams(draglp);
		mDragView.setVisibility(View.GONE);
		if(homes!=null){
			LayoutInflater inflater;
	        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			for (int i = 0; i < homes.size(); i++) {
				final HomeLayout home = homes.get(i);
				AutoRecycleView liftItem = new AutoRecycleView(inflater.getContext());
		        liftItem.setImageDrawable(new AutoRecycleViewDrawable(itemBg, itemShadow, itemLoading, home, res));
		        LayoutParams lp = new LayoutParams(itemwidth, LayoutParams.FILL_PARENT);
		        liftItem.setLayoutParams(lp);
		        liftItem.setOnClickListener(itemClick);
		        liftItem.setOnTouchListener(ontouch);
		        // setImageBackground is called only for items with a non-empty icon string.
		        if (home.getIcon().length() > 0) {
					liftItem.setImageBackground(home.getIcon());
				}
				addView(liftItem);
				childViewArray.add(liftItem);
			}
			// The drag view is added only when there is data. It is GONE, so it takes no space
			// until a drag starts.
			addView(mDragView);
		}
	}
	
	OnClickListener itemClick = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// The entry is read back from the drawable, so a click still opens the right item
			// after reordering.
			AutoRecycleViewDrawable arvd = (AutoRecycleViewDrawable)((AutoRecycleView)v).getDrawable();
			HomeLayout home = arvd.getHome();
			WebDialog dialog = new WebDialog(getContext());
			dialog.showAppWeb(home.getFunctionId(), home.getTitle());
		}
	};
	
	OnTouchListener ontouch = new OnTouchListener() {
		
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			boolean consume = false;
			// Outside edit mode this returns false, so the click listener fires. In edit mode
			// every event is consumed, so a tap does not open the dialog.
			if(MallScrollView.isEditState && MallScrollView.isScroll){
				if(event.getAction()==MotionEvent.ACTION_DOWN){
					currClickView = v;
					currClickView.setVisibility(View.INVISIBLE);
					// The snapshot is placed over the item's bounds. From then on mDragView is
					// VISIBLE, so dispatchTouchEvent takes over the whole gesture.
					mDragView.setBackgroundDrawable(getViewBitmap(v));
					mDragView.setVisibility(View.VISIBLE);
					mDragView.layout(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
					DragLifeScrollView.canScrollView = false;
					MallScrollView.isScroll = false;
				}
				consume = true;
			}
			
			return consume;
		}
	};

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		int action = ev.getAction();
		// While the drag view is shown, this layout consumes every event itself and its children
		// get none.
		if(mDragView!=null && mDragView.getVisibility()==View.VISIBLE){
			// The x value is in this layout's content coordinates, the same space used by layout()
			// and getRight().
			int x = (int) ev.getX();
			if(action==MotionEvent.ACTION_UP){
				// Release work waits: the runnable re-posts itself every 25 ms until no slide is
				// running, so item positions have settled before they are read.
				handler.post(new Runnable() {
					
					@Override
					public void run() {
						if(!isMoveing){
							View[] views = new View[childViewArray.size()];
							AutoRecycleView arv;
							for (int i = 0; i < childViewArray.size(); i++) {
								arv = childViewArray.get(i);
								// Children are ordered by on-screen slot; for example, with
								// itemwidth 200, an item whose right edge is 600 goes to index 2.
								// This needs every item's right edge to be an exact multiple of
								// itemwidth.
								views[arv.getRight()/itemwidth-1] = arv;
							}
							mSelf.removeAllViews();
							//add items
							ArrayList<HomeLayout> wapInfos = new ArrayList<HomeLayout>();
							for (int i = 0; i < views.length; i++) {
								AutoRecycleViewDrawable arvd = (AutoRecycleViewDrawable)((AutoRecycleView)views[i]).getDrawable();
								wapInfos.add(arvd.getHome());
								mSelf.addView(views[i]);
							}
							mSelf.addView(mDragView);
							
							// Saves the new order, so the next LoadItem rebuilds the row in it.
							MallDataManager.sequenceMallWapItem(mSelf.getContext(), wapInfos);
							mDragView.setBackgroundDrawable(null);
							mDragView.setVisibility(View.GONE);
							currClickView.setVisibility(View.VISIBLE);
							DragLifeScrollView.canScrollView = true;
							MallScrollView.isScroll = true;
							return;
						}else{
							handler.postDelayed(this, 25);
						}
					}
				});
			}else if(action==MotionEvent.ACTION_MOVE){
				// The drag view follows the finger horizontally only, centred on x.
				mDragView.layout(x-mDragView.getWidth()/2, mDragView.getTop(), x+mDragView.getWidth()/2, mDragView.getBottom());
				if(!isMoveing){
					isMoveing = true;
					// The target is the visible item under the drag view's centre. The hidden
					// dragged item can never be the target.
					final Rect newR = getToItem(mDragView.getRight() - mDragView.getWidth() / 2);
					if (newR != null) {
						int toItem = newR.right / itemwidth - 1;
						int hideItem = currClickView.getRight() / itemwidth - 1;
						int itemId = -1;

						for (int i = 0; i < childViewArray.size(); i++) {
							AutoRecycleView arv = childViewArray.get(i);
							if (arv.getVisibility() == View.VISIBLE) {
								itemId = arv.getRight() / itemwidth - 1;
								// Dragging left from slot 3 to slot 1 marks slots 1 and 2 to shift
								// right. Dragging right from slot 1 to slot 3 marks slots 2 and 3
								// to shift left. When the two slots are equal, nothing is marked.
								if (hideItem > toItem) {
									if (itemId >= toItem && hideItem > itemId) {
										arv.moveDirection = AutoRecycleView.MOVE_DIRECTION_RIGHT;
									}
								} else if (hideItem < toItem) {
									if (itemId <= toItem && hideItem <= itemId) {
										arv.moveDirection = AutoRecycleView.MOVE_DIRECTION_LEFT;
									}
								}
							}
						}
						//=========运动=============================	
						moveItemWitdh = itemwidth;
						// The slide covers one slot in steps of a tenth of itemwidth; for example,
						// 205 px moves 20 px ten times, then a final 5 px.
						final int moveFrequency = moveItemWitdh/10;
						handler.post(new Runnable() {
							
							@Override
							public void run() {
								if(moveItemWitdh!=0){
									int move;
									if(moveItemWitdh>=moveFrequency){
										move = moveFrequency;
										moveItemWitdh = moveItemWitdh - moveFrequency;
									}else{
										move = moveItemWitdh;
										moveItemWitdh = 0;
									}
									for (int i = 0; i < childViewArray.size(); i++) {
										AutoRecycleView view = childViewArray.get(i);
										if(view.getVisibility()==View.VISIBLE){
											if(view.moveDirection==AutoRecycleView.MOVE_DIRECTION_LEFT){
												view.layout(view.getLeft()-move, view.getTop(), view.getRight()-move, view.getBottom());
											}else if(view.moveDirection==AutoRecycleView.MOVE_DIRECTION_RIGHT){
												view.layout(view.getLeft()+move, view.getTop(), view.getRight()+move, view.getBottom());
											}
										}
									}
									handler.post(this);
								}else{
									for (int i = 0; i < childViewArray.size(); i++) {
										AutoRecycleView view = childViewArray.get(i);
										view.moveDirection = AutoRecycleView.MOVE_DIRECTION_DEFAULT;
									}
									// The dragged item is then placed at the target's bounds,
									// captured before the slide, which the neighbours have now
									// left.
									currClickView.layout(newR.left, newR.top, newR.right, newR.bottom);
									isMoveing = false;
								}
							}
						});
						
						//=========运动=============================	
					}
					// If no item is under the centre, the flag is cleared so the next MOVE event
					// tries again.
					if (newR == null) {
						isMoveing = false;
					}
				}
			}
			return true;
		}
		return super.dispatchTouchEvent(ev);
	}
	/**
	 * Pixels left in the current slide, shared by the MOVE handler and the animation runnable.
	 */
	int moveItemWitdh;

	
	/**
	 * Returns the hit rect, in this layout's coordinates, of the first visible item that contains
	 * moveX at y 0, or null. Only items whose bounds span y 0 can match.
	 */
	private Rect getToItem(int moveX) {
		Rect newR = null;
		for (int i = 0; i < childViewArray.size(); i++) {
			AutoRecycleView arv = childViewArray.get(i);
			if (arv.getVisibility() == View.VISIBLE) {
				Rect r = new Rect();
				arv.getHitRect(r);
				if (r.contains(moveX, 0)) {
					newR = r;
					break;
				}
			}
		}
		return newR;
	}
	
	/**
	 * Draws the view into a new ARGB_8888 bitmap of its current size. A zero width or height makes
	 * createBitmap throw.
	 */
	private BitmapDrawable getViewBitmap(View view){
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
	    Canvas canvas = new Canvas(bitmap);
	    view.draw(canvas);
		return new BitmapDrawable(bitmap);
	}
}
