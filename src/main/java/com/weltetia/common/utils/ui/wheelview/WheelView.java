/*
 * Draws a numeric adapter's items in rows centred on the current item, shifted by scrollingOffset
 * during a drag. Drags and flings feed pixel deltas into doScroll, which turns whole item heights
 * into changes of currentItem and keeps the remainder as the offset. A fling runs doScroll frame
 * by frame from a Scroller through flingRunnable, and justify then snaps to the nearest item.
 * Every change of currentItem goes through changeCurrentItem, which notifies the listeners only
 * when the index actually differs.
 */
package com.weltetia.common.utils.ui.wheelview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import java.util.ArrayList;

/**
 * A wheel of text items with the current one in the middle of five rows. It turns by dragging
 * or flinging (it stops on the nearest item) or through setCurrentItem; each change of the
 * current item is told to the changing listeners. A cyclic wheel wraps round at both ends.
 */
public class WheelView extends View {

	/**
	 * Rows the measured height holds. onDraw draws one extra row on each side (i from -3 to 3) so
	 * that items sliding in are visible.
	 */
	private static final int VISIBLE_ITEMS = 5;

	private NumericWheelAdapter adapter;

	private boolean cyclic;

	private int currentItem;

	/**
	 * How far the items are dragged from their rest place, in pixels; positive is downwards.
	 */
	private int scrollingOffset;

	private final ArrayList<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();

	private final Paint itemPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	private final Paint currentPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	private final Paint linePaint = new Paint();

	private GestureDetector gestureDetector;

	private Scroller scroller;

	/**
	 * Scroller position at the previous frame; the difference between frames becomes the doScroll
	 * delta.
	 */
	private int lastScrollY;

	private final Runnable flingRunnable = new Runnable() {
		@Override
		public void run() {
			// computeScrollOffset returns false once the fling has ended or was force-finished; in
			// either case the wheel then justifies.
			if (scroller.computeScrollOffset()) {
				int y = scroller.getCurrY();
				doScroll(y - lastScrollY);
				lastScrollY = y;
				if (!scroller.isFinished()) {
					// Reposts itself each frame while the fling runs.
					post(this);
					return;
				}
			}
			justify();
		}
	};

