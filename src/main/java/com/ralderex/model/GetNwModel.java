/*
 * Describes a period with its id and name, a current-week string, and start and end dates.
 */
package com.ralderex.model;

public class GetNwModel {
	private int nwId;
	private String nwName;
	private String currentWeek;
	/**
	 * startYmd and endYmd are strings; nothing here parses them or checks that start comes before
	 * end.
	 */
	private String startYmd;
	private String endYmd;

	public int getNwId() {
		return nwId;
	}

	public void setNwId(int nwId) {
		this.nwId = nwId;
	}

	public String getNwName() {
		return nwName;
	}

	public void setNwName(String nwName) {
		this.nwName = nwName;
	}

	public String getCurrentWeek() {
		return currentWeek;
	}

	public void setCurrentWeek(String currentWeek) {
		this.currentWeek = currentWeek;
	}

	public String getStartYmd() {
		return startYmd;
	}

	public void setStartYmd(String startYmd) {
		this.startYmd = startYmd;
	}

	public String getEndYmd() {
		return endYmd;
	}

	public void setEndYmd(String endYmd) {
		this.endYmd = endYmd;
	}
}
