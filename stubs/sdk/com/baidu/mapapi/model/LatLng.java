/*
 * Stand-in for the Baidu location SDK (com.baidu.location, com.baidu.mapapi), a location device
 * that cannot run here: it reports no position. Not the SDK's code.
 */
package com.baidu.mapapi.model;

public class LatLng {
	public final double latitude;
	public final double longitude;

	public LatLng(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}
}
