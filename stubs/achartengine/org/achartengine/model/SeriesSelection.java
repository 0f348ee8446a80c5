package org.achartengine.model;

// Stand-in for the chart library's selection: the point (pie slice) under a touch.
public class SeriesSelection {
	private final int mPointIndex;

	/**
	 * The library's selection also holds series index and values.
	 */
	public SeriesSelection(int pointIndex) {
		mPointIndex = pointIndex;
	}

	public int getPointIndex() {
		return mPointIndex;
	}
}
