/*
 * Holds one row of a step listing: a student's image URL, name, step count, a sort value and a
 * flag string. It only stores values; nothing here applies sort, so ordering rows by it is left to
 * callers.
 */
package com.ralderex.model;

import java.io.Serializable;

public class GetstudentStepsModel implements Serializable {
    private String studentImageUrl;
    private String studentName;
    /**
     * studentStep and sort default to 0 when unset.
     */
    private int studentStep;
    private int sort;
    private String flag;

    public String getFlag() {
        return flag;
    }

    public void setFlag(String flag) {
        this.flag = flag;
    }

    public int getSort() {
        return sort;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    public String getStudentImageUrl() {
        return studentImageUrl;
    }

    public void setStudentImageUrl(String studentImageUrl) {
        this.studentImageUrl = studentImageUrl;
    }

    public String getStudentName() {
        return studentName;
    }

    public void setStudentName(String studentName) {
        this.studentName = studentName;
    }

    public int getStudentStep() {
        return studentStep;
    }

    public void setStudentStep(int studentStep) {
        this.studentStep = studentStep;
    }
}
