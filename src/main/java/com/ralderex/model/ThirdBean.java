/*
 * Leaf evaluation node for one degree, with the same id, name, maximum, total and per-role results
 * as SecondBean but no child lists. It is the element type of SecondBean's secondBean list.
 */
package com.ralderex.model;

import java.io.Serializable;

public class ThirdBean {
	/**
	 * The Integer fields start as null, so unboxing one into an int before it is set throws
	 * NullPointerException.
	 */
	private Integer maxNum;
	private Integer degreeEvaluateTotalNum;
	private TimeEvaluateResultMaps timeEvaluateResultMaps;
	private Integer degreeId;
	private String degreeName;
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
	/**
	 * A separate results type from SecondBean's. Its SELF, PARENT and TEACHER Integers stay null
	 * until set.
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
	
}
