/*
 * Serializable pair of a degreeId and a value, both Integer, so either is null until set.
 */
package com.ralderex.model;

import java.io.Serializable;

public class InfoCommitModel implements Serializable {
	private Integer degreeId;
	private Integer value;
	public Integer getDegreeId() {
		return degreeId;
	}
	public void setDegreeId(Integer degreeId) {
		this.degreeId = degreeId;
	}
	public Integer getValue() {
		return value;
	}
	public void setValue(Integer value) {
		this.value = value;
	}
}
