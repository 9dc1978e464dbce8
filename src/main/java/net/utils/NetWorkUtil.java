/*
 * Every check reads the active network through info, which yields null when there is no
 * ConnectivityManager. Each public method treats null or a network that is not connected as no
 * network.
 */
package net.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/** What network the phone is on. */
public class NetWorkUtil {

	/** -1 none, 1 WIFI, 2 a mobile wap access point, 3 other mobile data. */
	public static int getAPNType(Context context) {
		NetworkInfo info = info(context);
		if (info == null || !info.isConnected()) {
			return -1;
		}
		if (info.getType() == ConnectivityManager.TYPE_WIFI) {
			return 1;
		}
		String extra = info.getExtraInfo();
		// A mobile network whose extra info contains wap in any case gives 2. A null or other
		// value gives 3.
		return extra != null && extra.toLowerCase().contains("wap") ? 2 : 3;
	}

	private static NetworkInfo info(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm == null ? null : cm.getActiveNetworkInfo();
	}

	public static boolean isWifiConnected(Context context) {
		NetworkInfo info = info(context);
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	public static boolean isMobileConnected(Context context) {
		NetworkInfo info = info(context);
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE;
	}

	public static boolean isNetworkConnected(Context context) {
		NetworkInfo info = info(context);
		return info != null && info.isConnected();
	}
}
