package com.ralderex.utils;

/** Whether an emergency tracking or an SOS is under way. */
public class PublicMember {
	public static boolean isEmergency = false;
	public static boolean issos = false;
}
