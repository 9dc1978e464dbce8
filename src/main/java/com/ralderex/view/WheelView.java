/*
 * Shows a column of text rows in a scroll view and tracks one selected index. setItems rebuilds
 * every row, padding the items with offset blank rows above and below, and highlight colours the
 * selected item row blue and the others grey. A tap on an item row goes through setSeletion, which
 * recolours the rows, schedules a scroll and notifies the listener. Rows are built with the offset
 * current at setItems, but highlight reads the current offset, so the two must match.
 */
package com.ralderex.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical list of texts of which one is selected: offset blank rows above and below the items,
 * a tap or setSeletion selects one and tells the listener.
 */
public class WheelView extends ScrollView {

	/**
	 * A class rather than an interface, with an empty onSelected that a caller overrides.
	 */
	public static class OnWheelViewListener {
		public void onSelected(int selectedIndex, String item) {
		}
	}

	private final LinearLayout views;
	private List<String> items = new ArrayList<String>();
	private int offset = 1;
	/**
	 * Index into items, not into the child rows, which are shifted by offset.
	 */
	private int selectedIndex;
	private OnWheelViewListener listener;

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setVerticalScrollBarEnabled(false);
		views = new LinearLayout(context);
		views.setOrientation(LinearLayout.VERTICAL);
		addView(views);
	}

	public void setOffset(int offset) {
		this.offset = offset;
	}

	public void setItems(List<String> list) {
		items = new ArrayList<String>(list);
		// The previous selection survives when the new list is long enough; otherwise it falls
		// back to the first item, and an empty list leaves it at 0.
		if (selectedIndex >= items.size()) {
			selectedIndex = 0;
		}
		views.removeAllViews();
		for (int i = 0; i < offset; i++) {
			views.addView(row("", -1));
		}
		for (int i = 0; i < items.size(); i++) {
			views.addView(row(items.get(i), i));
		}
		for (int i = 0; i < offset; i++) {
			views.addView(row("", -1));
		}
		highlight();
	}

	private TextView row(String text, final int index) {
		TextView tv = new TextView(getContext());
		tv.setText(text);
		tv.setGravity(Gravity.CENTER);
		tv.setPadding(0, 15, 0, 15);
		// Blank padding rows get index -1 and no click listener, so only item rows respond to
		// taps.
		if (index >= 0) {
			tv.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					setSeletion(index);
				}
			});
		}
		return tv;
	}

	private void highlight() {
		for (int i = 0; i < items.size(); i++) {
			// Item i is child i + offset: with offset 1, item 0 is the second child.
			TextView tv = (TextView) views.getChildAt(i + offset);
			tv.setTextColor(i == selectedIndex ? Color.parseColor("#0288ce") : Color.parseColor("#bbbbbb"));
		}
	}

	/** Selects the item at position and tells the listener. */
	public void setSeletion(int position) {
		if (position < 0 || position >= items.size()) {
			return;
		}
		selectedIndex = position;
		highlight();
		final View row = views.getChildAt(position);
		// The scroll is posted to run later on the UI thread rather than now; a null child scrolls
		// back to the top.
		post(new Runnable() {
			public void run() {
				scrollTo(0, row == null ? 0 : row.getTop());
			}
		});
		if (listener != null) {
			listener.onSelected(selectedIndex, items.get(selectedIndex));
		}
	}

	public int getSeletedIndex() {
		return selectedIndex;
	}

	public String getSeletedItem() {
		return items.isEmpty() ? null : items.get(selectedIndex);
	}

	public void setOnWheelViewListener(OnWheelViewListener listener) {
		this.listener = listener;
	}
}
