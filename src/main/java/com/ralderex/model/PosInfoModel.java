package com.ralderex.model;

/** A suggested address: its name and its district. */
public class PosInfoModel {
	private String name;
	private String district;

	public PosInfoModel(String name, String district) {
		this.name = name;
		this.district = district;
	}

	public String getName() {
		return name;
	}

	public String getDistrict() {
		return district;
	}
}
