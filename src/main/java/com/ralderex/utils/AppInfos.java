/*
 * Reads this app's label, package name, version name and version code from the package manager
 * into an Object array.
 */
package com.ralderex.utils;

import android.content.Context;
import android.content.pm.PackageInfo;

/** {app name, package name, version name, version code} of this app. */
public class AppInfos {

	private final Context context;

	public AppInfos(Context context, Object unused) {
		this.context = context;
	}

	public Object[] getAppInfo() {
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			return new Object[] { context.getApplicationInfo().loadLabel(context.getPackageManager()).toString(),
					info.packageName, info.versionName, info.versionCode };
		} catch (Exception e) {
			// On any failure the array keeps the same four slots: empty label and version, the
			// package name, and code 0.
			return new Object[] { "", context.getPackageName(), "", 0 };
		}
	}
}
