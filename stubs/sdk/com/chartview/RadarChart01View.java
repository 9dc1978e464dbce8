/*
 * Plain stand-in for the radar chart view of a chart library (com.chartview): it draws the minor
 * dimensions' scores as one plain polygon around the centre, nothing more. Written from its caller.
 */
package com.chartview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

import com.ralderex.moralmodel.GetPieAndRadarCharModel;

import java.util.ArrayList;

public class RadarChart01View extends View {

	private final ArrayList<GetPieAndRadarCharModel.SList.SDtoList> points;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public RadarChart01View(Context context, ArrayList<GetPieAndRadarCharModel.SList.SDtoList> points) {
		super(context);
		this.points = points;
		paint.setColor(Color.argb(160, 91, 155, 213));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int max = 1;
		for (GetPieAndRadarCharModel.SList.SDtoList p : points) {
			max = Math.max(max, p.getsSumScore());
		}
		float cx = getWidth() / 2f, cy = getHeight() / 2f, r = Math.min(cx, cy);
		Path path = new Path();
		for (int i = 0; i < points.size(); i++) {
			double angle = 2 * Math.PI * i / points.size() - Math.PI / 2;
			float d = r * points.get(i).getsSumScore() / max;
			float x = cx + (float) (d * Math.cos(angle)), y = cy + (float) (d * Math.sin(angle));
			if (i == 0) {
				path.moveTo(x, y);
			} else {
				path.lineTo(x, y);
			}
		}
		path.close();
		canvas.drawPath(path, paint);
	}
}
