/*
 * Stand-in for the AMap SDK (com.amap.api), a map renderer, location device and search service
 * that cannot run here: it keeps what the code gives it and answers from that. Not the SDK's code.
 */
package com.amap.api.maps.offlinemap;

public class OfflineMapCity {
	private final String city;
	private final long size;

	public OfflineMapCity(String city, long size) {
		this.city = city;
		this.size = size;
	}

	public String getCity() { return city; }
	public long getSize() { return size; }
}
