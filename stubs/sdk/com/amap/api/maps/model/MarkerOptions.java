/*
 * Stand-in for the AMap SDK (com.amap.api), a map renderer, location device and search service
 * that cannot run here: it keeps what the code gives it and answers from that. Not the SDK's code.
 */
package com.amap.api.maps.model;

public class MarkerOptions {
	public LatLng position;
	public String title, snippet;
	public BitmapDescriptor icon;
	public boolean draggable, visible = true;

	public MarkerOptions position(LatLng v) { position = v; return this; }
	public MarkerOptions title(String v) { title = v; return this; }
	public MarkerOptions snippet(String v) { snippet = v; return this; }
	public MarkerOptions icon(BitmapDescriptor v) { icon = v; return this; }
	public MarkerOptions draggable(boolean v) { draggable = v; return this; }
	public MarkerOptions visible(boolean v) { visible = v; return this; }
}
