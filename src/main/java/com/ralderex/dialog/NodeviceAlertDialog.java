package com.ralderex.dialog;

import android.app.AlertDialog;
import android.content.Context;

/** Tells the parent that no watch is bound yet. */
public class NodeviceAlertDialog {

	public NodeviceAlertDialog(Context context) {
		new AlertDialog.Builder(context).setTitle("提示").setMessage("您尚未绑定设备，请先绑定设备")
				.setPositiveButton("确定", null).show();
	}
}
