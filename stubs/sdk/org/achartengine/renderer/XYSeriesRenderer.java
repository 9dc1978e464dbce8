/*
 * Plain stand-in for the AChartEngine chart library (org.achartengine): it keeps the series and
 * the axis ranges and draws each series as a plain line, nothing more. Written from the callers.
 */
package org.achartengine.renderer;

import org.achartengine.chart.PointStyle;

/** A line's look; only its colour is drawn here. */
public class XYSeriesRenderer extends SimpleSeriesRenderer {

	public void setPointStyle(PointStyle style) {
	}

	public void setLineWidth(float width) {
	}

	public void setFillPoints(boolean fill) {
	}
}
