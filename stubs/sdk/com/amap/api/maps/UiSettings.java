/*
 * Stand-in for the AMap SDK (com.amap.api), a map renderer, location device and search service
 * that cannot run here: it keeps what the code gives it and answers from that. Not the SDK's code.
 */
package com.amap.api.maps;

public class UiSettings {
	public boolean zoomControls, compass, myLocationButton;

	public void setZoomControlsEnabled(boolean b) { zoomControls = b; }
	public void setCompassEnabled(boolean b) { compass = b; }
	public void setMyLocationButtonEnabled(boolean b) { myLocationButton = b; }
	public void setScaleControlsEnabled(boolean b) { }
}
