/*
 * Stand-in for the AMap SDK (com.amap.api), a map renderer, location device and search service
 * that cannot run here: it keeps what the code gives it and answers from that. Not the SDK's code.
 */
package com.amap.api.maps.model;

import java.util.List;

public class Circle {
	private final List<Object> overlays;
	public final CircleOptions options;

	public Circle(List<Object> overlays, CircleOptions options) {
		this.overlays = overlays;
		this.options = options;
	}

	public void remove() {
		overlays.remove(this);
	}
}
