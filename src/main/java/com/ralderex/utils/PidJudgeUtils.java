package com.ralderex.utils;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.SmsManager;

/**
 * What a watch can do, read from its device id: ids starting "33" are PT33 watches (phonebook and
 * word push, support 3), "20" are word-learning watches (word push only, support 2), "55" are
 * AnHui Telecom watches that take commands by SMS; the others have the basic features with a
 * phonebook (support 1).
 */
public class PidJudgeUtils {

	public static int getSupport(String pid) {
		if (isPT33(pid)) {
			return 3;
		}
		return pid != null && pid.startsWith("20") ? 2 : 1;
	}

	public static boolean isAnHuiTel(String pid) {
		return pid != null && pid.startsWith("55");
	}

	public static boolean isPT33(String pid) {
		return pid != null && pid.startsWith("33");
	}

	public static void callToWatch(Context context, String simCode) {
		Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + simCode));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/**
	 * Sends the text to the watch's number. The sent and delivered reports are broadcast as
	 * "action_msm_send" and "action_msm_delivered" with the extras. An invalid number throws
	 * IllegalArgumentException.
	 */
	public static void sendMsmToWatch(Context context, String phone, String text, Bundle extras) {
		if (phone == null || phone.length() == 0) {
			throw new IllegalArgumentException("Invalid destinationAddress");
		}
		Intent sent = new Intent("action_msm_send").putExtras(extras == null ? new Bundle() : extras);
		Intent delivered = new Intent("action_msm_delivered").putExtras(extras == null ? new Bundle() : extras);
		int flags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
		SmsManager.getDefault().sendTextMessage(phone, null, text,
				PendingIntent.getBroadcast(context, 0, sent, flags),
				PendingIntent.getBroadcast(context, 1, delivered, flags));
	}
}
