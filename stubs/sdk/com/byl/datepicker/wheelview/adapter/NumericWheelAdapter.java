/*
 * Working replacement for a wheel picker library (com.byl.datepicker.wheelview): a column of the
 * items around the current one; tapping an item makes it current and tells the listeners.
 * Written from its callers; not the library's code.
 */

package com.byl.datepicker.wheelview.adapter;

import android.content.Context;

public class NumericWheelAdapter implements WheelViewAdapter {
	private final int min, max;
	private final String format;
	private String label = "";

	public NumericWheelAdapter(Context context, int min, int max) {
		this(context, min, max, null);
	}

	public NumericWheelAdapter(Context context, int min, int max, String format) {
		this.min = min;
		this.max = max;
		this.format = format;
	}

	public void setLabel(String label) {
		this.label = label == null ? "" : label;
	}

	public int getItemsCount() {
		return max - min + 1;
	}

	public CharSequence getItemText(int index) {
		if (index < 0 || index >= getItemsCount()) {
			return null;
		}
		int value = min + index;
		return (format != null ? String.format(format, value) : Integer.toString(value)) + label;
	}
}
