/*
 * A student's profile: name, birthdate, sex, school, class, height, weight, constellation and head
 * image URL, plus a numeric student id. Every field except the id is a string.
 */
package com.ralderex.model;

public class GetStudentModel {
	private String birthdate;
	private String name;
	/**
	 * The triple s keeps it apart from the class keyword; the accessors are getClasss and
	 * setClasss.
	 */
	private String classs;
	/**
	 * Height and weight are strings, so they carry no unit and no numeric check.
	 */
	private String height;
	private String school;
	private String sex;
	private int studentId;
	private String weight;
	private String constellation;
	private String headimgurl;

	public String getBirthdate() {
		return birthdate;
	}

	public void setBirthdate(String birthdate) {
		this.birthdate = birthdate;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getClasss() {
		return classs;
	}

	public void setClasss(String classs) {
		this.classs = classs;
	}

	public String getHeight() {
		return height;
	}

	public void setHeight(String height) {
		this.height = height;
	}

	public String getSchool() {
		return school;
	}

	public void setSchool(String school) {
		this.school = school;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public int getStudentId() {
		return studentId;
	}

	public void setStudentId(int studentId) {
		this.studentId = studentId;
	}

	public String getWeight() {
		return weight;
	}

	public void setWeight(String weight) {
		this.weight = weight;
	}

	public String getConstellation() {
		return constellation;
	}

	public void setConstellation(String constellation) {
		this.constellation = constellation;
	}

	public String getHeadimgurl() {
		return headimgurl;
	}

	public void setHeadimgurl(String headimgurl) {
		this.headimgurl = headimgurl;
	}
}
