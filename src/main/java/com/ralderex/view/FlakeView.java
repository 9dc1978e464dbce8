/*
 * Animates circles falling down the view. addFlakes creates them at random sizes, columns and
 * speeds above the top edge. resume starts a self-reposting frame that moves each flake by its
 * speed times the time elapsed and wraps it back to the top after it passes the bottom. pause
 * stops the frame, and onDraw paints every flake as a filled circle.
 */
package com.ralderex.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import java.util.ArrayList;
import java.util.Random;

/** Hearts that drift down the view, for as long as it is resumed. */
public class FlakeView extends View {

	private static class Flake {
		/**
		 * Position in pixels, speed in pixels per second, and size as the circle's diameter.
		 */
		float x, y, speed, size;
	}

	private final ArrayList<Flake> flakes = new ArrayList<Flake>();
	private final Random random = new Random();
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * Guards resume against posting a second frame loop while one is already running.
	 */
	private boolean running;
	/**
	 * Uptime of the previous frame; movement is scaled by the real gap since then, not by a fixed
	 * step.
	 */
	private long last;
	/** Moves the flakes on about 30 times a second while running. */
	private final Runnable frame = new Runnable() {
		public void run() {
			long now = android.os.SystemClock.uptimeMillis();
			for (Flake f : flakes) {
				// Movement scales with elapsed time: at 100 px/s and a 33 ms gap, a flake moves
				// 3.3 px.
				f.y += f.speed * (now - last) / 1000f;
				// A flake that passes the bottom edge restarts just above the top, so the count of
				// flakes stays constant.
				if (f.y > getHeight()) {
					f.y = -f.size;
				}
			}
			last = now;
			invalidate();
			if (running) {
				// The frame reposts itself only while running; pause clears the flag and removes
				// any pending frame.
				postDelayed(this, 33);
			}
		}
	};

	public FlakeView(Context context) {
		super(context);
		paint.setColor(Color.rgb(244, 67, 54));
	}

	public void addFlakes(int count) {
		for (int i = 0; i < count; i++) {
			Flake f = new Flake();
			// Sizes range from 12 to 31 pixels, and speeds below range from 40 to 119 pixels per
			// second.
			f.size = 12 + random.nextInt(20);
			// Before layout the width is 0, so columns are then picked from 0 to 299 instead.
			f.x = random.nextInt(Math.max(getWidth(), 300));
			f.y = -f.size;
			f.speed = 40 + random.nextInt(80);
			flakes.add(f);
		}
	}

	public int getFlakeCount() {
		return flakes.size();
	}

	public void resume() {
		if (!running) {
			running = true;
			// Resetting last here stops the first frame from counting the time spent paused as
			// movement.
			last = android.os.SystemClock.uptimeMillis();
			postDelayed(frame, 33);
		}
	}

	public void pause() {
		running = false;
		removeCallbacks(frame);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		for (Flake f : flakes) {
			canvas.drawCircle(f.x, f.y, f.size / 2, paint);
		}
	}
}
