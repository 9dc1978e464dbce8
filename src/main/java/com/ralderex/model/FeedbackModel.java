/*
 * Holds one record made of an id nwId, a text field nw, begin and end date strings, two int values
 * sunnum and upordown, and a list of commentList rows. Each commentList row holds one comment
 * string per weekday from Monday to Friday, plus an int commentType and a commentTypeName string.
 * Both classes only store and return values, and no field is derived from another.
 */
package com.ralderex.model;

import java.io.Serializable;
import java.util.ArrayList;

public class FeedbackModel implements Serializable {
    private int nwId;
    private String nw;
    /**
     * begindate and enddate are raw strings with no parsing or order check.
     */
    private String begindate;
    private String enddate;
    private int sunnum;
    private int upordown;
    /**
     * Unlike the other fields, this list is public, so it can be read or replaced directly without
     * the accessors. It has no initializer and stays null until assigned.
     */
    public ArrayList<commentList> commentLists;

    public int getNwId() {
        return nwId;
    }

    public void setNwId(int nwId) {
        this.nwId = nwId;
    }

    public String getNw() {
        return nw;
    }

    public void setNw(String nw) {
        this.nw = nw;
    }

    public int getSunnum() {
        return sunnum;
    }

    public void setSunnum(int sunnum) {
        this.sunnum = sunnum;
    }

    public int getUpordown() {
        return upordown;
    }

    public void setUpordown(int upordown) {
        this.upordown = upordown;
    }

    public ArrayList<commentList> getCommentLists() {
        return commentLists;
    }

    public void setCommentLists(ArrayList<commentList> commentLists) {
        this.commentLists = commentLists;
    }

    public String getBegindate() {
        return begindate;
    }

    public void setBegindate(String begindate) {
        this.begindate = begindate;
    }

    public String getEnddate() {
        return enddate;
    }

    public void setEnddate(String enddate) {
        this.enddate = enddate;
    }

    /**
     * Static nested and Serializable, because the outer list holds these rows and serializing the
     * outer object writes each row.
     */
    public static class commentList implements Serializable {
        private String commentMonday;
        private String commentTuesday;
        private String commentWednesday;
        private String commentThursday;
        private String commentFriday;
        /**
         * commentType and commentTypeName are set independently, and nothing keeps the name in
         * step with the number.
         */
        private int commentType;
        private String commentTypeName;

        public String getCommentMonday() {
            return commentMonday;
        }

        public void setCommentMonday(String commentMonday) {
            this.commentMonday = commentMonday;
        }

        public String getCommentTuesday() {
            return commentTuesday;
        }

        public void setCommentTuesday(String commentTuesday) {
            this.commentTuesday = commentTuesday;
        }

        public String getCommentWednesday() {
            return commentWednesday;
        }

        public void setCommentWednesday(String commentWednesday) {
            this.commentWednesday = commentWednesday;
        }

        public String getCommentThursday() {
            return commentThursday;
        }

        public void setCommentThursday(String commentThursday) {
            this.commentThursday = commentThursday;
        }

        public String getCommentFriday() {
            return commentFriday;
        }

        public void setCommentFriday(String commentFriday) {
            this.commentFriday = commentFriday;
        }

        public int getCommentType() {
            return commentType;
        }

        public void setCommentType(int commentType) {
            this.commentType = commentType;
        }

        public String getCommentTypeName() {
            return commentTypeName;
        }

        public void setCommentTypeName(String commentTypeName) {
            this.commentTypeName = commentTypeName;
        }
    }

}
