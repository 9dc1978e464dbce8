/*
 * Holds a student's name, an overall moralScore and a list of per-day entries. Each DayInfoModel
 * has a dateName, a score and its own list of DetailList records, so the data nests three levels:
 * model, day and detail. A DetailList carries several ids, a student name, a class name, a card
 * score, a colour code, a qRCode string, and registration and update user and date strings. Every
 * class here only stores and returns values, and no score is summed or checked against another.
 */
package com.ralderex.model;

import java.io.Serializable;
import java.util.ArrayList;

public class EducationInfoModel implements Serializable {
    private String studentName;
    private int moralScore;
    /**
     * Has no initializer, so this list is null until set. getDayInfoModels returns the stored list
     * itself, so changes made through it change the model.
     */
    private ArrayList<DayInfoModel> dayInfoModels;

    public String getStudentName() {
        return studentName;
    }

    public void setStudentName(String studentName) {
        this.studentName = studentName;
    }

    public int getMoralScore() {
        return moralScore;
    }

    public void setMoralScore(int moralScore) {
        this.moralScore = moralScore;
    }

    public ArrayList<DayInfoModel> getDayInfoModels() {
        return dayInfoModels;
    }

    public void setDayInfoModels(ArrayList<DayInfoModel> dayInfoModels) {
        this.dayInfoModels = dayInfoModels;
    }

    /**
     * Static nested and Serializable, so day entries can be built on their own and are written out
     * as part of the outer list when the model is serialized.
     */
    public static class DayInfoModel implements Serializable {
        private String dateName;
        private ArrayList<DetailList> detailLists;
        /**
         * score is a boxed Double that stays null until set, and unboxing a null into a double
         * throws NullPointerException. The int moralScore in the outer class instead defaults to
         * 0.
         */
        private Double score;

        public String getDateName() {
            return dateName;
        }

        public void setDateName(String dateName) {
            this.dateName = dateName;
        }

        public ArrayList<DetailList> getDetailLists() {
            return detailLists;
        }

        public void setDetailLists(ArrayList<DetailList> detailLists) {
            this.detailLists = detailLists;
        }

        public Double getScore() {
            return score;
        }

        public void setScore(Double score) {
            this.score = score;
        }
    }

    /**
     * A sibling nested class, not nested inside DayInfoModel. It must also be Serializable,
     * because DayInfoModel keeps a list of them.
     */
    public static class DetailList implements Serializable {
        private int moralReID;
        private int tbsStudentId;
        private String studentName;
        private String moralClassName;
        private int moralCardScore;
        private int tbsClassId;
        private int tbsCmpId;
        private int trnMoralCardID;
        /**
         * colour is stored as a plain int with no range enforced; unset, it reads 0, like every
         * other int field here.
         */
        private int colour;
        private String regUser;
        private String regDate;
        private String updUser;
        private String updDate;

        public int getColour() {
            return colour;
        }

        public void setColour(int colour) {
            this.colour = colour;
        }

        public int getTrnMoralCardID() {
            return trnMoralCardID;
        }

        public void setTrnMoralCardID(int trnMoralCardID) {
            this.trnMoralCardID = trnMoralCardID;
        }

        /**
         * qRCode is declared between accessors. Its accessors are spelled getqRCode and setqRCode,
         * with a lower-case q, so code that refers to the property must use that exact spelling.
         */
        private String qRCode;


        public String getqRCode() {
            return qRCode;
        }

        public void setqRCode(String qRCode) {
            this.qRCode = qRCode;
        }

        public int getMoralReID() {
            return moralReID;
        }

        public void setMoralReID(int moralReID) {
            this.moralReID = moralReID;
        }

        public int getTbsStudentId() {
            return tbsStudentId;
        }

        public void setTbsStudentId(int tbsStudentId) {
            this.tbsStudentId = tbsStudentId;
        }

        public String getStudentName() {
            return studentName;
        }

        public void setStudentName(String studentName) {
            this.studentName = studentName;
        }

        public String getMoralClassName() {
            return moralClassName;
        }

        public void setMoralClassName(String moralClassName) {
            this.moralClassName = moralClassName;
        }

        public int getMoralCardScore() {
            return moralCardScore;
        }

        public void setMoralCardScore(int moralCardScore) {
            this.moralCardScore = moralCardScore;
        }

        public int getTbsClassId() {
            return tbsClassId;
        }

        public void setTbsClassId(int tbsClassId) {
            this.tbsClassId = tbsClassId;
        }

        public int getTbsCmpId() {
            return tbsCmpId;
        }

        public void setTbsCmpId(int tbsCmpId) {
            this.tbsCmpId = tbsCmpId;
        }

        public String getRegUser() {
            return regUser;
        }

        public void setRegUser(String regUser) {
            this.regUser = regUser;
        }

        public String getRegDate() {
            return regDate;
        }

        public void setRegDate(String regDate) {
            this.regDate = regDate;
        }

        public String getUpdUser() {
            return updUser;
        }

        public void setUpdUser(String updUser) {
            this.updUser = updUser;
        }

        public String getUpdDate() {
            return updDate;
        }

        public void setUpdDate(String updDate) {
            this.updDate = updDate;
        }
    }
}
