/*
 * Shows a message beside an image that spins with the given animation resource while the dialog is
 * up; touches outside the dialog do not close it.
 */
package com.ralderex.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.renletor.kidwatchparents.R;

/** A turning wheel with a short message while a request runs. */
public class CustomProgressDialog extends Dialog {

	private final int animResId;
	private ImageView spinner;

	public CustomProgressDialog(Context context, String msg, int animResId) {
		super(context);
		this.animResId = animResId;
		setContentView(R.layout.dialog_custom_progress);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setCanceledOnTouchOutside(false);
		spinner = (ImageView) findViewById(R.id.iv_progress);
		TextView message = (TextView) findViewById(R.id.tv_progress_msg);
		message.setText(msg);
	}

	@Override
	public void show() {
		super.show();
		// The animation starts only after super.show(), so it runs on a view that is on screen;
		// dismiss clears it, so each later show starts it afresh.
		spinner.startAnimation(AnimationUtils.loadAnimation(getContext(), animResId));
	}

	@Override
	public void dismiss() {
		spinner.clearAnimation();
		super.dismiss();
	}
}
