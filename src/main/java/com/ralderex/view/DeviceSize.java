package com.ralderex.view;

import android.content.Context;
import android.view.View;

/** The screen's width, and a view's measured height. */
public class DeviceSize {

	private final Context context;

	public DeviceSize(Context context) {
		this.context = context;
	}

	public int getDeviceWidth() {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	/** The height the view wants, measured without limits. */
	public static int getViewHeight(View view) {
		int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		view.measure(spec, spec);
		return view.getMeasuredHeight();
	}
}
