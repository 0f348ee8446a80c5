package org.achartengine.model;

import java.util.ArrayList;
import java.util.List;

// Stand-in for the chart library's category series: named values (pie slices, or bars after toXYSeries).
public class CategorySeries {
	private final String mTitle;
	private final List<String> mCategories = new ArrayList<String>();
	private final List<Double> mValues = new ArrayList<Double>();

	public CategorySeries(String title) {
		mTitle = title;
	}

	public void add(double value) {
		// The library labels it with its index as text; here the label is empty.
		add("", value);
	}

	public void add(String category, double value) {
		mCategories.add(category);
		mValues.add(value);
	}

	public void clear() {
		mCategories.clear();
		mValues.clear();
	}

	public int getItemCount() {
		return mValues.size();
	}

	public String getCategory(int index) {
		return mCategories.get(index);
	}

	public double getValue(int index) {
		return mValues.get(index);
	}

	public XYSeries toXYSeries() {
		return new XYSeries(mTitle, mValues);
	}
}
