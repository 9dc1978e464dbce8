/*
 * A school with its code, its name and a numeric id kept under the odd name tbscmpid.
 */
package com.ralderex.model;

public class GetSchoolListModel {
	private String code;
	private String name;
	private int tbscmpid;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getTbscmpid() {
		return tbscmpid;
	}

	public void setTbscmpid(int tbscmpid) {
		this.tbscmpid = tbscmpid;
	}
}
