package com.ralderex.utils;

import android.util.Log;

import java.net.URLEncoder;
import java.util.Map;
import java.util.TreeMap;

/** ROP form requests: the signature and the url-encoded body. */
public class RopUtils {

	/** Upper-case MD5 hex of secret + each key and value in key order + secret. */
	public static String sign(Map<String, String> params, String secret) {
		StringBuilder sb = new StringBuilder(secret);
		for (Map.Entry<String, String> e : new TreeMap<String, String>(params).entrySet()) {
			sb.append(e.getKey()).append(e.getValue() == null ? "" : e.getValue());
		}
		sb.append(secret);
		return MD5Util.string2MD5(sb.toString()).toUpperCase();
	}

	public static String getParams(Map<String, String> params) {
		StringBuilder sb = new StringBuilder();
		try {
			for (Map.Entry<String, String> e : params.entrySet()) {
				if (sb.length() > 0) {
					sb.append('&');
				}
				sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
			}
		} catch (java.io.UnsupportedEncodingException e) {
			Log.e("RopUtils", e.toString());
		}
		return sb.toString();
	}
}
