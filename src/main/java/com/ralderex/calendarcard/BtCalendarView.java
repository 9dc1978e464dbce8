/*
 * Builds a month calendar in code: a bar with previous and next arrows around a title, then a
 * seven-column grid of weekday names, leading blanks and day numbers. The shared month field holds
 * the month on show; the arrows move it and rebuild the grid. setMaxDate both sets that month and
 * caps how far next can go. The constructor draws no days, so callers call setMaxDate and then
 * initializeAsGrid.
 */
package com.ralderex.calendarcard;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Calendar;

/**
 * A month of days as a 7-column grid, ending at the max date's month; the arrows above change the
 * month and a tapped day goes to the listener.
 */
public class BtCalendarView extends LinearLayout {

	private static final String[] WEEK = { "日", "一", "二", "三", "四", "五", "六" };
	private final TextView title;
	private final GridLayout grid;
	private final Calendar month = Calendar.getInstance();
	/**
	 * Months are counted as year * 12 + 0-based month, so the last month of one year and the first
	 * of the next differ by 1; MAX_VALUE means no cap until setMaxDate.
	 */
	private int maxMonth = Integer.MAX_VALUE;
	private OnDateSelectedListener listener;

	public BtCalendarView(Context context) {
		super(context);
		setOrientation(VERTICAL);
		setBackgroundColor(Color.WHITE);
		LinearLayout bar = new LinearLayout(context);
		TextView prev = cell("<");
		TextView next = cell(">");
		title = cell("");
		title.setLayoutParams(new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		bar.addView(prev);
		bar.addView(title);
		bar.addView(next);
		addView(bar);
		grid = new GridLayout(context);
		grid.setColumnCount(7);
		addView(grid);
		prev.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				month.add(Calendar.MONTH, -1);
				initializeAsGrid();
			}
		});
		next.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Stops next once the shown month reaches the cap; prev has no such check.
				if (month.get(Calendar.YEAR) * 12 + month.get(Calendar.MONTH) >= maxMonth) {
					return;
				}
				month.add(Calendar.MONTH, 1);
				initializeAsGrid();
			}
		});
	}

	private TextView cell(String text) {
		TextView tv = new TextView(getContext());
		tv.setText(text);
		tv.setGravity(Gravity.CENTER);
		tv.setPadding(12, 12, 12, 12);
		tv.setTextColor(Color.BLACK);
		return tv;
	}

	public void setMaxDate(int year, int month0, int day) {
		// Clearing first drops the current time fields, so the calendar then shows the max month
		// itself, starting at day 1.
		month.clear();
		month.set(year, month0, 1);
		maxMonth = year * 12 + month0;
	}

	public void initializeAsGrid() {
		grid.removeAllViews();
		final int year = month.get(Calendar.YEAR);
		final int m = month.get(Calendar.MONTH);
		title.setText(year + "年" + (m + 1) + "月");
		for (String w : WEEK) {
			grid.addView(cell(w));
		}
		Calendar first = Calendar.getInstance();
		first.clear();
		first.set(year, m, 1);
		// DAY_OF_WEEK counts from 1 for Sunday, which matches WEEK's first column; a month
		// starting on a Wednesday (4) gets three blank cells.
		for (int i = 1; i < first.get(Calendar.DAY_OF_WEEK); i++) {
			grid.addView(cell(""));
		}
		// This gives 28 to 31, depending on the month and on leap years.
		int days = first.getActualMaximum(Calendar.DAY_OF_MONTH);
		for (int d = 1; d <= days; d++) {
			// The final copies let each cell report its own day, together with the year and month
			// it was built for.
			final int day = d;
			TextView tv = cell(String.valueOf(d));
			tv.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					if (listener != null) {
						listener.onDateSelected(year, m, day, v);
					}
				}
			});
			grid.addView(tv);
		}
	}

	public void clear() {
		if (listener != null) {
			listener.clear();
		}
	}

	public void setOnDateSelectedListener(OnDateSelectedListener listener) {
		this.listener = listener;
	}
}
