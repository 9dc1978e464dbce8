/*
 * Serializable phone book: a list of contact entries plus curUserName, curEasemobUserName,
 * curEasemobPassWord, easemobGroupId and easemobGroupName. Each contact in the nested list class
 * holds an easemobUserName, a head image URL, a name and a phone. Access is only through plain
 * getters and setters.
 */
package com.ralderex.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 电话本Model
 *
 */
public class PhonesModel implements Serializable {
	/**
	 * Null until setPhonesList is called, and the getter returns this same list object, so edits
	 * made through it change this model.
	 */
	private ArrayList<list> phonesList;
	private String curUserName;
	private String easemobGroupId;
	private String easemobGroupName;
	private String curEasemobUserName;
	private String curEasemobPassWord;
	/**
	 * The nested entry type is named list in lower case and is unrelated to java.util.List.
	 * Because it is Serializable, a phonesList of these entries can be serialized with the outer
	 * model.
	 */
	public static class list implements Serializable{
		private String easemobUserName;
		private String headimgurl;
		private String name;
		private String phone;
		public String getEasemobUserName() {
			return easemobUserName;
		}

		public void setEasemobUserName(String easemobUserName) {
			this.easemobUserName = easemobUserName;
		}

		public String getHeadimgurl() {
			return headimgurl;
		}
		public void setHeadimgurl(String headimgurl) {
			this.headimgurl = headimgurl;
		}

		public String getName() {
			return name;
		}
		public void setName(String name) {
			this.name = name;
		}
		public String getPhone() {
			return phone;
		}
		public void setPhone(String phone) {
			this.phone = phone;
		}
	}

	public String getCurUserName() {
		return curUserName;
	}


	public void setCurUserName(String curUserName) {
		this.curUserName = curUserName;
	}

	public String getEasemobGroupId() {
		return easemobGroupId;
	}

	public void setEasemobGroupId(String easemobGroupId) {
		this.easemobGroupId = easemobGroupId;
	}

	public String getEasemobGroupName() {
		return easemobGroupName;
	}

	public void setEasemobGroupName(String easemobGroupName) {
		this.easemobGroupName = easemobGroupName;
	}

	public String getCurEasemobUserName() {
		return curEasemobUserName;
	}

	public void setCurEasemobUserName(String curEasemobUserName) {
		this.curEasemobUserName = curEasemobUserName;
	}


	public String getCurEasemobPassWord() {
		return curEasemobPassWord;
	}


	public void setCurEasemobPassWord(String curEasemobPassWord) {
		this.curEasemobPassWord = curEasemobPassWord;
	}


	public ArrayList<list> getPhonesList() {
		return phonesList;
	}

	public void setPhonesList(ArrayList<list> phonesList) {
		this.phonesList = phonesList;
	}

}
