/*
 * Serializable money list entry: a date kept as text, an on/off flag and an amount, with plain
 * accessors.
 */
package com.ralderex.model;

import java.io.Serializable;

/**
 * 压岁钱清单
 *
 */
public class RedboxModel implements Serializable {

	private String date;/*给钱的时间*/
	private boolean iskeyong; /*是否开启*/
	/**
	 * A whole-number int, so no fractional amount can be held, and no unit or range is enforced
	 * here.
	 */
	private int jiner;/*钱数*/
	 
	public String getDate() {
		return date;
	}
	public void setDate(String date) {
		this.date = date;
	}
	public boolean isIskeyong() {
		return iskeyong;
	}
	public void setIskeyong(boolean iskeyong) {
		this.iskeyong = iskeyong;
	}
	public int getJiner() {
		return jiner;
	}
	public void setJiner(int jiner) {
		this.jiner = jiner;
	}
	 
}
