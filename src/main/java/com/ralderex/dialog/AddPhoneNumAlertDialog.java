/*
 * Shows a dialog with name and number fields as soon as it is constructed. Setters then fill in
 * the title, preset values and button handlers, and the getters read the trimmed input. A button
 * runs only the listener given, so that listener has to call dismiss to close the dialog.
 */
package com.ralderex.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.renletor.kidwatchparents.R;

/** Asks for a phonebook entry's name and number; on screen once the constructor returns. */
public class AddPhoneNumAlertDialog {
	private final AlertDialog ad;
	private final TextView titleView, pos, nag;
	private final EditText name, number;

	public AddPhoneNumAlertDialog(Context context) {
		ad = new AlertDialog.Builder(context).create();
		// AlertDialog holds back the soft keyboard when its view has no text field; the
		// placeholder EditText and clearing FLAG_ALT_FOCUSABLE_IM afterwards let the keyboard
		// reach the layout's fields.
		ad.setView(new EditText(context));
		ad.show();
		Window window = ad.getWindow();
		window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		// The layout replaces the window's content only after show(), which is why every view
		// lookup comes after it.
		window.setContentView(R.layout.layout_add_phone_dialog);
		titleView = (TextView) window.findViewById(R.id.title);
		name = (EditText) window.findViewById(R.id.edt_name);
		number = (EditText) window.findViewById(R.id.edit_input);
		pos = (TextView) window.findViewById(R.id.tv_pos);
		nag = (TextView) window.findViewById(R.id.tv_nag);
	}

	public void setTitle(String title) {
		titleView.setText(title);
	}

	public void setEditTextInfo(String n, String num) {
		name.setText(n);
		number.setText(num);
	}

	public String getInserName() {
		return name.getText().toString().trim();
	}

	public String getInserNum() {
		return number.getText().toString().trim();
	}

	public void setPositiveButton(String text, View.OnClickListener listener) {
		pos.setText(text);
		pos.setOnClickListener(listener);
	}

	public void setNegativeButton(String text, View.OnClickListener listener) {
		nag.setText(text);
		nag.setOnClickListener(listener);
	}

	public void dismiss() {
		ad.dismiss();
	}
}
