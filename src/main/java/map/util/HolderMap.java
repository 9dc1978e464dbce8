package map.util;

import java.util.ArrayList;

/** What a history marker stands for: its address, the source of the fix and its times. */
public class HolderMap {

	private String address;
	private int from;
	private final ArrayList<Long> times = new ArrayList<Long>();
	private boolean search;

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	/** 1 GPS, 2 WIFI, 3 mixed, 4 base station. */
	public int getFrom() {
		return from;
	}

	public void setFrom(int from) {
		this.from = from;
	}

	public ArrayList<Long> getTimes() {
		return times;
	}

	public boolean isSearch() {
		return search;
	}

	public void setSearch(boolean search) {
		this.search = search;
	}
}
