/*
 * Shows a dialog on construction and fills its layout's title, icon, message and two buttons
 * through setters that take resource ids. Each button runs only the listener it is given, so
 * closing is left to that listener calling dismiss.
 */
package com.ralderex.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.renletor.kidwatchparents.R;

/** A reward message with an icon and two buttons; on screen once the constructor returns. */
public class AwardAlertDialog {
	private final AlertDialog ad;
	private final TextView titleView, messageView, pos, nag;
	private final ImageView icon;

	public AwardAlertDialog(Context context) {
		ad = new AlertDialog.Builder(context).create();
		ad.show();
		Window window = ad.getWindow();
		// This is set after show(), when the window exists, and the fields below are looked up in
		// this layout.
		window.setContentView(R.layout.layout_award_dialog);
		titleView = (TextView) window.findViewById(R.id.title);
		icon = (ImageView) window.findViewById(R.id.imageView1);
		messageView = (TextView) window.findViewById(R.id.message);
		pos = (TextView) window.findViewById(R.id.tv_pos);
		nag = (TextView) window.findViewById(R.id.tv_nag);
	}

	public void setCanceledOnTouchOutside(boolean cancel) {
		ad.setCanceledOnTouchOutside(cancel);
	}

	/**
	 * Takes a string resource id, as setMessage and the button setters do; an int that is not a
	 * string resource fails when TextView resolves it.
	 */
	public void setTitle(int title) {
		titleView.setText(title);
	}

	public void setTitleIconRes(int res) {
		icon.setImageResource(res);
	}

	public void setMessage(int message) {
		messageView.setText(message);
	}

	public void setNegativeButton(int text, View.OnClickListener listener) {
		nag.setText(text);
		nag.setOnClickListener(listener);
	}

	public void setPositiveButton(int text, View.OnClickListener listener) {
		pos.setText(text);
		pos.setOnClickListener(listener);
	}

	public void dismiss() {
		ad.dismiss();
	}
}
