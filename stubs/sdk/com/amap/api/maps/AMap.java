/*
 * Stand-in for the AMap SDK (com.amap.api), a map renderer, location device and search service
 * that cannot run here: it keeps what the code gives it and answers from that. Not the SDK's code.
 */
package com.amap.api.maps;

import android.view.View;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

/** The map: it keeps the markers, circles and lines it is given, and the camera. */
public class AMap {
	public static final String LOCATION_TYPE_LOCATE = "locate";

	public interface InfoWindowAdapter {
		View getInfoWindow(Marker marker);

		View getInfoContents(Marker marker);
	}

	public interface OnCameraChangeListener {
		void onCameraChange(CameraPosition position);

		void onCameraChangeFinish(CameraPosition position);
	}

	public interface OnInfoWindowClickListener {
		void onInfoWindowClick(Marker marker);
	}

	public interface OnMapClickListener {
		void onMapClick(LatLng latLng);
	}

	public interface OnMapLoadedListener {
		void onMapLoaded();
	}

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	public interface OnMarkerDragListener {
		void onMarkerDrag(Marker marker);

		void onMarkerDragStart(Marker marker);

		void onMarkerDragEnd(Marker marker);
	}

	private final View view;
	/** Markers, circles and polylines in the order they were added. */
	public final List<Object> overlays = new java.util.concurrent.CopyOnWriteArrayList<Object>();
	private final UiSettings uiSettings = new UiSettings();
	private CameraPosition camera = new CameraPosition(new LatLng(39.908, 116.397), 10, 0, 0);
	public InfoWindowAdapter infoWindowAdapter;
	public OnCameraChangeListener onCameraChangeListener;
	public OnInfoWindowClickListener onInfoWindowClickListener;
	public OnMapClickListener onMapClickListener;
	public OnMapLoadedListener onMapLoadedListener;
	public OnMarkerClickListener onMarkerClickListener;
	public OnMarkerDragListener onMarkerDragListener;
	public LocationSource locationSource;
	public boolean myLocationEnabled;

	public AMap(View view) {
		this.view = view;
	}

	int width() {
		return view == null || view.getWidth() == 0 ? 480 : view.getWidth();
	}

	int height() {
		return view == null || view.getHeight() == 0 ? 800 : view.getHeight();
	}

	public Marker addMarker(MarkerOptions o) {
		Marker m = new Marker(this, o);
		overlays.add(m);
		invalidate();
		return m;
	}

	public Circle addCircle(CircleOptions o) {
		Circle c = new Circle(overlays, o);
		overlays.add(c);
		invalidate();
		return c;
	}

	public Polyline addPolyline(PolylineOptions o) {
		Polyline p = new Polyline(overlays, o);
		overlays.add(p);
		invalidate();
		return p;
	}

	private void invalidate() {
		if (view != null) {
			view.postInvalidate();
		}
	}

	/**
	 * The move happens at once, and both change callbacks fire before the call returns, unlike the
	 * SDK, which animates the camera over time.
	 */
	public void animateCamera(CameraUpdate u) {
		moveCamera(u);
	}

	public void moveCamera(CameraUpdate u) {
		camera = new CameraPosition(u.target == null ? camera.target : u.target, u.zoom < 0 ? camera.zoom : u.zoom, 0, 0);
		if (onCameraChangeListener != null) {
			onCameraChangeListener.onCameraChange(camera);
			onCameraChangeListener.onCameraChangeFinish(camera);
		}
		invalidate();
	}

	public CameraPosition getCameraPosition() {
		return camera;
	}

	private View infoView;
	private Marker infoMarker;

	/** Shows the adapter's window for the marker over the map view, above the marker. */
	public void showInfoWindow(Marker m) {
		hideInfoWindow(infoMarker);
		if (infoWindowAdapter == null || !(view instanceof android.view.ViewGroup)) {
			return;
		}
		View v = infoWindowAdapter.getInfoWindow(m);
		if (v == null) {
			v = infoWindowAdapter.getInfoContents(m);
		}
		if (v != null) {
			android.graphics.Point p = getProjection().toScreenLocation(m.getPosition());
			android.widget.FrameLayout.LayoutParams lp = new android.widget.FrameLayout.LayoutParams(
					android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
			lp.leftMargin = Math.max(0, p.x - 150);
			lp.topMargin = Math.max(0, p.y - 250);
			((android.view.ViewGroup) view).addView(v, lp);
			if (onInfoWindowClickListener != null) {
				final Marker marker = m;
				v.setOnClickListener(new View.OnClickListener() {
					public void onClick(View clicked) {
						onInfoWindowClickListener.onInfoWindowClick(marker);
					}
				});
			}
			infoView = v;
			infoMarker = m;
		}
	}

	public void hideInfoWindow(Marker m) {
		if (m != null && m == infoMarker && infoView != null) {
			((android.view.ViewGroup) view).removeView(infoView);
			infoView = null;
			infoMarker = null;
		}
	}

	public void clear() {
		hideInfoWindow(infoMarker);
		overlays.clear();
		invalidate();
	}

	public List<Marker> getMapScreenMarkers() {
		List<Marker> list = new ArrayList<Marker>();
		for (Object o : overlays) {
			if (o instanceof Marker) {
				list.add((Marker) o);
			}
		}
		return list;
	}

	public Projection getProjection() {
		return new Projection(this);
	}

	public UiSettings getUiSettings() {
		return uiSettings;
	}

	public void setMyLocationEnabled(boolean b) { myLocationEnabled = b; }
	/**
	 * The style is ignored here, unlike the SDK, which applies it to the my-location marker.
	 */
	public void setMyLocationStyle(MyLocationStyle s) { }
	public void setMyLocationType(String t) { }
	public void setLocationSource(LocationSource s) { locationSource = s; }
	public void setInfoWindowAdapter(InfoWindowAdapter a) { infoWindowAdapter = a; }
	public void setOnCameraChangeListener(OnCameraChangeListener l) { onCameraChangeListener = l; }
	public void setOnInfoWindowClickListener(OnInfoWindowClickListener l) { onInfoWindowClickListener = l; }
	public void setOnMapClickListener(OnMapClickListener l) { onMapClickListener = l; }
	public void setOnMarkerClickListener(OnMarkerClickListener l) { onMarkerClickListener = l; }
	public void setOnMarkerDragListener(OnMarkerDragListener l) { onMarkerDragListener = l; }

	/** The map is ready as soon as it is asked for: the listener is told on the next loop. */
	public void setOnMapLoadedListener(final OnMapLoadedListener l) {
		onMapLoadedListener = l;
		// The loaded callback is posted for the view's next loop as soon as it is set, rather than
		// after map data has loaded as in the SDK.
		if (l != null && view != null) {
			view.post(new Runnable() {
				public void run() {
					l.onMapLoaded();
				}
			});
		}
	}
}
