/*
 * Stand-in for the AMap SDK (com.amap.api), a map renderer, location device and search service
 * that cannot run here: it keeps what the code gives it and answers from that. Not the SDK's code.
 */
package com.amap.api.maps.model;

public class CircleOptions {
	public LatLng center;
	public double radius;
	public int strokeColor, fillColor;
	public float strokeWidth;

	public CircleOptions center(LatLng v) { center = v; return this; }
	public CircleOptions radius(double v) { radius = v; return this; }
	public CircleOptions strokeColor(int v) { strokeColor = v; return this; }
	public CircleOptions fillColor(int v) { fillColor = v; return this; }
	public CircleOptions strokeWidth(float v) { strokeWidth = v; return this; }
}
