package com.belratro.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.zendatro.API.CSSResult;
import com.zendatro.secrets.HttpUtils_2;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A safe zone of a watch: its local row in safe_zone_table, and its copy on the file service.
 */
public class SafeZone {

	/** The actions of packHashMapData. */
	public static final int LIST = 0, DELETE = 1;

	private final Builder b;

	private SafeZone(Builder b) {
		this.b = b;
	}

	public static class Builder {
		private final Context context;
		private final String deviceId;
		private String addr, alias;
		private int days, in_ts, out_ts, radius, id, safe_level;
		private double latitude, longitude;

		public Builder(Context context, String deviceId) {
			this.context = context;
			this.deviceId = deviceId;
		}

		public Builder addr(String v) { addr = v; return this; }
		public Builder alias(String v) { alias = v; return this; }
		public Builder days(int v) { days = v; return this; }
		public Builder in_ts(int v) { in_ts = v; return this; }
		public Builder out_ts(int v) { out_ts = v; return this; }
		public Builder latitude(double v) { latitude = v; return this; }
		public Builder longitude(double v) { longitude = v; return this; }
		public Builder radius(int v) { radius = v; return this; }
		public Builder id(int v) { id = v; return this; }
		public Builder safe_level(int v) { safe_level = v; return this; }

		public SafeZone build() {
			return new SafeZone(this);
		}
	}

	private SQLiteDBHelper db() {
		return SQLiteDBHelper.getInstance(b.context);
	}

	public long insert() {
		ContentValues v = new ContentValues();
		v.put("id_device", b.deviceId);
		v.put("safezoneId", b.id);
		v.put("addr", b.addr);
		v.put("alias", b.alias);
		v.put("days", b.days);
		v.put("in_ts", b.in_ts);
		v.put("out_ts", b.out_ts);
		v.put("latitude", b.latitude);
		v.put("longitude", b.longitude);
		v.put("radius", b.radius);
		v.put("safe_level", b.safe_level);
		return db().getWritableDatabase().insert("safe_zone_table", null, v);
	}

	public int delete(String where, String[] args) {
		return db().getWritableDatabase().delete("safe_zone_table", where, args);
	}

	public Cursor selectWithRawQuery(String sql, String[] args) {
		return db().rawQuery(sql, args);
	}

	/**
	 * Packs the zone (its device and id) for the file service and runs the action there: LIST
	 * answers the device's zones as {"&lt;id&gt;":{"p":{addr, alias, days, in_ts, out_ts,
	 * latitude, longitude, radius}}}; DELETE removes this zone, from the service and from the local
	 * table, and answers "ok". Null when the service fails.
	 */
	public String packHashMapData(int action) {
		JSONObject args = new JSONObject();
		try {
			args.put("pid", b.deviceId).put("action", action).put("id", b.id);
		} catch (JSONException e) {
			return null;
		}
		CSSResult<Integer, String> r = HttpUtils_2.newInstance(b.context).call("safeZone", args);
		if (r.getStatus() != 200) {
			return null;
		}
		if (action == DELETE) {
			delete("safezoneId=?", new String[] { String.valueOf(b.id) });
			return "ok";
		}
		return r.getResp();
	}
}
