package com.zendatro.requestParam;

/** A file to fetch from the file service: device, name, receipt, source. */
public class DownloadParam {
	public String deviId;
	public String fn;
	public String r;
	public String src;
	public String devType;
	public FileEnum share;
}
