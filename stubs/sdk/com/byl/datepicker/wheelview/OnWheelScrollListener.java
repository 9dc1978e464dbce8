/*
 * Working replacement for a wheel picker library (com.byl.datepicker.wheelview): a column of the
 * items around the current one; tapping an item makes it current and tells the listeners.
 * Written from its callers; not the library's code.
 */

package com.byl.datepicker.wheelview;

public interface OnWheelScrollListener {
	void onScrollingStarted(WheelView wheel);

	void onScrollingFinished(WheelView wheel);
}
