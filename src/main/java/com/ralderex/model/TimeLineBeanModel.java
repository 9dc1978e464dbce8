/*
 * Mutable timeline entry: editable text; cmd, by, token, fn, ref, len and isRead as strings; a ts
 * long; a send-failure flag; and a progress flag. It has only getters, setters and a toString,
 * with no ordering or checks.
 */
package com.ralderex.model;

import android.text.Editable;

public class TimeLineBeanModel {
	private Editable text; // 语音中文内容
	private String cmd;
	private String by;
	private String token;
	private String fn;
	private String ref;
	/**
	 * len and isRead are Strings here but ints in InteractiveMesageBeanModel, so moving values
	 * between the two needs parsing or formatting.
	 */
	private String len;
	private String isRead;
	private long ts;
	/**
	 * Both flags default to false. The accessors are isSendFailer and setSendFailer.
	 */
	private boolean isSendFailer;
	private boolean needProgress;


	public Editable getText() {
		return text;
	}

	public void setText(Editable text) {
		this.text = text;
	}

	public String getCmd() {
		return cmd;
	}

	public void setCmd(String cmd) {
		this.cmd = cmd;
	}

	public String getBy() {
		return by;
	}

	public void setBy(String by) {
		this.by = by;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getFn() {
		return fn;
	}

	public void setFn(String fn) {
		this.fn = fn;
	}

	public String getRef() {
		return ref;
	}

	public void setRef(String ref) {
		this.ref = ref;
	}

	public String getLen() {
		return len;
	}

	public void setLen(String len) {
		this.len = len;
	}

	public long getTs() {
		return ts;
	}

	public void setTs(long ts) {
		this.ts = ts;
	}

	public boolean isSendFailer() {
		return isSendFailer;
	}

	public void setSendFailer(boolean isSendFailer) {
		this.isSendFailer = isSendFailer;
	}

	public boolean isNeedProgress() {
		return needProgress;
	}

	public void setNeedProgress(boolean needProgress) {
		this.needProgress = needProgress;
	}

	public String getIsRead() {
		return isRead;
	}

	public void setIsRead(String isRead) {
		this.isRead = isRead;
	}

	/**
	 * Prints every field, with text rendered through its own toString, so a null text prints as
	 * null.
	 */
	@Override
	public String toString() {
		return "TimeLineBean [cmd=" + cmd + ", by=" + by + ", token=" + token
				+ ", fn=" + fn + ", ref=" + ref + ", len=" + len + ", isRead="
				+ isRead + ", text=" + text + ", ts=" + ts + ", isSendFailer="
				+ isSendFailer + ", needProgress=" + needProgress + "]";
	}

}
