/*
 * Three-level attendance data: a period with begin and end date strings holds day entries, and
 * each day holds its attendance records. Every level is a plain bean. The lists stay null until
 * set, and each getter returns the stored list itself.
 */
package com.ralderex.model;

import java.util.ArrayList;

public class GetAllAttendModel {
	private String nw;
	private String beginDate;
	private String endDate;
	/**
	 * Null until set; callers that loop over it must check for null first.
	 */
	private ArrayList<weekAttendList> weekAttendLists;

	public String getNw() {
		return nw;
	}

	public void setNw(String nw) {
		this.nw = nw;
	}

	public String getBeginDate() {
		return beginDate;
	}

	public void setBeginDate(String beginDate) {
		this.beginDate = beginDate;
	}

	public String getEndDate() {
		return endDate;
	}

	public void setEndDate(String endDate) {
		this.endDate = endDate;
	}

	public ArrayList<weekAttendList> getWeekAttendLists() {
		return weekAttendLists;
	}

	public void setWeekAttendLists(ArrayList<weekAttendList> weekAttendLists) {
		this.weekAttendLists = weekAttendLists;
	}

	/**
	 * Nested class names start with lowercase letters, so here they read like field names.
	 */
	public static class weekAttendList {
		private String attendDate;
		private String week;
		private ArrayList<attendList> attendLists;

		public String getAttendDate() {
			return attendDate;
		}

		public void setAttendDate(String attendDate) {
			this.attendDate = attendDate;
		}

		public String getWeek() {
			return week;
		}

		public void setWeek(String week) {
			this.week = week;
		}

		public ArrayList<attendList> getAttendLists() {
			return attendLists;
		}

		public void setAttendLists(ArrayList<attendList> attendLists) {
			this.attendLists = attendLists;
		}

		public static class attendList {
			private String period;
			/**
			 * An int code whose values this class neither defines nor checks.
			 */
			private int statue;
			private String time;

			public String getPeriod() {
				return period;
			}

			public void setPeriod(String period) {
				this.period = period;
			}

			public int getStatue() {
				return statue;
			}

			public void setStatue(int statue) {
				this.statue = statue;
			}

			public String getTime() {
				return time;
			}

			public void setTime(String time) {
				this.time = time;
			}
		}
	}
}
