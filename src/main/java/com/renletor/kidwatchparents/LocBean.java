/*
 * A plain serializable record of one reported position with its battery, address and device; every
 * field is public and filled by the single constructor.
 */
package com.renletor.kidwatchparents;

import java.io.Serializable;

/** A location the watch reported. */
public class LocBean implements Serializable {

	public long timestamp;
	public double longitude;
	public double latitude;
	public String battery;
	public String address;
	public int from;
	public int range;
	public String deviceid;

	/**
	 * Longitude comes before latitude in the parameter list.
	 */
	public LocBean(long timestamp, double longitude, double latitude, String battery, String address, int from, int range,
			String deviceid) {
		this.timestamp = timestamp;
		this.longitude = longitude;
		this.latitude = latitude;
		this.battery = battery;
		this.address = address;
		this.from = from;
		this.range = range;
		this.deviceid = deviceid;
	}
}
