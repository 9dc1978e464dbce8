/*
 * A term with its id, name and an int state.
 */
package com.ralderex.model;

public class GetTermListModel {
	/**
	 * A String here, while other models in this package hold termId as an int.
	 */
	private String termId;
	private String termName;
	private int state;

	public String getTermId() {
		return termId;
	}

	public void setTermId(String termId) {
		this.termId = termId;
	}

	public String getTermName() {
		return termName;
	}

	public void setTermName(String termName) {
		this.termName = termName;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}
}
