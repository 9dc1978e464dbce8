/*
 * True only when external storage reports MEDIA_MOUNTED, meaning it is mounted with read and write
 * access.
 */
package com.ralderex.utils;

import android.os.Environment;

public class SDcardTools {

	public static boolean isHaveSDcard() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}
}
