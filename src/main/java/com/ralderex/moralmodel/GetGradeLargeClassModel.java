/*
 * Serializable holder pairing a name with an int ID; being a primitive, the ID reads 0 until
 * setMoralClassLID is called.
 */
package com.ralderex.moralmodel;

import java.io.Serializable;

public class GetGradeLargeClassModel implements Serializable{

	private String moralClassLName;

	private int moralClassLID;

	public String getMoralClassLName() {
		return moralClassLName;
	}

	public void setMoralClassLName(String moralClassLName) {
		this.moralClassLName = moralClassLName;
	}

	public int getMoralClassLID() {
		return moralClassLID;
	}

	public void setMoralClassLID(int moralClassLID) {
		this.moralClassLID = moralClassLID;
	}
}
