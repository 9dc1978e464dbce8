/*
 * Carries one message-centre row as an immutable value assembled by the nested Builder, and writes
 * it to pushmsg_table through the shared SQLiteDBHelper. The Builder requires a Context and the
 * watch id; all other fields default to null or zero. insert is the only write path, and the
 * getters expose type, title, message, time, position and range, while did, address, battery and
 * from stay internal.
 */
package com.belratro.db;

import android.content.ContentValues;
import android.content.Context;

/**
 * A message-centre entry of a watch (a "content" row in pushmsg_table), or a "date" header the
 * list shows above a day's messages. Rows are matched by reference: no equals or hashCode.
 */
public class PushMessage {

	private final Context context;
	private final String did, type, title, message, address, battery;
	private final long dateTime;
	private final double latitude, longitude;
	private final int from, range;

	private PushMessage(Builder b) {
		context = b.context;
		did = b.did;
		type = b.type;
		title = b.title;
		message = b.message;
		address = b.address;
		battery = b.battery;
		dateTime = b.dateTime;
		latitude = b.latitude;
		longitude = b.longitude;
		from = b.from;
		range = b.range;
	}

	public static class Builder {
		private final Context context;
		private final String did;
		private String type, title, message, address, battery;
		private long dateTime;
		private double latitude, longitude;
		private int from, range;

		/**
		 * did binds the message to a watch and is kept in the did column; it is fixed at
		 * construction and no setter changes it.
		 */
		public Builder(Context context, String did) {
			this.context = context;
			this.did = did;
		}

		public Builder type(String v) { type = v; return this; }
		public Builder title(String v) { title = v; return this; }
		public Builder message(String v) { message = v; return this; }
		public Builder address(String v) { address = v; return this; }
		public Builder battery(String v) { battery = v; return this; }
		public Builder dateTime(long v) { dateTime = v; return this; }
		public Builder latitude(double v) { latitude = v; return this; }
		public Builder longitude(double v) { longitude = v; return this; }
		public Builder from(int v) { from = v; return this; }
		public Builder range(int v) { range = v; return this; }

		public PushMessage build() {
			return new PushMessage(this);
		}
	}

	public String getType() { return type; }
	public String getTitle() { return title; }
	public String getMessage() { return message; }
	public long getDateTime() { return dateTime; }
	public double getLatitude() { return latitude; }
	public double getLongitude() { return longitude; }
	public int getRange() { return range; }

	/** Stores the message; the row id, or -1 on failure. */
	public long insert() {
		ContentValues v = new ContentValues();
		v.put("did", did);
		v.put("type", type);
		v.put("title", title);
		v.put("message", message);
		v.put("address", address);
		v.put("battery", battery);
		// dateTime is stored as given in an INTEGER column, so ordering by it follows whatever
		// unit the caller used.
		v.put("dateTime", dateTime);
		v.put("latitude", latitude);
		v.put("longitude", longitude);
		v.put("range", range);
		// from has no column of its own and is stored in the signal column.
		v.put("signal", from);
		// address and battery go in as null when their setters were never called.
		return SQLiteDBHelper.getInstance(context).getWritableDatabase().insert("pushmsg_table", null, v);
	}

	@Override
	public String toString() {
		return "PushMessage [did=" + did + ", type=" + type + ", title=" + title + ", message=" + message + ", dateTime=" + dateTime
				+ ", latitude=" + latitude + ", longitude=" + longitude + ", from=" + from + ", range=" + range + "]";
	}
}
