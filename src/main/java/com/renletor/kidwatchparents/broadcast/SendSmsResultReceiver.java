/*
 * Turns an SMS send or delivery broadcast into one listener call, taking success from the
 * broadcast's result code.
 */
package com.renletor.kidwatchparents.broadcast;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/** Tells its listener whether an SMS command to the watch was sent or delivered. */
public class SendSmsResultReceiver extends BroadcastReceiver {

	public interface OnSendSmsResult {
		void sendSmsResult(boolean sendSuccess, String action, Bundle extras);
	}

	private OnSendSmsResult listener;

	public void setOnSendSmsResultListener(OnSendSmsResult listener) {
		this.listener = listener;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (listener != null) {
			Bundle extras = intent.getExtras();
			// Only Activity.RESULT_OK counts as success, and the action goes along so one listener
			// can tell sent from delivered; an empty Bundle is passed when the intent has no
			// extras.
			listener.sendSmsResult(getResultCode() == Activity.RESULT_OK, intent.getAction(), extras == null ? new Bundle() : extras);
		}
	}
}
