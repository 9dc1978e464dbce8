/*
 * Links a student id and name to an rfidContent string under its own id, through plain getters and
 * setters with no checks.
 */
package com.ralderex.model;

public class StudentRfidModel {
	/**
	 * Unset, both ids read 0 and both strings read null.
	 */
	private int id;
	private int studentId;
	private String rfidContent;
	private String studentName;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getStudentId() {
		return studentId;
	}

	public void setStudentId(int studentId) {
		this.studentId = studentId;
	}

	public String getRfidContent() {
		return rfidContent;
	}

	public void setRfidContent(String rfidContent) {
		this.rfidContent = rfidContent;
	}

	public String getStudentName() {
		return studentName;
	}

	public void setStudentName(String studentName) {
		this.studentName = studentName;
	}
}
