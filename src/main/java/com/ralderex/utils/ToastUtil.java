package com.ralderex.utils;

import android.content.Context;
import android.widget.Toast;

/** One toast at a time: a new text replaces the one showing. */
public class ToastUtil {

	private static Toast toast;

	public static void show(Context context, String text) {
		cancelToast();
		toast = Toast.makeText(context.getApplicationContext(), text, Toast.LENGTH_SHORT);
		toast.show();
	}

	public static void show(Context context, int resId) {
		show(context, context.getString(resId));
	}

	public static void cancelToast() {
		if (toast != null) {
			toast.cancel();
			toast = null;
		}
	}

	public static void reset() {
		toast = null;
	}
}
