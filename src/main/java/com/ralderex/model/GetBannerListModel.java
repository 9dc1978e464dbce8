package com.ralderex.model;

/**
 * Carries a term id, a class id and up to five image strings. The five images sit in fixed fields
 * rather than in a list, so there is room for five at most.
 */
public class GetBannerListModel {
	private int termId;
	private int classId;
	/**
	 * The five image fields are independent, and any of them may be null; nothing requires them to
	 * be filled in order.
	 */
	private String img1;
	private String img2;
	private String img3;
	private String img4;
	private String img5;

	public int getTermId() {
		return termId;
	}

	public void setTermId(int termId) {
		this.termId = termId;
	}

	public int getClassId() {
		return classId;
	}

	public void setClassId(int classId) {
		this.classId = classId;
	}

	public String getImg1() {
		return img1;
	}

	public void setImg1(String img1) {
		this.img1 = img1;
	}

	public String getImg2() {
		return img2;
	}

	public void setImg2(String img2) {
		this.img2 = img2;
	}

	public String getImg3() {
		return img3;
	}

	public void setImg3(String img3) {
		this.img3 = img3;
	}

	public String getImg4() {
		return img4;
	}

	public void setImg4(String img4) {
		this.img4 = img4;
	}

	public String getImg5() {
		return img5;
	}

	public void setImg5(String img5) {
		this.img5 = img5;
	}
}
