/*
 * An exam plan with its id, name and exam date, the ids of its grade, school and term, and a
 * separate term string.
 */
package com.ralderex.model;

public class GetexamPlanlistModel {
	private int planId;
	private String planName;
	/**
	 * A date kept as a string and never parsed here.
	 */
	private String examDate;
	private int gradeId;
	private int schoolId;
	/**
	 * The numeric termId and the term string are stored separately; nothing links one to the
	 * other.
	 */
	private int termId;
	private String term;

	public int getPlanId() {
		return planId;
	}

	public void setPlanId(int planId) {
		this.planId = planId;
	}

	public String getPlanName() {
		return planName;
	}

	public void setPlanName(String planName) {
		this.planName = planName;
	}

	public String getExamDate() {
		return examDate;
	}

	public void setExamDate(String examDate) {
		this.examDate = examDate;
	}

	public int getGradeId() {
		return gradeId;
	}

	public void setGradeId(int gradeId) {
		this.gradeId = gradeId;
	}

	public int getSchoolId() {
		return schoolId;
	}

	public void setSchoolId(int schoolId) {
		this.schoolId = schoolId;
	}

	public int getTermId() {
		return termId;
	}

	public void setTermId(int termId) {
		this.termId = termId;
	}

	public String getTerm() {
		return term;
	}

	public void setTerm(String term) {
		this.term = term;
	}
}
