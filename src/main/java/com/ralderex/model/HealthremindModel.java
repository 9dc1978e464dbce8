/*
 * Serializable record of one health reminder tied to a device: its text, submission time, alarm
 * hour and minute, id and on/off state, exposed only through plain getters and setters.
 */
package com.ralderex.model;

import java.io.Serializable;

/**
 * 健康提醒
 *
 */
public class HealthremindModel implements Serializable {
	private String  healthContent;//提醒内容
	private String  healthDate;//提交时间
	/**
	 * Hour and minute are separate strings and are not checked against 0–23 or 0–59 here, so any
	 * range check or zero padding is the caller's job.
	 */
	private String  healthHour;//闹钟时间小时
	private String  healthMin;//闹钟时间分钟
	/**
	 * The int fields default to 0, so an unset healthId, isopen or deviceInfoId reads as 0.
	 */
	private int  healthId; //健康提醒id
	private int  isopen;//开启状态
    private int deviceInfoId;//设备id
	
	public String getHealthContent() {
		return healthContent;
	}
	public void setHealthContent(String healthContent) {
		this.healthContent = healthContent;
	}
	public String getHealthDate() {
		return healthDate;
	}
	public void setHealthDate(String healthDate) {
		this.healthDate = healthDate;
	}
	public String getHealthHour() {
		return healthHour;
	}
	public void setHealthHour(String healthHour) {
		this.healthHour = healthHour;
	}
	public String getHealthMin() {
		return healthMin;
	}
	public void setHealthMin(String healthMin) {
		this.healthMin = healthMin;
	}
	public int getHealthId() {
		return healthId;
	}
	public void setHealthId(int healthId) {
		this.healthId = healthId;
	}
	public int getIsopen() {
		return isopen;
	}
	public void setIsopen(int isopen) {
		this.isopen = isopen;
	}
	public int getDeviceInfoId() {
		return deviceInfoId;
	}
	public void setDeviceInfoId(int deviceInfoId) {
		this.deviceInfoId = deviceInfoId;
	}


}
