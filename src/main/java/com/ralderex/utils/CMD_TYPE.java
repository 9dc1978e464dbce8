package com.ralderex.utils;

/** The command the remote monitor is running. */
public enum CMD_TYPE {
	IDLE, NORMAL_LOC, EMERGENCY_LOC, RECORD
}
