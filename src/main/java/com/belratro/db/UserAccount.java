/*
 * Holds an immutable copy of the parent account's settings, assembled by the nested Builder, and
 * sends the same fields two ways: packAccountFile builds a JSON string with nulls replaced by
 * empty strings, and values() backs insert and update on user_table through the shared
 * SQLiteDBHelper. Only the Context is required; other fields default to null or 0.
 */
package com.belratro.db;

import android.content.ContentValues;
import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

/** The parent's local record in user_table, and the account file synced with the file service. */
public class UserAccount {

	private final Context context;
	private final String accountname, devices, graphicPassword;
	private final int hasgraphiclock, ifrecievenotification, soundswitch, vibrateswitch;

	private UserAccount(Builder b) {
		context = b.context;
		accountname = b.accountname;
		devices = b.devices;
		graphicPassword = b.graphicPassword;
		hasgraphiclock = b.hasgraphiclock;
		ifrecievenotification = b.ifrecievenotification;
		soundswitch = b.soundswitch;
		vibrateswitch = b.vibrateswitch;
	}

	public static class Builder {
		private final Context context;
		private String accountname, devices, graphicPassword;
		private int hasgraphiclock, ifrecievenotification, soundswitch, vibrateswitch;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder accountname(String v) { accountname = v; return this; }
		public Builder devices(String v) { devices = v; return this; }
		/**
		 * The setter's name differs from the field: it fills graphicPassword, which is stored as
		 * gpword.
		 */
		public Builder graphic_password(String v) { graphicPassword = v; return this; }
		public Builder hasgraphiclock(int v) { hasgraphiclock = v; return this; }
		public Builder ifrecievenotification(int v) { ifrecievenotification = v; return this; }
		public Builder soundswitch(int v) { soundswitch = v; return this; }
		public Builder vibrateswitch(int v) { vibrateswitch = v; return this; }

		public UserAccount build() {
			return new UserAccount(this);
		}
	}

	public String getAccountname() { return accountname; }

	/** The account file: {accID, devs, gpword, switch_gclock, switch_notific, switch_sound, switch_vibrate}. */
	public String packAccountFile() {
		JSONObject o = new JSONObject();
		try {
			// Nulls become empty strings so every key exists; the four switches are ints written
			// as set, 0 by default.
			o.put("accID", accountname == null ? "" : accountname);
			o.put("devs", devices == null ? "" : devices);
			o.put("gpword", graphicPassword == null ? "" : graphicPassword);
			o.put("switch_gclock", hasgraphiclock);
			o.put("switch_notific", ifrecievenotification);
			o.put("switch_sound", soundswitch);
			o.put("switch_vibrate", vibrateswitch);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return o.toString();
	}

	/**
	 * Column names match user_table in SQLiteDBHelper.onCreate; null strings stay NULL in the row.
	 */
	private ContentValues values() {
		ContentValues v = new ContentValues();
		v.put("accID", accountname);
		v.put("devs", devices);
		v.put("gpword", graphicPassword);
		v.put("switch_gclock", hasgraphiclock);
		v.put("switch_notific", ifrecievenotification);
		v.put("switch_sound", soundswitch);
		v.put("switch_vibrate", vibrateswitch);
		return v;
	}

	public long insert() {
		return SQLiteDBHelper.getInstance(context).getWritableDatabase().insert("user_table", null, values());
	}

	/**
	 * Every column is rewritten on each matching row, accID included; a null where clause changes
	 * every row of user_table. Returns the count changed.
	 */
	public int update(String whereClause, String[] whereArgs) {
		return SQLiteDBHelper.getInstance(context).getWritableDatabase().update("user_table", values(), whereClause, whereArgs);
	}
}
