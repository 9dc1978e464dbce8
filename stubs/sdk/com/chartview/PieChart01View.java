/*
 * Plain stand-in for the pie chart view of a chart library (com.chartview): it draws each major
 * moral dimension's share of the score as a plain slice, nothing more. Written from its caller.
 */
package com.chartview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import com.ralderex.moralmodel.GetPieAndRadarCharModel;

import java.util.ArrayList;

public class PieChart01View extends View {

	private final ArrayList<GetPieAndRadarCharModel.LList> slices;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public PieChart01View(Context context, ArrayList<GetPieAndRadarCharModel.LList> slices) {
		super(context);
		this.slices = slices;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int total = 0;
		for (GetPieAndRadarCharModel.LList slice : slices) {
			total += slice.getlSumScore();
		}
		float size = Math.min(getWidth(), getHeight()), start = -90;
		RectF oval = new RectF((getWidth() - size) / 2, (getHeight() - size) / 2, (getWidth() + size) / 2, (getHeight() + size) / 2);
		for (int i = 0; total > 0 && i < slices.size(); i++) {
			float sweep = 360f * slices.get(i).getlSumScore() / total;
			paint.setColor(Color.HSVToColor(new float[] { i * 360f / slices.size(), 0.6f, 0.9f }));
			canvas.drawArc(oval, start, sweep, true, paint);
			start += sweep;
		}
	}
}
