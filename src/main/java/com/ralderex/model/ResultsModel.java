/*
 * Holds one result record in plain fields, each read and written through its own getter and setter
 * with no checks or derived values.
 */
package com.ralderex.model;

public class ResultsModel {
	/**
	 * Unset, the three doubles and pm read 0 and name reads null.
	 */
	private double average;
	private double highest;
	private double myResult;
	private String name;
	private int pm;

	public double getAverage() {
		return average;
	}

	public void setAverage(double average) {
		this.average = average;
	}

	public double getHighest() {
		return highest;
	}

	public void setHighest(double highest) {
		this.highest = highest;
	}

	public double getMyResult() {
		return myResult;
	}

	public void setMyResult(double myResult) {
		this.myResult = myResult;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getPm() {
		return pm;
	}

	public void setPm(int pm) {
		this.pm = pm;
	}
}
