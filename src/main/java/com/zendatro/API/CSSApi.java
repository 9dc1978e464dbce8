package com.zendatro.API;

import android.content.Context;

import com.zendatro.secrets.HttpUtils_2;

import java.util.HashMap;

import org.json.JSONObject;

/** The file service's session for one account. */
public class CSSApi {

	private final HttpUtils_2 http;

	public CSSApi(HttpUtils_2 http) {
		this.http = http;
	}

	/** True when the file service answers. */
	public static boolean checkHostports(Context context) {
		CSSResult<Integer, String> result = HttpUtils_2.newInstance(context).call("ping", new JSONObject());
		return result.getStatus() == 200;
	}

	public CSSResult<Integer, String> bindDevice(HashMap<String, String> dict) {
		return http.call("bindDevice", new JSONObject(dict));
	}
}
