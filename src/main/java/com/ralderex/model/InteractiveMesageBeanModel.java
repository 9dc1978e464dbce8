/*
 * Mutable message entry holding a url, editable message text, a length, feedback, a time, a token,
 * a cmd, rich text in readFromDatabase, a nativeTime and a read flag. Instances are built in one
 * step through the ten-argument constructor and then changed through setters or the public fields.
 * Sorting through compareTo orders entries ascending by nativeTime alone.
 */
package com.ralderex.model;

import android.text.Editable;
import android.text.SpannableStringBuilder;

/**
 * bean--> （语音特效互动消息）
 *
 */
public class InteractiveMesageBeanModel implements
		Comparable<InteractiveMesageBeanModel> {
	public String url;
	public Editable message;
	public int len;
	public String feedback;
	public long time;
	public String token;
	public String cmd;
	public SpannableStringBuilder readFromDatabase;
	public long nativeTime;
	public int isRead;

	public Editable getMessage() {
		return message;
	}

	public void setMessage(Editable message) {
		this.message = message;
	}

	public int getLen() {
		return len;
	}

	public void setLen(int len) {
		this.len = len;
	}

	public String getFeedback() {
		return feedback;
	}

	public void setFeedback(String feedback) {
		this.feedback = feedback;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public long getNativeTime() {
		return nativeTime;
	}

	public void setNativeTime(long nativeTime) {
		this.nativeTime = nativeTime;
	}

	public int getIsRead() {
		return isRead;
	}

	public void setIsRead(int isRead) {
		this.isRead = isRead;
	}

	/**
	 * The arguments do not follow field order: readFromDatabase, nativeTime and isRead come before
	 * token and cmd, so positional callers must match this list.
	 */
	public InteractiveMesageBeanModel(String url, Editable message, int len,
			String feedback, long time, SpannableStringBuilder readFromDatabase,
			long nativeTime, int isRead, String token, String cmd) {
		super();
		this.url = url;
		this.message = message;
		this.len = len;
		this.feedback = feedback;
		this.time = time;
		this.readFromDatabase = readFromDatabase;
		this.nativeTime = nativeTime;
		this.isRead = isRead;
		this.token = token;
		this.cmd = cmd;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	/**
	 * Explicit branches give the right sign for any two long values, e.g. 5 vs 9 gives -1 and 9 vs
	 * 5 gives 1. Two distinct entries with equal nativeTime compare as 0 even though equals is not
	 * overridden, so this ordering does not match equals.
	 */
	@Override
	public int compareTo(InteractiveMesageBeanModel another) {
		if (this.nativeTime < another.nativeTime) {
			return -1;
		} else if (this.nativeTime > another.nativeTime) {
			return 1;
		} else {
			return 0;
		}
	}

	/**
	 * Prints all ten fields, with message and readFromDatabase rendered through their own
	 * toString.
	 */
	@Override
	public String toString() {
		return "Bean_InteractiveMesage [url=" + url + ", message=" + message
				+ ", len=" + len + ", feedback=" + feedback + ", time=" + time
				+ ", token=" + token + ", cmd=" + cmd
				+ ", readFromDatabase=" + readFromDatabase + ", nativeTime="
				+ nativeTime + ", isRead=" + isRead + "]";
	}

}
