/*
 * Plays a recording path through one static MediaPlayer, recreated for each play, and writes audio
 * bytes under recordPath, noting whether the last write succeeded.
 */
package com.ralderex.utils;

import android.content.Context;
import android.media.MediaPlayer;

import java.io.File;
import java.io.FileOutputStream;

/** One MediaPlayer for the app's recordings. */
public class AudioUtils {

	private static AudioUtils instance;
	private static MediaPlayer player;
	private boolean downloaded;

	public static synchronized AudioUtils newIntance() {
		if (instance == null) {
			instance = new AudioUtils();
		}
		return instance;
	}

	public static MediaPlayer mediaplayer() {
		if (player == null) {
			player = new MediaPlayer();
		}
		return player;
	}

	public void playAudio(Context context, String path) {
		try {
			// Releasing first makes mediaplayer() build a new player, since setDataSource needs
			// one in its idle state.
			MediaplayerRelease();
			mediaplayer().setDataSource(path);
			// prepare() loads synchronously on the calling thread; any failure is only logged and
			// nothing plays.
			player.prepare();
			player.start();
		} catch (Exception e) {
			android.util.Log.e("AudioUtils", e.toString());
		}
	}

	public void MediaplayerRelease() {
		if (player != null) {
			player.release();
			player = null;
		}
	}

	public void downloadAudioFile(String fileId, byte[] data) {
		// Reset first so downSuc() reflects only this call; it turns true only after the bytes are
		// written and the stream closed.
		downloaded = false;
		try {
			File file = new File(ConstantParams.recordPath + fileId);
			file.getParentFile().mkdirs();
			FileOutputStream out = new FileOutputStream(file);
			try {
				out.write(data);
			} finally {
				out.close();
			}
			downloaded = true;
		} catch (Exception e) {
			android.util.Log.e("AudioUtils", e.toString());
		}
	}

	public boolean downSuc() {
		return downloaded;
	}
}
