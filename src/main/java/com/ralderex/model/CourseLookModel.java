/*
 * Models a weekly timetable view for one student as a name, a class label and a list of rows, each
 * row an allCourseData. Each row carries a begin string, an end string and a weekIndex. For each
 * weekday from Monday to Friday, a row also holds a course name, course id, teacher name, teacher
 * tel and teacher id. Both classes only store and return values, with no checks or derived data.
 * The outer object keeps the list reference it is given, so a caller that holds on to that list
 * and later changes it also changes the model.
 */
package com.ralderex.model;

import java.io.Serializable;
import java.util.ArrayList;

public class CourseLookModel implements Serializable {
    private String studentName;
    private String studentClass;
    /**
     * Has no initializer, so getAllCourseDatas returns null until setAllCourseDatas runs, and
     * callers that iterate must check for null. It is declared as ArrayList rather than List, so
     * any replacement must be an ArrayList.
     */
    private ArrayList<allCourseData> allCourseDatas;

    public String getStudentName() {
        return studentName;
    }

    public void setStudentName(String studentName) {
        this.studentName = studentName;
    }

    public String getStudentClass() {
        return studentClass;
    }

    public void setStudentClass(String studentClass) {
        this.studentClass = studentClass;
    }

    /**
     * Returns the stored list itself, not a copy, so adding or removing rows through the result
     * changes this model.
     */
    public ArrayList<allCourseData> getAllCourseDatas() {
        return allCourseDatas;
    }

    /**
     * Replaces the whole row list; null is accepted and makes later getAllCourseDatas calls return
     * null.
     */
    public void setAllCourseDatas(ArrayList<allCourseData> allCourseDatas) {
        this.allCourseDatas = allCourseDatas;
    }

    /**
     * Static nested class, so rows can be built without an outer CourseLookModel instance. It must
     * stay Serializable, because serializing the outer object writes its list of rows, and a
     * non-serializable element makes that write fail with NotSerializableException. Its name
     * appears in the outer list's generic type, so renaming it means changing that declaration
     * too.
     */
    public static class allCourseData implements Serializable {
        /**
         * courseBegin and courseEnd are raw strings with no format or order check, so nothing
         * guarantees that begin comes before end.
         */
        private String courseBegin;
        private String courseEnd;
        private String courseMonday;
        private String courseTuesday;
        private String courseWednesday;
        private String courseThursday;
        private String courseFriday;
        /**
         * Every int field here, weekIndex and the course and teacher ids, defaults to 0 when never
         * set, so 0 cannot be told apart from a missing value.
         */
        private int weekIndex;
        private int courseTuesdayId;
        private int courseWednesdayId;
        private int courseThursdayId;
        private int courseFridayId;
        private String teacherTuesdayName;
        private String teacherTuesdayTel;
        private String teacherMondayName;
        private String teacherMondayTel;
        private String teacherWednesdayName;
        private String teacherWednesdayTel;
        private String teacherThursdayName;
        private String teacherThursdayTel;
        private String teacherFridayName;
        private String teacherFridayTel;
        /**
         * courseMondayId and teacherMondayId are declared after the other fields, and the Tuesday
         * to Friday teacher id fields sit further down between accessors. Java allows field
         * declarations anywhere in a class body, so their placement does not change behaviour, but
         * a search for all fields must cover the whole class.
         */
        private int courseMondayId;
        private int teacherMondayId;

        public int getTeacherMondayId() {
            return teacherMondayId;
        }

        public void setTeacherMondayId(int teacherMondayId) {
            this.teacherMondayId = teacherMondayId;
        }

        public String getTeacherMondayName() {
            return teacherMondayName;
        }

        public void setTeacherMondayName(String teacherMondayName) {
            this.teacherMondayName = teacherMondayName;
        }

        public String getTeacherMondayTel() {
            return teacherMondayTel;
        }

        public void setTeacherMondayTel(String teacherMondayTel) {
            this.teacherMondayTel = teacherMondayTel;
        }

        public int getTeacherTuesdayId() {
            return teacherTuesdayId;
        }

        public void setTeacherTuesdayId(int teacherTuesdayId) {
            this.teacherTuesdayId = teacherTuesdayId;
        }

        /**
         * This is an ordinary instance field despite sitting between methods, and it starts at 0
         * like the other ids.
         */
        private int teacherTuesdayId;
        public String getTeacherTuesdayName() {
            return teacherTuesdayName;
        }

        public void setTeacherTuesdayName(String teacherTuesdayName) {
            this.teacherTuesdayName = teacherTuesdayName;
        }

        public String getTeacherTuesdayTel() {
            return teacherTuesdayTel;
        }