	public WheelView(Context context) {
		super(context);
		init(context);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public WheelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		// Converts 20sp to pixels for this display.
		float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 20, getResources()
				.getDisplayMetrics());
		itemPaint.setTextSize(textSize);
		itemPaint.setColor(Color.GRAY);
		itemPaint.setTextAlign(Paint.Align.CENTER);
		currentPaint.setTextSize(textSize);
		currentPaint.setColor(Color.BLACK);
		currentPaint.setTextAlign(Paint.Align.CENTER);
		currentPaint.setFakeBoldText(true);
		linePaint.setColor(Color.LTGRAY);
		scroller = new Scroller(context);
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// A new touch stops any running fling so the finger takes over.
				scroller.forceFinished(true);
				removeCallbacks(flingRunnable);
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// distanceY is the old position minus the new one, so it is negated: dragging down
				// gives a positive delta, matching scrollingOffset.
				doScroll((int) -distanceY);
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				// The fling starts from 0, so getCurrY minus lastScrollY is the movement since the
				// last frame. The bounds are so wide that only doScroll, at the ends of a wheel
				// that is not cyclic, stops it early.
				lastScrollY = 0;
				scroller.fling(0, 0, 0, (int) velocityY, 0, 0, -Integer.MAX_VALUE / 2,
						Integer.MAX_VALUE / 2);
				post(flingRunnable);
				return true;
			}
		});
	}

	public void setAdapter(NumericWheelAdapter adapter) {
		this.adapter = adapter;
		scrollingOffset = 0;
		// Moves to the last item when the current index lies past the new items, notifying the
		// listeners.
		if (adapter != null && adapter.getItemsCount() > 0 && currentItem >= adapter.getItemsCount()) {
			changeCurrentItem(adapter.getItemsCount() - 1);
		}
		requestLayout();
		invalidate();
	}

	public NumericWheelAdapter getAdapter() {
		return adapter;
	}

	public void setCyclic(boolean cyclic) {
		this.cyclic = cyclic;
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/**
	 * An index outside the items wraps round on a cyclic wheel and is ignored otherwise.
	 */
	public void setCurrentItem(int index) {
		if (adapter == null || adapter.getItemsCount() == 0) {
			return;
		}
		int count = adapter.getItemsCount();
		if (index < 0 || index >= count) {
			if (!cyclic) {
				return;
			}
			// Example: with 10 items, -1 becomes 9 and 23 becomes 3.
			index = (index % count + count) % count;
		}
		scrollingOffset = 0;
		changeCurrentItem(index);
		invalidate();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	private void changeCurrentItem(int index) {
		if (index == currentItem) {
			return;
		}
		int old = currentItem;
		currentItem = index;
		for (OnWheelChangedListener listener : changingListeners) {
			listener.onChanged(this, old, index);
		}
	}

	private int getItemHeight() {
		Paint.FontMetricsInt metrics = currentPaint.getFontMetricsInt();
		// A row is twice the text height (descent minus ascent).
		return (metrics.descent - metrics.ascent) * 2;
	}

	/**
	 * Moves the items by delta pixels; whole items passed by make the next or previous item the
	 * current one. A wheel that is not cyclic stops at its first and last item.
	 */
	private void doScroll(int delta) {
		if (adapter == null || adapter.getItemsCount() == 0) {
			return;
		}
		int itemHeight = getItemHeight();
		int count = adapter.getItemsCount();
		scrollingOffset += delta;
		// Integer division truncates toward zero, so only full item heights count. Example:
		// current 5, item height 60, delta 130 gives passed 2, position 3 and a leftover offset of
		// 10.
		int passed = scrollingOffset / itemHeight;
		int position = currentItem - passed;
		if (cyclic) {
			position = (position % count + count) % count;
		} else if (position < 0) {
			// Clamped so that only as many items as lie before the current one can be passed.
			passed = currentItem;
			position = 0;
		} else if (position >= count) {
			// passed is negative here: minus the number of items after the current one.
			passed = currentItem - count + 1;
			position = count - 1;
		}
		int offset = scrollingOffset - passed * itemHeight;
		// Nothing may show above the first item or below the last, so the leftover offset is
		// dropped there and a running fling is stopped.
		if (!cyclic && (position == 0 && offset > 0 || position == count - 1 && offset < 0)) {
			offset = 0;
			scroller.forceFinished(true);
		}
		scrollingOffset = offset;
		changeCurrentItem(position);
		invalidate();
	}

	/**
	 * Settles on the nearest item after a drag or fling.
	 */
	private void justify() {
		int itemHeight = getItemHeight();
		// Example: with item height 60, offset 40 is more than 30, so doScroll(20) brings the
		// offset to 60. That passes one item, and the previous item becomes current with offset 0.
		// An offset of -40 moves to the next item in the same way.
		if (Math.abs(scrollingOffset) > itemHeight / 2) {
			doScroll(scrollingOffset > 0 ? itemHeight - scrollingOffset : -itemHeight - scrollingOffset);
		}
		// An offset of at most half an item is simply dropped, so the wheel snaps back.
		scrollingOffset = 0;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = getPaddingLeft() + getPaddingRight();
		if (adapter != null) {
			float max = 0;
			for (int i = 0; i < adapter.getItemsCount(); i++) {
				max = Math.max(max, currentPaint.measureText(adapter.getItem(i)));
			}
			// Twice the widest item text; every item is measured, so the cost grows with the
			// number of items.
			width += (int) max * 2;
		}
		int height = getItemHeight() * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int itemHeight = getItemHeight();
		float centerX = getWidth() / 2f;
		float centerY = getHeight() / 2f;
		// The two lines frame the middle row.
		canvas.drawLine(0, centerY - itemHeight / 2f, getWidth(), centerY - itemHeight / 2f, linePaint);
		canvas.drawLine(0, centerY + itemHeight / 2f, getWidth(), centerY + itemHeight / 2f, linePaint);
		if (adapter == null || adapter.getItemsCount() == 0) {
			return;
		}
		int count = adapter.getItemsCount();
		Paint.FontMetrics metrics = currentPaint.getFontMetrics();
		// Shifts the baseline so that each text is centred vertically on its row's y.
		float baseline = -(metrics.ascent + metrics.descent) / 2;
		int half = VISIBLE_ITEMS / 2 + 1;
		for (int i = -half; i <= half; i++) {
			int index = currentItem + i;
			if (cyclic) {
				index = (index % count + count) % count;
			} else if (index < 0 || index >= count) {
				continue;
			}
			// Row i sits i item heights from the centre, plus the drag offset.
			float y = centerY + i * itemHeight + scrollingOffset;
			// Only the row at i == 0 uses the bold black paint, even while the offset moves it.
			canvas.drawText(adapter.getItem(index), centerX, y + baseline, i == 0 ? currentPaint : itemPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The event is still consumed, so touches on a disabled or empty wheel do not reach views
		// behind it.
		if (!isEnabled() || adapter == null) {
			return true;
		}
		// When the detector did not handle a finger-up or cancel and no fling is running, the
		// wheel snaps here. After a fling, flingRunnable does the snapping when the fling ends.
		if (!gestureDetector.onTouchEvent(event) && (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL)
				&& scroller.isFinished()) {
			justify();
		}
		return true;
	}

}
