package com.weltetia.common.utils.ui.wheelview;

/**
 * The numbers from minValue to maxValue, each shown through a String.format pattern such as
 * "%02d". Item i is minValue + i.
 */
public class NumericWheelAdapter {

	private final int minValue;

	private final int maxValue;

	private final String format;

	public NumericWheelAdapter(int minValue, int maxValue, String format) {
		this.minValue = minValue;
		this.maxValue = maxValue;
		this.format = format;
	}

	public int getItemsCount() {
		return maxValue - minValue + 1;
	}

	public String getItem(int index) {
		int value = minValue + index;
		return format != null ? String.format(format, value) : Integer.toString(value);
	}

}