        public void setTeacherTuesdayTel(String teacherTuesdayTel) {
            this.teacherTuesdayTel = teacherTuesdayTel;
        }
        private int teacherWednesdayId;

        public int getTeacherWednesdayId() {
            return teacherWednesdayId;
        }

        public void setTeacherWednesdayId(int teacherWednesdayId) {
            this.teacherWednesdayId = teacherWednesdayId;
        }

        public String getTeacherWednesdayName() {
            return teacherWednesdayName;
        }

        public void setTeacherWednesdayName(String teacherWednesdayName) {
            this.teacherWednesdayName = teacherWednesdayName;
        }

        public String getTeacherWednesdayTel() {
            return teacherWednesdayTel;
        }

        public void setTeacherWednesdayTel(String teacherWednesdayTel) {
            this.teacherWednesdayTel = teacherWednesdayTel;
        }

        private int teacherThursdayId;

        public int getTeacherThursdayId() {
            return teacherThursdayId;
        }

        public void setTeacherThursdayId(int teacherThursdayId) {
            this.teacherThursdayId = teacherThursdayId;
        }

        public String getTeacherThursdayName() {
            return teacherThursdayName;
        }

        public void setTeacherThursdayName(String teacherThursdayName) {
            this.teacherThursdayName = teacherThursdayName;
        }

        public String getTeacherThursdayTel() {
            return teacherThursdayTel;
        }

        public void setTeacherThursdayTel(String teacherThursdayTel) {
            this.teacherThursdayTel = teacherThursdayTel;
        }

        private int teacherFridayId;

        public int getTeacherFridayId() {
            return teacherFridayId;
        }

        public void setTeacherFridayId(int teacherFridayId) {
            this.teacherFridayId = teacherFridayId;
        }

        public String getTeacherFridayName() {
            return teacherFridayName;
        }

        public void setTeacherFridayName(String teacherFridayName) {
            this.teacherFridayName = teacherFridayName;
        }

        public String getTeacherFridayTel() {
            return teacherFridayTel;
        }

        public void setTeacherFridayTel(String teacherFridayTel) {
            this.teacherFridayTel = teacherFridayTel;
        }

        public int getCourseFridayId() {
            return courseFridayId;
        }

        public void setCourseFridayId(int courseFridayId) {
            this.courseFridayId = courseFridayId;
        }

        public int getCourseMondayId() {
            return courseMondayId;
        }

        public void setCourseMondayId(int courseMondayId) {
            this.courseMondayId = courseMondayId;
        }

        public int getCourseThursdayId() {
            return courseThursdayId;
        }

        public void setCourseThursdayId(int courseThursdayId) {
            this.courseThursdayId = courseThursdayId;
        }

        public int getCourseTuesdayId() {
            return courseTuesdayId;
        }

        public void setCourseTuesdayId(int courseTuesdayId) {
            this.courseTuesdayId = courseTuesdayId;
        }

        public int getCourseWednesdayId() {
            return courseWednesdayId;
        }

        public void setCourseWednesdayId(int courseWednesdayId) {
            this.courseWednesdayId = courseWednesdayId;
        }

        public String getCourseBegin() {
            return courseBegin;
        }

        public void setCourseBegin(String courseBegin) {
            this.courseBegin = courseBegin;
        }

        public String getCourseEnd() {
            return courseEnd;
        }

        public void setCourseEnd(String courseEnd) {
            this.courseEnd = courseEnd;
        }

        /**
         * The course name getters return the stored string unchanged, or null if the matching
         * setter never ran.
         */
        public String getCourseMonday() {
            return courseMonday;
        }

        public void setCourseMonday(String courseMonday) {
            this.courseMonday = courseMonday;
        }

        public String getCourseTuesday() {
            return courseTuesday;
        }

        public void setCourseTuesday(String courseTuesday) {
            this.courseTuesday = courseTuesday;
        }

        public String getCourseWednesday() {
            return courseWednesday;
        }

        public void setCourseWednesday(String courseWednesday) {
            this.courseWednesday = courseWednesday;
        }

        public String getCourseThursday() {
            return courseThursday;
        }

        public void setCourseThursday(String courseThursday) {
            this.courseThursday = courseThursday;
        }

        public String getCourseFriday() {
            return courseFriday;
        }

        public void setCourseFriday(String courseFriday) {
            this.courseFriday = courseFriday;
        }

        /**
         * weekIndex has no range check; any value, including a negative one, is stored as given.
         */
        public int getWeekIndex() {
            return weekIndex;
        }

        public void setWeekIndex(int weekIndex) {
            this.weekIndex = weekIndex;
        }
    }

}
