/*
 * Holds the array and an optional layout id; WheelViewNew reads the count and then asks for one
 * view per index when it is given the adapter. getItem builds a new view on each call and fills it
 * from getItemText, so the layout id must be set before the adapter reaches the wheel.
 */
package com.weltetia.common.utils.ui.wheelview_new;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Makes the item views of a WheelViewNew from an array: each item shows String.valueOf of its
 * element, in the item layout set with setItemResource (its root or first TextView) or else in a
 * plain centred TextView.
 */
public class ArrayWheelAdapter<T> {

	private final Context context;

	private final T[] items;

	/**
	 * Zero, the default, means no layout was set, and getItem then builds its TextView in code.
	 */
	private int itemResource;

	public ArrayWheelAdapter(Context context, T[] items) {
		this.context = context;
		this.items = items;
	}

	public void setItemResource(int itemResource) {
		this.itemResource = itemResource;
	}

	public int getItemsCount() {
		return items.length;
	}

	public CharSequence getItemText(int index) {
		// A null element shows as the text "null"; an index outside the array throws
		// ArrayIndexOutOfBoundsException.
		return String.valueOf(items[index]);
	}

	public View getItem(int index, ViewGroup parent) {
		View view;
		TextView textView;
		if (itemResource != 0) {
			// With attachToRoot false, the parent only supplies layout params, and the caller adds
			// the view itself.
			view = LayoutInflater.from(context).inflate(itemResource, parent, false);
			textView = findTextView(view);
		} else {
			textView = new TextView(context);
			textView.setGravity(Gravity.CENTER);
			textView.setTextColor(Color.BLACK);
			textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
			// 8 dp turned into pixels by the screen density; at density 2 this is 16 px on each
			// side.
			int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, context
					.getResources().getDisplayMetrics());
			textView.setPadding(padding, padding, padding, padding);
			view = textView;
		}
		// Null when the inflated layout holds no TextView; that view is returned without any text.
		if (textView != null) {
			textView.setText(getItemText(index));
		}
		return view;
	}

	/**
	 * Depth-first search in child order, the root included; it returns the first TextView found,
	 * or null.
	 */
	private static TextView findTextView(View view) {
		if (view instanceof TextView) {
			return (TextView) view;
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				TextView textView = findTextView(group.getChildAt(i));
				if (textView != null) {
					return textView;
				}
			}
		}
		return null;
	}

}
