/*
 * Holds one student's profile: ids for the student, class, school and grade, the matching names, a
 * familyRelation string, a mainAccount int, and strings for birthday, entrance date, height,
 * weight, constellation, native place, home address, head image, number and tel, plus an int
 * studentSex. It only stores and returns values, with no validation or derived fields. It
 * implements Serializable with no declared serialVersionUID, so the runtime derives one from the
 * class shape, and any field change alters it.
 */
package com.ralderex.model;

import java.io.Serializable;

public class GetStudentInfoModel implements Serializable {
    private String familyRelation;
    /**
     * mainAccount and studentSex are plain ints with no range check here. Unset, they read 0,
     * which cannot be told apart from a real 0.
     */
    private int mainAccount;
    /**
     * studentBirthday and studentEntrancedate are raw strings that are never parsed here, so an
     * invalid or empty date passes through unchanged.
     */
    private String studentBirthday;
    /**
     * The id fields studentClassId, studentId, studentSchoolId and gradeId default to 0 when
     * unset, so 0 is indistinguishable from a missing id.
     */
    private int studentClassId;
    private String studentClassName;
    private int studentId;
    private String studentName;
    private String studentConstellation;
    private String studentEntrancedate;
    private String studentHeadimg;
    /**
     * studentHeight and studentWeight are strings rather than numbers. Arithmetic needs parsing
     * first, and Integer.parseInt or Double.parseDouble throw NumberFormatException on non-numeric
     * text.
     */
    private String studentHeight;
    private String studentHomeaddress;
    private String studentNativeplace;
    /**
     * studentNumber is a string, so leading zeros and non-digit characters are kept as given.
     */
    private String studentNumber;
    private int studentSchoolId;
    private String studentSchoolName;
    private int studentSex;
    /**
     * studentTel is a plain string with no format check.
     */
    private String studentTel;
    private String studentWeight;
    private int gradeId;

    public String getFamilyRelation() {
        return familyRelation;
    }

    public void setFamilyRelation(String familyRelation) {
        this.familyRelation = familyRelation;
    }

    public int getMainAccount() {
        return mainAccount;
    }

    public void setMainAccount(int mainAccount) {
        this.mainAccount = mainAccount;
    }

    public String getStudentBirthday() {
        return studentBirthday;
    }

    public void setStudentBirthday(String studentBirthday) {
        this.studentBirthday = studentBirthday;
    }

    public int getStudentClassId() {
        return studentClassId;
    }

    public void setStudentClassId(int studentClassId) {
        this.studentClassId = studentClassId;
    }

    public String getStudentClassName() {
        return studentClassName;
    }

    public void setStudentClassName(String studentClassName) {
        this.studentClassName = studentClassName;
    }

    public String getStudentConstellation() {
        return studentConstellation;
    }

    public void setStudentConstellation(String studentConstellation) {
        this.studentConstellation = studentConstellation;
    }

    public String getStudentEntrancedate() {
        return studentEntrancedate;
    }

    public void setStudentEntrancedate(String studentEntrancedate) {
        this.studentEntrancedate = studentEntrancedate;
    }

    public String getStudentHeadimg() {
        return studentHeadimg;
    }

    public void setStudentHeadimg(String studentHeadimg) {
        this.studentHeadimg = studentHeadimg;
    }

    public String getStudentHeight() {
        return studentHeight;
    }

    public void setStudentHeight(String studentHeight) {
        this.studentHeight = studentHeight;
    }

    public String getStudentHomeaddress() {
        return studentHomeaddress;
    }

    public void setStudentHomeaddress(String studentHomeaddress) {
        this.studentHomeaddress = studentHomeaddress;
    }

    public int getStudentId() {
        return studentId;
    }

    public void setStudentId(int studentId) {
        this.studentId = studentId;
    }

    public String getStudentName() {
        return studentName;
    }

    public void setStudentName(String studentName) {
        this.studentName = studentName;
    }

    public String getStudentNativeplace() {
        return studentNativeplace;
    }

    public void setStudentNativeplace(String studentNativeplace) {
        this.studentNativeplace = studentNativeplace;
    }

    public String getStudentNumber() {
        return studentNumber;
    }

    public void setStudentNumber(String studentNumber) {
        this.studentNumber = studentNumber;
    }

    public int getStudentSchoolId() {
        return studentSchoolId;
    }

    public void setStudentSchoolId(int studentSchoolId) {
        this.studentSchoolId = studentSchoolId;
    }

    public String getStudentSchoolName() {
        return studentSchoolName;
    }

    public void setStudentSchoolName(String studentSchoolName) {
        this.studentSchoolName = studentSchoolName;
    }

    public int getStudentSex() {
        return studentSex;
    }

    public void setStudentSex(int studentSex) {
        this.studentSex = studentSex;
    }

    public String getStudentTel() {
        return studentTel;
    }

    public void setStudentTel(String studentTel) {
        this.studentTel = studentTel;
    }

    public String getStudentWeight() {
        return studentWeight;
    }

    public void setStudentWeight(String studentWeight) {
        this.studentWeight = studentWeight;
    }

    public int getGradeId() {
        return gradeId;
    }

    public void setGradeId(int gradeId) {
        this.gradeId = gradeId;
    }
}
