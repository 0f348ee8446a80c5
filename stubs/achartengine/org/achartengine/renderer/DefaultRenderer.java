package org.achartengine.renderer;

import java.util.ArrayList;
import java.util.List;

// Stand-in for the chart library's chart renderer: title, labels and one renderer per series or
// slice. Zoom, pan and click settings change nothing: the view neither zooms nor pans.
public class DefaultRenderer {
	private final List<SimpleSeriesRenderer> mRenderers = new ArrayList<SimpleSeriesRenderer>();
	private String mChartTitle = "";
	private float mChartTitleTextSize = 15;
	private float mLabelsTextSize = 10;
	private int mLabelsColor = 0xff666666;
	private boolean mShowLegend = true;

	public void addSeriesRenderer(SimpleSeriesRenderer renderer) { mRenderers.add(renderer); }
	public SimpleSeriesRenderer getSeriesRendererAt(int index) { return mRenderers.get(index); }
	public int getSeriesRendererCount() { return mRenderers.size(); }
	public void removeAllRenderers() { mRenderers.clear(); }

	public void setChartTitle(String title) { mChartTitle = title; }
	public String getChartTitle() { return mChartTitle; }
	public void setChartTitleTextSize(float size) { mChartTitleTextSize = size; }
	public float getChartTitleTextSize() { return mChartTitleTextSize; }
	public void setLabelsTextSize(float size) { mLabelsTextSize = size; }
	public float getLabelsTextSize() { return mLabelsTextSize; }
	public void setLabelsColor(int color) { mLabelsColor = color; }
	public int getLabelsColor() { return mLabelsColor; }
	/**
	 * Only bar charts draw a legend here; the library's pie chart also draws one when this is
	 * true.
	 */
	public void setShowLegend(boolean show) { mShowLegend = show; }
	public boolean isShowLegend() { return mShowLegend; }

	public void setZoomEnabled(boolean enabled) {}
	public void setZoomButtonsVisible(boolean visible) {}
	public void setClickEnabled(boolean enabled) {}
	public void setPanEnabled(boolean enabled) {}
}
