/*
 * Opens the app's single SQLite file at schema version 1 and creates all nine tables on first
 * open; the managers and record classes here reach the database through getInstance.
 */
package com.belratro.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/** The app's local database: devices, accounts, messages, safe zones, history and the logs. */
public class SQLiteDBHelper extends SQLiteOpenHelper {

	private static SQLiteDBHelper instance;

	private SQLiteDBHelper(Context context) {
		super(context, "kidwatch.db", null, 1);
	}

	public static synchronized SQLiteDBHelper getInstance(Context context) {
		if (instance == null) {
			// The application context is kept rather than the caller's, so a singleton that lives
			// for the whole process holds no activity.
			instance = new SQLiteDBHelper(context.getApplicationContext());
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Only english_word_table declares a primary key; the others allow duplicate rows, so
		// deletes and updates by where clause touch every match.
		db.execSQL("create table device_table(devID TEXT, devName TEXT, birthday TEXT, grade TEXT, mtype INTEGER, adminacc TEXT, qr_code TEXT, sim_code TEXT, img_r TEXT)");
		db.execSQL("create table user_table(accID TEXT, devs TEXT, gpword TEXT, switch_gclock INTEGER, switch_notific INTEGER, switch_sound INTEGER, switch_vibrate INTEGER)");
		db.execSQL("create table pushmsg_table(did TEXT, type TEXT, title TEXT, message TEXT, dateTime INTEGER, latitude REAL, longitude REAL, range INTEGER, signal INTEGER, address TEXT, battery TEXT)");
		db.execSQL("create table safe_zone_table(id_device TEXT, safezoneId INTEGER, addr TEXT, alias TEXT, days INTEGER, in_ts INTEGER, out_ts INTEGER, latitude REAL, longitude REAL, radius INTEGER, safe_level INTEGER)");
		db.execSQL("create table loc_his_table(did TEXT, ts INTEGER, latitude REAL, longitude REAL, address TEXT, signal INTEGER)");
		db.execSQL("create table timeline_table(pid TEXT, text TEXT, cmd TEXT, by TEXT, token TEXT, fn TEXT, ref TEXT, len TEXT, isRead TEXT, ts INTEGER, isSendFailer INTEGER, needProgress INTEGER)");
		db.execSQL("create table english_word_table(id INTEGER PRIMARY KEY, engWord TEXT, chsMeans TEXT, symbol TEXT, thumb_ref TEXT, thumb_fn TEXT, org_ref TEXT, org_fn TEXT, sound_ref TEXT, sound_fn TEXT)");
		db.execSQL("create table baby_run_table(pid TEXT, date TEXT, steps INTEGER)");
		db.execSQL("create table monitor_log_table(did TEXT, token INTEGER, ts INTEGER, address TEXT, type TEXT, fn TEXT, receipt TEXT, is_start INTEGER, is_emergency INTEGER, data TEXT, cmd TEXT)");
	}

	/**
	 * onCreate runs once per database file and onUpgrade does nothing, so a schema change here
	 * reaches only a newly created file unless the version and this method change together.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * Both helpers go through getWritableDatabase, which opens the file and runs onCreate on first
	 * use.
	 */
	public Cursor rawQuery(String sql, String[] args) {
		return getWritableDatabase().rawQuery(sql, args);
	}

	public void execSQL(String sql) {
		getWritableDatabase().execSQL(sql);
	}
}
