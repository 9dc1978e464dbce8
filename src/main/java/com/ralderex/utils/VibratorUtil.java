/*
 * Vibrates in the given off/on millisecond pattern, once or, when repeat is set, looping from
 * index 1.
 */
package com.ralderex.utils;

import android.content.Context;
import android.os.Vibrator;

public class VibratorUtil {

	public static void Vibrate(Context context, long[] pattern, boolean repeat) {
		Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		// A repeat index of 1 loops from the pattern's second entry until cancelled; -1 plays the
		// pattern once.
		vibrator.vibrate(pattern, repeat ? 1 : -1);
	}
}
