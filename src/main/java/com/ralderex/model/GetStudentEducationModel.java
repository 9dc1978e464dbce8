/*
 * A name with a list of month entries, each holding a double score and an arrive flag.
 */
package com.ralderex.model;

import java.util.ArrayList;

public class GetStudentEducationModel {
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

	public static class list {
		private String month;
		/**
		 * A double, so the score can carry fractions.
		 */
		private double score;
		private boolean arrive;

		public String getMonth() {
			return month;
		}

		public void setMonth(String month) {
			this.month = month;
		}

		public double getScore() {
			return score;
		}

		public void setScore(double score) {
			this.score = score;
		}

		public boolean isArrive() {
			return arrive;
		}

		public void setArrive(boolean arrive) {
			this.arrive = arrive;
		}
	}
}
