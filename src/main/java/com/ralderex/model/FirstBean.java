/*
 * Holds one degree entry: an id, name, colour string, picture id and URL, the counts maxNum and
 * degreeEvaluateTotalNum, a TimeEvaluateResultMaps holding SELF, PARENT and TEACHER integers, and
 * a list of SecondBean items. It only stores and returns values. FirstBean itself is not declared
 * Serializable, while its nested TimeEvaluateResultMaps is, so writing a FirstBean through Java
 * object serialization throws NotSerializableException.
 */
package com.ralderex.model;

import java.io.Serializable;
import java.util.ArrayList;

public class FirstBean {
    /**
     * Every numeric field is a boxed Integer that starts null, so unboxing an unset value into an
     * int throws NullPointerException.
     */
    private Integer degreePicId;
    private Integer maxNum;
    private Integer degreeEvaluateTotalNum;
    private TimeEvaluateResultMaps timeEvaluateResultMaps;
    private String degreeColor;
    private Integer degreeId;
    private String degreeName;
    private String degreePicUrl;
    /**
     * firstData is package-private and starts as an empty ArrayList, so getFirstData returns a
     * non-null list unless setFirstData was given null. The getter returns the list itself, not a
     * copy.
     */
    ArrayList<SecondBean> firstData = new ArrayList<>();

    public Integer getDegreePicId() {
        return degreePicId;
    }

    public void setDegreePicId(Integer degreePicId) {
        this.degreePicId = degreePicId;
    }

    public Integer getMaxNum() {
        return maxNum;
    }

    public void setMaxNum(Integer maxNum) {
        this.maxNum = maxNum;
    }

    public Integer getDegreeEvaluateTotalNum() {
        return degreeEvaluateTotalNum;
    }

    public void setDegreeEvaluateTotalNum(Integer degreeEvaluateTotalNum) {
        this.degreeEvaluateTotalNum = degreeEvaluateTotalNum;
    }

    public TimeEvaluateResultMaps getTimeEvaluateResultMaps() {
        return timeEvaluateResultMaps;
    }

    public void setTimeEvaluateResultMaps(TimeEvaluateResultMaps timeEvaluateResultMaps) {
        this.timeEvaluateResultMaps = timeEvaluateResultMaps;
    }

    public Integer getDegreeId() {
        return degreeId;
    }

    public void setDegreeId(Integer degreeId) {
        this.degreeId = degreeId;
    }

    public String getDegreePicUrl() {
        return degreePicUrl;
    }

    public void setDegreePicUrl(String degreePicUrl) {
        this.degreePicUrl = degreePicUrl;
    }

    public String getDegreeColor() {
        return degreeColor;
    }

    public void setDegreeColor(String degreeColor) {
        this.degreeColor = degreeColor;
    }

    public String getDegreeName() {
        return degreeName;
    }

    public void setDegreeName(String degreeName) {
        this.degreeName = degreeName;
    }


    public ArrayList<SecondBean> getFirstData() {
        return firstData;
    }

    public void setFirstData(ArrayList<SecondBean> firstData) {
        this.firstData = firstData;
    }

    /**
     * SELF, PARENT and TEACHER are nullable Integers. Their upper-case names carry through to the
     * accessors getSELF, getPARENT and getTEACHER, so code that refers to these properties must
     * match that spelling.
     */
    public static class TimeEvaluateResultMaps implements Serializable {
        private Integer SELF;
        private Integer PARENT;
        private Integer TEACHER;

        public Integer getSELF() {
            return SELF;
        }

        public void setSELF(Integer SELF) {
            this.SELF = SELF;
        }

        public Integer getPARENT() {
            return PARENT;
        }

        public void setPARENT(Integer PARENT) {
            this.PARENT = PARENT;
        }

        public Integer getTEACHER() {
            return TEACHER;
        }

        public void setTEACHER(Integer TEACHER) {
            this.TEACHER = TEACHER;
        }
    }

}
