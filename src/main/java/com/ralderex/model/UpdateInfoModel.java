/*
 * Holds an update notice's message, url, version and size, all as strings with plain getters and
 * setters.
 */
package com.ralderex.model;

public class UpdateInfoModel {
	private String updateMsg;
	private String url;
	/**
	 * version and size stay text; nothing here compares versions or parses the size.
	 */
	private String version;
	private String size;

	public String getUpdateMsg() {
		return updateMsg;
	}

	public void setUpdateMsg(String updateMsg) {
		this.updateMsg = updateMsg;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getSize() {
		return size;
	}

	public void setSize(String size) {
		this.size = size;
	}
}
