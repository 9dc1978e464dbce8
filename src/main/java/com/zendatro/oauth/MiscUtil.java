/*
 * Small string helpers for account names and URL query text.
 */
package com.zendatro.oauth;

import java.net.URLEncoder;

public class MiscUtil {

	/** The phone number of an account such as 13800000000@vendor.example. */
	public static String getNumber(String account) {
		if (account == null) {
			return null;
		}
		int at = account.indexOf('@');
		// Cuts at the first @ and drops a leading zbx_: zbx_123@host gives 123, and a bare 456
		// stays 456.
		String number = at < 0 ? account : account.substring(0, at);
		return number.startsWith("zbx_") ? number.substring(4) : number;
	}

	public static String encodeURL(String text) {
		try {
			return URLEncoder.encode(text, "UTF-8");
		} catch (java.io.UnsupportedEncodingException e) {
			return text;
		}
	}
}
