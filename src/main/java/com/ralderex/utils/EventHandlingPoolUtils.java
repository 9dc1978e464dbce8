/*
 * Runs submitted tasks on a shared four-thread pool, converts between bitmaps and JPEG bytes, and
 * writes head images to imagePath under imagePrefix plus a device id. lastImage is the shared
 * state: cacheImage or saveBitmap fill it, and downloadBitmapFrom writes it for whatever
 * DemoApplication.deviceId holds at that moment.
 */
package com.ralderex.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** The app's shared worker pool, and the head-image bytes it caches on the SD card. */
public class EventHandlingPoolUtils {

	private static EventHandlingPoolUtils instance;
	/**
	 * Four threads at most; further tasks wait in the pool's queue.
	 */
	private final ExecutorService pool = Executors.newFixedThreadPool(4);
	private byte[] lastImage;

	public static synchronized EventHandlingPoolUtils newInstance() {
		if (instance == null) {
			instance = new EventHandlingPoolUtils();
		}
		return instance;
	}

	public void execute(Runnable runnable) {
		pool.execute(runnable);
	}

	public Bitmap parseByteArray(byte[] data) {
		// Null input gives null, and BitmapFactory also returns null for bytes it cannot decode.
		return data == null ? null : BitmapFactory.decodeByteArray(data, 0, data.length);
	}

	/**
	 * Compresses the bitmap to JPEG at the given quality, 0 to 100, and returns those bytes.
	 */
	public byte[] decodeImage(Bitmap bitmap, int quality) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
		return out.toByteArray();
	}

	/** Writes the head image of a device to imagePath/imagePrefix+deviceId. */
	public void cacheImage(String deviceId, byte[] data) {
		if (deviceId != null && deviceId.equals(com.example.push.DemoApplication.deviceId)) {
			lastImage = data;
		}
		write(ConstantParams.imagePath + ConstantParams.imagePrefix + deviceId, data);
	}

	/** Keeps the bitmap's bytes until downloadBitmapFrom writes them for the current device. */
	public void saveBitmap(Bitmap bitmap) {
		lastImage = decodeImage(bitmap, 100);
	}

	public void downloadBitmapFrom() {
		if (lastImage != null) {
			write(ConstantParams.imagePath + ConstantParams.imagePrefix + com.example.push.DemoApplication.deviceId, lastImage);
		}
	}

	/**
	 * Creates missing folders first; any failure is logged and swallowed, so callers cannot tell
	 * whether the file was written.
	 */
	private static void write(String path, byte[] data) {
		try {
			File file = new File(path);
			file.getParentFile().mkdirs();
			FileOutputStream out = new FileOutputStream(file);
			try {
				out.write(data);
			} finally {
				out.close();
			}
		} catch (Exception e) {
			android.util.Log.e("EventHandlingPoolUtils", e.toString());
		}
	}
}
