/*
 * Stand-in for the AMap SDK (com.amap.api), a map renderer, location device and search service
 * that cannot run here: it keeps what the code gives it and answers from that. Not the SDK's code.
 */
package com.amap.api.services.geocoder;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Geocoding without a search service: a point's address is its coordinates written out, and a
 * place name is found only among the addresses this process has already written (rCode 0 found,
 * 1 not found). Replies come on the main thread, as the SDK's do.
 */
public class GeocodeSearch {
	public static final String AMAP = "autonavi";
	public static final String GPS = "gps";

	public interface OnGeocodeSearchListener {
		void onRegeocodeSearched(RegeocodeResult result, int rCode);

		void onGeocodeSearched(GeocodeResult result, int rCode);
	}

	private static final List<GeocodeAddress> KNOWN = new ArrayList<GeocodeAddress>();
	private final Handler handler = new Handler(Looper.getMainLooper());
	private OnGeocodeSearchListener listener;

	public GeocodeSearch(Context context) {
	}

	public void setOnGeocodeSearchListener(OnGeocodeSearchListener l) {
		listener = l;
	}

	public static String addressOf(double lat, double lng) {
		return String.format(Locale.US, "北纬%.4f 东经%.4f", lat, lng);
	}

	public RegeocodeAddress getFromLocation(RegeocodeQuery query) {
		String text = addressOf(query.point.getLatitude(), query.point.getLongitude());
		synchronized (KNOWN) {
			KNOWN.add(new GeocodeAddress(text, query.point));
		}
		return new RegeocodeAddress(text);
	}

	public void getFromLocationAsyn(final RegeocodeQuery query) {
		final RegeocodeAddress address = getFromLocation(query);
		handler.post(new Runnable() {
			public void run() {
				if (listener != null) {
					listener.onRegeocodeSearched(new RegeocodeResult(query, address), 0);
				}
			}
		});
	}

	public void getFromLocationNameAsyn(final GeocodeQuery query) {
		final List<GeocodeAddress> found = new ArrayList<GeocodeAddress>();
		synchronized (KNOWN) {
			for (GeocodeAddress a : KNOWN) {
				if (query.locationName != null && a.getFormatAddress().contains(query.locationName)) {
					found.add(a);
				}
			}
		}
		handler.post(new Runnable() {
			public void run() {
				if (listener != null) {
					listener.onGeocodeSearched(new GeocodeResult(found), found.isEmpty() ? 1 : 0);
				}
			}
		});
	}
}
