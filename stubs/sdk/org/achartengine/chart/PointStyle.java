/*
 * Plain stand-in for the AChartEngine chart library (org.achartengine): it keeps the series and
 * the axis ranges and draws each series as a plain line, nothing more. Written from the callers.
 */
package org.achartengine.chart;

public enum PointStyle {
	X, CIRCLE, TRIANGLE, SQUARE, DIAMOND, POINT
}
