/*
 * Stand-in for the AMap SDK (com.amap.api), a map renderer, location device and search service
 * that cannot run here: it keeps what the code gives it and answers from that. Not the SDK's code.
 */
package com.amap.api.maps.model;

public class MyLocationStyle {
	public BitmapDescriptor icon;
	public int strokeColor, radiusFillColor;

	public MyLocationStyle myLocationIcon(BitmapDescriptor v) { icon = v; return this; }
	public MyLocationStyle strokeColor(int v) { strokeColor = v; return this; }
	public MyLocationStyle radiusFillColor(int v) { radiusFillColor = v; return this; }
}
