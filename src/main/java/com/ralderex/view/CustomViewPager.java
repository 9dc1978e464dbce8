/*
 * ViewPager whose swiping can be switched off: while canScroll is false, it neither intercepts nor
 * handles touches.
 */
package com.ralderex.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/** A pager whose swiping can be switched off (while a page is being edited). */
public class CustomViewPager extends ViewPager {

	private boolean canScroll = true;

	public CustomViewPager(Context context) {
		super(context);
	}

	public CustomViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setCanScroll(boolean canScroll) {
		this.canScroll = canScroll;
	}

	public boolean isCanScroll() {
		return canScroll;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// When scrolling is off, returning false leaves touches with the child views, so the
		// current page stays usable.
		return canScroll && super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Returning false here means the pager itself ignores drags, and pages can then change
		// only from code.
		return canScroll && super.onTouchEvent(ev);
	}
}
