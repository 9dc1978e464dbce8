/*
 * Keeps one process-wide manager over the shared SQLiteDBHelper and deletes a watch's rows from
 * baby_run_table; removeDbInfoByPid drops every row whose pid matches.
 */
package com.belratro.db;

import android.content.Context;

/** The steps ("运动数据") kept per watch. */
public class BabyRunDBManager {

	private static BabyRunDBManager instance;
	private final SQLiteDBHelper helper;

	private BabyRunDBManager(Context context) {
		helper = SQLiteDBHelper.getInstance(context);
	}

	public static synchronized BabyRunDBManager getInstance(Context context) {
		if (instance == null) {
			instance = new BabyRunDBManager(context);
		}
		return instance;
	}

	public void removeDbInfoByPid(String pid) {
		helper.getWritableDatabase().delete("baby_run_table", "pid=?", new String[] { pid });
	}
}
