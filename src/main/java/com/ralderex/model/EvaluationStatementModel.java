/*
 * Groups evaluation entries under a bag id and name. Only the nested entry class implements
 * Serializable; the outer class does not, so an instance of it cannot be serialized as a whole.
 */
package com.ralderex.model;

import java.io.Serializable;
import java.util.ArrayList;

public class EvaluationStatementModel {
	private int bagId;
	private String bagName;
	private ArrayList<EvaluateList> evaluateList;

	public int getBagId() {
		return bagId;
	}

	public void setBagId(int bagId) {
		this.bagId = bagId;
	}

	public String getBagName() {
		return bagName;
	}

	public void setBagName(String bagName) {
		this.bagName = bagName;
	}

	public ArrayList<EvaluateList> getEvaluateList() {
		return evaluateList;
	}

	public void setEvaluateList(ArrayList<EvaluateList> evaluateList) {
		this.evaluateList = evaluateList;
	}

	/**
	 * No serialVersionUID is declared, so Java computes a default one from the class shape, and
	 * adding or removing fields changes it.
	 */
	public static class EvaluateList implements Serializable {
		/**
		 * The begin and end dates are held as strings; nothing here parses or orders them.
		 */
		private String beginDate;
		private String endDate;
		/**
		 * A string, not a boolean, so its possible values are defined by whatever fills it.
		 */
		private String evaluateCompletedStatus;
		private int evaluateId;
		private String evaluateName;

		public String getBeginDate() {
			return beginDate;
		}

		public void setBeginDate(String beginDate) {
			this.beginDate = beginDate;
		}

		public String getEndDate() {
			return endDate;
		}

		public void setEndDate(String endDate) {
			this.endDate = endDate;
		}

		public String getEvaluateCompletedStatus() {
			return evaluateCompletedStatus;
		}

		public void setEvaluateCompletedStatus(String evaluateCompletedStatus) {
			this.evaluateCompletedStatus = evaluateCompletedStatus;
		}

		public int getEvaluateId() {
			return evaluateId;
		}

		public void setEvaluateId(int evaluateId) {
			this.evaluateId = evaluateId;
		}

		public String getEvaluateName() {
			return evaluateName;
		}

		public void setEvaluateName(String evaluateName) {
			this.evaluateName = evaluateName;
		}
	}
}
