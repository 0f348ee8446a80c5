package org.achartengine.chart;

// Stand-in for the chart library's bar chart: only its type names.
public class BarChart {
	/**
	 * The library's Type also has DEFAULT.
	 */
	public enum Type { STACKED }
}
