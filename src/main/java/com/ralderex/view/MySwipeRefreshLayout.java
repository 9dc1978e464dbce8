/*
 * Lets the pull-to-refresh gesture be turned off at run time through a flag that starts true.
 */
package com.ralderex.view;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;

/** A pull-to-refresh layout whose pull can be switched off. */
public class MySwipeRefreshLayout extends SwipeRefreshLayout {

	private boolean canSwipe = true;

	public MySwipeRefreshLayout(Context context) {
		super(context);
	}

	public MySwipeRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setCanSwipe(boolean canSwipe) {
		this.canSwipe = canSwipe;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// With canSwipe false the parent never sees the event, so no pull can start and the
		// children keep the touch.
		return canSwipe && super.onInterceptTouchEvent(ev);
	}
}
