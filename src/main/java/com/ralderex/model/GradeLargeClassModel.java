/*
 * Holds a category's large and small names, an identifier, a numeric id for the large category,
 * and who created and last updated it and when. All values except that id are strings.
 */
package com.ralderex.model;

public class GradeLargeClassModel {
	private String moralClassLName;
	private String moralClassSName;
	private String moralClassSIdentify;
	private int mstMoralClassLID;
	/**
	 * The reg and upd fields record creation and last update as plain strings; nothing here fills
	 * or updates them.
	 */
	private String regUser;
	private String regDate;
	private String updUser;
	private String updDate;

	public String getMoralClassLName() {
		return moralClassLName;
	}

	public void setMoralClassLName(String moralClassLName) {
		this.moralClassLName = moralClassLName;
	}

	public String getMoralClassSName() {
		return moralClassSName;
	}

	public void setMoralClassSName(String moralClassSName) {
		this.moralClassSName = moralClassSName;
	}

	public String getMoralClassSIdentify() {
		return moralClassSIdentify;
	}

	public void setMoralClassSIdentify(String moralClassSIdentify) {
		this.moralClassSIdentify = moralClassSIdentify;
	}

	public int getMstMoralClassLID() {
		return mstMoralClassLID;
	}

	public void setMstMoralClassLID(int mstMoralClassLID) {
		this.mstMoralClassLID = mstMoralClassLID;
	}

	public String getRegUser() {
		return regUser;
	}

	public void setRegUser(String regUser) {
		this.regUser = regUser;
	}

	public String getRegDate() {
		return regDate;
	}

	public void setRegDate(String regDate) {
		this.regDate = regDate;
	}

	public String getUpdUser() {
		return updUser;
	}

	public void setUpdUser(String updUser) {
		this.updUser = updUser;
	}

	public String getUpdDate() {
		return updDate;
	}

	public void setUpdDate(String updDate) {
		this.updDate = updDate;
	}
}
