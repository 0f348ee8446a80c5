package org.achartengine.model;

import java.util.ArrayList;
import java.util.List;

// Stand-in for the chart library's x/y series: values at x = 1, 2, ... in the order added.
public class XYSeries {
	private final String mTitle;
	private final List<Double> mValues;

	/**
	 * Package-private, unlike the library's public XYSeries(String title).
	 */
	XYSeries(String title, List<Double> values) {
		mTitle = title;
		mValues = new ArrayList<Double>(values);
	}

	public String getTitle() {
		return mTitle;
	}

	public int getItemCount() {
		return mValues.size();
	}

	public double getY(int index) {
		return mValues.get(index);
	}
}
