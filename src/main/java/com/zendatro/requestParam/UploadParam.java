package com.zendatro.requestParam;

/** A file to store on the file service: device, name, usage (the command), source. */
public class UploadParam {
	public String deviId;
	public String fn;
	public String usage;
	public String src;
	public FileEnum share;
}
