/*
 * Plain stand-in for the AChartEngine chart library (org.achartengine): it keeps the series and
 * the axis ranges and draws each series as a plain line, nothing more. Written from the callers.
 */
package org.achartengine.renderer;

import android.graphics.Paint.Align;

import java.util.ArrayList;
import java.util.List;

/** The chart's look. The background and the axis ranges are drawn; the other settings are kept out. */
public class XYMultipleSeriesRenderer {

	private final List<SimpleSeriesRenderer> renderers = new ArrayList<SimpleSeriesRenderer>();
	private int backgroundColor;
	private boolean applyBackgroundColor;
	private double xMin, xMax, yMin, yMax;

	public void addSeriesRenderer(SimpleSeriesRenderer renderer) {
		renderers.add(renderer);
	}

	public int getSeriesRendererCount() {
		return renderers.size();
	}

	public SimpleSeriesRenderer getSeriesRendererAt(int index) {
		return renderers.get(index);
	}

	public void setBackgroundColor(int color) {
		backgroundColor = color;
	}

	public int getBackgroundColor() {
		return backgroundColor;
	}

	public void setApplyBackgroundColor(boolean apply) {
		applyBackgroundColor = apply;
	}

	public boolean isApplyBackgroundColor() {
		return applyBackgroundColor;
	}

	public void setXAxisMin(double v) { xMin = v; }
	public void setXAxisMax(double v) { xMax = v; }
	public void setYAxisMin(double v) { yMin = v; }
	public void setYAxisMax(double v) { yMax = v; }
	public double getXAxisMin() { return xMin; }
	public double getXAxisMax() { return xMax; }
	public double getYAxisMin() { return yMin; }
	public double getYAxisMax() { return yMax; }

	public void setAxisTitleTextSize(float size) {}
	public void setChartTitleTextSize(float size) {}
	public void setLabelsTextSize(float size) {}
	public void setLegendTextSize(float size) {}
	public void setPointSize(float size) {}
	public void setMarginsColor(int color) {}
	public void setMargins(int[] margins) {}
	public void setLegendHeight(int height) {}
	public void setXLabelsColor(int color) {}
	public void setYLabelsColor(int scale, int color) {}
	public void setXLabels(int count) {}
	public void setYLabels(int count) {}
	public void setShowGrid(boolean show) {}
	public void setClickEnabled(boolean enabled) {}
	public void setXLabelsAlign(Align align) {}
	public void setYLabelsAlign(Align align) {}
	public void addXTextLabel(double x, String text) {}
	public void setChartTitle(String title) {}
	public void setXTitle(String title) {}
	public void setYTitle(String title) {}
	public void setAxesColor(int color) {}
	public void setLabelsColor(int color) {}
}
