package map.util;

import com.amap.api.maps.model.LatLng;

/** A point between two points at a fraction of the way. */
public interface LatLngInterpolator {

	LatLng interpolate(float fraction, LatLng a, LatLng b);

	class Linear implements LatLngInterpolator {
		public Linear() {
		}

		@Override
		public LatLng interpolate(float fraction, LatLng a, LatLng b) {
			return new LatLng((b.latitude - a.latitude) * fraction + a.latitude,
					(b.longitude - a.longitude) * fraction + a.longitude);
		}
	}
}
