/*
 * Stand-in for the Baidu location SDK (com.baidu.location, com.baidu.mapapi), a location device
 * that cannot run here: it reports no position. Not the SDK's code.
 */
package com.baidu.location;

public class LocationClientOption {
	public boolean openGps;
	public String coorType, addrType;
	public int scanSpan;

	public void setOpenGps(boolean b) { openGps = b; }
	public void setCoorType(String t) { coorType = t; }
	public void setScanSpan(int s) { scanSpan = s; }
	public void setAddrType(String t) { addrType = t; }
}
