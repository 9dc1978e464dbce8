/*
 * A comment with its content, date string and an up-or-down int, plus a list of name and score
 * pairs.
 */
package com.ralderex.model;

import java.util.ArrayList;

public class GetCommentModel {
	private String content;
	private String date;
	/**
	 * An int whose meaning this class does not define; it is stored as given.
	 */
	private int upordown;
	private ArrayList<CommentList> commentLists;

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public int getUpordown() {
		return upordown;
	}

	public void setUpordown(int upordown) {
		this.upordown = upordown;
	}

	public ArrayList<CommentList> getCommentLists() {
		return commentLists;
	}

	public void setCommentLists(ArrayList<CommentList> commentLists) {
		this.commentLists = commentLists;
	}

	public static class CommentList {
		private String name;
		private int score;

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public int getScore() {
			return score;
		}

		public void setScore(int score) {
			this.score = score;
		}
	}
}
