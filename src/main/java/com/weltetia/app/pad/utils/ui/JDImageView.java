/*
 * An ImageView subclass with no behaviour of its own; each of its three constructors only passes
 * the context, attributes and default style on to ImageView.
 */
package com.weltetia.app.pad.utils.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView of the client's layouts.
 */
public class JDImageView extends ImageView {

	public JDImageView(Context context) {
		super(context);
	}

	public JDImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public JDImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

}
