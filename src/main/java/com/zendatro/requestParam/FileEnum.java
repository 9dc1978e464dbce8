package com.zendatro.requestParam;

/** Who may read a stored file. */
public enum FileEnum {
	SHAREDFILE, PRIVATEFILE
}
