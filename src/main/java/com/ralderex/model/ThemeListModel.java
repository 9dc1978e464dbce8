/*
 * Describes one theme with its date range, term and picture path in plain fields; it implements
 * Serializable, and every field is a String or int, so the whole object can be serialized as is.
 */
package com.ralderex.model;

import java.io.Serializable;

public class ThemeListModel implements Serializable {
	/**
	 * Dates are kept as raw strings; nothing here parses them or checks that beginDate comes
	 * before endDate.
	 */
	private String beginDate;
	private String endDate;
	private int termId;
	private String themeDe;
	private int themeId;
	private String themeName;
	private String themeRelatePicPath;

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

	public int getTermId() {
		return termId;
	}

	public void setTermId(int termId) {
		this.termId = termId;
	}

	public String getThemeDe() {
		return themeDe;
	}

	public void setThemeDe(String themeDe) {
		this.themeDe = themeDe;
	}

	public int getThemeId() {
		return themeId;
	}

	public void setThemeId(int themeId) {
		this.themeId = themeId;
	}

	public String getThemeName() {
		return themeName;
	}

	public void setThemeName(String themeName) {
		this.themeName = themeName;
	}

	public String getThemeRelatePicPath() {
		return themeRelatePicPath;
	}

	public void setThemeRelatePicPath(String themeRelatePicPath) {
		this.themeRelatePicPath = themeRelatePicPath;
	}
}
