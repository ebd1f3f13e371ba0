package com.weltetia.common.utils.ui.wheelview_new;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Scroller;

import java.util.ArrayList;

/**
 * A wheel of item views from an ArrayWheelAdapter, with the current item in the middle row. It
 * turns by dragging or flinging (it stops on the nearest item) or through setCurrentItem, which
 * can also turn it smoothly. Listeners hear each change of the current item, the start and end
 * of each turn, and taps on an item.
 */
public class WheelViewNew extends FrameLayout {

	private static final int VISIBLE_ITEMS = 5;

	private static final int SMOOTH_SCROLL_DURATION = 400;

	private ArrayWheelAdapter<?> viewAdapter;

	private int currentItem;

	/**
	 * How far the items are dragged from their rest place, in pixels; positive is downwards.
	 */
	private int scrollingOffset;

	private boolean scrolling;

	private final LinearLayout itemsLayout;

	private final ArrayList<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();

	private final ArrayList<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();

	private final ArrayList<OnWheelClickedListener> clickingListeners = new ArrayList<OnWheelClickedListener>();

	private final Paint linePaint = new Paint();

	private final GestureDetector gestureDetector;

	private final Scroller scroller;

	private int lastScrollY;

	private final Runnable scrollRunnable = new Runnable() {
		@Override
		public void run() {
			if (scroller.computeScrollOffset()) {
				int y = scroller.getCurrY();
				doScroll(y - lastScrollY);
				lastScrollY = y;
				if (!scroller.isFinished()) {
					post(this);
					return;
				}
			}
			justify();
		}
	};

	public WheelViewNew(Context context) {
		this(context, null);
	}

