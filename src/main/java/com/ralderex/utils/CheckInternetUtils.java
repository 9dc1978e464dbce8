package com.ralderex.utils;

import android.content.Context;

import com.ralderex.dialog.MessageAlertDialog;

/** Checks for a network, and offers the dialog that says there is none. */
public class CheckInternetUtils {

	private Context context;

	public static CheckInternetUtils newIntance() {
		return new CheckInternetUtils();
	}

	public boolean cheack(Context context) {
		this.context = context;
		return ConnectivityManagerUtil.connectivityManagerUtil(context);
	}

	/** The "no network" dialog; the caller sets its buttons. */
	public MessageAlertDialog showDialog() {
		MessageAlertDialog dialog = new MessageAlertDialog(context);
		dialog.setTitle("网络未连接");
		dialog.setMessage("当前网络连接失败，请检查网络");
		return dialog;
	}
}
