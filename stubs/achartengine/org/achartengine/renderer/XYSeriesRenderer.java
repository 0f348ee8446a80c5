package org.achartengine.renderer;

import android.graphics.Paint;

// Stand-in for the chart library's bar series renderer: whether and how each bar's value is written.
public class XYSeriesRenderer extends SimpleSeriesRenderer {
	private boolean mDisplayChartValues;
	private float mChartValuesTextSize = 10;
	private Paint.Align mChartValuesTextAlign = Paint.Align.CENTER;

	public void setDisplayChartValues(boolean display) { mDisplayChartValues = display; }
	public boolean isDisplayChartValues() { return mDisplayChartValues; }
	public void setChartValuesTextSize(float size) { mChartValuesTextSize = size; }
	public float getChartValuesTextSize() { return mChartValuesTextSize; }
	public void setChartValuesTextAlign(Paint.Align align) { mChartValuesTextAlign = align; }
	public Paint.Align getChartValuesTextAlign() { return mChartValuesTextAlign; }
}
