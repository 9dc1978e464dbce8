/*
 * Draws the image clipped to a rounded rectangle that fills the view, with the clip path rebuilt
 * on each draw from the current size.
 */
package com.ralderex.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/** An image with rounded corners. */
public class RoundImageView extends ImageView {

	private final Path clip = new Path();

	public RoundImageView(Context context) {
		super(context);
	}

	public RoundImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		clip.reset();
		// The corner radius is a sixth of the shorter side: a 120 by 90 view gets 90 / 6 = 15
		// pixels.
		float r = Math.min(getWidth(), getHeight()) / 6f;
		clip.addRoundRect(new RectF(0, 0, getWidth(), getHeight()), r, r, Path.Direction.CW);
		canvas.clipPath(clip);
		super.onDraw(canvas);
	}
}
