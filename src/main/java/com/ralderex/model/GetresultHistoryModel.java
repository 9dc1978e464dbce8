/*
 * A name with a list of period entries, each holding a period index string and a double result.
 */
package com.ralderex.model;

import java.util.ArrayList;

public class GetresultHistoryModel {
	private String name;
	private ArrayList<list> lists;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public ArrayList<list> getLists() {
		return lists;
	}

	public void setLists(ArrayList<list> lists) {
		this.lists = lists;
	}

	/**
	 * Has the same simple name as the nested list in GetStudentEducationModel but is a separate
	 * type. Code using both must qualify the name.
	 */
	public static class list {
		private String periodIndex;
		private double result;

		public String getPeriodIndex() {
			return periodIndex;
		}

		public void setPeriodIndex(String periodIndex) {
			this.periodIndex = periodIndex;
		}

		public double getResult() {
			return result;
		}

		public void setResult(double result) {
			this.result = result;
		}
	}
}
