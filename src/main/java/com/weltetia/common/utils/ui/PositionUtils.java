package com.weltetia.common.utils.ui;

import android.view.View;

public class PositionUtils {

	/**
	 * True when the screen point (raw coordinates of a touch) lies on the view as it is shown.
	 */
	public static boolean checkDownPointerInView(View view, float rawX, float rawY) {
		int[] location = new int[2];
		view.getLocationOnScreen(location);
		return rawX >= location[0] && rawX < location[0] + view.getWidth()
				&& rawY >= location[1] && rawY < location[1] + view.getHeight();
	}

}
