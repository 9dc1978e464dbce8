/*
 * Evaluation node for one degree: an id and name, a maximum, a total count, per-role results for
 * SELF, PARENT and TEACHER, a list of ThirdBean children and a list of InfoCommitModel entries.
 * The accessors only read and write fields. The class itself is not Serializable; only its nested
 * results type is.
 */
package com.ralderex.model;

import java.io.Serializable;
import java.util.ArrayList;

public class SecondBean{
	/**
	 * The Integer fields start as null, so unboxing one into an int before it is set throws
	 * NullPointerException.
	 */
	private Integer maxNum;
	private Integer degreeEvaluateTotalNum;
	private TimeEvaluateResultMaps timeEvaluateResultMaps;
	private Integer degreeId;
	private String degreeName;
	/**
	 * Starts as an empty list, so getSecondBean returns null only if setSecondBean was given null.
	 * Despite its name, this field holds ThirdBean items and is package-private.
	 */
	ArrayList<ThirdBean>  secondBean=new ArrayList<ThirdBean>();
	/**
	 * Unlike secondBean, this list stays null until setInfoCommitModel is called.
	 */
	private ArrayList<InfoCommitModel>  infoCommitModel; 
	/**
	 * Same shape as ThirdBean.TimeEvaluateResultMaps but a distinct type, so values move between
	 * the two only by copying each field.
	 */
	public static class TimeEvaluateResultMaps implements Serializable{
		private Integer SELF;
		private Integer PARENT;
		private Integer TEACHER;
		public Integer getSELF() {
			return SELF;
		}
		public void setSELF(Integer sELF) {
			SELF = sELF;
		}
		public Integer getPARENT() {
			return PARENT;
		}
		public void setPARENT(Integer pARENT) {
			PARENT = pARENT;
		}
		public Integer getTEACHER() {
			return TEACHER;
		}
		public void setTEACHER(Integer tEACHER) {
			TEACHER = tEACHER;
		}		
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
	public void setTimeEvaluateResultMaps(
			TimeEvaluateResultMaps timeEvaluateResultMaps) {
		this.timeEvaluateResultMaps = timeEvaluateResultMaps;
	}
	public Integer getDegreeId() {
		return degreeId;
	}
	public void setDegreeId(Integer degreeId) {
		this.degreeId = degreeId;
	}
	public String getDegreeName() {
		return degreeName;
	}
	public void setDegreeName(String degreeName) {
		this.degreeName = degreeName;
	}
	public ArrayList<ThirdBean> getSecondBean() {
		return secondBean;
	}
	public void setSecondBean(ArrayList<ThirdBean> secondBean) {
		this.secondBean = secondBean;
	}
	public ArrayList<InfoCommitModel> getInfoCommitModel() {
		return infoCommitModel;
	}
	public void setInfoCommitModel(ArrayList<InfoCommitModel> infoCommitModel) {
		this.infoCommitModel = infoCommitModel;
	}


}
