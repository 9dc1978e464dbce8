/*
 * Holds a Double sumScore plus two lists: LList entries, each an id, name and int score, and SList
 * entries that repeat an id and name and nest SDtoList entries with their own id, name and int
 * score. SList and LList share only equal lId values, not references, and nothing here computes or
 * checks any score.
 */
package com.ralderex.moralmodel;

import java.util.ArrayList;

public class GetPieAndRadarCharModel {
	/**
	 * Boxed, so it reads null until set, unlike the int scores, which read 0; unboxing a null into
	 * a double throws NullPointerException.
	 */
	private Double sumScore;
	private ArrayList<LList> lList;
	private ArrayList<SList> sList;

	public Double getSumScore() {
		return sumScore;
	}

	public void setSumScore(Double sumScore) {
		this.sumScore = sumScore;
	}

	/**
	 * Accessors keep a lowercase letter after get and set, as in getlList; bean-style mappers
	 * derive the property name from that exact spelling.
	 */
	public ArrayList<LList> getlList() {
		return lList;
	}

	public void setlList(ArrayList<LList> lList) {
		this.lList = lList;
	}

	public ArrayList<SList> getsList() {
		return sList;
	}

	public void setsList(ArrayList<SList> sList) {
		this.sList = sList;
	}

	public static class LList {
		private int lId;
		private String lName;
		private int lSumScore;

		public int getlId() {
			return lId;
		}

		public void setlId(int lId) {
			this.lId = lId;
		}

		public String getlName() {
			return lName;
		}

		public void setlName(String lName) {
			this.lName = lName;
		}

		public int getlSumScore() {
			return lSumScore;
		}

		public void setlSumScore(int lSumScore) {
			this.lSumScore = lSumScore;
		}
	}

	public static class SList {
		private int lId;
		private String lName;
		private ArrayList<SDtoList> sDtoList;

		public int getlId() {
			return lId;
		}

		public void setlId(int lId) {
			this.lId = lId;
		}

		public String getlName() {
			return lName;
		}

		public void setlName(String lName) {
			this.lName = lName;
		}

		public ArrayList<SDtoList> getsDtoList() {
			return sDtoList;
		}

		public void setsDtoList(ArrayList<SDtoList> sDtoList) {
			this.sDtoList = sDtoList;
		}

		public static class SDtoList {
			private int sId;
			private String sName;
			private int sSumScore;

			public int getsId() {
				return sId;
			}

			public void setsId(int sId) {
				this.sId = sId;
			}

			public String getsName() {
				return sName;
			}

			public void setsName(String sName) {
				this.sName = sName;
			}

			public int getsSumScore() {
				return sSumScore;
			}

			public void setsSumScore(int sSumScore) {
				this.sSumScore = sSumScore;
			}
		}
	}
}
