/*
 * Stand-in for the Baidu location SDK (com.baidu.location, com.baidu.mapapi), a location device
 * that cannot run here: it reports no position. Not the SDK's code.
 */
package com.baidu.location;

import android.content.Context;

public class LocationClient {
	private BDLocationListener listener;
	private LocationClientOption option;
	private boolean started;

	public LocationClient(Context context) {
	}

	public void registerLocationListener(BDLocationListener l) { listener = l; }
	public void setLocOption(LocationClientOption o) { option = o; }
	public void start() { started = true; }
	public void stop() { started = false; }
	public boolean isStarted() { return started; }
}
