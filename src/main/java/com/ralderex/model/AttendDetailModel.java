/*
 * Holds one attendance record as eight independent string fields: four clock entries, a date, and
 * a leave period, type and reason. The class only stores and returns values; it computes nothing
 * and no field depends on another. It implements Serializable with no declared serialVersionUID,
 * so the runtime derives one from the class shape, and adding, removing or renaming a field
 * changes it.
 */
package com.ralderex.model;

import java.io.Serializable;

public class AttendDetailModel implements Serializable {
    /**
     * Every field starts null and stays null until its setter runs; no setter rejects null or
     * empty input.
     */
    private String morningIn;
    private String moringOut;
    private String noonIn;
    private String noonOut;
    /**
     * The date is kept as a raw string and is never parsed, so any ordering or comparison by date
     * needs parsing first.
     */
    private String date;
    private String leavePeriod;
    private String leaveType;
    private String reason;

    public String getMorningIn() {
        return morningIn;
    }

    public void setMorningIn(String morningIn) {
        this.morningIn = morningIn;
    }

    public String getMoringOut() {
        return moringOut;
    }

    public void setMoringOut(String moringOut) {
        this.moringOut = moringOut;
    }

    public String getNoonIn() {
        return noonIn;
    }

    public void setNoonIn(String noonIn) {
        this.noonIn = noonIn;
    }

    public String getNoonOut() {
        return noonOut;
    }

    public void setNoonOut(String noonOut) {
        this.noonOut = noonOut;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getLeavePeriod() {
        return leavePeriod;
    }

    public void setLeavePeriod(String leavePeriod) {
        this.leavePeriod = leavePeriod;
    }

    public String getLeaveType() {
        return leaveType;
    }

    public void setLeaveType(String leaveType) {
        this.leaveType = leaveType;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

}
