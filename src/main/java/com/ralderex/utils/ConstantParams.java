/*
 * Builds the app's storage paths once, at class load, from the external storage directory.
 */
package com.ralderex.utils;

import android.os.Environment;

import java.io.File;

/** Local folders for recordings, images and words, each with a trailing separator. */
public class ConstantParams {

	private static final String ROOT = Environment.getExternalStorageDirectory() + File.separator + "kidwatch" + File.separator;

	public static String recordPath = ROOT + "record" + File.separator;
	public static String imagePath = ROOT + "image" + File.separator;
	/**
	 * A file-name prefix, not a folder: head images are written as imagePath + imagePrefix +
	 * device id.
	 */
	public static String imagePrefix = "head_";
	public static String WORDS_IMAGE_PATH = ROOT + "words" + File.separator + "image" + File.separator;
	public static String WORDS_SOUND_PATH = ROOT + "words" + File.separator + "sound" + File.separator;
	public static String audioPath = ROOT + "audio" + File.separator;
}
