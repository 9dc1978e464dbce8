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
 * Geocoding: a point's address comes from the server the app's "server" setting names
 * (GET /v3/geocode/regeo?location=lng,lat, answering {"formatted_address": ...}), or is the
 * coordinates written out when there is none; a place name likewise (GET /v3/geocode/geo?address=,
 * answering {"geocodes":[{formatted_address, location:"lng,lat"}]}), or among the addresses this
 * process has already had (rCode 0 found, 1 not found). Replies come on the main thread, as the
 * SDK's do.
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

	private static String lookUp(double lat, double lng) {
		String server = System.getProperty("server");
		if (server == null || server.length() == 0) {
			return null;
		}
		try {
			java.net.URL url = new java.net.URL(server.replaceAll("/+$", "") + "/v3/geocode/regeo?location=" + lng + "," + lat);
			java.io.InputStream in = url.openStream();
			String body = new String(in.readAllBytes(), "UTF-8");
			in.close();
			return new org.json.JSONObject(body).optString("formatted_address", null);
		} catch (Exception e) {
			return null;
		}
	}

	public RegeocodeAddress getFromLocation(RegeocodeQuery query) {
		String text = lookUp(query.point.getLatitude(), query.point.getLongitude());
		if (text == null) {
			text = addressOf(query.point.getLatitude(), query.point.getLongitude());
		}
		synchronized (KNOWN) {
			KNOWN.add(new GeocodeAddress(text, query.point));
		}
		return new RegeocodeAddress(text);
	}

	public void getFromLocationAsyn(final RegeocodeQuery query) {
		new Thread(new Runnable() {
			public void run() {
				final RegeocodeAddress address = getFromLocation(query);
				handler.post(new Runnable() {
					public void run() {
						if (listener != null) {
							listener.onRegeocodeSearched(new RegeocodeResult(query, address), 0);
						}
					}
				});
			}
		}).start();
	}

	private static List<GeocodeAddress> lookUpName(String name) {
		List<GeocodeAddress> found = new ArrayList<GeocodeAddress>();
		String server = System.getProperty("server");
		if (server == null || server.length() == 0 || name == null) {
			return found;
		}
		try {
			java.net.URL url = new java.net.URL(server.replaceAll("/+$", "") + "/v3/geocode/geo?address=" + java.net.URLEncoder.encode(name, "UTF-8"));
			java.io.InputStream in = url.openStream();
			org.json.JSONArray list = new org.json.JSONObject(new String(in.readAllBytes(), "UTF-8")).getJSONArray("geocodes");
			in.close();
			for (int i = 0; i < list.length(); i++) {
				String[] ll = list.getJSONObject(i).getString("location").split(",");
				found.add(new GeocodeAddress(list.getJSONObject(i).getString("formatted_address"),
						new LatLonPoint(Double.parseDouble(ll[1]), Double.parseDouble(ll[0]))));
			}
		} catch (Exception e) {
			android.util.Log.e("GeocodeSearch", e.toString());
		}
		return found;
	}

	public void getFromLocationNameAsyn(final GeocodeQuery query) {
		new Thread(new Runnable() {
			public void run() {
				final List<GeocodeAddress> found = lookUpName(query.locationName);
				if (found.isEmpty()) {
					synchronized (KNOWN) {
						for (GeocodeAddress a : KNOWN) {
							if (query.locationName != null && a.getFormatAddress().contains(query.locationName)) {
								found.add(a);
							}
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
		}).start();
	}
}
