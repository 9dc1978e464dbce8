/*
 * A post with its id, the author's name and image, a description, an operator id, a collected flag
 * and a type. It also has lists of student ids, student names and image strings, and a list of
 * comments. The nested CommentsDto holds one comment, which may be a reply to another person.
 * Lists stay null until set, and each getter returns the stored list itself.
 */
package com.ralderex.model;

import java.util.ArrayList;

public class PracticeListModel {
	private int id;
	private String addUserImg;
	private String addUserName;
	private String description;
	private int operatorId;
	/**
	 * A boxed Boolean, so it can be null. Unboxing it while it is null, for example in an if,
	 * throws NullPointerException.
	 */
	private Boolean collected;
	private String type;
	/**
	 * Ids are strings here, though the other ids in this class are ints.
	 */
	private ArrayList<String> studentIds;
	/**
	 * Nothing here keeps studentNames the same length as studentIds or in the same order.
	 */
	private ArrayList<String> studentNames;
	private ArrayList<String> imgList;
	/**
	 * The comments are kept in their own list and are not counted or sorted here.
	 */
	private ArrayList<CommentsDto> commentsDtos;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getAddUserImg() {
		return addUserImg;
	}

	public void setAddUserImg(String addUserImg) {
		this.addUserImg = addUserImg;
	}

	public String getAddUserName() {
		return addUserName;
	}

	public void setAddUserName(String addUserName) {
		this.addUserName = addUserName;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public int getOperatorId() {
		return operatorId;
	}

	public void setOperatorId(int operatorId) {
		this.operatorId = operatorId;
	}

	public Boolean getCollected() {
		return collected;
	}

	public void setCollected(Boolean collected) {
		this.collected = collected;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public ArrayList<String> getStudentIds() {
		return studentIds;
	}

	public void setStudentIds(ArrayList<String> studentIds) {
		this.studentIds = studentIds;
	}

	public ArrayList<String> getStudentNames() {
		return studentNames;
	}

	public void setStudentNames(ArrayList<String> studentNames) {
		this.studentNames = studentNames;
	}

	public ArrayList<String> getImgList() {
		return imgList;
	}

	public void setImgList(ArrayList<String> imgList) {
		this.imgList = imgList;
	}

	public ArrayList<CommentsDto> getCommentsDtos() {
		return commentsDtos;
	}

	public void setCommentsDtos(ArrayList<CommentsDto> commentsDtos) {
		this.commentsDtos = commentsDtos;
	}

	/**
	 * One comment: its own id, the post it belongs to, its text and date, and the commentor's id,
	 * name and type. Optional reply fields name who the comment answers.
	 */
	public static class CommentsDto {
		private int id;
		/**
		 * Holds the post's id only as a number; there is no link back to a PracticeListModel
		 * object.
		 */
		private int practiceId;
		private String commentContent;
		private int commentorId;
		private String commentorName;
		private String commentorType;
		private String createDate;
		private String replyorName;
		private String replyorType;
		/**
		 * The reply ids are boxed Integers and may be null, for example when the comment answers
		 * no one. Unboxing them while null throws NullPointerException.
		 */
		private Integer replyorId;
		private Integer replyorChildId;
		/**
		 * Boxed and nullable like the reply ids, while commentorId is a plain int and defaults to
		 * zero.
		 */
		private Integer commentorChildId;

		public int getId() {
			return id;
		}

		public void setId(int id) {
			this.id = id;
		}

		public int getPracticeId() {
			return practiceId;
		}

		public void setPracticeId(int practiceId) {
			this.practiceId = practiceId;
		}

		public String getCommentContent() {
			return commentContent;
		}

		public void setCommentContent(String commentContent) {
			this.commentContent = commentContent;
		}

		public int getCommentorId() {
			return commentorId;
		}

		public void setCommentorId(int commentorId) {
			this.commentorId = commentorId;
		}

		public String getCommentorName() {
			return commentorName;
		}

		public void setCommentorName(String commentorName) {
			this.commentorName = commentorName;
		}

		public String getCommentorType() {
			return commentorType;
		}

		public void setCommentorType(String commentorType) {
			this.commentorType = commentorType;
		}

		public String getCreateDate() {
			return createDate;
		}

		public void setCreateDate(String createDate) {
			this.createDate = createDate;
		}

		public String getReplyorName() {
			return replyorName;
		}

		public void setReplyorName(String replyorName) {
			this.replyorName = replyorName;
		}

		public String getReplyorType() {
			return replyorType;
		}

		public void setReplyorType(String replyorType) {
			this.replyorType = replyorType;
		}

		public Integer getReplyorId() {
			return replyorId;
		}

		public void setReplyorId(Integer replyorId) {
			this.replyorId = replyorId;
		}

		public Integer getReplyorChildId() {
			return replyorChildId;
		}

		public void setReplyorChildId(Integer replyorChildId) {
			this.replyorChildId = replyorChildId;
		}

		public Integer getCommentorChildId() {
			return commentorChildId;
		}

		public void setCommentorChildId(Integer commentorChildId) {
			this.commentorChildId = commentorChildId;
		}
	}
}
