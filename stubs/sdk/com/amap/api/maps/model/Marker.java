/*
 * Stand-in for the AMap SDK (com.amap.api), a map renderer, location device and search service
 * that cannot run here: it keeps what the code gives it and answers from that. Not the SDK's code.
 */
package com.amap.api.maps.model;

import com.amap.api.maps.AMap;

public class Marker {
	private final AMap map;
	private LatLng position;
	private String title, snippet;
	private BitmapDescriptor icon;
	private boolean visible, infoWindowShown;
	private Object object;

	public Marker(AMap map, MarkerOptions o) {
		this.map = map;
		position = o.position;
		title = o.title;
		snippet = o.snippet;
		icon = o.icon;
		visible = o.visible;
	}

	public LatLng getPosition() { return position; }
	public void setPosition(LatLng p) { position = p; }
	public String getTitle() { return title; }
	public void setTitle(String t) { title = t; }
	public String getSnippet() { return snippet; }
	public void setSnippet(String s) { snippet = s; }
	public BitmapDescriptor getIcon() { return icon; }
	public void setIcon(BitmapDescriptor i) { icon = i; }
	public boolean isVisible() { return visible; }
	public void setVisible(boolean v) { visible = v; }
	public Object getObject() { return object; }
	public void setObject(Object o) { object = o; }
	public void showInfoWindow() {
		infoWindowShown = true;
		map.showInfoWindow(this);
	}

	public void hideInfoWindow() {
		infoWindowShown = false;
		map.hideInfoWindow(this);
	}
	public boolean isInfoWindowShown() { return infoWindowShown; }

	public void destroy() {
		remove();
	}

	public void remove() {
		hideInfoWindow();
		map.overlays.remove(this);
	}
}
