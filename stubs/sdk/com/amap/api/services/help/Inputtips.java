/*
 * Stand-in for the AMap SDK (com.amap.api), a map renderer, location device and search service
 * that cannot run here: it keeps what the code gives it and answers from that. Not the SDK's code.
 */
package com.amap.api.services.help;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.AMapException;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Address suggestions: asked of the server the app's "server" setting names
 * (GET /v3/assistant/inputtips?keywords=..., answering {"tips":[{name, district, adcode}]}); with
 * no server, none. The reply (rCode 0) comes on the main thread.
 */
public class Inputtips {

	public interface InputtipsListener {
		void onGetInputtips(List<Tip> tips, int rCode);
	}

	private final InputtipsListener listener;
	private final Handler handler = new Handler(Looper.getMainLooper());

	public Inputtips(Context context, InputtipsListener listener) {
		this.listener = listener;
	}

	public void requestInputtips(final String keyword, final String city) throws AMapException {
		new Thread(new Runnable() {
			public void run() {
				final List<Tip> tips = new ArrayList<Tip>();
				String server = System.getProperty("server");
				if (server != null && server.length() > 0 && keyword.length() > 0) {
					try {
						java.net.URL url = new java.net.URL(server.replaceAll("/+$", "") + "/v3/assistant/inputtips?keywords="
								+ java.net.URLEncoder.encode(keyword, "UTF-8") + "&city=" + java.net.URLEncoder.encode(city, "UTF-8"));
						java.io.InputStream in = url.openStream();
						JSONArray list = new JSONObject(new String(in.readAllBytes(), "UTF-8")).getJSONArray("tips");
						in.close();
						for (int i = 0; i < list.length(); i++) {
							JSONObject t = list.getJSONObject(i);
							tips.add(new Tip(t.getString("name"), t.optString("district"), t.optString("adcode")));
						}
					} catch (Exception e) {
						android.util.Log.e("Inputtips", e.toString());
					}
				}
				handler.post(new Runnable() {
					public void run() {
						listener.onGetInputtips(tips, 0);
					}
				});
			}
		}).start();
	}
}
