/*
 * Stores monitor reports in monitor_log_table through a single shared instance built on the
 * application context. Each call turns its arguments into one ContentValues row. It deletes any
 * row that matches on watch, time and kind, then inserts the new row, so a repeated report
 * replaces the stored one instead of adding a copy.
 */
package com.ralderex.utils;

import android.content.ContentValues;
import android.content.Context;

import com.belratro.db.SQLiteDBHelper;

import org.json.JSONArray;

/** Writes what the remote monitor reports (locations, recordings) to the monitor log table. */
public class StoreMonitorLog {

	/**
	 * Built on the first getInstance call; later calls ignore their context and return this same
	 * object.
	 */
	private static StoreMonitorLog instance;
	private final Context context;

	private StoreMonitorLog(Context context) {
		// Keeping the application context means the singleton holds no Activity that could outlive
		// its screen.
		this.context = context.getApplicationContext();
	}

	public static synchronized StoreMonitorLog getInstance(Context context) {
		if (instance == null) {
			instance = new StoreMonitorLog(context);
		}
		return instance;
	}

	/** Stores one report, one row per watch, time and kind; a null deviceId means the current watch. */
	public void storeLocationDataToRemoteMonitor(String deviceId, long token, long timestamp, String address,
			String type, String fn, String receipt, boolean isStart, boolean isEmergency, JSONArray arr, CMD_TYPE cmd) {
		ContentValues values = new ContentValues();
		// The same id is used below in the delete, so a null argument targets the current watch's
		// rows there as well.
		values.put("did", deviceId != null ? deviceId : com.example.push.DemoApplication.deviceId);
		values.put("token", token);
		values.put("ts", timestamp);
		values.put("address", address);
		values.put("type", type);
		values.put("fn", fn);
		values.put("receipt", receipt);
		// SQLite has no boolean type, so both flags are stored as the integers 1 and 0.
		values.put("is_start", isStart ? 1 : 0);
		values.put("is_emergency", isEmergency ? 1 : 0);
		values.put("data", arr == null ? null : arr.toString());
		values.put("cmd", cmd == null ? null : cmd.name());
		android.database.sqlite.SQLiteDatabase db = SQLiteDBHelper.getInstance(context).getWritableDatabase();
		// Deleting first keeps one row per did, ts and type: a second report for watch A at time
		// 1000 of type loc replaces the first.
		db.delete("monitor_log_table", "did = ? and ts = ? and type = ?",
				new String[] { values.getAsString("did"), String.valueOf(timestamp), type });
		db.insert("monitor_log_table", null, values);
	}
}
