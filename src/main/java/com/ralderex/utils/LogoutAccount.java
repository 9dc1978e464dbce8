package com.ralderex.utils;

import android.app.Activity;
import android.content.Context;

import com.example.push.DemoApplication;

/**
 * Logs the parent out: forgets the account, its password and the current child and watch, then
 * closes the screen; the Home tab asks for a phone number again.
 */
public class LogoutAccount {

	private static final String[] LOGIN_PREFS = { "key", "parentId", "password", "studentId", "student",
			"deviceId", "schoolId", "classId", "className", "gradeId", "studentNumber", "studentHeadimg", "mainAccount" };

	public static void logoutAccount(Activity activity) {
		for (String name : LOGIN_PREFS) {
			activity.getSharedPreferences(name, Context.MODE_PRIVATE).edit().clear().commit();
		}
		new SharedConfigUtil(activity).GetConfig().edit().remove("UserI").commit();
		DemoApplication.deviceId = "";
		DemoApplication.simCode = "";
		DemoApplication.hxSDKHelper.logout(null);
		activity.finish();
	}
}
