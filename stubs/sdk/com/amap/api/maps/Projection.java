/*
 * Stand-in for the AMap SDK (com.amap.api), a map renderer, location device and search service
 * that cannot run here: it keeps what the code gives it and answers from that. Not the SDK's code.
 */
package com.amap.api.maps;

import android.graphics.Point;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.VisibleRegion;

/** A plain equirectangular projection of the camera's view on the map view's size. */
public class Projection {
	private final AMap map;

	Projection(AMap map) {
		this.map = map;
	}

	private double degreesPerPixel() {
		return 360.0 / (256 * Math.pow(2, map.getCameraPosition().zoom));
	}

	public Point toScreenLocation(LatLng p) {
		LatLng c = map.getCameraPosition().target;
		double k = degreesPerPixel();
		return new Point((int) Math.round(map.width() / 2.0 + (p.longitude - c.longitude) / k),
				(int) Math.round(map.height() / 2.0 - (p.latitude - c.latitude) / k));
	}

	public LatLng fromScreenLocation(Point s) {
		LatLng c = map.getCameraPosition().target;
		double k = degreesPerPixel();
		return new LatLng(c.latitude - (s.y - map.height() / 2.0) * k, c.longitude + (s.x - map.width() / 2.0) * k);
	}

	public VisibleRegion getVisibleRegion() {
		return new VisibleRegion(new LatLngBounds(fromScreenLocation(new Point(0, map.height())),
				fromScreenLocation(new Point(map.width(), 0))));
	}
}
