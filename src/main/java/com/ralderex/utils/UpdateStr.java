package com.ralderex.utils;

/** Where the app looks for a newer version of itself. */
public class UpdateStr {

	public String uri = "http://www.server.example/zhiyu-baseplatform-web/parentApp/getAppVersion";

	public static UpdateStr start() {
		return new UpdateStr();
	}
}
