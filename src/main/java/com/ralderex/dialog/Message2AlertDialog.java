/*
 * Shows a title, a message and a single button on construction; touches outside do not close it.
 * The title takes either a resource id or text, and the button's listener decides when to call
 * dismiss.
 */
package com.ralderex.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.renletor.kidwatchparents.R;

/** A message with one button; on screen once the constructor returns, like MessageAlertDialog. */
public class Message2AlertDialog {
	private final AlertDialog ad;
	private final TextView titleView, messageView, pos;

	public Message2AlertDialog(Context context) {
		ad = new AlertDialog.Builder(context).create();
		ad.setCanceledOnTouchOutside(false);
		ad.show();
		Window window = ad.getWindow();
		// The content is set after show(), so every lookup follows it.
		window.setContentView(R.layout.layout_message2_dialog);
		titleView = (TextView) window.findViewById(R.id.title);
		messageView = (TextView) window.findViewById(R.id.message);
		pos = (TextView) window.findViewById(R.id.tv_pos);
	}

	public void setTitle(int title) {
		titleView.setText(title);
	}

	public void setTitle(String title) {
		titleView.setText(title);
	}

	public void setMessage(String message) {
		messageView.setText(message);
	}

	public void setPositiveButton(String text, View.OnClickListener listener) {
		pos.setText(text);
		pos.setOnClickListener(listener);
	}

	public void dismiss() {
		ad.dismiss();
	}
}
