/*
 * Stand-in for the AMap SDK (com.amap.api), a map renderer, location device and search service
 * that cannot run here: it keeps what the code gives it and answers from that. Not the SDK's code.
 */
package com.amap.api.location;

import android.content.Context;

/** The phone's location device: it reports no position here; listeners are kept until removed. */
public class LocationManagerProxy {
	private AMapLocationListener listener;

	public static LocationManagerProxy getInstance(Context context) {
		return new LocationManagerProxy();
	}

	public void requestLocationUpdates(String provider, long minTime, float minDistance, AMapLocationListener l) {
		listener = l;
	}

	public void removeUpdates(AMapLocationListener l) {
		if (listener == l) {
			listener = null;
		}
	}

	public void destory() {
		listener = null;
	}
}
