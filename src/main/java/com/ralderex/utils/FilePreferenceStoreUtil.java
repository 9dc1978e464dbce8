/*
 * Keeps one shared instance per application context over a private preferences file, storing each
 * value under a key built from a prefix plus a username, pid or account. Every write uses
 * commit(), which saves synchronously on the calling thread and discards the returned success
 * flag.
 */
package com.ralderex.utils;

import android.content.Context;
import android.content.SharedPreferences;

/** Per-device and per-account values kept in one preferences file. */
public class FilePreferenceStoreUtil {

	private static FilePreferenceStoreUtil instance;
	private final SharedPreferences sp;
	private final Context context;

	protected FilePreferenceStoreUtil(Context context) {
		// Holding the application context keeps the singleton from retaining an activity.
		this.context = context.getApplicationContext();
		sp = this.context.getSharedPreferences("file_preference_store", Context.MODE_PRIVATE);
	}

	public static synchronized FilePreferenceStoreUtil getInstance(Context context) {
		// Rebuilds the instance whenever a different application context is passed in.
		if (instance == null || instance.context != context.getApplicationContext()) {
			instance = new FilePreferenceStoreUtil(context);
		}
		return instance;
	}

	public String getUsername() {
		// Reads from SharedConfigUtil's store, not from this file.
		return new SharedConfigUtil(context).GetConfig().getString("UserI", null);
	}

	public void storeCurrentDeviceId(String username, String deviceId) {
		// String concatenation turns a null username into the key device_null.
		sp.edit().putString("device_" + username, deviceId).commit();
	}

	public String getCurrentDeviceId(String username) {
		// Unset ids read as an empty string, while the sim and receipt getters return null, so
		// callers check each differently.
		return sp.getString("device_" + username, "");
	}

	public void StoreDeviceSimCode(String pid, String sim) {
		sp.edit().putString("sim_" + pid, sim).commit();
	}

	public String getCurrentDeviceSimCode(String pid) {
		return sp.getString("sim_" + pid, null);
	}

	public void storeReceipt(String pid, String receipt) {
		sp.edit().putString("receipt_" + pid, receipt).commit();
	}

	public String getReceipt(String key) {
		return sp.getString("receipt_" + key, null);
	}

	public void storeAward(String pid, String award) {
		sp.edit().putString("award_" + pid, award).commit();
	}

	public void storeUserNDevRelation(String account, String pid, String relation) {
		sp.edit().putString("relation_" + account + "_" + pid, relation).commit();
	}

	public String getUserNDevRelation(String account, String pid, String defaultRel) {
		return sp.getString("relation_" + account + "_" + pid, defaultRel);
	}

	public void setIsAdmin(String pid, boolean admin) {
		sp.edit().putBoolean("admin_" + pid, admin).commit();
	}

	public boolean isAdmin(String pid) {
		return sp.getBoolean("admin_" + pid, false);
	}

	/**
	 * After removal isAdmin falls back to false.
	 */
	public void removeAdminInfo(String pid) {
		sp.edit().remove("admin_" + pid).commit();
	}

	public void setWhiteList(String pid, boolean on) {
		sp.edit().putBoolean("whitelist_" + pid, on).commit();
	}

	public void setBindPushBoolean(boolean bound) {
		sp.edit().putBoolean("bind_push", bound).commit();
	}

	public String getDevVersion() {
		return sp.getString("dev_version", "");
	}

	public void setDevVersion(String version) {
		sp.edit().putString("dev_version", version).commit();
	}
}
