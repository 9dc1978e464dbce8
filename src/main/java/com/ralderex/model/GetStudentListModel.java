/*
 * One child linked to the user: the relation, the student's id, name and head image, and the ids
 * and names of the class and school. It has plain accessors and no checks.
 */
package com.ralderex.model;

public class GetStudentListModel {
	/**
	 * A free string; nothing here limits its values.
	 */
	private String relation;
	private int studentClassId;
	private String studentClassName;
	/**
	 * A string kept as given; nothing here loads or checks it.
	 */
	private String studentHeadimg;
	private int studentId;
	private String studentName;
	/**
	 * The school and the class are each stored as an id and a name side by side; nothing keeps a
	 * name matched to its id.
	 */
	private int studentSchoolId;
	private String studentSchoolName;

	public String getRelation() {
		return relation;
	}

	public void setRelation(String relation) {
		this.relation = relation;
	}

	public int getStudentClassId() {
		return studentClassId;
	}

	public void setStudentClassId(int studentClassId) {
		this.studentClassId = studentClassId;
	}

	public String getStudentClassName() {
		return studentClassName;
	}

	public void setStudentClassName(String studentClassName) {
		this.studentClassName = studentClassName;
	}

	public String getStudentHeadimg() {
		return studentHeadimg;
	}

	public void setStudentHeadimg(String studentHeadimg) {
		this.studentHeadimg = studentHeadimg;
	}

	public int getStudentId() {
		return studentId;
	}

	public void setStudentId(int studentId) {
		this.studentId = studentId;
	}

	public String getStudentName() {
		return studentName;
	}

	public void setStudentName(String studentName) {
		this.studentName = studentName;
	}

	public int getStudentSchoolId() {
		return studentSchoolId;
	}

	public void setStudentSchoolId(int studentSchoolId) {
		this.studentSchoolId = studentSchoolId;
	}

	public String getStudentSchoolName() {
		return studentSchoolName;
	}

	public void setStudentSchoolName(String studentSchoolName) {
		this.studentSchoolName = studentSchoolName;
	}
}
