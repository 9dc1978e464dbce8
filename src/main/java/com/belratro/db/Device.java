/*
 * Holds an immutable snapshot of a watch's fields, built through the nested Builder so callers set
 * only the fields they have. The same fields leave in two shapes: packDeviceFile turns them into a
 * JSON string with nulls replaced by empty strings, while values() feeds insert and update on
 * device_table, where nulls stay null. Both writes reach the database through the SQLiteDBHelper
 * singleton, using the Context given to the Builder.
 */
package com.belratro.db;

import android.content.ContentValues;
import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

/** A watch's local record in device_table, and the device file synced with the file service. */
public class Device {

	private final Context context;
	private final String device_id;
	private final String nameOfKid, birthday, grade, admin, qrCode, simCode, receipt;
	private final int modeType;

	private Device(Builder b) {
		context = b.context;
		device_id = b.devId;
		nameOfKid = b.nameOfKid;
		birthday = b.birthday;
		grade = b.grade;
		admin = b.admin;
		qrCode = b.qrCode;
		simCode = b.simCode;
		receipt = b.receipt;
		modeType = b.modeType;
	}

	public static class Builder {
		private final Context context;
		private final String devId;
		private String nameOfKid, birthday, grade, admin, qrCode, simCode, receipt;
		private int modeType;

		/**
		 * Context and device id are the only required values; every other field stays null, or 0
		 * for modeType, unless its setter is called before build.
		 */
		public Builder(Context context, String devId) {
			this.context = context;
			this.devId = devId;
		}

		public Builder birthday(String v) { birthday = v; return this; }
		public Builder admin(String v) { admin = v; return this; }
		public Builder grade(String v) { grade = v; return this; }
		public Builder modeType(int v) { modeType = v; return this; }
		public Builder nameOfKid(String v) { nameOfKid = v; return this; }
		public Builder qrCode(String v) { qrCode = v; return this; }
		public Builder simCode(String v) { simCode = v; return this; }
		public Builder receipt(String v) { receipt = v; return this; }

		public Device build() {
			return new Device(this);
		}
	}

	public String getDevice_id() { return device_id; }
	public String getNameOfKid() { return nameOfKid; }
	public String getBirthday() { return birthday; }
	public String getGrade() { return grade; }
	public String getAdmin() { return admin; }
	public String getQrCode() { return qrCode; }
	public String getSimCode() { return simCode; }
	public String getReceipt() { return receipt; }
	public int getModeType() { return modeType; }

	/** The device file: {birthday, devName, grade, img_r, qr_code, sim_code, mtype, adminacc}. */
	public String packDeviceFile() {
		JSONObject o = new JSONObject();
		try {
			// Nulls become empty strings so every key is present in the file; modeType is an int
			// and is written as is, 0 when never set.
			o.put("birthday", birthday == null ? "" : birthday);
			o.put("devName", nameOfKid == null ? "" : nameOfKid);
			o.put("grade", grade == null ? "" : grade);
			o.put("img_r", receipt == null ? "" : receipt);
			o.put("qr_code", qrCode == null ? "" : qrCode);
			o.put("sim_code", simCode == null ? "" : simCode);
			o.put("mtype", modeType);
			o.put("adminacc", admin == null ? "" : admin);
		} catch (JSONException e) {
			// If put throws, the keys written so far are still returned as the file.
			e.printStackTrace();
		}
		return o.toString();
	}

	/**
	 * Column names match device_table in SQLiteDBHelper.onCreate; unlike the file, null fields are
	 * stored as SQL NULL.
	 */
	private ContentValues values() {
		ContentValues v = new ContentValues();
		v.put("devID", device_id);
		v.put("devName", nameOfKid);
		v.put("birthday", birthday);
		v.put("grade", grade);
		v.put("mtype", modeType);
		v.put("adminacc", admin);
		v.put("qr_code", qrCode);
		v.put("sim_code", simCode);
		v.put("img_r", receipt);
		return v;
	}

	public long insert() {
		return SQLiteDBHelper.getInstance(context).getWritableDatabase().insert("device_table", null, values());
	}

	/**
	 * Rewrites every column, devID included, of each row the where clause matches; a null clause
	 * matches all rows. Returns the number of rows changed.
	 */
	public int update(String whereClause, String[] whereArgs) {
		return SQLiteDBHelper.getInstance(context).getWritableDatabase().update("device_table", values(), whereClause, whereArgs);
	}

	@Override
	public String toString() {
		return "Device [device_id=" + device_id + ", nameOfKid=" + nameOfKid + ", birthday=" + birthday + ", grade=" + grade
				+ ", admin=" + admin + ", qrCode=" + qrCode + ", simCode=" + simCode + ", receipt=" + receipt + ", modeType=" + modeType + "]";
	}
}
