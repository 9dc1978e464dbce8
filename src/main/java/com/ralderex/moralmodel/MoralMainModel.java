/*
 * Carries a student's monthly moral record: identity, class, feedback from both sides, total
 * score, rank and a money count, plus two nested lists. performances entries feed
 * MoralMainAdapter, one row per category, and scoreDegreeList entries feed NewMoralAdapter, one
 * row per score record. The outer class and both nested classes implement Serializable, which Java
 * serialization needs for every object reached through the lists; a nested class without it would
 * make writing the whole model fail.
 */
package com.ralderex.moralmodel;

import java.io.Serializable;
import java.util.ArrayList;

public class MoralMainModel implements Serializable{

	/**
	 * Numeric fields use wrapper types, so each stays null until set, and callers that unbox them
	 * or call toString on them need a value present.
	 */
	private Integer studentId;      // 学生编号
	
	private String studentName;     // 学生名称

	private Integer classId;        // 班级编号

	private String className;       // 班级名称

	private String parentBack;      // 家长反馈

	private String teacherBack;     // 老师反馈

	private Integer moralTotalScore; //月总积分
	
	private Integer classRank;      // 班级排名

	private Integer moralMoney;     // 德育长币

	/**
	 * The field names match the nested class names; in the getter and setter signatures the
	 * element type refers to the nested class.
	 */
	private ArrayList<performances> performances; // 分值列表对象

	private ArrayList<scoreDegreeList> scoreDegreeList; // 积分进去列表对象


	public Integer getStudentId() {
		return studentId;
	}

	public void setStudentId(Integer studentId) {
		this.studentId = studentId;
	}

	public String getStudentName() {
		return studentName;
	}

	public void setStudentName(String studentName) {
		this.studentName = studentName;
	}

	public Integer getClassId() {
		return classId;
	}

	public void setClassId(Integer classId) {
		this.classId = classId;
	}

	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	public String getParentBack() {
		return parentBack;
	}

	public void setParentBack(String parentBack) {
		this.parentBack = parentBack;
	}

	public String getTeacherBack() {
		return teacherBack;
	}

	public void setTeacherBack(String teacherBack) {
		this.teacherBack = teacherBack;
	}
	
	public Integer getMoralTotalScore() {
		return moralTotalScore;
	}

	public void setMoralTotalScore(Integer moralTotalScore) {
		this.moralTotalScore = moralTotalScore;
	}

	public Integer getClassRank() {
		return classRank;
	}

	public void setClassRank(Integer classRank) {
		this.classRank = classRank;
	}

	public Integer getMoralMoney() {
		return moralMoney;
	}

	public void setMoralMoney(Integer moralMoney) {
		this.moralMoney = moralMoney;
	}

	public ArrayList<performances> getPerformances() {
		return performances;
	}

	public void setPerformances(ArrayList<performances> performances) {
		this.performances = performances;
	}

	public ArrayList<scoreDegreeList> getScoreDegreeList() {
		return scoreDegreeList;
	}

	public void setScoreDegreeList(ArrayList<scoreDegreeList> scoreDegreeList) {
		this.scoreDegreeList = scoreDegreeList;
	}

	/**
	 * One category line; MoralMainAdapter calls toString on accumulateScore and classAvgScore, so
	 * both must be non-null for a bound row, and it treats an advice of the text "null" as empty.
	 */
	public static class performances implements Serializable{
		private String largeDegreeName;
		
		private Integer accumulateScore;
		
		/**
		 * A Double, so a fractional class average such as 87.5 is kept and toString prints "87.5".
		 */
		private Double classAvgScore;
		
		private String advice;

		public String getLargeDegreeName() {
			return largeDegreeName;
		}

		public void setLargeDegreeName(String largeDegreeName) {
			this.largeDegreeName = largeDegreeName;
		}

		public Integer getAccumulateScore() {
			return accumulateScore;
		}

		public void setAccumulateScore(Integer accumulateScore) {
			this.accumulateScore = accumulateScore;
		}

		public Double getClassAvgScore() {
			return classAvgScore;
		}

		public void setClassAvgScore(Double classAvgScore) {
			this.classAvgScore = classAvgScore;
		}

		public String getAdvice() {
			return advice;
		}

		public void setAdvice(String advice) {
			this.advice = advice;
		}
	}
	
	/**
	 * One score record; degreeReId is not read by NewMoralAdapter, which shows only the other
	 * three fields.
	 */
	public static class scoreDegreeList implements Serializable{
		private Integer degreeReId;  //积分Id
		
		private String degreeName;
		
		private String createDate;
		
		private Integer score;       //积分

		public Integer getScore() {
			return score;
		}

		public void setScore(Integer score) {
			this.score = score;
		}

		public Integer getDegreeReId() {
			return degreeReId;
		}

		public void setDegreeReId(Integer degreeReId) {
			this.degreeReId = degreeReId;
		}

		public String getDegreeName() {
			return degreeName;
		}

		public void setDegreeName(String degreeName) {
			this.degreeName = degreeName;
		}

		public String getCreateDate() {
			return createDate;
		}

		public void setCreateDate(String createDate) {
			this.createDate = createDate;
		}
	}
}
