/*
 * Stand-in for the AMap SDK (com.amap.api), a map renderer, location device and search service
 * that cannot run here: it keeps what the code gives it and answers from that. Not the SDK's code.
 */
package com.amap.api.maps.model;

import java.util.ArrayList;
import java.util.List;

public class PolylineOptions {
	public final List<LatLng> points = new ArrayList<LatLng>();
	public boolean visible = true, geodesic;
	public int color;
	public float width;

	public PolylineOptions visible(boolean v) { visible = v; return this; }
	public PolylineOptions geodesic(boolean v) { geodesic = v; return this; }
	public PolylineOptions addAll(Iterable<LatLng> v) { for (LatLng p : v) points.add(p); return this; }
	public PolylineOptions add(LatLng p) { points.add(p); return this; }
	public PolylineOptions color(int v) { color = v; return this; }
	public PolylineOptions width(float v) { width = v; return this; }
}
