package com.ralderex.calendarcard;

import android.view.View;

/** A day tapped on the calendar: month is 0-based, item is the tapped cell. */
public interface OnDateSelectedListener {

	void onDateSelected(int year, int month, int day, View item);

	void clear();
}
