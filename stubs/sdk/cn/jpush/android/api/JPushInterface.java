/*
 * Stand-in for the JPush Android SDK (cn.jpush.android.api), a push service that cannot run here.
 * Not the SDK's code: it only remembers that it was started.
 */
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {
	private static boolean started;
	private static boolean debug;

	public static void setDebugMode(boolean on) {
		debug = on;
	}

	public static void init(Context context) {
		started = true;
	}

	/** The id the push service gives this install; empty until init has run. */
	public static String getRegistrationID(Context context) {
		return started ? "stand-in-" + context.getPackageName() : "";
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
