/*
 * Plays the device's default notification sound once, through a Ringtone built for that URI.
 */
package com.ralderex.utils;

import android.content.Context;
import android.media.Ringtone;
import android.media.RingtoneManager;

public class VoiceUtil {

	/** Plays the notification sound. */
	public static void voice(Context context) {
		Ringtone ringtone = RingtoneManager.getRingtone(context, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
		// RingtoneManager can return null for the URI, and in that case nothing plays.
		if (ringtone != null) {
			ringtone.play();
		}
	}
}
