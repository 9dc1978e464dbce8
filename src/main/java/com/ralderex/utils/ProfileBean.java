/*
 * Plain data holder for the profile fields: each field has a getter and a setter, and toString
 * lists them all.
 */
package com.ralderex.utils;

/** A watch's profile from the file service (getProfile). */
public class ProfileBean {

	/**
	 * Set from whatever the profile reply carries; no setter here checks or converts its value.
	 */
	private String pid;
	private int vip;
	private int iot;
	private int cmd;
	private String tel;
	private String tid;

	public String getPid() { return pid; }
	public void setPid(String pid) { this.pid = pid; }
	public int getVip() { return vip; }
	public void setVip(int vip) { this.vip = vip; }
	public int getIot() { return iot; }
	public void setIot(int iot) { this.iot = iot; }
	public int getCmd() { return cmd; }
	public void setCmd(int cmd) { this.cmd = cmd; }
	public String getTel() { return tel; }
	public void setTel(String tel) { this.tel = tel; }
	public String getTid() { return tid; }
	public void setTid(String tid) { this.tid = tid; }

	@Override
	public String toString() {
		// Prints every field in declaration order, so a logged profile shows the watch's tel and
		// tid as they are.
		return "ProfileBean [pid=" + pid + ", vip=" + vip + ", iot=" + iot + ", cmd=" + cmd + ", tel=" + tel + ", tid=" + tid + "]";
	}
}
