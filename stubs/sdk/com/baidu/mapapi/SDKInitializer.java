/*
 * Stand-in for the Baidu location SDK (com.baidu.location, com.baidu.mapapi), a location device
 * that cannot run here: it reports no position. Not the SDK's code.
 */
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
	public static final String SDK_BROADTCAST_ACTION_STRING_PERMISSION_CHECK_ERROR = "permission check error";
	public static final String SDK_BROADCAST_ACTION_STRING_NETWORK_ERROR = "network error";

	public static void initialize(Context context) {
	}
}
