/*
 * Working replacement for a wheel picker library (com.byl.datepicker.wheelview): a column of the
 * items around the current one; tapping an item makes it current and tells the listeners.
 * Written from its callers; not the library's code.
 */

package com.byl.datepicker.wheelview.adapter;

import android.content.Context;

public class ArrayWheelAdapter<T> implements WheelViewAdapter {
	private final T[] items;

	public ArrayWheelAdapter(Context context, T[] items) {
		this.items = items;
	}

	public int getItemsCount() {
		return items == null ? 0 : items.length;
	}

	public CharSequence getItemText(int index) {
		return index >= 0 && index < getItemsCount() ? String.valueOf(items[index]) : null;
	}
}
