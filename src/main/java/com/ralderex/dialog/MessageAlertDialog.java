/*
 * Wraps a platform AlertDialog whose window shows a custom layout with a title, a message and up
 * to two clickable button areas. The constructor creates the dialog and shows it at once. It then
 * sets the custom layout on the window and looks up the views, so the setters fill in text and
 * listeners on a dialog that is already visible. The isShow flag changes only in the constructor
 * and dismiss(), so a cancel by back key or outside touch leaves it true.
 */
package com.ralderex.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renletor.kidwatchparents.R;

public class MessageAlertDialog {
	AlertDialog ad;
	Context context;
	TextView titleView;
	TextView messageView;
	LinearLayout buttonLayout;
	private boolean isShow;
	private View mid;
	private RelativeLayout pos;
	private RelativeLayout nag;
	private TextView tvPos;
	private TextView tvNag;
	
	public MessageAlertDialog(Context context) {
		this.context = context;
		ad = new AlertDialog.Builder(context).create();
		// Outside touches start out not closing the dialog; setCanceledOnTouchOutside can change
		// this afterwards.
		ad.setCanceledOnTouchOutside(false);
		ad.show();
		isShow = true;
		Window window = ad.getWindow();
		window.setContentView(R.layout.layout_customer_alertdialog1);
		titleView = (TextView) window.findViewById(R.id.title);
		messageView = (TextView) window.findViewById(R.id.message);
		mid = (View) window.findViewById(R.id.mid);
		pos = (RelativeLayout) window.findViewById(R.id.rl_pos);
		nag = (RelativeLayout) window.findViewById(R.id.rl_nag);
		tvPos = (TextView) window.findViewById(R.id.tv_pos);
		tvNag = (TextView) window.findViewById(R.id.tv_nag);
	}

	public void setTitle(String title) {
		titleView.setText(title);
	}

	public void setTitle(int title) {
		titleView.setText(title);
	}

	public void setMessage(String message) {
		messageView.setText(message);
	}
	public void setMessage(int message) {
		messageView.setText(message);
	}

	public void setCanceledOnTouchOutside(boolean isCancel) {
		ad.setCanceledOnTouchOutside(isCancel);
	}

	/**
	 * The whole RelativeLayout is made visible and receives the listener, so a tap anywhere in the
	 * area fires it. The listener does not close the dialog by itself; callers must call
	 * dismiss().
	 */
	public void setPositiveButton(String text, android.view.View.OnClickListener listener) {
		pos.setVisibility(View.VISIBLE);
		tvPos.setText(text);
		pos.setOnClickListener(listener);
	}
	public void setPositiveButton(int text, android.view.View.OnClickListener listener) {
		pos.setVisibility(View.VISIBLE);
		tvPos.setText(text);
		pos.setOnClickListener(listener);
	}

	/**
	 * Unlike the positive button, this also makes the mid view visible, so mid appears only once a
	 * negative button has been set.
	 */
	public void setNegativeButton(String text, android.view.View.OnClickListener listener) {
		mid.setVisibility(View.VISIBLE);
		nag.setVisibility(View.VISIBLE);
		tvNag.setText(text);
		nag.setOnClickListener(listener);
	}
	public void setNegativeButton(int text, android.view.View.OnClickListener listener) {
		mid.setVisibility(View.VISIBLE);
		nag.setVisibility(View.VISIBLE);
		tvNag.setText(text);
		nag.setOnClickListener(listener);
	}

	public void dismiss() {
		ad.dismiss();
		isShow = false;
	}

	/**
	 * Returns the flag instead of asking the dialog, so it turns false only after dismiss() here.
	 */
	public boolean isShowing() {
		return isShow;
	}

	public void setOnCancelListener(DialogInterface.OnCancelListener listener) {
		ad.setOnCancelListener(listener);
	}
}
