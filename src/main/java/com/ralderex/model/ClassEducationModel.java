/*
 * Holds one student's entry in a class ranking: name, avatar, rank, score figures, a flag and a
 * list of per-category points. It has only plain getters and setters with no checks or derived
 * values. userPoints stays null until it is set, and its getter returns the stored list itself, so
 * changes a caller makes to that list show here.
 */
package com.ralderex.model;

import java.util.ArrayList;

public class ClassEducationModel {
	private String avatar;
	/**
	 * Exposed as isMe. Nothing in this class derives it; it holds whatever was set.
	 */
	private boolean me;
	private String name;
	/**
	 * Stored as given; nothing here checks it against score or the other figures.
	 */
	private int rank;
	private int restScore;
	private int score;
	private int studentId;
	/**
	 * An independent int. No method compares score or restScore against it.
	 */
	private int max;
	private ArrayList<UserPoints> userPoints;

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public boolean isMe() {
		return me;
	}

	public void setMe(boolean me) {
		this.me = me;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getRank() {
		return rank;
	}

	public void setRank(int rank) {
		this.rank = rank;
	}

	public int getRestScore() {
		return restScore;
	}

	public void setRestScore(int restScore) {
		this.restScore = restScore;
	}

	public int getScore() {
		return score;
	}

	public void setScore(int score) {
		this.score = score;
	}

	public int getStudentId() {
		return studentId;
	}

	public void setStudentId(int studentId) {
		this.studentId = studentId;
	}

	public int getMax() {
		return max;
	}

	public void setMax(int max) {
		this.max = max;
	}

	public ArrayList<UserPoints> getUserPoints() {
		return userPoints;
	}

	public void setUserPoints(ArrayList<UserPoints> userPoints) {
		this.userPoints = userPoints;
	}

	/**
	 * One category's points for a student, with a colour value and the id of a larger category.
	 */
	public static class UserPoints {
		private String degreeName;
		private int score;
		private int studentId;
		/**
		 * A plain int, held without any conversion to or from a colour resource.
		 */
		private int colour;
		private int largeDegreeId;

		public String getDegreeName() {
			return degreeName;
		}

		public void setDegreeName(String degreeName) {
			this.degreeName = degreeName;
		}

		public int getScore() {
			return score;
		}

		public void setScore(int score) {
			this.score = score;
		}

		public int getStudentId() {
			return studentId;
		}

		public void setStudentId(int studentId) {
			this.studentId = studentId;
		}

		public int getColour() {
			return colour;
		}

		public void setColour(int colour) {
			this.colour = colour;
		}

		public int getLargeDegreeId() {
			return largeDegreeId;
		}

		public void setLargeDegreeId(int largeDegreeId) {
			this.largeDegreeId = largeDegreeId;
		}
	}
}
