package map.util;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.renletor.kidwatchparents.R;

/** The history map's moving marker and camera. */
public class MapUtil {

	private static int markerRes = R.drawable.ic_marker_gps;

	/** 1 draws the moving marker with the GPS icon, otherwise the history dot. */
	public static void initPic_Marker(int type) {
		markerRes = type == 1 ? R.drawable.ic_marker_gps : R.drawable.history_dot_small_pink_lbs;
	}

	public static Marker ainmmakerDraw(LatLng position, AMap aMap) {
		return aMap.addMarker(new MarkerOptions().position(position).icon(BitmapDescriptorFactory.fromResource(markerRes)));
	}

	/** Centres the camera between the two points, closer in the nearer they are. */
	public static void zoomFilterToSpan(LatLng a, LatLng b, AMap aMap) {
		double span = Math.max(Math.abs(a.latitude - b.latitude), Math.abs(a.longitude - b.longitude));
		float zoom = span <= 0 ? 17 : (float) Math.max(3, Math.min(17, Math.log(360 / span) / Math.log(2)));
		aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(
				new LatLng((a.latitude + b.latitude) / 2, (a.longitude + b.longitude) / 2), zoom));
	}
}
