/*
 * Serializable holder for one performance query: a date range and an nw value kept as plain
 * strings, plus one afternoon figure for each weekday from Monday to Friday. The getters and
 * setters only read and write the fields, with no checks or conversion.
 */
package com.ralderex.model;

import java.io.Serializable;

/**
 * 今日表现获取
 *
 */
public class GettodayperformanceModel  implements Serializable {
	/**
	 * Both dates are stored as raw text, and begindate is never parsed or ordered against enddate,
	 * so callers must supply the format and order they expect.
	 */
	private String begindate;
	private String enddate;
	private String nw;
	/**
	 * The double fields default to 0.0, so a day that was never set reads the same as a real zero.
	 */
	private double fridayPm;//周五下午表现数据
	private double mondayPm;//周一下午表现数据
	private double thursdayPm;//周四下午表现数据
	private double tuesdayPm;//周二下午表现数据
	private double wednesdayPm;//周三下午表现数据
	public String getBegindate() {
		return begindate;
	}
	public void setBegindate(String begindate) {
		this.begindate = begindate;
	}
	public String getEnddate() {
		return enddate;
	}
	public void setEnddate(String enddate) {
		this.enddate = enddate;
	}
	public String getNw() {
		return nw;
	}
	public void setNw(String nw) {
		this.nw = nw;
	}
	public double getFridayPm() {
		return fridayPm;
	}
	public void setFridayPm(double fridayPm) {
		this.fridayPm = fridayPm;
	}
	public double getMondayPm() {
		return mondayPm;
	}
	public void setMondayPm(double mondayPm) {
		this.mondayPm = mondayPm;
	}
	public double getThursdayPm() {
		return thursdayPm;
	}
	public void setThursdayPm(double thursdayPm) {
		this.thursdayPm = thursdayPm;
	}
	public double getTuesdayPm() {
		return tuesdayPm;
	}
	public void setTuesdayPm(double tuesdayPm) {
		this.tuesdayPm = tuesdayPm;
	}
	public double getWednesdayPm() {
		return wednesdayPm;
	}
	public void setWednesdayPm(double wednesdayPm) {
		this.wednesdayPm = wednesdayPm;
	}

}
