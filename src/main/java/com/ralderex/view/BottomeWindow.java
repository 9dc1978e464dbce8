/*
 * Builds a bottom popup in code: a vertical white column of four centred text views holding the
 * title, the prompt and two tappable choices. Callers fill the texts and click listeners through
 * the setters, then call show with an anchor view and an offset, and close it with dismiss. The
 * choice listeners do not close the popup by themselves.
 */
package com.ralderex.view;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

/** A popup at the bottom of the screen with a title, a prompt and two choices. */
public class BottomeWindow {

	private final PopupWindow window;
	/**
	 * Kept as fields so the setters can change the text and listeners after the popup is built.
	 */
	private final TextView title, prompt, one, two;

	public BottomeWindow(Activity activity) {
		LinearLayout root = new LinearLayout(activity);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(Color.WHITE);
		// The order of these calls is the order on screen, top to bottom: title, prompt, first
		// choice, second choice.
		title = text(activity, root, 18);
		prompt = text(activity, root, 14);
		one = text(activity, root, 16);
		two = text(activity, root, 16);
		// The last argument makes the popup focusable, so it takes key and touch focus while it is
		// shown.
		window = new PopupWindow(root, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// The transparent background, together with outside touches being allowed, lets a tap
		// outside the popup close it.
		window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		window.setOutsideTouchable(true);
	}

	private static TextView text(Activity activity, LinearLayout root, int size) {
		TextView tv = new TextView(activity);
		tv.setTextSize(size);
		tv.setTextColor(Color.BLACK);
		tv.setGravity(Gravity.CENTER);
		// The padding is in raw pixels, so its on-screen size varies with screen density.
		tv.setPadding(20, 20, 20, 20);
		root.addView(tv);
		return tv;
	}

	public void setTitle(String text) {
		title.setText(text);
	}

	public void showPrompt(String text) {
		prompt.setText(text);
		// An empty or null prompt hides the row entirely, so the popup does not leave a blank gap.
		prompt.setVisibility(text == null || text.length() == 0 ? View.GONE : View.VISIBLE);
	}

	public void setOneItem(String text, View.OnClickListener l) {
		one.setText(text);
		// The listener is only attached here; to close the popup on a tap, the caller must call
		// dismiss inside it.
		one.setOnClickListener(l);
	}

	public void setTwoItem(String text, View.OnClickListener l) {
		two.setText(text);
		two.setOnClickListener(l);
	}

	public void show(View anchor, int bottomOffsetPx) {
		// Shown at the bottom of the anchor's window, raised by bottomOffsetPx pixels from the
		// bottom edge.
		window.showAtLocation(anchor, Gravity.BOTTOM, 0, bottomOffsetPx);
	}

	public void dismiss() {
		window.dismiss();
	}
}
