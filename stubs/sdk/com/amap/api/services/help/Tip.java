/*
 * Stand-in for the AMap SDK (com.amap.api), a map renderer, location device and search service
 * that cannot run here: it keeps what the code gives it and answers from that. Not the SDK's code.
 */
package com.amap.api.services.help;

/** An address the search suggests for what was typed. */
public class Tip {
	private final String name, district, adcode;

	public Tip(String name, String district, String adcode) {
		this.name = name;
		this.district = district;
		this.adcode = adcode;
	}

	public String getName() { return name; }
	public String getDistrict() { return district; }
	public String getAdcode() { return adcode; }
}
