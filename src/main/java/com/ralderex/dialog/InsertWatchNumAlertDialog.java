/*
 * Shows a one-field input dialog with up to three buttons as soon as it is constructed. Setters
 * fill in the title, the input limit and the buttons, and getInserNum reads the trimmed entry. The
 * int overloads resolve string resources through the dialog's context, then use the same helper as
 * the String versions.
 */
package com.ralderex.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.text.InputFilter;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.renletor.kidwatchparents.R;

/** Asks for a phone number; on screen once the constructor returns, like MessageAlertDialog. */
public class InsertWatchNumAlertDialog {
	private final AlertDialog ad;
	private final TextView titleView;
	private final EditText editText;
	private final TextView pos, nag, mid;

	public InsertWatchNumAlertDialog(Context context) {
		ad = new AlertDialog.Builder(context).create();
		// The placeholder EditText, together with clearing FLAG_ALT_FOCUSABLE_IM after show(),
		// lets the soft keyboard open for the layout's input field.
		ad.setView(new EditText(context));
		ad.show();
		Window window = ad.getWindow();
		window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		window.setContentView(R.layout.layout_insert_num_dialog);
		titleView = (TextView) window.findViewById(R.id.title);
		editText = (EditText) window.findViewById(R.id.edit_input);
		pos = (TextView) window.findViewById(R.id.tv_pos);
		nag = (TextView) window.findViewById(R.id.tv_nag);
		mid = (TextView) window.findViewById(R.id.tv_mid);
	}

	public void setTitle(String title) {
		titleView.setText(title);
	}

	public void setCanceledOnTouchOutside(boolean cancel) {
		ad.setCanceledOnTouchOutside(cancel);
	}

	public void setEditTextLimit(int length) {
		// Replaces every filter on the field with a single length cap; for example, 11 stops input
		// at eleven characters.
		editText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(length) });
	}

	public String getInserNum() {
		return editText.getText().toString().trim();
	}

	public void setPositiveButton(String text, View.OnClickListener listener) {
		button(pos, text, listener);
	}

	public void setPositiveButton(int text, View.OnClickListener listener) {
		button(pos, ad.getContext().getString(text), listener);
	}

	public void setNegativeButton(String text, View.OnClickListener listener) {
		button(nag, text, listener);
	}

	public void setNegativeButton(int text, View.OnClickListener listener) {
		button(nag, ad.getContext().getString(text), listener);
	}

	public void setMiddleButton(String text, View.OnClickListener listener) {
		button(mid, text, listener);
	}

	private static void button(TextView view, String text, View.OnClickListener listener) {
		// The view is made visible together with its text and listener, so any button set up here
		// shows whatever visibility the layout gave it.
		view.setVisibility(View.VISIBLE);
		view.setText(text);
		view.setOnClickListener(listener);
	}

	public void dismiss() {
		ad.dismiss();
	}
}
