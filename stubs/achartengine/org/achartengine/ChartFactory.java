package org.achartengine;

// Stand-in for the chart library's chart factory: both calls give a GraphicalView over the caller's data.

import android.content.Context;

import org.achartengine.chart.BarChart;
import org.achartengine.model.CategorySeries;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.DefaultRenderer;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

public class ChartFactory {
	/** Series are drawn in order from the axis, each over the one before (the stacked type). */
	public static GraphicalView getBarChartView(Context context, XYMultipleSeriesDataset dataset,
			XYMultipleSeriesRenderer renderer, BarChart.Type type) {
		// The type is ignored; counts go unchecked, where the library throws when they differ.
		return new GraphicalView(context, dataset, null, renderer);
	}

	public static GraphicalView getPieChartView(Context context, CategorySeries series, DefaultRenderer renderer) {
		return new GraphicalView(context, null, series, renderer);
	}
}
