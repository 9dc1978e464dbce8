/*
 * A device brand with its code string, numeric id and display name, held as plain fields with no
 * checks.
 */
package com.ralderex.model;

public class GetDeviceBrandListModel {
	private String deviceBrandCode;
	private int deviceBrandId;
	private String deviceBrandName;

	public String getDeviceBrandCode() {
		return deviceBrandCode;
	}

	public void setDeviceBrandCode(String deviceBrandCode) {
		this.deviceBrandCode = deviceBrandCode;
	}

	public int getDeviceBrandId() {
		return deviceBrandId;
	}

	public void setDeviceBrandId(int deviceBrandId) {
		this.deviceBrandId = deviceBrandId;
	}

	public String getDeviceBrandName() {
		return deviceBrandName;
	}

	public void setDeviceBrandName(String deviceBrandName) {
		this.deviceBrandName = deviceBrandName;
	}
}
