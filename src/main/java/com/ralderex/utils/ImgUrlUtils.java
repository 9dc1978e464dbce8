package com.ralderex.utils;

import com.ralderex.url.Network;

/** Image addresses: a path the school platform gives becomes a full URL; a full URL stays. */
public class ImgUrlUtils {

	public static String parseImgUrl(String url) {
		if (url == null || url.length() == 0 || url.startsWith("http")) {
			return url;
		}
		return Network.resolve("http://www.school-platform.example" + (url.startsWith("/") ? "" : "/") + url);
	}
}
