/*
 * A school's code, numeric id and name, with no declared serialVersionUID.
 */
package com.ralderex.model;

import java.io.Serializable;

/**
 * Implements Serializable, so an instance can be written as a whole through Java serialization.
 */
public class GetSchoolsListModel implements Serializable {
	private String schoolCode;
	private int schoolId;
	private String schoolName;

	public String getSchoolCode() {
		return schoolCode;
	}

	public void setSchoolCode(String schoolCode) {
		this.schoolCode = schoolCode;
	}

	public int getSchoolId() {
		return schoolId;
	}

	public void setSchoolId(int schoolId) {
		this.schoolId = schoolId;
	}

	public String getSchoolName() {
		return schoolName;
	}

	public void setSchoolName(String schoolName) {
		this.schoolName = schoolName;
	}
}
