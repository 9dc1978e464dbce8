/*
 * Carries one notice as plain fields: text values, an int type, three separate image strings, a
 * list of url strings and a list of nested NoticeLogDtoList entries, each reached through a getter
 * and setter with no checks.
 */
package com.ralderex.model;

import java.util.ArrayList;

public class SchoolNoticeModel {
	private String title;
	private String content;
	private String from;
	private int type;
	private String createdate;
	/**
	 * The three image fields are independent of urls; nothing here fills one from the other.
	 */
	private String noticeImg1;
	private String noticeImg2;
	private String noticeImg3;
	/**
	 * Both lists are null until set; the setters keep the given list itself and the getters hand
	 * it back, so edits through either reference show in this model.
	 */
	private ArrayList<String> urls;
	private ArrayList<NoticeLogDtoList> noticeLogDtoList;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getCreatedate() {
		return createdate;
	}

	public void setCreatedate(String createdate) {
		this.createdate = createdate;
	}

	public String getNoticeImg1() {
		return noticeImg1;
	}

	public void setNoticeImg1(String noticeImg1) {
		this.noticeImg1 = noticeImg1;
	}

	public String getNoticeImg2() {
		return noticeImg2;
	}

	public void setNoticeImg2(String noticeImg2) {
		this.noticeImg2 = noticeImg2;
	}

	public String getNoticeImg3() {
		return noticeImg3;
	}

	public void setNoticeImg3(String noticeImg3) {
		this.noticeImg3 = noticeImg3;
	}

	public ArrayList<String> getUrls() {
		return urls;
	}

	public void setUrls(ArrayList<String> urls) {
		this.urls = urls;
	}

	public ArrayList<NoticeLogDtoList> getNoticeLogDtoList() {
		return noticeLogDtoList;
	}

	public void setNoticeLogDtoList(ArrayList<NoticeLogDtoList> noticeLogDtoList) {
		this.noticeLogDtoList = noticeLogDtoList;
	}

	public static class NoticeLogDtoList {
		private int id;

		public int getId() {
			return id;
		}

		public void setId(int id) {
			this.id = id;
		}
	}
}
