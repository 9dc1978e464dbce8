/*
 * Opens the private preferences file named config and hands it out through GetConfig.
 */
package com.ralderex.utils;

import android.content.Context;
import android.content.SharedPreferences;

/** The app's config preferences ("First", "UserI", "shielding", ...). */
public class SharedConfigUtil {

	private final SharedPreferences config;

	public SharedConfigUtil(Context context) {
		// Each instance opens the same file name, so instances built from any context read and
		// write the same keys.
		config = context.getSharedPreferences("config", Context.MODE_PRIVATE);
	}

	public SharedPreferences GetConfig() {
		return config;
	}
}
