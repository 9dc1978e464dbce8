/*
 * Shows a custom-layout AlertDialog that offers a 24-hour choice and a 12-hour choice as two
 * tappable areas. The constructor shows the dialog and looks up its views. setUI marks the current
 * choice by swapping green and white between the two areas, and the two button setters attach the
 * caller's listeners to those areas. Closing is left to the caller through dismiss().
 */
package com.ralderex.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renletor.kidwatchparents.R;

public class SelectTimeFormatAlertDialog {
	
	AlertDialog ad;
	Context context;
	TextView titleView;
	TextView messageView;
	LinearLayout buttonLayout;
	private RelativeLayout rl_24hour;
	private RelativeLayout rl_12hour;
	private TextView tv_24Hour;
	private TextView tv_12Hour;
	
	public SelectTimeFormatAlertDialog(Context context) {
		this.context = context;
		ad = new AlertDialog.Builder(context).create();
		ad.show();
		Window window = ad.getWindow();
		window.setContentView(R.layout.layout_customer_alertdialog);
		titleView = (TextView) window.findViewById(R.id.title);
		messageView = (TextView) window.findViewById(R.id.message);
		rl_24hour = (RelativeLayout) window.findViewById(R.id.rl_24hour);
		rl_12hour = (RelativeLayout) window.findViewById(R.id.rl_12hour);
		tv_24Hour = (TextView) window.findViewById(R.id.tv_24hour);
		tv_12Hour = (TextView) window.findViewById(R.id.tv_12hour);
	}

	public void setTitle(String title) {
		titleView.setText(title);
	}

	public void setMessage(String message) {
		messageView.setText(message);
	}
	
	/**
	 * str must be non-null, since equals is called on it. Only the two exact strings change
	 * colours; any other value keeps the previous ones. Example: "24小时制" gives the 24-hour area a
	 * green background with white text and the 12-hour area the reverse.
	 */
	public void setUI(String str){
		Log.e("当前时间", str);
		if(str.equals("12小时制")){
			rl_24hour.setBackgroundColor(context.getResources().getColor(R.color.white));
			tv_24Hour.setTextColor(context.getResources().getColor(R.color.green_color));
			rl_12hour.setBackgroundColor(context.getResources().getColor(R.color.green_color));
			tv_12Hour.setTextColor(context.getResources().getColor(R.color.white));
		} else if(str.equals("24小时制")){
			rl_24hour.setBackgroundColor(context.getResources().getColor(R.color.green_color));
			tv_24Hour.setTextColor(context.getResources().getColor(R.color.white));
			rl_12hour.setBackgroundColor(context.getResources().getColor(R.color.white));
			tv_12Hour.setTextColor(context.getResources().getColor(R.color.green_color));
		}
	}

	/**
	 * The text argument is ignored; only the listener is used, on the 24-hour area.
	 */
	public void setPositiveButton(String text, android.view.View.OnClickListener listener) {
		rl_24hour.setOnClickListener(listener);
	}
	/**
	 * The text argument is ignored; the listener goes on the 12-hour area.
	 */
	public void setNegativeButton(String text, android.view.View.OnClickListener listener) {
		rl_12hour.setOnClickListener(listener);
	}

	public void dismiss() {
		ad.dismiss();
	}
}