	public WheelViewNew(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public WheelViewNew(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setWillNotDraw(false);
		itemsLayout = new LinearLayout(context);
		itemsLayout.setOrientation(LinearLayout.VERTICAL);
		addView(itemsLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		linePaint.setColor(Color.LTGRAY);
		scroller = new Scroller(context);
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				scroller.forceFinished(true);
				removeCallbacks(scrollRunnable);
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				startScrolling();
				doScroll((int) -distanceY);
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				startScrolling();
				lastScrollY = 0;
				scroller.fling(0, 0, 0, (int) velocityY, 0, 0, -Integer.MAX_VALUE / 2,
						Integer.MAX_VALUE / 2);
				post(scrollRunnable);
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				int itemHeight = getItemHeight();
				if (itemHeight > 0 && viewAdapter != null) {
					float fromCenter = e.getY() - getHeight() / 2f - scrollingOffset;
					int index = currentItem + Math.round(fromCenter / itemHeight);
					if (index >= 0 && index < viewAdapter.getItemsCount()) {
						for (OnWheelClickedListener listener : new ArrayList<OnWheelClickedListener>(
								clickingListeners)) {
							listener.onItemClicked(WheelViewNew.this, index);
						}
					}
				}
				return true;
			}
		});
	}

	/**
	 * Shows the adapter's items. The current item stays where it is, or moves to the last item
	 * when the new list is shorter; the changing listeners are told of such a move.
	 */
	public void setViewAdapter(ArrayWheelAdapter<?> viewAdapter) {
		this.viewAdapter = viewAdapter;
		scroller.forceFinished(true);
		removeCallbacks(scrollRunnable);
		scrollingOffset = 0;
		itemsLayout.removeAllViews();
		for (int i = 0; i < viewAdapter.getItemsCount(); i++) {
			itemsLayout.addView(viewAdapter.getItem(i, itemsLayout));
		}
		if (viewAdapter.getItemsCount() > 0 && currentItem >= viewAdapter.getItemsCount()) {
			changeCurrentItem(viewAdapter.getItemsCount() - 1);
		}
		requestLayout();
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public void setCurrentItem(int index) {
		setCurrentItem(index, false);
	}

	/**
	 * An index outside the items is ignored. With animated the wheel turns smoothly to the item
	 * and the current item changes on the way.
	 */
	public void setCurrentItem(int index, boolean animated) {
		if (viewAdapter == null || index < 0 || index >= viewAdapter.getItemsCount()) {
			return;
		}
		if (animated && getItemHeight() > 0) {
			int distance = (currentItem - index) * getItemHeight() - scrollingOffset;
			if (distance == 0) {
				return;
			}
			scroller.forceFinished(true);
			removeCallbacks(scrollRunnable);
			startScrolling();
			lastScrollY = 0;
			scroller.startScroll(0, 0, 0, distance, SMOOTH_SCROLL_DURATION);
			post(scrollRunnable);
		} else {
			scrollingOffset = 0;
			changeCurrentItem(index);
			updateItemsPosition();
		}
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.add(listener);
	}

	public void addClickingListener(OnWheelClickedListener listener) {
		clickingListeners.add(listener);
	}

	private void changeCurrentItem(int index) {
		if (index == currentItem) {
			return;
		}
		int old = currentItem;
		currentItem = index;
		for (OnWheelChangedListener listener : new ArrayList<OnWheelChangedListener>(changingListeners)) {
			listener.onChanged(this, old, index);
		}
	}

	private void startScrolling() {
		if (!scrolling) {
			scrolling = true;
			for (OnWheelScrollListener listener : new ArrayList<OnWheelScrollListener>(scrollingListeners)) {
				listener.onScrollingStarted(this);
			}
		}
	}

	private void finishScrolling() {
		if (scrolling) {
			scrolling = false;
			for (OnWheelScrollListener listener : new ArrayList<OnWheelScrollListener>(scrollingListeners)) {
				listener.onScrollingFinished(this);
			}
		}
	}

	private int getItemHeight() {
		if (itemsLayout.getChildCount() == 0) {
			return 0;
		}
		View item = itemsLayout.getChildAt(0);
		if (item.getMeasuredHeight() == 0) {
			item.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
					MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		}
		return item.getMeasuredHeight();
	}

	/**
	 * Moves the items by delta pixels; whole items passed by make the next or previous item the
	 * current one. The wheel stops at its first and last item.
	 */
	private void doScroll(int delta) {
		int itemHeight = getItemHeight();
		if (viewAdapter == null || itemHeight == 0) {
			return;
		}
		int count = viewAdapter.getItemsCount();
		scrollingOffset += delta;
		int passed = scrollingOffset / itemHeight;
		int position = currentItem - passed;
		if (position < 0) {
			passed = currentItem;
			position = 0;
		} else if (position >= count) {
			passed = currentItem - count + 1;
			position = count - 1;
		}
		int offset = scrollingOffset - passed * itemHeight;
		if (position == 0 && offset > 0 || position == count - 1 && offset < 0) {
			offset = 0;
			scroller.forceFinished(true);
		}
		scrollingOffset = offset;
		changeCurrentItem(position);
		updateItemsPosition();
	}

	/**
	 * Settles on the nearest item after a turn, then tells the scrolling listeners it is over.
	 */
	private void justify() {
		int itemHeight = getItemHeight();
		if (Math.abs(scrollingOffset) > itemHeight / 2) {
			doScroll(scrollingOffset > 0 ? itemHeight - scrollingOffset : -itemHeight - scrollingOffset);
		}
		scrollingOffset = 0;
		updateItemsPosition();
		finishScrolling();
	}

	private void updateItemsPosition() {
		int itemHeight = getItemHeight();
		itemsLayout.setTranslationY(getHeight() / 2f - itemHeight / 2f - currentItem * itemHeight
				+ scrollingOffset);
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int height = getItemHeight() * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom();
		int heightSpec = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY ? heightMeasureSpec
				: MeasureSpec.makeMeasureSpec(resolveSize(height, heightMeasureSpec), MeasureSpec.EXACTLY);
		super.onMeasure(widthMeasureSpec, heightSpec);
		// The item column is as tall as all its items, whatever the height of the wheel.
		itemsLayout.measure(MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		itemsLayout.layout(0, 0, itemsLayout.getMeasuredWidth(), itemsLayout.getMeasuredHeight());
		updateItemsPosition();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float half = getItemHeight() / 2f;
		float centerY = getHeight() / 2f;
		canvas.drawLine(0, centerY - half, getWidth(), centerY - half, linePaint);
		canvas.drawLine(0, centerY + half, getWidth(), centerY + half, linePaint);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled() || viewAdapter == null) {
			return true;
		}
		if (!gestureDetector.onTouchEvent(event)
				&& (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL)
				&& scroller.isFinished()) {
			justify();
		}
		return true;
	}

}
