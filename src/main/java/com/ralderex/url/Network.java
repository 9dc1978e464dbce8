package com.ralderex.url;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/**
 * Sends usecases off the main thread and hands the reply text (null on failure) to the usecase's
 * parseProtocol on the main thread, so callers may add their listener after send.
 */
public class Network {

	private static final ExecutorService POOL = Executors.newCachedThreadPool();
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	public Network() {
	}

	public void send(final UrlBaseUsecase usecase, int type) {
		POOL.execute(new Runnable() {
			public void run() {
				final String reply = post(usecase);
				mainHandler.post(new Runnable() {
					public void run() {
						usecase.parseProtocol(reply);
					}
				});
			}
		});
	}

	/**
	 * The system property "server" (e.g. http://127.0.0.1:8080) replaces the scheme, host and port
	 * of a URL; the path and query stay. Unset, the URL stands.
	 */
	public static String resolve(String url) {
		String server = System.getProperty("server");
		if (server == null || server.length() == 0) {
			return url;
		}
		try {
			return server.replaceAll("/+$", "") + new URL(url).getFile();
		} catch (Exception e) {
			return url;
		}
	}

	private static String post(UrlBaseUsecase usecase) {
		HttpURLConnection conn = null;
		try {
			JSONObject json = usecase.jsonObject();
			String body = json != null ? json.toString() : usecase.packageProtocol();
			conn = (HttpURLConnection) new URL(resolve(usecase.getUrl())).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", json != null ? "application/json;charset=UTF-8"
					: "application/x-www-form-urlencoded;charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write((body == null ? "" : body).getBytes("UTF-8"));
			out.close();
			return read(conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream());
		} catch (Exception e) {
			Log.e("Network", "request failed: " + e);
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	static String read(InputStream in) throws java.io.IOException {
		if (in == null) {
			return null;
		}
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		while ((n = in.read(buf)) > 0) {
			bytes.write(buf, 0, n);
		}
		in.close();
		return bytes.toString("UTF-8");
	}
}
