/*
 * Stand-in for the Baidu location SDK (com.baidu.location, com.baidu.mapapi), a location device
 * that cannot run here: it reports no position. Not the SDK's code.
 */
package com.baidu.location;

public interface BDLocationListener {
	void onReceiveLocation(BDLocation location);

	void onReceivePoi(BDLocation location);
}
