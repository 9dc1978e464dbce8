/*
 * Stand-in for the AMap SDK (com.amap.api), a map renderer, location device and search service
 * that cannot run here: it keeps what the code gives it and answers from that. Not the SDK's code.
 */
package com.amap.api.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class SupportMapFragment extends Fragment {
	private MapView mapView;
	private AMapOptions options;

	public static SupportMapFragment newInstance(AMapOptions options) {
		SupportMapFragment f = new SupportMapFragment();
		f.options = options;
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		getMap();
		return mapView;
	}

	public AMap getMap() {
		if (mapView == null && getActivity() != null) {
			mapView = new MapView(getActivity());
			if (options != null && options.camera != null) {
				mapView.getMap().moveCamera(CameraUpdateFactory.newCameraPosition(options.camera));
			}
		}
		return mapView == null ? null : mapView.getMap();
	}
}
