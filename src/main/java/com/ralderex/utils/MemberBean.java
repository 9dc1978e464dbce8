/*
 * Plain holder with no logic: each of the five fields has a getter and a setter, and toString
 * prints all five for logging.
 */
package com.ralderex.utils;

/** A guardian of a watch: flag 0/1/2/4 member kinds, 3 a pending invite; action 1 delete, 2 add. */
public class MemberBean {

	private String account;
	private String relation;
	private boolean canEdit;
	/**
	 * Flag and action values outside those in the class comment are stored as given, since no
	 * setter checks its argument.
	 */
	private int flag;
	private int action;

	public String getAccount() { return account; }
	public void setAccount(String account) { this.account = account; }
	public String getRelation() { return relation; }
	public void setRelation(String relation) { this.relation = relation; }
	public boolean isCanEdit() { return canEdit; }
	public void setCanEdit(boolean canEdit) { this.canEdit = canEdit; }
	public int getFlag() { return flag; }
	public void setFlag(int flag) { this.flag = flag; }
	public int getAction() { return action; }
	public void setAction(int action) { this.action = action; }

	@Override
	public String toString() {
		// The output lists every field, including the account, so anything that logs a member logs
		// that account too.
		return "MemberBean [account=" + account + ", relation=" + relation + ", canEdit=" + canEdit + ", flag=" + flag + ", action=" + action + "]";
	}
}
