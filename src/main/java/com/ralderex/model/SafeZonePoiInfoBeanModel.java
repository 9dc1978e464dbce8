/*
 * Place record for a safe zone: name, address, surroundings text, longitude and latitude, in-zone
 * and out-zone times as strings, and an int available_date. It can be filled through setters or
 * through the nested Builder, which writes straight into the one instance it holds.
 */
package com.ralderex.model;

public class SafeZonePoiInfoBeanModel {
	/**
	 * Fields are package-private, so the nested Builder and other classes in this package can
	 * write them without setters.
	 */
	String pos_name;
	String pos_addr;
	String pos_around;
	/**
	 * Both coordinates default to 0.0, so an unset position reads as 0,0 rather than as missing.
	 */
	double longitude; // jing du
	double latitude;
	String inZone_time;
	String outZone_time;
	int available_date;

	public void setPos_name(String pos_name) {
		this.pos_name = pos_name;
	}

	public void setPos_addr(String pos_addr) {
		this.pos_addr = pos_addr;
	}

	public void setPos_around(String pos_around) {
		this.pos_around = pos_around;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public void setInZone_time(String inZone_time) {
		this.inZone_time = inZone_time;
	}

	public void setOutZone_time(String outZone_time) {
		this.outZone_time = outZone_time;
	}

	public String getPos_name() {
		return pos_name;
	}

	public String getPos_addr() {
		return pos_addr;
	}

	public String getPos_around() {
		return pos_around;
	}

	public double getLongitude() {
		return longitude;
	}

	public double getLatitude() {
		return latitude;
	}

	public String getInZone_time() {
		return inZone_time;
	}

	public String getOutZone_time() {
		return outZone_time;
	}

	public int getAvailable_date() {
		return available_date;
	}
	
	public void setAvailable_date(int available_date) {
		this.available_date = available_date;
	}

	
	
	/**
	 * Prints every field under the label Bean_SafeZone_PoiInfo.
	 */
	@Override
	public String toString() {
		return "Bean_SafeZone_PoiInfo [pos_name=" + pos_name + ", pos_addr="
				+ pos_addr + ", pos_around=" + pos_around + ", longitude="
				+ longitude + ", latitude=" + latitude + ", inZone_time="
				+ inZone_time + ", outZone_time=" + outZone_time
				+ ", available_date=" + available_date + "]";
	}



	/**
	 * This builder does not copy: it changes one instance created with it, and create() returns
	 * that same object each time. A setter called after create() therefore also changes the model
	 * already returned, and two create() calls return the same reference.
	 */
	public static class Builder {
		SafeZonePoiInfoBeanModel instance = new SafeZonePoiInfoBeanModel();

		public Builder setPosName(String name) {
			instance.pos_name = name;
			return this;
		}

		public Builder setPosAddr(String addr) {
			instance.pos_addr = addr;
			return this;
		}

		public Builder setPosAround(String around) {
			instance.pos_around = around;
			return this;
		}

		public Builder setPosLongitude(double lng) {
			instance.longitude = lng;
			return this;
		}

		public Builder setPosLatitude(double lat) {
			instance.latitude = lat;
			return this;
		}

		public Builder setInzone_time(String inzoneTime) {
			instance.inZone_time = inzoneTime;
			return this;
		}

		public Builder setOutzone_time(String outzoneTime) {
			instance.outZone_time = outzoneTime;
			return this;
		}
		
		/**
		 * Stores the int as given, with no parsing or range check.
		 */
		public Builder setAvailable_Date(int date) {
			instance.available_date = date;
			return this;
		}

		public SafeZonePoiInfoBeanModel create() {
			return instance;
		}
	}
}
