/*
 * Working replacement for a wheel picker library (com.byl.datepicker.wheelview): a column of the
 * items around the current one. Tapping an item turns the wheel to it (scrolling listeners, then
 * changing listeners); setCurrentItem tells the changing listeners only.
 * Written from its callers; not the library's code.
 */

package com.byl.datepicker.wheelview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.byl.datepicker.wheelview.adapter.WheelViewAdapter;

import java.util.ArrayList;
import java.util.List;

public class WheelView extends LinearLayout {
	private WheelViewAdapter adapter;
	private int current;
	private int visibleItems = 5;
	private boolean cyclic;
	private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
	private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	public void setViewAdapter(WheelViewAdapter adapter) {
		this.adapter = adapter;
		// The current item stays, within the new count.
		int count = adapter == null ? 0 : adapter.getItemsCount();
		current = Math.max(0, Math.min(current, count - 1));
		refresh();
	}

	public WheelViewAdapter getViewAdapter() {
		return adapter;
	}

	public int getCurrentItem() {
		return current;
	}

	public void setCurrentItem(int index) {
		int count = adapter == null ? 0 : adapter.getItemsCount();
		if (count == 0) {
			return;
		}
		if (cyclic) {
			index = ((index % count) + count) % count;
		} else if (index < 0 || index >= count) {
			return;
		}
		int old = current;
		if (index == old) {
			return;
		}
		current = index;
		refresh();
		for (OnWheelChangedListener l : changingListeners) {
			l.onChanged(this, old, current);
		}
	}

	/** The user turns the wheel to the item: the scrolling listeners hear its start and end. */
	private void scrollTo(int index) {
		for (OnWheelScrollListener l : scrollingListeners) {
			l.onScrollingStarted(this);
		}
		setCurrentItem(index);
		for (OnWheelScrollListener l : scrollingListeners) {
			l.onScrollingFinished(this);
		}
	}

	public void setCyclic(boolean cyclic) {
		this.cyclic = cyclic;
	}

	public void setVisibleItems(int count) {
		visibleItems = count;
		refresh();
	}

	public void addChangingListener(OnWheelChangedListener l) {
		changingListeners.add(l);
	}

	public void addScrollingListener(OnWheelScrollListener l) {
		scrollingListeners.add(l);
	}

	private void refresh() {
		removeAllViews();
		if (adapter == null) {
			return;
		}
		int count = adapter.getItemsCount();
		int half = visibleItems / 2;
		for (int i = current - half; i <= current + half; i++) {
			final int index = cyclic && count > 0 ? ((i % count) + count) % count : i;
			CharSequence text = index >= 0 && index < count ? adapter.getItemText(index) : "";
			TextView tv = new TextView(getContext());
			tv.setText(text);
			tv.setGravity(Gravity.CENTER);
			tv.setPadding(0, 8, 0, 8);
			tv.setTextColor(index == current ? Color.BLACK : Color.GRAY);
			tv.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					scrollTo(index);
				}
			});
			addView(tv);
		}
	}
}
