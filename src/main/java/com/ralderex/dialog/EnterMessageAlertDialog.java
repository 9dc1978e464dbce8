/*
 * Shows a two-button dialog on construction that touching outside does not close. Callers may
 * relabel the buttons and attach handlers.
 */
package com.ralderex.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.renletor.kidwatchparents.R;

/** Asks whether to send a follow request to the watch's administrator; its texts are the layout's. */
public class EnterMessageAlertDialog {
	private final AlertDialog ad;
	private final TextView pos, nag;

	public EnterMessageAlertDialog(Context context) {
		ad = new AlertDialog.Builder(context).create();
		ad.setCanceledOnTouchOutside(false);
		ad.show();
		Window window = ad.getWindow();
		window.setContentView(R.layout.layout_enter_message_dialog);
		pos = (TextView) window.findViewById(R.id.tv_pos);
		nag = (TextView) window.findViewById(R.id.tv_nag);
	}

	public void setPositiveButton(String text, View.OnClickListener listener) {
		// Null or empty text keeps the layout's own label, but the listener is replaced in every
		// case, null included.
		if (text != null && text.length() > 0) {
			pos.setText(text);
		}
		pos.setOnClickListener(listener);
	}

	public void setNegativeButton(String text, View.OnClickListener listener) {
		if (text != null && text.length() > 0) {
			nag.setText(text);
		}
		nag.setOnClickListener(listener);
	}

	public void dismiss() {
		ad.dismiss();
	}
}
