/*
 * Plain stand-in for the AChartEngine chart library (org.achartengine): it keeps the series and
 * the axis ranges and draws each series as a plain line, nothing more. Written from the callers.
 */
package org.achartengine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

/**
 * Draws each series as bare straight segments within the set axis ranges, without the axes, labels
 * and point markers AChartEngine draws; unset ranges draw nothing, where AChartEngine takes them
 * from the data.
 */
public class GraphicalView extends View {

	private final XYMultipleSeriesDataset dataset;
	private final XYMultipleSeriesRenderer renderer;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public GraphicalView(Context context, XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer) {
		super(context);
		this.dataset = dataset;
		this.renderer = renderer;
	}

	public XYMultipleSeriesDataset getDataset() {
		return dataset;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (renderer.isApplyBackgroundColor()) {
			canvas.drawColor(renderer.getBackgroundColor());
		}
		float w = getWidth(), h = getHeight();
		double xSpan = renderer.getXAxisMax() - renderer.getXAxisMin(), ySpan = renderer.getYAxisMax() - renderer.getYAxisMin();
		paint.setStrokeWidth(3);
		for (int s = 0; s < dataset.getSeriesCount(); s++) {
			XYSeries series = dataset.getSeriesAt(s);
			paint.setColor(renderer.getSeriesRendererAt(s).getColor());
			for (int i = 1; i < series.getItemCount() && xSpan > 0 && ySpan > 0; i++) {
				canvas.drawLine((float) ((series.getX(i - 1) - renderer.getXAxisMin()) / xSpan * w),
						(float) (h - (series.getY(i - 1) - renderer.getYAxisMin()) / ySpan * h),
						(float) ((series.getX(i) - renderer.getXAxisMin()) / xSpan * w),
						(float) (h - (series.getY(i) - renderer.getYAxisMin()) / ySpan * h), paint);
			}
		}
	}
}
