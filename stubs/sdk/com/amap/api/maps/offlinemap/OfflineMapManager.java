/*
 * Stand-in for the AMap SDK (com.amap.api), a map renderer, location device and search service
 * that cannot run here: it keeps what the code gives it and answers from that. Not the SDK's code.
 */
package com.amap.api.maps.offlinemap;

import android.content.Context;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The offline maps: downloadByCityName "downloads" a city at once (status 4, 100%) into the list of
 * downloaded cities, which lives as long as the process; remove deletes one. destroy lets go of the
 * listener.
 */
public class OfflineMapManager {
	public interface OfflineMapDownloadListener {
		void onDownload(int status, int completeCode, String name);
	}

	public static final int SUCCESS = 4;
	private static final Map<String, OfflineMapCity> DOWNLOADED = new LinkedHashMap<String, OfflineMapCity>();
	private OfflineMapDownloadListener listener;

	public OfflineMapManager(Context context, OfflineMapDownloadListener listener) {
		this.listener = listener;
	}

	public void downloadByCityName(String city) {
		synchronized (DOWNLOADED) {
			DOWNLOADED.put(city, new OfflineMapCity(city, 10L * 1024 * 1024 + city.length() * 1024L));
		}
		if (listener != null) {
			listener.onDownload(SUCCESS, 100, city);
		}
	}

	public List<OfflineMapCity> getDownloadOfflineMapCityList() {
		synchronized (DOWNLOADED) {
			return new ArrayList<OfflineMapCity>(DOWNLOADED.values());
		}
	}

	public boolean remove(String city) {
		synchronized (DOWNLOADED) {
			return DOWNLOADED.remove(city) != null;
		}
	}

	public void destroy() {
		listener = null;
	}
}
