/*
 * Finishes an activity on a rightward drag from the left edge of its content view, and returns a
 * handle that pauses or resumes that check.
 */
package com.ralderex.slidr;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/** Lets a screen be closed by swiping it to the right from its left edge. */
public class Slidr {

	public static SlidrInterface attach(Activity activity) {
		return attach(activity, 0, 0);
	}

	public static SlidrInterface attach(final Activity activity, int primaryColor, int secondaryColor) {
		final boolean[] locked = { false };
		final float[] downX = { -1 };
		View content = ((ViewGroup) activity.getWindow().getDecorView()).getChildAt(0);
		if (content != null) {
			content.setOnTouchListener(new View.OnTouchListener() {
				public boolean onTouch(View v, MotionEvent e) {
					if (locked[0]) {
						return false;
					}
					if (e.getAction() == MotionEvent.ACTION_DOWN) {
						// Example: width 1080 gives an edge of 108; a press at x 50 records 50 and
						// claims the gesture, while a press at 300 records -1.
						downX[0] = e.getX() < v.getWidth() / 10f ? e.getX() : -1;
						return downX[0] >= 0;
					} else if (e.getAction() == MotionEvent.ACTION_UP && downX[0] >= 0
							&& e.getX() - downX[0] > v.getWidth() / 3f) {
						activity.finish();
						return true;
					}
					return false;
				}
			});
		}
		return new SlidrInterface() {
			public void lock() {
				locked[0] = true;
			}

			public void unlock() {
				locked[0] = false;
			}
		};
	}
}
