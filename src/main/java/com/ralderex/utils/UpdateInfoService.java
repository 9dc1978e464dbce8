package com.ralderex.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Environment;

import com.ralderex.model.UpdateInfoModel;
import com.ralderex.url.Network;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** Compares the server's version with the app's own, and downloads the new package. */
public class UpdateInfoService {

	private final Context context;
	private final UpdateInfoModel model;

	public UpdateInfoService(Context context, UpdateInfoModel model) {
		this.context = context;
		this.model = model;
	}

	/** True when the server's versionNo is a higher version code than the app's. */
	public boolean isNeedUpdate() {
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			return Integer.parseInt(model.getVersion().trim()) > info.versionCode;
		} catch (Exception e) {
			return false;
		}
	}

	/** Downloads url to the SD card, moving the dialog's progress over size bytes. */
	public static File getFileFromServer(String url, ProgressDialog pd, int size) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(Network.resolve(url)).openConnection();
		conn.setConnectTimeout(15000);
		pd.setMax(size);
		try {
			InputStream in = conn.getInputStream();
			try {
				File file = new File(Environment.getExternalStorageDirectory(), "update.apk");
				FileOutputStream out = new FileOutputStream(file);
				try {
					byte[] buf = new byte[4096];
					int n, total = 0;
					while ((n = in.read(buf)) > 0) {
						out.write(buf, 0, n);
						total += n;
						pd.setProgress(total);
					}
				} finally {
					out.close();
				}
				return file;
			} finally {
				in.close();
			}
		} finally {
			conn.disconnect();
		}
	}
}
