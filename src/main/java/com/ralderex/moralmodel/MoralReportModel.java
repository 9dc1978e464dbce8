/*
 * Holds one report row: a month name, a time string, and rank and sum as boxed Integers.
 */
package com.ralderex.moralmodel;

public class MoralReportModel {
	private String monthName;
	/**
	 * Both Integers read null until set; unboxing them into int throws NullPointerException.
	 */
	private Integer rank;
	private Integer sum;
	private String time;

	public String getMonthName() {
		return monthName;
	}

	public void setMonthName(String monthName) {
		this.monthName = monthName;
	}

	public Integer getRank() {
		return rank;
	}

	public void setRank(Integer rank) {
		this.rank = rank;
	}

	public Integer getSum() {
		return sum;
	}

	public void setSum(Integer sum) {
		this.sum = sum;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}
}
