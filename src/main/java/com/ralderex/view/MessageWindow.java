/*
 * Shows a notice in a Dialog built in code, with four text rows: title, time, message and an
 * action. Callers set the style and attach either the recording action or the look action, then
 * call showMessageWindow or showSOS. The action's visibility is decided at show time, so it has to
 * be set up before then. A static field remembers which image is playing a recording, so
 * stopRecordAnim can stop its animation from anywhere.
 */
package com.ralderex.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralderex.utils.AudioUtils;
import com.ralderex.utils.ConstantParams;

/**
 * A notice over the current screen: a recording to play (style 0) or a message-centre alert
 * (style 1) whose "look" shows the place on the map.
 */
public class MessageWindow {

	/**
	 * Static, so it is shared by every window; it holds the last image whose play button was
	 * tapped.
	 */
	private static ImageView playing;
	private final Context context;
	private final android.app.Dialog dialog;
	private final TextView title, time, message, action;
	/**
	 * Read only in showMessageWindow, so setWindowStyle must be called before it to take effect.
	 */
	private int style;

	public MessageWindow(Context context) {
		this.context = context;
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(Color.WHITE);
		root.setPadding(30, 30, 30, 30);
		title = add(root);
		time = add(root);
		message = add(root);
		action = add(root);
		dialog = new android.app.Dialog(context);
		dialog.setContentView(root);
	}

	private TextView add(LinearLayout root) {
		TextView tv = new TextView(context);
		tv.setTextColor(Color.BLACK);
		tv.setPadding(0, 8, 0, 8);
		root.addView(tv);
		return tv;
	}

	/** Stops the animation of the recording being played. */
	public static void stopRecordAnim() {
		// Only an AnimationDrawable is stopped; any other drawable is left alone, but the
		// reference is still cleared below.
		if (playing != null && playing.getDrawable() instanceof AnimationDrawable) {
			((AnimationDrawable) playing.getDrawable()).stop();
		}
		playing = null;
	}

	public void setWindowStyle(int style) {
		this.style = style;
	}

	public void setRecordListenner(final String fn, String tk, final ImageView point) {
		// Overwrites the action row's text and listener, so this replaces any look action set
		// earlier on the same window.
		action.setText("播放录音");
		action.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The image is recorded before playback starts, so a later stopRecordAnim call
				// stops the right animation.
				playing = point;
				// The file path is recordPath with fn appended, with no separator added between
				// them.
				AudioUtils.newIntance().playAudio(context, ConstantParams.recordPath + fn);
			}
		});
	}

	public void showSOS() {
		// Only the title changes, so the time and message from any earlier call still show.
		title.setText("SOS");
		show();
	}

	public void setLookClickListenner(final double lat, final double lng, final int radius, final long ts, final String t, final String des) {
		// Replaces any recording action on this window with one that opens the detail screen.
		action.setText("查看");
		action.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(context, com.ralderex.activity.MessageCenterDetailActivity.class);
				// The detail screen receives the coordinates, radius, time, title and description
				// as intent extras.
				intent.putExtra("latitude", lat).putExtra("longitude", lng).putExtra("radius", radius)
						.putExtra("time", ts).putExtra("title", t).putExtra("message", des);
				context.startActivity(intent);
				// The dialog is closed after the detail screen is started, so the notice does not
				// stay behind it.
				dialog.dismiss();
			}
		});
	}

	public void showMessageWindow(String t, String when, String msg) {
		title.setText(t);
		time.setText(when);
		message.setText(msg);
		// The action row is hidden only in style 0 when no action text was set, for example a
		// plain notice with nothing to play.
		if (style == 0 && action.getText().length() == 0) {
			action.setVisibility(View.GONE);
		}
		show();
	}

	private void show() {
		dialog.show();
	}
}
