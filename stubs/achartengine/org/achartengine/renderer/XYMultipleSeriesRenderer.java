package org.achartengine.renderer;

import android.graphics.Paint;

import java.util.TreeMap;
import java.util.Map;

// Stand-in for the chart library's bar chart renderer. The chart is drawn with the x axis running
// down the view (the vertical orientation, bars lie across), from the x axis minimum to its maximum.
// Axis titles, y labels, ticks, grid and label angle are not drawn.
public class XYMultipleSeriesRenderer extends DefaultRenderer {
	/**
	 * The library's Orientation also has HORIZONTAL, its default; setOrientation is ignored here.
	 */
	public enum Orientation { VERTICAL }

	private final Map<Double, String> mXTextLabels = new TreeMap<Double, String>();
	private int[] mMargins = {20, 30, 10, 20};
	private int mMarginsColor = 0;
	private int mXLabelsColor = 0xff666666;
	/**
	 * Unset limits stay 0 here, where the library derives unset limits from the series data.
	 */
	private double mXMin, mXMax, mYMin, mYMax;
	private float mBarWidth = 10, mLegendTextSize = 12;
	private int mLegendHeight;

	public void addXTextLabel(double x, String text) { mXTextLabels.put(x, text); }
	public Map<Double, String> getXTextLabels() { return mXTextLabels; }
	public void setMargins(int[] margins) { mMargins = margins; }
	public int[] getMargins() { return mMargins; }
	public void setMarginsColor(int color) { mMarginsColor = color; }
	public int getMarginsColor() { return mMarginsColor; }
	public void setXLabelsColor(int color) { mXLabelsColor = color; }
	public int getXLabelsColor() { return mXLabelsColor; }
	public void setXAxisMin(double min) { mXMin = min; }
	public double getXAxisMin() { return mXMin; }
	public void setXAxisMax(double max) { mXMax = max; }
	public double getXAxisMax() { return mXMax; }
	public void setYAxisMin(double min) { mYMin = min; }
	public double getYAxisMin() { return mYMin; }
	public void setYAxisMax(double max) { mYMax = max; }
	public double getYAxisMax() { return mYMax; }
	public void setBarWidth(float width) { mBarWidth = width; }
	public float getBarWidth() { return mBarWidth; }
	public void setLegendHeight(int height) { mLegendHeight = height; }
	public int getLegendHeight() { return mLegendHeight; }
	public void setLegendTextSize(float size) { mLegendTextSize = size; }
	public float getLegendTextSize() { return mLegendTextSize; }

	public void setOrientation(Orientation orientation) {}
	public void setZoomEnabled(boolean x, boolean y) {}
	public void setPanEnabled(boolean x, boolean y) {}
	public void setPanLimits(double[] limits) {}
	public void setShowTickMarks(boolean show) {}
	/**
	 * Ignored: the view always anti-aliases, where the library stops when this is false.
	 */
	public void setAntialiasing(boolean antialiasing) {}
	public void setShowAxes(boolean show) {}
	public void setShowGridX(boolean show) {}
	public void setAxisTitleTextSize(float size) {}
	public void setXLabelsAngle(float angle) {}
	public void setYLabels(int count) {}
	public void setYLabelsPadding(float padding) {}
	public void setYLabelsVerticalPadding(float padding) {}
	public void setYLabelsAlign(Paint.Align align) {}
	public void setYLabelsColor(int scale, int color) {}
}
