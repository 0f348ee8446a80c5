package org.achartengine.model;

import java.util.ArrayList;
import java.util.List;

// Stand-in for the chart library's dataset: the bar chart's series in order.
public class XYMultipleSeriesDataset {
	private final List<XYSeries> mSeries = new ArrayList<XYSeries>();

	public void addSeries(XYSeries series) {
		mSeries.add(series);
	}

	public void removeSeries(int index) {
		mSeries.remove(index);
	}

	public void clear() {
		mSeries.clear();
	}

	public int getSeriesCount() {
		return mSeries.size();
	}

	public XYSeries getSeriesAt(int index) {
		return mSeries.get(index);
	}
}
